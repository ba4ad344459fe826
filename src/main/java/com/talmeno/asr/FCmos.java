package com.talmeno.asr;

public class FCmos extends Str
{

    short RecordType;
    int Date;
    /**
     * Eight VAT groups. Index i matches slot i of the percentages from CFiscal.GetVatPercentages,
     * and the same holds for the slip arrays.
     */
    double ReceiptSalesTotal[] = new double[8];
    double ReceiptVATTotal[] = new double[8];
    double CashSalesTotal;
    double DiscountTotal;
    double VoidTotal;
    double ReturnTotal;
    double AbortTotal;
    short AbortCount;
    short AbortFiscalDocumentCount;

    short ReceiptCount;
    double SlipSalesTotal[] = new double[8];
    double SlipVATTotal[] = new double[8];
    short SlipCount;
    short NoneFiscalDocCount;
    short ReturnCount;
    short DaysRemaining;
    short ResetCount;
    short LineCount;
    short FiscalPtr;
    short fRecordType;
    int   fDate;
    double fSalesTotal;
    double fVATTotal;
    short fReceiptCount;
    short fEJNumber = 0;
    short fZNumber;
    short fChecksum;
    double SalesTotalCum;
    double VATTotalCum;
    short LastZNoTL;
    int LastZDateTL;
    double LastZSalesTotalCumTL;
    double LastZVATTotalCumTL;
    double OtherSalesTotal;
    double EkuFreeRawCount;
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
    short VATRates[] = new short[8];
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
    int Receipt;
    int NonFiscalReceiptNo;
    double ReceiptCum = 0;
    double ReceiptVatCum = 0;
    double NewCum = 0;
    double NewVatCum =0;
    double	SlipCum = 0;
    double	SlipVatCum = 0;
    short ZNumber = 0;
    short EkuNo = 0;
    String SerialNo = "";
    String m_csReserved1CountText = new String();
    String m_csReserved2CountText = new String();
    String m_csReserved3CountText = new String();
    String m_csReserved4CountText = new String();
    String m_csReserved1TotalText = new String();
    String m_csReserved2TotalText = new String();
    String m_csReserved3TotalText = new String();
    String m_csReserved4TotalText = new String();
    byte flag;
    short data;
 	long Amount;

