/*
 * Drives a customer display on a serial port. The constructor opens the port at 9600 baud, sends
 * an init sequence and clears the screen. clear, write and stop pick their byte sequence by device
 * version. Every method returns early once port is null.
 */
package com.talmeno.asr;

import purejavacomm.SerialPort;

//-------------------
// class CusIo - controls customer display ,,
//-------------------

class CusIo
{
	Device dev;
	SerialPort port = null;
	byte[] out;

CusIo (int nbr)
{
	dev = new Device ("CUS" + nbr);
	// With no configured name the port stays null, so every later call does nothing.
	if (dev.name == null) return;
	try
	{
		port = dev.open (9600, 8,1,0);
		Basis.ErrorLog("(Const)Port Opened");
		out = new byte[] {0x1b,0x17,0x05,0x1b,0x0c,0x1b,0x05};
		// Only these two versions replace the default init bytes; any other version keeps the
		// default.
		if (dev.version == 7402) out = new byte[] {0x13};
    	if (dev.version == 7446) out = new byte[] {0x1b,0x40};
    	dev.write (port, out,out.length);
	}
	catch (Exception e) { dev.error (e); }
	clear ();
}

void clear ()
{
	if (port == null) return;
	out = new byte[] {0x1b,0x02};
	if (dev.version == 7402) out = new byte[] {0x12};
	if (dev.version == 7446) out = new byte[] {0x0c};
    	dev.write (port, out,out.length);
}

void stop ()
{
	clear ();
	if (port == null) return;
	port.close ();
	port = null;
}

void blink (int lamp, int mode)
{
}

void write (int line, String data)
{
	if (port == null) return;
	if (line > 1) return;
	out = new byte[] {0x1b,0x13,(byte)(line*20)};
	if (dev.version == 7402) out = new byte[] {0x10,(byte)(line*20)};
	if (dev.version == 7446) out = new byte[] {0x1b,0x50,0x01,(byte)(line+1)};
    	dev.write (port, out,out.length);
    	out = FmtIo.oemBytes (data);
	dev.write (port, out,out.length);
}
}
