/*
 * Reads, writes and verifies fixed-layout fiscal memory records, each FFiscal instance holding one
 * decoded record in its fields, through whichever backends the flags enable: the Eprom.Dat file, a
 * serial device via serFiscal, fpManager, or FiscalIo. The flags are tested one after another
 * rather than as alternatives, so with several set each enabled backend is used in turn.
 * ReadFiscal decodes the bytes into the fields, rebuilds them with RecordToByteArray in the layout
 * they were read in, and exits the process if the CRC disagrees for record types 0, 1 and 4.
 * WriteFiscal requires an empty target block, writes, then calls ReadFiscal and CheckValues to
 * confirm the write. Read failures end the process, while the short and array writes only log.
 */
package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each instance holds one decoded record; ReadFiscal overwrites these fields and the write methods
 * serialize them, so a single object carries state between calls.
 */
public class FFiscal extends Str
{
    /**
     * Stored as 2 bytes at record offset 0; only types 0, 1 and 4 get their checksum verified in
     * ReadFiscal.
     */
    short RecordType=0 ;
    int Date =0;
    double SalesTotal = (double)0.0;
    double VATTotal = (double)0.0;
    short ReceiptCount = 0;
    /**
     * Present in the stored layout only when EJRN is set; without it ZNumber and Checksum move up
     * 2 bytes and the record is 28 bytes instead of 30.
     */
    short EJNumber;
    short ZNumber = 0;
    /**
     * Stored as given, never computed by this class, so callers must set it correctly before
     * WriteFiscal, whose read-back runs the CRC check.
     */
    short Checksum = 0;

    /**
     * Reverses the 8 bytes of each double, 6..13 and 14..21, and copies the rest unchanged; for
     * example, input byte 13 lands at 6. A buffer whose length differs from EPROM_CRC_SIZE + 2
     * comes back as the same array, unconverted.
     */
    public byte []ByteConversionWithDouble(byte []Buffer) {
        if (Buffer.length != EPROM_CRC_SIZE + 2)
            return Buffer;
        int len = Buffer.length;
        byte ret[] = new byte[len];
        System.arraycopy(Buffer,0,ret,0,len);
        ret[6]=Buffer[13];
        ret[7]=Buffer[12];
        ret[8]=Buffer[11];
        ret[9]=Buffer[10];
        ret[10]=Buffer[9];
        ret[11]=Buffer[8];
        ret[12]=Buffer[7];
        ret[13]=Buffer[6];
        ret[14]=Buffer[21];
        ret[15]=Buffer[20];
        ret[16]=Buffer[19];
        ret[17]=Buffer[18];
        ret[18]=Buffer[17];
        ret[19]=Buffer[16];
        ret[20]=Buffer[15];
        ret[21]=Buffer[14];
        return ret;
    }

    /**
     * Swaps byte order of every non-double field in a copy: RecordType 0..1, Date 2..5 reversed,
     * the 2-byte fields at 22..27, and 28..29 only when the buffer is longer than 28 (the EJRN
     * layout). The doubles at 6..21 pass through. Example: RecordType 1 stored as 01 00 becomes 00
     * 01, which readShort decodes as 1. Applying it twice restores the input.
     */
    public byte []ByteConversion(byte []Buffer) {
        if (Buffer.length != EPROM_CRC_SIZE + 2)
            return Buffer;
        int len = Buffer.length;
        byte ret[] = new byte[len];
        System.arraycopy(Buffer,0,ret,0,len);
        ret[0]=Buffer[1];
        ret[1]=Buffer[0];
        ret[2]=Buffer[5];
        ret[3]=Buffer[4];
        ret[4]=Buffer[3];
        ret[5]=Buffer[2];
        ret[22]=Buffer[23];
        ret[23]=Buffer[22];
        ret[24]=Buffer[25];
        ret[25]=Buffer[24];
        ret[26]=Buffer[27];
        ret[27]=Buffer[26];
        if(len>28)
        {
            ret[28]=Buffer[29];
            ret[29]=Buffer[28];
        }

        return ret;
    }

