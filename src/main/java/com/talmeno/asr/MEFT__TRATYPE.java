/*
 * Integer codes for payment, void and automatic-tender transaction types.
 */
package com.talmeno.asr;

class MEFT__TRATYPE
{
	public static final int  MEFT__TRATYPE_PAYMENT = 958;
	public static final int  MEFT__TRATYPE_VOID = 959;
	public static final int  MEFT__TRATYPE_AUTOTENDER = 960;
}
