package com.talmeno.asr;

/**
 * EJ Search Criteria Object
 * 
 */
class EJSearchInfo {

	/**
	 * Each bound is given either as a Z number or as a packed date, with the other left at 0; all
	 * record-type fields default to 0xFF.
	 */
	int StartZNo = 0; // Start ZNo
	int StartDate = 0; // Start Date
	int StartReceiptNo = 0; // FormalReceiptNo
	int EndZno = 0; // End ZNo
	int EndDate = 0; // End Date
	int EndReceiptNo; // End
	int Direction; // search direction
	int Time = 0; // Start Time
	int EndTime = 0; // end Time
	char StartRecordType = 0xFF;// start record type
	char FilterRecordType = 0xFF;// filter record type
	char MainFilterRecordType = 0xFF;// main filter record type
	char MainRecordType = 0xFF;// main record type
	char EndRecordType = 0xFF;// end filter record type
	char EndMainRecordType = 0xFF;// end main record type
	boolean endExists = false; // wether end criteria exists or not
	boolean valid = true;

}