    /**
     * Field-by-field equality of two records, ignoring this object; EJNumber counts only when EJRN
     * is set, and the doubles are compared exactly, so any bit difference in a read-back total
     * fails.
     */
    public boolean CheckValues(FFiscal rec1, FFiscal rec2)
    {
        if ( rec1.RecordType != rec2.RecordType) return false;
        if ( rec1.Date != rec2.Date) return false;
        if ( rec1.SalesTotal != rec2.SalesTotal) return false;
        if ( rec1.VATTotal != rec2.VATTotal) return false;
        if ( rec1.ReceiptCount != rec2.ReceiptCount) return false;
        if ( EJRN &&
        rec1.EJNumber != rec2.EJNumber) return false;
        if ( rec1.ZNumber != rec2.ZNumber) return false;
        if ( rec1.Checksum != rec2.Checksum) return false;
       return true;
    }

    /**
     * Returns len raw bytes from offset; when fpManager is set it is used alone. Otherwise the
     * file, Fiscal_2 and fiscal branches run in that order for whichever flags are set, a later
     * branch overwriting buf. With no source enabled the result is len zero bytes.
     */
    public byte [] Read(int offset, int len){
    	
        byte[] buf = new byte[len];

        if(fpManager != null )
        {
            fpManager.GetDumpEPROM(offset,len);
            // The reply data starts after a 4-byte prefix, so len bytes are copied from index 4.
            System.arraycopy(fpManager.receivedPacket.getData(),4,buf,0,len);
            return buf;
        }
        
        if(file )
        {
        	try {
                RandomAccessFile data_in = new RandomAccessFile("Eprom.Dat","r");
                data_in.skipBytes(offset);
                data_in.read(buf,0,len);
                data_in.close();
              }
              catch (IOException e) {
                ErrorLog("FiscalRecord read error:"+e.getMessage());
                ErrorLog(e);
                Basis.fisio.Send(".");
                // Read failures are fatal: the process exits after sending "." on Basis.fisio.
                System.exit(-1);
              }
        }

        if(Fiscal_2){

        	try {
                ByteArrayOutputStream baos;
                DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
                // Request payload is offset then length as two big-endian ints, sent with command
                // 'P'.
                dos.writeInt(offset);
                dos.writeInt(len);
                int ret = serFiscal.SendAndReceiveMessage((byte)'P',baos.toByteArray());
                if(ret!=0)
                    throw new IOException("FISCAL");

                // The reply array replaces buf, so its length is whatever the device sent rather
                // than len.
                buf = serFiscal.ReturnData;
                dos.close();
                baos.close();

                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
                dis.read(buf);
                return buf;
            }
        	catch (IOException e)
        	{
                ErrorLog("FiscalRecord read error:"+e.getMessage());
                ErrorLog(e);
                Basis.fisio.Send(".");
                System.exit(-1);
            }
    	}
        
        if(fiscal)
        {
        	try {
        		new FiscalIo('E');
        		FiscalIo.skipBytes(offset);
        		FiscalIo.read(buf,0,len);
        		FiscalIo.close();
        	}
        	catch (IOException e) {
        		ErrorLog("FiscalRecord read error:"+e.getMessage());
        		ErrorLog(e);
        		// This backend also waits for two bytes of console input before sending "." and
        		// exiting.
        		System.out.println("Fiscal kay\u0131t okuma hatas\u0131 ");
        		try {
        			System.in.read();
        			System.in.read();
        		} catch(Exception ie){}
        		Basis.fisio.Send(".");
        		System.exit(-1);
        	}
        }
        return buf;
      }
      /**
       * Reads one byte at off from the file and then from FiscalIo when each flag is set; variable
       * is not used. Returns 0 when neither flag is set.
       */
      static byte Read(byte variable,int off) {
        byte returnvalue = 0;

          if(file )
          {
          try {
             // This local named file shadows the file flag inside the block.
             RandomAccessFile file = new RandomAccessFile("Eprom.Dat","r");
             file.skipBytes(off);
             returnvalue = file.readByte();
             file.close();
           }
           catch (IOException e) {
             ErrorLog("Cmos  read error at offset :"+off+e.getMessage());
             ErrorLog(e);
             Basis.fisio.Send(".");
             System.exit(-1);
           }
          }

        if(fiscal)
        {
        	try {
        		new FiscalIo('E');
        		FiscalIo.skipBytes(off);
        		returnvalue = FiscalIo.readByte();
        		FiscalIo.close();
        	}
        	catch (IOException e) {
        		ErrorLog("Cmos  read error at offset :"+off+e.getMessage());
        		ErrorLog(e);
        		Basis.fisio.Send(".");
        		System.exit(-1);
        	}
        }
        return returnvalue;
      }
      

