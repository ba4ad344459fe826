package com.talmeno.asr;

/**
 * Group 8: cash count (menu 28) of the drawer by denomination (csh[]: value, text, count).
 * action0 starts it (code 78); action1 takes the count of denomination spc (1..); action2 ends it: the
 * counted cash goes to register 10/5 (the end of day asks every cashier for one) and the
 * difference to the expected cash (ctl.money) is printed.
 */
class GdCashc extends Action
{
	@Override
	int action0(int spc)
	{
		if (ctl.ckr_nbr < 1 || ctl.ckr_nbr > 799)
			return 1;
		if (tra.isActive())
			return 7;
		GdRegis.set_ac_ctl(78);
		tra.head = 28;
		GdRegis.set_tra_top();
		prtTitle(28);
		for (CshDenom c : csh)
			c.cnt = 0;
		dspLine.init(Mnemo.getMenu(28)).show(1);
		return 0;
	}

	@Override
	int action1(int spc)
	{
		if (tra.head != 28 || !tra.isActive())
			return 7;
		if (spc < 1 || spc > csh.length || csh[spc - 1].value == 0)
			return 8;
		CshDenom c = csh[spc - 1];
		int cnt = input.num > 0 ? input.scanNum(input.num) : 0;
		tra.amt += (cnt - c.cnt) * c.value;
		tra.cnt += cnt - c.cnt;
		c.cnt = cnt;
		prtLine.init(editInt(cnt)).onto(6, "x " + c.text.trim()).upto(40, editMoney(0, cnt * c.value)).book(3);
		dspLine.init(Mnemo.getText(23)).upto(20, editMoney(0, tra.amt)).show(1);
		return 0;
	}

	@Override
	int action2(int spc)
	{
		if (tra.head != 28 || !tra.isActive())
			return 7;
		accumReg(10, 5, 1, tra.amt);
		tra.mode = 1;
		prtLine.init(Mnemo.getText(24)).upto(40, editMoney(0, tra.amt)).book(3);
		prtLine.init(Mnemo.getText(29)).upto(40, editMoney(0, ctl.money)).book(3);
		prtLine.init(Mnemo.getText(26)).upto(40, editMoney(0, tra.amt - ctl.money)).book(3);
		return GdRegis.prt_trailer(2);
	}
}
