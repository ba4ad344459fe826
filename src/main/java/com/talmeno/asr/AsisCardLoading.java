/*
 * Runs three card operations against a central host for a store register: a balance query, a card
 * load (top-up) and combining a customer number with a card. Each operation points UsingStep at
 * one Parameters record, whose type letter, sequence slot, retry counts and timeouts shape every
 * message; ReadParameterFile can tune these from P_REGASK.DAT. AllCardProcesses sends a
 * tilde-separated request through CreateLCSMessages. ControlLCSMessage then parses the reply and,
 * while the host sends commands that the D10 POS device answers, resends the request with those
 * answers appended. SetReasonCode keeps the first failure code, and SendFinalInfoMessage reports
 * the outcome to the host without waiting for a reply. A load sells a product first and then asks
 * the host to approve it; CancelPaymentOnLoading can reverse the payment afterwards.
 */
package com.talmeno.asr;

import apiresources.D10Response;

import com.talmeno.eftpos.D10Pos;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Keeps one operation's state in instance fields that the UI methods, the message builders and the
 * reply parser all share, so only one card operation may run at a time. The static fields are also
 * written by background reader threads.
 */
public class AsisCardLoading extends Basis {
	/**
	 * Cashier-facing texts shown through panel.clearLink or MsgDlg; several are concatenated with
	 * GIVE_UP_MESSAGE to tell the cashier how to quit.
	 */
	final String NO_POS_ANSWER = "POS CiHAZINDAN CEVAP ALINAMADI !";
	final String CARD_BALANCE_REQUEST_MESSAGE = "BAKiYE SORGULAMA YAPILACAK KARTI\nPOS CiHAZINA OKUTMAK iCiN\nGiRiS TUSUNA BASINIZ.";
	final String CARD_BALANCE_ERROR = "BAKiYE BiLGiSi iLETiLMEDi";
	final String EOT_MESSAGE = "\n iSLEM SONLANDIRILDI !";
	final String GIVE_UP_MESSAGE = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
	final String PHONE_NUMBER_MESSAGE ="CEP NO BiLGiSiNiN GiRiSiNi YAPIP\n GiRiS TUSUNA BASINIZ.";
	final String MONEY_CLUB_MESSAGE ="MONEY CLUB KARTINIZI\nPOS CiHAZINDAN\n VEYA\n MSR\u2019DAN OKUTABiLiRSiNiZ.";
	final String CARD_COMBINE_OTP_MESSAGE = "iSLEME DEVAM ETMEK \u0130C\u0130N\nCEP TELEFONUNA iLETiLEN\nONAY KODUNUN GiRiSiNi   YAPINIZ.";
	final String NO_CONNECTION_WITH_HQ = "MERKEZLE BAGLANTI SAGLANAMADI !";
	final String NO_AUTH_FROM_HQ = "MERKEZDEN ONAY ALINAMADI !";
	final String NO_AUTH_FROM_HQ_TRY_COUNT = "TANIMLI S\u00dcRE \u0130\u00c7ER\u0130S\u0130NDE\n CEVAP ALINAMADI";
	final String ZERO_AMOUNT_ERROR_MESSAGE = "HATALI TUTAR !\n0 TL iLE iSLEM YAPILAMAZ !";
	final String PAYMENT_AND_RECEIPT_AMOUNT_NOT_EQUAL = "YUKLEME TUTARI iLE ODEME TUTARI\nARASINDA FARK MEVCUT. YUKLEME TUTARI\niLE ODEME TUTARI AYNI OLMALIDIR.";
	final String LOADING_PRODUCT_DEFINE_ERROR = "YUKLEME URUN BARKODU\nTANIMLAMA HATASI";
	final String POINT_QUERY_MESSAGE = "KART YUKLEME TAMAMLANDI.\nPUAN SORGULAMA YAPILACAKTIR.";
	/**
	 * Set only by a parameter line whose key is MASKKM; it enables the retry prompt with a canned
	 * command response in CheckProcessSituation.
	 */
	boolean simulationReady= false;
	/**
	 * Every accepted parameter key must start with this prefix, and the same text starts every
	 * host message tag, e.g. MASK + "Y" + "0" gives MASKY0 for the first loading request.
	 */
	final String PARAMETER_KEY = "MASK";
	final String PARAMETER_FILE_PATH = "P_REGASK.DAT";
	final String LCS_MESSAGE_HEADER = PARAMETER_KEY;
	/**
	 * These codes are used both ways: as the D field the host returns in ProcessSituation, and as
	 * the reason code sent back in the final D field.
	 */
	final String PROCESS_OK = "0";
	final String PROCESS_ERROR_HQ = "1";
	final String PROCESS_ERROR_DENIED = "2";
	final String PROCESS_ERROR_TRY_COUNT = "3";
	final String PROCESS_ERROR_WRONG_COMMAND = "4";
	final String PROCESS_ERROR_POS = "5";
	final String PROCESS_PRE_APPROVED = "6";
	final String PROCESS_ERROR_CASHIER = "7";
	/**
	 * Per-operation message settings: the type letter goes into every tag, SeqNo selects the lSEQ
	 * sequence slot, and the retry counts and timeouts drive the resend loop in CreateLCSMessages.
	 * The defaults are one try and 15 seconds.
	 */
	class Parameters {
		String ProcessName ="";
		String LCSMessageType = "";
		/**
		 * Slot index handed to lSEQ.getSeqNo when building the Q field and to lSEQ.setSeqNo when a
		 * reply carries one.
		 */
		int SeqNo = 0;
		/**
		 * The request count applies to the first message (index "0"); the situation count applies
		 * to follow-up messages. A value of 1 means a single attempt with no resend.
		 */
		int LCSRequestTryAgainCount = 1;
		int LCSSituationTryAgainCount = 1;
		
		int OTPTryAgainCount = 1;
		int RequestTimeout = 15;
		int SituationTimeout = 15;
		Parameters(String name, String type, int seqNo) {
			ProcessName = name; LCSMessageType = type; SeqNo = seqNo;			
		}
	}
	/**
	 * Null after ClearFieldsTemporary; it must be set before AllCardProcesses or
	 * SendFinalInfoMessage, since both read its fields.
	 */
	Parameters UsingStep;
	/**
	 * Type letters Y, B and K select the loading, balance and combine flows in
	 * CheckProcessSituation, SendFinalInfoMessage and ControlLCSMessage.
	 */
	Parameters Loading = new Parameters("YUKLEME","Y",26);
	Parameters BalanceQuery = new Parameters("BAKiYE SORGU","B",27);
	Parameters Matching = new Parameters("KART B\u0130RLE\u015eT\u0130RME","K",29);
	String UsedCardNumberOnLoading = "";
	/**
	 * Static so that the getMoneyCardData thread can fill it while getCusNumber waits on the
	 * dialog; isCustomer also reuses it.
	 */
	static String cardNo = "";
	/**
	 * A reader thread clears this when it finishes and finds no modal dialog open, so the caller
	 * skips showing a dialog that nothing would close.
	 */
	static boolean showPanel = true;
	String ProcessSituation = "";
	String CashierMessage = "";
	String CommandRequest = "";
	String CommandResponse="";
	String ProcessType = "";
	/**
	 * Value of the E field in the last reply; "0" makes ControlLCSMessage count one forwarded
	 * balance query for ForwardBalanceQuery to run.
	 */
	String ForwardBalanceQuery = "";
	int countBalanceQuery = 0;
	/**
	 * -1 means the last reply had no B field or a non-numeric one; checkCardBalance then shows an
	 * error instead of a balance.
	 */
	int Balance = 0;
	/**
	 * Turned on whenever a request goes out and off after the final message, so a final message is
	 * sent only after at least one request.
	 */
	boolean SendFinalMessage = false;
	String PaymentName = "";
	/**
	 * Set by CheckProcessSituation when POS answers to host commands must be sent back;
	 * ControlLCSMessage loops while it is true.
	 */
	boolean SendCommandResponseAgain = false;
	/**
	 * Empty means success; SetReasonCode only fills it while empty, so the first recorded failure
	 * is the one reported.
	 */
	String ReasonCodeOfCompletedProcess = "";
	
	String SlipInfo = "";
	/**
	 * Slip texts from host replies, queued until PrintSlipDocuments prints and then replaces the
	 * list.
	 */
	Vector SlipInfosToPrint = new Vector();
	
	
	/**
	 * Catalog number that isThisAsisCardLoading compares with tr_tra_catalog.
	 */
	final int LOADING_NUMBER = 94;
	/**
	 * Barcode from a MASKTT line; when it names a valid product, the loading menu offers a first
	 * entry where the cashier types the amount.
	 */
	String LoadingItemBarcodeOnManuelEntry = "";
	class LoadingItemsInfo {
		String Text = "";
		String Barcode = "";
		int Amount = 0;
		String DeptNo = "";
	}
	/**
	 * Fixed-amount loading products from MASKT<hex> lines, in file order; LoadingMenuInfos offers
	 * only those whose product has a positive price.
	 */
	Vector FixedLoadingItems = new Vector();
	/**
	 * After a menu choice this refers to the same object held in FixedLoadingItems, so writes to
	 * Amount and DeptNo also change that list entry.
	 */
	LoadingItemsInfo ChosenLoadingItem = new LoadingItemsInfo();
	boolean AnyLoadingItemSold = false;
	boolean LoadingProcessOK = false;
	String LoadingPaymentName = "";
	/**
	 * CancelPaymentOnLoading treats 1 as a cash payment (drawer opened) and 10 as a card payment
	 * (card cancel); for any other number it only shows the closing message. The sub number is
	 * appended in the T field only when above zero.
	 */
	int LoadingPaymentNumber = 0;
	int LoadingSubPaymentNumber = 0;
	/**
	 * Batch limits for SendCommandsToPOS: at most this many commands per POS call, and
	 * MaxCommandsLength caps the joined batch text. A MASKKB line can change the count.
	 */
	int MaxCommandsToExecute = 4;
	int MaxCommandsLength = 490;
	String MoneyCardNumber = "";
	int StanNumber = 0;
	boolean isActive = true;
	static boolean isCustomerSaleActive = true;

	/**
	 * Handshake flags shared with the reader threads; each thread sets its flag back to true once
	 * its POS read returns or fails.
	 */
	static boolean blockPosInfo = true;
	static String cardData = "";

	static boolean blockPosCardInfo = true;
	static boolean cardNoFromPos = false;
	String OTPPassword = "";
	/**
	 * Values of every F field in the last reply, in order; after a successful load each one is
	 * written to IDC.
	 */
	List<String> agreementNumber = new ArrayList<String>();

