package com.talmeno.ecrsim;

import java.io.*;
import java.util.*;

import com.talmeno.fiscalsim.SimPort;

/**
 * Stand-in for the loyalty (promotion) engine that com.talmeno.asr.Paro drives on its serial line
 * (the PARO property, or /dev/ttyS&lt;n-1&gt; from TANI), registered as a purejavacomm port through
 * SimPort. Packets are NNN&lt;CMD&gt;data&lt;APCD&gt;CR (APCD: byte sum in Cp857 mod 26 + 'A'); each is
 * answered nnnNNNACK&lt;APCD&gt;CR (NACK on a bad APCD or a bad field), KSTX and ENTX then with their
 * result packet. Its rules: 3 or more of one barcode give 10% off that barcode, a member (UTTP) earns
 * a point per lira, a coupon (TKKP, digits) takes 5% off the total, a card tender of a 4/5 card gets
 * 2% off at authorisation (KSTX). Members' totals are kept in parosim.state, the POS's packets logged
 * in parosim_log.txt (working directory).
 * Run: LoyaltySim &lt;port&gt; &lt;main class&gt; [args].
 */
public class LoyaltySim extends SimPort.Device {
	final File dir;
	final Properties st = new Properties();
	private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
	int no; // own packet number
	String tx = "", member = "", announcement = "";
	final LinkedHashMap<String, long[]> items = new LinkedHashMap<String, long[]>(); // barcode: count, amount
	final List<String> coupons = new ArrayList<String>(), tenders = new ArrayList<String>();

