package com.talmeno.ecrsim;

import org.apache.commons.codec.binary.Hex;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;

import com.talmeno.fiscalsim.SimPort;

/**
 * Stand-in for the bank ECR card terminal that com.talmeno.asr.YkbPos drives on its serial line
 * (ORTAK_POS, GARANTIPOS), registered as a purejavacomm port through SimPort. Frames are
 * STX 'T' 'R' LEN(2 BCD, whole frame) ID TLV... ETX LRC (XOR after STX through ETX); TLVs have a
 * 2-byte tag and a BCD length (0xF marks a 2-byte length). Each good frame is ACKed (0x06), a bad one
 * NAKed (0x15). Slip frames (0x70) go one per ACK of the POS; an EOT (0x04) of the POS ends the
 * exchange. The card in the reader, the customer's phone and PIN are what the customer presents:
 * -Dbanksim.card, -Dbanksim.phone (empty: the customer cancels), -Dbanksim.pin; -Dbanksim.lostslip: the STAN
 * whose slips don't reach the POS after the approval (they come when asked again, 0x52). STAN, batches,
 * transactions and card points are kept in banksim.state; the basket display goes to
 * banksim_display.txt (both in the working directory).
 * Run: BankTerminalSim &lt;port&gt; &lt;main class&gt; [args], e.g. with FiscalUnitSim as main class.
 */
public class BankTerminalSim extends SimPort.Device {
	static final int[] APPS = { 64, 67, 62 }; // acquirers of the terminal's bank applications
	final File dir;
	final Properties st = new Properties();
	private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
	final LinkedList<byte[]> queue = new LinkedList<byte[]>(); // sent one per ACK of the POS
	byte[] last; // sent when the queue is done: EOT or a closing frame
	int app; // the application of the card read in this session
	boolean shop;
	long basket;

