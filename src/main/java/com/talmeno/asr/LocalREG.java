package com.talmeno.asr;

/**
 * Register totals data/S_REG<REG>.DAT, keyed ic*100+sc (see TableReg). The fixed part is
 * key(4) ':' text(12) ':' tflg(2 hex) ':' rate(4), so the text is at columns 5-16 and the rate
 * (a VAT rate in tenths of a percent on the 070n lines) at columns 21-24; the blocks follow.
 */
class LocalREG extends SlsIo
{
	int tflg, rate;
	String text = "";

	LocalREG(String id, int blocks)
	{
		super(id, 25, blocks);
	}

	@Override
	int read(int rec, int sel)
	{
		int len = super.read(rec, sel);
		if (len > 0) try {
			key = scanNum(4);
			text = scan(':').scan(12);
			tflg = scan(':').scanHex(2);
			rate = scan(':').scanNum(4);
			scanBlocks();
		} catch (NumberFormatException e) {
			error(e, true);
		}
		return len;
	}
}
