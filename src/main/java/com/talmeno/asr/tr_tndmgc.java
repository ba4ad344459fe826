package com.talmeno.asr;

class tr_tndmgc
{
	// one TRYN entry: two digit cheque prefix and its 6 character code
	int prf;
	String code;

	tr_tndmgc(int prf, String code)
	{
		this.prf = prf;
		this.code = code;
	}
}
