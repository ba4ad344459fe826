package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs B through the event table with the store server stand-in in this JVM: coin
 * cashing and lottery prize payout (project features, cash outflow).
 */
public class LcsJobsBTest {
	PosDriver d;
	LcsServerStub lcs;

	/** the menus key (v), then the menu items and dialog keys */
	void menus(String keys) throws Exception {
		String e = "Event line(88|97|12)\\D";
		int m = d.read("LogFile.txt").split(e, -1).length;
		for (int t = 0; d.read("LogFile.txt").split(e, -1).length == m; t++) {
			assertTrue("menus", t < 6);
			d.keys(d.r, "v");
			d.r.delay(500);
		}
		d.r.delay(2000);
		say(keys);
	}

	/** types keys into dialogs, a pause before each (a longer one before Enter) */
	void say(String keys) {
		for (char c : keys.toCharArray()) {
			d.r.delay(c == '\n' ? 1000 : 300);
			d.type(d.r, c);
		}
	}

	/** a message box shown: a click on its CLEAR button (TEMIZLE, at the top) closes it */
	void ok() {
		d.r.delay(2000);
		d.r.mouseMove(300, 128);
		d.r.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		d.r.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		d.r.delay(1000);
	}

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		// cash outflow: coin cashing (N, usable by MMPB) and lottery prize (P, online)
		Files.write(d.dir.resolve("P_REGPAR.DAT"), ("MKPC0:BOZUK PARA          05N00000000000000000\r\n"
				+ "MKPC1:MILLI PIYANGO       05P00000000000000001\r\nMMPB0:" + "0".repeat(39) + "1\r\n").getBytes(), StandardOpenOption.APPEND);
		lcs = new LcsServerStub(d.dir.resolve("lcssim.state").toFile());
		lcs.listen(2011);
		String jrn = "data/S_JRN001.DAT";
		try {
			d.start();
			d.r.delay(3000);
			// coin cashing: a 16-digit barcode is refused, the 17-digit one gets the amount from the office
			menus("18\n14\n1\n1234567890123456\n");
			ok();
			assertTrue(d.waitFor("METIN : HATALI GiRiS YAPTINIZ", 5));
			say("12345678901234567\n");
			assertTrue("coin cashing", d.waitFor(jrn, "*567,00", 30) && PosDriver.sent(lcs, "MPAF~", 10)
					&& d.read("data/S_IDC001.DAT").contains(":v:058:0001:                :21+00001-000056700"));
			// lottery prize: a 5-digit ticket is refused; ticket, draw date, full ticket, then the summary confirmed
			menus("18\n14\n2\n12345\n");
			ok();
			assertTrue(d.waitFor("6 veya 7 HANE", 5));
			say("123456\n07102023\n3\n");
			assertTrue("MLP0", PosDriver.sent(lcs, "MLP0~", 30));
			say("\n");
			assertTrue("lottery", d.waitFor(jrn, "*456,00", 30) && PosDriver.sent(lcs, "MLPF~", 10));
		} finally {
			d.stop();
		}
	}
}
