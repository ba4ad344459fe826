package com.talmeno.asr;

import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Shared state of the sale program (keyboard input, screen, event table, the LCS/EFT/fiscal links,
 * the LAN and the message sequences) and the edit, print, totals and check-digit helpers that the
 * actions use. Amounts are in minor units; the home currency is tnd[0].
 */
abstract class Basis extends Table
{
	static ConIo input = new ConIo(20);
	static Motor event = new Motor();
	static TcpIo
		tcpio = new TcpIo("LCS", "LCS", 10),
		eftio = new TcpIo("EFT", "EFT", 10);
	static NetIo netio = new NetIo();
	static MessageSequence lSEQ = new MessageSequence();
	static String timeFormat;		// columns 20-34 of the trailer line, set by Action.init
	/** Turkish number symbols: ',' decimal point, '.' thousands, '%' */
	static DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("tr", "TR"));

//**** EDIT

	/**
	 * value with dec decimals: a sign column (' ' or '-') then the digits, thousands grouped when
	 * group is set: edit(-123456,2,true) gives "-1.234,56", edit(5,2,false) gives " 0,05".
	 */
	static String edit(long value, int dec, boolean group)
	{
		StringBuilder sb = new StringBuilder(editDec(Math.abs(value), dec, dfs.getDecimalSeparator()).trim());
		int pos = dec > 0 ? sb.length() - dec - 1 : sb.length();
		if (group)
			while ((pos -= 3) > 0)
				sb.insert(pos, dfs.getGroupingSeparator());
		return sb.insert(0, value < 0 ? '-' : ' ').toString();
	}

	/** an amount in the currency tnd[ind], e.g. " 12,50" */
	static String editMoney(int ind, long value)
	{
		return edit(value, tnd[ind].dec, false);
	}

	/** as editMoney, with thousands grouped: " 1.234,50" */
	static String editMoneyPlus(int ind, long value)
	{
		return edit(value, tnd[ind].dec, true);
	}

	/** a price or balance in the home currency */
	static String editPrice(long value)
	{
		return editMoney(0, value);
	}

	/** an amount with 2 decimals, grouped and right-aligned in len */
	static String IntToYTLFormat(long value, int len)
	{
		return leftFill(edit(value, 2, true).trim(), len, ' ');
	}

	/** a count, thousands grouped, no sign column: "12.345", "-7" */
	static String editInt(int value)
	{
		return edit(value, 0, true).trim();
	}

	/** points; with sign each value gets its '+' or '-' */
	static String editPoints(int value, boolean sign)
	{
		if (!sign)
			return editInt(value);
		return (value < 0 ? '-' : '+') + editInt(Math.abs(value));
	}

	/** a rate in tenths of a percent: 180 gives "%18,0" */
	static String editRate(int rate)
	{
		return dfs.getPercent() + edit(rate, 1, false).trim();
	}

	/** value with dec decimals and the given point, no fill: editDecNew(1250,3,'.') gives "1.250" */
	static String editDecNew(long value, int dec, char point)
	{
		return editDec(value, dec, point).trim();
	}

	/** the reason code chosen for class sc (rcd_tbl), 3 digits */
	static String editReason(int sc)
	{
		return editNum(rcd_tbl[sc - 1], 3);
	}

	/** an item code without its leading zeros, or whole when full is set */
	static String editIdent(String nbr, boolean full)
	{
		nbr = nbr.trim();
		if (full)
			return nbr;
		int ind = 0;
		while (ind < nbr.length() - 1 && nbr.charAt(ind) == '0')
			ind++;
		return nbr.substring(ind);
	}

	/** a digit string with letters for values 10 and up (as editKey): "G1" gives "161" */
	static String stringtoDecRep(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int ind = 0; ind < s.length(); ind++)
		{
			char c = s.charAt(ind);
			sb.append(c <= '9' ? String.valueOf(c) : String.valueOf(Character.toUpperCase(c) - 'A' + 10));
		}
		return sb.toString();
	}

	/** only printable ASCII (blank to '~') is kept */
	static String clearInvalidChars(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int ind = 0; ind < s.length(); ind++)
			if (s.charAt(ind) >= ' ' && s.charAt(ind) <= '~')
				sb.append(s.charAt(ind));
		return sb.toString();
	}

	static int toupper(int c)
	{
		return c >= 'a' && c <= 'z' ? c - 32 : c;
	}

