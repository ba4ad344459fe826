/*
 * Finishes interrupted slip jobs and sales according to the fiscal flag. A customer layer read
 * once from customerLayer.properties picks how the IDC file is rebuilt. Layer "1" makes main exit
 * with 9 before anything else. Flag 'T' rebuilds IDC from S_TRA. Flag 'C' first adds abort records
 * to S_TRA, then rebuilds IDC and updates the abort totals in CMOS. Flags 'X', 'G', 'H' and 'N'
 * print a job notice and update CMOS counters. rcvidc copies S_TRA records into IDC with running
 * sequence numbers and, for layer "2", adds a hash line.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Properties;
import java.util.Vector;

/**
 * Description: bu modul fiscal flag'e gore yarim kalan islemleri kurtariyor.
 *              flag tekrar 'S'e cekiliyor
 */

public class FRCVSLS 
{
	/**
	 * Set when the class is initialised, so main and rcvidc compare against a value that is ""
	 * rather than null when the file or key is missing.
	 */
	static String whichCustomer = getProp();
   
   public static String getProp()
   {
	      String FRCVSLS1 = "";
	      // Any failure to open or parse the file is swallowed, which leaves the result "".
	      try
	      {
	         Properties prop = new Properties();
	         FileInputStream in = new FileInputStream("customerLayer.properties");
	         // The finally block closes the stream even when load throws.
	         try { prop.load(in); } finally { in.close(); }
	         FRCVSLS1 = prop.getProperty("FRCVSLS");
	      }
	      catch (Exception e)
	      {
	         
	      }
	      if(FRCVSLS1 == null) FRCVSLS1 = "";
	      return FRCVSLS1;   
   }
   /**
    * Description: Prints a line on the receipt/journal
    * @param line
    */
   static void tpr_print ( String line )
   {
      CFiscal.print_handler ( 1, 1, line );
   }

   /**
    * Description:Cancelled/Ignored slip jobs notice printing on the jornal/receipt in ASR mode
    * @param option
    * @param SerialNumber
    */
   static void prt_job( int option, String SerialNumber )
   {
      String dsk_line = "";
      String prt_line = "";
      
      if( option == -1 )//cancelled slip job
      {
         tpr_print ( ">" + Mnemo.getInfo(23) );
         if ( Struc.EJRN )
         {
            tpr_print ( " " ) ;
            tpr_print (  FmtIo.rightFill("EKï¿½ NO:" + CEJournal.getEJSequenceNumber(), 29, ' ') +
                         FmtIo.leftFill (  "Z NO:" + CEJournal.getZNumber(), 9, ' ' ) );
            tpr_print ( " " ) ;
         }
         // logo line
         CFiscal.PrintMFLogo();
      }
      else
          if( option == 0 )//ignored slip job
          {
             tpr_print ( ">" + Mnemo.getInfo(23) );
             if ( Struc.EJRN )
             {
                tpr_print ( " " ) ;
                tpr_print (  FmtIo.rightFill("EKï¿½ NO:" + CEJournal.getEJSequenceNumber(), 29, ' ') +
                             FmtIo.leftFill (  "Z NO:" + CEJournal.getZNumber(), 9, ' ' ) );
                tpr_print ( " " ) ;
             }
             tpr_print ( Struc.fiscal_tbl[60] );
             // serial number line
             tpr_print ( FmtIo.center ( new String(SerialNumber).trim(), 38, ' ' ) );
          }
      // receipt header
      CFiscal.PrintReceiptHeader(2);
   }

