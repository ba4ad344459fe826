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
 * report, cashier account), the money jobs (pickup, paid out, received on account), a sale with a
 * rate discount paid by cheque from the tender menu after the total, a customer sale with the customer's rate
 * and an amount discount, the cash count and the end of day (key lock X, store server stand-in), then the fiscal
 * Z report. The invoice runs on its own register with COPT0 on.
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

	/** the POS's refusals with code so far */
	int refusals(int code) throws Exception {
		return d.read("LogFile.txt").split("Return key: " + code + "\\s", -1).length;
	}

	/** types keys and waits for the POS to refuse them with code, then clears the message */
	void refused(String keys, int code) throws Exception {
		int n = refusals(code);
		d.keys(r, keys);
		for (int i = 0; i < 40 && refusals(code) == n; i++) Thread.sleep(250);
		assertTrue(keys.trim() + " refused", refusals(code) > n);
		d.clear();
	}

	/** a customer file (inq/S_HSHCLU.DAT) in the POS's folder with customer 123456: discount limit 15,0 % */
	void customer() throws Exception {
		java.nio.file.Files.write(d.dir.resolve("inq/S_HSHCLU.DAT"), String.format("%78s\r\n", "").repeat(64).getBytes());
		HshIo clu = d.hsh("CLU");
		clu.find(String.format("C1%14s", "123456"), -1);
		clu.init(String.format("C1%14s%s%-30s", "123456", "00000000" + "0150" + "0".repeat(20), "ORNEK MUSTERI"));
		clu.rewrite(clu.recno, 0);
		clu.close();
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
			customer();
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
			refused("9s", 8); // salesman: an unknown one is refused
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
			d.step(r, "1\n", fp, "EKMEK"); // rate discount: above the register's limit (10,0 %) refused, 10 % given
			refused("20i", 46);
			d.step(r, "10i", fp, "INDIRIM                  %1 -1,00");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 900");
			r.keyPress(KeyEvent.VK_SHIFT); // after the total the tender menu (Shift+F4): cheque (3), more than the balance refused
			r.keyPress(KeyEvent.VK_F4);
			r.keyRelease(KeyEvent.VK_F4);
			r.keyRelease(KeyEvent.VK_SHIFT);
			d.say("3\n");
			refused("1000\n", 46);
			d.step(r, "900\n", "data/S_IDC001.DAT", ":T:103:0001:                +00010010:000000900");
			menu("14\n"); // customer sale: an unknown customer refused, customer 123456 (limit 15,0 %) taken
			refused("999\n", 7);
			d.step(r, "123456\n", jrn, "ORNEK MUSTERI");
			d.step(r, "1\n", fp, "ORNEK MUSTERI");
			d.step(r, "i", fp, "INDIRIM                  %1 -1,50"); // the customer's rate
			d.step(r, "50$", fp, "INDIRIM                  %1 -0,50"); // an amount
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 800");
			d.step(r, "K", "data/S_IDC001.DAT", "          123456:04     1       800");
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
			assertTrue("system end of day as the terminal's: the money jobs on 11/2-11/4, not in 08/1 and 11/1", d.read(jrn).contains("TOPLAM 08/1              4         37,00")
					&& d.read(jrn).contains("TOPLAM 11/1              1         10,00") && d.read(jrn).contains("TOPLAM 11/4              1          2,00"));
			FiscalJobsTest.run(d.dir.toFile(), "FEOD"); // the fiscal Z, as after the POS's end of day
			assertTrue("Z report", d.read(fp).contains("TOPLAM 37,00 KDV 0,35 FIS SAYISI 4"));
		} finally {
			d.stop();
		}
	}

	/** the invoice (menu 5 item 3) on a register with COPT0 on: the customer's tax number (Enter without one refused), paid cash */
	@Test(timeout = 300000)
	public void invoice() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		try {
			java.nio.file.Files.write(d.dir.resolve("P_REGPAR.DAT"), d.read("P_REGPAR.DAT").replace("COPT0:00", "COPT0:01").getBytes("ISO-8859-1"));
			d.start();
			r = d.r;
			String fp = "fpsim_print.txt";
			d.step(r, "1\n", fp, "EKMEK                    %1 10,00");
			menu("5\n", "3\n");
			d.keys(r, "\n");
			d.clear();
			assertTrue("Enter without a tax number refused", d.read("LogFile.txt").contains("GiRiS HATALI"));
			d.keys(r, "1234567890\n");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.step(r, "C", fp, "TANIM               1234567890");
			assertTrue("invoice receipt", d.waitFor(fp, "TOPLAM 10,00", 30) && !d.read(fp).contains("FIS IPTAL")
					&& d.idc(":V:104:0001:      1234567890\\+00010010:000001000"));
		} finally {
			d.stop();
		}
	}
}
