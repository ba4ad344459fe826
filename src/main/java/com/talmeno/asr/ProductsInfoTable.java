/*
 * Holds one product line's barcode, name, department, price, quantity and total, starting empty
 * and zero so no field is null.
 */
package com.talmeno.asr;

class ProductsInfoTable
{
    String barcode;
    String name;
    String dpt_no;
    long totalValue;
    long   itemPrice;
    int    itemQty;
    int dec;

    ProductsInfoTable()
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
