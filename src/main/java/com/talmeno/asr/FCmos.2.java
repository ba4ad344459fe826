package com.talmeno.asr;

/**
 * Holds the per-VAT-group sales and VAT totals for receipts and slips, along with the day's
 * counters and cumulative figures.
 */
public class FCmos extends Str {
	
	public static final int VAT_LEVELS = 8;
	
	double[] ReceiptSalesTotal = new double[VAT_LEVELS];
	double[] ReceiptVATTotal = new double[VAT_LEVELS];
	double CashSalesTotal;
	double DiscountTotal;
	double VoidTotal;
	double ReturnTotal;
	double AbortTotal;
	short AbortCount;
	short AbortFiscalDocumentCount;
	short ReceiptCount;
	double[] SlipSalesTotal = new double[VAT_LEVELS];
	double[] SlipVATTotal = new double[VAT_LEVELS];
	short SlipCount;
	short NoneFiscalDocCount;
	short ReturnCount;
	short DaysRemaining;
	short ResetCount;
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
	double CollectionAbortTotal;
	short CollectionAbortCount;
	double CollectionTotal;
	short CollectionCount;
	
	

	/**
	 * Reads the stored totals and prints them as a report, section by section. It returns 0
	 * whenever it gets to the end; the only other way out is the exit above.
	 */
	public int PrintCmosContents(int fiscal_del_val) {
		CFiscal cf = new CFiscal();
		new FCmos();
		FHeader fh = new FHeader();
		int i = 0;
		double sales_tot = 0;
		double vat_tot = 0;
		String xdat = new String();
		short[] prc = new short[VAT_LEVELS];

		i = ReadCmos();
			
			prc = CFiscal.GetVatPercentages();
			
			xdat = "FİŞLİ SATIŞLAR";
			CFiscal.NetPrint(1, 1, xdat);
			xdat = fiscal_tbl[20];
			CFiscal.NetPrint(1, 1, xdat);
			CFiscal.NetPrint(1, 0, "");
			
			// Walks the VAT groups up to the first zero rate. Group 0 always prints, even at 0%,
			// so at least one group appears. Rates {18, 8, 0, 1} print only groups 0 and 1.
			for (i = 0; (i < VAT_LEVELS) && ((prc[i] != 0) || (i == 0)); i++) {
				// A negative sales total in any printed VAT group logs the error and ends the
				// whole process with exit code 9216, so the report stops partway through.
				if (ReceiptSalesTotal[i] < 0) {
					System.out.println("KDV GRUBU SATIS TOPLAMINDA NEGATIF DEGER!!!!");
					ErrorLog("KDV GRUBU SATIS TOPLAMINDA NEGATIF DEGER!!!!");
					System.exit(9216);
				}
				xdat = righteditTxt("%" + Short.toString(prc[i]), 9) + righteditTxt(xdat = fiscal_tbl[21], 9) + editTxt(ReceiptSalesTotal[i], 20);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt(" ", 9) + righteditTxt(fiscal_tbl[22], 9) + editTxt(ReceiptVATTotal[i], 20);
				CFiscal.NetPrint(1, 1, xdat);
				CFiscal.NetPrint(1, 0, "");
				sales_tot += ReceiptSalesTotal[i];
				vat_tot += ReceiptVATTotal[i];
			}
			
			xdat = "** GÜNLÜK TOPLAMLAR **";
			xdat = ">" + fiscal_tbl[28];
			CFiscal.NetPrint(1, 1, xdat);
			xdat = ">" + righteditTxt(fiscal_tbl[29], 18);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = ">" + editTxt(sales_tot, 19);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = ">" + righteditTxt(fiscal_tbl[30], 18);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = ">" + editTxt(vat_tot, 19);
			CFiscal.NetPrint(1, 1, xdat);
			CFiscal.NetPrint(1, 0, "");
			
			xdat = fiscal_tbl[31];
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[32], 18) + editTxt(SalesTotalCum, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[33], 18) + editTxt(VATTotalCum, 20);
			CFiscal.NetPrint(1, 1, xdat);
			CFiscal.NetPrint(1, 0, "");
			
