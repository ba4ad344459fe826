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
 * Store-server jobs through the event table with the store server stand-in in this JVM and the
 * serial bank terminal stand-in (the contactless card's UID, its commands): İstanbulkart balance (MISTB), matching with
 * the customer's phone (MISTK), payment (MISTH).
 */
public class IstanbulkartTest {
	PosDriver d;

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		Files.write(d.dir.resolve("GARANTIPOS.EFT"), "MONEYPOS:1\r\nPOS:2\r\nTIMEOUTONY:20\r\nTIMEOUTIAD:20\r\nTIMEOUTBIL:20\r\nTIMEOUTUYG:20\r\n".getBytes());
		Files.write(d.dir.resolve("P_REGSTO.DAT"), ("MEFT0:0311000000000000000000000000000000000000\r\nTANI0:COM0192008100000110830000000000000000000\r\n")
				.getBytes(), StandardOpenOption.APPEND);
		Files.write(d.dir.resolve("P_REGPAR.DAT"), ("TRTM0:03IST" + "0".repeat(35) + "\r\n").getBytes(), StandardOpenOption.APPEND); // tender 3: the card
		LcsServerStub lcs = d.lcs("stc.MIST.00004018=2500\n"); // the card's balance at the store server
		d.wrap = new String[] { "com.talmeno.ecrsim.BankTerminalSim", "SIMBANK", "com.talmeno.ecrsim.LoyaltySim", "SIMPARO" };
		try {
			d.start("file.encoding=ISO-8859-9", "GARANTIPOS=SIMBANK", "PARO=SIMPARO");
			d.r.delay(3000);
			// İstanbulkart balance (project features 18, item 18): the exit key (Shift+F4) at the card prompt ends it unasked
			d.menus("18\n18\n");
			d.r.delay(1500);
			d.r.keyPress(KeyEvent.VK_SHIFT);
			d.r.keyPress(KeyEvent.VK_F4);
			d.r.keyRelease(KeyEvent.VK_F4);
			d.r.keyRelease(KeyEvent.VK_SHIFT);
			d.r.delay(2000);
			d.clear();
			assertTrue("ended", !PosDriver.sent(lcs, "MISTB", 3));
			// then the card the terminal reads (its UID) is asked for: the store server's balance of it
			d.menus("18\n18\n");
			d.say("\n");
			assertTrue("MISTB0", PosDriver.sent(lcs, "MISTB0~0000~001~0001~0002~", 30) && PosDriver.sent(lcs, "~U~00004018~", 1));
			d.r.delay(2000);
			d.clear();
			assertTrue("balance", d.waitFor("BAKiYE TUTARINIZ: 25,00", 20) && PosDriver.sent(lcs, "MISTBF~D~0~", 10));
			// matching with the customer's phone (item 17): a phone not starting with 05 is asked again,
			// then the card read, points moved, the one-time password (the phone's last 4 digits)
			d.menus("18\n17\n");
			d.say("1\n04321234567\n");
			d.clear();
			d.say("05321234567\n\n\n");
			assertTrue("MISTK0", PosDriver.sent(lcs, "~G~05321234567~U~00004018~P~0~", 30));
			d.say("4567\n");
			assertTrue("MISTK1", PosDriver.sent(lcs, "~P~0~O~4567~", 30) && PosDriver.sent(lcs, "MISTKF~D~0~", 10));
			d.clear();
			d.say("\n"); // the balance query that follows
			d.r.delay(3000);
			d.clear();
			assertTrue("matched", d.waitFor("data/S_IDC001.DAT", ":x:012:0001:05321234567     :00004018", 20));
			// payment (tender 3, type IST): 10,00 of 18,50 from the card; the same card again is refused, cash pays the rest
			d.step(d.r, "8690000000012\n", "fpsim_print.txt", "MAKARNA 500 GR");
			d.menus("6\n3\n");
			d.keys(d.r, "1000\n");
			d.say("\n");
			assertTrue("MISTH1", PosDriver.sent(lcs, "~Y~1000~U~00004018~B~0~K~", 30) && PosDriver.sent(lcs, "MISTHF~D~0~", 10));
			d.menus("6\n3\n");
			d.keys(d.r, "850\n");
			d.say("\n");
			d.r.delay(3000);
			d.clear();
			assertTrue("used before", d.waitFor("DAHA ONCE", 20)); // logged as the box closes
			d.keys(d.r, "C");
			assertTrue("paid", d.waitFor("data/S_IDC001.DAT", ":T:103:0001:                +00010010:000001000", 30)
					&& d.waitFor("fpsim_print.txt", "ODEME 10,00", 5) && d.read("lcssim.state").contains("stc.MIST.00004018=1500"));
		} finally {
			d.stop();
		}
	}
}