    /**
     * Writes one byte at off to the file and to FiscalIo as the flags select; errors exit the
     * process, so whenever it returns the result is 0.
     */
    public int Write(byte buf, int off) {
        if(file )
        {
        try {
           RandomAccessFile file = new RandomAccessFile("Eprom.Dat","rw");
           file.skipBytes(off);
           file.writeByte(buf);
           file.close();
         }
         catch (IOException e) {
           ErrorLog("Cmos  write error at offset :"+off+e.getMessage());
           ErrorLog(e);
           Basis.fisio.Send(".");
           System.exit(-1);
         }
        }
      if(fiscal)
      {
      	try {
      		new FiscalIo('E');
      		FiscalIo.skipBytes(off);
      		FiscalIo.writeByte(buf);
      		FiscalIo.close();
      	}
      	catch (IOException e) {
      		ErrorLog("Cmos  write error at offset :"+off+e.getMessage());
      		ErrorLog(e);
      		Basis.fisio.Send(".");
      		System.exit(-1);
      	}
      }
        return 0;
      }

    /**
     * Loads this object's fields from the record at off, replacing current values, then checks the
     * CRC. noconversion records the byte layout found on the Fiscal_2 path (0 shorts and ints
     * swapped, 1 raw, 2 doubles reversed as well) so RecordToByteArray rebuilds the bytes as they
     * were stored before the CRC is computed.
     */
    void ReadFiscal(final int off) {
        int noconversion = 0;
        if(file )
        {
            try {
                RandomAccessFile data_in = new RandomAccessFile("Eprom.Dat","r");
                data_in.skipBytes(off);
                RecordType = data_in.readShort();
                Date = data_in.readInt();
                SalesTotal = data_in.readDouble();
                VATTotal = data_in.readDouble();
                ReceiptCount = data_in.readShort();
                if (EJRN)
                    EJNumber = data_in.readShort();
                ZNumber = data_in.readShort();
                Checksum = data_in.readShort();
                data_in.close();
            }
            catch (IOException e) {
                ErrorLog("FiscalRecord read error:"+e.getMessage());
                ErrorLog(e);
                System.exit(-1);
            }
        }

        if(Fiscal_2){
        // Sized from CMOS_CRC_SIZE but replaced by the device reply below.
        byte Buffer[] = new byte[CMOS_CRC_SIZE+2];
        try {
            ByteArrayOutputStream baos;
            DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
            dos.writeInt(off);
            dos.writeInt(EPROM_CRC_SIZE+2);
            int ret = serFiscal.SendAndReceiveMessage((byte)'P',baos.toByteArray());
            if(ret!=0)
                throw new IOException("FISCAL");

            Buffer = serFiscal.ReturnData;
            // A nonzero first byte means RecordType arrived low byte first; for example, type 4
            // arrives as 04 00 and is swapped to 00 04. A zero first byte leaves the buffer as is
            // (noconversion 1); for type 0 both orders read the same.
            if (Buffer[0] != 0) {
                Buffer = ByteConversion(Buffer);
            }
            else
                noconversion = 1;
            DataInputStream data_in = new DataInputStream(new ByteArrayInputStream(Buffer));
            RecordType = data_in.readShort();
            Date = data_in.readInt();
            SalesTotal = data_in.readDouble();
            VATTotal = data_in.readDouble();
            ReceiptCount = data_in.readShort();
            if (EJRN)
                EJNumber = data_in.readShort();
            ZNumber = data_in.readShort();
            Checksum = data_in.readShort();
            data_in.close();

            // a total between 0 and 1 means the doubles were stored in reversed byte order
            if(SalesTotal>0 && SalesTotal<1)
            {
                // The doubles are decoded again after reversing their bytes; noconversion 2 makes
                // the CRC rebuild reverse them too.
                Buffer = ByteConversionWithDouble(Buffer);
                data_in = new DataInputStream(new ByteArrayInputStream(Buffer));
                noconversion = 2;

                RecordType = data_in.readShort();
                Date = data_in.readInt();
                SalesTotal = data_in.readDouble();
                VATTotal = data_in.readDouble();
                ReceiptCount = data_in.readShort();
                if (EJRN)
                    EJNumber = data_in.readShort();
                ZNumber = data_in.readShort();
                Checksum = data_in.readShort();
                data_in.close();
            }

        }
        catch (IOException e) {
            ErrorLog("FiscalRecord read error:"+e.getMessage());
            ErrorLog(e);
            Basis.fisio.Send(".");

            System.exit(-1);
        }
        }

    if(FFiscal.fiscal)
      {
        try {

          try
          {
             int err;
             // A negative OpenFCard result is only logged and the read goes on; any
             // java.lang.Error from opening or closing the card is swallowed.
             if ( (err = objFiscal.OpenFCard())<0)
               ErrorLog("FCardOpenError:"+err);
          }
          catch (java.lang.Error e){}

        	new FiscalIo('E');
        	FiscalIo.skipBytes(off);
        	RecordType = FiscalIo.readShort();
        	Date = FiscalIo.readInt();
        	SalesTotal = FiscalIo.readDouble();
        	VATTotal = FiscalIo.readDouble();
        	ReceiptCount = FiscalIo.readShort();
        	if (EJRN)
        		EJNumber = FiscalIo.readShort();
        	ZNumber = FiscalIo.readShort();
        	Checksum = FiscalIo.readShort();
            FiscalIo.close();
          try
          {
            objFiscal.CloseFCard();
          }
          catch (java.lang.Error e){}
        	
        }
        catch (IOException e) {
        	ErrorLog("FiscalRecord read error:"+e.getMessage());
        	ErrorLog(e);
        	try{
                System.in.read();
        		System.in.read();
        	}
        	catch (Exception e1) {
			}
        	Basis.fisio.Send(".");
        	System.exit(-1);
        }
      }


      // Only these record types are CRC-checked; any other type is accepted whatever its Checksum.
      if (RecordType==1 || RecordType==4 || RecordType==0)
      {
          // CalCRC covers the first EPROM_CRC_SIZE bytes of the buffer rebuilt with the same
          // noconversion layout used to decode it.
          if (CalCRC(RecordToByteArray(noconversion),EPROM_CRC_SIZE) != Checksum)
          {
        	ErrorLog (" Fiscal Record Checksum Wrong !! at record starting offset:"+off+
        	"crccalc:"+ CalCRC(RecordToByteArray(noconversion),EPROM_CRC_SIZE)+
        	" CRCrec:"+Checksum);

        	System.out.println(" Fiscal Record Checksum Wrong !! at record starting offset:"+off+
                    "crccalc:"+ CalCRC(RecordToByteArray(noconversion),EPROM_CRC_SIZE)+
                    " CRCrec:"+Checksum);
            System.out.println(" MALI HAFIZA HATASI ");
            // A mismatch is fatal: it waits for one console byte, logs whether eprom_controlled
            // was set, sends "." and exits.
            try { System.in.read(); } catch (Exception eise1) {}
              if (Struc.eprom_controlled)
              {
                ErrorLog("[EPROM] "+"Eprom kontrol edilmis ");
              }
              else
              {
                ErrorLog("[EPROM] "+"Eprom kontrol edilmemis ");
              }
              Basis.fisio.Send(".");
              System.exit(-1);
          }
       }
    }

