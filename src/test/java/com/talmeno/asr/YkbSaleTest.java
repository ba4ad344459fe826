package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Assume;
import org.junit.Test;

/**
 * A card sale through the serial bank terminal (GARANTIPOS, the stand-in's port; tender 2 an EFT tender): the card
 * key sends the authorisation (MigEFT.YKB__Authorize) and books the payment once the terminal approves it.
 */
public class YkbSaleTest {
	@Test(timeout = 300000)
	public void cardSale() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PosDriver d = new PosDriver();
		try {
			Files.write(d.dir.resolve("GARANTIPOS.EFT"), "MONEYPOS:1\r\nPOS:2\r\nTIMEOUTONY:20\r\nTIMEOUTIAD:20\r\nTIMEOUTBIL:20\r\nTIMEOUTUYG:20\r\n".getBytes());
			Files.write(d.dir.resolve("P_REGSTO.DAT"), "MEFT0:0311000000000000000000000000000000000000\r\nTRTM1:02E0000000000000*000000000000000000000000\r\n".getBytes(), StandardOpenOption.APPEND);
			d.wrap = new String[] { "com.talmeno.ecrsim.BankTerminalSim", "SIMBANK" };
			d.start("file.encoding=ISO-8859-9", "GARANTIPOS=SIMBANK");
			d.step(d.r, "1\n", "fpsim_print.txt", "EKMEK                    %1 10,00");
			d.step(d.r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.step(d.r, "K", "data/S_IDC001.DAT", ":T:102:0001:                +00010010:000001000"); // card payment
			assertTrue(d.read("banksim.state").contains("tx.64.1=1|1000|0|1|4543600000004018|")); // the terminal's sale, STAN 1
		} finally {
			d.stop();
		}
	}
}
