package com.talmeno.asr;

/**
 * Weights from the scale: "SCA1<weight>" answers a read armed by WghIo.write(1), "SCA4<x><weight>"
 * a scale command x (4 and above).
 */
abstract class GdScale extends Basis {
	/** The last weight received, -1 before any. */
	static int value = -1;

	/**
	 * Takes the weight and ends the scale request (DevIo.scale.state 0). True when a dialog waits
	 * for it and is to close; a message without a number changes nothing.
	 */
	static boolean weight(String cmd) {
		try {
			value = Integer.parseInt(cmd.substring(cmd.startsWith("SCA4") ? 5 : 4).trim());
		} catch (RuntimeException e) {
			return false;
		}
		DevIo.scale.state = 0;
		return panel.modal != null;
	}
}
