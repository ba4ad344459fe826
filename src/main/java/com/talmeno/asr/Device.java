/*
 * Wraps one configured port: the name and an optional version come from a system property, and the
 * class adds framing helpers (XOR check byte, timed reads, writes that drain pending input first)
 * on serial ports. open() returns either the shared multiplexer port or a newly opened port.
 */
package com.talmeno.asr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import purejavacomm.CommPortIdentifier;
import purejavacomm.SerialPort;

class Device extends FmtIo{
	String id,name= null;
	int state=0,version=0,MuxPort=-1;
	Device(String nam){
		id= nam;
		// For "COM1:7190" the name is COM1 and the version 7190; a non-numeric suffix throws
		// NumberFormatException.
		name= nam.isEmpty()? null: System.getProperty(nam);
		Struc.ErrorLog("Device Name : "+ nam);
		Struc.ErrorLog("Property Name : "+name);
		if(name!=null){
			int ind= name.indexOf(':');
			if(ind>0){
				version= Integer.parseInt(name.substring(ind+1));
				name= name.substring(0,ind);
			}
		}
	}
	
	// Returns false when a file named MouseMove exists in the working directory.
	public static boolean isOldSerial(){
		File f=new File("MouseMove");
		if (f.exists()) return false;
		else return true;
	}
	
	void error(Exception e){
		Struc.ErrorLog(e);
		System.out.println(new StringBuilder(String.valueOf(id)).append('=').append(name).append(':').append(e.getMessage()).toString());
	}
	byte bcc(byte[] pck,int len){
		int ind=0;
		byte bcc=0;
		while(ind<len) bcc^= pck[ind++];
		return bcc;
	}
	int read(SerialPort com,byte[] pck,int len,int timo){
		try{
			InputStream in= com.getInputStream();
			// timo counts seconds: timo 2 allows 20 polls of 100 ms before -105.
			timo *=10;
			while(in.available()<len){
				if(timo--<1) throw new InterruptedException();
				Thread.sleep(100);
			}
			// -106 means fewer bytes arrived than were available.
			if(in.read(pck,0,len)<len) return -106;
			return 0;
		}catch(InterruptedException e){
			return -105;
		}catch(IOException e){
			error(e);
			return -191;
		}
	}
	int write(SerialPort com,byte[] pck,int len){
		try{
			InputStream in = com.getInputStream();
			if(in!=null){
				// The unnamed device logs the discarded input; other devices skip it silently.
				if(id.equals("")){
					int k = in.available();
					if(k>0){
					byte[] arr = new byte[k];
					in.read(arr);
					Struc.ErrorLog("ORTAK POS: input buffer " + new String (arr));
					}else{
						Struc.ErrorLog("ORTAK POS: input buffer is empty");
					}
				}else{
					in.skip(in.available());
				}
			}
			com.getOutputStream().write(pck,0,len);
			return 0;
		}catch(IOException e){
			error(e);
			return -199;
		}
	}

	SerialPort open(int baudRate,int dataBits,int stopBits,int parity) throws Exception{
		int MuxPort;
		MuxPort=Struc.muxSwitch.getMuxPortNumber(name);
		// A multiplexed name returns the shared port and ignores the line parameters.
		if (MuxPort>=0){
			Struc.ErrorLog("[MUX]: OPEN PORT:" + MuxPort);
			Struc.muxSwitch.Open();
			return Struc.muxSwitch.getPort();
		}else {
		Struc.ErrorLog("baudRate "+ baudRate + " dataBits " + dataBits + " stopBits " + stopBits + " parity " + parity);
		Struc.ErrorLog("Seriport name : "+ name);
		CommPortIdentifier cid= CommPortIdentifier.getPortIdentifier(name);
		// Opens with a 200 ms timeout, no flow control and DTR raised.
		SerialPort p= (SerialPort) cid.open("",200);
		p.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		p.setSerialPortParams(baudRate,dataBits,stopBits,parity);
		p.setDTR(true);
		Struc.ErrorLog("Port opened, name : "+ name);
		return p;
		}
		}
	static void postInput(String sig,byte[] txt){
		// Any payload is appended to the signal before posting it to the GUI.
		if(txt!=null) sig+= new String(txt);
		gui.postAction(sig);
	}
}
