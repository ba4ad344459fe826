/*
 * Appends time-stamped lines to a log file, but only while a trigger file exists. When the log
 * grows past logFileSize bytes, the archive zip is unpacked into a cleared temp directory, the
 * current log is copied in, and every matching file is packed back into the zip. The log is then
 * renamed to a .bkp and a fresh one is started. Exceptions are printed or ignored, never thrown to
 * the caller.
 */
package com.talmeno.asr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class LogAndZipWhatYouWant{

	private String logFileName = "";
	private String triggerFileName = "";
	
	private String directoryPathForTempZipping = "";
	private File tempDirectoryPath;
	private String zipFileName = "";
	
	/**
	 * Default rotation threshold, 20 × 1024 × 1024 bytes.
	 */
	private long logFileSize= 20971520;
	
	
	public LogAndZipWhatYouWant(String logFileName, String triggerFileName , String directoryPathForTempZipping, long logFileSize){
		this(logFileName, triggerFileName, directoryPathForTempZipping);
		this.logFileSize=logFileSize;
	}
	

	public LogAndZipWhatYouWant(String logFileName, String triggerFileName, String directoryPathForTempZipping) {
		try{
			this.logFileName = logFileName;
			this.triggerFileName = triggerFileName;
			
			this.directoryPathForTempZipping =directoryPathForTempZipping;
			tempDirectoryPath = new File(directoryPathForTempZipping);
			zipFileName = logFileName+".zip";
			
			File zipFile = new File(zipFileName);
			
			// Created empty so that unzipLogFiles has a file to open on the first rotation; any
			// failure here is silently ignored.
			if (!zipFile.exists()){
				zipFile.createNewFile();
			}
		}catch(Exception e){
			
		}
	}

	
	protected  void addLog(String msg) {
		try {
			// Logging is off unless the trigger file exists, so creating or deleting that file
			// switches it at run time.
			if(!new File(triggerFileName).exists())
				return;
			
			DateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
			File log = new File(logFileName);
			File logbkp = new File(logFileName + ".bkp");
			// Zipping runs before the rename because zipLogFiles copies the live log file; only
			// one .bkp is kept, and the previous one is deleted.
			if (log.exists() && log.length() > logFileSize) {
				zippingProcesses();
				if (logbkp.exists())
					logbkp.delete();
				log.renameTo(logbkp);
			}
			FileWriter fw = new FileWriter(logFileName, true);
			fw.write(dtFormat.format(new Date()) + " :"	+ msg	+ "\r\n");
			fw.flush();
			fw.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch ( ExceptionInInitializerError eiie) {
			eiie.printStackTrace();
		}
	}

	protected  void addExceptionLog(Exception e) {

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

		addLog(stackTrace);
	}
	
	
	
	
	
	
	
	private void zippingProcesses() {
		try{
			// start must run first so the temp directory holds only the unzipped entries and the
			// live log copy when packing begins.
			start();
		
			if (tempDirectoryPath.exists()) {
				unzipLogFiles();
				zipLogFiles();
			}
		}catch(Exception e){}
	}
	
	private void start(){
		try{
		    // Create Temp Directory
			if (tempDirectoryPath.exists()) {
				// clear Folder
				File[] tempList = tempDirectoryPath.listFiles();
				for (File file : tempList) {
					file.delete();
				}
			} else
				tempDirectoryPath.mkdir();
		}catch(Exception e){}
	}
	
	private void zipLogFiles() {
		try{
		File logFileSrc = new File(logFileName);

			// Copy current LogFile into the temp directory
			File logFileDest = new File(directoryPathForTempZipping+"//"+logFileSrc.getName());
			if (logFileSrc.exists())
				copyFile(logFileSrc, logFileDest);

		// Add Sub files to ZIP
		ArrayList<File> srcFiles = new ArrayList<File>();
		File[] tempList = tempDirectoryPath.listFiles();
		
		for (File file : tempList) {
			if (file.isFile() && file.getName().startsWith(logFileName)) {
				srcFiles.add(file);
			}
		}

		// The zip is rewritten from scratch, so earlier logs survive only because unzipLogFiles
		// extracted them first.
		ZipOutputStream  zipOut = new ZipOutputStream(new FileOutputStream( zipFileName));
		try {
		int fileCount = srcFiles.size();
		for (File file : srcFiles) {
			FileInputStream fis = new FileInputStream(file);
			try {
			// The live log copy gets the file count appended so each rotation adds a new entry:
			// with logFileName LogFile.txt, and LogFile.txt1 and LogFile.txt2 already extracted,
			// the count is 3 and the copy is stored as LogFile.txt3.
			String fileName = file.getName() + (file.getName().equals(logFileName)	? fileCount : "");
			zipOut.putNextEntry(new  ZipEntry( fileName));

			byte[] bytes = new byte[1024];
			int length;
			while ((length = fis.read(bytes)) >= 0)
				zipOut.write(bytes, 0, length);
			} finally {
			fis.close();
			}
		}
		} finally {
		zipOut.close();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void unzipLogFiles() {
		try {
			byte[] buffer = new byte[1024];

			ZipInputStream zis =new ZipInputStream(new  FileInputStream( zipFileName));
			try {
			ZipEntry zipEntry = zis.getNextEntry();
			while (zipEntry != null) {
				// Each entry is written under its stored name into the temp directory, replacing
				// any file of that name.
				FileOutputStream fos = new FileOutputStream(directoryPathForTempZipping+"//"+zipEntry.getName());
				try {
				int len;
				while ((len = zis.read(buffer)) > 0) 
					fos.write(buffer, 0, len);
				} finally {
				fos.close();
				}
				zipEntry = zis.getNextEntry();
			}
			// close last ZipEntry
			zis.closeEntry();
			} finally {
			zis.close();
			}
		}
		catch (Exception e) {}
	}
	
	private void copyFile(File source, File dest) {
		try {
			InputStream is = new FileInputStream(source);
			try {
			OutputStream os = new  FileOutputStream(dest);
			try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			} finally {
			os.close();
			}
			} finally {
			is.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
