package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Test;

/** Starts the POS from a copy of register/ on the display (xvfb-run) and signs cashier 1 on. */
public class StartTest {
	Path dir;

	String log() throws Exception {
		File f = dir.resolve("LogFile.txt").toFile();
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
	}

	boolean waitFor(String text, int secs) throws Exception {
		for (int i = 0; i < secs * 4 && !log().contains(text); i++) Thread.sleep(250);
		return log().contains(text);
	}

	void keys(Robot r, String s) {
		for (char c : s.toCharArray()) {
			int k = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
			r.keyPress(k);
			r.keyRelease(k);
			r.delay(150);
		}
	}

	@Test
	public void signOn() throws Exception {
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
		Process pos = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"com.talmeno.fiscalsim.FiscalUnitSim", "SIMFPTR", "com.talmeno.asr.GdPos")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		try {
			assertTrue("sign-on screen", waitFor("SET KEY TO [N/R]", 90));
			Robot r = new Robot();
			r.mouseMove(400, 300);
			r.delay(2000);
			keys(r, "\n1\n");
			r.delay(1500);
			keys(r, "12\n");
			assertTrue("cashier 1 signed on", waitFor("1 No'lu Kasiyer Girisi Onaylandi", 30));
		} finally {
			pos.destroyForcibly();
		}
	}
}
