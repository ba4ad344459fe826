package com.talmeno.asr;

import java.awt.Color;
import java.util.Vector;

class GdRegis extends Action
{
	// Coupon related variables
	static Vector       vecDeptDiscounts = new Vector();
	String bonus3 = "";	
		
	
	static long getPointToUse(String Definition,long Amount)
	{
        input.reset("");
        int i;
        long DiscountsTotal=0;
         // Sums discounts already granted; item discounts count once per item, so a discount of
         // 150 on 3 items adds 450.
         for (i = 0; i < promo.iHowManyItemDiscounts; i++)
             DiscountsTotal +=promo.ItemDiscounts[i].Discount*promo.ItemDiscounts[i].iItemCount;
        for (i = 0; i < promo.iHowManyTotalDiscounts; i++)
             DiscountsTotal +=promo.TotalDiscounts[i].lDiscount;

        do
        {
        input.init (0, 9, 9, 2);
        // Cap is the smaller of Amount and the balance left after discounts; when the balance is
        // the limit, one is taken off so points never cover all of it. Example: Amount 5000, bal
        // 3000, discounts 500 gives max 2499.
        long max=Amount<(tra.bal-DiscountsTotal)?Amount:tra.bal-DiscountsTotal-1;
		if (isCustomerOnFaceDet && max>pointLimitOnFaceDet)
			max = pointLimitOnFaceDet;
		
        input.reset(max+"");
        input.init (0, 9, 9, 2);
	
	    MenuDlg dlg=new MenuDlg (">"+Definition+" KULLAN ? "+"\n"+"+KULLANILABILIR:" +editPrice(max)+"\n"+
				 				" TOPLAM MONEY PUAN:" +editPrice(Amount)+"\n"+
								"  ONLINE INDIRIM :"+ editPrice(DiscountsTotal)+"\n"+ShellClubMessage,40);
        dlg.show ("");
        dlg.dispose();

        if ((input.key!=13) && (input.num==0))
            return 0;
        // Enter with input.num zero takes the prefilled maximum; any other key with input.num zero
        // uses no points.
        if ((input.key==13) && (input.num==0))
            return(max);

        long ret=Long.parseLong (input.pb.toString());
        // A value above max reopens the dialog; the loop only ends through a return.
        if(ret<=max)
            return(ret);
      }    
      while(true);  //sonsuz döngü
	}   // getPointToUse()	
	
	static public void AddDepartmentDiscounts(int intDptNo, String strData){
		int rec = 0;
		String itmBarcode = "";
		int iSign = 1;
		int iCount = 0;
		int iCurrentDpt = 0;
		long lAmount = 0;
		long lUnitPrice = 0;
		char type = ' ';
		boolean bFound = false;
		
		// A department gets at most one cheque discount per transaction; a repeat is only logged.
		for (int i = 0; i < vecUsedDeptChegues.size(); i++){
			if (String.valueOf(intDptNo).equals(vecUsedDeptChegues.elementAt(i))){
				ErrorLog("[DEPT CHEQUE]:THIS DEPARTMENT ALREADY HAD A DISCOUNT :" + intDptNo);
				bFound = true;
			}
		}
		if (bFound)
			return;
		
		while (lTRA.read (++rec) > 0){
			type = lTRA.skip (32).scan();
			// A 'D' record drops everything gathered so far, so only lines after the last one
			// count.
			if(type == 'D') 
				vecDeptDiscounts.removeAllElements();
			
			if (type != 'S' && type != 's' && type != 'C')
				continue;
			
			lTRA.skip (5);
			// Coarse filter on the high byte only, so 0x1203 and 0x1207 both pass; the exact
			// department is checked after the PLU lookup.
			if (lTRA.scanHex (4) >> 8 != intDptNo >> 8)
				continue;
			
			lTRA.scan (':');
			
			itmBarcode = lTRA.scan (16);
			// plu dosyasından item barcode'a göre department no'sunu al
			
			GdPrice.src_plu (itmBarcode);
			iCurrentDpt = plu.dpt_nbr;
			if (iCurrentDpt != intDptNo)
				continue;
			
			iSign = (lTRA.scan() == '+') ? 1 : - 1;
			// A '.' at position 64 marks a quantity with three decimals; the product keeps those
			// decimals until roundBy with 1000, and the count stays 0.
			if(lTRA.pb.charAt(64)=='.')
			{
				iCount = 0;
				lAmount = roundBy(((lTRA.scanNum(4)*1000)+(lTRA.skip().scanNum (3)))*lTRA.skip().scanNum (9),1000);
				lUnitPrice = 0;
			}
			else
			{
				lAmount = roundBy((iCount = lTRA.scanNum (4)) * lTRA.scanNum (4) * (lUnitPrice = lTRA.skip().scanNum (9)),10);
			}
			
			// 'C' records flip the sign, so they take away from the barcode's running total and
			// count.
			if (type == 'C'){
				iSign *= - 1;
				iCount = 0;				
			}
			lAmount *= iSign;
			iCount *= iSign;			
			// Lines with the same barcode are merged, so opposite lines net out before the
			// discount check.
			SearchAndUpdateDeptDiscounts(new DepartmentDiscountItem(itmBarcode, lAmount, iCount, lUnitPrice));
		}
		
		for (int h = 0; h < vecDeptDiscounts.size(); h++){
			DepartmentDiscountItem tmpItm = (DepartmentDiscountItem) vecDeptDiscounts.elementAt(h);
			long lDiscountAmount = Long.parseLong(strData.substring(8, 12));
			
			if (tmpItm.Amount > 0){
				// '1' at position 1 makes the value a rate of the item's net amount, e.g. 2000 ×
				// 15 is 30000 before roundBy with 100.
				if (strData.charAt(1) == '1')
					lDiscountAmount = roundBy(tmpItm.Amount*lDiscountAmount, 100);
				
				// The net amount must cover the discount; fixed discounts on counted items must
				// also fit in one unit price, while lines with UnitPrice 0 skip that check.
				if ((tmpItm.Amount >= lDiscountAmount) && (tmpItm.UnitPrice == 0 || strData.charAt(1) == '1' ||(tmpItm.UnitPrice >= lDiscountAmount))){ 
					CDiscount.ItemDiscount(tmpItm.Barcode, lDiscountAmount, strData);
					vecUsedDeptChegues.addElement(String.valueOf(intDptNo));
					flag_top_urun_ind=true;
				}
			}
		}
		
		// The list is static and shared, so it is emptied for the next call.
		vecDeptDiscounts.removeAllElements();
	}
	
