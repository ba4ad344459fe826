/*
 * Gathers the constants and stateless helpers that a subclass of Basis uses to lay out and check
 * binary records: record-type codes, byte offsets within a record, result and error codes,
 * single-byte command values, and conversions between signed and unsigned widths. The offsets are
 * fixed once, when the class loads, by a static block that picks one of two layouts from
 * Struc.EJRN. Alongside them sit a nibble-table CRC in a short and an int variant, byte-order
 * helpers built on Data streams, and padding routines. The padding routines render amounts as
 * fixed-width text with a leading asterisk, comma decimals and dot thousands groups.
 */
package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

abstract class Str extends Basis {
	int m_iFMMode = 0;

	int m_nYTL = 1;

	int m_nInvoice = 1;

	int m_nCollection = 1;

	int m_nReturn = 1;

	static final int FISCAL_HEADER = 0;
	/**
	 * From here on, each record-type value is a distinct single bit.
	 */
	static final int FISCAL_RECORD = 1;
	static final int CMOS_RECORD = 2;
	static final int FISCAL_RECORD_YTL = 4;
	static final int CMOS_RECORD_YTL = 8;
	static final int OFFSET_RECORDTYPE = 0;
	static int OFFSET_RECEIPT;
	static int OFFSET_NONFISCALRECEIPTNO;
	static int OFFSET_FLAG;
	static int OFFSET_DATA;
	static int OFFSET_AMOUNT;
	static int OFFSET_BACKUP;
	static int OFFSET_TRANID;
	static int OFFSET_ZFIX;
	static int OFFSET_EJOURNAL;
	static int OFFSET_TRAMODE;
	static int CMOS_CRC_SIZE;
	static int EPROM_CRC_SIZE;

	/**************************************************************************************************************/

	/** Fiscal uniform mode */
	static final int MODE_NORMAL = 0x1A;
	/** Fiscal recovery mode */
	static final int MODE_RECOVERY = 0x1A;

	/**************************************************************************************************************/

	/** Fiscal/Function result: Successful */
	static final int FE_OK = 0x0000;
	/** COMMAND: Byte not empty */
	static final int FE_BYTENOTEMPTY = 0x1000;
	/** COMMAND: Write error */
	static final int FE_BYTEWRITEERROR = 0x1100;
	/** COMMAND: Off limits */
	static final int FE_OUTOFRANGE = 0x1200;
	/** COMMAND: Reset error */
	static final int FE_RESETERROR = 0x1300;
	/** COMMAND: Close error */
	static final int FE_CLOSEERROR = 0x1400;
	/** COMMAND: Block not empty */
	static final int FE_BLOCKNOTEMPTY = 0x1500;
	/** COMMAND: Corrupted value */
	static final int FE_RECORDCORRUPTED = 0x1600;
	/** COMMAND: Invalid checksum */
	static final int FE_CHECKSUMWRONG = 0x1700;
	/** COMMAND: Invalid date */
	static final int FE_DATEINVALID = 0x1800;
	/** COMMAND: Memory full */
	static final int FE_FULL = 0x1900;
	/** COMMAND: End of Day record does not exist */
	static final int FE_NOEOD = 0x2000;
	/** COMMAND: Disk error */
	static final int FE_DISKERROR = 0x2100;
	/** COMMAND: Sector empty */
	static final int FE_NOENV = 0x2200;
	/** COMMAND: Invalid Flag */
	static final int FE_INVALIDFLAG = 0x2300;
	/** TOTALS: Negative value in totals */
	static final int FE_NEGATIFVALUE = 0x2400;

	static final int FE_INVALIDREQUEST = 0xFFFF;

	static final int FE_NOP = 0xFFFF;
	/**************************************************************************************************************/

	/** Open error */
	static final int FC_OPENERROR = 0x3000;
	/** Read error */
	static final int FC_READERROR = 0x3100;
	/** Write error */
	static final int FC_WRITEERROR = 0x3200;
	/** Communication error */
	static final int FC_COMMERROR = 0x3300;
	/** CRC error */
	static final int FC_CRCERROR = 0x3300;
	/** Could not set timer */
	static final int FC_TIMESETERROR = 0x3400;

	/**************************************************************************************************************/

	/** Cash Register successful */
	static final byte FC_ACK = (byte) 0x06;
	/** Cash Register unsuccessful */
	static final byte FC_NAK = (byte) 0x15;

