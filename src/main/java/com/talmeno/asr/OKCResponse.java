/*
 * Parses a fiscal device response buffer into one shared static OKCResponse: a header with length,
 * terminal serial and message type, a tag-length-value body, and a trailer.
 * getSingletonObject(byte[]) picks the frame layout from Util.isGMP3, and parseTLV uses the same
 * flag to choose its body parser. The GMP3 body parser may decrypt the body first, depending on
 * the last command sent. Every parse overwrites the same instance, so a reference returned earlier
 * shows the newest data.
 */
package com.talmeno.asr;

import java.util.Hashtable;

public class OKCResponse {
	
	/**
	 * Taken from the two bytes after the start of the header in the frame parsers, but set to the
	 * whole buffer length by getSingletonEftObjectGMP3.
	 */
	int len;
	String terminalSeriNo;
	int messageType;
	String messageTypeString;
	/**
	 * Entries from the latest parse, keyed by Integer.toHexString of the tag in uppercase, so keys
	 * carry no leading zeros.
	 */
	Hashtable<String,FieldType> fields = new Hashtable<String,FieldType>();
	
	//GMP 3
	int stx;
	/**
	 * stx, etx and crc are set only by getSingletonObjectGMP3, and lrc only by
	 * getSingletonObjectNonGMP3; the other parsers leave whatever the previous parse stored.
	 */
	int etx;
	String crc;
	/**
	 * True only when the message type string matches, ignoring case, the response message of the
	 * device-definition/key-change command or the encryption-key-generation command.
	 */
	boolean isMatchingMode = false;

	
	String lrc;

	private OKCResponse(){};
	private static OKCResponse singletonObject = new OKCResponse();

	public static class FieldType{
		String tagString;
		int tag;
		int len;
		byte value[];
	}
	
	/**
	 * Tek bir instance döndürür
	 * @return {@code OKCResponse}
	 */
	public static OKCResponse getSingletonObject(){
		
		if(singletonObject == null){
			singletonObject = new OKCResponse();
		}
		return singletonObject;
	}
	
	/**
	 * Both layouts fill and return the same shared instance; Util.isGMP3 must be set before this
	 * is called.
	 */
	public static OKCResponse getSingletonObject(byte[] buffer) throws FiscalPrinter.OKCException{
		
		if(!Util.isGMP3) {
			return getSingletonObjectNonGMP3(buffer);
		}else {
			return getSingletonObjectGMP3(buffer);
		}
	}
	
	/**
	 *  OKCResponse objesini doldurur
	 *  @param buffer
	 *  		Cevap buffer'ı
	 *  @return {@code OKCResponse}
	 */
	
	public static OKCResponse getSingletonObjectNonGMP3(byte[] buffer) throws FiscalPrinter.OKCException{
		
		int index = 0;
		
		if(singletonObject == null){
			singletonObject = new OKCResponse();
		}
		
		/*
		 * <----Len----><--TermSer # --><MsgType><Command>
		 * HHHH           12 Byte         YYY		BBBBBB...
		 */		
		
		final int lenLength = 2;
		final int terminalSeriNoLength = 12;
		final int messagaTypeLength = 3;
		final int lrcLength = 1;
		final int cmdTagLength = 3;
		int cmdDataLen = 1;
		int cmdLen = 0;
		
		// Two bytes at the start of the frame give the length; the body's own length is read
		// separately below.
		singletonObject.len = OKCUtils.Converter.hexToDec(new byte[]{buffer[index],buffer[index+1]});
		index += lenLength;		
		
		singletonObject.terminalSeriNo = new String(Util.copyOfRange(buffer,index,index+terminalSeriNoLength));
		index += terminalSeriNoLength;
		
		
		singletonObject.messageType = OKCUtils.Converter.hexToDec(Util.copyOfRange(buffer,index,index+messagaTypeLength));
		singletonObject.messageTypeString = Integer.toHexString(singletonObject.messageType).toUpperCase();
		index += messagaTypeLength;

		// Length prefix: 0x81 means one length byte follows and 0x82 means two follow. Any other
		// byte is itself the one-byte length, so index is not advanced past it here.
		if (buffer[index] == (byte) 0x81) {
			index++;
		} else if (buffer[index] == (byte) 0x82) {
			index++;
			cmdDataLen++;
		}

		int len = OKCUtils.Converter.hexToDec(Util.copyOfRange(buffer, index, index + cmdDataLen));
		index += cmdDataLen;

		// The body ends at the declared length, so any bytes between it and the final LRC byte are
		// not parsed.
		byte[] subBuffer = Util.copyOfRange(buffer,index,index+len);
					
		singletonObject.fields = singletonObject.parseTLV(subBuffer, cmdTagLength);
		
		singletonObject.isMatchingMode = OKCUtils.GMPCommands.DEVICE_DEFINITION_AND_KEY_CHANGE_MESSAGE.responseMessage
				.equalsIgnoreCase(singletonObject.messageTypeString)
				|| OKCUtils.GMPCommands.ENCRYPTION_KEY_GENERATION_MESSAGE.responseMessage
						.equalsIgnoreCase(singletonObject.messageTypeString);
		
		// The LRC is always the last byte of the buffer, whatever the parsed lengths say, and is
		// stored as "0x" followed by its hex text.
		int start = buffer.length-lrcLength;
		int end = buffer.length;
		singletonObject.lrc = "0x"+OKCUtils.Converter.byteArrayToHexString(Util.copyOfRange(buffer,start,end));
		
		return singletonObject;
	}
	
