package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import purejavacomm.SerialPort;

abstract class FiscalPrinter extends Util
{
	static int commandSendHowManyTimes=0;
	
	
	static class OKCException  extends Exception
	{
		public OKCException()
		{
		}

		public OKCException(String message) 
		{
			super(message);
		}
		
		public boolean AbortTransactionNeeded=false;
	}

	public OKCRequest okcRequest = OKCRequest.getSingletonObject();
	public CommandInfo lastCommand = new CommandInfo();
	/**data loss halini tutmak icin */
	static boolean dataLossException=false;

	/** Satış, iptal, indirim ve ödeme komutları dışındaki komutlarda data loss exception fırlatılır */
	void dataLossAction() throws OKCException
	{
		// The flag is cleared first, so each data loss is handled once whether or not this throws.
		dataLossException=false;
		int cmd=lastCommand.command;

		LogManager.ErrorLog("Data loss exception handled! (CMD:0x"+Integer.toHexString(cmd).toUpperCase()+")");
		// Sale, void, discount and tender commands carry on after data loss; any other command
		// aborts with ERR_ASR_PRINTER_DATALOSS.
		if(	cmd==CMD_SELLITEM||
			cmd==CMD_VOIDITEM||
			cmd==CMD_ITEMDISCOUNT||
			cmd==CMD_TOTALDISCOUNT||
			cmd==CMD_TENDER)
		{
			return;
		}
		LogManager.ErrorLog("Throw data loss exception!");
		throw new OKCException("ERR_ASR_PRINTER_DATALOSS");

	}
	
	/**
	 * dev, serialPort, in and readTimeout are static, so every printer instance shares one port
	 * and one timeout.
	 */
	public static Device dev=null;
	public byte[] buffer=new byte[1024];
	public DataPacket receivedPacket=null;
	static SerialPort serialPort;
	protected static InputStream in;
	private static final byte[] NULL_ARRAY=new byte[2048];

	//ms
	public static int readTimeout=12000;
	protected static boolean isAckReceived = false;

	//commands
	private static int CMD_SELLITEM=0x20;
    private static int CMD_VOIDITEM=0x21;
	private static int CMD_ITEMDISCOUNT=0x22;
	private static int CMD_TOTALDISCOUNT=0x23;
	private static int CMD_TENDER=0x40;

	private static int CMD_RECOVER =0x50;

	private static int CMD_OKC_APP_UPDATE=0x9D;//osk program indirme
	private static int CMD_FISCAL_PARAM_UPDATE=0x75;
	private static int CMD_SMART_SOFTWARE_UPDATE=0xAE;//program indirme

	private static int CMD_BEGIN_PICKUP_LOAN =0x41;
	private static int CMD_ADD_PICKUP_LOAN_AMOUNT =0x43;

	public int StartOfDay(String sDate,byte bCharSet,byte bCommaPos) 
	{
		return 0;

	}

	public int StartIAP() 
	{
		return 0;
	}

	public int StartApplicationFCU()
	{
		return 0;
	}

	/**
	 * A send failure returns -1 here, while okcAppUpdate and fiscalParametersUpdate return the
	 * send result itself.
	 */
	public int fRecovery () throws Exception
	{
	    int iResponse = 0;
	    int status=0;
	    byte[] data = new byte[0];


	    iResponse = sendPacketBothServiceModeSecureMode (CMD_RECOVER, data, data.length);

	    if(iResponse != 0)
	    {
	        return -1;//Hata Mesajı
	    }

	    // 561 is the expected reply size for this command.
	    receivedPacket = (DataPacket) readPort (CMD_RECOVER, 561);

	    status=receivedPacket.getPacketStatus();
	    if (status!=0)
	    	error (receivedPacket.getErrorCode());
		return status;
	}


	public int okcAppUpdate() throws Exception
	{
		int iResponse = 0;
		int status=0;
		byte[] data = new byte[0];


		iResponse = sendPacketOnServiceMode (CMD_OKC_APP_UPDATE, data, data.length);

		if(iResponse != 0)
		{
			return iResponse;//Hata Mesajı
		}

		try {
			receivedPacket = (DataPacket) readPort (CMD_OKC_APP_UPDATE, 561);
		} catch (IOException e) {
			e.printStackTrace();
		}

		status=receivedPacket.getPacketStatus();
		if (status!=0)
			error (receivedPacket.getErrorCode());
		return status;
	}

