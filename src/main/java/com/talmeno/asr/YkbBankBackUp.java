/*
 * Data holder for original and backup bank ids, a menu choice and a bank name.
 */
package com.talmeno.asr;

class YkbBankBackUp {
	int OriginalBankId;
	int BackUpBankId;
	int MigrosBankId;
	int intMenuChoice;
	String BankName;
}