	/**************************************************************************************************************/

	/** Cash Register successful */
	static final int CE_OK = 0x0000;
	/** Cash register open failure */
	static final int CE_OPENERROR = 0x6000;
	/** Cash Register close failure */
	static final int CE_CLOSEERROR = 0x6100;
	/** Cash Register read failure */
	static final int CE_READERROR = 0x6200;
	/** Cash Register write failure */
	static final int CE_WRITEERROR = 0x6300;
	/** Cash Register identity inconsistent */
	static final int CE_CHECKSUMWRONG = 0x6400;
	/** Cash Register could not be recovered */
	static final int CE_RECOVERERROR = 0x6500;
	/** Invalid Request */
	static final int CE_INVALIDREQUEST = 0xFFFF;
	/** Inactive */
	static final int CE_NOP = 0xFFFF;

	/**************************************************************************************************************/

	static final int OPOS_E_ILLEGAL = 1;

	static final int OPOS_E_FAILURE = 2;

	static final int OPOS_SUCCESS = 0;

	/**************************************************************************************************************/

	static final int OFFSET_FHEADER = 0;

	static final int OFFSET_F1ST = 44;

	static int FISCAL_RECORD_SIZE;

	/**************************************************************************************************************/

	static final byte IAMOK = 0x49;

	static final byte OPSUCCES = 0x4F;

	static final byte EPROMREAD = 0x50;

	static final byte EPROMWRITE = 0x51;

	static final byte CMOSREAD = 0x52;

	static final byte CMOSWRITE = 0x53;

	static final byte TIMEREAD = 0x54;

	static final byte TIMESET = 0x55;

	static final byte GETSTATUS = 0x5A;

	static final byte BLANKCHECK = 0x56;

	static final byte GETVERSION = 0x57;

	/**************************************************************************************************************/

	static final long OFFSET_4 = 4294967296L;

	/**
	 * OFFSET_n is 2 to the power 8n and MAXINT_n is the largest signed n-byte value; the
	 * SignedToUnsigned and UnsignedToSigned overloads use the pair that matches their width.
	 */
	static final int MAXINT_4 = 2147483647;

	static final int OFFSET_2 = 65536;

	static final int MAXINT_2 = 32767;

	static final int OFFSET_1 = 256;

	static final int MAXINT_1 = 127;

	/**************************************************************************************************************/
	// record layout depends on whether the electronic journal is enabled

	static {
		// Every offset is chained from the one before it, so changing OFFSET_RECEIPT shifts all
		// the others; OFFSET_TRANID alone adds OFFSET_RECEIPT a second time on top of
		// OFFSET_BACKUP.
		OFFSET_RECEIPT = 1792;
		OFFSET_NONFISCALRECEIPTNO = OFFSET_RECEIPT + 4;
		OFFSET_FLAG = OFFSET_NONFISCALRECEIPTNO + 4;
		OFFSET_DATA = OFFSET_FLAG + 1;
		OFFSET_AMOUNT = OFFSET_DATA + 2;
		OFFSET_BACKUP = OFFSET_AMOUNT + 8;
		OFFSET_TRANID = OFFSET_BACKUP + OFFSET_RECEIPT;
		OFFSET_ZFIX = OFFSET_TRANID + 4;
		OFFSET_EJOURNAL = OFFSET_ZFIX + 20;
		OFFSET_TRAMODE = OFFSET_EJOURNAL + 2;
		CMOS_CRC_SIZE = 526;
		EPROM_CRC_SIZE = 28;
		FISCAL_RECORD_SIZE = 28;
		// Both branches reassign every offset and both CRC sizes, so of the values set above only
		// FISCAL_RECORD_SIZE survives, keeping 28 when Struc.EJRN is false. With the journal flag
		// set, the chain gives FLAG 1800, AMOUNT 1803, BACKUP 1811, TRANID 3603, ZFIX 3607,
		// EJOURNAL 3627 and TRAMODE 3629.
		if (Struc.EJRN) {
			EPROM_CRC_SIZE = 28;
			CMOS_CRC_SIZE = 524;
			FISCAL_RECORD_SIZE = 30;
			OFFSET_RECEIPT = 1792;
			OFFSET_NONFISCALRECEIPTNO = OFFSET_RECEIPT + 4;
			OFFSET_FLAG = OFFSET_NONFISCALRECEIPTNO + 4;
			OFFSET_DATA = OFFSET_FLAG + 1;
			OFFSET_AMOUNT = OFFSET_DATA + 2;
			OFFSET_BACKUP = OFFSET_AMOUNT + 8;
			OFFSET_TRANID = OFFSET_BACKUP + OFFSET_RECEIPT;
			OFFSET_ZFIX = OFFSET_TRANID + 4;
			OFFSET_EJOURNAL = OFFSET_ZFIX + 20;
			OFFSET_TRAMODE = OFFSET_EJOURNAL + 2;
		} else {
			// Without the journal flag OFFSET_RECEIPT drops to 522, which gives FLAG 530, AMOUNT
			// 533, BACKUP 541, TRANID 1063, ZFIX 1067, EJOURNAL 1087 and TRAMODE 1089.
			EPROM_CRC_SIZE = 26;
			CMOS_CRC_SIZE = 522;
			OFFSET_RECEIPT = 522;
			OFFSET_NONFISCALRECEIPTNO = OFFSET_RECEIPT + 4;
			OFFSET_FLAG = OFFSET_NONFISCALRECEIPTNO + 4;
			OFFSET_DATA = OFFSET_FLAG + 1;
			OFFSET_AMOUNT = OFFSET_DATA + 2;
			OFFSET_BACKUP = OFFSET_AMOUNT + 8;
			OFFSET_TRANID = OFFSET_BACKUP + OFFSET_RECEIPT;
			OFFSET_ZFIX = OFFSET_TRANID + 4;
			OFFSET_EJOURNAL = OFFSET_ZFIX + 20;
			OFFSET_TRAMODE = OFFSET_EJOURNAL + 2;
		}
	}

