package com.talmeno.asr;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

import com.talmeno.lcssim.LcsServerStub;

/**
 * Store-server jobs through the event table with the store server stand-in in this JVM:
 * customer look-up by phone (project features item 28, MN05).
 */
public class CustomerByPhoneTest {
	PosDriver d;
	LcsServerStub lcs;

	/** the menus (v), then dialog keys (menu items, dialog input; \u001b Esc) typed unlogged */
	void menu(String keys) throws Exception {
		int m = d.read("LogFile.txt").split("Event line", -1).length;
		for (int t = 0; d.read("LogFile.txt").split("Event line", -1).length == m; t++) {
			assertTrue("menus", t < 6);
			d.keys(d.r, "v");
			d.r.delay(500);
		}
		dialog(keys);
	}

	void dialog(String keys) {
		d.r.delay(2000);
		for (char c : keys.toCharArray()) {
			d.r.delay(c == '\n' || c == 27 ? 1500 : 150);
			d.type(d.r, c);
		}
	}

	/** project features (18), customer by phone (28): the phone dialog */
	void phone(String keys) throws Exception {
		int n = d.read("LogFile.txt").split("Action1 Started", -1).length;
		menu("18\n28\n");
		for (int i = 0; i < 40 && d.read("LogFile.txt").split("Action1 Started", -1).length == n; i++) Thread.sleep(250);
		d.r.delay(1500);
		dialog(keys);
	}

	@Test(timeout = 600000)
	public void jobs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		d = new PosDriver();
		java.io.File state = d.dir.resolve("lcssim.state").toFile();
		Files.write(state.toPath(), "phone.5551234567=9000555123456700\ncus.9000555123456700=ALI VELI\npts.9000555123456700=1500\n".getBytes());
		lcs = new LcsServerStub(state);
		lcs.listen(2011);
		try {
			d.start();
			d.r.delay(3000);
			// customer by phone: a number not starting 05 is refused by the dialog (no MN05), then the customer's is sent
			phone("1234\n");
			dialog("\u001b"); // the error is logged when it is closed (clear); the dialog comes again
			assertTrue(d.waitFor("HATALI TEL NO", 20) && !PosDriver.sent(lcs, "MN05", 1));
			dialog("05551234567\n");
			assertTrue("MN05", PosDriver.sent(lcs, "MN05~05551234567~", 30));
			dialog("\n"); // the customer's name shown; the sale goes on under the customer's card
			d.step(d.r, "1\n", "data/S_JRN001.DAT", "9000555123456700");
			d.step(d.r, "T", "LogFile.txt", "OKC  Tutari : 1000");
			d.step(d.r, "C", "data/S_IDC001.DAT", ":q:100:0001:9000555123456700+00010010:000001000"); // the customer's record
		} finally {
			d.stop();
		}
	}
}
