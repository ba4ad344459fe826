package com.talmeno.asr;

class tr_bc
{
	//------------------------
	// class tr_bc - one TRBC card bin line
	//------------------------
	String trim, prf, tcode, length, dmsg1, dmsg2, bmsg1, bmsg2;
	char type, blu, chk_dgt, change, lcs;
	char[] msg = new char[20];
	int indexStartMask, lengthMask;	// part of the card number shown as '*'
}
