package com.talmeno.asr;

/**
 * Tender or cancel request. Numbers start at 0 and strings start empty rather than null, so
 * length() needs no null check.
 */
class TenderInfo{
	int intTenderOrCancel;  // Tender, Cancel
	int intTenderType;
	int intAmount;
	String lpszCCardNo;  // for credit card no
	String lpszTrack2;  // for credit card track 2

	int Points;
	String lpszCoupon;  // for coupon no  // Store credit odeme tipiyse ayni yere degeri koyulacak
	String lpszAuthCode;
	int intSubTenderType;
	String TenderMessage;


	TenderInfo()
	{
          intTenderOrCancel = 0;
          intTenderType = 0;
          intAmount = 0;
          lpszCCardNo = new String();
          lpszTrack2 = new String();
          Points = 0;
          lpszCoupon = new String();  
          lpszAuthCode = new String();
          intSubTenderType = 0;
          TenderMessage = new String();
             
        }
}
