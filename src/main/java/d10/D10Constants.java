/*
 * Shared constants for the D10 link: frame control bytes, timeouts, message size limit, text
 * charset and negative error codes.
 */
package d10;

import utils.D10Configuration;

public final class D10Constants  {
	
	
	public static final String TestSerialNumber				= "123456789012";
	
	
	
	/**
	 * Standard ASCII control codes that delimit and acknowledge frames.
	 */
	public static final byte STX 					= 0x02; // 2
	public static final byte ETX 					= 0x03; // 3
	public static final byte EOT 					= 0x04; // 4
	public static final byte ENQ					= (byte)5;
	public static final byte ACK					= (byte)6;
	public static final byte NAK					= (byte)21;
	
	public static final int ConnectionTimeout		= 30*1000;
	public static final int MaxMsgLen				= 2048;
	
	public static final String JavaEncodingName		= "ISO8859_9";
	
	public static final int DefaultByteReadTimeoutPartial = 1000;
	/**
	 * Copied from D10Configuration once, when this class is initialised.
	 */
	public static final int DefaultDataReadTimeoutPartial = D10Configuration.MsgDurationTimeout;
	
	//error code
	public static final int ERR_FRAME 						= -3;
	public static final int ERR_TIMEOUT						= -6;
	public static final int ERR_EOT							= -7;
	public static final int ERR_ACK_TIMEOUT					= -8;




}
