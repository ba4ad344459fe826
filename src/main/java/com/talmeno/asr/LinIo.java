package com.talmeno.asr;

import java.text.SimpleDateFormat;

/**
 * A line of fixed width for the display, the printer, a LAN message or a file record.
 * The line is built in a blank-padded buffer with a cursor (index): init clears it and puts the
 * cursor at 0, push writes at the cursor, onto(pos,..) writes from pos, upto(pos,..) writes so
 * that the text ends before pos, skip moves the cursor. Text that passes the end of the line is
 * cut. Received data lies in pb and is read by the scan methods from the same cursor.
 */
class LinIo extends FmtIo
{
	static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

	String id, pb = "";
	int index, fixSize;
	private char[] line;

	LinIo(String id, int fixSize, int len)
	{
		this.id = id;
		this.fixSize = fixSize;
		line = new char[len];
		init(' ');
	}

	int dataLen() {return line.length;}

	LinIo init(char c)
	{
		java.util.Arrays.fill(line, c);
		index = 0;
		return this;
	}

	LinIo init(String s)
	{
		init(' ').push(s == null ? "" : s);
		index = 0;
		return this;
	}

	LinIo push(String s)
	{
		for (int ind = 0; ind < s.length(); ind++, index++)
			if (index >= 0 && index < line.length) line[index] = s.charAt(ind);
		return this;
	}

	LinIo push(char c) {return push(String.valueOf(c));}
	/** binary data, one character per byte */
	LinIo push(byte[] b) {return push(new String(b, java.nio.charset.StandardCharsets.ISO_8859_1));}
	LinIo onto(int pos, String s) {index = pos; return push(s);}
	LinIo onto(int pos, char c) {index = pos; return push(c);}
	LinIo upto(int pos, String s) {index = pos - s.length(); return push(s);}
	LinIo skip() {return skip(1);}
	LinIo skip(int n) {index += n; return this;}
	char peek(int pos) {return line[pos];}
	/** a negative pos counts from the end (-1: the last character) */
	LinIo poke(int pos, char c) {line[pos < 0 ? line.length + pos : pos] = c; return this;}

	/** value right-aligned in len places */
	LinIo pushDec(long value, int len) {return push(editTxt(String.valueOf(value), len));}

	public String toString() {return new String(line);}

	String toString(int from, int to) {return new String(line, from, Math.min(to, line.length) - from);}

	/** shows the line on the display row (10 and up: the customer display) */
	LinIo show(int row) {gui.display(row, toString()); return this;}

	/** prints the line on the stations (1 journal, 2 receipt, 4 slip, 8 ...); a tool without a screen prints as CFiscal does */
	LinIo type(int station) {if (gui == null) CFiscal.print(station, toString()); else gui.print(station, toString()); return this;}

	/** prints the line and records it in the electronic journal view too */
	LinIo book(int station) {return type(station | 0x10);}

	/** the next n characters of pb (fewer at its end) */
	String scan(int n)
	{
		int from = Math.min(index, pb.length()), to = Math.min(index + n, pb.length());
		index += n;
		return from < to ? pb.substring(from, to) : "";
	}

	char scan() {String s = scan(1); return s.length() > 0 ? s.charAt(0) : ' ';}

	/** passes one separator character */
	LinIo scan(char c) {return skip();}

	/** a decimal field; blanks read as 0, anything else not a number throws NumberFormatException */
	int scanNum(int n) {return (int) scanDec(n);}

	long scanDec(int n)
	{
		String s = scan(n).trim();
		return s.length() == 0 ? 0 : Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
	}

	String scanDecString(int n) {return String.valueOf(scanDec(n));}

	int scanHex(int n)
	{
		String s = scan(n).trim();
		return s.length() == 0 ? 0 : Integer.parseInt(s, 16);
	}

	/** a key number written by editKey: a first character A..Z counts 10..35 */
	int scanKey(int n)
	{
		String s = scan(n);
		int value = 0;
		for (int ind = 0; ind < s.length(); ind++) {
			char c = s.charAt(ind);
			int dig = c >= '0' && c <= '9' ? c - '0' : ind == 0 && c >= 'A' && c <= 'Z' ? c - 'A' + 10 : -1;
			if (dig < 0) throw new NumberFormatException("key " + s);
			value = value * 10 + dig;
		}
		if (s.length() == 0) throw new NumberFormatException("key");
		return value;
	}

	/** a keyed date ddmmyy (or ddmmyyyy) as yymmdd */
	int scanDate(int n)
	{
		long v = scanDec(n);
		if (n > 6) v = v / 10000 * 100 + v % 100;
		return (int) (v % 100 * 10000 + v / 100 % 100 * 100 + v / 10000);
	}

	static String removeChar(char c, String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int ind = 0; ind < s.length(); ind++)
			if (s.charAt(ind) != c) sb.append(s.charAt(ind));
		return sb.toString();
	}
}
