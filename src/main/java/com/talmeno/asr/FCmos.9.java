package com.talmeno.asr;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Holds one CMOS record of totals and counters, loaded from "Cmos.Dat" when file is set, or from
 * the FiscalIo 'C' stream when fiscal is set.
 */
public class FCmos  extends Str
{
	
	short  RecordType;
	int    Date;
	/**
	 * Each 8-slot array is filled as eight consecutive values in the record. Changing a length
	 * means changing both read sequences and the record layout together.
	 */
	double ReceiptSalesTotal[]    = new double[8];
	double ReceiptVATTotal[]      = new double[8];
	double CashSalesTotal;
	double DiscountTotal;
	double VoidTotal;
	double ReturnTotal;
	double AbortTotal;
	short  AbortCount;
	short  AbortFiscalDocumentCount;
	short  ReceiptCount;
	double SlipSalesTotal[]       = new double[8];
	double SlipVATTotal[]         = new double[8];
	short  SlipCount;
	short  NoneFiscalDocCount;
	short  ReturnCount;
	short  DaysRemaining;
	short  ResetCount;
	short  LineCount;
	short  FiscalPtr;
	short  fRecordType;
	int    fDate;
	double fSalesTotal;
	double fVATTotal;
	short  fReceiptCount;
	short  fZNumber;
	short  fChecksum;
	double SalesTotalCum;
	double VATTotalCum;
	short  LastZNoTL;
	int    LastZDateTL;
	double LastZSalesTotalCumTL;
	double LastZVATTotalCumTL;
	double CCSalesTotal;
	/**
	 * Declared double, but the record stores it as a 2-byte short, which is widened on read. It
	 * therefore counts as 2 bytes, not 8, in the layout.
	 */
	double CCSlipTotal;
	short  OtherFiscalDocCount;
	double SlipAbortTotal;
	short  SlipAbortCount;
	double ReturnAbortTotal;
	short  ReturnAbortCount;
	double DiplomaticTotal;
	short  DiplomaticCount;
	double DiplomaticAbortTotal;
	short  DiplomaticAbortCount;
	double CollectionAbortTotal;
	short  CollectionAbortCount;
	short  VATRates[]             = new short[8];
	double CollectionTotal;
	short  CollectionCount;
	double TempTotal01;
	short  TempCount01;
	double TempTotal02;
	short  TempCount02;
	double TempTotal03;
	short  TempCount03;
	double TempTotal04;
	short  TempCount04;
	short  Checksum;
	
/*-------------------------------------------ReadBackUpCmos--------------------------------------*/

	public void ReadBackUpCmos() {
	   int i;
	   RandomAccessFile data_in;
	   if (file) {
	      try {
	         data_in = new RandomAccessFile("Cmos.Dat","r");
	         // The record starts OFFSET_BACKUP bytes into the file, so everything before it is
	         // skipped unread.
	         data_in.skipBytes(OFFSET_BACKUP);
	         for(;;) {
	            try {
	               // If the file ends partway through the record, EOFException stops the reads at
	               // that point. Fields read before it hold new values, and later fields keep
	               // whatever they held before the call.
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
	               fZNumber=data_in.readShort();
	               fChecksum=data_in.readShort();
	               SalesTotalCum=data_in.readDouble();
	               VATTotalCum=data_in.readDouble();
	               LastZNoTL=data_in.readShort();
	               LastZDateTL=data_in.readInt();
	               LastZSalesTotalCumTL=data_in.readDouble();
	               LastZVATTotalCumTL=data_in.readDouble();
	               CCSalesTotal=data_in.readDouble();
	               CCSlipTotal=data_in.readShort();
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
	               // Eight 2-byte entries, 16 bytes in all, sitting between CollectionAbortCount
	               // and CollectionTotal.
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
	               // RandomAccessFile reads big-endian values, so the stored record must use that
	               // byte order.
	               data_in.close();
	            }
	            catch (java.io.EOFException eof)
	            {
	               data_in.close();
	               break;
	            }
	            data_in.close();
	         }
	      }
	      catch (java.io.IOException e) {
	         // Any other I/O failure, such as a missing "Cmos.Dat", is logged twice, once as the
	         // message and once with the exception. The method then still goes on to the fiscal
	         // branch.
	         ErrorLog("Cmos backup read error :" + e.getMessage());
	         ErrorLog(e);
	      }
	   }
	   // When both file and fiscal are set, this branch runs second, so its values overwrite those
	   // just read from the file.
	   if(fiscal) {
	   try {
	      // Opens the stream in the 'C' mode. The reads that follow use the static FiscalIo
	      // methods, not an instance.
	      new FiscalIo('C');
	      // The same OFFSET_BACKUP skip as the file branch, so both sources share one record
	      // layout.
	      FiscalIo.skipBytes(OFFSET_BACKUP);
	      try {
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
	        fZNumber=FiscalIo.readShort();
	        fChecksum=FiscalIo.readShort();
	        SalesTotalCum=FiscalIo.readDouble();
	        VATTotalCum=FiscalIo.readDouble();
	        LastZNoTL=FiscalIo.readShort();
	        LastZDateTL=FiscalIo.readInt();
	        LastZSalesTotalCumTL=FiscalIo.readDouble();
	        LastZVATTotalCumTL=FiscalIo.readDouble();
	        CCSalesTotal=FiscalIo.readDouble();
	        // Read as a short here as well, keeping this sequence byte-for-byte aligned with the
	        // file branch.
	        CCSlipTotal=FiscalIo.readShort();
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
		// Returns 0 only once CmosRead returns 0. There is no retry limit in this method.
		if ( CmosRead()==0)
		{
			return 0;
		} else if (CmosRead()!=0) {
			// Each failed read reports through CMOSError with a null first argument and false,
			// then starts the whole check again by recursion.
			CMOSError(null, false);
			return  (ReadCmos()); 
		} else return 0;
	}

}
