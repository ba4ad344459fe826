package com.talmeno.asr;

import apiresources.D10Response;

import com.talmeno.eftpos.D10Pos;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SocialCardProcesses extends Basis{
	/**
	 * Per-process settings. Defaults are one try and a Timeout of 15, which CreateLCSMessages
	 * multiplies by 1000 for Thread.sleep, so it counts seconds. ReadParameterFile overwrites the
	 * try counts and timeouts, and ISTB lines may clear ActiveInSale and ActiveInReturn for
	 * Payment.
	 */
	class Parameters{
		Parameters(String name, String type, int seqNo){
			ProcessName = name;
			LCSMessageType = type;
			SeqNo = seqNo;
		}
		String ProcessName = "";
		String LCSMessageType = "";
		int SeqNo = 0;
		int LCSTryAgainCount = 1;
		int OTPTryAgainCount = 1;
		int Timeout = 15;
		boolean ActiveInSale = true;
		boolean ActiveInReturn = true;
	}
	
	/**
	 * One loading choice. Fixed items from ISTU lines carry only Text and Barcode.
	 * ChosenLoadingItem gets Amount and DeptNo once the item is sold or the amount is typed, and
	 * CalculatePayableMaxAmount reads both when the document has no product table yet.
	 */
	class LoadingItemsInfo{
		String Text = "";
		String Barcode = "";
		int Amount = 0;
		String DeptNo = "";
	}
	
	final String NO_POS_ANSWER = "POS CiHAZINDAN CEVAP ALINAMADI !";
	final String POS_READ_REQUEST = "\u0130STANBUL KARTINIZI \nPOS CiHAZINA OKUTUNUZ.";                        
	final String CARD_COMBINE_MENU = "1.CEP TELEFON NUMARASI\n2.MONEY CLUB KART     \nMUSTERi BiLGi GiRiS TURUNU SECiNiZ.";
	final String CARD_COMBINE_OTP_MESSAGE = "iSLEME DEVAM ETMEK \u0130C\u0130N\nCEP TELEFONUNA iLETiLEN\nONAY KODUNUN GiRiSiNi   YAPINIZ.";
	final String MONEY_CLUB_MESSAGE = "MONEY CLUB KARTINIZI\nPOS CiHAZINDAN\n VEYA\n MSR\u2019DAN OKUTABiLiRSiNiZ.";
	final String PHONE_NUMBER_MESSAGE = "CEP NO BiLGiSiNiN GiRiSiNi YAPIP\n GiRiS TUSUNA BASINIZ.";
	final String UID_NUMBER_MESSAGE = "BiRLESTiRME YAPILACAK KARTI\nPOS CiHAZINA OKUTMAK iCiN\n GiRiS TUSUNA BASINIZ.";
	final String POINT_MESSAGE = "PUAN AKTARIMI YAPILSIN MI ? \n\n EVET /GiRiS \u2013 HAYIR/SiL";
	final String CARD_BALANCE_REQUEST_MESSAGE = "BAKiYE SORGULAMA YAPILACAK KARTI\nPOS CiHAZINA OKUTMAK iCiN\nGiRiS TUSUNA BASINIZ.";
	final String CARD_BALANCE_ERROR = "BAKiYE BiLGiSi iLETiLMEDi";
	final String TRY_AGAIN_MESSAGE = "HATA ALINDI !\nLUTFEN TEKRAR DENEYiNiZ !";
	final String EOT_MESSAGE = "\n iSLEM SONLANDIRILDI !";
	final String GIVE_UP_MESSAGE = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
	final String EMPTY_ENTRY_ERROR = "ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !";
	/**
	 * Appended after PaymentName in CheckPayableAmount, which is why it starts with a line break.
	 */
	String PAYABLE_AMOUNT_ERROR_MESSAGE = "\nODEMESi iLE ODENEBiLiR\nTUTAR MEVCUT DEGiLDiR !";
	final String NO_CONNECTION_WITH_HQ = "MERKEZLE BAGLANTI SAGLANAMADI !"; 
	final String NO_AUTH_FROM_HQ = "MERKEZDEN ONAY ALINAMADI !"; 
	final String ZERO_AMOUNT_ERROR_MESSAGE = "HATALI TUTAR !\n0 TL iLE iSLEM YAPILAMAZ !";
	final String PAYMENT_AND_RECEIPT_AMOUNT_NOT_EQUAL = "YUKLEME TUTARI iLE ODEME TUTARI\nARASINDA FARK MEVCUT. YUKLEME TUTARI\niLE ODEME TUTARI AYNI OLMALIDIR.";
	final String LOADING_PRODUCT_DEFINE_ERROR = "YUKLEME URUN BARKODU\nTANIMLAMA HATASI";
	final String POINT_QUERY_MESSAGE = "KART YUKLEME TAMAMLANDI.\nPUAN SORGULAMA YAPILACAKTIR.";
	final String LOADING_AMOUNT_ERROR_MESSAGE = "MERKEZDEN ONAY ALINAMADI !\nYUKLENECEK TUTAR MEVCUT DEGiL !";
	final String DIFFERENT_CARD_ERROR = "OKUTULAN KARTLARA AiT\nKART NO (UID) BiLGiSi FARKLI !";
	
	/**
	 * Value of tr_tra_catalog that marks a monthly loading document. isThisSocialCardLoading
	 * accepts this value and LOADING_NUMBER.
	 */
	final int MONTHLY_LOADING_NUMBER = 90;
	String monthlyLoadingBarcode = "";
	int monthlyLoadingAmount = 0;
	/**
	 * Tender numbers allowed for monthly loading, filled from ISTOA lines as Integer objects
	 * without repeats. An empty vector lets ControlUsablePaymentsOnLoading accept any tender.
	 */
	Vector usablePaymentsOnMonthlyLoading = new Vector();
	Parameters Monthly = new Parameters("ABONMAN","A", 20);
	/**
	 * Set by an ISTSM parameter key. Only then does CheckProcessSituation offer the prompt that
	 * injects a fixed command response after the POS gave none.
	 */
	boolean simulationReady = false;
	/**
	 * UID read in the first monthly loading step. The second step refuses a card whose UID differs
	 * from it.
	 */
	String tempCardNumber = "";
	final String PARAMETER_KEY = "IST";
	final String PARAMETER_FILE_PATH = "P_REGIST.DAT";
	final String LCS_MESSAGE_HEADER = "MIST";
	/**
	 * Reason codes sent in the D field of the final info message. SetReasonCode keeps only the
	 * first one set, and an empty code is sent as PROCESS_OK.
	 */
	final String PROCESS_OK = "0";
	final String PROCESS_ERROR_CASHIER = "1";
	final String PROCESS_ERROR_POS = "2";
	final String PROCESS_ERROR_HQ =  "3";
	final String PROCESS_PRE_APPROVED =  "4";
	
	/**
	 * Settings of the process in progress. CreateLCSMessages, CheckProcessSituation,
	 * SendFinalInfoMessage and PrintLoadingCardInfo dereference it, so each entry point assigns it
	 * before any host exchange.
	 */
	Parameters UsingStep;
	Parameters Loading = new Parameters("YUKLEME","Y", 10);
	Parameters Payment = new Parameters("ODEME","H", 11);
	Parameters BalanceQuery = new Parameters("BAKiYE SORGU","B", 12);
	Parameters Matching = new Parameters("KART ESLESTiRME","K", 13);
	
	/**
	 * Remaining amount the configured payment may still cover, in the same hundredths unit as item
	 * totals (PayableTotalAmount/100.0 is shown as TL). -1 means not calculated, and
	 * UpdatePaymentInfo subtracts from it only while it is zero or more.
	 */
	long PayableTotalAmount = -1;
	String UsedCardNumberOnPayment="";
	String UsedCardNumberOnLoading="";
	boolean PayableAmountCalculated = false;
	
	Vector UsedCardNumbersOnPayment = new Vector();
	/**
	 * Static so that the reader threads started from isCustomer and getCusNumber see the same
	 * values as the waiting UI code. The two block flags stop the polling loops in getUIDThread
	 * and getMoneyCardData once they are true.
	 */
	static String cardData = "";
	static String cardNo = "";
	static boolean blockPosIbbInfo =true;
	static boolean blockPosCardInfo =true;
	static boolean cardNoFromPos = false;
	static boolean showPanel = true ;
	
	String ProcessSituation = "";
	String CashierMessage = "";
	String CommandRequest = "";
	String CommandResponse = "";
	String ProcessType = "";
	String combineLCSMessage = "";
	String OTPPassword = "";
	String ForwardBalanceQuery = "";
	int countBalanceQuery = 0;
	int Balance=0;
	
	/**
	 * Set whenever CreateLCSMessages sends a request and cleared by SendFinalInfoMessage, so one
	 * final message follows each group of requests.
	 */
	boolean SendFinalMessage = false;
	/**
	 * Department numbers stored as strings from ISTD lines. Items in these departments are left
	 * out of PayableTotalAmount.
	 */
	Vector BannedDepartments = new Vector();
	
	/**
	 * While this is zero or less, isThisPayment returns false, so PaymentProcess and
	 * UpdatePaymentInfo take no action for any tender.
	 */
	int PaymentNumber = -1;
	String PaymentName = "";
	
	/**
	 * Raised by CheckProcessSituation after POS commands have run. ControlLCSMessage then sends
	 * their output back to the host and clears it.
	 */
	boolean SendCommandResponseAgain = false;
	String ReasonCodeOfCompletedProcess = "";
	String SlipInfo = "";
	Vector SlipInfosToPrint = new Vector();
	
	final int LOADING_NUMBER = 98;
	/**
	 * Barcode sold when the cashier types the amount. It is set from an ISTKT line whose first
	 * field is 0, and LoadingMenuInfos offers manual entry only when this product passes
	 * CheckLoadingProducts.
	 */
	String LoadingItemBarcodeOnManuelEntry = "";
	Vector FixedLoadingItems = new Vector();
	LoadingItemsInfo ChosenLoadingItem = new LoadingItemsInfo();
	Vector UsablePaymentsOnLoading = new Vector();
	boolean AnyLoadingItemSold = false;
	boolean LoadingProcessOK = false;
	String LoadingPaymentName = "";
	int LoadingPaymentNumber = 0;
	/**
	 * Limits for one batch in SendCommandsToPOS: at most MaxCommandsToExecute commands per getData
	 * call (an ISTKB line can change it), and at most MaxCommandsLength characters not counting
	 * the trailing separator.
	 */
	int MaxCommandsToExecute = 4;
	int MaxCommandsLength = 490;
	String MoneyCardNumber = "";
	int StanNumber = 0;
	/**
	 * Values of every F field in the last reply, reset on each parse. The payment and loading
	 * steps write each one to the IDC.
	 */
	List<String> agreementNumber = new ArrayList<String>();
	
	/**
	 * Resets the state of one process step. ClearFieldsPermanent also calls it, while
	 * UpdatePaymentInfo and ProcessFailed call it alone, so document-level totals and the list of
	 * used cards survive between payments.
	 */
	public void ClearFieldsTemporary(){
		UsingStep = null;
		ReasonCodeOfCompletedProcess = "";
		UsedCardNumberOnPayment = "";
		UsedCardNumberOnLoading = "";
	}
	
	/**
	 * Resets document-level state: pending slips, cards used for payment, the payable total and
	 * its flag, the one-time password, the loading choice and the card number. Parameter values,
	 * BannedDepartments and countBalanceQuery are kept.
	 */
	public void ClearFieldsPermanent(){
		
		SlipInfosToPrint = new Vector();
		UsedCardNumbersOnPayment = new Vector();
		PayableTotalAmount = -1;
		PayableAmountCalculated = false;
		OTPPassword = "";
		ChosenLoadingItem = new LoadingItemsInfo();
		AnyLoadingItemSold = false;
		LoadingProcessOK = false;
		MoneyCardNumber = "";
		StanNumber = 0; 
		ClearFieldsTemporary();
	}
	
	/**
	 * Reads the card UID from the terminal and returns it as uppercase hex. On failure it returns
	 * null or an empty string and records PROCESS_ERROR_POS unless a reason is already set. On the
	 * non-D10 path each byte goes through Integer.toHexString and is left-padded to two
	 * characters, so byte 0x0A gives "a", then "0a", and the result reads "0A".
	 */
	public String getUID() {
		String UID = null;	
		try{
			if(!D10Pos.configuration.isD10enabled())
			{
				byte[] response = null;
				response = ykbpos.GETIstCardUID();
				if(response != null) {
					response = ykbpos.ParseIstCardUID(response);
				}
				UID = "";
				for(int i = 0;i < response.length; i++) {
					UID += FmtIo.leftFill(Integer.toHexString(response[i]), 2, '0');
				}
				UID = UID.toUpperCase();
			}
			else
			{
				UID = D10PosOperations.d10PosOperations.SocialCardResponse(d10Pos.messagges.GetSocialCardUID(),true);
			}
		}catch(Exception e) {
			ErrorLog(e);
			UID = null;
		}
		if(UID == null || UID.length() == 0 ) {
			SetReasonCode(PROCESS_ERROR_POS);
		}
		return UID;
	}
	
	/**
	 * Background variant used by getIbbCardData. It asks the terminal with message 148 while
	 * blockPosIbbInfo is false, then polls the port every 200 ms until timer.elapsed() reaches
	 * 30000 or the flag is set. The first reply is acknowledged with 6 and must start with key
	 * 149. The hex UID is returned without upper-casing, and any failure sets the flag and returns
	 * an empty string.
	 */
	public String getUIDThread() {
		try {
			if(!blockPosIbbInfo)
			{
				ykbpos.SendMessage(148, null);
			}
			Timer timer = new Timer();
			timer.reset();
			int i = 0;
			while ( timer.elapsed() < 30000 && !blockPosIbbInfo ){
				if (ykbpos.m_port == null)
					ErrorLog("[YKBPOS] PORT NULL , NOT LISTENINING");
				final InputStream in = ykbpos.m_port.getInputStream();
				if (in.available() > 0) {
					if (ykbpos.ReceiveMessage(ykbpos.getTimeOut("IST")) < 0)
					{
						throw new Exception("BAGLANTI HATASI");
					}
					else
					{
						// Setting the flag at once stops any further polling. The exception paths
						// below leave it set too.
						blockPosIbbInfo = true;
						ykbpos.SendAck(6);
						int key = (ykbpos.ReturnData[0] & 0xFF) ;
						if (key != 149 ) 
						{
							throw new Exception("MESAJ HATASI");
						}
						// The copy keeps every byte of ReturnData except the last one before
						// ParseIstCardUID sees it.
						int len = ykbpos.ReturnData.length-1;
						byte[] myData = new byte[len];
						
						System.arraycopy(ykbpos.ReturnData, 0, myData, 0, ykbpos.ReturnData.length-1);
						

						if(myData != null) {
							myData = ykbpos.ParseIstCardUID(myData);
						}
						String UID = "";
						for(i = 0;i < myData.length; i++) {
							UID += FmtIo.leftFill(Integer.toHexString(myData[i]), 2, '0');
						}
						
						
						return UID;
					}
				}
				Thread.sleep(200);
			}
		} catch (IOException e) {
			blockPosIbbInfo = true;
			ErrorLog(e);
		} catch (Exception e) {
			blockPosIbbInfo = true;
			ErrorLog(e);
		} 
		return "";
	}
	
	/**
	 * Sends one batch of POS commands, joined by '#', to the card through the terminal and returns
	 * its answer. On the non-D10 path the bytes are decoded with the oem charset and upper-cased.
	 * A null or empty result records PROCESS_ERROR_POS, and SendCommandsToPOS treats it as a
	 * failed batch.
	 */
	public String getData ( String message )  {
		String data = null;	
		
		try{
			if(D10Pos.configuration.isD10enabled())
			{
				data = D10PosOperations.d10PosOperations.SocialCardResponse(d10Pos.messagges.SendSocialCardCommand(message),false);
			}
			else
			{
				byte[] response = null;
				response = ykbpos.sendCommand2IstCard(message.getBytes());
				if(response != null) {
					response = ykbpos.parseCommand2IstCard(response);
				}
				data = new String(response,oem);
				data = data.toUpperCase(); 
			}
		}catch(Exception e) {
			ErrorLog(e);
			data = null;
		}
		if(data == null || data.length() == 0 ) {
			SetReasonCode(PROCESS_ERROR_POS);
		}
		return data;
	}
	
	/**
	 * Reads a card on the terminal for a customer sale and turns it into a customer number through
	 * GdCusto.LCS__AskCustomerInfo. The dialog named ibbDialog stays open until getIbbCardData
	 * closes it. The result is true only for a numeric number that tr_check.tr_bin_check returns 0
	 * for; every other outcome shows a message and returns false.
	 */
	public boolean isCustomer ()  {
		boolean ret = false;	

		try{
			ErrorLog("ISTANBUL KART MUSTERi SATiSi +");
			cardData = "";
			cardNo = "";
			showPanel = true ;
			
			MsgDlg msgDlg;
		 	// Cleared before the thread starts so that getUIDThread's loop runs. The reader sets
		 	// it back once a reply or a failure arrives.
		 	blockPosIbbInfo = false;
			msgDlg = new MsgDlg(POS_READ_REQUEST, "KART OKUTUNUZ");
			msgDlg.setName("ibbDialog");
			input.init(0, 20, 0, 0);
			dspLine.init("KART OKUTUNUZ").show(1);
			new Thread(this::getIbbCardData).start(); // the card read on the POS closes the dialog
			
			// showPanel is false when the reader finished before any modal existed, and the dialog
			// is then not shown at all.
			if(showPanel) msgDlg.show("");

			if(cardData != null && cardData.length() > 0) {
 				cardNo = GdCusto.LCS__AskCustomerInfo(cardData,"MN34");
				
					if(cardNo != null && !cardNo.equals("")) {
						if(Code128Barcodes.isNumeric(cardNo) && tr_check.tr_bin_check(cardNo) == 0) {
							ret = true;
						}else {
							panel.clearLink("LCS MUSTERi BiLGiLERi HATALI",1);
						}
					}else {
						panel.clearLink("LCS MUSTERi BiLGiLERi ALINAMADI",1);
					}
			}else {
				panel.clearLink(NO_POS_ANSWER,1);
			}
			

			ErrorLog("ISTANBUL KART MUSTERi SATiSi -");
		}catch(Exception e) {
			ErrorLog(e);
			panel.clearLink(NO_POS_ANSWER,1);
		}
		return ret;
	}
	
	/**
	 * Runs a stand-alone balance query. It waits for key 13 or 27. Key 27 or an exception returns
	 * 99; otherwise it returns the result of checkCardBalance with an empty UID, so the card is
	 * read now. ClearFieldsPermanent runs after the query either way.
	 */
	public int cardBalanceProcess() {	
		try {
			ErrorLog("ISTANBUL KART BAKiYE SORGULAMA + ");
			int confirm = 0;
			ykbpos.SendAck(4);
			dspLine.init("").show(1);
			dspLine.init("").show(2);	
			
			showPanel = true ;
			
			MsgDlg msgDlg = new MsgDlg(CARD_BALANCE_REQUEST_MESSAGE + GIVE_UP_MESSAGE, "BAKiYE SORGULAMA");
			
			input.init(0, 20, 0, 0);
			dspLine.init("BAKiYE SORGULAMA").show(1);
			
			// The dialog is shown again until one of the two keys arrives; any other key just
			// repeats it.
			do{
				if(showPanel) msgDlg.show("");
				if(input.key == 13 || input.key == 27) {
					break;
				}
			}while(true);
			if(input.key == 27) {
				panel.clearLink(EOT_MESSAGE,1);
				return 99;
			}

			confirm = checkCardBalance("");
			ClearFieldsPermanent();
			if(confirm != 0) return confirm;
			ErrorLog("ISTANBUL KART BAKiYE SORGULAMA -");
			return 0;
		}catch(Exception e) {
			ErrorLog(e);
			ClearFieldsPermanent();
		}
		
		return 99;
	}	
	
	/**
	 * Sends a balance query (type B) with the body U~UID~ and shows the balance from the reply's B
	 * field. A failed exchange records PROCESS_ERROR_HQ before the final info message goes out. A
	 * Balance of -1, meaning the B field did not parse, shows CashierMessage or
	 * CARD_BALANCE_ERROR. On success the S slip text prints as a new document and 0 is returned;
	 * every failure returns 99.
	 */
	public int checkCardBalance(String myUID) {
		try {
			UsingStep = BalanceQuery;
			String UID = myUID;
			if(UID.equals("")) UID = getUID();
		 	
			// When _DEBUG_ is set, an empty read is replaced by a fixed UID so the host exchange
			// can run without a card.
			if(_DEBUG_ && ((UID == null) || UID.equals("") )) 
	    		UID = "7823946726354977";

			if(UID == null || UID.equals("")) {
				panel.clearLink(NO_POS_ANSWER,1);
				return 99;
			}
		 	
			// Cleared so that this query's outcome is the one SetReasonCode records.
			ReasonCodeOfCompletedProcess = "";
			boolean confirmed = AllCardProcesses("U~" + UID + "~");
		
			if(!confirmed) {
				SetReasonCode(PROCESS_ERROR_HQ);
			}
			SendFinalInfoMessage();

			if(!confirmed) return 99;
			
			if(Balance == -1)
			{
				String error = CashierMessage;
				if(error.equals("")) error = CARD_BALANCE_ERROR;
				panel.clearLink(error,1);
				return 99;
			}
			
			panel.clearLink("BAKiYE TUTARINIZ:"+ editMoneyPlus(0, Balance),1);
			
			
			SlipInfosToPrint.add(SlipInfo);
			PrintSlipDocuments(true);
			
		}catch(Exception e) {
			ErrorLog(e);
			return 99;
		}
		return 0;
	}

	/**
	 * Builds the matching body: G for a phone number (choice 1) or M for a card number (choice 2),
	 * then U and P. For example, choice "1", customer "05551234567", UID "AB12" and point answer 0
	 * give "G~05551234567~U~AB12~P~0~". Any other choice leaves out the customer field.
	 */
	public String LcsMessage(String secim, int puanAktarım, String customerInfo, String UID) {
		
		String lcsMessage = "";
		String prefix = "~";
		 if(secim.equals("1")) {
		 	lcsMessage = "G" + prefix + customerInfo + prefix;
		 }else if(secim.equals("2")) {
		 	lcsMessage = "M" + prefix + customerInfo + prefix;
		 }
		 lcsMessage += "U" + prefix + UID + prefix + "P" + prefix + puanAktarım + prefix;
		
		return lcsMessage;
		
	}

	/**
	 * Asks for a one-character choice until key 13 or 27. A value other than 1 or 2 shows an error
	 * but still leaves the loop on key 13, so the caller checks input.pb again. Key 27 returns an
	 * empty string after EOT_MESSAGE.
	 */
	public String getCustomerInputType() {
		String secim = "";

		do
		{	
			secim = "";
			MsgDlg msgDlg = new MsgDlg(CARD_COMBINE_MENU + GIVE_UP_MESSAGE, "KART BiRLESTiRME");
			input.init(0,1, 0, 0);
			dspLine.init("KART BiRLESTiRME").show(1);
			msgDlg.show("");

			if(input.key == 13 && !input.pb.equals("1") 
					&& !input.pb.equals("2")) {
				panel.clearLink("HATALI SECIM\n LUTFEN TEKRAR GiRiS YAPINIZ",1);
			}
			
			if(input.key == 13) break;
		}while(input.key != 27 );

		if(input.key == 27) {
			ErrorLog(CARD_COMBINE_MENU + "ADIMI");	
			panel.clearLink(EOT_MESSAGE,1);
			return "";
		}
		
		secim = input.pb;
		return secim;
	}
	
	/**
	 * Only waits for the cashier to confirm before the card is read: it returns 0 on key 13, and
	 * 99 on key 27 after showing EOT_MESSAGE.
	 */
	public int chooseUID (){
		do
		{	
			MsgDlg msgDlg = new MsgDlg(UID_NUMBER_MESSAGE + GIVE_UP_MESSAGE, "KART BiRLESTiRME");
			input.init(0,1, 0, 0);
			dspLine.init("KART BiRLESTiRME").show(1);
			msgDlg.show("");
			
			if(input.key == 13) break;
			
		}while (input.key != 27 );

		if(input.key == 27) {
			ErrorLog(UID_NUMBER_MESSAGE + "ADIMI");	
			
			panel.clearLink(EOT_MESSAGE,1);
			
			return 99;
		}
		
		return 0;

	}
	/**
	 * Collects a four-character code into OTPPassword, with errorMessage shown above the prompt.
	 * Empty or wrong-length entries show a message and reset the input. Key 27 clears OTPPassword,
	 * records PROCESS_ERROR_CASHIER and returns 99.
	 */
	public int OTPScreen (String errorMessage){
		do
		{	
			MsgDlg msgDlg = new MsgDlg(errorMessage + CARD_COMBINE_OTP_MESSAGE + GIVE_UP_MESSAGE, "KART BiRLESTiRME");
			input.init(0,4, 4, 0);
			dspLine.init("KART BiRLESTiRME").show(1);
			msgDlg.show("");
			
			if(input.key == 13) {
				if(input.pb == null || input.pb.length() == 0) {
					ErrorLog("OTP Bilgisi bos Girildi...");
					panel.clearLink("ZORUNLU BiLGi OLDUGU iCiN\n GiRiS YAPILMALIDIR.",1);
					input.reset("");
				}else {
					if(input.pb.length() != 4) {
						ErrorLog("OTP Bilgisi Hatalı Girildi...");
						panel.clearLink("HATALI GiRiS YAPTINIZ." + "\n" + "4 HANE OLACAK SEKiLDE GiRiS YAPINIZ",1);
						input.reset("");
					}
				}
			}
			if(input.key == 13) break;
		}while(input.key != 27 );

		if(input.key == 27) {
			OTPPassword = "";
			ErrorLog(CARD_COMBINE_OTP_MESSAGE + "ADIMI");	
			
			SetReasonCode(PROCESS_ERROR_CASHIER);
			
			return 99;
		}
		OTPPassword = input.pb;
		return 0;
	}

	/**
	 * Returns the answer used as the P field: 0 when key 13 confirms and 1 on key 11. On key 27 it
	 * returns 99 after EOT_MESSAGE. The caller treats any value above 1 as cancellation.
	 */
	public int PointTransfer () {
		do
		{	
			MsgDlg msgDlg = new MsgDlg(POINT_MESSAGE, "KART BiRLESTiRME");
			input.init(0,1, 0, 0);
			dspLine.init("KART BiRLESTiRME").show(1);
			msgDlg.show("");
			
			if(input.key == 13) break;
			else if(input.key == 27) break;
			
		}while (input.key != 27  && input.key != 11);

		if(input.key == 27) {
			ErrorLog(POINT_MESSAGE + "ADIMI");	
			panel.clearLink(EOT_MESSAGE,1);
			return 99;
		}else if(input.key == 13) {
			return 0;
		}else if(input.key == 11) {
			return 1;
		}else {
			return 99;
		}
		
	}
	
	/**
	 * Matches a customer identity, a phone number for choice 1 or a card number for choice 2, with
	 * the card read on the terminal. If the host accepts the first request, the OTP loop resends
	 * the body plus K, L and O as an authorisation message. It stops when the host confirms, when
	 * the reply lacks the expected header, or after OTPTryAgainCount rejections. The IDC gets
	 * condition 2 for a confirmed match and 1 otherwise. A confirmed match prints the slip and
	 * starts a balance query; a failure shows the most specific message and returns 99.
	 */
	public int combineMoneyClubAndSocialCard() {
		try {
			int confirm = 0;
			ErrorLog("ISTANBUL KART MONEY KART BiRLESTiRME + ");	
			
			UsingStep = Matching;

			String secim;
			dspLine.init("").show(2);
			
			secim = getCustomerInputType();
			
			String customerInfo = "";
			String lcsMessage = "";
			String UID = "";
			if(secim.equals("")) return 99;
			else if (input.pb.equals("1") || input.pb.equals("2")) {
				customerInfo = getCusInfo(secim);
			}else {
				panel.clearLink(EOT_MESSAGE,1);
				return 99;
			}
			
			if (customerInfo == null || customerInfo.equals("")) return 99;
			
			
			confirm = chooseUID();
			if(confirm != 0) return confirm;
			
			UID = this.getUID();
 
			if(UID == null || UID.equals("")){
				panel.clearLink(NO_POS_ANSWER,1);	
				return 99;
			}
			
			int puanAktarım = PointTransfer();
			// PointTransfer gives 0 or 1 for an answer and 99 for cancel, so only values above 1
			// stop the flow.
			if(puanAktarım > 1) return puanAktarım;
			
			combineLCSMessage = LcsMessage (secim,puanAktarım,customerInfo, UID );
			
			boolean confirmed = AllCardProcesses(combineLCSMessage);
			
			lcsMessage = tcpio.pb;
			
			if(confirmed) {
				int count = 0;
				do{
					confirmed = false;
					ReasonCodeOfCompletedProcess = "";
					String error = "";
					// The error line is added from the second attempt on. count grows only when
					// the host rejects the code.
					if(count > 0) error = "HATALI GİRİŞ YAPTINIZ !" + "\n";
					confirm = OTPScreen(error);
					
					if(confirm > 0) break;
					
					tcpio.pb = "";
					confirmed = AllCardProcesses(true,combineLCSMessage + CommandAndTypeInfoMessage());
					lcsMessage = tcpio.pb;

					// A reply without the MISTK header means no host answer, so the loop stops
					// instead of asking for the code again. The failure branch below then reports
					// NO_CONNECTION_WITH_HQ.
					if(!lcsMessage.startsWith(LCS_MESSAGE_HEADER + UsingStep.LCSMessageType)) {
						break;
					}else if(!confirmed) {
						count++;
						if(count >= UsingStep.OTPTryAgainCount) break;
					}else {
						break;
					}
				}while(true);
				
				// Written only when the first request was accepted, so a match that failed before
				// the code was asked for leaves no IDC record.
				writeIDC(customerInfo,UID,confirmed ? 2 : 1);
			}
			
			SendFinalInfoMessage();
			
			if(confirmed){
				SlipInfosToPrint.add(SlipInfo);
				PrintSlipDocuments(true);
				ClearFieldsPermanent();
				panel.clearLink("KART BiRLESTiRME TAMAMLANDI" + "\n" +"PUAN SORGULAMA iSLEMi YAPILACAKTIR",1);
				confirm = cardBalanceProcess();
				
				ErrorLog("ISTANBUL KART MONEY KART BiRLESTiRME - ");	
				return 0;
			}else {
				// Message priority: the host's text, or else NO_AUTH_FROM_HQ. A cashier cancel
				// turns it into EOT_MESSAGE, and a reply without the expected header overrides
				// both with NO_CONNECTION_WITH_HQ.
				if(CashierMessage.equals("")) CashierMessage = NO_AUTH_FROM_HQ;

				if (ReasonCodeOfCompletedProcess.equals(PROCESS_ERROR_CASHIER)) {
					CashierMessage = EOT_MESSAGE;
				}
				if(!lcsMessage.startsWith(LCS_MESSAGE_HEADER + UsingStep.LCSMessageType)) {
					CashierMessage = NO_CONNECTION_WITH_HQ;
				}
				panel.clearLink(CashierMessage,1);
				ClearFieldsPermanent();
			}
			
		}catch(Exception e) {
			ErrorLog(e);
			ClearFieldsPermanent();
		}
		return 99;
	}
	
	/**
	 * Starts a colon-separated IDC line in lTRA with store, register, date, time, transaction and
	 * line number. Next come the record type, a field made of "0", kod2 and kod3 with no
	 * separators, and the cashier number. For example, kod2 1 and kod3 2 give the field 012.
	 * Callers append the payload and write the line.
	 */
	public DatIo newIDCLine ( char type, int kod2, int kod3, int line ){ 
		lTRA.init(':')
			.push(editNum(ctl.sto_nbr,4))
			.skip()
			.push(editKey(ctl.reg_nbr,3))
			.skip()		
			.push(editNum(ctl.date,6))
			.skip()		
			.push(editNum(ctl.time,6))
			.skip()		
			.push(editNum(ctl.tran,4))
			.skip()
			.push(editNum(line,3))
			.skip()
			.push(type)
			.skip()
			.push("0")
			.push(kod2+"")
			.push(kod3+"")
			.skip()
			.push(editNum(ctl.ckr_nbr,4)).skip() ;  
			
		
		return lTRA ;
	}	

	/**
	 * Writes a group of three records and then calls tblWrite: an H line, an x line, and an F
	 * line. The x line has kod2 1 and the condition as kod3, and holds the card number padded to
	 * 16 and the UID padded to 18. CreateIDCInfo later sends such lines to the host.
	 */
	public void writeIDC ( String cardNo , String UID, int condition){
		((DatIo)newIDCLine('H',0,0,0).push("                :00+00000+000000001")).write();
		
		((DatIo)newIDCLine('x',1,condition,0).push(rightFill(cardNo,16,' ')).skip().push(rightFill(UID,18,' '))).write();
		
		((DatIo)newIDCLine('F',0,0,0).push("                :00+00000+000000001")).write();
		
	 	tblWrite();
	}
	

	/**
	 * Routes the menu choice: 1 asks for a phone number and 2 for a customer card number. Any
	 * other value returns an empty string, which the caller treats as a stop.
	 */
	protected String getCusInfo (String secim) {
		
		String cusınfo = "";
		if(secim.equals("1")) {
			cusınfo = getPhoneNumber();
		}else if(secim.equals("2")) {
			cusınfo = getCusNumber();
		}
		return cusınfo;
	}
	
	/**
	 * Gets a customer card number either typed in, when input.key 19789 takes input.pb, or read by
	 * the getMoneyCardData thread. That thread sets cardNoFromPos and cardNo and closes the dialog
	 * named ibbMoneyCard. Typed values must be non-empty and numeric. An empty number from the
	 * terminal, key 27 or an exception returns an empty string.
	 */
	protected String getCusNumber ( )  {
		String cusNo = "";
		try {
			cardNoFromPos = false;
			cardNo = ""; 

			ErrorLog(" + getCusNumber()");
			
			do {
				blockPosCardInfo = false;
				MsgDlg msgDlg;
				msgDlg = new MsgDlg(MONEY_CLUB_MESSAGE + GIVE_UP_MESSAGE, "MONEY CLUB");
				input.reset("");	
       			input.init(0, 20, 20, 0);
       			msgDlg.setName("ibbMoneyCard");
       			new Thread(this::getMoneyCardData).start(); // the money card read on the POS closes the dialog
       			msgDlg.show("");
       			// Setting the flag after the dialog closes stops the reader's polling loop. The
       			// acknowledgement and a three-second pause follow before the result is read.
       			blockPosCardInfo = true;
				
				try{
					ykbpos.SendAck(4);
				}catch(IOException ioEx) {
					ErrorLog(ioEx);
				}catch(Exception ex) {
					ErrorLog(ex);
				}
				
				try{
					Thread.sleep(3000);
				}
				catch(Exception e)
				{				
				}
				if(input.key == 19789) {
					cusNo = input.pb ;
				}else if(cardNoFromPos){
					cusNo = cardNo;
				}
				
				if(input.key == 19789 || cardNoFromPos) {
					if(cusNo.length() == 0) {
						ErrorLog("Money CLub Numarasi bos Girildi...");
						if(cardNoFromPos) {
							panel.clearLink(NO_POS_ANSWER,1);
							return "";
						}else {
							panel.clearLink("MONEY CLUB BiLGiSi BOS GECiLEMEZ",1);
							input.reset("");
						}
					}else if(!Code128Barcodes.isNumeric(cusNo)) {
						ErrorLog("Money CLub Numarasi Hatalı Girildi...");
						panel.clearLink("MONEY CLUB NO GiRiSi HATALI YAPILDI",1);
						input.reset("");
					}
				}
				
				// Typed entry leaves on key 19789. A terminal read leaves through the loop
				// condition once cardNoFromPos is set.
				if(input.key == 19789) break;
			}while(input.key != 27 && !cardNoFromPos);
			
			if(input.key == 27) {
				ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
				panel.clearLink(EOT_MESSAGE,1);
				input.reset("");
				return "";
			}
		
			ErrorLog(" - getCusNumber()");
			return cusNo;
		}catch (Exception e) {
			ErrorLog("beklenmeyen bir hata olustu");
			ErrorLog(e);
			panel.clearLink(EOT_MESSAGE,1);
			return "";
		}
	}
	
	/**
	 * Accepts only an 11-character numeric entry beginning with 05, like the on-screen example
	 * 05551234567; 5551234567 fails both the length and the prefix test. Errors show a message and
	 * reset the input. Key 27 or an exception returns an empty string.
	 */
	protected String getPhoneNumber ( )  {
		String telNo = "";
		try {
			
			ErrorLog(" + getPhoneNumber()");
			
			int telNoLength = 11;
			do {
				MsgDlg msgDlg;
				msgDlg = new MsgDlg(PHONE_NUMBER_MESSAGE + GIVE_UP_MESSAGE + "\n " + "\nÖRNEK: 05551234567", "CEP NO");
				
				input.reset("");	
				input.init(0, telNoLength, telNoLength, 0);
				msgDlg.show("");
				
				telNo = input.pb;
				
				if(input.key == 13) {
					if(telNo.length() == 0) {
						ErrorLog("Cep Telefonu Numarasi bos Girildi...");
						panel.clearLink("CEP NO BiLGiSi" + "\n " + "BOS GECiLEMEZ",1);
						input.reset("");
					}else if(telNo.indexOf("05") != 0 || telNo.length() != telNoLength
							|| !Code128Barcodes.isNumeric(telNo)) {
						ErrorLog("Cep Telefonu Numarasi Hatalı Girildi...");
						panel.clearLink("CEP NO GiRiSi" + "\n " + "HATALI YAPILDI",1);
						input.reset("");
					}
				}
				
				if(input.key == 13) break;
			}while(input.key != 27);
			
			if(input.key == 27) {
				ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");	
				panel.clearLink(EOT_MESSAGE,1);
				input.reset("");
				return "";
			}
		
			ErrorLog("Girilen Cep Numarasi : " + telNo);
			ErrorLog(" - getPhoneNumber()");
				
			return telNo;		
		}catch (Exception e) {
			ErrorLog("beklenmeyen bir hata olustu");
			ErrorLog(e);
			panel.clearLink(EOT_MESSAGE,1);
			return "";
		}
	}
	
	
	/**
	 * Body of the reader thread started by isCustomer. It stores the UID in cardData, and when
	 * nothing came back it logs and sets Mnemo info 99. It then closes the dialog named ibbDialog
	 * through panel.innerVoice(11). When no modal is up yet it clears showPanel instead, so
	 * isCustomer skips the dialog.
	 */
	public void getIbbCardData() {
		try{
			try{
				cardData = "";
				if(D10Pos.configuration.isD10enabled())
				{
					cardData = D10PosOperations.d10PosOperations.SocialCardResponse(d10Pos.messagges.GetSocialCardUID(),true);	
					blockPosIbbInfo = true;
				}
				else
				{
					cardData = getUIDThread();					
				}
			}catch(Exception e){ErrorLog(e);}
			
    		if(cardData == null || cardData.equals("")) {
				ErrorLog(NO_POS_ANSWER);	
				Mnemo.setInfo(99,NO_POS_ANSWER);
    		}
    		if(panel.modal != null ) {
    	 		String name = panel.modal.getName();
    			if (name != null && name.equals("ibbDialog")) {
    				panel.innerVoice(11) ;				
    			}
    		}else
    		{
    			showPanel = false;
    		}
		}
		catch(Exception e)
		{
			ErrorLog(e);
		}
		
	}
	
	/**
	 * Body of the reader thread started by getCusNumber. Without D10 it starts a card read with
	 * message 97 and polls every 200 ms until a message arrives, blockPosCardInfo is set, or
	 * timer.elapsed() reaches 30000. The parsed number goes to cardNo, and only its first six
	 * characters are logged. Afterwards it closes the ibbMoneyCard dialog, or clears showPanel
	 * when there is no modal.
	 */
	protected void getMoneyCardData() {
		try {
			if(!D10Pos.configuration.isD10enabled())
			{
				ykbpos.SendMessage(97, ykbpos.Trigger("CC", 1)); 
	
				Timer timer = new Timer();
				timer.reset();
				while ( timer.elapsed() < 30000 && !blockPosCardInfo ){
					if (ykbpos.m_port == null)
						ErrorLog("[YKBPOS] PORT NULL , NOT LISTENINING");
					final InputStream in = ykbpos.m_port.getInputStream();
					if (in.available() > 0) {
						// Set as soon as data is waiting, before the read. getCusNumber therefore
						// treats the outcome as a terminal read even when parsing fails and cardNo
						// stays empty, and it shows NO_POS_ANSWER.
						cardNoFromPos = true;
						if (ykbpos.ReceiveMessage(30) < 0)
						{
							throw new Exception("BAGLANTI HATASI");
						}
						else
						{
							blockPosCardInfo = true;
							String num = "";
							YkbCardInfo yci = new YkbCardInfo() ;
							yci = ykbpos.ParseCardMessage(ykbpos.ReturnData);
							num = yci.CardNumber.trim();
							
							if (yci.CardNumber != null ) 
								ErrorLog("[YKBPOS] Card No from POS : " + Str.righteditTxt(yci.CardNumber,6) + "**********");

							tra.BravaCardCode = 0;
							
							cardNo = num;
							
						}
					}
					Thread.sleep(200);
				}
			}
			else
			{
				d10Pos.messagges.LoyaltyInfo();
				cardNoFromPos = true;
				blockPosCardInfo = true;
				tra.BravaCardCode = 0;
				cardNo = D10PosOperations.d10PosOperations.getCardNumber();
			}

		} catch (IOException e) {
			blockPosCardInfo = true;
			ErrorLog(e);
		} catch (Exception e) {
			blockPosCardInfo = true;
			ErrorLog(e);
		} 
		try{
			if(panel.modal != null ) {
		 		String name = panel.modal.getName();
				if (name != null && name.equals("ibbMoneyCard")) {
					panel.innerVoice(11) ;				
				}
				// Whenever a modal is present, the result is marked as a terminal read, which ends
				// getCusNumber's loop.
				cardNoFromPos = true;
			}else {
				showPanel = false;
			}
		}catch(Exception ex){ErrorLog(ex);} 
	}
	
	/**
	 * Loads settings from P_REGIST.DAT in two passes. The first pass keeps one line per IST key.
	 * The second pass reads each line by its four-character header and fifth-character index into
	 * the Parameters objects, department and tender lists, loading items and barcodes, then logs a
	 * summary. A missing file only logs a message. Lists are appended to and never cleared, so a
	 * second call can add entries.
	 */
	protected void ReadParameterFile()
	{
		String methodName = "ReadParameterFile";
		try{
			LogMethodNameOnStart(methodName);
			String line = "";
			String[] response = null;
			String key = "";
			String temp = "";
			String header = "";
			String seperator = ":";
			int tryCount = 0;
			int timeout = 0;
			int department = 0;
			String index = "";
			int paymentNo = 0;
			Vector parameters = new Vector();
			boolean found = false;
			
			File file = new File(PARAMETER_FILE_PATH);
			
			if(file.exists()) {

				BufferedReader br = new BufferedReader(new FileReader(file));
				while((line = br.readLine()) != null){
					try{
						response = MigEFT.Split(line,seperator,false);
						if(response.length < 2) continue;
						key = response[0];
						// Only keys of exactly five non-blank characters that begin with IST are
						// kept. A later line with the same key replaces the earlier one and moves
						// to the end, so the last occurrence in the file wins.
						if(key.length() == 5 && key.trim().length() == 5 && key.startsWith(PARAMETER_KEY)){
							for(int i = 0; i < parameters.size();i++) {
								temp = (String)parameters.elementAt(i);
								if(temp.startsWith(key)) {
									parameters.removeElementAt(i);
									break;
								}
							}
							parameters.add(line);
						}
					}catch(Exception e){
					}
				}
				br.close();
				parameters.trimToSize();

				for(int i = 0; i < parameters.size();i++) {
					try{
						line = (String)parameters.elementAt(i);
						
						response = MigEFT.Split(line,seperator,false);
						key = response[0];
						
						// The first four characters choose the setting group and the fifth selects
						// the process or sub-option. For example, ISTLY:3:20 gives Loading 3 tries
						// and a 20-second timeout.
						header = key.substring(0,4);
						index = key.substring(4,5);
							
						if(header.equals("ISTL")) {
							tryCount = 0;
							timeout = 0;
							try{
								tryCount = ParseInt(response[1]);
							}catch(Exception e){}
							try{
								timeout = ParseInt(response[2]);
							}catch(Exception e){}
							// Zero, negative or unparsable values fall back to one try and 15
							// seconds, since ParseInt maps them to 0.
							if(tryCount == 0) tryCount = 1;
							if(timeout == 0) timeout = 15;
							if(index.equals("Y")) {
								Loading.LCSTryAgainCount = tryCount;
								Loading.Timeout = timeout;
							}else if(index.equals("H")) {
								Payment.LCSTryAgainCount = tryCount;
								Payment.Timeout = timeout;
							}else if(index.equals("B")) {
								BalanceQuery.LCSTryAgainCount = tryCount;
								BalanceQuery.Timeout = timeout;
							}else if(index.equals("K")) {
								Matching.LCSTryAgainCount = tryCount;
								Matching.Timeout = timeout;
							}else if(index.equals("A")) {
								Monthly.LCSTryAgainCount = tryCount;
								Monthly.Timeout = timeout;
							}
						}else if(header.equals("ISTD")) {
							// The index only has to be a hex digit, so ISTD0 to ISTDF can each
							// list departments. Zeros are skipped, and a department repeated
							// across lines is stored once.
							if(ParseHex(index) >= 0) {
								for(int j = 1; j < response.length;j++) {
									department = ParseInt(response[j]);
									if(department == 0) continue;
									
									found = false;
									for(int k = 0; k < BannedDepartments.size();k++) {
										temp = (String)BannedDepartments.elementAt(k);
										if(temp.equals(department + "")) {
											found = true;
											break;
										}
									}
									if(!found) {
										BannedDepartments.add(department + "");
									}
								}
							}
							
						}else if(header.equals("ISTB")) {
							if(index.equals("T")) {
								// A value of 1 switches the payment off for sales or for returns;
								// any other number leaves it on.
								Payment.ActiveInSale = ParseInt(response[1]) != 1;
								Payment.ActiveInReturn = ParseInt(response[2]) != 1;
							}
							
						}else if(header.equals("ISTK")) {
							if(index.equals("T")) {
								if(response[1].trim().equals("0")) {
									LoadingItemBarcodeOnManuelEntry = response[2].trim();
								}
							}else if(index.equals("B")) {
								int max = 0;
								try{
									max = ParseInt(response[1]);
								}catch(Exception e){}
								// A zero or invalid value keeps the current limit.
								if(max == 0) max = MaxCommandsToExecute;
								MaxCommandsToExecute = max;
							}
							
						}else if(header.equals("ISTU")) {
							if(ParseHex(index) >= 0) {
								LoadingItemsInfo lii = new LoadingItemsInfo();
								// The menu text goes through DevIo.reverse_tr_cusdisplay, the same
								// conversion CreateLCSMessages applies to host replies.
								lii.Text = DevIo.reverse_tr_cusdisplay(response[1].trim());
								lii.Barcode = response[2].trim();
								FixedLoadingItems.add(lii);
							}
						}else if(header.equals("ISTY")) {
							if(index.equals("O")) {
								for(int j = 1; j < response.length;j++) {
									paymentNo = ParseInt(response[j]);
									if(paymentNo == 0) continue;
									
									found = false;
									for(int k = 0; k < UsablePaymentsOnLoading.size();k++) {
										// Entries are Integer objects, and both sides are compared
										// as decimal strings to skip repeats.
										temp = (int)UsablePaymentsOnLoading.elementAt(k) + "";
										if(temp.equals(paymentNo + "")) {
											found = true;
											break;
										}
									}
									if(!found) {
										UsablePaymentsOnLoading.add(new Integer(paymentNo));
									}
								}
							}
							
							
						}
						else if(header.equals("ISTO"))
						{
							if(index.equals("A")) {
								for(int j = 1; j < response.length;j++) {
									paymentNo = ParseInt(response[j]);
									if(paymentNo == 0) continue;
									
									found = false;
									for(int k = 0; k < usablePaymentsOnMonthlyLoading.size();k++) {
										temp = (int)usablePaymentsOnMonthlyLoading.elementAt(k) + "";
										if(temp.equals(paymentNo + "")) {
											found = true;
											break;
										}
									}
									if(!found) {
										usablePaymentsOnMonthlyLoading.add(new Integer(paymentNo));
									}
								}
							}else {
								// Any ISTO index other than A is read as a try count, but only K
								// is used, and it sets the OTP attempts for matching.
								tryCount = 0;
								try{
									tryCount = ParseInt(response[1]);
								}catch(Exception e){}
								if(tryCount == 0) tryCount = 1;
								if(index.equals("K")) {
									Matching.OTPTryAgainCount = tryCount;
								}
							}								
						}
						else if(header.equals("ISTT")) {
							if(index.equals("A")) {
								monthlyLoadingBarcode = response[1].trim();
							}
						}
						else if(key.equals("ISTSM")) {
							simulationReady = true;
						}
					}catch(Exception e){}
				}
				// The summary includes PaymentNumber, which this method does not change.
				ErrorLog("----------------------");
				WriteParametersInfoToLog(Payment);
				ErrorLog("	Odeme Numarasi    : " + PaymentNumber);
				temp = "";
				for(int j = 0; j < BannedDepartments.size(); j++) {
					temp += ((String)BannedDepartments.elementAt(j)) + "//";
				}
				if(temp.length() > 0) ErrorLog("	Yasakli Departmanlar : " + temp);
				ErrorLog("----------------------");
				WriteParametersInfoToLog(Loading);
				ErrorLog("----------------------");
				WriteParametersInfoToLog(Monthly);
				ErrorLog("	Yukleme IDC Kaydi : 98");
				ErrorLog("	Abonman Yukleme IDC Kaydi : 90");
				if(LoadingItemBarcodeOnManuelEntry.length() > 0) ErrorLog("	Manuel Tutar Girisi Yapildiginda Satilacak Urunu : " + LoadingItemBarcodeOnManuelEntry);
				temp = "";
				for(int j = 0; j < FixedLoadingItems.size(); j++) {
					LoadingItemsInfo lii = (LoadingItemsInfo)FixedLoadingItems.elementAt(j);
					temp += lii.Text + "-" + lii.Barcode + "//";
				}
				if(temp.length() > 0) ErrorLog("	Tanimlanan Satilacak Urun/Tanim Listesi : " + temp);
				ErrorLog("Abonman Icin Tanimlanan Satilacak Urun : " + monthlyLoadingBarcode);
				temp = "";
				
				for(int j = 0; j < UsablePaymentsOnLoading.size(); j++) {
					temp += "" + ((int)UsablePaymentsOnLoading.elementAt(j)) + "//";
				}
				if(temp.length() > 0) ErrorLog("	Normal Yuklemede Alinmasina Izin Verilen Odemeler : " + temp);
				temp = "";
				for(int j = 0; j < usablePaymentsOnMonthlyLoading.size(); j++) {
					temp += "" + ((int)usablePaymentsOnMonthlyLoading.elementAt(j)) + "//";
				}
				if(temp.length() > 0) ErrorLog("	Abonman Yuklemede Alinmasina Izin Verilen Odemeler : " + temp);
				ErrorLog("----------------------");
				
				WriteParametersInfoToLog(BalanceQuery);
				ErrorLog("----------------------");
				WriteParametersInfoToLog(Matching);
				ErrorLog("----------------------");
				
			}else {
				ErrorLog(PARAMETER_FILE_PATH + " Dosyasi Bulunamadi !");
			}
			
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}
	
	private void WriteParametersInfoToLog(Parameters param) {
		ErrorLog("	Islem Ismi        : " + param.ProcessName);
		ErrorLog("	LCS Deneme Sayisi : " + param.LCSTryAgainCount);
		ErrorLog("	LCS Timeout : " + param.Timeout);
		ErrorLog("	Satis Fislerinde Kullanilabilir mi  : " + (param.ActiveInSale ? "EVET" : "HAYIR"));
		ErrorLog("	Gider Pusulasinda Kullanilabilir mi : " + (param.ActiveInReturn ? "EVET" : "HAYIR"));
	}
	
	/**
	 * Parses a trimmed decimal and maps failures and non-positive values to 0: " 7 " gives 7,
	 * while "-3" and "x" give 0. The config reader uses 0 to mean use the default or skip.
	 */
	protected int ParseInt(String value){
		int temp = 0;
		try {
			temp = Integer.parseInt(value.trim());
		}catch(Exception e){}
		return temp > 0 ? temp : 0;
	}
	
	/**
	 * Parses a trimmed hex value and returns -1 on failure; "A" gives 10, so any single hex digit
	 * passes the ISTD and ISTU index checks.
	 */
	protected int ParseHex(String value){
		int temp = -1;
		try {
			temp = Integer.parseInt(value.trim(),16);
		}catch(Exception e){}
		return temp;
	}
	
	private boolean isCharacter(char c){
		if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')){
			return true;
		}
		return false;
	}
	
	private boolean isNumber(char c){
		if(c >= '0' && c <= '9'){
			return true;
		}
		return false;
	}
	
	/**
	 * True only when every character after trimming is an ASCII letter or digit. An empty or blank
	 * string returns false because ret never becomes true.
	 */
	private boolean isAlphaNumeric(String data){
		String methodName = "isAlphaNumeric";
		 boolean ret = false;
		 try{
			 data = data.trim();
			 for(int i = 0; i < data.length(); i++){
				 char c = data.charAt(i);
				 ret = isCharacter(c) || isNumber(c);
				 if(!ret) return ret;
			 }
		 }catch(Exception e) {
			 LogMethodNameOnException(methodName, e);
		 }
		 return ret;
	}
	
	/**
	 * First request of a process, sent with index 0.
	 */
	protected boolean AllCardProcesses(String bodyMsg) {
		return AllCardProcesses(false, bodyMsg);
	}
	
	
	/**
	 * Sends the request with index 1 for an authorisation message or 0 for a first request.
	 * ControlLCSMessage then judges the reply and runs any follow-up exchanges. The result is true
	 * only when both steps succeed.
	 */
	protected boolean AllCardProcesses(boolean isAuthMsg, String bodyMsg) {
		boolean ret = false;
		if(CreateLCSMessages(isAuthMsg ? "1" : "0",bodyMsg)) {
			if(ControlLCSMessage(isAuthMsg,bodyMsg)) {
				ret = true;
			}
		}
		return ret;
	}
	
	
	/**
	 * Sends one request to the host and waits for a reply whose text begins with the same tag,
	 * retrying after connection failures. It returns true only for a matching reply, which is left
	 * in tcpio.pb for ParseLCSMessages. Otherwise it records PROCESS_ERROR_HQ.
	 */
	protected boolean CreateLCSMessages(String index, String message) {
		String methodName = "CreateLCSMessages";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);

			String data = "";
			String tag = "";
			String prefix = "~";
			int count = 0;
			while(true){
				panel.display(1, " LUTFEN BEKLEYiNiZ...");
				count++;
				// count starts at 1, so LCSTryAgainCount is the total number of sends. For
				// example, 3 allows the first send and two retries, and each retry waits Timeout
				// seconds first.
				if(count > UsingStep.LCSTryAgainCount) {
					ErrorLog("Islemi Tekrar Deneme Limiti Dolmustur, Hata Verilecek !");
					
					// The matching flow shows its own failure message, so the generic one is left
					// out for type K.
					if(UsingStep.LCSMessageType.equals("K")) {
						break;
					}else {
						panel.clearLink(NO_CONNECTION_WITH_HQ,1);
						break;
					}
				}else {
					if(count > 1) {
						try{
							Thread.sleep(UsingStep.Timeout*1000);
						}catch(Exception e) {
							ErrorLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
							ErrorLog(e);
						}
					}
					tag = LCS_MESSAGE_HEADER + UsingStep.LCSMessageType + index;
					// The request is the tag, the store fields, the body and then Q with the
					// sequence number. For a first loading request the tag is MISTY0, and
					// getSeqNo(SeqNo) supplies the sequence for this process's slot.
					data = tag + prefix + StoreInfoMessage() + message + "Q" + prefix + lSEQ.getSeqNo(UsingStep.SeqNo) + prefix;
					
					// the one-time password is masked in the log
					String logData = data;
					if(OTPPassword != null && OTPPassword.length() > 0) {
						logData = data.replace("O" + prefix + OTPPassword + prefix, "O" + prefix + "****" + prefix);
					}
					ErrorLog("[REQ] [" + tag + "] : " + logData);
					tcpio.init(' ').push(data);
					SendFinalMessage = true;
					
					if(tcpio.SendReceive() >= 1){
						// The reply is converted and trimmed before the tag check. A reply for
						// another tag ends the retries at once, while a failed connection is
						// retried.
						tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
						ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);
						if(!tcpio.pb.startsWith(tag)) {
							ErrorLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !");
							panel.clearLink(NO_AUTH_FROM_HQ,1);
							break;
						}else {
							ret = true;
							break;
						}
					}else {
						ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
					}
				}
			}
				
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		// Only a missing or mismatched reply leaves ret false here; the host's own refusal is
		// judged later in CheckProcessSituation.
		if(!ret) {
			SetReasonCode(PROCESS_ERROR_HQ);
		}
		return ret;
	}
	
	
	/**
	 * Keeps the first reason of a process. Callers that start a new process clear
	 * ReasonCodeOfCompletedProcess first, and later errors do not overwrite an earlier one.
	 */
	private void SetReasonCode(String reasonCode) {
		if(ReasonCodeOfCompletedProcess.length() == 0) {
			ReasonCodeOfCompletedProcess = reasonCode;
		}
	}
	
	/**
	 * Clears every field taken from a reply, then walks the ~-separated reply as tag and value
	 * pairs: D situation, E balance-query forward, C cashier text, K commands, L process type, B
	 * balance, S slip, Q new sequence, Y monthly amount, and F agreement numbers, which may
	 * repeat. For example, MISTB0~D~0~B~1500~ gives situation 0 and Balance 1500. The leading tag
	 * token matches no key and is skipped. An unparsable B leaves Balance at -1.
	 */
	private boolean ParseLCSMessages(boolean isThisAuthMessage) {
		String methodName = "ParseLCSMessages";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);
			ProcessSituation = "";
			CashierMessage = "";
			CommandRequest = "";
			CommandResponse = "";
			ProcessType = "";
			Balance = 0;
			SlipInfo = "";
			
			SendCommandResponseAgain = false;
			ForwardBalanceQuery = "";
			monthlyLoadingAmount = 0;
			agreementNumber = new ArrayList<String>();
			String prefix = "~";
			String tag = "";
			int i = 0;
			String[] response = MigEFT.Split(tcpio.pb,prefix);
			
			// A tag at the very end with no value throws inside the inner try, which only logs it,
			// so the other fields are still read.
			for(i = 0; i < response.length; i++){
				try{
					tag = "";
					if(response[i] == null || (tag = response[i].trim()).length() == 0) continue;
					if(tag.equals("D")){
						i++;
						ProcessSituation = response[i].trim();
					}
					else if(tag.equals("E")){
						i++;
						ForwardBalanceQuery = response[i].trim();
					}
					else if(tag.equals("C")){
						i++;
						CashierMessage = response[i].trim();
					}
					else if(tag.equals("K")){
						i++;
						CommandRequest = response[i].trim();
					}
					else if(tag.equals("L")){
						i++;
						ProcessType = response[i].trim();
					}
					else if(tag.equals("B")){
						try{
							i++;
							Balance = Integer.parseInt(response[i].trim());
						}catch(Exception e) {Balance = -1;}
					}
					else if(tag.equals("S")){
						i++;
						SlipInfo = response[i].trim();
					}
					else if(tag.equals("Q")){
						lSEQ.setSeqNo(response[++i].trim(),UsingStep.SeqNo);
					}
					else if(tag.equals("Y"))
					{
						try{
							i++;
							monthlyLoadingAmount = Integer.parseInt(response[i].trim());
						}catch(Exception e) {
							
						}
					}
					else if(tag.equals("F"))
					{
						agreementNumber.add(response[++i].trim());						
					}
				}catch(Exception e){
					LogMethodNameOnException(methodName, e);
				}
			}
			if(CheckProcessSituation(isThisAuthMessage)){
				ret = true;
			}
				
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	

	/**
	 * Accepts a process type only when it is exactly two ASCII letters or digits, such as A1. With
	 * any other type, commands are not sent to the POS.
	 */
	private boolean ControlProcessType(String type){
		String methodName = "ControlProcessType";
		try{
			if(type.length() != 2 || !isAlphaNumeric(type)) return false;
			return true;
		}catch(Exception e){
			LogMethodNameOnException(methodName, e);
			return false;
		}
	}
	
	/**
	 * Decides whether a parsed reply counts as success, and runs POS commands when the host asks
	 * for them. Situation 0 accepts any authorisation reply but, among first requests, only the
	 * balance query. Matching authorisation replies succeed only with situation 0. Situation 2,
	 * and situation 3 on authorisation replies, lead to the command branches. All other cases
	 * fail, and every process except matching shows CashierMessage.
	 */
	private boolean CheckProcessSituation(boolean isThisAuthMessage) {
		String methodName = "CheckProcessSituation";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);

			// For loading, payment and monthly first requests, situation 0 falls through to the
			// final branch and fails; those flows succeed through situation 2 instead.
			if((isThisAuthMessage && ProcessSituation.equals(PROCESS_OK)) || 
			   (!isThisAuthMessage && UsingStep.LCSMessageType.equals("B") && ProcessSituation.equals(PROCESS_OK))
			){
				ret = true;
			}
			else if(isThisAuthMessage && UsingStep.LCSMessageType.equals("K")){
				// a matching confirmation only succeeds with situation 0
			}
			else if(ProcessSituation.equals(PROCESS_ERROR_POS)) {
				// For matching, and for the first monthly request, situation 2 already counts as
				// success without running commands.
				if(UsingStep.LCSMessageType.equals("K") || (!isThisAuthMessage && UsingStep.LCSMessageType.equals("A"))){
					ret = true;
				}
				else if(CommandRequest.length() > 0 && ControlProcessType(ProcessType)) {
					// Situation 2 with commands and a valid type runs the commands on the POS.
					// Their output goes back to the host in a new exchange through
					// SendCommandResponseAgain; no output fails the step.
					String data = SendCommandsToPOS(CommandRequest);
					if(data != null && data.length() != 0) {
						CommandResponse = data;
						SendCommandResponseAgain = true;
						ret = true;
					}else {
			   			panel.clearLink(NO_POS_ANSWER,1);
			   		}

					// In simulation mode the cashier may retry with a fixed command response after
					// updating the emulator, so the exchange can continue without a real card.
					if(simulationReady && !ret) {
	   					int key = panel.clearLink("iSLEM SONLANMADAN ONCE" + "\n" + "TEKRAR DENEMEK iSTER MiSiNiZ ?",3,true,true,Color.cyan);
	   					if(key == 2) {
	   			   			panel.clearLink("EMU'DAN MESAJ iCERiGiNi" + "\n" + "GUNCELLEYiNiZ !" + "\n" + "ARDINDAN SiL'E BASINIZ...",1);
							CommandResponse = "SIMULATIONTEST1SIMULATIONTEST2";
							SendCommandResponseAgain = true;
							ret = true;
	   					}
					}
				}
				else{
					if(CashierMessage.length() == 0) CashierMessage = NO_AUTH_FROM_HQ;
					if(!UsingStep.LCSMessageType.equals("K")){
						panel.clearLink(CashierMessage,1);
					}
				}
			}
			else if(isThisAuthMessage && ProcessSituation.equals(PROCESS_ERROR_HQ)){
				if(CommandRequest.length() > 0 && ControlProcessType(ProcessType)) {
					String data = SendCommandsToPOS(CommandRequest);
					if(data != null && data.length() != 0) {
						ErrorLog("Islem Talimatli - POS'tan Cevap Var : Islem Ayni Dongude Devam Edecek.");
						CommandResponse = data;
						SendCommandResponseAgain = true;
					}
					else {
						ErrorLog("Islem Talimatli - POS'tan Cevap Yok : Basarili Sonuclanacak.");
						ReasonCodeOfCompletedProcess = PROCESS_PRE_APPROVED;
					}
					ret = true;
				}
				else{
					if(CashierMessage.length() == 0) CashierMessage = NO_AUTH_FROM_HQ;
					if(!UsingStep.LCSMessageType.equals("K")){
						panel.clearLink(CashierMessage,1);
					}
				}
			}else {
				if(CashierMessage.length() == 0) CashierMessage = NO_AUTH_FROM_HQ;
				if(!UsingStep.LCSMessageType.equals("K")){
					panel.clearLink(CashierMessage,1);
				}		
			}

			
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Runs the '#'-separated host commands on the card in batches and joins the answers with '#'.
	 * A batch is sent when it reaches MaxCommandsToExecute commands or grows past
	 * MaxCommandsLength, and the command that made it too long goes into the next batch. With a
	 * limit of 4, A#B#C#D#E becomes getData("A#B#C#D") and then getData("E"), and the answers r1
	 * and r2 give "r1#r2". An empty answer for any batch returns an empty string.
	 */
	private String SendCommandsToPOS(String receivedCommandLine){
		String methodName = "SendCommandsToPOS";
		boolean ret = false;
		String response = "";
		try{
			LogMethodNameOnStart(methodName);
			String prefix = "#";
			String[] wholeCommands = MigEFT.Split(receivedCommandLine,prefix,false);
			
			int i = 0;
			String request = "";
			String data = "";
			int count = 0;
			boolean send = false;
			for(i = 0; i < wholeCommands.length; i++) {
				send = false;
				// Too long, counting without the trailing '#': the last command is taken back off
				// and i is stepped back, so after the send's own decrement the loop revisits that
				// command.
				if(request.length() - 1 > MaxCommandsLength) {
					String[] temp = MigEFT.Split(request,prefix,false);
					request = "";
					for(int j = 0; j < temp.length - 1; j++) {
						request += temp[j] + prefix;
					}
					send = true;
					i--;
				}else if(count >= MaxCommandsToExecute){
					send = true;
				}
				
				if(send) {
					ret = false;
					if(request.length() > 0) {
						data = getData(request.substring(0, request.length() - 1));
						if(data != null && data.length() > 0) {
							response += data + prefix;
							request = "";
							count = 0;
							i--;
							ret = true;
						}
					}
					if(!ret) break;
				}else {
					request += wholeCommands[i] + prefix;
					count++;
					ret = true;
				}
			}
			
			// The leftover batch is sent the same way. If it is too long, all but its last command
			// go first and the last one is sent alone.
			if(ret && request.length() > 0) {
				if(request.length() - 1 > MaxCommandsLength) {
					String[] temp = MigEFT.Split(request,prefix,false);
					request = "";
					for(int j = 0; j < temp.length - 1; j++) {
						request += temp[j] + prefix;
					}
					ret = false;
					if(request.length() > 0) {
						data = getData(request.substring(0, request.length() - 1));
						if(data != null && data.length() > 0) {
							response += data + prefix;
							request = temp[temp.length - 1] + prefix;
							ret = true;
						}
					}
				}
				if(ret) {
					data = getData(request.substring(0, request.length() - 1));
					if(data != null && data.length() != 0) {
						response += data + prefix;
					}
					else {
						ret = false;
					}
				}
			}

			LogMethodNameOnFinish(methodName);
		}catch(Exception e){
			LogMethodNameOnException(methodName, e);
			ret = false;
		}
		// The trailing separator is removed from the joined answers, and any failed batch makes
		// the whole result empty.
		return ret ? response.substring(0, response.length() - 1) : "";
	}
	
	/**
	 * Store, register, cashier and transaction fields, then date and time without a separator.
	 * Adding 20000000 turns the six-digit date value into eight digits starting with 20.
	 */
	protected String StoreInfoMessage() {
		String prefix = "~";
		return editNum(ctl.sto_nbr,4) + prefix + editKey(ctl.reg_nbr,3) + prefix + 
			   editNum(ctl.ckr_nbr,4) + prefix + editNum(ctl.tran,4) + prefix +
			   editNum(20000000 + ctl.date,8) + editNum(ctl.time,6) + prefix;
	}
	
	/**
	 * Adds K with the POS command output, L with the process type, and O with the one-time
	 * password, each only when non-empty. For example, "9000", "A1" and "1234" give
	 * "K~9000~L~A1~O~1234~". Only matching sets OTPPassword.
	 */
	protected String CommandAndTypeInfoMessage(){
		String prefix = "~";
		String command = CommandResponse.length() > 0 ? "K" + prefix + CommandResponse + prefix : "";
		String type = ProcessType.length() > 0 ? "L" + prefix + ProcessType + prefix : "";
		String OTPData = OTPPassword.length() > 0 ? "O" + prefix + OTPPassword + prefix : "";
		return command + type + OTPData;
	}
	
	/**
	 * Formats an amount with two decimals and a comma: 12.5 becomes "12.50", then "12,50". 3.0
	 * becomes "3.00", then "3,00". Values with more decimals keep them.
	 */
	protected String checkValueAndFormat(double amount) {
		String methodName = "checkValueAndFormat";
		String value = amount + "";
		int index;
		try {
			if((index = value.indexOf(".")) > -1){
				int length = value.substring(index + 1).length();
				if(length == 0){
					value += "00";
				}else if(length == 1){
					value += "0";
				}
			}
			value = value.replace('.', ',');
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return value;
	}
	
	/**
	 * Handles a payment made with the configured tender: it checks the payable cap, asks the
	 * cashier to confirm, reads the UID, refuses a card already used on the document, and sends
	 * the payment request. Other tenders return true without any host exchange. A failure sends
	 * the final info message here. On success UpdatePaymentInfo sends it later, after the
	 * agreement numbers are written.
	 */
	protected boolean PaymentProcess() {
		String methodName = "PaymentProcess";
		
		boolean ret = false;
		try{
			if(isThisPayment()) {
			
				LogMethodNameOnStart(methodName);	
				UsingStep = Payment;
				if(CheckPayableAmount(false)){
					if(TakeAuthFromCashier()){
						String UID = this.getUID();
			 			if(UID == null || UID.length() == 0) {
							panel.clearLink(NO_POS_ANSWER,1);
							ret = false;
						}else{
							UsedCardNumberOnPayment = UID;
							if(!IsThisCardUsedBefore()) {
								ret = AllCardProcesses(PaymentInfoMessage());
							}
						}
						
					}
				}
				if(!ret) SendFinalInfoMessage();

				ykbpos.SendAck(4);

				LogMethodNameOnFinish(methodName);
			}else {
				ret = true;
			}
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Judges a reply and, while the host keeps asking for POS commands, sends their output back
	 * and judges the next reply. Afterwards it may queue a forwarded balance query. A failure
	 * records PROCESS_ERROR_HQ unless a reason is already set.
	 */
	private boolean ControlLCSMessage(boolean isAuthMsg, String message) {
		String methodName = "ControlLCSMessage";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);
			do{
				ret = ParseLCSMessages(isAuthMsg);
				// Every reply after the first answers a command-response message, which is sent as
				// an authorisation message.
				isAuthMsg = true;
				if(ret && SendCommandResponseAgain) {
					SendCommandResponseAgain = false;
					// Monthly loading sends command output with index 2 and the other processes
					// with 1. Each message carries the original body plus K, L and O.
					ret = CreateLCSMessages(UsingStep.LCSMessageType.equals("A") ? "2" : "1",
							                message + CommandAndTypeInfoMessage());
				}else {
					break;
				}
			}while (ret);
			
			// A reply with E set to 0 for loading, payment or monthly loading queues one balance
			// query for ForwardBalanceQuery.
			if(isAuthMsg && ForwardBalanceQuery.equals("0") && 
			   (UsingStep.LCSMessageType.equals("Y") || UsingStep.LCSMessageType.equals("H") || UsingStep.LCSMessageType.equals("A") )) {
				countBalanceQuery++;
			}
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		if(!ret) {
			SetReasonCode(PROCESS_ERROR_HQ);
		}
		return ret;
	}
	
	/**
	 * Runs one interactive balance query for each queued forward and counts countBalanceQuery down
	 * to 0; the cashier may cancel each query.
	 */
	protected void ForwardBalanceQuery() {
		ErrorLog("Bakiye Sorgulama Yonlendirme Sayisi : " + countBalanceQuery);
		int confirm = 0;
		while(countBalanceQuery > 0) {
			confirm = cardBalanceProcess();
			countBalanceQuery--;
		}
	}
	
	/**
	 * Compares this payment's UID with the cards that UpdatePaymentInfo stored for earlier
	 * payments on the document. A match shows a message and returns true, so PaymentProcess sends
	 * nothing.
	 */
	private boolean IsThisCardUsedBefore(){
		String methodName = "IsThisCardUsedBefore";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);
			ret = UsedCardNumbersOnPayment.contains(UsedCardNumberOnPayment);
			if(ret){
				panel.clearLink("ODEME KARTI BELGEDE" + "\n" + "DAHA ONCE KULLANILMISTIR !",1);
			}
			
			LogMethodNameOnFinish(methodName);
		}catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	/**
	 * Payment body: M with customer_num when present, Y with itm.pos, U with the card, and B with
	 * 2 for a catalog document, 1 for a void, and 0 otherwise. A sale of 1250 with card 0A1B and
	 * no customer gives "Y~1250~U~0A1B~B~0~".
	 */
	private String PaymentInfoMessage() {
		String prefix = "~";
		return (customer_num.length() > 0 ? "M" + prefix + customer_num + prefix : "") + 
			   "Y" + prefix + itm.pos + prefix + 
			   "U" + prefix + UsedCardNumberOnPayment + prefix + 
			   "B" + prefix + (tr_tra_catalog > 0 ? "2" : (tr_tra_void == 1 ? "1" : "0")) + prefix;
	}
	
	/**
	 * Loading body: M with the optional customer card, Y with tra.amt, U with the card, and T with
	 * the tender number.
	 */
	private String LoadingInfoMessage() {
		String prefix = "~";
		return (MoneyCardNumber.length() > 0 ? "M" + prefix + MoneyCardNumber + prefix : "") + 
			   "Y" + prefix + tra.amt + prefix + 
			   "U" + prefix + UsedCardNumberOnLoading + prefix + 
			   "T" + prefix + itm.tnd + prefix;
	}
	
	/**
	 * Sums the absolute totals of items outside BannedDepartments into PayableTotalAmount, once
	 * per document because of PayableAmountCalculated. For example, 1500 in department 3 and -400
	 * in banned department 8 give 1500, shown as 15,00 TL. Returns of OnlineRefundType 1 or 3 are
	 * skipped and keep the total at -1. A loading document with no product table counts the chosen
	 * loading item.
	 */
	protected void CalculatePayableMaxAmount(){
		if(PayableAmountCalculated) return;
		String methodName = "CalculatePayableMaxAmount";
		try{
			LogMethodNameOnStart(methodName);
			if(tr_tra_void == 0 || (OnlineRefundType != 1 && OnlineRefundType != 3)) {
				int amount = 0;
				if(isThisSocialCardLoading() && ProductsInfo.size() == 0) {
					ProductsInfoTable pit = new ProductsInfoTable();
					pit.dpt_no = ChosenLoadingItem.DeptNo;
					pit.totalValue = ChosenLoadingItem.Amount;
					ProductsInfo.add(pit);
				}
				
				ProductsInfoTable pit;
				String department = "";
				boolean found;
				for(int i = 0; i < ProductsInfo.size(); i++){
					found = false;
					pit = (ProductsInfoTable)ProductsInfo.elementAt(i);
					for(int j = 0; j < BannedDepartments.size();j++) {
						department = (String)BannedDepartments.elementAt(j);
						if(ParseInt(pit.dpt_no) == Integer.parseInt(department)) {
							found = true;
							break;
						}
					}
					if(!found) {
						amount += Math.abs(pit.totalValue);	
					}
				}
				PayableTotalAmount = amount;
				ErrorLog(dspLine.toString().trim() + " Odemesi Ile Maksimum " + checkValueAndFormat(PayableTotalAmount/100.0) + " TL Odeme Alinabilir.");
			}else {
				ErrorLog("Satis Islemi Olmadigindan Yasakli Departman Kontrolu Yapilmadi.");
			}

			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		PayableAmountCalculated = true;
	}
	
	/**
	 * An empty list allows any tender. Otherwise the tender number, or tnd joined with the
	 * option's last two digits, must be listed. tnd 10 with option 203 gives "10" and 3, which is
	 * 103. A refusal shows a message.
	 */
	protected boolean ControlUsablePaymentsOnLoading(Vector usablePayments) {
		if(usablePayments.size() == 0) return true;
		String methodName = "ControlUsablePaymentsOnLoading";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			int itmTnd = itm.tnd;
			if(itm.tr_iTenderOption > 0) {
				itmTnd = Integer.parseInt(itm.tnd + "" + (itm.tr_iTenderOption % 100));
			}
			
			int paymentNo;
			for(int i = 0; i < usablePayments.size(); i++) {
				paymentNo = (int)usablePayments.elementAt(i);
				if(paymentNo == itm.tnd || paymentNo == itmTnd) {
					ret = true;
					break;
				}
			}
			if(!ret) {
				panel.clearLink("YUKLEME iSLEMi iCiN" + "\n" + "ODEME TiPi UYGUN DEGiLDiR !",1);
			}
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Waits for the cashier to confirm that the card should now be read. Key 13 returns true. Key
	 * 27 records PROCESS_ERROR_CASHIER, shows EOT_MESSAGE and returns false.
	 */
	private boolean TakeAuthFromCashier() {
		String methodName = "TakeAuthFromCashier";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);
			MsgDlg msgDlg;

		  	do{
				msgDlg = new MsgDlg(" \n" + UsingStep.ProcessName + " YAPILACAK KARTI" + "\n" + 
									"POS CiHAZINA OKUTMAK iCiN" + "\n" + "GiRiS TUSUNA BASINIZ. \n " + GIVE_UP_MESSAGE,
									"Kart Okutma Onay !");
				input.init(0, 20, 0, 0);
				panel.display(1,rightFill("ONAYLIYOR MUSUNUZ?",20,' '));
				panel.display(2,"");
				msgDlg.show("");
				if(input.key == 13 ||
				   input.key == 27){
					break;
				}
			}while (true);
				
			dspLine.init("").show(1);
			dspLine.init("").show(2);
			msgDlg.dispose();
			
			if(input.key == 27) {
				SetReasonCode(PROCESS_ERROR_CASHIER);
				panel.clearLink(EOT_MESSAGE,1);
			}else {
				ret = true;
			}
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Returns a numeric entry only when its length is exactly inputMaxLength. An empty entry or a
	 * wrong length shows a message and asks again. When GdTndrs.checkNumberIncludeDot() returns
	 * false the prompt is shown again. Key 27 returns an empty string.
	 */
	protected String TakeCommonInfos(String screenMsg, String headMsg, int inputMaxLength) {
		String methodName = "TakeCommonInfos";
		String ret = "";
		try{
			LogMethodNameOnStart(methodName);
			
			while(true) {
				MsgDlg msgDlg = new MsgDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				msgDlg.show("");
				dspLine.init("").show(1);
	
				if(input.key == 27) {
					panel.clearLink(EOT_MESSAGE,1);
					break;
				}else if(input.key != 13) {
					continue;
				}else if(!GdTndrs.checkNumberIncludeDot()) {
					continue;
				}
				
				String value = input.pb.trim();
				
				ErrorLog(headMsg + " - Girilen Deger : " + value);
				
				if(value.length() == 0) {
					panel.clearLink(EMPTY_ENTRY_ERROR,1);
				}else if(value.length() == inputMaxLength) {
					ret = value;
					break;
				}else {
					panel.clearLink("HATALI GiRiS YAPTINIZ !" + "\n" + inputMaxLength + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !",1);
				}				
			}
			LogMethodNameOnFinish(methodName);	
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * With a tender option, only the joined number counts: PaymentNumber 105 matches tnd 10 with
	 * option 205, since 205 % 100 is 5 and "10"+"5" is 105. Without an option the plain tnd must
	 * equal PaymentNumber.
	 */
	protected boolean isThisPayment() {
		try {
			if(PaymentNumber <= 0)return false;
			
			if(itm.tr_iTenderOption > 0) {
				String temp = itm.tnd + "" + (itm.tr_iTenderOption % 100);
				if(PaymentNumber == Integer.parseInt(temp)) return true;
				else return false;
			}else if(PaymentNumber == itm.tnd) {
				return true;
			}
		}catch(Exception e) {return false;}
		return false;
	}
	
	/**
	 * Catalog documents are always allowed. Otherwise sales need ActiveInSale and voids need
	 * ActiveInReturn of UsingStep. A refusal names PaymentName on screen.
	 */
	public boolean DocumentTypeIsValid() {
		String methodName = "DocumentTypeIsValid";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);
			ret = tr_tra_catalog == 0 ? (tr_tra_void == 0 ? UsingStep.ActiveInSale: UsingStep.ActiveInReturn) : true;
			if(!ret) {
				panel.clearLink("BU BELGEDE" + "\n" + PaymentName + "\n" +  "KULLANILAMAZ !",1);
			}
			
			LogMethodNameOnFinish(methodName);
		}catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Switches the item back to tender 1 with no option, shows the balance, clears the step fields
	 * and returns 5 as the caller's status.
	 */
	public int ProcessFailed(){
		itm.tnd = 1;
		itm.tr_iTenderOption = 0;
		itmClear = true;
		dspLine.init(Mnemo.getText(26)).upto(20,editPrice(tra.bal)).show(1);
		ClearFieldsTemporary();
		return 5;
	}
	
	/**
	 * With checkZero it refuses only a payable total of exactly 0, so -1 (not calculated) passes.
	 * Otherwise a positive total is capped at |tra.bal| and stored, and an item amount above the
	 * cap is refused. For example, a total of 1000 with balance -800 becomes 800, and itm.pos 900
	 * is refused with a maximum of 8,00 TL.
	 */
	public boolean CheckPayableAmount(boolean checkZero) {
		String methodName = "CheckPayableAmount";
		boolean ret = true;
		try{
			LogMethodNameOnStart(methodName);
			CalculatePayableMaxAmount();
			if(checkZero){
				if(PayableTotalAmount == 0){
					panel.clearLink(PaymentName + PAYABLE_AMOUNT_ERROR_MESSAGE,1);
					ret = false;
				}
			}else{
				if(PayableTotalAmount > 0){
					if(PayableTotalAmount> Math.abs(tra.bal) ) PayableTotalAmount = Math.abs(tra.bal);
					
					if(Math.abs(itm.pos) > PayableTotalAmount){
						String message = "BU BELGE iCiN" + "\n" + PaymentName + " ODEMESi iLE" + "\n" + "MAKSiMUM " + checkValueAndFormat(PayableTotalAmount/100.0) + " TL ODENEBiLiR !";
						panel.clearLink(message,1);
						ret = false;
					}
				}
			}
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * After an accepted payment with the configured tender, it reduces the payable total and
	 * writes each agreement number to the IDC with line numbers cycling 0 to 9. It then queues the
	 * slip, remembers the card so it cannot pay twice, sends the final message and clears the step
	 * fields.
	 */
	public void UpdatePaymentInfo(){
		if(isThisPayment()) {
			if(PayableTotalAmount >= 0){
				PayableTotalAmount -= Math.abs(itm.pos);
			}
			int index = 0;
			for(String agNo : agreementNumber)
			{
				writeAgreementNoToIDC(agNo, 9, 3, index++ % 10);
			}
			SlipInfosToPrint.add(SlipInfo);
			UsedCardNumbersOnPayment.add(UsedCardNumberOnPayment);
			
			SendFinalInfoMessage();
			ClearFieldsTemporary();
		}
	}
	
	/**
	 * Reports how the exchange ended, sent without waiting for a reply: D with the reason code
	 * (PROCESS_OK when none), Z with the IDC data when there is any, and the Q sequence under tag
	 * MIST plus the type plus F. It does nothing unless a request went out since the last final
	 * message.
	 */
	protected void SendFinalInfoMessage(){
		if(!SendFinalMessage) return;
		String methodName = "SendFinalInfoMessage";
		try{
			LogMethodNameOnStart(methodName);
			String code = ReasonCodeOfCompletedProcess.length() == 0 ? PROCESS_OK : ReasonCodeOfCompletedProcess;
			String prefix = "~";
			String situation = "D" + prefix + code + prefix;
			String IDCInfo = CreateIDCInfo();
			String LCSMessage = situation + (IDCInfo.length() > 0 ? "Z" + prefix + IDCInfo + prefix : "");
			String tag = LCS_MESSAGE_HEADER + UsingStep.LCSMessageType + "F";
			String data = tag + prefix + LCSMessage + "Q" + prefix + lSEQ.getSeqNo(UsingStep.SeqNo) + prefix;
			
			ErrorLog("[REQ] [" + tag + "] : " + data);
			tcpio.init(' ').push(data);
			tcpio.Send();
			ErrorLog("[RES] [" + tag + "] : " + "Cevap Beklenmedi.");
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		SendFinalMessage = false;
	}

	/**
	 * Joins the transaction's IDC records, starting at record 1 and skipping those with g at
	 * column 32. Column 34 of each record is overwritten with getTraModeForIDCData(). A normal
	 * record contributes from column 32 onward, cut to the record length minus 34. An H record
	 * contributes from column 0, cut to the record length minus 2.
	 */
	private String CreateIDCInfo(){
		String methodName = "CreateIDCInfo";
		String IDCInfo = "";
		try{
			LogMethodNameOnStart(methodName);
			int rec = 0, sz = 0;
			String temp = "";
			while( lTRA.read(++rec) > 0 ){
				if(lTRA.pb.charAt(32) == 'g'){
					continue;
				}
				lTRA.pb = lTRA.pb.substring(0,34) + getTraModeForIDCData() + lTRA.pb.substring(35);
				sz = lTRA.record.length - 34;
				temp = lTRA.pb.substring(32);
				if(lTRA.pb.charAt(32) == 'H'){
					sz = lTRA.record.length - 2;
					temp = lTRA.pb;
				}
				IDCInfo += temp.substring(0, sz);
			}
			LogMethodNameOnFinish(methodName);
			return IDCInfo;
		}catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		return IDCInfo;
	}
	
	
	/**
	 * Sells one unit of ChosenLoadingItem's product, using its Amount as the price when positive.
	 * The sale happens only at a positive price, which is stored back with the department for the
	 * payable total. Success needs GdSales.itm_line() to return 0 and a non-zero tra.amt. plu and
	 * itm are replaced with empty items afterwards, and a failure shows
	 * LOADING_PRODUCT_DEFINE_ERROR.
	 */
	private boolean SellLoadingProduct() {
		String methodName = "SellLoadingProduct";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);
			String barcode = leftFill(ChosenLoadingItem.Barcode, 16, ' ');
			plu = new Itemdata(); 
			itm = new Itemdata();
			
			if(GdPrice.src_plu(barcode) == 0){
				itm = plu.copy();
				itm.qty = 1;
				if( ChosenLoadingItem.Amount > 0 ) itm.price = ChosenLoadingItem.Amount;
				
				tra.mode = 1;			
			 	itm.link = 0;
			 	int sold = -1;
			 	if(itm.price > 0) {
			 		ChosenLoadingItem.Amount = itm.price;
			 		ChosenLoadingItem.DeptNo = itm.sdpt_nbr;
					sold = GdSales.itm_line();
			 	}
			 	if( sold == 0 && tra.amt != 0){
					ErrorLog("Urun Satisi Yapildi...");
					dspLine.init(Mnemo.getText(24)).upto(20,editMoney(0,tra.bal)).show(1);
					AnyLoadingItemSold = true;
		    		flag_aratop_kont = true;
		    		ret = true;
			 	}else{
			 		ErrorLog("Urun Satisi Yapilamadi...");
			 	}
			}

			plu = new Itemdata(); 
			itm = new Itemdata();
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		if(!ret) panel.clearLink(LOADING_PRODUCT_DEFINE_ERROR,1);
		return ret;
	}
	
	/**
	 * A barcode qualifies only when it is non-empty, has no special EAN handling, is found by
	 * GdPrice.src_plu and has product type AD. With controlPrice its price must also be positive,
	 * which the fixed items need but the manual-amount product does not.
	 */
	private boolean CheckLoadingProducts(String product, boolean controlPrice) {
		String methodName = "CheckLoadingProducts";
		boolean ret = false;
		try{
			product = product.trim();
			if(product.length() > 0){
				String barcode = leftFill(product, 16, ' ');
				plu = new Itemdata(); 
				
				if(GdPrice.ean_special('P', barcode) == null && GdPrice.src_plu(barcode) == 0 && plu.ptyp.equals("AD")){
					ret = controlPrice ? plu.price > 0 : true;
				}

				plu = new Itemdata(); 
			}
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Builds the loading menu: first the manual-amount product when it qualifies, then every fixed
	 * item with a positive price. Without fullControl it only reports whether the menu has any
	 * entries. With it, the cashier picks a 1-based entry, and choice 1 with manual entry asks for
	 * the amount. Out-of-range choices show the menu again, and key 27 returns false.
	 */
	private boolean LoadingMenuInfos(boolean fullControl) {
		String methodName = "LoadingMenuInfos";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);
			Vector menuStepTexts = new Vector();
			boolean askAmount = false;
			
			if(CheckLoadingProducts(LoadingItemBarcodeOnManuelEntry,false)) {
				askAmount = true;
				LoadingItemsInfo lii = new LoadingItemsInfo();
				lii.Text = "TUTARI KENDiM BELiRLEYECEGiM";
				lii.Barcode = LoadingItemBarcodeOnManuelEntry;
				menuStepTexts.add(lii);
			}
			
			LoadingItemsInfo lii;
			for(int i = 0; i < FixedLoadingItems.size(); i++) {
				lii = (LoadingItemsInfo)FixedLoadingItems.elementAt(i);
				if(CheckLoadingProducts(lii.Barcode,true)) {
					menuStepTexts.add(lii);
				}
			}
			String[] texts;
			if(!fullControl) {
				if(menuStepTexts.size() == 0) {
					panel.clearLink(LOADING_PRODUCT_DEFINE_ERROR,1);
				}else {
					ret = true;
				}
			}else {
				if(menuStepTexts.size() == 0) {
					panel.clearLink(LOADING_PRODUCT_DEFINE_ERROR,1);
				}else {
					texts = new String[menuStepTexts.size()];
					for(int i = 0; i < menuStepTexts.size(); i++) {
						texts[i] =  ((LoadingItemsInfo)menuStepTexts.elementAt(i)).Text;
					}
					int choose;
					do {
						choose = MigEFT.DisplayAndChooseMenuScreen("TUTAR :", "SEÇiMiNiZ",texts);
						if(input.key == 27) {
							panel.clearLink(EOT_MESSAGE,1);
							break;
						}else if(choose >= 1 && choose <= menuStepTexts.size()) {
							lii = (LoadingItemsInfo)menuStepTexts.elementAt(choose - 1);
							ErrorLog("Secilen Adim : " + lii.Text);
							
							ChosenLoadingItem = new LoadingItemsInfo();
							ChosenLoadingItem.Text = lii.Text;
							ChosenLoadingItem.Barcode = lii.Barcode;
							// An amount of -1 (key 11) shows the menu again, and -2 (cancel)
							// leaves with false.
							if(askAmount && choose == 1) {
								int value = TakeLoadingAmount();
								if(value > 0) {
									ChosenLoadingItem.Amount = value;
									ret = true;
									break;
								}else if(value == -1) {
									continue;
								}else if(value == -2) {
									break;
								}
							}else {
								ret = true;
								break;
							}
							
						}
					}while(true);
				}
			}
			
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Asks for the loading amount. It returns the positive value, -1 when key 11 goes back to the
	 * menu, or -2 after EOT_MESSAGE on key 27. Empty and zero entries show a message and ask
	 * again, and an entry that GdTndrs.checkAmountIncludeDot() rejects asks again silently. An
	 * exception leaves -1.
	 */
	private int TakeLoadingAmount() {
		String methodName = "TakeLoadingAmount";
		int ret = -1;
		try{
			LogMethodNameOnStart(methodName);
			do{
				String headMsg = "Yukleme Tutari :";
				MsgDlg msgDlg = new MsgDlg("\n \nYUKLEME TUTARINI GİRİP, GİRİŞ TUŞUNA" + "\n" + "BASINIZ" + "\n \n" + GIVE_UP_MESSAGE, headMsg);

				input.init(0, 8, 8, 2);
				dspLine.init(headMsg).show(1);
				msgDlg.show("");
				dspLine.init("").show(1);

				if(input.key == 11) {
					ret = -1;
					break;
				}else if(input.key == 27) {
					panel.clearLink(EOT_MESSAGE,1);
					ret = -2;
					break;
				}else if(input.key != 13) {
					continue;
				}else if(input.pb.trim().length() == 0) {
					panel.clearLink("BOS GECiLEMEZ !",1);
				}else if(!GdTndrs.checkAmountIncludeDot()){
					continue;
				}else {
					String value = input.pb.trim();
					ErrorLog(headMsg + " : " + value);
					int amount = Integer.parseInt(value);
					if(amount > 0) {
						ret = amount;
						break;
					}else {
						panel.clearLink("HATALI TUTAR !" + "\n" + "0 TL iLE iSLEM YAPILAMAZ !",1);
					}
				}	
			}while(true);
			
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Optionally takes a customer card for loading. Key 13 on an empty entry continues with no
	 * card, key 27 returns false, and key 11 repeats the prompt. A number is accepted from
	 * manual-input mode or from keys 19789, 19948 or 20303, and is stored converted by v2v when
	 * encrypted is set. Other keyboard entry is refused.
	 */
	private boolean TakeMoneyCardNumber() {
		String methodName = "TakeMoneyCardNumber";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);
			int inputMaxLength = 16;
			String headMsg = "Money Kart No :";
			
			while(true) {
				MsgDlg msgDlg = new MsgDlg("MEVCUT iSE MONEY CLUB KARTINIZI" + "\n" + "VEYA MONEY BONUS KARTINIZI OKUTUNUZ." + "\n" + "MUSTERi KARTINIZ MEVCUT DEGiL" + "\n" + "iSE BOS GECEBiLiRSiNiZ." + "\n" + GIVE_UP_MESSAGE, headMsg);
				
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				ykbpos.StartListening();
				msgDlg.show("");
				ykbpos.StopListening(true);
				
				dspLine.init("").show(1);

				if(input.key == 11) {
					
				}else if(input.key == 27) {
					panel.clearLink(EOT_MESSAGE,1);
					break;
				}else if(!GdTndrs.checkNumberIncludeDot()){
					continue;
				}else if(input.key == 13 && input.pb.trim().length() == 0) {
					ErrorLog("Musteri Karti Ekrani Bos Gecildi...");
					ret = true;
					break;
				}else if(customerCardManuelInput || input.key == 19789 || input.key == 19948 || input.key == 20303 ) {
					String customerCardID = input.pb.trim();
					MoneyCardNumber = encrypted ? v2v(customerCardID) : customerCardID;
					// Only the first six and last four characters of a 16-character number are
					// logged: 1234567890123456 is logged as 123456******3456.
					if(customerCardID.length() == 16) customerCardID = customerCardID.substring(0,6) + "******" + customerCardID.substring(12,16);
					
					ErrorLog(headMsg + " - Girilen Deger : " + customerCardID);
					ret = true;
					break;
				}else {
					panel.clearLink("KLAVYEDEN GiRiS SAGLANAMAZ !",1);
				}
			}
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * An empty input.pb stands for the whole balance. Otherwise the typed payment must equal the
	 * balance in absolute value, so a balance of -2500 accepts 2500.
	 */
	protected boolean ControlPaymentAmountOnLoading() {
		String methodName = "ControlPaymentAmountOnLoading";
		boolean ret = false;
		try{
			LogMethodNameOnStart(methodName);
			
			String amount = input.pb;
			if(amount.length() == 0) {
				amount = tra.bal + "";
			}
			

			if(Math.abs( Integer.parseInt(amount) ) != Math.abs(tra.bal)) {
				panel.clearLink(SocialCard.PAYMENT_AND_RECEIPT_AMOUNT_NOT_EQUAL,1);
			}else {
				ret = true;
			}
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Body of the first monthly request: the optional customer card and the UID, with no amount,
	 * since the host returns the amount in the Y field.
	 */
	private String monthlyLoadingInfoMessage() {
		String prefix = "~";
		return (MoneyCardNumber.length() > 0 ? "M" + prefix + MoneyCardNumber + prefix : "") + 
			   "U" + prefix + UsedCardNumberOnLoading + prefix;
	}
	
	protected boolean isThisSocialCardLoading() {
		if(tr_tra_catalog == MONTHLY_LOADING_NUMBER || tr_tra_catalog == LOADING_NUMBER ) {
			return true;
		}
		return false;
	}
	
	/**
	 * First monthly loading step: optional customer card, then a first request whose Y field gives
	 * monthlyLoadingAmount. That amount must be positive, and the monthly barcode must qualify
	 * before the product is sold at that amount. On failure it sends the final message, clears the
	 * document fields and aborts the tender. When the abort returns 0 it moves to event.alt and
	 * returns true.
	 */
	protected boolean monthlyLoadingProcessFirstStep() {
		String methodName = "monthlyLoadingProcessFirstStep";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			if(TakeMoneyCardNumber()) {
				if(monthlyProcesses(true)) {
						
						if(monthlyLoadingAmount <= 0) {													
							if(CashierMessage.length() == 0) CashierMessage = LOADING_AMOUNT_ERROR_MESSAGE;
							panel.clearLink(CashierMessage,1);
						}else if(CheckLoadingProducts(monthlyLoadingBarcode,false)) {
							ChosenLoadingItem.Barcode = monthlyLoadingBarcode;
							ChosenLoadingItem.Amount = monthlyLoadingAmount;
							if(SellLoadingProduct()) {
								ret = true;
							}
						}else {
							panel.clearLink(LOADING_PRODUCT_DEFINE_ERROR,1);
						}
				}
			}
			
			ykbpos.SendAck(4);
			if(!ret) {
				SendFinalInfoMessage();
				ClearFieldsPermanent();
				ret = (new GdTndrs()).abortProcess() == 0;
				if(ret){
					event.nxt = event.alt;
				}
			}
			
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Second monthly loading step, after payment: an authorisation request with the loading body
	 * for the same card. Success marks LoadingProcessOK, writes the k IDC record and agreement
	 * numbers with kod3 5, and queues the slip. POINT_QUERY_MESSAGE is shown when a balance query
	 * is queued.
	 */
	protected boolean monthlyLoadingProcessSecondStep() {
		String methodName = "monthlyLoadingProcessSecondStep";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			if(monthlyProcesses(false)){
				ret = true;
			}

			if(ret){
				if(countBalanceQuery > 0) {
					panel.clearLink(this.POINT_QUERY_MESSAGE,1);
				}
				LoadingProcessOK = true;
				Itmdc.IDC_write('k',0,1,UsedCardNumberOnLoading, itm.tnd,tra.amt);
				
				int index = 0;
				for(String agNo : agreementNumber)
				{
					writeAgreementNoToIDC(agNo, 9, 5, index++ % 10);
				}
				SlipInfosToPrint.add(SlipInfo);
			}
			ykbpos.SendAck(4);
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Shared card and host part of both monthly steps. The first step sends a first request with
	 * the monthly body and remembers the UID. The second sends an authorisation request with the
	 * loading body and refuses a card other than the remembered one.
	 */
	private boolean monthlyProcesses(boolean firstStep) {
		String methodName = "monthlyProcesses";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			UsingStep = Monthly;
			String UID = "";
			ReasonCodeOfCompletedProcess = "";
			if(TakeAuthFromCashier()) {
				UID = this.getUID();
				if(UID == null || UID.length() == 0 ) {
					panel.clearLink(NO_POS_ANSWER,1);
				}else if(!firstStep && !UID.equals(tempCardNumber)) {
					panel.clearLink(DIFFERENT_CARD_ERROR,1);
				}else {
					UsedCardNumberOnLoading = UID;
					tempCardNumber = UID;
					ret = AllCardProcesses(!firstStep, firstStep ? monthlyLoadingInfoMessage() : LoadingInfoMessage());
				}
			}
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * First normal loading step: check that any loading product exists, take an optional customer
	 * card, let the cashier choose an item and amount, then sell it. On failure it clears the
	 * document fields and aborts the tender. When the abort returns 0 it moves to event.alt and
	 * returns true.
	 */
	protected boolean LoadingProcessFirstStep() {
		String methodName = "LoadingProcessFirstStep";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			if(LoadingMenuInfos(false)) {
				if(TakeMoneyCardNumber()) {
					if(LoadingMenuInfos(true)) {
						if(SellLoadingProduct()) {
							ret = true;
						}
					}
				}
			}
			if(!ret) {
				ClearFieldsPermanent();
				ret = (new GdTndrs()).abortProcess() == 0;
				if(ret){
					event.nxt = event.alt;
				}
			}
			ykbpos.SendAck(4);
			
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	/**
	 * Second normal loading step, after payment: confirm, read the UID and send the loading
	 * request with the paid tender and amount. Success marks LoadingProcessOK, writes the k IDC
	 * record and agreement numbers with kod3 4, and queues the slip.
	 */
	public boolean LoadingProcessSecondStep() {
		String methodName = "LoadingProcessSecondStep";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			UsingStep = Loading;
			String UID = "";
			ReasonCodeOfCompletedProcess = "";
			if(TakeAuthFromCashier()) {
				UID = this.getUID();
				if(UID == null || UID.length() == 0 ) {
					panel.clearLink(NO_POS_ANSWER,1);
				}else {
					UsedCardNumberOnLoading = UID;
					ret = AllCardProcesses(LoadingInfoMessage());
				}
			}

			if(ret){
				LoadingProcessOK = true;
				Itmdc.IDC_write('k',0,1,UsedCardNumberOnLoading, itm.tnd,tra.amt);
				                               
				int index = 0;
				for(String agNo : agreementNumber)
				{
					writeAgreementNoToIDC(agNo, 9, 4, index++ % 10);
				}
				SlipInfosToPrint.add(SlipInfo);
			}
			ykbpos.SendAck(4);
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Warns the cashier that the payment will be cancelled automatically, showing the tender
	 * number padded to two digits (1 becomes 01) with LoadingPaymentName.
	 */
	private void ShowOtomaticCancelPaymentMessage(){
		String methodName = "ShowOtomaticCancelPaymentMessage";
		try{
			MsgDlg msgDlg = new MsgDlg(" \n" + leftFill(LoadingPaymentNumber + "", 2, '0') + " - " + LoadingPaymentName + " ODEMESi iCiN" + "\n" +
									   "ODEME iPTALi OTOMATiK OLARAK" + "\n" +
									   "UYGULANACAKTIR !" + "\n \n" +
									   "YONLENDiRMELERi SIRASI iLE" + "\n" +
									   "UYGULAYINIZ !",
									   "Dikkat !");
			
			input.init(0, 1, 0, 0);
			msgDlg.show("");
			msgDlg.dispose();
		}catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
	}
	
	/**
	 * Finds the first IDC record that contains searchPattern, writes input at column firstLength
	 * and rewrites it in place. Because i is post-incremented, a match at record 3 leaves i at 4,
	 * and --i rewrites record 3. An empty read ends the search without changes.
	 */
	private void UpdateIDC(int firstLength, String searchPattern, String input){
		String methodName = "UpdateIDC";
		try{
			LogMethodNameOnStart(methodName);
			int i = 1;
			boolean found = true;
			do {
				lTRA.pb = "";
				lTRA.read(i ++);
				if(lTRA.pb.length() == 0) {
					found = false;
					break;
				}
			}while( lTRA.pb.indexOf(searchPattern) < 0);
			
			if(found) {
				ErrorLog("IDC Icerisinde " + searchPattern + " Kaydi Bulundu.");
				lTRA.init(lTRA.pb);
				lTRA.onto(firstLength, input);			
				lTRA.rewrite(--i,0);
				ErrorLog("IDC Icerisinde " + searchPattern + " Kaydi Guncellendi.");
			}else {
				ErrorLog("IDC Icerisinde " + searchPattern + " Kaydi Bulunamadi !");
			}
			LogMethodNameOnFinish(methodName);
		}catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
	}
	
	/**
	 * Reverses a loading payment. For tender 1 it shows the cash to hand back and opens the
	 * drawer. For tender 10 it retries a card cancel for the negated amount, showing a reason
	 * after the first failure. On the second failure it announces a chargeback, marks the IDC
	 * record containing :T: with 1 at column 63, and stops. Other tenders only get the final
	 * message.
	 */
	protected void CancelPaymentOnLoading() {
		String methodName = "CancelPaymentOnLoading";
		try{
			LogMethodNameOnStart(methodName);
			ShowOtomaticCancelPaymentMessage();
			
			if(LoadingPaymentNumber == 1) {
				String amount = GdRegis.checkValueAndFormat(tra.amt/100.0 + "",'.').replace('.', ',');
				panel.clearLink("YUKLEME TUTARI KADAR NAKiT TUTARINI" + "\n" +  "MUSTERiYE TESLiM EDiNiZ." + "\n" + "YUKLEME TUTARI : " + amount  + " TL",1);
				DrawerProcess();
			}else if(LoadingPaymentNumber == 10) {
				int ret = -1;
				int count = 0;
				int reqType = 1;
				itm.tnd = LoadingPaymentNumber;
				String amount = editDec(tra.amt,2,'.').trim();
				
				// The cancel runs with a negative amount; the amount and tender are restored
				// afterwards, also when an exception is thrown.
				tra.amt *= -1;
				// The D10 path cancels using the last bank ID and STAN it remembers, while the
				// other path passes the acquirer taken from MigEFT.auth.
				try {
				int bankID = MigEFT.auth.AcquirerID;
				StanNumber = MigEFT.auth.STAN ; 
				do{
					ErrorLog("KREDi KARTI ODEMESiNiN iPTALi DENENiYOR !");
					panel.clearLink("ODEME YAPILAN KREDi KARTINI" + "\n" +  "POS CiHAZINDAN OKUTUNUZ !" + "\n" + "(iLK ONCE SiL'E BASINIZ)",1);
					if(D10Pos.configuration.isD10enabled())
					{
						D10Response response = d10Pos.messagges.CancelPayment(amount,D10PosOperations.d10PosOperations.lastBankID,D10PosOperations.d10PosOperations.lastSTAN);
						boolean cancelOK = (response != null && response.getPaymentCompleted() &&response.getResult().getResultCode() == 0) ? true : false;
						D10Pos.Logger.ErrorLog("Iptal Sonucu : " + (cancelOK ? "BASARILI" : "BASARISIZ !") );

						if(cancelOK)
							ret = 0;
						else
							ret = 2;
					}
					else
						ret = CancelCreditCardPayment(bankID,reqType);
					ykbpos.SendAck(4);

					ErrorLog("KREDi KARTI ODEMESiNiN iPTALi " + (ret == 0 ? "BASARILI" : "BASARISIZ") + " TAMAMLANDI...");
					count++;
					// A failure is retried once; a second failure goes to chargeback, so the loop
					// runs at most twice.
					if(ret != 0) {
						if(count == 1) {	
							if(ret == 1) {
								panel.clearLink("KART BiLGiSi iLETiLMEDi !" + "\n" +  "YENiDEN DENEYiNiZ",1);
							}else if(ret == 2) {
								panel.clearLink("iPTAL ODEMESi iCiN" + "\n" +  "ONAY ALINAMADI!" + "\n" + "YENiDEN DENEYiNiZ",1);
							}
						}else {
							panel.clearLink("iPTAL ODEMESi ONAYLANMADI !" + "\n" + "CHARGEBACK ODEMESiNE YONLENDiRME" + "\n" + "YAPILACAKTIR...",1);
							panel.clearLink("CHARGEBACK iSLEMi GERCEKLESTiRiLMEKTEDiR." + "\n" +  "iADE, BANKA TALiMATI iLE YAPILACAKTIR." + "\n" + "EVRAKLARI MAGAZA YONETiMiNE TESLiM EDiNiZ.",3,true,true,Color.yellow);
							UpdateIDC(63,":T:","1");
							break;
						}
					}
				}while(ret != 0);
				} finally {
				itm.tnd = 1;
				tra.amt *= -1;
				StanNumber = 0;
				}
			}
			panel.clearLink("ODEME iPTAL iSLEMi TAMAMLANMISTIR.",1);
			
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}	
	 
	/**
	 * Cancels a card payment through the terminal: read the application, send the application
	 * request for bankID, read the card, then authorise tra.amt, which the caller has made
	 * negative. It returns 1 when no card data arrives or the card number is too short, 2 when a
	 * later step fails or throws, and 0 on success.
	 */
	private int CancelCreditCardPayment(int bankID,int reqType){
		String methodName = "CancelCreditCardPayment";
		int ret = -1;
		try{
			
			
			YkbCardInfo cardinfo = new YkbCardInfo() ;
			
			ykbpos.StopListening();
			ykbpos.ReleaseBufffer();
			panel.display(1,"<< POS\'U KULLANINIZ >>");
			objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType = reqType;
			ykbpos.SendMessage(97, ykbpos.Trigger("AP", 0));
									
			if ((ret = ykbpos.ReceiveMessage(ykbpos.getTimeOut("UYG"))) != 0) 
			{
				return 1;
			} 
			else 
			{
				ykbpos.ParseApplicationMessage(ykbpos.ReturnData);
				ykbpos.SendMessage(105, ykbpos.ApplicationRequest(bankID));
				

				if ((ret = ykbpos.ReceiveMessage(ykbpos.getTimeOut("BIL"))) != 0) 
				{
					return 2;
				} 
				else 
				{
					cardinfo = ykbpos.ParseCardMessage(ykbpos.ReturnData);
					ykbpos.cardinfo = cardinfo; 
					
					if (ykbpos.cardinfo.CardNumber == null || ykbpos.cardinfo.CardNumber.trim().length() <= 1 ) 
					{
						ErrorLog("[ORTAK POS]:INVALID CARD:" + Str.righteditTxt(ykbpos.cardinfo.CardNumber,6) + "**********");
						
						return 1;
					}
					else
					{
						ret = MigEFT.Authorize(tra.amt);
						
						if( ret!= 0)
						{
							return 2; 
						}
						else
						{
							try{
								
								if(ykbpos.isMoneyPos() && (ykbpos.ReturnData[0] == 112))
								{
									verifyPrintingLineFlag = false;
								}
								
								int dot = 0;
								int slipSts = 0;
								// Terminals for which isMoneyPos() is true also send slip
								// messages. Each one is acknowledged and kept when it has a slip
								// ID, and a receive error saves the last slip and ends the loop.
								while(ykbpos.isMoneyPos())
								{
									PosSlip slip;
									panel.display(1, "SLIP ALINIYOR" + leftFill(".", dot++, '.') );
									
									if((slipSts = ykbpos.ReceiveMessage(POSTimeout)) < 0)
									{
										posSlips.SaveLastSlip();
										break;
									}
									ykbpos.SendAck(6);
									slip = ykbpos.ParsePrintMessage(ykbpos.ReturnData); 
									if(!verifyPrintingLineFlag && ykbpos.ReturnData[0] == 112) 
									{
										verifyPrintingLineFlag = slip.verifyPrintingLineFlag == 1 ? true : verifyPrintingLineFlag; 
									}
									slip.printLogo = (MigEFT.auth.POSEM == 4 && MigEFT.auth.ContactlesAID.startsWith("A000000003"));
									slip.forcePrintMerchandCopy = MigEFT.auth.forceMerchantSlip == 1;
									if(slip.SlipId != 0)
									{
										posSlips.add(slip);
									}
								} 
							}	
							catch(Exception slipEx)
							{
								posSlips.SaveLastSlip();
							}
							
							posSlips.EndTran();
							
							tra.BravaCardCode = 0;
						    dspLine.init("").show(1);
						    dspLine.init("").show(2); 
						    
						}
									
					}
				}
			}
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
			ret = 2;
		}
		return ret;
	}
	
	/**
	 * Opens the drawer and checks it with options[8]. Failures are only logged, so the cancel flow
	 * goes on.
	 */
	private void DrawerProcess() {
		String methodName = "DrawerProcess";
		try {
			LogMethodNameOnStart(methodName);
			DevIo.drwPulse(0);
			ErrorLog("Cekmece Acildi.");		
			DevIo.drwCheck(options[8]);
			ErrorLog("Cekmece Kontrol Edildi.");
			
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}
	
	/**
	 * Books four 40-character lines: rules around the UID of the loaded card and the current
	 * sequence of UsingStep's slot. UsingStep must therefore still point at the loading process.
	 */
	protected void PrintLoadingCardInfo(){
		String methodName = "PrintLoadingCardInfo";
		try {
			LogMethodNameOnStart(methodName);
			prtLine.init(rightFill("", 40, '-')).book(3);
			prtLine.init(rightFill("PARA YUKLENEN KART NO : " + this.UsedCardNumberOnLoading, 40, ' ')).book(3);
			prtLine.init(rightFill("SEQ NO : " + lSEQ.getSeqNo(UsingStep.SeqNo), 40, ' ')).book(3);
			prtLine.init(rightFill("", 40, '-')).book(3);
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}
	
	/**
	 * Prints each non-blank slip text in 40-character lines between blank lines, each in its own
	 * non-fiscal receipt when newDocument is true. A 95-character text gives ceil(2.375) = 3 lines
	 * of 40, 40 and 15. The vector is replaced afterwards, even after an exception, so queued
	 * slips print once.
	 */
	protected void PrintSlipDocuments(boolean newDocument){
		String methodName = "PrintSlipDocuments";
		try{
			if(SlipInfosToPrint.size() == 0) return;
			LogMethodNameOnStart(methodName);
			String tempMessage;
			for(int j = 0; j < this.SlipInfosToPrint.size(); j++){
				tempMessage = (String)SlipInfosToPrint.elementAt(j);
				if(tempMessage.trim().length() == 0) continue;
				if(newDocument){
					fpManager.BeginNonFiscalReceipt();
				}
				prtLine.init("").type(3);
				
				int count = (int)Math.ceil(tempMessage.length() / 40.0);
				String[] lines = new String[count];
				for(int i = 0; i < count; i++)
				{
					if(i == (count - 1) ) {
						lines[i] = tempMessage.substring(i * 40, tempMessage.length());
					}else {
						lines[i] = tempMessage.substring(i * 40, (i + 1) * 40);
					}
				}			
				for(int i = 0; i < lines.length; i++) {
					prtLine.init(lines[i]).type(3);
				}
				prtLine.init("").type(3);
				if(newDocument){
					fpManager.closeTransaction();
				}
				
			}
			LogMethodNameOnFinish(methodName);
		}catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		this.SlipInfosToPrint = new Vector();
	}
}
