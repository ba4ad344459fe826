package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;

import org.junit.Assume;
import org.junit.Test;

/**
 * A second start in the same register folder after a sale, with the cashier still signed on when
 * the POS stopped: it comes up at the sign-on screen, keeps the day's transactions, journal and
 * transaction number, and the register report counts the sales of both runs.
 */
public class RestartTest {
	@Test(timeout = 300000)
	public void secondStartKeepsTheDay() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		try {
			d.start();
			String fp = "fpsim_print.txt", idc = "data/S_IDC001.DAT", jrn = "data/S_JRN001.DAT";
			d.step(d.r, "1\n", fp, "EKMEK");
			d.step(d.r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.step(d.r, "1000C", fp, "TOPLAM 10,00");
			String idc1 = d.read(idc), jrn1 = d.read(jrn);
			d.restart();
			Robot r = d.r;
			assertTrue(d.read("LogFile.txt"), d.read("LogFile.txt").contains("GdCmos.POS Transaction number :1"));
			assertTrue(d.read(idc).startsWith(idc1) && d.read(jrn).startsWith(jrn1));
			d.step(r, "2\n", fp, "SUT 1 LT                 %1 25,00");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 2500");
			d.step(r, "2500C", fp, "TOPLAM 25,00");
			d.waitFor(idc, ":0004:001:S:", 10); // the records are written after the receipt
			assertTrue(d.read(idc), d.read(idc).substring(idc1.length()).contains(":0004:001:S:")); // after the sign-ons 1 and 3, the sale 2
			d.step(r, "O", jrn, "KAPAMA");
			d.keys(r, "v");
			r.delay(1000);
			for (char c : "2\n1\n".toCharArray()) d.type(r, c);
			assertTrue("X report", d.waitFor(jrn, "NAKIT                    2         35,00", 30));
		} finally {
			d.stop();
		}
	}
}
