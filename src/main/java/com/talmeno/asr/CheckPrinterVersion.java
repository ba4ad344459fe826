/*
 * Probes the printer on a serial port and reports the result as the process exit status. main
 * picks the port from the argument or from the FPTR key of GdPos.env, deletes the old GMP3 marker,
 * opens the port at 115200 baud and sends the fixed request through sendPacket. It writes a new
 * marker when that succeeds or a .sign file exists, closes the port, waits 15 seconds and exits
 * with printerType. The helpers share the static port, streams, dataArray and timer, so openPort
 * must run before sendPacket.
 */
package com.talmeno.asr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import purejavacomm.CommPortIdentifier;
import purejavacomm.SerialPort;

public class CheckPrinterVersion {
	/**
	 * Cleared by a "YNFL" argument, which makes main return after its wait instead of exiting.
	 */
	static boolean exit = true;
	/**
	 * Exit status: 2 once the marker is written, -1 otherwise.
	 */
	static int printerType = 0;

	static SerialPort serialPort;
	static OutputStream outputStream;
	static InputStream inputStream;
	static String portName;
	static byte[] dataArray;
	static byte[] serviceModeReqWithoutGMP3 = new byte[] { 0, (byte) 39, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48,
			(byte) 48, (byte) 255, (byte) 138, 2, 23, (byte) 223, (byte) 208, 0, 19, 2, 0, 13, (byte) 144, 'U', 'F', 'U', 'K', 'O', 'Z', 'E', 'N', 'C', 'O', 'R', 'E', '*', '[', 3, 2 };
	static byte[] serviceModeReqWithGMP3 = new byte[] { 2, 0, (byte) 39, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48,
		(byte) 48, (byte) 48, (byte) 255, (byte) 138, 2, 23, (byte) 223, (byte) 208, 0, 19, 2, 0, 13, (byte) 144, 'U', 'F', 'U', 'K', 'O', 'Z', 'E', 'N', 'C', 'O', 'R', 'E', '*', '[', 3,
		(byte) '[', (byte) ')', (byte) 3 };
	static int timeout = 10000;
	static byte ACK = 6;
	static byte NAK = 21;
	static byte STX = 2;
	
	static byte ETX = 3;
	static int[] responseCodes = { 0xFF8E02, 0xDF820D, 0xDF820E, 0xDFD000 };
	static long timer = 0;
	static String folder = "/home/reg/gd90/";
	static String fileName = "GMP3";