    /**
     * Prints the fiscal counter report line by line through cf.print_handler. It reads these
     * fields and never changes them. A negative receipt group total stops the whole process
     * partway through the report.
     */
    public int PrintCmosContents(){
    	CFiscal cf = new CFiscal();
    	FHeader fh = new FHeader();
    	StringBuffer xdat1 =new StringBuffer();

        int ret = 0;
        double sales_tot = 0;
        double vat_tot = 0;
        short prc[] = new short[8];
        // The loops below read prc[0] to prc[7], so the returned array needs eight slots or a zero
        // rate to stop at before its end.
        prc = cf.GetVatPercentages();
        
        String xdat = new String();
        
        xdat = "F\u0130\u015eL\u0130 SATI\u015eLAR" ;
        cf.print_handler(1,1,xdat);
        xdat = fiscal_tbl[20];
        cf.print_handler(1,1,xdat);
        cf.print_handler(1,0,"");
        for( int i=0; i<8; i++ ) {
        	// A zero rate ends the group list, except in slot 0, where zero is a real group. With
        	// rates {0,1,8,18,0,...}, groups 0 to 3 are printed.
        	if( prc[i]==0 && i!=0 ) break;
        	// This is checked only for the groups that get printed. Slots after the first zero
        	// rate are never looked at.
        	if(ReceiptSalesTotal[i]<0){
        		
    			System.out.println("KDV GRUBU SATIS TOPLAMINDA NEGATIF DEGER!!!!");
    			ErrorLog("KDV GRUBU SATIS TOPLAMINDA NEGATIF DEGER!!!!");
    			// Exits the JVM with status 9216 after logging. Lines already sent to the printer
    			// stay printed, and the rest of the report is never produced.
    			System.exit(9216);
    		
            }
           // The columns are 9 + 9 + 20 = 38 characters wide, the same width as the dashed
           // separator lines.
           xdat = new StringBuilder().append(righteditTxt((new StringBuilder("%")).append(Short.toString(prc[i])).toString(), 9)).append(righteditTxt(xdat = fiscal_tbl[21], 9)).append(editTxt(ReceiptSalesTotal[i], 20)).toString();
           cf.print_handler(1,1,xdat);
           xdat = (new StringBuilder()).append(righteditTxt(" ", 9)).append(righteditTxt(fiscal_tbl[22], 9)).append(editTxt(ReceiptVATTotal[i], 20)).toString();
           cf.print_handler(1,1,xdat);
            cf.print_handler(1,0,"");
            sales_tot += ReceiptSalesTotal[i];
            vat_tot += ReceiptVATTotal[i];
        }

        xdat = new StringBuilder().append("** G\u00dcNL\u00dcK TOPLAMLAR **").toString();
       	xdat = (new StringBuilder()).append(">").append(fiscal_tbl[28]).toString();
        cf.print_handler(1, 1,xdat);
        // The ">" prefix takes one column, so the label gets 18 and the amount gets 19 to keep the
        // total at 38.
        xdat = (new StringBuilder()).append(">").append(righteditTxt(fiscal_tbl[29], 18)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(">").append(editTxt(sales_tot, 19)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(">").append(righteditTxt(fiscal_tbl[30], 18)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(">").append(editTxt(vat_tot, 19)).toString();
        cf.print_handler(1, 1,xdat);
        cf.print_handler(1, 0,"");

        xdat = fiscal_tbl[31];
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[32], 18)).append(editTxt(SalesTotalCum, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[33], 18)).append(editTxt(VATTotalCum, 20)).toString();
        cf.print_handler(1, 1,xdat);
        cf.print_handler(1, 0,"");

        xdat = fiscal_tbl[34];
        cf.print_handler(1, 1,xdat);
        // Today's totals plus the cumulative ones. For example, 1,250.00 in sales today plus
        // 40,000.00 cumulative prints 41,250.00.
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[35], 18)).append(editTxt(sales_tot + SalesTotalCum, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[36], 18)).append(editTxt(vat_tot + VATTotalCum, 20)).toString();
        cf.print_handler(1, 1,xdat);
        cf.print_handler(1, 0,"");

