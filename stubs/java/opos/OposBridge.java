package opos;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native OPOS bridge and the OPOS control object behind it (the vendor control
 * that drives the real device). One instance is one control of a device class ("Scanner", "MSR" ...).
 * It keeps each property by its OPOS number, answers the methods the NCR*Service classes call with
 * OPOS result codes (0 success, 101 closed, 102 claimed, 103 not claimed, 105 disabled, 106 illegal,
 * 112 timeout, 114 extended; the last one also in property 6, ResultCode) and raises the control's
 * Data, StatusUpdate, Error and OutputComplete events.
 * Input comes from a call, OposBridge.input(deviceName, data), or from a file: when system property
 * opos.input names a folder, the lines of its file <deviceName>.txt are fed once the device is
 * first enabled. Data per device: Scanner a label; MSR "track1|track2|track3" (an empty line is a
 * failed read and raises an ErrorEvent); POSKeyboard a key code; MICR an E13B line "t<transit>t
 * <account>o<serial>"; SignatureCapture points "x,y x,y ..."; Scale a weight (ReadWeight takes it,
 * else the setting opos.weight; with AsyncMode, property 9003, it comes as a DataEvent's status);
 * MotionSensor 1 (motion) or 0; Keylock a key position.
 * Output: POSPrinter text and tones go to OposBridge.output(deviceName) and to the file named by
 * system property opos.out (stdout when unset); for a LineDisplay output() is the text it shows.
 */
public class OposBridge {
	/** The control's events, as a COM event sink receives them. */
	public interface Events {
		void dataEvent(int status);
		void statusUpdateEvent(int data);
		void errorEvent(int resultCode, int resultCodeExtended, int errorLocus, int[] errorResponse);
		void outputCompleteEvent(int outputID);
	}

	static final Map<String, OposBridge> opened = new ConcurrentHashMap<>(), claims = new ConcurrentHashMap<>();
	static final int MOTION = 21001, KEY_POSITION = 4001;
	final String deviceClass;
	final Events events;
	final Map<Integer, Integer> numbers = new HashMap<>();
	final Map<Integer, String> strings = new HashMap<>();
	final Deque<String> queue = new ArrayDeque<>();
	final List<Runnable> held = new ArrayList<>();
	final StringBuilder out = new StringBuilder();
	String name;
	String[] rows = {};
	boolean ready, inputFileRead;
	int weight;

	public OposBridge(String deviceClass, Events events) {
		this.deviceClass = deviceClass;
		this.events = events;
		numbers.put(9, 1);
	}

	/** Feeds one input line to the device opened under this name. */
	public static void input(String deviceName, String data) {
		OposBridge c = opened.get(deviceName);
		if (c == null) throw new IllegalStateException(deviceName + " is not open");
		c.take(data);
	}

	/** What the device put out: printed text and tones, or the text a display shows. */
	public static String output(String deviceName) {
		OposBridge c = opened.get(deviceName);
		if (c == null) return null;
		synchronized (c) {
			return c.rows.length > 0 ? String.join("\n", Arrays.stream(c.rows).map(String::stripTrailing).toList()) : c.out.toString();
		}
	}

	public synchronized int callIntMethod(String method, byte[] types, Object[] args) {
		if (method.equals("GetPropertyNumber")) return n(n(args[0]));
		int rc = call(method, args);
		numbers.put(6, rc);
		return rc;
	}

	public synchronized void callMethod(String method, byte[] types, Object[] args) {
		callIntMethod(method, types, args);
	}

	public synchronized String callStringMethod(String method, byte[] types, Object[] args) {
		if (!method.equals("GetPropertyString")) throw new IllegalArgumentException("no string method " + method);
		return strings.getOrDefault(n(args[0]), "");
	}

	int n(int pid) {
		return numbers.getOrDefault(pid, 0);
	}

	static int n(Object arg) {
		return ((int[]) arg)[0];
	}

