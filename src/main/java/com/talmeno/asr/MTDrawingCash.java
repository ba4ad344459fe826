/*
 * Pays out a money transfer to a receiver. DoYourJob reads the card number and sub-menu step, then
 * hands over to the base-class common process. Start sends the card data, step and SMS reference
 * as one authorization message, parses the reply into Amount and related fields, asks for
 * confirmation and sets the message type letter. The flow then splits: step index 1 or an amount
 * of 700000 hundredths or more requests a process code, while smaller amounts collect the
 * receiver's identity number, phone and birth date; both paths end in ParseAuthMessages. The
 * letter chosen in UpdateTypeInfos later selects the receipt text and a V-line slot in
 * CreateIDCRecord.
 */
package com.talmeno.asr;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

// MoneyTransferSubMenusEngine alt sınıfı : Para transferi çekim (para çekme) işlemlerini ifade eder
class MTDrawingCash extends MoneyTransferSubMenusEngine{
	
	// Alıcı doğum tarihi sorulması aktif mi
	final boolean ASK_BIRTH_DAY_PROJECT_ACTIVE = true;
	/**
	 * Shown by takeBirthday when eight digits do not form a real date in day-month-year order.
	 */
	final String  DATE_ERROR_MSG = "HATALI GiRiS YAPTINIZ !\nGGAAYYYY FORMATINDA GECERLi\nTARiH GiRiSi YAPINIZ !";
	
	// Alici dogum günü bilgisi
	String  receiverBirthday = "";
	
	// Base sınıf alanlarına bu işleme ait değerler atanıyor
	public MTDrawingCash(){
		// TypeInfoOfLCSMessages starts as M; UpdateTypeInfos later overwrites the entry at the
		// chosen index with the real letter.
		SubMenuStepTexts      = new String[]{"YURT iCi"};		
		TypeInfoOfLCSMessages = new String[]{"M"};
		SEQ_MONEY_TRANSFER    = 8; 
		V_LINE_CODE2_VALUE	  = 3;
	}
	
	// Alt sınıflar bu metot ile kendilerine ait işlemleri yapar
	boolean DoYourJob(){		
		String met="DoYourJob";
		boolean retVal=false;	
		LogMethodNameOnStart(met); 	

		// Short-circuit: the common process runs only after a card number and a sub-menu step were
		// both taken.
		if(TakeMoneyCardNumber()	&&
		   TakeSubMenuStep()		&&
		   DoSomeCommonProcess()
		)
		
			retVal = true;
		
		LogMethodNameOnFinish(met);
		return(retVal);		
	}
	
	// ADIM X (PROCESS INFOS) : Alt işlem kodu için authorization mesajını oluşturur
	private String ProcessCodeAuthMsg(){
		final String prefix = "~";       
    	// Example: process code 4711 gives L~4711~.
    	return new StringBuilder("L")
    		.append(prefix).append(ProcessCode).append(prefix)
    		.toString();
	}
	
	// ADIM X (COMMON INFOS) : TCKN/YKN, alıcı GSM ve alıcı doğum tarihi bilgileri alınır
	private boolean ReceiverInfoProcesses(){
		String met="ReceiverInfoProcesses";
		boolean retVal = false;
		
		try{	
			LogMethodNameOnStart(met); 	
			   
			// Each prompt is shown only if the previous answer was non-empty, so an empty answer
			// stops the chain and the method returns false. The last argument passed to
			// TakeCommonInfos is 11 for the identity prompt and 10 for the phone prompt.
			TCKNInfo           = TakeCommonInfos("İŞLEME DEVAM ETMEK İÇİN\nPARA ÇEKEN KİŞİNİN\nTCKN/YKN BİLGİSİNİN GİRİŞİNİ YAPINIZ. \n ", "TCKN/YKN Bilgisi :", 11);
			if(TCKNInfo.length() > 0){
				ReceiverPhone1 = TakeCommonInfos("ALICI GSM NUMARASINI\nGİRİNİZ :\n( ÖRNEK: 5325551122 ) \n ", "Alici Cep No :", 10);
				if(ReceiverPhone1.length() > 0){
					// With the flag fixed to true the birthday is always requested, and
					// receiverBirthday must be non-empty for the method to succeed.
					if(ASK_BIRTH_DAY_PROJECT_ACTIVE){
						receiverBirthday = takeBirthday("iSLEME DEVAM ETMEK iCiN\nALICININ\nDOGUM TARiHi BiLGiSiNi\nGGAAYYYY FORMATINDA GiRiNiZ.\n( ORNEK : 07101987 )", "Alici Dogum Tarihi :");
						if(receiverBirthday.length() > 0)
							retVal = true;
					}else{
							retVal = true;
					}
				}
			}
			
			LogMethodNameOnFinish(met);
		}		
		catch(Exception ex){
			LogMethodNameOnException(met, ex);
		}
		return(retVal);
	}
	
