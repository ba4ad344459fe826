/*
 * Holds a description, credit amount, barcode, reserved text and scanned code, with empty
 * defaults.
 */
package com.talmeno.asr;

class Ininal
{
	String desc="";
	long credit=0L;
	String barcode="";
	String reserved="";
	String ScannedCode="";
}
