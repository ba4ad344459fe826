/*
 * Evaluates cross-item promotions, limit promotions and tiered C-line discounts for the open sale,
 * and carries out the transaction-level key actions: clear, special-transaction start, subtotal,
 * total, dispose, cancel, salesman entry, no-sale with card void or end of day, invoice toggle and
 * manual credit. PromoIDC walks the analyzer's transaction rows, and CheckPromoCandidate registers
 * each sold group code as an Item and its promotion as a P1 in promocandidate. FillPromo then
 * reads the P3, P4 and P5 lines and writes item discounts, total discounts, checks and gifts into
 * promo and promo_x2. The instance fields dat and pItem_* carry values between
 * CheckPromoCandidate, RegisterItem and GetSalesValues, so dat must be set before either of the
 * latter runs. action3 fixes the order of work: limit discounts, PromoIDC, the shared discount
 * application, a confirmation prompt, the automatic postings, and tra_total and tra_finish once
 * the balance is zero.
 */
package com.talmeno.asr;

import apiresources.D10Response;

import com.talmeno.eftpos.D10Pos;

import java.util.Vector;

/**
 * The instance fields are working state for one promotion pass. The transaction, register and
 * promotion objects it reads and writes (tra, reg, promo, promocandidate, trlp and others) are
 * referenced unqualified and are shared with the rest of the program, so the actions change
 * program-wide state.
 */
class GdTrans extends Action {

    /**
     * Discount text handed to RegisterItem for a newly seen group. CheckPromoCandidate copies it
     * from an already registered item, and GetPromoCodeFromHash loads it from the group record, so
     * it is set on each path before RegisterItem reads it.
     */
    String szItemDiscountText = "";
    /**
     * Transaction-data row being examined. GetSalesValues reads its PLU number, amount and count,
     * which is why PromoIDC assigns it before each CheckPromoCandidate call.
     */
    CIDCAnalyzer.CTransactionData dat;
    /**
     * Output slots of GetSalesValues: quantity, amount, department and VAT character of the
     * current row. RegisterItem and CheckPromoCandidate read them right after the call, and
     * validP3Limit, validP4Limit and BundledPerItem still see the quantity of the last row
     * processed.
     */
    long pItem_lQty;
    long pItem_lAmount;
    String pItem_sDpt = "";
    char pItem_cVat;

    /**
     * Rebuilds the promotion result from scratch. All candidate and result tables are cleared,
     * every analyzer row is registered through CheckPromoCandidate, and FillPromo then evaluates
     * the registered promotions. The returned object is the shared promo, the same one that
     * action3 and LogDiscount read.
     */
    Promotion PromoIDC() {
        // Clearing must come first because the candidate and result counts index fixed arrays.
        // Without these calls, FindRegisteredItem would find the previous pass's items and
        // RegisterItem would add this pass's quantities onto them.
        LimitPromoList.clear();
        promocandidate.ClearPromo();
        promo.ClearPromo();
        promo_x2.ClearPromo();

        CIDCAnalyzer.m_IDCAnalyzer.Reset();

        // One pass per transaction row. Rows with group ID 0 are dropped inside
        // CheckPromoCandidate, and rows for the same group code accumulate into one Item.
        for(int kk=0; kk<CIDCAnalyzer.m_IDCAnalyzer.m_vectransactionData.size(); kk++){
            dat = (CIDCAnalyzer.CTransactionData) CIDCAnalyzer.m_IDCAnalyzer.m_vectransactionData.elementAt(kk);
            CheckPromoCandidate(dat);
        }

        // Evaluation starts only after every row is registered. Group totals, quantities and
        // cheapest prices must be complete before limits and multipliers are computed from them.
        FillPromo();
        paro.FillPromo();

        return promo;
    }

    //initialize the promo structure according to P1-P2 lines:
    int FillPromo() {
        // FillPromo takes each registered promotion in turn: it loads the P3 trigger and P5 weight
        // limits, binds each group to the registered Item of its group code, and hands the
        // promotion to CheckIfPromoApplies. It returns 1 on both paths.
        P1 pP1;
        Item pItem;
        int i;
        int ind;

        // When bit 0 of tra.tr_spec is set, nothing is evaluated unless applyOfflineDiscounts is
        // true. Nothing is evaluated either while NewShoppingOption.menuStepSelected is set.
        // action9 and otherDiscountsCalculate test the same condition.
        if (((tra.tr_spec & 1) > 0 && !applyOfflineDiscounts) || NewShoppingOption.menuStepSelected)
            return (1);
        for (i = 0; i < promocandidate.iHowManyP1s; i++) {
            pP1 = promocandidate.P1[i];

            // GetP3Line runs first because it zeroes and reloads lTrigger, and the limit checks
            // reached from CheckIfPromoApplies depend on that value.
            pP1 = GetP3Line(pP1);

            // The P5 weight limits are used only by the weight path of BundledPerItem, which
            // handles cP2 'W' and 'T'.
            pP1 = GetP5Line(pP1);

            // Groups are bound in order. Binding stops at the first group whose code is 0 or whose
            // group code has no registered Item in this pass.
            for (ind = 0; ind < 5; ind++) {
                int iGroupCode = pP1.Group[ind].iGroupCode;
                pItem = null;
                if (iGroupCode > 0)
                    pItem = FindRegisteredItem(pP1.Group[ind].iGroupCode);
                if (pItem == null)
                    break;
                pP1.Group[ind].pItem = pItem;
            }

            CheckIfPromoApplies(pP1);
        }
        return 1;
    }

    /**
     * Filters one promotion before it is issued. A card restriction the sale does not meet drops
     * it. P4 is read next, so its limit total is known. A promotion with any trigger or limit is
     * deferred to LimitPromoList when applyLimitPromoLastly is set and flag_aratop_kont is false.
     * Every other promotion goes straight to savePromo.
     */
    void CheckIfPromoApplies(P1 pP1) {
        if (CheckValidCards(pP1.sValidCards) == 0)
            return;

        // GetP4Line has to run before the deferral test, because that test reads
        // lExcludedLimitTotal, which GetP4Line fills.
        boolean P4Exists = GetP4Line(pP1);

        if (applyLimitPromoLastly && flag_aratop_kont == false &&
                (pP1.lGroupTrigger > 0 || pP1.lTrigger > 0 || pP1.lExcludedLimitTotal > 0))
        {
            // Deferred promotions are not issued here; they stay in LimitPromoList. When savePromo
            // later runs for them with applyLimitPromoLastly set, BundledPerItem subtracts the
            // discounts already in promo from the amount before applying the P4 limit.
            LimitPromoList.add(pP1);
            return;
        }

        savePromo(pP1, P4Exists);
    }

    /**
     * Applies the amount limit, then dispatches on the first group's flag. '+', '-' and 'X' go to
     * CheckBundledPromo and 'M' goes to CheckMasterSlave. Any other flag issues nothing, including
     * the 'V' set for value-certificate groups. When a P4 line exists, the P4 limit replaces the
     * P3 trigger test.
     */
    public void savePromo(P1 pP1, boolean P4Exists) {
        // CPromoClass.m_lngTransactionTotal is subtracted from tra.amt before the result is
        // compared with a limit. BundledPerItem and GiveLimitPromoGifts subtract it in the same
        // way.
        long lExcluded = CPromoClass.m_lngTransactionTotal;

        //check tr.amt
        if(P4Exists) {
            //P4 is limit
            if(!validP4Limit(pP1, lExcluded)) return;
        }
        else
        {
            if(!validP3Limit(pP1, lExcluded)) return;
        }
        if (pP1.Group[0].cFlag == '+' || pP1.Group[0].cFlag == '-')
            CheckBundledPromo(pP1, P4Exists);
        else if (pP1.Group[0].cFlag == 'M')
            CheckMasterSlave(pP1);
        else if (pP1.Group[0].cFlag == 'X') {
            CheckBundledPromo(pP1, P4Exists);
        }
    }

    /**
     * Checks a promotion that has no P4 line. For the weight types 'T' and 'W', the trigger is
     * reduced by the group value per 1000 units of pItem_lQty. For example, lTrigger 5000,
     * lGroupTotal 2000 and pItem_lQty 1000 give 5000 - 2000 = 3000, which tra.amt minus the
     * excluded amount must reach. Other types compare lTrigger with the whole tra.amt. The group
     * trigger must then not exceed the group total, and a zero group trigger always passes.
     */
    public boolean validP3Limit(P1 pP1, long lExcluded) {
        //check tr.amt
        if (pP1.cP2 == 'T' || pP1.cP2 == 'W') {
            long limit = 0;
            // A zero quantity leaves limit at 0, so the check then fails only when the remaining
            // amount is negative.
            if (pItem_lQty != 0)
                limit = pP1.lTrigger - (pP1.lGroupTotal * 1000) / pItem_lQty;
            if (limit > (tra.amt - lExcluded))
                return false;
        }
        else if (pP1.lTrigger > tra.amt)
            return false;
        //check of group discount
        if (pP1.lGroupTrigger > pP1.lGroupTotal)
            return false;
        return true;
    }

    /**
     * Has the same shape as validP3Limit, but uses lExcludedLimitTotal from P4. For the weight
     * types a shortfall fails without a message. For other types, a shortfall returns false after
     * telling the cashier how much more must be bought.
     */
    public boolean validP4Limit(P1 pP1, long lExcluded) {
        if (pP1.cP2 == 'T' || pP1.cP2 == 'W') {
            long limit = 0;
            if (pItem_lQty != 0)
                limit = pP1.lExcludedLimitTotal - (pP1.lGroupTotal * 1000) / pItem_lQty;
            if (limit > (tra.amt - lExcluded))
                return false;
        }
        else
        if (pP1.lExcludedLimitTotal > (tra.amt - lExcluded)) {
            int i = 0;
            Group pGroup;
            for (; i < 5; i++) {
                pGroup = pP1.Group[i];
                // Groups are read up to the first one with code 0. A group below its
                // minimum quantity rejects the promotion without any message.
                if (pGroup.iGroupCode == 0)
                    break;
                if ((double)pGroup.iMinToBuy > pGroup.pItem.lQty)
                    return false;
            }
            try {
                int ret = 0;
                // Shortfall example: lExcludedLimitTotal 10000, tra.amt 8000 and excluded 500
                // leave 7500, so the message asks for 10000 - 8000 + 500 = 2500 more. Mode 3 is
                // used when InUse_CaprazFisFatCagirBilgileri is set. Otherwise the message appears
                // only when limit promotions are not deferred, so a deferred pass stays silent.
                if (ManageRolloutSituation.InUse_CaprazFisFatCagirBilgileri)
                    ret = panel.clearLink(
                        "[" + pP1.Group[0].pItem.szDiscountText.trim() + "]  PROMOSYONU ICIN \n" +
                        editMoney(0, pP1.lExcludedLimitTotal - tra.amt + lExcluded) + " TL DAHA ALISVERIS GEREKIYOR ", 3,
                        true);
                else if (!applyLimitPromoLastly)
                    ret = panel.clearLink(
                        "[" + pP1.Group[0].pItem.szDiscountText.trim() + "]  PROMOSYONU ICIN \n" +
                        editMoney(0, pP1.lExcludedLimitTotal - tra.amt + lExcluded) + " TL DAHA ALISVERIS GEREKIYOR ", 1,
                        true);
                // A panel result of 2 from the mode-3 dialog, with deferral on, sets
                // caprazFisFatCagirBilgileri.abortTransaction. action5 reads that flag to skip its
                // tender, permission and reason checks.
                if (ManageRolloutSituation.InUse_CaprazFisFatCagirBilgileri && ret == 2 && applyLimitPromoLastly) {
                    Struc.ErrorLog(
                        "GOR-INAN indirimi - gereken tutarin tamamlanabilmesi icin iptal ve fis/fat cagirma islemi basladi.");
                    caprazFisFatCagirBilgileri.abortTransaction = true;
                }
            } catch (Exception e) {}
            // The shortfall branch rejects the promotion even when showing the message throws.
            return false;
        }
        return true;
    } //validP4Limit

    /**
     * Returns 1 when the promotion has no card restriction, meaning none of A, F, D, M, B, G or T
     * appears in the string; an empty or all-blank string therefore passes, and other characters
     * are ignored. Once a listed letter appears, the promotion passes only for a customer sale
     * (tra.code 3 or 4) whose tr_promo_type equals one of the listed letters. For example, "A"
     * passes with code 3 and type 'A', and fails with code 1 or with type 'F'.
     */
    static int CheckValidCards(String pcValidCards) {
        int i;
        int iValid = 1;
        for (i = 0; i < pcValidCards.length(); i++) {
            switch (pcValidCards.charAt(i)) {
                case 'A':
                case 'F':
                case 'D':
                case 'M':
                case 'B':
                case 'G':
                case 'T': {
                    iValid = 0;
                    //a customer sale paid with the listed card type keeps the promotion
                    if ((tra.code == 3 || tra.code == 4) && tr_promo_type == pcValidCards.charAt(i))
                        return 1;
                    break;
                }
                default:
                    break;
            }
        }
        return (iValid);
    }

    //appropriate for 1S1F, 1S2F ,nS1F and 1S2F+1%50 promotions:
    void CheckMasterSlave(P1 pP1) {

        // Handles a master-slave promotion. The first group is the master that must be bought and
        // the second is the slave whose value is discounted. Quantities are compared against
        // iMinToBuy * 100 + iDivider, and one item discount for the slave group is written into
        // the next free promo slot.
        Group pGroupMaster, pGroupSlave;
        Item pItemMaster, pItemSlave;
        ItemDiscounts pItemDsc;
        long lDsc;

        long lMasterQty = 0;
        long lSlaveQty = 0;
        long lMasterReqQty = 0;
        long lSlaveReqQty = 0;
        long lTimes = 0;

        pGroupMaster = pP1.Group[0];
        pGroupSlave = pP1.Group[1];

        pItemMaster = pGroupMaster.pItem;
        pItemSlave = pGroupSlave.pItem;

        // Stops at 60 item discounts, the same cap that BundledPerItem and ApplyCCDiscount use.
        if (promo.iHowManyItemDiscounts >= 60)
            return;

        // Either group may be unbound because its group code was not sold in this transaction;
        // nothing is issued then.
        if (pItemMaster == null || pItemSlave == null)
            return;

        lMasterQty = pItemMaster.lQty;
        lSlaveQty = pItemSlave.lQty;

        if (lMasterQty <= 0 || lSlaveQty <= 0)
            return;

        // The required quantity packs the minimum count and the divider into one number. iMinToBuy
        // 2 with iDivider 0 gives 200, and iMinToBuy 1 with iDivider 50 gives 150.
        lMasterReqQty = pGroupMaster.iMinToBuy * 100 + pGroupMaster.iDivider;
        lSlaveReqQty = pGroupSlave.iMinToBuy * 100 + pGroupSlave.iDivider;

        // A percentage group qualifies with any positive master quantity, because its set count
        // below is kept in thousandths rather than in whole sets.
        if (lMasterQty >= lMasterReqQty || (lMasterQty > 0 && pGroupMaster.iPercentage > 0)) {
            if (pGroupMaster.iPercentage > 0) {
                //percentage discount
                lTimes = (lMasterQty * 1000) / lMasterReqQty;
                lTimes = lTimes * lSlaveReqQty;
                if (lTimes > (lSlaveQty * 1000))
                    lTimes = lSlaveQty * 1000;
                lDsc = (lTimes * pItemSlave.lAmount) / pItemSlave.lQty;
                lDsc = roundBy(lDsc, 1000);
            }
            else {
                //Normal (+) discount
                lTimes = lMasterQty / lMasterReqQty;
                lTimes = lTimes * lSlaveReqQty;
                if (lTimes > lSlaveQty)
                    lTimes = lSlaveQty;

                // Multiplying by 1000 before dividing keeps the same thousandths scale as the
                // percentage path, so both paths reach roundBy with the same divisor.
                long var = (lTimes * 1000) * pItemSlave.lAmount;
                lDsc = var / pItemSlave.lQty;
                lDsc = roundBy(lDsc, 1000);
            }

            if (lDsc >= 0) { //a zero discount is registered too
                // The slot is taken at index iHowManyItemDiscounts, and it becomes part of the
                // result only when the count is raised after it is filled.
                pItemDsc = promo.ItemDiscounts[promo.iHowManyItemDiscounts];

                pItemDsc.Discount = lDsc;
                pItemDsc.lPromoCode = pP1.lPromoCode;
                pItemDsc.uiGroupCode = pItemSlave.iGroupCode;
                pItemDsc.szItemDiscountMsg = pItemSlave.szDiscountText;
                pItemDsc.cVat = pItemSlave.cVat;
                pItemDsc.sDpt = pItemSlave.sDpt;
                promo.iHowManyItemDiscounts++;
            }
        }
    } //CheckMasterSlave

    //appropriate for 3T and 2X promotions:
    void CheckBundledPromo(P1 pP1, boolean P4Exists) {
        int i;
        Group pGroup;
        Item pItem;
        boolean bPromo = true;

        // A bundled promotion needs every bound group, up to the first zero group code, to reach
        // its iMinToBuy. One short group drops the whole promotion.
        for (i = 0; i < 5; i++) {
            pGroup = pP1.Group[i];
            pItem = pGroup.pItem;
            if (pGroup.iGroupCode == 0)
                break;
            if ((double)pGroup.iMinToBuy > pGroup.pItem.lQty) {
                bPromo = false;
                break;
            }
        }
        if (bPromo == false)
            return;

        // A first group flagged 'X' always takes the per-item path. Otherwise P2 type '1' takes
        // the subtotal path and every other type takes the per-item path.
        if (pP1.Group[0].cFlag == 'X') {
            BundledPerItem(pP1, P4Exists);
            return;
        }
        if (pP1.cP2 == 0x31) //1
            BundledSubtotal(pP1, P4Exists);
        else
            BundledPerItem(pP1, P4Exists);
    }

