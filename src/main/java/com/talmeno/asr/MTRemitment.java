/*
 * Runs one money-transfer sub-menu flow, from reading the card through to writing the transaction
 * records. DoYourJob reads the card, the sub-menu choice and the common data. If that succeeds, it
 * copies the commission product barcode and amount into MTProcesses. Start branches on
 * ChosenSubMenuStepIndex. Step 0 asks for an amount, sends it and parses the reply, then collects
 * identities, phones and birthdays and sends them too. Steps 1 to 3 ask for a process code, parse
 * the amount and optional currency from the reply, and check limits. The parse and input methods
 * fill inherited fields such as Amount, CommisionAmount, Currency and ProcessCode, which
 * DisplaySummary and CreateIDCRecord later read.
 */
package com.talmeno.asr;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

class MTRemitment extends MoneyTransferSubMenusEngine {
	
	final boolean ASK_BIRTH_DAY_PROJECT_ACTIVE = true;
	final String DATE_ERROR_MSG = "HATALI GiRiS YAPTINIZ !\nGGAAYYYY FORMATINDA GECERLi\nTARiH GiRiSi YAPINIZ !";
	/**
	 * Filled by checkBirthdays as 8 digits in ddMMyyyy form, and read by createBirthdayMsg and
	 * CreateIDCRecord. An empty value means no birthday was accepted.
	 */
	String senderBirthday = "";
	String receiverBirthday = "";
	
	/**
	 * Both arrays are indexed by ChosenSubMenuStepIndex. TypeInfoOfLCSMessages holds the letter
	 * that InitializeStableInformingText and CreateIDCRecord branch on. V_LINE_CODE2_VALUE is
	 * passed as the second argument of every 'v' record write.
	 */
	public MTRemitment() {
		SubMenuStepTexts = new String[] {"YURT iCi PARA GONDERME","YURT iCi - IBAN NO iLE"};
		TypeInfoOfLCSMessages = new String[] {"C","B"};
		SEQ_MONEY_TRANSFER = 7;
		V_LINE_CODE2_VALUE = 2;
	}
	
	@Override
	boolean DoYourJob() {
		final String methodName = "DoYourJob";
		boolean ret = false;
		
		LogMethodNameOnStart(methodName);
		
		// The && short-circuits, so a failed card or menu step skips the later steps and leaves
		// ret false.
		if(TakeMoneyCardNumber() && TakeSubMenuStep() && DoSomeCommonProcess()) {
			ret = true;
		}
		
		//KOMISYON KARTI BILGILERI DUZGUN ALINMAMISSA, KOMISYON BASILMAMALI
		if(ret) {
			final String barcode = MTProcesses.ChosenMenuStep.CommissionBarcode.trim();
			final int amount = CommisionAmount;
			// The commission is handed on only when both barcode and amount are present. Otherwise
			// the cashier is warned that no commission slip will be printed, but ret stays true
			// and the transfer goes on.
			if(barcode.length() > 0 && amount > 0) {
				//BARKOD ALANINA KOMISYON PRODUCT BARKODU DEGERINI YAZ
				MTProcesses.CommissionBarcode = barcode;
				MTProcesses.CommissionAmount = amount;
			}
			else {
				panel.clearLink("KOMiSYON URUN BiLGiLERi\nEKSiK veya HATALIDIR...\nKOMiSYON FiSi DUZENLENMEYECEK !",1);
			}
		}			
		
		LogMethodNameOnFinish(methodName);
		return ret;
	}
	
