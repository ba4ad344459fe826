/*
 * Prints electronic journal (EKU) reports to the printer and, for a "NEW" command, records and
 * prints a journal replacement notice. main initializes the fiscal library and both journal
 * objects, starts the devices, then picks a report from the prefix of the first argument: EK, ZEK,
 * ZYAZDIR, DETAY or NEW, otherwise a detail range. Report methods read header, status and index
 * data from the journal objects and write each line through the shared static prtLine. Range
 * reports fill an EJSearchInfo and pass it with a mode string to objEJournal.SearchEngine. When
 * fpManager is set, NewEKU and PrintEKUReport hand the work to it.
 */
package com.talmeno.asr;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/*******************************************************************************
 * 
 * Electronic Journal Print
 * 
 *******************************************************************************
 */
public class EJ extends Basis {

	/**
	 * Journal handle used for header, status and index reads and for data copies; main calls
	 * Init(0) on it before any report method runs.
	 */
	static CEJournal objJournal = new CEJournal();
	/**
	 * Shared output line: each printed line starts with init, adds text with push or onto, and is
	 * sent with type.
	 */
	static LinIo prtLine = new LinIo("PRN", 1, 41);
	/**
	 * Set by PrintEKUDetails to 'D' for a date range or 'Z' for a Z-number range.
	 */
	private static char SearchType = 'Z';

	/**
	 * New EKU Related Records
	 * 
	 */
	public static int NewEKU() {

		// With fpManager present, its NewEJ result is returned and none of the local journal
		// writing or printing happens.
		if (fpManager != null)
			return (fpManager.NewEJ());

		String[] hdrInfo = objJournal.ReadHeaderLine();
		int ret = 0;

		/* Header Numara Girislerini Yapiyoruz */
		ret = objJournal.HeaderWrite();
		System.out.println("ret:" + ret);
		/* Stuncaya basiyoruz header bilgisini */
		ret = objJournal.ReceiptHeaderWrite();
		/* Alet Acilis mu, Fis No bilgisini aliyoruz */
		int recno = CFiscal.GetNonFiscalReceiptNo();
		/* Eger EJournal Aktif ise Gene de Indexleme yapiyor */
		if (Struc.EJRN) {
			// Index text is space separated: a zero four-digit field, the journal time, STO padded
			// to 4, REG padded to 3, and a zero three-digit field.
			String FreeText = FmtIo.editNum(0, 4)
					+ " "
					+ editTime(Struc.objEJournal.getTime())
					+ " "
					+ FmtIo.editTxt(STO, 4)
					+ " "
					+ FmtIo.editTxt(REG, 3)
					+ " "
					+ FmtIo.editNum(0, 3);

			// Written as a 'J' record keyed by recno, which is read before NextNonFiscalReceiptNo,
			// so the index entry and the printed "BELGE NO" show the same number.
			Struc.objEJournal.IndexWrite(FreeText, (byte) 'J', (short) recno);
		}

		/* Non Fiscal Fis numarasi bilgisini artiriyoruz */
		CFiscal.NextNonFiscalReceiptNo();
		/* tarih-saat bilgisini basiyoruz */
		CFiscal.PrintDateTime();
		/* Fis No ekliyoruz */
		prtLine.init(' ').push("BELGE NO: " + recno).type(3);
		prtLine.init(' ').type(3);

		/* Header Bilgisini aliyoruz */
		hdrInfo = objJournal.ReadHeaderLine();
		hdrInfo[0].trim();
		new String(objJournal.getSerialNumber()).trim();
		prtLine.init(' ').push(">*** ARIZA SONRASI **").type(3);
		prtLine.init(' ').push(">*** EKÜ DEĞİŞİMİ **").type(3);
		prtLine.init(' ').type(3);
		prtLine.init(' ').push("YENi EKü    :" + hdrInfo[0]).type(3);
		prtLine.init(' ').push("YENi EKü NO :" + hdrInfo[1] + " " + hdrInfo[2])
				.type(3);
		prtLine.init(' ').type(3);
		prtLine.init(">KULLANIM BiLGiLERi :").type(3);
		// Fields 3 and 4 of the status line must be numeric; Integer.parseInt throws
		// NumberFormatException otherwise, and nothing here catches it.
		String[] statusArray = objJournal.ReadStatusLine();
		prtLine.init(' ')
				.push("KULLANILAN:")
				.push(CFiscal.editTxt0(Integer.parseInt(statusArray[3]), 15))
				.push(" SATIR").type(3);
		// The free figure is field 4 divided by 40 with integer division, e.g. 8010 prints as 200.
		prtLine.init(' ')
				.push("BOŞ       :")
				.push(CFiscal.editTxt0(
						Integer.parseInt(statusArray[4]) / 40, 15))
				.push(" SATIR").type(3);
		prtLine.init(' ').type(3);
		// Prints the sequence number minus one, e.g. 7 when getEJSequenceNumber returns 8.
		prtLine.init(' ')
				.push("EKÜ NO "
						+ (CEJournal.getEJSequenceNumber() - 1)
						+ " ARIZA SONUCU Z RAPORU ")
				.type(3);
		prtLine.init(' ').push("     ALINAMADAN DEĞİŞTİRİLMİŞTİR")
				.type(3);
		prtLine.init(' ').push("> MALi DEGERİ YOKTUR").type(2);
		prtLine.init(' ')
				.push(FmtIo.editTxt(new String(objJournal.getSerialNumber())
						.trim(), 22)).type(2);
		// Ends the notice by printing the receipt header through CFiscal.
		CFiscal.PrintReceiptHeader(2);

		// Returns the ReceiptHeaderWrite result; the HeaderWrite result is only written to the
		// console.
		return ret;
	}

