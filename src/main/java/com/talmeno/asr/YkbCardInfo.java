/*
 * Data holder in which only BravaCode, Amount, Tarck2Data and CardType have initializers, set to
 * zero or an empty string.
 */
package com.talmeno.asr;

class YkbCardInfo {
	  
	int AcquirerID;
	int IssuerID; 
	String CardNumber ;
	String DefaultCardNumber;
	int Currency ;
	int POSEM;
	int PointsAvailable;
	int PointsInCurrency;
	int[] Points_In_Currency;
	int[][] Spend_Min_Max ;
	  
	int BravaCode = 0;
	long Amount = 0;
	String[] Headers;
	String Tarck2Data = "";
	int CardType = 0;
}
