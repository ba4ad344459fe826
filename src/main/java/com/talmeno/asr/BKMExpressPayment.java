/*
 * Runs one wallet-style payment against a central server over a '~'-separated text protocol, and
 * records its slips. MainProcess checks that the payment qualifies and fits the remaining balance.
 * It then either takes a 5- or 6-digit approval code from the cashier or, when the tender's EFT
 * type starts with '1', relies on a QR code, and SendAuthCode exchanges EPT21/EPT22 messages until
 * the server approves, rejects, asks for a new code or returns a barcode for the POS device.
 * Provision and bank codes stay in fields, customer slips wait in CustomerSlipInfo until
 * PrintCustomerSlips prints and clears them, and merchant slips are appended to a file. The
 * remaining methods check e-wallet sub-payment definitions and sum refund amounts per sub-payment.
 */
package com.talmeno.asr;

import apiresources.D10Response;

import java.io.FileWriter;
import java.util.Vector;

public class BKMExpressPayment extends Basis {

	private final String TRY_AGAIN = "BiR HATA ALINDI !\nTEKRAR DENEYiNiZ...";
	private final String AUTH_CODE_OTHER_TRY_MESSAGE = "\n \n \nHATALI B\u0130R KOD G\u0130RD\u0130N\u0130Z !\n \nUYGULAMADA \u00dcRET\u0130LEN KODU\nKONTROL ED\u0130N\u0130Z ve TEKRAR G\u0130R\u0130N\u0130Z.";

	/**
	 * SUCCESS and ERROR are the status codes sent in EPT23. MainProcess also uses ERROR (0) as its
	 * own return value for a completed payment.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 0;

	/**
	 * Seconds to sleep before resending after the server answers status 3. It defaults to 15, and
	 * TakeTimeout may replace it.
	 */
	private int Timeout = 15;
	private String ProcessSituation = "";

	/**
	 * Set as soon as a request is pushed, even if that exchange then fails. MainProcess then
	 * reports the outcome with EPT23.
	 */
	private boolean SendAnyOnlineMessage = false;

	/**
	 * Counts code-entry attempts for one payment. 1 selects the first-try prompt, and TryAgain
	 * allows up to 3.
	 */
	private int TryAuthCodeCount = 1;

	private String AuthCode = "";
	private String PaymentType = "";
	protected String BankCode = "";
	protected String ProvisionCode = "";
	protected boolean PaymentCompleted = false;

	/**
	 * Customer slip texts from approved responses. clearFields does not empty this list;
	 * PrintCustomerSlips clears it after printing.
	 */
	protected Vector CustomerSlipInfo = new Vector();

	protected boolean showQR = false;
	/**
	 * Barcode received with status 4. It is echoed back in later requests and in EPT23.
	 */
	String QRInfo = "";

	final String MIGROS_QR_MERCHANT_ID = "4D475253";

	protected boolean EWalletActive = true;
	/**
	 * First mt_menu_txt slot of the e-wallet sub-payments. EWalletSubPaymentsDefined must set it
	 * before CreatePaymentInfoMessage can map amounts to names.
	 */
	protected int EWalletSubPaymentsStartIndex = 0;

	/**
	 * Resets per-payment state but leaves Timeout and CustomerSlipInfo alone, so slips from a
	 * completed payment survive until printed.
	 */
	protected void clearFields() {
		ProcessSituation = "";
		SendAnyOnlineMessage = false;
		TryAuthCodeCount = 1;
		AuthCode = "";
		PaymentType = "";
		BankCode = "";
		ProvisionCode = "";
		PaymentCompleted = false;
		showQR = false;
		QRInfo = "";
	}

	protected void TakeTimeout(String line) {
		String methodName = "TakeTimeout";

		int defaultTimeout = Timeout;

		try {
			LogMethodNameOnStart(methodName);

			ErrorLog("Satir Tanimi : " + line);

			// Reads a two-digit number of seconds from characters 9 and 10. For example, "15"
			// there gives 15. A short line or non-digits throws, and a value of 0 or less falls
			// back, so the previous Timeout is kept.
			Timeout = Integer.parseInt(line.substring(9, 11));

			if (Timeout <= 0) {
				Timeout = defaultTimeout;
			}

		} catch (Exception e) {
			ErrorLog(e);

			Timeout = defaultTimeout;
		}

		ErrorLog("BKM Express Odemesi Icin Gecerli Olacak Timeout Suresi : " + Timeout);

		LogMethodNameOnFinish(methodName);
	}

