/*
 * Drives a printer over a purejavacomm serial port. The constructor opens the port, sets column
 * widths by device version and blocks in paperState until a status query is answered. Text goes
 * through write, which maps characters with reverse_tr_printer and hands them to send; any
 * IOException goes to error and the write is retried. status polls for a one-byte reply that
 * paperState, slipState and tillState decode, and Struc.tr_eodinprogress makes send, write, status
 * and error return early.
 */
package com.talmeno.asr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import purejavacomm.SerialPort;

class PrnIo extends FmtIo {
	SerialPort port = null;

	/**
	 * The constructor resets these widths per device version; ldata uses recColumns for devices
	 * above 1, and a width of 40 sends several methods down other paths.
	 */
	int recColumns = 42;
	int jrnColumns = 42;
	int slpColumns = 66;
	int slpTopzone = 72;
	/**
	 * Counts line units since the last status reply: ldata adds 2 per slip line and 1 per
	 * 40-column line, and polls paper status once the count passes 15; a successful status call
	 * resets it.
	 */
	int inProgress = 0;
	static boolean bTryAgain = true;
	/**
	 * error raises this around its slpInsert call, so a nested error call made while slpInsert
	 * runs sees 2 and skips the insert.
	 */
	static int PaperJam = 0;

	/**
	 * A version below 1 returns at once, leaving port null. Version 7162 first takes the 44-column
	 * branch (topzone 60) and is then cut to 40 columns; 7167 gets 44 columns and a 54-column
	 * slip. A failed open is reported with abort set.
	 */
	PrnIo(Device dev) {
		if (dev.version < 1)
			return;
		try {
			this.port = dev.open(9600, 8, 1, 0);
		} catch (Exception e) {
			System.out.println();
			error(e, true);
			
		}
		if (dev.version == 7166 || dev.version == 7196) {
		} else {
			this.jrnColumns = 44;
			this.recColumns = 44;
			this.slpTopzone = 60;
		}
		if (dev.version == 7167)
			this.slpColumns = 54;
		if (dev.version == 7162) {
			this.jrnColumns = 40;
			this.recColumns = 40;
		}
		paperState();
		if (dev.version == 7167) {
			write("");
		} else if (dev.version == 7162) {
			write("");
		} else {
			write("");
		}
	}

	/**
	 * Returns 0, which error reads as a signal to stop after one report.
	 */
	int ReActivate(Device dev) {
		return 0;
	}
	
	void printlogo(int ind){
		if (Struc.fpManager != null) {
			Struc.fpManager.PrintLogo(ind);
		}		
	}
	
	void init() {
		if (DevIo.mfptr.version == 7167) {
			write("");
			write("");
		} else if (DevIo.mfptr.version == 7162) {
			write("");
		} else {
			write("");
		}
	}

	void stop() {
		if (this.port != null) {
			this.port.close();
			this.port = null;
		}
	}

	/**
	 * Prints a banner. Unless end-of-day is in progress, it then logs the exception, updates the
	 * gui link, stops events when abort is set and reinserts the slip on slip transactions. If
	 * anything here throws, it waits for a byte on standard input and ends the process with status
	 * 1.
	 */
	void error(Exception e, boolean abort) {
		try {
			System.out.println(Struc.tr_eodinprogress+"");
		
		if (!abort)
			System.out.println(new Date());
		System.out.println(e.toString()+"");
		
		System.out.println("********   PRINTER HATASI!!!   **********");
		System.out.println("*   PRINTER HATA ISGINI KONTROL EDIN    *");
		System.out.println("* PRINTERI KAPATIP ACIN VEYA DEGISTIRIN *");
		System.out.println("*****************************************");
		
		if (Struc.tr_eodinprogress){
				return;
		}
		Struc.ErrorLog(e);
		gui.clearLink(Mnemo.getInfo(17), abort ? 1 : 1);
		if (abort)
			gui.eventStop(0xff);
		if (Struc.tra.slip == 1) {
			if (Struc.tra.slip > 0) {
				PaperJam++;
				if (PaperJam == 1)
					DevIo.slpInsert(8);
				PaperJam--;
			}
		}
		try {
			int ret = ReActivate(DevIo.mfptr);
			if (ret == 0)
				return;

				gui.clearLink(Mnemo.getInfo(17), abort ? 1 : 1);
			error(e, abort);
		} catch (Exception per) {
			Struc.ErrorLog(per);
		}
		} catch (Exception eee) {
			try {
				System.in.read();
			} catch (Exception e2) {
			}
			Basis.fisio.Send(".");
		System.out.println("PRINTER HATASI, ISLEM DURDURULDU!!!");
		System.exit(1);
		}
	}