    /**
     * Issues a subtotal-level result whose kind comes from the P2 kind character. 'C' writes a
     * check (at most one per promo object), 'U' writes a free-item gift (up to six entries), and
     * any other kind writes a total discount (up to 60 entries). For checks and total discounts, a
     * non-zero fixed amount takes precedence over the percentage.
     */
    void BundledSubtotal(P1 pP1, boolean P4Exists) {
        int IDCP_MAX_GIFTS = 6;
        int IDCP_MAX_TOTAL_DISCOUNTS = 60;
        int i;
        Group pGroup;
        Item pItem;
        Checks pCheck;
        Gifts pGift;
        TotalDiscounts pSubtDsc;
        long xMinMultiplier, xTemp;

        // iMultiplierLimit from P1 caps how many gifts are given. A value of 0 means no cap, and
        // the group loop below then sets the count.
        xMinMultiplier = pP1.iMultiplierLimit;

        switch (pP1.cCheckOrItemOrDiscount) {
            case 'C': //check
            {
                // Only one check exists per promo object; later 'C' promotions are ignored.
                if (promo.iHowManyChecks >= 1)
                    return;
                pCheck = promo.Checks[promo.iHowManyChecks];

                pCheck.lPromoCode = pP1.lPromoCode;
                pCheck.szCheckMsg = pP1.szMessage;

                if (pP1.lFixAmount != 0)
                    pCheck.lAmount = pP1.lFixAmount;
                else
                    pCheck.lAmount = GetPromoSubTotalDiscount(pP1);

                promo.iHowManyChecks++;
                return;
            }
            case 'U': //free item
            {
                if (promo.iHowManyGifts >= IDCP_MAX_GIFTS)
                    return;

                // The gift count is the smallest number of complete sets across the groups, lQty /
                // iMinToBuy, and never exceeds a non-zero multiplier limit. Quantities 5 and 7
                // with minimums 2 and 3 give 2 and 2, so 2 sets; with a limit of 1, the count
                // stays 1.
                for (i = 0; i < 5; i++) {
                    pGroup = pP1.Group[i];
                    pItem = pGroup.pItem;
                    if (pGroup.iGroupCode == 0)
                        break;
                    xTemp = pItem.lQty / pGroup.iMinToBuy;
                    if (xMinMultiplier > 0 && xTemp < xMinMultiplier)
                        xMinMultiplier = xTemp;
                    else if (xMinMultiplier == 0)
                        xMinMultiplier = xTemp;
                }

                //If limits exist, verify how many times this promo can apply:
                if (pP1.lGroupTrigger > 0 || pP1.lTrigger > 0) {
                    int y;
                    // y ends as the number of trigger multiples the amounts cover. For example,
                    // lTrigger 10000 with tra.amt 25000 and three sets stops at y = 2, because
                    // 30000 exceeds the amount. The group trigger is tested the same way against
                    // lGroupTotal.
                    for (y = 0; y < xMinMultiplier; y++) {
                        if (pP1.lTrigger * (y + 1) > tra.amt ||
                                pP1.lGroupTrigger * (y + 1) > pP1.lGroupTotal)
                            break;
                    }
                    // cP3Flag '1' gives a single gift. 'X' gives y when the triggers cut the
                    // count, and 'Y' caps the count by total divided by trigger. Any other flag
                    // keeps the set count.
                    if (pP1.cP3Flag == '1')
                        xMinMultiplier = 1;
                    else if (pP1.cP3Flag == 'X') {
                        if (y < xMinMultiplier)
                            xMinMultiplier = y;
                    }
                    else if (pP1.cP3Flag == 'Y') {
                        if (pP1.lGroupTrigger > 0) {
                            // 'Y' example: lGroupTotal 9000 with lGroupTrigger 4000 gives 2, so
                            // three sets drop to two. The amount trigger then caps the count the
                            // same way against tra.amt.
                            xTemp = pP1.lGroupTotal / pP1.lGroupTrigger;
                            if (xTemp < xMinMultiplier)
                                xMinMultiplier = xTemp;
                        }
                        if (pP1.lTrigger > 0) {
                            xTemp = tra.amt / pP1.lTrigger;
                            if (xTemp < xMinMultiplier)
                                xMinMultiplier = xTemp;
                        }
                    }
                }

                // As in the other branches, the entry is filled in the next free slot and counted
                // only at the end.
                pGift = promo.Gifts[promo.iHowManyGifts];

                pGift.lPromoCode = pP1.lPromoCode;
                pGift.szGiftMsg = pP1.szMessage.trim();
                pGift.szBarcode = pP1.szBarcode.trim();
                pGift.lCount = xMinMultiplier;

                // In this branch a positive P2 percentage multiplies the gift count instead of
                // setting a discount. Two sets with a value of 3 give six gifts.
                if (pP1.iTotalDiscountPercentage > 0)
                    pGift.lCount *= pP1.iTotalDiscountPercentage;

                promo.iHowManyGifts++;
                return;
            }
            default: //any percentage:
            {
                if (promo.iHowManyTotalDiscounts >= IDCP_MAX_TOTAL_DISCOUNTS)
                    return;
                pSubtDsc = promo.TotalDiscounts[promo.iHowManyTotalDiscounts];

                pSubtDsc.lPromoCode = pP1.lPromoCode;
                pSubtDsc.szTotalDiscountMsg = pP1.szMessage;
                // ind_no 19 marks a total discount from a promotion that has a P4 line. Other
                // total discounts leave the slot's ind_no unchanged.
                if (P4Exists)
                    pSubtDsc.ind_no = 19;

                if (pP1.lFixAmount != 0)
                    pSubtDsc.lDiscount = pP1.lFixAmount; //Fixed amount subdiscount
                else
                    pSubtDsc.lDiscount = GetPromoSubTotalDiscount(pP1); //a percentage

                promo.iHowManyTotalDiscounts++;
            }
        }
    } //BundledSubtotal

    /**
     * Takes a percentage of GetPromoTotal, and integer division truncates the result. A total of
     * 20000 at 10 percent gives 2000, and a non-zero lMaxDiscountIfPercentage of 1500 lowers it to
     * 1500. A zero maximum means no cap.
     */
    long GetPromoSubTotalDiscount(P1 pP1) {
        long lDsc = 0;

        lDsc = (GetPromoTotal(pP1) * pP1.iTotalDiscountPercentage) / 100;

        if (pP1.lMaxDiscountIfPercentage != 0 && lDsc > pP1.lMaxDiscountIfPercentage)
            lDsc = pP1.lMaxDiscountIfPercentage;

        return (lDsc);
    } // GetPromoSubTotalDiscount


    /**
     * Sums the value that counts toward a subtotal promotion, group by group, up to the first code
     * at or below zero. Value certificates ('V') count the whole group amount. A '+' group counts
     * what is left after its first iDivider units, and a '-' group counts at most iDivider units.
     * With amount 1000 and quantity 4 the unit price is 250, so '+' with divider 1 adds 750 and
     * '-' with divider 1 adds 250.
     */
    long GetPromoTotal(P1 pP1) {
        long lPromoTotal = 0;
        Item pItem;
        Group pGroup;
        double dblMinQty;
        double dblPerItemPrice;

        for (int i = 0; i < 5; i++) {
            pGroup = pP1.Group[i];
            pItem = pGroup.pItem;
            if (pGroup.iGroupCode <= 0)
                break;
            if (pP1.cP2 == 'V') //value certificate
            {
                lPromoTotal += pItem.lAmount;
            }
            else if (pGroup.cFlag == '+') {
                // A '+' group with fewer units than its divider adds nothing.
                if (pItem.lQty < pGroup.iDivider)
                    continue;
                // The unit price comes from long division before it is stored in the double, so
                // fractions are dropped: amount 1000 over quantity 3 gives 333.
                dblPerItemPrice = pItem.lAmount / pItem.lQty;
                lPromoTotal += (pItem.lAmount - dblPerItemPrice * pGroup.iDivider);
            }
            else if (pGroup.cFlag == '-') {
                dblMinQty = (pItem.lQty < pGroup.iDivider) ? pItem.lQty : pGroup.iDivider;
                dblPerItemPrice = pItem.lAmount / pItem.lQty;
                lPromoTotal += (dblPerItemPrice * dblMinQty);
            }
        } //for
        return (lPromoTotal);
    } // GetPromoTotal

    /**
     * Issues per-item discounts of a bundled promotion. Subtotal ('X') and
     * weight ('T') promotions are issued as a total discount after the group loop.
     */
    void BundledPerItem(P1 pP1, boolean P4Exists) {
        int IDCP_MAX_ITEM_DISCOUNTS = 60;
        int IDCP_MAX_TOTAL_DISCOUNTS = 60;
        int i;
        int itemcount = 0;
        Item pItem;
        Group pGroup;
        ItemDiscounts pItemDsc = new ItemDiscounts();
        TotalDiscounts pTotDsc;

        // xMinMultiplier is the number of sets the discount applies to. It starts at
        // iMultiplierLimit, where 0 means no limit, and is lowered by group quantities, triggers
        // and the P4 amount limit as the loop proceeds.
        int xMinMultiplier, xItemDiscountStart, y;
        long P4LimitMultiplier = 0;
        long P3Limit = 0;
        double xWeightedItemMultiplier = 0;
        double xMaxWeighteditemMultiplier = 0;
        double xMinWeighteditemMultiplier = 0;

        xMinMultiplier = pP1.iMultiplierLimit;

        // Records where this promotion's item discounts begin, so the multiplication after the
        // loop touches only the entries this call added.
        xItemDiscountStart = promo.iHowManyItemDiscounts;

        // The promo_x2 objects collect the extra discount for units beyond the promoted sets.
        // pItemDsc_x2 is a detached object until a 'U' promotion points it at a real promo_x2
        // slot, so values written to it for other application types never reach a result.
        int xItemDiscountStart_x2 = promo_x2.iHowManyItemDiscounts;
        ItemDiscounts pItemDsc_x2 = new ItemDiscounts();
        TotalDiscounts pTotDsc_x2 = new TotalDiscounts();
        Group pGroup_x2 = new Group();
        Item pItem_x2 = new Item();

        // Each pass handles one group, up to the first zero code. Per-item types issue one item
        // discount per group. 'X' and 'T' only gather counts and weights in the loop and issue a
        // single total discount after it.
        for (i = 0; i < 5; i++) {
            pGroup = pP1.Group[i];
            pItem = pGroup.pItem;
            if (pGroup.iGroupCode == 0)
                break;
            if (pP1.cP2 != 'X' && pP1.cP2 != 'T') {
                // The slot is taken before the cap test; when the cap is reached, the loop ends
                // without counting anything.
                pItemDsc = promo.ItemDiscounts[promo.iHowManyItemDiscounts];
                if(pP1.promosyonUygulamaTipi.equals("U"))
                    pItemDsc_x2 = promo_x2.ItemDiscounts[promo_x2.iHowManyItemDiscounts];
                if (promo.iHowManyItemDiscounts >= IDCP_MAX_ITEM_DISCOUNTS)
                    break;
            }
            if (pGroup.cFlag == 'X') {
                // Weight path: the group quantity is the weight, and the weight to be discounted
                // ends up in xMaxWeighteditemMultiplier.
                if (pP1.cP2 == 'W' || pP1.cP2 == 'T') {
                    Item pItem_tmp = pGroup.pItem;
                    long lPricePerItem = 0;
                    xWeightedItemMultiplier = pItem.lQty;

                    // With a P4 line, the discounted weight is limited by how many limit totals
                    // the remaining amount covers. lPricePerItem is the group value per 1000
                    // weight units, and limit is the P4 total less that value. maxW is the
                    // remaining amount divided by limit, times lWeightMaxLimit, capped at the sold
                    // weight. It is then lowered in steps of 10 until the amount left after the
                    // discounted weight's value reaches limit times the rounded-up step count.
                    if (P4Exists) {
                        long lExcluded = CPromoClass.m_lngTransactionTotal;

                        xMaxWeighteditemMultiplier = pP1.lWeightMaxLimit;

                        //check tr.amt
                        if (pItem.lQty != 0)
                            lPricePerItem = (long) (pP1.lGroupTotal * 1000.0 / xWeightedItemMultiplier);

                        // Example: lGroupTotal 3000 over a weight of 1500 gives lPricePerItem
                        // 2000. With lExcludedLimitTotal 12000 the limit is 10000, and a remaining
                        // 25000 covers 2 whole limits. Times lWeightMaxLimit 1000 that is 2000,
                        // and the cap lowers it to the sold 1500.
                        long limit = pP1.lExcludedLimitTotal - lPricePerItem;
                        long maxW = (tra.amt - lExcluded) / limit;
                        maxW = (long) (maxW * xMaxWeighteditemMultiplier);

                        //weight can not be bigger than quantity
                        if (maxW > (long) xWeightedItemMultiplier)
                            maxW = (long) xWeightedItemMultiplier;

                        //calculate remaining quantity, 10 gr steps
                        while (maxW > 0) {
                            long tmp = (long) ((maxW / xMaxWeighteditemMultiplier) * 1000);
                            tmp = roundUp(tmp, 1000);
                            long amt = tra.amt - lExcluded - ((maxW * lPricePerItem) / 1000);
                            long limitCircle = (pP1.lExcludedLimitTotal - lPricePerItem) * tmp;

                            if (amt >= limitCircle)
                                break;
                            maxW -= 10;
                        }
                        xMaxWeighteditemMultiplier = maxW;
                    }
                    else {
                        xMaxWeighteditemMultiplier = pItem_tmp.lQty;
                        //3 Kg  max limit
                        if (xWeightedItemMultiplier > 3000)
                            xMaxWeighteditemMultiplier = 3000;
                    }

                    // A weight under the P5 minimum zeroes both values, and the break below ends
                    // the group loop. For a 'T' promotion, no total discount is then issued.
                    xMinWeighteditemMultiplier = pP1.lWeightMinLimit;
                    if (xWeightedItemMultiplier < xMinWeighteditemMultiplier)
                        xWeightedItemMultiplier = xMaxWeighteditemMultiplier = 0;

                    if (xWeightedItemMultiplier <= 0)
                        break; //throw it away
                }
                else { // % price discount
                    // Set path: the group allows lQty / iMinToBuy sets, and the smallest count
                    // across groups wins. itemcount keeps the quantity of the group handled last,
                    // and the promo_x2 extras below use it.
                    int xTemp;
                    xTemp = (int) pItem.lQty / pGroup.iMinToBuy;
                    itemcount = (int) pItem.lQty;
                    if (xMinMultiplier == 0 || xTemp < xMinMultiplier)
                        xMinMultiplier = xTemp;
                    //If limits exist, verify how many times this promo can apply:
                    if (pP1.lGroupTrigger > 0 || pP1.lTrigger > 0) {
                        // Only '1' and 'X' change the count here. Unlike BundledSubtotal there is
                        // no 'Y' case, so other flags leave the set count as computed.
                        for (y = 0; y < xMinMultiplier; y++) {
                            if (pP1.lTrigger * (y + 1) > tra.amt ||
                                    pP1.lGroupTrigger * (y + 1) > pP1.lGroupTotal)
                                break;
                        }
                        if (pP1.cP3Flag == '1')
                            xMinMultiplier = 1;
                        else if (pP1.cP3Flag == 'X') {
                            // 'X' uses y, the number of trigger multiples actually covered.
                            if (y < xMinMultiplier)
                                xMinMultiplier = y;
                        }
                    }
                    // With a P4 line, the remaining amount decides how many sets may be
                    // discounted. For example, tra.amt 35000, earlier discounts 2000 and excluded
                    // total 3000 leave 30000, which covers 3 limit totals of 10000. Five sets then
                    // drop to 3 with a message. Two sets stay at 2, and the message says 1 more
                    // could be bought at the discount.
                    if (P4Exists) {
                        pGroup_x2 = pP1.Group[i];
                        pItem_x2 = pGroup.pItem;

                        long tempDiscountAmount = 0;

                        //when limit promotions are applied last, earlier discounts reduce the amount
                        if (applyLimitPromoLastly) {
                            for (int k = 0; k < promo.iHowManyItemDiscounts; k++) {
                                tempDiscountAmount += promo.ItemDiscounts[k].Discount;
                            }

                            for (int k = 0; k < promo.iHowManyTotalDiscounts; k++) {
                                tempDiscountAmount += promo.TotalDiscounts[k].lDiscount;
                            }
                        }

                        P4LimitMultiplier = (tra.amt - tempDiscountAmount - CPromoClass.m_lngTransactionTotal) / pP1.lExcludedLimitTotal;

                        int ret = -1;

                        if (xMinMultiplier > P4LimitMultiplier) {
                            if (ManageRolloutSituation.InUse_CaprazFisFatCagirBilgileri)
                                ret = panel.clearLink("[" + pItem.szDiscountText.trim() + "] ICIN " + xMinMultiplier + "  URUN VAR\nSADECE " + P4LimitMultiplier + " ADET ICIN\n  INDIRIM UYGULANACAKTIR!!", 3, true);
                            else if (!applyLimitPromoLastly)
                                ret = panel.clearLink("[" + pItem.szDiscountText.trim() + "] ICIN " + xMinMultiplier + "  URUN VAR\nSADECE " + P4LimitMultiplier + " ADET ICIN\n  INDIRIM UYGULANACAKTIR!!", 1, true);
                            // The cut applies whether or not a message was shown. With limit
                            // promotions deferred and InUse_CaprazFisFatCagirBilgileri off, no
                            // message is shown at all.
                            xMinMultiplier = (int) P4LimitMultiplier;
                        }
                        else if (xMinMultiplier < P4LimitMultiplier) {
                            if (ManageRolloutSituation.InUse_CaprazFisFatCagirBilgileri)
                                ret = panel.clearLink("[" + pItem.szDiscountText.trim() + "] ICIN " + xMinMultiplier + "  URUN VAR\n" + (P4LimitMultiplier - xMinMultiplier) + " ADET DAHA\n  INDIRIMLI ALINABILIR!!", 3, true);
                            else if (!applyLimitPromoLastly)
                                ret = panel.clearLink("[" + pItem.szDiscountText.trim() + "] ICIN " + xMinMultiplier + "  URUN VAR\n" + (P4LimitMultiplier - xMinMultiplier) + " ADET DAHA\n  INDIRIMLI ALINABILIR!!", 1, true);
                        }

                        // Same abort hand-off as in validP4Limit: a result of 2 sets
                        // abortTransaction, and action5 reads it.
                        if (ManageRolloutSituation.InUse_CaprazFisFatCagirBilgileri && ret == 2 && applyLimitPromoLastly) {
                            Struc.ErrorLog("GOR-INAN indirimi - urun ekleme icin iptal ve fis/fat cagirma islemi basladi.");
                            caprazFisFatCagirBilgileri.abortTransaction = true;
                        }
                    }
                    else {
                        // Without a P4 line, the P3 amount trigger is kept so the item discounts
                        // can be dropped after the loop when tra.amt is below it.
                        if (pP1.lTrigger != 0)
                            P3Limit = pP1.lTrigger;
                    }
                } // % discount
            }
            if (pP1.cP2 == 'X' || pP1.cP2 == 'T')
                continue; //issued as a total discount after the loop

            // 'F' gives one fixed amount for the whole promotion. It is refused, and the loop
            // ends, when the amount exceeds the group's amount.
            if (pP1.cP2 == 'F') {
                if (pP1.lFixAmount > pGroup.pItem.lAmount) {
                    break;
                }

                pItemDsc.Discount = pP1.lFixAmount; // Fixed amount discount
                // promo_x2 extra for 'U', set only when at least two units were sold. itemcount 5
                // with promosyonKati 2 and 2 sets is not below 4, so the extra is (4 - 2) *
                // lFixAmount. itemcount 3 is below 4 and gives (3 - 2) * lFixAmount.
                if (itemcount >= 2) {
                    if (itemcount < (pP1.promosyonKati * xMinMultiplier)) {
                        if(pP1.promosyonUygulamaTipi.equals("U")){ //item discount type
                            pItemDsc_x2.Discount = (itemcount - xMinMultiplier) * pP1.lFixAmount;
                        }
                    }
                    else{
                        if(pP1.promosyonUygulamaTipi.equals("U")){
                            pItemDsc_x2.Discount = ((pP1.promosyonKati * xMinMultiplier) - xMinMultiplier) * pP1.lFixAmount;
                        }
                    }
                }

                // Because the P1 object itself is changed, later groups of this promotion compute
                // a zero discount and are skipped at the non-positive check below.
                pP1.lFixAmount = 0; //only one fixed amount is applied per promotion
            }
            else if (pP1.cP2 == 'W') {
                if ((pP1.lFixAmount * xMaxWeighteditemMultiplier / 1000.0) >= pGroup.pItem.lAmount) {
                    break;
                }
                pItemDsc.Discount = (int)(pP1.lFixAmount * xMaxWeighteditemMultiplier / 1000.0); // Weight based fixed disc.
                if (itemcount >= 2) {
                    if(pP1.promosyonUygulamaTipi.equals("U") && itemcount<(pP1.promosyonKati*xMinMultiplier)) pItemDsc_x2.Discount = (itemcount - (int)xMaxWeighteditemMultiplier/1000) * (int) (double) pP1.lFixAmount;
                    else
                    if(pP1.promosyonUygulamaTipi.equals("U"))pItemDsc_x2.Discount = (pP1.promosyonKati * ((int)xMaxWeighteditemMultiplier/1000) - (int)xMaxWeighteditemMultiplier/1000) * (int) (double) pP1.lFixAmount;

                }
            }
            else {
                // Percentage promotions take the per-unit amount from GetItemDiscount, and the
                // promo_x2 extra repeats that amount for each extra unit.
                pItemDsc.Discount = GetItemDiscount(pGroup, P4Exists);
                if (itemcount >= 2) {
                    if(pP1.promosyonUygulamaTipi.equals("U") && itemcount<(pP1.promosyonKati*xMinMultiplier)) pItemDsc_x2.Discount = (itemcount-xMinMultiplier) * GetItemDiscount(pGroup, P4Exists);
                    else{
                        if(pP1.promosyonUygulamaTipi.equals("U")) pItemDsc_x2.Discount = ((pP1.promosyonKati*xMinMultiplier) - xMinMultiplier) * GetItemDiscount(pGroup, P4Exists);
                    }
                }
            }
            // A non-positive amount leaves the slot uncounted, so the next group reuses it.
            if (pItemDsc.Discount <= 0) {
                continue;
            }

            pItemDsc.lPromoCode = pP1.lPromoCode;
            pItemDsc.uiGroupCode = pItem.iGroupCode;
            pItemDsc.szItemDiscountMsg = pItem.szDiscountText;
            pItemDsc.cVat = pItem.cVat;
            pItemDsc.sDpt = pItem.sDpt;

            // The slot becomes part of promo only here, after all of its fields are written.
            promo.iHowManyItemDiscounts++;

            //application type "U" gives an item discount, "D" a discount from the total
            if(pP1.promosyonUygulamaTipi.equals("U") && pItemDsc_x2.Discount != 0){
                pItemDsc_x2.lPromoCode = pP1.lPromoCode;
                pItemDsc_x2.uiGroupCode = pItem.iGroupCode;
                pItemDsc_x2.szItemDiscountMsg = pItem.szDiscountText;
                pItemDsc_x2.cVat = pItem.cVat;
                pItemDsc_x2.sDpt = pItem.sDpt;
                promo_x2.iHowManyItemDiscounts++;
            }else if (pP1.promosyonUygulamaTipi.equals("D")){

                pTotDsc_x2 = promo_x2.TotalDiscounts[promo_x2.iHowManyTotalDiscounts];

                if (itemcount >= 2) {
                    if (itemcount < (pP1.promosyonKati * xMinMultiplier)) {
                        pTotDsc_x2.lDiscount = (itemcount - xMinMultiplier) * pItemDsc.Discount;
                    }else{
                        pTotDsc_x2.lDiscount = ((pP1.promosyonKati * xMinMultiplier) - xMinMultiplier) * pItemDsc.Discount;
                    }

                    if (pTotDsc_x2.lDiscount != 0) {
                        pTotDsc_x2.lPromoCode = pP1.lPromoCode;
                        pTotDsc_x2.szPromoCode = Long.toString(pItem.lPromoCode);
                        pTotDsc_x2.szTotalDiscountMsg = pP1.szMessage;
                        if (P4Exists)
                            pTotDsc_x2.ind_no = 18;

                        promo_x2.iHowManyTotalDiscounts++;
                    }
                }
            }
        }  //for

        // After the loop, per-item types are finished in two steps: the amount trigger check, then
        // multiplying the new entries by the set count.
        if (pP1.cP2 != 'X' && pP1.cP2 != 'T') {
            // When a P3 trigger exceeds tra.amt, promo's item-discount count is set to 0. This
            // also removes entries written earlier in the pass by other promotions.
            if (!P4Exists && P3Limit > tra.amt)
                promo.iHowManyItemDiscounts = 0;

            // The entries issued in this call are per set, so three entries of 150 with 2 sets
            // each become 300. Before multiplying, the set count is checked again against the
            // triggers, except for 'F' and for promotions with a P4 line.
            if (xMinMultiplier > 1 && promo.iHowManyItemDiscounts > xItemDiscountStart) {
                // Multiply per unit discounts that we have just issued, by# of times.

                if (!P4Exists && pP1.cP2!='F' && (pP1.lGroupTrigger > 0 || pP1.lTrigger > 0)) {
                    for (y = 0; y < xMinMultiplier; y++) {
                        if (pP1.lTrigger * (y + 1) > tra.amt || pP1.lGroupTrigger * (y + 1) > pP1.lGroupTotal)
                            break;
                    }
                    if (y < xMinMultiplier)
                        xMinMultiplier = y;
                }

                for (i = xItemDiscountStart; i < promo.iHowManyItemDiscounts; i++) {
                    pItemDsc = promo.ItemDiscounts[i];
                    pItemDsc.Discount *= xMinMultiplier;
                }
            }
        }
        else if (xMaxWeighteditemMultiplier > 0.0 || pP1.cP2=='X') {
            pTotDsc = promo.TotalDiscounts[promo.iHowManyTotalDiscounts];

            pTotDsc_x2 = promo_x2.TotalDiscounts[promo_x2.iHowManyTotalDiscounts];
            pItemDsc_x2 = promo_x2.ItemDiscounts[promo_x2.iHowManyItemDiscounts];

            if (promo.iHowManyTotalDiscounts >= IDCP_MAX_TOTAL_DISCOUNTS)
                return;

            if(pP1.cP2 == 'X'){
                // 'X' multiplies the sets by the fixed amount: 3 * 200 = 600.
                pTotDsc.lDiscount = xMinMultiplier * pP1.lFixAmount;
                if (itemcount >= 2) {
                    if (itemcount < (pP1.promosyonKati * xMinMultiplier)) {
                        pTotDsc_x2.lDiscount = (itemcount - xMinMultiplier) * pP1.lFixAmount;
                    }
                    else
                        pTotDsc_x2.lDiscount = ((pP1.promosyonKati * xMinMultiplier) - xMinMultiplier) * pP1.lFixAmount;
                }
            }

            else if (pP1.cP2 == 'T') {
                if (pP1.lFixAmount != 0){
                    // 'T' multiplies the discounted weight in thousands by the fixed amount, using
                    // double division: 2500 units at 400 give 1000.
                    pTotDsc.lDiscount = (long)((xMaxWeighteditemMultiplier / 1000) * pP1.lFixAmount);
                    if (itemcount >= 2) {
                        if (itemcount < (pP1.promosyonKati * xMinMultiplier)) {
                            pTotDsc_x2.lDiscount = (itemcount - (int)xMaxWeighteditemMultiplier / 1000) * pP1.lFixAmount;
                        }
                        else{
                            pTotDsc_x2.lDiscount = ((pP1.promosyonKati * ((int)xMaxWeighteditemMultiplier/1000)) - (int)xMaxWeighteditemMultiplier/1000) * pP1.lFixAmount;
                        }
                    }
                }
            }

            pTotDsc.lPromoCode = pP1.lPromoCode;
            pTotDsc.szPromoCode = Long.toString(pTotDsc.lPromoCode);

            pTotDsc.szTotalDiscountMsg = pP1.szMessage;
            pTotDsc.ind_no = 19;

            // The entry is counted and then withdrawn again when the P4 limit total or the P3
            // trigger is not met. The slot stays written but falls outside the count.
            promo.iHowManyTotalDiscounts++;

            if (pP1.lExcludedLimitTotal > (tra.amt - CPromoClass.m_lngTransactionTotal) || (!P4Exists && P3Limit > tra.amt)) {
                promo.iHowManyTotalDiscounts--;
            }

            // 'D' registers the promo_x2 total discount filled above. 'U' instead turns the extra
            // units into a promo_x2 item discount for pItem_x2. That is the item of the last group
            // seen on the P4 set path, or the blank Item created at the start.
            if (pP1.promosyonUygulamaTipi.equals("D") && pTotDsc_x2.lDiscount != 0){
                pTotDsc_x2.lPromoCode = pP1.lPromoCode;
                pTotDsc_x2.szPromoCode = Long.toString(pTotDsc.lPromoCode);
                pTotDsc_x2.szTotalDiscountMsg = pP1.szMessage;
                if (P4Exists)
                    pTotDsc_x2.ind_no = 18;

                promo_x2.iHowManyTotalDiscounts++;
            }else if (pP1.promosyonUygulamaTipi.equals("U") && itemcount >= 2){
                if (itemcount < (pP1.promosyonKati * xMinMultiplier)) {
                    pItemDsc_x2.Discount  = (itemcount - xMinMultiplier) * pP1.lFixAmount;
                }
                else
                pItemDsc_x2.Discount  = ((pP1.promosyonKati * xMinMultiplier) - xMinMultiplier) * pP1.lFixAmount;

                if (pItemDsc_x2.Discount != 0) {
                    pItemDsc_x2.lPromoCode = pP1.lPromoCode;
                    pItemDsc_x2.uiGroupCode = pItem_x2.iGroupCode;
                    pItemDsc_x2.szItemDiscountMsg = pItem_x2.szDiscountText;
                    pItemDsc_x2.cVat = pItem_x2.cVat;
                    pItemDsc_x2.sDpt = pItem_x2.sDpt;

                    promo_x2.iHowManyItemDiscounts++;
                }
            }
        }
    } //BundledPerItem

