package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
	Fiscal CMOS record: running sales, VAT and document totals and counters,
	read from Cmos.Dat, the fiscal I/O or the fiscal device, followed by a checksum.
*/


public class   FCmos extends Str {
	//Pos Record
	short    RecordType;         
	int      Date; 
	/**
	 * Eight entries, read as indices 0 to 7 in every source. Each entry is one 8-byte double in
	 * the record.
	 */
	double[] ReceiptSalesTotal = new double[8];             
	double[] ReceiptVATTotal   = new double[8];              
	double   CashSalesTotal;     
	double   DiscountTotal;      
	double   VoidTotal;          
	double   ReturnTotal;        
	double   AbortTotal;         
	short    AbortCount;         
	short    AbortFiscalDocumentCount;
	short    ReceiptCount;       
	double[] SlipSalesTotal = new double[8];
	double[] SlipVATTotal   = new double[8];
	short    SlipCount;          
	short    NoneFiscalDocCount; 
	short    ReturnCount;        
	
	short    DaysRemaining;      
	                    
	
	short    ResetCount;         
	short    LineCount;          
	short    FiscalPtr;          
	//Fiscal Record
	short    fRecordType;        
	int      fDate;          
	double   fSalesTotal;        
	double   fVATTotal;          
	short    fReceiptCount;      
	/**
	 * None of the reads set this field when Struc.EJRN is false, so it then stays 0.
	 */
	short    fEJNumber=0;
	short    fZNumber;           
	short    fChecksum;          
	double   SalesTotalCum;      
	double   VATTotalCum;        
	short    LastZNoTL;          
	int      LastZDateTL;        
	double   LastZSalesTotalCumTL; 
	double   LastZVATTotalCumTL; 
	double   CCSalesTotal;       
	double   CCSlipTotal;        
	short    OtherFiscalDocCount;
	double   SlipAbortTotal;     
	short    SlipAbortCount;     
	double   ReturnAbortTotal;   
	short    ReturnAbortCount;   
	double   DiplomaticTotal;    
	short    DiplomaticCount;    
	double   DiplomaticAbortTotal;  
	short    DiplomaticAbortCount;   
	double   CollectionAbortTotal;  
	short    CollectionAbortCount;   
	/**
	 * Eight shorts, 16 bytes in the record, read by a loop rather than one line per entry.
	 */
	short[]  VATRates = new short[8];
	double   CollectionTotal;    
	short    CollectionCount;    

	double   TempTotal01;    
	short    TempCount01;    
	double   TempTotal02;    
	short    TempCount02;    
	double   TempTotal03;    
	short    TempCount03;    
	double   TempTotal04;    
	short    TempCount04;    
			
	/**
	 * This field comes last in every layout and is compared with a CRC computed over the fields
	 * before it.
	 */
	short    Checksum;    

	/**
	 * Loads the record from every enabled source in turn: Cmos.Dat when file is set, FiscalIo when
	 * fiscal is set, the serial device when Fiscal_2 is set. When more than one flag is set, a
	 * later source overwrites what an earlier one read. It returns 0 on success and 5 on an I/O
	 * failure or a counted checksum mismatch. On failure, fields read before the error keep their
	 * new values.
	 */
	private int CmosRead() {
		Timer t = new Timer();
		t.reset();
		
		
		if (file) {
			try {
				// Mode "rw" creates Cmos.Dat when it is missing. An empty file then ends at the
				// first read through the EOF path rather than failing.
				RandomAccessFile data_in = new RandomAccessFile("Cmos.Dat","rw");
				try {
					// Fields are read in a fixed order as big-endian values: a short is 2 bytes,
					// an int 4 and a double 8. Adding, removing or reordering any read shifts
					// every later field, and the same order is repeated in the two device branches
					// below.
					RecordType             = data_in.readShort();
					Date                   = data_in.readInt();   
					// RecordType and Date take 6 bytes, so the eight receipt sales doubles start
					// at byte 6. The eight VAT doubles that follow end at byte 134.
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
					// The layout depends on Struc.EJRN. When it is false these two bytes are
					// absent, so fZNumber is read from where fEJNumber would be. The file, the
					// device and any writer of the record must agree on the flag.
					if(Struc.EJRN)fEJNumber= data_in.readShort(); 
					fZNumber               = data_in.readShort(); 

					// An empty Z number with a filled fiscal pointer: read the next short as the Z number
					// and drop the CRC marker file
					if (fZNumber == 0  &&  FiscalPtr > 44) {
					
						// This extra short exists only in the file layout. It shifts fChecksum and
						// every later field two bytes further into the file than in the two device
						// layouts.
						fZNumber               = data_in.readShort(); 
						
						try {
						
							if (new File("CRC").exists()) {
						
								// With the marker file gone, a checksum mismatch found at the end
								// of this method is no longer reported as an error.
								new File("CRC").delete();
							} 
						} 
						catch(Exception fe) {
						
							ErrorLog(fe);
						} 
					} 
										
					// The position of this field depends on both Struc.EJRN and the extra Z number
					// read above.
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
					// Reads eight shorts, 16 bytes, into VATRates in index order.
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
				}
			} 
			catch (IOException e) {
				
				// Fields assigned before the failure keep their new values, and the checksum check
				// is skipped.
				ErrorLog(e);
				
				return 5;
			}
		}
		
		if (fiscal) {

			try {
				// After construction, every value is read through static FiscalIo methods in the
				// same order as the file layout, but without the extra Z number short.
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
				
				// Fields already read from the device stay set, and the checksum check is skipped.
				return 5;
			}
		}

		if (Fiscal_2) {
			
			try {
				byte[] Buffer = new byte[CMOS_CRC_SIZE+2];
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				// The request payload is two 4-byte big-endian ints, 0 and CMOS_CRC_SIZE+2, which
				// is 8 bytes in all. The +2 leaves room for the trailing short Checksum after the
				// CRC-covered bytes.
				dos.writeInt(0);
				dos.writeInt(CMOS_CRC_SIZE+2);

				int ret = serFiscal.SendAndReceiveMessage((byte)0x52, baos.toByteArray());
				
				// A nonzero return is turned into an IOException, so it is logged and reported as
				// 5 like a stream failure.
				if (ret != 0) throw new IOException("FISCAL");
				
				// The reply is taken from Fiscal.ReturnData after the call, and any earlier
				// contents of Buffer are discarded. A reply shorter than the record ends in the
				// EOF path with the remaining fields unchanged.
				Buffer = Fiscal.ReturnData;

				ByteArrayInputStream bais = new ByteArrayInputStream(Buffer);
				DataInputStream data_in = new DataInputStream(bais);
				
				try {
					// Only the low byte of the first short is kept, and only in this branch. For
					// example, 0x0301 becomes 0x0001.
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
				
				// Covers both a nonzero device return and a stream failure, and the checksum check
				// is skipped.
				return 5;
			}
		}
		// A checksum mismatch only counts as an error while the CRC marker file exists
		if(Checksum != CalCRC(RecordtoByteArray(),CMOS_CRC_SIZE) && fpManager == null){
			if(new File("CRC").exists())
			{
				// The CRC is computed again here only for the log message, so that the stored and
				// computed values are both shown.
				ErrorLog("[CMOS READ ERROR]:" + Checksum + " <> " + CalCRC(RecordtoByteArray(),CMOS_CRC_SIZE));				
				return 5;    
			}
		}
		return 0;       
	}

}
