package com.talmeno.asr;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Stream;

import org.junit.Test;

/** The fiscal tools run from their main, each in a copy of the register folder, against the stand-in. */
public class FiscalToolsTest {

	static File register() throws Exception {
		File d = Files.createTempDirectory("fjt").toFile();
		Path src = new File(System.getProperty("basedir", "."), "register").toPath();
		try (Stream<Path> s = Files.walk(src)) {
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, d.toPath().resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		return d;
	}

	/** Runs FiscalUnitSim SIMFPTR com.talmeno.asr.main args in dir; gives stdout, exit code first. */
	static String run(File dir, String stdin, String... args) throws Exception {
		String[] cmd = new String[args.length + 5];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		cmd[3] = "com.talmeno.fiscalsim.FiscalUnitSim";
		cmd[4] = "SIMFPTR";
		System.arraycopy(args, 0, cmd, 5, args.length);
		cmd[5] = "com.talmeno.asr." + args[0];
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		p.getOutputStream().write(stdin.getBytes());
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		return p.waitFor() + "\n" + out;
	}

	static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	/** Two receipts and a slip the unit printed earlier, with its journal index. */
	static File journal() throws Exception {
		File d = register();
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		Files.write(new File(d, "fpsim_print.txt").toPath(), ("FIS NO 1\nELMA 1,00\nFIS NO 2\nARMUT 2,00\nBANKA SLIP\n").getBytes());
		Files.write(new File(d, "fpsim_ej.txt").toPath(), ("0 F F 1 1 " + day + " 0900\n2 F F 2 1 " + day + " 0910\n4 B B 0 1 " + day + " 0911\n").getBytes());
		return d;
	}

	@Test(timeout = 300000)
	public void journalDumpsCopiesAndTest() throws Exception {
		File d = journal();
		run(d, "", "EKUDUMP", "1");
		String dump = read(d, "DUMP.EKU");
		assertTrue(dump, dump.contains("[INDEX NO:]1\r\nFIS NO 1\r\nELMA 1,00\r\n") && dump.contains("[INDEX NO:]3\r\nBANKA SLIP"));
		run(d, "", "GetOldSlips", new SimpleDateFormat("ddMMyyyy").format(new Date()));
		assertEquals("[INDEX NO:]3\r\nBANKA SLIP\r\n------------------------------------------\r\n", read(d, "POSSLIPS.DAT"));
		assertTrue(run(d, "", "EJTEST", "1").contains("IndexNo:2 --"));
		assertTrue(run(d, "", "EJ", "1", "1").startsWith("0\n")); // to its closing lines, printed without a screen
		assertTrue(read(d, "fpsim_print.txt").contains("---- EKU KOPYASI ----\nFIS NO 1\nELMA 1,00\n---- KOPYA SONU ----"));
		assertTrue(run(d, "", "EJ", "5", "5").contains("UNKNOWN ERROR FCU [B01]")); // Z 5 has no records: the unit's error
	}

	/** A slip longer than one 512-byte read of the unit: the line cut at the read's end comes out whole, in both copies. */
	@Test(timeout = 300000)
	public void longSlipDumpAndCopy() throws Exception {
		File d = register();
		Date now = new Date();
		StringBuilder slip = new StringBuilder();
		for (int i = 10; i < 40; i++)
			slip.append("SLIP SATIRI ").append(i).append(" 1,00\n");
		Files.write(new File(d, "fpsim_print.txt").toPath(), slip.toString().getBytes());
		Files.write(new File(d, "fpsim_ej.txt").toPath(), ("0 B B 0 1 " + new SimpleDateFormat("yyyyMMdd").format(now) + " 0911\n").getBytes());
		String whole = slip.toString().replace("\n", "\r\n");
		run(d, "", "EKUDUMP", "1");
		assertTrue(read(d, "DUMP.EKU"), read(d, "DUMP.EKU").contains(whole));
		run(d, "", "GetOldSlips", new SimpleDateFormat("ddMMyyyy").format(now));
		assertTrue(read(d, "POSSLIPS.DAT"), read(d, "POSSLIPS.DAT").contains(whole));
	}

	/** The probe's own service mode request is taken (ACK, answer 0xFF8E02): it marks the printer GMP3. */
	@Test
	public void printerVersionProbe() throws Exception {
		File d = register();
		Files.write(new File(d, "c:\\gd90\\GdPos.env").toPath(), "FPTR=SIMFPTR\n".getBytes());
		run(d, "", "CheckPrinterVersion", "YNFL");
		assertEquals("2", read(d, "c:\\gd90\\GMP3"));
	}

	/** The technician sets the unit's VAT table to 0 and 18 % (2612); the register's departments (0 and 18 %, not the unit's 1/10/20) are synced. */
	static File vat0And18() throws Exception {
		File d = register();
		run(d, "0\n18\n\n\n\n\n\n\n", "OKCTechnician", "YNG2612");
		Files.write(new File(d, "data/S_REG001.DAT").toPath(), read(d, "data/S_REG001.DAT").replace("KDV %1      :00:0010", "KDV %0      :00:0000")
				.replace("KDV %10     :00:0100", "KDV %18     :00:0180").replaceAll("0703:.*\r\n", "").getBytes());
		run(d, "", "ASROperations", "sync.log");
		return d;
	}

	@Test
	public void missingSaleScheduledReportAndMemory() throws Exception {
		File d = vat0And18();
		Files.write(new File(d, "MissingSales.txt").toPath(), "KDV:180:GIDA\nKDV:000:EKMEK\nFOOTERTEXTFLAG:1\nSIM000000001:20000:1800\n".getBytes());
		run(d, "", "EksikSatisEkleme");
		assertFalse(new File(d, "MissingSales.txt").exists());
		assertTrue(read(d, "fpsim_print.txt").contains("GIDA                     %18 118,00\nEKMEK                    %0 82,00\n"));
		String day = new SimpleDateFormat("ddMMyyyy").format(new Date());
		Files.write(new File(d, "m.prm").toPath(), ("MRG_START_DATE=" + day + "\nMRG_START_TIME=0000\nMRG_END_DATE=" + day
				+ "\nMRG_END_TIME=2359\nMRG_DAYS_OF_MHREPORT=1\n").getBytes());
		assertTrue(run(d, "", "MergerProcesses", "m.log", "m.prm").startsWith("0\n"));
		assertTrue(read(d, "fpsim_print.txt").contains("KDV %0 82,00 KDV 0,00\nKDV %18 118,00 KDV 18,00\n") && read(d, "fpsim_print.txt").contains("Z NO 1"));
		run(d, "", "CheckMemory");
		assertEquals("0000:SIM000000001\r\n", read(d, "DR001.0000"));
		assertTrue(run(d, "", "HWScannerOperations").startsWith("27\n"));
		assertTrue(run(d, "", "OKCTechnician", "S224").contains("ISLEM BASARILI")); // technician menu: list users
	}

	/** With the end date after today the end time still goes to the control file, so the register opens at that time of the day. */
	@Test
	public void scheduledReportKeepsEndTime() throws Exception {
		File d = register();
		SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy");
		String day = f.format(new Date()), next = f.format(new Date(System.currentTimeMillis() + 86400000L));
		Files.write(new File(d, "m.prm").toPath(), ("MRG_START_DATE=" + day + "\nMRG_END_DATE=" + next + "\nMRG_END_TIME=1200\n").getBytes());
		assertTrue(run(d, "", "MergerProcesses", "m.log", "m.prm").startsWith("0\n"));
		assertEquals(next + "\r\n1200\r\n", read(d, "MRG_CHCK.DAT"));
	}

	/** Start-of-day sync sets every footer line (blank ones too) on the unit, the VAT once; the firmware update goes through its bridge. */
	@Test
	public void startOfDaySyncAndFirmwareUpdate() throws Exception {
		File d = vat0And18();
		assertTrue(read(d, "sync.log").contains("KISIM - KDV Bilgileri Set Edildi"));
		run(d, "", "ASROperations", "asr.log"); // the unit answers the rates and names it was set: nothing to set again
		assertTrue(read(d, "asr.log").contains("Indis : 15 -> Status : 0") && !read(d, "asr.log").contains("KISIM - KDV"));
		new File(d, "HEXControl.dat").createNewFile(); // an update left unfinished
		run(d, "", "FirmwareUpdate", "FiscalPrinter.hex");
		assertTrue(read(d, "LogFile.txt").contains("HEX UPDATE ISLEMI BASARIYLA TAMAMLANDI") && !new File(d, "HEXControl.dat").exists());
	}

	/** LanMaint applies the maintenance records that arrived: a price change, a delete; one of an item not held changes nothing. */
	@Test(timeout = 180000)
	public void lanMaintenance() throws Exception {
		org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File d = register();
		String ekmek = "               10001000000  00010000EKMEK               0    00000000000001275";
		Files.write(new File(d, "data/S_MNT001.DAT").toPath(), String.format("%-78s\r\n%-78s\r\n%-78s\r\n", ekmek,
				"               4-", "               9-").getBytes());
		assertTrue(run(d, "", "LanMaint").startsWith("0\n")); // ends after a quiet minute
		String plu = read(d, "inq/S_HSHPLU.DAT");
		assertTrue(plu.contains(ekmek) && !plu.contains("DETERJAN") && read(d, "MntLog.txt").contains(":+0 *1 -1"));
	}

	/** PUTCMOS on the file emulation: a rate line of the register file that cannot be read stops it before the CMOS is written. */
	@Test
	public void putCmosStopsOnUnreadableRate() throws Exception {
		File d = register();
		Files.write(new File(d, "GdPos.env").toPath(), "SNL=0\n".getBytes());
		new File(d, "EMULATION.SER").createNewFile();
		byte[] erased = new byte[65536];
		java.util.Arrays.fill(erased, (byte) 0xFF);
		Files.write(new File(d, "Eprom.Dat").toPath(), erased);
		Files.write(new File(d, "data/S_REG001.DAT").toPath(), read(d, "data/S_REG001.DAT").replace("0703:KDV %20     :00:0200", "0703:KDV %20").getBytes());
		assertTrue(run(d, "", "PUTCMOS").startsWith("255\n") && !new File(d, "Cmos.Dat").exists());
	}

	@Test
	public void recoverZ() throws Exception {
		File z = new File(CFiscal.Z_STATUS_FILE_NAME);
		org.junit.Assume.assumeTrue(z.getParentFile().canWrite() && !z.exists());
		z.createNewFile();
		File d = register();
		assertTrue(run(d, "1\n", "RecoverZ").contains("yanlis") && z.exists());
		assertTrue(run(d, "99999\n", "RecoverZ").contains("basarili") && !z.exists());
		z.createNewFile(); // the register's own password (ZPASS in GdPos.env) in place of 99999
		Files.write(new File(d, "GdPos.env").toPath(), "FPTR=SIMFPTR\nZPASS=24680\n".getBytes());
		assertTrue(run(d, "99999\n", "RecoverZ").contains("yanlis") && run(d, "24680\n", "RecoverZ").contains("basarili") && !z.exists());
	}
}
