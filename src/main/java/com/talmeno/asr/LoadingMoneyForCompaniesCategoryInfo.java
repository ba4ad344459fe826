/*
 * Plain record pairing a product barcode and amount with package, menu number and screen text.
 */
package com.talmeno.asr;

class LoadingMoneyForCompaniesCategoryInfo {
    String ProductBarcode = "";
    int ProductAmount = 0;
    String PackageID = "";
    int MenuNumber = -1;
    String ScreenText = "";
}
