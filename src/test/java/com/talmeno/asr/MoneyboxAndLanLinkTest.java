package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs through the event table with the store server stand-in in this JVM: the
 * moneybox (a customer's change part into it, MKBA*), the PNR fast product's mistake case (MHU0,
 * MHUF), then the LAN link's exchanges: a register declared out (NL03) and the end of day, whose
 * terminal report the stand-in answers (NL08) from the journal lines the link sent it (NL01).
 */
public class MoneyboxAndLanLinkTest {
	PosDriver d;

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		String cus = "9000555123456700"; // a customer with 10,00 in the moneybox; register 2 took 5,00 cash
		LcsServerStub lcs = d.lcs("phone.5551234567=" + cus + "\ncus." + cus + "=ALI VELI\nbox." + cus + "=1000\n"
				+ "regtext.1101=NAKIT\nregtext.801=FIS\ntot.2.1101=1:1:500\n");
		Files.write(d.dir.resolve("P_REGPAR.DAT"), ("TRTM0:03KMB" + "0".repeat(35) + "\r\n").getBytes(), StandardOpenOption.APPEND);
		Files.write(d.dir.resolve("P_REGKBM.DAT"), "KBMA0:%s TL KUMBARAMA AKTARILDI\r\nKBMA1:%p TL PARAUSTU VERILDI\r\n".getBytes(), StandardOpenOption.APPEND);
		// customers of the store server (TRRL column 8) with cards 900055... (TRBC, LCS column 20)
		java.nio.file.Path sto = d.dir.resolve("P_REGSTO.DAT");
		Files.write(sto, new String(Files.readAllBytes(sto)).replace("TRRL0:0000003000", "TRRL0:0000003100").getBytes());
		Files.write(sto, ("TRBC0:0900055000016000000" + "1" + " ".repeat(20) + "\r\n").getBytes(), StandardOpenOption.APPEND);
		String jrn = "data/S_JRN001.DAT";
		try {
			d.start();
			d.r.delay(3000);
			// moneybox: the customer by phone (18, 28), a sale of 10,00 paid with 12,75 cash: the change below 5,00 into the box
			int n = d.read("LogFile.txt").split("Action1 Started", -1).length;
			d.menus("18\n28\n");
			for (int i = 0; i < 40 && d.read("LogFile.txt").split("Action1 Started", -1).length == n; i++) Thread.sleep(250);
			d.say("05551234567\n");
			assertTrue("MN05", PosDriver.sent(lcs, "MN05~05551234567~", 30));
			d.say("\n");
			d.step(d.r, "1\n", jrn, cus);
			d.step(d.r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.keys(d.r, "1275C");
			d.say("\n3\n"); // 2,75 into the box? yes; then only 1 (confirm) or 2 (cancel) is taken
			assertTrue("asked again", d.waitFor("Girilen Deger : 3", 10) && !PosDriver.sent(lcs, "MKBA1", 2));
			d.say("1\n");
			assertTrue("MKBA1", PosDriver.sent(lcs, "MKBA1~0000~001~001~0002~", 30) && PosDriver.sent(lcs, "~M~" + cus + "~A~1000~K~275~", 1));
			assertTrue("moneybox", d.waitFor(jrn, "2,75 TL KUMBARAMA AKTARILDI", 30) && d.waitFor(jrn, "0,00 TL PARAUSTU VERILDI", 5)
					&& d.waitFor(jrn, "KASA PARA GiRDi", 30)
					&& d.waitFor("data/S_IDC001.DAT", ":T:021:0001:                +00010010:000000275", 30)
					&& lcs.handle("MN05~05551234567~").contains("~KT~1275~"));
			assertTrue("journal lines", PosDriver.sent(lcs, ":T:101:0001:                +00000010-000000275", 30));
			// moneybox payment (payment menu 6, tender 3 KMB): 15,00 of a 20,00 sale is more than the box holds, 5,00 with the password
			n = d.read("LogFile.txt").split("Action1 Started", -1).length;
			d.menus("18\n28\n");
			for (int i = 0; i < 40 && d.read("LogFile.txt").split("Action1 Started", -1).length == n; i++) Thread.sleep(250);
			d.say("05551234567\n");
			d.say("\n");
			d.step(d.r, "1\n", jrn, "EKMEK");
			d.keys(d.r, "1\n");
			d.r.delay(2000);
			d.menus("6\n3\n");
			d.keys(d.r, "1500\n");
			assertTrue("over the box", !PosDriver.sent(lcs, "MKBM1", 4));
			d.clear();
			d.menus("6\n3\n");
			d.keys(d.r, "500\n");
			assertTrue("MKBM1", PosDriver.sent(lcs, "MKBM1~0000~001~001~", 30) && PosDriver.sent(lcs, "~M~" + cus + "~T~500~A~2000~", 1));
			d.r.delay(2000);
			d.say("6700\n");
			assertTrue("MKBM2", PosDriver.sent(lcs, "~T~500~O~6700~", 30));
			d.step(d.r, "1500C", "data/S_IDC001.DAT", ":T:101:0001:                +00010010:000001500");
			assertTrue("paid", d.read("data/S_IDC001.DAT").contains(":T:103:0001:                +00010010:000000500") && lcs.handle("MN05~05551234567~").contains("~KT~775~"));
			// PNR fast product (payment menu 6, its item 9, item 1): a category not in the list is asked again, then the exit key ends it (MHUF D 4)
			d.click(100, 20);
			d.menus("6\n9\n1\n");
			assertTrue("categories", PosDriver.sent(lcs, "MHU0~", 30));
			d.say("9\n");
			assertTrue("asked again", d.waitFor("Yapilan Secim : 9", 10) && !PosDriver.sent(lcs, "MHU1~", 1));
			d.r.keyPress(KeyEvent.VK_SHIFT); // the exit key (27): Shift+F4
			d.r.keyPress(KeyEvent.VK_F4);
			d.r.keyRelease(KeyEvent.VK_F4);
			d.r.keyRelease(KeyEvent.VK_SHIFT);
			d.r.delay(2000);
			d.clear();
			assertTrue("cancelled", PosDriver.sent(lcs, "~D~4~", 30) && PosDriver.sent(lcs, "MHUF~", 1));
			d.menus("8\n"); // cash count: 2 x 100 (key 2), no sale
			d.keys(d.r, "2KT");
			assertTrue("cash count", d.idc(":F:\\d{3}:\\d{4}: +:78 +2 +20000"));
			d.swipe("4x"); // the wedge keyboard's key lock to X: F11 4 X Enter
			// terminal out (10): register 0 is refused by the POS, register 2 is declared to the server
			d.menus("10\n");
			d.keys(d.r, "0\n");
			assertTrue("register 0", d.waitFor("Return key: 8", 10) && !PosDriver.sent(lcs, "NL03", 1));
			d.type(d.r, (char) 27);
			d.click(100, 20);
			d.keys(d.r, "2\n");
			assertTrue("declared", PosDriver.sent(lcs, "NL03~002~001~1~001~", 30) && lcs.handle("S:NL02~002~").equals("NL02~D~0~K~001~"));
			// end of day (9): the terminal report holds the store's totals: the two sales here (3 items; cash 10,00 and 15,00) and
			// register 2's, not the cash count
			d.menus("9\n");
			assertTrue("end of day", d.pos.waitFor(60, java.util.concurrent.TimeUnit.SECONDS) && d.read(jrn).contains("AC-99"));
			String rpt = d.read(jrn);
			assertTrue(rpt, rpt.contains("FIS                      3         30,00") && rpt.contains("NAKIT                    3         30,00"));
		} finally {
			d.stop();
		}
	}
}
