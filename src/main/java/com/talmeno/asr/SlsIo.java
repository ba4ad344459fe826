package com.talmeno.asr;

/**
 * A totals file data/S_<id><REG>.DAT: a fixed part of recLen characters (its layout is the
 * subclass's, the key first) followed by the blocks, each a Total of Total.length characters.
 * read(rec, -1) reads the local file, another selector asks the store server (net.readSls).
 */
class SlsIo extends DatIo
{
	int key, grp;
	Total[] block;
	private int recLen;

	SlsIo(String id, int recLen, int blocks)
	{
		super(id, 4, recLen + blocks * Total.length + 2);
		this.recLen = recLen;
		block = new Total[blocks];
		while (blocks > 0) block[--blocks] = new Total();
		open("data", "S_" + id + REG + ".DAT", 1);
	}

	int read(int rec, int sel)
	{
		return sel == -1 ? super.read(rec) : net.readSls(rec, sel, this);
	}

	/** the record number of key (1-based), 0 when no record holds it */
	int find(int key)
	{
		for (int rec = 0; read(++rec, -1) > 0;)
			if (this.key == key) return rec;
		return 0;
	}

	/** the blocks read after the fixed part */
	void scanBlocks()
	{
		index = recLen;
		for (int ind = 0; ind < block.length; ind++) block[ind].scan(this);
	}

	/** writes the record last read with its blocks as they are now */
	void rewrite(int rec)
	{
		init(pb);
		index = recLen;
		for (int ind = 0; ind < block.length; ind++) block[ind].edit(this);
		rewrite(rec, 0);
	}
}
