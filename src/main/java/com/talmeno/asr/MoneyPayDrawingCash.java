/*
 * Runs a cash-withdrawal money transfer against a host over tcpio. It takes the card number and a
 * mobile app code, then sends a start message whose reply sets the amount. The cashier confirms
 * the summary, and an approval message is sent, which may trigger one or more OTP rounds. Slips
 * are then printed, and a final result message is sent without waiting for a reply. parseResponse
 * fills shared fields (status, cashier message, amount, slips, agreement numbers) that the other
 * methods read afterwards. The constructor's config line sets retry counts, timeouts and OTP
 * limits.
 */
package com.talmeno.asr;

import java.util.ArrayList;
import java.util.List;

public class MoneyPayDrawingCash extends MoneyTransferSubMenusEngine{
	public MoneyPayDrawingCash(String s)	{
		// Instance field initializers run before this body, so processInfoList and the four
		// ProcessInfo objects already exist when parseLine indexes them.
		parseLine(s);
		SEQ_MONEY_TRANSFER = 28;
		V_LINE_CODE2_VALUE = 3;
	}
	final String NO_CONNECTION_WITH_HQ = "MERKEZLE BAGLANTI SAGLANAMADI !";
	final String NO_AUTH_IN_TIME = "TANIMLI SURE iCERiSiNDE\nCEVAP ALINAMADI !";
	final String NO_AUTH_FROM_HQ = "MERKEZDEN ONAY ALINAMADI !";
	/**
	 * ProcessInfo constructors append themselves here in declaration order: start=0, auth=1,
	 * OTP=2, final=3. parseLine relies on this order.
	 */
	ArrayList<ProcessInfo> processInfoList = new ArrayList();
	ProcessInfo startMsg = new ProcessInfo("MMP0"),
				authMsg = new ProcessInfo("MMP1"),
				OTPMsg = new ProcessInfo("MMP2"),
				finalMsg = new ProcessInfo("MMPF");

	int errorCode = 0;
	String processSituation="", 
		   cashierMessage ="";
	int amount = 0;
	List<String> slipInfo = new ArrayList(), 
				 agreementNumber = new ArrayList();
	int OTPLength = 4;
	int OTPTryAgainCount = 3;
	String mobileAppCode = "";
	String OTPCode = "";
	int triedOTPCodeCount = 0;
	
	/**
	 * Called at the start of every parse so values from an earlier reply never carry over. The
	 * lists are replaced rather than cleared.
	 */
	private void clearLCSVariables()
	{
		errorCode = 0;
		processSituation = "";
		cashierMessage = "";
		amount = 0;
		slipInfo = new ArrayList();
		agreementNumber = new ArrayList();
	}
	
	class ProcessInfo
	{
		public ProcessInfo(String lmh) {
			this.lcsMessageHeader = lmh;
			processInfoList.add(this);
		}
		String lcsMessageHeader = "";
		int lcsTryAgainCount = 1; 
		int timeout = 0;
	}

	/**
	 * Layout: two digits of OTP retries, two digits of OTP length, then up to three four-character
	 * groups (two digits of retries, two of timeout seconds) for the start, auth and OTP messages.
	 * For example, "0306"+"0210"+"0105" gives 3 OTP tries, a 6-digit OTP, start 2 tries/10s and
	 * auth 1 try/5s. Zero or non-numeric parts keep the defaults, and finalMsg is never
	 * configured.
	 */
	private void parseLine(String s)
	{
		String methodName = "parseLine";
		try	{
			int i = 0;
			try { int value = Integer.parseInt(s.substring(i, i + 2)); if(value>0) OTPTryAgainCount = value; } catch(Exception e) {}
			try { int value = Integer.parseInt(s.substring(i + 2, i + 4)); if(value>0) OTPLength = value; } catch(Exception e) {}
			i = 4;
			int index = 0;
			// A group is read only if all four of its characters are present. A trailing partial
			// group is ignored.
			while(i<=s.length()-4 && index<3)
			{
				ProcessInfo pi = processInfoList.get(index++);
				try { int value = Integer.parseInt(s.substring(i, i + 2)); if(value>0) pi.lcsTryAgainCount = value; } catch(Exception e) {}
				try { int value = Integer.parseInt(s.substring(i + 2, i + 4)); if(value>0) pi.timeout = value; } catch(Exception e) {}
				i += 4;
			}
		}
		catch(Exception e)
		{        
            LogMethodNameOnException(methodName, e);
		}         
	}
	
