package com.talmeno.asr;

/**
 * Office messages for the cashier (they arrive at the port-2021 listener) and the advertising
 * lines on the customer display (prompt-help records "ADV0001", "ADV0002" ... in lSIN).
 */
abstract class Notes extends Basis {
	/** The message shown last, sender and text, for the message key. */
	static String[] last;

	/** Takes a newly arrived message into mon.rcv_mon (sender) and mon.rcv_msg (text). */
	static void monitor() {
		String[] msg = server.note;
		if (msg == null) return;
		server.note = null;
		mon.rcv_mon = msg[0];
		mon.rcv_msg = msg[1];
	}

	/**
	 * Shows the pending message in the message area and marks it read; without one it shows the
	 * last message again. Returns 7 when there never was a message.
	 */
	static int show_me() {
		if (mon.rcv_mon != null && mon.rcv_msg != null) {
			last = new String[] { mon.rcv_mon, mon.rcv_msg };
			mon.rcv_mon = mon.rcv_msg = null;
		}
		if (last == null) return 7;
		panel.dspNotes(0, last[0]);
		panel.dspNotes(1, last[1]);
		return 0;
	}

	/** Every 32nd idle call (8 s) the next advertising record goes to the customer display. */
	static void advertize() {
		if ((mon.tick & 31) > 0) return;
		int rec = mon.adv_rec + 1;
		if (lSIN.find("ADV" + editNum(rec, 4)) < 1) {
			if (rec == 1 || lSIN.find("ADV" + editNum(rec = 1, 4)) < 1) return;
		}
		mon.adv_rec = rec;
		String line0 = lSIN.skip(8).scan(20), line1 = lSIN.scan(20);
		DevIo.cusDisplay(0, line0);
		DevIo.cusDisplay(1, line1);
		if (fpManager != null) {
			fpManager.DisplayCustomerMessage("1", line0);
			fpManager.DisplayCustomerMessage("2", line1);
		}
	}
}
