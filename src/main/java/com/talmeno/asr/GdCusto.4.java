package com.talmeno.asr;

import java.awt.Color;
import java.util.Vector;

class GdCusto extends Action {

    private boolean controlNewCustomerSalesValues() {
        String methodName = "controlNewCustomerSalesValues";
        try {

            // Any non-empty LCS reply or money club card number, or the MMINFO online flag, turns
            // the new-customer sales values check off; an exception turns it on.
            if (!messageCustomerOnFaceDet.equals("") || !hopiCardLCSMessage.equals("") || !onlineRefund.moneyClubCardNo.equals("") || !telNoPassLCSMessage.equals("") || isLCSOnlineForMMINFO) {
                return false;
            }

            return true;

        } catch (Exception e) {
            LogMethodNameOnException(methodName);
            ErrorLog(e);
            return true;
        }
    }

    /**
     * Returns 0 on success, -1 on a wrong length or a failed amount check, and -3 on cancel or
     * exception.
     */
    private int takeHopiCardNumber() {
        try {
            ErrorLog(" + takeHopiCardNumber()");

            int hopiCardNumberLength = 10;
            String sMsg = "";
            String hopiCardNumber = "";

            MsgDlg md = new MsgDlg("\n \n" + hopiCardNumberLength + " HANELi \n \n HOPi KART NUMARANIZI GiRiNiZ :", "Kart No !");
            input.reset("");                                    // init input class
            // The input is reset before init so an earlier entry is not carried into this prompt.
            input.init(0, 16, hopiCardNumberLength, 0);
            md.block = false;                                   // reset flag
            sMsg = "";
            md.show(sMsg);                                      // click to go on
            if (input.key == 11 || input.key == 27) {
                ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
                panel.clearLink("\n\u0130\u015eLEM \u0130PTAL ED\u0130LD\u0130", 1);
                input.reset("");
                return -3;
            }

            hopiCardNumber = input.pb;

            ErrorLog("Girilen Kart Numarasi : " + hopiCardNumber + ".");
            if (!GdTndrs.checkAmountIncludeDot()) {
                return -1;
            }

            if (hopiCardNumber.length() != hopiCardNumberLength) {
                ErrorLog(hopiCardNumberLength + " Haneden Farkli Bir Deger Girildi...");
                panel.clearLink("KART NUMARASINI " + hopiCardNumberLength + " HANE\nG\u0130R\u0130N\u0130Z !!!", 1, true);
                input.reset("");
                return -1;
            } else {
                // hopiCardNumberEntered is set only when exactly 10 characters were entered.
                hopiCardNumberEntered = hopiCardNumber;
            }
            ErrorLog(" - takeHopiCardNumber()");
            return 0;
        } catch (Exception e) {
            ErrorLog("takeHopiCardNumber() Hatasi : ");
            ErrorLog(e);
            return -3;
        }
    }

    private void createHopiCardNumberLCSMessage() {
        ErrorLog(" + createHopiCardNumberLCSMessage()");

        String reqId = "MN12";
        String message = reqId + "~";

        //REQUEST
        message = message + hopiCardNumberEntered + "~";
        message += editNum(ctl.sto_nbr, 4) + "~";
        message += editKey(ctl.reg_nbr, 3) + "~";
        message += editNum(ctl.ckr_nbr, 3) + "~";
        // 20000000 is added to ctl.date before padding to 8 digits; here the 6-digit time follows
        // with no separator, unlike MN07.
        message += editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + "~E";
        ErrorLog("[REQ] [" + reqId + "] : " + message);

        //RESPONSE
        try {
            tcpio.init(' ').push(message);
            if (tcpio.SendReceive() < 1) {
                ErrorLog("LCS'le Baglanti Kurulamadi...");
                return;
            }
            if (!tcpio.pb.startsWith(reqId)) {
                ErrorLog("Gelen Mesaj ID'leri Uyusmamaktadir...");
                return;
            }
            // hopiCardLCSMessage is updated only after the connection and reply-id checks pass;
            // otherwise it keeps its old value.
            message = hopiCardLCSMessage = tcpio.pb;

            String[] msgs = MigEFT.Split(hopiCardLCSMessage, '~');
            // The full card number is kept before msgs[1] is masked, so only the log line sees the
            // masked form.
            hopiCardNumberReceived = msgs[1];
            // A received number starting with "100000" marks the card as not linked to the money
            // club.
            hopiCardWithMoneyClub = !hopiCardNumberReceived.startsWith("100000");

            // Only a 16-character number is masked, keeping the first 6 and last 4 characters;
            // other lengths are logged as received.
            if (msgs[1] != null && msgs[1].length() == 16) {
                message = "";
                msgs[1] = msgs[1].substring(0, 6) + "******" + msgs[1].substring(12, 16);
                for (int i = 0; i < msgs.length; i++) {
                    if (msgs[i] != null) {
                        message += msgs[i] + '~';
                    }
                }
            }

            ErrorLog("[RES] [" + reqId + "] : " + message);

            ErrorLog(" - createHopiCardNumberLCSMessage()");
            return;
        } catch (Exception e) {
            ErrorLog("createHopiCardNumberLCSMessage() Hatasi : ");
            ErrorLog(e);
            return;
        }
    }

