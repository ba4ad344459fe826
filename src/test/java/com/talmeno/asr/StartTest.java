package com.talmeno.asr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

/**
 * Starts the POS from a copy of register/ on the display (xvfb-run) with no caught exception in its
 * log, signs cashier 1 on and runs a sale through the event table: PLU, barcode, quantity, item
 * void, discount, subtotal, total, cash with change, a second sale with a rate discount on a 20 % item, sign off,
 * then the register (X) report from the menus.
 */
public class StartTest {
	@Test(timeout = 300000)
	public void signOnAndSell() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		try {
			d.start();
			assertFalse("a caught exception at start", d.read("LogFile.txt").contains("\tat "));
			Robot r = d.r;
			String fp = "fpsim_print.txt", jrn = "data/S_JRN001.DAT";
			d.step(r, "1\n", fp, "EKMEK                    %1 10,00");
			d.step(r, "8690000000012\n", fp, "MAKARNA 500 GR           %10 18,50");
			d.step(r, "3*2\n", fp, "SUT 1 LT                 %1 75,00");
			d.step(r, "-2\n", fp, "SUT 1 LT                 %1 -25,00");
			d.step(r, "100$", fp, "INDIRIM                  %10 "); // the subtotal discount shared over %1 (60,00) and %10 (18,50)
			d.step(r, "S", fp, "ARA TOPLAM 77,50");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 7750");
			d.step(r, "10000C", fp, "TOPLAM 77,50 KDV 2,25");
			String idc = d.read("data/S_IDC001.DAT");
			assertTrue(idc, idc.contains("   8690000000012+00010010:000001850") && idc.contains(":T:101:0001:                +00010010:000010000")
					&& idc.contains("+00000010-000002250")); // the cash and the change
			assertTrue(Files.exists(d.dir.resolve("data/S_TRA001.DAT")));
			d.step(r, "4\n10i", fp, "INDIRIM                  %20 -12,99"); // a rate discount at its item's VAT group
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 11691");
			d.step(r, "11691C", fp, "TOPLAM 116,91 KDV 19,49");
			d.step(r, "O", jrn, "KAPAMA");
			d.keys(r, "v");
			r.delay(1000);
			for (char c : "2\n1\n".toCharArray()) d.type(r, c); // the menus (dialogs) take them unlogged
			assertTrue("X report", d.waitFor(jrn, "NAKIT                    2        194,41", 30));
		} finally {
			d.stop();
		}
	}

	/** an item whose linked item is missing stays sold with the link refused, and the next item sells at its own price */
	@Test(timeout = 300000)
	public void itemAfterAMissingLinkSellsAtItsOwnPrice() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		HshIo plu = d.hsh("PLU");
		plu.find(String.format("%16s", "8690000000036"), -1);
		plu.init(String.format("%16s00010000" + "00  00010099%-20s0    000000000%08d", "8690000000036", "SISE DEPOZITOLU", 500));
		plu.rewrite(plu.recno, 0);
		plu.close();
		try {
			d.start();
			String fp = "fpsim_print.txt";
			d.step(d.r, "8690000000036\n", fp, "SISE DEPOZITOLU          %1 5,00");
			d.clear();
			d.step(d.r, "1\n", fp, "EKMEK                    %1 10,00");
		} finally {
			d.stop();
		}
	}
}