	public LoyaltySim(File dir) {
		this.dir = dir;
		try (FileInputStream in = new FileInputStream(new File(dir, "parosim.state"))) {
			st.load(in);
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		SimPort.register(args[0], new LoyaltySim(new File(".")));
		SimPort.chain(args);
	}

	public synchronized void fromPos(byte[] b, int off, int len) {
		rx.write(b, off, len);
		String a = new String(rx.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
		int cr;
		while ((cr = a.indexOf('\r')) >= 0) {
			String p = a.substring(0, cr);
			a = a.substring(cr + 1);
			if (p.length() < 8 || p.length() <= 11 && p.substring(6).matches("N?ACK.")) // too short, or the POS's ACK / NACK
				continue;
			String nr = p.substring(0, 3), body = p.substring(3, p.length() - 1);
			boolean ok = apcd(p.substring(0, p.length() - 1)) == p.charAt(p.length() - 1);
			String reply = null;
			try {
				reply = ok ? handle(body.substring(0, 4), body.substring(4)) : null;
				ok = ok && reply != null;
			} catch (RuntimeException e) {
				ok = false;
			}
			log(body + (ok ? "" : " NACK"));
			send(String.format("%03d", no) + nr + (ok ? "ACK" : "NACK"));
			if (ok && !reply.isEmpty())
				send(String.format("%03d", no = no % 999 + 1) + body.substring(0, 4) + reply);
		}
		rx.reset();
		rx.write(a.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, a.length());
	}

	void send(String s) {
		s += apcd(s) + "\r";
		synchronized (toPos) {
			toPos.write(s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, s.length());
		}
	}

	static char apcd(String s) {
		int sum = 0;
		for (byte x : s.getBytes(java.nio.charset.Charset.forName("Cp857")))
			sum += x;
		return (char) (sum % 26 + 'A');
	}

	/** null: refused (NACK); "": ACK only; else the result packet's data */
	String handle(String cmd, String d) {
		String[] f = d.split("\\|", -1);
		switch (cmd) {
		case "BEAT": // register|date|customer
			Integer.parseInt(f[0]);
			return "";
		case "STTX": // register (hex)|transaction||1
			tx = f[1];
			items.clear();
			coupons.clear();
			tenders.clear();
			member = "";
			return "";
		case "ITEM": // 01 sell / 02 cancel|barcode|name|count|unit|amount|VAT
		case "PRON": {
			int op = Integer.parseInt(f[0]);
			if (op == 5) // promotion of a tender confirmed: PRON05|card||||amount|0
				return Long.parseLong(f[5].trim()) > 0 ? "" : null;
			long[] v = items.computeIfAbsent(f[1].trim(), k -> new long[2]);
			int sign = op == 1 ? 1 : op == 2 ? -1 : 0;
			v[0] += sign * Long.parseLong(f[3].trim());
			v[1] += sign * Long.parseLong(f[5].trim());
			return "";
		}
		case "TKKP": // coupon number
			if (!d.matches("\\d{4,}") || coupons.contains(d))
				return null;
			coupons.add(d);
			return "";
		case "UTTP": // card|member no|phone|message
			member = !f[1].trim().isEmpty() ? f[1].trim() : f[0].trim();
			return member.isEmpty() ? null : "";
		case "KSTX": { // tender type|card|amount|barcode|points: result|amount|discount|points
			long amt = Long.parseLong(f[2].trim()), dsc = f[1].startsWith("4") || f[1].startsWith("5") ? amt * 2 / 100 : 0;
			return (amt > 0 ? 1 : 0) + "|" + amt + "|" + dsc + "|" + (member.isEmpty() ? 0 : (amt - dsc) / 100);
		}
		case "ODTI": // 01 tender / 02 cancel|sequence|type+sub|amount|card||points|coupon|message
			if (f[0].equals("02"))
				tenders.remove(f[1]);
			else
				tenders.add(f[1]);
			return "";
		case "ENTX": { // packages|items|total: memberNo|message|discountNo|accumulated|total discount (without the items')|barcode|discount...|bonus
			long total = 0, dsc = 0;
			StringBuilder pairs = new StringBuilder();
			for (Map.Entry<String, long[]> e : items.entrySet()) {
				total += e.getValue()[1];
				if (e.getValue()[0] >= 3 && pairs.length() < 300) {
					long x = e.getValue()[1] / 10;
					dsc += x;
					pairs.append(e.getKey()).append('|').append(x).append('|');
				}
			}
			long itemDsc = dsc; // the POS books the item pairs apart: the total field holds the rest
			dsc += coupons.size() * (total - dsc) * 5 / 100;
			long pts = member.isEmpty() ? 0 : (total - dsc) / 100;
			long acc = Long.parseLong(st.getProperty("dsc." + member, "0")) + dsc;
			if (!member.isEmpty()) {
				st.setProperty("pending." + member, dsc + "|" + pts);
				save();
			}
			String msg = total == Long.parseLong(f[2].trim()) ? "INDIRIM " + dsc / 100 + "," + String.format("%02d", dsc % 100) : "TUTAR FARKLI";
			return (member.isEmpty() ? "0" : member) + "|" + msg + "|" + (dsc > 0 ? tx + "-" + coupons.size() : "0") + "|" + acc + "|" + (dsc - itemDsc) + "|"
					+ pairs + (pts > 0 ? "KAZANILAN PUAN " + pts : "0");
		}
		case "ISPT": // transaction closed: the member's discount and points are booked
			if (!member.isEmpty() && st.getProperty("pending." + member) != null) {
				String[] p = st.getProperty("pending." + member).split("\\|");
				st.setProperty("dsc." + member, "" + (Long.parseLong(st.getProperty("dsc." + member, "0")) + Long.parseLong(p[0])));
				st.setProperty("pts." + member, "" + (Long.parseLong(st.getProperty("pts." + member, "0")) + Long.parseLong(p[1])));
				st.remove("pending." + member);
				save();
			}
			Long.parseLong(d.trim());
			items.clear();
			return "";
		case "ISIP": // transaction cancelled
			Long.parseLong(d.trim());
			st.remove("pending." + member);
			save();
			items.clear();
			coupons.clear();
			return "";
		case "DYRU": // announcement
			announcement = d;
			return d.trim().isEmpty() ? null : "";
		}
		return null;
	}

	/** each packet of the POS, a line in parosim_log.txt */
	void log(String l) {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "parosim_log.txt"), true), "ISO-8859-1")) {
			w.write(l + "\n");
		} catch (IOException e) {
		}
	}

	void save() {
		try (FileOutputStream o = new FileOutputStream(new File(dir, "parosim.state"))) {
			st.store(o, "loyalty engine stand-in");
		} catch (IOException e) {
		}
	}
}