	// Alıcı dogum günü bilgisi ifadesinin tcp/ip deki karşılığı derleniyor
	private String createBirthdayMsg(){
		String ret = "";
		final String prefix = "~";	
		// Example: receiverBirthday 07101987 gives AT~07101987~, which Start appends after the
		// identity and phone message.
		ret = (new StringBuilder("AT")).append(prefix).append(receiverBirthday).append(prefix).toString();
		return ret;
	}
	
	// Alicinin dogum gunu bilgisi isteniyor GGAAYYYY formatinda
	private String takeBirthday(String screenMsg, String headMsg){
		String met="takeBirthday";
		boolean keepGoingThisLoop 	= true;
		String retVal 				= "";
		int inputMaxLength			= 8;
		
		try{
			LogMethodNameOnStart(met);			   
			
			// Loops until a valid date is entered or key 27 is pressed, in which case an empty
			// string is returned. Key 11 and a failed checkNumberIncludeDot redraw the prompt
			// silently, while any other key except 13 shows an error first.
			while(keepGoingThisLoop){
				MsgDlg dialog = new MsgDlg(screenMsg + " \n "  + "** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **", headMsg);				
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				dialog.show("");
				
				dspLine.init("").show(1);				
				if(input.key == 27){     	
					panel.clearLink("\n iSLEM SONLANDIRILDI !", 1);
		    		keepGoingThisLoop = false;
		    	}else if(input.key == 11)
					continue;			
				else if(input.key != 13)
					panel.clearLink("HATALI GiRiS !!!\nKLAVYEDEN GiRiS SAGLAYINIZ...", 1);		    			
				else if(!GdTndrs.checkNumberIncludeDot())
		    		continue;
				else{
					String inputData = input.pb.trim();						
					ErrorLog(headMsg + " - Girilen Deger : " + inputData);

					// The input must be exactly 8 characters and pass isDateValid; for example,
					// 0710198 fails the length check and 31022000 fails the date check.
					if(inputData.length() == 0)
						panel.clearLink("ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !", 1);
					else if(inputData.length() != inputMaxLength)
						panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + inputMaxLength + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !", 1);
					else if(!this.isDateValid(inputData))
						panel.clearLink(DATE_ERROR_MSG, 1);
					else{
						retVal = inputData;
						keepGoingThisLoop = false;
					}
				}
			}	
			
			LogMethodNameOnFinish(met);		
		}catch(Exception ex){			
			LogMethodNameOnException(met, ex);
		}
		return(retVal);
	}
	
	// Verilen tarihin uygun format ve içerikte olup olmadığı kontrol ediliyor
	private boolean isDateValid(String date) { 
		final String dateFormat = "ddMMyyyy";
		try {
			// parseLong rejects non-numeric text before the date parse. Non-lenient parsing
			// rejects impossible days such as 31 February instead of rolling them into March,
			// while 07101987, 7 October 1987, passes.
			Long.parseLong(date);
			DateFormat df = new SimpleDateFormat(dateFormat);
			df.setLenient(false); 
			df.parse(date); 
			return true;
		} catch (Exception e) {
			return false;
		}
	} 
	
	// İşlemin başladığı metod yani ilk metot
	boolean Start(){        
		String met="Start";
		boolean retVal=false;
		
		try{			
			LogMethodNameOnStart(met);
							
			// Short-circuit: the reply is parsed only after the message was sent. UpdateTypeInfos
			// runs after parsing because it needs the received Amount.
			if(TakeSMSRefNo()	   && 
	           CreateLCSMessages(SMSRefNoAuthMsg(), 0, true)    &&				   			
	           ParseSMSRefNoAuthMsg()							&& 
	      	   DisplaySummary()									&&	
	      	   UpdateTypeInfos()
	      	   )
	      	{			   
				// Amount is in hundredths, so 700000 is 7000.00 TL. From that amount, or for step
				// index 1, a process code is required; below it the receiver's identity, phone and
				// birthday are sent instead. ControlKeySituation("S") is called only on the
				// process-code branch.
				if((ChosenSubMenuStepIndex == 1 || Amount >= 700000)){
					MTProcesses.ControlKeySituation("S");
					
					if(TakeProcessCode()   &&
				       CreateLCSMessages(ProcessCodeAuthMsg(), 3)
					)
						retVal = true;
				}else{
					if(ReceiverInfoProcesses() &&
				       CreateLCSMessages((new StringBuilder(String.valueOf(IdentityAndPhoneAuthMsg())).append(createBirthdayMsg())).toString(), 3))
						retVal = true;
				}
			}			
					
			// ParseAuthMessages runs only when the chosen branch's message was sent, and its
			// result becomes the return value.
			if(retVal)
				retVal = ParseAuthMessages();
									   
			LogMethodNameOnFinish(met);
		}catch(Exception ex){			
			LogMethodNameOnException(met, ex);
		}
		return(retVal);
	}
	
