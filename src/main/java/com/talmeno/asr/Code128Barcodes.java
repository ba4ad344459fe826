/*
 * Validates a scanned 39-digit discount or payment check barcode at the register and, when its
 * flags require it, asks a central server to authorize it. barcodeValidationControl drives the
 * flow. It joins a 17-character first part with a 22-character second part read through
 * secondBarkodScreen and decodes the fields with parseCode128Checks. It then runs an ordered chain
 * of rules against the shared static lists of used checks, the configured prefix lists and the
 * transaction totals held in Struc. AuthorizeCheck and InformCheckUsed build tilde-separated MC01
 * and MCF1 messages and exchange them through Basis.tcpio.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class Code128Barcodes {

	static boolean code128CheckInProgress=false;
	
	/**
	 * Holds the check decoded by the latest barcodeValidationControl call and is replaced on every
	 * call.
	 */
	static Code128Check currentCode128Check = new Code128Check();
	/**
	 * The full barcode is the 17-character first part plus the 22-character second part, and
	 * parseCode128Checks only decodes strings of exactly this length.
	 */
	static int Code128BarcodeLenght = 39;
	static int Code128BarcodeFisrtPartLenght = 17;
	static int Code128BarcodeSecondPartLenght = 22;

	/**
	 * Hold Code128Check objects, compared by full barcode in checkExist and by prefix in
	 * isPossibleToMultipleUse.
	 */
	static Vector	usedDiscountChecks = new Vector();
	static Vector	usedPaymentChecks = new Vector();

	/**
	 * Hold CheckProperties entries, and a check's two-character prefix must appear in the list for
	 * its type.
	 */
	static Vector   discountCheckPrefixes = new Vector();
	static Vector   paymentCheckPrefixes = new Vector();

	/**
	 * Bit masks for the two flag digits at the end of the barcode. MONEY_K_K_ISLEM and
	 * OFFLINE_KULLANIM test the digit at index 37 and the other three test index 38, so
	 * ONAY_DURUMU can reuse 0x02 without clashing.
	 */
	final static int MONEY_K_K_ISLEM = 0x02;             
	final static int OFFLINE_KULLANIM = 0x01;            
	final static int URUN_AYIKLAMA = 0x04;               
	final static int ONAY_DURUMU = 0x02;				 
	final static int KATLI_KULLANIM = 0x01;				 

	/**
	 * Receipt texts from MC01 replies accumulate here across calls, while screenMessages keeps
	 * only the last reply's screen text.
	 */
	static Vector receiptMessages = new Vector();
	static String screenMessages = "";

	/**
	 * Each total is captured from Struc.tra.bal while its used list is empty and the total is
	 * still zero; later checks of that type reuse the captured value.
	 */
	static long discountlimitTotal = 0;
	static long paymentlimitTotal = 0;
	static long limitTotal = 0;

	static final boolean partedCheckInUse = true;
	

	/**
	 * Returns 0 when the check may be used and 99 otherwise; type 0 selects the discount lists and
	 * totals, type 1 the payment ones.
	 */
	public static int barcodeValidationControl(String Barkod,int type){

		try {
			// A 17-character scan is only the first part, so the second part is read and appended
			// (17 + 22 = 39). The key is saved and restored because the dialog overwrites
			// Action.input.key.
			if(Barkod.length() == Code128BarcodeFisrtPartLenght){
		
				int tempKey = Action.input.key;
				String secondBarkod = secondBarkodScreen();
				
				// Key 27 lets secondBarkodScreen return without 22 digits, so it is treated as a
				// cancel.
				if(Action.input.key == 27){
					Code128Errors("İŞLEM İPTAL EDİLDİ", Barkod, "CEK KULLANIMINA iZiN VERiLMEDi");
					return 99;
				}
				
				Barkod += secondBarkod;
				
				Action.input.key = tempKey;
				Action.input.init(Barkod);
			}
			
			// In debug mode the first line of a local file named Code128Barcodes replaces the
			// scanned barcode.
			if(Struc._DEBUG_){
				File  file = new File  ("Code128Barcodes");
				FileReader   fr = new FileReader   (file);
		        BufferedReader   in = new BufferedReader   (fr);
		        Vector vector_barcodes = new Vector();
		        String barkod = null;
		        while((barkod = in.readLine()) != null)
		            vector_barcodes.add(barkod);
		        
		        in.close();
		        fr.close();
		        Barkod = (String) vector_barcodes.elementAt(0);
			}
			
			currentCode128Check = parseCode128Checks(Barkod);
			
			Calendar   calNow = Calendar.getInstance();
			Calendar   calEnd = Calendar.getInstance();
					
	        String   DATE_FORMAT_NOW = "yyMMdd";
	        SimpleDateFormat sdf1 = new SimpleDateFormat(DATE_FORMAT_NOW);
	        String now = sdf1.format(calNow.getTime());
	        
			DateFormat dateformat = new SimpleDateFormat("yyMMdd", Locale.ENGLISH);
			dateformat.setLenient(false);
			
			String   hata = "";
			int iBulunakPromosyon = 0;

			//KULLANILAN CEKLER SIFIRSA VE KULLANIM TIPI 0 INDIRIM CEKI ISE
			if(usedDiscountChecks.size()==0 && discountlimitTotal==0 && type == 0)
				discountlimitTotal = Struc.tra.bal;
			//KULLANILAN CEKLER SIFIRSA VE KULLANIM TIPI 1 ODEME CEKI ISE
			if(usedPaymentChecks.size()==0 && paymentlimitTotal==0 && type == 1)
				paymentlimitTotal = Struc.tra.bal;

			// TARIH KONTROLU
			try{
				// Today is formatted and then parsed with the strict formatter, so both dates
				// carry no time of day and compare by day. "000000" makes the end date equal
				// today, which is never before itself, so such checks do not expire.
				Date   dDate = dateformat.parse(now);
				Date   dEnd;
				if(currentCode128Check.lastUsedDate.equals("000000"))
					dEnd = dDate;
				else
					dEnd = dateformat.parse(currentCode128Check.lastUsedDate);
	            calNow.setTime(dDate); 
	            calEnd.setTime(dEnd);
	        } catch (Exception e){
	        	Struc.ErrorLog("HATALI SON KULLANIM TARiHi "); 
	        	hata = "SON KULLANIM TARiHi HATALI";
	        }
			
			if(type == 0)
				limitTotal = discountlimitTotal;
			else if(type == 1)
				limitTotal = paymentlimitTotal;
			
			// Example: a captured total of 50000 and m_lngTransactionTotal 12000 give limitDiff
			// 38000. That value feeds the percentage and limit rules when URUN_AYIKLAMA is set.
			long limitDiff = limitTotal - CPromoClass.m_lngTransactionTotal;
	        
	        if(currentCode128Check == null)
				hata = "CEK KONTROL HATASI";

			// Discount use type "1" turns amount from a percentage into money before the rule
			// chain, so the amount comparison and the authorization both see the converted value.
			// Example: amount 15 with Struc.tra.amt 20000 and URUN_AYIKLAMA clear gives 20000 * 15
			// / 100 = 3000. Values above 99 are refused.
			if(currentCode128Check.discountUseType.equals("1")){
				if(currentCode128Check.amount > 99)
					hata = "CEK TUTARI HATALI";
				else{
					if(currentCode128Check.URUN_AYIKLAMA)
						currentCode128Check.amount = (limitDiff * currentCode128Check.amount)/100;
					else
						currentCode128Check.amount = (Struc.tra.amt * currentCode128Check.amount)/100;
				}
			}

			//II.KEZ  KONTROLU
			if(checkExist(Barkod)){
				hata = "2. KEZ AYNI CEK KULLANILAMAZ";
			}
			else if(isNumeric(Barkod) && currentCode128Check != null){

				if(!currentCode128Check.useType.equals("1"))
					hata = "UYGULAMA TiPi HATALI";

				//TANIMSIZ CEK  KONTROLU
				else if(type==0 && checkPrefixExist(currentCode128Check,discountCheckPrefixes) < 0 || type==1 && checkPrefixExist(currentCode128Check,paymentCheckPrefixes) < 0){
					hata = "TANIMSIZ CEK.\nKULLANILMAYA UYGUN DEGiLDiR";
				}
				
				else if(calEnd.before(calNow)){
					hata = "SON KULLANIM TARiHi GECMiS";
				}
				//MUSTERI SATISI KONTROLU
				else if(Struc.tra.code == 0 && currentCode128Check.MONEY_K_K_ISLEM == true){
					hata = "MUSTERi SATISI BASLATILMADIGI iCiN\n CEK, KULLANIMA UYGUN DEGiLDiR";
				}
				//LIMIT KONTROLU
				//Eger Limit >0 ise
				else if(currentCode128Check.limit > 0 && ((currentCode128Check.URUN_AYIKLAMA && limitDiff < currentCode128Check.limit) || (!currentCode128Check.URUN_AYIKLAMA && limitTotal < currentCode128Check.limit))){ 
							hata = "ALISVERiS LiMiTi YETERSiZ\n.CEK KULLANIMI iCiN ALISVERiSiNiZ\n"+ Basis.editMoney(0,currentCode128Check.limit)+" OLMALIDIR";
						}
				//ALISVERIS TUTARI KONTROLU
				//Eger indirim uygulama tipi 0 ise ve cek tutari alisveris tutarindan buyukse
				else if(currentCode128Check.discountUseType.equals("0") && currentCode128Check.amount > Struc.tra.amt){
					hata = "CEK TUTARI \nALISVERiS TUTARINDAN BUYUK OLAMAZ";
				}
				
				//KATLI KULLANIM KONTROLU
				else if((type==0 && !isPossibleToMultipleUse(currentCode128Check,usedDiscountChecks)) || (type==1 && !isPossibleToMultipleUse(currentCode128Check,usedPaymentChecks))){
					hata = "KATLI KULLANIMA UYGUN DEGiLDiR.\n CEK KULLANILAMAZ";
				}
				
				//Onay gerekiyorsa merkeze sorulur; red veya offline kullanilamayan cekte baglanti hatasi
				else if(currentCode128Check.ONAY_DURUMU && (iBulunakPromosyon = AuthorizeCheck(Barkod,(int) currentCode128Check.amount) ) > 0 && (iBulunakPromosyon == 1 || !currentCode128Check.OFFLINE_KULLANIM) ){
					if(iBulunakPromosyon == 1)
						hata = "CEK GECERSIZ";
					else
						hata = "MERKEZLE BAGLANTI SAGLANAMADI.\nCEK KULLANILAMAZ";
				}
				//Onay gerekmiyor ve cek offline olarak kullanilamaz
				else if(!currentCode128Check.ONAY_DURUMU && !currentCode128Check.OFFLINE_KULLANIM){
					hata = "MERKEZLE BAGLANTI SAGLANAMADI.\nCEK KULLANILAMAZ";
				}

			}
			else{
				hata = "CEK FORMATI HATALI";
			}

			// Any non-empty message rejects the check, including the date or percentage messages
			// set before the chain.
			if(hata.length()>0){
				Code128Errors(hata, Barkod, "CEK KULLANIMINA iZiN VERiLMEDi");

				return 99;
			}

			return 0;

		}
		catch (Exception e) {
			Struc.ErrorLog(e);
			
			Code128Errors("CEK KONTROL HATASI", Barkod, "CEK KULLANIMINA iZiN VERiLMEDi");
			return 99;
		}
	}


	/**
	 * Reads only the first three characters, so Barkod needs at least three or substring throws.
	 * True requires use type "1" and a prefix listed for the given type.
	 */
	public static boolean isFirstpartValid(String Barkod,int type){
		Code128Check code128CheckLocal = new Code128Check();
		
		code128CheckLocal.useType = Barkod.substring(0,1);
		code128CheckLocal.checkPrefix = Barkod.substring(1,3);

		if(type==0 && checkPrefixExist(code128CheckLocal,discountCheckPrefixes) >= 0 || type==1 && checkPrefixExist(code128CheckLocal,paymentCheckPrefixes) >= 0){
			if(code128CheckLocal.useType.equals("1"))
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	
	/**
	 * Only input longer than 39 characters is examined: the first six characters are dropped, and
	 * a 39-character remainder containing a non-digit returns 99. Example: 45 characters leave 39;
	 * any other length, or an all-digit remainder, returns 0.
	 */
	public static int barcodeControl(String Barkod){
		if(Barkod.length() > Code128BarcodeLenght)
		{
			String tmpCode ="";
			// ilk 6 hane atlanir
			tmpCode = Barkod.substring(6);
			if (tmpCode.length() == Code128BarcodeLenght && !isNumeric(tmpCode)) {
				Struc.ErrorLog("barcodeControl>>>>>");
				Struc.ErrorLog("EKRANDA GOSTERİLECEK HATA : CEK FORMATI HATALI");
				Struc.ErrorLog("HATALI DATA : " + tmpCode);
				Struc.ErrorLog("SONUC : CEK KULLANIMINA iZiN VERiLMEDi");
				Mnemo.setInfo(99, "CEK FORMATI HATALI");
				return 99;
			}
		}
		
		return 0;
	}
	
	/**
	 * Field layout by index: use type 0, prefix 1-2, amount 3-7, check number 8-16, promotion
	 * number 17-24, limit 25-29, yyMMdd date 30-35, discount use type 36, flag digits 37 and 38. A
	 * wrong length returns a blank check, and a parse failure returns the fields filled so far.
	 */
	public static Code128Check parseCode128Checks(String Barkod){
		Code128Check code128Check = new Code128Check();
		
		try{
			if (Barkod.length() != Code128BarcodeLenght)
				return code128Check;
			
			code128Check.barcode = Barkod;
			code128Check.useType = Barkod.substring(0,1);
			code128Check.checkPrefix = Barkod.substring(1,3);
			code128Check.amount = Long.parseLong(Barkod.substring(3,8));
			code128Check.check_number = Barkod.substring(8,17);
			code128Check.promo_no = Barkod.substring(17,25);
			code128Check.limit = Integer.parseInt(Barkod.substring(25,30));
			code128Check.lastUsedDate = Barkod.substring(30,36);
			code128Check.discountUseType = Barkod.substring(36,37);
			
			int  iParseBarcode37 = Integer.parseInt(Barkod.substring(37,38));
			int	 iParseBarcode38 = Integer.parseInt(Barkod.substring(38,39));

			// Example: flag digit 3 at index 37 sets MONEY_K_K_ISLEM and OFFLINE_KULLANIM; digit 6
			// at index 38 sets URUN_AYIKLAMA and ONAY_DURUMU but not KATLI_KULLANIM.
			if((iParseBarcode37 & MONEY_K_K_ISLEM) > 0)
				code128Check.MONEY_K_K_ISLEM = true;

			if((iParseBarcode37 & OFFLINE_KULLANIM) > 0)
				code128Check.OFFLINE_KULLANIM = true;

			if((iParseBarcode38 & URUN_AYIKLAMA) > 0)
				code128Check.URUN_AYIKLAMA = true;

			if((iParseBarcode38 & ONAY_DURUMU) > 0)
				code128Check.ONAY_DURUMU = true;

			if((iParseBarcode38 & KATLI_KULLANIM) > 0)
				code128Check.KATLI_KULLANIM = true;
		}
		catch (Exception e) {
			Struc.ErrorLog(e);
		}
		
		return code128Check;
	}
	
	// SAYISAL KONTROL YAPAN BÖLÜM
	public static boolean isNumeric(String s){
		
		// Only the characters 0-9 pass, and an empty string returns true.
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(c < '0' || c > '9')
				return false;
		}
		return true;
	}
	
	/**
	 * Returns 0 when approved, or when the request is skipped because bit 0x08 or 0x04 of
	 * Struc.tra.spf1 is set. Returns 1 when the reply does not start with MC01~V~0, and 2 when
	 * SendReceive returns 0 or less.
	 */
	static int AuthorizeCheck(String sCekNo, int iCekledi){

		if (((Struc.tra.spf1 & 0x08) == 0) && ((Struc.tra.spf1 & 0x04) == 0)) {
			// The fields are customer number, barcode, amount, store, register, transaction,
			// cashier and a date-time prefixed with "20". The "S:" prefix is used only when
			// lcs_http is false.
			Struc.tr_lcs_data =					
					(Struc.lcs_http ? "MC01~" : "S:MC01~") + 
					Struc.cus.number + "~" +					
					 sCekNo +  "~" +									
					 iCekledi +  "~" +									
					FmtIo.editNum(Struc.ctl.sto_nbr, 4) + "~" +			
					FmtIo.editKey(Struc.ctl.reg_nbr, 3) + "~" +			
					FmtIo.editNum(Struc.ctl.tran, 4) +  "~" +			
					FmtIo.editNum(Struc.ctl.ckr_nbr, 3) +  "~" +		
					"20" + Struc.ctl.date+FmtIo.editNum(Struc.ctl.time, 6);	

			String szTemp = Struc.tr_lcs_data;
			Struc.tr_lcs_data = szTemp + Struc.lcs_postfix;
			Struc.ErrorLog("MC01 gonderiliyor : " + Struc.tr_lcs_data);
			Basis.tcpio.init(' ').push(Struc.tr_lcs_data);
			
			if (Basis.tcpio.SendReceive() > 0) {
				Struc.ErrorLog("MC01 cevap : " + Basis.tcpio.pb.toString());
				String LScResponse = Basis.tcpio.pb.toString();
				// The reply's C part goes to a popup and its P part is queued in receiptMessages,
				// both before approval is judged.
				screenMessages = Struc.ParseLCSData("C", LScResponse);
				String receiptMessage = Struc.ParseLCSData("P", LScResponse);
				if(receiptMessage != null && receiptMessage.length() > 0)
					receiptMessages.add(receiptMessage);

				if(screenMessages != null && screenMessages.length() > 0 )
					GdPos.Popup_Display(screenMessages);

				if (Basis.tcpio.pb.toString().trim().startsWith("MC01~V~0")) {
					return 0;
				} else {
					Struc.ErrorLog("MC01 mesaji onay verilmedi");
					return 1;
				}
			}
			else {
				Struc.ErrorLog("MC01 mesaji alinamadi");
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Sends an MCF1 notice in the MC01 layout, with the customer number only for transaction codes
	 * 3 and 4 and an empty field otherwise. The reply is only logged, and Struc.tr_lcs_data is
	 * overwritten even when the flag bits stop the send.
	 */
	static void InformCheckUsed(String sCekNo,int iAmount) {
		String szTemp = Struc.cus.number;
		if (Struc.tra.code !=3 && Struc.tra.code !=4)
			szTemp="";
		
		Struc.tr_lcs_data =
		(Struc.lcs_http ? "MCF1~" : "S:MCF1~") + 
		szTemp + 	 "~" +							
		 sCekNo +  "~" +									
		 iAmount +  "~" +									
		FmtIo.editNum(Struc.ctl.sto_nbr, 4) + "~" +			
		FmtIo.editKey(Struc.ctl.reg_nbr, 3) + "~" +			
		FmtIo.editNum(Struc.ctl.tran, 4) +  "~" +			
		FmtIo.editNum(Struc.ctl.ckr_nbr, 3) +  "~" +		
		"20" + Struc.ctl.date+ FmtIo.editNum(Struc.ctl.time, 6);	
		String tr_lcs_data = Struc.tr_lcs_data;
		Struc.tr_lcs_data = tr_lcs_data + Struc.lcs_postfix;
		Struc.ErrorLog("trlcsdata: " + Struc.tr_lcs_data);
		if (((Struc.tra.spf1 & 0x08) == 0) && ((Struc.tra.spf1 & 0x04) == 0)) {
			Struc.ErrorLog("MCF1 REQ :" + Struc.tr_lcs_data);
			Basis.tcpio.init(' ').push(Struc.tr_lcs_data);
			Basis.tcpio.SendReceive();
			Struc.ErrorLog("MCF1 Reply :" + Basis.tcpio.pb);
		}
	}
	
	/**
	 * True when the exact barcode is in either used list, so the same barcode cannot be reused
	 * across discount and payment use.
	 */
	public static boolean checkExist(String barcode){
		
		if(   checkExist(barcode,usedDiscountChecks) >= 0 || checkExist(barcode,usedPaymentChecks) >= 0 )
			return true;
		else
			return false;
	}
	
	
	
	/**
	 * Returns the first index whose barcode matches, or -1, including for an empty list.
	 */
	public static int checkExist(String barcode,Vector vector_checks){
		
		int result = -1;
		 
		for(int i = 0 ; i < vector_checks.size() ; i++){
			Code128Check checkAlreadyExist = (Code128Check) vector_checks.elementAt(i);
			 
			if(barcode.equals(checkAlreadyExist.barcode)) {
				result = i;
				break;
			} 
		}
		return result;
	}
	
	
	/**
	 * As a side effect, copies the matching entry's setIDCType into the check, which the String
	 * overload does not do.
	 */
	public static int checkPrefixExist(Code128Check code128Check,Vector vector_checkPrefixes){
		
		int result = -1;
		CheckProperties checkProperty;
		
		for(int i = 0 ; i < vector_checkPrefixes.size() ; i++){
			checkProperty = (CheckProperties) vector_checkPrefixes.elementAt(i);
			 
			if(checkProperty.prefix.equals(code128Check.checkPrefix)){
				code128Check.setIDCType = checkProperty.setIDCType;
				result = i;
				break;
			} 
		}
		return result;
	}

	
	/**
	 * Looks at the flag of each earlier check, not of the new one; an empty list returns true.
	 */
	public static boolean isPossibleToMultipleUse(Code128Check code128Check,Vector vector_checks){
		
		for(int i = 0 ; i < vector_checks.size() ; i++){
			Code128Check checkAlreadyExist = (Code128Check) vector_checks.elementAt(i);
			
			if(checkAlreadyExist.checkPrefix.equals(code128Check.checkPrefix) && !checkAlreadyExist.KATLI_KULLANIM)
				return false;
			
		} 
		return true;
	}
	
	
	public static int checkPrefixExist(String checkPrefix,Vector vector_checkPrefixes){
		
		int result = -1;
		CheckProperties checkProperty;
		
		for(int i = 0 ; i < vector_checkPrefixes.size() ; i++){
			checkProperty = (CheckProperties) vector_checkPrefixes.elementAt(i);
			 
			if(checkProperty.prefix.equals(checkPrefix)){
				result = i;
				break;
			} 
		}
		return result;
	}
	
	
	/**
	 * Logs the three lines and shows hata in yellow. It then plays voice 11 when
	 * Struc.flag_aratop_kont is set, or sets the key to '\r' otherwise; returnPanelFlag 2 is set
	 * in both cases.
	 */
	public static void Code128Errors(String hata, String Barkod, String sonuc)
	{
		Struc.ErrorLog("EKRANDA GOSTERİLECEK HATA : "+hata);
		Struc.ErrorLog("HATALI DATA : "+Barkod);
		Struc.ErrorLog("SONUC : "+sonuc);

		GdPos.panel.clearLink(hata, 3, false, true, Color.yellow);
				
		if(Struc.flag_aratop_kont) {
			GdPos.panel.innerVoice(11);
		}
		else {
			Action.input.key = '\r';
		}
		Action.returnPanelFlag = 2;
	}
	

	/**
	 * Called through Struc.code128Barcodes. The dialog accepts up to 22 characters, and its buffer
	 * is returned as entered.
	 */
	public String askForSecondPart() { 
		String secondPartStr = "";
		
		Struc.dspLine.init("    Çek NO * 2 *    ").show(1);
	
		BarcodeDlg dlg = new BarcodeDlg("2. Barkod");
		dlg.input.reset("");
		Struc.dspLine.init("").show(2);
		dlg.setMaxNumber(22);
		dlg.mainInfo = "2. ÇEK NUMARASINI OKUTUNUZ";
		dlg.block = false;

		dlg.show("");

		secondPartStr = dlg.input.pb;
		
		return secondPartStr;
	}

	/**
	 * Repeats the prompt while Action.input.num is not 22, except that key 27 exits at once with
	 * whatever was entered. A 22-character entry ends the loop only with one of the three listed
	 * keys.
	 */
	public static String secondBarkodScreen(){
		String secondBarkodStr = "";
		while(true){
			secondBarkodStr = Struc.code128Barcodes.askForSecondPart();
			if(Action.input.num != Code128Barcodes.Code128BarcodeSecondPartLenght && !(Action.input.key == 27)){
				Action.panel.clearLink("ÇEK BARKODU 22 HANE OLABİLİR",1);
				Struc.ErrorLog("EKRANDA GOSTERİLECEK HATA : ÇEK BARKODU 22 HANE OLABİLİR");
				Struc.ErrorLog("HATALI DATA : "+secondBarkodStr);
				Struc.ErrorLog("SONUC : CEK KULLANIMINA iZiN VERiLMEDi");
				continue;
			}
			
			// 13: ENTER, 20303: AR, 27: ESC
			if(Action.input.key == 13 || Action.input.key == 20303 || Action.input.key == 27)
				break;
		}
		
		return secondBarkodStr;
	}
	
}
