package com.talmeno.asr;

import java.util.Calendar;

class Terminal
{
	//------------------------
	// class Terminal - this register: store/register ids, signed-on cashier, clock and mode
	//------------------------
	int sto_nbr, reg_nbr, grp_nbr, srv_nbr;
	int ckr, ckr_nbr, ckr_sec, sup;	// cashier record, number, secret; supervisor record
	int date, time;		// yymmdd, hhmmss as set by setDatim
	int tran, mode, lan, work, zero;
	long money;			// cash in the drawer

	Terminal()
	{
		reg_nbr = key(Confg.REG);
		srv_nbr = key(Confg.SRV);
	}

	/** A key number as FmtIo.editKey writes it: "C34" gives 1234, "" gives 0. */
	static int key(String s)
	{
		if ((s = s.trim()).length() == 0) return 0;
		char c = Character.toUpperCase(s.charAt(0));
		int nbr = c > '9' ? c - 'A' + 10 : c - '0';
		for (int ind = 1; ind < s.length(); ind++) nbr = nbr * 10 + s.charAt(ind) - '0';
		return nbr;
	}

	/**
	 * Takes date and time from the system clock.
	 */
	void setDatim()
	{
		Calendar c = Calendar.getInstance();
		date = (c.get(Calendar.YEAR) % 100) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		time = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
	}
}