//**** NUMBERS

	static int signOf(long value)
	{
		return Long.signum(value);
	}

	static long labsOf(long value)
	{
		return Math.abs(value);
	}

	/** value / by rounded away from zero: roundUp(1001,1000) gives 2 */
	static long roundUp(long value, int by)
	{
		return (value + (value < 0 ? 1 - by : by - 1)) / by;
	}

	/** an option byte as a limit: high digit times ten to the low digit, 0x53 gives 5000 */
	static long limitBy(int opt)
	{
		long limit = opt >> 4 & 15;
		for (int ind = opt & 15; ind-- > 0;)
			limit *= 10;
		return limit;
	}

	/** seconds (never 0, see Transact.isActive) */
	static int sec_time()
	{
		return (int) (System.currentTimeMillis() / 1000);
	}

	static int sec_diff(int since)
	{
		return sec_time() - since;
	}

	/** the newest modification time of a file or anything below a folder, 0 when missing */
	static long lastFileDate(String path)
	{
		File file = new File(path);
		long last = file.lastModified();
		File[] list = file.listFiles();
		if (list != null)
			for (File f : list)
				last = Math.max(last, lastFileDate(f.getPath()));
		return last;
	}

//**** CHECK DIGITS

	/** weighted digit sum modulo mod, weights right-aligned with data; 0 for a valid code */
	static int cdgCheck(String data, String weight, int mod)
	{
		return DiscountCheque.cdgCheck(data, weight, mod);
	}

	/** replaces the last character of data by its check digit */
	static String cdgSetup(String data, String weight, int mod)
	{
		data = data.substring(0, data.length() - 1);
		return data + (mod - cdgCheck(data + 0, weight, mod)) % mod;
	}

	/**
	 * The check digit of the first len-1 digits of data. type 1: Luhn, 2: weights 3-1-7
	 * (lbl_weights), any other: EAN weights 3-1.
	 */
	static int tr_CheckDigit(String data, int len, int type)
	{
		String body = data.substring(0, len - 1);
		if (type != 1)
			return (10 - cdgCheck(body + 0, type == 2 ? lbl_weights : ean_weights, 10)) % 10;
		int sum = 0;
		for (int ind = body.length(), dbl = 1; ind-- > 0; dbl ^= 1)
		{
			int dig = (body.charAt(ind) & 15) << dbl;
			sum += dig > 9 ? dig - 9 : dig;
		}
		return (10 - sum % 10) % 10;
	}

	/** customer card number checks against the TRBC card ranges */
	static class tr_check
	{
		/**
		 * 0 when the first table entry whose prefix starts cus accepts its length and check
		 * digit; that entry goes to trbc[17]. 31 (card invalid) otherwise.
		 */
		static int tr_bin_check(String cus)
		{
			for (int ind = 0; ind < trbc.length && trbc[ind] != null; ind++)
			{
				tr_bc bc = trbc[ind];
				if (bc.prf == null || !cus.startsWith(bc.prf))
					continue;
				int len = cus.length();
				try
				{
					if (Integer.parseInt(bc.length) > 0 && Integer.parseInt(bc.length) != len)
						return 31;
				}
				catch (NumberFormatException e) {}
				if (bc.chk_dgt > '0' && (cus.charAt(len - 1) & 15) != tr_CheckDigit(cus, len, bc.chk_dgt & 15))
					return 31;
				trbc[17] = bc;
				return 0;
			}
			return 31;
		}
	}

//**** PRINT

	/** a double-wide line (the '>' marker) on the stations sel */
	static void prtDwide(int sel, String text)
	{
		prtLine.init(">" + text).type(sel);
	}

	/** the title of menu ind, double-wide on journal, receipt and electronic journal */
	static void prtTitle(int ind)
	{
		prtDwide(19, Mnemo.getMenu(ind));
	}

	/** the abort message info ind on the display and in the electronic journal (and printer) */
	static void prtAbort(int ind)
	{
		dspLine.init(Mnemo.getInfo(ind)).show(10);
		prtDwide(16, dspLine.toString());
		if (fpManager == null)
			prtDwide(19, dspLine.toString());
	}

	/** the set lines txt[ind] .. txt[end-1] on the stations sel */
	static void prtBlock(int sel, String[] txt, int ind, int end)
	{
		for (; ind < end; ind++)
			if (txt[ind] != null)
				prtLine.init(txt[ind]).type(sel);
	}

