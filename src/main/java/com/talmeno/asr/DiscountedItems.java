package com.talmeno.asr;

/**
 * Collects up to 32 per-item discounts in parallel arrays indexed by DiscountCount, one slot per
 * AddDiscount call; additions past capacity are silently dropped.
 */
class DiscountedItems {
  static final int MAX_DISCOUNTED_ITEMS_COUNT=32;
	/**
	 * Number of filled slots; entries at and above this index are not meaningful.
	 */
	int DiscountCount=0;
	String[] strPLU=new String[MAX_DISCOUNTED_ITEMS_COUNT];
	long[] lngDiscountAmount=new long[MAX_DISCOUNTED_ITEMS_COUNT];
	long[] lngItemAmount=new long[MAX_DISCOUNTED_ITEMS_COUNT];
	int[] intDpt=new int[MAX_DISCOUNTED_ITEMS_COUNT];
	int[] intVat=new int[MAX_DISCOUNTED_ITEMS_COUNT];
	int[] intTenderNumber=new int[MAX_DISCOUNTED_ITEMS_COUNT];
	String[] strDiscountText=new String[MAX_DISCOUNTED_ITEMS_COUNT];
	public long TotalDiscount=0;
	public long ItemTotals=0;
	
	public void AddDiscount(String plu, long DscAmt,int Dpt,int Vat,int TenderNumber,String DiscountText)
	{
		if(DiscountCount>=MAX_DISCOUNTED_ITEMS_COUNT) return;
		strPLU[DiscountCount]=plu;
		lngDiscountAmount[DiscountCount]=DscAmt;
		intDpt[DiscountCount]=Dpt;
		intVat[DiscountCount]=Vat;
		intTenderNumber[DiscountCount]=TenderNumber;
		strDiscountText[DiscountCount]=DiscountText;
		DiscountCount++;
	}
	public void Clear()
	{
		// Resets the count and reallocates four of the arrays; TotalDiscount and ItemTotals are
		// left unchanged.
		DiscountCount=0;
		strPLU=new String[MAX_DISCOUNTED_ITEMS_COUNT];
		lngDiscountAmount=new long[MAX_DISCOUNTED_ITEMS_COUNT];
		intDpt=new int[MAX_DISCOUNTED_ITEMS_COUNT];
		intVat=new int[MAX_DISCOUNTED_ITEMS_COUNT];
	}
}