    /**
     * Computes the discount for one group from an integer unit price (long division). '+'
     * discounts the units beyond iDivider at iPercentage: 5 units, divider 2, unit price 200 and
     * 50 percent give 3 * 200 / 100 * 50 = 300. '-' and 'X' discount at most iDivider units: 3
     * units, divider 1, price 200 and 50 percent give 10000, which is multiplied by 1000 and
     * passed through roundBy with 100000. A '+' group with fewer units than its divider, and any
     * other flag, return 0.
     */
    long GetItemDiscount(Group pGroup, boolean P4Exists) {
        long lMinQty;
        long lPerItemPrice;
        long dblDsc = 0;
        Item pItem;

        pItem = pGroup.pItem;
        lPerItemPrice = pItem.lAmount / pItem.lQty;
        if (pGroup.cFlag == '+') {
            if (pItem.lQty < pGroup.iDivider)
                return 0;
            dblDsc = (long) (((pItem.lQty - pGroup.iDivider) * lPerItemPrice / 100.0) * pGroup.iPercentage);
        }
        else if (pGroup.cFlag == '-' || pGroup.cFlag == 'X') {
            lMinQty = (pItem.lQty < pGroup.iDivider) ? pItem.lQty : pGroup.iDivider;
            dblDsc = lMinQty * lPerItemPrice * pGroup.iPercentage;
            dblDsc = roundBy(dblDsc * 1000, 100000);
        }
        return (dblDsc);
    } //GetItemDiscount


    /**
     * Computes the tiered discount for one sold item from its C line and stores it in
     * temp.DiscountAmount. It returns 0 when a positive discount was set and -1 otherwise.
     * Customer sales (code 3 or 4) of items with an alternate price are excluded.
     */
    int GetCLine(CIDCAnalyzer.CCSoldItemsData temp) {

        ErrorLog("Kademeli Promosyon Satir Kontrolu...");
        ErrorLog("Musteri Satisi mi : " + tra.code + ", Urun Alternatif Fiyat Var mi : " + temp.HaveAlternatePrice);

        if (!(((tra.code == 3) || (tra.code == 4)) && temp.HaveAlternatePrice)) {
            String barcode = temp.Barcode;
            int count = temp.SoldItemCount;
            String CLine = temp.CLine;
            String promoCode = "";
            String formula = "";
            int discountAmount = 0;
            // The C line is looked up by " C" plus the barcode in 14 characters, but only once. It
            // is cached in temp.CLine so later totals reuse it.
            if (CLine.equals("")) {
                barcode = " C" + editTxt(barcode, 14);
                if (lPLU.find(barcode, -1) < 1) {
                    ErrorLog("C Satiri Bulunamadi !!!");
                    return (-1);
                }
                temp.CLine = lPLU.scan(78);
                CLine = temp.CLine;
            }
            try {
                // Characters 16 to 64 hold the band formula and characters 64 to 72 hold the
                // promotion code. A shorter line throws, is logged as a C-line error and gives -1.
                formula = CLine.substring(16, 64);
                promoCode = CLine.substring(64, 72);
                ErrorLog(" --- Kademeli Promosyon --- ");
                ErrorLog("Barkod : " + temp.Barcode + "\nC Satiri : " + temp.CLine + "\nPromosyon Kodu : " + promoCode);
                temp.PromoCode = promoCode;
                // The formula yields a per-unit discount for the sold count, and it is multiplied
                // here by that count: 7 units at 250 give 1750.
                discountAmount = CalculateDiscountCLine(formula, count);
                ErrorLog("Urun Adedi = " + count + ", Urun Basina Uygulanacak Indirim = " + discountAmount);
                if (discountAmount <= 0)
                    return (-1);
                discountAmount *= count;
                temp.DiscountAmount = discountAmount;
                return (0);
            }
            catch (Exception e) {
                ErrorLog("C Satir Hatasi : ");
                ErrorLog(e);
                return (-1);
            }
        }
        ErrorLog("Urun Alternatif Fiyata Sahip...");
        ErrorLog("Kademeli Promosyon Indirimi Uygulanmayacak. Barkod : " + temp.Barcode);
        return (-1);
    } // getCLine

    /**
     * Parses as many bands as CCLimitParameters has pairs. Each band takes 12 characters: a
     * 3-digit low count, a 3-digit high count and a 6-digit discount. The static arrays are shared
     * and overwritten on every call, and any parse error returns -1.
     */
    static int CalculateDiscountCLine(String formula, int count) {

        int j = 0;

        try {
            ErrorLog("Formul Kontrol Ediliyor...");

            for (int i = 0; i < CCLimitParameters.length; i += 2, j += 6 + 6) {
                CCLimitParameters[i] = Integer.parseInt(formula.substring(j, j + 3));
                CCLimitParameters[i + 1] = Integer.parseInt(formula.substring(j + 3, j + 6));
                CCDiscountParameters[i / 2] = Integer.parseInt(formula.substring(j + 6, j + 12));
            }

            j = 0;
            for (int i = 0; i < CCLimitParameters.length; i += 2) {
                // Validation: a first band of 0-0 means there is no formula and returns -1, and a
                // later 0-0 band ends the list. A band whose low count is not below its high count
                // is rejected, so every band covers at least two counts.
                if ((CCLimitParameters[i] == 0) && (CCLimitParameters[i + 1] == 0)) {
                    if (j == 0) {
                        ErrorLog("Limit Adetleri Sifir Olamaz !!!");
                        return (-1);
                    }
                    break;
                }
                if ((CCLimitParameters[i] >= CCLimitParameters[i + 1])) {
                    ErrorLog("Formul Hatali !!! Degeri : " + i);
                    return (-1);
                }
                j++;
            }

            j = 0;
            // A count below the first band's low count gets no discount.
            if (count < CCLimitParameters[0]) {
                ErrorLog("Urun Adedi Formul Baslangicindan Kucuk : " + count);
                return (-1);
            }

            boolean countFinded = false;
            // The first band containing the count wins. With bands 1-5 at 100 and 6-10 at 250
            // followed by 0-0, a count of 3 gives 100 and 7 gives 250. A count of 20 reaches the
            // 0-0 band and gets the previous band's 250, and a count in a gap between bands gets
            // that same last discount. When every band slot is filled, a count above all bands
            // also gets the last band's discount.
            for (int i = 0; i < CCLimitParameters.length; i += 2, j++) {

                if ((CCLimitParameters[i] == 0) && (CCLimitParameters[i + 1] == 0))
                    return (CCDiscountParameters[j - 1]);
                if ((count >= CCLimitParameters[i]) && (count <= CCLimitParameters[i + 1]))
                    return (CCDiscountParameters[j]);
            }
            if (!countFinded) {
                ErrorLog(count + " Adet, Formul Icinde Bulunamadi, Son Indirim Tutari Gonderildi !");
                return (CCDiscountParameters[j - 1]);
            }
            return (-1);
        }
        catch (Exception e) {
            ErrorLog("Formul Kontrol Edilirken Hatayla Karsilasildi !!!");
            ErrorLog(e);
            return (-1);
        }
    } // CalculateDiscountCLine


    /**
     * Adds one item discount per tiered item whose C line gives a positive amount. It adds only
     * while fewer than 60 item discounts exist and only when the discount stays below tra.amt. The
     * whole method is skipped when CCCustomerFlag is set and the sale is not a customer sale.
     * otherItemDiscounts is set when anything is added.
     */
    private void ApplyCCDiscount() {
        if ((!CCCustomerFlag) || (tra.code == 3) || (tra.code == 4)) {
            CIDCAnalyzer.CCSoldItemsData temp;
            for (int i = 0; i < CIDCAnalyzer.m_IDCAnalyzer.CCSoldItems.size(); i++) {
                temp = (CIDCAnalyzer.CCSoldItemsData) CIDCAnalyzer.m_IDCAnalyzer.CCSoldItems.elementAt(i);
                if (GetCLine(temp) == 0) {
                    ErrorLog("Kademeli Promosyon Indirimleri Dolduruluyor...");
                    int IX = promo.iHowManyItemDiscounts;
                    // The discount must be strictly below tra.amt: 5000 against 5000 is refused
                    // and only logged.
                    if (tra.amt > temp.DiscountAmount) {
                        if ((temp.DiscountAmount > 0) && (IX < 60)) {
                            ItemDiscounts pItemDsc = promo.ItemDiscounts[IX];
                            pItemDsc.Discount = temp.DiscountAmount;
                            pItemDsc.szItemDiscountMsg = "KADEMELi PROMOSYON iND.";
                            pItemDsc.szBarcode = temp.Barcode;
                            pItemDsc.szPromoCode = temp.PromoCode;
                            promo.iHowManyItemDiscounts++;
                            otherItemDiscounts = true;
                            ErrorLog("Kademeli Promosyon Indirimleri Dolduruldu : " + temp.Barcode);
                        }
                        else {
                            ErrorLog("Kademeli Promosyon Urun Indirimi Doldurulmayacak !!!");
                            ErrorLog("Indirim Tutari : " + temp.DiscountAmount);
                        }
                    }
                    else {
                        ErrorLog(
                            "Kademeli Promosyon Urun Indirimi, Fis Tutarindan Fazla veya Esit Olamaz. Indirim Uygulanmayacak !!!");
                        ErrorLog("Kalan Fis Tutari : " + tra.amt + " Indirim Tutari : " + temp.DiscountAmount);
                        ErrorLog("Urun Barkodu : " + temp.Barcode);
                    }
                }
            }
        }
        else
            ErrorLog("Kademeli Promosyon Kullanilmayacak !!! Musteri : " + CCCustomerFlag + " ve " + tra.code);
    }


    /**
     * Reads the P5 weight limits. A missing line leaves both values unchanged. If parsing fails on
     * the minimum after the maximum was read, the new maximum is kept with the old minimum.
     */
    P1 GetP5Line(P1 pP1) {
        String P5Line = "";
        // Promotion lines are keyed by a space, the line tag and the promotion code in 13
        // characters, the same scheme that P1, P3 and P4 use.
        String barcode = " P5" + editTxt((int) pP1.lPromoCode, 13);

        if (lPLU.find(barcode, -1) < 1)
            return (pP1);

        P5Line = lPLU.scan(78);
        try {
            pP1.lWeightMaxLimit = Long.parseLong(P5Line.substring(22, 28));
            pP1.lWeightMinLimit = Long.parseLong(P5Line.substring(16, 22));
        }
        catch (Exception e) {
            ErrorLog(e);
        }

        return (pP1);
    } // GetP5Line


    /**
     * Reads the fields in sequence from the found record. After skipping 16 characters it reads a
     * 6-digit limit total, the 1-character application type that BundledPerItem compares with "U"
     * and "D", and a 2-digit multiple. It returns true only when the line exists, and callers use
     * that to choose the P4 path.
     */
    boolean GetP4Line(P1 pP1) {
        String P4Line = "";

        String barcode = " P4" + editTxt((int) pP1.lPromoCode, 13);
        if (lPLU.find(barcode, -1) < 1)
            return false;

        pP1.lExcludedLimitTotal = lPLU.skip(16).scanNum(6);
        pP1.promosyonUygulamaTipi = lPLU.scan(1); // application type (discount or free item)
        pP1.promosyonKati = lPLU.scanNum(2);

        return (true);
    } //GetP4Line

    P1 GetP3Line(P1 pP1) {
        String P3Line = "";
        // lTrigger is reset first, so a promotion without a P3 line has no amount trigger.
        // lGroupTrigger and cP3Flag are not reset here.
        pP1.lTrigger = 0;

        String barcode = " P3" + editTxt((int) pP1.lPromoCode, 13);
        if (lPLU.find(barcode, -1) < 1)
            return (pP1);

        // The amount trigger sits at 21 to 30, the group trigger at 30 to 39 and the count flag at
        // 39. Each is parsed on its own, so one bad field does not stop the others from being
        // read.
        P3Line = lPLU.scan(78);
        try {
            pP1.lTrigger = Long.parseLong(P3Line.substring(21, 30));
        }
        catch (Exception e) {
            ErrorLog(e);
        }

        try {
            pP1.lGroupTrigger = Long.parseLong(P3Line.substring(30, 39));
        }
        catch (Exception e) {
            ErrorLog(e);
        }

        try {
            pP1.cP3Flag = P3Line.charAt(39);
        }
        catch (Exception e) {
            ErrorLog(e);
        }

        return (pP1);
    } // getP3Line

    /**
     * Registers one transaction row. The group's Item is found, or the promotion code is looked up
     * in the group record; the row's quantities are then added and the promotion is registered.
     * For a registered promotion, lGroupTotal becomes the Item's accumulated amount, and the
     * lowest non-zero unit price is kept with its VAT code. It always returns 0.
     */
    int CheckPromoCandidate(CIDCAnalyzer.CTransactionData dat) {
        String sdept = "";
        Item pItem = new Item();
        P1 pP1 = new P1();
        long lPromoCode = 0;
        int iGroupCode = 0;

        iGroupCode=dat.m_intGroupID;
        // Rows without a group ID take part in no promotion.
        if(iGroupCode==0) return 0;

        pItem = FindRegisteredItem(iGroupCode);
        if (pItem != null) {
            //found:
            lPromoCode = pItem.lPromoCode;
            szItemDiscountText = pItem.szDiscountText;
        }
        else {
            //look in hash PLU and get its promotion code:
            lPromoCode = GetPromoCodeFromHash(szItemDiscountText, iGroupCode);
            // Groups without a promotion code are not registered at all.
            if (lPromoCode == 0)
                return 0;
        }
        pItem = RegisterItem(pItem, iGroupCode, lPromoCode, szItemDiscountText);
        if (pItem == null)
            return 0;
        pP1 = RegisterPromo(lPromoCode);
        if (pP1 != null) {
            // The row values are loaded again, so the unit price below comes from this row rather
            // than from the Item's accumulated totals.
            if (GetSalesValues(pItem_cVat, sdept, pItem_lAmount, pItem_lQty) > 0)
                return 0;
            // remember its price, if it-s the least expensive item
            pP1.lGroupTotal = pItem.lAmount;
            try {
                // Division by a zero count throws, and the catch sets the unit price to 0, which
                // MIN_0_X treats as no value.
                pItem_lAmount /= pItem_lQty;
            }
            catch (Exception e) {
                pItem_lAmount = 0;
            }
            pP1.lCheapest = MIN_0_X(pP1.lCheapest, pItem_lAmount);
            // The VAT code follows the cheapest price whenever this row's price is the one kept.
            if (pP1.lCheapest == pItem_lAmount) {
                pP1.cCheapestVat = pItem_cVat;
            }
        }

        return 0;
    } //CheckPromoCandidate

