package com.talmeno.asr;

import java.util.Hashtable;

/**
 * One field group (Group) of a Z report: totals of the day, cumulative totals and the totals per
 * VAT group (DEPT_TOTAL0n in version 1, DEPT_TOTALS entries in version 2).
 */
public class ZFieldGroup extends XMLNODE
{
	public String Group;
	public String TOTAL_SALES;
	public String TOTAL_VAT;
	public String CUMULATIVE_SALES;
	public String CUMULATIVE_VAT;
	public String CASHTOTAL;
	public String CREDITTOTAL;
	public String COLLECTIONTOTAL;
	public String EJ_FREE_LINE;
	public String DEPT_TOTALS;
	public String DEPT_TOTAL00;
	public String DEPT_TOTAL01;
	public String DEPT_TOTAL02;
	public String DEPT_TOTAL03;
	public String DEPT_TOTAL04;
	public String DEPT_TOTAL05;
	public String DEPT_TOTAL06;
	public String DEPT_TOTAL07;

	public int GroupId;
	public String PRE_CUMULATIVE_SALES;
	public String PRE_CUMULATIVE_VAT;
	public String OTHERTOTAL;
	public Hashtable DEPT_TOT = new Hashtable();
}
