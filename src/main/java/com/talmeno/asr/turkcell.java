package com.talmeno.asr;

import java.io.IOException;

public class turkcell
        extends Action {


    /*******************************************************************************
    *DESCRIPTION......   HAZIR KART İŞLEMLERİ MODULÜ
    ******************************************************************************/


/*******************************************************************************
*DESCRIPTION......   HAZIR KART İŞLEMLERİ MENUSU
******************************************************************************/
    static int HazirKart__TxEnd(int index) {
        ErrorLog("HazirKart__TxEnd()+");
        String tel = "";
        String tel1 = "";
        String kontor = "";
        String szLine = "";
        String nbr = "";
        boolean offLine = false;
        int key;

        Struc.flag_track_turkcell = true;

        objHazirKartInfo.intOnayAlinacakKontorSayisi = objHazirKartInfo.intKontor[index];
        objHazirKartInfo.SelectedOpCode = objHazirKartInfo.intOpCode[index];

        while (objHazirKartInfo.intKontor[index] == 0) {
            szLine = objHazirKartInfo.intKontorKatsayisi + " VE KATLARI";
            panel.display(1, LinIo.rightFill(szLine, 20, ' '));
            input.prompt = "OLARAK KONTOR GİR";
            input.init(0, 4, 0, 0);
            MenuDlg dlg = new MenuDlg("Bilgileri Doldurunuz", 40);
            dlg.show("Seciminiz");
            kontor = input.pb;
            key = input.key;
            if (key == 11 && kontor.length() == 0) {
                return 23;
            }
            try {
                if (input.key == 11 ||
                    Integer.parseInt(kontor) == 0 ||
                    Integer.parseInt(kontor) %
                    objHazirKartInfo.intKontorKatsayisi != 0) {
                    continue;
                }
            } catch (Exception ex) {
                ErrorLog(ex);
                continue;
            }
            try {
                nbr = String.valueOf(itm.price * Integer.parseInt(kontor));
            } catch (Exception ex) {
                ErrorLog(ex);
                nbr = "";
            }
            try {
                nbr = editDec(itm.price * Integer.parseInt(kontor), 2);
            } catch (Exception ex) {
                ErrorLog(ex);
                nbr = "";
            }
            // satir en az 20 karakter olacak sekilde tutar saga yaslanir
            do {
                nbr = " " + nbr;
            } while ((kontor + " KNT " + nbr).length() < 20);
            szLine = kontor + " KNT " + nbr;
            input.prompt = szLine;
            input.init(0, 4, 0, 0);
            if (confirm_link(96) != 1) {
                continue;
            }
            try {
                objHazirKartInfo.intOnayAlinacakKontorSayisi = Integer.parseInt(kontor);
            } catch (Exception ex1) {
                objHazirKartInfo.intOnayAlinacakKontorSayisi = 0;
            }
            itm.price *= objHazirKartInfo.intOnayAlinacakKontorSayisi;
            break;
        }

        l2:
        while (true) {
            input.prompt = "";
            while (true) {
                panel.display(1, LinIo.rightFill(szMEFT__PrintTable[23], 20, ' '));
                input.init(0, 10, 0, 0);
                MenuDlg dlg = new MenuDlg("Bilgileri Doldurunuz", 40);
                dlg.show("");
                tel = input.pb;
                key = input.key;
                if (key == 11 && tel.length() == 0) {
                    return 23;
                }
                if (key == 11) {
                    input.prompt = " ";
                    continue;
                }
                try {
                    if (tel.length() != 10) {
                        input.prompt = Mnemo.getInfo(62);
                        continue;
                    }
                } catch (Exception ex) {
                    ErrorLog(ex);
                }
                input.prompt = " ";

                while (true) {
                    panel.display(1, LinIo.rightFill(Mnemo.getInfo(63),
                            20, ' '));
                    input.init(0, 10, 0, 0);
                    MenuDlg dlg1 = new MenuDlg("Bilgileri Doldurunuz",
                            40);
                    dlg1.show("");
                    tel1 = input.pb;
                    key = input.key;
                    if (key == 11 && tel1.length() == 0) {
                        return 23;
                    }
                    if (key == 11) {
                        input.prompt = " ";
                        continue;
                    }
                    try {
                        if (tel1.length() != 10) {
                            input.prompt = Mnemo.getInfo(62);
                            continue;
                        }
                    } catch (Exception ex2) {
                        ErrorLog(ex2);
                    }
                    if (tel.equals(tel1)) {
                        break;
                    }
                    panel.display(1,
                            LinIo.rightFill(Mnemo.getInfo(8), 20, ' '));
                    input.prompt = "";
                    input.init(0, 0, 0, 0);
                    MenuDlg dlg2 = new MenuDlg("Bilgileri Doldurunuz",
                            40);
                    dlg2.show("");
                    continue l2;
                }
                break;
            }
            break;
        }
        ErrorLog("[TRKNT] TEL NO:" + tel);

        while (true) {
            objHazirKartInfo.intNakit = 0;
            objHazirKartInfo.lpszTelefonNo = tel;
            panel.display(1, LinIo.rightFill(Mnemo.getInfo(32), 20, ' '));
            input.prompt = "";
            itm.tnd = objHazirKartInfo.intOdemeTipi + 9;
            objHazirKartInfo.intCevapGeldi = 0;
            objHazirKartInfo.intOnaySonucu = 0;
            if (index >= 16 || objHazirKartInfo.bAllOps) {
                objHazirKartInfo.bCashTender = true;
                objHazirKartInfo.intCevapGeldi = HazirKart__KontorYukle__LcsOnline();
            } else {
                // credit tender
                objHazirKartInfo.intCevapGeldi =
                        HazirKart__KontorYukle__ChipandPin();
                objHazirKartInfo.bCashTender = false;
            }
            /* MESAJLASMA SONRASI CEVAP EVET ISE */
            if (objHazirKartInfo.intCevapGeldi == 1 && objHazirKartInfo.intOnaySonucu == 1) {
                GdPrice gdprice = new GdPrice();
                int tempTraMode = tra.mode;
                event.spc = 1;

                int salesResult = gdprice.action7(1);
                if (salesResult > 0) {
                    objHazirKartInfo.intOnaySonucu = 0;
                    objHazirKartInfo.intCevapGeldi = 0;
                    objHazirKartInfo.bCashTender = false;
                    String request = "S:MTKF~1~" +
                                     objHazirKartInfo.lpszTelefonNo + "~" +
                                     lSEQ.getSeqNo(1) + "~";
                    ErrorLog("[TROK]:" +
                             request.substring(2)
                             );
                    tcpio.init(' ').push(request);
                    if (tcpio.SendReceive() < 0) {
                        ErrorLog("[TROK]:" + "LCS ERROR");
                    }
                    else {
                        ErrorLog("[TROK]:" + tcpio.pb.toString());
                    }
                    tra.mode = tempTraMode; // restore the original value
                    return salesResult;
                }
                input.key = 13;
                input.pb = "" + tra.amt;
                try {
                    input.num = Integer.parseInt(input.pb);
                } catch (Exception ex) {
                    ErrorLog(ex);
                }
                itm.tnd = objHazirKartInfo.intOdemeTipi + 9;
                itm.amt = tra.amt;
                itm.pos = itm.amt;
                itm.number = "";
                if (index < 16 && !objHazirKartInfo.bAllOps) {
                    try {
                        if (offLine) {
                            itm.number = "000000******0000";
                            ecn.credit = "000000******0000";
                        } else {
                            itm.number = YkbPos.cardinfo.CardNumber;
                            ecn.credit = itm.number;
                        }
                    } catch (Exception ex) {
                        ErrorLog(ex);
                        itm.number = "";
                    }
                    event.spc = 0;
                    itm.cnt = 1;
                    flag_kasi = true;
                    ErrorLog("tnd_print metoduna yonlendiriliyor...");
                    GdTndrs.tnd_print();
                    GdTrans.tra_clear();
                    event.nxt = 70;
                } else {
                    panel.innerVoice(25);
                    panel.innerVoice(24);
                }
                ErrorLog("HazirKart__TxEnd()-");
                return 0;
            }

            /* HATA MESAJLARI */
            objHazirKartInfo.intCevapGeldi = 0;
            objHazirKartInfo.intOnaySonucu = 0;
            try {
                szLine = objHazirKartInfo.lpszHataMesaji;
            } catch (Exception ex) {
                ErrorLog(ex);
                szLine = "";
            }
            input.prompt = szLine;
            do {
                input.init(0, 0, 0, 0);
                panel.clearLink(Mnemo.getInfo(38), 1);
                key = input.key;
            } while (key != 11);
            input.prompt = " ";
            if (confirm_link(71) == 1) {
                continue;
            } else {
                return 23;
            }
        }
    }


/*******************************************************************************
*DESCRIPTION......   HAZIR KART KONTOR YÜKLEME
******************************************************************************/
    static int HazirKart__KontorYukle() {

        String szSendReceiveBuffer = "";
        String szTempStr = "";

        int intSendReceiveBufferLength;
        int i;
        char LRC = 0;
        szTempStr = "TRCH" // 4
                    + FmtIo.editTxt(objHazirKartInfo.lpszIsyeriNo, 10) // 10
                    + FmtIo.editKey(ctl.reg_nbr, 8) // 8
                    + FmtIo.editTxt(objHazirKartInfo.lpszTelefonNo, 10) // 10
                    + FmtIo.editNum(objHazirKartInfo.intOnayAlinacakKontorSayisi, 4) // 4
                    + Str.righteditTxt(szMEFT__Track2Data, 40) // 40
                    + "                "; // 16
        for (i = 0; i < szTempStr.length(); i++) { // LRC hesaplama rutini
            LRC ^= szTempStr.charAt(i);
        }
        szSendReceiveBuffer = "MH00~\u0002" + szTempStr
                              + (char) 3 + LRC
           + FmtIo.editNum(plu.price, 15);
        intSendReceiveBufferLength = szSendReceiveBuffer.length();
        ErrorLog("TRCH :szSendReceiveBuffer");
        szSendReceiveBuffer = GdSigns.lcsx_2way(szSendReceiveBuffer,
                intSendReceiveBufferLength, '1');
        ErrorLog(szSendReceiveBuffer);
        if (szSendReceiveBuffer.equals("")) { /* MESAJ GELMEDI HATA */

            objHazirKartInfo.lpszHataMesaji = Mnemo.getInfo(66);
            return 0;
        }
        try {
            if (!szSendReceiveBuffer.substring(0, 5).equals("MH00~")) {
                // HATALI MESAJ
                objHazirKartInfo.lpszHataMesaji = Mnemo.getInfo(86);
                return 0;
            }

        } catch (Exception ex2) {
            ErrorLog(ex2);
        }
        switch (szSendReceiveBuffer.length()) {

        case 48:
            objHazirKartInfo.intOnaySonucu = 0; /* NO             */
            try {
                objHazirKartInfo.lpszHataMesaji = szSendReceiveBuffer.substring(
                        6, 46); /* error mesaji 40 */
            }
            catch (Exception ex4) {
                ErrorLog(ex4);
            }
            return 1;
        case 84:
            objHazirKartInfo.intOnaySonucu = 1;
            try {
                objHazirKartInfo.lpszOnayKodu = szSendReceiveBuffer.substring(
                        17, 23); /* Onay kodu */
            } catch (Exception ex5) {
                ErrorLog(ex5);
            }
            try {
                objHazirKartInfo.lpszRefNo = szSendReceiveBuffer.substring(
                        23, 37); /* RefNo      */
            }
            catch (Exception ex6) {
                ErrorLog(ex6);
            }
            try {
                szTempStr = szSendReceiveBuffer.substring(37, 48); /* TL  */
            }
            catch (Exception ex7) {
                ErrorLog(ex7);
            }
            try {
                objHazirKartInfo.dblTutar = Long.parseLong(szTempStr);
            } catch (Exception ex8) {
                ErrorLog(ex8);
                objHazirKartInfo.dblTutar = 0;
            }
            try {
                objHazirKartInfo.lpszIsyeriNo = szSendReceiveBuffer.substring(
                        56, 66); /* Is yeri nu. */
            }
            catch (Exception ex8) {
                ErrorLog(ex8);
            }
            try {
                objHazirKartInfo.lpszTerminalNo = szSendReceiveBuffer.
                        substring(66, 74); /* Termial no */
            }
            catch (Exception ex8) {
                ErrorLog(ex8);
            }
            try {
                objHazirKartInfo.lpszMessageNo = szSendReceiveBuffer.
                        substring(74, 84); /* Message nu */
            }
            catch (Exception ex8) {
                ErrorLog(ex8);
            }
            szSendReceiveBuffer = "MH01~" + objHazirKartInfo.lpszMessageNo; /* LCS */
            intSendReceiveBufferLength = szSendReceiveBuffer.length();
            GdSigns.lcsx_2way(szSendReceiveBuffer,
                              intSendReceiveBufferLength, '1');

            Struc.flag_fis_fat = true;
            return 1;
        default:
            objHazirKartInfo.intOnaySonucu = 0;
            objHazirKartInfo.lpszHataMesaji = "MESAJ HATALI GELDI  " +
                                              "SATIS IPTAL EDILDI  ";
            return 1;
        }
    }

/******************************************************************************
* DESCRIPTION..... OFFLİNE CEVAP HAZIRLAR
******************************************************************************/
    private static int Hazirkart__OflineOtorizasyon() {

        int ind = 0;

        /* Offline otorizasyon icin sifre sorulur. */
        if ( (ind = GdSigns.chk_passwd("OFFLINE ISLEM?")) > 0) {
            return ind;
        }
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType = 0;
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].intBankCode = 0;
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType = 0;
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].szAuthCode =
                leftFill("", 16, '0');
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].iSingleSlip = 0;
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].isPosTender = true;
        objHazirKartInfo.lpszOnayKodu = "00000000";
        objHazirKartInfo.lpszRefNo = "000000";
        objHazirKartInfo.dblTutar = itm.price;
        objHazirKartInfo.lpszIsyeriNo = "0000";
        objHazirKartInfo.lpszTerminalNo = "0000";
        objHazirKartInfo.intOnaySonucu = 1;
        objHazirKartInfo.lpszHataMesaji = "";

        MigEFT.GEFT__SaveSlipText(">OFFLINE OTORIZASYON\r\n>TUTAR   :" + Basis.editMoney(0, itm.price),"");

        return 0;
    }

