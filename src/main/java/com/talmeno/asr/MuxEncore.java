/*
 * Drives a serial multiplexer named by the system property MUX0, writing "ENCORE…MUX21" command
 * strings to pick a switch position. The constructor reads MUX0 and records settings for
 * /dev/ttyS6. Open then opens that port at 9600 baud, 8N1, with no flow control and DTR raised,
 * and keeps it in a static field that all instances share. When MUX0 is unset or empty,
 * SwitchMuxPort writes nothing and getMuxPortNumber returns -1.
 */
package com.talmeno.asr;

import java.io.IOException;

import purejavacomm.CommPortIdentifier;
import purejavacomm.SerialPort;

class MuxEncore {

	private final short[] m_PortNumber = { 1, 2 };

	// selectible attributes
	private final int[] m_BaudRate = { 9600, 14400, 19200, 28800, 38400,
			57600, 115200 };

	private final short[] m_DataBits = { 8, 9 };

	private final short[] m_Parity = { 1, 2 };

	private String m_strMuxPort = new String();

	private String[] m_arrMuxPorts = { "/dev/ttyS6", "/dev/ttyS7" };

	private int[][] portSettings = new int[2][4];

	static SerialPort m_port = null;

	/**
	 * The values are appended as decimals with no separators, so switch 1, baud 2, data 8 and
	 * parity 0 produce "ENCORE1280MUX21". The thread then pauses 80 ms after writing.
	 */
	public void SwitchMuxPort(SerialPort port,int SwitchNo, int BaudRate,
			int DataBit, int Parity) throws IOException {
		if (m_strMuxPort == null)
			return;
		if (m_strMuxPort.length() == 0)
			return;

		StringBuffer sb = new StringBuffer();
		sb.append("ENCORE");
		sb.append(SwitchNo);
		sb.append(BaudRate);
		sb.append(DataBit);
		sb.append(Parity);
		sb.append("MUX21");

		Struc.ErrorLog("[MUX]: SWITCHING TO PORT -> " + sb.toString());
		port.getOutputStream().write(sb.toString().getBytes(), 0,
				sb.length());
		try {
			Thread.sleep(80);
		} catch (Exception e) {
		}

	}

	/**
	 * The match is by prefix against m_arrMuxPorts, and the first hit wins: "/dev/ttyS7" gives 1,
	 * and "/dev/ttyS" gives 0.
	 */
	public int getMuxPortNumber(String PortName) {
		if (m_strMuxPort == null)
			return -1;
		if (m_strMuxPort.length() == 0)
			return -1;
		if (PortName == null || PortName.length() == 0)
			return -1;
		for (int i = 0; i < m_arrMuxPorts.length; i++)
			if (m_arrMuxPorts[i].startsWith(PortName))
				return i;
		return -1;
	}

	public MuxEncore() {
		for (int i = 0; i < m_arrMuxPorts.length; i++)
			portSettings[i] = new int[4];
		// System.getProperty returns null when MUX0 is not defined.
		m_strMuxPort = System.getProperty("MUX0");
		Struc.ErrorLog("[MUX]:" + m_strMuxPort);
		AssignMuxPort("/dev/ttyS6", 19200, 8, 1);
	}

	public void AssignMuxPort(String PortName, int BaudRate, int DataBits,
			int Parity) {
		int iBaudrate = 0;
		int iDataBits = 0;
		int iParity = 0;

		int iMuxPort = getMuxPortNumber(PortName);
		if (iMuxPort < 0) {
			Struc.ErrorLog("[MUX]:NO MUX DEFINED ");
			return;
		}
		// update portSettings
		portSettings[iMuxPort] = new int[] { iMuxPort, iBaudrate, iDataBits,
				iParity };
		// The row that stays is {index+1, 2, 8, 0}, so /dev/ttyS6 stores {1, 2, 8, 0}.
		portSettings[iMuxPort] = new int[] { iMuxPort+1, 2, 8, 0 };
		Struc.ErrorLog("[MUX]: PORT ASSIGNED:" + PortName + " - " + BaudRate
				+ " - " + DataBits + " - " + Parity);
	}

	/**
	 * This concatenates row 0 of portSettings, giving "ENCORE1280MUX21" after a successful
	 * constructor assignment, or "ENCORE0000MUX21" if MUX0 was unset.
	 */
	public String getSelectionPrefix(int MuxPort) {
		int iMuxPort = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("ENCORE");
		for (int i = 0; i < portSettings[iMuxPort].length; i++) {
			sb.append(String.valueOf(portSettings[iMuxPort][i]));
		}
		sb.append("MUX21");
		Struc.ErrorLog(sb.toString());
		return (sb.toString());
	}

	/**
	 * This returns at once if the shared port is already open. It throws if MUX0 names no known
	 * port, and waits up to 200 ms for ownership.
	 */
	public void Open() throws Exception {
		if (m_port != null)
			return;

		CommPortIdentifier cid;
		cid = CommPortIdentifier.getPortIdentifier(m_strMuxPort);
		m_port = (SerialPort) cid.open("PoS", 200);
		m_port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		m_port.setSerialPortParams(9600, SerialPort.DATABITS_8,
				SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
    m_port.setDTR(true);
		Struc.ErrorLog("[MUX] PORT OPENED:" + m_strMuxPort);

	}

	public SerialPort getPort() {
		return m_port;
	}

}
