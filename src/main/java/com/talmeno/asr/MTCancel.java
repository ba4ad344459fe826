/*
 * Cancels a domestic money transfer. Start asks for an SMS reference number and sends it as an
 * authorization message. It then reads the reply fields into the shared base-class state and asks
 * the user to confirm the amount. DoYourJob then runs the common base-class process with sub-menu
 * index 0. On success it shows a reminder to check the commission cancellation and issue a refund.
 * CreateIDCRecord and InitializeStableInformingText read the same state (Amount,
 * SMSReferenceNumber) to write the device record and choose the cancel receipt text.
 */
package com.talmeno.asr;

// MoneyTransferSubMenusEngine alt sınıfı : Yurtiçi para havale-transfer iptal işlemlerini ifade eder
class MTCancel extends MoneyTransferSubMenusEngine{
	
	// Base sınıf alanlarına bu işleme ait değerler atanıyor
	public MTCancel(){
		// The cancel flow has a single message type, so TypeInfoOfLCSMessages holds one entry and
		// only index 0 addresses it. V_LINE_CODE2_VALUE is the first numeric argument of every 'v'
		// record written in CreateIDCRecord.
		TypeInfoOfLCSMessages = new String[]{"I"};
		SEQ_MONEY_TRANSFER 	  = 9; 
		V_LINE_CODE2_VALUE 	  = 4;
	}
	
	// Alt sınıflar bu metot ile kendilerine ait işlemleri yapar
	boolean DoYourJob(){
		String met="DoYourJob";
		boolean retVal=false;	
		LogMethodNameOnStart(met);
		   	     
		// Reset to 0 because the only TypeInfoOfLCSMessages entry is at index 0; no sub-menu step
		// is asked for in cancellation.
		ChosenSubMenuStepIndex = 0;
	   	if(DoSomeCommonProcess())	
			retVal = true;   	
	   	
	   	// The reminder appears only after the common process succeeded; a failed run returns false
	   	// without it.
	   	if(retVal)
	   	panel.clearLink("KOMiSYON UCRETi iPTAL iSLEMiNi\nKONTROL EDiNiZ...\nBU iSLEM iCiN iADE DUZENLEYiNiZ !",1);
	   	
	   	LogMethodNameOnFinish(met);
	   	return(retVal);	
	}
		
