package com.talmeno.asr;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file of fixed-length text records, numbered from 1. Each record is recSize bytes in the oem
 * charset: recSize-2 characters of data and CR LF. fixSize is the length of the key at the start
 * of a record (BinIo, HshIo search by it). read puts the data into pb (and the raw bytes into
 * record) with the cursor at 0; write appends the built line, rewrite puts it in place.
 * open modes: 0 read only (file stays null when missing), 1 read/write (created when missing),
 * 2 read/write emptied.
 */
class DatIo extends LinIo
{
	RandomAccessFile file;
	String name;
	int recno, recSize;
	byte[] record;

	DatIo(String id, int fixSize, int recSize)
	{
		super(id, fixSize, recSize - 2);
		this.recSize = recSize;
		record = new byte[recSize];
	}

	DatIo push(String s) {super.push(s); return this;}
	DatIo push(char c) {super.push(c); return this;}
	DatIo skip() {super.skip(); return this;}

	/** opens the file name in folder path (null: the register folder); 0 or -1 on error */
	int open(String path, String name, int mode)
	{
		close();
		File f = localFile(path, this.name = name);
		try {
			if (mode == 0 && !f.exists()) return -1;
			if (mode > 0 && f.getParentFile() != null) f.getParentFile().mkdirs();
			file = new RandomAccessFile(f, mode == 0 ? "r" : "rw");
			if (mode == 2) file.setLength(0);
			return 0;
		} catch (IOException e) {
			error(e, false);
			return -1;
		}
	}

	void close()
	{
		if (file == null) return;
		try {
			file.close();
		} catch (IOException e) {
			error(e, false);
		}
		file = null;
	}

	/** number of whole records in the file */
	int getSize()
	{
		try {
			return file == null ? 0 : (int) (file.length() / recSize);
		} catch (IOException e) {
			error(e, false);
			return 0;
		}
	}

	/** reads record rec: the data length, 0 past the end, -1 when the file is not open or fails */
	int read(int rec)
	{
		if (file == null) return -1;
		try {
			if (rec < 1 || rec > getSize()) return 0;
			file.seek((long) (rec - 1) * recSize);
			file.readFully(record);
			pb = new String(record, 0, recSize - 2, oem);
			index = 0;
			return pb.length();
		} catch (IOException e) {
			error(e, false);
			return -1;
		}
	}

	/** appends the line as a new record */
	void write()
	{
		if (file != null) try {
			put(file.length() / recSize);
		} catch (IOException e) {
			error(e, false);
		}
	}

	/** writes the line as record rec (sel: the selector of the read, local files take any) */
	void rewrite(int rec, int sel)
	{
		if (file != null) try {
			put(rec - 1);
		} catch (IOException e) {
			error(e, false);
		}
	}

	private void put(long pos) throws IOException
	{
		byte[] data = oemBytes(toString() + "\r\n"), gap = oemBytes(leftFill("\r\n", recSize, ' '));
		for (long end = file.length() / recSize; end < pos; end++) {
			file.seek(end * recSize);
			file.write(gap);
		}
		file.seek(pos * recSize);
		file.write(data, 0, Math.min(data.length, recSize));
	}

	void sync()
	{
		if (file != null) try {
			file.getFD().sync();
		} catch (IOException e) {
			error(e, false);
		}
	}

	/** logs a fault of this file; with dump the record in hand too */
	void error(Exception e, boolean dump)
	{
		Struc.ErrorLog(id + " " + name + " rec " + recno + ": " + e);
		if (dump) Struc.ErrorLog(id + " [" + pb + "]");
	}
}