    /**
     * Default layout: with Fiscal_2 set and fiscal not set, shorts and ints pass through Inverse
     * while the doubles stay in toByteArray order.
     */
    public byte [] RecordToByteArray()
    {
    return RecordToByteArray(0);
    }
    /**
     * Builds an EPROM_CRC_SIZE + 2 byte image of the fields in stored order. With fiscal set every
     * field goes through Inverse whatever dos is; for Fiscal_2, dos 0 inverts all but the doubles
     * and dos 2 inverts everything, matching ReadFiscal's noconversion. Any other case, including
     * dos 1, keeps toByteArray order. Bytes past the last field stay zero.
     */
    public byte [] RecordToByteArray(int dos)
    {
    byte Buffer[]=new byte[EPROM_CRC_SIZE+2];
    int k=0;

    if(fiscal)//ters yaziyor
      {
        System.arraycopy(Inverse(toByteArray(RecordType)),0,Buffer,k,2);k+=2;
        System.arraycopy(Inverse(toByteArray(Date)),0,Buffer,k,4);k+=4;
        System.arraycopy(Inverse(toByteArray(SalesTotal)),0,Buffer,k,8);k+=8;
        System.arraycopy(Inverse(toByteArray(VATTotal)),0,Buffer,k,8);k+=8;
        System.arraycopy(Inverse(toByteArray(ReceiptCount)),0,Buffer,k,2);k+=2;
        if (EJRN)
          {System.arraycopy(Inverse(toByteArray(EJNumber)),0,Buffer,k,2);k+=2;}
        System.arraycopy(Inverse(toByteArray(ZNumber)),0,Buffer,k,2);k+=2;
        System.arraycopy(Inverse(toByteArray(Checksum)),0,Buffer,k,2);k+=2;
       }
    else if (Fiscal_2 && dos==0)  //double alanlar haric ters yaziyor
    {
        System.arraycopy(Inverse(toByteArray(RecordType)),0,Buffer,k,2);k+=2;
        System.arraycopy(Inverse(toByteArray(Date)),0,Buffer,k,4);k+=4;
        System.arraycopy((toByteArray(SalesTotal)),0,Buffer,k,8);k+=8;
        System.arraycopy((toByteArray(VATTotal)),0,Buffer,k,8);k+=8;
        System.arraycopy(Inverse(toByteArray(ReceiptCount)),0,Buffer,k,2);k+=2;
        if (EJRN)
          {System.arraycopy(Inverse(toByteArray(EJNumber)),0,Buffer,k,2);k+=2;}
        System.arraycopy(Inverse(toByteArray(ZNumber)),0,Buffer,k,2);k+=2;
        System.arraycopy(Inverse(toByteArray(Checksum)),0,Buffer,k,2);k+=2;

    }
    else if (Fiscal_2 && dos==2)  //double alanlar da ters yaziyor
    {
        System.arraycopy(Inverse(toByteArray(RecordType)),0,Buffer,k,2);k+=2;
        System.arraycopy(Inverse(toByteArray(Date)),0,Buffer,k,4);k+=4;
        System.arraycopy(Inverse(toByteArray(SalesTotal)),0,Buffer,k,8);k+=8;
        System.arraycopy(Inverse(toByteArray(VATTotal)),0,Buffer,k,8);k+=8;
        System.arraycopy(Inverse(toByteArray(ReceiptCount)),0,Buffer,k,2);k+=2;
        if (EJRN)
          {System.arraycopy(Inverse(toByteArray(EJNumber)),0,Buffer,k,2);k+=2;}
        System.arraycopy(Inverse(toByteArray(ZNumber)),0,Buffer,k,2);k+=2;
        System.arraycopy(Inverse(toByteArray(Checksum)),0,Buffer,k,2);k+=2;

    }
    else
      {
        System.arraycopy(toByteArray(RecordType),0,Buffer,k,2);k+=2;
        System.arraycopy(toByteArray(Date),0,Buffer,k,4);k+=4;
        System.arraycopy(toByteArray(SalesTotal),0,Buffer,k,8);k+=8;
        System.arraycopy(toByteArray(VATTotal),0,Buffer,k,8);k+=8;
        System.arraycopy(toByteArray(ReceiptCount),0,Buffer,k,2);k+=2;
        if (EJRN)
          {System.arraycopy(toByteArray(EJNumber),0,Buffer,k,2);k+=2;}
        System.arraycopy(toByteArray(ZNumber),0,Buffer,k,2);k+=2;
        System.arraycopy(toByteArray(Checksum),0,Buffer,k,2);k+=2;
       }
    return Buffer;
    }

