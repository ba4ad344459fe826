/*
 * Holds a message number, transaction number string and amount together.
 */
package com.talmeno.asr;

class MEFT__VOID
{
	int intMsgNo = 0;
	String szTxNo="";
	long lAmount;
}
