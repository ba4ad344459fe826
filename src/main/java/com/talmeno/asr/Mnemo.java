/*
 * Holds the terminal's display texts in four static string tables: field labels, report headings,
 * menu entries and error or status messages. Callers fetch an entry by its position in a table, so
 * each index is a fixed code for one text. The setters overwrite entries in place in the shared
 * tables, so any later getter call sees the new text. Two menu entries are picked once, when the
 * class is first loaded. Only getInfo checks its index or adds behaviour beyond plain array
 * access.
 */
package com.talmeno.asr;

/**
 * Package-private with only static members, so the tables are shared state for the whole process.
 */
class Mnemo {
    /**
     * Field labels, each padded with spaces to 12 characters so they line up in fixed-width
     * output; the trailing comments give the index of the first entry on each row, running up to
     * 75.
     */
    private static String[] mnemo_tbl= {
        "            ", "KASiYER     ", "SEF KASiYER ", "TERMiNAL    ", "ZAMAN DiLiMi", //0-4
        "SATICI      ", "DEPARTMAN   ", "PERSONEL    ", "MÜSTERi     ", "ÜRÜN        ", //5
        "KISAYOL TUSU", "MAGAZA      ", "GEREKÇE KODU", "TiP         ", "HAREKET KODU",  //10
        "NUMARA      ", "KASA HAZIR  ", "ÜRÜN        ", "DPT / ÜRÜN  ", "KOMiSYON    ",  //15
        "iNDiRiM     ", "ÜRÜNLER     ", "SEÇiMiNiZ   ", "ARATOP      ", "TOPLAM      ",  //20
        "ÖDENEN      ", "KALAN       ", "P.ÜSTÜ      ", "SATIS YOK   ", "HESAP       ",  //25
        "FiS NO.     ", "KART-NO.    ", "ÇEK-NO.     ", "HESAP       ", "BANKA NO.   ",  //30
        "TUTAR       ", "MiKTAR      ", "TARiH       ", "ZAMAN       ", "BONUS SCORE ",  //35
        "RAF/SAYFA NO", "YENi FiYAT  ", "EXTRA TILL  ", "TANIM       ", "TANIM-2     ",  //40
        "SAYFA NO    ", "SLiP-TOPLAM ", "RAPOR / SON ", "GRUP        ", "A/Conly     ",  //45
        "iNDRM/NAKiT ", "ARTIRIM     ", "ÇEK LiMiTi  ", "CHARGE LIMIT", "SUBE        ",  //50
        "NET TOPLAM  ", "ÖDEME       ", "CHANGE RATE ", "%x          ", "SALES TAX   ",  //55
        "@VRM SCXOPSP", "AGIRLIK     ", "DARA        ", "BONUS PUAN  ", "FOOD STAMPS ",  //60
        "FS CHANGE   ", "CASH BACK   ", "TAX IDENT#  ", "TELEFON NO  ", "NON FS CASH ",  //65
        "S.K.TARiHi  ", "SUNUCU      ", "DOGUM GÜNÜ  ", "SiFRE       ", "TOPKDV      ",  //70
        "ODENEN      "                                                                  //75
    };

    /**
     * Four heading texts, read by getHead and replaced by setHead; index 3 is an all-blank entry.
     */
    private static String[] super_tbl ={
        "SATISLAR    ", "iNDiRiMLER  ", "AZALTIMLAR  ", "            "

    };

