package com.talmeno.asr;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

// CMOS totals record: printed as a report and loaded from the CMOS data file.
public class FCmos extends Str {

	short RecordType;
	int Date;
	/**
	 * Eight entries, one per VAT group, indexed like the rates from CF.GetVatPercentages.
	 */
	double[] ReceiptSalesTotal = new double[8];
	double[] ReceiptVATTotal = new double[8];
	double CashSalesTotal;
	double DiscountTotal;
	double VoidTotal;
	double ReturnTotal;
	double AbortTotal;
	short AbortCount;
	short AbortFiscalDocumentCount;
	short ReceiptCount;
	double[] SlipSalesTotal = new double[8];
	double[] SlipVATTotal = new double[8];
	short SlipCount;
	short NoneFiscalDocCount;
	short ReturnCount;
	short DaysRemaining;
	short ResetCount;
	short LineCount;
	short FiscalPtr;
	short fRecordType;
	int fDate;
	double fSalesTotal;
	double fVATTotal;
	short fReceiptCount;
	/**
	 * Starts at 0 because the loader reads it only when Struc.EJRN is set.
	 */
	short fEJNumber=0;
	short fZNumber;
	short fChecksum;
	double SalesTotalCum;
	double VATTotalCum;
	short LastZNoTL;
	int LastZDateTL;
	double LastZSalesTotalCumTL;
	double LastZVATTotalCumTL;
	double CCSalesTotal;
	double CCSlipTotal;
	short OtherFiscalDocCount;
	double SlipAbortTotal;
	short SlipAbortCount;
	double ReturnAbortTotal;
	short ReturnAbortCount;
	double DiplomaticTotal;
	short DiplomaticCount;
	double DiplomaticAbortTotal;
	short DiplomaticAbortCount;
	double CollectionAbortTotal;
	short CollectionAbortCount;
	/**
	 * The report takes its rates from CF.GetVatPercentages rather than from this array.
	 */
	short[] VATRates = new short[8];
	double CollectionTotal;
	short CollectionCount;
	double TempTotal01;
	short TempCount01;
	double TempTotal02;
	short TempCount02;
	double TempTotal03;
	short TempCount03;
	double TempTotal04;
	short TempCount04;
	short Checksum;

