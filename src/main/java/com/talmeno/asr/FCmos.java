/*
 * Keeps one CMOS totals record of a fiscal point-of-sale system in memory, moves it to and from up
 * to three stores, and prints it as a report. The flags file, fiscal and Fiscal_2 (with
 * BackupToFile) pick the stores: the Cmos.Dat file, a FiscalIo stream opened with 'C', or
 * serFiscal messages that carry an int offset, an int length and, for writes, the data. Every
 * whole-record reader and writer walks the fields in one fixed order, so a field added or moved
 * must change each of them, RecordtoByteArray included. WriteCmos recomputes Checksum and then
 * creates the CRC marker file, and CmosRead rejects a checksum mismatch only while that file
 * exists. The typed ReadCmos, WriteCmos and WriteOnlyCmos overloads handle single values at byte
 * offsets, and their device paths retry after a link prompt until they succeed.
 */
package com.talmeno.asr;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Extends Str; the mode flags, the fiscal_tbl labels, the text formatters, ErrorLog, gui, panel,
 * serFiscal and the OFFSET_ and CMOS_CRC_SIZE constants used below are not declared in this class
 * and are reached through that inheritance.
 */
public class FCmos extends Str
{
    /**
     * Serialized first in every stored copy, as 2 bytes at offset 0; the Fiscal_2 reader in
     * CmosRead keeps only its low byte.
     */
    short RecordType;
    /**
     * A 4-byte int at offset 2, read and written as stored with no conversion anywhere in this
     * class.
     */
    int Date;
    /**
     * Eight doubles at offsets 6 to 69. In the reports slot i is printed beside percentage i from
     * GetVatPercentages, and UpdateCmos merges slot i with slot i of the stored record.
     */
    double ReceiptSalesTotal[] = new double[8];
    /**
     * Eight doubles at offsets 70 to 133; each is printed on the line under the sales amount of
     * the same rate slot.
     */
    double ReceiptVATTotal[] = new double[8];
    /**
     * This double and the next four fill offsets 134 to 173. Cash and card totals are both
     * subtracted from the receipt sum in the reports to give the remaining payment line.
     */
    double CashSalesTotal;
    double DiscountTotal;
    double VoidTotal;
    double ReturnTotal;
    double AbortTotal;
    /**
     * Shorts at offsets 174, 176 and 178 hold this count, AbortFiscalDocumentCount and
     * ReceiptCount. UpdateCmos adds into them with +=, which narrows to short without a range
     * check.
     */
    short AbortCount;
    short AbortFiscalDocumentCount;

    short ReceiptCount;
    /**
     * Eight doubles at offsets 180 to 243; the reports only sum and print them inside their
     * invoice blocks, which need a non-zero m_nInvoice.
     */
    double SlipSalesTotal[] = new double[8];
    /**
     * Eight doubles at offsets 244 to 307, paired slot by slot with SlipSalesTotal.
     */
    double SlipVATTotal[] = new double[8];
    /**
     * First of seven shorts from offset 308: this count, then NoneFiscalDocCount, ReturnCount,
     * DaysRemaining, ResetCount, LineCount and FiscalPtr at 310 through 320.
     */
    short SlipCount;
    short NoneFiscalDocCount;
    short ReturnCount;
    short DaysRemaining;
    short ResetCount;
    short LineCount;
    /**
     * Stored at offset 320. When its value is above 44 while fZNumber reads as zero, the file
     * readers take the following short as the Z number instead.
     */
    short FiscalPtr;
    /**
     * Opens the f-prefixed block: this short at 322, fDate at 324, fSalesTotal at 328, fVATTotal
     * at 336 and fReceiptCount at 344.
     */
    short fRecordType;
    int   fDate;
    double fSalesTotal;
    double fVATTotal;
    short fReceiptCount;
    /**
     * Present in the stored layout only while Struc.EJRN is set, at offset 346, which moves every
     * later field two bytes further on. Init does not reset it, so a reused object keeps its last
     * value.
     */
    short fEJNumber = 0;
    /**
     * At offset 346 without EJRN and 348 with it. UpdateTotals derives the next Z number from it
     * by adding one.
     */
    short fZNumber;
    /**
     * Follows fZNumber in the layout; nothing in this class computes it, it is only copied between
     * the fields and the stores.
     */
    short fChecksum;
    /**
     * Doubles at offsets 350 and 358 without EJRN, 352 and 360 with it. The reports print them on
     * their own and again added to the day's printed receipt sums.
     */
    double SalesTotalCum;
    double VATTotalCum;
    /**
     * A value above zero turns on the previous-period section in all three report methods.
     */
    short LastZNoTL;
    /**
     * An int date that the reports turn into text with PackedDateToString before printing.
     */
    int LastZDateTL;
    double LastZSalesTotalCumTL;
    double LastZVATTotalCumTL;
    /**
     * Not part of the stored record; UpdateTotals fills this and the next field from the loaded
     * values each time it runs.
     */
    double OtherSalesTotal;
    double EkuFreeRawCount;
    /**
     * Card sales for receipts; the reports subtract it together with CashSalesTotal from the
     * receipt sum to print the remaining payment amount.
     */
    double CCSalesTotal;
    double CCSlipTotal;
    short OtherFiscalDocCount;
    /**
     * This and the following abort, diplomatic and collection-abort fields form pairs of a double
     * then a short, 10 bytes per pair in the stored layout, and UpdateCmos adds each pair
     * separately.
     */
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
     * Eight shorts, 16 bytes, directly after the collection-abort pair. UpdateCmos copies them
     * from this object instead of adding, and Init leaves them as they are.
     */
    short VATRates[] = new short[8];
    double CollectionTotal;
    short CollectionCount;
    /**
     * Four total-and-count pairs that are stored, read back and merged like the other counters,
     * though none of the report methods prints them.
     */
    double TempTotal01;
    short TempCount01;
    double TempTotal02;
    short TempCount02;
    double TempTotal03;
    short TempCount03;
    double TempTotal04;
    short TempCount04;
    /**
     * The last 2 bytes of every stored copy. WriteCmos() sets it from CalCRC before writing, and
     * CmosRead compares the loaded value with a fresh CRC of the loaded fields.
     */
    short Checksum;
    /**
     * Outside the stored record; RCMOSEx declares a local named Receipt that hides this field
     * inside that method.
     */
    int Receipt;
    int NonFiscalReceiptNo;
    /**
     * Working sums outside the stored record; UpdateTotals zeroes all six and refills them on
     * every call.
     */
    double ReceiptCum = 0;
    double ReceiptVatCum = 0;
    double NewCum = 0;
    double NewVatCum =0;
    double	SlipCum = 0;
    double	SlipVatCum = 0;
    /**
     * Set only by UpdateTotals in this class: ZNumber from fZNumber plus one and EkuNo from the
     * journal sequence number.
     */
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
 	/**
 	 * Outside the stored record; RCMOSEx works with a local Amount that hides this field.
 	 */
 	long Amount;