	boolean DoYourJob()
	{
		String methodName = "DoYourJob";
		boolean ret = false;
		LogMethodNameOnStart(methodName);
		
		// Nothing is sent to the host unless both the card number and the app code were entered.
		if( TakeMoneyCardNumber() && takeMobileAppCode())
		{
			if( sendRequest(startMsg,"") ) //basla mesaji gonder basarili ise;
			{
				if( amount > 0 ) //LCS'ye 0 Tutar Gitmez!.
				{
					if( displaySummary() )
					{
						Amount = amount;
						// The nested if has no braces, so OtherProcesses runs only when the
						// approval request succeeded.
						if( sendRequest(authMsg, createAuthMsg()) ) //onay mesaji gonder basarili ise
						if( OtherProcesses() ) //diger islemler basarili ise,
						{
							printSlips();
							ret = true;
						}
					}
					else errorCode = 5;
				}
				else
				{
					panel.clearLink("HATALI TUTAR !\n0 TL iLE PARA TRANSFER\niSLEMi YAPILAMAZ !", 1);
					errorCode = 4;
				}
			}
			
			if(ret) ctl.tran = ctl.tran==1?9999:ctl.tran-1;
			//Sonuc bilgisi LCS'ye gitsin :
			sendRequest(finalMsg,createProcessSuccessMsg() + createIDCInfoMsg()); //işlem sonuc mesajı gönder.
			if(ret) ctl.tran = ctl.tran==9999?1:ctl.tran+1;
		}
		
		LogMethodNameOnFinish(methodName);
		return ret;
	}
	
	boolean Start()
	{
		return false;
	}
	
	void InitializeStableInformingText()
	{}
	
	void CreateIDCRecord()
	{
		String methodName = "CreateIDCRecord";
		try
		{
			LogMethodNameOnStart(methodName);
			//Başlık :
			Itmdc.IDC_write('H', 0, 0, "", 0, 0L);

			// Writes "0R" when ConIo.lck is 1, and "0S" otherwise.
			Itmdc.IDC_write('w', 0, 0, "0" + (ConIo.lck == 1 ? "R" : "S"), 0, 0L);

			//Referans Numarası ve Uygulama Kodu :
			Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 6, MTProcesses.CreateReferenceBarcode(), 0, 0L);
			Itmdc.IDC_write('v', V_LINE_CODE2_VALUE, 7, mobileAppCode, 0, 0L);

			//Sözleşme Numarası
			int index = 0;
			// The slot index wraps modulo 10, so an 11th agreement number reuses slot 0.
			for(String agNo : agreementNumber)
				writeAgreementNoToIDC(agNo, 9, 2, index++ % 10);

			//Toplam Tutar Bilgisi :
			int dept = itm.dpt;
			// dpt is swapped to the cashier number only for the T record, then restored so later
			// item handling is unaffected. The amount is written negated.
			itm.dpt = ctl.ckr_nbr;
			Itmdc.IDC_write('T', 3, 1, "", 1, -Amount);
			itm.dpt = dept;
			Itmdc.IDC_write('F', 0, 0, "", 0, -Amount);

			//Seri numarasi ve Z numarasi :
			String s = new String(FHeader.SerialNumber).trim();
			Itmdc.IDC_write(' ', 0, 0, s, CMOSRecord.fZNumber, -Amount);
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}
	
	
	private boolean takeMobileAppCode()
	{
		mobileAppCode = takeCommonInfos("İŞLEME DEVAM ETMEK İÇİN\nMOBİL UYGULAMA İLE ÜRETİLMİŞ OLAN\n"
				+ "\"ÜRETİLEN KOD BİLGİSİNİN\"\n"
				+ "GİRİŞİNİ YAPINIZ. \n ", "Üretilen Kod :");
		// An empty entry makes DoYourJob stop before any request is sent.
		return mobileAppCode.length() > 0 ;
	}
	
