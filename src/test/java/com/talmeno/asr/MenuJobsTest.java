package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import org.junit.Assume;
import org.junit.Test;

/**
 * Menu and tender jobs through the event table in one POS run: a sale paid by card (tender 2, booked
 * without a bank terminal). The money jobs, cash count and end of day need the menus key in the
 * ready state 70, which the table lacks (see SaleTest).
 */
public class MenuJobsTest {
	PosDriver d;
	Robot r;

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		try {
			d.start();
			r = d.r;
			String fp = "fpsim_print.txt";
			d.step(r, "1\n", fp, "EKMEK                    %1 10,00");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			int n = d.pressed(); // card: Shift+F6
			r.keyPress(KeyEvent.VK_SHIFT);
			r.keyPress(KeyEvent.VK_F6);
			r.keyRelease(KeyEvent.VK_F6);
			r.keyRelease(KeyEvent.VK_SHIFT);
			for (int i = 0; i < 30 && d.pressed() <= n + 1; i++) Thread.sleep(100);
			assertTrue("card payment", d.waitFor(fp, "ODEME 10,00", 30)
					&& d.read("data/S_IDC001.DAT").contains(":T:102:0001:                +00010010:000001000"));
		} finally {
			d.stop();
		}
	}
}
