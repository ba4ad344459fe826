package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Methods that read typed values (long, double, short, byte) and byte arrays
 * from CMOS storage, using the file, the fiscal device or the serial fiscal
 * printer.
 */
public class FCmos extends Str
{
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //                                                Cmos READ & WRITE
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Reads a long value in Cmos.
   * 
   * @param variable a non-zero value forces the read from the Cmos file.
   * @param off the position of the reading in the file.
   */
  public long ReadCmos(long variable, int off)
  {
    long returnvalue = 0;
    // Each enabled source reads in turn and overwrites returnvalue, so with several flags set the
    // later source wins. A non-zero variable forces the file read and skips both fiscal paths.
    // Inside the try, the local named file hides the field tested here.
    if (file || variable != 0)
    {
      try
      {
        // skipBytes stops early at end of file, so an offset past the end makes readLong throw
        // EOFException, which is logged, and 0 is kept.
        RandomAccessFile file = new RandomAccessFile("Cmos.Dat", "r");
        file.skipBytes(off);
        returnvalue = file.readLong(); /* Long */
        file.close();
      }
      catch (IOException e)
      {
        // The offset and message are joined with no separator: offset 16 with message FISCAL logs
        // "...offset :16FISCAL".
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    // This runs only when variable is zero and replaces any value already read from the file.
    if (fiscal && variable == 0)
    {
      try
      {
        FiscalIo file = new FiscalIo('C'); /* Open Cmos */
        file.skipBytes(off);
        returnvalue = file.readLong(); /* Long */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(e);
      }
    }
    // On success this path returns at once, so its value takes precedence over the file and device
    // reads above.
    if (Fiscal_2 && variable == 0)
    {
      try
      {
        byte Temp[] = new byte[8];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        // The request is two big-endian ints, offset then byte count. Offset 16 for a long sends
        // 00 00 00 10 00 00 00 08.
        dos.writeInt(off);
        dos.writeInt(8);
        int sreturn = serFiscal.SendAndReceiveMessage((byte) 82, bos.toByteArray());
        // A non-zero status is turned into an IOException so it takes the same logging and relink
        // path as a stream error.
        if (sreturn != 0)
        {
          throw new IOException("FISCAL");
        }
        Temp = serFiscal.ReturnData;
        dos.close();
        bos.close();
        ByteArrayInputStream bis = new ByteArrayInputStream(Temp);
        DataInputStream dis = new DataInputStream(bis);

        // A reply shorter than 8 bytes makes readLong throw EOFException into the handler below.
        return dis.readLong(); /* Read Cmos */
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
        try
        {
          // If the GUI call throws, the console fallback prints the message and blocks on stdin
          // until input arrives.
          gui.clearLink(Mnemo.getInfo(14), 5);
        }
        catch (Exception ge)
        {
          System.out.println(Mnemo.getInfo(14));
          try
          {
            System.in.read();
          }
          catch (Exception gge)
          {
          }
        }
        /* Retry once the link has been restored */
        ReadCmos(variable, off);
      }
    }
    // Reached when the serial path is off or has failed. Holds the file or device value, or 0 when
    // none was read.
    return returnvalue;
  }

  /**
   * Reads a double value in Cmos.
   * 
   * @param variable a non-zero value forces the read from the Cmos file.
   * @param off the position of the reading in the file.
   */
  public double ReadCmos(double variable, int off)
  {
    double returnvalue = 0.0;
    if (file || variable != 0.0)
    {
      try
      {
        RandomAccessFile file = new RandomAccessFile("Cmos.Dat", "r");
        file.skipBytes(off);
        returnvalue = file.readDouble(); /* Double */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (fiscal && variable == 0.0)
    {
      try
      {
        FiscalIo file = new FiscalIo('C'); /* Reading CmosStandard Fiscal */
        file.skipBytes(off);
        returnvalue = file.readDouble(); /* Double */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (Fiscal_2 && variable == 0.0)
    {
      try
      {
        byte Temp[] = new byte[8];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(off);
        // A double is 8 bytes, the same count as a long.
        dos.writeInt(8);
        int sreturn = serFiscal.SendAndReceiveMessage((byte) 82, bos.toByteArray());
        if (sreturn != 0)
        {
          throw new IOException("FISCAL");
        }
        Temp = serFiscal.ReturnData;
        dos.close();
        bos.close();
        ByteArrayInputStream bis = new ByteArrayInputStream(Temp);
        DataInputStream dis = new DataInputStream(bis);

        return dis.readDouble(); /* Read Cmos */
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
        try
        {
          gui.clearLink(Mnemo.getInfo(14), 5);
        }
        catch (Exception ge)
        {
          System.out.println(Mnemo.getInfo(14));
          try
          {
            System.in.read();
          }
          catch (Exception gge)
          {
          }
        }
        /* Retry once the link has been restored */
        ReadCmos(variable, off);
      }
    }
    return returnvalue;
  }

  /**
   * Reads a short value in Cmos.
   * 
   * @param variable a non-zero value forces the read from the Cmos file.
   * @param off the position of the reading in the file.
   */
  public short ReadCmos(short variable, int off)
  {
    short returnvalue = 0;
    if (file || variable != 0)
    {
      try
      {
        RandomAccessFile file = new RandomAccessFile("Cmos.Dat", "r");
        file.skipBytes(off);
        returnvalue = file.readShort(); /* Short */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (fiscal && variable == 0)
    {
      try
      {
        FiscalIo file = new FiscalIo('C'); /* Open Cmos */
        file.skipBytes(off);
        returnvalue = file.readShort(); /* Short */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (Fiscal_2 && variable == 0)
    {
      try
      {
        byte Temp[] = new byte[2];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(off);
        // A short needs 2 bytes, so the request asks for 2 and readShort uses the first two bytes
        // of the reply.
        dos.writeInt(2);
        int sreturn = serFiscal.SendAndReceiveMessage((byte) 82, bos.toByteArray());
        if (sreturn != 0)
        {
          throw new IOException("FISCAL");
        }
        Temp = serFiscal.ReturnData;
        dos.close();
        bos.close();
        ByteArrayInputStream bis = new ByteArrayInputStream(Temp);
        DataInputStream dis = new DataInputStream(bis);

        return dis.readShort(); /* Read Cmos */
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
        try
        {
          gui.clearLink(Mnemo.getInfo(14), 5);
        }
        catch (Exception ge)
        {
          System.out.println(Mnemo.getInfo(14));
          try
          {
            System.in.read();
          }
          catch (Exception gge)
          {
          }
        }
        /* Retry once the link has been restored */
        ReadCmos(variable, off);
      }
    }
    return returnvalue;
  }

  /**
   * Reads a byte in Cmos.
   * 
   * @param variable a non-zero value forces the read from the Cmos file.
   * @param off the position of the reading in the file.
   */
  public byte ReadCmos(byte variable, int off)
  {
    byte returnvalue = 0;
    if (file || variable != 0)
    {
      try
      {
        RandomAccessFile file = new RandomAccessFile("Cmos.Dat", "r");
        file.skipBytes(off);
        returnvalue = file.readByte(); /* Byte */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (fiscal && variable == 0)
    {
      try
      {
        FiscalIo file = new FiscalIo('C'); /* Open Cmos */
        file.skipBytes(off);
        returnvalue = file.readByte(); /* Byte */
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    if (Fiscal_2 && variable == 0)
    {
      try
      {
        byte Temp[] = new byte[4];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(off);
        // A byte needs 1 byte, and the reply's first byte is returned directly without a
        // DataInputStream.
        dos.writeInt(1);

        int sreturn; /* Read Cmos */
        sreturn = serFiscal.SendAndReceiveMessage((byte) 82, bos.toByteArray());
        dos.close();
        bos.close();
        // Both streams are closed before the status check, so they are released on the error path
        // too.
        if (sreturn != 0)
        {
          throw new IOException("FISCAL");
        }
        return serFiscal.ReturnData[0];
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
        try
        {
          gui.clearLink(Mnemo.getInfo(14), 5);
        }
        catch (Exception ge)
        {
          System.out.println(Mnemo.getInfo(14));
          try
          {
            System.in.read();
          }
          catch (Exception gge)
          {
          }
        }
        /* Retry once the link has been restored */
        ReadCmos(variable, off);
      }
    }
    return returnvalue;
  }

  /**
   * Reads a block of bytes from the Cmos.
   * 
   * @param off
   *          the position of the reading in the file
   * @param len
   *          the number of bytes to read
   */
  public byte[] ReadBytesFromCmos(int off, int len)
  {
    byte returnvalue[] = new byte[len];
    // A negative len throws NegativeArraySizeException before any read. Bytes not filled by a
    // short read or an error stay zero.
    byte tmp[] = new byte[len];
    if (file)
    {
      try
      {
        // "rw" mode creates Cmos.Dat if it is missing, whereas the "r" mode in ReadCmos throws
        // FileNotFoundException instead.
        RandomAccessFile file = new RandomAccessFile("Cmos.Dat", "rw");
        file.skipBytes(off);
        file.read(tmp, 0, len);
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    // This has no per-call override. With both flags set, the device bytes overwrite the file
    // bytes in tmp.
    if (fiscal)
    {
      try
      {
        FiscalIo file = new FiscalIo('C'); /* Open Cmos */
        file.skipBytes(off);
        file.read(tmp, 0, len);
        file.close();
      }
      catch (IOException e)
      {
        ErrorLog(new StringBuilder("Cmos  read error at offset :").append(off).append(e.getMessage()).toString());
        ErrorLog(e);
      }
    }
    return tmp;
  }

}
