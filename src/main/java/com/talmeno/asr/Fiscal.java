/*
 * Drives a fiscal printer over a serial port with framed commands. SendAndReceiveMessage builds a
 * frame of SOH, big-endian length, command byte, data, CRC and ETX, and writes it through Device.
 * ReceiveMessage then reads the reply by its length field, checks the CRC and stores the payload
 * in the static ReturnData. The port, its settings and ReturnData are static and shared by all
 * instances, but m_dev belongs to the instance, so Init must run on the same object before
 * sending.
 */
package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import purejavacomm.SerialPort;

public class Fiscal extends Str {

	
	/**
	 * Payload of the latest good reply, set to null at the start of each send.
	 */
	static byte []ReturnData;

	Device     m_dev;
	static SerialPort m_port = null;
	InputStreamReader  m_in;
	OutputStreamWriter m_out;
    
	private static String  m_PortName = new String("/dev/ttyS5");	
	int         m_Status = 0;
	int         m_TimeOut = 10;

	static final int MESSAGE_HEADER_LEN = 4;

	private static int m_parity = 0;
	private static int m_dataBits = 0;
	private static int m_stopBits = 0;
	private static int m_comPort = 0;
	private static int m_baudRate = 0;
	
	////////////////////////////////////////////////////////////////////////////
	// CRC Function is a modified Form of CRC16 Function
	// Polynomial is Converted to Decimal:1010 0000 0000 0001
	//
	// *** Function is Called After Message Filling is completed ***
	// Parameters: chBuffer is message buffer that contains MESSAGE
	// nLength   is message length
	////////////////////////////////////////////////////////////////////////////
    static short CRC( byte []chrBuffer, int Length )
	{
		// Reflected CRC-16 with polynomial 0xA001 and start value 0xFFFF: each byte is XORed into
		// the low bits, then eight LSB-first shifts apply the polynomial whenever the bit shifted
		// out is 1; the cast keeps the low 16 bits.
		int  CRCVAL = 0x0000ffff;
		int  polynomial16 = 0x0000a001;

		for ( int i=0; i<Length; i++ )
		{
			CRCVAL ^= SignedToUnsigned(chrBuffer[i]);

			for ( int k=0; k<8; k++ ) {
			    if ( (CRCVAL & 0x01) > 0 ) 
					CRCVAL = ((CRCVAL>> 1) ^ polynomial16);
				else		           	    	
					CRCVAL >>= 1;
			}
		}
		return (short)CRCVAL;
	}
	
	/**
	 * Returns 0 whether or not a port was open, and m_port keeps its reference.
	 */
	int Close ( )
	{
		if (m_port == null) {
			ErrorLog("[FISCAL]:Port is already null, can't close!");
			return 0;
		}
		m_port.close();
		
		return 0;
	}

	/**
	 * Sends 'W' with timeout 1, so a failed reply is not retried; returns -1 on failure and 0
	 * otherwise.
	 */
	public int GetVersion()
	{
		int returnValue = 0;
		if (m_port == null) {	
			Init(0);   
		}
		int ret = SendAndReceiveMessage ((byte)'W', null, 1);
		if (ret!=0) {
			return -1;
		}
	
        return ( (int) returnValue );
	}

	// Open the printer, Create output and input stream
	//
	public int Init( int spec )
	{
		int ret;
		// SetParameters always gives 8 data bits, 1 stop bit, parity 0 and 115200 baud; an open
		// failure returns 12288.
		ret = SetParameters ( spec );
		if ( ret != 0 ) return ret;

		try {
			m_dev = new Device("FISCAL");
			m_dev.name = m_PortName;
			m_port =  m_dev.open(m_baudRate,m_dataBits,m_stopBits,m_parity);
		} catch (Exception oe) {
			ErrorLog("[FISCAL]:Open Error:"+oe.toString());
 			return 12288;
		}
		return 0;
	}

	private void  SerialFiscalError(boolean abort) {
	}

	/**
	 * Busy-waits until at least length bytes are available, then reads that many once; returns ""
	 * if TimeOut, multiplied by 1000 and compared with Timer.elapsed(), runs out first. ISO-8859-1
	 * maps each byte to one char, so getBytes with it gives back the same bytes.
	 */
	protected static String read(int length,int TimeOut) throws Exception {
		byte [] n = new byte[2];		
		int BufferLength = length;
		byte [] buffer = new byte[BufferLength];

		String answer = new String("");
		byte buf = 0x00;
		int readBytes = 0; 
		InputStream in  = m_port.getInputStream();
		boolean end = false;
		TimeOut *= 1000;
		Timer t = new Timer();
		t.reset();
		while (!end){
			if (t.elapsed() > TimeOut) {
				ErrorLog("SERIALCARD TIME OUT");
				break;
			}
		    buffer = new byte[BufferLength];
		    if ( in.available() >= length ) {
				readBytes = in.read (buffer,0,length);
				end = true;
				answer += new String(buffer,0,readBytes,"ISO-8859-1");
		    }
			
		    if ( readBytes  < 0 )
		    	break;
		}
		return answer;
	}