	Str() {
		super();
	}

	/**
	 * True only if every byte is 0xFF; a zero-length block counts as empty, and a null block
	 * throws NullPointerException.
	 */
	static boolean BlockEmpty(byte[] block) {
		for (int i = 0; i < block.length; i++)

			if (block[i] != (byte) 255) {

				return false;

			}

		return true;

	}

	/*****************************************************************************************************************/

	static boolean BlockCheck(byte[] block, byte[] blocki) {
		// Compares byte by byte: arrays of different length never match, two empty arrays do, and
		// a null argument throws NullPointerException.
		if (block.length != blocki.length) {
			return false;
		} else {
			for (int i = 0; i < block.length; i++) {
				if (block[i] != blocki[i]) {
					return false;
				}
			}
			return true;
		}
	}

	/*****************************************************************************************************************/

	public short IntegerToUnsignedShort(int Value) {
		// Maps 0..65535 onto the same 16 bits held as a short, so 40000 becomes 40000 - 65536 =
		// -25536; values outside that range are narrowed by the plain cast, which keeps only their
		// low 16 bits.
		short sVal;
		if ((Value >= 0) && (Value < 65536)) {
			if (Value <= 32767) {
				sVal = (short) Value;
			} else {
				sVal = (short) (Value - 65536);
			}
		} else {
			sVal = (short) Value;
		}
		return sVal;
	}

	/*****************************************************************************************************************/

	static byte[] Inverse(byte[] arr) {
		int len = arr.length;

		byte[] array = new byte[len];

		int i = 0;

		for (i = 0; i < len; i++) {

			array[(len - (i)) - 1] = arr[i];
		}

		return array;
	}

	/*****************************************************************************************************************/
	// convertion of UNSIGNED integer to SIGNED integer ---> int(0..OFFSET_4) to int(-MAXINT_4..MAXINT_4)

	static int UnsignedToSigned(int Value) {

		int nVal;

		if (Value >= 0 && Value < OFFSET_4) {

			if (Value <= MAXINT_4) {

				nVal = Value;

			} else {

				nVal = (int) (Value - OFFSET_4);
			}
		} else {

			nVal = 0;
		}

		return nVal;
	}

	/*****************************************************************************************************************/
	// convertion of SIGNED integer to UNSIGNED integer ---> int(-MAXINT_4..MAXINT_4) to int(0..OFFSET_4)

	static int SignedToUnsigned(int Value) {
		int sVal;

		if (Value < 0) {

			sVal = (int) (Value + OFFSET_4);

		} else {

			sVal = Value;
		}
		return sVal;
	}

