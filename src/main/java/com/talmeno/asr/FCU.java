/*
 * Command-line tool for the fiscal printer. main chooses an action from the first argument's
 * prefix; with no argument it prints the three status bytes. A pending HEXControl.dat marker sends
 * UPDATE straight into the firmware update before the fiscal objects are opened. HEXUpdateProcess
 * repeats the update until it succeeds, and it sets or clears that marker so an interrupted update
 * resumes on the next UPDATE run.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Interface to printer, specifically to ECR
 */
public class FCU
{

	public static void main(String[] args)
	{
		try
		{

			// The marker file exists only after a failed update, so the retry runs without the
			// usual device setup and the program exits afterwards.
			if (args.length > 0 && args[0].startsWith("UPDATE") && HEXControlFileProcess(true, false))
			{
				HEXUpdateProcess("FiscalPrinter.hex");
				System.exit(0);
			}
			Struc.objFiscal = new FiscalLib();
			DevIo.startx();
			// Open content
			new CFiscal();

			// Prefixes are checked independently, so, for example, "UPDATE2" still matches UPDATE.
			if (args.length > 0)
			{
				if (args[0].startsWith("ABORT"))
				{
					Struc.fpManager.AbortTransaction();
				}
				if (args[0].startsWith("FCU"))
				{
					Struc.fpManager.StartApplicationFCU();
				}

				if (args[0].startsWith("VERSION"))
				{
					Struc.fpManager.BeginNonFiscalReceipt();
					Struc.fpManager.PrintVersionFCU();
					Struc.fpManager.closeTransaction();
				}

				if (args[0].startsWith("UPDATE"))
				{
					HEXUpdateProcess("FiscalPrinter.hex");
				}
			}
			else
			{
				// Each status reply carries the status byte at index 4.
				Struc.fpManager.GetStatusFCU(1);
				byte[] prtStatus = Struc.fpManager.receivedPacket.getData();
				System.out.println("STATUS 1: 0x" + FmtIo.editHex(prtStatus[4], 2));
				Struc.fpManager.GetStatusFCU(2);
				prtStatus = Struc.fpManager.receivedPacket.getData();
				System.out.println("STATUS 2: 0x" + FmtIo.editHex(prtStatus[4], 2));
				Struc.fpManager.GetStatusFCU(3);
				prtStatus = Struc.fpManager.receivedPacket.getData();
				System.out.println("STATUS 3: 0x" + FmtIo.editHex(prtStatus[4], 2));
			}
		}
		catch (Exception e)
		{

			Struc.ErrorLog(e);
		}

		System.exit(0);
	}

	public static void HEXUpdateProcess(String updateFileName)
	{
		Struc.ErrorLog(" + HEXUpdateProcess()");
		Struc.ErrorLog("HEX UPDATE ISLEMI BASLIYOR...");

		java.util.Properties p;
		FPManager fpManager = null;
		try
		{
			p = System.getProperties();
			// A missing or unreadable GdPos.env is only logged, and the update continues with the
			// existing properties.
			FileInputStream envStream = new FileInputStream("GdPos.env");
			try
			{
				p.load(envStream);
			}
			finally
			{
				envStream.close();
			}
		}
		catch (Exception e)
		{
			Struc.ErrorLog("HEXUpdateProcess() Hatasi : ");
			Struc.ErrorLog(e);
			System.out.println("GdPos Load Error : \n" + e.toString());
		}

		String name = System.getProperty("FPTR");

		if (name != null)
		{
			// Keeps the text before the first ':', e.g. "COM1:9600" becomes "COM1".
			int ind = name.indexOf((int) ':');
			if (ind > 0)
			{
				name = name.substring(0, ind);
			}
			fpManager = new FPManager(name, true);

			try
			{
				int answer = -1;
				// Loops until the update returns 0. Only an exception leaves it otherwise.
				while (answer != 0)
				{
					answer = fpManager.UpdateApplicationFCU(updateFileName);
					if (answer != 0){
						Struc.ErrorLog("HEX UPDATE ISLEMI YAPILAMADI - ISLEM TEKRAR BASLATILACAK...");
						// Creates the marker so that a restart with UPDATE resumes the update.
						HEXControlFileProcess(false, true);

						System.out.println("!!!! HEX UPDATE ISLEMINDE HATA ALINDI !!!!");
						System.out.println("PRINTER GUC KABLOSUNU CIKARIP TEKRAR TAKINIZ\n VE ARKASINDAN BIR TUSA BASINIZ !!!");
						BufferedReader keyboard = new BufferedReader(new InputStreamReader(System.in));
			                	keyboard.readLine();
						Thread.sleep(3000);
					}
				}

				if (answer == 0)
				{
					Struc.ErrorLog("HEX UPDATE ISLEMI BASARIYLA TAMAMLANDI...");
					// Success removes the marker.
					HEXControlFileProcess(false, false);
				}
			}
			catch (Exception e)
			{
				Struc.ErrorLog("HEX UPDATE ISLEMI SIRASINDA HATA ALINDI :");
				Struc.ErrorLog(e);
			}
			Struc.ErrorLog(" - HEXUpdateProcess()");
		}
		else
		{
			Struc.ErrorLog("Parametre Bulunamadi : " + name);
		}

	}

	/**
	 * With control true it only reports whether the marker exists. Otherwise it creates or deletes
	 * the marker and returns false, as it also does after a logged failure.
	 */
	public static boolean HEXControlFileProcess(boolean control, boolean createOrDelete)
	{
		Struc.ErrorLog(" + HEXControlFileProcess()");

		String HEXControlFile = "HEXControl.dat";
		try
		{
			File temp = new File(HEXControlFile);
			if (control)
			{
				return temp.exists();
			}
			if (createOrDelete)
			{
				temp.createNewFile();
			}
			else
			{
				temp.delete();
			}
		}
		catch (Exception e)
		{
			Struc.ErrorLog("HEXControlFileProcess() Hatasi : \n" + e);
		}
		Struc.ErrorLog(" - HEXControlFileProcess()");

		return false;
	}

}
