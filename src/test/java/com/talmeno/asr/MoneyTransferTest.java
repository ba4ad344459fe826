package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs through the event table with the store server stand-in in this JVM: money
 * transfer (project features item 15: remit, draw cash by the SMS reference or the MoneyPay app's code).
 */
public class MoneyTransferTest {
	PosDriver d;
	LcsServerStub lcs;

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		lcs = d.lcs("mpd.48213=30000:5551234567\n"); // a withdrawal made in the MoneyPay app
		try {
			d.start();
			d.r.delay(3000);
			// money transfer, remit: no money card, domestic, 1500,00 TL, summary, the people, identity checked
			d.menus("18\n15\n1\n\n1\n150000\n");
			assertTrue("amount", PosDriver.sent(lcs, "MMC0~", 30));
			d.say("\n12345678901\n10987654321\n5321112233\n5334445566\n5334445566\n11071991\n14121977\n");
			assertTrue("people", PosDriver.sent(lcs, "MMC3~", 30));
			d.say("1\n");
			assertTrue("identity", PosDriver.sent(lcs, "MMC6~", 30));
			// the one-time password mistyped, then the sender phone's
			d.say("0000\n");
			assertTrue("otp", PosDriver.sent(lcs, "O~0000~", 30));
			d.say("2233\n");
			assertTrue("otp", PosDriver.sent(lcs, "O~2233~", 30));
			d.r.delay(3000);
			d.click(100, 20);
			d.say("\u001b"); // no commission product set: the message cleared
			assertTrue("remit", PosDriver.sent(lcs, "MMCF~", 30) && PosDriver.sent(lcs, "~D~0~Q~", 1)
					&& d.read("data/S_JRN001.DAT").contains("KASA PARA GiRDi") && d.idc(":T:021:0001: +\\+00010010:000150000"));
			String code = null;
			for (String k : d.kept().stringPropertyNames()) if (k.matches("mt\\.\\d{8}")) code = k.substring(3);
			assertTrue("code", code != null);
			// draw cash by the SMS reference: the receiver's identity, a birth date that doesn't exist, then the right one
			d.menus("18\n15\n2\n1\n\n1\n" + code + "\n");
			assertTrue("reference", PosDriver.sent(lcs, "MMM0~", 30));
			d.say("\n10987654321\n5334445566\n31021977\n");
			d.r.delay(2000);
			d.click(100, 20);
			d.say("\u001b14121977\n");
			assertTrue("receiver", PosDriver.sent(lcs, "MMA3~", 30));
			d.say("1\n5566\n");
			assertTrue("otp", PosDriver.sent(lcs, "MMA9~", 30));
			assertTrue("paid", PosDriver.sent(lcs, "MMAF~", 30) && d.idc(":T:031:0001: +\\+00010010-000150000")
					&& lcs.handle("MMM0~0000~001~0001~0001~x~Y~1~R~" + code + "~").contains("TRANSFER ODENMIS"));
			// draw cash with the MoneyPay app's code: no money card, the code, the amount confirmed; the phone's password
			// mistyped, then right
			d.menus("18\n15\n2\n2\n\n48213\n");
			assertTrue("app code", PosDriver.sent(lcs, "MMP0~", 30));
			d.say("\n");
			assertTrue("password", PosDriver.sent(lcs, "MMP1~", 30));
			d.say("1111\n");
			assertTrue("mistyped", PosDriver.sent(lcs, "O~1111~", 30));
			d.say("4567\n");
			assertTrue("moneypay", PosDriver.sent(lcs, "MMPF~", 30) && d.idc(":T:031:0001: +\\+00010010-000030000")
					&& d.kept().getProperty("mpd.48213").startsWith("P:"));
		} finally {
			d.stop();
		}
	}
}