	private int BonusOku(int spec)
	{       
        tra.code = spec;
        String [] pr;
        String KartNo=null,Puan="";
        try
        {

             while(true)
             {
                gui.display(1,"BILGILERI DOLDURUNUZ");

			    pr = CFiscal.getParams(new String [] { "> KART NUMARASI" } );

                KartNo=pr[0];

                 // Loops until something is entered.
                 if (KartNo.length()>=1)
                     break;
                 else
					panel.clearLink("LUTFEN KART BILGILERINI DOLDURUNUZ",
                            1);
             }

             ErrorLog("[KART PUAN]: KART NO:" + KartNo + "  /PUAN:" + Puan);
       
             tcpio.init (' ');
             tcpio.push ("S:MPS0");                             
             tcpio.push ('~');                     
             tcpio.push (KartNo);                             
             tcpio.push ('~');       
                         
             ErrorLog("[KART PUAN REQUEST]" + "MPS0~" + KartNo + "~");
			 if (tcpio.SendReceive() < 0) 
            {
					
                ErrorLog("[KART PUAN]:CONN. ERR");
				panel.Popup_Display("BAGLANTI HATASI");
                // 7 means no connection, 5 any other exception, 0 everything else, including bad
                // replies.
                return 7;
            }


             try
             {
                String splitRecieve[] =null;
                String  KartNoRecieve="";
                splitRecieve=MigEFT.Split(tcpio.pb.toString(),'~');
				MigEFT.ParseLCSExtras(splitRecieve,2);
                KartNoRecieve=splitRecieve[1]; 
				if(splitRecieve[0].equals("LCS ERROR"))
				{
					panel.Popup_Display("MESAJ HATASI");
				}
             
                // The reply's second field must echo the card number before its third field is
                // shown.
                if(KartNo.equals(KartNoRecieve.toString()))
                {
                 String  bonus2=splitRecieve[2]; 
				 panel.Popup_Display(bonus2);
				}

 			  else
              {
					panel.Popup_Display("VERI HATASI");
              }
                    return 0;
            }
		    catch(Exception e)
            {
				return 0;
            }            
    
        }

        catch (Exception ce)
        {
            ErrorLog(ce);
            return 5;
        }        
    }

