/*
 * Layout sizes and decoded fields for the fiscal memory. headerSize, zSize and maxZNumber drive
 * the dump offsets in checkEpromHealth, and the Z fields receive each record's decoded 30 bytes.
 */
package com.talmeno.asr;

public class EpromInfo {

	public int headerSize = 29; //EpromHeader
    public int zSize = 30;
    public int maxZNumber = 2100;
    
    
    //EpromHeader
    public short recordType;
    public String serialNumber;
    public int dateInitialised;
    public String decimalNo;
    public String CheckSum;
    
    //EpromRecord
    public short ZRecordType;
    public int ZDate;
    public double ZSalesTotal;
    public double ZVATTotal;
    public short ZReceiptCount;
    public short ZEJNumber;
    public short ZZNumber;
    public String ZChecksum;
    public String StoreNumber;
    public String RegisterNumber;
    
    //Yedek
    public long ZSalesTotalLong;
    public long ZVATTotalLong;
}
