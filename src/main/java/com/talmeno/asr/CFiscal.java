package com.talmeno.asr;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class CFiscal extends Str
{
	static int m_iFMMode;
	static final int m_nYTL = 1;
	static FileWriter report;
	public static final String Z_STATUS_FILE_NAME = "/home/reg/a2bdef3";

	CFiscal() {
		m_iFMMode = 0;
	}

	/**
	 * Accepts ddMMyy or ddMMyyyy only; null, any other length, or non-numeric parts give false,
	 * and a parse failure is also logged.
	 */
	private static boolean CheckDate(String strDate) {

		int len;
		short day = 0, month = 0, year = 0;

		if (strDate == null) return false;
		len = strDate.length();

		if (len != 6 && len != 8) return false;
		try {
			if (len == 6) {
				day = Short.parseShort(strDate.substring(0, 2));
				month = Short.parseShort(strDate.substring(2, 4));
				// A two-digit year is taken as 20yy, so "150305" gives day 15, month 3, year 2005.
				year = (short) (2000 + Short.parseShort(strDate.substring(4, 6)));
			} else {
				day = Short.parseShort(strDate.substring(0, 2));
				month = Short.parseShort(strDate.substring(2, 4));
				year = Short.parseShort(strDate.substring(4, 8));
			}

			// Day 0 and month 0 pass this range check.
			if (day < 0 || day > 31 || month < 0 || month > 12) return false;
			if (year <= 2004 || month <= 3) return true;
			else return false;

		} catch (Exception e) {
			ErrorLog("Wrong Date in NEWEP:" + strDate);
			System.out.println("HATALI TARIH GIRISI!!!");
		}
		return false;

	}


	/**
	 * Writes one CRLF-ended line to KZR<REG>.FIS: REG, serial (15), Z number (4, zero-filled),
	 * today as yyyyMMdd, cumulative VAT (14), cumulative sales (14), Z date (8), one rate/total
	 * pair per VAT rate, then EJ number and EJ free line. Returns 0 on success and -1 if VAT info
	 * is missing or the write fails.
	 */
	public int CreateKZRReportFile() {
		String KZRecord = REG;

		OKCFiscalPrinter.TransactionInfo ti = fpManager.GetLastTransactionInfo();
		Z_RptInfo zi = fpManager.getZreport(ti.ZNumber);
		ZFieldGroup rg = zi.getReceiptSales();

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

		DateFormat formatter1, formatter2;
		formatter1 = new SimpleDateFormat("dd/MM/yyyy");
		formatter2 = new SimpleDateFormat("yyyyMMdd");
		String rg_date = zi.Z.Date;
		Date date = null;
		// If the Z date is not dd/MM/yyyy, it is kept unconverted and only padded to 8 characters.
		try {
			date = formatter1.parse(rg_date);
			rg_date = formatter2.format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		KZRecord += FmtIo.leftFill(ti.SerialNumber, 15, ' ')
				+ FmtIo.leftFill(ti.ZNumber + "", 4, '0')
				+ format.format(new Date())
				+ leftFill(rg.CUMULATIVE_VAT, 14, '0')
				+ leftFill(rg.CUMULATIVE_SALES, 14, '0')
				+ leftFill(rg_date, 8, ' ');

		OKCFiscalPrinter.VATInfo vi = fpManager.GetVATIndexes();
		if (vi == null) {
			return -1;
		}
		int[] vats = new int[vi.CurrentVATRates.length];
		for (int i = 0; i < 8; i++) {
			vats[i] = Integer.parseInt(vi.CurrentVATRates[i].getValue());
		}

		// a rate of 999 marks the end of the defined VAT rates
		for (int i = 0; i < 8; i++) {
			String total;
			if (vats[i] == 999) break;
			// Version 1 reports keep department totals in public fields DEPT_TOTAL00, DEPT_TOTAL01
			// and so on. Later versions use the DEPT_TOT map keyed by the index as text, where a
			// missing entry counts as "0".
			if (zi.Z.VERSION == 1) {
				total = getValueOfStringField(rg, "DEPT_TOTAL0" + i);
			} else {
				ZFieldDept dept = (ZFieldDept) rg.DEPT_TOT.get(i + "");
				total = dept != null ? dept.TOTAL : "0";
			}
			// The rate is divided by ten before going into the 3-wide field, so 180 is written as
			// 18. A null total becomes 14 zeros.
			KZRecord += Basis.editNum(vats[i] / 10L, 3) + leftFill(total == null ? "" : total, 14, '0');
		}

		KZRecord += Basis.editNum(ti.EJNumber, 2) + leftFill(rg.EJ_FREE_LINE, 8, ' ') + "\r\n";

		try {
			File KZRFile = new File("KZR" + REG + ".FIS");
			FileWriter fw = new FileWriter(KZRFile);
			fw.write(KZRecord);
			fw.close();
			return 0;
		} catch (Exception e) {
			ErrorLog(" Can't write to KZRxxx.FIS ");
			return -1;
		}

	}


	/**
	 * Looks up a public field by exact name. The result is "" when no field matches or reading it
	 * fails, and null when the field holds null.
	 */
	public String getValueOfStringField(Object obj, String fieldName) {
		String value = "";
		Field[] fields = obj.getClass().getFields();
		for (int j = 0; j < fields.length; j++) {
			if (fields[j].getName().compareTo(fieldName) == 0) {
				try {
					value = (String) fields[j].get(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}
		return value;
	}


	/**
	 * Returns 0 on success and 1, not -1, when the file cannot be written.
	 */
	public int CreateKZRReportFile_OldGen() {
		FCmos cr = new FCmos();
		FFiscal frn = new FFiscal();
		new FFiscal();
		int i;
		double slife = 0;
		double vlife = 0;

		FHeader fh = new FHeader();

		cr.ReadCmos();

		frn.RecordType = 4;
		frn.Date = cr.Date;
		frn.VATTotal = 0;
		frn.SalesTotal = 0;

		fh.CheckTrailerandCorrect();
		eprom_controlled = true;
		for (i = 0; i < 8; i++) {
			frn.SalesTotal += cr.ReceiptSalesTotal[i];
			frn.VATTotal += cr.ReceiptVATTotal[i];
		}

		frn.ReceiptCount = cr.ReceiptCount;
		// The record carries the next Z number, one past the last stored one.
		frn.ZNumber = (short)(cr.fZNumber + 1);
		frn.Checksum = CalCRC(frn.RecordToByteArray(), EPROM_CRC_SIZE);

		fh.read();
		// Lifetime totals are the stored cumulative totals plus today's totals over all 8 rates.
		slife = cr.SalesTotalCum + frn.SalesTotal;
		vlife = cr.VATTotalCum + frn.VATTotal;

		int crfZNumber = cr.fZNumber + 1;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

		String KZRecord = "";

		if (fpManager != null) {
			double fpSalesTotal = 0;
			double fpVATTotal = 0;
			// fpValues holds sales per rate at 0-7, VAT per rate at 8-15, and cumulative sales and
			// VAT at 18 and 19.
			double fpValues[] = fpManager.getSalesValues();
			for (i = 0; i < 8; i++) {
				fpSalesTotal += (double) fpValues[i];
				fpVATTotal += (double) fpValues[i + 8];
			}
			frn.ReceiptCount = cr.ReceiptCount;
			frn.ZNumber = (short) (cr.fZNumber + 1);
			frn.Checksum = CalCRC(frn.RecordToByteArray(), EPROM_CRC_SIZE);

			fh.read();
			slife = fpValues[18] + fpSalesTotal;
			vlife = fpValues[19] + fpVATTotal;

			OKCFiscalPrinter.TransactionInfo info = fpManager.GetLastTransactionInfo();
			new SimpleDateFormat("ddMMyyyy");

			KZRecord = REG
					+ FmtIo.leftFill(new String(FHeader.SerialNumber).trim(), 15, ' ')
					+ FmtIo.leftFill(info.ZNumber + "", 4, '0')
					+ format.format(new Date())
					+ FmtIo.editNum((long) vlife, 14)
					+ FmtIo.editNum((long) slife, 14);

			OKCFiscalPrinter.VATInfo vi = fpManager.GetVATIndexes();
			if (vi == null) {
				System.exit(0);
			}
			// Current rates fill indexes 0-7 and next-day rates follow from 8, but only the first
			// 8 are written.
			int[] vats = new int[vi.CurrentVATRates.length + vi.NextDayVATRates.length];

			for (i = 0; i < vats.length; i++) {
				if (i < 8) {
					vats[i] = Integer.parseInt(vi.CurrentVATRates[i].getValue());
				} else {
					vats[i] = Integer.parseInt(vi.NextDayVATRates[i - 8].getValue());
				}
			}

			for (i = 0; i < 8; i++) {
				// A zero rate ends the list, except in the first slot, which is always written.
				if (i > 0 && vats[i] == 0) break;
				KZRecord += Basis.editNum((long) vats[i], 3) + Basis.editNum((long) fpValues[i], 14);
			}
			String[] statusArray = objEJournal.ReadHeaderLine();
			KZRecord += FmtIo.leftFill(String.valueOf(statusArray[1]), 2, '0');
			statusArray = objEJournal.ReadStatusLine();
			int freeMemory = Integer.parseInt(statusArray[4]);
			// Free memory divided by 40 is appended without padding, so this field's width varies.
			KZRecord += String.valueOf(freeMemory / 40);

		} else {
			KZRecord = REG
					+ FmtIo.leftFill(new String(FHeader.SerialNumber).trim(), 15, ' ')
					+ FmtIo.leftFill(crfZNumber + "", 4, '0')
					+ format.format(new Date())
					+ FmtIo.editNum((long) vlife, 14)
					+ FmtIo.editNum((long) slife, 14)
					+ PackedDateToString2(cr.fDate);

			for (i = 0; i < 8; i++) {
				if (i > 0 && cr.VATRates[i] == 0) break;
				KZRecord += Basis.editNum((long) cr.VATRates[i], 3) + Basis.editNum((long) cr.ReceiptSalesTotal[i], 14);
			}
			if (EJRN) {
				KZRecord += FmtIo.leftFill(String.valueOf(CEJournal.getEJSequenceNumber()), 2, '0');
				String[] statusArray = objEJournal.ReadStatusLine();
				int freeMemory = Integer.parseInt(statusArray[4]);
				KZRecord += String.valueOf(freeMemory / 40);
			}

		}
		KZRecord += "\r\n";

		try {
			File KZRFile = new File("KZR" + REG + ".FIS");
			FileWriter fw = new FileWriter(KZRFile);
			fw.write(KZRecord);
			fw.close();
			return 0;

		} catch (Exception e) {
			ErrorLog(" Can't write to KZRxxx.FIS ");

			return 1;


		}
	}


	/**
	 * Six blank lines are printed before the cut.
	 */
	static void CutPaper() {
		for (int i = 0; i < 6; i++)
			print_handler(1, 1, " ");
		DevIo.cutPaper();
	}

	public static long GetAmount() {
		FCmos Cmos = new FCmos();
		long retVal = 0;
		return Cmos.ReadCmos(retVal, OFFSET_AMOUNT);
	}

	public FCmos GetBackup() {
		FCmos Cmos = new FCmos();
		Cmos.ReadBackUpCmos();
		return Cmos;
	}

	public FCmos GetCmos() {
		FCmos Cmos = new FCmos();
		Cmos.ReadCmos();
		return Cmos;
	}

	public short GetData() {
		short index = 0;
		FCmos Cmos = new FCmos();
		return (short) Cmos.ReadCmos(index, OFFSET_DATA);

	}

	/**
	 * Returns '?' if the printer query throws and 'S' when there is no printer manager.
	 */
	static char GetFlag() {
		if (fpManager != null) {
			try {
				return fpManager.GetFlag();
			} catch (Exception e) {
				ErrorLog(e);
				return '?';
			}
		}
		return 'S';
	}


	static int GetNonFiscalReceiptNo() {
		int index = 0;
		FCmos Cmos = new FCmos();
		return Cmos.ReadCmos(index, OFFSET_NONFISCALRECEIPTNO);
	}


	static int GetReceipt() {
		int index = 0;
		FCmos Cmos = new FCmos();
		return Cmos.ReadCmos(index, OFFSET_RECEIPT);
	}

	/**
	 * The R getters read slot 1 of the same offset, while the plain getters read slot 0.
	 */
	public static long GetRAmount() {
		FCmos Cmos = new FCmos();
		long retVal = 1;
		return Cmos.ReadCmos(retVal, OFFSET_AMOUNT);
	}

	public short GetRData() {
		short index = 1;
		FCmos Cmos = new FCmos();
		return (short) Cmos.ReadCmos(index, OFFSET_DATA);
	}

	static char GetRFlag() {
		byte index = 1;
		FCmos Cmos = new FCmos();
		return (char) Cmos.ReadCmos(index, OFFSET_FLAG);
	}


	static int GetRNonFiscalReceiptNo() {
		int index = 1;
		FCmos Cmos = new FCmos();
		return Cmos.ReadCmos(index, OFFSET_NONFISCALRECEIPTNO);
	}

	static int GetRReceipt() {
		int index = 1;
		FCmos Cmos = new FCmos();
		return Cmos.ReadCmos(index, OFFSET_RECEIPT);
	}

	static short GetREJNo() {
		short index = 1;
		FCmos Cmos = new FCmos();
		return (short) Cmos.ReadCmos(index, OFFSET_EJOURNAL);
	}

	static byte GetTraMode() {
		byte index = 1;
		FCmos Cmos = new FCmos();
		return (byte) Cmos.ReadCmos(index, OFFSET_TRAMODE);
	}


	static int GetTranId() {
		int index = 0;
		FCmos Cmos = new FCmos();
		return Cmos.ReadCmos(index, OFFSET_TRANID);
	}

	/**
	 * Stored rates are divided by ten, so 180 becomes 18.
	 */
	static short[] GetVatPercentages() {
		short[] returnvalue = new short[8];
		FCmos Cmos = new FCmos();
		Cmos.ReadCmos();
		for (int i = 0; i < 8; i++) {
			returnvalue[i] = (short) (Cmos.VATRates[i] / 10);
		}
		return returnvalue;
	}

	/**
	 * With a printer manager, initialisation is delegated to it. Otherwise the header is written
	 * only to an empty EPROM, followed by flag 'E', amount 0, the time, and receipt numbers
	 * starting at 1.
	 */
	static void InitEprom(String SerialNumber, short MagzaNo, short KasaNo) {
		if (fpManager != null) {
			if (fpManager.WriteInitEprom(SerialNumber.toUpperCase(), (byte) 2, (byte) 80, (byte) 25, (byte) 5) != 0) {
				System.out.println("INIT EDILEMEDI");
				ErrorLog("INIT EDILEMEDI");
				System.exit(0);
			}
			return;
		}

		FHeader fh = new FHeader();
		FFiscal ff = new FFiscal();

		if (IsEpromEmpty() != true) {
			Basis.fisio.Send(".");
			System.out.println("EPROM BOS DEGIL!!!!");
			ErrorLog("EPROM BOS DEGIL!!!!");

			try {
				System.in.read();
			} catch (Exception e) {
			}
			System.exit(-1);
		}
		byte[] answer = new byte[32];

		try {
			fh.RecordType = 0;
			fh.SerialNumber = FmtIo.editTxt(SerialNumber.toUpperCase(), 32).getBytes();
			fh.StoreNumber = MagzaNo;
			fh.RegisterNumber = KasaNo;
			fh.DateInitialised = LongToPackedDate();
			// The checksum covers the first 42 bytes of the header record.
			fh.Checksum = CalCRC(fh.RecordToByteArray(), 42);
			fh.write();

			PutFlag('E');
			PutAmount((long) 0);

			ff.TimeSet();

			PutReceipt(1);
			PutNonFiscalReceiptNo(1);

		} catch (Exception e) {
			ErrorLog(e);
			Basis.fisio.Send(".");
			System.exit(-1);
		}
	}


	/**
	 * Queries the device only when Fiscal_2 is set and reports empty otherwise. A NAK, an
	 * exception, or a first reply byte of 0 all report not empty.
	 */
	static boolean IsEpromEmpty() {
		int ret = 0;
		byte temp = (byte) 0xff;
		if (Fiscal_2) {
			ByteArrayOutputStream baos;

			try {
				DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
				dos.writeInt(0);
				dos.writeInt(0xffff);

				ret = serFiscal.SendAndReceiveMessage((byte) 86, baos.toByteArray(), 6);
				if (ret != 0) {
					ErrorLog("Is Eprom Epty Error (NAK)");
					return false;
				}
				if (serFiscal.ReturnData[0] == 0x0)
					return false;

				return true;
			} catch (Exception e) {
				ErrorLog("TIMEREAD ERROR :" + e.getMessage());
				ErrorLog(e);
				return false;
			}
		}
		boolean returnValue = true;
		return returnValue;
	}


	static int LongToPackedDate() {

		DateFormat format = new SimpleDateFormat("ddMMyyyy");
		return StringToPackedDate(format.format(new Date()));
	}

	/**
	 * The flag is read before being forced to 'E', and an earlier 'E' returns 0 without writing. Z
	 * number and cumulative totals come from ffYTL and the other record fields from ff.
	 */
	public int NewCmosYTL(FFiscal ffYTL, FFiscal ff, int lFiscalPtrOffset) {
		FCmos cr = new FCmos();
		int ret = 0;
		char flag = 0;
		flag = GetFlag();
		PutFlag('E');
		if (flag == 'E')
			return 0;
		// The last-Z fields are set only when ff's sales, VAT, Z number and date are all nonzero.
		if (ff.SalesTotal != 0.0 && ff.VATTotal != 0.0 && ff.ZNumber != 0 && ff.Date != 0) {

			cr.LastZNoTL = ff.ZNumber;
			cr.LastZDateTL = ff.Date;
			cr.LastZSalesTotalCumTL = ff.SalesTotal;
			cr.LastZVATTotalCumTL = ff.VATTotal;
		}
		cr.DaysRemaining = 2100;
		cr.Date = ffYTL.Date;
		// The offset is truncated to 16 bits.
		cr.FiscalPtr = (short) lFiscalPtrOffset;
		cr.fRecordType = ff.RecordType;
		cr.fDate = ff.Date;
		cr.fReceiptCount = ff.ReceiptCount;
		cr.fSalesTotal = ff.SalesTotal;
		cr.fVATTotal = ff.VATTotal;
		cr.fZNumber = ffYTL.ZNumber;
		cr.fChecksum = ff.Checksum;
		cr.SalesTotalCum = ffYTL.SalesTotal;
		cr.VATTotalCum = ffYTL.VATTotal;

		cr.WriteCmos();

		int recno = 1;
		// Write failures are only logged, and the method still returns 0.
		if (PutReceipt(recno) != 0)
			ErrorLog("CmosWriteError: PutReceipt():25344");
		if (PutNonFiscalReceiptNo(recno) != 0)
			ErrorLog("CmosWriteError: PutNonFiscalReceiptNo():25344");
		return 0;
	}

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
		int iDateInitialised = LongToPackedDate();
		FHeader.DateInitialised = iDateInitialised;

		// CALCULATE CHECKSUM
		FHeader.Checksum = CalCRC(FiscalHeader.RecordToByteArray(), 42);
		ErrorLog("[FISCAL]Write Fiscal Header + ");

		// The header takes 44 bytes, so fiscal records start at offset 44. The checksum covers its
		// first 42 bytes, i.e. all but the 2-byte checksum field.
		FiscalHeader.write();
		// READ BACK TO SEE IF ANYTHING GOT WRITTEN
		FHeader testHeader = new FHeader();
		testHeader.read();
		if (FHeader.DateInitialised != iDateInitialised) {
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

	


	static int NetPrintFMReport0 (int begin, int end, FHeader fhead) {

		String prt_line = new String();

		NetPrintReceiptHeader();
		NetPrintDateTime();

		int recno = GetReceipt();

		prt_line = new String( "F\u0130\u015e NO: " + recno);
		NetPrint(1, 1, prt_line);
		NetPrint(1, 1, "");
		if (end==0) {
			if (begin > 2100) end = -1718021583; else end = 2100;
		}
		
		prt_line = new String ("****************************************");
		NetPrint(1, 1, prt_line);
		prt_line = new String ("          MAL\u0130 HAFIZA OKUMASI");
		NetPrint(1, 1, prt_line);
		if (begin == 0) {
			FFiscal tmpfh3 = new FFiscal ();
			FCmos tmpfcmos = new FCmos();

			tmpfh3.ReadFiscal(44);
			tmpfcmos.ReadCmos();

			prt_line = FmtIo.center ((new String("Z NO:" + tmpfh3.ZNumber + " - " + tmpfcmos.fZNumber + " ARASI")), 38,' ');
		}
		else {		
			if( begin > 2100 ) {
				String temp = new String();
				temp = new String("TARiH: " + PackedDateToString(begin));
				temp = new String(temp + "- " + PackedDateToString(end) + " ARASI");
				int l = temp.length();
				prt_line = new String(editTxt(temp, l + (40 - l)/2));
			}
			else {
				String temp = new String();
				temp = new String("Z NO: " + begin);
				temp = new String(temp + "- " + end + " ARASI");
				int l = temp.length();
				prt_line = new String(editTxt(temp, l + (40 - l)/2));
			}

		}
		NetPrint(1, 1, prt_line);

		fhead.read();
		
		prt_line = new String("    KASA : " + righteditTxt(REG, 5) + "       MA\u011eAZA : " + righteditTxt(STO, 5));
		NetPrint(1, 1, prt_line);
		prt_line = new String ("****************************************");
		NetPrint(1, 1, prt_line);

		NetPrint(1, 0, "");
		
		return 0;

	}



static void PrintFiscalHeader() {
	PrintFiscalHeader(true);
}

static void PrintFiscalHeader(boolean bFiscal) {

	String str = new String();
	int recno = -1;
	char Flag = 'N';
	if (fiscal_head != 0 && tra.slip == 0) {
		char tem;
		if ((tra.code != 0 && tra.code != 3 && tra.code != 4) || ctl.mode != 0 || 
		Struc.tr_nosale != 0 || !bFiscal) {

			Flag = 'N';
	
			recno = GetNonFiscalReceiptNo();
			str = new String( fiscal_tbl[76] + " " + recno);

			tem = 'B';

			if(fpManager != null) {
				int status = fpManager.GetStatusFCU(1);
				int[] intArray = new int[8];
				intArray[1] = 10;
				intArray[2] = 80;
				intArray[3] = 180;

				String sArray = new String();

			    byte[] buf = new byte[32];
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();

			    try {
				DataOutputStream dos = new DataOutputStream
				    (baos = new ByteArrayOutputStream());
				for (int i = 0; i < intArray.length; i++){
				    dos.writeInt(intArray[i]);
				}
			    }
			    catch(Exception e){
			    }

			    buf = baos.toByteArray();

				status = fpManager.BeginNonFiscalReceipt();
			}

		}
		else {
			Flag = 'C';
			recno = GetReceipt();
			str = new String( fiscal_tbl[3] + ": " + recno);
			tem = 'F';
			if(fpManager != null && !limitAsimiFlag ) {
				// kurban satisi
				if( OblationSales.selected ) {
					try {
						fpManager.BeginFiscalReceiptSecondCopy();					
					} catch (Exception e) {
						LogManager.ErrorLog("Kurban satis fis basimi hata");
						e.printStackTrace();
					}
				}
				else {
					fpManager.BeginFiscalReceipt();
				}
			}
		}

		if(fiscal) {
			while( ( DevIo.prin.paperState() & 0xc) > 0 ) {
				try {
					gui.clearLink( Mnemo.getInfo( 12 ), 1);
				} catch (Exception e) {
					System.out.println(Mnemo.getInfo( 12 ));
					return;
				}
			}
		} 

		if (fpManager == null) {
			String FreeText;
			if( EJRN )
			{
				FreeText = new String( FmtIo.editNum( ctl.tran, 4 ) + " " +
							   editTime( objEJournal.getTime() ) + " " +
							   FmtIo.editNum( ctl.sto_nbr, 4 ) + " " +
							   FmtIo.editKey( ctl.reg_nbr, 3 ) + " " +
							   FmtIo.editNum( ctl.ckr_nbr, 3 ) );
				objEJournal.IndexWrite( FreeText , (byte)tem, (short)recno );
			}

			if( Flag == 'C' ) NextReceipt(); else if( Flag == 'N' ) NextNonFiscalReceiptNo();
			PutFlag(Flag);

			if(DevIo.mfptr.version == 7167)
			{
				/* reset printer, center, code page */
				DevIo.printToReceipt(0, 0, "\u001b@\u001bc1\u0007\u001b2");
			}
			print_handler(1, 1, "");
			PrintDateTime();
			print_handler(1, 1, str);
			print_handler(1, 1, "");
		}
		else if (fiscal_head != 0) {
			PutFlag('N');
		}

  	}
  	else if (fpManager != null && tra.slip>0 &&
			(SanalCashierControl || isBulkOrderButtonActive || canContinueBulkOrderProcess) &&
			(eFaturaFlag != 1) && //E-fatura sub menu aktif degil
			!EArchive.available() && //E-arsiv aktif degil
			fiscal_head!=0    &&
			tr_tra_catalog==0 &&  //katalog alisverisi degil
			tr_tra_void==0) { //iptal alisveris degil
				
		if (!EArchive.isInUse) {
			
			String slipInfo = "";
			
    		int len = 0;
    		if (GdCusto.slipInformations != null) len = GdCusto.slipInformations.length;
	    	for(int i = 0; i < len; i++) {
		    	slipInfo = slipInfo + editTxt(GdCusto.slipInformations[i].fieldValue.trim(),40);
		    }
	    	
	    	try {
				slipInfo = new String(slipInfo.getBytes(), oem);
	    	} catch (UnsupportedEncodingException ex) {
				ErrorLog(("slipinfo") + ex.getMessage());
				ex.printStackTrace();
			}
	    	
	    	fpManager.BeginFiscalDocument('S', slipInfo, false, slp[0].top, slp[0].end);
	    		    	
		}
		else {
			EArchive.selected = false;
			slpStatus(1, 1);
			EArchive.selected = true;
			slpStatus(1, 1);
			fpManager.printEArchiveHeader(true);
		}
	}
	fiscal_head = 0;
}





public static boolean startOfFile() {
	if(( startOfSales && !isStartedCustomerSale && hopiCardUsed && GdCusto.actionSpec == 102 //Hopi satis yaparken customer karti okutuldugunda 
			|| startOfSales && !isStartedCustomerSale && !hopiCardUsed))//Hopi tusuna basmadan customer karti okutuldugunda
		return true;
	return false;
}






public void abortAndRecallDocument(int spec, String cus) {
	if(Action.isCustomerSaleAbortActive && 
			(musteri_kayit.equals("4") || ParseLCSData("K", tcpio.pb).equals("4"))) {
		return;
	}
	
	String methodName = "abortAndRecallDocument";
	LogMethodNameOnStart(methodName);

	/*
	 * eger mass customer modu ise firmalar standart satis yapiyorsa
	 */
	if((tra.tr_spec & 2) > 0 && 
			 !startOfFile() && !isMassSalesInprogress && 
			 tr_tra_void == 0 && tr_tra_catalog ==0) {	

		isMassSalesStarted = true; 
		char tr_promo = tr_promo_type;
		boolean fis = tra.slip ==0;
		
		/*
		 * eger islem fisli satis ise FATURA SURECI BASLATILACAK uyarisini goster
		 */
		if(fis) {
			if(!AutoVFSales.SaleActive)
				panel.clearLink("MUSTERiMiZ iCiN FATURA SURECi BASLATILACAK\nSATISI YAPILAN MEVCUT URUNLERi AKTARIMI\n SiSTEM TARAFINDAN SAGLANACAKTIR.", 1, true);
			GdPrice.abortWithoutClearFlag();
		}
		
		tr_promo_type = tr_promo;
		
		checkCusInfoAndStartInvoice();
		
		
		dspLine.init(LinIo.rightFill(cus, 20, ' ')).show(10);
		
		/*
		 * fisli satistan e-fatura / e-arsive gecildiyse urunler yeniden islenir
		 */
		if(fis && (eFaturaFlag == 1 || EArchive.isInUse)) {
			CFiscal_2.RecallAllCommands(itm);
		}

		isMassSalesStarted = false;
		return;
	}
}

public void startInvoiceForMassSales() {
	if(Action.isCustomerSaleAbortActive && 
			(musteri_kayit.equals("4") || ParseLCSData("K", tcpio.pb).equals("4"))) {
		return;
	}

	if ((tra.tr_spec & 2)>0 &&
			   startOfSales && startOfFile() && 
			   !isMassSalesInprogress && 
			   tr_tra_void == 0 && tr_tra_catalog==0 ) {
		
		if(tra.slip ==0 && !AutoVFSales.SaleActive)
			panel.clearLink("MUSTERiMiZ iCiN \n FATURA SURECi BASLATILACAKTIR.", 1, true);
		
		checkCusInfoAndStartInvoice();
		
		return;
	}	
}





public void setCustomerInfo() {
	customerInformation.name_1      			 = GdCusto.slipInformations[2].fieldValue.toUpperCase();
	customerInformation.name_2      			 = GdCusto.slipInformations[3].fieldValue.toUpperCase();
	customerInformation.name_3      			 = GdCusto.slipInformations[4].fieldValue.toUpperCase();
	customerInformation.name_4      			 = GdCusto.slipInformations[5].fieldValue.toUpperCase();
	customerInformation.address_1   			 = GdCusto.slipInformations[6].fieldValue.toUpperCase().trim();
	customerInformation.address_2   			 = GdCusto.slipInformations[7].fieldValue.toUpperCase().trim();
	customerInformation.address_3   			 = GdCusto.slipInformations[8].fieldValue.toUpperCase().trim();
	customerInformation.address_4   			 = GdCusto.slipInformations[9].fieldValue.toUpperCase().trim();
	customerInformation.address_5   			 = GdCusto.slipInformations[10].fieldValue.toUpperCase().trim();
	customerInformation.tax         			 = GdCusto.slipInformations[1].fieldValue.toUpperCase().trim();
	customerInformation.taxNumber                = GdCusto.slipInformations[0].fieldValue.toUpperCase().trim();
}

public void checkCusInfoAndStartInvoice() {
	
	SlipInformation []slipInformationsNew = GdCusto.createSlipInfoObject();
	slipInformationsNew = GdCusto.getLcsDataMMINFO(customer_num);
	
	if(tra.slip > 0 && !GdCusto.compareSlipInfo(slipInformationsNew)) {
		/*
		 * eski MMINFO (al misveris basinda okunan urun devam ederken musteri karti okutulduginda 
		 * musterinin default grup kartini yazmasi) ile yeni MMINFO mesajindan gelen (mass uye karti ile) farkli ise
		 */
		
		isMassSalesAbort = true; //faturayi iptal etmek icin global bir degisken
		return;
		
	} else if(tra.slip == 0) { //faturali satisa gecmeden faturaya ait slip bilgileri olusturulacak
		
		GdCusto.slipInformations = slipInformationsNew;
		
		if(slipInformationsNew[0].fieldValue.equals("") && 
		  (slipInformationsNew[1].fieldValue.equals("") || !"NIHAI TUKETICI".equalsIgnoreCase(DevIo.reverse_tr_cusdisplay(slipInformationsNew[1].fieldValue)))) {
			
			ErrorLog("startInvoiceForMassSales");
			askAndStartInvoice();
			
		} else {
			askEmptyFieldsAndStartDoc();
			setCustomerInfo();
			ErrorLog("startInvoiceForMassSales");
			askAndStartInvoiceAfterMMINFO();
		}
	}
	
	isMassSalesInprogress = true;
}




public void askAndStartInvoiceAfterMMINFO() {
	
	if(eFaturaFlag != 1 && !EArchive.screenShowed) 
		GdCusto.processEArchiveScreenMessages();

	slpStatus(1, 1);
	
	if(eFaturaFlag == 1 || EArchive.isInUse) {
		if(eFaturaFlag == 1)
			fpManager.printEFaturaHeader(false);
		else
			fpManager.printEArchiveHeader(false);
	}
}



public void askAndStartInvoice() {
	
		input.reset("");
		int result = 0;
		
		do {
			boolean isSetbox = customerInformation.taxNumber.length() > 0;
			result = GdCusto.handleSlipInformation(isSetbox);
		} while (result == -10);
		
		slpStatus(1, 1);
		
		if(eFaturaFlag == 1 || EArchive.isInUse) {
			if(eFaturaFlag == 1)
				fpManager.printEFaturaHeader(false);
			else
				fpManager.printEArchiveHeader(false);
		}
			
}

/**
 * Ekran girisi gerektirecek bos alanlar bulunmaktadir. 
 * Guncel bilgiler ekranda gosterilerek slip form baslatilmalidir
 * 
 */
public void askEmptyFieldsAndStartDoc() {
	
	int countEmptyFields = GdCusto.countEmptyCustomerFields();
	
	if (countEmptyFields>0) {
		input.init(0, 16, 0, 0);
		final SlipDlg slipDialog = new SlipDlg();
		int temp = slipDialog.slipInfoRealStep(0);
		
		if(temp < GdCusto.slipInformations.length) {
			GdCusto.askEmptyCustomerFields();	
		}
	}
}



public static void abortInvoice() {
	
	if(isMassSalesAbort && tra.slip > 0) {//mevcut faturali bir fatura mevcut ise fatura iptal edilecek
		isMassSalesAbort = false;
		event.nxt = 70;
		tra.mode = 2;
		dontAskPermission = true;
		panel.clearLink("iNDiRiMLi KDV ORANI iLE YAPILACAK\n ALISVERiSLERDE FATURA, KARTTA TANIMLI\nSAHIS / SiRKET ADINA DUZENLENMELiDiR", 1,true);
		if(fpManager.isOpenedDocumentExist()) { //Daha once acilmis bir document var mi diye
			Action.group [3].action5 (2);//belgeyi iptal et
		} else {
			slpStatus(1, 1);
		}
		dontAskPermission = false;
		ErrorLog("Mevcut Fatura ve MMINFO fatura bilgileri uyusmazligi");
		ErrorLog("FATURA IPTAL EDİLECEK");
		Struc.dspLine.init(" ").show(1);
		Struc.dspLine.init(" ").show(2);
	}
}


 void RecallAllCommands(Itemdata itmData) {

		/**
    	 * Customerdan cagrildiginda buraya mass satista girdiginde
    	 * musteri karti bilgisi yaziliyor
    	 */
		if(isStartedCustomerSale || isMassSalesStarted && !hopiCardUsed) {
				try {
						String maskedCardNumber = GdCusto.maskCusNum(cus.rawnumber);			
					    prtLine.init(' ').book(2);
						prtLine.init('#'+ maskedCardNumber).book(3);
						prtLine.init(' ').book(2);
					} catch (Exception e) {
						ErrorLog("Musteri Karti Yazilamadi (1) : "+ cus.rawnumber);
						ErrorLog(e);
					}
				isStartedCustomerSale = !(GdCusto.actionSpec == 102);
		}
		// hopi indirim karti okuttuktan sonra faturali satisa gecildiginde
		if (hopiCardUsed) {
			try {

				String maskedCardNumber = GdCusto.maskCusNum(hopiCardNumberReceived);
			    prtLine.init(' ').book(2);
				prtLine.init('#'+maskedCardNumber).book(3);
				prtLine.init(' ').book(2);
				Itmdc.IDC_write('h', 0, encrypted?1:tra.spf3, encrypted?v2v(hopiCardNumberReceived):hopiCardNumberReceived, 0, 0L);
			} catch (Exception e) {
				ErrorLog("Musteri Karti Yazilamadi (2) : "+ hopiCardNumberReceived);
				ErrorLog(e);
			}
		}
		
		// kayitlar yeniden islenirken isaretlenir
		recallAllCommends = true;
		
		Itemdata itemdata = itmData.copy();
		
		int tran;
		int recordCount = 0;
		int ret = 0;
		int sts;
		String pluNumber="";
		char chtype;
		int answer;
		int sel = 0;
		int tra_res;
		
		lTRA.getSize();
		tran = ctl.tran-1;
		
		if(sel==0 || sel==ctl.reg_nbr) sel = -1;
		
		int rec = Magic.src_hrec(tran, sel);
		
		ErrorLog("Fisten Faturaya Gecis Islemi Basliyor.");
		startOfSales = true;
		tra_res=tra.res;
		tra.res=0;
		
		while( ((sts=lIDC.read(rec++,sel)) >0) ) {
		
			if(plu==null) plu = new Itemdata();
			plu.tr_bonus=0; plu.tr_bonus_amt=0; tr_price_bonus=0L;
			
			itm = new Itemdata();
			
			chtype=lIDC.pb.charAt(32);
			
			if(chtype=='o'){ 
				Itmdc.IDC_write('o', sc_value(tra.spf1), 2, "", 0, 0L);
				lTRA.init(lTRA.toString());
				lTRA.onto(41, lIDC.pb.substring(41, 59)).skip(19);
				lTRA.rewrite(2, 0);
  			}
			
			if(chtype!='S') continue;
			 
			pluNumber = lIDC.pb.substring(43,59);
			
			//URUN SATIS, HATA DUZELT
			answer=0;
			
			try {		
				char sign = lIDC.pb.charAt(59);
				char value = lIDC.pb.charAt(35);
					
				if( sign == '+' ) { //urun satis islemi tip +
					if(value =='0' )
						answer=0; //urun satis
					else if( value == '7' )
						answer=2; //iptal
					else if( value == '8' )
						answer=1; //hata duzelt
				} else
					if( sign == '-' ) { //urun iptal islemi tip -
						if( value == '7' )
							answer=2; //iptal
						else if( value == '8' )
							answer=1; //hata duzelt
					}
	
				if(answer==1) {
					itm = pit;
					itm.rpt = 0;
					itm.qual="";
					itm.spf1|=1;
				}
				
				itm.spf1|=answer;
				
				if((itm.spf1&1)>0) {
					itm.mark = Mnemo.getText(60).charAt(6);
				}
				
				if(lIDC.pb.charAt(64) == '.') {
					if(itm.spf1>0) itm.prm=1;
					itm.dec=Integer.parseInt(lIDC.pb.substring(60,64)) * 1000 + Integer.parseInt(lIDC.pb.substring(65,68)); 
				}
				else
					itm.qty=Integer.parseInt(lIDC.pb.substring(60,64));
				
			} catch (Exception e) {
				ErrorLog(e);
			}

			input.reset(pluNumber);
			
			ret = Action.group [5].action2 (0);
  		
	  		if(ret>0) {
				panel.clearLink(Mnemo.getInfo(ret), 1);
			}
	
	  		String processType = "";
	  		
	  		if(answer == 0)
	  			processType = "URUN SATIS";//urun satis islemi
	  		else {
	  			if(answer == 1)
	  				processType = "HATA DUZELT";//hata duzeltme islemi
	  			else {
	  				processType = (answer == 2) 
	  							  ? "URUN iPTAL" 
	  							  : "URUN iPTALiN HATA DUZELTi";
	  			}
	  		}
	  		
	  		ErrorLog("Urun : " + pluNumber +
	  				", Islem Tipi : " + processType + "(" + answer +")"+ 
	  				", Cevap : " + ((ret == 0) ? "Islem Tamam." : ("Hata Alindi - " + ret)));
		}
		
		tra.res=tra_res;
		recallAllCommends = false;
		itm = itemdata.copy();
}

	static int StringToPackedDate(String strIn) {
	
		if(strIn.length() < 0) return -1;
		byte[] buf = new byte[8];
		byte[] ret = new byte[4];
		byte[] tmp = new byte[2];
	
		buf = strIn.getBytes();
	
		ret[3] = (byte) ((buf[0] << 4)+(buf[1] & 0xF));
		ret[2] = (byte) ((buf[2] << 4)+(buf[3] & 0xF));
		ret[0] = (byte) ((buf[4] << 4)+(buf[5] & 0xF));
		ret[1] = (byte) ((buf[6] << 4)+(buf[7] & 0xF));
		try {
		DataInputStream dis = new DataInputStream
			(new ByteArrayInputStream(ret));
		return dis.readInt();
		}
		catch( Exception e ) {}
	
		return 0;
	}

	
	
	

	
	/* Print Date and Time */
	static void PrintDateTime()
	{
		   
		   // Prints one line with the system date as dd/MM/yyyy and the time as HH:mm.
		   String prt_line = new String();
           
           DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
           DateFormat formattime = new SimpleDateFormat("HH:mm");
            
           prt_line = "TARiH:"+format.format(new Date())+"       SAAT:"+formattime.format(new Date());
           
           print_handler(1,1,prt_line);
         		
	}
	
	
    /* prints fiscal memory report with summary */
	static int PrintFMReport2(int start, int end, int mode)
	{
		// Reads Z records from fiscal memory, starting at offset 44, in two passes. It prints
		// every Z in range, or only the first and last, then period, range and memory-wide totals.
		// Returns 0 when printed, 2 when the flag is not 'S', or PrintMFLogo's nonzero code.
		int ulStart = 0;
		int ret = 0;
		int startprn = 0;
		int endprn = 0;
		FFiscal fr = new FFiscal();
		FFiscal frend = new FFiscal();
		FHeader       fh = new FHeader();
		char       flag = 0; ;
		double speriod;
		double vperiod;
		double sgrand;
		double vgrand;
		double sgrandend;
	 	double vgrandend;
		double slife;
		double vlife;
		int    offset = 44;
		String prt_line = new String();
       
		short usLastZNoTL = 0;
		int   ulLastZDateTL = 0;
		double dblLastZSalesTotalCumTL = 0.00;
		double dblLastZVATTotalCumTL = 0.00;
		long nPrintTL = 0;
		
		speriod = vperiod = sgrand = vgrand = sgrandend = vgrandend = slife = vlife = 0.0;

		flag=GetFlag();
		// Printing runs only when the stored flag is 'S'. Any other value logs and returns 2 with
		// nothing printed and the flag untouched.
		if(flag != 'S' ){
			 ErrorLog("PrintFMReport(,,,):Cannot print report. CMOS flag is not correct! CMOS Flag = "+flag);
			 return 2 ;	
		 }
		// The entry flag is saved and 'G' is held for the whole printout. It is put back only on
		// the success path, so a nonzero PrintMFLogo result returns with 'G' still set.
		PutData(flag);PutFlag('G');
		
		fh.read();
		
		// Any nonzero mode is replaced by m_iFMMode, so a caller chooses only between the full
		// listing (0) and the stored setting.
		if (mode != 0)
			mode = m_iFMMode;
		
		PrintFMReport0(start,end,fh);
		
		
		
		for (;;) {
	       
			fr.ReadFiscal(offset);
			if ((fr.RecordType != 1 && fr.RecordType != 4))
				break;
			if (fr.RecordType == 1) {
				// With no type 1 record in this pass, the first summary block is skipped.
				nPrintTL++;
			}
			
			if (fr.RecordType == 4) {
				// A type 4 record ends the pass without advancing offset, so the next pass begins
				// by reading that same record.
				endprn = 0;
				break;
			}
			if (fr.ZNumber == 1)
				ulStart = fr.Date;
			// The offset must advance before either continue below, or a record skipped as out of
			// range would be read again forever.
			offset += EPROM_CRC_SIZE + 2;
			// Cumulative totals take every record read, in range or not, so each printed Z shows
			// the running total up to itself.
			sgrand += fr.SalesTotal;
			vgrand += fr.VATTotal;
			// A start above 2100 is taken as a packed date and compared with record dates;
			// otherwise start and end are Z numbers. An end of 0 leaves the range open.
			if (start > 2100) {
				/* start/end dates are specified */
				if ((fr.Date <= end) || (end == 0)) {
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					// startprn 1 means a record up to end was seen, and 2 means the first Z of the
					// range was printed. A later such record sets endprn, so the last one in frend
					// is printed after the loop.
					if (startprn == 2)	/* Start Report & Z number reached again */
						endprn = 1;
					startprn = 1;
					
					frend = fr.copy();
					
					sgrandend =  sgrand;
					vgrandend = vgrand;
				}
				if ((fr.Date < start) || ((end != 0) && (fr.Date > end)))
					continue;
			} else {
				/* start/end Z numbers are specified */
				if ((fr.ZNumber <= end) || (end == 0)) {
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)	/* Start Report & Z number reached again */
						endprn = 1;
					startprn = 1;
					
					frend = fr.copy();
					
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if ((fr.ZNumber < start) || ((end != 0) && (fr.ZNumber > end)))
					continue;
			}
			speriod += fr.SalesTotal;
			vperiod += fr.VATTotal;
			if ((mode != 0)) {
				/* print only first and last Z reports */
				if (startprn != 0) {
					if (endprn == 0) {
					   prt_line = "Z"+righteditTxt(fr.ZNumber,4)+editTxt(PackedDateToString(fr.Date),20);
					   print_handler(1,1,prt_line);
					   print_handler(1,0,"");
						prt_line = "F\u0130\u015e SAYISI  " +editTxt(fr.ReceiptCount,28);
						
						print_handler(1,1,prt_line);
						prt_line = "TOPLAM SATI\u015e" +editTxt(fr.SalesTotal,28);
						
						print_handler(1,1,prt_line);
						prt_line = "TOPLAM KDV  " +editTxt(fr.VATTotal,28);
						
						print_handler(1,1,prt_line);
						prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
					
						print_handler(1,1,prt_line);
						prt_line = "TOP.K\u00dcM.KDV "+editTxt(vgrand,28);
						
						print_handler(1,1,prt_line);
						print_handler(1,0,"");
						
						startprn = 2;
					}
				}
			} else {
				prt_line = "Z"+righteditTxt(fr.ZNumber,4)+editTxt(PackedDateToString(fr.Date),20);
			   print_handler(1,1,prt_line);
			   print_handler(1,0,"");
			   prt_line = "F\u0130\u015e SAYISI  " +editTxt(fr.ReceiptCount,28);
			   
			   print_handler(1,1,prt_line);
			   prt_line = "TOPLAM SATI\u015e" +editTxt(fr.SalesTotal,28);
				
				print_handler(1,1,prt_line);
				prt_line = "TOPLAM KDV  " +editTxt(fr.VATTotal,28);
	
				print_handler(1,1,prt_line);
				prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
			
				print_handler(1,1,prt_line);
				prt_line = "TOP.K\u00dcM.KDV "+editTxt(vgrand,28);
				
				print_handler(1,1,prt_line);  
			    
				print_handler(1,0,"");
			}
			
			// Z number 2100 ends the scan even if more records follow.
			if (fr.ZNumber == 2100) {
				break;
			}
		}
		if (mode != 0) {
			if (endprn != 0) {
				prt_line = "Z"+righteditTxt(frend.ZNumber,4)+editTxt(PackedDateToString(frend.Date),20);
				   print_handler(1,1,prt_line);
				   print_handler(1,0,"");
				   prt_line = "F\u0130\u015e SAYISI  " +editTxt(frend.ReceiptCount,28);
				
				   print_handler(1,1,prt_line);
				   
				   prt_line = "TOPLAM SATI\u015e" +editTxt(frend.SalesTotal,28);
					
					print_handler(1,1,prt_line);
					prt_line = "TOPLAM KDV  " +editTxt(frend.VATTotal,28);
		
					print_handler(1,1,prt_line);
					prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
				
				    print_handler(1,1,prt_line);
				    
					prt_line = "TOP.K\u00dcM.KDV "+editTxt(vgrand,28);
					
					print_handler(1,1,prt_line);
				    
				    print_handler(1,0,"");
			}
		}

        	if (nPrintTL != 0) {
				prt_line = "******  D\u00d6NEM TOPLAMLARI  ******";
				print_handler(1,1,prt_line);
			
				prt_line = "TOPLAM SATI\u015e" +editTxt0(speriod,28);
				
			    print_handler(1,1,prt_line);
			    
				prt_line = "TOPLAM KDV  " +editTxt0(vperiod,28);
	
				print_handler(1,1,prt_line);
			    print_handler(1,0,"");
			    
			    if (start > 2100) {
			    	// The heading runs from the date of Z 1 to the last record kept in frend.
			    	// ulStart stays 0 if Z 1 was never read.
			    	prt_line = "* "+PackedDateToString(ulStart)+" - "+PackedDateToString(frend.Date)+"ARASI TOPLAMLAR*";
			    } else {
			    	prt_line ="* Z 1 - Z "+frend.ZNumber+ " ARASI TOPLAMLAR *";
			    }
			    
				print_handler(1,1,prt_line);
				
				prt_line = "TOPLAM SATI\u015e" +editTxt(slife,28);
				
                print_handler(1,1,prt_line);
                
				prt_line = "TOPLAM KDV  " +editTxt(vlife,28);
	
				print_handler(1,1,prt_line);
			    print_handler(1,0,"");
			    prt_line = "* MAL\u0130 HAFIZADAK\u0130 TOPLAMLAR *";
			    
				print_handler(1,1,prt_line);
				
				prt_line = "TOPLAM SATI\u015e" +editTxt(sgrand,28);
				
                print_handler(1,1,prt_line);
                
				prt_line = "TOPLAM KDV  " +editTxt(vgrand,28);
	
				print_handler(1,1,prt_line);
			    print_handler(1,0,"");

				prt_line = "***************** YTL ******************";
			 		    
				print_handler(1,1,prt_line);
				
				print_handler(1,0,"");
			  }

		// Totals restart at zero, so the second summary covers only records read by the second
		// pass. startprn, endprn and frend carry over.
		speriod = vperiod = sgrand = vgrand = sgrandend = vgrandend = slife = vlife = 0.0;
		
		/* second pass goes on from the offset where the first pass stopped */
		for (;;) {
		
			fr.ReadFiscal(offset);
			
			if ((fr.RecordType != 1 && fr.RecordType != 4))
				break;
			if (fr.ZNumber == 1)
				ulStart = fr.Date;
			offset += EPROM_CRC_SIZE + 2;
			sgrand += fr.SalesTotal;
			vgrand += fr.VATTotal;
			if (start > 2100) {
				/* start/end dates are specified */
				if ((fr.Date <= end) || (end == 0)) {
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)	/* Start Report & Z number reached again */
						endprn = 1;
					startprn = 1;
					
					frend = fr.copy();
					
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if ((fr.Date < start) || ((end != 0) && (fr.Date > end)))
					continue;
			} else {
				/* start/end Z numbers are specified */
				if ((fr.ZNumber <= end) || (end == 0)) {
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)	/* Start Report & Z number reached again */
						endprn = 1;
					startprn = 1;
					
					frend = fr.copy();
					
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if ((fr.ZNumber < start) || ((end != 0) && (fr.ZNumber > end)))
					continue;
			}
			speriod += fr.SalesTotal;
			vperiod += fr.VATTotal;
			if ((mode != 0)) {
				/* print only first and last Z reports */
				if (startprn != 0) {
					if (endprn == 0) {
						prt_line = "Z"+righteditTxt(frend.ZNumber,4)+editTxt(PackedDateToString(frend.Date),20);
						print_handler(1,1,prt_line);
						print_handler(1,0,"");
						prt_line = "F\u0130\u015E SAYISI  "+ editTxt(frend.ReceiptCount,28);
						print_handler(1,1,prt_line);
						prt_line = "TOPLAM SATI\u015e" +editTxt(frend.SalesTotal,28);
						
						print_handler(1,1,prt_line);
						prt_line = "TOPLAM KDV  " +editTxt(frend.VATTotal,28);
			
						print_handler(1,1,prt_line);
						prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
					
					    print_handler(1,1,prt_line);
					    
						prt_line = "TOP.K\u00dcM.KDV "+editTxt(vgrand,28);
						
						print_handler(1,1,prt_line);
					    print_handler(1,0,"");
						
						startprn = 2;
					}
				}
			} else {
				
				prt_line = "Z"+righteditTxt(frend.ZNumber,4)+editTxt(PackedDateToString(frend.Date),20);
			   print_handler(1,1,prt_line);
			   
			   print_handler(1,0,"");
			   prt_line = "F\u0130\u015e SAYISI  " +editTxt(frend.ReceiptCount,28);
				
			   print_handler(1,1,prt_line);
			   
			   prt_line = "TOPLAM SATI\u015e" +editTxt(frend.SalesTotal,28);
				
				print_handler(1,1,prt_line);
				prt_line = "TOPLAM KDV  " +editTxt(frend.VATTotal,28);
	
				print_handler(1,1,prt_line);
				prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
			
			    print_handler(1,1,prt_line);
			    
				prt_line = "TOP.K\u00dcM.KDV "+editTxt(vgrand,28);
				
				print_handler(1,1,prt_line);
			    print_handler(1,0,"");
			}
			if (fr.ZNumber == 2100) {
				break;
			}
		}

		if (mode != 0) {
		 if (endprn != 0) {
			 prt_line = "Z"+righteditTxt(frend.ZNumber,4)+editTxt(PackedDateToString(frend.Date),20);
			 print_handler(1,1,prt_line);
			 
			 print_handler(1,0,"");
			 prt_line = "F\u0130\u015e SAYISI  " +editTxt(frend.ReceiptCount,28);
				
			 print_handler(1,1,prt_line);
			 prt_line = "TOPLAM SATI\u015e" +editTxt(frend.SalesTotal,28);
				
				print_handler(1,1,prt_line);
				prt_line = "TOPLAM KDV  " +editTxt(frend.VATTotal,28);
	
				print_handler(1,1,prt_line);
				prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
			
			    print_handler(1,1,prt_line);
			    
				prt_line = "TOP.K\u00dcM.KDV."+editTxt(vgrand,28);
				
				print_handler(1,1,prt_line);
			    
			    print_handler(1,0,"");
			}
		}
		
		prt_line = "******  D\u00d6NEM TOPLAMLARI  ******";
		print_handler(1,1,prt_line);
	
		prt_line = "TOPLAM SATI\u015e" +editTxt(speriod,28);
		
        print_handler(1,1,prt_line);
        
		prt_line = "TOPLAM KDV  " +editTxt(vperiod,28);

		print_handler(1,1,prt_line);
	    print_handler(1,0,"");
	    
	    if (start > 2100) {
	    	prt_line = "* "+PackedDateToString(ulStart)+" - "+PackedDateToString(frend.Date)+"ARASI TOPLAMLAR*";
	    } else {
	    	prt_line ="* Z 1 - Z "+frend.ZNumber+ " ARASI TOPLAMLAR *";
	    }
	    
		print_handler(1,1,prt_line);
		
		prt_line = "TOPLAM SATI\u015e" +editTxt(slife,28);
		
        print_handler(1,1,prt_line);
        
		prt_line = "TOPLAM KDV  " +editTxt(vlife,28);

		print_handler(1,1,prt_line);
	    print_handler(1,0,"");
	    prt_line = "* MAL\u0130 HAFIZADAK\u0130 TOPLAMLAR *";
	    
		print_handler(1,1,prt_line);
		
		prt_line = "TOPLAM SATI\u015e" +editTxt(sgrand,28);
		
        print_handler(1,1,prt_line);
        
		prt_line = "TOPLAM KDV  " +editTxt(vgrand,28);

		print_handler(1,1,prt_line);
	    print_handler(1,0,"");

		// A nonzero code is returned as is, before the document count, header and flag restore.
		if ((ret = PrintMFLogo()) != 0) {
			return (ret);
		}
		
		/* increment non fiscal doc count */
		FCmos cr = new FCmos();
		
		// Read-modify-write of the CMOS record: the report counts as one more other fiscal
		// document.
		cr.ReadCmos();
		cr.OtherFiscalDocCount ++; 
		cr.WriteCmos();
		
		PrintReceiptHeader(2);

		PutFlag(flag);

		
		return (0);

	}
    

	/**
	 * Fiscal memory report. Reads the fiscal records, totals them for the
	 * requested period (by Z number or by date) and over the whole memory, and
	 * prints the lines through the printer helpers. Also holds the block
	 * printing loop.
	 */


	// start/end above 2100 are packed dates, otherwise Z numbers
	static int NetPrintFMReport2(int start, int end, int mode)
	{
		// Failures opening or closing the report file are ignored, so the printed report goes out
		// either way.
		try {
			  report = new FileWriter( "MHReport.txt" );
		}catch(Exception e){
		}
		int ulStart = 0;
		int ret = 0;
		int startprn = 0;
		int endprn = 0;
		FFiscal fr = new FFiscal();
		FFiscal frend = new FFiscal();
		FHeader fh = new FHeader();
		char flag = '\0';
		double speriod = 0.;
		double vperiod = 0.;
		double sgrand = 0.;
		double vgrand = 0.;
		double sgrandend = 0.;
		double vgrandend = 0.;
		double slife = 0.;
		double vlife = 0.;
		int offset = 44;
		String prt_line = new String();
		short usLastZNoTL = 0;
		int ulLastZDateTL = 0;
		double dblLastZSalesTotalCumTL = 0.;
		double dblLastZVATTotalCumTL = 0.;
		long nPrintTL = 0L;

		flag = GetFlag();
		fh.read();
		if (mode != 0)
		{
			// A nonzero argument only switches on the mode stored in m_iFMMode. Zero keeps the
			// full listing whatever m_iFMMode holds.
			mode = m_iFMMode;
		}
		NetPrintFMReport0(start, end, fh);

		// first pass over the daily records
		while (true)
		{
			fr.ReadFiscal(offset);
			if (fr.RecordType != 1 && fr.RecordType != 4)
				break;
			if (fr.RecordType == 1)
				nPrintTL += 1L;
			if (fr.RecordType == 4)
			{
				endprn = 0;
				// The break comes before the offset advances, so the second pass starts by
				// re-reading this same type-4 record. The same holds for the break above on any
				// other type: the second pass reads that record again and stops at once.
				break;
			}
			if (fr.ZNumber == 1)
				ulStart = fr.Date;
			// Records start at offset 44 and lie EPROM_CRC_SIZE + 2 apart.
			offset += EPROM_CRC_SIZE + 2;
			sgrand += fr.SalesTotal;
			vgrand += fr.VATTotal;
			// A start above 2100 means packed dates, so the range tests compare fr.Date. Otherwise
			// they compare Z numbers.
			if (start > 2100)
			{
				// Three totals grow at different rates. For start=5, end=7 over Z1..Z10, slife
				// sums Z1..Z7, speriod sums Z5..Z7, and sgrand sums Z1..Z10. An end of 0 leaves
				// the range open.
				if (fr.Date <= end || end == 0)
				{
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					// startprn is 0 until a record up to end is seen, 1 after that, and 2 once the
					// first record of the period is printed. A later record up to end then sets
					// endprn, so summary mode prints the closing record after the loop.
					if (startprn == 2)
						endprn = 1;
					startprn = 1;
					// frend keeps the last record up to end. The closing summary block and the
					// range heading use it.
					frend = fr.copy();
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if (fr.Date < start || end != 0 && fr.Date > end)
					continue;
			}
			else
			{
				if (fr.ZNumber <= end || end == 0)
				{
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)
						endprn = 1;
					startprn = 1;
					frend = fr.copy();
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if (fr.ZNumber < start || end != 0 && fr.ZNumber > end)
					continue;
			}
			speriod += fr.SalesTotal;
			vperiod += fr.VATTotal;
			// Summary mode prints only the first record of the period here. For start=5, end=7
			// that is Z5, and Z7 follows after the loop.
			if (mode != 0)
			{
				// summary mode: only the first record of the range is printed here
				if (startprn != 0 && endprn == 0)
				{
					prt_line = new StringBuilder("Z").append(righteditTxt(fr.ZNumber, 4))
							.append(editTxt(PackedDateToString(fr.Date), 20)).toString();
					NetPrint(1,1,prt_line);
					NetPrint(1,0,"");
					prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(fr.ReceiptCount, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(fr.SalesTotal, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(fr.VATTotal, 28)).toString();
					NetPrint(1,1,prt_line);
					// sgrand and vgrand include the current record, so each line shows the running
					// total up to that Z.
					prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
					NetPrint(1,1,prt_line);
					NetPrint(1,0,"");
					startprn = 2;
				}
			}
			else
			{
				prt_line = new StringBuilder("Z").append(righteditTxt(fr.ZNumber, 4))
						.append(editTxt(PackedDateToString(fr.Date), 20)).toString();
				NetPrint(1,1,prt_line);
				NetPrint(1,0,"");
				prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(fr.ReceiptCount, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(fr.SalesTotal, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(fr.VATTotal, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
				NetPrint(1,1,prt_line);
				NetPrint(1,0,"");
			}
			// Reading stops after Z 2100 even if more records follow.
			if (fr.ZNumber == 2100)
				break;
		}
		// summary mode: last record of the range
		if (mode != 0 && endprn != 0)
		{
			prt_line = new StringBuilder("Z").append(righteditTxt(frend.ZNumber, 4))
					.append(editTxt(PackedDateToString(frend.Date), 20)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
			prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(frend.ReceiptCount, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(frend.SalesTotal, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(frend.VATTotal, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
		}
		// nPrintTL counts only type-1 records, so a first pass that read none prints no period
		// block.
		if (nPrintTL != 0L)
		{
			prt_line = "******  D\u00d6NEM TOPLAMLARI  ******";
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt0(speriod, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt0(vperiod, 28)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
			if (start > 2100)
			{
				// ulStart stays 0 if no record with Z number 1 was read.
				prt_line = new StringBuilder("* ").append(PackedDateToString(ulStart)).append(" - ")
						.append(PackedDateToString(frend.Date)).append("ARASI TOPLAMLAR*").toString();
			}
			else
			{
				prt_line = new StringBuilder("* Z 1 - Z ").append(frend.ZNumber).append(" ARASI TOPLAMLAR *").toString();
			}
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(slife, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(vlife, 28)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
			prt_line = "* MAL\u0130 HAFIZADAK\u0130 TOPLAMLAR *";
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(sgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(vgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
			NetPrint(1,1,"***************** YTL ******************");
			NetPrint(1,0,"");
		}

		// Only the totals are reset. startprn, endprn, frend and ulStart carry over, so the second
		// pass continues the first one's range tracking and its totals cover only the records from
		// the stopping point on.
		speriod = 0.;
		vperiod = 0.;
		sgrand = 0.;
		vgrand = 0.;
		sgrandend = 0.;
		vgrandend = 0.;
		slife = 0.;
		vlife = 0.;

		// second pass, continuing from where the first one stopped
		while (true)
		{
			fr.ReadFiscal(offset);
			if (fr.RecordType != 1 && fr.RecordType != 4)
				break;
			if (fr.ZNumber == 1)
				ulStart = fr.Date;
			offset += EPROM_CRC_SIZE + 2;
			sgrand += fr.SalesTotal;
			vgrand += fr.VATTotal;
			if (start > 2100)
			{
				if (fr.Date <= end || end == 0)
				{
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)
						endprn = 1;
					startprn = 1;
					frend = fr.copy();
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if (fr.Date < start || end != 0 && fr.Date > end)
					continue;
			}
			else
			{
				if (fr.ZNumber <= end || end == 0)
				{
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)
						endprn = 1;
					startprn = 1;
					frend = fr.copy();
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if (fr.ZNumber < start || end != 0 && fr.ZNumber > end)
					continue;
			}
			speriod += fr.SalesTotal;
			vperiod += fr.VATTotal;
			if (mode != 0)
			{
				if (startprn != 0 && endprn == 0)
				{
					prt_line = new StringBuilder("Z").append(righteditTxt(frend.ZNumber, 4))
							.append(editTxt(PackedDateToString(frend.Date), 20)).toString();
					NetPrint(1,1,prt_line);
					NetPrint(1,0,"");
					prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(frend.ReceiptCount, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(frend.SalesTotal, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(frend.VATTotal, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
					NetPrint(1,1,prt_line);
					prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
					NetPrint(1,1,prt_line);
					NetPrint(1,0,"");
					startprn = 2;
				}
			}
			else
			{
				prt_line = new StringBuilder("Z").append(righteditTxt(frend.ZNumber, 4))
						.append(editTxt(PackedDateToString(frend.Date), 20)).toString();
				NetPrint(1,1,prt_line);
				NetPrint(1,0,"");
				prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(frend.ReceiptCount, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(frend.SalesTotal, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(frend.VATTotal, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
				NetPrint(1,1,prt_line);
				prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
				NetPrint(1,1,prt_line);
				NetPrint(1,0,"");
			}
			if (fr.ZNumber == 2100)
				break;
		}
		if (mode != 0 && endprn != 0)
		{
			prt_line = new StringBuilder("Z").append(righteditTxt(frend.ZNumber, 4))
					.append(editTxt(PackedDateToString(frend.Date), 20)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
			prt_line = new StringBuilder("F\u0130\u015e SAYISI  ").append(editTxt(frend.ReceiptCount, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(frend.SalesTotal, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(frend.VATTotal, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOP.K\u00dcM.SAT.").append(editTxt(sgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			prt_line = new StringBuilder("TOP.K\u00dcM.KDV.").append(editTxt(vgrand, 28)).toString();
			NetPrint(1,1,prt_line);
			NetPrint(1,0,"");
		}
		prt_line = "******  D\u00d6NEM TOPLAMLARI  ******";
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(speriod, 28)).toString();
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(vperiod, 28)).toString();
		NetPrint(1,1,prt_line);
		NetPrint(1,0,"");
		if (start > 2100)
		{
			prt_line = new StringBuilder("* ").append(PackedDateToString(ulStart)).append(" - ")
					.append(PackedDateToString(frend.Date)).append("ARASI TOPLAMLAR*").toString();
		}
		else
		{
			prt_line = new StringBuilder("* Z 1 - Z ").append(frend.ZNumber).append(" ARASI TOPLAMLAR *").toString();
		}
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(slife, 28)).toString();
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(vlife, 28)).toString();
		NetPrint(1,1,prt_line);
		NetPrint(1,0,"");
		prt_line = "* MAL\u0130 HAFIZADAK\u0130 TOPLAMLAR *";
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM SATI\u015e").append(editTxt(sgrand, 28)).toString();
		NetPrint(1,1,prt_line);
		prt_line = new StringBuilder("TOPLAM KDV  ").append(editTxt(vgrand, 28)).toString();
		NetPrint(1,1,prt_line);
		NetPrint(1,0,"");
		NetPrintMFLogo();
		try {
			report.close();
		}catch(Exception e){
		}
		return 0;
	}
/**
 * Prints msg[ind] through msg[sz-1] and skips null entries. Nothing prints when ind >= sz, and sz
 * above msg.length throws ArrayIndexOutOfBoundsException.
 */
static void PrintBlock(int streamID, String[] msg, int ind, int sz)
{
        while (ind < sz)
        {
            if (msg[ind] != null)
                print(streamID, msg[ind]);
            ind++;
        }
}


	static int NetPrintFMReport(int start, int end, int mode) {
		Vector list = new Vector();
		FFiscal fr = new FFiscal(), frend = new FFiscal();
		FHeader fh = new FHeader();
		int ulStart = 0;
		int ulStartTL = 0;
		int ulStartYTL = 0;
		int intPeriodReceiptCount = 0;
		int intLifeReceiptCount = 0;
		int intGrandReceiptCount = 0;
		double dblPeriodSalesTotal = 0.0;
		double dblPeriodVATTotal = 0.0;
		double dblLifeSalesTotalTL = 0.0;
		double dblLifeVATTotalTL = 0.0;
		double dblGrandSalesTotalTL = 0.0;
		double dblGrandVATTotalTL = 0.0;
		double dblLifeSalesTotalYTL = 0.0;
		double dblLifeVATTotalYTL = 0.0;
		double dblGrandSalesTotalYTL = 0.0;
		double dblGrandVATTotalYTL = 0.0;

		int offset = 0x2c;
		int usLastZNoTL = 0;
		int ulLastZDateTL = 0;
		double dblLastZSalesTotalCumTL = 0;
		double dblLastZVATTotalCumTL = 0;

		boolean bFiscalRecordExist = false;
		boolean bFiscalRecordExistYTL = false;

		FFiscalFM frFM;
		String tmp1 = new String();
		String tmp2 = new String();
		String prt_line = new String();
		try {
			report = new FileWriter("MHReport.txt");
		} catch (Exception e) {
		}
		;
		fh.CheckTrailerandCorrect();
		eprom_controlled = true;
		if (mode == 0)
			mode = m_iFMMode;
		while (true) {
			fr.ReadFiscal(offset);
			if ((fr.RecordType == 1) || (fr.RecordType == 4)) {
				frFM = new FFiscalFM();
				if (fr.RecordType == 1) {
					dblGrandSalesTotalTL += fr.SalesTotal;
					dblGrandVATTotalTL += fr.VATTotal;
					intGrandReceiptCount += fr.ReceiptCount;
					dblLastZSalesTotalCumTL += fr.SalesTotal;
					dblLastZVATTotalCumTL += fr.VATTotal;
					usLastZNoTL = fr.ZNumber;
					ulLastZDateTL = fr.Date;
				}
				if (fr.RecordType == 4) {
					dblGrandSalesTotalYTL += fr.SalesTotal;
					dblGrandVATTotalYTL += fr.VATTotal;
					intGrandReceiptCount += fr.ReceiptCount;
				}
			} else {
				// end of the fiscal records
				break;
			}
			offset += (EPROM_CRC_SIZE + 2);
			if (start > 2100) {
				if ((fr.Date <= end) || (end == 0)) {
					if (fr.RecordType == 1) {
						if (ulStartTL == 0)
							ulStartTL = fr.Date;
						dblLifeSalesTotalTL += fr.SalesTotal;
						dblLifeVATTotalTL += fr.VATTotal;
						intLifeReceiptCount += fr.ReceiptCount;
					}
					if (fr.RecordType == 4) {
						if (ulStartYTL == 0)
							ulStartYTL = fr.Date;
						dblLifeSalesTotalYTL += fr.SalesTotal;
						dblLifeVATTotalYTL += fr.VATTotal;
						intLifeReceiptCount += fr.ReceiptCount;
					}
				}
				if ((fr.Date >= start) && ((fr.Date <= end) || (end == 0))) {
					if (fr.RecordType == 1) {
						bFiscalRecordExist = true;
						frFM.SalesTotalCum = dblGrandSalesTotalTL;
						frFM.VATTotalCum = dblGrandVATTotalTL;
					}
					if (fr.RecordType == 4) {
						bFiscalRecordExistYTL = true;
						frFM.SalesTotalCum = dblGrandSalesTotalYTL;
						frFM.VATTotalCum = dblGrandVATTotalYTL;
					}
					frend = ((FFiscal) fr.copy());
					frFM.Date = fr.Date;
					frFM.ReceiptCount = fr.ReceiptCount;
					frFM.RecordType = fr.RecordType;
					frFM.SalesTotal = fr.SalesTotal;
					frFM.VATTotal = fr.VATTotal;
					frFM.EJNumber = fr.EJNumber;
					frFM.ZNumber = fr.ZNumber;
					list.addElement(frFM);
				}
				if ((fr.Date >= start) && (end != 0) && (fr.Date > end)) {
				}
			} else {
				if ((fr.ZNumber <= end) || (end == 0)) {
					if (fr.RecordType == 1) {
						if (ulStartTL == 0)
							ulStartTL = fr.ZNumber;
						dblLifeSalesTotalTL += fr.SalesTotal;
						dblLifeVATTotalTL += fr.VATTotal;
						intLifeReceiptCount += fr.ReceiptCount;
					}
					if (fr.RecordType == 4) {
						if (ulStartYTL == 0)
							ulStartYTL = fr.ZNumber;
						dblLifeSalesTotalYTL += fr.SalesTotal;
						dblLifeVATTotalYTL += fr.VATTotal;
						intLifeReceiptCount += fr.ReceiptCount;
					}
				}
				if ((fr.ZNumber >= start) && ((fr.ZNumber <= end) || (end == 0))) {
					if (fr.RecordType == 1) {
						bFiscalRecordExist = true;
						frFM.SalesTotalCum = dblGrandSalesTotalTL;
						frFM.VATTotalCum = dblGrandVATTotalTL;
					}
					if (fr.RecordType == 4) {
						bFiscalRecordExistYTL = true;
						frFM.SalesTotalCum = dblGrandSalesTotalYTL;
						frFM.VATTotalCum = dblGrandVATTotalYTL;
					}
					frend = ((FFiscal) fr.copy());
					frFM.Date = fr.Date;
					frFM.ReceiptCount = fr.ReceiptCount;
					frFM.RecordType = fr.RecordType;
					frFM.SalesTotal = fr.SalesTotal;
					frFM.VATTotal = fr.VATTotal;
					frFM.ZNumber = fr.ZNumber;
					list.addElement(frFM);
				}
				if ((fr.ZNumber >= start) && (end != 0) && (fr.ZNumber > end)) {
				}
			}
		}

		int nListCount = list.size();
		if ((bFiscalRecordExist) && (bFiscalRecordExistYTL)) {
			NetPrint(1, 1, " Girilen d\u00f6nemde hem YTL hem de TL bilgileri bulunmaktad\u0131r!!!"
					+ "L\u00fctfen d\u00f6nemleri ayr\u0131 ayr\u0131 giriniz.");
			bFiscalRecordExist = false;
			bFiscalRecordExistYTL = false;
			try {
				report.close();
			} catch (Exception e) {
			}
			return 0;
		}
		boolean bTLCheck = false;
		if (bFiscalRecordExist)
			bTLCheck = true;
		else if (bFiscalRecordExistYTL)
			bTLCheck = false;
		if (nListCount != 0) {
			fh.read();
			NetPrintFMReport0(start, end, fh);
			FFiscalFM frX[] = new FFiscalFM[nListCount];
			for (int ix = 0; ix < nListCount; ix++) {
				frX[ix] = new FFiscalFM();
				frX[ix] = (FFiscalFM) list.elementAt(ix);
				prt_line = (new StringBuilder(String.valueOf(righteditTxt(frX[ix].ZNumber, 4)))).append(
						editTxt(PackedDateToString(frX[ix].Date), 20)).toString();
				NetPrint(1, 1, prt_line);
				NetPrint(1, 0, "");
				prt_line = (new StringBuilder("F\u0130\u015e SAYISI  ")).append(editTxt(frX[ix].ReceiptCount, 28))
						.toString();
				NetPrint(1, 1, prt_line);
				if (bTLCheck) {
					prt_line = (new StringBuilder("")).append(editTxt0(frX[ix].SalesTotal, 28)).toString();
					NetPrint(1, 1, prt_line);
					prt_line = (new StringBuilder("TOPLAM KDV  ")).append(editTxt0(frX[ix].VATTotal, 28)).toString();
					NetPrint(1, 1, prt_line);
					prt_line = (new StringBuilder("")).append(editTxt0(frX[ix].SalesTotalCum, 28)).toString();
					NetPrint(1, 1, prt_line);
					prt_line = (new StringBuilder("")).append(editTxt0(frX[ix].VATTotalCum, 28)).toString();
					NetPrint(1, 1, prt_line);
				} else {
					prt_line = (new StringBuilder("")).append(editTxt(frX[ix].SalesTotal, 28)).toString();
					NetPrint(1, 1, prt_line);
					prt_line = (new StringBuilder("TOPLAM KDV  ")).append(editTxt(frX[ix].VATTotal, 28)).toString();
					NetPrint(1, 1, prt_line);
					prt_line = (new StringBuilder("")).append(editTxt(frX[ix].SalesTotalCum, 28)).toString();
					NetPrint(1, 1, prt_line);
					prt_line = (new StringBuilder("")).append(editTxt(frX[ix].VATTotalCum, 28)).toString();
					NetPrint(1, 1, prt_line);
				}
				NetPrint(1, 0, "");
				dblPeriodSalesTotal += frX[ix].SalesTotal;
				dblPeriodVATTotal += frX[ix].VATTotal;
				intPeriodReceiptCount += frX[ix].ReceiptCount;
			}

			prt_line = "******  D\u00d6NEM TOPLAMLARI  ******";
			NetPrint(1, 1, prt_line);
			if (bTLCheck) {
				prt_line = (new StringBuilder("F\u0130\u015e SAYISI  ")).append(editTxt0(intPeriodReceiptCount, 28))
						.toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("")).append(editTxt0(dblPeriodSalesTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("TOPLAM KDV  ")).append(editTxt0(dblPeriodVATTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				NetPrint(1, 0, "");
			} else {
				prt_line = (new StringBuilder("F\u0130\u015e SAYISI  ")).append(editTxt0(intPeriodReceiptCount, 28))
						.toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("")).append(editTxt(dblPeriodSalesTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("TOPLAM KDV  ")).append(editTxt(dblPeriodVATTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				NetPrint(1, 0, "");
			}
			double dblLifeSalesTotal = 0, dblLifeVATTotal = 0;
			double dblGrandSalesTotal = 0, dblGrandVATTotal = 0;
			if (bFiscalRecordExistYTL) {
				dblLifeSalesTotal = dblLifeSalesTotalYTL;
				dblLifeVATTotal = dblLifeVATTotalYTL;
				dblGrandSalesTotal = dblGrandSalesTotalYTL;
				dblGrandVATTotal = dblGrandVATTotalYTL;
			} else if (bFiscalRecordExist) {
				dblLifeSalesTotal = dblLifeSalesTotalTL;
				dblLifeVATTotal = dblLifeVATTotalTL;
				dblGrandSalesTotal = dblGrandSalesTotalTL;
				dblGrandVATTotal = dblGrandVATTotalTL;
			}

			if (start > 2100) {
				tmp1 = new String();
				tmp2 = new String();

				if (!bFiscalRecordExistYTL)
					tmp1 = (new StringBuilder()).append(PackedDateToString(ulStartTL)).toString();
				tmp2 = (new StringBuilder()).append(PackedDateToString(frend.Date)).toString();

				prt_line = (new StringBuilder("* ")).append(tmp1).append("- ").toString();
				prt_line = (new StringBuilder(String.valueOf(prt_line))).append(tmp2).toString();
				prt_line = (new StringBuilder(String.valueOf(prt_line))).append(" ARASI TOPLAMLAR* ").toString();
			} else {
				if (bFiscalRecordExistYTL) {
					prt_line = (new StringBuilder("")).append(ulStartYTL).toString();
					prt_line = (new StringBuilder(String.valueOf(prt_line))).append("").append(frend.ZNumber)
							.toString();
					prt_line = (new StringBuilder(String.valueOf(prt_line))).append("ARASI TOPLAMLAR *").toString();
				} else {
					prt_line = (new StringBuilder("")).append(ulStartTL).toString();
					prt_line = (new StringBuilder(String.valueOf(prt_line))).append("").append(frend.ZNumber)
							.toString();
					prt_line = (new StringBuilder(String.valueOf(prt_line))).append(" ARASI TOPLAMLAR *").toString();
				}
			}
			if (bFiscalRecordExistYTL) {
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("F\u0130\u015e SAYISI  ")).append(editTxt0(intLifeReceiptCount, 28))
						.toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("")).append(editTxt(dblLifeSalesTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("TOPLAM KDV  ")).append(editTxt(dblLifeVATTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				NetPrint(1, 0, "");

				prt_line = "";
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("F\u0130\u015e SAYISI  ")).append(editTxt0(intGrandReceiptCount, 28))
						.toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("")).append(editTxt(dblGrandSalesTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("TOPLAM KDV  ")).append(editTxt(dblGrandVATTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				NetPrint(1, 0, "");
			} else {
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("F\u0130\u015e SAYISI  ")).append(editTxt0(intLifeReceiptCount, 28))
						.toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("")).append(editTxt0(dblLifeSalesTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("TOPLAM KDV  ")).append(editTxt0(dblLifeVATTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				NetPrint(1, 0, "");

				prt_line = "";
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("F\u0130\u015e SAYISI  ")).append(editTxt0(intGrandReceiptCount, 28))
						.toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("")).append(editTxt0(dblGrandSalesTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder("TOPLAM KDV  ")).append(editTxt0(dblGrandVATTotal, 28)).toString();
				NetPrint(1, 1, prt_line);
				NetPrint(1, 0, "");
			}

			if ((usLastZNoTL != 0) && (ulLastZDateTL != 0) && (dblLastZSalesTotalCumTL != 0)
					&& (dblLastZVATTotalCumTL != 0)) {
				NetPrint(1, 1, "----------------------------------------");
				NetPrint(1, 1, "");
				prt_line = (new StringBuilder(
						String.valueOf(righteditTxt("", 20)))).append(
								editTxt(usLastZNoTL, 20)).toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder(
						String.valueOf(righteditTxt("", 20)))).append(
								editTxt(PackedDateToString(ulLastZDateTL), 20)).toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder(
						String.valueOf(righteditTxt("", 20)))).append(
								editTxt0(dblLastZSalesTotalCumTL, 20)).toString();
				NetPrint(1, 1, prt_line);
				prt_line = (new StringBuilder(
						String.valueOf(righteditTxt("", 20)))).append(
								editTxt0(dblLastZVATTotalCumTL, 20)).toString();
				NetPrint(1, 1, prt_line);
				NetPrint(1, 1, "----------------------------------------");
				NetPrint(1, 0, "");
			}
		}
		NetPrintMFLogo();
		try {
			report.close();
		} catch (Exception e) {
		}
		;
		list.removeAllElements();
		return 0;
	}

	static int PrintMFLogo() {
		FHeader fh = new FHeader();
		fh.read();
		String ser = new String(fh.SerialNumber).trim();

		String SMFImage = "";

		Struc.mflogo = true;
		if (Struc.EJRN)
			CFiscal_2.print(2, SMFImage); // Logo
		else
			CFiscal_2.print(3, SMFImage); // Logo
		Struc.mflogo = false;
		String data = ser;
		if (Struc.EJRN)
			CFiscal_2.print(3, FmtIo.leftFill(data, 21, ' '));
		else
			CFiscal_2.print(3, data);
		return 0;
	}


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
				try {
					ZType = Integer.parseInt(String.valueOf((char) (fr.read() )  ));
				} finally {
					fr.close();
				}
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
			try { report.close(); } catch (Exception e2) { }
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


	public void test() {
		FCmos CmosData = new FCmos();
		short den = 12;
		new CFiscal();
		byte[] test = new byte[2];
		test[0] = 21;
		test[1] = 22;
		CmosData.ReadCmos();
		short crc = FCmos.CalCRC(CmosData.RecordtoByteArray(), CMOS_CRC_SIZE);
		short crc2 = FCmos.CalCRC(CmosData.Read(0, CMOS_CRC_SIZE), CMOS_CRC_SIZE);
		System.out.println("CRC:" + crc);
		System.out.println("CRC2:" + crc2);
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
				EODCHK.write(frn.RecordToByteArray());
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
				dmpfile.close();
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
				dmpfile.close();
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
					 dmpfile.close();
					 return -2;
				}
				if (--cr.DaysRemaining == 0) {
				 System.out.println("EPROM DOLU!! MALI HAFIZAYI DEGISTIRIN!");
				 ErrorLog("FiscalRecord Error:Memory Full:"+0x1900);
				 dmpfile.close();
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
				cr.FiscalPtr += EPROM_CRC_SIZE + 2;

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