    /**
     * Menu entry texts, most padded to 20 characters, with separator-style entries such as index 3
     * or 19 marking groups. Indices 99 to 101 hold Java escapes for non-ASCII letters. Entries 100
     * and 101 are chosen by AsisCardLoading.isCustomerSaleActive as the static initializer runs,
     * so changing that flag later does not change them unless setMenu is called.
     */
    private static String[] menus_tbl ={
        "SISTEM    GÜN  SONU ", "HATDISI TERM. CIKAR ", "HATALI  TERM. TANIT ", //0-2
        "--YÖNETiM-iSLEMLERi-", "AVANS               ", "TESLiMAT            ", //3-5
        "JOURNAL SORGULAMA   ", "KASiYER   KAPAMA    ", "KASiYER   LiSTESi   ", //6-8
        "KASiYER   RAPORU    ", "                    ", "FiNANS    RAPORU    ", //9-11
        "AKTiViTE  RAPORU    ", "SATICI    RAPORU    ", "DEPARTMAN RAPORU    ", //12-14
        "KASiYER   HESABI    ", "SiSTEM DURUM RAPORU ", "ÜRÜN FiYAT DEGiSiMi ", //15-17
        "TERMiNAL  GÜN SONU  ", "-----KASA-iSLEMLERi-", "OPERATÖR  AÇMA      ", //18-20
        "OPERATÖR  KAPAMA    ", "PERSONEL  SATISI    ", "MÜSTERi   SATISI    ", //21-23
        "HESAPTAN  GELEN     ", "DISARIYA  ÖDENEN    ", "HARiCi KASA TOPLAMI ", //24-26
        "KASiYER  BEKLE/KiLiT", "PARA      SAYIMI    ", "EGiTiM   BASLA/BiTiR", //27-29
        "TEKRAR-GiRiS BAS/BIT", "STOK      SAYIMI    ", "DISARIYA  TRANSFER  ", //30-32
        "DISARIDAN TRANSFER  ", "ONAY      ALIMI     ", "ONAY      DÖNÜSÜ    ", //33-35
        "DEPT TUSU TANIMLAMA ", "ANONYMOUS SALES     ", "SiFRE     DEGiSTiRME", //36-38
        "FiS/FAT   ÇAGIR     ", "                    ", "                    ", //39-41
        "                    ", "----ISLEM-ÖNSEÇiMi--", "FiS/FAT   iPTAL     ", //42-44
        "GiDER     PUSULASI  ", "TESLiM    ÜCRETLERi ", "FiS/FAT   ÇAGIR     ", //45-47
        "ARKA OFiS FATURA    ", "TAX EXEMPT          ", "PARA      DEGiSiMi  ", //48-50
        "-----ÜRÜN-ÖNSEÇiMi--", "ÜRÜN      iPTALi    ", "ÜRÜN      iADESi    ", //51-53
        "FiYAT     iNDiRiMi  ", "FiYAT     DEGiSTiRME", "HAZIRKART SATIS     ", //54-56
        "FiYAT     GÖR       ", "SET/BOX   SATISI    ", "----ÖDEME-TÜRLERi---", //57-59
        "-TAHSiLAT-TÜRLERi---", "----KREDi-KARTLARI--", "--DÖVIZLE-ÖDEME-----",//60-62
        "---OFFICE-MESSAGES--","----RAPOR-TÜRLERI---", "TÜM SEVIYE 1 *XXX   ",//63-65
        "TÜM SEVIYE 2 **XX   ", "TÜM SEVIYE 3 ***X   ", "SEÇiMLiK     XXXX   ",//66-68
        "ONE UNDER    XXXX   ", "ALL UNDER    XXXX   ", "TÜM SEViYELER       ",//69-71
        "--SPESIAL-FONKSIYON-", "iNDiRiM   ORANI     ", "iNDiRiM   MiKTARI   ", //72-74
        "HATA      DÜZELT    ", "VALIDATIONPRINT     ", "SUSPEND / RESUME    ", //75-77
        "PREVIOUS  DENOM     ", "NEXT      DENOM     ", "KART DEGISIMI       ",//78-80
        "KART PUAN           ", "GUN SONU SLIP TEKRAR","MÜŞTERİ SATIŞ(KARTNO+SiFRE)", //81-83
        "MÜŞTERİ SATIŞ(ALIŞVERİŞ KODU)","TELNO ILE MUSTERI S.","iTUNES SATIŞ        ",//84-86
        "PUAN SORGULA        ","MONEY PUAN SORUGULA ", "LUTFEN KARTI OKUTUNUZ", //87-89
        "TAX-FREE  SATIS     ", "DiPLOMATiK SATIS    ", "EFT GÜNSONU BASLATMA",           //90-92
        "EFT SLiP  TEKRARI   ", "TAHSiLAT  MAKBUZU   ", "TOPLAM ÜRÜN iNDiRiMi",      //93-95
        "NAK. iND. TL        ", "MONEY BONUS BASVURU  ", "KARTSIZ SATIS       ",      //96-98
        "*RESERVERD RESERVED*", (AsisCardLoading.isCustomerSaleActive ? "AS\u0130S KART + MONEY KART B\u0130RLE\u015eT\u0130RME" : "YUZ TANIMLAMA-M.C.KART ESLESTIRME"), (AsisCardLoading.isCustomerSaleActive ? "AS\u0130S KART M\u00dc\u015eTER\u0130 SATI\u015eI" : "M\u00dc\u015eTER\u0130 SATI\u015eI - Y\u00dcZ TANIMA"),  //99-101
                             "M\u00dc\u015eTER\u0130 SATI\u015eI - HOP\u0130", "FiYAT FARKI", "M\u00dc\u015eTER\u0130 SATI\u015eI(CEP NO+\u015e\u0130FRE)",
    //102-104
                             "TELEFON \u0130LE S\u0130PAR\u0130\u015e SATI\u015eI", "MKOLAY", "HED\u0130YE \u00dcR\u00dcN DE\u011e\u0130\u015e\u0130M KARTI",
    //105-107
                             "KASA PARA \u00c7IKI\u015eI", "SANAL MARKET - OTOMATiK SATIS", "PARA TRANSFERi",
    //108-110
                             "\u0130STANBUL KART M\u00dc\u015eTER\u0130 SATI\u015eI", "\u0130STANBUL KART + MONEY KART B\u0130RLE\u015eT\u0130RME", "\u0130STANBUL KART BAK\u0130YE SORGULAMA",
    //111-113
                             "PER.SATIS iSLEMi-PARCALI ODEME", "YEMEK KARTI iSLEMLERi", "M\u00dc\u015eTER\u0130 SATI\u015eI - MONEYPAY",
    //114-116
                             "\u015eANS OYUNLARI", "ASiS KART BAKiYE SORGULAMA", "BELGE KOPYASI", /*117-119*/
                             "HIZLI \u00dcR\u00dcN - PNR SATI\u015eLARI", /*120*/};

