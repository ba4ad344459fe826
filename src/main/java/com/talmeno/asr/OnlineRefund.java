/*
 * Mutable state holder with no methods. Strings start empty and most counters start at zero, while
 * currentIndex and itmTender start at -1. slipInformations has 11 slots and
 * EWalletSubPaymentAmounts has 10. odemeNo, odemeTutar, digerTutar, digerTutarNo and ilkDigerTutar
 * start null.
 */
package com.talmeno.asr;

import java.util.Vector;

class OnlineRefund{
	boolean tempOnlineRefundflag = false;
	boolean offlineMode = false;
	String refundBarcode = "";
	String lcsMessage = "";
	String onayDurumu = "";
	String screenMessage = "";
	String moneyClubCardNo = "";
	String processType = "";
	String fisAltiMesaji = "";
	/**
	 * Raw Vectors hold untyped elements, so readers must cast each element they take out.
	 */
	Vector urunBilgileri = new Vector();
	String[] slipInformations = new String[11];
	String subtotalLcsMessage = "";
	int odemeOnayDurumu;
	String odemeRetMesaji = "";
	String[] odemeNo;
	String[] odemeTutar;;
	boolean odemeAlindiMi = false;
	int counter = 0;
	boolean kontrolsuzDurum = false;
	boolean isOriginalBarcode = false;
	boolean cusCardControl = false;
	boolean musteriKartiLcsBilgisi = false;
	boolean isCheckReceiptPrinted = false;
	int nakitTutari = 0;
	int krediKartiTutari = 0;
	int hopiTutari = 0;
	int migrosCekTutari = 0;
	int digerTutar[];
	String digerTutarNo[];
	int digerTutarIndex = 0;
	int[] ilkDigerTutar;
	boolean cusStartControl = false;
	boolean urunBilgisiGelmedi = false;
	int kullanilanNakitOdeme = 0;
	int kullanilanKrediOdeme = 0;
	int kullanilanHopiOdeme = 0;
	int currentIndex = -1;
	Vector itemList = new Vector();
	Vector itemListInitialValue = new Vector();
	
	Vector allReturnedProductList = new Vector();
	boolean isProductProcess = false;
	Vector ChequeListForCCPayments = new Vector();
	int CountOfCCPayments = 0;
	boolean ChequeEnabledForCCPayments = false;
	Vector migroscekBarcodes = new Vector();
	boolean cekTekrariKontrol = false;
	int itmTender = -1;
	Vector printedCheques = new Vector();
	float gelenOdemeToplami = 0;
	int bkmExpressTutari = 0;
	int sanalKrediKartiTutari=0;
	int kullanilanSanalKrediKartOdeme = 0;
	int kullanilanBkmExpressOdeme = 0;
	int moneyBoxAmount = 0;
	int moneyBoxUsedPayment = 0;
	int[] EWalletSubPaymentAmounts = new int[10];
}
