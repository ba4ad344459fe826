package com.talmeno.asr;

/**
 * Card payment request data. String fields start empty rather than null, and numeric fields
 * without initializers start at 0.
 */
class MEFT__CardPayment
{
	int[] intCardNo = new int[ 4 ] ;
	int intMsgNoM = 0 ;
	int intMsgNoB = 0 ;
	/// Taksit veya puan sorgusu için
	int intTNDMIndex = 0 ;

	String szValidThru = "" ;
	String szAuthCode = "" ;
	int enumTransactionType;
	long lAmount = 0;
	int intRefMsgNo = 0 ;
	int intCustomerCopy;
	/// 0 for twin, 1 for single
	int iSingleSlip = 0 ;
	String szTenderName = "" ;

	/// EFT_POS icin
	String szBankUserNo = "" ;
	String szTerminalNo = "" ;
	String szBankUserName = "" ;
	String szCardNoEx = "";
	int intBankCode;
	int intTaksitCnt;
	int intPuanCode;
	int intRequestType;
	String szTxNo = "" ;
	/// Ozel kasa-banka sureci icin
	int intSpecialRequest;

	boolean isPosTender = false;
	/**
	 * Defaults to manual entry.
	 */
	int PosEntryMode = 3;	//manual=3,scanner=5
}
