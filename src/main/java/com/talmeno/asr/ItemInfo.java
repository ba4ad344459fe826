/*
 * Holds an item's barcode, name, unit, amount and counts, with numbers starting at zero.
 */
package com.talmeno.asr;

class ItemInfo
{
	String Barcode, ItemName;

	int intItemCount = 0, intSellOrCancel = 0, intVAT = 0;
	String ItemUOM;
	long lAmount = 0L;
}