	// İşlem iptali bilgilerini ekranda görüntüler
	private boolean DisplaySummary(){		
		String met="DisplaySummary";
		boolean retVal=false;		
		try{		
	   		LogMethodNameOnStart(met);
	   		
	   		// Amount is kept in hundredths, so 12345 is passed to checkValueAndFormat as 123.45;
	   		// both lines are centred to width 41.
	   		String AuthMessage = new StringBuilder("\n \n \n \n \n")
      			.append(center(" İPTAL İŞLEMİ GERÇEKLEŞTİRİLECEK\n",  41, ' '))
	      		.append(center("PARA TUTARI : " 
		    		+ checkValueAndFormat((double)Amount / 100) + " TL     \n", 
		    		41, ' '))       		
		  		.toString();   	
	   	
	   		MenuDlg dlg;    	
	    	// The dialog is rebuilt until key 13 or 11 is pressed; any other key disposes it and
	    	// asks again, so the loop can only end on one of those two keys.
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
	    
    		// Key 13 confirms; the only other way out of the loop is key 11, which ends the
    		// operation with a message and returns false.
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
	
	// 7.ADıM (AUTHORIZATION) : SMS referans numarasi için gerekli bilgilerin yorumlamasi
	private boolean ParseSMSRefNoAuthMsg(){
		String met="ParseSMSRefNoAuthMsg";
		boolean keepGoingThisLoop = true;
		boolean retVal = false;
	
		try{
			LogMethodNameOnStart(met);
			
			// The reply in tcpio.pb is split on '~' and read as tag/value pairs. A known tag
			// consumes the next element through ++i, so the loop resumes after its value, while an
			// unknown tag advances by one element only. A tag in the last position throws an index
			// error, which the inner catch logs before the loop ends.
			String[] response = MigEFT.Split(tcpio.pb.trim(), "~");	
			String   tag = "";
		
			for(int i=0; i<response.length; i++){
				try{
				tag = "";
				if(response[i] == null)  continue;
				
				tag = response[i].trim();
				if(tag.length() == 0)   continue;				
				if(tag.equals("D"))   	   ProcessSituation=response[++i].trim();		
				else if(tag.equals("C"))   CashierMessage=response[++i].trim();				
				else if(tag.equals("T"))   Amount=ParseInt(response[++i].trim());
				else if(tag.equals("E"))   CustomerInfos[0]=response[++i].trim();
				else if(tag.equals("F"))   CustomerInfos[1]=response[++i].trim();
				else if(tag.equals("H"))   CustomerInfos[2]=response[++i].trim();
				else if(tag.equals("J"))   CustomerInfos[3]=response[++i].trim();
				else if(tag.equals("Q"))   SetSeqNumber(response[++i].trim());
				}catch(Exception ex){
					LogMethodNameOnException(met, ex);
				}							
			}
			
			// A zero or negative Amount is refused with a message even when CheckProcessSituation
			// accepts the reply.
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
	
	// SMS referans numarasi için gerekli authorization mesaji derlenir
	private String SMSRefNoAuthMsg(){	
		final String prefix = "~";       
    	// Example: reference 123456 gives R~123456~.
    	return new StringBuilder("R")
    		.append(prefix).append(SMSReferenceNumber).append(prefix)
    		.toString();
	}
	
	// İşlemin başladığı metod yani ilk metot
	boolean Start(){        
		String met="Start";
		boolean retVal=false;
		
		try{			
			LogMethodNameOnStart(met);
			
			MTProcesses.ControlKeySituation("S");
			
			// Short-circuit chain: each step runs only if the one before returned true. The reply
			// is therefore parsed only after CreateLCSMessages succeeded, and the summary shows
			// the Amount just parsed.
			if(TakeSMSRefNo()   &&
	       	   CreateLCSMessages(SMSRefNoAuthMsg(), 3, true)    &&				   				   
	       	   ParseSMSRefNoAuthMsg()	                		&& 				   			   	   	
	       	   DisplaySummary()
			)
	       	   retVal = true;               
			
			LogMethodNameOnFinish(met);
		}catch(Exception ex){			
			LogMethodNameOnException(met, ex);
		}
		return(retVal);
	}
	
	// Makbuz bilgileri dizisi oluşturuluyor
	void InitializeStableInformingText(){
		// The shared template is cloned so that edits to StableInformingText leave
		// MTInformingTexts.CancelText unchanged.
		StableInformingText = (String[])MTInformingTexts.CancelText.clone();
	}
	
	// I/O Cihazina yazilmak istenen bilgileri hazirlar IDC_write metoduna göderir
	void CreateIDCRecord(){	
		String met="CreateIDCRecord";
	
		try{
			LogMethodNameOnStart(met);
			
			Itmdc.IDC_write('H', 0, 0, "", 0, 0);		
			// The 'w' record carries 0R when ConIo.lck is 1 and 0S otherwise.
			Itmdc.IDC_write('w', 0, 0, "0" + (ConIo.lck == 1 ? "R" : "S"), 0, 0);		   	   				
			Itmdc.IDC_write('v',V_LINE_CODE2_VALUE,0,MTProcesses.CreateReferenceBarcode(), 0, 0);	
			if(SMSReferenceNumber.length() > 0)
			Itmdc.IDC_write('v',V_LINE_CODE2_VALUE,1,SMSReferenceNumber, 0, 0);
			
			// CARD
			int tranCode_dpt = itm.dpt;
			// itm.dpt is set to the cashier number only for the card ('T') record and restored
			// right after, so the following records keep the original value.
			itm.dpt = ctl.ckr_nbr;
			Itmdc.IDC_write('T', 3, 1, "", 1, -Amount);
			itm.dpt = tranCode_dpt;
			// CASH	   	   	
			Itmdc.IDC_write('F', 0, 0, "", 0, -Amount);
			// SUM		   	   	
			String serial_number = new String(FHeader.SerialNumber).trim();
			// All three amount records use -Amount, so the cancelled sum is written negated.
			Itmdc.IDC_write(' ', 0, 0, serial_number, CMOSRecord.fZNumber, -Amount);			
		
			LogMethodNameOnFinish(met);
		}
		catch(Exception ex){
			LogMethodNameOnException(met, ex);
		}		
	}
}
