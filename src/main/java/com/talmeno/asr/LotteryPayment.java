/*
 * Runs a lottery prize payout at the register as a cash-outflow step. mainProcess collects the
 * ticket number, the draw date and, in online mode, the ticket type. It then gets the prize amount
 * from a host request or from manual entry, asks the cashier to confirm a summary, and in
 * OtherProcesses prints a pick-up document, opens the drawer and writes journal and IDC records.
 * The steps share state through the instance fields, so they must run in this order, and
 * clearFields resets that state. CashOutflowProcesses.ChosenSubMenuStep.Online selects whether the
 * ticket-type menu, the host amount query and the IDC send are used.
 */
package com.talmeno.asr;

class LotteryPayment  extends ChosenCashOutflowStep {
	/**
	 * Menu entries; the 1-based choice is kept in TicketType as a digit string, and DisplaySummary
	 * maps it back with index minus one.
	 */
	final String TICKET_TYPES[] = { "CEYREK BiLET", "YARIM BiLET",  "TAM BiLET" };	
	
	/**
	 * Empty unless chosen online; DisplaySummary omits the ticket-type line when it is empty, and
	 * the host request sends it after the L tag.
	 */
	String TicketType = "";

	final String GIVE_UP_MESSAGE = "İŞLEMDEN VAZGEÇMEK İÇİN\nSİSTEM ÇIKIŞ TUŞUNA BASILMALIDIR.";
	
	final String DESCRIPTION = "TL NAKiT";
	
	/**
	 * Assigned to tra.code only while OtherProcesses runs, so the journal trailer printed there
	 * carries it in its last field.
	 */
	final int AC_VALUE = 6;
	/**
	 * Serves as the count shown in the journal line body and as a parameter of the 'T' IDC record.
	 */
	final int V_LINE_CODE2_VALUE = 1;
	
	/**
	 * Set by CreateIDCRecord to 4 online and 3 otherwise, then written into the 'v' IDC record.
	 */
	int VLineCode3Value = 0;
	
	String TicketNumber = "";
	String DrawDate = "";
	String AuthCode = "";
	
	/**
	 * Divided by 100.0 for display, so 12550 is formatted from 125.5 and shown with a comma as the
	 * decimal separator.
	 */
	int PrizeAmount = 0;	
	
	
	void clearFields()
	{
		VLineCode3Value = 0;
		
		TicketNumber = "";
		DrawDate = "";
		AuthCode = "";
		
		PrizeAmount = 0;		
		
		// Also resets a static counter on FiscalPrinter, which is state outside this class.
		FiscalPrinter.countTranFileProcess = 0;
		
		TicketType = "";
	}
	
	boolean mainProcess()
	{
		boolean retValue = false;
		
		LogManager.logMethodName('+');

		// Short-circuits at the first false, so a cancel or failure skips the later steps; the
		// amount query needs the three inputs, and printing needs the confirmed amount.
		if(	TakeTicketNumber()
			&&
			TakeDrawDate()
			&&
			TakeTicketType()
			&&
			StartLCSProcesses()
			&&
			DisplaySummary()
			&&
			OtherProcesses()
			)
			retValue = true;
		
		LogManager.logMethodName('-');
		return retValue;	
	}
	