    //LCS sisteminden gelen response mesajindan C (acilacak ekran mesajini) alir, istenirse musteri bilgilerini de doldurur
    public static String fillInfoOfMNXXResponse(String cusInfoStr, boolean fillICC) {
        String methodName = "fillInfoOfMNXXResponse";
        String MCData = "";
        try {
            //MONEYCLUB: ekrana geri donusluk bilgi
            MCData = ParseLCSData("C", cusInfoStr);
            if (!fillICC) {
                //sadece ekran bilgisi isteniyorsa ilerlemeye gerek yok
                return MCData;
            }

            // Both fields are cleared first so values from an earlier customer do not survive when
            // this reply leaves them empty.
            musteri_kayit = "";
            musteri_ekran = "";
            if (!MCData.equals("")) {
                musteri_ekran = MCData;
            }

            MCData = ParseLCSData("K", cusInfoStr);
            if (!MCData.equals("")) {
                musteri_kayit = MCData;
            }
            // When K is "2", only the screen text is returned and no other customer field is
            // filled.
            if (musteri_kayit.equals("2")) {
                return musteri_ekran;
            }

            //Musteri Kartinin Kullanilabilir Tutar Bilgisi
            MCData = ParseLCSData("KT", cusInfoStr);
            if (!MCData.equals("")) {
                Moneybox.MBinfos.setUsableAmount(MCData);
            }

            // If setOnlyPR fails, an empty string is returned instead of the screen text.
            if (!setOnlyPR(cusInfoStr)) {
                return "";
            }

            MCData = ParseLCSData("P", cusInfoStr);
            if (!MCData.equals("")) {
                // The P text is appended to ekran_mesaji, not written over it.
                ekran_mesaji = ekran_mesaji + MCData;
                flag_ekran_mesaji = true;
            }

            MCData = ParseLCSData("S", cusInfoStr);
            if (!MCData.equals("")) {
                musteri_kasiyer = MCData;
            }

            MCData = ParseLCSData("V", cusInfoStr);
            if (!MCData.equals("")) {
                musteri_paro = MCData;
            }
            // Bit 2 of tr_spec is set only when t is "1" and mass sales are allowed;
            // SwitchToCusSales checks this bit.
            if (ParseLCSData("t", cusInfoStr).equals("1") && allowMassSales) {
                tra.tr_spec |= 2;
            }
            if (!isEnterSetBox) {
                CFiscal_2.startInvoiceForMassSales();
            }

            MCData = ParseLCSData("B", cusInfoStr);
            if (!MCData.equals("")) {
                setClubPoint(MCData);
            }
            // If both B and b are present, b is applied last and also sets showPointsOnRequest.
            MCData = ParseLCSData("b", cusInfoStr);
            if (!MCData.equals("")) {
                setClubPoint(MCData);
                showPointsOnRequest = true;
            }

            MCData = ParseLCSData("G", cusInfoStr);
            if (!MCData.equals("")) {
                lngClubPoint = ParseLongValues(MCData);
            }
            // Bebe Parasi
            MCData = ParseLCSData("BM", cusInfoStr);
            if (!MCData.equals("")) {
                bebeMoneyPoint = ParseIntegerValues(MCData);
            }
            if (isCashAndCaryStore) {
                MCData = ParseLCSData("TP", cusInfoStr);
                if (!MCData.equals("")) {
                    cashAndCarryFlag = ParseIntegerValues(MCData);
                }
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName);
            ErrorLog(e);
        }

        // After an exception, the screen text filled so far is returned.
        return musteri_ekran;
    }