        xdat = fiscal_tbl[38];
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[39], 18)).append(editTxt(ReceiptCount, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt("MAL\u0130 BELGE AD.", 20)).append(editTxt(OtherFiscalDocCount, 18)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[41], 20)).append(editTxt(AbortCount, 18)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[77], 28)).append(editTxt(AbortFiscalDocumentCount, 10)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[23], 18)).append(editTxt(DiscountTotal, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[24], 18)).append(editTxt(VoidTotal, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[25], 18)).append(editTxt(CashSalesTotal, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt("KREDi KARTI TOP.", 18)).append(editTxt(CCSalesTotal, 20)).toString();
        cf.print_handler(1, 1,xdat);
        // The part of receipt sales paid neither in cash nor by card. For example, 1000 - 600 -
        // 300 = 100. This must run before sales_tot is reset in the invoice block.
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[26], 19)).append(editTxt(sales_tot-CashSalesTotal-CCSalesTotal, 19)).toString();
        cf.print_handler(1, 1,xdat);
        
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[40], 18)).append(editTxt(AbortTotal, 20)).toString();
        cf.print_handler(1, 1,xdat);
        cf.print_handler(1, 0,"");

        if(m_nInvoice != 0)
        {
        	xdat="--------------------------------------";
            cf.print_handler(1, 1,xdat);
            xdat = fiscal_tbl[37];
            cf.print_handler(1, 1,xdat);
            xdat = fiscal_tbl[20];
            cf.print_handler(1, 1,xdat);
            cf.print_handler(1, 0,"");
            // Reset so that the invoice totals are summed from the slip arrays alone. The receipt
            // totals were already printed above.
            vat_tot = 0;
            sales_tot=0;
            for( int i=0; i<8; i++ ) {
                // Same stopping rule as the receipt loop. Zero in slot 0 is still printed.
                if( prc[i]==0 && i!=0 ) break;
                xdat = (new StringBuilder()).append(righteditTxt((new StringBuilder("%")).append(Short.toString(prc[i])).toString(), 9)).append(righteditTxt(fiscal_tbl[21], 9)).append(editTxt(SlipSalesTotal[i], 20)).toString();
                cf.print_handler(1,1,xdat );
                xdat = (new StringBuilder()).append(righteditTxt(" ", 9)).append(righteditTxt(fiscal_tbl[22], 9)).append(editTxt(SlipVATTotal[i], 20)).toString();
                cf.print_handler(1,1,xdat);
                cf.print_handler(1,0,"");
                sales_tot += SlipSalesTotal[i];
                vat_tot += SlipVATTotal[i];
            }

        }

        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[43], 18)).append(editTxt(SlipCount, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt("\u0130PTAL FATURA AD.", 18)).append(editTxt0(SlipAbortCount, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[42], 18)).append(editTxt(sales_tot, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt("FATURA KDV TOP.", 18)).append(editTxt(vat_tot, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt("FATURA \u0130PTAL TOP.", 18)).append(editTxt(SlipAbortTotal, 20)).toString();
        cf.print_handler(1,1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt("KRED\u0130 KARTI TOP.", 18)).append(editTxt(CCSlipTotal, 20)).toString();
        cf.print_handler(1,1,xdat);
       xdat = " ";
        cf.print_handler(1,1,xdat);

        if( m_nReturn != 0 )
        {
            xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[45], 18)).append(editTxt(ReturnCount, 20)).toString();
            cf.print_handler(1,1,xdat);
            xdat = (new StringBuilder()).append(righteditTxt("\u0130PTAL G\u0130DER PUS. AD.", 20)).append(editTxt0(ReturnAbortCount, 18)).toString();
            cf.print_handler(1,1,xdat);
            xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[44], 19)).append(editTxt(ReturnTotal, 19)).toString();
            cf.print_handler(1,1,xdat);
            xdat = (new StringBuilder()).append(righteditTxt("G\u0130DER PUS. \u0130PT. TOP.", 20)).append(editTxt(ReturnAbortTotal, 18)).toString();
            cf.print_handler(1,1,xdat);
            xdat = " ";
            cf.print_handler(1,1,xdat);
        }

        if( m_nCollection != 0 )
        {
            xdat = (new StringBuilder()).append(righteditTxt("TAHS\u0130LAT MAK. AD.", 18)).append(editTxt(CollectionCount, 20)).toString();
            cf.print_handler(1,1,xdat);
            xdat = (new StringBuilder()).append(righteditTxt("\u0130PTAL TAH. MAK. AD.", 20)).append(editTxt0(CollectionAbortCount, 18)).toString();
            cf.print_handler(1,1,xdat);
            xdat = (new StringBuilder()).append(righteditTxt("TAHS\u0130LAT MAK. TOP.", 18)).append(editTxt(CollectionTotal, 20)).toString();
            cf.print_handler(1,1,xdat);
            xdat = (new StringBuilder()).append(righteditTxt("TAH. MAK. \u0130PT. TOP.", 19)).append(editTxt(CollectionAbortTotal, 19)).toString();
            cf.print_handler(1,1,xdat);
        }

        xdat = "--------------------------------------";
        cf.print_handler(1,1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[46], 19)).append(editTxt(NoneFiscalDocCount, 19)).toString();
        cf.print_handler(1,1,xdat);
        xdat = " ";
        cf.print_handler(1,1,xdat);

        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[47], 18)).append(editTxt0(DaysRemaining, 20)).toString();
        cf.print_handler(1,1,xdat);
        if(EJRN)
        {
        	String []aa = objEJournal.ReadStatusLine();
        	// Field 4 of the status line must be a decimal integer, or parseInt throws and the
        	// report stops here.
        	int free = Integer.parseInt(aa[4]);
        	// Integer division. For example, 2,000,039 / 40 = 50,000.
        	xdat = (new StringBuilder()).append(righteditTxt("EK\u00dc BO\u015e SATIR SAY.", 18)).append(editTxt0( free/40 , 20)).toString();
        	cf.print_handler(1,1,xdat);
        	// warn when the electronic journal is running out of free lines
        	if(free/40 < 50000)
        	{
        		ErrorLog("Free Space in EJ:"+free);
        		xdat=">*EK\u00dc'Y\u00dc DE\u011ei\u015eTiRiN*";
        		cf.print_handler(1,1,xdat);
        	}
				 
        }

        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[48], 18)).append(editTxt(ResetCount, 20)).toString();
        cf.print_handler(1,1,xdat);
        cf.print_handler(1,0,"");

        // The previous period block is printed only once a positive Z number has been stored for
        // it.
        if( LastZNoTL > 0 ) {
            cf.print_handler(1,1,"----------------------------------------");
            cf.print_handler(1,1,"** \u00D6NCEK\u0130 D\u00D6NEM TL DE\u011EERLER\u0130 **");
            xdat = (new StringBuilder()).append(righteditTxt("SON Z NO", 18)).append(editTxt(LastZNoTL, 20)).toString();
            cf.print_handler(1,1,xdat);
            xdat = (new StringBuilder()).append(righteditTxt("SON Z TAR\u0130H\u0130", 18)).append(editTxt(cf.PackedDateToString(LastZDateTL), 20)).toString();
            cf.print_handler(1,1,xdat);
            xdat = (new StringBuilder()).append(righteditTxt("SON Z TOP.K\u00DCM.SAT.", 18)).append(editTxt0(LastZSalesTotalCumTL, 20)).toString();
            cf.print_handler(1,1,xdat);
            xdat = (new StringBuilder()).append(righteditTxt("SON Z TOP.K\u00DCM.KDV", 18)).append(editTxt0(LastZVATTotalCumTL, 20)).toString();
            cf.print_handler(1,1,xdat);
            cf.print_handler(1,1,"----------------------------------------");
            cf.print_handler(1,0,"");
        }

        fh.read();
        // Register number 999 skips the store and register footer completely.
        if( fh.RegisterNumber != 999 ) {
        	if(Struc.EJRN)
        	{
        		
        		// Both halves are padded to 20 + 18 = 38 characters so the store and register
        		// labels line up with the report width.
        		xdat=FmtIo.rightFill((new StringBuilder()).append(fiscal_tbl[49]).append(" ").append(STO).toString(), 20, ' ') + FmtIo.leftFill((new StringBuilder()).append(fiscal_tbl[50]).append(" ").append(REG).toString(), 18, ' ');
           
        		cf.print_handler(1,1,xdat);
        		cf.print_handler(1,1,"");
        		// In this branch, the store and register line has already been printed. xdat now
        		// holds the journal sequence and Z number line, which line 308 prints.
        		xdat=FmtIo.rightFill((new StringBuilder("EK\u00dc NO :")).append(CEJournal.getEJSequenceNumber()).toString(),20 , ' ') + FmtIo.leftFill((new StringBuilder("Z NO : ")).append(CEJournal.getZNumber()).toString(), 18, ' ');
        	}
        	else
        	{
        		xdat = (new StringBuilder()).append(fiscal_tbl[49]).append(" ").append(STO).append(" ").append(fiscal_tbl[50]).append(" ").append(REG).toString();
           
        	}
        		// Prints whichever line the branch above built. It runs for both the journal and
        		// non-journal cases.
        		cf.print_handler(1,1,xdat);
        		cf.print_handler(1,1,"");
        		
         }

        return 0;
    }
}
