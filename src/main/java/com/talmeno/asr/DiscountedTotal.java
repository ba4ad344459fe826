package com.talmeno.asr;

/**
 * Collects up to 32 discounts applied to the transaction total, each with an amount, tender
 * number, description and discount number, in parallel arrays that AddDiscount fills in order.
 */
class DiscountedTotal {
  static final int MAX_TOTAL_DISCOUNT_COUNT=32;
	int DiscountCount=0;
	String[] Description=new String[MAX_TOTAL_DISCOUNT_COUNT];
	long[] lngDiscountAmount=new long[MAX_TOTAL_DISCOUNT_COUNT];
	int[] intTenderNumber=new int[MAX_TOTAL_DISCOUNT_COUNT];
	String[] strDiscountNumber=new String[MAX_TOTAL_DISCOUNT_COUNT];
	/**
	 * Adds a discount to the collection; ignored once the collection is full.
	 */
	public void AddDiscount(long DscAmt,int TenderNumber,String strDescription,String DiscountNumber)
	{
		if(DiscountCount>=MAX_TOTAL_DISCOUNT_COUNT) return;
		Description[DiscountCount]=strDescription;
		lngDiscountAmount[DiscountCount]=DscAmt;
		intTenderNumber[DiscountCount]=TenderNumber;
		strDiscountNumber[DiscountCount]=DiscountNumber;
		DiscountCount++;
	}
	public void Clear()
	{
		// Resetting the count makes the next AddDiscount write slot 0; tender numbers keep their
		// old values until overwritten.
		DiscountCount=0;
		Description=new String[MAX_TOTAL_DISCOUNT_COUNT];
		lngDiscountAmount=new long[MAX_TOTAL_DISCOUNT_COUNT];
		strDiscountNumber=new String[MAX_TOTAL_DISCOUNT_COUNT];
	}
}
