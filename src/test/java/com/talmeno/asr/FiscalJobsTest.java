package com.talmeno.asr;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The fiscal tools, each from its own main against the fiscal unit stand-in (FiscalUnitSim on FPTR), in a
 * subprocess whose working folder is a temp copy of register/ (the tools read and write there).
 */
public class FiscalJobsTest {

	/** Two sales through the POS's own receipt calls: an item at 12,50 (VAT index 1) and two at 3,00 (index 2). */
	public static class TwoSales {
		public static void main(String[] a) throws Exception {
			Struc.objFiscal = new FiscalLib();
			sale("4711", '1', "1.000", 1250, true);
			sale("4712", '2', "2.000", 300, a.length == 0); // with an argument the second is left open, unpaid
			System.exit(0);
		}

		static void sale(String code, char vat, String units, long price, boolean pay) throws Exception {
			Struc.fpManager.BeginFiscalReceipt();
			Struc.fpManager.PrintRecItem(code, (byte) vat, units, price, "", 0, "", (byte) 0, "URUN " + code, "", 1);
			if (!pay)
				return;
			Struc.fpManager.PrintRecTotal(Long.parseLong(units.substring(0, 1)) * price, "NAKIT", 0, "1", 0, false, (byte) 0xA5, 0);
			Struc.fpManager.EndFiscalReceiptOrDocument(false);
		}
	}

	static File register() throws Exception {
		File d = Files.createTempDirectory("fj").toFile();
		for (File f : new File(System.getProperty("basedir", "."), "register").listFiles())
			copy(f, new File(d, f.getName()));
		return d;
	}

	static void copy(File f, File to) throws Exception {
		if (f.isDirectory()) {
			to.mkdir();
			for (File g : f.listFiles())
				copy(g, new File(to, g.getName()));
		} else
			Files.copy(f.toPath(), to.toPath());
	}

	/** Runs com.talmeno.asr.main with the stand-in on SIMFPTR in dir, blank answers on stdin; gives what it printed and rc=. */
	static String run(File dir, String main, String... args) throws Exception {
		List<String> c = new ArrayList<String>(Arrays.asList("java", "-DREG=001", "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"com.talmeno.fiscalsim.FiscalUnitSim", "SIMFPTR", (main.contains(".") ? "" : "com.talmeno.asr.") + main));
		c.addAll(Arrays.asList(args));
		File out = new File(dir, "out.txt");
		Process p = new ProcessBuilder(c).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		p.getOutputStream().write(new String(new char[50]).replace('\0', '\n').getBytes());
		p.getOutputStream().close();
		assertTrue(main, p.waitFor(60, TimeUnit.SECONDS));
		return new String(Files.readAllBytes(out.toPath()), "UTF-8") + "rc=" + p.exitValue();
	}

	static String printed(File dir) throws Exception {
		return new String(Files.readAllBytes(new File(dir, "fpsim_print.txt").toPath()));
	}

	@Test
	public void xReportSumsTwoSales() throws Exception {
		File d = register();
		run(d, TwoSales.class.getName());
		run(d, "XRAP");
		String x = printed(d);
		x = x.substring(x.indexOf("X RAPORU"));
		assertTrue(x, x.contains("KDV %10 12,50") && x.contains("KDV %20 6,00") && x.contains("TOPLAM 18,50 KDV 2,13 FIS SAYISI 2"));
	}

	@Test
	public void endOfDayThenKzrAndStartOfDay() throws Exception {
		File d = register();
		run(d, "FEOD");
		assertTrue(printed(d).contains("Z NO 1"));
		run(d, "KZR");
		String kzr = new String(Files.readAllBytes(new File(d, "KZR001.FIS").toPath()));
		assertTrue(kzr, kzr.startsWith("001   SIM0000000010001"));
		assertTrue(run(d, "FSOD").contains("Done"));
	}

	/** FCU UPDATE after the normal start: the update bridge works on the port that is open already. */
	@Test
	public void fcuUpdate() throws Exception {
		File d = register();
		run(d, "FCU", "UPDATE");
		assertTrue(new String(Files.readAllBytes(new File(d, "LogFile.txt").toPath())).contains("HEX UPDATE ISLEMI BASARIYLA TAMAMLANDI"));
	}

	@Test
	public void timeCheckAndSet() throws Exception {
		File d = register();
		long behind = java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) - 3600000; // the unit's clock an hour behind
		Files.write(new File(d, "fpsim.state").toPath(), ("clock=" + behind + "\n").getBytes());
		String s = run(d, "TIMECHK");
		assertTrue(s, s.contains("Zaman farki :-60 dk."));
		assertTrue(run(d, "TIMESET").contains("New Time:"));
		s = run(d, "TIMECHK");
		assertTrue(s, s.contains("Zaman farki :0 dk."));
	}

	@Test
	public void cmosFlagAndEjNumber() throws Exception {
		File d = register();
		assertTrue(run(d, "STOF", "M", "7").contains("Setting CMOS to ==> M"));
		run(d, "TRASET", "3");
		assertTrue(run(d, "CDUMP", "0", "20").contains(" 4D 03 ")); // flag and transaction mode bytes
		assertTrue(run(d, "CTOF").contains("Flag  :[S]")); // the unit's own flag
		assertTrue(run(d, "RCMOS").contains("TraMode:"));
	}

	/** With the unit's flag S, the recovery tools find nothing to do and print nothing. */
	@Test
	public void recoveryFindsNothingOpen() throws Exception {
		File d = register();
		assertTrue(run(d, "FRCV").endsWith("rc=11"));
		assertTrue(run(d, "FRCVSLS").endsWith("rc=9"));
		assertFalse(new File(d, "fpsim_print.txt").exists());
		run(d, TwoSales.class.getName(), "open"); // FRCV's 0x50 cancels the unpaid receipt: the X report counts and totals the paid one only
		run(d, "FRCV");
		run(d, "XRAP");
		assertTrue(printed(d), printed(d).contains("FIS IPTAL") && printed(d).matches("(?s).*TOPLAM 12,50 KDV \\S+ FIS SAYISI 1\n.*"));
	}

	/**
	 * INIT on the unit; then on the emulated memory (EMULATION.SER, no FPTR; an erased image, all 0xFF): INIT writes
	 * its header, PUTCMOS rebuilds the CMOS (no Z records yet, the VAT rates of S_REG), FDUMP dumps the memory.
	 */
	@Test
	public void initAndFiscalMemoryDump() throws Exception {
		File d = register();
		assertTrue(run(d, "INIT", "SIM0000001", "12", "1").contains("Eprom Yarat\u0131ld\u0131"));
		Files.write(new File(d, "GdPos.env").toPath(), new byte[0]);
		new File(d, "EMULATION.SER").createNewFile();
		byte[] erased = new byte[4096];
		Arrays.fill(erased, (byte) 0xFF);
		Files.write(new File(d, "Eprom.Dat").toPath(), erased);
		run(d, "INIT", "SIM0000001", "12", "1"); // the header is written, then the native clock is missing
		assertTrue(run(d, "PUTCMOS").endsWith("rc=0"));
		assertTrue(run(d, "CDUMP", "450", "470").contains(" 0A 00 64 00 C8 ")); // rates 1, 10, 20 (x10)
		String dump = run(d, "FDUMP", "0", "40");
		assertTrue(dump, dump.contains("20: 20 20 20 20 53 49 4D 30") && dump.contains("Finished"));
	}
}
