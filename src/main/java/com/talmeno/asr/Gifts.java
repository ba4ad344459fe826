/*
 * Plain data holder for one gift promotion: count, promo code, messages, barcode and three flags.
 */
package com.talmeno.asr;

class Gifts
{
	long lCount;
	long lPromoCode;

	String szGiftMsg   = "";
	String szBarcode   = "";
	boolean printMsg    = false;
	boolean controlLCS  = false;
	boolean giveOffline = false;
	String screenMsg    = (" K A Z A N D I N I Z ");
}
