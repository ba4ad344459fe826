package com.talmeno.asr;

/**
 * Credit card tender type and subtype with the amount tied to them.
 */
class CCAmount
{
	int   iTenderType;				// kredi karti odeme tipi
	int   iSubTenderType;			// kredi karti alt odeme tipi
	long lAmount;						// iliskili kredi karti odeme tutari
}
