package com.talmeno.lcssim;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stand-in for the store server (LCS, ports 2011 and 6553) and the EFT server (port 2012) the POS
 * reaches through TcpIo("LCS") / TcpIo("EFT") and NetIo. One request per connection, written whole
 * with no terminator (an "S:" prefix is dropped); the reply, tag first, goes out in one write and the
 * connection closes. Messages ending in F are only recorded. Answers come from the request and from
 * what it keeps: customers (card, phone, points), account and card balances, issued money transfer
 * codes, prepaid/gift card balances, sequence numbers, the registers' journals and records (LAN link).
 * State is kept in memory and saved to lcssim.state (Java properties) in the working directory.
 * Usage: java com.talmeno.lcssim.LcsServerStub [lcsPort [httpPort [eftPort [stateFile]]]]
 * Rules of the stand-in: a one-time password is the last 4 digits of the card or phone it is for;
 * cards and accounts start with a limit of 1000,00 TL (100000); amounts are in kuruş.
 */
public class LcsServerStub {
	static final Charset OEM = Charset.forName("Cp857");
	static final long LIMIT = 100000;
	final Properties st = new Properties();
	final File file;
	public final List<String> log = new ArrayList<>();

	public LcsServerStub(File file) {
		this.file = file;
		try (InputStream in = new FileInputStream(file)) { st.load(in); } catch (IOException e) { }
	}

	public static void main(String[] a) throws Exception {
		int[] port = { 2011, 6553, 2012 };
		for (int i = 0; i < 3 && i < a.length; i++) port[i] = Integer.parseInt(a[i]);
		LcsServerStub srv = new LcsServerStub(new File(a.length > 3 ? a[3] : "lcssim.state"));
		for (int p : port) srv.listen(p);
		System.out.println("LCS/EFT stand-in on 127.0.0.1 ports " + port[0] + ", " + port[1] + ", " + port[2]);
		Thread.currentThread().join(); // the listeners are daemons
	}

