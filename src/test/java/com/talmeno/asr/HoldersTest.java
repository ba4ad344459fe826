/*
 * Checks small holder classes: Sales zero test, TndMedia currency conversion,
 * ReverseLineInputStream reading a file last line first, Terminal.key decoding and Itemdata.copy
 * independence.
 */
package com.talmeno.asr;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import org.junit.Test;

public class HoldersTest {

	@Test
	public void salesIsZeroOnlyWithoutCountAndAmount() {
		Sales sls = new Sales();
		assertTrue(sls.isZero());
		sls.set(0, 5);
		assertFalse(sls.isZero());
		// Slot 0 still holds 5 here, so isZero stays false until slot 0 is cleared as well.
		sls.set(2, 0);
		assertFalse(sls.isZero());
		sls.set(0, 0);
		assertTrue(sls.isZero());
	}

	@Test
	public void foreignCurrencyByRateAndUnit() {
		TndMedia home = Struc.tnd[0], eur = new TndMedia(), jpy = new TndMedia();
		// Struc.tnd is shared static state; the home tender is swapped for one with two decimals
		// and restored in finally so later tests see the original.
		Struc.tnd[0] = new TndMedia();
		try {
			Struc.tnd[0].dec = 2;
			Struc.tnd[0].symbol = "TL ";
			// Rates have four decimals per unit foreign units: 351234 is 35.1234 TL per EUR,
			// 250000 is 25.0000 TL per 100 JPY.
			eur.dec = 2; eur.unit = 1; eur.rate = 351234; eur.symbol = "EUR";
			jpy.unit = 100; jpy.rate = 250000; jpy.symbol = "JPY";
			assertEquals(100000, eur.hc2fc(3512340));	// 35123.40 TL = 1000.00 EUR
			assertEquals(50, eur.hc2fc(1756));			// 0.49996 EUR rounds up
			assertEquals(-50, eur.hc2fc(-1756));
			assertEquals(100, jpy.hc2fc(2500));			// 25.00 TL = 100 JPY
			assertEquals(777, Struc.tnd[0].hc2fc(777));
			assertEquals("1 EUR = 35.1234 TL", eur.editXrate(true));
		} finally {
			Struc.tnd[0] = home;
		}
	}

	static String lines(String text) throws IOException {
		Path f = Files.createTempFile("rev", ".txt");
		Files.write(f, text.getBytes());
		StringBuilder sb = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new ReverseLineInputStream(f.toFile())))) {
			for (String s; (s = in.readLine()) != null;) sb.append(s).append('|');
		}
		Files.delete(f);
		return sb.toString();
	}

	@Test
	public void reverseLinesLastFirst() throws IOException {
		assertEquals("c|b|a|", lines("a\r\nb\r\nc"));
		// A trailing newline adds no empty line, the blank middle line is kept, and an empty file
		// yields no lines.
		assertEquals("y||x|", lines("x\n\ny\n"));
		assertEquals("", lines(""));
	}

	@Test
	public void registerKeyReadsEditKey() {
		assertEquals(1234, Terminal.key("C34"));
		assertEquals(1, Terminal.key("001"));
		assertEquals(0, Terminal.key(""));
	}

	@Test
	public void itemCopyIsIndependent() {
		Itemdata itm = new Itemdata();
		itm.number = "123"; itm.amt = 500; itm.text = "MILK";
		Itemdata cp = itm.copy();
		assertEquals("MILK", cp.text);
		cp.number = "456"; cp.amt = 9;
		assertEquals("123", itm.number);
		assertEquals(500, itm.amt);
	}
}