    /**
     * Returns the device clock as a string from the first available source: fpManager, a Fiscal_2
     * 'T' request with an empty payload, or objFiscal. A Fiscal_2 failure exits the process.
     */
    static String TimeRead() throws IOException
    {
        String time="";
        if(fpManager != null)
        {
            time = "0" + fpManager.GetTime(); // the leading character TimeSet also sends
            return time;

        }

        if(Fiscal_2){

        try
        {
            ByteArrayOutputStream baos;
            DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
            int ret = serFiscal.SendAndReceiveMessage((byte)'T',baos.toByteArray());
            if(ret!=0)
                throw new IOException("FISCAL");
            // Decoded with the platform default charset.
            time = new String(serFiscal.ReturnData);
            return time;
        }
        catch (Exception e1) {
            ErrorLog("TIMEREAD ERROR :"+e1.getMessage());
            ErrorLog(e1);
            Basis.fisio.Send(".");
            System.exit(-1);
        }
    }
    return Struc.objFiscal.TimeRead();

    }

    /**
     * Sets the device clock to this host's current local time as 14 digits yyyyMMddHHmmss with a
     * leading '0', 15 characters in all, using the same source order as TimeRead. Returns 0 on the
     * fpManager and Fiscal_2 paths, otherwise objFiscal's result.
     */
    static  int TimeSet() throws IOException
    {
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String strTime= format.format(new Date());
        //basina 0 konuyor
        strTime="0"+strTime;

        if(fpManager != null)
        {
            fpManager.SetTime(strTime);
            return 0;

        }

        if(Fiscal_2){

        try
        {
            // The 15 characters are the payload of command 'U', encoded with the default charset.
            int ret = serFiscal.SendAndReceiveMessage((byte)'U',strTime.getBytes());
            if(ret!=0)
                throw new IOException("FISCAL");
            return 0;
                }
        catch (Exception e1) {
            ErrorLog("TIMESET ERROR :"+e1.getMessage());
            ErrorLog(e1);
            Basis.fisio.Send(".");
            System.exit(-1);
        }
    }

    return Struc.objFiscal.TimeSet();
    }


