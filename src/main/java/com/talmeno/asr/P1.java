/*
 * Plain data holder for one P1 record.
 */
package com.talmeno.asr;

class P1 {

	long lPromoCode;
	
	String sValidCards = "";

	/**
	 * The field shares its type's name; Group[i] in the constructor refers to this field.
	 */
	Group[] Group = new Group[5];
	
	String sDpt = "";

	int iMultiplierLimit;

	char cP2;

	int iTotalDiscountPercentage;

	long lMaxDiscountIfPercentage;

	char cCheckOrItemOrDiscount;

	long lFixAmount;

	String szBarcode = "";

	String szMessage = "";

	long lTrigger;

	long lCheapest;

	char cCheapestVat;

	long lGroupTrigger;

	long lGroupTotal;

	char cP3Flag;

	long lExcludedLimitTotal;

	String promosyonUygulamaTipi = "0";
	int promosyonKati = 0;
	long lWeightMinLimit = 0;
	long lWeightMaxLimit = 0;

	/**
	 * Fills all five Group slots, so none of them is null after construction.
	 */
	P1() {
		for (int i = 0; i < 5; i++)
			Group[i] = new Group();
	}
}
