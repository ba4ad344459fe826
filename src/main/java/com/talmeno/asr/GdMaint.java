package com.talmeno.asr;

/**
 * Group 10: item file maintenance. hot_maint, the idle poll of the sign-on screen, applies the
 * item records (S_HSHPLU layout, key 16) that arrived in data/S_MNT<REG>.DAT to the item file
 * from rMNT.recno on: a record with '-' after its key deletes the item, any other adds or
 * replaces it; mon.mnt_add/chg/del count them (logged hourly by Action.mntlog). A negative
 * rMNT.recno holds the maintenance until the transaction in progress has ended.
 * action7: item price change (menu 17): spc 1 takes the item number, spc 2 its new price.
 */
class GdMaint extends Action
{
	/** applies the waiting maintenance records, gives their number */
	static int hot_maint()
	{
		if (rMNT.recno < 0 || rMNT.file == null && rMNT.open("data", "S_MNT" + REG + ".DAT", 0) < 0)
			return 0;
		int cnt = 0;
		while (rMNT.read(rMNT.recno + 1) > 0) {
			String rec = rMNT.pb;
			int sts = lPLU.find(rec.substring(0, 16), -1);
			if (sts < 0)
				break;
			rMNT.recno++;
			if (rec.charAt(16) == '-') {
				if (sts > 0) {
					lPLU.delete(lPLU.recno);
					mon.mnt_del++;
				}
			} else {
				lPLU.init(rec);
				lPLU.rewrite(lPLU.recno, 0);
				if (sts > 0)
					mon.mnt_chg++;
				else
					mon.mnt_add++;
			}
			cnt++;
		}
		if (cnt > 0)
			lPLU.sync();
		return cnt;
	}

	/** item of the price change */
	static String chg_key;

	/** item price change: 1 the item number (shows its price), 2 the new price */
	@Override
	int action7(int spc)
	{
		int sts;
		if (spc == 1) {
			chg_key = editTxt(input.pb.trim(), 16);
			if ((sts = lPLU.find(chg_key, -1)) < 1)
				return sts < 0 ? 16 : 27;
			dspLine.init(lPLU.pb.substring(36, 56)).upto(20, editMoney(0, Long.parseLong(lPLU.pb.substring(70, 78).trim()))).show(1);
			return 0;
		}
		if (chg_key == null || input.num < 1)
			return 8;
		if ((sts = lPLU.find(chg_key, -1)) < 1)
			return sts < 0 ? 16 : 27;
		long price = input.scanNum(input.num);
		String old = lPLU.pb.substring(70, 78);
		lPLU.init(lPLU.pb).onto(70, editNum(price, 8));
		lPLU.rewrite(lPLU.recno, 0);
		lPLU.sync();
		mon.mnt_chg++;
		prtTitle(17);
		prtLine.init(lPLU.toString(0, 16).trim()).onto(17, lPLU.toString(36, 56)).book(3);
		prtLine.init(' ').upto(20, editMoney(0, Long.parseLong(old.trim()))).upto(40, editMoney(0, price)).book(3);
		chg_key = null;
		return 0;
	}
}
