package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server job through the event table (menu 300 item 4, collection 93 of the TRCT menu) with the store server
 * stand-in in this JVM: invoice collection, the customer by tax number (MCINFO), category, corporation, the
 * subscriber's open invoices and the payment (MFT0-MFT3), paid in cash, its records and the summary MFTF.
 */
public class InvoiceCollectionTest {
	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		LcsServerStub lcs = d.lcs("tax.1234567890=KADIKOY~ALI~VELI~A~B~CAD. 1~NO 2~KAT 3~D 4~ISTANBUL\n"); // an invoice customer
		Files.write(d.dir.resolve("P_REGPAR.DAT"), String.format("TRCT0:%-40s\r\n", "93FATURA TAHSILATI").getBytes(), StandardOpenOption.APPEND);
		try {
			d.start();
			d.r.delay(3000);
			// the customer by tax number, its data confirmed (Enter); collection 93; Enter goes on at the warning, no
			// money card; category and corporation 1; each dialog's key once the step before is logged
			d.menus("6\n9\n4\n");
			String[][] steps = { { "1234567890\n", "[REQ] [MCINFO] : MCINFO~1234567890~" }, { "\n", "Transaction Slip Degeri : 1" },
					{ "93\n", "+ FirstStep()" }, { "\n", "+ TakeMoneyCardNumber()" }, { "\n", "+ ChooseCategory()" },
					{ "1\n", "+ ChooseCorporation()" }, { "1\n12345\n", "Girilen Deger : 12345" } };
			for (String[] s : steps) {
				d.say(s[0]);
				assertTrue(s[1], d.waitFor(s[1], 30));
			}
			// the subscriber number too short (6-12 digits) is refused (CLEAR at the box) and not sent, then asked again
			d.clear();
			assertTrue(d.waitFor("HATALI GiRiS YAPTINIZ", 5) && !PosDriver.sent(lcs, "MFT2~", 1));
			d.say("123456\n");
			assertTrue("MFT2", PosDriver.sent(lcs, "~F~ELEKTRIK DAGITIM~1~123456~~", 20));
			// the first open invoice (14,56), its cash collection confirmed (Enter), the payment (MFT3)
			assertTrue(d.waitFor("+ ChooseInvoice()", 30));
			d.say("1\n\n");
			assertTrue("MFT3", PosDriver.sent(lcs, "~A~ABONE 123456~T~", 20));
			d.step(d.r, "T", "fpsim_print.txt", "14,56");
			d.keys(d.r, "C");
			assertTrue("paid", d.waitFor("fpsim_print.txt", "ODEME 14,56", 30));
			// the other invoice left (CLEAR at the question), the summary MFTF; the invoice (T), its subscriber (y) and
			// the customer's tax number (n) recorded, the invoice paid at the store server, the other still open
			d.clear();
			assertTrue("MFTF", PosDriver.sent(lcs, "~1456~1234561~D~0~", 20));
			assertTrue(d.idc(":T:101:0001:                \\+00010010:000001456") && d.idc(":y:191:0001:          123456\\+")
					&& d.idc(":n:100:0001:1234567890      \\+"));
			assertTrue(!d.read("lcssim.state").contains("inv.open.1234561=") && d.read("lcssim.state").contains("inv.open.1234562=2456"));
		} finally {
			d.stop();
		}
	}
}
