package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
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

	/** the menus (v), payment (6), item 9 (jobs C), then the job's item and the dialog keys */
	void job(String keys) throws Exception {
		Robot r = d.r;
		int m = d.read("LogFile.txt").split("Event line88", -1).length; // taken as the menus key
		for (int t = 0; d.read("LogFile.txt").split("Event line88", -1).length == m; t++) {
			assertTrue("menus", t < 6);
			d.keys(r, "v");
			r.delay(500);
		}
		r.delay(2000);
		for (char c : ("6\n9\n" + keys).toCharArray()) {
			r.delay(c == '\n' ? 1000 : 1500);
			d.type(r, c);
		}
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
			assertTrue(office("RSEQ~idc~1~").equals("RSEQ~D~2~"));
			// PNR: category 1, its product (a known item) gets the sale approval
			job("1\n1\n1\n");
			assertTrue("PNR approval", sent("MHU2~", 30) && sent("U~8690000000012~MAKARNA 500 GR~", 1));
		} finally {
			d.stop();
		}
	}
}