   /**
    * Description: Writes a transaction record of the given type to the TRA file.
    * @param type
    * @param code
    * @param subc
    * @param nbr
    * @param cnt
    * @param amt
    * @param lTRA
    */
   static void itmdc( char type, int code, int subc, String nbr, int cnt, long amt, DatIo lTRA )
   {
      String lTRA_tur = "";
      String dsk_line = "";
 
      if ( (type == 'H') || (type == 'A') || (type == 'F' ) )
      {
         // Example: spf1 = 12 gives code 8; spf1 = 3 gives Table.sc_value(3).
         code = (Struc.tra.spf1 > 8) ? 8
                     : Table.sc_value ( Struc.tra.spf1 );
      }
      lTRA.init ( ':' );
      lTRA.push ( FmtIo.editNum ( Struc.ctl.sto_nbr, 4 ) ).skip(); 
      lTRA.push ( FmtIo.editKey ( Struc.ctl.reg_nbr, 3 ) ).skip(); 
      lTRA.push ( FmtIo.editNum ( Struc.ctl.date, 6 ) ).skip(); 
      lTRA.push ( FmtIo.editNum ( Struc.ctl.time, 6 ) ).skip(); 
      lTRA.push ( FmtIo.editNum ( Struc.ctl.tran, 4 ) ).skip(8);            
      lTRA.push ( FmtIo.editNum ( code, 1 ) );
      lTRA.push ( FmtIo.editNum ( subc, 1 ) ).skip();
      lTRA.poke ( 32, type );
      // 'H' and 'F' records add cashier, number, transaction code, count and amount. For 'H' the
      // amount field is always 1.
      if ( (type == 'H') || (type == 'F' ) )
      {
         lTRA.push ( FmtIo.editNum ( Struc.ctl.ckr_nbr, 4 ) ).skip()
             .push ( FmtIo.editTxt ( nbr, 16 ) ).skip()
             .push ( FmtIo.editNum ( Struc.tra.code, 2 ) )
             .pushDec ( cnt, 6 );
         if ( type == 'H' )
             lTRA.pushDec ( 1L, 10 );
         else
             lTRA.pushDec ( amt, 10 );
      }
      dsk_line = lTRA.toString();
      // A blank type builds a record whose first four characters become "FIS " and whose column 32
      // holds the type. rcvidc treats a record starting with "FIS" as a properly closed S_TRA.
      if ( type == ' ' )
      {
         lTRA.push ( FmtIo.editNum ( Struc.ctl.ckr_nbr, 4 ) ).skip()
             .push ( FmtIo.rightFill ( nbr, 16, ' ' ) ).skip()
             .push ( FmtIo.editNum ( Struc.tra.code, 2 ) )
             .pushDec ( cnt, 6 )
             .pushDec ( amt, 10 );
         dsk_line = lTRA.toString();
         dsk_line = new StringBuilder("FIS ").append(dsk_line.substring(4,32)).append(type)
                                             .append(dsk_line.substring(33)).toString();
         lTRA.init ( ' ' )
             .push ( dsk_line );
      }
      lTRA.write();
   }

