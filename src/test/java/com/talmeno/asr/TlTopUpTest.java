package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server job through the event table (menu 300 item 8, TLDRM on) with the store server stand-in in this JVM:
 * TL top-up, its operators (MTL0), their products (MTL1, only those the POS holds as AD items), the phone number typed
 * twice, the approval (MTL2), the product sold at the office's price, paid in cash, its slip and the summary (MTLF).
 */
public class TlTopUpTest {
	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		Files.write(d.dir.resolve("P_REGKNT.DAT"), String.format("%-46s\r\n", "TLDRM:1").getBytes());
		d.items("8690001000020TL YUKLEME 20"); // the 50 and 100 TL products of the office are not held
		LcsServerStub lcs = d.lcs("");
		try {
			d.start();
			d.r.delay(3000);
			// the operator 1, its product; the phone numbers differ, asked again
			d.menus("6\n9\n8\n");
			d.say("1\n1\n5325551122\n5325551123\n");
			d.clear();
			assertTrue(d.waitFor("FARKLIDIR", 10) && PosDriver.sent(lcs, "MTL1~", 1) && !PosDriver.sent(lcs, "MTL2~", 1));
			d.say("5325551122\n5325551122\n");
			assertTrue("MTL2", PosDriver.sent(lcs, "~K~1~TURKCELL~A~8690001000020~20 TL YUKLEME~2000~120~G~5325551122~Q~", 30));
			assertTrue(d.waitFor("fpsim_print.txt", "20,00", 30));
			d.keys(d.r, "C"); // the flow took the total
			assertTrue(d.waitFor("fpsim_print.txt", "5325551122 NOLU HATTA 20 TL YUKLENDI", 30));
			assertTrue("MTLF", PosDriver.sent(lcs, "MTLF~", 20) && PosDriver.sent(lcs, "~G~5325551122~D~0~Q~", 1));
		} finally {
			d.stop();
		}
	}
}