    /**
     * A parse failure returns -1, the same value as a literal -1 in the data.
     */
    public static int ParseIntegerValues(String MCData) {
        String methodName = "ParseIntegerValues";
        try {
            return Integer.parseInt(MCData);
        } catch (Exception e) {
            LogMethodNameOnException(methodName);
            ErrorLog(e);
            return -1;

        }
    }

    public static long ParseLongValues(String MCData) {
        String methodName = "ParseLongValues";
        try {
            return Long.parseLong(MCData);
        } catch (Exception e) {
            LogMethodNameOnException(methodName);
            ErrorLog(e);
            return -1;
        }
    }

    public static void setClubPoint(String strClubPoint) {
        // The split needs '|' after position 0, so "150|text" gives 150 and "text". With no
        // separator, ShellClubMessage is left unchanged.
        int ind = strClubPoint.indexOf('|');
        if (ind > 0) {
            ShellClubMessage = strClubPoint.substring(ind + 1);
            lngClubPointAccum = ParseLongValues(strClubPoint.substring(0, ind));
        } else {
            lngClubPointAccum = ParseLongValues(strClubPoint);
        }
    }

    private String checkCustomerLCSMessage() {
        String reqId = "MN07";
        String message = reqId + "~";
        String msg = "";
        String retMsg = "";

        //REQUEST
        message += editNum(ctl.sto_nbr, 4) + "~";
        message += editKey(ctl.reg_nbr, 3) + "~";
        message += editNum(ctl.ckr_nbr, 3) + "~";
        message += editNum(20000000 + ctl.date, 8) + "~";
        message += editNum(ctl.time, 6) + "~E";
        ErrorLog("[REQ] [" + reqId + "] : " + message);

        //RESPONSE
        try {
            tcpio.init(' ').push(message);
            if (tcpio.SendReceive() < 1) {
                ErrorLog("LCS'le Baglanti Kurulamadi...");
                return "";
            }
            if (!tcpio.pb.startsWith(reqId)) {
                return "";
            }
            // The unmasked reply is stored in messageCustomerOnFaceDet, and retMsg takes field 1
            // before masking.
            message = msg = messageCustomerOnFaceDet = tcpio.pb;

            String[] msgs = MigEFT.Split(msg, '~');
            retMsg = msgs[1];

            if (msgs[1] != null && msgs[1].length() == 16) {
                message = "";
                msgs[1] = msgs[1].substring(0, 6) + "******" + msgs[1].substring(12, 16);
                for (int i = 0; i < msgs.length; i++) {
                    if (msgs[i] != null) {
                        message += msgs[i] + '~';
                    }
                }
            }

            ErrorLog("[RES] [" + reqId + "] : " + message);

        } catch (Exception e) {
            ErrorLog("Yuz Tanima LCS Mesaji Olustururken Hata Alindi : " + e);
            retMsg = "";
        }

        return retMsg;
    }

