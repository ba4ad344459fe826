package com.talmeno.asr;

/**
 * Matching the running item or transaction against the side files: reason codes (lRCD), rebate
 * lists (lRLU, lCGR, lCIN), the question records (lDDQ) and list boxes of the totals files.
 * lRCD record: key class (5 digits) and reason (3 digits), then its text.
 * lRLU/lCGR/lCIN record: key item number (16), then the rebate flags of the item in hex (2).
 * lDDQ record: 0 the item mark ('T'/'X' transaction questions), 1 the state digit ('*' any),
 * 2-3 the digits allowed, 4-23 the prompt.
 */
abstract class Match extends Basis
{
	/**
	 * Asks the reason of class sc when the reason file lists some; rcd_tbl[sc-1] gets it (0 without
	 * list) and lRCD.pb keeps its record. 0 when done, else the error number.
	 */
	static int chk_reason(int sc)
	{
		rcd_tbl[sc - 1] = 0;
		String key = editNum(sc, 5);
		if (lRCD == null || lRCD.file == null || lRCD.start(key) <= 0)
			return 0;
		SelDlg dlg = new SelDlg(Mnemo.getText(12));
		do
			dlg.add(4, lRCD.pb.substring(5, 8), " " + lRCD.pb.substring(8).trim());
		while (lRCD.next(key) > 0);
		input.init(0, 3, 0, 0);
		dlg.show("RCD");
		if (dlg.code > 0)
			return dlg.code;
		if (input.num < 1 || input.key != 13)
			return 5;
		int nbr = input.scanNum(input.num);
		if (lRCD.find(key + editNum(nbr, 3)) <= 0)
			return 8;
		rcd_tbl[sc - 1] = nbr;
		return 0;
	}

	/** the rebate flags (spf2 bits) that list io gives the item itm, 0 when it is not listed */
	static int rbt_total(BinIo io)
	{
		if (io == null || io.file == null || io.find(editTxt(itm.number, 16)) <= 0)
			return 0;
		try
		{
			return io.skip(16).scanHex(2);
		}
		catch (NumberFormatException e)
		{
			io.error(e, true);
			return 0;
		}
	}

	/** whether the question in lDDQ applies to an item of this mark and state */
	static boolean dd_check(char mark, int stat)
	{
		String pb = lDDQ.pb;
		return pb.length() > 23 && pb.charAt(0) == mark
			&& (pb.charAt(1) == '*' || pb.charAt(1) == (char) ('0' + (stat & 7)));
	}

	/** sets the input up for the question in lDDQ: 0, or 8 when the record is faulty */
	static int dd_next()
	{
		try
		{
			int max = Integer.parseInt(lDDQ.pb.substring(2, 4).trim());
			input.prompt = lDDQ.pb.substring(4, 24);
			input.init(0, max, 0, 0);
			dspLine.init(input.prompt).show(1);
			return 0;
		}
		catch (NumberFormatException e)
		{
			lDDQ.error(e, true);
			return 8;
		}
	}

	/** starts the questions of the transaction type (T or X); -1 when there is none */
	static int dd_query(char type, int stat)
	{
		for (lDDQ.recno = 0; lDDQ.read(++lDDQ.recno) > 0;)
			if (dd_check(type, stat) && dd_next() == 0)
				return 0;
		return -1;
	}

	/** a list box of the sales persons up to key max (title text txt): the choice goes to input */
	static int lb_select(int txt, int max)
	{
		SelDlg dlg = new SelDlg(Mnemo.getText(txt));
		for (int rec = 0; lSLM.read(++rec, -1) > 0;)
			if (lSLM.key > 0 && lSLM.key <= max)
				dlg.add(6, editKey(lSLM.key, 4), " " + lSLM.text);
		input.init(0, 4, 0, 0);
		dlg.show("SLM");
		if (dlg.code > 0)
			return dlg.code;
		if (input.num < 1 || input.key != 13)
			return 5;
		return 0;
	}
}
