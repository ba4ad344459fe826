package com.talmeno.asr;

/**
 * odeme bilgilerinin tutulacagi bilgi sinifi
 * 
 *
 */
class PaymentInformation
{
	long paymentAmount		= 0;		// odeme tutari
	String mainPaymentName 	= "";			// odeme adi
	int mainPaymentNumber	= 0;			// odeme tip nu.
	/**
	 * When false, the sub payment name and number fields carry no meaning.
	 */
	boolean isThisSubPayment= false;		// alt odeme ise
	String subPaymentName	= "";			// alt odeme adi varsa
	int subPaymentNumber	= 0;			// alt odeme tip nu.
	boolean error			= false;
}
