/*
 * Data holder whose numbers start at 0, whose strings start empty, and whose one char starts as a
 * space; ErrorText and every array field have no initializer and stay null until assigned.
 */
package com.talmeno.asr;

class YkbMessage {
	int CurrentBank = 0;
	String TriggerInfo = "";
	int AcquirerID = 0;
	int IssuerID = 0;
	String CardNumber = "";
	String DefaultCardNumber = "";
	String CardName = "";
	int Currency = 0;
	int CurrencyDecimal = 0;
	int POSEM = 0;
	/**
	 * BonusType, like the other array fields, must be assigned before use, since it starts null.
	 */
	int[] BonusType;
	byte[] InformationRequest;
	int MainTransactionType = 0;
	int SubTransactionType = 0;
	long Amount1 = 0;
	long Amount2 = 0;
	String AuthorizationNumber = "";
	String ErrorText;
	int STAN = 0;
	String UTN = ""; 
	byte[] InformationReply;
	int[] BonusType2;
	int[] InstallmentType1;
	int CardType = 0;
	String ReturnCode = "";
	String ReturnInfo = "";
	long AuthorizationAmount = 0;
	int BatchNo = 0;
	String StoreId = "";
	String TerminalID = ""; 
	String DateTime = "";
	String CustomerCopy = "";
	String StoreCopy = "";
	String CardID = "";
	long CashBackAmount = 0;
	int InstallmentCount = 0;
	int PinAbility = 0;
	byte[] Campaign1;
	byte[] RFU1;
	int Slip = 0;
	int SpecialApplication = 0;
	int[] ApplicationList;
	int[] WPBonusBlock;
	int[] JokerVadaaList;
	String OriginalStoreId = "";
	char JokerVadaaType = ' ';
	int ExtraBonus = 0;
	int OriginalTransactionDate = 0;
	String GSMNo = "";
	int KontorAmount = 0;
	String SerialNumber = "";
	int[] GKSummary;
	int forceMerchantSlip = 0;
	String ContactlesAID = "";
	
	public void YkbMessage() {

	}
}
