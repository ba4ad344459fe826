package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import purejavacomm.SerialPort;

abstract class FiscalPrinter extends Util {

	static class OKCException extends Exception {
		public boolean AbortTransactionNeeded = false;

		public OKCException() {
			super();
		}
		
		public OKCException(String message)
		{
			super(message);
		}
	}

	static int            countTranFileProcess = 0;  
	public static Device dev;                      
	static SerialPort         serialPort;               
	public DataPacket        receivedPacket = null;    
	private static OutputStream  out;                      
	protected static InputStream  in;              
	public static int                documentType = -1;     
	private RandomAccessFile tranFile;
	private int                LastCommandLength = 0;
  	public static ErrorInfo    lastException = null;
	private static int CMD_GET_PRINTER_STATUS = 167;
	
	public OKCRequest okcRequest = OKCRequest.getSingletonObject();

	protected static String TechErrMesg = "";

	public String error(int errCode, boolean dontExit) throws Exception {

	  LogManager.ErrorLog("Packet Status : " + receivedPacket.getPacketStatus() );

      LogManager.logBlock(errCode);

      // For error 0x0122 a supervisor logout is done first, but only when Basis.panel exists.
      // Error handling then continues.
      if (errCode == 0x0122 && Basis.panel != null) {
		   LogManager.ErrorLog("ASR icinde supervisor logout yapilacak");
           logout();
	  }

	  if (errCode == FiscalErrorCode.getErrorCode("INTERNAL_ERROR")) {
	    // INTERNAL_ERROR returns an empty string without throwing, and wrong-state errors return
	    // null after ErrorWrongState. Every other path ends in an OKCException or an exit.
	    return "";
	  }

	  if (errCode == FiscalErrorCode.getErrorCode("ERROR_PRINTER_STATUS")) {
	    OKCFiscalPrinter.PrinterStatusInfo psinfo = GetPrinterStatus(false);
	    String errorStatus = null;
		if (psinfo == null) {
		    errorStatus = FiscalErrorCode.getErrorText(errCode);
		} else {
		    errorStatus = psinfo.errorText;
		}
		// If no text is found, the code falls through to the rewind and the generic exception
		// below.
		if (errorStatus != null) {
		  LogManager.println(errorStatus);
		  throw new OKCException(errorStatus);
		}
	  } else if (isWrongState(errCode)) {
	      ErrorWrongState();
		  return null;
	  }
	  else if (FiscalErrorCode.getErrorType(errCode) == 3) {
	      String errMsg = FiscalErrorCode.getErrorText(errCode);
	      TechErrMesg = errMsg;

	      // The process exits unless it was started from OKCTechnician
	      StackTraceElement[] st = Thread.currentThread().getStackTrace();
	      // The last stack frame is the thread's entry point. Only when that is OKCTechnician does
	      // a type 3 error skip the exit.
	      if (!st[st.length - 1].getClassName().equals(OKCTechnician.class.getName())) {
	          LogManager.logBlock(errCode);
	          // Exit code 17 ends the process here. With dontExit set, the OKCException below is
	          // thrown instead.
	          if (! dontExit)
	              System.exit(17);
	      }

		  throw new OKCException(errMsg);
	  } else {
	    TechErrMesg = "";
	  }

	  try {
        if (tranFile != null && documentType < 0) {
          long pos = tranFile.getFilePointer();
          // Steps back over the last logged command: its bytes plus the 4-byte length prefix
          // written by writeInt in sendPacketNonGmp3. The failed command is thus dropped from the
          // transaction file and the next one overwrites it. Example: a pointer at 120 after a
          // 40-byte packet seeks to 76.
          long bck = pos - (LastCommandLength + 4);
          LogManager.ErrorLog("FL:" + pos + " Move:" + bck + " : " + documentType + " errcode:" + errCode);
          tranFile.seek(bck); 
          countTranFileProcess--;
        }  
      } catch (Exception e) {}

      throw new OKCException(FiscalErrorCode.getErrorText(errCode));
    }
	
	public SerialPort getPort(){
		return serialPort;
	}

    // double to byte
	public static byte[] toByteArray(double num) {
		int size = 20;
		byte buf[] = new byte[size];
        try {
		  ByteArrayOutputStream baos;
		  DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
		  dos.writeDouble(num);
		  for (int i = 0; i < baos.size(); i++) {
			// Reverses the 8 big-endian bytes of the double, so buf holds it least significant
			// byte first and bytes 8..19 stay zero. For 1.0, buf[6] is 0xF0 and buf[7] is 0x3F.
			buf[i] = baos.toByteArray()[baos.size() - 1 - i];
		  }
		  return buf;
		} catch (Exception e) {
		  ByteArrayInputStream bais;
    	  DataInputStream dis = new DataInputStream(bais = new ByteArrayInputStream(buf));
		  return null;
		}
	}

