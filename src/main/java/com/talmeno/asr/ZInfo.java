package com.talmeno.asr;

/**
 * The Z element of a Z report XML: date, time, receipt and Z number.
 */
public class ZInfo extends XMLNODE
{
	public String Date;
	public String Time;
	public String FisNo;
	public String No;

	/** 1 for reports with a Fields group per total, 2 for Field groups with DEPT_TOTAL entries */
	public int VERSION;
}
