/*
 * Holds an item's discount amount, barcode, promo and group codes, messages, VAT character,
 * department and counts; only some fields get defaults.
 */
package com.talmeno.asr;

class ItemDiscounts
{
   char otherDiscountIDCTag=' ';
   String otherDiscountIDCMessage="";
   String Barcode=new String();
   long Discount=0;
   long lPromoCode;
   int uiGroupCode;
   String szItemDiscountMsg="";
   char cVat;
   String sDpt="";
   String szBarcode;
   int iItemCount;
   String szPromoCode;
   int iSalesCount=0;
}
