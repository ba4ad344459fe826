package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Test;

import d10terminal.D10TerminalStub;

/**
 * The POS's card jobs through the D10 API: the serial bank terminal line (SilentPort) gives no
 * protocol version, so the POS starts the API and works with the D10 terminal stand-in; tender 2
 * (card key) is made an EFT tender.
 */
public class D10PosTest {
	/** opens the menus (key v) and picks an item on each level */
	static void menu(PosDriver d, String... items) throws Exception {
		d.keys(d.r, "v");
		for (String s : items) {
			d.r.delay(1000);
			for (char c : s.toCharArray()) d.type(d.r, c);
		}
		d.r.delay(1000);
	}

	/** types s into a dialog, key by key */
	static void type(PosDriver d, String s) {
		for (char c : s.toCharArray()) {
			d.type(d.r, c);
			d.r.delay(300);
		}
		d.r.delay(1500);
	}

	@Test(timeout = 300000)
	public void cardJobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		D10TerminalStub t = new D10TerminalStub("127.0.0.1", 20010);
		t.lostSlip = 1; // the sale's slips kept back: recovered by the payment's own check
		PosDriver d = new PosDriver();
		try {
			java.nio.file.Path cfg = d.dir.resolve("EncoreD10Lib.config"); // the advanced payment
			Files.write(cfg, new String(Files.readAllBytes(cfg)).replace("GelismisOdeme=false", "GelismisOdeme=true").getBytes());
			Files.write(d.dir.resolve("GARANTIPOS.EFT"), "BANKID:016201YAPI KREDI\r\n".getBytes()); // bank 0062 is bank 1
			Files.write(d.dir.resolve("P_REGSTO.DAT"), "MEFT0:0311000000000000000000000000000000000000\r\nTRTM1:02E0000000000000*000000000000000000000000\r\n".getBytes(), StandardOpenOption.APPEND);
			d.wrap = new String[] { "d10terminal.SilentPort", "ECR" };
			d.start("ORTAK_POS=ECR");
			Robot r = d.r;
			String fp = "fpsim_print.txt";
			assertTrue("bank list", d.read("LogFile.txt").contains("3. Bankaya Ait Pos Versiyon Bilgileri : 010000"));
			d.step(r, "1\n", fp, "EKMEK                    %1 10,00");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			String d10 = "LogFilePOS.txt";
			d.step(r, "2000K", "LogFile.txt", "Return key: 46"); // more than the balance by card: refused before the terminal is asked
			d.clear();
			assertTrue(!d.read(d10).contains("[D10_REQ] [gelismisodeme]"));
			d.step(r, "K", "data/S_IDC001.DAT", ":T:102:0001:454360******4018+00010010:000001000"); // card payment
			assertTrue(d.read("CHS001.SLP").contains("TUTAR: 10,00 TL")); // the terminal's slip
			assertTrue(d.read(d10).contains("[D10_REQ] [gelismisodeme]") && d.read(d10).contains("RecoverSlip : Yes"));
			assertTrue(d.waitFor(fp, "ONAY KODU : 008919", 30)); // the payment on the receipt
			int copies = d.read(d10).split("\\[eknusha\\]").length;
			menu(d, "18\n", "26\n"); // the last EFT slip again
			for (int i = 0; i < 120 && d.read(d10).split("\\[eknusha\\]").length == copies; i++) Thread.sleep(250);
			assertTrue("slip again", d.read(d10).split("\\[eknusha\\]").length > copies);
			menu(d, "18\n", "25\n"); // EFT end of day, all banks (MEFT0: EFT in use)
			assertTrue("end of day", d.waitFor("CHS001.SLP", "GÜNSONU RAPORU", 30));
			menu(d, "18\n", "27\n"); // its slip again: one request per bank's closed batch
			assertTrue("end-of-day slip again", d.waitFor(d10, "\"SlipType\":\"4\",", 30));
			Matcher m = Pattern.compile("I122-(\\d{17})").matcher(d.read(fp));
			assertTrue(m.find());
			menu(d, "5\n", "1\n"); // return: the sale's receipt barcode, the customer, the item back
			type(d, m.group(1) + "\n");
			type(d, "10000000146\n");
			type(d, "kadikoy\nali veli\n\n\n\nsokak 1\n\n\n\n\n");
			r.mouseMove(100, 20); // the window back to the front, then the key lock to S (wedge: F11 4 S Enter)
			r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			r.delay(500);
			r.keyPress(KeyEvent.VK_F11);
			r.keyRelease(KeyEvent.VK_F11);
			type(d, "4s\n");
			d.keys(r, "1\nTK");
			type(d, "9\n"); // return type 9 is none: asked again
			type(d, "2\n"); // single return, then bank 1
			type(d, "1\n");
			assertTrue("return", d.waitFor("data/S_IDC001.DAT", ":T:102:0001:454360******4018+00010010-000001000", 30));
			assertTrue(d.read(d10).contains("\"SatisTipi\":\"iade\",\"Tutar\":\"10.00\""));
		} finally {
			d.stop();
		}
	}
}
