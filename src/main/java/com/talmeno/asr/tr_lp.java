package com.talmeno.asr;

class tr_lp
{
	//------------------------
	// class tr_lp - one TRLP gift promotion line
	//------------------------
	char[] miktar = new char[12];		// threshold amount
	char[] urunkodu = new char[13];		// gift item code
	char type, Promo;
	int maxFreeItemCount, xKati, prd_nbr;
	boolean allowInBasket, printMsg, controlLCS, giveOffline;
}