	public AsisCardLoading() {
	}
	/**
	 * Resets the per-step state; ClearFieldsPermanent also resets the transaction-wide state and
	 * then calls this.
	 */
	public void ClearFieldsTemporary() {
		UsingStep = null;
		ReasonCodeOfCompletedProcess = "";
		UsedCardNumberOnLoading = "";
	}
	public void ClearFieldsPermanent() {
		SlipInfosToPrint = new Vector();
		ChosenLoadingItem = new LoadingItemsInfo();
		AnyLoadingItemSold = false;
		LoadingProcessOK = false;
		MoneyCardNumber = "";
		OTPPassword="";
		StanNumber = 0;
		ClearFieldsTemporary();
	}
	// d10pos kullaniliyorsa kart UID bilgisi POS'tan alinir
	public String getUID(){
		// The UID stays null when D10 is disabled or the call throws; every such case, and an
		// empty answer, records PROCESS_ERROR_POS for the final message.
		String UID= null;
		try{
			if(D10Pos.configuration.isD10enabled()){
				UID = D10PosOperations.d10PosOperations.SocialCardResponse(d10Pos.messagges.GetAsisCardUID(ykbpos.getTimeOut("ASK")), true);
			} 
		} catch (Exception e){
			ErrorLog(e);
			UID=null;
		}
		if(UID==null || UID.length()==0) {
			SetReasonCode(PROCESS_ERROR_POS);
		}
		return UID;
	}
	
	
	// d10pos kullaniliyorsa komutlar POS'a gonderilir
		public String getData(String message){
			String data= null;
			try{
				if(D10Pos.configuration.isD10enabled()){
					data = D10PosOperations.d10PosOperations.SocialCardResponse(d10Pos.messagges.SendAsisCardCommand(message), false);
				} 
			} catch (Exception e){
				ErrorLog(e);
				data=null;
			}
			if(data==null || data.length()==0) {
				SetReasonCode(PROCESS_ERROR_POS);
			}
			return data;
		}
	

	/**
	 * 99 is the failure return used by the int-returning flows in this class; callers only see it
	 * and the message.
	 */
	public int disabledInfo() {
		panel.clearLink("KULLANIMI KAPATILMISTIR", 1);
		return 99;
	}
	
	
	/**
	 * "1" asks for a phone number and "2" for a customer card number; any other choice yields "",
	 * which combineMoneyClubAndAsisCard treats as abort.
	 */
	protected String getCusInfo(String secim) {
		String cusınfo="";
		if (secim.equals("1")) {
			cusınfo = getPhoneNumber();
		}else if(secim.equals("2")) {
			cusınfo = getCusNumber();
		} 
		return cusınfo;
	}

	/**
	 * Gets a numeric customer card number either typed by the cashier (accepted on key 19789) or
	 * read on the POS by a background thread, repeating until one is valid or the cashier leaves
	 * with key 27. Returns "" on cancel, on an empty POS read or on any exception.
	 */
	protected String getCusNumber() {
		String cusNo = "";
		try {
			// Both values must be cleared before the reader thread starts, or a number from an
			// earlier call would be taken as a fresh POS read.
			cardNoFromPos = false;
			cardNo= "";
			ErrorLog(" + getCusNumber()");
			do {
				blockPosCardInfo= false;
				MsgDlg msgDlg = new MsgDlg(MONEY_CLUB_MESSAGE+GIVE_UP_MESSAGE, "MONEY CLUB");
				input.reset("");
				input.init(0, 20, 20, 0);
				msgDlg.setName("asisMoneyCard");
				new Thread(this::getMoneyCardData).start(); // the money card read on the POS closes the dialog
				msgDlg.show("");
				try {
					// The acknowledgement is sent after the dialog closes by either path; its
					// failures are only logged.
					ykbpos.SendAck(4);
				} catch (IOException e2) {
					ErrorLog(e2);
				} catch (Exception e1) {
					ErrorLog(e1);
				}
				// The reader thread sets cardNoFromPos only after closing the dialog, so this
				// pause gives it time to do that before the flag is read.
				try {Thread.sleep(3000);}catch(Exception e1){}
				// cusNo is filled only from typed input on key 19789 or from a POS read; plain
				// Enter leaves it as it was.
				if (input.key == 19789){
					cusNo=input.pb;
				}else if (cardNoFromPos) {
					cusNo=cardNo;
				}
				// A non-numeric number clears cardNoFromPos so the loop asks again; an empty POS
				// read ends the whole call with "".
				if(input.key == 19789
						||  cardNoFromPos) {
					if (cusNo.length() == 0) {
						ErrorLog("Money CLub Numarasi bos Girildi...");
						if(cardNoFromPos) {
							panel.clearLink(NO_POS_ANSWER, 1);
							return "";
						}else {
							panel.clearLink("MONEY CLUB BiLGiSi BOS GECiLEMEZ", 1);
							input.reset("");
						}
					} else if (!Code128Barcodes.isNumeric(cusNo)) {
						ErrorLog("Money CLub Numarasi Hatal\u0131 Girildi...");
						panel.clearLink("MONEY CLUB NO GiRiSi HATALI YAPILDI", 1);
						input.reset("");
						cardNoFromPos = false;
					}
				}else if(input.key == 13 && (cusNo==null||cusNo.length()==0)){
					// Loop exit: key 19789 breaks at once; otherwise the loop ends on key 27 or
					// once a POS read has been accepted.
					panel.clearLink("MONEY CLUB BiLGiSi BOS GECiLEMEZ", 1);
					input.reset("");
				}
				if(input.key == 19789){
					break;
				}
			} while (input.key != 27 && !cardNoFromPos);
			// Cancelling with key 27 ends here with "", whatever was entered before.
			if (input.key == 27) {
				ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
				panel.clearLink(EOT_MESSAGE, 1);
				input.reset("");
				return "";
			}
			ErrorLog(" - getCusNumber()");
			return cusNo;
		} catch (Exception e) {
			ErrorLog("beklenmeyen bir hata olustu");
			ErrorLog(e);
			panel.clearLink(EOT_MESSAGE, 1);
			return "";
		}

	}
	
	/**
	 * Reads a mobile number that must be exactly 11 digits and start with "05", such as
	 * 05551234567. Key 11 clears the field, key 27 cancels and returns "", and any other key
	 * redisplays the dialog with the text typed so far.
	 */
	protected String getPhoneNumber() {
		String telNo = "";
		try {
			ErrorLog(" + getPhoneNumber()");
			// Used both as the input field's maximum length and as the exact length the validation
			// demands.
			int telNoLength = 11;
			input.reset("");
			input.init(0, 20, telNoLength, 0);
			do{
				MsgDlg msgDlg = new MsgDlg( PHONE_NUMBER_MESSAGE+GIVE_UP_MESSAGE+"\n \n\u00d6RNEK: 05551234567","CEP NO");
				msgDlg.show("");
				telNo = input.pb;
				if (input.key == 13) {
					if (telNo.length() == 0) {
						ErrorLog("Cep Telefonu Numarasi bos Girildi...");
						panel.clearLink("CEP NO BiLGiSi\n BOS GECiLEMEZ", 1);
						input.reset("");
					}else if (telNo.indexOf("05") != 0 || telNo.length() != telNoLength || !Code128Barcodes.isNumeric(telNo)) {
						ErrorLog("Cep Telefonu Numarasi Hatal\u0131 Girildi...");
						panel.clearLink("CEP NO GiRiSi\n HATALI YAPILDI", 1);
						input.reset("");
						input.init(0, 20, telNoLength, 0);
					}
				}else if (input.key == 11) { //sil
					input.reset("");
					input.init(0, 20, telNoLength, 0);
				} else if (input.key == 27) { // system çıkıs
					break;
				} else {
					// Re-seeding the buffer keeps the partly typed number when the dialog closes
					// on an unhandled key.
					input.reset(telNo);
				}
				if (input.key == 13) {
					break;
				}
			} while (input.key != 27);
			if (input.key == 27) {
				ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
				panel.clearLink(EOT_MESSAGE, 1);
				input.reset("");
				return "";
			}
			ErrorLog("Girilen Cep Numarasi : "+telNo);
			ErrorLog( " - getPhoneNumber()");
			return telNo;
		} catch (Exception e) {
			ErrorLog("beklenmeyen bir hata olustu");
			ErrorLog(e);
			panel.clearLink(EOT_MESSAGE, 1);
			return "";
		}
	}
	
	/**
	 * Combines a customer identifier with a card UID: the cashier picks the input type and enters
	 * the value, SocialCard selects and reads the card, a point-transfer choice is made, and a K
	 * message goes to the host. One-time-code rounds may follow; on approval an IDC record, the
	 * final message, a table write and a slip follow, then a balance query. Returns 0 on success,
	 * 99 on failure or cancel, or the PointTransfer value when it is above 1.
	 */
	public int combineMoneyClubAndAsisCard() {
		try {
			ErrorLog("ASIS KART MONEY KART BiRLESTiRME + ");
			UsingStep = Matching;
			dspLine.init("").show(2);
			// An empty choice means the selection was abandoned.
			String secim=SocialCard.getCustomerInputType();
			String customerInfo = "";
			String lcsMessage;
			boolean confirmed;
			if(secim.equals("")) {
				return 99;
			}else if(input.pb.equals("1") ||input.pb.equals("2")) {
				// Only choices 1 and 2, as left in input.pb, go on; anything else ends with the
				// end-of-process message.
				customerInfo = getCusInfo(secim);
				if(customerInfo==null || customerInfo.equals("")) {
					return 99;
				}
			}else {
				panel.clearLink(EOT_MESSAGE, 1);
				return 99;
			}
			if (SocialCard.chooseUID()!= 0) {
				return 99;
			}
			// chooseUID must return 0 before the UID is read from the POS.
			String UID = getUID();
			if (UID==null || UID.equals("")){
				panel.clearLink(NO_POS_ANSWER, 1);
				return 99;
			}
			// Values above 1 end the flow and are passed back unchanged; 0 or 1 go into the host
			// message body.
			int puanAktarım=SocialCard.PointTransfer();
			if (puanAktarım>1) {
				return puanAktarım;
			}
			String combineLCSMessage = SocialCard.LcsMessage(secim,puanAktarım,customerInfo,UID);
			// isAuthMsg is false here, so the first message uses index "0" and the request retry
			// count of the Matching step.
			confirmed = AllCardProcesses(combineLCSMessage);
			// The raw reply is kept so its header can be checked again after the code rounds and
			// before choosing the cashier message.
			lcsMessage = tcpio.pb;

			// For type K, CheckProcessSituation counts situation "3" as success, so here it means
			// the host wants a one-time code rather than a rejection.
			if (confirmed && ProcessSituation.equals("3")) { // otp girisleri icin
				// Each round asks for the code and resends the original body with the K, L and O
				// fields appended as an auth message (index "1"). Example: replies of "3", "3",
				// then "0" give two code prompts and end approved.
				while(true) { // otp pos ta girilene kadar don
					confirmed = false;
					ReasonCodeOfCompletedProcess = "";
					if (OTPScreen("") > 0) break;
					// Clearing the reply and cashier message first keeps a failed send from being
					// judged by the previous round's text.
					tcpio.pb = lcsMessage = "";
					CashierMessage = "";
					// OTPPassword was set by OTPScreen just before, so CommandAndTypeInfoMessage
					// adds the O field.
					confirmed = AllCardProcesses(true, combineLCSMessage
							+ CommandAndTypeInfoMessage());
					lcsMessage = tcpio.pb;
					// A reply whose header does not match MASK plus the step type means no valid
					// host answer; the loop stops with confirmed false.
					if (!lcsMessage.startsWith(LCS_MESSAGE_HEADER
							+ UsingStep.LCSMessageType)) // mesaj modeli ve
						break; // type i uyumsuz ise
					if (confirmed && !ProcessSituation.equals("3")) // onaylandi ve talimatsiz ise
						break;
					if (!confirmed) // ret alindiysa
						break;
				}
			}
			// Condition 3 marks the IDC record as a combine; the customer value goes in the card
			// field.
			if (confirmed) {
				writeIDC(customerInfo,UID,3);
			}
			// Sent whether or not the combine was approved, carrying the reason code and, for type
			// K, the IDC data in the Z field.
			SendFinalInfoMessage();
			try {
				// A table write failure is only logged and does not change the result.
				tblWrite();
			} catch (Exception e) {
				ErrorLog(e);
			}
			if (confirmed) {
				SlipInfosToPrint.add(SlipInfo);
				PrintSlipDocuments(true);
				ClearFieldsPermanent();
				panel.clearLink("KART BiRLESTiRME TAMAMLANDI\nPUAN SORGULAMA iSLEMi YAPILACAKTIR", 1);
				cardBalanceProcess();
				ErrorLog("ASiS KART MONEY KART BiRLESTiRME - ");
				return 0;
			}

			// Later checks override earlier ones: a header mismatch wins over the wrong-command
			// code, which wins over the default denial text.
			if (CashierMessage.equals(""))
				CashierMessage = NO_AUTH_FROM_HQ;
			if (ReasonCodeOfCompletedProcess.equals(PROCESS_ERROR_WRONG_COMMAND))
				CashierMessage = EOT_MESSAGE;
			if (!lcsMessage.startsWith(LCS_MESSAGE_HEADER + UsingStep.LCSMessageType))
				CashierMessage = NO_CONNECTION_WITH_HQ;
			panel.clearLink(CashierMessage, 1);
			ClearFieldsPermanent();
			return 99;
		} catch (Exception e) {
			ErrorLog(e);
			ClearFieldsPermanent();
			return 99;
		}
	}
	
