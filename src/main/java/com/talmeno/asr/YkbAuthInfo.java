/*
 * Data holder with no methods and only Java default values: int codes and amounts, card, store and
 * authorization strings, and long amount fields.
 */
package com.talmeno.asr;

class YkbAuthInfo { 
	
	int AcquirerID;
	int MainOpType;
	int SubOpTime;
	int Currency;
	int CurrencyDecimal;
	int Amount1;
	int NumberOfInstallments;
	String SerialNumber;
	
	int ExtraBonus;
	int JokerVadaaType;
	int Amount2;
	int CCB_balance;
	int PCB_balance;
	int XCB_balance;
	String CardNumber;
	String OrjStoreId;
	int OrjTransactionDate;
	String AuthorizationNumber;
	int STAN;
	String UTN;
	String GSMNo;
	int KontorAmount;
	long TransactionAmount;
	long BravaTenderAmount;
	long BravaUsedChequeAmount;
	long BravaUsedFirmBonusAmount;
	long BravaUsedBonusAmount;
	long BravaUsedMilesAndSmilesAmount;

}
