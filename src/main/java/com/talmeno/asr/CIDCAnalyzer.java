/*
 * Accumulates the lines of one sale, each tagged by a type character, into running totals.
 * AnalyzeLine is the single entry point: it sends 'C' and 'S' item lines to SearchAndUpdate, 'D'
 * lines to ApplyTotalDiscount and 'F' or 'H' lines to Reset, then stores the raw line and its
 * type. Item lines update the per-group transaction list, the group list with its PLU set and the
 * grand total. Flagged items also get a per-barcode sold count, and every item line updates the
 * shared product tables held in Struc. A discount is spread over every stored amount in proportion
 * to the current total, so it only reaches the item lines that arrived before it.
 */
package com.talmeno.asr;

import java.util.Vector;

public class CIDCAnalyzer {
    protected char m_chLastType;

    /**
     * Copy of each raw line given to AnalyzeLine, in arrival order, whatever its type.
     */
    protected Vector m_vecstrIDCLine = new Vector();

    /**
     * One entry per distinct barcode among lines whose item carries the CCPLUFlag spec. Only
     * Barcode, SoldItemCount and HaveAlternatePrice are filled in this class.
     */
    class CCSoldItemsData { String PromoCode = ""; String Barcode = ""; int SoldItemCount = 0; boolean HaveAlternatePrice = false; int DiscountAmount = 0; String CLine = "";}
    protected Vector CCSoldItems = new Vector();

    /**
     * Totals for one non-zero group ID, together with the distinct PLUs seen in it. Group 0 never
     * gets an entry.
     */
    class CGroupData { int m_intGroupID; Vector m_vecstrPLUList; int m_intCount; long m_lngAmount; }
    protected Vector m_vecgroupData = new Vector();

    /**
     * Totals are keyed by group ID, not by PLU: m_strPLU is only the PLU of the first line seen
     * for that group.
     */
    public class CTransactionData { String m_strPLU; int m_intGroupID; int m_intCount; long m_lngAmount; String m_CustomerDiscountText;}
    protected Vector m_vectransactionData = new Vector();
    /**
     * Sum of item amounts plus discounts. ApplyTotalDiscount divides by it to turn a discount into
     * a percentage.
     */
    protected long m_lngTotal = 0;

    /**
     * Clears all collected data, but only when the line before the 'F' or 'H' line had type ' '.
     * Otherwise the call leaves everything in place.
     */
    protected void Reset(){
        if (m_chLastType == ' '){
            m_lngTotal = 0;
            m_vectransactionData = new Vector();
            m_vecgroupData = new Vector();
            m_vecstrIDCLine = new Vector();
            CCSoldItems = new Vector();
        }
    }

    /**
     * Spreads a discount over the stored amounts in proportion to the current total. Example:
     * total 1000 and discount -100 give -0.1, so a transaction amount of 500 becomes 500 + 500 *
     * -0.1 = 450. The compound assignment casts the double back to long, which truncates any
     * fraction, while the product tables round instead.
     */
    protected void ApplyTotalDiscount(long lngDiscountAmount){
        double dblPercentage = (double)lngDiscountAmount/(double)m_lngTotal;

        // The product tables are scaled first with the same percentage. Every scaled value is
        // computed from m_lngTotal before it changes below.
        updateProductTotalsOnBasket(dblPercentage);
        for (int i = 0; i < m_vectransactionData.size(); i++){
            CTransactionData dat = (CTransactionData)m_vectransactionData.elementAt(i);
            dat.m_lngAmount += dat.m_lngAmount * dblPercentage;
        }
        for (int i = 0; i < m_vecgroupData.size(); i++){
            CGroupData dat = (CGroupData)m_vecgroupData.elementAt(i);
            dat.m_lngAmount += dat.m_lngAmount * dblPercentage;
        }
        // Updated last, so the percentage above uses the pre-discount total.
        m_lngTotal += lngDiscountAmount;
    }

