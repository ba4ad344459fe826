/*
 * Plain record of a barcode, expiry date, amount and printed flag.
 */
package com.talmeno.asr;

class OnlineIadeBarkodListesi{
	String barcode;
	String expireDate;
	int amount;
	boolean printed;
	
	OnlineIadeBarkodListesi() {
		amount = 0;
		printed = false;
	}
}
