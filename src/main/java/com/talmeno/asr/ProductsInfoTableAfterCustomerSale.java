/*
 * Holds the same product line fields as ProductsInfoTable, with strings set to empty and numbers
 * to zero on creation.
 */
package com.talmeno.asr;

class ProductsInfoTableAfterCustomerSale
{
    String barcode;
    String name;
    String dpt_no;
    long totalValue;
    long   itemPrice;
    int    itemQty;
    int dec;

    ProductsInfoTableAfterCustomerSale()
    {
        barcode = "";
        name = "";
        dpt_no = "";
        totalValue = 0;
        itemPrice = 0;
        itemQty = 0;
        dec = 0;
    }
}
