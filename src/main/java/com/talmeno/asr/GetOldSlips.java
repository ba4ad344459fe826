/*
 * Exports receipts from the electronic journal to POSSLIPS.DAT for one date or Z number, or a
 * range of them, given on the command line. main sets up the fiscal and journal objects and calls
 * EkuDump. EkuDump turns the bounds into search values and finds the first and last journal
 * indexes with GetStartPoint and GetEndPoint, which use CheckRecordPosition. It then walks the
 * indexes between them, and PrintDataCopy reads each 'B' record in chunks, splits it into lines
 * and appends them through the shared static writer fw. Bounds and the writer live in static
 * fields, so EkuDump must open fw before any output is written.
 */
package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;

public class GetOldSlips extends Basis {
  static LinIo prtLine = new LinIo("PRN", 1, 41);
  /**
   * Start and end bounds parsed from the arguments; each stays a Z number, or is set to zero once
   * that argument is turned into a packed date.
   */
  static int iStart=0;
  static int iEnd=0;
  static int iDateStart=0;
  static int iDateEnd=0;
  static int iStartIndex=0;
  static int iEndIndex=0;
  static final String OUT_FILE = "POSSLIPS.DAT";
  /**
   * Opened by EkuDump(String,String) and closed at its end; DumpFile and Output throw
   * NullPointerException if called before it is opened.
   */
  static FileWriter fw;
  
  static void DumpFile(String out) throws Exception
  {
    fw.write(out);
  }
  
  /**
   * A single argument is used as both the start and the end bound.
   */
  public static void EkuDump(String Date) throws Exception
  {
    EkuDump(Date,Date);
  }
  
  public static void EkuDump(String DateStart,String DateEnd) throws Exception
  {
	// Deleting first and then opening in append mode leaves the file holding only this run's
	// output.
	File f=new File(OUT_FILE);
	if(f.exists())
		f.delete();
	
	fw = new FileWriter(OUT_FILE,true);
    int ret=0;
    int LastIndex=0;
    iStart=Integer.parseInt(DateStart); 
    iEnd=Integer.parseInt(DateEnd);    
           
    // Values above 102006 are packed as dates, and the Z bound is cleared. Smaller values stay Z
    // numbers, and the date bounds keep their earlier values, which are zero on a first call.
    if (iEnd>102006)
    {
      iDateEnd=CFiscal.StringToPackedDate(DateEnd);
      iEnd=0;
    }
    if (iStart>102006)
    {
      iDateStart=CFiscal.StringToPackedDate(DateStart);
      iStart=0;
    }
    
    EJSearchInfo info=new EJSearchInfo();
    info.StartDate=iDateStart; 
    info.EndDate=iDateEnd;  
    info.EndZno=iEnd;
    info.StartZNo=iStart;
    info.MainRecordType=(char)0xff;
    info.FilterRecordType=(char)0xff; 
        
    LastIndex=objEJournal.getLastIndexNo();
    iStartIndex=GetStartPoint(0,LastIndex,info);
    
    // A result of 0 or 12544 moves iStartIndex to the index in the returned data. A result of 0
    // ends the loop, 12544 retries from the new index, and any other code keeps the current index.
    while (true)
    {
	    ret= objEJournal.ReceiptIndexRead(iStartIndex,(short)0,info.MainRecordType,info.FilterRecordType,1,info.StartZNo,info.StartDate,info.Time);
	    if (ret==0)
	    {
	        iStartIndex=getRecIndex((short)0);
	        break;
	    }
	    else if (ret==12544)      
	    {  
	        iStartIndex=getRecIndex((short)0);
	        if ((iStartIndex==0)&&(info.Direction==(char)255)) break;
	    }
	    else break; 
    }
    
    System.out.println("SP:"+iStartIndex);
    iEndIndex=GetEndPoint(0,LastIndex,info);
    
    // A negative end index means none was found, so the export runs to the last index.
    if(iEndIndex<0)iEndIndex=LastIndex;
    System.out.println("EP:"+iEndIndex);
    if (CEJournal.isEncrypted())
    {
      CEJEnc.setKey(objEJournal.getEnjKey());
    }   
    for(int i=iStartIndex;i<=iEndIndex;i++)
    {
     
      ret=objEJournal.IndexRead(i);
      // Only records of type 'B' are exported. Progress is the position within the range, e.g.
      // i=105 in 100..199 shows 6 of 100.
      if (CEJournal.getRecType((short)0)=='B')
      {
        System.out.print("\r"+editNum(i-iStartIndex+1, 5)+"/"+editNum(iEndIndex-iStartIndex+1,5));
        if(PrintDataCopy(i,(short)0)==0)
        	fw.flush();
      }
    }
    fw.close();
  } 
  