/******************************************************************************
* DESCRIPTION..... KASİYERDEN EVET HAYIR CEVABI ALINIR
******************************************************************************/
    static int confirm_link(int memo) {
        int key;

        panel.display(1, LinIo.rightFill(Mnemo.getInfo(memo), 20, ' '));
        while (true) { /* DISPLAY ASIL ILETISIM KUTUSU */
            input.init(0, 0, 0, 0);
            MenuDlg dlg = new MenuDlg("Bilgileri Doldurunuz", 40);
            dlg.show("");

            if (input.key == 11) {
                break;
            }
            key = input.key;
            if (key == 13) {
                break;
            }
        }
        panel.display(1, LinIo.rightFill(dsp_line, 20, ' '));
        if (input.key == 13) {
            return 1;
        } else {
            return 0;
        }
    }


/******************************************************************************
* DESCRIPTION..... ŞUBE POS ÇIKTISI
******************************************************************************/
    static void HazirKart__ImzaFisiYazdir() {

        String szSendReceiveBuffer = "";
        String printer_line = "";
        String tempStr = "";

        objHazirKartInfo.intOnaySonucu = 0;
        objHazirKartInfo.intCevapGeldi = 0;
        CMOSRecord.ReadCmos();
        MigEFT.PrintDateTime();

        // Cihaz ve subenumarasi temin edilerek dokumun basina yazdirilir.
        prtLine.init(' ').type(3);
        printer_line = objHazirKartInfo.lpszIsyeriNo + " " +
                       objHazirKartInfo.lpszTerminalNo; //SUBE NO - POS NO
        if (!objHazirKartInfo.bCashTender) {
            prtLine.init(printer_line).type(3);
        }
        prtLine.init(szMEFT__PrintTable[14]).type(3); //SATIS DOKUMU

        // Nakit degilse kart bilgileri basilir.
        if (!objHazirKartInfo.bCashTender) {
            prtLine.init(szMEFT__PrintTable[3] + "        S.K.T.  " +
                         szMEFT__ValidThru).type(3); //KART NO S.K.T.
            prtLine.init(YkbPos.cardinfo.CardNumber).type(3);
            prtLine.init(' ').type(3);
        }

        // Tutar
        if (objHazirKartInfo.bCashTender) { // for cash tender
            objHazirKartInfo.dblTutar = tra.amt;
        }
        tempStr = editMoney(0, (long) objHazirKartInfo.dblTutar);
        try {
            printer_line = szMEFT__PrintTable[13] + " " +
                           tempStr.substring(1) +
                           " " + "TL"; //TUTAR
        }
        catch (Exception ex8) {
            ErrorLog(ex8);
            printer_line = szMEFT__PrintTable[13] + " " +
                           tempStr +
                           " " + "TL"; //TUTAR
        }
        prtLine.init(printer_line).type(3);
        prtLine.init(' ').type(3);

        // TElefon no basilir.
        try {
            tempStr = objHazirKartInfo.lpszTelefonNo.substring(0, 3);
        }
        catch (Exception ex8) {
            ErrorLog(ex8);
            tempStr = "";
        }
        try {
            printer_line = szMEFT__PrintTable[23] + " " +
                           tempStr +
                           " " +
                           objHazirKartInfo.lpszTelefonNo.substring(3,
                    objHazirKartInfo.lpszTelefonNo.length()); //TELEFON NO
        }
        catch (Exception ex8) {
            ErrorLog(ex8);
            printer_line = ""; //TELEFON NO
        }
        prtLine.init(printer_line).type(3);

        // Referans numarasi
        printer_line = szMEFT__PrintTable[24] + " " +
                       objHazirKartInfo.lpszRefNo;
        if (!objHazirKartInfo.bCashTender) {
            prtLine.init(printer_line).type(3);
        }
        prtLine.init(' ').type(3);

        printer_line = szMEFT__PrintTable[5];
        prtLine.init(printer_line).type(3);
        printer_line = "PAKET SATIN ALDIM";
        prtLine.init(printer_line).type(3);
        prtLine.init(' ').type(3);

        // AutCode
        printer_line = szMEFT__PrintTable[28] + " " +
                       objHazirKartInfo.lpszOnayKodu; //ONAY KODU
        prtLine.init(printer_line).type(3);
        printer_line = szMEFT__PrintTable[25];
        prtLine.init(printer_line).type(3);

        printer_line = szMEFT__PrintTable[26];
        prtLine.init(printer_line).type(3);
        prtLine.init(' ').type(3);

        CMOSRecord.NoneFiscalDocCount++;
        CMOSRecord.WriteCmos();
        CMOSBackup.ReadCmos();


        if (Action.fpManager != null)
        {
            Action.fpManager.closeTransaction();
            return;
        }
        prtLine.init(' ').type(3);
        prtLine.init(fiscal_tbl[60]).type(3);
        FHeader fh = new FHeader();
        fh.read();
        printer_line = FmtIo.editTxt( new String(FHeader.SerialNumber).trim(),20) +
        	    	FmtIo.editTxt(" ", 40);

        prtLine.init(printer_line).type(3);
        GdRegis.hdr_print();
    }