	private boolean TakeTicketType() 
	{
		String methodName = "TakeTicketType";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
		// Offline mode skips the menu, leaving TicketType empty and still succeeding.
		if(CashOutflowProcesses.ChosenSubMenuStep.Online) {
			for(;;) {
				int choose = MigEFT.DisplayAndChooseMenuScreen("BiLET TiPi : ", "SEÇiMiNiZ", TICKET_TYPES);
				// Keys 11 and 27 both cancel on this menu. Any choice outside 1..3 shows the menu
				// again.
				if( input.key == 11 || input.key == 27) {
					ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi !");
					Mnemo.setInfo(99, "\niSLEM SONLANDIRILDI");
					break;
				}
				if( choose >= 1 && choose <= TICKET_TYPES.length ) {
					ErrorLog("Yapilan Secim : " + TICKET_TYPES[choose-1]);
					
					// For example, choosing the second entry stores "2".
					TicketType = "" + choose;
					
					ret = true;
					
					break;
				}
			}
			
		} else {
			ret = true;
		}
			
			LogMethodNameOnFinish(methodName);
		} catch( Exception e ) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;		
	}	
	
	private boolean TakeTicketNumber() 
	{
		try {	
			LogManager.logMethodName('+');

			for( ; ; ) {
				MsgDlg msgDlg = new MsgDlg("\n \n \nBİLETİN ÜZERİNDE YER ALAN BİLET"
											+ "\nNUMARANIZI GİRİP GİRİŞ TUŞUNA BASINIZ." 
											+ "\n \n \n"
											+ GIVE_UP_MESSAGE, "Bilet No !");
				
				input.init(0, 7, 7, 0);
				
				dspLine.init("BİLET NO :").show(1);

				msgDlg.show("");
				
				// On the input screens, key 11 counts like an empty Enter and re-prompts; only key
				// 27 cancels the whole step.
				if( ( (input.key == 13) && input.pb.trim().length() == 0 ) || ( input.key == 11 ) )
				{
					ErrorLog("Bilet No Ekrani Bos Gecilmeye Calisildi !");
					
					panel.clearLink("BİLET NUMARASI GİRİŞİ YAPILMALIDIR YA DA\n"
							+ GIVE_UP_MESSAGE, 1);
					
					input.reset("");
				}
				
				else if ( input.key == 27 ) 
				{
					ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi !"); 
					
					Mnemo.setInfo(99, "\nİŞLEM SONLANDIRILDI");
					
					return false;
				}
				
				else if( input.key == 13 ) 
				{
					String ticketNumber = input.pb.trim();
					
					ErrorLog("Girilen Bilet Numarasi : " + ticketNumber);
					
					// Only trimmed lengths of 6 or 7 are accepted; anything else clears the field
					// and re-prompts.
					if ( ticketNumber.length() != 6 && ticketNumber.length() != 7 ) 
					{
						ErrorLog("Bilet No Uzunlugu 6 veya 7 Hane Girilmedi ! Girilen Uzunluk : " + ticketNumber.length());
						panel.clearLink("BİLET NUMARASI 6 veya 7 HANE GİRİLEBİLİR !\n"
								+ GIVE_UP_MESSAGE, 1);
						input.reset("");
					} 
					else {
						
						// When GdTndrs.checkNumberIncludeDot() returns false, the loop shows the
						// dialog again without storing the number.
						if(GdTndrs.checkNumberIncludeDot()) {
							TicketNumber = ticketNumber;
							
							LogManager.logMethodName('-');
							return true;
						}
					}
				}
			}
		} 
		catch( Exception e ) 
		{
			LogManager.logMethodName('*');
			ErrorLog(e);
			Mnemo.setInfo(99, "\nİŞLEM SONLANDIRILDI");
			return false;
		}
	}
	
	private boolean TakeDrawDate() 
	{
		try {	
			LogManager.logMethodName('+');
			
			for( ; ; ) {
				MsgDlg msgDlg = new MsgDlg("\n \n \nBİLETİN ÜZERİNDE YER ALAN ÇEKİLİŞ"
											+ "\nTARİHİNİ GİRİP GİRİŞ TUŞUNA BASINIZ." 
											+ "\n( ÖRNEK : 07102017 )"
											+ "\n \n \n"
											+ GIVE_UP_MESSAGE, "Çekiliş Tarihi !");
				
				input.init(0, 8, 8, 0);
				
				dspLine.init("ÇEKİLİŞ TARİHİ :").show(1);

				msgDlg.show("");
				
				if( ( (input.key == 13) && input.pb.trim().length() == 0 ) || ( input.key == 11 ) )
				{
					ErrorLog("Cekilis Tarihi Ekrani Bos Gecilmeye Calisildi !");
					
					panel.clearLink("ÇEKİLİŞ TARİHİ GİRİŞİ YAPILMALIDIR YA DA\n"
							+ GIVE_UP_MESSAGE, 1);
					
					input.reset("");
				}
				
				else if ( input.key == 27 ) 
				{
					ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi !"); 
					
					Mnemo.setInfo(99, "\nİŞLEM SONLANDIRILDI");
					
					return false;
				}
				
				else if( input.key == 13 ) 
				{
					String drawDate = input.pb.trim();
					
					ErrorLog("Girilen Bilet Numarasi : " + drawDate);

					// On failure checkDate shows its own message and resets the input, so the loop
					// simply prompts again.
					if( checkDate(drawDate) ) {
						
						if(GdTndrs.checkNumberIncludeDot()) {
							DrawDate = drawDate;
							
							LogManager.logMethodName('-');
							return true;
						}
					}
				}
			}
		} 
		catch( Exception e ) 
		{
			LogManager.logMethodName('*');
			ErrorLog(e);
			Mnemo.setInfo(99, "\nİŞLEM SONLANDIRILDI");
			return false;
		}
	}	
	
	private boolean StartLCSProcesses()
	{
		boolean ret = false;
		try {
			LogManager.logMethodName('+');
			
			if(CashOutflowProcesses.ChosenSubMenuStep.Online)
				ret = TakePrizeAmountOnline();
			
			else
				ret = TakePrizeAmountManuel();
			
			if( ret ) {
				// Rejects a zero or negative amount even when the source reported success; for
				// example, a host reply with no T field leaves PrizeAmount unchanged.
				if( PrizeAmount <= 0 ) {
					Mnemo.setInfo(99, "MiLLi PiYANGO ODEMESi\n"
							+ "TUTAR BILGISI HATASI...\n"
							+ "ISLEMINIZ SONLANDIRILACAKTIR !");
					ret = false;
				}
			}

			LogManager.logMethodName('-');
		}
		catch( Exception e )
		{
			LogManager.logMethodName('*');
			ErrorLog( e );
			Mnemo.setInfo(99, "BİR HATA ALINDI !");
		}
		
		return ret;
	}
	
	private boolean TakePrizeAmountOnline()
	{
		boolean ret = false;

		try {
			LogManager.logMethodName('+');

			String tag = "MLP0";

			final String prefix = "~";

			// Each field is followed by "~". The date is widened to eight digits by adding
			// 20000000 (171007 gives 20171007), and the six-digit time follows it with no
			// separator.
			String data = tag + prefix + editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3) + prefix + editNum(ctl.ckr_nbr, 4) + prefix +
							editNum(ctl.tran, 4) + prefix + editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + prefix;

			// Ticket data goes out as letter tags, each followed by its value: B ticket number, H
			// draw date, L ticket type.
			data += "B" + prefix + TicketNumber + prefix + "H" + prefix + DrawDate + prefix;

			data += "L" + prefix + TicketType + prefix;

			ErrorLog("[REQ] [" + tag + "] : " + data);

			tcpio.init(' ').push(data);

			// A SendReceive result of 1 or more counts as a reply; the reply must also begin with
			// the same tag before it is converted and parsed.
			if( tcpio.SendReceive() >= 1 ) {
				if (tcpio.pb.startsWith(tag)) {
					tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb);
					
					ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);

					String[] spl = MigEFT.Split(tcpio.pb, prefix);

					String processSituation = "";
					String screenMsg = "";

					// The reply is read as tag/value pairs: D status, C screen message, K
					// authorisation code, T prize amount. A recognised tag consumes the next
					// element through ++i. A bad number or a missing value is logged, and scanning
					// goes on, so "MLP0~D~0~T~2500~" gives status "0" and amount 2500.
					for (int i = 0; i < spl.length; ++i) {
						try {
							if (spl[i] != null) {
								String head = spl[i].trim();
								if (head.equals("D"))
									processSituation = spl[++i].trim();
								else if (head.equals("C"))
									screenMsg = spl[++i].trim();
								else if (head.equals("K"))
									AuthCode = spl[++i].trim();
								else if (head.equals("T"))
									PrizeAmount = Integer.parseInt(spl[++i].trim());
							}
						} catch (Exception e) {
							ErrorLog(e);
						}
					}

					// Only status "0" is success; otherwise the host's C text is shown when it is
					// non-empty.
					if (processSituation.equals("0"))
						ret = true;
					else {
						if (screenMsg.length() > 0)
							Mnemo.setInfo(99, screenMsg);
						else
							Mnemo.setInfo(99, "MILLI PIYANGO ODEMESI ICIN\nONAY ALINAMADI !");
					}
				} else
					Mnemo.setInfo(99, "MERKEZDEN HATALI CEVAP ALINDI...\nISLEM SONLANDIRILACAK !");
			} else
				Mnemo.setInfo(99, "MERKEZLE BAGLANTI KURULAMADI...\nISLEM SONLANDIRILACAK !");
			
			LogManager.logMethodName('-');
		}
		catch( Exception e )
		{
			LogManager.logMethodName('*');
			ErrorLog( e );
			Mnemo.setInfo(99, "\nİŞLEM SONLANDIRILDI");
		}
		
		return ret;
	}
	
	private boolean TakePrizeAmountManuel()
	{
		boolean ret = false;

		try {	
			LogManager.logMethodName('+');

			for( ; ; ) {
				MsgDlg msgDlg = new MsgDlg("\n \n \nİKRAMİYE TUTARINI GİRİP, GİRİŞ TUŞUNA"
											+ "\nBASINIZ" 
											+ "\n \n \n"
											+ GIVE_UP_MESSAGE, "Ödenecek Tutar !");
				
				input.init(0, 8, 8, 2);
				
				dspLine.init("ÖDENECEK TUTAR :").show(1);

				msgDlg.show("");
				
				if( ( (input.key == 13) && input.pb.trim().length() == 0 ) || ( input.key == 11 ) )
				{
					ErrorLog("Odenecek Tutar Ekrani Bos Gecilmeye Calisildi !");
					
					panel.clearLink("TUTAR GİRİŞİ YAPILMALIDIR YA DA\n"
							+ GIVE_UP_MESSAGE, 1);
					
					input.reset("");
				}
				
				else if ( input.key == 27 ) 
				{
					ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi !"); 
					
					Mnemo.setInfo(99, "\nİŞLEM SONLANDIRILDI");
					
					break;
				}
				
				else if( input.key == 13 ) 
				{
					// When GdTndrs.checkAmountIncludeDot() returns false, the dialog is shown
					// again.
					if(!GdTndrs.checkAmountIncludeDot()) {
						continue;
					}
					
					String prizeAmt = input.pb.trim();
					
					ErrorLog("Girilen Tutar : " + prizeAmt);
					
					// Non-numeric text makes parseInt throw; the catch below then ends the step
					// with false.
					PrizeAmount = Integer.parseInt(prizeAmt);
					
					ret = true;
					
					break;
				}
			}
			
			LogManager.logMethodName('-');
		}
		catch( Exception e )
		{
			LogManager.logMethodName('*');
			ErrorLog( e );
			Mnemo.setInfo(99, "\nİŞLEM SONLANDIRILDI");
		}
		
		return ret;
	}	
	
	private boolean DisplaySummary()
	{
		LogManager.logMethodName('+');
		
		// Tarih  Formatini sekillendirme islemi (14022017 --> 14/02/2017 )
		String date = DrawDate.substring(0, 2) + "/" + DrawDate.substring(2, 4) + "/" + DrawDate.substring(4, 8);
		
		// Relies on DrawDate having eight characters, which checkDate ensures before it is stored.
		String amount =  GdRegis.checkValueAndFormat(("" + (PrizeAmount/100.0)), '.');
		amount = amount.replace('.', ',');
		
		String AuthMessage = "\n \n \n"
								+  rightFill("        BİLET NO       :   " + TicketNumber, 41, ' ')
								+  rightFill("        ÇEKİLİŞ TARİHİ :   " + date, 41, ' ')
								+  rightFill("        TUTAR          :   " + amount + " TL", 41, ' ');
		
	    // Present only online, where TicketType holds a digit from 1 to 3.
	    if( TicketType.length() > 0 )
	    	AuthMessage += rightFill("        BİLET TİPİ     :   " + TICKET_TYPES[Integer.parseInt(TicketType)-1], 41, ' ');
	        
		// Kullanicinin Onayinin Alinmasi
		MenuDlg dlg;
		// Rebuilds and re-shows the confirmation until key 13 confirms or key 11 declines; other
		// keys dispose the dialog and loop. The last dialog is disposed after the loop.
		for(;;) { 
		    input.init(0, 20, 0, 0);
		    dlg = new MenuDlg(AuthMessage, 40);
			panel.display(1, rightFill("ONAYLIYOR MUSUNUZ?", 20, ' '));
			panel.display(2, rightFill("EVET-GİRİS/HAYIR-SİL", 20, ' '));
			dlg.show("");
			if(input.key==13 || input.key==11) break;
			dlg.dispose();
		}
		dlg.dispose();
		if( input.key == 11 ) {
			ErrorLog("Islem Kasiyer Tarafindan Sonlandirildi !");
			Mnemo.setInfo(99, "\nİŞLEM SONLANDIRILDI");
			return false;
			}
		LogManager.logMethodName('-');
		return true;
	}	
	
	private boolean OtherProcesses()
	{
		LogManager.logMethodName('+');
		
		boolean retValue = false;
		
		// ATB_ActiveTable degisiklikleri yedekleniyor.
		
		int traMode = tra.mode;
		int traCode = tra.code;
		
		// ATB_ActiveTable degisiklikleri yapiliyor.
		
		tra.mode = 0;
		tra.code = AC_VALUE;
		
		// The drawer, journal and IDC steps run only when the fiscal document was printed in full.
		if(PrintDocument("P", 0, 1, PrizeAmount, DESCRIPTION)) {
			DrawerProcess();
		
			CreateJRNRecord();

			CreateIDCRecord();
			
			retValue = true;
		}
		else
			Mnemo.setInfo(99, "BİR HATA ALINDI\nİŞLEM SONLANDIRILDI"); 
		
		// ATB_ActiveTable degisiklikleri geri yukleniyor.
		
		tra.mode = traMode;
		tra.code = traCode;
		
		LogManager.logMethodName('-');
		
		return retValue;
	}
	
	private void SendIDCInfo() 
	{
		
		try {
			LogManager.logMethodName('+');
			
			String IDCInfo = "";
	        int rec = 0;

	        // Reads lTRA records from 1 until read returns 0 or less, skipping those with 'g' at
	        // offset 32. Offset 34 is overwritten with getTraModeForIDCData(). An 'H' record
	        // contributes from offset 0 for length minus 2 characters; every other record
	        // contributes from offset 32 for length minus 34 characters.
	        while (lTRA.read(++rec) > 0) {
	        		if( lTRA.pb.charAt(32) == 'g' )
	        			continue;
	        			
	                lTRA.pb = lTRA.pb.substring(0, 34) + getTraModeForIDCData() + lTRA.pb.substring(35);
	                int sz = lTRA.record.length - 34;
	                String temp = lTRA.pb.substring(32);
	                if (lTRA.pb.charAt(32) == 'H') {
	                    sz = lTRA.record.length - 2;
	                    temp = lTRA.pb;
	                }
	                IDCInfo += temp.substring(0, sz);
	        }
	        
	        String tag = "MLPF";

			final String prefix = "~";

			String data = tag + prefix + IDCInfo + prefix;

			ErrorLog("[REQ] [" + tag + "] : " + data);

			tcpio.init(' ').push(data);
			
			// Sent without waiting for or checking a reply.
			tcpio.Send();
			
			ErrorLog("[RES] [" + tag + "] : " + "Cevap Beklenmedi.");
			
			LogManager.logMethodName('-');
		}
	    catch (Exception e) 
	    {
			LogManager.logMethodName('*');
			ErrorLog( e );
	    }
	}	
	
	private boolean PrintDocument(	String type,
									int currency,
									int count, 
									int amount, 
									String description)
	{
		boolean printOK = false;
		
		try {
			LogManager.logMethodName('+');
			
			// A return of 0 means success. Any other value still attempts a void, in case a
			// document was opened.
			int ret = fpManager.BeginPickUpLoan(type);
			
			if( ret == 0 )
			 { 
				ErrorLog("KASA PARA CIKTI Belgesi Baslatildi.");
				
				ErrorLog("Bilet No ve Cekilis Tarihi Yaziliyor.");
				
				fpManager.PrintRecMessage("BİLET NUMARASI  : " + TicketNumber, true);

				// Tarih Formatini sekillendirme islemi (14022017 --> 14/02/2017 )
				String date = DrawDate.substring(0, 2) + "/" + DrawDate.substring(2, 4) + "/" + DrawDate.substring(4, 8);
				
				fpManager.PrintRecMessage("ÇEKİLİŞ TARİHİ  : " + date, true);
				
				fpManager.PrintRecMessage("", true);
				
				ErrorLog("Bilet No ve Cekilis Tarihi Yazildi.");
				
				// The amount is passed as the integer PrizeAmount in text form.
				ret = fpManager.AddPickUpLoanAmount(currency, count, "" + amount, description);
			
				ErrorLog(  ret == 0 ?
						  "KASA PARA CIKTI Belgesine Tutar Bilgileri Eklendi." :
						  "KASA PARA CIKTI Belgesine Tutar Bilgileri Eklenemedi !"
						  );
				
				// A failed amount voids the document, and printOK stays false whatever the void
				// returns.
				if( ret != 0 ) {
					ret = fpManager.VoidPickUpLoan();
					
					ErrorLog( ret == 0 ?
							  "Acik Olan KASA PARA CIKTI Belgesi Iptal Edildi." :
							  "KASA PARA CIKTI Belgesi Iptal Edilemedi !"
							);
				}
				else {
					ret = fpManager.EndPickUpLoan();
					
					ErrorLog( ret == 0 ?
							"KASA PARA CIKTI Belgesi Sonlandirildi." :
							"KASA PARA CIKTI Belgesi Sonlandirilamadi !"
							);
					
					// True only when begin, add and end all returned 0.
					printOK = ret == 0;
				}
			 }
			else {
				ErrorLog("KASA PARA CIKTI Belgesi Baslatilirken Hata Alindi ! Belge Acildiysa Iptal Edilecek...");
				
				ret = fpManager.VoidPickUpLoan();

				ErrorLog( ret == 0 ?
						  "Acik Olan KASA PARA CIKTI Belgesi Iptal Edildi." :
						  "KASA PARA CIKTI Belgesi Iptal Edilemedi !"
						);
			}
			
			LogManager.logMethodName('-');			  
		}
		catch( Exception e ) {
			LogManager.logMethodName('*');
			ErrorLog("Bir Hata Alindi ! Islem Sonlandirilacak...", e);
		}
		
		return printOK;
	}	
	
	private void DrawerProcess()
	{
	  try {
		  LogManager.logMethodName('+');

		  ErrorLog("Cekmece Aciliyor.");
		  // Errors here are only logged, so OtherProcesses still reports success after a drawer
		  // failure.
		  DevIo.drwPulse(0);
		  ErrorLog("Cekmece Acildi.");
		  ErrorLog("Cekmece Kontrol Ediliyor.");
		  DevIo.drwCheck(options[8]);
		  ErrorLog("Cekmece Kontrol Edildi.");
		  
		  LogManager.logMethodName('-');
	  } catch(Exception e) {
		  LogManager.logMethodName('*');
		  ErrorLog(e);
	  }
	}
	
	private void CreateJRNRecord()
	{
	try {	
		  LogManager.logMethodName('+');

		String amount =  GdRegis.checkValueAndFormat(("" + (PrizeAmount/100.0)), '.');
		amount = amount.replace('.', ',');
		  	
		String head = DESCRIPTION + " ";
		String end = "  *" + amount;
		// Fits the line to 40 columns. With amount "125,50", head "TL NAKiT " and end "  *125,50"
		// are 9 characters each, leaving 22 for the centered " 1 x  *125,50".
		int bodyLength = 40 - head.length() - end.length();
		String body = center(" " + V_LINE_CODE2_VALUE + " x  *" + amount, bodyLength, ' ');
		String data = head + body + end;
		 
		prtLine.init(center("KASA PARA CIKTI", 40, ' ')).book(1);
		prtLine.init("").book(1);
		prtLine.init("BİLET NUMARASI  : " + TicketNumber).book(1);
		
		// Tarih Formatini sekillendirme islemi (14022017 --> 14/02/2017 )
		String date = DrawDate.substring(0, 2) + "/" + DrawDate.substring(2, 4) + "/" + DrawDate.substring(4, 8);
		
		prtLine.init("ÇEKİLİŞ TARİHİ  : " + date).book(1);
		prtLine.init("").book(1);
		prtLine.init(data).book(1);
		prtLine.init(rightFill("", 40, '-')).book(1);
		// "TOPLAM" plus a 34-wide left-filled amount makes 40 columns.
		prtLine.init("TOPLAM" + leftFill("*" + amount, 34, ' ')). book(1);
		prtLine.init(rightFill("", 40, '-')).book(1);
		prtLine.init("").book(1);
		// Trailer line: '*' in the last position, then transaction, store, register and cashier,
		// with date, time and tra.code placed at columns 18, 20, 29 and 38. tra.code is still
		// AC_VALUE here because this runs inside OtherProcesses.
		prtLine.init(trl_line).
		poke(-1, '*');
		prtLine.push(editNum(ctl.tran, 4)).skip().
		push(editNum(ctl.sto_nbr, 4)).skip().
		push(editKey(ctl.reg_nbr, 3)).skip().
		push(editNum(ctl.ckr_nbr, 3)).
		onto(18, '-').
		onto(20, editDate(ctl.date)).
		onto(29, editTime(ctl.time / 100)).
		onto(38, editNum(tra.code, 2)). 
		book(1);

		LogManager.logMethodName('-');
	} catch(Exception e)
		{
		  LogManager.logMethodName('*');
		  ErrorLog(e);
		}
	}

	private void CreateIDCRecord() 
	{
	try {	
		LogManager.logMethodName('+');
	  	
		VLineCode3Value = CashOutflowProcesses.ChosenSubMenuStep.Online ? 4 : 3;
		
	  	// Writes the H, w, v, T, F and serial-number records in this order; SendIDCInfo and
	  	// tblWrite run only after all of them.
	  	Itmdc.IDC_write('H', 0, 0, "", 0, 0L);
	  	
	  	// The 'w' text is "0R" when ConIo.lck is 1, else "0S".
	  	Itmdc.IDC_write('w', 0, 0, "0" + (ConIo.lck == 1 ? "R" : "S"), 0, 0L);
	  	
	  	Itmdc.IDC_write('v', 1, VLineCode3Value, "", 0, 0L);
	  	
	  	int dept = itm.dpt;

	  	// itm.dpt holds the cashier number only for the 'T' write and is then restored.
	  	itm.dpt = ctl.ckr_nbr;
	  	// The prize is written negated in the T, F and final records.
	  	Itmdc.IDC_write('T', 3, V_LINE_CODE2_VALUE, "", 1, -PrizeAmount);
	  	itm.dpt = dept;
	  	
	  	Itmdc.IDC_write('F', 0, 0, "", 0, -PrizeAmount);
	  	
	    String s = new String(FHeader.SerialNumber).trim();
	    
	    Itmdc.IDC_write(' ', 0, 0, s, CMOSRecord.fZNumber, -PrizeAmount);

        if (CashOutflowProcesses.ChosenSubMenuStep.Online)
            SendIDCInfo();
        
	  	tblWrite();
	  	
		LogManager.logMethodName('-');
	} catch(Exception e)
		{
		  LogManager.logMethodName('*');
		  ErrorLog(e);
		}
	}
	
	private boolean checkDate(String drawDate) { 
		
		// Expects DDMMYYYY: for example, "07102017" gives day 7, month 10 and year 2017 and
		// passes. The day is range-checked to 1..31 and the month to 1..12, and the year must
		// exceed 2016. Non-digits make parseInt throw, which is logged and falls through to the
		// error message, the input reset and false.
		if( drawDate.length() == 8 ) {
		
			try {	
				
				int day = Integer.parseInt(drawDate.substring(0, 2));
				int month = Integer.parseInt(drawDate.substring(2, 4));
				int year = Integer.parseInt(drawDate.substring(4, 8));
				
				if(day > 0 && day <= 31 && month > 0 && month <= 12 && year > 2016)
					return true;
			} 
			catch( Exception e ) 
			{
				ErrorLog(" * CheckDate()", e);
			}
		}
		
		ErrorLog("Tarih Format Hatasi !");
		panel.clearLink("FORMAT HATASI ! 8 HANE OLACAK ŞEKİLDE\n" + 
						"VE GGAAYYYY FORMATINDA GİRİŞ YAPINIZ.", 1);
		input.reset("");
		
		return false;
	}

}
