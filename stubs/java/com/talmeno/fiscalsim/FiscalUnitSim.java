package com.talmeno.fiscalsim;

import org.apache.commons.codec.binary.Hex;

import java.io.*;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the GMP3 fiscal unit (fiscal printer with EJ) on the POS's FPTR serial line.
 * It reads the outer GMP3 frame (STX len serial type TLV CRC-16/ARC ETX), ACKs or NAKs it,
 * decrypts the field block with its own keys (fpsim.keys, or the ones of a pairing), runs the inner
 * command (STX len cmd data CRC-16/MODBUS ETX) and answers the same way. It keeps its own counters
 * in fpsim.state and appends what it prints to fpsim_print.txt (all in the working directory).
 * Tag and message numbers are those of OKCUtils.
 */
public class FiscalUnitSim extends SimPort.Device {
	static final int FP_TAG = 0xDFD000, SERVICE_REQUEST = 0xFF8A02, SECURE = 0xFF8A03, SERVICE = 0xFF8A04,
			INIT = 0xFF8B01, KEYREQ = 0xFF8B02, CLOSE = 0xFF8B03, FILE_BLOCK = 0xFF8A06;
	static final String SERIAL = "SIM000000001";
	/** The VAT table (0xB8, "vattable") and the departments' rates and names (0xA0, "vatrates") until set: index 1, rate 3 in tenths (999 none) x 8, name 20 x 8. */
	static final String VAT = "00101100220039994999599969997999" + pad("KDV %1", 20) + pad("KDV %10", 20) + pad("KDV %20", 120);
	static final BigInteger P = BigInteger.ONE.shiftLeft(521).subtract(BigInteger.ONE), G = BigInteger.valueOf(5);

	private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
	final File dir;
	Properties st = new Properties();
	byte[][] secure, service; // key, iv
	// pairing
	BigInteger secretA;
	byte[] hostRandom, unitRandom, prm;
	byte[][] pending;
	int lastType;
	final LinkedList<byte[]> held = new LinkedList<byte[]>(); // messages that wait for the POS's ACK of the one before
	boolean waitAck;

	public FiscalUnitSim(File dir) {
		this.dir = dir;
		try (FileInputStream in = new FileInputStream(new File(dir, "fpsim.state"))) {
			st.load(in);
		} catch (IOException e) {
		}
		secure = loadKeys();
	}

	// ---------- bytes from / to the POS ----------

