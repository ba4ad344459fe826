package com.talmeno.asr;

import java.io.BufferedInputStream;
import java.io.File;

public class CFiscal extends Str
{
	/**
	 * Builds a new fiscal memory from operator input: header, optional TL record, YTL record,
	 * report, CMOS and flag, then an optional Z report. Returns 5 on a serial mismatch or bad
	 * number, 8 on any other input error, 23 if cancelled, 98 if the read-back check fails,
	 * otherwise the Z report or start-of-day result (0 if neither runs).
	 */
	public static int NewEp(int spc) {
		int intRet = 0;
		FHeader FiscalHeader = new FHeader();
		FFiscal FiscalRecordTL = new FFiscal();
		FFiscal FiscalRecordYTL = new FFiscal();
		String SNO = "", SNO2 = "";
		int iFiscalPtrOffset = 0, ZNO = 1;
		BufferedInputStream stdin = new BufferedInputStream(System.in);

		// *********************************************************************
		// READ THE HEADER AND YTL VALUES FROM THE OPERATOR

		try {	Runtime.getRuntime().exec("clear"); } catch (Exception e) { e.printStackTrace(); }
		try {
			System.out.println("--------------------BASLIK BILGILERI--------------------");
			SNO = getParams(new String[] {"Seri No" } )[0];
			Runtime.getRuntime().exec("clear");
			SNO2 = getParams(new String[] {"Seri No Tekrar" } )[0];
			// The serial is typed twice so a typo cannot reach the memory; on a mismatch the code
			// waits for Enter before returning.
			if (! SNO.equals(SNO2) ) { System.out.println("--- HATALI SERI NUMARASI ----"); getLine();	return 5; }
			// The serial is upper-cased and padded to 32 bytes with NUL characters.
			FHeader.SerialNumber = FmtIo.rightFill(SNO.toUpperCase(),32, ((char) 0)).getBytes();
			String[] arrHeaderInputs = getParams(new String[] { "Magaza No", "Kasa No" });
			FHeader.StoreNumber = Short.parseShort(arrHeaderInputs[0]);
			FHeader.RegisterNumber = Short.parseShort(arrHeaderInputs[1]);

			System.out.println("---------------------YTL  BILGILERI---------------------");

			System.out.println("SORUNSUZ OLARAK CIKMIS, MF LOGOLU BIR ONCEKI RAPORDA BULUNAN");
			System.out.println("           YENI KUMULATIF TOPLAM DEGERINI GIRIN             ");
			String[] arrYTLInputs = getParams(new String[] { "TOPLAM Satıs", "Toplam KDV", "Z No" });
			FiscalRecordYTL.SalesTotal = Long.parseLong(arrYTLInputs[0]);
			FiscalRecordYTL.VATTotal = Long.parseLong(arrYTLInputs[1]);
			FiscalRecordYTL.Date = LongToPackedDate();
			FiscalRecordYTL.ZNumber = Short.parseShort(arrYTLInputs[2]);
			System.out.println("--------------------------------------------------------");
			System.out.println();

		} catch (NumberFormatException Nfe) { ErrorLog(Nfe); return 5;
		} catch (Exception e) { ErrorLog(e); return 8; }

		System.out.println("---- HAFIZA OLUSTURULACAK -------");
		System.out.println("OLUSTURMAK ICIN 1'E VE <ENTER>'A ");
		System.out.print("CIKMAK ICIN 2 VE <ENTER>'A BASIN:");
		// Any answer not starting with "2", including an empty line, goes on to write the memory.
		if (getLine().startsWith("2")) return 23;

		// FISCAL MEMORY HEADER UPDATE
		FHeader.RecordType = 0;
		FHeader.DateInitialised = LongToPackedDate();

		// CALCULATE CHECKSUM
		FHeader.Checksum = CalCRC(FiscalHeader.RecordToByteArray(), 42);
		ErrorLog("[FISCAL]Write Fiscal Header + ");

		// The header takes 44 bytes, so fiscal records start at offset 44. The checksum covers its
		// first 42 bytes, i.e. all but the 2-byte checksum field.
		FiscalHeader.write();
		// READ BACK TO SEE IF ANYTHING GOT WRITTEN
		FHeader testHeader = new FHeader();
		testHeader.read();
		if (FHeader.DateInitialised != FHeader.DateInitialised) {
			ErrorLog(" EPROM'A YAZAMADI, TARIH FARKLI"); return 98;
		}
		ErrorLog("[FISCAL]Write Fiscal Header - "); iFiscalPtrOffset = 44;

		// *********************************************************************
		// WRITE TL RECORD IF ANY
		if (FiscalRecordTL.SalesTotal != 0) {
			FiscalRecordTL.RecordType = 1;
			FiscalRecordTL.ReceiptCount = 0;
			FiscalRecordTL.ZNumber = (short) ZNO++;

			// CALCULATE CHECKSUM
			FiscalRecordTL.Checksum = CalCRC(FiscalRecordTL.RecordToByteArray(), EPROM_CRC_SIZE);
			ErrorLog("[FISCAL]Write TL Record + ");
			FiscalRecordTL.WriteFiscal(iFiscalPtrOffset);

			// UPDATE RECORD POINTER
			iFiscalPtrOffset += FISCAL_RECORD_SIZE;
			ErrorLog("[FISCAL]Write TL Record  - ");
		}

		// *********************************************************************
		// WRITE YTL RECORD -- ALWAYS WRITTEN
		FiscalRecordYTL.RecordType = 4;
		FiscalRecordYTL.ReceiptCount = 0;
		// The date is stamped again here, so the stored date is the time of writing, not the time
		// of input.
		FiscalRecordYTL.Date = LongToPackedDate();

		// CALCULATE CHECKSUM
		FiscalRecordYTL.Checksum = CalCRC(FiscalRecordYTL.RecordToByteArray(), EPROM_CRC_SIZE);
		ErrorLog("[FISCAL]Write YTL Record + ");
		FiscalRecordYTL.WriteFiscal(iFiscalPtrOffset);

		// UPDATE RECORD POINTER
		iFiscalPtrOffset += FISCAL_RECORD_SIZE;
		ErrorLog("[FISCAL]Write YTL Record  - ");

		// *********************************************************************
		// CHECK FLAG VALUE

		char flag = GetFlag();
		boolean needEOD = false;

		// F, M, 1 and 2 need a Z report and are stored as 'S'. Every other flag, E included, is
		// stored unchanged.
		switch (flag) {
			case 'F': case 'M':
			case '1': case '2':
				needEOD = true;
				flag = 'S';
				break;
			case 'E':
				needEOD = false;
				break;
			default:
				needEOD = false;
				break;
		}

		// ******************************************************************
		// PRINT A REPORT
		PrintDateTime();

		print_handler(1, 1, ">MALİ HAFIZA DEĞİŞİMİ");
		print_handler(1, 0, "");
		print_handler(1, 0, "AKTARILAN KÜMÜLATiF DEĞERLER - YTL");
		print_handler(1, 1, leftFill("-", 40, '-'));
		print_handler(1, 1, "TOPLAM SATIŞ:" + editTxt(FiscalRecordYTL.SalesTotal, 26));
		print_handler(1, 1, "TOPLAM KDV  :" + editTxt(FiscalRecordYTL.VATTotal, 26));
		print_handler(1, 1, leftFill("-", 40, '-'));
		print_handler(1, 0, "");
		if (FiscalRecordTL.ZNumber > 0) {
			print_handler(1, 1, "** ÖNCEKİ DÖNEM TL DEĞERLERİ **");
			print_handler(1, 1, "========================================");
			print_handler(1, 1, righteditTxt("SON Z NO", 18) + editTxt0(FiscalRecordTL.ZNumber, 20));
			print_handler(1, 1, righteditTxt("SON Z TARIHI", 18)+ editTxt(PackedDateToString(FiscalRecordTL.Date), 20));
			print_handler(1, 1, righteditTxt("TOP.KÜM.SAT.", 18)+ editTxt0(FiscalRecordTL.SalesTotal, 20));
			print_handler(1, 1, righteditTxt("TOP.KÜM.KDV", 18)	+ editTxt0(FiscalRecordTL.VATTotal, 20));
			print_handler(1, 1, "========================================");
			print_handler(1, 0, " ");
		}
		PrintMFLogo();
		PrintReceiptHeader(2);

		// ******************************************************************
		// WRITE THE INFO FOR THE YTL DATA INTO CMOS
		FCmos CMOS = new FCmos();
		CMOS.ReadCmos();
		CMOS.DaysRemaining = 2099;
		CMOS.Date = FiscalRecordYTL.Date;
		// The offset is narrowed to short, so it must stay below 32768.
		CMOS.FiscalPtr = (short) iFiscalPtrOffset;
		CMOS.fChecksum = FiscalRecordYTL.Checksum;
		CMOS.fDate = FiscalRecordYTL.Date;
		CMOS.fReceiptCount = FiscalRecordYTL.ReceiptCount;
		CMOS.fRecordType = FiscalRecordYTL.RecordType;
		CMOS.fSalesTotal = FiscalRecordYTL.SalesTotal;
		CMOS.fVATTotal = FiscalRecordYTL.VATTotal;
		CMOS.SalesTotalCum = FiscalRecordYTL.SalesTotal;
		CMOS.VATTotalCum = FiscalRecordYTL.VATTotal;
		CMOS.fZNumber = FiscalRecordYTL.ZNumber;
		if (FiscalRecordTL.ZNumber > 0) {
			CMOS.LastZSalesTotalCumTL = FiscalRecordTL.SalesTotal;
			CMOS.LastZVATTotalCumTL = FiscalRecordTL.VATTotal;
			CMOS.LastZDateTL = FiscalRecordTL.Date;
			CMOS.LastZNoTL = FiscalRecordTL.ZNumber;
		}
		CMOS.WriteCmos();

		// The flag is stored only after CMOS has been written.
		PutFlag(flag);

		// ******************************************************************
		// MAKE A Z-REPORT AND START THE DAY IF THE STORE FILE EXISTS
		if (needEOD) {
			// A failing Z report returns its code at once, and start of day is skipped.
			if ((intRet = PrintZReport()) != 0) return intRet;

			// Start of day runs only if the register's store file exists. Otherwise the Z report
			// result, 0, is returned.
			if (new File("data/S_REG" + REG + ".DAT").exists()) {
				intRet = CFiscal_2.StartOfDay();
			}
		}
		return intRet;
	}