    /**
     * Error and prompt messages, mostly 20 characters wide, indexed 0 to 99. Some texts appear
     * twice, for example index 66 and 87, so callers may use either code for the same message.
     */
    private static String[] error_tbl= {
        "--- K A P A L I --- ", "* ANAHTARI ÇEViRiN *", "** COK FAZLA HANE!**", //0-2
        "*** COK AZ HANE! ***", "* ONDALIKLI GiRME! *", "*** GiRiS HATALI ***", //3-5
        "* ELEKTRiK DEVREDE *", "** MÜMKÜN  DEGiL! **", "*** HATALI BiLGi ***", //6-8
        "*** OKUMA HATASI ***", "<<ÇEKMECEYi  KAPAT>>", "<<<<< ALT RULO >>>>>", //9-11
        "<<<<< ÜST RULO >>>>>", "<<<<<< FATURA >>>>>>", "<<< CMOS HATASI >>>>", //12-14
        "<ERiSiM HATASI *** >", "<<< LAN KAPALI! >>> ", "<< YAZICI HATASI  >>", //15-17
        "<<< FATURA  TAK! >>>", "<<< FATURA ÇIKAR! >>", "****** EGiTiM ******", //18-20
        "**** RE-ENTRIES ****", "** iKiNCi  KOPYA ** ", "** iPTAL  EDiLDi ** ", //21-23
        "**** KAPANDI  ***** ", "**** SATIS YOK **** ", "**AKTARIM**DEVREDE**", //24-26
        "* ÜRÜN BULUNAMADI! *", "* HATALI DEPARTMAN *", "*LiNK ÜRÜNÜ HATALI *", //27-29
        "* FiYATI ONAYLAYIN *","** KART  GEÇERSiZ **","** ONAY  ALINIYOR **", //30-32
        "** TERAZi DEVREDE **","*** LiMiT  ASIMI ***","* MIXMATCH  HATASI *",//33-35
        "**** SATICI NO. ****","AKTiF  TERMiNAL: ***","** ONAY ALINAMADI **",//36-38
        "** SELF-EXCLUSION **","***     ONAY     ***","< BOZUK PARA MAK.? >",//39-41
        "*OPERATOR*ATTENTION*","** MiKTAR GEREKLi **","** LOYALTY CARD ? **",//42-44
        "< PROMOTION FAILED >","*** MiKTAR ASIMI ***","*** OUT OF DATE ****",//45-47
        "*** YENi PAROLA ****","off-line /server yok","mismatch / no mirror",//48-50
        "warning / do pickup ","message is available","                    ",//51-53
        "<<< back-up mode >>>","<forced close state>","**ANAHTARI ÇEViRiN**",//54-56
        "***   YAS KISITI ***","*** MEMBERS ONLY ***","*QUANTITY*INHIBITED*",//57-59
        "FiSDE BASKA ÜRÜN VAR","HAZIRKART SATAMAZSIN","HATA. TEKRAR NO GiR ",//60-62
        "GSM NOYU,TEKRAR GiR ","KREDi KARTINI OKUT  ","SATIS iPTAL EDiLECEK",//63-65
        "**** CEVAP  YOK ****","<LCS  ERiSiM HATASI>","<LCS  MESAJ  HATASI>",//66-68
        "    ÇEK GEÇERSIZ    ","* GRAMAJ/ADET B\u0130LG\u0130S\u0130 HATASI *", "TEKRAR? <ONAYLA/SiL>",//69-71
        "<<  FATURAYA GEÇ  >>","*RESERVERD RESERVED*","PARA Y\u00dcKLENECEK KART",//72-74
        "KART  NO : ","<<KAYIT BULUNAMADI>>","<<<  PUSULA TAK  >>>",//75-77
        "<<< PUSULA ÇIKAR >>>","<<< MAKBUZ ÇIKAR >>>","<<<  MAKBUZ TAK  >>>", //78-80
        "OTOMATiK FATURA MODU", "DEVAM? <ONAYLA/SiL> ", "<<<  KAGIT KES   >>>", //81-83
        "    ÇEK GEÇERSIZ    ", "CEVAP YOK-ONAY KODU?", "*  ONAY ALINAMADI  *", //84-86
        "**** CEVAP  YOK ****","FiSDE BASKA ÜRÜN VAR","HAZIRKART SATAMAZSIN",//87-89
        "HATA. TEKRAR NO GiR ","GSM NOYU,TEKRAR GiR ","KREDi KARTINI OKUT  ",//90-92
        "SATIS iPTAL EDiLECEK","OTOMATiK FiS BASIMI ","TEKRAR? <ONAYLA/SiL>",//93-95
        "DEVAM? <ONAYLA/SiL> ", "HATALI MENU NUMARASI", "**E-JOURNAL HATASI**",//96-98
        "*RESERVERD RESERVED*" };