    /**
     * Returns the minimum, treating 0 as unset: (0, 250) gives 250, (300, 250) gives 250, (300, 0)
     * gives 300 and (0, 0) gives 0.
     */
    long MIN_0_X(long lCurrent, long lCandidate) {
        if (lCurrent < lCandidate) {
            if (lCurrent == 0)
                return lCandidate;
            return lCurrent;
        }
        else {
            if (lCandidate == 0)
                return lCurrent;
            return lCandidate;
        }
    } //MIN0X


    /**
     * Returns the P1 already registered for the code, or else reads the P1 line into the next free
     * candidate slot, together with the P2 line for types that need one. The slot is counted only
     * at the end, so every null return leaves it uncounted and reusable, and at most 64 promotions
     * are held. Only P1 lines with '1' at index 16 are used.
     */
    P1 RegisterPromo(long lPromoCode) {
        int IDCP_MAX_P1_CANDIDATES = 64;
        P1 pP1;
        String barcode, P1Line = "", P2Line = "", P5Line = "";
        String HUNDRED_PERCENT = "A00";
        String szGroupDef;
        String barcode2 = "";

        pP1 = FindRegisteredPromo(lPromoCode);
        if (pP1 != null)
            return pP1;

        if (promocandidate.iHowManyP1s >= IDCP_MAX_P1_CANDIDATES)
            return null;

        //not found, read it from PLU and register:
        pP1 = promocandidate.P1[promocandidate.iHowManyP1s];
        pP1.lPromoCode = lPromoCode;

        barcode = " P1" + editTxt((int) lPromoCode, 13);
        if (lPLU.find(barcode, -1) < 1)
            return null;
        P1Line = lPLU.scan(78);
        if (P1Line.charAt(16) != '1')
            return null;

        // Types '1', 'T', 'W', 'X' and 'F' need a P2 line and then fall through, so cP2 is set for
        // them as for 'E' and 'V'. Any other type leaves cP2 as the slot held it.
        switch (P1Line.charAt(23)) {
            case '1':
            case 'T':
            case 'W':
            case 'X':
            case 'F': { //these need a P2 line
                barcode2 = " P2" + editTxt((int) lPromoCode, 13);
                if (lPLU.find(barcode2, -1) < 1)
                    return null;
                P2Line = lPLU.scan(78);
            }
            case 'E':
            case 'V': { //value certificate
                pP1.cP2 = P1Line.charAt(23);
                break;
            }
        }

        try {
            pP1.sValidCards = P1Line.substring(17, 23);
        }
        catch (Exception e) {
            ErrorLog(e);
            pP1.sValidCards = "      ";
        }

        //process (upto) 5 possible groups:
        for (int i = 0; i < 5; i++) {
            //read group defs:
            int intGroupDefinitionSize = 10;
            szGroupDef = "";
            if (pP1.cP2 == 'V')
                intGroupDefinitionSize = 3;
            try {
                // Group i occupies 10 characters starting at 24 + 10i, or 3 characters for value
                // certificates. "6300201+50" gives group 630, minimum 02, divider 01, flag '+' and
                // 50 percent. A blank field skips that group.
                szGroupDef = P1Line.substring(24 + i * intGroupDefinitionSize, 24 + (i + 1) * intGroupDefinitionSize);
            } catch (Exception e) {
                ErrorLog(e);
            }

            if (szGroupDef.trim().equals(""))
                continue;

            //split:
            try {
                // A 3-character code that is not all digits falls back to character 0 followed by
                // stringtoDecRep of characters 1 to 2.
                pP1.Group[i].iGroupCode = Integer.parseInt(szGroupDef.substring(0, 3)); //group number, like '630'

            } catch (Exception e) {
                try { //maybe G1? try to convert it to decimal:
                    pP1.Group[i].iGroupCode = Integer.parseInt(szGroupDef.substring(0, 1) + stringtoDecRep(szGroupDef.substring(1, 3)));
                } catch (Exception e2) {
                    ErrorLog(e2);
                }
            }

            // 'V' is a default, so value-certificate groups, which have no flag field, still carry
            // a flag that no bundled or master-slave branch acts on.
            pP1.Group[i].cFlag = 'V'; //reset it with the correct value in next lines
            if (pP1.cP2 == 'V') continue; //value certificates define group codes only
            try {
                pP1.Group[i].iMinToBuy = Integer.parseInt(szGroupDef.substring(3, 5)); //minimum quantity to buy, like 01
            } catch (Exception e) {
                ErrorLog(e);
            }

            try {
                pP1.Group[i].iDivider = Integer.parseInt(szGroupDef.substring(5, 7));
            } catch (Exception e) {
                ErrorLog(e);
            }
            try {
                pP1.Group[i].cFlag = szGroupDef.charAt(7); //'M' for master, '+', '-'
            } catch (Exception e) {
                ErrorLog(e);
            }

            String szTemp_1 = "";
            try {
                szTemp_1 = szGroupDef.substring(8, 10);
            } catch (Exception e) {
                ErrorLog(e);
            }

            // "A0" in the two-digit percentage field stands for 100 percent.
            if (!szTemp_1.equals(HUNDRED_PERCENT.substring(0, 2)))
            {
                try {
                    pP1.Group[i].iPercentage = Integer.parseInt(szGroupDef.substring(8, 10)); //percentage: like    50 for 50%.
                } catch (Exception e) {
                    ErrorLog(e);
                }
            }
            else
                pP1.Group[i].iPercentage = 100; //100 percent discount
        } //for each group


        // Characters 76 to 78 hold the set limit; a blank field leaves iMultiplierLimit unchanged.
        try {
            if (!(P1Line.substring(76, 78).trim()).equals(""))
                pP1.iMultiplierLimit = Integer.parseInt(P1Line.substring(76, 78));
        }
        catch (Exception e) {
            ErrorLog(e);
        }

        switch (pP1.cP2) {
            case '1':
            case 'T':
            case 'W':
            case 'X':
            case 'F': {
                try {
                    // P2 fields: the percentage at 35 to 37, with "A0" again meaning 100; the
                    // maximum discount at 37 to 46; and the kind at 46. After the kind come a
                    // 13-character gift barcode for 'U', or a 9-digit fixed amount for 'C' and
                    // blank, and the message from 60 on.
                    if (!(P2Line.substring(35, 37)).equals(HUNDRED_PERCENT.substring(0, 2)))
                        pP1.iTotalDiscountPercentage = Integer.parseInt(P2Line.substring(35, 37)); //percentage of subtotal discount
                    else
                        pP1.iTotalDiscountPercentage = 100;
                }
                catch (Exception e) {
                    ErrorLog(e);
                }

                try {
                    pP1.lMaxDiscountIfPercentage = Long.parseLong(P2Line.substring(37, 46));
                    pP1.cCheckOrItemOrDiscount = P2Line.charAt(46);
                }
                catch (Exception e) {
                    ErrorLog(e);
                }

                switch (pP1.cCheckOrItemOrDiscount) {
                    case 'U': { //Free item gift!
                        try {
                            pP1.szBarcode = P2Line.substring(47, 60); //free item barcode
                        }
                        catch (Exception e) {
                            ErrorLog(e);
                        }
                        break;
                    }
                    case 'C':
                    case ' ': {
                        try {
                            pP1.lFixAmount = Long.parseLong(P2Line.substring(47, 56));
                        }
                        catch (Exception e) {
                            ErrorLog(e);
                        }
                        break;
                    }
                    // Any other kind rejects the promotion, and the slot stays uncounted.
                    default:
                        return null;
                }

                try {
                    pP1.szMessage = P2Line.substring(60);
                }
                catch (Exception e) {
                    ErrorLog(e);
                }
                break;
            }
            case 'V': {
                // a fixed value certificate amount:
                try {
                    // A value certificate's fixed amount sits at 69 to 78 of the P1 line itself.
                    pP1.lFixAmount = Long.parseLong(P1Line.substring(69, 78));
                } catch (Exception e) {
                    ErrorLog(e);
                }
                break;
            }
        } //switch(pP1.cP2)

        // Because counting comes last, FindRegisteredPromo can see a promotion only after all of
        // its fields are read.
        promocandidate.iHowManyP1s++;

        return pP1;
    } // RegisterPromo

    P1 FindRegisteredPromo(long lPromoCode) {
        int i;

        for (i = 0; i < promocandidate.iHowManyP1s; i++) {
            if (promocandidate.P1[i].lPromoCode == lPromoCode)
                return promocandidate.P1[i];
        }
        return null;
    } // FindRegisteredPromo

    /**
     * Creates or updates the candidate Item for a group code. A new Item takes the row's VAT,
     * amount, quantity and promotion code, up to 96 items. An existing Item adds the row's amount
     * and quantity, and rows with a different VAT code are refused. In both cases the department
     * is taken from pItem_sDpt.
     */
    Item RegisterItem(Item pItem, int iGroupCode, long lPromoCode, String pszItemDiscountText) {
        int IDCP_MAX_ITEM_CANDIDATES = 96;
        String sdept = "";

        if (pItem == null) {
            if (promocandidate.iHowManyItems >= IDCP_MAX_ITEM_CANDIDATES)
                return null;
            pItem = promocandidate.Item[promocandidate.iHowManyItems];

            pItem.iGroupCode = iGroupCode;
            pItem.szDiscountText = pszItemDiscountText;

            // The slot already has its group code and text when this lookup runs, but it is
            // counted only afterwards, so a failed lookup leaves it outside the count.
            if (GetSalesValues(pItem_cVat, sdept, pItem_lAmount, pItem_lQty) > 0)
                return null;

            pItem.cVat = pItem_cVat;
            pItem.lAmount = pItem_lAmount;
            pItem.lQty = pItem_lQty;
            pItem.lPromoCode = lPromoCode;
            promocandidate.iHowManyItems++;
        }
        else //Accumulate information about same promotion codes that take part in other group codes:
        {
            // The out-fields are cleared first. If reading the VAT character then fails, ' ' is
            // compared rather than a previous row's code.
            pItem_cVat = ' ';
            pItem_lAmount = 0;
            pItem_lQty = 0;

            if (GetSalesValues(pItem_cVat, pItem_sDpt, pItem_lAmount, pItem_lQty) > 0)
                return null;

            if (pItem_cVat != pItem.cVat)
                return null; //no promotion can count VAT1 and VAT2 items together.
            pItem.lAmount += pItem_lAmount;
            pItem.lQty += pItem_lQty;
            pItem.lPromoCode = lPromoCode;
        }
        pItem.sDpt = pItem_sDpt; //do it in any case
        return pItem;
    } //Item RegisterItem

    /**
     * Looks up the row's PLU record and returns 1 when it is missing. Otherwise it fills
     * pItem_cVat from character 23 and pItem_sDpt from characters 16 to 20 of the record, takes
     * pItem_lAmount and pItem_lQty from dat, and returns 0. The results are returned in those
     * fields.
     */
    int GetSalesValues(char pcVat, String pItemsDpt, long plAmount, long plQty) {
        String vat = "";
        String barcode = "";
        String szTemp = "";

        barcode = dat.m_strPLU;
        if (lPLU.find(barcode, -1) < 1)
            return 1;

        //read cVat from it:
        try {
            lPLU.pb.charAt(23);
            pItem_cVat = lPLU.pb.charAt(23);
        } catch (Exception e) {
            ErrorLog(e);
        }
        pItem_lAmount=dat.m_lngAmount;
        try {
            pItem_sDpt = lPLU.pb.substring(16, 20);
        } catch (Exception e) {
            ErrorLog(e);
        }

        pItem_lQty=dat.m_intCount;
        return 0;
    } //int GetSalesValues

    /**
     * Linear search over the items registered in this pass; returns null when the group code has
     * none.
     */
    Item FindRegisteredItem(int uiGroupCode) {
        int i;

        for (i = 0; i < promocandidate.iHowManyItems; i++) {
            if (promocandidate.Item[i].iGroupCode == uiGroupCode)
                return promocandidate.Item[i];
        }
        return null;
    } //FindRegisteredItem

    /**
     * Finds a group's promotion code in its group record. The key is "MM", the first digit, spaces
     * and the rest of the code, 16 characters in all, so 630 ends in "30" and 12345 ends in
     * "2345". Codes of any other length than 3 or 5 digits throw inside the try and return 0. On
     * success it also loads szItemDiscountText from the record.
     */
    long GetPromoCodeFromHash(String pszDiscountText, int iGroupCode) {
        String szTemp = "";
        String szHashLine = "";
        long lPromoCode;
        String plunum = "" + iGroupCode;

        //GROUP NUMBER BLOCK:
        try {
            if (plunum.length() > 3)
                plunum = "MM" + plunum.charAt(0) + "         " + plunum.substring(1, 5);
            else
                plunum = "MM" + plunum.charAt(0) + "           " + plunum.substring(1, 3);
        }
        catch (Exception e) {
            ErrorLog(e);
            return 0; //signify that we didn't find it...
        }

        if (lPLU.find(plunum, -1) < 1) {
            return 0;
        }

        // Record layout: 16 characters skipped, 20 characters of discount text, 2 skipped, then
        // the 8-character promotion code.
        lPLU.scan(16);
        szItemDiscountText = lPLU.scan(20);
        lPLU.scan(2);
        try {
            lPromoCode = Long.parseLong(new String(lPLU.scan(8)).trim());
        }
        catch (Exception e) {
            ErrorLog(e);
            lPromoCode = 0;
        }

        return (lPromoCode);
    } // GetPromoCodeFromHash


    /**
     * Posts a manual credit line for plu at status value 64. It returns 8 when the balance plus
     * plu.crd is not positive, or when the register total plus plu.crd is below zero.
     */
    int tr_mmdsc() {
        Sales sls = null;
        int rec, ind, sc;

        sc = sc_value(plu.spf2 = 64);
        if ((tra.bal + plu.crd) <= 0)
            return (8);
        if ((reg.find(1) + plu.crd) < 0)
            return (8);

        for (ind = 0; ind < vat.length; ind++) {
            if ((rec = reg.find(7, 11 + ind)) >= 1) {
                sls = reg.sales[rec - 1][0];
                if (sls.isZero())
                    continue;
            }
        }

        itm = plu;
        GdSales.crd_line(sc);
        return 0;
    } // tr_mmdsc

    /**
     * Returns the next product index that tr_limit_dsc marked, one per call. The first of the 16
     * trlp entries with a pending count sets plu.cnt to that count, capped at trl_mmt's cnt for
     * the index, clears the mark and returns the index; 0 means none are left. For example,
     * prd_nbr 3 with a trl_mmt cnt of 2 gives plu.cnt 2.
     */
    static int tr_limit_prd() {
        int ind;
        int tind;

        for (ind = 0; ind < 16; ind++) {
            if (trlp[ind].prd_nbr > 0) {
                String urun = "" + new String(trlp[ind].urunkodu);
                tind = Integer.parseInt(urun.trim());
                plu.cnt = trlp[ind].prd_nbr;

                if (plu.cnt > trl_mmt[tind].cnt)
                    plu.cnt = trl_mmt[tind].cnt;
                trlp[ind].prd_nbr = 0;
                return (tind);
            }
        }
        return (0);
    } // tr_limit_prd

    /**
     * Turns limit-promotion thresholds into free-item gifts. When limitPromUrunVermeSettings is
     * set, its three chk_special checks must pass, and character 27 picks the base: '1' uses
     * tra.amt minus tra.lngExcludedTotal and '2' uses tra.lngExcludedTotal.
     * CPromoClass.m_lngTransactionTotal is then subtracted. A non-negative lngNetTransactionAmount
     * replaces the base, and with trlp_txt set the registered discounts are taken off.
     */
    public static void GiveLimitPromoGifts() {
        int ind = 15;
        long amt = tra.amt;
        int cn;
        String miktar;
        String urunkodu;
        int tutar;
        Gifts pGift ;

        if (Struc.limitPromUrunVermeSettings.length() > 0) {
            if(!CPromoClass.chk_special('D',Struc.limitPromUrunVermeSettings.substring(0,12)))
                return;
            if(!CPromoClass.chk_special('T',Struc.limitPromUrunVermeSettings.substring(12,20)))
                return;
            if(!CPromoClass.chk_special('G',Struc.limitPromUrunVermeSettings.substring(20,27)))
                return;

            switch (limitPromUrunVermeSettings.charAt(27)) {
                case '1':
                    amt = tra.amt - tra.lngExcludedTotal;
                    break;
                case '2':
                    amt = tra.lngExcludedTotal;
                    break;
            }
            amt -= CPromoClass.m_lngTransactionTotal;
        }

        amt = (tra.lngNetTransactionAmount < 0) ? amt : tra.lngNetTransactionAmount;

        if (trlp_txt.length() > 0)
            amt = checkConfirmFreeItems(amt);

        // Walks the 16 entries from index 15 down while amount remains, skipping entries whose
        // Promo is neither '0' nor tr_promo_type. A type 'U' entry gives amount / threshold copies
        // of its item, capped by maxFreeItemCount, and then subtracts their cost. For example,
        // 25000 against a 10000 threshold gives 2 gifts and leaves 5000 for the lower entries.
        do {

            if (trlp[ind].Promo != '0' && trlp[ind].Promo != tr_promo_type) {
                ind--;
                continue;
            }

            miktar = "" + new String(trlp[ind].miktar);
            cn = miktar.trim().length();
            if (cn <= 0)
                ind--;

            else if (amt >= Integer.parseInt(miktar) && Integer.parseInt(miktar) > 0) {
                //okay:
                if (trlp[ind].type != 'D' && trlp[ind].type != 'I' && trlp[ind].type != 'U')
                    ind--;
                else {
                    if (trlp[ind].type == 'U') {
                        boolean found = false;

                        urunkodu = "" + new String(trlp[ind].urunkodu);
                        tutar = Integer.parseInt(miktar);

                        //add free items to the promo structure
                        if (GdPrice.src_plu(editTxt(urunkodu, 16)) != 0) {
                            ind--;
                            continue;
                        }
                        // When the same barcode already has a gift entry, the count is added to
                        // that entry instead of creating a second one.
                        for (int i = 0; i < promo.iHowManyGifts; i++) {

                            if (promo.Gifts[i].szBarcode.compareTo(plu.number) == 0) {
                                found = true;
                                pGift = promo.Gifts[i];
                                pGift.lCount += (amt / tutar);
                                pGift.printMsg = trlp[ind].printMsg;
                                pGift.controlLCS = trlp[ind].controlLCS;
                                pGift.giveOffline = trlp[ind].giveOffline;
                                if (trlp[ind].maxFreeItemCount > 0 && trlp[ind].maxFreeItemCount < pGift.lCount)
                                    pGift.lCount = trlp[ind].maxFreeItemCount;
                                amt -= pGift.lCount * tutar;
                            }
                        }
                        if (!found) {
                            pGift = promo.Gifts[promo.iHowManyGifts];
                            promo.Gifts[promo.iHowManyGifts].lPromoCode = 1;
                            promo.Gifts[promo.iHowManyGifts].szGiftMsg = plu.text;
                            promo.Gifts[promo.iHowManyGifts].szBarcode = plu.number;
                            promo.Gifts[promo.iHowManyGifts].lCount = amt / tutar;
                            promo.Gifts[promo.iHowManyGifts].printMsg = trlp[ind].printMsg;
                            promo.Gifts[promo.iHowManyGifts].controlLCS = trlp[ind].controlLCS;
                            promo.Gifts[promo.iHowManyGifts].giveOffline = trlp[ind].giveOffline;
                            if (trlp[ind].maxFreeItemCount > 0 && trlp[ind].maxFreeItemCount < promo.Gifts[promo.iHowManyGifts].lCount)
                                promo.Gifts[promo.iHowManyGifts].lCount = trlp[ind].maxFreeItemCount;
                            amt -= promo.Gifts[promo.iHowManyGifts].lCount * tutar;
                            promo.iHowManyGifts++;
                        }
                    }
                    ind--;
                }
            }
            else
                ind--;
        } while (amt > 0 && ind >= 0);
    } //functional limit promo mm's

