package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

import d10terminal.D10TerminalStub;

/**
 * Store-server jobs through the event table with the store server stand-in and the D10 terminal stand-in (the
 * Asis card's UID is read only there): Asis balance (MASKB) and Asis card matching with the customer's phone (MASKK).
 */
public class AsisCardTest {
	PosDriver d;

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		D10TerminalStub t = new D10TerminalStub("127.0.0.1", 20010);
		d = new PosDriver();
		Files.write(d.dir.resolve("GARANTIPOS.EFT"), "BANKID:016201YAPI KREDI\r\n".getBytes());
		Files.write(d.dir.resolve("P_REGSTO.DAT"), "MEFT0:0311000000000000000000000000000000000000\r\nTRTM1:02E0000000000000*000000000000000000000000\r\n".getBytes(), StandardOpenOption.APPEND);
		LcsServerStub lcs = d.lcs("stc.MASK.04A1B2C3D4E5F6=4200\n"); // the card's balance at the store server
		d.wrap = new String[] { "d10terminal.SilentPort", "ECR" };
		try {
			d.start("ORTAK_POS=ECR");
			d.r.delay(3000);
			// Asis balance (project features item 23): no card held to the terminal, nothing is asked
			d.menus("18\n23\n");
			d.say("\n");
			d.clear();
			assertTrue("no card", d.waitFor("POS CiHAZINDAN CEVAP ALINAMADI", 20) && !PosDriver.sent(lcs, "MASKB", 1));
			t.cardUid = "04A1B2C3D4E5F6";
			d.menus("18\n23\n");
			d.say("\n");
			assertTrue("MASKB0", PosDriver.sent(lcs, "MASKB0~0000~001~0001~0002~", 30) && PosDriver.sent(lcs, "~U~04A1B2C3D4E5F6~", 1));
			d.clear();
			assertTrue("balance", d.waitFor("BAKiYE TUTARINIZ: 42,00", 20) && PosDriver.sent(lcs, "~U~04A1B2C3D4E5F6~D~0~Q~", 10));
			// matching with the customer's phone (item 9): a wrong one-time password is refused (MASKKF reason 2, no
			// record); the right one (the phone's last 4 digits) matches, the balance query follows
			d.menus("18\n9\n");
			d.say("1\n05321234567\n\n\n");
			assertTrue("MASKK0", PosDriver.sent(lcs, "MASKK0~0000~001~0001~0002~", 30) && PosDriver.sent(lcs, "~G~05321234567~U~04A1B2C3D4E5F6~P~0~Q~", 1));
			d.say("1111\n");
			d.clear();
			assertTrue("refused", d.waitFor("SIFRE HATALI", 20) && d.read("LogFile.txt").matches("(?s).*\\[MASKKF\\] : MASKKF~[^\\n]*~D~2~.*") && !d.read("data/S_IDC001.DAT").contains(":x:"));
			d.menus("18\n9\n");
			d.say("1\n05321234567\n\n\n");
			d.say("4567\n");
			d.clear();
			d.say("\n");
			d.clear();
			assertTrue("matched", d.waitFor("data/S_IDC001.DAT", ":x:013:0001:05321234567     :04A1B2C3D4E5F6", 20)
					&& d.read("lcssim.state").contains("stc.MASK.04A1B2C3D4E5F6.cus=05321234567"));
		} finally {
			d.stop();
		}
	}
}