	/*****************************************************************************************************************/
	// convertion of UNSIGNED integer to SIGNED integer ---> short(0..OFFSET_2) to int(-MAXINT_2..MAXINT_2)

	static int UnsignedToSigned(short Value) {

		int nVal;

		if (Value >= 0 && Value < OFFSET_2) {

			if (Value <= MAXINT_2) {

				nVal = (int) Value;

			} else {

				nVal = (int) (Value - OFFSET_2);
			}
		} else {

			nVal = 0;
		}

		return nVal;
	}

	/*****************************************************************************************************************/
	// convertion of SIGNED integer to UNSIGNED integer ---> short(-MAXINT_2..MAXINT_2) to int(0..OFFSET_2)

	static int SignedToUnsigned(short Value) {
		int sVal;

		if (Value < 0) {

			// Adding 2 to the 16th reads the same 16 bits as unsigned, e.g. -1 gives 65535 and
			// -32768 gives 32768.
			sVal = (int) (Value + OFFSET_2);

		} else {

			sVal = (int) Value;
		}
		return sVal;
	}

	/*****************************************************************************************************************/
	// convertion of UNSIGNED integer to SIGNED integer ---> byte(0..OFFSET_1) to int(-MAXINT_1..MAXINT_1)

	static int UnsignedToSigned(byte Value) {

		int nVal;

		if (Value >= 0 && Value < OFFSET_1) {

			if (Value <= MAXINT_1) {

				nVal = (int) Value;

			} else {

				nVal = (int) (Value - OFFSET_1);
			}
		} else {

			nVal = 0;
		}

		return nVal;
	}

	/*****************************************************************************************************************/
	// convertion of SIGNED integer to UNSIGNED integer ---> byte(-MAXINT_1..MAXINT_1) to int(0..OFFSET_1)

	static int SignedToUnsigned(byte Value) {
		int sVal;

		if (Value < 0) {

			// Adding 256 reads the same 8 bits as unsigned, e.g. -1 gives 255 and -128 gives 128.
			sVal = (int) (Value + OFFSET_1);

		} else {

			sVal = (int) Value;
		}
		return sVal;
	}

	/************************************************************************************************************/

	static short CalCRC(byte[] buf, int len) {

		// Walks the first len bytes of buf, so len must not exceed buf.length. Each byte is folded
		// into a 16-bit accumulator that starts at 0xFFFF, one nibble at a time through the
		// 16-entry table, and the complement of the accumulator is returned; with len 0 the result
		// is 0.
		int index;

		short accum;

		byte temp;

		short[] crc_table = new short[] { 0x0000, 0x1081, 0x2102, 0x3183, 0x4204, 0x5285, 0x6306, 0x7387, (short) 0x8408, (short) 0x9489,
				(short) 0xa50a, (short) 0xb58b, (short) 0xc60c, (short) 0xd68d, (short) 0xe70e, (short) 0xf78f };
		/*
		 * 0x0000 0x1081 0x2102 0x3183 0x4204 0x5285 0x6306 0x7387 0x8408 0x9489 0xA50A 0xB58B 0xC60C 0xD68D 0xE70E
		 * 0xF78F
		 */
		accum = (short) 0xFFFF;

		/* calculate the CRC */

		for (int i = 0; i < len; i++) {
			temp = buf[i];
			/*
			 * low nibble
			 */
			index = ((accum ^ temp) & 0x0F);
			// The shift sign-extends temp, but the 0x0F mask below keeps only its low four bits,
			// which were bits 4 to 7 of the byte.
			temp >>= 4;
			// The 0x0FFF mask clears the bits that shifting a signed short copies in from the
			// sign, so the table entry alone sets the top nibble.
			accum = (short) (((accum >> 4) & 0x0FFF) ^ crc_table[index]);
			/*
			 * calculate CRC for next nibble
			 */
			index = ((accum ^ temp) & 0x0F);
			accum = (short) (((accum >> 4) & 0x0FFF) ^ crc_table[index]);
		}

		return (short) ~accum;
	}

	/************************************************************************************************************/