	public BankTerminalSim(File dir) {
		this.dir = dir;
		try (FileInputStream in = new FileInputStream(new File(dir, "banksim.state"))) {
			st.load(in);
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		SimPort.register(args[0], new BankTerminalSim(new File(".")));
		SimPort.chain(args);
	}

	public synchronized void fromPos(byte[] b, int off, int len) {
		rx.write(b, off, len);
		byte[] a = rx.toByteArray();
		int i = 0;
		while (i < a.length && a[i] != 2) {
			int c = a[i++] & 0xFF;
			if (c == 6 || c == 0xFF) // ACK, or the first byte of the newer protocol's acknowledgement
				next();
			else if (c == 4) {
				queue.clear();
				last = null;
			}
		}
		int total = a.length - i < 5 ? 0 : (int) bcd(a, i + 3, 2);
		if (total == 0 || a.length - i < total) {
			keep(a, i);
			return;
		}
		byte[] f = Arrays.copyOfRange(a, i, i + total);
		keep(a, i + total);
		int lrc = 0;
		for (int k = 1; k < total - 1; k++)
			lrc ^= f[k];
		if (total < 8 || f[total - 2] != 3 || (byte) lrc != f[total - 1]) {
			send(new byte[] { 0x15 });
			return;
		}
		send(new byte[] { 6 });
		queue.clear();
		last = null;
		try {
			handle(f[5] & 0xFF, Arrays.copyOfRange(f, 6, total - 2));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void keep(byte[] a, int from) {
		rx.reset();
		rx.write(a, from, a.length - from);
	}

	void next() {
		byte[] m = queue.poll();
		if (m == null && (m = last) != null)
			last = null;
		if (m != null)
			send(m);
	}

	void send(byte[] b) {
		synchronized (toPos) {
			toPos.write(b, 0, b.length);
		}
	}

	// ---------- the commands ----------

	void handle(int id, byte[] body) throws Exception {
		Map<Integer, byte[]> f = parse(body, false);
		switch (id) {
		case 0x87: // protocol version (and model, which turns the basket display on)
			send(frame(0x88, tlv(0x83, new byte[] { 0x42 }), tlv(0x97, "MX925".getBytes())));
			break;
		case 0x51: // default bank: taken, answered with the next id
			st.setProperty("default", "" + num(f, 0x01));
			save();
			send(frame(0x52, tlv(0x01, bcd(defaultApp(), 2)), tlv(0x17, "00".getBytes())));
			break;
		case 0x58: // POS / bank info
			send(frame(0x59, posInfo()));
			break;
		case 0x56:
			send(frame(0x57, tlv(0x17, (loadPosInfo(body) ? "00" : "96").getBytes())));
			break;
		case 0x61:
			if (f.containsKey(0x79))
				shopping(parse(f.get(0x79), true));
			else if ("AP".equals(str(f, 0x02))) { // the card's bank applications, the POS picks one
				ByteArrayOutputStream l = new ByteArrayOutputStream();
				l.write(0x02);
				l.write(bcd(APPS.length, 1));
				for (int a : APPS)
					l.write(bcd(a, 2));
				send(frame(0x68, tlv(0x05, masked().getBytes()), tlv(0x4028, l.toByteArray())));
			} else
				send(cardInfo(defaultApp(), num(f, 0x0e)));
			break;
		case 0x69: {
			int a = (int) num(f, 0x03);
			if (Arrays.stream(APPS).anyMatch(x -> x == a))
				send(cardInfo(a, 0));
			else
				send(new byte[] { 4 }); // no such application on the card
			break;
		}
		case 0x63:
			authorize(f);
			break;
		case 0x65: { // points: the card's balances less what the sale already uses
			long p = points(), bonus = Math.max(0, p - num(f, 0x4c)), firm = Math.max(0, num(f, 0x45) - num(f, 0x4b)),
					cheque = Math.max(0, num(f, 0x46) - num(f, 0x4a));
			send(frame(0x66, tlv(0x47, bcd(cheque, 6)), tlv(0x48, bcd(firm, 6)), tlv(0x49, bcd(bonus, 6)),
					tlv(0x77, bcd(Math.max(0, p / 2 - num(f, 0x78)), 6))));
			break;
		}
		case 0x54:
			endOfDay();
			break;
		case 0x52: { // slip again
			String t = st.getProperty("tx." + num(f, 0x03) + "." + num(f, 0x11));
			if (t == null)
				send(new byte[] { 4 });
			else {
				slips((int) num(f, 0x03), t.split("\\|", -1), "TEKRAR BASIM");
				send(queue.poll());
			}
			break;
		}
		case 0x75: // phone number typed by the customer
			send(phone(0x76));
			break;
		case 0x71: { // phone number and PIN
			String ph = System.getProperty("banksim.phone", "5321234567"), pin = System.getProperty("banksim.pin", "1234");
			send(ph.isEmpty() ? frame(0x72, tlv(0x62, bcd(1, 1)))
					: frame(0x72, tlv(0x2f, ph.getBytes()), tlv(0x63, bcd(Long.parseLong(pin), (pin.length() + 1) / 2))));
			break;
		}
		case 0x94: // UID of the contactless card
			send(frame(0x95, tlv(0x5c, bcd(Long.parseLong(card().substring(8)), 4))));
			break;
		case 0x96: { // a command to the contactless card: it keeps the last data written
			byte[] d = f.get(0x5a), mem = Hex.decodeHex(st.getProperty("ist." + card(), ""));
			if (d != null && d.length > 1 && d[0] == 'W') {
				st.setProperty("ist." + card(), Hex.encodeHexString(Arrays.copyOfRange(d, 1, d.length)));
				save();
			}
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			r.write(d != null && d.length > 0 && d[0] == 'R' ? mem : new byte[0]);
			r.write(0x90);
			r.write(0);
			send(frame(0x97, tlv(0x5b, r.toByteArray())));
			break;
		}
		}
	}

	/** the basket display and the customer sub-commands (trigger with tag 0x79, one-byte tags) */
	void shopping(Map<Integer, byte[]> s) throws IOException {
		int sub = (int) num(s, 0x0d);
		String d = s.containsKey(0x11) ? new String(s.get(0x11), "ISO-8859-1") : "";
		if (sub == 6) {
			shop = true;
			basket = 0;
			display("--- ALISVERIS ---");
		} else if (sub == 8 && d.length() >= 85) { // name 32, discount name 20, sign 1, price, discount, VAT, total 8 each
			String name = field(d, 0, 32), price = field(d, 53, 8), vat = field(d, 69, 8), tot = field(d, 77, 8);
			if (name.isEmpty() && !vat.isEmpty())
				display("ARA TOPLAM " + tot + " KDV " + vat + (amount(tot) == basket ? "" : " (EKRAN " + money(basket) + ")"));
			else {
				long p = amount(price) * (d.charAt(52) == '1' ? -1 : 1);
				basket += p;
				display(String.format("%-32s%9s", name.isEmpty() ? field(d, 32, 20) : name, money(p)) + " TOPLAM " + money(basket));
			}
		} else if (sub == 7) {
			shop = false;
			display("--- KAPANDI " + money(basket) + " ---");
		} else if (sub == 4)
			send(phone(0x76));
		else if (sub == 5)
			send(shop ? frame(0x76, tlv(0x51, String.format("%-20s", card()).replace(' ', '0').getBytes())) : cardInfo(defaultApp(), 0));
	}

	byte[] phone(int id) throws IOException {
		String ph = System.getProperty("banksim.phone", "5321234567");
		return frame(id, tlv(0x62, bcd(ph.isEmpty() ? 1 : 0, 1)), tlv(0x61, ph.getBytes()));
	}

	byte[] cardInfo(int acq, long amount) throws IOException {
		app = acq;
		return frame(0x62, tlv(0x03, bcd(acq, 2)), tlv(0x04, bcd(acq, 2)), tlv(0x05, masked().getBytes()), tlv(0x07, bcd(949, 2)),
				tlv(0x09, bcd(5, 1)), tlv(0x16, bcd(1, 1)), tlv(0x0e, bcd(amount, 6)), tlv(0x28, bcd(points(), 6)),
				tlv(0x29, bcd(points(), 6)));
	}

	/** sale (1), void (2), refund (3); sub type 4 installments, 16 paid with points */
	void authorize(Map<Integer, byte[]> f) throws IOException {
		int main = (int) num(f, 0x0c), sub = (int) num(f, 0x0d), inst = (int) num(f, 0x22), acq = app == 0 ? defaultApp() : app;
		long amt = num(f, 0x0e) % 100000000000L, stanRef = num(f, 0x11);
		String rc = "00", err = "ONAYLANDI", card = card(), orig = null;
		if (main == 2) { // the sale to void: by STAN, or the last one of this amount in the open batch
			for (String k : st.stringPropertyNames())
				if (k.startsWith("tx." + acq + ".")) {
					String[] t = st.getProperty(k).split("\\|", -1);
					if (t[0].equals("1") && t[7].equals("") && (stanRef > 0 ? t[3].equals("" + stanRef)
							: Long.parseLong(t[1]) == amt && t[5].equals(st.getProperty("batch." + acq, "1")))
							&& (orig == null || Long.parseLong(t[3]) > Long.parseLong(orig.split("\\|")[3])))
						orig = st.getProperty(k);
				}
			if (orig == null) {
				rc = "25";
				err = "ISLEM BULUNAMADI";
			} else {
				amt = Long.parseLong(orig.split("\\|")[1]);
				card = orig.split("\\|")[4];
			}
		} else if (amt <= 0) {
			rc = "13";
			err = "GECERSIZ TUTAR";
		} else if (sub == 4 && (inst < 2 || inst > 12)) {
			rc = "57";
			err = "TAKSIT SAYISI HATALI";
		} else if (sub == 16 && points() < amt) {
			rc = "51";
			err = "YETERSIZ PUAN";
		}
		long stan = Long.parseLong(st.getProperty("stan", "0")) + (rc.equals("00") ? 1 : 0);
		String batch = st.getProperty("batch." + acq, "1"), auth = rc.equals("00") ? String.format("%06d", (stan * 7919 + amt) % 1000000) : "";
		String date = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		if (rc.equals("00")) {
			st.setProperty("stan", "" + stan);
			String[] t = { "" + main, "" + amt, "" + inst, "" + stan, card, batch, auth, "", date, "" + sub };
			st.setProperty("tx." + acq + "." + stan, String.join("|", t));
			long pts = amt / 100 * (main == 1 ? 1 : -1);
			if (main == 2) {
				String[] o = orig.split("\\|", -1);
				o[7] = "" + stan;
				st.setProperty("tx." + acq + "." + o[3], String.join("|", o));
			}
			st.setProperty("points." + card, "" + Math.max(0, points(card) + (sub == 16 && main == 1 ? -amt : pts)));
			save();
			if (!t[3].equals(System.getProperty("banksim.lostslip"))) // the slips of that STAN are lost on the line
				slips(acq, t, "");
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] x : new byte[][] { tlv(0x0c, bcd(main, 1)), tlv(0x0d, bcd(sub, 1)), tlv(0x03, bcd(acq, 2)),
				tlv(0x05, mask(card).getBytes()), tlv(0x0e, bcd(amt, 6)), tlv(0x19, bcd(rc.equals("00") ? amt : 0, 6)),
				tlv(0x17, rc.getBytes()), tlv(0x10, auth.getBytes()), tlv(0x11, bcd(stan, 3)), tlv(0x1a, bcd(Long.parseLong(batch), 3)),
				tlv(0x12, String.format("%04d%08d", Long.parseLong(batch), stan).getBytes()), tlv(0x1b, merchant(acq).getBytes()),
				tlv(0x1c, terminal(acq).getBytes()), tlv(0x1d, date.getBytes()), tlv(0x16, bcd(1, 1)), tlv(0x32, err.getBytes()) })
			b.write(x);
		send(frame(0x64, b.toByteArray()));
		if (!rc.equals("00") || queue.isEmpty())
			last = new byte[] { 4 };
	}

	/** merchant (1) and customer (2) copy of a transaction: main|amount|inst|STAN|card|batch|auth|voidedBy|date|sub */
	void slips(int acq, String[] t, String note) throws IOException {
		String kind = t[0].equals("1") ? (t[9].equals("16") ? "PUAN ILE SATIS" : "SATIS") : t[0].equals("2") ? "IPTAL" : "IADE";
		for (int copy = 1; copy <= 2; copy++) {
			StringBuilder s = new StringBuilder();
			line(s, "BANKA " + acq + (note.isEmpty() ? "" : "  " + note));
			line(s, "ISYERI " + merchant(acq) + " T " + terminal(acq));
			line(s, t[8].substring(4, 6) + "." + t[8].substring(2, 4) + ".20" + t[8].substring(0, 2) + " " + t[8].substring(6, 8) + ":"
					+ t[8].substring(8, 10) + "  BATCH " + t[5] + " STAN " + t[3]);
			line(s, mask(t[4]));
			line(s, kind + (Integer.parseInt(t[2]) > 1 ? " " + t[2] + " TAKSIT" : ""));
			line(s, "TUTAR: " + money(Long.parseLong(t[1])) + " TL");
			line(s, "ONAY KODU " + t[6]);
			line(s, copy == 1 ? "ISYERI NUSHASI" : "MUSTERI NUSHASI");
			slip(copy, s);
		}
		last = new byte[] { 4 };
	}

	/** queues a slip (copy 1 merchant, 2 customer) in two blocks: block 1 starts it (its first 3 lines), block 2 ends it */
	void slip(int copy, StringBuilder s) throws IOException {
		for (int b = 1; b <= 2; b++)
			queue.add(frame(0x70, tlv(0x40, bcd(copy, 1)), tlv(0x41, bcd(b, 1)),
					tlv(0x42, s.substring(b == 1 ? 0 : 123, b == 1 ? 123 : s.length()).getBytes("ISO-8859-1"))));
	}

	/** one slip per application with the totals of its open batch; the batch is then closed */
	void endOfDay() throws IOException {
		String day = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
		for (int acq : APPS) {
			String batch = st.getProperty("batch." + acq, "1");
			long[] n = new long[4], sum = new long[4];
			for (String k : st.stringPropertyNames())
				if (k.startsWith("tx." + acq + ".")) {
					String[] t = st.getProperty(k).split("\\|", -1);
					if (t[5].equals(batch)) {
						int m = Integer.parseInt(t[0]);
						n[m]++;
						sum[m] += Long.parseLong(t[1]);
					}
				}
			StringBuilder s = new StringBuilder();
			line(s, "GUN SONU RAPORU  BANKA " + acq);
			line(s, "ISYERI " + merchant(acq) + " T " + terminal(acq));
			line(s, day + "  BATCH " + batch);
			if (n[1] + n[2] + n[3] == 0)
				line(s, "ISLEM YOK");
			line(s, String.format("SATIS %4d %15s", n[1], money(sum[1])));
			line(s, String.format("IPTAL %4d %15s", n[2], money(sum[2])));
			line(s, String.format("IADE  %4d %15s", n[3], money(sum[3])));
			line(s, String.format("NET       %15s", money(sum[1] - sum[2] - sum[3])));
			slip(2, s);
			st.setProperty("batch." + acq, "" + (Integer.parseInt(batch) + 1));
		}
		save();
		last = frame(0x55, tlv(0x17, "00".getBytes()));
		send(queue.poll());
	}

	/** 0x59 body: header, block length, connection type, 5 addresses, count, 53 bytes per application, 1 spare */
	byte[] posInfo() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { 0, 1, 0, (byte) (82 + 53 * APPS.length - 3), 1 });
		for (String ip : new String[] { "127.0.0.1", "255.0.0.0", "127.0.0.1", "127.0.0.1", "127.0.0.1" })
			b.write(String.format("%-15s", ip).getBytes());
		b.write(bcd(APPS.length, 1));
		for (int a : APPS) {
			b.write(bcd(a, 2));
			b.write(String.format("%-15s", merchant(a)).getBytes());
			b.write(terminal(a).getBytes());
			b.write(bcd(1, 1));
			b.write(String.format("%-15s%05d", "127.0.0.1", 20010).getBytes());
			b.write(bcd(Long.parseLong(st.getProperty("batch." + a, "1")), 3));
			b.write(new byte[] { 1, 0, 0, 0 });
		}
		b.write(0);
		return b.toByteArray();
	}

