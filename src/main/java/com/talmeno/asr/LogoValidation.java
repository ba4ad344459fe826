/*
 * Checks a bitmap logo file before it is sent to the printer. logoControl reads the first 100
 * bytes of the file and passes them to logoPacket. logoPacket wraps them in a frame and stores it
 * in the shared FiscalPrinter.bmpData. logoValidation then reads the header fields back out of
 * that shared array, so it must run after logoPacket. Each file byte sits at frame index equal to
 * its file offset plus 4.
 */
package com.talmeno.asr;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public class LogoValidation extends Struc
{
  
	/**
	 * Multi-byte fields are rebuilt little-endian by joining the hex strings from the highest
	 * index down. Every failed check is appended to message, and the method returns true only when
	 * message stays empty. Any exception, such as a frame too short for index 41, returns false.
	 */
	public static boolean logoValidation()
	{
		ErrorLog("[logoValidation() method login]");
		String message = ""; 
		try {
			  
			  @SuppressWarnings("rawtypes")
			  Vector myData = hexData(FiscalPrinter.bmpData);
			  String hex_data_length="",hex_data_width="",image_data_length="",hex_data_height="",hex_data_bpp="";
			  
			  // Only the lowest byte of the header-size field is read.
			  int infoSizeCalcualate = hex2decimal(myData.get(18));
			  	
			  int reelSize = 14;
			  int offset = 8;
			  int infoSize = 40;
			  // 14 + 40 + 8 = 62: file header, info header, and a two-entry palette of a 1-bit
			  // BMP.
			  int imageOffset = reelSize+infoSize+offset;
			  int width = 576;
			  int height = 512;
			  int imageSize = 1;
			  String reel = "424d";
			  
	    	// Example: frame bytes 22..25 holding 40 02 00 00 join as 00000240, which is 576.
	    	hex_data_width=(String) myData.get(25)+(String) myData.get(24)+(String) myData.get(23)+(String) myData.get(22);
	    	int dataWidth = hex2decimal(hex_data_width);
	    	
	    	hex_data_height=(String) myData.get(29)+(String) myData.get(28)+(String) myData.get(27)+(String) myData.get(26);
	    	int dataHeight = hex2decimal(hex_data_height);
	    	
	    	String _bm = (String) myData.get(4)+(String) myData.get(5);
	    	
		    hex_data_length=(String) myData.get(9)+(String) myData.get(8)+(String) myData.get(7)+(String) myData.get(6);
	    	int dataLength = hex2decimal(hex_data_length);
	    	
	    	image_data_length=(String) myData.get(41)+(String) myData.get(40)+(String) myData.get(39)+(String) myData.get(38);
	    	int imageDataLength = hex2decimal(image_data_length);
	    	
	    	hex_data_bpp=(String) myData.get(33)+(String) myData.get(32);
	    	int dataBpp = hex2decimal(hex_data_bpp);
	    	 
	    	String _reserved = "00000000";
	    	String reserved = (String) myData.get(10)+(String) myData.get(11)+(String) myData.get(12)+(String) myData.get(13);
	    	
	    	int imageDataLengthCalcualate = reelSize + infoSize + offset+dataHeight*ceilEight(dataWidth);
	    	
	    	int dataLengthCalculate = imageDataLength+reelSize + infoSize + offset;
	    	
	    	ErrorLog("[BMP LOGO WIDTH]: "+dataWidth+"[BMP LOGO HEIGHT]: "+dataHeight+"[BMP LOGO BPP]: "+dataBpp+"[BMP LOGO FILESIZE]: "+dataLength+"[BMP LOGO IMAGESIZE]: "+imageDataLength+"[BMP LOGO BITMAPINFOHEADER]: "+infoSizeCalcualate+"[BMP LOGO RESERVED]: "+reserved+"[BMP LOGO BM]: "+_bm);
	    	
	    	
	    	if(!_bm.equalsIgnoreCase(reel)){
	    		message="[validation error : BM hex degeri 424d degil]";
	    	}
	    	
	    	if(!reserved.equalsIgnoreCase(_reserved)){
	    		message+="[validation error : reserved degerleri 0 degil]";
	    	}
	    	
	    	if(infoSizeCalcualate!=infoSize){
	    		message+="[validation error : bitmapInfoHeader degeri 40 degil]";	
	    	}
	    	
	    	if(dataWidth>width){
	    		message+="[validation error : width 578px den fazla]";
	    	}
	    	
	    	if(dataHeight>height){
	    		message+="[validation error : height 512px den fazla ]";
	    	}
	    	
	    	if(dataBpp!=imageSize){
	    		message+="[validation error : bpp degeri yanlis]";
	    	}
	    	
	    	if(imageDataLength==0){
	    		message+="[validation error : imageSize degeri:0]";
	    	}
	    	// file size must equal image size plus the 62 header/palette bytes
	    	if(imageDataLength+imageOffset!=dataLength) {
	    		message+="[validation error : fileSize degeri yanlis]";
	    	}
	    	
	    	
	    	if(message.equalsIgnoreCase("")){
	    		ErrorLog("[BMP LOGO VALIDATION SUCCESS!]");
				ErrorLog("[logoValidation() method exit]");
				return true;
	    	}
		} catch (Exception e) {
			ErrorLog(message);
		    ErrorLog("[ERROR:YENI LOGO YUKLEMESI YAPILMAYACAK!] " + e.getMessage());
			ErrorLog("[logoValidation() method exit]");
			return false;
		}
		ErrorLog(message);
		ErrorLog("[logoValidation() method exit]");
		return false;
	
	}
	
	/**
	 * Returns true when the file is missing, or when its first chunk packs and validates. Any
	 * failure returns false. Only the first read is checked; later chunks are read and dropped
	 * with a 10 ms pause each. A file shorter than 100 bytes leaves the rest of the buffer zero.
	 */
	public static boolean logoControl(String path, int logoNum)
	{
		ErrorLog("[logoControl() method login]");
		
		try
		{

			File file = new File(path);
		    if(file.exists())
			{
				RandomAccessFile raf = new RandomAccessFile(path,"r");
				try {
				
				byte[] _tmp = new byte[100];
				int length = 0;
				int i = 1;
				while((length = raf.read(_tmp)) > 0)
				{ 
					if (i == 1)
					{
						logoPacket(_tmp);
						if (!logoValidation()) 
						{
							throw new Exception();
						}
					}
					i--;

					Thread.sleep(10);
				}
				} finally { raf.close(); }
			}
				 
		} 
		catch(Exception e) 
		{
			ErrorLog("[logoControl() method error!]" + e);
			ErrorLog("[logoControl() method exit]");
			return false;
		}
		
		ErrorLog("[logoControl() method exit]");
		
		return true;
	}
	
	/**
	 * Frame layout: byte 0 is 1, and bytes 1 and 2 take bytes 2 and 3 of Str.toByteArray(length +
	 * 1). Byte 3 stays 0, and the logo fills bytes 4 onward. For a 100-byte logo, the CRC covers
	 * indices 1..103 and lands at 104 and 105. A logo over 100 bytes makes the first copy throw,
	 * so bmpData keeps its old value.
	 */
	public static void logoPacket(byte[] logo)
	{
		ErrorLog("[logoPacket() method login]");
		
		try{
			
			int iResponse = 0;
			
			byte[] data = new byte[100];
			
			int length = logo.length;
			
			System.arraycopy(logo, 0, data, 0, length);
			
			byte[] bLengthData             = new byte[4]; 
			byte[] bCRC                    = new byte[2];
			byte[] bCRCData                = new byte[length+3];
			byte[] bPacket                 = new byte[2048]; 
			short  iCalculatedCRC          = 0;
			
			bPacket = copyByteArray(0,4,length,data,bPacket);
			
			length++;
			bLengthData = Str.toByteArray(length);
			
			bPacket[0] = 0x01;
			bPacket[1] = bLengthData[2];
			bPacket[2] = bLengthData[3];
	    	      
			bCRCData = copyByteArray(1,0,bCRCData.length,bPacket,bCRCData);
			iCalculatedCRC = CRC(bCRCData,bCRCData.length);
			
			bCRC = Str.toByteArray(iCalculatedCRC);
			
			bPacket[bCRCData.length+1] = bCRC[0];
			bPacket[bCRCData.length+2] = bCRC[1];
			
			
			ErrorLog("[BMP DATA]: ",bPacket);
			
			FiscalPrinter.bmpData = bPacket;
	    	
		}
		catch(Exception e)
		{
			ErrorLog("[logoPacket() method error!]" + e);
		}
		
		ErrorLog("[logoPacket() method exit]");
	}
	
	/**
	 * Each character is folded into val in base 16, and a character outside 0-9/A-F adds -1 as its
	 * digit. Example: 0240 gives 576.
	 */
	public static int hex2decimal(Object object) {
	    String digits = "0123456789ABCDEF";
	    String hex = ((String) object).toUpperCase();
	    int val = 0;
	    for (int i = 0; i < hex.length(); i++)
	    {
	        char c = hex.charAt(i);
	        int d = digits.indexOf(c);
	        val = 16*val + d;
	    }
	    return val;
	}
	
	/**
	 * Gives bytes per row at 1 bit per pixel, rounded up to a multiple of 8. Width 576 gives 72;
	 * width 100 gives 13, then 16.
	 */
	public static int ceilEight(int dataWidth) {
		
		boolean secim = true;
		int total = (int)Math.ceil(dataWidth/8.0);
		while(secim==true)
		{
			int yedek = 0;
			if(total%8==0)
			{
				secim=false;
			}
			else
			{
				total = total+1;
			}
		}
		
		return total;
		
	}
	
	/**
	 * Each byte becomes a lowercase hex string of its unsigned value, passed through
	 * FmtIo.leftFill with width 2 and '0'. The appended space is removed again by trim.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Vector hexData(byte[] _tmp) {
	 
		Vector vHexData = new Vector();
	 	for (int i = 0; i < _tmp.length; i++)
	  	{
	  		String hex = Integer.toHexString(_tmp[i] & 0xFF);
	  		hex= FmtIo.leftFill(hex,2,'0');
			hex+=" ";
			String hex2 = hex.trim();
		    vHexData.add(hex2);
	  	}
	
	 	return vHexData;
	 }
	
	 /**
	  * Writes into destArr in place and returns that same array. An index past either array throws
	  * ArrayIndexOutOfBoundsException.
	  */
	 static byte[] copyByteArray(int startIndexSrc,int startIndexDst,int length,byte[] data,byte[] destArr)
	 {
		 byte[] bByteArr = destArr;
		 
		 for(int i = 0; i < length; i++) {
			 if (length != 0) {
				 bByteArr[i+startIndexDst] = data[i+startIndexSrc];
			 }
		 }
		 
		 return bByteArr;
	 }
	 
	 /**
	  * Bitwise CRC-16 with initial value FFFF and reflected polynomial A001, the CRC-16/MODBUS
	  * parameters. The cast keeps the low 16 bits.
	  */
	 static short CRC(byte [] chrBuffer, int dwSize)
		{
			int dwCRC=0xFFFF;
			int dwPolynomial=0xA001;
			
			for(int dwIndex=0; dwIndex<dwSize; dwIndex++)
			{
				dwCRC ^= Str.SignedToUnsigned(chrBuffer[dwIndex]);
				
				for(int dwIndex2=0; dwIndex2<8; dwIndex2++)
				{
					if((dwCRC & 0x001) > 0)
						dwCRC = (dwCRC >> 1) ^ dwPolynomial;
					else
						dwCRC >>= 1;
				}
			}
			
			return (short)dwCRC;
		}
}