    /*
     * Limit Promosyonu ve Free Item Tipi Promosyonlar icin, indirimler
     * dusuldukten sonra kalan tutari dondurur.
     */
    public static long checkConfirmFreeItems(long amt) {
        // Example: 30000 with item discounts of 1500 and a total discount of 2000 returns 26500.
        // With nothing registered, the amount comes back unchanged.
        int countItemDisc;
        int countTotalDisc;
        ErrorLog("Limit Promosyonu Bedava Urun Kampanyasi --> Toplamdan Sonra Gelen Tutar : " + amt);
        countItemDisc = promo.iHowManyItemDiscounts;
        countTotalDisc = promo.iHowManyTotalDiscounts;
        ErrorLog("Gelen Indirim Adetleri --- Urun Indirimi : " + countItemDisc + " Adet, Dip Indirimi : " + countTotalDisc + " Adettir.");
        if (countItemDisc > 0) {
            for (int i = 0; i < countItemDisc; i++)
                amt = amt - promo.ItemDiscounts[i].Discount;
            ErrorLog("Urun Indirimlerinden Sonra Kalan Tutar : " + amt);
        }
        if (countTotalDisc > 0) {
            for (int i = 0; i < countTotalDisc; i++)
                amt = amt - promo.TotalDiscounts[i].lDiscount;
            ErrorLog("Dip Indirimlerinden Sonra Kalan Tutar : " + amt);
        }
        ErrorLog("Limit Promosyonu Bedava Urun Kampanyasi --> Indirimlerden Sonra Kalan Tutar : " + amt);
        return (amt);
    } // checkConfirmFreeItems

    /**
     * Applies limit-promotion thresholds at the total, scanning entries from index 15 down while
     * amount remains. An entry stays current as long as its threshold is still met, so it can
     * apply several times. Type 'D' adds its value to tr_totp_dscamt: threshold 10000, value 500
     * and amount 25000 apply twice for 1000 and leave 5000. Type 'U' only subtracts the cost of
     * its free items, so lower entries see what remains, and type 'I' marks a product for
     * tr_limit_prd. Returns 1 when a 'D' or 'I' entry applied.
     */
    int tr_limit_dsc(double amt) {
        String miktar;
        String urunkodu;
        int nbr, cn;
        double dSaveAmount = amt;

        int ind, tutar, rtn = 0;

        // Pending product marks are cleared first, so tr_limit_prd returns only marks made in this
        // pass.
        for (ind = 0; ind < 16; ind++) {
            trlp[ind].prd_nbr = 0;
        }

        // When the payment type is blocked, no limit discount is applied at all.
        if (tr_limit_pcheck() == 1) {
            return (0);
        }

        ind = 15;
        amt -= CPromoClass.m_lngTransactionTotal;

        do {

            miktar = "" + new String(trlp[ind].miktar);
            cn = miktar.trim().length();
            if (cn <= 0)
                ind--;

            else if (amt >= Integer.parseInt(miktar) && Integer.parseInt(miktar) > 0) {
                //okay:
                if (trlp[ind].type != 'D' && trlp[ind].type != 'I' && trlp[ind].type != 'U')
                    ind--;
                else {
                    if (trlp[ind].type == 'D') {
                        urunkodu = "" + new String(trlp[ind].urunkodu);
                        nbr = Integer.parseInt(urunkodu.trim());
                        tr_totp_dscamt += nbr;
                        amt -= Integer.parseInt(miktar);
                        rtn = 1;
                    }
                    if (trlp[ind].type == 'U') {
                        urunkodu = "" + new String(trlp[ind].urunkodu);
                        tutar = Integer.parseInt(miktar);

                        long lCount = (long) amt / tutar;

                        if ((trlp[ind].maxFreeItemCount > 0) && (trlp[ind].maxFreeItemCount < lCount))
                            lCount = trlp[ind].maxFreeItemCount;

                        if (lCount > 0)
                            amt -= lCount * tutar;
                    }
                    if (trlp[ind].type == 'I') {
                        urunkodu = "" + new String(trlp[ind].urunkodu);
                        nbr = Integer.parseInt(urunkodu.trim());
                        plu.number = new String(trlp[ind].urunkodu);
                        plu.number = "MM          10" + editTxt(plu.number, 2);
                        // A product mark is set only when the MM record exists and trl_mmt's count
                        // for its index is positive; otherwise the entry is passed over.
                        if (GdPrice.src_plu(plu.number) <= 0 && trl_mmt[nbr].cnt > 0) {
                            trlp[ind].prd_nbr++;
                            amt -= Integer.parseInt(miktar);
                            rtn = 1;
                        }
                        else
                            ind--;
                    }
                }
            }
            else
                ind--;
        } while (amt > 0 && ind >= 0);
        return (rtn);
    } //tr_limit_dsc

    /**
     * Returns 1 when limit promotions must not apply. That happens when a settings check fails, or
     * when some entries are tied to payment types and the sale is not a customer sale (code 3 or
     * 4) whose tr_promo_type matches one of them. Type 'G' also matches entries for 'A' or 'F'.
     * When every entry's type is '\0' or '0', there is no payment restriction.
     */
    int tr_limit_pcheck() {
        int ind, rtn = 0;

        if (Struc.limitPromUrunVermeSettings.length() > 0) {
            if(!CPromoClass.chk_special('D',Struc.limitPromUrunVermeSettings.substring(0,12)))
                return 1;
            if(!CPromoClass.chk_special('T',Struc.limitPromUrunVermeSettings.substring(12,20)))
                return 1;
            if(!CPromoClass.chk_special('G',Struc.limitPromUrunVermeSettings.substring(20,27)))
                return 1;
        }

        for (ind = 0; ind < 16; ind++)
            if (trlp[ind].Promo != '\0' && trlp[ind].Promo != '0')
                rtn = 1;
        if (rtn == 1) {
            if (tra.code == 3 || tra.code == 4) {
                rtn = 1;
                for (ind = 0; ind < 16; ind++) {
                    if (trlp[ind].Promo == tr_promo_type) {
                        rtn = 0;
                        break;
                    }
                    if ((trlp[ind].Promo == 'A' || trlp[ind].Promo == 'F') && tr_promo_type == 'G') {
                        rtn = 0;
                        break;
                    }
                }
            }
            else
                rtn = 1;
        }
        if (rtn == 1)
            return (1); //no valid payment type
        return (0);
    } //tr_limit_pcheck

    /**
     * Posts the pending chg amount as a 'D' record with tra.xtra as its rate text and prints it.
     * It then adds the amount to tra.amt and the promotion totals and zeroes the pending values.
     * Callers test tra.chg_amt first, so a second call has nothing to post.
     */
    static void chg_auto()
    {
        int sc;

        sc = sc_value(16);
        itm.promo_no = editRate(tra.xtra);
        itm.dpt_nbr = 0;
        Itmdc.IDC_write('D', sc, 0, itm.promo_no, tra.chg_cnt, tra.chg_amt);

        prtLine.init(' ');
        prtLine.onto(20, Mnemo.getText(23)).upto(40, editMoney(0, tra.amt)).book(3);
        lREG.read(reg.find(4, sc), -1);
        prtLine.init(lREG.text).upto(25, itm.promo_no).upto(40, editMoney(0, tra.chg_amt)).book(3);

        tra.amt += (tra.chg_amt);
        Promo.updateTotals( (tra.chg_amt));
        tra.chg_cnt = 0;
        tra.chg_amt = 0;
    } //chg_auto

    /**
     * Posts the pending discount tra.dsc_amt as a 'J' record and prints it. When tra.slip and
     * ctl.mode are both 0, the CMOS discount total is reduced by the discount first. Each rebate
     * site's share, taken from addSales(-sub_sls), is printed with the lower of the site and
     * transaction rates and moved into the site's subtotal fields. The pending discount then moves
     * into tra.amt and is zeroed.
     */
    static void dsc_auto()
    {
        int sc, sit;

        sc = sc_value(tra.spf2);
        if (tra.slip == 0 && ctl.mode == 0)
            CMOSRecord.DiscountTotal -= tra.dsc_amt;
        Itmdc.IDC_write('J', sc, 0,
            editRate(tra.rate), tra.dsc_cnt, tra.dsc_amt);
        prtLine.init(' ');
        prtLine.onto(20, Mnemo.getText(23)).upto(40, editMoney(0, tra.amt)).book(3);

        lREG.read(reg.find(3, sc), -1);
        prtLine.init(lREG.text).book(3);

        for (sit = 0; sit < rbt.length; sit++) {
            TableRbt ptr = rbt[sit];
            itm.amt = ptr.addSales(-ptr.sub_sls);
            if (itm.amt == 0)
                continue;
            // Rate example: a site rate of 50 with a transaction rate of 100 prints 50.
            itm.rate = (ptr.rate < tra.rate) ? ptr.rate : tra.rate;
            prtLine.init(Mnemo.getText(58)).upto( 17, editDec(itm.amt, tnd[0].dec)).upto(
                25, editRate(itm.rate)).upto(40, editMoney(0, ptr.amt));
            prtLine.onto(1, editNum(sit, 1)).book(3);
            ptr.sub_amt += (ptr.amt);
            ptr.sub_sls += itm.amt;
            ptr.amt = 0;          } //for all sites
        tra.amt += (tra.dsc_amt);
        Promo.updateTotals( (tra.dsc_amt));
        tra.dsc_cnt = 0;
        tra.dsc_amt = 0;
    } //dsc_auto

    /**
     * Applies department and site rebates and points after the total. It is skipped when ctl.mode
     * is 4 or bit 8 of tra.spf1 is set. The first loop visits each department with net sales and
     * the second visits each rebate site with a subtotal. Each may post points and, when
     * Match.rbt_total matches a rule, a discount added to tra.amt. The net change goes to
     * Promo.updateTotals before the balance is refreshed.
     */
    static void rbt_auto() {
        int ind;
        int sc;
        long total = tra.amt;

        if (ctl.mode == 4 || (tra.spf1 & 8) > 0)
            return;
        itm.spf3 = sc_value(32);
        itm.dpt = 0;
        // The post-increment test makes itm.dpt run from 1 to the number of departments inside the
        // body, which is why the key index is itm.dpt - 1.
        while (itm.dpt++ < dpt.key.length) {
            Sales sls = dpt.netSales(itm.dpt);
            if ((itm.amt = sls.total) == 0)
                continue; //no net sls for this
            mxm = new Itemdata();
            itm.prpnt = 0;
            itm.dpt_nbr = dpt.key[itm.dpt - 1];
            itm.number = "SD          " + editKey(itm.dpt_nbr, 4);
            getMemdpt(itm.dpt);
            itm.flag = dlu.flag;
            itm.sit = dlu.sit;
            itm.vat = dlu.vat;
            itm.spf2 = Match.rbt_total(lRLU) | Match.rbt_total(lCGR) | Match.rbt_total(lCIN);
            itm.pnt = pts_valid((itm.amt < 0) ? -itm.prpnt : itm.prpnt);

            if (itm.pnt != 0) {
                sc = sc_points(1);
                accumPts(sc, itm.pnt, itm.amt);
                Itmdc.IDC_write('G', sc, 0, itm.number, itm.pnt, itm.amt);
                prtLine.init(mxm.qual).book(3);
                prtLine.init(editKey(itm.dpt_nbr, 4)).upto( 17, editDec(itm.amt, tnd[0].dec)).onto(20,
                    editPoints(itm.pnt, false)).book(3);
                showPoints(tra.pnt += itm.pnt);
            }
            if (itm.spf2 == 0)
                continue;
            // The discount takes its sign from the sales, and itm.cnt takes the opposite sign of
            // itm.dsc.
            itm.dsc = (itm.amt < 0) ? -itm.crd : itm.crd;
            itm.cnt = -signOf(itm.dsc);

            accumReg(4, itm.spf3, itm.cnt, itm.dsc);

            accumTax(10, itm.vat, 0, itm.dsc);
            if (itm.rate == 0)
                itm.promo_no = "";
            else
                itm.promo_no = editRate(itm.rate);
            Itmdc.IDC_write('D', itm.spf3, 0, itm.promo_no, itm.cnt, itm.dsc);
            prtLine.init(mxm.text).book(3);
            prtLine.init(editKey(itm.dpt_nbr, 4) + vat[itm.vat].text.substring(4, 7)).upto(
                17, editDec(itm.amt, tnd[0].dec)).upto(25, itm.promo_no).upto(40,
                    editMoney(0, (itm.dsc)));
            prtLine.book(3);
            tra.amt += (itm.dsc);
            if (itm.sit > 0)
                vat[itm.vat].tld_amt += itm.dsc;
            if ((itm.flag & 0x10) == 0)
                rbt[itm.sit].pts_sls += (itm.dsc);
        } //while all depts
        itm.sit = 0;
        while (itm.sit < rbt.length) {
            TableRbt ptr = rbt[itm.sit];
            mxm = new Itemdata();
            itm.prpnt = itm.dpt_nbr = 0;
            itm.number = "SI" + editTxt(itm.sit, 14);
            if ((itm.amt = ptr.addSales(ptr.sub_amt)) != 0) {
                itm.spf2 = Match.rbt_total(lRLU) | Match.rbt_total(lCGR) | Match.rbt_total(lCIN);
                itm.pnt = pts_valid((itm.amt < 0) ? -itm.prpnt : itm.prpnt);
                if (itm.pnt != 0) {
                    sc = sc_points(1);
                    accumPts(sc, itm.pnt, itm.amt);
                    Itmdc.IDC_write('G', sc, 0, itm.number, itm.pnt, itm.amt);
                    prtLine.init(mxm.qual).book(3);
                    prtLine.init(Mnemo.getText(58)).upto( 17, editDec(itm.amt, tnd[0].dec)).onto(1,
                        editNum(itm.sit, 1)).onto(20, editPoints(itm.pnt, false))
                        .book(3);
                    showPoints(tra.pnt += itm.pnt);
                }
                if (itm.spf2 != 0) {
                    itm.dsc = (itm.amt < 0) ? -itm.crd : itm.crd;
                    itm.cnt = -signOf(itm.dsc);
                    accumReg(4, itm.spf3, itm.cnt, itm.dsc);
                    if (itm.rate == 0)
                        itm.promo_no = "";
                    else
                        itm.promo_no = editRate(itm.rate);
                    Itmdc.IDC_write('D', itm.spf3, itm.sit, itm.promo_no, itm.cnt,
                        itm.dsc);
                    prtLine.init(mxm.text).book(3);
                    prtLine.init(Mnemo.getText(58)).upto( 17, editDec(itm.amt, tnd[0].dec)).onto(1,
                        editNum(itm.sit, 1)).upto(25, itm.promo_no).upto(40,
                            editMoney(0, (itm.dsc)));
                    prtLine.book(3);
                    tra.amt += (itm.dsc);
                    // itm.dec is the discount's ratio to the site's sales net of its subtotal,
                    // scaled by 10000. It is spread over the VAT rates that have sales, and the
                    // last such rate takes whatever rounding leaves, so the VAT parts add up to
                    // the site's discount.
                    itm.dec = (int)roundBy(itm.dsc * 10000 / (itm.amt - ptr.sub_amt),10);

                    for (ind = 0; ind < vat.length; ind++) {
                        if (ptr.sls[ind] == 0)
                            continue;
                        itm.amt = roundBy(itm.dec * ptr.sls[ind], 1000);
                        accumTax(10, ind, 0, itm.amt);
                        ptr.sls[ind] += itm.amt;
                        if (itm.sit > 0)
                            vat[ind].tld_amt += itm.amt;
                        itm.dsc -= itm.amt;
                        itm.tnd = ind;
                    } //for all vats on site
                    // itm.tnd is reused to hold the last VAT index handled, and that index
                    // receives the remainder.
                    accumTax(10, itm.tnd, 0, itm.dsc);
                }
            }
            itm.sit++;
        }
        Promo.updateTotals( (tra.amt - total));
        Promo.setTransactionAmount();
        tra_balance();
    } //rbt_auto

    /**
     * Prints the VAT breakdown at the end of a completed sale and writes a 'V' record for each VAT
     * rate with sales. For an invoice with a 41-series register, the gross amount is booked to the
     * invoice totals with the tax ID. Otherwise the 51-series amount is subtracted,
     * vat[ind].collect computes the tax, and the tax is posted to the 1-series register. Each tax
     * amount is added to tra.amt, and any difference left between tra.bal and tra.amt is posted as
     * a discount at status value 128.
     */
    static void vat_auto()                  //itemize dept net sales
    {
        Sales sls;
        int ind, rec, sc;

        prtLine.init(Mnemo.getText(55)).upto(40, editMoney(0, tra.amt)).book(3);
        if ((tra.spf3 & 1) > 0) {
            prtDwide(19, Mnemo.getMenu(49));
            if (tra.taxidn.length() > 0)
                prtLine.init(Mnemo.getText(43)).onto(20, tra.taxidn).book(3);
        }
        for (ind = 0; ind < vat.length; ind++) {
            if ((rec = reg.find(7, 11 + ind)) >= 1) {
                sls = reg.sales[rec - 1][0];
                if (sls.isZero())
                    continue;
            }
            else
                continue;

            itm = new Itemdata();
            itm.cnt = sls.items;
            itm.amt = sls.total;
            itm.number = editRate(vat[ind].rate);
            Itmdc.IDC_write('V', ind, 1, itm.number, itm.cnt, itm.amt);

            if ((tra.spf3 & 1) > 0 && reg.find(7, 41 + ind) > 0) //invoice
            {
                itm.dsc = 0;
                accumReg(7, 41 + ind, itm.cnt, itm.amt);
                Itmdc.IDC_write('V', ind, 4, tra.taxidn, itm.cnt, itm.amt);
            }
            else {
                rec = reg.find(7, 51 + ind);
                sls = (rec > 0) ? reg.sales[rec - 1][0] : new Sales();
                itm.amt -= sls.total;
                itm.dsc = vat[ind].collect(itm.amt);
                accumReg(7, 1 + ind, itm.cnt, itm.dsc);
                Itmdc.IDC_write('V', ind, 0, itm.number, itm.cnt, itm.dsc);
                if (!sls.isZero())
                    Itmdc.IDC_write('V', ind, 5, itm.number, sls.items, sls.total);
            }
            itm.text = vat[ind].text.substring(0, 8) + editRate(vat[ind].rate);
            prtLine.init(' ').upto(25, itm.text).onto(0, editDec(itm.amt, tnd[0].dec).trim()).upto(40, editMoney(0,
                itm.dsc)).book(3);
            tra.amt += (itm.dsc);
        } //for all vats

        // This step brings tra.amt up to tra.bal; a zero difference posts nothing.
        itm.dsc = tra.bal - tra.amt;
        if (itm.dsc == 0)
            return;

        sc = sc_value(128);
        accumReg(4, sc, itm.cnt = signOf(itm.dsc), itm.dsc);
        Itmdc.IDC_write('D', sc, 0, "", itm.cnt, itm.dsc);
        tra.amt += (itm.dsc);
    } //vat_auto

    /**
     * Starts a new item with empty item and long-barcode data. Lock bit 0x10 is dropped and the
     * authorisation display refreshed only when bit 0 of optAuth is clear, bit 0x10 of the lock is
     * set and bit 4 of the lock is clear.
     */
    static int itm_clear() {
        itm = new Itemdata();
        Struc.PressedQuantityOnProductSale = false;
        longBarcode = new LongBarcode();

        if (   ((input.optAuth&1)==0)
            && ((input.lck&0x10)>0)
            && ((input.lck&4)==0)
            )
        {
            input.lck&=(~0x10);
            showAutho();
        }

        KONL__AutomaticTender=0;
        return 0;
    } //itm_clear

