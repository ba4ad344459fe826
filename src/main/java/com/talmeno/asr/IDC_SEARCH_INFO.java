package com.talmeno.asr;

class IDC_SEARCH_INFO
{
	String enumSearchMode="";  
	String barcode="";
	int quantity=0;
	long perItemPrice=0;		//this is one item total price
	long tenderTotal=0;			//money
	int uiTenderCount=0;
}
