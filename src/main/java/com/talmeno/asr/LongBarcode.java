package com.talmeno.asr;

/**
 * Plain data holder. Every string starts empty and every number has a default, so no field starts
 * null.
 */
class LongBarcode
{
	public int 		discountCustomer = -1; 
	public String	strBarcode       = "";
	public int 		barcodeType      = 0;        	// Barcode tipi
	public String 	barcode          = "";    		// Input olarak gelen barcode
	public String 	actualBarcode    = ""; 
	public int 		usageType        = 0;   		// 0 Sinirsiz Kullanim, 1 Tek Kullanim
	public String	promoNo     	 = "";  			// Kuponun  Id'si    
	public int 		sequenceNo       = 0;        	// Kuponun item'lara uygulanacağı sıra 
	public int 		expirationDate   = 0;       	// Kuponun expire tarihi
	public long		discountAmount   = 0;            // Discounttun miktarı
	public int 		percentage       = 0;       	// Indirimin yüzdemi mi, yoksa miktarı mi
}
