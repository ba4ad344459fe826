package com.talmeno.asr;

/**
 * Reads the numbers typed for the fiscal memory / EJ report ranges (a Z number or a date yyyyMMdd).
 */
class MHREG
{
	/** The digits of the input as a number; no digits give 0. */
	static int getinp(String s)
	{
		String d = s.replaceAll("[^0-9]", "");
		return d.length() == 0 ? 0 : Integer.parseInt(d.length() > 9 ? d.substring(0, 9) : d);
	}
}
