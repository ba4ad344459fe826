/*
 * Builds request frames as byte arrays from a message type command and a Vector of field commands.
 * Each field becomes a TLV record with a three-byte tag and a one-, two- or three-byte length. The
 * records are concatenated and wrapped in an outer TLV tagged with the message type. That TLV is
 * then prefixed by a two-byte length and the terminal serial number bytes. Util.isGMP3 selects the
 * framing: one variant passes each field value through Security.encryptMessage and ends with byte
 * 2; the other passes the whole field block, appends a CRC and wraps the frame in bytes 2 and 3.
 */
package com.talmeno.asr;

import java.util.Vector;

import com.talmeno.asr.OKCUtils.Converter;
import com.talmeno.asr.OKCUtils.GMPCommands;
import com.talmeno.asr.OKCUtils.GMPCommands.FieldTypeCommand;
import com.talmeno.asr.OKCUtils.GMPCommands.MessageTypeCommand;
import com.talmeno.asr.OKCUtils.Security;

public class OKCRequest {

	/**
	 * Both build methods overwrite these static fields on every call, so they hold whatever
	 * message was built last, shared by all callers.
	 */
	static MessageTypeCommand currentMessageTypeCommand;
	static Vector currentFields;

	private static OKCRequest singletonObject = new OKCRequest();

	private OKCRequest() {
	}

	/**
	 * The instance is created when the class loads, so the recreate branch runs only if the field
	 * has somehow become null.
	 */
	public static OKCRequest getSingletonObject() {
		if (singletonObject != null)
			return singletonObject;
		else
			return singletonObject = new OKCRequest();
	} 

	/**
	 * Writes into destArr itself and returns that same reference, copying length bytes from data
	 * starting at startIndexSrc to destArr starting at startIndexDst; both ranges must fit or an
	 * index exception is thrown.
	 */
	byte[] copyByteArray(int startIndexSrc, int startIndexDst, int length, byte[] data, byte[] destArr) {
		
		byte[] bByteArr = destArr;
		for (int i = 0; i < length; i++) {
			
			if (length != 0)
				bByteArr[i + startIndexDst] = data[i + startIndexSrc];
		}
		return bByteArr;
	}

	/**
	 * Both branches share the same signature and return null when building fails, so callers must
	 * check for null.
	 */
	public byte[] getGmpMessage(MessageTypeCommand mtc, Vector cFields) {
		if (Util.isGMP3)
			return getGmpMessageGMP3(mtc, cFields);
		else
			return getGmpMessageNonGMP3(mtc, cFields);
	}
	
