/*
 * Watches a dialog on its own thread, polling every 200 ms until Enter is pressed with input typed
 * or the timeout in seconds passes; a time of zero or less never times out.
 */
package com.talmeno.asr;

class DlgTimer implements Runnable {
	public int time = 0;
	Timer timer = new Timer();

	/**
	 * Dialog timer constructor.
	 * <p>
	 * @param _time the timeout in seconds
	 */
	DlgTimer(int _time) {
		time = _time;
	}

	public void run() {
		try
		{
			timer.reset();
			while (true) {
				Thread.sleep(200);
				if ((Action.input.key == 13) && (!(Action.input.pb.length() <= 0)))
					break;
				if (time <= 0)
					continue;
				if (timer.elapsed() < time * 1000)
					continue;
				// On timeout, key 11 is stored in the input and passed to the modal dialog only if
				// dlgTimerFlag is set; the loop ends either way.
				if (Struc.dlgTimerFlag
						){
					
					Action.panel.modal.modalMain(Action.input.key = 11);
				}
					
				break;
			}
		}catch(Exception ex){Struc.ErrorLog(ex.getMessage());}
	}
}
