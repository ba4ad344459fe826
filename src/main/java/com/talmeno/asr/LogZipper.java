/*
 * Archives the default log: the zip is unpacked into a cleared ZipLogFiles directory, a copy of
 * LogFile.txt is added, and every file there whose name starts with LogFile.txt is packed back
 * into LogFile.txt.zip, so entries accumulate across rotations. zippingProcesses clears the
 * directory before either step, and all exceptions are swallowed.
 */
package com.talmeno.asr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class LogZipper {
	final String LOG_FILES_TEMP_DIRECTORY_PATH_NAME = "ZipLogFiles";
	final String LOG_FILE_NAME = "LogFile.txt";
	final String LOG_FILES_ZIP_NAME = "LogFile.txt.zip";

	final File LOG_FILES_TEMP_DIRECTORY = new File(LOG_FILES_TEMP_DIRECTORY_PATH_NAME);

	public LogZipper() {
		try{
			// The empty zip is only created for customer "1", the same check LogManager makes
			// before calling zippingProcesses.
			if (!(Util.whichCustomer).equals("1"))		
				return;
			
			File zipFile = new File(LOG_FILES_ZIP_NAME);
			
			if (!zipFile.exists()){
				zipFile.createNewFile();
			}
		}catch
		(Exception e){}

	}

	protected void zippingProcesses() {
		try{
			start();
		
			// unzip must run before zipLogFiles, because the zip is reopened for writing there and
			// would otherwise lose its earlier entries.
			if (LOG_FILES_TEMP_DIRECTORY.exists()) {
				unzipLogFiles();
				zipLogFiles();
			}
		}catch(Exception e){}
	}
	
	private void start(){
		try{
		    // Create Temp Directory
			if (LOG_FILES_TEMP_DIRECTORY.exists()) {
				// clear Folder
				File[] tempList = LOG_FILES_TEMP_DIRECTORY.listFiles();
				for (File file : tempList) {
					file.delete();
				}
			} else
				LOG_FILES_TEMP_DIRECTORY.mkdir();
		}catch(Exception e){}
	}
	
	private void zipLogFiles() {
		try{
		File logFileSrc = new File(LOG_FILE_NAME);

			// Copy current LogFile for LOG_FILES_TEMP_DIRECTORY
			File logFileDest = new File(LOG_FILES_TEMP_DIRECTORY_PATH_NAME+"//"+logFileSrc.getName());
			if (logFileSrc.exists())
				copyFile(logFileSrc, logFileDest);

		// Add Sub files to ZIP
		ArrayList<File> srcFiles = new ArrayList<File>();
		File[] tempList = LOG_FILES_TEMP_DIRECTORY.listFiles();
		
		for (File file : tempList) {
			if (file.isFile() && file.getName().startsWith(LOG_FILE_NAME)) {
				srcFiles.add(file);
			}
		}

		try (ZipOutputStream  zipOut = new ZipOutputStream(new FileOutputStream( LOG_FILES_ZIP_NAME))) {
		int fileCount = srcFiles.size();
		for (File file : srcFiles) {
			try (FileInputStream fis = new FileInputStream(file)) {
			// The live log copy is named with the file count: if the zip held LogFile.txt1 and
			// LogFile.txt2, the count is 3 and the copy becomes LogFile.txt3.
			String fileName = file.getName() + (file.getName().equals(LOG_FILE_NAME)	? fileCount : "");
			zipOut.putNextEntry(new  ZipEntry( fileName));

			byte[] bytes = new byte[1024];
			int length;
			while ((length = fis.read(bytes)) >= 0)
				zipOut.write(bytes, 0, length);
			}
		}
		}
		}catch(Exception e){}
	}
	
	private void unzipLogFiles() {
		try {
			byte[] buffer = new byte[1024];

			try (ZipInputStream zis =new ZipInputStream(new  FileInputStream( LOG_FILES_ZIP_NAME))) {
			ZipEntry zipEntry = zis.getNextEntry();
			while (zipEntry != null) {
				// Entries are extracted under their stored names, replacing any same-named file in
				// the directory.
				try (FileOutputStream fos = new FileOutputStream(LOG_FILES_TEMP_DIRECTORY_PATH_NAME+"//"+zipEntry.getName())) {
				int len;
				while ((len = zis.read(buffer)) > 0) 
					fos.write(buffer, 0, len);
				}
				zipEntry = zis.getNextEntry();
			}
			// close last ZipEntry
			zis.closeEntry();
			}
		}
		catch (Exception e) {}
	}
	
	private void copyFile(File source, File dest) {
		try {
			try (InputStream is = new FileInputStream(source);
			OutputStream os = new  FileOutputStream(dest)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			}
		}
		catch (Exception e) {}
	}
}