	// SMS referans numarasi için gerekli authorization mesaji derlenir
	private String SMSRefNoAuthMsg(){	
		final String prefix = "~";       
    	// Example for step index 0 and reference 123456: the card info message followed by
    	// Y~1~R~123456~, since the step is sent one-based.
    	return new StringBuilder(String.valueOf(CreateCardNumberInfoMessage()))
    		   .append("Y")
    		   .append(prefix).append(ChosenSubMenuStepIndex + 1).append(prefix)
    		   .append("R")
    		   .append(prefix).append(SMSReferenceNumber).append(prefix)
    		   .toString();
	}
	
	// 7.ADıM (AUTHORIZATION) : SMS referans numarasi için gerekli bilgilerin yorumlamasi
	private boolean ParseSMSRefNoAuthMsg(){
		String met="ParseSMSRefNoAuthMsg";
		boolean keepGoingThisLoop = true;
		boolean retVal = false;
	
		try{
			LogMethodNameOnStart(met);
			
			String[] response = MigEFT.Split(tcpio.pb.trim(), "~");	
			String   tag = "";
		
			// Same tag/value walk as in cancellation: a known tag consumes the next element
			// through ++i, and an unknown one is skipped alone. Only D, C, T and Q are read here.
			for(int i=0; i<response.length; i++){
				try{
				tag = "";
				if(response[i] == null)  continue;
				
				tag = response[i].trim();
				if(tag.length() == 0)   continue;				
				if(tag.equals("D"))   ProcessSituation=response[++i].trim();		
				else if(tag.equals("C"))   CashierMessage=response[++i].trim();				
				else if(tag.equals("T"))   Amount=ParseInt(response[++i].trim());
				else if(tag.equals("Q"))   SetSeqNumber(response[++i].trim());
				}catch(Exception ex){
					LogMethodNameOnException(met, ex);
				}							
			}		
			
			// A zero or negative parsed Amount is refused even when the process situation is
			// accepted.
			if(CheckProcessSituation()){							
				if(Amount <= 0){
			    	panel.clearLink("HATALI TUTAR ! 0 TL iLE\nPARA TRANSFER iSLEMi YAPILAMAZ !", 1);
			    	keepGoingThisLoop = false;	
				}				
				if(keepGoingThisLoop)
				retVal = true;
			}	    
			LogMethodNameOnFinish(met);
		}catch(Exception ex){			
			LogMethodNameOnException(met, ex);
		}
		return(retVal);
	}
	
	// Gönderilen işlem API'sinde kullanacak alt tag harfini güncelliyor
	private boolean UpdateTypeInfos(){
		String met="UpdateTypeInfos";
		boolean retVal=false;
		
		try{			
			LogMethodNameOnStart(met);			
			// For index 0 the letter depends on the parsed Amount: 700000 gives U and 699999 gives
			// A. Index 1 gets Y, and any other index shows an error and returns false.
			switch(ChosenSubMenuStepIndex){
				case 0: 
			  		if(Amount >= 700000)
						TypeInfoOfLCSMessages[ChosenSubMenuStepIndex] = "U";
					else
						TypeInfoOfLCSMessages[ChosenSubMenuStepIndex] = "A";
					retVal = true;
			  		break;
				case 1:
					TypeInfoOfLCSMessages[ChosenSubMenuStepIndex] = "Y";
					retVal = true;
			  		break;
			  	default:
			  		panel.clearLink("HATA ALINDI !\nLUTFEN TEKRAR DENEYiNiZ !", 1);
			  		break;
			}			
			LogMethodNameOnFinish(met);
		}catch(Exception ex){			
			LogMethodNameOnException(met, ex);
		}
		return(retVal);
	}
	
