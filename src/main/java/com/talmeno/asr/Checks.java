/*
 * Check request fields, initialised empty or zero; lPromoCode and iTenderType keep Java's zero
 * defaults.
 */
package com.talmeno.asr;

class Checks {	
	
	long lPromoCode;
	String szCheckMsg;
	int iTenderType;
	int iTenderOption;
	int iRequestType;
	int iBankCode;
	long lAmount;
	String szPromoCode;
	
	
	Checks()	
	{
		szCheckMsg = "";
		iTenderOption = 0;
		iRequestType = 0;
		iBankCode = 0;
		lAmount = 0L;
		szPromoCode = "";
	} 

}
