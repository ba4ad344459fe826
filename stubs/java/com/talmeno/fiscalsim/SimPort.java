/*
 * Loops a purejavacomm serial port back to an in-memory Device: writes go straight to fromPos,
 * reads drain the device's toPos buffer, and line settings are only stored.
 */
package com.talmeno.fiscalsim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import purejavacomm.CommDriver;
import purejavacomm.CommPort;
import purejavacomm.CommPortIdentifier;
import purejavacomm.SerialPort;
import purejavacomm.SerialPortEventListener;

/**
 * Stand-in for the serial line to a device (the fiscal unit, the bank terminal, the loyalty engine):
 * a purejavacomm port (registered with CommPortIdentifier.addPortName) whose output goes to the
 * device's fromPos and whose input is what the device put in toPos.
 */
public class SimPort extends SerialPort implements CommDriver {
	/** a device stand-in on the other end of the line */
	public abstract static class Device {
		protected final ByteArrayOutputStream toPos = new ByteArrayOutputStream();

		public abstract void fromPos(byte[] b, int off, int len);
	}

	final Device unit;
	int baud = 9600, dataBits = 8, stopBits = 1, parity = 0, flow = 0, timeout = 0;
	boolean dtr, rts;

	SimPort(String name, FiscalUnitSim unit) { // as FiscalFramingTest builds it
		this(name, (Device) unit);
	}

	SimPort(String name, Device unit) {
		this.name = name;
		this.unit = unit;
	}

	public static void register(String name, Device unit) {
		CommPortIdentifier.addPortName(name, CommPortIdentifier.PORT_SERIAL, new SimPort(name, unit));
	}

	/** runs the main class args[1] with the arguments after it (the program on the POS's side) */
	public static void chain(String[] args) throws Exception {
		java.lang.reflect.Method main = Class.forName(args[1]).getMethod("main", String[].class);
		main.setAccessible(true);
		main.invoke(null, (Object) java.util.Arrays.copyOfRange(args, 2, args.length));
	}

	public CommPort getCommPort(String portName, int portType) {
		return this;
	}

	public void initialize() {
	}

	private final InputStream in = new InputStream() {
		int pos = 0;

		public int available() {
			synchronized (unit.toPos) {
				return unit.toPos.size() - pos;
			}
		}

		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 1 ? -1 : b[0] & 0xFF;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			// Unlike purejavacomm, where a disabled receive timeout makes read block, a zero
			// timeout here waits about 1 ms and then returns 0 bytes, so read() gives -1.
			long end = System.currentTimeMillis() + Math.max(timeout, 1);
			while (available() == 0 && System.currentTimeMillis() < end)
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return 0;
				}
			synchronized (unit.toPos) {
				byte[] all = unit.toPos.toByteArray();
				int n = Math.min(len, all.length - pos);
				System.arraycopy(all, pos, b, off, n);
				pos += n;
				if (pos == all.length) {
					unit.toPos.reset();
					pos = 0;
				}
				return n;
			}
		}
	};

	private final OutputStream out = new OutputStream() {
		public void write(int b) {
			unit.fromPos(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) {
			unit.fromPos(b, off, len);
		}
	};

	public InputStream getInputStream() { return in; }
	public OutputStream getOutputStream() { return out; }
	public void setSerialPortParams(int b, int d, int s, int p) { baud = b; dataBits = d; stopBits = s; parity = p; }
	public int getBaudRate() { return baud; }
	public int getDataBits() { return dataBits; }
	public int getStopBits() { return stopBits; }
	public int getParity() { return parity; }
	public void setFlowControlMode(int f) { flow = f; }
	public int getFlowControlMode() { return flow; }
	public void setDTR(boolean b) { dtr = b; }
	public boolean isDTR() { return dtr; }
	public void setRTS(boolean b) { rts = b; }
	public boolean isRTS() { return rts; }
	/**
	 * CTS mirrors RTS, and DSR and CD mirror DTR; these echo the port's own outputs rather than
	 * reading modem lines.
	 */
	public boolean isCTS() { return rts; }
	public boolean isDSR() { return dtr; }
	public boolean isCD() { return dtr; }
	public boolean isRI() { return false; }
	public void enableReceiveTimeout(int t) { timeout = t; }
	public void disableReceiveTimeout() { timeout = 0; }
	public boolean isReceiveTimeoutEnabled() { return timeout > 0; }
	public int getReceiveTimeout() { return timeout; }
	public void close() { }
	public void sendBreak(int ms) { }
	/**
	 * The listener is dropped, so no serial events such as data available ever fire, unlike
	 * purejavacomm.
	 */
	public void addEventListener(SerialPortEventListener l) { }
	public void removeEventListener() { }
	public void notifyOnBreakInterrupt(boolean b) { }
	public void notifyOnCarrierDetect(boolean b) { }
	public void notifyOnCTS(boolean b) { }
	public void notifyOnDataAvailable(boolean b) { }
	public void notifyOnDSR(boolean b) { }
	public void notifyOnFramingError(boolean b) { }
	public void notifyOnOutputEmpty(boolean b) { }
	public void notifyOnOverrunError(boolean b) { }
	public void notifyOnParityError(boolean b) { }
	public void notifyOnRingIndicator(boolean b) { }
	public void disableReceiveFraming() { }
	public void enableReceiveFraming(int f) { }
	public boolean isReceiveFramingEnabled() { return false; }
	public int getReceiveFramingByte() { return 0; }
	public void disableReceiveThreshold() { }
	public void enableReceiveThreshold(int t) { }
	public boolean isReceiveThresholdEnabled() { return false; }
	public int getReceiveThreshold() { return 0; }
	public void setInputBufferSize(int s) { }
	public int getInputBufferSize() { return 4096; }
	public void setOutputBufferSize(int s) { }
	public int getOutputBufferSize() { return 4096; }
}
