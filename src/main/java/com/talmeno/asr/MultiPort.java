/*
 * Turns a parameter string that starts with "COM" into a Linux serial device name and line
 * settings, then opens that device through a Device object shared in Struc. parseParams must run
 * before open, since open uses the name and settings it fills in. open returns -1 without doing
 * anything if a port is already held.
 */
package com.talmeno.asr;

import purejavacomm.SerialPort;

public class MultiPort {
	private String m_PortName;
	SerialPort m_port = null;
	private int m_baudRate = 19200;
	private int m_dataBits = 8;
	private int m_stopBits = 1;
	private int m_parity = SerialPort.PARITY_NONE;
	public String param="";
	private int[] baud_array={19200,9600,28800,38400,57600,115200};
	private int[] parity_array={SerialPort.PARITY_NONE,SerialPort.PARITY_EVEN,SerialPort.PARITY_ODD};
	/**
	 * The digit at index 3 is the COM number, less one, so "COM2…" gives /dev/ttyS1. Settings are
	 * parsed only when param has at least 16 characters; a shorter string still sets the name but
	 * returns -1.
	 */
	int parseParams(){
		if(param.startsWith("COM")) {
			
		      m_PortName = new String("/dev/ttyS");
		      

		      int t= Integer.parseInt(param.substring(3,4));
		      
		      
		      t--;
		      m_PortName+=t;
		      if(param.length()>=16){
		    	  // The digit at index 6 indexes baud_array, so '3' gives 38400.
		    	  m_baudRate=baud_array[Integer.parseInt(param.substring(6,7))];
		    	  int k=Integer.parseInt(param.substring(5,6));
		    	  
		    	  // Digits 0–2 select none, even or odd parity with 8 data bits, and 3–5 select
		    	  // the same parities with 7 bits; for example, 4 gives even parity with 7 bits.
		    	  if(k==0||k==1||k==2) {
		    		  m_parity=parity_array[k];
		    		  m_dataBits=8;
		    	  }
		    	  else{
		    		  m_parity=parity_array[k-3];
		    		  m_dataBits=7;
		    	  }
		    	  m_stopBits=1;
		    	  
		    	  // Digits 14 and 15 are stored in Struc as two single-digit port numbers.
		    	  Struc.m_paro_port = Integer.parseInt(param.substring(
		   				14, 15));
		   		Struc.m_ykb_port = Integer.parseInt(param.substring(
		   				15, 16));
		    	  return 0;
		      }
		      return -1;
		}
		Struc.ErrorLog("MULT parametre satırında port degeri yok!");
		return -1;
	}
	int open(int spec) {
		
		
		try {
		      if (m_port != null)
		            return -1;

			Struc.m_dev=new Device("MULTIPORT");
			Struc.m_dev.name=m_PortName;
			Struc.ErrorLog("NOW OPENING MUX");
			m_port=Struc.m_dev.open(m_baudRate, m_dataBits, m_stopBits, m_parity);

			// The thread waits two seconds after opening before it reports success.
			Thread.sleep(2000);
		    return 0;

		}
		    catch (Exception e) {
		      System.out.println("[MULTIPORT]:"+ "Open Error:"+ e.toString());
		      return -1;
		    }
	}

}