    /**
     * Resets everything for a new transaction: the terminal handshake, customer and card state,
     * promotion and cash-promotion state and flags, then new tra, cus, ecn, itm and mxm objects,
     * and finally the cashier display. With recallAllCommends set it only clears that flag and
     * redraws, leaving the current transaction as it is.
     */
    static int tra_clear() {
        int sts;

        if ( isTouchScreenEnabled )
        {
            input.keyLock(2);
        }

        if (recallAllCommends) {
            recallAllCommends = false;
            sts = showMinus(false);
            return sts;
        }
        moneyVisaStart = false;
        ykbpos.stickerNumberRequest = false;
        promo_x2 = new Promotion(); // this is neccessary for each new transaction
        moneyOdemeFlag_x2 = false;

        longBarcode = new LongBarcode();
        longBarcodeList = new Vector<>();
        fisAltiMesaji = "";
        limitAsimiFlag = false;
        eFaturaFlag = 0;
        eFaturaIsOpened = false;

        checkAgeOfCustomerFlag = 0;
        verifyPrintingLineFlag = true;
        try {
            ykbpos.SendAck(4);
        }
        catch (Exception e) {
            ErrorLog(e);
        }
        // tra is still the old transaction at this point. It is replaced further down, so checks
        // of its fields must stay above that replacement.
        if ( tra.BravaCardCode > 0 )
        {

            try {
                ykbpos.SwitchPos(-1);
                ykbpos.SendAck(4);
            }
            catch (Exception ae) {
                ErrorLog(ae);
            }
        }

        hediyemKartOdemeFlag = false;
        IninalState = false;
        CustomerSaleWithStickerCard = false;
        intAskVerde = 0;

        customerInformation = new CustomerInformation();
        musteri_print = new String();
        musteri_ekran = new String();
        musteri_kasiyer = new String();
        musteri_paro = new String();
        musteri_kayit = new String();
        itunes_message = "";

        Struc.mflogo = false;
        MigEFT.notPrintedSlipCount = 0;
        MigEFT.notPrintedSlipInfo = new YkbSlipInfo[100];
        MigEFT.auth = new YkbMessage();
        if(intMEFT__VoidActive == 1)
        {
            MigEFT.PrintSignatureSlip();
        }
        intMEFT__EODActive = 0;
        MigEFT.ClearTrackData();

        tmp_ctl_tran = 0;
        tr_tra_catalog = 0;
        tr_tra_void = 0;
        tr_lcs_data = "";
        tr_sub_total = 0;
        tr_dsc_auto = 0;
        flag_total = false;
        flag_aratop_kont = false;
        flag_paro_mu = true;
        Struc.clear_flag();
        Moneybox.MBinfos.setUsableAmount("");
        lCashPromoAmount = 0;
        lCashPromoMaxDsc = 0;
        lCashPromoApplied = 0;
        szCashPromoNumber = "";
        isFirstChequeNumberEntered = false;
        flag_ind_cek = false;
        ind_cek_idc = false;

        flag_paro_hes = false;
        promo.ClearPromo();

        Struc.paro.Clear_Verde_Obj();

        PARO_ApplyTenderDiscount = 0;
        CMOSRecord.ReadCmos();
        // When the 4 bit of the lock is set, the low five bits are kept; otherwise the low four.
        // 0x3F becomes 0x1F, and 0x1B, whose 4 bit is clear, becomes 0x0B.
        input.lck = input.lck & ((input.lck & 4) > 0 ? 31 : 15);
        if (input.optAuth > 1 && (((input.optAuth & 1) > 0) || ctl.ckr_nbr < 1))
            input.lck &= ~0x10;

        event.dpos = tnd[0].dec;
        tra = new Transact();
        cus = new Customer();
        ecn = new PayCards();
        itm = new Itemdata();
        pit = null;
        mxm = new Itemdata();

        // Cashier numbers of 800 and above take the alternative event path and a different prompt.
        if (ctl.ckr_nbr > 0) {
            if (ctl.ckr_nbr < 800) {
                dspLine.init(Mnemo.getInfo((ctl.mode > 0) ? ctl.mode + 17 : 53));
                if (tnd[0].limit > 0 && ctl.money > tnd[0].limit)
                    input.lck |= 0x20;
            }
            else {
                event.nxt = event.alt;
                dspLine.init(Mnemo.getText(2));
            }
        }
        else {
            dspLine.init(Mnemo.getInfo(0));
        }

        showAutho();
        showHeader(ctl.ckr_nbr > 0);
        sts = showMinus(false);
        return sts;
    } //tra_clear

    /**
     * Computes the payable balance as amount plus pending discount plus pending chg amount. With
     * options[0] above 0 and tra.mode 1, the VAT still to be collected on non-invoice rates is
     * added, and the sum is rounded through roundBy with options[0]. The balance is then shown.
     */
    static void tra_balance() {
        long amt;

        int opt = options[0];

        tra.bal = tra.amt + tra.dsc_amt + tra.chg_amt;
        if (opt > 0 && tra.mode == 1) {
            for (int ind = 0; ind < vat.length; ind++) {
                int rec;
                if ((rec = reg.find(7, 11 + ind)) >= 1) {
                    Sales sls = reg.sales[rec - 1][0];
                    if (sls.isZero())
                        continue;
                    else if ((tra.spf3 & 1) > 0 && reg.find(7, 41 + ind) > 0) //invoice
                        continue;
                    else {
                        amt = sls.total;
                        if ((rec = reg.find(7, 51 + ind)) > 0)
                            amt -= reg.sales[rec - 1][0].total;
                        tra.bal += vat[ind].collect(amt );
                    }
                }
            }
            tra.bal = roundBy(tra.bal * opt, opt);
        }
        mon.clock = -1;
        hdrLine.init(Mnemo.getText((tra.spf3 & 1) > 0 ? 55 : 24));
        hdrLine.upto(20, editMoney(0, tra.bal)).show(0);

        hdrLine.show(13);
    } //tra_balance

    /**
     * Posts the finished transaction to the register totals; stat is 1 when bit 4 of tra.spf1 is
     * set. Mode 0 posts to register 45 plus 2 for code 6 plus stat. Mode 1 posts the sale total,
     * then either register 4 for code 7 or the activity slot ctl.time / 100 (1435 gives 14), then
     * negative totals to register 2, and then register 41 plus 2 when bit 8 is set plus stat. VAT
     * itemisation follows when options[0] is positive.
     */
    static void tra_total() {
        int stat = (tra.spf1 & 4) > 0 ? 1 : 0;

        if(tra.mode <= 1) tra.tnd = 1;
        showTotal(0);
        tra.jrn = lJRN.getSize();
        if (tra.mode == 0)
            accumReg(8, 45 + (tra.code == 6 ? 2 : 0) + stat, tra.cnt, tra.amt);
        if (tra.mode == 1) {
            accumReg(8, 1, tra.cnt, tra.amt);
            if(tra.code ==7)
                accumReg(8, 4, tra.cnt, tra.amt);
            else
                accumAct(ctl.time / 100, tra.cnt, tra.amt);
            if (tra.amt < 0)
                accumReg(8, 2, tra.cnt, tra.amt);
            accumReg(8, 41 + ((tra.spf1 & 8) > 0 ? 2 : 0) + stat, tra.cnt,
                tra.amt);
            if (options[0] > 0)
                vat_auto();
        } //completed
    } //tra_total

    /**
     * Ends promotion tracking for sales with code below 5 and prints the trailer. A completed
     * transaction with options[0] at 0 prints the VAT lines first and uses trailer 1.
     */
    static int tra_finish() {
        oplLine.init(' ');
        if (tra.code < 5)
            Promo.endTransaction();
        if (tra.mode > 0 && options[0] == 0) {
            GdRegis.vat_print();
            return ((GdRegis.prt_trailer(1)));
        }
        return ((GdRegis.prt_trailer(2)));
    } //tra_finish

    /**
     * Records cnt and sec_diff of tra.tim in register 9, using entry 4 when tra.mode is above 1
     * and entry 5 otherwise. It opens the transaction header first when no transaction is active.
     */
    static void tra_profic(int cnt) {
        int sc, rec;
        if (!tra.isActive())
            GdRegis.set_tra_top();
        sc = (tra.mode > 1) ? 4 : 5;
        rec = reg.find(9, sc);
        if (rec > 0)
            reg.sales[rec - 1][0].set(cnt, sec_diff(tra.tim));
    } //tra_profic

    /**
     * Logs the first entry of each discount source that has any. When no source has anything, it
     * logs a single fixed line instead.
     */
    static void LogDiscount() {
        if (VERDE__objPromoInfo.iHowManyItemDiscounts > 0)
            ErrorLog("[TOPLAM INDIRIM]:PARO URUN INDIRIMI:" + VERDE__objPromoInfo.iHowManyItemDiscounts + "  ILK IND TUTARI:" + VERDE__objPromoInfo.ItemDiscount[0].Discount + "  BARKOD:" + VERDE__objPromoInfo.ItemDiscount[0].Barcode);
        if (VERDE__objPromoInfo.lTotalDiscount > 0)
            ErrorLog("[TOPLAM INDIRIM]:PARO TOPLAM INDIRIMI:" + VERDE__objPromoInfo.lTotalDiscount);

        if (discountedItems.DiscountCount > 0)
            ErrorLog("[TOPLAM INDIRIM]:PROMG URUN INDIRIMI:" + discountedItems.DiscountCount + " ILK IND TUTARI:" + discountedItems.lngDiscountAmount[0] + "  BARKOD:" + discountedItems.strPLU[0]);
        if (totalDiscounts.DiscountCount > 0)
            ErrorLog("[TOPLAM INDIRIM]:PROMG TOPLAM INDIRIMI:" + totalDiscounts.lngDiscountAmount[0]);
        if (tr_totp_dscamt > 0)
            ErrorLog("[TOPLAM INDIRIM]:LIMIT PROMOSYONU:" + tr_totp_dscamt + "  AMOUNT:" + tra.tr_dscamt);

        if (promo.iHowManyItemDiscounts > 0)
            ErrorLog("[TOPLAM INDIRIM]:CAPRAZ PROMOSYON URUN INDIRIMI:" + promo.iHowManyItemDiscounts + "  ILK IND TUTARI:" + promo.ItemDiscounts[0].Discount + "  BARKOD:" + promo.ItemDiscounts[0].szBarcode);
        if (promo.iHowManyTotalDiscounts > 0)
            ErrorLog("[TOPLAM INDIRIM]:CAPRAZ TOPLAM INDIRIMI:" + promo.iHowManyTotalDiscounts + "  ILK IND:" + promo.TotalDiscounts[0].lDiscount);

        if (VERDE__objPromoInfo.iHowManyItemDiscounts <= 0 && VERDE__objPromoInfo.lTotalDiscount <= 0 && discountedItems.DiscountCount <= 0 && totalDiscounts.DiscountCount <= 0 && tr_totp_dscamt == 0 && promo.iHowManyItemDiscounts == 0 && promo.iHowManyTotalDiscounts == 0)
            ErrorLog("[TOPLAM INDIRIM]:L\u0130M\u0130T PROMOSYONU");
    } // LogDiscount

    /**
     * Action 0 clears the transaction.
     */
    @Override
    int action0(int spec) {
        return tra_clear();
    } //action0

    /**
     * Starts special transactions. Specs 999, 110 and 13 are handled before any check, and the
     * rest are refused while another mode or customer state is open. Specs 0 and 2 open a
     * transaction that sets status bit 4 or 8 in tra.spf1, with a reason code, an original receipt
     * barcode and, for online refunds, a remote lookup. Spec 4 checks a dispose, 6 turns on an
     * invoice and 9 starts a catalog flow. Returns 0 on success and a status code otherwise.
     */
    @Override
    int action1(int spec) {
        int sc_sys, sts, ind, sc_code;

        if (spec == 999) {
            return 7;
        }

        if (spec == 110) {
            return  MTProcesses.Start();
        }
        if(spec == 13) {
            return  CashOutflowProcesses.Start();
        }

        if(NewShoppingOption.ProcessOK() || !startOfSales || orderSlsViaTel || Struc.EArchive.isOpened || eFaturaFlag > 0 || tra.slip > 0)
        {
            return 7;
        }

        if (spec == 114) {
            return  StaffProcesses.forwardToInvoiceFlow() ? 0 : 5;
        }

        if (spec == 115) {
            return  FoodCard.startProcesses();
        }

        if (GamesOfChance.isProjectActive() && spec == 117) {
            return  GamesOfChance.startProcesses()? 0 : 5;
        }

        int tempSpec = 0;
        tempSpec = spec;

        if(spec == 10) { // price difference (online refund)

            // Spec 10 continues as spec 2 when OnlineRefundType is 2 or 3. tempSpec keeps 10, so
            // the price-difference checks below still apply.
            if (OnlineRefundType == 2 || OnlineRefundType == 3) {
                spec = 2;
            } else {
                ErrorLog("Fiyat farki - parametrik engel ");
                return 7;
            }

        }

        if(ManageRolloutSituation.InUse_CaprazFisFatCagirBilgileri && caprazFisFatCagirBilgileri.tran > 0){
            if(!ManageRolloutSituation.InUse_CaprazFisFatCagirBilgileri || !(ctl.tran-1 == caprazFisFatCagirBilgileri.tran && tra.code == 0 && spec == 4 && tra.amt == 0)){
                if (tra.slip > 0)
                    return 7;
            }
        }

        // A transaction already marked by tr_tra_void or tr_tra_catalog blocks a new special
        // transaction, and so does a started customer sale unless the spec is 4.
        if (tr_tra_void != 0 || tr_tra_catalog != 0 || (startedCustomerSaleControl() && spec != 4)) {
            Mnemo.setInfo(99, "ISLEM HATALIDIR, BASLATILAMAZ !");
            return 99;
        }


        if ((sts = pre_valid(16)) > 0)
            return (sts);

        // Spec 1 is refused. Spec 0 uses status bit 4 and spec 2 uses bit 8, the latter only while
        // tra.spf1 is still 0. A bit that is already set refuses the spec.
        if (spec < 3) {
            if (spec == 1)
                return 7;
            if (spec < 2) {
                sc_sys = 4;
            }
            else if (tra.spf1 > 0)
                return 5;
            else
                sc_sys = 8;
            if ((tra.spf1 & sc_sys) > 0)
                return (5);
            // A refusal from sc_checks is ignored when _DEBUG_ is set.
            if ((sts = sc_checks(2,
                (sc_code = sc_value(sc_sys)))) > 0 && _DEBUG_ == false)
                return sts;
            // The reason prompt is skipped for price differences and when a status bit is already
            // set. The reason-table entry is then cleared so no reason line prints.
            if ((tempSpec == 10) || tra.spf1 > 0)
            {
                rcd_tbl[sc_code - 1] = 0;
            }
            else if ((sts = Match.chk_reason(sc_code)) > 0)
                return sts;

            // An online return applies to a price difference, or to spec 2 when OnlineRefundType
            // is 1 or 3.
            boolean onlineReturnOK = tempSpec == 10 || (tempSpec == 2 && (OnlineRefundType == 1 || OnlineRefundType == 3) );
            if (onlineReturnOK) {
                onlineRefund = new OnlineRefund();
                ErrorLog("Online Iade - Online Iade Baslatildi.");
                onlineRefundflag = true;
            }
            input.reset(""); //clear pending input
            input.init(0, 20, 0, 0);


            // The original receipt is requested before the online lookup, because the lookup uses
            // the barcode stored in onlineRefund.refundBarcode.
            GetOriginalVoidReceipt(tempSpec);


            if(onlineReturnOK) {
                try {
                    onlineIadeKontrolsuzIdc = onlineRefundflag;
                    try {
                        if ( tempSpec == 10 && OnlineRefundType > 1 ) {
                            GdCusto.onlineRefundGetLcsMessage(onlineRefund.refundBarcode, "MFF0");
                        }
                        else if (OnlineRefundType == 1 || OnlineRefundType == 3)
                            GdCusto.onlineRefundGetLcsMessage(onlineRefund.refundBarcode, "MG00");

                        GdCusto.fillCustomerInfosOnlineRefund();

                        // For a price difference only onayDurumu "0" continues. For other online
                        // returns, "1" and any other non-null value other than "0" stop, while
                        // null falls through.
                        if (tempSpec == 10 && !"0".equals(onlineRefund.onayDurumu)) {
                            ErrorLog("Fiyat farki - cevap alinamadi ");
                            onlineRefundflag = false;
                            onlineIadeKontrolsuzIdc = false;
                            return panel.clearLink("F\u0130YAT FARKI \u0130\u015eLEM\u0130NE DEVAM EDEMEZS\u0130N\u0130Z", 1);
                        }

                        if ("1".equals(onlineRefund.onayDurumu)) {
                            ErrorLog("Online \u0130ade - Referans Barkodu Onaylanmadi : Barkod : " + onlineRefund.refundBarcode);
                            onlineRefundflag = false;
                            onlineIadeKontrolsuzIdc = false;
                            return panel.clearLink(onlineRefund.screenMessage, 1);
                        } else if ((onlineRefund.onayDurumu != null && !"0".equals(onlineRefund.onayDurumu))) {
                            ErrorLog("Online \u0130ade - Mg00 Lcs Hatasi : Barkod : " + onlineRefund.refundBarcode);
                            onlineRefundflag = false;
                            onlineIadeKontrolsuzIdc = false;
                            return panel.clearLink("LCS B\u0130LG\u0130LER\u0130 ALINAMADI", 1);
                        }

                        GdCusto.setCustomerInfosOnlineRefund();

                    } catch (Exception e) {
                        ErrorLog("Online Iade - MG00 Mesaji Asamasinda Hata");
                        ErrorLog(e);
                    }
                } catch (Exception e) {
                    ErrorLog("Online Iade - Online Iade Baslatilirken Hata.");
                    ErrorLog(e);
                }
            }

            // Without a slip, group[2].action6(2) must succeed; on failure the online-refund and
            // void flags are undone.
            if(tra.slip == 0) {
                tr_tra_void = 1;
                if ((sts = Action.group[2].action6(2)) > 0) {
                    onlineRefundflag = false;
                    tr_tra_void = 0;
                    return sts;
                }
            }

            // processType "2" switches the online return to efaturaIslemleriOnlineRefund.
            if(onlineRefundflag && "2".equals(onlineRefund.processType)) {
                try {
                    GdCusto.efaturaIslemleriOnlineRefund();

                    ErrorLog("Online \u0130ade Efatura Modu");
                } catch (Exception e) {
                    ErrorLog("Online \u0130ade - Efatura Modu Barkod Girisinde Hata");
                    ErrorLog(e);
                }
            }

            // The status bit is stored only now, after every refusal point has passed.
            tra.spf1 |= sc_sys;
            GdSales.itm_reason(sc_code, itm.amt - itm.pos);
            tr_tra_void = 1;
            if (!tra.isActive())
                GdRegis.set_tra_top();
            // The title is different when a return receipt has already been printed.
            if (SlipStationDefines.AnyReturnReceiptPrinted)
                prtLine.init('>' + Mnemo.getMenu(45)).type(16);
            else
                prtTitle(43 + spec);
            prtLine.init(' ').book(3);
            // The reason line reads its text from lRCD.pb at position 8. If that fails, only the
            // reason code is printed.
            if (rcd_tbl[sc_code - 1] > 0) {
                try {
                    prtLine.init(Mnemo.getText(12)).upto( 17, editReason(sc_code)).onto(20, ": " + lRCD.pb.substring(8)).book(3);
                    prtLine.init(' ').book(3);
                } catch (Exception e) {
                    prtLine.init(' ').book(3);
                    prtLine.init(Mnemo.getText(12)).upto( 17, editReason(sc_code)).book(3);
                }
            }
            if(isLCSOnlineForMMINFO && tr_tra_void == 1 && mustBeStartedCustSale){
                prtLine.init("#" + moneyClubCardNumberMasked).book(3);
                prtLine.init(' ').book(3);
                dspLine.init("#" + moneyClubCardNumberMasked).show(1);
            }
        }

        // VOID SALE
        if (spec == 3)
            return 7;
        // dispose
        if (spec == 4) { //dispose suspended trans
            // Dispose is refused when ctl.mode is above 0 or the code is above 4. The status is 11
            // without bits and 12 with bits. Bit 8 without bit 4 raises it to 13, and bits 8 and 4
            // together refuse.
            if (ctl.mode > 0 || tra.code > 4)
                return 7;
            sc_sys = (tra.spf1 > 0) ? 12 : 11;
            if ((tra.spf1 & 8) > 0)
                if ((tra.spf1 & 4) > 0)
                    return (5);
                else
                    sc_sys += 1;
            if ((sts = sc_checks(8, sc_sys)) > 0)
                return sts;
            dspLine.init(Mnemo.getMenu(event.dec));
        }

        //PURCHASE ORDER
        if (spec == 6) {
            // An invoice needs the invoice bit not already set, tra.stat of at least 2 and
            // options[0] of at least 1.
            if ((tra.spf3 & 1) > 0)
                return (5);
            if (tra.stat < 2)
                return 7;
            if (options[0] < 1)
                return 7;
            tra.spf3 |= 1;
            if (!tra.isActive())
                GdRegis.set_tra_top();
            prtTitle(event.dec);
        }

        //CATALOG SALE
        if (spec == 9 && Struc.tr_catalog_sales == 0)
            return 7; //no catalog sale
        if (spec == 9) {
            dspLine.init(Mnemo.getMenu(event.dec));
            if (tra.slip == 0) {
                tahsilatInput = true;

                if ((sts = Action.group[2].action6(9)) > 0)
                    return sts;
            }

            tr_tra_catalog = 1;
            prtTitle(event.dec);

            // Only catalog kind 1 is handled. It stops when the transaction already has status
            // bits or a tender. Otherwise the menu, or a pending invoice flow that picks 93, sets
            // tr_tra_catalog, and that choice is routed below.
            switch (Struc.tr_tra_catalog) {
                case 1: {
                    if (Struc.tra.spf1 > 0 || Struc.tra.spf2 > 0 || Struc.tra.spf3 > 0 || Struc.tra.tnd > 0)
                        break;
                    if (NewInvoiceFlow.ContinueInvoiceProcesses) {
                        tr_tra_catalog = 93;
                    } else {
                        GdTndrs.TRCT__DisplayMainMenu();
                    }

                    ErrorLog("Tahsilat secimi : " + tr_tra_catalog);

                    if (NewLoadingMoneyFlow.NewFlowActive()) {
                        ErrorLog("Kartlara Coklu Yukleme (Yeni Yapi) Adimi Secildi...");
                        // Routing pattern used for several choices: read the alternative event
                        // table and walk its entries until one has the wanted key. Then clear
                        // input.num and run group[act / 10].exec(); no match returns 5.
                        ind = event.read(event.alt);
                        ind = event.next(ind);
                        while (event.key > 0) {
                            if (event.key == tr_tra_catalog) {
                                input.num = 0;
                                return (group[event.act / 10].exec());
                            }
                            ind = event.next(ind);
                        }
                        ErrorLog("EVENT.TBL Dosyasi Hatali Olabilir !!!");
                        return 5;
                    }


                    if (tr_tra_catalog == 93 || tr_tra_catalog == 96) {
                        ind = event.read(event.alt);
                        ind = event.next(ind);
                        while (event.key > 0) {
                            if (event.key == tr_tra_catalog) {
                                input.num = 0;
                                return (group[event.act / 10].exec());
                            }
                            ind = event.next(ind);
                        }
                        return 5;
                    }
                    else if (tr_tra_catalog == 95) {
                        // A failed credit card payment is aborted through AbortCreditCardPayment,
                        // and either way the next event becomes 70.
                        int ret = -1;
                        try {
                            ret = GdTndrs.CreditCardPayment();
                        }
                        catch (Exception e) {
                            ErrorLog(e);
                        }

                        ErrorLog("Kredi Karti Borc Odemesi Islem Sonucu : " + ret);
                        if (ret != 0) {
                            AbortCreditCardPayment();
                        }
                        event.nxt = 70;
                        return 0;
                    }
                    else if (tr_tra_catalog == 97) {
                        // Choice 97 leaves the routing, so items can be scanned in the current
                        // transaction.
                        if (Struc.endlessAisleSubMenuList.size() > 0)
                            endlessAisleBarcode.showSubMenus();
                        endlessAisleBarcode.isThisEndlessAisle = true;
                        ErrorLog("Katalog Tahsilat Secildi. Urunler Okutulmaya Hazirdir...");
                        break;
                    }

                    else if (tr_tra_catalog == LoadingMoneyForCompanies.CatalogNumber) {
                        ErrorLog("Cesitli Firmalara Ait Kartlara Para Yukleme Adimi Secildi...");
                        ind = event.read(event.alt);
                        ind = event.next(ind);
                        while (event.key > 0) {
                            if (event.key == tr_tra_catalog) {
                                input.num = 0;
                                return (group[event.act / 10].exec());
                            }
                            ind = event.next(ind);
                        }
                        return 5;
                    }
                    else if (SocialCard.isThisSocialCardLoading()){
                        ErrorLog("Istanbul Kart "+(tr_tra_catalog==98? "" : "Abonman ")+"Yukleme Adimi Secildi...");
                        ind = event.read(event.alt);
                        ind = event.next(ind);
                        while (event.key > 0) {
                            if (event.key == 98) {
                                input.num = 0;
                                return (group[event.act / 10].exec());
                            }
                            ind = event.next(ind);
                        }
                        ErrorLog("EVENT.TBL Dosyasi Hatali Olabilir !!!");
                        return 5;
                    }
                    else if (asisCardLoading.isThisAsisCardLoading()){
                        ErrorLog("Asis Kart Yukleme Adimi Secildi...");
                        ind = event.read(event.alt);
                        ind = event.next(ind);
                        while (event.key > 0) {
                            if (event.key == 94) {
                                input.num = 0;
                                return (group[event.act / 10].exec());
                            }
                            ind = event.next(ind);
                        }
                        ErrorLog("EVENT.TBL Dosyasi Hatali Olabilir !!!");
                        return 5;
                    }
                    else if (DigiProdLoading.selected()){
                        ErrorLog("Dijital Urun Yukleme Adimi - Yeni Akis Secildi...");
                        ind = event.read(event.alt);
                        ind = event.next(ind);
                        while (event.key > 0) {
                            if (event.key == 92) {
                                input.num = 0;
                                return (group[event.act / 10].exec());
                            }
                            ind = event.next(ind);
                        }
                        ErrorLog("EVENT.TBL Dosyasi Hatali Olabilir !!!");
                        return 5;
                    }

                    ErrorLog("Tahsilat secimi hatali : " + tr_tra_catalog);
                    break;
                }
            }
        }

        // For an online return with a card number, the number is placed in input.pb and
        // group[2].action1(0) starts a customer sale. A failure is only logged.
        if (onlineRefundflag) {
            try {
                if(onlineRefund.moneyClubCardNo.length() !=0 ) {
                    input.pb = onlineRefund.moneyClubCardNo;

                    if ((sts = Action.group[2].action1(0)) != 0) {
                        ErrorLog("Online iade Otomatik Musteri Satisi Baslamadi : " + sts);
                    }
                }
                onlineRefund.cusStartControl = true;
            } catch (Exception e) {
                ErrorLog("Online Iade - Otomatik M\u00fcsteri Satisi Balatilirken Hata");
                ErrorLog(e);
            }
        }

        if(tempSpec == 10) {
            ispriceOver = true;
        }

        return 0;
    } //action1

