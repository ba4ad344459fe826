/*
 * Holds a message number as a long and as a two-element int array.
 */
package com.talmeno.asr;

class UnMsgNo
{
		 long lngMsgNo;
		 int intMsgNo[];

		UnMsgNo() {
			   lngMsgNo = 0;
			   intMsgNo = new int[2];
		}
	 
} // end UnMsgNo Class
