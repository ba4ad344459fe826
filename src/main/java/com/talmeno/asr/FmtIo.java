package com.talmeno.asr;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Static formatting of numbers, keys, dates and texts into fixed-width fields. Every edit keeps
 * the rightmost characters when the value is wider than the field (see Util.leftFill).
 * gui is the screen (set by Action.init), net the link to the store server.
 */
abstract class FmtIo extends Confg
{
	static Graphical gui;
	static A2aServer net;

	static String leftFill(String s, int len, char c) {return Util.leftFill(s, len, c);}
	static String rightFill(String s, int len, char c) {return Util.rightFill(s, len, c);}
	static String editNum(long value, int len) {return Util.editNum(value, len);}
	static String editTxt(String s, int len) {return Util.editTxt(s, len);}
	static String editTxt(int value, int len) {return Util.editTxt(String.valueOf(value), len);}

	/** right-aligned like editTxt, but a longer text keeps its leftmost len characters */
	static String editTxt_right(String s, int len) {
		return s.length() > len ? s.substring(0, len) : leftFill(s, len, ' ');
	}

	/** centred in len, the odd fill character goes right; a longer text keeps its first len */
	static String center(String s, int len, char c) {
		if (s.length() >= len) return s.substring(0, len);
		return rightFill(leftFill(s, (len + s.length()) / 2, c), len, c);
	}

	/** hex digits, upper case: editHex(0x1a,4) gives "001A", a byte -1 with 2 gives "FF" */
	static String editHex(int value, int len) {
		return leftFill(Integer.toHexString(value).toUpperCase(), len, '0');
	}

	/**
	 * A key number: decimal digits, and a first digit above 9 written as a letter (A = 10), so
	 * three places reach 3599: editKey(1234,3) gives "C34". scanKey reads it back.
	 */
	static String editKey(int value, int len) {
		int top = 1;
		for (int ind = len; --ind > 0;) top *= 10;
		int lead = value / top;
		String rest = len > 1 ? editNum(value % top, len - 1) : "";
		return (lead > 9 ? String.valueOf((char) ('A' + lead - 10)) : String.valueOf(lead)) + rest;
	}

	/** value with dec decimals after a point: editDec(-1234,2) gives "-12.34" */
	static String editDec(long value, int dec) {return editDec(value, dec, '.');}

	static String editDec(long value, int dec, char point) {
		String s = String.valueOf(Math.abs(value));
		if (dec > 0) {
			s = leftFill(s, Math.max(s.length(), dec + 1), '0');
			s = s.substring(0, s.length() - dec) + point + s.substring(s.length() - dec);
		}
		return value < 0 ? "-" + s : s;
	}

	/** yymmdd as dd/mm/yy */
	static String editDate(int date) {
		return editNum(date % 100, 2) + '/' + editNum(date / 100 % 100, 2) + '/' + editNum(date / 10000, 2);
	}

	/** yymmdd as dd.mm.20yy */
	static String editDate2(int date) {
		return editNum(date % 100, 2) + '.' + editNum(date / 100 % 100, 2) + ".20" + editNum(date / 10000, 2);
	}

	/** hhmm as hh:mm */
	static String editTime(int time) {
		return editNum(time / 100, 2) + ':' + editNum(time % 100, 2);
	}

	/** the order of two dates yymmdd: above 0 when the first is later, 0 when they are equal */
	static int cmpDates(int date1, int date2) {
		return Integer.compare(date1, date2);
	}

	/** the day of the week of yymmdd: 1 Monday ... 7 Sunday */
	static int weekDay(int date) {
		java.util.Calendar c = new java.util.GregorianCalendar(2000 + date / 10000, date / 100 % 100 - 1, date % 100);
		return (c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	/** value / by, rounded half away from zero: roundBy(900500,1000) gives 901 */
	static long roundBy(long value, int by) {
		return (value + (value < 0 ? -(by / 2) : by / 2)) / by;
	}

	/** the file name in folder path of the register folder (path null: the folder itself) */
	static File localFile(String path, String name) {
		return path == null ? new File(name) : new File(path, name);
	}

	static byte[] oemBytes(String data) {
		try {
			return data.getBytes(oem);
		} catch (UnsupportedEncodingException e) {
			return data.getBytes();
		}
	}

	/** UPC-E (0 + 6 digits + check) spread to its 12-digit UPC-A form */
	static String upcSpreadE(String nbr) {
		String d = nbr.substring(1, 7);
		char last = d.charAt(5), pre = nbr.charAt(0), chk = nbr.charAt(7);
		String mid;
		if (last < '3') mid = d.substring(0, 2) + last + "0000" + d.substring(2, 5);
		else if (last == '3') mid = d.substring(0, 3) + "00000" + d.substring(3, 5);
		else if (last == '4') mid = d.substring(0, 4) + "00000" + d.charAt(4);
		else mid = d.substring(0, 5) + "0000" + last;
		return pre + mid + chk;
	}
}
