package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import org.junit.Assume;
import org.junit.Test;

/**
 * After a cash sale, the journal query (menus: special functions, item 2) searches the fiscal
 * printer's electronic journal from its end for the sale's receipt number, shows that record's
 * lines, and on key 27 the journal's index list (EJrnDlg), which CLEAR closes.
 */
public class EJSearchTest {
	@Test(timeout = 300000)
	public void searchAndShow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		try {
			d.start();
			Robot r = d.r;
			d.step(r, "1\n", "fpsim_print.txt", "EKMEK                    %1 10,00");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.step(r, "1000C", "fpsim_print.txt", "TOPLAM 10,00");
			d.step(r, "O", "data/S_JRN001.DAT", "KAPAMA");
			String[] ej = d.read("fpsim_ej.txt").trim().split("\n");
			int no = Integer.parseInt(ej[ej.length - 1].split(" ")[3]), ind = ej.length; // record 0: the journal header
			d.keys(r, "v");
			r.delay(1000);
			for (String f : new String[] { "3\n", "2\n", "\n", no + "\n", "2\n", "2\n" }) { // menus, Z no, receipt no, type, from end
				for (char c : f.toCharArray()) d.type(r, c);
				r.delay(1500);
			}
			String idx = String.format("00 00 00 %02x ", ind), fis = "";
			for (byte b : ("FIS NO " + no).getBytes()) fis += String.format("%02x ", b);
			assertTrue("receipt found", d.waitFor("EJ RECEIVED:" + idx + fis, 10));
			assertTrue("its lines read", d.waitFor("EJ SEND:01 00 09 4b " + idx + "00 00 03 00", 10));
			r.keyPress(KeyEvent.VK_SHIFT); // key 27 (Shift+F4) closes the lines: the index list follows
			r.keyPress(KeyEvent.VK_F4);
			r.keyRelease(KeyEvent.VK_F4);
			r.keyRelease(KeyEvent.VK_SHIFT);
			assertTrue("index list", d.waitFor("2.input.key:27", 10) && d.waitFor("EJ SEND:01 00 05 42 00 00 00 00", 10));
			r.delay(2000);
			d.type(r, (char) 27); // CLEAR closes the index list, nothing chosen
			r.delay(3000);
			d.keys(r, "v"); // the POS takes keys again
			assertTrue("index list cleared", !d.read("LogFile.txt").contains("Action Failed"));
		} finally {
			d.stop();
		}
	}
}
