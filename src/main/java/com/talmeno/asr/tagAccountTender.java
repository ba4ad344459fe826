package com.talmeno.asr;

class tagAccountTender
{
	// account cheques of the transaction, at most 16
	int iHowManyTender, iEnterMenu;
	CCAmount[] CCAmount = new CCAmount[16];

	tagAccountTender()
	{
		for (int i = 0; i < CCAmount.length; i++) CCAmount[i] = new CCAmount();
	}
}
