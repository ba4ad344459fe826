package com.talmeno.asr;

import java.util.StringTokenizer;

/**
 * Parses the "~"-separated LCS promotion reply into the promotion, tender and message fields used
 * at the register.
 */
class GdRegis extends Action
{

    /**
     * The parser is a token-by-token state machine. Each record begins with a code letter that
     * sets promo_type, and that type decides which fields follow. Items carry code, barcode,
     * count, message and amount; totals carry code, message and amount; cheques carry code, tender
     * number, message and amount.
     */
    static void KONL__2ParseLcsData(String szData) {
                    String sep = "~";
                    String szItemDscMsg = "URUN INDIRIMI";
                    String szTotalDscMsg = "";
                    String szTenderMsg = "";
                    String szMsgNull = "";
                    String token = "";
                    String token_tmp = "";
                    String token_type = "TT_HEADER";
                    String promo_type = "PT_NOTHING";

                    // Empty data returns before anything is saved or parsed, including the payment
                    // controls.
                    if(szData.length() == 0)
    					return;

                    //	LCSnin tekrarli(esitli) satir
                    //  formati ile ilgili hatayi duzelt
                    {
                        LCS__SaveLCSData("~HOD_LCS.TMP", 0, 0);

                        // StringTokenizer never returns empty tokens, so "~~" would drop a field
                        // and shift every later field into the wrong state. Each "~~" becomes "~
                        // ~" so an empty field arrives as a single space. Scanning from the right
                        // handles runs: "A~~~B" becomes "A~~ ~B", then "A~ ~ ~B".
                        int iErrorCorrectionIndex = szData.lastIndexOf("~~");
                        int iLastIndex            = 0;
                        String  sTemp                      = "";
                        
                        while (iErrorCorrectionIndex != -1) {
                            sTemp            = szData.substring(0, iErrorCorrectionIndex);
                            sTemp           += "~ ~";
                            iLastIndex       = iErrorCorrectionIndex + 2;
                            szData           = sTemp + szData.substring(iLastIndex, szData.length());
                            iErrorCorrectionIndex = szData.lastIndexOf("~~");
                        }

                    }

                    StringTokenizer strtoken = new StringTokenizer(szData, sep);

                    // ilk eleman baslik olarak saklanir, ikincisi atlanir
                    try {
                        // The first token is kept as the header and the second is skipped. With
                        // fewer than two tokens the method returns and does nothing more.
                        token = (String) strtoken.nextElement();
                        promo_current.header = token;
                        token = (String) strtoken.nextElement();

                    } catch (Exception e) {
                            return;
                    }

                    // A parse failure anywhere in this try that is not caught locally abandons the
                    // remaining tokens and skips newInstallmentLimit. The failing calls include
                    // the Integer.parseInt calls in the count, tender and check-count states and
                    // the amount parsing.
                    try {
                            while (strtoken.hasMoreElements()) {
                              token = (String) strtoken.nextElement();
                                // token_type and promo_type are compared with ==, which works only
                                // because every value assigned to them is a string literal and
                                // literals are interned. Always assign a literal here; a built or
                                // read string would never match.
                                if (token_type == "TT_HEADER") {
                                      // Barcode and message are cleared for each new record so
                                      // values from the previous record do not carry over.
                                      promo_current.pszBarcode = szMsgNull;
                                      promo_current.pszMessage = szMsgNull;
                                      // token_tmp keeps the raw code letter. Later steps use it to
                                      // tell J, K and L from I, D and T, P from F, and G from B.
                                      token_tmp = token;

                                      if (token.equals("I") || token.equals("J")) {
                                              promo_type = "PT_ITEM";
                                      } else if (token.equals("D") || token.equals("K")) {
                                              promo_type = "PT_TOTAL";
                                      } else if (token.equals("T") || token.equals("L")) {
                                              promo_type = "PT_CHEQUE";
                                      } else if (token.equals("H")) {
                                              promo_type = "PT_ACCOUNT";
                                      } else if (token.equals("Z")) {
                                              promo_type = "PT_SERVICECARD";
                                      } else if (token.equals("V")) {
                                              promo_type = "PT_PRINT";
                                              token_tmp  = token;
                                      } else if (token.equals("M")) {
                                              promo_type = "PT_PRINT";
                                              token_tmp  = token;
                                      } else if (token.equals("P")) {
                                              promo_type = "PT_PRINT";
                                              token_tmp  = token;
                                      } else if (token.equals("F")) {
                                              promo_type = "PT_PRINT"; // bunlar sadece printler
                                              token_tmp  = token;
                                      } else if (token.equals("C") || token.equals("S")) {
                                              promo_type = "PT_CASHIER";
                                      } else if (token.equals("A")) {
                                              promo_type = "PT_CHCK";
                                      } else if (token.equals("X")) {
                                              promo_type = "PT_MESSAGEPARO"; // ilk mesaji o an gelen paro mesaji
                                      } else if (token.equals("B")) {
                                              promo_type = "PT_PUANPARO";    // ilk mesaji o an gelen paro mesaji
                                      } else if (!NewInstallmentFlow && token.equals("GD")) {
                                              promo_type = "PT_TAKSIT";
                                      } else if (token.equals("GB") )
                                      {
                                          promo_type = "PT_GARANTI_BONUS"; 
                                      }else if (token.equals("G")) {
                                              promo_type = "PT_PUANPARO";    // ilk mesaji o an gelen paro mesaji
                                      } else if (token.equals("R")) {
                                              promo_type = "PT_BDVU";        // Bedava urun kampanyasi
                                      } else if (token.equals("ZZ")) {
                                              promo_type = "PT_LIMIT";
                                      } else
                                              continue;
                                      token_type = "TT_PCODE";
                                      continue;
                                }

                                if (token_type == "TT_PCODE") {
                                      try {
                                            // A non-numeric code, as on cheques, becomes 0. The
                                            // raw text is kept as szPromoCode only for item and
                                            // cheque records. For other types szPromoCode keeps
                                            // whatever it held before.
                                            long tmp = Long.parseLong(token.trim());
                                            promo_current.lPromoCode = tmp;
                                      } catch (Exception e) {
                                            promo_current.lPromoCode = 0;        // Cekte PromoCode yok
                                      }
                                      if (promo_type == "PT_ITEM"
                                                      || promo_type == "PT_CHEQUE") {
                                              promo_current.szPromoCode = token;
                                      }

                                      if (promo_type == "PT_ITEM") {
                                              token_type = "TT_BARCODE";
                                              continue;
                                      }
                                      if (promo_type == "PT_TOTAL") {
                                              token_type = "TT_MSG";
                                              continue;
                                      }
                                      if (promo_type == "PT_SERVICECARD") {
                                              token_type = "TT_COUNT";
                                              continue;
                                      }
                                                            // bu tur kampanyalar icin de count gerekli
                                      if (promo_type == "PT_BDVU") {
                                              token_type = "TT_COUNT";
                                              continue;
                                      }

                                      if (promo_type == "PT_CHEQUE") {
                                              token_type = "TT_TENDERNUMBER";
                                              continue;
                                      }
                                      if (promo_type == "PT_ACCOUNT") {
                                              token_type = "TT_SUBTENDERNUMBER";
                                              continue;
                                      }


                                      // For print records the code field is the text itself. P
                                      // sets the screen message and F the receipt footer, while V
                                      // and M are read and discarded.
                                      if (promo_type == "PT_PRINT") {
                                              token_type = "TT_HEADER";

                                              // EKRAN MESAJINDAN BASA "P"
                                                      //      FIS ALTI MESAJINDAN BASA "F" GELIYOR.
                                                      //      BUNLARI SAKLIYORUZ.

                                                      if (token_tmp.charAt(0) == 'P')
                                                      {
                                                              ekran_mesaji = token;
                                                              flag_ekran_mesaji = true;
                                                      }

                                                      if (token_tmp.charAt(0) == 'F') fisAltiMesaji = token;

                                              continue;
                                      }
                                      if (promo_type == "PT_CASHIER") {
                                              // The first character of the token is dropped. A
                                              // lone-space token gives an empty message, which is
                                              // not shown.
                                              fis_mesaji = token.substring(1); //"@XXXXXXXXXX"
                                              token_type = "TT_HEADER";

                                              if (!AutoVFSales.DontShowAnyMessage == true && fis_mesaji.length() > 0) GdPos.Popup_Display(fis_mesaji);

                                              continue;
                                      }
                                      if (promo_type == "PT_CHCK") {
                                              try {

                                                    if (migCekColl != null)
                                                      {
                                                         migCekColl.SetTransactionAmount(Long.parseLong(token));
                                                      }

                                                      tra.lngNetTransactionAmount = Long.parseLong(token);
                                              } catch (Exception e) {
                                            	  ErrorLog("[CHCK]INVALID AMOUNT");
                                                      ErrorLog(e);

                                              }

                                              token_type = "TT_HEADER";
                                              continue;
                                      }
                                      if (promo_type == "PT_MESSAGEPARO") {
                                              // Both fields of an X record are appended to
                                              // sParoMsg, this one and the next token in TT_MSG,
                                              // each followed by "~".
                                              promo.sParoMsg += token;
                                              promo.sParoMsg += "~";
                                              token_type = "TT_MSG";
                                              continue;
                                      }
                                      if (promo_type == "PT_PUANPARO") {
                                          // Gelen mesajin formati:
                                          //
                                          //      pAAAA[|M....M] --> pp formatinda
                                          //	  gGGGG          --> ndz formatinda
                                          if (token_tmp.equals("G"))
                                          {
                                              try {
                                                      	lngClubPoint = Long.parseLong(token.toString());
                                              } catch (Exception ppe) {
                                            	  ErrorLog(ppe);
                                              }
                                          } else
                                          {
                                              try {
                                            	  	String ret = token.toString();
                                            	  	
                                            	  	int ind = ret.indexOf('|');
                                            	  	
                                            	  	// The token is read as points, optionally followed
                                            	  	// by "|message". A '|' at position 0 takes the else
                                            	  	// path, where the parse fails and is only logged.
                                            	  	if(ind > 0){
                                            	  		ShellClubMessage = ret.substring(ind +1);
                                            	  		lngClubPointAccum = Long.parseLong(ret.substring(0,ind));
                                            	  	}
                                            	  	else{
                                            	  		lngClubPointAccum = Long.parseLong(ret);
                                            	  	}
                                              } catch (Exception ppe) {
                                                  ErrorLog(ppe);
                                              }
                                          }
                                          token_type = "TT_HEADER";
                                          continue;
                                      }
                                      if (promo_type == "PT_TAKSIT") {
                                          try {
                                        	  
                                          // Bu tip kampanya icin toplam tutar geliyor
                                        	  limitedInstallmentAmount = Long.parseLong(token);
                                           // A zero total is stored as -3 and an unparsable one as
                                           // -2, so those cases stay distinct from a real amount.
                                           if(limitedInstallmentAmount == 0)
                                        	   limitedInstallmentAmount = -3;
                                          } catch (Exception e) {
                                                 ErrorLog("Taksit Kisitlamasi -  Tutar Pars Edilemedi !!!");
                                                 ErrorLog("Taksit Kisitlamasi -  LCS'ten Gelen Mesaj : "
                                                                 + szData);
                                                 ErrorLog(e);
                                                 
                                                 
                                                 limitedInstallmentAmount = -2;
                                                 
                                          }

                                          // The code field of this record is cleared, so it does
                                          // not carry over to the next record.
                                          promo_current.lPromoCode = 0;
                                          token_type = "TT_HEADER";

                                          continue;
                                      }
                                      else if (promo_type == "PT_GARANTI_BONUS") {
                                          garantiBonusProducts.add(token);
                                          token_type = "TT_HEADER";
                                          continue;
                                      }
                                      else if (promo_type == "PT_LIMIT") {
                                          giveCheck = token.equals("1");
                                          // A ZZ record carries three fields: a flag where "1"
                                          // sets giveCheck, then a check count, then a message.
                                          token_type = "PT_CHKCOUNT";
                                          continue;
                                      }
                                      else
                                              return;
                                }
                                else if (token_type == "PT_CHKCOUNT"){
                                	// A non-numeric count throws to the outer catch and ends the
                                	// parse.
                                	checkCount = Integer.parseInt(token);
                                	token_type = "PT_CHKMSG";
                                	continue;
                                }
                                else if (token_type == "PT_CHKMSG"){
                                	checkMsg = token;
                                	token_type = "TT_HEADER";
                                	
                                	continue;
                                }
                                
                                if (token_type == "TT_BARCODE") {
                                      promo_current.pszBarcode = token;
                                      token_type = "TT_COUNT";
                                      continue;
                                }

                                if (token_type == "TT_COUNT") {
                                      // For service cards this field is the service line value,
                                      // not a count, and it is stored as the second barcode.
                                      if (promo_type == "PT_SERVICECARD") {
                //burada alinan deger hizmet telinin degeridir
                promo_current.pszBarcode = token.trim();
                                      }
                                      else
                                      {
                                promo_current.iItemCount = Integer.parseInt(token.trim());
                                      }

                                      token_type = "TT_MSG";

                                      if (promo_type == "PT_BDVU")
                                      {
                                          token_type = "TT_HEADER";

                                          String urunkodu = String.valueOf(promo_current.lPromoCode);
                                          // A free-product record looks up its product by code
                                          // padded to 16. A nonzero result skips the gift.
                                          int    RetPlu   = GdPrice.src_plu(editTxt(urunkodu, 16));

                                          if (RetPlu != 0)
                                          {
                                              continue;
                                          }

                                          boolean found = false;

                                          // Gifts with the same plu.number are merged by adding
                                          // counts. Otherwise a new gift slot is filled.
                                          for (int i = 0; i < promo.iHowManyGifts; i++)
                                          {
                                                  if (promo.Gifts[i].szBarcode.compareTo(plu.number) == 0)
                                                  {
                                                      found = true;
                                                      promo.Gifts[i].lCount += promo_current.iItemCount;
                                                  }
                                          }

                                          if (!found)
                                          {
                                                  Gifts pGift = promo.Gifts[promo.iHowManyGifts];

                                                  promo.Gifts[promo.iHowManyGifts].lPromoCode = 1;
                                                  promo.Gifts[promo.iHowManyGifts].szGiftMsg  = plu.text;
                                                  promo.Gifts[promo.iHowManyGifts].szBarcode  = plu.number;
                                                  promo.Gifts[promo.iHowManyGifts].lCount     = promo_current.iItemCount;
                                                  promo.iHowManyGifts++;
                                          }
                                      }

                                      continue;
                                }

                                if (token_type == "TT_MSG") {

                                      promo_current.pszMessage = token;
                                      token_type = "TT_AMOUNT";

                                      // A message starting with '@' is replaced by a fixed text:
                                      // "URUN INDIRIMI" for items, and empty for totals and
                                      // cheques.
                                      if (token.charAt(0) == '@' && promo_type == "PT_ITEM")
                                              promo_current.pszMessage = szItemDscMsg;

                                      if (token.charAt(0) == '@' && promo_type == "PT_TOTAL")
                                              promo_current.pszMessage = szTotalDscMsg;

                                      if (token.charAt(0) == '@' && promo_type == "PT_CHEQUE")
                                              promo_current.pszMessage = szTenderMsg;

                                      if (promo_type == "PT_MESSAGEPARO") {
                                              promo.sParoMsg += token;
                                              promo.sParoMsg += "~";
                                              token_type = "TT_HEADER";
                                              continue;
                                      }
                                      if (promo_type == "PT_SERVICECARD") {
                                              token_type = "TT_AMOUNT";
                                      }

                                      continue;
                                }

                                if (token_type == "TT_TENDERNUMBER") {
                                      promo_current.iItemCount = Integer.parseInt(token.trim());
                                      token_type = "TT_MSG";
                                      continue;
                                }

                                if (token_type == "TT_SUBTENDERNUMBER") {
                                      promo_current.iItemCount = Integer.parseInt(token.trim());
                                      token_type = "TT_AMOUNT";
                                      continue;
                                }

                                if (token_type == "TT_AMOUNT")
                                {
                                      // Amounts under the J, K and L codes are applied only when
                                      // tra.BravaCardCode is 3 or more. Otherwise the block is
                                      // skipped, the amount token is dropped and parsing goes back
                                      // to TT_HEADER.
                                      if ((token_tmp.charAt(0) != 'J' && token_tmp.charAt(0) != 'K' && token_tmp.charAt(0) != 'L') || tra.BravaCardCode >= 3)
                                      {

                                      // A cheque amount of zero or less stores the token as the
                                      // message and leaves token_type at TT_AMOUNT, so the next
                                      // token is read as the amount. A non-numeric token makes new
                                      // Double throw, which ends the whole parse.
                                      if (promo_type == "PT_CHEQUE" &&
                                                    (new Double(token.trim())).doubleValue() <= 0) // -1 -2  ya da - tutarli check ler icin
                                      {
                                          promo_current.pszMessage = token;

                                          if (token.charAt(0) == '@')
                                                  promo_current.pszMessage = szTenderMsg;

                                          continue;
                                      }

                                      promo_current.lAmount = Long.parseLong(token.trim());
                                      if (token_tmp.charAt(0) == 'J' || token_tmp.charAt(0) == 'K' || token_tmp.charAt(0) == 'L')
                                              ykbPointInfo.BravaExtra += promo_current.lAmount;
                                      token_type = "TT_HEADER";

                                      // Amounts below 1 are not recorded as discounts, cheques or
                                      // tenders. For J, K and L they have already been added to
                                      // BravaExtra above.
                                      if (promo_current.lAmount < 1)
                                              continue;

                                      // Item discounts are handled only when Struc.tr_tra_catalog
                                      // is 0. Failures inside are swallowed so parsing continues.
                                      if (promo_type == "PT_ITEM" && Struc.tr_tra_catalog == 0) {
                                            try {
                                                  // Codes longer than 13 characters go through
                                                  // leftFill to width 16 with '0'.
                                                  if (promo_current.szPromoCode.length() > 13) promo_current.szPromoCode =leftFill(promo_current.szPromoCode, 16, '0');
                                                   if (NewShoppingOption.menuStepSelected)
                                                  {
                                                      String barcode = leftFill(promo_current.pszBarcode, 16, ' ');
                                                      // In menu-step mode the discount is printed and
                                                      // applied at once, but only if both lookups succeed.
                                                      // Otherwise it is queued in promo.ItemDiscounts.
                                                      if (GdTndrs.DoIDCSearchForMM(barcode, promo_current.lAmount) && GdPrice.src_plu(barcode) == 0) {
                                                             CDiscount.PrintDiscountHeader();

                                                              prtLine.init(' ')
                                                                              .push("*")
                                                                              .push(promo_current.pszMessage)
                                                                              .book(3);
                                                             // Item Discount
                                                              CDiscount.ItemDiscount(barcode, Math.abs(promo_current.lAmount),promo_current.szPromoCode);
                                                      }
                                                   }
                                                  else {
									  					flag_promo = false;
									                    int IX = promo.iHowManyItemDiscounts;
									                    for (int i = 0; i < satis_sayisi; i++) {
									                        // Each satis entry holds the barcode in its first 16
									                        // characters and a sales count after that. For a
									                        // matching entry ending in "3", 3 is added to
									                        // iSalesCount. All matching entries are summed into
									                        // slot IX.
									                        if (satis[i].substring(0, 16).equals(FmtIo.editTxt(promo_current.pszBarcode, 16))) {
									                            intflag_promo++;
									                            promo.ItemDiscounts[IX].iSalesCount+=Integer.parseInt(satis[i].substring(16));
									                            flag_promo = true;
									                        }
									                    }
									                    // At most 60 item discounts are kept. The slot is
									                    // committed only when some sale matched the barcode.
									                    if (IX < 60 && intflag_promo>0 && flag_promo)
									                    {
	                                                        promo.ItemDiscounts[IX].lPromoCode = promo_current.lPromoCode;
	                                                        promo.ItemDiscounts[IX].szPromoCode = promo_current.szPromoCode;
	                                                        promo.ItemDiscounts[IX].szItemDiscountMsg = promo_current.pszMessage;
	                                                        promo.ItemDiscounts[IX].szBarcode = promo_current.pszBarcode;
	                                                        promo.ItemDiscounts[IX].iItemCount = promo_current.iItemCount;
	                                                        promo.ItemDiscounts[IX].Discount = promo_current.lAmount;
	                                                        promo.iHowManyItemDiscounts++;
									                    }
                                                  }
                                            } catch (Exception e) {
                                            }
                                      }

                                      if (promo_type == "PT_TOTAL" && Struc.tr_tra_catalog == 0)
                                      {
                                            try {
												    // The total code is rebuilt from the numeric code.
												    // Its first two digits become ind_no, the next two
												    // ind_alt_menu and the rest the code. For example,
												    // 1203456 gives ind_no 12, alt menu "03" and code
												    // "456". A result shorter than 4 characters throws,
												    // and the empty catch drops the discount.
												    promo_current.szPromoCode =  new Long(promo_current.lPromoCode).toString();
												    // If the part after the first 4 characters is longer
												    // than 11, it goes through leftFill to width 14 with
												    // '0'.
												    if (promo_current.szPromoCode.substring(4).length() > 11) promo_current.szPromoCode =promo_current.szPromoCode.substring(0,4)+leftFill(promo_current.szPromoCode.substring(4), 14, '0');
                                  	         if (NewShoppingOption.menuStepSelected)
                                            	{   
                                                CDiscount dsc = new CDiscount();
                                                tr_dsc_auto=28;
                                                dsc.TotalDiscount(Math.abs(promo_current.lAmount),Integer.parseInt(promo_current.szPromoCode.substring(0,2)), promo_current.pszMessage,promo_current.szPromoCode.substring(4),28);
                                            	}
                                            	else {
											int IX = promo.iHowManyTotalDiscounts;
											if(IX < 60)
											{
												promo.TotalDiscounts[IX].lPromoCode = Long.parseLong(promo_current.szPromoCode.substring(4));
												promo.TotalDiscounts[IX].szPromoCode = promo_current.szPromoCode.substring(4);
												promo.TotalDiscounts[IX].szTotalDiscountMsg = promo_current.pszMessage;
												promo.TotalDiscounts[IX].lDiscount = promo_current.lAmount;
												promo.TotalDiscounts[IX].ind_no = Integer.parseInt(promo_current.szPromoCode.substring(0, 2));
												promo.TotalDiscounts[IX].ind_alt_menu = promo_current.szPromoCode.substring(2,4);
												promo.TotalDiscounts[IX].messageName = promo_current.header;
												promo.iHowManyTotalDiscounts++;
											}
                                            	}
                                            } catch (Exception e) {
                                            }
                                      }
                                    // bu cekler takas icin
                                      if (promo_type == "PT_CHEQUE" && Struc.tr_tra_catalog == 0) {
                                          int IX = promo.iHowManyChecks, IIX = promo.iHowManyTotalDiscounts;
                                             
                                         // A cheque is stored only while there are fewer than 16
                                         // cheques and fewer than 60 total discounts.
                                         if(IX < 16 && IIX < 60){
                                      promo.Checks[IX].lPromoCode = promo_current.lPromoCode;
                                      promo.Checks[IX].szPromoCode = promo_current.szPromoCode;
                                      promo.Checks[IX].iTenderType = promo_current.iItemCount;
                                      promo.Checks[IX].szCheckMsg = promo_current.pszMessage;
                                      promo.Checks[IX].lAmount = promo_current.lAmount;

                                      promo.iHowManyChecks++;
                                      IX++;
                                         }
                                      }
                                      // Hesap Cekleri Pars
                                      else if (promo_type == "PT_ACCOUNT" && Struc.tr_tra_catalog == 0) {
                                              int IX=AccountTender.iHowManyTender;
                                              // At most 16 account tenders are kept. The code
                                              // field gives the tender type and the preceding
                                              // field the sub-tender.
                                              if (IX <  16) {
                                              AccountTender.CCAmount[IX].iTenderType = new Long(promo_current.lPromoCode).intValue();
                                              AccountTender.CCAmount[IX].iSubTenderType = promo_current.iItemCount;
                                              AccountTender.CCAmount[IX].lAmount = promo_current.lAmount;
                                              AccountTender.iEnterMenu =1;
					      AccountTender.iHowManyTender++;
                                              IX++;
                                              }
                                      }
                                      /* Hizmet Teli Parsing - Actually it is a Service. :) */
                                      else if (promo_type == "PT_SERVICECARD") {
                                              // Service card records are added whatever
                                              // Struc.tr_tra_catalog holds, unlike the item,
                                              // total, cheque and account branches.
                                              DiscountCheque tmp = new DiscountCheque(1L,0L,0,promo_current.lAmount,0);
                                              tmp.SetBarcode(new Long(promo_current.lPromoCode).toString());
                                  tmp.SetSecondBarcode(promo_current.pszBarcode);
                                              String tempMessage = promo_current.pszMessage;
                                              int count;
                                              if (tempMessage.trim().length() == 0) count = 0;
                                              else count = (int) Math.ceil(tempMessage.length()/40.0);
                                              String[] lines = new String[count];
                                              for (int i=0;i<count;i++){
                                                      if (i == (count-1)){
                                                              lines[i] = tempMessage.substring(i*40, tempMessage.length());
                                                      }
                                                      else {
                                                              lines[i] = tempMessage.substring(i*40,(i+1)*40);
                                                      }
                                              }
                                              serviceCardCekColl.SetChequeLines(lines);
                                              serviceCardCekColl.Add(tmp);
                                      }
                                      continue;
                                      }
                                      token_type = "TT_HEADER";
                                }
                            } //while

                            // This runs only if the token loop finished without throwing.
                            newInstallmentLimit(szData);
                            
                    } catch (Exception e) {
                            ErrorLog(e);
                    }
                    // This runs after the main loop even if it threw, and it gets the corrected
                    // text. It is skipped by the early returns for empty data and for fewer than
                    // two tokens.
                    paymentControl.parsePaymentControls(szData);
    }


