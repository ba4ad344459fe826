package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Test;

/**
 * Starts the POS from a copy of register/ on the display (xvfb-run), signs cashier 1 on and runs a
 * sale through the event table: PLU, barcode, quantity, item void, discount, subtotal, total, cash
 * with change, sign off, then the register (X) report from the menus.
 */
public class StartTest {
	Path dir;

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
	 * types s: \n Enter, S subtotal (Shift+F7), T total (Shift+F8), C cash (Shift+F5), O sign off
	 * (F10). Each key is sent until the POS logs it (Log.verbose): a closed dialog leaves the window
	 * without the focus, and a click on the header gives it back, a key sent meanwhile is lost.
	 */
	void keys(Robot r, String s) throws Exception {
		for (char c : s.toCharArray()) {
			int n = pressed(), shift = "STC*$".indexOf(c) < 0 ? 0 : 1; // Shift is logged as a key too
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
		int i = "\nSTCO*$".indexOf(c), k = i < 0 ? KeyEvent.getExtendedKeyCodeForChar(c) : new int[] {KeyEvent.VK_ENTER,
				KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F5, KeyEvent.VK_F10, KeyEvent.VK_8, KeyEvent.VK_4}[i];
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

	@Test(timeout = 300000)
	public void signOnAndSell() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		dir = Files.createTempDirectory("register");
		try (Stream<Path> s = Files.walk(Paths.get(System.getProperty("basedir", "."), "register"))) {
			for (Path p : (Iterable<Path>) s::iterator)
				if (!Files.isDirectory(p)) {
					Path t = dir.resolve(Paths.get(System.getProperty("basedir", "."), "register").relativize(p).toString());
					Files.createDirectories(t.getParent());
					Files.copy(p, t);
				}
		}
		Files.createFile(dir.resolve("Log.verbose")); // the POS logs each key
		Process pos = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"com.talmeno.fiscalsim.FiscalUnitSim", "SIMFPTR", "com.talmeno.asr.GdPos")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		try {
			assertTrue("sign-on screen", waitFor("SET KEY TO [N/R]", 90));
			Robot r = new Robot();
			r.mouseMove(400, 300);
			r.delay(2000);
			for (char c : "\n1\n".toCharArray()) type(r, c);
			r.delay(1500); // the password dialog takes the keys without logging them
			for (char c : "12\n".toCharArray()) type(r, c);
			assertTrue("cashier 1 signed on", waitFor("1 No'lu Kasiyer Girisi Onaylandi", 30));
			String fp = "fpsim_print.txt", jrn = "data/S_JRN001.DAT";
			step(r, "1\n", fp, "EKMEK                    %1 10,00");
			step(r, "8690000000012\n", fp, "MAKARNA 500 GR           %10 18,50");
			step(r, "3*2\n", fp, "SUT 1 LT                 %1 75,00");
			step(r, "-2\n", fp, "SUT 1 LT                 %1 -25,00");
			step(r, "100$", fp, "INDIRIM                  %1 -1,00");
			step(r, "S", fp, "ARA TOPLAM 77,50");
			step(r, "T", "LogFile.txt", "OKC  Tutari : 7750");
			step(r, "10000C", fp, "TOPLAM 77,50 KDV 2,27");
			String idc = read("data/S_IDC001.DAT");
			assertTrue(idc, idc.contains("   8690000000012+00010010:000001850") && idc.contains(":T:101:0001:                +00010010:000010000")
					&& idc.contains("+00000010-000002250")); // the cash and the change
			assertTrue(Files.exists(dir.resolve("data/S_TRA001.DAT")));
			step(r, "O", jrn, "KAPAMA");
			keys(r, "v");
			r.delay(1000);
			for (char c : "2\n1\n".toCharArray()) type(r, c); // the menus (dialogs) take them unlogged
			assertTrue("X report", waitFor(jrn, "NAKIT                    1         77,50", 30));
		} finally {
			pos.destroyForcibly();
		}
	}
}
