package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs K through the event table with the store server stand-in in this JVM: invoice collection (menu
 * 300 item 4, the collection kind 93 of the TRCT menu): the invoice customer by tax number (MCINFO), categories,
 * corporations, the subscriber's open invoices and the payment (MFT0-MFT3), paid in cash, the summary MFTF.
 */
public class LcsJobsKTest {
	/** waits until the log has text */
	static void after(PosDriver d, String text) throws Exception {
		assertTrue(text, d.waitFor("LogFile.txt", text, 30));
	}

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		LcsJobsDTest h = new LcsJobsDTest(); // its menu, dialog and click keys
		h.d = d;
		java.io.File state = d.dir.resolve("lcssim.state").toFile();
		// the invoice customer known by tax number (office, name, address)
		Files.write(state.toPath(), "tax.1234567890=KADIKOY~ORNEK TICARET AS~~~~MODA CAD 1~KADIKOY ISTANBUL~~~\n".getBytes());
		Files.write(d.dir.resolve("P_REGPAR.DAT"), String.format("TRCT0:%-40s\r\n", "93FATURA TAHSILATI").getBytes(), StandardOpenOption.APPEND);
		LcsServerStub lcs = new LcsServerStub(state);
		lcs.listen(2011);
		try {
			d.start();
			d.r.delay(3000);
			// the customer's tax number, its name and address confirmed (Enter until the receipt is an invoice), the
			// collection kind from the TRCT list
			h.menus("6\n9\n4\n");
			h.say("1234567890\n");
			assertTrue("MCINFO", PosDriver.sent(lcs, "MCINFO~1234567890~", 20));
			for (int i = 0; i < 8 && !d.read("LogFile.txt").contains("Transaction Slip Degeri"); i++) {
				h.click(100, 20);
				h.say("\n");
			}
			h.click(300, 199);
			h.say("\n");
			// no cancel or refund: go on; no card; category and corporation 1; a subscriber number too short is
			// asked again (6-12 digits) and not sent, then the open invoices, the first paid
			after(d, "+ FirstStep()");
			for (int i = 0; i < 5 && !d.read("LogFile.txt").contains("+ TakeMoneyCardNumber()"); i++) {
				h.say(""); // the button of the message (its size varies)
				h.click(512, 553);
				if (!d.read("LogFile.txt").contains("+ TakeMoneyCardNumber()"))
					h.click(368, 440);
			}
			for (int i = 0; i < 5 && !d.read("LogFile.txt").contains("+ ChooseCategory()"); i++) {
				h.say("\n");
				h.click(300, 300 + 50 * i);
			}
			h.say("1\n");
			after(d, "+ ChooseCorporation()");
			h.say("1\n12345\n");
			h.click(384, 217);
			assertTrue("too short", d.waitFor("LogFile.txt", "Girilen Deger : 12345", 1) && !PosDriver.sent(lcs, "MFT2~", 1));
			h.say("123456\n");
			assertTrue("MFT2", PosDriver.sent(lcs, "~F~ELEKTRIK DAGITIM~1~123456~~", 20));
			after(d, "+ ChooseInvoice()");
			h.say("1\n");
			for (int i = 0; i < 5 && !PosDriver.sent(lcs, "MFT3~", 1); i++) {
				h.click(512, 553);
				h.click(368, 440);
			}
			assertTrue("MFT3", PosDriver.sent(lcs, "~A~ABONE 123456~T~", 20));
			// the invoice's amount is the balance, paid in cash: the invoice and its reference recorded, marked paid at
			// the store server; the other invoice left (CLEAR at the question), the summary MFTF
			d.r.delay(3000);
			d.keys(d.r, "T");
			d.r.delay(2000);
			d.keys(d.r, "C");
			assertTrue("paid", d.waitFor("fpsim_print.txt", "ODEME 14,56", 30));
			d.r.delay(5000);
			h.click(384, 217);
			assertTrue("MFTF", PosDriver.sent(lcs, "~1456~1234561~D~0~", 20));
			String idc = d.read("data/S_IDC001.DAT"), st = d.read("lcssim.state");
			assertTrue(idc, idc.contains(":T:101:0001:                +00010010:000001456") && idc.contains("1234567890      +00010010")
					&& idc.contains(":y:191:0001:          123456+") && !st.contains("inv.open.1234561=") && st.contains("inv.open.1234562=2456"));
		} finally {
			d.stop();
		}
	}
}
