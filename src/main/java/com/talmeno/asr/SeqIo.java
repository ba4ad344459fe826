/*
 * Data file opened from the "data" area under a given name or S_<name><REG>.DAT; sel -1 reads
 * locally, otherwise through net.
 */
package com.talmeno.asr;

class SeqIo extends DatIo {
	SeqIo(String name, int rlen, int plen, String toreg) {
		super(name, rlen, plen);
		open("data", toreg, 1);
	}

	SeqIo(String name, int rlen, int plen) {
		super(name, rlen, plen);
		open("data", "S_" + name + REG + ".DAT", 1);
	}

	int read(int rec, int sel) {
		if (sel == -1) return super.read(rec);
		return net.readSeq(rec, sel, this);
	}
}