	/** takes the batch numbers back from saved POS info; false when it is not the info of these applications */
	boolean loadPosInfo(byte[] d) {
		if (d.length < 81 || bcd(d, 80, 1) != APPS.length || d.length < 81 + 53 * APPS.length)
			return false;
		for (int i = 0; i < APPS.length; i++)
			if (bcd(d, 81 + 53 * i, 2) != APPS[i])
				return false;
		for (int i = 0; i < APPS.length; i++)
			st.setProperty("batch." + APPS[i], "" + bcd(d, 81 + 53 * i + 46, 3));
		save();
		return true;
	}

	// ---------- helpers ----------

	String card() {
		return System.getProperty("banksim.card", "4543600000004018");
	}

	String masked() {
		return mask(card());
	}

	/** a bank card's number masked; a customer (loyalty) card, BIN 9, is no bank card and goes whole */
	static String mask(String c) {
		return c.length() < 10 || c.startsWith("9") ? c : c.substring(0, 6) + "******" + c.substring(c.length() - 4);
	}

	long points() {
		return points(card());
	}

	long points(String c) {
		return Long.parseLong(st.getProperty("points." + c, "0"));
	}

	int defaultApp() {
		int d = Integer.parseInt(st.getProperty("default", "0"));
		return Arrays.stream(APPS).anyMatch(x -> x == d) ? d : APPS[0];
	}

