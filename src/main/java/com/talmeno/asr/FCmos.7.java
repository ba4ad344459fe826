package com.talmeno.asr;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

//	clear, display, copy to crc
public class FCmos extends Str {
	/**
	 * Written first in every copy of the record; values as listed below.
	 */
	short RecordType;
//	0 in run mode
//	1 not reset
//	2 new z no in tl read from cmos
//   3 new z no in tl read from factor
//   4 waiting for i/o error monitor

//own record format
	int Date;

    /**
     * Indexed 0 to 7; each of the 8 slots is written individually in every writer.
     */
    double [] ReceiptSalesTotal = new double [8]; // total by rate
    double [] ReceiptVATTotal = new double [8]; // total by vat
    double CashSalesTotal; // overall receipt total
    double DiscountTotal; // overall discount total
    double VoidTotal; // total of void items
    double ReturnTotal; // overall receipt return total
    double AbortTotal; // overall abort total
    short AbortCount; // number of aborts, used in self diagnostics
    short AbortFiscalDocumentCount; // number of aborts, used in z report
    short ReceiptCount; // for sales count
      
    
    /**
     * Indexed 0 to 7 like the receipt totals and written in the same position in all three
     * writers.
     */
    double [] SlipSalesTotal = new double [8]; // total by rate
    double [] SlipVATTotal = new double [8]; // total by vat
    short SlipCount; // overall slip count
    short NoneFiscalDocCount; // overall nonfiscal document count
    short ReturnCount; // unsettled return count
    short DaysRemaining; // days to expire messages
    short ResetCount;
    short LineCount; //number of lines in the current receipt
    short FiscalPtr;
      
    /**
     * Selects whether the f-prefixed block holds record or transaction data; it is serialized
     * either way.
     */
    short fRecordType;
//	0 for record
//	anything else for transaction

//transaction data format
    int fDate; 
    double fSalesTotal;
    double fVATTotal;
    short fReceiptCount; // receipt no counter
    /**
     * Serialized only when Struc.EJRN is set; otherwise it stays out of every copy of the record.
     */
    short fEJNumber=0;
    short fZNumber;
    /**
     * Separate from Checksum: this field is part of the serialized data, while Checksum is
     * computed over the record and written after it.
     */
    short fChecksum; //just for Cmos clear and Checking 
      
    double SalesTotalCum;
    double VATTotalCum;
    short LastZNoTL;
    int LastZDateTL;
    double LastZSalesTotalCumTL;
    double LastZVATTotalCumTL;
    double CCSalesTotal; // cc receipt total
    
    double CCSlipTotal; // cc slip total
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
     * Exactly 8 entries, written as 8 shorts in a loop; the count must match the loops in all
     * three writers.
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
    short Checksum; // CRC of the record for checking
	/**
	 * Writes one record to every enabled target: Cmos.Dat, the FiscalIo channel and the serial
	 * fiscal device. All three writers emit the fields in the same order and widths, so a field
	 * added, moved or resized in one must change in all three. The method always returns 0;
	 * failures show only in the log and in the retries below.
	 */
	public int WriteCmos() {
		// The checksum is computed once, before any copy is written, so the file, FiscalIo and
		// serial copies all carry the same value. Any field changed after this line would not be
		// covered by it.
		Checksum = CalCRC(RecordtoByteArray(), CMOS_CRC_SIZE);
		// File output runs when either flag is set, independently of the fiscal and Fiscal_2
		// branches, so one call can write more than one target.
		if (file||BackupToFile) {
		    try {
		    	// "rw" opens without truncating and writes from offset 0. Bytes past the end of
		    	// this record remain from any earlier, longer record.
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
				// fEJNumber is written only when Struc.EJRN is set. That makes the record 2 bytes
				// longer and shifts every later field by 2, so the reader must use the same flag.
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
				// Checksum is always the last field, after everything it covers.
				data_out.writeShort(Checksum);				
				data_out.close();            
		    } catch (IOException e) {
	            ErrorLog("Cmos  write error :" + e.getMessage());
	            ErrorLog(e);
                
	        }	
		}
		if (fiscal) {
			try {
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
				// Checksum is the last field here too, matching the file copy's layout.
				FiscalIo.writeShort(Checksum);				
				FiscalIo.close();            
			} catch (IOException e) {
				ErrorLog("Cmos  write error :" + e.getMessage());
				ErrorLog(e);
				try{
					gui.clearLink(Mnemo.getInfo(14),5);
				}catch(Exception ge)
				{
				    // Without the gui the message goes to the console, and System.in.read() blocks
				    // until a key arrives, so the retry waits for the operator.
				    System.out.println(Mnemo.getInfo(14));
				    try{System.in.read();}catch(Exception ige){}
				}
				// The retry calls the whole method again. It recomputes the checksum and rewrites
				// Cmos.Dat too, and keeps repeating after each prompt until the FiscalIo write
				// succeeds.
				WriteCmos();
			}
		}
		if (Fiscal_2) {
		    try {
		    	ByteArrayOutputStream baos;
		    	DataOutputStream data_out = new DataOutputStream(baos=new ByteArrayOutputStream());
		    	// This 8-byte header precedes the record only in the serial copy; the file and
		    	// FiscalIo copies start directly with RecordType.
		    	data_out.writeInt(0);
		    	// The length is the record bytes before Checksum plus the 2-byte Checksum. Without
		    	// EJRN the fields come to 522 bytes, so if CMOS_CRC_SIZE is 522 this writes 524,
		    	// and the whole message is 8 + 524 = 532 bytes.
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
				// A nonzero reply is turned into an IOException so a device refusal takes the same
				// log, prompt and retry path as a stream error.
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
				// Same retry as the FiscalIo branch: each serial failure prompts and rewrites
				// every enabled target, not just the serial one.
				WriteCmos();
	        }	
		}
		// Only creates an empty CRC file when none exists. Nothing is written to it here, and any
		// failure is ignored without affecting the return value.
		try{if(!(new File("CRC")).exists()) new RandomAccessFile("CRC", "rw");}catch(Exception e){}		
		return 0;
	}
	
}
