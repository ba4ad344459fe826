/*
 * Runs a console dialog that collects search limits for an electronic journal copy and sends them
 * to the fiscal printer. CheckAndPrintEJournalCopy runs the steps in a fixed order: a key position
 * check, a continue prompt, a choice between one document and a range, and then
 * GetParametersAndPrint. GetParametersAndPrint calls GetParameters two or four times and then
 * calls Print. ProcessCount is the shared cursor: the prompt text helpers, setValue and
 * GetParameters all read it to decide which of the four value fields the current prompt fills.
 * ErrorFound is shared as well, and each step returns 1 while it is set, so any cancelled prompt
 * stops the rest of the chain.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class PrintEJCopy extends Basis {
	/**
	 * Index of the next value to ask for, from 0 to 3, in this order: start Z or date, start
	 * receipt or time, end Z or date, end receipt or time. GetParameters increments it after each
	 * accepted or empty entry.
	 */
	public int ProcessCount;
	/**
	 * DocumentSearchType sets this when 0 is chosen. It skips the end values and blanks the start
	 * and end label in the prompt.
	 */
	public boolean OnlyOneDocument;
	/**
	 * Sticky failure flag. It must be reset before a new run, because the step methods return 1
	 * whenever it is true.
	 */
	public boolean ErrorFound;
	
	public String ZOrDateInfo;
	public String ReceiptOrTimeInfo;
	public String LastZOrDateInfo;
	public String LastReceiptOrTimeInfo;
	
	public static void main(String[] args) 
	{;}

	/**
	 * Resets the flag and empties the four values. OnlyOneDocument and ProcessCount are left
	 * alone, because DocumentSearchType and GetParametersAndPrint set them later.
	 */
	public void ClearFields()
	{
		ErrorFound = false;
		ZOrDateInfo = "";
		ReceiptOrTimeInfo = "";
		LastZOrDateInfo = "";
		LastReceiptOrTimeInfo = "";
		
		dspLine.init("").show(1);
	}
	
	/**
	 * Resets ProcessCount, then collects the values and prints. It returns 1 when a prompt was
	 * cancelled or Print returned nonzero, and 2 on an exception.
	 */
	public int GetParametersAndPrint()
	{
		try 
		{
			LogManager.logMethodName('+');
			
			ProcessCount = 0;
			
			// Each pass fills one field through GetParameters. With a single document only passes
			// 0 and 1 run, so LastZOrDateInfo and LastReceiptOrTimeInfo keep the empty values from
			// ClearFields.
			for(int i = 0 ; i < 4 ;i++)
			{
				// a single document search only needs the start values
				if(i == 2 && OnlyOneDocument)
					break;
				
				if(GetParameters() != 0)
					return 1;
			}
			
			if(Print() != 0)
				return 1;

			LogManager.logMethodName('-');
			return 0;
		}
		catch (Exception e)	{
			ErrorLog("", e);
			return 2;
		}
	}
	
	public void CheckAndPrintEJournalCopy()
	{
		try 
		{
			LogManager.logMethodName('+');
			
			// This must come first, because a leftover ErrorFound = true would make every
			// following check return 1.
			ClearFields();
			
			// The steps run in this order, and a nonzero return from any of them ends the whole
			// operation here.
			if(checkKeyPosition() != 0) return;
				
				if(ContinueProcess() != 0) return;
				
				if(DocumentSearchType() != 0) return;
				
				if(GetParametersAndPrint() != 0) return;
				
				LogManager.logMethodName('-');
		}
		catch (Exception e)	{
			ErrorLog("", e);
		}
	}
	
	public int Print()
	{
		try {
			LogManager.logMethodName('+');
			panel.clearLink(" \n \nARAMA SONUCUNUZ,\nYAZICIDAN YAZDIRILACAKTIR...", 1);
			
			fpManager.TryAgain = false;
			
			// Supervisor login must succeed before the printer call. Any nonzero result from
			// LoginProcess aborts with 1.
			if(LoginProcess() != 0) return 1;
			
			// an 8 digit value is a date, anything else a Z number
			char type = ZOrDateInfo.length() == 8 ? 'D' : 'Z';
			
			// On a nonzero result the whole input sequence is asked again through
			// GetParametersAndPrint, which calls Print again. Retries therefore nest until
			// printing succeeds or a prompt is left empty.
			int ret = fpManager.PrintCopyEJAndEKUDump(ZOrDateInfo ,
					  ReceiptOrTimeInfo,
					  LastZOrDateInfo,
					  LastReceiptOrTimeInfo,type,true); 
			if(ret == 0)
				panel.clearLink("  *  İŞLEM BAŞARILI  *", 1);
			else
			{
				if(GetParametersAndPrint() != 0) return 1;
			}
			LogManager.logMethodName('-');
			return 0;
		}
		catch (Exception e)	{
			ErrorLog("", e);
			return 2;
		}
	}
	
	/**
	 * Label for the value being asked. ProcessCount 0 and 2 ask for a Z number or date, 1 and 3
	 * ask for a receipt number or time, and any other count gives an empty string.
	 */
	public String getFirstInput()
	{
		String message = "";
		try {
			switch(ProcessCount)
			{
			case 0: message = "Z NO veya TARİH";
			break;
			case 1: message = "FİŞ NO veya SAAT";
			break;
			case 2: message = "Z NO veya TARİH";
			break;
			case 3: message = "FİŞ NO veya SAAT";
			break;
			}
		}
		catch (Exception e)	{
			ErrorLog("", e);
		}
		return message;
	}
	
	/**
	 * Example hints that follow the same even and odd split as getFirstInput.
	 */
	public String getSecondInput()
	{
		String message = "";
		try {
			switch(ProcessCount)
			{
			case 0: message = "(Z NO : 90 veya TARİH : 20170519)";
			break;
			case 1: message = "(FİŞ NO : 2 veya SAAT : 1030)";
			break;
			case 2: message = "(Z NO : 90 veya TARİH : 20170519)";
			break;
			case 3: message = "(FİŞ NO : 2 veya SAAT : 1030)";
			break;
			}
		}
		catch (Exception e)	{
			ErrorLog("", e);
		}
		return message;
	}
	
	/**
	 * Labels counts 0 and 1 as the range start and counts 2 and 3 as the end, or gives nothing for
	 * a single document search.
	 */
	public String getAdditional()
	{
		String message = "";
		try {
			switch(ProcessCount)
			{
			case 0: message = OnlyOneDocument ? "" : "BAŞLANGIÇ";
			break;
			case 1: message = OnlyOneDocument ? "" : "BAŞLANGIÇ";
			break;
			case 2: message = OnlyOneDocument ? "" : "BİTİŞ";
			break;
			case 3: message = OnlyOneDocument ? "" : "BİTİŞ";
			break;
			}
		}
		catch (Exception e)	{
			ErrorLog("", e);
		}
		return message;
	}
	
	/**
	 * Stores the input in the field that matches ProcessCount. It must be called before
	 * ProcessCount is incremented, as GetParameters does.
	 */
	public void setValue(String screenInput)
	{
		try {
			switch(ProcessCount)
			{
			case 0:	ZOrDateInfo = screenInput;
			break;
			case 1:	ReceiptOrTimeInfo = screenInput;
			break;
			case 2: LastZOrDateInfo = screenInput;
			break;
			case 3:	LastReceiptOrTimeInfo = screenInput;
			break;
			}
		}
		catch (Exception e)	{
			ErrorLog("", e);
		}
	}
	
	/**
	 * Shows one prompt built from the current ProcessCount and loops until enter comes with one of
	 * two entries. An empty entry cancels the search and returns 1. A value that passes
	 * checkNumberAndLength with at most 8 digits is stored and returns 0. Both exits advance
	 * ProcessCount.
	 */
	public int GetParameters()
	{
		try {
			LogManager.logMethodName('+');
			
			String firstInput = getFirstInput();
			String secondInput = getSecondInput();
			String additional = getAdditional();
			
			String[] screenMsg = {">" + additional,
								  ">" + firstInput + " GİRİNİZ :",
								  secondInput,
								  "İŞLEMİ SONLANDIRMAK İÇİN BOŞ GEÇİNİZ."};
			
			for(int i = 0 ; i < screenMsg.length ; i++)
				screenMsg[i] = rightFill(screenMsg[i], 40, ' ');

			String screenInput = "";
			int key = 0;
			while (true) {
				 
				MsgDlg msgDlg = new MsgDlg(" \n \n" +
											screenMsg[0] + "\n" +
											screenMsg[1] + "\n" +
											screenMsg[2] + "\n \n" +
											screenMsg[3], firstInput + " :");
				
				input.init(0, 8, 8, 0);
				dspLine.init(firstInput + " :").show(1);
				
				msgDlg.show("");
			
				LogInputInfo();
				 screenInput = input.pb;
				 key = input.key;
		
				 // 13 = enter key
				 if (key == 13) {
				  
					if (screenInput.length() == 0) {
						panel.clearLink("  *  ARAMA SONLANDIRILDI  *", 1);
						ErrorFound = true;
						ProcessCount++;
						LogManager.logMethodName('-');
						return ErrorFound ? 1 : 0;
					}
					else if(checkNumberAndLength(screenInput, 8))
					{
						setValue(screenInput);
						ProcessCount++;
						LogManager.logMethodName('-');
						return ErrorFound ? 1 : 0;
					}
				 }
				 // Any other key, or a value with a sign, letters or more than 8 characters, shows
				 // the wrong input message and redraws the prompt.
				 panel.clearLink("  *  YANLIŞ BİLGİ  *", 1);
			}
		}
		catch (Exception e)	{
			ErrorLog("", e);
			return 2;
		}
	}
	
	public int checkKeyPosition()
	{
		try {
			LogManager.logMethodName('+');
			// The process continues only when bit 0x4 of ConIo.lck is set. Otherwise the flag
			// makes this method return 1.
			if ((ConIo.lck & 0x4) != 0x4) {
				panel.clearLink(Mnemo.getInfo(56), 1);
				ErrorLog("Anahtar Konumu 2. Kez Supervisor Moduna Alinmadi. Islem Sonlandirilacak !!!");
				ErrorFound = true;
			}
			LogManager.logMethodName('-');
			return ErrorFound ? 1 : 0;
		}
		catch (Exception e)	{
			ErrorLog("", e);
			return 2;
		}
	}
	
	/**
	 * Loops until enter is pressed with one of two entries. "0" returns 0, while an empty entry
	 * sets ErrorFound and returns 1. Every other input redisplays the dialog.
	 */
	public int ContinueProcess()
	{
		try {
			LogManager.logMethodName('+');
			String[] screenMsg = {"DEVAM ETMEK İÇİN",
								  "> \"0\"",
								  "ÇIKMAK İÇİN",
								  "> \"GİRİŞ\"",
								  "TUŞUNA BASINIZ..."};
			
			for(int i = 0 ; i < screenMsg.length ; i++)
				screenMsg[i] = rightFill(screenMsg[i], 40, ' ');

			String screenInput = "";
			int key = 0;
			while (true) {
				 
				MsgDlg msgDlg = new MsgDlg(" \n \n" +
											screenMsg[0] + "\n" +
											screenMsg[1] + "\n" +
											screenMsg[2] + "\n" +
											screenMsg[3] + "\n \n" +
											screenMsg[4], "İşleme Devam Etmek İstiyor musunuz ?");
				
				input.init(0, 1, 1, 0);
				dspLine.init("").show(1);
				
				msgDlg.show("");
			
				LogInputInfo();
				 screenInput = input.pb;
				 key = input.key;
		
				 if (key == 13) {
					if (screenInput.equals("0")) {
						ErrorLog("Isleme Devam Edilecek...");
						LogManager.logMethodName('-');
						return ErrorFound ? 1 : 0;
					}
					else if (screenInput.length() == 0) {
						ErrorFound = true;
						LogManager.logMethodName('-');
						return ErrorFound ? 1 : 0;
					}
				 }
				 panel.clearLink("  *  YANLIŞ BİLGİ  *", 1);
			}
		}
		catch (Exception e)	{
			ErrorLog("", e);
			return 2;
		}
	}
	
	/**
	 * Same loop shape as ContinueProcess: "0" selects a single document, "1" selects a range, and
	 * an empty entry cancels with 1.
	 */
	public int DocumentSearchType()
	{
		try {
			LogManager.logMethodName('+');
			String[] screenMsg = {"TEK BELGE ARAMAK İÇİN",
								  "> \"0\"",
								  "ARALIKLI ARAMA İÇİN",
								  "> \"1\"",
								  "TUŞUNA BASINIZ...",
								  "İŞLEMİ SONLANDIRMAK İÇİN BOŞ GEÇİNİZ."};
			
			for(int i = 0 ; i < screenMsg.length ; i++)
				screenMsg[i] = rightFill(screenMsg[i], 40, ' ');

			String screenInput = "";
			int key = 0;
			while (true) {
				 
				MsgDlg msgDlg = new MsgDlg(" \n" +
											screenMsg[0] + "\n" +
											screenMsg[1] + "\n" +
											screenMsg[2] + "\n" +
											screenMsg[3] + "\n" +
											screenMsg[4] + "\n \n" +
											screenMsg[5], "Belge Arama Tipi Secimi :");
				
				input.init(0, 1, 1, 0);
				dspLine.init("").show(1);
				
				msgDlg.show("");
			
				LogInputInfo();
				 screenInput = input.pb;
				 key = input.key;
		
				 if (key == 13) {
					if (screenInput.equals("0") || screenInput.equals("1")) {
						ErrorLog("Isleme Devam Edilecek...");
						OnlyOneDocument = screenInput.equals("0");
						LogManager.logMethodName('-');
						return ErrorFound ? 1 : 0;
					}
					else if (screenInput.length() == 0) {
						panel.clearLink("  *  ARAMA SONLANDIRILDI  *", 1);
						ErrorFound = true;
						LogManager.logMethodName('-');
						return ErrorFound ? 1 : 0;
					}
				 }
				 panel.clearLink("  *  YANLIŞ BİLGİ  *", 1);
			}
		}
		catch (Exception e)	{
			ErrorLog("", e);
			return 2;
		}
	}
	
	public void LogInputInfo()
	{
		try {
			ErrorLog("Girilen Deger : " + input.pb + ", Basilan Tus : " + input.key);
		}
		catch (Exception e)	{
			ErrorLog("", e);
		}
	}
	
	/**
	 * Returns true only for a string of at most length characters, with no leading sign, that
	 * Long.parseLong accepts. With length 8, "20170519" passes and "123456789" is too long. For
	 * "12a" and "" parseLong throws, which is logged and gives false.
	 */
	static boolean checkNumberAndLength(String value, int length) {
		try {
			if (value.startsWith("-") || value.startsWith("+"))
				return false;
			if (value.length() > length)
				return false;
			if (Long.parseLong(value) >= 0L)
				return true;
		} catch (Exception e) {
			ErrorLog("", e);
		}
		return false;
	}
	
	/**
	 * Reads the supervisor ID from the first line and the password from the second line of
	 * SVInfo.DAT in the working directory, and a missing line leaves that value empty. It returns
	 * the result of fpManager.Login, 3 when the file is absent, and 2 on any exception.
	 */
	public int LoginProcess() {
		try 
		{
			LogManager.logMethodName('+');
			String SupervisorID = "";
			String SupervisorPass = "";
			File file = new File("SVInfo.DAT");
			if (file.exists()) {
				String line = null;
				BufferedReader br = new BufferedReader(new FileReader(file));
				if ((line = br.readLine()) != null)
					SupervisorID = line;
				if ((line = br.readLine()) != null)
					SupervisorPass = line;
				br.close();
				int ret = fpManager.Login("2", "", SupervisorID, SupervisorPass);
				LogManager.logMethodName('-');
				return ret;
			}
			ErrorLog(file + " Dosyasi Bulunamadi !");
			panel.clearLink(" \n \nSUPERVISOR GİRİŞ BİLGİLERİ\nALINAMADI !", 1);
			return 3;
		} 
		catch (Exception e) {
			ErrorLog("", e);
			panel.clearLink("BİR HATA ALINDI !\nİŞLEM SONLANDIRILACAK !", 1);
			return 2;
		}
	}
	
	/**
	 * Clears the fields, and ends the printer session only when Util.ASROperations.isSupervisor()
	 * reports a supervisor.
	 */
	void LogoutProcess()
	{
		try {
			LogManager.logMethodName('+');
			ClearFields();
			if(Util.ASROperations.isSupervisor())
				fpManager.logout();
			LogManager.logMethodName('-');
		}
		catch (Exception e)	{
			ErrorLog("", e);
		}
	}
}
