package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import d10terminal.D10TerminalStub;

/**
 * The POS's card jobs through the D10 API: the serial bank terminal line (SilentPort) gives no
 * protocol version, so the POS starts the API and works with the D10 terminal stand-in; tender 2
 * (card key) is made an EFT tender.
 */
public class D10PosTest {
	@Test(timeout = 600000)
	public void cardJobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		new D10TerminalStub("127.0.0.1", 20010);
		PosDriver d = new PosDriver();
		try {
			Files.write(d.dir.resolve("P_REGSTO.DAT"), "TRTM1:02E0000000000000*000000000000000000000000\r\n".getBytes(), StandardOpenOption.APPEND);
			Files.write(d.dir.resolve("GARANTIPOS.EFT"), "BANKID:016201GARANTI\r\n".getBytes()); // the D10's bank 0062
			d.wrap = new String[] { "d10terminal.SilentPort", "ECR" };
			d.start("ORTAK_POS=ECR");
			Robot r = d.r;
			String fp = "fpsim_print.txt";
			assertTrue(d.read("LogFile.txt"), d.read("LogFile.txt").contains("Bankaya Ait Pos Versiyon Bilgileri"));
			d.step(r, "1\n", fp, "EKMEK                    %1 10,00");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.step(r, "K", "data/S_IDC001.DAT", ":T:102:0001:454360******4018+00010010:000001000"); // card payment
			assertTrue(d.read("CHS001.SLP").contains("TUTAR: 10,00 TL"));
			// return receipt (menus 5, 1) paid back to the card: the kind of return (9 is no choice), the bank
			d.keys(r, "v");
			r.delay(1000);
			for (char c : "5\n1\n".toCharArray()) d.type(r, c);
			String fis = d.read(fp).replaceAll("(?s).*\\[TYPE\\]I122-(\\d+).*", "$1"); // the receipt's barcode
			r.delay(1000);
			for (char c : (fis + "\n").toCharArray()) d.type(r, c);
			r.delay(2000);
			for (char c : "10000000146\n".toCharArray()) d.type(r, c); // the customer's identity number
			r.delay(2000);
			d.step(r, "1\n", fp, "EKMEK");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.keys(r, "K");
			r.delay(2000);
			for (char c : "9\n".toCharArray()) d.type(r, c);
			assertTrue(d.waitFor("Secim : 0", 10));
			r.delay(1000);
			for (char c : "2\n".toCharArray()) d.type(r, c);
			r.delay(2000);
			for (char c : "1\n".toCharArray()) d.type(r, c);
			assertTrue(d.waitFor("data/S_IDC001.DAT", ":T:102:0001:454360******4018-00010010:000001000", 30));
			String slip = d.read("CHS001.SLP");
			assertTrue(slip, slip.contains("ADE    ") && slip.contains("TUTAR: 10,00 TL"));
		} finally {
			javax.imageio.ImageIO.write(d.r.createScreenCapture(new java.awt.Rectangle(0, 0, 800, 600)), "png", new java.io.File("/tmp/d10pos/fail.png"));
			d.stop();
			System.out.println(d.dir);
		}
	}
}
