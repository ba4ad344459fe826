package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server job through the event table (project features item 22) with the store server stand-in in this JVM:
 * games of chance (P_REGSNS.DAT): a category, its product and the quantity chosen, the customer's card read (key 242),
 * the sale approved by the one-time password (MSN0, MSN1), the product sold at the game's price, paid in cash and
 * reported (MSNF).
 */
public class GamesOfChanceTest {
	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		// SUT 1 LT (item 2) is sold by piece (AD) as a game of 15,00 TL a piece, at most 5, to a customer only
		Path plu = d.dir.resolve("inq/S_HSHPLU.DAT"), sto = d.dir.resolve("P_REGSTO.DAT");
		Files.write(plu, new String(Files.readAllBytes(plu)).replace("000  00010000SUT", "000AD00010000SUT").getBytes());
		Files.write(d.dir.resolve("P_REGSNS.DAT"), "ALTM:1:SAYISAL LOTO\r\nALTU:1:SAYISAL 1 KOLON:1500:2:0:5:0\r\n".getBytes());
		// customers of the store server (TRRL column 8) with cards 900055... (TRBC); a receipt takes at most 1000,00 TL
		Files.write(sto, new String(Files.readAllBytes(sto)).replaceFirst("TRRL0:0000003000(.{21}).{9}", "TRRL0:0000003100$1000100000").getBytes());
		Files.write(sto, ("TRBC0:0900055000016000000" + "1" + " ".repeat(20) + "\r\n").getBytes(), StandardOpenOption.APPEND);
		LcsServerStub lcs = d.lcs("cus.9000555123456700=ALI VELI\n");
		try {
			d.start();
			d.r.delay(3000);
			// the age warning, the category 01, its product 01, 2 pieces, the customer sale announced; the customer's card
			d.menus("18\n22\n");
			d.say("\n01\n01\n");
			d.say("2\n\n");
			d.r.delay(2000);
			d.swipe("29000555123456700=2512");
			assertTrue("MSN0", PosDriver.sent(lcs, "MSN0~", 30) && PosDriver.sent(lcs, "~A~1~U~2~1500~2~M~9000555123456700~Q~", 1));
			// the customer's one-time password mistyped, asked again; then right (the card's last 4 digits)
			d.say("0000\n");
			assertTrue("MSN1", PosDriver.sent(lcs, "MSN1~", 30) && PosDriver.sent(lcs, "~O~0000~", 1));
			d.say("6700\n");
			assertTrue(d.waitFor("fpsim_print.txt", "SUT 1 LT                 %1 30,00", 30) && PosDriver.sent(lcs, "~O~6700~", 1));
			// paid in cash: the sale reported, the coupon kept and under the receipt
			d.keys(d.r, "5000C");
			assertTrue("MSNF", PosDriver.sent(lcs, "MSNF~", 30) && PosDriver.sent(lcs, "~D~0~Q~", 1) && d.kept().getProperty("msn.00000001").equals("3000"));
			assertTrue(d.waitFor("data/S_JRN001.DAT", "SANS OYUNU KUPON NO 00000001", 20));
		} finally {
			d.stop();
		}
	}
}