    /**
     * Writes this record at off and returns 0 only if it reads back equal. Returns 4352 when the
     * target block is not empty, a Fiscal_2 or fiscal write fails, or the read-back differs. After
     * a successful call the fields hold the values read back.
     */
    int WriteFiscal(final int off)
    {
        // Reads the full record image, Checksum included, which must pass BlockEmpty before
        // anything is written.
        byte Buffer[]=Read(off,EPROM_CRC_SIZE+2);
        if (!BlockEmpty(Buffer))
        {
            ErrorLog("[EPROM BLOK BOS DEGIL("+off+")]",Buffer);
            return 4352;
        }
        if(file )
        {
            RandomAccessFile data_out = null;
            try {
                data_out = new RandomAccessFile("Eprom.Dat","rw");
                data_out.skipBytes(off);
                data_out.writeShort(RecordType ) ;
                data_out.writeInt(Date ) ;
                data_out.writeDouble(SalesTotal) ;
                data_out.writeDouble(VATTotal) ;
                data_out.writeShort(ReceiptCount ) ;
                if (EJRN)
                    data_out.writeShort(EJNumber ) ;
                data_out.writeShort(ZNumber ) ;
                data_out.writeShort(Checksum ) ;
                data_out.close();
            }
            catch (IOException e) {
                ErrorLog("FiscalRecord write error:"+e.getMessage());
                if (data_out != null)
                    try { data_out.close(); } catch (IOException ce) {}
            }
        }

        if(Fiscal_2){

        try {
            ByteArrayOutputStream baos;
            DataOutputStream data_out = new DataOutputStream(baos = new ByteArrayOutputStream());

            ByteArrayOutputStream record;
            DataOutputStream data = new DataOutputStream(record = new ByteArrayOutputStream());

            // Packet: offset and length as big-endian ints, followed by the record bytes.
            data_out.writeInt(off);
            data_out.writeInt(EPROM_CRC_SIZE+2);

            data.writeShort(RecordType ) ;
            data.writeInt(Date ) ;
            data.writeDouble(SalesTotal) ;
            data.writeDouble(VATTotal) ;
            data.writeShort(ReceiptCount ) ;
            if (EJRN)
                data.writeShort(EJNumber ) ;
            data.writeShort(ZNumber ) ;
            data.writeShort(Checksum ) ;

            // ByteConversion swaps the shorts and ints, the conversion ReadFiscal undoes when the
            // first byte is nonzero; a record whose length is not EPROM_CRC_SIZE + 2 is sent
            // unchanged.
            data_out.write(ByteConversion(record.toByteArray()));

            data.close();

            // Command 'Q'; a nonzero reply code becomes an IOException, which returns 4352.
            int ret = serFiscal.SendAndReceiveMessage((byte)'Q',baos.toByteArray());
            if(ret!=0)
                throw new IOException("FISCAL");
            data_out.close();
        }
        catch (IOException e) {
            ErrorLog("FiscalRecord write error:"+e.getMessage());
            return 4352;
        }
        }

        if(fiscal)
        {
        	try {
                try
                {
                  if(FFiscal.fiscal)
                    objFiscal.OpenFCard();
                }
                catch (java.lang.Error e){}

        		new FiscalIo('E');
        		FHeader fh= new FHeader();
        		// CheckTrailerandCorrect runs with FiscalIo open before the record is written, and
        		// eprom_controlled is then set; ReadFiscal reports that flag if a checksum later
        		// fails.
        		fh.CheckTrailerandCorrect();
        		eprom_controlled=true;
        		FiscalIo.skipBytes(off);
        		FiscalIo.writeShort(RecordType ) ;
        		FiscalIo.writeInt(Date ) ;
        		FiscalIo.writeDouble(SalesTotal) ;
        		FiscalIo.writeDouble(VATTotal) ;
        		FiscalIo.writeShort(ReceiptCount ) ;
        		if (EJRN)
        			FiscalIo.writeShort(EJNumber ) ;
        		FiscalIo.writeShort(ZNumber ) ;
        		FiscalIo.writeShort(Checksum ) ;
        		FiscalIo.close();
                try
                {
                  if(FFiscal.fiscal)
                    objFiscal.CloseFCard();
                }
                catch (java.lang.Error e){}
        	}
        	catch (IOException e) {
        		ErrorLog("FiscalRecord write error:"+e.getMessage());
        		FiscalIo.close();
                try { objFiscal.CloseFCard(); } catch (java.lang.Error ce) {}
                return 4352;
        	}
        }                                                                    



        Buffer = RecordToByteArray();
        // Snapshot of the intended values, since ReadFiscal overwrites this object's fields with
        // what is stored at off.
        FFiscal tmp=this.copy();
        ReadFiscal(off) ;
        if (!CheckValues(tmp,this))
        {
            ErrorLog("[EPROM] "+"ISTENEN DE\u011eERLE, EPROMA DOGRU YAZILAMAMIS ");
            return 4352;
     
        }
        return 0;
    }

