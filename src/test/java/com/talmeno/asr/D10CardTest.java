package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

import d10terminal.D10TerminalStub;

/**
 * Card jobs through the D10 API that read the customer's card and phone on the terminal (the serial line gives no
 * protocol version, SilentPort): the card change (project features item 1) takes the old and the new card
 * (advanced payment start, the loyalty card's MinID) and the phone (info query 6) from the terminal and sends
 * them to the store server (MX00); the card read (item 7) is taken as the card-read key of the sale state
 * (19789, EVENT.TBL line 90): the sale goes on under that customer, a second card in it is refused, and the card
 * key pays.
 */
public class D10CardTest {
	@Test(timeout = 300000)
	public void cardJobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		D10TerminalStub t = new D10TerminalStub("127.0.0.1", 20010);
		t.loyaltyCard = "9000555123456700";
		PosDriver d = new PosDriver();
		java.io.File state = d.dir.resolve("lcssim.state").toFile();
		Files.write(state.toPath(), "cus.900055512345=ALI VELI\npts.900055512345=1500\n".getBytes());
		com.talmeno.lcssim.LcsServerStub lcs = new com.talmeno.lcssim.LcsServerStub(state);
		lcs.listen(2011);
		try {
			Files.write(d.dir.resolve("GARANTIPOS.EFT"), "BANKID:016201YAPI KREDI\r\n".getBytes());
			Files.write(d.dir.resolve("P_REGSTO.DAT"), "MEFT0:0311000000000000000000000000000000000000\r\nTRTM1:02E0000000000000*000000000000000000000000\r\n".getBytes(), StandardOpenOption.APPEND);
			d.wrap = new String[] { "d10terminal.SilentPort", "ECR" };
			d.start("ORTAK_POS=ECR");
			D10PosTest.menu(d, "18\n", "1\n"); // card change: the old and the new card and the phone from the terminal
			assertTrue("old card", d.waitFor("CMD : MSR19000555123456700", 30));
			t.loyaltyCard = "9000555123456718";
			t.phone = "05321234567";
			assertTrue("new card", d.waitFor("CMD : MSR19000555123456718", 30));
			assertTrue("phone", d.waitFor("Girilen Deger : 05321234567", 30));
			d.r.delay(1500);
			D10PosTest.type(d, "\u001b"); // the reminder to look at the terminal closed
			assertTrue("MX00", PosDriver.sent(lcs, "MX00~9000555123456700~9000555123456718~05321234567~", 30));
			d.r.delay(2500);
			D10PosTest.type(d, "\n"); // the store server's "ISLEM BASARILI" confirmed
			assertTrue(d.waitFor("[RES] [MX00] : MX00~D~0~", 30));
			t.loyaltyCard = "900055512345";
			D10PosTest.menu(d, "18\n", "7\n"); // read the card: the terminal's advanced payment start gives the loyalty card
			assertTrue("card read", d.waitFor("Input key:19789 input.pb:900055512345", 30));
			d.step(d.r, "1\n", "data/S_JRN001.DAT", "900055512345"); // the sale goes on under the customer's card
			D10PosTest.menu(d, "18\n", "7\n"); // a second card in the same sale is refused
			assertTrue("second card", d.waitFor("Return key: 99", 30)); // "SATIS ESNASINDA MUSTERI KARTI GECIREMEZSINIZ"
			D10PosTest.type(d, "\u001b");
			d.step(d.r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.step(d.r, "K", "data/S_IDC001.DAT", ":T:102:0001:454360******4018+00010010:000001000"); // the card payment
		} finally {
			d.stop();
		}
	}
}
