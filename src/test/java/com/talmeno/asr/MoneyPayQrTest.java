package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

import d10terminal.D10TerminalStub;

/**
 * Store-server jobs through the event table (menu 300 item 7, MoneyPay) with the store server stand-in in this JVM
 * and the D10 terminal's, which shows the QR code (no serial bank terminal: MoneyPay refuses beside it): the QR
 * payment (tender 5 of type PY0: MT17, the QR on the terminal, MT18, the summary MTPF); a MoneyPay loading after it.
 */
public class MoneyPayQrTest {
	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		new D10TerminalStub("127.0.0.1", 20010).loyaltyCard = "9000555123456700"; // the money card read at the loading
		PosDriver d = new PosDriver();
		// the customer's wallet reads the QR; its customer card
		LcsServerStub lcs = d.lcs("mp.wallet=9792001234567890\nmp.cus.9792001234567890=9000555123456700\ncus.9000555123456700=ALI VELI\n"
				+ "tax.1234567890=KADIKOY~ALI~VELI~A~B~CAD. 1~NO 2~KAT 3~D 4~ISTANBUL\n");
		// customers of the store server (TRRL column 8) with cards 900055... (TRBC, LCS column 20)
		java.nio.file.Path sto = d.dir.resolve("P_REGSTO.DAT");
		Files.write(sto, new String(Files.readAllBytes(sto)).replace("TRRL0:0000003000", "TRRL0:0000003100").getBytes());
		Files.write(sto, ("TRBC0:0900055000016000000" + "1" + " ".repeat(20) + "\r\n").getBytes(), StandardOpenOption.APPEND);
		Files.write(d.dir.resolve("P_REGPAR.DAT"), ("TRTM0:05PY0" + "0".repeat(35) + String.format("\r\nTRCT0:%-40s\r\n", "96MONEYPAY YUKLEME"))
				.getBytes(), StandardOpenOption.APPEND);
		// the MoneyPay loading (as CardLoadingsTest): its menu, amounts, commission
		Files.write(d.dir.resolve("P_REGPAY.DAT"), "MNP1:MONEYPAY SANAL KART:1\r\nYBRD:8690000000050\r\nYTTR:2000:5000\r\nHBRD:8690000000067\r\n".getBytes());
		d.items("8690000000050MONEYPAY YUKLEME", "8690000000067MONEYPAY KOMISYON");
		for (int i = 1; i < 6; i++) // tender 5's totals
			Files.write(d.dir.resolve("data/S_REG001.DAT"), ("150" + i + ":MONEYPAY    :00:0000      0       0          0\r\n").getBytes(), StandardOpenOption.APPEND);
		Files.write(d.dir.resolve("GARANTIPOS.EFT"), "BANKID:016201YAPI KREDI\r\n".getBytes());
		try {
			d.wrap = new String[] { "d10terminal.SilentPort", "ECR" };
			d.start("ORTAK_POS=ECR");
			String fp = "fpsim_print.txt";
			d.step(d.r, "1\n", fp, "EKMEK                    %1 10,00");
			// QR payment: the customer not ready (CLEAR at the reminder) sends nothing, then ready: paid from the wallet
			d.menus("6\n9\n7\n1\n");
			d.keys(d.r, "\n");
			d.say("\u001b\u001b");
			assertTrue(d.waitFor("SLEM SONLANDIRILDI", 20) && !PosDriver.sent(lcs, "MT17~", 1));
			d.menus("6\n9\n7\n1\n");
			d.keys(d.r, "\n");
			d.say("\n");
			assertTrue("MT18", PosDriver.sent(lcs, "MT18~", 30));
			// the payment and the agreement number (q 9/1) recorded, the summary sent, the wallet's balance down
			assertTrue(d.waitFor("data/S_IDC001.DAT", ":T:105:0001:                +00010010:000001000", 30));
			assertTrue(d.read("data/S_IDC001.DAT").contains(":q:191:0001:               1+") && d.waitFor(fp, "ODEME 10,00", 5));
			assertTrue(PosDriver.sent(lcs, "MTPF~", 10) && d.read("lcssim.state").contains("mp.9792001234567890=99000"));
			// customer sale by QR: CLEAR at the choice sends nothing; then QR: MN17, MN18 give the customer, whose sale
			// is paid by QR without a new code (MT20 with the customer's card)
			d.menus("6\n9\n7\n2\n");
			d.say("\u001b\u001b");
			assertTrue(!PosDriver.sent(lcs, "MN17~", 3));
			d.menus("6\n9\n7\n2\n");
			d.say("1\n\n");
			assertTrue("MN18", PosDriver.sent(lcs, "MN18~MP", 30));
			d.step(d.r, "1\n", "data/S_JRN001.DAT", "9000555123456700");
			d.menus("6\n9\n7\n1\n");
			d.keys(d.r, "\n");
			assertTrue("MT20", PosDriver.sent(lcs, "~K~9000555123456700~", 30));
			assertTrue(d.waitFor("data/S_IDC001.DAT", ":q:191:0001:               2+", 30) && d.read("data/S_IDC001.DAT").split(":T:105:").length == 3
					&& d.read("lcssim.state").contains("mp.9000555123456700=99000"));
			// a MoneyPay loading (96) right after: the QR sale's slip was ended, so the loading goes on; its receipt is its own
			d.menus("6\n9\n9\n");
			d.say("1234567890\n\n96\n");
			assertTrue("money card", d.waitFor("Musteri Kart No : - Girilen Deger : 900055", 30));
			d.say("1\n4506340000001231\n");
			d.say("1\n");
			assertTrue("MY18", PosDriver.sent(lcs, "MY18~", 30) && d.waitFor("data/S_JRN001.DAT", "MONEYPAY YUKLEME                   20,00", 30));
			d.say("\n");
			d.keys(d.r, "TC");
			assertTrue("MYPF", PosDriver.sent(lcs, "MYPF~", 30) && d.waitFor(fp, "MONEYPAY YUKLEME 450634", 10));
			String loading = d.read(fp).substring(d.read(fp).lastIndexOf("MONEYPAY ODEME"));
			assertTrue(loading, !d.read(fp).contains("FIS IPTAL") && loading.contains("ODEME 20,00\n") && !loading.contains("TOPLAM 10,00"));
		} finally {
			d.stop();
		}
	}
}