   /**
    * Description: Aborted/ignored sales transactions record and send them with IDC field on the jornal/receipt in ASR mode
    * @param ab_amt
    * @param SerialNumber
    * @param fZNumber
    * @param tra_mode
    */
   static void rcvidc( long ab_amt, String SerialNumber, int fZNumber, byte tra_mode )
   {
      try {
         SeqIo lIDC = new SeqIo("IDC", 0, 80);
         DatIo lTRA = new DatIo("TRA", 0, 80);
         LocalPOS lPOS = new LocalPOS("POS");
         
         int     sc = 1,
                 tracnt = 0,
                 tramode=  ((tra_mode > 0) ? (int)tra_mode : 2),
                 nbr,
                 rec;
         String  code_fields = "",
                     line            = "";
         String  needToHashData  = "",
                     codeFields      = "",
                     idcLine         = "";
         String  hashLine        = "";

         lPOS.read( sc );
         // Keeps the counter under 10000 so it fits the four-digit transaction field that itmdc
         // writes.
         lPOS.trans %= 10000;
         lPOS.total =( long )0;
         Struc.ctl.tran = lPOS.trans;
         Struc.ctl.setDatim();

         //
         // Summarize S_TRA file transactions.
         // 
         lTRA.open("data", "S_TRA"+Struc.REG+".DAT", 1);
         // If S_TRA is empty, the method logs and returns without writing IDC or changing the POS
         // counter.
         if (lTRA.getSize() == 0)        // S_TRA size = 0 !!!  unexpected behaviour
         {
            Struc.ErrorLog("RCVIDC -> S_TRA size = 0 : unexpected behaviour");
            lTRA.close();
            lIDC.close();
            lPOS.close();
            return;
         }
         for (rec=0; (lTRA.read(++rec)) > 0;  )
         {
            char ch = lTRA.skip(32).scan();

            // An 'S' record adds 1 when the character after skip(31) is '.'. Otherwise it adds the
            // four-digit count at columns 60–63, so "0003" adds 3.
            if (ch == 'S')
            {
               if(lTRA.skip(31).scan() == '.')
                   ++tracnt;
               else
                   tracnt += Integer.parseInt(lTRA.pb.substring(60,64));
            }
            else
                if (ch == 'H')
                {
                    // Each 'H' record overwrites the cashier number, so the last one is used by
                    // itmdc and the hash line.
                    Struc.ctl.ckr_nbr = Integer.parseInt( lTRA.pb.substring ( 38, 42 ) );
                }
         }
         //
         // last transaction must be recorded 
         //
         if (tra_mode != 0  &&
             !lTRA.pb.startsWith("FIS") &&
             !lTRA.pb.startsWith("FAT"))
         {
            Struc.ErrorLog("RCVIDC -> S_TRA last line != FIS or FAT");
            lTRA.close();
            lIDC.close();
            lPOS.close();
            return;
         }
         
         //
         // Last record is for F type          
         //
         if (tra_mode == 0)
         {           
            // The 'F' record carries the transaction count and the aborted amount. The blank-type
            // record carries the trimmed serial number and puts the Z number in the count field.
            itmdc( 'F', 0, 0, "", tracnt, ab_amt, lTRA);
            
            String s = SerialNumber.trim();
            itmdc( ' ', 0, 0, s, fZNumber, ab_amt, lTRA );
         }
         //          
         // IDC forming
         //          
         nbr=0;
			if(whichCustomer.equalsIgnoreCase("2"))
			{			
         //kapma durumunda idc imzalanir
         String  idcData         = "";         
         String  hashData        = "";
         Vector idcArray         = new Vector();

	         rec=0;
	         while ((lTRA.read(++rec)) > 0)
	         {            
	            // Each IDC line is built from the first 28 characters, a three-digit running
	            // number, three characters found after skipping three, a one-digit mode (0 when
	            // column 32 is 'g'), and the rest of the record.
	            idcLine = (new StringBuilder ()).append(lTRA.scan(28))
	                                           .append(FmtIo.editNum (++nbr,3))
	                                           .append(lTRA.skip(3).scan(3))
	                                           .append(FmtIo.editNum ( ( ( lTRA.pb.charAt(32)=='g' ) ? 0
	                                                                                             : tramode  ), 1) )
	                                            .append(lTRA.pb.substring (++lTRA.index)).toString();
	            // Before each 'F' line, a type 'h' placeholder takes the current number and the
	            // 'F' line is renumbered. If 'F' is the fifth record, 'h' becomes 005 and 'F'
	            // becomes 006.
	            if ( idcLine.charAt(32) == 'F' )
	            {
	               //SIGN HASH DATA...................................................................................................
	               code_fields = idcLine.substring(34,36);
	               hashData = (new StringBuilder()).append (idcLine.substring (0,28))
	                                               .append (FmtIo.editNum (nbr, 3)).append (":h:")
	                                               .append (code_fields).append("0:")
	                                               .append (FmtIo.editNum (Struc.ctl.ckr_nbr, 4) )
	                                               .append (":                                   ").toString();
	               hashLine = hashData;
	               idcLine = (new StringBuilder()).append (idcLine.substring (0,28))
	                                              .append (FmtIo.editNum(++nbr,3))
	                                              .append (idcLine.substring (31)).toString();
	               // The hash input is every line in order, including the placeholder with its
	               // blank tail.
	               needToHashData += hashData + idcLine;
	               idcArray.add (hashData);
	               idcArray.add (idcLine);
	            }
	            else
	            {              
	               needToHashData += idcLine;
	               idcArray.add (idcLine);
	            }
	         }
	         hashData = IDCOperations.CalculateHash(needToHashData);
	         if (hashData != null)
	         {
	            // The hash replaces everything after the first 46 characters of the placeholder.
	            // If CalculateHash returns null, the blank placeholder is kept.
	            hashLine = hashLine.substring(0,46) + hashData;
	         }         
	         for (int i=0; i<idcArray.size(); i++)
	         {
	            idcData = (String) idcArray.get(i);
	            // Every 'h' entry is replaced by the finished hash line before the write.
	            if (idcData.charAt(32) == 'h')
	            {
	               idcArray.set (i,hashLine);
	               idcData = (String) idcArray.get(i);
	            }
	            lIDC.onto(0, idcData );
	            lIDC.write();
	         }
			} //whichCustomer.equalsIgnoreCase("2")
			 else if(whichCustomer.equalsIgnoreCase("1"))
			{
				rec=0;
	         while ((lTRA.read(++rec)) > 0)
	         {    
	            // In this layer each line is built straight in lIDC's buffer, and the mode digit
	            // is taken from column 32 of that buffer.
	            lIDC.onto(0,lTRA.scan(28)).push(FmtIo.editNum ( ++nbr,3) );
	            lIDC.push(lTRA.skip(3).scan(3))
	                .push(FmtIo.editNum ( ( ( lIDC.peek(32)=='g' ) ? 0 : tramode ), 1) );
	            lIDC.push(lTRA.pb.substring(++lTRA.index));
	            lIDC.write();
	         }
			}
         //          
         // Update transaction counter
         //          
         ++lPOS.trans;
         // The incremented counter is written back to POS record 1 and synced, so the next sale
         // continues after the recovered one.
         lPOS.rewrite(sc);                  
         lPOS.sync();                         
         lPOS.close();

         lIDC.sync();                         
         lTRA.close();
         lIDC.close();
         Struc.ErrorLog ( "IDC RECOVERED" );      
      } 
      catch(Exception ex) 
      {
         Struc.ErrorLog(ex);
      }
   }

