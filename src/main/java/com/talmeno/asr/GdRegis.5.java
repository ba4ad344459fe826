package com.talmeno.asr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;

class GdRegis
    extends Action
{

  /**
   * Closes out the current transaction: prints the receipt footer, writes the IDC records, updates
   * the daily counters, sends the closing messages and clears the transaction. Only the low 4 bits
   * of lfs are used, as a count of blank lines. It returns the tra_clear result, 0 after a
   * commission sale, or the status of the re-entered barcode.
   */
  static int prt_trailer(int lfs)
  {
    if (panel != null && isTouchScreenEnabled) {
      panel.rollPanelToFront();
    }

    // Parabirimi loading ise loading bilgileri ekrana yazdırılıyor.
    if (MoneyPay.isLoadingSelected()) {
      MoneyPay.updateLoadingInfo();
    }

    // A card load that did not finish has its payment cancelled. The transaction is then marked
    // mode 2 so the rest of the method handles it as aborted.
    if (asisCardLoading.isThisAsisCardLoading() && tra.mode == 1
         && ! asisCardLoading.LoadingProcessOK) {
      asisCardLoading.CancelPaymentOnLoading();
      tra.mode = 2;
    }
    if (SocialCard.isThisSocialCardLoading() && tra.mode == 1
         && ! SocialCard.LoadingProcessOK) {
      SocialCard.CancelPaymentOnLoading();
      tra.mode = 2;
    }

    try  //YKB POS
    {
      ykbpos.posFailedMessageCount = 0;
      if (ykbpos.isMX925) {
        ykbpos.closeShop();
      }
    }
    catch (Exception e) {
      ErrorLog(e);
    }

    // Operator open, close and lock turn a trade code (0, 3, 4) into 1, 2 or 8, in that priority.
    // This runs before the zero-amount check below, so those codes are not aborted by it.
    if (tra.code == 0 || tra.code == 3
        || tra.code == 4) {
      if (operator_Open) {
        tra.code = 1;
      }
      else if (operator_Close) {
        tra.code = 2;
      }
      else if (operator_Lock) //Kasiyer Oturumu Kilitle
      {
        tra.code = 8;
      }
    }

    // A trade transaction with a zero amount is treated as aborted (mode 2) for all later steps.
    if ( (tra.code == 0 || tra.code == 3
          || tra.code == 4) && tra.amt == 0) {
      tra.mode = 2;
    }

    if (CreateManuelInvoiceIDC == 2) {
      GdTndrs.createIDCVATBlockForInvoiceServiceCharge();
    }

    if (tra.mode == 2) {
      prtLine.init(" ").type(3);
    }
    if (isTouchScreenEnabled) {
      lCTL.read(ctl.ckr, - 1);
    }
    prtLine.init(Mnemo.getText(1)).upto(17, editNum(ctl.ckr_nbr, 3)).onto(20,
        lCTL.text).
        book(3);

    Struc.flag_kasi = false;

    // Eger online iade allinsa iade edilen urunler idc-ye kaydediliyor
    if (tr_tra_void == 1) {
      GdCusto.onlineIadeIDCEkleme();
    }

    if (!startOfSales) {
      GdPrice.checkKeyPosition(true);
      ErrorLog("Satis Sonu Anahtar Konumu idc'ye Yazildi : " +
                (ConIo.lck == 1 ?
                 "R" : "S"));
    }

    bolMEFT__OnSlip = tra.slip;
    if (tra.BravaCardCode > 0) {
      try {
        ykbpos.CurrentPos = 1;
        ykbpos.SendAck(4);
      }
      catch (Exception posBasEx) {
      }
    }

    dspLine.show(1);
    panel.dspPicture(dspBmap);
    if (tra.mode == 1) {
      if (mParkControlParameters)
      {
        if (! Struc.mParkBarcode.isItFirstSale) {
          GdPrice.mParkSendEndingMessage();
        }

      }
      prtBlock(18, Struc.euro_txt, 0, 10);
      int ind;

      // ind is set inside the condition and is used by the blocks below whether or not this branch
      // runs.
      if ( (ind = tnd_tbl[0]) > 0) {
        if ( (options[16] & 0x20) > 0) {
          prtLine.init(tnd[ind].editXrate(true)).book(2);
        }
      }

      if ( (options[16] & 0x10) > 0) {
        if ( (options[16] & 2) > 0) {
          stsLine.init(tnd[ind].symbol).upto(20,
                                             editMoney(ind, tnd[ind].hc2fc(tra.amt)));
          prtDwide(19, stsLine.toString());
        }
        else {
          prtLine.init(Mnemo.getText(24)).onto(20, tnd[ind].symbol).upto(40,
              editMoney(ind, tnd[ind].hc2fc(tra.amt))).book(2);
        }
      }
      prtBlock(18, Struc.euro_txt, 10,
               Struc.euro_txt.length);
    }

    if (endlessAisleBarcode.isThisEndlessAisle &&
        endlessAisleBarcode.authReceived) {
      GdPrice.endlessAisleInfoMessage(tra.mode);
    }

    checkEGiftCardPaymentList();

    // E-Arsiv Fiş Altı Mesajları Yazdırılıyor.
    if (EArchive.available() && tra.mode == 1) {
      printEArchiveFooterFirstPart();
      if (SanalCashierControl) {
        printEArchiveFooterSecondPart();
        printEArchiveFooterThirdPart();
      }
    }

    // Uygulanan KDV oranlarina dair aciklama 40 karakterlik satirlar halinde yazdiriliyor.
    if (tra.mode == 1 &&
        (tra.tr_spec & 2) > 0 &&
        tr_tra_void == 0 &&
        tr_tra_catalog == 0 && m3LineProductDetection()) {
      prtLine.init(' ').book(3);
      String massTxt =
          "YUKARIDA TESLIMI YAPILAN \u00dcR\u00dcNLER AYNEN   VEYA ISLENDIKTEN SONRA SATISI YAPILMAK  VEYA ISLETMEDE KULLANILMAK MAKSADI ILE   TESLIM EDILDIGINDEN 27.12.2011 TARiH   ve 2011/2604 SAYILI BKK'NDA BELiRT\u0130LEN          ORANLAR KULLANILMISTIR                                                 ";
      // This is ceiling division into 40-character lines. For example, 205 characters give 5 full
      // lines plus 5 left over, so cnt is 6. The last substring ends at length(), so a short final
      // line stays in range.
      int cnt = massTxt.length() / 40;
      if (massTxt.length() % 40 > 0) {
        cnt++;
      }
      for (int i = 0; i < cnt; i++) {
        prtLine.init(' ').push(
            massTxt.substring(i * 40,
                              (i == (cnt - 1) ? massTxt.length() : (i + 1) * 40))).
            book(3);
      }
    }

    if (tr_tra_catalog != 0) {
      if (Util.isGMP3 && tra.mode == 1) {
        PrintReceiptOfPaymentInformation();
      }
      Itmdc.Catalog__Print();
    }

    //SM@R Bonus Balance ve Discount Balance are printed on SLIP.
    try {
      if (tra.mode == 1 &&
          (tr_accum_dsc > 0 || tr_accum_bonus > 0) &&
          tr_bin != null && tr_bin[0] != null && trbc != null &&
          trbc[0] != null) {
        if (tr_bin[0].length() > 0) {
          if (tra.code > 0 &&
              (tr_accum_dsc > 0 || tr_accum_bonus > 0) && tr_bin[0] != null &&
              tr_bin[0].length() > 0) {
            prtLine.init(' ').push(tr_bin[0]).type(3);
          }
          int place = - 1;
          int k = 0;
          // AVS Discount Balance
          if (tr_accum_dsc > 0) {
            // The line indexes come from trbc[0] text fields. A non-numeric value or an index
            // outside tr_bin throws. That is logged below and the remaining balance lines are
            // skipped.
            k = (Integer.parseInt(trbc[0].dmsg1));
            if (tr_bin[k] != null && tr_bin[k].length() > 0) {
              // Only the first "%s" is replaced by the formatted amount. A line without it is
              // printed as it stands.
              place = tr_bin[k].indexOf("%s");
              if (place >= 0) {
                prtLine.init(' ').push(tr_bin[k].substring(0, place) +
                                       IntToYTLFormat(tr_accum_dsc, 10) +
                                       tr_bin[k].substring(place + 2));
              }
              else {
                prtLine.init(' ').push(tr_bin[k]);
              }
            }
            k = (Integer.parseInt(trbc[0].dmsg2));
            if (tr_bin[k] != null && tr_bin[k].length() > 0) {
              place = tr_bin[k].indexOf("%s");
              if (place >= 0) {
                prtLine.init(tr_bin[k].substring(0, place) +
                             IntToYTLFormat(tr_accum_dsc, 10) +
                             tr_bin[k].substring(place + 2));
              }
              else {
                prtLine.init(' ').push(tr_bin[k]);
              }
            }
          }
          // AVS Bonus Balance
          if (tr_accum_bonus > 0) {
            k = (Integer.parseInt(trbc[0].bmsg1));
            if (tr_bin[k] != null && tr_bin[k].length() > 0) {
              place = tr_bin[k].indexOf("%s");
              if (place >= 0) {
                prtLine.init(tr_bin[k].substring(0, place) +
                             IntToYTLFormat(tr_accum_bonus, 10) +
                             tr_bin[k].substring(place + 2));
              }
              else {
                prtLine.init(' ').push(tr_bin[k]);
              }
            }

            k = (Integer.parseInt(trbc[0].bmsg2));
            if (tr_bin[k] != null && tr_bin[k].length() > 0) {
              place = tr_bin[k].indexOf("%s");
              if (place >= 0) {
                prtLine.init(tr_bin[k].substring(0, place) +
                             IntToYTLFormat(tr_accum_bonus, 10) +
                             tr_bin[k].substring(place + 2));
              }
              else {
                prtLine.init(' ').push(tr_bin[k]);
              }
            }
          }
        }
      }
    }
    catch (Exception bme) {
      ErrorLog(bme);
    }

    // Money Card information is printed on FMR and SLIP.
    if (tra.mode == 1 && tr_tra_void == 0 &&
        (tra.code == 3 || tra.code == 4) &&
        trmc_txt.length() > 0 && tr_accum_dsc >= 100) {
      int place = 0;
      for (int k = 0; k < trmc_msg.size(); k++) {
        place = ( (String) trmc_msg.elementAt(k)).indexOf("%s");
        if (place >= 0) {
          prtLine.init( ( (String) trmc_msg.elementAt(k)).substring(0, place) +
                       IntToYTLFormat(tr_accum_dsc, 10) +
                       ( (String) trmc_msg.elementAt(k)).substring(place + 2));
        }
        else {
          prtLine.init( (String) trmc_msg.elementAt(k));
        }
        prtLine.book(3);
      }
    }

    // Puan kartına göre mesaj
    if (Struc.tr_tra_catalog == 0 && Struc.tr_tra_void == 0 &&
        (tra.code == 3 || tra.code == 4) &&
        trpm_msg.size() > 0) {

      // Eğer fişe bir bonus yazdırılacak ise
      if (Struc.szVerdeBonusMessage.length() > 0) {

        try {
          // The field must hold a plain number. It is overwritten with its money-formatted text
          // minus the first character. A non-numeric value is logged and no bonus lines print.
          Struc.szVerdeBonusMessage = editMoney(0,
              Long.parseLong(Struc.szVerdeBonusMessage)).substring(1);

          int place = 0;
          for (int k = 0; k < trpm_msg.size(); k++) {
            place = ( (String) trpm_msg.elementAt(k)).indexOf("%s");
            if (place >= 0) {
              prtLine.init( ( (String) trpm_msg.elementAt(k)).substring(0,
                  place) +
                           Struc.szVerdeBonusMessage +
                           ( (String) trpm_msg.elementAt(k)).substring(place +
                  2));
            }
            else {
              prtLine.init( (String) trpm_msg.elementAt(k));
            }
            prtLine.book(3);
          }
        }
        catch (Exception e) {
          ErrorLog(e);
        }
      }
    }

    //SM@R Discount Balance is printed on SLIP and FMR.Bonus Balance printed on FMR.
    if (tra.mode == 1 && tra.code > 0 &&
        (tr_accum_dsc > 0 || tr_accum_bonus > 0) && tr_bin[0] != null &&
        tr_bin[0].length() > 0) {
      prtLine.init(' ').push(tr_bin[0]).type(3);
    }

    if (!Struc.recallAllCommends &&
        (tra.code == 3 || tra.code == 4) &&
        lngClubPointAccum > 0) {
      // The accumulated club points are copied into the working fields before they are checked.
      lngClubPoint = Struc.lngClubPointAccum;
      lngClubPointUsed = Struc.lngClubPointAccumUsed;
      checkClubPointValues();

      try {
        // A parameter string shorter than 27 characters throws here. That is logged, and the point
        // info is not printed.
        if (Struc.MigrosPointParams.charAt(26) == '1' &&
            Struc.foundClubPoint == true) {
          printReceiptPointInfo();
        }
      }
      catch (Exception me) {
        ErrorLog(me);
      }
    }

    /**
     * Bebe Money Point bilgilerini fişe yazdırma
     */
    if (foundClubPoint == false) {
      printBebeMoneyPoints();
    }

    /**
     * Tax Back izinli ise hesaplamalar yapiliyor ve fis uzerine yaziliyor
     */
    if (Taxback_IsAllowed()) {
      TaxBack_Compute();
      TaxBack_Print();
    }
    /**
     * Hediye Satır Basimi
     */
    if (promo.iHowManyGifts != 0 && tr_tra_void == 0 && tra.mode == 1 &&
        tr_tra_catalog == 0) {
      for (int i = 0; i < promo.Gifts.length; i++) {
        /* Eger online calisiliyor ise ve hediye urune LCS kontrolu lazim ise
           * MI00 mesajina gore hediye verilip, verilmeyecegi belirleniyor.
           */
        long temp = promo.Gifts[i].lCount;
        // Online with LCS control, the gift count comes from the MI00 answer: checkCount when
        // giveCheck is set, otherwise 0. A zeroed gift is removed from iHowManyGifts.
        if (isLCSOnlineForMI00 && promo.Gifts[i].controlLCS) {
          if (giveCheck) {
            promo.Gifts[i].lCount = checkCount;
            if ( (checkMsg != null) | (checkMsg != "")) {
              promo.Gifts[i].screenMsg = checkMsg;
            }
            ErrorLog("Kazanilan " + temp + " adet " + promo.Gifts[i].szBarcode +
                      " barkodlu urunden MI00 mesajina gore verilecek sayi: " +
                      checkCount);
          }
          else {
            promo.Gifts[i].lCount = 0;
            if ( (checkMsg != null) | (checkMsg != "")) {
              promo.Gifts[i].screenMsg = checkMsg;
            }
            promo.iHowManyGifts--;
            ErrorLog("Kazanilan " + temp + " adet " + promo.Gifts[i].szBarcode +
                      " barkodlu urun MI00 mesajina gore verilmedi. ");
          }
        }

        /* Eğer online çalışmıyor ise bu hediyelerin verilip verilmemesi,
           * sisteme tanımlamalara göre belirleniyor.
           */

        if (
            ! isLCSOnlineForMI00 && ! promo.Gifts[i].giveOffline &&
            promo.Gifts[i].szBarcode != "") {
          promo.Gifts[i].lCount = 0;
          if ( (checkMsg != null) | (checkMsg != "")) {
            promo.Gifts[i].szGiftMsg = checkMsg;
          }
          promo.iHowManyGifts--;
          ErrorLog("Kazanilan " + temp + " adet " + promo.Gifts[i].szBarcode +
                    " barkodlu urun offline durumda verilmedi. ");
        }
      }
      if (promo.iHowManyGifts > 0) {
        boolean printKznMsg = false;
        try {
          for (int i = 0; i < promo.Gifts.length; i++) {
            if (promo.Gifts[i].lCount > 0) {
              panel.display(2, "K A Z A N D I N I Z");
              if (promo.Gifts[i].printMsg) {
                printKznMsg = true;
                prtLine.init("****************************************").
                    book(3);
                prtLine.init(">K A Z A N D I N I Z").book(3);
                break;
              }
            }
          }
          // i walks the Gifts array and j counts gifts actually given. j is stepped back for a
          // gift whose count is not positive, so iHowManyGifts gifts with a positive count get
          // handled. The earlier zeroing steps decrement iHowManyGifts to keep that count in step.
          for (int i = 0, j = 0; j < promo.iHowManyGifts; i++, j++) {
            String FreeItemBarcode =
                FmtIo.editTxt(promo.Gifts[i].szBarcode.toString(), 16);
            if (GdPrice.src_plu(FreeItemBarcode) == 0) {
              int xKati = 1;
              // The gift count is multiplied by the matching trlp entry, which is indexed by the
              // same i.
              if (moneyVisaStart &&
                  (ykbpos.isBravaBin(ecn.credit) || moneyOdemeFlag_x2)) {
                xKati = trlp[i].xKati;
                promo.Gifts[i].lCount = promo.Gifts[i].lCount * xKati;
              }
              if (promo.Gifts[i].lCount > 0) {
                ConfirmFreeItem(FreeItemBarcode, i);
                if (promo.Gifts[i].printMsg) {
                  prtLine.init("").push(editNum(promo.Gifts[i].lCount, 3)).push(
                      " AD ").push(editTxt(promo.Gifts[i].szBarcode, 13)).push(
                      editTxt(promo.Gifts[i].szGiftMsg, 20)).book(3);
                }

                itm = plu.copy();
                // The gift item is written to the IDC with its final count, after any multiplier.
                Itmdc.IDC_write('i', 0, 0, itm.number, (int) promo.Gifts[i].lCount, 0L);

              }
              else {
                j--;
              }
            }
          }
        }
        catch (Exception ue) {
          Struc.ErrorLog(ue);
        }
        if (printKznMsg) {
          prtLine.init("****************************************").book(3);
        }
        // Reset so the gifts are not handled again for this transaction.
        promo.iHowManyGifts = 0;
      }
      else if (checkMsg != "") // Verilecek hediye kalmadiysa MI00 mesaji ekranda gosteriliyor.
      {
        GdLabel InformationLabel = new GdLabel(checkMsg, 0);
        Modal dlg = new Modal("AS@R");
        dlg.setResizable(false);

        Dimension d = dlg.getSize();
        Panel info = new Panel(new BorderLayout(0, 2));
        info.setBackground(Color.white);
        info.setBounds(0, 0, d.width, 1000);
        info.setFont(GdPos.font40);
        info.add(Border.around(InformationLabel, -3));
        dlg.add(info);

        dlg.show("");
        dlg.dispose();
      }
    }

    // Masking keeps lfs in 0..15. The pre-decrement loop then prints lfs - 1 blank lines: lfs 4
    // gives 3, and lfs 0 or 1 gives none.
    lfs &= 0x0f;
    while (--lfs > 0) {
      prtLine.init(' ').book(2);
    }
    if (ctl.mode > 0) {
      prtDwide(19, Mnemo.getInfo(ctl.mode + 17));
    }

    if (tra.mode == 1) {
      if (flag_ekran_mesaji) {
        GdCusto.InsertLineFeeds(ekran_mesaji, 40);
        flag_ekran_mesaji = false;
      }
      if (tr_tra_void == 1 &&
          (GdRegis.onlineRefundflag || onlineRefund.kontrolsuzDurum) &&
          !onlineRefund.fisAltiMesaji.equals("")) {
        GdCusto.InsertLineFeeds(onlineRefund.fisAltiMesaji, 40);
        // Cleared so the message prints only once.
        onlineRefund.fisAltiMesaji = "";
      }
      if (GdRegis.code128Barcodes.receiptMessages.size() > 0) {
        for (int i = 0; i < GdRegis.code128Barcodes.receiptMessages.size(); i++) {
          GdCusto.InsertLineFeeds(
              GdPos.reverse_tr_display(
              (String) GdRegis.code128Barcodes.receiptMessages.elementAt(i)), 40);
        }
      }
    }

    if ( (tra.tr_spec & 1) > 0) {
      if (canContinueBulkOrderProcess) {
        prtLine.init(' ').book(3);
        prtLine.init(' ').push("iSBU FATURADA YER ALAN URUN / URUNLERi").book(
            3);
        prtLine.init(' ').push("EKSiKSiZ OLARAK TESLiM ALDIM").book(3);
        prtLine.init(' ').book(3);
        prtLine.init(' ').push("AD  /  SOYAD   : ").book(3);
        prtLine.init(' ').book(3);
        prtLine.init(' ').push("iMZA : ").book(3);
        prtLine.init(' ').book(3);
      }
      else if (tra.slip > 0 && eFaturaFlag != 1) {
        if (endlessAisleBarcode.orderId.length() > 0) {
          endlessAisleFirstReceiptMessage();
        }
        else {
          prtLine.init(' ').book(3);
          prtLine.init(' ').push("YUKARIDA YAZILI  URUN / URUNLERi").book(
              3);
          prtLine.init(' ').push("EKSiKSiZ TESLiM ALDIM").book(3);
          prtLine.init(' ').book(3);
          prtLine.init(' ').push("AD      /   SOYAD    /      iMZA").book(
              3);
          prtLine.init(' ').book(3);
        }
      }
    }

    // E-arsiv mesajı.
    if (EArchive.available() && tra.mode == 1 && SanalCashierControl) {
      printEArchiveFooterFourthPart();
    }

    if (endlessAisleBarcode.isThisEndlessAisle &&
        endlessAisleBarcode.authReceived && tra.mode == 1) {
      endlessAisleFirstReceiptMessage();
      endlessAisleSecondReceiptMessage();
    }

    Moneybox.transfer(2);

    PrintSanalMessages();

    if (NewInvoiceFlow.Active()) {
      NewInvoiceFlow.DoFinalProcesses();
    }

    if (GamesOfChance.isProjectActive()) {
      GamesOfChance.updateSituation();
    }

    if (tr_tra_catalog > 0 && tra.mode == 1) {
      // When CreateManuelInvoiceIDC is 2, the reference uses the transaction number one below
      // ctl.tran. A result of 0 is printed as 9999. The barcode joins fields of widths 4, 3, 4 and
      // 6: store, register, transaction, date.
      int value = (CreateManuelInvoiceIDC == 2 ? (ctl.tran - 1) : ctl.tran);
      value = (value == 0 ? 9999 : value);
      String barkod = editNum(ctl.sto_nbr, 4) + editKey(ctl.reg_nbr, 3) +
          editNum(value, 4) + editNum(ctl.date, 6);
      prtLine.init("").type(3);
      prtLine.init("\u0130\u015eLEM REFERANS NO : ").type(3);
      prtLine.init(barkod).type(3);
      prtLine.init("").type(3);
    }
    set_trailer();
    prtLine.book(3);

    // Fis Alt Ekran Mesaj Noktasi
    SlipStationDefines.PrintUnderReceiptTexts();

    // SM@R Social Card Loading Info
    if (tra.mode == 1 && tr_tra_void == 0) {
      SocialCard.PrintSlipDocuments(false);
      asisCardLoading.PrintSlipDocuments(false);
    }

    if (loadingTLNewFlow.PROJECT_ACTIVE) {
      loadingTLNewFlow.doFinalProcesses();
    }

    // ctl.tran is read before slip is reset to 0, and then the second copy is made.
    if (tra.slip == 16) {
      int tran = ctl.tran;
      tra.slip = 0;
      ElJrn.second_cpy(2, tran, 0);
    }

    if (inUseSalesWithTel && orderSlsViaTel && !operator_Close &&
        !operator_Lock && !operator_Open) {
      prtLine.init(leftFill("", 40, '-')).book(3);
      prtLine.init(center("15- TELEFON \u0130LE S\u0130PAR\u0130\u015e SATI\u015eI", 40, ' ')).book(
          3);
      prtLine.init(leftFill("", 40, '-')).book(3);
    }

    // Every mdac_txt block whose mode and code both match is printed, not just the first.
    int rec = 0;
    while (rec < mat.length) {
      MsgLines ptr = mat[rec++];
      if (tra.mode != ptr.mode || tra.code != ptr.code) {
        continue;
      }
      prtBlock(2, mdac_txt, ptr.line, ptr.last);
    }
    if (tra.mode == 1 && tra.spf1 == 0) {
      dsc_print();
    }

    ElJrn.tender_cpy();
    fiscal_head = 1;

    if (tra.slip == 1 || tr_tra_void > 0) {
      Struc.flag_fat = true;
    }
    if (!UrunDegisimKarti.status) {
      // The 'q' record is written only for trade codes, and not with a product exchange card.
      if (tra.code == 0 || tra.code == 3 ||
          tra.code == 4) {
        Itmdc.IDC_write('q', 0, tra.spf3, tra.number, tra.cnt, tra.amt);
      }
    }

    // The 'F' record is written for every transaction.
    Itmdc.IDC_write('F', 0, tra.spf3, tra.number, tra.cnt, tra.amt);
    if (Struc.flag_fat && tra.slip == 1 && customerInformation != null &&
        !z_reportInProgress) {
      MigEFT.SplidAndWriteIDCcusInfo(customerInformation);
    }

    if (tra.code == 0 || tra.code == 3 ||
        tra.code == 4) {
      // The fiscal serial number and the current Z number go into the trade IDC record.
      String s = new String(FiscalHeader.SerialNumber).trim();
      Itmdc.IDC_write(' ', 0, tra.spf3, s, CMOSRecord.fZNumber, tra.amt);
    }

    //Anahtar Kart İşlemleride TROK komutu gönderilmektedir.
    if (objHazirKartInfo.bCashTender && tra.amt > 0) {
      // The message has the form "S:MTKF~<1 if aborted, else 0>~phone~sequence~". The log drops
      // the leading "S:".
      String Message = "S:MTKF~";
      Message += ( (tra.mode == 2) ? "1" : "0");
      Message += "~";
      Message += objHazirKartInfo.lpszTelefonNo;
      Message += "~";
      Message += lSEQ.getSeqNo(1);
      Message += "~";

      ErrorLog("[TROK]:" + Message.substring(2));
      tcpio.init(' ').push(Message);
      if (tcpio.SendReceive() < 0) {
        ErrorLog("[TROK]:LCS ERROR");
      }
      else {
        ErrorLog("[TROK]:" + tcpio.pb.toString());
      }
    }
    // Unlike the reference number above, this barcode always uses the current ctl.tran.
    String barkod = editNum(ctl.sto_nbr, 4) + editKey(ctl.reg_nbr, 3) +
        editNum(ctl.tran, 4) + editNum(ctl.date, 6);
    // bar code for slip
    if (tra.slip == 0 && ctl.mode == 0 && tr_nosale == 0 &&
        (tra.code == 0 || tra.code == 3 ||
         tra.code == 4)) {
      DevIo.tpmLabel128(2, barkod);
    }

    if (fpManager == null) {
      if (tra.slip == 0 && ctl.mode == 0 && tr_nosale == 0 &&
          (tra.code == 0 || tra.code == 3 ||
           tra.code == 4)) {
        if (Struc.EJRN) {
          prtLine.init(' ').push("EKU NO:").push("" + objEJournal.
                                                getEJSequenceNumber()).
              onto(30, "Z NO:" + objEJournal.getZNumber()).type(3);
        }

        FHeader fh = new FHeader();
        fh.read();
        tpr53.tpr_mflogo( (new String(FiscalHeader.SerialNumber)).
                                      trim());
      }
      else if (tra.slip == 0) {
        if (Struc.EJRN) {
          prtLine.init(' ').type(3);
          prtLine.init(' ').push("EKU NO:").push("" + objEJournal.
                                                getEJSequenceNumber()).
              upto(40, "Z NO:" + objEJournal.getZNumber()).type(3);
          prtLine.init(' ').type(3);
        }
        String no_fiscal = fiscal_tbl[60]; //NO FISCAL RPT
        prtLine.init(no_fiscal).type(3);
        FHeader fh = new FHeader();
        fh.read();
        String printer_line = FmtIo.center( (new String(FiscalHeader.SerialNumber)).
                                      trim(), 32, ' ');
        prtLine.init(printer_line).type(3);
      }

      // Daily counters move only when fis_limit is 0. For a trade code, slip 0 counts as a
      // receipt. A slip with spf1 bit 4 or 8 counts as a return. Otherwise a catalog slip counts
      // as a collection and a plain non-void slip as a slip. Codes 8 and 99 do not add to
      // NoneFiscalDocCount.
      if (fis_limit == 0) {
        /* Set customer receipt increment for Daily Receipt Counter */
        if (ctl.mode == 0 && tr_nosale == 0) {
          // For non-trade codes the record is saved and the backup reloaded before counting.
          if (tra.code != 0 && tra.code != 3 &&
              tra.code != 4) {
            CMOSRecord.WriteCmos();
            CMOSBackup.ReadCmos();
            if (tra.code != 8 && tra.code != 99) {
              ++CMOSRecord.NoneFiscalDocCount;
            }
          }
          else {
            if (tra.slip == 0) {
              /* increment the receipt counter for all trade transactions */
              ++CMOSRecord.ReceiptCount;
            }
            else {
              if ( (tra.spf1 & 8) == 0 &&
                  (tra.spf1 & 4) == 0) {
                /* increment the slip counter for all non-void slip transactions */
                if (tr_tra_catalog != 0) {
                  ++CMOSRecord.CollectionCount;
                }
                else {
                  if (tr_tra_catalog == 0 && tr_tra_void == 0) {
                    ++CMOSRecord.SlipCount;
                  }
                }
              }
              else {
                ++CMOSRecord.ReturnCount;
              }
            }
          }
        } /* Daily Counter Check */
        else {
          // Outside normal mode or on a no-sale, the backup is saved and the record reloaded
          // first, and the document counts as non-fiscal.
          CMOSBackup.WriteCmos();
          CMOSRecord.ReadCmos();
          ++CMOSRecord.NoneFiscalDocCount;
        }
        // Whichever branch ran, the record is saved again and the backup reloaded, so the new
        // count persists.
        CMOSRecord.WriteCmos();
        CMOSBackup.ReadCmos();
      }
    }
    else {
      if (ctl.mode == 0 && tr_nosale == 0 &&
          (tra.code == 0 || tra.code == 3 ||
           tra.code == 4) && tr_tra_void == 0 &&
          tr_tra_catalog == 0 && tra.mode == 1) {

        if (tra.slip == 0) {
          DevIo.tpmLabel(2, barkod);
        }
        else {
          if (eFaturaFlag != 1 && !EArchive.available()) {
            fpManager.PrintRecMessage("IADE REFERANS NO: " + barkod, false);
          }
        }

      }

      /*  This is for specific Fiscal Printers only */
      if (tr_tra_catalog != 98 && tr_tra_catalog != 94) {
        // Catalog codes 98 and 94 use the other branch. There, closing depends only on tra.mode ==
        // 1, not on the code or the vending-machine print setting.
        if (tra.mode == 2 && tra.code != 1 && tra.code != 2) {
          // AbortTransaction
          fpManager.AbortTransaction();
        }
        else {
          if (CardPaymentSlipInfo.usable()) {
            D10PosOperations.d10PosOperations.printSlipInfo();
          }
          else {
            posSlips.CheckCustomerSlips();
          }

          if (!VM.dontPrint() && !dontPrintOperatorReceipts) {
            // CloseTransaction
            fpManager.closeTransaction();
          }
          if (tra.mode == 1 && tr_tra_void != 0) {
            SocialCard.PrintSlipDocuments(true);
          }
          if (!CardPaymentSlipInfo.usable()) {
            posSlips.CheckMerchantSlips();
          }
          //Memory clean
          if (posSlips != null) {
            posSlips.Clear();
          }
        }
      }
      else {
        if (CardPaymentSlipInfo.usable()) {
          D10PosOperations.d10PosOperations.printSlipInfo();
        }
        else {
          posSlips.CheckCustomerSlips();
        }

        if (tra.mode == 1) {
          // CloseTransaction
          fpManager.closeTransaction();
          if (tra.mode == 2) {
            dspLine.init(Mnemo.getInfo(23)).show(10);
            prtDwide(16, dspLine.toString());
          }
        }
        else {
          // AbortTransaction
          fpManager.AbortTransaction();
        }
        if (!CardPaymentSlipInfo.usable()) {
          posSlips.CheckMerchantSlips();
        }
        //Memory clean
        if (posSlips != null) {
          posSlips.Clear();
        }
      }
    }

    /* clear fiscal memory mode (prepare for next fiscal processing)   */
    fis_limit = 0;
    CFiscal_2.PutFlag('S');

    /* Set transaction mode indicator for fiscal journal update      */
    if (ctl.mode > 0) {
      // From here on, tra.mode follows ctl.mode whenever ctl.mode is set. Every later tra.mode
      // check sees that value.
      tra.mode = ctl.mode;
    }

    if (tra.mode == 1) {
      if (DevIo.station(4)) {
        // Checks stations 1 to 8. A station prints its slip only if it has a sales record with
        // non-zero sales and tflg bit 0x20.
        for (int i = 0; ++i < 9; ) {
          if ( (rec = reg.find(2, i)) == 0 ||
              (tra.spf1 & 0x100 >> i) == 0) {
            continue;
          }
          Sales sls = reg.sales[rec - 1][0];
          if (sls.isZero()) {
            continue;
          }

          lREG.read(rec, - 1);
          if ( (lREG.tflg & 0x20) == 0) {
            continue;
          }

          oplLine.init(center(lREG.text, 20, '*')).show(2);
          DevIo.slpInsert(0);
          prtLine.init(Mnemo.getText(21)).upto(17, editInt(sls.items)).onto(20,
              lREG.text).upto(40, editMoney(0, sls.total)).type(4);
          set_trailer();
          prtLine.type(4);
          DevIo.slpRemove();

        } /* next station */
      }

      // Starting at i = 1 skips tnd[0]. spf3 bit 0x02 is set if any 'D' type tender has a non-zero
      // total.
      for (int i = 0; ++i < tnd.length; ) {
        if (tnd[i].type != 'D') {
          continue;
        }
        if ( (rec = reg.findTnd(i, 1)) < 1) {
          continue;
        }
        if (reg.sales[rec - 1][0].total == 0) {
          continue;
        }
        tra.spf3 |= 0x02;
      }
    }

    if (asisCardLoading.isThisAsisCardLoading()) {
      asisCardLoading.SendFinalInfoMessage();
    }
    if (SocialCard.isThisSocialCardLoading()) {
      SocialCard.SendFinalInfoMessage();
    }
    if (tra.mode == 1 && NewLoadingMoneyFlow.NewFlowActive()) {
      NewLoadingMoneyFlow.SendFinalMessage();
    }
    if (DigiProdLoading.selected() && DigiProdLoading.sendFinalMessage) {
      DigiProdLoading.sendAndReceive(DigiProdLoading.chosenSubCatInfo, true,
                                     (tra.mode == 1 ? "0" : "1"));
    }
    if (tra.slip == 0) {
      /* log transaction info to journal */

      tblWrite();
      if (OblationSales.selected || FoodCard.paymentDone) {
        fpManager.printSecondCopy();
      }
      hdr_print(); /* transaction journal logging */
    }
    else {
      if (tra.slip > 0) {
        if ( (tra.slip & 1) > 0 &&
            (!tahsilatInput ||
             (tahsilatInput && !Util.isGMP3))) {
          if (eFaturaFlag != 1 && !EArchive.available()) {
            ElJrn.second_cpy(4, ctl.tran, 0);
          }
          else if (SanalCashierControl &&
                   (EArchive.available() || eFaturaFlag == 1) && isThirdCopy) {
            tblWrite();
            // The second-copy flag is cleared only for this one call and restored afterwards,
            // whatever it held.
            boolean temp = fpManager.isSecondCopyActive;
            fpManager.isSecondCopyActive = false;
            fpManager.printSecondCopy();
            fpManager.isSecondCopyActive = temp;
          }
          else if (SanalCashierControl && EArchive.available() &&
                   setBoxFileType.equals(SNLFileExtension) ||
                   OblationSales.selected) {
            tblWrite();
            fpManager.printSecondCopy();
          }
          else {
            tblWrite();
          }
        }
        else {
          tblWrite();
        }
        slpStatus(0, 0x21);
      }
      else {
        /* log transaction info to journal (header,lines & tenders) */
        hdr_print();
      }
    }

    ElJrn.tender_bof();

    // A cashier number of 800 or more, or a mode of 9 or more, skips the money and work-time
    // updates.
    if (tra.mode < 9 && ctl.ckr_nbr < 800) {
      /* CASHIER is not TRAINER)  */

      if (ctl.lan == 0 && tnd[0].limit > 0) {
        ctl.money = netio.mnyget(ctl.ckr_nbr, ctl.money);
      }

      // The time since ctl.work is added to work hours, then the timer restarts.
      accumReg(9, 1, 1, sec_diff(ctl.work)); /* set work hours    */
      ctl.work = sec_time();

      // Adds the totals of register entries 4 to 6 to tra.tim.
      for (int sc = 3; ++sc < 7; ) {
        int ind;
        if ( (ind = reg.find(9, sc)) > 0) {
          tra.tim += reg.sales[ind - 1][0].total;
        }
      }
    }

    if (tra.code == 99 && (options[17] & 4) == 0) {
      DevIo.drwPulse(0);
    }

    // xTurkcell icin Hazir Kart Basimi
    if (objHazirKartInfo.intCevapGeldi != 0 &&
        objHazirKartInfo.intOnaySonucu != 0 && (tra.mode & 2) == 0 &&
        (tra.code == 0 || tra.code == 4)) {
      // The slip setting is held aside and zeroed while the signature slip prints, then put back.
      int tmpslip = 0;
      if (tra.slip != 0) {
        tmpslip = tra.slip;
        tra.slip = 0;
      }

      turkcell.HazirKart__ImzaFisiYazdir();

      if (tmpslip != 0) {
        tra.slip = tmpslip;
        tmpslip = 0;
      }
    }

    if (tra.mode == 1) {
      PFinancing.printSlips(true);
      DigiProdLoading.printSlips(true);
      MoneyPay.printSlips(true);
      GamesOfChance.printSlips(true);
      hediyemoNewFlow.printSlips();
    }
    // Same hold-and-restore around the signature slips; the value is put back at the end of this
    // block.
    int tmpslip = 0;
    if (tra.slip != 0) {
      tmpslip = tra.slip;
      tra.slip = 0;
    }

    intMEFT__VoidActive = 0;

    printNotPrintedSlipInfo();

    if (onlineIadeKontrolsuzIdc) {
      try {
        if (onlineRefund.migroscekBarcodes.size() > 0 &&
            onlineRefund.printedCheques.size() > 0 &&
            !onlineRefund.isCheckReceiptPrinted) {
          ErrorLog("Online Iade - Cek Fisi Basiliyor...");
          onlineIadePrintCheckReceipt();
          ErrorLog("Online Iade - Cek Fisi Basildi...");
        }
        ErrorLog("Online Iade - Full Idc Kaydi Gonderiliyor : Gonderilen Data : " +
                  tr_lcs_data);
        int response = onlineIadeSendFullIdc();
        if (response == 0) {
          ErrorLog("Online Iade - Full Idc Kaydı gönderilirken hata olustu");
        }
        onlineRefund = new OnlineRefund();
        // The refund state is reset even when the full IDC send reports 0. If an exception occurs,
        // the flag stays set.
        onlineIadeKontrolsuzIdc = false;
        ErrorLog("Online Iade - Flagler Default Duruma Cekildi...");
      }
      catch (Exception e) {
        ErrorLog("Online Iade - Cek fisi basilirken hata...");
      }
    }

    if ( (tra.tr_spec & 1) != 0 && ! OblationSales.selected) {
      MigEFT.ResetPaymentCnt();
    }
    else {
      if (!recallAllCommends) {
        if (!GdRegis.onlineRefundflag) {
          MigEFT.PrintSingleSignatureSlip();
        }
        MigEFT.PrintSignatureSlip();
        MigEFT.GEFT__RemoveSlips();
      }
    }

    if (tmpslip != 0) {
      tra.slip = tmpslip;
      tmpslip = 0;
    }

    GdRegis.onlineRefundflag = false;

    int protocolVersion = 0;

    // Islem Protokol Versiyon Alinip Fis basim için kontrol yapiliyor.
    if (!verifyPrintingLineFlag) {
      try {
        protocolVersion = GdRegis.ykbpos.GetProtocolVersionRequest();
        ErrorLog("Islem Protokol Versiyon :" + protocolVersion);
        POSLog("Islem Protokol versiyon :" + protocolVersion);
      }
      catch (Exception e) {
        ErrorLog("Islem Protokol Versiyon Alinamadi - Protokol Versiyon : " +
                  protocolVersion);
        POSLog("Islem Protokol Versiyon Alinamadi - Protokol Versiyon : " +
                protocolVersion);
        ErrorLog(e);
        POSLog(e);
      }
    }

    if (!verifyPrintingLineFlag) {
      // A version of 0 means none was read, and the link is left as is. Only versions above 68
      // clear it.
      if (protocolVersion != 0) {
        if (protocolVersion > 68) {
          panel.clearLink("EK NUSHA ALIN", 1);
        }
      }

    }

    POSLog("****   POS Data Bilgileri  :   ****");
    POSLog("Islem Protokol Versiyon : " + protocolVersion);
    POSLog("Islem Slip Kontrol      : " + verifyPrintingLineFlag);
    POSLog("****   POS Data Bilgileri  :   ****");

    if (tra.mode == 1 && tr_tra_catalog == 0 &&
        tr_tra_void == 0) {

      long PrintedTotal = 0;
      if (migCekColl != null) {
        PrintedTotal = migCekColl.CreateAndPrint(tra.amt);
      }

      if (PrintedTotal == 0) {
        serviceCardCekColl.PrintAllCheques();
      }
    }

    Moneybox.MBotp.slip();

    // BKM
    if (ManageRolloutSituation.InUse_PrintSlipController &&
        Struc.bkmLcsMessageCalled && tr_tra_void > 0) {
      BkmExpressOperation.parseLcsMessageForSlipContent(Struc.
          bkmLcsMessageContent);
      // Cleared so the message is parsed only once.
      Struc.bkmLcsMessageCalled = false;
      Struc.bkmLcsMessageContent = "";
    }

    if (tra.mode == 1 && DigitalGameLoadingProcess.AnyProductSold &&
        tra.amt > 0 && itunes_message.length() > 0) {
      String[] printed_message =
          SplitInformationMessage(MigEFT.Split(itunes_message, "\n", false), 40);
      DiscountCheque iTunesChq = new DiscountCheque(1, 0, 0, 0, 0);
      iTunesChq.PrintDiscountCheque(prtLine, 3, printed_message);
      // Cleared so the message prints only once.
      itunes_message = "";
    }

    // ASIS Kart Bakiye
    asisCardLoading.ForwardBalanceQuery();
    SocialCard.ForwardBalanceQuery();

    if (tra.mode == 1) {
      BKMPayment.PrintCustomerSlips();
    }

    if (promo.sParoMsg.length() > 0) {
      ParoPromotion parapro = new ParoPromotion();
      parapro.PrintPromotion(promo.sParoMsg);
      // Cleared so the promotion prints only once.
      promo.sParoMsg = "";
    }

    if (tra.mode < 9 && ctl.ckr_nbr < 800) {
      /* CASHIER is not TRAINER)  */
      if (rMNT.recno < 0) {
        // A negative record number is raised to 0.
        rMNT.recno = 0;
      }
      EftIo.eftTrans(false);
      DevIo.drwCheck(options[8]);
      showTotal(0);

      panel.jrnPicture("JRN_" + editNum(ctl.date, 4));

      if (tra.isActive()) {
        accumReg(9, 7, 1, sec_diff(tra.tim)); /* set work hours */
      }
    }

    switch (tra.code) {
      case 0:
      case 3:
      case 4:
        try {
          if (!Struc.eod_active && !flag_hdk) {
            if (Struc.lcs_http) {
              LCS__SendFullIDC_HTTP();
            }
            else {
              LCS__SendFullIDC(); //full VAT and payment info to LCS
            }

          }
          // tr_lcs_data is cleared even when sending is skipped for end of day or flag_hdk. It is
          // not cleared if the send throws.
          tr_lcs_data = "";
        }
        catch (Exception Ie) {
          ErrorLog("LCS__SendFullIDC error:");
          ErrorLog(Ie);
        }
        break;
    }

    if (isThisStopliftStore) {
      sendFullIDCUpperCase();
    }

    Struc.eod_active = false;

    // Digitalgame satisi varsa bilgi veriliyor.
    if (DigitalGameLoadingProcess.AnyProductSold && tra.amt > 0) {
      DigitalGameLoadingStatusInforming();
    }

    // Loading para satisi varsa LCS mesajlari olusturuluyor.
    if (LoadingMoneyForCompanies.AnyProductSold) {
      GdTndrs gdTndrs = new GdTndrs();
      // ctl.tran is lowered by 2 only while these messages are built, then restored.
      ctl.tran = ctl.tran - 2;
      gdTndrs.CreateLCSMessages_LoadingMoneyForCompanies("MKPYF",
          (tra.mode == 1 ? true : false));
      ctl.tran = ctl.tran + 2;

    }

    if (CurrentIninalItem != null && tra.amt > 0) {
      // Same layout as above, with the scanned code and sequence 2.
      String Message = "S:MINNF~";
      Message += ( (tra.mode == 2) ? "1" : "0");
      Message += "~";
      Message += CurrentIninalItem.ScannedCode;
      Message += "~";
      Message += lSEQ.getSeqNo(2);
      Message += "~";

      ErrorLog("[MINN]:" + Message.substring(2));
      tcpio.init(' ').push(Message);
      if (tcpio.SendReceive() < 0) {
        ErrorLog("[MINN]:LCS ERROR");
      }
      else {
        ErrorLog("[MINN]:" + tcpio.pb.toString());
      }

      if (!Util.isGMP3) {
        // Barkod, yeni bir islem olarak ENTER tusu ile isleniyor.
        if (tra.mode != 2 && tra.amt > 0 &&
            CurrentIninalItem.barcode.trim().length() > 0) {
          // The barcode is fed in as a new transaction. The current one is cleared, events are
          // read up to the ENTER key (13), and the barcode is placed in the input. Groups then run
          // until one returns a status of 0 or more.
          String barcode = CurrentIninalItem.barcode.trim();
          GdTrans.tra_clear();
          int line = event.nxt;
          event.base = event.read(line);
          input.init(0, event.max, event.min, event.dec);
          for (line = event.next(line); event.key > 0 && event.key != 13;
               line = event.next(line)) {
          }
          if (event.key > 0) {
            input.reset(barcode);
            int sts;
            for (sts = - 1; sts < 0; sts = group[event.act / 10].exec()) {
              line = event.next(line);
            }
            // Returning here skips the money-box transfers, the vending-machine steps and the
            // final tra_clear below.
            return sts;
          }
        }
      }
    }

    CompareCardNumberCount = 0;
    Moneybox.transfer(3);
    Moneybox.transfer(4);

    if (MoneyPay.sellCommissionProduct()) {
      // A commission sale returns 0 here, so the transaction is not cleared in this method.
      return 0;
    }
    if (NewInvoiceFlow.ContinueInvoiceProcesses) {
      NewInvoiceFlow.MenuForwardActive = true;
      panel.innerVoice(243);
    }

    // Vending Machine
    if (VM.isThisVMProcess()) {
      if ( (tra.mode == 1 &&
            VM.stateIsOK(VendingMachine.States.TAKE_PAYMENT)) ||
          (tra.mode == 2 &&
           VM.stateIsOK(VendingMachine.States.ABORT_TRIGGERED))) {
        VM.sendRequest(VM.saleInfo, VM.getSaleInfo(false));
      }
      if (!operator_Open && !operator_Close && !operator_Lock) {
        VM.setState(VendingMachine.States.READY_TO_LOGOUT);
      }
    }

    return (GdTrans.tra_clear()); /* make transaction clear!! */
  }
};
