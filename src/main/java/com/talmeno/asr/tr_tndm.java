package com.talmeno.asr;

class tr_tndm
{
	//------------------------
	// class tr_tndm - one TRTN tender line (card prefix, masking, serial range, limit)
	//------------------------
	int menu_no, pm, prf, check, length, chk_dgt, blu, iTRPXActive, iVeresiye, giz_basla, giz_sayisi;
	char ctype, giz_char, ptype;
	String eft, szPromo;
	long serial_s, serial_l, limit;
}
