package com.talmeno.asr;

class Customer 
{
	//------------------------
	// class Customer - holds infos for a selected customer (possibly a new one)
	//------------------------
	String adrs,city,name,nam2,dtbl;
	String telNo;
	boolean telnoFlag = false; // flag customer is identified via his telephone number
	String number,rawnumber;
	/**
	 * Fields start at Java defaults: null strings, zero numbers, telnoFlag false.
	 */
	int branch, rate,dscnt,extra,novat,spec;
	long limchk,limcha;
}
