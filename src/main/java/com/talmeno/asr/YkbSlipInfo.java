package com.talmeno.asr;

class YkbSlipInfo
{
	// a bank slip not printed yet: bank, trace number, merchant/terminal ids and transaction
	int AcquirerID, STAN, tran;
	String StoreID, TerminalID;
}