/******************************************************************************
* DESCRIPTION..... KREDİ KARTI İLE KONTÖR YÜKLEMEDE POS ÜZERİNDEN ONAY ALINIR.
******************************************************************************/
    static int HazirKart__KontorYukle__ChipandPin() {
        objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType = 0;

        try {
            int OriginalBankCode = 0;
            int BankCode = 0;
            int SelectedBankId = 0;
            int issuer_id = 0;
            turkcell.ykbpos.SwitchPos(-1);
            turkcell.ykbpos.SwitchPos(-1);
            panel.display(1, "<< POS'U KULLANINIZ >>");
            // POS uygulama sorgusu yapilir.
            turkcell.ykbpos.SendMessage(
                    97,
                    turkcell.ykbpos.Trigger("AP", 0));
            turkcell.ykbpos.ReceiveMessage(turkcell.ykbpos.getTimeOut("UYG"));
            YkbApplicationInfo appInfo = turkcell.ykbpos.ParseApplicationMessage(
                    turkcell.ykbpos.ReturnData);
            SelectedBankId = 67;

            boolean found = false;
            for (int ai = 0; ai < appInfo.AvailableBankId.length; ai++) {
                if (appInfo.AvailableBankId[ai] == SelectedBankId) {
                    SelectedBankId = appInfo.AvailableBankId[ai];
                    found = true;
                    break;
                }
            }
            if (!found) {
                objHazirKartInfo.lpszHataMesaji = Mnemo.getInfo(38);
                turkcell.ykbpos.SendAck(4);
                return 2;
            }

            turkcell.ykbpos.SendMessage(
                    105,
                    turkcell.ykbpos.ApplicationRequest(SelectedBankId));

            // Card bilgisinin gelmisimi kontrol edilir.
            int ret = turkcell.ykbpos.ReceiveMessage(turkcell.ykbpos.getTimeOut("BIL"));
            if (ret != 0) {
                objHazirKartInfo.lpszHataMesaji = Mnemo.getInfo(38); // iletisim hatasi
                turkcell.ykbpos.SendAck(4);
                return 2;
            }
            YkbCardInfo cardinfo = turkcell.ykbpos.ParseCardMessage(
                    turkcell.ykbpos.ReturnData);

            if (cardinfo.CardNumber == null || cardinfo.CardNumber.length() <= 1 ||
                (cardinfo.AcquirerID != 67)) {
                objHazirKartInfo.lpszHataMesaji = Mnemo.getInfo(38);
                turkcell.ykbpos.SendAck(4);
                return 2;
            }

            ecn.credit = cardinfo.CardNumber;
            /* Hazir Kart */
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intBankCode =
                    turkcell.ykbpos.bkmToMigros(YkbPos.cardinfo.AcquirerID);
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType = 0;
            objMEFT__CardPayment[intMEFT__CardPaymentCnt].isPosTender = true;

            turkcell.ykbpos.info = new YkbAuthInfo();

            YkbMessage auth = null;

            if (turkcell.ykbpos.isAvailable()) {
                    turkcell.ykbpos.info.MainOpType = 1;
                    turkcell.ykbpos.info.SubOpTime = 13;
                    turkcell.ykbpos.info.GSMNo = objHazirKartInfo.lpszTelefonNo;
                    turkcell.ykbpos.info.KontorAmount =
                            objHazirKartInfo.intOnayAlinacakKontorSayisi;

                int Nak = 21;

                    turkcell.ykbpos.SendMessage(
                            99,
                            turkcell.ykbpos.AuthorizationRequest(turkcell.ykbpos.
                            info));
                    int TimeOut = turkcell.ykbpos.getTimeOut("ONY");
                    int retcode = turkcell.ykbpos.ReceiveMessage(TimeOut);
                    if (retcode != 0) {
                        objHazirKartInfo.lpszHataMesaji = Mnemo.getInfo(38);
                        return 2;
                    }
                    auth = turkcell.ykbpos.ParseAuthMessage(turkcell.ykbpos.
                            ReturnData);
                    if (!turkcell.ykbpos.ECRProtocolVersion) {
                        turkcell.ykbpos.SendAck(6);
                    } else {
                        turkcell.ykbpos.SendVerifoneTwentyOne("");
                    }

                    if (auth.UTN != null) {
                        objMEFT__CardPayment[intMEFT__CardPaymentCnt].szAuthCode =
                                leftFill(auth.UTN, 16, '0');
                    }
                    objHazirKartInfo.lpszHataMesaji = auth.ErrorText;
                    objHazirKartInfo.lpszOnayKodu = auth.AuthorizationNumber;
                    objHazirKartInfo.lpszRefNo = "" + auth.UTN;
                    objHazirKartInfo.dblTutar = auth.AuthorizationAmount;
                    objHazirKartInfo.lpszIsyeriNo = auth.StoreId;
                    objHazirKartInfo.lpszTerminalNo = auth.TerminalID;

                    // POS slipleri alinir.
                    try {
                        posSlips.Clear();
                        int dot = 0;
                        int intRet = 0;
                        while (intRet == 0 && turkcell.ykbpos.isMoneyPos()) {
                            panel.display(1, "SLIP ALINIYOR" +
                                          leftFill(".", dot++, '.'));
                            if (turkcell.ykbpos.ReceiveMessage(4) < 0) {
                                posSlips.SaveLastSlip();
                                break;
                            }
                            turkcell.ykbpos.SendAck(6);
                            PosSlip slip = turkcell.ykbpos.ParsePrintMessage(
                                    turkcell.ykbpos.ReturnData);
                            slip.printLogo = MigEFT.auth.POSEM == 4 &&
                                    auth.ContactlesAID.startsWith("A000000003");
                            slip.forcePrintMerchandCopy = (auth.
                                    forceMerchantSlip == 1);
                            if (slip.SlipId != 0) {
                                posSlips.add(slip);
                            }
                        }
                    }
                    catch (Exception psex) {
                        posSlips.SaveLastSlip();
                    }
                    posSlips.EndTran();
                    int retval = Integer.parseInt(auth.ReturnCode);
                    switch (retval) {
                    case 0:
                        turkcell.ykbpos.WriteSlipInfo(auth.AcquirerID,
                                                     auth.STAN);
                        objHazirKartInfo.intOnaySonucu = 1;
                        itm.price = (int)auth.AuthorizationAmount;
                        return 1;
                    default:
                        objHazirKartInfo.lpszHataMesaji = auth.ErrorText;
                        objHazirKartInfo.intOnaySonucu = 0;
                        return 1;
                    }
                }
            return 1;
        } catch (Exception ex) {
            ErrorLog(ex);
            objHazirKartInfo.lpszHataMesaji = Mnemo.getInfo(38);
        }

        return 0;
    }
    static int HazirKart__KontorYukle__LcsOnline() {
        try {
            if (leftFill(objHazirKartInfo.lpszTelefonNo, 11, '0').equals(
                    "00000000000"))
            {
                panel.clearLink("HATALI TEL NO !!!", 1);
                return 0;
            }
            objHazirKartInfo.lpszOnayKodu = turkcell.lSEQ.getSeqNo(1);
            String Message = "MTK0~" + FmtIo.editNum(ctl.sto_nbr, 4) + "~" +
                             FmtIo.editKey(ctl.reg_nbr, 3) +
                             "~" + editNum(ctl.tran, 4) + "~" +
                             editNum(ctl.ckr_nbr, 3) + "~" + editNum(20000000 + ctl.date, 8) + "~" +
                             editNum(ctl.time, 6) + "~";
            Message = Message + (leftFill(objHazirKartInfo.lpszTelefonNo, 11, '0')) + "~" +
                      objHazirKartInfo.intOnayAlinacakKontorSayisi + "~" +
                      (long) plu.price + "~";
            Message = Message + (cus.number) + "~";
            Message = Message + (turkcell.lSEQ.getSeqNo(1)) + "~";
            Message = Message + (objHazirKartInfo.SelectedOpCode) + "~"; // {Btk Op Code}
            if(encrypted){
                Message = Message + ("E~");
            }
            ErrorLog("[TROK]:" + Message);
            tcpio.init(' ').push("S:" + Message);
            if (tcpio.SendReceive() < 0) {
                int cont = 3;
                while (cont > 1) {
                    cont = panel.clearLink("BAĞLANTI HATASI, TEKRAR DENE?",
                                           3);
                    if (cont < 2) {
                        throw new IOException("BAĞLANTI HATASI");
                    }
                    if (tcpio.SendReceive() >= 0) {
                        break;
                    }
                }
            }
            ErrorLog("[TROK]:" + tcpio.pb.toString());
            String[] arrReturn = MigEFT.Split(tcpio.pb.toString(), '~');
            if (arrReturn[4] != null && arrReturn[4].length() > 0) {
                panel.clearLink(arrReturn[4], 1);
            }

            if (arrReturn[3] != null && arrReturn[3].length() > 0) {
                turkcell.lSEQ.setSeqNo(arrReturn[3],1);
                objHazirKartInfo.lpszOnayKodu = arrReturn[3];
            }

            if (arrReturn[2] != null && arrReturn[2].equals("00")) {
                objHazirKartInfo.intOnaySonucu = 1;
                return 1;
            } else {
                objHazirKartInfo.bCashTender = false;
                return 38;
            }
        } catch (Exception ex9) {
            ErrorLog(ex9);
            objHazirKartInfo.bCashTender = false;
            return 0;
        }
    }
}
