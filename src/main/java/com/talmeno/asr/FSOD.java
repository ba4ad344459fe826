/*
 * Runs the start-of-day step on the fiscal device, then builds the previous month's ("A") and
 * previous day's ("G") report files. main checks the stored flag, calls StartOfDay, records 'S'
 * and, when run on its own, calls monthlyAndDailyReport once for each tag. That method builds a
 * yyyyMM00 or yyyyMMdd date and asks Struc.fpManager for the report file. It then copies the file
 * to a server directory. It keeps two small state files in the working directory: the last monthly
 * date already produced, and the name of a monthly file whose copy failed.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;

public class FSOD {

	Date dt;

	public FSOD() {
		super();
		dt = new Date();
	}

	/**
	 * When true, main leaves Struc.objFiscal as it is, returns instead of calling System.exit, and
	 * skips both reports.
	 */
	static boolean callFromASRMain = false;

	public static void main(String s[]) {

		if (!callFromASRMain)
			Struc.objFiscal = new FiscalLib();

		CFiscal fis = new CFiscal();
		FCmos cr = new FCmos();
		char flag;
		if (Struc.fpManager == null) {
			flag = CFiscal.GetFlag();

			flag = CFiscal.GetFlag();
			byte IsASARInstalled = 0;
			IsASARInstalled = cr.ReadCmos(IsASARInstalled, 2222);
			flag = CFiscal.GetFlag();
			// Only the value from the last GetFlag call decides; any flag other than 'E' or the
			// zero char refuses start of day after sending "." through Basis.fisio.
			if ((flag != 'E') && (flag != 0)) {

				System.out.println("E-O-D not performed --> FLAG:" + flag);
				Basis.fisio.Send(".");
				if (callFromASRMain)
					return;
				else
					System.exit(1);
			}
		}

		System.out.println("Performing S-O-D...");
		int result = fis.StartOfDay();

		// On failure the code is printed as four hex digits, and reading two bytes from standard
		// input blocks until the operator types something before exit code 1.
		if (result != 0) {

			System.out.println("S-O-D Error: 0x" + FmtIo.editHex(result, 4));
			try {
				System.in.read();
				System.in.read();
			} catch (Exception e) {
			}
			;
			Basis.fisio.Send(".");
			System.exit(1);
		} else {
			CFiscal.PutFlag('S');
			System.out.println("Done");
			Basis.fisio.Send(".");

			if (callFromASRMain)
				return;

			monthlyAndDailyReport("1", "A", "NCR//m_rapor");
			monthlyAndDailyReport("1", "G", "NCR//m_rapor");

			System.exit(0);
		}
	}

	/**
	 * The first char of reportFormat goes to ReportProcess, and tag picks the period; reportDir is
	 * created if missing, and any exception is logged rather than thrown.
	 */
	public static void monthlyAndDailyReport(String reportFormat, String tag,
			String reportDir) {
		try {
			File dir = new File(reportDir);

			if (dir.exists() == false) {
				dir.mkdirs();
			}

			String reporDirServer = "log//m_rapor";

			
			Calendar now = Calendar.getInstance();
			
			String tempConcat1 = "";
			String tempConcat2 = "";			
			String fileName = "";
			String date = "";
			int resp;
			boolean tryFlag = true;

			// tempConcat1 and tempConcat2 zero-pad today's day and 1-based month for the file
			// name; temp pads the 0-based MONTH, which as a number is the previous month, and
			// temp2 pads yesterday's day.
			if (now.get(Calendar.DAY_OF_MONTH) < 10) {
				tempConcat1 = "0";
			}

			if (now.get(Calendar.MONTH)+1 < 10 ) {
				tempConcat2 = "0";
			}
			String temp = "";
			if (now.get(Calendar.MONTH) < 10){
				temp = "0";
			}
			
			String temp2 ="";

			if (now.get(Calendar.DAY_OF_MONTH) - 1 < 10){
				temp2="0";
			}
			String specialDate = "";
			
			// With MONTH 2, tag A gives the year followed by "0", "2", "00", so yyyy0200; with
			// MONTH 0 it rolls back to the previous year and month 12.
			if (tag.equals("A")) {
				if (now.get(Calendar.MONTH) == 0) {
					specialDate = (now.get(Calendar.YEAR) - 1) + "" + "12"	+ "" + "00";
				} else {
					specialDate = now.get(Calendar.YEAR) + "" + temp + ""+ now.get(Calendar.MONTH) + "" + "00";
				}
				
			}
			else if (tag.equals("G")) {
				// On day 1, yesterday is the last day of the previous month, taken from
				// getLastMonthLastDate; otherwise day 15 with MONTH 2 gives the year followed by
				// "0", "3", "14", so yyyy0314.
				if (now.get(Calendar.DAY_OF_MONTH) - 1 == 0) {
					String temp_d = getLastMonthLastDate();
					if (now.get(Calendar.MONTH) == 0) {
						specialDate = (now.get(Calendar.YEAR) - 1) + "" + "12"	+ "" + temp_d;
					} else {
						specialDate = now.get(Calendar.YEAR) + "" + temp + ""+ now.get(Calendar.MONTH) + "" +  temp_d;
					}
				} else {
					
					specialDate = now.get(Calendar.YEAR) + ""
							+ tempConcat2 + "" + (now.get(Calendar.MONTH)+1) + "" + temp2 + ""
							+ (now.get(Calendar.DAY_OF_MONTH) - 1);
					
				}	
			}
			date = specialDate;
				
			LogManager
			.ErrorLog("monthlyAndDailyReport - Dosta tarihi : "
					+ date);
			
			
			// The name ends in tag, Struc.REG, then today's two-digit day and month, e.g. tag G on
			// day 5 with MONTH 10 gives G + REG + "05" + "11" + ".xml".
			fileName = reportDir + "//" + tag + Struc.REG + tempConcat1 + now.get(Calendar.DAY_OF_MONTH)+ tempConcat2 + (now.get(Calendar.MONTH)+1)+ ".xml";
			
			
			// Daily reports are always attempted, and a monthly report only when
			// validationForReports finds its date not yet stored.
			if(tag.equals("G") ||(tag.equals("A") && validationForReports(date, 1))){
				LogManager
				.ErrorLog("monthlyAndDailyReport - Olusturulacak dosya ismi : "
						+ fileName);
				
				resp = Struc.fpManager.ReportProcess(reportFormat.charAt(0),
						date, fileName);
				
				if (resp == 0) {
					LogManager
							.ErrorLog("monthlyAndDailyReport - Olusturulan dosya ismi : "
									+ fileName);
					
					// Storing the date after success makes the type 1 check refuse this monthly
					// date on later runs.
					if(tag.equals("A")){
						validationForReports(date, 2);
					}
					resp = OKCMenuOperation.CopyFileToSRV(fileName,
								reporDirServer, 0);
					if (resp != 0) {
						tryFlag = false;
						LogManager
								.ErrorLog("monthlyAndDailyReport - Dosya servera kopyalanamadi. Dosya ismi :"
										+ fileName);
						// The failed monthly file name is stored for a later run to retry; tryFlag
						// stops the retry below from running in this same call.
						if(tag.equals("A")){							
							validationForCopyFiles(fileName, 2);								
						}
					}					
					OKCMenuOperation.SaveFilesForSpecificDays(reportDir, tag);
				}
			}
			else {
				LogManager
				.ErrorLog("monthlyAndDailyReport - Dosya olusturulamaz! "
						+ fileName);
			}
				
			// A successful retry overwrites the stored name with "", which validationForCopyFiles
			// then returns, so the file is not tried again.
			if(tag.equals("A") && tryFlag){
				String resp2 = validationForCopyFiles("", 1);
				if(!resp2.equals("")){
					LogManager
					.ErrorLog("monthlyAndDailyReport - Servera kopyalanamayan dosya yeniden deneniyor. Dosya ismi :"
							+ resp2);
					resp = OKCMenuOperation.CopyFileToSRV(resp2, reporDirServer, 0);
						
					if(resp == 0){	
						LogManager
						.ErrorLog("monthlyAndDailyReport - Dosya servera kopyalandi. Dosya ismi :"
								+ resp2);
						validationForCopyFiles("", 2);
					}
				}
			}
		} catch (Exception e) {

			LogManager.ErrorLog("Hata olustu!");
			LogManager.ErrorLog(e);

		}
	}

	/**
	 * type 1 returns whether data differs from the last line of validationReports, or true when
	 * that file is absent (it is then created empty); other types overwrite the file with data.
	 * Errors are logged and give false.
	 */
	public static boolean validationForReports(String data, int type){
		
		try{

		String reportDir = "validationReports";

		String date = "";
		File dir = new File(reportDir);
		
		if(type == 1){
			//type 1 semantiginde kontrol yapiliyor
			//type 2 semantiginde bu kontrolden gecen gun icersinde islem yapilmasin diye bilgi dosyasina yaziliyor			
			
			if (dir.exists() == false) {
				dir.createNewFile();
				return true;
			}
			else{				
				File file =	new File("validationReports");
				BufferedReader inFile = new BufferedReader(
						new FileReader(file));
				String tempBuffer = "";

				// Only the last line is kept, which is the value written by the most recent type 2
				// call.
				while ((tempBuffer = inFile.readLine()) != null) {
					date = tempBuffer;
				}
				
				inFile.close();
				if(date.equals(data)){					
					return false;
				}
				else{					
					return true;
				}
			}
		
		}
		else{
			//yapilan islemin bittigi dosyaya yaziliyor
			BufferedWriter output = new BufferedWriter(new FileWriter("validationReports"));
			output.write(data);
			output.close();
			return true;
		}
		}
		catch (Exception e) {
			Struc.ErrorLog("validationForReports() error!");
			Struc.ErrorLog(e);
		} 
		return false;
	}

	/**
	 * Returns the number of days in the previous month as a decimal string, e.g. "31" when the
	 * current month is February.
	 */
	public static String getLastMonthLastDate() {
		Calendar cal = Calendar.getInstance();
		int maxDayOfMonth = 0;
		try {
			cal.add(Calendar.MONTH, -1);
			maxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			cal.set(Calendar.DATE, maxDayOfMonth);
		} catch (Exception e) {
			Struc.ErrorLog("getLastMonthLastDate() error!");
			Struc.ErrorLog(e);
		}
		return "" + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * type 1 creates the file if missing and returns its last line, or "" when it is empty; other
	 * types overwrite it with data and return "success". On an exception the lines read so far
	 * decide the result, normally "".
	 */
	public static String validationForCopyFiles(String data, int type){
		
		String fileName = "";
		
		try{

			String reportDir = "validationForCopyFiles";

			File dir = new File(reportDir);
				if (dir.exists() == false) {
					dir.createNewFile();
				}
			
			if(type == 1){
				//type 1 semantiginde kontrol yapiliyor
				//type 2 semantiginde bu kontrolden gecen gun icersinde islem yapilmasin diye bilgi dosyasina yaziliyor									
							
					File file =	new File("validationForCopyFiles");
					BufferedReader inFile = new BufferedReader(
							new FileReader(file));
					String tempBuffer = "";

					while ((tempBuffer = inFile.readLine()) != null) {
						fileName = tempBuffer;
					}
					inFile.close();
					return fileName;
			
			}
			else{				
				//yapilan islemin bittigi dosyaya yaziliyor
				BufferedWriter output = new BufferedWriter(new FileWriter("validationForCopyFiles"));
				output.write(data);
				output.close();
				return "success";
			}
			}
			catch (Exception e) {
				Struc.ErrorLog("validationForCopyFiles() error!");
				Struc.ErrorLog(e);
			} 
		return fileName;
	}

}