    /**
     * Main Method
     * @param args
     */
    public static void main ( String args[] ) 
    {
       // Layer "1" exits before the fiscal library or device I/O is set up.
       if(whichCustomer.equals("1"))
       {      
          Basis.fisio.Send ( "." );
          System.exit ( 9 );
       }
       Struc.objFiscal = new FiscalLib ();
       CFiscal    fis = new CFiscal ();
       FHeader     fh = new FHeader ();
                     
      try 
      {                   

         DevIo.startx ();
         FCmos          cr = new FCmos(), ncr = new FCmos();
         char          flag = '\0';
         short         data = 0;
         double      ab_amt = 0;
         int            rec = 0;
         byte       tra_mode= 0;              
         fh.read ();
         // FHeader.SerialNumber is copied after fh.read() fills it.
         String   SerialNumber = new String ( FHeader.SerialNumber );
         flag = CFiscal.GetFlag();         
         // Two CMOS images are used: cr for document counters and the Z number, and ncr for the
         // abort count and total.
         cr.ReadCmos();
         ncr.ReadCmos();               
         data = fis.GetData();
         tra_mode = CFiscal.GetTraMode();
         
			if(whichCustomer.equalsIgnoreCase("1"))
			{
				try
		      {
		         // The first line of P_REGSTN.DAT is taken as the store number only if it is
		         // between 1 and 9999; read or parse errors are ignored.
		         if((new File ( "P_REGSTN.DAT" )).exists() )
		         {
		         	BufferedReader br = new BufferedReader(new FileReader("P_REGSTN.DAT"));
		            String stor = br.readLine();
		           
		            int StorNo = Integer.parseInt(stor);
		            if(StorNo > 0 && StorNo < 10000)
		            {
		            	Struc.ctl.sto_nbr = StorNo;
		            	Struc.STO = FmtIo.editNum(StorNo, 4);
		            }
		         }      	
		      }
		      catch (Exception e)
		      {}
			}
        
         // Flag 'T' with tra_mode 0 matches none of these branches and leaves the flag unchanged.
         if (flag == 'T' && tra_mode > 0) 
         {
            Struc.ErrorLog ( "FLAG -> T : RECOVER IDC NOW - tra mode = " + String.valueOf ( tra_mode ) );
                                                
            rcvidc( 0, "", 0, tra_mode);
            CFiscal.PutFlag('S');
            Struc.ErrorLog ( "FLAG -> S : AFTER RECOVERING IDC" );
         } 
         else
         if ( flag == 'X')//ignored slip job  
         {               
            CFiscal.PutFlag('S');
            prt_job(0,SerialNumber);
         }
         else if ( flag == 'G')//cancelled slip job  
         {                  
            CFiscal.PutFlag('S');
            // Only flag 'G' adds to AbortFiscalDocumentCount here.
            ++cr.AbortFiscalDocumentCount; // updates AbortFiscalDocCount field in the cmos                                                     
            cr.WriteCmos();      
            prt_job(-1,SerialNumber);
         }
         else 
         if ( flag == 'H')// slip job receipt
         {                  
             // 'H'-processings
            CFiscal.PutFlag('S');
            prt_job(1,SerialNumber);
         }
         else
         if ( (flag == 'C') || (flag == 'N' ))
         {               
               
            CFiscal.PutFlag('S');
            if ( flag == 'C')
            {
               ++ncr.AbortCount;
               // The device amount is logged, passed to rcvidc as a long, and added to AbortTotal.
               ab_amt = (double)CFiscal.GetAmount();
               Struc.ErrorLog ( "FLAG -> C : RECOVER IDC NOW - ab_amt = " +
                                   String.valueOf ( ab_amt ) + " Serial Number = " +
                                   String.valueOf ( SerialNumber ) + " fZNumber = " +
                                   String.valueOf ( cr.fZNumber ) );
               
               rcvidc( (long)ab_amt, SerialNumber, cr.fZNumber, (byte)0);            
               ncr.AbortTotal += ab_amt;                                   
               ncr.WriteCmos();
               prt_job(-1,SerialNumber);
            }
            else
            {
               // For flag 'N', NoneFiscalDocCount is increased and written to CMOS.
               prt_job(0, SerialNumber);         
               ncr.WriteCmos();
               cr.NoneFiscalDocCount++;
               cr.WriteCmos();
            }                  
         }
      }
      catch ( Exception e )
      {                  
         System.out.println ( e.toString() );
      }      
       // Both the normal and the exception path end with the fisio "." and exit code 9.
       Basis.fisio.Send ( "." );
       System.exit ( 9 );
    }// end of main   

}
