/*
 * Runs an unattended end-of-day job against a fiscal printer and returns its outcome as the
 * process exit code: 0 when done, 1 for missing input or an error, 2 for a malformed date or time,
 * and 3 when the run is outside the allowed window. main passes the arguments to DoYourJob.
 * DoYourJob reads a key=value parameter file, checks the start window, logs in as supervisor if
 * needed, and checks the end window. It then prints a fiscal memory report for the last N days and
 * a Z report. The accepted end values stay in static fields, which PrintZReport and the control
 * file reuse. OpenRegister reads that control file back and blocks until its stored end date and
 * time have been reached.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MergerProcesses extends Util
{
	/**
	 * Exit codes for DoYourJob and System.exit; every check compares with > PARAMETER_OK, so any
	 * positive code stops the run at that step.
	 */
	private static final int PARAMETER_NULL_ERROR      = 1;
	private static final int PARAMETER_DEFINE_ERROR    = 2;
	private static final int NOT_RUN_NOW               = 3;
	private static final int PARAMETER_OK              = 0;
	/**
	 * Hold the accepted start values in ddMMyyyy and HHmm form; an empty string means that check
	 * was skipped.
	 */
	private static String StartDate                    = "";
	private static String StartTime                    = "";
	/**
	 * Set by ControlFinishParameters only after validation, then read by PrintZReport and written
	 * to the control file; CheckControlFile overwrites them from that file.
	 */
	private static String EndDate                      = "";
	private static String EndTime                      = "";
	private static int DaysOfMHReport                  = 30;
	/**
	 * Shared formatters whose format() output CompareDateAndTimes reads by digit position;
	 * isDateValid and isTimeValid switch them to strict parsing.
	 */
	private static DateFormat dateFormat               = new SimpleDateFormat("ddMMyyyy");
	private static DateFormat timeFormat               = new SimpleDateFormat("HHmm");
	/**
	 * Starts true so main skips logout when the run stops before the printer is created; DoYourJob
	 * replaces it with the printer's answer.
	 */
	private static boolean isSupervisor                = true;
	/**
	 * Relative paths, so both files resolve against the working directory.
	 */
	private static String ControlFilePath              = "MRG_CHCK.DAT";
	private static String BatchFilePath                = "MRG_PRCS.bat";
	/**
	 * Milliseconds; each writeConsoleAndLog call and each failed Z report try pauses this long.
	 */
	private static int SleepTime                       = 2000;
	/**
	 * Set only after the supervisor login, so a run stopped by the argument or start checks does
	 * not write the control file.
	 */
	private static boolean CreateControlFile           = false;
	
	public static void main(String[] args)
	{
		int ret = PARAMETER_OK;
		
		try
		{
			ret = DoYourJob(args);	
			// A full run writes EndDate and then EndTime as two CRLF lines; any other result
			// writes one blank line, which CheckControlFile reads back as an empty end date.
			if(CreateControlFile)
			{
				FileWriter fw = new FileWriter(ControlFilePath, false);
				if(ret == PARAMETER_OK)
				{
					fw.write(EndDate + "\r\n");
					fw.write(EndTime + "\r\n");
				}
				else
					fw.write("\r\n");
				fw.close();
			}
			// Logs out only when DoYourJob had to log in as supervisor itself.
			if(!isSupervisor && fiscalPrinter != null)
			{
				fiscalPrinter.logout();
			}
		}
		catch (Exception e) { LogManager.ErrorLog(e); ret = PARAMETER_NULL_ERROR; }
		
		LogManager.setLogFilePath("LogFile.txt");
		
		// Uygulamanin bittiğine dair return ettiğimiz kod...
		System.exit(ret);
	}

	/**
	 * Runs the steps in a fixed order and returns at the first positive code; an exception
	 * anywhere returns PARAMETER_NULL_ERROR.
	 */
	private static int DoYourJob(String[] args)
	{
		try
		{
			Test();
			
			// Eğer Çalıştırılırken ilk veya ikinci parametre girilmemişse
			if(args == null || args.length < 2)
			{
				return PARAMETER_NULL_ERROR;
			}
			
			// Log Dosyası için path parametresi var mı yok mu kontrolü
			if(args[0] != null && args[0].trim().length()>0)
			{
				// A blank first argument keeps LogManager's current log path; only the second
				// argument must be non-blank.
				String logPath = args[0].trim(); 
				LogManager.ErrorLog("Uygulama Log Dosyasi : " + logPath);
				
				// Bulduğumuz path i kullanarak Log Manager için LogFile pathını setliyoruz.
				LogManager.setLogFilePath(logPath);
			}
			
			// Parametre Dosyası için path parametresi var mı yok mu kontrolü
			if(args[1] == null || args[1].trim().length() <= 0)
			{
				return PARAMETER_NULL_ERROR; 
			}
			
			String parameterPath = args[1].trim();
			LogManager.ErrorLog("Uygulama Parameter Dosyasi : " + parameterPath);
			
			// Parametre Dosyasını okuyup bulunan parametreleri bir String Arrayine döküyoruz.
			String[] params = ReadParameterFile(parameterPath);
			
			// Bulduğumuz parametreleri kontrol etmek için...
			int ret = ControlStartParameters(params[0], params[1]);
			
			// ret 0 dan farklı ise işlemlere başlamasına gerek yok demektir.
			if(ret > PARAMETER_OK)
			{
				writeConsoleAndLog("BASLANGIC TARIH / SAAT KONTROLUNDEN DOLAYI ISLEMLER BASLATILAMAMISTIR ! : " + ret);
				return ret;
			}
			
			// The printer object is created only after the start window passes, so an early run
			// never touches it.
			createFiscalPrinterObject();
			writeConsoleAndLog("OTOMATIK MALI ISLEMLER ICIN UYGULAMA BASLATILIYOR.");
			
			isSupervisor = fiscalPrinter.isSupervisor();
			if(!isSupervisor)
			{
				fiscalPrinter.loginAsSupervisor();
			}
			
			// Uygulama sonunda Kontrol Dosyası oluşturulacak
			CreateControlFile = true;
			
			writeConsoleAndLog("MALI GUN BASI ISLEMI TAMAMLANMISTIR. ISLEMLER DEVAM EDIYOR.");
			writeConsoleAndLog("OTOMATIK MALI HAFIZA RAPORU BASIM ISLEMI BASLATILIYOR.");
			
			// Bitiş tarih / saat kontrolleri
			ret = ControlFinishParameters(params[2], params[3]);
			// A failure here comes after CreateControlFile is set, so main writes the blank
			// control line.
			if(ret > PARAMETER_OK)
			{
				writeConsoleAndLog("BITIS TARIH / SAAT KONTROLUNDEN DOLAYI MALI HAFIZA RAPORU BASIM ISLEMI BASLATILAMAMISTIR ! : " + ret);
				return ret;
			}
			
			// Son n günün Mali Hafıza Raporunu basıyoruz. n parametre dizisinin 5. elemanından geliyor.
			ControlAndPrintMHReport(params[4]);
			writeConsoleAndLog("MALI HAFIZA RAPORU BASIM ISLEMI TAMAMLANMISTIR. ISLEMLER DEVAM EDIYOR.");
			
			writeConsoleAndLog("OTOMATIK MALI GUNSONU RAPORU ISLEMI BASLATILIYOR");
			// Kasa gününü kapatıyoruz...
			ret = PrintZReport();
			// PrintZReport returns 0 on success and 1 or 3 otherwise; a positive result is logged
			// and becomes the exit code.
			if(ret <= PARAMETER_OK)
			{
				return PARAMETER_OK;
			}
			
			writeConsoleAndLog("TARIH / SAAT KONTROLUNDEN DOLAYI Z RAPORU BASIM ISLEMI BASLATILAMAMISTIR ! : " + ret);
			return ret;
		}
		catch (Exception e) {LogManager.ErrorLog(e);}
		return PARAMETER_NULL_ERROR;
	}
	
	/**
	 * Returns five slots: start date, start time, end date, end time and report days. Keys absent
	 * from the file stay empty strings, and a read failure returns whatever was filled before it.
	 */
	private static String[] ReadParameterFile(String parameterFilePath)
	{
		String[] params = {"","","","",""};
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(parameterFilePath));
			String line = "";
			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				
				int index = -1;
				String value = "";
				// Lines without '=' are skipped; the value is everything after the first '=',
				// trimmed, so "MRG_END_TIME = 2330" sets params[3] to "2330".
				if ((index = line.indexOf("=")) == -1)
				{
					continue;
				}
				value = line.substring(index + 1).trim();
				
				// Keys match by prefix, so any name that begins with a key fills that slot; a
				// repeated key keeps its last value.
				if(line.startsWith("MRG_START_DATE"))
				{
					params[0] = value;
					writeConsoleAndLog("Parametre Dosyasina Yazilan Baslangic Tarihi : " + value);
				}
				else if(line.startsWith("MRG_START_TIME"))
				{
					params[1] = value;
					writeConsoleAndLog("Parametre Dosyasina Yazilan Baslangic Zamani : " + value);
				}
				else if(line.startsWith("MRG_END_DATE"))
				{
					params[2] = value;
					writeConsoleAndLog("Parametre Dosyasina Yazilan Bitis Tarihi : " + value);
				}
				else if(line.startsWith("MRG_END_TIME"))
				{
					params[3] = value;
					writeConsoleAndLog("Parametre Dosyasina Yazilan Bitis Zamani : " + value);
				}
				else if(line.startsWith("MRG_DAYS_OF_MHREPORT"))
				{
					params[4] = value;
					writeConsoleAndLog("Parametre Dosyasina Yazilan Mali Hafiza Raporu Gun Sayisi : " + value);
				}
				else
				{
					writeConsoleAndLog("Parametre Dosyasina Yazilan ve Isleme Alinmayacak Satir : " + line);
				}
			}
			br.close();
			return params;
		}
		catch(Exception ex) { LogManager.ErrorLog(ex); }
		return params;
	}
	
	private static void Test()
	{
	}
	
	/**
	 * Compares a ddMMyyyy date or HHmm time with the current clock and returns -1, 0 or 1 when the
	 * parameter is before, equal to or after now. Digits are read by fixed position, so a shorter
	 * string throws StringIndexOutOfBoundsException, which the callers' try blocks turn into an
	 * error code.
	 */
	private static int CompareDateAndTimes(String parameter, boolean isItDate)
	{
		int BEFORE = -1;
		int EQUAL = 0;
		int AFTER = 1;
		String now = "";
		
		if(isItDate) // DateKontrolü ...
		{
			int toCompareDay = Integer.parseInt(parameter.substring(0,2));
			int toCompareMonth = Integer.parseInt(parameter.substring(2,4));
			int toCompareYear = Integer.parseInt(parameter.substring(4,8));
			
			now = dateFormat.format(new Date());
			int nowDay = Integer.parseInt(now.substring(0,2));
			int nowMonth = Integer.parseInt(now.substring(2,4));
			int nowYear = Integer.parseInt(now.substring(4,8));
			
			// Year decides first, then month, then day, which gives calendar order.
			if(toCompareYear < nowYear)
				return BEFORE;
			else if(toCompareYear == nowYear)
			{
				if(toCompareMonth < nowMonth)
					return BEFORE;
				else if(toCompareMonth == nowMonth)
				{
					if(toCompareDay < nowDay)
						return BEFORE;
					else if(toCompareDay == nowDay)
						return EQUAL;
					else
						return AFTER;
				}
				else
					return AFTER;
			}
			else
				return AFTER;
		}
		else // TimeKontrolü ...
		{
			// Compares only hours and minutes and ignores the date. For parameter "2330" at 22:10,
			// 23 > 22 gives AFTER; at 23:30 both fields match and give EQUAL.
			int toCompareHour = Integer.parseInt(parameter.substring(0,2));
			int toCompareMin = Integer.parseInt(parameter.substring(2,4));
			
			now = timeFormat.format(new Date());
			int nowHour = Integer.parseInt(now.substring(0,2));
			int nowMin = Integer.parseInt(now.substring(2,4));
			
			if(toCompareHour < nowHour)
				return BEFORE;
			else if(toCompareHour == nowHour)
			{
				if(toCompareMin < nowMin)
					return BEFORE;
				else if(toCompareMin == nowMin)
					return EQUAL;
				else
					return AFTER;
			}
			else
				return AFTER;
		}
	}
	
	/**
	 * Checks the end window again using the clock at print time, because the logging pauses and
	 * the memory report run after ControlFinishParameters. It prints only while today is before
	 * EndDate, or on EndDate before EndTime; an empty value skips its check.
	 */
	private static int PrintZReport()
	{
		try
		{
			// Bitiş tarihi bugünden sonraysa saat kontrolüne gerek yok
			boolean controlTime = true;
			if(EndDate.length() > 0)
			{
				int value = CompareDateAndTimes(EndDate, true);
				if(value < 0) { return NOT_RUN_NOW; }
				if(value > 0) { controlTime = false; }
			}
			
			if(controlTime)
			{
				if(EndTime.length() > 0)
				{
					int value = CompareDateAndTimes(EndTime, false);
					if(value <= 0) { return NOT_RUN_NOW; }
				}
			}
			
			// Z raporu başarıyla basılana kadar tekrar deniyoruz
			int ret = 1;
			// Retries without limit until the printer returns 0, pausing SleepTime between tries.
			// An exception counts as a failed try.
			while(ret != 0)
			{
				try
				{
					ret = fiscalPrinter.PrintReportZ();
				}
				catch(Exception ex) { LogManager.ErrorLog(ex); }
				if(ret != 0) { try { Thread.sleep(SleepTime); } catch(Exception e) {} }
			}
			
			// Reached only after PrintReportZ has returned 0.
			writeConsoleAndLog("Z RAPORU BASIM ISLEMI TAMAMLANMISTIR.");
			return PARAMETER_OK;
		}
		catch(Exception ex) { LogManager.ErrorLog(ex); }
		return PARAMETER_NULL_ERROR;
	}
	
	/**
	 * Strict parsing rejects out-of-range fields such as a thirteenth month, and empty or null
	 * input fails. parse may stop before the end of the string, so trailing characters are not
	 * rejected. setLenient changes the shared formatter, which affects parsing only, not format().
	 */
	private static boolean isDateValid(String date)
	{
		try
		{
			dateFormat.setLenient(false);
			dateFormat.parse(date);
		}
		catch(Exception e) { return false; }
		return true;
	}
	
	/**
	 * Same strict check for HHmm, so "2460" fails because hours stop at 23.
	 */
	private static boolean isTimeValid(String time)
	{
		try
		{
			timeFormat.setLenient(false);
			timeFormat.parse(time);
		}
		catch(Exception e) { return false; }
		return true;
	}
	
	/**
	 * Every call blocks for SleepTime, so each message in DoYourJob adds about two seconds before
	 * the next step.
	 */
	private static void writeConsoleAndLog(String text)
	{
		System.out.println(text);
		LogManager.ErrorLog(text);
		try
		{
			Thread.sleep(SleepTime);
		}
		catch(Exception e) {}
	}
	
	/**
	 * Empty values skip their check. A malformed value gives 2, a start date other than today
	 * gives 3, and a start time still ahead gives 3, so the job runs only on the start date at or
	 * after the start time.
	 */
	private static int ControlStartParameters(String startDate, String startTime)
	{
		try
		{
			if(startDate.length() > 0)
			{
				boolean ret = isDateValid(startDate);
				LogManager.ErrorLog(startDate + " Baslangic Tarihi " + (ret ? "Dogru" : "Yanlis") + " Tanimlanmis...");
				
				if(!ret) { return PARAMETER_DEFINE_ERROR; }
				
				StartDate = startDate;
				
				// Başlangıç tarihi bugün değilse işlemler başlamaz
				int value = CompareDateAndTimes(StartDate, true);
				if(value != 0) { return NOT_RUN_NOW; }
				
				LogManager.ErrorLog("Baslangic Tarihi Kontrolu Tamamlanmistir...");
			}
			else
			{
				LogManager.ErrorLog("Baslangic Tarihi Degeri Bos Girilmis.");
			}
			
			if(startTime.length() > 0)
			{
				boolean ret = isTimeValid(startTime);
				LogManager.ErrorLog(startTime + " Baslangic Saati " + (ret ? "Dogru" : "Yanlis") + " Tanimlanmis...");
				
				if(!ret) { return PARAMETER_DEFINE_ERROR; }
				
				StartTime = startTime;
				// Başlangıç saatinden önce işlemler başlamaz
				int value = CompareDateAndTimes(StartTime, false);
				// Equal minutes count as started: start "2200" at 22:00 gives 0 and passes.
				if(value > 0) { return NOT_RUN_NOW; }
				
				LogManager.ErrorLog("Baslangic Zamani Kontrolu Tamamlanmistir...");
			}
			else
			{
				LogManager.ErrorLog("Baslangic Saati Degeri Bos Girilmis.");
			}
			
			return PARAMETER_OK;
		}
		catch(Exception ex) { LogManager.ErrorLog(ex); }
		return PARAMETER_NULL_ERROR;
	}
	
	/**
	 * Stores EndDate and EndTime for PrintZReport and for the control file. When the end date is
	 * after today, a valid EndTime is stored without checking it against the clock.
	 */
	private static int ControlFinishParameters(String endDate, String endTime)
	{
		try
		{
			// Bitiş tarihi bugünden sonraysa saat kontrolüne gerek yok
			boolean controlTime = true;
			// An end date before today gives 3, today keeps the time check, and a later date skips
			// it.
			if(endDate.length() > 0)
			{
				boolean ret = isDateValid(endDate);
				LogManager.ErrorLog(endDate + " Bitis Tarihi " + (ret ? "Dogru" : "Yanlis") + " Tanimlanmis...");
				
				if(!ret) { return PARAMETER_DEFINE_ERROR; }
				
				EndDate = endDate;
				int value = CompareDateAndTimes(EndDate, true);
				if(value < 0) { return NOT_RUN_NOW; }
				// With a later date, an invalid or empty endTime leaves EndTime at its previous
				// value and returns no error code.
				if(value > 0) { controlTime = false; if(isTimeValid(endTime)) { EndTime = endTime; } }
				
				LogManager.ErrorLog("Bitis Tarihi Kontrolu Tamamlanmistir...");
			}
			else
			{
				LogManager.ErrorLog("Bitis Tarihi Degeri Bos Girilmis.");
			}
			
			if(controlTime)
			{
				if(endTime.length() > 0)
				{
					boolean ret = isTimeValid(endTime);
					LogManager.ErrorLog(endTime + " Bitis Saati " + (ret ? "Dogru" : "Yanlis") + " Tanimlanmis...");
					
					if(!ret) { return PARAMETER_DEFINE_ERROR; }
					
					EndTime = endTime;
					int value = CompareDateAndTimes(EndTime, false);
					// The end time must still be ahead: endTime "2330" passes at 22:10 but gives 3
					// at 23:30.
					if(value > 0) 
					{
						LogManager.ErrorLog("Bitis Zamani Kontrolu Tamamlanmistir...");
						return PARAMETER_OK;
					}
					else
						return NOT_RUN_NOW;
				}
				else
				{
					LogManager.ErrorLog("Bitis Saati Degeri Bos Girilmis.");
				}
			}
			
			// Reached with both values empty, with a later end date, or with an empty endTime on
			// today's date.
			return PARAMETER_OK;
		}
		catch(Exception ex) { LogManager.ErrorLog(ex); }
		return PARAMETER_NULL_ERROR;
	}
	
	/**
	 * Non-numeric input keeps DaysOfMHReport at its previous value, which is 30 unless changed,
	 * and zero or negative input resets it to 30. The range runs from that many days back through
	 * today in yyyyMMdd; for "7" it starts seven days before today. A printer failure is logged,
	 * and the method still returns 0.
	 */
	private static int ControlAndPrintMHReport(String value)
	{
		try
		{
			DaysOfMHReport = Integer.parseInt(value);
			if(DaysOfMHReport <= 0)
				DaysOfMHReport = 30;
		}
		catch(Exception ex) { LogManager.ErrorLog(ex); }
		
		LogManager.ErrorLog("Mali Hafiza Raporu - Gun Sayisi Kontrolu --> Girilen Deger : " + value + ". Son Kac Gun Basilacak : " + DaysOfMHReport);
		
		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.DATE, -DaysOfMHReport);
		
		DateFormat format = new SimpleDateFormat("yyyyMMdd");
		String start = format.format(cal.getTime());
		String end = format.format(new Date());
		
		LogManager.ErrorLog("Mali Hafiza Raporu Parametreleri --> Baslangic : " + start + ", Bitis : " + end);
		
		try { fiscalPrinter.PrintReportFM('D', start, end); }
		catch(Exception ex) { LogManager.ErrorLog(ex); }
		
		return PARAMETER_OK;
	}
	
	/**
	 * Blocks until CheckControlFile allows opening, showing the stored end date and time and
	 * waiting for console input between tries.
	 */
	protected static void OpenRegister()
	{
		boolean ret = false;
		do
		{
			try
			{
				ret = CheckControlFile();
				if(!ret)
				{
					writeConsoleAndLog("KASANIZ " + EndDate + " TARIHINDE " + EndTime + " SAATINDE KULLANIMA ACILABILECEKTIR.");
					System.out.println("TEKRAR DENEMEK ICIN GIRIS TUSUNA BASINIZ :");
					System.in.read();
					writeConsoleAndLog("KASA ACILISI TEKRAR KONTROL EDILIYOR...");	
				}
			}
			catch (Exception e) { LogManager.ErrorLog(e); }
		} while (!ret);
	}
	
	/**
	 * Returns true when no control file exists, when both stored values are empty, or once the
	 * stored end date and time are reached. Returns false while they are still ahead or when
	 * reading fails.
	 */
	private static boolean CheckControlFile()
	{
		try
		{
			if (new File(ControlFilePath).exists())
			{
				// The batch file is deleted whenever the control file exists, before its contents
				// are checked.
				File file = new File(BatchFilePath);				
				if(file.exists())
					file.delete();
				
				LogManager.ErrorLog("Kontrol Dosyasi Kontrol Ediliyor...");
				BufferedReader br = new BufferedReader(new FileReader(ControlFilePath));
				int lineIndex = 0;
				String line = "";
				while ((line = br.readLine()) != null)
				{
					line = line.trim();
					// Reads only the first two lines into EndDate and EndTime; a one-line file
					// leaves EndTime at its previous value.
					if(lineIndex==0) { EndDate = line; }
					else if(lineIndex==1) { EndTime = line; } 
					else {break;}
					lineIndex++;
				}
				br.close();
				
				LogManager.ErrorLog("Bitis Tarihi : " + EndDate + ", Bitis Zamani : " + EndTime);
				
				if(EndDate.length() == 0 && EndTime.length() == 0)
				{ 
					LogManager.ErrorLog("Iki Deger de Olmadigi Icin Kasa Acilisina Izin Verilecektir.");
					return true; 
				}
				
				// The reverse of PrintZReport's window: opening waits until the end date and, on
				// that date, until the end time; equal minutes allow opening.
				boolean controlTime = true;
				if(EndDate.length() > 0)
				{
					int value = CompareDateAndTimes(EndDate, true);
					if(value > 0) { return false; } // Bitis tarihi henuz gelmedi
					if(value < 0) { controlTime = false; } // Bitis tarihi gecti, zaman kontrolu gereksiz
				}
				
				if(controlTime)
				{
					if(EndTime.length() > 0)
					{
						int value = CompareDateAndTimes(EndTime, false);
						if(value > 0) { return false; } // Bitis saati henuz gelmedi
					}
				}
				
				return true;
			}
			else // Kontrol dosyasi yoksa kasa acilabilir
			{
				return true;
			}
		}
		catch (Exception e) { LogManager.ErrorLog(e); }
		return false;
	}
}
