package com.talmeno.asr;

class YkbPointInfo
{
	// amounts sent with a points calculation request to the bank POS
	long TransactionAmount, BravaTenderAmount, MCCDiscount, BravaExtra, BravaUrunExtra;
	long BravaUrunFirmaBonus, BravaUrunFirmaCek, UsedBonus, UsedFirmaBonus, UsedFirmaCheque, UsesMilesAndSmiles;
}
