package com.talmeno.asr;

class Transact
{
	//------------------------
	// class Transact - the running transaction (Struc.tra); a new one starts each transaction
	//------------------------
	int code, mode, stat, head, slip, tslp, res, jrn, tnd, comm, who, xtra, rate;
	int date, time, tim;	// tim: sec_time() when the transaction started, 0 before
	int cnt, chg_cnt, dsc_cnt, pnt, spf1, spf2, spf3, tr_spec;
	int slm, slm_nbr, slm_prs, BravaCardCode, MilesAndSmilesCode;
	long amt, bal, sub_amt, chg_amt, dsc_amt, tr_dscamt, lngExcludedTotal, lngNetTransactionAmount;
	boolean promoted;
	String number = "", taxidn = "";
	double[] dblTaxback = new double[2];		// tax-back totals, categories 1 and 2
	double[][] dblTaxbackEx = new double[2][9];	// per letter a..i / A..I

	/**
	 * A transaction is active once set_tra_top (or the sign-on) stamped its start time.
	 */
	boolean isActive()
	{
		return tim != 0;
	}
}
