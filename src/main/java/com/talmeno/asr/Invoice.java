/*
 * Holds invoice data; text fields start as "*" or empty, Selection at -1, and the date, amount and
 * SiraNo arrays have five slots.
 */
package com.talmeno.asr;

class Invoice
{
	String Data1="*",Data2="*",FirmName="*",Barcode="",Name="",AuthCode="";
	String InvoiceNumber="",Data1Name="*",Data2Name="*";
	long FirmCode=0;
	int Data1Min=0,Data1Max=0,Data2Min=0,Data2Max=0,InvoiceCount=0,Selection=-1;
	String FinalDate[]=new String[5];
	long InvoiceAmount[]=new long[5];
	long SiraNo[]=new long[5];
}