	/**
	 * With DSR down it throws IOException, which write turns into an error report and a retry.
	 * Version 7167 encodes with a named charset, other versions with the platform default.
	 */
	void send(String data) throws IOException {
		
		if (Struc.tr_eodinprogress){
			return;
		}
		OutputStream out = this.port.getOutputStream();

		if (!this.port.isDSR()) {
			if (this.recColumns > 40)
				out.write(new byte[] { });
			throw new IOException("");
		}

		if (DevIo.mfptr.version == 7167)
			out.write(data.getBytes(""));
		else
			out.write(data.getBytes());
	}

	/**
	 * Loops until both sends succeed, reporting each IOException through error. Slip output,
	 * header printing and blank lines send the mapped text unchanged.
	 */
	void write(String data) {
		
		if (Struc.tr_eodinprogress){
			return;
		}
		while (true) {
			try {
				send("");
				data = reverse_tr_printer(data);
				if (Struc.tra.slip > 0 || Struc.flag_hdr_print) {
					send(data);
				} else {
					if (data.trim().equals("")) {
						send(data);
					} else {
						if (DevIo.mfptr.version == 7167)
							send("" + data);
						else
							send("" + data);
					}
				}
				return;
			} catch (IOException e) {
				if (Struc.tr_eodinprogress){
					System.out.println("EOD in Progress");
					return;
				}
				error(e, false);
			}
		}
	}

	/**
	 * Rewrites matching characters one index at a time, replacing each with the string s chosen
	 * for it. Later checks in the same pass test the rewritten string at that same index. Only
	 * versions 7167 and 7162 have tables, and null is returned as is.
	 */
	static String reverse_tr_printer(String data) {
		if (data == null)
			return data;

		for (int i = 0; i < data.length(); i++) {
			String s = "";

			if (DevIo.mfptr.version == 7167) {
				if (data.charAt(i) == 'Ã')
					data = data.substring(0, i) + s + data.substring(i + 1);
				if (data.charAt(i) == '▄')
					data = data.substring(0, i) + s + data.substring(i + 1);
				if (data.charAt(i) == '³')
					data = data.substring(0, i) + s + data.substring(i + 1);
				if (data.charAt(i) == 'Í')
					data = data.substring(0, i) + s + data.substring(i + 1);
				if (data.charAt(i) == 'Ş' || data.charAt(i) == '×'
						|| data.charAt(i) == 'Ì')
					data = data.substring(0, i) + s + data.substring(i + 1);
				if (data.charAt(i) == 'İ' || data.charAt(i) == 'ÿ'
						|| data.charAt(i) == '¦' || data.charAt(i) == 'Ÿ')
					data = data.substring(0, i) + s + data.substring(i + 1);
				if (data.charAt(i) == 'Ğ' || data.charAt(i) == 'ð'
						|| data.charAt(i) == 'ª' || data.charAt(i) == 'Ð')
					data = data.substring(0, i) + s + data.substring(i + 1);
				if (data.charAt(i) == '■')
					data = data.substring(0, i) + s + data.substring(i + 1);
				if (data.charAt(i) == '÷')
					data = data.substring(0, i) + s + data.substring(i + 1);

				if (data.charAt(i) == 'þ') {
					data = data.substring(0, i) + s + data.substring(i + 1);
				}
			} else if (DevIo.mfptr.version == 7162) {
				if (data.charAt(i) == 'Ş' || data.charAt(i) == '×'
						|| data.charAt(i) == 'Ì') {
					String ss = "";
					s = "`";
					data = ss + data.substring(0, i) + s + data.substring(i + 1);
				}
				if (data.charAt(i) == 'Ç' || data.charAt(i) == 'Ã'
						|| data.charAt(i) == 'Ç') {
					String s_c = "";
					s = "_";
					data = s_c + data.substring(0, i) + s
							+ data.substring(i + 1);
				}
				if (data.charAt(i) == 'İ' || data.charAt(i) == 'ÿ'
						|| data.charAt(i) == '¦' || data.charAt(i) == 'Ÿ') { //Big i
					s = "";
					data = data.substring(0, i) + s + data.substring(i + 1);
				}

				if (data.charAt(i) == 'Ğ' || data.charAt(i) == 'ð'
						|| data.charAt(i) == 'ª' || data.charAt(i) == 'Ð') { //big g
					String s_g = "";
					s = "^";
					data = s_g + data.substring(0, i) + s
							+ data.substring(i + 1);
				}

				if (data.charAt(i) == 'Ü' || data.charAt(i) == '▄'
						|| data.charAt(i) == 'Ü') { //big u
					s = "";
					data = data.substring(0, i) + s + data.substring(i + 1);
				}

				if (data.charAt(i) == 'Ö' || data.charAt(i) == 'Í'
						|| data.charAt(i) == 'Ö') { //big o
					s = "";
					data = data.substring(0, i) + s + data.substring(i + 1);
				}

				if (data.charAt(i) == 'ü' || data.charAt(i) == '³') {
					s = "";
					data = data.substring(0, i) + s + data.substring(i + 1);
				}

				if (data.charAt(i) == 'ç' || data.charAt(i) == 'þ') {
					s = "";
					data = data.substring(0, i) + s + data.substring(i + 1);
				}

				if (data.charAt(i) == 'ö' || data.charAt(i) == '÷') {
					s = "";
					data = data.substring(0, i) + s + data.substring(i + 1);
				}

				if (data.charAt(i) == 'ğ' || data.charAt(i) == '\u00ad') {
					s = "";
					data = data.substring(0, i) + s + data.substring(i + 1);
				}

				if (data.charAt(i) == 'ş' || data.charAt(i) == '■') {
					s = "";
					data = data.substring(0, i) + s + data.substring(i + 1);
				}
				if (data.charAt(i) == 'ı' || data.charAt(i) == '²') {
					s = "";
					data = data.substring(0, i) + s + data.substring(i + 1);
				}
			}
			
			// For any version, a mode above 0 turns spaces into '?' and commas into '#', so "1
			// 2,3" becomes "1?2#3".
			if (Action.ctl.mode > 0)
			{
			    if (data.charAt( i ) == ' ' ) {
			      s ="?";
			      data = data.substring( 0, i ) + s + data.substring( i + 1 );
			    }
				if (data.charAt( i ) == ',' ) {
				      s ="#";
				      data = data.substring( 0, i ) + s + data.substring( i + 1 );
			    }
			}
		}
		return data;
	}