	/** Starts a daemon thread serving one port; returns the port bound (0 gives a free one). */
	public int listen(int port) throws IOException {
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (true) try {
				Socket s = ss.accept();
				new Thread(() -> serve(s)).start();
			} catch (IOException e) { return; }
		}, "lcssim " + port);
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	void serve(Socket s) {
		try (Socket so = s) {
			so.setSoTimeout(150);
			InputStream in = so.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			// the request has no terminator: it ends with the stream or after a pause
			for (int n; ; ) {
				try { if ((n = in.read(b)) < 0) break; buf.write(b, 0, n); } catch (SocketTimeoutException e) { if (buf.size() > 0) break; }
			}
			String req = new String(buf.toByteArray(), OEM);
			String rpl = handle(req);
			System.out.println("[REQ] " + req + "\n[RPL] " + rpl);
			if (rpl != null) { so.getOutputStream().write(rpl.getBytes(OEM)); so.getOutputStream().flush(); }
		} catch (IOException e) { System.err.println("lcssim: " + e); }
	}

	// ---------------------------------------------------------------- dispatcher

	/** The reply to one request, null for a send-only message. */
	public synchronized String handle(String req) {
		boolean old = req.startsWith("S:");
		if (old) req = req.substring(2);
		req = req.trim();
		if (req.length() < 3) return null;
		String[] f = (req + " ").split("~", -1);
		f[f.length - 1] = f[f.length - 1].trim();
		String tag = f[0];
		log.add(req);
		String rpl;
		if (tag.startsWith("NL")) rpl = lan(tag, f);
		else if (tag.equals("MT00")) rpl = account(f);
		else if (tag.equals("ME00")) rpl = eft(f);
		else if (tag.equals("MH00")) rpl = prepaid(req);
		else if (tag.equals("MH01")) { put("prepaid.done." + req.substring(5).trim(), "1"); rpl = null; }
		else if (tag.equals("MTK0")) rpl = topUpCounter(f);
		else if (tag.startsWith("EPT2")) rpl = bkm(tag, f);
		else if (tag.equals("MTB0")) rpl = bkmQuery(f);
		else if (tag.startsWith("MSN")) rpl = chance(tag, f);
		else if (tag.equals("MP00") || tag.equals("MPAUTH") || tag.startsWith("MKPY")) rpl = multiCard(tag, f);
		else if (tag.matches("MT1[7-9]|MT2[0-2]|MY1[89]|MN1[7-9]")) rpl = moneyPay(tag, f);
		else if (tag.matches("MN\\d\\d") && !tag.matches("MN1[789]") || tag.equals("MCINFO") || tag.equals("MMINFO")
				|| tag.equals("MX07")) rpl = customer(tag, f);
		else if (tag.equals("MG00")) rpl = refund(f);
		else if (tag.matches("MV[IMACK][01F]")) rpl = vending(tag, f);
		else if (tag.endsWith("F") && !tag.startsWith("MUF") && !tag.startsWith("MKB")) rpl = null;
		else if (tag.startsWith("MIST")) rpl = cardStep(tag, 4, f, "2", "3");
		else if (tag.startsWith("MASK")) rpl = cardStep(tag, 4, f, "3", "1");
		else if (tag.matches("MM[CBMAUYI][0-9A-F]")) rpl = transfer(tag, f);
		else if (tag.matches("MMP[0-2]")) rpl = moneyPayDraw(tag, f);
		else if (tag.startsWith("MKB") || tag.equals("MIF0")) rpl = moneybox(tag, f);
		else if (tag.startsWith("MED")) rpl = giftCard(tag, f);
		else if (tag.equals("MI00")) rpl = "MI00~0~" + installments(req); // the store's promotions for the total's records
		else if (tag.matches("MB0[05]")) rpl = usePoints(tag, f);
		else if (tag.startsWith("MHK")) rpl = exchangeCard(tag, f);
		else rpl = service(tag, f);
		if (old && tag.equals("MN09")) rpl = "S:" + rpl; // the points query looks for its tag as sent
		save();
		return rpl;
	}

	// ---------------------------------------------------------------- state helpers

	String get(String k, String d) { return st.getProperty(k, d); }
	void put(String k, Object v) { st.setProperty(k, String.valueOf(v)); }
	long num(String k, long d) { try { return Long.parseLong(get(k, "" + d).trim()); } catch (NumberFormatException e) { return d; } }

	void save() {
		try (OutputStream out = new FileOutputStream(file)) { st.store(out, "LCS stand-in state"); } catch (IOException e) { }
	}

	/** Next number of a counter, starting at 1. */
	long next(String k) { long n = num("seq." + k, 0) + 1; put("seq." + k, n); return n; }

	/** Value after the first field equal to tag from field `from` on, "" when absent. */
	static String tg(String[] f, String tag, int from) {
		for (int i = from; i + 1 < f.length; i++) if (f[i].trim().equals(tag)) return f[i + 1].trim();
		return "";
	}

	static long amt(String v) {
		try { return Long.parseLong(v.replace(",", "").replace(".", "").trim()); } catch (NumberFormatException e) { return -1; }
	}

	static String at(String[] f, int i) { return i < f.length ? f[i].trim() : ""; }

	static String digits(String s) { return s.replaceAll("\\D", ""); }

	static String now() { return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()); }

	static String otp(String of) { String d = digits(of); return d.length() < 4 ? "0000" : d.substring(d.length() - 4); }

	/** The sequence number answered: one past the request's Q. */
	static String seq(String[] f) { long q = amt(tg(f, "Q", 1)); return q < 0 ? "1" : "" + (q + 1); }

	static String ok(String tag, String[] f, String more) { return tag + "~D~0~" + more + "Q~" + seq(f) + "~"; }

	static String no(String tag, String[] f, String text) { return answer(tag, f, 1, text); }

	/** A reply of status d (2 pending or asked again, 3 a code asked) with the cashier's text. */
	static String answer(String tag, String[] f, Object d, String text) { return tag + "~D~" + d + "~C~" + text + "~Q~" + seq(f) + "~"; }

	/**
	 * Vending machine (MV<step>~M~store~reg~cashier~tran~time~...): the machine's products the register
	 * is asked about (vm.ask = barcodes, vm.batch a reply at a time) and what it reports of them
	 * (vm.plu.<barcode> = name:price, vm.miss.<barcode>), logins, customer cards, boxes sold.
	 */
	String vending(String tag, String[] f) {
		String box = tg(f, "B", 7), d = tg(f, "D", 7);
		if (tag.equals("MVAF") || tag.equals("MVKF")) put("vm.login." + at(f, 3), tag.equals("MVAF") && d.equals("0") ? at(f, 4) : "");
		if (tag.equals("MVCF")) put("vm.card." + tg(f, "S", 7), tg(f, "K", 7) + ":" + box);
		if (tag.equals("MVMF")) put("vm.box." + box, d.equals("0") ? "SOLD" : "FAILED " + tg(f, "A", 7));
		if (tag.endsWith("F")) return null;
		if (tag.equals("MVM0")) { // the basket: all of the box sold, and the box not sold before
			if (!d.equals("0") || get("vm.box." + box, "").equals("SOLD")) return tag + "~D~1~";
			put("vm.box." + box, "BASKET");
			return tag + "~D~0~";
		}
		if (tag.equals("MVM1")) { long n = num("vm.pay." + box, 0) + 1; put("vm.pay." + box, n); return tag + "~D~" + (n < 3 ? 0 : 1) + "~"; } // a failed payment is tried again twice
		for (int i = 7; tag.equals("MVI1") && i + 5 < f.length; i++)
			if (f[i].equals("U")) { put((f[i + 2].equals("0") ? "vm.plu." : "vm.miss.") + f[i + 1], f[i + 3] + ":" + f[i + 4]); i += 5; }
		if (tag.equals("MVI0")) put("vm.todo", get("vm.ask", ""));
		List<String> t = new ArrayList<>(Arrays.asList(get("vm.todo", "").split(",")));
		t.removeIf(String::isEmpty);
		int n = Math.min(t.size(), (int) num("vm.batch", 10));
		StringBuilder u = new StringBuilder(tag + "~D~0~");
		for (String b : t.subList(0, n)) u.append("U~").append(b).append("~");
		put("vm.todo", String.join(",", t.subList(n, t.size())));
		return u.toString();
	}

	// ---------------------------------------------------------------- customers

	/** The customer card for a card or phone number: 16 digits kept, a phone gives 9000 + 10 digits + 00. */
	String card(String key) {
		String d = digits(key);
		if (d.length() == 16) return d;
		if (d.length() >= 10) {
			String c = get("phone." + d.substring(d.length() - 10), "");
			if (c.length() > 0) return c;
		}
		return "";
	}

	String customer(String tag, String[] f) {
		String key = at(f, 1), c = card(key);
		// an invoice customer by tax number (tax.<number> = office~name 1-4~address 1-5): MCINFO~1~number~fields~e-invoice 0~
		if (tag.equals("MCINFO") && get("tax." + key, null) != null) return "MCINFO~1~" + key + "~" + get("tax." + key, "") + "~0~";
		// a new phone number registers a customer (MN01 is the registration with a password)
		if (c.length() == 0 && tag.equals("MN01") && digits(key).length() >= 10) {
			String ph = digits(key); ph = ph.substring(ph.length() - 10);
			c = "9000" + ph + "00";
			put("phone." + ph, c);
			put("cus." + c, "MUSTERI " + ph.substring(6));
			put("pts." + c, 0);
		}
		if (c.length() == 0) // an Istanbulkart (MN34) or Asis card (MN22) by its UID: the customer it was matched to
			c = card(get("stc.MIST." + key + ".cus", get("stc.MASK." + key + ".cus", "")));
		if (c.length() == 0 || get("cus." + c, null) == null)
			return tag + "~" + digits(key) + "~K~2~C~MUSTERI BULUNAMADI~";
		long pts = num("pts." + c, 0);
		// points spent with a customer sale (P~points) leave the card
		long use = amt(tg(f, "P", 2));
		if (use > 0 && use <= pts) put("pts." + c, pts -= use);
		// a customer with a moneybox is registered for it (K 3), KT its balance
		String box = get("box." + c, null), info = "K~" + (box == null ? 1 : 3) + "~C~" + get("cus." + c, "") + "~B~" + pts + "~KT~"
				+ (box == null ? LIMIT - num("acc." + c, 0) : box) + "~";
		if (tag.equals("MN09")) return "MN09~" + c + "~" + pts + "~" + info; // points query: field 2
		return tag.equals("MN01") ? "MN01~" + digits(key) + "~" + at(f, 2) + "~" + c + "~" + info : tag + "~" + c + "~" + info;
	}

	/** MB00 (card) / MB05 (phone)~customer~points~total~…: the points taken off as a total discount (D~discount no~text~amount) */
	String usePoints(String tag, String[] f) {
		String c = card(at(f, 1));
		long use = amt(at(f, 2)), pts = num("pts." + c, 0);
		if (c.isEmpty() || use <= 0 || use > pts) return tag + "~1~C~PUAN YETERSIZ " + pts + "~";
		put("pts." + c, pts - use);
		return tag + "~0~D~00~MONEY PUAN~" + use + "~";
	}

	/** the amount of the records' items the store sells in installments (`taksit`: their codes, `,` between) as GD, else "" */
	String installments(String req) {
		List<String> codes = Arrays.asList(get("taksit", "").split(","));
		long amt = 0;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("S:\\d{3}:\\d{4}:(.{16})([+-])(\\d{4})\\d{4}:(\\d{9})").matcher(req);
		while (m.find()) // code, sign, count, unit price
			if (codes.contains(m.group(1).trim()))
				amt += (m.group(2).equals("-") ? -1 : 1) * Long.parseLong(m.group(3)) * Long.parseLong(m.group(4));
		return amt > 0 ? "GD~" + amt + "~" : "";
	}

	// ---------------------------------------------------------------- account tender (MT00)

	/** MT00~MM~BB~account~number~amount(-1 void)~store~reg~tran~ckr~datetime */
	String account(String[] f) {
		String c = card(at(f, 3));
		if (c.length() == 0) c = card(at(f, 4));
		if (c.length() == 0 || get("cus." + c, null) == null) return "MT00~05~S~HESAP BULUNAMADI~";
		long a = amt(at(f, 5)), used = num("acc." + c, 0);
		if (a == -1) { // void: gives back the last payment of this account
			long last = num("acc.last." + c, 0);
			put("acc." + c, used - last); put("acc.last." + c, 0);
			return "MT00~00~" + String.format("%013d", next("auth")) + "~";
		}
		if (a <= 0) return "MT00~05~S~TUTAR HATALI~";
		if (used + a > LIMIT) return "MT00~51~S~LIMIT YETERSIZ KALAN " + (LIMIT - used) + "~";
		put("acc." + c, used + a); put("acc.last." + c, a);
		put("pts." + c, num("pts." + c, 0) + a / 100);
		return "MT00~00~" + String.format("%013d", next("auth")) + "~";
	}

	// ---------------------------------------------------------------- card payment (ME00)

	/**
	 * ME00~M~B~store~reg~loyalty~type~bank~voidTx~tran~inst~track1~track2~amount~tender|eod~points~total.
	 * Reply ME00~M~B~result~checker~slip~customer text~tx~prov~bank~actual~bank message~ (1 approved).
	 */
	String eft(String[] f) {
		String head = "ME00~" + at(f, 1) + "~" + at(f, 2) + "~", type = at(f, 6);
		if (type.equals("99")) { // end of day: the batch totals
			long n = num("eft.batch.n", 0), sum = num("eft.batch.sum", 0);
			put("eft.batch.n", 0); put("eft.batch.sum", 0);
			return head + "1~~GUN SONU " + now() + "\nISLEM ADEDI: " + n + "\nTOPLAM: " + sum + "~~" + next("eftTx") + "~" + next("prov") + "~0~" + sum + "~~";
		}
		String t2 = at(f, 12), t1 = at(f, 11), pan = digits(t2.split("=")[0]);
		if (pan.length() < 13) pan = digits(t1.length() > 1 ? t1.substring(1).split("\\^")[0] : "");
		if (pan.length() < 13 || !luhn(pan)) return head + "-1~KART NUMARASI HATALI~~~~~~~~";
		long a = amt(at(f, 13)), used = num("card." + pan, 0);
		if (type.equals("1")) { // void of an earlier sale
			String tx = at(f, 8); long was = num("eft.tx." + tx, -1);
			if (was < 0) return head + "-1~ISLEM BULUNAMADI~~~~~~~~";
			put("card." + pan, used - was); put("eft.tx." + tx, -1);
			put("eft.batch.n", num("eft.batch.n", 0) + 1); put("eft.batch.sum", num("eft.batch.sum", 0) - was);
			return head + "1~~IPTAL " + mask(pan) + " " + was + "~~" + tx + "~" + next("prov") + "~0~" + was + "~~";
		}
		if (a <= 0) return head + "-1~TUTAR HATALI~~~~~~~~";
		if (used + a > LIMIT) return head + "-1~LIMIT YETERSIZ~~~~~~~~";
		long tx = next("eftTx"), prov = next("prov");
		String cus = card(at(f, 5));
		if (cus.length() > 0) put("pts." + cus, num("pts." + cus, 0) + a / 100);
		put("card." + pan, used + a); put("eft.tx." + tx, a);
		put("eft.batch.n", num("eft.batch.n", 0) + 1); put("eft.batch.sum", num("eft.batch.sum", 0) + a);
		String slip = "SATIS " + mask(pan) + "\nTUTAR " + a + "\nPROVIZYON " + prov;
		return head + "1~~" + slip + "~" + slip + "~" + tx + "~" + prov + "~" + bank(pan) + "~" + a + "~~";
	}

	static boolean luhn(String pan) {
		int s = 0;
		for (int i = 0; i < pan.length(); i++) {
			int d = pan.charAt(pan.length() - 1 - i) - '0';
			if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
			s += d;
		}
		return s % 10 == 0;
	}

	static String mask(String pan) { return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4); }

	static int bank(String pan) { return Integer.parseInt(pan.substring(1, 3)); }

	// ---------------------------------------------------------------- prepaid cards (MH00, MTK0)

	/** MH00~STX TRCH workplace(10) register(8) phone(10) units(4) track2(40) blank(16) ETX LRC price(15) */
	String prepaid(String req) {
		int p = req.indexOf("TRCH");
		String wp = p < 0 ? "" : req.substring(p + 4, Math.min(req.length(), p + 14)), ph = p < 0 ? "" : req.substring(p + 22, Math.min(req.length(), p + 32)).trim();
		long units = p < 0 ? 0 : amt(req.substring(p + 32, Math.min(req.length(), p + 36)));
		int e = req.indexOf('\u0003');
		long price = e < 0 ? -1 : amt(req.substring(Math.min(req.length(), e + 2)));
		if (digits(ph).length() != 10 || units <= 0 || price <= 0)
			return String.format("MH00~ %-40s~~", "TELEFON/KONTOR HATALI").substring(0, 48);
		String msg = String.format("%010d", next("prepaid"));
		put("prepaid." + msg, ph + ":" + units + ":" + price);
		// fixed layout of 84: tag(5) STX code start at 17, ref at 23, amount at 37, workplace at 56, terminal at 66, message no at 74
		String r = "MH00~\u0002" + String.format("%-11s", "TRCH" + ph.substring(0, 7)) + String.format("%06d", next("prov") % 1000000)
				+ String.format("%014d", Long.parseLong(msg)) + String.format("%011d", price) + String.format("%-8s", units)
				+ String.format("%-10s", wp.trim()) + "SIM00001" + msg;
		return r;
	}

	/** MTK0~sto~reg~tran~ckr~date~time~phone~units~price~customer~seq~op~ ; reply MTK0~?~00~seq~text~ */
	String topUpCounter(String[] f) {
		String ph = at(f, 7);
		long units = amt(at(f, 8)), price = amt(at(f, 9));
		if (digits(ph).replace("0", "").isEmpty() || units <= 0 || price <= 0) return "MTK0~" + at(f, 1) + "~05~~YUKLEME REDDEDILDI~";
		long s = next("mtk");
		put("topup." + s, ph + ":" + units + ":" + price);
		return "MTK0~" + at(f, 1) + "~00~" + s + "~~";
	}

	// ---------------------------------------------------------------- stepped card flows (MIST*, MASK*)

	/**
	 * Tag is header + step letter (Y load, H pay, B balance, K match, A monthly) + index (0 first, 1/2 follow).
	 * The first request of a load or payment asks the POS to read the card (K command, L type); the
	 * follow-up with the reader's answer is approved and moves the card's balance.
	 */
	String cardStep(String tag, int hl, String[] f, String pending, String refused) {
		char step = tag.length() > hl ? tag.charAt(hl) : 'B';
		String idx = tag.length() > hl + 1 ? tag.substring(hl + 1) : "0";
		String cardNo = tg(f, "U", 1), key = "stc." + tag.substring(0, hl) + "." + cardNo;
		if (cardNo.isEmpty() && step != 'K') return no(tag, f, "KART OKUNAMADI");
		long bal = num(key, 0), a = amt(tg(f, "Y", 1));
		String b = "B~" + bal + "~";
		switch (step) {
		case 'B': return ok(tag, f, b);
		case 'K': { // matching with the customer card (M) or phone (G): OTP is its last 4 digits
			String m = tg(f, "M", 1) + tg(f, "G", 1), o = tg(f, "O", 1);
			if (idx.equals("0")) return answer(tag, f, pending, "SIFRE GONDERILDI");
			if (!o.equals(otp(m))) return answer(tag, f, refused, "SIFRE HATALI");
			put(key + ".cus", m);
			return ok(tag, f, "");
		}
		case 'A': // monthly subscription: its price kept per card (.abn) first; once loaded it is recorded (.abn.paid)
			if (idx.equals("0")) return tag + "~D~" + pending + "~Y~" + num(key + ".abn", 0) + "~Q~" + seq(f) + "~";
			if (!tg(f, "K", 1).isEmpty()) {
				if (a != num(key + ".abn", 0)) return answer(tag, f, refused, "TUTAR HATALI");
				put(key + ".abn.paid", a);
				return ok(tag, f, b + "S~ABONMAN " + a + "~");
			}
		default:
			if (tg(f, "K", 1).isEmpty()) // first round: the card must be read by the POS
				return tag + "~D~" + pending + "~K~00B2000000#~L~01~" + b + "Q~" + seq(f) + "~";
			if (a <= 0) return answer(tag, f, refused, "TUTAR HATALI");
			if (step == 'H' && a > bal) return answer(tag, f, refused, "BAKIYE YETERSIZ " + bal);
			bal += step == 'H' ? -a : a;
			put(key, bal);
			return ok(tag, f, "B~" + bal + "~S~" + (step == 'H' ? "ODEME " : "YUKLEME ") + a + " BAKIYE " + bal + "~");
		}
	}

	// ---------------------------------------------------------------- money transfer (MM<type><step>)

	/**
	 * MM + type (C/B remit; M draw cash, then A/U/Y; I cancel) + step ~store~reg~ckr~tran~datetime~fields~S~staff~Q~seq~.
	 * Steps: 0 the amount (T) or the SMS reference (R), 3 the identities and phones (N U G A GT AT) or the reference,
	 * 6 the identity checked, 9 the one-time password (O): the last 4 digits of the sender's phone (remit, cancel) or
	 * the receiver's (draw cash). A remit's 8-digit code (the SMS reference) is issued at step 9, drawn or cancelled once.
	 * Kept: mt.<code> = state (O open, P paid, X cancelled):amount:sender id:receiver id:sender phone:receiver phone.
	 */
	String transfer(String tag, String[] f) {
		char type = tag.charAt(2), step = tag.charAt(3);
		boolean remit = type == 'C' || type == 'B';
		String cur = "mt.cur." + at(f, 1) + "." + at(f, 2), ref = tg(f, "R", 6);
		String[] c = get(cur, "").split(":", -1); // amount:code, or for a remit amount::ids and phones
		if (step == '0' && remit) {
			long a = amt(tg(f, "T", 6));
			if (a <= 0 || a > LIMIT * 10) return no(tag, f, "TUTAR HATALI");
			put(cur, a + ":");
			return ok(tag, f, "K~" + Math.max(500, a / 100) + "~");
		}
		if (step == '0' || step == '3' && type == 'I') { // the reference of an earlier remit
			String[] r = get("mt." + ref, "").split(":", -1);
			if (r.length < 6) return no(tag, f, "REFERANS NO BULUNAMADI");
			if (!r[0].equals("O")) return no(tag, f, r[0].equals("X") ? "TRANSFER IPTAL EDILMIS" : "TRANSFER ODENMIS");
			put(cur, r[1] + ":" + ref);
			return ok(tag, f, "T~" + r[1] + "~E~GONDEREN " + r[2] + "~F~ALICI " + r[3] + "~H~" + r[5] + "~");
		}
		if (c.length < 2) return no(tag, f, "ISLEM BULUNAMADI");
		String[] r = get("mt." + c[1], "").split(":", -1);
		if (step == '3') {
			if (remit) { // the remit's people
				put(cur, c[0] + "::" + tg(f, "N", 6) + ":" + tg(f, "U", 6) + ":" + tg(f, "G", 6) + ":" + tg(f, "A", 6));
				return ok(tag, f, "E~GONDEREN " + tg(f, "N", 6) + "~F~ALICI " + tg(f, "U", 6) + "~H~" + tg(f, "A", 6) + "~J~" + tg(f, "AT", 6) + "~");
			}
			if (r.length < 6 || !tg(f, "N", 6).equals(r[3])) return no(tag, f, "ALICI KIMLIK BILGISI UYUSMUYOR");
			return ok(tag, f, "E~ALICI " + r[3] + "~F~" + r[5] + "~");
		}
		if (step == '6') return ok(tag, f, "");
		String phone = remit ? at(c, 4) : r.length < 6 ? "" : type == 'I' ? r[4] : r[5];
		if (!tg(f, "O", 6).equals(otp(phone))) return no(tag, f, "ONAY KODU HATALI");
		st.remove(cur);
		if (remit) {
			String code = String.format("%08d", (20000000 + next("mt") * 7919) % 100000000);
			put("mt." + code, "O:" + c[0] + ":" + at(c, 2) + ":" + at(c, 3) + ":" + at(c, 4) + ":" + at(c, 5));
			return ok(tag, f, "K~" + Math.max(500, amt(c[0]) / 100) + "~B~TRANSFER KODU " + code + "~Y~ALICI " + at(c, 3) + "~V~" + now() + "~");
		}
		put("mt." + c[1], (type == 'I' ? "X" : "P") + get("mt." + c[1], "").substring(1));
		return ok(tag, f, "B~" + (type == 'I' ? "IPTAL " : "ODEME ") + c[1] + " " + c[0] + "~Y~ALICI " + r[3] + "~V~" + now() + "~");
	}

	/**
	 * Cash drawn with a code made in the MoneyPay app: MMPx~store~reg~ckr~tran~datetime~[M~card~]K~staff~R~code~…~Q~seq~.
	 * The office keeps the app's requests (mpd.<code> = amount:phone, then P: once paid). MMP0 gives the amount (T), MMP1
	 * asks for the password sent to the phone (D 3), MMP2 checks it (the phone's last 4 digits) and pays.
	 */
	String moneyPayDraw(String tag, String[] f) {
		String code = tg(f, "R", 6), r = get("mpd." + code, "");
		String[] v = r.split(":", -1);
		if (v.length < 2) return no(tag, f, "KOD BULUNAMADI");
		if (r.startsWith("P:")) return no(tag, f, "KOD DAHA ONCE KULLANILDI");
		if (tag.equals("MMP0")) return ok(tag, f, "T~" + v[0] + "~F~" + code + "~");
		if (tag.equals("MMP1") || !tg(f, "O", 6).equals(otp(v[1])))
			return answer(tag, f, 3, tag.equals("MMP1") ? "" : "ONAY KODU HATALI ");
		put("mpd." + code, "P:" + r);
		return ok(tag, f, "S~MONEYPAY PARA CEKME KOD " + code + " TUTAR " + v[0] + " " + now() + "~");
	}

	// ---------------------------------------------------------------- games of chance (MSN0, MSN1, MSNF)

	/**
	 * MSNx~store~reg~tran~ckr~datetime~A~category~U~barcode~price~qty~M~customer~[O~otp~]Q~seq~. With a customer card the
	 * sale waits for the one-time password (D 3; the card's last 4 digits). Approved: a coupon number (F under the receipt,
	 * S the slip); MSNF with D 0 keeps the coupon as sold (msn.<coupon> = amount), other results drop it.
	 */
	String chance(String tag, String[] f) {
		String cur = "msn.cur." + at(f, 1) + "." + at(f, 2), m = tg(f, "M", 6), c = get(cur, "");
		int u = Arrays.asList(f).indexOf("U");
		long amount = u < 0 ? -1 : amt(at(f, u + 2)) * amt(at(f, u + 3));
		if (tag.equals("MSNF")) {
			if (!c.isEmpty() && tg(f, "D", 6).equals("0")) put("msn." + c, amount);
			st.remove(cur);
			return null;
		}
		if (amount <= 0) return no(tag, f, "TUTAR HATALI");
		if (m.length() > 0 && !tg(f, "O", 6).equals(otp(m)))
			return tag + "~D~3~O~" + (tag.equals("MSN0") ? "" : "HATALI KOD ! ") + "MUSTERI TELEFONUNA GONDERILEN KODU GIRINIZ~Q~" + seq(f) + "~";
		put(cur, c = String.format("%08d", next("msn")));
		return ok(tag, f, "F~SANS OYUNU KUPON NO " + c + "~S~KUPON " + c + " " + at(f, u + 1) + " ADET " + at(f, u + 3) + " TUTAR " + amount + "~");
	}

	// ---------------------------------------------------------------- moneybox (MKBM*, MKBA*, MIF0)

	/**
	 * MKBA1~sto~reg~ckr~tran~datetime~M~card~A~total~K~change part~ puts the change part (under 5 TL) into the
	 * customer's moneybox, MKBM1~…~M~card~T~amount~A~total~ pays from it (D 0: the one-time password follows,
	 * MKBM2 …~O~otp~, answered with the slip P); MKBA2 checks the password of a transfer asked with D 2 (over
	 * box.otp kuruş). The amount waits in box.wait.<card> until the final MKBAF (D~0) / MKBMF (F~0) books it.
	 * MIF0 (the promo information) is only recorded.
	 */
	String moneybox(String tag, String[] f) {
		String c = card(tg(f, "M", 1)), w = "box.wait." + c;
		if (tag.equals("MIF0")) return null;
		if (tag.endsWith("F")) {
			if (tg(f, tag.equals("MKBAF") ? "D" : "F", 6).equals("0")) put("box." + c, num("box." + c, 0) + num(w, 0));
			st.remove(w);
			return null;
		}
		if (c.isEmpty() || get("box." + c, null) == null) return tag + "~D~1~C~KUMBARA HESABI BULUNAMADI~";
		long box = num("box." + c, 0), a = amt(tg(f, tag.startsWith("MKBA") ? "K" : "T", 6));
		if (tag.endsWith("2")) {
			if (!tg(f, "O", 6).equals(otp(c))) return tag + "~D~1~C~ONAY KODU HATALI~";
			return tag + "~D~0~P~KUMBARAM ODEME " + -num(w, 0) + "\\nKALAN " + (box + num(w, 0)) + "~";
		}
		if (a <= 0 || tag.startsWith("MKBA") && a >= 500) return tag + "~D~1~C~TUTAR HATALI~";
		if (tag.startsWith("MKBM") && a > box) return tag + "~D~1~C~KUMBARA BAKIYESI YETERSIZ " + box + "~";
		put(w, tag.startsWith("MKBA") ? a : -a);
		return tag + "~D~" + (tag.startsWith("MKBA") && a > num("box.otp", 500) ? 2 : 0) + "~";
	}

	// ---------------------------------------------------------------- gift card (MED0..2)

	/** MED0~…~M~customer card~K~~T~tender~total~balance~amount~: the card's balance (D 3: the amount is asked); MED1 with
	 *  the amount: the password sent (D 2); MED2 with it (O): paid (D 0), a wrong one asked again (D 2); MEDF only recorded */
	String giftCard(String tag, String[] f) {
		String c = tg(f, "M", 1), key = "gift." + c;
		if (c.length() < 8) return no(tag, f, "KART NUMARASI HATALI");
		if (get(key, null) == null) put(key, LIMIT / 2);
		int t = Arrays.asList(f).indexOf("T"); // T~tender~total~balance~gift amount
		long bal = num(key, 0), a = t < 0 ? 0 : amt(at(f, t + 4));
		if (tag.equals("MED0")) return tag + "~D~3~B~" + bal + "~Q~" + seq(f) + "~"; // the balance: the amount is asked
		if (a <= 0 || a > bal) return no(tag, f, "BAKIYE YETERSIZ " + bal);
		if (tag.equals("MED1")) return answer(tag, f, 2, "SIFRE GONDERILDI"); // MED2 brings the password (O)
		if (!tg(f, "O", 1).equals(otp(c))) return answer(tag, f, 2, "SIFRE HATALI"); // asked again
		put(key, bal -= a);
		return ok(tag, f, "B~" + bal + "~S~HEDIYE KARTI BAKIYE " + bal + "~");
	}

	// ---------------------------------------------------------------- product exchange card (MHKB, MHK0)

	/** MHKB~sto~reg~ckr~tran~date~R~receipt~ lists the receipt's items still open for cards (the office's list doc.<receipt>,
	 *  U~barcode~qty~text~ …); MHK0~…~R~receipt~BR~card~U~barcode~qty~text~… takes them off it. Reply: tag~status~C~text~U… */
	String exchangeCard(String tag, String[] f) {
		String key = "doc." + at(f, 7);
		String[] it = get(key, "").split("~", -1);
		if (it.length < 4) return tag + "~1~C~BELGE BULUNAMADI~";
		if (tag.equals("MHKB")) return tag + "~0~C~~" + get(key, "");
		long[] left = new long[it.length];
		for (int k = 0; k + 3 < it.length; k += 4) left[k] = amt(it[k + 2]);
		StringBuilder u = new StringBuilder(), rest = new StringBuilder();
		for (int i = 10; i + 3 < f.length && f[i].equals("U"); i += 4) {
			int k = 0;
			while (k + 3 < it.length && !it[k + 1].equals(f[i + 1])) k += 4;
			long q = amt(f[i + 2]);
			if (k + 3 >= it.length || q < 0 || q > left[k]) return tag + "~1~C~" + f[i + 1] + " BELGEDE YOK~";
			left[k] -= q;
			u.append("U~").append(f[i + 1]).append('~').append(q).append('~').append(f[i + 3]).append('~');
		}
		for (int k = 0; k + 3 < it.length; k += 4) rest.append("U~").append(it[k + 1]).append('~').append(left[k]).append('~').append(it[k + 3]).append('~');
		put(key, rest);
		put("hk." + at(f, 9), u);
		return tag + "~0~C~~BR~" + at(f, 9) + "~" + u + "F~URUN DEGISIM KARTI~";
	}

	// ---------------------------------------------------------------- BKM Express (EPT21..23, MTB0)

	/** EPT21~code~sto~reg~tran~date~time~seq~customer~amount~phone~sub~qr~~ asks approval for the code made in the customer's
	 *  app (5 or 6 digits, each taken once), EPT22 asks again; EPT23~situation~sto~reg~tran~… ends it, situation 0 cancels the
	 *  provision. Reply: 1 status (1 approved, 0 refused), 7 sequence, 9 provision, 10 bank, 11 payment number (the office's
	 *  bkm.payment), 12 customer slip, 13 merchant slip, 14 text. */
	String bkm(String tag, String[] f) {
		String tr = "bkm." + at(f, 2) + "." + at(f, 3) + "." + at(f, 4), code = at(f, 1);
		if (tag.equals("EPT23")) {
			if (code.equals("0")) put("bkm.prov." + get(tr, ""), "X");
			return null;
		}
		long a = amt(at(f, 9));
		String t = !code.matches("\\d{5,6}") || a <= 0 ? "ONAY KODU HATALI" : get("bkm.code." + code, null) != null ? "ONAY KODU KULLANILMIS" : null;
		String q = "" + next("bkm");
		if (t != null) return tag + "~0~~~~~~" + q + "~~~~~~~" + t + "~";
		String p = String.format("%06d", next("prov") % 1000000);
		put("bkm.code." + code, p);
		put(tr, p);
		put("bkm.prov." + p, a);
		return tag + "~1~~~~~~" + q + "~~" + p + "~" + get("bkm.bank", "62") + "~" + get("bkm.payment", "4") + "~BKM EXPRESS " + a
				+ "~BKM EXPRESS PROVIZYON " + p + "~~";
	}

	/** MTB0~sto~reg~ckr~tran~datetime~amount~date~provision~ : the paid provision of that amount, reply MTB0~0~B~bank~ */
	String bkmQuery(String[] f) {
		if (!get("bkm.prov." + at(f, 8), "").equals("" + Math.abs(amt(at(f, 6))))) return "MTB0~1~C~ODEME BULUNAMADI~";
		return "MTB0~0~B~" + get("bkm.bank", "62") + "~";
	}

	// ---------------------------------------------------------------- multi-card loading (MP00, MPAUTH)

	/**
	 * MP00~tran~sto~reg~track1~track2~barcode~amount~total~customer : a card (its number leads track 2) takes the amount
	 * while its balance (mc.<card>) with what waits (mc.wait.<card>) stays within LIMIT; reply MP00~0~~info~ (the load
	 * number and the balance after it) or MP00~1~text~. MPAUTH~sto~reg~ckr~tran~M~customer~K~track1~track2~... books what
	 * waits on each card K onto its balance (send-only). Other tags: reply tag~status~error~message (0 done).
	 */
	String multiCard(String tag, String[] f) {
		if (tag.equals("MP00")) {
			String c = at(f, 5).replaceAll("^\\D*(\\d+).*", "$1"); long a = amt(at(f, 7)), b = num("mc." + c, 0), w = num("mc.wait." + c, 0);
			if (c.length() < 16 || a <= 0) return tag + "~1~KART/TUTAR HATALI~";
			if (b + w + a > LIMIT) return tag + "~1~KART LIMITI ASILIYOR, BAKIYE " + b + "~";
			put("mc.wait." + c, w + a);
			return tag + "~0~~YUKLEME " + next("mp") + " KART " + c.substring(0, 6) + "******" + c.substring(12) + " BAKIYE " + (b + w + a) + "~";
		}
		if (tag.equals("MPAUTH")) {
			for (int i = 7; i + 2 < f.length; i++) if (f[i].equals("K")) {
				String c = at(f, i + 2).replaceAll("^\\D*(\\d+).*", "$1");
				put("mc." + c, num("mc." + c, 0) + num("mc.wait." + c, 0));
				st.remove("mc.wait." + c);
			}
			return null;
		}
		long total = 0;
		int n = 0;
		for (int i = 1; i + 1 < f.length; i++) if (f[i].equals("M")) {
			String c = f[i + 1].trim(); long a = amt(at(f, i + 2));
			if (c.length() < 8 || a <= 0) return tag + "~1~KART/TUTAR HATALI " + c + "~~";
			if (tag.equals("MPAUTH")) put("load." + c, num("load." + c, 0) + a);
			total += a; n++;
		}
		if (n == 0) return tag + "~1~KART YOK~~";
		return tag + "~0~~" + n + " KART TOPLAM " + total + "~";
	}

	// ---------------------------------------------------------------- MoneyPay (MT17-MT22, MY18/MY19, MN17-MN19)

	/**
	 * MT17/MN17 issue a QR code for the register (mp.qr.<reg>), read by the customer's wallet (mp.wallet; none yet:
	 * D 2, wait). MT18/MT22 pay with the wallet of the QR shown (used once), MT20 with the card K a customer sale gave,
	 * MT19 with a card K after the one-time password (D 3, then MT21 with O: its last 4 digits). T~payment~amount comes off the card's
	 * balance (mp.<card>, 1000,00 at first); MY18/MY19 load T~amount onto the card K. MN18 (the QR) and MN19 (a card)
	 * give the customer card M (mp.cus.<card>). Reply tag~D~status~C~text~B~qr~K~card~F~agreement~S~slip~Q~seq~.
	 */
	String moneyPay(String tag, String[] f) {
		boolean cus = tag.startsWith("MN");
		String reg = at(f, cus ? 3 : 2), qr = get("mp.qr." + reg, ""), k = tg(f, "K", 6), w = get("mp.wallet", "");
		if (tag.endsWith("17")) {
			put("mp.qr." + reg, qr = "MP" + reg + String.format("%08d", next("mpqr")));
			return ok(tag, f, "B~" + qr + "~");
		}
		if (cus) {
			String c = at(f, 1);
			if (tag.equals("MN18") ? !c.equals(qr) || w.isEmpty() : c.length() < 16 || !luhn(c)) return no(tag, f, "KART/QR HATALI");
			st.remove("mp.qr." + reg);
			if (tag.equals("MN18")) c = w;
			return ok(tag, f, "M~" + get("mp.cus." + c, c) + "~"); // the wallet's customer card
		}
		int t = Arrays.asList(f).indexOf("T");
		long a = amt(at(f, tag.startsWith("MY") ? t + 1 : t + 2));
		if (tag.equals("MT18") || tag.equals("MT22")) {
			if (qr.isEmpty()) return no(tag, f, "QR KOD VERILMEDI");
			if (w.isEmpty()) return answer(tag, f, 2, "QR KOD OKUTULMADI");
			st.remove("mp.qr." + reg);
			k = w;
		} else if (tag.equals("MT21")) k = get("mp.otp." + reg, ""); // the card of the MT19 before
		if (k.length() < 16 || !tag.equals("MT20") && !luhn(k)) return no(tag, f, "KART NUMARASI HATALI"); // MT20: the card MN18 gave
		if (tag.equals("MT19")) { put("mp.otp." + reg, k); return answer(tag, f, 3, "SMS KODUNU GIRINIZ"); }
		if (tag.equals("MT21") && !tg(f, "O", 6).equals(otp(k))) return answer(tag, f, 3, "DOGRULAMA KODU HATALI");
		long bal = num("mp." + k, LIMIT) + (tag.startsWith("MY") ? a : -a);
		if (a <= 0 || bal < 0) return no(tag, f, "BAKIYE YETERSIZ");
		put("mp." + k, bal);
		String m = k.substring(0, 6) + "******" + k.substring(k.length() - 4);
		return ok(tag, f, "K~" + m + "~F~" + next("mpagr") + "~S~MONEYPAY " + (tag.startsWith("MY") ? "YUKLEME " : "ODEME ") + m + " TUTAR " + a
				+ " BAKIYE " + bal + "~");
	}

	// ---------------------------------------------------------------- LAN link (NetIo)

	String lan(String tag, String[] f) {
		String reg = at(f, tag.equals("NL00") ? 2 : 1);
		switch (tag) {
		case "NL00": return "NL00~D~0~H~127.0.0.1~I~" + num("jrn." + reg, 0) + "~";
		case "NL01": { // journal lines from `first` on
			long first = amt(at(f, 2)), held = num("jrn." + reg, 0);
			String lines = String.join("~", Arrays.copyOfRange(f, 3, f.length));
			if (lines.endsWith("~")) lines = lines.substring(0, lines.length() - 1);
			if (first != held + 1) return "NL01~D~1~I~" + held + "~";
			int n = lines.split("\n", -1).length - 1;
			try (Writer w = new OutputStreamWriter(new FileOutputStream("lcssim_jrn" + reg + ".dat", true), OEM)) { w.write(lines); } catch (IOException e) { }
			for (String l : lines.split("\n")) { book((int) amt(reg), l); receipt(l.split(":", -1)); }
			put("jrn." + reg, held + n);
			return "NL01~D~0~I~" + (held + n) + "~";
		}
		case "NL02": {
			String k = get("eod." + reg, "");
			if (k.isEmpty()) return "NL02~D~2~K~0~";
			st.remove("eod." + reg);
			return "NL02~D~0~K~" + k + "~";
		}
		case "NL03": put("state." + reg, at(f, 3)); if (!at(f, 3).equals("0")) put("eod." + reg, at(f, 2)); else st.remove("eod." + reg); return "NL03~D~0~";
		case "NL04": {
			String ckr = at(f, 2), on = get("ckr." + ckr, ""), me = at(f, 4);
			if (at(f, 3).equals("0")) { if (on.equals(me)) st.remove("ckr." + ckr); return "NL04~D~0~"; }
			if (!on.isEmpty() && !on.equals(me)) return "NL04~D~7~C~KASIYER " + on + " KASADA ACIK~";
			put("ckr." + ckr, me);
			return "NL04~D~0~";
		}
		case "NL05": {
			put("mny." + at(f, 2) + "." + reg, amt(at(f, 3)));
			long sum = 0;
			for (String k : st.stringPropertyNames()) if (k.startsWith("mny." + at(f, 2) + ".")) sum += num(k, 0);
			return "NL05~D~0~A~" + sum + "~";
		}
		case "NL06": {
			String nr = at(f, 1);
			if (nr.isEmpty()) return "NL06~D~1~C~FATURA NO BOS~";
			if (get("inv." + nr, null) != null) return "NL06~D~1~C~FATURA DAHA ONCE KULLANILDI~";
			put("inv." + nr, at(f, 3) + ":" + at(f, 2));
			return "NL06~D~0~";
		}
		case "NL07": return fileChunk(at(f, 1), (int) amt(at(f, 2)), at(f, 3).equals("1"));
		case "NL08": {
			String r = get("rec." + at(f, 1) + "." + at(f, 2) + "." + at(f, 3) + "." + at(f, 4), null);
			if (r == null && at(f, 1).equals("T") && at(f, 2).equals("REG")) r = regTotal((int) amt(at(f, 3)), (int) amt(at(f, 4)));
			return r == null ? "NL08~D~2~" : "NL08~D~0~R~" + r + "~";
		}
		case "NL09": {
			String rec = String.join("~", Arrays.copyOfRange(f, 5, f.length));
			put("rec." + at(f, 1) + "." + at(f, 2) + "." + at(f, 3) + "." + at(f, 4), rec.endsWith("~") ? rec.substring(0, rec.length() - 1) : rec);
			return "NL09~D~0~";
		}
		}
		return tag + "~D~1~C~BILINMEYEN ISTEK~";
	}

	/**
	 * Books a journal line of a sale (sto:reg:date:time:tran:line:type:mode+code:ckr:data, the amount last, its sign
	 * ahead of it) into the register's totals tot.<reg>.<key> = trans:items:total, keys as the register's (ic*100+sc):
	 * an item (S) into 0101 with its count. A tender (T, code the tender) waits in held.<reg> for the end (F) of its
	 * transaction, which may come in a later NL01: only the end's code (the data's first two digits, then the item
	 * count) tells a sale from a money job. A sale (GdTrans.tra_total) books its end into 0801 with its item count and
	 * its tenders into (10+tender)01, change without a count; a money job (GdMoney: loan 54, paid in 74, transfer in 83
	 * on sc 2, pickup 55, transfer out 82 on 3, paid out 75 on 4) only its tenders into (10+tender)0sc, each once and
	 * unsigned; the cash count (78) nothing.
	 */
	void book(int reg, String line) {
		String[] l = line.split(":", -1);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(-?)(\\d+)\\s*$").matcher(line);
		if (l.length < 10 || l[7].length() < 3 || l[7].charAt(0) != '1' || !m.find()) return;
		char type = l[6].isEmpty() ? ' ' : l[6].charAt(0);
		long a = Long.parseLong(m.group(1) + m.group(2));
		if (type == 'S') add(reg, 101, Math.max(amt(l[9].replaceAll(".*\\+(\\d{4}).*", "$1")), 0), a);
		String h = get("held." + reg, ""), e = at(l, 10) + "        ";
		if (type == 'T') put("held." + reg, (h.startsWith(l[4] + ";") ? h : l[4] + ";") + l[7].substring(1) + "," + a + ";");
		if (type != 'F') return;
		st.remove("held." + reg);
		int code = (int) amt(e.substring(0, 2)), sc = code == 78 ? 0 : code == 54 || code == 74 || code == 83 ? 2 : code == 55 || code == 82 ? 3 : code == 75 ? 4 : 1;
		if (sc == 1) add(reg, 801, amt(e.substring(2, 8)), a);
		String[] t = h.split(";");
		for (int i = 1; sc > 0 && t[0].equals(l[4]) && i < t.length; i++) {
			long ta = Long.parseLong(t[i].split(",")[1]);
			add(reg, (10 + Integer.parseInt(t[i].split(",")[0])) * 100 + sc, sc > 1 || ta >= 0 ? 1 : 0, sc > 1 ? Math.abs(ta) : ta);
		}
	}

	/** One booking of cnt items and amount a on register key of reg. */
	void add(int reg, int key, long cnt, long a) {
		String k = String.format("tot.%d.%04d", reg, key);
		String[] t = get(k, "0:0:0").split(":");
		put(k, (amt(t[0]) + 1) + ":" + (amt(t[1]) + cnt) + ":" + (amt(t[2]) + a));
	}

	/**
	 * The items of a sale by its receipt barcode (store, register, transaction, date) from its journal lines:
	 * sold.<barcode>.<item>~<unit price>~<. when weighed> = count (thousandths when weighed). The lines of an
	 * online refund (refund.<its own barcode> = the sale's, set by MG00) take their items off that sale; its end (F) closes it.
	 */
	void receipt(String[] l) {
		if (l.length < 11 || l[7].isEmpty() || l[7].charAt(0) != '1') return;
		String own = "refund." + l[0] + l[1] + l[4] + l[2], r = get(own, null);
		if (l[6].equals("F")) st.remove(own);
		java.util.regex.Matcher q = java.util.regex.Pattern.compile("^\\s*(\\S+)([+-])(\\d{4})(\\.\\d{3}|\\d{4})$").matcher(l[9]);
		if (!l[6].equals("S") || !q.find()) return;
		boolean w = q.group(4).startsWith(".");
		long n = w ? Long.parseLong(q.group(3) + q.group(4).substring(1)) : Long.parseLong(q.group(3));
		String k = "sold." + (r != null ? r : l[0] + l[1] + l[4] + l[2]) + "." + q.group(1) + "~" + amt(l[10]) + "~" + (w ? "." : "");
		put(k, num(k, 0) + (r != null || q.group(2).equals("-") ? -n : n));
	}

	/**
	 * MG00~barcode~store~reg~ckr~tran~datetime~…: the sale's items still to refund, reply
	 * MG00~approval (0, 1 refused)~text~customer card~process type (1 receipt)~U~item~unit price~count~…; the refund
	 * (the asking register's transaction) is kept as refund.<its barcode> until its journal lines come.
	 */
	String refund(String[] f) {
		String b = at(f, 1), p = "sold." + b + ".";
		StringBuilder u = new StringBuilder();
		boolean sold = false;
		for (String k : new TreeSet<>(st.stringPropertyNames())) if (k.startsWith(p)) {
			String[] i = k.substring(p.length()).split("~", -1);
			long n = num(k, 0);
			sold = true;
			if (n > 0) u.append("U~").append(i[0]).append('~').append(i[1]).append('~').append(i[2].isEmpty() ? "" + n : String.format("%d.%03d", n / 1000, n % 1000)).append('~');
		}
		if (u.length() == 0) return "MG00~1~" + (sold ? "FISIN IADESI ALINMIS" : "FIS BULUNAMADI " + b) + "~~~";
		put("refund." + at(f, 2) + at(f, 3) + at(f, 5) + at(f, 6).substring(2, Math.min(8, at(f, 6).length())), b);
		return "MG00~0~~~1~" + u;
	}

	/** Record rec (1..) of the register totals, in key order: of register sel, 0 the store's sum; null past the last. */
	String regTotal(int rec, int sel) {
		TreeMap<Integer, long[]> sum = new TreeMap<>();
		for (String k : st.stringPropertyNames()) {
			String[] p = k.split("\\.");
			if (!p[0].equals("tot") || sel > 0 && amt(p[1]) != sel) continue;
			long[] s = sum.computeIfAbsent(Integer.parseInt(p[2]), x -> new long[3]), t = Arrays.stream(get(k, "").split(":")).mapToLong(Long::parseLong).toArray();
			for (int i = 0; i < 3; i++) s[i] += t[i];
		}
		if (rec < 1 || rec > sum.size()) return null;
		Map.Entry<Integer, long[]> e = new ArrayList<>(sum.entrySet()).get(rec - 1);
		long[] s = e.getValue();
		String text = get("regtext." + e.getKey(), String.format("TOPLAM %02d/%d", e.getKey() / 100, e.getKey() % 100));
		return String.format("%04d:%-12.12s:00:0000%7d%8d%11d", e.getKey(), text, s[0], s[1], s[2]);
	}

	/** A chunk of a file under lcsdata/ (a '*' in the name takes the first match). */
	String fileChunk(String path, int off, boolean move) {
		File p = new File("lcsdata", path.replace('\\', '/'));
		File fl = p;
		if (p.getName().contains("*")) {
			String re = p.getName().replace(".", "\\.").replace("*", ".*");
			File[] m = p.getParentFile() == null ? null : p.getParentFile().listFiles((d, n) -> n.matches(re));
			if (m == null || m.length == 0) return "NL07~D~2~";
			Arrays.sort(m);
			fl = m[0];
		}
		if (!fl.isFile()) return "NL07~D~2~";
		try {
			byte[] all = java.nio.file.Files.readAllBytes(fl.toPath());
			int end = Math.min(all.length, Math.max(off, 0) + 2048);
			String chunk = new String(all, Math.min(off, all.length), end - Math.min(off, all.length), OEM);
			if (move && end >= all.length) fl.delete();
			return "NL07~D~0~F~" + fl.getName() + "~L~" + all.length + "~B~" + chunk + "~";
		} catch (IOException e) { return "NL07~D~2~"; }
	}

	// ---------------------------------------------------------------- invoice collection (MFT*)

	/** By what the request holds: nothing, categories K; K, corporations F; F, the open invoices T; T, payment. */
	String invoice(String tag, String[] f) {
		int t = Arrays.asList(f).indexOf("T"), fi = Arrays.asList(f).indexOf("F");
		if (t > 0) {
			String id = at(f, t + 3), key = "inv.open." + id;
			if (get(key, null) == null) return no(tag, f, "FATURA BULUNAMADI VEYA ODENMIS");
			if (amt(at(f, t + 2)) != num(key, -1)) return no(tag, f, "FATURA TUTARI HATALI");
			st.remove(key); // paid
			return ok(tag, f, "A~" + tg(f, "A", 6) + "~O~" + next("prov") + "~H~" + Math.max(100, num(key, 0) / 100) + "~P~FATURA " + id + " " + at(f, t + 2) + "~");
		}
		if (fi > 0) { // the subscriber's open invoices
			String sub = digits(at(f, fi + 3));
			if (sub.length() < 6) return no(tag, f, "ABONE NUMARASI HATALI");
			if (get("inv.sub." + sub, null) == null) { // a new subscriber gets two invoices
				put("inv.sub." + sub, 1);
				for (int i = 1; i <= 2; i++) put("inv.open." + sub + i, 1000 * i + Long.parseLong(sub.substring(sub.length() - 3)));
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= 2; i++) if (get("inv.open." + sub + i, null) != null)
				sb.append("T~").append(new SimpleDateFormat("ddMMyy").format(new Date())).append('~').append(get("inv.open." + sub + i, "")).append('~').append(sub + i).append('~');
			return sb.length() == 0 ? no(tag, f, "ODENMEMIS FATURA YOK") : ok(tag, f, "A~ABONE " + sub + "~" + sb);
		}
		if (Arrays.asList(f).indexOf("K") > 0) return ok(tag, f, "F~ELEKTRIK DAGITIM~1~ABONE NO~6~12~~F~SU IDARESI~2~SOZLESME NO~6~10~~");
		return ok(tag, f, "K~ELEKTRIK~1~K~SU~2~");
	}

	// ---------------------------------------------------------------- services with lists and approvals

	/** Lists of each service: header, list tag and the fields of each entry. */
	static final String[][] LISTS = {
		{ "MTL0", "K~1~TURKCELL~K~2~VODAFONE~K~3~TURK TELEKOM~" },
		{ "MHU0", "K~1~ELEKTRONIK~K~2~OYUNCAK~" },
	};

	/**
	 * The flows built on D/C/Q with tagged fields: TL top-up, digital products, lottery prize, coin
	 * cashing, games of chance, vending machine, product financing, online refund, invoice collection,
	 * PNR, MoneyPay and money-transfer agencies. A step with an amount over the limit or a wrong OTP
	 * is refused; a lottery ticket or invoice is paid once.
	 */
	String service(String tag, String[] f) {
		long a = -1;
		for (String t : new String[] { "T", "Y", "A" }) { long v = amt(tg(f, t, 6)); if (v > 0 && a < 0) a = v; }
		int u = Arrays.asList(f).indexOf("U"); // digital products: A is the category, U~barcode~amount~quantity
		if (tag.startsWith("MUYT") && u > 0) a = amt(at(f, u + 2)) * Math.max(1, amt(at(f, u + 3)));
		int p = Arrays.asList(f).indexOf("A"); // TL top-up: A~barcode~text~amount~id
		if (tag.startsWith("MTL") && p > 0) a = amt(at(f, p + 3));
		if (tag.startsWith("MFT")) return invoice(tag, f);
		String o = tg(f, "O", 6);
		if (tag.startsWith("MU") && !tag.startsWith("MUYT")) { // product financing: O~flag~code, owner M~customer
			// the bank's customer of the reference (pf.<R> = four identity fields~phone): identity checked, a password sent
			String[] c = get("pf." + tg(f, "R", 6), "").split("~");
			if (c.length == 5 && tag.endsWith("0")) return ok(tag, f, "K~1~KB~" + String.join("~", Arrays.copyOf(c, 4)) + "~O~1~");
			o = tg(f, "O", 6).equals("1") ? at(f, Arrays.asList(f).indexOf("O") + 2) : "";
			if (o.length() > 0 && !o.equals(otp(c.length == 5 ? c[4] : tg(f, "M", 6)))) return answer(tag, f, 3, "DOGRULAMA KODU HATALI");
			o = "";
		}
		if (o.length() > 0) { // OTP checks against the card or phone of the request
			String of = tg(f, "K", 6);
			if (of.isEmpty()) of = tg(f, "M", 6);
			if (of.isEmpty()) of = tg(f, "G", 6);
			if (!o.equals(otp(of))) return no(tag, f, "DOGRULAMA KODU HATALI");
		}
		if (a > LIMIT * 10) return no(tag, f, "TUTAR LIMITI ASILDI");
		if (tag.startsWith("MTL1")) {
			String op = tg(f, "K", 6);
			if (op.isEmpty()) return no(tag, f, "OPERATOR SECILMEDI");
			StringBuilder sb = new StringBuilder();
			for (int v : new int[] { 2000, 5000, 10000 }) sb.append("A~" + String.format("869000%s%06d", op, v / 100) + "~" + v / 100 + " TL YUKLEME~" + v + "~" + op + v / 100 + "~");
			return ok(tag, f, sb.toString());
		}
		if (tag.startsWith("MHU1")) {
			String k = tg(f, "K", 6);
			// the category's products as the office set them (pnr.<category> = U~barcode~text~...)
			return k.isEmpty() ? no(tag, f, "KATEGORI SECILMEDI") : ok(tag, f, get("pnr." + k, "U~86912" + k + "001~URUN " + k + "-1~U~86912" + k + "002~URUN " + k + "-2~"));
		}
		for (String[] l : LISTS) if (tag.equals(l[0]) && l[1].length() > 0) return ok(tag, f, l[1]);
		String ref = tg(f, "B", 6); // a ticket, invoice or reference is used once
		if (tag.startsWith("MLP") && ref.length() > 0) {
			if (get("used." + tag.substring(0, 3) + "." + ref, null) != null) return no(tag, f, "DAHA ONCE ODENMIS");
			if (tag.endsWith("2") || tag.equals("MLP0")) put("used." + tag.substring(0, 3) + "." + ref, a);
		}
		StringBuilder more = new StringBuilder();
		if (tag.startsWith("MLP") || tag.startsWith("MPA")) { // a prize from the ticket's last digits, coins as counted
			if (a <= 0) a = digits(ref).length() > 2 ? Long.parseLong(digits(ref).substring(digits(ref).length() - 3)) * 100 : 0;
			if (a <= 0) return no(tag, f, "IKRAMIYE YOK");
			more.append("T~").append(a).append("~K~1~");
		}
		if (tag.equals("MTL2")) more.append("P~").append(tg(f, "G", 6)).append(" NOLU HATTA ").append(a / 100).append(" TL YUKLENDI~");
		if (tag.startsWith("MUYT") || tag.startsWith("MMP")) more.append("H~").append(Math.max(100, Math.max(a, 0) / 100)).append("~");
		more.append("S~").append(tag).append(' ').append(a > 0 ? a : 0).append(' ').append(now()).append("~");
		return ok(tag, f, more.toString());
	}
}
