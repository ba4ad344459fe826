/*
 * Runs a product-financing payment at the register. It reads bank and retry settings from a
 * colon-separated parameter file, checks that they loaded, then walks the cashier through bank
 * choice, reference number, optional identity check and optional one-time code, exchanging
 * tilde-separated messages with a host over tcpio. readParameterFile must run first, because
 * checkPaymentSituation gates on the counter it builds and mainProcesses relies on a non-empty
 * bank list. State shared between steps lives in instance fields: mainProcesses resets them,
 * parseResponse fills them from host replies, and the small builders serialize them into requests.
 * After a success, updatePaymentInfo queues the slip text and sends a final notice, and printSlips
 * prints the queue; on failure mainProcesses sends the final notice itself.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Fields and helpers used here but not declared in this class, such as itm, tra, tcpio, panel and
 * ErrorLog, come from Basis.
 */
public class ProductFinancing extends Basis {
	//METHODs
	public ProductFinancing() {
		// Ten bank slots match the single-digit index of parameter keys BANK0 to BANK9;
		// readParameterFile fills them by index and then removes the unnamed ones.
		for (int i = 0; i < 10; i++) {
			definedBankInfos.add(new BankInfos());
		}

		// Four query slots: 0 and 1 hold the first and second sale queries (LMUF0, LMUF1), 2 and 3
		// the refund ones (LMUG0, LMUG1), as both readParameterFile and sendQuery index them.
		for (int i = 0; i < 4; i++) {
			definedQueryInfos.add(new QueryInfos());
		}
	}

	//INTERNAL CLASSes
	class BankInfos {
		/**
		 * An empty name marks an unused slot, and readParameterFile drops such slots, so a bank
		 * exists only if a BANK line gave both a name and a code.
		 */
		String bankName = "", bankCode = "";
		/**
		 * Defaults, kept unless a REFN or OTPN line supplies a positive value, which is capped at
		 * 20.
		 */
		int refNoLength = 8, OTPLength = 4;
	}

	class QueryInfos {
		/**
		 * Retry count and wait in seconds between tries, used by sendQuery when no LMUF or LMUG
		 * line overrides them.
		 */
		int tryAgainCount = 3, timeout = 15;
	}

	//CONSTANTs
	final String 
		INTERRUPTED = "\n iSLEM SONLANDIRILDI !",
		GIVE_UP_MESSAGE = " \n ** iSLEMi SONLANDIRMAK iCiN\n" + "SiSTEM CIKIS TUSUNA BASINIZ. **",
		EMPTY_ENTRY_ERROR = "ZORUNLU BiLGi OLDUGU iCiN\n" + "GiRiS YAPILMALIDIR !",
		NO_CONNECTION_WITH_HQ ="MERKEZLE BAGLANTI SAGLANAMADI !",
		NO_CONNECTION_IN_TIME = "TANIMLI SURE iCERiSiNDE CEVAP ALINAMADI !",
		NOT_AUTHORIZED = "ONAY ALINAMADI !";

	final boolean ACTIVE = true, ONLINE_REFUND_ACTIVE = true;
	/**
	 * The message headers get a suffix appended: the query index 0 or 1, or F for the final
	 * notice, giving tags such as MUF0 or MUGF.
	 */
	final String PAYMENT_DEFINE = "UF0", PARAMETER_FILE_PATH = "P_REGUFD.DAT",
			LCS_MESSAGE_HEADER = "MUF", ONLINE_REFUND_LCS_MESSAGE_HEADER = "MUG";

	//VARIABLEs
	int parametersOK = -2;
	/**
	 * After readParameterFile this list holds only named banks, in index order, and its positions
	 * are what chooseBank's menu and selectedBI refer to.
	 */
	ArrayList<BankInfos> definedBankInfos = new ArrayList<BankInfos>();
	ArrayList<QueryInfos> definedQueryInfos = new ArrayList<QueryInfos>();
	/**
	 * isThisPayment returns false while PaymentNumber is zero or below; definedOTPTryAgainCount is
	 * the limit tryOTPCodeAgain checks.
	 */
	int definedOTPTryAgainCount = 3, PaymentNumber = -1;

	/**
	 * Per-attempt values: parseResponse fills ProcessSituation and CashierMessage from host
	 * replies, and takeRefNo and takeOTPCode fill the entries sent back by refInfo and OTPInfo.
	 */
	String ProcessSituation = "", CashierMessage = "", referenceNumber = "", OTPCode = "";
	/**
	 * Set by parseResponse from the first reply's K and O fields; takeOTPCode also sets checkOTP
	 * once a code is entered.
	 */
	boolean checkIdentity = false, checkOTP = false;

	/**
	 * Zero-based position in definedBankInfos chosen in chooseBank; it stays -1 until then, and
	 * takeRefNo, takeOTPCode and refInfo all index the list with it.
	 */
	int selectedBI = -1;
	/**
	 * Becomes true when sendQuery pushes any request, so sendFinalQuery sends its closing message
	 * only after a request went out, then resets it.
	 */
	boolean SendFinalMessage = false;
	/**
	 * SlipInfo holds the S field of the latest second reply. updatePaymentInfo moves it into
	 * SlipInfosToPrint, which survives clearFieldsTemporary and is emptied only by clearFields and
	 * printSlips.
	 */
	String SlipInfo = "";
	Vector SlipInfosToPrint = new Vector();

