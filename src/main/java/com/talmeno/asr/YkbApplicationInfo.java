/*
 * Data holder pairing a card number string with an array of bank ids.
 */
package com.talmeno.asr;

class YkbApplicationInfo {
	String CardNumber;
	int[] AvailableBankId;
}
