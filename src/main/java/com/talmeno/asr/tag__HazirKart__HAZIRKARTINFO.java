package com.talmeno.asr;

class tag__HazirKart__HAZIRKARTINFO
{
	//------------------------
	// prepaid phone credit (kontor) sale: parameters and the state of the running request
	//------------------------
	String szParam, szPrefixMask, lpszTelefonNo, lpszHataMesaji, lpszIsyeriNo, lpszTerminalNo;
	String lpszOnayKodu, lpszRefNo, lpszMessageNo;
	char KrediKartiMask, szCashAllowed;
	int intOdemeTipi, intKontorKatsayisi, intSlipKopyaSayisi, intKrediKartiMaskBaslangic, intKrediKartiMaskUzunluk;
	int intKartliSatis, intNakit, intCevapGeldi, intOnaySonucu, intOnayAlinacakKontorSayisi, SelectedOpCode;
	boolean bAllOps, bCashTender;
	double dblTutar;
	// slots 0-15 TRKK (or BARKO lines), 16-31 TROK
	String[] lpszBarkod = new String[32], strOperatorName = new String[32];
	int[] intKontor = new int[32], intOpCode = new int[32], intOperator = new int[32];
}
