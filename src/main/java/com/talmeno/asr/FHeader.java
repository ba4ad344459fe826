/*
 * Holds the fiscal memory header record (record type, 32-byte serial, init date, store, register,
 * checksum) in static fields and moves it between several stores. The stores are the fpManager
 * transaction info, the Eprom.Dat file, the FiscalIo card and the serFiscal serial device. Which
 * stores are used depends on the inherited flags fpManager, file, fiscal and Fiscal_2, and more
 * than one branch can run in a single call. read() fills the statics and, for the card and serial
 * paths, checks a CRC over the first 42 bytes. That CRC is computed from RecordToByteArray, whose
 * byte order follows how the serial reply was laid out. A separate trailer repair reads sixteen
 * values at 4096-byte steps and writes their low bytes after offset 65520.
 */
package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FHeader extends Str {
    // EPROM fiscal memory header record

    static short RecordType;
    /**
     * Filled in place by the file, card and serial reads; the fpManager path replaces the array
     * with the serial string's bytes, so its length then follows that text.
     */
    static byte[] SerialNumber = new byte[32];
    static int DateInitialised;
    static short StoreNumber;
    static short RegisterNumber;
    static short Checksum;
    static boolean bRead = false;
    /**
     * Set by CheckTrailerandCorrect; a value of -1 triggers Read000andWriteTrailer.
     */
    short fff0;
    /**
     * The fields _0000 to _F000 keep the values Read000andWriteTrailer reads at offsets 0, 4096,
     * and so on up to 61440, mainly for logging.
     */
    short _0000;
    short _1000;
    short _2000;
    short _3000;
    short _4000;
    short _5000;
    short _6000;
    short _7000;
    short _8000;
    short _9000;
    short _A000;
    short _B000;
    short _C000;
    short _D000;
    short _E000;
    short _F000;

    /**
     * Reorders a 44-byte record laid out as type 0-1, serial 2-33, date 34-37, store 38-39,
     * register 40-41, checksum 42-43. Two-byte fields are swapped and the four-byte date is
     * reversed, so bytes 12 34 at 0-1 become 34 12. Applying it twice gives back the input, which
     * lets read and write share it.
     */
    public byte[] ByteConversion(byte[] Buffer) {
        // Any other length is returned as the same array, unchanged.
        if (Buffer.length != 44)
            return Buffer;
        int len = Buffer.length;
        byte[] ret = new byte[len];

        // Copying everything first keeps the serial bytes 2-33, which are not reordered.
        System.arraycopy(Buffer, 0, ret, 0, len);
        ret[0] = Buffer[1];
        ret[1] = Buffer[0];

        ret[34] = Buffer[37];
        ret[35] = Buffer[36];
        ret[36] = Buffer[35];
        ret[37] = Buffer[34];

        ret[38] = Buffer[39];
        ret[39] = Buffer[38];

        ret[40] = Buffer[41];
        ret[41] = Buffer[40];

        ret[42] = Buffer[43];
        ret[43] = Buffer[42];

        return ret;
    }

    /**
     * Loads the header from the active store. A failed serial read, an unparsed fpManager reply or
     * a bad CRC ends the process.
     */
    public void read() {
        // Read File
        if (fpManager != null) {
            if (!fread) {
                ErrorLog("Get Last Transaction Started");
                OKCFiscalPrinter.TransactionInfo oInfo = Str.fpManager.GetLastTransactionInfo();
                if (!oInfo.isParsedCorrectly)
                    System.exit(9);
                // fread is set only when a non-empty serial arrives, so a later call retries the
                // query.
                if (oInfo.SerialNumber != null && oInfo.SerialNumber.length() > 0) {
                    SerialNumber = oInfo.SerialNumber.getBytes();
                    // A failed ReadCmos is ignored, so the CMOS record is written back with
                    // whatever fields it already held plus the new Z number.
                    if (CMOSRecord == null)
                        CMOSRecord = new FCmos();
                    try {
                        CMOSRecord.ReadCmos();
                    } catch (Exception e) {
                    }
                    CMOSRecord.fZNumber = (short) oInfo.ZNumber;
                    CMOSRecord.WriteCmos();
                    fread = true;
                }
            }
            return;
        }
        // Becomes true only on the serial path when the reply needs no reordering; it picks the
        // byte order used for the CRC check below.
        boolean noconversion = false;
        if (file) {
            try {
                // Fields are read big-endian in record order; mode "rw" creates a missing file,
                // whose empty contents then raise an IOException that is only logged.
                RandomAccessFile data_in = new RandomAccessFile("Eprom.Dat", "rw");
                RecordType = data_in.readShort();
                data_in.read(SerialNumber, 0, 32);
                DateInitialised = data_in.readInt();
                StoreNumber = data_in.readShort();
                RegisterNumber = data_in.readShort();
                Checksum = data_in.readShort();
                data_in.close();
            } catch (IOException e) {
                ErrorLog("Fiscal Memory Header read Error");
                ErrorLog(e);
            }
        }
        if (fiscal) {
            try {
                // fread keeps the card from being read again in the same process, and Errors from
                // opening or closing the card are swallowed.
                if (!fread) {
                    try {
                        objFiscal.OpenFCard(); // open card
                    } catch (Error e) {
                    }
                    ;
                    FiscalIo FiscalRecord = new FiscalIo('E');

                    RecordType = FiscalRecord.readShort();
                    FiscalRecord.read(SerialNumber, 0, 32);
                    DateInitialised = FiscalRecord.readInt();
                    StoreNumber = FiscalRecord.readShort();
                    RegisterNumber = FiscalRecord.readShort();
                    Checksum = FiscalRecord.readShort();
                    FiscalRecord.close();
                    try {
                        objFiscal.CloseFCard(); // close card
                    } catch (Error e) {
                    }
                    fread = true;
                }
            } catch (IOException e) {
                ErrorLog("Fiscal Memory Header read Error");
                ErrorLog(e);
            }
        }
        if (Fiscal_2) {
            // This buffer is replaced by the device's ReturnData once the request succeeds.
            byte[] Buffer = new byte[EPROM_CRC_SIZE + 2];
            int ret = 1;
            ByteArrayOutputStream myByteOArray;
            DataOutputStream data_out = new DataOutputStream(myByteOArray = new ByteArrayOutputStream());

            try {

                // The request payload is the two ints 0 and 44, eight bytes in all, sent as
                // command 80.
                data_out.writeInt(0);
                data_out.writeInt(44);

                ret = serFiscal.SendAndReceiveMessage((byte) 80, myByteOArray.toByteArray());
                if (ret != 0)
                    throw new IOException("FISCAL");
                data_out.close();
                Buffer = serFiscal.ReturnData;

                // Byte 40 is the first register byte. For example, register 5 arriving as 05 00
                // has a non-zero byte 40 and is swapped to 00 05; arriving as 00 05, it is parsed
                // directly.
                if (Buffer[40] == 0) {
                    noconversion = true;
                } else
                    Buffer = ByteConversion(Buffer);

                ByteArrayInputStream myByteArray;
                DataInputStream data_in = new DataInputStream(myByteArray = new ByteArrayInputStream(Buffer));

                RecordType = data_in.readShort();
                data_in.read(SerialNumber, 0, 32);
                DateInitialised = data_in.readInt();
                StoreNumber = data_in.readShort();
                RegisterNumber = data_in.readShort();
                Checksum = data_in.readShort();

                data_in.close();

            } catch (IOException ioe) {
                // Any serial failure, including a non-zero device return, ends the process with
                // status -1 after sending ".".
                ErrorLog("FiscalRecord read error:" + ioe.getMessage());
                ErrorLog(ioe);
                fisio.Send(".");
                System.exit(-1);
            }
        }

        // The first 42 bytes exclude the stored checksum; the file-only path is never CRC-checked
        // here. The logged CRC always uses the converted layout, so with noconversion it can
        // differ from the value compared.
        if ((fiscal || Fiscal_2) && CalCRC(this.RecordToByteArray(noconversion), 42) != Checksum) {
            ErrorLog("CheckSum wrong in Header RecordCRC:" + Checksum + "CalculatedCRC:"
                    + CalCRC(this.RecordToByteArray(), 42));
            try {
                if (noconversion)
                    ErrorLog("NOconversion");
                else
                    ErrorLog("conversion");
                // The exception is thrown and caught at once so ErrorLog gets a stack trace; the
                // process then exits with status 0.
                throw new IOException("CHECKSUM");
            } catch (Exception ddd) {
                ErrorLog(ddd);
                if (Struc.eprom_controlled)
                    ErrorLog("[EPROM] Eprom kontrol edilmis ");
                else
                    ErrorLog("[EPROM] Eprom kontrol edilmemis ");
                fisio.Send(".");
                System.exit(0);
            }
        }
    }

    /**
     * Runs the trailer check only when fiscal is set, yet always tries CloseFCard, ignoring any
     * Error. If the read fails, fff0 keeps its previous value.
     */
    public void CheckTrailerandCorrect() {
        if (fiscal) {
            try {
                objFiscal.OpenFCard();
                ErrorLog("Trailer+");
            } catch (Error e) {
            }

            try {
                FiscalIo FiscalRecord = new FiscalIo('E');
                fff0 = FiscalRecord.readShort000();
            } catch (IOException e) {
                ErrorLog("[EPROM] Fiscal Memory Trailer read Error");
                ErrorLog(e);
            }

            if (fff0 == -1) {
                ErrorLog("Trailer duzeltiliyor: ");

                Read000andWriteTrailer();
                ErrorLog("Trailer duzeltildi: ");

            }

        }
        try {
            objFiscal.CloseFCard();
            ErrorLog("Trailer- ");
        } catch (Error e) {
        }

    }

    /**
     * Reads a short at each of sixteen 4096-byte offsets and writes its low byte, so 0x0141 is
     * written as 0x41. An IOException stops the sequence at that point and is only logged.
     */
    public void Read000andWriteTrailer() {
        try {
            FiscalIo FiscalRecord = new FiscalIo('E');
            // 65520 plus the sixteen single bytes written below totals 65536.
            FiscalRecord.skipBytes(65520);

            _0000 = FiscalRecord.readShort000(0);
            ErrorLog("0000 deki deger: " + _0000);

            FiscalRecord.writeByte((byte) _0000);

            _1000 = FiscalRecord.readShort000(4096);
            ErrorLog("1000 deki deger: " + _1000);
            FiscalRecord.writeByte((byte) _1000);

            _2000 = FiscalRecord.readShort000(8192);
            ErrorLog("2000 deki deger: " + _2000);
            FiscalRecord.writeByte((byte) _2000);
            _3000 = FiscalRecord.readShort000(12288);
            ErrorLog("3000 deki deger: " + _3000);

            FiscalRecord.writeByte((byte) _3000);
            _4000 = FiscalRecord.readShort000(16384);
            ErrorLog("4000 deki deger: " + _4000);
            FiscalRecord.writeByte((byte) _4000);
            _5000 = FiscalRecord.readShort000(20480);
            ErrorLog("5000 deki deger: " + _5000);

            FiscalRecord.writeByte((byte) _5000);
            _6000 = FiscalRecord.readShort000(24576);
            ErrorLog("6000 deki deger: " + _6000);

            FiscalRecord.writeByte((byte) _6000);
            _7000 = FiscalRecord.readShort000(28672);
            ErrorLog("7000 deki deger: " + _7000);
            FiscalRecord.writeByte((byte) _7000);

            _8000 = FiscalRecord.readShort000(32768);
            ErrorLog("8000 deki deger: " + _8000);
            FiscalRecord.writeByte((byte) _8000);
            _9000 = FiscalRecord.readShort000(36864);
            ErrorLog("9000 deki deger: " + _9000);
            FiscalRecord.writeByte((byte) _9000);
            _A000 = FiscalRecord.readShort000(40960);
            ErrorLog("A000 deki deger: " + _A000);
            FiscalRecord.writeByte((byte) _A000);
            _B000 = FiscalRecord.readShort000(45056);
            ErrorLog("B000 deki deger: " + _B000);
            FiscalRecord.writeByte((byte) _B000);
            _C000 = FiscalRecord.readShort000(49152);
            ErrorLog("C000 deki deger: " + _C000);
            FiscalRecord.writeByte((byte) _C000);
            _D000 = FiscalRecord.readShort000(53248);

            ErrorLog("D000 deki deger: " + _D000);
            FiscalRecord.writeByte((byte) _D000);
            _E000 = FiscalRecord.readShort000(57344);

            ErrorLog("E000 deki deger: " + _E000);
            FiscalRecord.writeByte((byte) _E000);
            _F000 = FiscalRecord.readShort000(61440);
            ErrorLog("F000 deki deger: " + _F000);
            FiscalRecord.writeByte((byte) _F000);
        } catch (IOException e) {
            ErrorLog("[EPROM] Fiscal Memory Trailer read Error");
            ErrorLog(e);

        }

    }

    /**
     * Writes the statics to each enabled store. File and card writes emit the whole fields in
     * big-endian record order, and the serial write sends command 81.
     */
    public void write() {
        // Write File
        if (file)
            try {
                // The file gets the whole SerialNumber array, while the card write below takes
                // exactly 32 bytes of it.
                RandomAccessFile data_out = new RandomAccessFile("Eprom.Dat", "rw");

                data_out.writeShort(RecordType);
                data_out.write(SerialNumber);
                data_out.writeInt(DateInitialised);
                data_out.writeShort(StoreNumber);
                data_out.writeShort(RegisterNumber);
                data_out.writeShort(Checksum);
                data_out.close();
            } catch (Exception e) {
                ErrorLog("FiscalHeader Record " + " write error");
                ErrorLog(e);
            }

        // With fpManager present, only the file write above can run.
        if (fpManager != null)
            return;
        if (Fiscal_2) {
            try {
                ByteArrayOutputStream myByteOArray, record;
                DataOutputStream data_out = new DataOutputStream(myByteOArray = new ByteArrayOutputStream());
                DataOutputStream data = new DataOutputStream(record = new ByteArrayOutputStream());
                int ret = 1;
                // The same 0 and 44 prefix as the read request is followed by the 44-byte record.
                data_out.writeInt(0);
                data_out.writeInt(44);
                data.writeShort(RecordType);
                data.write(SerialNumber);
                data.writeInt(DateInitialised);
                data.writeShort(StoreNumber);
                data.writeShort(RegisterNumber);
                data.writeShort(Checksum);

                // The record is always reordered before sending, whatever layout the last read
                // saw; this happens only when the record is exactly 44 bytes, that is, a 32-byte
                // serial.
                data_out.write(ByteConversion(record.toByteArray()));

                // A non-zero return is turned into an exception whose message is logged, and the
                // process carries on.
                ret = serFiscal.SendAndReceiveMessage((byte) 81, myByteOArray.toByteArray());
                if (ret != 0)
                    throw new IOException("FISCAL");
                data_out.close();
            } catch (Exception e) {
                ErrorLog("FiscalRecord write error:" + e.getMessage());
            }
        }
        if (fiscal) {
            try {
                try {
                    if (fiscal)
                        objFiscal.OpenFCard(); // open card
                } catch (Error e) {
                }
                ;
                FiscalIo FiscalRecord = new FiscalIo('E');

                FiscalRecord.writeShort(RecordType);
                FiscalRecord.write(SerialNumber, 0, 32);
                FiscalRecord.writeInt(DateInitialised);
                FiscalRecord.writeShort(StoreNumber);
                FiscalRecord.writeShort(RegisterNumber);
                FiscalRecord.writeShort(Checksum);
                FiscalRecord.close();
                try {
                    if (fiscal)
                        objFiscal.CloseFCard(); // close card
                    // Logged after every card write, even if CloseFCard raised an Error.
                    ErrorLog("Header okundu, kapatıldı");
                } catch (Error e3) {
                }
                ;

            } catch (Exception e) {
                ErrorLog("FiscalHeader Record " + " write error");
                ErrorLog(e);
            }
        }
    }

    /**
     * Uses the converted layout.
     */
    public byte[] RecordToByteArray() {
        return RecordToByteArray(false);
    }

    /**
     * Builds the 44-byte record, with offsets advancing 2, 32, 4, 2, 2, 2. On the card or serial
     * paths without noconversion, each numeric field goes through Inverse; the serial bytes are
     * always copied as they are.
     */
    public byte[] RecordToByteArray(boolean noconversion) {
        // Convert record to ByteArray
        int i = 0;
        byte[] array = new byte[44];

        if (Fiscal_2 || fiscal)
            if (noconversion) {
                System.arraycopy(toByteArray(RecordType), 0, array, i, 2);
                i += 2;
                System.arraycopy(SerialNumber, 0, array, i, 32);
                i += 32;
                System.arraycopy(toByteArray(DateInitialised), 0, array, i, 4);
                i += 4;
                System.arraycopy(toByteArray(StoreNumber), 0, array, i, 2);
                i += 2;
                System.arraycopy(toByteArray(RegisterNumber), 0, array, i, 2);
                i += 2;
                System.arraycopy(toByteArray(Checksum), 0, array, i, 2);
                i += 2;
            } else {
                System.arraycopy(Inverse(toByteArray(RecordType)), 0, array, i, 2);
                i += 2;
                System.arraycopy(SerialNumber, 0, array, i, 32);
                i += 32;
                System.arraycopy(Inverse(toByteArray(DateInitialised)), 0, array, i, 4);
                i += 4;
                System.arraycopy(Inverse(toByteArray(StoreNumber)), 0, array, i, 2);
                i += 2;
                System.arraycopy(Inverse(toByteArray(RegisterNumber)), 0, array, i, 2);
                i += 2;
                System.arraycopy(Inverse(toByteArray(Checksum)), 0, array, i, 2);
                i += 2;
            }
        else {
            System.arraycopy(toByteArray(RecordType), 0, array, i, 2);
            i += 2;
            System.arraycopy(SerialNumber, 0, array, i, 32);
            i += 32;
            System.arraycopy(toByteArray(DateInitialised), 0, array, i, 4);
            i += 4;
            System.arraycopy(toByteArray(StoreNumber), 0, array, i, 2);
            i += 2;
            System.arraycopy(toByteArray(RegisterNumber), 0, array, i, 2);
            i += 2;
            System.arraycopy(toByteArray(Checksum), 0, array, i, 2);
            i += 2;
        }
        return array;
    }

}
