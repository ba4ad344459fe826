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
 * İstanbulkart subscription loading (menu 300 item 9, the collection menu's 90, run as 98) and İstanbulkart matching by
 * the money card (project features 18, item 17, choice 2), with the store server stand-in in this JVM and the D10
 * terminal's (the contactless card's UID and its commands, the money card read with it).
 */
public class IstanbulkartSubscriptionTest {
	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		D10TerminalStub t = new D10TerminalStub("127.0.0.1", 20010);
		t.loyaltyCard = "9000555123456700"; // the customer's money card, read with the card
		PosDriver d = new PosDriver();
		// the card's subscription price; the collection's invoice customer
		LcsServerStub lcs = d.lcs("stc.MIST.04A1B2C3D4E5F6.abn=4000\ncus.9000555123456700=ALI VELI\n"
				+ "tax.1234567890=KADIKOY~ALI~VELI~A~B~CAD. 1~NO 2~KAT 3~D 4~ISTANBUL\n");
		Files.write(d.dir.resolve("GARANTIPOS.EFT"), "BANKID:016201YAPI KREDI\r\n".getBytes());
		// customers of the store server (TRRL column 8) with cards 900055... (TRBC, LCS column 20)
		java.nio.file.Path sto = d.dir.resolve("P_REGSTO.DAT");
		Files.write(sto, new String(Files.readAllBytes(sto)).replace("TRRL0:0000003000", "TRRL0:0000003100").getBytes());
		Files.write(sto, ("MEFT0:0311000000000000000000000000000000000000\r\nTRBC0:0900055000016000000" + "1" + " ".repeat(20) + "\r\n").getBytes(), StandardOpenOption.APPEND);
		Files.write(d.dir.resolve("P_REGPAR.DAT"), String.format("TRCT0:%-40s\r\n", "90ISTANBULKART ABONMAN").getBytes(), StandardOpenOption.APPEND);
		// the subscription's product (price type AD)
		Files.write(d.dir.resolve("P_REGIST.DAT"), "ISTTA:8690000000074\r\n".getBytes());
		d.items("8690000000074IST ABONMAN");
		d.wrap = new String[] { "d10terminal.SilentPort", "ECR" };
		try {
			d.start("ORTAK_POS=ECR");
			d.r.delay(5000);
			// a card with no subscription price at the store server: refused, nothing sold
			t.cardUid = "04FFFFFFFFFFFF";
			d.menus("6\n9\n9\n");
			d.say("1234567890\n\n90\n");
			assertTrue("money card", d.waitFor("Money Kart No : - Girilen Deger : 900055", 30));
			d.say("\n");
			d.clear();
			assertTrue("no price", d.waitFor("YUKLENECEK TUTAR MEVCUT DEGiL", 20));
			// the card's price (MISTA0) sold, paid in cash, then loaded onto the card (MISTA1/2) and recorded
			t.cardUid = "04A1B2C3D4E5F6";
			d.menus("6\n9\n9\n");
			d.say("1234567890\n\n90\n");
			d.r.delay(3000);
			d.say("\n");
			assertTrue("MISTA0", PosDriver.sent(lcs, "~M~9000555123456700~U~04A1B2C3D4E5F6~Q~", 30));
			assertTrue("sold", d.waitFor("data/S_JRN001.DAT", "IST ABONMAN" + " ".repeat(24) + "40,00", 30));
			d.keys(d.r, "TC");
			d.say("\n");
			assertTrue("subscribed", d.waitFor("data/S_IDC001.DAT", ":k:101:0001:  04A1B2C3D4E5F6+00010010:000004000", 30)
					&& PosDriver.sent(lcs, "MISTAF~D~0~", 10) && d.kept().getProperty("stc.MIST.04A1B2C3D4E5F6.abn.paid").equals("4000"));
			// matching by the money card: the card read on the terminal closes its dialog; the password is its last 4 digits
			d.menus("18\n17\n");
			d.say("2\n");
			d.r.delay(5000);
			d.say("\n\n");
			assertTrue("MISTK0", PosDriver.sent(lcs, "~M~9000555123456700~U~04A1B2C3D4E5F6~P~0~", 30));
			d.say("6700\n");
			assertTrue("MISTK1", PosDriver.sent(lcs, "~P~0~O~6700~", 30) && PosDriver.sent(lcs, "MISTKF~D~0~", 10));
			d.clear();
			d.say("\n"); // the balance query that follows
			d.r.delay(3000);
			d.clear();
			assertTrue("matched", d.waitFor("data/S_IDC001.DAT", ":x:012:0001:9000555123456700:04A1B2C3D4E5F6", 20)
					&& d.kept().getProperty("stc.MIST.04A1B2C3D4E5F6.cus").equals("9000555123456700"));
		} finally {
			d.stop();
		}
	}
}