    /**
     * Cancels the transaction with action5(2) while ConIo.lck is forced to 4, and restores the old
     * value afterwards even when action5 throws. A non-zero result prints an info line and a
     * trailer.
     */
    private void AbortCreditCardPayment() {
        final String METHOD_NAME = "AbortCreditCardPayment";
        int ret=-1;
        try {
            LogMethodNameOnStart(METHOD_NAME);

            int temp = ConIo.lck;
            ConIo.lck = 4;
            try {
                ret = action5(2);
            }
            catch (Exception e) {
                ErrorLog(e);
            }
            ConIo.lck = temp;

            ErrorLog("Abort Result : " + ret);

            try {
                if (ret != 0)
                {
                    prtDwide(16, Mnemo.getInfo(23));
                    GdRegis.prt_trailer(2);
                }
            }
            catch (Exception e) {
                ErrorLog(e);
            }
            LogMethodNameOnFinish(METHOD_NAME);
        }
        catch (Exception e) {
            LogMethodNameOnException(METHOD_NAME, e);
        }
    }

    /**
     * Subtotal. With a number keyed, it refuses when tra.amt equals tra.sub_amt or station 4 is
     * absent; otherwise it posts the pending discount and chg amounts and returns 7. Without a
     * number it shows and prints the amount, using station 1 with fpManager unless the code is 45.
     * For a status whose register flag has 0x40, it routes to the alternative event and shows the
     * rate.
     */
    @Override
    int action2(int spec) {
        int rec, lfs, station;
        lfs = 0;

        station = 3;
        if(fpManager != null && tra.code != 45)
        {
            station = 1;

        }

        if (input.num > 0) {
            if (tra.amt == tra.sub_amt)
                return 5;
            if (!DevIo.station(4))
                return 7;
            lfs = input.scanNum(input.num) + 1;
        }

        if (!tra.isActive())
            GdRegis.set_tra_top();

        if (tra.dsc_amt != 0)
            dsc_auto();
        if (tra.chg_amt != 0)
            chg_auto();

        if (lfs > 0)
            return 7;

        dspLine.init(Mnemo.getText(23)).upto(20, editMoney(0, tra.amt));
        cusLine.init(Mnemo.getText(23)).show(10);
        cusLine.init(tnd[0].symbol).upto(20, editMoney(0, tra.amt)).show(11);
        prtLine.init(' ').onto(20, dspLine.toString()).book(station);
        if(fpManager != null && tra.code != 45)
        {
            fpManager.PrintRecSubTotal();
        }
        if (tra.spf2 > 0) {
            rec = reg.find(3, sc_value(tra.spf2));
            lREG.read(rec, -1);
            if ((lREG.tflg & 0x40) > 0) {
                event.nxt = event.alt;
                oplLine.init(Mnemo.getText(20)).upto(20, editDec(
                    tra.rate, 1));
            }
        }
        dspBmap = "DPT_ST" + editNum(tra.code, 2);
        return (itm_clear());
    } //action2


    /**
     * Total key. After the basket checks, promotions and discounts are computed and the cashier
     * confirms them. The pending postings follow, and the sale either finishes when the balance is
     * zero or waits for tender with the drawer pulsed.
     */
    @Override
    int action3(int spec) {
        Sales sls;
        int sts;

        if(StaffProcesses.selected() && !StaffProcesses.checkBasketTotal())
        {
            return 5;
        }
        // A zero amount turns the transaction into mode 2, which posts totals and prints the
        // trailer below without any tender.
        if (tra.amt == 0)
            tra.mode = 2;
        for (int ind = 0; ind < vat.length; ind++) {
            int rec;
            if ((rec = reg.find(7, 11 + ind)) >= 1) {
                sls = reg.sales[rec - 1][0];
                // A negative VAT total is refused unless tr_tra_void is set.
                if (sls.total < 0 && tr_tra_void == 0)
                    return 7;
            }
        } //for

        // The age prompt repeats while the panel returns 1. input.key is saved and restored so the
        // prompt does not change the key tested below.
        if (checkAgeOfCustomerFlag > 0){
            int tmp_key = input.key;
            int tmp_return = 1;
            while(tmp_return==1){
                tmp_return = panel.clearLink("18 YAS KONTROLU YAPILMALI",3);
            }
            input.key = tmp_key;
        }

        if (input.key == 25)
        {
            Struc.flag_top_tus = true;
            Struc.flag_top_ind = false;
        }

        int i = 0;
        Struc.flag_total = true;
        flag_kasi = true;
        // A positive spec shows a site subtotal for the site number keyed, and picks a journal
        // picture when a rebate rule matches. With no number keyed it clears the picture instead.
        if (spec > 0) //site total
        {
            if (input.num == 0) {
                panel.jrnPicture(null);
                dspLine.init(' ');
                return 0;
            }
            TableRbt ptr = rbt[itm.sit = input.scanNum(input.num)];
            itm.amt = ptr.addSales(ptr.sub_amt + ptr.amt);
            dspLine.init(Mnemo.getText(23));
            oplLine.init(Mnemo.getText(58).substring(0, 1) + itm.sit).upto(
                20, editMoney(0, itm.amt));
            itm.number = "SI" + editTxt(itm.sit, 14);
            int sc = Match.rbt_total(lCIN);
            if (sc == 0)
                sc = Match.rbt_total(lCGR);
            if (sc == 0)
                sc = Match.rbt_total(lRLU);
            String roleName = (sc > 0) ? "JRN_SAVE" : null;
            panel.jrnPicture(roleName);
            dspBmap = "DPT_0000";
            return (itm_clear());
        } //if site total

        // tr_totp_dscamt is rebuilt on each total. i takes tr_limit_dsc's result, where 1 means a
        // discount or a product mark applied.
        tr_totp_dscamt = 0;
        if (tr_limit_promo == 1)
        {
            i = tr_limit_dsc(tra.amt);
        }

        PromoIDC();
        // the store server's promotions (TRPS: 2 MI00, 4 GI00); its reply goes to KONL__ParseLcsData (points use)
        int ps = tr_promo_server > 0 ? tr_ps_txt.charAt(0) - '0' : 0;
        if (ps > 0) { if (lcs_http) GdRegis.LCS__PromoIDC_HTTP(ps); else GdRegis.LCS__PromoIDC(ps); }
        // The shared discount application runs after both the local promotions and the server
        // promotions are in.
        CPromoClass.ApplyDiscounts();

        if (tr_tra_void == 0) // a void does not apply the other discounts
        {
            otherDiscountsCalculate();
        }

        // When any discount source produced something, the cashier is asked to confirm.
        if ((VERDE__objPromoInfo.iHowManyItemDiscounts > 0 || VERDE__objPromoInfo.lTotalDiscount > 0 || discountedItems.DiscountCount > 0 || totalDiscounts.DiscountCount > 0 || tr_totp_dscamt != 0 || i == 1  || promo.iHowManyItemDiscounts != 0  || promo.iHowManyTotalDiscounts != 0 || VERDE__objPromoInfo.lTotalDiscount > 0 ) && tr_tra_void == 0) {
            LogDiscount();

            int urunIndirimCikti = 2;
            if (AutoVFSales.DontShowAnyMessage)
                urunIndirimCikti = 2;
            else
                urunIndirimCikti = panel.clearLink(Mnemo.getMenu(95), 3);

            // A result below 2 discards every computed promotion: counts, gifts, product marks,
            // the limit list and the VERDE object. The total then proceeds without them.
            if (urunIndirimCikti < 2) {
                flag_ind = false;
                Struc.flag_top_tus = false;
                panel.innerVoice(11);
                panel.innerVoice(11);
                tr_totp_dscamt = 0;

                for (i = 0; i < 16; i++)
                    trlp[i].prd_nbr = 0;
                VERDE__objPromoInfo = new PromoInfo();
                promocandidate.ClearPromo();
                promo.ClearPromo();
                paro.Clear_Verde_Obj();

                LimitPromoList.clear();

                promo.iHowManyGifts = 0;

                otherItemDiscounts = false;
                ErrorLog("Toplam Tusundan Sonra, TOPLAM URUN INDIRIMI mesajina onay verilmedi !!!");
            } else {
                // When server discounts exist, each is applied as an item discount. Otherwise the
                // limit discount total moves into tra.tr_dscamt.
                if(totalDiscounts.DiscountCount != 0|| discountedItems.DiscountCount != 0) {
                    for (i = 0; i < Struc.discountedItems.DiscountCount; i++) {
                        CDiscount.ItemDiscount(discountedItems.strPLU[i], discountedItems.lngDiscountAmount[i], discountedItems.strDiscountText[i]);
                    }
                } else
                {
                    flag_ind = true;
                    tra.tr_dscamt = tr_totp_dscamt;
                }
                Struc.flag_top_urun_ind = true;
            }
        }

        if (NewLoadingMoneyFlow.OldFlowActive() && !NewLoadingMoneyFlow.StartProcesses()) {
            itmClear = true;
            return 5;
        }


        // A negative total from fpManager sends control to the alternative event without
        // finishing.
        if (fpManager != null && tra.code != 45) {
            if (fpManager.GetTotal() < 0) {
                event.nxt = event.alt;
                return 0;
            }
        }
        // In a completed sale, a negative balance needs sc_checks(8, 2) to pass.
        if (tra.mode == 1 && tra.bal < 0 && (sts = sc_checks(8, 2)) > 0)
            return sts;

        // Postings happen in this order: time record, pending discount, pending chg amount, then
        // rebates. rbt_auto ends by recomputing the balance used below.
        tra_profic(tra.cnt);
        if (tra.code < 5) {
            if (tra.dsc_amt != 0)
                dsc_auto();
            if (tra.chg_amt != 0)
                chg_auto();
            rbt_auto();
        }

        dspBmap = "DPT_TL" + editNum(tra.code, 2);

        showTotal(24);

        if (tra.mode > 1 || tra.bal == 0)
            tra_total();

        if (ctl.mode > 0 || tra.mode > 1) {
            int rec = reg.find(1, 1);
            sls = reg.sales[rec - 1][0];
            sls.set(tra.cnt, tra.amt);
            if (tra.mode > 1)
                return (GdRegis.prt_trailer(2));
        }

        if (tra.bal == 0)
            return (tra_finish());                //tra.amt=0 if fully discounted

        itm_clear();
        event.nxt = event.alt;

        if (tra.mode > 0) {
            int stat = (tra.spf1 & 4) > 0 ? 1 : 0;
            if ((tra.spf1 & 8) > 0)
                stat += 2;
            char DrawerOpen = (tra.code < 7 ? 'T' : 'X');

            // When the drawer query fails for this status, the event advances.
            if (Match.dd_query(DrawerOpen, stat) < 0) {
                event.next(event.nxt);
                event.nxt = event.alt;
            }
        }

        // The loop runs sl as 1 and then 2, and pulses each drawer whose bit is set in
        // tnd[0].till.
        for (int sl = 0; sl++ < 2;) {
            if ((tnd[0].till & sl) > 0)
                DevIo.drwPulse(sl);
        }

        if (tra.stat > 1)
            showShopper();

        if (fpManager != null && tr_tra_catalog != 91 && tr_tra_catalog != 97) {
            fpManager.CheckTransactionDiscrepancy();
        }

        if (fpManager != null)
            ShowTotalInfoOnCus("TOPLAM");
        if(VM.active() && VM.stateIsOK(VendingMachine.States.SALE_DONE)) {
            panel.innerVoice(24);
        }

        return (0);
    } //action3

    //show on customer display that TOTAL is pressed
    public static void ShowTotalInfoOnCus(String firstLine){
        fpManager.DisplayCustomerMessage("1",firstLine);
        fpManager.DisplayCustomerMessage("2",tnd[0].symbol + leftFill(editMoney(0, tra.bal),18,' '));
    }
    /**
     * Shows the remaining amount on the customer display once, while tra.amt equals tra.bal and
     * flag_aratop_kont is set. SubTotalInfoSend blocks repeats, and E10CustomerDisplayActive is
     * set only around the two display calls.
     */
    public static void SendSubTotalInfo(){
        final String METHOD_NAME = "SendSubTotalInfo";
        try {
            if (tra.amt==tra.bal && flag_aratop_kont && !SubTotalInfoSend) {
                ManageRolloutSituation.E10CustomerDisplayActive = true;
                fpManager.DisplayCustomerMessage("1","KALAN");
                fpManager.DisplayCustomerMessage("2",leftFill(editMoney(0, tra.bal),16,' ') + " " + tnd[0].symbol);
                ManageRolloutSituation.E10CustomerDisplayActive = false;
                SubTotalInfoSend = true;
            }
        }
        catch (Exception e) {
            LogMethodNameOnException(METHOD_NAME, e);
        }
    }

    //dispose
    @Override
    int action4(int spec) {
        // Dispose. A set flag_tra_bal makes this return 0 without doing anything. It is refused
        // when the transaction is reserved or promoted, or when any payment or point total is
        // already booked. Otherwise it resets the display to the subtotal and recomputes the
        // balance.
        int rec;
        if (Struc.flag_tra_bal == true)
            return 0;

        if ((tra.res > 0) || tra.promoted)
            return (7); //no dispose if reserved
        if ((rec = reg.find(4, 3)) > 0) {
            Sales ac_sls = reg.sales[rec - 1][0];
            if (!ac_sls.isZero())
                return 7; //say no if payments
        }
        if ((rec = reg.find(8, 30 + sc_points(1))) > 0) {
            Sales pt_sls = reg.sales[rec - 1][0];
            if (!pt_sls.isZero())
                return 7; //say no if points
        }
        showTotal(0);
        panel.jrnPicture(null);
        dspBmap = "DPT_ST" + editNum(tra.code, 2);
        dspLine.init(Mnemo.getText(23)).upto(20, editMoney(0, tra.amt));
        cusLine.init(Mnemo.getText(23)).show(10);
        cusLine.init(tnd[0].symbol).upto(20, editMoney(0, tra.amt)).show(11);
        tra_balance();
        return (showMinus(false));
    } //action4

