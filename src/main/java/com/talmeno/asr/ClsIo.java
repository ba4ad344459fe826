package com.talmeno.asr;

/**
 * The customers' point records data/S_CLS<REG>.DAT: a 3-character record type (CP1 to CP4), the
 * customer number in 16 characters, then one Total whose items are the points.
 */
class ClsIo extends DatIo
{
	Total block = new Total();

	ClsIo(String id)
	{
		super(id, 19, 19 + Total.length + 2);
		open("data", "S_" + id + REG + ".DAT", 0);
	}

	/** the record of type for customer number (1-based) with its Total in block, 0 when none */
	int find(String type, String number)
	{
		String key = type + editTxt(number, 16);
		for (int rec = 0; read(++rec) > 0;)
			if (pb.startsWith(key)) {
				index = key.length();
				block.scan(this);
				return rec;
			}
		return 0;
	}
}
