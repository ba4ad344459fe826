/*
 * Holds fixed tables of up to 96 Item and 64 P1 entries with counters beside them. Construction
 * and ClearPromo fill every slot with a new object, and ClearPromo also zeroes the counters and
 * replaces both arrays.
 */
package com.talmeno.asr;

class PromoCandidate {
    static final int IDCP_MAX_ITEM_CANDIDATES = 96;
    static final int IDCP_MAX_P1_CANDIDATES = 64;

    int iHowManyItems;
    Item[] Item = new Item[IDCP_MAX_ITEM_CANDIDATES];

    // Subcomponent P1
    P1[] P1 = new P1[IDCP_MAX_P1_CANDIDATES];
    int iHowManyP1s;

    public void ClearPromo() {
        iHowManyItems = 0;
        iHowManyP1s = 0;
        Item = new Item[IDCP_MAX_ITEM_CANDIDATES];
        P1 = new P1[IDCP_MAX_P1_CANDIDATES];
        Init();
    }
    PromoCandidate() {
        Init();
    }

    private void Init() {
        for (int i = 0; i < IDCP_MAX_ITEM_CANDIDATES; i++)
            Item[i] = new Item();
        for (int i = 0; i < IDCP_MAX_P1_CANDIDATES; i++) {
            P1[i] = new P1();
        }
    }

}
