/*
 * Plain holder for one discount's amount, code, barcode, message, count and tender or bank
 * details. DiscountType is compared against the three static constants.
 */
package com.talmeno.asr;

class BoxDiscount{
	
	long lngDscAmount=0;
	String strDiscountCode="";
	String strBarcode="";
	String strDscMessage="";
	int intDscCount=0;
	
	int DiscountType=0;
	int intTenderNumber=0;
	int intTenderOption=0;
	int intBankCode=0;
	int intRequestType=0;
	
	static int ITEM_DISCOUNT=1;
	static int TOTAL_DISCOUNT=2;
	static int TENDER_DISCOUNT=3;
}