			xdat = fiscal_tbl[34];
			CFiscal.NetPrint(1, 1, xdat);
			// The grand total is today's sum plus the stored cumulative total. For example, 150.00
			// + 1000.00 = 1150.00.
			xdat = righteditTxt(fiscal_tbl[35], 18) + editTxt(sales_tot + SalesTotalCum, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[36], 18) + editTxt(vat_tot + VATTotalCum, 20);
			CFiscal.NetPrint(1, 1, xdat);
			CFiscal.NetPrint(1, 0, "");
			
			xdat = fiscal_tbl[38];
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[39], 18) + editTxt(ReceiptCount, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt("MALİ BELGE AD.", 20) + editTxt(OtherFiscalDocCount, 18);
			CFiscal.NetPrint(1, 1, xdat);
			
			xdat = righteditTxt(fiscal_tbl[41], 20) + editTxt(AbortCount, 18);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[77], 28) + editTxt(AbortFiscalDocumentCount, 10);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[23], 18) + editTxt(DiscountTotal, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[24], 18) + editTxt(VoidTotal, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[25], 18) + editTxt(CashSalesTotal, 20);
			CFiscal.NetPrint(1, 1, xdat);
			
			xdat = righteditTxt("KREDi KARTI TOP.", 18) + editTxt(CCSalesTotal, 20);
			CFiscal.NetPrint(1, 1, xdat);
			// The remaining payment total is sales minus cash minus credit card. For example,
			// 150.00 - 100.00 - 30.00 = 20.00.
			xdat = righteditTxt(fiscal_tbl[26], 19) + editTxt(sales_tot - CashSalesTotal - CCSalesTotal, 19);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[40], 18) + editTxt(AbortTotal, 20);
			CFiscal.NetPrint(1, 1, xdat);
			
			CFiscal.NetPrint(1, 0, "");
			if (m_nInvoice != 0) {
				xdat = "--------------------------------------";
				CFiscal.NetPrint(1, 1, xdat);
				xdat = fiscal_tbl[37];
				CFiscal.NetPrint(1, 1, xdat);
				xdat = fiscal_tbl[20];
				CFiscal.NetPrint(1, 1, xdat);
				CFiscal.NetPrint(1, 0, "");
				// Reset so the sums below add up slip totals only, not the receipt totals from the
				// loop above.
				vat_tot = sales_tot = 0;
				for (i = 0; (i < VAT_LEVELS) && ((prc[i] != 0) || (i == 0)); i++) {
					xdat = righteditTxt("%" + Short.toString(prc[i]), 9) + righteditTxt(fiscal_tbl[21], 9) + editTxt(SlipSalesTotal[i], 20);
					CFiscal.NetPrint(1, 1, xdat);
					xdat = righteditTxt(" ", 9) + righteditTxt(fiscal_tbl[22], 9) + editTxt(SlipVATTotal[i], 20);
					CFiscal.NetPrint(1, 1, xdat);
					CFiscal.NetPrint(1, 0, "");
					sales_tot += SlipSalesTotal[i];
					vat_tot += SlipVATTotal[i];
				}
			}
			xdat = righteditTxt(fiscal_tbl[43], 18) + editTxt(SlipCount, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt("İPTAL FATURA AD.", 18) + editTxt0(SlipAbortCount, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[42], 18) + editTxt(sales_tot, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt("FATURA KDV TOP.", 18) + editTxt(vat_tot, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt("FATURA İPTAL TOP.", 18) + editTxt(SlipAbortTotal, 20);
			CFiscal.NetPrint(1, 1, xdat);
			
			xdat = righteditTxt("KREDİ KARTI TOP.", 18) + editTxt(CCSlipTotal, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = " ";
			CFiscal.NetPrint(1, 1, xdat);
			if (m_nReturn != 0) {
				xdat = righteditTxt(fiscal_tbl[45], 18) + editTxt(ReturnCount, 20);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt("İPTAL GİDER PUS. AD.", 20) + editTxt0(ReturnAbortCount, 18);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt(fiscal_tbl[44], 19) + editTxt(ReturnTotal, 19);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt("GİDER PUS. İPT. TOP.", 20) + editTxt(ReturnAbortTotal, 18);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = " ";
				CFiscal.NetPrint(1, 1, xdat);
			}
			if (m_nCollection != 0) {
				/* TAHSİLAT MAK. AD, TOP İPTAL MAK AD.TOP */
				xdat = righteditTxt("TAHSİLAT MAK. AD.", 18) + editTxt(CollectionCount, 20);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt("İPTAL TAH. MAK. AD.", 20) + editTxt0(CollectionAbortCount, 18);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt("TAHSİLAT MAK. TOP.", 18) + editTxt(CollectionTotal, 20);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt("TAH. MAK. İPT. TOP.", 19) + editTxt(CollectionAbortTotal, 19);
				CFiscal.NetPrint(1, 1, xdat);
			}
			
			xdat = "--------------------------------------";
			CFiscal.NetPrint(1, 1, xdat);
			// The printed count is one more than the stored value; a stored 4 prints as 5.
			xdat = righteditTxt(fiscal_tbl[46], 19) + editTxt(NoneFiscalDocCount + 1, 19);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = " ";
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[47], 18) + editTxt0(DaysRemaining, 20);
			CFiscal.NetPrint(1, 1, xdat);
			
			if (Struc.EJRN == true) {
				String[] tmp = objEJournal.ReadStatusLine();

				// Field 4 of the status line must hold an integer. If it does not, parseInt
				// throws; if there are fewer than five fields, the index is out of range.
				i = Integer.parseInt(tmp[4]);

				// Integer division by 40 gives the figure printed here. For example, 1600000 / 40
				// = 40000.
				xdat = righteditTxt("EKÜ BOŞ SATIR SAY.", 18) + editTxt0((i / 40), 20);
				CFiscal.NetPrint(1, 1, xdat);

				// The change warning prints when the divided value is under 50000. The example
				// above, 40000, triggers it.
				if ((i / 40) < 50000) {
					ErrorLog("Free Space in EJ:" + i);
					xdat = ">*EKÜ'YÜ DEĞiŞTiRiN*";
					CFiscal.NetPrint(1, 1, xdat);
				}

			}
			
			xdat = righteditTxt(fiscal_tbl[48], 18) + editTxt(ResetCount, 20);
			CFiscal.NetPrint(1, 1, xdat);
			CFiscal.NetPrint(1, 0, "");
			
			// The previous-period TL block prints only when a positive last Z number is stored.
			if (LastZNoTL > 0) {
				CFiscal.NetPrint(1, 1, "----------------------------------------");
				CFiscal.NetPrint(1, 1, "*" + "* ÖNCEKİ DÖNEM TL DEĞERLERİ **");
				xdat = righteditTxt("SON Z NO", 18) + editTxt(LastZNoTL, 20);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt("SON Z TARİHİ", 18) + editTxt(cf.PackedDateToString(LastZDateTL), 20);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt("SON Z TOP.KÜM.SAT.", 18) + editTxt0(LastZSalesTotalCumTL, 20);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt("SON Z TOP.KÜM.KDV", 18) + editTxt0(LastZVATTotalCumTL, 20);
				CFiscal.NetPrint(1, 1, xdat);
				CFiscal.NetPrint(1, 1, "----------------------------------------");
				CFiscal.NetPrint(1, 0, "");
			}
			
			fh.read();
			// The store and register footer is left out when the register number is 999.
			if (FHeader.RegisterNumber != 999) {
				// With the electronic journal on, the footer also carries its sequence number and
				// Z number.
				if (Struc.EJRN == true) {
					xdat = fiscal_tbl[49] + " " + STO + "  " + fiscal_tbl[50] + " " + REG + " EKÜ:" + CEJournal.getEJSequenceNumber() + " Z NO:" + 
							CEJournal.getZNumber();
				} else {
					xdat = fiscal_tbl[49] + " " + STO + " " + fiscal_tbl[50] + " " + REG;
				}
				CFiscal.NetPrint(1, 1, xdat);
				CFiscal.NetPrint(1, 1, "");
			}
			
			return(0);
	}

}
