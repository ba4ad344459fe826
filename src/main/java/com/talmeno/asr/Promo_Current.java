/*
 * Plain holder of a promotion code, barcode, item count, message, amount and header.
 */
package com.talmeno.asr;

class Promo_Current {

    long lPromoCode;
    String pszBarcode;
    int iItemCount;
    String pszMessage;
    long lAmount;
    String szPromoCode;
    String header;
}