	protected FiscalPrinter(Method[] FPManagerMethods) {
		// Exit code 30 if a public subclass method has no counterpart here.
		if (!compareMethods(FPManagerMethods))
			System.exit(30);
	}
	
	protected FiscalPrinter(String sPortNo, Method[] FPManagerMethods) {
		this(sPortNo, FPManagerMethods, 2);
	}

	protected FiscalPrinter(String sPortNo, Method[] FPManagerMethods, int modeControl) {
		this(FPManagerMethods);
		
		new GMP3Controller();
		isGMP3 = GMP3Controller.isGMP3;
		
		Util.fiscalPrinter = this;
		
		// XML den okunan degerleri hata koduna esitle
		SetErrorsFromXML();

		LogManager.ErrorLog("modeControl:"+modeControl);
		
		// If the port cannot be opened, the process ends with exit code 1.
		try {
			connect(sPortNo);
		} catch (Exception e) {
			LogManager.logBlock("PORT KULLANILIYOR!");
			System.exit(1);
		}
		

		try {
			LogManager.ErrorLog("modeControl1:"+modeControl);
			// Bit 0 of modeControl enables the supervisor check and bit 1 the service mode check.
			// The two-argument constructor passes 2, so only the service mode check runs. A
			// failure in either is logged and construction continues.
			if ((modeControl & 1) > 0)
			  SupervisorControl();
		} catch (Exception e) {
			// Supervisorde baglanti alinamadi...
			LogManager.ErrorLog("SupervisorControl:" + e);
		}
		
        	try {
	          if ((modeControl & 2) > 0)
	            ServiceModeControl();
		} catch (Exception e) {
			// Servis isleminde basarili olmadi...
			LogManager.ErrorLog("ServiceModeControl:" + e);
		}
		try {
            if (System.getProperty("DEBUG", "0").equals("1")) {
                DEBUG_MODE = true;
            }
		}catch(Exception e) {
			LogManager.ErrorLog("DEBUG Parametresi Hatali !");
			LogManager.ErrorLog(e);
		}
	}

	// We will start to ASR processes depends on our class  
	public void isASRReadyToStart() {
	  // We have to make sure that ASR parameters are suitable with Financial Device. 
	  if (AssignVATRatesAndIndexes()){
    	LogManager.logBlock("MALI SISTEM ILE PARAMETRE KDV UYUSMAZLIGI! ");
		System.exit(11);
	  }
	}

  	// We have to initialize the parameter VATs.
  	public boolean AssignVATRatesAndIndexes() {
 	  try {
         LogManager.logMethodName('+');
 
		 ASROperations.initializeVATInfo();
		 ASROperations.getNeededParameters();

		 boolean changed = ASROperations.compareVATInfo(ASROperations.getCurrentVATRates(), ASROperations.getVATNames());
         // Each rate gets its position i as its index, after the comparison above.
         for(int i = 0; i < Struc.vat.length; i++) {
           Struc.vat[i].nIndex = i;              
         }
         LogManager.logMethodName('-');
         return changed;
      } catch (Exception e) {
         LogManager.logMethodName('*');
         LogManager.ErrorLog(e);
         // Any exception is reported as a mismatch, so isASRReadyToStart exits with code 11.
         return true;
      }
  	}

