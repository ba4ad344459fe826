package com.talmeno.asr;

/**
 * The register's counters in GdCmos.POS (id POS), one record per sub-code: the last transaction
 * number and a total. Record: trans(4) ':' total(15), CR LF. A missing record reads as zeros.
 */
class LocalPOS extends DatIo
{
	int trans;
	long total;

	LocalPOS(String id)
	{
		super(id, 4, 22);
		open(null, "GdCmos." + id, 1);
	}

	int read(int rec)
	{
		trans = 0;
		total = 0;
		int len = super.read(rec);
		if (len > 0) try {
			trans = scanNum(4);
			total = scan(':').scanDec(15);
		} catch (NumberFormatException e) {
			error(e, true);
		}
		return len;
	}

	void rewrite(int rec)
	{
		init(editNum(trans, 4)).skip(4).push(':').pushDec(total, 15);
		rewrite(rec, 0);
	}
}
