package com.talmeno.asr;
import java.io.FileWriter;
import java.util.Vector;

public class CFiscal extends Str {
	static int m_iFMMode;
	static FileWriter report;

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
					tmp1 = (new StringBuilder()).append(PackedDateToString(ulStartYTL)).toString();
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

}
