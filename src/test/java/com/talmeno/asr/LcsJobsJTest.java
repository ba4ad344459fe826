package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

import d10terminal.D10TerminalStub;

/**
 * Store-server jobs J through the event table with the store server stand-in and the D10 terminal stand-in (the
 * Asis card's UID is read only there): Asis balance (MASKB) and Asis card matching with the customer's phone (MASKK).
 */
public class LcsJobsJTest {
	PosDriver d;

	/** the menus (v), then dialog keys typed unlogged: a pause before each, longer before Enter */
	void menu(String keys) throws Exception {
		d.keys(d.r, "v");
		dialog(keys);
	}

	void dialog(String keys) {
		d.r.delay(2000);
		for (char c : keys.toCharArray()) {
			d.r.delay(c == '\n' ? 1500 : 150);
			d.type(d.r, c);
		}
	}

	/** a click on the shown message's clear button, after the message came */
	void clear() {
		d.r.delay(3000);
		d.r.mouseMove(214, 155);
		d.r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		d.r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		d.r.delay(1500);
	}

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		D10TerminalStub t = new D10TerminalStub("127.0.0.1", 20010);
		d = new PosDriver();
		Files.write(d.dir.resolve("GARANTIPOS.EFT"), "BANKID:016201YAPI KREDI\r\n".getBytes());
		Files.write(d.dir.resolve("P_REGSTO.DAT"), "MEFT0:0311000000000000000000000000000000000000\r\nTRTM1:02E0000000000000*000000000000000000000000\r\n".getBytes(), StandardOpenOption.APPEND);
		Files.write(d.dir.resolve("lcssim.state"), "stc.MASK.04A1B2C3D4E5F6=4200\n".getBytes()); // the card's balance at the store server
		LcsServerStub lcs = new LcsServerStub(d.dir.resolve("lcssim.state").toFile());
		lcs.listen(2011);
		d.wrap = new String[] { "d10terminal.SilentPort", "ECR" };
		try {
			d.start("ORTAK_POS=ECR");
			d.r.delay(3000);
			// Asis balance (project features item 23): no card held to the terminal, nothing is asked
			menu("18\n23\n");
			dialog("\n");
			clear();
			assertTrue("no card", d.waitFor("POS CiHAZINDAN CEVAP ALINAMADI", 20) && !PosDriver.sent(lcs, "MASKB", 1));
			t.cardUid = "04A1B2C3D4E5F6";
			menu("18\n23\n");
			dialog("\n");
			assertTrue("MASKB0", PosDriver.sent(lcs, "MASKB0~0000~001~0001~0001~", 30) && PosDriver.sent(lcs, "~U~04A1B2C3D4E5F6~", 1));
			clear();
			assertTrue("balance", d.waitFor("BAKiYE TUTARINIZ: 42,00", 20) && PosDriver.sent(lcs, "~U~04A1B2C3D4E5F6~D~0~Q~", 10));
			// matching with the customer's phone (item 9): a wrong one-time password is refused (MASKKF reason 2, no
			// record); the right one (the phone's last 4 digits) matches, the balance query follows
			menu("18\n9\n");
			dialog("1\n05321234567\n\n\n");
			assertTrue("MASKK0", PosDriver.sent(lcs, "MASKK0~0000~001~0001~0001~", 30) && PosDriver.sent(lcs, "~G~05321234567~U~04A1B2C3D4E5F6~P~0~Q~", 1));
			dialog("1111\n");
			clear();
			assertTrue("refused", d.waitFor("SIFRE HATALI", 20) && d.read("LogFile.txt").matches("(?s).*\\[MASKKF\\] : MASKKF~[^\\n]*~D~2~.*") && !d.read("data/S_IDC001.DAT").contains(":x:"));
			menu("18\n9\n");
			dialog("1\n05321234567\n\n\n");
			dialog("4567\n");
			clear();
			dialog("\n");
			clear();
			assertTrue("matched", d.waitFor("data/S_IDC001.DAT", ":x:013:0001:05321234567     :04A1B2C3D4E5F6", 20)
					&& d.read("lcssim.state").contains("stc.MASK.04A1B2C3D4E5F6.cus=05321234567"));
		} finally {
			d.stop();
		}
	}
}
