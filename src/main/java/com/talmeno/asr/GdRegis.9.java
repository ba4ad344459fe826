package com.talmeno.asr;

class GdRegis extends Action {

	static void ReedemClubPoints(boolean manuel) {
		// Computed before the early returns. When it holds, no discount is taken and the
		// confirmation block is skipped.
		boolean isSanalCashierAndSetboxIsSnl =
				anyVirtualFileSaled &&
						setBoxFileType.equals(SNLFileExtension) &&
						SanalCashierControl;

		// Voided and catalog transactions never redeem points.
		if (tr_tra_void == 1) return;
		if (tr_tra_catalog > 0) return;


		if (VM.active() && VM.stateIsOK(VendingMachine.States.SALE_DONE)) return;

		// Cleared before the transaction-code check, so old values never outlive a transaction
		// that does not qualify.
		for (int iClP = 0; iClP < arrClubPointValues.length; iClP++)
			arrClubPointValues[iClP] = "";


		// Only transaction codes 3 and 4 redeem points.
		if (tra.code != 3 && tra.code != 4) return;
		try {

			if (MigrosPointParams.length() < 1 && !manuel) return;


			// A positive accumulated balance takes precedence over the plain club balance.
			long PontsAvailable = lngClubPoint;

			if (lngClubPointAccum > 0)
				PontsAvailable = lngClubPointAccum;

			// The first 8 characters of the point parameters are the minimum balance. Manual mode
			// skips this check.
			if (Long.parseLong(MigrosPointParams.substring(0, 8)) > PontsAvailable && !manuel) return;

			long Discount = (isSanalCashierAndSetboxIsSnl || orderSlsViaTel) ? 0 : getPointToUse("Money Club", PontsAvailable);


			// Character 24 turns on the host confirmation round trip. Character 25 decides whether
			// a connection failure offers a resend.
			if (
					MigrosPointParams.charAt(24) == '1' &&
							Discount > 0 && !isSanalCashierAndSetboxIsSnl
			) {
				String ConfirmationMessage = "";

				String enc = "";

				// Must stay identical to askPassword below. Here it chooses the message code and
				// the face-detection path; there it decides whether the PIN is asked.
				boolean stateInformation =
						(pointLimitForPassword > 0 && Discount >= pointLimitForPassword);


				if (enableAskingPassForAllCusSales) {
					stateInformation = stateInformation &&
							(AskingPassForDefinedCusSales.size() == 0 ||
									AskingPassForDefinedCusSales.indexOf(new Integer(CustomerSaleType)) >= 0);

				} else {
					stateInformation = stateInformation && cus.telnoFlag;

				}

				// A non-empty answer from face detection means rejected or failed, so nothing is
				// applied.
				if (isCustomerOnFaceDet && (!inUseMoneyPointPassword || !stateInformation)) {
					String answer = usePointsOnFaceDet(Discount);

					if (!answer.equals("")) {
						ErrorLog("Yuz Tanima Puan Kullanimi Cevabi : " + answer);
						return;
					}
				} else {
					if (!cus.telnoFlag &&
							(!inUseMoneyPointPassword || !stateInformation)
					) {
						ConfirmationMessage = "MB00~";
					} else {
						ConfirmationMessage = "MB05~";
					}

					if (encrypted) {
						ConfirmationMessage += v2v(cus.rawnumber);
						enc = "E~";
					} else {
						ConfirmationMessage += cus.rawnumber;
					}


					// Field order: customer, discount, amount, store (4 digits), register (3),
					// transaction (4), cashier (3), ctl.date plus 20000000 padded to 8 digits
					// joined to the time padded to 6, then "E~" only when encrypted.
					ConfirmationMessage += ("~");
					ConfirmationMessage += Discount;
					ConfirmationMessage += ("~");
					ConfirmationMessage += tra.amt;
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.sto_nbr, 4);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editKey(ctl.reg_nbr, 3);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.tran, 4);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.ckr_nbr, 3);
					ConfirmationMessage += "~";
					ConfirmationMessage += editNum(20000000 + ctl.date, 8) +
							editNum(ctl.time, 6);
					ConfirmationMessage += "~";
					ConfirmationMessage += enc;

					boolean breakDoWhile = false;

					do {
						// Reset on every pass. Only a resend choice of 2 sets it, so each pass
						// sends at most once unless the cashier asks again.
						breakDoWhile = false;
						tcpio.init(' ').push("S:" + ConfirmationMessage);

						ErrorLog("[CLUB POINTS REQUEST]:" +
								ConfirmationMessage);

						// When character 25 is not '1', a send failure leaves the loop and the
						// discount is still applied.
						if (tcpio.SendReceive() < 0) {
							if (MigrosPointParams.charAt(25) == '1') {
								ErrorLog("CLUB PUAN]: LCS CONN ERR");

								if (2 == panel.clearLink("LCS HATASI;TEKRAR GONDERILSIN MI?", 3)) {
									breakDoWhile = true;
									continue;
								}

								return;
							}
						} else {
							ErrorLog("[CLUB POINTS RESPONSE]:" +
									tcpio.pb.toString());

							// Approval is a response starting with the same code followed by
							// "~0~". Anything else shows a rejection and parses extras from field
							// 2.
							if (!tcpio.pb.toString().startsWith("MB00~0~") &&
									!tcpio.pb.toString().startsWith("MB05~0~")) {
								panel.clearLink("RED / ONAYLANMADI", 3);

								String[] responseFields;

								responseFields = MigEFT.Split(tcpio.pb.toString(), '~');

								try {
									MigEFT.ParseLCSExtras(responseFields, 2);
								} catch (Exception me) {
									ErrorLog(me);
								}
								return;
							}
						}
					} while (breakDoWhile);
				}


