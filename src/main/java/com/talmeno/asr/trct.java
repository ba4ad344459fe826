package com.talmeno.asr;

class trct
{
	//------------------------
	// class trct - TRCT catalog lines
	//------------------------
	String szNumber = "", szTRCTG = "", szTRCTH = "";
}