	/**
	 * Discards pending input so the next byte read answers this query, then polls every 100 ms.
	 * The wait ends if CTS drops or if 7000 ms pass, in which case init runs first. Every
	 * exception inside, a null port included, leaves as IOException("timeout").
	 */
	int status(String data) throws IOException {

		
		try {
			if (Struc.tr_eodinprogress){
				return 0;
			}
		
		if (port==null)
		{
			System.out.println("PRNI0 :: status port is null");
		}
		InputStream in = port.getInputStream();
		
		in.skip(in.available());
		
		send(data);
		
		Timer t = new Timer();
		t.reset();
		while (true) {
			if (in.available() >= 1) {
				int sts = in.read();
				if (sts < 0)
					throw new IOException("timeout");
				this.inProgress = 0;
				return sts;
				
			}
			if (!this.port.isCTS())
				throw new IOException("");
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			if (t.elapsed() > 7000) {
				init();
				throw new IOException(
						" TIMEOUT ");
			}
		}
		} catch (Exception ex) {

		throw new IOException(
			"timeout");
	}
		
	}

	/**
	 * Retries without limit and calls error between attempts, so it returns only with a status
	 * byte.
	 */
	int paperState() {
		while (true) {
			try {
				int sts = status(this.recColumns > 40 ? "" : "");
				return sts;
				
			} catch (IOException e) {
				
				error(e, false);
			}
		}
	}

	/**
	 * Inverts the status and keeps bits 5–6 as a value from 0 to 3. For status 0x20, ~0x20 =
	 * 0xFFFFFFDF, and >> 5 followed by & 3 gives 2; status 0 gives 3.
	 */
	int slipState() {
		int sts = paperState();
		sts = ~sts;
		sts = (sts >> 5) & 0x03;
		return sts;
	}

	public void LoadLogo(String path, int ind){
		
		try{

			if(Struc.fpManager != null){
				Struc.fpManager.SaveLogo(path,ind);
			}    	
		}catch(Exception e){
			Struc.ErrorLog("Logo error :" + e);
		}
	}
	
	/**
	 * A failed query is printed and returns 0, the same result as bit 0 being clear.
	 */
	int tillState() {
		try {
			int sts = status(this.recColumns > 40 ? "" : "");
			return sts & 0x01;
		} catch (IOException e) {
			System.out.println("Drawer:" + e.toString());
		}
		return 0;
	}

	void select(int dev) {
		write(((char) dev) + pitch(dev, false));
	}

	void bold(int mode) {
		write("" + ((char) mode));
	}

	void center(String data) {
		write("" + data + "");
	}

	/**
	 * Skipped on 40-column printers. The type letter is sent as its offset from 'A', so 'C' sends
	 * code 2.
	 */
	void label(int dev, char type, String nbr) {
		if(this.recColumns == 40){
			return;
		}
		select(dev);
		write("");
		center("" + ((char) (type - 'A')) + nbr
				+ "");

	}
	void label128(int dev,  String nbr) {
		nbr.length();

		select(dev);
		write("");
		String tmp = to128String(nbr);
		center("" + ((char) tmp.length()) + tmp
				+ "\n");
	}
	
