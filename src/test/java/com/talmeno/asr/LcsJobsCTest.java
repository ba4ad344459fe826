package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs C through the event table (payment menu, Shift+F4, item 9) with the store
 * server stand-in in this JVM: PNR fast product, invoice collection.
 */
public class LcsJobsCTest {
	PosDriver d;
	LcsServerStub lcs;

	/** Shift+F4 (tender menu), item 9 (jobs C), then the job's item and the dialog keys */
	void job(String keys) throws Exception {
		Robot r = d.r;
		int m = d.read("LogFile.txt").split("Event line88", -1).length; // taken as the tender menu key
		for (int t = 0, n = d.pressed(); !waitKeys(n + 1) || d.read("LogFile.txt").split("Event line88", -1).length == m; t++) {
			assertTrue("tender menu", t < 6);
			r.mouseMove(100, 20); // a click on the header gives the focus back
			r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			r.delay(500);
			n = d.pressed();
			r.keyPress(KeyEvent.VK_SHIFT);
			r.keyPress(KeyEvent.VK_F4);
			r.keyRelease(KeyEvent.VK_F4);
			r.keyRelease(KeyEvent.VK_SHIFT);
		}
		r.delay(2000);
		for (char c : ("9\n" + keys).toCharArray()) {
			r.delay(c == '\n' ? 1000 : 1500);
			d.type(r, c);
		}
	}

	boolean waitKeys(int n) throws Exception {
		for (int i = 0; i < 40 && d.pressed() <= n; i++) Thread.sleep(100);
		return d.pressed() > n;
	}

	boolean sent(String text, int secs) throws Exception {
		for (int i = 0; i < secs * 4; i++, Thread.sleep(250))
			synchronized (lcs) {
				for (String s : lcs.log) if (s.contains(text)) return true;
			}
		return false;
	}

	static String office(String req) throws Exception {
		try (java.net.Socket so = new java.net.Socket("127.0.0.1", 2021)) {
			so.getOutputStream().write(req.getBytes("Cp857"));
			so.shutdownOutput();
			return new String(so.getInputStream().readAllBytes(), "Cp857");
		}
	}

	/** Enter (closing a message) until the stand-in got text */
	boolean enterUntil(String text) throws Exception {
		for (int i = 0; i < 6 && !sent(text, 2); i++) { // a click on the message gives it the focus
			d.r.mouseMove(i % 2 > 0 ? 640 : 400, i % 2 > 0 ? 512 : 300);
			d.r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			d.r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			d.r.delay(500);
			d.type(d.r, '\n');
		}
		return sent(text, 5);
	}

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		java.io.File state = d.dir.resolve("lcssim.state").toFile();
		Files.write(state.toPath(), "pnr.1=U~8690000000012~MAKARNA 500 GR~\n".getBytes()); // the office's PNR list
		lcs = new LcsServerStub(state);
		lcs.listen(2011);
		try {
			d.start();
			d.r.delay(3000);
			// office messages: the POS's listener (port 2021) takes a note; a record asked under a wrong file id gets D 2
			assertTrue(office("NOTE~OFIS~KASA 3 ACILSIN~").equals("NOTE~D~0~") && office("STAT~").startsWith("STAT~D~0~K~1~"));
			assertTrue(office("RSEQ~IDC~1~").startsWith("RSEQ~D~0~R~") && office("RSEQ~idc~1~").equals("RSEQ~D~2~"));
			// PNR: category 1, its product (a known item) gets the sale approval
			job("1\n1\n1\n");
			assertTrue("PNR approval", sent("MHU2~", 30) && sent("U~8690000000012~MAKARNA 500 GR~", 1));
			// PNR mistake: category 2 lists items unknown here: refused, reported with D~3
			job("1\n2\n");
			assertTrue("PNR unknown items", enterUntil("MHUF~") && sent("~D~3~", 1));
			// invoice collection: go on (1), no card, category 1, corporation 1, subscriber number first too
			// short (12: refused by the POS), then 123456, its first invoice, confirmed (1)
			job("2\n1\n1\n1\n12\n\n123456\n1\n1");
			assertTrue("subscriber number checked", d.waitFor("HATALI GiRiS YAPTINIZ", 5));
			assertTrue("invoice paid", sent("MFT3~", 20) && sent("~123456~~A~ABONE 123456~T~", 1));
			String st = d.read("lcssim.state");
			assertTrue(st, st.contains("inv.open.1234562") && !st.contains("inv.open.1234561"));
			d.step(d.r, "1456C", "fpsim_print.txt", "Referans Id");
		} finally {
			d.stop();
		}
	}
}