	/**
	 * 
	 * Print All
	 * 
	 */
	static void PrintEKU() {

		int ZStart = 0;
		int ZEnd = 0;
		String[] pars = null;

		// Missing or non-numeric BASLANGIC and BITIS values are ignored here and leave that bound
		// at 0.
		try {
			pars = CFiscal.getParams(new String[] { "BASLANGIC", "BITIS" });
			if (pars != null && pars[0] != null && pars[0].length() > 0)
				ZStart = Integer.parseInt(pars[0]);
			if (pars != null && pars[1] != null && pars[1].length() > 0)
				ZEnd = Integer.parseInt(pars[1]);
		} catch (Exception ex) {
		}

		EJSearchInfo searchInfo = new EJSearchInfo();
		searchInfo.endExists = true;
		// An empty end bound becomes 65535, so the search runs to the last Z report.
		if (ZEnd == 0)
			ZEnd = 65535;
		// Values above 102006 are taken as dates, and the raw parameter text is converted with
		// StringToPackedDate; smaller values are Z numbers, e.g. "150" sets EndZno to 150.
		if (ZEnd > 102006)
			searchInfo.EndDate = CFiscal.StringToPackedDate(pars[1]);
		else
			searchInfo.EndZno = ZEnd;

		if (ZStart > 102006)
			searchInfo.StartDate = CFiscal.StringToPackedDate(pars[0]);
		else
			searchInfo.StartZNo = ZStart;

		// Every record type criterion is 0xFF, while PrintEKUZ narrows the same fields to 'F' and
		// 'Z'.
		searchInfo.MainFilterRecordType = 0xFF;
		searchInfo.MainRecordType = 0xFF;
		searchInfo.FilterRecordType = 0xFF;
		searchInfo.StartRecordType = 0xFF;
		searchInfo.EndMainRecordType = 0xFF;
		searchInfo.EndRecordType = 0xFF;

		objEJournal.SearchEngine("print", searchInfo);

	}

	/**
	 * Print ETU: Start-End Detailed All
	 * 
	 */
	static int PrintEKUDetails(String strStart, String strEnd) {

		String recLine = "";
		int StartIndex = 0xFFFF;
		int Start = 0;
		int End = 0xFFFF;

		// A null or empty argument keeps the default: Start 0 and End 0xFFFF.
		if (strStart != null && strStart.length() > 0)
			Start = MHREG.getinp(strStart);
		if (strEnd != null && strEnd.length() > 0)
			End = MHREG.getinp(strEnd);
		// A start above 2100 switches to a date search, and End is then compared against record
		// dates, not Z numbers.
		if (Start > 2100)
			SearchType = 'D';
		else
			SearchType = 'Z';

		if (SearchType == 'D') {
			// The start value goes in the third argument for a date search and the second for a Z
			// search; the index of the record found becomes the first line to read.
			objJournal.ReceiptHeaderIndexRead(0, 0, Start);
			StartIndex = objJournal.getRecIndex(0);
		} else if (SearchType == 'Z') {
			objJournal.ReceiptHeaderIndexRead(0, Start, 0);
			StartIndex = objJournal.getRecIndex(0);
		}

		while (true) {

			// Post-increment moves StartIndex past the line just read, so PrintDataCopy below uses
			// StartIndex - 1 to copy that same record.
			recLine = objJournal.ReadIndexLine(StartIndex++, true);

			if (recLine == "")
				break;
			// The loop stops once the current record passes End, e.g. for Z 5 to 8 it stops at the
			// first record with Z number 9, or when the Z number is negative.
			if ((SearchType == 'D' && objJournal.getRecDate(0) > End)
					|| (SearchType == 'Z' && objJournal.getRecZno(0) > End)
					|| (objJournal.getRecZno(0) < 0))
				break;

			objJournal.PrintDataCopy(StartIndex - 1, 2, true);

		}

		// The same closing lines as NewEKU: the no-fiscal-value note and the journal serial number
		// padded to 22.
		prtLine.init(' ').push("> MALi DEGERİ YOKTUR").type(2);
		prtLine.init(' ')
				.push(FmtIo.editTxt(
						new String(objJournal.getSerialNumber()).trim(), 22))
				.type(2);
		prtLine.init(' ').push("=======================================")
				.type(2);
		CFiscal.PrintReceiptHeader(2);
		// Always returns 0, whatever the loop found.
		return 0;

	}

