/*
 * Holds discount totals, fixed-size character buffers and 32 ItemDiscounts entries, all created in
 * the constructor so no ItemDiscount slot is null.
 */
package com.talmeno.asr;

class PromoInfo {
    long lAccumulatedDiscount = 0;
    long lTotalDiscount = 0;
    int iTenderChequeNumber = 0;
    int iTenderCheque = 0;
    char[] lpszVerdeNo = new char[18];
    char[] lpszMsg = new char[30];

    char[] lpszVerdeDiscountNo = new char[25];
    int iHowManyItemDiscounts = 0;
    ItemDiscounts[] ItemDiscount = new ItemDiscounts[32];
    PromoInfo()
    {
        for (int i = 0; i < 32; i++) {
            ItemDiscount[i] = new ItemDiscounts();
        }
    }
    String szTotalBonus = new String();
}