	static String merchant(int acq) {
		return String.format("%010d", 1000000 + acq);
	}

	static String terminal(int acq) {
		return String.format("TS%06d", acq);
	}

	static String money(long v) {
		return String.format("%s%d,%02d", v < 0 ? "-" : "", Math.abs(v) / 100, Math.abs(v) % 100);
	}

	static long amount(String s) {
		try {
			return Math.round(Double.parseDouble(s.replace(".", "").replace(',', '.')) * 100);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String field(String d, int from, int len) {
		return d.substring(from, from + len).replace('\0', ' ').trim();
	}

	/** a slip line: the print attribute (a blank, normal print) and 40 characters */
	static void line(StringBuilder s, String l) {
		s.append(String.format(" %-40.40s", l));
	}

	void display(String l) throws IOException {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "banksim_display.txt"), true), "ISO-8859-1")) {
			w.write(l + "\n");
		}
	}

	void save() {
		try (FileOutputStream o = new FileOutputStream(new File(dir, "banksim.state"))) {
			st.store(o, "bank terminal stand-in");
		} catch (IOException e) {
		}
	}

	static long num(Map<Integer, byte[]> f, int tag) {
		byte[] v = f.get(tag);
		return v == null || v.length == 0 ? 0 : bcd(v, 0, v.length);
	}

	static String str(Map<Integer, byte[]> f, int tag) {
		return f.containsKey(tag) ? new String(f.get(tag)) : "";
	}

	/** fields by tag number (attribute nibble dropped); one-byte tags and binary lengths inside tag 0x79 */
	static Map<Integer, byte[]> parse(byte[] b, boolean small) {
		Map<Integer, byte[]> m = new HashMap<Integer, byte[]>();
		int i = 0;
		while (i + (small ? 2 : 3) <= b.length) {
			int tag = small ? b[i++] & 0xFF : ((b[i++] & 0x0F) << 8) | (b[i++] & 0xFF), len = b[i++] & 0xFF;
			if (!small)
				len = (len & 0xF0) == 0xF0 ? (len & 0x0F) * 100 + (int) bcd(b, i++, 1) : (int) bcd(new byte[] { (byte) len }, 0, 1);
			m.put(tag, Arrays.copyOfRange(b, i, Math.min(b.length, i + len)));
			i += len;
		}
		return m;
	}

	static byte[] tlv(int tag, byte[] d) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(tag >> 8);
		b.write(tag);
		if (d.length > 99) {
			b.write(0xF0 | d.length / 100);
			b.write(bcd(d.length % 100, 1)[0]);
		} else
			b.write(bcd(d.length, 1)[0]);
		b.write(d, 0, d.length);
		return b.toByteArray();
	}

	static byte[] frame(int id, byte[]... parts) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts)
			body.write(p);
		int n = body.size() + 8, lrc = 0;
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(2);
		f.write("TR".getBytes());
		f.write(bcd(n, 2));
		f.write(id);
		body.writeTo(f);
		f.write(3);
		byte[] a = f.toByteArray();
		for (int k = 1; k < a.length; k++)
			lrc ^= a[k];
		f.write(lrc);
		return f.toByteArray();
	}

	static byte[] bcd(long v, int len) {
		byte[] b = new byte[len];
		for (int i = len - 1; i >= 0; i--, v /= 100)
			b[i] = (byte) ((v % 100 / 10) << 4 | v % 10);
		return b;
	}

	static long bcd(byte[] b, int off, int len) {
		long v = 0;
		for (int i = off; i < off + len && i < b.length; i++)
			v = v * 100 + Math.min(9, (b[i] >> 4) & 0x0F) * 10 + Math.min(9, b[i] & 0x0F);
		return v;
	}

}
