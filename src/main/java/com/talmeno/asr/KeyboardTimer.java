/*
 * Runs on its own thread, started on each key press, and polls a Timer every 20 ms before setting
 * the label's picture back to ALPHA.
 */
package com.talmeno.asr;

// Restores a pressed key's normal picture after the given delay

class KeyboardTimer implements Runnable {

	public int time = 0;
	Timer tm = new Timer();
	GdLabel gdLabel = null;

	KeyboardTimer(int time, GdLabel gdLabel) {
		this.time = time;
		this.gdLabel = gdLabel;
	}

	public void run() {
		try {
			tm.reset();
			// The loop ends only for a positive time.
			while (true) {
				Thread.sleep(20);
				if (time > 0) {
					if (tm.elapsed() >= time)
						break;
				}
			}
			gdLabel.setPictureJpg("ALPHA");
			gdLabel.repaint();
		} catch (Exception e) {
			Struc.ErrorLog(e.getMessage());
		}

	}
}