	static int CalCRC2(byte[] buf, int len) {

		// Runs the same nibble walk as CalCRC but in an int, so neither the table nor the
		// accumulator needs sign handling; for the same input, the low 16 bits of its result equal
		// CalCRC's result.
		int index;

		int accum;

		byte temp;

		int[] crc_table = new int[] { 0x0000, 0x1081, 0x2102, 0x3183, 0x4204, 0x5285, 0x6306, 0x7387, 0x8408, 0x9489, 0xa50a, 0xb58b, 0xc60c,
				0xd68d, 0xe70e, 0xf78f };
		/*
		 * 0x0000 0x1081 0x2102 0x3183 0x4204 0x5285 0x6306 0x7387 0x8408 0x9489 0xA50A 0xB58B 0xC60C 0xD68D 0xE70E
		 * 0xF78F
		 */
		accum = 0xFFFF;

		/* calculate the CRC */

		for (int i = 0; i < len; i++) {
			temp = buf[i];
			/*
			 * low nibble
			 */
			index = ((accum ^ temp) & 0x0F);
			temp >>= 4;
			accum = ((accum >> 4) & 0x0FFF) ^ crc_table[index];
			/*
			 * calculate CRC for next nibble
			 */
			index = ((accum ^ temp) & 0x0F);
			accum = ((accum >> 4) & 0x0FFF) ^ crc_table[index];
		}

		// The complement covers all 32 bits, so the upper 16 are always set and the returned int
		// is negative; callers that need the 16-bit CRC must mask it with 0xFFFF.
		return (~(accum & 0xFFFF));

	}

	/************************************************************************************************************/

	static String leftFill(String s, int len, char prefix) {
		// A negative ind is the number of pad characters needed; otherwise the string is cut from
		// the left to its last len characters, e.g. ("123456", 4) gives "3456" and ("42", 5, '0')
		// gives "00042".
		int ind = s.length() - len;
		if (ind >= 0)
			return s.substring(ind, ind + len);
		StringBuffer sb = new StringBuffer(len);
		// Runs -ind times, because ind is tested before each increment.
		for (; ind++ < 0;)
			sb.append(prefix);
		return sb.append(s).toString();
	}

	/************************************************************************************************************/

	static String rightFill(String s, int len, char suffix) {
		// Keeps the first len characters of a longer string, or appends suffix until the length
		// reaches len, e.g. ("ab", 4, ' ') gives "ab  ".
		int ind = s.length() - len;
		if (ind >= 0)
			return s.substring(0, len);
		StringBuffer sb = new StringBuffer(len);
		sb.append(s);
		for (; ind++ < 0;)
			sb.append(suffix);
		return sb.toString();
	}

	/************************************************************************************************************/

	static String editNum(int value, int len) {
		// Keeps only the last len digits when the number is longer, e.g. editNum(123456, 4) gives
		// "3456".
		return leftFill(String.valueOf(value), len, '0');
	}

	/************************************************************************************************************/

	static String editTxt(int value, int len) {
		return leftFill(Integer.toString(value), len, ' ');
	}

	static String editTRPrinterTxt(String st) {

		// Each match is replaced by exactly one char, so the string length and the index i stay
		// valid as the loop advances; characters not listed pass through unchanged.
		for (int i = 0; i < st.length(); i++) {
			if (st.charAt(i) == 'ı') {
				st = st.substring(0, i) + (char) 178 + st.substring(i + 1);
			} else if (st.charAt(i) == 'ş') {
				st = st.substring(0, i) + (char) 9632 + st.substring(i + 1);
			} else if (st.charAt(i) == 'ö') {
				st = st.substring(0, i) + (char) 247 + st.substring(i + 1);
			} else if (st.charAt(i) == 'ü') {
				st = st.substring(0, i) + (char) 179 + st.substring(i + 1);
			} else if (st.charAt(i) == 'ç') {
				st = st.substring(0, i) + (char) 254 + st.substring(i + 1);
			} else if (st.charAt(i) == 'ğ') {
				st = st.substring(0, i) + (char) 173 + st.substring(i + 1);
			} else if (st.charAt(i) == 'İ') {
				st = st.substring(0, i) + (char) 166 + st.substring(i + 1);
			} else if (st.charAt(i) == 'Ş') {
				st = st.substring(0, i) + (char) 204 + st.substring(i + 1);
			} else if (st.charAt(i) == 'Ü') {
				st = st.substring(0, i) + (char) 9604 + st.substring(i + 1);
			} else if (st.charAt(i) == 'Ö') {
				st = st.substring(0, i) + (char) 205 + st.substring(i + 1);
			} else if (st.charAt(i) == 'Ğ') {
				st = st.substring(0, i) + (char) 240 + st.substring(i + 1);
			} else if (st.charAt(i) == 'Ç') {
				st = st.substring(0, i) + (char) 195 + st.substring(i + 1);
			}

		}

		return st;
	}