	/**
	 * Returns 0 (ERROR) when the payment completes and 1 when it fails. It also returns 0 when the
	 * payment is not handled here at all; PaymentCompleted tells these cases apart.
	 */
	protected int MainProcess() {
		String methodName = "MainProcess";

		LogMethodNameOnStart(methodName);

		clearFields();

		int ret = ERROR;

		if (ContinuePaymentProcesses()) {

			// Compares magnitudes so that negative amounts or balances are handled alike. A
			// payment larger than the remaining balance shows info message 46 and fails without
			// any online message.
			if (Math.abs(itm.pos) <= Math.abs(tra.bal)) {

				setShowQR();

				if (AuthCodeProcesses()) {
					PaymentCompleted = true;
				} else {
					ret += 1;
				}

			} else {
				panel.clearLink(Mnemo.getInfo(46), 1);
				ret += 1;
			}

			if (SendAnyOnlineMessage) {
				// EPT23 carries SUCCESS (1) when ret is still 0 and ERROR (0) otherwise.
				SendProcessSituation(ret == ERROR ? SUCCESS : ERROR);
			}

			// On failure, clears provision, bank and auth codes so they are not used; on success
			// they stay for the caller.
			if (ret != ERROR) {
				clearFields();
			}
		}

		LogMethodNameOnFinish(methodName);

		return ret;
	}

