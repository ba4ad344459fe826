/*
 * Cash-back amount and tender number, both zero at start, with a new card payment object.
 */
package com.talmeno.asr;

class CashBack {

    long Amount;
    int TenderNo;
    MEFT__CardPayment payment;
    String credit = "";

    CashBack() {
        this.Amount = 0L;
        this.TenderNo = 0;
        this.payment = new MEFT__CardPayment();
    }

}