	/**
	 * Outcome code carried by the final message: 0 after reset, 1 no connection, 2 refusal or
	 * wrong reply tag, 3 no usable answer in time, 4 empty identity data, 5 identity refused, 6
	 * code entry abandoned, 7 code retries used up.
	 */
	String state = "0";
	/**
	 * Four customer lines from the KB field of the first reply, shown to the cashier in
	 * checkIdentity.
	 */
	String[] customerInfo = new String[] {"", "", "", ""};

	/**
	 * Counts calls to takeOTPCode in the current attempt; tryOTPCodeAgain compares it with
	 * definedOTPTryAgainCount.
	 */
	int triedOTPCodeCount = 0;

	//IN ONLINE REFUND VARIABLEs
	int ORCountOfFailedPayments = 0, ORTotalAmount = 0;
	/**
	 * Online-refund amounts for this payment type, read by receivedPaymentTotal, with their sum in
	 * ORTotalAmount; clearORValues resets both.
	 */
	ArrayList<Integer> ORPaymentValues = new ArrayList<Integer>();

	/*METHODs*/
	//AUXILIARY METHODs
	protected boolean isOnlineRefundActive() {
		return ONLINE_REFUND_ACTIVE;
	}

	/**
	 * Resets per-attempt state before and after each try. It leaves the slip queue, the refund
	 * totals and SendFinalMessage alone, so a pending final notice is not lost.
	 */
	protected void clearFieldsTemporary() {
		SlipInfo = "";
		OTPCode = "";
		referenceNumber = "";
		CashierMessage = "";
		ProcessSituation = "";
		checkOTP = false;
		checkIdentity = false;
		selectedBI = -1;
		state = "0";
		customerInfo = new String[] {"", "", "", ""};
		triedOTPCodeCount = 0;
	}

	/**
	 * Full reset: the temporary fields plus the slip queue and the online-refund totals.
	 */
	protected void clearFields() {
		SlipInfosToPrint = new Vector();
		clearFieldsTemporary();
		clearORValues();
	}

	protected void clearORValues() {
		ORCountOfFailedPayments = 0;
		ORTotalAmount = 0;
		ORPaymentValues = new ArrayList<Integer>();
	}

