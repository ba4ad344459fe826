package com.talmeno.asr;

import java.awt.GridLayout;
import java.awt.Panel;
import java.util.GregorianCalendar;

/**
 * Window of the stand-alone LAN maintenance program: the a2a thread applies the item maintenance
 * records that arrive (GdMaint.hot_maint), shows their counts of this session (mon.mnt_*) and logs
 * them by the hour to MntLog.txt. Started without
 * arguments (abort 1) the run ends by itself once no change has come in for a minute.
 */
@SuppressWarnings("serial")
class LanMaintPanel extends Panel implements Runnable {
	int abort = 0;
	Thread a2a = new Thread(this, "LanMaint:a2a");
	GdLabel count = new GdLabel(null, 1);
	volatile boolean stopped = false;
	static GregorianCalendar start = new GregorianCalendar();
	static int add0 = Struc.mon.mnt_add, chg0 = Struc.mon.mnt_chg, del0 = Struc.mon.mnt_del;

	LanMaintPanel() {
		super(new GridLayout(0, 1));
		add(new GdLabel("LAN MAINTENANCE", 3));
		add(count);
	}

	static String counts() {
		return "+" + (Struc.mon.mnt_add - add0) + " *" + (Struc.mon.mnt_chg - chg0) + " -" + (Struc.mon.mnt_del - del0);
	}

	public void run() {
		String last = "";
		long quiet = System.currentTimeMillis();
		while (!stopped) {
			GdMaint.hot_maint();
			String now = counts();
			count.setText(now);
			if (!now.equals(last)) {
				last = now;
				quiet = System.currentTimeMillis();
			}
			Action.mntlog();
			if (abort > 0 && System.currentTimeMillis() - quiet > 60000) {
				Action.mntlog_onexit();
				mntlog_onexit();
				LanMaint.exit(0);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void stop() {
		stopped = true;
		a2a.interrupt();
	}

	static String hhmm(GregorianCalendar gc) {
		return FmtIo.editNum(gc.get(GregorianCalendar.HOUR_OF_DAY), 2) + ":" + FmtIo.editNum(gc.get(GregorianCalendar.MINUTE), 2);
	}

	/**
	 * Logs the counts of the whole session as "HH:mm-HH:mm:..." (start - end), so the end time sits
	 * where LanMaint.init_gc reads it back on the next start.
	 */
	static void mntlog_onexit() {
		Struc.MntLog(hhmm(start) + "-" + hhmm(new GregorianCalendar()) + ":" + counts());
	}
}