	// Havale-Transfer işlem özetini ekranda gösterir
	private boolean DisplaySummary(){
		String met="DisplaySummary";
		boolean retVal=false;
		
		try{					
	       LogMethodNameOnStart(met);
	     
	       String AuthMessage = new StringBuilder("\n \n \n \n \n")
	                     	   .append(center(" GÖNDERİLEN PARA TUTARI : " + checkValueAndFormat((double)Amount / 100) + " TL", 
	                     			           41, ' '))                                  
	                     	   .toString();
		
	       MenuDlg dlg;    	
	       // Repeats until key 13 confirms or key 11 declines, disposing and redrawing the dialog
	       // on any other key. Key 11 ends the operation and returns false.
	       do{ 	
	    	   dlg = new MenuDlg(AuthMessage, 40); 	       
	    	   input.init(0, 20, 0, 0);	    			      		    			
	    	   panel.display(1, rightFill("ONAYLIYOR MUSUNUZ?",    20, ' '));
	    	   panel.display(2, rightFill("EVET-GİRİS/HAYIR-SİL", 20, ' '));
	    	   dlg.show("");
	    	   if(input.key != 13 && input.key != 11)
	    		   dlg.dispose();
	       }while(input.key != 13 && input.key != 11);	    
	    		    	  
	       dspLine.init("").show(1);
	       dspLine.init("").show(2);
	       dlg.dispose();      	    
	    
	       if(input.key == 13)
	    	   retVal = true;
	       else
	    	   panel.clearLink("\n iSLEM SONLANDIRILDI !", 1);
	    
	       LogMethodNameOnFinish(met);
		}catch(Exception ex){			
			LogMethodNameOnException(met, ex);
		}
	    return(retVal);		
	}
	
	// Makbuz bilgileri dizisi oluşturuluyor
	void InitializeStableInformingText(){
		// The letter set by UpdateTypeInfos chooses the template: Y selects the foreign drawing
		// text, and any other letter selects the domestic text with amount. The template is cloned
		// so that it is not changed through StableInformingText.
		if(TypeInfoOfLCSMessages[ChosenSubMenuStepIndex].equals("Y"))
			StableInformingText = (String[])MTInformingTexts.ForeignDrawingCashText.clone();
		else
			StableInformingText = (String[])MTInformingTexts.DomesticDrawingCashTextWithAmount.clone();		
	}
	
	// I/O Cihazina yazilmak istenen bilgileri hazirlar IDC_write metoduna göderir
	void CreateIDCRecord(){	
		String met="CreateIDCRecord";
	
		try{
			LogMethodNameOnStart(met);
			
			Itmdc.IDC_write('H', 0, 0, "", 0, 0);		
			Itmdc.IDC_write('w', 0, 0, "0" + (ConIo.lck == 1 ? "R" : "S"), 0, 0);		   	   				
			Itmdc.IDC_write('v',V_LINE_CODE2_VALUE,0,MTProcesses.CreateReferenceBarcode(), 0, 0);	
			if(SMSReferenceNumber.length() > 0)
				Itmdc.IDC_write('v',V_LINE_CODE2_VALUE,1,SMSReferenceNumber, 0, 0);
			// The optional values are written only when non-empty, each in its own slot of the V
			// line after the barcode (0) and SMS reference (1).
			if(TCKNInfo.length() > 0)
				Itmdc.IDC_write('v',V_LINE_CODE2_VALUE,2,TCKNInfo, 0, 0);
			if(ReceiverPhone1.length() > 0)
				Itmdc.IDC_write('v',V_LINE_CODE2_VALUE,3,ReceiverPhone1, 0, 0);
			if(ProcessCode.length() > 0){
				String type  = TypeInfoOfLCSMessages[ChosenSubMenuStepIndex];
				// ProcessCode goes to slot 5 for type Y and to slot 4 otherwise.
				int veriline = (type.equals("Y") ? 5 : 4);
				Itmdc.IDC_write('v',V_LINE_CODE2_VALUE,veriline,ProcessCode, 0, 0);
			}
			if(receiverBirthday.length() > 0)
				Itmdc.IDC_write('v',V_LINE_CODE2_VALUE, 9, "        :" + receiverBirthday, 0, 0);
			
			// CARD
			int tranCode_dpt = itm.dpt;
			// itm.dpt is switched to the cashier number only for the card record and restored
			// before the cash and sum records.
			itm.dpt = ctl.ckr_nbr;
			Itmdc.IDC_write('T', 3, 1, "", 1, -Amount);
			itm.dpt = tranCode_dpt;
			// CASH	   	   	
			Itmdc.IDC_write('F', 0, 0, "", 0, -Amount);
			// SUM		   	   	
			String serial_number = new String(FHeader.SerialNumber).trim();
			// Card, cash and sum records all carry -Amount; the sum record also carries the
			// trimmed serial number and CMOSRecord.fZNumber.
			Itmdc.IDC_write(' ', 0, 0, serial_number, CMOSRecord.fZNumber, -Amount);			
		
			LogMethodNameOnFinish(met);
		}
		catch(Exception ex){
			LogMethodNameOnException(met, ex);
		}		
	}
}