    /**
     * Applies one item line. The product tables and the grand total always take the amount, then
     * the line is merged into the transaction list and, for a non-zero group, into the group list.
     */
    protected void SearchAndUpdate(char chType, int intCode, int intSubcode, String strPLU, int intCount, long lngAmount, int intGroup){
        if(true){
            updateProductTotalsOnBasket(strPLU,lngAmount);
        }
        m_lngTotal += lngAmount;
        boolean bFound = false;

        // Only items whose tr_spec equals CCPLUFlag are counted per barcode. An alternate price is
        // flagged when the item text starts with '*' and alt_price is non-zero.
        if (Struc.itm.tr_spec == Struc.CCPLUFlag) {
            boolean haveAlternatePrice = false;
            if (Struc.itm.text.startsWith("*") && Struc.itm.alt_price != 0) haveAlternatePrice = true;
            UpdateItems(chType, strPLU, intCount, haveAlternatePrice);
        }

        // Uses the first entry with the same group ID. A 'C' line adds to the count only when
        // DiscountRate is zero, but its amount is always added.
        for (int i = 0; i < m_vectransactionData.size(); i++){
            CTransactionData dat = (CTransactionData)m_vectransactionData.elementAt(i);
            if (intGroup != dat.m_intGroupID)
                continue;
            if (chType != 'C' || chType == 'C' && Struc.itm.DiscountRate == 0)
                dat.m_intCount += intCount;
            dat.m_lngAmount += lngAmount;
            bFound = true;
            break;
        }
        // A new entry takes intCount as is, even for a 'C' line with a non-zero discount rate.
        if (!bFound){
            CTransactionData dat = new CTransactionData();
            dat.m_strPLU = new String(strPLU);
            dat.m_intCount = intCount;
            dat.m_lngAmount = lngAmount;
            dat.m_intGroupID = intGroup;
            m_vectransactionData.addElement(dat);
        }
        bFound = false;
        // Group 0 stays out of the group list.
        if (intGroup == 0)
            return;
        for (int i = 0; i < m_vecgroupData.size(); i++){
            CGroupData dat = (CGroupData)m_vecgroupData.elementAt(i);
            if (intGroup != dat.m_intGroupID)
                continue;
            if (chType != 'C' || chType == 'C' && Struc.itm.DiscountRate == 0)
                dat.m_intCount += intCount;
            dat.m_lngAmount += lngAmount;
            boolean bStrFound = false;
            // The linear search keeps each PLU once per group, compared by string value.
            for (int k = 0; k < dat.m_vecstrPLUList.size(); k++){
                String strElem = (String)dat.m_vecstrPLUList.elementAt(k);
                if (strElem.equals(strPLU)){
                    bStrFound = true;
                    break;
                }
            }
            if (!bStrFound){
                dat.m_vecstrPLUList.addElement(new String(strPLU));
            }
            bFound = true;
            break;
        }
        if (!bFound){
            CGroupData dat = new CGroupData();
            dat.m_intGroupID = intGroup;
            dat.m_intCount = intCount;
            dat.m_lngAmount = lngAmount;
            dat.m_vecstrPLUList = new Vector();
            dat.m_vecstrPLUList.addElement(new String(strPLU));
            m_vecgroupData.addElement(dat);
        }
    }

