package com.talmeno.asr;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import com.talmeno.ecrsim.BankTerminalSim;
import com.talmeno.fiscalsim.SimPort;

/**
 * The serial bank terminal jobs through the POS's own YkbPos (framing, TLVs, parsers) against the
 * terminal stand-in on GARANTIPOS. Each job runs in its own JVM with a one-byte default charset
 * (-Dfile.encoding), unless it names another.
 */
public class BankTerminalTest {
	/** runs one job of Job in a fresh folder and returns what it printed */
	static String run(String job) throws Exception {
		return run(job, "ISO-8859-9");
	}

	static String run(String job, String charset) throws Exception {
		File dir = Files.createTempDirectory("bank").toFile();
		Process p = new ProcessBuilder("java", "-Dfile.encoding=" + charset, "-cp", System.getProperty("java.class.path"),
				Job.class.getName(), job).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
		p.waitFor();
		for (String f : new String[] { "CHS001.SLP", "LogFile.txt" }) // the slips the POS saved, its log
			out += new File(dir, f).exists() ? new String(Files.readAllBytes(new File(dir, f).toPath()), "ISO-8859-1") : "";
		return out;
	}

	public static class Job {
		static YkbPos y;

		public static void main(String[] a) throws Exception {
			try (FileWriter w = new FileWriter("GARANTIPOS.EFT")) {
				w.write("MONEYPOS:1\nTIMEOUTONY:20\nTIMEOUTIAD:20\nTIMEOUTBIL:20\nTIMEOUTUYG:20\n");
			}
			SimPort.register("SIMBANK", new BankTerminalSim(new File(".")));
			if (!a[0].equals("none")) // no terminal port set
				System.setProperty("GARANTIPOS", "SIMBANK");
			y = Struc.ykbpos;
			Struc.posSlips = new PosSlipCollection();
			y.Init(0);
			y.getProtokolVersion();
			System.out.println("version d8=" + y.isD8Enabled + " model=" + y.posModel);
			if (!a[0].equals("version") && !a[0].equals("none"))
				System.out.println("sale " + sale(1995));
			if (a[0].equals("void")) {
				System.out.println("void " + auth(2, 1995, 0));
				System.out.println("void again " + auth(2, 1995, 0));
			} else if (a[0].equals("refund")) { // a return paid back to the card: main type 3, the amount negative
				System.out.println("bcd " + java.util.Arrays.toString(YkbPos.DecimalToBCD(123456, 2))); // wider than two bytes: its low digits, 0x34 0x56
				try {
					System.out.println("refund " + auth(3, -1995, 0));
				} catch (Exception e) { // the request not built: the job ends
					System.out.println("refund " + e);
				}
			} else if (a[0].equals("points")) {
				y.SendMessage(0x61, y.Trigger("CC", 0));
				y.ReceiveMessage(20);
				System.out.println("points " + y.ParseCardMessage(y.ReturnData).PointsInCurrency);
				y.SendAck(4);
				YkbPointInfo pi = new YkbPointInfo();
				pi.TransactionAmount = 5000;
				pi.UsedBonus = 4;
				y.SendMessage(101, y.PointsCalculateRequest(pi));
				y.ReceiveMessage(20);
				y.SendAck(6);
				System.out.println("bonus " + y.ParsePointsAvailableMessage(y.ReturnData).BravaBonus);
				y.SendAck(4);
			} else if (a[0].equals("posinfo")) { // a longer POSINFO.TXT of an earlier day left in the folder
				Files.write(new File("POSINFO.TXT").toPath(), new byte[400]);
				y.SavePosInfo();
				System.out.println("posinfo " + new File("POSINFO.TXT").length());
			} else if (a[0].equals("eod")) {
				try {
					y.EodRequest();
				} catch (NullPointerException e) { // printing the slips needs the fiscal printer, not started here
				}
				y.getPosBankInfo();
				System.out.println("batch " + Struc.posBankInfo.BatchNo[1]);
			}
			System.exit(0);
		}

