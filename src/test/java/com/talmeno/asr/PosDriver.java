package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Runs the POS (GdPos under the fiscal printer stand-in) from a temporary copy of register/ on the
 * display (xvfb-run) and drives it through its keys, as a cashier would.
 */
class PosDriver {
	Path dir;
	Process pos;
	Robot r;
	String[] wrap = {};
	boolean signOn = true; // false: the test works from the sign-on screen

	String read(String name) throws Exception {
		File f = dir.resolve(name).toFile();
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
	}

	boolean waitFor(String text, int secs) throws Exception {
		return waitFor("LogFile.txt", text, secs);
	}

	boolean waitFor(String file, String text, int secs) throws Exception {
		for (int i = 0; i < secs * 4 && !read(file).contains(text); i++) Thread.sleep(250);
		return read(file).contains(text);
	}

	/**
	 * types s: \n Enter, S subtotal (Shift+F7), T total (Shift+F8), C cash (Shift+F5), K card (Shift+F6), O sign off
	 * (F10). Each key is sent until the POS logs it (Log.verbose): a closed dialog leaves the window
	 * without the focus, and a click on the header gives it back, a key sent meanwhile is lost.
	 */
	void keys(Robot r, String s) throws Exception {
		for (char c : s.toCharArray()) {
			int n = pressed(), shift = "STCK*$".indexOf(c) < 0 ? 0 : 1; // Shift is logged as a key too
			for (int t = 0; pressed() <= n + shift; t++) {
				assertTrue("key " + c, t < 5);
				if (t > 0) {
					r.mouseMove(100, 20);
					r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
					r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
					r.delay(500);
					n = pressed();
				}
				type(r, c);
				for (int w = 0; w < 15 && pressed() <= n + shift; w++) Thread.sleep(100);
			}
		}
	}

	void type(Robot r, char c) {
		int i = "\nSTCO*$K".indexOf(c), k = i < 0 ? KeyEvent.getExtendedKeyCodeForChar(c) : new int[] {KeyEvent.VK_ENTER,
				KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F5, KeyEvent.VK_F10, KeyEvent.VK_8, KeyEvent.VK_4, KeyEvent.VK_F6}[i];
		if (i > 0 && i != 4) r.keyPress(KeyEvent.VK_SHIFT);
		r.keyPress(k);
		r.keyRelease(k);
		if (i > 0 && i != 4) r.keyRelease(KeyEvent.VK_SHIFT);
		r.delay(100);
	}

	int pressed() throws Exception {
		return read("LogFile.txt").split("Key pressed", -1).length;
	}

	/** types s and waits until file holds text */
	void step(Robot r, String s, String file, String text) throws Exception {
		keys(r, s);
		assertTrue(s.trim() + ": " + text, waitFor(file, text, 30));
	}

	/** copies register/ to a temporary folder, where more files may be put before start() */
	PosDriver() throws Exception {
		Path reg = Paths.get(System.getProperty("basedir", "."), "register");
		dir = Files.createTempDirectory("register");
		try (Stream<Path> s = Files.walk(reg)) {
			for (Path p : (Iterable<Path>) s::iterator)
				if (!Files.isDirectory(p)) {
					Path t = dir.resolve(reg.relativize(p).toString());
					Files.createDirectories(t.getParent());
					Files.copy(p, t);
				}
		}
		Files.createFile(dir.resolve("Log.verbose")); // the POS logs each key
	}

