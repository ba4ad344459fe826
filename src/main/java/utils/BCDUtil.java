package utils;

/**
 * Packed BCD: two decimal digits a byte, high nibble first.
 */
public class BCDUtil {

	/**
	 * An odd number of digits gets a leading zero, so "125" gives 01 25.
	 */
	public static byte[] String2Bcd(String digits) {
		if (digits.length() % 2 != 0)
			digits = "0" + digits;
		byte[] bcd = new byte[digits.length() / 2];
		for (int i = 0; i < bcd.length; i++) {
			int hi = Character.digit(digits.charAt(2 * i), 10);
			int lo = Character.digit(digits.charAt(2 * i + 1), 10);
			bcd[i] = (byte) ((hi << 4) | lo);
		}
		return bcd;
	}

	public static String BCDtoString(byte[] bcd) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bcd) {
			sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(b & 0x0F, 16));
		}
		return sb.toString();
	}
}
