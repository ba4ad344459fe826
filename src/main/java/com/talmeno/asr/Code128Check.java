/*
 * Holds the fields and flag bits decoded from one 39-character check barcode; limit starts at -1,
 * and a prefix lookup fills setIDCType.
 */
package com.talmeno.asr;

class Code128Check{

	String barcode="";
	String useType="";
	String checkPrefix="";

	String lastUsedDate="";
	long limit=-1;
	String discountUseType="";
	long amount=0;
	String promo_no="";
	String check_number="";
	
	boolean MONEY_K_K_ISLEM = false;
	boolean OFFLINE_KULLANIM = false;

	boolean URUN_AYIKLAMA = false;
	boolean ONAY_DURUMU = false;
	boolean KATLI_KULLANIM = false;
	
	String setIDCType = "";
}
