package com.talmeno.asr;

class YkbPointsAvailable
{
	// points the bank POS reports as available on the card
	long BravaFirmaCek, BravaFirmaBonus, BravaBonus, BravaMilesAndSmiles;

	/**
	 * Points of one kind, in the order the bonus kinds are offered: 0 company cheque, 1 company
	 * bonus, 2 bonus, 3 miles and smiles; any other kind has none.
	 */
	long getPointsOfBonus(int kind)
	{
		switch (kind) {
			case 0: return BravaFirmaCek;
			case 1: return BravaFirmaBonus;
			case 2: return BravaBonus;
			case 3: return BravaMilesAndSmiles;
		}
		return 0;
	}
}
