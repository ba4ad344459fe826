/*
 * Appends timestamped lines to a text log file and offers overloads for exceptions, hex byte
 * dumps, caller method names and banner blocks that are also echoed to the console. Every write
 * goes through ErrorLog(String, String), which drops the text when dontWriteAnyLog or lock is set.
 * Before each append, a file over 40 MiB is rotated into a single ".bkp" copy. The file path and
 * both flags are per-instance state changed through protected setters.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManagerD10
{
	private final String STARS = "********************************************************************************";
	private boolean dontWriteAnyLog = false;
	private String LOG_FILE_PATHPOS = "LogFilePOS.txt";
	/**
	 * While true, log lines are discarded rather than queued, and ErrorLog still returns 0.
	 */
	private boolean lock = false;

	protected void setDontWriteAnyLog(boolean dontWriteAnyLog)
	{
		this.dontWriteAnyLog = dontWriteAnyLog;
	}

	protected String getLogFilePathPos()
	{
		return LOG_FILE_PATHPOS;
	}

	protected void setLogFilePathPos(String logFilePath)
	{
		LOG_FILE_PATHPOS = logFilePath;
	}

	protected boolean getLock()
	{
		return lock;
	}

	protected void setLock(boolean setLock)
	{
		lock = setLock;
	}

	private void logHeader()
	{
		ErrorLogWithConsole(STARS);
	}

	private void logFooter()
	{
		ErrorLogWithConsole(STARS);
	}

	private void logBody(int errColde)
	{
		// For errColde 255, Integer.toHexString gives "ff", so the row is "HATA KODU:0xff" centred
		// between two asterisks at banner width.
		String logString = "*" + center("HATA KODU:0x" + Integer.toHexString(errColde), STARS.length() - 2, ' ') + "*";
		ErrorLogWithConsole(logString);
	}

	protected void logBlock(int errColde)
	{
		logHeader();
		// With the ErrorCodes shown returning "", this row is spaces between the two border
		// asterisks.
		String logString = "*" + center(ErrorCodes.getErrorText(errColde), (STARS.length() - 2), ' ') + "*";
		ErrorLogWithConsole(logString);
		logBody(errColde);
		logFooter();
	}

	protected void logBlock(String mesaj)
	{
		String[] mesajlar = mesaj.split("\n");
		logHeader();
		for (int i = 0; i < mesajlar.length; i++)
		{
			// These lines are centred to the full banner width with no border asterisks, and a
			// longer line is trimmed equally from both ends.
			mesajlar[i] = center(mesajlar[i], STARS.length(), ' ');
			ErrorLogWithConsole(mesajlar[i]);
		}
		logFooter();

	}

	private int ErrorLogWithConsole(String Text)
	{
		System.out.println(Text);
		return ErrorLog(Text);
	}

	protected void ErrorLog(String info, Exception exc)
	{
		// A blank or "*" info is replaced by the caller's method name: stack index 2 is whoever
		// called this overload.
		if (info == null || info.trim().equals("") || info.trim().equals("*")) ErrorLog(" * " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		else ErrorLog(info);
		ErrorLog(exc);
	}

	protected int ErrorLog(String Text)
	{
		return ErrorLog(Text, LOG_FILE_PATHPOS);
	}

	protected int ErrorLog(String Text, String path)
	{
		if (dontWriteAnyLog) return 0;

		if (!lock)
		{
			try
			{
				DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
				File log = new File(path);
				File logbkp = new File(path + ".bkp");
				// The limit is 40*1024*1024 = 41,943,040 bytes; any old backup is deleted first so
				// the rename has a free target, leaving at most one backup.
				if (log.exists() && log.length() > (40 * 1024 * 1024))
				{

					if (logbkp.exists())
						logbkp.delete();

					log.renameTo(logbkp);
				}
				// The true flag opens the file in append mode, so earlier entries are kept.
				FileWriter fw = new FileWriter(path, true);
				try
				{
					fw.write(dateFormat.format(new Date()) + " :" + Text + "\r\n");
				}
				finally
				{
					fw.close();
				}
			}
			catch (Exception e)
			{
				// Failures only go to stderr, and the caller still gets 0.
				e.printStackTrace();
			}
		}
		return 0;
	}

	protected void ErrorLog(String Definition, byte[] data)
	{
		try
		{
			String Text = "";
			if (data == null)
			{
				data = new byte[1];
				data[0] = 0x05;
			}
			for (int a = 0; a < data.length; a++)
			{
				// Each byte becomes two hex digits and a space, so {0x0a, (byte)0xff} gives "0a ff
				// ".
				Text += String.format("%02x", data[a]) + " ";
			}
			ErrorLog(Definition + ":" + Text);
		}
		catch (Exception e)
		{
			ErrorLog(e);
		}
	}

	protected void ErrorLog(String Definition, byte[] data, int length)
	{
		if (data == null)
		{
			data = new byte[1];
			data[0] = 0x05;
		}
		String Text = "";
		// Dumps min(data.length, length) bytes; a zero or negative length logs only the definition
		// and the colon.
		for (int a = 0; a < (data.length < length ? data.length : length); a++)
		{
			Text += String.format("%02x", data[a]) + " ";
		}
		ErrorLog(Definition + ":" + Text);
	}

	protected int ErrorLog(Exception e)
	{
		String exceptionAsString = new String();

		StringWriter sw = new StringWriter();
		// The full stack trace is rendered into a string and written as a single timestamped
		// entry.
		e.printStackTrace(new PrintWriter(sw));
		exceptionAsString = sw.toString();
		try
		{
			sw.close();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		ErrorLog(exceptionAsString);
		return 0;
	}

	protected void logMethodName(char Sembol)
	{
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		// Index 0 is getStackTrace and 1 is this method, so 2 is its direct caller.
		String name = ste[2].getMethodName();
		ErrorLog(" " + Sembol + " " + name + "()");
	}

	

	protected void printoutException(String info)
	{
		// Goes to the console only; nothing is written to the log file.
		String text = "--------------------------------------------------------------------------------";
		System.out.println(text);
		System.out.println("-" + center(info, text.length() - 2, ' ') + "-");
		System.out.println(text);
	}

	protected void LogException(Exception e)
	{
		// Stack index 2 is the caller of LogException, so the entry names the method that caught
		// the exception.
		ErrorLog(" * " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		ErrorLog(e);
	}

	/**
	 * Trims or pads s to exactly size characters: ("abcdef", 4) gives add=2, then 1, then
	 * substring(1,5)="bcde"; ("ab", 6) gives add=-4, half=4, four pads with s inserted at 2, so "
	 * ab  ".
	 */
	private String center(String s, int size, char pad)
	{

		int add = s.length() - size;

		if (add >= 0)
		{
			add = add >> 1;
			return s.substring(add, add + size);
		}
		else
		{
			StringBuffer sb = new StringBuffer(size);
			int half = -add;
			while (add++ < 0)
				sb.append(pad);
			return sb.insert(half >> 1, s).toString();
		}
	}

}
