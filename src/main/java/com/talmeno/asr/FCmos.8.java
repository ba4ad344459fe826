package com.talmeno.asr;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Holds the fiscal totals and counters as plain fields and writes them out as one fixed-layout
 * binary record. Fields are declared in the order they are written, so a new field should go where
 * its write goes.
 */
public class FCmos extends Str
{
   short  RecordType;
   int    Date;
   /**
    * Eight slots, indexed 0 to 7 in every write. The layout assumes exactly eight, so a different
    * size would shift every later field.
    */
   double[] ReceiptSalesTotal = new double[8];
   double[] ReceiptVATTotal   = new double[8];
   double CashSalesTotal;
   double DiscountTotal;
   double VoidTotal;
   double ReturnTotal;
   double AbortTotal;
   short  AbortCount;
   short  AbortFiscalDocumentCount;
   short  ReceiptCount;

   /**
    * Same eight-slot rule as the receipt arrays; 128 bytes for the two arrays together.
    */
   double[] SlipSalesTotal = new double[8];
   double[] SlipVATTotal   = new double[8];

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
   short  fEJNumber=0;
   short  fZNumber;
   short  fChecksum;
   double SalesTotalCum;
   double VATTotalCum;
   short  LastZNoTL;
   int    LastZDateTL;
   double LastZSalesTotalCumTL;
   double LastZVATTotalCumTL;
   double CCSalesTotal;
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

   /**
    * Written as eight shorts, 16 bytes, in slot order.
    */
   short[] VATRates = new short[8];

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

   /**
    * Writes every field in a fixed order to Cmos.Dat at OFFSET_BACKUP, to FiscalIo, or to both,
    * depending on the flags. The RandomAccessFile writes are big-endian: short 2, int 4, double 8
    * bytes. Offsets in the record are 180 bytes through ReceiptCount, 322 through FiscalPtr, 350
    * through fChecksum and 524 through Checksum. When EJRN adds fEJNumber, every offset after
    * fReceiptCount grows by 2, for 526 in total.
    */
   public void WriteCmosBackup()
   {
      // This flag check is independent of the fiscal check below, so one call can write both
      // targets.
      if (file || BackupToFile)
      {
         try
         {
            // "rw" creates Cmos.Dat if it is absent and does not truncate it, so bytes outside
            // this record are kept.
            RandomAccessFile data_out = new RandomAccessFile("Cmos.Dat", "rw");
            // RandomAccessFile.skipBytes never moves past end of file. If Cmos.Dat is shorter than
            // OFFSET_BACKUP, the record starts at the current end instead of at the offset.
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
            // fEJNumber is present only when Struc.EJRN is set. Its two bytes shift every later
            // field, so the record must be read back with the same flag setting.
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

           // Checksum is written as held in the field; nothing in this method recomputes it from
           // the bytes above.
           data_out.writeShort(Checksum);
           data_out.close();
         }
         catch(IOException e)
         {
            // The IOException is logged and not rethrown. Bytes already written stay in the file,
            // and the fiscal write below still runs.
            ErrorLog("Cmos  backup write error :" + e.getMessage());
            ErrorLog(e);
         }
      }

      // Writes the same sequence to the fiscal target. A change to the file block above must be
      // made here too, in the same order, or the two copies differ in layout.
      if (fiscal)
      {
         try
         {
            new FiscalIo('C');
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
            // Same EJRN rule as the file copy; the two blocks must agree on it.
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
            // A failure here is only logged; the file copy written above is left as it is.
            ErrorLog("Cmos  backup write error :" + e.getMessage());
            ErrorLog(e);
         }
      }
   }

     /**
      * Field initializers allocate the arrays before this body runs, so Init can index them.
      */
     FCmos()
     {
         Init();
     }

     /**
      * Zeroes the totals and counters in memory only; nothing is written until WriteCmosBackup is
      * called. fEJNumber, CollectionAbortTotal, CollectionAbortCount and VATRates are not set
      * here, so on an object already in use they keep their earlier values.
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


}
