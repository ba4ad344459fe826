/*
 * Exercises LinIo's cursor line buffer: fields written at positions and cut at the width, typed
 * fields scanned from the cursor, and a Total written and read back through a line.
 */
package com.talmeno.asr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinIoTest
{
	@Test
	public void buildsInPlaceAndCutsAtTheEnd()
	{
		LinIo l = new LinIo("T", 0, 10);
		assertEquals("--ab---xyz", l.init('-').onto(2, "ab").upto(10, "xyz").toString());
		assertEquals(10, l.index);
		assertEquals("Xbc       ", l.init("abc").push('X').toString());
		// After push('X') the cursor is 1; skip(4) moves it to 5, so only 12345 fits before width
		// 10.
		assertEquals("Xbc  12345", l.skip(4).push("12345678").toString());
		assertEquals("c  1", l.poke(0, 'Y').toString(2, 6));
		assertEquals('Y', l.peek(0));
	}

	@Test
	public void scansFieldsFromTheCursor()
	{
		LinIo l = new LinIo("T", 0, 20);
		l.pb = "0012:C34 7A -5 150324";
		assertEquals(12, l.scanNum(4));
		assertEquals(1234, l.scan(':').scanKey(3));
		assertEquals(0x7a, l.skip().scanHex(2));
		// The three-wide field starts at the blank after 7A, so it reads " -5".
		assertEquals(-5, l.scanDec(3));
		assertEquals(240315, l.skip().scanDate(6));
		// Scanning past the end of pb gives 0 instead of failing.
		assertEquals(0, l.scanNum(4));
		l.pb = "12x4";
		l.index = 0;
		try {
			l.scanNum(4);
			org.junit.Assert.fail();
		} catch (NumberFormatException e) {}
		assertEquals("1234", LinIo.removeChar('.', "1.2.34"));
	}

	@Test
	public void totalsRoundTripThroughTheLine()
	{
		Total t = new Total(), back = new Total();
		t.update(3, -1250);
		LinIo l = new LinIo("T", 0, Total.length);
		t.edit(l);
		l.pb = l.toString();
		l.index = 0;
		back.scan(l);
		assertEquals("      1       3      -1250", l.pb);
		assertEquals(1, back.trans);
		assertEquals(3, back.items);
		assertEquals(-1250, back.total);
	}
}
