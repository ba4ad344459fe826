/*
 * Mutable print slip record: text, slip ids, block number and print flags.
 */
package com.talmeno.asr;


class PosSlip {

	String SlipText = "";
	int SlipId = 0;
	int ActualSlipId = 0;
	int SlipBlock = 0;
	boolean printLogo = false;
	boolean forcePrintMerchandCopy = false;
	int verifyPrintingLineFlag = 0;
}