	private boolean ParseAmountInfoAuthMsg() {
		final String methodName = "ParseAmountInfoAuthMsg";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			// The reply in tcpio.pb is a "~"-separated list of tag/value pairs. Each known tag
			// uses ++i to consume the next element as its value. For example "D~x~K~150" sets
			// ProcessSituation to "x" and CommisionAmount to 150. If a tag has no following
			// element, the index error is caught per element and logged, and the loop then ends
			// because i is already past the end.
			final String[] response = MigEFT.Split(tcpio.pb.trim(),"~");
			for(int i = 0; i < response.length; i++) {
				try {
					String tag = "";
					if(response[i] != null && (tag = response[i].trim()).length() != 0) {
						if(tag.equals("D")) {
							ProcessSituation = response[++i].trim();
						}		
						else if(tag.equals("C")) {
							CashierMessage = response[++i].trim();
						}	
						else if(tag.equals("K")) {
							CommisionAmount = ParseInt(response[++i].trim());
						}	
						else if(tag.equals("Q")) {
							SetSeqNumber(response[++i].trim());
						}
					}
				}
				catch(Exception e) {
					LogMethodNameOnException(methodName, e);
				}
			}

			// The result depends only on CheckProcessSituation, which runs after the parsed
			// fields, ProcessSituation among them, have been stored.
			if(CheckProcessSituation()) {
				ret = true;	
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	@Override
	boolean Start() {
		final String methodName = "Start";
		boolean ret = false;
		
		try {
			LogMethodNameOnStart(methodName);
			
			// Each chain runs in order and stops at the first false. Both parse methods read
			// tcpio.pb, so each is placed right after the CreateLCSMessages exchange that precedes
			// it. Only step 0 goes on to collect sender and receiver details.
			switch(ChosenSubMenuStepIndex) {			
				case 0:
					if(TakeAmountInfo() 
							&& CreateLCSMessages(AmountInfoAuthMsg(),0,true) 
								&& ParseAmountInfoAuthMsg() 
									&& DisplaySummary() 
										&& SenderAndReceiverInfoProcesses()) {
						ret = true;
					}
				break;
				case 1:
				case 2:
				case 3:
					if(TakeProcessCode() && CreateLCSMessages(ProcessCodeAuthMsg(),3,true) && ParseProcessCodeAuthMsg() && DisplaySummary()) {
						ret = true;
					}
				break;		
				// Any other index only shows an error, and Start returns false.
				default:
					panel.clearLink("HATA ALINDI !\nLUTFEN TEKRAR DENEYiNiZ !",1);
				
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	private boolean DisplaySummary() {
		final String methodName = "DisplaySummary";
		boolean ret = false;
		
		try {
			LogMethodNameOnStart(methodName);
		
			// Amounts are held in hundredths and divided by 100 for display, so Amount 150000
			// shows as 1500.00 TL. Each line is padded to 41 characters.
			final String amountMsg = rightFill("  PARA GÖNDERİM TUTARI :  " + checkValueAndFormat((Amount/(double)100)) + " TL",41,' '); 
			final String rateMsg = rightFill("  KUR                  :  " + checkValueAndFormat((Rate/(double)100)) + " TL",41,' '); 
			final String currMsg = rightFill("  DÖVİZ TUTARI         :  " + checkValueAndFormat((CurrencyAmount/(double)100)) + " " + (Currency==1 ? "USD" : Currency==2 ? "EURO" : "TL"),41,' ');
			final String commMsg = rightFill("  KOMİSYON TUTARI      :  " + checkValueAndFormat((CommisionAmount/(double)100)) + " TL",41,' '); 
			
			String tempMsg = "";
			// Rate and foreign amount lines appear only for a foreign-currency transfer (Currency
			// 1 or 2). Currency 0 shows amount and commission only.
			if(Currency > 0) {
				tempMsg += rateMsg;
				tempMsg += currMsg;
			}
			final String AuthMessage = " \n \n" + amountMsg + tempMsg + commMsg; 
			
			MenuDlg dlg;
			// The dialog is rebuilt until key 13 or 11 is pressed, and any other key just re-shows
			// it. Key 13 alone counts as approval. Key 11 leaves the loop, reports the process as
			// ended, and the method returns false.
			for(;;) {
				dlg = new MenuDlg(AuthMessage,40);
				input.init(0,20,0,0);
				panel.display(1,rightFill("ONAYLIYOR MUSUNUZ?",20,' '));
				panel.display(2,rightFill("EVET-GİRİS/HAYIR-SİL",20,' '));
				dlg.show("");
				if(input.key == 13 || input.key == 11) {
					break;
				}
				dlg.dispose();
			}
			// Clears the two prompt lines written inside the loop before returning.
			dspLine.init("").show(1);
			dspLine.init("").show(2);
			dlg.dispose();
			
			if(input.key == 13) {
				ret = true;
			}
			else {
				panel.clearLink("\n iSLEM SONLANDIRILDI !",1);	
			}
			
			LogMethodNameOnFinish(methodName);	
		}
		catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	private boolean ParseProcessCodeAuthMsg() {
		final String methodName = "ParseProcessCodeAuthMsg";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			// Same tag/value parsing as ParseAmountInfoAuthMsg, with extra tags. For step 3, tag T
			// carries more fields. "T~50000~1~3250~1538" gives Amount 50000, Currency 1, Rate 3250
			// and CurrencyAmount 1538. Any currency code other than 1 or 2 is forced to 0, and no
			// rate fields are read for it.
			final String[] response = MigEFT.Split(tcpio.pb.trim(),"~");
			for(int i = 0; i < response.length; i++) {
				try {
					String tag = "";
					if(response[i] != null && (tag = response[i].trim()).length() != 0) {
						if(tag.equals("D")) {
							ProcessSituation = response[++i].trim();
						}		
						else if(tag.equals("C")) {
							CashierMessage = response[++i].trim();
						}		
						else if(tag.equals("K")) {
							CommisionAmount = ParseInt(response[++i].trim());
						}
						else if(tag.equals("T")) {
							Amount = ParseInt(response[++i].trim());
							
							if(ChosenSubMenuStepIndex == 3) {
								Currency = ParseInt(response[++i].trim());
								if(Currency == 1 || Currency == 2) {
									Rate = ParseInt(response[++i].trim());
									CurrencyAmount = ParseInt(response[++i].trim());
								}
								else {
									Currency = 0;//TL
								}
							}
						}
						else if(tag.equals("E")) {
							CustomerInfos[0] = response[++i].trim();
						}
						else if(tag.equals("F")) {
							CustomerInfos[1] = response[++i].trim();
						}
						else if(tag.equals("H")) {
							CustomerInfos[2] = response[++i].trim();
						}
						else if(tag.equals("J")) {
							CustomerInfos[3] = response[++i].trim();
						}
						else if(tag.equals("Q")) {
							SetSeqNumber(response[++i].trim());
						}
					}
				}
				catch(Exception e) {
					LogMethodNameOnException(methodName, e);
				}
			}
			 
			if(CheckProcessSituation()) {
				
				// Limits are checked only after the reply is accepted. Steps 1 and 2 reject 200000
				// (2000.00 TL) and above, telling the cashier to use the matching menu. Step 3
				// rejects 700000 (7000.00 TL) and above. A zero or negative amount is always
				// rejected.
				if(Amount <= 0) {
					panel.clearLink("HATALI TUTAR ! 0 TL iLE\nPARA TRANSFER iSLEMi YAPILAMAZ !",1);
				}	
				else {
					switch(ChosenSubMenuStepIndex) {
						case 1:
						case 2:
							if(Amount >= 200000) {
								panel.clearLink((ChosenSubMenuStepIndex+1) + " NUMARALI MENU SECiMiNDE\n" + checkValueAndFormat((200000 /(double)100)) + " TL VE UZERiNDE GiRiS YAPAMAZSINIZ !\niLGiLi MENUDEN GiRiS YAPINIZ !",1);
							}
							else {
								ret = true;
							}
						break;
						//YABANCI PARA BIRIM
						case 3:
							if(Amount >= 700000) {
								panel.clearLink("TUTAR ASIMI ! " + checkValueAndFormat((700000 /(double)100)) + " TL VE UZERi\nPARA TRANSFER iSLEMi YAPILAMAZ !",1);
							}
							else {
								ret = true;
							}
						break;
						default:
							panel.clearLink("HATA ALINDI !\nLUTFEN TEKRAR DENEYiNiZ !",1);
					}
				}	
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	private boolean SenderAndReceiverInfoProcesses() {
		final String methodName = "SenderAndReceiverInfoProcesses";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			// Sender TCKN, receiver TCKN and sender phone are asked in that order. An empty result
			// from any of them stops the chain, and the method returns false.
			if((TCKNInfo = TakeCommonInfos("İŞLEME DEVAM ETMEK İÇİN\nGÖNDERİM YAPAN KİŞİNİN\nTCKN/YKN BİLGİSİNİN GİRİŞİNİ YAPINIZ. \n ","Gonderen TCKN/YKN :",11)).length() > 0	
				&&	(ReceiverTCKNInfo = TakeCommonInfos("İŞLEME DEVAM ETMEK İÇİN\nALICININ TCKN/YKN BİLGİSİNİN\nGİRİŞİNİ YAPINIZ. \n ","Alici TCKN/YKN :",11)).length() > 0
					&&	(SenderPhone = TakeCommonInfos("GÖNDERİCİ GSM NUMARASINI\nGİRİNİZ :\n( ÖRNEK: 5325551122 ) \n ","Gonderen Cep No :",10)).length() > 0) {
				// The receiver phone must be typed twice. On a mismatch both entries are cleared
				// and the pair is asked again. An empty answer to either prompt ends the loop with
				// false.
				while((ReceiverPhone1 = TakeCommonInfos("ALICI GSM NUMARASINI\nGİRİNİZ :\n( ÖRNEK: 5325551122 ) \n ","Alici Cep No :",10)).length() > 0
					&&	(ReceiverPhone2 = TakeCommonInfos("ALICI GSM NUMARASINI\n**TEKRAR** GiRiNiZ :\n( ÖRNEK: 5325551122 ) \n ","Alici Cep No :",10)).length() > 0) {
					if(ReceiverPhone1.equals(ReceiverPhone2)) {
						
						// After the first matching pair the loop breaks whatever the outcome. The
						// identity message is sent with the birthday fields appended only if both
						// birthdays were accepted.
						if(
							checkBirthdays()
							&& CreateLCSMessages(IdentityAndPhoneAuthMsg()+createBirthdayMsg(),3) && ParseAuthMessages()
							) {
							ret = true;
						}
						break;
					}
					else {
						panel.clearLink("ALICI GSM NUMARALARI GiRiSi\nFARKLI YAPILDI !\nYENiDEN GiRiS YAPINIZ !",1);
						ReceiverPhone1 = "";
						ReceiverPhone2 = "";
					}
				}
			}	
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	private boolean checkBirthdays() {
		boolean ret = false;
		
		// The receiver's birthday is asked only after the sender's was accepted. If the sender's
		// is empty, receiverBirthday keeps its previous value.
		if((senderBirthday = takeBirthday("iSLEME DEVAM ETMEK iCiN\nGONDERiM YAPAN KiSiNiN\nDOGUM TARiHi BiLGiSiNi\nGGAAYYYY FORMATINDA GiRiNiZ.\n( ORNEK : 11071991 )","Gonderen Dogum Tarihi :")).length() > 0
				&& (receiverBirthday = takeBirthday("iSLEME DEVAM ETMEK iCiN\nALICININ\nDOGUM TARiHi BiLGiSiNi\nGGAAYYYY FORMATINDA GiRiNiZ.\n( ORNEK : 14121977 )","Alici Dogum Tarihi :")).length() > 0) {
			ret = true;
		}
		return ret;
	}
	
	private String createBirthdayMsg() {
		String ret = "";
		String prefix = "~";
	
		// With birthdays 11071991 and 14121977 this yields "GT~11071991~AT~14121977~".
		ret = "GT" + prefix + senderBirthday + prefix
		 + "AT" + prefix + receiverBirthday + prefix;
		
		return ret;
	}
	
	private String takeBirthday(String screenMsg,String headMsg) {
		final String methodName = "takeBirthday";
		String ret = "";
		final int inputMaxLength = 8;
		
		try {
			LogMethodNameOnStart(methodName);
			MsgDlg dialog;
			// Loops until a valid date is entered or key 27 ends the process with an empty result.
			// Key 11 re-prompts silently, and any key other than 13 warns first. After key 13, the
			// input must pass GdTndrs.checkNumberIncludeDot, be non-empty, be exactly 8 characters
			// long and pass isDateValid. Each failure re-prompts.
			for(;;) {
				dialog = new MsgDlg(screenMsg + " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **",headMsg);
				input.init(0,inputMaxLength ,inputMaxLength,0);
				dspLine.init(headMsg).show(1);
				dialog.show("");
				dspLine.init("").show(1);
				
				if(input.key == 27) {
					panel.clearLink("\n iSLEM SONLANDIRILDI !",1);
					break;
				}
				else if(input.key == 11) {
					continue;
				}
				else if(input.key != 13) {
					panel.clearLink("HATALI GiRiS !!!\nKLAVYEDEN GiRiS SAGLAYINIZ...",1);
					continue;
				}
				
				if(!GdTndrs.checkNumberIncludeDot()) {
					continue;
				}
				
				final String date = input.pb.trim();
				
				ErrorLog(headMsg + " - Girilen Deger : " + date);
				
				// Length is checked before isDateValid, so "1171991" is reported as a length error
				// and not as a date error.
				if(date.length() == 0) {
					panel.clearLink("ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !",1);
					continue;
				}
			
				//UZUNLUK HATASI
				if(date.length() != inputMaxLength) {
					panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + inputMaxLength + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !",1);
					continue;
				}
				
				//INPUT GECERLILIK KONTROLLERI
				if(isDateValid(date)) {
					ret = date;
				}
				else {
					panel.clearLink(DATE_ERROR_MSG,1);
					continue;		
				}
				
				break;
			}
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	private boolean isDateValid(final String date) {
		String dateFormat = "ddMMyyyy";
		try{
			// Long.parseLong throws on non-numeric characters. With leniency off, SimpleDateFormat
			// rejects impossible days such as 31022000 instead of rolling them into March. Any
			// exception counts as invalid.
			Long.parseLong(date);
			final DateFormat df = new SimpleDateFormat(dateFormat);
			df.setLenient(false);
			df.parse(date);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	private boolean TakeAmountInfo() {
		final String methodName = "TakeAmountInfo";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			MsgDlg msgDlg;
			// Loops until key 27 ends the process or key 13 brings a non-empty entry that passes
			// GdTndrs.checkAmountIncludeDot. Any other key or entry just re-shows the dialog, with
			// no message.
			for(;;) {
				msgDlg = new MsgDlg("\u0130\u015eLEME DEVAM ETMEK \u0130\u00c7\u0130N\nTUTAR B\u0130LG\u0130S\u0130N\u0130N G\u0130R\u0130\u015e\u0130N\u0130 YAPINIZ. \n" + " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **","Tutar :");
				input.init(0, 8, 8, 2);
				dspLine.init("TUTAR :").show(1);
				msgDlg.show("");
				dspLine.init("").show(1);
				if(input.key == 27) {
					panel.clearLink("\n iSLEM SONLANDIRILDI !",1);
					break;
				}
				//GIRIS YAPILMADIGINDA veya INPUT GECERLILIK KONTROLLERI
				else if(input.key == 13 && input.pb.trim().length() != 0 && GdTndrs.checkAmountIncludeDot() ) {
					final String amountStr = input.pb.trim();
					ErrorLog("Girilen Tutar : " + amountStr);
					// The entry is read as hundredths, so 150000 means 1500.00 TL. A parse failure
					// falls to the outer catch and returns false.
					final int inputAmount = Integer.parseInt(amountStr);
					// Once an amount is parsed, the loop breaks even when the amount is rejected.
					// Amount is set only for values from 1 to 699999.
					if(inputAmount <= 0) {
						panel.clearLink("HATALI TUTAR ! 0 TL iLE\nPARA TRANSFER iSLEMi YAPILAMAZ !",1);
					}
					else if(inputAmount >= 700000) {
						panel.clearLink("TUTAR ASIMI ! " + checkValueAndFormat((700000 /(double)100)) + " TL VE UZERi\nPARA TRANSFER iSLEMi YAPILAMAZ !",1);
					}
					else {
						Amount = inputAmount;
						ret = true;
					}
					break;
				}
			}
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
	private String AmountInfoAuthMsg() {
		final String prefix = "~";
		// Appends "T~<Amount>~" to the card information, for example "T~150000~".
		return CreateCardNumberInfoMessage() + "T" + prefix + Amount + prefix;
	}
	
	private String ProcessCodeAuthMsg() {
		final String prefix = "~";
		return CreateCardNumberInfoMessage() + "L" + prefix + ProcessCode + prefix;
	}

	@Override
	void InitializeStableInformingText() {
		//YURT DISI
		if(TypeInfoOfLCSMessages[ChosenSubMenuStepIndex].equals("D")) {
			StableInformingText = MTInformingTexts.ForeignRemitmentText.clone();
		}
		//IBANLI
		else if(TypeInfoOfLCSMessages[ChosenSubMenuStepIndex].equals("B")) {
			StableInformingText = MTInformingTexts.DomesticRemitmentTextWithIBAN.clone();
		}
		//IBANSIZ
		else {
			StableInformingText = MTInformingTexts.DomesticRemitmentTextWithAmount.clone();
		}
	}	
	
	@Override
	void CreateIDCRecord() {
		final String methodName = "CreateIDCRecord";
		try {
			String s; 
			
			LogMethodNameOnStart(methodName);
			
			// Writes the records in this order: header 'H', 'w', then the 'v' detail records with
			// sub-index 0 to 9, then 'T', 'F' and the closing serial-number record. The 'w' value
			// is "0R" when ConIo.lck is 1 and "0S" otherwise.
			Itmdc.IDC_write('H', 0, 0, "", 0, 0);
	
			Itmdc.IDC_write('w', 0, 0, "0"+(ConIo.lck==1?"R":"S"), 0, 0);
			
			Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 0, MTProcesses.CreateReferenceBarcode(), 0, 0);
		
			//Gonderen TC Kimlik Numarasi
			if(TCKNInfo.length() > 0) {
				Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 1, TCKNInfo, 0, 0);
			}
			
			//Alici GSM No
			if(ReceiverPhone1.length() > 0) {
				Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 2, ReceiverPhone1, 0, 0);
			}
			
			//Gonderici GSM No
			if(SenderPhone.length() > 0) {
				Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 3, SenderPhone, 0, 0);
			}

			// The sub-index for the process code depends on the type letter: 4 for B, 6 for D and
			// 5 for anything else.
			if(ProcessCode.length() > 0) {
				final String type = TypeInfoOfLCSMessages[ChosenSubMenuStepIndex];
				//IBAN NO GIRILENLER INDEXI 4
				int value;
				if(type.equals("B")) {
					value = 4;
				}
				//YURT DISI PARA GONDERME ISINDE INDEXI 6
				else if(type.equals("D")) {
					value = 6;
				}
				//YURT ICI PARA GONDERME
				else {
					value = 5;				
				}
				Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, value, ProcessCode, 0, 0);
			}
			
			//Yabancı Para Birim işleminde döviz bilgilerinin kaydedilmesi
			if(Currency > 0) {
				// Zero-padded, colon-separated currency fields. Currency 1, Rate 3250 and
				// CurrencyAmount 1538 give "1:00003250:00001538:".
				s = leftFill(Currency + "", 1, '0')+':';
				s += leftFill(Rate + "", 8, '0')+':';
				s += leftFill(CurrencyAmount + "", 8, '0')+':';
				Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 7, s, 0, 0);				
			}
			
			//Alici TCKN
			if(ReceiverTCKNInfo.length() > 0) {
				Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 8, ReceiverTCKNInfo, 0, 0);
			}
			
			//Alici ve gonderici dogum tarihleri
			if(senderBirthday.length() > 0 && receiverBirthday.length() > 0) {
				Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 9, senderBirthday+":"+receiverBirthday, 0, 0);
			}
			
			// itm.dpt is set to the cashier number only for the 'T' write. It is then restored, so
			// the later 'F' write and any later code see the original department.
			final int dept = itm.dpt;
			itm.dpt = ctl.ckr_nbr;
			Itmdc.IDC_write('T', 2, 1, "", 1, Amount);
			itm.dpt = dept;		
			Itmdc.IDC_write('F', 0, 0, "", 0, Amount);

			// The final record carries the trimmed serial number, the Z number from CMOSRecord and
			// the transfer amount.
			s = new String(FHeader.SerialNumber).trim();
			Itmdc.IDC_write(' ', 0, 0, s, CMOSRecord.fZNumber, Amount);
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}	
	}
}
