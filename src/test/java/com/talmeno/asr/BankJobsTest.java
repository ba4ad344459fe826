package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Customer card jobs through the serial bank terminal (GARANTIPOS, the stand-in's port): the card change (project
 * features item 1) reads the customer's card on the terminal (trigger 0x61, card 0x62, taken by YkbPos's listener)
 * and the phone number typed on it (0x75), and sends them to the store server (MX00).
 */
public class BankJobsTest {
	@Test(timeout = 300000)
	public void cardChange() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		LcsServerStub lcs = new LcsServerStub(d.dir.resolve("lcssim.state").toFile());
		lcs.listen(2011);
		try {
			Files.write(d.dir.resolve("GARANTIPOS.EFT"), "MONEYPOS:1\r\nPOS:2\r\nTIMEOUTONY:20\r\nTIMEOUTIAD:20\r\nTIMEOUTBIL:20\r\nTIMEOUTUYG:20\r\n".getBytes());
			d.wrap = new String[] { "com.talmeno.ecrsim.BankTerminalSim", "SIMBANK" };
			d.start("file.encoding=ISO-8859-9", "GARANTIPOS=SIMBANK", "banksim.card=9000555123456700", "banksim.phone=5321234567");
			D10PosTest.menu(d, "18\n", "1\n");
			assertTrue("new card", d.waitFor("YENi KARTI OKUTUNUZ >> - Girilen Deger : 900055******6700", 30));
			assertTrue("phone", d.waitFor("Girilen Deger : 05321234567", 30)); // the terminal's 10 digits with the leading 0
			d.r.delay(1500);
			D10PosTest.type(d, "\u001b"); // the reminder to look at the terminal closed
			assertTrue("MX00", PosDriver.sent(lcs, "MX00~9000555123456700~9000555123456700~05321234567~", 30));
		} finally {
			d.stop();
		}
	}
}