		/** the sale as the POS runs it: bank list, bank choice, card, authorisation, slips */
		static String sale(long amt) throws Exception {
			y.SendMessage(0x61, y.Trigger("AP", 0));
			y.ReceiveMessage(20);
			int[] banks = y.ParseApplicationMessage(y.ReturnData).AvailableBankId;
			y.SendMessage(105, y.ApplicationRequest(banks[1]));
			y.ReceiveMessage(20);
			YkbCardInfo c = y.ParseCardMessage(y.ReturnData);
			return c.AcquirerID + " " + c.CardNumber + " " + auth(1, amt, 0);
		}

		static String auth(int type, long amt, int inst) throws Exception {
			y.info = new YkbAuthInfo();
			y.info.MainOpType = type;
			y.info.SubOpTime = inst > 0 ? 4 : 1;
			y.info.NumberOfInstallments = inst;
			y.info.Amount1 = (int) amt;
			y.SendMessage(99, y.AuthorizationRequest(y.info));
			y.ReceiveMessage(20);
			y.SendAck(6);
			YkbMessage m = y.ParseAuthMessage(y.ReturnData);
			int slips = 0;
			for (; y.ReceiveMessage(3) == 0 && y.ReturnData[0] == 0x70; slips++) {
				y.SendAck(6);
				y.posSlips.add(y.ParsePrintMessage(y.ReturnData));
			}
			y.SendAck(4);
			return "rc=" + m.ReturnCode + " " + m.ErrorText + " amt=" + m.AuthorizationAmount + " stan=" + m.STAN + " slips=" + slips;
		}
	}

	@Test(timeout = 60000)
	public void versionQuery() throws Exception {
		String out = run("version");
		assertTrue(out, out.contains("version d8=true model=MX925"));
	}

	@Test(timeout = 60000)
	public void noPortNoVersionQuery() throws Exception {
		String out = run("none");
		assertTrue(out, out.contains("version d8=false") && !out.contains("Error POS Protokol Versiyon"));
	}

	@Test(timeout = 60000)
	public void sale() throws Exception {
		String out = run("sale");
		assertTrue(out, out.contains("sale 67 454360******4018 rc=00 ONAYLANDI amt=1995 stan=1 slips=4"));
		assertTrue(out, out.contains("TUTAR: 19,95 TL"));
	}

	@Test(timeout = 60000)
	public void saleWithUtf8DefaultCharset() throws Exception { // the amount 19,95 goes as BCD 0x95
		String out = run("sale", "UTF-8");
		assertTrue(out, out.contains("sale 67 454360******4018 rc=00 ONAYLANDI amt=1995 stan=1 slips=4"));
	}

	@Test(timeout = 60000)
	public void refund() throws Exception {
		String out = run("refund");
		assertTrue(out, out.contains("refund rc=00 ONAYLANDI amt=1995 stan=2 slips=4"));
		assertTrue(out, out.contains("bcd [52, 86]\n"));
	}

	@Test(timeout = 60000)
	public void voidFindsTheSaleOnce() throws Exception {
		String out = run("void");
		assertTrue(out, out.contains("void rc=00 ONAYLANDI amt=1995 stan=2 slips=4"));
		assertTrue(out, out.contains("void again rc=25 ISLEM BULUNAMADI amt=0"));
	}

	@Test(timeout = 60000)
	public void points() throws Exception {
		String out = run("points");
		assertTrue(out, out.contains("points 19\n") && out.contains("bonus 15\n"));
	}

	@Test(timeout = 60000)
	public void posInfoSavedWhole() throws Exception { // the 0x59 body of three applications: 241 bytes, the old tail gone
		String out = run("posinfo");
		assertTrue(out, out.contains("posinfo 241\n"));
	}

	@Test(timeout = 60000)
	public void endOfDay() throws Exception {
		String out = run("eod");
		assertTrue(out, out.contains("GUN SONU RAPORU  BANKA 67") && out.contains("SATIS    1           19,95"));
		assertTrue(out, out.contains("batch 2"));
	}
}
