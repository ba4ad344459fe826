package com.talmeno.asr;

//#########################################
// Totals of the running transaction per record of a totals file
//#########################################
class TableSls
{
	SlsIo io;
	/** the keys of the file's records, in record order */
	int[] key;
	/** sales[rec-1][block]: what the transaction adds to that record's block */
	Sales[][] sales;

	TableSls(SlsIo fn)
	{
		io = fn;
		int rec = 0;
		while (io.read(rec + 1, -1) > 0) rec++;
		key = new int[rec];
		sales = new Sales[rec][io.block.length];
		while (rec-- > 0) {
			io.read(rec + 1, -1);
			key[rec] = io.key;
			for (int blk = 0; blk < sales[rec].length; blk++) sales[rec][blk] = new Sales();
		}
	}

	/** the record number (1-based) holding key, 0 when there is none */
	int find(int key)
	{
		for (int ind = 0; ind < this.key.length; ind++)
			if (this.key[ind] == key) return ind + 1;
		return 0;
	}

	/** the transaction's sales of record rec (1-based) */
	Sales netSales(int rec) {return sales[rec - 1][0];}

	void reset()
	{
		for (int rec = 0; rec < sales.length; rec++)
			for (int blk = 0; blk < sales[rec].length; blk++) sales[rec][blk].set(0, 0);
	}

	/** adds the transaction's sales to the file's totals (one transaction per touched block) */
	void write()
	{
		for (int rec = 0; rec < sales.length; rec++) {
			boolean touched = false;
			for (int blk = 0; blk < sales[rec].length; blk++) touched |= !sales[rec][blk].isZero();
			if (!touched || io.read(rec + 1, -1) < 1) continue;
			io.scanBlocks();
			for (int blk = 0; blk < sales[rec].length; blk++) {
				Sales sls = sales[rec][blk];
				if (!sls.isZero()) io.block[blk].update(sls.items, sls.total);
			}
			io.rewrite(rec + 1);
		}
		io.sync();
	}
}