	public int softwareUpdate(String path) 
	{
		if(!new File(path).exists())
		{
			System.out.println("DOSYA BULUNAMADI :"+path);
			return -1;
		}
	    int iResponse = 0;
	    int status=-1;
	    int percentage=0;

		byte[] fileToSend=null;
		try {
			fileToSend = OKCUtils.readFileAsByteArray(path);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;//Hata Mesajı
		}

		int FILE_PART_SIZE= 1720;
		// For a 3440-byte file this is ceil(2.0) = 2 parts. Part 2 is then full size, because
		// 2*1720 is not greater than 3440.
		int filePartCount=(int) Math.ceil(((float)fileToSend.length/(float)FILE_PART_SIZE));

		LogManager.ErrorLogWithConsole("sending software update message ");
		for(int partIndex=0;partIndex<filePartCount;partIndex++)
		{
			try
			{
				int size=FILE_PART_SIZE;//data boyutu

				if(((partIndex+1)*FILE_PART_SIZE)>fileToSend.length)
				{
					size=fileToSend.length%FILE_PART_SIZE;
				}
				int startindex=partIndex*FILE_PART_SIZE;

				byte[] dataToSend=new byte[size+4];

				// Each part starts with a 2-byte total part count and then a 2-byte part number
				// counting from 1. Both are big-endian, taken from a 4-digit hex string, so they
				// hold at most 0xFFFF.
				byte[] part=OKCUtils.Converter.hexStringToByteArray( leftFill(Integer.toHexString(partIndex+1),4,'0') );
				byte[] partCount=OKCUtils.Converter.hexStringToByteArray( leftFill(Integer.toHexString(filePartCount),4,'0') );


				copyByteArray(0, 0, 2, partCount, dataToSend);
				copyByteArray(0, 2, 2, part, dataToSend);

				copyByteArray(startindex, 4, size, fileToSend, dataToSend);

				// The chunk is wrapped in TLV tag 0xDFD00A, inside tag 0xFF8A0A. The frame then
				// gets a fixed 0xAAAA marker and a 2-byte length of the TLV block.
				byte[] myarr=okcRequest.toTLVFormat(0xFF8A0A,okcRequest.toTLVFormat(0xDFD00A,dataToSend));

				byte[] command=new byte[myarr.length+4];
				byte[] myarrSize=OKCUtils.Converter.hexStringToByteArray( leftFill(Integer.toHexString(myarr.length),4,'0') );
				byte[] fixedSize=OKCUtils.Converter.hexStringToByteArray( leftFill(Integer.toHexString(0xAAAA),4,'0') );

				copyByteArray(0, 0, 2, fixedSize, command);
				copyByteArray(0, 2, 2, myarrSize, command);
				copyByteArray(0, 4, myarr.length, myarr, command);

				System.out.print("\rCompleted : "+(partIndex+1)+" / "+filePartCount);
				if(Util.isGMP3)
				{
					iResponse = dev.write(serialPort, command, command.length);
					byte[] arr=new byte[1];
					// Zero bytes are skipped. The first non-zero byte decides the part: 6 (ACK)
					// moves on, and anything else, including 21 (NAK), aborts the whole update.
					do
					{
						waitRead(arr, in, 0, 1);
					}while(arr[0]==0);
					isAckReceived = arr[0]==6?true:isAckReceived;
					if(arr[0]!=6)
					{
						if(arr[0]==21)
						{
							LogManager.ErrorLogWithConsole("Received NAK!");
						}
						LogManager.ErrorLogWithConsole("SOFTWARE UPDATE : ACK ALINAMADI");
						return -1;
					}
				}
				else
				{
					iResponse = dev.write(serialPort, command, command.length);
				}


			    if(iResponse==0)
			    {
			    	continue;
			    }
			    LogManager.ErrorLogWithConsole("Received NAK three times!");
			    return iResponse;
			}
			catch(Exception e)
			{
				// An exception in one part is only logged, and the loop moves on to the next part.
				LogManager.ErrorLog(e);
			}
		}
		return 0;
	}


	public int fiscalParametersUpdate() throws Exception
	{
	    int iResponse = 0;
	    int status=0;
	    byte[] data = new byte[0];


	    iResponse = sendPacketBothServiceModeSecureMode (CMD_FISCAL_PARAM_UPDATE, data, data.length);

	    if(iResponse != 0)
	    {
	        return iResponse;//Hata Mesajı
	    }

		// readTimeout is static and shared by every read, so it is raised to 60 s only for this
		// reply and put back afterwards.
		int tempTimeout=readTimeout;
		readTimeout=60000;
	    try {
			receivedPacket = (DataPacket) readPort (CMD_FISCAL_PARAM_UPDATE, 561);
		} catch (IOException e) {
			e.printStackTrace();
		}
		readTimeout=tempTimeout;

	    status=receivedPacket.getPacketStatus();
	    if (status!=0)
	    	error (receivedPacket.getErrorCode());
		return status;
	}

