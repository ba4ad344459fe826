/*
 * Opens a DatIo file for one id, either named S_ plus id, REG and the extension or given directly;
 * read uses super.read when sel is -1, otherwise net.readSeq.
 */
package com.talmeno.asr;

class SubIo extends DatIo {

	SubIo(String path, String id, int fixSize, int recSize, String Extension) {
		super(id, fixSize, recSize);
		open(path, ("S_" + id + REG) + "." + Extension, 1);
	}

	SubIo(String path, String id, String FileName, int fixSize, int recSize) {
		super(id, fixSize, recSize);
		open(path, FileName, 1);
	}

	int read(int rec, int sel) {

		if (sel == -1) {

			return super.read(rec);
		}
		else {
			return net.readSeq(rec, sel, this);
		}

	}

}
