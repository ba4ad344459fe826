/*
 * Runs a payment step for one tender against a remote server: configuration lines fill per-message
 * settings, then tilde-separated requests are sent and tagged replies are parsed into shared
 * fields (errorCode, processSituation, cashierMessage, amount, slipInfo). takePayment starts a
 * chain in which sendRequest may call askAmount and then send MED1, and a process code 2 leads to
 * OTP entry and a MED2 request. Every request carries hediyemoAmount, which askAmount sets.
 * connectionType is assigned here only in logParameterInfo, so that must run before any request.
 * After a successful payment, updatePaymentInfo keeps the slips and sends the closing MEDF
 * message, and printSlips prints the kept slips.
 */
package com.talmeno.asr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HediyemoNewFlow extends Basis
{
    final boolean PROJECT_ACTIVE = true;
    
    /**
     * Set only by an MDAK line in parseLine and read by isActive, so the flow stays off until such
     * a line carries '1'.
     */
    boolean PARAMETERS_OK = false;
		
	// Parametreler ParamEx Formatinda, 4+1=5 Karakter : MEDx=Mesaj Islemleri, OTPH=OTP Alma Kodu, MDAK=Yeni Modeli Aktif Mi
	final List<String> PARAMETER_TAGS = Arrays.asList("MED0", "OTPH", "MDAK");
	
	/**
	 * sendRequest reads the last header character: only a header ending in "0" may turn process
	 * code 3 into the amount prompt.
	 */
	ProcessInfo paymentSituationQuery = new ProcessInfo("MED0");
	
	ProcessInfo balanceQuery = new ProcessInfo("MED1");
	
	ProcessInfo OTPQuery = new ProcessInfo("MED2");
	
	/**
	 * Ending in "F" makes sendRequest add the D/errorCode field and send once without waiting for
	 * a reply; parseLine never configures it, so it keeps one attempt and a zero timeout.
	 */
	ProcessInfo finalSituationQuery = new ProcessInfo("MEDF");
	
	final String INTERRUPTED = "\n iSLEM SONLANDIRILDI !";
	
	final String GIVE_UP_MESSAGE = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
	
	final String NO_CONNECTION_WITH_HQ = "MERKEZLE BAGLANTI SAGLANAMADI !"; 
		
	final String NO_AUTH_FROM_HQ = "MERKEZDEN ONAY ALINAMADI !"; 
			
	final String EMPTY_ENTRY_ERROR = "ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !";
	
	final String KEYBOARD_ENTRY_ALLOWED = "HATALI GiRiS !!!\nKLAVYEDEN GiRiS SAGLAYINIZ...";

	final String BALANCE_ERROR = "BAKiYE BiLGiSi HATALI !";
	
	final String ZERO_AMOUNT_ERROR = "HATALI TUTAR !\n0 TL iLE iSLEM YAPILAMAZ !";
	
	// 0-Basarili, 1-Baglanti Hatasi, 2-Onay Alinamadi, 3-Kalan Tutar Hatasi, 4-Iptal, 5-Bakiye Hatasi, 6-Onay Kodu Girisinden Iptal, 7-Onay Kodu Giris Hakki Doldu, 8-Merkezden Onay Alinamadi, 9-Odeme Kontrolu Hatali
	int errorCode = 0;
	
	/**
	 * Holds the D value of the last parsed reply: "0" completes, "2" asks for an OTP, and "3"
	 * after MED0 asks for an amount.
	 */
	String processSituation = "";
	
	String cashierMessage = "";
	
	/**
	 * Balance from the B field, in hundredths as formatNumeric shows, and never negative.
	 */
	int amount = 0;
	
	List<String> slipInfo = new ArrayList<String>();
	
	/**
	 * Stays null until logParameterInfo picks tcpio or eftio.
	 */
	TcpIo connectionType = null;
	
	/**
	 * Maximum number of OTP prompts, counted by triedOTPCodeCount, which only clearFieldsTemp
	 * resets.
	 */
	int OTPTryAgainCount = 3;
	
	int OTPLength = 4;
	
	String enteredOTP = "";
	
	int triedOTPCodeCount = 0;

	/**
	 * Outlives clearFieldsTemp and clearLCSVariables, so slips survive the closing message; only
	 * clearFields and printSlips empty it.
	 */
	List<String> slipInfosForPrint = new ArrayList<String>();
	
    protected boolean isActive()
    {
        if (PARAMETERS_OK)
            return true;
        else
            return false;
    }
    
    class ProcessInfo
    {

        public ProcessInfo(String header) {
            lcsMessageHeader = header;
        }

        String lcsMessageHeader = "";

        /**
         * Number of send attempts per request, at least 1 when parsed.
         */
        int lcsTryAgainCount = 1;

        /**
         * Seconds slept before each retry; the first attempt never waits.
         */
        int timeout = 0;
    }
	
	//  Yeni akis degiskenleri sifirlaniyor.
    protected void clearFields()
    {
		// Unlike clearFieldsTemp, this also drops slips not yet printed.
		slipInfosForPrint = new ArrayList<String>();
		
		clearFieldsTemp();
	}
	
	//  Yeni akis degiskenleri sifirlaniyor.
    private void clearFieldsTemp()
    {
		enteredOTP = "";
		
		triedOTPCodeCount = 0;
		
		clearLCSVariables();
	}
	
	//  Sunucudan alinan cevaba gore yeni akis degiskenleri sifirlaniyor.
    private void clearLCSVariables()
    {		
		errorCode = 0;
		
		processSituation = "";
		
		cashierMessage = "";
		
		amount = 0;
		
		slipInfo = new ArrayList<String>();
	}

    //  Parametre ekranindan alinan bilgiler yeni akis parametrelerine islenir.
    protected void parseLine(String line)
    {
		try
		{
			// Layout is key in chars 0-3, index in char 4, char 5 skipped, then two 2-digit
			// numbers in chars 6-9; "MED1 0330" gives balanceQuery 3 tries and a 30-second
			// timeout. A line shorter than five chars throws and is ignored.
			String key = line.substring(0, 4);
			String index = line.substring(4, 5);
			
			if (key.equals("MED0"))
			{
				int tryCount = 1;
				try
				{
					// A short or non-numeric field keeps the default of one attempt.
					tryCount = Integer.parseInt(line.substring(6, 8));
					
					if (tryCount<=0)
						tryCount = 1;
				}
				catch(Exception ex)
				{}		
				
				int timeout = 0;
				try
				{
					timeout = Integer.parseInt(line.substring(8, 10));
					
					// Negative values fall back to 0, meaning retries happen with no pause.
					if (timeout<=0)
						timeout = 0;
				}
				catch(Exception ex)
				{}		
				
				if (index.equals("0"))
				{
					paymentSituationQuery.lcsTryAgainCount = tryCount;
					
					paymentSituationQuery.timeout = timeout;
				}
				else if (index.equals("1"))
				{
					balanceQuery.lcsTryAgainCount = tryCount;
					
					balanceQuery.timeout = timeout;
				}
				else if (index.equals("2"))
				{
					OTPQuery.lcsTryAgainCount = tryCount;
					
					OTPQuery.timeout = timeout;
				}
			}
			else if (key.equals("OTPH") && index.equals("0"))
			{
				// OTP defaults are three prompts of four digits, kept when a field is missing,
				// non-numeric or not positive.
				int tryCount = 3;
				try
				{
					tryCount = Integer.parseInt(line.substring(6, 8));
					
					if (tryCount<=0)
						tryCount = 3;
				}
				catch(Exception ex)
				{}		
				
				int length = 4;
				try
				{
					length = Integer.parseInt(line.substring(8, 10));
					
					if (length <= 0)
						length = 4;
				}
				catch(Exception ex)
				{}		
				
				OTPTryAgainCount = tryCount;
				
				OTPLength = length;
			}
			else if (key.equals("MDAK") && index.equals("0"))
			{
				// Any char other than '1' at position 6 disables the flow; a line too short to
				// have one throws and leaves the flag unchanged.
				PARAMETERS_OK = line.substring(6, 7).equals("1");
			}
		}
		catch (Exception ex)
		{}
	}
	
	//  Parametre ekranindan alinan bilgiler loglanir.
    protected void logParameterInfo()
    {
		try
		{
			ErrorLog("Dijital Alisveris Kodu Projesi - Yeni Akis Aktif mi : " + (isActive() ? "EVET" : "HAYIR"));
			
			if (isActive())
			{
				// isLcs "9" routes requests through tcpio and anything else through eftio,
				// matching the LCS/EPS label logged below.
				connectionType = epsTenders.isLcs.equals("9") ? tcpio : eftio;
				
				String text  = "\n\t  >>  Yeni Akis Parametre Bilgileri  ";
					   text += "\n\t\t * MED0 Mesaji - Tekrar Deneme : " + leftFill(paymentSituationQuery.lcsTryAgainCount + "", 2, ' ') + ", Timeout : " + leftFill(paymentSituationQuery.timeout + "", 4, ' ') + ".";
					   text += "\n\t\t * MED1 Mesaji - Tekrar Deneme : " + leftFill(balanceQuery.lcsTryAgainCount + "", 2, ' ') + ", Timeout : " + leftFill(balanceQuery.timeout + "", 4, ' ') + ".";
					   text += "\n\t\t * MED2 Mesaji - Tekrar Deneme : " + leftFill(OTPQuery.lcsTryAgainCount + "", 2, ' ') + ", Timeout : " + leftFill(OTPQuery.timeout + "", 4, ' ') + ".";
					   text += "\n";  
					   text += "\n\t\t * OTP Uzunluk : " + OTPLength + ", OTP Tekrar Deneme : " + OTPTryAgainCount + ".";
					   text += "\n\t\t * Sorgular Icin Nereye Gidilecek : " + (epsTenders.isLcs.equals("9") ? "LCS" : "EPS") + ".";
					   text += "\n\t  <<  Yeni Akis Parametre Bilgileri  ";
					   
				ErrorLog(text);
			}
		}
		catch (Exception ex)
		{}
	}
    
	protected boolean sendRequest(ProcessInfo pi)
	{
		return sendRequest(pi, "");
	}
	
	//  Sunucuya mesaj gonderilir.
	private boolean sendRequest(ProcessInfo pi, String message)
	{
		final String methodName = "sendRequest";
		
		boolean ret = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			String prefix = "~";
			
			// Each pass rebuilds the whole message. Only a failed SendReceive loops again; any
			// reply, a final send or running out of attempts leaves the loop.
			for (int count = 1; ; ++count)
			{
				String tag = pi.lcsMessageHeader;
				
				int tryAgain = pi.lcsTryAgainCount;
				
				int timeout = pi.timeout;
				
				boolean askAmount = tag.endsWith("0");
				
				boolean finalMsg = tag.endsWith("F");
				
				// With lcsTryAgainCount 3, attempts 1-3 are made and count 4 ends with errorCode
				// 1.
				if (count>tryAgain)
				{
					panel.clearLink(NO_CONNECTION_WITH_HQ, 1);
					
					errorCode = 1;
					
					break;
				}
				
				if (count>1)
				{
					try
					{
						// Timeout is in seconds, so 30 sleeps 30000 ms.
						Thread.sleep(timeout * 1000);
					}
					catch (Exception ex)
					{
						ErrorLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
						
						ErrorLog(ex);
					}
				}
				
				// The message is the header, store fields, M card field, K/T payment fields, the
				// optional D field, then any extra fields such as the O/OTP pair.
				String data = tag + prefix + createPreMessage(finalMsg) + message;
				
				if (!data.endsWith(prefix))
					data += prefix;
				
				String[] request = MigEFT.Split(data, prefix);
				
				String log = "";
				
				// Builds the log copy field by field; only a 16-character value after M is masked,
				// for example 1234567890123456 is logged as 123456******3456, and ++j skips the
				// raw value.
				for (int j = 0; j<request.length; j++)
				{
					if (request[j] == null)
						continue;
					
					log = log + request[j] + prefix;
					
					if (request[j].equals("M"))//Degiskenin degeri M ise karsisinda kart numarasi vardir.
					{
						String cardNumber = request[j + 1].trim();
						
						if (cardNumber.length() == 16)
						{
							log = log + cardNumber.substring(0, 6) + "******" + cardNumber.substring(12, 16) + prefix;
							
							++j;
						}
					}
				}
				
				ErrorLog("[REQ] [" + tag + "] : " + log);
				
				connectionType.init(' ').push(data);
				
				// The closing message does not wait for a reply and counts as success;
				// clearFieldsTemp then resets the OTP and reply fields but not slipInfosForPrint.
				if (finalMsg)
				{
					ret = true;
					
					connectionType.Send();
					
					ErrorLog("[RES] [" + tag + "] : Cevap Beklenmedi.");
					
					clearFieldsTemp();
					
					break;
				}
				
				if (connectionType.SendReceive() < 1)
				{
					ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
				}
				else
				{
					// The reply is normalized and trimmed before the header check, so leading
					// spaces cannot fail it.
					connectionType.pb = DevIo.reverse_tr_cusdisplay(connectionType.pb).trim();
					
					ErrorLog("[RES] [" + tag + "] : " + connectionType.pb);
					
					// A reply for another header ends the request with errorCode 8 and no retry.
					if (!connectionType.pb.startsWith(tag))
					{
						panel.clearLink(NO_AUTH_FROM_HQ, 1);
						
						errorCode = 8;
						
						break;
					}
					
					parseResponse();//Gelen mesaj parçalanir.
					
					if (processSituation.equals("0"))//Prosess kodu sifir ise tamamlandi demektir.
					{
						ret = true;
					}
					else if (processSituation.equals("2"))
					{
						// tryOTPCodeAgain prompts for an OTP and sends MED2 through sendRequest. A
						// further code 2 comes back here, bounded by OTPTryAgainCount because
						// triedOTPCodeCount keeps counting.
						if (tryOTPCodeAgain())
						{
							ret = true;
						}
					}
					else if (askAmount && processSituation.equals("3"))//MED0 isleminden sonra Prosess kod 3 gelirse odenecek tutar sorulur
					{
						// The amount prompt needs a positive B balance; on success askAmount's
						// hediyemoAmount is sent in a MED1 request, whose own reply decides the
						// result.
						if (amount > 0)
						{
							if (askAmount())
							{
								if (sendRequest(balanceQuery)) 
								{
									ret = true;
								}
							}
						}
						else
						{
							panel.clearLink(BALANCE_ERROR, 1);
							
							errorCode = 5;
						}
						
						break;
					}
					else
					{
						// Any other code, including 3 on a header not ending in "0", shows the
						// server's C message or a default and sets errorCode 2.
						String screenMsg = "ONAY ALINAMADI !";
						
						if (cashierMessage.length() > 0)
							screenMsg = cashierMessage;
						
						panel.clearLink(screenMsg, 1);
						
						errorCode = 2;
					}
					
					break;
				}
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception ex)
		{
			LogMethodNameOnException(methodName, ex);
		}
		
		return ret;
	}
	
	//  Tahsilat tutarini kasiyere sorar.
	private boolean askAmount()
	{
		final String methodName = "askAmount";
		
		boolean ret = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			// Repeats the prompt until ESC (errorCode 4) or an accepted amount. Empty, zero,
			// non-numeric and too-large entries show a message and prompt again.
			while (true)
			{
				String screen  = "\nALISVERiS TUTARI : " + formatNumeric(tra.bal) + " TL\n";
					   screen += "iLETiLEN BAKiYE : " + formatNumeric(amount) + " TL\n";
					   screen += "iSLEME DEVAM ETMEK iCiN ODEME YAPILMASI\n";
					   screen += "iSTENEN TUTAR BiLGiSiNiN\nGiRiSiNi SAGLAYINIZ.\n";
					   screen += GIVE_UP_MESSAGE;
				
				MsgDlg msgDlg = new MsgDlg(screen, "Tutar !");
				
				input.init(0, 8, 8, 2);
				
				dspLine.init("TUTAR :").show(1);
				
				msgDlg.show("");
				
				dspLine.init("").show(1);
				
				dspLine.init("").show(2);
				
				if (input.key == 27) //ESC !!!
				{
					panel.clearLink(INTERRUPTED, 1);
					
					errorCode = 4;
					
					break;
				}
				
				if (input.key == 13)
				{
					if (input.pb.trim().length() == 0)
					{
						panel.clearLink(EMPTY_ENTRY_ERROR, 1);
					}           
					else if (GdTndrs.checkAmountIncludeDot())
					{
						ErrorLog("Girilen Tutar : " + input.pb.trim());
						
						int enteredAmount = 0;
						
						try
						{
							// A value that does not parse stays 0 and is reported as a zero
							// amount.
							enteredAmount = Integer.parseInt(input.pb.trim());
						}
						catch (Exception ex)
						{}
						
						if (enteredAmount <= 0)
						{
							panel.clearLink(ZERO_AMOUNT_ERROR, 1);
							
							continue;
						}
						
                        // The limit is the smaller of the remaining document balance and the
                        // server balance: with tra.bal -5000 and amount 3000 the limit is 3000, so
                        // 3500 is rejected and 2500 accepted.
                        long payableMaxAmount = Math.abs(tra.bal) <= amount ? Math.abs(tra.bal) : amount;
                        
						if (enteredAmount <= payableMaxAmount)
						{
							ret = true;
							
							// From here hediyemoAmount goes into the K/T fields of every later
							// request and is checked again in OTPCodeProcesses and takePayment.
							hediyemoAmount = enteredAmount;
							
							break;
						}
						else
						{
							String screenMsg  = "ODENEBiLECEK MAKSiMUM TUTAR : " + formatNumeric (payableMaxAmount) + " TL,\n";
								   screenMsg += "ODEME TUTARI : " + formatNumeric (enteredAmount) + " TL'DiR.\n";
								   screenMsg += "ODEME HATASI - ODEME TUTARI BUYUK OLAMAZ !";
							
							panel.clearLink(screenMsg, 1);
						}
					}
				}
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception ex)
		{
			LogMethodNameOnException(methodName, ex);
			
			panel.clearLink("BiR HATA ALINDI !\niSLEM SONLANDIRILDI !", 1);
		}
		
		return ret;
	}
	
	private String formatNumeric(long value)
	{
		// Sign is dropped and the value divided by 100, so -12345 becomes "123.45" before
		// formatting, and dots become commas.
		return GdRegis.checkValueAndFormat (Math.abs(value) / 100.0 + "", '.').replace('.', ',');
	}
	
	//  Gelen cevap analiz edilir.
	private void parseResponse()
	{
		final String methodName = "parseResponse";
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			// Resetting first means a reply with no D field leaves processSituation empty, which
			// sendRequest treats as a refusal.
			clearLCSVariables();
			
			String prefix = "~";
			
			String[] response = MigEFT.Split(connectionType.pb, prefix);
			
			// Each known tag is followed by its value, which ++i consumes; unknown fields are
			// skipped one at a time, and a tag with no value throws and is caught per field.
			for (int i = 0; i<response.length; i++)
			{
				try
				{
					String tag = "";
					
					if ((response[i] == null) || ((tag = response[i].trim()).length() == 0))
						continue;
					
					if (tag.equals("D"))//Islem sonucunu verir
					{
						processSituation = response[++i].trim();
					}
					else if (tag.equals("C"))//Kasiyere yansitilacak bilgi mesajini verir
					{
						cashierMessage = response[++i].trim();
					}
					else if (tag.equals("S"))//Yazdirilacak diger slip 
					{
						slipInfo.add(response[++i].trim());
					}
					else if (tag.equals("B"))//Kullanilabilir bakiye
					{
						int value = 0;
						
						try
						{
							value = Integer.parseInt(response[++i].trim());
						}
						catch (Exception ex)
						{}
						
						// Non-numeric or negative balances become 0, which sendRequest rejects
						// with errorCode 5.
						amount= value>0 ? value : 0;
					}
				}
				catch (Exception ex)
				{}
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception ex)
		{
			LogMethodNameOnException(methodName, ex);
		}
	}

	private boolean tryOTPCodeAgain()
	{
		boolean ret = false;
		
		// triedOTPCodeCount is increased in takeOTPCode, so with three allowed prompts the fourth
		// code 2 ends with errorCode 7.
		if (triedOTPCodeCount < OTPTryAgainCount)
		{
			ErrorLog("Onay Kodu Alma Islemi Tekrardan (" + (triedOTPCodeCount+1) + ".Kez) Denenecek.");
			
			if (OTPCodeProcesses())
			{
				ret = true;
			}
		}
		else
		{
			panel.clearLink("OTP GiRiS HAKKI DOLDU !", 1);
			
			errorCode = 7;
		}
		
		return ret;
	}
	
	private boolean OTPCodeProcesses()
	{
		boolean ret = false;
		
		if (takeOTPCode())
		{
			if (sendRequest(OTPQuery, enteredOTPInfo()))
			{
				// After the MED2 request succeeds, the amount is checked again against the
				// document balance, giving errorCode 3 if larger.
				if (Math.abs(hediyemoAmount) > Math.abs(tra.bal))
				{
					String screenMsg  = "BELGE KALAN TUTAR : " + formatNumeric(tra.bal) + " TL,\n";
						   screenMsg += "ODEME TUTARI : " + formatNumeric(hediyemoAmount) + " TL'DiR. ODEME HATASI !";
						   screenMsg += "ODEME TUTARI, KALAN TUTARDAN BUYUK OLAMAZ !";
					
					panel.clearLink(screenMsg, 1);
					
					errorCode = 3;
				}
				else
				{
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	private boolean takeOTPCode()
	{
		final String methodName = "takeOTPCode";
		
		boolean ret = false;
		
		// Counted before the prompt, so a cancelled entry still uses one try, and later prompts
		// open with a wrong-entry heading.
		++triedOTPCodeCount;
		
		try
		{
			String screenMsg = (triedOTPCodeCount > 1 ? "HATALI GiRiS YAPTINIZ !\n" : "") + "iSLEME DEVAM ETMEK iCiN\nCEP TELEFONUNA iLETiLEN ONAY KODUNUN\nGiRiSiNi YAPINIZ. \n ";
			
			String headMsg = "Onay Kodu :";
			
			int length = OTPLength;
			
			LogMethodNameOnStart(methodName);
			
			while (true)
			{
				MsgDlg msgDlg = new MsgDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				
				input.init(0, length, length, 0);
				
				dspLine.init(headMsg).show(1);
				
				msgDlg.show("");
				
				dspLine.init("").show(1);
				
				// controlScreenInput gives -2 for ESC, 0 for an accepted key that passes the
				// number check, and -1 otherwise.
				int retScreen = controlScreenInput();
				
				if (retScreen == -2)// ESC tusuna basildi.
				{
					errorCode = 6;
					
					break;
				}
				
				if (retScreen == -1)
					continue;
				
				if (input.pb.trim().length() == 0)
					panel.clearLink(EMPTY_ENTRY_ERROR, 1);
				else if ((input.key == 20303) || (input.key == 19789))
					panel.clearLink(KEYBOARD_ENTRY_ALLOWED, 1);
				else
				{
					String value = input.pb.trim();
					
					ErrorLog(headMsg + " - Girilen Deger : " + value);
					
					// The entry must have exactly OTPLength chars: with 4, "123" is rejected and
					// "1234" kept in enteredOTP for the O field.
					if (value.length() != length)
						panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + length + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !", 1);
					else
					{
						ret = true;
						
						enteredOTP = value;
						
						break;
					}
				}
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception ex)
		{
			LogMethodNameOnException(methodName, ex);
		}
		
		return ret;
	}
	
	private int controlScreenInput()
	{
		final String methodName = "controlScreenInput";
		
		int ret = -1;
		
		try
		{
			// Key 11 returns -1 with no message, so the prompt simply reopens.
			if (input.key != 11)
			{
				if (input.key == 27) //ESC !!!
				{
					panel.clearLink(INTERRUPTED, 1);
					
					ret = -2;
				}
				else if ((input.key == 13) || (input.key == 20303) || (input.key == 19789))
				{
					if (GdTndrs.checkNumberIncludeDot())
					{
						ret = 0;
					}
				}
				else
					panel.clearLink("HATALI GiRiS !\nTEKRAR DENEYiNiZ...", 1);
			}
		}
		catch (Exception ex)
		{
			LogMethodNameOnException(methodName, ex);
		}
		
		return ret;
	}
	
	//  LCS icin gerekli olan bilgiler alinir.
	private String createPreMessage(boolean finalMsg)
	{
		return createStoreInfoMsg() + createCustomerCardInfoMessage() + createAuthInfoMessage() + (finalMsg ? createFinalMessage() : "");
	}
	
	private String createStoreInfoMsg()
	{
		String prefix = "~";
		
		// The date (offset by 20000000) and time share one field with no tilde between them,
		// giving 14 digits.
		return editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3) + prefix + editNum(ctl.ckr_nbr, 3) + prefix + editNum(ctl.tran, 4) + prefix + editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + prefix;
	}
	
	private String createCustomerCardInfoMessage()
    {
		String prefix = "~";
       
		// An absent customer or empty raw number sends an empty M value; v2v is applied only when
		// encrypted is set.
		String cardNumber = (cus != null && cus.rawnumber != null && cus.rawnumber.length() > 0) ? (encrypted ? v2v(cus.rawnumber) : cus.rawnumber) : "";

		return "M" + prefix + cardNumber + prefix;
    }
	
	private String createAuthInfoMessage()
	{
		String prefix = "~";
		
		// Amounts are sent as absolute values, so refund signs never reach the server.
		return "K" + prefix + hediyemoCardID + prefix + "T" + prefix + getTenderNo() + prefix + Math.abs(tra.amt) + prefix + Math.abs(tra.bal) + prefix + Math.abs(hediyemoAmount) + prefix;
	}
	
	private String getTenderNo()
	{
		String value = "";
		
		int tndNo = 0;				
		
		// With a tender option the result has three digits: tnd 5 and option 203 give 5*10+3 =
		// "053"; without one, tnd 5 gives "05".
		if (itm.tr_iTenderOption > 0) 
		{
			tndNo = (itm.tnd * 10) + ((int)(itm.tr_iTenderOption % 100));
			
			value = leftFill(tndNo + "", 3, '0');
		}
		else
		{
			tndNo = itm.tnd;
			
			value = leftFill(tndNo + "", 2, '0');
		}
		
		return value;
	}
	
	private String createFinalMessage()
	{
		String prefix = "~";
		
		return "D" + prefix + errorCode + prefix;		
	}
	
	private String enteredOTPInfo()
	{
		String prefix = "~";
		
		return "O" + prefix + enteredOTP + prefix;
	}

	//  Belge kalan tutar ve tahsilat icin limit kontrolleri yapilir, yeni akis islemleri tamamlanir.
	protected boolean takePayment()
	{
		final String methodName = "SanalHediyeCeki/Dijital Alisveris Kodu Yeni Odeme Akisi - takePayment";
		
		boolean ret = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			// True only when the MED0 chain ends in success, after any amount prompt and OTP
			// entry.
			if (sendRequest(paymentSituationQuery))
			{
				if (Math.abs(hediyemoAmount) > Math.abs(tra.bal))
				{
					String screenMsg  = "ODENEBiLECEK MAKSiMUM TUTAR : " + formatNumeric(tra.bal) + " TL,\n";
						   screenMsg += "ODEME TUTARI : " + formatNumeric(hediyemoAmount) + " TL'DiR.\n";
						   screenMsg += "ODEME HATASI - ODEME TUTARI BUYUK OLAMAZ !";
					
					panel.clearLink(screenMsg, 1);
					
					errorCode = 3;
				}
				else if (paymentControl.paymentControl(itm.tnd, itm.tr_iTenderOption, hediyemoAmount, false) > 0)
				{
					errorCode = 9;
				}
				else
				{
					// Only an accepted payment writes the amount into both itm.amt and itm.pos.
					itm.amt = itm.pos = hediyemoAmount;
					
					ret = true;
				}
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception ex)
		{
			LogMethodNameOnException(methodName, ex);
		}
		
		return ret;
	}

	//  Slip bilgileri yazdirilmak uzere saklanir ve kapanis mesaji gonderilir.
	protected void updatePaymentInfo()
	{
		// Slips are copied before the closing send, because that send clears slipInfo through
		// clearFieldsTemp.
		for (String slip : slipInfo)
			slipInfosForPrint.add(slip);
		
		sendRequest(finalSituationQuery); 
	}
	
	//  Makbuz yazdirilir.
	protected void printSlips()
	{
		final String methodName = "printSlips";
		
		try
		{
			if (slipInfosForPrint.size() == 0)
				return;
			
			LogMethodNameOnStart(methodName);
				
			for (int j = 0; j < slipInfosForPrint.size(); j++)
			{
				String tempMessage = slipInfosForPrint.get(j);
				
				if (tempMessage.trim().length() == 0)
					continue;
				
				// Each non-blank slip is printed as its own non-fiscal receipt framed by blank
				// lines.
				fpManager.BeginNonFiscalReceipt();
				
				prtLine.init("").type(3);
				
				// Slips are cut into 40-char lines, so a 95-char slip gives ceil(2.375) = 3 lines:
				// chars 0-40, 40-80 and 80-95.
				int count = (int)Math.ceil(tempMessage.length() / 40.0);
				
				String[] lines = new String[count];
				
				for (int lineIndex = 0; lineIndex < count; lineIndex++)
				{
					if (lineIndex == (count - 1))
						lines[lineIndex] = tempMessage.substring(lineIndex * 40, tempMessage.length());
					else
						lines[lineIndex] = tempMessage.substring(lineIndex * 40, (lineIndex + 1) * 40);
				}
				
				for (int lineIndex = 0; lineIndex < lines.length; lineIndex++)
					prtLine.init(lines[lineIndex]).type(3);
					
				prtLine.init("").type(3);
				
				fpManager.closeTransaction();
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception ex)
		{
			LogMethodNameOnException(methodName, ex);
		}
		
		// Reached after printing or after an exception, so the same slips are not printed twice.
		slipInfosForPrint = new ArrayList<String>();
	}
}
