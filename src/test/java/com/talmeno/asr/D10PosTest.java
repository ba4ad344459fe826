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
	/** opens the menus (key v) and picks an item on each level */
	static void menu(PosDriver d, String... items) throws Exception {
		d.keys(d.r, "v");
		for (String s : items) {
			d.r.delay(1000);
			for (char c : s.toCharArray()) d.type(d.r, c);
		}
		d.r.delay(1000);
	}

	@Test(timeout = 300000)
	public void cardJobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		new D10TerminalStub("127.0.0.1", 20010);
		PosDriver d = new PosDriver();
		try {
			Files.write(d.dir.resolve("P_REGSTO.DAT"), "MEFT0:0311000000000000000000000000000000000000\r\nTRTM1:02E0000000000000*000000000000000000000000\r\n".getBytes(), StandardOpenOption.APPEND);
			d.wrap = new String[] { "d10terminal.SilentPort", "ECR" };
			d.start("ORTAK_POS=ECR");
			Robot r = d.r;
			String fp = "fpsim_print.txt";
			assertTrue("bank list", d.read("LogFile.txt").contains("3. Bankaya Ait Pos Versiyon Bilgileri : 010000"));
			d.step(r, "1\n", fp, "EKMEK                    %1 10,00");
			d.step(r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.step(r, "K", "data/S_IDC001.DAT", ":T:102:0001:454360******4018+00010010:000001000"); // card payment
			assertTrue(d.read("CHS001.SLP").contains("TUTAR: 10,00 TL")); // the terminal's slip
			String d10 = "LogFilePOS.txt";
			menu(d, "18\n", "26\n"); // the last EFT slip again
			assertTrue("slip again", d.waitFor(d10, "[D10_REQ] [eknusha]", 30));
			menu(d, "18\n", "25\n"); // EFT end of day, all banks (MEFT0: EFT in use)
			assertTrue("end of day", d.waitFor("CHS001.SLP", "GÜNSONU RAPORU", 30));
			menu(d, "18\n", "27\n"); // its slip again: one request per bank's closed batch
			assertTrue("end-of-day slip again", d.waitFor(d10, "\"SlipType\":\"4\",", 30));
		} finally {
			d.stop();
		}
	}
}
