/*
 * Recovers from an interrupted fiscal operation at startup, using a phase flag and a status value
 * read from the fiscal device, and exits with a code that reports the outcome. main sets up the
 * fiscal library and device I/O, runs fpManager recovery, then reads the flag and status and
 * passes them to fRecover. For phase 'F', fRecover2 maps the status to an exit code, and status 0
 * leads to fRecoverP, which writes a saved record from F_EOD.CHK into fiscal memory and the DMP
 * file. Unless the result is 11 or FEXIT_EODDONE, main prints a cancellation notice before
 * exiting.
 */
package com.talmeno.asr;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FRCV extends Str
{

   /**
    * Exit codes that fRecover and fRecover2 return and main passes to System.exit; 0 and 11 are
    * also possible results.
    */
   static final int FEXIT_FATAL = 1;       
   static final int FEXIT_PROGRAM = 2;     
   static final int FEXIT_EXHAUSTED = 3;   
   static final int FEXIT_INVALID = 4;     
   static final int FEXIT_EODDONE = 5;


   static void tpr_print ( String data )
   {
      CFiscal.print_handler ( 1, 1, data );
   }

   public static void main ( String[] arg )
   {
      // ret starts at 0, so if setup throws before fRecover runs, the catch only logs and the
      // process exits with 0.
      char  phase;
      int   ret = 0;
      short aux = 0;

      try
      {
         Struc.ErrorLog ( "++++++   FRCV   ++++++++" );
         String prt_line = "";
 
         Struc.objFiscal = new FiscalLib ();
         CFiscal fis = new CFiscal ();
         DevIo.startx ();
         Struc.fpManager.fRecovery (); 
   
         phase = CFiscal.GetFlag();
         // aux is only used when phase is 'F', where fRecover2 maps it to an exit code.
         aux = fis.GetData();

         ret = fRecover ( phase, aux );   
                  
         // Any other result, including 0 from a finished recovery, prints the notice, the logo and
         // a new receipt header.
         if ( ret != 11 && ret != FRCV.FEXIT_EODDONE )
         {
            tpr_print ( ">** İPTAL EDİLDİ **" );
            tpr_print ( FmtIo.rightFill("MAGAZA : " + STO, 20, ' ') + 
                        FmtIo.leftFill ("KASA:" + REG,18, ' ') );            
            if ( Struc.EJRN )
            {
               tpr_print ( "" ) ;
               tpr_print ( FmtIo.rightFill ( "EKÜ NO :" + CEJournal.getEJSequenceNumber(), 20, ' ') +
                           FmtIo.leftFill  ( "Z NO:" + CEJournal.getZNumber(), 18, ' ') );
               tpr_print ( "" ) ;
            }
            CFiscal.PrintMFLogo();
            tpr_print ( "" );
            CFiscal.PrintReceiptHeader(2);   
         }
      }
      catch ( Exception e )
      {
         System.out.println ( e.toString() );
         Struc.ErrorLog ( e );
      }
      // The "." goes out on fisio before exit on both the normal and the exception path.
      Basis.fisio.Send ( "." );
      System.exit( ret );
   }  
   
            
   /**
    * Each phase flag takes a fixed branch: 'S' returns 11 at once, 'E' deletes F_EOD.CHK and
    * returns FEXIT_EODDONE, 'M' restores the receipt and sets flag 'R', '2' and '1' remove the
    * checkpoint and set flag 'S', and any other flag starts FRCVSLS.
    */
   static int fRecover ( char phase, short aux )
   {
      FCmos   cr  = new FCmos ();
      CFiscal fis = new CFiscal ();  


 

      switch ( phase )
      {
         case 'S' :  
            return 11;             
         case 'M' :
            // CMOS is read and written back with no field changed in between, before the receipt
            // is restored.
            cr.ReadCmos();
            cr.WriteCmos();          
            CFiscal.GetReceipt();
            CFiscal.PutFlag ('R');
            break;
         case 'F' : 
            return fRecover2(aux);             
         case 'E' :   
            (new File ("F_EOD.CHK")).delete();
            
            return FEXIT_EODDONE;
         case '2' :
            // Reading first makes the increment apply to the stored count, not to a new object's
            // value.
            cr.ReadCmos(); 
            cr.AbortFiscalDocumentCount++;
            cr.WriteCmos();
 
            File fEodFile = new File ("F_EOD.CHK");
            
            if (fEodFile.exists())
            {
               ErrorLog("F_EOD.CHK exists, and will be deleted ");  
               fEodFile.delete();
            }
            CFiscal.PutFlag('S');

            break; 
         case '1' : 
            (new File ("F_EOD.CHK")).delete();

             
            // If the flag cannot be written, the process exits with 1 right here, after sending
            // the fisio ".".
            if (CFiscal.PutFlag('S') != 0)
            {
               Basis.fisio.Send ( "." );
               System.exit ( 1 );
            }
 
            break;        
         default :   
            try 
            {
               // The started process is not waited on; returning 11 keeps main from printing the
               // notice.
               Process FRCVSLS = Runtime.getRuntime().exec("FRCVSLS");
               return 11; 
            }
            catch (Exception e)
            {  
               Struc.ErrorLog( e );
               System.out.println ( e.toString() );
               return FEXIT_INVALID;
            }
      }
      return 0;                                
   }


   /**
    * Example: aux 8448 is handled like phase '2', 5376 gives FEXIT_EXHAUSTED (3), 0 goes on to
    * fRecoverP, and an unlisted value returns 0, so main prints the notice.
    */
   static int fRecover2 ( short aux )
   {                      
      // map the fiscal status code to an exit code
      switch ( aux )
      {
         case  8448 : 
            return fRecover ( '2', (short)0 );
         case  4096 :
         case  4352 :
         case  5888 :
         case 25088 :
         case 25600 :
            return FEXIT_FATAL;
         case  4608 :
         case  5632 :
            return FEXIT_PROGRAM;
         case  5376 :
            return FEXIT_EXHAUSTED;

         case  0    : return fRecoverP();
         default    : return 0;
      }
   }


   /**
    * Description: Continue the aborted work : fiscal memory transfer
    */
   static int fRecoverP ()
   {

      FFiscal fre = new FFiscal();  
      FFiscal re  = new FFiscal();
      CFiscal fis = new CFiscal ();

      byte   fdata    = 0;
      int    offset    = 0;
      String filename  = "";      
      byte[] sh        = new byte[2];
      // record holds the EPROM_CRC_SIZE + 2 bytes that follow the two-byte offset at the start of
      // F_EOD.CHK.
      byte[] record    = new byte[EPROM_CRC_SIZE + 2];


      // Without the checkpoint file, the phase '2' branch runs instead.
      if ( !(new File ( "F_EOD.CHK" )).exists() )
      {
         return fRecover ( '2', (short)0 );
      }
      
      
      
      // read data from F_EOD.CHK
      if ( (new File ( "F_EOD.CHK" )).exists() )
      {
         try
         {
            RandomAccessFile file = new RandomAccessFile ("F_EOD.CHK", "r" );
            file.read ( sh, 0, 2 );
            // The offset is big-endian: bytes 0x01 and 0x20 give 288.
            offset = ( ( sh[0] & 0xff ) << 8 ) | ( sh[1] & 0xff );
            file.read(record);
            file.close();
         }
         catch ( IOException e )
         {                
            return fRecover ( '2', (short)0 );
         }
      }

      // verify the data
      for ( int i=0; i < EPROM_CRC_SIZE + 2; i++ )
      {
         // Bytes that already match are left alone. A differing byte that reads 0xff is written
         // from the record, and any other differing byte stops with FEXIT_EXHAUSTED.
         fdata = FFiscal.Read ( fdata, offset + i );
         if ( fdata != record[i] )
         {
            if ( ( fdata & 0xff ) != 0xff )
            {
               return FEXIT_EXHAUSTED;
            }
            
            else
            {
               fre.Write (record[i], offset + i);
            }
         }
      }




      // write the data only if DMP exists
      filename  = "DMP" + REG + ".FIS";
      // The DMP file is only patched at the same offset if it already exists; a write error exits
      // with 1.
      if ( (new File ( filename )).exists() )
      {
         try
         {
            RandomAccessFile f = new RandomAccessFile(filename, "rw");
            f.skipBytes (offset);
            f.write (record);
            f.close ();
         }
         catch (Exception e)
         {
            e.printStackTrace();
            Basis.fisio.Send ( "." );
            System.exit ( 1 );
         }
      }





      // recovery done 
      if ( CFiscal.PutFlag ( 'R' ) != 0 )          
      {
         Basis.fisio.Send ( "." );
          System.exit ( 1 );
      }
      // The flag is set to 'R' before the data is cleared. On a later run, phase 'R' reaches
      // fRecover's default branch and starts FRCVSLS.
      if ( CFiscal.PutData ( 0 ) != 0 )
      {
          Basis.fisio.Send ( "." );
          System.exit ( 1 );
      }  
      
      return 0; 
   }
}
