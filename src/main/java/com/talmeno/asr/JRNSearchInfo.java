/*
 * Holds a journal search's start index, date, time and transaction number, which starts at -1.
 */
package com.talmeno.asr;

class JRNSearchInfo
{
	int StartIndex=0, TransactionNo=-1;
	String Date="", Time="";

}
