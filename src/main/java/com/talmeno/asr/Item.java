/*
 * Holds one item's group and promo codes, discount text, VAT character, amount, quantity and
 * department.
 */
package com.talmeno.asr;

class Item
{
	int iGroupCode;
	long lPromoCode;
	String szDiscountText="";
	char cVat;
	long lAmount;
	long lQty;
	String sDpt="";        
}
