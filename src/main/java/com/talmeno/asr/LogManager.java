/*
 * Static logging helper in which every ErrorLog overload funnels into ErrorLog(String, String),
 * which appends a time-stamped line unless Util.CreateLog is false or lock is set. Before
 * appending, a file over 40 MiB is renamed to a fixed backup name, archived first by logZipper in
 * one case, and the backup count is bumped. A separate JVM log is rotated at 30 MiB on every call.
 * The block methods frame centred text between star lines and also echo each line to the console.
 */
package com.talmeno.asr;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManager {
	
	private static final String STARS = "********************************************************************************";
	private static String LOG_FILE_PATH =  "LogFile.txt"; // default path
	/**
	 * While true, ErrorLog writes nothing to the file but still checks the JVM log size.
	 */
	static private boolean lock=false;

	static LogZipper logZipper = new LogZipper();
	
	static String getLogFilePath() {
		return LOG_FILE_PATH;
	}
	public static boolean getLock() {
		return lock;
	}

	public static void setLock(boolean lock) {
		LogManager.lock = lock;
	}
	static void setLogFilePath(String logFilePath){
		LOG_FILE_PATH = logFilePath;
	}
	
	
	public static void logHeader() {
		ErrorLogWithConsole(STARS);
	}
	public static void logFooter() {
		ErrorLogWithConsole(STARS);
	}
	public static void logBody(int errCode) {
		// For errCode 255 the text is "HATA KODU:0xff", centred to two less than the star width so
		// the framing asterisks keep the line as wide as STARS.
		String body = "*"+ center("HATA KODU:0x"+Integer.toHexString(errCode),
				STARS.length()-2, ' ')+"*";
		ErrorLogWithConsole(body);
	}
	public static void logBlock(int errCode) {
		logHeader();
		
		String errText = "*"+ center(FiscalErrorCode.getErrorText(errCode),
				STARS.length()-2, ' ')+"*";
		ErrorLogWithConsole(errText);
	
		logBody(errCode); // Logs body
		
		logFooter();
	}
	
	public static void logBlock(String message) {
		
		String[] messages = message.split("\n" );
		
		logHeader();
		
		for (int i = 0; i < messages.length; i++) {
			// Unlike the int overload, lines are centred to the full star width with no asterisk
			// framing; longer lines are cropped in the middle by center.
			messages[i] = center(messages[i], STARS.length(), ' ');
			ErrorLogWithConsole(messages[i]);
		}
		
		logFooter();
	}
	
	/**
	 * Ekran ciktisi ve dosya loglama yapar.
	 */
	protected static int ErrorLogWithConsole(String Text) {
	   System.out.println(Text); // add console
	   return ErrorLog(Text);
	}
	
	/**
	 * Logs the text, or the method name when the text is empty, followed by the exception.
	 */
	protected static void ErrorLog(String text, Exception e) {
		// Index 2 of the stack trace is the method that called this overload.
		if ((text == null) || text.trim().equals("") || text.trim().equals("*"))
			ErrorLog(" * " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		else
			ErrorLog(text);
		ErrorLog(e);
	}
	
	
	protected static int ErrorLog(String Text) {
		return ErrorLog(Text, LOG_FILE_PATH);
	}
	
	protected static int ErrorLog(String Text, String path){
		if (!Util.CreateLog) //// don't do anything
			return 0;		
		if (!lock) {
			try {
				DateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
				File log = new File(path);
				// The backup name is fixed, so rotating any path overwrites the same backup file.
				File logbkp = new File("LogFileYedek.txt.bkp");

				//		dosyanin boyutu 40 MB den büyükse			
				if (log.exists() && log.length() > 41943040L) {
					// Only the default log for customer "1" is archived, and this must come before
					// the rename because LogZipper copies LogFile.txt itself.
					if(path.equals("LogFile.txt") && Util.whichCustomer.equals("1"))
						logZipper.zippingProcesses();

					// once mevcut Log.bkp varsa silinir.		    	 
					if (logbkp.exists())
						logbkp.delete();

					// Log dosyasi logbkp dosyasina donusturulur.
					log.renameTo(logbkp);

					CreateLogBackupCount();
				}

		                FileWriter fw = new FileWriter(path, true);
		                try {
		                	fw.write(dtFormat.format(new Date()) +" :"+ Text + "\r\n");
		                } finally {
		                	fw.close();
		                }


			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		checkL_JVMFileSize();
		return 0;
	}
	
	static void checkL_JVMFileSize()
	{
		try{
			// The name embeds the register number from Struc.ctl as a 3-character key; any
			// exception here is ignored.
			String jvmLogFileName = "L_JVM" + Struc.editKey(Struc.ctl.reg_nbr, 3) + ".LOG";
	    	File log = new File(jvmLogFileName);
	    	File logbkp = new File(jvmLogFileName + ".bkp");
			if (log.exists() && log.length()>30l*1024l*1024l){
		    	if(logbkp.exists()){
		    		logbkp.delete();
		    	} // once mevcut Log.bkp varsa silinir.
	    		log.renameTo(logbkp); // Log dosyasi logbkp dosyasina donusturulur;
	    		log.createNewFile();
	    	}
		}catch(Exception e){
			
		}			
	}
	
	public static void CreateLogBackupCount(){
		try{
			File file = new File(Util.LogBackupCountFile);
			if (file.exists())
				file.delete();
		
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		
			Util.LogBackupCount++;
			
			// Writer.write(int) stores a single character whose code is the count, not its decimal
			// digits.
			writer.write(Util.LogBackupCount);
			writer.close();
			
			// This line lands in the fresh log, since the old one was just renamed, so it does not
			// start another rotation.
			ErrorLog("BU DOSYA, BUGUNUN "+Util.LogBackupCount+". LOG DOSYASIDIR...");
			
		}catch(Exception e){ logMethodName('*'); ErrorLog(e);}
	}

	///////byte[] da yazdırmak istedigimizde kullanilacak
	static void ErrorLog(String Definition, byte[] array) {
	    try{
	        String message="";
	        // A null array logs as the single byte 05.
	        if(array==null) 
	            array = new byte[]{5};
	        // Each byte widens to int, so a negative byte prints as eight hex digits, e.g. -1 as
	        // ffffffff.
	        for(int i=0;i<array.length;i++)
	                message = message + Util.leftFill(Integer.toHexString(array[i]), 2, '0') + " ";
	        ErrorLog(Definition + ":" + message);
	    }catch(Exception e){ErrorLog(e);}
	}

	static void ErrorLog(String Definition, byte[] array, int length) {
	        if(array==null) 
	            array = new byte[]{5};
	        String message="";
	        // At most length bytes are printed, fewer if the array is shorter; unlike the overload
	        // above, exceptions propagate.
	        for(int i=0;i<(array.length < length? array.length: length);i++)
	                message = message + Util.leftFill(Integer.toHexString(array[i]), 2, '0') + " ";
	        ErrorLog(Definition + ":" + message);
	}

	///////Exception log lamak için kullanılıyor
	static int ErrorLog(Exception e){

		String stackTrace = new String();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		stackTrace = sw.toString();

		try {
			sw.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		ErrorLog(stackTrace);
		
		return 0;
	}
	
	public static void logMethodName(char header) {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		// Index 0 is getStackTrace and 1 is this method, so 2 is the caller.
		String methodName = ste[2].getMethodName();
		ErrorLog(" " + header + " "+methodName+"()");
	}
	
	public static void printoutException(String message) {
		String line = "--------------------------------------------------------------------------------";
		System.out.println(line);
		
		System.out.println("-"+ 
				center(message, line.length()-2, ' ') +"-");
		System.out.println(line);
	}
	
	public static void println(String message) {
		System.out.println(message);
	}

	private static String center(String str, int len, char c) {
        // A non-negative offset crops the middle: a 10-char string with len 6 gives offset 2 and
        // substring(2, 8). Otherwise it pads: "AB" with len 6 gets four fill chars with the text
        // inserted at 2, giving "  AB  ", and an odd pad puts the extra char on the right.
        int xOffset = str.length()-len;
        if (xOffset >= 0) {
            xOffset = xOffset >> 1;
            return str.substring(xOffset, xOffset+len);
        } else {
            StringBuffer alloc = new StringBuffer(len);
            int negOffset = -xOffset;
            while (xOffset++<0) alloc.append(c);
            return (alloc.insert(negOffset>>1, str)).toString();
        }
    }
}
