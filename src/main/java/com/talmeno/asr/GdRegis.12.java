package com.talmeno.asr;

// This file is one excerpt of a larger class. It holds the final part of the class, which runs the
// money club card enrollment: it prompts for the card number and a phone number, sends the
// registration request, and maps the reply to a result code.
class GdRegis extends Action {
	
	public int applyMoneyVisaCard(){
		String mClubCardNo = "";
		String telNo = "";
		
		boolean controlKeyboard = false;
		
		while(true) {
					
			// Set after a rejected card entry, so the info message shows before the prompt is
			// shown again.
			if(controlKeyboard)
			{
				panel.clearLink(Mnemo.getInfo(5),1);
				controlKeyboard=false;
			}
			
			CardNoDlg cusdlg = new CardNoDlg();
			
			input.reset("");
			input.init(0, 16, 0, 0);
			cusdlg.panel.display(1, LinIo.rightFill("MONEY CLUB CARD", 20, ' '));
			cusdlg.block=false;
			cusdlg.show("");
			if(input.key == 13 && input.pb.length()!=0){
				controlKeyboard = true;
			} 
	
			// a card number typed and confirmed with enter is not taken; ask again
			if(input.key ==13 && input.pb.length()!=0)
				continue;
			
			mClubCardNo = input.pb;
			break;
		}
	
	while(true) {
		
		// Waits about one second (10 × 100 ms) before the phone prompt.
		for (int k = 0; k < 10; k++)
        {
            try { Thread.sleep(100); }
            catch (Exception e) { }
        }
		
		CardNoDlg cusdlg = new CardNoDlg();
		CardNoDlg.panel.display(1, LinIo.rightFill("TEL NO GiRiNiZ", 20, ' '));
		cusdlg.setInformation("örnek : 05551234567");
		input.reset("");
		input.init(0, 16, 0, 0);
		cusdlg.block=true;
		cusdlg.show("");
		
		// any other key just shows the prompt again
		if(input.key != 11 && input.key != 13 && input.key != 27 && input.key != 19532
				&& input.key != 19789 && input.key != 20303)
			continue;
		
		// Only enter with exactly 11 characters starting "05" is accepted, as in 05551234567.
		if(input.key ==13&&input.pb.length()==11&&input.pb.startsWith("05")){
			ErrorLog("money bonus basvuru tel no:" + input.pb);
			telNo = input.pb;
			break;
		}
		else if(input.key == 27)
		{
			Mnemo.setInfo(99, "iSLEM iPTAL EDiLDi");
			return 99;
			
		}
		else{
			panel.clearLink("HATALI TEL NO",1);
			continue;
		}
			
				
	}
	
	String UfsayMessage = "";
	
	try{
	    
		// The date gets a "20" prefix.
		UfsayMessage = "MVB0~" + (encrypted ? v2v(mClubCardNo) : mClubCardNo) + "~" + telNo + "~"
				+ FmtIo.editNum(ctl.sto_nbr, 4) + "~" + FmtIo.editKey(ctl.reg_nbr, 3) + "~"
				+ FmtIo.editNum(ctl.tran, 4) + "~" + FmtIo.editNum(ctl.ckr_nbr, 3) + "~"
				+ "20" + editNum(ctl.date, 6) + editNum(ctl.time, 6) + "~"
				+ lCTL.pers + "~";
		UfsayMessage += "E~";
	}
	catch(Exception e)
	{ErrorLog("MVB0:" + e.getMessage());}
	
	int rc = 0;
	ErrorLog("MVB0 send:" + UfsayMessage);
	
	// rc starts at 0, so the first pass sends without prompting; after a failure the prompt's
	// answer 1 cancels, and any other answer resends.
	do {
		tcpio.init("");
		tcpio.push(UfsayMessage);
		
		// after a failed send ask the operator whether to retry
		if (rc < 0)
			rc = panel.clearLink("LCS HATASI,TEKRAR DENE ", 3);
		if (rc == 1)
			break;
		
		rc = tcpio.SendReceive();
	} while (rc < 0);
	
	dspLine.init("").show(1);
	ErrorLog("MVB0 recieve:" + tcpio.pb);
	
	if(rc ==1)
	{
		panel.clearLink("iSLEM iPTAL EDiLDi",1);
		return 99;
	}
	
	if (tcpio.pb.startsWith("MVB0")) {
		try {			
			// Field 1 is the status, "1" or "0"; a non-empty field 2 replaces the default text.
			// Any exception here returns 7, and every other outcome returns 99.
			String answer[] =MigEFT.Split(tcpio.pb, '~');
			if(answer[1].equals("1"))
			{
				if (answer[2] != null && !answer[2].equals("")) {					
					Mnemo.setInfo(99, answer[2]);
					return 99;
				} else {					
					Mnemo.setInfo(99, "iSLEM ONAYLANDI");
					return 99;
				}
			}
			else if(answer[1].equals("0") && answer[2] != null && !answer[2].equals(""))
			{
				Mnemo.setInfo(99, answer[2]);
				return 99;
			}
			else
			{				
				Mnemo.setInfo(99, "iSLEM iPTAL EDiLDi");
				return 99;
			}
		} catch (Exception e) {
			ErrorLog(e.getMessage());
			return 7;
		}
	}
	else {
		Mnemo.setInfo(99, "LCS: HATALI MESAJ");
		return 99;
	}
	}
}
