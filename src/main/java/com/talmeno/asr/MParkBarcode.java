package com.talmeno.asr;

class MParkBarcode
{
	// state of the parking barcode in the current transaction (renewed by clear_flag)
	boolean isItFirstSale = true, doneIDCRecord;
}
