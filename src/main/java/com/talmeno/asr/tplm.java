package com.talmeno.asr;

class tplm
{
	// one TPLM entry: card prefix and its approval flag
	String prf;
	char aprv;
}
