/*
 * Runs a cash-out transaction that is authorised by a barcode. A 17-character barcode is read from
 * the operator. The barcode is sent with store data to a server, whose reply supplies the amount
 * and a new sequence number. If no reply arrives, an amount may be typed in instead when offline
 * work is allowed. After that, a fiscal document is printed, the drawer is opened, journal lines
 * are booked, and item records are written and sent to the server. The fields loanBarcode,
 * loanAmount and isThisOffline carry state between these steps, and clearFields resets them.
 */
package com.talmeno.asr;

import java.awt.Color;

// Kasa Para Cikti
class CoinCashing extends ChosenCashOutflowStep
{
	/**
	 * Appended to both operator prompts, which end only on ESC.
	 */
	final String GIVE_UP_MESSAGE = "iSLEMDEN VAZGECMEK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ.";
	/**
	 * Put into tra.code for the duration of otherProcesses, so the journal trailer shows this
	 * code.
	 */
	final int AC_VALUE = 6;
	/**
	 * Passed as the second argument of both 'v' records written in createIDCRecord.
	 */
	final int V_LINE_CODE2_VALUE = 5;
	final int SEQ_LOAN = 16;
	final int SEQ_PICK_UP = 17;
	/**
	 * Set only by takeLoanBarcode, and only to a value of exactly 17 characters.
	 */
	String loanBarcode = "";
	/**
	 * Comes from the server's "T" field or, offline, from takeAmount; the journal divides it by
	 * 100, so 12345 is booked as 123.45.
	 */
	int loanAmount = 0;
	/**
	 * Chooses the "22" code instead of "21" in the second 'v' record.
	 */
	boolean isThisOffline = false;
	
	@Override
	void clearFields()
	{
		loanBarcode = "";
		loanAmount = 0;
		isThisOffline = false;
		FiscalPrinter.countTranFileProcess = 0;
	}
	
	@Override
	boolean mainProcess()
	{
		String methodName = "mainProcess";
		LogMethodNameOnStart(methodName);
		
		// The && short-circuits, so the server is contacted only after a barcode is read, and
		// nothing is printed unless approval or an offline amount was obtained.
		if(takeLoanBarcode() && startLCSProcesses())
			otherProcesses();
		
		LogMethodNameOnFinish(methodName);
		return true;
	}
	
	/**
	 * Gives true only when offline work is allowed and the operator confirms an amount; a refusal
	 * is shown on the panel.
	 */
	private boolean doOfflineProcesses()
	{
		String methodName = "doOfflineProcesses";
		boolean ret = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			if(CashOutflowProcesses.CCashingOfflineAllowed)
			{
				if(takeAmount())
				{
					isThisOffline = true;
					ret = true;
				}
			}
			else
				panel.clearLink("ONAY ALINAMADI !\n(OFFLiNE iSLEME iZiN YOK !)", 1);
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
			panel.clearLink("BiR HATA ALINDI !\niSLEM SONLANDIRILDI !", 1);
		}
		