	public int SmartSoftwareUpdate(String path) throws Exception 
	{
		int status=0;
		byte[] fileToSend=null;
		String hashInfo = "";//dosya bozukluğu kontrolü için
		String hashInfoDivined = "";//dosya bozukluğu kontrolü için
		String lastPacketInfo = "";
		int lastSuccessfulPacketPart = 0;
		String line = "";
		File smartupdatecontrolfile = new File("smartupdatecontrolfile.txt");
		LogManager.logMethodName('+');
		// This is one retry budget shared by all packets, not a per-packet limit. A failed packet
		// is retried without advancing partIndex.
		int MAX_RETRY_COUNT = 20;//number of failed packages that we will neglect


		if(!new File(path).exists())
		{
			LogManager.ErrorLogWithConsole("Dosya bulunamadi : " + path);
			return -1;
		}

		byte[] dataToSend = hashCalculator(path);
		hashInfo = OKCUtils.Converter.byteArrayToHexString(dataToSend);
		LogManager.ErrorLogWithConsole("Paket Hash Degeri : " + hashInfo);

		if (smartupdatecontrolfile.exists()) 
		{
			BufferedReader br = new BufferedReader(new FileReader(smartupdatecontrolfile));
			while ((line = br.readLine()) != null) 
			{
				// The first six characters hold the number of the last packet the printer
				// confirmed; resuming starts at the next one. The text after "##" is the hash of
				// the file that was being sent.
				lastSuccessfulPacketPart = Integer.parseInt(line.substring(0, 6)) + 1;
				hashInfoDivined = line.substring(line.indexOf("##")+2);
				LogManager.ErrorLog("Satir : " + line);
				LogManager.ErrorLog("LSP : " + lastSuccessfulPacketPart);
				LogManager.ErrorLog("HashInfoD : " + hashInfoDivined);
				LogManager.ErrorLog("HashInfo : " + hashInfo);
				// A stored hash for a different file discards the saved position and restarts from
				// packet 0.
				if(!hashInfoDivined.equals(hashInfo))
				{
					lastSuccessfulPacketPart = 0;
				}
				else
				{
					LogManager.ErrorLogWithConsole("Yukleme kaldigi yerden devam ediyor...");
				}
				LogManager.ErrorLog("LSP2 : " + lastSuccessfulPacketPart);
			}
			br.close();

		} 
		else 
		{
			LogManager.ErrorLogWithConsole("Yukleme basladi...");
		}
		
		try {
			fileToSend = OKCUtils.readFileAsByteArray(path);
		} catch (IOException e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLogWithConsole("readFileAsByteArray hata");
			return -1;//Hata Mesajı
		}

		int FILE_PART_SIZE= 1720;
		int filePartCount=(int) Math.ceil(((float)fileToSend.length/(float)FILE_PART_SIZE));

		LogManager.ErrorLog("FileToSendLength : " + fileToSend.length);
		LogManager.ErrorLog("FilePartLength : " + FILE_PART_SIZE);
		LogManager.ErrorLog("FilePartCount : " + filePartCount);
		// Packet 0 carries the file hash and the file name; packets 1..filePartCount carry file
		// data, so the loop runs filePartCount+1 times and a restored index resumes after the last
		// confirmed packet.
		int partIndex = lastSuccessfulPacketPart;
		while( partIndex <= filePartCount)
		{
			try
			{
				
				int size=FILE_PART_SIZE;//data boyutu

				if( partIndex > 0)
				{
					// Only packet 0 sends the file name; every later packet sends a null name.
					path = null;
					// Only the final chunk can be short. For a 4000-byte file: 3 parts, and part 3
					// starts at 3440 with 4000 % 1720 = 560 bytes. An exact multiple never takes
					// this branch, so its last part stays full.
					if(((partIndex)* FILE_PART_SIZE) > fileToSend.length)
					{
						size = fileToSend.length % FILE_PART_SIZE;
					}
	
					int startindex=(partIndex - 1) * FILE_PART_SIZE;
	
					dataToSend = new byte[size];
	
					copyByteArray(startindex, 0, size, fileToSend, dataToSend);
				}
				
				// ------- dataya eklenecek kisimlar burada ekleniyor ------ 

				OKCFiscalPrinter.smartSoftwareUpdate ssu = (OKCFiscalPrinter.smartSoftwareUpdate) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.smartSoftwareUpdate.class);
				
				ssu.blockCount.setValue(filePartCount);
				ssu.currentBlock.setValue(partIndex);
				ssu.data.setValue(dataToSend);
				ssu.fileName.setValue(path);
		        byte[] myArr=ssu.getBytes();
				
			    sendPacketBothServiceModeSecureMode (CMD_SMART_SOFTWARE_UPDATE, myArr, myArr.length);


			    try 
			    {
			    	receivedPacket = (DataPacket) readPort (CMD_SMART_SOFTWARE_UPDATE, 9);
				} 
			    catch (IOException e) 
			    {
					LogManager.setLock(false);
					LogManager.logMethodName('*');
					LogManager.ErrorLogWithConsole("readPort hata");
					if(MAX_RETRY_COUNT-- < 0)
					{
						LogManager.ErrorLogWithConsole("Too Many failed packages!!");
						return -1;
					}
					else
					{
						LogManager.ErrorLogWithConsole("Read Package Exception at package no:" + partIndex + " exception: ");
						LogManager.ErrorLog(e);
						continue;
					}
				}

			    status=receivedPacket.getPacketStatus();
			    byte[] data = receivedPacket.getData();
			    if(MAX_RETRY_COUNT > 0 && data == null)
			    {
			    	LogManager.setLock(false);
			    	LogManager.ErrorLogWithConsole("Cant receive data from printer");
			    	MAX_RETRY_COUNT--;
			    	continue;
			    }
			    else
			    {
					lastPacketInfo = new String(receivedPacket.getData(), "UTF-8");
					if (status!=0)
					{
						LogManager.setLock(false);
						if(MAX_RETRY_COUNT-- >= 0)
						{
							LogManager.ErrorLogWithConsole("Read Package error at package no:" + partIndex + " error status: " + status + " error code:" + receivedPacket.getErrorCode());
					    	error (receivedPacket.getErrorCode());
							LogManager.ErrorLogWithConsole("Son paket bilgisi : " + status);
							continue;
						}
						else
						{
							LogManager.ErrorLogWithConsole("Too Many failed packages!!");
							return -1;
						}
					}
				}
			}
			catch(Exception e) 
			{
				LogManager.setLock(false);
				LogManager.ErrorLog(e);
				LogManager.ErrorLogWithConsole("Yukleme Basarisiz...");
				return -1;
			}
			// Saved only after a packet succeeds, as the printer's reply text plus "##" plus the
			// file hash, so an interrupted upload resumes from here.
			FileWriter fw = new FileWriter(smartupdatecontrolfile, false);
			fw.write(lastPacketInfo + "##" + hashInfo);
			fw.close();
			System.out.print("\rTamamlandi : "+(partIndex)+" / "+filePartCount);
			LogManager.ErrorLog("LastPacketInfo : " + lastPacketInfo + ", i : " + partIndex + ",FPC : " + filePartCount);
			partIndex++;
			
		}
		