    private int matchCustomerOnFaceDetection() {
        ErrorLog(" + matchCustomerOnFaceDetection()");
        ErrorLog("Yuz Tanima Sistemi ile Musteri Karti Eslestirme Islemi Baslatildi...");
        String plu = "", returnCode = "";
        MsgDlg dialog = new MsgDlg(" \n \n \n E\u015eLE\u015eT\u0130RME YAPILACAK\n M\u00dc\u015eTER\u0130 KARTINI GE\u00c7\u0130R\u0130N\u0130Z :");
        dialog.setBackground(Color.yellow);
        input.reset("");
        input.init(0, 16, 16, 0);
        // Listening runs only while the dialog is shown.
        ykbpos.StartListening();
        dialog.show("");
        ykbpos.StopListening(true);

        plu = input.pb;
        if (input.key == 11 || input.key == 27) {
            ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
            panel.clearLink("\n\u0130\u015eLEM \u0130PTAL ED\u0130LD\u0130", 1);
            input.reset("");
            return 5;
        }
        // Typed card entry is refused with 7 unless the cashier number is in 333-383, 444-446 or
        // 500-550, a void is active, one of the flags allows it, or the key is one of the three
        // listed values.
        if (!(ctl.ckr_nbr >= 333 && (ctl.ckr_nbr <= 383) || ctl.ckr_nbr >= 444 && (ctl.ckr_nbr <= 446) || ctl.ckr_nbr >= 500 && (ctl.ckr_nbr <= 550)) && (tr_tra_void == 0) && !customerCardManuelInput && !onlySlip && (input.key != 19789) && (input.key != 19948) && (input.key != 20303)) {
            ErrorLog("Musteri Karti Elle Girilmeye Calisildi...");
            return 7;
        }

        String maskedCardNumber = "";
        if (plu.length() == 16) {
            maskedCardNumber = plu.substring(0, 6) + "******" + plu.substring(12, 16);
            ErrorLog("Kart Numarasi Alindi : " + maskedCardNumber);
        } else {
            maskedCardNumber = plu;
            ErrorLog("Kart Numarasi : " + maskedCardNumber + " ve Uzunlugu : " + maskedCardNumber.length() + " Hanedir...");
        }

        // The full number is sent; the masked form is used only for logging.
        returnCode = matchCustomerLCSMessage(plu, maskedCardNumber);
        if (returnCode.length() > 0) {
            panel.clearLink(returnCode, 3);
            input.reset("");
        }
        ErrorLog("Yuz Tanima Sistemi ile Musteri Karti Eslestirme Islemi Sona Erdi...");
        ErrorLog(" - matchCustomerOnFaceDetection()");
        // Returns 0 whatever the LCS answered; only cancel (5) and refused entry (7) differ.
        return 0;
    }

    private String matchCustomerLCSMessage(String plu, String maskedPLUText) {
        int auth = -1;
        String errorMsg = "B\u0130R HATA OLU\u015eTU ! \n \n TEKRAR DENEY\u0130N\u0130Z...",
                lcsErrorMsg = "LCS BA\u011eLANTI HATASI!\nTEKRAR DENEY\u0130N\u0130Z...",
                msg = "";
        String[] authMsg = {"ONAY ALINDI\n", "ONAY ALINAMADI\n"};
        String reqId = "MX07";
        String message = reqId + "~";
        String message2 = "~";

        message2 += editNum(ctl.sto_nbr, 4) + "~";
        message2 += editKey(ctl.reg_nbr, 3) + "~";
        message2 += editNum(ctl.ckr_nbr, 3) + "~";
        // ctl.tran is sent unpadded, unlike the other fields.
        message2 += ctl.tran + "~";
        message2 += editNum(20000000 + ctl.date, 8) + "~";
        message2 += editNum(ctl.time, 6) + "~E";
        ErrorLog("[REQ] [" + reqId + "] : " + message + maskedPLUText + message2);

        try {
            tcpio.init(' ').push(message + plu + message2);
            if (tcpio.SendReceive() < 1) {
                ErrorLog("LCS'le Baglanti Kurulamadi...");
                return lcsErrorMsg;
            }
            ErrorLog("[RES] [" + reqId + "] :" + tcpio.pb);
            if (!tcpio.pb.startsWith(reqId)) {
                return lcsErrorMsg;
            }

            msg = tcpio.pb;
            String[] msgs = MigEFT.Split(msg, '~');
            // At least three fields are needed: id, auth code and text.
            if (msgs.length <= 2) {
                ErrorLog("LCS'ten Eksik Bilgi Dondu. Islem Sonlandirilacak...");
                return errorMsg;
            }

            // A non-numeric code is caught and gives errorMsg; codes other than 0 and 1 also fall
            // through to errorMsg.
            auth = Integer.parseInt(msgs[1]);
            msg = msgs[2];
            if (auth == 0) {
                ErrorLog("Islem Onaylandi...");
                return authMsg[auth] + "\n" + msg;
            } else if (auth == 1) {
                ErrorLog("Islem Onaylanmadi...");
                return authMsg[auth] + "\n" + msg;
            }
        } catch (Exception e) {
            ErrorLog("Yuz Tanima LCS Mesaji Olustururken Hata Alindi : " + e);
            return errorMsg;
        }
        return errorMsg;
    }

