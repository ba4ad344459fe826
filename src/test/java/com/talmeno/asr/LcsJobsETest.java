package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs E through the event table with the store server stand-in in this JVM: money
 * transfer (project features item 15: remit, draw cash by the SMS reference or the MoneyPay app's code).
 */
public class LcsJobsETest {
	PosDriver d;
	LcsServerStub lcs;

	/** the menus key (v), then the menu items and dialog keys */
	void menus(String keys) throws Exception {
		int m = d.read("LogFile.txt").split("Event line", -1).length;
		for (int t = 0; d.read("LogFile.txt").split("Event line", -1).length == m; t++) {
			assertTrue("menus", t < 6);
			d.keys(d.r, "v");
			d.r.delay(500);
		}
		say(keys);
	}

	/** types keys into dialogs: a pause before each, longer before Enter */
	void say(String keys) {
		d.r.delay(1500);
		for (char c : keys.toCharArray()) {
			d.r.delay(c == '\n' || c == 27 ? 1500 : 150);
			d.type(d.r, c);
		}
	}

	/** a click on the window's header: a message box shown takes the keys then */
	void click() {
		d.r.mouseMove(100, 20);
		d.r.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		d.r.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
	}

	/** what the stand-in keeps (its state file) */
	java.util.Properties kept() throws Exception {
		java.util.Properties p = new java.util.Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(d.dir.resolve("lcssim.state").toFile())) { p.load(in); }
		return p;
	}

	/** whether the transaction records hold a line matching re */
	boolean idc(String re) throws Exception {
		return d.read("data/S_IDC001.DAT").matches("(?s).*" + re + ".*");
	}

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		java.io.File state = d.dir.resolve("lcssim.state").toFile();
		java.nio.file.Files.write(state.toPath(), "mpd.48213=30000:5551234567\n".getBytes()); // a withdrawal made in the MoneyPay app
		lcs = new LcsServerStub(state);
		lcs.listen(2011);
		try {
			d.start();
			d.r.delay(3000);
			// money transfer, remit: no money card, domestic, 1500,00 TL, summary, the people, identity checked
			menus("18\n15\n1\n\n1\n150000\n");
			assertTrue("amount", PosDriver.sent(lcs, "MMC0~", 30));
			say("\n12345678901\n10987654321\n5321112233\n5334445566\n5334445566\n11071991\n14121977\n");
			assertTrue("people", PosDriver.sent(lcs, "MMC3~", 30));
			say("1\n");
			assertTrue("identity", PosDriver.sent(lcs, "MMC6~", 30));
			// the one-time password mistyped, then the sender phone's
			say("0000\n");
			assertTrue("otp", PosDriver.sent(lcs, "O~0000~", 30));
			say("2233\n");
			assertTrue("otp", PosDriver.sent(lcs, "O~2233~", 30));
			d.r.delay(3000);
			click();
			say("\u001b"); // no commission product set: the message cleared
			assertTrue("remit", PosDriver.sent(lcs, "MMCF~", 30) && PosDriver.sent(lcs, "~D~0~Q~", 1)
					&& d.read("data/S_JRN001.DAT").contains("KASA PARA GiRDi") && idc(":T:021:0001: +\\+00010010:000150000"));
			String code = null;
			for (String k : kept().stringPropertyNames()) if (k.matches("mt\\.\\d{8}")) code = k.substring(3);
			assertTrue("code", code != null);
			// draw cash by the SMS reference: the receiver's identity, a birth date that doesn't exist, then the right one
			menus("18\n15\n2\n1\n\n1\n" + code + "\n");
			assertTrue("reference", PosDriver.sent(lcs, "MMM0~", 30));
			say("\n10987654321\n5334445566\n31021977\n");
			d.r.delay(2000);
			click();
			say("\u001b14121977\n");
			assertTrue("receiver", PosDriver.sent(lcs, "MMA3~", 30));
			say("1\n5566\n");
			assertTrue("otp", PosDriver.sent(lcs, "MMA9~", 30));
			assertTrue("paid", PosDriver.sent(lcs, "MMAF~", 30) && idc(":T:031:0001: +\\+00010010-000150000")
					&& lcs.handle("MMM0~0000~001~0001~0001~x~Y~1~R~" + code + "~").contains("TRANSFER ODENMIS"));
			// draw cash with the MoneyPay app's code: no money card, the code, the amount confirmed; the phone's password
			// mistyped, then right
			menus("18\n15\n2\n2\n\n48213\n");
			assertTrue("app code", PosDriver.sent(lcs, "MMP0~", 30));
			say("\n");
			assertTrue("password", PosDriver.sent(lcs, "MMP1~", 30));
			say("1111\n");
			assertTrue("mistyped", PosDriver.sent(lcs, "O~1111~", 30));
			say("4567\n");
			assertTrue("moneypay", PosDriver.sent(lcs, "MMPF~", 30) && idc(":T:031:0001: +\\+00010010-000030000")
					&& kept().getProperty("mpd.48213").startsWith("P:"));
		} finally {
			d.stop();
		}
	}
}
