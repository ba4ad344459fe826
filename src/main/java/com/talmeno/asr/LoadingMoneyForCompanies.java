/*
 * Holds the state of one company money-loading flow: two lists of category entries, a fixed
 * catalog number, and the per-transaction card, barcode, amount and received menu and service
 * values.
 */
package com.talmeno.asr;

import java.util.Vector;

class LoadingMoneyForCompanies {
    Vector<LoadingMoneyForCompaniesCategoryInfo> CategoryInfo = new Vector<>();
    Vector<LoadingMoneyForCompaniesCategoryInfo> DefinedProducts = new Vector<>();

    int CatalogNumber = 99;
    String CustomerCardNumber = "";
    String CardBarcode = "";
    String ProductBarcode = "";
    int ProductAmount = -1;

    String ReceivedMenuNumber = "";
    String ReceivedServiceBarcode = "";

    boolean AnyProductSold = false;

    /**
     * Resets only the per-transaction fields to their initial values; CategoryInfo,
     * DefinedProducts and CatalogNumber keep their contents.
     */
    public void clearFields(){
        this.CustomerCardNumber = "";
        this.CardBarcode = "";
        this.ProductBarcode = "";
        this.ProductAmount = -1;
        this.ReceivedMenuNumber = "";
        this.ReceivedServiceBarcode = "";
        this.AnyProductSold = false;
    }

}