	/**
	 * Frame layout: two length bytes, serial number, message TLV, then one byte of value 2; the
	 * length counts only the serial number and the message.
	 */
	public byte[] getGmpMessageNonGMP3(MessageTypeCommand mtc, Vector cFields) {
		currentMessageTypeCommand = mtc;
		currentFields = cFields;
		
		if (GMPCommands.SERVICE_REQUEST_MESSAGE.requestMessageType == currentMessageTypeCommand.requestMessageType
				|| GMPCommands.SERVICE_MODE_MESSAGE.requestMessageType == currentMessageTypeCommand.requestMessageType) {
			LogManager.ErrorLog("Message will be send in service mode!");
		}
		try {
			byte[] terminalSerialNo = Util.okc.getSerialNumberBytes();

			byte[] fieldsArray = new byte[0];
			int count = 0;
			for (int i = 0; i < cFields.size(); i++) {
				FieldTypeCommand cField = (FieldTypeCommand) currentFields.get(i);
				byte[] encryptedFPCommand = cField.value;
				// A field value goes through Security.encryptMessage only when aesInfo is present
				// and initialized; otherwise the plain value is sent and only the key state is
				// logged.
				if (currentMessageTypeCommand.aesInfo != null && currentMessageTypeCommand.aesInfo.isInitialized()) {
					encryptedFPCommand = Security.encryptMessage(cField.value);
				} else {
					LogManager.ErrorLog("Security Key null!!!");
					if (currentMessageTypeCommand.aesInfo != null) {
						LogManager.ErrorLog("Aes Info Null degil");
						if (currentMessageTypeCommand.aesInfo.Hmac != null)
							LogManager.ErrorLog("hmac: set");
						if (currentMessageTypeCommand.aesInfo.iv != null)
							LogManager.ErrorLog("iv:", currentMessageTypeCommand.aesInfo.iv);
						if (currentMessageTypeCommand.aesInfo.key != null)
							LogManager.ErrorLog("key: set");
					}
				}
				byte[] command = toTLVFormat(cField.tag, encryptedFPCommand);

				// Grows fieldsArray by the new record each pass: with 5 bytes already built and a
				// 4-byte record, count becomes 9, the old bytes land at 0 to 4 and the record at 5
				// to 8.
				byte[] temp = new byte[fieldsArray.length];

				temp = copyByteArray(0, 0, fieldsArray.length, fieldsArray, temp);

				count = count + command.length;
				fieldsArray = new byte[count];
				fieldsArray = copyByteArray(0, 0, temp.length, temp, fieldsArray);
				fieldsArray = copyByteArray(0, temp.length, command.length, command, fieldsArray);
			}
			String sendMessage = Converter.byteArrayToHexString(fieldsArray);
			byte[] message = toTLVFormat(mtc.requestMessageType, fieldsArray);
			sendMessage = Converter.byteArrayToHexString(message);
			byte[] dummyLrc = new byte[] { 2 };
			byte[] length = calculateLength(terminalSerialNo.length + message.length);

			// ind is advanced after each copy so every part lands directly after the previous one.
			byte[] pMessage = new byte[length.length + terminalSerialNo.length + message.length + dummyLrc.length];
			int ind = 0;
			System.arraycopy(length, 0, pMessage, 0, length.length);
			ind = length.length;
			System.arraycopy(terminalSerialNo, 0, pMessage, ind, terminalSerialNo.length);
			ind += terminalSerialNo.length;
			System.arraycopy(message, 0, pMessage, ind, message.length);
			ind += message.length;
			System.arraycopy(dummyLrc, 0, pMessage, ind, dummyLrc.length);
			ind += dummyLrc.length;

			sendMessage = Converter.byteArrayToHexString(pMessage);
			return pMessage;
		}

		catch (Exception e) {
			LogManager.ErrorLog(e);
			return null;
		}

	}

	
	/**
	 * Frame layout: byte 2, two length bytes, serial number, message TLV, CRC bytes, then byte 3.
	 */
	public byte[] getGmpMessageGMP3(MessageTypeCommand mtc, Vector cFields) {
		currentMessageTypeCommand = mtc;
		currentFields = cFields;
		
		if (GMPCommands.SERVICE_REQUEST_MESSAGE.requestMessageType == currentMessageTypeCommand.requestMessageType
				|| GMPCommands.SERVICE_MODE_MESSAGE.requestMessageType == currentMessageTypeCommand.requestMessageType) {
			LogManager.ErrorLog("Message will be send in service mode!");
		} else if (GMPCommands.SECURE_MODE_MESSAGE.requestMessageType == currentMessageTypeCommand.requestMessageType) {
			LogManager.ErrorLog("Message will be send in secure mode!");
		}
		
		try {
			byte[] terminalSerialNo = Util.okc.getSerialNumberBytes();

			byte[] fieldsArray = new byte[0];
			int count = 0;
			for (int i = 0; i < cFields.size(); i++) {
				FieldTypeCommand cField = (FieldTypeCommand) currentFields.get(i);
				byte[] encryptedFPCommand = cField.value;
				byte[] command = toTLVFormat(cField.tag, encryptedFPCommand);

				byte[] temp = new byte[fieldsArray.length];

				temp = copyByteArray(0, 0, fieldsArray.length, fieldsArray, temp);

				count = count + command.length;
				fieldsArray = new byte[count];
				fieldsArray = copyByteArray(0, 0, temp.length, temp, fieldsArray);
				fieldsArray = copyByteArray(0, temp.length, command.length, command, fieldsArray);
			}
			
			// Unlike the other variant, the whole block of field TLVs is encrypted at once, so
			// inner tags and lengths are covered too and the outer TLV length reflects the
			// encrypted size.
			if (currentMessageTypeCommand.aesInfo != null && currentMessageTypeCommand.aesInfo.isInitialized()) {
				fieldsArray = Security.encryptMessage(fieldsArray);
			} else {
				LogManager.ErrorLog("Security Key null!!!");
				if (currentMessageTypeCommand.aesInfo != null) {
					LogManager.ErrorLog("Aes Info Null degil");
					if (currentMessageTypeCommand.aesInfo.Hmac != null)
						LogManager.ErrorLog("hmac: set");
					if (currentMessageTypeCommand.aesInfo.iv != null)
						LogManager.ErrorLog("iv:", currentMessageTypeCommand.aesInfo.iv);
					if (currentMessageTypeCommand.aesInfo.key != null)
						LogManager.ErrorLog("key: set");
				}
			}
			
			String sendMessage = Converter.byteArrayToHexString(fieldsArray);
			byte[] message = toTLVFormat(mtc.requestMessageType, fieldsArray);
			sendMessage = Converter.byteArrayToHexString(message);
			byte[] dataLen = calculateLength(terminalSerialNo.length + message.length);

			// Only reserves two bytes in pMessage; the array is replaced by the computed CRC
			// below.
			byte[] crc = new byte[2];
			byte[] pMessage = new byte[dataLen.length + terminalSerialNo.length + message.length + crc.length];
			int ind = 0;
			System.arraycopy(dataLen, 0, pMessage, 0, dataLen.length);
			ind = dataLen.length;
			System.arraycopy(terminalSerialNo, 0, pMessage, ind, terminalSerialNo.length);
			ind = ind + terminalSerialNo.length;
			System.arraycopy(message, 0, pMessage, ind, message.length);
			ind += message.length;
			
			//Take CRC
			byte[] crcData = new byte[message.length + terminalSerialNo.length];
			// The CRC input is the serial number followed by the message; the length prefix is not
			// included.
			System.arraycopy(terminalSerialNo, 0, crcData, 0, terminalSerialNo.length);
			System.arraycopy(message, 0, crcData, terminalSerialNo.length, message.length);
			crc = Util.toByteArray(FiscalPrinter.calcCRC(crcData));
			System.arraycopy(crc, 0, pMessage, ind, crc.length);
			ind += crc.length;
			
			//Add STX + ETX
			byte[] tempSendArray = pMessage; 
			pMessage = new byte[tempSendArray.length + 2]; // STX + ETX
			// Copying to offset 1 leaves index 0 free for the leading byte; a 10-byte frame
			// becomes 12 bytes with the frame at indexes 1 to 10.
			pMessage = copyByteArray(0, 1, tempSendArray.length, tempSendArray, pMessage);
			pMessage[0] = 2;
			pMessage[pMessage.length - 1] = 3;
		
			sendMessage = Converter.byteArrayToHexString(pMessage);
			return pMessage;
		}

		catch (Exception e) {
			LogManager.ErrorLog(e);
			return null;
		}

	}
	
