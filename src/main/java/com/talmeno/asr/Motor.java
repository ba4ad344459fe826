package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * The key/state event table, read at start from EVENT.TBL in the register folder.
 *
 * File format: one entry per line, fields separated by blanks, numbers decimal or 0x hex:
 *   line key act spc nxt alt lck min max dec comment
 * line    the entry's number (1..); states and jumps refer to it; numbers left out are empty
 * key     the key code the entry answers (0: none, the line heads a state)
 * act     the action: act/10 is the group (Action.group), act%10 the action0..9 it runs;
 *         on a state line the menu text number
 * spc     the spec passed to the action (on a state line the short-text number)
 * nxt     the state line to go to when the action succeeds; alt the alternate one
 *         (on a state line alt is the prompt text number)
 * lck     the key-lock positions that allow the entry (bits of ConIo.lck), 0x80: the typed
 *         number must equal spc; on a state line the input flags, 240 and up a menu
 * min max the least and most digits to type (in a menu min is the dynakey position)
 * dec     the decimals of the typed number
 * comment the rest of the line, kept in 15 columns
 * Lines starting with '#' and blank lines are skipped. A state is its state line (key 0)
 * followed by its entries; the walk stops at the next line with key 0 or at the table's end.
 */
class Motor implements Cloneable
{
	static final String FILE = "EVENT.TBL";
	private static final int[] NONE = new int[9];

	private int[][] table = new int[1][];
	private String[] text = new String[1];

	int base, nxt, key, act, spc, alt, lck, min, max, dec, menu, last, dpos, nbr;
	String comment = "";

	Motor()
	{
		this(FILE);
	}

	Motor(String file)
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), Confg.oem))) {
			for (String s; (s = in.readLine()) != null;) {
				StringTokenizer st = new StringTokenizer(s);
				if (!st.hasMoreTokens() || s.trim().startsWith("#")) continue;
				int line = num(st.nextToken()), ind = 0;
				int[] e = new int[9];
				while (ind < e.length && st.hasMoreTokens()) e[ind++] = num(st.nextToken());
				if (line >= table.length) grow(line + 1);
				table[line] = e;
				text[line] = Util.rightFill(st.hasMoreTokens() ? st.nextToken("").trim() : "", 15, ' ');
				nbr++;
			}
		} catch (IOException | NumberFormatException e) {
			Struc.ErrorLog(FILE + ": " + e);
		}
	}

	/** a decimal or 0x hex number; leading zeros of a decimal number are dropped */
	private static int num(String s)
	{
		return Integer.decode(s.replaceFirst("^([+-]?)0+(?=\\d)", "$1"));
	}

	private void grow(int len)
	{
		int[][] t = new int[len][];
		String[] c = new String[len];
		System.arraycopy(table, 0, t, 0, table.length);
		System.arraycopy(text, 0, c, 0, text.length);
		table = t;
		text = c;
	}

	/** loads the state (or entry) at line and gives line back */
	int read(int line)
	{
		int[] e = line > 0 && line < table.length && table[line] != null ? table[line] : NONE;
		key = e[0];
		act = e[1];
		spc = e[2];
		nxt = e[3];
		alt = e[4];
		lck = e[5];
		min = e[6];
		max = e[7];
		dec = e[8];
		comment = e == NONE ? "" : text[line];
		return line;
	}

	/** loads the entry after line and gives its number; key 0 ends a state */
	int next(int line)
	{
		return read(line + 1);
	}

	/** a walker over the same table holding the same position */
	Motor copy()
	{
		try {
			return (Motor) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