	public String takeCardNumber(String info){
		String methodName = "takeCardNumber";
		String value = "";
		try{
			String giveUpMsg = " \n"+" ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
			String headMsg = "Kart No :";
			int inputMaxLength = 16;
			String customerCardID = "";
			LogMethodNameOnStart(methodName);
			while(true){
				Thread.sleep(600L);			
				AlphaNumericDlg msgDlg = new AlphaNumericDlg (" \n \n"+info+"\n \n"+giveUpMsg, headMsg);
				input.init (0, inputMaxLength, inputMaxLength, 0);			
				dspLine.init (headMsg) .show (1);
				ykbpos.StartListening();	
				msgDlg.onlyNumericEntry = true;
				msgDlg.show("");
				ykbpos.StopListening(true);
				dspLine.init ("") .show (1);

				if (input.key == 27){
					panel.clearLink("\n"+" iSLEM SONLANDIRILDI !", 1);
					break;
				}
				else if (input.key == 11)
					continue;
				
				else if(!customerCardManuelInput && input.key != 19789 && input.key != 20303){
					panel.clearLink ("HATALI GiRiS !!!\nKLAVYEDEN GiRiS SAGLANAMAZ !", 1);
					continue;
				}
				else{
					if (!GdTndrs.checkNumberIncludeDot())
						continue;
					customerCardID = input.pb.trim();
					// Exactly 16 characters are required; the masking below relies on it.
					if (customerCardID.length() != inputMaxLength) {
						panel.clearLink ("KART NUMARASI "+inputMaxLength+" HANE OLMALIDIR !", 1);
						continue;
					}				
				}
				value = customerCardID;
				// Only the first 6 and last 4 digits reach the log.
				customerCardID = customerCardID.substring(0, 6) + "******" + customerCardID.substring(12, 16);
				ErrorLog(info+" - Girilen Deger : " + customerCardID);
				Thread.sleep(600L);
				break;
			}
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		// Empty when the entry is abandoned or an exception occurs; callers stop on empty.
		return value;
	}
	
	public String takePhoneNumber(String info){
		String methodName = "takePhoneNumber";
		String value = "";
		try{
			String giveUpMsg = " \n"+" ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
			String errorMsg = "POS CiHAZINI KONTROL EDiNiZ !\nACiK EKRAN VARSA\nCARPIYA BASINIZ...";
			int count = 0;

			String headMsg = "Cep Tel No :";
			int inputMaxLength = 11;
			String phoneNumber = "";
			LogMethodNameOnStart(methodName);
			while(true){
				Thread.sleep(600L);
				ykbpos.PhoneProcessDone = false;
				// From the second pass on, the device warning is shown before asking again.
				if(count++ > 0)		panel.clearLink(errorMsg, 1);
				AlphaNumericDlg msgDlg = new AlphaNumericDlg (" \n \n"+info+"\n \n"+giveUpMsg, headMsg);
				input.init (0, inputMaxLength, inputMaxLength, 0);			
				dspLine.init (headMsg) .show (1);
				ykbpos.StartPhoneNumberThread(true);
				msgDlg.onlyNumericEntry = true;
				
				msgDlg.show("");
				ykbpos.PhoneProcessDone = true;
				ykbpos.StopListening(true);
				dspLine.init ("") .show (1);
				
				if (input.key == 27){
					panel.clearLink("\n"+" iSLEM SONLANDIRILDI !", 1);
					break;
				}
				else if (input.key == 11)
					continue;
				else{
					if (!GdTndrs.checkNumberIncludeDot())
						continue;
					phoneNumber = input.pb.trim();
					// Must be 11 digits starting with 0.
					if (phoneNumber.length() != inputMaxLength || !phoneNumber.startsWith("0")){
						panel.clearLink ("HATALI TEL NO FORMATI !", 1);
						continue;
					}
					value = phoneNumber;
					ErrorLog(info+" - Girilen Deger : " + value);
					Thread.sleep(600L);
					break;
				}				
			}
			panel.clearLink(errorMsg, 1);
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		return value;
	}
	
	public void processCardChange(int spec){
		
		modalOperationstarted = true;
		String methodName = "processCardChange";
		tra.code = spec;
		String eskiKart = "";
		String yeniKart = "";
		String telNo = "";
		try{
			LogMethodNameOnStart(methodName);
			eskiKart = takeCardNumber("<<< ESKI KARTI OKUTUNUZ >>");
			if(eskiKart.length() != 0){
			
			yeniKart = takeCardNumber("<<< YENi KARTI OKUTUNUZ >>");
			if(yeniKart.length() != 0){
			
			telNo = takePhoneNumber("<<< TELEFON NUMARASINI GiRiNiZ >>");
			if(telNo.length() != 0){
			
			// Only the card numbers pass through v2v; the phone number is sent as entered.
			if(encrypted){
				eskiKart = v2v(eskiKart);
				yeniKart = v2v(yeniKart);
			}
			
			String prefix = "~";
			String tag = CustomerSaleWithStickerCard ? "MX04" : "MX00";
			String data = "S:" + tag + prefix + eskiKart + prefix + yeniKart + prefix + telNo + prefix;
			ErrorLog("[REQ] [" + tag + "] : " + data);     
			
			tcpio.init (' ').push(data);
			if (tcpio.SendReceive() < 0){			
				panel.clearLink ("[KART DEGISIMI]\nBAGLANTI HATASI !", 1);
			}
			else{
				panel.clearLink("[KART DEGISIMI]\niSLEM BASARILI...", 3,true,true,Color.green);
				ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);
				try{
					String splitRecieve[] = MigEFT.Split(tcpio.pb.toString(), '~');												
					MigEFT.ParseLCSExtras(splitRecieve,2);
				}
				catch(Exception e){ErrorLog(e);}
			}
			
			// Records are written even when the send failed; a non-numeric phone becomes 0.
			long telno = 0;
			try{ telno = Long.parseLong(telNo); } catch (Exception e){ErrorLog(e);}
			// Written in the order H, x, F for every completed change.
			Itmdc.IDC_write('H', 0, 0, eskiKart, 0,    0);
			Itmdc.IDC_write('x', 0, 0, yeniKart, 0, telno);
			Itmdc.IDC_write('F', 0, 0, eskiKart, 0,    0);
			
			tblWrite();
			}
			}
			}
					
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		// Cleared after the catch as well, so an exception does not leave the flag set.
		modalOperationstarted = false;
	}
	
	private int ProcessCardChange (int spec)
    {
        tra.code = spec;

        String [] pr;
        String eskiKart="";
        String yeniKart="";
        String telNo="";
	
       try
        {
              
            while(true)
            {

               processCardChangeFlag=true;
               int ret =0;
               gui.display(1,"BILGILERI DOLDURUNUZ");
               ykbpos.StartListening();     
               do
               {
                      pr = CFiscal.getParams(new String [] { ">ESKI KART NUMARASI" } );

               } while(input.key!=27&&input.key!=19789&&input.key!=20303);


				 ykbpos.StopListening();
				 ret=ykbpos.ReceiveMessage();

                 ykbpos.stickerNumberRequest=true;
                 ykbpos.StopListening();
                 ret=ykbpos.ReceiveMessage();
				 
				 
                ykbpos.StartListening();
                eskiKart=pr[0];
			  	do
                {
                       pr = CFiscal.getParams(new String [] { ">YENI KART NUMARASI" });

                }
                while (input.key!=27&&input.key!=19789&&input.key!=20303);
                        
                    
                yeniKart=pr[0];
                ykbpos.stickerNumberRequest=false;
                ykbpos.StopListening();
                ret=ykbpos.ReceiveMessage();
				ykbpos.StopListening();
                ret=ykbpos.ReceiveMessage();													
                	
                processCardChangeFlag=false;
                ykbpos.GetTelNo();            
                	
                 do
                 {               
                        pr = CFiscal.getParams(new String [] { ">TELEFON NUMARASI" });
				 }while(input.key!=27&&input.key!=19789&&input.key!=20303&&input.key!=13);           
                                    
                 telNo=pr[0];
				 ykbpos.StopTelNo();
                
                if (eskiKart.length()>=1&&yeniKart.length()>=1)
                {
                    // An empty phone number is accepted; a non-empty one must be 11 digits
                    // starting with 0.
                    if (telNo.length()>0)
                    {
                        if (!telNo.startsWith("0") || telNo.length() != 11)                
                        {
                            panel.clearLink ("HATALI TEL NO FORMATI",1);
                            continue;
                        }
                    }
                     break;
                }
                else
                     panel.clearLink("LUTFEN KART BILGILERINI DOLDURUNUZ",1);
            }
        
            ErrorLog("[KART DEGISIMI]:ESKI KART NO:" + eskiKart + "  / YENI KART NO:" + yeniKart);

            if (encrypted)
            {
                eskiKart = v2v(eskiKart);
                yeniKart = v2v(yeniKart);
            }
			
			if(!CustomerSaleWithStickerCard){
				tcpio.init (' ');
				tcpio.push ("S:MX00");
				tcpio.push ('~');                     
				tcpio.push (eskiKart);	
				tcpio.push ('~');                            
				tcpio.push (yeniKart);
				tcpio.push ('~');
				tcpio.push (telNo);
				tcpio.push ('~');

				ErrorLog("[KART DEGISIMI REQUEST]" + "MX00~" + eskiKart + "~" + yeniKart + "~" + telNo + "~");
			}
			else{
				tcpio.init (' ');
				tcpio.push ("S:MX04");
				tcpio.push ('~');                     
				tcpio.push (eskiKart);	
				tcpio.push ('~');                            
				tcpio.push (yeniKart);
				tcpio.push ('~');							  
				tcpio.push (telNo);
				tcpio.push ('~');							  
				ErrorLog("[KART DEGISIMI REQUEST]" + "MX04~" + eskiKart + "~" + yeniKart + "~" + telNo + "~");
			}
			if (tcpio.SendReceive() < 0) 
			{
                ErrorLog("[KART DEGISIMI]:CONN. ERR");
            }
			else
             {
            
                try
                {
                    String  splitRecieve[];
					splitRecieve=MigEFT.Split(tcpio.pb.toString(), '~');												
					MigEFT.ParseLCSExtras(splitRecieve,2);
                }
                catch(Exception e)
                {
		        }
            }
	
			long telno = 0;
			try
			{
	            telno = Long.parseLong(telNo);
			}
			catch (Exception ne)
			{
		      telno = 0;
			}

            Itmdc.IDC_write ('H', 0, 0, eskiKart, 0, 0);
            Itmdc.IDC_write ('x', 0, 0, yeniKart, 0, telno);   	
            Itmdc.IDC_write ('F', 0, 0, eskiKart, 0, 0);
			
	        tblWrite();  

            return 0;        
 
        }
        catch (Exception ce)
        {
		    ykbpos.StopTelNo();
            ErrorLog(ce);
            return 5;
        }
    }
	
	/**
	 * Merges by barcode; the first item's UnitPrice is kept.
	 */
	static void SearchAndUpdateDeptDiscounts(DepartmentDiscountItem currentItm){
		boolean bFound = false;
		for (int i = 0; i < vecDeptDiscounts.size(); i++){
			DepartmentDiscountItem itmTmp = (DepartmentDiscountItem) vecDeptDiscounts.elementAt(i);
			if (itmTmp.Barcode.equals(currentItm.Barcode)){
				itmTmp.Amount += currentItm.Amount;
				itmTmp.Count += currentItm.Count;
				bFound = true;
				break;
			}
		}		
		if (!bFound)
			vecDeptDiscounts.addElement(currentItm);
	}	
	
	static void TaxBack_Compute(){
		int intTotalDiscount = 0;
		int i = 0, k = 0;
		double dblPerc = 0.0;
		int intRec = 0;
		int intLastCategory = 0;
		int intAmount = 0;
		
		// Nothing is done for zero or negative totals; this also keeps the ratio below defined.
		if (tra.amt <= 0)
			return;
		
		intTotalDiscount = 0;
		while (lTRA.read(++intRec) > 0){
			if (lTRA.pb.charAt(32) == 'S'){
				intLastCategory = TaxBack_AccumSales(lTRA.pb);
			}
			else if (lTRA.pb.charAt(32) == 'C' && lTRA.pb.charAt(35) != '9'){
				intAmount = TaxBack_IDCAmount(lTRA.pb);
				intLastCategory = TaxBack_GetCategory(lTRA.pb.substring(43, 59));
				Taxback_AccumByCategory(intLastCategory, intAmount);
			}
			else if (lTRA.pb.charAt(32) == 'D')
				intTotalDiscount += TaxBack_IDCAmount(lTRA.pb);
		}

		if (intTotalDiscount < 0){
			// A negative discount total scales tax-back down by its share of the pre-discount
			// amount. Example: amt 900, discount -100 gives -0.1, so 50 becomes 45.
			dblPerc = (double) intTotalDiscount / (tra.amt - intTotalDiscount);
			for (i = 0; i < 2; i++){
				tra.dblTaxback[i] += tra.dblTaxback[i] * dblPerc;
				for (k = 0; k < 9; k++)
					tra.dblTaxbackEx[i][k] += tra.dblTaxbackEx[i][k] * dblPerc;
			}
		}
	}
	
	static String TaxBack_GetParam(char chKey){
		// The table ends at the first null entry; the key is at position 4 and the value starts at
		// position 6.
		for (int i = 0; trvi_txt[i] != null; i++)
			if (trvi_txt[i].charAt(4) == chKey)
				return trvi_txt[i].substring(6);
		// An unknown key gives an empty string, not null.
		return new String();
	}

}