	int call(String m, Object[] a) {
		if (m.equals("Open")) return open((String) a[0]);
		if (n(9) == 1) return 101;
		switch (m) {
		case "SetPropertyNumber": return set(n(a[0]), n(a[1]));
		case "Close":
			claims.remove(name, this);
			opened.remove(name, this);
			numbers.clear();
			numbers.put(9, 1);
			queue.clear();
			return 0;
		case "ClaimDevice":
			OposBridge owner = claims.putIfAbsent(name, this);
			if (owner != null && owner != this) return 112;
			numbers.put(1, 1);
			return 0;
		case "ReleaseDevice":
			if (!claims.remove(name, this)) return 106;
			numbers.put(1, 0);
			numbers.put(3, 0);
			return 0;
		}
		if (n(3) == 0) return 105;
		switch (m) {
		case "CheckHealth":
			strings.put(1000001, (n(a[0]) == 1 ? "Internal" : n(a[0]) == 2 ? "External" : "Interactive") + " HCheck: Successful");
			return 0;
		case "DirectIO":
			if (!deviceClass.equals("Scale") || n(a[0]) != 604) return 106;
			((int[]) a[1])[0] = weight;
			return 0;
		case "ClearInput":
			queue.clear();
			numbers.put(12, 0);
			return 0;
		case "ClearOutput":
			return 0;
		}
		switch (deviceClass) {
		case "POSPrinter": return printer(m, a);
		case "LineDisplay": return display(m, a);
		case "Scale":
			if (!m.equals("ReadWeight")) break;
			String w = queue.isEmpty() ? System.getProperty("opos.weight") : queue.poll();
			if (n(9003) != 0) { // AsyncMode: the weight (now or once put in) comes as a DataEvent
				if (w != null) queue.addFirst(w);
				ready = true;
				deliver();
				return 0;
			}
			if (w == null) return 112;
			((int[]) a[0])[0] = weight = Integer.parseInt(w.trim());
			return 0;
		case "ToneIndicator":
			if (m.equals("SoundImmediate")) return emit("TONE\n", 0);
			if (!m.equals("Sound")) break;
			if (n(a[0]) == 0 || n(a[0]) < -1) return 106;
			return emit("TONE x" + n(a[0]) + "\n", 14001);
		case "MICR":
			if (m.equals("BeginInsertion") || m.equals("BeginRemoval") || m.equals("EndRemoval")) return 0;
			if (!m.equals("EndInsertion")) break;
			if (queue.isEmpty()) {
				numbers.put(7, 201);
				return 114;
			}
			ready = true;
			deliver();
			return 0;
		case "SignatureCapture":
			if (!m.equals("BeginCapture") && !m.equals("EndCapture")) break;
			ready = m.equals("BeginCapture");
			deliver();
			return 0;
		case "MotionSensor":
			if (m.equals("WaitForMotion")) return await(() -> n(MOTION) != 0, n(a[0]));
			break;
		case "Keylock":
			int from = n(KEY_POSITION), to = n(a[0]);
			if (m.equals("WaitForKeylockChange")) return await(() -> to == 0 ? n(KEY_POSITION) != from : n(KEY_POSITION) == to, n(a[1]));
			break;
		}
		throw new IllegalArgumentException("no method " + m + " on a " + deviceClass);
	}

	/** Waits until the condition holds (OPOS_SUCCESS) or the timeout in ms ends (OPOS_E_TIMEOUT); -1 waits forever. */
	int await(java.util.function.BooleanSupplier condition, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		try {
			while (!condition.getAsBoolean()) {
				long left = end - System.currentTimeMillis();
				if (timeout >= 0 && left <= 0) return 112;
				wait(timeout < 0 ? 0 : left);
			}
		} catch (InterruptedException e) {
			return 111;
		}
		return 0;
	}