	/**
	 * Returns two big-endian bytes: 300 (0x012C) gives f = 0x2C, h = (300 - 44) / 256 = 1 and s =
	 * 1, so the result is 01 2C.
	 */
	public byte[] calculateLength(int len) {

		byte[] length = new byte[2];
		int halfByte = 0xFF;

		if (len > halfByte) {

			int f = len & halfByte;
			int h = (len - f) / (halfByte + 1);
			int s = h & halfByte;

			length[1] = (byte) f;
			length[0] = (byte) s;

		} else {

			// For 0 to 255 the high byte stays 0, so 200 gives 00 C8.
			length[1] = (byte) len;
		}

		return length;
	}

	/**
	 * Big-endian split of the int into four bytes, most significant byte first.
	 */
	byte[] toBytes(int i) {
		byte[] result = new byte[4];
		result[0] = (byte) (i >> 24);
		result[1] = (byte) (i >> 16);
		result[2] = (byte) (i >> 8);
		result[3] = (byte) (i);

		return result;
	}

	public byte[] toTLVFormat(int t, byte[] value) {
		byte[] length = null;
		byte[] result = null;

		try {
			byte[] tag = toBytes(t);
			// Keeps only the low three bytes of t, so any value in the top byte is dropped from
			// the tag.
			tag = new byte[] { tag[1], tag[2], tag[3] };
			Converter.byteArrayToHexString(tag);

			if (value == null) {
				length = new byte[1];
				length[0] = (byte) 0x00;
			}

			else if (value.length < 128) { // 128 =0x80
				length = new byte[1];
				length[0] = (byte) value.length;

			} else if (value.length < 256) {
				length = new byte[2];
				length[0] = (byte) 0x81;
				length[1] = (byte) value.length;
			} else {
				length = new byte[3];
				length[0] = (byte) 0x82;

				byte[] ln = toBytes(value.length);
				// Only the two low bytes of the length are kept.
				ln = new byte[] { ln[2], ln[3] };

				System.arraycopy(ln, 0, length, 1, ln.length);
			}

			// A null value yields a four-byte record: the tag and a zero length byte, with no
			// value bytes.
			result = new byte[tag.length + length.length + (value == null ? 0 : value.length)];
			int ind = 0;

			System.arraycopy(tag, 0, result, 0, tag.length);
			ind = tag.length;
			System.arraycopy(length, 0, result, ind, length.length);
			ind += length.length;
			if (value != null) {
				System.arraycopy(value, 0, result, ind, value.length);
				ind += value.length;
			}

		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so the caller receives whatever result holds
			// at that point.
			LogManager.printoutException(e.getMessage());
		}
		return result;
	}

}
