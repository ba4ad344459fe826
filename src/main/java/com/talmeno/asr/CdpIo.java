package com.talmeno.asr;

import purejavacomm.SerialPort;

class CdpIo {
	
	SerialPort port = null;
	Device dev;
	
	CdpIo(int nbr) {
		this.dev = new Device("CDP"+nbr);
		if(this.dev.name == null) return;
		try {this.port = this.dev.open(9600, 7, 1, 2);}
		catch(Exception e) {this.dev.error(e);}
	}

	int pulse(String data) {
		if(this.port == null) return 0;
	
		byte[] msg;
		// Wake Up Command
		msg = "\u0004Cr\u0005".getBytes();
		if(this.dev.write(this.port, msg, msg.length) == 0) {
			while(true) {
				if(msg[0] == 0x06) break;
				if(msg[0] == 0x03) break;
				if(msg[0] == 0x15) break;
				if (this.dev.read(this.port, msg, 1, 5) != 0) break;
			}
			if(msg[0] != 0x03) return -1;
			this.dev.read(this.port, msg, 1, 5);
			msg = "\u0006".getBytes();
			this.dev.write(this.port, msg, msg.length);
		}
		
		// Run Command
		msg = ("\u0004" + "C" + "\u0002" + data +
				"\u0003" + CalculateCC((data +
				"\u0003").getBytes())).getBytes();
		if(this.dev.write(this.port, msg, msg.length) == 0)
			this.dev.read(this.port, msg, 2, 5);
		if(msg[1] != 0x06) return -1;
		
		return 0;
	}

	char CalculateCC(byte[] data) {
		int constant = 0;
		char retVal = (char) 0;
		for (constant = 0; constant < data.length; constant++)
			retVal ^= data[constant];
		return retVal;
	}
	
	void stop() {
		if(this.port == null) return;
		this.port.close();
		this.port = null;
	}
	
	

}
