package comm;

import d10.D10Exception;
import d10.ErrorCodes;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Reads the terminal socket in short slices, so a read blocked waiting for the terminal ends at
 * its timeout or when cancelRead() is called (the eot operation).
 */
public class CancellableStreamReader {
	private static final int SliceMs = 100;
	private static volatile boolean reading;
	private static volatile boolean cancelled;

	private final Socket socket;
	private final InputStream in;

	public CancellableStreamReader(Socket socket) throws IOException {
		this.socket = socket;
		this.in = socket.getInputStream();
	}

	/**
	 * Ends the read that is blocked now; with no read blocked it does nothing.
	 */
	public static void cancelRead() {
		if (reading)
			cancelled = true;
	}

	/**
	 * One byte within timeout ms. A timeout throws D10Exception(1), a cancel D10Exception(19), and
	 * a closed link an IOException.
	 */
	public int read(int timeout) throws Exception {
		long deadline = System.currentTimeMillis() + timeout;
		cancelled = false;
		reading = true;
		try {
			while (true) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					throw new D10Exception(ErrorCodes.FailedToOpenComminicationLink, "read timeout " + timeout + " ms");
				socket.setSoTimeout((int) Math.min(left, SliceMs));
				try {
					int b = in.read();
					if (b < 0)
						throw new EOFException("terminal closed the link");
					return b;
				} catch (SocketTimeoutException e) {
					if (cancelled)
						throw new D10Exception(ErrorCodes.CancellationRequestByRequest);
				}
			}
		} finally {
			reading = false;
		}
	}

	/**
	 * Drops whatever has arrived and not been read.
	 */
	public void clear() throws IOException {
		while (in.available() > 0)
			in.skip(in.available());
	}
}