				boolean askPassword =
						(pointLimitForPassword > 0 && Discount >= pointLimitForPassword);


				if (enableAskingPassForAllCusSales) {
					askPassword = askPassword &&
							(AskingPassForDefinedCusSales.size() == 0 ||
									AskingPassForDefinedCusSales.indexOf(new Integer(CustomerSaleType)) >= 0);

				} else {
					askPassword = askPassword && cus.telnoFlag;

				}

				if (askPassword) {


					String confirmationNumber = "";
					//fetching guest pin
					input.reset("");
					input.init(0, 20, 0, 0);
					CardNoDlg timerDlg = new CardNoDlg("Sifre !");

					timerDlg.setInformation("SiFRE GiRiNiZ");

					timerDlg.posPanel.display(1, LinIo.rightFill("PUAN KULLANIMI ŞİFRE", 20, ' '));

					// The flag is raised before the timer thread starts and dropped after the
					// dialog closes.
					dlgTimerFlag = true;
					DlgTimer dlgTimer = new DlgTimer(pointTimeout);
					Thread timerThread = new Thread(dlgTimer);
					timerThread.start();

					timerDlg.show("");

					dlgTimerFlag = false;

					dspLine.init(Mnemo.getText(23)).upto(20, editMoney(0, tra.amt)).show(1);
					// Empty input cancels the redemption and clears the item.
					if (input.pb.length() == 0) {
						itmClear = true;
						return;
					}

					confirmationNumber = input.pb;


					ConfirmationMessage = "";
					ConfirmationMessage = "MB06~";


					enc = "";
					if (encrypted) {
						ConfirmationMessage += v2v(cus.rawnumber);
						enc = "E~";
					} else {
						ConfirmationMessage += cus.rawnumber;
					}

					ConfirmationMessage += ("~");
					ConfirmationMessage += confirmationNumber;
					ConfirmationMessage += ("~");
					ConfirmationMessage += tra.amt;
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.sto_nbr, 4);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editKey(ctl.reg_nbr, 3);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.tran, 4);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.ckr_nbr, 3);
					ConfirmationMessage += "~";
					ConfirmationMessage += editNum(20000000 + ctl.date, 8) +
							editNum(ctl.time, 6);
					ConfirmationMessage += "~";
					ConfirmationMessage += enc;
					// Repeats only on a resend request. Declining a resend or an approval breaks
					// out, and the discount is applied.
					do {
						tcpio.init(' ').push("S:" + ConfirmationMessage);

						ErrorLog("[CLUB COMFIRMATION NUMBER REQUEST]:" +
								ConfirmationMessage);

						if (tcpio.SendReceive() < 0) {


							ErrorLog("CLUB COMFIRMATION NUMBER]: LCS CONN ERR");


							if (2 == panel.clearLink("LCS HATASI;TEKRAR GONDERILSIN MI?", 3))
								continue;
							else break;

						} else {

							ErrorLog("[CLUB POINTS RESPONSE]:" +
									tcpio.pb.toString());

							if (tcpio.pb.toString().startsWith("MB06~0~")) {
								break;
							} else {
								panel.clearLink("RED / ONAYLANMADI", 3);

								String[] responseFields;

								responseFields = MigEFT.Split(tcpio.pb.toString(), '~');

								try {
									MigEFT.ParseLCSExtras(responseFields, 2);
								} catch (Exception me) {
									ErrorLog(me);
								}
								return;

							}
						}

					} while (true);
				}
			}


			ErrorLog("---------------");

			ErrorLog("Puan Kullanim Islemi");

			ErrorLog("Indirim Tutari : " + Discount);

			if (Discount > 0) {
				int totalDiscountIdx = promo.iHowManyTotalDiscounts;
				int checkIdx = promo.iHowManyChecks;

				long Amount = 0;

				String SubTender = "";
				String Message = "";
				String Type = "";
				String AuthCode = "";
				int Tender = 0;
				int TenderNo = 0;


				ErrorLog("IX : " + totalDiscountIdx);
				ErrorLog("IIX : " + checkIdx);
				ErrorLog("Ozel Puan Bilgisi : " + lngClubPoint);


				// With no club balance, discounts come from the last host response. From field 2
				// on, records are "D", code, message, amount or "T", code, auth, message, amount.
				if (lngClubPoint <= 0) {


					String[] arrMsg = MigEFT.Split(tcpio.pb.toString(), '~');

					isManuelPointProcess = true;

					int msgIndex = 2;

					ErrorLog("Puan Mesaji Isleniyor...");

					isPrintBankCode = true;

					while (msgIndex < arrMsg.length) {

						Amount = 0;

						SubTender = "";
						Message = "";
						Tender = 0;
						AuthCode = "";

						if (arrMsg[msgIndex] == null) break;
						if (arrMsg[msgIndex].equals("D") ||
								arrMsg[msgIndex].equals("T")) {
							Type = arrMsg[msgIndex];
							// The first two digits of the code are the tender or discount number.
							// The rest is the sub number.
							Tender = Integer.parseInt(arrMsg[++msgIndex].substring(0, 2));
							TenderNo = Integer.parseInt(arrMsg[msgIndex]);
							SubTender = arrMsg[msgIndex].substring(2);

							if (Type.equals("T")) {
								AuthCode = arrMsg[++msgIndex];
							}

							Message = arrMsg[++msgIndex];

							// In a "D" record, any text past 40 characters is taken as the promo
							// code.
							if (Type.equals("D") && Message.length() > 40)
								AuthCode = Message.substring(40);

							Amount = Long.parseLong(arrMsg[++msgIndex]);    // Amount
							if (Amount < 1) continue; // no amount no action...

							ErrorLog("Amount : " + Amount);

							if (Type.equals("D")) {
								// Both tables hold at most 60 entries. Extra records are dropped,
								// but their amounts still add to the used total.
								if (totalDiscountIdx < 60) {
									ErrorLog(Type + " Information");
									ErrorLog("Promo Code : " + AuthCode);
									ErrorLog("Ind No : " + Tender);
									ErrorLog("IndSub No : " + SubTender);


									promo.TotalDiscounts[totalDiscountIdx].szPromoCode = AuthCode;
									promo.TotalDiscounts[totalDiscountIdx].szTotalDiscountMsg = Message;
									promo.TotalDiscounts[totalDiscountIdx].lDiscount = Amount;
									promo.TotalDiscounts[totalDiscountIdx].ind_no = Tender;
									promo.TotalDiscounts[totalDiscountIdx].ind_alt_menu = SubTender;

									promo.iHowManyTotalDiscounts++;
									totalDiscountIdx++;
								}
							} else {
								if (Type.equals("T")) {
									if (checkIdx < 60) {
										ErrorLog(Type + " Information");
										ErrorLog("Promo Code : " + AuthCode);
										ErrorLog("Tender Type : " + Tender);
										ErrorLog("Tender Opt : 100" + Integer.parseInt(SubTender));


										promo.Checks[checkIdx].szPromoCode = AuthCode;
										promo.Checks[checkIdx].iTenderType = Tender;

										// The option is 100 plus the sub number, e.g. "05" gives
										// 105.
										promo.Checks[checkIdx].iTenderOption = 100 + Integer.parseInt(SubTender);

										promo.Checks[checkIdx].szCheckMsg = Message;
										promo.Checks[checkIdx].lAmount = Amount;

										promo.iHowManyChecks++;
										checkIdx++;
									}
								}
							}

							lngClubPointAccumUsed += Amount;
						} else if (arrMsg[msgIndex].startsWith("M") &&
								arrMsg[msgIndex].length() == 2) {
							int ind = Integer.parseInt(arrMsg[msgIndex].substring(1));
							arrClubPointValues[ind] = arrMsg[++msgIndex].trim().replace(',', '.');
							ErrorLog("CLubPoint Info : " + arrClubPointValues[ind]);
						}
						++msgIndex;
					}

				} else {

					// Fixed layout of the point parameters: 8-20 message, 20-22 discount number,
					// 22-24 sub menu. The promo code is the customer number after its first 6
					// characters.
					if (totalDiscountIdx < 60) {
						ErrorLog("Promo Code : " + cus.rawnumber.substring(6));
						ErrorLog("Ind No : " + Integer.parseInt(MigrosPointParams.substring(20, 22)));
						ErrorLog("IndSub No : " + MigrosPointParams.substring(22, 24));

						promo.TotalDiscounts[totalDiscountIdx].szPromoCode = cus.rawnumber.substring(6);
						promo.TotalDiscounts[totalDiscountIdx].szTotalDiscountMsg = MigrosPointParams.substring(8, 20);
						promo.TotalDiscounts[totalDiscountIdx].lDiscount = Discount;
						promo.TotalDiscounts[totalDiscountIdx].ind_no = Integer.parseInt(MigrosPointParams.substring(20, 22));
						promo.TotalDiscounts[totalDiscountIdx].ind_alt_menu = MigrosPointParams.substring(22, 24);

						promo.iHowManyTotalDiscounts++;
						lngClubPointUsed = Discount;
						totalDiscountIdx++;
					}

				}


			} else {
				ErrorLog("Available Points : " + PontsAvailable);
				// Without a discount, slot 2 shows the balance with two decimals.
				arrClubPointValues[2] = editDec(PontsAvailable, 2, '.').trim();
			}


			ErrorLog("---------------");

		} catch (Exception e) {
			ErrorLog(e);
		}

	}

	////////////////////////////////
	//YUZ TANIMA

	static String usePointsOnFaceDet(long discount) {
		String errorMsg = "BİR HATA OLUŞTU ! \n \n TEKRAR DENEYİNİZ...";
		String lcsErrorMsg = "LCS BAĞLANTI HATASI!\nTEKRAR DENEYİNİZ...";
		String authMsg = "RED / ONAYLANMADI";

		String tag = "MB07";
		String data = tag + "~";
		// Uses cus.number rather than rawnumber and always ends with the "E" flag.
		data += cus.number + "~" + discount + "~" + tra.amt + "~";
		data += editNum(ctl.sto_nbr, 4) + "~";
		data += editKey(ctl.reg_nbr, 3) + "~";
		data += editNum(ctl.tran, 4) + "~";
		data += editNum(ctl.ckr_nbr, 3) + "~";
		data += editNum(20000000 + ctl.date, 8) + "~" + editNum(ctl.time, 6) + "~E";

		ErrorLog("[REQ] [" + tag + "] : " + data);


		try {
			tcpio.init(' ').push(data);

			// Here a result below 1 counts as failure. A response without the tag is treated as a
			// connection error.
			if (tcpio.SendReceive() < 1) {
				ErrorLog("LCS'le Baglanti Kurulamadi...");

				return lcsErrorMsg;
			} else {

				String lcsAnswer = tcpio.pb;

				ErrorLog("[RES] [" + tag + "] : " + lcsAnswer);

				if (!lcsAnswer.startsWith(tag)) {
					return lcsErrorMsg;
				} else {
					// Empty string means approved. Callers treat any other value as rejection.
					if (lcsAnswer.startsWith(tag + "~0~")) {
						return "";
					} else {
						panel.clearLink(authMsg, 3);


						input.reset("");

						String[] response = MigEFT.Split(lcsAnswer, '~');

						try {
							MigEFT.ParseLCSExtras(response, 2);
						} catch (Exception ex) {
							ErrorLog(ex);
						}
					}
				}
				return authMsg;
			}
		} catch (Exception e) {
			ErrorLog("Yuz Tanima LCS Mesaji Olustururken Hata Alindi : " + e);
			return errorMsg;
		}
	}


	////////////////////////////////
	// PARSE LCS DATA [KOKLU FONKSIYON]
	////////////////////////////////
	static void KONL__ParseLcsData(String szData) {
		// GLOBAL'E ATA
		tr_lcs_data = szData;

		// LCS KAYDET
		if (KONL__SaveLcsData(szData) == 0) return;

		// The second parse runs unless the option process is OK without mKolayEnabled.
		if ((!NewShoppingOption.ProcessOK()) ||
				(NewShoppingOption.ProcessOK() && NewShoppingOption.mKolayEnabled)) {
			KONL__2ParseLcsData(szData);
		}
		if (!showPointsOnRequest && !isManuelPointProcess) ReedemClubPoints();

		// LCS KALDIR
		KONL__RestoreLcsData(szData);

		return;

	}

	////////////////////////////////
	// SAVE LCS DATA
	////////////////////////////////
	static int KONL__SaveLcsData(String szData) {
		// Disabled saving LCS data
		return 1;
	}

	static int KONL__RestoreLcsData(String szData) {
		return 0;
	}

	static void LCS__SaveLCSData(String szFileName, int intStart, int intLength) {
		return;
	}

}