    /**
     * Prints the report from the fields as they stand, without reading any store first. Each text
     * line goes to cf.print_handler with (1,1,text) and each section gap with (1,0,""). Sections
     * run in order: per-rate receipt totals, daily totals, cumulative totals and their sum with
     * today, document counts and amounts, then invoice, return and collection blocks gated by
     * m_nInvoice, m_nReturn and m_nCollection, journal space when EJRN is set, the previous period
     * when LastZNoTL is positive, and a store footer. It returns 0 unless a negative rate total
     * ends the program first.
     */
    public int PrintCmosContents(){
    	CFiscal cf = new CFiscal();
    	FHeader fh = new FHeader();
    	StringBuffer xdat1 =new StringBuffer();

        int ret = 0;
        double sales_tot = 0;
        double vat_tot = 0;
        short prc[] = new short[8];
        // The percentage table from CFiscal drives both rate loops; prc[i] is read for every slot
        // the loops reach, so the returned array must have at least as many entries as the loop
        // visits.
        prc = cf.GetVatPercentages();
        
        String xdat = new String();
        
        xdat = "F\u0130\u015eL\u0130 SATI\u015eLAR" ;
        cf.print_handler(1,1,xdat);
        xdat = fiscal_tbl[20];
        cf.print_handler(1,1,xdat);
        cf.print_handler(1,0,"");
        // Slot 0 is always printed; after it the first zero percentage ends the table. Example:
        // percentages {1, 8, 18, 0, 20, ...} print slots 0 to 2 only, so slot 4 is neither printed
        // nor added to the sums even if it holds an amount.
        for( int i=0; i<8; i++ ) {
        	if( prc[i]==0 && i!=0 ) break;
        	// A negative receipt total in any printed slot logs the message and ends the whole
        	// program with exit status 9216; nothing after this point is printed.
        	if(ReceiptSalesTotal[i]<0){
        		
    			System.out.println("KDV GRUBU SATIS TOPLAMINDA NEGATIF DEGER!!!!");
    			ErrorLog("KDV GRUBU SATIS TOPLAMINDA NEGATIF DEGER!!!!");
    			System.exit(9216);
    		
            }
           // Each rate takes two lines built from columns of width 9, 9 and 20: the percentage
           // prefixed with '%', a label, and the amount; the VAT line below leaves the first
           // column blank.
           xdat = new StringBuilder().append(righteditTxt((new StringBuilder("%")).append(Short.toString(prc[i])).toString(), 9)).append(righteditTxt(xdat = fiscal_tbl[21], 9)).append(editTxt(ReceiptSalesTotal[i], 20)).toString();
           cf.print_handler(1,1,xdat);
           xdat = (new StringBuilder()).append(righteditTxt(" ", 9)).append(righteditTxt(fiscal_tbl[22], 9)).append(editTxt(ReceiptVATTotal[i], 20)).toString();
           cf.print_handler(1,1,xdat);
            cf.print_handler(1,0,"");
            // Only printed slots feed these sums, so sales_tot and vat_tot hold the day's receipt
            // totals across the rates shown in the table.
            sales_tot += ReceiptSalesTotal[i];
            vat_tot += ReceiptVATTotal[i];
        }

        xdat = new StringBuilder().append("** G\u00dcNL\u00dcK TOPLAMLAR **").toString();
       	// Daily totals print label and value on separate lines, each starting with '>', with the
       	// amounts at width 19.
       	xdat = (new StringBuilder()).append(">").append(fiscal_tbl[28]).toString();
        cf.print_handler(1, 1,xdat);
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
        // The stored cumulative values are printed as they are; the next block adds today's
        // printed sums to them, for example 2,500.00 today plus 40,000.00 cumulative prints
        // 42,500.00.
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[32], 18)).append(editTxt(SalesTotalCum, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[33], 18)).append(editTxt(VATTotalCum, 20)).toString();
        cf.print_handler(1, 1,xdat);
        cf.print_handler(1, 0,"");

        xdat = fiscal_tbl[34];
        cf.print_handler(1, 1,xdat);
        // The sum uses sales_tot from the first loop, so a rate slot skipped there is also missing
        // from this grand total.
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[35], 18)).append(editTxt(sales_tot + SalesTotalCum, 20)).toString();
        cf.print_handler(1, 1,xdat);
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[36], 18)).append(editTxt(vat_tot + VATTotalCum, 20)).toString();
        cf.print_handler(1, 1,xdat);
        cf.print_handler(1, 0,"");

        xdat = fiscal_tbl[38];
        cf.print_handler(1, 1,xdat);
        // Document counts follow; the column widths change from 18 and 20 to 20 and 18, and to 28
        // and 10 for AbortFiscalDocumentCount, each pair still adding up to 38 characters.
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
        // The amount paid neither in cash nor by card, derived as the receipt sum minus
        // CashSalesTotal and CCSalesTotal; with sales_tot 1,000.00, cash 600.00 and card 300.00 it
        // prints 100.00.
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[26], 19)).append(editTxt(sales_tot-CashSalesTotal-CCSalesTotal, 19)).toString();
        cf.print_handler(1, 1,xdat);
        
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[40], 18)).append(editTxt(AbortTotal, 20)).toString();
        cf.print_handler(1, 1,xdat);
        cf.print_handler(1, 0,"");

        // The invoice block runs only for a non-zero m_nInvoice; it reuses sales_tot and vat_tot
        // for the slip sums and zeroes both first.
        if(m_nInvoice != 0)
        {
        	xdat="--------------------------------------";
            cf.print_handler(1, 1,xdat);
            xdat = fiscal_tbl[37];
            cf.print_handler(1, 1,xdat);
            xdat = fiscal_tbl[20];
            cf.print_handler(1, 1,xdat);
            cf.print_handler(1, 0,"");
            vat_tot = 0;
            sales_tot=0;
            // Same stop rule as the receipt loop, but slip totals get no negative-value check and
            // a negative slip amount is printed and summed like any other.
            for( int i=0; i<8; i++ ) {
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

        // These invoice lines print whether or not the block above ran; when it did not, sales_tot
        // and vat_tot still hold the receipt sums from the first loop and are printed here as they
        // are.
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

        // Return counts and amounts print only for a non-zero m_nReturn, each block closed by a
        // line holding a single space.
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

        // Collection counts and amounts print only for a non-zero m_nCollection, with no trailing
        // blank line of their own.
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
        // The non-fiscal document count prints as stored here, while the overload taking an int
        // prints one more.
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[46], 19)).append(editTxt(NoneFiscalDocCount, 19)).toString();
        cf.print_handler(1,1,xdat);
        xdat = " ";
        cf.print_handler(1,1,xdat);

        // DaysRemaining goes through editTxt0, the formatter this method also uses for the abort
        // counts and the previous-period amounts.
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[47], 18)).append(editTxt0(DaysRemaining, 20)).toString();
        cf.print_handler(1,1,xdat);
        // Free journal space comes from field 4 of objEJournal.ReadStatusLine(); Integer.parseInt
        // throws NumberFormatException on non-numeric text, which is not caught here and ends the
        // report at this line.
        if(EJRN)
        {
        	String []aa = objEJournal.ReadStatusLine();
        	int free = Integer.parseInt(aa[4]);
        	// The raw value is divided by 40 with integer division both for printing and for the
        	// warning test; a raw 1,999,999 prints 49,999.
        	xdat = (new StringBuilder()).append(righteditTxt("EK\u00dc BO\u015e SATIR SAY.", 18)).append(editTxt0( free/40 , 20)).toString();
        	cf.print_handler(1,1,xdat);
        	// warn when the electronic journal is running out of free lines
        	if(free/40 < 50000)
        	{
        		// Example: a raw free count of 1,800,000 gives 45,000, below 50,000, so the raw
        		// figure is logged and the warning line printed; 2,000,000 gives exactly 50,000
        		// and prints no warning.
        		ErrorLog("Free Space in EJ:"+free);
        		xdat=">*EK\u00dc'Y\u00dc DE\u011ei\u015eTiRiN*";
        		cf.print_handler(1,1,xdat);
        	}
				 
        }

        // ResetCount closes the counter section, followed by a blank line before the optional
        // previous-period section.
        xdat = (new StringBuilder()).append(righteditTxt(fiscal_tbl[48], 18)).append(editTxt(ResetCount, 20)).toString();
        cf.print_handler(1,1,xdat);
        cf.print_handler(1,0,"");

        // The previous-period block is framed by dashed lines; LastZDateTL is an int turned into
        // text by cf.PackedDateToString before being padded like the amounts.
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

        // fh.read() loads the header before RegisterNumber is tested; a register number of 999
        // leaves the footer out entirely.
        fh.read();
        if( fh.RegisterNumber != 999 ) {
        	if(Struc.EJRN)
        	{
        		
        		// With EJRN set, the footer line joins the store label and STO filled to 20
        		// characters with the register label and REG filled to 18, and is followed by a
        		// blank line.
        		xdat=FmtIo.rightFill((new StringBuilder()).append(fiscal_tbl[49]).append(" ").append(STO).toString(), 20, ' ') + FmtIo.leftFill((new StringBuilder()).append(fiscal_tbl[50]).append(" ").append(REG).toString(), 18, ' ');
           
        		cf.print_handler(1,1,xdat);
        		cf.print_handler(1,1,"");
        		// xdat is replaced here and printed by the shared call after the else, so the EJRN
        		// path prints the store line first and this journal sequence and Z number line
        		// last.
        		xdat=FmtIo.rightFill((new StringBuilder("EK\u00dc NO :")).append(CEJournal.getEJSequenceNumber()).toString(),20 , ' ') + FmtIo.leftFill((new StringBuilder("Z NO : ")).append(CEJournal.getZNumber()).toString(), 18, ' ');
        	}
        	else
        	{
        		// Without EJRN the footer is a single unpadded line joining the store and register
        		// labels with their values.
        		xdat = (new StringBuilder()).append(fiscal_tbl[49]).append(" ").append(STO).append(" ").append(fiscal_tbl[50]).append(" ").append(REG).toString();
           
        	}
        		cf.print_handler(1,1,xdat);
        		cf.print_handler(1,1,"");
        		
         }

        return 0;
    }

	
	/**
	 * Number of VAT rate slots; only the overload taking an int uses this constant, while the
	 * other methods write the same bound as the literal 8.
	 */
	public static final int VAT_LEVELS = 8;
	
	
	
	

	/**
	 * Variant that first reloads every field through ReadCmos() and prints with the static
	 * CFiscal.NetPrint instead of print_handler. The section order matches the no-argument
	 * version, with two differences: the non-fiscal document count prints as NoneFiscalDocCount +
	 * 1, and the EJRN footer is one line with the journal and Z numbers appended after the
	 * register.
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

		// ReadCmos() returns only after CmosRead succeeds, prompting through CMOSError after each
		// double failure, so the report always prints freshly loaded values; the integer it
		// returns lands in i, which the loop below then reuses as its index.
		i = ReadCmos();
			
			// GetVatPercentages is called through the class here, while the other two report
			// methods call it through an instance.
			prc = CFiscal.GetVatPercentages();
			
			xdat = "FİŞLİ SATIŞLAR";
			CFiscal.NetPrint(1, 1, xdat);
			xdat = fiscal_tbl[20];
			CFiscal.NetPrint(1, 1, xdat);
			CFiscal.NetPrint(1, 0, "");
			
			// The stop rule sits in the loop header: slot 0 always runs, and later slots run while
			// prc[i] is non-zero and i is below VAT_LEVELS. Percentages {18, 8, 0, ...} print
			// slots 0 and 1.
			for (i = 0; (i < VAT_LEVELS) && ((prc[i] != 0) || (i == 0)); i++) {
				if (ReceiptSalesTotal[i] < 0) {
					// Same rule as the no-argument version: a negative receipt total logs the
					// message and ends the program with status 9216 before anything else prints.
					System.out.println("KDV GRUBU SATIS TOPLAMINDA NEGATIF DEGER!!!!");
					ErrorLog("KDV GRUBU SATIS TOPLAMINDA NEGATIF DEGER!!!!");
					System.exit(9216);
				}
				xdat = righteditTxt("%" + Short.toString(prc[i]), 9) + righteditTxt(xdat = fiscal_tbl[21], 9) + editTxt(ReceiptSalesTotal[i], 20);
				CFiscal.NetPrint(1, 1, xdat);
				xdat = righteditTxt(" ", 9) + righteditTxt(fiscal_tbl[22], 9) + editTxt(ReceiptVATTotal[i], 20);
				CFiscal.NetPrint(1, 1, xdat);
				CFiscal.NetPrint(1, 0, "");
				// Only slots printed above feed sales_tot and vat_tot, which later feed the daily,
				// grand-total and remaining-payment lines.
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
			// Grand totals add the printed daily sums to the stored cumulative values, e.g.
			// 1,200.00 plus 80,000.00 prints 81,200.00.
			xdat = righteditTxt(fiscal_tbl[35], 18) + editTxt(sales_tot + SalesTotalCum, 20);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[36], 18) + editTxt(vat_tot + VATTotalCum, 20);
			CFiscal.NetPrint(1, 1, xdat);
			CFiscal.NetPrint(1, 0, "");
			
			xdat = fiscal_tbl[38];
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[39], 18) + editTxt(ReceiptCount, 20);
			CFiscal.NetPrint(1, 1, xdat);
			// The document-count column widths shift between 18/20, 20/18 and 28/10 as in the
			// no-argument version, keeping each line at 38 characters.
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
			// Remaining payments derived as receipt sum minus cash and card, e.g. 750.00 - 500.00
			// - 200.00 prints 50.00.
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
				// The chained assignment zeroes both sums before they are reused for slip totals;
				// without the invoice block they keep the receipt sums for the invoice lines
				// below.
				vat_tot = sales_tot = 0;
				// Slip loop shares the receipt loop's stop rule but makes no negative-value check.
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
			// These invoice lines print even when m_nInvoice is zero, with sales_tot and vat_tot
			// then still holding the receipt sums.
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
			// Return block appears only for a non-zero m_nReturn and ends with a single-space
			// line.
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
			// Prints one more than the stored count, so a stored 12 appears as 13; the no-argument
			// version prints the stored value itself.
			xdat = righteditTxt(fiscal_tbl[46], 19) + editTxt(NoneFiscalDocCount + 1, 19);
			CFiscal.NetPrint(1, 1, xdat);
			xdat = " ";
			CFiscal.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[47], 18) + editTxt0(DaysRemaining, 20);
			CFiscal.NetPrint(1, 1, xdat);
			
			if (Struc.EJRN == true) {
				// Field 4 of the journal status line is parsed as an int; non-numeric text throws
				// NumberFormatException, which is not caught here.
				String[] tmp = objEJournal.ReadStatusLine();

				// From here on i holds the raw free-space figure, not a loop index.
				i = Integer.parseInt(tmp[4]);

				// Integer division by 40 before printing; a raw 2,000,039 prints 50,000.
				xdat = righteditTxt("EKÜ BOŞ SATIR SAY.", 18) + editTxt0((i / 40), 20);
				CFiscal.NetPrint(1, 1, xdat);

				// Warns when the divided figure is below 50,000; a raw 1,999,999 gives 49,999 and
				// triggers the log entry and warning line, while 2,000,000 does not.
				if ((i / 40) < 50000) {
					ErrorLog("Free Space in EJ:" + i);
					xdat = ">*EKÜ'YÜ DEĞiŞTiRiN*";
					CFiscal.NetPrint(1, 1, xdat);
				}

			}
			
			xdat = righteditTxt(fiscal_tbl[48], 18) + editTxt(ResetCount, 20);
			CFiscal.NetPrint(1, 1, xdat);
			CFiscal.NetPrint(1, 0, "");
			
			if (LastZNoTL > 0) {
				CFiscal.NetPrint(1, 1, "----------------------------------------");
				// The two literals join into the same "** ... **" heading the other report methods
				// print in one piece.
				CFiscal.NetPrint(1, 1, "*" + "* ÖNCEKİ DÖNEM TL DEĞERLERİ **");
				xdat = righteditTxt("SON Z NO", 18) + editTxt(LastZNoTL, 20);
				CFiscal.NetPrint(1, 1, xdat);
				// The packed int date is converted to text before being padded like an amount.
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
			// A register number of 999 suppresses the footer; here it is read through the FHeader
			// class name after fh.read() has run on the instance.
			if (FHeader.RegisterNumber != 999) {
				if (Struc.EJRN == true) {
					// With EJRN the whole footer is one line: store, register, the journal
					// sequence number and the Z number from CEJournal, separated by fixed labels.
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

	// CMOS totals record: printed as a report and loaded from the CMOS data file.

	public int PrintCmosContents2(int nCheck) {
		// Prints from the fields as they stand, without reading any store, through CF.NetPrint and
		// in a shorter order than the other two versions: no heading before the rate table, cash
		// and card lines right after it, an extra fiscal_tbl[27] line, and the counts after the
		// invoice block. A negative rate total is only logged and printing continues.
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

		// Same stop rule as the other versions: slot 0 always prints, and the first zero
		// percentage after it ends the table.
		for (int j=0; (j<8  && (prc[j]!=0 || j==0)); j++) {
			// Here a negative rate total is logged and printed to the console only; the slot is
			// still printed and added to the sums.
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
		
		// Remaining payments derived as receipt sum minus cash and card totals, e.g. 1,000.00 -
		// 600.00 - 300.00 prints 100.00.
		xdat = righteditTxt(fiscal_tbl[26],19) + editTxt(sales_tot - CashSalesTotal - CCSalesTotal,19);
		CF.NetPrint(1, 1, xdat);
		// Receipt sum minus VoidTotal, e.g. 1,000.00 in sales and 50.00 in voids prints 950.00;
		// only this version prints this line.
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
		// Grand totals add the printed receipt sums to the stored cumulative values, as in the
		// other versions.
		xdat = righteditTxt(fiscal_tbl[35],18) + editTxt(sales_tot + SalesTotalCum,20);
		CF.NetPrint(1,1, xdat);
		xdat = righteditTxt(fiscal_tbl[36],18) + editTxt(vat_tot + VATTotalCum,20);
		CF.NetPrint(1, 1, xdat);
		CF.NetPrint(1, 0, "");

		// Invoice block for a non-zero m_nInvoice: heading, rate heading and slip totals per slot,
		// with sales_tot and vat_tot zeroed and refilled from the slip arrays.
		if(m_nInvoice!=0)
		{
			xdat = fiscal_tbl[37];
			CF.NetPrint(1, 1, xdat);
			xdat = fiscal_tbl[20];
			CF.NetPrint(1, 1, xdat);
			CF.NetPrint(1, 0, "");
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
		xdat = righteditTxt(fiscal_tbl[41],20) + editTxt(AbortCount,18);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[77],28) + editTxt(AbortFiscalDocumentCount,10);
		CF.NetPrint(1, 1, xdat);
		// Prints sales_tot, which is the slip sum when the invoice block ran and the receipt sum
		// when it did not.
		xdat = righteditTxt(fiscal_tbl[42],18) + editTxt(sales_tot,20);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[43],18) + editTxt(SlipCount,20);
		CF.NetPrint(1, 1, xdat);
		
		// In this version the return block prints only the total and the count, with no abort
		// figures.
		if(m_nReturn!=0)
		{
			xdat = righteditTxt(fiscal_tbl[44],18) + editTxt(ReturnTotal,20);
			CF.NetPrint(1, 1, xdat);
			xdat = righteditTxt(fiscal_tbl[45],18) + editTxt(ReturnCount,20);
			CF.NetPrint(1, 1, xdat);
		}
		// In this version the collection block prints only the total and the count, with no abort
		// figures.
		if(m_nCollection!=0)
		{
			xdat = righteditTxt("TAHSİLAT MAK. TOP",18) + editTxt(CollectionTotal,20);
			CF.NetPrint(1, 1, xdat);
			xdat = righteditTxt("TAHSİLAT MAK. AD.",18) + editTxt(CollectionCount,20);
			CF.NetPrint(1, 1, xdat);
		}

		// Card slip total prints whatever the invoice setting is.
		xdat = righteditTxt("KREDİ KARTI TOP",18) + editTxt(CCSlipTotal,20);
		CF.NetPrint(1, 1, xdat);

		xdat = righteditTxt("MALİ DEĞERLİ FİŞ AD.",20) + editTxt(OtherFiscalDocCount,18);
		CF.NetPrint(1, 1, xdat);	
		
		// NoneFiscalDocCount prints as stored, followed by a blank line.
		xdat = righteditTxt(fiscal_tbl[46],19) + editTxt(NoneFiscalDocCount,19);
		CF.NetPrint(1, 1, xdat);
		CF.NetPrint(1, 0, "");

		xdat = righteditTxt(fiscal_tbl[47],18) + editTxt0(DaysRemaining,20);
		CF.NetPrint(1, 1, xdat);
		xdat = righteditTxt(fiscal_tbl[48],18) + editTxt(ResetCount,20);
		CF.NetPrint(1, 1, xdat);
		CF.NetPrint(1, 0, "");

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

		// The footer uses FH.StoreNumber and FH.RegisterNumber from the header just read, not STO
		// and REG, never adds journal numbers, and is skipped for register 999.
		FH.read();
		if (FH.RegisterNumber!=999) {
			xdat = fiscal_tbl[49] + "  " + FH.StoreNumber + "        " + fiscal_tbl[50] + " " + FH.RegisterNumber;
			CF.NetPrint(1, 1, xdat);
			CF.NetPrint(1, 1, "");
		}

		return 0;
	}

	
	/**
	 * Loads the first record of Cmos.Dat into the fields in the standard order, applying the same
	 * zero-Z-number rule as the file branch of CmosRead. Opening with "rw" creates an empty
	 * Cmos.Dat when none exists; the first readShort then hits end of file and every field keeps
	 * its value. Other IOExceptions are dropped silently, no checksum is checked, and the result
	 * is 0 on every path.
	 */
	int RCMOSRead(int nErrChk) {
	try {
		RandomAccessFile data_in = new RandomAccessFile("Cmos.Dat", "rw");
		try { 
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
				// fEJNumber takes 2 bytes only while Struc.EJRN is set, so every later offset
				// depends on that flag being the same when the record was written.
				if (Struc.EJRN) {
					fEJNumber = data_in.readShort();
				}
				fZNumber = data_in.readShort();
				// Z number missing in its slot: take the next value and remove the CRC file
				if (fZNumber == 0 && FiscalPtr > 44) {
					// This extra read takes the following 2 bytes as the Z number, so fChecksum
					// and every field after it are read from 2 bytes later than the standard
					// layout places them; e.g. without EJRN fChecksum is read from 350 instead of
					// 348.
					fZNumber = data_in.readShort();
					try {
						// With CRC gone, CmosRead no longer reports a checksum mismatch until the
						// next WriteCmos() creates the marker file again.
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
				// VATRates takes eight consecutive shorts, 16 bytes, between the collection-abort
				// count and the collection total.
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
				// The stored Checksum is loaded but not compared with anything in this method.
				Checksum = data_in.readShort();
				// closed after the first record; the next read fails and ends the loop
				data_in.close();
			} while (true);
		} catch (EOFException e) {data_in.close();}
		
	} catch (IOException e) {}
	return 0;
	}

	// Handles reading and writing of the CMOS record
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    public int RCMOSEx (int spec) {
        
        // Copies the current transaction values held by CFiscal into fixed CMOS offsets, one typed
        // write each, after echoing them to standard output. The declared types pick the overloads
        // and sizes: Amount long, 8 bytes; Data and EJN short, 2; Nonfiscal and Receipt int, 4;
        // TraMode byte, 1. These locals hide the Amount and Receipt fields, which stay untouched.
        long Amount;
        short Data, EJN;
        int Nonfiscal, Receipt;
        
        char Flag;
        
        byte TraMode;
                
        CFiscal fis = new CFiscal( );
        Amount = CFiscal.GetRAmount( );
        Data   = fis.GetRData( );
        Flag   = CFiscal.GetRFlag( );
        Nonfiscal = CFiscal.GetRNonFiscalReceiptNo( );
        Receipt   = CFiscal.GetRReceipt( );
        EJN       = CFiscal.GetREJNo( );
        TraMode   = CFiscal.GetTraMode( );
                
        System.out.println("Data:" + Data );
        System.out.println("Flag:" + Flag );
        System.out.println("NonfiscalDoc:" + Nonfiscal );
        System.out.println("Receipt:" + Receipt );
        System.out.println("EJN:" + EJN );
        System.out.println("TraMode:" + TraMode );
        
        // (byte)Flag selects the one-byte overload; a char argument would widen to int and write
        // four bytes at OFFSET_FLAG. WriteOnlyCmos writes only to the fiscal and Fiscal_2 stores.
        // The && chain stops at the first non-zero result and returns 0x6300, leaving the later
        // offsets unwritten.
        if ( WriteOnlyCmos( (byte)Flag,  OFFSET_FLAG ) 		  == 0 &&
             WriteOnlyCmos( Amount,  	 OFFSET_AMOUNT ) 		  == 0 &&
             WriteOnlyCmos( Data,  		 OFFSET_DATA ) 		  == 0 &&
             WriteOnlyCmos( Nonfiscal,   OFFSET_NONFISCALRECEIPTNO ) == 0 &&
             WriteOnlyCmos( EJN,         OFFSET_EJOURNAL ) 	  == 0 &&
             WriteOnlyCmos( Receipt,     OFFSET_RECEIPT )       == 0 &&
             WriteOnlyCmos( TraMode,     OFFSET_TRAMODE )       == 0){
        	return 0;
                    
        } else{
        	return 0x6300;
        }
                
    }
    
    /**
     * Writes the current cmos record through FiscalIo for fiscal objects and
     * as a message to the serial fiscal unit for Fiscal_2 objects
     *    
     * @return 6 on a FiscalIo write error, otherwise 0
     */
    
    public int RCMOSWrite (int spec) 
    {
        
        // The fiscal path writes the whole record with Checksum as it stands; unlike WriteCmos()
        // this method does not recompute it first.
        if (fiscal){
            
            try
            { 
            	// The new instance is not kept; every write below is a static FiscalIo call, ended
            	// by FiscalIo.close().
            	new FiscalIo( 'C' );
                                
                FiscalIo.writeShort( RecordType );
                FiscalIo.writeInt( Date ); 	// Fiscaldate
                FiscalIo.writeDouble( ReceiptSalesTotal[0] );
                FiscalIo.writeDouble( ReceiptSalesTotal[1] );
                FiscalIo.writeDouble( ReceiptSalesTotal[2] );
                FiscalIo.writeDouble( ReceiptSalesTotal[3] );
                FiscalIo.writeDouble( ReceiptSalesTotal[4] );
                FiscalIo.writeDouble( ReceiptSalesTotal[5] );
                FiscalIo.writeDouble( ReceiptSalesTotal[6] );
                FiscalIo.writeDouble( ReceiptSalesTotal[7] );
                FiscalIo.writeDouble( ReceiptVATTotal[0] );
                FiscalIo.writeDouble( ReceiptVATTotal[1] );
                FiscalIo.writeDouble( ReceiptVATTotal[2] );
                FiscalIo.writeDouble( ReceiptVATTotal[3] );
                FiscalIo.writeDouble( ReceiptVATTotal[4] );
                FiscalIo.writeDouble( ReceiptVATTotal[5] );
                FiscalIo.writeDouble( ReceiptVATTotal[6] );
                FiscalIo.writeDouble( ReceiptVATTotal[7] );
                FiscalIo.writeDouble( CashSalesTotal );
                FiscalIo.writeDouble( DiscountTotal );
                FiscalIo.writeDouble( VoidTotal );
                FiscalIo.writeDouble( ReturnTotal );
                FiscalIo.writeDouble( AbortTotal );
                FiscalIo.writeShort( AbortCount );
                FiscalIo.writeShort( AbortFiscalDocumentCount );
                FiscalIo.writeShort( ReceiptCount );
                FiscalIo.writeDouble( SlipSalesTotal[0] );
                FiscalIo.writeDouble( SlipSalesTotal[1] );
                FiscalIo.writeDouble( SlipSalesTotal[2] );
                FiscalIo.writeDouble( SlipSalesTotal[3] );
                FiscalIo.writeDouble( SlipSalesTotal[4] );
                FiscalIo.writeDouble( SlipSalesTotal[5] );
                FiscalIo.writeDouble( SlipSalesTotal[6] );
                FiscalIo.writeDouble( SlipSalesTotal[7] );
                FiscalIo.writeDouble( SlipVATTotal[0] );
                FiscalIo.writeDouble( SlipVATTotal[1] );
                FiscalIo.writeDouble( SlipVATTotal[2] );
                FiscalIo.writeDouble( SlipVATTotal[3] );
                FiscalIo.writeDouble( SlipVATTotal[4] );
                FiscalIo.writeDouble( SlipVATTotal[5] );
                FiscalIo.writeDouble( SlipVATTotal[6] );
                FiscalIo.writeDouble( SlipVATTotal[7] );
                FiscalIo.writeShort( SlipCount );
                FiscalIo.writeShort( NoneFiscalDocCount );
                FiscalIo.writeShort( ReturnCount );
                FiscalIo.writeShort( DaysRemaining );
                FiscalIo.writeShort( ResetCount );
                FiscalIo.writeShort( LineCount );
                FiscalIo.writeShort( FiscalPtr );
                FiscalIo.writeShort( fRecordType );
                FiscalIo.writeInt( fDate );
                FiscalIo.writeDouble( fSalesTotal );
                FiscalIo.writeDouble( fVATTotal );
                FiscalIo.writeShort( fReceiptCount );
                // The optional fEJNumber slot follows Struc.EJRN exactly as the readers do, so
                // reader and writer must run with the same flag value.
                if (Struc.EJRN){
                	FiscalIo.writeShort( fEJNumber );
                }
                FiscalIo.writeShort( fZNumber );
                FiscalIo.writeShort( fChecksum );
                FiscalIo.writeDouble( SalesTotalCum );
                FiscalIo.writeDouble( VATTotalCum );
                FiscalIo.writeShort( LastZNoTL );
                FiscalIo.writeInt( LastZDateTL );
                FiscalIo.writeDouble( LastZSalesTotalCumTL );
                FiscalIo.writeDouble( LastZVATTotalCumTL );
                FiscalIo.writeDouble( CCSalesTotal );
                FiscalIo.writeDouble( CCSlipTotal );
                FiscalIo.writeShort( OtherFiscalDocCount );
                FiscalIo.writeDouble( SlipAbortTotal );
                FiscalIo.writeShort( SlipAbortCount );
                FiscalIo.writeDouble( ReturnAbortTotal );
                FiscalIo.writeShort( ReturnAbortCount );
                FiscalIo.writeDouble( DiplomaticTotal );
                FiscalIo.writeShort( DiplomaticCount );
                FiscalIo.writeDouble( DiplomaticAbortTotal );
                FiscalIo.writeShort( DiplomaticAbortCount );
                FiscalIo.writeDouble( CollectionAbortTotal );
                FiscalIo.writeShort( CollectionAbortCount );
                for ( int i = 0; i < 8; i++ ){
                	FiscalIo.writeShort( VATRates[i]);
                }
                FiscalIo.writeDouble( CollectionTotal );
                FiscalIo.writeShort( CollectionCount );
                FiscalIo.writeDouble( TempTotal01 );
                FiscalIo.writeShort( TempCount01 );
                FiscalIo.writeDouble( TempTotal02 );
                FiscalIo.writeShort( TempCount02 );
                FiscalIo.writeDouble( TempTotal03 );
                FiscalIo.writeShort( TempCount03 );
                FiscalIo.writeDouble( TempTotal04 );
                FiscalIo.writeShort( TempCount04 );
                // Checksum is the last field written, matching its position in every reader.
                FiscalIo.writeShort( Checksum ); 
                FiscalIo.close( );
                 
                
            }
            catch ( IOException e )
            {
                ErrorLog("Cmos  write error :"+e.getMessage());
                ErrorLog( e );
                return 6;     
            }        	
        }
        
        if (Fiscal_2){
        	
            try
            { 
            	ByteArrayOutputStream  baos;
                  
                // The message body starts with offset 0 and length CMOS_CRC_SIZE + 2, then the
                // record in the same field order as the file; the fields alone add up to 524 bytes
                // without EJRN and 526 with it.
                java.io.DataOutputStream  data_out = new DataOutputStream( baos = new ByteArrayOutputStream( ));
                
                data_out.writeInt( 0 );
                data_out.writeInt( CMOS_CRC_SIZE + 2);
                data_out.writeShort( RecordType );
                data_out.writeInt( Date ); // Fiscaldate
                data_out.writeDouble( ReceiptSalesTotal[0] );
                data_out.writeDouble( ReceiptSalesTotal[1] );
                data_out.writeDouble( ReceiptSalesTotal[2] );
                data_out.writeDouble( ReceiptSalesTotal[3] );
                data_out.writeDouble( ReceiptSalesTotal[4] );
                data_out.writeDouble( ReceiptSalesTotal[5] );
                data_out.writeDouble( ReceiptSalesTotal[6] );
                data_out.writeDouble( ReceiptSalesTotal[7] );
                data_out.writeDouble( ReceiptVATTotal[0] );
                data_out.writeDouble( ReceiptVATTotal[1] );
                data_out.writeDouble( ReceiptVATTotal[2] );
                data_out.writeDouble( ReceiptVATTotal[3] );
                data_out.writeDouble( ReceiptVATTotal[4] );
                data_out.writeDouble( ReceiptVATTotal[5] );
                data_out.writeDouble( ReceiptVATTotal[6] );
                data_out.writeDouble( ReceiptVATTotal[7] );
                data_out.writeDouble( CashSalesTotal );
                data_out.writeDouble( DiscountTotal );
                data_out.writeDouble( VoidTotal );
                data_out.writeDouble( ReturnTotal );
                data_out.writeDouble( AbortTotal );
                data_out.writeShort( AbortCount );
                data_out.writeShort( AbortFiscalDocumentCount );
                data_out.writeShort( ReceiptCount );
                data_out.writeDouble( SlipSalesTotal[0] );
                data_out.writeDouble( SlipSalesTotal[1] );
                data_out.writeDouble( SlipSalesTotal[2] );
                data_out.writeDouble( SlipSalesTotal[3] );
                data_out.writeDouble( SlipSalesTotal[4] );
                data_out.writeDouble( SlipSalesTotal[5] );
                data_out.writeDouble( SlipSalesTotal[6] );
                data_out.writeDouble( SlipSalesTotal[7] );
                data_out.writeDouble( SlipVATTotal[0] );
                data_out.writeDouble( SlipVATTotal[1] );
                data_out.writeDouble( SlipVATTotal[2] );
                data_out.writeDouble( SlipVATTotal[3] );
                data_out.writeDouble( SlipVATTotal[4] );
                data_out.writeDouble( SlipVATTotal[5] );
                data_out.writeDouble( SlipVATTotal[6] );
                data_out.writeDouble( SlipVATTotal[7] );
                data_out.writeShort( SlipCount );
                data_out.writeShort( NoneFiscalDocCount );
                data_out.writeShort( ReturnCount );
                data_out.writeShort( DaysRemaining );
                data_out.writeShort( ResetCount );
                data_out.writeShort( LineCount );
                data_out.writeShort( FiscalPtr );
                data_out.writeShort( fRecordType );
                data_out.writeInt( fDate );
                data_out.writeDouble( fSalesTotal );
                data_out.writeDouble( fVATTotal );
                data_out.writeShort( fReceiptCount );
                if (Struc.EJRN){
                	data_out.writeShort( fEJNumber );
                }
                data_out.writeShort( fZNumber );
                data_out.writeShort( fChecksum );
                data_out.writeDouble( SalesTotalCum );
                data_out.writeDouble( VATTotalCum );
                data_out.writeShort( LastZNoTL );
                data_out.writeInt( LastZDateTL );
                data_out.writeDouble( LastZSalesTotalCumTL );
                data_out.writeDouble( LastZVATTotalCumTL );
                data_out.writeDouble( CCSalesTotal );
                data_out.writeDouble( CCSlipTotal );
                data_out.writeShort( OtherFiscalDocCount );
                data_out.writeDouble( SlipAbortTotal );
                data_out.writeShort( SlipAbortCount );
                data_out.writeDouble( ReturnAbortTotal );
                data_out.writeShort( ReturnAbortCount );
                data_out.writeDouble( DiplomaticTotal );
                data_out.writeShort( DiplomaticCount );
                data_out.writeDouble( DiplomaticAbortTotal );
                data_out.writeShort( DiplomaticAbortCount );
                data_out.writeDouble( CollectionAbortTotal );
                data_out.writeShort( CollectionAbortCount );
                for ( int i = 0; i < 8; i++ ){
                	data_out.writeShort( VATRates[i]);
                }
                data_out.writeDouble( CollectionTotal );
                data_out.writeShort( CollectionCount );
                data_out.writeDouble( TempTotal01 );
                data_out.writeShort( TempCount01 );
                data_out.writeDouble( TempTotal02 );
                data_out.writeShort( TempCount02 );
                data_out.writeDouble( TempTotal03 );
                data_out.writeShort( TempCount03 );
                data_out.writeDouble( TempTotal04 );
                data_out.writeShort( TempCount04 );
                data_out.writeShort( Checksum ); 
                
                int ret;
                
                // Command byte 83 is the ASCII 'S' that WriteCmos() also sends; the read requests
                // in this class use 82.
                ret = serFiscal.SendAndReceiveMessage((byte) 83, baos.toByteArray());
                
                // A non-zero reply counts as a refusal: the link message is shown through
                // gui.clearLink, or printed with a wait for one console byte when that throws, and
                // then WriteCmos() rewrites the whole record with a freshly computed Checksum.
                if (ret!=0) 
                { 
                    ErrorLog("Cmos  Write error (NAK)");                        
                    try
                    {
                    	gui.clearLink(Mnemo.getInfo( 14 ), 5 );  
                    }
                    catch ( Exception ge ){
                    	System.out.println(Mnemo.getInfo( 14 ));
                    	try{
                    		System.in.read( );
                    	} catch (Exception e3){
                    	}
                    }                          
                    // WriteCmos() retries until the device accepts the record, so this call may
                    // block through several prompts before control comes back here.
                    WriteCmos();
                }
                
                data_out.close( );
             
            }
            catch ( IOException e )
            {
                ErrorLog("Cmos  write error :"+e.getMessage());
                ErrorLog( e );
                try
                { 
                	gui.clearLink( Mnemo.getInfo( 14 ), 5 );                       
                }
                catch ( Exception ge ){
                	System.out.println( Mnemo.getInfo( 14 ));
                	try{
                		System.in.read( );
                	} catch ( Exception e2 ){}
                }                          
                // An IOException while building or sending takes the same prompt-and-rewrite path;
                // the method still returns 0 afterwards.
                WriteCmos();
                
            }        	
        	
        	
        	
        }        
        // Reaches 0 whenever the fiscal branch did not fail; Fiscal_2 problems are handled by
        // retrying, not through the return value.
        return 0;
    }
    
        
    
    // Reads len bytes at offset from the serial fiscal unit, the Cmos.Dat file
    // or FiscalIo, depending on the configuration
    
    public byte [] Read( int offset, int len ) 
    {
        // Returns len bytes read at offset from each selected store in turn. The buffer starts
        // zero-filled and comes back that way when no branch fills it, for example after a
        // Fiscal_2 refusal or when every read fails; errors are only logged.
        byte [] buf = new byte[len];
        
        if (Fiscal_2){
        	
            try
            {                                                   
                ByteArrayOutputStream baos;  
                DataOutputStream dos = new DataOutputStream ( baos = new ByteArrayOutputStream( ) );
                
                // Request body is the int offset followed by the int length, 8 bytes in all.
                dos.writeInt( offset );
                dos.writeInt( len );
                int ret;
                
                // Command 82 is the ASCII 'R'; the reply data, when accepted, is left by serFiscal
                // in ReturnData.
                ret = serFiscal.SendAndReceiveMessage((byte) 82, baos.toByteArray());
                
                if (ret!=0) 
                {
                    ErrorLog("Cmos  read error (NAK) at offset :"+offset );
                }
                else
                {
                    // buf now refers to serFiscal.ReturnData itself, so its length is whatever the
                    // device returned, not necessarily len, and a later branch reading into buf
                    // writes into that same array.
                    buf = serFiscal.ReturnData;
                }
                
                dos.close( );
                baos.close( );
                
            }
            catch ( IOException e )
            {
                ErrorLog("Cmos  read error at offset :"+ offset +e.getMessage());
                ErrorLog( e );
            }        	
        }
        
        // The mode branches are separate ifs, not else-ifs: with several flags set each one runs
        // in turn, and the last branch that reads decides the content.
        if (file){
            try
            {                                                   
                RandomAccessFile data_in = new RandomAccessFile( "Cmos.Dat","r" );
                // RandomAccessFile.skipBytes does not move past end of file, and read may return
                // fewer than len bytes; positions it does not fill keep their previous contents.
                data_in.skipBytes( offset );
                data_in.read( buf, 0, len );
                data_in.close( );
            }
            catch ( IOException e )
            {
                ErrorLog("Cmos  read error at offset :"+ offset +e.getMessage());
                ErrorLog( e );
            }        	
        }
               
        if (fiscal){
            
            try
            { 
                new FiscalIo( 'C' );
                
                // FiscalIo is again used through static calls after constructing an instance that
                // is not kept.
                FiscalIo.skipBytes( offset );
                FiscalIo.read( buf, 0, len );
                FiscalIo.close( );
            }
            catch ( IOException e )
            {
                ErrorLog("Cmos  read error at offset :"+ offset +e.getMessage());
                ErrorLog( e );
            }
        }
        
        
        return buf;
    }
    
    //Reads Cmos.dat for file based systems and fiscal memory for fiscal objects
    
    public int ReadCmos( int variable, int off )
    {
    	// A non-zero variable forces the read from Cmos.Dat and skips both device branches; its
    	// type picks the overload and the width, here 4 bytes. Example: ReadCmos(1, off) reads the
    	// file's int at off whatever the device flags say, while ReadCmos(0, off) follows the
    	// flags. Failures in the file and fiscal paths are logged and leave 0.
    	int returnvalue = 0;
    	if (FCmos.file || variable != 0){
	    	try
	        {                                       	
	    		// Opened with "rw", so a missing Cmos.Dat is created empty; the readInt then hits
	    		// end of file, which is logged, and 0 is returned.
	    		RandomAccessFile file = new RandomAccessFile( "Cmos.Dat", "rw" );
	    		// skipBytes stops at end of file, so an offset beyond the current length reads
	    		// from wherever the file ends.
	    		file.skipBytes( off );
	    		returnvalue = file.readInt( );
	    		file.close( );
	        }
	        catch ( IOException e )
	        {
	            ErrorLog("Cmos  read error at offset :"+ off +e.getMessage());
	            ErrorLog( e );
	        }
    	}
    	
    	// The fiscal path only logs an IOException; returnvalue keeps the file result or 0.
    	if (fiscal && variable == 0){
    		try{
    			
                new FiscalIo( 'C' );
                FiscalIo.skipBytes( off );
                returnvalue = FiscalIo.readInt( );
                FiscalIo.close( );
    			
    		} catch (IOException e){
    			ErrorLog( e );
    		}
    	}
    	if ( Fiscal_2 && variable == 0){
    		try
    		{ 
    			// Asks the device for 4 bytes at off, using the same 8-byte offset-and-length
    			// request as Read.
    			byte [] buf = new byte [4];
    			
    			ByteArrayOutputStream baos;
    			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream( ) );
    			
    			dos.writeInt( off );
    			dos.writeInt( 4 );
    				
    			int ret;
    		
    			ret = serFiscal.SendAndReceiveMessage((byte) 82, baos.toByteArray());
    		
    			// A refusal is turned into an IOException so it joins the prompt-and-retry path
    			// below.
    			if (ret!=0) { throw new IOException( "FISCAL" ); }
    		
    			buf = serFiscal.ReturnData;
            	
    			dos.close( );
    			baos.close( );
            	
    			DataInputStream dis = new DataInputStream(new ByteArrayInputStream( buf ));
            	
    			// DataInputStream decodes the first 4 reply bytes big-endian, the same order
    			// DataOutputStream used when the value was written.
    			return dis.readInt( );
    		}
    		catch ( IOException e )
    		{
    			ErrorLog( "Cmos  read error at offset :" + off + e.getMessage( ));
    			ErrorLog( e );
    			try
    			{
    				gui.clearLink( Mnemo.getInfo( 14 ), 5 );                       
    			}
    			catch ( Exception ge ){
    				System.out.println( Mnemo.getInfo( 14 ));
                	try{
                		System.in.read( );
                	} catch ( Exception e2 ){}
    			}
    			// Retries by calling itself after the operator acknowledges the link message; it
    			// returns only when a read succeeds, and each failed attempt adds a stack frame.
    			return ReadCmos( variable, off );
    		}
    	}
    
    	return returnvalue;
    }

	/**
	 * Methods that read typed values (long, double, short, byte) and byte arrays
	 * from CMOS storage, using the file, the fiscal device or the serial fiscal
	 * printer.
	 */
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //                                                Cmos READ & WRITE
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Reads a long value in Cmos.
   * 
   * @param variable a non-zero value forces the read from the Cmos file.
   * @param off the position of the reading in the file.
   */
  public long ReadCmos(long variable, int off)
  {
    // Same three-way dispatch as the int overload, reading 8 bytes. The file is opened read-only
    // here, so a missing Cmos.Dat raises FileNotFoundException, which is logged, and 0 is
    // returned; a long literal such as 0L is needed to select this overload.
    long returnvalue = 0;
    if (file || variable != 0)
    {
      try
      {
        // The local named file hides the mode flag of the same name only inside this block.
        RandomAccessFile file = new RandomAccessFile("Cmos.Dat", "r");
        file.skipBytes(off);
        returnvalue = file.readLong(); /* Long */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (fiscal && variable == 0)
    {
      try
      {
        FiscalIo file = new FiscalIo('C'); /* Open Cmos */
        file.skipBytes(off);
        returnvalue = file.readLong(); /* Long */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(e);
      }
    }
    if (Fiscal_2 && variable == 0)
    {
      try
      {
        byte Temp[] = new byte[8];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(off);
        // Requests 8 bytes at off; the reply is decoded big-endian below.
        dos.writeInt(8);
        int sreturn = serFiscal.SendAndReceiveMessage((byte) 82, bos.toByteArray());
        if (sreturn != 0)
        {
          throw new IOException("FISCAL");
        }
        Temp = serFiscal.ReturnData;
        dos.close();
        bos.close();
        ByteArrayInputStream bis = new ByteArrayInputStream(Temp);
        DataInputStream dis = new DataInputStream(bis);

        return dis.readLong(); /* Read Cmos */
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
        try
        {
          gui.clearLink(Mnemo.getInfo(14), 5);
        }
        catch (Exception ge)
        {
          System.out.println(Mnemo.getInfo(14));
          try
          {
            System.in.read();
          }
          catch (Exception gge)
          {
          }
        }
        /* Retry once the link has been restored */
        return ReadCmos(variable, off);
      }
    }
    return returnvalue;
  }

  /**
   * Reads a double value in Cmos.
   * 
   * @param variable a non-zero value forces the read from the Cmos file.
   * @param off the position of the reading in the file.
   */
  public double ReadCmos(double variable, int off)
  {
    // Reads an 8-byte double. The forcing test compares with 0.0, so -0.0 counts as zero and
    // follows the flags, while NaN or 0.5 forces the file path and skips both device branches.
    double returnvalue = 0.0;
    if (file || variable != 0.0)
    {
      try
      {
        // Read-only open: a missing file is logged and 0.0 returned.
        RandomAccessFile file = new RandomAccessFile("Cmos.Dat", "r");
        file.skipBytes(off);
        returnvalue = file.readDouble(); /* Double */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (fiscal && variable == 0.0)
    {
      try
      {
        // Device read through a local FiscalIo instance, opened with 'C' like every other access
        // to the CMOS area.
        FiscalIo file = new FiscalIo('C'); /* Reading CmosStandard Fiscal */
        file.skipBytes(off);
        returnvalue = file.readDouble(); /* Double */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (Fiscal_2 && variable == 0.0)
    {
      try
      {
        byte Temp[] = new byte[8];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(off);
        // Requests 8 bytes; a refusal becomes an IOException and leads to the prompt-and-retry
        // path.
        dos.writeInt(8);
        int sreturn = serFiscal.SendAndReceiveMessage((byte) 82, bos.toByteArray());
        if (sreturn != 0)
        {
          throw new IOException("FISCAL");
        }
        Temp = serFiscal.ReturnData;
        dos.close();
        bos.close();
        ByteArrayInputStream bis = new ByteArrayInputStream(Temp);
        DataInputStream dis = new DataInputStream(bis);

        return dis.readDouble(); /* Read Cmos */
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
        try
        {
          gui.clearLink(Mnemo.getInfo(14), 5);
        }
        catch (Exception ge)
        {
          System.out.println(Mnemo.getInfo(14));
          try
          {
            System.in.read();
          }
          catch (Exception gge)
          {
          }
        }
        /* Retry once the link has been restored */
        return ReadCmos(variable, off);
      }
    }
    return returnvalue;
  }

  /**
   * Reads a short value in Cmos.
   * 
   * @param variable a non-zero value forces the read from the Cmos file.
   * @param off the position of the reading in the file.
   */
  public short ReadCmos(short variable, int off)
  {
    // Reads 2 bytes. A plain 0 argument picks the int overload, so callers pass (short)0 to reach
    // this one and (short) with a non-zero value to force the file read.
    short returnvalue = 0;
    if (file || variable != 0)
    {
      try
      {
        RandomAccessFile file = new RandomAccessFile("Cmos.Dat", "r");
        file.skipBytes(off);
        returnvalue = file.readShort(); /* Short */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (fiscal && variable == 0)
    {
      try
      {
        FiscalIo file = new FiscalIo('C'); /* Open Cmos */
        file.skipBytes(off);
        returnvalue = file.readShort(); /* Short */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (Fiscal_2 && variable == 0)
    {
      try
      {
        byte Temp[] = new byte[2];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(off);
        // Requests 2 bytes at off; the reply is decoded big-endian into a short below.
        dos.writeInt(2);
        int sreturn = serFiscal.SendAndReceiveMessage((byte) 82, bos.toByteArray());
        if (sreturn != 0)
        {
          throw new IOException("FISCAL");
        }
        Temp = serFiscal.ReturnData;
        dos.close();
        bos.close();
        ByteArrayInputStream bis = new ByteArrayInputStream(Temp);
        DataInputStream dis = new DataInputStream(bis);

        return dis.readShort(); /* Read Cmos */
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
        try
        {
          gui.clearLink(Mnemo.getInfo(14), 5);
        }
        catch (Exception ge)
        {
          System.out.println(Mnemo.getInfo(14));
          try
          {
            System.in.read();
          }
          catch (Exception gge)
          {
          }
        }
        /* Retry once the link has been restored */
        return ReadCmos(variable, off);
      }
    }
    return returnvalue;
  }

  /**
   * Reads a byte in Cmos.
   * 
   * @param variable a non-zero value forces the read from the Cmos file.
   * @param off the position of the reading in the file.
   */
  public byte ReadCmos(byte variable, int off)
  {
    // Reads a single byte; (byte)0 follows the mode flags and any non-zero byte forces the file
    // read.
    byte returnvalue = 0;
    if (file || variable != 0)
    {
      try
      {
        RandomAccessFile file = new RandomAccessFile("Cmos.Dat", "r");
        file.skipBytes(off);
        returnvalue = file.readByte(); /* Byte */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (fiscal && variable == 0)
    {
      try
      {
        FiscalIo file = new FiscalIo('C'); /* Open Cmos */
        file.skipBytes(off);
        returnvalue = file.readByte(); /* Byte */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (Fiscal_2 && variable == 0)
    {
      try
      {
        byte Temp[] = new byte[4];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(off);
        // Requests one byte; on acceptance element 0 of the reply is returned directly without
        // further decoding.
        dos.writeInt(1);

        int sreturn; /* Read Cmos */
        sreturn = serFiscal.SendAndReceiveMessage((byte) 82, bos.toByteArray());
        dos.close();
        bos.close();
        // Here the streams are closed before the reply code is checked; a refusal still becomes an
        // IOException and a prompted retry.
        if (sreturn != 0)
        {
          throw new IOException("FISCAL");
        }
        return serFiscal.ReturnData[0];
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
        try
        {
          gui.clearLink(Mnemo.getInfo(14), 5);
        }
        catch (Exception ge)
        {
          System.out.println(Mnemo.getInfo(14));
          try
          {
            System.in.read();
          }
          catch (Exception gge)
          {
          }
        }
        /* Retry once the link has been restored */
        return ReadCmos(variable, off);
      }
    }
    return returnvalue;
  }

  /**
   * Reads a block of bytes from the Cmos.
   * 
   * @param off
   *          the position of the reading in the file
   * @param len
   *          the number of bytes to read
   */
  public byte[] ReadBytesFromCmos(int off, int len)
  {
    // Reads len bytes at off from Cmos.Dat when file is set and from FiscalIo when fiscal is set,
    // the second overwriting the first. There is no Fiscal_2 branch, so in that mode alone the
    // zero-filled tmp is returned; errors are only logged.
    byte returnvalue[] = new byte[len];
    byte tmp[] = new byte[len];
    if (file)
    {
      try
      {
        // Opened with "rw", so a missing Cmos.Dat is created empty and the read leaves tmp
        // zero-filled.
        RandomAccessFile file = new RandomAccessFile("Cmos.Dat", "rw");
        file.skipBytes(off);
        file.read(tmp, 0, len);
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (fiscal)
    {
      try
      {
        FiscalIo file = new FiscalIo('C'); /* Open Cmos */
        file.skipBytes(off);
        file.read(tmp, 0, len);
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    return tmp;
  }

	/**
	 * <p>
	 * A class for operating on the CMOS record.
	 * </p>
	 */
	/** Record type. */

	/** Calendar date. */

	/** Total sales amounts for each VAT code (payment slips + receipts). */

	/** Total VAT amounts for each VAT code (payment slips + receipts). */

	/** Total cash sales amounts. */

	/** Total discount amounts. */

	/** Total cancellation amounts. */

	/** Total return amounts. */

	/** Total aborted amounts. */

	/** Aborted receipts count. */

	/** Count of fiscal documents aborted. */

	/** Issued receipts count. */

	/** Subtotal sales amounts of each VAT code on payment slips. */

	/** Subtotal VAT amounts of each VAT code on payment slips. */

	/** Payment slips count. */

	/** Count of non-fiscal documents. */

	/** Count of return documents. */

	/** Days left before monthly reset. */

	/** Reset count. */

	/** Total lines printed. */

	/** Pointer to black box FIFO. */

	/** Type of last fiscal document. */

	/** Date of last fiscal document. */

	/** Total sales amount of last fiscal document closure. */

	/** Total VAT amount of last fiscal document closure. */

	/** Last fiscal document number. */

	/** Last EJNumber (if EJRN) */

	/** Counter of last closed Z number. */

	/** Checksum of last fiscal document. */

	/** Cumulative sales amount since initial memory creation. */

	/** Cumulative VAT amount since initial memory creation. */

	/** Last monthly reset Z number. */

	/** Date of last monthly reset. */

	/** Total sales amount of last monthly reset. */

	/** Total VAT amount of last monthly reset. */

	/** Total sales amount of credit cards. */

	/** Total slip amount of credit cards. */

	/** Other fiscal document count (GIDA KARTI, YOL PUSULASI ...) */

	/** Total amount of subtotal aborted slips */

	/** Number of subtotal aborted slips */

	/** Total amount of subtotal aborted returns */

	/** Number of subtotal aborted returns */

	/** Total amount of diplomatic receipts */

	/** Number of diplomatic receipts */

	/** Total amount of subtotal aborted diplomatic receipts */

	/** Number of subtotal aborted diplomatic receipts */

	/** Total amount of subtotal aborted collections */

	/** Number of subtotal aborted collections */

	/** VAT Rates */

	/** Total amount of collections */

	/** Number of collections */

	/* Reserved */

	/** Checksum. */

	/**
	 * Serializes the record field by field into a byte array; in fiscal file mode
	 * the bytes of each field are reversed.
	 */
	public byte[] RecordtoByteArray(){
		// Builds the byte image that CalCRC checks. ptr is the running offset, and every copy
		// length must match the field type, 2 for short, 4 for int and 8 for double, or each later
		// field lands in the wrong place and the CRC no longer matches what the stores hold.
		int ptr = 0;
		byte[] data = new byte[CMOS_CRC_SIZE + 2];
		// The Inverse form is used only when fiscal, Fiscal_2 and file are all set; every other
		// combination takes the plain branch.
		if (fiscal && Fiscal_2 && file){
			System.arraycopy(Inverse(toByteArray(this.RecordType)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.Date)),0,data,ptr,4);
			ptr += 4;
			// Worked offsets: RecordType fills bytes 0-1 and Date 2-5, so ReceiptSalesTotal[0]
			// starts at 6 and ReceiptSalesTotal[7] at 62.
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[0])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[1])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[2])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[3])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[4])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[5])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[6])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[7])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[0])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[1])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[2])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[3])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[4])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[5])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[6])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[7])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.CashSalesTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.DiscountTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.VoidTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReturnTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.AbortTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.AbortCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.AbortFiscalDocumentCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.ReceiptCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[0])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[1])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[2])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[3])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[4])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[5])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[6])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[7])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[0])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[1])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[2])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[3])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[4])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[5])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[6])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[7])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.NoneFiscalDocCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.ReturnCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.DaysRemaining)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.ResetCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.LineCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.FiscalPtr)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.fRecordType)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.fDate)),0,data,ptr,4);
			ptr+=4;
			System.arraycopy(Inverse(toByteArray(this.fSalesTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.fVATTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.fReceiptCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.fZNumber)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.fChecksum)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.SalesTotalCum)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.VATTotalCum)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.LastZNoTL)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.LastZDateTL)),0,data,ptr,4);
			ptr += 4;
			System.arraycopy(Inverse(toByteArray(this.LastZSalesTotalCumTL)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.LastZVATTotalCumTL)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.CCSalesTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.CCSlipTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.OtherFiscalDocCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.SlipAbortTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipAbortCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.ReturnAbortTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReturnAbortCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.DiplomaticTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.DiplomaticCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.DiplomaticAbortTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.DiplomaticAbortCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.CollectionAbortTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.CollectionAbortCount)),0,data,ptr,2);
			ptr += 2;
			// VATRates adds eight 2-byte entries, 16 bytes, in slot order.
			for (int i = 0 ; i < 8 ; i++){
				System.arraycopy(Inverse(toByteArray(this.VATRates[i])),0,data,ptr,2);
				ptr += 2;
			}
			System.arraycopy(Inverse(toByteArray(this.CollectionTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.CollectionCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.TempTotal01)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.TempCount01)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.TempTotal02)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.TempCount02)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.TempTotal03)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.TempCount03)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.TempTotal04)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.TempCount04)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.Checksum)),0,data,ptr,2);
			ptr += 2;
		}
		else{
			// Plain branch: the same field order and sizes as the stream writers, including the
			// optional fEJNumber slot.
			System.arraycopy(toByteArray(this.RecordType),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.Date),0,data,ptr,4);
			ptr += 4;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[0]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[1]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[2]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[3]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[4]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[5]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[6]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[7]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[0]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[1]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[2]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[3]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[4]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[5]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[6]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[7]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.CashSalesTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.DiscountTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.VoidTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReturnTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.AbortTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.AbortCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.AbortFiscalDocumentCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.ReceiptCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.SlipSalesTotal[0]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[1]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[2]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[3]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[4]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[5]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[6]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[7]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[0]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[1]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[2]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[3]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[4]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[5]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[6]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[7]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.NoneFiscalDocCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.ReturnCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.DaysRemaining),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.ResetCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.LineCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.FiscalPtr),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.fRecordType),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.fDate),0,data,ptr,4);
			ptr += 4;
			System.arraycopy(toByteArray(this.fSalesTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.fVATTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.fReceiptCount),0,data,ptr,2);
			ptr += 2;
			// The fEJNumber slot appears only while EJRN is set, shifting every later offset by 2
			// exactly as in the stored layout.
			if (EJRN){
				System.arraycopy(toByteArray(this.fEJNumber),0,data,ptr,2);
				ptr += 2;
			}
			System.arraycopy(toByteArray(this.fZNumber),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.fChecksum),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.SalesTotalCum),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.VATTotalCum),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.LastZNoTL),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.LastZDateTL),0,data,ptr,4);
			ptr += 4;
			System.arraycopy(toByteArray(this.LastZSalesTotalCumTL),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.LastZVATTotalCumTL),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.CCSalesTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.CCSlipTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.OtherFiscalDocCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.SlipAbortTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipAbortCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.ReturnAbortTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReturnAbortCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.DiplomaticTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.DiplomaticCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.DiplomaticAbortTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.DiplomaticAbortCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.CollectionAbortTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.CollectionAbortCount),0,data,ptr,2);
			ptr += 2;
			for (int i = 0 ; i < 8 ; i++){
				System.arraycopy(toByteArray(this.VATRates[i]),0,data,ptr,2);
				ptr += 2;
			}
			System.arraycopy(toByteArray(this.CollectionTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.CollectionCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.TempTotal01),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.TempCount01),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.TempTotal02),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.TempCount02),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.TempTotal03),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.TempCount03),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.TempTotal04),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.TempCount04),0,data,ptr,2);
			ptr += 2;
			// After the Checksum copy ptr reaches 524 without EJRN and 526 with it;
			// System.arraycopy throws IndexOutOfBoundsException if data is shorter than that.
			System.arraycopy(toByteArray(this.Checksum),0,data,ptr,2);
			ptr += 2;
		}
		return(data);
	}

	//	clear, display, copy to crc
	/**
	 * Written first in every copy of the record; values as listed below.
	 */
