package com.talmeno.asr;

class Itemdata implements Cloneable
{
	//------------------------
	// class Itemdata - one item line: a PLU record (GdRegis reads it field by field) and the
	// amounts booked for it in the transaction
	//------------------------
	String number = "";	// item code, 16 chars; no String field starts null
	String chaino = "", text = "", ptyp = "", mmt = "", promo_no = "", qual = "", sdpt_nbr = "", eanupc = "", defaultCardNumber = "";
	char taxback, spec, mark, tr_spec;
	int dpt, dpt_nbr, cat, flag, sit, vat, unit, link, price, alt_price, DiscountRate;
	int cnt, qty, dec, prm, rate, pnt, prpnt, rpt, stat, tnd;
	int spf1, spf2, spf3, tr_stnd, tr_iTenderOption, tr_promo_code, tr_bonus, tr_bonus_amt, tr_samt;
	long amt, crd, dsc, pos;

	/**
	 * A field by field copy: fields are primitives or immutable Strings, so changes to the copy
	 * never reach the original.
	 */
	Itemdata copy()
	{
		try {
			return (Itemdata) clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
