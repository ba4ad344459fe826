package utils;

public class StringHelper {

	public static boolean IsNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNullOrWhiteSpace(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Case-sensitive; two nulls are equal.
	 */
	public static boolean Equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Pads on the left up to totalWidth; a longer value is returned whole, never truncated.
	 */
	public static String PadLeft(String value, int totalWidth, char paddingChar) {
		StringBuilder sb = new StringBuilder();
		for (int i = value.length(); i < totalWidth; i++)
			sb.append(paddingChar);
		return sb.append(value).toString();
	}
}
