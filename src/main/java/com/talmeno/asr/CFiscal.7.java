package com.talmeno.asr;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CFiscal extends Str {

	static FileWriter report;

	static void PrintReceiptHeader(int station) {
		DatIo lPAR = new DatIo("PAR", 6, 48);
		int rec = 0;
		try {
			lPAR.open(null, "P_REG" + lPAR.id + ".DAT", 1);  
			// P_REGSTO.DAT is read second, so its CHDR lines replace those from the register file
			// at the same index.
			for (int iPFiles = 0; iPFiles < 2; ++iPFiles) { 
				if (iPFiles == 1) {
					lPAR.close();
					lPAR = new DatIo("PAR", 6, 48);
					lPAR.open(null, "P_REGSTO.DAT", 1);
					rec = 0;
				}  
				while (true) { 
					rec++;
					if (lPAR.read(rec) <= 0)
						break; 
					String key = lPAR.scan(4);
					// Records whose character after the four-letter key is '.', 'G', 'H', 'T' or
					// 'N' carry no header line.
					if (lPAR.pb.charAt(lPAR.index) == '.' || lPAR.pb.charAt(lPAR.index) == 'G' || lPAR.pb.charAt(lPAR.index) == 'H'
							|| lPAR.pb.charAt(lPAR.index) == 'T' 
							|| lPAR.pb.charAt(lPAR.index) == 'N')
						continue; 
					int fld = 0;
					// One hex digit gives 0 to 15, the range of the 16 header lines printed.
					int ind = lPAR.scanHex(1);
					String txt = lPAR.pb.substring(lPAR.scan(':').index); 
					if (key.equals("CHDR"))
						head_txt[ind] = txt;
				}
			}
			lPAR.close();
		} catch (Exception e) {
			lPAR.error(e, true);
		}
		// On this printer version, station 1 prints the header directly, while any other station
		// first feeds and cuts the paper.
		if (DevIo.mfptr.version == 7167) {
			Struc.flag_hdr_print = true;
			if (station == 1) {
				PrintBlock(1, head_txt, 0, 16);
			} else	{
				DevIo.tpmPrint(2, 3, "");
				DevIo.cutPaper();
				PrintBlock(2, head_txt, 0, 16);
			} 
			Struc.flag_hdr_print = false;
		} else {
			// The cut comes before the header unless station(64) holds, in which case it comes
			// after.
			if (!DevIo.station(64)) {
				DevIo.cutPaper();
			} else
				DevIo.tpmPrint(2, 2,""); 
			Struc.flag_hdr_print = true;
			for (int ind = 0; ind < 16; ++ind) {
				if (head_txt[ind] == null)
					continue;
				print(2, head_txt[ind]);
			} 
			Struc.flag_hdr_print = false;
			if (DevIo.station(64))
				DevIo.cutPaper(); 
		} 
	}

	static int PrintXReport() {
		int recno = 0;
		if (fpManager != null) {
			//hook the Fiscal printer to get the XREPORTS and send a request to Printer
			int ret = fpManager.PrintReportX();
			// The transaction is closed on success and aborted otherwise, and 0 is returned in
			// both cases.
			if (ret == 0) {
				//if the Job is printed then close it
				fpManager.closeTransaction();
			} else {
				//if an error occured as the Transaction should not be kept opened Abort the current transaction
				fpManager.AbortTransaction();
			}
			return 0;
		} else {
			String prt_line = new String();
			FHeader fh = new FHeader();
			
			FCmos cr = new FCmos();
			
			char flag = GetFlag();
			
			System.out.println("X");
			cr.ReadCmos();
			System.out.println("cr" + (cr.CashSalesTotal));
			// X reports are allowed only on flag 'S'; the method waits for a key so the operator
			// sees the message, then returns 2.
			if (flag != 'S')
			{
			    System.out.println( "Flag = " + flag + ", X RAPORU ALAMAZSINIZ");
			    ErrorLog("PrintXReport():Cannot print report. CMOS flag is not correct! CMOS Flag = " + flag);
			    try{
			    	System.in.read();
			    }catch(Exception e){}
			    return 2;
			}
			
			recno = GetNonFiscalReceiptNo(); 
			if (Struc.EJRN == true)
			{
				String FreeText = FmtIo.editNum(0, 4) + " " + editTime(Struc.objEJournal.getTime()) + " " + FmtIo.editTxt(STO, 4) + " " + FmtIo.editTxt(REG, 3) + " " + FmtIo.editNum(0, 3);				
				Struc.objEJournal.IndexWrite(FreeText, (byte)'X', (short)recno);
			} 

			// 'X' marks the report in progress; line 137 puts back the flag read at the start.
			PutFlag('X');
			NextNonFiscalReceiptNo();
			PrintDateTime();

			prt_line = "BELGE NO: " + recno;
			print_handler(1, 1, prt_line);
			print_handler(1, 0, "");
			print_handler(1, 1, ">***  X RAPORU  ***");
			print_handler(1, 0, "");
			// Written and then read back so the printed contents match what is stored.
			cr.NoneFiscalDocCount ++;
			short NFDC = cr.NoneFiscalDocCount;
			cr.WriteCmos();
			
			cr.ReadCmos();
			cr.PrintCmosContents();
			
			print_handler(1, 1, ">MALİ DEĞERİ YOKTUR");
			fh.read();
			print_handler(1, 1, FmtIo.editTxt(new String(fh.SerialNumber).trim(),20) + FmtIo.editTxt(" ",40));

			PutFlag(flag);
			PrintReceiptHeader(2);
		}
		return 0;
	}

	public int PrintReportZWithControl(int type) { 
		byte[] data = new byte[0];
		int iResponse = 0;
		int ZType = -1;
		File zrap = new File("/home/reg/a2bdef3");
		
		int status = -1;
		String GdPosMessage = "Z raporu basarili yazdirilamadi.\n" 
			+ "Tekrar Z raporu yazdirmayi denemek icin '0' tusuna  \n"
			+ "ardindan GIRIS tusuna basiniz veya TEKNISYEN CAGIRINIZ.\n";
		String EODmessage = "Z raporu basarili yazdirilamadi.\n" 
					+ "Hatayi giderebiliyorsaniz; \n\tZ raporunu tekrar yazdirmayi denemek icin '0' tusuna \n\tardindan GIRIS tusuna basiniz.\n" 
					+ "Hatayi gideremiyorsaniz;\n\tDevam etmek icin yalnizca GIRIS tusuna basiniz \n\tve hata mesaji ile birlikte ARIZA KAYDI actiriniz.\n";
		String printZReportMessage = "********************************************************************************\n"
											+ "*" + center("Z RAPORU BASILIRKEN LUTFEN BEKLEYIN", 43, ' ') + "*\n"
											+ "********************************************************************************";
		try {
			ErrorLog("PrintReportZWithControl(+)");

			// In recovery mode with no saved type, nothing was left unfinished, so 0 is returned
			// without printing.
			if (type == 2 && ! zrap.exists( ) ) {
				ErrorLog("PrintReportZWithControl() " + zrap.getName() + " dosyasi bulunmuyor.");
				return 0;
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

			// The type written here is what a later run with type 2 reads back, and the file is
			// deleted only after a successful print, so a type 2 run finds it only when an earlier
			// Z report did not finish.
			if (type != 2) { // remember the report type for a later recovery run
				FileWriter fr = new FileWriter(zrap);
				fr.write( String.valueOf(type) );
				fr.close();
			}
			else {
				FileReader fr = new FileReader(zrap);
				// Only the first character is read, so the stored type must be one digit; an empty
				// file makes read() return -1, which turns into a non-digit char, and parseInt
				// then throws, giving -2.
				ZType = Integer.parseInt(String.valueOf((char) (fr.read() )  ));
				fr.close();
			}

			// Repeats until the printer reports success; status stays -1 when supervisor login
			// fails, so that case also asks again, and any answer other than "0" ends the process
			// with 255.
			do {
				if (type == 2) {
					ErrorLogWithConsole("********************************************************************************");
					ErrorLogWithConsole( GdPosMessage); 
					ErrorLogWithConsole("********************************************************************************");
					// readLine returns null at end of input, and trim then throws, so the method
					// returns -2.
					String getValue = br.readLine().trim();
					
					if ( ! getValue.equals("0") ) {
						System.exit( 255 );
					}
					ErrorLogWithConsole( printZReportMessage );
				}
				
				ErrorLog("Z Raporu basilacak.");

				if (fpManager.loginAsSupervisor()) {
					status = PrintZReport();
				} 

				if (status != 0) {
					ErrorLogWithConsole("********************************************************************************");
					ErrorLogWithConsole("********************************************************************************");
					ErrorLogWithConsole("*" + center("HATA MESAJI:" + fpManager.errorMessage, 78, ' ') + "*");
					ErrorLogWithConsole("********************************************************************************");
					ErrorLogWithConsole("********************************************************************************");
					if (type != 2) {
						ErrorLogWithConsole( EODmessage );
						String getValue = br.readLine().trim();
						ErrorLog("PrintReportZWithControl() getValue:" + getValue);
						if ( ! getValue.equals("0") ) {
							System.exit( 255 );
						}
						ErrorLogWithConsole( printZReportMessage );
					}
				} else {
					ErrorLog("Z Raporu basarili bir sekilde basildi.");
					if (type == 2) { 
						// Only a saved type of 0 writes the Z data out before the start-of-day
						// run.
						if (ZType == 0) {
							ErrorLog("Manuel Z alinirken hata olustugundan Z bilgileri IDC ye yaziliyor.");
							paro = new Paro();
							GdSigns.tblInit();
							CMOSRecord.ReadCmos();
							ZInfoWriter.WriteZToDC(false);
							ErrorLog("Manuel Z alinirken hata olustugundan Z bilgileri IDC ye yazildi.");
						}
						ErrorLog("Gun basi yapiliyor.");
						FSOD.callFromASRMain = true;
						FSOD.main(null);
						FSOD.callFromASRMain = false;
						ErrorLog("Gun basi yapildi.");
					}
				}
			} while (status != 0); 
			
			if (zrap.exists()) {
				ErrorLog("PrintReportZWithControl() Zrap try to delete.");
				zrap.delete();
				ErrorLog("PrintReportZWithControl() Zrap successfully deleted.");
			}
			ErrorLog("PrintReportZWithControl(-)");
		} catch (Exception e) {
			ErrorLog("PrintReportZWithControl(*)");
			ErrorLog(e);
			return -2;
		}
		return 0;
	}
	
	static int PrintZReport() {
		int ret = 0;
		if (fpManager != null) {
			//try first to stop the eventual transaction, then print the Z report
			try {
				ret = fpManager.AbortTransaction();
				if (ret == 0) {
					ret = fpManager.PrintReportZ();
				}
			} catch (Exception e) {ret = -1;}
			return ret;
		} else {
			CFiscal cFis = new CFiscal();
			FCmos cr = new FCmos();
			FHeader fh = new FHeader();
			char status = 1;
			long dummy = 0;
			int mode = 26;

			Date today=new Date();

			status = GetFlag();
			// Only 'R', 'S' or 'Z' may start a Z report; any other flag returns 8960 before
			// anything is printed or written.
			if (status == 'R') {
				mode = 26;
			} else if (   status != 'S' //not on the Fiscal Day State
					   && status != 'Z') {//nor on the Zreport State
				System.out.println("Cannot print report. CMOS flag is not correct! CMOS Flag =" + status);
				ErrorLog("PrintZReport():Cannot print report. CMOS flag is not correct! CMOS Flag =" + status);
				return 8960;
			}

			// read CMOS data for Z report
			if (cr.ReadCmos() != 0) {
				System.out.println("CMOS YAZMA HATASI!!!");
				return 25344;
			}

			int recno = GetReceipt();
			if (Struc.EJRN == true)
			{
				String FreeText = FmtIo.editNum(0, 4) + " " + editTime(Struc.objEJournal.getTime()) + " " + FmtIo.editTxt(STO, 4) + " " + FmtIo.editTxt(REG, 3) + " " + FmtIo.editNum(0, 3);				
				Struc.objEJournal.IndexWrite(FreeText, (byte)'Z', (short)recno);
			}

			//Start To Set Cmos Values for ZReport
			if (mode == 26) {

				if (PutFlag('1') != 0) {
					System.out.println("CMOS YAZMA HATASI!!!");
					return 25344;
				}
				if (PutData(0) != 0) {
					System.out.println("CMOS YAZMA HATASI!!!");
					return 25344;
				}
			}

			if (mode == 26) {

				if (PutFlag('2') != 0) {
					System.out.println("CMOS YAZMA HATASI!!!");
					return 25344;
				}
			}

			NextReceipt();
			PrintDateTime();

			String str = new String();

			str = "FİŞ NO: " + recno;
			print_handler(1, 1, str);

			print_handler(1, 1, "");
			str = ">***  Z RAPORU  ***";
			print_handler(1, 1, str);
			print_handler(1, 1, "");

			cr.OtherFiscalDocCount++;
			// Shows the closing number about to be made, e.g. a stored fZNumber of 41 prints 42.
			str = "Z KAPANIŞ NOSU  :  " + (cr.fZNumber + 1);
			print_handler(1, 1, str);
			print_handler(1, 1, "");
			cr.DaysRemaining--;

			ret = cr.PrintCmosContents();
			if (ret != 0) {
				return ret;
			}
			
			if (mode == 26) {
				if (PutFlag('F') != 0) {
					System.out.println("CMOS YAZMA HATASI!!!");
					return 25344;
				}
				if (PutData(0) != 0) {
					System.out.println("CMOS YAZMA HATASI!!!");
					return 25344;
				}

				// Stores the raised document count and the lowered DaysRemaining before EndOfDay;
				// on failure its code is kept through PutData.
				cr.WriteCmos();
				ret = EndOfDay(); 
				if (ret != 0) {
					PutData(ret);
					System.out.println("EPROM GUN SONU YAZMA HATASI");
					return 12800;
				}
			}

			if (PutFlag('M') != 0) //here we call Mf printing
			{
				System.out.println("CMOS YAZMA HATASI!!!");
				return 25344;
			}
			// Only Error is caught, so a failure here still lets the logo print; an Exception
			// would propagate.
			try {
				objFiscal.OpenFCard();
			} catch (Error er) {
			} ;

			if (PrintMFLogo() != 0)
			{
				System.out.println("MF PRINT HATASI");
				return 25344;
			}

			try {
				objFiscal.CloseFCard();
			} catch (Error er) {
			} ;

			if (PutFlag('E') != 0) //here we End the process
			{
				return 2;
			}

			status = GetFlag();

			PrintReceiptHeader(2);
		}
		return 0;
	}

	static void NetPrintDateTime() {
		String prt_line = new String();
		DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		DateFormat formattime = new SimpleDateFormat("HH:mm:ss");
		NetPrint(1, 1, "TARİH:" + format.format(new Date()) + "        " + "SAAT:"
				+ formattime.format(new Date()));
	}

	/**
	 * report is opened only by NetXReport; if it is null or closed, the exception is swallowed and
	 * 0 is still returned.
	 */
	static int NetPrintMFLogo() {
		try { 
			FHeader fh = new FHeader();
			fh.read();
			report.write("MFLOGO " + new String(fh.SerialNumber).trim());
		} catch (Exception e) {
		}
		return 0;
	}

	static void NetPrintReceiptHeader() {
		DatIo lPAR = new DatIo("PAR", 6, 48);
		int rec = 0;
		try {
			lPAR.open(null, "P_REG" + lPAR.id + ".DAT", 1);  
			for (int iPFiles = 0; iPFiles < 2; ++iPFiles) { 
				if (iPFiles == 1) {
					lPAR.close();
					lPAR = new DatIo("PAR", 6, 48);
					lPAR.open(null, "P_REGSTO.DAT", 1);
					rec = 0;
				} 
				while (true) { 
					rec++;
					if (lPAR.read(rec) <= 0)
						break; 
					String key = lPAR.scan(4);
					// Unlike PrintReceiptHeader, records marked 'N' are kept here.
					if (lPAR.pb.charAt(lPAR.index) == '.' ||
							lPAR.pb.charAt(lPAR.index) == 'G' ||
							lPAR.pb.charAt(lPAR.index) == 'H' ||
							lPAR.pb.charAt(lPAR.index) == 'T')
						continue; 
					int fld = 0;
					int ind = lPAR.scanHex(1);
					String txt = lPAR.pb.substring(lPAR.scan(':').index); 
					if (key.equals("CHDR"))
						head_txt[ind] = txt;
				}
			}
			lPAR.close();
		} catch (Exception e) {
			lPAR.error(e, true);
		}
		NetPrint(2, 2, "");
		for (int ind = 0; ind < 16; ++ind) {
			if (head_txt[ind] == null)
				continue;
			NetPrint(2, 2, head_txt[ind]);
		} 
	}

	static int NetXReport() {
		try {
			report = new FileWriter("XReport.txt");
			String prt_line = new String();
			int recno = 0;
			FHeader fh = new FHeader();
			FCmos cr = new FCmos();
			char flag;
			flag = GetFlag();  
			cr.ReadCmos(); 
			recno = GetReceipt(); 
			// The incremented count is only printed; CMOS is not written back here.
			short NFDC = ++cr.NoneFiscalDocCount; 
			NetPrintReceiptHeader();
			NetPrintDateTime();
			prt_line = "BELGE NO: " + NFDC;
			NetPrint(1, 1, prt_line);

			NetPrint(1, 0, "");
			NetPrint(1, 1, ">***  X RAPORU  ***");
			NetPrint(1, 0, ""); 

			cr.PrintCmosContents(1);  
			NetPrint(1, 1, ">MALİ DEĞERİ YOKTUR");
			fh.read();
			NetPrint(1, 1, (new String(fh.SerialNumber).trim()));
			report.close();
		} catch (Exception e) {
			ErrorLog(e);
		}
		return 0;
	}
	
	static int PutAmount(long Amount) {
		FCmos Cmos = new FCmos(); 
		Cmos.WriteCmos(Amount, OFFSET_AMOUNT);
		return 0;
	}

	static int PutData(int data) {
		FCmos Cmos = new FCmos(); 
		// The value is cut to short, e.g. 70000 is stored as 4464.
		Cmos.WriteCmos((short) data, OFFSET_DATA);
		return 0;
	}

	static int PutReceipt(int data) {
		FCmos Cmos = new FCmos(); 
		Cmos.WriteCmos(data, OFFSET_RECEIPT);
		return 0;
	}

	static int PutFlag(char value) {
		FCmos Cmos = new FCmos(); 
		// Only the low 8 bits of the char are stored, so flags are single-byte letters.
		if (Cmos.WriteCmos((byte) value, OFFSET_FLAG) == 0) {
			return 0;
		} else {
			return 25344;
		}
	}

	static int PutNonFiscalReceiptNo(int NonFiscalReceiptNo) {
		FCmos Cmos = new FCmos();
		Cmos.WriteCmos(NonFiscalReceiptNo, OFFSET_NONFISCALRECEIPTNO);
		int returnValue = 0;
		return returnValue;
	}

	static int PutTraMode(byte Mode) {
		byte TRAMODE = Mode;
		FCmos CMOS = new FCmos();
		int ret = CMOS.WriteCmos(TRAMODE, Str.OFFSET_TRAMODE); 
		if (ret == 0) {
			ErrorLog("New EJSN:" + TRAMODE);
		}
		return ret;
	}

	static public String getLine() {
		String strRet; // the string to be read
		try {
			// open up standard input
			BufferedReader keyboard = new BufferedReader(new InputStreamReader(
					System.in));
			// Returns null at end of input as well as on an I/O error.
			strRet = keyboard.readLine();
		} catch (IOException e) { // catch io errors from readLine()
			 e.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	static public String[] getParams(String[] arrParams) throws IOException {
		int step = arrParams.length;
		String[] arrReturn = new String[step];
		if (gui == null) {
			for (int i = 0; i < step; i++) {
				System.out.print(FmtIo.rightFill(arrParams[i].toUpperCase(), 20, ' ') + ":");
				arrReturn[i] = getLine();
			}
			System.out.println("Hatali ise, tekrar girmek icin 1'e ve <ENTER>'a basin".toUpperCase());
			String ans = getLine();
			// An answer starting with "1" asks for every parameter again, not only the wrong one.
			if (ans != null && ans.startsWith("1")) {
				return getParams(arrParams);
			}
		} else {
			for (int i = 0; i < step; i++) {
				MenuDlg dlg;
				for (boolean devam = false; ;) {
					input.reset("");
					input.init(0,20,0,0);
					dlg = new MenuDlg(arrParams[i], 40);
					panel.display(2,FmtIo.leftFill("", 20, ' '));
					dlg.show("");
					// With processCardChangeFlag set, Enter shows the dialog again and any other
					// key accepts; without it, the first key accepts.
					if (processCardChangeFlag) { 
						devam = (input.key == 13 ? false : true);
					} else {
						devam = true;
					}

					if (devam) break;

					if (!(input.key != 27 && input.key != 19789 && input.key != 20303)) break;
				} 
				dlg.dispose();
				// Escape abandons all parameters by throwing instead of returning partial input.
				if (input.key == 27) { throw new IOException("User Abort!"); }
				arrReturn[i] = input.pb.toString();
			}
			
			// Ten waits of 100 ms give about one second.
			for (int k=0; k<10; k++) { // dispose() issues some final task, wait for them
				try {
					Thread.sleep(100);
				}catch(Exception exx){}
			}
		}
		return arrReturn;
	}
}
