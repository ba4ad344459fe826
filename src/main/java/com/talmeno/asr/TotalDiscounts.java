/*
 * Holds discount and promo-code data for a total. The constructor blanks the character and string
 * fields and zeroes ind_no, while the two long fields default to zero.
 */
package com.talmeno.asr;

class TotalDiscounts
 {
	 char   otherDiscountIDCTag;
	 String otherDiscountIDCMessage;
		long lDiscount;
		long lPromoCode;
		int ind_no;
		String szTotalDiscountMsg;
		String szPromoCode;
		String ind_alt_menu;
		String messageName;

		TotalDiscounts() {
			otherDiscountIDCTag 		= ' ';
			otherDiscountIDCMessage = "";
			szTotalDiscountMsg = "";
			ind_no             = 0;
			szPromoCode        = "";
			ind_alt_menu       = "";
			messageName 			= "";
		}
	} // end TotalDiscounts class
