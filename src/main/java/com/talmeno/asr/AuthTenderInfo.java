/*
 * Mutable holder for tender type, card number and barcode strings plus integer amount and points.
 */
package com.talmeno.asr;

class AuthTenderInfo {
    String lpszTenderType = new String();
    String lpszCCardNo = new String();
    String lpszBarCode = new String();
    int Amount = 0;
    int Points = 0;
}