	/**
	 * Checks VAT rates and indexes is they are in correct values in the file already generated
	 * by mali sistem
	 */
	static boolean CheckVATRatesAndIndexes() {
	   try {
		  LogManager.logMethodName('+');
		 
	      short nVatRates[] = new short[8];
	      String line = "";

	      // We initialize 9999 indexes because of the possibility that device do not use 
	      // some of those vat indexes. And also on the other hand some financial device can use them.
	      // Therefore this situation can cause any difficulties of comparing vs conversations
	      // We will need 9999 vat rates to initialize min. value campare mechanism     
	      int xind = 0, yind = 0, zind = 0;
	      // Slots not found in the file stay 9999. After sorting they end up last and the
	      // duplicate check skips them.
	      for (xind = 0; xind < 8; xind++) 
	    	  nVatRates[xind] = 9999;
	     
	      File file = new File("./data/S_REG" + Struc.REG + ".DAT");
	      
	      // Without the file all slots stay 9999 and the check passes.
	      if (file.exists()) {
	         BufferedReader br = new BufferedReader(new FileReader(file));
	    
	         while ((line = br.readLine()) != null) {
	           int lineNum = 0;
	           // Only lines starting with "070" and a fourth character from '1' to '8' are read.
	           // That digit picks slot 0..7, and columns 21..24 hold the rate.
	           if (! line.startsWith("070"))
	              continue;
	       
	           char ch = line.charAt(3); 
	           if (ch < '9' && ch > '0') { 
	             lineNum = (ch & 0x0F) - 0x01;
	             nVatRates[lineNum] = Short.parseShort(line.substring(21,25));
	           }
	         }

	      	 br.close();
		  }

	      // We have to sort distint VATs from min to max
	      for (xind = 0; xind < 8; xind++) {     
	          for (yind = xind; yind < 8; yind++) {
	            if (nVatRates[xind] > nVatRates[yind]) { 
	          	  zind =  nVatRates[xind];                      
	          	  nVatRates[xind] = nVatRates[yind];
	              nVatRates[yind] = (short)zind;
	            }
	          }                       
	      }

              zind=0;
              yind=0;
	      xind=0;
	      // We have to make sure whether there is a duplication situation in our VATs or not?
	      for (xind = 0; xind < 8; xind++) {     
	    	  // Zero rates and unused slots are not treated as duplicates.
	    	  if (nVatRates[xind] != 0x00 && nVatRates[xind] != 9999 && xind > 0) {
	    		 if (nVatRates[xind] == nVatRates[xind - 1]) {
	    			 LogManager.ErrorLog("Birden Fazla Ayni KDV Grubu !!!");
	    			 return true;
	    		 }	  
	    	  }                       
	      }
	      
		  LogManager.logMethodName('-');
	      return false;
	   } catch (Exception e) {
		  // A malformed line, too short or not a number, ends up here and counts as a failure,
		  // like a duplicate.
		  LogManager.logMethodName('*');		   
		  LogManager.ErrorLog(e);
		  return true;
	   }	
	}
  
	public FiscalPrinter(String portName) {
		// Only the first instance opens the port. Later ones return here without touching dev or
		// the streams.
		if (Util.fiscalPrinter != null)
	        return;

		LogManager.logMethodName('+');
	  
	    try {
	      dev = new Device("FPTR");

	      if (portName == null)
	        dev.name = "/dev/ttyS0";
	      else
	    	dev.name = portName;
	    	
	    	LogManager.ErrorLog("[FPTR] Aygit Aciliyor : " + dev.name);
	      
	    	// We look forward to 115200 set as baud parameter 
	    	serialPort = dev.open(115200, 8, 1, 0);
	      
	      in = serialPort.getInputStream();
	      out = serialPort.getOutputStream();
	      if (serialPort == null || out == null)    
	    	throw new Exception("[FPTR] : NULL PORT");            
	         
	      Util.fiscalPrinter = this;
	         
		  LogManager.ErrorLog("[FPTR] Aygit Acildi...");
	    } catch (Exception e) {
          // Open failures are only logged, so the instance can exist without a usable port.
          e.printStackTrace();
          LogManager.ErrorLog("FiscalPrinter() Hatasi : \n" + e);
		} 
		LogManager.logMethodName('-');
	} 

	/**
	 * 
	 * Checks ASRManager class inheriting FiscalPrinter class is a compitible  
	 *  
	 * @param FPManagerMethods
	 *            methodlarin listesi
	 */

	private boolean compareMethods(Method[] FPManagerMethods) {

		// Every public method of the subclass must match a method declared directly in this class
		// by name and parameter types. Return types and the visibility of the match are not
		// compared.
		Method[] FiscalPrinterMethods = FiscalPrinter.class.getDeclaredMethods();
		boolean found = false;
		for (int i = 0; i < FPManagerMethods.length; i++) {
		  
		  if (Modifier.isPublic(FPManagerMethods[i].getModifiers())) {
			  found = false;
			  for (int j = 0; j < FiscalPrinterMethods.length; j++) {
				  String firstMethodName = FPManagerMethods[i].getName();
				  String secondMethodName = FiscalPrinterMethods[j].getName();
				  if (firstMethodName.equals(secondMethodName)) {
					  Class[] firstMethodParameters = FPManagerMethods[i].getParameterTypes();
					  Class[] secondMethodParameters = FiscalPrinterMethods[j].getParameterTypes();

                                          if(Arrays.equals(firstMethodParameters, secondMethodParameters)){
					  // eger metotun tipleri de birbirini tutuyorsa
					  found = true;
					  break;
                                          }
				  }
			  }
			  if (!found) {
				  LogManager.ErrorLogWithConsole("Class Altindaki Metotlarda Uyumsuzluk : ");
				  LogManager.ErrorLogWithConsole(
						  FPManagerMethods[i].toString() + " metodu kutuphanede bulunamadi!");
	
				  return false;
			  }
		  }
		}

		return true;
	}	
	
