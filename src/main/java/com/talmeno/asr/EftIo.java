package com.talmeno.asr;

import purejavacomm.SerialPort;

/**
 * EFT terminal beside the register on the serial port property EFT names (port[:model]); without
 * it every call does nothing. Each message goes as STX text ETX BCC (XOR of the bytes before it)
 * and the terminal answers ACK (NAK: sent once more):
 *   I<sto><reg> at start, O<ckr>/C<ckr> cashier on/off, T1<tran><amount> transaction total,
 *   T0<tran> transaction ended, E<amount> order (0: end of day).
 */
abstract class EftIo extends Struc {
	static Device dev;
	static SerialPort port;

	static void initialize() {
		dev = new Device("EFT");
		if (dev.name == null) return;
		try {
			port = dev.open(9600, 8, 1, SerialPort.PARITY_NONE);
		} catch (Exception e) {
			dev.error(e);
			return;
		}
		send("I" + STO + REG);
	}

	static void terminate() {
		if (port == null) return;
		port.close();
		port = null;
	}

	/** Sends one message; 0 acknowledged, else the error (-1 refused). */
	static int send(String txt) {
		if (port == null) return 0;
		byte[] pck = ("\u0002" + txt + "\u0003 ").getBytes();
		pck[pck.length - 1] = dev.bcc(pck, pck.length - 1);
		byte[] rsp = new byte[1];
		int sts = -1;
		for (int tries = 2; tries-- > 0; ) {
			if ((sts = dev.write(port, pck, pck.length)) != 0) break;
			if ((sts = dev.read(port, rsp, 1, 5)) != 0) break;
			if (rsp[0] == 0x06) return 0;
			sts = -1;
		}
		ErrorLog("EFT " + txt.charAt(0) + " failed: " + sts);
		return sts;
	}

	static void eftOpen() {
		send("O" + editNum(ctl.ckr_nbr, 3));
	}

	static void eftClose() {
		send("C" + editNum(ctl.ckr_nbr, 3));
	}

	static void eftTrans(boolean total) {
		send(total ? "T1" + editNum(ctl.tran, 4) + tra.amt : "T0" + editNum(ctl.tran, 4));
	}

	static int eftOrder(long amount) {
		return send("E" + amount);
	}
}