	private boolean sendRequest(ProcessInfo pi, String message)
	{
		String methodName = "sendRequest";
		boolean ret = false;
		try
		{
			LogMethodNameOnStart(methodName);
			String tempMsg="", prefix = "~", tag="";
			int count = 0, tryAgain=1, timeout = 0;
			boolean aboutTimeout = false, increaseSeqNo=false, checkOTP=false, finalMsg=false;
			tag = pi.lcsMessageHeader;
			tryAgain = pi.lcsTryAgainCount;
			timeout = pi.timeout;
			finalMsg = tag.endsWith("F");
			increaseSeqNo = tag.endsWith("0");
			checkOTP = !tag.endsWith("0"); //onay kodu islemi sadece basla mesajinda yapilmasin.
			while( true )
			{
				// When attempts are exhausted, errorCode 1 means the last attempt could not
				// connect. Otherwise it is 3, for example after repeated "pending" replies.
				if( ++count > tryAgain )
				{
					ErrorLog("Islem Tekrar Deneme Limiti Dolmustur, Hata Verilecek !");
					String screenMsg = aboutTimeout ? NO_CONNECTION_WITH_HQ : NO_AUTH_IN_TIME;
					errorCode = aboutTimeout ? 1 : 3;
					panel.clearLink(screenMsg, 1);
					break;
				}
				if( count>1 )
				{
					// The wait of timeout seconds happens only before the second and later
					// attempts. With timeout 0 the retries are immediate.
					try { Thread.sleep(timeout*1000); }
					catch(Exception e)
					{
						ErrorLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
						ErrorLog(e);
					}
				}

				tempMsg = tag + prefix + createPreMessage(finalMsg) + message + createSeqNumberMsg(increaseSeqNo);
				increaseSeqNo = false;
				// Guarantees a trailing separator so the split below yields complete fields.
				if( ! tempMsg.endsWith(prefix) ) tempMsg += prefix;

				String[] t2 = MigEFT.Split(tempMsg, prefix);
				String t2s = "";
				for(int i=0; i<t2.length;i++)
					if(t2[i]!=null)
					{
						t2s += t2[i] + prefix;
						// A 16-character card value is logged as its first 6 and last 4
						// characters, so "1234567890123456" becomes "123456******3456". Other
						// lengths are logged as they are.
						if(t2[i].equals("M")) //kart numarasi varsa maskele
						{
							String temp=t2[i+1].trim();
							if(temp.length()==16)
							{
								t2s += temp.substring(0, 6)+"******"+ temp.substring(12, 16) + prefix;
								i++;
							}
						}
						else if(t2[i].equals("O") && i + 1 < t2.length) //onay kodunu loglama
						{
							t2s += "****" + prefix;
							i++;
						}
					}

				ErrorLog("[REQ] [" + tag + "] : " + t2s);
				tcpio.init(' ').push(tempMsg);
				aboutTimeout = false;

				// The final message is only sent, never read, and always counts as success once it
				// is pushed.
				if(finalMsg)
			{
					ret=true;
					tcpio.Send();
					ErrorLog("[RES] [" + tag + "] : Cevap Beklenmedi.");
					break;
				}
				// A failed connection uses up an attempt and marks the next limit error as a
				// connection error.
				if( tcpio.SendReceive() < 1)
				{
					ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
					aboutTimeout = true;
					continue;
				}
				tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
				ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);
				// A mismatched tag ends the request as not approved.
				if(!tcpio.pb.startsWith(tag))
				{
					ErrorLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !");
					panel.clearLink(NO_AUTH_FROM_HQ, 1);
					errorCode = 2;
					break;
				}
				// Status codes: "0" means approved; "2" means pending and retries, using up an
				// attempt; "3" asks for an OTP, which is not honoured for the start message. Any
				// other status shows the host's cashier message or a default text, with errorCode
				// 2.
				parseResponse();
				if(processSituation.equals("0")) { ret = true; break; } //onay verilmis, cikis verelim bu metoddan.
				if(processSituation.equals("2")) { continue; } //istek beklemede, tekrar denenecek.
				if(checkOTP && processSituation.equals("3")) 
				{
					// OTPCodeProcesses calls sendRequest again for the OTP message, which may
					// answer "3" once more. This recursion ends when triedOTPCodeCount reaches
					// OTPTryAgainCount.
					if( OTPCodeProcesses() )
						ret = true;
					break; //onay kodu islemi sonucu ile donelim.
				}
				String screenMsg = ((cashierMessage.length()>0)? cashierMessage : "ONAY ALINAMADI !");
				panel.clearLink(screenMsg, 1);
				errorCode = 2;
				break;
			}
			LogMethodNameOnFinish(methodName);     
			return ret;
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
			// An exception becomes errorCode 2 unless a more specific code was already set.
			if(!ret && errorCode == 0) errorCode = 2;
		} 
		return ret;
	}
	
	private void parseResponse()
	{
		String methodName = "parseResponse";
		try
		{
			LogMethodNameOnStart(methodName);
			clearLCSVariables();
			String[] response = MigEFT.Split( tcpio.pb, "~");
			String tag="";
			for(int i=0; i<response.length;i++)
			{
				try 
				{
					if(response[i] == null ) continue;
					if( (tag = response[i].trim()).length() == 0 ) continue;

					// Each tag is followed by its value, and ++i consumes that value. A tag in the
					// last position throws, and the inner catch skips it.
					if(tag.equals("D")) processSituation = response[++i].trim();
					else if(tag.equals("C")) cashierMessage = response[++i].trim();
					else if(tag.equals("Q")) SetSeqNumber(response[++i].trim());
					else if(tag.equals("T"))
					{
						int value;
						try { value = Integer.parseInt(response[++i].trim()); } catch(Exception e) { value = 0;}
						// Non-numeric or negative amounts become 0, which DoYourJob rejects with
						// errorCode 4.
						amount = value>0?value:0;
					}
					else if(tag.equals("S")) slipInfo.add(response[++i].trim());
					else if(tag.equals("F")) agreementNumber.add(response[++i].trim());
				}
				catch(Exception e2){}
			}
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}
	
	private boolean OTPCodeProcesses()
	{
		boolean ret = false;
		// With OTPTryAgainCount 3, entries 1 to 3 are allowed, and a fourth "3" reply gives
		// errorCode 7. From the second entry onward the prompt starts with the wrong-entry header.
		if( triedOTPCodeCount < OTPTryAgainCount)
		{
			ErrorLog("Onay Kodu Alma Islemi Tekrardan (" + ((triedOTPCodeCount++) + 1) + ".Kez) Denenecek.");
			if( takeOTPCode( (triedOTPCodeCount>1 ? "HATALI GİRİŞ YAPTINIZ !\n" : "")) )
			{
				if(sendRequest(OTPMsg, createOTPMsg()))
					ret = true;
			}
			else errorCode = 6;
		}
		else
		{
			panel.clearLink("OTP GiRiS HAKKI DOLDU !", 1);
			errorCode = 7;
		}
		return ret;
	}

	private boolean takeOTPCode(String errorHeader)
	{
		OTPCode = takeCommonInfos(errorHeader + "İŞLEME DEVAM ETMEK İÇİN\nCEP TELEFONUNA İLETİLEN ONAY KODUNUN\n"
				+ "GİRİŞİNİ YAPINIZ. \n ", "Onay Kodu :", true, OTPLength);
		return OTPCode.length() > 0;
	}
	
	private String createPreMessage(boolean finalMsg)
	{
		// The final message omits the app code field. All other messages carry it.
		return createStoreInfoMsg() + CreateCardNumberInfoMessage() + createCashierIDMsg() + (finalMsg?"":createMobileAppCodeMsg());
	}
	
	private String createStoreInfoMsg()
	{
		String prefix = "~";
		return editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3) + prefix + editNum(ctl.ckr_nbr, 3) + prefix + editNum(ctl.tran, 4) + prefix +
			editNum(20000000+ctl.date, 8) + editNum(ctl.time, 6) + prefix;
	}
	
	private String createCashierIDMsg()
	{
		String prefix = "~";
		// The cashier record is read first so that pers belongs to the current cashier.
		lCTL.read(ctl.ckr, -1);
		return "K" + prefix + lCTL.pers + prefix;
	}
	
	private String createMobileAppCodeMsg()
	{
		String prefix = "~";
		return "R" + prefix + mobileAppCode + prefix;
	}
	
	private String createSeqNumberMsg(boolean increaseSeqNo)
	{
		String prefix = "~";
		return "Q" + prefix + GetSeqNumber(increaseSeqNo) + prefix;
	}
	
	private String createAuthMsg()
	{
		String prefix = "~";
		return "E" + prefix + "1" + prefix;
	}
	
	private String createOTPMsg()
	{
		String prefix = "~";
		return "O" + prefix + OTPCode + prefix;
	}
	
	private String createProcessSuccessMsg()
	{
		String prefix = "~";
		return "D" + prefix + errorCode + prefix;
	}
	
	private String createIDCInfoMsg()
	{
		String prefix = "~";
		// The Z field is added only when no error was recorded.
		return (errorCode==0?"Z" + prefix + MTProcesses.IDCInfo + prefix:"");
	}

	private boolean displaySummary()
	{
		String methodName = "displaySummary";
		boolean ret = false;
		try
		{
			LogMethodNameOnStart(methodName);
			String AuthMessage = "\n \n \n \n \n";
			// amount is in hundredths, so 12550 is passed as 125.5 for formatting.
			AuthMessage += center(" ÇEKİLEBİLİR PARA TUTARI : " + checkValueAndFormat((double) amount/100) + " TL", 41, ' ');
			MenuDlg dlg;
			do
			{
				dlg = new MenuDlg(AuthMessage, 40);
				input.init(0, 20, 0, 0);

				panel.display(1, rightFill("ONAYLIYOR MUSUNUZ?", 20, ' '));
				panel.display(2, rightFill("EVET-GİRİS/HAYIR-SİL", 20, ' '));  
				dlg.show("");
				// Keys other than 13 (confirm) and 11 (cancel, shown as SİL) discard the dialog
				// and rebuild it.
				if(input.key != 13 && input.key != 11)
					dlg.dispose();
			}
			while(input.key != 13 && input.key != 11);
			dspLine.init("").show(1);
			dspLine.init("").show(2);
			dlg.dispose();  

			if(input.key == 13) ret = true;
			else
				panel.clearLink("\n iSLEM SONLANDIRILDI !", 1);//Onaylamadi
			LogMethodNameOnFinish(methodName);
			return ret;
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		} 
		return ret;
	}
	
	private void printSlips()
	{
		String methodName = "printSlips";
		try 
		{
			if(slipInfo.size()==0) return;
			LogMethodNameOnStart(methodName);
			String tempMessage="";
			int count=0, i=0;
			for( int j=0; j< slipInfo.size(); j++)
			{
				tempMessage = slipInfo.get(j);
				if(tempMessage.trim().length() == 0) continue;
				fpManager.BeginNonFiscalReceipt();
				prtLine.init("").type(3);
				// Each slip is cut into 40-character lines: 95 characters gives ceil(2.375)=3
				// lines of 40, 40 and 15.
				count = (int)Math.ceil((double)tempMessage.length()/40);
				String[] lines = new String[count];
				for(i=0; i<count; i++)
				{
					if(i == count-1) lines[i] = tempMessage.substring(i*40, tempMessage.length());
					else lines[i] = tempMessage.substring(i*40, (i+1)*40);
				}
				for(i=0; i<lines.length; i++) prtLine.init(lines[i]).type(3);
				prtLine.init("").type(3);

				// The trailer prints the previous transaction number with the same 1-to-9999 wrap,
				// because printing happens before the final message's decrement.
				prtLine.init(trl_line).poke(-1, '*').
				push(editNum(ctl.tran==1 ? 9999 : (ctl.tran-1), 4)).skip().
				push(editNum(ctl.sto_nbr, 4)).skip().
				push(editKey(ctl.reg_nbr, 3)).skip().
				push(editNum(ctl.ckr_nbr, 3)).onto(18, '-').
				onto(20, editDate(ctl.date)).
				onto(29, editTime(ctl.time/100)).
				onto(38, editNum(6, 2)).type(3);
				fpManager.closeTransaction();
			}
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}
}
