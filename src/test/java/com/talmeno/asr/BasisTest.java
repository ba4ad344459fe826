/*
 * Checks Basis's helpers for money, rate and point text, check digits, the card prefix check,
 * limits, rounding and slip bits. Each test that changes shared Struc state saves it first and
 * puts it back in finally, so the tests stay independent.
 */
package com.talmeno.asr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BasisTest
{
	@Test
	public void moneyKeepsSignColumnAndGroupsOnlyInPlus()
	{
		// editMoney reads the decimal count from the shared tender 0, so it is saved and restored.
		int dec = Struc.tnd[0].dec;
		try {
			Struc.tnd[0].dec = 2;
			// The leading space is the sign column: 5 with two decimals gives " 0,05", and a
			// negative gets "-" there.
			assertEquals(" 0,05", Basis.editMoney(0, 5));
			assertEquals("-1234567,89", Basis.editMoney(0, -123456789));
			assertEquals(" 1.234.567,89", Basis.editMoneyPlus(0, 123456789));
			assertEquals(" 123,45", Basis.editMoneyPlus(0, 12345));
			Struc.tnd[0].dec = 0;
			assertEquals(" 1.000", Basis.editMoneyPlus(0, 1000));
		} finally {
			Struc.tnd[0].dec = dec;
		}
	}

	@Test
	public void amountsRatesAndPoints()
	{
		assertEquals("  -1.234,56", Basis.IntToYTLFormat(-123456, 11));
		assertEquals("%18,0", Basis.editRate(180));
		assertEquals("+1.500", Basis.editPoints(1500, true));
		assertEquals("-3", Basis.editPoints(-3, true));
	}

	@Test
	public void checkDigitPerType()
	{
		// cdgSetup replaces the last digit with the check digit (0 becomes 1); cdgCheck then
		// returns 0 for the valid code.
		assertEquals("4006381333931", Basis.cdgSetup("4006381333930", Struc.ean_weights, 10));
		assertEquals(0, Basis.cdgCheck("4006381333931", Struc.ean_weights, 10));
		// The third argument picks the check-digit scheme: types 3 and 2 give 1 and 9 for the same
		// code.
		assertEquals(1, Basis.tr_CheckDigit("4006381333930", 13, 3));
		assertEquals(9, Basis.tr_CheckDigit("4006381333930", 13, 2));
		assertEquals(3, Basis.tr_CheckDigit("79927398710", 11, 1));
	}

	@Test
	public void binCheckNeedsPrefixLengthAndCheckDigit()
	{
		// Slot 17 is saved too, because a successful check leaves the matched entry there.
		tr_bc saved0 = Struc.trbc[0], saved1 = Struc.trbc[1], saved17 = Struc.trbc[17];
		try {
			tr_bc bc = new tr_bc();
			bc.prf = "123456";
			bc.length = "16";
			bc.chk_dgt = '1';
			Struc.trbc[0] = bc;
			Struc.trbc[1] = null;
			// 31 means refused: wrong prefix, 15 digits instead of 16, or a bad check digit; 0
			// means all three pass.
			assertEquals(31, Basis.tr_check.tr_bin_check("6543211234567890"));
			assertEquals(31, Basis.tr_check.tr_bin_check("123456789012345"));
			assertEquals(31, Basis.tr_check.tr_bin_check("1234567890123450"));
			assertEquals(0, Basis.tr_check.tr_bin_check("1234567890123452"));
			assertEquals(bc, Struc.trbc[17]);
		} finally {
			Struc.trbc[0] = saved0;
			Struc.trbc[1] = saved1;
			Struc.trbc[17] = saved17;
		}
	}

	@Test
	public void limitsRoundingAndCodes()
	{
		assertEquals(5000, Basis.limitBy(0x53));
		assertEquals(0, Basis.limitBy(0));
		// Any remainder rounds away from zero: 1001 by 1000 gives 2, and -1001 gives -2.
		assertEquals(2, Basis.roundUp(1001, 1000));
		assertEquals(1, Basis.roundUp(1000, 1000));
		assertEquals(-2, Basis.roundUp(-1001, 1000));
		assertEquals("6161", "6" + Basis.stringtoDecRep("G1"));
		assertEquals("12345678", Basis.editIdent("0000000012345678", false));
		assertEquals("0000000012345678", Basis.editIdent("0000000012345678", true));
	}

	@Test
	public void slipStatusSetsAndClearsBits()
	{
		Transact saved = Struc.tra;
		try {
			Struc.tra = new Transact();
			// Mode 1 sets bits in tra.slip and mode 0 clears them; mode 2 clears bits in tslp, so
			// 6 becomes 4.
			Basis.slpStatus(1, 1);
			Basis.slpStatus(1, 0x20);
			assertEquals(0x21, Struc.tra.slip);
			Basis.slpStatus(0, 1);
			assertEquals(0x20, Struc.tra.slip);
			Struc.tra.tslp = 6;
			Basis.slpStatus(2, 2);
			assertEquals(4, Struc.tra.tslp);
		} finally {
			Struc.tra = saved;
		}
	}
}
