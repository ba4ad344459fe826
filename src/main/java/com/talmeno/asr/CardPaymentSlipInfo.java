/*
 * Slip details for one card payment; the constructor starts every field empty or zero, with a new
 * point-info list.
 */
package com.talmeno.asr;

import java.util.ArrayList;

class CardPaymentSlipInfo
{

    CardPaymentSlipInfo()
    {
        type = "";
        cardNumber = "";
        amount = 0L;
        referenceNumber = "";
        installmentCount = 0;
        authNumber = "";
        bankName = "";
        merchantID = "";
        stanNumber = "";
        terminalID = "";
        batchNumber = "";
        pointInfoList = new ArrayList<PointInfo>();
    }

    /**
     * Just returns printSummary, which starts true and is set true again by clearFields.
     */
    static boolean usable()
    {
        if(printSummary)
            return true;
        else
            return false;
    }

    /**
     * Replaces Struc.paymentSlipInfo with a new empty list, dropping earlier slips, and turns
     * printSummary back on.
     */
    static void clearFields()
    {
        Struc.paymentSlipInfo = new ArrayList<CardPaymentSlipInfo>();
        printSummary = true;
    }

    String type;
    String cardNumber;
    long amount;
    String referenceNumber;
    int installmentCount;
    String authNumber;
    String bankName;
    String merchantID;
    String stanNumber;
    String terminalID;
    String batchNumber;
    ArrayList<PointInfo> pointInfoList;
    static final boolean ACTIVE = true;
    static boolean printSummary = true;
}
