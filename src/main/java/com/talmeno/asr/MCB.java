/*
 * Plain data holder: command and return codes, length, names, reserve string.
 */
package com.talmeno.asr;

class MCB
{
	char command;
	char retcode;
	char lsn;
	char num;

	short length;

	String callname;
	String name;
	char rto;
	char sto;
	char lana_num;
	char cmd_cplt;
	
	String reserve;
}
