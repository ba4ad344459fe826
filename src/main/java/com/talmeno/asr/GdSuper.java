package com.talmeno.asr;

/**
 * Group 9: the reports (menu items 9..18; from the end of day spc = 10 + menu item). Run from a
 * menu line (title: the line's dec, code 60 + the act's digit) they print their title and close
 * with a trailer; from the end of day (GdSigns.eod_print: tra.mode 9 or a direct call,
 * tra.comm the data selector, lPOT.blk the cashier) they only print their lines.
 * action1: cashier report (19) and finance report (21), the cashier's totals in data/S_POT;
 * action0/action8: the register totals (data/S_REG); action2: activity (data/S_ACT);
 * action4: departments (data/S_DPT); action5: cashier account (the cash of the drawer);
 * action6: system status (data/S_LAN); action7: salesmen (data/S_SLM). Lines show the record's text, count and amount;
 * records without transactions are left out.
 */
class GdSuper extends Action
{
	/** run by the end of day: in its mode 9, or called directly (cashier report 19) */
	static boolean eod()
	{
		return tra.mode == 9 || event.act / 10 != 9;
	}

	/** the data selector: the end of day's, else the local files */
	static int sel()
	{
		return eod() ? tra.comm : -1;
	}

	/** title and report code when run from a menu */
	static void rpt_start(int spc)
	{
		if (eod())
			return;
		GdRegis.set_ac_ctl(60 + event.act % 10);
		prtTitle(spc >= 19 ? spc - 10 : event.dec);
	}

	static int rpt_end()
	{
		if (eod())
			return 0;
		prtLine.init(' ').book(3);
		return GdRegis.prt_trailer(2);
	}

	/** one report line: text, count and amount of tb */
	static void rpt_line(String text, Total tb)
	{
		prtLine.init(text).upto(26, editInt(tb.items)).upto(40, editMoney(0, tb.total)).book(3);
	}

	/** the cashier block of the report: the end of day's, else the typed cashier's, else the signed-on one's */
	static int ckr_block()
	{
		if (eod())
			return lPOT.blk;
		if (input.num > 0)
			return ckrBlock(input.scanNum(input.num));
		return ckrBlock(ctl.ckr_nbr);
	}

	/** the register lines (finance: tender registers only), of the cashier lPOT.blk when ckr */
	static int reg_print(boolean ckr, boolean finance)
	{
		int sel = sel(), sts;
		for (int rec = 0; (sts = lREG.read(++rec, sel)) > 0;) {
			if (finance && lREG.key / 100 < 10)
				continue;
			String text = lREG.text;
			if (ckr && ckrRead(rec, sel) < 1)
				return 16;
			Total tb = lREG.block[0];
			if (tb.trans == 0 && tb.total == 0)
				continue;
			rpt_line(text, tb);
		}
		return sts < 0 ? 16 : 0;
	}

	/** register totals of the terminal (X report; the end of day's terminal report) */
	@Override
	int action0(int spc)
	{
		rpt_start(spc);
		prtLine.init(Mnemo.getText(3)).upto(17, editKey(eod() && tra.comm > 0 ? tra.comm : ctl.reg_nbr, 3)).book(3);
		int sts = reg_print(false, false);
		return sts > 0 ? sts : rpt_end();
	}

	/** cashier report (19) or finance report (21) of one cashier */
	@Override
	int action1(int spc)
	{
		int blk = ckr_block();
		if (blk < 0 || blk >= lLAN.tbl.length || lLAN.tbl[blk] == 0)
			return 8;
		lPOT.blk = blk;
		rpt_start(spc);
		prtLine.init(Mnemo.getText(1)).upto(17, editNum(lLAN.tbl[blk], 3)).book(3);
		int sts = reg_print(true, spc == 21);
		return sts > 0 ? sts : rpt_end();
	}

	/** journal query (menu text 6): the fiscal printer's electronic journal, searched and shown */
	@Override
	int action3(int spc)
	{
		return objEJournal == null ? 7 : objEJournal.SearchEngine("show", CEJournal.GetSearchValues());
	}

	/** the records of an activity or department file */
	static int sls_print(SlsIo io, String head, boolean time)
	{
		int sel = sel(), sts;
		Total sum = new Total();
		for (int rec = 0; (sts = io.read(++rec, sel)) > 0;) {
			Total tb = io.block[0];
			if (tb.trans == 0 && tb.total == 0)
				continue;
			rpt_line(time ? head + editTime(io.key) : head + editKey(io.key, 4), tb);
			sum.trans += tb.trans;
			sum.items += tb.items;
			sum.total += tb.total;
		}
		rpt_line(Mnemo.getText(24), sum);
		return sts < 0 ? 16 : 0;
	}

	/** activity report: sales per time slot */
	@Override
	int action2(int spc)
	{
		rpt_start(spc);
		int sts = sls_print(lACT, "", true);
		return sts > 0 ? sts : rpt_end();
	}

	/** salesman report: sales per salesman (data/S_SLM) */
	@Override
	int action7(int spc)
	{
		rpt_start(spc);
		int sts = sls_print(lSLM, Mnemo.getText(5).trim() + " ", false);
		return sts > 0 ? sts : rpt_end();
	}

	/** department report */
	@Override
	int action4(int spc)
	{
		rpt_start(spc);
		int sts = sls_print(lDPT, Mnemo.getText(6).trim() + " ", false);
		return sts > 0 ? sts : rpt_end();
	}

	/** cashier account: cash sales, loans, pickups and paid outs of tender 1 and the drawer's cash */
	@Override
	int action5(int spc)
	{
		int blk = ckr_block(), sel = sel();
		if (blk < 0 || blk >= lLAN.tbl.length || lLAN.tbl[blk] == 0)
			return 8;
		lPOT.blk = blk;
		rpt_start(spc);
		prtLine.init(Mnemo.getText(1)).upto(17, editNum(lLAN.tbl[blk], 3)).book(3);
		Total cash = new Total();
		for (int sc = 0; ++sc < 5;) {
			int rec = reg.findTnd(1, sc);
			if (rec < 1 || lREG.read(rec, -1) < 1)
				continue;
			String text = lREG.text;
			if (ckrRead(rec, sel) < 1)
				return 16;
			rpt_line(text, lREG.block[0]);
			cash.total += sc > 2 ? -lREG.block[0].total : lREG.block[0].total;
		}
		rpt_line(Mnemo.getText(29), cash);
		return rpt_end();
	}

	/** system status: the store's terminals with state, cashier and last action */
	@Override
	int action6(int spc)
	{
		int sel = eod() ? tra.comm : ctl.lan < 3 ? 0 : -1, sts;
		rpt_start(spc);
		for (int rec = 0; (sts = lLAN.read(++rec, sel)) > 0;)
			prtLine.init(editKey(lLAN.key, 3)).onto(4, lLAN.type).onto(6, editNum(lLAN.sts, 2))
				.onto(9, editNum(lLAN.ckr, 3)).onto(13, editDate(lLAN.date)).onto(22, editTime(lLAN.time))
				.upto(40, editNum(lLAN.idc, 6)).book(3);
		return sts < 0 ? 16 : rpt_end();
	}

	/** terminal end of day report: the register totals */
	@Override
	int action8(int spc)
	{
		return action0(spc);
	}
}
