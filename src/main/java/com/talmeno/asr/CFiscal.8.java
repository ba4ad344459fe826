package com.talmeno.asr;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CFiscal extends com.talmeno.asr.Str {

	static FileWriter report;

	public void test() {
		FCmos CmosData = new FCmos();
		short den = 12;
		new CFiscal();
		byte[] test = new byte[2];
		test[0] = 21;
		test[1] = 22;
		CmosData.ReadCmos();
		short var = FCmos.CalCRC(CmosData.RecordtoByteArray(), CMOS_CRC_SIZE);
		short var2 = FCmos.CalCRC(CmosData.Read(0, CMOS_CRC_SIZE), CMOS_CRC_SIZE);
		System.out.println("CRC:" + var);
		System.out.println("CRC2:" + var2);
		System.out.println(StringToPackedDate("11022005"));
		System.out.println(PackedDateToString(285345056));
		System.out.println(PackedDateToString(StringToPackedDate("19181988")));
		try {
			System.in.read();
		} catch (IOException e) {
			System.out.print(e);
		}
	}

	static int EndOfDay() {
		FCmos cr = new FCmos();
		FFiscal frn = new FFiscal();
		FFiscal fr = new FFiscal();
		FHeader fh = new FHeader();
		double slife = 0, vlife = 0;
		int i;
		int crfZNumber;
		int ret;

		cr.ReadCmos();

		frn.RecordType = 4;
		frn.Date = LongToPackedDate();

		frn.VATTotal = 0;
		frn.SalesTotal = 0;
		fh.CheckTrailerandCorrect();
		eprom_controlled = true;

		for (i = 0; i < 8; i++) {
			frn.SalesTotal = frn.SalesTotal + cr.ReceiptSalesTotal[i];
			frn.VATTotal = frn.VATTotal + cr.ReceiptVATTotal[i];
		}
		frn.ReceiptCount = cr.ReceiptCount;
		frn.EJNumber = CEJournal.getEJSequenceNumber();
		frn.ZNumber = (short) (cr.fZNumber + 1);
		frn.Checksum = CalCRC(frn.RecordToByteArray(), EPROM_CRC_SIZE);
		try{
			File FEODFile = new File("F_EOD.CHK");
			if (FEODFile.exists()) {
				RandomAccessFile EODCHK=new RandomAccessFile(FEODFile, "rw");
				EODCHK.writeShort(cr.FiscalPtr);
				EODCHK.write(fr.RecordToByteArray());
				EODCHK.close();
			}
		}catch (Exception e) {
			ErrorLog("EOD Error Cant write to : F_EOD.CHK");
		}
		ErrorLog("Creating new Fiscal Receord at offset:"+cr.FiscalPtr);
		// A failed write is retried once at the same offset; if the retry also fails its code is
		// returned and no KZR file is written.
		if ((ret = frn.WriteFiscal(cr.FiscalPtr)) != 0) { // NEW RECORD
			if ((ret = frn.WriteFiscal(cr.FiscalPtr)) != 0) {
				return ret;
			}
		}

		fh.read();
		// Lifetime totals are the CMOS cumulative values plus the totals of the record just
		// written.
		slife = cr.SalesTotalCum + frn.SalesTotal;
		vlife = cr.VATTotalCum + frn.VATTotal;

		String KZRecord = "";
		crfZNumber = cr.fZNumber + 1;
		SimpleDateFormat sdform = new SimpleDateFormat("yyyyMMdd");
		KZRecord+=REG;
		KZRecord += FmtIo.leftFill(new String(FHeader.SerialNumber).trim(), 15,' ');
		KZRecord += FmtIo.leftFill(String.valueOf(crfZNumber), 4, '0');
		KZRecord += sdform.format(new Date());
		KZRecord += FmtIo.editNum((long)vlife, 14);
		KZRecord += FmtIo.editNum((long)slife, 14);
		KZRecord += PackedDateToString2(cr.fDate);
		for (i = 0; i < 8; i++) {
			// Slot 0 is always written; after that, the first zero rate ends the list.
			if(i > 0 && cr.VATRates[i] == 0) break;
			KZRecord += Basis.editNum((long)cr.VATRates[i], 3);
			KZRecord += Basis.editNum((long)cr.ReceiptSalesTotal[i], 14);
		}
		if (EJRN){
			KZRecord+= FmtIo.leftFill(String.valueOf(CEJournal.getEJSequenceNumber()), 2, '0');
			String[] statusArray = objEJournal.ReadStatusLine();
			// Field 4 of the status line must be numeric, or parseInt throws out of EndOfDay.
			int freeMemory=Integer.parseInt(statusArray[4]);
			KZRecord+= String.valueOf(freeMemory/40);
		}
		KZRecord += "\r\n";
		try {
			File KZRFile = new File( "KZR" + REG + ".FIS" ) ;
			// FileWriter replaces the file, so it holds only the latest line.
			FileWriter KZR=new FileWriter( KZRFile );
			KZR.write(KZRecord);
			KZR.close();
		}
		catch ( Exception e ) {
			ErrorLog(" Can't write to KZRxxx.FIS ");
		}
		return 0;
	}

	static short KZReport() {
		FCmos cr = new FCmos();
		FFiscal frn = new FFiscal();
		FFiscal fr = new FFiscal();
		FHeader fh = new FHeader();
		double slife = 0, vlife = 0;
		int offset;

		cr.ReadCmos();

		frn.RecordType = 4;
		frn.Date = cr.Date;
		frn.VATTotal = 0;
		frn.SalesTotal = 0;
		fh.read();

		// keeps the last valid record read before the end of the fiscal memory
		FFiscal frCopy = new FFiscal();
		offset = 44;
		while (true) {
			// The copy is taken before the read, so after the break frCopy holds the last record
			// accepted; if the very first read ends the loop, it is still a blank FFiscal.
			frCopy = fr.copy();
			fr.ReadFiscal(offset);
			if (fr.RecordType == -1) {
				break; // INITIALISED END
			}
			if ((fr.RecordType != 1) && (fr.RecordType != 4)) {
				break; // INITIALISED END
			}
			// Both type 1 and type 4 records count toward these totals.
			slife += fr.SalesTotal;
			vlife += fr.VATTotal;
			offset = offset + EPROM_CRC_SIZE + 2;
		}

		String KZRecord = "";
		SimpleDateFormat sdform = new SimpleDateFormat("yyyyMMdd");
		KZRecord+=REG;
		KZRecord += FmtIo.leftFill(new String(FHeader.SerialNumber).trim(), 15,' ');
		// This report puts REG in the 4-wide field where EndOfDay puts the Z number.
		KZRecord += FmtIo.editTxt(REG, 4);
		KZRecord += sdform.format(new Date());
		KZRecord += FmtIo.editNum((long)vlife, 14);
		KZRecord += FmtIo.editNum((long)slife, 14);
		KZRecord += PackedDateToString2(frCopy.Date);
		for (short i = 0; i < 8; i++) {
			if(i > 0 && cr.VATRates[i] == 0) break;
			KZRecord += Basis.editNum((long)cr.VATRates[i], 3);
			KZRecord += Basis.editNum((long)cr.ReceiptSalesTotal[i], 14);
		}
		KZRecord += "\r\n";
		try {
			File KZRFile = new File( "KZR" + REG + ".FIS" ) ;
			FileWriter KZR=new FileWriter( KZRFile );
			KZR.write(KZRecord);
			KZR.close();
		}
		catch ( Exception e ) {
			ErrorLog(" Can't write to KZRxxx.FIS ");
		}
		return 0;
	}

	int StartOfDay() {
		FCmos cr = new FCmos();
		FCmos CmosData = new FCmos();
		FHeader fh = new FHeader();
		FFiscal fr = new FFiscal();
		new CFiscal();
		int recno;
		int offset;
		RandomAccessFile dmpfile;

		try{
			ykbpos.Init(0);
			ykbpos.SavePosInfo();
		}catch (Exception e) {
			ErrorLog(e);
		}
		short xind=0,yind=0,zind=0;

		fh.CheckTrailerandCorrect();
		eprom_controlled = true;
		ErrorLog("StartOfDay Islemi Basliyor...");

		// When fpManager exists, it does the whole job and 0 is returned whatever it answers.
		if (fpManager != null) {
			int ret2 = fpManager.StartOfDay();
			ErrorLog("StartOfDay Islemi Bitti... Donen Cevap : " + ret2);
			return 0;
		}

		File f = null;

		char flag = GetFlag();
		// Only 'E' (69) or zero lets start of day go on; this method later sets the flag to 'S'.
		if (flag != 69 && flag != 0) {
			System.out.println("G\u00fcnsonu yap\u0131lmam\u0131s!: Flag: "+ flag);
			ErrorLog("G\u00fcnsonu yap\u0131lmam\u0131s!: Flag: " + flag);
			return 8192;
		}
		recno = 1;
		offset = 44;
		int ret2 = 0;
		// DMP FILE CHECK
		f = new File("DMP" + REG + ".FIS");
		// An existing dump file blocks start of day with the same 8192 code as an unclosed day.
		if (f.exists()) {
			System.out.println( "G\u00fcnsonu yap\u0131lmam\u0131s! DMPxxx.FIS dosyas\u0131 var");
			ErrorLog("Start of Day error: DMPxxx.FIS exists");
			return 8192;
		}

		try {

			f = new File("DMP" + REG + ".FIS");
			dmpfile = new RandomAccessFile(f, "rw");
			fh.read();
			dmpfile.write(fh.RecordToByteArray());

			// The header is 44 bytes. The CRC covers the first 42, and the check is skipped when
			// Fiscal_2 is set.
			if (CalCRC(fh.RecordToByteArray(), 44 - 2) != FHeader.Checksum && !Fiscal_2) 
			{
				System.out.println( "Fiscal Header Checksum hatas\u0131,");
				System.out.println( "KARTIN CALISTIGINDAN VE DO\u011eRU YUKLENDIGINDEN EMIN OLUN!!");
				ErrorLog("Fiscal Record Checksum Wrong in Start of Day");
				return 5888;
			}
			cr.RecordType = 8;
			cr.ResetCount = 1;
			cr.Date = LongToPackedDate();

			// Each replayed record uses up one day, and reaching zero stops start of day with
			// 0x1800.
			cr.DaysRemaining = 2100; // 6 yillik memory

			cr.FiscalPtr = 44;

			fr.ReadFiscal(44);
			if (fr.RecordType == UnsignedToSigned ((short) 0xffff))
				cr.FiscalPtr = 44;

			if (cr.Date < FHeader.DateInitialised) {
				System.out.println("TARIH, INIT EDILME TARIHINDEN ESKI OLAMAZ");
				return 6144;
			}

			// Rebuilds the CMOS totals by replaying the records from offset 44 onward. Each record
			// is EPROM_CRC_SIZE bytes plus a 2-byte checksum. The replay stops at RecordType -1 or
			// any type other than 1 or 4. A record dated later than today aborts with -2.
			while (true) {
				fr.ReadFiscal(offset);
				ErrorLog("SOD:" + offset);
				if (fr.RecordType == -1) {
					break; // INITIALISED END
				}
				if ((fr.RecordType != 1) && (fr.RecordType != 4)) {
					break; // INITIALISED END
				}

				// CHECKS FOR ERRORS

				if (cr.Date < fr.Date) {
					 System.out.println("GECERSIZ TARIH");
					 ErrorLog("FiscalRecord Error: Date Invalid :"+0x1800);
					 return -2;
				}
				if (--cr.DaysRemaining == 0) {
				 System.out.println("EPROM DOLU!! MALI HAFIZAYI DEGISTIRIN!");
				 ErrorLog("FiscalRecord Error:Memory Full:"+0x1900);
				 return 0x1800;
				}

				if (fr.RecordType == 1) {
					cr.LastZSalesTotalCumTL += fr.SalesTotal;
					cr.LastZVATTotalCumTL += fr.VATTotal;

					cr.LastZNoTL = fr.ZNumber;
					cr.LastZDateTL = fr.Date;
				} else if (fr.RecordType == 4) {
					cr.SalesTotalCum += fr.SalesTotal;
					cr.VATTotalCum += fr.VATTotal;
				}

				cr.fRecordType = fr.RecordType;
				cr.fDate = fr.Date;
				cr.fSalesTotal = fr.SalesTotal;
				cr.fVATTotal = fr.VATTotal;
				cr.fReceiptCount = fr.ReceiptCount;
				cr.fZNumber = fr.ZNumber;
				cr.fChecksum = fr.Checksum;
				// FiscalPtr ends on the first slot after the last valid record, which is where
				// EndOfDay writes the next one.
				cr.FiscalPtr = cr.FiscalPtr + EPROM_CRC_SIZE + 2;

				offset = offset + EPROM_CRC_SIZE + 2;
				dmpfile.write(fr.RecordToByteArray());
			}// while
			dmpfile.close();
		} catch (Exception e) {
			ErrorLog("StartOfDay Error: Can't write to DMPXXX.FIS");
			return 0x2100;
		}

		cr.WriteCmos();
		recno = 1;
		cr.Receipt = recno;
		if (PutReceipt(recno) != 0) {
			System.out.println("CMOS YAZMA HATASI!!");
			ErrorLog("CmosWriteError: PutReceipt():"+0x6300);
			return 25344;
		} 
		if (PutNonFiscalReceiptNo(recno) != 0) {
			System.out.println("CMOS YAZMA HATASI!!");
			ErrorLog("CmosWriteError: PutNonFiscalReceiptNo():"+0x6300);
			return 25344;
		} 
		cr.NonFiscalReceiptNo = recno;
		if (PutFlag('S') != 0) {
			System.out.println("CMOS YAZMA HATASI!!");
			ErrorLog("StartOfDay:PutFlagError:"+0x6300);
			return 25344;
		}
		// A PutData failure is only logged and does not stop start of day.
		if (PutData(0) != 0) {
			ErrorLog("CmosWriteError: PutData():"+0x6300);
		}
		ret2 = 0;
		cr.data=0;
		cr.WriteCmos();
		Struc.CMOSRecord.ReadCmos();
		if (ret2 != 0) {
			ErrorLog("StartOfDay(): error " + ret2);
		}
		return ret2;
	}

	static void print(int station, String data) {

		int i;

		// Each round tries the write twice and reports an error between rounds. The loop only ends
		// when a write succeeds.
		if (EJRN && (station & 1) > 0) {// JOURNAL
			String JrnData = data; 
			if(!JrnData.endsWith("\n")) JrnData+="\n";
			JrnData=" "+JrnData;
			while(true) {
				if(objEJournal.DataWrite(JrnData) == 0) break;
				if(objEJournal.DataWrite(JrnData) == 0) break;
				objEJournal.EJournalError("<<EKU YAZMA HATASI>>", false);
			}
		}

		if (DevIo.mfptr.version == 0x1BFF) {
			// i takes 8, 4, 2; bit 1 is the journal, handled above.
			for (i = 8; i > 1; i >>= 1) {
				if ((station & i) > 0) {
					DevIo.tpmPrint(i, 0, " " + data);
				}
			}
			return;
		}
		// Lines are padded to 41 columns except on version 0x1BFF.
		data = FmtIo.rightFill(data, 41, ' ');
		for (i = 8; i > 1; i >>= 1) {
			if ((station & i) > 0) {
				DevIo.tpmPrint(i, 0, " " + data);
			}
		}
	}

	static void print_handler(int pcs, int lines, String Str) {
		// 3 selects the journal and station 2.
		int station=0x2+0x1;
		  print(station, FmtIo.rightFill(Str, 41, ' '));
	}

	static void NetPrint(int pcs, int lines, String Str) {
		int i;
		// replace Turkish letters with plain ASCII ones
		for (i = 0; i < Str.length(); i++) {
			switch (Str.charAt(i)) {
			case '\u011e':
				Str = Str.substring(0, i) + "G" + Str.substring(i + 1);
				break;
			case '\u011f':
				Str = Str.substring(0, i) + "g" + Str.substring(i + 1);
				break;
			case '\u0130':
				Str = Str.substring(0, i) + "i" + Str.substring(i + 1);
				break;
			case '\u0131':
				Str = Str.substring(0, i) + "i" + Str.substring(i + 1);
				break;
			case '\u015e':
				Str = Str.substring(0, i) + "S" + Str.substring(i + 1);
				break;
			case '\u015f':
				Str = Str.substring(0, i) + "s" + Str.substring(i + 1);
				break;
			default:
				break;
			}
		}

		try {
			// Write errors are ignored, including a null report.
			report.write(Str+"\n");
		} catch (Exception e) {
		}
	}
}