	/**
	 * Prints the values held in this object's fields, so the report shows whatever was last loaded
	 * or zero. Always returns 0.
	 */
	public int PrintCmosContents2(int nCheck) {
		CFiscal CF = new CFiscal();
		FCmos cmos = new FCmos();
		FHeader FH = new FHeader();
		StringBuffer sbuf = new StringBuffer();
		String xdat;
		double sales_tot = 0;
		double vat_tot = 0;
		short[] prc = new short[8];
		prc = CF.GetVatPercentages();
		
		xdat = new String();
		xdat = fiscal_tbl[20];
		CF.NetPrint(1, 1, xdat);
		CF.NetPrint(1, 0, "");

		// Group 0 always prints, even with a zero rate. The loop stops at the first zero rate
		// after it, so groups beyond a gap are neither printed nor summed. With rates 1, 8, 0, 18
		// only groups 0 and 1 count.
		for (int j=0; (j<8  && (prc[j]!=0 || j==0)); j++) {
			// A negative group total is logged but still printed and added to the sums.
			if (ReceiptSalesTotal[j] < 0) {
				System.out.println("KDV GRUBU SATIS TOPLAMINDA NEGATIF DEGER!!!!"); 
				ErrorLog("KDV GRUBU SATIS TOPLAMINDA NEGATIF DEGER!!!!");
			}
			xdat = righteditTxt("%"+Short.toString(prc[j]),9) + righteditTxt(xdat=fiscal_tbl[21],9)+editTxt(ReceiptSalesTotal[j],20);
			CF.NetPrint(1, 1,xdat);
			xdat = righteditTxt(" ",9) + righteditTxt(fiscal_tbl[22],9)+editTxt(ReceiptVATTotal[j],20);
			CF.NetPrint(1, 1, xdat);
			CF.NetPrint(1, 0, "");
			sales_tot += ReceiptSalesTotal[j];
			vat_tot += ReceiptVATTotal[j];
		}

		xdat = righteditTxt(fiscal_tbl[23],18) + editTxt(DiscountTotal,20);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[24],18) + editTxt(VoidTotal,20);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[25],18) + editTxt(CashSalesTotal,20);
		CF.NetPrint(1, 1, xdat);
		
		xdat = righteditTxt("KREDİ KARTI TOP.",18) + editTxt(CCSalesTotal,20);
		CF.NetPrint(1, 1, xdat);
		
		// Sales paid other than by cash or card: with 100 in sales, 60 cash and 30 card this
		// prints 10.
		xdat = righteditTxt(fiscal_tbl[26],19) + editTxt(sales_tot - CashSalesTotal - CCSalesTotal,19);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[27],18) + editTxt(sales_tot - VoidTotal,20);
		CF.NetPrint(1, 1, xdat);
		CF.NetPrint(1, 0, "");
		xdat = ("** GÜNLÜK TOPLAMLAR **");
		xdat = ">" + fiscal_tbl[28];
		CF.NetPrint(1, 1, xdat);
		xdat = ">" + righteditTxt(fiscal_tbl[29],18);
		CF.NetPrint(1, 1, xdat);
		xdat = ">" + editTxt(sales_tot,19);
		CF.NetPrint(1, 1, xdat);
		xdat = ">" + righteditTxt(fiscal_tbl[30],18);
		CF.NetPrint(1, 1, xdat);
		xdat = ">" +  editTxt(vat_tot,19);
		CF.NetPrint(1, 1, xdat);
		CF.NetPrint(1, 0, "");
		xdat = fiscal_tbl[31];
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[32],18) + editTxt(SalesTotalCum,20);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[33],18) + editTxt(VATTotalCum,20);
		CF.NetPrint(1, 1, xdat);
		CF.NetPrint(1, 0, "");
		xdat = fiscal_tbl[34];
		CF.NetPrint(1, 1, xdat);
		// These lines add today's totals to the stored cumulative totals printed just above.
		xdat = righteditTxt(fiscal_tbl[35],18) + editTxt(sales_tot + SalesTotalCum,20);
		CF.NetPrint(1,1, xdat);
		xdat = righteditTxt(fiscal_tbl[36],18) + editTxt(vat_tot + VATTotalCum,20);
		CF.NetPrint(1, 1, xdat);
		CF.NetPrint(1, 0, "");

		if(m_nInvoice!=0)
		{
			xdat = fiscal_tbl[37];
			CF.NetPrint(1, 1, xdat);
			xdat = fiscal_tbl[20];
			CF.NetPrint(1, 1, xdat);
			CF.NetPrint(1, 0, "");
			// Reset so the slip loop sums only slip totals for the line printed after the counts.
			vat_tot = 0;
			sales_tot = 0;
	
			for (int j=0; (j<8  && (prc[j]!=0 || j==0)); j++) {
				xdat = righteditTxt("%"+Short.toString(prc[j]),9) + righteditTxt(fiscal_tbl[21],9)+editTxt(SlipSalesTotal[j],20);
				CF.NetPrint(1, 1,xdat);
				xdat = righteditTxt(" ",9) + righteditTxt(fiscal_tbl[22],9)+editTxt(SlipVATTotal[j],20);
				CF.NetPrint(1, 1, xdat);
				CF.NetPrint(1, 0, "");
				sales_tot += SlipSalesTotal[j];
				vat_tot += SlipVATTotal[j];
			}
		}
		
		xdat = fiscal_tbl[38];
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[39],18) + editTxt(ReceiptCount,20);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[40],18) + editTxt(AbortTotal,20);
		CF.NetPrint(1, 1, xdat);
		// Label and value widths always add up to 38 columns, so a longer label gets a narrower
		// value field, as in 20+18 here and 28+10 below.
		xdat = righteditTxt(fiscal_tbl[41],20) + editTxt(AbortCount,18);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[77],28) + editTxt(AbortFiscalDocumentCount,10);
		CF.NetPrint(1, 1, xdat);
		// When m_nInvoice is nonzero this is the slip total summed above. Otherwise it still holds
		// the receipt total from the first loop.
		xdat = righteditTxt(fiscal_tbl[42],18) + editTxt(sales_tot,20);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[43],18) + editTxt(SlipCount,20);
		CF.NetPrint(1, 1, xdat);
		
		if(m_nReturn!=0)
		{
			xdat = righteditTxt(fiscal_tbl[44],18) + editTxt(ReturnTotal,20);
			CF.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[45],18) + editTxt(ReturnCount,20);
			CF.NetPrint(1, 1, xdat);
		}
		if(m_nCollection!=0)
		{
			xdat = righteditTxt("TAHSİLAT MAK. TOP",18) + editTxt(CollectionTotal,20);
			CF.NetPrint(1, 1, xdat);
			xdat = righteditTxt("TAHSİLAT MAK. AD.",18) + editTxt(CollectionCount,20);
			CF.NetPrint(1, 1, xdat);
		}

		xdat = righteditTxt("KREDİ KARTI TOP",18) + editTxt(CCSlipTotal,20);
		CF.NetPrint(1, 1, xdat);

		xdat = righteditTxt("MALİ DEĞERLİ FİŞ AD.",20) + editTxt(OtherFiscalDocCount,18);
		CF.NetPrint(1, 1, xdat);	
		
		xdat = righteditTxt(fiscal_tbl[46],19) + editTxt(NoneFiscalDocCount,19);
		CF.NetPrint(1, 1, xdat);
		CF.NetPrint(1, 0, "");

		xdat = righteditTxt(fiscal_tbl[47],18) + editTxt0(DaysRemaining,20);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[48],18) + editTxt(ResetCount,20);
		CF.NetPrint(1, 1, xdat);
		CF.NetPrint(1, 0, "");

		// The previous-period block prints only when a positive last Z number is stored.
		if (LastZNoTL > 0) {
			CF.NetPrint(1, 1, "----------------------------------------");
			CF.NetPrint(1, 1, "** ÖNCEKİ DÖNEM TL DEĞERLERİ **");
			xdat = righteditTxt("SON Z NO",18) + editTxt(LastZNoTL,20);
			CF.NetPrint(1, 1, xdat);
			xdat = righteditTxt("SON Z TARİHİ",18) + editTxt(CF.PackedDateToString(LastZDateTL),20);
			CF.NetPrint(1, 1, xdat);
			xdat = righteditTxt("SON Z TOP.KÜM.SAT.",18) + editTxt0(LastZSalesTotalCumTL,20);
			CF.NetPrint(1, 1, xdat);
			xdat = righteditTxt("SON Z TOP.KÜM.KDV",18) + editTxt0(LastZVATTotalCumTL,20);
			CF.NetPrint(1, 1, xdat);
			CF.NetPrint(1, 1, "----------------------------------------");
			CF.NetPrint(1, 0, "");
		}        

		FH.read();
		// A register number of 999 suppresses the store and register line. FH.read() must run
		// first to fill it.
		if (FH.RegisterNumber!=999) {
			xdat = fiscal_tbl[49] + "  " + FH.StoreNumber + "        " + fiscal_tbl[50] + " " + FH.RegisterNumber;
			CF.NetPrint(1, 1, xdat);
			CF.NetPrint(1, 1, "");
		}

		return 0;
	}

	
	int RCMOSRead(int nErrChk) {
	try {
		// Mode "rw" creates an empty Cmos.Dat in the working directory if none exists. The first
		// read then throws EOFException and all fields keep their previous values.
		RandomAccessFile data_in = new RandomAccessFile("Cmos.Dat", "rw");
		try { 
			// Fields are read in file order with fixed big-endian widths: short 2 bytes, int 4,
			// double 8. Inserting, dropping or reordering any read shifts every later field.
			do {
			    RecordType = data_in.readShort();
				Date = data_in.readInt();
				ReceiptSalesTotal[0] = data_in.readDouble();
				ReceiptSalesTotal[1] = data_in.readDouble();
				ReceiptSalesTotal[2] = data_in.readDouble();
				ReceiptSalesTotal[3] = data_in.readDouble();
				ReceiptSalesTotal[4] = data_in.readDouble();
				ReceiptSalesTotal[5] = data_in.readDouble();
				ReceiptSalesTotal[6] = data_in.readDouble();
				ReceiptSalesTotal[7] = data_in.readDouble();
				ReceiptVATTotal[0] = data_in.readDouble();
				ReceiptVATTotal[1] = data_in.readDouble();
				ReceiptVATTotal[2] = data_in.readDouble();
				ReceiptVATTotal[3] = data_in.readDouble();
				ReceiptVATTotal[4] = data_in.readDouble();
				ReceiptVATTotal[5] = data_in.readDouble();
				ReceiptVATTotal[6] = data_in.readDouble();
				ReceiptVATTotal[7] = data_in.readDouble();
				CashSalesTotal = data_in.readDouble();
				DiscountTotal = data_in.readDouble();
				VoidTotal = data_in.readDouble();
				ReturnTotal = data_in.readDouble();
				AbortTotal = data_in.readDouble();
				AbortCount = data_in.readShort();
				AbortFiscalDocumentCount = data_in.readShort();
				ReceiptCount = data_in.readShort();
				SlipSalesTotal[0] = data_in.readDouble();
				SlipSalesTotal[1] = data_in.readDouble();
				SlipSalesTotal[2] = data_in.readDouble();
				SlipSalesTotal[3] = data_in.readDouble();
				SlipSalesTotal[4] = data_in.readDouble();
				SlipSalesTotal[5] = data_in.readDouble();
				SlipSalesTotal[6] = data_in.readDouble();
				SlipSalesTotal[7] = data_in.readDouble();
				SlipVATTotal[0] = data_in.readDouble();
				SlipVATTotal[1] = data_in.readDouble();
				SlipVATTotal[2] = data_in.readDouble();
				SlipVATTotal[3] = data_in.readDouble();
				SlipVATTotal[4] = data_in.readDouble();
				SlipVATTotal[5] = data_in.readDouble();
				SlipVATTotal[6] = data_in.readDouble();
				SlipVATTotal[7] = data_in.readDouble();
				SlipCount = data_in.readShort();
				NoneFiscalDocCount = data_in.readShort();
				ReturnCount = data_in.readShort();
				DaysRemaining = data_in.readShort();
				ResetCount = data_in.readShort();
				LineCount = data_in.readShort();
				FiscalPtr = data_in.readShort();
				fRecordType = data_in.readShort();
				fDate = data_in.readInt();
				fSalesTotal = data_in.readDouble();
				fVATTotal = data_in.readDouble();
				fReceiptCount = data_in.readShort();
				// The file carries this short only when Struc.EJRN is set. Otherwise no bytes are
				// consumed and fEJNumber keeps its initial 0.
				if (Struc.EJRN) {
					fEJNumber = data_in.readShort();
				}
				fZNumber = data_in.readShort();
				// Z number missing in its slot: take the next value and remove the CRC file
				if (fZNumber == 0 && FiscalPtr > 44) {
					// This extra short makes the record two bytes longer, so every field after it
					// is taken from two bytes further on.
					fZNumber = data_in.readShort();
					try {
						if (new File("CRC").exists()) {
				    		new File("CRC").delete(); 
				    	}
					} catch (Exception fe) {ErrorLog(fe);}
				}
				fChecksum = data_in.readShort();
				SalesTotalCum = data_in.readDouble();
				VATTotalCum = data_in.readDouble();
				LastZNoTL = data_in.readShort();
				LastZDateTL = data_in.readInt();
				LastZSalesTotalCumTL = data_in.readDouble();
				LastZVATTotalCumTL = data_in.readDouble();
				CCSalesTotal = data_in.readDouble();
				CCSlipTotal = data_in.readDouble();
				OtherFiscalDocCount = data_in.readShort();
				SlipAbortTotal = data_in.readDouble();
				SlipAbortCount = data_in.readShort();
				ReturnAbortTotal = data_in.readDouble();
				ReturnAbortCount = data_in.readShort();
				DiplomaticTotal = data_in.readDouble();
				DiplomaticCount = data_in.readShort();
				DiplomaticAbortTotal = data_in.readDouble();
				DiplomaticAbortCount = data_in.readShort();
				CollectionAbortTotal = data_in.readDouble();
				CollectionAbortCount = data_in.readShort();
				for (int i=0; i<8; i++) { VATRates[i] = data_in.readShort(); }
				CollectionTotal = data_in.readDouble();
				CollectionCount = data_in.readShort();
				TempTotal01 = data_in.readDouble();
				TempCount01 = data_in.readShort();
				TempTotal02 = data_in.readDouble();
				TempCount02 = data_in.readShort();
				TempTotal03 = data_in.readDouble();
				TempCount03 = data_in.readShort();
				TempTotal04 = data_in.readDouble();
				TempCount04 = data_in.readShort();
				Checksum = data_in.readShort();
				// closed after the first record; the next read fails and ends the loop
				data_in.close();
			} while (true);
		} catch (EOFException e) {data_in.close();}
		
	} catch (IOException e) {}
	// Returns 0 on every path, whether or not a record was read.
	return 0;
	}
}