	/**
	 * Reads chunks of up to 128 bytes until a chunk ends in ASCII.ETX with nothing more waiting,
	 * or the timeout passes; this variant decodes with the platform default charset.
	 */
	protected static String read(int TimeOut) throws Exception {
		byte [] n = new byte[2];		
		int BufferLength = 128;
		byte [] buffer = new byte[BufferLength];
		String answer = new String("");
		byte buf = 0x00;
		int readBytes = 0;
		boolean end = false;
		TimeOut *= 1000;
		Timer t = new Timer();
		t.reset();
		
		InputStream in  = m_port.getInputStream();
		while (!end) {
		    if (t.elapsed() > TimeOut) {
				ErrorLog("SERIALCARD TIME OUT");
				break;
		    }
		    buffer = new byte[BufferLength];
		    if ( in.available() > 0 ) {
				readBytes = in.read (buffer,0,Math.min(in.available(),BufferLength));
				if (buffer[readBytes-1]==ASCII.ETX && in.available() < 1)
			    	end = true;
				answer += new String(buffer,0,readBytes);
		    }
		    if ( readBytes < 0)
		    	break;
		}
		return answer;
	}
	
	/**
	 * Returns 0 with ReturnData set, -1 for a short header or NAK in its fourth byte, and 12544
	 * otherwise; the CRC and data IOExceptions thrown inside are caught by the outer handler and
	 * become 12544.
	 */
	public int ReceiveMessage (int TimeOut) throws IOException {
		int length = 0;
		int len = 0;
		try {
			String answer = read(MESSAGE_HEADER_LEN,TimeOut);
			if (answer.length() < 4) {
				return -1;
			}
			byte [] bufHeader = answer.getBytes("ISO-8859-1");
			if (bufHeader[3] == ASCII.NAK)
				return -1; 
			
			DataInputStream	data_in = new DataInputStream(new ByteArrayInputStream(bufHeader));
			try {
				data_in.skip(1);
				// Bytes 1-2 give the body length; with a value of 5, len is 7 and the reply is 11
				// bytes: the CRC covers bytes 1 to 7, the received CRC sits in bytes 8 and 9, and
				// ReturnData is bytes 4 to 7.
				len  = data_in.readShort() +2;
				data_in.close();
			} catch (Exception innerError) {
				return -1;
			}
			answer += read(len,TimeOut);
			byte [] ansBytes = answer.getBytes("ISO-8859-1");

			int k;
			length = ansBytes.length;

			if ( length <= MESSAGE_HEADER_LEN ) {
				String InvalidData = "";				
				for ( k=0; k<ReturnData.length; k++)
					InvalidData+= FmtIo.editHex(ReturnData[k],2);	
				Struc.ErrorLog("[FISCAL]: RetMessage, invalid length :"+length+"InvalidData:"+InvalidData);
				return 12544;
			}
	
			byte [] tmp = new byte[length-4];
			System.arraycopy(ansBytes,1,tmp,0,(length-4));
			
			short CRC = (short)CRC(tmp,length-MESSAGE_HEADER_LEN);
			short msgCRC = 0;
			byte [] bytess = new byte[2];
			
			System.arraycopy(Str.toByteArray(CRC),0,bytess,0,2);			
			msgCRC += ansBytes[length -3] << 8;
			msgCRC += ansBytes[length -2];
			
			CRC=0;
			CRC += bytess[0]<< 8;
			CRC += bytess[1];
			
			// Only the low 12 bits of the received and computed CRC are compared.
			if ( ((short)msgCRC & (0x0fff)) != ( ((short)CRC) &(0x0fff)) ) {
				Struc.ErrorLog("[FISCAL]:CRC ERROR ");
				throw new IOException("CRC ERROR ");
			}
			try {
				ReturnData = new byte[length-7];
				System.arraycopy(ansBytes,MESSAGE_HEADER_LEN,ReturnData,0,ReturnData.length); //Ack, Data Length, Response, Data
			} catch (Exception oops) {
				Struc.ErrorLog(oops);
				ReturnData  = answer.getBytes();
				String InvalidData = "";				
				for ( int j=0; j<ReturnData.length; j++)
					InvalidData+= FmtIo.editHex(ReturnData[j],2);	
				Struc.ErrorLog("InvalidData: "+InvalidData);
				SerialFiscalError(false);
				throw new IOException("Invalid Data ");
			}
		} catch (Exception e1) {
			ErrorLog(e1);
			return  12544;
		}
		return 0;
	}
	
