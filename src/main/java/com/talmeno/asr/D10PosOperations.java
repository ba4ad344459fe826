/*
 * Drives card sales, returns and cancellations on an external POS device and turns the device's
 * tag-based answers into card, tender and slip records. payment is the entry point. Sales go
 * through PaymentProcesses, whose advanced-payment loop asks the cashier for payment type,
 * installments or points between device requests. Returns and cancellations go through
 * ReturnProcesses. The menu helpers write per-payment flags on the shared instance
 * (useInstallment, usePoints, finishProcess, reqPoint, installmentInfos), and the loop reads them
 * to pick its next request. After a successful answer, paymentInfo, setCardInfo and setSlipInfo
 * copy tag values into inherited state, and printSlipInfo later prints the collected slip records.
 */
package com.talmeno.asr;

import apiresources.D10Request;
import apiresources.D10Response;
import apiresources.KullanilacakPuanBilgi;
import apiresources.PuanBilgi;
import apiresources.Result;

import com.talmeno.eftpos.D10Pos;
import com.talmeno.eftpos.Fields;
import com.talmeno.eftpos.InstallmentInfos;
import com.talmeno.eftpos.PointTags;

import d10.ParseFunctions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reads and writes inherited Struc state (tra, itm, ecn, ctl, dspLine, objMEFT__CardPayment and
 * others) directly. One shared instance is kept in d10PosOperations.
 */
public class D10PosOperations extends Struc{
	
	/**
	 * Volatile so the listener thread sees a later stopListening; a card read that finishes after
	 * the flag is cleared is dropped.
	 */
	static volatile boolean startListening = false;
	/**
	 * Shared instance used by the static listener methods and by setCardInfo, so card data and the
	 * flags below live in one object.
	 */
	public static D10PosOperations d10PosOperations = new D10PosOperations();
	/**
	 * Set at the end of TakePaymentType. Later loop passes then skip the menu, and
	 * PointUsageScreen stops capping point amounts to the payment amount.
	 */
	boolean paymentTypeInfoScreenShowed = false;
	boolean useInstallment = false;
	boolean usePoints = false;
	/**
	 * Together with newAmount, makes the loop send ChangeAmountOnAdvancedPayment; clearFields
	 * resets both.
	 */
	boolean changeAmount = false;
	/**
	 * True when the acquirer is not in the device's list of banks that cannot combine points with
	 * a sale. Recomputed each loop pass, it decides whether several point types and a partial
	 * point amount are allowed.
	 */
	boolean usePointsWithSale = false;
	/**
	 * Any step that aborts the payment sets this; the loop then drops the response and ends
	 * without a status query or technical checks.
	 */
	boolean finishProcess = false;
	/**
	 * Point types and amounts chosen in PointProcesses; sent with the next update, points-only or
	 * points-with-installment request.
	 */
	KullanilacakPuanBilgi[] reqPoint = null;
	String newAmount = "";
	/**
	 * Acquirer ID and STAN tag values of the last successful payment, read after the payment
	 * response is stored.
	 */
	String lastBankID = "";
	String lastSTAN = "";
	final String NO_CHOOSE_ERROR_MSG = "SE\u00c7\u0130M YAPILMADI !\n\u0130\u015eLEM \u0130PTAL ED\u0130LECEK...";
	/**
	 * Appended to every input dialog prompt so the cashier sees how to leave it.
	 */
	final String GIVE_UP_MESSAGE = "\n \n"
			+ " ** CIKMAK iCiN SiL VEYA\n"
			+ "SiSTEM CIKIS TUSUNA BASINIZ. **";
	final String ZERO_AMOUNT_ERROR_MESSAGE = "HATALI TUTAR ! 0 TL iLE\n"
			+ "iSLEM YAPILAMAZ !";
	/**
	 * Reset by payment and replaced before each payment-type menu. Its count and step flag pick
	 * installment requests and the slip's installment count. clearFields leaves it alone, so a
	 * selection survives into the follow-up PaymentProcesses call.
	 */
	InstallmentInfos installmentInfos = new InstallmentInfos();
	/**
	 * Per-field bank ID lists loaded by ReadReturnParameterFile. ReturnProcesses asks for a field
	 * only when the chosen bank's ID is in that field's list.
	 */
	ReturnQueryScreens ReturnQueryScreenInfos = new ReturnQueryScreens();
	/**
	 * Set by setTrackDatas when a track tag was read; LoyaltyInfo clears it before each read.
	 */
	static boolean track2Received = false;
	
	/**
	 * Each Vector holds Integer bank IDs for one optional return prompt: original amount, date,
	 * reference number, authorization number, merchant ID and original installment count. All
	 * start empty, so no optional prompt appears until the file is read.
	 */
	public class ReturnQueryScreens{
		Vector
		OrgAmount = new Vector(),
		Date = new Vector(),
		ReferenceNumber = new Vector(),
		AuthNumber = new Vector(),
		MerchantID = new Vector(),
		OrgInstallmentCount = new Vector();
	}

	/**
	 * Resets the per-payment choices at the start of each advanced payment; installmentInfos,
	 * lastBankID and lastSTAN are left untouched.
	 */
	private void clearFields() {
		paymentTypeInfoScreenShowed = false;
		useInstallment = false;
		usePoints = false;
		changeAmount = false;
		usePointsWithSale = false;
		finishProcess = false;
		reqPoint = null;
		newAmount = "";
	}
	
	/**
	 * Sends EOT when a listener is active and no card code was recorded, or whenever isManuel is
	 * true; in those cases BravaCardCode returns to 0. The listening flag is cleared even when no
	 * EOT is sent, so a pending listener result is discarded.
	 */
	public static void stopListening(boolean isManuel) {
		if((startListening && tra.BravaCardCode == 0) || isManuel){
			try{
				d10Pos.messagges.SendEOT();
			} catch (Exception e){
				ErrorLog(" * StopListening() Hata!");
				ErrorLog(e);
			}
			tra.BravaCardCode = 0;
		}
		startListening = false;	
	} 

