/*
 * Holds rebate amounts with one sales slot per Struc.vat entry.
 */
package com.talmeno.asr;

//#########################################
// Rebate (campaign discount) status
//#########################################
class TableRbt
{
	int rate = 1000;
	long amt;
	long[] sls = new long[Struc.vat.length];
	long sub_amt;
	long sub_sls;
	long pts_sls;

	/**
	 * Adds every slot to amt, so slots {100, 250} with amt 50 give 400.
	 */
	long addSales(long amt) {
		for (int ind = sls.length; ind > 0;)
			amt += sls[--ind];
		return amt;
	}

	/**
	 * Leaves rate untouched.
	 */
	void reset() {
		pts_sls = sub_sls = sub_amt = amt = 0;
		for (int ind = sls.length; ind-- > 0;)
			sls[ind] = 0;
	}
}