	public void writeIDC(String cardNo,String UID,int condition) { // condition: 3 = money card + asis card birlestirme
		// Writes three records in order: an 'H' header, an 'x' record with the card number padded
		// to 16 and the UID padded to 18, and an 'F' closing record.
		DatIo datIO = SocialCard.newIDCLine('H', 0, 0,0);
		datIO.push("                :00+00000+000000001").write();
		datIO= SocialCard.newIDCLine('x', 1 , condition,0);
		datIO.push(rightFill(cardNo,16,' ')).skip()
					 .push(rightFill(UID,18,' '))
					 .write();
		datIO = SocialCard.newIDCLine('F', 0, 0,0);
		datIO.push("                :00+00000+000000001").write();
	}
	
	/**
	 * Asks for the 4-character one-time code. Escape clears OTPPassword, records
	 * PROCESS_ERROR_WRONG_COMMAND and returns 99; otherwise the entered code is stored in
	 * OTPPassword and 0 is returned.
	 */
	public int OTPScreen(String errorMessage) {
		do{
			MsgDlg msgDlg = new MsgDlg( errorMessage+CARD_COMBINE_OTP_MESSAGE+GIVE_UP_MESSAGE,"KART BiRLESTiRME");
			// The field allows 4 characters; the length check below still rejects shorter entries.
			input.init(0, 4, 4, 0);
			dspLine.init("KART BiRLESTiRME").show(1);
			msgDlg.show("");
			if (input.key == 13) {
				if (input.pb == null|| input.pb.length()==0) {
					ErrorLog("OTP Bilgisi bos Girildi...");
					panel.clearLink("ZORUNLU BiLGi OLDUGU iCiN\n GiRiS YAPILMALIDIR.", 1);
					input.reset("");
				} else if (input.pb.length() != 4) {
					ErrorLog("OTP Bilgisi Hatal\u0131 Girildi...");
					panel.clearLink("HATALI GiRiS YAPTINIZ.\n4 HANE OLACAK SEKiLDE GiRiS YAPINIZ", 1);
					input.reset("");
				}
			}
			if (input.key == 13) {
				break;
			}
		}while (input.key != 27);
		// The wrong-command code makes the combine flow end with the end-of-process message
		// instead of a host error.
		if (input.key == 27) {
			OTPPassword = "";
			ErrorLog(CARD_COMBINE_OTP_MESSAGE+"ADIMI");
			SetReasonCode(PROCESS_ERROR_WRONG_COMMAND);
			return 99;
		}
		OTPPassword = input.pb;
		return 0;
	}
	

	/**
	 * KartUID almak icin 
	 * */
	public void getCardData() {
		// Runs on the thread started by isCustomer: it reads the card UID into cardData, then
		// closes the "asisDialog" modal through innerVoice(11), or clears showPanel when no modal
		// is open yet.
		try {
			try {
				// Cleared first so that a failed read leaves cardData empty, which isCustomer
				// reports as no POS answer.
				cardData = "";
				cardData= D10PosOperations.d10PosOperations.SocialCardResponse(d10Pos.messagges.GetAsisCardUID(ykbpos.getTimeOut("ASK")),true);
				blockPosInfo=true;
			}catch(Exception e){
				ErrorLog(e);
			}
			if (cardData == null || cardData.equals("")) {
				ErrorLog(NO_POS_ANSWER);
				Mnemo.setInfo(99, NO_POS_ANSWER);
			}
			// Only a modal with this name is closed, so an unrelated dialog that is open at that
			// moment stays up.
			if( !(panel.modal==null)) {
				String name = panel.modal.getName();
				if(name!=null && name.equals("asisDialog")) {
					panel.innerVoice(11);
				}
			}else {
				showPanel= false;
			}
		}catch(Exception e){
			ErrorLog(e);
		}
	}
	
	/**
	 * Runs on the thread started by getCusNumber. It requests loyalty info, reads the card number
	 * into static cardNo, waits 2.5 seconds, then closes the "asisMoneyCard" dialog and sets
	 * cardNoFromPos.
	 */
	protected void getMoneyCardData(){
		try{
			// blockPosCardInfo is set back to true on both the success and the exception path.
			d10Pos.messagges.LoyaltyInfo();
			blockPosCardInfo=true;
			tra.BravaCardCode = 0;
			cardNo = D10PosOperations.d10PosOperations.getCardNumber();
		}catch(Exception e){
			blockPosCardInfo=true;
			ErrorLog(e);
		}
		try {
			// cardNoFromPos is set only while the named dialog is still open, so a dialog the
			// cashier already closed by typing does not also get a POS result.
			Thread.sleep(2500);
			if( !(panel.modal==null)) {
				String name = panel.modal.getName();
				if(name!=null && name.equals("asisMoneyCard")) {
					panel.innerVoice(11);
					cardNoFromPos= true;
				}
			}else {
				showPanel= false;
			}
		}catch(Exception e){
			ErrorLog(e);
		}
	}
	
	/**
	 * Returns true only when the POS returned card data, LCS__AskCustomerInfo mapped it to a
	 * numeric card number and tr_bin_check returned 0; each failure shows its own message and
	 * returns false.
	 */
	public boolean isCustomer() {
		boolean ret= false;
		try {
			ErrorLog("ASiS KART MUSTERi SATiSi +");
			// The statics are reset before the reader thread starts so results from a previous
			// read cannot leak in.
			cardData= "";
			cardNo= "";
			showPanel= true;
			blockPosInfo= false;
			MsgDlg msgDlg = new MsgDlg("ULA\u015eIM KARTINIZI \nPOS CiHAZINA OKUTUNUZ","KART OKUTUNUZ");
			msgDlg.setName("asisDialog");
			input.init(0, 20, 0, 0);
			dspLine.init("KART OKUTUNUZ").show(1);
			new Thread(this::getCardData).start(); // the card read on the POS closes the dialog
			// If the reader thread already finished with no dialog open, showPanel is false and
			// the dialog is skipped.
			if(showPanel) {
				msgDlg.show("");
			}
			if (cardData != null && cardData.length() > 0) {
				// The card data is sent with the "MN22" request type and the answer becomes the
				// customer card number.
				cardNo = GdCusto.LCS__AskCustomerInfo(cardData, "MN22");
				if(cardNo != null && ! cardNo.equals("")){
					if (Code128Barcodes.isNumeric(cardNo) && tr_check.tr_bin_check(cardNo) == 0) {
						ret = true;
					} else {
						panel.clearLink("LCS MUSTERi BiLGiLERi HATALI", 1);
					}
				} else {
					panel.clearLink("LCS MUSTERi BiLGiLERi ALINAMADI", 1);
				}
			} else {
				panel.clearLink(NO_POS_ANSWER, 1);
			}
			ErrorLog("ASiS KART MUSTERi SATiSi -");
		} catch (Exception e) {
			ErrorLog(e);
			panel.clearLink(NO_POS_ANSWER, 1);
		}
		return ret;
	}
	
	/**
	 * Waits for the cashier to press Enter (13) before the card is read, or quits on Escape (27).
	 * It then runs checkCardBalance with an empty UID, so the UID comes from the POS, and clears
	 * all transaction fields whatever the outcome.
	 */
	public int cardBalanceProcess() {
		try {
			ErrorLog("ASiS KART BAKiYE SORGULAMA + ");
			// The acknowledgement goes out before the prompt, also when this runs after a combine
			// or a forwarded query.
			ykbpos.SendAck(4);
			dspLine.init("").show(1);
			dspLine.init("").show(2);
			showPanel= true;
			MsgDlg msgDlg = new MsgDlg(CARD_BALANCE_REQUEST_MESSAGE+GIVE_UP_MESSAGE,
					"BAKiYE SORGULAMA");
			input.init(0, 20, 0, 0);
			dspLine.init("BAKiYE SORGULAMA").show(1);
			// Any key other than Enter or Escape redisplays the prompt.
			do {
				if(showPanel) {
					msgDlg.show("");
				}
				if (input.key == 13) {
					break;
				}
			}while (input.key != 27);
			if (input.key == 27) {
				panel.clearLink(EOT_MESSAGE, 1);
				return 99;
			}
			// A non-zero result is passed back unchanged (99 from checkCardBalance).
			int ret = checkCardBalance("");
			ClearFieldsPermanent();
			if(ret != 0) {
				return ret;
			}
			ErrorLog("ASiS KART BAKiYE SORGULAMA -");
			return 0;
		} catch (Exception e) {
			ErrorLog(e);
			ClearFieldsPermanent();
			return 99;
		}
	}
	
	/**
	 * Queries a card balance with the body "U~<UID>~", e.g. UID 123 gives "U~123~", and sends the
	 * same body in the final message. Returns 0 after showing the balance and printing the slip,
	 * or 99 on any failure.
	 */
	public int checkCardBalance(String myUID) {
		try {
			// BalanceQuery supplies type B, so a first reply with situation "0" already counts as
			// approval.
			UsingStep = BalanceQuery;
			String UID = myUID;
			if(UID.equals("")) {
				UID = getUID();
			}
			// With _DEBUG_ set, a missing UID is replaced by the literal below so the query can
			// run without a POS read.
			if(_DEBUG_) {
				if(UID == null || UID.equals("")){
					UID = "7823946726354977";
				}
			} 
			if (UID==null || UID.equals("")){
				panel.clearLink(NO_POS_ANSWER, 1);
				return 99;
			}
			// Cleared so a code left from an earlier operation does not become this query's
			// reported reason.
			ReasonCodeOfCompletedProcess = "";
			boolean confirmed= AllCardProcesses("U~"+UID+"~");
			if(!confirmed){
				SetReasonCode(PROCESS_ERROR_HQ);
			}
			// The final message goes out before the result is shown, so the host gets the outcome
			// even when an error is displayed.
			SendFinalInfoMessage("U~"+UID+"~");
			if (!confirmed) {
				return 99;
			} else if (Balance == -1) {
				// The host's cashier text is preferred; the fixed balance error is used only when
				// the reply had none.
				String error = CashierMessage;
				if (error.equals(""))
					error = CARD_BALANCE_ERROR;
				panel.clearLink(error, 1);
				return 99;
			} else {
				panel.clearLink("BAKiYE TUTARINIZ:"+editMoneyPlus(0, Balance), 1);
				SlipInfosToPrint.add(SlipInfo);
				PrintSlipDocuments(true);
			}
			return 0;
		} catch (Exception e) {
			ErrorLog(e);
			return 99;
		}
	}
	