	/**
	 * Parses a buffer that starts directly with the message type, with no STX, length, serial or
	 * trailer. It does not update isMatchingMode, lrc, crc, terminalSeriNo, stx or etx, so those
	 * keep their values from an earlier parse.
	 */
	public static OKCResponse getSingletonEftObjectGMP3(byte[] buffer) throws FiscalPrinter.OKCException{
		int index = 0;
		int cmdTagLength = 3;
		int cmdDataLen = 1;
		int messagaTypeLength = 3;
		if (singletonObject == null) {
			singletonObject = new OKCResponse();
		}
		singletonObject.len = buffer.length;
		singletonObject.messageType = OKCUtils.Converter.hexToDec(Util.copyOfRange(buffer, index, index + messagaTypeLength));
		singletonObject.messageTypeString = Integer.toHexString(singletonObject.messageType).toUpperCase();
		index += messagaTypeLength;
		
		if (buffer[index] == (byte) 0x81) {
			index++;
		} else if (buffer[index] == (byte) 0x82) {
			index++;
			cmdDataLen++;
		}

		int len = OKCUtils.Converter.hexToDec(Util.copyOfRange(buffer, index, index + cmdDataLen));
		index += cmdDataLen;
		
		byte[] subBuffer = Util.copyOfRange(buffer, index, index + len);
		index += len;

		singletonObject.fields = singletonObject.parseTLV(subBuffer, cmdTagLength);
	
		
		return singletonObject;
	}
	
	/**
	 *  OKCResponse objesini doldurur
	 *  @param buffer
	 *  		Cevap buffer'ı
	 *  @return {@code OKCResponse}
	 */
	public static OKCResponse getSingletonObjectGMP3(byte[] buffer) throws FiscalPrinter.OKCException{
		
		int index = 0;
		
		if(singletonObject == null){
			singletonObject = new OKCResponse();
		}
		
		/*
		 * <STX><----Len----><--TermSer # --><MsgType><Command><CRC><ETX>
		 * 1 Byte HHHH        12 Byte         YYY		BBBBBB...  2 Byte 1 Byte
		 */		
	
		final int stxLen = 1;
		final int lenLength = 2;
		final int terminalSeriNoLength = 12;
		final int messagaTypeLength = 3;
		final int crcLen = 2;
		final int etxLen = 1;
		final int cmdTagLength = 3;
		
		int cmdDataLen = 1;
		int cmdLen = 0;
		
		// One STX byte comes first, which shifts every later offset by one compared with the
		// non-GMP3 layout.
		singletonObject.stx = OKCUtils.Converter.hexToDec(new byte[] {buffer[index]});
		index += stxLen;
		
		singletonObject.len = OKCUtils.Converter.hexToDec(new byte[]{buffer[index],buffer[index+1]});
		index += lenLength;		
		
		singletonObject.terminalSeriNo = new String(Util.copyOfRange(buffer,index,index+terminalSeriNoLength));
		index += terminalSeriNoLength;
		
		
		singletonObject.messageType = OKCUtils.Converter.hexToDec(Util.copyOfRange(buffer,index,index+messagaTypeLength));
		singletonObject.messageTypeString = Integer.toHexString(singletonObject.messageType).toUpperCase();
		index += messagaTypeLength;

		if (buffer[index] == (byte) 0x81) {
			index++;
		} else if (buffer[index] == (byte) 0x82) {
			index++;
			cmdDataLen++;
		}

		int len = OKCUtils.Converter.hexToDec(Util.copyOfRange(buffer, index, index + cmdDataLen));
		index += cmdDataLen;

		byte[] subBuffer = Util.copyOfRange(buffer,index,index+len);
		index += len;
					
		singletonObject.fields = singletonObject.parseTLV(subBuffer, cmdTagLength);
		
		singletonObject.isMatchingMode = OKCUtils.GMPCommands.DEVICE_DEFINITION_AND_KEY_CHANGE_MESSAGE.responseMessage
				.equalsIgnoreCase(singletonObject.messageTypeString)
				|| OKCUtils.GMPCommands.ENCRYPTION_KEY_GENERATION_MESSAGE.responseMessage
						.equalsIgnoreCase(singletonObject.messageTypeString);
		
		singletonObject.crc = "0x"+OKCUtils.Converter.byteArrayToHexString(Util.copyOfRange(buffer,index,index+crcLen));
		index += crcLen;
		singletonObject.etx = OKCUtils.Converter.hexToDec(Util.copyOfRange(buffer,index,index+etxLen));
		
		return singletonObject;
	}
	
