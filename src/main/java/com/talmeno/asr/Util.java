/*
 * Static helpers for the register: fixed-width padding of text and numbers, byte conversions,
 * delimiter splitting, reading the customer key and the environment file, starting the
 * fiscal-printer menu from the FPTR port setting, and comparing the register clock with the fiscal
 * printer clock. Most state sits in static fields that other classes read and set. The padding
 * helpers are built on leftFill and rightFill. checkDateTime reads the printer time through
 * fiscalPrinter and passes both times to differenceBetweenTwoDate, which may reset the printer
 * clock and then repeat the check once.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

class Util 
{

 static FiscalPrinter fiscalPrinter;
 static boolean CreateLog = true;
 static boolean isFastLane = false;
 static String fastLaneNewGenParameter = "YNFL";
 static String OldToNewGenParameter = "YNG";
 static boolean OldToNewGenProcess = false;
 static ASROperations ASROperations = new ASROperations();
 static OKCFiscalPrinter okc = new OKCFiscalPrinter();
 /**
  * Added to a negative short in SignedToUnsigned, so a byte-range value such as -1 becomes 255.
  */
 private final static int OFFSET_1 = 0x100;
 public static final String MESSAGE_SEND_ERROR = "Mesaj Gönderilemedi!"; 
 public static final String UNEXPECTED_RESPONSE = "Beklenmeyen Cevap Alındı!"; 
 public static final String WRONG_OKC_VERSION = "OKC Versiyonu Yanlış!"; 
 protected static boolean isGMP3 = false;
 static int LogBackupCount = 1;
 static String LogBackupCountFile = "LogBackupCount.txt";
 protected static boolean DEBUG_MODE = false;
 /**
  * Filled once when the class loads, from getCustomer; it is empty when the file or key is absent.
  */
 protected static String whichCustomer = getCustomer();
 
 private static String getCustomer()
 {
   String customer="";
   try
    {
     Properties prop = new Properties();
     FileInputStream in = new FileInputStream("customerLayer.properties");
     // The finally block closes the stream even when load throws.
     try { prop.load(in); } finally { in.close(); }
     // A missing FRCVSLS key makes getProperty return null, so trim throws; the empty catch then
     // leaves customer as "".
     customer = prop.getProperty("FRCVSLS").trim();
    }
   catch (Exception e) { }
   return (customer == null)?"":customer;
 }

 public static void createFiscalPrinterObject()
 {
  // Does nothing once fiscalPrinter is set.
  if( fiscalPrinter == null )
   {   
	new GMP3Controller();   
	// Copies the flag that the GMP3Controller constructor just set.
	isGMP3 = GMP3Controller.isGMP3;
	
	try
	{
	  FileInputStream envIn = new FileInputStream("GdPos.env");
	  // Entries in GdPos.env become system properties, so System.getProperty can read FPTR right
	  // after.
	  try { System.getProperties().load(envIn); } finally { envIn.close(); } // environment load
	} 
	catch (IOException e) 
	{
	  LogManager.ErrorLog("GdPos.env Dosya Hatasi !");
	  LogManager.ErrorLog(e);
	}
	
	String portName = System.getProperty("FPTR");
	if( portName != null )
	{  int ind = portName.indexOf(':');
	   // Keeps only the port before the first colon, e.g. "COM1:9600" becomes "COM1"; a colon at
	   // index 0 or no colon leaves the value as it is.
	   if( ind > 0 )
	     portName = portName.substring(0,ind);
	   new OKCMenuOperation(portName);
	}  
   }
 }
 
 public static String getZ_fileName( int ZNo )
 {
  return "Z_rpt" + ZNo + ".xml";
 }
 
  static int SignedToUnsigned( short Value )
  {
    if( Value < 0  ) return( (int)(Value + OFFSET_1));
    else return( (int)Value );
  }
  
  /**
   * Copies [from, to), zero-filling past the end of original; e.g. length 4, from 2, to 6 copies 2
   * bytes and leaves the last 2 as zero. from above original.length gives arraycopy a negative
   * length, and it throws.
   */
  public static byte[] copyOfRange(byte[] original, int from, int to) 
  {
	    int newLength = to - from;
	    if (newLength < 0)
	        throw new IllegalArgumentException(from + " > " + to);
	    byte[] copy = new byte[newLength];
	    System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
	    return copy;
  }

  /**
   * DataOutputStream writes big-endian, so 0x0102 becomes {0x01, 0x02}; the int overload below
   * gives 4 bytes the same way.
   */
  public static byte[] toByteArray( short num )
  {
      try
       {
        ByteArrayOutputStream baos;
        DataOutputStream  dos = new DataOutputStream(baos = new ByteArrayOutputStream());
        dos.writeShort(num);
        return baos.toByteArray();
       }
      catch( Exception e ){ return null; }
  }

  public static byte[] toByteArray( int num )
  {
      try
      {
       ByteArrayOutputStream baos;
       DataOutputStream  dos = new DataOutputStream(baos = new ByteArrayOutputStream());
       dos.writeInt(num);
       return baos.toByteArray();
      }
      
      catch (Exception e) { return null;}
  }

  static String getMacAddress()
  {
	  String ret = "";
	  try{
		  String line = "";
		  // Runs through /bin/sh so the pipe to grep works. Output lines are joined with no
		  // separator, a non-zero exit returns "", and any exception returns null.
		  String command = "ifconfig eth0 |grep HWaddr";
		  Process pid = Runtime.getRuntime().exec( new String[]{ "/bin/sh", "-c", command } );   
		  try {
		  if( pid.waitFor() == 0 )
		  {
		   BufferedReader br = new BufferedReader(new InputStreamReader(pid.getInputStream()));
		   while( (line=br.readLine()) != null )
		     ret += line;
		   br.close();
		  } 
		  } finally {
		   // Closes all three process streams whether or not the read ran.
		   pid.getInputStream().close();
		   pid.getOutputStream().close();
		   pid.getErrorStream().close();
		  }
	  }
	  catch(Exception e){ return null; }
	  return ret;
  }
  
  /**
   * Keeps empty fields. "a,b," gives ["a","b",""], ",a" gives ["","a"], text without the delimiter
   * gives a single element, and "" gives an empty array.
   */
  public static String[] split(String str, char delimeter)
  { 
   int fromIndex = 0;
   ArrayList strs = new ArrayList();
   int index = str.indexOf(delimeter, fromIndex);
   int prevIndex = 0;
   String substring;
   boolean isFirst = true;
   while(index != -1)
   {
    if(isFirst){
     // The first field starts at 0, and later fields skip the delimiter at prevIndex.
     substring = str.substring(prevIndex, index);
     isFirst = false;
    }
    else
     substring = str.substring(prevIndex + 1, index);
    prevIndex = index;
    strs.add(substring);
    fromIndex = prevIndex + 1;
    index = str.indexOf(delimeter, fromIndex);
   }
   if(prevIndex < str.length())
    strs.add(isFirst ? str : str.substring(prevIndex+1));
   String[] strArr = new String[strs.size()];
   for(int i= 0; i < strs.size(); i++)
    strArr[i] = (String)strs.get(i);
   return strArr;
  }
  
  /**
   * Text that is too long keeps its rightmost len characters, e.g. ("12345",3,'0') gives "345";
   * shorter text is padded on the left, e.g. ("7",3,'0') gives "007".
   */
  static String leftFill( String s, int len, char prefix ){
   int ind;
   if ( ( ind = s.length() - len ) >= 0 )
      return s.substring( ind,ind+len );
   else {
      final StringBuffer sb = new StringBuffer(len);
      while( ind++ < 0 )
	 sb.append( prefix );
      return sb.append( s ).toString();
   }
  }

  static String editTxt( String s, int len ){
   return leftFill( s,len,' ' );
  }
  
  /**
   * Negative values keep one place for the sign, e.g. (-5,4) gives "-005".
   */
  static String editNum( long value, int len ){
   if ( value >= 0L )
      return leftFill( String.valueOf( value ),len,'0' );
   else
      return "-" + leftFill( String.valueOf( -1L*value ),len-1,'0' );
  }
  
  /**
   * Text that is too long keeps its leftmost len characters; shorter text is padded on the right,
   * e.g. ("ab",4,' ') gives "ab  ".
   */
  static String rightFill( String s, int len, char suffix ){
   int ind;
   if ( ( ind = s.length() - len ) >= 0 )
      return s.substring( 0,len );
   else {
      final StringBuffer sb = new StringBuffer(len);
      sb.append( s );
      while( ind++ < 0 )
	 sb.append( suffix );
      return sb.toString();
   }
  }

  static String righteditTxt( int val, int len ){
   return rightFill( Integer.toString(val),len,' ' );
  }

  static String righteditTxt( String s, int len ){
   return rightFill( s,len,' ' );
  }

  static byte[] editByteArray( String value, byte[] array ){

    // Cuts by character count so the byte copy is less likely to overrun array; bytes past the
    // copied text keep their earlier contents. The method fills and returns the same array it was
    // given.
    if (value.length() > array.length){
        value = value.substring(0, array.length);
    }
    try {
        System.arraycopy( value.getBytes(Struc.oem), 0, array, 0, value.getBytes(Struc.oem).length );
    }
    catch ( UnsupportedEncodingException e ) {
      e.printStackTrace();
    }
    return array;
  }

  static String rightTrim( final String word ){
   return word.replaceAll("\\s*$", "");
  }

  static String leftTrim( final String word ){
   return word.replaceAll("^\\s*", "");
  }

  static boolean checkDateTime(){
   return checkDateTime( true );
  }

  /**
   * Returns true only when the clocks differ by more than two hours. A printer-time read or parse
   * failure, for example when fiscalPrinter is unset, returns false.
   */
  static boolean checkDateTime( boolean setTime ){

   Date regDate = null, fiscalprinterDate = null;
   
   final int difference = 2; //Kasa ile mali ünite saati arasında izin verilen en büyük fark (saat)
   final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
   regDate = new Date();
   String fiscalTime = "";
   final String regTime = format.format(regDate);
   
   try{
    // The printer time must come back in yyyyMMddHHmmss form, or parse throws and the catch
    // returns false.
    fiscalTime = Util.fiscalPrinter.GetTime();
    fiscalprinterDate = format.parse(fiscalTime);
   }
   catch(Exception e){
    LogManager.ErrorLogWithConsole("Kasa ile Printer saati karsilastirilamadi!");
    e.printStackTrace();
    return false;
   }
   
   final SimpleDateFormat consoleFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   LogManager.ErrorLogWithConsole("Kasa Saati:" + consoleFormat.format(regDate));
   LogManager.ErrorLogWithConsole("FiscalPrinter Saati:" + consoleFormat.format(fiscalprinterDate));

   return differenceBetweenTwoDate( fiscalTime, regTime, difference, setTime );
  }

  static boolean differenceBetweenTwoDate( String fiscalTime, String regTime, int difference, boolean setTime )
  {
   Date afterTime = null, beforeTime = null;
   long diff, diffSeconds, diffMinutes, diffHours, diffDays;
   double differentHours;

   final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

   try{
    beforeTime= format.parse( fiscalTime );
    afterTime = format.parse( regTime );
    
    // Puts the earlier time first, so diff is never negative whichever clock is ahead.
    if (beforeTime.after(afterTime)){
     Date temp = afterTime;
     afterTime = beforeTime;
     beforeTime = temp;
    }

    if (beforeTime.after(afterTime))
     afterTime = beforeTime;

    diff = afterTime.getTime() - beforeTime.getTime();
    differentHours = (double)diff / (60 * 60 * 1000);
    
    // Splits diff into a day, hour, minute and second breakdown for the log; e.g. 3,723,000 ms is
    // 1 hour, 2 minutes and 3 seconds.
    diffSeconds = diff / 1000 % 60;
    diffMinutes = diff / (60 * 1000) % 60;
    diffHours = diff / (60 * 60 * 1000) % 24;
    diffDays = diff / (24 * 60 * 60 * 1000);//gün sayısını vermektedir    
    
    if(!setTime)
     LogManager.ErrorLogWithConsole("-----------------------------TIME SET SONRASI-----------------------------------");
    LogManager.ErrorLogWithConsole("-----------------------Kasa ile Printer arasindaki fark-------------------------");
    if(diffDays != 0) LogManager.ErrorLogWithConsole(diffDays + " Gun ");
    if(diffHours != 0) LogManager.ErrorLogWithConsole(diffHours + " Saat ");
    if(diffMinutes != 0) LogManager.ErrorLogWithConsole(diffMinutes + " Dakika ");
    if(diffSeconds != 0) LogManager.ErrorLogWithConsole(diffSeconds + " Saniye");
    LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
       
    // A gap of 5 minutes or more triggers a clock reset. The recursive call passes false, so it
    // logs and returns the result after the reset without resetting again.
    if((diffMinutes >= 5 || diffHours > 0 || diffDays > 0) && setTime){
     //SetTime uygulanır
     try{
      if(Util.fiscalPrinter.SetTimesSecureMode() < 0)
       LogManager.ErrorLogWithConsole("TIME SET YAPILAMADI");
     }
     catch(Exception e){
      LogManager.ErrorLog("SetTimesSecureMode" + e);
     }
     return checkDateTime(false);  // SetTime sonrasi sapma durumunu gormek icin
    }    

    // Uses the fractional hour count, so 2 h 30 min (2.5) is over the limit while exactly 2 h is
    // not.
    boolean ret = differentHours > difference;
    if( ret ) LogManager.ErrorLogWithConsole("!!!SISTEM SAATI ILE MALI UNITE SAATI ARASINDA 2 SAATTEN FAZLA FARK OLAMAZ!!!!");
    return ret;   
   }
   catch( Exception e  ){
    LogManager.ErrorLogWithConsole("Kasa ve Printer saati karsilasmasinda hata!");
    e.printStackTrace();
    return false;
   }
  }


}
