package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs through the event table with the store server stand-in in this JVM: coin
 * cashing and lottery prize payout (project features, cash outflow).
 */
public class CashOutflowTest {
	PosDriver d;
	LcsServerStub lcs;

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		// cash outflow: coin cashing (N, usable by MMPB) and lottery prize (P, online)
		Files.write(d.dir.resolve("P_REGPAR.DAT"), ("MKPC0:BOZUK PARA          05N00000000000000000\r\n"
				+ "MKPC1:MILLI PIYANGO       05P00000000000000001\r\nMMPB0:" + "0".repeat(39) + "1\r\n").getBytes(), StandardOpenOption.APPEND);
		lcs = d.lcs("");
		String jrn = "data/S_JRN001.DAT";
		try {
			d.start();
			d.r.delay(3000);
			// coin cashing: a 16-digit barcode is refused, the 17-digit one gets the amount from the office
			d.menus("18\n14\n1\n1234567890123456\n");
			d.clear();
			assertTrue(d.waitFor("METIN : HATALI GiRiS YAPTINIZ", 5));
			d.say("12345678901234567\n");
			assertTrue("coin cashing", d.waitFor(jrn, "*567,00", 30) && PosDriver.sent(lcs, "MPAF~", 10)
					&& d.waitFor("data/S_IDC001.DAT", ":v:058:0001:                :21+00001-000056700", 10));
			// lottery prize: a 5-digit ticket is refused; ticket, draw date, full ticket, then the summary confirmed
			d.menus("18\n14\n2\n12345\n");
			d.clear();
			assertTrue(d.waitFor("6 veya 7 HANE", 5));
			d.say("123456\n07102023\n3\n");
			assertTrue("MLP0", PosDriver.sent(lcs, "MLP0~", 30));
			d.say("\n");
			assertTrue("lottery", d.waitFor(jrn, "*456,00", 30) && PosDriver.sent(lcs, "MLPF~", 10));
		} finally {
			d.stop();
		}
	}
}