	/** Takes what the POS wrote; answers every whole frame. */
	public synchronized void fromPos(byte[] b, int off, int len) {
		rx.write(b, off, len);
		byte[] a = rx.toByteArray();
		int i = 0;
		while (i < a.length && a[i] != 2 && a[i] != 1)
			if (a[i++] == 6) // ACK / NAK bytes of the POS
				next(true);
		if (a.length - i < 3) {
			keep(a, i);
			return;
		}
		int total = 1 + 2 + ((a[i + 1] & 0xFF) << 8 | (a[i + 2] & 0xFF)) + 3;
		if (a.length - i < total) {
			keep(a, i);
			return;
		}
		byte[] frame = Arrays.copyOfRange(a, i, i + total);
		keep(a, i + total);
		if (frame[0] == 1) { // an EJ frame (SOT), answered without ACK
			try {
				ej(frame);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		byte[] body = Arrays.copyOfRange(frame, 3, total - 3);
		int crc = (frame[total - 3] & 0xFF) << 8 | (frame[total - 2] & 0xFF);
		if (frame[total - 1] != 3 || crc != crcArc(body)) {
			send(new byte[] { 0x15 });
			return;
		}
		send(new byte[] { 6 });
		held.clear(); // a new request: what is left of the last answer is dropped
		waitAck = false;
		try {
			handle(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void keep(byte[] a, int from) {
		rx.reset();
		if (from < a.length)
			rx.write(a, from, a.length - from);
	}

	synchronized void send(byte[] b) {
		synchronized (toPos) {
			toPos.write(b, 0, b.length);
		}
	}

	// ---------- outer message ----------

	void handle(byte[] body) throws Exception {
		int[] p = { 12 };
		int type = tag(body, p);
		byte[] block = value(body, p);
		lastType = type;
		byte[][] keys = type == SECURE ? secure : type == SERVICE ? service : null;
		if (keys != null)
			block = aes(Cipher.DECRYPT_MODE, block, keys);
		Map<Integer, byte[]> f = parse(block);
		if (type == INIT || type == KEYREQ || type == CLOSE) {
			pair(type, f);
			return;
		}
		byte[] in = f.get(FP_TAG);
		if (in == null)
			return;
		int len = (in[1] & 0xFF) << 8 | (in[2] & 0xFF);
		int crc = (in[len + 3] & 0xFF) << 8 | (in[len + 4] & 0xFF);
		int cmd = in[3] & 0xFF;
		byte[] data = Arrays.copyOfRange(in, 4, len + 3);
		if (crc != crcModbus(Arrays.copyOfRange(in, 1, len + 3))) {
			reply(type, 0x15, new byte[0]);
			return;
		}
		byte[] out = run(cmd, data, type);
		if (out != null)
			reply(type, cmd, out);
		save();
	}

	/** The answer to one FP command; null when run() sent it itself. */
	void reply(int type, int cmd, byte[] data) throws Exception {
		byte[] in = new byte[data.length + 7];
		in[0] = 2;
		in[1] = (byte) ((data.length + 1) >> 8);
		in[2] = (byte) (data.length + 1);
		in[3] = (byte) cmd;
		System.arraycopy(data, 0, in, 4, data.length);
		int crc = crcModbus(Arrays.copyOfRange(in, 1, data.length + 4));
		in[data.length + 4] = (byte) (crc >> 8);
		in[data.length + 5] = (byte) crc;
		in[data.length + 6] = 3;
		message(type + 0x400, type, tlv(FP_TAG, in));
	}

	/** Sends a message of respType with the field block (encrypted as the request was). */
	void message(int respType, int reqType, byte[] block) throws Exception {
		byte[][] keys = reqType == SECURE ? secure : reqType == SERVICE ? service : null;
		if (keys != null)
			block = aes(Cipher.ENCRYPT_MODE, block, keys);
		byte[] msg = tlv(respType, block);
		byte[] sm = new byte[12 + msg.length];
		System.arraycopy(SERIAL.getBytes(), 0, sm, 0, 12);
		System.arraycopy(msg, 0, sm, 12, msg.length);
		int crc = crcArc(sm);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(2);
		o.write(sm.length >> 8);
		o.write(sm.length);
		o.write(sm);
		o.write(crc >> 8);
		o.write(crc);
		o.write(3);
		held.add(o.toByteArray());
		next(false);
	}

	/** Like a serial unit, sends a message only after the POS has ACKed the one before (the POS drops what waits in its input when it writes). */
	void next(boolean acked) {
		waitAck &= !acked;
		if (!waitAck && !held.isEmpty()) {
			send(held.removeFirst());
			waitAck = true;
		}
	}

	// ---------- the fiscal commands ----------

	byte[] run(int cmd, byte[] d, int type) throws Exception {
		String s = new String(d, "Cp858");
		switch (cmd) {
		case 0xA5:
			return info().getBytes("Cp858");
		case 0xA1: case 0xB9: { // the departments' or the table's 8 current and 8 next day rates, the names
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 16; i++)
				b.append(String.format(" %03d", rate(cmd == 0xA1 ? "vatrates" : "vattable", i % 8)));
			return (b + pad(st.getProperty("vatrates", VAT).substring(32), 160)).getBytes("Cp858");
		}
		case 0xA0: case 0xB8: // kept as sent
			set(cmd == 0xA0 ? "vatrates" : "vattable", s);
			return new byte[0];
		case 0xA9: // its own clock: the host's local time until a time is set, then that time running on
			return (st.containsKey("clock") ? clock() : new SimpleDateFormat("yyyyMMddHHmmss"))
					.format(new Date(System.currentTimeMillis() + num("clock"))).getBytes();
		case 0x76: case 0x78: // the clock set (service, secure mode)
			set("clock", clock().parse(s.trim()).getTime() - System.currentTimeMillis());
			return new byte[0];
		case 0xA8:
			return (pad("SIM1.0.00", 12) + pad("EVENTLOG 1.0", 30) + pad("FM 1.0", 30) + pad("SECUREIC 1.0", 30)).getBytes();
		case 0xC2:
			return (pad("KASIYER", 12) + "1" + pad("SERVIS", 12) + "2").getBytes();
		case 0xA4: // the drawer state: closed
			return new byte[1];
		case 0xA3: // the drawer opens
			return "1".getBytes();
		case 0xA7:
			return ("0000000000000" + "01" + "040").getBytes();
		case 0x10: case 0x11: case 0x1F:
			ejRecord('F', 'F', num("receipt") + 1);
			set("state", "02");
			set("doc", 0L);
			set("docvat", 0L);
			set("paid", 0L);
			for (int i = 0; i < 8; i++) {
				set("docsales" + i, 0L);
				set("docvat" + i, 0L);
			}
			print("FIS NO " + (num("receipt") + 1));
			if (cmd == 0x1F) // a return or invoice document: its buyer (tax number, name, address) and the document it refers to
				for (int[] f : new int[][] { { 1, 17 }, { 17, 57 }, { 97, 257 }, { 277, 297 }, { 297, 313 } })
					if (s.length() >= f[1] && !s.substring(f[0], f[1]).trim().isEmpty())
						print(s.substring(f[0], f[1]).trim());
			return new byte[0];
		case 0x20: case 0x21: { // a sale, a void (same fields)
			long units = units(s.substring(62, 70));
			long amount = Long.parseLong(s.substring(70, 78).trim()) * units / 1000;
			sale(s.substring(22, 62).trim(), d[78] & 0x0F, cmd == 0x21 ? -amount : amount); // the VAT group digit
			return new byte[0];
		}
		case 0x22: // an item's discount: amount 8, options 2, text 40, type 1, the VAT group digit
			sale("INDIRIM", d[51] & 0x0F, -digits(s.substring(0, 8))); // the discount amount field
			return new byte[0];
		case 0x23: { // a subtotal discount has no VAT group: shared over the receipt's groups by their sales, the rest to the last
			int last = 0;
			for (int i = 0; i < groups(); i++)
				last = num("docsales" + i) != 0 ? i : last;
			long amount = -digits(s.substring(0, 8)), doc = num("doc"), left = amount;
			for (int i = 0; i <= last; i++) {
				long part = i == last ? left : doc == 0 ? 0 : amount * num("docsales" + i) / doc;
				left -= part;
				if (part != 0 || i == last)
					sale("INDIRIM", i, part);
			}
			return new byte[0];
		}
		case 0x28: { // the receipt's sales and VAT per VAT group: index 2, sales 8, VAT 8
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < groups(); i++)
				b.append(String.format("%02d%08d%08d", i, num("docsales" + i), num("docvat" + i)));
			return b.toString().getBytes();
		}
		case 0x26:
			print("ARA TOPLAM " + money(num("doc")));
			return new byte[0];
		case 0x40:
			if ("01".equals(st.getProperty("state", "01"))) // a payment outside a receipt (a loading's) opens its own
				run(0x10, d, type);
			set("state", "04");
			set("paid", num("paid") + digits(s.substring(0, 8)));
			print("ODEME " + money(digits(s.substring(0, 8)))); // the tender amount field
			return new byte[0];
		case 0x30: case 0x31: case 0x71: case 0xC4:
			print(s.trim());
			return new byte[0];
		case 0x50: case 0x51:
			if (open()) {
				if (num("paid") < num("doc")) // not paid in full (a recovery's 0x50): cancelled as at 0x27, not counted
					return run(0x27, d, type);
				set("receipt", num("receipt") + 1);
				set("day", num("day") + 1);
				print("TOPLAM " + money(num("doc")) + " KDV " + money(num("docvat")));
			}
			set("state", "01");
			return new byte[0];
		case 0x27: // the open receipt's sales and VAT leave the day's
			if (open())
				for (int i = 0; i < 8; i++) {
					set("sales" + i, num("sales" + i) - num("docsales" + i));
					set("vat" + i, num("vat" + i) - num("docvat" + i));
				}
			set("state", "01");
			print("FIS IPTAL");
			return new byte[0];
		case 0x61:
			report("X RAPORU", false);
			return new byte[0];
		case 0x60:
			report("Z RAPORU", true);
			return new byte[0];
		case 0x70: // a non-fiscal document (a slip) is a journal record of its own
			ejRecord('B', 'B', 0);
			set("state", "03"); // until the end of the document
			return new byte[0];
		case 0x72: // the end of the non-fiscal document
			set("state", "01");
			return new byte[0];
		case 0x64: { // EJ copy of the records Start..End (the last 16 characters)
			List<String[]> r = ejIndex();
			if (!s.substring(s.length() - 16).matches("[0-9]{16}")) { // a record it does not hold (index -1)
				reply(type, 0x15, new byte[] { 0x0B, 0x01 });
				return null;
			}
			int to = Integer.parseInt(s.substring(s.length() - 8));
			List<String> copy = new ArrayList<String>();
			for (int i = Integer.parseInt(s.substring(s.length() - 16, s.length() - 8)); i <= to && i < r.size(); i++)
				copy.addAll(ejLines(r, i));
			print("---- EKU KOPYASI ----");
			for (String l : copy)
				print(l);
			print("---- KOPYA SONU ----");
			return new byte[0];
		}
		case 0xBE:
			sendZXml(Integer.parseInt(s.trim().isEmpty() ? "0" : s.trim()), type);
			return new byte[0];
		case 0x90:
			return "00000000".getBytes();
		case 0x91: {
			byte[] k = new byte[16];
			new SecureRandom().nextBytes(k);
			service = new byte[][] { k, new byte[16] };
			return k;
		}
		case 0x92:
			service = null;
			return new byte[0];
		default: // login, logout, drawer, display, header ... are taken as they come
			return new byte[0];
		}
	}

	String info() {
		return st.getProperty("state", "01") + "01" + "00" + " " + String.format("%04d", num("receipt") % 10000)
				+ String.format("%08d", num("doc")) + String.format("%08d", num("docvat")) + String.format("%08d", Math.max(0, num("doc") - num("paid")))
				+ String.format("%04d", num("z")) + "01" + SERIAL + pad("127.0.0.1", 15) + pad("", 39)
				+ String.format("%010d", num("receipt")) + String.format("%010d", num("z")) + "1" + "1" + "1" + "1" + "0";
	}

	/** Whether a receipt is open: sold on (02) or paid on (04). */
	boolean open() {
		return "02".equals(st.getProperty("state")) || "04".equals(st.getProperty("state"));
	}

	/** A kept rate in tenths: the departments' (vatrates) or the table's (vattable). */
	int rate(String k, int i) {
		return Integer.parseInt(st.getProperty(k, VAT).substring(i * 4 + 1, i * 4 + 4));
	}

	/** The departments (VAT groups) up to the last one with a rate. */
	int groups() {
		int n = 8;
		while (n > 1 && rate("vatrates", n - 1) == 999)
			n--;
		return n;
	}

	void sale(String name, int vatIndex, long amount) {
		int v = vatIndex < groups() ? vatIndex : 0, r = rate("vatrates", v);
		long vat = amount * r / (1000 + r);
		set("doc", num("doc") + amount);
		set("docvat", num("docvat") + vat);
		set("sales" + v, num("sales" + v) + amount);
		set("docsales" + v, num("docsales" + v) + amount);
		set("docvat" + v, num("docvat" + v) + vat);
		set("vat" + v, num("vat" + v) + vat);
		print(pad(name, 24) + " %" + r / 10 + " " + money(amount));
	}

	void report(String title, boolean z) throws IOException {
		long total = 0, vat = 0;
		StringBuilder depts = new StringBuilder();
		ejRecord(z ? 'F' : 'B', z ? 'Z' : 'X', z ? num("z") + 1 : num("day"));
		print("---- " + title + " ----");
		for (int i = 0; i < groups(); i++) {
			total += num("sales" + i);
			vat += num("vat" + i);
			print("KDV %" + rate("vatrates", i) / 10 + " " + money(num("sales" + i)) + " KDV " + money(num("vat" + i)));
			depts.append("<DEPT_TOTAL INDEX=\"" + i + "\" TOTAL=\"" + num("sales" + i) + "\"/>");
		}
		print("TOPLAM " + money(total) + " KDV " + money(vat) + " FIS SAYISI " + num("day"));
		if (!z)
			return;
		long zno = num("z") + 1;
		set("cumsales", num("cumsales") + total);
		set("cumvat", num("cumvat") + vat);
		Date now = new Date();
		String xml = "<Report><Z Date=\"" + new SimpleDateFormat("dd/MM/yyyy").format(now) + "\" Time=\""
				+ new SimpleDateFormat("HH:mm").format(now) + "\" FisNo=\"" + num("receipt") + "\" No=\"" + zno + "\"/>"
				+ "<Field Group=\"RECEIPT_SALES\" TOTAL_SALES=\"" + total + "\" TOTAL_VAT=\"" + vat + "\" CUMULATIVE_SALES=\""
				+ num("cumsales") + "\" CUMULATIVE_VAT=\"" + num("cumvat") + "\" CASHTOTAL=\"" + total
				+ "\" CREDITTOTAL=\"0\" EJ_FREE_LINE=\"99999\"><DEPT_TOTALS>" + depts + "</DEPT_TOTALS></Field></Report>\n";
		try (FileWriter w = new FileWriter(new File(dir, "fpsim_Z" + zno + ".xml"))) {
			w.write(xml);
		}
		for (int i = 0; i < 8; i++) {
			set("sales" + i, 0L);
			set("vat" + i, 0L);
		}
		set("day", 0L);
		set("z", zno);
		print("Z NO " + zno);
	}

	/** The Z report XML in FileMessage blocks (DF0001 count, DF0002 block no, DF0003 data). */
	void sendZXml(int zno, int type) throws Exception {
		File f = new File(dir, "fpsim_Z" + (zno == 0 ? num("z") : zno) + ".xml");
		byte[] xml = f.exists() ? java.nio.file.Files.readAllBytes(f.toPath()) : new byte[0];
		int blocks = (xml.length + 199) / 200;
		for (int i = 0; i < blocks; i++) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(tlv(0xDF0001, ("" + blocks).getBytes()));
			b.write(tlv(0xDF0002, ("" + i).getBytes()));
			b.write(tlv(0xDF0003, Arrays.copyOfRange(xml, i * 200, Math.min(xml.length, i * 200 + 200))));
			message(FILE_BLOCK, type, b.toByteArray());
		}
	}

	// ---------- electronic journal: records over the printed lines ----------

	/** A record starts at the next printed line; fpsim_ej.txt: "line main type no z yyyyMMdd HHmm". */
	void ejRecord(char main, char type, long no) {
		try (FileWriter w = new FileWriter(new File(dir, "fpsim_ej.txt"), true)) {
			w.write(lines("fpsim_print.txt").size() + " " + main + " " + type + " " + no + " " + (num("z") + 1) + " "
					+ new SimpleDateFormat("yyyyMMdd HHmm").format(new Date()) + "\n");
		} catch (IOException e) {
		}
	}

	List<String> lines(String name) {
		try {
			return java.nio.file.Files.readAllLines(new File(dir, name).toPath(), java.nio.charset.Charset.defaultCharset());
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	/** Record 0 is the journal header; then one per receipt, slip or report. */
	List<String[]> ejIndex() {
		List<String[]> r = new ArrayList<String[]>();
		for (String l : lines("fpsim_ej.txt"))
			r.add(l.split(" "));
		String[] f = r.isEmpty() ? "0 0 0 0 0 0 0".split(" ") : r.get(0); // opened with Z 1, at the first record
		r.add(0, new String[] { "0", "B", "H", "0", "1", f[5], f[6] });
		return r;
	}

	List<String> ejLines(List<String[]> r, int i) {
		List<String> p = lines("fpsim_print.txt");
		int to = i + 1 < r.size() ? Integer.parseInt(r.get(i + 1)[0]) : p.size();
		List<String> l = new ArrayList<String>();
		boolean copy = false; // printed copies are no part of the journal
		for (String x : p.subList(Math.min(Integer.parseInt(r.get(i)[0]), to), to)) {
			copy |= x.equals("---- EKU KOPYASI ----");
			if (!copy)
				l.add(x);
			copy &= !x.equals("---- KOPYA SONU ----");
		}
		return l;
	}

	/** Index info: int index, 28 text, main type, type, short no, short Z, packed date, BCD time. */
	void ejInfo(DataOutputStream o, List<String[]> r, int i) throws IOException {
		String[] x = r.get(i);
		List<String> l = ejLines(r, i);
		o.writeInt(i);
		o.write(pad(i == 0 ? "EKU " + SERIAL : l.isEmpty() ? "" : l.get(0), 28).getBytes("Cp858"));
		o.write(x[1].charAt(0));
		o.write(x[2].charAt(0));
		o.writeShort(Integer.parseInt(x[3]));
		o.writeShort(Integer.parseInt(x[4]));
		o.writeInt(Integer.parseInt(x[5], 16));
		o.writeShort(Integer.parseInt(x[6], 16));
	}

	/** EJ commands: B index, M search, K data (lines + '\n' + LRC, in CEJEnc blocks), G status, H header. */
	void ej(byte[] f) throws Exception {
		int len = (f[1] & 0xFF) << 8 | (f[2] & 0xFF), cmd = f[3];
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(f, 4, len - 1));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		List<String[]> r = ejIndex();
		boolean ok = ((f[len + 3] & 0xFF) << 8 | (f[len + 4] & 0xFF)) == crcModbus(Arrays.copyOfRange(f, 1, len + 3));
		if (ok && cmd == 'B') {
			int i = d.readInt();
			i = i < 0 ? r.size() - 1 : i;
			if (ok = i < r.size())
				ejInfo(o, r, i);
		} else if (ok && cmd == 'M') {
			int i = d.readInt(), dir = d.readByte(), main = d.readByte() & 0xFF, type = d.readByte() & 0xFF, no = d.readShort(),
					z = d.readShort(), date = d.readInt();
			i = i < 0 ? r.size() - 1 : i; // -1: from the last record
			for (ok = false; !ok && i >= 0 && i < r.size(); i += dir == 0 ? 1 : -1) {
				String[] x = r.get(i);
				ok = (main == 0xFF || main == x[1].charAt(0)) && (type == 0xFF || type == x[2].charAt(0))
						&& (no == 0 || no == Integer.parseInt(x[3])) && (z == 0 || z == Integer.parseInt(x[4]))
						&& (date == 0 || date == Integer.parseInt(x[5], 16));
				if (ok)
					ejInfo(o, r, i);
			}
		} else if (ok && cmd == 'K') {
			int i = d.readInt(), off = d.readShort(), n = d.readShort();
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (String l : i < r.size() ? ejLines(r, i) : new ArrayList<String>()) {
				byte[] t = (l + "\n").getBytes("Cp858");
				byte lrc = 0;
				for (byte c : t)
					lrc ^= c;
				all.write(t);
				all.write(lrc);
			}
			byte[] a = all.toByteArray();
			java.lang.reflect.Method enc = Class.forName("com.talmeno.asr.CEJEnc").getDeclaredMethod("EncrypteData", byte[].class);
			enc.setAccessible(true); // the journal's own block cipher, with the key the POS holds
			o.write((byte[]) enc.invoke(null, Arrays.copyOfRange(a, Math.min(off, a.length), Math.min(off + n, a.length))));
		} else if (ok && cmd == 'G') { // status 0, last index, Z, used lines, free bytes of a 4 MB card
			int used = lines("fpsim_print.txt").size();
			o.write(0);
			o.writeInt(r.size() - 1);
			o.writeInt((int) num("z") + 1);
			o.writeInt(used);
			o.writeInt(4000000 - used * 40);
		} else if (ok && cmd == 'H') {
			o.write(pad(SERIAL, 20).getBytes());
			o.writeShort(1);
			o.writeInt(Integer.parseInt(r.size() > 1 ? r.get(1)[5] : new SimpleDateFormat("yyyyMMdd").format(new Date()), 16));
			o.write(new byte[4]);
		}
		byte[] data = b.toByteArray(), out = new byte[data.length + 7];
		out[0] = 1;
		out[1] = (byte) ((data.length + 1) >> 8);
		out[2] = (byte) (data.length + 1);
		out[3] = (byte) (ok ? cmd : 0x15);
		System.arraycopy(data, 0, out, 4, data.length);
		int crc = crcModbus(Arrays.copyOfRange(out, 1, data.length + 4));
		out[data.length + 4] = (byte) (crc >> 8);
		out[data.length + 5] = (byte) crc;
		out[data.length + 6] = 3;
		send(out);
	}

	// ---------- pairing (DH, then the PRF keys DeviceMatcher derives) ----------

	void pair(int type, Map<Integer, byte[]> f) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(tlv(0xDF8201, f.getOrDefault(0xDF8201, new byte[0])));
		if (type == INIT) {
			hostRandom = f.get(0xDF8208);
			unitRandom = new byte[16];
			new SecureRandom().nextBytes(unitRandom);
			secretA = new BigInteger(256, new SecureRandom());
			b.write(tlv(0xDF820A, unsigned(P)));
			b.write(tlv(0xDF820B, unsigned(G)));
			b.write(tlv(0xDF820C, SERIAL.getBytes()));
			b.write(tlv(0xDF820E, new byte[] { '1' }));
			b.write(tlv(0xDF8209, unitRandom));
			b.write(tlv(0xDF820D, new byte[] { 0 }));
		} else if (type == KEYREQ) {
			BigInteger B = new BigInteger(1, f.get(0xDF8212));
			prm = unsigned(B.modPow(secretA, P));
			b.write(tlv(0xDF8213, unsigned(G.modPow(secretA, P))));
			b.write(tlv(0xDF820D, new byte[] { 0 }));
			byte[] seed = cat(hostRandom, unitRandom);
			byte[] pre = prf(prm, "GMP-3 istek".getBytes(), seed, 32);
			byte[] hmac = prf(pre, "GMP-3 anahtarlar".getBytes(), seed, 32);
			byte[] iv = Arrays.copyOf(prf(hmac, "GMP-3 anahtarlar".getBytes(), seed, 32), 16);
			pending = new byte[][] { prf(iv, "GMP-3 anahtarlar".getBytes(), seed, 32), iv };
		} else {
			boolean ok = false;
			try {
				byte[] c = aes(Cipher.DECRYPT_MODE, f.get(0xDF8214), pending);
				ok = c.length == 32;
				for (byte x : c)
					ok &= x == (byte) 0xFF;
			} catch (Exception e) {
			}
			if (ok) {
				byte[] iv = new byte[16];
				for (int i = 0; i < 16; i++)
					iv[i] = (byte) (hostRandom[i] ^ unitRandom[i]);
				secure = new byte[][] { pending[0], iv };
				try (FileWriter w = new FileWriter(new File(dir, "fpsim.keys"))) {
					w.write(Hex.encodeHexString(secure[0], false) + "\n" + Hex.encodeHexString(iv, false) + "\n");
				}
			}
			b.write(tlv(0xDF820D, new byte[] { (byte) (ok ? 0 : 1) }));
		}
		message(type + 0x400, type, b.toByteArray());
	}

	static byte[] prf(byte[] secret, byte[] label, byte[] seed, int n) throws Exception {
		byte[] s = cat(label, seed), a = s, out = new byte[0];
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret, "HmacSHA256"));
		while (out.length < n) {
			a = mac.doFinal(a);
			out = cat(out, mac.doFinal(cat(a, s)));
		}
		return Arrays.copyOf(out, n);
	}