	void labelWithoutNumber(int dev, char type, String nbr) {
		if(this.recColumns == 40){
			return;
		}
		select(dev);
		write("");
		center("" + ((char) (type - 'A')) + nbr
				+ "");
	}

	/**
	 * Pads an odd length with a leading zero and packs each pair of decimal digits into one byte:
	 * "12345" becomes "012345", then bytes 1, 23 and 45. Empty input returns empty; non-digits
	 * make parseInt throw.
	 */
	public static String to128String(String number){
		int i, len = number.length();
		byte[] tmp;
		int    j = 0;
		
		if (len<1)
			return "";
		
		if ((len%2)>0){
			number = "0" + number;
			len++;
		}
		
		tmp = new byte[len/2];
		
		for (i=0; i<len; ){
			tmp[j++] = (byte) Integer.parseInt(number.substring(i, i+2));
			i+=2;
		}
		
		return new String(tmp);
		
	}

	/**
	 * data[1] is a marker: '>' doubles the width of chars 2–21, '<' or '<<' builds a ruled line
	 * from index 10, and 'Ñ' sends size 8 from index 2. On 7167, slip lines are first padded by
	 * slpColumns minus the data length, e.g. 54 − 40 = 14. Wider receipt lines get (cols − 42) / 2
	 * spaces, which is one space for 44 columns.
	 */
	void ldata(int dev, String data, StringBuffer sb) {
		int i, cols = dev > 1 ? this.recColumns : this.jrnColumns;

		if (this.inProgress > 15)
			paperState();
		if (dev == 4) {// Slip Printer
			if (DevIo.mfptr.version == 7167) {
				if (data.charAt(1) == '<') {
					i = this.slpColumns - data.length();
					while (i-- > 0)
						sb.append('=');
				} else {
					i = this.slpColumns - data.length();
					while (i-- > 0)
						sb.append(' ');
				}
			} else {
				i = 4 + data.length();
				while (i-- > 0)
					sb.append(' ');

			}

			if (data.charAt(1) == '<')
				if (data.charAt(2) == '<')
					sb.append("========= " + data.substring(10, data.length()));
				else 
					sb.append("===       " + data.substring(10, data.length()));
			else if (data.charAt(1) != '>') {
				sb.append(data);
			} else
				sb.append(' ' + dwide(dev, data.substring(2, 22)));
			this.inProgress += 2;
			return;
		}
		// Drops the marker column and keeps the next 40 characters, so data needs at least 41.
		if (cols == 40) {
			if (data.charAt(1) != '>')
				sb.append(data.substring(1, 41));
			else
				sb.append(dwide(dev, data.substring(2, 22)));
			this.inProgress++;
			return;
		}
		i = (cols - 42) >> 1;
		while (i-- > 0)
			sb.append(' ');
		if (data.charAt(1) == '>')
			sb.append(' ' + dwide(dev, data.substring(2, 22)));
		else if (data.charAt(1) == 'Ñ')
			sb.append(' ' + dwide(dev, 8, data.substring(2)));
		else
			sb.append(data);
	}

	void lfeed(int dev, int lfs) {
		if (dev < 4)
			select(dev);
		if (lfs > 0)
			write("" + ((char) lfs));
	}

	void pulse(int nbr) {
		write("" + ((char) nbr) + "77");
	}

	/**
	 * Bit 0x80 adds two feed lines and a trailing write; bit 0x40 only selects device 2 and does
	 * not feed. The base feed is 2 lines above 40 columns and 7 otherwise, so 0x80 on a 44-column
	 * printer feeds 4.
	 */
	void knife(int msk) {
		int lfs = ((msk & 0x80) > 0) ? (2) : 0;

		if ((msk & 0x40) != 0)
			select(2);
		else
			lfeed(2, lfs + (this.recColumns > 40 ? 2 : 7));
		if ((msk & 0x80) != 0)
			write(this.recColumns > 40 ? "" : "");
	}

	/**
	 * Only the flag matters: 0x21 gives double width and 0x01 normal.
	 */
	String pitch(int dev, boolean dwide) {
		int size = dwide ? 0x21 : 0x01;
		return "" + ((char) size);
	}

	String dwide(int dev, String data) {
		return pitch(dev, true) + data + pitch(dev, false);
	}

	String pitch(int dev, int size) {
		return "" + ((char) size);
	}

	String dwide(int dev, int size, String data) {
		return pitch(dev, size) + data + pitch(dev, false);
	}
}