	public static void newInstallmentLimit(String message) {
		int index = 0;
		String tempMessage = message;
		try {
			do {
				// The raw text is scanned for "~GDT~limit~count" groups. In the token loop "GDT"
				// is not a known code, so those tokens are skipped there. For example,
				// "~GDT~5000~3~GDT~2000~6~" yields 5000 for 3 and 2000 for 6.
				index = tempMessage.indexOf("~GDT~");
				
				// A tag at position 0 or no tag ends the scan.
				if(index > 0){
					// After the leading "~" is dropped, the text starts with "GDT~", so st[1] is
					// the limit and st[2] the count.
					tempMessage = tempMessage.substring(index + 1);

					String[] st = MigEFT.Split(tempMessage,'~');
					InstallmentLimit insLimit = new InstallmentLimit();
					insLimit.limit = Long.parseLong(st[1]);
					insLimit.Count = Integer.parseInt(st[2]);
					// Groups whose limit or count is zero or negative are ignored.
					if(insLimit.limit > 0 && insLimit.Count > 0){
						boolean equal = false;
						int i;
						// installmentCounts stays sorted by ascending Count. An equal Count adds
						// the limit to the existing entry. Entries accumulate onto what the vector
						// already holds, since this method never clears it.
						for(i = 0; i < installmentCounts.size(); i++){
							
							InstallmentLimit ist = (InstallmentLimit) installmentCounts.elementAt(i);
							if(insLimit.Count < ist.Count)
								break;
							if(insLimit.Count == ist.Count){
								equal = true;
								ist.limit = ist.limit + insLimit.limit;
								break;
							}
						}
						if(!equal){
		// installmentCounts vektoru icine kucukten buyuge sirali olarak ekleriz.
							installmentCounts.add(i,insLimit);
						}
						// Dropping "GDT~" makes the next search start past this tag.
						tempMessage = tempMessage.substring(4);
					}
					else tempMessage = tempMessage.substring(4);
				}
// Index 0 ya da bulunamadiysa cik
			} while(index > 0);
			
			// The opening and closing log lines are written only when the list is not empty.
			for(int i = 0; i < installmentCounts.size(); i++){	
				InstallmentLimit ist = (InstallmentLimit)installmentCounts.elementAt(i);
				
				if(i == 0){
					ErrorLog(" + Taksit Kisitlamasi Bilgileri");
				}
				ErrorLog("\tTaksit Sayisi : " + ist.Count + ", Taksit Tutari : " + ist.limit);
				
				if(i == installmentCounts.size() - 1){
					ErrorLog(" - Taksit Kisitlamasi Bilgileri");
				}
			}
			
		} catch(Exception e) {
			// A parse failure here stops the scan, so later groups and the log summary are
			// skipped.
			ErrorLog("MIOO Parse GDT tag: " + e);
		}
	}

}
