/*
 * Plain holder of reduction fields with no behaviour; szPromo holds seven characters.
 */
package com.talmeno.asr;

class TR_dscc //Reductions
{
	int prf;
	int length;
	int chk_dgt;
	int blu;
	int serial;
	int mxm;
	long limit;
	long serial_s;
	long serial_l;
	char szPromo[] = new char[7];
	char ctype;
	char ptype;
    int  iTRPXActive;
	double dblCouponAmt;	
	String szItemBarcode = "";
}
