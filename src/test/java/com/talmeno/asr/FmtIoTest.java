/*
 * Pins down FmtIo's fixed-width formatting by expected strings: number, key, hex and text fields
 * cut to their rightmost characters, centring, decimals, date, time, rounding, weekday numbering
 * and UPC-E expansion.
 */
package com.talmeno.asr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FmtIoTest
{
	@Test
	public void fieldsKeepWidthAndRightmostDigits()
	{
		assertEquals("C34", FmtIo.editKey(1234, 3));
		assertEquals("007", FmtIo.editKey(7, 3));
		assertEquals("-012", FmtIo.editNum(-12, 4));
		assertEquals("001A", FmtIo.editHex(26, 4));
		assertEquals("FF", FmtIo.editHex((byte) -1, 2));
		assertEquals("abc", FmtIo.editTxt_right("abcdef", 3));
		assertEquals("  ab", FmtIo.editTxt_right("ab", 4));
		assertEquals("**ab**", FmtIo.center("ab", 6, '*'));
		assertEquals(" abc  ", FmtIo.center("abc", 6, ' '));
	}

	@Test
	public void decimalsDatesAndRounding()
	{
		assertEquals("-12.34", FmtIo.editDec(-1234, 2));
		assertEquals("0,05", FmtIo.editDec(5, 2, ','));
		assertEquals("15/03/24", FmtIo.editDate(240315));
		assertEquals("09:05", FmtIo.editTime(905));
		// Halves round away from zero: 900500 by 1000 gives 901 and -1500 gives -2, while 1499
		// stays 1.
		assertEquals(901, FmtIo.roundBy(900500, 1000));
		assertEquals(-2, FmtIo.roundBy(-1500, 1000));
		assertEquals(1, FmtIo.roundBy(1499, 1000));
		assertEquals(1, FmtIo.weekDay(240101));
		assertEquals(7, FmtIo.weekDay(240107));
	}

	@Test
	public void upcESpreadsByItsLastDigit()
	{
		// As in UPC-E, the digit before the check digit decides the spread: 5 keeps five maker
		// digits, 0 keeps two, 3 keeps three.
		assertEquals("012345000065", FmtIo.upcSpreadE("01234565"));
		assertEquals("012000003455", FmtIo.upcSpreadE("01234505"));
		assertEquals("012300000451", FmtIo.upcSpreadE("01234531"));
	}
}