	/**
	 * Marks the listener active and starts a thread that blocks in LoyaltyInfo; the caller returns
	 * at once.
	 */
	public static void startListening(){   
		startListening = true;
		CardPlugged = true;
		Thread startListeningThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				String kartNo = "";
				
				YkbCardInfo cardInfo = d10PosOperations.LoyaltyInfo();
				kartNo = cardInfo.CardNumber;

				// Checked after the blocking read, so a stopListening issued during the read
				// suppresses the card action.
				if(startListening){
					if(kartNo != null && kartNo.length() != 0) {
						SetPreviousCardNumber = false;
						// Posts the card number as a GUI action behind the fixed prefix "MSR1"; an
						// empty or null number posts nothing.
						gui.postAction("MSR1" + kartNo);
					}
				}
			}
		});
		
		startListeningThread.start();
	}


	/*
	 * D10 POS Islemlerini gerceklestirmek icin kullanilacak metod. 
	 * @param lAmount long
	 * @return int
	 */
	public int payment(long lAmount){
		// Returns 0 on success, 38 on an unexpected error or a failed installment check, or else
		// the code from getResult. Amounts above zero are sales; zero or below takes the return
		// path. With advanced payment a sale makes up to three PaymentProcesses calls. The first
		// starts the payment and stores its answer as the last response. The second continues with
		// the payment-type menu. The third, when an installment step is selected, continues with
		// that count.
		try{
			D10Pos.Logger.logMethodName('+');
			// Formats the amount with two decimal places and '.' as the separator, because the
			// device requests take decimal strings.
			String amount = editDec(lAmount, 2 , '.').trim();
			// Clears any installment choice left from an earlier payment before the menus run.
			installmentInfos.setInfo(0, false);
			D10Response response;
			
			if(lAmount > 0){ // SATIS
				// The advanced payment's first request (StartAdvancedPayment); its answer is the
				// last response the payment goes on from below.
				if(d10Pos.configuration.isAdvancedPaymentEnabled()){ d10Pos.messagges.fields.setLastD10Response(PaymentProcesses(amount)); }
				// The installment cap is looked up for the amount only while it fits in the
				// remainder left for installments; otherwise 0 is checked. Example: tra.amt 10000
				// and lGEFT__PaidInTaksit 4000 leave 6000, so lAmount 5000 is checked as 5000 and
				// lAmount 7000 as 0.
				long lCanBePaidInTaksit = tra.amt - lGEFT__PaidInTaksit;
				long lAmountToCheck = lAmount > lCanBePaidInTaksit && lAmount >= 0 ? 0 : lAmount;
				int intBankCode = MigEFT.GEFT__GetBankCode(ecn.credit);
				int intTaksitCnt = MigEFT.GEFT__GetMaxTaksit(intBankCode, lAmountToCheck);		
				// With isFirstRequest false the call continues from the stored last response, and
				// the payment-type menu offers installments up to intTaksitCnt.
				response = PaymentProcesses(amount, false, intTaksitCnt);
				
				// Reached after an installment was chosen in the menu; the count is checked with
				// mControlTaksit before a third call finishes the sale.
				if (installmentInfos.isStepSelected() && itm.amt > 0){
					intTaksitCnt = installmentInfos.getCount();  
						int taksit = MigEFT.mControlTaksit(intTaksitCnt);
						// On -1 the payment stops: the panel flag is set, ack code 4 is sent, and
						// 38 is returned even if sending fails.
						if(taksit == -1) {
							returnPanelFlag = 2;
							try {
								ykbpos.SendAck(4);
								return 38;
							} catch (IOException e) {
								e.printStackTrace();
								return 38;
							}
						}
					// The amount is rebuilt from itm.amt. takePaymentType false lets the loop use
					// the stored installment choice instead of showing the menu again.
					amount = editDec(itm.amt, 2 , '.').trim();
					D10Pos.Logger.ErrorLog("Payment starting");
					response = PaymentProcesses(amount, false, intTaksitCnt, false);
				}
			} else{ 
				BkmExpressOperation.CountOfCreditCardPaymentTry++;
				D10Pos.Logger.ErrorLog("Return Process starting");
				// The return flow draws its own menus, so the first display line is saved and
				// shown again afterwards.
				String tempMsg = dspLine.toString();
				response = ReturnProcesses(amount); // IADE

				dspLine.init(tempMsg).show(1);
			}

			// Any non-zero result ends the method with Enter (13) placed in the input key.
			int resultCode = getResult(response);
			if(resultCode != 0){
				Basis.input.key = 13;
				return resultCode;
			}

			// Saves the reference number with the transaction number so getLastSlip can print a
			// copy later.
			WriteSlipInfo(d10Pos.messagges.fields.getLastReferenceNumber());
			setCardInfo();
				posSlips.getLastD10Slips(response);
			
			// Stored as the last payment response because SignaturePrinted, PointInfoSize,
			// writeIDCforPoint and the point lookups read their tags from it.
			Fields.setLastD10PaymentResponse(response);
			d10PosOperations.paymentInfo(objMEFT__CardPayment[intMEFT__CardPaymentCnt]);
			
			// pos gets the absolute amount, so a return still records a positive value for the
			// slip.
			itm.pos = Math.abs(itm.amt);
			lastBankID = getD10ByTagValue(getTagString(0xDFEE06));
			lastSTAN = getD10ByTagValue(getTagString(0xDFEE0B));
			// Runs after paymentInfo, which fills the MigEFT.auth authorization number and store
			// and terminal IDs that the slip record copies.
			setSlipInfo();
			
			return resultCode;
		} catch (Exception e){
			ErrorLog(e);
			return 38;
		}
	}

	/**
	 * Maps a response to 0, 38 or 99. A failed response with readable error text stores the text
	 * under 99 for display. A failed response without text gives 38, and so does a null response,
	 * which throws.
	 */
	public int getResult(D10Response response){
		try{
			int resultCode = response.getResult().getResultCode();
			if (resultCode == 0) { return resultCode; }

			String info = "";
			try { info = getErrorText(response); } 
			catch (Exception e) { ErrorLog(e); }

			if (info.equals("")) { return 38; }

			Mnemo.setInfo(99, info);
			return 99;
		} catch (Exception e) { return 38; }
	}

	/**
	 * Replaces six letters with Turkish ones: 'Ð' and 'ð' become 'Ğ' and 'ğ', 'Þ' and 'þ' become
	 * 'Ş' and 'ş', 'Ý' becomes 'I' and 'ý' becomes 'i'. The Ö, Ü and Ç cases append the same
	 * character, as does every other character, so the length never changes.
	 */
	public static String convert(String str) 
	{
		char ch;
		StringBuilder buf;

		buf = new StringBuilder ();

		for (int i = 0; i < str.length(); i++)
		{
			ch = str.charAt (i);

			switch(ch)
			{
			case 'Ð':
				ch = 'Ğ';
				buf.append (ch);
				break;
			case 'Ý':
				ch = 'I';
				buf.append (ch);
				break;
			case 'Þ':
				ch = 'Ş';
				buf.append (ch);
				break;
			case 'ð':
				ch = 'ğ';
				buf.append (ch);
				break;
			case 'ý':
				ch = 'i';
				buf.append (ch);
				break;
			case 'þ':
				ch = 'ş';
				buf.append (ch);
				break;
			case 'Ö':
				ch = 'Ö';
				buf.append (ch);
				break;
			case 'Ü':
				ch = 'Ü';
				buf.append (ch);
				break;
			case 'ö':
				ch = 'ö';
				buf.append (ch);
				break;
			case 'ü':
				ch = 'ü';
				buf.append (ch);
				break;
			case 'Ç':
				ch = 'Ç';
				buf.append (ch);
				break;
			case 'ç':
				ch = 'ç';
				buf.append (ch);
				break;
			default:
				buf.append (ch);
			}
		}

		return buf.toString();
	}
	
	
	/**
	 * Builds "result : code" from three tags read as internal error, response code and result
	 * text. The internal error is used when it parses to a number above zero, otherwise the
	 * response code. With result text "RED" and internal error "12" the text is "RED : 12"; with
	 * internal error "" and response code "05" it is "RED : 05". An empty result text gives "",
	 * which getResult turns into 38.
	 */
	public String getErrorText(D10Response response){
		String dahiliHata = getD10ByTagValue(getTagString(0xDFEE29), response);
		String cevapKodu = getD10ByTagValue(getTagString(0xDFEE26), response);
		String islemSonucu = getD10ByTagValue(getTagString(0xDFEE28), response);
		int hataKodu = 0;
		try { hataKodu = Integer.parseInt(dahiliHata); } 
		catch (Exception e) {};

		String responseString;
		if (islemSonucu.equals("")) { 
			responseString = "";	
		} else if (hataKodu > 0){
			responseString = islemSonucu + " : " + hataKodu;
		} else {
			responseString = islemSonucu + " : " + cevapKodu;
		}
		
		responseString = convert(responseString); //Turkce karakterleri duzeltiyoruz...

		return responseString;
	}
	
	/**
	 * Overwrites LASTSLIPINFO.EFT in the working directory with one line "reference:transaction";
	 * write errors are ignored.
	 */
	void WriteSlipInfo(String referenceNumber){
		String ParamFile = "LASTSLIPINFO.EFT";
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(ParamFile, false));
			bw.write(referenceNumber + ":" + ctl.tran);
			bw.close();
		} catch (Exception e) {}
	}

	/**
	 * Prints a slip copy. spec 77 calls getAdditionalCopyEOD; any other value requests a copy by
	 * the reference saved in LASTSLIPINFO.EFT. ctl.tran is set to the saved transaction number so
	 * the copy carries it, then restored after printing.
	 */
	void getLastSlip(int spec){
		int tempTranNo = ctl.tran;
		D10Response response;
		if(spec == 77){
			response = d10Pos.messagges.getAdditionalCopyEOD();
		} else{
			String ParamFile = "LASTSLIPINFO.EFT";
			if (!new File( ParamFile ).exists()){
				// Without the file no copy is printed and ctl.tran is not changed.
				return;
			}

			String [] off = new String[2];
			String Line = "";
			String referenceNumber = "";
			try {
				BufferedReader br = new BufferedReader(new FileReader(ParamFile));
				if ( ( Line = br.readLine() ) != null) {
					off = MigEFT.Split(Line, ':');
					referenceNumber = off[0];
					ctl.tran = Integer.parseInt(off[1]);
				}
				br.close();
			} catch (Exception e) {
				ErrorLog("Ek Nusha Hatasi !!!");
				ErrorLog(e);
			}

			response = d10Pos.messagges.getAdditionalCopy(referenceNumber);
		}

		posSlips.getAndPrintLastD10Slips(response);
		ctl.tran = tempTranNo;
	}
	
	/*
	 * POS'un tum banka bilgilerine(versiyonlarina) ulasip bunlari internal olarak YkbPosBankInfo sinifina kaydedecek.  
	 */
	void getApplicationInfo(){
		// Rebuilds Struc.posBankInfo from the device bank list. Dots are removed from each
		// version, so "1.2.3" is stored as "123", and an acquirer ID that does not parse becomes
		// 0. An empty list leaves the previous posBankInfo in place.
		try {
			ArrayList<apiresources.ApplicationInfo> aiList = d10Pos.messagges.TakeBankList();
			if(aiList.size() > 0){
				YkbPosBankInfo PosBankInfo;
			    PosBankInfo = new YkbPosBankInfo(aiList.size());
			    PosBankInfo.ApplicationCount = aiList.size();

			    for(int i = 0; i < aiList.size(); i++){
			    	PosBankInfo.AcquirerID[i] = parseInt(aiList.get(i).getBankAccId());
			    	PosBankInfo.ApplicationVersion[i] = aiList.get(i).getBankVersion().replaceAll("\\.", "").trim();
			    }
			    Struc.posBankInfo = PosBankInfo;
			}

		} catch (Exception ex) {
			ErrorLog("Get YkbPosBankInfo(getApplicationInfo) : ");
			ErrorLog(ex);
		}
	}
	
	/*
	 * D10 POS'dan alinan KartNo bilgisini (Prefix veya tam kart no) gerekirse 16 karaktere tamamlayip dondurecek.
	 * @return String
	 */
	public String getCardNumber(){
		// Takes the first non-empty value of MinID, full card number and card prefix. Only the
		// prefix is padded, by rightFill to 16 characters with '*'. Returns "" when all three are
		// empty.
		String kartNo = d10Pos.messagges.fields.getMinID();
		if(kartNo == null || kartNo.length() == 0){
			kartNo = d10Pos.messagges.fields.getCardNumber();
		}
		
		if(kartNo == null || kartNo.length() == 0){
			kartNo = d10Pos.messagges.fields.getCardPrefix();
			if(kartNo == null || kartNo.length() == 0){
				return "";
			}
			
			kartNo = rightFill(kartNo, 16, '*');
		}

		if(kartNo != null){ return kartNo; }

		return "";
	}

	/**
	 * True only when the signature tag of the last stored payment response is exactly "01".
	 */
	protected boolean SignaturePrinted(){
		String tagString = getTagString(0xDFF222);
		String signature = getD10ByTagValue(tagString, Fields.getLastD10PaymentResponse());
		return signature.equals("01");
	}
	
	/**
	 * Sets the print-logo flag when the tag read as AIDInfo starts with the fixed prefix in the
	 * code; an empty tag clears the flag.
	 */
	protected void CheckContactlessLogo(D10Response response){
		String AIDInfo = getD10ByTagValue(getTagString(0xDFEE57), response);
		d10Pos.messagges.fields.setPrintLogo(AIDInfo.startsWith("A000000003"));
	}
	
	/**
	 * Reads loyalty card data and returns an empty YkbCardInfo when the answer is missing or
	 * failed. On success it fills card number and track data, then stores the device flag in
	 * tra.BravaCardCode as flag plus one. Flag 1 gives 2 with MilesAndSmilesCode 0; flag 2 gives 3
	 * with MilesAndSmilesCode 1. Other flags, unparsable flags and numbers rejected by isBravaBin
	 * leave both codes unchanged.
	 */
	public YkbCardInfo LoyaltyInfo(){
		YkbCardInfo cardinfo = new YkbCardInfo();
		track2Received = false;
		try{
			D10Response response = d10Pos.messagges.LoyaltyInfo();
			boolean ret = response == null || response.getResult() == null ||
					response.getResult().getResultCode() != 0;
			if(ret){ 
				return cardinfo; 
			}
			
			MigEFT.ClearTrackData();
			String cardNumber = getCardNumber();
			cardinfo = setCardInfoAndTrackData(cardNumber);
			
			int code = 0;
			try { code = parseInt(d10Pos.messagges.fields.getBravaFlag().trim()); } 
			catch(Exception e){}
			
			if(!ykbpos.isBravaBin(cardNumber)) { code = 0; }
			
			if(code == 1)
			{
				tra.BravaCardCode = code;
				tra.BravaCardCode++;
				tra.MilesAndSmilesCode = 0;
				
				// Only with flag 1: on transaction code 4 with an empty customer number,
				// moneyVisaStart is raised.
				if(tra.code == 4 && customer_num.equals("")){
					moneyVisaStart = true;
				}
			}
			else if(code == 2)
			{
				tra.BravaCardCode = code;
				tra.BravaCardCode++;
				tra.MilesAndSmilesCode = 1;
			}

		}catch(Exception e){ ErrorLog(e); }

		return cardinfo;
	}
	
	
	
	/**
	 * Copies the current card number into the card and default-card fields of ecn and itm. An
	 * exception, such as a null number, is logged and leaves the remaining fields as they were.
	 */
	public void setCardInfo(){
		try{
			String cardNumber = d10PosOperations.getCardNumber();
			ykbpos.cardinfo = d10PosOperations.setCardInfoAndTrackData(cardNumber);
			
			ecn.credit = ykbpos.cardinfo.CardNumber.trim();
			ecn.defaultCredit = ykbpos.cardinfo.DefaultCardNumber.trim();
			itm.number = ykbpos.cardinfo.CardNumber.trim();
			itm.defaultCardNumber = ykbpos.cardinfo.DefaultCardNumber.trim();
		}catch(Exception e){ ErrorLog(e); }
	}
	
	/**
	 * setTrackDatas runs first so the track fields match this response. IDs that do not parse
	 * become 0 through parseInt. A null field throws at trim, which stops the filling and returns
	 * the fields set so far.
	 */
	public YkbCardInfo setCardInfoAndTrackData(String cardNumber){
		YkbCardInfo cardInfo = new YkbCardInfo();
		try {
			setTrackDatas();
			cardInfo.CardNumber = cardNumber;
			cardInfo.DefaultCardNumber = cardNumber;
			cardInfo.AcquirerID = parseInt(d10Pos.messagges.fields.getAcquirerID().trim());
			cardInfo.IssuerID = parseInt(d10Pos.messagges.fields.getIssuerID().trim());
			cardInfo.POSEM = parseInt(d10Pos.messagges.fields.getPosem().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cardInfo;
	}
	
	/**
	 * Builds track 1 by prefixing 'B' to track 2, so a 37-character track 2 gives a 38-character
	 * track 1. With an empty track tag nothing changes.
	 */
	protected void setTrackDatas(){
		try{
			String cardTrackData = getD10ByTagValue(getTagString(0xDFEE68));
			if (cardTrackData.length() > 0){
				szMEFT__Track2Data = cardTrackData;
				intMEFT__Track2Size = szMEFT__Track2Data.length();
				szMEFT__Track1Data = "B" + szMEFT__Track2Data;
				intMEFT__Track1Size = intMEFT__Track2Size + 1;
				Track2DataReceived = true;
				Track1DataReceived = true;
				track2Received = true;
				ErrorLog("D10 - Tum Track Verileri Set Edildi...");
			}	
		} catch (Exception ex) {}
	}

	/**
	 * Reads the tag from the given response. The overload below has no response argument and
	 * leaves the source to the message layer.
	 */
	public String getD10ByTagValue(String tag, D10Response response){
		return d10Pos.messagges.getD10ByTagValue(tag, response);
	}
	
	public String getD10ByTagValue(String tag){
		return d10Pos.messagges.getD10ByTagValue(tag);
	}
	
	/**
	 * Gives the tag as upper-case hex: 0xDFEE06 becomes "DFEE06", where toHexString alone gives
	 * "dfee06".
	 */
	public String getTagString(int tag){
		return Integer.toHexString(tag).toUpperCase();
	}
	
	/**
	 * Counts point entries in the last stored payment response; a missing or unparsable tag gives
	 * 0.
	 */
	public int PointInfoSize(){
		ArrayList<PuanBilgi> puanList = null;
		try{
			String tagString = getTagString(0xDFED0B);
			String pointInfo = getD10ByTagValue(tagString, Fields.getLastD10PaymentResponse());
			puanList = ParseFunctions.ParsePuanBilgi(pointInfo);
			return puanList.size();
		} catch (Exception e) { return 0; }
	}
	
	/**
	 * Writes one point tender per point entry of the last stored payment through writePoint.
	 * Amounts lose ',' and '.', so "12,50" becomes 1250, and entries of 0 are skipped. A type with
	 * no PointTags entry uses request type 2 and point code 0. A listed type takes its request
	 * type, and its point type only when that request type is 2. A bank ID that does not convert
	 * gives bank code 0.
	 */
	public void writeIDCforPoint(){
		ArrayList<PuanBilgi> puanList = null;
		
		try{
			String tagString = getTagString(0xDFED0B);
			String pointInfo = getD10ByTagValue(tagString, Fields.getLastD10PaymentResponse());
			tagString = getTagString(0xDFEE06);
			String acquirerBankID = getD10ByTagValue(tagString, Fields.getLastD10PaymentResponse());
			puanList = ParseFunctions.ParsePuanBilgi(pointInfo);
			if (puanList != null && puanList.size() > 0){
				for (PuanBilgi puanBilgi: puanList) {
					int			 type = puanBilgi.gettip(); 							// Puan tipi bilgisi
					String kullanilanPuan = puanBilgi.getkullanilabilirPuan().replaceAll("[,.]", "").trim(); // kullanılan puan
					long point = Long.parseLong(kullanilanPuan);
					int requestType = 0;
					int bankCode = 0;
					int puanCode = 0;
					
					try{ bankCode = ykbpos.bkmToMigros(Integer.parseInt(acquirerBankID)); }
					catch(Exception e){ ErrorLog(e); }
					
					PointTags pointTags = d10Pos.pointParametersForIDC.getPointTagIndex(d10Pos.pointParametersForIDC.PointTagsList, type);
					
					if(pointTags == null){
						requestType = 2;
						puanCode = 0;
					}
					else{
						requestType = pointTags.requestType;
						if(requestType == 2){ 
							puanCode = pointTags.pointType; 
						}
					}
					
					if(point > 0) { writePoint(requestType, bankCode, puanCode, point); }
				}
			}
		}catch(Exception e) { D10Pos.Logger.ErrorLog(e); }
	}
	
	public D10Response getLastD10Response(){
		return d10Pos.messagges.fields.getLastD10Response();
	}
	
	public D10Request getLastD10Request(){
		return d10Pos.messagges.fields.getLastD10Request();
	}
	
	/**
	 * Stamps request, point and bank codes on the card payment entry just before the current
	 * count. It then prints a point tender by setting itm.amt and itm.pos to the points for
	 * tnd_print. itm is restored from a copy and reduced by the points: amt 10000 and point 1250
	 * leave amt and pos at 8750.
	 */
	public void writePoint(int RequestType, int BankCode, int PuanCode, long point) 
	{
		objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1].intRequestType = RequestType;
		objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1].intPuanCode = PuanCode;
		objMEFT__CardPayment[intMEFT__CardPaymentCnt - 1].intBankCode = BankCode;
		
		Itemdata tmp = itm.copy();
		itm.amt = point;
		itm.pos = point;
		ErrorLog("BravaTender : " + point);
		ErrorLog("BravaTender fourth control > tnd_print() metoduna yonlendiriliyor...");
		GdTndrs.tnd_print(); 
		itm = tmp.copy();
		itm.amt -= point;
		itm.pos = itm.amt;
	}
	
	/**
	 * Returns 0 for null or non-numeric input instead of throwing, so missing tags become 0.
	 */
	public int parseInt(String s){
		try { return Integer.parseInt(s); } 
		catch(Exception e){ return 0; }
	}
	
	/**
	 * Fills the card payment entry from the stored tags; it does nothing when the item's tender
	 * has no index. The transaction type tag is parsed before any field is set, so a non-numeric
	 * type only logs and leaves the entry untouched. Only NumberFormatException is caught here;
	 * other exceptions reach payment, which returns 38.
	 */
	public void paymentInfo(MEFT__CardPayment paymentInfo){
		try{
			if (MigEFT.GetTenderIndex(itm.tnd) < 0) { return; }
			
			int	   AcquirerID = parseInt(getD10ByTagValue(getTagString(0xDFEE06)));
			int	   IssuerID = parseInt(getD10ByTagValue(getTagString(0xDFEE07)));
			String StoreID = getD10ByTagValue(getTagString(0xDFEE08));
			String TerminalID = getD10ByTagValue(getTagString(0xDFEE09));
			int	   taksit = parseInt(getD10ByTagValue(getTagString(0xDFEE13)));
			byte   islemTipi = Byte.parseByte(getD10ByTagValue(getTagString(0xDFEE02)));
			
			paymentInfo.intMsgNoM = 0;
			paymentInfo.intMsgNoB = 0;
			paymentInfo.isPosTender = true;
			paymentInfo.intBankCode = ykbpos.bkmToMigros(AcquirerID);
			paymentInfo.intTaksitCnt = taksit;
			paymentInfo.szAuthCode = leftFill(getD10ByTagValue(getTagString(0xDFEE30)), 16, '0');
			 
			MigEFT.auth.StoreId = StoreID;
			MigEFT.auth.TerminalID = TerminalID;
			MigEFT.auth.AuthorizationNumber = getD10ByTagValue(getTagString(0xDFEE1D));

			ArrayList<PuanBilgi> puanList = null;
			String pointInfo = getD10ByTagValue(getTagString(0xDFED0B), Fields.getLastD10PaymentResponse());
			try{ 
				puanList = ParseFunctions.ParsePuanBilgi(pointInfo);
			} 
			catch(Exception e){}

			// Request type by transaction type: 1 gives 0, or 6 when acquirer and issuer differ,
			// or 13 and 14 for debit. 2 gives 3. 3 gives 2, or 28 for debit. 30 gives 1. 50 gives
			// 4, or 5 above one installment. Any other type keeps the previous request type.
			switch (islemTipi)
			{
			case 1:// Tek çekim
				paymentInfo.intRequestType = 0;
				
				if (AcquirerID != IssuerID){ paymentInfo.intRequestType = 6; }
				if(d10Pos.messagges.isDebit()){
					if (AcquirerID != IssuerID) { paymentInfo.intRequestType = 14; }
					else { paymentInfo.intRequestType = 13; }
				}
				// Amex kartlar
				if(ykbpos.cardinfo.CardNumber.trim().length() < 16 && ykbpos.cardinfo.CardNumber.trim().startsWith("3")){
					// Card numbers shorter than 16 characters that start with '3' override the
					// choice above; installment sales use 27 for the same cards.
					paymentInfo.intRequestType = 26;
				}
				
				break;
			case 2:// Ön Otorizasyon
				paymentInfo.intRequestType = 3;
				break;
			case 3:// Otorizasyon Kapatma
				paymentInfo.intRequestType = 2;
				if(d10Pos.messagges.isDebit()){ paymentInfo.intRequestType = 28; }
				break;
			case 30: paymentInfo.intRequestType = 1; // Bakiye Sorgulama
				break;
			case 50: // Taksitli Satış
				paymentInfo.intRequestType = 4;
				if (paymentInfo.intTaksitCnt > 1){ paymentInfo.intRequestType = 5; }
				
				if(puanList != null && puanList.size() > 0){
					// An installment sale with point entries gets 15 only when the bank code
					// equals ykbpos.AKBANK_CODE and the card is not debit.
					if(paymentInfo.intBankCode == ykbpos.AKBANK_CODE && !d10Pos.messagges.isDebit()){
						paymentInfo.intRequestType = 15;
					}
				}
				
				// Amex kartlar
				if(ykbpos.cardinfo.CardNumber.trim().length() < 16 && ykbpos.cardinfo.CardNumber.trim().startsWith("3")){
					paymentInfo.intRequestType = 27;
				}
				break;
			default:
				break;
			}			
			
			ErrorLog("Request type :" + paymentInfo.intRequestType + " TaksitCnt :" + paymentInfo.intTaksitCnt);
		} catch(NumberFormatException e) { ErrorLog(e); }
	}
	
	/**
	 * Starts a new advanced payment without the payment-type menu.
	 */
	protected D10Response PaymentProcesses(String paymentAmount){
		return PaymentProcesses(paymentAmount, true, 0, false);
	}
	
	/**
	 * Continues or starts with the payment-type menu on, offering installments up to
	 * maxInstallmentCount.
	 */
	protected D10Response PaymentProcesses(String paymentAmount, boolean isFirstRequest, int maxInstallmentCount){
		return PaymentProcesses(paymentAmount, isFirstRequest, maxInstallmentCount, true);
	}
	
	/**
	 * Returns the device's final answer, or null when the cashier aborted. With advanced payment,
	 * each pass runs while ContinuePaymentLoop accepts the response, lets the cashier choose, and
	 * sends one request in fixed order: points with installments, installments, changed amount,
	 * points alone, then plain update. The loop ends on finishProcess, an early return on a
	 * special installment choice, or when ContinuePaymentLoop stops. A null end sends EOT, then
	 * status and query recover an answer for TechnicalProcesses. Without advanced payment one
	 * basic request is sent.
	 */
	protected D10Response PaymentProcesses(String paymentAmount, boolean isFirstRequest, int maxInstallmentCount, boolean takePaymentType){
		D10Response response = null;
		String tempMsg = dspLine.toString();
		try{
			D10Pos.Logger.logMethodName('+');
			// In the vending machine payment state, or when MoneyPay takes the payment, the menu
			// is never shown.
			if((VM.active() && VM.stateIsOK(VendingMachine.States.TAKE_PAYMENT)) || 
					(MoneyPay.posPaymentInfo != null && MoneyPay.posPaymentInfo.takePosPayment)){
				takePaymentType = false;
			}
			
			if(d10Pos.configuration.isAdvancedPaymentEnabled()){
				// Each call starts with cleared flags, so a choice from a previous call carries
				// over only through installmentInfos.
				clearFields();
				// Later calls continue from the response kept by the message fields instead of
				// starting a new payment.
				if(isFirstRequest){ response = d10Pos.messagges.StartAdvancedPayment(paymentAmount); }
				else{ response = getLastD10Response(); }
				
				// A null first response marks the process finished, so no status poll or query
				// follows.
				if(response == null){ finishProcess = true; }
				while(d10Pos.messagges.ContinuePaymentLoop(response)){
					usePointsWithSale = !d10Pos.messagges.fields.getBankListUnusablePointsWithSale().contains(d10Pos.messagges.fields.getAcquirerID());
					
					if(takePaymentType){
						installmentInfos = new InstallmentInfos();
						ArrayList<PuanBilgi> pointInfoList = null;
						// ParsePuanBilgi runs only on a non-empty point tag; otherwise the menu
						// gets a null point list.
						String pointInfo = d10Pos.messagges.parseMessages.getValueByTagPaymentDataList(getTagString(0xDFED0B), response.getPaymentDataList());
						if(pointInfo != null && pointInfo.trim().length() > 0){
							pointInfoList = ParseFunctions.ParsePuanBilgi(pointInfo);
						}
						TakePaymentType(pointInfoList, paymentAmount, maxInstallmentCount);
						// With special installments configured, an installment choice returns at
						// once so payment can check the count and call again with takePaymentType
						// false.
						if(InstallmentProcessSelected()){
							dspLine.init(tempMsg).show(1);
							return response;
						}
					}
					else if(InstallmentProcessSelected()){ useInstallment = true; }
					
					// A finishProcess set by a menu helper ends the loop with a null response,
					// which then only sends EOT.
					if(finishProcess){ 
						response = null; 
						break; 
					}
					
					ShowInfoMessage("POS'U TAKiP EDiNiZ...");
					// Each branch sends one request and loops back to test the new response.
					// Several flags can be set at once, so the branch order decides which request
					// wins.
					if(useInstallment && usePoints){ 
						response = d10Pos.messagges.UsePointsAndInstallmentOnAdvancedPayment(paymentAmount, reqPoint, installmentInfos.getCount()); 
						continue;	
					}
					
					if(useInstallment){ 
						response = d10Pos.messagges.UseInstallmentOnAdvancedPayment(paymentAmount, installmentInfos.getCount()); 
						continue;
					}
					if(changeAmount){
						paymentAmount = newAmount;
						response = d10Pos.messagges.ChangeAmountOnAdvancedPayment(paymentAmount); 
						continue;
					}
					// With usePointsWithSale, points are not sent alone but fall through to
					// UpdateAdvancedPayment with reqPoint.
					if(usePoints && !usePointsWithSale){ 
						response = d10Pos.messagges.UsePointsOnAdvancedPayment(paymentAmount, reqPoint); 
						continue;
					}
					
					response = d10Pos.messagges.UpdateAdvancedPayment(paymentAmount, reqPoint);
				}

				if(response == null) { d10Pos.messagges.SendEOT(); }

				if(!finishProcess){
					// When the loop ended without an answer, status is polled until the device
					// reports ready, and the outcome is then queried.
					if(response == null){
						StatusProcesses();			
						response = d10Pos.messagges.QueryProcess();
					}
					
					if(response != null) { TechnicalProcesses(response, paymentAmount); }
				}

			}
			else{
				response = d10Pos.messagges.StartBasicPayment(paymentAmount);
			}
			D10Pos.Logger.logMethodName('-');
		} catch (Exception e) {
			D10Pos.Logger.LogException(e); 
		}

		// Shows the saved first display line again on the normal exit and after exceptions; the
		// early installment return restores it itself.
		dspLine.init(tempMsg).show(1);
		return response;
	}
	
	/**
	 * Asks the device for a phone number with timeout ykbpos.TimeoutMN01 and returns the tag read
	 * afterwards, or "" on error.
	 */
	protected String PhoneNumberProcess(){
		String value = "";
		try{
			D10Pos.Logger.logMethodName('+');
			d10Pos.messagges.TakePhoneNumber(ykbpos.TimeoutMN01);
			value = getD10ByTagValue(getTagString(0xDFF221));
			D10Pos.Logger.logMethodName('-');
		} catch (Exception e){ D10Pos.Logger.LogException(e); }
		
		return value;
	}
	
	/**
	 * Checks a finished advanced payment. paymentRet needs a completed payment, result 0 and
	 * response code "00", "08" or "11". The amounts match when the payment amount without '.' and
	 * ',' equals the authorized amount plus discount: "100.00" becomes 10000 and matches "9500"
	 * with discount 500. A missing or zero auth code, or a mismatch, triggers technical
	 * cancellation. Matching data with no slip triggers slip recovery. Each runs only if
	 * configured. An uncompleted payment gets result 99.
	 */
	private void TechnicalProcesses(D10Response response, String paymentAmount){
		try{
			String		 resCode				= getD10ByTagValue(getTagString(0xDFEE26), response);
			String		 authCode				= getD10ByTagValue(getTagString(0xDFEE1D), response);
			String		 authAmount			 	= getD10ByTagValue(getTagString(0xDFEE0E), response);
			String		 discountAmount			= getD10ByTagValue(getTagString(0xDFED0C), response);
			int			 discount				= d10Pos.messagges.getDiscountAmount(discountAmount);
			boolean	     slipExists				= d10Pos.messagges.parseMessages.SlipInfoExist(response.getReceiptInfo());
			boolean	     paymentCompleted		= response.getPaymentCompleted();
			int			 resultCode				= response.getResult().getResultCode();

			// Stays 1 when the auth code is not numeric, so only an empty code or a numeric zero
			// such as "000000" counts as missing.
			int			 authCodeExists			= 1;
			try { authCodeExists = Integer.parseInt(authCode); } 
			catch(Exception e){ }
			
			boolean paymentRet = paymentCompleted && resultCode == 0 && 
					(resCode.equals("00") || resCode.equals("08") || resCode.equals("11")); 
			boolean amountRet = false;
			try { amountRet = Integer.parseInt(paymentAmount.replace(".", "").replace(",", "")) == 
					(Integer.parseInt(authAmount) + discount); } 
			catch(Exception e){ }
			
			boolean doCancellation = paymentRet && (authCode.length() == 0 || authCodeExists == 0 || !amountRet);
			boolean recoverSlip = paymentRet && authCode.length() > 0 && authCodeExists > 0 && amountRet && !slipExists;
			
			D10Pos.Logger.ErrorLog(" --- Summary --- ");
			D10Pos.Logger.ErrorLog("ResCode : " + resCode + ", " + 
								   "AuthCode : " + authCode + ", " +
								   "AuthAmt : " + authAmount + ", " +
								   "String DiscAmt : " + discountAmount + ", " +
								   "Integer DiscAmt : " + discount);
			D10Pos.Logger.ErrorLog("PayAmt : " + paymentAmount + ", " + 
								   "PayComp : " + (paymentCompleted ? "Yes" : "No") + ", " +
								   "RC : " + resultCode);
			D10Pos.Logger.ErrorLog("SlipExist : " + (slipExists ? "Yes" : "No") + ", " +
								   "PaymentRet : " + (paymentRet ? "Yes" : "No"));
			D10Pos.Logger.ErrorLog("AmountRet : " + (amountRet ? "Yes" : "No") + ", " +
								   "DoCancellation : " + (doCancellation ? "Yes" : "No") + ", " +
								   "RecoverSlip : " + (recoverSlip ? "Yes" : "No"));
			D10Pos.Logger.ErrorLog(" --- Summary --- ");
			
			if(doCancellation){
				if(d10Pos.configuration.isTechnicalCancellation()){
					StatusProcesses();
					d10Pos.messagges.TechnicalCancellationProcesses(response);
				}					
			}
			else if(recoverSlip){
				if(d10Pos.configuration.isAutomaticCancellation()){
					StatusProcesses();
					d10Pos.messagges.SlipRecoverProcesses(response, paymentAmount);
				}					
			}
			
			else if(!paymentCompleted){
				Result result = new Result();
				result.setResultCode(99);
				result.setResultDesc("iSLEM iPTAL EDiLDi !");
				response.setResult(result);
			}
			
			// Raises the machine's error counter when, in the vending machine payment state,
			// cancellation or recovery leaves result code 99.
			if(VM.active() && VM.stateIsOK(VendingMachine.States.TAKE_PAYMENT) && 
				(doCancellation || recoverSlip) &&
				response != null && response.getResult() != null && response.getResult().getResultCode() == 99){
				VM.paymentErrorCode++;
			}
			
		} catch(Exception e){ D10Pos.Logger.LogException(e); }
	}
	
	protected void StatusProcesses(){
		StatusProcesses("POS CiHAZINI KONTROL EDiNiZ.\nKART TAKILIYSA CIKARINIZ !");
	}
	
	protected void StatusProcesses(String screenMsg){
		StatusProcesses(screenMsg, true);
	}
	
	/**
	 * Polls StatusInformationProcess until the result is 0 and the status tag is "00", showing
	 * screenMsg after each failed try. With continueLoop true the caller blocks until then; errors
	 * in a try are logged and the poll repeats. With false only one try is made.
	 */
	protected void StatusProcesses(String screenMsg, boolean continueLoop){
		try{
			D10Pos.Logger.logMethodName('+');
			do{
				try{
					D10Response response = d10Pos.messagges.StatusInformationProcess();
					String resCode = getD10ByTagValue(getTagString(0xDFEE44), response);
					boolean ret = response != null && response.getResult().getResultCode() == 0 && resCode.equals("00");
					if(ret) { 
						D10Pos.Logger.ErrorLog("Durum Sorgulama Basarili. Islem Devam Edecek.");
						break; 
					}
					
					Action.panel.clearLink(screenMsg, 1);
				} catch(Exception e){
					D10Pos.Logger.LogException(e);
				}
			} while(continueLoop);
			D10Pos.Logger.logMethodName('-');
		} catch(Exception e){
			D10Pos.Logger.LogException(e);
		}
	}
	
	/**
	 * True only when special installments are configured and an installment step was selected;
	 * errors give false.
	 */
	private boolean InstallmentProcessSelected(){
		boolean ret = false;
		try{
			ret = d10Pos.configuration.isSpecialInstallment() && installmentInfos.isStepSelected();
			D10Pos.Logger.ErrorLog("Taksit Secildi mi ? " + (ret ? "Evet" : "Hayir"));
		} catch(Exception e){
			D10Pos.Logger.LogException(e);
		}
		return ret;
	}
	
	private void ShowInfoMessage(String infoMsg){
		try{
			dspLine.init("").show(1);
			dspLine.init("").show(2);
		    int wait = 0, dot = 0;
		    int length = infoMsg.length();
		    while(wait++ < 5){
		      Thread.sleep(200);
		      if(dot >= length) { dot = 0; } 
		      String text = rightFill(infoMsg.substring(dot, length), 18, ' ');
		      dspLine.init(text).show(1);
		      dot += 2;
		    }
		    dspLine.init(infoMsg).show(1);
		} catch(Exception ex) { }
	}
	
	/**
	 * Runs a cancel or a return and returns the device answer, or null when a menu is left, no
	 * bank list is available or the bank has no ID. The amount loses its minus sign, so "-12.50"
	 * is sent as "12.50". The type menu offers cancel, single return and, unless MoneyPay takes
	 * the payment, installment return.
	 */
	protected D10Response ReturnProcesses(String amount){

		D10Response response = null;
		try{
			D10Pos.Logger.logMethodName('+');
			amount = amount.replace('-', ' ').trim();
			Vector chooseList = new Vector();
			chooseList.add("İPTAL");
			chooseList.add("TEK CEKiM İADE");
			if(MoneyPay.posPaymentInfo == null || !MoneyPay.posPaymentInfo.takePosPayment){ chooseList.add("TAKSiTLi iADE"); }
			int selection = TakeStepInfo("İŞLEM TİPİ SEÇİNİZ : ", chooseList);
			if(selection <= 0) { 
				Action.panel.clearLink(NO_CHOOSE_ERROR_MSG, 1);
				return null; 
			}
			//Bankaların genel listesi dolu mu diye kontrol ediyoruz
			ArrayList<apiresources.ApplicationInfo> appInfo = d10Pos.messagges.fields.getApplicationInfo();
			if(appInfo == null || appInfo.size() == 0){ //Listede banka yoksa alinmaya calisiliyor
				appInfo = d10Pos.messagges.TakeBankList();
				if(appInfo == null || appInfo.size() == 0){ 
					return null; 
				}
			}
			
			chooseList = new Vector();
			for(int i = 0; i < appInfo.size(); i++){
				apiresources.ApplicationInfo ai = appInfo.get(i);
				if(ai != null){
					chooseList.add(ai.getBankName().trim());
				}
			}
			int bankSelection = TakeStepInfo("BANKA SEÇİMİ YAPINIZ : ", chooseList);
			if(bankSelection <= 0) { 
				Action.panel.clearLink(NO_CHOOSE_ERROR_MSG, 1);
				return null; 
			}
			
			// bankSelection is 1-based, so bank names and appInfo entries are matched by position.
			String acquirerBankID = appInfo.get(bankSelection - 1).getBankAccId().trim();
			int BankID = ykbpos.getBankIdFromAccID(acquirerBankID);
			if(BankID <= 0){
				Action.panel.clearLink("BANKA ID TANIM HATASI !\n" + "iSLEM SONLANDIRILACAK !", 1);
				return null;
			}
			
			String header = "Giris Yapiniz !";
			String orgAmount = "";
			String installmentCount = "";
			String authNumber = "";
			String refNo = "";
			String paymentDate = "";
			String merchantID = "";
			String stanNumber = "";
			String infoMsg = "POS'U KULLANINIZ...";
			
			switch(selection){
			case 1: //IPTAL
				// A cancel needs only the sequence number, sent with the amount and acquirer ID.
				stanNumber = TakeInfo(" \n \nSIRA NUMARASINI GİRİNİZ :", header);
				ShowInfoMessage(infoMsg);
				response = d10Pos.messagges.CancelPayment(amount, acquirerBankID, stanNumber);
				break;
			case 2:
			case 3:
				// Each optional field is asked only when the bank ID is in the list read from
				// DVOID.EFT; fields not asked go as "".
				if(ReturnQueryScreenInfos.ReferenceNumber.indexOf(new Integer(BankID)) >= 0){ //REF NO
					refNo = TakeInfo(" \n \nREFERANS NUMARASINI GİRİNİZ :", header);
				}

				if(ReturnQueryScreenInfos.MerchantID.indexOf(new Integer(BankID)) >= 0){ //MERC ID
					merchantID = TakeInfo(" \nÜYE İŞ YERİ\n" + "NUMARASINI GİRİNİZ :", header);
				}

				if(ReturnQueryScreenInfos.Date.indexOf(new Integer(BankID)) >= 0){ //DATE
					int date = TakeNumericInfo(" \nİŞLEM TARİHİNİ GİRİNİZ :" + "\n"
							+ " \n( Örnek : 190131 -- YYAAGG )", header);
					// A date typed as 190131 is sent as "190131"; zero or less gives "".
					paymentDate = (date <= 0 ? "" : "" + date);
				}

				if(ReturnQueryScreenInfos.OrgAmount.indexOf(new Integer(BankID)) >= 0){ //ORG AMT
					double value = TakeAmountInfo(" \n \nORİJİNAL İŞLEM TUTARINI GİRİNİZ :", header);
					// A value of 12.5 is sent as "12.50" through checkValueAndFormat; zero or less
					// gives "".
					orgAmount = (value <= 0 ? "" : checkValueAndFormat(value) + "");
				}

				if(ReturnQueryScreenInfos.AuthNumber.indexOf(new Integer(BankID)) >= 0){ //AUTH
					authNumber = TakeInfo(" \n \nOTORİZASYON NUMARASINI GİRİNİZ :", header);
				}

				// The original installment count is asked only for an installment return.
				if(selection == 3){
					if(ReturnQueryScreenInfos.OrgInstallmentCount.indexOf(new Integer(BankID)) >= 0){ //INSTALLMENT COUNT
						int count = TakeNumericInfo(" \n \nORİJİNAL İŞLEM\nTAKSİT SAYISINI GİRİNİZ :", header);
						installmentCount = (count <= 0 ? "" : "" + count);
					}
				}

				ShowInfoMessage(infoMsg);
				response = d10Pos.messagges.ReturnPayment(amount, acquirerBankID,
						refNo, paymentDate, merchantID, orgAmount, authNumber, installmentCount);
				break;
			}
			D10Pos.Logger.logMethodName('-');
		} catch (Exception e) {
			D10Pos.Logger.LogException(e); 
		}

		return response;
	}
	
	/**
	 * Reads DVOID.EFT, one "KEY:id:id..." line per field, into ReturnQueryScreenInfos. After the
	 * key only positive integer IDs are kept, without duplicates: "REFNO:12:34:12:x" stores [12,
	 * 34]. TUTAR, TARIH, REFNO, ONAYNO, UYEISNO and TAKSIT replace their list, and a later line
	 * for the same key wins. Unknown keys and lines without a valid ID change nothing, and a bad
	 * line is logged and skipped. Without the file the lists keep their contents.
	 */
	protected void ReadReturnParameterFile(){
		try{
			D10Pos.Logger.logMethodName('+');
			File file = new File("DVOID.EFT");
			if(file.exists()){
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = "";
				while ((line = br.readLine()) != null){
					try{
						String response[] = MigEFT.Split(line.trim(), ":", false);
						Vector temp = new Vector();
						if(response != null && response.length >= 2){
							for(int i = 0; i < response.length; i++){
								if(response[i] != null){
									response[i] = response[i].trim();
									if(i > 0){
										try{
											int value = Integer.parseInt(response[i]);
											if(value > 0 && temp.indexOf(new Integer(value)) < 0){
												temp.add(new Integer(value));
											}
										} catch(Exception e){	}
									}
								}
							}
							if(temp.size() != 0){
								String key = response[0];
								if(key.equals("TUTAR")){
									ReturnQueryScreenInfos.OrgAmount = temp;
								} else if(key.equals("TARIH")){
									ReturnQueryScreenInfos.Date = temp;

								} else if(key.equals("REFNO")){
									ReturnQueryScreenInfos.ReferenceNumber = temp;
								} else if(key.equals("ONAYNO")){
									ReturnQueryScreenInfos.AuthNumber = temp;
								} else if(key.equals("UYEISNO")){
									ReturnQueryScreenInfos.MerchantID = temp;
								} else if(key.equals("TAKSIT")){
									ReturnQueryScreenInfos.OrgInstallmentCount = temp;
								}
							}
						}
					} catch(Exception e){
						D10Pos.Logger.LogException(e);
					}
				}
				br.close();
			} else{
				D10Pos.Logger.ErrorLog(file.getName() + " Dosyasi Bulunamadi...");
			}
			D10Pos.Logger.logMethodName('-');
		} catch(Exception e){
			D10Pos.Logger.LogException(e);
		}
	}
	
	/**
	 * Shows the payment-type menu once per payment. The first pass offers single payment,
	 * installments when the card is not debit and maxInstallmentCount is above zero, and point use
	 * unless installments were already chosen. Later passes show no menu and go straight to point
	 * entry only for acquirer "62" without installments. The shown flag is set even after an
	 * error.
	 */
	private void TakePaymentType(ArrayList<PuanBilgi> pointInfoList, String paymentAmount, int maxInstallmentCount){
		try{
			D10Pos.Logger.logMethodName('+');
			boolean installmentChooseOpened = false;
			usePoints = false;
			Vector paymentType = new Vector();
			if(!paymentTypeInfoScreenShowed){
				paymentType.add("TEK ÇEKiM");
				if(!d10Pos.messagges.isDebit() && maxInstallmentCount > 0){
					String text = "( Max " + maxInstallmentCount + " Taksit )";
					paymentType.add("TAKSİT " + text);
					installmentChooseOpened = true;
				}
			}
			
			if(!useInstallment) { paymentType.add("PUAN KULLANIMI"); }
			
			if(!paymentTypeInfoScreenShowed){
				
				int selection = TakeStepInfo("İŞLEM TİPİ SEÇİNİZ : ", paymentType);
				
				if(!installmentChooseOpened && selection > 1){ selection++; }
				switch(selection){
				case 1: break; // tek cekim
				case 2: TakeInstallmentCount(maxInstallmentCount); 
						break;
				case 3: PointProcesses(pointInfoList, paymentAmount);
						break;
				default:
					Action.panel.clearLink(NO_CHOOSE_ERROR_MSG, 1);
					finishProcess = true;
				}
			}
			else if(!useInstallment && AcquirerIDControl("62")){
				PointProcesses(pointInfoList, paymentAmount);
			}
			
			D10Pos.Logger.logMethodName('-');
		} catch(Exception e){
			D10Pos.Logger.LogException(e);
		}
		paymentTypeInfoScreenShowed = true;
	}
	
	/**
	 * Lists only installment limits with positive limit and count, and maps the chosen line back
	 * to its count. Counts 3 (limit 0), 6 and 9 show "6 TAKSİT" and "9 TAKSİT", and choice 2
	 * returns 9. An empty list, a cancelled menu or an error returns 0.
	 */
	protected int GetInstallmentCountOnList() {
		int instCnt = 0;
		try{
			Vector chooseList = new Vector();
			Vector insList = new Vector();
			for (int i = 0; i < installmentCounts.size(); i++) {
				InstallmentLimit il = (InstallmentLimit) installmentCounts.elementAt(i);
				if(il.limit > 0 && il.Count > 0){
					chooseList.add(il.Count + " TAKSİT");
					insList.add(il);
				}
			}

			if(insList.size() > 0){
				instCnt = TakeStepInfo("TAKSİT SAYISI SEÇİNİZ : ", chooseList);
				if(instCnt > 0){
					instCnt = ((InstallmentLimit)insList.elementAt(instCnt - 1)).Count;
					return instCnt;
				}
			}
		}
		catch(Exception e){ 
			D10Pos.Logger.LogException(e);
			instCnt = 0;
		}
		
		return instCnt;
	}

	/**
	 * Gets the count from the limit list when NewInstallmentFlow is set, or else by typed entry
	 * capped at maxInstallmentCount. A positive count marks installments as used; 0 shows a
	 * message and ends the payment.
	 */
	private void TakeInstallmentCount(int maxInstallmentCount){
		D10Pos.Logger.logMethodName('+');
		int instCnt = 0;
		
		if(NewInstallmentFlow) { instCnt = GetInstallmentCountOnList(); }
		else{
			String text = "( Max " + maxInstallmentCount + " Taksit )";
			final String message = "\n \n TAKSİT SAYISINI GİRİNİZ :" + "\n" + text + "\n" + " \n";
			final String header = "Taksit Sayısı :";
			instCnt = TakeNumericInfo(message, header, maxInstallmentCount);
		}
				
		if(instCnt > 0){
			useInstallment = true;
			installmentInfos.setInfo(instCnt, true);
		}
		else{
			Action.panel.clearLink("TAKSİT KULLANIMI YAPILMADI.\n" + "İŞLEM SONLANDIRILACAK !", 1);
			finishProcess = true;
		}

		D10Pos.Logger.logMethodName('-');
	}
	
	/**
	 * Lets the cashier pick point types one at a time, each at most once, and returns the chosen
	 * types and amounts. On the first menu pass usable points are capped at the remaining payment
	 * amount, and each accepted amount lowers it; with payment 100.00, 150 usable points offer at
	 * most 100.00. Without usePointsWithSale only one type is taken, and its amount must equal the
	 * payment amount or the payment ends.
	 */
	private ArrayList<KullanilacakPuanBilgi> PointUsageScreen(ArrayList<PuanBilgi> pointInfoList, Vector choosePointScreen, double paymentAmount){
		D10Pos.Logger.logMethodName('+');
		ArrayList<KullanilacakPuanBilgi> usingPointInfos = new ArrayList<KullanilacakPuanBilgi>();
		ArrayList<PuanBilgi> remainingPoints = new ArrayList<PuanBilgi>(pointInfoList);
		int pointTypeCount = choosePointScreen.size();
		for(int i = 0; i < pointTypeCount; i++){
			try{
				int selection = TakeStepInfo("PUAN TÜRÜ SEÇİNİZ : ", choosePointScreen) - 1;
				if(selection < 0) { break; }
				// The same index is removed from the menu and from the copy of point entries, so
				// later choices still reach the matching entry.
				choosePointScreen.remove(selection);
				PuanBilgi pointInfo = remainingPoints.remove(selection);
				double totalPoint, usablePoint;
				totalPoint = usablePoint = Double.parseDouble(pointInfo.getkullanilabilirPuan().trim());
				// Puan tutari odeme tutarindan buyukse odeme tutari kadar kullanilir
				if (!paymentTypeInfoScreenShowed){ usablePoint = usablePoint >= paymentAmount ? paymentAmount : usablePoint; }
				String pointName = getPointName(pointInfo);
				if(usablePoint == 0){
					Action.panel.clearLink(pointName + "\n" + "PUAN TÜRÜ İÇİN, BU İŞLEMDE\n" + "KULLANILABİLECEK PUAN YOKTUR !", 1);
				}
				else{ 
					String message = "KULLANILACAK\n" + pointName + "\n" + 
							"PUAN TUTARINI GİRİNİZ :" + "\n" + 
							"( Toplam Puan : " + checkValueAndFormat(totalPoint) + " TL )" + "\n" +
							"( Max Kullanılabilir Puan : " + checkValueAndFormat(usablePoint) + " TL )" + "\n"; 
					String header = "Kullanilacak Puan Tutari : ";
					double usingPoint = TakeAmountInfo(message, header, usablePoint);
					
					if(usingPoint > 0){
						if(!usePointsWithSale && (usingPoint != paymentAmount)){
							Action.panel.clearLink("ÖDEME TUTARI : " + checkValueAndFormat(paymentAmount) + " TL" +
							       			"\n ve PUAN TUTARI : " + checkValueAndFormat(usingPoint) + " TL" +
									"." + " ÖDEME TUTARINI" + "\n" + "DEĞİŞTİRİP İŞLEMİ YENİDEN BAŞLATINIZ !", 1);
							finishProcess = true;
							break;
						}
						
						KullanilacakPuanBilgi kpb = new KullanilacakPuanBilgi();
						kpb.setTip(pointInfo.gettip());
						kpb.setKullanilacakPuan(checkValueAndFormat(usingPoint));
						usingPointInfos.add(kpb);
						if(!paymentTypeInfoScreenShowed){ paymentAmount -= usingPoint; }
						if(!usePointsWithSale) { break; } 
					} 
				}
			} catch(Exception e){ D10Pos.Logger.LogException(e); }
		}
		D10Pos.Logger.logMethodName('-');
		return usingPointInfos;
	}
	
	/**
	 * Examples: 12.5 gives "12.50" and 12.0 gives "12.00".
	 */
	private String checkValueAndFormat(double amount){
		// Tutari string olarak dondurur, ondalik kismi en az iki haneye tamamlanir
		String value = "";
		try{
			char prefix = '.'; 
			value = amount + "";
			int index;
			if((index = value.indexOf(prefix)) > -1){
				int length = value.substring(index + 1).length();
				if(length == 0){ value += "00"; }
				else if(length == 1) { value += "0"; }
			}
		} catch(Exception e) { D10Pos.Logger.LogException(e); }
		
		return value;
	}
			
	/**
	 * Builds one menu line per point entry as name and usable amount, such as "NAME ( 12.50 TL )".
	 * It stops at the first null entry, and an entry whose amount does not parse is logged and
	 * left out.
	 */
	private Vector ParseReceivedPointInfo(ArrayList<PuanBilgi> pointInfoList){
		D10Pos.Logger.logMethodName('+');
		Vector pointScreen = new Vector();
		for(int i = 0; i < pointInfoList.size(); i++){
			try{
				PuanBilgi pointInfo = pointInfoList.get(i);
				if(pointInfo == null) { break; }
				double usablePoint = Double.parseDouble(pointInfo.getkullanilabilirPuan().trim());
				String message = getPointName(pointInfo) + " ( " + checkValueAndFormat(usablePoint) + " TL )";
				pointScreen.add(message);
			} catch(Exception e){ D10Pos.Logger.LogException(e); }
		}
		D10Pos.Logger.logMethodName('-');
		return pointScreen;
	}
	
	/**
	 * Returns the first key as an int, or -1 when the map is empty or the key is not numeric; with
	 * several keys, HashMap iteration order decides which key is read.
	 */
	private int TakeSelectionOfList(HashMap<String, String> selection){
		try{
			Iterator iterator = selection.keySet().iterator();
			if(!iterator.hasNext()) { return -1; }
			String key = (String)iterator.next();
			return Integer.parseInt(key);
		} catch(Exception e) {
			D10Pos.Logger.LogException(e);
		}
		return -1;
	}
	
	/**
	 * Accepts the ID with or without two leading zeros, so "62" matches "62" and "0062". A null
	 * acquirer ID is logged and gives false.
	 */
	private boolean AcquirerIDControl(String bankID){
		boolean ret = false;
		try{
			String acquirerID = d10Pos.messagges.fields.getAcquirerID();
			ret = acquirerID.equals(bankID) || acquirerID.equals("00" + bankID);
		} catch(Exception e){ D10Pos.Logger.LogException(e); }
		return ret;
	}
	
	/**
	 * Runs point selection; when at least one amount was chosen it copies the choices into
	 * reqPoint and sets usePoints. If nothing was chosen or no point data came, the payment ends
	 * with a message, unless it is already ending or the acquirer is "62". finish is 1 when a
	 * point menu was shown but nothing was picked, and it selects the message text.
	 */
	private void PointProcesses(ArrayList<PuanBilgi> pointInfoList, String paymentAmount){
		boolean ret = false;
		int finish = 0;
		try{
			D10Pos.Logger.logMethodName('+');
			// paymentAmount arrives as a decimal string such as "100.00", read here as 100.0.
			double amount = Double.parseDouble(paymentAmount);
			if(pointInfoList != null && pointInfoList.size() > 0){
				Vector pointScreen = ParseReceivedPointInfo(pointInfoList);
				if(pointScreen != null && pointScreen.size() > 0){
					ArrayList<KullanilacakPuanBilgi> usingPointInfos = PointUsageScreen(pointInfoList, pointScreen, amount);
					if(usingPointInfos.size() > 0){
						
						int size = usingPointInfos.size();
						reqPoint = new KullanilacakPuanBilgi[size];
						for(int i = 0; i < size; i++){
							reqPoint[i] = new KullanilacakPuanBilgi();
						}
						
						for(int i = 0; i < size; i++){
							try{
								KullanilacakPuanBilgi kbp = (KullanilacakPuanBilgi)usingPointInfos.get(i);
								reqPoint[i].setTip(kbp.getTip());
								reqPoint[i].setKullanilacakPuan(kbp.getKullanilacakPuan());
								ret = true;
							} catch(Exception e){ D10Pos.Logger.LogException(e); }
						}
					}
					else{ finish = 1; }
				}
			}
		} catch(Exception e){ D10Pos.Logger.LogException(e); }
		
		if(ret){ usePoints = true; }
		else if(!finishProcess && !AcquirerIDControl("62")) {
			String text = (finish == 1 ? "PUAN KULLANIMI YAPILMADI\n" + "İŞLEM SONLANDIRILACAK" : 
				"PUAN BİLGİLERİ İLETİLMEDİ\n" + "İŞLEM SONLANDIRILACAK !"); 
			Action.panel.clearLink(text, 1);
			finishProcess = true;
		}
		
		D10Pos.Logger.logMethodName('-');
	}
	
	/**
	 * Returns the tag chosen by UIDProcess only from an answer that succeeded without completing a
	 * payment; anything else gives "".
	 */
	protected String SocialCardResponse(D10Response response, boolean UIDProcess){
		String ret = "";
		try{
			D10Pos.Logger.logMethodName('+');
			boolean success = response != null && !response.getPaymentCompleted() && response.getResult().getResultCode() == 0;
			if(success){
				if(UIDProcess){ ret = getD10ByTagValue(getTagString(0xDFEE67), response); }
				else { ret = getD10ByTagValue(getTagString(0xDFF220), response); }
			}
			
			D10Pos.Logger.logMethodName('-');
		} catch(Exception e){ D10Pos.Logger.LogException(e); }
		
		return ret;
	}
	
	/**
	 * Adds a slip record for the stored payment, from device tags when isD10enabled is true and
	 * from MigEFT.auth otherwise. A 16-character card number keeps its first six and last four
	 * characters: "1234567812345678" becomes "123456******5678". The amount starts as itm.pos, and
	 * setPointInfo subtracts the points. Type: "iPTAL" when tr_tra_void is set; otherwise
	 * "TAKSİTLİ SATIŞ" with installments, "SATIŞ" for a positive remainder, else "".
	 */
	protected void setSlipInfo(){
		String methodName = "setSlipInfo";
		try{
			LogMethodNameOnStart(methodName);
			boolean d10Enabled = d10Pos.configuration.isD10enabled();
			//cpsi: yeni eklenen slipler icin slip bilgilerinin tutuldugu obje. 
			CardPaymentSlipInfo cpsi = new CardPaymentSlipInfo();
			cpsi.cardNumber = (d10Enabled ? getCardNumber() : MigEFT.auth.CardNumber);
			if(cpsi.cardNumber.length() == 16){
				cpsi.cardNumber = cpsi.cardNumber.substring(0, 6)
			      + "******"
			      + cpsi.cardNumber.substring(12, 16);
			}
			cpsi.amount = itm.pos;
			cpsi.referenceNumber = (d10Enabled ? getD10ByTagValue(getTagString(0xDFEE30)) : MigEFT.auth.UTN);
			cpsi.installmentCount = (installmentInfos.isStepSelected() ? installmentInfos.getCount() : 0);
			cpsi.authNumber = MigEFT.auth.AuthorizationNumber;	
			cpsi.bankName = (d10Enabled ? getD10ByTagValue(getTagString(0xDFEE06)) : MigEFT.auth.AcquirerID + "");
			
			// Runs while bankName still holds the raw acquirer ID, which the non-device path
			// passes to getUsedPointName; only afterwards is it replaced by the bank name.
			setPointInfo(d10Enabled, cpsi);
			cpsi.bankName = ykbpos.getBankNameFromAccID(cpsi.bankName);
			cpsi.merchantID = MigEFT.auth.StoreId;
			cpsi.stanNumber = (d10Enabled ? getD10ByTagValue(getTagString(0xDFEE0B)) : MigEFT.auth.STAN + "");
			cpsi.terminalID = MigEFT.auth.TerminalID;
			cpsi.batchNumber = (d10Enabled ? getD10ByTagValue(getTagString(0xDFEE0A)) : MigEFT.auth.BatchNo + "");
			cpsi.type = (tr_tra_void == 0 ? (
					(cpsi.installmentCount > 0 ? "TAKSİTLİ SATIŞ" : cpsi.amount > 0 ? "SATIŞ" : "")) : "iPTAL");
			paymentSlipInfo.add(cpsi);
			LogMethodNameOnFinish(methodName);
		} catch(Exception e){ LogMethodNameOnException(methodName, e); }
	}
	
	/**
	 * With the device, each point entry's amount, stripped of ',' and '.', is listed. Otherwise
	 * the stored bonus totals are used: a full point payment (request type 2 with no bonus tender
	 * total) lists the whole itm.pos, else the used bonus amount. Firm bonus, firm cheque and
	 * miles amounts each add a line when above zero. Every listed amount is subtracted from the
	 * slip amount.
	 */
	private void setPointInfo(boolean d10Enabled, CardPaymentSlipInfo cpsi){
		String methodName = "setPointInfo";
		try{
			LogMethodNameOnStart(methodName);
			if(d10Enabled){
				String pointInfo = getD10ByTagValue(getTagString(0xDFED0B));
				if(pointInfo != null && pointInfo.length() > 0) {
					ArrayList<PuanBilgi> pointInfoList = ParseFunctions.ParsePuanBilgi(pointInfo);
					if(pointInfoList != null && pointInfoList.size() > 0){
						for(PuanBilgi puanBilgi : pointInfoList) {
							try{
								PointInfo pi = new PointInfo();
								pi.amount = Long.parseLong(puanBilgi.getkullanilabilirPuan().replaceAll("[,.]", "").trim());
								pi.name = getPointName(puanBilgi);
								cpsi.amount -= pi.amount;
								cpsi.pointInfoList.add(pi);
							} catch(Exception e){ ErrorLog(e); }
						}
					}
				}
			} 
			else{
				boolean fullPointUsed = (objMEFT__CardPayment[intMEFT__CardPaymentCnt].intRequestType == 2 && 
						ykbpos.getTotalBravaBonusTender() == 0);
				if(fullPointUsed || ykbpos.info.BravaUsedBonusAmount > 0){
					PointInfo pi = new PointInfo();
					pi.amount = fullPointUsed ? itm.pos : ykbpos.info.BravaUsedBonusAmount;
					String pointName = ykbpos.getUsedPointName(cpsi.bankName, objMEFT__CardPayment[intMEFT__CardPaymentCnt].intPuanCode);
					pi.name = (pointName.length() > 0 ? pointName : "PUAN KULLANIMI");
					cpsi.amount -= pi.amount;
					cpsi.pointInfoList.add(pi);
				}
				
				if(ykbpos.info.BravaUsedFirmBonusAmount > 0){
					PointInfo pi = new PointInfo();
					pi.amount = ykbpos.info.BravaUsedFirmBonusAmount;
					pi.name = "FİRMA BONUS PUAN";
					cpsi.amount -= pi.amount;
					cpsi.pointInfoList.add(pi);
				}
				
				if(ykbpos.info.BravaUsedChequeAmount > 0){
					PointInfo pi = new PointInfo();
					pi.amount = ykbpos.info.BravaUsedChequeAmount;
					pi.name = "FİRMA ÇEK PUAN";
					cpsi.amount -= pi.amount;
					cpsi.pointInfoList.add(pi);
				}
				
				if(ykbpos.info.BravaUsedMilesAndSmilesAmount > 0){
					PointInfo pi = new PointInfo();
					pi.amount = ykbpos.info.BravaUsedMilesAndSmilesAmount;
					pi.name = "MILES AND SMILES PUAN";
					cpsi.amount -= pi.amount;
					cpsi.pointInfoList.add(pi);
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch(Exception e){ LogMethodNameOnException(methodName, e); }
	}
	
	/**
	 * Prints each collected slip record as a dashed block. Before the first record, an open
	 * invoice transaction is closed and a non-fiscal receipt is opened if no document is open.
	 * With no records nothing is printed or opened. Amount and installment lines appear only when
	 * above zero.
	 */
	void printSlipInfo(){
		String methodName = "printSlipInfo";
		try{
			LogMethodNameOnStart(methodName);
			for(int i = 0; i < paymentSlipInfo.size(); i++){
				if(i == 0){
					if(PosSlipCollection.checkProcessIsInvoice()){ fpManager.closeTransaction(); }
					if(!fpManager.isOpenedDocumentExist()){ fpManager.BeginNonFiscalReceipt(); }
				}
				
				CardPaymentSlipInfo cpsi = (CardPaymentSlipInfo) paymentSlipInfo.get(i);
				prtLine.init(leftFill("", 40, '-')).type(3);
				if(cpsi.type.length() > 0) { prtLine.init(">" + cpsi.type).type(3); }
				prtLine.init(cpsi.cardNumber).type(3);
				if(cpsi.amount > 0){ prtLine.init(">" + Basis.editMoney(0, cpsi.amount) + " TL").type(3); }
				for(int j = 0; j < cpsi.pointInfoList.size(); j++){
					PointInfo pi = (PointInfo) cpsi.pointInfoList.get(j);
					prtLine.init(pi.name).type(3);
					prtLine.init(">" + Basis.editMoney(0, pi.amount) + " TL").type(3);
				}
				prtLine.init("REF NO : " + cpsi.referenceNumber).type(3);
				if(cpsi.installmentCount > 0){
					prtLine.init("Taksit S. : " + cpsi.installmentCount).type(3);
				}
				prtLine.init("ONAY KODU : " + cpsi.authNumber).type(3);
				prtLine.init(cpsi.bankName).type(3);
				prtLine.init("Isyeri ID:" + cpsi.merchantID + " Sira No:" + cpsi.stanNumber).type(3);
				prtLine.init("Terminal ID:" + cpsi.terminalID + " Batch No:" + cpsi.batchNumber).type(3);
				prtLine.init(leftFill("", 40, '-')).type(3);
			}
			LogMethodNameOnFinish(methodName);
		} 
		catch(Exception e){ LogMethodNameOnException(methodName, e); }
	}
  
	/**
	 * Looks up the point name in DPNAME.EFT by the current acquirer ID and point type, falls back
	 * to the entry's own description, and returns it upper-cased; errors give "".
	 */
	protected String getPointName(PuanBilgi pointInfo){
		String methodName = "getPointName";
		try{
			String accID = getD10ByTagValue(getTagString(0xDFEE06));
			String pointName = getPointName(accID, pointInfo.gettip());
			pointName = (pointName.length() > 0 ? pointName : pointInfo.getaciklama().trim());
			return pointName.toUpperCase();
		}catch(Exception e) { 
			LogMethodNameOnException(methodName, e);
			return "";
		}
	}
  
	/**
	 * Scans DPNAME.EFT lines "bank:code:name" and returns the first name whose bank equals
	 * bkmToMigros of accID and whose code, read as hex, equals pointCode: with bank code 5,
	 * "5:1A:NAME" matches point code 26. Short or unparsable lines are skipped. A missing file or
	 * bad accID gives "".
	 */
	protected String getPointName(String accID, int pointCode){
		String methodName = "getPointName";
		String pointName = "";
		try{
		    String szLine = "";
		    int bankCode = ykbpos.bkmToMigros(Integer.parseInt(accID));
		    BufferedReader br = new BufferedReader(new FileReader("DPNAME.EFT"));
		    while((szLine = br.readLine()) != null) {
		      String[] response = MigEFT.Split(szLine, ":", false);
		      if(response.length < 3) { continue; }
		      try{
		        if(Integer.parseInt(response[0].trim()) == bankCode && 
		          Integer.parseInt(response[1].trim(), 16) == pointCode) {
		          pointName = DevIo.reverse_tr_cusdisplay(response[2].trim());
		          break;
		        }
		      } catch(Exception e) { }
		    }
		    br.close();
		    return pointName;
		}catch(Exception e) { LogMethodNameOnException(methodName, e); }
		return pointName;
	}
	
	/**
	 * Shows the menu until a line between 1 and the list size is chosen and returns it 1-based.
	 * Keys 27 or 11 return -1, as does an error.
	 */
	private int TakeStepInfo(String headMsg, Vector chooseList){
		int ret = -1;
		try{
			D10Pos.Logger.logMethodName('+');
			do{
				ret = -1;
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				ret = MigEFT.DisplayAndChooseMenuScreen(headMsg, "SECiMiNiZ", chooseList);
				if(Action.input.key == 27 || Action.input.key == 11) {
					D10Pos.Logger.ErrorLog("System Exit Clicked : " + Action.input.key);
					ret = -1;
					break; 
				}
				D10Pos.Logger.ErrorLog("Secim : " + ret);
			} 
			while(ret < 1 || ret > chooseList.size());
			D10Pos.Logger.logMethodName('-');
		} catch(Exception e){
			D10Pos.Logger.LogException(e);
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Repeats the dialog until Enter returns the trimmed input, or key 27 or 11 returns ""; any
	 * other key shows it again.
	 */
	private String TakeInfo(String screenMsg, String headMsg){
		String ret = "";
		try{
			D10Pos.Logger.logMethodName('+');
			do{
				ret = "";
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				AlphaNumericDlg dialog = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				Action.input.init(0, 16, 10, 0);
				dspLine.init(headMsg).show(1);
				dialog.show("");
				
				if(Action.input.key == 27 || Action.input.key == 11) {
					D10Pos.Logger.ErrorLog("System Exit Clicked : " + Action.input.key);
					break; 
				}
				
				if(Action.input.key == 13){
					String value = (Action.input.pb.trim());
					D10Pos.Logger.ErrorLog(headMsg + " - Girilen Deger : " + value);
					ret = value;
					break;
				}
			} 
			while(true);
			D10Pos.Logger.logMethodName('-');
		} catch(Exception e){
			D10Pos.Logger.LogException(e);
			ret = "";
		}
		return ret;
	}
	
	private int TakeNumericInfo(String screenMsg, String headMsg){
		return TakeNumericInfo(screenMsg, headMsg, false, 0);
	}
	
	private int TakeNumericInfo(String screenMsg, String headMsg, int limit){
		return TakeNumericInfo(screenMsg, headMsg, true, limit);
	}
	
	/**
	 * Repeats until Enter with non-empty input passes checkNumberIncludeDot and the value is
	 * within limit, which is checked only with limitControl and a positive limit. A value over the
	 * limit shows a message and asks again. Keys 27 or 11 return 0, and input too large for an int
	 * throws and returns 0.
	 */
	private int TakeNumericInfo(String screenMsg, String headMsg, boolean limitControl, int limit){
		int ret = 0;
		try{
			D10Pos.Logger.logMethodName('+');
			do{
				ret = 0;
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				MsgDlg dialog = new MsgDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				dspLine.init(headMsg).show(1);
				Action.input.init(0, 16, 8, 0);
				dialog.show("");
				
				if(Action.input.key == 27 || Action.input.key == 11) {	
					D10Pos.Logger.ErrorLog("System Exit Clicked : " + Action.input.key);
					break; 
				}
				
				if(Action.input.key == 13 && Action.input.pb.trim().length() != 0){
					if(GdTndrs.checkNumberIncludeDot()){
						String value = (Action.input.pb.trim());
						
						ErrorLog(headMsg + " - Girilen Deger : " + value);
						int temp = Integer.parseInt(value);
						if(!limitControl || limit <= 0 || temp <= limit) { 
							ret = temp; 
							break; 
						}
						Action.panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + "(MAX. " + limit + " GiREBiLiRSiNiZ)", 1);
					}
				}
			}
			while(true);
			D10Pos.Logger.logMethodName('-');
		} catch(Exception e){
			D10Pos.Logger.LogException(e);
			ret = 0;
		}
		return ret;
	}
	
	private double TakeAmountInfo(String screenMsg, String headMsg){
		return TakeAmountInfo(screenMsg, headMsg, 0);
	}
	
	/**
	 * Reads an amount typed in hundredths, so "1250" gives 12.5. Zero is refused with
	 * ZERO_AMOUNT_ERROR_MESSAGE, and with a positive limit, larger values are refused with a
	 * message; both ask again. Keys 27 or 11, or an error, return 0.
	 */
	private double TakeAmountInfo(String screenMsg, String headMsg, double limit){
		double ret = 0;
		try{
			D10Pos.Logger.logMethodName('+');
			do{
				ret = 0;
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				MsgDlg msgDlg = new MsgDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				Action.input.init(0, 8, 8, 2);
				dspLine.init(headMsg).show(1);
				msgDlg.show("");
				
				if(Action.input.key == 27 || Action.input.key == 11) {
					D10Pos.Logger.ErrorLog("System Exit Clicked : " + Action.input.key);
					break;
				}
				if(Action.input.key == 13 && Action.input.pb.trim().length() != 0){
					if(GdTndrs.checkAmountIncludeDot()){
						String value = (Action.input.pb.trim());
						D10Pos.Logger.ErrorLog("Girilen Tutar : " + value);
						double amount = Integer.parseInt(value) / 100.0;
						if(amount <= 0) { 
							Action.panel.clearLink(ZERO_AMOUNT_ERROR_MESSAGE, 1); 
							continue; 
						}
						if(limit > 0 && amount > limit){ 
							Action.panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + "(MAX. " + checkValueAndFormat(limit) + " TL GiREBiLiRSiNiZ)", 1);
							continue; 
						}
						
						ret = amount;
						break;
					}
					
				}
			}
			while(true);
			D10Pos.Logger.logMethodName('-');
		} catch(Exception e){
			D10Pos.Logger.LogException(e);
			ret = 0;
		}
		return ret;
	}
}
