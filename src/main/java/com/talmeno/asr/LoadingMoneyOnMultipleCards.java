/*
 * Runs a multi-card loading sale at the register. In the new flow it optionally reads a customer
 * card once. It then repeats, per card: read a barcode and price it, read the card through the
 * magnetic reader, send an MP00 authorisation over tcpio and, if approved, sell the item and
 * update totals. It ends with FinishProcesses or an abort. The old flow reads one card, updates
 * totals and authorises. The fields below are shared state reset by ClearFields. SendFinalMessage
 * later sends the track data collected from approved cards, without waiting for a reply.
 */
package com.talmeno.asr;

import java.awt.Color;

public class LoadingMoneyOnMultipleCards extends Basis {

	final String PARAMETER_KEY = "MKPY0";

	final String TRY_AGAIN_MESSAGE = "BiR HATA ALINDI !\nLUTFEN TEKRAR DENEYiNiZ !";
	/**
	 * Appended to each cancellable prompt in this class.
	 */
	final String GIVE_UP_WITH_ABORT = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
	final String GIVE_UP_WITH_CLEAR = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiL TUSUNA BASINIZ. **";

	/**
	 * Both flow checks require tr_tra_catalog to equal this value; with any other catalog neither
	 * flow counts as active.
	 */
	final int CATALOG_NUMBER = 91;

	/**
	 * Chooses the branch in StartProcesses and the request layout in SendAuthMessage; it shares
	 * its name with the method NewFlowActive().
	 */
	boolean NewFlowActive = false;

	/**
	 * Incremented only after a card is sold; prompts show it plus one as the card's ordinal, so
	 * after two approvals they ask for card 3.
	 */
	int ApprovedLoadingCount = 0;
	/**
	 * Collects one "K~track1~track2~" segment per sold card, for SendFinalMessage.
	 */
	String TrackDatas = "";
	/**
	 * Set by SendAuthMessage only on approval and merged into TrackDatas only after
	 * SellLoadingBarcode also succeeds, so a card approved but not sold leaves no track data.
	 */
	String TrackDatasTemp = "";

	String LoadingCard = "";
	String LoadingBarcode = "";
	int LoadingAmount = 0;

	/**
	 * Called at the start of StartProcesses and again on the abort path, so no card, barcode or
	 * count carries over between sessions.
	 */
	protected void ClearFields() {
		ApprovedLoadingCount = 0;
		TrackDatas = "";
		TrackDatasTemp = "";

		LoadingCard = "";
		LoadingBarcode = "";
		LoadingAmount = 0;

		dspLine.init("").show(1);
		dspLine.init("").show(2);
		MigEFT.ClearTrackData();
	}

	protected boolean NewFlowActive() {
		if (tr_tra_catalog == CATALOG_NUMBER && NewFlowActive)
			return true;
		return false;
	}

	protected boolean OldFlowActive() {
		if (tr_tra_catalog == CATALOG_NUMBER && !NewFlowActive)
			return true;
		return false;
	}

