package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs through the event table with the store server stand-in in this JVM: digital products (menu 300
 * item 4, collection 92 of the TRCT menu: MUYT0, the product sold, MUYTF at the end), product financing (tender 3 of
 * type UF0: bank, reference, MUF0, identity and password, MUF1, the summary MUFF) and the same tender in a return (MUG0/MUG1/MUGF).
 */
public class DigitalProductFinancingTest {
	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		Files.write(d.dir.resolve("P_REGPAR.DAT"), String.format("TRCT0:%-40s\r\nTRTM0:03UF0%s\r\n", "92DIJITAL URUN", "0".repeat(35)).getBytes(),
				StandardOpenOption.APPEND);
		Files.write(d.dir.resolve("P_REGUFD.DAT"), "BANK0:ORNEK BANKA:0062\r\n".getBytes());
		// a game code of 50,00 TL, at most 2 asked; its item 8690000000029 made a digital product (type AD)
		Files.write(d.dir.resolve("P_REGUYT.DAT"), "TALTM:1:OYUN\r\nTALTU:1:OYUN KODU 50:5000:8690000000029:0:2:1:1:1\r\n".getBytes());
		Path plu = d.dir.resolve("inq/S_HSHPLU.DAT");
		Files.write(plu, new String(Files.readAllBytes(plu), "ISO-8859-1").replace("86900000000290004000200  ", "86900000000290004000200AD").getBytes("ISO-8859-1"));
		// the collection's customer; the bank's customer of the financing reference 12345678
		LcsServerStub lcs = d.lcs("tax.1234567890=KADIKOY~ALI~VELI~A~B~CAD. 1~NO 2~KAT 3~D 4~ISTANBUL\npf.12345678=ALI~VELI~10000000146~01011980~5321112233\n");
		try {
			d.start();
			d.r.delay(8000);
			// digital products: the customer by tax number, collection 92, category and product; 3 is over the limit of 2
			d.menus("6\n9\n4\n");
			d.say("1234567890\n\n92\n1\n1\n");
			d.say("3\n");
			d.clear();
			assertTrue(d.waitFor("2 ADET", 10) && !PosDriver.sent(lcs, "MUYT0~", 1));
			d.say("1\n");
			assertTrue("MUYT0", PosDriver.sent(lcs, "~A~1~U~8690000000029~5000~1~M~~", 30));
			d.clear();
			d.step(d.r, "T", "fpsim_print.txt", "50,00");
			d.keys(d.r, "C");
			assertTrue(d.waitFor("fpsim_print.txt", "ODEME 50,00", 30) && d.waitFor("data/S_IDC001.DAT", "8690000000029+00010010:000005000", 20) && PosDriver.sent(lcs, "MUYTF~", 10) && PosDriver.sent(lcs, "~D~0~A~1~", 1));
			// product financing: a sale paid by tender 3; a reference of 7 digits is asked again, then 8
			d.step(d.r, "8690000000012\n", "fpsim_print.txt", "MAKARNA 500 GR");
			d.menus("6\n3\n");
			d.keys(d.r, "\n");
			d.say("1\n1234567\n");
			d.clear();
			assertTrue(d.waitFor("8 HANE", 10) && !PosDriver.sent(lcs, "MUF0~", 1));
			d.say("12345678\n");
			assertTrue("MUF0", PosDriver.sent(lcs, "~R~12345678~B~0062~T~1850~1850~1850~", 30));
			// the identity confirmed (1); the password sent to the phone mistyped, asked again (D 3), then right
			d.say("1\n0000\n");
			assertTrue(PosDriver.sent(lcs, "~K~1~O~1~0000~", 30));
			d.say("2233\n");
			assertTrue("MUF0 basket", PosDriver.sent(lcs, "~T~1850~1850~1850~U~8690000000012~1~1850~1850~0002~", 1)); // the sold item
			assertTrue("MUF1, MUFF", PosDriver.sent(lcs, "~K~1~O~1~2233~", 30) && PosDriver.sent(lcs, "~B~0062~E~0~", 20));
			assertTrue(d.waitFor("data/S_IDC001.DAT", ":T:103:0001:", 30) && d.idc(":T:103:0001:[^\n]*:000001850") && d.waitFor("fpsim_print.txt", "ODEME 18,50", 10));
			// a return of that sale (its receipt barcode, the customer) paid back by the financing (MUG): the exit key at the
			// bank sends nothing, then the bank and reference
			Matcher m = Pattern.compile("I122-(\\d{17})").matcher(d.read("fpsim_print.txt"));
			assertTrue(m.find());
			d.menus("5\n1\n");
			d.say(m.group(1) + "\n10000000146\nkadikoy\nali veli\n\n\n\nsokak 1\n\n\n\n\n");
			d.click(100, 20); // the key lock to S (wedge: F11 4 S Enter)
			d.r.keyPress(KeyEvent.VK_F11);
			d.r.keyRelease(KeyEvent.VK_F11);
			d.say("4s\n");
			d.step(d.r, "8690000000012\n", "fpsim_print.txt", "MAKARNA 500 GR");
			d.menus("6\n3\n");
			d.keys(d.r, "\n");
			d.r.delay(2000); // the exit key (Shift+F4) at the bank
			d.r.keyPress(KeyEvent.VK_SHIFT);
			d.r.keyPress(KeyEvent.VK_F4);
			d.r.keyRelease(KeyEvent.VK_F4);
			d.r.keyRelease(KeyEvent.VK_SHIFT);
			d.clear();
			assertTrue(d.waitFor("SLEM SONLANDIRILDI", 10) && !PosDriver.sent(lcs, "MUG0~", 1));
			d.menus("6\n3\n");
			d.keys(d.r, "\n");
			d.say("1\n87654321\n");
			assertTrue("MUG", PosDriver.sent(lcs, "MUG0~", 30) && PosDriver.sent(lcs, "MUG1~", 30) && PosDriver.sent(lcs, "MUGF~", 20));
			assertTrue(d.waitFor("data/S_IDC001.DAT", ":T:103:0001:                +00010010-000001850", 30));
		} finally {
			d.stop();
		}
	}
}
