package com.talmeno.asr;

/**
 * One DEPT_TOTAL entry (VAT group index and its total) of a Z report field group.
 */
public class ZFieldDept extends XMLNODE
{
	public String INDEX;
	public String TOTAL;
}
