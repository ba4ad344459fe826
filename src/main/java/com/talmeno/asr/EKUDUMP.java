/*
 * Command-line tool that writes the electronic journal records between two Z numbers or two dates
 * to DUMP.EKU. main sets up the fiscal library, the device and the journal, then calls EkuDump.
 * EkuDump turns the arguments into search bounds and binary-searches the journal index for the
 * first and last matching records. It then writes each record's lines, framed by an index header
 * and a dashed separator, through Output to the shared writer fw. The range and index values are
 * kept in static fields.
 */
package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;

public class EKUDUMP extends Basis
{
 static LinIo prtLine=new LinIo( "PRN", 1, 41);
 
 static int 	iStart=0;
 static int     iEnd=0;
 static int iDateStart =0;
 static int iDateEnd =0;
 static int iStartIndex=0;
 static int iEndIndex=0;
 static final String OUT_FILE = "DUMP.EKU";

 /**
  * Opened by EkuDump before any Output call and closed after the last record, so DumpFile only
  * works inside that window.
  */
 static java.io.FileWriter fw;
 
    static void DumpFile(String out) throws Exception
    {
		fw.write(out);		
	}
 
 public static  void EkuDump(String Date)  throws Exception  {
  EkuDump(Date, Date); 
 }
 
 public static void EkuDump(String DateStart, String DateEnd) throws Exception  {
   File f;
   
   f= new File(OUT_FILE);
   
   // Deleting first makes the append-mode writer below start from an empty file.
   if(f.exists()) f.delete(); 
   	   
  fw=new java.io.FileWriter(OUT_FILE, true);
  // Example: "12052008" exceeds 102006 and becomes a packed date with its Z bound reset to 0,
  // while "150" stays Z number 150.
  iStart=Integer.parseInt(DateStart);
  iEnd=Integer.parseInt(DateEnd);

  // Larger values are dates, smaller ones are Z numbers
  if (iEnd > 102006)
  {
   iDateEnd = CFiscal.StringToPackedDate(DateEnd);
   iEnd=0;
  }
  
  if (iStart > 102006)
  {
   iDateStart = CFiscal.StringToPackedDate(DateStart);
   iStart=0;
  }
  
  EJSearchInfo searchInfo=new EJSearchInfo();
  searchInfo.StartDate= iDateStart;
  searchInfo.EndDate= iDateEnd;
  searchInfo.EndZno= iEnd;
  searchInfo.StartZNo=iStart;
  searchInfo.MainRecordType=(char)0xff;
  searchInfo.FilterRecordType=(char)0xff;
  int ret=0;
  
  int LastIndex=0;
  LastIndex=objEJournal.getLastIndexNo();
  
   iStartIndex = GetStartPoint(0,LastIndex,searchInfo);
   // Reads forward from the estimated start: result 0 takes the record index from ReturnData and
   // stops, 12544 takes it and reads again from there, and any other result stops.
   do
   {
     ret=objEJournal.ReceiptIndexRead(iStartIndex,  0, searchInfo.MainRecordType, searchInfo.FilterRecordType, 1, searchInfo.StartZNo, searchInfo.StartDate, searchInfo.Time);
     
     if(ret==0 )
     {
      iStartIndex = getRecIndex(0);
      break;
     }
    else if(ret==12544)
    {
     iStartIndex = getRecIndex(0);
    }
    else 
      break;

   }
 while(iStartIndex!=0 || searchInfo.Direction!=255 );
   System.out.println("SP:"+iStartIndex);
  
   iEndIndex = GetEndPoint(0,LastIndex,searchInfo);
   System.out.println("EP:"+iEndIndex);
   
   if(objEJournal.isEncrypted())
      CEJEnc.setKey(objEJournal.getEnjKey());
   
  // Progress goes to the console as "current/total", e.g. record 3 of 120, overwritten in place by
  // the leading carriage return.
  for (int i=iStartIndex;i<=iEndIndex;i++)
  {
  	System.out.print( "\r"+editNum(i-iStartIndex+1,5) + "/" + editNum(iEndIndex-iStartIndex+1,5));
	 Output("[INDEX NO:]"+ i+"\r\n");
 	 PrintDataCopy(i, 0 );
	 Output("------------------------------------------\r\n");
	 fw.flush();
  }

  fw.close();
 }

  static int getRecIndex(int spec) 
  {
    java.io.ByteArrayInputStream bais;
    // Reads the first four bytes of ReturnData as a big-endian int, or -1 if that read fails, such
    // as with fewer than four bytes.
    java.io.DataInputStream data_in = new java.io.DataInputStream(bais = new java.io.ByteArrayInputStream(objEJournal.ReturnData));
	
    try {
		int  Date = data_in.readInt();
		data_in.close();
		return Date;		
	} catch (Exception e) {
		return -1;
	}        
    
  }

  static void Output(String output) throws Exception
  {
	DumpFile(output);
  }
  
