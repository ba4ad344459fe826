package com.talmeno.asr;

import java.io.InputStream;

import jpos.JposException;
import jpos.Scanner;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import purejavacomm.SerialPort;

/**
 * Barcode reader n: a serial port when property RDR<n> names one (port[:model], like the other
 * devices), else the JavaPOS "Scanner.<n>". Labels are posted as "RDR<n><label>". A serial
 * scanner-scale (RdrIo("HWL3"), or reader 1 while property SCALE names the same port) speaks the
 * scanner-scale protocol on its port, one CR/LF-ended message each way: "S08<type><label>" a
 * label, "S11" asks the weight, "S11<weight>" answers it, "S14<n>" that there is none (1 in
 * motion, 3 zero). A weight asked by weigh(1) is posted as "SCA1<weight>", one asked by weigh(x>3) as
 * "SCA4<x><weight>" (0 when the scale has none).
 */
class RdrIo extends PosIo implements DataListener, Runnable {
	static boolean isSerial = false, setEnabled = true, isSCannerEnabled = true;
	static Device scale;
	String id;
	Device dev, dev2;
	SerialPort port;
	Scanner co;
	boolean enabled = true;
	volatile int weighing = 0;
	private Thread pump;

	RdrIo(int nbr) {
		id = "" + nbr;
		dev = new Device("RDR" + nbr);
		if (dev.name == null) {
			try {
				co = new Scanner();
				co.addDataListener(this);
				jposOpen("Scanner." + nbr, co, true);
				co.setDecodeData(true);
				co.setDataEventEnabled(true);
			} catch (JposException je) {
				if (nbr == 1) isSCannerEnabled = false;
				jposError(je, co);
				jposClose(co);
				co = null;
			}
			return;
		}
		if (nbr == 1 && scale != null && dev.name.equals(scale.name)) dev2 = scale;
		if (!open() && nbr == 1) isSCannerEnabled = false;
	}

	/** A scanner-scale on the port that property name gives; the scale part is dev2. */
	RdrIo(String name) {
		id = "1";
		dev = new Device(name);
		if (dev.name == null) return;
		dev2 = new Device(name);
		Struc.HoneywellScaleConnected = open();
	}

	private boolean open() {
		try {
			port = dev.open(9600, 8, 1, SerialPort.PARITY_NONE);
		} catch (Exception e) {
			dev.error(e);
			return false;
		}
		isSerial = true;
		if (dev2 != null) WghIo.rdr = this;
		pump = new Thread(this, "RDR" + id);
		pump.setDaemon(true);
		pump.start();
		return true;
	}

	public void run() {
		StringBuilder sb = new StringBuilder();
		try {
			InputStream in = port.getInputStream();
			while (!Thread.currentThread().isInterrupted()) {
				if (in.available() < 1) {
					Thread.sleep(50);
					continue;
				}
				int ch = in.read();
				if (ch != 13 && ch != 10) sb.append((char) ch);
				else if (sb.length() > 0) {
					String msg = sb.toString();
					sb.setLength(0);
					message(msg);
				}
			}
		} catch (Exception e) {
			if (port != null) dev.error(e);
		}
	}

	/** Handles one message from the port. */
	void message(String msg) {
		if (dev2 == null || !msg.startsWith("S")) {
			label(msg);
			return;
		}
		if (msg.startsWith("S08")) {
			msg = msg.substring(3);
			// Type ids: A, E, F, FF, B1..B3.
			int skip = msg.startsWith("FF") ? 2 : msg.startsWith("B") ? 2 : 1;
			label(msg.substring(Math.min(skip, msg.length())));
		} else if (msg.startsWith("S11") && msg.length() > 3) {
			weighed(NetIo.num(msg.substring(3)));
		} else if (msg.startsWith("S14")) {
			// An armed read waits for a weight, a command only while the scale is in motion; ask
			// again after a moment. Otherwise the command gets weight 0.
			if (weighing == 1 || msg.equals("S141") && weighing > 0) {
				try { Thread.sleep(200); } catch (InterruptedException e) { return; }
				send("S11");
			} else weighed(0);
		}
	}

	void label(String txt) {
		if (enabled && txt.length() > 0) Device.postInput("RDR" + id + txt, null);
	}

	synchronized void weighed(int wght) {
		if (weighing == 0 || wght < 0) return;
		Device.postInput(weighing == 1 ? "SCA1" + wght : "SCA4" + weighing + wght, null);
		weighing = 0;
	}

	/** Writes straight to the port: Device.write would drop the input the reader has not taken yet. */
	void send(String msg) {
		try {
			port.getOutputStream().write((msg + "\r").getBytes());
		} catch (Exception e) {
			dev.error(e);
		}
	}

	/** Scale command from WghIo: 1 arms a read, 2 drops a pending one, 4 and above ask for a weight. */
	synchronized void weigh(int x) {
		if (port == null) return;
		if (x == 2) {
			weighing = 0;
			return;
		}
		if (x != 1 && x < 4) return;
		weighing = x;
		send("S11");
	}

	public void dataOccurred(DataEvent e) {
		try {
			if (enabled) label(new String(co.getScanDataLabel()));
			co.setDataEventEnabled(true);
		} catch (JposException je) {
			jposError(je, co);
		}
	}

	void setEnabled(boolean state) {
		enabled = state;
		if (co == null) return;
		try {
			co.setDeviceEnabled(state);
			if (state) co.setDataEventEnabled(true);
		} catch (JposException je) {
			jposError(je, co);
		}
	}

	void stop() {
		jposClose(co);
		co = null;
		if (pump != null) pump.interrupt();
		if (port == null) return;
		SerialPort p = port;
		port = null;
		p.close();
	}
}
