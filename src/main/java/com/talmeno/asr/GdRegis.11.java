package com.talmeno.asr;

import com.talmeno.eftpos.D10Pos;
import java.math.BigInteger;
import java.util.Vector;

// This class is a subclass of Action.
// The functions beginning with action triggers the buttons on the gui.
class GdRegis extends Action {

	String bonus3="";

	// Starts the customer entry; some specs run document copy, card change
	// and bonus display instead.
	int action0 ( int spec )
	{
		// Spec 3 uses sub-state 2 and every other spec uses 1. The value is checked through
		// sc_value and then kept in tra.spf2.
		int flg = (spec == 3) ? 2 : 1;	//actual sub-state

		// Belge kopyasi yazdirma
		if ( spec == 119 )
		{
			com.talmeno.asr.PrintDocumentCopy printDocumentCopy = new com.talmeno.asr.PrintDocumentCopy();
			int ret = printDocumentCopy.printCopy();
			if( ret == 0 )
				GdTrans.tra_clear();
			return ret;
		}
		
		// Kart degisimi
		if ( spec == 18 )
		{
			processCardChange(spec);
			GdTrans.tra_clear();
			return 0;
		}
	
		// Bonus bilgisinin goruntulenmesi
		if ( spec == 90 )
		{
			BonusOku(spec);
			gui.display(1,bonus3);
			GdTrans.tra_clear();
			return 0;
		}
		
		// When the online refund's LCS message already carried card data, manual customer card
		// entry is refused with 5.
		if ( onlineRefundflag && onlineRefund.cusStartControl )
		{
			ErrorLog("Online Iade - Lcs Mesajinda Kart Bilgisi Geldigi Icin Musteri Karti Grisi Engellendi");
			return 5;
		}
		
		// Musteri menusu aktif islem sirasinda veya musteri satisi basladiktan sonra tekrar acilamaz.
		if ( (tra.code > 0 && !hopiCardUsed) || isStartedCustomerSale )
		{
			ErrorLog("Musteri Menusu Bir Kez Daha Acilmaya Calisildi !!!");
			return 5;
		}
		
		
		// Spec 0 only shows menu 37 and sets stat 1. It skips sc_checks and does not start POS
		// listening.
		if ( spec == 0 ) 
		{
			dspLine.init(Mnemo.getMenu(37));
			tra.stat = 1; return 0; 
		}
		
		int sts;

		//************* sc_checks array settings *****************************
		if ((sts = sc_checks(3, sc_value(flg))) > 0) return sts;
		tra.spf2 = flg;
		if(tra.isActive())
			afterItemCusSalesFlag = true;
		
		// Spec 9 reads the customer number through the shopping-code dialog in action1, so the POS
		// device is not asked for a card.
		if (spec != 9)
		{
			if (ykbpos.isOpenShop)
				ykbpos.customerCardFromPos();
			else
				ykbpos.StartListening();
		}

		return action1 (spec);
	}

	int action1 ( int spec )
	{
	//--------Regina commands processing settings.----------------
	if (spec == 7) // tag transfer
		return 7; 
	int sts;
	if (spec == 7 && (sts = sc_checks (8,4)) > 0) return sts;
	tra.stat = 1;			// goto customer info entry.
	if (spec == 9) set_ac_ctl(4);
	else		   set_ac_ctl(spec);	// block check & buttons setup.
	// Menu and head are spec + 19, so spec 4 gives menu 23. Specs 6 and 9 replace this with 83 and
	// 84 below.
	Struc.dspLine.init(Mnemo.getMenu(tra.head = spec + 19));	// initialize dspLine

	Struc.SpecState = spec;
	
			
			
			// ------------------------------CUSTOMER START -------------------------
		if(spec == 6)
		{
		tra.head = 83;
		dspLine.init(Mnemo.getMenu(83));
		}
		if(spec == 9)
		{
			tra.head = 84;
			dspLine.init(Mnemo.getMenu(84));

			oplLine.init("");

			String CusNo="0";String Pws="";

			Pws = GetPassword();

			// "5" is GetPassword's cancel result. Nothing is entered and 0 is returned.
			if(Pws.equals("5")){
			dspLine.init("");

			panel.innerVoice(11);
				panel.innerVoice(11);

				return 0;
			}

			CusNo = GetCustomerNo(Pws);
			// "-1" means a connection failure or an empty or unparsable reply. "0" is left when an
			// exception came before a reply was read.
			if ( CusNo.equals("-1") || CusNo.equals("0") )
			{
				ErrorLog("[REGIS] : "+ CusNo);
				dspLine.init("");
				Mnemo.setInfo(99,"MUSTERININ ALISVERIS\nKODUNU TEKRAR ALMASI\nGEREKMEKTEDIR");
				tra.code = 0;
				return 99;
			}

			if ( PR_ERR )
			{
				PR_ERR = false;
				ErrorLog("[REGIS] : PR_ERR");
				dspLine.init("");
				Mnemo.setInfo(99,GdCusto.getCusSlsErrMsg());
				return 99;
			}
			
			input.init(0, 16, 1,0);
			
			int inputTmp = input.max;
			input.max = 16;
			String tmp = CusNo;
			// The customer number is fed into input one character at a time, as if it were typed.
			for(int k=0;k < tmp.trim().length(); k++ ){
				input.accept(tmp.charAt(k));
			}
			
			flagg = 1;
			
			panel.innerVoice( 0x0d );
			shoppingCodeCusSaleStarted = true;
			return 0;
		}
	return 0;
	}