    /**
     * Writes buf with writeShort at off to the file and to FiscalIo as enabled; failures are only
     * logged, so the result is always 0.
     */
    public int Write(final short  buf, int off)
    {
        if(file )
        {
        	RandomAccessFile file = null;
        	try {
                file = new RandomAccessFile("Eprom.Dat","rw");
                file.skipBytes(off);
                file.writeShort(buf);
                file.close();
              }
              catch (IOException e) {
                ErrorLog("Fiscal Memory write error at offset :"+off+e.getMessage());
                if (file != null)
                    try { file.close(); } catch (IOException ce) {}
             }
           }
        if(fiscal){
        	try {
        		new FiscalIo('E');
        		FiscalIo.skipBytes(off);
        		FiscalIo.writeShort(buf);
        		FiscalIo.close();
            }
              catch (IOException e) {
            ErrorLog("Fiscal Memory write error at offset :"+off+e.getMessage());
            FiscalIo.close();
           }
        }
        return 0 ;
      }

    /**
     * Writes the first len bytes of buf at off to each enabled backend; failures are only logged
     * and 0 is always returned, so callers cannot detect a failed write from the result.
     */
    public int Write(final byte[] buf,int off,int len)
    {
        if(file )
        {
        	RandomAccessFile file = null;
        	try {
                file = new RandomAccessFile("Eprom.Dat","rw");
                file.skipBytes(off);
                file.write(buf,0,len);
                file.close();
              }
              catch (IOException e) {
                ErrorLog("Fiscal Memory  write error at offset :"+off+e.getMessage());
                if (file != null)
                    try { file.close(); } catch (IOException ce) {}
             }
           }
        if(fiscal)
        {
        	try {
        		new FiscalIo('E');
        		FiscalIo.skipBytes(off);
        		FiscalIo.write(buf,0,len);
        		FiscalIo.close();
            }
              catch (IOException e) {
            ErrorLog("Fiscal Memory  write error at offset :"+off+e.getMessage());
            FiscalIo.close();
           }
        }
        return 0 ;
      }


    /**
     * Copies every field into a fresh FFiscal, EJNumber included whatever EJRN is; WriteFiscal
     * uses it to keep the intended values across ReadFiscal.
     */
    public FFiscal copy()
{
    FFiscal tmp = new FFiscal();
    tmp.RecordType = RecordType ;
    tmp.Date= Date;
    tmp.SalesTotal=SalesTotal;
    tmp.VATTotal=VATTotal;
    tmp.ReceiptCount=ReceiptCount;
    tmp.EJNumber=EJNumber ;
    tmp.ZNumber=ZNumber;
    tmp.Checksum=Checksum;
    return tmp;
}


}
