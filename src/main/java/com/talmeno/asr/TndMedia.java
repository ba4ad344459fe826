package com.talmeno.asr;

import java.math.BigDecimal;
import java.math.RoundingMode;

class TndMedia extends FmtIo
{
	//------------------------
	// class TndMedia - one tender (means of payment); tnd[0] is the home currency
	//------------------------
	String text, symbol, szTndName;
	int dec;			// decimals of the currency
	int unit;			// foreign units the exchange rate is quoted for, 0 = tender not in use
	long rate;			// home currency price of unit foreign units, 4 decimals (0 = home currency)
	long limit;			// drawer limit
	int flag, till, tr_eft, tr_stnd;
	char type, tr_payment_enabled;
	char[] tr_eft_type = new char[3];

	/**
	 * Home currency amount (tnd[0].dec decimals) to this currency (dec decimals), rounded half up.
	 * A tender without exchange rate is the home currency and keeps the amount.
	 */
	long hc2fc(long amt)
	{
		if (rate == 0) return amt;
		return BigDecimal.valueOf(amt).multiply(BigDecimal.valueOf(unit)).movePointRight(4 + dec - Struc.tnd[0].dec)
			.divide(BigDecimal.valueOf(rate), 0, RoundingMode.HALF_UP).longValue();
	}

	/**
	 * The exchange rate as text, "1 EUR = 35,1234", with the home symbol added when home is true.
	 */
	String editXrate(boolean home)
	{
		String s = unit + " " + symbol.trim() + " = " + editDec(rate, 4).trim();
		return home ? s + " " + Struc.tnd[0].symbol.trim() : s;
	}
}
