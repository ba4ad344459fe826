package com.talmeno.asr;

/**
 * Plain holder with Java defaults until assigned: value 0, text null, cnt 0.
 */
class CshDenom
{
	//----------------------
	// class CshDenom - holds cash denomination amount, text and count
	//----------------------

	// denomination amount
	long value;

	// denomination text
	String  text;
				
	// denomination counts
	int cnt;
}
