package com.talmeno.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * ana odeme tipleri ile alt odeme tiplerini iceren bir class olarak kullnailacak
 *
 */
class PaymentData extends SubPaymentData
{
	List<SubPaymentData> subPaymets	= new ArrayList<SubPaymentData>();   //Alt Odemeler ana odemenin altinda tutulacak
	/**
	 * Set when the type was listed without a sub type; the total then governs the whole type.
	 */
	boolean 			 checkMain 	= false;	//Ana odeme kontrol edilecek
}
