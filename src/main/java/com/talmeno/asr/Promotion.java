/*
 * Holds fixed-size pools of item discounts, total discounts, checks and gifts, each paired with a
 * count of slots in use. The constructor and ClearPromo both end in Init, so every slot of all
 * four arrays holds an object rather than null. ClearPromo also zeroes the tender count kept in
 * Struc.AccountTender, so it resets state outside this object too.
 */
package com.talmeno.asr;

class Promotion{
	
	static final int IDCP_MAX_ITEM_DISCOUNTS  = 60;	
	static final int IDCP_MAX_TOTAL_DISCOUNTS = 60;
	static final int IDCP_MAX_CHECKS          = 16;
	static final int IDCP_MAX_GIFTS           =  6;
	static final int IDCP_MAX_ITEM_CANDIDATES = 96;
	static final int IDCP_MAX_P1_CANDIDATES   = 64;
	
	
	/**
	 * Counts of used slots in the matching arrays below; zero means empty, and each stays within
	 * its IDCP_MAX_ bound only if callers keep it there.
	 */
	int iHowManyItemDiscounts  = 0;
	int iHowManyTotalDiscounts = 0;	
	int iHowManyChecks         = 0;
	int iHowManyGifts          = 0;    
	
	int iErrorCondition;
	String sParoMsg       = new String();  
 
	ItemDiscounts[]  ItemDiscounts  = new ItemDiscounts[IDCP_MAX_ITEM_DISCOUNTS];  
	TotalDiscounts[] TotalDiscounts = new TotalDiscounts[IDCP_MAX_TOTAL_DISCOUNTS];
	Checks[]         Checks         = new Checks[IDCP_MAX_CHECKS];		 
	Gifts[]          Gifts          = new Gifts[IDCP_MAX_GIFTS];  
	
	public void ClearPromo(){
		iHowManyItemDiscounts  = 0;
		iHowManyTotalDiscounts = 0;
		iHowManyChecks         = 0;
		Struc.AccountTender.iHowManyTender = 0;
		sParoMsg        = ""; 
		ItemDiscounts   = new ItemDiscounts[IDCP_MAX_ITEM_DISCOUNTS];  
		TotalDiscounts  = new TotalDiscounts[IDCP_MAX_TOTAL_DISCOUNTS];
		Checks          = new Checks[IDCP_MAX_CHECKS];		 
		if (iHowManyGifts == 0)
			Gifts = new Gifts[IDCP_MAX_GIFTS]; 
		   // the gift array is only replaced while no gifts are counted

		Init();
	}
	
	Promotion(){
		Init();
	}
	
	/**
	 * Fills every slot with a new object; it must run after the arrays are allocated, because new
	 * arrays start full of nulls.
	 */
	private void Init(){
		for ( int i = 0; i < Promotion.IDCP_MAX_ITEM_DISCOUNTS; i++ )
			this.ItemDiscounts[i] = new ItemDiscounts();
		for ( int i = 0; i < Promotion.IDCP_MAX_TOTAL_DISCOUNTS; i++ )
			this.TotalDiscounts[i] = new TotalDiscounts();
		for ( int i = 0; i < Promotion.IDCP_MAX_CHECKS; i++ )
			this.Checks[i] = new Checks();
		for ( int i = 0; i < Promotion.IDCP_MAX_GIFTS; i++ )
			this.Gifts[i] = new Gifts();
	}

}