	public static void main(String[] args) {

		setPortName(args);

		// Removing the old marker first means that its presence afterwards reflects this run only.
		fileName = folder + "GMP3";
		File file = new File(fileName);
		if (file.exists())
			file.delete();		

		openPort();

		// sendPacket always runs first; a .sign file in folder also counts as success when it
		// fails.
		if(sendPacket(serviceModeReqWithGMP3, true) == 0 || existsSignFile())
			createGMPFile(50);
		else
			printerType = -1;
		
		closePort();
		
		
		try {
			Thread.sleep(15000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (exit)
			System.exit(printerType);
	}
	
	private static void createGMPFile(int type)
	{
		// (char)50 is '2', so printerType becomes 2, and write(int) appends that same character
		// '2' to the marker.
		printerType = Integer.parseInt((char)(type)+"");
		try {
			FileWriter fw = new FileWriter(fileName, true); // true parametresi verileri dosyaya eklemek demektir.
			fw.write(type);
			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}			
	}
	
	private static boolean existsSignFile()
	{
		File dir = new File(folder);
		
		if(!dir.isDirectory())
		{
			System.out.println("Directory does not exists : " + folder);
			return false;
		}
		
		String[] list = dir.list();
		for(int i=0;i<list.length;i++)
		{
			if(CheckPrinterVersion.accept(list[i]))
			{
				return true;
			}
		}
		
		
		return false;
	}
	
	public static boolean accept(String name)
    {
        return name.endsWith(".sign");
    }
	

	private static int parse() {
		if ((dataArray != null) && (responseCodes != null)) {
			if (dataArray.length > 14) {
				if (responseCodes[0] == hexToDec(new byte[] { dataArray[12], dataArray[13], dataArray[14] }))
					return 0;
				return -1;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Polls available() every 20 ms for about 2 s (101 tries). It asks for len bytes once that
	 * many are buffered; otherwise it finally reads whatever is there. Exceptions are swallowed,
	 * so a short read just leaves part of arr unchanged.
	 */
	static void waitRead(byte[] arr, InputStream is, int start, int len) {
		if (len == 0)
			return;
		try {
			int count = 0;
			int avaliableBytes = 0;
			while (true) {
				count++;
				avaliableBytes = 0;
				avaliableBytes = is.available();// can throw an exception
				if (avaliableBytes >= len) {
					is.read(arr, start, len);// must receiving len bytes
					return;
				}
				if (count > 100) {
					if (avaliableBytes != 0)
						is.read(arr, start, avaliableBytes);
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Runs until timeout ms have passed since reset(). In GMP3 mode each round waits 1 s and
	 * demands an STX byte. It then reads a two-byte length, that many payload bytes, and a 3-byte
	 * (GMP3) or 1-byte trailer. Returns 0 on timeout, -1 on a missing STX or any exception.
	 */
	private static int readPort(boolean isGMP3) {

		reset();
		try {
			inputStream = serialPort.getInputStream();
			while (true) {
				if ((inputStream.available() >= 0) && (elapsed() < timeout)) {
					int sizePacket;
					if (isGMP3) {
						byte[] stx = new byte[1];
						Thread.sleep(1000);
						waitRead(stx, inputStream, 0, stx.length);
						if (stx[0] != STX)
							return -1;
					}
					byte[] len = new byte[2];
					waitRead(len, inputStream, 0, len.length);
					sizePacket = hexToDec(new byte[] { len[0], len[1] });
					
					// dataArray is sized by the first packet's length, reallocated when a later
					// packet is longer, and otherwise reused for later packets.
					dataArray = (dataArray == null || dataArray.length < sizePacket) ? (new byte[sizePacket]) : dataArray;
					
					if (sizePacket == 0) continue;
					
					waitRead(dataArray, inputStream, 0, sizePacket);
					byte[] rest = new byte[isGMP3 ? 3 : 1];
					waitRead(rest, inputStream, 0, rest.length);

				} else if (elapsed() > timeout) {
					return 0;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Joins unsigned bytes big-endian: {0x01, 0x2C} gives 256 + 44 = 300.
	 */
	private static int hexToDec(byte[] arr) {
		int ret = 0;
		for (int i = 0; i < arr.length; i++) {
			ret |= (arr[i] & 0xff) << (8 * (arr.length - i - 1));
		}
		return ret;
	}

	/**
	 * Writes data and waits 100 ms, which alone counts as success without GMP3. With GMP3, one
	 * reply byte must be ACK or NAK, and both are accepted. Replies are then read until readPort
	 * returns, and ACK is sent back. Other replies or exceptions give -1.
	 */
	private static int sendPacket(byte[] data, boolean isGMP3) {
		try {
			outputStream = serialPort.getOutputStream();
		} catch (IOException e1) {
			return -1;
		}
		try {
			outputStream.write(data);
			Thread.sleep(100);
			if(!isGMP3)
				return 0;
			byte[] res = new byte[1];
			inputStream = serialPort.getInputStream();
			waitRead(res, inputStream, 0, res.length);
			if (res[0] == ACK || res[0] == NAK) {
				readPort(true);
				outputStream.write(new byte[] { ACK });
				return 0;
			}
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Exits with -1 if the port cannot be opened; errors while setting 8N1 without flow control
	 * and raising DTR are ignored.
	 */
	private static void openPort() {

		try {
			CommPortIdentifier cid = CommPortIdentifier.getPortIdentifier(portName);
			serialPort = (SerialPort) cid.open("CheckPrinterVersion", 2000);

		} catch (Exception e) {
			System.out.println("Port cannot open : -1");
			System.exit(-1);
		}

		try {
			serialPort.setFlowControlMode(0);
			serialPort.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			serialPort.setDTR(true);
		} catch (Exception e) {

		}

	}

	private static void closePort() {
		serialPort.close();
	}

	/**
	 * A first argument starting with "YNFL" selects the Windows folder and still reads the port
	 * from GdPos.env; any other first argument is the port name itself.
	 */
	private static void setPortName(String[] args) {

		if (args == null || args.length == 0)
			setPortName();
		else {
			if (args.length > 0) {
				if (args[0].startsWith("YNFL")) {
					exit = false;
					folder = "c:\\gd90\\";
					setPortName();
				} else if (args.length > 0) {
					portName = args[0];
				}
			}
		}
	}

	/**
	 * Exits with -1 if GdPos.env in folder cannot be loaded into the system properties, and with
	 * 99 if its FPTR key is missing or empty.
	 */
	private static void setPortName() {

		try {
			System.getProperties().load((new FileInputStream(new File(folder + "GdPos.env"))));
		} catch (Exception e) {
			System.out.println("GdPos.env cannot load : -1");
			System.exit(-1);
		}

		portName = System.getProperty("FPTR");
		if ((portName == null) || portName.isEmpty()) {
			System.out.println("FPTR cannot find : -1");
			System.exit(99);
		}
	}

	public static long elapsed() {
		return System.currentTimeMillis() - timer;
	}

	public static void reset() {
		timer = System.currentTimeMillis();
	}

}