	/*PROTECTED METHODs*/
	//BASIC METHODs
	protected void readParameterFile() {
		String methodName = PARAMETER_FILE_PATH + " readParameterFile()";
		try {
			LogMethodNameOnStart(methodName);
			String line, seperator = ":";
			// Holds the raw lines that survive the first pass, one per key; the second pass then
			// applies them.
			Vector parameters = new Vector();
			File file = new File(PARAMETER_FILE_PATH);
			if (file.exists()) {
				// parametersOK starts at -2, gains one when the file exists and one more when at
				// least one bank ends up defined, so 0 means both held. Each call adds to it, so
				// running this more than once moves it past 0 into checkPaymentSituation's default
				// error branch.
				parametersOK++;
				//READING FILE
				BufferedReader br = new BufferedReader(new FileReader(file));
				line = "";
				while ((line = br.readLine()) != null) {
					try {
						// Split on the colon; lines with fewer than two parts are ignored.
						String[] response = MigEFT.Split(line, seperator, false);
						if (response.length < 2) {
							continue;
						}
						String key = response[0];
						// Keys are a four-letter header plus one digit, e.g. REFN2. A key shorter
						// than five characters, or one with a non-digit fifth character, throws
						// here and the empty catch skips the line.
						int index = Integer.parseInt(key.substring(4, 5));

						// Longer keys are rejected too, so REFN12 is skipped even though its fifth
						// character parses.
						if (key.length() != 5 || index < 0 || index > 9) {
							continue;
						}

						// a later line with the same key replaces the earlier one
						for (int i = 0; i < parameters.size(); i++) {
							String temp = (String) parameters.elementAt(i);
							if (temp.startsWith(key)) {
								parameters.removeElementAt(i);
								break;
							}
						}

						parameters.add(line);
					}
					catch (Exception e) {
					}//CONTINUE
				}
				br.close();

				parameters.trimToSize();
				for (int i = 0; i < parameters.size(); i++) {
					try {
						line = (String) parameters.elementAt(i);
						String[] response = MigEFT.Split(line, seperator, false);
						// Second pass: each kept line is applied according to its header, to the
						// slot named by its digit.
						String key = response[0], header = key.substring(0, 4);
						int index = Integer.parseInt(key.substring(4, 5));
						if (header.equals("BANK")) {
							// A BANK line needs a non-blank name and code; a line without a third
							// part throws and is skipped.
							if (response[1].trim().length() > 0 && response[2].trim().length() > 0) {
								BankInfos temp = (BankInfos) definedBankInfos.get(index);
								temp.bankName = response[1].trim();
								temp.bankCode = response[2].trim();
							}
						}
						else if (header.equals("REFN") || header.equals("OTPN")) {
							// Lengths must be positive and are capped at 20, so REFN2:25 gives
							// bank slot 2 a 20-digit reference number while REFN2:0 keeps the
							// default 8.
							int value = Integer.parseInt(response[1].trim());
							if (value > 0) {
								BankInfos temp = (BankInfos) definedBankInfos.get(index);
								if (value > 20) {
									value = 20;
								}
								if (header.equals("REFN")) {
									temp.refNoLength = value;
								}
								else {
									temp.OTPLength = value;
								}
							}
						}
						else if (header.equals("LMUF") || header.equals("LMUG")) {
							// Query settings exist only for indexes 0 and 1.
							if (index != 0 && index != 1) {
								continue;
							}
							// LMUG lines land two slots later, so LMUG1 updates slot 3, matching
							// sendQuery's refund offset.
							index = (header.equals("LMUF") ? index : index + 2);
							QueryInfos temp = (QueryInfos) definedQueryInfos.get(index);
							// The two values are parsed separately, so a bad timeout does not
							// discard a valid retry count.
							try {
								int value = Integer.parseInt(response[1].trim());
								if (value > 0) {
									temp.tryAgainCount = value;
								}
							}
							catch (Exception e) {
							}

							try {
								int value = Integer.parseInt(response[2].trim());
								if (value > 0) {
									temp.timeout = value;
								}
							}
							catch (Exception e) {
							}
						}
						else if (header.equals("OTPH") && index == 0) {
							// Only OTPH0 is read; it sets how many code entries tryOTPCodeAgain
							// allows.
							try {
								int value = Integer.parseInt(response[1].trim());
								if (value > 0) {
									definedOTPTryAgainCount = value;
								}
							}
							catch (Exception e) {
							}
						}
					} catch (Exception e) {
					}//CONTINUE
				}

				// Removing unnamed slots compacts the list so menu numbers map straight to
				// positions. The index advances only when an entry is kept, because a removal
				// shifts the next entry into position i.
				int i = 0;
				while (i < definedBankInfos.size()) {
					BankInfos temp = (BankInfos) definedBankInfos.get(i);
					if (temp == null || temp.bankName.length() == 0) {
						definedBankInfos.remove(i);
					}
					else {
						i++;
					}
				}
				if (definedBankInfos != null && definedBankInfos.size() > 0) {
					parametersOK++;
				}

				// Logs the effective settings when both checks passed, otherwise logs that this
				// payment will not work.
				if (parametersOK == 0) {
					//DEBUG CODEs
					ErrorLog("----------------------");
					ErrorLog("	Odeme Numarasi    : " + PaymentNumber);
					{
						String text = "";
						for (int bankIndex = 0; bankIndex < definedBankInfos.size(); bankIndex++) {
							BankInfos temp = (BankInfos) definedBankInfos.get(bankIndex);
							text += (bankIndex + 1) + "-) " + temp.bankName + ", " + temp.bankCode + ", " +
									temp.refNoLength + ", " + temp.OTPLength + "//";
						}
						if (text.length() > 0) {
							ErrorLog("	Banka Bilgileri : " + text);
						}
					}
					ErrorLog("----------------------");
					{
						String text = "";
						for (int queryIndex = 0; queryIndex < definedQueryInfos.size(); queryIndex++) {
							QueryInfos temp = (QueryInfos) definedQueryInfos.get(queryIndex);
							text += (queryIndex + 1) + "-) " + temp.tryAgainCount + ", " + temp.timeout + "//";
						}
						if (text.length() > 0) {
							ErrorLog("	Sorgu Bilgileri : " + text);
						}
					}
					ErrorLog("	OTP Tekrar Deneme : " + definedOTPTryAgainCount);
					ErrorLog("----------------------");
				}
				else {
					ErrorLog("Urun Finansmani Odemesi Calismayacaktir !!!");
				}
			}
			else {
				ErrorLog("Dosya Bulunamadi !");
			}
			LogMethodNameOnFinish(methodName);
		}//METHOD TRY
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

	protected boolean isThisPayment() {
		try {
			if (PaymentNumber <= 0) {
				return false;
			}

			// With a tender option, the payment number is the tender number followed by the option
			// modulo 100, written without padding: tnd 5 with option 203 gives 53, and with option
			// 7 gives 57. Any parse failure lands in the catch and returns false.
			if (itm.tr_iTenderOption > 0) {
				String temp = "" + itm.tnd + (itm.tr_iTenderOption % 100);
				if (PaymentNumber == Integer.parseInt(temp)) {
					return true;
				}
				return false;
			}
			else {
				if (PaymentNumber == itm.tnd) {
					return true;
				}
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Matches a payment number taken from the host refund summary; it is false while PaymentNumber
	 * is zero or below.
	 */
	protected boolean isThisPayment(int paymentNumber) {
		if (PaymentNumber > 0) {
			if (PaymentNumber == paymentNumber) {
				return true;
			}
			return false;
		}
		else {
			return false;
		}
	}

	protected String getPaymentName() {
		String value = "";
		try {
			// Numbers of 100 and above take the menu text, cut to its first 20 characters; a
			// shorter text or an out-of-range index throws and the name stays empty.
			if (PaymentNumber >= 100) {
				value = mt_menu_txt[PaymentNumber].substring(0, 20).trim();
			}
			else {
				value = tnd[PaymentNumber].text.trim();
			}
		}
		catch (Exception e) {
		}
		return value;
	}

	/*IN ONLINE REFUND PROCESSes*/
	protected String createORPaymentInfoScreen() {
		String value = "";
		try {
			// One tender line per amount collected by receivedPaymentTotal, each labelled with
			// this payment's name; if a line fails, what was built so far is returned.
			for (int i = 0; i < ORPaymentValues.size(); i++) {
				int amount = ORPaymentValues.get(i).intValue();
				value += GdTndrs.TenderInfoLine(getPaymentName(), amount);
			}
			return value;
		}
		catch (Exception e) {
			return value;
		}
	}

	/**
	 * Reads the refund subtotal message: after the token O it expects payment-number and amount
	 * pairs, keeps those for this payment and adds them to ORTotalAmount. For
	 * ~O~53~1500~12~40~53~200~X with PaymentNumber 53 it records 1500 and 200 and adds 1700. The
	 * total is not reset here, so clearORValues must run between refunds.
	 */
	protected int receivedPaymentTotal() {
		String methodName = "receivedPaymentTotal";
		try {
			String prefix = "~";
			String[] response = MigEFT.Split(onlineRefund.subtotalLcsMessage, prefix);
			for (int i = 0; i < response.length; i++) {
				if (response[i] != null && response[i].equals("O")) {
					i++;
					for (; i < response.length; i += 2) {
						try {
							int payNo = Integer.parseInt(response[i]), payAmt = Integer.parseInt(response[i + 1]);
							if (isThisPayment(payNo)) {
								ORPaymentValues.add(new Integer(payAmt));
								ORTotalAmount += payAmt;
							}
						}
						catch (Exception e) {
							// On the first pair that does not parse, step back so the outer loop's
							// increment resumes at that token, where another O can be found.
							i--;
							break;
						}
					}
				}
			}
			ErrorLog("Online Iade Isleminde Merkezden Iletilen Urun Finansmani Toplami : " + ORTotalAmount);
		}
		catch (Exception e) {
            LogMethodNameOnException(methodName, e);
		}
		return ORTotalAmount;
	}

	protected int processFailed() {
		//INVALID PROCESS
		itm.tnd = (short) 1;
		itm.tr_iTenderOption = (short) 0;
		itmClear = true;
		dspLine.init(Mnemo.getText(26)).upto(20,  editPrice(Math.abs(tra.bal))).show(1);
        input.key = 11;
        return 7;
	}

	/*MAIN PROCESSes*/
	protected boolean checkPaymentSituation() {
		String methodName = "checkPaymentSituation";
		boolean ret = false;
		try {
			ErrorLog("Urun Finansmani Odemesi Secildi...");
			// Only parametersOK 0 lets the payment start; -2 means no file and -1 means no usable
			// bank.
			switch (parametersOK) {
			case -2:
				panel.clearLink("TANIMLAMALAR EKSiK...\n" + "iSLEM BASLATILAMIYOR !", 1);
				break;
			case -1:
				panel.clearLink("BANKA TANIMLAMALARI EKSiK...\n" + "iSLEM BASLATILAMIYOR !", 1);
				break;
			case 0:
				// Refunds are refused here only when online refund is off.
				if (!isOnlineRefundActive() && tr_tra_void == 1) {
					panel.clearLink("iADE iSLEMiNDE\n" + "BU ODEME KULLANILAMAZ !", 1);
					break;
				}

				ErrorLog("Urun Finansmani Odemesi'ne Devam Ediliyor...");
				ret = true;
				break;
			default:
				panel.clearLink("BiR HATA ALINDI...\n" + "iSLEM BASLATILAMIYOR !", 1);
				break;
			}
		}
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}

		// Each refusal is counted and reported through GdTndrs when online refund is on; the
		// counter keeps growing until clearORValues.
		if (isOnlineRefundActive() && ret == false) {
			GdTndrs.UpdatePaymentErrorCount(++ORCountOfFailedPayments);
		}

		return ret;
	}

	protected boolean mainProcesses() {
		String methodName = "mainProcesses";
		boolean ret = false;
		try {
			ErrorLog("Urun Finansmani Odemesi Online Islemler Basliyor...");
			// Start from clean per-attempt state, otherwise an earlier attempt's flags and entries
			// would leak into refInfo and OTPInfo.
			clearFieldsTemporary();
			//COMMON PROCESSes
			if (chooseBank() && takeRefNo()) {
				if (sendQuery(true, productInfo())) {
					boolean continueProcess = true;

					// checkIdentity comes from the first reply. Identity is checked only when at
					// least one of the four KB lines is non-empty; otherwise state 4 ends the
					// attempt.
					if (checkIdentity) {
						boolean error = true;
						for (int index = 0; index < customerInfo.length; index++) {
							if (customerInfo[index].length() > 0) {
								error = false;
							}
						}
						if (error) {
							panel.clearLink("EKSiK BiLGi !", 1);
							state = "4";
							continueProcess = false;
						}
						else if (!checkIdentity()) {
							continueProcess = false;
						}
					}

					if (continueProcess) {
						// A code is asked for only when the first reply requested one. The second
						// query is sent either way, with OTPInfo reporting both flags.
						if (checkOTP) {
							if (!takeOTPCode()) {
								continueProcess = false;
							}
						}
					}

					if (continueProcess) {
						if (sendQuery(false, OTPInfo())) {
							ret = true;
						}
					}
				}

				if (isOnlineRefundActive()) {
					if (ret == false) {
						GdTndrs.UpdatePaymentErrorCount(++ORCountOfFailedPayments);
					}
				}
			}

			// On failure the host gets the final message with the state code, provided a query was
			// pushed; on success the fields stay in place for updatePaymentInfo.
			if (ret == false) {
				sendFinalQuery();
				clearFieldsTemporary();
			}
		}//METHOD TRY
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}

		return ret;
	}

	/**
	 * Loops until escape or an entry of exactly the bank's refNoLength characters; blank entries
	 * and wrong lengths show a message and ask again.
	 */
	private boolean takeRefNo() {
		String methodName = "takeRefNo";
		boolean ret = false;
		try {
			String screenMsg = "BANKADAN iLETiLEN REFERANS NO\n" + "BiLGiSiNiN GiRiSiNi SAGLAYINIZ.\n \n";
			String headMsg = "Referans No :";
			int length = ((BankInfos) definedBankInfos.get(selectedBI)).refNoLength;

			LogMethodNameOnStart(methodName);
			MsgDlg msgDlg;
			String value;
			while (true) {
				msgDlg = new MsgDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, length, length, 0);
				dspLine.init(headMsg).show(1);
				msgDlg.show("");
				dspLine.init("").show(1);
				if (input.key == 27)	//f12/esc
				{
					panel.clearLink(INTERRUPTED, 1);
					break;
				}

				// Keys other than these, and Enter when checkNumberIncludeDot fails, fall through
				// and re-prompt without any message.
				if (input.key == 20303 || input.key == 19789)	//f2/f11
				{
					panel.clearLink("HATALI GiRiS !\n" + "KLAVYEDEN GiRiS SAGLAYINIZ...", 1);
					continue;
				}
				else if (input.key == 13 && GdTndrs.checkNumberIncludeDot())	//enter
				{
					value = input.pb.trim();
					ErrorLog(headMsg + " - Girilen Deger : " + value);
					if (value.length() == 0) {
						panel.clearLink(EMPTY_ENTRY_ERROR, 1);
						continue;
					}

					if (value.length() == length) {
						referenceNumber = value;
						ret = true;
						break;
					}
					else {
						panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + length + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !", 1);
						continue;
					}
				}
			}//WHILE

			LogMethodNameOnFinish(methodName);
			return ret;
		}//METHOD TRY
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	private boolean takeOTPCode() {
		String methodName = "takeOTPCode";
		boolean ret = false;
		// Incremented before prompting, so the first call shows the plain prompt and later calls
		// prefix the error line.
		triedOTPCodeCount++;
		try {
			String screenMsg = (triedOTPCodeCount > 1 ? "HATALI GiRiS YAPTINIZ !\n" : "") +
					"iSLEME DEVAM ETMEK iCiN\n" +
					"CEP TELEFONUNA iLETiLEN ONAY KODUNUN\n" +
					"GiRiSiNi YAPINIZ. \n ";
			String headMsg = "Onay Kodu :";
			int length = ((BankInfos) definedBankInfos.get(selectedBI)).OTPLength;

			LogMethodNameOnStart(methodName);
			MsgDlg msgDlg;
			String value;
			while (true) {
				msgDlg = new MsgDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, length, length, 0);
				dspLine.init(headMsg).show(1);
				msgDlg.show("");
				dspLine.init("").show(1);
				if (input.key == 27)	//f12/esc
				{
					panel.clearLink(INTERRUPTED, 1);
					// State 6 tells the final message that the cashier left the code entry.
					state = "6";
					break;
				}

				if (input.key == 20303 || input.key == 19789)	//f2/f11
				{
					panel.clearLink("HATALI GiRiS !\n" + "KLAVYEDEN GiRiS SAGLAYINIZ...", 1);
					continue;
				}
				else if (input.key == 13 && GdTndrs.checkNumberIncludeDot())	//enter
				{
					value = input.pb.trim();
					ErrorLog(headMsg + " - Girilen Deger : " + value);
					if (value.length() == 0) {
						panel.clearLink(EMPTY_ENTRY_ERROR, 1);
						continue;
					}

					if (value.length() == length) {
						// checkOTP is set here as well, so OTPInfo reports a code even when only a
						// status 3 reply asked for it.
						checkOTP = true;
						OTPCode = value;
						ret = true;
						break;
					}
					else {
						panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + length + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !", 1);
						continue;
					}
				}
			}//WHILE

			LogMethodNameOnFinish(methodName);
			return ret;
		}//METHOD TRY
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	private boolean chooseBank() {
		String methodName = "chooseBank";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			// Menu entries are the bank names in list order, numbered from 1 by the menu, hence
			// choose - 1 below.
			Vector chooseList = new Vector();
			for (int i = 0; i < definedBankInfos.size(); i++) {
				chooseList.add(((BankInfos) definedBankInfos.get(i)).bankName);
			}

			int choose;
			while (true) {
				choose = -1;
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				choose = MigEFT.DisplayAndChooseMenuScreen("Banka : ", "SECiMiNiZ", chooseList);
				if (input.key == 27) { //f12/esc
					panel.clearLink(INTERRUPTED, 1);
					break;
				}
				else {
					ErrorLog("Secim : " + choose);
				}

				// Out-of-range choices show the menu again. With an empty list only escape ends
				// the loop, which is why checkPaymentSituation must pass first.
				if (choose >= 1 && choose <= chooseList.size()) {
					selectedBI = choose - 1;
					ret = true;
					break;
				}
			}//WHILE
			LogMethodNameOnFinish(methodName);
			return ret;
		}//METHOD TRY
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/*LCS COMMANDs*/
	private String storeInfo()
	{
		// Store fields in fixed widths; 20000000 is added to the date before it is edited to eight
		// digits, and the time is appended in the same field.
		String prefix = "~";
		return (
			editNum(ctl.sto_nbr, 4) + prefix +
			editKey(ctl.reg_nbr, 3) + prefix +
			editNum(ctl.ckr_nbr, 3) + prefix +
			editNum(ctl.tran, 4) + prefix +
			editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + prefix
		);
	}

	private String cusInfo()
	{
		// The customer field is M followed by the customer number, or left empty when there is no
		// customer.
		String prefix = "~", data = ("M" + prefix);
		if (cus != null && cus.number != null) {
			data = data + cus.number.trim();
		}
		return (data + prefix);
	}

	private String refInfo()
	{
		String prefix = "~";
		// Uses selectedBI, so chooseBank must have succeeded before any query is built.
		return (
			"R" + prefix + referenceNumber + prefix +
			"B" + prefix + ((BankInfos) definedBankInfos.get(selectedBI)).bankCode + prefix
		);
	}

	private String paymentInfo()
	{
		String prefix = "~";
		// Absolute values, so a negative refund amount never reaches the host with its sign.
		return (
			"T" + prefix +
			Math.abs(tra.amt) + prefix + Math.abs(tra.bal) + prefix +
			Math.abs(itm.pos) + prefix
		);
	}

	private String productInfo()
	{
		String prefix = "~";
        String data = "";
        // One U group per product: barcode, quantity, price, line total and department.
        for (int i = 0; i < ProductsInfo.size(); i++) {
        	ProductsInfoTable pit = (ProductsInfoTable) ProductsInfo.elementAt(i);
			// Uses the whole quantity when itemQty is positive, otherwise the decimal quantity
			// with three places and a dot as the separator.
			data = data +
					"U" + prefix +
					pit.barcode.trim() + prefix +
					(pit.itemQty > 0 ? pit.itemQty + "" : editDec(pit.dec, 3).replace(',', '.').trim()) + prefix +
					Math.abs(pit.itemPrice) + prefix +
					Math.abs(pit.totalValue) + prefix +
					pit.dpt_no.trim() + prefix
			;
        }
        return data;
	}

	private String OTPInfo()
	{
		String prefix = "~";
		// The K and O flags as 0 or 1, then the entered code, which is empty when none was taken.
		return (
			"K" + prefix + (checkIdentity ? "1" : "0") + prefix +
			"O" + prefix + (checkOTP ? "1" : "0") + prefix + OTPCode + prefix
		);
	}

	private String stateInfo()
	{
		String prefix = "~";
		return (
			"E" + prefix + state + prefix
		);
	}

	/**
	 * Builds tag~store~customer~reference~payment~message, exchanges it with the host and acts on
	 * the status, retrying when there is no answer or the status is 2.
	 */
	private boolean sendQuery(boolean firstMessage, String message) {
		String methodName = "sendQuery";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			//INITIALIZE      
			String prefix = "~";

			int index = (firstMessage ? 0 : 1);
			// Index 0 or 1 selects the first or second query settings, shifted by two during a
			// refund.
			int tryCount = ((QueryInfos) definedQueryInfos.get(tr_tra_void == 0 ? index : index + 2)).tryAgainCount;
			int timeout = ((QueryInfos) definedQueryInfos.get(tr_tra_void == 0 ? index : index + 2)).timeout;
			int triedCount = 0;

			boolean aboutTimeout = false;

			while (true) {
				panel.display(1, " LUTFEN BEKLEYiNiZ...");
				// With tryCount 3 and timeout 15, the request goes out up to three times, waiting
				// 15 seconds before the second and third; the fourth pass reports failure. No
				// connection on the last try sets state 1, and a reply that asked for a retry sets
				// state 3.
				if (++triedCount > tryCount) {
					if (aboutTimeout) {
						panel.clearLink(NO_CONNECTION_WITH_HQ, 1);
						state = "1";
					}
					else {
						panel.clearLink(NO_CONNECTION_IN_TIME, 1);
						state = "3";
					}
					break;
				}
				else if (triedCount > 1) {	//SEND AND ANSWER TIMEOUT CYCLE
					try {
						Thread.sleep(timeout * 1000);
					}
					catch (Exception e) {
						ErrorLog(e);
					}
				}

				// The tag is the header plus the query index, e.g. MUF0 for a first sale query or
				// MUG1 for a second refund query, and replies must start with it.
				String tag = (tr_tra_void == 0 ? LCS_MESSAGE_HEADER : ONLINE_REFUND_LCS_MESSAGE_HEADER) + index;
				String data = tag + prefix;

				data = data +
						storeInfo() +
						cusInfo() +
						refInfo() +
						paymentInfo();
				data = data + message;

				ErrorLog("[REQ] [" + tag + "] : " + data);
				tcpio.init((char) 32).push(data);
				// Set on every send, so even an unanswered request is later closed by
				// sendFinalQuery.
				SendFinalMessage = true;

				aboutTimeout = false;
				if (tcpio.SendReceive() < 1) {
					ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
					aboutTimeout = true;
					continue;
				}
				else {
					// The reply is passed through reverse_tr_cusdisplay and trimmed before the tag
					// check and parsing.
					tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
					ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);
				}

				if (!tcpio.pb.startsWith(tag)) //RESPONSE TAG CONTROL
				{
					panel.clearLink(NOT_AUTHORIZED, 1);
					state = "2";
					break;
				}

				parseResponse(firstMessage);
				if (ProcessSituation.equals("0")) { //0 : basarili --> islemi basariyla yap.
					ret = true;
					break;
				}
				else if (ProcessSituation.equals("2")) { //2 : tekrar dene
					// Counts against tryCount and waits timeout seconds before sending again.
					continue;
				}
				else if (ProcessSituation.equals("3") && !firstMessage) { //3 : onay kodu hatali --> tekrar dene
					// A wrong code on the second query asks for a new one. tryOTPCodeAgain calls
					// takeOTPCode and sendQuery again, so this call nests until a code is
					// accepted, refused or the limit is reached.
					if (tryOTPCodeAgain()) {
						ret = true;
					}
				}
				else { //1 ve 3,4 : basarisiz --> islemi iptal et
					// A blank C field falls back to the generic refusal text.
					if (CashierMessage.length() == 0) {
						CashierMessage = NOT_AUTHORIZED;
					}
					panel.clearLink(CashierMessage, 1);
					state = "2";
				}
				break;
			}//WHILE

			LogMethodNameOnFinish(methodName);
			return ret;
		}//METHOD TRY
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	private boolean tryOTPCodeAgain() {
		boolean ret = false;
		// With definedOTPTryAgainCount 3 and one code already entered, retries happen at counts 1
		// and 2, so at most three codes are tried before state 7.
		if (triedOTPCodeCount < definedOTPTryAgainCount) {
			ErrorLog("Onay Kodu Alma Islemi Tekrardan " + "(" + (triedOTPCodeCount + 1) + ".Kez) Denenecek.");
			if (OTPCodeProcesses()) {
				ret = true;
			}
		}
		else {
			panel.clearLink("GiRiS HAKKI DOLDU !", 1);
			state = "7";
		}
		return ret;
	}

	private boolean OTPCodeProcesses() {
		boolean ret = false;
		if (takeOTPCode() && sendQuery(false, OTPInfo())) {
			ret = true;
		}
		return ret;
	}

	private void parseResponse(boolean firstMessage)
	{
		String methodName = "parseResponse";
		try {
			LogMethodNameOnStart(methodName);
			// Reset first, so values from an earlier reply never survive a reply that omits them;
			// first replies also reset the K, KB and O results, and second replies reset the slip.
			CashierMessage = "";
			ProcessSituation = "";

			if (firstMessage) {
				checkOTP = false;
				checkIdentity = false;
				customerInfo = new String[] {"", "", "", ""};
			}
			else {
				SlipInfo = "";
			}

			String tag = "", prefix = "~";
			String[] response = MigEFT.Split(tcpio.pb, prefix);

			// Each tag is followed by its values, so reading a value advances i past it; KB
			// consumes four.
			for (int i = 0; i < response.length; i++) {
				try {
					if (response[i] == null || (tag = response[i].trim()).length() == 0) {
						continue;
					}

					if (tag.equals("D")) {
						ProcessSituation = response[++i].trim();
					}
					else if (tag.equals("C")) {
						CashierMessage = response[++i].trim();
					}

					if (firstMessage) {
						if (tag.equals("K")) {
							String value = response[++i].trim();
							if (value.equals("1")) {
								checkIdentity = true;
							}
						}
						else if (tag.equals("KB")) {
							for (int j = 0; j < 4; j++) {
								customerInfo[j] = response[++i].trim();
							}
						}
						else if (tag.equals("O")) {
							String value = response[++i].trim();
							if (value.equals("1")) {
								checkOTP = true;
							}
						}
					}
					else {
						if (tag.equals("S")) {
							SlipInfo = response[++i].trim();
						}
					}
				}
				catch (Exception e) {
					LogMethodNameOnException(methodName, e);
				}
			}

			LogMethodNameOnFinish(methodName);
		}//METHOD TRY
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

	protected void sendFinalQuery()
	{
		// Does nothing unless sendQuery has pushed a request since the last final message.
		if (!SendFinalMessage) {
			return;
		}

		String methodName = "sendFinalQuery";
		try {
			LogMethodNameOnStart(methodName);
			String tag, prefix = "~", data = "";

			// The tag ends in F, e.g. MUFF for a sale, and the body carries the state code instead
			// of the payment data.
			tag = (tr_tra_void == 0 ? LCS_MESSAGE_HEADER : ONLINE_REFUND_LCS_MESSAGE_HEADER) + "F";
			data = tag + prefix;

			data = data +
					storeInfo() +
					cusInfo() +
					refInfo() +
					stateInfo();

			ErrorLog("[REQ] [" + tag + "] : " + data);
			tcpio.init((char) 32).push(data);
			// Sent without waiting for a reply.
			tcpio.Send();
			ErrorLog("[RES] [" + tag + "] : Cevap Beklenmedi.");

			LogMethodNameOnFinish(methodName);
		}//METHOD TRY
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		// Cleared even when sending threw, so each attempt gets at most one final message.
		SendFinalMessage = false;
	}

	private boolean checkIdentity() {
		String methodName = "checkIdentity";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			// Apart from an exception, only Enter with 1 (passed) or 2 (refused, state 5) leaves
			// the loop; any other input shows the prompt again.
			while (true) {
				MsgDlg msgDlg;
				String value;
				String cusInfoMsg = "";
				for (int i = 0; i < customerInfo.length; i++) {
					// Each customer line is padded to 38 characters on its own row.
					cusInfoMsg += (rightFill(customerInfo[i], 38, ' ') + "\n");
				}
				msgDlg = new MsgDlg("KiMLiK KONTROLU YAPILMALIDIR\n" + cusInfoMsg +
						"KiMLiK KONTROL DURUMUNU SECiNiZ :\n" + " \n" + ">1. ONAY  (BA" + '\u015e' +
						"ARILI)          \n" + ">2. " + '\u0130' +
						"PTAL (BA" + '\u015e' +
						"ARISIZ)         \n", "Kimlik Kontrol\u00fc Yap\u0131lmal\u0131d\u0131r :");
				input.init(0, 1, 1, 0);
				dspLine.init("Seciminiz :").show(1);
				msgDlg.show("");
				dspLine.init("").show(1);
				if (input.key == 13 && GdTndrs.checkNumberIncludeDot())	//enter
				{
					value = input.pb.trim();
					ErrorLog("Girilen Deger : " + value);
					if (value.equals("1")) //successful
					{
						ret = true;
					}
					else if (value.equals("2")) //failed
					{
						panel.clearLink(INTERRUPTED, 1);
						state = "5";
					}
					else {
						continue;
					}
					break;
				}
			}

			LogMethodNameOnFinish(methodName);
			return ret;
		}//METHOD TRY
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	protected void printSlips(boolean newDocument)
	{
		String methodName = "printSlips";
		try {
			if (SlipInfosToPrint.size() == 0) {
				return;
			}

			LogMethodNameOnStart(methodName);
			for (int j = 0; j < SlipInfosToPrint.size(); j++) {
				String tempMessage = (String) SlipInfosToPrint.elementAt(j);

				if (tempMessage.trim().length() == 0) {
					continue;
				}

				// With newDocument each slip gets its own non-fiscal receipt; otherwise the lines
				// go into the document already open.
				if (newDocument) {
					fpManager.BeginNonFiscalReceipt();
				}
				prtLine.init("").type(3);
				{
					// split the slip text into 40-character print lines
					int count = (int) Math.ceil(tempMessage.length() / 40.0);
					// For a 95-character slip, count is 3: characters 0 to 40, 40 to 80 and 80 to
					// 95, with the last piece taking whatever remains.
					String[] lines = new String[count];
					for (int i = 0; i < count; i++) {
						if (i == count - 1) {
							lines[i] = tempMessage.substring(i * 40, tempMessage.length());
						}
						else {
							lines[i] = tempMessage.substring(i * 40, (i + 1) * 40);
						}
					}
					for (int i = 0; i < lines.length; i++) {
						prtLine.init(lines[i]).type(3);
					}
				}
				prtLine.init("").type(3);
				if (newDocument) {
					fpManager.closeTransaction();
				}
			}

			LogMethodNameOnFinish(methodName);
		}//METHOD TRY
		catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		// The queue is emptied after printing, and after an exception too, so later calls do not
		// print the same slips again.
		SlipInfosToPrint = new Vector();
	}

	/**
	 * Completes a successful attempt: it queues the slip from the second reply, sends the final
	 * message with the current state and resets the per-attempt fields.
	 */
	protected void updatePaymentInfo() {
		if (SlipInfo.length() > 0) {
			SlipInfosToPrint.add(SlipInfo);
		}

		sendFinalQuery();
		clearFieldsTemporary();
	}
}
