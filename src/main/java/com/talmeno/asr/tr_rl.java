package com.talmeno.asr;

class tr_rl
{
	//------------------------
	// class tr_rl - the TRRL line (LCS link and customer rules), read by columns
	//------------------------
	char res_1, plu, lcserver, lcr, res_2, p, r, IDC, S;
	char[] nar = new char[2], nac = new char[2], EAN = new char[10], lc = new char[2];
	char[] dep = new char[4], rr = new char[2], limit = new char[9];
}