	/**
	 * {@code Hastable<String,FieldType>} Objesi döndürür
	 * @param arr
	 * @param tagLength
	 * @return Tag-Length-Value vektörü döndürür
	 */
	Hashtable<String,FieldType> parseTLV(byte[] arr, int tagLength) throws FiscalPrinter.OKCException{

		if(!Util.isGMP3) {
			return parseTLVNonGMP3(arr,tagLength);
		}else {
			return parseTLVGMP3(arr,tagLength);
		}
	}
	
	/**
	 * Reads entries until the array is used up; an empty array gives an empty table. Each entry is
	 * a tagLength-byte tag, then a length in the same 0x81/0x82 form as the header, then that many
	 * value bytes.
	 */
	Hashtable<String,FieldType> parseTLVNonGMP3(byte[] arr, int tagLength) {
		int index = 0;
		
		FieldType tlv;
		Hashtable<String,FieldType> ht = new Hashtable<String,FieldType>();	

		while(index < arr.length){			
			int cmdDataLen = 1;		
			
			tlv = new FieldType();				
			tlv.tag = OKCUtils.Converter.hexToDec(Util.copyOfRange(arr, index, index + tagLength));
			tlv.tagString = Integer.toHexString(tlv.tag).toUpperCase();
			index += tagLength;

			if (arr[index] == (byte) 0x81) {
				index++;
			} else if (arr[index] == (byte) 0x82) {
				index++;
				cmdDataLen++;
			}

			tlv.len = OKCUtils.Converter.hexToDec(Util.copyOfRange(arr, index, index + cmdDataLen));
			index += cmdDataLen;

			tlv.value= Util.copyOfRange(arr, index, index + tlv.len);
			index +=  tlv.len;
			
			String key = tlv.tagString;
			// A repeated tag replaces the earlier entry, so only the last value for each tag is
			// kept.
			ht.put(key, tlv);
		}
		
		return ht;
	}
	
	/**
	 * Reads Util.fiscalPrinter.lastCommand, so a command must already have been sent before a GMP3
	 * response is parsed.
	 */
	Hashtable<String,FieldType> parseTLVGMP3(byte[] arr, int tagLength) throws FiscalPrinter.OKCException {
		
		int index = 0;
		
		FieldType tlv;
		Hashtable<String,FieldType> ht = new Hashtable<String,FieldType>();	
		
		if((Util.fiscalPrinter.lastCommand.mtc.requestMessageType == OKCUtils.GMPCommands.SECURE_MODE_MESSAGE.requestMessageType)
				|| Util.fiscalPrinter.lastCommand.mtc.requestMessageType == OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.requestMessageType) {
			// The body is decrypted only in secure or service mode and only when the current
			// command's AES info is initialised. OKCException passes through unchanged; any other
			// failure is logged and rethrown as IllegalStateException.
			try {
				if(OKCRequest.currentMessageTypeCommand.aesInfo != null && OKCRequest.currentMessageTypeCommand.aesInfo.isInitialized()) {
					arr =  OKCUtils.Security.decrypt(arr);
				}
			}catch(FiscalPrinter.OKCException e) {
				throw e;
			}catch(Exception e) {
				LogManager.ErrorLog(e);
				throw new IllegalStateException(e);
			}
		}

		while(index < arr.length){			
			int cmdDataLen = 1;		
			
			tlv = new FieldType();				
			tlv.tag = OKCUtils.Converter.hexToDec(Util.copyOfRange(arr, index, index + tagLength));
			tlv.tagString = Integer.toHexString(tlv.tag).toUpperCase();
			index += tagLength;

			if (arr[index] == (byte) 0x81) {
				index++;
			} else if (arr[index] == (byte) 0x82) {
				index++;
				cmdDataLen++;
			}

			tlv.len = OKCUtils.Converter.hexToDec(Util.copyOfRange(arr, index, index + cmdDataLen));
			index += cmdDataLen;

			tlv.value= Util.copyOfRange(arr, index, index + tlv.len);
			index +=  tlv.len;
			
			String key = tlv.tagString;
			ht.put(key, tlv);
		}
				
		return ht;
	}

}
