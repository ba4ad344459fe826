package com.talmeno.asr;

/**
 * Error details read from an XML node.
 */
public class ErrorInfo extends XMLNODE
{
	/**
	 * All fields start null until set.
	 */
	public String Id;
	public String Code;
	public String Message;
	public String Detail;
	public String Type;
}