  static int getRecIndex(int spec)
  {
    // Reads the record index from the first four bytes of the returned data.
    ByteArrayInputStream byteStream = new ByteArrayInputStream(CEJournal.ReturnData);
    DataInputStream data_in = new DataInputStream(byteStream);    
    try
    {
      // readInt is big-endian; a buffer shorter than four bytes throws, and -1 is returned.
      int Date = data_in.readInt();
      data_in.close();
      return(Date);
    }
    catch(Exception e)
    {
      return(-1);
    }
  }
  
  static void Output(String output) throws Exception
  {
    
	DumpFile(output);
  }  
  
   static public  int PrintDataCopy(int IndexNo,int spec) throws Exception
   {
     boolean StillExists=true;
     short offset=0; 
     String ReceiptData="";
     String recLine="";
     int datalen=0;
     int pos=0;
     int len=0;     
     byte [] tmp;    
    
     // ReadIndexLine replaces ReturnData, so the buffer from the caller's IndexRead is put back
     // afterwards.
     tmp = objEJournal.ReturnData;
      recLine =objEJournal.ReadIndexLine(IndexNo,true);
      objEJournal.ReturnData = tmp;    
     
    while(StillExists==true)
      {        
        // Reads up to 512 bytes at offset; the loop stops after the read that returns false.
        StillExists=objEJournal.DataRead(IndexNo,offset,512);
		try
	 	{ 
		     datalen=objEJournal.ReturnData.length;	    
		     pos=0;
		     len=0;
		     while (pos<datalen)
		     {
		      // Each line is the len bytes before a 0x0a; pos then skips the line plus two bytes.
		      if(objEJournal.ReturnData[pos+len]==0x0a)
			     {
		        ReceiptData+=ReverseTrBytes(new String(objEJournal.ReturnData,pos,len,"Cp857"));
			    ReceiptData+="\r\n";
		        pos+=len+2;
		        // For encrypted journals pos is rounded up to a multiple of 8, e.g. 13 becomes 16.
		        if(CEJournal.isEncrypted())
			        if((pos%8)>0)
			        	pos+=(8-(pos%8));
			        len=0;
		     }
		     else
		        len++;
		     }
	      }catch(Exception e){}
       
        // A line cut at the chunk end is read again whole from the next chunk.
        offset+=(pos>0 ? pos : 512); 
      }
     // Slips with either marker after the first character are not written and return -1, so
     // EkuDump does not flush for them.
     if((ReceiptData.indexOf(">OPER")>0)||(ReceiptData.indexOf(">KASiYER")>0))
       return(-1);
     else
     {
    	 Output("[INDEX NO:]"+IndexNo+"\r\n");
       	Output(ReceiptData);
       	Output("------------------------------------------\r\n");	
     } 
       	
       return(0);
 }

