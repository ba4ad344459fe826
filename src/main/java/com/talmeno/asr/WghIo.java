/*
 * Drives a weighing scale through one static instance that initialize creates only when
 * dev.version is positive; control forwards command codes to it, and terminate stops and drops it.
 * When RdrIo.isSerial is set, commands go to the static rdr through weigh. Otherwise a JavaPOS
 * Scale opened in asynchronous mode posts each data event as SCA1 plus its status.
 */
package com.talmeno.asr;

import jpos.JposException;
import jpos.Scale;
import jpos.events.DataEvent;
import jpos.events.DataListener;

class WghIo extends PosIo implements DataListener {
	static WghIo sca1 = null;
	Scale co;
	Device dev;
	int[] wght = new int[1];
	static RdrIo rdr = null;
	static boolean isScaleEnabled = true;

	static void initialize(Device dev) {
		if (dev.version>0) {
			sca1 = new WghIo(dev);
			if (!RdrIo.isSerial) sca1.start(sca1.dev);
		}
	}

	WghIo(Device dev) {
		this.dev = dev;
	}

	void stop() {
		if (!RdrIo.isSerial) jposClose(co);
	}

	static void control(int c) {
		if (sca1 != null) sca1.write(c);
	}

	void write(int x) {
		Struc.ErrorLog("Scale cmd:"+x);
		if (RdrIo.isSerial) {
			// In serial mode, command 1 marks dev.state -1, and command 2 is ignored unless that
			// mark is set.
			if (x==1) dev.state = -1;
			if (x==2 && dev.state!=-1) return;
			if (rdr!=null) rdr.weigh(x);
		} else {
			try {
				if (x==1) {
					dev.state = -1;
					co.setDataEventEnabled(true);
					Struc.ErrorLog("Scale  enabled"+co.getDeviceEnabled());
					Struc.ErrorLog("Scale date event enabled");
					
					co.readWeight(wght, -1);
					Struc.ErrorLog("After read data wght: "+wght);
				}
				if (x==2) {
					Struc.ErrorLog("Scale input cleared");
					co.clearInput();
				}
			} catch(JposException je){
				jposError(je,co);
				Struc.ErrorLog(je);
			}
			// Commands below 4 end here. Higher ones read a value through directIO code 604 and
			// post SCA4, the command and the value, using 0 if the read fails; e.g. command 5 and
			// 1250 post SCA451250.
			if (x<4)return;
			try {
				co.directIO(604,wght,null);
			} catch(JposException je) {
				wght[0] = 0;
				Struc.ErrorLog(je);
			}

			Device.postInput("SCA4"+x+wght[0],null);
		}
	}

	public void dataOccurred(DataEvent pde) {
		Device.postInput("SCA1"+pde.getStatus(),null);
	}

	void start(Device dev) {
		this.dev = dev;
		try {
			Struc.ErrorLog("Trying to enable Scale.1");
			co = new Scale ();
			co.addDataListener (this);
			jposOpen("Scale.1", co, true);
			co.setAsyncMode(true);
		} catch(JposException je) { 
			isScaleEnabled = false ;
			Struc.ErrorLog(je);
			jposError(je, co);
		}
	}

	static void terminate() {
		if (sca1 != null) sca1.stop();
		sca1 = null;
	}
}
