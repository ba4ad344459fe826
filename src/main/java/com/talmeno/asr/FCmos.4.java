package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

// Handles reading and writing of the CMOS record

public class FCmos extends Str 
{
    /**
     * Fields are serialized by RCMOSWrite in declaration order, big-endian: short = 2 bytes, int =
     * 4 and double = 8. RecordType is at offset 0, Date at 2, ReceiptSalesTotal[0] at 6 and
     * ReceiptVATTotal[0] at 70 (6 + 8 * 8). Reordering or resizing a field moves every later
     * offset.
     */
    short RecordType;
    
    int Date;
    
    double ReceiptSalesTotal[] =  new double[8];
    double ReceiptVATTotal[]   =  new double[8];
    double CashSalesTotal;
    double DiscountTotal;
    double VoidTotal;
    double ReturnTotal;
    double AbortTotal;
    
    short AbortCount;
    short AbortFiscalDocumentCount;
    short ReceiptCount;
    
    double SlipSalesTotal[] =  new double[8];
    double SlipVATTotal[]   =  new double[8];
    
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
    short fEJNumber 	= 0;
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
    
    short VATRates[] =  new short[8];
    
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
     * Copies the fiscal unit's current amount, data, flag, counters, EJ number and transaction
     * mode into their fixed CMOS offsets.
     */
    public int RCMOSEx (int spec) {
        
        long Amount;
        short Data, EJN;
        int Nonfiscal, Receipt;
        
        char Flag;
        
        byte TraMode;
                
        // Only GetRData is called on this instance; the other getters are called through the
        // class.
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
        
        // The && chain stops at the first write that does not return 0, so later fields stay as
        // they were. The result is 0 only when all seven writes return 0.
        if ( WriteOnlyCmos( (byte)Flag,  OFFSET_FLAG ) 		  == 0 &&
             WriteOnlyCmos( Amount,  	 OFFSET_AMOUNT ) 		  == 0 &&
             WriteOnlyCmos( Data,  		 OFFSET_DATA ) 		  == 0 &&
             WriteOnlyCmos( Nonfiscal,   OFFSET_NONFISCALRECEIPTNO ) == 0 &&
             WriteOnlyCmos( EJN,         OFFSET_EJOURNAL ) 	  == 0 &&
             WriteOnlyCmos( Receipt,     OFFSET_RECEIPT )       == 0 &&
             WriteOnlyCmos( TraMode,     OFFSET_TRAMODE )       == 0){
        	return 0;
                    
        } else{
        	// 0x6300 is the single failure code, whichever write failed.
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
        
        // The fiscal and Fiscal_2 branches are independent ifs, so with both flags set the record
        // goes to both.
        if (fiscal){
            
            try
            { 
            	// Fields follow the same sequence as the Fiscal_2 message below, without its
            	// 8-byte header.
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
                // fEJNumber is written only when Struc.EJRN is set, so every field after this
                // point sits 2 bytes later in EJRN builds. Anything that reads the record by
                // offset must use the same setting.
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
                // Eight VAT rates as shorts, 16 bytes in all.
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
                // Checksum is written as stored; nothing here recomputes it from the fields above.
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
                  
                java.io.DataOutputStream  data_out = new DataOutputStream( baos = new ByteArrayOutputStream( ));
                
                // The body is preceded by two ints, 0 and CMOS_CRC_SIZE + 2. This is the same
                // offset/length pair layout that Read sends with command 82, so the record body
                // starts 8 bytes into the message.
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
                data_out.writeDouble( AbortFiscalDocumentCount );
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
                
                // Command 83 sends the record; Read and ReadCmos use 82 to fetch. A nonzero result
                // is logged as a NAK.
                ret = serFiscal.SendAndReceiveMessage((byte) 83, baos.toByteArray());
                
                // On a rejected write, message 14 is shown through the gui for 5. If the gui
                // throws, the message goes to the console and the method waits for a key before
                // calling WriteCmos.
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
                WriteCmos();
                
            }        	
        	
        	
        	
        }        
        // The Fiscal_2 branch never changes this result; only the fiscal branch can return 6.
        return 0;
    }
    
        
    
    // Reads len bytes at offset from the serial fiscal unit, the Cmos.Dat file
    // or FiscalIo, depending on the configuration
    
    public byte [] Read( int offset, int len ) 
    {
        // buf starts zero-filled, so a source that fails or is not configured leaves zeros. len
        // must not be negative.
        byte [] buf = new byte[len];
        
        if (Fiscal_2){
        	
            try
            {                                                   
                ByteArrayOutputStream baos;  
                DataOutputStream dos = new DataOutputStream ( baos = new ByteArrayOutputStream( ) );
                
                dos.writeInt( offset );
                dos.writeInt( len );
                int ret;
                
                ret = serFiscal.SendAndReceiveMessage((byte) 82, baos.toByteArray());
                
                if (ret!=0) 
                {
                    ErrorLog("Cmos  read error (NAK) at offset :"+offset );
                }
                else
                {
                    // buf is replaced by the reply array, whose length is set by the reply rather
                    // than by len.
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
        
        // The three sources are separate ifs. When more than one is configured, later reads
        // overwrite the same buffer, and the fiscal one wins.
        if (file){
            try
            {                                                   
                RandomAccessFile data_in = new RandomAccessFile( "Cmos.Dat","r" );
                // skipBytes and read are each called once, so a short file leaves the tail of buf
                // unchanged.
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
    	int returnvalue = 0;
    	if (FCmos.file || variable != 0){
	    	try
	        {                                       	
	    		// Mode "rw" creates Cmos.Dat if it is missing. The empty file then ends readInt
	    		// with an EOFException, which is logged, and 0 is returned.
	    		RandomAccessFile file = new RandomAccessFile( "Cmos.Dat", "rw" );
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
    	// The request asks for exactly 4 bytes at off, matching the int decoded below.
    	if ( Fiscal_2 && variable == 0){
    		try
    		{ 
    			byte [] buf = new byte [4];
    			
    			ByteArrayOutputStream baos;
    			DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream( ) );
    			
    			dos.writeInt( off );
    			dos.writeInt( 4 );
    				
    			int ret;
    		
    			ret = serFiscal.SendAndReceiveMessage((byte) 82, baos.toByteArray());
    		
    			// A NAK is turned into an IOException so it takes the same prompt-and-retry path
    			// as a transport error.
    			if (ret!=0) { throw new IOException( "FISCAL" ); }
    		
    			buf = serFiscal.ReturnData;
            	
    			dos.close( );
    			baos.close( );
            	
    			DataInputStream dis = new DataInputStream(new ByteArrayInputStream( buf ));
            	
    			// The first 4 reply bytes are decoded big-endian, e.g. 00 00 01 2C gives 300.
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
    			// After the operator clears the message, the same read is issued again.
    			ReadCmos( variable, off );
    		}
    	}
    
    	return returnvalue;
    }

}
