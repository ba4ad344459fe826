package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs through the event table (payment menu items 4-8) with the store server stand-in in this JVM
 * and the serial bank terminal's (tender 2 only): account tender (MT00), prepaid card (MTK0), customer points query
 * (MN09), card payment through the EFT server (ME00, reached through the store server's link).
 */
public class AccountPrepaidCardPaymentsTest {
	PosDriver d;
	LcsServerStub lcs;

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		// the customer has 5,00 TL left on the account
		lcs = d.lcs("phone.5551234567=9000555123456700\ncus.9000555123456700=ALI VELI\npts.9000555123456700=1500\n"
				+ "acc.9000555123456700=99500\n");
		// tender 4 is the account tender (EH0); prepaid card slot 16 (TROK) is item 1, 5 units
		Files.write(d.dir.resolve("P_REGPAR.DAT"), ("TRTM0:04EH0" + "0".repeat(35) + "\r\nTRTM1:03E00" + "0".repeat(35) + "\r\nEPSF0:" + "0".repeat(39) + "9\r\nTROK0:TURKCELL HAZIR KART " + String.format("%13s", "1") + "0000005\r\n")
				.getBytes(), StandardOpenOption.APPEND);
		Files.write(d.dir.resolve("MSG.EFT"), "0000000100000001".getBytes());
		// customers of the store server (TRRL column 8) with cards 900055... (TRBC, LCS column 20)
		java.nio.file.Path sto = d.dir.resolve("P_REGSTO.DAT");
		Files.write(sto, new String(Files.readAllBytes(sto)).replace("TRRL0:0000003000", "TRRL0:0000003100").getBytes());
		Files.write(sto, ("TRBC0:0900055000016000000" + "1" + " ".repeat(20) + "\r\n").getBytes(), StandardOpenOption.APPEND);
		// the serial bank terminal takes tender 2 only: tender 3 goes to the EFT server
		Files.write(d.dir.resolve("GARANTIPOS.EFT"), "MONEYPOS:1\r\nPOS:2\r\n".getBytes());
		d.wrap = new String[] { "com.talmeno.ecrsim.BankTerminalSim", "SIMBANK" };
		try {
			d.start("file.encoding=ISO-8859-9", "GARANTIPOS=SIMBANK");
			d.r.delay(3000);
			// account tender: a customer's sale (customer by phone), the whole 10,00 over the account's limit, then 5,00
			d.menus("18\n28\n");
			d.say("05551234567\n");
			assertTrue("MN05", PosDriver.sent(lcs, "MN05~05551234567~", 30));
			d.say("\n");
			d.step(d.r, "1\n", "data/S_JRN001.DAT", "9000555123456700");
			d.menus("6\n4\n");
			d.keys(d.r, "\n");
			assertTrue("refused", PosDriver.sent(lcs, "MT00~04~00~9000555123456700~9000555123456700~1000~", 30));
			d.clear();
			d.keys(d.r, "500\n");
			assertTrue("MT00 5,00", PosDriver.sent(lcs, "~9000555123456700~500~", 30));
			d.step(d.r, "C", "data/S_IDC001.DAT", ":T:104:0001:   0000000000001+00010010:000000500"); // the approval code
			assertTrue(lcs.handle("MT00~04~00~~9000555123456700~1~").contains("KALAN 0~") && !d.read("data/S_IDC001.DAT").matches("(?s).*:T:104:[^\n]*:000001000.*"));
			// prepaid card: slot 16 (TROK), a 9-digit phone number is asked again, then the number twice; approved, its item sold
			d.menus("6\n8\n");
			d.keys(d.r, "16\n");
			d.say("532111223\n5321112233\n5321112233\n");
			assertTrue("MTK0", PosDriver.sent(lcs, "~05321112233~5~1000~", 30) && !PosDriver.sent(lcs, "~00532111223~", 1));
			d.step(d.r, "C", "fpsim_print.txt", "EKMEK                    %1 50,00");
			assertTrue(d.waitFor("data/S_IDC001.DAT", ":S:100:0001:               1+00010010:000005000", 20));
			// customer points query: a card number too short (no MN09), then the customer's card: the points after the account payment
			d.menus("6\n6\n");
			d.swipe("21234567=");
			d.clear();
			assertTrue(d.waitFor("KART NUMARASI HATALI", 10) && !PosDriver.sent(lcs, "MN09~", 1));
			d.menus("6\n6\n");
			d.swipe("29000555123456700=2512");
			assertTrue("MN09", PosDriver.sent(lcs, "MN09~9000555123456700~", 30));
			d.clear();
			assertTrue(d.waitFor("KULLANILABILIR PUAN :  15,05", 10));
			// card payment through the EFT server (tender 3): a card with a wrong check digit is refused, then a good one
			d.step(d.r, "1\n", "fpsim_print.txt", "FIS NO 3");
			d.menus("6\n5\n");
			d.swipe("24506349116543215=2512101");
			d.keys(d.r, "\n");
			assertTrue("ME00", PosDriver.sent(lcs, "~4506349116543215=2512101~1000~", 30));
			d.clear();
			assertTrue(d.waitFor("Return key: 58", 10)); // the server's refusal shown
			d.menus("6\n5\n");
			d.swipe("24506349116543218=2512101");
			d.keys(d.r, "\n");
			assertTrue(d.waitFor("data/S_IDC001.DAT", ":T:103:0001:                +00010010:000001000", 30) && d.read("fpsim_print.txt").endsWith("TOPLAM 10,00 KDV 0,09\n")
					&& lcs.handle("ME00~0001~0001~0~001~~99~").contains("ISLEM ADEDI: 1\nTOPLAM: 1000~"));
		} finally {
			d.stop();
		}
	}
}