		try
		{
			// Removing the control file makes the next upload start from packet 0.
			smartupdatecontrolfile.delete();
		}
		catch(Exception e)
		{
			LogManager.setLock(false);
			LogManager.logMethodName('*');
			LogManager.ErrorLogWithConsole("smartupdatecontrolfile dosya silerken hata...");
			return -1;
		}
		LogManager.setLock(false);
		LogManager.logMethodName('-');
		return 0;

	}

	/**
	 * Returns a SHA-256 digest of the file. A missing file gives the digest of no input rather
	 * than null; null comes back only when an exception occurs.
	 */
	public byte[] hashCalculator(String filename) //dosya bozukluğu kontrolü için
	{
		String _methodName = "generateHash:";
		try
		{
		    File file = new File(filename);
			MessageDigest md = MessageDigest.getInstance("SHA-256");
		    if (file.exists()) 
		    {
		        FileInputStream fis = new FileInputStream(file);
		        byte[] dataBytes = new byte[1024];
		        
		        int nread = 0;
		        
		        while ((nread = fis.read(dataBytes)) != -1) 
		        {
		          md.update(dataBytes, 0, nread);
		        }

		        fis.close();
		    }
			byte[] mdbytes = md.digest();
			return mdbytes;
		}
		catch(Exception e)
		{
			LogManager.ErrorLogWithConsole(_methodName + e.toString());
		}
		return null;
	}

	private boolean LastReceiptCompleted(long amt)
	{
		return true;
	}

	public int NewEJ() 
	{
	    return 0;
	}
	
	/**
	 * The program exits with code 16 while a supervisor is active.
	 */
	private static void SupervisorControl()
	{
		boolean spFlag=ASROperations.isSupervisor();

		if(spFlag)
		{
			LogManager.ErrorLogWithConsole("Supervisor Cikis Yapip Tekrar Deneyiniz.");
			System.exit(16);
		}
	}
	
	/**
	 * The program exits with code 16 when service mode is active, when the secure mode file is
	 * missing, or when its first line is blank. A blank file is deleted before exiting.
	 */
	private static void ServiceModeControl()
	{
		LogManager.ErrorLog("ServiceModeControl:.");
		if(getFileFromType(2).exists()==true)
		{
			LogManager.ErrorLogWithConsole("Servis Modu Aktif, Servis Modundan Cikip Tekrar Deneyin!!");
			System.exit(16);
		}
		if(getFileFromType(1).exists()==true)
		{
			LogManager.ErrorLog("ServiceModeControl:Secure mode var.");
			try
			{
				BufferedReader br = new BufferedReader(new FileReader(getFileFromType(1)));
				try
				{
					String firstLine = br.readLine();
					if(firstLine!=null && firstLine.trim().length()>0)
					{
						 br.close();
					}
					else
					{
						br.close();
						getFileFromType(1).delete();
						LogManager.ErrorLogWithConsole("Secure Mode Dosyasi Bulunamadi,Cihaz Eslestirme Yapilmali !!");
						System.exit(16);
					}
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			
		}
		else
		{
			LogManager.ErrorLogWithConsole("Secure Mode Dosyasi Bulunamadi,Cihaz Eslestirme Yapilmali !!");
			System.exit(16);
		}
	}

	public int PrintVersionFCU()
	{
	    return 0;
	}
	
	public int BeginPickUpLoan(String type) throws Exception
	{
	    int iResponse = 0;
		OKCFiscalPrinter.BeginPickUpLoan bpul = (OKCFiscalPrinter.BeginPickUpLoan) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.BeginPickUpLoan.class);
		bpul.type.setValue(type);

	    iResponse = sendPacketBothServiceModeSecureMode (CMD_BEGIN_PICKUP_LOAN, bpul.getText().getBytes(), bpul.getText().length());

	    if(iResponse != 0)
	    {
	        return -1;//Hata Mesajı
	    }

		receivedPacket=(DataPacket)readPort(CMD_BEGIN_PICKUP_LOAN, 9);//Response 9 byte

		// A failed status goes to error() and the method still returns 0, whereas
		// AddPickUpLoanAmount returns the status to the caller.
		if(receivedPacket.getPacketStatus()!=0)
	    {
			error (receivedPacket.getErrorCode());
		}
		return 0;	    
		
	}
	public int AddPickUpLoanAmount(int currency, int count, String billAmount, String desc) throws Exception
	{
	    int iResponse = 0;
		OKCFiscalPrinter.AddPickUpLoanAmount apula = (OKCFiscalPrinter.AddPickUpLoanAmount) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.AddPickUpLoanAmount.class);
		apula.currency.setValue(currency);
		apula.count.setValue(count);
		apula.billAmount.setValue(billAmount);
		apula.description.setValue(desc);

	    iResponse = sendPacketBothServiceModeSecureMode (CMD_ADD_PICKUP_LOAN_AMOUNT, apula.getText().getBytes(), apula.getText().length());

	    if(iResponse != 0)
	    {
	        return -1;//Hata Mesajı
	    }

		receivedPacket=(DataPacket)readPort(CMD_ADD_PICKUP_LOAN_AMOUNT, 9);//Response 9 byte

		if(receivedPacket.getPacketStatus()!=0)
	    {
			return receivedPacket.getPacketStatus();
		}
		return 0;
	}


	/**
	 * arr is a reply that has already been read. The result is a DataPacket, null, or a String
	 * when the message type does not match, so callers must check the type.
	 */
	Object readEFTMessageGMP3(OKCUtils.GMPCommands.MessageTypeCommand commend, int sizePacket, String fileName, byte[] arr) throws IOException, OKCException {
		OKCRequest.currentMessageTypeCommand = commend;
		new FileMessage(fileName);

		boolean isCommandReceived = false;
		boolean isAnyError = false;

		DataPacket dp = new DataPacket();
		dp.setPacketStatus(-1);

		lastCommand.resetCount();

		buffer=new byte[1024];

		commandSendHowManyTimes=0;
		buffer=buffer==null?new byte[1024]:buffer;


		int OKCResponselength = 2;
		int LRCLength=1;
		byte[] okcResponseArray = null;
		OKCResponse okcResponse = null;
        String errMessage = "";
        boolean dataReceivedCorrectly = false;

		okcResponseArray=arr;
		LogManager.ErrorLog("[FCU_RECEIVE_BEFORE_DECRYPT] :", okcResponseArray);
		okcResponse = OKCResponse.getSingletonEftObjectGMP3(okcResponseArray);
		OKCUtils.GMPCommands.getMessageTypeCommand(okcResponse.messageTypeString);
		if (okcResponse.messageType == OKCRequest.currentMessageTypeCommand.respondMessageType) 
		{
			for (int i=0; i<OKCRequest.currentMessageTypeCommand.responseFields.size(); i++)
			{
				OKCUtils.GMPCommands.FieldTypeCommand fieldType = (OKCUtils.GMPCommands.FieldTypeCommand) OKCRequest.currentMessageTypeCommand.responseFields.get(i);
				// buffer keeps only the last field's result, and that alone becomes the packet
				// data. Any field equal to the 2048-byte zero array marks the packet as an
				// internal error.
				buffer = fieldType.check(null);
				if(Arrays.equals(buffer, NULL_ARRAY))
				{
					isAnyError = true;
				}
			}
			if(buffer == null)
			{
				return null;
			}
			if(isAnyError == true)
			{
				dp.setPacketStatus(8);
				dp.setErrorCode(FiscalErrorCode.getErrorCode("INTERNAL_ERROR"));
				return dp;
			}
			dp.setData(buffer);
			dp.setDataLen(buffer.length);
			dp.setPacketStatus(0);
			return dp;
		}
		else
		{
			return "Beklenmeyen Cevap Alındı!";
		}
	}
	
	
	public static class DataPacket
	{
		private int dataLen;
		private int PacketStatus;
		private byte[] data=new byte[1024];

		public DataPacket()
		{
			dataLen=0;
			// Data starts out null, not as the 1024-byte array, so getErrorCode reports a timeout
			// until data is set.
			data=null;
		}

		public int getDataLen()
		{
			return dataLen;
		}
		
		public void setDataLen(int dataLen) {
			this.dataLen = dataLen;
		}

		public byte[] getData()
		{
			return data;
		}
		
		/**
		 * The error code is the first two data bytes, big-endian. For example, {0x01, 0x2C} gives
		 * 0x012C = 300. The final mask removes the sign extension of data[0]. Null data means a
		 * timeout.
		 */
		public int getErrorCode()
		{
			if(this.data==null)return FiscalErrorCode.getErrorCode("ERR_ASR_TIMEOUT");
			try
			{
				this.data=this.getData();
				
				int ret=0;
				ret|=data[0];
				ret<<=8;
				ret|=data[1]&0xFF;
				return  ret&0x0000ffff;
			}
			catch (Exception e)
			{
				LogManager.ErrorLog(e);
				return -1;
			}
			
		}

		/**
		 * Only the low 16 bits are stored, in data[0..1]; higher bits are dropped. A null buffer
		 * is replaced with 1024 bytes first.
		 */
		public void setErrorCode(int errorCode)
		{
			LogManager.ErrorLog(" + setErrorCode()");
			try
			{
				this.data=this.getData();
				if(this.data==null)
					this.data=new byte[1024];
				byte[] conv=new byte[4];
				conv[3]=(byte) (errorCode&0xFF);
				errorCode>>=8;
				conv[2]=(byte) (errorCode&0xFF);
				errorCode>>=8;
				conv[1]=(byte) (errorCode&0xFF);
				errorCode>>=8;
				conv[0]=(byte) (errorCode&0xFF);
				this.data[0]=conv[2];
				this.data[1]=conv[3];
			}
			catch (Exception e)
			{
				LogManager.ErrorLog(e);
			}
			LogManager.ErrorLog(" - setErrorCode()");
		}

		public void setData(byte[] data)
		{
			this.data = data;
		}

		public int getPacketStatus()
		{
			return PacketStatus;
		}

		public void setPacketStatus(int packetStatus)
		{
			PacketStatus = packetStatus;
		}
	}
	
	

}
