/*
 * Drives a wallet service at the register: QR or card payments, top-up loading sales with a
 * commission item, customer-sale card lookups and online-refund cheques. Each of these trades
 * tilde-separated messages with a central host over tcpio. readParameterFile fills the ProcessInfo
 * attempt and pause settings, loading menus, amounts and barcodes from P_REGPAY.DAT, while
 * setMainPayment and setSubPayment record which tenders belong to the service. A flow gathers
 * input through dialogs and calls sendRequest or sendCusSaleRequest; the reply is parsed into
 * shared fields, namely paymentVariables or loadingVariables, processSituation and cashierMessage.
 * Approved results are applied by updatePaymentInfo or updateLoadingInfo, which send a final
 * summary, and clearFields and clearFieldsTemp reset the shared state between steps and documents.
 */
package com.talmeno.asr;

import apiresources.D10Response;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MoneyPayProcesses extends Basis {

	private final boolean QR_ACTIVE = true;
	
	private final boolean PROJECT_ACTIVE = true; // Proje Acma Degiskeni
	private final boolean PAYMENT_ACTIVE = true; // Odeme Acma Degiskeni
	private final boolean LOADING_ACTIVE = true; // Yukleme Acma Degiskeni
	private final boolean CUSTOMER_SALE_ACTIVE = true; // Favori Satis Acma Degiskeni
	
	
	final String PARAMETER_FILE_NAME = "P_REGPAY.DAT";
	/**
	 * PY0 marks a QR tender and PY1 a card tender; isPaymentDefineCorrect accepts only these two
	 * codes.
	 */
	final String PAYMENT_DEFINE_QR = "PY0";
	final String PAYMENT_DEFINE_CARD = "PY1";
	final int CUSTOMER_SALE_SPEC = 116;
	/**
	 * isLoadingSelected compares tr_tra_catalog with this value.
	 */
	final int LOADING_SPEC = 96;
	
	/**
	 * Counter slots in lSEQ: MT messages are numbered from slot 23 and every other message sent
	 * through sendRequest from slot 24.
	 */
	final int PAYMENT_SEQUENCE_NUMBER = 23;
	final int LOADING_SEQUENCE_NUMBER = 24;
	
	/**
	 * Placed first in every POS QR message that sendQRInfoToPOS builds.
	 */
	final String MIGROS_QR_MERCHANT_ID = "4D475253";
		
	/**
	 * This must stay declared above the ProcessInfo fields. Each ProcessInfo constructor adds
	 * itself to this list, and field initializers run in textual order, so moving it lower would
	 * make those constructors hit a null list. The list ends up holding every ProcessInfo in
	 * declaration order, which is the order readParameterFile prints.
	 */
	List<ProcessInfo> processInfoList = new ArrayList();
	
	/**
	 * Tags starting with MT are payment messages: sendRequest routes them to paymentVariables,
	 * adds the receipt-type field and uses the payment sequence. The second argument enables OTP
	 * entry on a status 3 reply, and the third enables showing a fresh QR on a status 4 reply.
	 */
	ProcessInfo takeQRForPayment = new ProcessInfo("MT17");
	ProcessInfo paymentAuthWithQR = new ProcessInfo("MT18", true);
	ProcessInfo paymentAuthWithCard = new ProcessInfo("MT19", true);
	ProcessInfo paymentAuthWithQRCusSale = new ProcessInfo("MT20", true, true);
	ProcessInfo paymentAuthWithOTP = new ProcessInfo("MT21", true);
	ProcessInfo paymentAuthWithShowQR = new ProcessInfo("MT22", true, true);
	/**
	 * A tag ending in F makes sendRequest send without waiting for a reply. No index in
	 * readParameterFile reaches MTPF or MYPF, so both keep one attempt and no pause.
	 */
	ProcessInfo finalPaymentInfo = new ProcessInfo("MTPF");
	
	/**
	 * MY tags do not start with MT, so sendRequest uses loadingVariables and the loading sequence
	 * slot for them and adds no receipt-type field.
	 */
	ProcessInfo loadingAuthWithVirtualCard = new ProcessInfo("MY18");
	ProcessInfo loadingAuthWithCard = new ProcessInfo("MY19");
	ProcessInfo finalLoadingInfo = new ProcessInfo("MYPF");
	
	/**
	 * MN tags go only through sendCusSaleRequest, which has its own layout without sequence
	 * numbers and never applies OTP or QR checks.
	 */
	ProcessInfo takeQRForCusSale = new ProcessInfo("MN17");
	ProcessInfo cusSaleAuthWithQR = new ProcessInfo("MN18");
	ProcessInfo cusSaleAuthWithCard = new ProcessInfo("MN19");
	
	/**
	 * Filled by setMainPayment and setSubPayment; every payment lookup scans it in insertion
	 * order, and the first match wins.
	 */
	List<PaymentInfo> definedPaymentInfos = new ArrayList();
	/**
	 * Holds the MNPn entries, at most one per menu number; showLoadingMenus offers them in this
	 * order.
	 */
	List<LoadingMenuInfo> loadingMenuInfos = new ArrayList();
	String loadingBarcode = "";
	/**
	 * Holds the distinct positive top-up amounts from YTTR, in hundredths, since takeAmount
	 * divides them by 100 for display.
	 */
	List<Integer> loadingAmountInfos = new ArrayList();
	/**
	 * The product sold by sellCommissionProduct. Both this barcode and loadingBarcode must resolve
	 * to products of type AD before a loading may start.
	 */
	String commissionBarcode = "";
	
	/**
	 * Set by calculateCommissionAmount for the current tender and read by sellCommissionProduct,
	 * which resets it to 0 on every exit.
	 */
	int commissionAmount = 0;
	/**
	 * True only while sellCommissionProduct executes actions for the commission barcode; it is
	 * reset right after that loop.
	 */
	boolean commissionSaleFlow = false;
	
	/**
	 * These defaults hold until readParameterFile sees OTPH (OTP prompts and digit count) or SNLH
	 * (virtual card length). controlVCLength becomes true only for an SNLH length from 1 to 20.
	 */
	int OTPLength = 4;
	int OTPTryAgainCount = 3;
	int VCMaskLength = 20;
	boolean controlVCLength = false;
	
	/**
	 * Set by any ABCD line; while it is true, sendQRInfoToPOS reports success whatever result code
	 * the POS returns.
	 */
	boolean passQRReq = false;
	
	final String NO_CONNECTION_WITH_HQ = "MERKEZLE BAGLANTI SAGLANAMADI !";
	final String NO_AUTH_IN_TIME = "TANIMLI SURE iCERiSiNDE\nCEVAP ALINAMADI !";
	final String NO_AUTH_FROM_HQ = "MERKEZDEN ONAY ALINAMADI !";
	final String QR_BARCODE_ERROR = "HATALI / EKSiK BARKOD\nBiLGiSi !";
	final String NO_POS_ANSWER = "POS CiHAZINDAN CEVAP ALINAMADI !";
	final String INTERRUPTED = "\n iSLEM SONLANDIRILDI !";
	final String GIVE_UP_MESSAGE = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
	final String EMPTY_ENTRY = "\nBOS GECiLEMEZ !";
	final String EMPTY_ENTRY_ERROR = "ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !";
	final String KEYBOARD_ENTRY_ERROR = "HATALI GiRiS !!!\nKLAVYEDEN GiRiS SAGLANAMAZ !";
	final String KEYBOARD_ENTRY_ALLOWED = "HATALI GiRiS !!!\nKLAVYEDEN GiRiS SAGLAYINIZ...";
	
	/**
	 * Holds status field D of the last reply: 0 means success, 2 asks for another attempt, 3
	 * starts OTP entry and 4 asks to show a QR again where the ProcessInfo allows it. Any other
	 * status is a refusal. cashierMessage holds field C, which is shown on refusal.
	 */
	String processSituation = "";
	String cashierMessage = "";
	
	/**
	 * paymentVariables serves MT messages and loadingVariables every other tag sent through
	 * sendRequest, so a payment and a loading in the same document keep separate results.
	 */
	Variables paymentVariables = new Variables();
	Variables loadingVariables = new Variables();
	
	/**
	 * Online refund state. ORChequeList is indexed by ORCountOfSuccessfulPayments in
	 * chequeProcesses, ORPaymentInfos lists the refundable wallet payments in message order, and
	 * ORTotalAmount is their open sum. clearORValues resets all of them.
	 */
	Vector ORChequeList = new Vector();
	/**
	 * Incremented before each QR or card payment attempt, and passed to
	 * GdTndrs.UpdatePaymentErrorCount when takePayment fails.
	 */
	int ORCountOfFailedPayments = 0;
	int ORCountOfSuccessfulPayments = 0;
	boolean ORChequeEnabled = false;
	int ORTotalAmount = 0;
	List<PaymentInfo> ORPaymentInfos = new ArrayList();
	
	String moneyCardNumber = "";
	/**
	 * Set by showLoadingMenus; loadingInfo and sellCommissionProduct dereference it, so they rely
	 * on a menu having been chosen.
	 */
	LoadingMenuInfo chosenMenuInfo = null;
	/**
	 * Slip texts gathered from approved payments and loadings; printSlips prints them and then
	 * replaces the list.
	 */
	List<String> slipInfos = new ArrayList();
	
	int usedPaymentType = 0; // 1 - QR - 2 - POS / KART
	String enteredOTP = "";
	/**
	 * Counts the OTP prompts in the current payment step. takeOTPCode increments it before
	 * prompting, tryOTPCodeAgain compares it with OTPTryAgainCount, and clearFieldsTemp resets it.
	 */
	int triedOTPCodeCount = 0;
	/**
	 * Created by updatePosPaymentInfo when a card payment is sent to the common POS, stepped
	 * forward by checkPosPaymentFlow, and set to null when that flow ends.
	 */
	CCFlowPaymentInfo posPaymentInfo = null;
	/**
	 * Set by updatePaymentInfo; while it is true, checkPayment refuses another wallet payment in a
	 * non-void document.
	 */
	boolean anyPaymentTaken = false;
		
	int usedCusSaleType = 0; // 1 - QR - 2 - Kart Disardan Girilecek
	/**
	 * Records the choice (1 QR, 2 card) once startCusSaleProcesses succeeds; checkPayment and
	 * takeQRPayment read usedCusSaleType instead.
	 */
	int tempUsedCusSaleType = 0;
	String receivedCusSaleCardNumber = "";
	boolean cusSaleStarted = false;
	String enteredCusSaleCardNumber = "";
	String cusSaleQRBarcode = "";
	
	// Life-cycle
	protected boolean isProjectActive() { return PROJECT_ACTIVE; }
	protected boolean isPaymentActive() { return PAYMENT_ACTIVE; }
	protected boolean isLoadingActive() { return LOADING_ACTIVE; }
	/**
	 * Loading counts as selected only when it is enabled and tr_tra_catalog equals LOADING_SPEC.
	 */
	protected boolean isLoadingSelected() { if (isLoadingActive() && tr_tra_catalog == LOADING_SPEC) { return true; } return false; }
	protected boolean isCusSaleActive() { return CUSTOMER_SALE_ACTIVE; }
	
	/**
	 * Holds one flow's exchange with the host: what the cashier entered, what the replies carried,
	 * and whether a final summary is still owed.
	 */
	class Variables
	{
		String enteredCardNumber = "";
		boolean sendFinalMessage = false;
		/**
		 * Codes set in this class: 1 means no connection after all attempts, 2 a refusal or wrong
		 * reply tag, 3 retries used up without approval, 4 a missing QR barcode or failed product
		 * sale, 5 a QR the POS did not accept or a loading outside mode 1, 6 a cancelled OTP
		 * entry, 7 OTP attempts used up. The code is sent in the E field of the final summary.
		 */
		int errorCode = 0;
		String QRBarcode = "";
		String usedCardNumber = "";
		List<String> slipInfo = new ArrayList();
		List<CommissionInfo> commissionAmounts = new ArrayList();
		List<String> agreementNumber = new ArrayList();
		
		/**
		 * Leaves enteredCardNumber and sendFinalMessage untouched, so parseResponse can call it on
		 * every reply without losing the entered card or the pending-summary flag. Only a new
		 * Variables, as in clearFields, resets those two.
		 */
		void clear()
		{
			errorCode = 0;		
			QRBarcode = "";
			usedCardNumber = "";
			slipInfo = new ArrayList();
			commissionAmounts = new ArrayList();
			agreementNumber = new ArrayList();
		}
	}
	
	/**
	 * paymentNumber uses the same encoding as isThisPayment(int): below 100 it is a main payment,
	 * and from 100 up it is main * 10 + sub. commissionAmount is in hundredths.
	 */
	class CommissionInfo
	{
		public CommissionInfo(int payNo, int amount)
		{
			paymentNumber = payNo;
			commissionAmount = amount;
		}
		
		int paymentNumber = 0;
		int commissionAmount = 0;
	}
	
	/**
	 * option 1 forces virtual-card loading, 2 physical-card loading, and 0 lets the cashier choose
	 * in takeOption; takeAmount fills in amount later.
	 */
	class LoadingMenuInfo
	{
		public LoadingMenuInfo(int menuNo, String text, int option)
		{
			this.menuNo = menuNo;
			this.text = text;
			this.option = option;
		}
		
		int menuNo = -1;
		String text = "";
		int option = -1;
		int amount = 0;
	}
	
	/**
	 * Per-message settings: lcsTryAgainCount is the number of attempts, so 1 means no retry, and
	 * timeout is the pause in seconds before each retry.
	 */
	class ProcessInfo 
	{
		public ProcessInfo(String header)
		{
			this(header, false);
		}
		
		public ProcessInfo(String header, boolean checkOTP)
		{
			lcsMessageHeader = header;
			this.checkOTP = checkOTP;
			processInfoList.add(this);
		}
		
		public ProcessInfo(String header, boolean checkOTP, boolean checkQR)
		{
			lcsMessageHeader = header;
			this.checkOTP = checkOTP;
			this.checkQR = checkQR;
			processInfoList.add(this);
		}
		
		String lcsMessageHeader = "";
		int lcsTryAgainCount = 1;
		int timeout = 0;
		boolean checkOTP = false;
		boolean checkQR = false;
	}
	
	
	/**
	 * One configured wallet tender. ORPaymentAmount is used only in the online refund list, where
	 * it counts down as refunds are applied.
	 */
	class PaymentInfo
	{
		int mainPaymentNumber = -1;
		int subPaymentNumber = -1;		
		boolean isThisSubPayment = false;
		int ORPaymentAmount = 0;
		boolean isThisQRPayment = false;
		
		public PaymentInfo(int mainPaymentNumber, boolean isThisQRPayment)
		{
			this.mainPaymentNumber = mainPaymentNumber;
			this.isThisQRPayment = isThisQRPayment;
		}
		
		public PaymentInfo(int mainPaymentNumber, int subPaymentNumber, boolean isThisQRPayment)
		{
			this.mainPaymentNumber = mainPaymentNumber;
			this.subPaymentNumber = subPaymentNumber;
			isThisSubPayment = true;
			this.isThisQRPayment = isThisQRPayment;
		}
	}
	
	/**
	 * Tracks a card payment handed to the common POS. forwardToPos and takePosPayment start as
	 * true and false and are stepped by checkPosPaymentFlow; countOfTry counts the waits for an
	 * amount.
	 */
	class CCFlowPaymentInfo
	{
		public CCFlowPaymentInfo(PaymentInfo pi)
		{
			mainPaymentNumber = pi.mainPaymentNumber;
			if (pi.isThisSubPayment) { subPaymentNumber = pi.subPaymentNumber; }
			// The display name is looked up once, from the tender tables, through
			// createORPaymentName.
			paymentName = createORPaymentName(pi);
		}
		
		int mainPaymentNumber = 0;
		int subPaymentNumber = 0;
		String paymentName = "";
		boolean forwardToPos = true;
		boolean takePosPayment = false;
		int countOfTry = 0;
	}
	
	//*******************************************************************************//
	//////////////////////////// Clear Operations
	//*******************************************************************************//
	protected void clearFields()
	{
		// Resets all per-document state: the customer card, chosen menu, slips, OTP counters,
		// refund data and customer-sale values. It then replaces both Variables objects, so even
		// enteredCardNumber and sendFinalMessage start empty.
		moneyCardNumber = "";
		chosenMenuInfo = null;
		slipInfos = new ArrayList();
		clearFieldsTemp(true);
		clearORValues();
		clearCusSaleValues();
		paymentVariables = new Variables();
		loadingVariables = new Variables();
		anyPaymentTaken = false;
	}
	
	/**
	 * With clearAll false the loading results survive. processFailed and updatePaymentInfo use
	 * this to end a payment step without touching a loading taken earlier in the document.
	 */
	protected void clearFieldsTemp(boolean clearAll)
	{
		paymentVariables.clear();
		if (clearAll) { loadingVariables.clear(); }
		enteredOTP = "";
		triedOTPCodeCount = 0;
	}
	
	protected void clearORValues()
	{
		ORChequeList = new Vector();
		ORCountOfFailedPayments = 0;
		ORCountOfSuccessfulPayments = 0;
		ORChequeEnabled = false;
		ORTotalAmount = 0;
		ORPaymentInfos = new ArrayList();
	}
	
	protected int clearCusSaleValues()
	{
		tempUsedCusSaleType = 0;
		usedCusSaleType = 0;
		receivedCusSaleCardNumber = "";
		cusSaleStarted = false;
		return 5;
	}
	
	//*******************************************************************************//
	//////////////////////////// Parameter Operations
	//*******************************************************************************//
	protected boolean isPaymentDefineCorrect(String type) 
	{
		// Only the two define codes are accepted; a null type throws inside the try and yields
		// false.
		boolean ret = false;	
		try {
			ret = type.equals(PAYMENT_DEFINE_QR) || type.equals(PAYMENT_DEFINE_CARD);
		} catch (Exception e) {
			
		}		
		return ret;
	}
	
	protected void setMainPayment(int mPNumber, String type)
	{
		// Only PY0 marks a QR payment; any other type string, PY1 included, is stored as a card
		// payment.
		definedPaymentInfos.add(new PaymentInfo(mPNumber, type.equals(PAYMENT_DEFINE_QR)));
	}
	
	protected void setSubPayment(int mPNumber, int sPNumber, String type)
	{
		definedPaymentInfos.add(new PaymentInfo(mPNumber, sPNumber, type.equals(PAYMENT_DEFINE_QR)));
	}

	/**
	 * Works in two passes. The first keeps lines that have at least two colon-separated fields and
	 * whose first field is exactly four characters with no surrounding blanks. The second parses
	 * the kept lines in file order, so for most tags a later line overwrites an earlier one. A
	 * failure on one line is swallowed and parsing goes on, and the resulting settings are logged
	 * as tables at the end.
	 */
	protected void readParameterFile()
	{
		try {
			String text = "\n ------ " + PARAMETER_FILE_NAME + " Dosya Bilgileri ------\n";
			String seperator = ":";
			List<String> parameters = new ArrayList();
			File file = new File(PARAMETER_FILE_NAME);
			// When the file is missing, every setting keeps its field default and only the
			// not-found note is logged.
			if (file.exists())
			{
				text += "\tDosya Okunuyor...\n";
				
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = "";
				while ((line = br.readLine()) != null)
				{
					try {
						String[] response = MigEFT.Split(line, seperator, false);
						if (response.length < 2) { continue; }

						String key = response[0];
						// MT18:3:10 is kept, for example. A first field with a leading blank, such
						// as ' MT1', trims to three characters and the line is dropped.
						if (key.length() == 4 && key.trim().length() == 4) {
							parameters.add(line);
						}						
					} catch (Exception e) {
						
					}
				}				
				br.close();
				
				for (int i = 0; i < parameters.size(); i++)
				{
					try {
						line = parameters.get(i);
						String[] response = MigEFT.Split(line, seperator, false);

						// Fields are trimmed only in this pass, so blanks around values do not
						// disturb the integer parsing below.
						for (int j = 0; j < response.length; j++) { response[j] = response[j].trim(); }
						
						String tag = response[0];
						// MT18 splits into type MT and index 18; every tag here has four
						// characters, because the first pass kept no others.
						String type = response[0].substring(0, 2);
						String index = response[0].substring(2, 4);

						// For MT lines, field 1 is the attempt count and field 2 the retry pause
						// in seconds. Missing or non-numeric fields parse as 0, and a count below
						// 1 becomes 1. MT19:3:10, for example, gives paymentAuthWithCard three
						// attempts with a 10-second pause before the second and the third.
						if (type.equals("MT"))
						{
							int count = 0;
							int timeout = 0;
							try {
								count = Integer.parseInt(response[1]);
							} catch (Exception e) {
								
							}

							try {
								timeout = Integer.parseInt(response[2]);
							} catch (Exception e) {
								
							}

							if (count <= 0) { count = 1; }
							if (timeout <= 0) { timeout = 0; }
							
							if (index.equals("17")) {
								takeQRForPayment.lcsTryAgainCount = count;
								takeQRForPayment.timeout = timeout;
							} else if (index.equals("18")) {
								paymentAuthWithQR.lcsTryAgainCount = count;
								paymentAuthWithQR.timeout = timeout;
							} else if (index.equals("19")) {
								paymentAuthWithCard.lcsTryAgainCount = count;
								paymentAuthWithCard.timeout = timeout;
							} else if (index.equals("20")) {
								paymentAuthWithQRCusSale.lcsTryAgainCount = count;
								paymentAuthWithQRCusSale.timeout = timeout;
							} else if (index.equals("21")) {
								paymentAuthWithOTP.lcsTryAgainCount = count;
								paymentAuthWithOTP.timeout = timeout;
							} else if (index.equals("22")) {
								paymentAuthWithShowQR.lcsTryAgainCount = count;
								paymentAuthWithShowQR.timeout = timeout;
							}
						} else if (tag.equals("OTPH")) {
							int count = 0;
							int length = 0;

							try {
								count = Integer.parseInt(response[1]);
							} catch (Exception e) {

							}

							try {
								length = Integer.parseInt(response[2]);
							} catch (Exception e) {

							}
							
							if (count <= 0) { count = 3; }
							if (length <= 0) { length = 4; }
							
							OTPTryAgainCount = count;
							OTPLength = length;
						} else if (tag.equals("SNLH")) {
							int length = 0;

							try {
								length = Integer.parseInt(response[1]);
							} catch (Exception e) {

							}
							
							if (length > 0 && length <= 20) { controlVCLength = true; } else { length = 20; }
							VCMaskLength = length;
						} else if (tag.equals("ABCD")) {
							// Only the presence of an ABCD line matters; its fields are ignored.
							passQRReq = true;
						} else if (type.equals("MY")) {
							int count = 0;
							int timeout = 0;
							try {
								count = Integer.parseInt(response[1]);
							} catch (Exception e) {
								
							}

							try {
								timeout = Integer.parseInt(response[2]);
							} catch (Exception e) {
								
							}

							if (count <= 0) { count = 1; }
							if (timeout <= 0) { timeout = 0; }
							
							if (index.equals("18")) {
								loadingAuthWithVirtualCard.lcsTryAgainCount = count;
								loadingAuthWithVirtualCard.timeout = timeout;
							} else if (index.equals("19")) {
								loadingAuthWithCard.lcsTryAgainCount = count;
								loadingAuthWithCard.timeout = timeout;
							}
						}  else if (tag.substring(0, 3).equals("MNP")) {
							int menuNo = Integer.parseInt(tag.substring(3, 4));
							String screenText = response[1];
							int option = 0;
							
							try {
								option = Integer.parseInt(response[2]);
							} catch (Exception e) {
								
							}
							
							if (option != 1 && option != 2) { option = 0; }
							
							// A repeated menu number removes the earlier entry before adding the
							// new one, so that entry moves to the end of the menu list.
							if (menuNo >= 0 && screenText.length() > 0) {
								for (int j = 0; j < loadingMenuInfos.size(); j++)
								{
									LoadingMenuInfo lmi = loadingMenuInfos.get(j);
									if (menuNo == lmi.menuNo) {
										loadingMenuInfos.remove(j);
										break;
									}
								}
								
								loadingMenuInfos.add(new LoadingMenuInfo(menuNo, screenText, option));
							}
						} else if (tag.equals("YBRD")) {
							loadingBarcode = response[1];
						} else if (tag.equals("YTTR")) {
							loadingAmountInfos.clear();
							for (int j = 1; j < response.length; j++)
							{
								int value = 0;
								try {
									value = Integer.parseInt(response[j]);
									if (value > 0 && !loadingAmountInfos.contains(new Integer(value))) {
										loadingAmountInfos.add(new Integer(value));
									}
								} catch (Exception e) {
									
								}
							}
						} else if (tag.equals("HBRD")) {
							commissionBarcode = response[1];
						} else if (type.equals("MN")) {
							int count = 0;
							int timeout = 0;
							try {
								count = Integer.parseInt(response[1]);
							} catch (Exception e) {
								
							}

							try {
								timeout = Integer.parseInt(response[2]);
							} catch (Exception e) {
								
							}

							if (count <= 0) { count = 1; }
							if (timeout <= 0) { timeout = 0; }
							
							if (index.equals("17")) {
								takeQRForCusSale.lcsTryAgainCount = count;
								takeQRForCusSale.timeout = timeout;
							} else if (index.equals("18")) {
								cusSaleAuthWithQR.lcsTryAgainCount = count;
								cusSaleAuthWithQR.timeout = timeout;
							} else if (index.equals("19")) {
								cusSaleAuthWithCard.lcsTryAgainCount = count;
								cusSaleAuthWithCard.timeout = timeout;
							}
						}
						
					} catch (Exception e) {

					}
				}
				
				// The LCS table lists every registered ProcessInfo with its final attempt count
				// and pause. The payment table shows whatever setMainPayment and setSubPayment had
				// added by the time this runs.
				text += "\t---LCS TANIMLARI---\n"
						+ "\t\t"
						+ center("Tag", 5, ' ')
						+ "|"
						+ center("Deneme", 7, ' ')
						+ "|"
						+ center("Timeout", 7, ' ')
						+ "\n";
				for (int i = 0; i < processInfoList.size(); i++)
				{
					ProcessInfo pi = processInfoList.get(i);
					text += "\t\t"
							+ center(pi.lcsMessageHeader, 5, ' ')
							+ "|"
							+ center(pi.lcsTryAgainCount + "", 7, ' ')
							+ "|"
							+ center(pi.timeout + "", 7, ' ')
							+ "\n";
				}
				text += "\t---LCS TANIMLARI---\n";
				
				text += "\t---ODEME TANIMLARI---\n"
						+ "\t\t"
						+ center("AnaOdemeNo", 11, ' ')
						+ "|"
						+ center("AltOdemeNo", 11, ' ')
						+ "|"
						+ center("OdemeTipi", 9, ' ')
						+ "\n";
				for (int i = 0; i < definedPaymentInfos.size(); i++)
				{
					PaymentInfo pi = definedPaymentInfos.get(i);
					text += "\t\t"
							+ center(pi.mainPaymentNumber + "", 11, ' ')
							+ "|"
							+ (pi.isThisSubPayment ? center(pi.subPaymentNumber + "", 11, ' ') : center("---", 11, ' '))
							+ "|"
							+ center(pi.isThisQRPayment ? "QR" : "KART", 9, ' ')
							+ "\n";
				}
				text += "\t---ODEME TANIMLARI---\n";
				
				text += "\t---YUKLEME TANIMLARI---\n"
						+ "\t\t"
						+ center("MenuNo", 7, ' ')
						+ "|"
						+ center("Text", 32, ' ')
						+ "|"
						+ center("Option", 7, ' ')
						+ "\n";
				for (int i = 0; i < loadingMenuInfos.size(); i++)
				{
					LoadingMenuInfo lmi = loadingMenuInfos.get(i);
					text += "\t\t"
							+ center(lmi.menuNo + "", 7, ' ')
							+ "|"
							+ center(lmi.text, 32, ' ')
							+ "|"
							+ center(lmi.option + "", 7, ' ')
							+ "\n";
				}
				// The amounts are joined with a trailing slash each, giving 5000/10000/ for the
				// example above.
				String amtText = "";
				for (int i = 0; i < loadingAmountInfos.size(); i++)
				{
					amtText += loadingAmountInfos.get(i) + "/";
				}
				
				text += "\t\tYukleme Barkodu   : " + loadingBarcode + "\n"
						+ "\t\tYukleme Tutarlari : " + amtText + "\n"
						+ "\t\tKomisyon Barkodu  : " + commissionBarcode + "\n";
				text += "\t---YUKLEME TANIMLARI---\n";
				
				text += "\t---DiGER TANIMLAR---\n";
				text += "\t\tOTP Kac Hane   : " + OTPLength + "\n"
						+ "\t\tOTP Kac Deneme : " + OTPTryAgainCount + "\n";
				text += "\t---DiGER TANIMLAR---\n";
			}
			else
			{
				text += "\tDosya Bulunamadi !\n";
			}
			
			text += " ------ " + PARAMETER_FILE_NAME + " Dosya Bilgileri ------";
			// The whole report goes out in a single ErrorLog call.
			ErrorLog(text);
		} catch (Exception e) {
			ErrorLog(e);
		}
	}
	
	//*******************************************************************************//
	//////////////////////////// C/C Flow Operations
	//*******************************************************************************//
	protected boolean startCusSaleProcesses()
	{
		// Offers a QR or card customer sale. The QR path fetches a barcode with MN17, shows it on
		// the POS and confirms it with MN18; the card path reads a card and sends MN19. Either way
		// the reply must carry a 16-digit card number, which is then placed in input.pb as if it
		// had been entered.
		String methodName = "startCusSaleProcesses";
		
		boolean ret = false;
		// The display line is saved so that a failed attempt can restore it at the end; a
		// successful one leaves the line blank.
		String msg = dspLine.toString();
		
		try {
			LogMethodNameOnStart(methodName);
			
			// With isD8Enabled set, the flow is refused at once and false is returned.
			if(ykbpos.isD8Enabled) {
				panel.clearLink("POS YAZILIMI UYGUN DEGiL !\nSUREC BASLATILAMIYOR...", 1);				
			}
			else {
				
				Vector chooseList = new Vector();
				chooseList.add("MONEYPAY - QR");
				chooseList.add("MONEYPAY - KART");
				
				// takeStepInfo returns 1 or 2 for a choice and -1 on cancel, which falls through
				// to the interrupted branch.
				int choose = takeStepInfo("SE\u00c7\u0130N\u0130Z : ", chooseList);
				
				if(choose == 1) {
					// Only an answer of 2 continues; any other answer stops the flow.
					if(panel.clearLink("MUSTERiMiZi AKILLI TELEFONUNDAN\nQR KOD OKUMA iSLEMi iCiN HAZIR\nOLMASI KONUSUNDA BiLGiLENDiRiNiZ.", 3, true, true, Color.green) == 2) {
						
						if(sendCusSaleRequest(takeQRForCusSale, "")) {
							if(cusSaleQRBarcode.length() > 0) {
								if(sendQRInfoToPOS(cusSaleQRBarcode)) {
									if(sendCusSaleRequest(cusSaleAuthWithQR, cusSaleQRBarcode + "~")) {
										ret = true;
									}
								}
								// Sent once a barcode was received, whether or not the POS display
								// or MN18 succeeded.
								ykbpos.SendAck(4); // QR Islemini Iptal Et
							}
							else {									
								panel.clearLink(QR_BARCODE_ERROR, 1);
							}
						}
					}
					else { panel.clearLink(INTERRUPTED, 1); }						
				}
				else if(choose == 2) {
					
					// MN19 is sent only when takeCustomerCard returned a card; the trailing tilde
					// closes the card field before the pre-message.
					if(takeCustomerCard() && sendCusSaleRequest(cusSaleAuthWithCard, enteredCusSaleCardNumber + "~")) {
						ret = true;
					}					
				}
				else {
					panel.clearLink(INTERRUPTED, 1);
				}
				
				// Even after host approval, the flow fails unless controlCusSaleCard accepts the
				// returned card number.
				if(ret) {
					
					if(controlCusSaleCard()) {
						input.pb = receivedCusSaleCardNumber;
						input.num = input.pb.length();

						// The menu choice goes into tempUsedCusSaleType, not into usedCusSaleType.
						tempUsedCusSaleType = choose;
						cusSaleStarted = true;
					}
					else { ret = false; }					
				}
			}
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
				
		if(!ret) { dspLine.init(msg).show(1); } else { dspLine.init("").show(1); }		
		return ret;
	}
	
	private boolean controlCusSaleCard()
	{
		// Accepts only a value of exactly 16 characters that Long.parseLong can read; any other
		// value shows an error and returns false.
		boolean ret = false;
		try {
			if (receivedCusSaleCardNumber.length() == 16) {
				Long.parseLong(receivedCusSaleCardNumber);
				ret = true;
			}
		} catch (Exception e) {
			
		}
		
		if (!ret) { panel.clearLink("HATALI KART NO BiLGiSi !", 1); }
		return ret;
	}
	
	//*******************************************************************************//
	//////////////////////////// Payment Operations
	//*******************************************************************************//

	protected boolean isThisPayment()
	{
		// Matches the current tender against the configured list. With tr_iTenderOption above 0 it
		// needs a sub-payment entry whose subPaymentNumber equals the option modulo 100; otherwise
		// it needs a main entry. Tender 12 with option 203, for example, matches the entry for
		// main 12, sub 3.
		String methodName = "isThisPayment";
		
		boolean ret = false;
		try {
			boolean subPay = itm.tr_iTenderOption > 0;	
			
			PaymentInfo pi = null;
			for (int i = 0; i < definedPaymentInfos.size(); i++)
			{
				pi = definedPaymentInfos.get(i);
				if (subPay)
				{
					if (pi.isThisSubPayment && pi.mainPaymentNumber == itm.tnd && pi.subPaymentNumber == itm.tr_iTenderOption % 100) {
						ret = true;
					}
				}
				else
				{
					if (!pi.isThisSubPayment && pi.mainPaymentNumber == itm.tnd) {
						ret = true;
					}
				}
				
				if (ret) {
					break;
				}
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Uses the same matching as isThisPayment(), but returns the QR flag of the first matching
	 * entry, and false when nothing matches.
	 */
	private boolean isThisQRPayment()
	{
		String methodName = "isThisQRPayment";
		
		boolean ret = false;
		try {
			boolean subPay = itm.tr_iTenderOption > 0;			
			
			PaymentInfo pi = null;
			for (int i = 0; i < definedPaymentInfos.size(); i++)
			{
				pi = definedPaymentInfos.get(i);
				if (subPay)
				{
					if (pi.isThisSubPayment && pi.mainPaymentNumber == itm.tnd && pi.subPaymentNumber == itm.tr_iTenderOption % 100) {
						ret = true;
					}
				}
				else
				{
					if (!pi.isThisSubPayment && pi.mainPaymentNumber == itm.tnd) {
						ret = true;
					}
				}
				
				if (ret) {
					ret = pi.isThisQRPayment;
					break;
				}
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Decodes a combined number. From 100 up it is main * 10 + sub, so 123 is main 12, sub 3;
	 * below 100 it is a main number. A sub-payment of a main below 10 therefore has no combined
	 * form, and sub numbers above 9 cannot be expressed.
	 */
	private boolean isThisQRPayment(int paymentNumber)
	{
		String methodName = "isThisQRPayment";
		
		boolean ret = false;
		try {
			PaymentInfo pi = null;
			for (int i = 0; i < definedPaymentInfos.size(); i++)
			{
				pi = definedPaymentInfos.get(i);
				if (paymentNumber >= 100)
				{
					if (pi.isThisSubPayment && pi.mainPaymentNumber == paymentNumber / 10 && pi.subPaymentNumber == paymentNumber % 10) {
						ret = true;
					}
				}
				else
				{
					if (!pi.isThisSubPayment && pi.mainPaymentNumber == paymentNumber) {
						ret = true;
					}
				}
				
				if (ret) {
					ret = pi.isThisQRPayment;
					break;
				}
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;			
	}

	/**
	 * Uses the same decoding as isThisQRPayment(int) and only reports whether a configured entry
	 * matches; receivedPaymentTotal uses it to filter refund lines.
	 */
	protected boolean isThisPayment(int paymentNumber)
	{
		String methodName = "isThisPayment";
		
		boolean ret = false;
		try {		
			PaymentInfo pi = null;
			for (int i = 0; i < definedPaymentInfos.size(); i++)
			{
				pi = definedPaymentInfos.get(i);
				if (paymentNumber >= 100)
				{
					if (pi.isThisSubPayment && pi.mainPaymentNumber == paymentNumber / 10 && pi.subPaymentNumber == paymentNumber % 10) {
						ret = true;
					}
				}
				else
				{
					if (!pi.isThisSubPayment && pi.mainPaymentNumber == paymentNumber) {
						ret = true;
					}
				}
				
				if (ret) {
					break;
				}
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;			
	}
	
	/**
	 * Compares only the first refund entry with an amount still open. The loop stops there whether
	 * or not it matches, so refunds have to be taken in list order. The sub-payment is compared
	 * here as the option modulo 10.
	 */
	protected boolean isThisNextORPayment()
	{
		boolean ret = false;
		try {		
			PaymentInfo pi = null;
			for (int i = 0; i < ORPaymentInfos.size(); i++)
			{
				pi = ORPaymentInfos.get(i);
				if (pi.ORPaymentAmount > 0)
				{
					boolean subPay = itm.tr_iTenderOption > 0;
					if (itm.tnd == pi.mainPaymentNumber && subPay == pi.isThisSubPayment)
					{
						if (subPay)
						{
							ret = itm.tr_iTenderOption % 10 == pi.subPaymentNumber;
						}
						else
						{
							ret = true;
						}
					}
					break;
				}
			}	
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	/**
	 * Resets the tender to 1 with no option, flags the item for clearing, shows the remaining
	 * balance and sets input.key to 11, while keeping any loading data of the document.
	 */
	protected int processFailed()
	{
		itm.tnd = 1;
		itm.tr_iTenderOption = 0;
		
		itmClear = true;
		
		dspLine.init(Mnemo.getText(26)).upto(20, editPrice(java.lang.Math.abs(tra.bal))).show(1);
		input.key = 11;
		
		clearFieldsTemp(false);
		
		return 7;
	}

	/**
	 * Returns true only when a QR payment may go ahead. A card payment shows the common-POS
	 * notice, builds posPaymentInfo and still returns false, leaving the rest to
	 * checkPosPaymentFlow.
	 */
	protected boolean checkPayment()
	{
		String methodName = "checkPayment";
		
		boolean ret = false;
		try {			
			// The D8 check takes precedence over the repeat-payment check.
			if(ykbpos.isD8Enabled) {
				panel.clearLink("POS YAZILIMI UYGUN DEGiL !\nSUREC BASLATILAMIYOR...", 1);
			}			
			else if (tr_tra_void == 0 && anyPaymentTaken) // Iptal'de Kontrol Yapilmayacak
			{
				panel.clearLink("BELGEDE MONEYPAY ODEMESi MEVCUT\nTEKRAR KULLANILAMAZ !", 1);
			}			
			else
			{
				// A tender that is not in the list counts as a card payment, because
				// isThisQRPayment returns false for it.
				usedPaymentType = isThisQRPayment() ? 1 : 2;
				
				if(usedPaymentType == 1)
				{
					// When a QR customer sale already ran (usedCusSaleType 1), the readiness
					// prompt is skipped.
					if(usedCusSaleType == 1 || panel.clearLink("MUSTERiMiZi AKILLI TELEFONUNDAN\nQR KOD OKUMA iSLEMi iCiN HAZIR\nOLMASI KONUSUNDA BiLGiLENDiRiNiZ.", 3, true, true, Color.green) == 2) {
						ret = true;
					}
					else {
						panel.clearLink(INTERRUPTED, 1);
					}
				}
				else if(usedPaymentType == 2) {
						
					panel.clearLink("ORTAK POS'A YONLENDiRiLiYORSUNUZ.\nTUTAR iLE DEVAM EDiNiZ.", 1);
					updatePosPaymentInfo();					
				}
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	/**
	 * Builds a card PaymentInfo from the current tender, with the sub number taken as the option
	 * modulo 10; an error leaves posPaymentInfo unchanged.
	 */
	private void updatePosPaymentInfo()
	{
		try {
			PaymentInfo pi = null;
			if (itm.tr_iTenderOption > 0)
			{
				pi = new PaymentInfo(itm.tnd, itm.tr_iTenderOption % 10, false);
			}
			else
			{
				pi = new PaymentInfo(itm.tnd, false);
			}
			
			posPaymentInfo = new CCFlowPaymentInfo(pi);
		} catch (Exception e) {
			
		}	
	}
	
	/**
	 * Shows the menu until a choice between 1 and the list size is made, and returns that choice
	 * 1-based. It returns -1 on key 27 or 11 or on an exception. With an empty list no choice is
	 * valid, so only those keys end the loop.
	 */
	private int takeStepInfo(String headMsg, Vector chooseList)
	{
		String methodName = "takeStepInfo";
		
		int ret = -1;
		try {
			LogMethodNameOnStart(methodName); 
			  			
			do {
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				ret = MigEFT.DisplayAndChooseMenuScreen(headMsg, "SECiMiNiZ", chooseList);
				
				if (input.key == 27 || input.key == 11)
				{			
					ret = -1;
					break;
				}
				
				ErrorLog("Secim : " + ret);
			} while (ret < 1 || ret > chooseList.size());
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * Wraps the barcode for the POS as the merchant id, then the hex form's length as four hex
	 * digits, then the hex form itself. A hex form of 40 characters, for example, gets the length
	 * 0028.
	 */
	private boolean sendQRInfoToPOS(String QRBarcode)
	{
		String methodName = "sendQRInfoToPOS";
		
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
					
			String hexBarcode = YkbPos.asciiToHex(QRBarcode);
			String length = leftFill(Integer.toHexString(hexBarcode.length()), 4, '0');
			String qrInfo = MIGROS_QR_MERCHANT_ID + length + hexBarcode;
			
			D10Response response = d10Pos.messagges.sendQRBarcode(qrInfo);
			int resultCode = D10PosOperations.d10PosOperations.getResult(response);
			// A non-zero result is still accepted while passQRReq is set.
			if(passQRReq || resultCode == 0) {ret = true;}
						
			LogMethodNameOnFinish(methodName);
			
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
				
		if(!ret) { panel.clearLink(NO_POS_ANSWER, 1); }
		return ret;
	}
	
	/**
	 * Runs the payment type chosen in checkPayment. On failure, a final MTPF summary is sent only
	 * if some request reached the send stage, and the failed-attempt count is reported.
	 */
	protected boolean takePayment()
	{
		String methodName = "takePayment";
		
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			if(usedPaymentType == 1) {
				if(takeQRPayment()) { ret = true; }
			}
			else if(usedPaymentType == 2) {
				if(takeCardPayment())  {ret = true;}
			}
			
			if (!ret && paymentVariables.sendFinalMessage) { sendRequest(finalPaymentInfo, summaryPaymentInfo()); }
			if(!ret) { GdTndrs.UpdatePaymentErrorCount(ORCountOfFailedPayments); } // Yukleme Degiskeni Degil !!!
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	private boolean takeCardPayment()
	{
		String methodName = "takeCardPayment";
		
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			// The attempt is counted only after a card number was read, and before the host
			// answers.
			if(takeCardNumber())		{
				ORCountOfFailedPayments++;
				
				if(sendRequest(paymentAuthWithCard, paymentInfo() + enteredCardNoInfo()))
				{
					ret = true;
				}
			}			
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	/**
	 * When a QR customer sale was already done, MT20 carries the card number received then.
	 * Otherwise MT17 fetches a barcode, the POS shows it and MT18 waits for approval. Error code 4
	 * marks a missing barcode and 5 a POS refusal.
	 */
	private boolean takeQRPayment()
	{
		String methodName = "takeQRPayment";
		
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			// Counted before any message is sent, so an attempt that never reaches the host still
			// counts.
			ORCountOfFailedPayments++;
			if(usedCusSaleType == 1) {
				if(sendRequest(paymentAuthWithQRCusSale, paymentInfo() + receivedCusSaleCardNoInfo())) {
					ret = true;
				}
				// Sent after MT20 whatever its outcome.
				ykbpos.SendAck(4);
			}
			else {
			
				if(sendRequest(takeQRForPayment, paymentInfo())) {
					if(paymentVariables.QRBarcode.length() > 0) {
						if(sendQRInfoToPOS(paymentVariables.QRBarcode)) {
							if(sendRequest(paymentAuthWithQR, paymentInfo() + QRDisplayInfo())) { ret = true; }
						}
						else { paymentVariables.errorCode = 5; }					
						ykbpos.SendAck(4); // QR Islemini Iptal Et
					}
					else {
						panel.clearLink(QR_BARCODE_ERROR, 1);
						paymentVariables.errorCode = 4;
					}
				}			
			}
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	/**
	 * Sends one host message with retries. The frame is the tag and a tilde, then the pre-message,
	 * then for MT tags the receipt-type field, then the caller's fields, and finally Q with a
	 * freshly incremented sequence number. A failed connection or a status 2 uses up one attempt
	 * and sleeps timeout seconds before the next. After lcsTryAgainCount attempts it gives up with
	 * error 1 if the last attempt had no connection, else error 3. With 2 attempts and a 5-second
	 * pause, for example, two connection failures take about 5 seconds and end with error 1.
	 */
	private boolean sendRequest(ProcessInfo pi, String message)
	{
		String methodName = "sendRequest";
		
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			String prefix = "~";
			
			int count = 0;
			String tag = pi.lcsMessageHeader;
			int tryAgain = pi.lcsTryAgainCount;
			int timeout = pi.timeout;
			boolean checkOTP = pi.checkOTP;
			boolean checkQR = pi.checkQR;
			
			// MTPF and MYPF are fire-and-forget: they return true right after Send and clear
			// sendFinalMessage again.
			boolean wait = !tag.endsWith("F");
			boolean payment = tag.startsWith("MT");
			
			boolean aboutTimeout = false;
						
			// Chosen by tag prefix; error codes and parsed fields land in this object.
			Variables tempVariable = payment ? paymentVariables : loadingVariables;
			
			while (true)
			{
				count++;
				if (count > tryAgain)
				{
					ErrorLog("Islem Tekrar Deneme Limiti Dolmustur, Hata Verilecek !");
					String screenMsg = aboutTimeout ? NO_CONNECTION_WITH_HQ : NO_AUTH_IN_TIME;
					tempVariable.errorCode = aboutTimeout ? 1 : 3;
					panel.clearLink(screenMsg, 1);
					break;
				}
				
				if (count > 1)
				{
					try {
						Thread.sleep(timeout * 1000);
					} catch (Exception e) {
						ErrorLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
						ErrorLog(e);
					}
				}
				
				// Built inside the loop, so every attempt takes a new sequence number from
				// getSeqNumber.
				String data = tag
							+ prefix
							+ createPreMessage()
							+ (payment ? receiptTypeInfo() : "")
							+ message 							
							+ "Q"
							+ prefix
							+ getSeqNumber(payment)							
							+ prefix;
				
				if(!data.endsWith("~")) { data += "~"; }			
				
				ErrorLog("[REQ] [" + tag + "] : " + data); 
				
				tcpio.init(' ').push(data);
				
				// Set before the exchange, so a failed or refused attempt still leaves a summary
				// owed; only the no-wait branch clears it.
				tempVariable.sendFinalMessage = true;
				aboutTimeout = false;
				
				if (!wait)
				{
					ret = true;
					tcpio.Send();
					ErrorLog("[RES] [" + tag + "] : Cevap Beklenmedi.");
					tempVariable.sendFinalMessage = false;	
					break;
				}
				
				// A SendReceive result below 1 counts as no connection, and the flag decides the
				// message if this was the last attempt.
				if (tcpio.SendReceive() < 1)
				{
					ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
					aboutTimeout = true;
				}
				else
				{
					tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
					ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);
					
					// A reply for a different tag is treated as a refusal (error 2), with no
					// further attempts.
					if (!tcpio.pb.startsWith(tag))
					{
						ErrorLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !");
						panel.clearLink(NO_AUTH_FROM_HQ, 1);
						tempVariable.errorCode = 2;
						break;
					}
					
					// Clears this flow's Variables and refills them from the reply, which may also
					// replace the local sequence number.
					parseResponse(payment);
					
					if (processSituation.equals("0")) {
						ret = true;
						break;
					}
					else if (processSituation.equals("2")) {
						// Skips the break at the end of the branch, so a status 2 uses up an
						// attempt and retries after the pause.
						continue;
					}
					else if (checkOTP && processSituation.equals("3")) {
						// A status 3 on an OTP-enabled tag starts OTP entry, and the nested MT21
						// exchange decides the result.
						if(tryOTPCodeAgain()) {ret = true;}
					}
					else if (checkQR && processSituation.equals("4")) {
						// A status 4 on a QR-enabled tag expects a new barcode in the reply. The
						// barcode is shown on the POS and MT22 is sent, with the same error codes
						// 4 and 5 as in takeQRPayment.
						if(paymentVariables.QRBarcode.length() > 0) {
							ykbpos.SendAck(4);							
							if(sendQRInfoToPOS(paymentVariables.QRBarcode)) {
								if(sendRequest(paymentAuthWithShowQR, paymentInfo() + QRDisplayInfo())) {ret = true;}
							}
							else { paymentVariables.errorCode = 5; }
							
							ykbpos.SendAck(4); // QR Islemini Iptal Et
						}
						else {
							panel.clearLink(QR_BARCODE_ERROR, 1);
							paymentVariables.errorCode = 4;
						}
					}
					else
					{
						// An empty cashier text falls back to a generic refusal text, and the
						// error becomes 2.
						String screenMsg = cashierMessage.length() > 0 ? cashierMessage : "ONAY ALINAMADI !";
						panel.clearLink(screenMsg, 1);
						tempVariable.errorCode = 2;
					}
					
					// Every parsed reply other than a status 2 ends the loop after one pass.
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
	 * Works like sendRequest but for MN tags: there are no sequence or receipt-type fields, the
	 * pre-message comes after the caller's fields, no error codes are recorded and no final
	 * summary is owed.
	 */
	private boolean sendCusSaleRequest(ProcessInfo pi, String message)
	{
		String methodName = "sendCusSaleRequest";
		
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			String prefix = "~";
			
			int count = 0;
			String tag = pi.lcsMessageHeader;
			int tryAgain = pi.lcsTryAgainCount;
			int timeout = pi.timeout;
			
			boolean aboutTimeout = false;
			
			while (true)
			{
				count++;
				if (count > tryAgain)
				{
					ErrorLog("Islem Tekrar Deneme Limiti Dolmustur, Hata Verilecek !");
					String screenMsg = aboutTimeout ? NO_CONNECTION_WITH_HQ : NO_AUTH_IN_TIME;
					panel.clearLink(screenMsg, 1);
					break;
				}
				
				if (count > 1)
				{
					try {
						Thread.sleep(timeout * 1000);
					} catch (Exception e) {
						ErrorLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
						ErrorLog(e);
					}
				}
				
				String data = tag
							+ prefix
							+ message 	
							+ createCusSalePreMessage();
				
				ErrorLog("[REQ] [" + tag + "] : " + data);
				
				tcpio.init(' ').push(data);
				
				aboutTimeout = false;
				
				if (tcpio.SendReceive() < 1)
				{
					ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
					aboutTimeout = true;
				}
				else
				{
					tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
					ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);
										
					if (!tcpio.pb.startsWith(tag))
					{
						ErrorLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !");
						panel.clearLink(NO_AUTH_FROM_HQ, 1);
						break;
					}						
					
					parseCusSaleResponse();

					if (processSituation.equals("0")) {
						ret = true;
						break;
					}
					else if (processSituation.equals("2")) {
						continue;
					}
					else
					{
						// A refused MN17 shows its message on the panel; a refused MN18 or MN19
						// shows the cashier text in a popup and sets input.key to 11.
						if(tag.equals(takeQRForCusSale.lcsMessageHeader))
						{
							String screenMsg = cashierMessage.length() > 0 ? cashierMessage : "ONAY ALINAMADI !";
							panel.clearLink(screenMsg, 1);
						}
						else 
						{
							if(cashierMessage.length() > 0) {
								 GdPos.Popup_Display(cashierMessage);
								 input.key = 11;
							}
							else { panel.clearLink("ONAY ALINAMADI !", 1); }
						} 
						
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
	
	/**
	 * Reads D, C, B and M values from the reply, each tag taking the next field as its value. An
	 * unknown tag advances by only one field, so its value is examined as a tag in turn. A tag at
	 * the very end with no value is dropped by the inner catch.
	 */
	private void parseCusSaleResponse()
	{
		String methodName = "parseCusSaleResponse";
		try {
			LogMethodNameOnStart(methodName);
	
			// Cleared first, so that fields missing from this reply do not keep values from an
			// earlier one.
			processSituation = "";
			cashierMessage = "";
			cusSaleQRBarcode = "";
			receivedCusSaleCardNumber = "";

			String prefix = "~";			
			String[] response = MigEFT.Split(tcpio.pb, prefix);
			for (int i = 0; i < response.length; i++)
			{
				try {
					String tag = "";
					if (response[i] == null || (tag = response[i].trim()).length() == 0)
					{
						continue;
					}
					
					if (tag.equals("D")) {
						processSituation = response[++i].trim();
					}
					else if (tag.equals("C")) {
						cashierMessage = response[++i].trim();
					}
					else if (tag.equals("B")) {
						cusSaleQRBarcode = response[++i].trim();
					}
					else if (tag.equals("M")) {
						receivedCusSaleCardNumber = response[++i].trim();
					}
					
				} catch (Exception e) {
					
				}
			}
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}
	
	/**
	 * Allows another OTP prompt while triedOTPCodeCount is below OTPTryAgainCount. With the
	 * default 3, three codes can be entered, and a fourth status 3 reply ends with error 7.
	 */
	private boolean tryOTPCodeAgain()
	{
		boolean ret = false;
		if (triedOTPCodeCount < OTPTryAgainCount)
		{
			ErrorLog("Onay Kodu Alma Islemi Tekrardan (" + (triedOTPCodeCount + 1) + ".Kez) Denenecek.");
			if(OTPCodeProcesses()) { ret = true; }				
		}
		else
		{
			panel.clearLink("OTP GiRiS HAKKI DOLDU !", 1);
			paymentVariables.errorCode = 7;
		}		
		return ret;
	}
	
	/**
	 * MT21 is itself OTP-enabled, so another status 3 comes back through tryOTPCodeAgain, nesting
	 * one call per prompt until the count runs out.
	 */
	private boolean OTPCodeProcesses()
	{
		boolean ret = false;
		if(takeOTPCode()) {
			if(sendRequest(paymentAuthWithOTP, paymentInfo() + enteredOTPInfo())) {
				ret = true;
			}
		}	
		
		return ret;
	}
	
	/**
	 * Builds store in 4 digits, register in 3 and cashier in 3, then ctl.date plus 20000000 in 8
	 * digits joined directly to the 6-digit time, then lcs_postfix.
	 */
	private String createCusSalePreMessage()
	{
		String prefix = "~";
		return editNum(ctl.sto_nbr, 4) 
				+ prefix 
				+ editKey(ctl.reg_nbr, 3) 
				+ prefix 
				+ editNum(ctl.ckr_nbr, 3) 
				+ prefix 
				+ editNum(ctl.date + 20000000, 8)
				+ editNum(ctl.time, 6)
				+ lcs_postfix;
	}
	
	/**
	 * Adds the transaction number in 4 digits, a literal M and the trimmed customer number, which
	 * is empty when there is no customer or no number. takeMoneyCard sets cus.number, so it
	 * appears here for loadings.
	 */
	private String createPreMessage()
	{
		String prefix = "~";
		return editNum(ctl.sto_nbr, 4) 
				+ prefix 
				+ editKey(ctl.reg_nbr, 3) 
				+ prefix 
				+ editNum(ctl.ckr_nbr, 3) 
				+ prefix 
				+ editNum(ctl.tran, 4) 
				+ prefix 
				+ editNum(ctl.date + 20000000, 8)
				+ editNum(ctl.time, 6)
				+ prefix
				+ "M"
				+ prefix 
				+ ((cus != null && cus.number != null) ? cus.number.trim() : "") 
				+ prefix;
	}
	
	private String receiptTypeInfo()
	{
		String prefix = "~";
		
		// Catalog wins over void: with both set, the type is still 3.
		int type = tr_tra_catalog > 0 ? 3 : tr_tra_void > 0 ? 2 : 1;
		
		return "A"
				+ prefix
				+ type
				+ prefix;
	}
	
	/**
	 * The payment number is built by text concatenation, not arithmetic, so tender 12 with option
	 * 103 becomes 123, the same form that isThisPayment(int) decodes. The fields after it are
	 * tra.amt, tra.bal and itm.pos.
	 */
	private String paymentInfo()
	{
		String prefix = "~";		
		
		String paymentNo = itm.tr_iTenderOption > 0 ? itm.tnd + "" + itm.tr_iTenderOption % 100 : itm.tnd + "";
		return "T"
				+ prefix
				+ paymentNo
				+ prefix
				+ tra.amt
				+ prefix
				+ tra.bal
				+ prefix
				+ itm.pos
				+ prefix;
	}

	private String receivedCusSaleCardNoInfo()
	{
		String prefix = "~";
		// The card value passes through v2v when encrypted is set.
		return "K"
				+ prefix
				+ (encrypted ? v2v(receivedCusSaleCardNumber) : receivedCusSaleCardNumber)
				+ prefix;
	}
	
	private String QRDisplayInfo()
	{
		String prefix = "~";
		return "B"
				+ prefix
				+ "1" // QR Goster 1, Gizle 0
				+ prefix;
	}
	
	private String enteredCardNoInfo()
	{
		String prefix = "~";
		return "K"
				+ prefix
				+ paymentVariables.enteredCardNumber
				+ prefix;
	}
	
	private String enteredOTPInfo()
	{
		String prefix = "~";
		return "O"
				+ prefix
				+ enteredOTP
				+ prefix;
	}
	
	/**
	 * Final MTPF fields: the error code, then the card number the host reported in K, which is
	 * empty if none arrived.
	 */
	private String summaryPaymentInfo()
	{
		String prefix = "~";
		return "E"
				+ prefix
				+ paymentVariables.errorCode
				+ prefix
				+ "K"
				+ prefix
				+ paymentVariables.usedCardNumber
				+ prefix;
	}

	private String summaryLoadingInfo()
	{
		String prefix = "~";
		// The loading summary repeats the loading fields before the error code.
		return loadingInfo()
				+ "E"
				+ prefix
				+ loadingVariables.errorCode
				+ prefix;
	}
	
	/**
	 * Dereferences chosenMenuInfo, so it may run only after a menu was chosen. In loadingProcesses
	 * the final summary becomes owed only once sendRequest has run, which is after that choice.
	 */
	private String loadingInfo()
	{
		String prefix = "~";
		return "T"
				+ prefix
				+ chosenMenuInfo.amount
				+ prefix
				+ "K"
				+ prefix
				+ loadingVariables.enteredCardNumber
				+ prefix
				+ "A" 
				+ prefix
				+ chosenMenuInfo.menuNo
				+ prefix;
	}

	/**
	 * Clears this flow's Variables and reads every tag/value pair. D is the status, C the cashier
	 * text, B the barcode and K the card; S slip lines and F agreement numbers are appended. N
	 * carries a payment number and a commission amount, and Q a sequence number for the local
	 * counter to continue from.
	 */
	private void parseResponse(boolean payment)
	{
		String methodName = "parseResponse";
		try {
			LogMethodNameOnStart(methodName);
			
			processSituation = "";
			cashierMessage = "";

			Variables tempVariable = payment ? paymentVariables : loadingVariables;
			tempVariable.clear();
			
			String prefix = "~";
			int paymentNo = 0;
			int amount = 0;
			
			String[] response = MigEFT.Split(tcpio.pb, prefix);
			for (int i = 0; i < response.length; i++)
			{
				try {
					String tag = "";
					if (response[i] == null || (tag = response[i].trim()).length() == 0)
					{
						continue;
					}
					
					if (tag.equals("D")) {
						processSituation = response[++i].trim();
					}
					else if (tag.equals("C")) {
						cashierMessage = response[++i].trim();
					}
					else if (tag.equals("B")) {
						tempVariable.QRBarcode = response[++i].trim();
					}
					else if (tag.equals("K")) {
						tempVariable.usedCardNumber = response[++i].trim();
					}
					else if (tag.equals("S")) {
						tempVariable.slipInfo.add(response[++i].trim());
					}
					else if (tag.equals("F")) {
						tempVariable.agreementNumber.add(response[++i].trim());
					}
					else if (tag.equals("N")) {
						paymentNo = Integer.parseInt(response[++i].trim());
						amount = Integer.parseInt(response[++i].trim());
						
						// Only positive pairs are kept, and a repeated payment number replaces its
						// earlier amount, so N~12~250~ stores 250 for payment 12.
						if (paymentNo > 0 && amount > 0)
						{
							for(int j = 0; j < tempVariable.commissionAmounts.size(); j++)
							{
								CommissionInfo ci = tempVariable.commissionAmounts.get(j);
								if (paymentNo == ci.paymentNumber)
								{
									tempVariable.commissionAmounts.remove(j);
									break;
								}
							}
							
							tempVariable.commissionAmounts.add(new CommissionInfo(paymentNo, amount));
						}	
					}
					else if (tag.equals("Q")) {
						// The host's value overwrites the local counter, so the next getSeqNumber
						// continues from it.
						setSeqNumber(payment, response[++i].trim());
					}
				} catch (Exception e) {

				}
			}
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}
	
	private String getSeqNumber(boolean payment)
	{
		// Increments the stored counter and returns it, so 41 becomes 42; a missing or non-numeric
		// value restarts the counter at 1. BigInteger keeps large values from overflowing.
		int sequence = payment ? PAYMENT_SEQUENCE_NUMBER : LOADING_SEQUENCE_NUMBER;
		try {
			BigInteger value = new BigInteger(lSEQ.getSeqNo(sequence));

			value = value.add(BigInteger.ONE);

			lSEQ.setSeqNo(value + "", sequence);
		} catch (Exception e) {
			lSEQ.setSeqNo("1", sequence);
		}

		return lSEQ.getSeqNo(sequence);
	}

	private void setSeqNumber(boolean payment, String seqNo)
	{
		// A value that is not a number is ignored, and the counter stays as it was.
		int sequence = payment ? PAYMENT_SEQUENCE_NUMBER : LOADING_SEQUENCE_NUMBER;
		try {
			BigInteger value = new BigInteger(seqNo.trim());
			lSEQ.setSeqNo(value + "", sequence);
		} catch (Exception e) {

		}
	}
	
	private boolean takeCardNumber()
	{
		// Loops until a 16-character card number is read or the cashier cancels. The card reader
		// listens only while the dialog is open. Typed entries are refused unless
		// customerCardManuelInput is set or the key is 19789 or 20303.
		String methodName = "takeCardNumber";
		
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
						
			String headMsg = "Odeme Alinacak Kart :";
			int inputMaxLength = 16;
			
			int retScreen;
			while (true) {
				
				Thread.sleep(500);
				
				String screenMsg = "\nODEMEDE KULLANILACAK KARTINIZI OKUTUNUZ\n \n \n";
				AlphaNumericDlg msgDlg = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				
				ykbpos.StartListening();
				msgDlg.onlyNumericEntry = true; // Klavyeden Manuel Rakam Girisi Serbest !
				msgDlg.show("");
				
				ykbpos.StopListening(true);
				dspLine.init("").show(1);					
				
				retScreen = controlScreenInput();
				if (retScreen == -2) {
					break;
				}
				else if (retScreen == -1)
				{
					continue;
				}

				if (input.pb.trim().length() == 0) {
					panel.clearLink(EMPTY_ENTRY_ERROR, 1);
					continue;
				}
				else if (!customerCardManuelInput && input.key != 19789 && input.key != 20303)
				{
					panel.clearLink(KEYBOARD_ENTRY_ERROR, 1);
					continue;
				}
				else
				{
					String value = input.pb.trim();
					// Only the first 6 and last 4 digits are logged.
					ErrorLog(headMsg + " - Girilen Deger : " + (value.length() == inputMaxLength ? value.substring(0, 6) + "******" + value.substring(12, 16) : "Uzunluk " + value.length()));
					
					if (value.length() != inputMaxLength)
					{
						panel.clearLink("HATALI GiRiS !\n" + inputMaxLength + " HANE OLACAK SEKiLDE\nGiRiS YAPINIZ !", 1);
						continue;
					}
					
					paymentVariables.enteredCardNumber = value;
					
					Thread.sleep(600);
					panel.clearLink("KART BiLGiSi ALINDI.\nODEME SURECiNE DEVAM ETMEK iCiN\nGiRiS'E BASINIZ...", 3, true, true, Color.green);
					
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
	
	private int controlScreenInput()
	{
		// Returns -2 on key 27 after showing the interrupted message. It returns 0 for keys 19789,
		// 20303 or 13 when GdTndrs.checkNumberIncludeDot accepts the entry, and -1 otherwise,
		// which makes callers show the dialog again. Key 11 returns -1 without any message.
		String methodName = "controlScreenInput";
		int ret = -1;
		try {						
			if (input.key == 11) {
				// Tekrar Denetim Icin Bu Noktaya Geldi
			}
			else if (input.key == 27) {
				panel.clearLink(INTERRUPTED, 1);
				ret = -2;
			}
			else if (input.key == 19789 || input.key == 20303 || input.key == 13)
			{
				if (GdTndrs.checkNumberIncludeDot()) {
					ret = 0;
				}
			}
			else {
				panel.clearLink("HATALI GiRiS !\nTEKRAR DENEYiNiZ...", 1);
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	private boolean takeOTPCode()
	{
		// Prompts for an OTP of exactly OTPLength characters. The count rises before the dialog,
		// so every prompt after the first shows the error prefix. Unlike the card dialogs, keys
		// 20303 and 19789 are refused here and typed entry is expected; cancelling sets error 6.
		String methodName = "takeOTPCode";
		
		boolean ret = false;
		triedOTPCodeCount++;
		try {
			String screenMsg = (triedOTPCodeCount > 1 ? "HATALI GiRiS YAPTINIZ !\n" : "") + "iSLEME DEVAM ETMEK iCiN\n" + "CEP TELEFONUNA iLETiLEN ONAY KODUNUN\n" + "GiRiSiNi YAPINIZ. \n ";
			String headMsg = "Onay Kodu :";
			int length = OTPLength;
			
			
			LogMethodNameOnStart(methodName);

			int retScreen;
			while (true) {
				MsgDlg msgDlg = new MsgDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				
				input.init(0, length, length, 0);
				dspLine.init(headMsg).show(1);
				msgDlg.show("");
				dspLine.init("").show(1);

				retScreen = controlScreenInput();
				if (retScreen == -2) {
					paymentVariables.errorCode = 6;
					break;
				}
				else if (retScreen == -1)
				{
					continue;
				}
				
				if (input.pb.trim().length() == 0) {
					panel.clearLink(EMPTY_ENTRY_ERROR, 1);
					continue;
				}
				else if (input.key == 20303 || input.key == 19789)
				{
					panel.clearLink(KEYBOARD_ENTRY_ALLOWED, 1);
					continue;
				}
				else
				{
					String value = input.pb.trim();
					// The code itself is kept out of the log
					ErrorLog(headMsg + " - Girilen Deger Uzunlugu : " + value.length());

					if (value.length() == length) {
						enteredOTP = value;
						ret = true;
						break;
					}
					else
					{
						panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + length + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !", 1);
					}
				}
			}

			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	protected void updatePaymentInfo()
	{
		// Applies an approved payment. Agreement numbers go to slots 0 to 9 in turn, so an
		// eleventh reuses slot 0. The method then queues the slips, sends the MTPF summary, clears
		// the payment step but not the loading data, and marks the document as paid.
		int index = 0;
		for (String agNo : paymentVariables.agreementNumber)
		{
			writeAgreementNoToIDC(agNo, 9, 1, index++ % 10);
		}
		
		for (String slip : paymentVariables.slipInfo)
		{
			slipInfos.add(slip);
		}
		
		sendRequest(finalPaymentInfo, summaryPaymentInfo());
		clearFieldsTemp(false);
		anyPaymentTaken = true;
	}
	
	protected void updateLoadingInfo()
	{
		// Agreement numbers and slips are kept only in tra.mode 1; otherwise error 5 is reported.
		// The MYPF summary goes out only if a loading request reached the send stage, and then all
		// temporary state, loading results included, is cleared.
		if (tra.mode == 1)
		{
			int index = 0;
			for (String agNo : loadingVariables.agreementNumber)
			{
				writeAgreementNoToIDC(agNo, 9, 6, index++ % 10);
			}
			
			for (String slip : loadingVariables.slipInfo)
			{
				slipInfos.add(slip);
			}
		}
		else 
		{
			loadingVariables.errorCode = 5;
		}
		
		if (loadingVariables.sendFinalMessage) { sendRequest(finalLoadingInfo, summaryLoadingInfo()); }
		clearFieldsTemp(true);
	}
	
	//*******************************************************************************//
	//////////////////////////// Online Iade & Cekli Odeme Operations
	//*******************************************************************************//
	
	protected int checkPaymentsOnOnlineRefund()
	{
		// Returns the wallet refund total: 0 when there is none, or -1 when there is some but
		// isD8Enabled is set.
		String methodName = "checkPaymentsOnOnlineRefund";
		int value = 0;
		try {
			LogMethodNameOnStart(methodName);
			
			if ((value = receivedPaymentTotal()) > 0) {
				if(ykbpos.isD8Enabled) {
					value = -1;
				}
			}
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}		
		return value;
	}
	
	private int receivedPaymentTotal()
	{
		// Reads the refund subtotal message. After each field equal to O, it reads payment-number
		// and amount pairs until a field is not a number, keeping the pairs for configured
		// payments. ~O~12~500~123~250~X, for example, gives 500 for payment 12 and 250 for payment
		// 12, sub 3, a total of 750 when both are configured. It only adds to ORPaymentInfos and
		// ORTotalAmount, so these need clearORValues first.
		String methodName = "receivedPaymentTotal";
		try {
			
			String prefix = "~";
			int payAmt = 0;
			int payNo = 0;
			PaymentInfo piOR = null;
			boolean isQR = false;
			String[] response = MigEFT.Split(onlineRefund.subtotalLcsMessage, prefix);
			
			for (int i = 0; i < response.length; i++)
			{
				if (response[i] == null || response[i].equals("O") == false) { continue; }
				
				for (i++; i < response.length; i++)
				{
					try {
						payNo = Integer.parseInt(response[i]);
						payAmt = Integer.parseInt(response[i + 1]);

						if (isThisPayment(payNo))
						{
							isQR = isThisQRPayment(payNo);
							if(payNo >= 100) {
								piOR = new PaymentInfo(payNo / 10, payNo % 10, isQR);
							}
							else {
								piOR = new PaymentInfo(payNo, isQR);
							}							

							piOR.ORPaymentAmount = payAmt;
							ORPaymentInfos.add(piOR);
							ORTotalAmount += payAmt;
						}

						// Together with the loop increment, this moves past the amount to the next
						// pair.
						i++;
					} catch (Exception e) {
						// Steps back so the outer loop re-examines the field that ended the run,
						// which may be another O.
						i--;
						break;
					}
				}
			}

			ErrorLog("Online Iade Isleminde Merkezden Iletilen MoneyPay Toplami : " + ORTotalAmount);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ORTotalAmount;
	}
	
	protected boolean chequeProcesses(boolean amountUpdated) {
		// Checks the cheque at index ORCountOfSuccessfulPayments against the next open refund
		// amount and the balance, and returns true when the cheque may be printed.
		String methodName = "chequeProcesses";

		boolean finish = false;

		try {
			LogMethodNameOnStart(methodName);

			OnlineIadeBarkodListesi cheque = (OnlineIadeBarkodListesi) ORChequeList.elementAt(ORCountOfSuccessfulPayments);
			long amount = 0;
			// A barcode of Code128BarcodeLenght characters is parsed as Code128. Any other barcode
			// takes characters 8 to 11 as the amount, so 0150 there gives 150.
			if (cheque.barcode.length() == Code128Barcodes.Code128BarcodeLenght) {
				amount = Code128Barcodes.parseCode128Checks(cheque.barcode).amount;
			} else {
				amount = Long.parseLong(cheque.barcode.substring(8, 12));
			}

			if (amount > 0 && cheque.amount > 0) {
				// The barcode amount, the cheque record amount and the first open refund amount
				// must all agree, and the amount may not exceed the absolute balance.
				if (amount == cheque.amount && amount == nextORPaymentAmount()) {
					if(amount > java.lang.Math.abs(tra.bal))
					{
						panel.clearLink("CEK TUTARI, KALAN ODEME\nTUTARI iCiN UYGUN DEGiL !", 1);
					}
					else
					{
						if(amountUpdated)
						{
							String message = "URUN iADE ALISVERiS CEKi BASMAK iCiN\n\"KREDi ODEMELERi \u2013 07 ORNEKMARKET CEK\"\nSECiMiNi YAPMALISINIZ.";
							// With amountUpdated, the cashier must confirm with answer 2;
							// otherwise printing goes ahead after the notice.
							int input = panel.clearLink(message, 3, true, true, Color.green);
							if (input == 2) {
								finish = true;
							}
						}
						else {
							String message = "CEKi BASMAK iCiN SiL'E BASINIZ.";
							panel.clearLink(message, 1);
							finish = true;
						}						
					}
				} else {
					panel.clearLink("CEK TUTARI iLE MONEYPAY\nODEME TUTARI AYNI DEGiL !", 1);
				}
			} else {
				panel.clearLink("ODEME TUTARI 0 OLAMAZ !", 1);
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
			panel.clearLink("CEK ODEMESi SIRASINDA\n" + "BiR HATA ALINDI !\n" +  "TEKRAR DENEYiNiZ...", 1);
		}
		return finish;
	}
	
	protected String createORPaymentInfoScreen()
	{
		// Builds one tender line per refund entry still open; entries at 0 are left out.
		String value = "";
		try {
			PaymentInfo pi = null;
			for (int i = 0; i < ORPaymentInfos.size(); i++)
			{
				pi = ORPaymentInfos.get(i);
				if (pi.ORPaymentAmount > 0)
				{
					value += GdTndrs.TenderInfoLine(createORPaymentName(pi), pi.ORPaymentAmount);
				}
			}
			
			return value;
		} catch (Exception e) {
			
		}
		return value;
	}
	
	protected String nextORPaymentName()
	{
		String value = "";
		try {
			PaymentInfo pi = null;
			for (int i = 0; i < ORPaymentInfos.size(); i++)
			{
				pi = ORPaymentInfos.get(i);
				if (pi.ORPaymentAmount > 0)
				{
					value = createORPaymentName(pi);
					break;
				}
			}
			
			return value;
		} catch (Exception e) {
			
		}	
		return value;
	}
	
	private String createORPaymentName(PaymentInfo pi)
	{
		// Sub-payments take the first 20 characters of mt_menu_txt at main * 10 + sub, so main 12,
		// sub 3 reads entry 123. Main payments use tnd[main].text. Any lookup error yields an
		// empty name.
		String value = "";
		try {
			if (pi.isThisSubPayment)
			{
				int temp = pi.mainPaymentNumber * 10 + pi.subPaymentNumber;
				value = mt_menu_txt[temp].substring(0, 20).trim();
			}
			else
			{
				value = tnd[pi.mainPaymentNumber].text.trim();
			}
		} catch (Exception e) {
			
		}
		return value;
	}
	
	protected int nextORPaymentAmount()
	{
		// Returns the amount of the first entry still open, or 0 when all are settled.
		int value = 0;
		try {
			PaymentInfo pi = null;
			for (int i = 0; i < ORPaymentInfos.size(); i++)
			{
				pi = ORPaymentInfos.get(i);
				if (pi.ORPaymentAmount > 0)
				{
					value = pi.ORPaymentAmount;
					break;
				}
			}
		} catch (Exception e) {
			
		}
		return value;
	}
	
	protected void updateORPayment(long amount)
	{
		// Subtracts from the total and from the first open entry only. Entries are never removed:
		// with 500 and 250 open, updateORPayment(500) leaves 0 and 250, so the next amount becomes
		// 250.
		try {
			ORTotalAmount -= amount;
			PaymentInfo pi = null;
			for (int i = 0; i < ORPaymentInfos.size(); i++)
			{
				pi = ORPaymentInfos.get(i);
				if (pi.ORPaymentAmount > 0)
				{
					pi.ORPaymentAmount -= amount;
					break;
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	
	//*******************************************************************************//
	//////////////////////////// Loading Operations
	//*******************************************************************************//

	protected boolean loadingProcesses()
	{
		// Runs the loading steps in order, each only if the one before succeeded: parameters,
		// customer card, menu, card type, card, amount, host approval, commission notice and
		// product sale. On any failure it sends the MYPF summary if one is owed, clears the
		// document fields and calls GdTndrs.abortProcess, so true is also returned when that abort
		// returns 0. modalOperationstarted stays true throughout and is reset even after an
		// exception.
		modalOperationstarted = true;
		String methodName = "loadingProcesses";
		
		boolean ret = false;
		int option = 0;
		try {
			LogMethodNameOnStart(methodName);
			 
			input.prompt = "";
			
			if(checkLoadingParameters()) {
				if(takeMoneyCard()) {
					if(showLoadingMenus()) {
						if(chosenMenuInfo != null) {
							if((option = takeOption(chosenMenuInfo.option)) > 0) {
								if(option == 1 ? takeVirtualLoadingCard() : takeLoadingCard()) {
									// The amount is stored in chosenMenuInfo before the request,
									// because loadingInfo sends it from there.
									if((chosenMenuInfo.amount = takeAmount()) > 0) {
										if(sendRequest(option == 1 ? loadingAuthWithVirtualCard : loadingAuthWithCard, loadingInfo())) {
											showCommissionAmountInfos();
											if(sellLoadingProduct(loadingBarcode, chosenMenuInfo.text, chosenMenuInfo.amount)) {
												// After the sale, the card the host reported and the
												// menu number are written as item data.
												Itmdc.IDC_write('k', 0, 4, loadingVariables.usedCardNumber, 0, 0L);
												Itmdc.IDC_write('k', 0, 5, chosenMenuInfo.menuNo + "", 0, 0L);
												panel.clearLink("iSLEM BASARILI...\nODEMEYLE DEVAM EDiNiZ !", 3, true, true, Color.green);
												ret = true;
											}
										}	
									}
								}
							}
						}
					}
				}
			}

			if(!ret) {
				if (loadingVariables.sendFinalMessage) { sendRequest(finalLoadingInfo, summaryLoadingInfo()); }

				clearFields();
				
				GdTndrs temp = new GdTndrs();
				ret = temp.abortProcess() == 0;
				// After a successful abort, the next event is redirected to event.alt.
				if(ret) { event.nxt = event.alt; }
				
			}					
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		modalOperationstarted = false;
		return ret;
	}
	
	private void showCommissionAmountInfos()
	{
		// Lists the commission per payment method from the last loading reply. A combined number
		// is used directly as the mt_menu_txt index, and smaller numbers use the tnd text. Amounts
		// are in hundredths: 250 is passed as 2.5 to checkValueAndFormat, and the dot becomes a
		// comma. Nothing is shown when no commission came back.
		String text = "";
		try {
			for(int i = 0; i < loadingVariables.commissionAmounts.size(); i++)
			{
				try {	
					
					CommissionInfo ci = loadingVariables.commissionAmounts.get(i);				
					if (ci.paymentNumber >= 100)
					{
						text += " * " + mt_menu_txt[ci.paymentNumber].substring(0, 20).trim();
					}
					else
					{
						text += " * " + tnd[ci.paymentNumber].text.trim(); 
					}				
									
					String amount = GdRegis.checkValueAndFormat((ci.commissionAmount / 100.0) + "", '.').replace('.', ',');
					text += " : " + amount + " TL\n";					
				} catch (Exception e) {
					
				}
			}
			
			if (text.length() > 0)
			{
				text = "\n \n" 
						+ center("ODEME YONTEMLERiNE GORE", 50, ' ') 
						+ "\n" 
						+ center("ALINACAK KOMiSYON TUTARLARI :", 50, ' ') 
						+ "\n \n \n" 
						+ text;
				GdPos.Popup_Display(text);
			}			
		} catch (Exception e) {
			
		}
	}
	
	private int takeAmount()
	{
		// Returns the chosen amount in hundredths, or 0 on cancel, which stops the loading.
		String methodName = "takeAmount";
		
		int ret = 0;
		try {
			LogMethodNameOnStart(methodName);

			Vector amounts = new Vector();
			for (int i = 0; i < loadingAmountInfos.size(); i++)
			{
				String amount = GdRegis.checkValueAndFormat((loadingAmountInfos.get(i).intValue() / 100.0) + "", '.').replace('.', ',');
				amounts.add(amount + " TL YUKLEME TUTARI");
			}
			
			int choose = takeStepInfo("TUTAR SE\u00c7\u0130N\u0130Z : ", amounts) - 1;
			
			if (choose < 0) { panel.clearLink(INTERRUPTED, 1); }
			else { ret = loadingAmountInfos.get(choose).intValue(); }

			LogMethodNameOnFinish(methodName);


		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	private boolean takeVirtualLoadingCard()
	{
		// Reads a virtual card number of up to VCMaskLength characters, typed and confirmed with
		// key 13. The exact length is enforced only when SNLH enabled controlVCLength.
		String methodName = "takeVirtualLoadingCard";
		
		boolean ret = false;
		try {
			String screenMsg = "\n \nYUKLEME YAPILACAK SANAL KARTA\nAiT NUMARAYI GiRiNiZ...";
			String headMsg = "SANALKART iSLEM KODU";
			int inputMaxLength = VCMaskLength;
			
			LogMethodNameOnStart(methodName);
			
			int retScreen; 
			while (true) {
				
				Thread.sleep(600);
				AlphaNumericDlg msgDlg = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				
				msgDlg.block = true;
				msgDlg.show("");

				dspLine.init("").show(1);
				
				retScreen = controlScreenInput();
				if (retScreen == -2) {
					break;
				}
				else if (retScreen == -1)
				{
					continue;
				}

				if (input.pb.trim().length() == 0) {
					panel.clearLink(EMPTY_ENTRY, 1);
					continue;
				}
				else if (input.key != 13)
				{
					panel.clearLink(KEYBOARD_ENTRY_ALLOWED, 1);
					continue;
				}
				else
				{
					String value = input.pb.trim();
					ErrorLog(headMsg + " - Girilen Deger : " + value);
										
					if (controlVCLength && value.length() != inputMaxLength) {
						panel.clearLink("SADECE " + inputMaxLength + " HANE GiRiS\nYAPABiLiRSiNiZ !", 1);
					}
					else {
						loadingVariables.enteredCardNumber = value;
						Thread.sleep(600);						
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
	
	private boolean takeLoadingCard()
	{
		// Reads a physical card of up to 20 characters while the reader listens. A typed entry
		// confirmed with 13 is refused unless customerCardManuelInput is set, and no length is
		// enforced.
		String methodName = "takeLoadingCard";
		
		boolean ret = false;
		try {
			String screenMsg = "\n \n \nYUKLEME YAPILACAK KARTI OKUTUNUZ...";
			String headMsg = "Yukleme Kart No :";
			int inputMaxLength = 20;
			
			LogMethodNameOnStart(methodName);
						
			int retScreen; 
			while (true) {
				
				Thread.sleep(600);
				AlphaNumericDlg msgDlg = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				
				ykbpos.StartListening();
				msgDlg.block = false;
				msgDlg.show("");
				
				ykbpos.StopListening(true);
				dspLine.init("").show(1);
				
				retScreen = controlScreenInput();
				
				if (retScreen == -2) {
					break;
				}
				else if (retScreen == -1)
				{
					continue;
				}

				if (input.pb.trim().length() == 0) {
					panel.clearLink(EMPTY_ENTRY, 1);
					continue;
				}
				else if (!customerCardManuelInput && input.key == 13)
				{
					panel.clearLink(KEYBOARD_ENTRY_ERROR, 1);
					continue;
				}
				else
				{
					loadingVariables.enteredCardNumber = input.pb.trim();
					ErrorLog(headMsg + " - Girilen Deger : " + loadingVariables.enteredCardNumber);
										
					Thread.sleep(600);
					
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
	
	private int takeOption(int option)
	{
		// A menu option of 1 or 2 is returned as it is. Option 0 asks the cashier and returns 1
		// for a virtual card, 2 for a physical card, or 0 on cancel.
		String methodName = "takeOption";
		
		int ret = 0;
		try {
			LogMethodNameOnStart(methodName);

			if(option == 0) {
				Vector menu = new Vector();
				menu.add("SANAL KART YUKLEME");
				menu.add("KART YUKLEME");
				
				int choose = takeStepInfo("MENU SECiMi : ", menu);
				if (choose < 1) {
					panel.clearLink(INTERRUPTED, 1);
				}
				else {
					ret = choose;
				}
			} else {
				ret = option;
			}
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
				
		return ret;
	}
	
	private boolean showLoadingMenus()
	{
		// Lists the menu texts in loadingMenuInfos order and turns the 1-based choice into an
		// index.
		String methodName = "showLoadingMenus";
		
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			Vector menu = new Vector();
			for (int i = 0; i < loadingMenuInfos.size(); i++)
			{
				menu.add(loadingMenuInfos.get(i).text);
			}
			
			int choose = takeStepInfo("MENU SECiMi : ", menu) - 1;
			if (choose < 0) { panel.clearLink(INTERRUPTED, 1); }
			else { chosenMenuInfo = loadingMenuInfos.get(choose); ret = true; } 
			
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}	

	private boolean checkLoadingParameters()
	{
		// All four loading parameters must be set and both barcodes must resolve to products of
		// type AD; otherwise a parameter error is shown.
		boolean ret = false;
		try {
			if (loadingMenuInfos.size() > 0 && 
				loadingBarcode.length() > 0 && 
				loadingAmountInfos.size() > 0 &&
				commissionBarcode.length() > 0 &&
				checkLoadingProduct(loadingBarcode) &&
				checkLoadingProduct(commissionBarcode)
				) {
				ret = true;
			}
			
			if (!ret)
			{
				panel.clearLink("PARAMETRE HATASI !\niSLEM BASLATILAMIYOR...", 1);
			}
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	private boolean checkLoadingProduct(String product)
	{
		// The barcode is padded with spaces to 16 characters by leftFill. It must not be a special
		// EAN, must be found by src_plu and must have ptyp AD. plu is reset before and after the
		// lookup, so no product stays loaded.
		String methodName = "checkLoadingProduct";
		
		boolean ret = false;
		try {
			product = product.trim();
			if (product.length() > 0)
			{
				String barcode = leftFill(product, 16, ' ');
				plu = new Itemdata();
				if (GdPrice.ean_special('P', barcode) == null) {
					if (GdPrice.src_plu(barcode) == 0) {
						if (plu.ptyp.equals("AD")) {
							ret = true;
						}
					}
				}
					
				plu = new Itemdata();
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	private boolean takeMoneyCard()
	{
		// The customer card is optional: an empty entry confirmed with 13 succeeds without a card.
		// A given card must have 16 characters and is stored, through v2v when encrypted, in
		// moneyCardNumber, tra.number and cus.number, which createPreMessage later sends.
		String methodName = "takeMoneyCard";
		
		boolean ret = false;
		try {
			String screenMsg = "MEVCUT iSE MONEY CLUB KARTINIZI\n" + "VEYA MONEY BONUS KARTINIZI OKUTUNUZ.\n" + "MUSTERi KARTINIZ MEVCUT DEGiL\n" + "iSE BOS GECEBiLiRSiNiZ.\n" + " \n";
			String headMsg = "Musteri Kart No :";
			int inputMaxLength = 16;
			
			LogMethodNameOnStart(methodName);
			
			int retScreen; 
			while (true) {
				Thread.sleep(600);
				AlphaNumericDlg msgDlg = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				
				ykbpos.StartListening();
				msgDlg.onlyNumericEntry = true; // Klavyeden Manuel Rakam Girisi Serbest !
				msgDlg.show("");
				
				ykbpos.StopListening(true);
				dspLine.init("").show(1);
				
				retScreen = controlScreenInput();
				if (retScreen == -2) {
					break;
				}
				else if (retScreen == -1)
				{
					continue;
				}

				if (input.key == 13 && input.pb.trim().length() == 0) {
					ErrorLog("Musteri Karti Ekrani Bos Gecildi...");
					ret = true;
					break;
				}
				else if (!customerCardManuelInput && input.key != 19789 && input.key != 20303)
				{
					panel.clearLink(KEYBOARD_ENTRY_ERROR, 1);
					continue;
				}
				else
				{
					String customerCardID = input.pb.trim();	
					
					if(customerCardID.length() != inputMaxLength) {  panel.clearLink("KART NUMARASI " + inputMaxLength + " HANE OLMALIDIR !", 1); }
					else {
						moneyCardNumber = tra.number = cus.number = encrypted ? v2v(customerCardID) : customerCardID;
						// Masked to the first 6 and last 4 digits for the log only, after the
						// stored value was assigned.
						customerCardID = customerCardID.substring(0, 6) + "******" + customerCardID.substring(12, 16);
						
						ErrorLog(headMsg + " - Girilen Deger : " + customerCardID);
						
						Thread.sleep(600);			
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
	
	private boolean takeCustomerCard()
	{
		// Reads the card for a customer sale; typed entry is refused unless
		// customerCardManuelInput is set or the key is 19789. No length is checked here, because
		// controlCusSaleCard later checks the number the host returns.
		String methodName = "takeCustomerCard";
		
		boolean ret = false;
		try {
			String screenMsg = " \n \nFiZiKSEL KARTINIZI MSR'DAN OKUTUNUZ.\n \n";
			String headMsg = "Musteri Kart No :";
			int inputMaxLength = 20;
			
			LogMethodNameOnStart(methodName);
						
			int retScreen; 
			while (true) {
				Thread.sleep(600);
				AlphaNumericDlg msgDlg = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				
				msgDlg.onlyNumericEntry = true; 
				msgDlg.show("");
				
				dspLine.init("").show(1);
				
				retScreen = controlScreenInput();
				if (retScreen == -2) {
					break;
				}
				else if (retScreen == -1)
				{
					continue;
				}

				if (input.pb.trim().length() == 0) {
					panel.clearLink(EMPTY_ENTRY_ERROR, 1);
					continue;
				}
				else if (!customerCardManuelInput && input.key != 19789)
				{
					panel.clearLink(KEYBOARD_ENTRY_ERROR, 1);
					continue;
				}
				else
				{
					enteredCusSaleCardNumber = input.pb.trim();
					ErrorLog(headMsg + " - Girilen Deger : " + enteredCusSaleCardNumber);
					
					Thread.sleep(600);
					panel.clearLink("KART BiLGiSi ALINDI.\nKART NUMARASI SORGUSU\niCiN GiRiS'E BASINIZ...", 3, true, true, Color.green);
					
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
	
	private boolean sellLoadingProduct(String barcode, String text, int amount)
	{
		// Sells one loading item. The product found for the barcode is copied, its text kept
		// unless blank (then the menu text is used), the price set to the amount and the quantity
		// to 1. Success needs itm_line to return 0 with a non-zero tra.amt, and a positive code is
		// shown as an info message. plu and itm are emptied afterwards, and a failure sets loading
		// error 4.
		String methodName = "sellLoadingProduct";
		
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
						
			plu = new Itemdata();
			itm = new Itemdata();
			
			if(GdPrice.src_plu(leftFill(barcode, 16, ' ')) == 0) {
				itm = plu.copy();
				itm.text = itm.text.trim().length() > 0 ? itm.text : text;
				itm.price = amount;
				itm.qty = 1;
				
				tra.mode = 1;
				itm.link = 0;
				int sold = GdSales.itm_line();

				if (sold == 0 && tra.amt != 0) {
					ErrorLog("Urun Satisi Yapildi...");
					tra.mode = 1;
					flag_kasi = flag_aratop_kont = true;
					dspLine.init(Mnemo.getText(24)).upto(20, editMoney(0, tra.amt)).show(2);
					cusLine.init(tnd[0].symbol).upto(20, editMoney(0, tra.amt)).show(0);
					
					ret = true;
				}
				else {
					ErrorLog("Urun Satisi Yapilamadi...");
					if (sold > 0) { panel.clearLink(Mnemo.getInfo(sold), 1); }
				}
			}	
			
			plu = new Itemdata();
			itm = new Itemdata();
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		if(!ret) {
			loadingVariables.errorCode = 4;
		}
		
		return ret;
	}
	
	protected boolean sellCommissionProduct()
	{
		// Sells the commission product as a new transaction, but only when tra.mode is 1, the
		// commission barcode is valid and commissionAmount is positive.
		String methodName = "sellCommissionProduct";
		
		boolean ret = false;
		try {
			if (tra.mode == 1 && commissionBarcode.length() > 0 && checkLoadingProduct(commissionBarcode)) {
				
				if (commissionAmount > 0) {
					LogMethodNameOnStart(methodName);
					
					int temp = commissionAmount;
					String menuNo = leftFill(chosenMenuInfo.menuNo + "", 16, ' ');					
					// The reference is store in 4 characters, register in 3, the previous
					// transaction number in 4 and the date in 6, which makes 17, padded to 18. It
					// is written together with the menu number after a successful sale.
					String originalBarcode = leftFill((editNum(ctl.sto_nbr, 4) + editKey(ctl.reg_nbr, 3) + editNum(ctl.tran - 1, 4) + editNum(ctl.date, 6)), 18, ' ');					
					// tra_clear runs between saving and restoring commissionAmount, so the amount
					// survives the reset.
					GdTrans.tra_clear();					
					commissionAmount = temp;
					
					int sts;
					int line = event.nxt;
					event.base = event.read(line);
					input.init(0, event.max, event.min, event.dec);
					line = event.next(line);
					// Walks the event chain until a line with key 13. There, the commission
					// barcode is fed as input and actions run until one returns a status of 0 or
					// more. If no such line exists, nothing is sold.
					while (event.key > 0)	{						
						// SATIS ADIMI TAMAMLANDI GECIS ADIMINDA
						if (event.key == 13) {							
							input.reset(commissionBarcode);
							sts = -1;
							
							commissionSaleFlow = true;
							while (sts < 0) {
								line = event.next(line);
								sts = Action.group[event.act / 10].exec();
							}
							commissionSaleFlow = false;
							
							ErrorLog("Komisyon Urunu Satisi Yapildi mi : " + sts + ", Fis Tutari : " + tra.amt);
							// Success needs status 0 and a positive amount; a positive status
							// shows its info text instead.
							if (sts == 0 && tra.amt > 0) {
								ret = true;							
								Itmdc.IDC_write('k', 0, 6, menuNo + ":" + originalBarcode, 0, 0L);
								panel.innerVoice(25);
								panel.innerVoice(24);
							}
							else if (sts > 0) { panel.clearLink(Mnemo.getInfo(sts), 1); }
							break;
						}
						line = event.next(line);
					}
					
					if(!ret) { panel.innerVoice(11); }
					LogMethodNameOnFinish(methodName);
				}
			}			
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		// Cleared on every exit, so one calculation never sells a commission twice.
		commissionAmount = 0;
		return ret;
	}
	
	protected boolean checkLoadingPayment()
	{
		String methodName = "checkLoadingPayment";
		
		boolean ret = false;
		try {
			// The entered amount must equal tra.amt exactly. An empty entry confirmed with 13
			// stands for tra.bal, and input that cannot be parsed gives -1.
			if (tra.amt != checkEnteredAmount())
			{
				String amount = GdRegis.checkValueAndFormat((tra.amt / 100.0) + "", '.').replace('.', ',');
				panel.clearLink("ODEME TUTARI " + amount + " TL\nOLMALIDIR !", 1);
			}
			else
			{
				ret = true;
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	protected void calculateCommissionAmount()
	{
		// Picks the commission for the current tender from the last loading reply. With an option,
		// it needs a combined number of 100 or more whose parts match tnd and the option modulo
		// 10; without one, a number below 100 equal to tnd. The first match wins, and no match
		// leaves 0.
		String methodName = "calculateCommissionAmount";
		try {
			commissionAmount = 0;
			for(int i = 0; i < loadingVariables.commissionAmounts.size(); i++)
			{
				CommissionInfo ci = loadingVariables.commissionAmounts.get(i);
				boolean found = false;			
				
				if (itm.tr_iTenderOption > 0)
				{
					if (ci.paymentNumber >= 100 && itm.tnd == ci.paymentNumber / 10 && itm.tr_iTenderOption % 10 == ci.paymentNumber % 10)
					{
						found = true;
					}
				}
				else
				{
					if (ci.paymentNumber < 100 && itm.tnd == ci.paymentNumber)
					{
						found = true;
					}
				}
								
				if (found)
				{
					commissionAmount = ci.commissionAmount;
					break;
				}
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}	
	}
	
	private long checkEnteredAmount()
	{
		String methodName = "checkEnteredAmount";
		
		long amount = -1;
		try {

			String value = input.pb.trim();
			if (value.length() == 0 && input.key == 13) {
				amount = tra.bal;
			} else {
				amount = Long.parseLong(value);
			}

		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return amount;
	}
	
	//*******************************************************************************//
	//////////////////////////// Ortak POS Operations
	//*******************************************************************************//	
	
	protected void checkPosPaymentFlow(int errorCode)
	{
		String methodName = "checkPosPaymentFlow";
		try {
			// Steps the common-POS handover. The first call sets takePosPayment and feeds 1 when
			// flag_top_urun_ind is set; the second, with both flags set, clears forwardToPos and
			// feeds 1. After that, the first call with errorCode 0 waits for the amount, and any
			// other call ends the flow by setting posPaymentInfo to null. With posPaymentInfo
			// null, the call ends in the catch.
			if (posPaymentInfo.forwardToPos && posPaymentInfo.takePosPayment)
			{
				ErrorLog("Moneypay Kart Odemesi - Otomatik Ortak POS'a Yonlendiriliyor...");
				posPaymentInfo.forwardToPos = false;
				input.reset("1");
				panel.innerVoice(249);
			}
			else if (posPaymentInfo.takePosPayment) {
				if (errorCode == 0 && posPaymentInfo.countOfTry++ == 0)
				{
					ErrorLog("Moneypay Kart Odemesi - Ortak POS Tutar Bekleniyor...");
				}
				else {
					ErrorLog("Moneypay Kart Odemesi - Ortak POS Akisi Sonlandi : " + errorCode);
					posPaymentInfo = null;
					panel.innerVoice(11);
				}
			}
			else if (posPaymentInfo.forwardToPos)
			{
				ErrorLog("Moneypay Kart Odemesi - Ortak Pos'a Yonlendirme Ilk Adim...");
				posPaymentInfo.takePosPayment = true;				
				if(flag_top_urun_ind) { input.reset("1"); }
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}
	
	
	//*******************************************************************************//
	//////////////////////////// Etc 
	//*******************************************************************************//
	
	protected void printSlips(boolean newDocument)
	{
		String methodName = "printSlips";
		try {
			// Prints each non-blank slip as 40-character lines between blank lines, each slip in
			// its own non-fiscal receipt when newDocument is set. A 95-character slip, for
			// example, prints as lines of 40, 40 and 15. The list is replaced afterwards, even
			// after a print error.
			if (slipInfos.size() == 0)
			{
				return;
			}
			LogMethodNameOnStart(methodName);
			int j;
			for (j = 0; j < slipInfos.size(); j++)
			{
				String tempMessage = slipInfos.get(j);
				if (tempMessage.trim().length() == 0)
				{
					continue;
				}
				
				if (newDocument)
				{
					fpManager.BeginNonFiscalReceipt();
				}				
				
				prtLine.init("").type(3);
				int count = (int) Math.ceil(tempMessage.length() / 40.0);
				String[] lines = new String[count];
				for (int i = 0; i < count; i++)
				{
					if (i == count - 1)
					{
						lines[i] = tempMessage.substring(i * 40, tempMessage.length());
					}
					else
					{
						lines[i] = tempMessage.substring(i * 40, (i + 1) * 40);
					}
				}
				
				for (int i = 0; i < lines.length; i++)
				{
					prtLine.init(lines[i]).type(3);
				}
				
				prtLine.init("").type(3);
				
				if (newDocument)
				{
					fpManager.closeTransaction();
				}				
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		slipInfos = new ArrayList();
	}
}