	/**
	 * Falls back to the plain detail report when fpManager is absent.
	 */
	static void PrintEKUReport() {
		if (fpManager != null) {
			fpManager.PrintDetailReportEJ();
			return;
		}
		PrintEKUReport("detay");
	}

	/**
	 * Print EKU Report: Detay/z EKU
	 * 
	 */

	static void PrintEKUReport(String mode) {

		String ZEnd = "", ZStart = "";
		int ret = 0;

		// In "zeku" mode the range comes from BASLANGIC and BITIS; any exception while reading
		// them returns before anything is printed.
		if (mode == "zeku") {

			try {
				String[] pars = CFiscal.getParams(new String[] { "BASLANGIC",
						"BITIS" });
				ZStart = pars[0];
				ZEnd = pars[1];
				if (fpManager != null) {
					fpManager.PrintDetailEKUZReport(ZStart, ZEnd, 'Z');
					return;
				}
			} catch (Exception ex) {
				return;
			}
		}
		// A nonzero ReceiptIndexRead result means no record matches the start Z number, so the
		// report stops after a console message.
		if (mode == "zeku") {
			/* En bastan itibaren ZNo si Start olan, ilk EKU Detayina gidiyoruz */
			ret = objEJournal.ReceiptIndexRead(0, 0, 'F', 'Z', 0,
					Integer.parseInt(ZStart), 0, 0);
			if (ret != 0) {
				System.out.println("KAYIT BULUNAMADI");
				return;
			}
		}

		prtLine.init(' ').type(2);
		if (mode == "zeku") {
			prtLine.init(">*EKü DETAY Z RAPORU*").type(2);
		} else if (mode == "detay") {
			prtLine.init(">* EKü DETAY RAPORU *").type(2);
		}
		prtLine.init(' ').type(2);

		/* HeaderBilgisi */
		String[] hdrInfo = objJournal.ReadHeaderLine();
		// When the current journal serial does not start with the serial stored in the header, the
		// header data is printed first, with the decryption key set beforehand for an encrypted
		// journal.
		String oldEKU = hdrInfo[0].trim();
		String currEKU = new String(objJournal.getSerialNumber()).trim();
		if (!currEKU.startsWith(oldEKU)) {
			if (objJournal.isEncrypted())
				CEJEnc.setKey(objJournal.getEnjKey());
			objJournal.PrintDataCopy(0, 4098, true);
		}

		prtLine.init(' ').type(2);
		prtLine.init(' ').push("EKü    :" + hdrInfo[0]).type(2);
		prtLine.init(' ').push("EKü NO :" + hdrInfo[1] + " " + hdrInfo[2])
				.type(2);

		prtLine.init(' ').type(2);

		// Read First Detail Index
		String strLine = "";
		// A result longer than 30 characters counts as a found record; its Z number, date, time
		// and receipt number are then read from objEJournal's getters.
		strLine = objJournal.ReadReceiptLine(0, 0, 'F', 'Z', 0, 0, 0, 0);
		if (strLine.length() > 30)
			prtLine.init(' ').push("iLK Z :" + FmtIo.editNum(objEJournal.getRecZno(0), 4) + " " + CFiscal.PackedDateToString(objEJournal.getRecDate(0)) + " " + editTime(objEJournal.getRecTime()) + " FİŞ NO:" + FmtIo.editNum(objEJournal.getRecNo(0),4)).type(2);
		else prtLine.init(' ').push("iLK Z :").type(2);

		// Read Last Detail index
		strLine = "";
		strLine = objJournal.ReadReceiptLine(-1, 0xFF, 'F', 'Z', 0, 0, 0, 0);
		if (strLine.length() > 30)
			prtLine.init(' ').push("SON Z :" + FmtIo.editNum(objEJournal.getRecZno(0), 4) + " " + CFiscal.PackedDateToString(objEJournal.getRecDate(0)) + " " + editTime(objEJournal.getRecTime()) + " FİŞ NO:" + FmtIo.editNum(objEJournal.getRecNo(0),4)).type(2);
		else prtLine.init(' ').push("SON Z :" ).type(2);
		
		prtLine.init(' ').type(2);
		prtLine.init(' ').push(">SATIŞ FiŞLERİ :").type(2);
		
		// Read first Sale index
		strLine = objJournal.ReadReceiptLine(0, 0, 'F', 'F', 0, 0, 0, 0);
		if (strLine.length() > 30)
			prtLine.init(' ').push("İLK FİŞ: " + FmtIo.editNum(objEJournal.getRecNo(0), 4) + " " + CFiscal.PackedDateToString(objEJournal.getRecDate(0)) + " " + editTime(objEJournal.getRecTime()) + " Z NO:" + FmtIo.editNum(objEJournal.getRecZno(0), 4)).type(2);
		else prtLine.init(' ').push("iLK FİŞ:").type(2);
		
		// Read Last Sale index
		strLine = objJournal.ReadReceiptLine(-1, 0xFF, 'F', 'F', 0, 0, 0, 0);
		if (strLine.length() > 30)
			prtLine.init(' ').push("SON FİŞ: " + FmtIo.editNum(objEJournal.getRecNo(0), 4) + " " + CFiscal.PackedDateToString(objEJournal.getRecDate(0)) + " " + editTime(objEJournal.getRecTime()) + " Z NO:" + FmtIo.editNum(objEJournal.getRecZno(0), 4)).type(2);
		else prtLine.init(' ').push("SON FİŞ: ").type(2);
		
		prtLine.init(' ').type(2);

		prtLine.init(">KULLANIM BiLGiLERi :").type(2);
		// Same usage figures as in NewEKU, printed with type(2).
		String[] statusArray = objJournal.ReadStatusLine();
		prtLine.init(' ')
				.push("KULLANILAN:")
				.push(CFiscal.editTxt0(Integer.parseInt(statusArray[3]), 15))
				.push(" SATIR").type(2);
		prtLine.init(' ')
				.push("BOŞ       :")
				.push(CFiscal.editTxt0(
						Integer.parseInt(statusArray[4]) / 40, 15))
				.push(" SATIR").type(2);

		prtLine.init(' ').type(3);

		// Lists the Z reports between the start and end Z numbers, matching 'Z' records under 'F'
		// main records.
		if (mode == "zeku") {
			prtLine.init(">Z RAPORLARI :").type(2);

			EJSearchInfo searchInfo = new EJSearchInfo();
			searchInfo.endExists = true;
			searchInfo.EndZno = Integer.parseInt(ZEnd);
			searchInfo.MainFilterRecordType = 'F';
			searchInfo.MainRecordType = 'F';
			searchInfo.EndMainRecordType = 'F';
			searchInfo.StartZNo = Integer.parseInt(ZStart);
			searchInfo.FilterRecordType = 'Z';
			searchInfo.StartRecordType = 'Z';
			searchInfo.EndRecordType = 'Z';

			EJ.objEJournal.SearchEngine("detayz", searchInfo);

			prtLine.init(' ').type(3);
		}

		// set_trailer fills the shared prtLine, so the following type(2) prints the trailer it
		// built.
		set_trailer();
		prtLine.type(2);
		prtLine.init(' ').push("> MALi DEGERİ YOKTUR").type(2);
		prtLine.init(' ')
				.push(FmtIo.editTxt(
						new String(objJournal.getSerialNumber()).trim(), 22))
				.type(2);

		CFiscal.PrintReceiptHeader(2);

		return;
	}

