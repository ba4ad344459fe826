package com.talmeno.asr;

class Sales
{
	//------------------------
	// class Sales - one totals slot: item count and amount
	//------------------------
	int items;
	long total;

	void set(int items, long total)
	{
		this.items = items;
		this.total = total;
	}

	/**
	 * True only when neither a count nor an amount was booked.
	 */
	boolean isZero()
	{
		return items == 0 && total == 0;
	}
}
