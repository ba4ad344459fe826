package com.talmeno.asr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The customer's identity (TCKN, 11 digits) and tax (VKN, 10 digits) number checks. */
public class TckvnValidationTest {
	@Test
	public void taxNumberCheckDigitAndLength() {
		assertTrue(TckvnValidation.tcknValidation("12345678950", false));
		assertTrue(TckvnValidation.vknValidation("1234567890", false));
		assertFalse(TckvnValidation.vknValidation("123456789", false)); // a digit short
	}
}
