/*
 * Returns an empty string for every error code passed in.
 */
package com.talmeno.eftpos;

public class ErrorCodes {

	public static String getErrorText(int errorCode) {
		String res = "";
		return res;
	}
}