//**** SLIP

	/** the slip table entry of action code, -1 if none */
	static int slpFind(int code)
	{
		for (int ind = 0; ind < slp.length; ind++)
			if (slp[ind].code == code)
				return ind;
		return -1;
	}

	/** sel 0 clears the bits msk of tra.slip, 1 sets them; 2 clears them in tra.tslp */
	static void slpStatus(int sel, int msk)
	{
		if (sel == 2)
			tra.tslp &= ~msk;
		else if (sel == 1)
			tra.slip |= msk;
		else
			tra.slip &= ~msk;
	}

//**** CASHIER TOTALS

	/** the block of cashier nbr in the LAN table: its own, else the first free one, else -1 */
	static int ckrBlock(int nbr)
	{
		int free = -1;
		for (int ind = 0; ind < lLAN.tbl.length; ind++)
		{
			if (lLAN.tbl[ind] == nbr)
				return ind;
			if (free < 0 && lLAN.tbl[ind] == 0)
				free = ind;
		}
		return free;
	}

	/** reads record rec of the cashier totals (local: sel -1) and scans block lPOT.blk into lREG.block[0] */
	static int ckrRead(int rec, int sel)
	{
		int len = lPOT.read(rec, sel);
		if (len > 0)
		{
			lPOT.index = 4 + lPOT.blk * Total.length;
			lREG.block[0].scan(lPOT);
		}
		return len;
	}

//**** TOTALS of the running transaction (tblWrite books them into the files)

	static void accum(Sales sls, int cnt, long amt)
	{
		sls.set(sls.items + cnt, sls.total + amt);
	}

	/** register ic*100+sc, if defined */
	static void accumReg(int ic, int sc, int cnt, long amt)
	{
		accumBlk(reg, reg.find(ic, sc), 0, cnt, amt);
	}

	/** the tax register of rate ind in the group at offset ofs (0 tax, 10 sales) */
	static void accumTax(int ofs, int ind, int cnt, long amt)
	{
		accumReg(7, ofs + 1 + ind, cnt, amt);
	}

	/** points of class sc: register 8/30+sc, points as count */
	static void accumPts(int sc, int pnt, long amt)
	{
		accumReg(8, 30 + sc, pnt, amt);
	}

	/**
	 * record rec (1..) of a totals table: block 0 holds the net of all bookings, block blk (1
	 * discounts, 2 sales) the booking's kind when the file has that block
	 */
	static void accumBlk(TableSls tbl, int rec, int blk, int cnt, long amt)
	{
		if (rec < 1)
			return;
		Sales[] sls = tbl.sales[rec - 1];
		if (sls.length > 0)
			accum(sls[0], cnt, amt);
		if (blk > 0 && blk < sls.length)
			accum(sls[blk], cnt, amt);
	}

	/** the item's department */
	static void accumDpt(int blk, int cnt, long amt)
	{
		accumBlk(dpt, itm.dpt, blk, cnt, amt);
	}

	/** the transaction's salesman */
	static void accumSlm(int blk, int cnt, long amt)
	{
		accumBlk(slm, tra.slm, blk, cnt, amt);
	}

	/** the activity slot of time hhmm: the last slot whose key is not above it */
	static void accumAct(int hhmm, int cnt, long amt)
	{
		int rec = 0;
		while (rec < act.key.length && act.key[rec] <= hhmm && act.key[rec] > 0)
			rec++;
		accumBlk(act, rec, 0, cnt, amt);
	}

	/** the points class: the customer's state when one is active, else sc */
	static int sc_points(int sc)
	{
		return tra.spf2 > 0 ? sc_value(tra.spf2) : sc;
	}

	/** department ind (1..) into dlu; its text qualifies mxm and its points go to itm */
	static int getMemdpt(int ind)
	{
		int sts = GdPrice.src_dpt(dpt.key[ind - 1]);
		mxm.qual = dlu.text;
		itm.prpnt = dlu.prpnt;
		return sts;
	}

//**** REDUCTIONS (transaction discounts booked through the amount-discount action)

	/** books amount as discount on register 4/7 with the itm fields set by the caller; 0 when done */
	static int MakeReduction(long amount)
	{
		input.pb = String.valueOf(amount);
		input.num = input.pb.length();
		input.index = 0;
		event.spc = 7;
		lREG.read(reg.find(4, 7), -1);
		return Action.group[2].action4(7);
	}

	static int MakeReductionCode128(long amount)
	{
		tr_dsc_auto = 128;
		return MakeReduction(amount);
	}

	/** a reduction on tender itm.tnd under the promotion number itm.number */
	static int Make_Reduction_Credit(int amount)
	{
		itm.promo_no = itm.number;
		tr_dsc_auto = 1;
		return MakeReduction(amount);
	}
}
