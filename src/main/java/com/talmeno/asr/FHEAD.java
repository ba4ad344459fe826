/*
 * Prints a diagnostic report of the fiscal memory header. It loads the native library, reads the
 * header record, checks the record type and checksum, prints serial, store, register and init
 * date, then sends "." through fisio.
 */
package com.talmeno.asr;

public class FHEAD extends Str 
{
    static {
        System.load("/lib/libfiscal.so");
    }

    public static void main (String[] args) 
    {
        try {
            objFiscal = new FiscalLib();
            FHeader FiscalRecord = new FHeader();
            FiscalRecord.read();

            if (FiscalRecord.RecordType == 0)
                System.out.println ("Record type OK.");
            
            // The CRC covers EPROM_CRC_SIZE bytes of the default (converted) record layout and
            // must equal the stored Checksum; a mismatch just skips the message.
            if (CalCRC (FiscalRecord.RecordToByteArray(), EPROM_CRC_SIZE) == FiscalRecord.Checksum)
                System.out.println ("Checksum OK.");

            System.out.println ("Serial:" + new String (FiscalRecord.SerialNumber));
            System.out.println ("Store:" + FiscalRecord.StoreNumber);
            System.out.println ("Regno:" + FiscalRecord.RegisterNumber);
            System.out.println ("Date Initialized: " + CFiscal.PackedDateToString (FiscalRecord.DateInitialised));
            fisio.Send (".");
            
        } catch (Exception e) {
            ErrorLog (e);
            System.exit (1);
        } 
        // The process exits with status 0 only when no exception has been logged.
        System.exit (0);
    }

}