		return ret;
	}
	
	private boolean takeAmount()
	{
		String methodName = "takeAmount";
		boolean ret = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			// Repeats until ESC or a confirmed positive amount; an unparsable, zero or unconfirmed
			// entry shows the prompt again.
			while(true)
			{
				MsgDlg msgDlg = new MsgDlg("\n \nKASA PARA GiRDi BELGESiNDEKi\nTUTARI GiRiNiZ..." +
						"\n \n \n" + GIVE_UP_MESSAGE, "Tutar !");
				input.init(0, 8, 8, 2);
				dspLine.init("TUTAR :").show(1); msgDlg.show(""); dspLine.init("").show(1); dspLine.init("").show(2);
				if(input.key == 27) // ESC
				{
					panel.clearLink("iSLEM SONLANDIRILDI !", 1);
					break;
				}
				else if(input.key == 13 && GdTndrs.checkAmountIncludeDot()) // ENTER
				{
					String value = input.pb.trim();
					ErrorLog("Girilen Tutar : " + value);
					int amount = 0;
					// A parse failure leaves amount at 0, so the amount > 0 check rejects it and
					// the loop continues.
					try{amount = Integer.parseInt(value);}catch(Exception e){}
					if(amount > 0)
					{
						// Only a panel result of 2 accepts the amount; any other answer returns to
						// the prompt.
						if(panel.clearLink("GiRDiGiNiZ TUTAR : " + editMoney(0, amount) + " TL." +
								"\nONAYLIYOR MUSUNUZ ?", 3, true, true, Color.green) == 2)
						{
							loanAmount = amount;
							ret = true;
							break;
						}
					}
				}
			}
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
			panel.clearLink("BiR HATA ALINDI !\niSLEM SONLANDIRILDI !", 1);
		}
		
		return ret;
	}
	
	private boolean otherProcesses()
	{
		String methodName = "otherProcesses";
		LogMethodNameOnStart(methodName);
		
		boolean retValue = false;
		// Saves tra.mode and tra.code, which are restored after printing and record writing. This
		// keeps the AC_VALUE override from leaking into later steps.
		int traMode = tra.mode, traCode = tra.code;
		tra.mode = 0;
		tra.code = AC_VALUE;
		if(printDocument("P", 0, 1, loanAmount, "TL NAKiT"))
		{
			// Runs only after the fiscal document ends successfully, in this order: drawer,
			// journal, item records.
			drawerProcess(); createJRNRecord(); createIDCRecord(); 
			retValue = true;
		}
		else
			panel.clearLink("BiR HATA ALINDI !\niSLEM SONLANDIRILDI !", 1);
		tra.mode = traMode;
		tra.code = traCode;
		
		LogMethodNameOnFinish(methodName);
		return retValue;
	}
	
	/**
	 * Opens, fills and ends the document, voiding it if adding the amount fails. It gives true
	 * only when EndPickUpLoan returns 0; the result of a void is only logged.
	 */
	private boolean printDocument(String type, int currency, int count, int amount, String description)
	{
		String methodName = "printDocument";
		boolean printOK = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			int ret = fpManager.BeginPickUpLoan(type);
			if(ret == 0)
			{
				ErrorLog("KASA PARA CIKTI Belgesi Baslatildi.");
				// The amount goes to the printer as a decimal string of the integer, for example
				// "12345".
				ret = fpManager.AddPickUpLoanAmount(currency, count, amount + "", description);
				ErrorLog(ret == 0?"KASA PARA CIKTI Belgesine Tutar Bilgileri Eklendi.":
					"KASA PARA CIKTI Belgesine Tutar Bilgileri Eklenemedi !");
				if(ret != 0)
				{
					ret = fpManager.VoidPickUpLoan();
					ErrorLog(ret == 0?"Acik Olan KASA PARA CIKTI Belgesi Iptal Edildi.":
						"KASA PARA CIKTI Belgesi Iptal Edilemedi !");
				}
				else
				{
					ret = fpManager.EndPickUpLoan();
					ErrorLog(ret == 0?"KASA PARA CIKTI Belgesi Sonlandirildi.":
						"KASA PARA CIKTI Belgesi Sonlandirilamadi !");
					printOK = ret == 0;
				}
			}
			else
			{
				ErrorLog("KASA PARA CIKTI Belgesi Baslatilirken Hata Alindi ! Belge Acildiysa Iptal Edilecek...");
				// Voids even after a failed start, in case the document was opened anyway.
				ret = fpManager.VoidPickUpLoan();
				ErrorLog(ret == 0?"Acik Olan KASA PARA CIKTI Belgesi Iptal Edildi.":
					"KASA PARA CIKTI Belgesi Iptal Edilemedi !");
			}
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
		
		return printOK;
	}
	
	private void createJRNRecord()
	{
		String methodName = "createJRNRecord";
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			// For loanAmount 12345 the value "123.45" is formatted, and its dot is replaced with a
			// comma.
			String amount = GdRegis.checkValueAndFormat((loanAmount/100.0) + "", '.').replace('.', ',');
			String head = "TL NAKiT ";
			String end = "  *" + amount;
			// Sizes the centred middle part so the line is 40 wide; with "123,45" the head is 9
			// and the end is 9, leaving 22.
			int bodyLength = 40 - head.length() - end.length();
			String body = center(" 1 x  *" + amount, bodyLength, ' ');
			String data = head + body + end;
			
			prtLine.init(center("KASA PARA CIKTI", 40, ' ')).book(1);
			prtLine.init("").book(1);
			prtLine.init(data).book(1);
			prtLine.init(rightFill("", 40, '-')).book(1);
			// Six characters of "TOPLAM" plus a 34-wide right-aligned amount also make 40 columns.
			prtLine.init("TOPLAM" + leftFill("*" + amount, 34, ' ')).book(1);
			prtLine.init(rightFill("", 40, '-')).book(1);
			prtLine.init("").book(1);
			
			// Books a trailer line that places the register fields at fixed columns; tra.code here
			// is still AC_VALUE.
			prtLine.init(trl_line).poke(-1, '*');
			prtLine.push(editNum(ctl.tran, 4)).skip().push(editNum(ctl.sto_nbr, 4)).skip().
				push(editKey(ctl.reg_nbr, 3)).skip().push(editNum(ctl.ckr_nbr, 3)).
				onto(18, '-').onto(20, editDate(ctl.date)). onto(29, editTime(ctl.time / 100)).
				onto(38, editNum(tra.code, 2)).book(1);
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}
	
	private void drawerProcess()
	{
		String methodName = "drawerProcess";
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			ErrorLog("Cekmece Aciliyor.");
			DevIo.drwPulse(0);
			ErrorLog("Cekmece Acildi.");
			
			ErrorLog("Cekmece Kontrol Ediliyor.");
			DevIo.drwCheck(options[8]);
			ErrorLog("Cekmece Kontrol Edildi.");
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}
	
	private void createIDCRecord()
	{
		String methodName = "createIDCRecord";
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			String text = "";
			// Writes records in order: 'H', then 'w' carrying "0R" when ConIo.lck is 1 and "0S"
			// otherwise, then the barcode and amount lines.
			Itmdc.IDC_write('H', 0, 0, "", 0, 0);
			Itmdc.IDC_write('w', 0, 0, "0" + (ConIo.lck == 1 ? "R" : "S"), 0, 0);
			text = rightFill(loanBarcode, 35, ' '); // barkod
			Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 9, text, 0, 0);
			// For 12345 online this gives 16 spaces, then ":21+00001-000012345".
			text = leftFill("", 16, ' ') + ":" + (isThisOffline ? "22" : "21") + "+00001" + "-" +
					leftFill(loanAmount + "", 9, '0');
			Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 8, text, 0, 0);
			
			// The 'T' record takes the cashier number through itm.dpt, which is restored right
			// after; each amount from here on is negative.
			int dept = itm.dpt;
			itm.dpt = ctl.ckr_nbr;
			Itmdc.IDC_write('T', 3, 1, "", 1, -loanAmount); // kasiyer
			itm.dpt = dept;
			Itmdc.IDC_write('F', 0, 0, "", 0, -loanAmount);
			String serialNumber = new String(FHeader.SerialNumber).trim();
			Itmdc.IDC_write(' ', 0, 0, serialNumber, CMOSRecord.fZNumber, -loanAmount);
			
			// The records are sent to the server before tblWrite runs.
			sendIDCInfo();
			
			tblWrite();
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}
	
	private void sendIDCInfo()
	{
		String methodName = "sendIDCInfo";
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			String tag, prefix, data, IDCInfo;
			IDCInfo = "";
			int rec, sz;
			rec = 0; tag = "MPAF"; prefix = "~"; 
			// Reads lTRA records from 1 until read returns 0 or less, and skips those with 'g' at
			// position 32.
			while(lTRA.read(++rec) > 0)
				if(lTRA.pb.charAt(32) == 'g')
					continue;
				else
				{
					// Puts getTraModeForIDCData() into position 34 of each kept record.
					lTRA.pb = lTRA.pb.substring(0, 34) + getTraModeForIDCData() + lTRA.pb.substring(35);
					// Other records start at 32 and H records start at 0, but both stop at
					// record.length - 2.
					sz = lTRA.record.length - 34;
					String temp = lTRA.pb.substring(32);
					if(lTRA.pb.charAt(32) == 'H'){sz = lTRA.record.length - 2; temp = lTRA.pb;}
					IDCInfo += temp.substring(0, sz);
				}
			// Fields are separated by "~": store info, then barcode after "B", amount after "T",
			// and the joined records after "Z".
			data = tag + prefix + getStoreInfoMessage() + "B" + prefix + loanBarcode + 
					prefix + "T" + prefix + loanAmount + prefix + "Z" + prefix + IDCInfo + prefix;
			ErrorLog("[REQ] [" + tag + "] : " + data);
			// Send, not SendReceive, so no reply is read and a failure only shows in the log.
			tcpio.init(' ').push(data); tcpio.Send();
			ErrorLog("[RES] [" + tag + "] : Cevap Beklenmedi.");
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}
	
	/**
	 * Both reading and storing use the SEQ_PICK_UP slot.
	 */
	private String getSeqNumber()
	{
		return lSEQ.getSeqNo(SEQ_PICK_UP);
	}
	
	private void setSeqNumber(String seqNo)
	{
		lSEQ.setSeqNo(seqNo.trim(), SEQ_PICK_UP);
	}
	
	private String getStoreInfoMessage()
	{
		String prefix = "~"; 
		// Store is 4 digits, register 3, cashier 4 and transaction 4; the date (plus 20000000) and
		// the time follow as 8 and 6 digits with no separator.
		return editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3) + prefix + 
				editNum(ctl.ckr_nbr, 4) + prefix + editNum(ctl.tran, 4) + prefix + 
				editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + prefix;
	}
	
	/**
	 * Gives true on server approval with a positive amount, or when the offline path succeeds.
	 */
	private boolean startLCSProcesses()
	{
		String methodName = "startLCSProcesses";
		boolean ret = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			String tag = "MPA0", prefix = "~", data, sequenceNumber, processSituation, screenMsg;
			sequenceNumber = getSeqNumber();
			data = tag + prefix + getStoreInfoMessage() + "B" + prefix + loanBarcode + prefix + "Q" + prefix + sequenceNumber + prefix;
			ErrorLog("[REQ] [" + tag + "] : " + data);
			
			tcpio.init(' ').push(data);
			// A result below 1 is treated as no reply, which leads to the offline path.
			if(tcpio.SendReceive() < 1)
			{
				if(doOfflineProcesses())
					ret = true;
			}
			else if(tcpio.pb.startsWith(tag))
			{
				tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb);
				ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);
				// Keys D, C, Q and T are each followed by their value; ++i steps past the value.
				// An error on one pair, for example a key at the end with no value, is logged and
				// the loop goes on.
				String[] response = MigEFT.Split(tcpio.pb, prefix);
				String head;
				processSituation = "";
				screenMsg = "";
				for(int i = 0; i < response.length; i++)
					try
					{
						if(response[i] != null)
						{
							head = response[i].trim();
							if(head.equals("D"))
								processSituation = response[++i].trim();
							else if(head.equals("C"))
								screenMsg = response[++i].trim();
							else if(head.equals("Q"))
								setSeqNumber(response[++i].trim());
							else if(head.equals("T"))
								loanAmount = Integer.parseInt(response[++i].trim());
						}
					}
					catch(Exception e)
					{
						ErrorLog(e);
					}
				// Approval needs D equal to "0" and a positive T. Otherwise the server's C message
				// is shown, or a default refusal.
				if(processSituation.equals("0") && loanAmount > 0)
					ret = true;
				else if(screenMsg.length() > 0)
					panel.clearLink(screenMsg, 1);
				else
					panel.clearLink("PARA BUTUNLEME iSLEMi\niCiN ONAY ALINAMADI !", 1);
		    }
			else
				panel.clearLink("MERKEZDEN HATALI CEVAP ALINDI...\nISLEM SONLANDIRILACAK !", 1);
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
			panel.clearLink("BiR HATA ALINDI !\niSLEM SONLANDIRILDI !", 1);
		}
		
		return ret;
	}
	
	private boolean takeLoanBarcode()
	{
		String methodName = "takeLoanBarcode";
		boolean ret = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			// Repeats until ESC or an entry of exactly 17 characters; shorter entries show an
			// error and prompt again.
			while(true)
			{
				MsgDlg msgDlg = new MsgDlg(
						"\n \niSLEME DEVAM ETMEK iCiN\nKASA PARA GiRDi BELGESiNDEKi\nBARKODU OKUTUNUZ." +
						"\n \n" + GIVE_UP_MESSAGE, "Barkodu Okutunuz !");
				int inputMaxLength = 17;
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init("BARKOD :").show(1);
				// Setting block to false before show lets the prompt close on input.
				msgDlg.block = false; msgDlg.show(""); dspLine.init("").show(1); dspLine.init("").show(2);
				
				if(input.key == 27) // ESC
				{
					panel.clearLink("iSLEM SONLANDIRILDI !", 1);
					break;
				}
				else if(input.key == 20303 || input.key == 13) // barkod okuyucu veya ENTER
				{
					String value = input.pb.trim();
					ErrorLog("Girilen Deger : " + value);
					if(value.length() == inputMaxLength)
					{
						loanBarcode = value;
						ret = true;
						break;
					}
					else
						panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + inputMaxLength +
								" HANE\nOLACAK SEKiLDE GiRiS YAPINIZ !", 1);
				}
			}
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
			panel.clearLink("BiR HATA ALINDI !\niSLEM SONLANDIRILDI !", 1);
		}
		
		return ret;
	}
}
