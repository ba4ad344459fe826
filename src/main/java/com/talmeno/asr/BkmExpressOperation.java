/*
 * Runs the special-tender steps of a point-of-sale refund for the BKM, SKK and CHB tenders. It
 * checks which tender is selected, gates each tender by transaction type and cashier, reads
 * head-office payment totals from the subtotal LCS message, and gets approval for BKM refunds
 * through an MTB0 request over tcpio. It also prints a service-card slip from an LCS reply. All
 * state is static and shared across calls. The date and provision number entered by the operator
 * are held until a caller or clearFields resets them, and the try counters decide when a CHB
 * refund is allowed.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.util.StringTokenizer;

class BkmExpressOperation extends Basis {

	/**
	 * A tender number of -1 means the tender is unset. odemeTipi_BKM needs a positive number, and
	 * PaymentTotalsOnRefund returns 0 for any number at or below 0.
	 */
	public static int paymentNo_BKM = -1;
	public static String paymentName_BKM = "BKM";

	public static int paymentNo_SKK = -1;
	public static String paymentName_SKK = "SKK";

	public static int paymentNo_CHB = -1;
	public static String paymentName_CHB = "CHB";
	/**
	 * Filled by CheckSpecialPaymentsOnOnlineRefund. In an online refund, isCHBPaymentUsable
	 * requires this to be positive.
	 */
	public static int paymentAmount_CHB = 0;

	/**
	 * Fixed tender number used to read the card total from the subtotal message.
	 */
	public static int paymentNo_KK = 10;

	/**
	 * The date and provision number are sent in every MTB0 request. While both are non-empty,
	 * bkmOdemeIslemi returns 0 at once and does not prompt or resend.
	 */
	static String date = "";
	static String provisionNumber = "";
	/**
	 * Replaced by the B field of an approved MTB0 reply, but only when that field is a positive
	 * number of one or two digits.
	 */
	static String bankCode = "00";

	/**
	 * satisKontrol_CHB and offlineOdemeKontrol treat a count of 2 or more as "already tried".
	 * sendMTBOMessage raises the BKM count on each attempt.
	 */
	public static int CountOfCreditCardPaymentTry = 0;
	public static int CountOfBKMPaymentTry = 0;

	/**
	 * Holds the C field of a rejected reply. bkmOdemeIslemi shows it once and then empties it.
	 */
	public static String screenMessage = "";

	public static boolean controlSNLForSpecialPayments = false;
	/**
	 * The e-wallet sub-payment last sent (tender option mod 100). A change of index restarts the
	 * BKM try count, and odemeIslemi_BKM falls back to it when CHB is the selected tender.
	 */
	static int PreviousSubPaymentIndex = -1;

	/**
	 * Resets the per-transaction state; the tender numbers and PreviousSubPaymentIndex keep their
	 * values.
	 */
	public static void clearFields() {
		paymentAmount_CHB = 0;
		date = "";
		provisionNumber = "";
		bankCode = "00";
		CountOfCreditCardPaymentTry = 0;
		CountOfBKMPaymentTry = 0;
		screenMessage = "";
		controlSNLForSpecialPayments = false;
	}

	/**
	 * Clears only the two try counters and leaves the entered date and provision number in place.
	 */
	public static void clearFieldsOfErrorTry() {
		String methodName = "clearFieldsOfErrorTry";
		LogMethodNameOnStart(methodName);
		CountOfCreditCardPaymentTry = 0;
		CountOfBKMPaymentTry = 0;
		LogMethodNameOnFinish(methodName);
	}

	/**
	 * Builds a "~"-separated request: id, store, register, cashier, transaction, date and time,
	 * amount, date, provision number, and the sub-payment type when the e-wallet is active.
	 * Returns the raw reply on approval and null on connection failure, a wrong reply id, a
	 * rejection or an exception. For example, a ctl.date of 170316 becomes the field 20170316,
	 * with the time appended after it.
	 */
	public static String sendMTBOMessage(int amount) {
		String methodName = "sendMTBOMessage";
		LogMethodNameOnStart(methodName);
		String id = "MTB0";
		String data = id + "~";
		data += Basis.editNum(ctl.sto_nbr, 4) + "~" + Basis.editKey(ctl.reg_nbr, 3) + "~" + Basis.editNum(ctl.ckr_nbr, 3) + "~";
		data += Basis.editNum(ctl.tran, 4) + "~" + Basis.editNum(20000000 + ctl.date, 8) + Basis.editNum(ctl.time, 6) + "~" + amount + "~" + date + "~" + provisionNumber + "~";
		if (BKMPayment.EWalletActive) {
			data += BKMPayment.TakeSubPaymentType() + "~";
		}
		Basis.ErrorLog("[REQ] [" + id + "] : " + data);
		try {

			// With the e-wallet active, tries are counted per sub-payment. Two sends on index 3
			// leave the count at 2, and a following send on index 5 resets it to 1.
			if (BKMPayment.EWalletActive) {
				int index = itm.tr_iTenderOption % 100;
				if (PreviousSubPaymentIndex != index)
					CountOfBKMPaymentTry = 0;
				CountOfBKMPaymentTry++;
				PreviousSubPaymentIndex = index;
			} else
				CountOfBKMPaymentTry++;

			// The counter was raised before this send, so a failed connection still counts as a
			// try.
			tcpio.init((char) 32).push(data);
			if (tcpio.SendReceive() < 1) {
				Basis.ErrorLog("LCS'le Baglanti Kurulamadi...");
				return null;
			}
			// A reply whose id differs from MTB0 is rejected, so a stale or unrelated reply is
			// never parsed.
			if (!tcpio.pb.startsWith(id)) {
				Basis.ErrorLog("Gelen Mesaj ID'leri Uyusmamaktadir...");
				return null;
			}
			data = tcpio.pb;
			Basis.ErrorLog("[RES] [" + id + "] : " + data);

			// The raw reply is kept so the slip-printing code can use it later.
			if (ManageRolloutSituation.InUse_PrintSlipController) {
				bkmLcsMessageCalled = true;
				bkmLcsMessageContent = data;
			}
			String[] dataMTB = MigEFT.Split(data, "~");
			// A second field of "0" means approval. Any other value takes the rejection path.
			if (dataMTB[1] != null && dataMTB[1].equals("0")) {
				Basis.ErrorLog(id + " Mesaji - Onay Alindi...");
				// The bank code is taken only if it has one or two characters and parses to a
				// positive int. It is zero-padded to two digits, so "7" becomes "07". A parse
				// failure leaves the previous code in place.
				String value = ParseLCSData("B", data).trim();
				if (value.length() > 0 && value.length() < 3) {
					try {
						int temp = Integer.parseInt(value);
						if (temp > 0) {
							bankCode = leftFill(value, 2, '0');
						}
					} catch (Exception e) {
					}
				}
			} else {
				Basis.ErrorLog(id + " Mesaji - Onay Alinamadi !");
				// The C field carries the operator message for a rejection, which bkmOdemeIslemi
				// then shows.
				String value = ParseLCSData("C", data).trim();
				if (value.length() > 0) {
					screenMessage = value;
				}
				return null;
			}
			LogMethodNameOnFinish(methodName);
			return data;
		} catch (Exception e) {
			LogMethodNameOnException(methodName);
			Basis.ErrorLog(e);
			return null;
		}
	}

	/**
	 * Every call of the odemeTipi_ methods writes to the display and the log when it matches, so
	 * callers that test twice repeat that output.
	 */
	public static boolean odemeTipi_BKM() {
		try {
			if (paymentNo_BKM > 0 && itm.tnd == paymentNo_BKM) {
				panel.display(1, tnd[itm.tnd].text);
				Basis.ErrorLog("BKM Express Odemesi Secildi...");
				return true;
			}
		} catch (Exception e) {
			Basis.ErrorLog(e);
		}
		return false;
	}

	/**
	 * Adds an incoming amount to the refund totals. SKK is tested first, so it is counted even
	 * with the e-wallet active. While the e-wallet is active, BKM amounts are not added here.
	 */
	public static void UpdateReceivedSpecialPaymentTotals(int paymentNumber, int amount) {
		String methodName = "UpdateReceivedSpecialPaymentTotals";
		LogMethodNameOnStart(methodName);
		if (paymentNumber == paymentNo_SKK) {
			onlineRefund.gelenOdemeToplami += amount;
			onlineRefund.sanalKrediKartiTutari += amount;
		} else if (true == BKMPayment.EWalletActive) {

		} else if (paymentNumber == paymentNo_BKM) {
			onlineRefund.gelenOdemeToplami += amount;
			onlineRefund.bkmExpressTutari += amount;
		}
		LogMethodNameOnFinish(methodName);
	}

	/**
	 * Compares the selected tender's EFT type characters with "CHB". Any exception, such as a
	 * tender index out of range, is logged and gives false.
	 */
	public static boolean odemeTipi_CHB() {
		try {
			String type = new String(tnd[itm.tnd].tr_eft_type);
			if (type.equals(paymentName_CHB)) {
				panel.display(1, "CHARGE BACK");
				Basis.ErrorLog("ChargeBack Odemesi Secildi...");
				return true;
			}
		} catch (Exception e) {
			Basis.ErrorLog(e);
		}
		return false;
	}

	/**
	 * Splits subtotalLcsMessage on "~". After each "O" token it reads pairs of payment number and
	 * amount, and adds the amount of each pair whose number matches. At the first pair that does
	 * not parse, or a pair that runs past the end, i is stepped back so that the for loop's i++
	 * revisits that token, which may be another "O". For example, "O~10~500~20~30" with
	 * PaymentType 10 gives 500.
	 */
	public static int PaymentTotalsOnRefund(int PaymentType) {
		String methodName = "PaymentTotalsOnRefund";
		int amount = 0;
		try {
			if (PaymentType > 0) {
				String prefix = "~";
				String[] response = MigEFT.Split(onlineRefund.subtotalLcsMessage, prefix);
				for (int i = 0; i < response.length; i++) {
					if (response[i] != null) {
						if (response[i].equals("O")) {
							int Index = 0;
							i++;
							String payType = "";
							String amt = "";
							boolean usable = true;
							while (i < response.length && usable) {
								payType = "";
								amt = "";
								usable = false;
								Index = 0;
								while (i + Index < response.length) {
									try {
										payType = response[i + Index];
										amt = response[i + Index + 1];
										int payt = Integer.parseInt(payType);
										int PayAmount = Integer.parseInt(amt);
										// With the e-wallet active and BKM requested, the
										// sub-payment numbers whose value divided by 10 equals the
										// BKM number also count. A BKM number of 7 therefore sums
										// the entries for 70 through 79.
										if (payt == PaymentType || (true == BKMPayment.EWalletActive && PaymentType == paymentNo_BKM && (payt / 10) == paymentNo_BKM)) {
											amount += PayAmount;
										}
										usable = true;
										i = i + 2;
										break;
									} catch (Exception e) {
										i--;
										break;
									}
								}
							}
						}
					}
				}
				Basis.ErrorLog("Odeme Numarasi : " + PaymentType + ", Merkezden Iletilen Tutar : " + amount);
				return amount;
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return amount;
	}

	public static int showOfflinePaymentError(int amount) {
		// The amount is in hundredths, shown as an absolute value. For example, -1250 is shown as
		// 12.5 TL.
		String message = "BU ÖDEME TÜRÜNDEN " + (Math.abs((float) amount / (float) 100 * 1f)) + " TL İADE ALINABİLİR";
		panel.clearLink(message, 1);
		input.key = 11;
		return 99;
	}

	/**
	 * Offline check for a refund tender. It returns 99 to reject and 0 to go on. It first
	 * refreshes the totals. For SKK and BKM, the entered amount must exactly cover the remaining
	 * balance, meaning tra.bal equals -amount.
	 */
	public static int offlineOdemeKontrol(int amount) {
		String methodName = "offlineOdemeKontrol";
		LogMethodNameOnStart(methodName);

		GdTndrs.UpdatePaymentTotalsOnOfflineRefund();

		if (odemeTipi_SKK()) {
			if (tra.bal == (-amount)) {
				Basis.ErrorLog("Online Iade - Offline Mod - Sanal Kredi Karti Odemesi Devam Ediyor...");
			} else {
				Basis.ErrorLog("Online Iade - Offline Mod - Sanal Kredi Karti Odemesinde Tutar Asimi !");
				return showOfflinePaymentError((int) tra.bal);
			}
		} else if (odemeTipi_CHB()) {
			// CHB goes ahead when the card has been tried twice (unless the addition-changes flag
			// is set), when this is not an online refund, or when BKM has been tried twice (same
			// flag rule). Anything else is rejected.
			if (CountOfCreditCardPaymentTry >= 2 && !ManageRolloutSituation.InUse_CCPayment_CHB_AdditionChanges) {
				Basis.ErrorLog("Online Iade - Offline Mod - Kredi Kartinin ChargeBack Odemesi Devam Ediyor...");
			} else if (!onlineRefundflag) {
				Basis.ErrorLog("Online Iade - Offline Mod - ChargeBack Odemesi Devam Ediyor...");
			} else if (CountOfBKMPaymentTry >= 2 && !ManageRolloutSituation.InUse_CCPayment_CHB_AdditionChanges) {
				Basis.ErrorLog("Online Iade - Offline Mod - BKM Express'in ChargeBack Odemesi Devam Ediyor...");
			} else {
				Basis.ErrorLog("Online Iade - Offline Mod - Hata Olustu !!!");
				panel.clearLink("BiR HATA OLUSTU !\nTEKRAR DENEYiNiZ...", 1);
				return 99;
			}
		} else if (odemeTipi_BKM()) {
			// The BKM approval flow runs only for OnlineRefundType 1 or 3. Other types let BKM
			// through without a check.
			if (OnlineRefundType == 1 || OnlineRefundType == 3) {
				if (tra.bal == (-amount)) {
					// Clearing the date and provision number on rejection makes the next attempt
					// prompt for both again.
					if (bkmOdemeIslemi(amount) == 99) {
						provisionNumber = "";
						date = "";
						return 99;
					}
					Basis.ErrorLog("Online Iade - Offline Mod - BKM Express Odemesi Devam Ediyor...");
				} else {
					Basis.ErrorLog("Online Iade - Offline Mod - BKM Express Odemesinde Tutar Asimi !");
					return showOfflinePaymentError((int) tra.bal);
				}
			} else {
				Basis.ErrorLog("Online Iade - Offline Mod - BKM Express Odemesi Kontrol Edilmeden Devam Ediyor...");
			}
		}

		LogMethodNameOnFinish(methodName);
		return 0;
	}

	/**
	 * SKK is rejected in sales (tr_tra_void <= 0). Cashiers 333 to 383 get a confirmation that
	 * they can cancel with code 1, and other cashiers may use SKK only in an online refund.
	 */
	public static int satisKontrol_SKK() {
		if (odemeTipi_SKK()) {
			if (tr_tra_void <= 0) {
				String message = "SATIŞ İŞLEMLERİNDE SANAL KK İADE\nÖDEMESİ KULLANILAMAZ";
				panel.clearLink(message, 3, true, true, Color.yellow);
				input.key = 11;
				return 99;
			} else if ((ctl.ckr_nbr >= 333) && (ctl.ckr_nbr <= 383)) {
				String message = "SANAL KK İADE İŞLEMİ\nGERÇEKLEŞTİRİYORSUNUZ";
				int code = panel.clearLink(message, 3, true, true, Color.yellow);
				if (code == 1)
					return 99;
			} else if (!onlineRefundflag) {
				String message = "KASİYER SİCİL NO YETKİSİZ";
				panel.clearLink(message, 1);
				return 99;
			}
		}
		return 0;
	}

	public static boolean odemeTipi_SKK() {
		try {
			String type = new String(tnd[itm.tnd].tr_eft_type);
			if (type.equals(paymentName_SKK)) {
				panel.display(1, "SANAL KREDİ KARTI");
				Basis.ErrorLog("Sanak Kredi Karti Odemesi Secildi...");
				return true;
			}
		} catch (Exception e) {
			Basis.ErrorLog(e);
		}
		return false;
	}

	/**
	 * Outside an online refund this always gives true. Inside one, head office must have sent a
	 * positive CHB total.
	 */
	public static boolean isCHBPaymentUsable() {
		if (onlineRefundflag) {
			if (paymentAmount_CHB <= 0) {
				return false;
			}

		}
		return true;

	}

	public static int satisKontrol_CHB() {
		if (odemeTipi_CHB()) {
			if (!isCHBPaymentUsable()) {
				String message = "BU ODEME DETAYI MERKEZDEN iLETiLMEMiSTiR!";
				panel.clearLink(message, 1);
				input.key = 11;
				return 99;
			}

			if (tr_tra_void <= 0) {
				String message = "SATIŞ İŞLEMLERİNDE CHARGE BACK\nÖDEMESİ KULLANILAMAZ";
				panel.clearLink(message, 3, true, false, Color.yellow);
				input.key = 11;
				return 99;
			} else if (PFinancing.ORCountOfFailedPayments <= 0 && MoneyPay.ORCountOfFailedPayments < 2 && CountOfBKMPaymentTry < 2 && (!onlineRefundflag || !(onlineRefund.krediKartiTutari > 0 && onlineRefund.nakitTutari == 0)) && onlineRefundflag && (CountOfCreditCardPaymentTry < 2 || ManageRolloutSituation.InUse_CCPayment_CHB_AdditionChanges)) {
				String message = "ONCELiKLE KREDi KARTI/MONEYPAY/\n";
				message += (BKMPayment.EWalletActive ? tnd[paymentNo_BKM].text.trim() : "BKM EXPRESS") + "/URUN FiNANSMANI\n";
				message += "ODEMELERi DENENMELiDiR !";
				panel.clearLink(message, 3, true, false, Color.yellow);
				input.key = 11;
				return 99;
			} else {
				String message = "CHARGEBACK İŞLEMİ GERÇEKLEŞTİRİLMEKTEDİR.\nİADE, BANKA TALİMATİ İLE YAPILACAKTIR.\nEVRAKLARI MAĞAZA YÖNETİMİNE TESLİM EDİNİZ.";
				int code = panel.clearLink(message, 3, true, true, Color.yellow);
				if (code == 1)
					return 99;
			}
		}
		return 0;
	}

	/**
	 * Returns 5 when SKK is not the selected tender. Otherwise the amount must equal the full SKK
	 * total sent by head office, or the overflow message decides the return code.
	 */
	public static int odemeIslemi_SKK(int amount) {
		String methodName = "odemeIslemi_SKK";
		LogMethodNameOnStart(methodName);
		if (!odemeTipi_SKK()) {
			panel.clearLink("ÖNCE SANAL KREDİ KARTI İADE \n ÖDEMESİNİ BİTİRMENİZ GEREKMEKTEDİR", 1);
			return 5;
		}

		if (amount != onlineRefund.sanalKrediKartiTutari) {
			Basis.ErrorLog("Online Iade - Sanal Kredi Karti Odemesinde Tutar Farkliligi");
			return GdTndrs.showAmountOverflowMessage(onlineRefund.sanalKrediKartiTutari, onlineRefund.kullanilanSanalKrediKartOdeme);
		}

		LogMethodNameOnFinish(methodName);
		return 0;
	}

	/**
	 * Returns -1 when the head-office payments cannot be refunded here, and 0 otherwise. It also
	 * sets paymentAmount_CHB for later checks. A CHB total must equal BKM + card + MoneyPay +
	 * financing: for example, CHB 1000 with BKM 400 and card 600 passes. It also rejects SKK for a
	 * cashier outside 333 to 383, and a rounding payment while RDPayment is active.
	 */
	public static int CheckSpecialPaymentsOnOnlineRefund() {
		String methodName = "CheckSpecialPaymentsOnOnlineRefund";
		LogMethodNameOnStart(methodName);

		paymentAmount_CHB = PaymentTotalsOnRefund(paymentNo_CHB);
		int BKMAmount = PaymentTotalsOnRefund(paymentNo_BKM);
		int KKAmount = PaymentTotalsOnRefund(paymentNo_KK);
		int SKKAmount = PaymentTotalsOnRefund(paymentNo_SKK);
		// 20: rounding payment number
		int RoundingAmount = PaymentTotalsOnRefund(20);

		int moneyPayAmt = 0;
		int pfAmt = 0;

		if (MoneyPay.isPaymentActive()) {
			moneyPayAmt = MoneyPay.checkPaymentsOnOnlineRefund();
			if (moneyPayAmt == -1)
				return -1;
		}

		if (PFinancing.isOnlineRefundActive())
			pfAmt = PFinancing.receivedPaymentTotal();

		if (paymentAmount_CHB > 0) {
			int sum = BKMAmount + KKAmount + moneyPayAmt + pfAmt;
			if (sum != paymentAmount_CHB) {
				return -1;
			}
		}

		if (SKKAmount > 0) {
			if (ctl.ckr_nbr < 333 || ctl.ckr_nbr > 383) {
				return -1;
			}
		}

		if (RDPayment.isActive() && RoundingAmount > 0) {
			ErrorLog("Merkezden Gelen Odeme Bilgilerinde " + 20 + " Numarali Yuvarlama Odemesi de Vardir. Isleme Devam Edilmeyecek !");
			ErrorLog("Gelen Toplam Yuvarlama Odemesi Tutari : " + RoundingAmount);
			return -1;
		}

		LogMethodNameOnFinish(methodName);
		return 0;
	}

	/**
	 * Only shows and logs the tender and always allows it.
	 */
	public static int satisKontrol_BKM() {
		odemeTipi_BKM();
		return 0;
	}

	/**
	 * Takes a BKM or CHB tender; any other tender gives 5. In e-wallet mode, the sub-payment index
	 * comes from the current tender option for BKM, or from PreviousSubPaymentIndex for CHB. The
	 * amount must match the BKM total, or that sub-payment's amount in e-wallet mode. Exceptions,
	 * such as an index past the amounts array, give 5.
	 */
	public static int odemeIslemi_BKM(int amount) {
		String methodName = "odemeIslemi_BKM";
		LogMethodNameOnStart(methodName);

		try {
			if ((odemeTipi_BKM() == false) && (odemeTipi_CHB() == false)) {
				String message = BKMPayment.EWalletActive ? ("ÖNCE " + tnd[paymentNo_BKM].text.trim() + " ÖDEMELERİNİ\nBİTİRMENİZ GEREKMEKTEDİR") : ("ÖNCE BKM EXPRESS ÖDEMESİNİ\nBİTİRMENİZ GEREKMEKTEDİR");
				panel.clearLink(message, 1);
				return 5;
			}

			int index = -1;
			if (BKMPayment.EWalletActive) {
				if (odemeTipi_BKM())
					index = itm.tr_iTenderOption % 100;
				else
					index = PreviousSubPaymentIndex;
				// An index of -1 here means CHB was chosen before any e-wallet sub-payment was
				// sent.
				if (index < 0) {
					panel.clearLink("ÖNCE " + tnd[paymentNo_BKM].text.trim() + " ÖDEMESİNİ\nDENEMENİZ GEREKMEKTEDİR", 1);
					return 5;
				}
			}

			if (true != BKMPayment.EWalletActive && amount != onlineRefund.bkmExpressTutari) {
				Basis.ErrorLog("Online Iade - Bkm Express Odemesinde Tutar Farkliligi");
				return GdTndrs.showAmountOverflowMessage(onlineRefund.bkmExpressTutari, onlineRefund.kullanilanBkmExpressOdeme);
			}

			if (true == BKMPayment.EWalletActive && amount != onlineRefund.EWalletSubPaymentAmounts[index]) {
				Basis.ErrorLog("Online Iade - " + tnd[itm.tnd].szTndName.trim() + " Odemesinde Tutar Farkliligi");
				return GdTndrs.showAmountOverflowMessage(onlineRefund.EWalletSubPaymentAmounts[index], 0);
			}

			if (odemeTipi_BKM()) {
				if (bkmOdemeIslemi(amount) == 99) {
					provisionNumber = "";
					date = "";
					return 99;
				}
				Basis.ErrorLog("Online Iade (Bkm Express Iadesi)");
			} else {
				Basis.ErrorLog("Online Iade (Bkm Express - CHB Iadesi)");
			}

			// The sub-payment amount is reduced only after success. A later refund of the same
			// sub-payment must then match the remainder: 1000 refunded in full leaves 0.
			if (BKMPayment.EWalletActive)
				onlineRefund.EWalletSubPaymentAmounts[index] -= amount;
		} catch (Exception e) {
			LogMethodNameOnException(methodName);
			Basis.ErrorLog(e);
			return 5;
		}

		LogMethodNameOnFinish(methodName);
		return 0;
	}

	/**
	 * Loops until Enter with exactly 8 characters that parse as a long, or until ESC, which gives
	 * 99. Enter with bad input shows an error and prompts again. Any other key just shows the
	 * dialog again. Only the length and the parse are checked.
	 */
	public static int takeDateInfo() {

		while (true) {
			MsgDlg msgDlg = new MsgDlg(" \n \n " + (BKMPayment.EWalletActive ? tnd[paymentNo_BKM].szTndName.trim() : "BKM EXPRESS") + " ÖDEMESİNE AİT \n TARİH BİLGİSİ GİRİŞİ \n ÖRN : 16032017", "Tarih !");
			input.init(0, 8, 8, 0);
			dspLine.init("TARİH GİRİNİZ").show(1);
			msgDlg.show("");

			// ESC
			if (input.key == 27) {
				panel.clearLink("iSLEM iPTAL EDiLDi", 1);
				return 99;
			}

			// ENTER
			if (input.key == 13) {
				String value = (input.pb.trim());
				if (value.length() != 8) {
					panel.clearLink("TARİH 8 HANELİ OLMALIDIR !", 1);
				} else {
					try {
						Long.parseLong(value);
					} catch (Exception e) {
						panel.clearLink("TARiH NUMERiK OLMALIDIR !", 1);
						continue;
					}
					date = value;
					Basis.ErrorLog("BKM Express - Girilen Tarih Bilgisi : " + date);
					break;
				}
			}
		}
		return 0;
	}

	/**
	 * Same loop as takeDateInfo, for up to 20 characters. Any non-empty trimmed entry is accepted.
	 */
	public static int takeProvisionInfo() {

		while (true) {
			AlphaNumericDlg alpNumMsgDlg = new AlphaNumericDlg(" \n \n " + (BKMPayment.EWalletActive ? tnd[paymentNo_BKM].szTndName.trim() : "BKM EXPRESS") + " ÖDEMESİNE AİT \n PROVİZYON NO GİRİNİZ", "Provizyon No !");
			input.init(0, 20, 0, 0);
			dspLine.init("PROVİZYON NO GİRİNİZ").show(1);
			alpNumMsgDlg.show("");

			// ESC
			if (input.key == 27) {
				panel.clearLink("İŞLEM İPTAL EDİLDİ", 1);
				return 99;
			}

			// ENTER
			if (input.key == 13) {
				String value = (input.pb.trim());
				if (value.length() == 0) {
					panel.clearLink("PROViZYON NUMARASI BOS GECiLEMEZ !", 1);
				} else {
					provisionNumber = value;
					Basis.ErrorLog("BKM Express - Girilen Provizyon Bilgisi : " + provisionNumber);
					break;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns 0 without prompting when the date and provision number are already set. Otherwise it
	 * prompts for whichever is missing, then sends MTB0.
	 */
	public static int bkmOdemeIslemi(int amount) {
		if (date.length() > 0 && provisionNumber.length() > 0) {
			return 0;
		}
		// The prompts overwrite input.pb. It is saved here and restored after approval so the
		// amount entry and its length stay in force.
		String pb = input.pb;

		if (date.equals("")) {
			if (takeDateInfo() == 99)
				return 99;
		}

		if (provisionNumber.equals("")) {
			if (takeProvisionInfo() == 99)
				return 99;
		}

		String result = sendMTBOMessage(amount);
		if (result == null) {
			if (screenMessage.length() > 0) {
				panel.clearLink(screenMessage, 3);
			} else {
				// The generic rejection text is shown only while fewer than 2 tries have been
				// made.
				if (CountOfBKMPaymentTry < 2)
					panel.clearLink("ONAY ALINAMADI", 3);
			}
			screenMessage = "";
			// The try count is passed on so the tender code can record the error.
			GdTndrs.UpdatePaymentErrorCount(CountOfBKMPaymentTry);
			input.key = 11;
			return 99;
		}

		dspLine.init("").show(2);
		input.pb = pb;
		input.num = input.pb.length();

		return 0;
	}

	/**
	 * Reads a "~"-separated LCS reply and prints the message of a "Z" record as a slip. The reply
	 * has a header token, one skipped token, and then records. Nothing happens for empty input or
	 * fewer than two tokens.
	 */
	public static void parseLcsMessageForSlipContent(String szData) {
		String sep = "~", token;
		String message = "";
		String token_tmp = "";
		String token_type = "TT_HEADER";
		String promo_type = "PT_NOTHING";
		String header = "";

		if (szData.length() == 0)
			return;

		// ÖNLEM: bos alanlar kaybolmasin diye ~~ yerine ~ ~ konur
		int iErrorCorrectionIndex = szData.lastIndexOf("~~");
		// StringTokenizer drops empty fields between adjacent separators. Working backwards from
		// the last "~~" turns "A~~~B" into "A~ ~ ~B", so every field survives.
		int iLastIndex = 0;
		String sTemp = "";
		while (iErrorCorrectionIndex != -1) {
			sTemp = szData.substring(0, iErrorCorrectionIndex);
			sTemp += "~ ~";
			iLastIndex = iErrorCorrectionIndex + 2;
			szData = sTemp + szData.substring(iLastIndex, szData.length());

			iErrorCorrectionIndex = szData.lastIndexOf("~~");
		}

		StringTokenizer strtoken = new StringTokenizer(szData, sep);

		try {
			// first token is the header, the second one is skipped
			token = strtoken.nextElement().toString();
			header = token;
			token = strtoken.nextElement().toString();
		} catch (Exception e) {
			return;
		}

		try {
			while (strtoken.hasMoreElements()) {
				token = strtoken.nextElement().toString();
				// token_type and promo_type only ever hold string literals. The == tests compare
				// interned constants, so they behave like equals here.
				if (token_type == "TT_HEADER") {
					token_tmp = token;
					// A "Z" record is read as code, count, then message, and the state returns to
					// header after the message is printed.
					if (token.equals("Z")) {
						promo_type = "PT_SERVICECARD";
						token_type = "TT_PCODE";
					}
				} else if (token_type == "TT_PCODE") {
					if (promo_type == "PT_SERVICECARD")
						token_type = "TT_COUNT";
					else
						return;
				} else if (token_type == "TT_COUNT") {
					token_type = "TT_MSG";
				} else if (token_type == "TT_MSG") {
					message = token;
					token_type = "TT_AMOUNT";
					if (promo_type == "PT_SERVICECARD") {
						token_type = "TT_AMOUNT";

						if (token_type == "TT_AMOUNT") {
							token_type = "TT_HEADER";
							if (promo_type == "PT_SERVICECARD") {
								// The message is cut into 40-character lines, the last one
								// shorter, so 95 characters print as 3 lines.
								int count = (message.length() + 39) / 40;
								// An empty message gives a count of 0, so printSlipContent still
								// prints the header and footer, but with no body lines.
								String[] lines = new String[count];
								for (int i = 0; i < count; i++) {
									lines[i] = new String(message.substring(i * 40, Math.min((i + 1) * 40, message.length())) );
								}

								printSlipContent(Struc.prtLine, 3, lines);
							}
						}
					}
				}

			}
		} catch (Exception e) {
			Struc.ErrorLog("parseLcsMessageForSlipContent - exception!");
			Basis.ErrorLog(e);
		}

		return;
	}

	/**
	 * Prints a non-fiscal slip: fiscal header, body lines on the given station, then the footer.
	 * With an fpManager present, the transaction is closed and the footer is skipped. Both paths
	 * set fiscal_head to 1.
	 */
	public static void printSlipContent(LinIo prtLine, int station, String[] prtLines) {
		try {
			String no_fiscal;
			FHeader fh = null;
			boolean isFreeText = false;
			if (prtLines == null || prtLine == null) {
				Struc.ErrorLog("[SLIP]: NULL ?? ");
				return;
			}

			CFiscal.PrintFiscalHeader(false);

			// The record is read before the increment and written after it, so the stored document
			// count rises by exactly one per slip.
			Struc.CMOSRecord.ReadCmos();
			Struc.CMOSRecord.NoneFiscalDocCount++;
			Struc.CMOSRecord.WriteCmos();

			for (int i = 0; i < prtLines.length; i++) {

				if (prtLines == null)
					break;

				if (prtLines[i] == null)
					continue;

				isFreeText = true;
				// isFreeText is set for each printed line but is not read afterwards.
				prtLine.init((char) 32).push(prtLines[i]).type(station);

			}

			if (Struc.fpManager != null) {
				fpManager.closeTransaction();
				Struc.fiscal_head = 1;
				return;
			}

			if (Struc.EJRN) {
				prtLine.init((char) 32).push("EKÜ NO:").push(Struc.objEJournal.getEJSequenceNumber() + "").onto(30, "Z NO:" + Struc.objEJournal.getZNumber()).type(3);
			}
			// Entry 60 of the fiscal table is printed as the non-fiscal document label.
			no_fiscal = Struc.fiscal_tbl[60];
			prtLine.init((char) 32).push(no_fiscal).type(3);
			// SERIAL NUMBER
			fh = new FHeader();
			fh.read();
			// The device serial number is printed centred in 38 columns.
			prtLine.init((char) 32).push(GdRegis.center(new String(FHeader.SerialNumber).trim(), 38, ' ')).type(3);
			Struc.fiscal_head = 1;

			GdRegis.hdr_print();
			return;
		} catch (Exception e) {
			Struc.ErrorLog("printSlipContent - exception!");
			Struc.ErrorLog(e);
		}
	}

}
