package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * LAN link to the store server. state: 0 online, 1 line down (also without any server set), 2
 * refused by the server. A thread polls the server every 2 s and copies the transaction journal
 * data/S_IDC<REG>.DAT up to it line by line. Each exchange is one LCS request through its own
 * TcpIo: "NLnn~field~...~", the reply "NLnn~D~<status>~<tag>~<value>~..." (D 0 done, 2 nothing /
 * not found, else refused):
 *   NL00~sto~reg~version~zero~         poll             H host, I journal lines held
 *   NL01~reg~first~line..line~         journal lines    I journal lines held (lines end with \n)
 *   NL02~reg~                          end-of-day poll  K cashier who declared it, 0 none
 *   NL03~reg~ckr~code~from~            declare a register's state (code)
 *   NL04~sel~ckr~code~reg~             cashier on register, D 7 when active on another one
 *   NL05~reg~ckr~money~                cashier's money  A sum over all registers
 *   NL06~number~tender~reg~ckr~        back office invoice, C text when refused
 *   NL07~path~offset~move~             file copy        F name, L length, B the chunk (rest of reply)
 *   NL08~kind~id~key~sel~              record read      R the record (rest of reply)
 *   NL09~kind~id~key~sel~record~       record write
 * kind: S sequential, T totals, H hash, N news; id: the file (data/S_<id><reg>.DAT); key: record
 * number or hash key; sel: the selector the caller read with (a register, 0 the store's own).
 * NL07: offset and L count oem bytes, a '*' in the path takes the first matching file, move 1
 * drops the file on the server after its last chunk. Requests carry "S:" in front unless lcs_http.
 */
class NetIo extends Struc implements A2aServer, Runnable {
	/** Name on the server of the last file copied by copyF2f. */
	static String FileName = "";
	int state = 1, copied = 0, version, zero;
	String host = "";
	private TcpIo lan = new TcpIo("LCS", "NET", 1);
	private Thread pump;

	NetIo() {
		FmtIo.net = this;
	}

	/** Starts the link; the data version and ctl.zero go to the server with each poll. */
	void start(LinIo file, int version, int zero) {
		this.version = version;
		this.zero = zero;
		// Without a server number, address or external flag there is no server to reach.
		if (ctl.srv_nbr == 0 && serverIP.length() == 0 && externalLcsFlag == 0) return;
		pump = new Thread(this, "LAN link");
		pump.setDaemon(true);
		pump.start();
	}

	void stop() {
		if (pump == null) return;
		pump.interrupt();
		try { pump.join(5000); } catch (InterruptedException e) {}
		pump = null;
	}

	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			poll();
			try { Thread.sleep(2000); } catch (InterruptedException e) { return; }
		}
	}

	/** One poll, then the journal lines the server doesn't hold yet. */
	void poll() {
		String rpl = send("NL00~" + STO + "~" + REG + "~" + version + "~" + zero + "~", true);
		if (rpl == null) return;
		host = field("H", rpl);
		copied = num(field("I", rpl));
		if (state != 0) return;
		StringBuilder sb = new StringBuilder();
		int first = copied + 1, line = 0;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream("data/S_IDC" + REG + ".DAT"), oem))) {
			for (String txt; (txt = in.readLine()) != null && sb.length() < 3000; )
				if (++line >= first) sb.append(txt).append('\n');
		} catch (Exception e) { return; }
		if (sb.length() == 0) return;
		rpl = send("NL01~" + REG + "~" + first + "~" + sb + "~", false);
		if (rpl != null && num(field("D", rpl)) == 0) copied = num(field("I", rpl));
	}

	/**
	 * One exchange. Returns the reply without "S:" or null when the link failed; a poll also sets
	 * the state from it.
	 */
	synchronized String send(String msg, boolean poll) {
		lan.init(' ').push(lcs_http ? msg : "S:" + msg);
		if (lan.SendReceive() < 0) {
			state = 1;
			return null;
		}
		String rpl = lan.pb;
		if (rpl.startsWith("S:")) rpl = rpl.substring(2);
		if (poll) state = num(field("D", rpl)) == 0 ? 0 : 2;
		return rpl;
	}

	static String field(String tag, String rpl) {
		int ind = rpl.indexOf('~');
		return ind < 0 ? "" : ParseLCSData(tag, rpl.substring(ind));
	}

	/** The rest of the reply after "~tag~" without its closing '~'. */
	static String rest(String tag, String rpl) {
		int ind = rpl.indexOf("~" + tag + "~");
		if (ind < 0) return "";
		rpl = rpl.substring(ind + tag.length() + 2);
		return rpl.endsWith("~") ? rpl.substring(0, rpl.length() - 1) : rpl;
	}

	static int num(String txt) {
		try { return Integer.parseInt(txt.trim()); } catch (NumberFormatException e) { return -1; }
	}

	/** Status of a command: 0 done, 16 no link, 7 refused. */
	int status(String msg) {
		String rpl = send(msg, false);
		if (rpl == null) return 16;
		return num(field("D", rpl)) == 0 ? 0 : 7;
	}

	String lanHost(String srv) {
		if (host.length() > 0) return host;
		return serverIP.length() > 0 ? serverIP : "SRV" + srv;
	}

	/** True when the server holds the journal up to size lines. */
	boolean isCopied(int size) {
		return state == 0 && copied >= size;
	}

	/** Asks the server whether a cashier declared an end of day for register reg. */
	int eodPoll(int reg) {
		if (state != 0) return 0;
		String rpl = send("NL02~" + editKey(reg, 3) + "~", false);
		if (rpl == null || num(field("D", rpl)) != 0) return 0;
		return Math.max(num(field("K", rpl)), 0);
	}

	int declare(int reg, int ckr, int code) {
		return status("NL03~" + editKey(reg, 3) + "~" + editNum(ckr, 3) + "~" + code + "~" + REG + "~");
	}

	int regckr(int sel, int ckr, int code) {
		return status("NL04~" + editKey(sel, 3) + "~" + editNum(ckr, 3) + "~" + code + "~" + REG + "~");
	}

	/** Cashier's money over all registers; the local amount when the server can't tell. */
	long mnyget(int ckr, long money) {
		if (state != 0) return money;
		String rpl = send("NL05~" + REG + "~" + editNum(ckr, 3) + "~" + money + "~", false);
		if (rpl == null || num(field("D", rpl)) != 0) return money;
		try { return Long.parseLong(field("A", rpl).trim()); } catch (NumberFormatException e) { return money; }
	}

	int lanbil(String number, int tnd) {
		if (state != 0) return 16;
		String rpl = send("NL06~" + number + "~" + editNum(tnd, 2) + "~" + REG + "~" + editNum(ctl.ckr_nbr, 3) + "~", false);
		if (rpl == null) return 16;
		if (num(field("D", rpl)) == 0) return 0;
		String txt = field("C", rpl);
		if (txt.length() > 0) Mnemo.setInfo(99, txt);
		return txt.length() > 0 ? 99 : 7;
	}

	/**
	 * Copies a server file (path may hold a '*' pattern) to the local file. An empty local name
	 * gives "<dir>/<DIR>_<EXT>.TMP" from the last folder and extension of the path. With move the
	 * server drops its file once all of it was sent. Returns 0 done, -1 no such file, 16 no link.
	 */
	int copyF2f(String path, String local, boolean move) {
		if (state != 0) return 16;
		if (local.length() == 0) {
			String[] part = path.replace('\\', '/').split("/+");
			String dir = part.length > 1 ? part[part.length - 2] : ".";
			String ext = part[part.length - 1].substring(part[part.length - 1].lastIndexOf('.') + 1);
			local = dir + "/" + dir.toUpperCase() + "_" + ext.toUpperCase() + ".TMP";
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int len = 1; buf.size() < len; ) {
			String rpl = send("NL07~" + path + "~" + buf.size() + "~" + (move ? 1 : 0) + "~", false);
			if (rpl == null) return 16;
			if (num(field("D", rpl)) != 0) return -1;
			FileName = field("F", rpl);
			len = num(field("L", rpl));
			byte[] dat = oemBytes(rest("B", rpl));
			if (dat.length == 0 && buf.size() < len) return 16;
			buf.write(dat, 0, dat.length);
		}
		try (FileOutputStream out = new FileOutputStream(local)) {
			buf.writeTo(out);
			return 0;
		} catch (Exception e) {
			ErrorLog("copy " + path + " to " + local + ": " + e);
			return 16;
		}
	}

	/** Reads a record from the server into io.pb; its length, 0 not found, -1 no link. */
	int read(char kind, String key, int sel, LinIo io) {
		String rpl = send("NL08~" + kind + "~" + io.id + "~" + key + "~" + sel + "~", false);
		if (rpl == null) return -1;
		if (num(field("D", rpl)) != 0) return 0;
		io.pb = rest("R", rpl);
		io.index = 0;
		return io.pb.length();
	}

	public int updNews(int command, LinIo linIo) {
		return read('N', "" + command, 0, linIo);
	}

	public int readHsh(char command, String mac, LinIo linIo) {
		return read(command == 'R' ? 'H' : command, mac, 0, linIo);
	}

	public int readSls(int command, int linCnt, LinIo linIo) {
		return read('T', "" + command, linCnt, linIo);
	}

	public int readSeq(int command, int seqNbr, LinIo linIo) {
		return read('S', "" + command, seqNbr, linIo);
	}

	/** Sends the record as last built (written) to the server; nothing while offline. */
	public void writeSls(int command, int slip, SlsIo slsIo) {
		if (state != 0) return;
		send("NL09~T~" + slsIo.id + "~" + command + "~" + slip + "~" + slsIo + "~", false);
	}
}