//	0 in run mode
//	1 not reset
//	2 new z no in tl read from cmos
//   3 new z no in tl read from factor
//   4 waiting for i/o error monitor

//own record format

    /**
     * Indexed 0 to 7; each of the 8 slots is written individually in every writer.
     */
     // total by rate
     // total by vat
     // overall receipt total
     // overall discount total
     // total of void items
     // overall receipt return total
     // overall abort total
     // number of aborts, used in self diagnostics
     // number of aborts, used in z report
     // for sales count
      
    
    /**
     * Indexed 0 to 7 like the receipt totals and written in the same position in all three
     * writers.
     */
     // total by rate
     // total by vat
     // overall slip count
     // overall nonfiscal document count
     // unsettled return count
     // days to expire messages
     //number of lines in the current receipt
      
    /**
     * Selects whether the f-prefixed block holds record or transaction data; it is serialized
     * either way.
     */
//	0 for record
//	anything else for transaction

//transaction data format
     // receipt no counter
    /**
     * Separate from Checksum: this field is part of the serialized data, while Checksum is
     * computed over the record and written after it.
     */
     //just for Cmos clear and Checking 
      
     // cc receipt total
    
     // cc slip total

    
    
    
    

    
    /**
     * Exactly 8 entries, written as 8 shorts in a loop; the count must match the loops in all
     * three writers.
     */
     // CRC of the record for checking
	public int WriteCmos() {
		// Refreshes Checksum from the byte image, then stores the record to each selected target:
		// Cmos.Dat from offset 0 when file or BackupToFile is set, FiscalIo when fiscal is set,
		// and an 'S' message for Fiscal_2. A device failure shows the link message and reruns this
		// whole method, file write included. Returns 0 on every path that returns.
		Checksum = CalCRC(RecordtoByteArray(), CMOS_CRC_SIZE);
		if (file||BackupToFile) {
		    try {
		    	// "rw" overwrites from byte 0 without truncating, so the backup copy at
		    	// OFFSET_BACKUP and any bytes after the record stay in place.
		    	RandomAccessFile data_out = new RandomAccessFile("Cmos.Dat", "rw");
		        data_out.writeShort(RecordType);
				data_out.writeInt(Date);
				data_out.writeDouble(ReceiptSalesTotal[0]);
				data_out.writeDouble(ReceiptSalesTotal[1]);
				data_out.writeDouble(ReceiptSalesTotal[2]);
				data_out.writeDouble(ReceiptSalesTotal[3]);
				data_out.writeDouble(ReceiptSalesTotal[4]);
				data_out.writeDouble(ReceiptSalesTotal[5]);
				data_out.writeDouble(ReceiptSalesTotal[6]);
				data_out.writeDouble(ReceiptSalesTotal[7]);
				data_out.writeDouble(ReceiptVATTotal[0]);
				data_out.writeDouble(ReceiptVATTotal[1]);
				data_out.writeDouble(ReceiptVATTotal[2]);
				data_out.writeDouble(ReceiptVATTotal[3]);
				data_out.writeDouble(ReceiptVATTotal[4]);
				data_out.writeDouble(ReceiptVATTotal[5]);
				data_out.writeDouble(ReceiptVATTotal[6]);
				data_out.writeDouble(ReceiptVATTotal[7]);
				data_out.writeDouble(CashSalesTotal);
				data_out.writeDouble(DiscountTotal);
				data_out.writeDouble(VoidTotal);
				data_out.writeDouble(ReturnTotal);
				data_out.writeDouble(AbortTotal);
				data_out.writeShort(AbortCount);
				data_out.writeShort(AbortFiscalDocumentCount);
				data_out.writeShort(ReceiptCount);
				data_out.writeDouble(SlipSalesTotal[0]);
				data_out.writeDouble(SlipSalesTotal[1]);
				data_out.writeDouble(SlipSalesTotal[2]);
				data_out.writeDouble(SlipSalesTotal[3]);
				data_out.writeDouble(SlipSalesTotal[4]);
				data_out.writeDouble(SlipSalesTotal[5]);
				data_out.writeDouble(SlipSalesTotal[6]);
				data_out.writeDouble(SlipSalesTotal[7]);
				data_out.writeDouble(SlipVATTotal[0]);
				data_out.writeDouble(SlipVATTotal[1]);
				data_out.writeDouble(SlipVATTotal[2]);
				data_out.writeDouble(SlipVATTotal[3]);
				data_out.writeDouble(SlipVATTotal[4]);
				data_out.writeDouble(SlipVATTotal[5]);
				data_out.writeDouble(SlipVATTotal[6]);
				data_out.writeDouble(SlipVATTotal[7]);
				data_out.writeShort(SlipCount);
				data_out.writeShort(NoneFiscalDocCount);
				data_out.writeShort(ReturnCount);
				data_out.writeShort(DaysRemaining);
				data_out.writeShort(ResetCount);
				data_out.writeShort(LineCount);
				data_out.writeShort(FiscalPtr);
				data_out.writeShort(fRecordType);
				data_out.writeInt(fDate);
				data_out.writeDouble(fSalesTotal);
				data_out.writeDouble(fVATTotal);
				data_out.writeShort(fReceiptCount);
				// The optional fEJNumber short keeps this writer aligned with readers running
				// under the same Struc.EJRN value.
				if(Struc.EJRN) data_out.writeShort(fEJNumber);
				data_out.writeShort(fZNumber);
				data_out.writeShort(fChecksum);
				data_out.writeDouble(SalesTotalCum);
				data_out.writeDouble(VATTotalCum);
				data_out.writeShort(LastZNoTL);
				data_out.writeInt(LastZDateTL);
				data_out.writeDouble(LastZSalesTotalCumTL);
				data_out.writeDouble(LastZVATTotalCumTL);
				data_out.writeDouble(CCSalesTotal);
				data_out.writeDouble(CCSlipTotal);
				data_out.writeShort(OtherFiscalDocCount);
				data_out.writeDouble(SlipAbortTotal);
				data_out.writeShort(SlipAbortCount);
				data_out.writeDouble(ReturnAbortTotal);
				data_out.writeShort(ReturnAbortCount);
				data_out.writeDouble(DiplomaticTotal);
				data_out.writeShort(DiplomaticCount);
				data_out.writeDouble(DiplomaticAbortTotal);
				data_out.writeShort(DiplomaticAbortCount);
				data_out.writeDouble(CollectionAbortTotal);
				data_out.writeShort(CollectionAbortCount);
				for(int i=0;i<8;i++)
					data_out.writeShort(VATRates[i]);
				data_out.writeDouble(CollectionTotal);
				data_out.writeShort(CollectionCount);
				data_out.writeDouble(TempTotal01);
				data_out.writeShort(TempCount01);
				data_out.writeDouble(TempTotal02);
				data_out.writeShort(TempCount02);
				data_out.writeDouble(TempTotal03);
				data_out.writeShort(TempCount03);
				data_out.writeDouble(TempTotal04);
				data_out.writeShort(TempCount04);
				// Checksum is written last, holding the value computed at the top of this call.
				data_out.writeShort(Checksum);				
				data_out.close();            
		    } catch (IOException e) {
	            ErrorLog("Cmos  write error :" + e.getMessage());
	            ErrorLog(e);
                
	        }	
		}
		if (fiscal) {
			try {
				// Writes through static FiscalIo calls after constructing an instance that is not
				// kept.
				new FiscalIo('C');
				FiscalIo.writeShort(RecordType);
				FiscalIo.writeInt(Date);
				FiscalIo.writeDouble(ReceiptSalesTotal[0]);
				FiscalIo.writeDouble(ReceiptSalesTotal[1]);
				FiscalIo.writeDouble(ReceiptSalesTotal[2]);
				FiscalIo.writeDouble(ReceiptSalesTotal[3]);
				FiscalIo.writeDouble(ReceiptSalesTotal[4]);
				FiscalIo.writeDouble(ReceiptSalesTotal[5]);
				FiscalIo.writeDouble(ReceiptSalesTotal[6]);
				FiscalIo.writeDouble(ReceiptSalesTotal[7]);
				FiscalIo.writeDouble(ReceiptVATTotal[0]);
				FiscalIo.writeDouble(ReceiptVATTotal[1]);
				FiscalIo.writeDouble(ReceiptVATTotal[2]);
				FiscalIo.writeDouble(ReceiptVATTotal[3]);
				FiscalIo.writeDouble(ReceiptVATTotal[4]);
				FiscalIo.writeDouble(ReceiptVATTotal[5]);
				FiscalIo.writeDouble(ReceiptVATTotal[6]);
				FiscalIo.writeDouble(ReceiptVATTotal[7]);
				FiscalIo.writeDouble(CashSalesTotal);
				FiscalIo.writeDouble(DiscountTotal);
				FiscalIo.writeDouble(VoidTotal);
				FiscalIo.writeDouble(ReturnTotal);
				FiscalIo.writeDouble(AbortTotal);
				FiscalIo.writeShort(AbortCount);
				FiscalIo.writeShort(AbortFiscalDocumentCount);
				FiscalIo.writeShort(ReceiptCount);
				FiscalIo.writeDouble(SlipSalesTotal[0]);
				FiscalIo.writeDouble(SlipSalesTotal[1]);
				FiscalIo.writeDouble(SlipSalesTotal[2]);
				FiscalIo.writeDouble(SlipSalesTotal[3]);
				FiscalIo.writeDouble(SlipSalesTotal[4]);
				FiscalIo.writeDouble(SlipSalesTotal[5]);
				FiscalIo.writeDouble(SlipSalesTotal[6]);
				FiscalIo.writeDouble(SlipSalesTotal[7]);
				FiscalIo.writeDouble(SlipVATTotal[0]);
				FiscalIo.writeDouble(SlipVATTotal[1]);
				FiscalIo.writeDouble(SlipVATTotal[2]);
				FiscalIo.writeDouble(SlipVATTotal[3]);
				FiscalIo.writeDouble(SlipVATTotal[4]);
				FiscalIo.writeDouble(SlipVATTotal[5]);
				FiscalIo.writeDouble(SlipVATTotal[6]);
				FiscalIo.writeDouble(SlipVATTotal[7]);
				FiscalIo.writeShort(SlipCount);
				FiscalIo.writeShort(NoneFiscalDocCount);
				FiscalIo.writeShort(ReturnCount);
				FiscalIo.writeShort(DaysRemaining);
				FiscalIo.writeShort(ResetCount);
				FiscalIo.writeShort(LineCount);
				FiscalIo.writeShort(FiscalPtr);
				FiscalIo.writeShort(fRecordType);
				FiscalIo.writeInt(fDate);
				FiscalIo.writeDouble(fSalesTotal);
				FiscalIo.writeDouble(fVATTotal);
				FiscalIo.writeShort(fReceiptCount);
				if(Struc.EJRN)FiscalIo.writeShort(fEJNumber);
				FiscalIo.writeShort(fZNumber);
				FiscalIo.writeShort(fChecksum);
				FiscalIo.writeDouble(SalesTotalCum);
				FiscalIo.writeDouble(VATTotalCum);
				FiscalIo.writeShort(LastZNoTL);
				FiscalIo.writeInt(LastZDateTL);
				FiscalIo.writeDouble(LastZSalesTotalCumTL);
				FiscalIo.writeDouble(LastZVATTotalCumTL);
				FiscalIo.writeDouble(CCSalesTotal);
				FiscalIo.writeDouble(CCSlipTotal);
				FiscalIo.writeShort(OtherFiscalDocCount);
				FiscalIo.writeDouble(SlipAbortTotal);
				FiscalIo.writeShort(SlipAbortCount);
				FiscalIo.writeDouble(ReturnAbortTotal);
				FiscalIo.writeShort(ReturnAbortCount);
				FiscalIo.writeDouble(DiplomaticTotal);
				FiscalIo.writeShort(DiplomaticCount);
				FiscalIo.writeDouble(DiplomaticAbortTotal);
				FiscalIo.writeShort(DiplomaticAbortCount);
				FiscalIo.writeDouble(CollectionAbortTotal);
				FiscalIo.writeShort(CollectionAbortCount);
				for(int i=0;i<8;i++)
					FiscalIo.writeShort(VATRates[i]);
				FiscalIo.writeDouble(CollectionTotal);
				FiscalIo.writeShort(CollectionCount);
				FiscalIo.writeDouble(TempTotal01);
				FiscalIo.writeShort(TempCount01);
				FiscalIo.writeDouble(TempTotal02);
				FiscalIo.writeShort(TempCount02);
				FiscalIo.writeDouble(TempTotal03);
				FiscalIo.writeShort(TempCount03);
				FiscalIo.writeDouble(TempTotal04);
				FiscalIo.writeShort(TempCount04);		
				FiscalIo.writeShort(Checksum);				
				FiscalIo.close();            
			} catch (IOException e) {
				ErrorLog("Cmos  write error :" + e.getMessage());
				ErrorLog(e);
				try{
					gui.clearLink(Mnemo.getInfo(14),5);
				}catch(Exception ge)
				{
				    System.out.println(Mnemo.getInfo(14));
				    try{System.in.read();}catch(Exception ige){}
				}
				// Recursive retry of the entire method: Checksum is recomputed and the file branch
				// runs again before FiscalIo is tried once more, and the call returns only after a
				// successful device write.
				WriteCmos();
			}
		}
		if (Fiscal_2) {
		    try {
		    	ByteArrayOutputStream baos;
		    	DataOutputStream data_out = new DataOutputStream(baos=new ByteArrayOutputStream());
		    	// Header of offset 0 and length CMOS_CRC_SIZE + 2, followed by the 524- or
		    	// 526-byte field image depending on EJRN.
		    	data_out.writeInt(0);
		    	data_out.writeInt(CMOS_CRC_SIZE+2);
		        data_out.writeShort(RecordType);
				data_out.writeInt(Date);
				data_out.writeDouble(ReceiptSalesTotal[0]);
				data_out.writeDouble(ReceiptSalesTotal[1]);
				data_out.writeDouble(ReceiptSalesTotal[2]);
				data_out.writeDouble(ReceiptSalesTotal[3]);
				data_out.writeDouble(ReceiptSalesTotal[4]);
				data_out.writeDouble(ReceiptSalesTotal[5]);
				data_out.writeDouble(ReceiptSalesTotal[6]);
				data_out.writeDouble(ReceiptSalesTotal[7]);
				data_out.writeDouble(ReceiptVATTotal[0]);
				data_out.writeDouble(ReceiptVATTotal[1]);
				data_out.writeDouble(ReceiptVATTotal[2]);
				data_out.writeDouble(ReceiptVATTotal[3]);
				data_out.writeDouble(ReceiptVATTotal[4]);
				data_out.writeDouble(ReceiptVATTotal[5]);
				data_out.writeDouble(ReceiptVATTotal[6]);
				data_out.writeDouble(ReceiptVATTotal[7]);
				data_out.writeDouble(CashSalesTotal);
				data_out.writeDouble(DiscountTotal);
				data_out.writeDouble(VoidTotal);
				data_out.writeDouble(ReturnTotal);
				data_out.writeDouble(AbortTotal);
				data_out.writeShort(AbortCount);
				data_out.writeShort(AbortFiscalDocumentCount);
				data_out.writeShort(ReceiptCount);
				data_out.writeDouble(SlipSalesTotal[0]);
				data_out.writeDouble(SlipSalesTotal[1]);
				data_out.writeDouble(SlipSalesTotal[2]);
				data_out.writeDouble(SlipSalesTotal[3]);
				data_out.writeDouble(SlipSalesTotal[4]);
				data_out.writeDouble(SlipSalesTotal[5]);
				data_out.writeDouble(SlipSalesTotal[6]);
				data_out.writeDouble(SlipSalesTotal[7]);
				data_out.writeDouble(SlipVATTotal[0]);
				data_out.writeDouble(SlipVATTotal[1]);
				data_out.writeDouble(SlipVATTotal[2]);
				data_out.writeDouble(SlipVATTotal[3]);
				data_out.writeDouble(SlipVATTotal[4]);
				data_out.writeDouble(SlipVATTotal[5]);
				data_out.writeDouble(SlipVATTotal[6]);
				data_out.writeDouble(SlipVATTotal[7]);
				data_out.writeShort(SlipCount);
				data_out.writeShort(NoneFiscalDocCount);
				data_out.writeShort(ReturnCount);
				data_out.writeShort(DaysRemaining);
				data_out.writeShort(ResetCount);
				data_out.writeShort(LineCount);
				data_out.writeShort(FiscalPtr);
				data_out.writeShort(fRecordType);
				data_out.writeInt(fDate);
				data_out.writeDouble(fSalesTotal);
				data_out.writeDouble(fVATTotal);
				data_out.writeShort(fReceiptCount);
				if(Struc.EJRN) data_out.writeShort(fEJNumber);
				data_out.writeShort(fZNumber);
				data_out.writeShort(fChecksum);
				data_out.writeDouble(SalesTotalCum);
				data_out.writeDouble(VATTotalCum);
				data_out.writeShort(LastZNoTL);
				data_out.writeInt(LastZDateTL);
				data_out.writeDouble(LastZSalesTotalCumTL);
				data_out.writeDouble(LastZVATTotalCumTL);
				data_out.writeDouble(CCSalesTotal);
				data_out.writeDouble(CCSlipTotal);
				data_out.writeShort(OtherFiscalDocCount);
				data_out.writeDouble(SlipAbortTotal);
				data_out.writeShort(SlipAbortCount);
				data_out.writeDouble(ReturnAbortTotal);
				data_out.writeShort(ReturnAbortCount);
				data_out.writeDouble(DiplomaticTotal);
				data_out.writeShort(DiplomaticCount);
				data_out.writeDouble(DiplomaticAbortTotal);
				data_out.writeShort(DiplomaticAbortCount);
				data_out.writeDouble(CollectionAbortTotal);
				data_out.writeShort(CollectionAbortCount);
				for(int i=0;i<8;i++)
					data_out.writeShort(VATRates[i]);
				data_out.writeDouble(CollectionTotal);
				data_out.writeShort(CollectionCount);
				data_out.writeDouble(TempTotal01);
				data_out.writeShort(TempCount01);
				data_out.writeDouble(TempTotal02);
				data_out.writeShort(TempCount02);
				data_out.writeDouble(TempTotal03);
				data_out.writeShort(TempCount03);
				data_out.writeDouble(TempTotal04);
				data_out.writeShort(TempCount04);		
				data_out.writeShort(Checksum);				
				// (byte)'S' is 83, the same command byte RCMOSWrite sends as a number.
				int ret=serFiscal.SendAndReceiveMessage((byte)'S',baos.toByteArray());
				if(ret!=0)
					throw new IOException("FISCAL");
				data_out.close();            
		    } catch (IOException e) {
	            ErrorLog("Cmos  write error :" + e.getMessage());
	            ErrorLog(e);
				try{
					gui.clearLink(Mnemo.getInfo(14),5);
				}catch(Exception ge)
				{
				    System.out.println(Mnemo.getInfo(14));
				    try{System.in.read();}catch(Exception ige){}
				}
				WriteCmos();
	        }	
		}
		// Creating an empty CRC file when absent turns on the checksum test in CmosRead; any error
		// here is ignored and the result stays 0.
		try{if(!(new File("CRC")).exists()) new RandomAccessFile("CRC", "rw").close();}catch(Exception e){}		
		return 0;
	}
	









   /**
    * Writes the current fields as a second copy starting OFFSET_BACKUP bytes in, to Cmos.Dat when
    * file or BackupToFile is set and to FiscalIo when fiscal is set; there is no Fiscal_2 branch.
    * Checksum is written as it stands, so calling WriteCmos() first leaves a backup whose checksum
    * matches its fields. Errors are only logged, with no retry.
    */
   public void WriteCmosBackup()
   {
      if (file || BackupToFile)
      {
         try
         {
            RandomAccessFile data_out = new RandomAccessFile("Cmos.Dat", "rw");
            // skipBytes does not move past end of file, so the copy starts at OFFSET_BACKUP only
            // when Cmos.Dat is already at least that long; in a shorter file it starts at the
            // current end.
            data_out.skipBytes(OFFSET_BACKUP);
            data_out.writeShort(RecordType);
            data_out.writeInt(Date);
            data_out.writeDouble(ReceiptSalesTotal[0]);
            data_out.writeDouble(ReceiptSalesTotal[1]);
            data_out.writeDouble(ReceiptSalesTotal[2]);
            data_out.writeDouble(ReceiptSalesTotal[3]);
            data_out.writeDouble(ReceiptSalesTotal[4]);
            data_out.writeDouble(ReceiptSalesTotal[5]);
            data_out.writeDouble(ReceiptSalesTotal[6]);
            data_out.writeDouble(ReceiptSalesTotal[7]);
            data_out.writeDouble(ReceiptVATTotal[0]);
            data_out.writeDouble(ReceiptVATTotal[1]);
            data_out.writeDouble(ReceiptVATTotal[2]);
            data_out.writeDouble(ReceiptVATTotal[3]);
            data_out.writeDouble(ReceiptVATTotal[4]);
            data_out.writeDouble(ReceiptVATTotal[5]);
            data_out.writeDouble(ReceiptVATTotal[6]);
            data_out.writeDouble(ReceiptVATTotal[7]);
            data_out.writeDouble(CashSalesTotal);
            data_out.writeDouble(DiscountTotal);
            data_out.writeDouble(VoidTotal);
            data_out.writeDouble(ReturnTotal);
            data_out.writeDouble(AbortTotal);
            data_out.writeShort(AbortCount);
            data_out.writeShort(AbortFiscalDocumentCount);
            data_out.writeShort(ReceiptCount);

            data_out.writeDouble(SlipSalesTotal[0]);
            data_out.writeDouble(SlipSalesTotal[1]);
            data_out.writeDouble(SlipSalesTotal[2]);
            data_out.writeDouble(SlipSalesTotal[3]);
            data_out.writeDouble(SlipSalesTotal[4]);
            data_out.writeDouble(SlipSalesTotal[5]);
            data_out.writeDouble(SlipSalesTotal[6]);
            data_out.writeDouble(SlipSalesTotal[7]);

            data_out.writeDouble(SlipVATTotal[0]);
            data_out.writeDouble(SlipVATTotal[1]);
            data_out.writeDouble(SlipVATTotal[2]);
            data_out.writeDouble(SlipVATTotal[3]);
            data_out.writeDouble(SlipVATTotal[4]);
            data_out.writeDouble(SlipVATTotal[5]);
            data_out.writeDouble(SlipVATTotal[6]);
            data_out.writeDouble(SlipVATTotal[7]);

            data_out.writeShort(SlipCount);
            data_out.writeShort(NoneFiscalDocCount);
            data_out.writeShort(ReturnCount);
            data_out.writeShort(DaysRemaining);
            data_out.writeShort(ResetCount);
            data_out.writeShort(LineCount);
            data_out.writeShort(FiscalPtr);

            data_out.writeShort(fRecordType);
            data_out.writeInt(fDate);
            data_out.writeDouble(fSalesTotal);
            data_out.writeDouble(fVATTotal);
            data_out.writeShort(fReceiptCount);
            // Same optional fEJNumber slot as the primary record, so ReadBackUpCmos must run under
            // the same Struc.EJRN value.
            if (Struc.EJRN)
               data_out.writeShort(fEJNumber);
            data_out.writeShort(fZNumber);
            data_out.writeShort(fChecksum);
            data_out.writeDouble(SalesTotalCum);
            data_out.writeDouble(VATTotalCum);
            data_out.writeShort(LastZNoTL);
            data_out.writeInt(LastZDateTL);
            data_out.writeDouble(LastZSalesTotalCumTL);
            data_out.writeDouble(LastZVATTotalCumTL);
            data_out.writeDouble(CCSalesTotal);
            data_out.writeDouble(CCSlipTotal);
            data_out.writeShort(OtherFiscalDocCount);
            data_out.writeDouble(SlipAbortTotal);
            data_out.writeShort(SlipAbortCount);
            data_out.writeDouble(ReturnAbortTotal);
            data_out.writeShort(ReturnAbortCount);
            data_out.writeDouble(DiplomaticTotal);
            data_out.writeShort(DiplomaticCount);
            data_out.writeDouble(DiplomaticAbortTotal);
            data_out.writeShort(DiplomaticAbortCount);
            data_out.writeDouble(CollectionAbortTotal);
            data_out.writeShort(CollectionAbortCount);

            for(int i=0; i < 8; i++)
               data_out.writeShort(VATRates[i]);

            data_out.writeDouble(CollectionTotal);
            data_out.writeShort(CollectionCount);

           data_out.writeDouble(TempTotal01);
           data_out.writeShort(TempCount01);
           data_out.writeDouble(TempTotal02);
           data_out.writeShort(TempCount02);
           data_out.writeDouble(TempTotal03);
           data_out.writeShort(TempCount03);
           data_out.writeDouble(TempTotal04);
           data_out.writeShort(TempCount04);

           // Checksum is written last as it stands, without recomputation.
           data_out.writeShort(Checksum);
           data_out.close();
         }
         catch(IOException e)
         {
            ErrorLog("Cmos  backup write error :" + e.getMessage());
            ErrorLog(e);
         }
      }

      if (fiscal)
      {
         try
         {
            new FiscalIo('C');
            // The backup offset is applied to the FiscalIo stream with the same skipBytes call
            // before writing.
            FiscalIo.skipBytes(OFFSET_BACKUP);
            FiscalIo.writeShort(RecordType);
            FiscalIo.writeInt(Date);
            FiscalIo.writeDouble(ReceiptSalesTotal[0]);
            FiscalIo.writeDouble(ReceiptSalesTotal[1]);
            FiscalIo.writeDouble(ReceiptSalesTotal[2]);
            FiscalIo.writeDouble(ReceiptSalesTotal[3]);
            FiscalIo.writeDouble(ReceiptSalesTotal[4]);
            FiscalIo.writeDouble(ReceiptSalesTotal[5]);
            FiscalIo.writeDouble(ReceiptSalesTotal[6]);
            FiscalIo.writeDouble(ReceiptSalesTotal[7]);
            FiscalIo.writeDouble(ReceiptVATTotal[0]);
            FiscalIo.writeDouble(ReceiptVATTotal[1]);
            FiscalIo.writeDouble(ReceiptVATTotal[2]);
            FiscalIo.writeDouble(ReceiptVATTotal[3]);
            FiscalIo.writeDouble(ReceiptVATTotal[4]);
            FiscalIo.writeDouble(ReceiptVATTotal[5]);
            FiscalIo.writeDouble(ReceiptVATTotal[6]);
            FiscalIo.writeDouble(ReceiptVATTotal[7]);
            FiscalIo.writeDouble(CashSalesTotal);
            FiscalIo.writeDouble(DiscountTotal);
            FiscalIo.writeDouble(VoidTotal);
            FiscalIo.writeDouble(ReturnTotal);
            FiscalIo.writeDouble(AbortTotal);
            FiscalIo.writeShort(AbortCount);
            FiscalIo.writeShort(AbortFiscalDocumentCount);
            FiscalIo.writeShort(ReceiptCount);

            FiscalIo.writeDouble(SlipSalesTotal[0]);
            FiscalIo.writeDouble(SlipSalesTotal[1]);
            FiscalIo.writeDouble(SlipSalesTotal[2]);
            FiscalIo.writeDouble(SlipSalesTotal[3]);
            FiscalIo.writeDouble(SlipSalesTotal[4]);
            FiscalIo.writeDouble(SlipSalesTotal[5]);
            FiscalIo.writeDouble(SlipSalesTotal[6]);
            FiscalIo.writeDouble(SlipSalesTotal[7]);

            FiscalIo.writeDouble(SlipVATTotal[0]);
            FiscalIo.writeDouble(SlipVATTotal[1]);
            FiscalIo.writeDouble(SlipVATTotal[2]);
            FiscalIo.writeDouble(SlipVATTotal[3]);
            FiscalIo.writeDouble(SlipVATTotal[4]);
            FiscalIo.writeDouble(SlipVATTotal[5]);
            FiscalIo.writeDouble(SlipVATTotal[6]);
            FiscalIo.writeDouble(SlipVATTotal[7]);

            FiscalIo.writeShort(SlipCount);
            FiscalIo.writeShort(NoneFiscalDocCount);
            FiscalIo.writeShort(ReturnCount);
            FiscalIo.writeShort(DaysRemaining);
            FiscalIo.writeShort(ResetCount);
            FiscalIo.writeShort(LineCount);
            FiscalIo.writeShort(FiscalPtr);

            FiscalIo.writeShort(fRecordType);
            FiscalIo.writeInt(fDate);
            FiscalIo.writeDouble(fSalesTotal);
            FiscalIo.writeDouble(fVATTotal);
            FiscalIo.writeShort(fReceiptCount);
            if (Struc.EJRN)
               FiscalIo.writeShort(fEJNumber);
            FiscalIo.writeShort(fZNumber);
            FiscalIo.writeShort(fChecksum);
            FiscalIo.writeDouble(SalesTotalCum);
            FiscalIo.writeDouble(VATTotalCum);
            FiscalIo.writeShort(LastZNoTL);
            FiscalIo.writeInt(LastZDateTL);
            FiscalIo.writeDouble(LastZSalesTotalCumTL);
            FiscalIo.writeDouble(LastZVATTotalCumTL);
            FiscalIo.writeDouble(CCSalesTotal);
            FiscalIo.writeDouble(CCSlipTotal);
            FiscalIo.writeShort(OtherFiscalDocCount);
            FiscalIo.writeDouble(SlipAbortTotal);
            FiscalIo.writeShort(SlipAbortCount);
            FiscalIo.writeDouble(ReturnAbortTotal);
            FiscalIo.writeShort(ReturnAbortCount);
            FiscalIo.writeDouble(DiplomaticTotal);
            FiscalIo.writeShort(DiplomaticCount);
            FiscalIo.writeDouble(DiplomaticAbortTotal);
            FiscalIo.writeShort(DiplomaticAbortCount);
            FiscalIo.writeDouble(CollectionAbortTotal);
            FiscalIo.writeShort(CollectionAbortCount);

            for(int i=0; i < 8; i++)
               FiscalIo.writeShort(VATRates[i]);

            FiscalIo.writeDouble(CollectionTotal);
            FiscalIo.writeShort(CollectionCount);

            FiscalIo.writeDouble(TempTotal01);
            FiscalIo.writeShort(TempCount01);
            FiscalIo.writeDouble(TempTotal02);
            FiscalIo.writeShort(TempCount02);
            FiscalIo.writeDouble(TempTotal03);
            FiscalIo.writeShort(TempCount03);
            FiscalIo.writeDouble(TempTotal04);
            FiscalIo.writeShort(TempCount04);

            FiscalIo.writeShort(Checksum);
            FiscalIo.close();
         }
         catch(IOException e)
         {
            ErrorLog("Cmos  backup write error :" + e.getMessage());
            ErrorLog(e);
         }
      }
   }

     /**
      * Package-private; every new instance starts from Init(), so the report and merge methods
      * that create a FCmos begin from zeroed totals until they read a store.
      */
     FCmos()
     {
         Init();
     }

     /**
      * Zeroes the header, the per-rate arrays, the totals and counters, the f-prefixed block
      * except fEJNumber, the cumulative and last-Z values, the temporary pairs and Checksum.
      * fEJNumber, VATRates, CollectionAbortTotal, CollectionAbortCount and the fields outside the
      * record keep their values, which for a new object are their declared or default ones.
      */
     public void Init()
     {
        RecordType   = 0;
        Date         = 0;
        ReceiptSalesTotal[0] = 0;
        ReceiptSalesTotal[1] = 0;
        ReceiptSalesTotal[2] = 0;
        ReceiptSalesTotal[3] = 0;
        ReceiptSalesTotal[4] = 0;
        ReceiptSalesTotal[5] = 0;
        ReceiptSalesTotal[6] = 0;
        ReceiptSalesTotal[7] = 0;

        ReceiptVATTotal[0] = 0;
        ReceiptVATTotal[1] = 0;
        ReceiptVATTotal[2] = 0;
        ReceiptVATTotal[3] = 0;
        ReceiptVATTotal[4] = 0;
        ReceiptVATTotal[5] = 0;
        ReceiptVATTotal[6] = 0;
        ReceiptVATTotal[7] = 0;

        CashSalesTotal  = 0;

        CCSalesTotal    = 0;
        DiscountTotal   = 0;
        VoidTotal       = 0;
        ReturnTotal     = 0;
        AbortTotal      = 0;
        AbortCount      = 0;
        AbortFiscalDocumentCount = 0;
        ReceiptCount    = 0;
        OtherFiscalDocCount = 0;
        SlipSalesTotal[0] = 0;
        SlipSalesTotal[1] = 0;
        SlipSalesTotal[2] = 0;
        SlipSalesTotal[3] = 0;
        SlipSalesTotal[4] = 0;
        SlipSalesTotal[5] = 0;
        SlipSalesTotal[6] = 0;
        SlipSalesTotal[7] = 0;
        SlipVATTotal[0] = 0;
        SlipVATTotal[1] = 0;
        SlipVATTotal[2] = 0;
        SlipVATTotal[3] = 0;
        SlipVATTotal[4] = 0;
        SlipVATTotal[5] = 0;
        SlipVATTotal[6] = 0;
        SlipVATTotal[7] = 0;
        CCSlipTotal     = 0;
        SlipCount       = 0;
        NoneFiscalDocCount = 0;
        ReturnCount     = 0;
        DaysRemaining   = 0;
        ResetCount      = 0;
        LineCount       = 0;
        FiscalPtr       = 0;
        fRecordType     = 0;
        fDate           = 0;
        fSalesTotal     = 0;
        fVATTotal       = 0;
        fReceiptCount   = 0;
        fZNumber        = 0;
        fChecksum       = 0;
        SalesTotalCum   = 0;
        VATTotalCum     = 0;
        CollectionTotal = 0;
        CollectionCount = 0;
        SlipAbortTotal   = 0;
        SlipAbortCount   = 0;
        ReturnAbortTotal = 0;
        ReturnAbortCount = 0;
        DiplomaticTotal  = 0;
        DiplomaticCount  = 0;
        DiplomaticAbortTotal  = 0;
        DiplomaticAbortCount  = 0;

        LastZNoTL              = 0;
        LastZDateTL            = 0;
        LastZSalesTotalCumTL   = 0;
        LastZVATTotalCumTL     = 0;

        TempTotal01     = 0;
        TempCount01     = 0;
        TempTotal02     = 0;
        TempCount02     = 0;
        TempTotal03     = 0;
        TempCount03     = 0;
        TempTotal04     = 0;
        TempCount04     = 0;
        Checksum        = 0;
     }

	
	/**
	 * Declared double, and the record stores it as an 8-byte double, so it counts as 8 bytes in
	 * the layout.
	 */
	
