package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs through the event table with the store server stand-in in this JVM: a money
 * transfer remitted, then cancelled (MMI*) with the wedge keyboard's key lock in position S.
 */
public class MoneyTransferCancelTest {
	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		LcsServerStub lcs = new LcsServerStub(d.dir.resolve("lcssim.state").toFile());
		lcs.listen(2011);
		try {
			d.start();
			d.r.delay(3000);
			// remit: no money card, domestic, 1500,00 TL, summary, the people, identity checked, the sender phone's password
			d.menus("18\n15\n1\n\n1\n150000\n");
			assertTrue("amount", PosDriver.sent(lcs, "MMC0~", 30));
			d.say("\n12345678901\n10987654321\n5321112233\n5334445566\n5334445566\n11071991\n14121977\n");
			assertTrue("people", PosDriver.sent(lcs, "MMC3~", 30));
			d.say("1\n");
			assertTrue("identity", PosDriver.sent(lcs, "MMC6~", 30));
			d.say("2233\n");
			assertTrue("otp", PosDriver.sent(lcs, "MMC9~", 30));
			d.click(100, 20);
			d.clear(); // no commission product set
			assertTrue("remit", PosDriver.sent(lcs, "MMCF~", 30));
			assertTrue("slip", d.waitFor("fpsim_print.txt", "iS YERi NUSHASI", 20));
			String code = null;
			for (String k : d.kept().stringPropertyNames()) if (k.matches("mt\\.\\d{8}")) code = k.substring(3);
			assertTrue("code", code != null);
			d.swipe("4s"); // the wedge keyboard's key lock to S: F11 4 S Enter, as its reader's data
			assertTrue("key S", d.waitFor("lastKeyPosition :s", 10));
			// cancel (item 3): a reference the office doesn't know is refused
			d.menus("18\n15\n3\n99999999\n");
			assertTrue("unknown", PosDriver.sent(lcs, "MMI3~", 30) && PosDriver.sent(lcs, "~R~99999999~", 1));
			d.clear();
			assertTrue("refused", d.waitFor("REFERANS NO BULUNAMADI", 10));
			// the remit's reference: the summary confirmed, identity checked, the sender phone's password
			d.menus("18\n15\n3\n" + code + "\n\n");
			assertTrue("reference", PosDriver.sent(lcs, "~R~" + code + "~", 30));
			d.say("1\n");
			assertTrue("identity", PosDriver.sent(lcs, "MMI6~", 30));
			d.say("2233\n");
			assertTrue("otp", PosDriver.sent(lcs, "MMI9~", 30));
			d.clear(); // the commission's refund reminder
			assertTrue("cancelled", PosDriver.sent(lcs, "MMIF~", 30) && d.kept().getProperty("mt." + code).startsWith("X:") && d.idc(":T:031:0001: +\\+00010010-000150000"));
		} finally {
			d.stop();
		}
	}
}
