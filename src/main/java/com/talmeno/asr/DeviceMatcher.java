/*
 * Runs the pairing exchange with the FCU over the fiscal printer's serial link. An init message
 * trades random values. A key request sends cryptogram B and stores the device's cryptogram A in
 * dhInfo. A close message then carries a block encrypted with the derived keys. The shared secret
 * from dhInfo is stretched by an HMAC-SHA256 PRF, seeded with both random values, into the AES,
 * HMAC and IV fields. The steps must run in this order because each reads state set by the one
 * before, and each send raises FiscalPrinter.readTimeout and later restores it.
 */
package com.talmeno.asr;

import java.io.IOException;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * Device matching with the FCU: init, key request and close messages,
 * followed by derivation of the secure mode keys.
 *
 */

public class DeviceMatcher {
	/**
	 * Diffie-Hellman state built from the init response; the key request reads B from it and
	 * stores A into it, so it must be non-null before SendKeyreqMessage runs.
	 */
	DHInfo dhInfo = null;
	String OKCTerminalSerialNo;

	/**
	 * Random value returned by the FCU in the init response; it forms the second half of the PRF
	 * seed and, on GMP3, is XORed into the IV.
	 */
	private byte[] OKCGeneratedRandNum;
	/**
	 * Random value sent in the init request; it must be set before getPrfKeySeed or setIV runs.
	 */
	private byte[] InitReqRandomNumber;
	private byte[] devicePublicCertificate;

	/**
	 * Derived key material, filled by createKeys and read by getEncryptedCloseMsg; these stay null
	 * until key creation succeeds.
	 */
	public byte[] ReceivedKeyAes;
	public byte[] ReceivedKeyHMac;
	public byte[] ReceivedKeyAesIV;

	/**
	 * Result codes returned by the send steps; deviceMatching also returns -1 when key creation
	 * fails and -2 when an exception escapes.
	 */
	private class ERROR {
		public static final int ERR_EC_SUCCESS = 0;
		public static final int ERR_CERTIFICATE = 1;
		public static final int ERR_DATA_PARSE = 2;
		public static final int ERR_EXCP = 3;
		public static final int ERR_DONT_MATCH = 4;
	}

	/**
	 * Stops at the first non-success code from init, certificate check or key request. createKeys
	 * must run after createPRM because it reads dhInfo.PRM, and the close message must follow
	 * createKeys because it encrypts with the derived keys.
	 */
	int deviceMatching() {
		try {
			int result = SendInitMessage();
			if (result != ERROR.ERR_EC_SUCCESS) {
				return result;
			}
			LogManager.ErrorLog("Init Message Success.");

			if (validateCertificate(devicePublicCertificate, OKCTerminalSerialNo) == false) {
				return ERROR.ERR_CERTIFICATE;
			}

			result = SendKeyreqMessage();
			if (result != ERROR.ERR_EC_SUCCESS) {
				return result;
			}
			LogManager.ErrorLog("KeyReq Message Success.");

			dhInfo.createPRM();

			result = createKeys(dhInfo.PRM);
			LogManager.ErrorLog("Keys creation Success.");
			if (result != ERROR.ERR_EC_SUCCESS) {
				// Key derivation failures map to -1, a value outside the ERROR codes.
				return -1;
			}

			result = SendCloseMessage();
			LogManager.ErrorLog("Close Message Success.");

			// On GMP3 the secure-mode IV is overwritten with the XOR of both randoms and
			// registered only after the close message succeeds; the non-GMP3 path registers it
			// earlier, inside getEncryptedCloseMsg.
			if (Util.isGMP3 && result == ERROR.ERR_EC_SUCCESS) {
				setIV();
				OKCUtils.GMPCommands.SECURE_MODE_MESSAGE.setAesInfo(
						OKCUtils.Security.secureModeAesInfo,
						1);
			}
			return result;

		} catch (Exception e) {
			LogManager.ErrorLog(e);
			return -2;
		}
	}

