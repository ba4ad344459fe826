package d10terminal;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import purejavacomm.CommDriver;
import purejavacomm.CommPort;
import purejavacomm.CommPortIdentifier;
import purejavacomm.SerialPort;
import purejavacomm.SerialPortEventListener;

/**
 * Stand-in for the POS's serial bank terminal line (ORTAK_POS) on a till whose card terminal is the
 * D10 on Ethernet: the port opens, but nothing on it answers the serial protocol, so the POS
 * (Action.init) finds no protocol version and switches to the D10 API. What the POS writes is
 * dropped; reads wait out their timeout and give nothing. Run: SilentPort &lt;port&gt; &lt;main class&gt;
 * [args], with -DORTAK_POS=&lt;port&gt;.
 */
public class SilentPort extends SerialPort implements CommDriver {
	int baud, dataBits, stopBits, parity, flow, timeout;
	boolean dtr, rts;

	public static void main(String[] args) throws Exception {
		SilentPort p = new SilentPort();
		p.name = args[0];
		CommPortIdentifier.addPortName(args[0], CommPortIdentifier.PORT_SERIAL, p);
		java.lang.reflect.Method main = Class.forName(args[1]).getMethod("main", String[].class);
		main.setAccessible(true);
		main.invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
	}

	public CommPort getCommPort(String portName, int portType) { return this; }
	public void initialize() { }

	private final InputStream in = new InputStream() {
		public int available() { return 0; }
		public int read() { return read(new byte[1], 0, 1) < 1 ? -1 : 0; }
		public int read(byte[] b, int off, int len) {
			try {
				Thread.sleep(Math.max(timeout, 1));
			} catch (InterruptedException e) {
			}
			return 0;
		}
	};

	private final OutputStream out = new OutputStream() {
		public void write(int b) { }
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
	public boolean isCTS() { return false; }
	public boolean isDSR() { return false; }
	public boolean isCD() { return false; }
	public boolean isRI() { return false; }
	public void enableReceiveTimeout(int t) { timeout = t; }
	public void disableReceiveTimeout() { timeout = 0; }
	public boolean isReceiveTimeoutEnabled() { return timeout > 0; }
	public int getReceiveTimeout() { return timeout; }
	public void close() { }
	public void sendBreak(int ms) { }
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