	// regis.action 2 x results in register number input
	int action2 ( int spec )
	{
	int nbr = input.scanKey(input.num);
	// Zero and this register's own number are both rejected with 8.
	if (nbr == 0 || nbr == ctl.reg_nbr)
		return 8;
	if (!tra.isActive()) set_tra_top();
	tra.number = editKey(nbr,4);				// register number
	dspLine.init(Mnemo.getText(42)).onto(13,tra.number);
	prtLine.init(dspLine.toString()).book (3); return 0;
	}

	//GdRegis icin devre disi.
	 int action3 ( int spec )	// asr device.
	//----------------------
	{
	return 7;
	}

	// Date entry, then the trailer is printed.
	int action4(int spec)
	{
	int date;
	if (!dat_valid(date = input.scanDate(input.num)))
		return 8;
	tra.number = editNum(date,6);
	dspLine.init(Mnemo.getText(37)).onto(12,editDate(date));
	prtLine.init(dspLine.toString()).book (3);
	return prt_trailer(2);
	}

	/**  Sets the correction mode of the transaction. */
	int action5 ( int spec )	// corr
	{
	// Specs 46, 47, 56 and 57 are refused with 7 before any check is run.
	if (spec == 46 || spec == 47 || spec == 56 || spec == 57)
	return 7;

	int mode; int sts;
	// The mode is the last digit of spec, so spec 43 gives mode 3.
	if ((sts = sc_checks(1,(mode = spec % 10))) > 0)
		return sts;
	set_ac_ctl(spec);
	tra.mode = mode;
	if (tra.code > 50) tra.spf1 = 8;
	if (!tra.isActive()) set_tra_top();
	prtTitle(event.dec); return 0;
	}

	//regis.action 6 x results in shelf/page number input (8 digits).
	int action6 ( int spec )	// form
	//---------
	{
	int nbr;
	if ((nbr = input.scanNum(input.num)) == 0) return 8;
	// Exactly 8 digits are required. leftFill puts back the zeros that scanNum dropped, so
	// "00001234" gives 1234 and then "00001234" again.
	if (input.num != 8)
		{ Mnemo.setInfo(97,"RAF/SAYFA NO HATALI"); return 97; }
	tra.number = leftFill(Integer.toString(nbr),8,'0');
	dspLine.init(Mnemo.getText(40)).onto(12,tra.number);
	prtLine.init(dspLine.toString()).book (3);
	return 0;
	}

	//Store number entry; must differ from the own store number.
	int action7 ( int spec )
	//-------------------------------
	{
	int nbr;
	// Zero and this store's own number are both rejected with 8.
	if ((nbr = input.scanNum(input.num)) == 0 || nbr == ctl.sto_nbr) return 8;
	tra.number = editNum(nbr,4);
	dspLine.init(Mnemo.getText(11)).onto(13,tra.number);
	prtLine.init(dspLine.toString()).book (3);
	return 0;
	}


	int action8(int spec)
	{
	tra.number = input.scan(input.num);
	dspLine.init(Mnemo.getText(spec)).onto(12,tra.number);
	prtLine.init(dspLine.toString()).book (3);
	return 0;
	}