    //cancel
    @Override
    int action5(int spec) {
        // Cancel, with spec becoming tra.mode: spec 2 is an abort, and other specs show a
        // different line. Unless an abort is forced, a started tender and the permission and
        // reason checks can refuse it. It posts the pending amounts, cancels promotion tracking
        // for sales, books the totals, updates the abort counters for spec 2 and prints the
        // trailer. When the register flag has 0x20, it also prints a label with the register and
        // transaction number.
        int stat;
        String str, nbr = "";

        if(ykbpos.isMX925 && ykbpos.isOpenShop)
        {
            try{ ykbpos.StopListening(); }catch(Exception e){ErrorLog(e);}
        }
        Struc.flag_fis_fat = true;

        nbr += editKey(ctl.reg_nbr, 3) + editNum(ctl.tran, 4);
        // CksonlineIade is false only when InUse_CaprazFisFatCagirBilgileri is on and an abort was
        // requested. In that case the tender, permission and reason checks are all skipped.
        boolean CksonlineIade = !ManageRolloutSituation.InUse_CaprazFisFatCagirBilgileri || (ManageRolloutSituation.InUse_CaprazFisFatCagirBilgileri && !caprazFisFatCagirBilgileri.abortTransaction);

        if(tra.tnd > 0 && CksonlineIade && !AbortTransactionNeeded) {
            ErrorLog("GdTrans action5 Hata1");
            return 5;
        }

        if(!dontAskPermission && !AbortTransactionNeeded && !recallAllCommends && CksonlineIade) {
            if ((stat = sc_checks(1, spec)) > 0) {
                ErrorLog("GdTrans action5 Hata2 : " + stat);
                return stat;
            }
        }

        GdPrice.checkKeyPosition(false);

        if(CksonlineIade && !AbortTransactionNeeded) {

            if (spec == 8) {
                if (tra.spf1 > 0)
                    return (7);
                if (ctl.mode > 0 || tra.code > 4)
                    return 7;
            } else {
                if ((stat = Match.chk_reason(9)) > 0) {
                    ErrorLog("GdTrans action5 Hata3 : " + stat);
                    return stat;
                }
            }
        }

        showTotal(0);
        tra_profic(0);
        tra.mode = spec;
        if (tra.code < 5) {
            if (tra.dsc_amt != 0)
                dsc_auto();
            if (tra.chg_amt != 0)
                chg_auto();
            Promo.cancelTransaction();
        } //is sale
        if (ctl.mode > 0) {
            tra.cnt = 0;
            tra.amt = 0;
        }
        Sales sls = reg.sales[(reg.find(1, 1)) - 1][0];
        sls.set(tra.cnt, tra.amt);

        int station = (fpManager != null) ? 1 : 3;
        if (fpManager == null) {
            prtLine.init(Mnemo.getText(21)).upto( 17, editInt(tra.cnt)).onto(20, Mnemo.getText(24)).upto(40, editMoney(0, tra.amt));
            prtLine.book(3);
        }

        if (spec == 2) {
            if ( tra.BravaCardCode > 0 ) {
                try {
                    ykbpos.SwitchPos(-1);
                    ykbpos.SendAck(4);
                }
                catch (Exception ae) {
                    ErrorLog(ae);
                }
            }

            // With no slip and ctl.mode 0, the abort count and total go to the CMOS record between
            // a backup write and a backup read. With a slip, the count goes to the return,
            // collection or slip counter, depending on which flag is set.
            if (tra.slip == 0 && ctl.mode == 0) {
                CMOSBackup.WriteCmos();
                CMOSRecord.ReadCmos();
                CMOSRecord.AbortCount++;
                CMOSRecord.AbortTotal += tra.amt;
                fis_limit = 1;
                CMOSRecord.WriteCmos();
                CMOSBackup.ReadCmos();
                promo.iHowManyGifts = 0;
            } else if (tra.slip != 0 && ctl.mode == 0) {
                fis_limit = 1;

                if (tr_tra_void != 0) {
                    CMOSRecord.ReturnAbortCount++;
                    CMOSRecord.ReturnAbortTotal += tra.amt;
                } else if (tr_tra_catalog != 0) {
                    CMOSRecord.CollectionAbortCount++;
                    CMOSRecord.CollectionAbortTotal += tra.amt;
                } else {
                    CMOSRecord.SlipAbortCount++;
                    CMOSRecord.SlipAbortTotal += tra.amt;
                }
                CMOSRecord.WriteCmos();
                CMOSBackup.ReadCmos();
            }
            dspLine.init(Mnemo.getInfo(23)).show(10);
            if (rcd_tbl[9 - 1] > 0) {
                itm.cnt = -tra.cnt;
                GdSales.itm_reason(9, -tra.amt);
                prtLine.init(Mnemo.getText(12)).onto(13,
                    editReason(9)).book(3);
            }
        } else {
            dspLine.init(Mnemo.getMenu(77)).show(10);
        }

        ErrorLog("Transaction mode value : "+ tra.mode);
        ErrorLog("Dsp line value :"+ dspLine.toString());

        prtDwide(16, dspLine.toString());

        if (fpManager == null)
            prtDwide(19, dspLine.toString());

        dspBmap = "DPT_AB" + editNum(tra.code, 2);
        cusLine.init(tnd[0].symbol).upto(20, editMoney(0, tra.amt)).show(11);
        GdRegis.prt_trailer(2);

        // The forced-abort flag and the online refund data are reset before the next transaction.
        AbortTransactionNeeded = false;
        onlineRefund = new OnlineRefund();
        lREG.read(reg.find(1, spec), -1);
        if ((lREG.tflg & 0x20) == 0)
            return (0);
        stsLine.init(lREG.text).upto(20, nbr);
        prtDwide(3, stsLine.toString());

        /*** pickup plu&barcode type ****/
        str = 1 + editNum(ctl.date, 4) + nbr + 0;
        stat = DevIo.tpmLabel(2, cdgSetup(str, ean_weights, 10));
        GdRegis.hdr_print();
        return 0;
    } //action5

    /**
     * The no-argument form asks for the receipt as spec 2 does.
     */
    public static void GetOriginalVoidReceipt() {
        GetOriginalVoidReceipt(2);
    }

    // Asks for the original receipt barcode and keeps it in OriginalVoidReceiptNo
    public static void GetOriginalVoidReceipt(int tempSpec) {

        // Prompts until an acceptable barcode is entered or the prompt is left. A 17-digit entry
        // is checked as 18 digits with a leading zero. Online refunds accept only 17 digits that
        // match tempRefundBarcode or tempRefundBarcode2 or form a valid original receipt. Entries
        // for a price difference, or with OnlineRefundType 0, must also pass the date check.
        // Escape under spec 3 stores "-1".
        String origVoidRcpt ="";

        int key;
        do{
            if ( flag_hdk )
                panel.display(1,"HEDiYE DEGiSiM KARTI");
            else
                panel.display(1,"----BARKOD----");

            MenuDlg dlg = new MenuDlg("\n \n>   ORJINAL F\u0130\u015e  \n>    BARKODUNU OKUTUNUZ!! \n \n VEYA BARKODUN ALTINDAKI NUMARAYI \n KLAVYEDEN GIRINIZ", 40);
            dlg.show("");

            origVoidRcpt = input.pb;

            if (input.num == 17)
                origVoidRcpt = "0" + origVoidRcpt;

            // Escape cancels this way only for spec 3; other specs leave through the loop
            // condition.
            if(tempSpec == 3 && input.key == 27) {
                OriginalVoidReceiptNo = "-1";
                return;
            }
            checkBarcode:
            {
                if (input.num != 18 && input.num != 17) {
                    panel.clearLink("YALNIZCA 17 VEYA 18 HANE G\u0130R\u0130LEB\u0130L\u0130R",1);
                    input.reset("");
                    input.init(0, 20, 0, 0);
                    break checkBarcode;
                }
                if(onlineRefundflag) {
                    if (input.num != 17) {
                        panel.clearLink("YALNIZCA 17 HANE G\u0130R\u0130LEB\u0130L\u0130R",1);
                        input.reset("");
                        input.init(0, 20, 0, 0);
                        break checkBarcode;
                    }

                    // An online refund entry that is a valid original receipt rather than one of
                    // the expected refund barcodes is marked isOriginalBarcode.
                    if (!input.pb.equals(tempRefundBarcode) && !input.pb.equals(tempRefundBarcode2) && !isOriginalVoisReceipt(origVoidRcpt)) {
                        panel.clearLink("ONL\u0130NE \u0130ADE BARKOD UYU\u015eMAZLI\u011eI", 1);
                        ErrorLog("ONL\u0130NE \u0130ADE BARKOD UYU\u015eMAZLI\u011eI - Girilen Barkod : " + input.pb);
                        input.reset("");
                        input.init(0, 20, 0, 0);
                        break checkBarcode;
                    }
                    onlineRefund.refundBarcode = input.pb;
                    ErrorLog("Barkod Kabul Edildi. Girilen Barkod : " + input.pb);
                    if(!input.pb.equals(tempRefundBarcode) && !input.pb.equals(tempRefundBarcode2)) {
                        onlineRefund.isOriginalBarcode = true;
                        ErrorLog("Online Iade - Orjinal Barkod - True ");
                    }
                }

                //check the date part of the receipt barcode
                if ((tempSpec == 10 || OnlineRefundType == 0) && (Integer.parseInt(origVoidRcpt.substring(12, 14)) < 11 || Integer.parseInt(origVoidRcpt.substring(14, 16)) > 12 || Integer.parseInt(origVoidRcpt.substring(16, 18)) > 31)) {
                    // Digits 12 to 13 must be at least 11, digits 14 to 15 at most 12, and digits
                    // 16 to 17 at most 31.
                    panel.clearLink("HATALI BARKOD G\u0130R\u0130\u015e\u0130", 1);
                    input.reset("");
                    input.init(0, 20, 0, 0);
                }
            }

            // Keys 13 and 11 accept the entry; 27, 19789 and 20303 leave the prompt; any other key
            // prompts again.
            if (input.key == 13 || input.key == 11)
                break;
            key = input.key;
        }while( key != 27 && input.key != 19789 && input.key != 20303 );

        // The stored value is input.pb as typed, so a 17-digit entry is kept without the zero that
        // origVoidRcpt received for checking.
        OriginalVoidReceiptNo = input.pb.toString();

    } // GetOriginalVoidReceipt

    /**
     * Returns true for a 17- or 18-character barcode whose two-digit fields at 12, 14 and 16 pass
     * the same ranges as the entry check. The caller passes origVoidRcpt, which is already padded
     * to 18 for 17-digit entries.
     */
    public static boolean isOriginalVoisReceipt(String originalReceiptBarcode) {
        if (originalReceiptBarcode.length() != 18 && originalReceiptBarcode.length() != 17) {
            return false;
        } else {
            if (!(Integer.parseInt(originalReceiptBarcode.substring(12, 14)) < 11 || Integer.parseInt(originalReceiptBarcode.substring(14, 16)) > 12 || Integer.parseInt(originalReceiptBarcode.substring(16, 18)) > 31)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when a customer sale was started or hopiCardUsed is set.
     */
    static boolean startedCustomerSaleControl() {
        if (!isStartedCustomerSale && !hopiCardUsed) {
            return false;
        }
        return true;
    }

    //salesman
    @Override
    int action6(int spec) {
        // Salesman entry. A salesman number is required, and it is selected from list 5 when none
        // was keyed. With an SLU record, the number maps to a team and the record supplies the
        // text and personnel number; without one, the number is its own team. The team must exist
        // in slm. The transaction stores the record index, the number and the personnel number,
        // then prints and writes a 'P' record.
        int sts;
        int slm_no, team, rec;

        if (onlySlip && tra.slip==0)
            return 72;
        if (input.num == 0)
            if ((sts = Match.lb_select(5, 65535)) > 0)
                return sts;

        if ((slm_no = input.scanKey(input.num)) == 0)
            return 8;
        if (lSLU.find(editKey(slm_no, 4)) > 0)
        {
            try {
                lSLU.skip(lSLU.fixSize);
                if ( (team=lSLU.scanKey(4)) == 0)
                    return 8;
                lSLM.text = lSLU.skip(2).scan(20);
                lSLM.pers = lSLU.scanNum(8);
            }
            catch (NumberFormatException e) {
                lSLU.error(e, false);
                return 8;
            }
        }
        else
            team = slm_no;
        if ((rec = slm.find(team)) == 0)
            return 8;
        if (!tra.isActive())
            GdRegis.set_tra_top();

        // The SLM record is read only when the number and the team match; otherwise lSLM keeps the
        // text and number read from SLU.
        if(slm_no == team)
            lSLM.read(rec, -1);

        tra.slm = rec;
        tra.slm_nbr = slm_no;
        tra.slm_prs = lSLM.pers;
        CFiscal.PrintFiscalHeader();
        dspLine.init(Mnemo.getText(5)).upto(17, editKey(slm_no, 4));
        prtLine.init(dspLine.toString()).onto(20, lSLM.text).book(3);
        Itmdc.IDC_write('P', sc_value(tra.spf1), 1, editNum(tra.slm_prs, 8),
            0, 0L);
        dspBmap = "SLM_" + editKey(slm_no, 4);
        return (0);
    } //action6 slm

    //no sale: EFT void or end of day
    @Override
    int action7(int spec) {
        // No-sale key, used to finish a card payment void or an end of day. sc_checks(8, 3) comes
        // first, then a password check when options[10] has bit 4. Without an active void or end
        // of day it returns 8. On success it books a no-sale count, prints the header and the card
        // or end-of-day details, and pulses the drawer.
        String dsp_line = "";
        int sts;

        if ((sts = sc_checks(8, 3)) > 0)
            return sts;
        if (intMEFT__VoidActive != 0)
            dsp_line = szMEFT__PrintTable[11];
        else if (intMEFT__EODActive != 0)
            dsp_line = szMEFT__PrintTable[16];
        else
            dsp_line = Mnemo.getInfo(25);

        if ((options[10] & 4) > 0) {
            lCTL.read(ctl.ckr, -1);
            sts = GdSigns.chk_passwd(dsp_line);
            if (sts > 0) {
                if (intMEFT__EODActive != 0)
                    intMEFT__EODActive = 0;
                return sts;
            }
        }
        tr_nosale = 1;
        if (intMEFT__VoidActive != 0) {
            if (intMEFT__CardPaymentCnt == 0 && intGEFT__NoProvCnt == 0)
                MigEFT.GEFT__RemoveSlips();
            // DoVoid results: -1 abandons the void and returns 0, and 0 continues. 2 and 16 try
            // manual authorisation, where 13 continues and anything else falls into case 1, which
            // ends the void with status 38 and a tender clear. Other values are returned as they
            // are.
            switch (sts = MigEFT.DoVoid()) {
                case -1:
                    intMEFT__VoidActive = 0;
                    tr_nosale = 0;
                    return 0;
                case 0:
                    break;
                case 2:
                case 16: {
                    int i = MigEFT.ManualAuthorize();
                    if (i == 13)
                        break;
                    tr_tender_clear = 1;
                    input.key = 13;
                }
                // falls through
                case 1:
                    intMEFT__VoidActive = 0;
                    tr_tender_clear = 1;
                    tr_nosale = 0;
                    return 38;
                default:
                    tr_nosale = 0;
                    return sts;
            }
            // Only a void that continues here counts a payment before printing.
            MigEFT.IncrementPaymentCnt();
        }
        else if (intMEFT__EODActive != 0) {
            int retval = 0;
            boolean posflag = false;
            MigEFT.GEFT__RemoveSlips();
            // sts still holds the last check result at this point, and it decides whether a
            // terminal failure returns that value.
            if (sts != 0) {
                posflag = true;
                retval = sts;
            }
            // When D10Pos.configuration reports D10 enabled, its end of day for all banks is tried
            // first. Success prints its slips, clears the transaction and returns 0. A failure
            // without posflag falls through to the ykbpos path.
            if (D10Pos.configuration.isD10enabled()) {
                try {
                    D10Response response = d10Pos.messagges.EndOfDayProcessForAllBank(ykbpos.getTimeOut("EOD"));
                    posSlips.getAndPrintLastD10Slips(response);
                    intMEFT__EODActive = 0;
                    tr_nosale = 0;
                    tra_clear();
                    return 0;
                }
                catch (Exception e) {
                    ErrorLog("[YKBPOSEOD] " + e);
                    if (posflag) {
                        intMEFT__EODActive = 0;
                        tr_tender_clear = 1;
                        tr_nosale = 0;
                        tra_clear();
                        return retval != 0 ? retval : 7;
                    }
                }
            }
            if (ykbpos.isAvailable()) {
                try {
                    ykbpos.SwitchPos(-1);
                    sts = ykbpos.EodRequest();
                    intMEFT__EODActive = 0;
                    tr_nosale = 0;
                    return 0;
                }
                catch (Exception e) {
                    ErrorLog("[YKBPOSEOD] " + e);
                    if (posflag) {
                        intMEFT__EODActive = 0;
                        tr_tender_clear = 1;
                        tr_nosale = 0;
                        return retval != 0 ? retval : 7;
                    }
                }
            }
            else if (posflag)
                return retval;
        }
        if (intMEFT__EODActive == 0 && intMEFT__VoidActive == 0) {
            tr_nosale = 0;
            return 8;
        }
        accumReg(8, 3, 1, 0L);
        CFiscal.PrintFiscalHeader();
        prtDwide(19, dsp_line);
        DevIo.drwPulse(0);
        if (intMEFT__VoidActive != 0) {
            // An intTNDMIndex of 0 is changed to -1 before the print calls.
            if (objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1].intTNDMIndex == 0)
                objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1].intTNDMIndex = -1;
            MigEFT.PrintAuthCode(objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1]);
            MigEFT.PrintCardNo(objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1]);
            MigEFT.PrintValidThru(objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1]);
            MigEFT.PrintMsgNo(objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1]);
            MigEFT.PrintAmount(objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1]);
        }
        else if (intMEFT__EODActive != 0) {
            MigEFT.PrintEod();
        }
        return GdRegis.prt_trailer(2);
    } //action7

    //invoice toggle
    @Override
    int action8(int spec) {
        // Invoice toggle. Positive specs only prompt when turning the invoice on, which needs
        // options[0] of at least 1, and leave the toggle to the next event; turning it off happens
        // directly. A spec of 0 or below takes the tax ID from input and toggles. The balance is
        // recomputed because tra_balance treats invoice VAT rates differently, and specs of 9999
        // and above only redisplay the total.
        if (spec < 9999) {
            if (spec > 0) {
                if ((tra.spf3 & 1) == 0) {
                    if (options[0] < 1)
                        return 7;
                    dspLine.init(Mnemo.getMenu(spec));
                    event.nxt = event.alt;
                    return 0;
                }
            }
            else
                tra.taxidn = input.scan(input.num);
            tra.spf3 ^= 1;
            tra_balance();
        }
        showTotal(24);
        return 0;
    } //action8

    /**
     * Manual credit from plu_tmp at status value 64, guarded by the same condition as FillPromo.
     * It returns 8 when the balance plus the credit is not positive, or when the credit would make
     * its VAT rate's sales negative outside catalog sales. Otherwise the credit line is posted and
     * the amount shown.
     */
    @Override
    int action9(int spec) {
        if (((tra.tr_spec & 1) > 0 && !applyOfflineDiscounts) || NewShoppingOption.menuStepSelected)
            return 0;
        plu = plu_tmp;
        int sc = sc_value(64);
        plu.spf2 = 64;
        if ((tra.bal + plu.crd) <= 0)
            return 8;
        int rec = reg.find(7, 11 + plu.vat);
        Sales sls_ = reg.sales[rec - 1][0];
        if (sls_.total + plu.crd < 0 && tr_tra_catalog == 0)
            return 8;
        for (int ind = 0; ind < vat.length; ind++) {
            if ((rec = reg.find(7, 11 + ind)) >= 1) {
                Sales sls = reg.sales[rec - 1][0];
                if (sls.isZero())
                    continue;
            }
        }
        itm = plu;
        GdSales.tr_crd_line(sc);
        dspLine.init(Mnemo.getText(23)).upto(20, editMoney(0, tra.amt));
        return 0;
    } //action9

    /**
     * Runs the non-promotion discounts: C-line discounts under the same tr_spec and menu-step
     * guard as FillPromo, then long-barcode and MPark discounts in every case. action3 skips this
     * call when tr_tra_void is set.
     */
    void otherDiscountsCalculate()
    {
        if ((tra.tr_spec & 1) == 0 || applyOfflineDiscounts)
        {
            if ( !NewShoppingOption.menuStepSelected ) ApplyCCDiscount();
        }
        CDiscount.applyLongBarcodeDiscounts();
        CDiscount.applyMParkDiscounts();
    } // otherDiscountsCalculate

} // class GdTrans
