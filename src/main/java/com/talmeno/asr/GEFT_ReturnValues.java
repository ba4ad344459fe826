/*
 * Plain holder for string results: status, messages, slip and customer texts, and bank
 * identifiers.
 */
package com.talmeno.asr;

class GEFT_ReturnValues {
	
	String szResult;
	String szCheckerMessage;
	
	
	String szSlipText;
	String szCustomerText;
    String szTxNo;
    String szProvNo;
    String szBankNo;
    String szActualAmount;
    String szBankMessage;
}
