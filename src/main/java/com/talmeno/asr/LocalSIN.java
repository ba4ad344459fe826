package com.talmeno.asr;

/**
 * Prompt-help texts P_REG<id>.DAT (id SIN): a key of fixSize characters, a blank, then the texts
 * (two display lines of 40). find leaves the record in pb with the cursor at its start.
 */
class LocalSIN extends DatIo
{
	LocalSIN(String id, int fixSize, int recSize)
	{
		super(id, fixSize, recSize);
		open(null, "P_REG" + id + ".DAT", 0);
	}

	/** the length of the first record whose key starts with key, 0 when there is none */
	int find(String key)
	{
		int len;
		for (int rec = 0; (len = read(++rec)) > 0;)
			if (pb.startsWith(key)) return len;
		return 0;
	}
}
