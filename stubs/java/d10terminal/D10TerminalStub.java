package d10terminal;

import d10.ParseFunctions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Hex;

import utils.D10Configuration;

/**
 * Stand-in for the D10 EFT payment terminal on its Ethernet (TCP) link, so the D10 API runs and is
 * tested without the device. It listens on the API's terminal host/port (D10Api.properties
 * EthernetIp/EthernetPort) or on the port given as first argument, and speaks the terminal side of
 * the frames d10.D10Protocol builds: STX | length(2) | serial(12) | tag(3) | BER length | TLV
 * children | CRC-16 | ETX. It ACKs (06) each good frame, NAKs (15) a bad CRC, and a lone EOT (04)
 * ends an exchange. Each reply frame waits for the API's ACK. Replies are computed from the
 * requests: the sale's amount, type and installments, a running STAN and a batch per acquirer,
 * approval and reference numbers, slips, day-end totals, and the ECR options set by configuration.
 */
public class D10TerminalStub {
	static final String SERIAL = "D10STAND0001";
	static final String[] ACQUIRERS = { "0062", "0064", "0046" };
	static final int SALE = 0x01, IPTAL = 0x30, IADE = 0x50;

	/** One transaction; saved once the API's save request (FF8A7B) names it. */
	static class Txn {
		String acq, amount, ref, auth, respCode;
		int type, installments, batch, stan;
		Date time = new Date();
		boolean saved, voided;
		Txn original;
	}

	final ServerSocket server;
	final List<Txn> txns = new ArrayList<>();
	final Map<String, Integer> batches = new TreeMap<>();
	final Map<String, List<String[]>> dayEndSlips = new HashMap<>();
	int ecrOptions, stan;
	String defaultAcq = ACQUIRERS[0];
	Txn last, advanced;
	/** the loyalty card the customer presents with the bank card (its MinID), "" for none */
	public String loyaltyCard = "";
	/** the phone number the customer types on the terminal (info query 6), "" when none is typed */
	public String phone = "";
	/** the UID of the contactless card (İstanbulkart, Asis) held to the terminal, "" for none */
	public String cardUid = "";
	/** the STAN of the payment whose slips the terminal keeps back until they are asked for again (-Dd10terminal.lostslip), 0 for none */
	public int lostSlip = Integer.getInteger("d10terminal.lostslip", 0);

	public D10TerminalStub(String host, int port) throws Exception {
		server = new ServerSocket(port, 5, InetAddress.getByName(host));
		for (String acq : ACQUIRERS)
			batches.put(acq, 1);
		Thread t = new Thread(this::acceptLoop, "d10-terminal-stub");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		D10Configuration.LoadConfig();
		int port = args.length > 0 ? Integer.parseInt(args[0]) : D10Configuration.EthernetPort;
		D10TerminalStub stub = new D10TerminalStub(D10Configuration.EthernetIp, port);
		System.out.println("D10 terminal stand-in listening on " + D10Configuration.EthernetIp + ":" + stub.getPort());
		Thread.currentThread().join();
	}

