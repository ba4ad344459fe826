package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs through the event table with the store server stand-in in this JVM (its HTTP port, LASP): a
 * customer's points used as a discount at the total (MI00, the points asked, MB05) and the rest paid with the gift
 * card (Hediyemo: the card tender 2 is the EPS tender, its sub-payment 00 the gift card; MED0, the amount, MED1, the password,
 * MED2, MEDF).
 */
public class PointsAndGiftCardTest {
	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		LcsServerStub lcs = d.lcs("phone.5551234567=9000555123456700\ncus.9000555123456700=ALI VELI\npts.9000555123456700=1500\n");
		lcs.listen(6553);
		// customers of the store server (TRRL column 8) with cards 900055... (TRBC, LCS column 20)
		java.nio.file.Path sto = d.dir.resolve("P_REGSTO.DAT");
		Files.write(sto, new String(Files.readAllBytes(sto)).replace("TRRL0:0000003000", "TRRL0:0000003100").getBytes());
		Files.write(sto, ("TRBC0:0900055000016000000" + "1" + " ".repeat(20) + "\r\n").getBytes(), StandardOpenOption.APPEND);
		// MI00 at the total (TRPS 2); points from 1,00 on, asked at the store server (MGRP column 24); EPS tender 2 with the
		// gift card as sub-payment 00 (TREP), its queries at the store server (EPSF column 39), the new flow (MDAK)
		Files.write(d.dir.resolve("P_REGPAR.DAT"), ("LASP0:" + "0".repeat(40) + "\r\nTRPS0:2" + "0".repeat(39) + "\r\nMGRP0:00000100MONEY PUAN  0000100"
				+ "0".repeat(13) + "\r\nTREP0:0201030004" + "0".repeat(30) + "\r\nEPSF0:" + "0".repeat(39) + "9\r\nMDAK0:1" + "0".repeat(39) + "\r\n").getBytes(),
				StandardOpenOption.APPEND);
		// the register of the automatic total discounts (4/0)
		Files.write(d.dir.resolve("data/S_REG001.DAT"), "0400:INDIRIM     :00:0000      0       0          0\r\n".getBytes(), StandardOpenOption.APPEND);
		try {
			d.start();
			// a customer's sale (customer by phone), 10,00
			d.menus("18\n28\n");
			d.say("05551234567\n");
			assertTrue("MN05", PosDriver.sent(lcs, "MN05~05551234567~", 30));
			d.say("\n");
			d.step(d.r, "1\n", "data/S_JRN001.DAT", "9000555123456700");
			// the total: MI00, then the points to use: 15,00 is more than may be used (9,99), asked again; 5,00 used (MB05)
			d.keys(d.r, "T");
			assertTrue("MI00", PosDriver.sent(lcs, "MI00~S:100:0001:", 30));
			d.say("1500\n");
			d.say("500\n");
			assertTrue("MB05", PosDriver.sent(lcs, "MB05~9000555123456700~500~1000~", 30) && !PosDriver.sent(lcs, "~1500~1000~", 1));
			d.say("\n"); // the discount confirmed
			assertTrue(d.waitFor("fpsim_print.txt", "INDIRIM                  %1 -5,00", 30) && d.kept().getProperty("pts.9000555123456700").equals("1000"));
			// the rest (5,00) by the gift card: 6,00 is more than may be paid, asked again; 5,00, its password
			d.keys(d.r, "K");
			assertTrue("MED0", PosDriver.sent(lcs, "MED0~", 30));
			d.say("600\n");
			d.clear();
			d.say("500\n");
			assertTrue("MED1", PosDriver.sent(lcs, "MED1~", 30));
			d.say("6700\n");
			assertTrue("MED2", PosDriver.sent(lcs, "~T~02~500~500~500~O~6700~", 30) && !PosDriver.sent(lcs, "~500~600~", 1));
			// paid: the tender line, the card's balance down, the closing MEDF with the result
			assertTrue(d.waitFor("data/S_IDC001.DAT", ":T:102:0001:                +00010010:000000500", 30));
			assertTrue(PosDriver.sent(lcs, "~500~D~0~", 10) && d.kept().getProperty("gift.9000555123456700").equals("49500"));
		} finally {
			d.stop();
		}
	}
}
