package com.talmeno.asr;

/**
 * Group 6: the money jobs of the drawer, booked on the tender registers 10+tnd: sc 2 money in
 * (advance 4, received on account 24, transfer in 33), sc 3 money out (pickup 5, transfer out
 * 32), sc 4 paid out (25); the cash in the drawer (ctl.money) follows tender 1.
 * action0: starts job spc (the menu item; title tra.head, code 50 + spc); action1: an amount on
 * tender spc (itm.tnd when 0); action2: ends it.
 */
class GdMoney extends Action
{
	/** the register sc of job code */
	static int job_sc(int code)
	{
		switch (code) {
			case 4: case 24: case 33: return 2;
			case 5: case 32: return 3;
			case 25: return 4;
			default: return 0;
		}
	}

	@Override
	int action0(int spc)
	{
		if (job_sc(spc) == 0)
			return 7;
		if (ctl.ckr_nbr < 1 || ctl.ckr_nbr > 799)
			return 1;
		if (tra.isActive())
			return 7;
		int sts;
		if ((sts = sc_checks(8, 5)) > 0)
			return sts;
		GdRegis.set_ac_ctl(50 + spc);
		tra.head = spc;
		GdRegis.set_tra_top();
		prtTitle(spc);
		itm = new Itemdata();
		itm.tnd = 1;
		dspLine.init(Mnemo.getMenu(spc)).show(1);
		return 0;
	}

	@Override
	int action1(int spc)
	{
		int sc = job_sc(tra.code - 50);
		if (sc == 0 || !tra.isActive())
			return 7;
		int ind = spc > 0 ? spc : itm.tnd;
		if (!GdTndrs.tnd_valid(ind))
			return 8;
		if (input.num < 1)
			return 3;
		long amt = GdTndrs.fc2hc(ind, input.scanNum(input.num));
		if (amt == 0)
			return 8;
		if (ind == 1 && sc > 2 && amt > ctl.money)
			return 46;
		accumReg(10 + ind, sc, 1, amt);
		if (sc > 2)
			amt = -amt;
		if (ind == 1)
			ctl.money += amt;
		tra.amt += amt;
		tra.cnt++;
		prtLine.init(GdTndrs.tnd_text(ind)).upto(40, editMoney(0, amt)).book(3);
		Itmdc.IDC_write('T', ind / 10, ind, "", 1, amt);
		dspLine.init(Mnemo.getText(23)).upto(20, editMoney(0, tra.amt)).show(1);
		return 0;
	}

	@Override
	int action2(int spc)
	{
		if (job_sc(tra.code - 50) == 0 || tra.cnt == 0)
			return 7;
		tra.mode = 1;
		prtLine.init(Mnemo.getText(24)).upto(40, editMoney(0, tra.amt)).book(3);
		DevIo.drwPulse(0);
		return GdRegis.prt_trailer(2);
	}
}
