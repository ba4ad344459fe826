package com.talmeno.asr;

class GdCusto extends Action {
    private void takeCustomerSaleType() {
        CustomerSaleType = this.ChosenMenuNumber;
        this.ErrorLog("Baslatilan Musteri Satisi Adimi : " + CustomerSaleType);
    }

    /**
     * Returns 7 without prompting while tr_tra_catalog is non-zero. Otherwise it returns
     * hopiProcess's result and clears display line 1 either way.
     */
    public int hopiOperations() {
        if (tr_tra_catalog != 0) {
            return 7;
        }
        GdCusto.dspLine.init("HOPİ MÜŞTERİ KART NO").show(1);
        int answer = this.hopiProcess();
        GdCusto.dspLine.init("").show(1);
        return answer;
    }

    /**
     * Returns false, after showing the card-read error, when the track is not a number that fits
     * in a long (more than 19 digits throws) or fails the repeat check. The very first call only
     * arms the check: SetPreviousCardNumber is false until the end of it.
     */
    static boolean CheckMSRCardNumber() {
        boolean ret = true;
        String methodName = "CheckMSRCardNumber";
        try {
            LogMethodNameOnStart(methodName);
            String scannedCardNo = GdCusto.input.pb;
            ErrorLog("Secilen Musteri Adimi                       : " + ChosenMenuNumber);
            ErrorLog("Su An Okutulan Karta Ait Track              : " + scannedCardNo);
            ErrorLog("Bir Onceki Islemde Okutulan Karta Ait Track : " + PreviousCardNumber);
            try {
                if (SetPreviousCardNumber) {
                    if (scannedCardNo.length() > 0) {
                        Long.parseLong(scannedCardNo);
                        // The post-increment means the repeat check runs on one call only. Nothing
                        // here resets the counter, so later scans skip it. On that call, a track
                        // equal to the previous one, or no previous track at all, fails.
                        if (CompareCardNumberCount++ == 0) {
                            if (scannedCardNo.equals(PreviousCardNumber) || PreviousCardNumber.length() == 0)
                                ret = false;
                        }
                        // The previous track advances only on success, so a rejected scan is
                        // compared again next time.
                        if (ret)
                            PreviousCardNumber = scannedCardNo;
                    }
                }
            } catch (Exception e) {
                LogMethodNameOnException(methodName, e);
                ret = false;
            }
            if (!ret)
                ShowMSRErrorMessage();
            LogMethodNameOnFinish(methodName);
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
        // Set even when the outer block threw, so every later call runs the checks.
        SetPreviousCardNumber = true;
        return ret;
    }

    private static void ShowMSRErrorMessage() {
        String methodName = "ShowMSRErrorMessage";
        try {
            MigEFT.ClearTrackData();
            dspLine.init("").show(1);
            dspLine.init("").show(2);
            panel.clearLink("KART OKUNAMADI ! SiL'E BASIP\nMUSTERi KARTINI TEKRAR OKUTUNUZ !", 1);
            panel.innerVoice(11);
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
    }

    public static void CheckingEnableScanner(boolean success, int key) {
        String methodName = "CheckingEnableScanner";
        try {
            if (CheckScannerOnCUS) {
                if (key == 242 && !success)
                    CheckScannerOnCUS = false;
                else if (event.act == 21 && success)
                    CheckScannerOnCUS = false;
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
    }

    // Switches the customer card scanner flag according to the pressed key
    public static void CheckingEnableScanner(int key) {
        String methodName = "CheckingEnableScanner";
        try {
            if (CheckScannerOnCUS) {
                // While the flag is on, only key 11 turns it off.
                if (key == 11)
                    CheckScannerOnCUS = false;
            } else {
                // While the flag is off, only key 242 turns it on.
                CheckScannerOnCUS = key == 242;
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
    }

    /**
     * Returns 0 to go on, or 98 with info 98 set. Brava is marked only for a Brava BIN with no
     * refund, no code already set and no hopi LCS reply. An exception also gives 0.
     */
    private int checkCardScannedType(boolean setBrava, boolean CardScannedType) {
        if (isIbbCardUsed || isAsisCardUsed)
            return 0;
        String methodName = "checkCardScannedType";
        try {
            boolean BravaBin = ykbpos.isBravaBin(GdCusto.input.pb);

            if (onlineRefundflag || onlineRefund.offlineMode || tra.BravaCardCode != 0 || !BravaBin || !hopiCardLCSMessage.equals(""))
                return 0;

            if (CustomerSaleWithStickerCard || !CardScannedType) {
                if (setBrava) {
                    ErrorLog("Musteri Karti Icin Brava Ozelligi Aktif Edildi.");
                    tra.BravaCardCode = 2;
                }
                return 0;
            } else {
                Mnemo.setInfo(98, "İŞLEMİ POSTAN BAŞLATINIZ");
                return 98;
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
            return 0;
        }
    }

    /**
     * Returns true after clearing the sale state, and only when inactive customers are handled and
     * musteri_kayit is "2".
     */
    public boolean inactiveCustomer() {
        if (Struc.inUseInactiveCustomer && Struc.musteri_kayit.equals("2")) {
            resetNewCustomerSalesValues();
            tra.code = 0;
            tra.number = "";
            tra.BravaCardCode = 0;
            if (cus != null)
                cus.telnoFlag = false;
            isPhoneNumberEntered = false;
            returnPanelFlag = 2;
            dspLine.init("").show(1);
            itmClear = true;
            if(campaignSurveys.controlHeaderExists(tcpio.pb)){
                campaignSurveys.situation = 1;
                campaignSurveys.sendFinalMessage();
            }
            shoppingCodeCusSaleStarted = false;
            return true;
        }
        return false;
    }

    static void StopBravaCardProcess() {
        try {
            // The code is cleared before the ack, so it stays cleared even if SendAck throws. That
            // error is swallowed.
            tra.BravaCardCode = 0;
            ykbpos.SendAck(4);
        } catch (Exception e) {
        }
    }

    public static void beginCusSls(int spec, String cus) {
        String methodName = "beginCusSls";
        LogMethodNameOnStart(methodName);
        CFiscal_2.PrintFiscalHeader();
        moneyClubCardNumberMasked = cus;
        // The customer line is skipped only when a started sale is required and tr_tra_void is 1.
        if (!mustBeStartedCustSale || tr_tra_void != 1) {
            prtLine.init("#" + cus).book(3);
            dspLine.init("#" + cus).show(11);
            fpManager.DisplayCustomerMessage("1", "#" + cus);
            fpManager.DisplayCustomerMessage("2", "");
        }
        input.init(0, 20, 0, 0);
        // Spec 102 leaves the sale marked as not started.
        isStartedCustomerSale = (spec != 102);
        LogMethodNameOnFinish(methodName);
    }
    
    /**
     * cus must hold at least 6 characters, since its first 6 are compared with each prefix. If no
     * entry matches, or the first entry is null, cus comes back unchanged.
     */
    public static String maskCusNum(String cus) {
        int change = 0;
        
        // the table ends at its first empty entry
        for (int i = 0; i < trbc.length && trbc[i] != null; i++) {
            // trbc_bin is tested before each table entry, so a trbc_bin match wins on the first
            // pass. The loop still needs trbc[0] to be non-null to run at all.
            if (trbc_bin.prf != null && trbc_bin.prf.equals(cus.substring(0, 6)))
                change = Integer.parseInt(trbc_bin.change + "");
            
            else if (trbc[i].prf != null && trbc[i].prf.equals(cus.substring(0, 6)))
                change = Integer.parseInt(trbc[i].change + "");
            else
                continue;
            
            if (change == 1) {
                int intMaskStart = encrypted ? 7 : 5;
                int intMaskLen = encrypted ? 6 : 8;
                // For 1234567890123456 unencrypted, this keeps 4, adds 8 stars and resumes at
                // index 12, giving 1234********3456. Encrypted keeps 6 and adds 6 stars, giving
                // 123456******3456. The length is unchanged in both cases.
                cus = cus.substring(0, encrypted ? 6 : 4) + rightFill("", intMaskLen, '*') + cus.substring((intMaskLen + intMaskStart) - 1);
            }
            
            // The start and length come from trbc_bin even when the matching prefix was a trbc[i]
            // entry.
            if (change == 2)
                cus = cus.substring(0, trbc_bin.indexStartMask) + rightFill("", trbc_bin.lengthMask, '*') + cus.substring(trbc_bin.indexStartMask + trbc_bin.lengthMask);
            
            // Only the first matching entry is applied. A change value other than 1 or 2 leaves
            // cus as it is.
            break;
        }
        
        return cus;
    }
    
    /**
     * The masked number is printed and shown only when hopiOperations returned 0.
     */
    private int hopiAfterCustSls() {
        int result = hopiOperations();
        if (result != 0)
            return result;
        
        String maskedNum = maskCusNum(hopiCardNumberReceived);
        
        prtLine.init("#" + maskedNum).book(3);
        dspLine.init("#" + maskedNum).show(11);
        prtLine.init(' ').book(3);
        return 0;
    }

    /**
     * Returns 0 with input.pb holding the 16-digit number, or -1 with info 99 set. Invalid entries
     * re-prompt, and a cancel aborts.
     */
    private int processWithTelNoAndPass() {
        this.ErrorLog("Cep No + Sifre ile Musteri Satisi Islemleri Basladi...");
        int answer = 0;
        String errorMsg1 = "MUSTERİ SATIŞI BAŞLATILAMADI !!!";
        String errorMsg2 = "MUSTERİ SATIŞI BAŞLATILAMADI !!!\n( LCS BİLGİLERİ ALINAMADI )";
        GdCusto.dspLine.init("TEL NO GİRİNİZ").show(1);
        do {
            answer = this.takeTelNo();
            if (answer == -3) {
                Mnemo.setInfo(99, "\n" + errorMsg1);
                return -1;
            }
        } while (answer == -1);
        GdCusto.dspLine.init("ŞİFRE").show(1);
        do {
            answer = this.takePassword();
            if (answer == -3) {
                Mnemo.setInfo(99, "\n" + errorMsg1);
                return -1;
            }
        } while (answer == -1);
        this.createTelNoPassLCSMessage();
        if (!telNoPassReceived.equals("") && telNoPassReceived.length() == 16) {
            try {
                Long.parseLong(telNoPassReceived);
            } catch (Exception e) {
                this.ErrorLog("Musteri Bilgileri Hatali !!! Islem Sonlandirilacak... : " + telNoPassReceived);
                this.ErrorLog(e);
                Mnemo.setInfo(99, errorMsg2);
                return -1;
            }
            GdCusto.input.pb = telNoPassReceived;
            this.ErrorLog("Cep No +  Şifre ile Musteri Satisi Icin Kart Numarasi Alindi...");
            this.ErrorLog("Cep No +  Şifre ile Musteri Satisi Devam Ediyor...");
            return 0;
        } else {
            String MsgCustomer = "";
            if (telNoPassLCSMessage.length() > 0) {
                MsgCustomer = fillInfoOfMNXXResponse(telNoPassLCSMessage, false);
                if (MsgCustomer.length() > 0)
                    GdCusto.panel.Popup_Display(MsgCustomer);
            }
            this.ErrorLog("Musteri Bilgileri Gelmedi. Islem Sonlandirilacak...");
            Mnemo.setInfo(99, errorMsg2);
            return -1;
        }
    }
    private void createTelNoPassLCSMessage() {
        this.ErrorLog(" + createTelNoPassLCSMessage()");
        String tag = "MN13";
        String data = tag + "~" + enteredTelNo + "~" + enteredPass + "~";
        data += editNum(ctl.sto_nbr, 4) + "~" + editKey(ctl.reg_nbr, 3) + "~" + editNum(ctl.ckr_nbr, 3) + "~";
        data += editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + "~E";
        String[] response;
        // the password is kept out of the log
        this.ErrorLog("[REQ] [" + tag + "] : " + data.replace("~" + enteredPass + "~", "~********~"));
        try {
            tcpio.init(' ').push(data);
            // On a failed exchange or a wrong tag, telNoPassReceived keeps whatever it held. The
            // caller's 16-character check decides the outcome.
            if (tcpio.SendReceive() < 1) {
                this.ErrorLog("LCS'le Baglanti Kurulamadi...");
                return;
            }
            if (!tcpio.pb.startsWith(tag)) {
                this.ErrorLog("Gelen Mesaj ID'leri Uyusmamaktadir...");
                return;
            }
            // The raw reply is logged as it is unless field 1 is 16 characters long.
            data = telNoPassLCSMessage = tcpio.pb;
            // The trailing separator makes the last field end like the others before splitting.
            if (!telNoPassLCSMessage.endsWith("~"))
                telNoPassLCSMessage += "~";
            response = MigEFT.Split(telNoPassLCSMessage, '~');
            telNoPassReceived = response[1];
            if (response[1] != null && response[1].length() == 16) {
                // the card number is masked before the response is logged
                data = "";
                // For example, 1234567890123456 becomes 123456******3456. The rebuilt log line
                // drops null fields and ends with a separator.
                response[1] = response[1].substring(0, 6) + "******" + response[1].substring(12, 16);
                for (int i = 0; i < response.length; i++) {
                    if (response[i] != null)
                        data += response[i] + '~';
                }
            }
            this.ErrorLog("[RES] [" + tag + "] : " + data);
            this.ErrorLog(" - createTelNoPassLCSMessage()");
        } catch (Exception e) {
            this.ErrorLog("createTelNoPassLCSMessage() Hatasi : ");
            this.ErrorLog(e);
        }
    }

    /**
     * Returns -3 on keys 11 or 27, -1 on an invalid entry so the caller asks again, and 0 with
     * enteredPass set.
     */
    private int takePassword() {
        this.ErrorLog(" + takePassword()");
        int passMinLength = 8;
        int passMaxLength = 16;
        String errMsg = "";
        String pass = "";
        GdCusto.input.reset("");
        GdCusto.input.init(0, 16, 0, 0);
        PasswordDlg msgDlg = new PasswordDlg("\n \n>ŞİFREYİ GİRİNİZ", 40);
        msgDlg.block = false;
        msgDlg.show("");
        if (GdCusto.input.key == 11 || GdCusto.input.key == 27) {
            this.ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
            this.panel.clearLink("\nİŞLEM İPTAL EDİLDİ", 1);
            GdCusto.input.reset("");
            return -3;
        } else {
            pass = GdCusto.input.pb;
            this.ErrorLog("Girilen Şifre : ********");
            if (pass.length() < passMinLength) {
                errMsg = "ŞİFRE 8 HANEDEN AZ OLAMAZ";
            }
            // This message replaces the too-short one when both apply. An end key other than 13 or
            // 20303 also lands here.
            if ((GdCusto.input.key != 13 && GdCusto.input.key != 20303)
                    || pass.length() > passMaxLength) {
                errMsg = "ŞİFRE 16 HANEDEN ÇOK OLMAMALIDIR";
            }
            if (errMsg.compareTo("") != 0) {
                this.ErrorLog("Şifre Hatalı Girildi...");
                this.panel.clearLink(errMsg, 1);
                GdCusto.input.reset("");
                return -1;
            } else {
                enteredPass = pass;
                this.ErrorLog(" - takePassword()");
                return 0;
            }
        }
    }

    /**
     * Returns -3 on keys 11 or 27, -1 on a bad number, and 0 with enteredTelNo set. A valid entry
     * has exactly 11 characters, as in the prompt's example.
     */
    private int takeTelNo() {
        this.ErrorLog(" + takeTelNo()");
        int telNoLength = 11;
        String telNo = "";
        MsgDlg msgDlg = new MsgDlg("\n \nÖRNEK: 05551234567");
        GdCusto.input.reset("");
        GdCusto.input.init(0, telNoLength, telNoLength, 0);
        msgDlg.show("");
        if (GdCusto.input.key == 11 || GdCusto.input.key == 27) {
            this.ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
            this.panel.clearLink("\nİŞLEM İPTAL EDİLDİ", 1);
            GdCusto.input.reset("");
            return -3;
        } else {
            telNo = GdCusto.input.pb;
            this.ErrorLog("Girilen Cep Numarasi : " + telNo);
            if (telNo.length() == telNoLength && GdTndrs.checkNumberIncludeDot()) {
                enteredTelNo = telNo;
                this.ErrorLog(" - takeTelNo()");
                return 0;
            } else {
                this.ErrorLog("Cep Telefonu Numarasi Hatalı Girildi...");
                this.panel.clearLink("CEP TELEFON NO BİLGİSİ HATALI GİRİLDİ", 1, true);
                GdCusto.input.reset("");
                return -1;
            }
        }

    }

    /**
     * Returns 0 after setHopiParams, or 99 with info 99 set. A -1 from the card prompt asks again,
     * and -3 aborts.
     */
    private int hopiProcess() {
        this.ErrorLog("Nordmart Hopi Kart Numarasi ile Musteri Satisi Icin Kart Numarasi Alinacak...");
        int answer = 0;
        String errorMsg1 = "MUSTERİ SATIŞI BAŞLATILAMADI !!!";
        String errorMsg2 = "MUSTERİ SATIŞI BAŞLATILAMADI !!!\n( LCS BİLGİLERİ ALINAMADI )";
        String errorMsg3 = "HOPİ NUMARASINA AİT MONEY CLUB EŞLEMESİ\nOLDUĞUNDAN MÜŞTERİ SATIŞI SONRASINDA  HOPİ\nMÜŞTERİ SATIŞI BAŞLATILAMAZ";
        String errorMsg4 = "MÜŞTERİ KARTINIZIN HOPİ ÖZELLİĞİ MEVCUT\nOLDUĞUNDAN YENİ BİR HOPİ MÜŞTERİ SATIŞI\nBAŞLATILAMAZ";
        do {
            answer = this.takeHopiCardNumber();
            if (answer == -3) {
                Mnemo.setInfo(99, "\n" + errorMsg1);
                return 99;
            }
        } while (answer == -1);
        this.createHopiCardNumberLCSMessage();

        // A K field of "2" stops the sale after the C field text is shown. This happens even when
        // a card number came back.
        if (ParseLCSData("K", hopiCardLCSMessage).equals("2")) {
            String msg = ParseLCSData("C", hopiCardLCSMessage);
            if (msg.length() > 0)
                GdCusto.panel.Popup_Display(msg);
            returnPanelFlag = 2;
            return 99;
        }
        if (!hopiCardNumberReceived.equals("") && hopiCardNumberReceived.length() == 16) {
            // 32 is the space character.
            if (hopiCardNumberReceived.indexOf(32) >= 0) {
                this.ErrorLog("KARTNO BOŞLUK İÇERİYOR");
                Mnemo.setInfo(99, "KARTNO BOŞLUK İÇERİYOR");
                return 99;
            }
            int ret = GdCusto.tr_check.tr_bin_check(hopiCardNumberReceived);
            this.ErrorLog("Bin Kontrol Sonucu : " + ret);
            if (ret != 0) {
                Mnemo.setInfo(99, Mnemo.getInfo(31));
                return 99;
            }
            // Inside a started customer sale, only the card that started it is accepted once hopi
            // points or a money club match exist. This branch also skips the numeric check below.
            if (isStartedCustomerSale) {
                boolean error = false;
                if (hopiPointonMoneyClubCard >= 0) {
                    if (!hopiCardNumberReceived.equals(cus.rawnumber)) {
                        this.ErrorLog("Hopi Ozellikli Musteri Satisindan Sonra Hopi Karti Gecirilmeye Calisildi !!!");
                        Mnemo.setInfo(99, errorMsg4);
                        error = true;
                    }
                } else if (hopiCardWithMoneyClub) {
                    if (!hopiCardNumberReceived.equals(cus.rawnumber)) {
                        this.ErrorLog("Hopi numarasına ait money club eslesmesi olduğundan, müşteri satışı içinde kullanılmasına izin verilmedi.");
                        Mnemo.setInfo(99, errorMsg3);
                        error = true;
                    }
                }
                if (!error) {
                    setHopiParams();
                    return 0;
                }
                
                return 99;
            } else
                try {
                    Long.parseLong(hopiCardNumberReceived);
                } catch (Exception e) {
                    this.ErrorLog("Musteri Bilgileri Hatali !!! Islem Sonlandirilacak... : " + hopiCardNumberReceived);
                    this.ErrorLog(e);
                    Mnemo.setInfo(99, errorMsg2);
                    return 99;
                }
            this.ErrorLog("Nordmart Hopi Kart Numarasi ile Musteri Satisi Icin Kart Numarasi Alindi...");
            this.ErrorLog("Nordmart Hopi Kart Numarasi ile Musteri Satisi Devam Ediyor...");

            setHopiParams();
            return 0;
        } else {
            String MsgCustomer = "";
            if (hopiCardLCSMessage.length() > 0) {
                MsgCustomer = fillInfoOfMNXXResponse(hopiCardLCSMessage, false);
                if (MsgCustomer.length() > 0)
                    GdCusto.panel.Popup_Display(MsgCustomer);
            }
            this.ErrorLog("Musteri Bilgileri Gelmedi. Islem Sonlandirilacak...");
            Mnemo.setInfo(99, errorMsg2);
            return 99;
        }
    }

    /**
     * setOnlyPR must run before hopiCardUsed is set, so it still sees the previous flag. Swapping
     * the two lines could raise PR_ERR on the card's own first use.
     */
    public static void setHopiParams() {
        setOnlyPR(hopiCardLCSMessage);
        input.pb = hopiCardNumberReceived;
        hopiCardUsed = true;
        Itmdc.IDC_write('h', 0, encrypted ? 1 : tra.spf3, encrypted ? v2v(hopiCardNumberReceived) : hopiCardNumberReceived, 0, 0L);
    }

    /**
     * An empty PR field changes nothing and returns true. An MN12 reply sets hopiCardPoint
     * directly. Any other reply fails, with PR_ERR set, once a hopi card is in use without a money
     * club match.
     */
    static boolean setOnlyPR(String LCSMessage) {
        String data = "";
        data = ParseLCSData("PR", LCSMessage);
        if (!data.equals("")) {
			if (LCSMessage.startsWith("MN12"))
				hopiCardPoint = ParseIntegerValues(data);
			else {				
				if (hopiCardUsed && !hopiCardWithMoneyClub) {
					PR_ERR = true;
					return false;
				} 
				hopiPointonMoneyClubCard = ParseIntegerValues(data);
				if (hopiCardUsed)			
					hopiCardPoint = hopiPointonMoneyClubCard;
			} 
		}
        return true;
    }

    private void resetNewCustomerSalesValues() {
        messageCustomerOnFaceDet = "";
        isCustomerOnFaceDet = false;
        hopiCardLCSMessage = "";
		telephoneNumberUsed = false;
        telNoPassLCSMessage = "";
        PR_ERR = false;
        isIbbCardUsed = false;
        MoneyPay.cusSaleStarted = false;
        isAsisCardUsed = false;
    }
}
