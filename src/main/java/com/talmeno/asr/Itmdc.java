package com.talmeno.asr;

/**
 * Item data capture: the records of the running transaction, written to lTRA and moved into lIDC
 * with their line numbers when the transaction is booked (IDCOperations.tblClear).
 * A record has 80 characters; column 32 is its type:
 *   0-27  SSSS:RRR:DDDDDD:TTTTTT:NNNN: store, register, date, time, transaction
 *   35    code (item lines: 0 sale, 7 void, 8 error correct), 36 sub-code
 *   'H', 'A', 'F', ' ': header and trailer lines as FRCVSLS.itmdc writes them
 *   other types: 38-41 department in hex (item lines S s C c) or cashier, 43-58 number,
 *   59 sign of the count, 60-67 count: "iiii.fff" for a weight, else count and "0010",
 *   68 '-' for a negative amount, 69-77 the amount (item lines: the unit price)
 */
abstract class Itmdc extends Basis
{
	static void IDC_write(char type, int code, int subc, String nbr, int cnt, long amt)
	{
		if (type == 'H' || type == 'A' || type == 'F' || type == ' ')
		{
			FRCVSLS.itmdc(type, code, subc, nbr, cnt, amt, lTRA);
			CIDCAnalyzer.m_IDCAnalyzer.AnalyzeLine(type, code, subc, nbr, cnt, amt, 0, lTRA.toString());
			return;
		}
		boolean item = "SsCc".indexOf(type) >= 0;
		lTRA.init(':');
		lTRA.push(editNum(ctl.sto_nbr, 4)).skip().push(editKey(ctl.reg_nbr, 3)).skip()
			.push(editNum(ctl.date, 6)).skip().push(editNum(ctl.time, 6)).skip()
			.push(editNum(ctl.tran, 4)).skip(8).push(editNum(code % 10, 1)).push(editNum(subc % 10, 1)).skip();
		lTRA.poke(32, type);
		lTRA.push(item ? editHex(itm.dpt_nbr, 4) : editNum(ctl.ckr_nbr, 4)).skip();
		if (nbr != null && nbr.length() > 16) { // a text that fills the rest of the record itself
			lTRA.push(nbr).write();
			return;
		}
		lTRA.push(editTxt(nbr == null ? "" : nbr, 16)).push(cnt < 0 ? '-' : '+');
		int abs = Math.abs(cnt);
		if (item && itm.prm > 0)
			lTRA.push(editNum(abs / 1000, 4)).push('.').push(editNum(abs % 1000, 3));
		else
			lTRA.push(editNum(abs % 10000, 4)).push("0010");
		lTRA.push(amt < 0 ? '-' : ':').push(editNum(Math.abs(amt) % 1000000000L, 9));
		lTRA.write();
		CIDCAnalyzer.m_IDCAnalyzer.AnalyzeLine(type, code, subc, nbr, cnt, type == 'S' ? itm.amt : amt, 0, lTRA.toString()); // an 'S' record carries the unit price
	}

	private static final String[] ONES = {"", "B\u0130R", "\u0130K\u0130", "\u00dc\u00c7", "D\u00d6RT", "BE\u015e",
		"ALTI", "YED\u0130", "SEK\u0130Z", "DOKUZ"};
	private static final String[] TENS = {"", "ON", "Y\u0130RM\u0130", "OTUZ", "KIRK", "ELL\u0130", "ALTMI\u015e",
		"YETM\u0130\u015e", "SEKSEN", "DOKSAN"};

	/** 0..999 in words; "B\u0130R" is left out before Y\u00dcZ and B\u0130N as Turkish does */
	private static String words(int val, boolean one)
	{
		int hun = val / 100;
		String s = hun == 0 ? "" : (hun > 1 ? ONES[hun] : "") + "Y\u00dcZ";
		s += TENS[val / 10 % 10];
		return s + (val % 10 == 1 && val == 1 && !one ? "" : ONES[val % 10]);
	}

	/** an amount in minor units in words, as printed on cheques: 12350 gives "Y\u00dcZY\u0130RM\u0130\u00dc\u00c7TL ELL\u0130KR\u015e" */
	static String Write_Price(long amount)
	{
		long tl = Math.abs(amount) / 100;
		int krs = (int) (Math.abs(amount) % 100);
		String[] units = {"", "B\u0130N", "M\u0130LYON", "M\u0130LYAR"};
		String s = "";
		for (int ind = 0; tl > 0 && ind < units.length; ind++, tl /= 1000)
		{
			int part = (int) (tl % 1000);
			if (part > 0)
				s = words(part, ind != 1) + units[ind] + s;
		}
		if (s.length() == 0)
			s = "SIFIR";
		s += "TL";
		if (krs > 0)
			s += " " + words(krs, true) + "KR\u015e";
		return s;
	}

	/** the catalog collection lines of a catalog transaction: its header text, number and amount */
	static void Catalog__Print()
	{
		trct ct = tr_ct[16];
		if (ct.szTRCTH.trim().length() > 0)
			prtLine.init(ct.szTRCTH.trim()).book(3);
		for (int ind = 0; ind < 16; ind++)
			if (tr_ct[ind].szNumber.trim().length() > 0 && tr_ct[ind].szNumber.trim().startsWith(String.valueOf(tr_tra_catalog)))
				prtLine.init(tr_ct[ind].szNumber.trim()).book(3);
		prtLine.init(Mnemo.getText(23)).upto(40, editMoney(0, tra.amt)).book(3);
	}
}
