package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs through the event table (payment menu, Shift+F4, item 9) with the store
 * server stand-in in this JVM: PNR fast product, product exchange card, BKM Express payment, online refund.
 */
public class FastProductBkmRefundTest {
	PosDriver d;
	LcsServerStub lcs;

	static String office(String req) throws Exception {
		try (java.net.Socket so = new java.net.Socket("127.0.0.1", 2021)) {
			so.getOutputStream().write(req.getBytes("Cp857"));
			so.shutdownOutput();
			return new String(so.getInputStream().readAllBytes(), "Cp857");
		}
	}

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		lcs = d.lcs("pnr.1=U~8690000000012~MAKARNA 500 GR~\n" // the office's PNR list
				+ "doc.000100100012261217=U~8690000000012~1~MAKARNA 500 GR~\n" // a sold receipt's items
				+ "bkm.payment=3\n"); // the office's BKM Express payment
		Files.write(d.dir.resolve("P_REGPAR.DAT"), ("TRTM0:03BKM" + "0".repeat(35) + "\r\nGSION:1" + " ".repeat(34) + "00000\r\n").getBytes(),
				java.nio.file.StandardOpenOption.APPEND);
		try {
			d.start();
			d.r.delay(3000);
			// office messages: the POS's listener (port 2021) takes a note; a record asked under a wrong file id gets D 2
			assertTrue(office("NOTE~OFIS~KASA 3 ACILSIN~").equals("NOTE~D~0~") && office("STAT~").startsWith("STAT~D~0~K~1~"));
			assertTrue(office("RSEQ~idc~1~").equals("RSEQ~D~2~"));
			// PNR: category 1, its product (a known item) gets the sale approval
			d.menus("6\n9\n1\n");
			assertTrue("PNR categories", PosDriver.sent(lcs, "MHU0~", 30));
			d.say("1\n");
			assertTrue("PNR products", PosDriver.sent(lcs, "MHU1~", 30));
			d.say("1\n");
			assertTrue("PNR approval", PosDriver.sent(lcs, "MHU2~", 30) && PosDriver.sent(lcs, "U~8690000000012~MAKARNA 500 GR~", 1));
			// the approved product sold (the flow takes the total), paid in cash: MHUF reports it sold (D 0)
			assertTrue("PNR sold", d.waitFor("fpsim_print.txt", "MAKARNA 500 GR", 30));
			d.keys(d.r, "C");
			assertTrue("MHUF", PosDriver.sent(lcs, "MHUF~", 30) && PosDriver.sent(lcs, "~U~8690000000012~MAKARNA 500 GR~D~0~", 1)
					&& d.idc(":S:100:\\d{4}: +8690000000012\\+00010010:000001850"));
			// product exchange card: the receipt's item gets a card; scanned again, over the receipt's count
			d.menus("6\n9\n3\n");
			d.say("000100100012261217\n");
			assertTrue("receipt items", PosDriver.sent(lcs, "MHKB~", 30));
			d.say("8690000000012\n8690000000012\n");
			d.r.delay(2000);
			d.click(100, 20);
			d.say("\n");
			assertTrue("over the count", d.waitFor("MAKSiMUM SAYIYA", 10)); // logged as the box is closed
			d.say("T");
			assertTrue("card", PosDriver.sent(lcs, "MHK0~", 30) && d.waitFor("data/S_JRN001.DAT", "1 ADET MAKARNA 500 GR", 20)
					&& d.waitFor("data/S_IDC001.DAT", ":v:201:", 20) && d.read("data/S_IDC001.DAT").matches("(?s).*:v:201:0001: +8690000000012\\+00010010:.*")
					&& lcs.handle("MHKB~0~1~1~1~2~R~000100100012261217~").contains("~0~MAKARNA"));
			// BKM Express: a sale paid with the payment menu's tender 3 (BKM); the approval code left empty first
			d.step(d.r, "8690000000012\n", "fpsim_print.txt", "MAKARNA 500 GR           %10 18,50");
			d.menus("6\n3\n");
			d.keys(d.r, "1850\n");
			d.say("\n");
			assertTrue("empty code", d.waitFor("Ekran Bos Gecilmeye", 10));
			d.clear();
			d.say("12345\n");
			assertTrue("BKM", PosDriver.sent(lcs, "EPT21~12345~", 30) && d.waitFor("fpsim_print.txt", "TOPLAM 18,50", 30) && PosDriver.sent(lcs, "EPT23~1~", 5)
					&& d.idc(":T:103:0001: +\\+00010010:000001850"));
			assertTrue("provision kept", lcs.handle("MTB0~0000~001~001~0001~x~1850~x~000001~").equals("MTB0~0~B~62~"));
			// online refund (GSION 1, return menu 5/1) of the receipt: MG00 answered from the sales the store server booked
			// under its barcode (the PNR and BKM sales); a receipt it has not booked is refused
			Matcher m = Pattern.compile("I122-(\\d{17})").matcher(d.read("fpsim_print.txt"));
			assertTrue(m.find() && PosDriver.sent(lcs, ":T:103:0001:", 30));
			String bc = m.group(1), none = bc.substring(0, 7) + "0099" + bc.substring(11);
			d.menus("5\n1\n");
			d.say(none + "\n");
			assertTrue("not booked", PosDriver.sent(lcs, "MG00~" + none + "~", 30) && d.waitFor("FIS BULUNAMADI", 10));
			d.clear();
			d.menus("5\n1\n");
			d.say(bc + "\n10000000146\nkadikoy\nali veli\n\n\n\nsokak 1\n\n\n\n\n");
			assertTrue("MG00", PosDriver.sent(lcs, "MG00~" + bc + "~", 1));
			d.swipe("4s");
			d.keys(d.r, "8690000000012\nTC");
			assertTrue("refund", d.idc(":S:170:\\d{4}: +8690000000012-00010010:000001850") && PosDriver.sent(lcs, "8690000000012-00010010:000001850", 30)
					&& lcs.handle("MG00~" + bc + "~0000~009~001~0001~20000101000000~~~E").equals("MG00~1~FISIN IADESI ALINMIS~~~"));
			// the return document printed with its buyer and the sale it refers to; the POS takes the next sale
			assertTrue("return document", d.read("fpsim_print.txt").contains("\n10000000146\naliveli\nsokak1\n" + bc + "\n"));
			d.step(d.r, "8690000000012\n", "fpsim_print.txt", "FIS NO 4");
		} finally {
			d.stop();
		}
	}
}
