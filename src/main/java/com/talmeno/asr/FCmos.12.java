package com.talmeno.asr;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps the per-tax-rate totals and writes values into the cmos cells at a byte offset.
 */
public class FCmos extends Str {

    double [] ReceiptSalesTotal = new double[8]; //receipt sales totals per tax rate
    double [] ReceiptVATTotal   = new double[8];

    double  CashSalesTotal; //total in cash

    double [] SlipSalesTotal = new double[8];  //slip sales totals per tax rate
    double [] SlipVATTotal   = new double[8];

    short fZNumber;

    double SalesTotalCum; //total cumulative in EKU
    double VATTotalCum;
    double OtherSalesTotal;

    double EkuFreeRawCount;

    double CCSalesTotal; // total card sales

    /**
     *
     * @param buf - int do zapisania
     * @param off - offset komórka
     */
    public int WriteOnlyCmos(int buf, int off) {
        // When both fiscal and Fiscal_2 are set, the value is written to both targets, the local
        // one first. The result is always 0, because failures are handled by notifying the
        // operator and retrying, not by a return code.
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
                    // If the GUI cannot show the message, it goes to the console and the thread
                    // blocks until a key is read from standard input.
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
            // The Fiscal_2 message is the cell offset, the payload length in bytes, and then the
            // payload, all big-endian. For an int this is 4 + 4 + 4 = 12 bytes, and any nonzero
            // reply is handled like an I/O failure.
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
                // The write is repeated by calling this method again after the operator has been
                // notified, so it returns only once a write goes through.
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
            // The length field must match the number of payload bytes, which is 8 for a long.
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
            // A single byte is sent with a length of 1.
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
            // The header carries len, while the payload written below is the whole array.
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


    double ReceiptCum  = 0.0;
    double ReceiptVatCum = 0.0;

    double NewCum = 0.0;
    double NewVatCum = 0.0;

    double SlipCum  = 0.0;
    double SlipVatCum = 0.0;

    short ZNumber = 0;
    short EkuNo = 0;

    /**
     * Recomputes the derived totals from the current per-rate arrays. The accumulators are zeroed
     * first so repeated calls do not add onto earlier results.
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

        // The next Z number is one past the stored one. The short cast wraps 32767 to -32768.
        ZNumber = (short) (fZNumber + 1);
        EkuNo = CEJournal.getEJSequenceNumber();

        // The bound of 8 must match the length of the four per-rate arrays.
        for (int i = 0; i < 8; i++){
            ReceiptCum+=ReceiptSalesTotal[i];
            ReceiptVatCum+=ReceiptVATTotal[i];

            SlipCum +=SlipSalesTotal[i];
            SlipVatCum +=SlipVATTotal[i];

        }

        // The remainder after card and cash sales, for example 1000 - (300 + 500) = 200.
        OtherSalesTotal = SalesTotalCum- (CCSalesTotal+CashSalesTotal);
        String[] statusArray;
        // Field 4 must exist and hold a number. Otherwise this throws an
        // ArrayIndexOutOfBoundsException or a NumberFormatException.
        statusArray=objEJournal.ReadStatusLine();
        // field 4 of the status line holds the free journal memory
        double freeMemory=Double.valueOf(statusArray[4]);
        // For example, 4000 gives 100.
        EkuFreeRawCount=freeMemory /40;
        
        // Adds the current receipt sums to the stored cumulative totals. Slip sums are not
        // included.
        NewCum  = ReceiptCum+SalesTotalCum;
        NewVatCum =ReceiptVatCum+VATTotalCum;
   }
}
