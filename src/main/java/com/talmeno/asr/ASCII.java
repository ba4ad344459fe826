package com.talmeno.asr;

/** The ASCII control bytes of the serial fiscal frames. */
class ASCII
{
	static final byte SOH = 0x01, ETX = 0x03, NAK = 0x15;
}
