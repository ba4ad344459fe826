/*
 * Static hooks called at transaction steps: start, end and cancel reset CPromoClass, and the item
 * and total updates add excluded amounts to tra.lngExcludedTotal.
 */
package com.talmeno.asr;

import java.util.Date;

abstract class Promo extends Basis {
    static final int PROMO_STD = 0x01;
    static final int PROMO_FS  = 0x02;
    static final int PROMO_CMC = 0x04;

    /**
     * ANDs mask with the first two characters of fso_line read as hex, so "06" enables PROMO_FS
     * (2) but not PROMO_STD (1).
     */
    static boolean isEnabled( int mask ) {
      mask &= Integer.parseInt(fso_line.substring( 0, 2 ), 16);
      if( mask > 0 )
          return true;
      return false;
    }

    static void initialize() {
      if( !isEnabled( PROMO_FS ) )
          return;
    }

    static void checkForNewFile() {
    }

    static void terminate() {
    }

    static void error( String details ) {
        if( details != null ) {
            System.out.println( new Date() );
            System.out.println( Mnemo.getInfo( 45 ) + ' ' + details );
        }
        gui.clearLink( Mnemo.getInfo( 45 ), 0x81 );
    }

    static void startTransaction() {
        CPromoClass.Reset();
    }

    static void identifyCustomer() {
    }

    /**
     * With no item number, netTotal is added as is. Otherwise netTotal is ignored, and the item's
     * crd (or amt when crd is 0) is added once if its department is excluded and it has no promo
     * code.
     */
    static void UpdateSalesNetTotal(long netTotal){
        int i;
        if( itm.number.length() < 1 ){
            tra.lngExcludedTotal += netTotal;
        }else{
            for(i = 0; i<arrExcludedDepts.length; i++){
                if( itm.dpt_nbr == arrExcludedDepts[ i ] && itm.tr_promo_code == 0){
                    i = arrExcludedDepts.length;
                    tra.lngExcludedTotal += ( itm.crd != 0 ? itm.crd : itm.amt );
                }
            }
        }

    }
    
    static void sellItem() {
        UpdateSalesNetTotal(0);
    }

    static void updateItems(long value) {
        UpdateSalesNetTotal(value);
    }

    static void updateTotals(long value) {
        UpdateSalesNetTotal(value);
    }

    static void setTransactionAmount() {
    }

    static void payTender() {
    }

    static void endTransaction() {
        CPromoClass.Reset();
    }

    static void cancelTransaction() {
        CPromoClass.Reset();
    }
}
