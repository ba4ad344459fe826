/*
 * Holds the static helpers used to build and read binary messages for D10 requests: big-endian
 * packing of shorts, ints and 3-byte tags, a table-driven checksum, ISO8859_9 text conversion,
 * Base64 object serialization and JSON round-tripping. ConvertD10RequestFields is the main entry
 * point. It maps the request's operation string to an operation code and passes sale-type strings
 * to convertSatisTipi. For the "eknusha" and "islemsorgu" operations it fills in or checks the
 * batch, STAN and acquirer numbers, loading a stored record through D10DbOperations when all three
 * are absent. Within this class, table is read only by GetCrc, and Int2Bin backs Tag2Bin.
 */
package utils;

import apiresources.D10Request;

import d10.D10Exception;
import d10.SaleTypes;
import d10.SlipType;

import db.D10DbOperations;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Enumeration;

import javax.xml.bind.DatatypeConverter;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class Utilities {

	/**
	 * A 256-entry lookup table indexed by the low 8 bits of the running checksum XORed with the
	 * next input byte. Every entry fits in 16 bits, so GetCrc's running value never exceeds
	 * 0xFFFF.
	 */
	static final int table[] = new int[] {

	0x0000, 0xC0C1, 0xC181, 0x0140, 0xC301, 0x03C0, 0x0280, 0xC241,
	0xC601, 0x06C0, 0x0780, 0xC741, 0x0500, 0xC5C1, 0xC481, 0x0440,
	0xCC01, 0x0CC0, 0x0D80, 0xCD41, 0x0F00, 0xCFC1, 0xCE81, 0x0E40,
	0x0A00, 0xCAC1, 0xCB81, 0x0B40, 0xC901, 0x09C0, 0x0880, 0xC841,
	0xD801, 0x18C0, 0x1980, 0xD941, 0x1B00, 0xDBC1, 0xDA81, 0x1A40,
	0x1E00, 0xDEC1, 0xDF81, 0x1F40, 0xDD01, 0x1DC0, 0x1C80, 0xDC41,
	0x1400, 0xD4C1, 0xD581, 0x1540, 0xD701, 0x17C0, 0x1680, 0xD641,
	0xD201, 0x12C0, 0x1380, 0xD341, 0x1100, 0xD1C1, 0xD081, 0x1040,
	0xF001, 0x30C0, 0x3180, 0xF141, 0x3300, 0xF3C1, 0xF281, 0x3240,
	0x3600, 0xF6C1, 0xF781, 0x3740, 0xF501, 0x35C0, 0x3480, 0xF441,
	0x3C00, 0xFCC1, 0xFD81, 0x3D40, 0xFF01, 0x3FC0, 0x3E80, 0xFE41,
	0xFA01, 0x3AC0, 0x3B80, 0xFB41, 0x3900, 0xF9C1, 0xF881, 0x3840,
	0x2800, 0xE8C1, 0xE981, 0x2940, 0xEB01, 0x2BC0, 0x2A80, 0xEA41,
	0xEE01, 0x2EC0, 0x2F80, 0xEF41, 0x2D00, 0xEDC1, 0xEC81, 0x2C40,
	0xE401, 0x24C0, 0x2580, 0xE541, 0x2700, 0xE7C1, 0xE681, 0x2640,
	0x2200, 0xE2C1, 0xE381, 0x2340, 0xE101, 0x21C0, 0x2080, 0xE041,
	0xA001, 0x60C0, 0x6180, 0xA141, 0x6300, 0xA3C1, 0xA281, 0x6240,
	0x6600, 0xA6C1, 0xA781, 0x6740, 0xA501, 0x65C0, 0x6480, 0xA441,
	0x6C00, 0xACC1, 0xAD81, 0x6D40, 0xAF01, 0x6FC0, 0x6E80, 0xAE41,
	0xAA01, 0x6AC0, 0x6B80, 0xAB41, 0x6900, 0xA9C1, 0xA881, 0x6840,
	0x7800, 0xB8C1, 0xB981, 0x7940, 0xBB01, 0x7BC0, 0x7A80, 0xBA41,
	0xBE01, 0x7EC0, 0x7F80, 0xBF41, 0x7D00, 0xBDC1, 0xBC81, 0x7C40,
	0xB401, 0x74C0, 0x7580, 0xB541, 0x7700, 0xB7C1, 0xB681, 0x7640,
	0x7200, 0xB2C1, 0xB381, 0x7340, 0xB101, 0x71C0, 0x7080, 0xB041,
	0x5000, 0x90C1, 0x9181, 0x5140, 0x9301, 0x53C0, 0x5280, 0x9241,
	0x9601, 0x56C0, 0x5780, 0x9741, 0x5500, 0x95C1, 0x9481, 0x5440,
	0x9C01, 0x5CC0, 0x5D80, 0x9D41, 0x5F00, 0x9FC1, 0x9E81, 0x5E40,
	0x5A00, 0x9AC1, 0x9B81, 0x5B40, 0x9901, 0x59C0, 0x5880, 0x9841,
	0x8801, 0x48C0, 0x4980, 0x8941, 0x4B00, 0x8BC1, 0x8A81, 0x4A40,
	0x4E00, 0x8EC1, 0x8F81, 0x4F40, 0x8D01, 0x4DC0, 0x4C80, 0x8C41,
	0x4400, 0x84C1, 0x8581, 0x4540, 0x8701, 0x47C0, 0x4680, 0x8641,
	0x8201, 0x42C0, 0x4380, 0x8341, 0x4100, 0x81C1, 0x8081, 0x4040 };

	// Binary Convert to Short
	public static short Bin2Short(byte[] data, int idx) {
		// The high byte's sign extension from the shift is dropped by the short cast, and the low
		// byte is masked so its sign bits cannot overwrite the high byte. Example: {0x12, 0x34} at
		// idx 0 gives 0x1234. The method needs idx + 1 < data.length.
		return (short) ((data[idx] << 8) | (data[idx + 1] & 0xff));
	}

	// Short Convert to Binary
	public static byte[] Short2Bin(short data) {
		byte[] res = new byte[2];
		// The short is promoted to int with sign extension, but the mask keeps only bits 8 to 15.
		// Example: 0x1234 gives {0x12, 0x34}.
		res[0] = (byte) ((data & 0xff00) >> 8);
		res[1] = (byte) (data & 0xff);

		return res;

	}

	// Clear Turkish Characters and convert to lowercase
	public static String ClearTurkishCharahtersLowerCase(String data) {
		if (data != null && !data.isEmpty()) {
			// Lowercasing runs before the replacements, so uppercase forms of the six letters are
			// also mapped. Null or empty input is returned as is.
			data = data.toLowerCase();
			data = data.replace("ç", "c").replace("ş", "s").replace("ğ", "g").replace("ı", "i").replace("ü", "u").replace("ö", "o");
		}
		return data;

	}

	// A Function to convert and check correctness of D10Request Object
	// Some Node Fields are converted due to protocols as sale type and odeme
	// tipi
	public static D10Request ConvertD10RequestFields(D10Request PaymentReq) throws Exception {

		// The same object is changed in place and returned; each recognised IslemTipi sets
		// OperationType. Any other value, including null, ends in the final D10Exception with code
		// 17.
		if ("odeme".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF8A72;
			// TagSaleType is reset before conversion because a null SatisTipi leaves it untouched
			// in convertSatisTipi. For plain "odeme" the sale type therefore stays null, and
			// isSale is set.
			PaymentReq.TagSaleType = null;
			convertSatisTipi(PaymentReq);

		} else if ("gelismisodeme".equals(PaymentReq.getIslemTipi())) {

			// The step must be exactly "odemebaslat" or "odemebitir" (case-sensitive); anything
			// else, null or empty included, throws code 17 before any field is changed.
			if (StringHelper.IsNullOrEmpty(PaymentReq.getGelismisOdemeAdimi()) || (!"odemebaslat".equals(PaymentReq.getGelismisOdemeAdimi()) && !"odemebitir".equals(PaymentReq.getGelismisOdemeAdimi()))) {
				throw new D10Exception(17,
						"Islem tipi gelismisodeme ise gelismisodemeadimi dolu olmalidir ve dogru degeri almadlidir. mevcut deger " + PaymentReq.getGelismisOdemeAdimi());
			}
			PaymentReq.OperationType = 0x00FF8A72;

			// For "odemebaslat", a null or empty SatisTipi defaults to SATIS. For "odemebitir" the
			// value is converted as given, so null leaves TagSaleType unchanged. Either way isSale
			// is forced true below.
			if (!"odemebitir".equals(PaymentReq.getGelismisOdemeAdimi())) {
				if (PaymentReq.getSatisTipi() == null || "".equals(PaymentReq.getSatisTipi())) {
					PaymentReq.TagSaleType = SaleTypes.SATIS.getValue();
				} else {
					convertSatisTipi(PaymentReq);
				}
			} else {

				convertSatisTipi(PaymentReq);

			}

			PaymentReq.isSale = true;
		} else if ("gunsonu".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF8A75;
		} else if ("bankalistesi".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF8A7D;
		} else if ("konfigurasyon".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF8A70;
		} else if ("islemsorgu".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF8A71;
		} else if ("eknusha".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF8A74;
		} else if ("bakimbaslat".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF8A76;
		} else if ("durumbilgilendirme".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF8A7F;
		} else if ("teknikiptal".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF9A71;
			PaymentReq.TagSaleType = SaleTypes.IPTAL.getValue();
		} else if ("bilgisorgu".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF8A79;
			// For this one SatisTipi value (compared case-insensitively) the operation code is
			// swapped for a different one. TagSaleType is not set on this path.
			if ("belbimkartokuma".equalsIgnoreCase(PaymentReq.getSatisTipi())) {
				PaymentReq.OperationType = 0x00FF8E79;
			}

		} else if ("serbestmesaj".equals(PaymentReq.getIslemTipi())) {
			PaymentReq.OperationType = 0x00FF8A78;
			// EsnekVeri is parsed as generic JSON and written back out, so invalid JSON fails here
			// with a Jackson exception. The value sent on is the mapper's own re-serialization of
			// the input. The cast assumes the parsed result is Serializable.
			Object esnekVeriAsObject = fromJsonToJava(PaymentReq.EsnekVeri, Object.class);
			String esnekVeriAsString = fromJavaToJson((Serializable) esnekVeriAsObject);
			PaymentReq.EsnekVeri = esnekVeriAsString;
		} else {
			throw new D10Exception(17, "beklenmeyen islem tipi: " + PaymentReq.getIslemTipi());
		}

		// Slip Type Convert to int
		if (!StringHelper.IsNullOrEmpty(PaymentReq.getSlipType())) {
			// A non-numeric slip type throws NumberFormatException; an empty or null one leaves
			// SlipOption as it was.
			PaymentReq.SlipOption = Integer.parseInt(PaymentReq.getSlipType());
		}

		// Request Data Correctness Check
		if (PaymentReq.OperationType == 0x00FF8A74 || PaymentReq.OperationType == 0x00FF8A71) {

			// With none of batch, STAN and acquirer given, the request must carry an existing
			// reference number (rrnExist); the three values are then taken from the stored record
			// and padded to widths 6, 6 and 4.
			if (StringHelper.IsNullOrEmpty(PaymentReq.getBatchNo()) && StringHelper.IsNullOrEmpty(PaymentReq.getStanNo()) && StringHelper.IsNullOrEmpty(PaymentReq.getAcquirerBankaId())) {
				if (!PaymentReq.rrnExist) {
					throw new D10Exception(11, "istek referans numarası bulunamadı istek referans numarası : " + PaymentReq.getIstekReferansNumarasi());

				}
				PaymentReq.d10Record = D10DbOperations.GetD10Record(PaymentReq.getIstekReferansNumarasi());
				PaymentReq.setBatchNo(StringHelper.PadLeft(PaymentReq.d10Record.BATCH_NO, 6, '0'));
				PaymentReq.setStanNo(StringHelper.PadLeft(PaymentReq.d10Record.STAN_NO, 6, '0'));
				PaymentReq.setAcquirerBankaId(StringHelper.PadLeft(PaymentReq.d10Record.ACQUIRER_ID, 4, '0'));
			} else {
				// When any of the three values is supplied, slip type "4" needs only batch and
				// acquirer; every other slip type needs all three, or code 17 is thrown.
				if (!"4".equals(PaymentReq.getSlipType())) {
					if (StringHelper.IsNullOrEmpty(PaymentReq.getBatchNo()) || StringHelper.IsNullOrEmpty(PaymentReq.getStanNo()) || StringHelper.IsNullOrEmpty(PaymentReq.getAcquirerBankaId())) {
						throw new D10Exception(17,
								"Ek nusha ya da islem sorguda IstekReferansNumarasi eski bir odeme islemine ait olmali ya da acquirerid,batch ve stan no dolu olmali");
					}
				} else if ("4".equals(PaymentReq.getSlipType())) {
					if (StringHelper.IsNullOrEmpty(PaymentReq.getBatchNo()) || StringHelper.IsNullOrEmpty(PaymentReq.getAcquirerBankaId())) {
						throw new D10Exception(17, "Gunsonu Ek nusha işleminde acquirerid,batch no dolu olmali");
					}
				}

			}

			// Padding is applied to whichever values are present, which includes values just
			// loaded from the stored record.
			if (!StringHelper.IsNullOrEmpty(PaymentReq.getBatchNo())) {

				PaymentReq.setBatchNo(StringHelper.PadLeft(PaymentReq.getBatchNo(), 6, '0'));
			}

			if (!StringHelper.IsNullOrEmpty(PaymentReq.getStanNo())) {

				PaymentReq.setStanNo(StringHelper.PadLeft(PaymentReq.getStanNo(), 6, '0'));
			}

			if (!StringHelper.IsNullOrEmpty(PaymentReq.getAcquirerBankaId())) {

				PaymentReq.setAcquirerBankaId(StringHelper.PadLeft(PaymentReq.getAcquirerBankaId(), 4, '0'));
			}

			// A SlipOption of -1 or 0 is replaced by the cardholder-and-merchant copy value. This
			// default applies only to the two operation codes checked above.
			if (PaymentReq.SlipOption == -1 || PaymentReq.SlipOption == 0) {
				PaymentReq.SlipOption = SlipType.Kart_Sahibi_Ve_Işyeri_Nushasi.getValue();
			}

		}

		return PaymentReq;
	}

	private static void convertSatisTipi(D10Request PaymentReq) {

		// Comparisons are case-insensitive. isSale is set only for null, "satis", "taksitlisatis"
		// and "puanlisatis"; the other named types set only TagSaleType.
		if (PaymentReq.getSatisTipi() == null)
			// Default Sale Type if SaleType is not messaged
			PaymentReq.isSale = true;

		else if (PaymentReq.getSatisTipi().equalsIgnoreCase("satis")) {
			PaymentReq.TagSaleType = SaleTypes.SATIS.getValue();
			PaymentReq.isSale = true;

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("taksitlisatis")) {
			PaymentReq.TagSaleType = SaleTypes.TAKSITLI_SATIS.getValue();
			PaymentReq.isSale = true;

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("puanlisatis")) {
			PaymentReq.TagSaleType = SaleTypes.PUANLI_SATIS.getValue();
			PaymentReq.isSale = true;

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("onprovizyonkapa")) {
			PaymentReq.TagSaleType = SaleTypes.ON_PROVIZYON_KAPAMA.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("vadefarklisatis")) {
			PaymentReq.TagSaleType = SaleTypes.VADE_FARKLI_SATIS.getValue();
		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("onprovizyonacma")) {
			PaymentReq.TagSaleType = SaleTypes.ON_PROVIZYON_ACMA.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("nakitislem")) {
			PaymentReq.TagSaleType = SaleTypes.NAKIT_ISLEM.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("borcodeme")) {
			PaymentReq.TagSaleType = SaleTypes.BORC_ODEME.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("iptal")) {
			PaymentReq.TagSaleType = SaleTypes.IPTAL.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("yemekkarti")) {
			PaymentReq.TagSaleType = SaleTypes.YEMEK_KARTI.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("iade")) {
			PaymentReq.TagSaleType = SaleTypes.IADE.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("mobilodeme")) {

			PaymentReq.TagSaleType = SaleTypes.MOBIL_ODEME.getValue();
		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("yemekkartiiptal")) {
			PaymentReq.TagSaleType = SaleTypes.YEMEK_KARTI_IPTAL.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("cashback")) {
			PaymentReq.TagSaleType = SaleTypes.CASHBACK.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("sorgu")) {
			PaymentReq.TagSaleType = SaleTypes.SORGU.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("loyaltycardmoney")) {
			PaymentReq.TagSaleType = SaleTypes.LOYALTYCARD_MONEY.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("bkmexpress")) {
			PaymentReq.TagSaleType = SaleTypes.BKM_EXPRESS.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("faturaodeme")) {
			PaymentReq.TagSaleType = SaleTypes.FATURA_ODEME.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("belbimkartokuma")) {
			PaymentReq.TagSaleType = SaleTypes.BELBIM_KART_OKUMA.getValue();

		} else if (PaymentReq.getSatisTipi().equalsIgnoreCase("onprovizyoniade")) {
			PaymentReq.TagSaleType = SaleTypes.ON_PROVIZYON_IADE.getValue();

		} else if (PaymentReq.getSatisTipi() != null && !"".equals(PaymentReq.getSatisTipi())) {
			// Unnamed values are parsed by Integer.decode, so "12", "0x0C", "#0C" and "014"
			// (octal) all give 12. Non-numeric text throws NumberFormatException, and an empty
			// string changes nothing.
			PaymentReq.TagSaleType = Integer.decode(PaymentReq.getSatisTipi());
		}

	}

	// Integer convert to byte array and take last 3 bytes for tag
	public static byte[] Tag2Bin(int data) {
		byte[] res = Int2Bin(data);

		byte[] tagres = new byte[3];

		// Drops the most significant byte of the big-endian form. Example: 0x00FF8A72 gives {0xFF,
		// 0x8A, 0x72}.
		System.arraycopy(res, 1, tagres, 0, 3);

		return tagres;

	}

	// Integer convert to 4-byte big-endian array
	public static byte[] Int2Bin(int data) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putInt(data);
		byte[] res = bb.array();
		return res;

	}

	// Crc Calculator for CRC Error validation
	public static byte[] GetCrc(byte[] data) {
		// Starts at 0 and shifts right unsigned by one byte per step. The & 0xff masks away the
		// sign extension of the input byte before the table lookup. Empty input returns {0x00,
		// 0x00}.
		int crc_val = 0;

		for (byte b : data) {
			crc_val = (crc_val >>> 8) ^ table[(crc_val ^ b) & 0xff];
		}

		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.putInt(crc_val);

		byte[] crc = bb.array();

		// putInt wrote the value big-endian into the first four bytes, so bytes 2 and 3 are its
		// low 16 bits, high byte first.
		byte[] last2crc = { crc[2], crc[3] };

		return last2crc;

	}

	// Binary Convert to String
	public static String D10Bin2Str(byte[] data) throws UnsupportedEncodingException {
		return new String(data, "ISO8859_9").replace(new String(new char[1]), "");

	}

	// String Convert to binary
	public static byte[] D10Str2Bin(String data) throws UnsupportedEncodingException {

		return data.getBytes("ISO8859_9");

	}

	public static int Bin2Int(byte[] data) {
		byte[] intres = new byte[4];
		// Right-aligns the input in four zero-filled bytes, so short arrays are never
		// sign-extended. Example: {0x01, 0x02} gives 258. Input longer than 4 bytes makes the
		// destination offset negative, and arraycopy throws.
		System.arraycopy(data, 0, intres, 4 - data.length, data.length);
		return ByteBuffer.wrap(intres).getInt();

	}

	/** Read the object from Base64 string. */
	public static Object fromString(String s) throws IOException, ClassNotFoundException {
		// Reverses toString: the Base64 text is decoded and read back with Java object
		// deserialization, so the class of the stored object must be on the classpath.
		byte[] data = DatatypeConverter.parseBase64Binary(s);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		Object o = ois.readObject();
		ois.close();
		return o;
	}

	/** Write the object to a Base64 string. */
	public static String toString(Serializable o) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(o);
		oos.close();
		return DatatypeConverter.printBase64Binary(baos.toByteArray());
	}

	/**
	 * Matches exactly four dot-separated decimal parts, each 0 to 255, with \A and \z anchoring
	 * the whole string. getAllIpAdresses uses it to drop IPv6 addresses.
	 */
	public static final String IPV4_REGEX = "\\A(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}\\z";

	public static String getAllIpAdresses() throws Exception {
		String allIpAddresses = "";
		Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
		for (NetworkInterface netint : Collections.list(nets)) {
			Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
			for (InetAddress inetAddress : Collections.list(inetAddresses)) {
				if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().matches(IPV4_REGEX)) {
					// Each address is preceded by a space, so a non-empty result starts with a
					// space. With no matching addresses the result is the empty string.
					allIpAddresses += " " + inetAddress.getHostAddress();
				}
			}
		}
		return allIpAddresses;
	}

	public static String fromJavaToJson(Serializable object) throws JsonGenerationException, JsonMappingException, IOException {
		// A new ObjectMapper is built on each call; nothing is shared between calls.
		ObjectMapper objectMapper = new ObjectMapper();
		String json = objectMapper.writeValueAsString(object);
		return json;
	}

	@SuppressWarnings("rawtypes")
	public static Object fromJsonToJava(String json, Class type) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper jsonMapper = new ObjectMapper();
		// Returns the value mapped to the given class. With Object.class, Jackson yields its
		// default maps, lists, strings, numbers or booleans, which ConvertD10RequestFields then
		// writes back with fromJavaToJson.
		return jsonMapper.readValue(json, type);
	}

}
