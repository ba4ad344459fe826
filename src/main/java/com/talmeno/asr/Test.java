/*
 * Reads DMPTEST.FIS past a 44-byte header as records of 26 data bytes, each followed by a stored
 * two-byte CRC. It computes CalCRC over each data block and writes the record number with the
 * computed and stored values to OUTPUT.FIS. It stops after 2100 records, at the first mismatch, or
 * when a read throws, then writes a closing rule and closes both files.
 */
package com.talmeno.asr;

import java.io.FileWriter;
import java.io.RandomAccessFile;

public class Test extends Str{

   public static LinIo prtUfuk = new LinIo("PRN", 1, 42);

   public static void main(String[] args) {

       new CFiscal();
       FileWriter outputFile = null;
       RandomAccessFile dmpFile = null;
       byte   []array;
       byte []crcA = new byte[4];
       crcA[1] =0;
       crcA[0]=0;
       int crc1 = 0;
       int crc2 = 0;
       int crcR = 0;

      try {
         outputFile = new FileWriter("OUTPUT.FIS");


         outputFile.write("Z Record    CRC1        CRC2      \r\n");
         outputFile.write("----------  ----------  ----------\r\n");

         dmpFile = new RandomAccessFile("DMPTEST.FIS", "rw");

         dmpFile.skipBytes(44);
         array = new byte[26];
         for (int i=0;i <2100;i++)
         {
          array = new byte[26];
          dmpFile.read(array);

          // CRC Haraplama
          crc1 = CalCRC(array, array.length);

          //CRC haraplanan
          crc2 = CalCRC(array, array.length);

          //CRC Record
          crcR = 0;
          crcR += dmpFile.readUnsignedByte();
          // Little-endian: the bytes 0x34 then 0x12 give 0x1234.
          crcR += dmpFile.readUnsignedByte() << 8;

          outputFile.write(FmtIo.leftFill(i + "", 10, ' ') + FmtIo.leftFill(crc1 + "", 12, ' ') + FmtIo.leftFill(crcR + "", 12, ' ') + "\r\n");

          // Only the low 16 bits of the computed value are compared.
          if((crc1 & 0xFFFF)!= crcR)break;

         }

     }catch(Exception  e) {System.out.println(e.toString());}


    try{
        outputFile.write("----------  ----------   ----------  ----------\r\n");
        outputFile.close();
        dmpFile.close();
      } catch(Exception e){System.out.println(e.toString());}

   }
  }