	/**
	 * Urun degisim karti islemi: okutulan belgenin urunleri LCS'den sorgulanir,
	 * onaylanan urunler icin degisim karti yazdirilir.
	 */

	int urunDegisimKarti(){

		try
		{
			flag_hdk = true;
		UrunDegisimKarti udk = new UrunDegisimKarti();

		input.reset("");
		input.init(0,20,0,0);

		GdTrans.GetOriginalVoidReceipt(3);
		// "-1" means the receipt entry was cancelled. It is cleared so a later read does not see
		// it.
		if(OriginalVoidReceiptNo.equals("-1")){
			OriginalVoidReceiptNo="";
			Mnemo.setInfo(99,"iSLEM iPTAL EDiLDi");
			return 99;
		}
		udk.OkutulanBarkod = OriginalVoidReceiptNo;
		OriginalVoidReceiptNo = "";
		String lcsMessageMHKB = udk.LcsMessage();
		udk.parseLcsMessage(lcsMessageMHKB);
		if(udk.OnayDurumu!=0 || udk.BelgedekiUrunler.size() == 0){

			udk.LcsMessageMHKF("iSLEM BASARISIZ",1);
			return 0;
		}

		Vector urunler = udk.Urunler();
		if(urunler==null || urunler.size()==0){
			udk.LcsMessageMHKF("iSLEM BASARISIZ",1);
			Mnemo.setInfo(99,"iSLEM iPTAL EDiLDi");
			return 99;
		}
		// The barcode joins store, register, transaction and date, edited to widths 4, 3, 4 and 6.
		String barkod = editNum(ctl.sto_nbr,4)+editKey(ctl.reg_nbr,3)+editNum(ctl.tran,4)+editNum(ctl.date,6)+"";
		String lcsMessageMHK0 = udk.LcsMessage(urunler,barkod);
		udk.parseLcsMessage(lcsMessageMHK0);
		
		if(udk.OnayDurumu!=0 || udk.OnayliUrunler.size() == 0){
			udk.LcsMessageMHKF("iSLEM BASARISIZ",1);
			return 0;
		}
		
		udk.BasilacakBarkod = barkod;
		udk.UrunleriYazdir();
		
		controlMIF0File();
		udk.lcsMessage = tr_lcs_data;
		udk.LcsMessageMHKF(udk.lcsMessage,0);
		// tr_lcs_data is cleared after it is sent, so the next card run does not reuse it.
		tr_lcs_data = "";
		deleteMIF0File();
		
		flag_hdk = false;
		}
		catch(Exception e)
		{
			// flag_hdk is reset on any exception too, and the method still returns 0.
			flag_hdk = false;
			ErrorLog(e);
			e.printStackTrace();

		}
		return 0;
	}