	/************************************************************************************************************/
	static String editTxt(double value, int len) {
		// Treats value as an amount in hundredths. The cast drops the fraction, the last two
		// digits become the decimals after a comma, and the rest is grouped by dots, e.g. 1234567
		// gives "*12.345,67" and -5 gives "*-0,05".
		long ln = 0;
		ln = (long) value;
		String output = Long.toString(ln);

		if (value < 0) {
			// Removes the minus sign from the digits; it is put back after the asterisk in the
			// returned text.
			output = output.substring(1);
		}
		StringBuffer strbuf = new StringBuffer(output);

		int length = output.length();
		if (length > 2) {
			// length now counts only the whole-number digits. Dots are inserted from the right
			// leftwards, so each one lands left of the earlier ones and leaves their positions
			// unchanged; 12345,67 gets its dot at index 2.
			strbuf.insert(length - 2, ",");
			length -= 2;
			int group = length / 3;
			for (int ind = 3; ind < length; ind += 3) {
				if ((length - ind) > 0)
					strbuf.insert(length - ind, ".");
			}

			if (value >= 0) {
				// If len is shorter than the text, leftFill drops characters from the left, the
				// asterisk first.
				return leftFill("*" + strbuf.toString(), len, ' ');
			}
			else {
				return leftFill("*-" + strbuf.toString(), len, ' ');
			}
		} else if (length > 1) {

			// Two digits are all decimals, e.g. 45 gives "*0,45".
			if (value >= 0) {
				return leftFill("*0," + output, len, ' ');
			}
			else {
				return leftFill("*-0," + output, len, ' ');
			}

		} else {

			// A single digit is the hundredths place, e.g. 5 gives "*0,05".
			if (value >= 0) {
				return leftFill("*0,0" + output, len, ' ');
			}
			else {
				return leftFill("*-0,0" + output, len, ' ');
			}
		}

	}

	static String editTxt0(double value, int len) {
		// Shows whole units only: the cast cuts the fraction and dots group thousands from the
		// right, e.g. 1234567 gives "*1.234.567".
		StringBuffer strbuf = new StringBuffer("" + (long) value);

		int length = strbuf.length();

		for (int ind = 3; ind < length; ind += 3) {
			if ((length - ind) > 0)
				strbuf.insert(length - ind, ".");
		}

		if (value > 0) {
			return leftFill("*" + strbuf.toString(), len, ' ');
		}
		else {
			return leftFill("*" + strbuf.toString(), len, ' ');
		}
	}

	/************************************************************************************************************/
	static String editTxt0(short value, int len) {
		// Applies the same dot grouping as the double overload to a short, e.g. 12345 gives
		// "*12.345".
		StringBuffer strbuf = new StringBuffer("" + value);

		int length = strbuf.length();
		for (int ind = 3; ind < length; ind += 3) {
			if ((length - ind) > 0)
				strbuf.insert(length - ind, ".");
		}
		if (value > 0) {
			return leftFill("*" + strbuf.toString(), len, ' ');
		}
		else {
			return leftFill("*" + strbuf.toString(), len, ' ');
		}

	}

	/************************************************************************************************************/
	static String editTxt0(int value, int len) {
		// Int overload of the same dot grouping, e.g. 1000 gives "*1.000".
		StringBuffer strbuf = new StringBuffer("" + value);

		int length = strbuf.length();
		for (int ind = 3; ind < length; ind += 3) {
			if ((length - ind) > 0)
				strbuf.insert(length - ind, ".");
		}

		if (value > 0) {
			return leftFill("*" + strbuf.toString(), len, ' ');
		}
		else {
			return leftFill("*" + strbuf.toString(), len, ' ');
		}
	}

	/************************************************************************************************************/

	static String editTxt(short value, int len) {
		// Writes plain digits after an asterisk, with no grouping or decimal comma, right-aligned
		// in len characters.
		if (value >= 0) {
			return leftFill("*" + Short.toString(value), len, ' ');
		}
		else {
			return leftFill("*" + Short.toString(value), len, ' ');
		}
	}

