package comm;

import d10.D10Exception;
import d10.D10LogUtil;
import d10.ErrorCodes;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import utils.D10Configuration;

/**
 * TCP link to the terminal. It opens lazily: a terminal that is down is only logged, Send opens
 * the link again, and a link the terminal closed is dropped so the next Send reconnects. Reads
 * are not synchronized, so Send works while another thread is blocked reading.
 */
public class EthernetCom {
	private final String host;
	private final int port;
	private Socket socket;
	private OutputStream out;
	private volatile CancellableStreamReader reader;

	public EthernetCom(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public synchronized void OpenComminication() {
		if (socket != null)
			return;
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), D10Configuration.ConnectTimeout);
			s.setTcpNoDelay(true);
			out = s.getOutputStream();
			reader = new CancellableStreamReader(s);
			socket = s;
			D10LogUtil.log.info("Terminal link open: " + host + ":" + port);
		} catch (IOException e) {
			D10LogUtil.log.warn("Terminal link " + host + ":" + port + " could not be opened: " + e.getMessage());
		}
	}

	public synchronized void Close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			D10LogUtil.log.warn("close: " + e.getMessage());
		}
		socket = null;
		reader = null;
	}

	public synchronized void Send(byte[] data) throws Exception {
		OpenComminication();
		if (socket == null)
			throw new D10Exception(ErrorCodes.FailedToOpenComminicationLink);
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Close();
			throw new D10Exception(ErrorCodes.FailedToOpenComminicationLink, e.getMessage());
		}
	}

	public void ClearBuffer() {
		CancellableStreamReader r = reader;
		try {
			if (r != null)
				r.clear();
		} catch (IOException e) {
			Close();
		}
	}

	public byte ReadByte(int timeout) throws Exception {
		return (byte) read(timeout);
	}

	/**
	 * Fills buf[off..off+len) within timeout ms for the whole block.
	 */
	public void Read(int timeout, byte[] buf, int off, int len) throws Exception {
		long deadline = System.currentTimeMillis() + timeout;
		for (int i = 0; i < len; i++)
			buf[off + i] = (byte) read((int) Math.max(1, deadline - System.currentTimeMillis()));
	}

	private int read(int timeout) throws Exception {
		CancellableStreamReader r = reader;
		if (r == null)
			throw new D10Exception(ErrorCodes.FailedToOpenComminicationLink);
		try {
			return r.read(timeout);
		} catch (IOException e) {
			Close();
			throw new D10Exception(ErrorCodes.FailedToOpenComminicationLink, e.getMessage());
		}
	}
}
