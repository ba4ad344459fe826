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

	/** opens the menus (key v) and picks an item on each menu level */
	void menu(String... items) throws Exception {
		d.keys(r, "v");
		for (String s : items) {
			r.delay(1000);
			for (char c : s.toCharArray()) d.type(r, c);
		}
		r.delay(1000);
	}

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		try {
			d.start();
			System.out.println(d.dir); // DEBUG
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
			String jrn = "data/S_JRN001.DAT";
			d.step(r, "1\n", fp, "EKMEK");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.step(r, "1000C", "data/S_IDC001.DAT", ":T:101:"); // the drawer holds 10,00
			menu("7\n", "2\n"); // pickup
			d.keys(r, "10000C"); // more than the drawer holds: refused
			r.delay(1000);
			d.type(r, (char) 27);
			d.keys(r, "500C\n");
			Thread.sleep(3000);
			menu("7\n", "4\n"); // paid out
			d.keys(r, "200C\n");
			Thread.sleep(3000);
			menu("7\n", "3\n"); // received on account
			d.keys(r, "13700C\n");
			Thread.sleep(3000);
			menu("8\n"); // cash count: 1 x 100 (key 2), 2 x 20 (key 4)
			d.keys(r, "1K2OT");
			Thread.sleep(3000);
			menu("9\n"); // end of day at N/R: refused
			r.delay(1000);
			d.type(r, (char) 27);
			r.keyPress(KeyEvent.VK_F11); // the wedge keyboard's key lock to X: F11 4 X Enter
			r.keyRelease(KeyEvent.VK_F11);
			for (char c : "4x\n".toCharArray()) d.type(r, c);
			r.delay(1000);
			menu("9\n");
			Thread.sleep(8000);
			System.out.println(d.read(jrn));
			System.out.println(d.read(fp));
		} finally {
			d.stop();
		}
	}
}
