package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.Assume;
import org.junit.Test;

/**
 * Menu and tender jobs through the event table in one POS run: a sale paid by card (tender 2, booked
 * without a bank terminal), a cash sale under a salesman, the reports (activity, salesman, cashier
 * report, cashier account), the money jobs (pickup, paid out, received on account), the cash count
 * and the end of day (key lock X, store server stand-in), then the fiscal Z report.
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
			try { // the store server: the end of day needs it (an earlier test's stand-in may serve the port already)
				new com.talmeno.lcssim.LcsServerStub(d.dir.resolve("lcssim.state").toFile()).listen(2011);
			} catch (java.net.BindException e) {
			}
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
					&& d.waitFor("data/S_IDC001.DAT", ":T:102:0001:                +00010010:000001000", 10));
			String jrn = "data/S_JRN001.DAT", c = "NAKIT                              ";
			d.keys(r, "9s"); // salesman: an unknown one is refused
			assertTrue("salesman 9", d.waitFor("Return key: 8", 5));
			d.type(r, (char) 27);
			d.keys(r, "1s"); // salesman 1 (its line is printed with the next item)
			d.step(r, "1\n", fp, "SATICI       0001   SATICI 1");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.keys(r, "1000C"); // drawer: 10,00; the sign-on and the card sale had the numbers 1 and 2
			assertTrue("the next transaction number", d.idc("0003:\\d{3}:T:101:0001:                \\+00010010:000001000"));
			menu("2\n", "4\n"); // the reports: activity, salesman, cashier report, cashier account
			menu("2\n", "10\n");
			menu("2\n", "2\n");
			menu("2\n", "6\n");
			assertTrue("reports", d.waitFor(fp, "AC-65", 30));
			String rpt = d.read(fp).substring(d.read(fp).indexOf("AKTiViTE  RAPORU"));
			assertTrue(rpt, rpt.contains("TOPLAM                   2         20,00") // the items of both sales, once
					&& rpt.contains("SATICI 0001              1         10,00") && rpt.contains("TOPLAM 01/1              2         20,00")
					&& rpt.contains("HESAP                    0         10,00"));
			menu("7\n", "2\n"); // pickup: more than the drawer holds is refused
			d.keys(r, "10000C");
			assertTrue("pickup > cash", d.waitFor("Return key: 46", 5));
			d.type(r, (char) 27);
			d.step(r, "500C\n", jrn, c + "-5,00");
			menu("7\n", "4\n"); // paid out
			d.step(r, "200C\n", jrn, c + "-2,00");
			menu("7\n", "3\n"); // received on account
			d.step(r, "13700C\n", jrn, c.substring(0, 34) + "137,00");
			menu("8\n"); // cash count: 1 x 100 (key 2), 2 x 20 (key 4) = the 140,00 the drawer should hold
			d.step(r, "1K2OT", jrn, "KALAN                               0,00");
			menu("9\n"); // end of day: refused with the key lock at N/R
			d.type(r, (char) 27);
			assertTrue("turn the key", d.waitFor("ANAHTARI", 5)); // logged as the message is cleared
			r.delay(500);
			r.mouseMove(100, 20); // the closed dialog took the focus: a click on the header gives it back
			r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			r.delay(500);
			int f11 = d.pressed();
			r.keyPress(KeyEvent.VK_F11); // the wedge keyboard's key lock to X: F11 4 X Enter
			r.keyRelease(KeyEvent.VK_F11);
			for (int i = 0; i < 30 && d.pressed() <= f11; i++) Thread.sleep(100); // F11 taken before the rest
			d.keys(r, "4x\n");
			menu("9\n");
			assertTrue("end of day", d.pos.waitFor(60, java.util.concurrent.TimeUnit.SECONDS) && d.pos.exitValue() == 4
					&& d.read(jrn).contains("AC-99"));
			FiscalJobsTest.run(d.dir.toFile(), "FEOD"); // the fiscal Z, as after the POS's end of day
			assertTrue("Z report", d.read(fp).contains("TOPLAM 20,00 KDV 0,18 FIS SAYISI 2"));
		} finally {
			d.stop();
		}
	}
}