  public static void PrintDataCopy(int IndexNo, int spec) throws Exception
  {
   boolean StillExists=true;
   short offset=0;
   String ReceiptData="";

   String recLine="";

   int datalen=0;
   int pos=0;
   int len=0;

   // ReturnData is saved around ReadIndexLine and put back, so that call does not change the
   // buffer seen by the caller.
   byte[] tmp=objEJournal.ReturnData;
   recLine=objEJournal.ReadIndexLine( IndexNo , true );
   objEJournal.ReturnData=tmp;
   while(StillExists==true)
   {
     // Data is read in 512-byte chunks until DataRead reports no more. offset is a short, so past
     // 32767 it wraps negative.
     StillExists=objEJournal.DataRead(IndexNo , offset , 512 );
      
    try
     {    
     datalen = objEJournal.ReturnData.length;
     pos=0;
     len=0;

      // A line that reaches the chunk end without a newline ends this loop through the exception,
      // and its bytes are read again at the start of the next chunk.
      while(pos<datalen )
      {
        // Example: "AB\n" at pos 0 reaches '\n' with len 2; the line "AB" is kept and pos moves
        // len+2 to 4, past the newline and one byte more; if encrypted, 4 is then padded to 8.
        if(objEJournal.ReturnData[pos+len]=='\n')
        { 
         ReceiptData = ReceiptData + new String(objEJournal.ReturnData,pos,len);
         ReceiptData =ReceiptData + "\r\n";
         pos=pos + len + 2;
         // Encrypted lines are padded to 8-byte blocks
         if(objEJournal.isEncrypted() && pos%8>0)
          pos=pos+ 8 - pos%8;
          len=0;
          }
          else
           len++;
          }
       }
      catch(Exception ex){
	}
      // Resuming at the start of the unfinished line re-reads it whole; a chunk with no complete
      // line moves on a full 512 bytes.
      offset+=(pos>0 ? pos : 512);
     }
          
   // The whole record is built up in one string and written once.
   Output(ReceiptData);   
    } 
    
   static int GetStartPoint(int StartIndex, int  EndIndex, EJSearchInfo searchInfo)
   {
    int returnValue = 0;
    int Position;
    
    // Below 1000 entries the bisection stops and a direct index read from StartIndex finds the
    // first record.
    if ((EndIndex - StartIndex) < 1000)
    {
     objEJournal.ReceiptIndexRead(StartIndex,  0, (char)0xff, (char)0xff, 0, searchInfo.StartZNo, searchInfo.StartDate,0);
     return objEJournal.getRecIndex(0);
    }
    
    Position = CheckRecordPosition((EndIndex + StartIndex) / 2, searchInfo.StartZNo, searchInfo.StartDate);
    // CheckRecordPosition returns 12288 when both bounds are 0 or the read throws; no branch
    // matches that, so 0 is returned.
    if (Position == -2)
       return -1;
    else if (Position == 0|| Position == -1)
    { 
     returnValue = GetStartPoint(StartIndex, (EndIndex + StartIndex) / 2, searchInfo);
    }
    else if (Position == 1) 
    {
     returnValue = GetStartPoint((EndIndex + StartIndex) / 2, EndIndex, searchInfo);
    }
      return returnValue;         
   }
    
   // Position -1: record is after the target, 0: record matches, 1: record is before the target
   static int CheckRecordPosition(int Index, int ZNumber,int Date )
   {
    int RecordValue = 0;
        
    try
    {
     objEJournal.IndexRead(Index);
     if (ZNumber > 0)
     {
      RecordValue = objEJournal.getRecZno(0);
      if (RecordValue > ZNumber)
      {
        return -1;
      }
      else if (RecordValue == ZNumber)
      {
        return 0 ;
      }
      else
      {
        return  1;
      }
    }
    else if (Date > 0)
    {
     RecordValue =  objEJournal.getRecDate(0);
            if (RecordValue > Date)
            {
                return -1;
            }
            else if (RecordValue == Date)
            {
                return 0 ;
            }
            else
            {
                return  1;
            }
    }
    } 
    catch(Exception ex){}            
            return 12288; 
   }
        
   static int GetEndPoint(int StartIndex, int EndIndex, EJSearchInfo searchInfo)
   {
    int returnValue = 0;
    int Position;
                 
    if ((EndIndex - StartIndex) < 1000)
    {
     // Direction 255 searches back from EndIndex, where the start search uses 0 from StartIndex.
     objEJournal.ReceiptIndexRead(EndIndex,  255, (char)0xff, (char)0xff, 0, searchInfo.EndZno, searchInfo.EndDate,0);
     return objEJournal.getRecIndex(0);
     
    }
    
    Position = CheckRecordPosition((EndIndex + StartIndex) / 2, searchInfo.EndZno, searchInfo.EndDate);
            
    if (Position == -1 )
    {
            returnValue = GetEndPoint(StartIndex, (EndIndex + StartIndex) / 2, searchInfo);
    }
    else if (Position == 0 || Position == 1)
    {
    	returnValue = GetEndPoint((EndIndex + StartIndex) / 2, EndIndex, searchInfo);
    }

    return returnValue;         
   }
 
 public static void main(String [] args) {
  try { 
   Struc.objFiscal = new FiscalLib();
   DevIo.startx();
   objEJournal=new CEJournal();  
   objEJournal.Init(0);
      
   String[] params = new String[4];

   // One argument dumps a single day or Z number, two a range; any other count prints usage.
   switch(args.length) {
        case 1:
     		EkuDump(args[0]);
            break;
        case 2:
            EkuDump(args[0], args[1]);
            break;
        default:
        	System.out.println("-----------------------------------------------------------");
        	System.out.println("USAGE:");
        	System.out.println("EKUDUMP [START DATE] [END DATE(optional)]  >  [OUTPUT FILE]");
        	System.out.println("              ----------------------                       ");
        	System.out.println("EXAMPLE:");
        	System.out.println("EKUDUMP 12052008 13052008 > EKUDOSYA.txt");
        	System.out.println("-----------------------------------------------------------");
    }
  } 
  catch(Exception e) {
    ErrorLog(e);
    System.out.println(""+e.toString());
  } finally {
    // Runs on success and on failure alike, so the process always exits with status 0.
    System.exit(0);
  }
 }
}