/*-------------------------------------------ReadBackUpCmos--------------------------------------*/

	public void ReadBackUpCmos() {
	   // Loads the copy stored OFFSET_BACKUP bytes in, in the field order WriteCmosBackup uses,
	   // from Cmos.Dat when file is set and then from FiscalIo when fiscal is set. Unlike CmosRead
	   // it applies no zero-Z-number rule and compares no checksum; an early end of data leaves
	   // the fields not yet reached unchanged.
	   int i;
	   RandomAccessFile data_in;
	   if (file) {
	      try {
	         // Read-only open: a missing Cmos.Dat raises FileNotFoundException, which is logged
	         // and leaves the fields untouched.
	         data_in = new RandomAccessFile("Cmos.Dat","r");
	         data_in.skipBytes(OFFSET_BACKUP);
	         // The for(;;) body runs once: after a full record or an EOFException the stream is
	         // closed and the loop is left by break.
	         for(;;) {
	            try {
	               RecordType=data_in.readShort();
	               Date=data_in.readInt();
	               ReceiptSalesTotal[0]=data_in.readDouble();
	               ReceiptSalesTotal[1]=data_in.readDouble();
	               ReceiptSalesTotal[2]=data_in.readDouble();
	               ReceiptSalesTotal[3]=data_in.readDouble();
	               ReceiptSalesTotal[4]=data_in.readDouble();
	               ReceiptSalesTotal[5]=data_in.readDouble();
	               ReceiptSalesTotal[6]=data_in.readDouble();
	               ReceiptSalesTotal[7]=data_in.readDouble();
	               ReceiptVATTotal[0]=data_in.readDouble();
	               ReceiptVATTotal[1]=data_in.readDouble();
	               ReceiptVATTotal[2]=data_in.readDouble();
	               ReceiptVATTotal[3]=data_in.readDouble();
	               ReceiptVATTotal[4]=data_in.readDouble();
	               ReceiptVATTotal[5]=data_in.readDouble();
	               ReceiptVATTotal[6]=data_in.readDouble();
	               ReceiptVATTotal[7]=data_in.readDouble();
	               CashSalesTotal=data_in.readDouble();
	               DiscountTotal=data_in.readDouble();
	               VoidTotal=data_in.readDouble();
	               ReturnTotal=data_in.readDouble();
	               AbortTotal=data_in.readDouble();
	               AbortCount=data_in.readShort();
	               AbortFiscalDocumentCount=data_in.readShort();
	               ReceiptCount=data_in.readShort();
	               SlipSalesTotal[0]=data_in.readDouble();
	               SlipSalesTotal[1]=data_in.readDouble();
	               SlipSalesTotal[2]=data_in.readDouble();
	               SlipSalesTotal[3]=data_in.readDouble();
	               SlipSalesTotal[4]=data_in.readDouble();
	               SlipSalesTotal[5]=data_in.readDouble();
	               SlipSalesTotal[6]=data_in.readDouble();
	               SlipSalesTotal[7]=data_in.readDouble();
	               SlipVATTotal[0]=data_in.readDouble();
	               SlipVATTotal[1]=data_in.readDouble();
	               SlipVATTotal[2]=data_in.readDouble();
	               SlipVATTotal[3]=data_in.readDouble();
	               SlipVATTotal[4]=data_in.readDouble();
	               SlipVATTotal[5]=data_in.readDouble();
	               SlipVATTotal[6]=data_in.readDouble();
	               SlipVATTotal[7]=data_in.readDouble();
	               SlipCount=data_in.readShort();
	               NoneFiscalDocCount=data_in.readShort();
	               ReturnCount=data_in.readShort();
	               DaysRemaining=data_in.readShort();
	               ResetCount=data_in.readShort();
	               LineCount=data_in.readShort();
	               FiscalPtr=data_in.readShort();
	               fRecordType=data_in.readShort();
	               fDate=data_in.readInt();
	               fSalesTotal=data_in.readDouble();
	               fVATTotal=data_in.readDouble();
	               fReceiptCount=data_in.readShort();
	               if (Struc.EJRN) fEJNumber=data_in.readShort();
	               fZNumber=data_in.readShort();
	               fChecksum=data_in.readShort();
	               SalesTotalCum=data_in.readDouble();
	               VATTotalCum=data_in.readDouble();
	               LastZNoTL=data_in.readShort();
	               LastZDateTL=data_in.readInt();
	               LastZSalesTotalCumTL=data_in.readDouble();
	               LastZVATTotalCumTL=data_in.readDouble();
	               CCSalesTotal=data_in.readDouble();
	               CCSlipTotal=data_in.readDouble();
	               OtherFiscalDocCount=data_in.readShort();
	               SlipAbortTotal=data_in.readDouble();
	               SlipAbortCount=data_in.readShort();
	               ReturnAbortTotal=data_in.readDouble();
	               ReturnAbortCount=data_in.readShort();
	               DiplomaticTotal=data_in.readDouble();
	               DiplomaticCount=data_in.readShort();
	               DiplomaticAbortTotal=data_in.readDouble();
	               DiplomaticAbortCount=data_in.readShort();
	               CollectionAbortTotal=data_in.readDouble();
	               CollectionAbortCount=data_in.readShort();
	               for(i=0;i<8;i++)
	                  VATRates[i]=data_in.readShort();
	               CollectionTotal=data_in.readDouble();
	               CollectionCount=data_in.readShort();
	               TempTotal01=data_in.readDouble();
	               TempCount01=data_in.readShort();
	               TempTotal02=data_in.readDouble();
	               TempCount02=data_in.readShort();
	               TempTotal03=data_in.readDouble();
	               TempCount03=data_in.readShort();
	               TempTotal04=data_in.readDouble();
	               TempCount04=data_in.readShort();
	               Checksum=data_in.readShort();
	               data_in.close();
	            }
	            catch (java.io.EOFException eof)
	            {
	               data_in.close();
	               break;
	            }
	            data_in.close();
	            break;
	         }
	      }
	      catch (java.io.IOException e) {
	         ErrorLog("Cmos backup read error :" + e.getMessage());
	         ErrorLog(e);
	      }
	   }
	   if(fiscal) {
	   try {
	      new FiscalIo('C');
	      FiscalIo.skipBytes(OFFSET_BACKUP);
	      try {
			  // This loop has no break, so it is left only when a FiscalIo call throws;
			  // EOFException closes the stream quietly, and any other IOException is logged.
			  for (;;) {
			  RecordType=FiscalIo.readShort();
	        Date=FiscalIo.readInt();
	        ReceiptSalesTotal[0]=FiscalIo.readDouble();
	        ReceiptSalesTotal[1]=FiscalIo.readDouble();
	        ReceiptSalesTotal[2]=FiscalIo.readDouble();
	        ReceiptSalesTotal[3]=FiscalIo.readDouble();
	        ReceiptSalesTotal[4]=FiscalIo.readDouble();
	        ReceiptSalesTotal[5]=FiscalIo.readDouble();
	        ReceiptSalesTotal[6]=FiscalIo.readDouble();
	        ReceiptSalesTotal[7]=FiscalIo.readDouble();
	        ReceiptVATTotal[0]=FiscalIo.readDouble();
	        ReceiptVATTotal[1]=FiscalIo.readDouble();
	        ReceiptVATTotal[2]=FiscalIo.readDouble();
	        ReceiptVATTotal[3]=FiscalIo.readDouble();
	        ReceiptVATTotal[4]=FiscalIo.readDouble();
	        ReceiptVATTotal[5]=FiscalIo.readDouble();
	        ReceiptVATTotal[6]=FiscalIo.readDouble();
	        ReceiptVATTotal[7]=FiscalIo.readDouble();
	        CashSalesTotal=FiscalIo.readDouble();
	        DiscountTotal=FiscalIo.readDouble();
	        VoidTotal=FiscalIo.readDouble();
	        ReturnTotal=FiscalIo.readDouble();
	        AbortTotal=FiscalIo.readDouble();
	        AbortCount=FiscalIo.readShort();
	        AbortFiscalDocumentCount=FiscalIo.readShort();
	        ReceiptCount=FiscalIo.readShort();
	        SlipSalesTotal[0]=FiscalIo.readDouble();
	        SlipSalesTotal[1]=FiscalIo.readDouble();
	        SlipSalesTotal[2]=FiscalIo.readDouble();
	        SlipSalesTotal[3]=FiscalIo.readDouble();
	        SlipSalesTotal[4]=FiscalIo.readDouble();
	        SlipSalesTotal[5]=FiscalIo.readDouble();
	        SlipSalesTotal[6]=FiscalIo.readDouble();
	        SlipSalesTotal[7]=FiscalIo.readDouble();
	        SlipVATTotal[0]=FiscalIo.readDouble();
	        SlipVATTotal[1]=FiscalIo.readDouble();
	        SlipVATTotal[2]=FiscalIo.readDouble();
	        SlipVATTotal[3]=FiscalIo.readDouble();
	        SlipVATTotal[4]=FiscalIo.readDouble();
	        SlipVATTotal[5]=FiscalIo.readDouble();
	        SlipVATTotal[6]=FiscalIo.readDouble();
	        SlipVATTotal[7]=FiscalIo.readDouble();
	        SlipCount=FiscalIo.readShort();
	        NoneFiscalDocCount=FiscalIo.readShort();
	        ReturnCount=FiscalIo.readShort();
	        DaysRemaining=FiscalIo.readShort();
	        ResetCount=FiscalIo.readShort();
	        LineCount=FiscalIo.readShort();
	        FiscalPtr=FiscalIo.readShort();
	        fRecordType=FiscalIo.readShort();
	        fDate=FiscalIo.readInt();
	        fSalesTotal=FiscalIo.readDouble();
	        fVATTotal=FiscalIo.readDouble();
	        fReceiptCount=FiscalIo.readShort();
	        if (Struc.EJRN) fEJNumber=FiscalIo.readShort();
	        fZNumber=FiscalIo.readShort();
	        fChecksum=FiscalIo.readShort();
	        SalesTotalCum=FiscalIo.readDouble();
	        VATTotalCum=FiscalIo.readDouble();
	        LastZNoTL=FiscalIo.readShort();
	        LastZDateTL=FiscalIo.readInt();
	        LastZSalesTotalCumTL=FiscalIo.readDouble();
	        LastZVATTotalCumTL=FiscalIo.readDouble();
	        CCSalesTotal=FiscalIo.readDouble();
	        // Read as a double here as well, keeping this sequence byte-for-byte aligned with the
	        // file branch.
	        CCSlipTotal=FiscalIo.readDouble();
	        OtherFiscalDocCount=FiscalIo.readShort();
	        SlipAbortTotal=FiscalIo.readDouble();
	        SlipAbortCount=FiscalIo.readShort();
	        ReturnAbortTotal=FiscalIo.readDouble();
	        ReturnAbortCount=FiscalIo.readShort();
	        DiplomaticTotal=FiscalIo.readDouble();
	        DiplomaticCount=FiscalIo.readShort();
	        DiplomaticAbortTotal=FiscalIo.readDouble();
	        DiplomaticAbortCount=FiscalIo.readShort();
	        CollectionAbortTotal=FiscalIo.readDouble();
	        CollectionAbortCount=FiscalIo.readShort();
	        for(i=0;i<8;i++)
	           VATRates[i]=FiscalIo.readShort();
	        CollectionTotal=FiscalIo.readDouble();
	        CollectionCount=FiscalIo.readShort();
	        TempTotal01=FiscalIo.readDouble();
	        TempCount01=FiscalIo.readShort();
	        TempTotal02=FiscalIo.readDouble();
	        TempCount02=FiscalIo.readShort();
	        TempTotal03=FiscalIo.readDouble();
	        TempCount03=FiscalIo.readShort();
	        TempTotal04=FiscalIo.readDouble();
	        TempCount04=FiscalIo.readShort();
	        Checksum=FiscalIo.readShort();
	        FiscalIo.close();
			}
		  }
		  catch (java.io.EOFException eof) {
			 FiscalIo.close();
		  }
	   }
	   catch (java.io.IOException e) {
		  ErrorLog("Cmos backup read error :" + e.getMessage());
		  ErrorLog(e);
	   }
	   }
   }
	