	/**
	 * Loads retry, timeout, menu and batch settings from the parameter file in two passes. The
	 * first pass keeps only lines whose first field is exactly six non-blank characters starting
	 * with MASK, and a later line with the same key replaces the earlier one. The second pass
	 * applies each kept line by the two characters after MASK. A missing file leaves every default
	 * as it was.
	 */
	protected void ReadParameterFile() {
		String methodName = "ReadParameterFile";
		try {
			LogMethodNameOnStart(methodName);
			ErrorLog(PARAMETER_FILE_PATH+" parametre dosyasi kontrol ediliyor");
			String seperator = ":";
			String line;
			String[] response;
			String temp;
			String key;
			String index;
			int tryCount;
			int timeout;
			LoadingItemsInfo lii;
			// Holds whole lines rather than parsed values, so each kept line is split again in the
			// second pass.
			Vector parameters = new Vector();
			File file = new File(PARAMETER_FILE_PATH);
			if (file.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(file));
				line = "";
				// A line that fails to parse is skipped silently and does not stop the read.
				while ((line = br.readLine()) != null) {
					try {
						response = MigEFT.Split(line, seperator, false);
						// A line needs at least a key and one value to be kept.
						if (response.length < 2)
							continue;
						key = response[0];
						if (key.length() != 6 || key.trim().length() != 6
								|| !key.startsWith(LCS_MESSAGE_HEADER))
							continue;
						// Only one line per key is kept and the newest is appended last, so the
						// last occurrence wins but moves to the end of the order.
						for (int i = 0; i < parameters.size(); i++) {
							temp = (String) parameters.elementAt(i);
							if (temp.startsWith(key)) {
								parameters.removeElementAt(i);
								break;
							}
						}
						parameters.add(line);
					} catch (Exception e) {
					}
				}
				br.close();
				parameters.trimToSize();
				// Kept lines are applied in their final order, which also fixes the order in which
				// fixed menu items are added.
				for (int i = 0; i < parameters.size(); i++) {
					try {
						line = (String) parameters.elementAt(i);
						response = MigEFT.Split(line, seperator, false);
						key = response[0];
						key.substring(0, 4);
						// The two characters after MASK select the setting, e.g. "Y0" in MASKY0.
						index = key.substring(4, 6);
						// KB and KM are excluded here so they fall through to their own branches
						// below.
						if (index.startsWith("B") || index.startsWith("Y")
								|| (index.startsWith("K") && !index.equals("KB") && !index.equals("KM"))) {
							// Missing or non-positive values become 0 in ParseInt and are then
							// replaced by 1 try and 15 seconds. Example: "MASKB1:3:20" sets three
							// tries with 20-second waits for balance follow-up messages.
							tryCount = 0;
							timeout = 0;
							try {
								tryCount = ParseInt(response[1]);
							} catch (Exception e) {
							}
							try {
								timeout = ParseInt(response[2]);
							} catch (Exception e) {
							}
							if (tryCount == 0)
								tryCount = 1;
							if (timeout == 0)
								timeout = 15;
							// Suffix 0 sets the first-request settings and suffix 1 the follow-up
							// settings for the matching step.
							if (index.equals("Y0")) {
								Loading.LCSRequestTryAgainCount = tryCount;
								Loading.RequestTimeout = timeout;
							} else if (index.equals("Y1")) {
								Loading.LCSSituationTryAgainCount = tryCount;
								Loading.SituationTimeout = timeout;
							} else if (index.equals("B0")) {
								BalanceQuery.LCSRequestTryAgainCount = tryCount;
								BalanceQuery.RequestTimeout = timeout;
							} else if (index.equals("B1")) {
								BalanceQuery.LCSSituationTryAgainCount = tryCount;
								BalanceQuery.SituationTimeout = timeout;
							}else if (index.equals("K0")) {
								Matching.LCSRequestTryAgainCount = tryCount;
								Matching.RequestTimeout = timeout;
							} else if (index.equals("K1")) {
								Matching.LCSSituationTryAgainCount = tryCount;
								Matching.SituationTimeout = timeout;
							}
						} else if (index.startsWith("T")) {
							// TT sets the manual-amount barcode only when its first value is "0";
							// any other TT line is ignored.
							if (index.equals("TT")) {
								if (response[1].trim().equals("0"))
									LoadingItemBarcodeOnManuelEntry = response[2].trim();
							} else {
								// Any hex digit after T adds a fixed item, e.g.
								// "MASKTA:text:barcode"; a non-hex suffix returns -1 and is
								// skipped.
								if (ParseHex(index.substring(1)) >= 0) {
									lii = new LoadingItemsInfo();
									lii.Text = DevIo.reverse_tr_cusdisplay(response[1].trim());
									lii.Barcode = response[2].trim();
									FixedLoadingItems.add(lii);
								}
							}
						} else if(index.startsWith("KB")) {
							// A zero or invalid count keeps the current MaxCommandsToExecute.
							int max = 0;
							try {
								max = ParseInt(response[1]);
							} catch (Exception e) {
							}
							if (max == 0)
								max = MaxCommandsToExecute;
							MaxCommandsToExecute = max;
						} else if(key.equals(LCS_MESSAGE_HEADER+"KM")) {
							// The key only has to be present; its values are not read.
							simulationReady= true;
						}
					} catch (Exception e) {
					}
				}

				temp = "";
				if (LoadingItemBarcodeOnManuelEntry.length() > 0)
					ErrorLog("\tAsis Manuel Tutar Girisi Yapildiginda Satilacak Urunu : "
							+ LoadingItemBarcodeOnManuelEntry);
				
				temp = "";
				for (int i = 0; i < FixedLoadingItems.size(); i++) {
					lii = (LoadingItemsInfo) FixedLoadingItems.elementAt(i);
					temp += lii.Text + "-" + lii.Barcode + "//";
				}
				if (temp.length() > 0)
					ErrorLog("\tTanimlanan Satilacak Urun/Tanim Listesi : " + temp);

				ErrorLog("----------------------");
			} else {
				ErrorLog(PARAMETER_FILE_PATH+" Dosyasi Bulunamadi !");
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}
	
	/**
	 * Returns 0 for text that does not parse as an integer and for negatives, so callers treat 0
	 * as "not set".
	 */
	protected int ParseInt(String value) {
		int temp = 0;
		try {
			temp = Integer.parseInt(value.trim());
		} catch (Exception e) {
		}
		// Example: " 7 " gives 7, "-3" gives 0 and "x" gives 0.
		return temp > 0 ? temp : 0;
	}
	
	/**
	 * Returns -1 when the text is not hexadecimal, e.g. "A" gives 10 and "G" gives -1.
	 */
	protected int ParseHex(String value) {
		int temp = -1;
		try {
			temp = Integer.parseInt(value.trim(), 16);
		} catch (Exception e) {
		}
		return temp;
	}
	
	private boolean isCharacter(char c) {
		if((c>='a' && c<='z') || (c>='A' && c<= 'Z'))
			return true;
		return false;
	}

	private boolean isNumber(char c) {
		if(c>='0' && c<='9')
			return true;
		return false;
	}

	/**
	 * True only when the trimmed text is non-empty and every character is an ASCII letter or
	 * digit; empty text or an exception gives false.
	 */
	private boolean isAlphaNumeric(String data) {
		String methodName = "isAlphaNumeric";
		boolean ret = false;
		try {
			data = data.trim();
			char c;
			// The loop stops at the first character that fails.
			for(int i=0; i<data.length(); i++) {
				c = data.charAt(i);
				ret = (isCharacter(c) || isNumber(c));
				if(!ret)
					break;
			}	
		} catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * A plain request: index "0", judged with the first-request retry count.
	 */
	protected boolean AllCardProcesses(String bodyMsg) {
		return AllCardProcesses(false, bodyMsg);
	}

	/**
	 * Succeeds only when the message is sent and answered with a matching tag and the reply,
	 * including any command follow-up rounds, is judged approved.
	 */
	protected boolean AllCardProcesses(boolean isAuthMsg, String bodyMsg) {
		boolean ret = false;
		// Auth messages use index "1" and the situation retry count; first requests use index "0"
		// and the request retry count.
		if (CreateLCSMessages(isAuthMsg ? "1" : "0", bodyMsg, !isAuthMsg)) {
			if (ControlLCSMessage(isAuthMsg, bodyMsg))
				ret = true;
		}
		return ret;
	}

	/**
	 * Builds and sends one tagged message, resending after the configured timeout while the host
	 * cannot be reached or replies "in progress". Returns true only for a reply that starts with
	 * the same tag. On failure it records code 3 when the last reply was still "in progress" and
	 * code 1 otherwise.
	 */
	protected boolean CreateLCSMessages(String index, String message, boolean isRequest) {
		String methodName = "CreateLCSMessages";
		boolean ret = false;
		boolean tryAgain = false;
		String prefix = "~";
		try {
			LogMethodNameOnStart(methodName);
			String tag;
			String data;
			int count= 0;
			// Example with a retry count of 2: the first try goes at once, the second after the
			// timeout, and the third pass exceeds the limit and ends the loop with false.
			while (true) {
				tryAgain = false;
				panel.display(1, " LUTFEN BEKLEYiNiZ...");
				count++;
				// When the limit is reached, tryAgain stays false, so the loop ends after this
				// message; type K shows nothing here and leaves the text to its own flow.
				if (count > (isRequest ? UsingStep.LCSRequestTryAgainCount : UsingStep.LCSSituationTryAgainCount)) {
					ErrorLog("Islemi Tekrar Deneme Limiti Dolmustur, Hata Verilecek !");
					if(!UsingStep.LCSMessageType.equals("K"))
						panel.clearLink(NO_CONNECTION_WITH_HQ, 1);
				} else {
					// The wait sits before each resend, never before the first send.
					if (count > 1)
						try {
							Thread.sleep((isRequest ? UsingStep.RequestTimeout : UsingStep.SituationTimeout)* 1000);
						} catch (Exception e) {
							ErrorLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
							ErrorLog(e);
						}
					// The message has the form tag~storeinfo + body + Q~seq~, e.g.
					// MASKB0~...U~123~Q~<seq>~; StoreInfoMessage already ends with '~', so the
					// body can start with a field letter.
					tag = LCS_MESSAGE_HEADER + UsingStep.LCSMessageType + index;
					// The sequence number comes from this step's lSEQ slot, and a Q field in the
					// reply can update it.
					data = tag + prefix + StoreInfoMessage() + message + "Q" + prefix+ lSEQ.getSeqNo(UsingStep.SeqNo) + prefix;
					ErrorLog("[REQ] [" + tag + "] : " + data);
					tcpio.init(' ').push(data);
					SendFinalMessage = true;
					// A result below 1 is treated as no connection and the message is resent.
					if (tcpio.SendReceive() < 1) {
						ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
						tryAgain = true;
					} else {
						// The reply is converted by DevIo.reverse_tr_cusdisplay and trimmed before
						// it is logged, matched or parsed.
						tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
						ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);
						// A "D~2" pair after the start of the reply makes the loop resend; it
						// stays in tcpio.pb, so the failure code below can tell this case apart.
						if (tcpio.pb.indexOf("D" + prefix + "2") > 0) {
							ErrorLog("islem devam ediyor ! Islem Yeniden Denenecek...");
							tryAgain = true;
						} else if (!tcpio.pb.startsWith(tag)) {
							ErrorLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !");
							panel.clearLink(NO_AUTH_FROM_HQ, 1);
						} else {
							ret = true;
						}
					}
				}
				if (!tryAgain)
					break;
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		// tcpio.pb still holds the last reply or the last sent text here, so the "D~2" check
		// reflects the final attempt.
		if (!ret) {
			if (tcpio.pb.indexOf("D" + prefix + "2") > 0) {
				SetReasonCode(PROCESS_ERROR_TRY_COUNT);
				if (UsingStep.LCSMessageType.equals("K"))
					CashierMessage = NO_AUTH_FROM_HQ_TRY_COUNT;
			} else
				SetReasonCode(PROCESS_ERROR_HQ);
		}
		return ret;
	}

	/**
	 * Keeps only the first reason code of an operation, so later failures in the same run do not
	 * overwrite the cause.
	 */
	private void SetReasonCode(String reasonCode) {
		if (ReasonCodeOfCompletedProcess.length() == 0)
			ReasonCodeOfCompletedProcess = reasonCode;
	}

	/**
	 * Resets every reply field, then reads tcpio.pb as '~'-separated tokens where a tag letter
	 * takes the next token as its value. Example: "...~D~0~B~1500~S~text~Q~12~" sets
	 * ProcessSituation "0", Balance 1500, SlipInfo "text" and stores 12 as the sequence number.
	 */
	private boolean ParseLCSMessages(boolean isThisAuthMessage) {
		String methodName = "ParseLCSMessages";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			// Fields are cleared before parsing so a reply that lacks a tag cannot inherit the
			// previous round's value.
			ProcessSituation = "";
			CashierMessage = "";
			CommandRequest = "";
			CommandResponse="";
			ProcessType = "";
			// -1 stays when no B field arrives, which checkCardBalance reports as an error.
			Balance = -1;
			SlipInfo = "";
			SendCommandResponseAgain = false;
			ForwardBalanceQuery= "";
			agreementNumber= new ArrayList<String>();
			String prefix = "~";
			// Blank tokens are skipped, and tokens that are not tag letters, such as the header,
			// are ignored.
			String[] response = MigEFT.Split(tcpio.pb, prefix);
			for (int i = 0; i < response.length; i++) {
				try {
					String tag = "";
					// A tag with no following token throws inside this try, so only that field is
					// lost and parsing goes on.
					if (response[i] == null || (tag = response[i].trim()).length() == 0)
						continue;
					if (tag.equals("D")) {
						// Each ++i consumes the value token, so a value that equals a tag letter
						// is not read again as a tag.
						ProcessSituation = response[++i].trim();
					} else if (tag.equals("E")) {
						ForwardBalanceQuery = response[++i].trim();
					} else if (tag.equals("C")) {
						CashierMessage = response[++i].trim();
					} else if (tag.equals("K")) {
						CommandRequest = response[++i].trim();
					} else if (tag.equals("L")) {
						ProcessType = response[++i].trim();
					} else if (tag.equals("B")) {
						try {
							Balance = Integer.parseInt(response[++i].trim());
						} catch (Exception e) {
							Balance = -1;
						}
					} else if (tag.equals("S")) {
						SlipInfo = response[++i].trim();
					} else if (tag.equals("Q")) {
						lSEQ.setSeqNo(response[++i].trim(), UsingStep.SeqNo);
					} else if (tag.equals("F")) {
						agreementNumber.add(response[++i].trim());
					}
				} catch (Exception e) {
					LogMethodNameOnException(methodName, e);
				}
			}
			if (CheckProcessSituation(isThisAuthMessage))
				ret = true;
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Decides approval from ProcessSituation, the step type and whether the reply answers an auth
	 * message. It can also run host commands on the POS and request a resend through
	 * SendCommandResponseAgain.
	 */
	private boolean CheckProcessSituation(boolean isThisAuthMessage) {
		String methodName = "CheckProcessSituation";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			// "0" approves an auth reply of any type, but a first reply only for types B and K; a
			// first loading reply with "0" falls to the rejection branch.
			if ((isThisAuthMessage && ProcessSituation.equals(PROCESS_OK))
					|| (!isThisAuthMessage && (UsingStep.LCSMessageType.equals("B")|| UsingStep.LCSMessageType.equals("K")) 
							&& ProcessSituation.equals(PROCESS_OK))) {
				ret = true;
			} else if (ProcessSituation.equals(PROCESS_ERROR_HQ)) {
				// Situation "1" is a denial: code 2 is recorded, and the message is shown except
				// for type K.
				if (CashierMessage.length() == 0)
					CashierMessage = NO_AUTH_FROM_HQ;
				if(!UsingStep.LCSMessageType.equals("K"))
					panel.clearLink(CashierMessage, 1);
				SetReasonCode(PROCESS_ERROR_DENIED);
			}  else if (ProcessSituation.equals(PROCESS_ERROR_TRY_COUNT)) {
				// For type K, "3" counts as success so the caller can start the one-time-code
				// rounds; an A first reply also passes.
				if(UsingStep.LCSMessageType.equals("K") 
						|| (!isThisAuthMessage && UsingStep.LCSMessageType.equals("A"))) {
					ret=true;
				}else {
					// Other types run the host's K commands on the POS; any answer sets a resend,
					// and no answer fails with the no-POS message.
					if (CommandRequest.length() > 0) {
						String data = SendCommandsToPOS(CommandRequest);
						if (data != null && data.length() != 0) {
							CommandResponse = data;
							SendCommandResponseAgain = true;
							ret= true;
						} else {
							panel.clearLink(NO_POS_ANSWER, 1);
						}
						// With simulation on, a failed run can be retried when the cashier picks
						// option 2, sending a canned command response instead of the POS answer.
						if (simulationReady) {
							if (!ret && panel.clearLink("iSLEM SONLANMADAN ONCE\nTEKRAR DENEMEK iSTER MiSiNiZ ?", 3,true,true, Color.cyan) == 2) {
								panel.clearLink("EMU'DAN MESAJ iCERiGiNi\nGUNCELLEYiNiZ !\nARDINDAN SiL'E BASINIZ...", 1);
								CommandResponse = "SIMULATIONTEST1SIMULATIONTEST2";
								SendCommandResponseAgain = true;
								ret= true;
							}
						}
					} else {
						// A "3" reply with no commands fails with the host's text or the default
						// denial.
						if (CashierMessage.length() == 0)
							CashierMessage = NO_AUTH_FROM_HQ;
						panel.clearLink(CashierMessage, 1);
					}
				}
			} else if (isThisAuthMessage && ProcessSituation.equals(PROCESS_ERROR_WRONG_COMMAND) && CommandRequest.length() > 0 && !UsingStep.LCSMessageType.equals("K")) {
				// Situation "4" on an auth reply with commands, for types other than K, runs those
				// commands. An answer continues the exchange, and no answer still ends as success,
				// marked pre-approved.
				String data = SendCommandsToPOS(CommandRequest);
				if (data != null && data.length() != 0) {
					ErrorLog("Islem Talimatli - POS'tan Cevap Var : Islem Ayni Dongude Devam Edecek.");
					CommandResponse = data;
					SendCommandResponseAgain = true;
				} else {
					ErrorLog("Islem Talimatli - POS'tan Cevap Yok : Basarili Sonuclanacak.");
					// Assigned directly, not through SetReasonCode, so it replaces any earlier
					// code.
					ReasonCodeOfCompletedProcess = PROCESS_PRE_APPROVED;
				}
				ret= true;
			} else {
				// Every other situation fails; type K records a denial without showing a message.
				if (UsingStep.LCSMessageType.equals("K"))
					SetReasonCode(PROCESS_ERROR_DENIED);
				if (CashierMessage.length() == 0)
					CashierMessage = NO_AUTH_FROM_HQ;
				if(!UsingStep.LCSMessageType.equals("K"))
					panel.clearLink(CashierMessage, 1);
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Runs '#'-separated host commands on the POS in batches limited by count and length and joins
	 * the answers with '#'. Example with a limit of 4 and six commands: batches of four and two
	 * give "r1#r2". Returns "" when any batch gets no answer or the command line is empty.
	 */
	private String SendCommandsToPOS(String receivedCommandLine) {
		String methodName = "SendCommandsToPOS";
		boolean ret= false;
		String response = "";
		try {
			LogMethodNameOnStart(methodName);
			String prefix = "#";
			// Split is called with false here and in the batch splits below.
			String[] wholeCommands = MigEFT.Split(receivedCommandLine, prefix,
					false);
			String request = "";
			int count= 0;
			int j;
			String data;
			// A send step does not add the current command; the i-- steps make the loop revisit it
			// once the batch has gone out.
			for (int i = 0; i < wholeCommands.length; i++) {
				boolean send = false;
				// When the joined text, without its trailing '#', is too long, the last command is
				// taken off and i is stepped back, so that command is added again after the
				// shorter batch is sent.
				if (request.length() - 1 > MaxCommandsLength) {
					String[] temp = MigEFT.Split(request, prefix, false);
					request = "";
					for (j = 0; j < temp.length - 1; j++)
						request += temp[j] + prefix;
					send = true;
					i--;
				} else if (count >= MaxCommandsToExecute) {
					// Reaching the count limit sends the batch before the current command is
					// added.
					send = true;
				}
				if (send) {
					ret= false;
					if (request.length() > 0) {
						// The trailing '#' is cut before sending, so the POS sees "a#b" and not
						// "a#b#".
						data = getData(request.substring(0, request.length() - 1));
						if(data != null && data.length() > 0){
							response += data + prefix;
							request = "";
							count = 0;
							// Together with the loop's i++, this revisits the command that
							// triggered the send.
							i--;
							ret= true;
						}
					}
					if (!ret)
						break;
				} else {
					request += wholeCommands[i] + prefix;
					count++;
					ret= true; 
				}
			}
			// After the loop, leftover commands are sent; an over-long remainder is split into
			// everything but its last command, then that last command alone.
			if (ret) {
				if (request.length() > 0) {
					if (request.length() - 1 > MaxCommandsLength) {
						String[] temp = MigEFT.Split(request, prefix, false);
						request = "";
						for (j = 0; j < temp.length - 1; j++)
							request += temp[j] + prefix;
						ret = false;
						if (request.length() > 0) {
							data = getData(request.substring(0, request.length() - 1));
							if (data != null && data.length() > 0) {
								response += data + prefix;
								// The held-back last command becomes the final batch.
								request = temp[temp.length - 1] + prefix;
								ret = true;;
							}
						}
					}
					if (ret) {
						data = getData(request.substring(0, request.length() - 1));
						if (data != null && data.length() != 0) {
							response += data + prefix;
						}else {
							ret= false;
						}
					}		
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
			ret= false;
		}
		// Cuts the trailing '#' from the joined answers, or returns "" on failure.
		return ret ? response.substring(0, response.length() - 1) : "";
	}

	protected String StoreInfoMessage() {
		String prefix = "~";
		// Store (4), register (3), cashier (4) and transaction (4) numbers, then the date plus
		// 20000000 (8 digits) joined to the time (6 digits), each group ending in '~'.
		return editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3)
				+ prefix + editNum(ctl.ckr_nbr, 4) + prefix
				+ editNum(ctl.tran, 4) + prefix
				+ editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + prefix;
	}

	/**
	 * Each field is added only when it has a value, e.g. only a POS answer gives "K~<answer>~".
	 */
	protected String CommandAndTypeInfoMessage() {
		String prefix= "~";
		String command = CommandResponse.length() > 0 ? "K" + prefix+ CommandResponse + prefix : "";
		String type = ProcessType.length() > 0 ? "L" + prefix+ ProcessType + prefix : "";
		String OTPData = OTPPassword.length()>0 ? "O"+ prefix +OTPPassword + prefix : "";
		return command + type +OTPData;
	}

	/**
	 * Parses replies and, while a reply asks for POS answers to be sent back, resends the original
	 * body with the command fields appended. From the second round on every reply is judged as an
	 * auth reply.
	 */
	private boolean ControlLCSMessage(boolean isAuthMsg, String message) {
		String methodName = "ControlLCSMessage";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			// Each resend appends the current CommandResponse to the original body, so answers
			// from earlier rounds are not repeated.
			while (true) {
				ret = ParseLCSMessages(isAuthMsg);
				// Forcing true after the first parse makes resends use the situation retry count
				// and makes later replies count as auth replies.
				isAuthMsg = true;
				if (!ret || !SendCommandResponseAgain)
					break;
				SendCommandResponseAgain = false;
				// Type A resends use index "2"; all other types use "1".
				ret = CreateLCSMessages(UsingStep.LCSMessageType.equals("A")? "2" : "1", message+ CommandAndTypeInfoMessage(), !isAuthMsg);
				if (!ret)
					break;
			}
			// Counts a forwarded balance query when the last reply had E "0" and the step type is
			// Y, H or A.
			if (isAuthMsg && ForwardBalanceQuery.equals("0") && 
					(UsingStep.LCSMessageType.equals("Y") || UsingStep.LCSMessageType.equals("H") || UsingStep.LCSMessageType.equals("A")))
				countBalanceQuery++;
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		if (!ret) {
			if (CommandRequest.length() <= 0 && !UsingStep.LCSMessageType.equals("K"))
				SetReasonCode(PROCESS_ERROR_WRONG_COMMAND);
			else
				SetReasonCode(PROCESS_ERROR_HQ);
		}
		return ret;
	}
	
	/**
	 * Runs one full balance query for each counted forward and counts down to zero, so repeated
	 * calls do not run them twice.
	 */
	protected void ForwardBalanceQuery() {
		ErrorLog("Bakiye Sorgulama Yonlendirme Sayisi : "+countBalanceQuery);
		while(countBalanceQuery>0) {
			cardBalanceProcess();
			countBalanceQuery--;
		}
	}

	/**
	 * Example: no money card, amount 5000, UID 123, payment 10, sub 0 gives "Y~5000~U~123~T~10~";
	 * with sub 2 the T field becomes "T~102~".
	 */
	private String LoadingInfoMessage() {
		String prefix = "~";
		return (MoneyCardNumber.length() > 0 ? "M" + prefix + MoneyCardNumber	+ prefix : "")
				+ "Y" + prefix
				+ tra.amt + prefix
				+ "U" + prefix + UsedCardNumberOnLoading + prefix
				+ "T" + prefix + LoadingPaymentNumber
				+ (LoadingSubPaymentNumber > 0 ? LoadingSubPaymentNumber : "")
				+ prefix;
	}
	
	/**
	 * Asks the cashier to confirm before the card is read; any key other than Enter or Escape
	 * shows the prompt again. Escape records code 7 and returns false.
	 */
	private boolean TakeAuthFromCashier() {
		String methodName = "TakeAuthFromCashier";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			MsgDlg msgDlg;
			// The dialog is rebuilt each round with the current step's process name.
			while (true) {
				msgDlg = new MsgDlg(" \n" + UsingStep.ProcessName
						+ " YAPILACAK KARTI\nPOS CiHAZINA OKUTMAK iCiN\nGiRiS TUSUNA BASINIZ. \n "
						+ " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **",
						"Kart Okutma Onay !");
				input.init(0, 20, 0, 0);
				panel.display(1, rightFill("ONAYLIYOR MUSUNUZ?", 20, ' '));
				panel.display(2, "");
				msgDlg.show("");
				if (input.key == 13 || input.key == 27)
					break;
			}
			dspLine.init("").show(1);
			dspLine.init("").show(2);
			msgDlg.dispose();
			// msgDlg is disposed before the key is checked, so both outcomes leave no dialog open.
			if (input.key == 27) {
				SetReasonCode(PROCESS_ERROR_CASHIER);
				panel.clearLink(EOT_MESSAGE, 1);
			} else {
				ret = true;
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Resets the tender to 1, shows the balance due and returns 5 to the caller.
	 */
	public int ProcessFailed(){
		itm.tnd = 1;
		itm.tr_iTenderOption = 0;
		itmClear = true;
		dspLine.init(Mnemo.getText(26)).
				upto(20, editPrice(tra.bal)).show(1);
		ClearFieldsTemporary();
		return 5;
	}
	
	protected void SendFinalInfoMessage() {
		SendFinalInfoMessage("");
	}
	
	/**
	 * Tells the host the outcome of the current step with tag MASK<type>F and does not wait for a
	 * reply. Runs only when a request was sent since the last final message, and always clears
	 * that flag afterwards.
	 */
	protected void SendFinalInfoMessage(String message) {
		if(!SendFinalMessage)
			return;
		String methodName = "SendFinalInfoMessage";
		try {
			LogMethodNameOnStart(methodName);
			// An empty reason code is reported as "0".
			String code = ReasonCodeOfCompletedProcess.length()==0 ? PROCESS_OK : ReasonCodeOfCompletedProcess;
			String prefix = "~";
			String situation = "D"+prefix+code+prefix;
			String zinfo = "";
			// Built on every call, but only types Y and K send it, in the Z field.
			String IDCInfo = CreateIDCInfo();
			if(UsingStep.LCSMessageType.equals("Y") || UsingStep.LCSMessageType.equals("K"))
				zinfo =(IDCInfo.length() > 0) ? "Z" + prefix + IDCInfo	+ prefix : "";
			// Only loading adds its amount, card and payment fields, so the host can match the
			// final message to the load.
			String loadingInfoMessage = UsingStep.LCSMessageType.equals("Y") ? LoadingInfoMessage() : "";
			String LCSMessage = StoreInfoMessage() + message + loadingInfoMessage + situation+zinfo;
			String tag = LCS_MESSAGE_HEADER + UsingStep.LCSMessageType + "F";
			String data = tag + prefix + LCSMessage + "Q" + prefix+ lSEQ.getSeqNo(UsingStep.SeqNo) + prefix;
			ErrorLog("[REQ] [" + tag + "] : " + data);
			tcpio.init(' ').push(data);
			// Send is used instead of SendReceive, so a lost final message is not retried.
			tcpio.Send();
			ErrorLog("[RES] [" + tag + "] : Cevap Beklenmedi.");
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		// Cleared outside the try, so an exception does not cause a second final message.
		SendFinalMessage = false;
	}
	
	/**
	 * Concatenates the IDC records of the current transaction for the Z field, reading from record
	 * 1 until read returns 0 or less.
	 */
	private String CreateIDCInfo() {
		String methodName = "CreateIDCInfo";
		String IDCInfo = "";
		try {
			LogMethodNameOnStart(methodName);
			int rec = 0;
			int sz;
			String temp;
			while (lTRA.read(++rec) > 0) {
				// Records with 'g' at position 32 are left out.
				if(lTRA.pb.charAt(32) == 'g')
						continue;
				// Before a record is copied, the mode character at position 34 is replaced with
				// getTraModeForIDCData.
				lTRA.pb = lTRA.pb.substring(0, 34) + getTraModeForIDCData() + lTRA.pb.substring(35);
				// Ordinary records are taken from position 32 for record length minus 34
				// characters; 'H' records are taken whole minus their last 2 characters.
				sz = lTRA.record.length - 34;
				temp = lTRA.pb.substring(32);
				if(lTRA.pb.charAt(32) == 'H'){
					sz= lTRA.record.length-2;
					temp = lTRA.pb;
				}
				IDCInfo += temp.substring(0, sz);
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return IDCInfo;
	}
	
/**
 * Sells the chosen loading product: the barcode is padded to 16, the product looked up, and the
 * chosen amount used as price when set. Succeeds only when the sale returns 0 and leaves a
 * non-zero transaction amount; either way plu and itm are reset afterwards.
 */
private boolean SellLoadingProduct() {
		String methodName = "SellLoadingProduct";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			// leftFill pads to the 16-character barcode width that GdPrice.src_plu reads.
			String barcode = leftFill(ChosenLoadingItem.Barcode, 16, ' ');
			plu = new Itemdata();
			itm = new Itemdata();
			// src_plu fills plu, which is copied into itm for the sale.
			if (GdPrice.src_plu(barcode) == 0) {
				itm = plu.copy();
				itm.qty = 1;
				// Amount 0 means a fixed item that sells at its own price.
				if (ChosenLoadingItem.Amount > 0)
					itm.price = ChosenLoadingItem.Amount;
				tra.mode = 1;
				itm.link = 0;
				int sold = -1;
				// A zero price skips the sale, leaving sold at -1 and the result false.
				if(itm.price >0) {
					ChosenLoadingItem.Amount = itm.price;
					ChosenLoadingItem.DeptNo = itm.sdpt_nbr;
					sold = GdSales.itm_line();
				}
				// flag_aratop_kont and AnyLoadingItemSold mark that a loading item is on the
				// transaction.
				if (sold == 0 && tra.amt != 0) {
					ErrorLog("Urun Satisi Yapildi...");
					dspLine.init(Mnemo.getText(24)).
					upto(20, editMoney(0, tra.bal)).show(1);
					AnyLoadingItemSold = true;
					flag_aratop_kont = true;
					ret = true;
				} else {
					ErrorLog("Urun Satisi Yapilamadi...");
				}
			}
			plu = new Itemdata();
			itm = new Itemdata();
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		// Any failure, including an exception, shows the product setup error.
		if (!ret)
			panel.clearLink(LOADING_PRODUCT_DEFINE_ERROR, 1);
		return ret;
	}

	/**
	 * A barcode is usable when it is not a special EAN, exists as a product and has product type
	 * "AD"; with controlPrice it must also have a positive price. Blank input is never usable.
	 */
	private boolean CheckLoadingProducts(String product, boolean controlPrice) {
		String methodName = "CheckLoadingProducts";
		boolean ret = false;
		try {
			product = product.trim();
			if (product.length() > 0) {
				String barcode = leftFill(product, 16, ' ');
				plu = new Itemdata();
				// The checks short-circuit, so src_plu runs only when ean_special returns null.
				if (GdPrice.ean_special('P', barcode) == null
						&& GdPrice.src_plu(barcode) == 0
						&& plu.ptyp.equals("AD")) {
					ret = (controlPrice) ? (plu.price > 0) : true;
				}
				plu = new Itemdata();
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Builds the menu of usable loading products: the manual-amount item first when valid, then
	 * the priced fixed items. Without fullControl it only checks that the menu is not empty; with
	 * it the cashier chooses an item.
	 */
	private boolean LoadingMenuInfos(boolean fullControl) {
		String methodName = "LoadingMenuInfos";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			LoadingItemsInfo lii;
			Vector menuStepTexts = new Vector();
			boolean askAmount = false;
			// The manual item may have any price because the cashier enters the amount.
			if (CheckLoadingProducts(LoadingItemBarcodeOnManuelEntry, false)) {
				askAmount = true;
				lii = new LoadingItemsInfo();
				lii.Text = "TUTARI KENDiM BELiRLEYECEGiM";
				lii.Barcode = LoadingItemBarcodeOnManuelEntry;
				menuStepTexts.add(lii);
			}
			for (int i = 0; i < FixedLoadingItems.size(); i++) {
				lii = (LoadingItemsInfo) FixedLoadingItems.elementAt(i);
				if (CheckLoadingProducts(lii.Barcode, true))
					menuStepTexts.add(lii);
			}
			// First call from LoadingProcessFirstStep: a check only, with no menu shown.
			if (!fullControl) {
				if (menuStepTexts.size() == 0) {
					panel.clearLink(LOADING_PRODUCT_DEFINE_ERROR, 1);
				} else {
					ret = true;
				}
			} else {
				if (menuStepTexts.size() == 0) {
					panel.clearLink(LOADING_PRODUCT_DEFINE_ERROR, 1);
				} else {
					String[] texts = new String[menuStepTexts.size()];
					for (int i = 0; i < menuStepTexts.size(); i++)
						texts[i] = ((LoadingItemsInfo) menuStepTexts.elementAt(i)).Text;
					// An out-of-range choice shows the menu again; only Escape or a valid pick
					// leaves.
					while (true) {
						int choose = MigEFT.DisplayAndChooseMenuScreen(
								"TUTAR :", "SE\u00c7iMiNiZ", texts);
						if (input.key == 27) {
							panel.clearLink(EOT_MESSAGE, 1);
							break;
						}
						// Menu choices are 1-based, so choice 1 is the manual item whenever it was
						// added.
						if (choose >= 1 && choose <= menuStepTexts.size()) {
							lii = (LoadingItemsInfo) menuStepTexts.elementAt(choose - 1);
							ErrorLog("Secilen Adim : " + lii.Text);
							ChosenLoadingItem = lii;
							// Amount entry returns the amount, -1 to redisplay the menu, or -2 to
							// abort with ret false.
							if (askAmount && choose == 1) {
								int value = TakeLoadingAmount();
								if (value > 0) {
									ChosenLoadingItem.Amount = value;
									ret = true;
									break;
								} else if (value == -1) {
									// tutar girisi silindi, menu yeniden gosterilir
								} else if (value == -2) {
									break;
								}
							} else {
								ChosenLoadingItem.Amount = 0;
								ret = true;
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
		return ret;
	}
	
	/**
	 * Returns a positive amount, -1 when the cashier clears (key 11) or the text does not parse,
	 * or -2 on Escape (27).
	 */
	private int TakeLoadingAmount() {
		String methodName = "TakeLoadingAmount";
		int ret = -1;
		try {
			LogMethodNameOnStart(methodName);
			String headMsg = "Yukleme Tutari :";
			while (true) {
				MsgDlg msgDlg = new MsgDlg(
						"\n \nYUKLEME TUTARINI G\u0130R\u0130P, G\u0130R\u0130\u015e TU\u015eUNA\nBASINIZ\n \n \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **",
						headMsg);
				// The field takes 8 characters with 2 decimals.
				input.init(0, 8, 8, 2);
				dspLine.init(headMsg).show(1);
				msgDlg.show("");
				dspLine.init("").show(1);
				if (input.key == 11) {
					ret = -1;
					break;
				} else if (input.key == 27) {
					panel.clearLink(EOT_MESSAGE, 1);
					ret = -2;
					break;
				} else if (input.key == 13) {
					if (input.pb.trim().length() == 0) {
						panel.clearLink("BOS GECiLEMEZ !", 1);
					} else if (GdTndrs.checkAmountIncludeDot()) {
						// Parsed only when GdTndrs.checkAmountIncludeDot() returns true; a value
						// Integer.parseInt cannot read throws to the outer catch, which returns
						// -1.
						String value = input.pb.trim();
						ErrorLog(headMsg + " : " + value);
						// Zero or negative amounts show an error and ask again.
						int amount = Integer.parseInt(value);
						if (amount > 0) {
							ret = amount;
							break;
						} else {
							panel.clearLink(ZERO_AMOUNT_ERROR_MESSAGE, 1);
						}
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
	 * Takes an optional customer card number through the POS listener or the keyboard. Enter on an
	 * empty field skips the step with true, an accepted number is stored in MoneyCardNumber, and
	 * Escape returns false.
	 */
	private boolean TakeMoneyCardNumber() {
		String methodName = "TakeMoneyCardNumber";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			String customerCardID;
			String headMsg = "Money Kart No :";
			int inputMaxLength = 16;
			while (true) {
				MsgDlg msgDlg = new MsgDlg(
						"MEVCUT iSE MONEY CLUB KARTINIZI\nVEYA MONEY BONUS KARTINIZI OKUTUNUZ.\nMUSTERi KARTINIZ MEVCUT DEGiL\niSE BOS GECEBiLiRSiNiZ.\n \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **",
						headMsg);
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				// Listening covers only the time the dialog is open.
				ykbpos.StartListening();
				msgDlg.show("");
				ykbpos.StopListening(true);
				dspLine.init("").show(1);
				// Key 11, or key 20303 when manual input is not allowed, shows the dialog again.
				if (input.key == 11
						|| (!customerCardManuelInput && input.key == 20303)) {
					continue;
				}
				if (input.key == 27) {
					panel.clearLink(EOT_MESSAGE, 1);
				} else if (GdTndrs.checkNumberIncludeDot()) {
					// An empty Enter leaves MoneyCardNumber empty, and the loading message then
					// omits the M field.
					if (input.key == 13 && input.pb.trim().length() == 0) {
						ErrorLog("Musteri Karti Ekrani Bos Gecildi...");
						ret = true;
					} else if (customerCardManuelInput || input.key == 19789
							|| input.key == 19948 || input.key==20303) {
						customerCardID = input.pb.trim();
						// The stored value goes through v2v when encrypted is set; the logged
						// value is the entered one.
						MoneyCardNumber = encrypted ? v2v(customerCardID) : customerCardID;
						// A 16-digit number is masked for the log, e.g. 1234567890123456 becomes
						// 123456******3456.
						if(customerCardID.length()==16) {
							customerCardID= customerCardID.substring(0, 6)+"******"+customerCardID.substring(12, 16) ;
						}
						ErrorLog(headMsg+  " - Girilen Deger : " + customerCardID);
						ret = true;
					}else {
						panel.clearLink("KLAVYEDEN GiRiS SAGLANAMAZ !", 1);
						continue;
					}
				} else {
					continue;
				}
				break;
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * True when the entered amount, or the balance when nothing was entered, equals the balance in
	 * absolute value, e.g. input -500 with balance 500 passes. Text that is not an integer fails
	 * through the catch.
	 */
	protected boolean ControlPaymentAmountOnLoading() {
		String methodName = "ControlPaymentAmountOnLoading";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			String amount = input.pb;
			if (amount.length() == 0)
				amount = "" + tra.bal;
			if (Math.abs(Integer.parseInt(amount)) != Math.abs(tra.bal)) {
				panel.clearLink(PAYMENT_AND_RECEIPT_AMOUNT_NOT_EQUAL, 1);
			} else {
				ret = true;
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * True only when the transaction catalog equals LOADING_NUMBER.
	 */
	protected boolean isThisAsisCardLoading() {
		if (tr_tra_catalog == LOADING_NUMBER)
			return true;
		return false;
	}
	
	/**
	 * Runs the pre-sale steps in order, stopping at the first failure: menu check, card number,
	 * item choice, sale. On failure it clears all fields and aborts; a successful abort also
	 * returns true and sets event.nxt to event.alt.
	 */
	protected boolean LoadingProcessFirstStep() {
		String methodName = "LoadingProcessFirstStep";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			// The order matters: the card number is asked before the choice, and the sale runs
			// only after a choice is stored.
			if( LoadingMenuInfos(false) &&
				TakeMoneyCardNumber() &&
				LoadingMenuInfos(true) &&
				SellLoadingProduct() )
				ret = true;
			if (!ret) {
				ClearFieldsPermanent();
				GdTndrs temp = new GdTndrs();
				// abortProcess returning 0 counts as handled.
				ret = temp.abortProcess() == 0;
				if(ret){
					event.nxt = event.alt;
				}
			}
			ykbpos.SendAck(4);
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Gets the host's approval for a load already on the transaction: cashier confirmation, card
	 * UID from the POS, then the Y message. On success it marks the load, writes the card and
	 * agreement numbers to IDC and queues the slip.
	 */
	public boolean LoadingProcessSecondStep() {
		String methodName = "LoadingProcessSecondStep";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			// The reason code is cleared so the final message reports only this load's outcome.
			UsingStep = Loading;
			ReasonCodeOfCompletedProcess = "";
			if (TakeAuthFromCashier()) {
				String UID = getUID();
				if (UID!=null && UID.length()!=0) {
					UsedCardNumberOnLoading = UID;
					ret = AllCardProcesses(LoadingInfoMessage());
				} else {
					panel.clearLink(NO_POS_ANSWER, 1);
				}
			}
			if (ret) {
				// Forwarded balance queries counted during the exchange are announced here;
				// ForwardBalanceQuery runs them.
				if (countBalanceQuery > 0) {
					panel.clearLink(POINT_QUERY_MESSAGE, 1);
				}
				LoadingProcessOK = true;
				// The IDC record carries the loaded card UID, tender and amount.
				Itmdc.IDC_write('k', 0, 7, UsedCardNumberOnLoading, itm.tnd,tra.amt);
				int index= 0;
				// The last argument cycles 0 to 9, so the eleventh agreement number reuses 0.
				for(String agNo : agreementNumber) {
					writeAgreementNoToIDC(agNo,9,0,index++ % 10);
				}
				SlipInfosToPrint.add(SlipInfo);
			}
			ykbpos.SendAck(4);
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	private void ShowOtomaticCancelPaymentMessage() {
		String methodName = "ShowOtomaticCancelPaymentMessage";
		try {
			// The payment number is zero-padded to two digits, e.g. 1 shows as "01".
			MsgDlg msgDlg = new MsgDlg(" \n"
					+ leftFill(""+ LoadingPaymentNumber, 2, '0')+ " - " + LoadingPaymentName
					+ " ODEMESi iCiN\nODEME iPTALi OTOMATiK OLARAK\nUYGULANACAKTIR !\n \nYONLENDiRMELERi SIRASI iLE\nUYGULAYINIZ !",
					"Dikkat !");
			input.init(0, 1, 0, 0);
			msgDlg.show("");
			msgDlg.dispose();
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * Finds the first IDC record, counting from 1, that contains searchPattern, writes input at
	 * offset firstLength and rewrites that record. An empty read ends the search with only a log
	 * entry.
	 */
	private void UpdateIDC(int firstLength, String searchPattern, String input) {
		String methodName = "UpdateIDC";
		try {
			LogMethodNameOnStart(methodName);
			int i= 1;
			boolean found = true;
			// lTRA.pb is cleared before each read, so an empty buffer after the read means there
			// are no more records.
			do {
				lTRA.pb = "";
				lTRA.read(i);
				i++;
				if (lTRA.pb.length() == 0) {
					found = false;
					break;
				}
			} while (lTRA.pb.indexOf(searchPattern) < 0);
			if (found) {
				ErrorLog("IDC Icerisinde "+searchPattern+" Kaydi Bulundu.");
				lTRA.init(lTRA.pb);
				lTRA.onto(firstLength, input);
				// i was incremented past the match, so --i points back at it, e.g. a match at
				// record 5 leaves i at 6.
				lTRA.rewrite(--i, 0);
				ErrorLog("IDC Icerisinde "+searchPattern+" Kaydi Guncellendi.");
			} else {
				ErrorLog("IDC Icerisinde "+searchPattern+" Kaydi Bulunamadi !");
			}
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * Reverses the payment of a load. Cash (1) shows the amount to give back and opens the drawer;
	 * card (10) cancels on the POS up to two times and, after a second failure, announces a
	 * chargeback and marks the IDC record. All paths end with the completion message.
	 */
	protected void CancelPaymentOnLoading() {
		String methodName = "CancelPaymentOnLoading";
		try {
			LogMethodNameOnStart(methodName);
			ShowOtomaticCancelPaymentMessage();
			String disPatternOnIDC;
			String amount;
			// tra.amt is in hundredths, so 2550 becomes 25.5 before formatting, with '.' turned
			// into ','.
			if(LoadingPaymentNumber == 1) {
				amount = GdRegis.checkValueAndFormat(("" + (tra.amt / 100.0)), '.').replace('.', ',');
				panel.clearLink("YUKLEME TUTARI KADAR NAKiT TUTARINI\nMUSTERiYE TESLiM EDiNiZ.\nYUKLEME TUTARI : "+ amount+ " TL", 1);
				DrawerProcess();
			} else if (LoadingPaymentNumber == 10) {
				// ret starts at -1 so the loop runs until a cancel returns 0 or the chargeback
				// path breaks out.
				int ret = -1;
				int count = 0;
				int reqType = 1;
				itm.tnd = LoadingPaymentNumber;
				amount = editDec(tra.amt, 2, '.').trim();
				// The amount is negated only while the cancel runs and restored at line 1668. Both
				// paths pass through the restore, also when an exception is thrown.
				tra.amt *= -1;
				try {
				// The non-D10 path uses the acquirer and STAN from MigEFT.auth; the D10 path uses
				// the last bank ID and STAN kept by D10PosOperations.
				int bankID = MigEFT.auth.AcquirerID;
				StanNumber =  MigEFT.auth.STAN;
				do {
					ErrorLog("KREDi KARTI ODEMESiNiN iPTALi DENENiYOR !");
					panel.clearLink("ODEME YAPILAN KREDi KARTINI\nPOS CiHAZINDAN OKUTUNUZ !\n(iLK ONCE SiL'E BASINIZ)", 1);
					if(D10Pos.configuration.isD10enabled()){
						D10Response response = d10Pos.messagges.CancelPayment(amount, D10PosOperations.d10PosOperations.lastBankID, D10PosOperations.d10PosOperations.lastSTAN);
						// A D10 cancel counts only when a response exists, the payment is
						// completed and the result code is 0; anything else is treated as code 2.
						boolean cancelOK = response!=null && response.getPaymentCompleted() && response.getResult().getResultCode().intValue()==0;
						D10Pos.Logger.ErrorLog("Iptal Sonucu : "+ (cancelOK ? "BASARILI" : "BASARISIZ !"));
						if(cancelOK){
							ret=0;
						}else{
							ret=2;
						}
					} else{
						ret = CancelCreditCardPayment(bankID, reqType);
					}
					ykbpos.SendAck(4);
					ErrorLog("KREDi KARTI ODEMESiNiN iPTALi "
							+ (ret == 0 ? "BASARILI" : "BASARISIZ")
							+ " TAMAMLANDI...");
					count++;
					// The first failure shows a message for its code and retries through continue,
					// which goes to the loop test.
					if (ret != 0) {
						if (count == 1) {
							if (ret == 1) {
								panel.clearLink("KART BiLGiSi iLETiLMEDi !\nYENiDEN DENEYiNiZ", 1);
							} else if (ret == 2) {
								panel.clearLink("iPTAL ODEMESi iCiN\nONAY ALINAMADI!\nYENiDEN DENEYiNiZ", 1);
							}
							continue;
						}
						// A second failure is final: the cashier is told the refund goes through
						// the bank.
						panel.clearLink("iPTAL ODEMESi ONAYLANMADI !\nCHARGEBACK ODEMESiNE YONLENDiRME\nYAPILACAKTIR...", 1);
						panel.clearLink("CHARGEBACK iSLEMi GERCEKLESTiRiLMEKTEDiR.\niADE, BANKA TALiMATI iLE YAPILACAKTIR.\nEVRAKLARI MAGAZA YONETiMiNE TESLiM EDiNiZ.", 3,
								true,
								true, Color.yellow);
						// The first IDC record containing ":T:" gets "1" at offset 63.
						disPatternOnIDC = ":T:";
						UpdateIDC(63, disPatternOnIDC, "1");
						break;
					}
				} while (ret != 0);
				} finally {
				itm.tnd = 1;
				tra.amt *= -1;
				StanNumber= 0;
				}
			}
			panel.clearLink("ODEME iPTAL iSLEMi TAMAMLANMISTIR.", 1);
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}
	
	/**
	 * Cancels a card payment through ykbpos: trigger, application request, card read, then an
	 * authorization for tra.amt, which the caller has negated. Returns 0 on success, 1 when the
	 * first step or the card read fails, and 2 when the bank step or the authorization fails or an
	 * exception occurs.
	 */
	private int CancelCreditCardPayment(int bankID, int reqType) {
		String methodName = "CancelCreditCardPayment";
		int ret =-1;
		try {
			ykbpos.StopListening();
			ykbpos.ReleaseBufffer();
			panel.display(1,"<< POS'U KULLANINIZ >>");
			// The request type is written into the current card-payment entry before the trigger
			// is sent.
			objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType = reqType;
			// Message 97 triggers the application step and message 105 requests the bank's
			// application; each has its own timeout key.
			ykbpos.SendMessage(97, ykbpos.Trigger("AP", 0));
			ret= ykbpos.ReceiveMessage(ykbpos.getTimeOut("UYG"));
			if ( ret != 0) return 1;
			ykbpos.ParseApplicationMessage(ykbpos.ReturnData);

			ykbpos.SendMessage(105, ykbpos.ApplicationRequest(bankID));
			ret = ykbpos.ReceiveMessage(ykbpos.getTimeOut("BIL"));
			if (ret != 0) return 2;
			YkbCardInfo cardinfo = new YkbCardInfo();
			cardinfo = ykbpos.ParseCardMessage(ykbpos.ReturnData);
			ykbpos.cardinfo = cardinfo;
			String cardNumber = ykbpos.cardinfo.CardNumber;
			// A card number must be longer than one character after trimming; otherwise the card
			// counts as invalid and only its first 6 digits are logged.
			if (cardNumber != null && cardNumber.trim().length() > 1) {
				// A non-zero authorization result returns 2; 0 goes on to collect slips and is
				// returned at the end.
				ret = MigEFT.Authorize(tra.amt);
				if (ret != 0) return 2;
				try{
					int dot=0;
					int slipSts=0;
					// For a money POS whose reply starts with 'p', the print-line check is turned
					// off until a slip turns it back on.
					if(ykbpos.isMoneyPos() && ykbpos.ReturnData[0]=='p'){
						verifyPrintingLineFlag = false;
					}
					// Slips are received until ReceiveMessage returns a negative value, which
					// saves the last slip and ends the loop.
					while(ykbpos.isMoneyPos()){
						panel.display(1,"SLIP ALINIYOR"+leftFill(".",dot++,'.'));
						slipSts=ykbpos.ReceiveMessage(POSTimeout);
						if(slipSts<0) {
							posSlips.SaveLastSlip();
							break;
						}
						ykbpos.SendAck(6);
						PosSlip slip = ykbpos.ParsePrintMessage(ykbpos.ReturnData);
						if(!verifyPrintingLineFlag && ykbpos.ReturnData[0]=='p') 
						verifyPrintingLineFlag = slip.verifyPrintingLineFlag==1?true:false;
						slip.printLogo=MigEFT.auth.POSEM==4 && MigEFT.auth.ContactlesAID.startsWith("A000000003");
						slip.forcePrintMerchandCopy=MigEFT.auth.forceMerchantSlip==1;
						if (slip.SlipId != 0) posSlips.add(slip);
					}
				}catch(Exception sd){
					posSlips.SaveLastSlip();
				}
				posSlips.EndTran();
				tra.BravaCardCode=0;
				dspLine.init("").show(1);
				dspLine.init("").show(2);
			} else {
				ErrorLog("[ORTAK POS]:INVALID CARD:"+Str.righteditTxt(cardNumber, 6)+"**********");
				return 1;
			}
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
			ret= 2;
		}
		return ret;
	}

	private void DrawerProcess() {
		String methodName = "DrawerProcess";
		try {
			LogMethodNameOnStart(methodName);
			DevIo.drwPulse(0);
			ErrorLog("Cekmece Acildi.");
			// The drawer check uses options[8] after the pulse opens it.
			DevIo.drwCheck(options[8]);
			ErrorLog("Cekmece Kontrol Edildi.");
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * Books four 40-column lines on station 3: separator, loaded card UID, current sequence number
	 * of the step, separator.
	 */
	protected void PrintLoadingCardInfo() {
		String methodName = "PrintLoadingCardInfo";
		try {
			LogMethodNameOnStart(methodName);
			prtLine.init(rightFill("",40,'-')).book(3);
			prtLine.init(rightFill("PARA YUKLENEN KART NO : "+UsedCardNumberOnLoading,40,' ')).book(3);
			prtLine.init(rightFill("SEQ NO : "+lSEQ.getSeqNo(UsingStep.SeqNo),40,' ')).book(3);
			prtLine.init(rightFill("",40,'-')).book(3);
			LogMethodNameOnFinish(methodName);
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * Prints each non-blank queued slip in 40-character lines, e.g. 95 characters give lines of
	 * 40, 40 and 15. With newDocument each slip becomes its own non-fiscal receipt.
	 */
	protected void PrintSlipDocuments(boolean newDocument) {
		String methodName = "PrintSlipDocuments";
		try {
			// Returns early when nothing is queued; the queue is then already empty.
			if (SlipInfosToPrint.size() == 0)
				return;
			String tempMessage;
			String[] lines;
			LogMethodNameOnStart(methodName);
			for (int j = 0; j < SlipInfosToPrint.size(); j++) {
				tempMessage = (String) SlipInfosToPrint.elementAt(j);
				if (tempMessage.trim().length() != 0) {
					if (newDocument) 
						fpManager.BeginNonFiscalReceipt();
					prtLine.init("").type(3);
					// Math.ceil makes a partial last line count as a full line.
					int count = (int) Math.ceil(tempMessage.length() / 40.0);
					lines = new String[count];
					for (int i = 0; i < count; i++) {
						if (i == count - 1)
							lines[i] = tempMessage.substring(i * 40, tempMessage.length());
						else
							lines[i] = tempMessage.substring(i * 40, (i + 1) * 40);
					}
					for (int i = 0; i < lines.length; i++)
						prtLine.init(lines[i]).type(3);
					prtLine.init("").type(3);
					if (newDocument) 
						fpManager.closeTransaction();
				}
			}
			LogMethodNameOnFinish(methodName);

		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}	
		// The queue is replaced after printing, also after an exception, so no slip prints twice.
		SlipInfosToPrint = new Vector();
	}

}