  static String ReverseTrBytes(String input)
  {
      // Maps three single character values to others in each decoded line.
      input = input.replace((char) 0xFF, (char) 0x69);
      input = input.replace((char) 0xA9, (char) 0x53);
      input = input.replace((char) 0xAA, (char) 0x47);
  
      return(input);
  }


/**
 * Binary search over the index range. Once the range is under 1000 entries, a read from StartIndex
 * finds the record; otherwise the midpoint is compared and one half is searched. For example,
 * 0..5000 checks 2500, and a later Z number continues in 0..2500.
 */
static int GetStartPoint(int StartIndex,int EndIndex,EJSearchInfo searchInfo)
{
   int returnValue=0;
   int Position=0; 
   
   if((EndIndex-StartIndex)<1000)
   {
     objEJournal.ReceiptIndexRead(StartIndex,(short)0,(char)0xff,(char)0xff,(short)0,searchInfo.StartZNo,searchInfo.StartDate,(short)0);    
     returnValue=objEJournal.getRecIndex((short)0);
     return(returnValue); 
   }
   Position=CheckRecordPosition(((EndIndex+StartIndex)/2),searchInfo.StartZNo,searchInfo.StartDate);
   if (Position==-2) return(-1); // Daha fazla endexleme yok demektir.
   // 0 and -1 both search lower so the earliest match is kept; 12288 matches no case and yields 0.
   switch(Position) {
     
     case 0:
     case -1: returnValue=GetStartPoint(StartIndex,((EndIndex+StartIndex)/2),searchInfo);
     			break;
     case 1: returnValue=GetStartPoint(((EndIndex+StartIndex)/2),EndIndex,searchInfo);              
              break;      
   }
   return (returnValue);  
 }
 
/**
 * Returns -1, 0 or 1 when the record at Index is after, equal to or before the target. The Z
 * number is checked before the date, and 12288 means neither filter is set or the read threw.
 */
static int CheckRecordPosition(int Index,int ZNumber,int Date)
 {
  int RecordValue;
   //--------------------------------------------------
   //  BU FONKSIYONAGELEN PARAMETRELER
   //             ilgili rapor için aramaya yarýyor.
   //  Eðer ZNumber olarak >0 dan bir deðer gelmiþse
   //  baþaðýdaki zno filtresi kullanýlýyor.
   //--------------------------------------------------
   try 
   {
     RecordValue=0;
     objEJournal.IndexRead(Index);
     if (ZNumber>0)
     {  
       RecordValue=objEJournal.getRecZno((short)0);
       if (RecordValue>ZNumber) return(-1);
       if (RecordValue==ZNumber) return(0);
       return(1);
     }
     if (Date>0)
     {
       RecordValue=objEJournal.getRecDate((short)0);
       if (RecordValue>Date) return(-1);
       if (RecordValue==Date) return(0);
       return(1);
     }
   }catch (Exception e) {}
   return(12288);
 }
 
 /**
  * Mirrors GetStartPoint, but 0 searches the upper half so the last match is kept, and the final
  * read uses direction 255 from EndIndex.
  */
 static int GetEndPoint(int StartIndex,int EndIndex,EJSearchInfo searchInfo)
 { 
  int returnValue=0;
  int Position=0; 
  if((EndIndex-StartIndex)<1000)
  {
    objEJournal.ReceiptIndexRead(EndIndex,(short)255,(char)0xff,(char)0xff,(short)0,searchInfo.EndZno,searchInfo.EndDate,(short)0);    
    returnValue=objEJournal.getRecIndex((short)0);
    return(returnValue); 
  }
  Position=CheckRecordPosition(((EndIndex+StartIndex)/2),searchInfo.EndZno,searchInfo.EndDate);
  switch(Position) {
             case -1: returnValue=GetEndPoint(StartIndex,((EndIndex+StartIndex)/2),searchInfo);
             			break;
             case 0:
             case 1: returnValue=GetEndPoint(((EndIndex+StartIndex)/2),EndIndex,searchInfo);              
                     break;      
   }
   return (returnValue);   
 } 
 
  public static void main(String[] args)
  {
    try
    {
      Struc.objFiscal=new FiscalLib();
      DevIo.startx();  
   //--------------------------------------
   // E Kasa Okuma Iþlemlerini Baþlatýyoruz.
   //--------------------------------------
   		Struc.objEJournal=new CEJournal(); 
   		objEJournal.Init(0);   
      String params[]=new String[4];
      // One argument exports a single date or Z number, two export a range; any other count prints
      // an error banner.
      switch(args.length)
      {
        
        case 1:
        		EkuDump(args[0]);
        		break;
        case 2:
        		EkuDump(args[0],args[1]);
        		break;
        default:
          System.out.println("-----------------------------------------------------------");
          System.out.println("HATALI PARAMETRE SAYISI");
          System.out.println("-----------------------------------------------------------");
          break;
      }
    }
    catch(Exception e)
    {
      ErrorLog(e);    
      System.out.println(e.toString());    
    }
    finally
    {
    	 // The process exits with status 0 even after an error.
    	 System.exit(0);
    }
  }
        
}