	int action9 ( int spec )
	{
	int sts;
	if (spec == 73) 
	{
		isAdminScreanEnabled = true;
		SupervisorActions supervisorActions = new SupervisorActions();
		int ret = supervisorActions.printSupervisorBarcode();
		clear_flag();
		Struc.dspLine.init("").show(2);
		Struc.dspLine.init("").show(1);
		isAdminScreanEnabled = false;
		return ret;
	}
	if ( spec == 41 )
	{
		// TEKRAR BASMAYA BASILIRSA DA engelle
		if(startOfSales == true &&  !isStartedCustomerSale && !hopiCardUsed && tr_tra_void == 0)
		{
			// SATIS BASLAMADAN ONCE BASILMIS.
			int returnCode = urunDegisimKarti();
			flag_hdk = false;
			// On any nonzero result, input.key is set to 0x1b before the code is returned.
			if(returnCode!= 0 )
				input.key = 0x1b;
			return returnCode;
		} else
		{
			// TEKRAR BASMIS VEYA SATIS BASLAMISSA ENGELLE
			ErrorLog("Satis ortasinda hediye degisim karti yapilamaz");
			return 7;
		}
	}
	if ( spec == 37 )
	{
		// With D10 enabled no point query is made. Failure is always shown and 70 returned.
		if( GdRegis.d10Pos.configuration.isD10enabled() )
		{
			try{
				tra.BravaCardCode = 0;
				panel.clearLink("PUAN SORGULAMA BASARISIZ",1);
				return 70;
			}
			catch(Exception e)
			{
				tra.BravaCardCode = 0;
				panel.clearLink("PUAN SORGULAMA BASARISIZ",1);
				return 70;
			}
		}
		
		try {
			YkbCardInfo cardinfo;
			GdRegis.ykbpos.SwitchPos(-1);
			// Order matters: switch POS, send, receive, parse, then ack. Any exception shows
			// failure and still returns 70.
			GdRegis.ykbpos.SendMessage(0x61,GdRegis.ykbpos.Trigger("CC",0));
			GdRegis.ykbpos.ReceiveMessage(GdRegis.ykbpos.getTimeOut("BIL"));
			cardinfo = GdRegis.ykbpos.ParseCardMessage(GdRegis.ykbpos.ReturnData);
			GdRegis.ykbpos.SendAck(4);
			panel.clearLink("KULLANILABILIR PUAN"+editPrice(cardinfo.PointsInCurrency),1);
			
			tra.BravaCardCode = 0 ;
			return 70;
		}
		catch(Exception e)
		{
			tra.BravaCardCode = 0 ;
			panel.clearLink("PUAN SORGULAMA BASARISIZ",1);
			return 70;
		}
	}
	else if ( spec == 38 ) 
	{
		// The pending POS message is acked after a 200 ms pause. A failure is only logged.
		try {Thread.sleep(200);GdRegis.ykbpos.SendAck(4);} catch(Exception ex){ErrorLog(ex);}
		if(input.key==11)
		{
			GdRegis.dspLine.init("").show( 1 );
			panel.clearLink("iSLEM iPTAL EDiLDi",1);
			return 0;
		}
		else if(!(customerCardManuelInput || GdRegis.input.key == 0x4D4D || GdRegis.input.key == 0x4DEC || GdRegis.input.key == 0x4F4F))
			return 7;
		GdRegis.dspLine.init("").show( 1 );
		tra.BravaCardCode = 0 ;
		String tag = lcs_http? "MN09" : "S:MN09";
		String prefix = "~";
		String data = "";
		
		try
		{
			data = tag+prefix;
			// input.pb needs at least 8 digits. Each half is parsed and padded to 8. Short or
			// non-numeric input lands in the catch.
			data += editNum(Integer.parseInt(GdRegis.input.pb.substring(0, 8) ),8);
			data += editNum(Integer.parseInt(GdRegis.input.pb.substring( 8 ) ),8);
			data += prefix;
			data += editNum(ctl.sto_nbr,4);
			data += prefix;
			data += editKey(ctl.reg_nbr, 3);
			data += prefix;
			data += editNum(ctl.ckr_nbr,3);
			data += prefix;
			// Adding 20000000 turns the six-digit date into eight digits with a leading 20.
			data += editNum(20000000+ctl.date,8);
			data += editNum(ctl.time, 6);
			data += prefix;
			data += "W";
			data += prefix;
			data += lSEQ.getSeqNo();
			data += lcs_postfix;
			tcpio.init(' ').push(data);
		}
		catch(Exception e) {
			ErrorLog(e);
			panel.clearLink("KART NUMARASI HATALI !",1);
			return 0;
		}
		ErrorLog("[REQ] ["+tag+"] : " + data);
		int code = tcpio.SendReceive();
		if( code < 0 )
		{
			panel.clearLink("LCS BAGLANTI  HATASI",1);
			return 0;
		}
		ErrorLog("[RES] ["+tag+"] : " + tcpio.pb);
		// The reply must contain the tag. Field 2 of the '~' split holds the points.
		if( tcpio.pb.indexOf(tag) >= 0 )
		{
			try
			{
				String[] str = MigEFT.Split(tcpio.pb,prefix);
				panel.clearLink("KULLANILABILIR PUAN : "+editPrice(Integer.parseInt(str[2].trim())),1);
				return 0;
			}
			catch(Exception f)
			{
				ErrorLog(f);
				panel.clearLink("LCS HATALI MESAJ",1);
				return 0;
			}	    		
		}
		else
		{
			panel.clearLink("LCS HATALI MESAJ",1);
			return 0;
		}
	}
	else if ( spec == 39 ) 
	{			
		Struc.dspLine.init("KARTI OKUTUNUZ").show( 1 );
		GdRegis.ykbpos.StartListening();
		return 0;
	}
	else if ( spec == 40 )
	{
		int result = applyMoneyVisaCard();
		return result;
	}
	if ((sts = sc_checks(8,5)) > 0) return sts;
	set_ac_ctl(spec);	// buttons setup.
	return GdTndrs.tnd_clear();
	}

