/*
 * Scans the fiscal memory record by record and writes a health report. checkEpromHealth pulls
 * blocks of 20 fixed-size Z records through the shared fpManager, decodes each row with the
 * EpromInfo layout, and compares each row with the one before it. Findings go through
 * ErrorLogEprom into a report file kept per store and register with one backup. Progress, raw
 * bytes and exceptions go to EpromLogFile. main builds objFiscal first and then runs the scan,
 * which reads fpManager, FiscalHeader, STO and REG without setting them itself.
 */
package com.talmeno.asr;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Eprom extends Struc {

    /**
     * Any failure while creating the fiscal library is only logged, so construction never throws
     * and objFiscal may keep its earlier value.
     */
    public Eprom() {
        try {
            Eprom.EpromLogFile("Fiscal object is loading... 2");
            objFiscal = new FiscalLib();
        } catch (Exception e) {
            Eprom.EpromLogFile("Error in Eprom constructor");
            Eprom.EpromLogFile(e.toString());
        }
    }
    
    /**
     * Reads a block of CMOS bytes and builds the version line from the 27 characters that follow
     * the first 4 bytes of the reply. A short reply or a failed read is logged and returns "", and
     * the report line then carries that part empty.
     */
    static String getFCUInfo(){
        final int offset = 6762, length = 0x1B;

        char[] version = new char[length];
        String info = "";

        try {
            byte answer[] = fpManager.ReadCmos(offset, length);
                      
            for (int i=0; i<length; i++) {
                version[i] = (char) answer[i+4];
            }

            info = new String(version);

            // The first 6 characters are the version, so substring(6) yields the remaining 21 as
            // firmware.
            return "HEX Version: " + info.substring(0, 6) + " , HEX Firmware: " + info.substring(6);

        } catch (Exception e) {
            Eprom.EpromLogFile("Error in getFCUInfo");
            Eprom.EpromLogFile(e.toString());
            return "";
        }
    }
    
    /**
     * Turns the first two characters of status into two 4-bit binary groups, each parsed as a
     * hex digit, e.g. "31" becomes "0011" + "0001" = "00110001". A character that is not a hex
     * digit throws NumberFormatException and yields ""; a null or one-character status throws an
     * exception that is not caught here.
     */
    public static String convertStatusToBitwiseValue(String status) {

        String returnValue = "", returnValue2 = "";
        int temp1 = 0, temp2 = 0;
        try {
            EpromLogFile("  - convertStatusToBitwiseValue() - Gelen Status : " + status);
            int status1 = Integer.parseInt("" + status.charAt(0), 16), status2 = Integer.parseInt("" + status.charAt(1), 16);
            
            if (status1 < 1) {
                temp1 = 1;
            }
            
            if (status2 < 1) {
                temp2 = 1;
            }

            EpromLogFile("  + convertStatusToBitwiseValue()");
            returnValue = Integer.toBinaryString(status1);
            returnValue2 = Integer.toBinaryString(status2);

            // Digits 0 to F need at most 4 bits, so the padding always gives exactly 4 characters
            // per group and 8 in total.
            if (returnValue.length() < 4 || returnValue2.length() < 4) {
                int value1Length = returnValue.length();
                for (int i = 0; i < (4 - value1Length); i++) {
                    returnValue = "0" + returnValue;
                }

                int value2Length = returnValue2.length();
                for (int i = 0; i < (4 - value2Length); i++) {
                    returnValue2 = "0" + returnValue2;
                }
            }
            return "" + returnValue + returnValue2;
        } catch (java.lang.NumberFormatException e) {
            EpromLogFile("convertStatusToBitwiseValue() hatasi  " + e);
            return "";
        }
    }

    /**
     * Returns 0 on every path, including after a logged IOException, so callers cannot tell
     * whether the line was written.
     */
    public static int ErrorLogEprom(String Text) {
        DateFormat df = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        try {
            // Lines tagged [TANI] are dropped unless ParoParameters has at least 5 characters.
            if (Text.startsWith("[TANI]") && ParoParameters.length() < 5) {
                return 0;
            }
            File log = new File("epromncr_" + STO + "_" + REG + ".txt");
            File logbkp = new File("epromncr_" + STO + "_" + REG + ".txt.bkp");
            // Past 10485760 bytes the current file replaces any older .bkp, so at most one backup
            // exists and the writer below starts a fresh file.
            if (log.exists() && (log.length() > 10485760)) { // 10 MB file size limit
            	if(logbkp.exists()){
            		logbkp.delete();
            	}
            	log.renameTo(logbkp);
            }
            // Append mode, so each call adds one timestamped CRLF line.
            FileWriter fw = new FileWriter("epromncr_" + STO + "_" + REG + ".txt", true);
            try {
                fw.write(df.format(new Date()) + " :" + Text + "\r\n");
            } finally {
                fw.close();
            }
        } catch (IOException e) {
            EpromLogFile("Error in ErrorLogEprom ");
            EpromLogFile(e.toString());
        }
        return 0;
    }

    // check Eprom's functionality check
    public static void checkEpromHealth() {
        
        // Becomes true after the first reported error, which switches the free-space remark from a
        // day count to a byte count.
        boolean isRunningCheckEpromHealth = false;
        // siraNo is the 1-based number of the row being decoded and also places each dump. total
        // sums sales totals, each truncated to int as it is added. firstFreeRowIndex stays 0 while
        // no run of free rows is open.
        int total = 0, siraNo = 0, errorCount = 0, firstFreeRowIndex = 0, countFreeDayToUse = 0;
        // Supplies the layout sizes and, from the first row on, holds the previous row for
        // comparison.
        EpromInfo lastEpromInfo = new EpromInfo();

        try {
            // 2100 / 20 = 105 dumps of 20 rows each.
            for (int i = 0; i < (lastEpromInfo.maxZNumber / 20); i++) {
                // Each dump starts after the header and the rows already read, e.g. the first at
                // 29 and the second at 29 + 30 * 20 = 629, each 600 bytes long.
                fpManager.GetDumpEPROM(lastEpromInfo.headerSize + (lastEpromInfo.zSize * siraNo), 20 * lastEpromInfo.zSize);
                EpromLogFile("Data received from GetDumpEPROM ... " + (i + 1));

                byte[] data = new byte[1024];
                byte receivedData[] = new byte[data.length];
                // Rows start after the first 4 bytes of the reply, so row k begins at 4 + 30 * k.
                int pos = 4;

                data = fpManager.receivedPacket.getData();
                
                String arrString2 = "";
                for (int s = 0; s < data.length; s++) {
                    arrString2 += data[s] + ",";
                }
                
                EpromLogFile("data ... " + arrString2);
                // Snapshot of the dump, written back into data on the first row before the status
                // request is made.
                System.arraycopy(data, 0, receivedData, 0, data.length);
                for (int k = 0; k < 20; k++) {

                    byte[] shortData = new byte[2], fullRow = new byte[lastEpromInfo.zSize], intData = new byte[4], doubleData = new byte[8];

                    try {
                        // Counted before decoding, so a row that later fails still advances the
                        // numbering.
                        siraNo++;
                        EpromInfo currentEpromInfo = new EpromInfo();
                        System.arraycopy(data, pos, fullRow, 0, lastEpromInfo.zSize);
                        String arrString = "";
                        for (int s = 0; s < fullRow.length; s++) {
                            arrString += fullRow[s] + ",";
                        }
                        EpromLogFile(arrString);
                        System.arraycopy(data, pos, shortData, 0, 2);         
                        currentEpromInfo.ZRecordType =  ToConvertVariable.byteArrayToShort(shortData, 0, true);

                        // Only the very first row of the scan writes the summary line and checks
                        // the status byte.
                        if (siraNo == 1) {
                            String mesaj = "Store No:" + STO + " , Reg No:" + REG + " , ";
                            mesaj += getFCUInfo() + " , Eprom Serial No:" + new String(FiscalHeader.SerialNumber).trim();
                            ErrorLogEprom(mesaj);
                            
                            System.arraycopy(receivedData, 0, data, 0, data.length);
                            fpManager.GetStatusFCU(1);
                            byte[] prtStatus = fpManager.receivedPacket.getData();
                            // The status byte becomes two hex characters; if the conversion fails
                            // it returns "" and the check below is skipped.
                            String status = FmtIo.editHex(prtStatus[4], 2);
                            String statusBitwiseValue = convertStatusToBitwiseValue(status);

                            // The status is flagged when its two lowest bits are both set, e.g.
                            // 0x13 gives 00010011, which ends in 11.
                            if (!"".equals(statusBitwiseValue) && "11".equals(statusBitwiseValue.substring(statusBitwiseValue.length() - 2,statusBitwiseValue.length()))) {
                                ErrorLogEprom("EPROM HAFIZASI DOLU");
                            }
                        }

                        // A row whose 30 bytes are all 0xFF (-1 as a Java byte) counts as
                        // unwritten.
                        boolean isFreeRow = true;
                        for (int j = 0; j < lastEpromInfo.zSize; j++) {
                            if (fullRow[j] != -1) {
                                isFreeRow = false;
                                break;
                            }
                        }
                  
                        // Example: rows 5 to 7 free and row 8 written gives firstFreeRowIndex 5
                        // and countFreeDayToUse 8 - 5 = 3.
                        if (isFreeRow) {
                            if (firstFreeRowIndex == 0) {
                                firstFreeRowIndex = siraNo;
                            }
                            lastEpromInfo = currentEpromInfo;
                            // Skips the whole row undecoded. The free row still becomes
                            // lastEpromInfo, with type -1.
                            pos += 30;
                            continue;
                        } else {
                            if (firstFreeRowIndex > 0) {
                                countFreeDayToUse = siraNo - firstFreeRowIndex;
                            }
                        }
                        boolean isRecordError = false;
                        // Free rows never reach this point, so the test holds only for record type
                        // 1. Any other type is marked inconsistent and its 30 bytes are skipped.
                        if ((currentEpromInfo.ZRecordType != (short)-1 || isFreeRow) && (currentEpromInfo.ZRecordType == (short)-1 || currentEpromInfo.ZRecordType == (short)1)) {
                            try {
                                // The fields take 2 + 4 + 8 + 8 + 2 + 2 + 2 + 2 = 30 bytes, so pos
                                // ends at the start of the next row.
                                pos += 2;
                                
                                System.arraycopy(data, pos, intData, 0, 4);
                                currentEpromInfo.ZDate = ToConvertVariable.BCDToDecimal(intData);
                                pos += 4;
                                System.arraycopy(data, pos, doubleData, 0, 8);
                                currentEpromInfo.ZSalesTotal = ToConvertVariable.toDouble(doubleData);
                                total = (int) (total + currentEpromInfo.ZSalesTotal);
                                pos += 8;
                                System.arraycopy(data, pos, doubleData, 0, 8);
                                currentEpromInfo.ZVATTotal = ToConvertVariable.toDouble(doubleData);  
                                pos += 8;
                                System.arraycopy(data, pos, shortData, 0, 2);
                                currentEpromInfo.ZReceiptCount =  ToConvertVariable.byteArrayToShort(shortData, 0, true);
                                pos += 2;
                                //read2bytes as integer and assign this to the EJ Begin Serial Number(EJNumber)
                                System.arraycopy(data, pos, shortData, 0, 2);
                                currentEpromInfo.ZEJNumber =  ToConvertVariable.byteArrayToShort(shortData, 0, true);
                                
                                pos += 2;
                                //read2bytes as integer and assign this to the Z No (ZNo)
                                System.arraycopy(data, pos, shortData, 0, 2);
                                currentEpromInfo.ZZNumber = ToConvertVariable.byteArrayToShort(shortData, 0, true);
                                
                                pos += 2;
                               //read2bytes as hex string
                                System.arraycopy(data, pos, shortData, 0, 2);
                                currentEpromInfo.ZChecksum =  ToConvertVariable.HexadecimalString(shortData);
                                pos += 2;
                            } catch (Exception e) {
                                pos = ((k + 1) * lastEpromInfo.zSize) + 4; // skip to the start of the next row
                                String mesaj = "Hata" + errorCount + "-> Eprom'da " + siraNo + ". indis okunamadi!";
                                ErrorLogEprom(mesaj);
                                EpromLogFile("Error in checkEpromHealth1");
                                EpromLogFile(e.toString());
                                // lastEpromInfo is left on the earlier row, so the next row is
                                // compared with it.
                                continue;
                            }
                        } else {
                            isRecordError = true;
                            pos += 30;
                        }

                        // The first row only sets the baseline, because there is nothing before it
                        // to compare.
                        if (siraNo == 1) {
                            lastEpromInfo = currentEpromInfo;
                            continue;
                        }
            
                        // A Z number must be exactly one more than the previous one, e.g. 41 after
                        // 40. Because a free row has type -1, the first written row after a free
                        // run is always reported.
                        if (((currentEpromInfo.ZZNumber - lastEpromInfo.ZZNumber) != 1) || ((lastEpromInfo.ZRecordType == (short)-1 && (currentEpromInfo.ZRecordType != (short)-1)) || isRecordError)) { 
                            errorCount++; 
                            String mesaj = "Hata" + errorCount + "-> Eprom'da " + siraNo + ". indis'de "+ " hata tespit edildi.";
                            if ((lastEpromInfo.ZRecordType == (short)-1 && (currentEpromInfo.ZRecordType != (short)-1)) || isRecordError) {
                                if (isRecordError) {
                                    mesaj += " Hata Tipi:Tutarsiz veri satiri.";
                                } else {
                                    mesaj += " Hata Tipi:Atlanan veri satiri.";
                                }

                                // The remark appears only while a free run is open. The first
                                // report gives countFreeDayToUse as days, and later reports give
                                // it times 30 bytes, e.g. 3 rows gives 90 bytes.
                                if (firstFreeRowIndex > 0) {
                                    if (!isRunningCheckEpromHealth) {
                                        mesaj += "Eprom " + countFreeDayToUse + " gun daha kullanilabilir.";
                                    } else {
                                        mesaj += " Veri girisi yapilmamis " + (lastEpromInfo.zSize * countFreeDayToUse) + " byte alan mevcut.";
                                    }
                                }
                            } else {
                                mesaj += " Hata Tipi:Ardisik olmayan ZNo.";
                            }
                            ErrorLogEprom(mesaj);
                            isRunningCheckEpromHealth = true;
                            // Closes the free run so the same run is not described again.
                            firstFreeRowIndex = 0;
                        }
                        lastEpromInfo = currentEpromInfo;
                    } catch (Exception ex) {
                        Eprom.EpromLogFile("Error in checkEpromHealth2");
                        Eprom.EpromLogFile(ex.toString());
                    }
                }
            }
            // Written only when no row raised an error report. Rows whose fields could not be read
            // go through the catch above and do not count.
            if (errorCount == 0) {
                ErrorLogEprom("Eprom'da herhangi bir hata tespit edilmemi\u015ftir...");
            }
        } catch (Exception ex) {
            Eprom.EpromLogFile("Error in checkEpromHealth3");
            Eprom.EpromLogFile(ex.toString());
        }
    }

    /**
     * Fallback log used by every other method here. Its own write failures go to stderr, so it
     * never calls itself.
     */
    public static void EpromLogFile(String Text) {
        try {
            FileWriter fw = new FileWriter("EpromLogger.txt", true);
            try {
                fw.write(format.format(new Date()) + " :" + Text + "\r\n");
            } finally {
                fw.close();
            }
        } catch (IOException e1) {
            System.err.println("Error in EpromLogFile");
            System.err.println(e1.toString());
        }
    }

    /**
     * Always logs the finish line and exits with 0, whether or not the check failed.
     */
    public static void main(String[] args) {
        try {            
            Eprom.EpromLogFile("Fiscal object is loading... 1");
            objFiscal = new FiscalLib();
            
            Eprom.EpromLogFile("checkEpromHealth is running...");
            checkEpromHealth();
        } catch (Exception e) {
            Eprom.EpromLogFile("Eprom okuma sirasinda hata alindi...");
            Eprom.EpromLogFile(e.toString());
        }
        Eprom.EpromLogFile("checkEpromHealth process finished...");
        System.exit(0);
    }
}
