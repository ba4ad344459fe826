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
 * Store-server job through the event table (menu 300 item 4, collection 91 of the TRCT menu) with the store server
 * stand-in in this JVM: multi-card loading (MKPY0 on): a barcode, its card read (MP00), the sale, the cash payment and
 * the summary (MPAUTH) that books the load onto the card.
 */
public class MultiCardLoadingTest {
	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		LcsServerStub lcs = d.lcs("mc.4506349116543218=99000\ntax.1234567890=KADIKOY~ALI~VELI~A~B~CAD. 1~NO 2~KAT 3~D 4~ISTANBUL\n"); // 990,00 TL on a card; an invoice customer
		Files.write(d.dir.resolve("P_REGPAR.DAT"), (String.format("MKPY0:%-40s\r\nTRCT0:%-40s\r\n", "1", "91COKLU KART YUKLEME")).getBytes(),
				StandardOpenOption.APPEND);
		// loading cards 450634..., 16 digits with a check digit (TRBC)
		Files.write(d.dir.resolve("P_REGSTO.DAT"), String.format("TRBC0:%-40s\r\n", "0450634000016100000").getBytes(), StandardOpenOption.APPEND);
		try {
			d.start();
			d.r.delay(8000);
			// the collection's customer by tax number (MCINFO), its data confirmed; collection 91, no money card, the card's barcode (18,50)
			d.menus("6\n9\n4\n");
			d.say("1234567890\n\n91\n\n8690000000012\n");
			// track 2 only: a read error, no MP00; then the card (track 1): over its limit (990,00 + 18,50 > 1000,00)
			swipe(d, "24506349116543218=2512101");
			d.clear();
			assertTrue(d.waitFor("KART NO OKUMA HATASI", 10) && !PosDriver.sent(lcs, "MP00~", 1));
			swipe(d, "14506349116543218");
			assertTrue("MP00", PosDriver.sent(lcs, "~8690000000012~1850~1850~", 30));
			d.clear();
			assertTrue(d.waitFor("KART LIMITI ASILIYOR", 10));
			// another card (Enter at the question), approved: the server's note, then no further card
			d.say("\n8690000000012\n");
			swipe(d, "14506340000001231");
			assertTrue("MP00", PosDriver.sent(lcs, "~4506340000001231~4506340000001231~", 30));
			d.say("\n\u001b");
			d.step(d.r, "T", "fpsim_print.txt", "18,50 TL");
			d.keys(d.r, "2000C");
			// the sale and the card recorded, the cards on the slip, the summary books the load onto the card
			assertTrue(d.waitFor("data/S_IDC001.DAT", ":k:100:0001:4506340000001231+", 20) && d.read("data/S_IDC001.DAT").contains(":S:100:0002:   8690000000012+00010010:000001850"));
			assertTrue(d.waitFor("fpsim_print.txt", "4506340000001231                18,50 TL", 20) && PosDriver.sent(lcs, "~M~~K~4506340000001231~", 20));
			assertTrue(d.waitFor("lcssim.state", "mc.4506340000001231=1850", 10) && d.read("lcssim.state").contains("mc.4506349116543218=99000"));
		} finally {
			d.stop();
		}
	}

	/** a card read by the wedge keyboard's reader into the dialog (its keys are not logged, as d.swipe waits for): F11, track number and data, Enter */
	static void swipe(PosDriver d, String track) throws Exception {
		d.r.delay(1500);
		d.r.keyPress(KeyEvent.VK_F11);
		d.r.keyRelease(KeyEvent.VK_F11);
		d.r.delay(500);
		for (char c : (track + "\n").toCharArray()) d.type(d.r, c);
	}
}
