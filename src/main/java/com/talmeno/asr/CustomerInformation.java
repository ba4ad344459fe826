/*
 * Holds one record's names, addresses, tax, document, web, date and courier texts. Every field
 * starts as an empty string instead of null.
 */
package com.talmeno.asr;

class CustomerInformation
{
	String name_1 = "";
	String name_2 = "";
	String name_3 = "";
	String name_4 = "";
	String address_1 = "";
	String address_2 = "";
	String address_3 = "";
	String address_4 = "";
	String address_5 = "";
	String taxNumber = "";
	String tax = "";
	String documentNo = "";
	String webAdress_1 = "";
	String webAdress_2 = "";
	String paymentDate = "";
	String sendingDate = "";
	String postmanName_1 = "";
	String postmanName_2 = "";
	String postmanID = "";
}
