package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The POS's own listener. The store server and the back office reach this register through it, one
 * request per connection, written whole; the reply goes out in one write and the link closes:
 *   NOTE~sender~text~   an office message for the cashier          -> NOTE~D~0~
 *   RSEQ~id~rec~        line rec (from 1) of data/S_<id><REG>.DAT   -> RSEQ~D~0~R~line~ (D 2 none)
 *   STAT~               the register's state                        -> STAT~D~0~K~ckr~S~code~L~lan~
 * Anything else gets "<tag>~D~9~".
 */
class server extends Thread {
	int port;
	ServerSocket sock;
	/** The latest office message, sender and text, until Notes takes it. */
	static String[] note;

	server(int port) {
		super("POS listener " + port);
		this.port = port;
		setDaemon(true);
	}

	public void run() {
		try {
			sock = new ServerSocket(port);
		} catch (Exception e) {
			Struc.ErrorLog("listener " + port + ": " + e);
			return;
		}
		while (!sock.isClosed()) {
			try (Socket con = sock.accept()) {
				con.setSoTimeout(5000);
				String req = receive(con.getInputStream());
				con.getOutputStream().write(answer(req).getBytes(Struc.oem));
			} catch (Exception e) {
				if (!sock.isClosed()) Struc.ErrorLog("listener " + port + ": " + e);
			}
		}
	}

	/** Reads until the end of stream or 200 ms of silence after the first bytes. */
	static String receive(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] dat = new byte[4096];
		for (int len; (len = in.read(dat)) > 0; ) {
			buf.write(dat, 0, len);
			if (in.available() > 0) continue;
			try { Thread.sleep(200); } catch (InterruptedException e) { break; }
			if (in.available() < 1) break;
		}
		return new String(buf.toByteArray(), Struc.oem);
	}

	static String answer(String req) {
		if (req.startsWith("S:")) req = req.substring(2);
		String[] fld = (req + " ").split("~");
		String tag = fld[0].trim();
		if (tag.equals("NOTE") && fld.length > 2) {
			note = new String[] { fld[1], fld[2] };
			return "NOTE~D~0~";
		}
		if (tag.equals("RSEQ") && fld.length > 2) {
			String line = record(fld[1], NetIo.num(fld[2]));
			return line == null ? "RSEQ~D~2~" : "RSEQ~D~0~R~" + line + "~";
		}
		if (tag.equals("STAT"))
			return "STAT~D~0~K~" + Struc.ctl.ckr_nbr + "~S~" + Struc.tra.code + "~L~" + Struc.ctl.lan + "~";
		return tag + "~D~9~";
	}

	static String record(String id, int rec) {
		if (rec < 1 || !id.matches("[A-Z]{3}")) return null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream("data/S_" + id + Confg.REG + ".DAT"), Struc.oem))) {
			String line = null;
			while (rec-- > 0 && (line = in.readLine()) != null);
			return line;
		} catch (Exception e) {
			return null;
		}
	}

	void close() {
		try { if (sock != null) sock.close(); } catch (Exception e) {}
	}
}
