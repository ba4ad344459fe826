/*
 * Trims the text and matches it against one precompiled pattern; null input gives false.
 */
package com.talmeno.asr;

import java.util.regex.Pattern;

/**
 * Checks a dotted IPv4 address (four numbers 0-255).
 */
public class IPAddressValidator
{
	private static final Pattern IPV4 = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	public boolean validate(String ip)
	{
		return ip != null && IPV4.matcher(ip.trim()).matches();
	}
}