	void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				new Thread(() -> serve(s)).start();
			} catch (Exception e) {
				log("accept: " + e);
			}
		}
	}

	void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				if (b == 0x04) {
					log("EOT received");
					continue;
				}
				if (b != 0x02)
					continue; // a late ACK or noise between exchanges
				int len = (in.read() << 8) | in.read();
				byte[] body = readN(in, len), crc = readN(in, 2);
				in.read(); // ETX
				byte[] expect = crc(body);
				if (expect[0] != crc[0] || expect[1] != crc[1]) {
					out.write(0x15);
					continue;
				}
				out.write(0x06);
				int tag = ((body[12] & 0xFF) << 16) | ((body[13] & 0xFF) << 8) | (body[14] & 0xFF);
				Map<Integer, byte[]> req = parseTlv(body, 15);
				log(String.format("request %06X %d tags", tag, req.size()));
				List<byte[]> replies;
				synchronized (this) {
					replies = handle(tag, req);
				}
				for (byte[] reply : replies) {
					out.write(reply);
					out.flush();
					if (reply.length == 1)
						break; // EOT: nothing more is sent or awaited
					int ack;
					sock.setSoTimeout(10000);
					try {
						ack = in.read();
					} catch (SocketTimeoutException e) {
						ack = -1;
					}
					sock.setSoTimeout(0);
					if (ack != 0x06) {
						log("no ACK for reply (" + ack + "), exchange ended");
						break;
					}
				}
			}
		} catch (Exception e) {
			log("link closed: " + e);
		}
	}

	List<byte[]> handle(int tag, Map<Integer, byte[]> req) throws Exception {
		List<byte[]> out = new ArrayList<>();
		byte[] seq = req.getOrDefault(0xDF8208, new byte[3]);
		switch (tag) {
		case 0xFF8A70: // configuration
			if (req.containsKey(0xDFEE22))
				ecrOptions = (int) Long.parseLong(Hex.encodeHexString(req.get(0xDFEE22)), 16);
			if (req.containsKey(0xDFEE06))
				defaultAcq = Hex.encodeHexString(req.get(0xDFEE06));
			out.add(frame(0xFF8E70, tlv(0xDF8208, seq), tlv(0xDFEE29, code("0000"))));
			break;
		case 0xFF8A72: { // payment
			if (req.containsKey(0xDFEE02) && (req.get(0xDFEE02)[0] & 0xff) == 0x92) { // the contactless card read: its UID
				out.add(frame(0xFF8A79, tlv(0xDF8208, seq), tlv(0xDFEE67, cardUid.isEmpty() ? null : cardUid.getBytes("ISO-8859-9"))));
				break;
			}
			Txn t = newTxn(req);
			if ((ecrOptions & 0x08) != 0 && t.type != IPTAL && t.type != IADE) {
				// info query option: ask the POS first, the payment ends on its answer (FF8E79)
				advanced = t;
				byte[] points = (ecrOptions & 0x0100) != 0 ? pointInfo(t) : null;
				out.add(frame(0xFF8A79, tlv(0xDF8208, seq), tlv(0xDFEE58, new byte[] { 1 }), tlv(0xDFEE06, code(t.acq)),
						tlv(0xDFEE54, "454360".getBytes("ISO-8859-9")), tlv(0xDFED0B, points),
						tlv(0xDFEE67, loyaltyCard.isEmpty() ? null : loyaltyCard.getBytes("ISO-8859-9"))));
			} else
				out.add(paymentReply(seq, t));
			break;
		}
		case 0xFF8E79: { // the POS's answer to the info query: finish the payment
			if (req.containsKey(0xDFF219)) { // else a command to the contactless card held to it: its status word
				out.add(frame(0xFF8A79, tlv(0xDF8208, seq), tlv(0xDFF220, cardUid.isEmpty() ? null : "9000".getBytes("ISO-8859-9"))));
				break;
			}
			Txn t = advanced;
			advanced = null;
			if (t == null) {
				out.add(new byte[] { 0x04 });
				break;
			}
			if (req.containsKey(0xDFEE0E))
				t.amount = Hex.encodeHexString(req.get(0xDFEE0E));
			if (req.containsKey(0xDFEE02))
				t.type = req.get(0xDFEE02)[0];
			t.installments = req.containsKey(0xDFEE13) ? req.get(0xDFEE13)[0] : 0;
			out.add(paymentReply(seq, t));
			break;
		}
		case 0xFF8A7B: { // save
			Txn t = find(req, false);
			String result = "0041";
			if (t != null && !t.saved && "00".equals(t.respCode)) {
				t.saved = true;
				result = "0000";
				if (t.original != null)
					t.original.voided = true;
			}
			out.add(frame(0xFF8E7B, tlv(0xDF8208, seq), tlv(0xDFEE29, code(result))));
			break;
		}
		case 0xFF8A7E: // print
			if (last != null && last.stan != lostSlip)
				addSlips(out, seq, last, "00".equals(last.respCode) ? 3 : 8);
			out.add(frame(0xFF8E7E, tlv(0xDF8208, seq), tlv(0xDFEE29, code("0000"))));
			break;
		case 0xFF8A75: // day end
			out.add(frame(0xFF8E75, tlv(0xDF8208, seq), tlv(0xDFED0D, dayEnd(req, out, seq))));
			break;
		case 0xFF8A7D: { // bank (application) list
			ByteArrayOutputStream list = new ByteArrayOutputStream();
			for (String acq : ACQUIRERS) {
				list.write(code(acq));
				list.write(code("0000"));
				list.write("01.00.00".getBytes("ISO-8859-9"));
			}
			out.add(frame(0xFF8E7D, tlv(0xDF8208, seq), tlv(0xDFED0F, list.toByteArray())));
			break;
		}
		case 0xFF8A71: // transaction query
			out.add(frame(0xFF8E71, tlv(0xDF8208, seq), tlv(0xDFEE29, code(query(find(req, true))))));
			break;
		case 0xFF8A74: { // extra copy
			int slipType = req.containsKey(0xDFEE1E) ? req.get(0xDFEE1E)[0] : 3;
			String found = "0042";
			if (slipType == 4) {
				List<String[]> lines = dayEndSlips.get(hex(req, 0xDFEE06) + "/" + hex(req, 0xDFEE0A));
				if (lines != null) {
					addSlip(out, seq, 4, lines);
					found = "0000";
				}
			} else {
				Txn t = find(req, true);
				if (t != null) {
					if (t.stan == lostSlip)
						lostSlip = 0; // asked for again: the kept slips go out
					addSlips(out, seq, t, slipType);
					found = "0000";
				}
			}
			out.add(frame(0xFF8E74, tlv(0xDF8208, seq), tlv(0xDFEE29, code(found))));
			break;
		}
		case 0xFF9A71: { // technical reversal: the named transaction no longer counts
			Txn t = find(req, false);
			out.add(frame(0xFF9E71, tlv(0xDF8208, seq), tlv(0xDFEE29, code(t != null && txns.remove(t) ? "0000" : "0040"))));
			break;
		}
		case 0xFF8A7F: // status: 01 while a payment waits for the POS, else 00 (idle)
			out.add(frame(0xFF8E7F, tlv(0xDF8208, seq), tlv(0xDFEE44, new byte[] { (byte) (advanced != null ? 1 : 0) })));
			break;
		case 0xFF8A79: { // info query from the POS
			int type = req.containsKey(0xDFEE58) ? req.get(0xDFEE58)[0] : 0;
			String data = new String(req.getOrDefault(0xDFED1E, new byte[0]), "ISO-8859-9");
			String answer = "{\"BilgiSorguTipi\":" + type + ",\"Acquirer\":\"" + defaultAcq + "\",\"Veri\":\"" + data + "\"}";
			out.add(frame(0xFF8E79, tlv(0xDF8208, seq), tlv(0xDFED1E, answer.getBytes("ISO-8859-9")),
					tlv(0xDFF221, type == 6 && !phone.isEmpty() ? phone.getBytes("ISO-8859-9") : null)));
			break;
		}
		case 0xFF8A78: { // free message: answered with what was received
			String msg = new String(req.getOrDefault(0xDFED1E, new byte[0]), "ISO-8859-9");
			String answer = "{\"Alindi\":" + (msg.isEmpty() ? "null" : msg) + ",\"Uzunluk\":" + msg.length() + "}";
			out.add(frame(0xFF8E78, tlv(0xDF8208, seq), tlv(0xDFED1E, answer.getBytes("ISO-8859-9"))));
			break;
		}
		case 0xFF8A76: // maintenance: runs on the terminal, no reply
			log("maintenance type " + hex(req, 0xDFEE56) + " started");
			break;
		default:
			out.add(new byte[] { 0x04 });
		}
		return out;
	}

	Txn newTxn(Map<Integer, byte[]> req) {
		Txn t = new Txn();
		t.acq = req.containsKey(0xDFEE06) ? hex(req, 0xDFEE06) : defaultAcq;
		t.type = req.containsKey(0xDFEE02) ? req.get(0xDFEE02)[0] : SALE;
		t.amount = req.containsKey(0xDFEE0E) ? hex(req, 0xDFEE0E) : "000000000000";
		t.installments = req.containsKey(0xDFEE13) ? req.get(0xDFEE13)[0] : 0;
		t.batch = batches.computeIfAbsent(t.acq, k -> 1);
		if (t.type == IPTAL) {
			// a void needs an approved sale of this acquirer's open batch with this STAN and amount
			Txn o = null;
			for (Txn x : txns)
				if (x.saved && !x.voided && x.type != IPTAL && x.acq.equals(t.acq) && x.batch == t.batch
						&& req.containsKey(0xDFEE0B) && x.stan == Integer.parseInt(hex(req, 0xDFEE0B))
						&& x.amount.equals(t.amount))
					o = x;
			t.respCode = o == null ? "12" : "00";
			t.original = o;
		} else
			t.respCode = Long.parseLong(t.amount) > 0 ? "00" : "13";
		t.stan = ++stan;
		t.ref = new SimpleDateFormat("yyMMdd").format(t.time) + String.format("%06d", t.stan);
		t.auth = String.format("%06d", (t.stan * 7919L + Long.parseLong(t.amount)) % 1000000);
		txns.add(t);
		last = t;
		return t;
	}

	byte[] paymentReply(byte[] seq, Txn t) throws Exception {
		last = t;
		boolean ok = "00".equals(t.respCode);
		return frame(0xFF8E72, tlv(0xDF8208, seq), tlv(0xDFEE26, t.respCode.getBytes("ISO-8859-9")),
				tlv(0xDFEE29, code("0000")), tlv(0xDFEE59, new byte[] { 1 }), tlv(0xDFEE02, new byte[] { (byte) t.type }),
				tlv(0xDFEE0E, code(t.amount)), tlv(0xDFEE13, t.installments > 0 ? new byte[] { (byte) t.installments } : null),
				tlv(0xDFEE06, code(t.acq)), tlv(0xDFEE0A, code(String.format("%06d", t.batch))),
				tlv(0xDFEE0B, code(String.format("%06d", t.stan))),
				tlv(0xDFEE11, code(new SimpleDateFormat("yyMMdd").format(t.time))),
				tlv(0xDFEE12, code(new SimpleDateFormat("HHmmss").format(t.time))), tlv(0xDFEE08, merchant(t.acq)),
				tlv(0xDFEE09, terminal(t.acq)), tlv(0xDFEE10, "454360******4018".getBytes("ISO-8859-9")),
				tlv(0xDFEE30, t.ref.getBytes("ISO-8859-9")), tlv(0xDFEE1D, ok ? t.auth.getBytes("ISO-8859-9") : null));
	}

	/** Points the card holds: one point type worth 1 % of the amount. */
	byte[] pointInfo(Txn t) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(code("0001"));
		b.write(code(String.format("%012d", Long.parseLong(t.amount) / 100)));
		b.write(String.format("%-20s", "BONUS PUAN").getBytes("ISO-8859-9"));
		return b.toByteArray();
	}

	/** One 39-byte record per acquirer (or the one asked for), then that batch is closed. */
	byte[] dayEnd(Map<Integer, byte[]> req, List<byte[]> out, byte[] seq) throws Exception {
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		for (String acq : batches.keySet()) {
			if (req.containsKey(0xDFEE06) && !acq.equals(hex(req, 0xDFEE06)))
				continue;
			int batch = batches.get(acq), count = 0;
			long total = 0;
			for (Txn t : txns)
				if (t.saved && !t.voided && t.acq.equals(acq) && t.batch == batch && t.type != IPTAL) {
					count++;
					total += (t.type == IADE ? -1 : 1) * Long.parseLong(t.amount);
				}
			rec.write(code(acq));
			rec.write(merchant(acq));
			rec.write(terminal(acq));
			rec.write(code(count > 0 ? "0000" : "0043"));
			rec.write(String.format("%03d", count).getBytes("ISO-8859-9"));
			rec.write(code(String.format("%012d", Math.max(total, 0))));
			rec.write(code(String.format("%06d", batch)));
			List<String[]> lines = new ArrayList<>();
			lines.add(new String[] { "2", "3", "GÜNSONU RAPORU" });
			lines.add(new String[] { "0", "3", ParseFunctions.ParseBankName(Hex.decodeHex(acq)) });
			lines.add(new String[] { "0", "1", "BATCH NO: " + String.format("%06d", batch) });
			lines.add(new String[] { "0", "1", "İŞLEM SAYISI: " + count });
			lines.add(new String[] { "0", "1", "TOPLAM: " + money(String.valueOf(Math.max(total, 0))) });
			dayEndSlips.put(acq + "/" + String.format("%06d", batch), lines);
			if ((ecrOptions & 0x10) == 0)
				addSlip(out, seq, 4, lines);
			batches.put(acq, batch + 1);
		}
		return rec.toByteArray();
	}

	/** The query's answer: 0040 not in the batch, 0042 in it with its slips kept back, else 0000. */
	String query(Txn t) {
		return t == null ? "0040" : t.stan == lostSlip ? "0042" : "0000";
	}

	/** Finds a transaction by acquirer, batch and STAN of the request. */
	Txn find(Map<Integer, byte[]> req, boolean savedOnly) {
		for (Txn t : txns)
			if (t.acq.equals(hex(req, 0xDFEE06)) && String.format("%06d", t.batch).equals(hex(req, 0xDFEE0A))
					&& String.format("%06d", t.stan).equals(hex(req, 0xDFEE0B)) && (t.saved || !savedOnly))
				return t;
		return null;
	}

	/** Slip type 1 merchant, 2 card holder, 3 both, 8 error slip. */
	void addSlips(List<byte[]> out, byte[] seq, Txn t, int slipType) throws Exception {
		if ((ecrOptions & 0x10) != 0)
			return; // the terminal prints its slips itself
		String name = t.type == IPTAL ? "İPTAL" : t.type == IADE ? "İADE" : t.installments > 0 ? "TAKSİTLİ SATIŞ" : "SATIŞ";
		List<String[]> lines = new ArrayList<>();
		lines.add(new String[] { "2", "3", ParseFunctions.ParseBankName(Hex.decodeHex(t.acq)) });
		lines.add(new String[] { "0", "1", "İŞYERİ: " + new String(merchant(t.acq), "ISO-8859-9") });
		lines.add(new String[] { "0", "1", "TERMİNAL: " + new String(terminal(t.acq), "ISO-8859-9") });
		lines.add(new String[] { "0", "1", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(t.time) });
		lines.add(new String[] { "2", "3", name });
		lines.add(new String[] { "0", "1", "KART: 454360******4018" });
		lines.add(new String[] { "2", "2", "TUTAR: " + money(t.amount) });
		if (t.installments > 0)
			lines.add(new String[] { "0", "1", "TAKSİT SAYISI: " + t.installments });
		lines.add(new String[] { "0", "1", String.format("BATCH: %06d STAN: %06d", t.batch, t.stan) });
		lines.add(new String[] { "0", "1", "REF: " + t.ref + (slipType == 8 ? "" : " ONAY: " + t.auth) });
		lines.add(new String[] { "0", "3", slipType == 8 ? "İŞLEM ONAYLANMADI (" + t.respCode + ")" : "İŞLEM ONAYLANDI" });
		for (int type = 1; type <= 2; type++) {
			if (slipType != 3 && slipType != 8 && slipType != type)
				continue;
			List<String[]> copy = new ArrayList<>(lines);
			copy.add(new String[] { "0", "3", type == 1 ? "İŞYERİ NÜSHASI" : "KART SAHİBİ NÜSHASI" });
			addSlip(out, seq, slipType == 8 ? 8 : type, copy);
			if (slipType == 8)
				break;
		}
	}

	/** One FF8A73 frame per block of six lines: [format][align][length][ISO-8859-9 text]. */
	void addSlip(List<byte[]> out, byte[] seq, int type, List<String[]> lines) throws Exception {
		for (int block = 0; block * 6 < lines.size(); block++) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (String[] l : lines.subList(block * 6, Math.min(lines.size(), block * 6 + 6))) {
				byte[] text = l[2].getBytes("ISO-8859-9");
				data.write(Integer.parseInt(l[0]));
				data.write(Integer.parseInt(l[1]));
				data.write(text.length);
				data.write(text);
			}
			out.add(frame(0xFF8A73, tlv(0xDF8208, seq), tlv(0xDFEE1E, new byte[] { (byte) type }),
					tlv(0xDFEE20, new byte[] { (byte) block }), tlv(0xDFEE21, data.toByteArray())));
		}
	}

	static String money(String cents) {
		long c = Long.parseLong(cents);
		return String.format("%d,%02d TL", c / 100, c % 100);
	}

	static byte[] merchant(String acq) throws Exception {
		return ("00000000010" + acq).getBytes("ISO-8859-9");
	}

	static byte[] terminal(String acq) throws Exception {
		return ("D1" + acq + "01").getBytes("ISO-8859-9");
	}

	static String hex(Map<Integer, byte[]> req, int tag) {
		return req.containsKey(tag) ? Hex.encodeHexString(req.get(tag)) : "";
	}

	/** BCD or binary value from its hex digits, e.g. "0042" gives 00 42. */
	static byte[] code(String hexDigits) throws Exception {
		return Hex.decodeHex(hexDigits);
	}

	static byte[] tlv(int tag, byte[] value) throws Exception {
		if (value == null)
			return new byte[0];
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { (byte) (tag >> 16), (byte) (tag >> 8), (byte) tag });
		b.write(berLen(value.length));
		b.write(value);
		return b.toByteArray();
	}

	static byte[] berLen(int len) {
		if (len < 0x80)
			return new byte[] { (byte) len };
		if (len < 0x100)
			return new byte[] { (byte) 0x81, (byte) len };
		return new byte[] { (byte) 0x82, (byte) (len >> 8), (byte) len };
	}

	static byte[] frame(int tag, byte[]... children) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
		for (byte[] c : children)
			data.write(c);
		body.write(SERIAL.getBytes("US-ASCII"));
		body.write(tlv(tag, data.toByteArray()));
		byte[] b = body.toByteArray(), crc = crc(b);
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(new byte[] { 0x02, (byte) (b.length >> 8), (byte) b.length });
		f.write(b);
		f.write(crc);
		f.write(0x03);
		return f.toByteArray();
	}

	/** Children of the message tag: 3-byte tags with BER lengths. */
	static Map<Integer, byte[]> parseTlv(byte[] body, int idx) {
		int[] pos = { idx };
		int end = berLength(body, pos) + pos[0];
		Map<Integer, byte[]> tags = new LinkedHashMap<>();
		while (pos[0] + 3 < end) {
			int tag = ((body[pos[0]] & 0xFF) << 16) | ((body[pos[0] + 1] & 0xFF) << 8) | (body[pos[0] + 2] & 0xFF);
			pos[0] += 3;
			int len = berLength(body, pos);
			byte[] v = new byte[len];
			System.arraycopy(body, pos[0], v, 0, len);
			pos[0] += len;
			tags.put(tag, v);
		}
		return tags;
	}

	static int berLength(byte[] b, int[] pos) {
		int first = b[pos[0]++] & 0xFF;
		if (first < 0x80)
			return first;
		int len = 0;
		for (int i = 0; i < (first & 0x7F); i++)
			len = (len << 8) | (b[pos[0]++] & 0xFF);
		return len;
	}

	/** CRC-16 (polynomial 0xA001, reflected, start 0), most significant byte first. */
	static byte[] crc(byte[] data) {
		int crc = 0;
		for (byte d : data) {
			crc ^= d & 0xFF;
			for (int i = 0; i < 8; i++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
		}
		return new byte[] { (byte) (crc >> 8), (byte) crc };
	}

	static byte[] readN(InputStream in, int n) throws Exception {
		byte[] b = new byte[n];
		for (int i = 0; i < n;) {
			int r = in.read(b, i, n - i);
			if (r < 0)
				throw new java.io.EOFException();
			i += r;
		}
		return b;
	}

	static void log(String msg) {
		System.out.println("[D10 stand-in] " + msg);
	}
}