	int open(String deviceName) {
		if (n(9) != 1) return 106;
		name = deviceName;
		opened.put(name, this);
		numbers.put(9, 2);
		strings.put(1000002, deviceClass + " stand-in for OPOS device " + name);
		strings.put(1000003, name);
		int[] d = switch (deviceClass) {
			case "POSPrinter" -> new int[] {8526, 1, 8527, 1, 8016, 42};
			case "LineDisplay" -> new int[] {5008, 20, 5002, 20, 5010, 2, 5016, 2};
			case "Scale" -> new int[] {9001, 15000, 9002, 1};
			case "MSR" -> new int[] {7501, 1, 7003, 7, 7001, 1};
			case "SignatureCapture" -> new int[] {11001, 1000, 11002, 300};
			case "Keylock" -> new int[] {KEY_POSITION, 1, 4002, 3};
			default -> new int[0];
		};
		for (int i = 0; i < d.length; i += 2) numbers.put(d[i], d[i + 1]);
		if (deviceClass.equals("LineDisplay")) {
			rows = new String[n(5010)];
			Arrays.fill(rows, " ".repeat(n(5008)));
		}
		ready = deviceClass.matches("Scanner|MSR|POSKeyboard");
		return 0;
	}

	int set(int pid, int v) {
		if (pid == 3 && v != 0 && n(1) == 0 && !deviceClass.equals("Keylock")) return 103;
		numbers.put(pid, v);
		String dir = System.getProperty("opos.input");
		if (pid == 3 && v != 0 && dir != null && !inputFileRead && Files.exists(Path.of(dir, name + ".txt"))) {
			inputFileRead = true;
			try {
				Files.readAllLines(Path.of(dir, name + ".txt")).forEach(this::take);
			} catch (IOException e) {
				return 111;
			}
		}
		if (pid == 4 && v == 0) {
			List<Runnable> h = new ArrayList<>(held);
			held.clear();
			h.forEach(Runnable::run);
		}
		deliver();
		return 0;
	}

	synchronized void take(String s) {
		if (n(3) == 0) return;
		if (deviceClass.equals("MotionSensor") || deviceClass.equals("Keylock")) {
			int v = Integer.parseInt(s.trim()), pid = deviceClass.equals("Keylock") ? KEY_POSITION : MOTION;
			numbers.put(pid, v);
			fire(() -> events.statusUpdateEvent(pid == MOTION ? (v != 0 ? 1 : 2) : v));
			notifyAll();
			return;
		}
		queue.add(s);
		numbers.put(12, queue.size());
		deliver();
	}

	void fire(Runnable event) {
		if (n(4) != 0) held.add(event);
		else event.run();
	}

	/** Hands queued input to the application while data events are enabled and not frozen. */
	void deliver() {
		while (ready && !queue.isEmpty() && n(3) != 0 && n(2) != 0 && n(4) == 0) {
			String s = queue.poll();
			numbers.put(12, queue.size());
			numbers.put(2, 0);
			if (s.isEmpty()) {
				int[] response = {12};
				events.errorEvent(111, 0, 2, response);
				if (response[0] == 12) queue.clear();
				continue;
			}
			int status = load(s);
			if (n(10) != 0) numbers.put(3, 0);
			if (deviceClass.matches("MICR|Scale")) ready = false;
			events.dataEvent(status);
		}
	}

	/** Sets the data properties for one input and returns the DataEvent status. */
	int load(String s) {
		Matcher m;
		switch (deviceClass) {
		case "Scanner":
			strings.put(1010001, s);
			strings.put(1010002, s);
			numbers.put(10002, s.matches("\\d{13}") ? 104 : s.matches("\\d{8}") ? 103 : s.matches("\\d{12}") ? 101 : 0);
			return 0;
		case "MSR":
			String[] t = (s + "||").split("\\|", -1);
			int status = 0;
			for (int i = 0; i < 3; i++) {
				String v = (n(7003) >> i & 1) != 0 ? t[i] : "";
				strings.put(1007009 + 2 * i, v);
				status |= Math.min(v.length(), 255) << 8 * i;
			}
			if (n(7002) == 0) return status;
			m = Pattern.compile("(\\d+)=(\\d{4})(\\d{3})(.*)").matcher(strings.get(1007011));
			if (m.matches()) for (int i = 0; i < 4; i++) strings.put(new int[] {1007001, 1007002, 1007005, 1007012}[i], m.group(i + 1));
			m = Pattern.compile("B\\d+\\^([^/^]*)/?([^^]*)\\^.*").matcher(strings.get(1007009));
			if (m.matches()) {
				strings.put(1007007, m.group(1).trim());
				strings.put(1007003, m.group(2).trim());
			}
			return status;
		case "Scale":
			return weight = Integer.parseInt(s.trim());
		case "POSKeyboard":
			numbers.put(12001, Integer.parseInt(s.trim()));
			numbers.put(12003, 1);
			return 0;
		case "MICR":
			strings.put(1006005, s);
			m = Pattern.compile("t(\\d+)t(\\d+)o(\\d*).*").matcher(s.replace(" ", ""));
			if (m.matches()) {
				strings.put(1006007, m.group(1));
				strings.put(1006003, m.group(1).substring(0, m.group(1).length() - 1));
				strings.put(1006001, m.group(2));
				strings.put(1006006, m.group(3));
				numbers.put(6001, 1);
				numbers.put(6002, 1);
			}
			return 0;
		default:
			StringBuilder p = new StringBuilder();
			for (String c : s.trim().split("[\\s,]+")) {
				int k = Integer.parseInt(c);
				p.append((char) (k & 0xff)).append((char) (k >> 8 & 0xff));
			}
			strings.put(1011001, s);
			strings.put(1011002, p.toString());
			return 0;
		}
	}