	/**
	 * EKU Zreport print
	 * 
	 */
	static void PrintEKUZ() {

		int ZStart = 0;
		int ZEnd = 0;
		String[] pars = null;

		try {
			pars = CFiscal.getParams(new String[] { "BASLANGIC", "BITIS" });
			if (pars != null && pars[0] != null && pars[0].length() > 0)
				ZStart = Integer.parseInt(pars[0]);
			if (pars != null && pars[1] != null && pars[1].length() > 0)
				ZEnd = Integer.parseInt(pars[1]);
		} catch (Exception ex) {
		}

		// An empty start becomes Z 1 and an empty end becomes 65535, so no parameters prints all Z
		// reports.
		if (ZStart == 0)
			ZStart = 1;
		if (ZEnd == 0)
			ZEnd = 65535;

		EJSearchInfo searchInfo = new EJSearchInfo();
		searchInfo.endExists = true;
		if (ZEnd > 102006)
			searchInfo.EndDate = CFiscal.StringToPackedDate(pars[1]);
		else
			searchInfo.EndZno = ZEnd;

		if (ZStart > 102006)
			searchInfo.StartDate = CFiscal.StringToPackedDate(pars[0]);
		else
			searchInfo.StartZNo = ZStart;

		// Restricts the search to 'Z' records under 'F' main records, unlike PrintEKU's 0xFF for
		// every type.
		searchInfo.MainFilterRecordType = 'F';
		searchInfo.MainRecordType = 'F';
		searchInfo.FilterRecordType = 'Z';
		searchInfo.StartRecordType = 'Z';
		searchInfo.EndMainRecordType = 'F';
		searchInfo.EndRecordType = 'Z';

		// The receipt header is printed only when SearchEngine returns 0.
		int ret = objEJournal.SearchEngine("zprint", searchInfo);
		if (ret == 0)
			CFiscal.PrintReceiptHeader(2);

		return;
	}

