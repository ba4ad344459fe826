package com.talmeno.asr;

/**
 * Look-ups in the transaction records (lIDC) of this or another register (sel -1: the local file,
 * else the register number read through the LAN).
 */
abstract class Magic extends Basis
{
	/** the record number of the first line of transaction tran, 0 when absent, -1 on a read error */
	static int src_hrec(int tran, int sel)
	{
		return src_rec(tran, sel, false);
	}

	/** the record number of the closing 'F' line of transaction tran (left in lIDC), as src_hrec */
	static int src_frec(int tran, int sel)
	{
		return src_rec(tran, sel, true);
	}

	/** the last transaction tran in the file wins, as numbers wrap after 9999 */
	private static int src_rec(int tran, int sel, boolean last)
	{
		int rec = 0, found = 0, sts;
		String key = editNum(tran, 4);
		boolean prev = false;
		while ((sts = lIDC.read(++rec, sel)) > 0)
		{
			boolean hit = lIDC.pb.length() > 32 && lIDC.pb.startsWith(key, 23);
			if (hit && (last ? lIDC.pb.charAt(32) == 'F' : !prev))
				found = rec;
			prev = hit;
		}
		if (sts < 0 && found == 0)
			return -1;
		if (found > 0)
			lIDC.read(found, sel);
		return found;
	}
}