	/**
	 * For example "35" gives "z". Input that cannot be parsed is returned unchanged.
	 */
	static String getBase36String(String base10)
	{
		String string = "";
		try
		{
			BigInteger message;
			message = new BigInteger(base10,10);
			
			string = message.toString(36);
			return string;
		}catch(Exception e){ErrorLog(e);}
		return base10;
	}

	/**
	 * For example "z" gives "35". Input that cannot be parsed is returned unchanged.
	 */
	static String getBase10String(String base36)
	{
		String string = "";
		try
		{
			BigInteger message;
			message = new BigInteger(base36,36);
			string = message.toString(10);
			return string;
		}catch(Exception e){ErrorLog(e);}
		return base36;
	}
	
	public String GetCustomerNo(String pwd)
	{
		String cardNo = "0";
		try
		{
				String tag = "MN03";
				String data=tag+"~"+pwd+"~";

		  	  // the shopping code is masked in the log
		  	  ErrorLog("[REQ] ["+tag+"] : " + tag+"~****~");
			  tcpio.init(' ').push(data);
			  
			 // A send or receive failure gives "-1".
			 if (tcpio.SendReceive() < 0 ) 
			{
			  	  ErrorLog("[Recieved] : " + tcpio.pb);
				  ErrorLog("can not connect");
				  return "-1";
			}
			
			  	  cardNo = tcpio.pb;
			  	  ErrorLog("[RES] ["+tag+"] :" + tcpio.pb);
			  	  try
			  	  {
				  	  // Field 1 of the reply is the customer number. A missing or empty field
				  	  // gives "-1".
				  	  String array[] = MigEFT.Split(cardNo , '~');
				  	  cardNo = array[1];
				  	  if ( cardNo.equals("") ) return "-1";
			  	  }
			  	  catch(Exception e)
			  	  {
			  		  return "-1";
			  	  }
			  	
			GdCusto.setCustomerNumber( cardNo );
				String msg = GdCusto.fillInfoOfMNXXResponse(tcpio.pb,true);
				if ( !msg.equals("") ) panel.Popup_Display(msg);

		}catch(Exception e)
		{
			ErrorLog("Error GetCustomerNo : " + e.toString());
		}
		return cardNo;
	}

	/**
	 * Returns "5" for cancel, for an empty entry with key 13, and on exception. Key 11 asks for
	 * the code again.
	 */
	public String GetPassword()
	{
		String CusInfo = null;
		String CusPassword = "";
		String tempInputPb = input.pb;
		CusInfo = input.pb;

		while(true)
		{

			gui.display(1,"ALISVERIS KODU      ");
			panel.display(0,"");

			try {

				PasswordDlg dlg;
				do
				{
					input.reset("");
					CusPassword = "";
					
					Thread.sleep(700);
					
					input.init(0,20,0,0);
					
					dlg = new  PasswordDlg(">ALISVERIS KODUNU GIRINIZ", 40);
					dlg.show("");
					if( input.key == 11 ) {break;}
					if( input.key == 13 ) {break;}
				}
				while(input.key != 27 && input.key != 19532 && input.key != 19789 && input.key != 20303);
				dlg.dispose();
				String temp =input.pb.toString();
				
				if(input.key == 13 && temp.length() == 0) return "5";

				if(input.key != 11)
				{
					if(input.key == 27) return "5";
					
					CusPassword = input.pb.toString();	
									
					if(input.key == 11) return "5";
	            	return CusPassword;	            	
	            		}
				// key 11: the entry is asked again
				input.prompt = " ";
				}
			catch(Exception IOEx)
			{
				ErrorLog( IOEx );
				return "5";
			}
		}

	}
	
	/**
	 * Pads the part after the first prefix to two digits: "12." becomes "12.00" and "12.5" becomes
	 * "12.50". Other values come back unchanged.
	 */
	public static String checkValueAndFormat(String value,char prefix)
	{
		try
		{
			int indexOfDot = 0;
			
			if( (indexOfDot = value.indexOf(prefix)) >  -1 )
			{
			    	    int leng = value.substring(indexOfDot+1).length();
			    	    if(leng==0)
			    	    	value+="00";
			    	    else if(leng==1)
			    	    	value+="0";
			}
			
			
		}
		catch(Exception e)
		{
			ErrorLog(" * checkNumberIncludeDot() Hata!");
			ErrorLog(e);
		}
		return value;
	}
	
}