	/**
	 * Main entry point
	 * 
	 */
	public static void main(String args[]) {

		/* ############ Interface Devices Definition Part ########## */
		Struc.objFiscal = new FiscalLib();
		// objJournal is initialized before DevIo.startx and objEJournal after it.
		objJournal.Init(0);

		DevIo.startx();

		/* ############ Initialization Part ############### */
		Struc.objEJournal = new CEJournal();
		objEJournal.Init(0);

		// Prefixes are tested in the order EK, ZEK, ZYAZDIR, DETAY, NEW; any other first argument
		// is the start of a detail range with an optional second argument as the end, and no
		// arguments prints every detail.
		String[] params = new String[4];

		/* EJ Detail Report */
		if (args.length > 0 && args[0] != null && args[0].length() > 1
				&& args[0].startsWith("EK"))
			PrintEKUReport();
		/* EJ Detail Z Report */
		else if (args.length > 0 && args[0] != null && args[0].length() > 1
				&& args[0].startsWith("ZEK"))
			PrintEKUReport("zeku");
		/* EJ Print Z Reports */
		else if (args.length > 0 && args[0] != null && args[0].length() > 1
				&& args[0].startsWith("ZYAZDIR"))
			PrintEKUZ();
		else if (args.length > 0 && args[0].startsWith("DETAY"))
			PrintEKU();
		/* New EKU */
		else if (args.length > 0 && args[0].startsWith("NEW"))
			NewEKU();
		/* EJ Print Details */
		else if (args.length > 1)
			PrintEKUDetails(args[0], args[1]);
		else if (args.length > 0)
			PrintEKUDetails(args[0], null);
		else
			PrintEKUDetails(null, null);

		// Sent after whichever report ran, just before the process exits.
		fisio.Send(".");

		/* Exit */
		System.exit(0);

	}

	static LinIo set_trailer() {
		new String();
		// Day/month/two-digit-year and 24-hour time, both from the current clock when the trailer
		// is built.
		DateFormat format = new SimpleDateFormat("dd/MM/yy");
		DateFormat formattime = new SimpleDateFormat("HH:mm");
		LinIo prLine = new LinIo("PRB", 1, 42);
		// Transaction, store, register and cashier numbers are written into the shared prtLine;
		// the returned prLine is a separate line that this method leaves empty.
		prtLine.init(trl_line).poke(-1, ' ');
		prtLine.push(editNum(ctl.tran, 4)).skip()
				.push(editNum(ctl.sto_nbr, 4)).skip()
				.push(editKey(ctl.reg_nbr, 3)).skip()
				.push(editNum(ctl.ckr_nbr, 3));

		// Date, time and transaction code go at fixed columns 20, 29 and 38 of the same line.
		prtLine.onto(20, format.format(new Date()))
				.onto(29, formattime.format(new Date()))
				.onto(38, editNum(tra.code, 2));

		return prLine;

	}

}
