/*
 * Pairs a numeric tender type with a one-character subtype.
 */
package com.talmeno.asr;

class Tah_TndType
{
	int tenderType;
	char subTenderType;
}