	// ---------- helpers ----------

	byte[][] loadKeys() {
		try (BufferedReader r = new BufferedReader(new FileReader(new File(dir, "fpsim.keys")))) {
			return new byte[][] { Hex.decodeHex(r.readLine().trim()), Hex.decodeHex(r.readLine().trim()) };
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] aes(int mode, byte[] data, byte[][] keys) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(keys[1], 0, 16));
		return c.doFinal(data);
	}

	/** CRC-16/MODBUS (reflected 0xA001, start 0xFFFF): the inner frame. */
	static int crcModbus(byte[] b) {
		return crc(b, 0xFFFF);
	}

	/** CRC-16/ARC (reflected 0xA001, start 0): the outer frame. */
	static int crcArc(byte[] b) {
		return crc(b, 0);
	}

	static int crc(byte[] b, int c) {
		for (byte x : b) {
			c ^= x & 0xFF;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? (c >> 1) ^ 0xA001 : c >> 1;
		}
		return c & 0xFFFF;
	}

	static int tag(byte[] b, int[] p) {
		int t = (b[p[0]] & 0xFF) << 16 | (b[p[0] + 1] & 0xFF) << 8 | (b[p[0] + 2] & 0xFF);
		p[0] += 3;
		return t;
	}

	static byte[] value(byte[] b, int[] p) {
		int l = b[p[0]++] & 0xFF;
		if (l == 0x81)
			l = b[p[0]++] & 0xFF;
		else if (l == 0x82) {
			l = (b[p[0]] & 0xFF) << 8 | (b[p[0] + 1] & 0xFF);
			p[0] += 2;
		}
		byte[] v = Arrays.copyOfRange(b, p[0], p[0] + l);
		p[0] += l;
		return v;
	}

	static Map<Integer, byte[]> parse(byte[] b) {
		Map<Integer, byte[]> m = new HashMap<Integer, byte[]>();
		int[] p = { 0 };
		while (p[0] < b.length)
			m.put(tag(b, p), value(b, p));
		return m;
	}

	static byte[] tlv(int tag, byte[] v) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(tag >> 16);
		o.write(tag >> 8);
		o.write(tag);
		if (v.length < 128)
			o.write(v.length);
		else if (v.length < 256) {
			o.write(0x81);
			o.write(v.length);
		} else {
			o.write(0x82);
			o.write(v.length >> 8);
			o.write(v.length);
		}
		o.write(v, 0, v.length);
		return o.toByteArray();
	}

	static byte[] unsigned(BigInteger x) {
		byte[] b = x.toByteArray();
		return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
	}

	static byte[] cat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}


	static String pad(String s, int n) {
		return String.format("%-" + n + "." + n + "s", s);
	}

	/**
	 * Units as sent, in thousandths: with a dot a decimal ("2.500"), without one ten-thousandths, as
	 * FiscalPrinter reads them; 0 sells the price once (EksikSatisEkleme sells amounts so).
	 */
	static long units(String s) {
		try {
			s = s.trim().replace(',', '.');
			double q = s.contains(".") ? Double.parseDouble(s) : Long.parseLong(s) / 10000.0;
			return q == 0 ? 1000 : Math.round(q * 1000);
		} catch (Exception e) {
			return 1000;
		}
	}

	static long digits(String s) {
		String d = s.replaceAll("[^0-9]", "");
		return d.isEmpty() ? 0 : Long.parseLong(d.length() > 12 ? d.substring(0, 12) : d);
	}

	static String money(long k) {
		return String.format("%s%d,%02d", k < 0 ? "-" : "", Math.abs(k) / 100, Math.abs(k) % 100);
	}

	/** The unit's clock, set: its time runs apart from the host's zone, so it reads back as set in any zone. */
	static SimpleDateFormat clock() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	long num(String k) {
		return Long.parseLong(st.getProperty(k, "0"));
	}

	void set(String k, Object v) {
		st.setProperty(k, "" + v);
	}

	void print(String line) {
		try (FileWriter w = new FileWriter(new File(dir, "fpsim_print.txt"), true)) {
			w.write(line + "\n");
		} catch (IOException e) {
		}
	}

	void save() {
		try (FileOutputStream o = new FileOutputStream(new File(dir, "fpsim.state"))) {
			st.store(o, "fiscal unit stand-in");
		} catch (IOException e) {
		}
	}

	/**
	 * Runs a POS program with the stand-in on its FPTR port: FiscalUnitSim &lt;port&gt; &lt;main class&gt;
	 * [args]. The port name is what GdPos.env gives FPTR.
	 */
	public static void main(String[] args) throws Exception {
		SimPort.register(args[0], new FiscalUnitSim(new File(".")));
		SimPort.chain(args);
	}
}
