package com.talmeno.asr;

/**
 * Group 4: posting item lines. itm holds the item (a PLU copy) with qty (units keyed, 1 when 0),
 * price (unit price), prm/dec (weighed: dec is the weight in thousandths) and spf1 (1 error
 * correct, 2 void, 4 return: the line counts negative).
 * Totals: register 1/sc (sc 1 sale, 2 void or return, 3 error correct), the department (block 2),
 * the salesman, and the sales of the VAT rate (register 7/11+vat, 7/41+vat on an invoice); the
 * activity slot of the hour takes the whole sale at the total (GdTrans.tra_total). Records: 'S' item lines and 'C' credits (Itmdc).
 */
class GdSales extends Action
{
	/** the IDC code of the item line: 8 error correct, 7 void or return, 0 sale */
	static int itm_code()
	{
		return (itm.spf1 & 1) > 0 ? 8 : (itm.spf1 & 6) > 0 ? 7 : 0;
	}

	/** units of number sold so far in this transaction (from the 'S' records) */
	static int sold_cnt(String number)
	{
		int cnt = 0;
		for (int rec = 0; lTRA.read(++rec) > 0;)
		{
			String pb = lTRA.pb;
			if (pb.length() < 68 || pb.charAt(32) != 'S' || !pb.startsWith(editTxt(number, 16), 43))
				continue;
			int val = pb.charAt(64) == '.' ? 1 : Integer.parseInt(pb.substring(60, 64).trim());
			cnt += pb.charAt(59) == '-' ? -val : val;
		}
		return cnt;
	}

	/**
	 * Posts the item itm: amount, totals, records, receipt and display. 0 when sold, else the
	 * error number (7 a void of more than was sold, 30 no price, 34 amount limit).
	 */
	static int itm_line()
	{
		if (tr_tra_void != 0 && (itm.spf1 & 1) == 0)
			itm.spf1 |= 4; // a return receipt takes its items back (its fiscal document lists them)
		int sign = (itm.spf1 & 7) > 0 ? -1 : 1;
		if (itm.qty == 0)
			itm.qty = 1;
		if (itm.price <= 0)
			return 30;
		if (itm.prm > 0)
		{
			itm.cnt = sign;
			itm.amt = sign * roundBy((long) itm.dec * itm.price, 1000);
		}
		else
		{
			itm.cnt = sign * itm.qty;
			itm.amt = (long) itm.cnt * itm.price;
		}
		if (Math.abs(itm.amt) > 999999999L)
			return 34;
		if (sign < 0 && (itm.spf1 & 4) == 0 && sold_cnt(itm.number) < (itm.prm > 0 ? 1 : itm.qty))
			return 7;
		if (!tra.isActive()) {
			GdRegis.set_tra_top();
			paro.StartTx(ctl.reg_nbr, ctl.tran); // the loyalty engine (Paro), when TANI is set
			if (!ykbpos.isOpenShop)
				ykbpos.openShop(); // the serial terminal's basket display (MX925)
		}
		CFiscal.PrintFiscalHeader();
		int code = itm_code();
		itm.dpt = dpt.find(itm.dpt_nbr);
		accumReg(1, code == 0 ? 1 : code == 7 ? 2 : 3, itm.cnt, itm.amt);
		accumDpt(2, itm.cnt, itm.amt);
		accumSlm(2, itm.cnt, itm.amt);
		itm_tally(itm.cnt, itm.amt);
		if (itm.sit < rbt.length)
			rbt[itm.sit].sls[itm.vat] += itm.amt;
		Itmdc.IDC_write('S', code, itm.sit, itm.number, itm.prm > 0 ? sign * itm.dec : itm.cnt, itm.price);
		int station = 3;
		if (fpManager != null)
		{
			station = 1;
			String units = itm.prm > 0 ? editDec(itm.dec, 3) : itm.qty + ".000";
			if (sign > 0 || tr_tra_void != 0 && (itm.spf1 & 4) > 0)
				fpManager.PrintRecItem(itm.number.trim(), (byte) ('0' + vat[itm.vat].nIndex), units, itm.price, "",
					0, "", (byte) 0, itm.text, "", itm.dpt_nbr);
			else
				fpManager.PrintRecItemVoid(itm.number.trim(), (byte) ('0' + vat[itm.vat].nIndex), units, itm.price, "",
					0, "", (byte) 0, itm.text, "", itm.dpt_nbr, ' ');
		}
		if (itm.prm > 0 || itm.qty != 1)
			prtLine.init(' ').push(itm.prm > 0 ? editDec(itm.dec, 3) + " KG" : itm.qty + " X")
				.onto(12, editMoney(0, itm.price)).book(station);
		itm_edit().book(station);
		ItemInfo ii = new ItemInfo(); // the item to the loyalty engine: 01 sold, 02 taken back
		ii.intSellOrCancel = sign > 0 ? 1 : 2;
		ii.Barcode = itm.number.trim();
		ii.ItemName = itm.text.trim();
		ii.intItemCount = Math.abs(itm.cnt);
		ii.ItemUOM = itm.prm > 0 ? "KG" : "AD";
		ii.lAmount = Math.abs(itm.amt);
		ii.intVAT = itm.vat;
		paro.Item(ii);
		tra.amt += itm.amt;
		tra.cnt += itm.cnt;
		ykbpos.sellItem(itm, 0);
		Promo.sellItem();
		Promo.updateItems(itm.amt);
		GdTrans.tra_balance();
		dspLine.init(itm.text).upto(20, editMoney(0, itm.amt)).show(1);
		cusLine.init(itm.text).show(10);
		cusLine.init(tnd[0].symbol).upto(20, editMoney(0, itm.amt)).show(11);
		showMinus(itm.amt < 0);
		return 0;
	}

