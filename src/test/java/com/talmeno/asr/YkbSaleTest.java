package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

/**
 * A card sale through the serial bank terminal (GARANTIPOS, the stand-in's port; tender 2 an EFT tender) with the
 * loyalty engine (TANI, PARO: the stand-in's port) told of the transaction, its item and its end: the card
 * key reads the card, sends the authorisation (MigEFT.YKB__Authorize), takes the terminal's slips and books the
 * payment with the card number once the terminal approves it; the terminal's basket display gets the item (GdSales);
 * the EFT void key ('c', EVENT.TBL line 91, MigEFT.VoidStart) after the tender number voids a card payment
 * (GdTrans.action7, MigEFT.DoVoid). With the loyalty engine's discounts allowed (TANI0 columns 38-39) its item discount
 * is booked once. The card read shows the payment menu (MigEFT.GEFT__CheckSpecialSale) of the card's bank: installments
 * up to the count of BANKTLIM.EFT within the store's installment amount (MI00, GD), points of BANKPUAN.EFT.
 */
public class YkbSaleTest {
	@Test(timeout = 300000)
	public void cardSale() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		try {
			// the terminal's acquirer 64 is bank 06 (BANKID)
			Files.write(d.dir.resolve("GARANTIPOS.EFT"), "MONEYPOS:1\r\nPOS:2\r\nTIMEOUTONY:20\r\nTIMEOUTIAD:20\r\nTIMEOUTBIL:20\r\nTIMEOUTUYG:20\r\nBANKID:016406YKB\r\n".getBytes());
			// the engine's discounts allowed (TANI0 columns 38-39); MI00 at the total (TRPS 2, LASP): the store's installment amount
			Files.write(d.dir.resolve("P_REGSTO.DAT"), ("MEFT0:0311000000000000000000000000000000000000\r\nTANI0:COM0192008100000110830000000000000000011\r\n"
					+ "TRTM1:02E0000000000000*000000000000000000000000\r\n").getBytes(), StandardOpenOption.APPEND);
			Files.write(d.dir.resolve("P_REGPAR.DAT"), ("LASP0:" + "0".repeat(40) + "\r\nTRPS0:2" + "0".repeat(39) + "\r\n").getBytes(), StandardOpenOption.APPEND);
			com.talmeno.lcssim.LcsServerStub lcs = d.lcs("taksit=1\n");
			lcs.listen(6553);
			d.wrap = new String[] { "com.talmeno.ecrsim.BankTerminalSim", "SIMBANK", "com.talmeno.ecrsim.LoyaltySim", "SIMPARO" };
			d.start("file.encoding=ISO-8859-9", "GARANTIPOS=SIMBANK", "PARO=SIMPARO", "banksim.lostslip=3");
			d.step(d.r, "1\n", "fpsim_print.txt", "EKMEK                    %1 10,00");
			d.step(d.r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.step(d.r, "2000K", "LogFile.txt", "Return key: 46"); // more than the balance on a card: refused before the terminal
			D10PosTest.type(d, "\u001b");
			d.step(d.r, "K", "data/S_IDC001.DAT", ":T:102:0001:454360******4018+00010010:000001000"); // card payment
			assertTrue(d.waitFor("CHS001.SLP", "MUSTERI NUSHASI", 20)); // the terminal's slips
			assertTrue(d.read("parosim_log.txt").contains("STTX1|2||1\nITEM01|1|EKMEK|1|AD|0000000001000|0\nENTX1|1|0000000001000|")); // the loyalty engine
			assertTrue(d.read("banksim.state").contains("tx.64.1=1|1000|0|1|4543600000004018|")); // the terminal's sale, STAN 1
			assertTrue(d.read("banksim_display.txt").contains("--- ALISVERIS ---\nEKMEK                               10,00 TOPLAM 10,00\n--- KAPANDI 10,00 ---")); // the basket display
			D10PosTest.menu(d, "18\n", "5\n"); // point query: the card (10 points from the sale) from the terminal
			assertTrue("points", d.waitFor("00 29 06 00 00 00 00 00 10 03", 20));
			D10PosTest.type(d, "\u001b"); // the dialog (points 0,10) closed with CLEAR
			d.step(d.r, "1c", "LogFile.txt", "Return key: 7"); // EFT void of tender 1 (cash, no EFT tender): refused
			D10PosTest.type(d, "\u001b");
			assertTrue(d.read("banksim.state").contains("stan=1"));
			d.keys(d.r, "2c"); // EFT void of a tender 2 payment: card, transaction number, amount to the terminal
			D10PosTest.type(d, "4543600000004018\n1\n1000\n");
			assertTrue("void", d.waitFor("data/S_JRN001.DAT", "LEM iPTALi*", 30));
			assertTrue(d.read("banksim.state").contains("tx.64.2=3|1000|0|2|4543600000004018|")); // MigEFT.YKB__Authorize(-1): main type 3
			D10PosTest.menu(d, "18\n", "25\n"); // end of day: one report per bank, the batches closed
			assertTrue("end of day", d.waitFor("CHS001.SLP", "GUN SONU RAPORU  BANKA 62", 30));
			assertTrue(d.read("CHS001.SLP").contains(" SATIS    1           10,00"));
			assertTrue(d.read("CHS001.SLP").contains(" IADE     1           10,00"));
			assertTrue(d.read("banksim.state").contains("batch.64=2"));
			d.keys(d.r, "1\n"); // a sale whose slips don't come after the approval (STAN 3): asked again (0x52) at its end
			d.r.delay(2000);
			d.keys(d.r, "T");
			d.r.delay(2000);
			d.keys(d.r, "K");
			assertTrue("slip again", d.waitFor("Slip Istek Talebi Basarili", 40));
			assertTrue(d.read("CHS001.SLP").contains("BANKA 64  TEKRAR BASIM"));
			// the engine's discount: 10% of three of one item (3,00), booked once as the item's
			d.keys(d.r, "3*1\n");
			d.r.delay(2000);
			d.step(d.r, "T", "parosim_log.txt", "ENTX1|3|0000000003000|");
			d.say("\n"); // the discount confirmed
			d.keys(d.r, "C");
			assertTrue("engine discount", d.waitFor("fpsim_print.txt", "INDIRIM                  %1 -3,00\nODEME 27,00", 30));
			assertTrue(d.read("fpsim_print.txt").split("INDIRIM ", -1).length == 2);
			assertTrue(d.idc("C:170:0001:               1\\+00010010-000000300\r\n[^\n]*T:101:0001:               1\\+00010010:000002700"));
			// the payment menu: bank 06 gives up to 3 installments from 0,00 and 6 from 100,00 (BANKTLIM.EFT) and its points
			// (BANKPUAN.EFT); 9 installments (more than 3) refused, then 2 for 5,00 of the store's 10,00; 0,10 by points
			Files.write(d.dir.resolve("BANKTLIM.EFT"), "06030\r\n060610000\r\n".getBytes());
			Files.write(d.dir.resolve("BANKPUAN.EFT"), "0601WORLD PUAN\r\n".getBytes());
			d.keys(d.r, "1\n");
			d.r.delay(2000);
			d.keys(d.r, "T");
			assertTrue("MI00", PosDriver.sent(lcs, "MI00~S:100:0001:", 30));
			d.r.delay(2000);
			d.keys(d.r, "500K");
			d.say("3\n");
			d.say("9\n");
			d.clear(); // the maximum not confirmed
			d.clear();
			assertTrue(d.read("LogFile.txt").contains("MAKSiMUM 3 TAKSiT UYGULANABiLiR"));
			assertTrue(d.waitFor("Return key: 38", 10));
			D10PosTest.type(d, "\u001b");
			assertTrue(d.read("banksim.state").contains("stan=3"));
			d.keys(d.r, "500K");
			d.say("3\n");
			d.say("2\n");
			assertTrue("installments", d.waitFor("banksim.state", "|500|2|4|4543600000004018|", 30));
			assertTrue(d.waitFor("CHS001.SLP", "SATIS 2 TAKSIT", 30));
			d.keys(d.r, "10K");
			d.say("2\n");
			assertTrue("points", d.waitFor("banksim.state", "|10|0|5|4543600000004018|", 30));
			d.keys(d.r, "C");
			assertTrue(d.waitFor("CHS001.SLP", "PUAN ILE SATIS", 30));
			assertTrue(d.idc("T:102:0001:454360\\*{6}4018\\+00010010:000000500\r\n[^\n]*T:102:0001:454360\\*{6}4018\\+00010010:000000010"));
		} finally {
			d.stop();
		}
	}
}
