/*
 * Holds packet count, item count and integer total, all starting at zero.
 */
package com.talmeno.asr;

class TxEndInfo {
	 int   PacketCount;
	 int   ItemCount;
	 int   intTotal;
	
	TxEndInfo() {
			   PacketCount = 0;
				 ItemCount = 0;
				 intTotal = 0;
		}
}
