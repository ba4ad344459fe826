package com.talmeno.asr;

/**
 * The registers of the store data/S_LAN<REG>.DAT (record 1 is this register; the server sends
 * the others in the same layout): key(3 editKey) ':' type ':' sts(2) ':' ckr(3) ':' date(6) ':'
 * time(4) ':' idc(6) ':' jrn(6) ':' lan(1) ':' tbl, the cashier numbers of the POT blocks (3 each).
 */
class LocalLAN extends SlsIo
{
	char type = ' ';
	int sts, ckr, date, time, idc, jrn, lan;
	int[] tbl;

	LocalLAN(String id, int cashiers)
	{
		super(id, 41 + 3 * cashiers, 0);
		tbl = new int[cashiers];
	}

	@Override
	int read(int rec, int sel)
	{
		int len = super.read(rec, sel);
		if (len > 0) try {
			key = scanKey(3);
			type = scan(':').scan();
			sts = scan(':').scanNum(2);
			ckr = scan(':').scanNum(3);
			date = scan(':').scanNum(6);
			time = scan(':').scanNum(4);
			idc = scan(':').scanNum(6);
			jrn = scan(':').scanNum(6);
			lan = scan(':').scanNum(1);
			scan(':');
			for (int ind = 0; ind < tbl.length; ind++) tbl[ind] = scanNum(3);
		} catch (NumberFormatException e) {
			error(e, true);
		}
		return len;
	}

	void rewrite(int rec)
	{
		init(editKey(key, 3)).skip(3).push(':').push(type).push(':').push(editNum(sts, 2));
		push(':').push(editNum(ckr, 3)).push(':').push(editNum(date, 6)).push(':').push(editNum(time, 4));
		push(':').push(editNum(idc, 6)).push(':').push(editNum(jrn, 6)).push(':').push(editNum(lan, 1)).push(':');
		for (int ind = 0; ind < tbl.length; ind++) push(editNum(tbl[ind], 3));
		rewrite(rec, 0);
	}
}