	/** the VAT rate's sales (and invoice sales) of the item */
	static void itm_tally(int cnt, long amt)
	{
		accumTax(10, itm.vat, cnt, amt);
		if ((tra.spf3 & 1) > 0)
			accumTax(40, itm.vat, cnt, amt);
	}

	/** records the reason chosen for class sc (rcd_tbl) with the amount it concerns */
	static void itm_reason(int sc, long amt)
	{
		if (rcd_tbl[sc - 1] > 0)
			Itmdc.IDC_write('R', sc, 0, editReason(sc), 1, amt);
	}

	/** the item line: text, VAT rate, amount (a discount line as CDiscount.itm_edit) */
	static LinIo itm_edit()
	{
		LinIo line = CDiscount.itm_edit();
		if (itm.amt != 0 && (options[12] & 2) > 0)
			line.upto(32, "%" + vat[itm.vat].rate / 10);
		if ((itm.spf1 & 1) > 0)
			line.poke(21, itm.mark > ' ' ? itm.mark : 'E');
		return line;
	}

	/** a discount line with the customer discount text of itm */
	static LinIo itm_edit_ind()
	{
		return prtLine.init(itm.text).onto(21, "IND").upto(40, editMoney(0, itm.amt));
	}

	/** the bonus of the item line: its points and amount for the bonus print */
	static String tr_PrintBonus()
	{
		return "BONUS " + editInt(itm.tr_bonus) + editTxt(editMoney(0, itm.tr_bonus_amt * itm.cnt), 14);
	}

	/**
	 * Posts the credit itm.crd (negative) of the item itm in class sc: item discount totals, the
	 * VAT rate, a 'C' record, the receipt and the balance.
	 */
	static void crd_line(int sc)
	{
		if (itm.cnt == 0)
			itm.cnt = 1;
		itm.amt = itm.crd;
		itm.dpt = dpt.find(itm.dpt_nbr);
		accumReg(3, sc, itm.cnt, itm.amt);
		accumDpt(1, 0, itm.amt);
		accumSlm(1, 0, itm.amt);
		itm_tally(0, itm.amt);
		Itmdc.IDC_write('C', sc, itm.sit, itm.number, itm.cnt, itm.amt);
		int station = 3;
		if (fpManager != null)
		{
			station = 1;
			fpManager.PrintRecItemAdjustment(-itm.amt, itm.text, (byte) ('0' + vat[itm.vat].nIndex));
		}
		itm_edit().book(station);
		tra.amt += itm.amt;
		Promo.updateItems(itm.amt);
		GdTrans.tra_balance();
		dspLine.init(itm.text).upto(20, editMoney(0, itm.amt)).show(1);
	}

	/** as crd_line, for the credits of the Turkish discount cheques: the total shows afterwards */
	static void tr_crd_line(int sc)
	{
		crd_line(sc);
		showTotal(24);
	}

	/** repeats the last item line (spec: times it is repeated, at least once) */
	@Override
	int action1(int spec)
	{
		if (pit == null || pit.number.trim().length() == 0 || (pit.spf1 & 7) > 0)
			return 7;
		int sts = 0;
		for (int cnt = Math.max(spec, 1); cnt-- > 0 && sts == 0;)
		{
			itm = pit.copy();
			sts = itm_line();
		}
		return sts > 0 ? sts : GdTrans.itm_clear();
	}
}
