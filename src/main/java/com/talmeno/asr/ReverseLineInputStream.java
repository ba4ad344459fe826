package com.talmeno.asr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Gives a text file's lines from the last to the first. Each line keeps its bytes in order and
 * ends with '\n' (a last line without one gets it), so a reader sees them as separate lines.
 */
class ReverseLineInputStream extends InputStream
{
	RandomAccessFile in;
	long end;			// bytes [0, end) of the file are not given out yet
	byte[] line = {};
	int pos, size;

	ReverseLineInputStream(File file) throws IOException
	{
		in = new RandomAccessFile(file, "r");
		end = in.length();
	}

	/** Loads the line that ends at end; false at the start of the file. */
	boolean nextLine() throws IOException
	{
		if (end == 0) return false;
		long start = end - 1;	// the byte before end belongs to this line, even a '\n'
		for (; start > 0; start--) {
			in.seek(start - 1);
			if (in.read() == '\n') break;
		}
		size = (int) (end - start);
		line = new byte[size + 1];
		in.seek(start);
		in.readFully(line, 0, size);
		if (line[size - 1] != '\n') line[size++] = '\n';
		pos = 0;
		end = start;
		return true;
	}

	public int read() throws IOException
	{
		if (pos == size && !nextLine()) return -1;
		return line[pos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0) return 0;
		if (pos == size && !nextLine()) return -1;
		int n = Math.min(len, size - pos);
		System.arraycopy(line, pos, b, off, n);
		pos += n;
		return n;
	}

	public void close() throws IOException
	{
		in.close();
	}
}
