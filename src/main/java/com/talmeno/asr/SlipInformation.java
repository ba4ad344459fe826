/*
 * One slip field: its label, entered value, and whether forceInfo may skip it.
 */
package com.talmeno.asr;

class SlipInformation
{
	String fieldText = "";
	String fieldValue = "";
	int returnValue = 0;
	boolean isMandatoryField = false;
}
