/*
 * Writes timestamped text lines to a log file, by default LogFilePOS.txt in the working directory,
 * and echoes star-framed blocks to standard output. Every file write goes through ErrorLog(String,
 * String), which skips all output when dontWriteAnyLog or lock is set, rotates the file to a .bkp
 * copy past 40 MB, and appends one line per call. Other overloads first turn exceptions, byte
 * arrays and caller method names into text.
 */
package com.talmeno.eftpos;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManagerD10 {

	private final String STARS = "********************************************************************************";
	private boolean dontWriteAnyLog = false;
	private String LOG_FILE_PATHPOS = "LogFilePOS.txt";
	/**
	 * While true, ErrorLog(String, String) writes nothing to the file, though ErrorLogWithConsole
	 * still prints to standard output.
	 */
	private boolean lock = false;
	
	

	public void setDontWriteAnyLog(boolean dontWriteAnyLog) {
		this.dontWriteAnyLog = dontWriteAnyLog;
	}

	/*******************************************************************************
	 * LOG_FILE_PATH
	 *******************************************************************************/
	public String getLogFilePathPos() {
		return LOG_FILE_PATHPOS;
	}

	public void setLogFilePathPos(String logFilePathPos) {
		LOG_FILE_PATHPOS = logFilePathPos;
	}


	public boolean getLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	private void logHeader() {
		ErrorLogWithConsole(STARS);
	}

	private void logFooter() {
		ErrorLogWithConsole(STARS);
	}

	private void logBody(int errCode) {
		// The width is two less than the star line so that, with a '*' at each end, the row
		// matches the header and footer width.
		String message = "*" + center("HATA KODU:0x" + Integer.toHexString(errCode), STARS.length() - 2, ' ') + "*";

		ErrorLogWithConsole(message);
	}

	public void logBlock(int errCode) {

		logHeader();
		String message = "*" + center(ErrorCodes.getErrorText(errCode), STARS.length() - 2, ' ') + "*";

		ErrorLogWithConsole(message);
		logBody(errCode);

		logFooter();
	}

	public void logBlock(String errorDescription) {
		String row[] = errorDescription.split("\n");

		logHeader();

		for (int i = 0; i < row.length; i++) {
			// Rows here are centered to the full star width with no '*' border, unlike the rows
			// logBlock(int) writes.
			row[i] = center(row[i], STARS.length(), ' ');
			ErrorLogWithConsole(row[i]);
		}

		logFooter();
	}

	private int ErrorLogWithConsole(String Text) {
		System.out.println(Text);
		return ErrorLog(Text);
	}

	public void ErrorLog(String description, Exception ex) {
		if (description != null && !description.trim().equals("") && !description.trim().equals("*")) {
			ErrorLog(description);
		} else
			ErrorLog(" * " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		ErrorLog(ex);
	}

	public int ErrorLog(String Text) {
		return ErrorLog(Text, LOG_FILE_PATHPOS);
	}

	/**
	 * Always returns 0, whether the line was written, skipped or failed; I/O errors are printed to
	 * standard error and swallowed.
	 */
	public int ErrorLog(String Text, String logPath) {
		
		if(dontWriteAnyLog) return 0;
		if(!lock) {

		try {

			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

			File logFile;
			File logFileBkp;

			logFile = new File(logPath);
			logFileBkp = new File(logPath + ".bkp");
			// rotate the log into the backup file once it exceeds 40 MB
			if (logFile.exists()) {
				if (logFile.length() > 40 * 1024 * 1024) {

					if (logFileBkp.exists())
						logFileBkp.delete();
					// Any earlier backup is deleted first, so only one previous generation is
					// kept.
					logFile.renameTo(logFileBkp);
				}
			}

			try (FileWriter fw = new FileWriter(logPath, true)) {

				fw.write(dateFormat.format(new Date()) + " :" + Text + "\r\n");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		}
		return 0;
	}

	public void ErrorLog(String str, byte[] b) {
		try {

			String ttn = "";
			if (b == null)
				b = new byte[] { 0x05 };
			for (int i = 0; i < b.length; i++) {
				// Each byte becomes two lowercase hex digits and a space; negative bytes print
				// unsigned, so {0x1A, -1} gives "1a ff ".
				ttn += String.format("%02x", b[i]) + " ";
			}
			ErrorLog(str + ":" + ttn);
		} catch (Exception ec) {
			ErrorLog(ec);
		}
	}

	public void ErrorLog(String str, byte[] b, int len) {

		if (b == null)
			b = new byte[] { 0x05 };
		String ttn = "";

		// Logs at most len bytes; a len of zero or less logs only the label and the colon.
		for (int i = 0; i < (b.length < len ? b.length : len); i++) {
			ttn += String.format("%02x", b[i]) + " ";
		}
		ErrorLog(str + ":" + ttn);

	}

	public int ErrorLog(Exception ec) {
		
		String szErrorStr = new String();

		StringWriter sw = new StringWriter();
		// The whole stack trace, causes included, becomes a single log entry spanning several
		// lines.
		ec.printStackTrace(new PrintWriter(sw));
		szErrorStr = sw.toString();

		try {
			sw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ErrorLog(szErrorStr);

		return 0;
	}

	public void logMethodName(char c) {
		StackTraceElement[] stElements = Thread.currentThread().getStackTrace();

		// Index 0 is getStackTrace and index 1 is this method, so index 2 is the direct caller.
		String currentMethodName = stElements[2].getMethodName();

		ErrorLog(" " + c + " " + currentMethodName + "()");
	}

	public void printoutException(String str) {
		String s = "--------------------------------------------------------------------------------";
		System.out.println(s);
		System.out.println("-" + center(str, s.length() - 2, ' ') + "-");
		System.out.println(s);

	}

	public void LogException(Exception ex) {
		ErrorLog(" * " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		ErrorLog(ex);
	}

	private String center(String s, int len, char prefix) {
		// A 10-character string with len 78 gets 68 spaces and is inserted at index 34, leaving 34
		// spaces on each side. A string longer than len is cropped from the middle, so 84
		// characters cut to 78 lose 3 from each end.
		int missingSpaces = s.length() - len;

		if (missingSpaces >= 0) {
			missingSpaces >>= 1;
			return s.substring(missingSpaces, missingSpaces + len);
		}

		StringBuffer result = new StringBuffer(len);

		len = -missingSpaces;

		while ((missingSpaces++) < 0)
			result.append(prefix);
		result.insert(len >> 1, s);

		return result.toString();
	}

}