	/************************************************************************************************************/

	public static void customFormat(String pattern, double value) {

		// Prints the value, the pattern and the formatted text to standard output and returns
		// nothing; an invalid pattern makes the DecimalFormat constructor throw
		// IllegalArgumentException.
		DecimalFormat myFormatter = new DecimalFormat(pattern);

		String output = myFormatter.format(value);

		System.out.println(value + " " + pattern + " " + output);

	}

	/************************************************************************************************************/

	public static void localizedFormat(String pattern, double value, Locale loc) {

		NumberFormat nf = NumberFormat.getNumberInstance(loc);

		// The cast needs the locale's number format to be a DecimalFormat, otherwise it throws
		// ClassCastException; applyPattern keeps the locale's symbols, so one pattern can print a
		// comma or a dot as separator.
		DecimalFormat df = (DecimalFormat) nf;

		df.applyPattern(pattern);

		String output = df.format(value);

		System.out.println(pattern + " " + output + " " + loc.toString());

	}

	/************************************************************************************************************/

	static String editTxt(String s, int len) {
		// Right-aligns s in len characters, cutting from the left when s is longer.
		return leftFill(s, len, ' ');
	}

	/************************************************************************************************************/

	static String righteditTxt(String s, int len) {
		// Left-aligns s in len characters, cutting from the right when s is longer.
		return rightFill(s, len, ' ');
	}

	static String righteditTxt(double val, int len) {
		// Uses Double.toString, so 12.5 gives "12.5" and large values come out in exponent form
		// such as "1.0E7".
		return rightFill(Double.toString(val), len, ' ');
	}

	/************************************************************************************************************/

	public static String lefteditTxt(long val, int len, char suffix) {
		// Despite the parameter name, suffix pads on the left, e.g. lefteditTxt(7, 3, '0') gives
		// "007".
		return leftFill(Long.toString(val), len, suffix);
	}

	public static String lefteditTxt(String val, int len, char suffix) {
		return leftFill(val, len, suffix);
	}

	static String righteditTxt(int val, int len) {
		return rightFill(Integer.toString(val), len, ' ');
	}

	/************************************************************************************************************/

	static String righteditTxt(short val, int len) {
		return rightFill(Short.toString(val), len, ' ');
	}

	/************************************************************************************************************/

	public static byte[] toByteArray(short num) {
		// DataOutputStream writes big-endian, so 0x1234 gives {0x12, 0x34}; if an exception is
		// caught, the method returns null.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(baos);

			/* Write bytes to buffer */
			dos.writeShort(num);

			/* Get buffer */
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/************************************************************************************************************/

	public static byte[] toByteArray(double num) {
		byte[] buf = new byte[20];
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(baos);

			/* Write bytes to buffer */
			dos.writeDouble(num);

			/* Get buffer */
			return baos.toByteArray();
		} catch (Exception e) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);

			DataInputStream dis = new DataInputStream(bais);
		}

		return null;
	}

	/************************************************************************************************************/

	public static byte[] toByteArray(int num) {
		// Writes four big-endian bytes, e.g. 1 gives {0, 0, 0, 1}; if an exception is caught, the
		// method returns null.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(baos);

			/* Write bytes to buffer */
			dos.writeInt(num);

			/* Get buffer */
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/************************************************************************************************************/

	public static byte[] toByteArray(long num) {
		// Writes eight big-endian bytes; if an exception is caught, the method returns null.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(baos);

			/* Write bytes to buffer */
			dos.writeLong(num);

			/* Get buffer */
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/************************************************************************************************************/

	private static byte[] toByteArray(long value, byte[] array) {
		for (int iInd = 0; iInd < array.length; iInd++) {
			array[iInd] = (byte) ((value >> (iInd * 8)) % 0xFFL);
		}
		return array;
	}

	public static double toDouble(byte[] ByteArr) {

		double value;

		// Takes the input as little-endian and reverses it so DataInputStream can read it
		// big-endian. Only the first 8 bytes are used; fewer than 8 raise EOFException, whose
		// trace is printed, and the result becomes 0.
		byte[] myArr = Inverse(ByteArr);

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(myArr));

		try {

			value = dis.readDouble();

		} catch (IOException e1) {

			e1.printStackTrace();
			value = 0;
		}

		return value;

	}

}