	public int SendAndReceiveMessage (byte cmd, byte[]data) {
		return SendAndReceiveMessage(cmd,data,4);
	}
	
	public int SendAndReceiveMessage (byte cmd, byte[]data,int TimeOut) {
		byte SOT = ASCII.SOH;
		byte EOT = ASCII.ETX;
		ReturnData = null;
		// len counts the command byte plus data, and the CRC covers the two length bytes plus
		// those len bytes; 'W' with no data gives a 7-byte frame: SOH, 00 01, 'W', two CRC bytes,
		// ETX.
		short len = 1;				// Cmd Id Len
		if ( data != null)
			len += data.length;		// Data   Len
		int  ret = 0;
		try {
			// Leftover bytes are dropped so that an earlier late reply is not read as the answer
			// to this command.
			InputStream in  = m_port.getInputStream();
			// drain any pending input before sending
			while ( in.available() > 0)
				in.read();

			ByteArrayOutputStream    baos = new ByteArrayOutputStream();
			DataOutputStream  dos = new DataOutputStream(baos);
			dos.writeShort(len);
			dos.writeByte(cmd);
			if(data != null)
				dos.write(data);
			
			short CRC = CRC(baos.toByteArray(),len+2);
			dos.writeShort(CRC);
			dos.writeByte(EOT);

			byte[] Buffer = baos.toByteArray();
			dos = new DataOutputStream(baos = new ByteArrayOutputStream());
			dos.writeByte(SOT);  			// Start of Text
			dos.write(Buffer);
			
			// Frames for command 'Q' and their replies are logged as hex to FiscalTest.txt.
			if ( cmd == (byte)'Q'){
				String message="01 ";
				for(int i=0;i<Buffer.length;i++){
					message+=FmtIo.leftFill(Integer.toHexString(Buffer[i]),2,'0') + " ";	
				}
				Log("FiscalTest.txt", message);
			}
			
			ret = m_dev.write(m_port,baos.toByteArray(),Buffer.length+1); // Added SOT Byte (1)
			if ( ret != 0) {
				ErrorLog ("[FISCAL]:PORT Write Error:"+ret);
	         	return -1;
	        }
			
			ret = ReceiveMessage(TimeOut);
			// After a failed receive the same frame is sent once more; with TimeOut of 1 or less,
			// no second reply is awaited and -1 is returned.
			if ( ret != 0) {
				Log("FiscalTest.txt", "ERROR:"+ret);
				ret = m_dev.write(m_port,baos.toByteArray(),Buffer.length+1); // Added SOT Byte (1)	
				if ( ret != 0)
					return -1;
				if(TimeOut <=1 )
					return -1;
				ret = ReceiveMessage(TimeOut);
				if ( ret != 0)
					return -1;
			}

			if ( cmd == (byte)'Q'){
				String message="";
				for(int i=0;i<ReturnData.length;i++){
					message+=FmtIo.leftFill(Integer.toHexString(ReturnData[i]),2,'0') + " ";	
				}
				Log("FiscalTest.txt", message);
			}
			
			dos.close();
			baos.close();
		} catch (Exception e) {
			ErrorLog(e);
            return -1;
		}
		return 0;
	}
	
    /**
     * spec is ignored; the settings are fixed.
     */
    protected static int SetParameters(int spec)
    {
        m_parity = 0;
        m_dataBits = 8;
        m_stopBits = 1;
        m_comPort = 5;
        m_baudRate = 115200;

        return 0;   
    }
    
    /**
     * Appends one line with a yy/MM/dd HH:mm:ss timestamp and CRLF to the given file; write errors
     * are printed and 0 is still returned.
     */
    static int Log (String file, String Text) {
	DateFormat	format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
    	
	try {
		FileWriter fw = new FileWriter (file,true);
			fw.write (format.format(new Date())+" :"+Text+"\r\n");
		fw.close ();
	} catch (IOException e) {
		e.printStackTrace ();
	}
	return 0;
    }    

}