	/**
	 * Writes a new fiscal memory from given totals. With fpManager set, the whole job goes to it
	 * and nothing below runs.
	 */
	public int NewEpromYTL(double dblTotalSales,
			double dblTotalVat,
			double dblLastZSalesTotalTL,
			double dblLastZVATTotalTL,
			String ulLastZDateTL,
			String SeriNo,
			short MagzaNo,
			short KasaNo,
			String LastFlag) {

		if (fpManager != null) {
			return fpManager.WriteNewEprom(SeriNo, (byte) 2, (byte) 80, dblTotalSales, dblTotalVat, 1);
		}

		short usLastZNoTL = 1;
		SeriNo = SeriNo.toUpperCase();

		int ret = 0;
		FFiscal ffYTL = new FFiscal();
		FFiscal ff = new FFiscal();
		FCmos cr = new FCmos();
		FHeader fh = new FHeader();

		int lFiscalPtrOffset = 0;
		int count = 0;
		byte answer[] = new byte[32];
		try {

			// Write the Header
			FHeader.RecordType = 0;
			FHeader.SerialNumber = FmtIo.rightFill(SeriNo, 32, ' ').getBytes();
			FHeader.StoreNumber = MagzaNo;
			FHeader.RegisterNumber = KasaNo;
			FHeader.DateInitialised = LongToPackedDate();
			FHeader.Checksum = CalCRC(fh.RecordToByteArray(),
					44 - 2);
			ErrorLog(" Writing Header ");
			fh.write();
			ErrorLog(" Header written");
			lFiscalPtrOffset = 44;

			/*********************************************************************
			 * BUILD THE TL Z RECORD IF THERE IS ONE
			 *********************************************************************/

			if ((dblLastZSalesTotalTL != 0) && (dblLastZVATTotalTL != 0)) {
				ff.RecordType = 1;
				ff.SalesTotal = dblLastZSalesTotalTL;
				ff.VATTotal = dblLastZVATTotalTL;
				ff.ReceiptCount = 0;
				ff.ZNumber = usLastZNoTL;
				ff.Date = StringToPackedDate(ulLastZDateTL);
				ff.Checksum = CalCRC(ff.RecordToByteArray(), EPROM_CRC_SIZE);
			}
			/*********************************************************************
			 * BUILD THE YTL Z RECORD, WHICH EXISTS IN ALL CASES; IT IS
			 * WRITTEN AFTER THE TL RECORD IF THERE IS ONE
			 *********************************************************************/
			ffYTL.RecordType = 4;
			ffYTL.SalesTotal = dblTotalSales;
			ffYTL.VATTotal = dblTotalVat;
			ffYTL.ReceiptCount = 0;
			// With a TL record (Z number 1), the YTL record gets Z number 2.
			ffYTL.ZNumber = (short) (ff.ZNumber + 1);
			ffYTL.Date = LongToPackedDate();
			ffYTL.Checksum = CalCRC(ffYTL.RecordToByteArray(), EPROM_CRC_SIZE);
			// Offsets are fixed. TL goes at 44 and YTL right after it; without TL, YTL goes at 44.
			if ((dblLastZSalesTotalTL != 0) && (dblLastZVATTotalTL != 0)) {
				Struc.ErrorLog("Writing Last Z TL record");
				ff.WriteFiscal(44);
				Struc.ErrorLog("Last  TL Z record written");
				lFiscalPtrOffset += FISCAL_RECORD_SIZE;
				Struc.ErrorLog("Writing Last Z record");
				ffYTL.WriteFiscal(44 + FISCAL_RECORD_SIZE);
				Struc.ErrorLog("LastZ record written");
				lFiscalPtrOffset += FISCAL_RECORD_SIZE;
			} else {
				ffYTL.WriteFiscal(44);
				lFiscalPtrOffset += FISCAL_RECORD_SIZE;
			}
			PrintDateTime();

			print_handler(1, 1, " >MALİ HAFIZA DEĞİŞİMİ");
			print_handler(1, 0, "");
			print_handler(1, 0, "AKTARILAN KÜMÜLATiF DEĞERLER - TL");
			print_handler(1, 1, leftFill("-", 40, '-'));
			print_handler(1, 1, "TOPLAM SATIŞ:"
					+ editTxt(dblTotalSales, 26));
			print_handler(1, 1, "TOPLAM KDV  :"
					+ editTxt(dblTotalVat, 26));

			print_handler(1, 1, leftFill("-", 40, '-'));
			print_handler(1, 0, "");
			if (ff.ZNumber > 0) {
				print_handler(1, 1, "** ÖNCEKİ DÖNEM TL DEĞERLERİ **");
				print_handler(1, 1, "========================================");
				print_handler(1, 1, righteditTxt("SON Z NO", 18)
						+ editTxt0(ff.ZNumber, 20));
				print_handler(1, 1, righteditTxt("SON Z TARIHI", 18)
						+ editTxt(PackedDateToString(ff.Date), 20));
				print_handler(1, 1, righteditTxt("TOP.KÜM.SAT.", 18)
						+ editTxt0(ff.SalesTotal, 20));
				print_handler(1, 1, righteditTxt("TOP.KÜM.KDV", 18)
						+ editTxt0(ff.VATTotal, 20));
				print_handler(1, 1, "========================================");
				print_handler(1, 0, " ");
			}
			PrintMFLogo();
			PrintReceiptHeader(2);

		} catch (Exception e) {

			System.out.println("Failed");
			ErrorLog(e);
			Basis.fisio.Send(".");
			// Any failure while writing or printing ends the whole process after sending "." and
			// does not return.
			System.exit(-1);

		}
		char Flag = GetFlag();

		// With flag 'E' the method returns before CMOS is touched, so CMOS keeps its old values.
		if (Flag == 'E') return (0);

		/*********************************************************************
		 * WRITE ALL THE INFO FOR THE YTL DATA INTO CMOS
		 *********************************************************************/
		cr.ReadCmos();
		cr.DaysRemaining = 2099;
		cr.Date = ffYTL.Date;
		// FiscalPtr is worked out here, not taken from lFiscalPtrOffset. It is 44 +
		// FISCAL_RECORD_SIZE, plus one more record size when a TL record exists.
		cr.FiscalPtr = 44;
						//move FiscalPtr each time
						//when new subrecord added.
		cr.FiscalPtr += Str.FISCAL_RECORD_SIZE;
		cr.fChecksum = ffYTL.Checksum;
		cr.fDate = ffYTL.Date;
		cr.fReceiptCount = ffYTL.ReceiptCount;
		cr.fRecordType = ffYTL.RecordType;
		cr.fSalesTotal = ffYTL.SalesTotal;
		cr.fVATTotal = ffYTL.VATTotal;
		cr.fZNumber = ffYTL.ZNumber;
		cr.SalesTotalCum = ffYTL.SalesTotal;
		cr.VATTotalCum = ffYTL.VATTotal;
		if (ff.ZNumber > 0) {
			cr.FiscalPtr += Str.FISCAL_RECORD_SIZE;
			cr.LastZSalesTotalCumTL = ff.SalesTotal;
			cr.LastZVATTotalCumTL = ff.VATTotal;
			cr.LastZDateTL = ff.Date;
			cr.LastZNoTL = ff.ZNumber;
			// With a TL record, DaysRemaining is stored as 2098 rather than 2099.
			cr.DaysRemaining--;
		}
		cr.WriteCmos();
		return (0);

	}
	/**
	 * Returns the current receipt number and stores the next one. A stored 17 returns 17 and
	 * leaves 18.
	 */
	static int NextReceipt() {

		int recno = GetReceipt();
		recno++;
		PutReceipt(recno);
		return(recno-1);
	}
	/**
	 * Same as NextReceipt, but for the non-fiscal receipt counter.
	 */
	static int NextNonFiscalReceiptNo() {

		int recno = GetNonFiscalReceiptNo();
		recno++;
		PutNonFiscalReceiptNo(recno);
		return(recno-1);
	}
	/************************************************************************
	 *Convert a packed date from EPROM into readable string as dd/mm/yyyy
	 *************************************************************************/
	static String PackedDateToString(int pdl) {

		byte pdc[] = new byte[4];
		byte m_sOutputString[] = new byte[11];

		pdc = toByteArray(pdl);
		// Each byte holds two BCD digits, and OR-ing a nibble with 0x30 gives its ASCII digit, so
		// 0x31 prints as "31". Nibbles above 9 give non-digit characters. Bytes 3 and 2 give day
		// and month, and bytes 0 then 1 give the year.
		m_sOutputString[0] = (byte) (((pdc[3] >> 4) & 0x0F) | 0x30);
		m_sOutputString[1] = (byte) ((pdc[3] & 0x0F) | 0x30);
		m_sOutputString[2] = 0x2F;
		m_sOutputString[3] = (byte) (((pdc[2] >> 4) & 0x0F) | 0x30);
		m_sOutputString[4] = (byte) ((pdc[2] & 0x0F) | 0x30);
		m_sOutputString[5] = 0x2F;
		m_sOutputString[6] = (byte) (((pdc[0] >> 4) & 0x0F) | 0x30);
		m_sOutputString[7] = (byte) ((pdc[0] & 0x0F) | 0x30);
		m_sOutputString[8] = (byte) (((pdc[1] >> 4) & 0x0F) | 0x30);
		m_sOutputString[9] = (byte) ((pdc[1] & 0x0F) | 0x30);

		// The eleventh byte stays 0, and trim() drops it.
		return new String(m_sOutputString).trim();

	}
	/************************************************************************
	 *Convert a packed date from EPROM into readable string as ddmmyyyy
	 *************************************************************************/
	static String PackedDateToString2(int pdl) {

		byte pdc[] = new byte[4];
		byte m_sOutputString[] = new byte[9];

		pdc = toByteArray(pdl);
		m_sOutputString[0] = (byte) (((pdc[3] >> 4) & 0x0F) | 0x30);
		m_sOutputString[1] = (byte) ((pdc[3] & 0x0F) | 0x30);

		m_sOutputString[2] = (byte) (((pdc[2] >> 4) & 0x0F) | 0x30);
		m_sOutputString[3] = (byte) ((pdc[2] & 0x0F) | 0x30);

		m_sOutputString[4] = (byte) (((pdc[0] >> 4) & 0x0F) | 0x30);
		m_sOutputString[5] = (byte) ((pdc[0] & 0x0F) | 0x30);
		m_sOutputString[6] = (byte) (((pdc[1] >> 4) & 0x0F) | 0x30);
		m_sOutputString[7] = (byte) ((pdc[1] & 0x0F) | 0x30);

		return new String(m_sOutputString).trim();

	}
	/**
	 * Print the heading of a fiscal memory report.
	 */
	static int PrintFMReport0(int start, int end, FHeader fh) {

		String prt_line = new String();
		// The number is read before NextReceipt advances it, so the journal entry and the printed
		// line both use the number this report consumes.
		int recno = GetReceipt();

		if(Struc.EJRN) {
			String FreeText=FmtIo.editNum(0,4)+" "+editTime(Struc.objEJournal.getTime())+" "+FmtIo.editTxt(STO,4)+" "+FmtIo.editTxt(REG,3)+" "+FmtIo.editNum(0,3);
			Struc.objEJournal.IndexWrite(FreeText,(byte) 'M',(short)recno);
		}

		NextReceipt();
		PrintDateTime();
		prt_line = "F\u0130\u015e NO: " + recno;
		print_handler(1, 1, prt_line);
		// With no end given, a date range gets a fixed upper packed date and a Z-number range gets
		// 2100.
		if (end == 0) {
			if (start > 2100) {
				// open-ended date range
				end = -1718021583;
			} else {
				end = 2100;
			}
		}

		prt_line = "****************************************";
		print_handler(1, 1, prt_line);
		prt_line = "          MAL\u0130 HAFIZA OKUMASI";
		print_handler(1, 1, prt_line);

		// CREATE DETAIL LINE
		if (start == 0) {
			FFiscal firstRecord = new FFiscal();
			FCmos cmos = new FCmos();
			firstRecord.ReadFiscal(44);
			cmos.ReadCmos();
			prt_line = FmtIo.center("Z NO:" + firstRecord.ZNumber + " - " +
									cmos.fZNumber + " ARASI",38,' ');
		} else if (start > 2100) {
			prt_line = "  TAR\u0130H:  "
					+ PackedDateToString(start)
					+ " - "
					+ PackedDateToString(end) + " ARASI";
		} else {
			String temp = new String();
			temp = "Z NO: " + start;
			temp += " - " + end + " ARASI";
			int l = temp.length();
			// The width is l + (40 - l) / 2. A 20-character text gets width 30, which leaves 10
			// columns in front to centre it on a 40-column line.
			prt_line = editTxt(temp, l + ((40 - l) / 2));
		}
		print_handler(1, 1, prt_line);

									// ************************************************************************
									// Print Kasa, Magaza, EKU and Z number
		fh.read();
		if (Struc.EJRN) {
			prt_line = "KASA " + righteditTxt(REG, 3) +
					" MA\u011eAZA " + righteditTxt(STO, 5) +
					"EK\u00dc: " + CEJournal.getEJSequenceNumber() +
					" Z NO: " + CEJournal.getZNumber();
			print_handler(1, 1, prt_line);
		}
		prt_line = "****************************************";
		print_handler(1, 1, prt_line);
		print_handler(1, 0, "");
		return 0;
	}
}
