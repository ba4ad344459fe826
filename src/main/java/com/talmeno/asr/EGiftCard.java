/*
 * Holds a card number, password and amount as strings, all initially empty.
 */
package com.talmeno.asr;

class EGiftCard {
	String cardNumber;
	String password;
	String amount;
	
	EGiftCard(){
		cardNumber  = "";
		password = "";
		amount   = "";
	}
}