	int printer(String m, Object[] a) {
		if (m.equals("SetBitmap") || m.equals("SetLogo")) return 0;
		if (m.equals("CutPaper")) return emit("---- cut ----\n", 8001);
		if (n(a[0]) != 2) return 106;
		switch (m) {
		case "PrintNormal":
		case "PrintImmediate": return emit((String) a[1], 8001);
		case "PrintTwoNormal": return emit(a[1] + "" + a[2], 8001);
		case "PrintBarCode": return emit("[barcode " + a[1] + "]\n", 8001);
		case "PrintBitmap": return emit("[bitmap " + a[1] + "]\n", 8001);
		case "RotatePrint":
		case "TransactionPrint":
		case "ValidateData": return 0;
		}
		return 106;
	}

	/** Puts text out; with the async mode property set it also raises OutputComplete. */
	int emit(String text, int asyncPid) {
		out.append(text);
		String file = System.getProperty("opos.out");
		if (file == null) System.out.print(text);
		else try (FileWriter w = new FileWriter(file, true)) {
			w.write(text);
		} catch (IOException e) {
			return 111;
		}
		if (asyncPid != 0 && n(asyncPid) != 0) {
			int id = n(5) + 1;
			numbers.put(5, id);
			fire(() -> events.outputCompleteEvent(id));
		}
		return 0;
	}

	int display(String m, Object[] a) {
		switch (m) {
		case "ClearText":
			Arrays.fill(rows, " ".repeat(n(5008)));
			numbers.put(5005, 0);
			numbers.put(5004, 0);
			return 0;
		case "DisplayTextAt":
			if (n(a[0]) >= rows.length || n(a[1]) >= n(5008)) return 106;
			numbers.put(5005, n(a[0]));
			numbers.put(5004, n(a[1]));
			return show((String) a[2]);
		case "DisplayText": return show((String) a[0]);
		case "ScrollText":
			if (n(a[0]) > 2) return 106;
			for (int i = 0; i < n(a[1]); i++) {
				List<String> l = new ArrayList<>(Arrays.asList(rows));
				if (n(a[0]) == 1) { l.remove(0); l.add(" ".repeat(n(5008))); }
				else { l.remove(l.size() - 1); l.add(0, " ".repeat(n(5008))); }
				rows = l.toArray(rows);
			}
			return 0;
		}
		return 106;
	}

	/** Writes text at the cursor, wrapping to the next row. */
	int show(String s) {
		int r = n(5005), c = n(5004), cols = n(5008);
		for (char ch : s.toCharArray()) {
			if (r >= rows.length) break;
			rows[r] = rows[r].substring(0, c) + ch + rows[r].substring(c + 1);
			if (++c == cols) { c = 0; r++; }
		}
		numbers.put(5005, Math.min(r, rows.length - 1));
		numbers.put(5004, r >= rows.length ? cols - 1 : c);
		return 0;
	}
}
