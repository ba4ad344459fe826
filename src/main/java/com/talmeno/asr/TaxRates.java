/*
 * Holds one VAT rate with its text, index and a running tld_amt, and reset clears only tld_amt.
 */
package com.talmeno.asr;

//#########################################
// VAT rates
//#########################################
class TaxRates extends FmtIo
{
	int  rate;
	long tld_amt;
	int  nIndex;
	String text;

	void reset() {
		tld_amt = 0;
	}

	/**
	 * Passes total times rate to roundBy with 1000.
	 */
	long collect(long total) {
		return roundBy(total*rate, 1000);
	}
}
