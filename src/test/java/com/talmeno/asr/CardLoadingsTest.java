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
 * Card loadings through the event table (menu 300 item 9, the collection menu's 98, 94, 96) with the store server
 * stand-in in this JVM and the D10 terminal's (the contactless card's UID and its commands): İstanbulkart (MISTY) and
 * Asis (MASKY) loadings paid whole in cash, then loaded onto the card; MoneyPay loading of a virtual card (MY18); the
 * İstanbulkart and Asis customer sales, whose dialogs wait for the card read on the terminal.
 */
public class CardLoadingsTest {
	@Test(timeout = 900000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		D10TerminalStub t = new D10TerminalStub("127.0.0.1", 20010);
		t.cardUid = "04A1B2C3D4E5F6";
		t.loyaltyCard = "9000555123456700"; // the customer's money card, read with the card
		PosDriver d = new PosDriver();
		// the card's balances, matched to a customer's phone; the collection's invoice customer
		LcsServerStub lcs = d.lcs("stc.MIST.04A1B2C3D4E5F6=2500\nstc.MASK.04A1B2C3D4E5F6=4200\nstc.MIST.04A1B2C3D4E5F6.cus=05321234567\n"
				+ "stc.MASK.04A1B2C3D4E5F6.cus=05321234567\nphone.5321234567=9000555123456700\ncus.9000555123456700=ALI VELI\n"
				+ "tax.1234567890=KADIKOY~ALI~VELI~A~B~CAD. 1~NO 2~KAT 3~D 4~ISTANBUL\n");
		Files.write(d.dir.resolve("GARANTIPOS.EFT"), "BANKID:016201YAPI KREDI\r\n".getBytes());
		// customers of the store server (TRRL column 8) with cards 900055... (TRBC, LCS column 20)
		java.nio.file.Path sto = d.dir.resolve("P_REGSTO.DAT");
		Files.write(sto, new String(Files.readAllBytes(sto)).replace("TRRL0:0000003000", "TRRL0:0000003100").getBytes());
		Files.write(sto, ("MEFT0:0311000000000000000000000000000000000000\r\nTRBC0:0900055000016000000" + "1" + " ".repeat(20) + "\r\n").getBytes(), StandardOpenOption.APPEND);
		Files.write(d.dir.resolve("P_REGPAR.DAT"), String.format("TRCT0:%-40s\r\nTRCT1:%-40s\r\nTRCT2:%-40s\r\n", "98ISTANBULKART YUKLEME",
				"94ASIS KART YUKLEME", "96MONEYPAY YUKLEME").getBytes(), StandardOpenOption.APPEND);
		// the loading products (price type AD), the amount typed: İstanbulkart paid in cash, Asis; MoneyPay's menu, amounts, commission
		Files.write(d.dir.resolve("P_REGIST.DAT"), "ISTKT:0:8690000000036\r\nISTYO:1\r\n".getBytes());
		Files.write(d.dir.resolve("P_REGASK.DAT"), "MASKTT:0:8690000000043\r\n".getBytes());
		Files.write(d.dir.resolve("P_REGPAY.DAT"), "MNP1:MONEYPAY SANAL KART:1\r\nYBRD:8690000000050\r\nYTTR:2000:5000\r\nHBRD:8690000000067\r\n".getBytes());
		d.items("8690000000036IST KART YUKLEME", "8690000000043ASIS KART YUKLEME", "8690000000050MONEYPAY YUKLEME", "8690000000067MONEYPAY KOMISYON");
		d.wrap = new String[] { "d10terminal.SilentPort", "ECR" };
		try {
			d.start("ORTAK_POS=ECR");
			d.r.delay(5000);
			// İstanbulkart: the collection's customer (tax number), 98, the money card read on the terminal, the amount typed (25,00)
			d.menus("6\n9\n9\n");
			d.say("1234567890\n\n98\n");
			assertTrue("money card", d.waitFor("Money Kart No : - Girilen Deger : 900055", 30));
			d.say("1\n2500\n");
			assertTrue("sold", d.waitFor("data/S_JRN001.DAT", "IST KART YUKLEME                   25,00", 30));
			// paid in part: refused (the load is paid whole); then whole, in cash: the card read, its command, loaded
			d.keys(d.r, "T");
			d.keys(d.r, "1000C");
			d.clear();
			assertTrue("whole", d.waitFor("ODEME TUTARI", 20));
			d.keys(d.r, "C");
			d.say("\n");
			assertTrue("MISTY1", PosDriver.sent(lcs, "MISTY1~", 30) && PosDriver.sent(lcs, "~M~9000555123456700~Y~2500~U~04A1B2C3D4E5F6~T~1~K~9000~", 1));
			assertTrue("loaded", d.waitFor("data/S_IDC001.DAT", ":k:101:0001:  04A1B2C3D4E5F6+00010010:000002500", 30)
					&& PosDriver.sent(lcs, "MISTYF~D~0~", 10) && d.kept().getProperty("stc.MIST.04A1B2C3D4E5F6").equals("5000"));
			// Asis (94): the money card, the amount typed: 0 is refused, then 30,00; paid in cash, loaded onto the card
			d.menus("6\n9\n9\n");
			d.say("1234567890\n\n94\n");
			assertTrue("Asis money card", d.waitFor("Money Kart No : - Girilen Deger : 900055", 30));
			d.say("1\n0\n");
			d.clear();
			assertTrue("zero", d.waitFor("0 TL iLE iSLEM YAPILAMAZ", 20));
			d.say("3000\n");
			assertTrue("Asis sold", d.waitFor("data/S_JRN001.DAT", "ASIS KART YUKLEME                  30,00", 30));
			d.keys(d.r, "TC");
			d.say("\n");
			assertTrue("MASKY1", PosDriver.sent(lcs, "MASKY1~", 30) && PosDriver.sent(lcs, "~M~9000555123456700~Y~3000~U~04A1B2C3D4E5F6~", 1));
			assertTrue("Asis loaded", d.waitFor("data/S_IDC001.DAT", ":k:107:0001:  04A1B2C3D4E5F6", 30)
					&& PosDriver.sent(lcs, "MASKYF~", 10) && d.kept().getProperty("stc.MASK.04A1B2C3D4E5F6").equals("7200"));
			// MoneyPay (96): the money card, its menu (a virtual card), the card number left empty is asked again, 20,00
			d.menus("6\n9\n9\n");
			d.say("1234567890\n\n96\n");
			assertTrue("MoneyPay money card", d.waitFor("Musteri Kart No : - Girilen Deger : 900055", 30));
			d.say("1\n\n");
			d.clear();
			assertTrue("empty", d.waitFor("BOS GECiLEMEZ", 20));
			d.say("4506340000001231\n");
			d.say("1\n");
			assertTrue("MY18", PosDriver.sent(lcs, "MY18~", 30) && PosDriver.sent(lcs, "~T~2000~K~4506340000001231~A~1~", 1));
			assertTrue("MoneyPay sold", d.waitFor("data/S_JRN001.DAT", "MONEYPAY YUKLEME                   20,00", 30));
			d.say("\n"); // "go on with the payment"
			d.keys(d.r, "TC");
			assertTrue("MoneyPay loaded", PosDriver.sent(lcs, "MYPF~", 30) && d.kept().getProperty("mp.4506340000001231").equals("102000"));
			// customer sales by the card the terminal reads: İstanbulkart (MN34), Asis (MN22) give the customer matched to it
			d.menus("18\n16\n");
			assertTrue("MN34", PosDriver.sent(lcs, "MN34~04A1B2C3D4E5F6~", 30));
			d.say("\n"); // the customer's name shown
			d.step(d.r, "1\n", "data/S_JRN001.DAT", "#9000555123456700");
			d.keys(d.r, "TC");
			d.menus("18\n10\n");
			assertTrue("MN22", PosDriver.sent(lcs, "MN22~04A1B2C3D4E5F6~", 30));
			d.say("\n");
			assertTrue("Asis customer sale", d.waitFor("Baslatilan Musteri Satisi Adimi : 10", 30));
		} finally {
			d.stop();
		}
	}
}