    /**
     * Updates the shared ProductsInfo row for a barcode. totalValue always takes the amount, while
     * quantity or weight change only when the amount equals the current item's own amount. The
     * after-customer-sale table is updated first; for a non-numeric barcode it leaves
     * lastProductBarcode unchanged, so the fallback below resolves to the same barcode.
     */
    private void updateProductTotalsOnBasket(String itemBarcode, long itemAmount){

        updateProductTotalsOnBasketAfterCustomerSale(itemBarcode,itemAmount);


        boolean bFound = false;
        ProductsInfoTable info;

        boolean voidState = false;
        // A barcode that does not parse as a long, or a null one, is replaced by the last
        // product's barcode, so such a line is booked to the item before it.
        try {
            long dummyBarcode = Long.parseLong(itemBarcode.trim());
        }catch (Exception e){
            itemBarcode = Struc.lastProductBarcode;
        }

        for (int i = 0;i < Struc.ProductsInfo.size();i++){
            info = (ProductsInfoTable)Struc.ProductsInfo.elementAt(i);

            if(itemBarcode.equals(info.barcode)){
                info.totalValue += itemAmount;
                if (Struc.itm.amt == itemAmount){

                    // During a void, the item amount is negated for the checks below, so a
                    // positive amount takes the decrement path. It is restored after the loop.
                    if(Struc.tr_tra_void > 0){
                        Struc.itm.amt = -Struc.itm.amt;
                        voidState = true;
                    }

                    if(!Struc.mixMatchApplying){
                        if(Struc.itm.amt > 0){
                            // Flag bit 1 or bit 32 makes the item count by dec instead of qty.
                            if((Struc.itm.flag & 32) > 0 || (Struc.itm.flag & 1) > 0 ){
                                info.dec += Struc.itm.dec;
                            }else {
                                info.itemQty += Struc.itm.qty;
                            }
                        }else if(Struc.itm.amt < 0){
                            // A negative amount reduces the row only when one of the two low spf1
                            // bits is set. The row is removed when its dec or qty reaches exactly
                            // zero; removing element i does not disturb the scan because the loop
                            // breaks right after.
                            if((Struc.itm.spf1 & 3) > 0){
                                if((Struc.itm.flag & 32) > 0 || (Struc.itm.flag & 1) > 0 ){
                                    info.dec -= Struc.itm.dec;
                                    if(info.dec == 0){
                                        Struc.ProductsInfo.remove(i);
                                    }
                                }else {
                                    info.itemQty -= Struc.itm.qty;
                                    if(info.itemQty == 0){
                                        Struc.ProductsInfo.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }
                bFound = true;
                break;
            }
        }
        if(voidState){
            Struc.itm.amt = -Struc.itm.amt;
        }

        // A new row always records dec, and qty is set only for items counted by quantity.
        if (!bFound){
            info = new ProductsInfoTable();
            info.barcode = itemBarcode;
            info.totalValue =  itemAmount;
            info.dpt_no = Struc.itm.sdpt_nbr;
            info.name = Struc.itm.text;
            info.itemPrice = Struc.itm.price;
            if((Struc.itm.flag & 32) > 0 || (Struc.itm.flag & 1) > 0 ){
                info.dec = Struc.itm.dec;
            }else {
                info.itemQty = Struc.itm.qty;
                info.dec = Struc.itm.dec;
            }
            Struc.ProductsInfo.addElement(info);
        }
        // Remembered for the next line whose barcode is not numeric.
        Struc.lastProductBarcode = itemBarcode;
    }

    /**
     * Same bookkeeping for ProductsInfoAfterCustomerSale, done only while GdTrans reports that
     * customer-sale control has started. Unlike the main table update, it does not check
     * tr_tra_void or mixMatchApplying.
     */
    private void updateProductTotalsOnBasketAfterCustomerSale(String itemBarcode, long itemAmount){

        if(GdTrans.startedCustomerSaleControl()){
            boolean bFound = false;
            ProductsInfoTableAfterCustomerSale info;

            try {
                long dummyBarcode = Long.parseLong(itemBarcode.trim());
            }catch (Exception e){
                itemBarcode = Struc.lastProductBarcode;
            }

            for (int i = 0;i < Struc.ProductsInfoAfterCustomerSale.size();i++){
                info = (ProductsInfoTableAfterCustomerSale)Struc.ProductsInfoAfterCustomerSale.elementAt(i);
                if(itemBarcode.equals(info.barcode)){
                    info.totalValue += itemAmount;
                    if (Struc.itm.amt == itemAmount){
                        if(Struc.itm.amt > 0){
                            if((Struc.itm.flag & 32) > 0 || (Struc.itm.flag & 1) > 0 ){
                                info.dec += Struc.itm.dec;
                            }else {
                                info.itemQty += Struc.itm.qty;
                            }
                        }else if(Struc.itm.amt < 0){
                            if((Struc.itm.spf1 & 3) > 0){
                                if((Struc.itm.flag & 32) > 0 || (Struc.itm.flag & 1) > 0 ){
                                    info.dec -= Struc.itm.dec;
                                    if(info.dec == 0){
                                        Struc.ProductsInfoAfterCustomerSale.remove(i);
                                    }
                                }else {
                                    info.itemQty -= Struc.itm.qty;
                                    if(info.itemQty == 0){
                                        Struc.ProductsInfoAfterCustomerSale.remove(i);
                                    }
                                }
                            }
                        }
                    }
                    bFound = true;
                    break;
                }
            }
            if (!bFound){
                // repeated line for the same barcode with spf1 1 or 2 is not added again
                boolean detect = true;
                // A non-numeric barcode was replaced by the previous barcode object itself, and a
                // numeric barcode is compared with the previous one by value.
                if((Struc.lastProductBarcode == itemBarcode || (itemBarcode != null && itemBarcode.equals(Struc.lastProductBarcode))) && (Struc.itm.spf1 == 1 || Struc.itm.spf1 == 2) ){
                    detect = false;
                }
                if (detect) {
                    info = new ProductsInfoTableAfterCustomerSale();
                    info.barcode = itemBarcode;
                    info.totalValue = itemAmount;
                    info.dpt_no = Struc.itm.sdpt_nbr;
                    info.name = Struc.itm.text;
                    info.itemPrice = Struc.itm.price;
                    if ((Struc.itm.flag & 32) > 0 || (Struc.itm.flag & 1) > 0) {
                        info.dec = Struc.itm.dec;
                    } else {
                        info.itemQty = Struc.itm.qty;
                        info.dec = Struc.itm.dec;
                    }
                    Struc.ProductsInfoAfterCustomerSale.addElement(info);
                }
            }
            // Set only inside the started branch, so outside customer-sale control this method
            // leaves it untouched.
            Struc.lastProductBarcode = itemBarcode;
        }
    }

    /**
     * Scales every row in both product tables by the discount percentage and rounds the change.
     * Example: totalValue 455 with -0.1 gives Math.round(-45.5) = -45, so the row becomes 410.
     */
    private void updateProductTotalsOnBasket(double percentage){


        for(int i = 0; i< Struc.ProductsInfo.size();i++){
            ProductsInfoTable info = (ProductsInfoTable)Struc.ProductsInfo.elementAt(i);
            info.totalValue += Math.round(info.totalValue * percentage);
        }

        for(int i = 0; i< Struc.ProductsInfoAfterCustomerSale.size();i++){
            ProductsInfoTableAfterCustomerSale info = (ProductsInfoTableAfterCustomerSale)Struc.ProductsInfoAfterCustomerSale.elementAt(i);
            info.totalValue += Math.round(info.totalValue * percentage);
        }

    }

    /**
     * Counts units per barcode for flagged items, using the same 'C'-with-DiscountRate rule as the
     * transaction list. HaveAlternatePrice comes from the first line of each barcode and is not
     * updated later.
     */
    private void UpdateItems(char chType, String strPLU, int intCount, boolean haveAlternatePrice) {
        boolean barcodeFound = false;
        for (int i = 0; i < CCSoldItems.size(); i++) {
            CCSoldItemsData dat = (CCSoldItemsData) CCSoldItems.elementAt(i);
            if (strPLU.equals(dat.Barcode)) {
                if (chType != 'C' || chType == 'C' && Struc.itm.DiscountRate == 0)
                    dat.SoldItemCount += intCount;

                barcodeFound = true;
                break;
            }
        }
        if (!barcodeFound) {
            CCSoldItemsData dat = new CCSoldItemsData();
            dat.Barcode = strPLU;
            dat.SoldItemCount = intCount;
            dat.HaveAlternatePrice = haveAlternatePrice;
            CCSoldItems.addElement(dat);
        }
    }

    /**
     * Any type other than C, S, D, F or H is only stored. Every line, dispatched or not, is
     * appended and becomes the last type.
     */
    public void AnalyzeLine(char chType, int intCode, int intSubcode, String strNumber, int intCount, long lngAmount, int intGroup, String strIDCLine){
        switch(chType){
            case 'C':
            case 'S':
                SearchAndUpdate(chType, intCode, intSubcode, strNumber, intCount, lngAmount, intGroup);
                break;
            case 'D':
                ApplyTotalDiscount(lngAmount);
                break;
            case 'F':
            case 'H':
                Reset();
                break;
            default:
                break;
        }
        m_vecstrIDCLine.addElement(new String(strIDCLine));
        m_chLastType = chType;
    }

    /**
     * Single shared instance created when the class loads.
     */
    static CIDCAnalyzer m_IDCAnalyzer = new CIDCAnalyzer();
}