	/**
	 * Saves the previous read timeout first so both the success return and the shared failure exit
	 * can restore it.
	 */
	public int SendInitMessage() {
		int tempTimeout = FiscalPrinter.readTimeout;
		OKCResponse okcResponse = null;
		try {
			FiscalPrinter.readTimeout = 60000;

			Vector currentFields = new Vector();

			// add all mandatory fields to command.
			OKCUtils.GMPCommands.FieldTypeCommand field;

			// Each field is a static FieldTypeCommand instance, so assigning field.value
			// overwrites whatever an earlier message left in that shared object.
			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_ORDER_NUMBER; // Talep
																					// Eden
																					// Mesaj
																					// Numarası
			field.value = "001".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_DATE;
			field.value = "123".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_TIME;
			field.value = "456".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_MANUFACTURER_BRAND;
			field.value = "987".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_MANUFACTURER_MODEL;
			field.value = "654".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_SERIAL_NUMBER;
			field.value = "321".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.VERSION_INFO;
			field.value = "654".getBytes("Cp858");
			currentFields.add(field);

			// The request random is the encoded bytes of a newly generated AES key; setIV reads
			// one byte of it per IV byte.
			field = OKCUtils.GMPCommands.FieldTypeCommand.REQUEST_MESSAGE_RANDOM;
			byte[] initRandom = OKCUtils.Security.generateRandomAESKey()
					.getEncoded();
			InitReqRandomNumber = initRandom;
			field.value = initRandom;
			currentFields.add(field);

			MatchingRequestMessageSend(currentFields,
					OKCUtils.GMPCommands.INIT_MESSAGE);

			try {
				// Blocks until a reply of the init command's response type arrives, under the
				// raised timeout.
				okcResponse = (OKCResponse) Util.fiscalPrinter.readPort(
						OKCUtils.GMPCommands.INIT_MESSAGE.respondMessageType,
						23);

				// DHInfo is built from the whole response, and the key request later reads
				// cryptogram B from it.
				dhInfo = new DHInfo(okcResponse);
				OKCResponse.FieldType p_okc = (OKCResponse.FieldType) okcResponse.fields
						.get(OKCUtils.GMPCommands.FieldTypeCommand.P_OKC.tagString);
				OKCResponse.FieldType error_response_code = (OKCResponse.FieldType) okcResponse.fields
						.get(OKCUtils.GMPCommands.FieldTypeCommand.ERROR_RESPONSE_CODE.tagString);
				OKCResponse.FieldType eft_pos_index = (OKCResponse.FieldType) okcResponse.fields
						.get(OKCUtils.GMPCommands.FieldTypeCommand.EFT_POS_INDEX.tagString);
				OKCResponse.FieldType response_message_random = (OKCResponse.FieldType) okcResponse.fields
						.get(OKCUtils.GMPCommands.FieldTypeCommand.RESPONSE_MESSAGE_RANDOM.tagString);

				// If the random field is missing, get returns null and this line throws; the outer
				// catch then leads to ERR_EXCP.
				OKCGeneratedRandNum = response_message_random.value;
				int pokcResult = validatePOKC(p_okc);
				FiscalPrinter.readTimeout = tempTimeout;
				return pokcResult;

			} catch (IOException e) {
				// IO failures are printed and fall through to the shared exit, which restores the
				// timeout and returns ERR_EXCP.
				e.printStackTrace();
			}
		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		FiscalPrinter.readTimeout = tempTimeout;
		return ERROR.ERR_EXCP;
	}

	private boolean validateCertificate(byte[] certificate,
			String terminalSerialNum) {
		return true;
	}

	int validatePOKC(OKCResponse.FieldType pokc) {
		return ERROR.ERR_EC_SUCCESS;
	}

	/**
	 * Chooses the framing path from Util.isGMP3; both paths return the result of
	 * FiscalPrinter.dev.write.
	 */
	int MatchingRequestMessageSend(Vector currentFields,
			OKCUtils.GMPCommands.MessageTypeCommand mtc) {
		// put the command to the FCU
		if (Util.isGMP3) {
			return MatchingRequestMessageSendGMP3(currentFields, mtc);
		} else {
			return MatchingRequestMessageSendNonGMP3(currentFields, mtc);
		}
	}

	/**
	 * Builds and writes the packet once, without waiting for an acknowledgement.
	 */
	int MatchingRequestMessageSendNonGMP3(Vector currentFields,
			OKCUtils.GMPCommands.MessageTypeCommand mtc) {

		byte[] bPacketEncrypted = new byte[2048];

		bPacketEncrypted = Util.fiscalPrinter.okcRequest.getGmpMessage(mtc,
				currentFields);

		LogManager.ErrorLog("[FCU_SEND]:", bPacketEncrypted);
		OKCUtils.Converter.byteArrayToHexString(bPacketEncrypted);

		int iResponse = FiscalPrinter.dev.write(FiscalPrinter.serialPort,
				bPacketEncrypted, bPacketEncrypted.length);
		if (iResponse == ERROR.ERR_EC_SUCCESS) {
			return iResponse;
		} else {
			return iResponse;
		}
	}

	/**
	 * Sends up to three times and reads one byte after each write. NAK (0x15) retries, any other
	 * non-zero byte ends the loop, and a third NAK throws instead of returning.
	 */
	int MatchingRequestMessageSendGMP3(Vector currentFields,
			OKCUtils.GMPCommands.MessageTypeCommand mtc) {
		int iResponse = -1;
		for (int j = 0; j < 3; j++) {
			byte[] bPacketEncrypted = new byte[2048];

			bPacketEncrypted = Util.fiscalPrinter.okcRequest.getGmpMessage(mtc,
					currentFields);

			LogManager.ErrorLog("[FCU_SEND]:", bPacketEncrypted);
			OKCUtils.Converter.byteArrayToHexString(bPacketEncrypted);

			iResponse = FiscalPrinter.dev.write(FiscalPrinter.serialPort,
					bPacketEncrypted, bPacketEncrypted.length);

			// wait for ACK
			byte data[] = new byte[1];
			// Zero bytes are skipped, so this spins until the port yields a non-zero byte.
			do {
				FiscalPrinter.waitRead(data, FiscalPrinter.in, 0, 1);
			} while (data[0] == 0);

			// ACK (0x06) sets isAckReceived; any other byte leaves the earlier flag as it was, and
			// nothing here clears it.
			FiscalPrinter.isAckReceived = data[0] == 0x06 ? true
					: FiscalPrinter.isAckReceived;

			if (data[0] == 0x15) {
				LogManager.ErrorLogWithConsole("Received NAK!");

				// Example: a NAK on j=0 or j=1 continues to a resend; a NAK on j=2 throws to the
				// caller's catch.
				if (j == 2) {
					LogManager.ErrorLogWithConsole("Received NAK three times!");
					LogManager.ErrorLogWithConsole("ASR Timeout was threw!");
					throw new RuntimeException("ASR Timeout");
				}
				continue;
			}
			break;
		}

		return iResponse;
	}

	/**
	 * Any exception, including one from a null dhInfo, yields ERR_EXCP; the finally block restores
	 * the read timeout on every exit.
	 */
	public int SendKeyreqMessage() {
		int tempTimeout = FiscalPrinter.readTimeout;
		try {
			OKCResponse okcResponse = null;
			FiscalPrinter.readTimeout = 60000;

			Vector currentFields = new Vector();

			// add all mandatory fields to command.
			OKCUtils.GMPCommands.FieldTypeCommand field;

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_ORDER_NUMBER;
			field.value = "001".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_DATE;
			field.value = "123".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_TIME;
			field.value = "456".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_MANUFACTURER_BRAND;
			field.value = "987".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_MANUFACTURER_MODEL;
			field.value = "654".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_SERIAL_NUMBER;
			field.value = "321".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.ECR_VENDOR_BRAND;
			field.value = "321".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.ECR_MODEL;
			field.value = "321".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.ECR_SERIAL_NUMBER;
			field.value = "321".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.CRYPTOTOGRAM_B;
			// B is taken big-endian from the dhInfo that SendInitMessage created, so this must
			// follow a successful init.
			field.value = dhInfo.B_AS_BE();
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.EFT_POS_INDEX;
			field.value = "1".getBytes("Cp858");
			currentFields.add(field);

			MatchingRequestMessageSend(currentFields,
					OKCUtils.GMPCommands.KEYREQ_MESSAGE);

			okcResponse = (OKCResponse) Util.fiscalPrinter.readPort(
					OKCUtils.GMPCommands.KEYREQ_MESSAGE.respondMessageType, 23);

			dhInfo.setCryptogramA(okcResponse);

			return ERROR.ERR_EC_SUCCESS;
		} catch (Exception e) {
			return ERROR.ERR_EXCP;
		} finally {
			FiscalPrinter.readTimeout = tempTimeout;
		}
	}

	/**
	 * XORs the two randoms byte by byte into the existing IV array, e.g. 0x0F ^ 0xF0 gives 0xFF.
	 * Both randoms must be at least as long as the IV, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void setIV() {
		for (int j = 0; j < OKCUtils.Security.secureModeAesInfo.iv.length; j++) {
			OKCUtils.Security.secureModeAesInfo.iv[j] = (byte) (InitReqRandomNumber[j] ^ OKCGeneratedRandNum[j]);
		}
	}

	/**
	 * Sends the close message, then maps the FCU error code: text "00" gives success and anything
	 * else gives ERR_DONT_MATCH.
	 */
	public int SendCloseMessage() {
		int tempTimeout = FiscalPrinter.readTimeout;
		try {
			OKCResponse okcResponse = null;
			FiscalPrinter.readTimeout = 60000;

			Vector currentFields = new Vector();

			// add all mandatory fields to command.
			OKCUtils.GMPCommands.FieldTypeCommand field;

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_ORDER_NUMBER;
			field.value = "001".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_DATE;
			field.value = "123".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_TIME;
			field.value = "456".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_MANUFACTURER_BRAND;
			field.value = "987".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_MANUFACTURER_MODEL;
			field.value = "654".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_SERIAL_NUMBER;
			field.value = "321".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.ECR_VENDOR_BRAND;
			field.value = "321".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.ECR_MODEL;
			field.value = "321".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.ECR_SERIAL_NUMBER;
			field.value = "123".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.KEY_CONTROL_INFO;
			// Must run after createKeys, because getEncryptedCloseMsg builds the secure-mode AES
			// info from the Received* fields.
			field.value = getEncryptedCloseMsg();
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.EFT_POS_INDEX;
			field.value = "1".getBytes("Cp858");
			currentFields.add(field);

			MatchingRequestMessageSend(currentFields,
					OKCUtils.GMPCommands.CLOSE_MESSAGE);

			OKCResponse okcresp = (OKCResponse) Util.fiscalPrinter.readPort(
					OKCUtils.GMPCommands.CLOSE_MESSAGE.respondMessageType, 23);
			OKCResponse.FieldType err_resp = (OKCResponse.FieldType) okcresp.fields
					.get(OKCUtils.GMPCommands.FieldTypeCommand.ERROR_RESPONSE_CODE.tagString);

			// The error code bytes become text before the comparison, so "00" in either letter
			// case counts as success.
			String ret = OKCUtils.Converter.hextoString(err_resp.value);
			if (ret.equalsIgnoreCase("00"))
				return ERROR.ERR_EC_SUCCESS;

			return ERROR.ERR_DONT_MATCH;
		} catch (Exception e) {
			LogManager.ErrorLog(e);
			LogManager.ErrorLog("SendCloseMessage:" + e.toString());
			return ERROR.ERR_EXCP;
		} finally {
			FiscalPrinter.readTimeout = tempTimeout;
		}
	}

	/**
	 * Sends a data encryption key with its check value and reports success only when the FCU
	 * answers with error code 00. It carries no device or ECR identity fields, and deviceMatching
	 * does not call it.
	 */
	public int EncryptionKeyMessage(byte[] dataEncryptionKey,
			byte[] keyCheckValue) {
		int tempTimeout = FiscalPrinter.readTimeout;
		OKCResponse okcResponse = null;
		try {
			FiscalPrinter.readTimeout = 60000;

			Vector currentFields = new Vector();

			// add all mandatory fields to command.
			OKCUtils.GMPCommands.FieldTypeCommand field;

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_ORDER_NUMBER; // Talep
																					// Eden
																					// Mesaj
																					// Numarası
			field.value = "001".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_DATE;
			field.value = "123".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_TIME;
			field.value = "456".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DATA_ENCRYPTION_KEY;
			field.value = dataEncryptionKey;
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DATA_ENCRYPTION_KEY_CHECK_VALUE;
			field.value = keyCheckValue;
			currentFields.add(field);

			MatchingRequestMessageSend(
					currentFields,
					OKCUtils.GMPCommands.ENCRYPTION_KEY_GENERATION_MESSAGE);

			try {
				okcResponse = (OKCResponse) Util.fiscalPrinter.readPort(
						OKCUtils.GMPCommands.ENCRYPTION_KEY_GENERATION_MESSAGE.respondMessageType,
						23);
				OKCResponse.FieldType err_resp = (OKCResponse.FieldType) okcResponse.fields
						.get(OKCUtils.GMPCommands.FieldTypeCommand.ERROR_RESPONSE_CODE.tagString);
				String ret = OKCUtils.Converter.hextoString(err_resp.value);
				// Restored here because this return bypasses the shared restore at the end.
				FiscalPrinter.readTimeout = tempTimeout;
				return ret.equalsIgnoreCase("00") ? ERROR.ERR_EC_SUCCESS
						: ERROR.ERR_DONT_MATCH;

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		FiscalPrinter.readTimeout = tempTimeout;
		return ERROR.ERR_EXCP;
	}

	/**
	 * Encrypts a fixed 32-byte block of 0xFF with the derived AES info, for the close message's
	 * key control field.
	 */
	private byte[] getEncryptedCloseMsg() throws Exception {
		// create 32 byte array, all elements are 0xFF
		byte[] data = new byte[32];
		for (int i = 0; i < data.length; ++i) {
			data[i] = (byte) 0xFF;
		}

		// Replaces the global secure-mode AES info as a side effect. Non-GMP3 registers it with
		// SECURE_MODE_MESSAGE here, while GMP3 waits for deviceMatching to install the XOR IV
		// first.
		OKCUtils.Security.secureModeAesInfo = new OKCUtils.Security.AesInfo(
				ReceivedKeyAes, ReceivedKeyAesIV, ReceivedKeyHMac);
		if (!Util.isGMP3) {
			OKCUtils.GMPCommands.SECURE_MODE_MESSAGE
					.setAesInfo(
							OKCUtils.Security.secureModeAesInfo,
							1);
		}
		byte[] ret = OKCUtils.Security.encryptMessageWithGivenAesInfo(data,
				OKCUtils.Security.secureModeAesInfo);
		return ret;
	}

	/**
	 * The seed is the request random followed by the FCU random; two 16-byte values give a 32-byte
	 * seed, with the FCU bytes at offsets 16 to 31.
	 */
	private byte[] getPrfKeySeed() {
		byte[] seed = new byte[InitReqRandomNumber.length
				+ OKCGeneratedRandNum.length];
		System.arraycopy(InitReqRandomNumber, 0, seed, 0,
				InitReqRandomNumber.length);
		System.arraycopy(OKCGeneratedRandNum, 0, seed,
				InitReqRandomNumber.length, OKCGeneratedRandNum.length);
		return seed;

	}

	/**
	 * Labels are fixed at construction from Util.isGMP3, so a later change to that flag does not
	 * affect an existing instance.
	 */
	private byte[] prfLabelMasterKey = Util.isGMP3 ? "GMP-3 istek".getBytes()
			: "GMP3 istek".getBytes();
	private byte[] prfLabelKeys = Util.isGMP3 ? "GMP-3 anahtarlar".getBytes()
			: "GMP3 anahtarlar".getBytes();

	/**
	 * Prepends the label to the seed and requests ceil(bitCount/8) bytes from P_SHA256: 256 bits
	 * gives 32 bytes and 768 bits gives 96.
	 */
	public byte[] PRF(byte[] secret, byte[] label, byte[] seed, int bitCount)
			throws Exception {
		int byteCount = (int) Math.ceil(bitCount / 8.0);
		byte[] newSeed = new byte[label.length + seed.length];
		System.arraycopy(label, 0, newSeed, 0, label.length);
		System.arraycopy(seed, 0, newSeed, label.length, seed.length);
		return P_SHA256(secret, newSeed, byteCount);
	}

	/**
	 * A starts as the seed. Each round sets A to HMAC(secret, A) and appends HMAC(secret, A
	 * followed by seed) to the output. Each round adds 32 bytes, so a request for 96 bytes takes
	 * three rounds.
	 */
	public byte[] P_SHA256(byte[] secret, byte[] seed, int byteCount)
			throws Exception {
		byte[] A = seed;
		byte[] hash = new byte[byteCount];
		byte[] received = null;
		for (int totalBytes = 0; totalBytes < byteCount;) {
			A = HMac_hash(secret, A);
			byte[] newSeed = new byte[A.length + seed.length];
			System.arraycopy(A, 0, newSeed, 0, A.length);
			System.arraycopy(seed, 0, newSeed, A.length, seed.length);
			byte[] val = HMac_hash(secret, newSeed);
			System.arraycopy(val, 0, hash, totalBytes, val.length);
			totalBytes += val.length;
		}
		return hash;
	}

	/**
	 * A fresh Mac is created and keyed on every call, so no state carries between rounds.
	 */
	private byte[] HMac_hash(byte[] secret, byte[] data) throws Exception {
		Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
		SecretKeySpec secret_key = new SecretKeySpec(secret, "HmacSHA256");
		sha256_HMAC.init(secret_key);
		return sha256_HMAC.doFinal(data);
	}

	private int createKeys(byte[] prm) {
		if (Util.isGMP3) {
			return createKeysGMP3(prm);
		} else {
			return createKeysNonGMP3(prm);
		}
	}

	/**
	 * Chains four PRF calls, each keyed by the previous output. PRM gives the pre-master key,
	 * which gives the HMAC key. The HMAC key gives a block whose first 16 bytes are the IV, and
	 * the IV keys the AES key. An exception returns ERR_DATA_PARSE before any Received* field is
	 * assigned.
	 */
	private int createKeysGMP3(byte[] prm) {
		try {
			byte[] seed = getPrfKeySeed();
			byte[] preMasterKey = PRF(dhInfo.PRM, prfLabelMasterKey, seed, 256);
			byte[] hMac = PRF(preMasterKey, prfLabelKeys, seed, 256);
			byte[] iv = new byte[16];
			// iv is the first 16 bytes of the derived block
			byte[] ivLong = PRF(hMac, prfLabelKeys, seed, 256);
			System.arraycopy(ivLong, 0, iv, 0, iv.length);

			byte[] Kenc = PRF(iv, prfLabelKeys, seed, 256);
			ReceivedKeyAes = Kenc;
			ReceivedKeyHMac = hMac;
			ReceivedKeyAesIV = iv;
			return ERROR.ERR_EC_SUCCESS;
		} catch (Exception e) {
			LogManager
					.printoutException("Error while parsing key data returned from FCU , cannot parse keys."
							+ e.toString());
			return ERROR.ERR_DATA_PARSE;
		}
	}

	/**
	 * Derives one 96-byte block from the pre-master key and slices it: bytes 0-31 form the HMAC
	 * key, 32-47 the IV and 48-79 the AES key, with 80-95 left unread.
	 */
	private int createKeysNonGMP3(byte[] prm) {
		try {
			byte[] seed = getPrfKeySeed();
			byte[] preMasterKey = PRF(dhInfo.PRM, prfLabelMasterKey, seed, 256);

			// Generate the keys

			seed = getPrfKeySeed();
			byte[] keys = PRF(preMasterKey, prfLabelKeys, seed, 768);

			byte[] hMac = new byte[32];
			byte[] iv = new byte[16];
			byte[] Kenc = new byte[32];
			System.arraycopy(keys, 0, hMac, 0, hMac.length);
			System.arraycopy(keys, 32, iv, 0, iv.length);
			System.arraycopy(keys, 48, Kenc, 0, Kenc.length);
			ReceivedKeyAes = Kenc;
			ReceivedKeyHMac = hMac;
			ReceivedKeyAesIV = iv;

			return ERROR.ERR_EC_SUCCESS;
		} catch (Exception e) {
			LogManager
					.printoutException("Error while parsing key data returned from FCU , cannot parse keys."
							+ e.toString());
			return ERROR.ERR_DATA_PARSE;
		}
	}
}
