/*
 * Runs an end-of-day Z report on the fiscal printer and then exits the JVM with a status code. It
 * may first load the store number from P_REGSTN.DAT. It then makes sure a supervisor session
 * exists and prints a manual or online Z, depending on whether MANZ.TMP exists. If the printer's
 * last transaction asks for a reboot, it reboots the printer and polls its status.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FEOD extends Struc
{
	/*
	 * This class takes an EOD with the Fiscal Printer.
	 */
	public static void main(String[] args)
	{
		/** if exist P_REGSTN.DAT take store no */
		try {
			File pregFile = new File("P_REGSTN.DAT");
			if (pregFile.exists()) {
				BufferedReader pregRead = new BufferedReader(new FileReader("P_REGSTN.DAT"));
				String stor;
				try {
					stor = pregRead.readLine();
				} finally {
					pregRead.close();
				}
				// A missing or non-numeric first line throws into the empty catch, so the store
				// number stays as it was; values outside 1..9999 are ignored.
				int StorNo = Integer.parseInt(stor);
				if (StorNo > 0 && StorNo < 10000) {
					ctl.sto_nbr = StorNo;
					STO = editNum(StorNo, 4);
				}
			}
		} catch (Exception e) {
		}

		int ret = 0;
		z_reportInProgress = true;
		try {
			objFiscal = new FiscalLib();

			String ManuelZFileName = "MANZ.TMP"; // MANZ.TMP

			DevIo.startx();

			CFiscal fis = new CFiscal();
			int zReportType = -1;
			boolean isSV = fpManager.isSupervisor();
			// A failed login skips the report entirely and leads to exit code 1.
			if (!isSV && !fpManager.loginAsSupervisor()) {
				ErrorLog("[FEOD]: Supervisor Login Fail");
				ret = 1;
			}
			else {
				int result = -1;

				// Z report type: 0 = manual, 1 = online EOD
				if (new File(ManuelZFileName).exists()) {
					ErrorLog("[FEOD]: Manual Z Report");
					fpManager.continueOrExit("Z RAPORU BASILACAK!");
					zReportType = 0;
				}
				else {
					zReportType = 1;
					ErrorLog("[FEOD]: Online Eod Z Report ");
					try {
						// Online runs delete the log backup count file, and errors during the
						// delete are ignored.
						File file = new File(Util.LogBackupCountFile);
						if (file.exists())
							file.delete();
					} catch (Exception e) {
					}
				}
				result = fis.PrintReportZWithControl(zReportType);
				if (result != 0) {
					System.out.println("Gün Sonu Hatası: 0x" + FmtIo.editHex(result, 4));
					// Shows the error in hex and blocks on two console reads, so the program waits
					// for operator input before it continues.
					System.in.read();
					System.in.read();
					ErrorLog("[FEOD]: - Z Report Error: " + result);
					ret = 1;
				}
				else {
					ErrorLog("[FEOD]: - Z Report Success ");
					// The marker file is checked again, so tables and CMOS are reloaded and Z data
					// written only for a successful manual run.
					if (new File(ManuelZFileName).exists()) {
						GdSigns.tblInit();
						CMOSRecord.ReadCmos();
						ZInfoWriter.WriteZToDC(false);
					}
				}
				try {
					// Logs out only when this run did the login, which leaves an existing
					// supervisor session open.
					if (!isSV) {
						fpManager.logout();
					}
				} catch (Exception e) {
					ErrorLog("[FEOD]: Supervisor Logout Fail");
				}
			}
			try
			{
				OKCFiscalPrinter.TransactionInfo ti = fpManager.GetLastTransactionInfo();
		  		if(ti != null)
		  		{   
		  			if(ti.NeedReboot == 1)
		  			{
						ErrorLog("Printer reboot parametresi : " + ti.NeedReboot);
						ErrorLog("Printer reboot komutu gonderilecek");
				    	fpManager.rebootOKC();
				    	OKCFiscalPrinter.PrinterStatusInfo psi = null;
		    			// Up to ten 60-second waits. The progress figure is (i+1)*10, so it shows
		    			// 10 on the first pass and 100 on the tenth. The loop stops at the first
		    			// non-null status.
		    			for(int i = 0; i<10; i++)
		    			{	
							ErrorLogWithColoredConsole(".........................DiKKAT........................");
							ErrorLogWithColoredConsole(".......................................................");
							ErrorLogWithColoredConsole("...PRINTER GUNCELLEMESI YAPILIYOR, LUTFEN BEKLEYiNiZ...");
							ErrorLogWithColoredConsole(".......................................................");                                                                                                                      
							ErrorLogWithColoredConsole("..............iSLEMiNiZ DEVAM EDiYOR  % " + editNum((i+1)*10,3) +"............");
							ErrorLogWithColoredConsole("LUFTEN CiHAZI KAPATMAYINIZ.HERHANGi BiR TUSA BASMAYINIZ");
							ErrorLogWithColoredConsole(".......................................................");
							ErrorLogWithColoredConsole(".........................DiKKAT........................");
						
							Thread.sleep(60000);
							try
							{
								psi = fpManager.GetPrinterStatus();
							}
							catch(Exception e)
							{
								LogManager.ErrorLog(e);     			
							}
		    				if(psi != null)
		    					break;
		    			}    			
		  			}// ti.NeedReboot = 1		  			
		  		}
		  	}// end try     	
		  	catch(Exception e)
		  	{
		  		LogManager.ErrorLog("Get Printer Status Error");
		  		LogManager.ErrorLog(e);
		  	}
		} catch (Exception e) {
			ErrorLog(e);
			e.printStackTrace();
			Basis.fisio.Send(".");
			z_reportInProgress = false;
			System.exit(1);
		}
		z_reportInProgress = false;
		Basis.fisio.Send(".");
		System.exit(ret);
	}
}
