/*
 * Gathers the helpers the fiscal unit link builds on: byte and BCD to text conversion, AES-CBC
 * with PKCS5 padding, and the tables of GMP message types with their tagged fields. Encryption and
 * decryption use the aesInfo of OKCRequest.currentMessageTypeCommand, so that message type must
 * hold keys first. Initialize fills the secure and service mode message types from the sign files.
 * setAesInfo sets new keys and writes them back through Key.save, and removeSign deletes a sign
 * file and drops its keys. Field checks read the response last parsed by OKCResponse when no value
 * is passed in.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * GMP message tables, hex/BCD conversion and the AES helpers of the fiscal unit link.
 */
public class OKCUtils {

	/**
	 * Reads the whole file into memory at once; a missing or unreadable file throws IOException to
	 * the caller.
	 */
	static byte[] readFileAsByteArray(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	static byte[] DecimalToBCD(long number, int lenBytes) {
		return CEJournal.DecimalToBCD(number, lenBytes);
	}

	/** One packed BCD byte as two digits: 0x34 gives "34". */
	static String BCDtoString(byte bcd) {
		// Each nibble is printed as a decimal number, so a nibble above 9 gives two characters:
		// 0x9A gives "910". The shift is masked, so a negative byte such as 0x95 still gives "95".
		return "" + ((bcd >> 4) & 0x0F) + (bcd & 0x0F);
	}

	static String BCDtoString(byte[] bcd) {
		// Concatenates each byte's two digits in order: {0x12, 0x05} gives "1205", and an empty
		// array gives "".
		String s = "";
		for (byte b : bcd)
			s += BCDtoString(b);
		return s;
	}

	public static class Converter {

		public static String convertString(byte[] arr) {
			try {
				// Decodes in the Cp858 code page; when the runtime lacks that charset, the
				// platform default charset is used instead.
				return new String(arr, "Cp858");
			} catch (Exception e) {
				return new String(arr);
			}
		}

		/** Upper-case hex, two digits a byte, no separators. */
		public static String byteArrayToHexString(byte[] arr) {
			if (arr == null)
				return "";
			// forDigit yields lower-case letters, hence toUpperCase: {0x0F, 0xA0} gives "0FA0".
			StringBuilder sb = new StringBuilder();
			for (byte b : arr)
				sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
			return sb.toString();
		}

		public static String hextoString(byte[] arr) {
			return byteArrayToHexString(arr);
		}

		/** Unsigned big-endian value of the bytes. */
		public static int hexToDec(byte[] arr) {
			// Each byte shifts the value left by 8 bits, so {0x01, 0x02} gives 258; with more than
			// four bytes only the last four remain, and four bytes with the top bit set give a
			// negative int.
			int v = 0;
			for (byte b : arr)
				v = (v << 8) | (b & 0xFF);
			return v;
		}

		public static byte[] hexStringToByteArray(String s) {
			// Two hex digits make one byte: "0FA0" gives {0x0F, 0xA0}. An odd final digit is
			// ignored, and a non-hex pair throws NumberFormatException.
			byte[] ret = new byte[s.length() / 2];
			for (int i = 0; i < ret.length; i++)
				ret[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			return ret;
		}
	}

	public static class Security {

		public static class AesInfo {
			public byte[] key;
			public byte[] iv;
			public byte[] Hmac;

			public AesInfo(byte[] key, byte[] iv, byte[] hmac) {
				this.key = key;
				this.iv = iv;
				this.Hmac = hmac;
			}

			public boolean isInitialized() {
				// crypt needs only the key and IV, so the HMAC plays no part in whether the keys
				// count as set.
				return key != null && iv != null;
			}
		}

		/**
		 * Starts with no key and a 16-byte zero IV, so isInitialized stays false until Initialize
		 * or a later assignment puts a key in.
		 */
		public static AesInfo secureModeAesInfo = new AesInfo(null, new byte[16], null);
		/** The key comes with the service mode verification reply; the IV stays zero. */
		public static AesInfo serviceModeAesInfo = new AesInfo(null, new byte[16], null);

		static byte[] crypt(int mode, byte[] data, AesInfo aes) throws Exception {
			// A new Cipher is made per call. The key must be 16, 24 or 32 bytes for AES, and only
			// the first 16 bytes of the IV are used; a shorter IV throws.
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(mode, new SecretKeySpec(aes.key, "AES"), new IvParameterSpec(aes.iv, 0, 16));
			return c.doFinal(data);
		}

		public static byte[] encryptMessageWithGivenAesInfo(byte[] data, AesInfo aes) throws Exception {
			return crypt(Cipher.ENCRYPT_MODE, data, aes);
		}

		/** Encrypts with the keys of the message being built (OKCRequest.currentMessageTypeCommand). */
		public static byte[] encryptMessage(byte[] data) throws Exception {
			return crypt(Cipher.ENCRYPT_MODE, data, OKCRequest.currentMessageTypeCommand.aesInfo);
		}

		public static byte[] decrypt(byte[] data) throws Exception {
			try {
				// Padding or key errors become OKCException "ERR_DECRYPT"; other exceptions, such
				// as one from a message type without keys, pass through unchanged.
				return crypt(Cipher.DECRYPT_MODE, data, OKCRequest.currentMessageTypeCommand.aesInfo);
			} catch (java.security.GeneralSecurityException e) {
				throw new FiscalPrinter.OKCException("ERR_DECRYPT");
			}
		}

		public static SecretKey generateRandomAESKey() throws Exception {
			// 128 bits gives a 16-byte key, a size SecretKeySpec in crypt accepts.
			KeyGenerator kg = KeyGenerator.getInstance("AES");
			kg.init(128);
			return kg.generateKey();
		}
	}

	public static class GMPCommands {

		public static class FieldTypeCommand {
			public final int tag;
			public final String tagString;
			public final int length;
			/** true when the field carries the answer (an FP frame or EFT data), not a control value */
			final boolean carriesData;
			public byte[] value;

			FieldTypeCommand(int tag, int length, boolean carriesData) {
				this.tag = tag;
				// The tag as upper-case hex, the key under which OKCResponse keeps its fields:
				// 0xDFD000 gives "DFD000".
				this.tagString = Integer.toHexString(tag).toUpperCase();
				this.length = length;
				this.carriesData = carriesData;
			}

			FieldTypeCommand(int tag, int length) {
				this(tag, length, false);
			}

			/**
			 * Checks the field in the last parsed response (or the given value): control fields give
			 * null, a data field gives its value, or a 2048-byte zero array when it is missing.
			 */
			public byte[] check(byte[] received) {
				// Without a value from the caller, the field is looked up by its hex tag in the
				// response last parsed by OKCResponse.
				if (received == null) {
					OKCResponse.FieldType f = OKCResponse.getSingletonObject().fields.get(tagString);
					received = f == null ? null : f.value;
				}
				// The lookup above runs even for control fields, but its result is then dropped.
				if (!carriesData)
					return null;
				return received == null ? new byte[2048] : received;
			}

			/**
			 * Only FP_COMMAND carries data among these, so check() gives null for every other
			 * field listed here.
			 */
			public static final FieldTypeCommand FP_COMMAND = new FieldTypeCommand(0xDFD000, 0, true),
					TRANSACTION_ORDER_NUMBER = new FieldTypeCommand(0xDF8201, 6),
					TRANSACTION_DATE = new FieldTypeCommand(0xDF8202, 3),
					TRANSACTION_TIME = new FieldTypeCommand(0xDF8203, 3),
					DEVICE_MANUFACTURER_BRAND = new FieldTypeCommand(0xDF8204, 0),
					DEVICE_MANUFACTURER_MODEL = new FieldTypeCommand(0xDF8205, 0),
					DEVICE_SERIAL_NUMBER = new FieldTypeCommand(0xDF8206, 12),
					VERSION_INFO = new FieldTypeCommand(0xDF8207, 0),
					REQUEST_MESSAGE_RANDOM = new FieldTypeCommand(0xDF8208, 16),
					RESPONSE_MESSAGE_RANDOM = new FieldTypeCommand(0xDF8209, 16),
					DH_PRIME_P = new FieldTypeCommand(0xDF820A, 0),
					DH_GENERATOR_G = new FieldTypeCommand(0xDF820B, 0),
					P_OKC = new FieldTypeCommand(0xDF820C, 0),
					ERROR_RESPONSE_CODE = new FieldTypeCommand(0xDF820D, 1),
					EFT_POS_INDEX = new FieldTypeCommand(0xDF820E, 1),
					ECR_VENDOR_BRAND = new FieldTypeCommand(0xDF820F, 0),
					ECR_MODEL = new FieldTypeCommand(0xDF8210, 0),
					ECR_SERIAL_NUMBER = new FieldTypeCommand(0xDF8211, 0),
					CRYPTOTOGRAM_B = new FieldTypeCommand(0xDF8212, 0),
					CRYPTOTOGRAM_A = new FieldTypeCommand(0xDF8213, 0),
					KEY_CONTROL_INFO = new FieldTypeCommand(0xDF8214, 0),
					DATA_ENCRYPTION_KEY = new FieldTypeCommand(0xDF8215, 0),
					DATA_ENCRYPTION_KEY_CHECK_VALUE = new FieldTypeCommand(0xDF8216, 0),
					DEVICE_LOCAL_IP = new FieldTypeCommand(0xDF8217, 4),
					HOST_LOCAL_IP = new FieldTypeCommand(0xDF8218, 4);
		}

		public static class MessageTypeCommand {
			public final int requestMessageType;
			public final int respondMessageType;
			public final String responseMessage;
			public final Vector<FieldTypeCommand> requestFields;
			public final Vector<FieldTypeCommand> responseFields;
			public Security.AesInfo aesInfo;

			MessageTypeCommand(int request, int respond, Vector<FieldTypeCommand> requestFields, Vector<FieldTypeCommand> responseFields) {
				requestMessageType = request;
				respondMessageType = respond;
				// Upper-case hex of the reply type, e.g. 0xFF8E02 gives "FF8E02", which
				// getMessageTypeCommand compares against.
				responseMessage = Integer.toHexString(respond).toUpperCase();
				this.requestFields = requestFields;
				this.responseFields = responseFields;
			}

			/** Uses aes for this message type from now on and keeps it in the sign file of the type. */
			public void setAesInfo(Security.AesInfo aes, int type) {
				aesInfo = aes;
				// Key.save writes service.sign for type 2 and secure.sign for any other type, so
				// Initialize reloads these keys on the next start.
				Key.save(type, aes);
			}
		}

		static Vector<FieldTypeCommand> fields(FieldTypeCommand... f) {
			Vector<FieldTypeCommand> v = new Vector<FieldTypeCommand>();
			for (FieldTypeCommand c : f)
				v.add(c);
			return v;
		}

		static Vector<FieldTypeCommand> eftFields(int firstTag, int count, boolean lastCarriesData) {
			Vector<FieldTypeCommand> v = new Vector<FieldTypeCommand>();
			// Tags run on from firstTag: eftFields(0xDF8310, 10, false) gives DF8310 to DF8319,
			// none carrying data; with lastCarriesData set only the final tag does.
			for (int i = 0; i < count; i++)
				v.add(new FieldTypeCommand(firstTag + i, 0, lastCarriesData && i == count - 1));
			return v;
		}

		static final Vector<FieldTypeCommand> FP = fields(FieldTypeCommand.FP_COMMAND);
		static final Vector<FieldTypeCommand> MATCH_REPLY = fields(FieldTypeCommand.TRANSACTION_ORDER_NUMBER,
				FieldTypeCommand.ERROR_RESPONSE_CODE);

		/**
		 * Request or reply vectors are null where a message type lists no fields for that
		 * direction; the three FP types share one single-field vector.
		 */
		public static final MessageTypeCommand SERVICE_REQUEST_MESSAGE = new MessageTypeCommand(0xFF8A02, 0xFF8E02, FP, FP),
				SECURE_MODE_MESSAGE = new MessageTypeCommand(0xFF8A03, 0xFF8E03, FP, FP),
				SERVICE_MODE_MESSAGE = new MessageTypeCommand(0xFF8A04, 0xFF8E04, FP, FP),
				INIT_MESSAGE = new MessageTypeCommand(0xFF8B01, 0xFF8F01, null, MATCH_REPLY),
				KEYREQ_MESSAGE = new MessageTypeCommand(0xFF8B02, 0xFF8F02, null, MATCH_REPLY),
				CLOSE_MESSAGE = new MessageTypeCommand(0xFF8B03, 0xFF8F03, null, MATCH_REPLY),
				DEVICE_DEFINITION_AND_KEY_CHANGE_MESSAGE = new MessageTypeCommand(0xFF8B04, 0xFF8F04, null, MATCH_REPLY),
				ENCRYPTION_KEY_GENERATION_MESSAGE = new MessageTypeCommand(0xFF8B05, 0xFF8F05, null, MATCH_REPLY),
				EFT_BANKLIST_MESSAGE = new MessageTypeCommand(0xFF8C01, 0xFF8D01, null, eftFields(0xDF8301, 1, true)),
				EFT_OUTGOING_INFO_MESSAGE = new MessageTypeCommand(0xFF8C02, 0xFF8D02, eftFields(0xDF8310, 10, false), null),
				EFT_INCOMING_INFO_MESSAGE = new MessageTypeCommand(0xFF8C03, 0xFF8D03, eftFields(0xDF8320, 9, false), eftFields(0xDF8328, 1, true));
		/** The blocks of a file the unit sends (FileMessage) */
		static final MessageTypeCommand FILE_BLOCK_MESSAGE = new MessageTypeCommand(FileMessage.CMD_ID, FileMessage.CMD_ID, null, null);

		static final MessageTypeCommand[] ALL = { SERVICE_REQUEST_MESSAGE, SECURE_MODE_MESSAGE, SERVICE_MODE_MESSAGE,
				INIT_MESSAGE, KEYREQ_MESSAGE, CLOSE_MESSAGE, DEVICE_DEFINITION_AND_KEY_CHANGE_MESSAGE,
				ENCRYPTION_KEY_GENERATION_MESSAGE, EFT_BANKLIST_MESSAGE, EFT_OUTGOING_INFO_MESSAGE,
				EFT_INCOMING_INFO_MESSAGE, FILE_BLOCK_MESSAGE };

		/** The message type whose reply (or request) type is the given hex text, or null. */
		public static MessageTypeCommand getMessageTypeCommand(String hex) {
			// The first type in ALL order wins; the hex text is compared without case against both
			// the reply type and the request type, so "ff8a03" finds SECURE_MODE_MESSAGE.
			for (MessageTypeCommand m : ALL)
				if (m.responseMessage.equalsIgnoreCase(hex) || Integer.toHexString(m.requestMessageType).equalsIgnoreCase(hex))
					return m;
			return null;
		}

		/** Loads the secure mode and service mode keys kept in the sign files. */
		public static void Initialize() {
			// A missing or unreadable sign file leaves the message type's keys as they were, which
			// is null at start.
			Security.AesInfo a = Key.load(1);
			if (a != null)
				SECURE_MODE_MESSAGE.aesInfo = Security.secureModeAesInfo = a;
			a = Key.load(2);
			if (a != null)
				SERVICE_MODE_MESSAGE.aesInfo = Security.serviceModeAesInfo = a;
		}

		/**
		 * Sign files: type 1 holds the secure mode keys of the paired unit, type 2 exists while service
		 * mode is on. Lines: key, iv, hmac in hex.
		 */
		public static class Key {

			public static File getFileFromType(int type) {
				// The name is relative to the working folder; any type other than 2 maps to
				// secure.sign.
				return new File(type == 2 ? "service.sign" : "secure.sign");
			}

			static void save(int type, Security.AesInfo a) {
				try {
					FileWriter fw = new FileWriter(getFileFromType(type));
					// A null key or HMAC is written as an empty line, since byteArrayToHexString
					// gives "" for null.
					fw.write(Converter.byteArrayToHexString(a.key) + "\n" + Converter.byteArrayToHexString(a.iv) + "\n"
							+ Converter.byteArrayToHexString(a.Hmac) + "\n");
					fw.close();
				} catch (IOException e) {
					LogManager.ErrorLog(e);
				}
			}

			static Security.AesInfo load(int type) {
				File f = getFileFromType(type);
				if (!f.exists())
					return null;
				try {
					BufferedReader br = new BufferedReader(new FileReader(f));
					String key = br.readLine(), iv = br.readLine(), hmac = br.readLine();
					br.close();
					// An empty first line, as save writes for a null key, reads as no keys at all.
					if (key == null || key.trim().length() == 0)
						return null;
					// A missing IV line gives a 16-byte zero IV; a missing HMAC line gives null,
					// but an empty one gives an empty array.
					return new Security.AesInfo(Converter.hexStringToByteArray(key.trim()),
							iv == null ? new byte[16] : Converter.hexStringToByteArray(iv.trim()),
							hmac == null ? null : Converter.hexStringToByteArray(hmac.trim()));
				} catch (Exception e) {
					LogManager.ErrorLog(e);
					return null;
				}
			}

			/** Drops the sign file of the type and its keys (service mode exit gives 2). */
			public static void removeSign(int type) {
				getFileFromType(type).delete();
				// Service mode goes back to no key with a zero IV; for other types only the secure
				// mode message type loses its keys, while Security.secureModeAesInfo keeps its
				// value.
				if (type == 2) {
					SERVICE_MODE_MESSAGE.aesInfo = null;
					Security.serviceModeAesInfo = new Security.AesInfo(null, new byte[16], null);
				} else
					SECURE_MODE_MESSAGE.aesInfo = null;
			}
		}
	}
}
