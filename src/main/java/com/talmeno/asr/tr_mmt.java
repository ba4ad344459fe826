package com.talmeno.asr;

class tr_mmt
{
	// count left for one mix-match entry
	int cnt;
}