    /**
     * Plain array access, so an index below 0 or above 75 throws ArrayIndexOutOfBoundsException
     * instead of returning a default.
     */
    static String getText(int ind) {
        return mnemo_tbl[ind];
    }

    /**
     * Valid indices are 0 to 3; any other value throws.
     */
    static String getHead(int ind) {
        return super_tbl[ind];
    }

    /**
     * No range check, so a menu number read from input must be checked by the caller first.
     */
    static String getMenu(int ind) {
        return menus_tbl[ind];
    }

    /**
     * Unlike the other getters, this one tolerates indices past the end of the table, but a
     * negative index still throws.
     */
    static String getInfo(int ind) {
        // This check runs before any table lookup, so on a touch screen indices 1 and 56 always
        // give this text, even after setInfo has replaced those entries.
        if (Struc.isTouchScreenEnabled && (ind==1 || ind==56))  return "YETKi GEREKiYOR";

        // Only logs a stack trace in verbose mode to record which caller asked for messages 5 or
        // 7. It does not change the result, so execution continues to the normal lookup.
        if ((ind==5 || ind==7)  && Struc.isVerboseMode()) Struc.ErrorLog( new Exception("Stacktrace") );

        // With 100 entries, index 99 returns the reserved text and index 100 or higher returns an
        // empty string, so callers can print the result without a bounds check.
        return (ind>= error_tbl.length) ? "" : error_tbl[ind];
    }

    /**
     * Replaces the shared label for every later getText call. Out-of-range indices throw, and any
     * string is stored as given, null included.
     */
    static void setText(int ind, String txt) {
        mnemo_tbl[ind]= txt;
    }

    /**
     * Replaces a heading in the shared table; only indices 0 to 3 are accepted.
     */
    static void setHead(int ind, String txt) {
        super_tbl[ind]= txt;
    }

    /**
     * Can also replace entries 100 and 101, overriding the choice made when the class was loaded.
     */
    static void setMenu(int ind, String txt) {
        menus_tbl[ind]= txt;
    }

    /**
     * Unlike getInfo, an index at or beyond 100 throws here rather than being ignored. On a touch
     * screen, a new text stored at 1 or 56 is never returned.
     */
    static void setInfo(int ind, String txt) {
        error_tbl[ind]= txt;
    }
}