	private void setShowQR() {
		String methodName = "setShowQR";

		try {
			// A leading '1' in the EFT type means the QR code is shown instead of asking for an auth code
			if (EWalletActive) {
				String value = new String(tnd[itm.tnd].tr_eft_type);

				// An empty EFT type makes substring throw. The catch leaves showQR false, as
				// clearFields set it.
				showQR = value.substring(0, 1).equals("1");

				ErrorLog("E-Cuzdan Odemesi / " + value + " / " + (showQR ? "QR Goster" : "QR Gosterme"));
			}

		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

	private boolean sendQRInfoToPOS(String QRBarcode) {
		String methodName = "sendQRInfoToPOS";

		boolean ret = false;

		try {
			LogMethodNameOnStart(methodName);

			// Frame layout: fixed merchant id, then the hex-text length as hex filled to four
			// characters with '0', then the hex text. For example, a 10-character hex text gives
			// length field "000a".
			String hexBarcode = YkbPos.asciiToHex(QRBarcode);

			String length = leftFill(Integer.toHexString(hexBarcode.length()), 4, '0');

			String qrInfo = MIGROS_QR_MERCHANT_ID + length + hexBarcode; // Merchant ID + uzunluk + barkod

			D10Response response = d10Pos.messagges.sendQRBarcode(qrInfo);

			int resultCode = D10PosOperations.d10PosOperations.getResult(response);

			// Only result code 0 from the device counts as delivered.
			if (resultCode == 0) {
				ret = true;
			}

			LogMethodNameOnFinish(methodName);

		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}

		return ret;
	}

	/**
	 * In QR mode code entry is skipped, so AuthCode stays empty in the request. SendAck(4) runs
	 * whatever the outcome, and its failures are ignored.
	 */
	private boolean AuthCodeProcesses() {
		boolean ProcessOK = false;

		if ((showQR || TakeAuthCode()) && SendAuthCode()) {
			ProcessOK = true;
		}

		try {
			ykbpos.SendAck(4);
		} catch (Exception e4) {
		}

		return ProcessOK;
	}

	/**
	 * Returns true only on status 1 with a matching payment type. Each failing path shows its own
	 * message before returning false. A response with fewer fields than an index read here throws
	 * and ends in the TRY_AGAIN message.
	 */
	private boolean SendAuthCode() {
		String methodName = "SendAuthCode";

		try {
			LogMethodNameOnStart(methodName);

			int count = 0;
			String tag = "EPT21";
			String prefix = "~";
			String data = "";
			String data1 = "";
			String data2 = "";
			String data3 = "";
			String mobilePhoneNumber = "";
			boolean waitForTimeout = false;

			while (true) {

				panel.display(1, "ONAY ALINIYOR ...");

				// At most four send attempts. A connection failure or status 3 uses one up; a QR
				// round (status 4) gives its attempt back.
				count += 1;

				if (count > 4) {
					ErrorLog("Islemi Tekrar Deneme Limiti Dolmustur, Hata Verilecek !");

					String msg = "BA\u011eLANTI SA\u011eLANAMADI\u011eI \u0130\u00c7\u0130N\nONAY ALINAMADI";

					// The last failure came from status 3 waits rather than lost connections, so
					// the timeout message is shown instead.
					if (waitForTimeout) {
						msg = "\u0130\u015eLEM S\u00dcRES\u0130 A\u015eIMI";
					}

					panel.clearLink(msg, 1);

					return false;
				}

				// The first request uses EPT21 and every resend uses EPT22; the response must echo
				// the same tag.
				if (count > 1) {
					tag = "EPT22";
				}

				if (waitForTimeout) {

					try {
						Thread.sleep(Timeout * 1000);
					} catch (Exception e1) {
						ErrorLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
						ErrorLog(e1);
					}
				}

				data3 = "";
				data2 = "";
				data1 = "";
				mobilePhoneNumber = "";

				// Request fields in order: tag, auth code, store (4), register (3), transaction
				// (4), date plus 20000000 (8), time (6), sequence no, customer number or empty,
				// amount. After these come an empty phone field, the sub-payment type, QRInfo and
				// an empty field, each followed by '~'.
				data = tag + prefix + AuthCode + prefix + editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3)
						+ prefix + editNum(ctl.tran, 4) + prefix + editNum(20000000 + ctl.date, 8) + prefix
						+ editNum(ctl.time, 6) + prefix + lSEQ.getSeqNo(4) + prefix + (cus.number == null ? "" : cus.number) + prefix
						+ itm.pos + prefix;

				data1 = TakeSubPaymentType();
				data2 = QRInfo;

				data = data + mobilePhoneNumber + prefix + data1 + prefix + data2 + prefix + data3 + prefix;

				ErrorLog("[REQ] [" + tag + "] : " + data);

				tcpio.init(' ').push(data);
				SendAnyOnlineMessage = true;

				if (tcpio.SendReceive() < 1) {
					ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
					waitForTimeout = false;
					// A failed exchange is retried at once, with no sleep, since waitForTimeout is
					// reset.
					continue;
				}

				if (!tcpio.pb.startsWith(tag)) {
					ErrorLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !");
					panel.clearLink("ONAY ALINAMADI !", 1);
					return false;
				}

				tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb);

				ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);

				// Response fields by index: 1 status, 7 next sequence number, 9 provision code, 10
				// bank code, 11 payment type, 12 customer slip, 13 merchant slip, 14 rejection
				// text, 19 QR barcode.
				String Data[] = MigEFT.Split(tcpio.pb, prefix);

				ProcessSituation = "";

				if (Data[1] != null && Data[1].trim().length() > 0) {
					ProcessSituation = Data[1].trim();
				}

				if (ProcessSituation.length() > 0) {
					ErrorLog("Merkezden Iletilen Onay Durumu : (" + ProcessSituation + ")");
				} else {
					ErrorLog("Merkezden Herhangi Bir Onay Bilgisi Iletilmedi ! Islem Sonlandirilacak !");
				}

				// The server's sequence number is stored even if the payment is later rejected, so
				// the next request goes out with it.
				if (Data[7] != null && Data[7].trim().length() > 0) {
					lSEQ.setSeqNo(Data[7].trim(), 4);
				}

				if (ProcessSituation.equals("0")) {

					String screenMsg = "ONAY ALINAMADI !";

					if (Data[14] != null && Data[14].trim().length() > 0) {
						screenMsg = Data[14].trim();
					}

					panel.clearLink(screenMsg, 1);
					return false;
				}

				if (ProcessSituation.equals("1")) {
					if (Data[11] != null && Data[11].trim().length() > 0) {
						PaymentType = Data[11].trim();
					}

					boolean error = true;

					try {
						// The payment type must parse to the current tender number. A non-numeric
						// or missing value counts as a mismatch.
						int receivedPaymentNo = Integer.parseInt(PaymentType);
						if (receivedPaymentNo == itm.tnd) {
							error = false;
						}
					} catch (Exception e) {
					}

					if (error) {
						ErrorLog("Merkezden Iletilen Odeme Tipi Hatalidir ! Islem Sonlandirilacak !");
						panel.clearLink("MERKEZDEN iLETiLEN\n\u00d6DEME TiPi HATALIDIR !", 1);
						return false;
					}

					if (Data[9] != null && Data[9].trim().length() > 0) {
						ProvisionCode = Data[9].trim();
					}

					if (Data[10] != null && Data[10].trim().length() > 0) {
						BankCode = Data[10].trim();
					}

					if (Data[12] != null && Data[12].trim().length() > 0) {
						CustomerSlipInfo.add(Data[12]);
					}

					if (Data[13] != null && Data[13].trim().length() > 0) {
						SaveMerchantSlip(Data[13]);
					}

					break;
				}

				if (ProcessSituation.equals("2")) {
					// Status 2 asks for a new code. TryAgain re-enters AuthCodeProcesses and this
					// method recursively, and 0 from it means the nested attempt was approved.
					if (TryAgain() == ERROR) {
						break;
					} else {
						return false;
					}
				}

				if (ProcessSituation.equals("3")) {
					// Status 3 means still pending, so the next loop sleeps Timeout seconds and
					// resends as EPT22.
					waitForTimeout = true;
					continue;
				}

				if (ProcessSituation.equals("4")) {

					String error = "";

					if (Data[19] != null && Data[19].trim().length() > 0) {

						ykbpos.SendAck(4);

						QRInfo = Data[19].trim();

						if (sendQRInfoToPOS(QRInfo)) {
							// The QR round does not use up an attempt, and the next request is an
							// immediate EPT22 poll that carries the barcode in QRInfo.
							count -= 1;
							tag = "EPT22";
							waitForTimeout = false;
							continue;

						} else {
							error = "POS CiHAZINDAN CEVAP ALINAMADI !";
						}
					} else {
						error = "HATALI / EKSiK BARKOD !";
					}

					panel.clearLink(error, 1);
					return false;
				}

				// Any status other than 0 to 4, including an empty one, is a rejection.
				panel.clearLink("ONAY ALINAMADI !", 1);
				return false;
			}

			LogMethodNameOnFinish(methodName);

			return true;

		} catch (Exception e) {
			LogMethodNameOnException(methodName);
			ErrorLog(e);
			panel.clearLink(TRY_AGAIN, 1);
			return false;
		}
	}

	private int TryAgain() {
		String methodName = "TryAgain";

		LogMethodNameOnStart(methodName);

		int ret = ERROR;

		// With the first try counted as 1, the second and third tries are allowed here; the fourth
		// ends the payment.
		TryAuthCodeCount += 1;

		if (TryAuthCodeCount <= 3) {

			ErrorLog("Onay Kodu Alma Islemi Tekrardan (" + TryAuthCodeCount + ".Kez) Denenecek.");

			if (AuthCodeProcesses() == false) {
				ret += 1;
			}

		} else {
			ErrorLog((TryAuthCodeCount - 1) + " Kez Onay Kodu Hatali Giris Yapilmis. Islem Sonlandirilacak !");

			panel.clearLink("\u00dcRET\u0130LEN ONAY KODU\nG\u0130R\u0130\u015e HAKKINIZ DOLMU\u015eTUR !", 1);

			ret += 1;
		}

		LogMethodNameOnFinish(methodName);

		return ret;
	}

	/**
	 * Sends without waiting for a reply, so a failed send is only logged. The layout leaves out
	 * the auth code and customer number, and puts the situation in their place after the tag.
	 */
	private void SendProcessSituation(int situation) {
		String methodName = "SendProcessSituation";

		try {
			LogMethodNameOnStart(methodName);

			String tag = "EPT23";
			String prefix = "~";
			String data = "";
			String data1 = "";
			String data2 = "";
			String data3 = "";

			data1 = TakeSubPaymentType();
			data2 = QRInfo;

			data = tag + prefix + situation + prefix + editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3)
					+ prefix + editNum(ctl.tran, 4) + prefix + editNum(20000000 + ctl.date, 8) + prefix
					+ editNum(ctl.time, 6) + prefix + lSEQ.getSeqNo(4) + prefix + itm.pos + prefix + data1 + prefix
					+ data2 + prefix + data3 + prefix;

			ErrorLog("[REQ] [" + tag + "] : " + data);

			tcpio.init(' ').push(data);

			tcpio.Send();

			LogMethodNameOnFinish(methodName);

		} catch (Exception e) {
			LogMethodNameOnException(methodName);
			ErrorLog(e);
		}
	}

	private boolean TakeAuthCode() {
		String methodName = "TakeAuthCode";

		try {
			LogMethodNameOnStart(methodName);

			String authCodeFirstTryMessage = "\n \n \n" + TakePaymentName()
					+ " UYGULAMASINDA \u00dcRET\u0130LEN\nONAY KODU B\u0130LG\u0130S\u0130N\u0130N\nG\u0130R\u0130\u015e\u0130N\u0130 YAPINIZ.";

			String errorMsg = "HATALI G\u0130R\u0130\u015e YAPTINIZ !";

			while (true) {

				// Only the very first try shows the prompt naming the payment; later tries show
				// the wrong-code prompt.
				MsgDlg msgDlg = new MsgDlg(
						(TryAuthCodeCount == 1 ? authCodeFirstTryMessage : AUTH_CODE_OTHER_TRY_MESSAGE),
						"\u00dcretilen Onay Kodu !");

				input.init(0, 6, 6, 0);
				dspLine.init(" ONAY KODU :").show(1);

				msgDlg.show("");

				// Key 27 cancels the whole payment. Other keys except 13 (including 11) and an
				// empty entry re-prompt without limit.
				if (input.key == 27) {
					ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi !");
					panel.clearLink("\n\u0130\u015eLEM \u0130PTAL ED\u0130LD\u0130", 1);
					return false;
				}

				boolean error = input.key != 13;
				boolean clear = input.key == 11;
				boolean empty = input.key == 13 && input.pb.trim().length() == 0;

				if (error || empty) {

					if (clear) {
						ErrorLog("Ekran SiL Tusu ile Gecilmeye Calisildi !");
					} else if (empty) {
						ErrorLog("Ekran Bos Gecilmeye Calisildi !");
					} else {
						ErrorLog("Numerik Olmayan Bir Tusa Basildi !");
					}

					panel.clearLink(errorMsg, 1);

					continue;

				} else {

					String authCode = input.pb.trim();

					ErrorLog("Girilen Onay Kodu : " + authCode);

					// Only 5- or 6-digit codes leave the loop. Any other length shows the error
					// and asks again.
					if (authCode.length() != 5 && authCode.length() != 6) {

						ErrorLog("Onay Kodu Uzunlugu 5 veya 6 Hane Girilmedi !");

						panel.clearLink(errorMsg, 1);

						continue;

					} else {

						boolean ok = GdTndrs.checkNumberIncludeDot();

						if (ok) {
							AuthCode = authCode;
							break;
						}
					}
				}
			}

			LogMethodNameOnFinish(methodName);

			return true;

		} catch (Exception e) {
			LogMethodNameOnException(methodName);
			ErrorLog(e);
			panel.clearLink(TRY_AGAIN, 1);
			return false;
		}
	}

	private boolean ContinuePaymentProcesses() {
		String methodName = "ContinuePaymentProcesses";

		LogMethodNameOnStart(methodName);

		boolean isThisBKMPayment = false;

		// Only non-automatic, non-void transactions whose payment type odemeTipi_BKM accepts go
		// through this flow.
		if (!IsThisOtomaticPayment && (tr_tra_void == 0)) {
			if (BkmExpressOperation.odemeTipi_BKM()) {
				isThisBKMPayment = true;
			}
		}

		LogMethodNameOnFinish(methodName);

		return isThisBKMPayment;
	}

	private void SaveMerchantSlip(String slipInfo) {
		String methodName = "SaveMerchantSlip";

		FileWriter fw = null;

		try {
			LogMethodNameOnStart(methodName);

			// Appends one record per approved payment to a per-register file, so earlier records
			// are kept.
			fw = new FileWriter("BKM" + REG + ".SLP", true);
			String prefix = ":";
			// The record header is ':'-separated: store, register, date, time, transaction,
			// transaction amount, payment amount and auth code.
			String line = editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3) + prefix
					+ editNum(20000000 + ctl.date, 8) + prefix + editNum(ctl.time, 6) + prefix + editNum(ctl.tran, 4)
					+ prefix + tra.amt + prefix + itm.pos + prefix + AuthCode + prefix;

			fw.write(line);

			slipInfo = ASROperations.reverseTrCharacter(slipInfo);

			// The slip is split on line separators and wrapped to 40 columns. Null entries are
			// skipped, and a ':' follows only when at least one line was written.
			String[] printLines = GdRegis.SplitInformationMessage(
					MigEFT.Split(slipInfo, System.getProperty("line.separator"), false), 40);

			if (printLines != null) {

				boolean AnyDataWrote = false;

				for (int i = 0; i < printLines.length; i++) {

					if (printLines[i] == null) {
						continue;
					}

					fw.write(printLines[i]);

					AnyDataWrote = true;
				}

				if (AnyDataWrote) {
					fw.write(prefix);
				}
			}

			if (EWalletActive) {
				fw.write(TakePaymentName() + prefix + TakeSubPaymentType() + prefix);
			}

			// Each record ends with a new line and a 40-dash separator line. The close in finally
			// repeats the earlier one, which has no effect on a FileWriter that is already closed.
			fw.write(System.getProperty("line.separator"));
			fw.write(leftFill("", 40, '-'));
			fw.write(System.getProperty("line.separator"));

			fw.flush();
			fw.close();

			LogMethodNameOnFinish(methodName);

		} catch (Exception e) {
			LogMethodNameOnException(methodName);
			ErrorLog(e);
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception e) {
				}
			}
		}
	}

	protected void PrintCustomerSlips() {
		String methodName = "PrintCustomerSlips";

		try {
			LogMethodNameOnStart(methodName);

			String data = "";
			// Each stored slip becomes its own non-fiscal document.
			for (int i = 0; i < CustomerSlipInfo.size(); i++) {
				data = (String) CustomerSlipInfo.elementAt(i);

				String[] printLines = GdRegis
						.SplitInformationMessage(MigEFT.Split(data, System.getProperty("line.separator"), false), 40);

				if (printLines != null) {

					boolean isDocumentOpened = false;

					for (int j = 0; j < printLines.length; j++) {

						if (printLines[j] == null) {
							continue;
						}

						// The document is opened, and the CMOS non-fiscal count read, incremented
						// and written back, only on the first non-null line, so a slip with no
						// printable lines adds nothing.
						if (!isDocumentOpened) {
							CFiscal.PrintFiscalHeader(false);
							Struc.CMOSRecord.ReadCmos();
							Struc.CMOSRecord.NoneFiscalDocCount++;
							Struc.CMOSRecord.WriteCmos();

							isDocumentOpened = true;
						}

						prtLine.init(' ').push(printLines[j]).type(3);
					}

					if (isDocumentOpened) {
						Struc.fpManager.closeTransaction();

						Struc.fiscal_head = 1;
					}
				}
			}

			LogMethodNameOnFinish(methodName);

		} catch (Exception e) {
			LogMethodNameOnException(methodName);
			ErrorLog(e);
		}

		// Cleared even after an exception, so a failed print is not retried.
		CustomerSlipInfo.clear();
	}

	/**
	 * Returns the trimmed EFT type of the current tender. It returns an empty string when
	 * EWalletActive is false or the lookup fails.
	 */
	protected String TakeSubPaymentType() {
		String methodName = "TakeSubPaymentType";

		String value = "";

		try {
			if (EWalletActive) {
				value = new String(tnd[itm.tnd].tr_eft_type).trim();
			}

		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}

		return value;
	}

	protected String TakePaymentName() {
		String methodName = "TakePaymentName";

		String value = "";

		try {
			if (EWalletActive) {
				// Uses szTndName when it has non-blank text, otherwise the tender's text field.
				value = tnd[itm.tnd].szTndName != null && tnd[itm.tnd].szTndName.trim().length() > 0 ? tnd[itm.tnd].szTndName
						: tnd[itm.tnd].text;

				value = value.trim();
			} else {
				value = "BKM EXPRESS";
			}

		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}

		return value;
	}

	/**
	 * paymentNumber is two digits of payment number plus an optional sub-payment digit. For
	 * example, "425" is payment 42, sub 5; "42" is payment 42, sub 0. When the payment number
	 * equals paymentNo_BKM, amount is added to the sub-payment's total and true is returned. Other
	 * lengths, non-digits or null give false.
	 */
	protected boolean CheckEWalletReturnPayment(String paymentNumber, int amount) {
		String methodName = "CheckEWalletReturnPayment";

		boolean ret = false;

		try {
			if (paymentNumber.length() == 2 || paymentNumber.length() == 3) {
				int paymentNo = Integer.parseInt(paymentNumber.substring(0, 2));
				int subPaymentNo = paymentNumber.length() == 3 ? Integer.parseInt(paymentNumber.substring(2, 3)) : 0;

				if (paymentNo == BkmExpressOperation.paymentNo_BKM) {

					if (subPaymentNo < 0 || subPaymentNo >= 10) {
						return false;
					}

					onlineRefund.EWalletSubPaymentAmounts[subPaymentNo] += amount;

					ret = true;
				}
			}

		} catch (Exception e) {
			ErrorLog("Hata ! Gelen Odeme No : " + paymentNumber + ", Gelen Tutar : " + amount);
			LogMethodNameOnException(methodName, e);
		}

		return ret;
	}

	/**
	 * With three digits, the menu slot payment*10+sub is checked; "425" looks at mt_menu_txt[425].
	 * With two digits, reg.find is asked for payment+10 and must return more than 0.
	 */
	public boolean PaymentTypeDefined(String paymentNumber) {
		String methodName = "PaymentTypeDefined";

		boolean ret = false;

		try {
			if (paymentNumber.length() == 2 || paymentNumber.length() == 3) {
				int paymentNo = Integer.parseInt(paymentNumber.substring(0, 2));

				if (paymentNumber.length() == 3) {
					int subPaymentNo = Integer.parseInt(paymentNumber.substring(2, 3));

					int index = paymentNo * 10 + subPaymentNo;

					if (mt_menu_txt[index] != null) {
						ret = true;
					}

				} else {
					if (reg.find(paymentNo + 10, 1) > 0) {
						ret = true;
					}
				}
			}

		} catch (Exception e) {
			ErrorLog("Odeme No : " + paymentNumber);
			LogMethodNameOnException(methodName, e);
		}

		return ret;
	}

	public boolean EWalletSubPaymentsDefined() {
		String methodName = "EWalletSubPaymentsDefined";

		boolean ret = false;

		try {
			LogMethodNameOnStart(methodName);

			// Sub-payments take ten consecutive slots from paymentNo_BKM*10. For example, 42 scans
			// 420 to 429, also stopping at the end of mt_menu_txt. The start index stays set for
			// CreatePaymentInfoMessage.
			EWalletSubPaymentsStartIndex = BkmExpressOperation.paymentNo_BKM * 10;

			int finishIndex = EWalletSubPaymentsStartIndex + 10;

			for (int i = EWalletSubPaymentsStartIndex; i < mt_menu_txt.length; i++) {

				if (i >= finishIndex) {
					break;
				}

				if (mt_menu_txt[i] != null) {
					ret = true;
					break;
				}
			}

			LogMethodNameOnFinish(methodName);

			return ret;

		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}

		return ret;
	}

	protected String CreatePaymentInfoMessage() {
		String methodName = "CreatePaymentInfoMessage";

		String value = "";

		try {
			/*
			 * onlineRefund.EWalletSubPaymentAmounts dizisinin index numarasi ayni zamanda subpayment turu olacagindan
			 * bununla ilgili olan yani baslangic olan indexe + arttirilacak ki index ta kacinci ewallet turu ise onu
			 * alalim
			 */
			for (int i = 0; i < onlineRefund.EWalletSubPaymentAmounts.length; i++) {
				int amount = onlineRefund.EWalletSubPaymentAmounts[i];
				if (amount > 0) {

					String paymentName = "";

					try {
						// The name is the first 20 characters of the menu text. A shorter or
						// missing entry throws here, and the line is added with an empty name.
						paymentName = mt_menu_txt[(EWalletSubPaymentsStartIndex + i)].substring(0, 20).trim();
					} catch (Exception e) {
					}

					value = value + GdTndrs.TenderInfoLine(paymentName, amount);
				}
			}
			return value;
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}

		return value;
	}
}