    private void SwitchToCusSales(int tpls_cnt, String subTotalOrTotal3) {
        String methodName = "SwitchToCusSales";

        LogMethodNameOnStart(methodName);

        boolean afterVoid = false;
        if ((tra.tr_spec & 2) > 0 && (!startOfSales || !fpManager.CountTranFileProcessIsZero())) {
            // This is read before the abort-and-recall call, so it reflects the slip as it was
            // before.
            afterVoid = (tra.slip == 0);
            CFiscal_2.abortAndRecallDocument(tpls_cnt, subTotalOrTotal3);
            if (afterVoid) {
                // Void islemi yapildiktan sonra SwitchToCusSales komutunu calistirmaya gerek yok
                return;
            }
        }

        if (writeCusCardNoToIDC()) {
            return;
        }

        // plu is replaced before the loop and both items are replaced again at the end, so no
        // price lookup state leaks out.
        plu = new Itemdata();

        if (tr_promo_type == 'Z') {
            return;
        }

        // Fise ait bir islem okutulduktan sonra musteri indirimi uygulanmaz
        if (Struc.anyVirtualFileSaled && !Struc.applyOfflineDiscounts) {
            return;
        }

        int i_trra_cnt = 1;
        String CustomerDiscountText = "";
        long Discount = 0, totalDiscount = 0;
        String customerID = "";

        int count = lTRA.getSize();
        Vector tempDscVector = new Vector();
        boolean foundDsc = false;

        ErrorLog("Indirim Hesaplama Dongusu Basladi.");

        i_trra_cnt = 1;
        // Records are read from 1 to count; the loop also stops at the first read that returns 0
        // or less.
        while (i_trra_cnt <= count && lTRA.read(i_trra_cnt++) > 0) {
            //reset
            plu.tr_bonus = 0;
            plu.tr_bonus_amt = 0;
            tr_price_bonus = 0;

            itm = new Itemdata();
            // Only records with 'S' at position 32 are used; positions 43-58 hold the 16-character
            // customer PLU.
            char chtype = lTRA.pb.charAt(32);
            if (chtype != 'S') {
                continue;
            }
            customerID = lTRA.pb.substring(43, 59);
            if (GdPrice.src_plu(customerID) > 0) {
                continue;
            }

            if (tr_promo_bonus != 0 && tr_tra_void == 0) {

                // Bonus satis islemi
                itm = plu;
                // A quantity of 0 is counted as 1.
                if (itm.qty == 0) {
                    itm.qty = 1;
                }
                itm.cnt = itm.qty;
                GdPrice gdPrice = new GdPrice();
                gdPrice.tr_Get2Record();

                // dec keeps its value only when both flag bits 1 and 32 are set; otherwise it is
                // 1000.
                if (((plu.flag & 33) == 33)) {
                    itm.dec = itm.dec;
                } else {
                    itm.dec = 1000;
                }

                if (itm.tr_bonus != 0) {
                    long temp = 0;
                    if (((plu.flag & 33) == 33)) {
                        itm.dec = itm.dec;
                    } else {
                        itm.dec = 1000;
                    }
                    // Bonus amount 500, dec 1000 and cnt 3 give 1500; only a positive total is
                    // written.
                    temp = itm.tr_bonus_amt * itm.dec / 1000;
                    temp = temp * itm.cnt;
                    if (temp > 0) {
                        Itmdc.IDC_write('p', 0, itm.stat, "????", 0, temp);
                    }

                    if (itm.number.length() > 0) {
                        prtLine.init(editIdent(itm.number, (((itm.flag & 8) > 0)))).onto(20, GdSales.tr_PrintBonus());
                        ElJrn.write(prtLine.toString());
                        prtLine.init(' ');
                    }
                } // end of itm.tr_bonus != 0
            } // if (tr_promo_bonus != 0 && tr_tra_void == 0) {

            if (plu.text.startsWith("*") && plu.alt_price != 0) {
                Discount = (plu.price - plu.alt_price);
                CustomerDiscountText = "iNDiRiM";
                // With trrl_txt position 18 at '1', the rate is added on the price left after the
                // base discount; at '0', the rate shrinks the base discount.
                if (plu.DiscountRate != 0 && trrl_txt.charAt(18) == '1') {
                    Discount = Discount + roundBy(((long) plu.DiscountRate) * ((long) 10) * (plu.price - Discount) * itm.dec, 1000000);
                    CustomerDiscountText = "iNDiRiM, % " + plu.DiscountRate + " iNDiRiM";

                } else if (plu.DiscountRate != 0 && trrl_txt.charAt(18) == '0') {
                    Discount = Discount - roundBy(((long) plu.DiscountRate) * ((long) 10) * Discount * itm.dec, 1000000);
                }
            } else if (plu.DiscountRate != 0 && trrl_txt.charAt(18) == '1') {
                // Rate 10, price 2000, qty 1 and dec 1000 give 200,000,000; roundBy with 1000000
                // brings this to 200, a tenth of the price.
                Discount = roundBy(((long) plu.DiscountRate) * ((long) 10) * plu.price * itm.qty * itm.dec, 1000000);
                CustomerDiscountText = "% " + plu.DiscountRate + " iNDiRiM";
            } else {
                continue;
            }

            // The whole quantity is at positions 60-63, and the sign at 59 ('+' or negative). A
            // discount of 250 with "+0003" gives 750, and with "-0003" gives -750.
            totalDiscount = Discount * Integer.parseInt(lTRA.pb.substring(60, 64)) * ((lTRA.pb.charAt(59) == '+') ? 1 : -1);
            // A '.' at 64 adds thousandths from positions 65-67, scaled through roundBy with 1000.
            if (lTRA.pb.charAt(64) == '.') {
                totalDiscount += roundBy(Discount * (((lTRA.pb.charAt(59) == '+')) ? 1 : -1) * Integer.parseInt(lTRA.pb.substring(65, 68)), 1000); // 3 tane karakter
            }

            try {
                // Discounts are summed per PLU so each item gets one discount. The text comes only
                // from the first record of that PLU.
                for (int arrCount = 0; arrCount < tempDscVector.size(); arrCount++) {
                    CIDCAnalyzer.CTransactionData dat = (CIDCAnalyzer.CTransactionData) tempDscVector.elementAt(arrCount);
                    if (customerID.equals(dat.m_strPLU)) {
                        dat.m_lngAmount += totalDiscount;
                        foundDsc = true;
                        break;
                    }
                }
                if (!foundDsc) {
                    CIDCAnalyzer.CTransactionData dat = CIDCAnalyzer.m_IDCAnalyzer.new CTransactionData();
                    dat.m_strPLU = customerID;
                    dat.m_lngAmount = totalDiscount;
                    dat.m_CustomerDiscountText = CustomerDiscountText;
                    tempDscVector.addElement(dat);
                }
                // The flag is cleared for the next record's search.
                foundDsc = false;
            } catch (Exception e) {
                ErrorLog(" * SwitchToCusSales() -> Indirim Hesaplanirken Hata Alindi!");
                ErrorLog(e);
            }
        }

        ErrorLog("Indirim Hesaplama Dongusu Tamamlandi.");
        ErrorLog("Indirim Uygulama Dongusu Basladi.");
        for (int arrCount = 0; arrCount < tempDscVector.size(); arrCount++) {
            CIDCAnalyzer.CTransactionData dat = (CIDCAnalyzer.CTransactionData) tempDscVector.elementAt(arrCount);
            // The search gets the absolute amount, but the signed sum is what gets applied.
            if (GdTndrs.DoIDCSearchForMM(dat.m_strPLU, Math.abs(dat.m_lngAmount))) {
                musIndTxtFlg = true; // musteri indirimi uygulanirken set ediliyor
                if (dat.m_lngAmount != 0) {
                    try {
                        // Musteri indirim metni isleme ekleniyor
                        musIndTxt = dat.m_CustomerDiscountText;
                        CDiscount.ItemDiscount(dat.m_strPLU, dat.m_lngAmount, "KART IND");
                    } catch (Exception e) {
                        ErrorLog(" * SwitchToCusSales() -> Indirim Uygulanirken Hata Alindi!");
                        ErrorLog(e);
                    }
                }
                // The flag is cleared after each PLU, even when the amount is zero or the discount
                // throws.
                musIndTxtFlg = false;
            }
        }
        ErrorLog("Indirim Uygulama Dongusu Tamamlandi.");

        GdPrice.updateLongBarcodeDiscounts();

        itm = new Itemdata();
        plu = new Itemdata();

        LogMethodNameOnFinish(methodName);
    }

}