/*-------------------------------------------ReadCmos--------------------------------------*/

	public int ReadCmos () {
		// Calls CmosRead and returns 0 on success. On failure it calls CmosRead a second time; if
		// that also fails it shows the default CMOS error through CMOSError without aborting and
		// starts over, so the method returns only after a successful read, and a success on the
		// second call returns 0 with no message.
		if ( CmosRead()==0)
		{
			return 0;
		} else if (CmosRead()!=0) {
			CMOSError(null, false);
			return  (ReadCmos()); 
		} else return 0;
	}

	/**
		Fiscal CMOS record: running sales, VAT and document totals and counters,
		read from Cmos.Dat, the fiscal I/O or the fiscal device, followed by a checksum.
	*/
	//Pos Record
	
	                    
	
	//Fiscal Record

			

	private int CmosRead() {
		// Loads the primary record from offset 0 of each selected store in turn, file, then
		// fiscal, then Fiscal_2, each later one overwriting the fields. An IOException in any
		// branch returns 5 at once. Afterwards the fields are serialized again and their CRC
		// compared with the loaded Checksum; a mismatch returns 5 only under the conditions below,
		// otherwise the result is 0.
		Timer t = new Timer();
		t.reset();
		
		
		if (file) {
			try {
				// Opened with "rw", so a missing Cmos.Dat is created empty; the first read then
				// ends in the EOFException handler below rather than returning 5.
				RandomAccessFile data_in = new RandomAccessFile("Cmos.Dat","rw");
				try {
					RecordType             = data_in.readShort();
					Date                   = data_in.readInt();   
					ReceiptSalesTotal[0]   = data_in.readDouble();
					ReceiptSalesTotal[1]   = data_in.readDouble();
					ReceiptSalesTotal[2]   = data_in.readDouble();
					ReceiptSalesTotal[3]   = data_in.readDouble();
					ReceiptSalesTotal[4]   = data_in.readDouble();
					ReceiptSalesTotal[5]   = data_in.readDouble();
					ReceiptSalesTotal[6]   = data_in.readDouble();
					ReceiptSalesTotal[7]   = data_in.readDouble();
					ReceiptVATTotal[0]     = data_in.readDouble();
					ReceiptVATTotal[1]     = data_in.readDouble();
					ReceiptVATTotal[2]     = data_in.readDouble();
					ReceiptVATTotal[3]     = data_in.readDouble();
					ReceiptVATTotal[4]     = data_in.readDouble();
					ReceiptVATTotal[5]     = data_in.readDouble();
					ReceiptVATTotal[6]     = data_in.readDouble();
					ReceiptVATTotal[7]     = data_in.readDouble();
					CashSalesTotal         = data_in.readDouble();
					DiscountTotal          = data_in.readDouble();
					VoidTotal              = data_in.readDouble();
					ReturnTotal            = data_in.readDouble();
					AbortTotal             = data_in.readDouble();
					AbortCount             = data_in.readShort(); 
					AbortFiscalDocumentCount = data_in.readShort();
					ReceiptCount           = data_in.readShort(); 
					SlipSalesTotal[0]      = data_in.readDouble();
					SlipSalesTotal[1]      = data_in.readDouble();
					SlipSalesTotal[2]      = data_in.readDouble();
					SlipSalesTotal[3]      = data_in.readDouble();
					SlipSalesTotal[4]      = data_in.readDouble();
					SlipSalesTotal[5]      = data_in.readDouble();
					SlipSalesTotal[6]      = data_in.readDouble();
					SlipSalesTotal[7]      = data_in.readDouble();
					SlipVATTotal[0]        = data_in.readDouble();
					SlipVATTotal[1]        = data_in.readDouble();
					SlipVATTotal[2]        = data_in.readDouble();
					SlipVATTotal[3]        = data_in.readDouble();
					SlipVATTotal[4]        = data_in.readDouble();
					SlipVATTotal[5]        = data_in.readDouble();
					SlipVATTotal[6]        = data_in.readDouble();
					SlipVATTotal[7]        = data_in.readDouble();
					SlipCount              = data_in.readShort(); 
					NoneFiscalDocCount     = data_in.readShort(); 
					ReturnCount            = data_in.readShort(); 
			
					DaysRemaining          = data_in.readShort(); 
					
					ResetCount             = data_in.readShort(); 
					LineCount              = data_in.readShort(); 
					FiscalPtr              = data_in.readShort(); 
					fRecordType            = data_in.readShort(); 
					fDate                  = data_in.readInt();
					fSalesTotal            = data_in.readDouble();
					fVATTotal              = data_in.readDouble();      
					fReceiptCount          = data_in.readShort(); 
					// The optional fEJNumber short follows Struc.EJRN, so a record written under a
					// different flag value is read with every later field 2 bytes off.
					if(Struc.EJRN)fEJNumber= data_in.readShort(); 
					fZNumber               = data_in.readShort(); 

					// An empty Z number with a filled fiscal pointer: read the next short as the Z number
					// and drop the CRC marker file
					if (fZNumber == 0  &&  FiscalPtr > 44) {
					
						// Worked offsets without EJRN: fZNumber sits at 346; when it reads 0 and
						// FiscalPtr is above 44, bytes 348-349 become fZNumber and fChecksum comes
						// from 350, with every later field read 2 bytes further on.
						fZNumber               = data_in.readShort(); 
						
						try {
						
							if (new File("CRC").exists()) {
						
								// Deleting CRC makes the checksum test at the end of this method
								// pass whatever the shifted fields hold.
								new File("CRC").delete();
							} 
						} 
						catch(Exception fe) {
						
							ErrorLog(fe);
						} 
					} 
										
					fChecksum              = data_in.readShort(); 
					SalesTotalCum          = data_in.readDouble();
					VATTotalCum            = data_in.readDouble();      
					LastZNoTL              = data_in.readShort(); 
					LastZDateTL            = data_in.readInt();
					LastZSalesTotalCumTL   = data_in.readDouble();
					LastZVATTotalCumTL     = data_in.readDouble();    
					CCSalesTotal           = data_in.readDouble();
					CCSlipTotal            = data_in.readDouble();
					OtherFiscalDocCount    = data_in.readShort(); 
					SlipAbortTotal         = data_in.readDouble();
					SlipAbortCount         = data_in.readShort();      
					ReturnAbortTotal       = data_in.readDouble();
					ReturnAbortCount       = data_in.readShort();
					DiplomaticTotal        = data_in.readDouble();
					DiplomaticCount        = data_in.readShort();
					DiplomaticAbortTotal   = data_in.readDouble();
					DiplomaticAbortCount   = data_in.readShort();
					CollectionAbortTotal   = data_in.readDouble();
					CollectionAbortCount   = data_in.readShort();	
					for(int i=0; i< 8; i++) VATRates[i] = data_in.readShort();
					CollectionTotal        = data_in.readDouble();
					CollectionCount        = data_in.readShort();	

					TempTotal01            = data_in.readDouble();
					TempCount01            = data_in.readShort();	
					TempTotal02            = data_in.readDouble();
					TempCount02            = data_in.readShort();	
					TempTotal03            = data_in.readDouble();
					TempCount03            = data_in.readShort();	
					TempTotal04            = data_in.readDouble();
					TempCount04            = data_in.readShort();	
					
					Checksum               = data_in.readShort(); 
					data_in.close();
				} 
				catch (EOFException eof) {
					
					// An early end of file stops parsing quietly; fields not yet reached keep
					// their previous values and the checksum test below still runs.
					data_in.close();
				}
			} 
			catch (IOException e) {
				
				ErrorLog(e);
				
				return 5;
			}
		}
		
		if (fiscal) {

			try {
				// The fiscal branch reads the same layout with no zero-Z-number rule.
				new FiscalIo('C');
				try {
					RecordType             = FiscalIo.readShort();
					Date                   = FiscalIo.readInt();   
					ReceiptSalesTotal[0]   = FiscalIo.readDouble();
					ReceiptSalesTotal[1]   = FiscalIo.readDouble();
					ReceiptSalesTotal[2]   = FiscalIo.readDouble();
					ReceiptSalesTotal[3]   = FiscalIo.readDouble();
					ReceiptSalesTotal[4]   = FiscalIo.readDouble();
					ReceiptSalesTotal[5]   = FiscalIo.readDouble();
					ReceiptSalesTotal[6]   = FiscalIo.readDouble();
					ReceiptSalesTotal[7]   = FiscalIo.readDouble();
					ReceiptVATTotal[0]     = FiscalIo.readDouble();
					ReceiptVATTotal[1]     = FiscalIo.readDouble();
					ReceiptVATTotal[2]     = FiscalIo.readDouble();
					ReceiptVATTotal[3]     = FiscalIo.readDouble();
					ReceiptVATTotal[4]     = FiscalIo.readDouble();
					ReceiptVATTotal[5]     = FiscalIo.readDouble();
					ReceiptVATTotal[6]     = FiscalIo.readDouble();
					ReceiptVATTotal[7]     = FiscalIo.readDouble();
					CashSalesTotal         = FiscalIo.readDouble();
					DiscountTotal          = FiscalIo.readDouble();
					VoidTotal              = FiscalIo.readDouble();
					ReturnTotal            = FiscalIo.readDouble();
					AbortTotal             = FiscalIo.readDouble();
					AbortCount             = FiscalIo.readShort(); 
					AbortFiscalDocumentCount = FiscalIo.readShort();
					ReceiptCount           = FiscalIo.readShort(); 
					SlipSalesTotal[0]      = FiscalIo.readDouble();
					SlipSalesTotal[1]      = FiscalIo.readDouble();
					SlipSalesTotal[2]      = FiscalIo.readDouble();
					SlipSalesTotal[3]      = FiscalIo.readDouble();
					SlipSalesTotal[4]      = FiscalIo.readDouble();
					SlipSalesTotal[5]      = FiscalIo.readDouble();
					SlipSalesTotal[6]      = FiscalIo.readDouble();
					SlipSalesTotal[7]      = FiscalIo.readDouble();
					SlipVATTotal[0]        = FiscalIo.readDouble();
					SlipVATTotal[1]        = FiscalIo.readDouble();
					SlipVATTotal[2]        = FiscalIo.readDouble();
					SlipVATTotal[3]        = FiscalIo.readDouble();
					SlipVATTotal[4]        = FiscalIo.readDouble();
					SlipVATTotal[5]        = FiscalIo.readDouble();
					SlipVATTotal[6]        = FiscalIo.readDouble();
					SlipVATTotal[7]        = FiscalIo.readDouble();
					SlipCount              = FiscalIo.readShort(); 
					NoneFiscalDocCount     = FiscalIo.readShort(); 
					ReturnCount            = FiscalIo.readShort(); 
					
					DaysRemaining          = FiscalIo.readShort(); 
							
					
					ResetCount             = FiscalIo.readShort(); 
					LineCount              = FiscalIo.readShort(); 
					FiscalPtr              = FiscalIo.readShort(); 
					fRecordType            = FiscalIo.readShort(); 
					
					fDate                  = FiscalIo.readInt();
					fSalesTotal            = FiscalIo.readDouble();
					fVATTotal              = FiscalIo.readDouble();      
					fReceiptCount          = FiscalIo.readShort(); 
					if(Struc.EJRN) fEJNumber = FiscalIo.readShort(); 
					fZNumber               = FiscalIo.readShort(); 
								
					fChecksum              = FiscalIo.readShort(); 
					SalesTotalCum          = FiscalIo.readDouble();
					VATTotalCum            = FiscalIo.readDouble();      
					LastZNoTL              = FiscalIo.readShort(); 
					LastZDateTL            = FiscalIo.readInt();
					LastZSalesTotalCumTL   = FiscalIo.readDouble();
					LastZVATTotalCumTL     = FiscalIo.readDouble();    
					CCSalesTotal           = FiscalIo.readDouble();
					CCSlipTotal            = FiscalIo.readDouble();
					OtherFiscalDocCount    = FiscalIo.readShort(); 
					SlipAbortTotal         = FiscalIo.readDouble();
					SlipAbortCount         = FiscalIo.readShort();      
					ReturnAbortTotal       = FiscalIo.readDouble();
					ReturnAbortCount       = FiscalIo.readShort();
					DiplomaticTotal        = FiscalIo.readDouble();
					DiplomaticCount        = FiscalIo.readShort();
					DiplomaticAbortTotal   = FiscalIo.readDouble();
					DiplomaticAbortCount   = FiscalIo.readShort();
					CollectionAbortTotal   = FiscalIo.readDouble();
					CollectionAbortCount   = FiscalIo.readShort();	
					for(int i=0; i < 8; i++) VATRates[i] = FiscalIo.readShort();
					CollectionTotal        = FiscalIo.readDouble();
					CollectionCount        = FiscalIo.readShort();	

					TempTotal01            = FiscalIo.readDouble();
					TempCount01            = FiscalIo.readShort();	
					TempTotal02            = FiscalIo.readDouble();
					TempCount02            = FiscalIo.readShort();	
					TempTotal03            = FiscalIo.readDouble();
					TempCount03            = FiscalIo.readShort();	
					TempTotal04            = FiscalIo.readDouble();
					TempCount04            = FiscalIo.readShort();	
							
					Checksum               = FiscalIo.readShort(); 
					FiscalIo.close();
				} 
				catch (EOFException eof) {
					
					FiscalIo.close();
					FiscalIo.close();
				}
			} 
			catch (IOException e) {
				
				ErrorLog(e);
				
				return 5;
			}
		}

		if (Fiscal_2) {
			
			try {
				// Asks the device for the whole record, offset 0 and length CMOS_CRC_SIZE + 2,
				// with command 0x52, the same byte as 82.
				byte[] Buffer = new byte[CMOS_CRC_SIZE+2];
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(0);
				dos.writeInt(CMOS_CRC_SIZE+2);

				int ret = serFiscal.SendAndReceiveMessage((byte)0x52, baos.toByteArray());
				
				if (ret != 0) throw new IOException("FISCAL");
				
				Buffer = Fiscal.ReturnData;

				ByteArrayInputStream bais = new ByteArrayInputStream(Buffer);
				DataInputStream data_in = new DataInputStream(bais);
				
				try {
					// Only the low byte of RecordType is kept: a stored 0x0102 loads as 2.
					RecordType             =(short) (data_in.readShort() & 0x00FF);
					Date                   = data_in.readInt();   
					ReceiptSalesTotal[0]   = data_in.readDouble();
					ReceiptSalesTotal[1]   = data_in.readDouble();
					ReceiptSalesTotal[2]   = data_in.readDouble();
					ReceiptSalesTotal[3]   = data_in.readDouble();
					ReceiptSalesTotal[4]   = data_in.readDouble();
					ReceiptSalesTotal[5]   = data_in.readDouble();
					ReceiptSalesTotal[6]   = data_in.readDouble();
					ReceiptSalesTotal[7]   = data_in.readDouble();
					ReceiptVATTotal[0]     = data_in.readDouble();
					ReceiptVATTotal[1]     = data_in.readDouble();
					ReceiptVATTotal[2]     = data_in.readDouble();
					ReceiptVATTotal[3]     = data_in.readDouble();
					ReceiptVATTotal[4]     = data_in.readDouble();
					ReceiptVATTotal[5]     = data_in.readDouble();
					ReceiptVATTotal[6]     = data_in.readDouble();
					ReceiptVATTotal[7]     = data_in.readDouble();
					CashSalesTotal         = data_in.readDouble();
					DiscountTotal          = data_in.readDouble();
					VoidTotal              = data_in.readDouble();
					ReturnTotal            = data_in.readDouble();
					AbortTotal             = data_in.readDouble();
					AbortCount             = data_in.readShort(); 
					AbortFiscalDocumentCount = data_in.readShort();
					ReceiptCount           = data_in.readShort(); 
					SlipSalesTotal[0]      = data_in.readDouble();
					SlipSalesTotal[1]      = data_in.readDouble();
					SlipSalesTotal[2]      = data_in.readDouble();
					SlipSalesTotal[3]      = data_in.readDouble();
					SlipSalesTotal[4]      = data_in.readDouble();
					SlipSalesTotal[5]      = data_in.readDouble();
					SlipSalesTotal[6]      = data_in.readDouble();
					SlipSalesTotal[7]      = data_in.readDouble();
					SlipVATTotal[0]        = data_in.readDouble();
					SlipVATTotal[1]        = data_in.readDouble();
					SlipVATTotal[2]        = data_in.readDouble();
					SlipVATTotal[3]        = data_in.readDouble();
					SlipVATTotal[4]        = data_in.readDouble();
					SlipVATTotal[5]        = data_in.readDouble();
					SlipVATTotal[6]        = data_in.readDouble();
					SlipVATTotal[7]        = data_in.readDouble();
					SlipCount              = data_in.readShort(); 
					NoneFiscalDocCount     = data_in.readShort(); 
					ReturnCount            = data_in.readShort(); 
					
					DaysRemaining          = data_in.readShort(); 
					
					ResetCount             = data_in.readShort(); 
					LineCount              = data_in.readShort(); 
					FiscalPtr              = data_in.readShort(); 
					fRecordType            = data_in.readShort(); 
					fDate                  = data_in.readInt();
					fSalesTotal            = data_in.readDouble();
					fVATTotal              = data_in.readDouble();      
					fReceiptCount          = data_in.readShort(); 
					if(Struc.EJRN) fEJNumber= data_in.readShort(); 
					// The Fiscal_2 branch, like the fiscal one, applies no zero-Z-number rule.
					fZNumber               = data_in.readShort(); 
									
					fChecksum              = data_in.readShort(); 
					SalesTotalCum          = data_in.readDouble();
					VATTotalCum            = data_in.readDouble();      
					LastZNoTL              = data_in.readShort(); 
					LastZDateTL            = data_in.readInt();
					LastZSalesTotalCumTL   = data_in.readDouble();
					LastZVATTotalCumTL     = data_in.readDouble();    
					CCSalesTotal           = data_in.readDouble();
					CCSlipTotal            = data_in.readDouble();
					OtherFiscalDocCount    = data_in.readShort(); 
					SlipAbortTotal         = data_in.readDouble();
					SlipAbortCount         = data_in.readShort();      
					ReturnAbortTotal       = data_in.readDouble();
					ReturnAbortCount       = data_in.readShort();
					DiplomaticTotal        = data_in.readDouble();
					DiplomaticCount        = data_in.readShort();
					DiplomaticAbortTotal   = data_in.readDouble();
					DiplomaticAbortCount   = data_in.readShort();
					CollectionAbortTotal   = data_in.readDouble();
					CollectionAbortCount   = data_in.readShort();	
					for(int i=0; i< 8; i++) VATRates[i] = data_in.readShort();
					CollectionTotal        = data_in.readDouble();
					CollectionCount        = data_in.readShort();	
					
					TempTotal01            = data_in.readDouble();
					TempCount01            = data_in.readShort();	
					TempTotal02            = data_in.readDouble();
					TempCount02            = data_in.readShort();	
					TempTotal03            = data_in.readDouble();
					TempCount03            = data_in.readShort();	
					TempTotal04            = data_in.readDouble();
					TempCount04            = data_in.readShort();	
							
					Checksum               = data_in.readShort(); 
					data_in.close();
				} 
				catch (EOFException eof) {
					
					data_in.close();
					bais.close();
					data_in.close();
					bais.close();
				}
			} 
			catch (IOException e) {
				
				ErrorLog(e);
				
				return 5;
			}
		}
		// A checksum mismatch only counts as an error while the CRC marker file exists
		if(Checksum != CalCRC(RecordtoByteArray(),CMOS_CRC_SIZE) && fpManager == null){
			if(new File("CRC").exists())
			{
				// The log entry shows the loaded and recomputed values, computing the CRC once
				// more for the message.
				ErrorLog("[CMOS READ ERROR]:" + Checksum + " <> " + CalCRC(RecordtoByteArray(),CMOS_CRC_SIZE));				
				return 5;    
			}
		}
		return 0;       
	}

	/*
	 * Holds the CMOS total fields and the routines that report CMOS errors, merge running
	 * totals, and write values to the CMOS file, the fiscal device, or the fiscal link.
	 */
    /**
     * Each of the eight slots in the per-rate arrays lines up with the same index in VATRates, and
     * UpdateCmos merges all of them index by index.
     */
     // Kesilen faturalar icin KDV oranlarina gore toplamlar
     // Kesilen faturalar icin KDV oranlarina gore toplamlar
                                   // Kesilen faturalar-nakit toplami
                                         // Yapilan indirimlerin toplam tutari
                                            // Iptaller toplami; tutar
                                          // Iadeler toplami ; tutar
                                            // Abortlarin toplam tutari
                                              // Kesilen faturalarin adedi
               // Kesilen faturalar icin KDV oranlarina gore toplamlar
               // Kesilen faturalar icin KDV oranlarina gore toplamlar
                                             // Kesilen slip lerin adedi
                                               // Iadelerin adedi
                                   // Kesilen faturalar-kredi kartlari toplami



   
    void CMOSError(String Message, boolean Abort) {
        // Shows Message, or the default CMOS error text when it is null, through panel.clearLink
        // when a panel exists; otherwise prints it and blocks until one byte arrives on standard
        // input. With Abort true the JVM then exits with status 0.
        if (Message == null)
            Message = new String("<<< CMOS HATASI >>>");

        if (panel != null)
            panel.clearLink(Message, 1);
        else {
            try {
                System.out.println(Message);
                System.in.read();
            } catch (Exception e) {
            };
        }
        if (Abort) {
            System.exit(0);
        }
    }

    // Cmos toplamlarini gunceller... 
    short UpdateCmos() {
        // Merges this object's counts into the stored record: a fresh FCmos is loaded through
        // ReadCmos(), the totals and counts listed below are added to it slot by slot, VATRates is
        // copied over rather than added, and WriteCmos() stores the result with a new Checksum.
        // The header, the f-prefixed block, the cumulative and last-Z values, OtherFiscalDocCount,
        // DaysRemaining, ResetCount, LineCount and FiscalPtr stay as read. Example: stored
        // ReceiptCount 120 plus this object's 5 writes 125.
        FCmos Cmos = new FCmos();
        double dblSalesTotalAmount = 0, dblVATTotal = 0.0d;
        int ind;

        // ReadCmos() returns only after a successful CmosRead, so the merge always starts from a
        // record that read accepted.
        Cmos.ReadCmos();
        double dblSlsTtlAmt = 0;

        for (ind = 0; ind < 8; ind++) {
            dblSlsTtlAmt += Cmos.ReceiptSalesTotal[ind] + Cmos.SlipSalesTotal[ind];
        }
        for (ind = 0; ind < 8; ind++) {

        }

        for (ind = 0; ind < 8; ind++) {
            Cmos.ReceiptSalesTotal[ind] += ReceiptSalesTotal[ind]; // Kesilen faturalar icin KDV oranlarina gore toplamlar
            Cmos.ReceiptVATTotal[ind] += ReceiptVATTotal[ind]; // Kesilen faturalar icin KDV oranlarina gore toplamlar
            Cmos.SlipSalesTotal[ind] += SlipSalesTotal[ind]; // Kesilen faturalar icin KDV oranlarina gore toplamlar
            Cmos.SlipVATTotal[ind] += SlipVATTotal[ind]; // Kesilen faturalar icin KDV oranlarina gore toplamlar
            dblSalesTotalAmount += ReceiptSalesTotal[ind];
            dblVATTotal += ReceiptVATTotal[ind];
            // The rate table is replaced by this object's values, not summed, so the object must
            // carry the full current table.
            Cmos.VATRates[ind] = VATRates[ind];
        }

        Cmos.CashSalesTotal += CashSalesTotal; // Kesilen faturalar-nakit toplami
        Cmos.CCSalesTotal += CCSalesTotal; // Kesilen faturalar-kredi kartlari toplami
        Cmos.CCSlipTotal += CCSlipTotal;
        Cmos.DiscountTotal += DiscountTotal; // Yapilan indirimlerin toplam tutari
        Cmos.VoidTotal += VoidTotal; // Iptaller toplami; tutar
        Cmos.ReturnTotal += ReturnTotal; // Iadeler toplami ; tutar
        Cmos.AbortTotal += AbortTotal;

        // The counters are shorts and += narrows implicitly: a stored 32,000 plus 1,000 wraps to
        // -32,536.
        Cmos.AbortCount += AbortCount;
        Cmos.AbortFiscalDocumentCount += AbortFiscalDocumentCount;
        Cmos.ReceiptCount += ReceiptCount; // Kesilen faturalarin adedi      
        Cmos.SlipCount += SlipCount;  // Kesilen slip lerin adedi
        Cmos.NoneFiscalDocCount += NoneFiscalDocCount;
        Cmos.ReturnCount += ReturnCount;  // Iadelerin adedi
        Cmos.CollectionTotal += CollectionTotal;
        Cmos.CollectionCount += CollectionCount;

        Cmos.SlipAbortCount += SlipAbortCount;
        Cmos.SlipAbortTotal += SlipAbortTotal;
        Cmos.ReturnAbortCount += ReturnAbortCount;
        Cmos.ReturnAbortTotal += ReturnAbortTotal;

        Cmos.DiplomaticTotal += DiplomaticTotal;
        Cmos.DiplomaticCount += DiplomaticCount;

        Cmos.DiplomaticAbortTotal += DiplomaticAbortTotal;
        Cmos.DiplomaticAbortCount += DiplomaticAbortCount;

        Cmos.CollectionAbortTotal += CollectionAbortTotal;
        Cmos.CollectionAbortCount += CollectionAbortCount;

        Cmos.TempCount01 += TempCount01;
        Cmos.TempTotal01 += TempTotal01;

        Cmos.TempCount02 += TempCount02;
        Cmos.TempTotal02 += TempTotal02;


        Cmos.TempCount03 += TempCount03;
        Cmos.TempTotal03 += TempTotal03;

        Cmos.TempCount04 += TempCount04;
        Cmos.TempTotal04 += TempTotal04;

        // Writing through the merged object recomputes its Checksum and recreates the CRC marker
        // file when it is absent.
        Cmos.WriteCmos();
        return 0;
    }

    /**
     * Stores one short at byte pos in each selected target: Cmos.Dat when file or BackupToFile is
     * set, FiscalIo when fiscal is set, and a Fiscal_2 write message. Example: buf 5 at pos 320
     * sends int 320, int 2 and short 5, ten bytes, with command 0x53. File errors are only logged;
     * device errors prompt and rerun this method. Returns 0.
     */
    public int WriteCmos(final short buf, final int pos) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                // skipBytes stops at end of file, so pos must lie within the existing file for the
                // value to land at that offset.
                file.skipBytes(pos);
                file.writeShort(buf);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeShort(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                // Each retry repeats the whole method, so with file or BackupToFile also set the
                // file is written again before FiscalIo is tried once more.
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(2);
                dos.writeShort(buf);
                // 0x53 is 83, the write command byte used throughout this class; the payload is
                // offset, size, then the value.
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        return 0;
    }

    /**
     * Int version of the positioned write: 4 bytes per store, a Fiscal_2 payload of int pos, int 4
     * and the value, twelve bytes, and the same prompt-and-rerun retry on device errors.
     */
    public int WriteCmos(final int buf, final int pos) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.writeInt(buf);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeInt(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                // The retry calls this overload again, repeating the file write when file or
                // BackupToFile is set.
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(4);
                dos.writeInt(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        return 0;
    }

    /**
     * Long version: 8 bytes per store and a Fiscal_2 payload of int pos, int 8 and the value,
     * sixteen bytes in all, with the same retry rules as the other positioned writes.
     */
    public int WriteCmos(final long buf, final int pos) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.writeLong(buf);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeLong(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(8);
                dos.writeLong(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        return 0;
    }

    /**
     * Double version: 8 bytes per store and a Fiscal_2 payload of pos, 8 and the value. Here the
     * file and fiscal errors log only the message text, without the exception itself.
     */
    public int WriteCmos(final double buf, final int pos) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.writeDouble(buf);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeDouble(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(8);
                dos.writeDouble(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        return 0;
    }

    /**
     * Byte version: one byte per store and a Fiscal_2 payload of pos, 1 and the value, nine bytes
     * in all.
     */
    public int WriteCmos(final byte buf, final int pos) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.writeByte(buf);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeByte(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(1);
                dos.writeByte(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        return 0;
    }

    /**
     * Writes the first len bytes of buf at pos. len must not exceed buf.length:
     * RandomAccessFile.write and DataOutputStream.write then throw IndexOutOfBoundsException,
     * which the IOException handlers here do not catch.
     */
    public int WriteCmos(final byte[] buf, final int pos, final int len) {
        if (FCmos.file || BackupToFile) {
            RandomAccessFile file;
            try {
                file = new RandomAccessFile("Cmos.Dat", "rw");
                file.skipBytes(pos);
                file.write(buf, 0, len);
                file.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
            }
        }
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.write(buf, 0, len);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos, len);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(len);
                // The Fiscal_2 payload is pos, len, then exactly len bytes of buf, so the size
                // header always matches the data sent.
                dos.write(buf, 0, len);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos, len);
            }
        }
        return 0;
    }

    /**
     * Writes one short to the device stores only, leaving Cmos.Dat alone on success. A fiscal
     * failure retries through WriteCmos(buf, pos), which also writes the file when file or
     * BackupToFile is set, while a Fiscal_2 failure retries through this method itself.
     */
    public int WriteOnlyCmos(final short buf, final int pos) {
        if (fiscal) {
            FiscalIo FiscalIO;
            try {
                FiscalIO = new FiscalIo('C');
                FiscalIO.skipBytes(pos);
                FiscalIO.writeShort(buf);
                FiscalIO.close();
            } catch (IOException e) {
                ErrorLog("Cmos  write error at offset :" + pos + e.getMessage());
                ErrorLog(e);
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteCmos(buf, pos);
            }
        }
        if (Fiscal_2) {
            DataOutputStream dos;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(pos);
                dos.writeInt(2);
                dos.writeShort(buf);
                int ret = serFiscal.SendAndReceiveMessage((byte) 0x53, baos.toByteArray());
                if (ret != 0) {
                    throw new IOException("FISCAL");
                }
                dos.close();
                baos.close();
            } catch (IOException e) {
                ErrorLog("Cmos  read error at offset :" + pos + e.getMessage());
                try {
                    gui.clearLink(Mnemo.getInfo(14), 5);
                } catch (Exception ge) {
                    System.out.println(Mnemo.getInfo(14));
                    try {
                        System.in.read();
                    } catch (Exception gee) {
                    }
                }
                WriteOnlyCmos(buf, pos);
            }
        }
        return 0;
    }

	/**
	 * Keeps the per-tax-rate totals and writes values into the cmos cells at a byte offset.
	 */
     //receipt sales totals per tax rate

     //total in cash

      //slip sales totals per tax rate


     //total cumulative in EKU


     // total card sales

    /**
     *
     * @param buf - int do zapisania
     * @param off - offset komórka
     */
    public int WriteOnlyCmos(int buf, int off) {
        // Device-only int write of 4 bytes at off. The two failure paths retry differently: the
        // fiscal path calls WriteCmos(buf, off), which may also write the file, and the Fiscal_2
        // path calls this method again.
        if(fiscal) try  {
                new FiscalIo('C');
                FiscalIo.skipBytes(off);
                FiscalIo.writeInt(buf);
                FiscalIo.close();
            } catch(IOException e) {
                ErrorLog("Cmos  write error at offset :"+off + e.getMessage() );
                ErrorLog( e);
                try{
                    gui.clearLink(Mnemo.getInfo(14),5);
                }catch (Exception ge){
                    System.out.println(Mnemo.getInfo(14));
                    try{System.in.read();
                    }catch (Exception pge) {}
                }
                WriteCmos(buf, off);
            }
        if(Fiscal_2) try {
            int ret_error;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos  = new DataOutputStream(baos);
            dos.writeInt(off);
            dos.writeInt(4);
            dos.writeInt(buf);
            ret_error=serFiscal.SendAndReceiveMessage((byte) 0x53,baos.toByteArray());
            if (ret_error!=0)
                throw new IOException("FISCAL");
            dos.close();
            baos.close();
        } catch(IOException e) {
            ErrorLog("Cmos  read error at offset :"+off + e.getMessage());
                try{
                    gui.clearLink(Mnemo.getInfo(14),5);
                }catch (Exception ge){
                    System.out.println(Mnemo.getInfo(14));
                    try{System.in.read();
                    }catch (Exception pge) {}
                }
                WriteOnlyCmos(buf, off);
        }
        return 0;
    }

    /**
     *
     * @param buf - long do zapisania
     * @param off - offset komórka
     */
    public int WriteOnlyCmos(long buf, int off) {
        // Device-only long write of 8 bytes at off; both failure paths retry through
        // WriteCmos(buf, off), so a retry can also write Cmos.Dat.
        if(fiscal) try  {
            new FiscalIo('C');
            FiscalIo.skipBytes(off);
            FiscalIo.writeLong(buf);
            FiscalIo.close();
        } catch(IOException e) {
            ErrorLog("Cmos  write error at offset :"+off + e.getMessage() );
            ErrorLog( e);
                try{
                    gui.clearLink(Mnemo.getInfo(14),5);
                }catch (Exception ge){
                    System.out.println(Mnemo.getInfo(14));
                    try{System.in.read();
                    }catch (Exception pge) {}
                }
                WriteCmos(buf, off);
        }
        if(Fiscal_2) try {
            int ret_error;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos  = new DataOutputStream(baos);
            dos.writeInt(off);
            dos.writeInt(8);
            dos.writeLong(buf);
            ret_error=serFiscal.SendAndReceiveMessage((byte) 0x53,baos.toByteArray());
            if (ret_error!=0)
                throw new IOException("FISCAL");
            dos.close();
            baos.close();
        } catch(IOException e) {
            ErrorLog("Cmos  read error at offset :"+off + e.getMessage());
                try{
                    gui.clearLink(Mnemo.getInfo(14),5);
                }catch (Exception ge){
                    System.out.println(Mnemo.getInfo(14));
                    try{System.in.read();
                    }catch (Exception pge) {}
                }
                WriteCmos(buf, off);
        }
        return 0;
    }

    /**
     *
     * @param buf - double do zapisania
     * @param off - offset komórka
     */
    public int WriteOnlyCmos(double buf, int off) {
        // Device-only double write of 8 bytes at off; both failure paths retry through
        // WriteCmos(buf, off), and the fiscal failure logs only the message text.
        if(fiscal) try  {
            new FiscalIo('C');
            FiscalIo.skipBytes(off);
            FiscalIo.writeDouble(buf);
            FiscalIo.close();
        } catch(IOException e) {
            ErrorLog("Cmos  write error at offset :"+off + e.getMessage() );
                try{
                    gui.clearLink(Mnemo.getInfo(14),5);
                }catch (Exception ge){
                    System.out.println(Mnemo.getInfo(14));
                    try{System.in.read();
                    }catch (Exception pge) {}
                }
                WriteCmos(buf, off);
        }
        if(Fiscal_2) try {
            int ret_error;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos  = new DataOutputStream(baos);
            dos.writeInt(off);
            dos.writeInt(8);
            dos.writeDouble(buf);
            ret_error=serFiscal.SendAndReceiveMessage((byte) 0x53,baos.toByteArray());
            if (ret_error!=0)
                throw new IOException("FISCAL");
            dos.close();
            baos.close();
        } catch(IOException e) {
            ErrorLog("Cmos  read error at offset :"+off + e.getMessage());
                try{
                    gui.clearLink(Mnemo.getInfo(14),5);
                }catch (Exception ge){
                    System.out.println(Mnemo.getInfo(14));
                    try{System.in.read();
                    }catch (Exception pge) {}
                }
                WriteCmos(buf, off);
        }
        return 0;
    }

    /**
     *
     * @param buf - byte do zapisania
     * @param off - offset komórka
     */
    public int WriteOnlyCmos(byte buf, int off) {
        // Device-only single-byte write at off; both failure paths retry through WriteCmos(buf,
        // off).
        if(fiscal) try  {
            new FiscalIo('C');
            FiscalIo.skipBytes(off);
            FiscalIo.writeByte(buf);
            FiscalIo.close();
        } catch(IOException e) {
            ErrorLog("Cmos  write error at offset :"+off + e.getMessage() );
            ErrorLog( e);
                try{
                    gui.clearLink(Mnemo.getInfo(14),5);
                }catch (Exception ge){
                    System.out.println(Mnemo.getInfo(14));
                    try{System.in.read();
                    }catch (Exception pge) {}
                }
                WriteCmos(buf, off);
        }
        if(Fiscal_2) try {
            int ret_error;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos  = new DataOutputStream(baos);
            dos.writeInt(off);
            dos.writeInt(1);
            dos.writeByte(buf);
            ret_error=serFiscal.SendAndReceiveMessage((byte) 0x53,baos.toByteArray());
            if (ret_error!=0)
                throw new IOException("FISCAL");
            dos.close();
            baos.close();
        } catch(IOException e) {
            ErrorLog("Cmos  read error at offset :"+off + e.getMessage());
            ErrorLog( e);
                try{
                    gui.clearLink(Mnemo.getInfo(14),5);
                }catch (Exception ge){
                    System.out.println(Mnemo.getInfo(14));
                    try{System.in.read();
                    }catch (Exception pge) {}
                }
                WriteCmos(buf, off);
        }
        return 0;
    }

    /**
     *
     * @param buf - tablica byte do zapisania
     * @param off - offset komórka
     * @param len - ile bajtow
     */
    public int WriteOnlyCmos(byte[] buf, int off, int len) {
        // Device-only block write at off; the Fiscal_2 payload is off and len followed by every
        // byte of buf, and both failure paths retry through WriteCmos(buf, off, len).
        if(fiscal) try  {
            new FiscalIo('C');
            FiscalIo.skipBytes(off);
            FiscalIo.write(buf, 0, len);
            FiscalIo.close();
        } catch(IOException e) {
            ErrorLog("Cmos  write error at offset :"+off + e.getMessage() );
            ErrorLog( e);
                try{
                    gui.clearLink(Mnemo.getInfo(14),5);
                }catch (Exception ge){
                    System.out.println(Mnemo.getInfo(14));
                    try{System.in.read();
                    }catch (Exception pge) {}
                }
                WriteCmos(buf, off, len);
        }
        if(Fiscal_2) try {
            int ret_error;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos  = new DataOutputStream(baos);
            dos.writeInt(off);
            dos.writeInt(len);
            dos.write(buf);
            ret_error=serFiscal.SendAndReceiveMessage((byte) 0x53,baos.toByteArray());
            if (ret_error!=0)
                throw new IOException("FISCAL");
            dos.close();
            baos.close();
        } catch(IOException e) {
            ErrorLog("Cmos  read error at offset :"+off + e.getMessage());
            ErrorLog( e);
                try{
                    gui.clearLink(Mnemo.getInfo(14),5);
                }catch (Exception ge){
                    System.out.println(Mnemo.getInfo(14));
                    try{System.in.read();
                    }catch (Exception pge) {}
                }
                WriteCmos(buf, off, len);
        }
        return 0;
    }






    /**
     * Derives display totals from the loaded fields without writing any store: per-rate sums for
     * receipts and slips, ZNumber as fZNumber plus one, EkuNo from CEJournal, OtherSalesTotal,
     * EkuFreeRawCount and the new cumulative pair. It reads the journal status line, so
     * objEJournal must be available whenever this runs.
     */
    public  void UpdateTotals (){

        ReceiptCum  = 0.0;
        ReceiptVatCum = 0.0;

        NewCum = 0.0;
        NewVatCum=0.0;

        SlipCum  = 0.0;
        SlipVatCum = 0.0;

        OtherSalesTotal  = 0.0;
        EkuFreeRawCount =0.0;

        // The cast wraps on overflow: fZNumber 41 gives 42, but 32,767 gives -32,768.
        ZNumber = (short) (fZNumber + 1);
        EkuNo = CEJournal.getEJSequenceNumber();

        // Sums all eight slots, with no stop at a zero percentage as in the reports, so a slot
        // hidden from the printed table still counts here.
        for (int i = 0; i < 8; i++){
            ReceiptCum+=ReceiptSalesTotal[i];
            ReceiptVatCum+=ReceiptVATTotal[i];

            SlipCum +=SlipSalesTotal[i];
            SlipVatCum +=SlipVATTotal[i];

        }

        // Cumulative sales minus the card and cash totals: 5,000.00 - (1,200.00 + 3,000.00) =
        // 800.00.
        OtherSalesTotal = SalesTotalCum- (CCSalesTotal+CashSalesTotal);
        String[] statusArray;
        statusArray=objEJournal.ReadStatusLine();
        // field 4 of the status line holds the free journal memory
        double freeMemory=Double.valueOf(statusArray[4]);
        // Division happens in double here, so a raw 1,000,050 gives 25,001.25, while the report
        // methods divide the int and print 25,001; Double.valueOf throws NumberFormatException on
        // non-numeric text.
        EkuFreeRawCount=freeMemory /40;
        
        // Only receipt sums are added to the stored cumulatives; slip sums stay separate, e.g.
        // receipts 300.00 and SalesTotalCum 10,000.00 give NewCum 10,300.00.
        NewCum  = ReceiptCum+SalesTotalCum;
        NewVatCum =ReceiptVatCum+VATTotalCum;
   }
}