	public DataPacket getReceivedPacket() {
		return receivedPacket;
	}
	
	int connect(String portName) throws Exception {
		dev = new Device("FPTR");    
        if (portName == null)
	      dev.name = "/dev/ttyS0";   
	    else
		  dev.name = portName;       
	                       
        LogManager.ErrorLog("[FPTR] OPEN:" + dev.name);

        serialPort = dev.open(115200, 8, 1, 0);

        in = serialPort.getInputStream();
        out = serialPort.getOutputStream();
        
        if (serialPort == null || out == null)    
    	  throw new Exception("[FPTR]:NULL PORT");
        else                                   
          LogManager.ErrorLog("[FPTR] : OPEN SUCCESS");

        return 0; 
	}

	int closeConnection() {
		serialPort.close();
		return 0;
	}

	String errorTable(int index) {
		String err_Table[] = { "ACK", "ErrorPacketLength", "ErrorDataLength", "ErrorCRCValue", "NAK", "TimeOut",
				"ErrorUnknownCommand", "ErrorOpenSerialPort", "ErrorWriteSerialPort" };
		// index must be 0..8. Anything else throws ArrayIndexOutOfBoundsException.
		return err_Table[index];
	}

    // Writes a String to The Printer    
	int writePort(String data) {
		try {
			// Text goes out in code page 858.
			out.write(data.getBytes("Cp858"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// The return value 8 matches "ErrorWriteSerialPort" in errorTable.
			return 8;
		}
		
		return 0;
	}

    // Writes a byte array to The Printer
	int writePort(byte[] data, int lengthData) {
		byte[] sendData = new byte[lengthData];
		// Only the first lengthData bytes are sent, and lengthData must not exceed data.length.
		for (int i = 0; i < lengthData; i++)
			sendData[i] = data[i];
		try {
			out.write(sendData);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return 8;
		}
		return 0;
	}

	/**
	 * Reflected CRC-16 with polynomial 0xA001, start value 0xFFFF and no final XOR (the Modbus
	 * variant). For example, "123456789" gives 0x4B37. The result is cast to short, so values
	 * above 0x7FFF come back negative.
	 */
	static short CRC(byte[] chrBuffer, int Length) {
	       
		int CRCVAL = 0xFFFF;
	    int polynomial16 = 0xA001;

	    for (int i = 0; i < Length; i++) {
	          CRCVAL = CRCVAL^(int)Util.SignedToUnsigned(chrBuffer[i]);
	          for (int k = 0; k < 8; k++) {
	             if ((CRCVAL & 0x0001) > 0)
	               CRCVAL = (CRCVAL >> 1) ^ polynomial16;   
	             else       
	               CRCVAL = CRCVAL >> 1;
	          }
	    }           
	    
	    return (short)CRCVAL;
	}
     
	/**
	 * Table-driven form of the same polynomial, but starting from 0. It gives 0xBB3D for
	 * "123456789", so its result differs from CRC() for the same bytes.
	 */
	static short calcCRC(byte[] bytes) {
		int polynomial = 0xA001;
		int[] table = new int[256]; 
		
	    // generating CRC table
	    for (int i = 0; i < table.length; i++) {
	        int value = 0;
	        int temp = i;

	        for (byte j = 0; j < Byte.SIZE; j++) {            
	        	if (((value ^ temp) & 0x0001) != 0)
	        	   value = (value >> 1) ^ polynomial;        
	           else               
        		  value >>= 1;              
	           temp >>= 1;
	        }            
	        table[i] = value;
	    }

	    int crc = 0;        
	    for (int i = 0; i < bytes.length; i++) {
	       byte index = (byte) (crc ^ bytes[i]);
	       int ind = (index);
	       // Maps the signed byte to a table index in 0..255.
	       ind = (ind < 0) ? (256 + ind) : ind;
	       crc = (crc >> 8) ^ table[ind];
	    }

	    return (short)crc;
	}
	
	boolean retry = true;
	
	void RetryToSetKey() {
		
		LogManager.ErrorLog("-----------");
		if (OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.aesInfo == null || ! OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.aesInfo.isInitialized()) {
			OKCUtils.GMPCommands.Initialize();
		}
	}

	int sendPacketOnSecureMode(int command, byte[] data, int lengthData) throws OKCException {
		RetryToSetKey();
	    return sendPacket(command, data, lengthData, OKCUtils.GMPCommands.SECURE_MODE_MESSAGE, OKCUtils.GMPCommands.FieldTypeCommand.FP_COMMAND);
	}

	int sendPacketOnServiceMode(int command, byte[] data, int lengthData) throws OKCException {
		RetryToSetKey();
	    return sendPacket(command, data, lengthData, OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE, OKCUtils.GMPCommands.FieldTypeCommand.FP_COMMAND);
	}

	int sendPacketBothServiceModeSecureMode(int command, byte[] data, int lengthData) throws OKCException {
		
		OKCUtils.GMPCommands.MessageTypeCommand currentMode = OKCUtils.GMPCommands.SECURE_MODE_MESSAGE;

	    if (retry)
	      RetryToSetKey();

	    // Key re-initialisation runs on every call until command 0xAE has gone through once. After
	    // that this method no longer attempts it.
	    if (retry && command == 0xAE) {
			retry = false;
	    }

	    // Service mode is used whenever its key is initialised. Otherwise the message goes out in
	    // secure mode.
	    if (OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.aesInfo != null && OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.aesInfo.isInitialized()) {
			LogManager.ErrorLog("Now state is service mode!");
			currentMode = OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE;
		}
	    else {
			LogManager.ErrorLog("Now state is secure mode!");
	    }

	    return sendPacket(command, data, lengthData, currentMode, OKCUtils.GMPCommands.FieldTypeCommand.FP_COMMAND);
	} 

	private void controlLastException() throws OKCException {
	  if (lastException != null) {
		  ErrorInfo ei = FiscalErrorCode.getSlipError(lastException);
		  String slipState = "";
		  if (ei != null) {
		    try {
		      OKCFiscalPrinter.PrinterStatusInfo psi = GetPrinterStatus();
		      slipState = new String(psi.SlipLeadingEdgeSensor.value);
		    }
		    catch(Exception e) {			  
			}
            
		    // A pending slip error is raised again only while the leading edge sensor reads "0".
		    // Any other reading clears it. So does a failed status query, which leaves slipState
		    // empty.
		    if ("0".equalsIgnoreCase(slipState)) {
		    	throw new OKCException(ei.Message.trim());
		    } else {
		      lastException = null;
		    }
		  }   
	  }	
	}

	private void sendACK() {
		if (sendBytes((byte) 0x06) == 0)
			LogManager.ErrorLog("ACK was sent.");
	}
	
	private void sendNAK() {
		if (sendBytes((byte) 0x15) == 0)
			LogManager.ErrorLog("NAK was sent.");
	}

	private int sendBytes(byte data) {
		return dev.write(serialPort, new byte[] { data }, 1);		
	}

	int sendPacketNonGmp3(int command, byte[] data, int lengthData, OKCUtils.GMPCommands.MessageTypeCommand mtc, OKCUtils.GMPCommands.FieldTypeCommand currentField) throws OKCException {
        // Status requests skip this check, since controlLastException itself calls
        // GetPrinterStatus.
        if (command != CMD_GET_PRINTER_STATUS)
		  controlLastException();

        byte[] bPacketEncrypted = new byte[2048], bLengthData = new byte[4]; 
        byte[] bCRC = new byte[2], bCRCData = new byte[lengthData + 3]; 
        byte[] bPacket = new byte[2048], bCommand = new byte[4];

        short iCalculatedCRC = 0;
		
		bCommand = Util.toByteArray(command); 
		
		// Frame layout for n data bytes is STX, two length bytes, command, data at offset 4, two
		// CRC bytes, then ETX. That is n+7 bytes in all, so n may not exceed 2041 in the 2048-byte
		// buffer.
		bPacket = copyByteArray(0x00, 4, lengthData, data, bPacket);
          
        // The length field counts the command byte as well as the data, so two data bytes give 3.
        lengthData = lengthData + 1;
        
        bLengthData = Util.toByteArray(lengthData);
                    
        bPacket[0x00] = 0x02;
        bPacket[0x01] = bLengthData[2];
        bPacket[0x02] = bLengthData[3];
        bPacket[0x03] = bCommand[3];  
       
        bCRCData = copyByteArray(0x01, 0x00, bCRCData.length, bPacket, bCRCData);
        // The CRC covers the length bytes, the command byte and the data, which is everything
        // between STX and the CRC itself.
        iCalculatedCRC = CRC(bCRCData, bCRCData.length);
        
        bCRC = Util.toByteArray(iCalculatedCRC);
          
        bPacket[bCRCData.length + 1] = bCRC[0];
        bPacket[bCRCData.length + 2] = bCRC[1];
        bPacket[bCRCData.length + 3] = 0x03;       
        
		try {
		  int avBytes = 0;
		  avBytes = in.available();
		  // Stale bytes are drained before sending so they are not taken as the reply to this
		  // command. A failing reset is ignored.
		  if (avBytes > 0) {
			byte[] dummy = new byte[avBytes];
			in.read(dummy);
            LogManager.ErrorLog("[FPTR]:CLEAR BUFFER(" + avBytes + ")", dummy);
		  }
		  in.reset();
		} catch (Exception e) {}

        // The whole framed packet is wrapped into a GMP message
          byte[] bPacketNeedEncryption = new byte[bCRCData.length + 4];

		  copyByteArray(0x00, 0x00, bCRCData.length + 4, bPacket, bPacketNeedEncryption);
		 
		  currentField.value = bPacketNeedEncryption;  
          Vector fields = new Vector();
          fields.add(currentField);

          bPacketEncrypted = okcRequest.getGmpMessage(mtc, fields);
		  
          LogManager.ErrorLog("CMD:0x" + Integer.toHexString(command).toUpperCase());          
          LogManager.ErrorLog("[FCU_SEND_AFTER_ENCRYPT]:",bPacketEncrypted);
          
		  OKCUtils.Converter.byteArrayToHexString(bPacketEncrypted);

          int iResponse = dev.write(serialPort, bPacketEncrypted, bPacketEncrypted.length);
 
	      if (iResponse == 0) {
            try {
			  // Only successfully written packets are logged, as a length int followed by the
			  // bytes. error() relies on LastCommandLength to rewind this entry.
			  if (tranFile != null && documentType < 0) {
                tranFile.writeInt(bPacketEncrypted.length);
			    tranFile.write(bPacketEncrypted,0, bPacketEncrypted.length);				
			    LastCommandLength = bPacketEncrypted.length;
                countTranFileProcess++;
              }
            } catch(Exception e) { 
			}
			 
            return 0; 
          }
          else {
        	LogManager.ErrorLogWithConsole("Printer Baglantisini Kontrol edin!");
            LogManager.ErrorLog("sendPacket:iresponse:" + iResponse);
            return iResponse; 
          }
	}
	
	int sendPacket(int command, byte[] data, int lengthData, OKCUtils.GMPCommands.MessageTypeCommand mtc, OKCUtils.GMPCommands.FieldTypeCommand currentField) throws OKCException {
	     if (isGMP3)
	    	 return sendPacketGMP3(command, data, lengthData, mtc, currentField);
	     else
	    	 return sendPacketNonGmp3(command, data, lengthData, mtc, currentField);	    	
	}


	/**
	 * Messages queued for block printing
	 */
	static ArrayList<OKCFiscalPrinter.PrintRecMessageInfo> blockMessage = new ArrayList<OKCFiscalPrinter.PrintRecMessageInfo>();
	
	void isPrintMessage() throws OKCException {
		if (blockMessage.size() != 0) {
			try {
				int remainingLines = 0;
				// The remaining line count is read only when documentType is above 0. Otherwise 0
				// is passed.
				if (documentType > 0) {
					OKCFiscalPrinter.PrinterStatusInfo psi = GetPrinterStatus();
					if (psi != null)
						remainingLines = psi.reaminingLines;
				}
				printBlockMessage(blockMessage,remainingLines);
			} catch (OKCException e1) {
				LogManager.ErrorLog("An error(OKCException) has occured at printBlockMessage: ", e1);
				throw e1;
			} catch (Exception e) {
				// Other exceptions are only logged, so only OKCException reaches the caller.
				LogManager.ErrorLog("An error(Exception) has occured at printBlockMessage: ", e);
			}
		}
	}

}
