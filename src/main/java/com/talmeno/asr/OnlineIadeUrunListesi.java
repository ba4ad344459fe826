/*
 * Plain record of an item number, counts, a flag and a long total.
 */
package com.talmeno.asr;

class OnlineIadeUrunListesi{
	String itemNumber;
	int itemAmt;
	boolean adetlimi;
	long totalAmount;
	int itemMaxNumber;
}