	/**
	 * A receipt entry is added only for the growth since the last recorded amount: tra.amt 5000
	 * with ReceiptOfPaymentAmount 3000 adds {card, "2000"} and moves the mark to 5000. If the
	 * total has not grown, nothing is added.
	 */
	private void UpdateTotals() {
		final String methodName = "UpdateTotals";
		try {
			Itmdc.IDC_write('k', 0, 0, LoadingCard, 10, (long) 0);
			prtLine.init(' ').push(Mnemo.getInfo(75)).push(LoadingCard).book(1);
			if (tra.amt - ReceiptOfPaymentAmount > 0) {
				ReceiptOfPaymentInformation.add(new String[] { LoadingCard, "" + (tra.amt - ReceiptOfPaymentAmount) });
				ReceiptOfPaymentAmount = tra.amt;
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * Returns true if at least one card was sold, or if the abort returned 0; in the old flow it
	 * returns the authorisation result.
	 */
	protected boolean StartProcesses() {
		final String methodName = "StartProcesses";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			ClearFields();

			if (NewFlowActive) {
				TakeMoneyCardNumber();
				do {
					// The && chain stops at the first failing step, so a card is never read
					// without a priced barcode, and nothing is sold without approval.
					if (TakeLoadingBarcode() && TakeLoadingCardNumber() && SendAuthMessage()) {
						if (SellLoadingBarcode()) {
							UpdateTotals();
							ApprovedLoadingCount++;
							TrackDatas += TrackDatasTemp;
							ret = true;
						}
					}
					// Runs after every attempt, pass or fail, so the next card starts with blank
					// displays and no old track data.
					dspLine.init("").show(1);
					dspLine.init("").show(2);
					MigEFT.ClearTrackData();
				} while (panel.clearLink("YENi BiR KART iCiN\nYUKLEME YAPILACAK MI ?", 3, true, true, Color.green) == 2);

				// Fresh item buffers keep the last lookup from leaking into finishing or aborting.
				plu = new Itemdata();
				itm = new Itemdata();
				// One sold card is enough to finish, even if later attempts failed.
				if (ret)
					FinishProcesses();
				else {
					ClearFields();
					GdTndrs temp = new GdTndrs();
					// An abort result of 0 counts as success and sends the event to its alternate
					// step.
					ret = temp.abortProcess() == 0;
					if (ret)
						event.nxt = event.alt;
				}
			} else {
				// In this flow totals are booked before authorisation, so UpdateTotals sees
				// tra.amt as it was when the card was read.
				if (TakeLoadingCardNumber()) {
					UpdateTotals();
					ret = SendAuthMessage();
				}
			}

			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Loops until key 27 or a card is accepted. Key 13 with an empty buffer skips the card, while
	 * key 13 with typed text is refused so the card must be swiped. Key 19789 needs exactly 16
	 * characters. An accepted number goes to both cus.number and tra.number, passed through v2v
	 * when encrypted is set.
	 */
	private void TakeMoneyCardNumber() {
		final String methodName = "TakeMoneyCardNumber";
		try {
			LogMethodNameOnStart(methodName);
			while (true) {
				final int maxInputLength = 16;
				final MsgDlg msgDlg = new MsgDlg("MONEY CLUB KARTINIZ MEVCUT İSE\n KARTINIZI OKUTUNUZ : \n \n ** MÜŞTERİ KARTI YOK İSE\nGİRİŞ TUŞU İLE BOŞ GEÇİNİZ ** ",
						"Kart No :");
				input.init(0, maxInputLength, maxInputLength, 0);
				dspLine.init("MONEY CARD NO :").show(1);
				msgDlg.show("");
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				if (input.key == 27)
					break;
				if (input.key == 13 || input.key == 19789) {
					if (GdTndrs.checkNumberIncludeDot()) {
						String CardNumber = input.pb.trim();
						if (input.key == 13) {
							if (CardNumber.length() != 0) {
								panel.clearLink("GiRiS HATALI !\nKARTINIZI MANYETiK OKUYUCUDAN OKUTUNUZ !", 1);
								continue;
							} else
								ErrorLog("Kart No Ekrani Bos Gecildi...");
						} else if (CardNumber.length() != maxInputLength) {
							panel.clearLink("KART NUMARASI " + maxInputLength + " HANE OLMALIDIR !", 1);
							continue;
						} else {
							cus.number = tra.number = encrypted ? v2v(CardNumber) : CardNumber;
							// Only the first six and last four characters are logged:
							// "1234567890123456" becomes "123456******3456".
							CardNumber = CardNumber.substring(0, 6) + "******" + CardNumber.substring(12, 16);
							ErrorLog("Girilen Kart Numarasi : " + CardNumber);
							Thread.sleep(1500);
						}
						break;
					}
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * Returns true only when the barcode is found and a price is known. A zero price asks for an
	 * amount; cancelling that prompt shows the barcode prompt again rather than giving up.
	 */
	private boolean TakeLoadingBarcode() {
		final String methodName = "TakeLoadingBarcode";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			while (true) {
				final MsgDlg msgDlg = new MsgDlg("\n \nYUKLEME iSLEMiNE DEVAM ETMEK iCiN\n"
						+ "YUKLEME YAPILACAK " + (ApprovedLoadingCount + 1) + ". KART\n" + "UZERiNDEKi BARKODU OKUTUNUZ.\n"
						+ GIVE_UP_WITH_ABORT, "Barkodu Okutunuz !");
				final int inputMaxLength = 16;
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init("BARKOD :").show(1);
				msgDlg.block = false;
				msgDlg.show("");
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				if (input.key == 27)
					break;
				if (input.key == 13 || input.key == 20303) {
					final String value = input.pb.trim();
					ErrorLog("Girilen Deger : " + value);
					if (value.length() == 0)
						continue;
					if (value.length() > inputMaxLength) {
						panel.clearLink("HATALI GiRiS YAPTINIZ !\nMAX : " + inputMaxLength + " HANE\nOLACAK SEKiLDE GiRiS YAPINIZ !", 1);
						continue;
					}
					plu = new Itemdata();
					itm = new Itemdata();
					// The barcode is padded to 16 characters before lookup. A positive result is
					// used as the message index; a negative one shows message 7.
					final int sale = GdPrice.src_plu(leftFill(value, 16, ' '));
					if (sale != 0) {
						panel.clearLink(Mnemo.getInfo(sale > 0 ? sale : 7), 1);
						continue;
					}
					if (plu.price == 0)
						if (!TakeLoadingAmount())
							continue;
					LoadingBarcode = value;
					LoadingAmount = plu.price;
					ret = true;
					break;
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Puts the barcode in the input buffer as if it were keyed with 13, then runs the pricing
	 * action. Success needs both a zero result and a higher tra.amt. event.nxt is restored even
	 * after an exception, so the sale cannot redirect the loop.
	 */
	private boolean SellLoadingBarcode() {
		final String methodName = "SellLoadingBarcode";
		boolean ret = false;
		final int next = event.nxt;
		try {
			LogMethodNameOnStart(methodName);
			plu = new Itemdata();
			itm = new Itemdata();
			long tempTraAmt = tra.amt;
			input.reset(LoadingBarcode);
			input.key = 13;
			final GdPrice gdprice = new GdPrice();
			final int value = gdprice.action2(0);
			if (value == 0 && tra.amt > tempTraAmt)
				ret = true;
			if (!ret)
				panel.clearLink(Mnemo.getInfo(value > 0 ? value : 7), 1);
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		event.nxt = next;
		return ret;
	}

	/**
	 * Repeats until a positive whole amount is entered or key 27 returns false; the amount is
	 * stored in both LoadingAmount and plu.price.
	 */
	private boolean TakeLoadingAmount() {
		final String methodName = "TakeLoadingAmount";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			while (true) {
				MsgDlg msgDlg = new MsgDlg("\n \n \nYUKLEME TUTARINI GiRiNiZ...\n" + GIVE_UP_WITH_ABORT, "Yuklenecek Tutar !");
				input.init(0, 8, 8, 2);
				dspLine.init("TUTAR :").show(1);
				msgDlg.show("");
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				if (input.key == 27)
					break;
				if (input.key == 13) {
					if (GdTndrs.checkAmountIncludeDot() == true) {
						final String value = input.pb.trim();
						ErrorLog("Girilen Tutar : " + value);
						int amount = 0;
						try {
							// Text that does not parse leaves amount at 0, so the check below
							// shows the prompt again.
							amount = Integer.parseInt(value);
						} catch (Exception e) {
						}
						if (amount <= 0)
							continue;
						LoadingAmount = plu.price = amount;
						ret = true;
						break;
					}
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	protected void SendFinalMessage() {
		final String methodName = "SendFinalMessage";
		try {
			LogMethodNameOnStart(methodName);
			final String tag = "MPAUTH";
			final String prefix = "~";
			// Fields are joined by "~": tag, store, register, cashier and transaction, then "M",
			// the customer number (blank if absent) and the collected track data.
			String Message = tag + prefix + editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3) + prefix + editNum(ctl.ckr_nbr, 4)
					+ prefix + editNum(ctl.tran, 4) + prefix;
			Message += "M" + prefix;
			if (cus != null && cus.number != null)
				Message += cus.number.trim();
			Message += prefix;
			Message += TrackDatas;
			// card track data is left out of the log
			ErrorLog("[REQ] [" + tag + "] : " + Message.substring(0, Message.length() - TrackDatas.length()));
			tcpio.init(' ').push(Message);
			tcpio.Send();
			ErrorLog("[RES] [" + tag + "] : Cevap Beklenmedi.");
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * ret starts at 67, so a missing, unmatched or unparsable reply reports message 67. A reply
	 * with a nonzero code becomes 99, with the server's third field as text if present. A zero
	 * code stores this card's track segment. An optional fourth field is shown until key 11 or 13.
	 */
	private boolean SendAuthMessage() {
		final String methodName = "SendAuthMessage";
		int ret = 67;
		String error = Mnemo.getInfo(ret);
		TrackDatasTemp = "";
		try {
			LogMethodNameOnStart(methodName);
			final String tag = "MP00";
			final String prefix = "~";
			String data = tag + prefix + editNum(ctl.tran, 4) + prefix + editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3) + prefix;
			final String enc_Track1Data;
			final String enc_Track2Data;
			String _Track1Data = "";
			String _Track2Data = "";
			if (encrypted) {
				// every occurrence of the card number in the track data is replaced by its encrypted form
				try {
					// The 16 characters after the first character of track 1 are taken as the card
					// number. Each place it appears in either track is replaced by its v2v form;
					// if this throws, the partly built tracks are sent.
					String cardNumber = szMEFT__Track1Data.substring(1, 17);
					int index = -1;
					int lastIndex = 0;
					while ((index = szMEFT__Track1Data.indexOf(cardNumber, lastIndex)) != -1) {
						_Track1Data += szMEFT__Track1Data.substring(lastIndex, index) + v2v(szMEFT__Track1Data.substring(index, index + 16));
						lastIndex = index + 16;
					}
					if (lastIndex < szMEFT__Track1Data.length())
						_Track1Data += szMEFT__Track1Data.substring(lastIndex);
					index = -1;
					lastIndex = 0;
					while ((index = szMEFT__Track2Data.indexOf(cardNumber, lastIndex)) != -1) {
						_Track2Data += szMEFT__Track2Data.substring(lastIndex, index) + v2v(szMEFT__Track2Data.substring(index, index + 16));
						lastIndex = index + 16;
					}
					if (lastIndex < szMEFT__Track2Data.length())
						_Track2Data += szMEFT__Track2Data.substring(lastIndex);
				} catch (Exception ex) {
					LogMethodNameOnException(methodName, ex);
				}
			} else {
				_Track1Data = szMEFT__Track1Data;
				_Track2Data = szMEFT__Track2Data;
			}
			enc_Track1Data = _Track1Data;
			enc_Track2Data = _Track2Data;
			data += enc_Track1Data + prefix + enc_Track2Data + prefix;
			// The new flow sends the projected total, since the item is not yet sold: tra.amt 3000
			// plus LoadingAmount 2000 sends 5000. The old flow sends the pit item and the current
			// total.
			if (NewFlowActive)
				data += LoadingBarcode + prefix + LoadingAmount + prefix + (tra.amt + LoadingAmount) + prefix;
			else
				data += pit.number.trim() + prefix + pit.amt + prefix + tra.amt + prefix;
			if (cus != null && cus.number != null)
				data += cus.number.trim();
			data += lcs_postfix;
			// card track data is masked in the log
			String logData = data;
			if (enc_Track1Data != null && enc_Track1Data.length() > 0)
				logData = logData.replace(enc_Track1Data, "***");
			if (enc_Track2Data != null && enc_Track2Data.length() > 0)
				logData = logData.replace(enc_Track2Data, "***");
			ErrorLog("[REQ] [" + tag + "] : " + logData);
			tcpio.init(' ').push(data);
			// With no reply bytes the parsing is skipped and ret stays 67.
			if (tcpio.SendReceive() > 0) {
				tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb);
				ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);
				String[] response = MigEFT.Split(tcpio.pb, prefix);
				if (response[0] != null && response[0].trim().equals(tag)) {
					ret = Integer.parseInt(response[1].trim());
					if (ret != 0) {
						ret = 99;
						if (response.length > 2 && response[2] != null)
							error = response[2];
					} else
						TrackDatasTemp = "K" + prefix + enc_Track1Data + prefix + enc_Track2Data + prefix;
					if (response.length > 3 && response[3] != null) {
						final MsgDlg msgDlg = new MsgDlg(" \n " + response[3] + " \n", "Bilgilendirme !");
						do {
							dspLine.init("    SiL - GiRiS  ").show(1);
							dspLine.init("").show(2);
							input.init(0, 1, 0, 0);
							msgDlg.show("");
						} while (input.key != 11 && input.key != 13);
					}
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		if (ret > 0)
			panel.clearLink(error, 1);
		if (ret == 0)
			return true;
		return false;
	}

	/**
	 * Result codes: 0 means read, 40 means cancelled, a positive value comes from the BIN check,
	 * and -1 means track data was missing. Only missing track data counts toward the three tries;
	 * refused keyed entries show the prompt again without limit.
	 */
	private boolean TakeLoadingCardNumber() {
		final String methodName = "TakeLoadingCardNumber";
		String text = "Bilgileri Doldurunuz...\n \n";
		if (NewFlowActive)
			text = "Yükleme Işlemine Devam Etmek için\n" + "YÜKLEME YAPILACAK " + (ApprovedLoadingCount + 1) + ". KARTI Okutunuz.\n";

		int maxTries = 3;
		int ret = -1;
		try {
			LogMethodNameOnStart(methodName);
			int count = 0;
			while (count < maxTries) {
				MigEFT.ClearTrackData();
				// The flag is raised only while the reader is listening and the dialog is open.
				loadingMoneyProcess = true;
				final int maxInputLength = 16;
				final MsgDlg msgDlg = new MsgDlg(" \n" + text + "\n" + GIVE_UP_WITH_ABORT, "Kart No :");
				input.init(0, maxInputLength, maxInputLength, 0);
				dspLine.init(Mnemo.getInfo(74)).show(1);
				ykbpos.StartListening();
				msgDlg.show("");
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				ykbpos.StopListening(true);
				loadingMoneyProcess = false;
				// On touch screens this key is ignored unless CheckMSRCardNumber passes, and the
				// prompt shows again.
				if (isTouchScreenEnabled && input.key == 19789 && !GdCusto.CheckMSRCardNumber())
					continue;
				if (input.key == 27) {
					ret = 40;
					break;
				}
				if (input.key == 13 || input.key == 19789) {
					if (GdTndrs.checkNumberIncludeDot()) {
						String CardNumber = input.pb.trim();
						if (input.key == 13) {
							panel.clearLink("GiRiS HATALI !\nKARTINIZI MANYETiK OKUYUCUDAN OKUTUNUZ !", 1);
							continue;
						} else if (CardNumber.length() != maxInputLength) {
							panel.clearLink("KART NUMARASI " + maxInputLength + " HANE OLMALIDIR !", 1);
							continue;
						} else {
							// A positive result is shown at once in the new flow; the old flow
							// shows message 7 after the loop.
							ret = tr_check.tr_bin_check(CardNumber);
							if (ret > 0) {
								if (NewFlowActive)
									panel.clearLink(Mnemo.getInfo(ret), 1);
								break;
							} else if (szMEFT__Track1Data == "" || szMEFT__Track2Data == "") {
								ret = -1;
								// The third failure shows no message here; the final read-error
								// message comes after the loop.
								if (++count < maxTries)
									panel.clearLink("**KART NO OKUMA HATASI**", 1);
							} else {
								LoadingCard = CardNumber;
								final String log = LoadingCard.substring(0, 6) + "******" + LoadingCard.substring(12, 16);
								ErrorLog("Girilen Kart Numarasi : " + log);
								Thread.sleep(1000);
								break;
							}
						}
					}
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		// A cancel (40) in the new flow shows nothing; in the old flow it shows message 7. Failed
		// reads show a read error, which in the old flow adds a hint to read the card again.
		if (!NewFlowActive && ret > 0)
			panel.clearLink(Mnemo.getInfo(7), 1);
		else if (ret == -1) {
			ret = 99;
			String error = "**KART NO OKUMA HATASI**";
			if (!NewFlowActive)
				error += "\nTOPLAM ALIP KARTI TEKRAR OKUTUN";
			panel.clearLink(error, 1);
		}

		if (ret == 0)
			return true;
		return false;
	}

	private void FinishProcesses() {
		final String methodName = "FinishProcesses";
		try {
			LogMethodNameOnStart(methodName);
			tra.mode = 1;
			flag_kasi = true;
			flag_aratop_kont = true;
			dspLine.init(Mnemo.getText(24)).upto(20, editMoney(0, tra.amt)).show(2);
			cusLine.init(tnd[0].symbol).upto(20, editMoney(0, tra.amt)).show(0);
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

}