	/** starts the POS with the given -D settings and signs cashier 1 on */
	void start(String... props) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList("java", "-cp", System.getProperty("java.class.path")));
		for (String p : props) cmd.add("-D" + p);
		cmd.addAll(java.util.Arrays.asList(wrap)); // a stand-in's main that runs the rest
		cmd.addAll(java.util.Arrays.asList("com.talmeno.fiscalsim.FiscalUnitSim", "SIMFPTR", "com.talmeno.asr.GdPos"));
		pos = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.txt").toFile()).start();
		assertTrue("sign-on screen", waitFor("SET KEY TO [N/R]", 90));
		r = new Robot();
		r.mouseMove(400, 300);
		r.delay(2000);
		if (!signOn) return;
		for (char c : "\n1\n".toCharArray()) type(r, c);
		r.delay(1500); // the password dialog takes the keys without logging them
		for (char c : "12\n".toCharArray()) type(r, c);
		assertTrue("cashier 1 signed on", waitFor("1 No'lu Kasiyer Girisi Onaylandi", 30));
	}

	/** the menus key (v), sent until the POS takes it, then the menu items and dialog keys */
	void menus(String keys) throws Exception {
		int m = read("LogFile.txt").split("Event line", -1).length;
		for (int t = 0; read("LogFile.txt").split("Event line", -1).length == m; t++) {
			assertTrue("menus", t < 6);
			keys(r, "v");
			r.delay(500);
		}
		say(keys);
	}

	/** types keys into dialogs, unlogged: a pause before each, longer before Enter and Esc and after them (the next dialog) */
	void say(String keys) {
		r.delay(2000);
		char p = 0;
		for (char c : keys.toCharArray()) {
			r.delay(c == '\n' || c == 27 ? 1500 : p == '\n' || p == 27 ? 1000 : 150);
			type(r, p = c);
		}
	}

	/** a click (on the window's header it gives the keys back to the POS) */
	void click(int x, int y) {
		r.mouseMove(x, y);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		r.delay(1000);
	}

	/** a message box shown (logged as it is closed) is cleared as a cashier does: CLEAR (Esc) once it is up */
	void clear() throws Exception {
		int n = read("LogFile.txt").split("UYARI EKRANI", -1).length;
		for (int t = 0; read("LogFile.txt").split("UYARI EKRANI", -1).length == n; t++) {
			assertTrue("box cleared", t < 10);
			r.delay(1000);
			type(r, (char) 27);
		}
	}

	/** a card read by the wedge keyboard's reader: F11, track number and data, Enter */
	void swipe(String track) throws Exception {
		click(100, 20); // the focus back from the menu
		int f11 = pressed();
		r.keyPress(KeyEvent.VK_F11);
		r.keyRelease(KeyEvent.VK_F11);
		for (int i = 0; i < 30 && pressed() <= f11; i++) Thread.sleep(100);
		keys(r, track + "\n");
	}

	/** what the store-server stand-in keeps (its state file) */
	java.util.Properties kept() throws Exception {
		java.util.Properties p = new java.util.Properties();
		try (java.io.InputStream in = Files.newInputStream(dir.resolve("lcssim.state"))) { p.load(in); }
		return p;
	}

	/** whether the transaction records hold a line matching re (within 10 s: they are written after the receipt) */
	boolean idc(String re) throws Exception {
		for (int i = 0; i < 40 && !read("data/S_IDC001.DAT").matches("(?s).*" + re + ".*"); i++) Thread.sleep(250);
		return read("data/S_IDC001.DAT").matches("(?s).*" + re + ".*");
	}

	/** the store-server stand-in in this JVM on port 2011, its state (lcssim.state) starting as given */
	com.talmeno.lcssim.LcsServerStub lcs(String state) throws Exception {
		Files.write(dir.resolve("lcssim.state"), state.getBytes());
		com.talmeno.lcssim.LcsServerStub lcs = new com.talmeno.lcssim.LcsServerStub(dir.resolve("lcssim.state").toFile());
		lcs.listen(2011);
		return lcs;
	}

	/** items of price type AD (the amount typed at the sale) put into this folder's item file: barcode (13) and text each */
	void items(String... codeText) {
		HshIo plu = hsh("PLU");
		for (String p : codeText) {
			plu.find(String.format("%16s", p.substring(0, 13)), -1);
			plu.init(String.format("%16s00020001" + "00AD00010000%-20s0    00000000000000000", p.substring(0, 13), p.substring(13)));
			plu.rewrite(plu.recno, 0);
		}
		plu.close();
	}

	/** the hashed file id (16-character key, 80 wide) of this folder's inq/, as the POS opens it */
	HshIo hsh(String id) {
		return new HshIo(id, 16, 80) {
			@Override
			int open(String path, String name, int mode) {
				return super.open(dir.resolve(path).toString(), name, mode);
			}
		};
	}

	/** waits up to secs for a request holding text to reach the store-server stand-in */
	static boolean sent(com.talmeno.lcssim.LcsServerStub lcs, String text, int secs) throws Exception {
		for (int i = 0; i < secs * 4; i++, Thread.sleep(250))
			synchronized (lcs) {
				for (String s : lcs.log) if (s.contains(text)) return true;
			}
		return false;
	}

	void stop() {
		if (pos != null) pos.destroyForcibly();
	}

	/** stops the POS and starts it again in the same folder (the old log moves to LogFile.old) */
	void restart(String... props) throws Exception {
		stop();
		pos.waitFor();
		Files.move(dir.resolve("LogFile.txt"), dir.resolve("LogFile.old"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		start(props);
	}
}
