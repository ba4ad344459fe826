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

public class CFiscal extends Str {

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

}
