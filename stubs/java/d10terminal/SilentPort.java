package d10terminal;

import com.talmeno.fiscalsim.SimPort;

/**
 * Stand-in for the POS's serial bank terminal line (ORTAK_POS) on a till whose card terminal is the
 * D10 on Ethernet: the port opens, but nothing on it answers the serial protocol, so the POS
 * (Action.init) finds no protocol version and switches to the D10 API. What the POS writes is
 * dropped; reads wait out their timeout and give nothing. Run: SilentPort &lt;port&gt; &lt;main class&gt;
 * [args], with -DORTAK_POS=&lt;port&gt;.
 */
public class SilentPort extends SimPort.Device {
	public void fromPos(byte[] b, int off, int len) {
	}

	public static void main(String[] args) throws Exception {
		SimPort.register(args[0], new SilentPort());
		SimPort.chain(args);
	}
}
