/*
 * Runs the register side of a point-of-sale transaction. It opens and closes transactions, prints
 * the receipt trailer and the VAT, discount, point and tax-back blocks, validates discount cheques
 * and coupons, and exchanges '~'-separated messages with the LCS host over tcpio. Almost every
 * method reads and writes shared static state inherited from Action: tra, ctl, plu, itm, input,
 * prtLine, tcpio, lTRA, promo and tr_lcs_data among others. So the order of calls matters. During
 * a sale, LCS__PromoIDC or LCS__PromoIDC_HTTP send the transaction records and feed the reply
 * through KONL__ParseLcsData into the promo tables. prt_trailer later prints from those tables,
 * writes the closing IDC records, sends the full IDC and clears the transaction. The actionN
 * methods are entry points selected by a spec code, and they route into these helpers and dialogs.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.util.Vector;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Panel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import com.talmeno.eftpos.D10Pos;
import java.math.BigInteger;

/**
 * The instance methods are the action handlers and their dialogs. The static methods work on
 * inherited shared state and need no instance, which is why code here also reaches fields through
 * the class name, as in GdRegis.lPLU and GdRegis.ykbpos.
 */
class GdRegis extends Action
{
	// Coupon related variables
	static Vector       vecDeptDiscounts = new Vector();
	String bonus3 = "";	
		
	
	/**
	 * Asks the cashier how many points to spend and returns the accepted amount, or 0. The cap is
	 * the smaller of Amount and the balance left after pending item and total discounts. When the
	 * balance side wins, one more unit is taken off so the points never cover the whole balance.
	 * Example: Amount 5000, tra.bal 3000 and 500 of pending discounts give max = 3000 - 500 - 1 =
	 * 2499. Face-detection customers are also capped at pointLimitOnFaceDet.
	 */
	static long getPointToUse(String Definition,long Amount)
	{
        // Clears any earlier entry so the discount totals below are not mixed with a stale value.
        input.reset("");
        int i;
        long DiscountsTotal=0;
         // Item discounts count Discount times iItemCount per entry, and total discounts count
         // their lDiscount. The sum is shown as the online discount and lowers the cap.
         for (i = 0; i < promo.iHowManyItemDiscounts; i++)
             DiscountsTotal +=promo.ItemDiscounts[i].Discount*promo.ItemDiscounts[i].iItemCount;
        for (i = 0; i < promo.iHowManyTotalDiscounts; i++)
             DiscountsTotal +=promo.TotalDiscounts[i].lDiscount;

        // Repeats until Enter is pressed with nothing typed, any other key is pressed with nothing
        // typed, or a typed value not above max is entered.
        do
        {
        input.init (0, 9, 9, 2);
        // The cap is computed again on every pass, but from the same inputs, so it does not change
        // between passes.
        long max=Amount<(tra.bal-DiscountsTotal)?Amount:tra.bal-DiscountsTotal-1;
		// Checked after the balance cap, so a face-detection customer gets whichever of the two
		// limits is lower.
		if (isCustomerOnFaceDet && max>pointLimitOnFaceDet)
			max = pointLimitOnFaceDet;
		
        // Prefills the entry with the cap so that pressing Enter alone accepts the maximum.
        input.reset(max+"");
        input.init (0, 9, 9, 2);
	
	    MenuDlg dlg=new MenuDlg (">"+Definition+" KULLAN ? "+"\n"+"+KULLANILABILIR:" +editPrice(max)+"\n"+
				 				" TOPLAM MONEY PUAN:" +editPrice(Amount)+"\n"+
								"  ONLINE INDIRIM :"+ editPrice(DiscountsTotal)+"\n"+ShellClubMessage,40);
        dlg.show ("");
        dlg.dispose();

        // With no digits typed, Enter takes the prefilled maximum and any other key spends
        // nothing.
        if ((input.key!=13) && (input.num==0))
            return 0;
        if ((input.key==13) && (input.num==0))
            return(max);

        // A typed value above max is not returned, and the dialog is shown again with the same
        // cap.
        long ret=Long.parseLong (input.pb.toString());
        if(ret<=max)
            return(ret);
      }    
      while(true);  //sonsuz döngü
	}   // getPointToUse()	
	
	/**
	 * Applies a department cheque. It totals this transaction's sale lines of department intDptNo
	 * per barcode, then gives each qualifying item an item discount taken from strData. strData
	 * characters 8 to 11 hold the discount. When character 1 is '1' the discount is a percentage
	 * of the item total, otherwise a fixed amount. A department is recorded in vecUsedDeptChegues
	 * once any of its items gets the discount, and later calls for it return at once.
	 */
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
		
		// The used-department list holds decimal strings, matching what is stored after a discount
		// below, so the department number is compared in the same form.
		for (int i = 0; i < vecUsedDeptChegues.size(); i++){
			if (String.valueOf(intDptNo).equals(vecUsedDeptChegues.elementAt(i))){
				ErrorLog("[DEPT CHEQUE]:THIS DEPARTMENT ALREADY HAD A DISCOUNT :" + intDptNo);
				bFound = true;
			}
		}
		if (bFound)
			return;
		
		// Walks the transaction records from record 1 until read returns 0 or less. A 'D' record
		// empties the collected items, so only sale lines after the last such record are counted.
		while (lTRA.read (++rec) > 0){
			type = lTRA.skip (32).scan();
			if(type == 'D') 
				vecDeptDiscounts.removeAllElements();
			
			// Only 'S', 's' and 'C' records are summed. 'C' lines are taken with the opposite sign
			// further down.
			if (type != 'S' && type != 's' && type != 'C')
				continue;
			
			lTRA.skip (5);
			// This is a quick filter on the high byte of the four-hex-digit department field
			// against intDptNo >> 8. The exact department is confirmed further down from the PLU
			// record.
			if (lTRA.scanHex (4) >> 8 != intDptNo >> 8)
				continue;
			
			lTRA.scan (':');
			
			// The 16-character barcode after ':' is looked up with src_plu, which loads plu, so
			// the department compared is the item's current PLU department, not the one written on
			// the line.
			itmBarcode = lTRA.scan (16);
			// plu dosyasından item barcode'a göre department no'sunu al
			
			GdPrice.src_plu (itmBarcode);
			// Lines whose PLU belongs to another department are skipped, including those that
			// passed the high-byte filter.
			iCurrentDpt = plu.dpt_nbr;
			if (iCurrentDpt != intDptNo)
				continue;
			
			// The sign is '+' for plus and anything else for minus. A '.' at column 64 marks a
			// weighed line: a four-digit integer part and a three-digit fraction form the weight
			// in thousandths, which is multiplied by the nine-digit price and passed to roundBy
			// with 1000. Weighed lines keep count and unit price 0.
			iSign = (lTRA.scan() == '+') ? 1 : - 1;
			if(lTRA.pb.charAt(64)=='.')
			{
				iCount = 0;
				lAmount = roundBy(((lTRA.scanNum(4)*1000)+(lTRA.skip().scanNum (3)))*lTRA.skip().scanNum (9),1000);
				lUnitPrice = 0;
			}
			else
			{
				// For counted lines, iCount and lUnitPrice are captured inside the expression so
				// the merged record keeps them. The amount is count times the second four-digit
				// field times the unit price, passed to roundBy with 10.
				lAmount = roundBy((iCount = lTRA.scanNum (4)) * lTRA.scanNum (4) * (lUnitPrice = lTRA.skip().scanNum (9)),10);
			}
			
			// A 'C' record is subtracted and adds no count, so the item's count reflects only sale
			// lines.
			if (type == 'C'){
				iSign *= - 1;
				iCount = 0;				
			}
			lAmount *= iSign;
			iCount *= iSign;			
			// Lines with the same barcode are merged by SearchAndUpdateDeptDiscounts, so each item
			// ends with one net amount.
			SearchAndUpdateDeptDiscounts(new DepartmentDiscountItem(itmBarcode, lAmount, iCount, lUnitPrice));
		}
		
		// The discount step runs once per merged barcode after all records are read. Items whose
		// net amount is zero or negative are skipped, so a fully reversed item gets nothing.
		for (int h = 0; h < vecDeptDiscounts.size(); h++){
			DepartmentDiscountItem tmpItm = (DepartmentDiscountItem) vecDeptDiscounts.elementAt(h);
			// The four digits are read again for each item because a percentage overwrites the
			// value inside the loop. Example: "0150" with character 1 not '1' gives a fixed 150.
			// With character 1 '1' and "0010", an item totalling 2000 gets roundBy(2000 * 10,
			// 100).
			long lDiscountAmount = Long.parseLong(strData.substring(8, 12));
			
			if (tmpItm.Amount > 0){
				if (strData.charAt(1) == '1')
					lDiscountAmount = roundBy(tmpItm.Amount*lDiscountAmount, 100);
				
				// The item total must reach the discount. The unit-price test applies only to
				// fixed discounts on counted items, so a fixed 150 is refused for an item whose
				// unit price is 100, even if the total is 2000.
				if ((tmpItm.Amount >= lDiscountAmount) && (tmpItm.UnitPrice == 0 || strData.charAt(1) == '1' ||(tmpItm.UnitPrice >= lDiscountAmount))){ 
					CDiscount.ItemDiscount(tmpItm.Barcode, lDiscountAmount, strData);
					// The department is added once per discounted item, so several items of one
					// department can each be discounted in this call. Only later calls are
					// blocked.
					vecUsedDeptChegues.addElement(String.valueOf(intDptNo));
					flag_top_urun_ind=true;
				}
			}
		}
		
		// vecDeptDiscounts is static and shared, so it is emptied before returning and the next
		// call starts from nothing.
		vecDeptDiscounts.removeAllElements();
	}
	
	/**
	 * Asks for a card number until one is typed, then sends S:MPS0~<card>~. The reply's third
	 * field is shown in a popup when its second field equals the typed card. Returns 7 on a
	 * connection failure, 5 when an exception leaves the outer block, and 0 otherwise, including
	 * when the reply cannot be split.
	 */
	private int BonusOku(int spec)
	{       
        tra.code = spec;
        String [] pr;
        String KartNo=null,Puan="";
        try
        {

             // getParams is asked again with a notice until at least one character is entered.
             while(true)
             {
                gui.display(1,"BILGILERI DOLDURUNUZ");

			    pr = CFiscal.getParams(new String [] { "> KART NUMARASI" } );

                KartNo=pr[0];

                 if (KartNo.length()>=1)
                     break;
                 else
					panel.clearLink("LUTFEN KART BILGILERINI DOLDURUNUZ",
                            1);
             }

             ErrorLog("[KART PUAN]: KART NO:" + KartNo + "  /PUAN:" + Puan);
       
             // The request is pushed in parts onto the shared tcpio buffer. init(' ') drops
             // whatever an earlier exchange left there.
             tcpio.init (' ');
             tcpio.push ("S:MPS0");                             
             tcpio.push ('~');                     
             tcpio.push (KartNo);                             
             tcpio.push ('~');       
                         
             ErrorLog("[KART PUAN REQUEST]" + "MPS0~" + KartNo + "~");
			 // A negative SendReceive result means no reply. A popup is shown and no reply field
			 // is read.
			 if (tcpio.SendReceive() < 0) 
            {
					
                ErrorLog("[KART PUAN]:CONN. ERR");
				panel.Popup_Display("BAGLANTI HATASI");
                return 7;
            }


             try
             {
                String splitRecieve[] =null;
                String  KartNoRecieve="";
                // The reply is split on '~' and passed to ParseLCSExtras with 2. A first field of
                // "LCS ERROR" shows a message error, but the card comparison below still runs on
                // the same fields.
                splitRecieve=MigEFT.Split(tcpio.pb.toString(),'~');
				MigEFT.ParseLCSExtras(splitRecieve,2);
                KartNoRecieve=splitRecieve[1]; 
				if(splitRecieve[0].equals("LCS ERROR"))
				{
					panel.Popup_Display("MESAJ HATASI");
				}
             
                // Only a reply that echoes the same card number has its bonus field shown. Any
                // other reply shows a data error.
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
				// A reply with too few fields throws while being indexed, and it is treated as
				// handled with 0.
				return 0;
            }            
    
        }

        catch (Exception ce)
        {
            ErrorLog(ce);
            return 5;
        }        
    }

	/**
	 * Reads a 16-digit card number from the keypad or card reader. Returns it, or "" when the
	 * cashier ends the entry with key 27 or an exception occurs. Key 11 shows the prompt again.
	 * When customerCardManuelInput is off, only entries that end with key 19789 or 20303 are
	 * accepted, and any other way of confirming is refused with a message.
	 */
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
				// A 600 ms pause comes before each prompt, and another comes after a valid entry
				// before returning.
				Thread.sleep(600L);			
				AlphaNumericDlg msgDlg = new AlphaNumericDlg (" \n \n"+info+"\n \n"+giveUpMsg, headMsg);
				input.init (0, inputMaxLength, inputMaxLength, 0);			
				dspLine.init (headMsg) .show (1);
				// The card reader listens only while the dialog is up. StartListening and
				// StopListening bracket show, so a read after the dialog closes is not taken.
				ykbpos.StartListening();	
				msgDlg.onlyNumericEntry = true;
				msgDlg.show("");
				ykbpos.StopListening(true);
				dspLine.init ("") .show (1);

				// Key 27 breaks out with value still "", which callers such as processCardChange
				// read as a cancel.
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
					// A number rejected by checkNumberIncludeDot gets the prompt again without a
					// message from this method.
					if (!GdTndrs.checkNumberIncludeDot())
						continue;
					customerCardID = input.pb.trim();
					// The trimmed entry must be exactly inputMaxLength (16) characters. A shorter
					// read, for example 15 digits, shows the length message and asks again.
					if (customerCardID.length() != inputMaxLength) {
						panel.clearLink ("KART NUMARASI "+inputMaxLength+" HANE OLMALIDIR !", 1);
						continue;
					}				
				}
				// value keeps the full number for the caller. customerCardID is then overwritten
				// with a masked form used only in the log.
				value = customerCardID;
				// Keeps the first 6 and last 4 digits: 1234567890123456 is logged as
				// 123456******3456.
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
		return value;
	}
	
	/**
	 * Reads an 11-digit mobile number that starts with 0 and returns it. Returns "" on key 27 or
	 * on an exception. Key 11 asks again. For example, 05551234567 passes, while 5551234567 (10
	 * digits) or 15551234567 gets the format message.
	 */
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
				// PhoneProcessDone is false while the dialog is up and is set true as soon as it
				// closes, which brackets the phone-number thread started on ykbpos for each pass.
				ykbpos.PhoneProcessDone = false;
				// count is 0 on the first pass only, so errorMsg appears before every later
				// prompt, not before the first one.
				if(count++ > 0)		panel.clearLink(errorMsg, 1);
				AlphaNumericDlg msgDlg = new AlphaNumericDlg (" \n \n"+info+"\n \n"+giveUpMsg, headMsg);
				input.init (0, inputMaxLength, inputMaxLength, 0);			
				dspLine.init (headMsg) .show (1);
				// The phone-number thread, not the card listener, is started here.
				// StopListening(true) after the dialog ends it on every path.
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
					// Both rules are checked on the trimmed entry, so surrounding spaces do not
					// count toward the 11 digits.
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
			// errorMsg is shown once more after the loop, whether the entry ended by key 27 or by
			// a valid number.
			panel.clearLink(errorMsg, 1);
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		return value;
	}
	
	/**
	 * Runs a card swap. It reads the old card, the new card and a phone number in that order, and
	 * stops at the first empty answer, which takeCardNumber or takePhoneNumber give on cancel. It
	 * then sends MX04 when CustomerSaleWithStickerCard is set, else MX00, with the three values
	 * separated by '~'. The H, x and F IDC records are written and tblWrite runs whether the host
	 * answered or not.
	 */
	public void processCardChange(int spec){
		
		// modalOperationstarted stays true from here to the end. An exception is caught inside, so
		// it is also reset after a failure.
		modalOperationstarted = true;
		String methodName = "processCardChange";
		tra.code = spec;
		String eskiKart = "";
		String yeniKart = "";
		String telNo = "";
		try{
			LogMethodNameOnStart(methodName);
			eskiKart = takeCardNumber("<<< ESKI KARTI OKUTUNUZ >>");
			// Each nested check depends on the one before it, so a cancel at any prompt skips the
			// request, the IDC records and tblWrite.
			if(eskiKart.length() != 0){
			
			yeniKart = takeCardNumber("<<< YENi KARTI OKUTUNUZ >>");
			if(yeniKart.length() != 0){
			
			telNo = takePhoneNumber("<<< TELEFON NUMARASINI GiRiNiZ >>");
			if(telNo.length() != 0){
			
			// With encryption on, both cards go through v2v before the request and the IDC
			// records. The phone number is sent as typed.
			if(encrypted){
				eskiKart = v2v(eskiKart);
				yeniKart = v2v(yeniKart);
			}
			
			String prefix = "~";
			// The same layout serves both tags: S:<tag>~old~new~phone~.
			String tag = CustomerSaleWithStickerCard ? "MX04" : "MX00";
			String data = "S:" + tag + prefix + eskiKart + prefix + yeniKart + prefix + telNo + prefix;
			ErrorLog("[REQ] [" + tag + "] : " + data);     
			
			tcpio.init (' ').push(data);
			// A connection failure only shows a message. A reply is logged and passed to
			// ParseLCSExtras with 2, and parse errors are logged and ignored.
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
			
			// A phone number that does not parse as a long is stored as 0 in the x record.
			long telno = 0;
			try{ telno = Long.parseLong(telNo); } catch (Exception e){ErrorLog(e);}
			// The order H (old card), x (new card with phone), F (old card) is the record set
			// written for every swap that reaches this point.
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
		// Reset after the try, so it runs after both normal completion and a caught exception.
		modalOperationstarted = false;
	}
	
	/**
	 * Card swap driven by getParams prompts. Each prompt repeats until key 27, 19789 or 20303
	 * (Enter is also accepted for the phone number). The loop ends once both cards are filled and
	 * the phone number is empty or 11 digits starting with 0. Returns 0 after the IDC records and
	 * tblWrite, or 5 on an exception, after stopping the phone-number listener.
	 */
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

               // processCardChangeFlag is true while the two card prompts run and is set false
               // before the phone prompt.
               processCardChangeFlag=true;
               int ret =0;
               gui.display(1,"BILGILERI DOLDURUNUZ");
               // The card reader is started before each card prompt and stopped after it, with
               // ReceiveMessage called twice to drain what it sent.
               ykbpos.StartListening();     
               do
               {
                      pr = CFiscal.getParams(new String [] { ">ESKI KART NUMARASI" } );

               } while(input.key!=27&&input.key!=19789&&input.key!=20303);


				 // Between the two card prompts, stickerNumberRequest is true, so the reader is
				 // asked for the new card while it is set. It is cleared once the new card is
				 // taken.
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
                	
                // GetTelNo starts the phone-number read before the prompt, and StopTelNo ends it
                // once the prompt returns.
                processCardChangeFlag=false;
                ykbpos.GetTelNo();            
                	
                 do
                 {               
                        pr = CFiscal.getParams(new String [] { ">TELEFON NUMARASI" });
				 }while(input.key!=27&&input.key!=19789&&input.key!=20303&&input.key!=13);           
                                    
                 telNo=pr[0];
				 ykbpos.StopTelNo();
                
                // An empty card field shows a notice and restarts all three prompts. A badly
                // formed phone number does the same through continue.
                if (eskiKart.length()>=1&&yeniKart.length()>=1)
                {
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

            // Encryption is applied after the log line, so the log holds the cards as read.
            if (encrypted)
            {
                eskiKart = v2v(eskiKart);
                yeniKart = v2v(yeniKart);
            }
			
			// The two branches differ only in the tag, MX04 with sticker cards and MX00 otherwise.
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
			// The reply is split and handed to ParseLCSExtras with 2. Any exception there is
			// ignored, and the IDC records are written in every case.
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
	
			// An empty or non-numeric phone number becomes 0 in the x record.
			long telno = 0;
			try
			{
	            telno = Long.parseLong(telNo);
			}
			catch (Exception ne)
			{
		      telno = 0;
			}

            // The same H, x, F record sequence as processCardChange.
            Itmdc.IDC_write ('H', 0, 0, eskiKart, 0, 0);
            Itmdc.IDC_write ('x', 0, 0, yeniKart, 0, telno);   	
            Itmdc.IDC_write ('F', 0, 0, eskiKart, 0, 0);
			
	        tblWrite();  

            return 0;        
 
        }
        catch (Exception ce)
        {
		    // Stops the phone-number listener that GetTelNo may have left running when an
		    // exception interrupted the loop.
		    ykbpos.StopTelNo();
            ErrorLog(ce);
            return 5;
        }
    }
	
	/**
	 * Merges a department line into vecDeptDiscounts by barcode. An existing entry gains the
	 * amount and count, which may be negative. Otherwise the given object itself is stored and
	 * keeps its unit price. Example: a sale line of +2 at 1000 and a 'C' line of -1000 leave one
	 * entry with amount 1000 and count 2, because 'C' lines carry count 0.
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
		// The first line of a barcode supplies the stored object, so its UnitPrice is the one the
		// discount test later reads.
		if (!bFound)
			vecDeptDiscounts.addElement(currentItm);
	}	
	
	/**
	 * Fills tra.dblTaxback and tra.dblTaxbackEx from the transaction records and then scales them
	 * for total discounts. 'S' lines add their amount to the item's tax-back category. 'C' lines
	 * do the same unless column 35 is '9'. 'D' lines are summed as the total discount. This method
	 * only adds to the arrays; it does not reset them.
	 */
	static void TaxBack_Compute(){
		int intTotalDiscount = 0;
		int i = 0, k = 0;
		double dblPerc = 0.0;
		int intRec = 0;
		int intLastCategory = 0;
		int intAmount = 0;
		
		// A zero or negative transaction amount leaves the totals as they are.
		if (tra.amt <= 0)
			return;
		
		intTotalDiscount = 0;
		// Records are read from 1 until read returns 0 or less. Column 32 holds the record type.
		while (lTRA.read(++intRec) > 0){
			if (lTRA.pb.charAt(32) == 'S'){
				intLastCategory = TaxBack_AccumSales(lTRA.pb);
			}
			else if (lTRA.pb.charAt(32) == 'C' && lTRA.pb.charAt(35) != '9'){
				// For 'C' lines the barcode at columns 43 to 58 selects the category, as
				// TaxBack_AccumSales does for 'S' lines.
				intAmount = TaxBack_IDCAmount(lTRA.pb);
				intLastCategory = TaxBack_GetCategory(lTRA.pb.substring(43, 59));
				Taxback_AccumByCategory(intLastCategory, intAmount);
			}
			else if (lTRA.pb.charAt(32) == 'D')
				intTotalDiscount += TaxBack_IDCAmount(lTRA.pb);
		}

		// Discounts are negative, so the ratio is negative and shrinks every total in proportion.
		// For tra.amt 900 and -100 of discount, -100 / (900 + 100) = -0.1, so a tax-back base of
		// 1000 becomes 900.
		if (intTotalDiscount < 0){
			dblPerc = (double) intTotalDiscount / (tra.amt - intTotalDiscount);
			// Only the two totals and the nine entries of each Ex row are scaled, which matches
			// the letter ranges 'a' to 'i' and 'A' to 'I'.
			for (i = 0; i < 2; i++){
				tra.dblTaxback[i] += tra.dblTaxback[i] * dblPerc;
				for (k = 0; k < 9; k++)
					tra.dblTaxbackEx[i][k] += tra.dblTaxbackEx[i][k] * dblPerc;
			}
		}
	}
	
	/**
	 * Returns the trvi_txt line whose character at index 4 equals chKey, from index 6 on, or an
	 * empty string when none matches. The table must end with a null entry, which is what stops
	 * the scan.
	 */
	static String TaxBack_GetParam(char chKey){
		for (int i = 0; trvi_txt[i] != null; i++)
			if (trvi_txt[i].charAt(4) == chKey)
				return trvi_txt[i].substring(6);
		return new String();
	}

	/**
	 * Prints the tax-back block. The print order is the 'X' parameter, or the default sequence
	 * when that is empty, and it is read up to the first space. Each order character selects a
	 * parameter line. '0' and '3' to '9' are printed as they stand. '1' and '2' carry the two
	 * tra.dblTaxback totals, and 'a' to 'i' and 'A' to 'I' carry entries of tra.dblTaxbackEx rows
	 * 0 and 1. Always returns 0.
	 */
	static int TaxBack_Print()
	{
		char ind = ' ';
		String szTRVILine = new String();
		String szDefaultPrintOrder = new String("0abcdefghi1ABCDEFGHI23456789");
		String szPrintOrder = new String();
		// No block when neither total is positive.
		if(tra.dblTaxback[0] <= 0 && tra.dblTaxback[1] <= 0)
		{
			return 0;
		}
		// A missing 'X' parameter falls back to the default order, which prints row 0 lines, then
		// row 1 lines, then the remaining header lines.
		szPrintOrder = TaxBack_GetParam('X');
		if(szPrintOrder.length() < 1)
			szPrintOrder = szDefaultPrintOrder;
		
		boolean TaxbackExsists = false;		
		// First pass, which prints nothing. The block is printed only if at least one amount line
		// with a configured text has a positive value, so a header never appears alone.
		for(int i = 0;i < szPrintOrder.length();i++)
		{
			ind = szPrintOrder.charAt(i);
			if (ind == ' ')
				break;

			szTRVILine = TaxBack_GetParam(ind);
			if (szTRVILine.length() < 1)
				continue;

			// '0' ve '3'..'9' satirlari baslik satirlari, tutar tasimazlar
			if (ind == '0'|| (ind >='3' && ind <= '9'))
				continue;
			
			// toupper folds the case so one test admits both letter ranges. The branches then tell
			// the rows apart by case: 'c' reads dblTaxbackEx[0][2] and 'C' reads
			// dblTaxbackEx[1][2].
			if (ind == '1' || ind == '2' || (toupper(ind) >= 'A' && toupper(ind) <= 'I'))
			{
				double dblNumber = 0;
				if (ind == '1')
					dblNumber = tra.dblTaxback[0];
				else if (ind == '2')
					dblNumber = tra.dblTaxback[1];
				else if (ind >= 'a' && ind <= 'i')
					dblNumber = tra.dblTaxbackEx[0][ind - 'a'];
				else if (ind >= 'A' && ind <= 'I')
					dblNumber = tra.dblTaxbackEx[1][ind - 'A'];
				
				if(dblNumber > 0)
				{
					TaxbackExsists = true;
					break;
				}
			}			
		}
		
		// Only positive Ex entries or totals count, so a block whose amounts are all zero is
		// skipped even when tra.dblTaxback is positive.
		if(TaxbackExsists == false)
			return 0;		
		
		
		// Second pass, which prints. It uses the same order and the same stop at a space as the
		// first pass.
		for(int i = 0;i < szPrintOrder.length();i++)
		{
			ind = szPrintOrder.charAt(i);
			if (ind == ' ')
				break;

			szTRVILine = TaxBack_GetParam(ind);
			if (szTRVILine.length() < 1)
				continue;

			// Lines without an amount are booked to station 3 unchanged.
			if (ind == '0' || (ind >= '3' && ind <= '9'))
			{
				prtLine.init(szTRVILine);
				prtLine.book(3);
				continue;
			}
			

			if (ind == '1' || ind == '2' || (toupper(ind) >= 'A' && toupper(ind) <= 'I'))
			{
				double dblNumber = 0;
				if (ind == '1')
					dblNumber = tra.dblTaxback[0];
				else if (ind == '2')
					dblNumber = tra.dblTaxback[1];
				else if (ind >= 'a' && ind <= 'i')
					dblNumber = tra.dblTaxbackEx[0][ind - 'a'];
				else if (ind >= 'A' && ind <= 'I')
					dblNumber = tra.dblTaxbackEx[1][ind - 'A'];
				
				if(dblNumber > 0)
				{
					String str = new String();					
					// The amount is truncated to int, formatted 20 wide and inserted at column 20
					// of the parameter text. The line is then cut to 40, so the parameter text is
					// expected to hold its label in the first 20 columns.
					str = IntToYTLFormat((int)dblNumber, 20);

					StringBuffer StrBuf = new StringBuffer(szTRVILine);
					// insert shifts the rest of the parameter text right by the 20 amount
					// characters, so only its first 20 columns survive the cut to 40.
					StrBuf.insert(20, str);
					try
					{
						prtLine.init(new String(StrBuf).substring(0, 40));
					}
					catch (Exception e)
					{
						ErrorLog(e);
					}

					prtLine.book(3);
				}								
			}
		}
		
		return 0;
	}	
	
	/**
	 * True only for transaction codes 0, 3 and 4 that are not void or catalog, have spf1 bits 8
	 * and 4 clear, and are not in mode 2, which prt_trailer sets for aborted transactions.
	 */
	static boolean Taxback_IsAllowed()
	{
		if ((tra.code == 0 || tra.code == 3 || tra.code == 4) && tr_tra_void == 0 && tr_tra_catalog == 0	&&
				(tra.spf1 & 8) == 0 && (tra.spf1 & 4) == 0 && tra.mode != 2)
				return true;
		return false;
	}		
	
	/**
	 * Adds one sale line to its category's totals and returns the category. The result is folded
	 * to 0 unless it is 1 to 3 or a letter 'A' to 'I' in either case. The barcode is columns 43 to
	 * 58.
	 */
	static int TaxBack_AccumSales(String idc_line)
	{
		String szBarcode = new String(idc_line.substring(43, 59));		
		int intAmount = 0;
		int intCategory = 0;
		intAmount = TaxBack_IDCAmount(idc_line);
		intCategory = TaxBack_GetCategory(szBarcode);
		Taxback_AccumByCategory(intCategory, intAmount);		
		// toupper folds case, so both 'c' and 'C' are returned as they are, while a digit category
		// such as 0 or a negative lookup failure becomes 0.
		if(!((intCategory >= 1 && intCategory <= 3) || (toupper(intCategory) >= 'A' && toupper(intCategory) <= 'I')))
		{
			intCategory = 0;
		}

		return intCategory;
	}
	
	/**
	 * Finds the PLU record for key and returns its tax-back category. A digit character gives its
	 * value through & 0x0F, so '2' gives 2. Any other character gives its char code: 'c' gives 99,
	 * which Taxback_AccumByCategory maps to dblTaxbackEx[0][2]. Negative results mean failure: -1
	 * or -2/-3 from the searches, -4 for a second link, -5 for a field that will not parse.
	 */
	static int TaxBack_GetCategory(String key)
	{				
		int intRec = 0;
		Itemdata hplu = new Itemdata();		
		hplu.chaino = key;
	    while (true) {
	      int sts;
	      // find with -1 is tried first. On failure, registers with ctl.lan above 2 give up with
	      // -1, and the rest retry with 0.
	      if ((sts = GdRegis.lPLU.find(key, -1)) < 1) {
	        if (ctl.lan > 2)
	          return -1;
	        // The second search maps a negative status to -2 and a zero status to -3.
	        if ((sts = GdRegis.lPLU.find(key, 0)) < 1)
	          return (sts < 0) ? -2 : -3;
	      } 
	      // An '@' at column 36 marks a link record. The search restarts from dci.number when
	      // tra.res is positive, else from the 16-character number at column 40.
	      if (GdRegis.lPLU.pb.charAt(36) == '@') {
	        // This compares references. key is the same object as hplu.chaino until it is replaced
	        // by a link, so a second link record is refused with -4 and at most one link step is
	        // followed.
	        if (key != hplu.chaino)
	          return -4; 
	        if (tra.res > 0) {
	          key = dci.number;
	          continue;
	        } 
	        key = GdRegis.lPLU.skip(40).scan(16);
	        continue;
	      } 
	      break;
	    } 
	    try {
	      // Fields are read in record order from the found record, so the tax-back character is
	      // the one after the 20-character text. The other fields are read only to reach it.
	      hplu.number = GdRegis.lPLU.scan(16);
	      hplu.dpt_nbr = GdRegis.lPLU.scanKey(4);
	      hplu.flag = (int)GdRegis.lPLU.scanHex(2);
	      hplu.sit = GdRegis.lPLU.scanNum(1);
	      hplu.vat = GdRegis.lPLU.scanNum(1);
	      hplu.mmt = GdRegis.lPLU.scanDecString(2);
	      hplu.ptyp = GdRegis.lPLU.scan(2);
	      hplu.unit = GdRegis.lPLU.scanNum(4);
	      hplu.link = GdRegis.lPLU.scanNum(4);
	      hplu.text = GdRegis.lPLU.scan(20);
	      hplu.taxback = GdRegis.lPLU.scan();
	      hplu.alt_price = GdRegis.lPLU.skip(4).scanNum(8);
	      hplu.spec = GdRegis.lPLU.scan();
	      hplu.price = GdRegis.lPLU.scanNum(8);
	    } catch (NumberFormatException e) {
	      GdRegis.lPLU.error(e, false);
	      return -5;
	    } 
	   
	    // Digit categories become their numeric value, so '1', '2' and '3' match the numeric tests
	    // in Taxback_AccumByCategory.
	    if(IsDigit(hplu.taxback))
	    	return (int)hplu.taxback & 0x000F;
	    return (int)hplu.taxback;

	}
	
	static boolean IsDigit(char ind)
	{
		if(ind >= '0' && ind <= '9')
			return true;
		
		return false;
	}
	
	/**
	 * Returns the signed amount of one IDC line, or 0 when it cannot be read. Columns 69 to 77
	 * hold the price, with spaces read as zeros. For a counted line the quantity is columns 60 to
	 * 63. If those do not parse, columns 63 to 67 are tried instead. Example: quantity 3 at price
	 * 250 gives 750.
	 */
	static int TaxBack_IDCAmount(String idc_line)
	{
		try
		{
			// The sign comes from the quantity marker positions named in the comment below. A 'D'
			// line is negative only for '-' at column 68, while other lines also look at '<' at 68
			// and '-' at 59.
			int intQty = 1;
			
			// "-" muadili miktarin yeri, gonderilen fisinin irsaliye mi iade mi oldugu gozoluyo.
			if((((idc_line.charAt(68) == '-' || idc_line.charAt(59) == '-' || idc_line.charAt(68) == '<') && 
				  idc_line.charAt(32) != 'D')
				  ||
				  (idc_line.charAt(68) == '-' && idc_line.charAt(32) == 'D')
				  ))
			intQty = -1;
			

			// replace makes a price such as "   001250" parse as 1250.
			String str = new String(idc_line.substring(69, 78).replace(' ', '0'));
			int intItemCount = 0;
			try
			{
				// A '.' at column 64 marks a weight. Columns 60 to 63 and 65 to 67 form the
				// quantity in thousandths, so 0002.500 gives 2500, and with price 400 the product
				// 1000000 is passed to roundBy with 1000.
				if(idc_line.charAt(64) == '.')
				{
					intItemCount = Integer.parseInt(str);
					intItemCount = intItemCount * Integer.parseInt(new String(idc_line.substring(60, 64) + idc_line.substring(65, 68)));

					return (int)roundBy(intQty * intItemCount, 1000);
				}
				else
					return intQty * Integer.parseInt(str) * Integer.parseInt(new String(idc_line.substring(60, 64)));
			}
			catch (NumberFormatException e) 
			{
				// The fallback reads the five characters from 63 to 67 as the quantity when the
				// four-digit field does not parse.
				return intQty * Integer.parseInt(str) * Integer.parseInt(new String(idc_line.substring(63, 68)));
			}
		}
		catch(Exception ex)
		{
			ErrorLog(ex);
		}
		return 0;
	}
	
	/**
	 * Adds an amount to the tax-back totals for a category. 1 goes to dblTaxback[0], 2 to
	 * dblTaxback[1] and 3 to both. A letter 'a' to 'i' goes to dblTaxbackEx[0] at its offset from
	 * 'a' and also to dblTaxback[0]; 'A' to 'I' goes likewise into row 1. Any other category,
	 * including 0 and the negative lookup failures, adds nothing.
	 */
	static void Taxback_AccumByCategory(int intCategory, int intAmount)
	{
		StringBuffer idc = new StringBuffer();
		
		if(intCategory == 1 || intCategory == 3)
			tra.dblTaxback[0] += intAmount;

		if(intCategory == 2 || intCategory == 3)
			tra.dblTaxback[1] += intAmount;
			
		// Letters are compared as char codes, so TaxBack_GetCategory must return the raw character
		// for letters, which it does for any non-digit.
		if ((intCategory >= 'a' && intCategory <= 'i'))
		{
			int inx = intCategory - 'a';
			tra.dblTaxbackEx[0][inx] += intAmount;
			tra.dblTaxback[0] += intAmount;
		}
			
		if ((intCategory >= 'A' && intCategory <= 'I'))
		{
			int inx = toupper(intCategory) - 'A';
			tra.dblTaxbackEx[1][inx] += intAmount;
			tra.dblTaxback[1] += intAmount;
		}
	}

	/**
	 * Sets tra.code and prepares slip printing for it. With no slip definition for the code, an
	 * active slip is released with slpStatus(0, tra.slip) and nothing else changes.
	 */
	static void set_ac_ctl(int code)
	{
		tra.code = code;

		// A negative index means the code has no slip table entry.
		int ind = slpFind(code);
		if (ind < 0)
		{
			if (tra.slip > 0)
				slpStatus(0, tra.slip);
			return;
		}

		// In ctl.mode 4 the slip flags are not applied.
		if (ctl.mode != 4)
		{
			if (DevIo.station(4) && slp[ind].flag > ' ')
				slpStatus(1, 1);

			if (slp[ind].flag == '-')
				tra.slip = 32;
		}

		// When no slip was selected, bit 0x10 of options[2] is copied into tra.slip, so that
		// option alone can mark the transaction for a slip.
		if (tra.slip == 0)
			tra.slip |= options[2] & 0x10;
	}

	// /////////////////////////A_TOP ZONE////////////////

	static void set_tra_top()
	{
		// Opens a transaction. It stamps the start time, and takes the salesman number and person
		// from the cashier's lCTL record. Codes below 8 also get opening lines, a date and time
		// when none are set, the trailer header when options[2] bit 0x20 is set, EFT transaction
		// start and a title for codes other than 0, 3, 4 and 6. action2 and action5 call this when
		// tra is not yet active.
		tra.tim = sec_time();
		GdRegis.lCTL.read(ctl.ckr, -1);
		tra.slm_nbr = GdRegis.lCTL.key;
		tra.slm_prs = GdRegis.lCTL.pers;

		// Only code 0 runs set_ac_ctl here. Other codes are expected to have set their slip state
		// already.
		if (tra.code < 8)
		{
			if (tra.code == 0)
				set_ac_ctl(tra.code);

			if (fpManager == null)
			{
				// Without a fiscal printer manager, the cashier's text is printed on the journal
				// when options[18] is a value from 10 to 15.
				for (int ind = 10; ind < 16; ind++)
					if (options[18] == ind)
						prtLine.init(GdRegis.lCTL.text).type(2);
			}

			// A date already set, for example by an entry action, is kept.
			if (tra.date == 0)
			{
				tra.date = ctl.date;
				tra.time = ctl.time;
			}

			// The trailer template is printed as a header. Columns 34 and 35 are blanked unless
			// the template has 'p' at 34, and columns 36 to 39 are always blanked.
			if ((options[2] & 0x20) > 0)
			{				
				set_trailer();				
				if (trl_line.charAt(34) != 'p') 
					prtLine.onto(34, "  ");

				prtLine.onto(-1, ' ').onto(36, "    ").book(2);
			}

			EftIo.eftTrans(true);

			// Codes 3, 4 and 6 get no menu title line.
			if (tra.code > 0 && tra.code != 4 && tra.code != 6 && tra.code != 3)
				prtDwide(19, Mnemo.getMenu(tra.head));
		}

		// A non-zero ctl.mode adds its info text in double width.
		if (ctl.mode > 0)
			prtDwide(18, Mnemo.getInfo(ctl.mode + 17));

		// Promotion tracking starts only for codes below 5.
		if (tra.code < 5)
			Promo.startTransaction();
	}

	/**
	 * Builds the trailer line in prtLine from the trl_line template and leaves it unbooked, so
	 * callers add it with book or type. Then come the transaction, store, register and cashier
	 * numbers, '+' or '-' at column 18 from lcsSuccess, the date at 20, the time at 29 and the
	 * code at 38.
	 */
	static void set_trailer()
	{
		// The last column gets '.' for slips (tra.slip bit 0x01 or 0x20) and catalog transactions,
		// and '*' otherwise.
		prtLine.init(trl_line).poke(-1, ((tra.slip & 0x21) > 0 || tr_tra_catalog > 0) ? '.': '*');
		// With CreateManuelInvoiceIDC 2 the previous transaction number is shown, and a number of
		// 0 prints as 9999.
		int value = (CreateManuelInvoiceIDC == 2) ? ctl.tran - 1 : ctl.tran;
		value = (value == 0) ? 9999 : value;
		prtLine.push(editNum(value, 4))
				.skip().push(editNum(ctl.sto_nbr, 4))
				.skip().push(editKey(ctl.reg_nbr, 3))
				.skip().push(editNum(ctl.ckr_nbr,3));
		// lcsSuccess is set by the last promo exchange, so the '+' or '-' reflects whether the
		// host answered during this transaction.
		prtLine.onto(18, (lcsSuccess) ? '+' : '-').onto( 20, editDate(ctl.date))
				.onto(29, editTime(ctl.time / 100))
				.onto(38, editNum(tra.code, 2));

		// A 'p' at column 34 switches to a 12-hour clock. 'a' replaces it before noon, and hours
		// above 12 are reduced, with midnight first becoming 24. ctl.time 134500 gives hour 13,
		// printed as 01 with 'p'. 001500 gives hour 0, printed as 12 with 'a'.
		if (prtLine.peek(34) == 'p')
		{
			int hh = ctl.time / 10000;
			if (hh < 12)
				prtLine.onto(34, 'a');
			if (hh == 0)
				hh = 24;
			if (hh > 12)
				prtLine.onto(29, editNum(hh - 12, 2));
		}
	}

	/**
	 * During a void transaction (tr_tra_void 1), waits until the key lock reports bit 4 and
	 * prompts on every pass. clearLink overwrites input and, on touch screens, the event object.
	 * So pb, num, key and a copy of event are saved before each prompt and put back after, keeping
	 * the pending entry intact.
	 */
	public static void CheckKeyOnReturn()
	{
		final String methodName = "CheckKeyOnReturn";
		try
		{
			// Other values of tr_tra_void return at once.
			if (tr_tra_void == 1)
			{
				while ((input.lck & 4) <= 0)
				{
					ErrorLog("Gider pusulasina anahtar R konumunda baslandi... ");
					pressClearKey = true;
					// The values are saved inside the loop, so each prompt restores what was there
					// before it.
					final String tempPb = input.pb;
					final int tempNum = input.num;
					final int tempKey = input.key;
					Motor tempEvent = null;
					if (isTouchScreenEnabled)
						tempEvent = event.copy();
					panel.clearLink(Mnemo.getInfo(1), 1);
					input.pb = tempPb;
					input.num = tempNum;
					input.key = tempKey;
					if (isTouchScreenEnabled)
						UpdateEventObject(tempEvent);
				}
			}
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}
	
	/**
	 * Copies the saved fields back into the shared event object one by one, so event keeps its
	 * identity and only its contents change. A null copy, as CheckKeyOnReturn passes without a
	 * touch screen, does nothing.
	 */
	private static void UpdateEventObject(Motor tempEvent)
	{
		final String methodName = "UpdateEventObject";
		try
		{
			if (tempEvent != null)
			{
				event.base = tempEvent.base;
				event.dpos = tempEvent.dpos;
				event.last = tempEvent.last;
				event.menu = tempEvent.menu;
				event.nbr = tempEvent.nbr;
				event.key = tempEvent.key;
				event.nxt = tempEvent.nxt;
				event.alt = tempEvent.alt;
				event.lck = tempEvent.lck;
				event.max = tempEvent.max;
				event.min = tempEvent.min;
				event.dec = tempEvent.dec;
				event.spc = tempEvent.spc;
				event.act = tempEvent.act;
				event.comment = tempEvent.comment;
			}
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}

	// //////////////////B_HDR ZONE//////////////////
	static void hdr_print()
	{
		if (fpManager != null)
			return;
		// On printer version 7167 the paper is fed, then cut, then the header printed.
		if (DevIo.mfptr.version == 7167)
		{
			Struc.flag_hdr_print = true;
			DevIo.tpmPrint(2, 3, "");
			DevIo.cutPaper();
			prtBlock(2, head_txt, 0, 16);
			Struc.flag_hdr_print = false;
		}
		else
		{
			Struc.flag_hdr_print = true;
			// On other printers, without station 64 the cut comes before the header. With it,
			// paper is fed first and the cut comes after the header.
			if(!DevIo.station(64))
				DevIo.cutPaper();
			else
				DevIo.tpmPrint(2, 2, "");
			prtBlock(2, head_txt, 0, 16);
			Struc.flag_hdr_print = false;
			if(DevIo.station(64))
				DevIo.cutPaper();
		}
		System.gc();
	}

	// //////////////////D_VAT ZONE//////////////////
	static void vat_print()
	{
		// Prints and records the VAT breakdown at the end of a sale. For each department with
		// sales, it takes sales and VAT totals from the fiscal printer's distribution, books the
		// VAT into register group 7 and writes 'V' IDC records. When the limit allows, it prints a
		// line and adds the values to per-rate arrays that feed the CMOS daily totals. Station 1
		// is used with a fiscal manager and station 3 otherwise.
		final int station = (fpManager != null) ? 1 : 3;

		// Sends an acknowledgement to payment terminal 1. Any failure is ignored.
		try
		{
			GdRegis.ykbpos.CurrentPos = 1;
			GdRegis.ykbpos.SendAck(4);
		}
		catch(Exception ex)
		{}

		if (fpManager != null)
			fpManager.PrintRecMessage(" ", false);

		// limit is the configured limit minus the absolute amount. Printed lines and CMOS totals
		// are used only when it is zero or negative. A smaller sale still gets IDC records but no
		// printed VAT lines or rate totals.
		final long limit = limitBy(options[4]) - labsOf(tra.amt);
		final long[] lVATRates = new long[8];
		final long[] lVATRatesdsc = new long[8];
		// Catalog transactions only add tra.amt to CollectionTotal, with no VAT lines or IDC
		// records.
		if(tr_tra_catalog != 0)
		{
			CMOSRecord.CollectionTotal += tra.amt;
			return;
		}			
			
		prtLine.init(' ').book(station);

		// The fiscal printer's per-department distribution is indexed in step with vat, so
		// department ind uses vat[ind].
		OKCFiscalPrinter.GetVATDistributionByDepartment gvdbd = fpManager.GetVATDistributionByDepartment();

		for (int ind = 0; ind < gvdbd.DeptIndex.length; ind++)
		{
			int rec;
			// Department ind is register total 7/(11 + ind). Departments without a record or with
			// zero sales are skipped.
			if ((rec = reg.find(7, 11 + ind)) >= 1)
			{
				Sales sls = reg.sales[rec - 1][0];
				if (sls.isZero())
					continue;

				long VATTotal = 0;
				long SalesTotal = 0;

				try
				{
					// A total that does not parse is logged and left at 0, so the net amount below
					// becomes minus the VAT or 0.
					SalesTotal = Long.parseLong(gvdbd.DeptSalesTotal[ind].getValue());
				}
				catch (Exception e)
				{
					LogManager.ErrorLog("Satis Toplam Parsedilirken Hata Alindi : ", e);
				}

				try
				{
					VATTotal = Long.parseLong(gvdbd.DeptVatTotal[ind].getValue());
				}
				catch (Exception e)
				{
					LogManager.ErrorLog("KDV Toplam Parsedilirken Hata Alindi : ", e);
				}

				itm = new Itemdata();
				int rate = vat[ind].rate;
				itm.number = editRate(rate);
				// sb is the percent sign followed by rate/10, padded to six characters: a rate of
				// 180 gives %18.
				String sb = "" + dfs.getPercent() + (rate / 10);
				sb = rightFill(sb, 6, ' ');

				itm.dsc = VATTotal;
				itm.cnt = sls.items;
				// itm.amt is the net (sales minus VAT) and itm.dsc is the VAT, so amt + dsc below
				// is the gross.
				itm.amt = SalesTotal - VATTotal;

				// Catalog transactions have already returned, so the VAT is always booked to group
				// 7 here.
				if(tr_tra_catalog == 0)
					accumReg(7, 1 + ind, itm.cnt, itm.dsc);
				
				// The net record is written for every department. The VAT record is written only
				// for a non-zero rate.
				Itmdc.IDC_write('V', ind, 1, sb, itm.cnt, itm.amt);
				if (rate > 0)
					Itmdc.IDC_write('V', ind, 0, sb, itm.cnt, itm.dsc);

				// When the limit allows, a line with rate, VAT and gross is printed if either
				// total is non-zero, and the values are added to the per-rate arrays.
				if (limit <= 0)
				{
					if (tr_tra_catalog == 0 && (SalesTotal != 0 || VATTotal != 0))
					{
						prtLine.init(' ').push(vat[ind].text.substring(0, 3) + "  %" + (vat[ind].rate / 10))
								.onto(20, editMoneyPlus(0, itm.dsc))
								.upto(40, editMoneyPlus(0, itm.amt + itm.dsc))
								.book(station);
					}

					// Totals are grouped by nIndex, which LogSODVatInfos sets to each rate's
					// position in vat.
					lVATRates[vat[ind].nIndex] += itm.amt;
					lVATRatesdsc[vat[ind].nIndex] += itm.dsc;
				}
			}
		}

		// Rates with no net amount are skipped. itm is reused as a holder for each rate's net and
		// VAT.
		for (int ind = 0; ind < vat.length; ind++)
		{
			if ((itm.amt = lVATRates[ind]) == 0)
				continue;

			itm.dsc = lVATRatesdsc[ind];
			// Plain receipts in normal mode add to the receipt sales and VAT totals.
			if (ctl.mode == 0 && tra.slip == 0)
			{				
				CMOSRecord.ReceiptSalesTotal[ind] += (itm.amt + itm.dsc);
				CMOSRecord.ReceiptVATTotal[ind] += itm.dsc;
			}
			else if (ctl.mode == 0)
			{
				// Slips in normal mode: spf1 bit 8 or 4 subtracts the gross from ReturnTotal and
				// the VAT from TempTotal01. Other non-void slips add to the slip totals.
				if ((tra.spf1 & 8) > 0 || (tra.spf1 & 4) > 0)
				{
					CMOSRecord.ReturnTotal -= (itm.amt + itm.dsc);
					CMOSRecord.TempTotal01 -= itm.dsc;
				}
				else if (tr_tra_catalog != 0)
				{
					CMOSRecord.TempTotal02 += itm.dsc;
				}
				else if(tr_tra_void == 0 && tr_tra_catalog == 0)
				{
					CMOSRecord.SlipSalesTotal[ind] += (itm.amt + itm.dsc);
					CMOSRecord.SlipVATTotal[ind] += itm.dsc;
				}						
			}
		}
	}
	
	/**
	 * Logs each VAT rate and, as it goes, sets the rate's nIndex to its array position. vat_print
	 * uses that index for its per-rate totals, so this must have run before a sale is closed.
	 */
	public static void LogSODVatInfos()
	{
		final String methodName = "LogSODVatInfos";
		try
		{
			LogMethodNameOnStart(methodName);

			for (int i = 0; i < vat.length; i++)
			{
				// This assignment is the only work here besides logging. Skipping the method would
				// leave nIndex at whatever it held before.
				vat[i].nIndex = i;
				ErrorLog("\tKDV Sirasi : " + leftFill(vat[i].nIndex + "", 2, ' ') + " / " + "KDV Yuzdesi : " + leftFill(vat[i].rate + "", 3, ' ') + " / " + "KDV Ismi : "
						+ leftFill(vat[i].text + "", 12, ' ') + " / " + "Not Used : " + vat[i].tld_amt);
			}

			LogMethodNameOnFinish(methodName);
		}
		catch (Exception e)
		{
			LogMethodNameOnException(methodName, e);
		}
	}

	// e-kart kupon barkodunun LCS uzerinden dogrulanmasi
	static int MCK__AuthorizeCheck(String szCheck)
	{
		// Authorizes a cheque barcode with the host. Returns 7 when the IDC search finds nothing
		// or the first character is not 1 to 9. Returns 0 for uncontrolled cheques, when spf1 bit
		// 8 or 4 is set, or on a "MC00~V~0" reply. Returns 99 when the send fails or the reply
		// starts with '?', and 69 for any other reply.
		String data = "";
		// Barkod var mi yok mu kontrol ediliyor veya get edilmeli
		searchedItem.barcode = szCheck;
		// The search is called a second time for the log line, so its result is logged as a fresh
		// call.
		if (GdTndrs.MCK__DoIDCSearch() <= 0)
		{
			ErrorLog("MCK__DoIDCSearch:" + GdTndrs.MCK__DoIDCSearch());
			return 7;
		}
		// A leading 0 or non-digit is refused before any host traffic.
		switch (szCheck.charAt(0))
		{
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
		break;
		default:
			return 7;
		}
			// Uncontrolled cheques are accepted without a query.
			if (GdTndrs.MCK__IsUncontrolled(szCheck) != 0)
				return 0;
			
		// iade islemlerinde sorgu yapilmiyor
		if((tra.spf1 & 8) != 0 || (tra.spf1 & 4) != 0)
			return 0;

		// The tag has no S: prefix when lcs_http is set. The fields are customer, cheque, amount
		// (12 digits), store, register, transaction, cashier, and a timestamp made of 20, ctl.date
		// and the six-digit time.
		tr_lcs_data = ( Struc.lcs_http ? "MC00" : "S:MC00" ) + "~" + cus.number + "~" + szCheck
				+ "~" + editNum(tra.amt, 12) + "~" + editNum(ctl.sto_nbr, 4) + "~" + editKey(ctl.reg_nbr, 3) + "~"
				+ editNum(ctl.tran, 4) + "~" + editNum(ctl.ckr_nbr, 3) + "~" + "20" + ctl.date + editNum(ctl.time, 6);
			
				// lcs_postfix is appended to the shared tr_lcs_data. The local copy only mirrors
				// it, and the static field keeps the sent request.
				String tr_lcs_data = GdRegis.tr_lcs_data;
				tr_lcs_data += Struc.lcs_postfix;
				GdRegis.tr_lcs_data = tr_lcs_data;
			ErrorLog(tr_lcs_data);
			tcpio.init(' ').push(tr_lcs_data);
			
			// A send that does not return a positive value falls through to 99 without reading a
			// reply.
			if (tcpio.SendReceive() > 0)
			{
				ErrorLog("Reply:" + tcpio.pb.toString());
				String Response = tcpio.pb.toString();
				// Replies longer than 10 characters are shown in a popup from index 9 on.
				if(Response != null && Response.length() > 10){
					GdPos panel = GdRegis.panel;
					panel.Popup_Display(Response.substring(9));
				}
				// Host extras start at field 3 for this reply, one later than for the other
				// replies in this class.
				String[] tmp = MigEFT.Split(tcpio.pb.toString(), '~');
				MigEFT.ParseLCSExtras(tmp, 3);
				// MC00~V~0
				if(tcpio.pb.toString().trim().startsWith("MC00~V~0"))
					return 0;
				else{
					ErrorLog("MC00~V~0'dan sonra return olmad\u00c3\u0192\u00c2\u00bd");
					// After a non-approving reply, '?' as the first character gives 99, the same
					// code as a failed send. Callers let 99 pass unless the cheque's blu flag is
					// set.
					if (tcpio.pb.charAt(0) == '?')
						return 99;
					return 69;
				}
			}
			// Reached only when SendReceive does not return a positive value.
			return 99;
	}
	
	
	
	
	

/**
 * Checks run in order and the first failure returns. On success plu is loaded for the matched item
 * with a credit of minus the coupon amount and count 1, and ecn.cheque keeps the barcode. If that
 * PLU is not found, 0 is still returned without those settings.
 */
static int ASA__CouponValidateAsDiscount(String pszData, long lAmount)
{
    //;=============================================================================
	//; This function validates a discount coupon
	//;    input   :   pszData - coupon barcode
	//;                lAmount - total amount
	//;
	//;    output  :   0 -   Good
	//;               69 -   Bad
	//;               39 -   promo card not valid
	//;               Creates a plu with negative price and calculated id for later usage
	String szTemp="";
   	//	check size of csn
    	if ( tr_dscc[18].length != 0 )
    	{
    		// The length check applies only when tr_dscc[18].length is set. For example, a length
    		// of 13 refuses a 12-character coupon.
    		if ( tr_dscc[18].length != pszData.length())
    		{
        		return 69;
    		}
    	}
	//	check checkdigit
    if ( tr_dscc[18].chk_dgt != 0 )
    {
    	// The low four bits of the character at column 12 must equal tr_CheckDigit over 13
    	// characters with method chk_dgt.
    	if ( (pszData.charAt(12) & 0x0f) != tr_CheckDigit(pszData, 13, tr_dscc[18].chk_dgt) )
    	{
        	return 69;
    	}
    }

	/** **************************************************************************/
	/** Check that the promo card is valid                                      **/
    if ( GdTrans.CheckValidCards(new String(tr_dscc[18].szPromo).trim()) == 0)
    {
        return 39;
    }

    /** **************************************************************************/
	/** Calculate the amount of the discount                                    **/
    tr_dscc[18].dblCouponAmt=0;
    // A zero amount covers an unreadable value field, an expired S_MIG line and a PLU price that
    // was not found.
    tr_dscc[18].dblCouponAmt = ASA__GetCouponAmount(pszData);
    if (tr_dscc[18].dblCouponAmt  == 0)
    {
        return 69;
    }

    /** **************************************************************************/
    /** Check coupon against the S_MIG file and the sold items                  **/
    if ( ASA__AuthorizeCheckIDC(pszData,tr_dscc[18].dblCouponAmt ) == 0 )
    {
    	return 69;
    }
    
    // The item barcode was left in tr_dscc[18].szItemBarcode by ASA__AuthorizeCheckIDC and is
    // padded to the 16-character PLU key.
    plu.number = editTxt(tr_dscc[18].szItemBarcode, 16);

    plu.spf3=plu.spf2=plu.spf1=0;
    
    // spf1, spf2 and spf3 are cleared first so that no earlier item's flags stay on the coupon
    // line.
    if (GdPrice.src_plu( plu.number ) == 0)
    {
    	plu.crd = -(long)tr_dscc[18].dblCouponAmt ;
    	plu.cnt = 1;
        ecn.cheque = pszData;  
    }

    return 0;
}

/**
 * Coupon value lookup. The four digits at index 8 to 11 are the value, read as an integer; only
 * 9999 or 0000 go to the S_MIG file, and any other value is returned as read. Returns 0.0 when the
 * value field or the file cannot be read.
 */
static double  ASA__GetCouponAmount(String pszData)
{
	//;=============================================================================
	//; This function returns the coupon amount
	//;    input   : pszData - coupon value
	//;
	//;    output  : 0	- Failed
	//;              non zero value - Valid and returning coupon amount
	//;
	//;		From index 8, length 4	Coupon Value, if "9999" or "0000" then look in the S_MIG file
	//;

		double dblCouponAmt = 0;
		BufferedReader br = null;
	    String szTemp="";
		String szASA__Line = "";
		String fnx = "";
		String reg = "";
	    // Adding 20000000 to the six-digit ctl.date gives an eight-digit date, which compares
	    // numerically with the eight-digit end date in columns 16 to 23 of an S_MIG line.
	    long lPosDate = 20000000 + ctl.date;

	    //;- - - - - - - - - - - - - get coupon value - - - - - - - - - - - - - -
		szTemp = pszData.substring(8, 12);

	    try {
	    	// The value is read as an integer, so a four-digit field of 0150 gives 150.
	    	dblCouponAmt = (double) Integer.parseInt(szTemp);
	    }
	    catch (Exception re)
		{
			ErrorLog(re);
    		return 0.0;
	    }

	    // For 9999 or 0000 a matching line decides. An expired line gives 0. For 0000 the price of
	    // the PLU in columns 33 to 45 is used, and for 9999 the nine-digit amount in columns 24 to
	    // 32. With no matching line the coupon keeps 9999 or 0.
	    if ( (dblCouponAmt == 9999) || (dblCouponAmt == 0) )
	    {
	    	fnx = "S_MIGXXX.ORG";
	    	try
	    	{		
	    		File ASA_file = new File(fnx);
	    		// S_MIGXXX.ORG in the working directory takes precedence. Otherwise ./data/S_MIG
	    		// followed by REG is used, with register 0 spelled 000.
	    		if (!ASA_file.exists())
	    		{
	    			if (REG.equals("0"))
	    				reg="000";
	    			fnx="./data/S_MIG" + (REG.equals("0") ? reg : REG) + ".DAT";
	                ASA_file = new File(fnx);
	    		}
	    	
	    		FileReader fr = new FileReader(ASA_file);
	    		br = new BufferedReader(fr);
	    		
	    		while(((szASA__Line = br.readLine())!= null))
	    		{
	    			// Lines are matched on their first 13 characters, the full coupon barcode. The
	    			// scan stops at the first match.
	    			if (pszData.equals(szASA__Line.substring(0, 13)))
	    			{
	    				//;- - - - - - - - - - - - check validity date - - - - - - - - - - - - -
	    				szTemp = szASA__Line.substring(16, 24);
	    				// A line whose end date is before today gives 0 whatever its amount fields
	    				// hold.
	    				if (Long.parseLong(szTemp) < lPosDate)
						{
	    					dblCouponAmt = 0;
	    					break;
						}
						//;- - - - - - - - - - - - - Get constant coupon amount - - - - - - - - - - - -
	    				else if (dblCouponAmt == 0.0)
				        {
				        	// A PLU that is not found leaves the amount at 0, which the caller
				        	// refuses.
				        	szTemp = szASA__Line.substring(33, 46);
				        	plu.spf3=plu.spf2=plu.spf1=0;
				        	plu.number = editTxt(szTemp, 16);
				        	
				        	if (GdPrice.src_plu(plu.number) == 0)
				        	{
				        		dblCouponAmt = plu.price;
				        	}
				        }
	    				else
				        {
				            // The amount is read as an integer from the nine columns 24 to 32.
				            szTemp = szASA__Line.substring(24, 33);
				            dblCouponAmt = Integer.parseInt(szTemp);
				        }
	    				break;
	    			}
	    		}
	    		// The readers are closed here on success. The finally block also closes br after
	    		// an error.
	    		br.close();
				fr.close();
				
	    	}
	    	catch (Exception e) {
				ErrorLog(e);
	    		return 0.0;
			}
	    	finally {
	    		try { if (br != null) br.close(); } catch (Exception ce) { }
	    	}
	    }	    
	    
	    return  dblCouponAmt ;
	}


/**
 * Authorizes a coupon against the S_MIG file and the sold items, using the same file choice as
 * ASA__GetCouponAmount. A missing or expired line gives 0. From column 33 the line lists
 * 13-character barcodes, so a 72-character line lists (72 - 33) / 13 = 3 items. Returns 1 when a
 * sold item on the list is accepted by DoIDCSearchForMM with the coupon amount. On success
 * tr_dscc[18].szItemBarcode holds that item's barcode.
 */
static int ASA__AuthorizeCheckIDC(String pszData, double dblAmount)
{
    //;=============================================================================
    //; This function authorizes discount coupons from the S_MIG file
    //;    input   :   pszData - coupon barcode
    //;                dblAmount - coupon amount
    //;    output  :   1 -   Good
    //;                0 -   Bad
    //;
	String idc_line = "";
	String szASA__Line = ""; 
	String reg = "";
	String fnx ="";
	String szItemNumber="";
	String szTemp="";
	int intLineNum = 0;
	int intCouponCount = 0;
	int intItemCount;
	int[] intItemIndex = new int[64];
	BufferedReader br = null;
	
    // Today as an eight-digit date, the same form as the S_MIG end date.
    long lPosDate = 20000000 + ctl.date;

    fnx = "S_MIGXXX.ORG";
	
	try
	{	
		// open file
		File ASA_file = new File(fnx);
		// The same file choice as in ASA__GetCouponAmount.
		if (!ASA_file.exists())
		{
			if (REG.equals("0"))
				reg="000";
			fnx="./data/S_MIG" + (REG.equals("0") ? reg : REG) + ".DAT";
            ASA_file = new File(fnx);
		}
	
		FileReader fr = new FileReader(ASA_file);
		br = new BufferedReader(fr);
		
		// After the loop szASA__Line holds the matched line, or null when none matched.
		while(((szASA__Line = br.readLine())!= null))
		{
			if (pszData.equals(szASA__Line.substring(0, 13)))
			{
				intLineNum =1;
				break;
			}
		}
		
		if (intLineNum == 0)
		{
			return 0;
		}
		else
		{
			intLineNum = 0;
		}
		
		//;- - - - - - - - - - - - get coupon valid end date - - - - - - - - - - - -
		idc_line = szASA__Line.substring(16, 24);

	    // A coupon expired before today is refused before any item is checked.
	    if (Long.parseLong(idc_line) < lPosDate)
		{
	    	return 0;
		}
		
		// Integer division drops a partial trailing field. A 40-character line therefore lists (40
		// - 33) / 13 = 0 items, and no sale can match.
		intItemCount = (szASA__Line.length() - 33)/13;
		int rec = 0;
		
		
		String s = szASA__Line.substring(33, 46);
		// Every transaction record is visited. szItemBarcode is first set to the first listed
		// item, then to each sale's barcode, so after a failure it holds the last barcode
		// examined.
		while (lTRA.read(++rec ) > 0)
		{

			szItemNumber = s;
			tr_dscc[18].szItemBarcode = editTxt(szItemNumber, 16);

			//; - - - - - - - - - - - - Value validation each item in coupon  - - - - -
			if (lTRA.pb.charAt(32)=='S' )
			{
				// The sale barcode is the 13 characters at columns 46 to 58, the last 13 of the
				// 16-character item number.
				String strBarcode = lTRA.pb.substring(46, 59);
				tr_dscc[18].szItemBarcode = editTxt(strBarcode, 16);
				for (int ind =0; ind< intItemCount ; ind++)
				{
					//; -- - - - - - - - - - - - - IDC Lookup - - - - - - - - - - - - - -
					if (strBarcode.equals(szASA__Line.substring(ind*13+33, ind*13+46)))
				    {
		                // Only the first list entry equal to the sale is tried. If
		                // DoIDCSearchForMM refuses it, the scan moves to the next record.
		                if (GdTndrs.DoIDCSearchForMM(strBarcode, (long)dblAmount)  == true)
		                {
		                    return 1;
		                }
		                // Stops comparing this sale against further list entries once one matched.
		                break;
				    }
				}
			}
		}
		
	}
	catch (Exception e) {
		ErrorLog(e);
		return 0;
	}
	finally {
		try { if (br != null) br.close(); } catch (Exception ce) { }
	}
	return 0;
}
/**
 * True when new cheques are enabled (TR_MIGCEKNEW_EXISTS above 0), the barcode has 13 characters
 * and its first two digits equal the prf of any trmgc entry. For example, 2712345678905 checks
 * prefix 27. A non-numeric prefix throws NumberFormatException to the caller.
 */
public static boolean Is_NewCheque(String cek){
	if(TR_MIGCEKNEW_EXISTS <=0)
		return false;
	//13 haneli, ilk 2 hane prefix
	Struc.ErrorLog("+IsNewCheque " + cek);
	long Amount = 0L;
	if (cek.length() !=13 ){
		return false;
	}
	// The prefix is parsed before trmgc is checked, so a non-numeric prefix fails even when trmgc
	// is null.
	int prf = Integer.parseInt(cek.substring(0,2));
	if(trmgc==null)
		return false;
	// Any entry with the same prefix is enough. The first match returns.
	for(int i1 = 0 ; i1< trmgc.size(); i1++){
		if (prf == ((tr_tndmgc)trmgc.elementAt(i1)).prf){		    
		    return true;
		}
	}
	return false;
}
/**
 * Classifies and validates a scanned cheque barcode and returns a code. 1000 means a coupon under
 * tr_dscc[18]. 2000 means a tender cheque, 4000 a department cheque already applied, and 0 another
 * accepted cheque, with itm.number set to the barcode. 46 means the cheque's value is not below
 * amount. 7 and 69 are failures.
 */
public static int tr_dscc_check1(String data, long amount){
	ErrorLog("Cek No:"+data);
	data = data.trim();
    int prf = 0;
    int prefix = 0;
    int checkDigit = 0;
    int tind = 0;
    int rtn = 0;
    boolean Tender = false;
	long chequeSerial = 0L;
	// The IDC search reads searchedItem.barcode, so it is set before the call. A failed search
	// ends with 69 before any format check.
	searchedItem.barcode= data;
	if (GdTndrs.MCK__DoIDCSearch() <=0 )
	{// IDC Error
	    ErrorLog( "MCK__DoIDCSearch:"+GdTndrs.MCK__DoIDCSearch());
		return 69;
    }
    // The three-digit prefix is used only for the coupon test below. For example, 1234567890128
    // gives 123, and 123 / 10 = 12 is compared with tr_dscc[18].prf.
    if(data.length()==13){
	    try{
	    	prf = Integer.parseInt(data.substring(0, 3));
		}catch(Exception e){
			prf=0;
		}
    }
    
    // The low four bits of a digit character are its value, so '5' gives 5.
    if (data.length()>0)
    	prefix = (int)data.charAt(0) & 0x0f;

    // A 13-character barcode whose three-digit prefix divided by 10 matches the coupon entry
    // (ctype 'C') goes the coupon route. It returns the validation code, 7 when the coupon amount
    // is not below tra.amt or is not positive, and 1000 when accepted.
    if ((data.length()==13)&&(tr_dscc[18].ctype=='C')&&(tr_dscc[18].prf==prf/10))
	{
		int intReturn = ASA__CouponValidateAsDiscount(data, amount);
	    if (intReturn != 0)
	      return intReturn;
	    // A coupon worth as much as the whole transaction, or more, is refused.
	    if (tr_dscc[18].dblCouponAmt >=tra.amt){
	        return 7;
	    }
	    if (tr_dscc[18].dblCouponAmt<=0.0){
	        return 7;
	    }
		return 1000;
	}
	else if ((prefix == 5)||(prefix == 4)||(prefix == 6)){// not tendered
	}else if(data.length()==13){
		// Tender this card
	    long lngDscAmt = GdTndrs.GetMigCekAmount(input.pb.toString());
	    
	    // Other 13-digit barcodes whose first digit is not 4, 5 or 6 are tender cheques. Their
	    // value comes from GetMigCekAmount on the raw input, not on data, and must stay below
	    // amount. Barcodes starting with 4, 5 or 6 skip this step.
	    if (lngDscAmt >= amount){
	        return 46;
	    }
	    Tender = true;
	}

	//;**************************************************************************
	//;get check serial number
	try{
        // The serial is digits 2 to 7. A parse failure leaves 0 and is only logged, and the range
        // check below may then refuse it.
        chequeSerial = Long.parseLong(data.substring(2, 8));
	}catch(Exception e){
		ErrorLog(e);
	}
    // Barcodes that are not 13 characters long skip to the final 69.
    if (data.length()==13)
	{
		try{
	    	prf = Integer.parseInt(data.substring(0, 1));
		}catch(Exception e){
			prf=0;
		}

        // The check digit is method 3 over 13 characters, the same as in tr_dscc_check2.
        if ((data.charAt(12) & 0x0f) != tr_CheckDigit(data , 13, 3) )
        {
            return 69;
        }
	
        // From here prf is the first digit only. It selects the first of the 16 tr_dscc entries
        // with the same non-zero prf.
        for(int i1 = 0 ; i1< 16 ; i1++){
			if ( (tr_dscc[i1].prf != 0)
			     &&(tr_dscc[i1].prf == prf) ){
				//Check Serial Number
				if(tr_dscc[i1].serial!=0){
				    // The serial range applies only when the entry's serial flag is set. For
				    // example, serial_s 100 and serial_l 199 refuse serial 250.
				    if(chequeSerial < tr_dscc[i1].serial_s||
				       chequeSerial > tr_dscc[i1].serial_l){
						return 69;
				    }
				}
			    //check limit
			    if(tr_dscc[i1].limit!=0){
					// limit is a minimum amount: an amount below it fails with 69.
					if(tr_dscc[i1].limit > amount){
						ErrorLog("Limit Hatasi");
						return 69;
					}
			    }
			    //Authorize Check
			    switch(prf ){
			    // Types 1, 2, 3, 7, 8 and 9 need host authorization.
			    case 1: case 2: case 3: case 7: case 8: case 9:
					int status = MCK__AuthorizeCheck(data );
					switch(status){
					case 0:
						break;
					case 99://otorizasyona takilan
						// 99 covers both a failed send and a '?' reply. It passes unless the
						// entry's blu flag is set.
						if(tr_dscc[i1].blu !=0){ //norm cek blu ise fisilir
							return  69;
						}
						break;
					default:
						ErrorLog("default:"+status);
						return 69;
					}
					// Tender cheques return 2000 without setting itm.number. Other accepted
					// cheques set it and return 0.
					if (Tender == true)
						return 2000;
				    itm.number = data.toString();
				    return 0;
			    // Types 4 and 5 are accepted without a host query.
			    case  4:
			    case  5:
			    	itm.number= data.toString();
		    		return 0;
			    // Type 6 is a department cheque. After a second IDC search it is applied at once
			    // and returns 4000.
			    case  6:
					//Check for department & set up discount
					searchedItem.barcode= data;
					if (GdTndrs.MCK__DoIDCSearch() <=0 )
					{// IDC Error
					    ErrorLog( "MCK__DoIDCSearch:"+GdTndrs.MCK__DoIDCSearch());
						return 7;
					}
					int rec = 0;
					int intDptNo =0;
					// The department is digits 4 to 7 read as hexadecimal, so "00A3" gives 163.
					intDptNo = Integer.parseInt(data.substring(4, 8),16);
					AddDepartmentDiscounts(intDptNo, data);
					return 4000;
			    }
			}
		}
    }
	//	Not a valid check card
	ErrorLog("Son:"+data.length());

    // Reached when no entry has the same prefix.
    return 69;
}
/**
 * Validates a new cheque, whose first two digits are the prefix. The checks run in order: IDC
 * search (69), a value at or above amount (46), check digit (69), a tr_dsccn entry with the same
 * prefix and its serial range and minimum amount (69), then host authorization as in
 * tr_dscc_check1. Returns 3000 when accepted, 69 when refused, and 7 for a non-numeric prefix.
 */
public static int tr_dscc_check1_new(String data, long amount){
	ErrorLog("Cek No:"+data);
	data = data.trim();
	// The IDC search reads searchedItem.barcode, so it is set first.
	searchedItem.barcode= data;
	if (GdTndrs.MCK__DoIDCSearch() <=0 )
	{// IDC Error
	    ErrorLog( "MCK__DoIDCSearch:"+GdTndrs.MCK__DoIDCSearch());
		return 69;
    }
    int prf = 0;
    int prefix = 0;
    int checkDigit = 0;
    int tind = 0;
    int rtn = 0;
	long chequeSerial = 0L;
    try{
    	// Two digits here, unlike the single digit tr_dscc_check1 uses for its table.
    	prf = Integer.parseInt(data.substring(0, 2));
	}catch(Exception e){
		prf=0;
	    return 7;	    	
	}
	    
	// Tender this card
    long lngDscAmt = GdTndrs.GetMigNewCekAmount(input.pb.toString());
	    
    // The value comes from GetMigNewCekAmount on the raw input. A cheque worth as much as the
    // sale, or more, is refused with 46 before any other check.
    if (lngDscAmt >= amount) 
        return 46;
    try{
        // The serial is digits 2 to 7. A parse failure leaves 0, which a serial range can then
        // refuse.
        chequeSerial = Long.parseLong(data.substring(2, 8));
	}catch(Exception e){
		ErrorLog(e);
	}
 	//Check digit
    if ((data.charAt(12) & 0x0f) != tr_CheckDigit(data , 13, 3) )
    {
        return 69;
    }
    boolean flag = false;
    int i1=0;
    // Only the first of the 16 entries with the same non-zero prefix is used. flag records that
    // one was found.
    for(;i1< 16 ;i1++){
		if ( (tr_dsccn[i1].prf != 0) &&
			     (tr_dsccn[i1].prf == prf) ){
			//Check Serial Number
		    if(tr_dsccn[i1].serial!=0){
			    if(chequeSerial < tr_dsccn[i1].serial_s||
			       chequeSerial > tr_dsccn[i1].serial_l){
			    	return 69;
			    }
		    }
		    //check limit
		    if(tr_dsccn[i1].limit!=0){
				if(tr_dsccn[i1].limit > amount){
					ErrorLog("Limit Hatasi");
					return 69;
				}
		    }
		    flag = true;
			break;
		}
    }
    // Without a matching entry the cheque ends with 69 and no host query.
    if(flag){
        int status = MCK__AuthorizeCheck(data );
        switch(status){
        case 0:
				break;
        case 99://otorizasyona takilan
			// i1 still indexes the matched entry because the loop broke there.
			if(tr_dsccn[i1].blu !=0){ //norm cek blu ise fisilir
				return  69;
			}
			break;
		default:
			ErrorLog("default:"+status);
		    return 69;
		}
    	return 3000;		    
    }
	ErrorLog("Son:"+data.length());
    return 69;
}
/**
 * Validates a scrambled item cheque. When accepted, it prepares the cheque as a negative-price
 * item: input holds the amount, itm and plu carry credit -chkAmount and count 1, plu_tmp keeps a
 * copy, and tr_accum_dsc grows. Returns 5 for a bad length, 69 for a bad check digit, an unsold
 * item or a PLU miss, 7 when the discount is -1, not below tra.bal or not positive, and 0 on
 * success.
 */
public static int tr_dscc_check2(String data){
	int checkDigit = 0;
	char[] UnscrambledPLU = new char[13];
	long chkAmount = 0L;
	// Barcodes of 12 or 7 characters get a leading 0, giving the 13- and 8-character forms.
	if ((data.length() == 12)||(data.length() == 7)){
		data = "0"+data;
	}

	// Any other length is refused before the check digit is read.
	if ((data.length() != 13)&&(data.length() != 8)){
		ErrorLog("Data length invalid:["+data.length()+"] Data:"+data);
		return 5;
	}
	if ((data.charAt(12) & 0x0f) != tr_CheckDigit(data , 13, 3) )
	{
		ErrorLog("CHECKDIGIT ERROR:"+tr_CheckDigit(data, 13, 3));
		return 69;
	}
	// The unscrambled barcode is the item number that is looked up.
	UnscrambledPLU = data.toCharArray();

	// perItemPrice, tender count and quantity are set on the shared searchedItem before the
	// lookups below.
	UnscrambledPLU = GdTndrs.MCK__Unscramble( UnscrambledPLU );
	searchedItem.barcode= new String(UnscrambledPLU);
	searchedItem.perItemPrice = 999999L;
	searchedItem.uiTenderCount= 1;
	searchedItem.quantity=2;
		// chkAmount starts at 0. The result is the discount for this cheque, or -1 when none is
		// defined.
		chkAmount = GdTndrs.MCK__GetCheckDiscount(chkAmount ,itm.number , searchedItem.barcode); 
		ErrorLog("chkAmount -> "+ chkAmount);
	// The item must be in this sale with the discount, checked before the amount tests.
	if( GdTndrs.DoIDCSearchForMM(searchedItem.barcode, chkAmount, true) == false )
	{//ITEM NOT SOLD
		ErrorLog("ITEM NOT SOLD:"+new String(UnscrambledPLU));
		return 69;
	}
	//ITEM SOLD
	if (chkAmount != -1)
	{
		// The discount must stay below the remaining balance, so a cheque cannot cover the whole
		// sale.
		if (chkAmount >= tra.bal){
			ErrorLog("chkAmount >= tra.amt");
			return 7;
		}
		if (chkAmount <= 0.0){
			ErrorLog("chkAmount <= 0.0");
			return 7;
		}
		// The amount is placed in input as text, for the item entry that follows.
		input.pb = Long.toString(chkAmount);
		input.num = input.pb.length();
		// spf2 0x40 is set on the cheque item. plu flags are then cleared so the lookup below
		// starts without old flags.
		itm.spf2 = 0x40;
 		plu.spf3=plu.spf2=plu.spf1=0;
		// ecn.cheque keeps the cheque number before itm.number is replaced by the unscrambled
		// item.
		ecn.cheque = itm.number;
		itm.number = searchedItem.barcode;
		// The item is looked up under its 16-character key to take its text and VAT for the
		// discount line.
		int status =  GdPrice.src_plu(editTxt(itm.number, 16));
		if (status == 0){
			itm.text = plu.text;
			itm.vat = plu.vat;
			itm.crd = -chkAmount;
			plu.crd = -chkAmount;
		   	itm.cnt = 1;
				// The credit is typed into input character by character, sign included, so a
				// credit of -150 feeds '-', '1', '5', '0'.
				String tmp = itm.crd+"";
				input.init(0,13,0,2);
				for(int k=0; k<tmp.trim().length();k++)
					input.accept( tmp.charAt(k) );		
			// plu_tmp keeps the item with its negative credit for the steps after innerVoice(3).
			plu_tmp = Struc.plu.copy();
			
			panel.innerVoice(3);
			// tr_accum_dsc is the total that prt_trailer prints as the discount balance.
			tr_accum_dsc += chkAmount;
			ErrorLog("Cheque Accepted");
			return 0;
		}
		else{//SRC PLU Error
			return 69;
		}
	}
	else{
		ErrorLog("src_plu");
		return 7;
	}
}
/**
 * Prints the saved discount and point lines near the end of a receipt. The first loop covers
 * register groups 3 and 4 with subtotals 1 to 8, printing each non-zero total whose tflg has bit
 * 1, with the amount negated. The second loop covers group 8 with subtotals 31 to 34, printing
 * item counts as points. The footer messages follow unless e-invoice or e-archive is active.
 */
static void dsc_print() {
        int ind = 0, ic = 3, sc = 0, rec;
        long amt;

        // sc is pre-incremented and wraps after 8, moving to the next ic. The pairs visited are
        // (3,1) to (3,8), then (4,1) to (4,8), and the loop ends with sc back at 0, which the next
        // loop depends on.
        while (ic < 5) 
          if (++sc > 8) {
            ic++;
            sc=0;
          }
          else 
            if ((rec = reg.find(ic, sc)) == 0) 
              continue;
            else if ((amt = reg.sales[rec-1][0].total) == 0L) 
              continue;
            else {
              // The register record is read to get its flags and text. Only totals with tflg bit 1
              // are printed.
              lREG.read(rec, -1);
              if ((lREG.tflg & 1) == 0) 
                continue;
              if (ind < 1) {
                panel.jrnPicture("JRN_SAVE");
                prtBlock(2, save_txt, ind, ind=10);
              }
              // The amount is negated, so a saved total of 500 prints as -500.
              stsLine.init(lREG.text).upto(20, editMoney(0, -amt));
              prtDwide(3, stsLine.toString());
            }
        // sc++ < 4 tests before incrementing, so inside the loop sc is 1 to 4 and the subtotals
        // read are 31 to 34.
        for(;sc++<4;)
            if((rec = reg.find(8, 30+sc)) == 0) 
              continue;
            else if((int)(amt = (long)reg.sales[rec-1][0].items) == 0) 
              continue;
            else {
              lREG.read(rec, -1);
              if ((lREG.tflg & 1) == 0) 
                continue;
              if (ind < 11) {
                prtBlock(2, save_txt, 10, ind=save_txt.length);
              }
              // Point lines show the register's item count formatted by editPoints.
              stsLine.init(lREG.text).upto(20, editPoints((int)amt, false));
              prtDwide(3, stsLine.toString()); 
            }
            // The e-invoice and e-archive case prints no footer here.
            if (eFaturaFlag == 1 || EArchive.available()) {
            }else {
                // A '%s' in fmes_txt at an index above 0 is replaced with fisAltiMesaji, the text
                // from the host reply's 'F' record. The message is used once and then cleared.
                if(fisAltiMesaji.length()!=0 && tra.slip==0){
                    String fisalti = fmes_txt;
                    int i = fisalti.indexOf("%s");
                    if(i>0){
                        fisalti = fisalti.substring(0,i)+fisAltiMesaji+fisalti.substring(i+2);
                    }
                    InsertLineFeeds(fisalti, 40);
                    fisAltiMesaji = "";
                }
                prtBlock(2, mess_txt, 0, ind=10); 
                prtBlock(2, tmsg_txt, 0, ind=10); 
            }
    }

	/**
	 * Prints the order reference block on station 3, framed by blank lines. Non-catalog
	 * transactions get the full statement with the order id, and catalog transactions get a short
	 * order-number line.
	 */
	static void endlessAisleFirstReceiptMessage() {
	// The order id comes from endlessAisleBarcode and is printed as given, with no length check.
	if (Struc.tr_tra_catalog == 0) {
		prtLine.init(' ').book(3);
		prtLine.init(' ').push("iS BU FATURA,TAHSiLATI GERCEKLESTiRiLMiS").book(3);
		prtLine.init(' ').push("OLAN "+ endlessAisleBarcode.orderId +" NO.LU SiPARiSiNiZE").book(3);
		prtLine.init(' ').push("iSTiNADEN D\u00dcZENLENMiSTiR...").book(3);
		prtLine.init(' ').book(3);
	} else {
		prtLine.init(' ').book(3);
		prtLine.init(' ').push("Siparis no : "+ endlessAisleBarcode.orderId).book(3);
		prtLine.init(' ').book(3);
	}
}

/**
 * Prints receiptMessage in 40-character lines, at most ten (temp[1] to temp[10]), between blank
 * lines. Slots 0 and 11 are blank frames. A 95-character message gives lines of 40, 40 and 15, and
 * text past 400 characters is not printed.
 */
static void endlessAisleSecondReceiptMessage() {
		String[] temp = new String[12];

		try {
			ErrorLog(" + endlessAisleSecondReceiptMessage()");
			String message = endlessAisleBarcode.receiptMessage;

			int length = message.length();
			temp[0] = " ";

			// A line shorter than or equal to 40 * i is the last piece. length > 0 keeps an empty
			// message from filling any slot.
			for (int i = 1; i < temp.length - 1 && length > 0; i++) {
				if (length <= 40 * i) {// son bolum
					temp[i] = message.substring(40 * (i-1), length); 
					break;
				}else {
					temp[i] = message.substring(40 * (i-1), 40 * i);
				}
			}

			// Slots 0 and 11 hold a single space and are never printed as message lines.
			temp[11] = " ";

			// Only slots with visible text count. With none, a single blank line is printed
			// instead of the framed block.
			boolean found = false;
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] != null && temp[i].trim().length() > 0) {
					found = true;
					break;
				}
			}

			// Empty or null slots between printed lines are skipped.
			if (found) {
				prtLine.init(' ').book(3);

				for (int i = 1; i < temp.length - 1; i++) {
					if (temp[i] != null && temp[i].trim().length() > 0) {
						prtLine.init(' ').push(temp[i]).book(3);
					}
				}

				prtLine.init(' ').book(3);
			}else {
				prtLine.init(' ').book(3);
			}

			ErrorLog(" - endlessAisleSecondReceiptMessage()");
		}catch (Exception e) {
			ErrorLog(" * endlessAisleSecondReceiptMessage()");
			ErrorLog(e);
		}
	}
	
	/**
	 * Prints input on station 3, broken at each newline and every len characters, and returns what
	 * is left in the buffer. The appended newline flushes the last piece, so the result is empty.
	 * With len 40, a 95-character line without newlines prints as 40, 40 and 15 characters.
	 */
	public static String InsertLineFeeds(String input, int len)
    {
    int i=0,pos=0;
    StringBuffer buf = new StringBuffer();
    // The trailing newline makes the last piece print like any other line. Two newlines in a row
    // print an empty line.
    input+= "\n";
    i=0;
    while(pos+i<input.length()){
        // The newline itself is skipped: pos moves one past it and counting restarts.
        if(input.charAt(pos+i)=='\n'){
            prtLine.init(buf.toString()).type(3);
            buf = new StringBuffer();           
            i++;
            pos+=i;
            i=0;
            continue;
        }
    	// i > len - 1 means the buffer already holds len characters. The current character is not
    	// consumed and starts the next line.
    	if(i>len-1){
            prtLine.init(buf.toString()).type(3);
            buf = new StringBuffer();           
            pos+=i;
            i=0;
            continue;
    	}
        buf.append(input.charAt(pos+i));
		i++;
    }
    return buf.toString();
   }
   
   /**
    * Shows gift i's count, barcode, message and screen text, and repeats until the scanned or
    * typed code, trimmed, equals ItemCode trimmed. It returns only after a matching entry, and the
    * result is always true.
    */
   static boolean ConfirmFreeItem(String ItemCode, int i)
   {
	
      String Entered = "" ;

      do
      {
          // Up to 13 characters are read, so a padded 16-character ItemCode matches once both
          // sides are trimmed.
          input.init(0,13, 0, 0);
		panel.display(1, "URUNU OKUTUNUZ");          
          MenuDlg dlg = new MenuDlg(
        		  ">  B E D A V A  U R U N\n \n"
        		  +(String)(editNum(promo.Gifts[i].lCount,3)+
                                            " AD "+
                                            editTxt(promo.Gifts[i].szBarcode.toString(),13)+
                                            editTxt(promo.Gifts[i].szGiftMsg,20)+
                                            " \n \n+ "+
                                            promo.Gifts[i].screenMsg),
                40);
          dlg.show("");
          

          // Both sides are trimmed on every pass, so the comparison ignores the padding added by
          // editTxt.
          Entered = input.pb.trim();
         ItemCode = ItemCode.trim();

         }

      while (ItemCode.compareTo(Entered)!=0);
	return true;
	}
   /**
    * Prints each vecSanalMessages line and then one blank line on station 3, for completed
    * transactions (mode 1) that are oblation sales or slips. Errors are logged.
    */
   static void PrintSanalMessages() {
	try {
		// An empty list or another mode prints nothing.
		if ((tra.mode ==1) && (vecSanalMessages.size() !=0)) {
			if (OblationSales.selected || tra.slip != 0) {
				for (int i = 0; i < vecSanalMessages.size(); i++){
					prtLine.init(' ').push((String)vecSanalMessages.elementAt(i));
					prtLine.book(3);
				}
				prtLine.init(' ').book(3);
			}
		}
	} catch (Exception ex) {
		ErrorLog(ex);
	}
}

	/**
	 * Prints the cards loaded in this transaction and their amounts between dashed rules. Each
	 * ReceiptOfPaymentInformation entry is a String[] of card number and amount. The amount is
	 * divided by 100, padded to two decimals and shown with a comma, so "1250" prints as 12,50.
	 * The card is left-aligned in 28 columns and the amount right-aligned in 9.
	 */
	public static void PrintCardNumberAndAmountInfo() {
		try {
			LogManager.logMethodName('+');

			String[] Values = null;
			String CardNumber = "";
			String Amount = "";

			for (int i = 0; i < ReceiptOfPaymentInformation.size(); i++) {

				// The heading is printed only when the list has at least one entry.
				if (i == 0) {
					fpManager.PrintRecMessage(FmtIo.leftFill("", 40, '-'), false);
					fpManager.PrintRecMessage(FmtIo.center("PARA YUKLENEN KARTLAR VE TUTARLARI :", 40, ' '), false);
				}

				// Each entry holds the card number and the amount in kurus
				Values = (String[]) ReceiptOfPaymentInformation.elementAt(i);
				CardNumber = Values[0];
				// checkValueAndFormat turns "12.5" into "12.50" before the dot becomes a comma.
				Amount = GdRegis.checkValueAndFormat((Integer.parseInt(Values[1])/(double)100)+"",'.').replace('.',',');

				// 28 + 9 + " TL" fills 40 columns.
				fpManager.PrintRecMessage(FmtIo.rightFill(CardNumber, 28, ' ') + FmtIo.leftFill(Amount, 9, ' ') + " TL",
						false);

				// The closing rule follows the last entry.
				if (i == ReceiptOfPaymentInformation.size() - 1) {
					fpManager.PrintRecMessage(FmtIo.leftFill("", 40, '-'), false);
				}
			}
			LogManager.logMethodName('-');

		} catch (Exception e) {
			LogManager.logMethodName('*');
			ErrorLog(e);
		}
	}

	/**
	 * Prints the payment receipt footer by catalog type. 90 and 98 go to SocialCard, 91 lists the
	 * loaded cards, 94 goes to asisCardLoading, and 99 prints the collected tra.amt. Any other
	 * type prints nothing. Errors are logged.
	 */
	public static void PrintReceiptOfPaymentInformation() {
		try {
			LogManager.logMethodName('+');

			String Amount = "";

			// tr_tra_catalog holds the catalog type set for the transaction. 0 falls to default.
			switch (tr_tra_catalog) {

			case 90:
			case 98: {
				SocialCard.PrintLoadingCardInfo();
				break;
			}
			case 91: {
				PrintCardNumberAndAmountInfo();
				break;
			}

			case 94: {
				asisCardLoading.PrintLoadingCardInfo();
				break;
			}
			case 99			:
			{	
				fpManager.PrintRecMessage(FmtIo.leftFill("", 40, '-'), false);
				// tra.amt 12345 shows as 123,45.
				Amount = GdRegis.checkValueAndFormat((tra.amt/(double)100)+"",'.').replace('.',',');
				fpManager.PrintRecMessage(FmtIo.center(Amount+" TL TAHSiL EDiLMiSTiR ...",40, ' '), false);
				fpManager.PrintRecMessage(FmtIo.leftFill("", 40, '-'), false);
				break;
			}
			default:
				break;
			}

			LogManager.logMethodName('-');

		} catch (Exception e) {
			LogManager.logMethodName('*');
			ErrorLog(e);
		}
	}
	
	/**
	 * Returns true when the InUse_DifferentVatPriceSales rollout flag is off. Otherwise returns
	 * true if any product in ProductsInfoAfterCustomerSale has no PLU under its barcode with the
	 * first two characters replaced by M3. Errors are logged and end the search.
	 */
	static boolean m3LineProductDetection() {
		if (ManageRolloutSituation.InUse_DifferentVatPriceSales == false) 
			return true;
		
	    boolean found = false;
	    
	    // src_plu loads into plu, so plu is copied here and put back after the search.
	    Itemdata tt = plu.copy();
		try {
		for (int i = 0; i < Struc.ProductsInfoAfterCustomerSale.size(); i++) {
			ProductsInfoTableAfterCustomerSale info = 
				(ProductsInfoTableAfterCustomerSale)Struc.ProductsInfoAfterCustomerSale.elementAt(i);
			
			// For example 2012345 becomes M312345.
			String barcode = "M3" + info.barcode.substring(2);
			
			plu = new Itemdata();
			// The first product without an M3 counterpart ends the search with true.
			if (GdPrice.src_plu(barcode) <= 0) { // M3 Prefix'ine ait Urun Yoksa
				Struc.ErrorLog("M3 Line Product Detected : "+barcode);
				found = true;
				break;
			}
		}
		} catch(Exception e) {
			Struc.ErrorLog("[m3LineProductDetection] Exception!");
			Struc.ErrorLog(e);
		}
		// plu is restored on every path, including after an exception.
		plu = tt.copy();
		return found;
	}
	
	
	

  /**
   * Closes a transaction. It prints the receipt ending, writes the closing IDC records, updates
   * fiscal and daily counters, prints slips and cheques, reports to the host, and finally clears
   * the transaction. It returns the tra_clear status, or 0 after a commission-product sale, or the
   * status of the action that a replayed CurrentIninalItem barcode runs. The steps depend on each
   * other's order: closing records follow the printed body, and tra.slip is held at 0 while the
   * payment slips print.
   */
  static int prt_trailer(int lfs)
  {
    // On touch screens the sales panel is brought to the front before printing.
    if (panel != null && isTouchScreenEnabled) {
      panel.rollPanelToFront();
    }

    // Parabirimi loading ise loading bilgileri ekrana yazdırılıyor.
    if (MoneyPay.isLoadingSelected()) {
      // MoneyPay loading information is refreshed before the receipt ending is built.
      MoneyPay.updateLoadingInfo();
    }

    // A loading sale that was not confirmed is cancelled and switched to mode 2, so the rest of
    // this method takes the abort path.
    if (asisCardLoading.isThisAsisCardLoading() && tra.mode == 1
         && ! asisCardLoading.LoadingProcessOK) {
      asisCardLoading.CancelPaymentOnLoading();
      tra.mode = 2;
    }
    if (SocialCard.isThisSocialCardLoading() && tra.mode == 1
         && ! SocialCard.LoadingProcessOK) {
      SocialCard.CancelPaymentOnLoading();
      tra.mode = 2;
    }

    // The payment terminal's failure count is reset. An MX925 terminal gets closeShop. Errors are
    // logged.
    try  //YKB POS
    {
      ykbpos.posFailedMessageCount = 0;
      if (ykbpos.isMX925) {
        ykbpos.closeShop();
      }
    }
    catch (Exception e) {
      ErrorLog(e);
    }

    // Operator open, close and lock requests reuse a sales close: codes 0, 3 and 4 become 1, 2 or
    // 8.
    if (tra.code == 0 || tra.code == 3
        || tra.code == 4) {
      if (operator_Open) {
        tra.code = 1;
      }
      else if (operator_Close) {
        tra.code = 2;
      }
      else if (operator_Lock) //Kasiyer Oturumu Kilitle
      {
        tra.code = 8;
      }
    }

    // A sale with zero amount is closed as mode 2.
    if ( (tra.code == 0 || tra.code == 3
          || tra.code == 4) && tra.amt == 0) {
      tra.mode = 2;
    }

    // With CreateManuelInvoiceIDC 2, the VAT block for the invoice service charge is written to
    // the IDC first.
    if (CreateManuelInvoiceIDC == 2) {
      GdTndrs.createIDCVATBlockForInvoiceServiceCharge();
    }

    // Mode 2 starts with a blank line on station 3.
    if (tra.mode == 2) {
      prtLine.init(" ").type(3);
    }
    // Touch screens read the cashier record again so lCTL.text is the current cashier's.
    if (isTouchScreenEnabled) {
      lCTL.read(ctl.ckr, - 1);
    }
    // The cashier line shows text 1, the cashier number up to column 17 and the cashier's text
    // from column 20.
    prtLine.init(Mnemo.getText(1)).upto(17, editNum(ctl.ckr_nbr, 3)).onto(20,
        lCTL.text).
        book(3);

    // flag_kasi is cleared before the ending is printed.
    Struc.flag_kasi = false;

    // Eger online iade allinsa iade edilen urunler idc-ye kaydediliyor
    if (tr_tra_void == 1) {
      // Online refunds add the returned items to the IDC here.
      GdCusto.onlineIadeIDCEkleme();
    }

    // While startOfSales is false, the key position is written to the IDC and the lock value is
    // logged as R or S.
    if (!startOfSales) {
      GdPrice.checkKeyPosition(true);
      ErrorLog("Satis Sonu Anahtar Konumu idc'ye Yazildi : " +
                (ConIo.lck == 1 ?
                 "R" : "S"));
    }

    // bolMEFT__OnSlip keeps tra.slip as it is here, before later steps change it.
    bolMEFT__OnSlip = tra.slip;
    // A positive BravaCardCode sends an acknowledgement to payment terminal 1. Failures are
    // ignored.
    if (tra.BravaCardCode > 0) {
      try {
        ykbpos.CurrentPos = 1;
        ykbpos.SendAck(4);
      }
      catch (Exception posBasEx) {
      }
    }

    // The display line and picture are refreshed before printing.
    dspLine.show(1);
    panel.dspPicture(dspBmap);
    // The euro and foreign currency block is printed only for completed transactions.
    if (tra.mode == 1) {
      // With mParkControlParameters on, the ending message goes out unless this was the first
      // sale.
      if (mParkControlParameters)
      {
        if (! Struc.mParkBarcode.isItFirstSale) {
          GdPrice.mParkSendEndingMessage();
        }

      }
      prtBlock(18, Struc.euro_txt, 0, 10);
      int ind;

      // tnd_tbl[0] selects the foreign currency tender. options[16] bit 0x20 prints its exchange
      // rate.
      if ( (ind = tnd_tbl[0]) > 0) {
        if ( (options[16] & 0x20) > 0) {
          prtLine.init(tnd[ind].editXrate(true)).book(2);
        }
      }

      // options[16] bit 0x10 prints the total converted with hc2fc, double wide when bit 2 is also
      // set.
      if ( (options[16] & 0x10) > 0) {
        if ( (options[16] & 2) > 0) {
          stsLine.init(tnd[ind].symbol).upto(20,
                                             editMoney(ind, tnd[ind].hc2fc(tra.amt)));
          prtDwide(19, stsLine.toString());
        }
        else {
          prtLine.init(Mnemo.getText(24)).onto(20, tnd[ind].symbol).upto(40,
              editMoney(ind, tnd[ind].hc2fc(tra.amt))).book(2);
        }
      }
      prtBlock(18, Struc.euro_txt, 10,
               Struc.euro_txt.length);
    }

    // An endless aisle sale with authorization received prints its info message in either mode.
    if (endlessAisleBarcode.isThisEndlessAisle &&
        endlessAisleBarcode.authReceived) {
      GdPrice.endlessAisleInfoMessage(tra.mode);
    }

    // Completed e-gift card payments are reported to the host before the footer texts.
    checkEGiftCardPaymentList();

    // E-Arsiv Fiş Altı Mesajları Yazdırılıyor.
    if (EArchive.available() && tra.mode == 1) {
      // The first e-archive footer part prints for every completed e-archive receipt. Parts two
      // and three print only under SanalCashierControl.
      printEArchiveFooterFirstPart();
      if (SanalCashierControl) {
        printEArchiveFooterSecondPart();
        printEArchiveFooterThirdPart();
      }
    }

    // Uygulanan KDV oranlarina dair aciklama 40 karakterlik satirlar halinde yazdiriliyor.
    if (tra.mode == 1 &&
        (tra.tr_spec & 2) > 0 &&
        tr_tra_void == 0 &&
        tr_tra_catalog == 0 && m3LineProductDetection()) {
      // The VAT statement needs mode 1, tr_spec bit 2, no void or catalog, and a true result from
      // m3LineProductDetection.
      prtLine.init(' ').book(3);
      String massTxt =
          "YUKARIDA TESLIMI YAPILAN \u00dcR\u00dcNLER AYNEN   VEYA ISLENDIKTEN SONRA SATISI YAPILMAK  VEYA ISLETMEDE KULLANILMAK MAKSADI ILE   TESLIM EDILDIGINDEN 27.12.2011 TARiH   ve 2011/2604 SAYILI BKK'NDA BELiRT\u0130LEN          ORANLAR KULLANILMISTIR                                                 ";
      // The fixed statement is printed 40 characters per line, and cnt rounds up, so a
      // 290-character text gives 8 lines with a last line of 10 characters.
      int cnt = massTxt.length() / 40;
      if (massTxt.length() % 40 > 0) {
        cnt++;
      }
      // The last line takes what is left, so a text of exact multiples of 40 ends with a full
      // line.
      for (int i = 0; i < cnt; i++) {
        prtLine.init(' ').push(
            massTxt.substring(i * 40,
                              (i == (cnt - 1) ? massTxt.length() : (i + 1) * 40))).
            book(3);
      }
    }

    // Catalog transactions print their payment receipt info (GMP3, mode 1) and then the catalog
    // lines.
    if (tr_tra_catalog != 0) {
      if (Util.isGMP3 && tra.mode == 1) {
        PrintReceiptOfPaymentInformation();
      }
      Itmdc.Catalog__Print();
    }

    //SM@R Bonus Balance ve Discount Balance are printed on SLIP.
    try {
      // Balance lines need a completed sale with an accumulated discount or bonus, and configured
      // tr_bin and trbc tables. tr_bin[0] is the heading. trbc[0].dmsg1, dmsg2, bmsg1 and bmsg2
      // are indexes into tr_bin. A '%s' in a line gets the amount formatted by IntToYTLFormat.
      // Errors are logged.
      if (tra.mode == 1 &&
          (tr_accum_dsc > 0 || tr_accum_bonus > 0) &&
          tr_bin != null && tr_bin[0] != null && trbc != null &&
          trbc[0] != null) {
        // An empty heading skips the whole block.
        if (tr_bin[0].length() > 0) {
          if (tra.code > 0 &&
              (tr_accum_dsc > 0 || tr_accum_bonus > 0) && tr_bin[0] != null &&
              tr_bin[0].length() > 0) {
            prtLine.init(' ').push(tr_bin[0]).type(3);
          }
          // place is the '%s' position of the current template, or -1 when it has none.
          int place = - 1;
          int k = 0;
          // AVS Discount Balance
          if (tr_accum_dsc > 0) {
            // The index fields are parsed as integers. A non-number ends the block through the
            // catch below.
            k = (Integer.parseInt(trbc[0].dmsg1));
            if (tr_bin[k] != null && tr_bin[k].length() > 0) {
              place = tr_bin[k].indexOf("%s");
              if (place >= 0) {
                prtLine.init(' ').push(tr_bin[k].substring(0, place) +
                                       IntToYTLFormat(tr_accum_dsc, 10) +
                                       tr_bin[k].substring(place + 2));
              }
              else {
                prtLine.init(' ').push(tr_bin[k]);
              }
            }
            k = (Integer.parseInt(trbc[0].dmsg2));
            if (tr_bin[k] != null && tr_bin[k].length() > 0) {
              place = tr_bin[k].indexOf("%s");
              if (place >= 0) {
                prtLine.init(tr_bin[k].substring(0, place) +
                             IntToYTLFormat(tr_accum_dsc, 10) +
                             tr_bin[k].substring(place + 2));
              }
              else {
                prtLine.init(' ').push(tr_bin[k]);
              }
            }
          }
          // AVS Bonus Balance
          if (tr_accum_bonus > 0) {
            // The bonus lines use the same template rules with tr_accum_bonus.
            k = (Integer.parseInt(trbc[0].bmsg1));
            if (tr_bin[k] != null && tr_bin[k].length() > 0) {
              place = tr_bin[k].indexOf("%s");
              if (place >= 0) {
                prtLine.init(tr_bin[k].substring(0, place) +
                             IntToYTLFormat(tr_accum_bonus, 10) +
                             tr_bin[k].substring(place + 2));
              }
              else {
                prtLine.init(' ').push(tr_bin[k]);
              }
            }

            k = (Integer.parseInt(trbc[0].bmsg2));
            if (tr_bin[k] != null && tr_bin[k].length() > 0) {
              place = tr_bin[k].indexOf("%s");
              if (place >= 0) {
                prtLine.init(tr_bin[k].substring(0, place) +
                             IntToYTLFormat(tr_accum_bonus, 10) +
                             tr_bin[k].substring(place + 2));
              }
              else {
                prtLine.init(' ').push(tr_bin[k]);
              }
            }
          }
        }
      }
    }
    catch (Exception bme) {
      ErrorLog(bme);
    }

    // Money Card information is printed on FMR and SLIP.
    if (tra.mode == 1 && tr_tra_void == 0 &&
        (tra.code == 3 || tra.code == 4) &&
        trmc_txt.length() > 0 && tr_accum_dsc >= 100) {
      // Money card lines need a completed, non-void sale (code 3 or 4) with at least 100 of
      // accumulated discount. A '%s' in each trmc_msg line gets that amount.
      int place = 0;
      for (int k = 0; k < trmc_msg.size(); k++) {
        place = ( (String) trmc_msg.elementAt(k)).indexOf("%s");
        if (place >= 0) {
          prtLine.init( ( (String) trmc_msg.elementAt(k)).substring(0, place) +
                       IntToYTLFormat(tr_accum_dsc, 10) +
                       ( (String) trmc_msg.elementAt(k)).substring(place + 2));
        }
        else {
          prtLine.init( (String) trmc_msg.elementAt(k));
        }
        prtLine.book(3);
      }
    }

    // Puan kartına göre mesaj
    if (Struc.tr_tra_catalog == 0 && Struc.tr_tra_void == 0 &&
        (tra.code == 3 || tra.code == 4) &&
        trpm_msg.size() > 0) {

      // Eğer fişe bir bonus yazdırılacak ise
      if (Struc.szVerdeBonusMessage.length() > 0) {

        // szVerdeBonusMessage is expected to be a plain number. It is replaced by its money format
        // minus the first character. A non-number is logged and no line prints.
        try {
          // This overwrites the field itself, so a second pass would try to parse the formatted
          // text.
          Struc.szVerdeBonusMessage = editMoney(0,
              Long.parseLong(Struc.szVerdeBonusMessage)).substring(1);

          int place = 0;
          for (int k = 0; k < trpm_msg.size(); k++) {
            place = ( (String) trpm_msg.elementAt(k)).indexOf("%s");
            if (place >= 0) {
              prtLine.init( ( (String) trpm_msg.elementAt(k)).substring(0,
                  place) +
                           Struc.szVerdeBonusMessage +
                           ( (String) trpm_msg.elementAt(k)).substring(place +
                  2));
            }
            else {
              prtLine.init( (String) trpm_msg.elementAt(k));
            }
            prtLine.book(3);
          }
        }
        catch (Exception e) {
          ErrorLog(e);
        }
      }
    }

    //SM@R Discount Balance is printed on SLIP and FMR.Bonus Balance printed on FMR.
    if (tra.mode == 1 && tra.code > 0 &&
        (tr_accum_dsc > 0 || tr_accum_bonus > 0) && tr_bin[0] != null &&
        tr_bin[0].length() > 0) {
      prtLine.init(' ').push(tr_bin[0]).type(3);
    }

    // Club point info: the accumulated and used points are copied and checkClubPointValues sets
    // foundClubPoint. Character 26 of MigrosPointParams being '1' enables printing.
    if (!Struc.recallAllCommends &&
        (tra.code == 3 || tra.code == 4) &&
        lngClubPointAccum > 0) {
      // recallAllCommends skips the whole club point step.
      lngClubPoint = Struc.lngClubPointAccum;
      lngClubPointUsed = Struc.lngClubPointAccumUsed;
      checkClubPointValues();

      // A short MigrosPointParams makes charAt throw, and the exception is logged.
      try {
        if (Struc.MigrosPointParams.charAt(26) == '1' &&
            Struc.foundClubPoint == true) {
          printReceiptPointInfo();
        }
      }
      catch (Exception me) {
        ErrorLog(me);
      }
    }

    /**
     * Bebe Money Point bilgilerini fişe yazdırma
     */
    if (foundClubPoint == false) {
      // printReceiptPointInfo already fills the %B1% template, so the standalone bebe points print
      // only when foundClubPoint is false.
      printBebeMoneyPoints();
    }

    /**
     * Tax Back izinli ise hesaplamalar yapiliyor ve fis uzerine yaziliyor
     */
    if (Taxback_IsAllowed()) {
      // Tax-back totals are computed from the records immediately before they are printed.
      TaxBack_Compute();
      TaxBack_Print();
    }
    /**
     * Hediye Satır Basimi
     */
    if (promo.iHowManyGifts != 0 && tr_tra_void == 0 && tra.mode == 1 &&
        tr_tra_catalog == 0) {
      // Gift lines. When the host was online and a gift needs host control, the MI00 reply
      // decides: giveCheck true sets the count to checkCount, and false drops the gift. Offline,
      // gifts not marked giveOffline are dropped. A dropped gift has count 0 and lowers
      // iHowManyGifts.
      for (int i = 0; i < promo.Gifts.length; i++) {
        /* Eger online calisiliyor ise ve hediye urune LCS kontrolu lazim ise
           * MI00 mesajina gore hediye verilip, verilmeyecegi belirleniyor.
           */
        long temp = promo.Gifts[i].lCount;
        // checkMsg, when set, replaces the gift's screen message in both cases.
        if (isLCSOnlineForMI00 && promo.Gifts[i].controlLCS) {
          if (giveCheck) {
            promo.Gifts[i].lCount = checkCount;
            if (checkMsg != null && checkMsg.length() > 0) {
              promo.Gifts[i].screenMsg = checkMsg;
            }
            ErrorLog("Kazanilan " + temp + " adet " + promo.Gifts[i].szBarcode +
                      " barkodlu urunden MI00 mesajina gore verilecek sayi: " +
                      checkCount);
          }
          else {
            promo.Gifts[i].lCount = 0;
            if (checkMsg != null && checkMsg.length() > 0) {
              promo.Gifts[i].screenMsg = checkMsg;
            }
            promo.iHowManyGifts--;
            ErrorLog("Kazanilan " + temp + " adet " + promo.Gifts[i].szBarcode +
                      " barkodlu urun MI00 mesajina gore verilmedi. ");
          }
        }

        /* Eğer online çalışmıyor ise bu hediyelerin verilip verilmemesi,
           * sisteme tanımlamalara göre belirleniyor.
           */

        if (
            ! isLCSOnlineForMI00 && ! promo.Gifts[i].giveOffline &&
            promo.Gifts[i].szBarcode != "") {
          // The offline case writes checkMsg to the gift message instead of the screen message.
          promo.Gifts[i].lCount = 0;
          if (checkMsg != null && checkMsg.length() > 0) {
            promo.Gifts[i].szGiftMsg = checkMsg;
          }
          promo.iHowManyGifts--;
          ErrorLog("Kazanilan " + temp + " adet " + promo.Gifts[i].szBarcode +
                    " barkodlu urun offline durumda verilmedi. ");
        }
      }
      // Gifts are printed and confirmed only while at least one remains.
      if (promo.iHowManyGifts > 0) {
        boolean printKznMsg = false;
        try {
          // The first gift with a positive count shows the heading. When it is marked printMsg,
          // the star rule and heading are printed once.
          for (int i = 0; i < promo.Gifts.length; i++) {
            if (promo.Gifts[i].lCount > 0) {
              panel.display(2, "K A Z A N D I N I Z");
              if (promo.Gifts[i].printMsg) {
                printKznMsg = true;
                prtLine.init("****************************************").
                    book(3);
                prtLine.init(">K A Z A N D I N I Z").book(3);
                break;
              }
            }
          }
          // i walks the gift array and j counts gifts handled. A found gift with count 0 gives j
          // back, so iHowManyGifts gifts with a PLU and a positive count are confirmed. A gift
          // without a PLU still counts toward j.
          for (int i = 0, j = 0; j < promo.iHowManyGifts; i++, j++) {
            String FreeItemBarcode =
                FmtIo.editTxt(promo.Gifts[i].szBarcode.toString(), 16);
            // src_plu loads plu, which is copied to itm for the 'i' IDC record.
            if (GdPrice.src_plu(FreeItemBarcode) == 0) {
              int xKati = 1;
              // With moneyVisaStart, and isBravaBin accepting ecn.credit or moneyOdemeFlag_x2 set,
              // the count is multiplied by trlp[i].xKati.
              if (moneyVisaStart &&
                  (ykbpos.isBravaBin(ecn.credit) || moneyOdemeFlag_x2)) {
                xKati = trlp[i].xKati;
                promo.Gifts[i].lCount = promo.Gifts[i].lCount * xKati;
              }
              if (promo.Gifts[i].lCount > 0) {
                // The cashier must scan each gift before it is written. ConfirmFreeItem returns
                // only on a match.
                ConfirmFreeItem(FreeItemBarcode, i);
                if (promo.Gifts[i].printMsg) {
                  prtLine.init("").push(editNum(promo.Gifts[i].lCount, 3)).push(
                      " AD ").push(editTxt(promo.Gifts[i].szBarcode, 13)).push(
                      editTxt(promo.Gifts[i].szGiftMsg, 20)).book(3);
                }

                // The 'i' record carries the gift's barcode and count with amount 0.
                itm = plu.copy();
                Itmdc.IDC_write('i', 0, 0, itm.number, (int) promo.Gifts[i].lCount, 0L);

              }
              else {
                // Zero-count gifts do not count toward j.
                j--;
              }
            }
          }
        }
        catch (Exception ue) {
          Struc.ErrorLog(ue);
        }
        if (printKznMsg) {
          prtLine.init("****************************************").book(3);
        }
        // All gifts are consumed, so the next transaction starts with none.
        promo.iHowManyGifts = 0;
      }
      else if (checkMsg != "") // Verilecek hediye kalmadiysa MI00 mesaji ekranda gosteriliyor.
      {
        // With no gift left and a host message present, checkMsg is shown in a modal dialog.
        GdLabel InformationLabel = new GdLabel(checkMsg, 0);
        Modal dlg = new Modal("AS@R");
        dlg.setResizable(false);

        Dimension d = dlg.getSize();
        Panel info = new Panel(new BorderLayout(0, 2));
        info.setBackground(Color.white);
        info.setBounds(0, 0, d.width, 1000);
        info.setFont(GdPos.font40);
        info.add(Border.around(InformationLabel, -3));
        dlg.add(info);

        dlg.show("");
        dlg.dispose();
      }
    }

    // Only the low four bits count, and the pre-decrement prints lfs - 1 blank lines: 2 gives one
    // line, and 0 or 1 give none.
    lfs &= 0x0f;
    while (--lfs > 0) {
      prtLine.init(' ').book(2);
    }
    // A non-zero ctl.mode prints its info text again in double width.
    if (ctl.mode > 0) {
      prtDwide(19, Mnemo.getInfo(ctl.mode + 17));
    }

    // Completed transactions print the host screen message ('P' record), the online refund footer
    // and any code128 receipt messages.
    if (tra.mode == 1) {
      if (flag_ekran_mesaji) {
        GdCusto.InsertLineFeeds(ekran_mesaji, 40);
        flag_ekran_mesaji = false;
      }
      // The refund footer prints once and is then cleared.
      if (tr_tra_void == 1 &&
          (GdRegis.onlineRefundflag || onlineRefund.kontrolsuzDurum) &&
          !onlineRefund.fisAltiMesaji.equals("")) {
        GdCusto.InsertLineFeeds(onlineRefund.fisAltiMesaji, 40);
        onlineRefund.fisAltiMesaji = "";
      }
      // Each code128 message is reversed through reverse_tr_display before it is broken into
      // 40-character lines.
      if (GdRegis.code128Barcodes.receiptMessages.size() > 0) {
        for (int i = 0; i < GdRegis.code128Barcodes.receiptMessages.size(); i++) {
          GdCusto.InsertLineFeeds(
              GdPos.reverse_tr_display(
              (String) GdRegis.code128Barcodes.receiptMessages.elementAt(i)), 40);
        }
      }
    }

    // tr_spec bit 1 adds a delivery signature block. Bulk orders get their own wording. Otherwise,
    // slips outside e-invoice get either the endless aisle reference (when an order id exists) or
    // the general text.
    if ( (tra.tr_spec & 1) > 0) {
      if (canContinueBulkOrderProcess) {
        prtLine.init(' ').book(3);
        prtLine.init(' ').push("iSBU FATURADA YER ALAN URUN / URUNLERi").book(
            3);
        prtLine.init(' ').push("EKSiKSiZ OLARAK TESLiM ALDIM").book(3);
        prtLine.init(' ').book(3);
        prtLine.init(' ').push("AD  /  SOYAD   : ").book(3);
        prtLine.init(' ').book(3);
        prtLine.init(' ').push("iMZA : ").book(3);
        prtLine.init(' ').book(3);
      }
      else if (tra.slip > 0 && eFaturaFlag != 1) {
        // An order id makes the block the endless aisle reference instead of the signature lines.
        if (endlessAisleBarcode.orderId.length() > 0) {
          endlessAisleFirstReceiptMessage();
        }
        else {
          prtLine.init(' ').book(3);
          prtLine.init(' ').push("YUKARIDA YAZILI  URUN / URUNLERi").book(
              3);
          prtLine.init(' ').push("EKSiKSiZ TESLiM ALDIM").book(3);
          prtLine.init(' ').book(3);
          prtLine.init(' ').push("AD      /   SOYAD    /      iMZA").book(
              3);
          prtLine.init(' ').book(3);
        }
      }
    }

    // E-arsiv mesajı.
    if (EArchive.available() && tra.mode == 1 && SanalCashierControl) {
      // The e-archive return form part prints under SanalCashierControl.
      printEArchiveFooterFourthPart();
    }

    // Endless aisle sales print both order messages here. The first may already have been printed
    // in the delivery block above.
    if (endlessAisleBarcode.isThisEndlessAisle &&
        endlessAisleBarcode.authReceived && tra.mode == 1) {
      endlessAisleFirstReceiptMessage();
      endlessAisleSecondReceiptMessage();
    }

    // Moneybox transfers run in steps 2, 3 and 4 at fixed points of this method.
    Moneybox.transfer(2);

    PrintSanalMessages();

    // NewInvoiceFlow, GamesOfChance and PrintSanalMessages run after the footers and before the
    // trailer.
    if (NewInvoiceFlow.Active()) {
      NewInvoiceFlow.DoFinalProcesses();
    }

    if (GamesOfChance.isProjectActive()) {
      GamesOfChance.updateSituation();
    }

    // The catalog reference number is store (4), register (3), transaction (4) and date (6)
    // digits, 17 in all. With CreateManuelInvoiceIDC 2 the previous transaction number is used,
    // and 0 becomes 9999, as in set_trailer.
    if (tr_tra_catalog > 0 && tra.mode == 1) {
      int value = (CreateManuelInvoiceIDC == 2 ? (ctl.tran - 1) : ctl.tran);
      value = (value == 0 ? 9999 : value);
      // The same layout as barkod further down, which uses the current ctl.tran without the 9999
      // rule.
      String barkod = editNum(ctl.sto_nbr, 4) + editKey(ctl.reg_nbr, 3) +
          editNum(value, 4) + editNum(ctl.date, 6);
      prtLine.init("").type(3);
      prtLine.init("\u0130\u015eLEM REFERANS NO : ").type(3);
      prtLine.init(barkod).type(3);
      prtLine.init("").type(3);
    }
    // set_trailer leaves the line in prtLine, and book(3) prints it.
    set_trailer();
    prtLine.book(3);

    // Fis Alt Ekran Mesaj Noktasi
    SlipStationDefines.PrintUnderReceiptTexts();

    // SM@R Social Card Loading Info
    if (tra.mode == 1 && tr_tra_void == 0) {
      // Completed, non-void transactions print the SocialCard and asisCardLoading slip documents
      // here, with false as the argument.
      SocialCard.PrintSlipDocuments(false);
      asisCardLoading.PrintSlipDocuments(false);
    }

    // loadingTLNewFlow and PNRSales finish their own processes before slips and counters.
    if (loadingTLNewFlow.PROJECT_ACTIVE) {
      loadingTLNewFlow.doFinalProcesses();
    }
    PNRSales.doFinalProcesses();

    // tra.slip 16 means a second copy: tra.slip is cleared and copy 2 of the transaction is taken
    // from the journal.
    if (tra.slip == 16) {
      int tran = ctl.tran;
      tra.slip = 0;
      ElJrn.second_cpy(2, tran, 0);
    }

    // Phone orders get a labelled banner unless an operator open, close or lock is running.
    if (inUseSalesWithTel && orderSlsViaTel && !operator_Close &&
        !operator_Lock && !operator_Open) {
      prtLine.init(leftFill("", 40, '-')).book(3);
      prtLine.init(center("15- TELEFON \u0130LE S\u0130PAR\u0130\u015e SATI\u015eI", 40, ' ')).book(
          3);
      prtLine.init(leftFill("", 40, '-')).book(3);
    }

    // rec is reused later as a register record index.
    int rec = 0;
    while (rec < mat.length) {
      MsgLines ptr = mat[rec++];
      if (tra.mode != ptr.mode || tra.code != ptr.code) {
        continue;
      }
      prtBlock(2, mdac_txt, ptr.line, ptr.last);
    }
    if (tra.mode == 1 && tra.spf1 == 0) {
      dsc_print();
    }

    ElJrn.tender_cpy();
    fiscal_head = 1;

    if (tra.slip == 1 || tr_tra_void > 0) {
      Struc.flag_fat = true;
    }
    if (!UrunDegisimKarti.status) {
      if (tra.code == 0 || tra.code == 3 ||
          tra.code == 4) {
        Itmdc.IDC_write('q', 0, tra.spf3, tra.number, tra.cnt, tra.amt);
      }
    }

    Itmdc.IDC_write('F', 0, tra.spf3, tra.number, tra.cnt, tra.amt);
    if (Struc.flag_fat && tra.slip == 1 && customerInformation != null &&
        !z_reportInProgress) {
      MigEFT.SplidAndWriteIDCcusInfo(customerInformation);
    }

    if (tra.code == 0 || tra.code == 3 ||
        tra.code == 4) {
      String s = new String(FiscalHeader.SerialNumber).trim();
      Itmdc.IDC_write(' ', 0, tra.spf3, s, CMOSRecord.fZNumber, tra.amt);
    }

    //Anahtar Kart İşlemleride TROK komutu gönderilmektedir.
    if (objHazirKartInfo.bCashTender && tra.amt > 0) {
      String Message = "S:MTKF~";
      Message += ( (tra.mode == 2) ? "1" : "0");
      Message += "~";
      Message += objHazirKartInfo.lpszTelefonNo;
      Message += "~";
      Message += lSEQ.getSeqNo(1);
      Message += "~";

      ErrorLog("[TROK]:" + Message.substring(2));
      tcpio.init(' ').push(Message);
      if (tcpio.SendReceive() < 0) {
        ErrorLog("[TROK]:LCS ERROR");
      }
      else {
        ErrorLog("[TROK]:" + tcpio.pb.toString());
      }
    }
    String barkod = editNum(ctl.sto_nbr, 4) + editKey(ctl.reg_nbr, 3) +
        editNum(ctl.tran, 4) + editNum(ctl.date, 6);
    // bar code for slip
    if (tra.slip == 0 && ctl.mode == 0 && tr_nosale == 0 &&
        (tra.code == 0 || tra.code == 3 ||
         tra.code == 4)) {
      DevIo.tpmLabel128(2, barkod);
    }

    if (fpManager == null) {
      if (tra.slip == 0 && ctl.mode == 0 && tr_nosale == 0 &&
          (tra.code == 0 || tra.code == 3 ||
           tra.code == 4)) {
        if (Struc.EJRN) {
          prtLine.init(' ').push("EKU NO:").push("" + objEJournal.
                                                getEJSequenceNumber()).
              onto(30, "Z NO:" + objEJournal.getZNumber()).type(3);
        }

        FHeader fh = new FHeader();
        fh.read();
        CFiscal.PrintMFLogo();
      }
      else if (tra.slip == 0) {
        if (Struc.EJRN) {
          prtLine.init(' ').type(3);
          prtLine.init(' ').push("EKU NO:").push("" + objEJournal.
                                                getEJSequenceNumber()).
              upto(40, "Z NO:" + objEJournal.getZNumber()).type(3);
          prtLine.init(' ').type(3);
        }
        String no_fiscal = fiscal_tbl[60]; //NO FISCAL RPT
        prtLine.init(no_fiscal).type(3);
        FHeader fh = new FHeader();
        fh.read();
        String printer_line = FmtIo.center( (new String(FiscalHeader.SerialNumber)).
                                      trim(), 32, ' ');
        prtLine.init(printer_line).type(3);
      }

      if (fis_limit == 0) {
        /* Set customer receipt increment for Daily Receipt Counter */
        if (ctl.mode == 0 && tr_nosale == 0) {
          if (tra.code != 0 && tra.code != 3 &&
              tra.code != 4) {
            CMOSRecord.WriteCmos();
            CMOSBackup.ReadCmos();
            if (tra.code != 8 && tra.code != 99) {
              ++CMOSRecord.NoneFiscalDocCount;
            }
          }
          else {
            if (tra.slip == 0) {
              /* increment the receipt counter for all trade transactions */
              ++CMOSRecord.ReceiptCount;
            }
            else {
              if ( (tra.spf1 & 8) == 0 &&
                  (tra.spf1 & 4) == 0) {
                /* increment the slip counter for all non-void slip transactions */
                if (tr_tra_catalog != 0) {
                  ++CMOSRecord.CollectionCount;
                }
                else {
                  if (tr_tra_catalog == 0 && tr_tra_void == 0) {
                    ++CMOSRecord.SlipCount;
                  }
                }
              }
              else {
                ++CMOSRecord.ReturnCount;
              }
            }
          }
        } /* Daily Counter Check */
        else {
          CMOSBackup.WriteCmos();
          CMOSRecord.ReadCmos();
          ++CMOSRecord.NoneFiscalDocCount;
        }
        CMOSRecord.WriteCmos();
        CMOSBackup.ReadCmos();
      }
    }
    else {
      if (ctl.mode == 0 && tr_nosale == 0 &&
          (tra.code == 0 || tra.code == 3 ||
           tra.code == 4) && tr_tra_void == 0 &&
          tr_tra_catalog == 0 && tra.mode == 1) {

        if (tra.slip == 0) {
          DevIo.tpmLabel(2, barkod);
        }
        else {
          if (eFaturaFlag != 1 && !EArchive.available()) {
            fpManager.PrintRecMessage("IADE REFERANS NO: " + barkod, false);
          }
        }

      }

      /*  This is for specific Fiscal Printers only */
      if (tr_tra_catalog != 98 && tr_tra_catalog != 94) {
        if (tra.mode == 2 && tra.code != 1 && tra.code != 2) {
          // AbortTransaction
          fpManager.AbortTransaction();
        }
        else {
          if (CardPaymentSlipInfo.usable()) {
            D10PosOperations.d10PosOperations.printSlipInfo();
          }
          else {
            posSlips.CheckCustomerSlips();
          }

          if (!VM.dontPrint() && !dontPrintOperatorReceipts) {
            // CloseTransaction
            fpManager.closeTransaction();
          }
          if (tra.mode == 1 && tr_tra_void != 0) {
            SocialCard.PrintSlipDocuments(true);
          }
          if (!CardPaymentSlipInfo.usable()) {
            posSlips.CheckMerchantSlips();
          }
          //Memory clean
          if (posSlips != null) {
            posSlips.Clear();
          }
        }
      }
      else {
        if (CardPaymentSlipInfo.usable()) {
          D10PosOperations.d10PosOperations.printSlipInfo();
        }
        else {
          posSlips.CheckCustomerSlips();
        }

        if (tra.mode == 1) {
          // CloseTransaction
          fpManager.closeTransaction();
          if (tra.mode == 2) {
            dspLine.init(Mnemo.getInfo(23)).show(10);
            prtDwide(16, dspLine.toString());
          }
        }
        else {
          // AbortTransaction
          fpManager.AbortTransaction();
        }
        if (!CardPaymentSlipInfo.usable()) {
          posSlips.CheckMerchantSlips();
        }
        //Memory clean
        if (posSlips != null) {
          posSlips.Clear();
        }
      }
    }

    /* clear fiscal memory mode (prepare for next fiscal processing)   */
    fis_limit = 0;
    CFiscal_2.PutFlag('S');

    /* Set transaction mode indicator for fiscal journal update      */
    if (ctl.mode > 0) {
      tra.mode = ctl.mode;
    }

    if (tra.mode == 1) {
      if (DevIo.station(4)) {
        for (int i = 0; ++i < 9; ) {
          if ( (rec = reg.find(2, i)) == 0 ||
              (tra.spf1 & 0x100 >> i) == 0) {
            continue;
          }
          Sales sls = reg.sales[rec - 1][0];
          if (sls.isZero()) {
            continue;
          }

          lREG.read(rec, - 1);
          if ( (lREG.tflg & 0x20) == 0) {
            continue;
          }

          oplLine.init(center(lREG.text, 20, '*')).show(2);
          DevIo.slpInsert(0);
          prtLine.init(Mnemo.getText(21)).upto(17, editInt(sls.items)).onto(20,
              lREG.text).upto(40, editMoney(0, sls.total)).type(4);
          set_trailer();
          prtLine.type(4);
          DevIo.slpRemove();

        } /* next station */
      }

      for (int i = 0; ++i < tnd.length; ) {
        if (tnd[i].type != 'D') {
          continue;
        }
        if ( (rec = reg.findTnd(i, 1)) < 1) {
          continue;
        }
        if (reg.sales[rec - 1][0].total == 0) {
          continue;
        }
        tra.spf3 |= 0x02;
      }
    }

    if (asisCardLoading.isThisAsisCardLoading()) {
      asisCardLoading.SendFinalInfoMessage();
    }
    if (SocialCard.isThisSocialCardLoading()) {
      SocialCard.SendFinalInfoMessage();
    }
    if (tra.mode == 1 && NewLoadingMoneyFlow.NewFlowActive()) {
      NewLoadingMoneyFlow.SendFinalMessage();
    }
    if (DigiProdLoading.selected() && DigiProdLoading.sendFinalMessage) {
      DigiProdLoading.sendAndReceive(DigiProdLoading.chosenSubCatInfo, true,
                                     (tra.mode == 1 ? "0" : "1"));
    }
    if (tra.slip == 0) {
      /* log transaction info to journal */

      tblWrite();
      if (OblationSales.selected || FoodCard.paymentDone) {
        fpManager.printSecondCopy();
      }
      hdr_print(); /* transaction journal logging */
    }
    else {
      if (tra.slip > 0) {
        if ( (tra.slip & 1) > 0 &&
            (!tahsilatInput ||
             (tahsilatInput && !Util.isGMP3))) {
          if (eFaturaFlag != 1 && !EArchive.available()) {
            ElJrn.second_cpy(4, ctl.tran, 0);
          }
          else if (SanalCashierControl &&
                   (EArchive.available() || eFaturaFlag == 1) && isThirdCopy) {
            tblWrite();
            boolean temp = fpManager.isSecondCopyActive;
            fpManager.isSecondCopyActive = false;
            fpManager.printSecondCopy();
            fpManager.isSecondCopyActive = temp;
          }
          else if (SanalCashierControl && EArchive.available() &&
                   setBoxFileType.equals(SNLFileExtension) ||
                   OblationSales.selected) {
            tblWrite();
            fpManager.printSecondCopy();
          }
          else {
            tblWrite();
          }
        }
        else {
          tblWrite();
        }
        slpStatus(0, 0x21);
      }
      else {
        /* log transaction info to journal (header,lines & tenders) */
        hdr_print();
      }
    }

    ElJrn.tender_bof();

    if (tra.mode < 9 && ctl.ckr_nbr < 800) {
      /* CASHIER is not TRAINER)  */

      if (ctl.lan == 0 && tnd[0].limit > 0) {
        ctl.money = netio.mnyget(ctl.ckr_nbr, ctl.money);
      }

      accumReg(9, 1, 1, sec_diff(ctl.work)); /* set work hours    */
      ctl.work = sec_time();

      for (int sc = 3; ++sc < 7; ) {
        int ind;
        if ( (ind = reg.find(9, sc)) > 0) {
          tra.tim += reg.sales[ind - 1][0].total;
        }
      }
    }

    if (tra.code == 99 && (options[17] & 4) == 0) {
      DevIo.drwPulse(0);
    }

    // xTurkcell icin Hazir Kart Basimi
    if (objHazirKartInfo.intCevapGeldi != 0 &&
        objHazirKartInfo.intOnaySonucu != 0 && (tra.mode & 2) == 0 &&
        (tra.code == 0 || tra.code == 4)) {
      int tmpslip = 0;
      if (tra.slip != 0) {
        tmpslip = tra.slip;
        tra.slip = 0;
      }

      turkcell.HazirKart__ImzaFisiYazdir();

      if (tmpslip != 0) {
        tra.slip = tmpslip;
        tmpslip = 0;
      }
    }

    if (tra.mode == 1) {
      PFinancing.printSlips(true);
      DigiProdLoading.printSlips(true);
      MoneyPay.printSlips(true);
      GamesOfChance.printSlips(true);
      hediyemoNewFlow.printSlips();
    }
    int tmpslip = 0;
    if (tra.slip != 0) {
      tmpslip = tra.slip;
      tra.slip = 0;
    }

    intMEFT__VoidActive = 0;

    printNotPrintedSlipInfo();

    if (onlineIadeKontrolsuzIdc) {
      try {
        if (onlineRefund.migroscekBarcodes.size() > 0 &&
            onlineRefund.printedCheques.size() > 0 &&
            !onlineRefund.isCheckReceiptPrinted) {
          ErrorLog("Online Iade - Cek Fisi Basiliyor...");
          onlineIadePrintCheckReceipt();
          ErrorLog("Online Iade - Cek Fisi Basildi...");
        }
        ErrorLog("Online Iade - Full Idc Kaydi Gonderiliyor : Gonderilen Data : " +
                  tr_lcs_data);
        int response = onlineIadeSendFullIdc();
        if (response == 0) {
          ErrorLog("Online Iade - Full Idc Kaydı gönderilirken hata olustu");
        }
        onlineRefund = new OnlineRefund();
        onlineIadeKontrolsuzIdc = false;
        ErrorLog("Online Iade - Flagler Default Duruma Cekildi...");
      }
      catch (Exception e) {
        ErrorLog("Online Iade - Cek fisi basilirken hata...");
      }
    }

    if ( (tra.tr_spec & 1) != 0 && ! OblationSales.selected) {
      MigEFT.ResetPaymentCnt();
    }
    else {
      if (!recallAllCommends) {
        if (!GdRegis.onlineRefundflag) {
          MigEFT.PrintSingleSignatureSlip();
        }
        MigEFT.PrintSignatureSlip();
        MigEFT.GEFT__RemoveSlips();
      }
    }

    if (tmpslip != 0) {
      tra.slip = tmpslip;
      tmpslip = 0;
    }

    GdRegis.onlineRefundflag = false;

    int protocolVersion = 0;

    // Islem Protokol Versiyon Alinip Fis basim için kontrol yapiliyor.
    if (!verifyPrintingLineFlag) {
      try {
        protocolVersion = GdRegis.ykbpos.GetProtocolVersionRequest();
        ErrorLog("Islem Protokol Versiyon :" + protocolVersion);
        POSLog("Islem Protokol versiyon :" + protocolVersion);
      }
      catch (Exception e) {
        ErrorLog("Islem Protokol Versiyon Alinamadi - Protokol Versiyon : " +
                  protocolVersion);
        POSLog("Islem Protokol Versiyon Alinamadi - Protokol Versiyon : " +
                protocolVersion);
        ErrorLog(e);
        POSLog(e);
      }
    }

    if (!verifyPrintingLineFlag) {
      if (protocolVersion != 0) {
        if (protocolVersion > 68) {
          panel.clearLink("EK NUSHA ALIN", 1);
        }
      }

    }

    POSLog("****   POS Data Bilgileri  :   ****");
    POSLog("Islem Protokol Versiyon : " + protocolVersion);
    POSLog("Islem Slip Kontrol      : " + verifyPrintingLineFlag);
    POSLog("****   POS Data Bilgileri  :   ****");

    if (tra.mode == 1 && tr_tra_catalog == 0 &&
        tr_tra_void == 0) {

      long PrintedTotal = 0;
      if (migCekColl != null) {
        PrintedTotal = migCekColl.CreateAndPrint(tra.amt);
      }

      if (PrintedTotal == 0) {
        serviceCardCekColl.PrintAllCheques();
      }
    }

    Moneybox.MBotp.slip();

    // BKM
    if (ManageRolloutSituation.InUse_PrintSlipController &&
        Struc.bkmLcsMessageCalled && tr_tra_void > 0) {
      BkmExpressOperation.parseLcsMessageForSlipContent(Struc.
          bkmLcsMessageContent);
      Struc.bkmLcsMessageCalled = false;
      Struc.bkmLcsMessageContent = "";
    }

    if (tra.mode == 1 && DigitalGameLoadingProcess.AnyProductSold &&
        tra.amt > 0 && itunes_message.length() > 0) {
      String[] printed_message =
          SplitInformationMessage(MigEFT.Split(itunes_message, "\n", false), 40);
      DiscountCheque iTunesChq = new DiscountCheque(1, 0, 0, 0, 0);
      iTunesChq.PrintDiscountCheque(prtLine, 3, printed_message);
      itunes_message = "";
    }

    // ASIS Kart Bakiye
    asisCardLoading.ForwardBalanceQuery();
    SocialCard.ForwardBalanceQuery();

    if (tra.mode == 1) {
      BKMPayment.PrintCustomerSlips();
    }

    if (promo.sParoMsg.length() > 0) {
      ParoPromotion parapro = new ParoPromotion();
      parapro.PrintPromotion(promo.sParoMsg);
      promo.sParoMsg = "";
    }

    if (tra.mode < 9 && ctl.ckr_nbr < 800) {
      /* CASHIER is not TRAINER)  */
      if (rMNT.recno < 0) {
        rMNT.recno = 0;
      }
      EftIo.eftTrans(false);
      DevIo.drwCheck(options[8]);
      showTotal(0);

      panel.jrnPicture("JRN_" + editNum(ctl.date, 4));

      if (tra.isActive()) {
        accumReg(9, 7, 1, sec_diff(tra.tim)); /* set work hours */
      }
    }

    switch (tra.code) {
      case 0:
      case 3:
      case 4:
        try {
          if (!Struc.eod_active && !flag_hdk) {
            if (Struc.lcs_http) {
              LCS__SendFullIDC_HTTP();
            }
            else {
              LCS__SendFullIDC(); //full VAT and payment info to LCS
            }

          }
          tr_lcs_data = "";
        }
        catch (Exception Ie) {
          ErrorLog("LCS__SendFullIDC error:");
          ErrorLog(Ie);
        }
        break;
    }

    if (isThisStopliftStore) {
      sendFullIDCUpperCase();
    }

    Struc.eod_active = false;

    // Digitalgame satisi varsa bilgi veriliyor.
    if (DigitalGameLoadingProcess.AnyProductSold && tra.amt > 0) {
      DigitalGameLoadingStatusInforming();
    }

    // Loading para satisi varsa LCS mesajlari olusturuluyor.
    if (LoadingMoneyForCompanies.AnyProductSold) {
      GdTndrs gdTndrs = new GdTndrs();
      ctl.tran = ctl.tran - 2;
      gdTndrs.CreateLCSMessages_LoadingMoneyForCompanies("MKPYF",
          (tra.mode == 1 ? true : false));
      ctl.tran = ctl.tran + 2;

    }

    if (CurrentIninalItem != null && tra.amt > 0) {
      String Message = "S:MINNF~";
      Message += ( (tra.mode == 2) ? "1" : "0");
      Message += "~";
      Message += CurrentIninalItem.ScannedCode;
      Message += "~";
      Message += lSEQ.getSeqNo(2);
      Message += "~";

      ErrorLog("[MINN]:" + Message.substring(2));
      tcpio.init(' ').push(Message);
      if (tcpio.SendReceive() < 0) {
        ErrorLog("[MINN]:LCS ERROR");
      }
      else {
        ErrorLog("[MINN]:" + tcpio.pb.toString());
      }

      if (!Util.isGMP3) {
        // Barkod, yeni bir islem olarak ENTER tusu ile isleniyor.
        if (tra.mode != 2 && tra.amt > 0 &&
            CurrentIninalItem.barcode.trim().length() > 0) {
          String barcode = CurrentIninalItem.barcode.trim();
          GdTrans.tra_clear();
          int line = event.nxt;
          event.base = event.read(line);
          input.init(0, event.max, event.min, event.dec);
          for (line = event.next(line); event.key > 0 && event.key != 13;
               line = event.next(line)) {
          }
          if (event.key > 0) {
            input.reset(barcode);
            int sts;
            for (sts = - 1; sts < 0; sts = group[event.act / 10].exec()) {
              line = event.next(line);
            }
            return sts;
          }
        }
      }
    }

    CompareCardNumberCount = 0;
    Moneybox.transfer(3);
    Moneybox.transfer(4);

    if (MoneyPay.sellCommissionProduct()) {
      return 0;
    }
    if (NewInvoiceFlow.ContinueInvoiceProcesses) {
      NewInvoiceFlow.MenuForwardActive = true;
      panel.innerVoice(243);
    }

    // Vending Machine
    if (VM.isThisVMProcess()) {
      if ( (tra.mode == 1 &&
            VM.stateIsOK(VendingMachine.States.TAKE_PAYMENT)) ||
          (tra.mode == 2 &&
           VM.stateIsOK(VendingMachine.States.ABORT_TRIGGERED))) {
        VM.sendRequest(VM.saleInfo, VM.getSaleInfo(false));
      }
      if (!operator_Open && !operator_Close && !operator_Lock) {
        VM.setState(VendingMachine.States.READY_TO_LOGOUT);
      }
    }

    return (GdTrans.tra_clear()); /* make transaction clear!! */
  }

    static int FindZNumber()
    {
        int retval = -1;

        try
        {

            OKCFiscalPrinter.TransactionInfo transactionInfo = fpManager.GetLastTransactionInfo();
            if (transactionInfo == null)
            {
                return retval;
            }


            int ZNumber = transactionInfo.ZNumber;
            if (transactionInfo.Flag.equals("End of day"))
            {
                ZNumber = ZNumber + 1;
            }

            retval = ZNumber;


        }
        catch (Exception err)
        {
            LogManager.logMethodName('*');
            ErrorLog(err);
        }

        return retval;
    }

    static String SplitFiscalSerialNumber(String fiscalSerialNo)
    {
        String retval = "";
        try
        {
            if (fiscalSerialNo.length() <= 2)
            {

                return retval;
            }


            String startString = fiscalSerialNo.substring(0, 2);
            String endString = fiscalSerialNo.substring(2, fiscalSerialNo.length());

            retval = startString + " " + endString;

        }
        catch (Exception err)
        {
            LogManager.logMethodName('*');

            LogManager.ErrorLog(err);
        }

        return retval;
    }



    private static void DigitalGameLoadingStatusInforming() {

        String methodName = "DigitalGameLoadingStatusInforming";
        try
        {
            LogMethodNameOnStart(methodName);


            String transactionType = "";
            if (DigitalGameLoadingProcess.Active)
            {
                transactionType = "MONYF";
            }
            else
            {
                transactionType = "MITNF";
            }

            String fs = "~";

            String requestMessage = transactionType +fs;

            if (DigitalGameLoadingProcess.Active)
            {
                requestMessage += (FmtIo.editNum(ctl.sto_nbr, 4) +fs);
                requestMessage += (FmtIo.editKey(ctl.reg_nbr, 3) +fs);
                requestMessage += (editNum(ctl.tran-1, 4) +fs);
                requestMessage += (editNum(ctl.ckr_nbr, 3) +fs);
                requestMessage += (editNum(20000000 + ctl.date , 8) +fs);
                requestMessage += (editNum(ctl.time, 6) +fs) ;
                requestMessage += (((DigitalGameLoadingCategoryInfo) DigitalGameLoadingProcess.SoldProductInfo.elementAt(0)).ProductBarcode.trim() + fs) ;
                requestMessage += (lSEQ.getSeqNo(3)+fs) ;
                requestMessage += (((DigitalGameLoadingCategoryInfo) DigitalGameLoadingProcess.SoldProductInfo.elementAt(0)).MenuNumber + fs);
                requestMessage += (tra.mode == 2 ? "1" : "0") + fs;

                if (encrypted)
                    requestMessage += "E" + fs;
            }
            else
            {
                requestMessage += (tra.mode == 2 ? "1" : "0") + fs;
                requestMessage += (((DigitalGameLoadingCategoryInfo) DigitalGameLoadingProcess.SoldProductInfo.elementAt(0)).ProductBarcode.trim() + fs) ;
                requestMessage += (lSEQ.getSeqNo(3)+fs) ;

            }


            ErrorLog("[REQ] [" + transactionType + "] : " + requestMessage);

            if (DigitalGameLoadingProcess.EPS)
            {
                eftio.init(' ').push(requestMessage);
                eftio.SendReceive();
                requestMessage = eftio.pb;
            }
            else
            {
                tcpio.init(' ').push(requestMessage);
                tcpio.SendReceive();
                requestMessage = tcpio.pb;
            }

            ErrorLog("[RES] [" + transactionType + "] : " + requestMessage);



            LogMethodNameOnFinish(methodName);
        }
        catch (Exception RunErr)
        {
            LogMethodNameOnException(methodName);
            ErrorLog(RunErr);

        }

    }




    public static String[] SplitInformationMessage(String[] infoMsg,int size)
    {
        String methodName = "SplitInformationMessage";
        try
        {
            LogMethodNameOnStart(methodName);


            Vector<String> temp = new Vector<String>();
            String str = "";
            int end = 0;
            int ii = 0;
            for (int i=0; i<infoMsg.length; i++)
            {
                ii = 1;
                if (infoMsg[i] == null || infoMsg[i].equals(""))
                {
                    continue;
                }




                end = (int)infoMsg[i].indexOf(13);
                if (end >= 0)
                {
                    infoMsg[i] = infoMsg[i].substring(0, end) + infoMsg[i].substring(end + 1);
                }

                while(infoMsg[i].length() > size*ii)
                {
                    str = infoMsg[i].substring((ii-1)*size,ii*size);
                    str = ReplaceNonPrintingCharacters(str);
                    temp.addElement( str);
                    ++ii;
                }
                str = infoMsg[i].substring((ii-1)*size,infoMsg[i].length());
                str = ReplaceNonPrintingCharacters(str);
                temp.addElement(str);



            }
            infoMsg = new String[temp.size()];
            for(int i=0; i<temp.size(); i++)
            {
                infoMsg[i] = (String)temp.elementAt(i);
            }


            LogMethodNameOnFinish(methodName);
        }
        catch (Exception err)
        {LogMethodNameOnException(methodName);ErrorLog(err);}



        return infoMsg;
    }




    public static String ReplaceNonPrintingCharacters(String str)
    {
        String methodName = "ReplaceNonPrintingCharacters";
        try
        {
            String newChar = "";
            for(int i=0; i<str.length(); i++)
            {
                newChar = "";
                if (str.charAt(i) == 'Ş')
                {
                    newChar = "S";
                }
                else if (str.charAt(i) == 'ş')
                {
                    newChar = "s";
                }
                else if (str.charAt(i) == 'Ğ')
                {
                    newChar = "G";
                }
                else if (str.charAt(i) == 'ğ')
                {
                    newChar = "g";
                }
                else if ((str.charAt(i) == 'İ')||(str.charAt(i) == 'ı'))
                {
                    newChar = "i";
                }
                else
                {
                    continue;
                }
                str = str.substring(0, i)+ newChar+str.substring(i+1);
            }
        }
        catch (Exception err)
        {LogMethodNameOnException(methodName);ErrorLog(err);}

        return str;
    }



    private static void printEArchiveFooterFirstPart() {
        try{
            ErrorLog(" + printEArchiveFooterFirstPart()");
            String[] message = createEArchiveFooterFirstPart();
            for (int i=0; i<message.length; i++){
                if (message[i].startsWith(">")){
                    message[i]=message[i].substring(0,1)+
                            center(message[i].substring(1), 20,' ');
                }else{
                    message[i] = center(message[i],40,' ');
                }
                fpManager.PrintRecMessage(message[i],true);
            }

            ErrorLog(" - printEArchiveFooterFirstPart()");
        }catch(Exception err){
            ErrorLog(" * printEArchiveFooterFirstPart()");
            ErrorLog(err);
        }
    }

    private static String[] createEArchiveFooterFirstPart() {
        String[] message = {""};
        try{
            ErrorLog(" + createEArchiveFooterFirstPart()");
            message = new String[]{
                    "",
                    leftFill("",40,'-'),
                    "BU BELGE İÇİN OLUŞTURULAN",
                    "E-ARŞİV FATURASINA,",
                    EArchive.address,
                    "ADRESİ ÜZERİNDEN,",
                    "BU BELGE ÜZERİNDEKİ",
                    "REFERANS NO VE VKN/TCKN NUMARASI",
                    "GİRİLEREK ALIŞVERİŞ TARİHİNİ",
                    "TAKİP EDEN GÜNDEN İTİBAREN ULAŞILABİLİR.",
                    "",
                    "BU BİLDİRİM TTK NEZDİNDE",
                    "TEBLİĞ HÜKMÜNDEDİR.",

                    leftFill("",40,'-'),
                    ""
            };
            ErrorLog(" - createEArchiveFooterFirstPart()");
        }catch (Exception err){
            ErrorLog(" * createEArchiveFooterFirstPart()");
            ErrorLog(err);
        }
        return message;
    }





    private static void printEArchiveFooterSecondPart() {
        try{
            ErrorLog(" + printEArchiveFooterSecondPart()");
            String[] message = createEArchiveFooterSecondPart();
            for (int i=0; i<message.length; i++){
                if (message[i].startsWith(">")){
                    message[i]=message[i].substring(0,1)+
                            center(message[i].substring(1),20,' ');
                }else{
                    message[i] = center(message[i],40,' ');
                }
                fpManager.PrintRecMessage(message[i],true);
            }
            ErrorLog(" - printEArchiveFooterSecondPart()");
        }catch(Exception err){
            ErrorLog(" * printEArchiveFooterSecondPart()");
            ErrorLog(err);
        }
    }

    private static String[] createEArchiveFooterSecondPart() {
        String[] message = {""};
        try{
            ErrorLog(" + createEArchiveFooterSecondPart()");
            message = new String[]{
                    leftFill("",40,'-'),
                    "BU SATIS iNTERNET UZERiNDEN YAPILMISTIR",
                    leftFill("",40,'-'),
                    leftFill("",40,'-'),
                    "E-ARSiV iZNi KAPSAMINDA",
                    "ELEKTRONiK ORTAMDA iLETiLMiSTiR",
                    ""
            };
            ErrorLog(" - createEArchiveFooterSecondPart()");
        }catch (Exception err){
            ErrorLog(" * createEArchiveFooterSecondPart()");
            ErrorLog(err);
        }
        return message;
    }



    private static void printEArchiveFooterThirdPart() {
        try{
            ErrorLog(" + printEArchiveFooterThirdPart()");
            String[] message = createEArchiveFooterThirdPart();
            for (int i=0; i<message.length; i++){
                fpManager.PrintRecMessage(message[i],true);
            }
            ErrorLog(" - printEArchiveFooterThirdPart()");
        }catch(Exception err){
            ErrorLog(" * printEArchiveFooterThirdPart()");
            ErrorLog(err);
        }
    }

    private static String[] createEArchiveFooterThirdPart() {
        String[] message = {""};
        try{
            ErrorLog(" + createEArchiveFooterThirdPart()");
            String sysDate = EArchive.getSystemTime();
            String[] webAdress = createCustoInfoToReceipt(
                    customerInformation.webAdress_1, customerInformation.webAdress_2);
            String[] postName = createCustoInfoToReceipt(
                    customerInformation.postmanName_1,customerInformation.postmanName_2);

            Vector<String> ref = new Vector<String>();
            ref.add("SATIS iSLEMiNiN YAPILDIGI WEB ADRESi : ");
            for (int i=0; i<webAdress.length;i++ ){
                ref.add(webAdress[i]);
            }
            ref.add("ODEME TARiHi : ");
            ref.add(customerInformation.paymentDate.length()>0?
                    customerInformation.paymentDate:sysDate);

            ref.add("SATISA KONU MALIN GONDERiLDiGi TARiH : ");
            ref.add(customerInformation.sendingDate.length()>0?
                    customerInformation.sendingDate:sysDate);

            ref.add("GONDERiYi TASIYANIN ADI/UNVANI : ");
            for (int i=0; i<postName.length;i++ ){
                ref.add(postName[i]);
            }
            ref.add("GONDERiYi TASIYANIN VKN/TCKN : ");
            ref.add(customerInformation.postmanID);
            ref.add(leftFill("",40,'-'));
            ref.add("");

            ref.trimToSize();
            message = new String[ref.size()];
            for (int i=0; i<message.length; i++){
                message[i]=ref.elementAt(i);
            }
            ErrorLog(" - createEArchiveFooterThirdPart()");
        }catch (Exception err){
            ErrorLog(" * createEArchiveFooterThirdPart()");
            ErrorLog(err);
        }
        return message;
    }


    private static void printEArchiveFooterFourthPart() {
        try{
            ErrorLog(" + printEArchiveFooterFourthPart()");
            String[] message = createEArchiveFooterFourthPart();
            for (int i=0; i<message.length; i++){
                fpManager.PrintRecMessage(message[i],true);
            }

            ErrorLog(" - printEArchiveFooterFourthPart()");
        }catch(Exception err){
            ErrorLog(" * printEArchiveFooterFourthPart()");
            ErrorLog(err);
        }
    }


    private static String[] createEArchiveFooterFourthPart() {
        String[] message = {""};
        try{
            ErrorLog(" + createEArchiveFooterFourthPart()");
            message = new String[]{
                    "",
                    leftFill("",40,'-'),
                    ">iADE BOLUMU",
                    ">-----------",
                    "MALI iADE EDENiN;",
                    "Adi - Soyadi : ",
                    "Adresi : ",
                    "Imzasi : ",
                    "Malin Cinsi/Miktari/Birim Fiyat/Tutari",
                    "-----------/-------/-----------/------",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    leftFill("",40,'-'),
                    "",
            };
            ErrorLog(" - createEArchiveFooterFourthPart()");
        }catch (Exception err){
            ErrorLog(" * createEArchiveFooterFourthPart()");
            ErrorLog(err);
        }
        return message;
    }

    private static String[] createCustoInfoToReceipt(String str1, String str2){
        String[] result = {""};
        try{
            ErrorLog(" + createCustoInfoToReceipt()");

            if (str1.length()>0 && str2.length()>0){
                result = new String[2];
                String t= rightFill(str1+str2, 80, ' ');
                for (int i=0; i<result.length; i++){
                    result[i]=t.substring((i*40),((i+1)*40));
                }
            }else if (str1.length()>0){
                result = new String[]{rightFill(str1, 40,' ')};
            }else if (str2.length()>0){
                result = new String[]{rightFill(str2, 40,' ')};
            }

            ErrorLog(" - createCustoInfoToReceipt()");
        }catch (Exception err){
            ErrorLog(" * createCustoInfoToReceipt()");
            ErrorLog(err);
        }
        return result;
    }



    private static void checkEGiftCardPaymentList() {
        String tempCardInfos = "";
        int amount = 0;
        try {
            if (eGiftCardPaymentList.size() == 0)
                return;

            ErrorLog("E-Hediyem Kart Odemesi --> Tamamlanmis Islem Sayisi : " + eGiftCardPaymentList.size());
            for (int i=0; i < eGiftCardPaymentList.size(); i++){
                tempCardInfos = eGiftCardPaymentList.elementAt(i).toString();
                eGiftCardNumber = tempCardInfos.substring(0,15);
                amount = Integer.parseInt(tempCardInfos.substring(15));



                GdTndrs.createEGiftLCSMessage("MT07", tra.mode ==1 ? "0": "1",amount);
            }
        }catch (Exception err){
            ErrorLog("E-Hediyem Kart Hatasi : "+tempCardInfos+", "+amount+"...");
            ErrorLog(err);
        }
    }




    private static void printBebeMoneyPoints(){
        if(tra.mode == 2) return;
        String bmPointMsg = "";
        String prnClpPointText = "";
        for (int k=0;k<clubPointsMessage.length;k++){
            if (clubPointsMessage[k]!=null){
                bmPointMsg =clubPointsMessage[k];
                if (bmPointMsg.indexOf("%B1%")>-1){
                    if (bebeMoneyPoint >= 100){
                        prnClpPointText = bmPointMsg.substring(0,bmPointMsg.indexOf("%B1%"))+
                                checkValueAndFormat((bebeMoneyPoint/100.0)+"",'.').replace('.',',') +
                                bmPointMsg.substring(bmPointMsg.indexOf("%B1%")+4) ;
                    }
                }
            }
        }
        if (prnClpPointText.equals("")) return;
        for (int k=0;k<clubPointsMessage.length;k++){
            if (clubPointsMessage[k]!=null){
                bmPointMsg =clubPointsMessage[k];
                if (bmPointMsg.indexOf("%M1%")>-1
                        ||  bmPointMsg.indexOf("%M2%")>-1
                        ||  bmPointMsg.indexOf("%M3%")>-1
                        ||  bmPointMsg.indexOf("%M4%")>-1
                        ||  bmPointMsg.indexOf("%M5%")>-1
                ) continue;
                if (bmPointMsg.indexOf("%B1%")>-1){
                    bmPointMsg=prnClpPointText;
                }
                prtLine.init(bmPointMsg).type(3);
            } // if
        } // for

    }



    public static void onlineIadePrintCheckReceipt(){

        for (int i = 0; i<onlineRefund.migroscekBarcodes.size(); i++){

            String code128BarcodeFirtPart = "";
            String code128BarcodesecondPart = "";


            String barcode = ((OnlineIadeBarkodListesi) onlineRefund.migroscekBarcodes.elementAt(i)).barcode;
            long barkodTutar = Long.parseLong(barcode.substring(8,12));
            if (barcode.length()==code128Barcodes.Code128BarcodeLenght) {
                Code128Check cekBarcode = Code128Barcodes.parseCode128Checks(barcode);
                String sb = String.valueOf(cekBarcode.checkPrefix) + cekBarcode.promo_no
                        + cekBarcode.check_number;
                barkodTutar = cekBarcode.amount;
                if (!(onlineRefund.printedCheques.contains(Long.parseLong(sb)+""))) {
                    continue;
                }
                code128BarcodeFirtPart = barcode.substring(0,code128Barcodes.Code128BarcodeFisrtPartLenght);
                code128BarcodesecondPart = barcode.substring(code128Barcodes.Code128BarcodeFisrtPartLenght,barcode.length());
            } else {
                if (!(onlineRefund.printedCheques.contains(barcode))) {
                    continue;
                }
            }
            String expireDateTemp = ((OnlineIadeBarkodListesi) onlineRefund.migroscekBarcodes.elementAt(i)).expireDate;
            SimpleDateFormat bicim2= new SimpleDateFormat("dd.MM.yyyy");
            Date tarih=new Date();

            String currentTime2=bicim2.format(tarih);
            String currentDate = currentTime2; //Tarih


            fpManager.BeginNonFiscalReceipt();
            try {




                fpManager.PrintRecMessage("> MALİ DEĞERİ YOKTUR"  , false);
                fpManager.PrintRecMessage("        "  , false);
                fpManager.PrintRecMessage("        "  , false);
                fpManager.PrintRecMessage(">     ÜRÜN İADE "  , false);
                fpManager.PrintRecMessage(">   ALIŞVERiŞ ÇEKİ"  , false);
                fpManager.PrintRecMessage("        "  , false);
                fpManager.PrintRecMessage("iadeye Esas Satis Referans No: "  , false);
                fpManager.PrintRecMessage(onlineRefund.refundBarcode.trim()  , false);
                fpManager.PrintRecMessage("iade / Çek Düzenlenme Tarihi :"+currentDate  , false);
                fpManager.PrintRecMessage("Son Kullanma Tarihi          :"+editAsDate(expireDateTemp)  , false);
                fpManager.PrintRecMessage("        "  , false);
                fpManager.PrintRecMessage(">ÇEK TUTARI:  "+GdTndrs.convertValueWithDot(barkodTutar+"",'.')+"TL"  , false);
                fpManager.PrintRecMessage("        "  , false);



                String yazi_ile = "YALNIZ #"+Itmdc.Write_Price(barkodTutar)+"#";  //Tutarı yazı ile yazdır.....

                fpManager.PrintRecMessage(yazi_ile+"\n", false);
                fpManager.PrintRecMessage("*işbu alişveriş çeki Acme Market Co.", false);
                fpManager.PrintRecMessage("nin tüm satiş magazalarinda, üzerinde ", false);
                fpManager.PrintRecMessage("yazili tutar kadar,düzenlenme tarihinden ", false);
                fpManager.PrintRecMessage("itibaren 2 YIL İÇERİSİNDE ve TEK SEFERDE ", false);
                fpManager.PrintRecMessage("kullanılabilir.", false);
                fpManager.PrintRecMessage("   ", false);
                fpManager.PrintRecMessage("*işbu alişveriş çeki hamiline", false);
                fpManager.PrintRecMessage("düzenlenmiş olup kayip olmasi veya ", false);
                fpManager.PrintRecMessage("usulsüz kullanimi nedeniyle Acme ", false);
                fpManager.PrintRecMessage("Market Co. sorumluluk kabul etmez.", false);
                fpManager.PrintRecMessage("   ", false);
                if (barcode.length()==code128Barcodes.Code128BarcodeLenght) {
                    fpManager.PrintRecMessage("                  ÇEK 1                 "  , false);
                    fpManager.PrintBarcodeWide(code128BarcodeFirtPart);

                    for (int k = 0; k < 8; k++) {
                        fpManager.PrintRecMessage("   "  , false);
                    }
                    fpManager.PrintRecMessage("                  ÇEK 2                 "  , false);
                    fpManager.PrintBarcodeWide(code128BarcodesecondPart);
                } else {
                    fpManager.PrintBarcode(barcode);
                }
                fpManager.PrintRecMessage("        "  , false);


            } catch (Exception e) {
                e.printStackTrace();
            }

            --ctl.tran;
            set_trailer();
            prtLine.type(2);
            ++ctl.tran;

            fpManager.closeTransaction();

        }


        onlineRefund.isCheckReceiptPrinted = true;


    }

	public static String editAsDate(String date) {
		if (date.length() < 8) {
			return date;
		}
		return date.substring(0, 2) + "." + date.substring(2, 4) + "." + date.substring(4, 8);
	}

	static void checkClubPointValues() {
		for (int i = 0; i < arrClubPointValues.length; i++) {
			if (!(arrClubPointValues[i].equals("")) && (i != 2)) {
				foundClubPoint = true;
			}
		}

		if ((arrClubPointValues[2].equals(""))) {
			arrClubPointValues[2] = "" + (lngClubPointAccum / 100.0);
		}

		try {
			if ((Double.parseDouble(arrClubPointValues[2])) >= 1) {
				foundClubPoint = true;
			}
		} catch (Exception e) {
			ErrorLog(" * checkClubPointValues() Hatasi : ");
			ErrorLog(e);
		}

	}

	static void sendFullIDCUpperCase() {
		try {
			if (!"".equalsIgnoreCase(IDC_UpperCase_Lines)) {
				String _req = "FR";
				String sendingMessage = _req  +"~"+IDC_UpperCase_Lines;
				ErrorLog("[REQ] [" + _req + "] : " + sendingMessage);
				tcpio.init(' ').push(sendingMessage);
				tcpio.Send();
			}
		} catch (Exception e) {
			ErrorLog("sendFullIDCUpperCase:"+e.toString());
			ErrorLog(e);
		}
	}

	static void lTRA_To_lcs_data() {
		int rec = 0;
		tr_lcs_data = "";
		while (lTRA.read(++rec) > 0) {
			if (lTRA.pb.charAt(32) != 'g') {
				if (lTRA.pb.charAt(32) == 'C')
					if (lTRA.pb.charAt(35) == '9')
						continue;

				String tmp = Integer.toString(tra.mode);

				if (flag_hdk) {
					tmp = "1";
				} else {
					if (lTRA.pb.charAt(32) == 'q') {
						if (lTRA.pb.charAt(34) == '9') {
							tmp = "9";
						}
					}
				}

				lTRA.pb = lTRA.pb.substring(0, 34) + tmp.charAt(0) + lTRA.pb.substring(35);

				int sz = lTRA.record.length - 34;

				String temp = lTRA.pb.substring(32);
				if (lTRA.pb.charAt(32) == 'H') {
					sz = lTRA.record.length - 2;
					temp = lTRA.pb;
				}
				tr_lcs_data += temp.substring(0, sz);

				if (isThisStopliftStore && Character.isUpperCase(lTRA.pb.charAt(32))) {
					IDC_UpperCase_Lines += lTRA.pb;
				}
			}
		}
		
		tr_lcs_data += "~W~" + lSEQ.getSeqNo();
		tr_lcs_data += Struc.lcs_postfix;
		
		if (OriginalVoidReceiptNo.length() == 0) {
			createMIF0File();
		}
	}
	
	protected static void createMIF0File() {
		try {			
			File file = new File(MIF0FilePath);
			if (file.exists()) {
				file.delete(); // Tum kayitlarin silinmesi
			}

			file.createNewFile();

			FileWriter fw = new FileWriter(MIF0FilePath, true);
			fw.write(tr_lcs_data);
			fw.flush();
			fw.close();		
		} catch (Exception e) {
			ErrorLog(" * createMIF0File() Hata!");
			ErrorLog(e);
		}
	}
	
	public static void controlMIF0File() {
		try {
			File file = new File(MIF0FilePath);
			if (file.exists()) {
				LineNumberReader lnreader = new LineNumberReader(new FileReader(file)) ;
				tr_lcs_data = lnreader.readLine() ;
				lnreader.close();
				
				if (!flag_hdk) {
					if (!Struc.eod_active) {
						LCS__SendFullIDC_HTTP();						
					}
					tr_lcs_data = "";					
				}
			}
		} catch (Exception e) {
			ErrorLog(" * controlMIF0File() Hata!");
			ErrorLog(e);
		}
	}
	
	private static void deleteMIF0File() {
		try {
			File file = new File(MIF0FilePath);
			if (file.exists()) {
				file.delete();
			}			
		} catch (Exception e) {
			ErrorLog(" * deleteMIF0File() Hata!");
			ErrorLog(e);
		}
	}
	
	
	static int LCS__SendFullIDC_HTTP() {
		int tr_idc_size = 0;
		String _req;

		if (tr_lcs_data == null)
			return 0;
		if (tr_lcs_data.length() <= 0)
			return 0;
		if (tr_lcs_data.startsWith("F"))
			return 0;

		if (tr_ps_txt.length() == 0)
			return 0;

		try {
			int iPromoServer = Integer.parseInt(String.valueOf(tr_ps_txt.charAt(0)));
			if (tr_tra_void > 0 || iPromoServer == 0)
				return 0;

			if ((Integer.parseInt(String.valueOf(tr_ps_txt.charAt(1))) > 0) && (tra.code != 3) && (tra.code != 4))
				return 0;

			String tag = "";
			if (Integer.parseInt(String.valueOf(tr_ps_txt.charAt(2))) > 0) {

				switch (iPromoServer) {
					case 2 : 						
						tag = _req = "MIF0";
						tr_lcs_data = _req + "~" + tr_lcs_data;	
						break;
					case 4 : 
						tag = _req = "GIF0";
						tr_lcs_data = _req + "~" + tr_lcs_data;	
						break;
				}

				tcpio.init(' ').push(tr_lcs_data);
				tr_idc_size = 11;
				String sLCSPrefix  = tr_lcs_data.substring(0, 5);

				ErrorLog("[REQ] [" + tag +"] : " + tr_lcs_data);

				if (tcpio.SendReceive() > 0) {
					deleteMIF0File();
					tr_lcs_data = tcpio.pb;
					
					ErrorLog("[RES] [" + tag +"] : " + tr_lcs_data);
					tr_idc_size = tr_lcs_data.length();
					if (tr_idc_size <= 5 || !tr_lcs_data.substring(0, 5).equals(sLCSPrefix) || tr_lcs_data.charAt(5) == '?')
						tr_idc_size = 0;
				} else {
					ErrorLog(tag + " Mesaj Baglanti Hatasi : " + lcs_error_msg);
					lcs_error_msg = "";
					tr_idc_size = 0;
				}

				tr_lcs_data = tr_lcs_data.substring(0, tr_idc_size);

			}

			return tr_idc_size;

		} catch (Exception e) {
			ErrorLog(" * LCS__SendFullIDC_HTTP() Hata!");
			ErrorLog(e);
		}
		return 0;
	}

	static int LCS__SendFullIDC()
	{
		int lLcsExecute = 0x03000001;
		int lLcsAppendData = 0x02000001;
		int lLcsClearBuffer = 0x01000001;
		int lLcsSequence = 1;
		int tr_idc_size = 0;
		int intLCSBufferLength = 0;
		int LcsReturnCode = 0;

		if ( tr_lcs_data == null ) return 0;
		if ( tr_lcs_data.length() <= 0  ) return 0;
		if ( tr_lcs_data.startsWith("F") ) return 0; 

		if (tr_ps_txt.length() == 0) return 0;

		ErrorLog("SendFullIDC:");
		tcpio.init(' ').push(Str.toByteArray(lLcsClearBuffer));
		LcsReturnCode = tcpio.SendReceive();

		if ( LcsReturnCode <= 0 )
		{
			ErrorLog("[SendFull-Idc]Lcs-clr-buf error");
			return 0;
		}

		try {
			int iPromoServer = Integer.parseInt(String.valueOf(tr_ps_txt.charAt(0)));
			if (tr_tra_void > 0 || iPromoServer == 0)
				return 0;

			if ((Integer.parseInt(String.valueOf(tr_ps_txt.charAt(1))) > 0) && (tra.code != 3) && (tra.code != 4))
				return 0;

			if (Integer.parseInt(String.valueOf(tr_ps_txt.charAt(2))) > 0) {
				try {
					intLCSBufferLength = Integer.parseInt(tr_ps_txt.substring(3, 7));

				} catch (Exception e) {
					ErrorLog(e);
				}


				if ((intLCSBufferLength > tr_lcs_data.length()) || (intLCSBufferLength < 128))
					intLCSBufferLength = tr_lcs_data.length();


				// Data is sent in chunks of intLCSBufferLength, each acknowledged with the next sequence number
				String tmp_send = "";
				for (int j = 0; j < tr_lcs_data.length(); j = j + intLCSBufferLength) {
					tmp_send = tr_lcs_data.substring(j);
					if (tmp_send.length() >= intLCSBufferLength) {
						tcpio.init(' ').push(Str.toByteArray(lLcsAppendData)).push(Str.toByteArray(lLcsSequence)).
							push(tmp_send.substring(0, intLCSBufferLength));
						LcsReturnCode = tcpio.SendReceive();

						if ( LcsReturnCode != 8 )    // LCS_NETWORK
						{
							ErrorLog("[SendFull-Idc]Lcs-network error");
							return 0;
						}

						if ( (++lLcsSequence) != tcpio.pb.charAt(4) )
						{
							ErrorLog("[SendFull-Idc]Lcs-wrong sequence");
							return 0;
						}
					} else {
						tcpio.init(' ').push(Str.toByteArray(lLcsAppendData)).push(Str.toByteArray(lLcsSequence)).
							push(tmp_send);
						LcsReturnCode = tcpio.SendReceive();

						if (LcsReturnCode != 8)    // LCS_NETWORK
						{
							ErrorLog("[SendFull-Idc]Lcs-network error");
							return 0;
						}
						if ((lLcsSequence + 1) != tcpio.pb.charAt(4)) {
							ErrorLog("[SendFull-Idc]Lcs-wrong sequence");
							return 0;
						}
					}
				}

				String _req ="" ;
				switch (iPromoServer) {

					case 2 : 
						_req = "S:MIF0" ;
						tr_lcs_data =  _req + "~" + tr_lcs_data;	
						break;

					case 4 : 
						_req = "S:GIF0" ;
						tr_lcs_data =  _req + "~" + tr_lcs_data;	
						break;
				}
				

				tr_idc_size = 11;
				String  sLCSPrefix  = tr_lcs_data.substring(2,7);  

				tcpio.init(' ').push(Str.toByteArray(lLcsExecute)).push(tr_lcs_data.substring(0, 7));
				ErrorLog( "SendFullIDC request:[" + tr_lcs_data.length() + "]" + tr_lcs_data);

				if (tcpio.SendReceive() > 0) {
					tr_lcs_data = tcpio.pb;
					ErrorLog("SendFullIDC reply:" + tr_lcs_data);
					tr_idc_size = tr_lcs_data.length();
					if (tr_idc_size <= 5 || !tr_lcs_data.substring(0, 5).equals(sLCSPrefix) || tr_lcs_data.charAt(5) == '?')
						tr_idc_size = 0;
				} else {
					ErrorLog("Lcs error msg: " + lcs_error_msg);
					lcs_error_msg = "";
					tr_idc_size = 0;
				}

				tr_lcs_data = tr_lcs_data.substring(0, tr_idc_size);
			}

			return tr_idc_size;
		}catch (Exception e) {
			ErrorLog(e);
		}
		return 0;
	}

	private static void printReceiptPointInfo() {
		if (tra.mode == 2)
			return;

		double point1 = 0;
		double point2 = 0;
		String clubLines = "" ;
		try {
			point1 = Double.parseDouble(arrClubPointValues[1]) * 100;
		} catch (Exception e) {
			ErrorLog("Puan 1 Parsedilemedi !!! " + arrClubPointValues[1]);
		}
		try {
			point2 = Double.parseDouble(arrClubPointValues[2]) * 100;
		} catch (Exception e) {
			ErrorLog("Puan 2 Parsedilemedi !!! " + arrClubPointValues[2]);
		}
		for (int k = 0; k < clubPointsMessage.length; k++) {
			if (clubPointsMessage[k] != null) {
				clubLines = clubPointsMessage[k];

				if ((clubLines.indexOf("%M1%") > -1)) {
					if (point1 == 0)
						continue;
					clubLines = clubLines.substring(0, clubLines.indexOf("%M1%")) + checkValueAndFormat(arrClubPointValues[1], '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%M1%") + 4);
				} else if ((clubLines.indexOf("%M2%") > -1)) {
					if (point2 < 100)
						continue;
					clubLines = clubLines.substring(0, clubLines.indexOf("%M2%")) + checkValueAndFormat(arrClubPointValues[2], '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%M2%") + 4);
				} else if ((clubLines.indexOf("%M3%") > -1)) {
					clubLines = clubLines.substring(0, clubLines.indexOf("%M3%")) + checkValueAndFormat(arrClubPointValues[3], '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%M3%") + 4);
				} else if ((clubLines.indexOf("%M4%") > -1)) {
					clubLines = clubLines.substring(0, clubLines.indexOf("%M4%")) + checkValueAndFormat(arrClubPointValues[4], '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%M4%") + 4);
				} else if ((clubLines.indexOf("%M5%") > -1)) {
					clubLines = clubLines.substring(0, clubLines.indexOf("%M5%")) + checkValueAndFormat(arrClubPointValues[5], '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%M5%") + 4);
				} else if ((clubLines.indexOf("%B1%") > -1)) {
					if (bebeMoneyPoint < 100)
						continue;
					clubLines = clubLines.substring(0, clubLines.indexOf("%B1%")) + checkValueAndFormat("" + (bebeMoneyPoint / 100.0), '.').replace('.', ',') + clubLines.substring(clubLines.indexOf("%B1%") + 4);
				}
				prtLine.init(clubLines).type(3);
			}
		}
	}
	
	private static void printNotPrintedSlipInfo() {
		ErrorLog(" + printNotPrintedSlipInfo()");
		if ( MigEFT.notPrintedSlipCount > 0 )
		{
			int returnValue = 0;
			returnValue = 2;
			if (returnValue != 2) {
				returnValue = panel.clearLink(
					"ODEME SLiPLERi BASILMADIYSA\n" +
					" GiRiS TUSUNA BASARAK\n" +
					" EK NUSHA ALABiLiRSiNiZ...", 3 , true, true, Color.green);
			}
			if (returnValue != 2) {
				returnValue = panel.clearLink(
					"ODEME SLiPLERi BASILMADIYSA\n" +
					" GiRiS TUSUNA BASARAK\n" +
					" EK NUSHA ALABiLiRSiNiZ...", 3 , true, true, Color.green);
				
				if (returnValue != 2) {
					ErrorLog("Basilmayan slipler tekrar istenmedi ");
					POSLog("Basilmayan slipler tekrar istenmedi ");
					while ( MigEFT.notPrintedSlipCount > 0 ) {
						try
						{
							YkbSlipInfo ykbSlipInfo = new YkbSlipInfo();
							ykbSlipInfo = MigEFT.notPrintedSlipInfo[--MigEFT.notPrintedSlipCount];
							ErrorLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							ErrorLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);
							POSLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							POSLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);	
						}
						catch (Exception ex)
						{
							ErrorLog("Basilmayan slipler parse edilirken olusan hata :", ex);
						}
					}
					MigEFT.notPrintedSlipCount = 0;
					return;
				}
			}
			boolean found = false;
			if (returnValue == 2)
			{
				int count = MigEFT.notPrintedSlipCount;
				while ( MigEFT.notPrintedSlipCount > 0 )
				{
					int tempTran = ctl.tran;
					try
					{
						POSLog(" !! Slip Tekrar isteniyor !! ");
						ErrorLog(" !! Slip Tekrar isteniyor !! ");
						YkbSlipInfo ykbSlipInfo = new YkbSlipInfo();
						ykbSlipInfo = MigEFT.notPrintedSlipInfo[--MigEFT.notPrintedSlipCount];
						ctl.tran = ykbSlipInfo.tran;
						if (ykbpos.ReceiveSlip(ykbSlipInfo.AcquirerID, 5, ykbSlipInfo.STAN) <= 0) {
							ErrorLog("!! Slip Istek Talebi Basarisiz Oldu !! ");
							ErrorLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							ErrorLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);
							POSLog(" !! Slip Istek Talebi Basarisiz Oldu !! ");
							POSLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							POSLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);	
							found = true;
						} else {
							ErrorLog("!! Slip Istek Talebi Basarili Oldu !! ");
							ErrorLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							ErrorLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);
							POSLog(" !! Slip Istek Talebi Basarili Oldu !! ");
							POSLog("   Banka     : " + ykbSlipInfo.AcquirerID + ", Islem No : " + ykbSlipInfo.STAN);
							POSLog("   Isyeri No : " + ykbSlipInfo.StoreID + ", Terminal No : " +  ykbSlipInfo.TerminalID);	
						}					
					}
					catch (Exception ex)
					{
						ErrorLog("Basilmayan slipler parse edilirken olusan hata :", ex);
					}
					ctl.tran = tempTran;
					posSlips.EndTran();
				}
				if (!CardPaymentSlipInfo.usable() && (count > 0))
				{
					posSlips.CheckCustomerSlips();
					fpManager.closeTransaction();
					posSlips.CheckMerchantSlips();
					posSlips.Clear();
				}
			}
			if (!CardPaymentSlipInfo.usable() && (found || (testSlipStatus == 2)))
				panel.clearLink(
						"ODEME SLiPLERi BASILMADIYSA\n" +
						"YONETiM iSLEMLERi MENUSUNDEN\n" +
						"EK NUSHA ALINIZ.", 3 );
		}
		ErrorLog(" - printNotPrintedSlipInfo()");
	}

	static int onlineIadeSendFullIdc() {
		int tr_idc_size = 0;
		int LcsReturnCode = 0;
		if (tr_lcs_data == null)
			return 0;
		if (tr_lcs_data.length() <= 0)
			return 0;
		if (tr_lcs_data.startsWith("F"))
			return 0;
		if (tr_ps_txt.length() == 0) {
			return 0;
		}
		try {
			int psFlag = Integer.parseInt(String.valueOf(tr_ps_txt.charAt(1)));
			if (psFlag > 0 && tra.code != 3 && tra.code != 4)
				return 0;
			if (Integer.parseInt(String.valueOf(tr_ps_txt.charAt(2))) > 0) {
				tr_lcs_data = (ispriceOver ? "MFFS~" : "MGF0~") + tr_lcs_data;
				tcpio.init(' ').push(tr_lcs_data);
				tr_idc_size = 11;
				tr_lcs_data.substring(0, 5);
				ErrorLog("SendFullIDC request:[" + tr_lcs_data.length() + "]"
						+ tr_lcs_data);
				if (tcpio.SendReceive() > 0) {
					ErrorLog("Online Iade - Full Idc Gonderildi...");
				} else {
					ErrorLog("Lcs error msg: " + lcs_error_msg);
					lcs_error_msg = "";
					tr_idc_size = 0;
				}
				// keep only the part that goes to the IDC
				tr_lcs_data = tr_lcs_data.substring(0, tr_idc_size);
			}
		} catch (Exception e) {
			ErrorLog(e);
			return 0;
		}

		return tr_idc_size;
	}

	static int LCS__PromoIDC_HTTP(int iPromoServer) {
		int LcsReturnCode = 0;
		int tr_idc_size = 0;
		String sLCSPrefix = "";
		tr_lcs_data = "";
		if (tmp_ctl_tran == ctl.tran)
			return 0;
		itm.number = "";
		int rec = 0;
		while (lTRA.read(++rec) > 0) {
			if ((lTRA.pb.charAt(32) == 'g')
					|| (((lTRA.pb.charAt(32) == 'C') && (lTRA.pb.charAt(35) == '9'))))
				continue;
			String tmp = Integer.toString(tra.mode);
			if (ctl.mode > 0)
				tmp = Integer.toString(ctl.mode);
			lTRA.pb = lTRA.pb.substring(0, 34) + tmp.charAt(0) + lTRA.pb.substring(35);
			int sz = lTRA.record.length - 34;
			String temp = lTRA.pb.substring(32);
			if (lTRA.pb.charAt(32) == 'H') {
				sz = lTRA.record.length - 2;
				temp = lTRA.pb;
			}
			if (lTRA.pb.charAt(32) == 'S') { // satir alma sayisi
				int multi_satis = 0;
				try {
					try {
						multi_satis = Integer.parseInt(lTRA.pb
								.substring(60, 64));
						if (lTRA.pb.charAt(64) == '.')
							multi_satis = 1;
					} catch (Exception err) {
						multi_satis = 1;
					}
					satis[satis_sayisi] = lTRA.pb.substring(43, 59)
							+ multi_satis;
					satis_sayisi++;
				} catch (Exception eee) {
					ErrorLog(eee);
				}
			}
			tr_lcs_data = tr_lcs_data.substring(0, tr_idc_size)
					+ temp.substring(0, sz);
			tr_idc_size += sz;
		}
		String tag = "";
		switch (iPromoServer) {
		case 2:
			tag = "MI00";
			tr_lcs_data = tag + "~" + tr_lcs_data;
			if (surveyInput != null && surveyInput.length() > 0) {
				tr_lcs_data += "~c~" + surveyInput;
			}
			// Txn Sequence Number Ekle...
			tr_lcs_data += "~W~" + lSEQ.getSeqNo()
					+ Struc.lcs_postfix;
			if (tra.BravaCardCode > 2)
				tr_lcs_data += "~" + "1";
			else
				tr_lcs_data += "~" + "0";
			break;
		case 4:
			tag = "GI00";
			tr_lcs_data = tag + "~" + tr_lcs_data;
			// Txn Sequence Number Ekle...
			tr_lcs_data += "~W~" + lSEQ.getSeqNo()
					+ Struc.lcs_postfix;
			if (tra.BravaCardCode > 2)
				tr_lcs_data += "~" + "1";
			else
				tr_lcs_data += "~" + "0";
			break;
		default:
			break;
		}

		tmp_ctl_tran = ctl.tran;
		tr_idc_size = 11;
		sLCSPrefix = (String) tr_lcs_data.substring(0, 5);

		String MI00MsgToIDC = "";
		String MI00MsgToLog = "";
		boolean isOnlineLCS = false;
		if (NewShoppingOption.ProcessOK()) {
			ErrorLog("Kendin Okut Kendin Ode Adimi Secildiginden, MI00 Mesaji Olusturulmayacak ve LCS'e Gidilmeyecak...");

			if (NewShoppingOption.MI00Message.length() > 0) {
				isLCSOnlineForMI00 = true;
				isOnlineLCS = true;
			} else {
				MI00MsgToIDC = "LCS ERROR 30";
			}

			tr_lcs_data = NewShoppingOption.MI00Message;
			ErrorLog("Yeni Alisveris Secenegi Dosyasindan Aktarilan LCS Cevabi : "
					+ tr_lcs_data);
		} else {
			tcpio.init(' ').push(tr_lcs_data);
			ErrorLog("[REQ]" + " [" + tag + "]" + " : " + tr_lcs_data);

			if ((LcsReturnCode = tcpio.SendReceive()) > 0) {
				if (tcpio.pb.startsWith("MI00"))
					isLCSOnlineForMI00 = true;

				tr_lcs_data = tcpio.pb;
				ErrorLog("[RES]" + " [" + tag + "]" + " : " + tr_lcs_data);

				if (tr_lcs_data.length() < 5) {
					MI00MsgToLog = tr_lcs_data;
					MI00MsgToIDC = "LCS ERROR 20";
				} else {
					isOnlineLCS = true;
				}
			} else if (debugStatus > 0) {
				try {
					FileReader fr = new FileReader("MI00.DAT");
					BufferedReader bf = new BufferedReader(fr);
					String st = (String) bf.readLine();
					if (st != null && !st.isEmpty())
						tr_lcs_data = st;
					bf.close();
				} catch (Exception e) {
					ErrorLog("GDATA" + e.toString());
				}
			} else {
				tr_lcs_data = "";
				MI00MsgToLog = lcs_error_msg;
				MI00MsgToIDC = "LCS ERROR 10";
			}

		}

		if (isOnlineLCS) {
			MI00MsgToIDC = "LCS SUCCESS";
			lcsSuccess = true;
		} else {
			ErrorLog("LCS ERROR MESSAGE : " + MI00MsgToLog);
			lcs_error_msg = "";
			tr_idc_size = 0;
			lcsSuccess = false;
		}

		itm.number = FmtIo.rightFill(MI00MsgToIDC, 16, ' ');
		Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
		itm.number = "";

		int intStart = 0;
		KONL__ParseLcsData(tr_lcs_data);
		// Server Tarafi Tarafi Saglanan Anons / Animasyon Mesajlari
		if ((intStart = tr_lcs_dataParse(tr_lcs_data, 'V')) > 0) {
			tag__VERDE__ANNOUNCEMENT VERDE__objAnnouncement = new tag__VERDE__ANNOUNCEMENT();
			VERDE__objAnnouncement.szAnnouncement = tr_lcs_data.substring(intStart,
					intStart + tr_lcs_length);
			paro.Announcement(VERDE__objAnnouncement.szAnnouncement);
		}
		// Katalog Talebi Geldiyse Cash Promo da Gelmiyor...
		if (tr_tra_catalog == 0) {
			if (((intStart = tr_lcs_dataParse(tr_lcs_data, 'M')) > 0)
					&& (trmp_txt.length() > 0)
					&& (Integer.parseInt(trmp_txt.substring(0, 2)) > 0)) {
				String szTemp = "";
				// Promosyon Amount
				szTemp = tr_lcs_data.substring(intStart, intStart + 9);
				lCashPromoAmount = Long.parseLong(szTemp);
				// Promosyon Maximum Discount Amount
				szTemp = tr_lcs_data.substring(intStart + 9, intStart + 9 + 9);
				lCashPromoMaxDsc = Long.parseLong(szTemp);

				szCashPromoNumber = tr_lcs_data.substring(intStart + 18,
						intStart + 18 + 13);

				if (tra.code != 3 && tra.code != 4) {
					lCashPromoAmount = 0;
					lCashPromoMaxDsc = 0;
					szCashPromoNumber = "";
				}
			}

		}

		return tr_idc_size;
	}

	static int LCS__PromoIDC(int iPromoServer) {
		int lLcsExecute = 50331649;
		int lLcsAppendData = 33554433;
		int lLcsClearBuffer = 16777217;
		int lLcsSequence = 1;
		int LcsReturnCode = 0;
		int tr_idc_size = 0;
		int intLCSBufferLength = 0;
		int tind = 0;
		String sLCSPrefix = "";
		tr_lcs_data = "";
		if (tmp_ctl_tran == ctl.tran)
			return 0;

		tcpio.init(' ').push(Str.toByteArray(lLcsClearBuffer));
		LcsReturnCode = tcpio.SendReceive();
		if (LcsReturnCode <= 0) {
			itm.number = "LCS CLR BUF ERR";
			Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
			itm.number = "";
			return 0;
		}

		String tmp_send = "";
		itm.number = "LCS CLEAR BUFFER";
		Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
		itm.number = "";
		intLCSBufferLength = Integer.parseInt(tr_ps_txt.substring(3, 7));

		int rec = 0;
		while (lTRA.read(++rec) > 0) {
			if ((lTRA.pb.charAt(32) == 'g')
					|| (((lTRA.pb.charAt(32) == 'C') && (lTRA.pb.charAt(35) == '9'))))
				continue;
			String tmp = Integer.toString(tra.mode);
			if (ctl.mode > 0)
				tmp = Integer.toString(ctl.mode);
			lTRA.pb = lTRA.pb.substring(0, 34) + tmp.charAt(0) + lTRA.pb.substring(35);
			int sz = lTRA.record.length - 34;
			String temp = lTRA.pb.substring(32);
			if (lTRA.pb.charAt(32) == 'H') {
				sz = lTRA.record.length - 2;
				temp = lTRA.pb;
			}
			if (lTRA.pb.charAt(32) == 'S') { // satir alma sayisi
				int multi_satis = 0;
				try {
					try {
						multi_satis = Integer.parseInt(lTRA.pb
								.substring(60, 64));
						if (lTRA.pb.charAt(64) == '.')
							multi_satis = 1;
					} catch (Exception err) {
						multi_satis = 1;
					}
					satis[satis_sayisi] = lTRA.pb.substring(43, 59)
							+ multi_satis;
					satis_sayisi++;
				} catch (Exception eee) {
					ErrorLog(eee);
				}
			}
			tr_lcs_data = tr_lcs_data.substring(0, tr_idc_size)
					+ temp.substring(0, sz);
			tr_idc_size += sz;
		}
		tr_lcs_data += "~W~" + lSEQ.getSeqNo()
				+ Struc.lcs_postfix;
		if (tra.BravaCardCode > 2)
			tr_lcs_data += "~" + "1";
		else
			tr_lcs_data += "~" + "0";

		if ((intLCSBufferLength > tr_lcs_data.length())
				|| (intLCSBufferLength < 128))
			intLCSBufferLength = tr_lcs_data.length();

		// send the data to the LCS in chunks of intLCSBufferLength
		for (int j = 0; j < tr_lcs_data.length(); j += intLCSBufferLength) {
			tmp_ctl_tran = ctl.tran;

			tmp_send = tr_lcs_data.substring(j);

			if (tmp_send.length() >= intLCSBufferLength) {
				tcpio.init(' ').push(
						Str.toByteArray(lLcsAppendData))
						.push(Str.toByteArray(lLcsSequence)).push(
								tmp_send.substring(0, intLCSBufferLength));
				LcsReturnCode = tcpio.SendReceive();
				if (LcsReturnCode != 8) {
					ErrorLog("[Promo-IDC]Lcs-network error");
					return 0;
				}

				if ((lLcsSequence + 1) != tcpio.pb.charAt(4)) {
					ErrorLog("[Promo-IDC]Lcs-wrong sequence");
					return 0;
				}
				lLcsSequence++;
			} else {
				tcpio.init(' ').push(
						Str.toByteArray(lLcsAppendData))
						.push(Str.toByteArray(lLcsSequence)).push(tmp_send);
				LcsReturnCode = tcpio.SendReceive();
				if (LcsReturnCode != 8) {
					ErrorLog("[Promo-IDC]Lcs-network error");
					return 0;
				}

				if ((lLcsSequence + 1) != tcpio.pb.charAt(4)) {
					ErrorLog("[Promo-IDC]Lcs-wrong sequence");
					return 0;
				}
			}
		}

		tr_lcs_data += "~W~" + lSEQ.getSeqNo();
		switch (iPromoServer) {
		case 2:
			tr_lcs_data = "S:MI00~" + tr_lcs_data;
			break;
		case 4:
			tr_lcs_data = "S:GI00~" + tr_lcs_data;
			break;
		default:
			break;
		}
		tr_idc_size = 11;
		sLCSPrefix = (String) tr_lcs_data.substring(2, 7);

		tcpio.init(' ').push(
				Str.toByteArray(lLcsExecute)).push(
				tr_lcs_data.substring(0, 7));
		ErrorLog("LCS__AraToplam request:[" + tr_lcs_data.length() + "] " + tr_lcs_data);
		if ((LcsReturnCode = tcpio.SendReceive()) > 0) {
			tr_lcs_data = tcpio.pb;
			ErrorLog("LCS__AraToplam reply:" + tr_lcs_data);
			if (tr_lcs_data.length() < 5) {
				ErrorLog("Lcs error msg: " + lcs_error_msg);
				lcs_error_msg = "";
				itm.number = FmtIo.rightFill("LCS ERROR 20", 16, ' ');
				Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
				itm.number = "";
				tr_idc_size = 0;
				lcsSuccess = false;
			} else {
				itm.number = "LCS SUCCESS     ";
				Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
				itm.number = "";
				lcsSuccess = true;
			}
		} else {
			ErrorLog("Lcs error msg: " + lcs_error_msg);
			lcs_error_msg = "";
			itm.number = FmtIo.rightFill("LCS ERROR 10", 16, ' ');
			Itmdc.IDC_write('l', 0, 0, itm.number, 0, (long) 0);
			itm.number = "";
			tr_idc_size = 0;
			lcsSuccess = false;
		}

		int intStart = 0;
		KONL__ParseLcsData(tr_lcs_data);
		// Server Tarafi Tarafi Saglanan Anons / Animasyon Mesajlari
		if ((intStart = tr_lcs_dataParse(tr_lcs_data, 'V')) > 0) {
			tag__VERDE__ANNOUNCEMENT VERDE__objAnnouncement = new tag__VERDE__ANNOUNCEMENT();
			VERDE__objAnnouncement.szAnnouncement = tr_lcs_data.substring(
					intStart, intStart + tr_lcs_length);
			paro.Announcement(VERDE__objAnnouncement.szAnnouncement);
		}
		// Katalog Talebi Geldiyse Cash Promo da Gelmiyor...
		if (tr_tra_catalog == 0) {
			if (((intStart = tr_lcs_dataParse(tr_lcs_data, 'M')) > 0)
					&& (trmp_txt.length() > 0)
					&& (Integer.parseInt(trmp_txt.substring(0, 2)) > 0)) {
				String szTemp = "";
				// Promosyon Amount
				szTemp = tr_lcs_data.substring(intStart, intStart + 9);
				lCashPromoAmount = Long.parseLong(szTemp);
				// Promosyon Maximum Discount Amount
				szTemp = tr_lcs_data.substring(intStart + 9, intStart + 9 + 9);
				lCashPromoMaxDsc = Long.parseLong(szTemp);

				szCashPromoNumber = tr_lcs_data.substring(intStart + 18,
						intStart + 18 + 13);

				if (tra.code != 3 && tra.code != 4) {
					lCashPromoAmount = 0;
					lCashPromoMaxDsc = 0;
					szCashPromoNumber = "";
				}
			}

		}

		return tr_idc_size;
	}

	static int tr_lcs_dataParse(String data, char rectype) {
		int start = 0;
		int ind;
		tr_lcs_length = 0;
		try {

			for (ind = 0; ind < data.length(); ind++) {
				if (((data.charAt(ind) == ':') && (data.charAt(ind + 1) == rectype) && (data
						.charAt(ind + 2) == ':'))
						|| ((data.charAt(ind) == '~')
								&& (data.charAt(ind + 1) == rectype) && (data
								.charAt(ind + 2) == '~')))
					break;
			}
			if (ind < data.length()) {
				for (start = (ind + 3), ind = start; ind < data.length(); ind++) {
					if (((data.charAt(ind) == ':') && (data.charAt(ind + 2) == ':'))
							|| ((data.charAt(ind) == '~') && (data
									.charAt(ind + 2) == '~')))
						break;
					tr_lcs_length++;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return start;
	}

	static void ReedemClubPoints() {
		ReedemClubPoints(false);
	}

	static void ReedemClubPoints(boolean manuel) {
		boolean isSanalCashierAndSetboxIsSnl =
				anyVirtualFileSaled &&
						setBoxFileType.equals(SNLFileExtension) &&
						SanalCashierControl;

		if (tr_tra_void == 1) return;
		if (tr_tra_catalog > 0) return;


		if (VM.active() && VM.stateIsOK(VendingMachine.States.SALE_DONE)) return;

		for (int iClP = 0; iClP < arrClubPointValues.length; iClP++)
			arrClubPointValues[iClP] = "";


		if (tra.code != 3 && tra.code != 4) return;
		try {

			if (MigrosPointParams.length() < 1 && !manuel) return;


			long PontsAvailable = lngClubPoint;

			if (lngClubPointAccum > 0)
				PontsAvailable = lngClubPointAccum;

			if (Long.parseLong(MigrosPointParams.substring(0, 8)) > PontsAvailable && !manuel) return;

			long Discount = (isSanalCashierAndSetboxIsSnl || orderSlsViaTel) ? 0 : getPointToUse("Money Club", PontsAvailable);


			if (
					MigrosPointParams.charAt(24) == '1' &&
							Discount > 0 && !isSanalCashierAndSetboxIsSnl
			) {
				String ConfirmationMessage = "";

				String enc = "";

				boolean stateInformation =
						(pointLimitForPassword > 0 && Discount >= pointLimitForPassword);


				if (enableAskingPassForAllCusSales) {
					stateInformation = stateInformation &&
							(AskingPassForDefinedCusSales.size() == 0 ||
									AskingPassForDefinedCusSales.indexOf(new Integer(CustomerSaleType)) >= 0);

				} else {
					stateInformation = stateInformation && cus.telnoFlag;

				}

				if (isCustomerOnFaceDet && (!inUseMoneyPointPassword || !stateInformation)) {
					String answer = usePointsOnFaceDet(Discount);

					if (!answer.equals("")) {
						ErrorLog("Yuz Tanima Puan Kullanimi Cevabi : " + answer);
						return;
					}
				} else {
					if (!cus.telnoFlag &&
							(!inUseMoneyPointPassword || !stateInformation)
					) {
						ConfirmationMessage = "MB00~";
					} else {
						ConfirmationMessage = "MB05~";
					}

					if (encrypted) {
						ConfirmationMessage += v2v(cus.rawnumber);
						enc = "E~";
					} else {
						ConfirmationMessage += cus.rawnumber;
					}


					ConfirmationMessage += ("~");
					ConfirmationMessage += Discount;
					ConfirmationMessage += ("~");
					ConfirmationMessage += tra.amt;
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.sto_nbr, 4);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editKey(ctl.reg_nbr, 3);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.tran, 4);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.ckr_nbr, 3);
					ConfirmationMessage += "~";
					ConfirmationMessage += editNum(20000000 + ctl.date, 8) +
							editNum(ctl.time, 6);
					ConfirmationMessage += "~";
					ConfirmationMessage += enc;

					boolean breakDoWhile = false;

					do {
						breakDoWhile = false;
						tcpio.init(' ').push("S:" + ConfirmationMessage);

						ErrorLog("[CLUB POINTS REQUEST]:" +
								ConfirmationMessage);

						if (tcpio.SendReceive() < 0) {
							if (MigrosPointParams.charAt(25) == '1') {
								ErrorLog("CLUB PUAN]: LCS CONN ERR");

								if (2 == panel.clearLink("LCS HATASI;TEKRAR GONDERILSIN MI?", 3)) {
									breakDoWhile = true;
									continue;
								}

								return;
							}
						} else {
							ErrorLog("[CLUB POINTS RESPONSE]:" +
									tcpio.pb.toString());

							if (!tcpio.pb.toString().startsWith("MB00~0~") &&
									!tcpio.pb.toString().startsWith("MB05~0~")) {
								panel.clearLink("RED / ONAYLANMADI", 3);

								String[] responseFields;

								responseFields = MigEFT.Split(tcpio.pb.toString(), '~');

								try {
									MigEFT.ParseLCSExtras(responseFields, 2);
								} catch (Exception me) {
									ErrorLog(me);
								}
								return;
							}
						}
					} while (breakDoWhile);
				}


				boolean askPassword =
						(pointLimitForPassword > 0 && Discount >= pointLimitForPassword);


				if (enableAskingPassForAllCusSales) {
					askPassword = askPassword &&
							(AskingPassForDefinedCusSales.size() == 0 ||
									AskingPassForDefinedCusSales.indexOf(new Integer(CustomerSaleType)) >= 0);

				} else {
					askPassword = askPassword && cus.telnoFlag;

				}

				if (askPassword) {


					String confirmationNumber = "";
					//fetching guest pin
					input.reset("");
					input.init(0, 20, 0, 0);
					CardNoDlg timerDlg = new CardNoDlg("Sifre !");

					timerDlg.setInformation("SiFRE GiRiNiZ");

					timerDlg.posPanel.display(1, LinIo.rightFill("PUAN KULLANIMI ŞİFRE", 20, ' '));

					dlgTimerFlag = true;
					DlgTimer dlgTimer = new DlgTimer(pointTimeout);
					Thread timerThread = new Thread(dlgTimer);
					timerThread.start();

					timerDlg.show("");

					dlgTimerFlag = false;

					dspLine.init(Mnemo.getText(23)).upto(20, editMoney(0, tra.amt)).show(1);
					if (input.pb.length() == 0) {
						itmClear = true;
						return;
					}

					confirmationNumber = input.pb;


					ConfirmationMessage = "";
					ConfirmationMessage = "MB06~";


					enc = "";
					if (encrypted) {
						ConfirmationMessage += v2v(cus.rawnumber);
						enc = "E~";
					} else {
						ConfirmationMessage += cus.rawnumber;
					}

					ConfirmationMessage += ("~");
					ConfirmationMessage += confirmationNumber;
					ConfirmationMessage += ("~");
					ConfirmationMessage += tra.amt;
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.sto_nbr, 4);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editKey(ctl.reg_nbr, 3);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.tran, 4);
					ConfirmationMessage += "~";
					ConfirmationMessage += FmtIo.editNum(ctl.ckr_nbr, 3);
					ConfirmationMessage += "~";
					ConfirmationMessage += editNum(20000000 + ctl.date, 8) +
							editNum(ctl.time, 6);
					ConfirmationMessage += "~";
					ConfirmationMessage += enc;
					// Repeats only on a resend request. An approval breaks out and the discount
					// is applied; declining a resend returns without it.
					do {
						tcpio.init(' ').push("S:" + ConfirmationMessage);

						ErrorLog("[CLUB COMFIRMATION NUMBER REQUEST]:" +
								ConfirmationMessage);

						if (tcpio.SendReceive() < 0) {


							ErrorLog("CLUB COMFIRMATION NUMBER]: LCS CONN ERR");


							if (2 == panel.clearLink("LCS HATASI;TEKRAR GONDERILSIN MI?", 3))
								continue;
							else return;

						} else {

							ErrorLog("[CLUB POINTS RESPONSE]:" +
									tcpio.pb.toString());

							if (tcpio.pb.toString().startsWith("MB06~0~")) {
								break;
							} else {
								panel.clearLink("RED / ONAYLANMADI", 3);

								String[] responseFields;

								responseFields = MigEFT.Split(tcpio.pb.toString(), '~');

								try {
									MigEFT.ParseLCSExtras(responseFields, 2);
								} catch (Exception me) {
									ErrorLog(me);
								}
								return;

							}
						}

					} while (true);
				}
			}


			ErrorLog("---------------");

			ErrorLog("Puan Kullanim Islemi");

			ErrorLog("Indirim Tutari : " + Discount);

			if (Discount > 0) {
				int totalDiscountIdx = promo.iHowManyTotalDiscounts;
				int checkIdx = promo.iHowManyChecks;

				long Amount = 0;

				String SubTender = "";
				String Message = "";
				String Type = "";
				String AuthCode = "";
				int Tender = 0;
				int TenderNo = 0;


				ErrorLog("IX : " + totalDiscountIdx);
				ErrorLog("IIX : " + checkIdx);
				ErrorLog("Ozel Puan Bilgisi : " + lngClubPoint);


				if (lngClubPoint <= 0) {


					String[] arrMsg = MigEFT.Split(tcpio.pb.toString(), '~');

					isManuelPointProcess = true;

					int msgIndex = 2;

					ErrorLog("Puan Mesaji Isleniyor...");

					isPrintBankCode = true;

					while (msgIndex < arrMsg.length) {

						Amount = 0;

						SubTender = "";
						Message = "";
						Tender = 0;
						AuthCode = "";

						if (arrMsg[msgIndex] == null) break;
						if (arrMsg[msgIndex].equals("D") ||
								arrMsg[msgIndex].equals("T")) {
							Type = arrMsg[msgIndex];
							Tender = Integer.parseInt(arrMsg[++msgIndex].substring(0, 2));
							TenderNo = Integer.parseInt(arrMsg[msgIndex]);
							SubTender = arrMsg[msgIndex].substring(2);

							if (Type.equals("T")) {
								AuthCode = arrMsg[++msgIndex];
							}

							Message = arrMsg[++msgIndex];

							if (Type.equals("D") && Message.length() > 40)
								AuthCode = Message.substring(40);

							Amount = Long.parseLong(arrMsg[++msgIndex]);    // Amount
							if (Amount < 1) continue; // no amount no action...

							ErrorLog("Amount : " + Amount);

							if (Type.equals("D")) {
								if (totalDiscountIdx < 60) {
									ErrorLog(Type + " Information");
									ErrorLog("Promo Code : " + AuthCode);
									ErrorLog("Ind No : " + Tender);
									ErrorLog("IndSub No : " + SubTender);


									promo.TotalDiscounts[totalDiscountIdx].szPromoCode = AuthCode;
									promo.TotalDiscounts[totalDiscountIdx].szTotalDiscountMsg = Message;
									promo.TotalDiscounts[totalDiscountIdx].lDiscount = Amount;
									promo.TotalDiscounts[totalDiscountIdx].ind_no = Tender;
									promo.TotalDiscounts[totalDiscountIdx].ind_alt_menu = SubTender;

									promo.iHowManyTotalDiscounts++;
									totalDiscountIdx++;
								}
							} else {
								if (Type.equals("T")) {
									if (checkIdx < 60) {
										ErrorLog(Type + " Information");
										ErrorLog("Promo Code : " + AuthCode);
										ErrorLog("Tender Type : " + Tender);
										ErrorLog("Tender Opt : 100" + Integer.parseInt(SubTender));


										promo.Checks[checkIdx].szPromoCode = AuthCode;
										promo.Checks[checkIdx].iTenderType = Tender;

										promo.Checks[checkIdx].iTenderOption = 100 + Integer.parseInt(SubTender);

										promo.Checks[checkIdx].szCheckMsg = Message;
										promo.Checks[checkIdx].lAmount = Amount;

										promo.iHowManyChecks++;
										checkIdx++;
									}
								}
							}

							lngClubPointAccumUsed += Amount;
						} else if (arrMsg[msgIndex].startsWith("M") &&
								arrMsg[msgIndex].length() == 2) {
							int ind = Integer.parseInt(arrMsg[msgIndex].substring(1));
							arrClubPointValues[ind] = arrMsg[++msgIndex].trim().replace(',', '.');
							ErrorLog("CLubPoint Info : " + arrClubPointValues[ind]);
						}
						++msgIndex;
					}

				} else {

					if (totalDiscountIdx < 60) {
						ErrorLog("Promo Code : " + cus.rawnumber.substring(6));
						ErrorLog("Ind No : " + Integer.parseInt(MigrosPointParams.substring(20, 22)));
						ErrorLog("IndSub No : " + MigrosPointParams.substring(22, 24));

						promo.TotalDiscounts[totalDiscountIdx].szPromoCode = cus.rawnumber.substring(6);
						promo.TotalDiscounts[totalDiscountIdx].szTotalDiscountMsg = MigrosPointParams.substring(8, 20);
						promo.TotalDiscounts[totalDiscountIdx].lDiscount = Discount;
						promo.TotalDiscounts[totalDiscountIdx].ind_no = Integer.parseInt(MigrosPointParams.substring(20, 22));
						promo.TotalDiscounts[totalDiscountIdx].ind_alt_menu = MigrosPointParams.substring(22, 24);

						promo.iHowManyTotalDiscounts++;
						lngClubPointUsed = Discount;
						totalDiscountIdx++;
					}

				}


			} else {
				ErrorLog("Available Points : " + PontsAvailable);
				arrClubPointValues[2] = editDec(PontsAvailable, 2, '.').trim();
			}


			ErrorLog("---------------");

		} catch (Exception e) {
			ErrorLog(e);
		}

	}

	////////////////////////////////
	//YUZ TANIMA

	static String usePointsOnFaceDet(long discount) {
		String errorMsg = "BİR HATA OLUŞTU ! \n \n TEKRAR DENEYİNİZ...";
		String lcsErrorMsg = "LCS BAĞLANTI HATASI!\nTEKRAR DENEYİNİZ...";
		String authMsg = "RED / ONAYLANMADI";

		String tag = "MB07";
		String data = tag + "~";
		data += cus.number + "~" + discount + "~" + tra.amt + "~";
		data += editNum(ctl.sto_nbr, 4) + "~";
		data += editKey(ctl.reg_nbr, 3) + "~";
		data += editNum(ctl.tran, 4) + "~";
		data += editNum(ctl.ckr_nbr, 3) + "~";
		data += editNum(20000000 + ctl.date, 8) + "~" + editNum(ctl.time, 6) + "~E";

		ErrorLog("[REQ] [" + tag + "] : " + data);


		try {
			tcpio.init(' ').push(data);

			if (tcpio.SendReceive() < 1) {
				ErrorLog("LCS'le Baglanti Kurulamadi...");

				return lcsErrorMsg;
			} else {

				String lcsAnswer = tcpio.pb;

				ErrorLog("[RES] [" + tag + "] : " + lcsAnswer);

				if (!lcsAnswer.startsWith(tag)) {
					return lcsErrorMsg;
				} else {
					if (lcsAnswer.startsWith(tag + "~0~")) {
						return "";
					} else {
						panel.clearLink(authMsg, 3);


						input.reset("");

						String[] response = MigEFT.Split(lcsAnswer, '~');

						try {
							MigEFT.ParseLCSExtras(response, 2);
						} catch (Exception ex) {
							ErrorLog(ex);
						}
					}
				}
				return authMsg;
			}
		} catch (Exception e) {
			ErrorLog("Yuz Tanima LCS Mesaji Olustururken Hata Alindi : " + e);
			return errorMsg;
		}
	}


	////////////////////////////////
	// PARSE LCS DATA [KOKLU FONKSIYON]
	////////////////////////////////
	static void KONL__ParseLcsData(String szData) {
		// GLOBAL'E ATA
		tr_lcs_data = szData;

		// LCS KAYDET
		if (KONL__SaveLcsData(szData) == 0) return;

		if ((!NewShoppingOption.ProcessOK()) ||
				(NewShoppingOption.ProcessOK() && NewShoppingOption.mKolayEnabled)) {
			KONL__2ParseLcsData(szData);
		}
		if (!showPointsOnRequest && !isManuelPointProcess) ReedemClubPoints();

		// LCS KALDIR
		KONL__RestoreLcsData(szData);

		return;

	}

	////////////////////////////////
	// SAVE LCS DATA
	////////////////////////////////
	static int KONL__SaveLcsData(String szData) {
		// Disabled saving LCS data
		return 1;
	}

	static int KONL__RestoreLcsData(String szData) {
		return 0;
	}

	static void LCS__SaveLCSData(String szFileName, int intStart, int intLength) {
		return;
	}

    static void KONL__2ParseLcsData(String szData) {
                    String sep = "~";
                    String szItemDscMsg = "URUN INDIRIMI";
                    String szTotalDscMsg = "";
                    String szTenderMsg = "";
                    String szMsgNull = "";
                    String token = "";
                    String token_tmp = "";
                    String token_type = "TT_HEADER";
                    String promo_type = "PT_NOTHING";

                    if(szData.length() == 0)
    					return;

                    //	LCSnin tekrarli(esitli) satir
                    //  formati ile ilgili hatayi duzelt
                    {
                        LCS__SaveLCSData("~HOD_LCS.TMP", 0, 0);

                        int iErrorCorrectionIndex = szData.lastIndexOf("~~");
                        int iLastIndex            = 0;
                        String  sTemp                      = "";
                        
                        while (iErrorCorrectionIndex != -1) {
                            sTemp            = szData.substring(0, iErrorCorrectionIndex);
                            sTemp           += "~ ~";
                            iLastIndex       = iErrorCorrectionIndex + 2;
                            szData           = sTemp + szData.substring(iLastIndex, szData.length());
                            iErrorCorrectionIndex = szData.lastIndexOf("~~");
                        }

                    }

                    StringTokenizer strtoken = new StringTokenizer(szData, sep);

                    // ilk eleman baslik olarak saklanir, ikincisi atlanir
                    try {
                        token = (String) strtoken.nextElement();
                        promo_current.header = token;
                        token = (String) strtoken.nextElement();

                    } catch (Exception e) {
                            return;
                    }

                    try {
                            while (strtoken.hasMoreElements()) {
                              token = (String) strtoken.nextElement();
                                if (token_type == "TT_HEADER") {
                                      promo_current.pszBarcode = szMsgNull;
                                      promo_current.pszMessage = szMsgNull;
                                      token_tmp = token;

                                      if (token.equals("I") || token.equals("J")) {
                                              promo_type = "PT_ITEM";
                                      } else if (token.equals("D") || token.equals("K")) {
                                              promo_type = "PT_TOTAL";
                                      } else if (token.equals("T") || token.equals("L")) {
                                              promo_type = "PT_CHEQUE";
                                      } else if (token.equals("H")) {
                                              promo_type = "PT_ACCOUNT";
                                      } else if (token.equals("Z")) {
                                              promo_type = "PT_SERVICECARD";
                                      } else if (token.equals("V")) {
                                              promo_type = "PT_PRINT";
                                              token_tmp  = token;
                                      } else if (token.equals("M")) {
                                              promo_type = "PT_PRINT";
                                              token_tmp  = token;
                                      } else if (token.equals("P")) {
                                              promo_type = "PT_PRINT";
                                              token_tmp  = token;
                                      } else if (token.equals("F")) {
                                              promo_type = "PT_PRINT"; // bunlar sadece printler
                                              token_tmp  = token;
                                      } else if (token.equals("C") || token.equals("S")) {
                                              promo_type = "PT_CASHIER";
                                      } else if (token.equals("A")) {
                                              promo_type = "PT_CHCK";
                                      } else if (token.equals("X")) {
                                              promo_type = "PT_MESSAGEPARO"; // ilk mesaji o an gelen paro mesaji
                                      } else if (token.equals("B")) {
                                              promo_type = "PT_PUANPARO";    // ilk mesaji o an gelen paro mesaji
                                      } else if (!NewInstallmentFlow && token.equals("GD")) {
                                              promo_type = "PT_TAKSIT";
                                      } else if (token.equals("GB") )
                                      {
                                          promo_type = "PT_GARANTI_BONUS"; 
                                      }else if (token.equals("G")) {
                                              promo_type = "PT_PUANPARO";    // ilk mesaji o an gelen paro mesaji
                                      } else if (token.equals("R")) {
                                              promo_type = "PT_BDVU";        // Bedava urun kampanyasi
                                      } else if (token.equals("ZZ")) {
                                              promo_type = "PT_LIMIT";
                                      } else
                                              continue;
                                      token_type = "TT_PCODE";
                                      continue;
                                }

                                if (token_type == "TT_PCODE") {
                                      try {
                                            long tmp = Long.parseLong(token.trim());
                                            promo_current.lPromoCode = tmp;
                                      } catch (Exception e) {
                                            promo_current.lPromoCode = 0;        // Cekte PromoCode yok
                                      }
                                      if (promo_type == "PT_ITEM"
                                                      || promo_type == "PT_CHEQUE") {
                                              promo_current.szPromoCode = token;
                                      }

                                      if (promo_type == "PT_ITEM") {
                                              token_type = "TT_BARCODE";
                                              continue;
                                      }
                                      if (promo_type == "PT_TOTAL") {
                                              token_type = "TT_MSG";
                                              continue;
                                      }
                                      if (promo_type == "PT_SERVICECARD") {
                                              token_type = "TT_COUNT";
                                              continue;
                                      }
                                                            // bu tur kampanyalar icin de count gerekli
                                      if (promo_type == "PT_BDVU") {
                                              token_type = "TT_COUNT";
                                              continue;
                                      }

                                      if (promo_type == "PT_CHEQUE") {
                                              token_type = "TT_TENDERNUMBER";
                                              continue;
                                      }
                                      if (promo_type == "PT_ACCOUNT") {
                                              token_type = "TT_SUBTENDERNUMBER";
                                              continue;
                                      }


                                      if (promo_type == "PT_PRINT") {
                                              token_type = "TT_HEADER";

                                              // EKRAN MESAJINDAN BASA "P"
                                                      //      FIS ALTI MESAJINDAN BASA "F" GELIYOR.
                                                      //      BUNLARI SAKLIYORUZ.

                                                      if (token_tmp.charAt(0) == 'P')
                                                      {
                                                              ekran_mesaji = token;
                                                              flag_ekran_mesaji = true;
                                                      }

                                                      if (token_tmp.charAt(0) == 'F') fisAltiMesaji = token;

                                              continue;
                                      }
                                      if (promo_type == "PT_CASHIER") {
                                              fis_mesaji = token.substring(1); //"@XXXXXXXXXX"
                                              token_type = "TT_HEADER";

                                              if (!AutoVFSales.DontShowAnyMessage == true && fis_mesaji.length() > 0) GdPos.Popup_Display(fis_mesaji);

                                              continue;
                                      }
                                      if (promo_type == "PT_CHCK") {
                                              try {

                                                    if (migCekColl != null)
                                                      {
                                                         migCekColl.SetTransactionAmount(Long.parseLong(token));
                                                      }

                                                      tra.lngNetTransactionAmount = Long.parseLong(token);
                                              } catch (Exception e) {
                                            	  ErrorLog("[CHCK]INVALID AMOUNT");
                                                      ErrorLog(e);

                                              }

                                              token_type = "TT_HEADER";
                                              continue;
                                      }
                                      if (promo_type == "PT_MESSAGEPARO") {
                                              promo.sParoMsg += token;
                                              promo.sParoMsg += "~";
                                              token_type = "TT_MSG";
                                              continue;
                                      }
                                      if (promo_type == "PT_PUANPARO") {
                                          // Gelen mesajin formati:
                                          //
                                          //      pAAAA[|M....M] --> pp formatinda
                                          //	  gGGGG          --> ndz formatinda
                                          if (token_tmp.equals("G"))
                                          {
                                              try {
                                                      	lngClubPoint = Long.parseLong(token.toString());
                                              } catch (Exception ppe) {
                                            	  ErrorLog(ppe);
                                              }
                                          } else
                                          {
                                              try {
                                            	  	String ret = token.toString();
                                            	  	
                                            	  	int ind = ret.indexOf('|');
                                            	  	
                                            	  	if(ind > 0){
                                            	  		ShellClubMessage = ret.substring(ind +1);
                                            	  		lngClubPointAccum = Long.parseLong(ret.substring(0,ind));
                                            	  	}
                                            	  	else{
                                            	  		lngClubPointAccum = Long.parseLong(ret);
                                            	  	}
                                              } catch (Exception ppe) {
                                                  ErrorLog(ppe);
                                              }
                                          }
                                          token_type = "TT_HEADER";
                                          continue;
                                      }
                                      if (promo_type == "PT_TAKSIT") {
                                          try {
                                        	  
                                          // Bu tip kampanya icin toplam tutar geliyor
                                        	  limitedInstallmentAmount = Long.parseLong(token);
                                           if(limitedInstallmentAmount == 0)
                                        	   limitedInstallmentAmount = -3;
                                          } catch (Exception e) {
                                                 ErrorLog("Taksit Kisitlamasi -  Tutar Pars Edilemedi !!!");
                                                 ErrorLog("Taksit Kisitlamasi -  LCS'ten Gelen Mesaj : "
                                                                 + szData);
                                                 ErrorLog(e);
                                                 
                                                 
                                                 limitedInstallmentAmount = -2;
                                                 
                                          }

                                          promo_current.lPromoCode = 0;
                                          token_type = "TT_HEADER";

                                          continue;
                                      }
                                      else if (promo_type == "PT_GARANTI_BONUS") {
                                          garantiBonusProducts.add(token);
                                          token_type = "TT_HEADER";
                                          continue;
                                      }
                                      else if (promo_type == "PT_LIMIT") {
                                          giveCheck = token.equals("1");
                                          token_type = "PT_CHKCOUNT";
                                          continue;
                                      }
                                      else
                                              return;
                                }
                                else if (token_type == "PT_CHKCOUNT"){
                                	checkCount = Integer.parseInt(token);
                                	token_type = "PT_CHKMSG";
                                	continue;
                                }
                                else if (token_type == "PT_CHKMSG"){
                                	checkMsg = token;
                                	token_type = "TT_HEADER";
                                	
                                	continue;
                                }
                                
                                if (token_type == "TT_BARCODE") {
                                      promo_current.pszBarcode = token;
                                      token_type = "TT_COUNT";
                                      continue;
                                }

                                if (token_type == "TT_COUNT") {
                                      if (promo_type == "PT_SERVICECARD") {
                //burada alinan deger hizmet telinin degeridir
                promo_current.pszBarcode = token.trim();
                                      }
                                      else
                                      {
                                promo_current.iItemCount = Integer.parseInt(token.trim());
                                      }

                                      token_type = "TT_MSG";

                                      if (promo_type == "PT_BDVU")
                                      {
                                          token_type = "TT_HEADER";

                                          String urunkodu = String.valueOf(promo_current.lPromoCode);
                                          int    RetPlu   = GdPrice.src_plu(editTxt(urunkodu, 16));

                                          if (RetPlu != 0)
                                          {
                                              continue;
                                          }

                                          boolean found = false;

                                          for (int i = 0; i < promo.iHowManyGifts; i++)
                                          {
                                                  if (promo.Gifts[i].szBarcode.compareTo(plu.number) == 0)
                                                  {
                                                      found = true;
                                                      promo.Gifts[i].lCount += promo_current.iItemCount;
                                                  }
                                          }

                                          if (!found)
                                          {
                                                  Gifts pGift = promo.Gifts[promo.iHowManyGifts];

                                                  promo.Gifts[promo.iHowManyGifts].lPromoCode = 1;
                                                  promo.Gifts[promo.iHowManyGifts].szGiftMsg  = plu.text;
                                                  promo.Gifts[promo.iHowManyGifts].szBarcode  = plu.number;
                                                  promo.Gifts[promo.iHowManyGifts].lCount     = promo_current.iItemCount;
                                                  promo.iHowManyGifts++;
                                          }
                                      }

                                      continue;
                                }

                                if (token_type == "TT_MSG") {

                                      promo_current.pszMessage = token;
                                      token_type = "TT_AMOUNT";

                                      if (token.charAt(0) == '@' && promo_type == "PT_ITEM")
                                              promo_current.pszMessage = szItemDscMsg;

                                      if (token.charAt(0) == '@' && promo_type == "PT_TOTAL")
                                              promo_current.pszMessage = szTotalDscMsg;

                                      if (token.charAt(0) == '@' && promo_type == "PT_CHEQUE")
                                              promo_current.pszMessage = szTenderMsg;

                                      if (promo_type == "PT_MESSAGEPARO") {
                                              promo.sParoMsg += token;
                                              promo.sParoMsg += "~";
                                              token_type = "TT_HEADER";
                                              continue;
                                      }
                                      if (promo_type == "PT_SERVICECARD") {
                                              token_type = "TT_AMOUNT";
                                      }

                                      continue;
                                }

                                if (token_type == "TT_TENDERNUMBER") {
                                      promo_current.iItemCount = Integer.parseInt(token.trim());
                                      token_type = "TT_MSG";
                                      continue;
                                }

                                if (token_type == "TT_SUBTENDERNUMBER") {
                                      promo_current.iItemCount = Integer.parseInt(token.trim());
                                      token_type = "TT_AMOUNT";
                                      continue;
                                }

                                if (token_type == "TT_AMOUNT")
                                {
                                      if ((token_tmp.charAt(0) != 'J' && token_tmp.charAt(0) != 'K' && token_tmp.charAt(0) != 'L') || tra.BravaCardCode >= 3)
                                      {

                                      if (promo_type == "PT_CHEQUE" &&
                                                    (new Double(token.trim())).doubleValue() <= 0) // -1 -2  ya da - tutarli check ler icin
                                      {
                                          promo_current.pszMessage = token;

                                          if (token.charAt(0) == '@')
                                                  promo_current.pszMessage = szTenderMsg;

                                          continue;
                                      }

                                      promo_current.lAmount = Long.parseLong(token.trim());
                                      if (token_tmp.charAt(0) == 'J' || token_tmp.charAt(0) == 'K' || token_tmp.charAt(0) == 'L')
                                              ykbPointInfo.BravaExtra += promo_current.lAmount;
                                      token_type = "TT_HEADER";

                                      if (promo_current.lAmount < 1)
                                              continue;

                                      if (promo_type == "PT_ITEM" && Struc.tr_tra_catalog == 0) {
                                            try {
                                                  if (promo_current.szPromoCode.length() > 13) promo_current.szPromoCode =leftFill(promo_current.szPromoCode, 16, '0');
                                                   if (NewShoppingOption.menuStepSelected)
                                                  {
                                                      String barcode = leftFill(promo_current.pszBarcode, 16, ' ');
                                                      if (GdTndrs.DoIDCSearchForMM(barcode, promo_current.lAmount) && GdPrice.src_plu(barcode) == 0) {
                                                             CDiscount.PrintDiscountHeader();

                                                              prtLine.init(' ')
                                                                              .push("*")
                                                                              .push(promo_current.pszMessage)
                                                                              .book(3);
                                                             // Item Discount
                                                              CDiscount.ItemDiscount(barcode, Math.abs(promo_current.lAmount),promo_current.szPromoCode);
                                                      }
                                                   }
                                                  else {
									  					flag_promo = false;
									                    int IX = promo.iHowManyItemDiscounts;
									                    for (int i = 0; i < satis_sayisi; i++) {
									                        if (satis[i].substring(0, 16).equals(FmtIo.editTxt(promo_current.pszBarcode, 16))) {
									                            intflag_promo++;
									                            promo.ItemDiscounts[IX].iSalesCount+=Integer.parseInt(satis[i].substring(16));
									                            flag_promo = true;
									                        }
									                    }
									                    if (IX < 60 && intflag_promo>0 && flag_promo)
									                    {
	                                                        promo.ItemDiscounts[IX].lPromoCode = promo_current.lPromoCode;
	                                                        promo.ItemDiscounts[IX].szPromoCode = promo_current.szPromoCode;
	                                                        promo.ItemDiscounts[IX].szItemDiscountMsg = promo_current.pszMessage;
	                                                        promo.ItemDiscounts[IX].szBarcode = promo_current.pszBarcode;
	                                                        promo.ItemDiscounts[IX].iItemCount = promo_current.iItemCount;
	                                                        promo.ItemDiscounts[IX].Discount = promo_current.lAmount;
	                                                        promo.iHowManyItemDiscounts++;
									                    }
                                                  }
                                            } catch (Exception e) {
                                            }
                                      }

                                      if (promo_type == "PT_TOTAL" && Struc.tr_tra_catalog == 0)
                                      {
                                            try {
												    promo_current.szPromoCode =  new Long(promo_current.lPromoCode).toString();
												    if (promo_current.szPromoCode.substring(4).length() > 11) promo_current.szPromoCode =promo_current.szPromoCode.substring(0,4)+leftFill(promo_current.szPromoCode.substring(4), 14, '0');
                                  	         if (NewShoppingOption.menuStepSelected)
                                            	{   
                                                CDiscount dsc = new CDiscount();
                                                tr_dsc_auto=28;
                                                dsc.TotalDiscount(Math.abs(promo_current.lAmount),Integer.parseInt(promo_current.szPromoCode.substring(0,2)), promo_current.pszMessage,promo_current.szPromoCode.substring(4),28);
                                            	}
                                            	else {
											int IX = promo.iHowManyTotalDiscounts;
											if(IX < 60)
											{
												promo.TotalDiscounts[IX].lPromoCode = Long.parseLong(promo_current.szPromoCode.substring(4));
												promo.TotalDiscounts[IX].szPromoCode = promo_current.szPromoCode.substring(4);
												promo.TotalDiscounts[IX].szTotalDiscountMsg = promo_current.pszMessage;
												promo.TotalDiscounts[IX].lDiscount = promo_current.lAmount;
												promo.TotalDiscounts[IX].ind_no = Integer.parseInt(promo_current.szPromoCode.substring(0, 2));
												promo.TotalDiscounts[IX].ind_alt_menu = promo_current.szPromoCode.substring(2,4);
												promo.TotalDiscounts[IX].messageName = promo_current.header;
												promo.iHowManyTotalDiscounts++;
											}
                                            	}
                                            } catch (Exception e) {
                                            }
                                      }
                                    // bu cekler takas icin
                                      if (promo_type == "PT_CHEQUE" && Struc.tr_tra_catalog == 0) {
                                          int IX = promo.iHowManyChecks, IIX = promo.iHowManyTotalDiscounts;
                                             
                                         if(IX < 16 && IIX < 60){
                                      promo.Checks[IX].lPromoCode = promo_current.lPromoCode;
                                      promo.Checks[IX].szPromoCode = promo_current.szPromoCode;
                                      promo.Checks[IX].iTenderType = promo_current.iItemCount;
                                      promo.Checks[IX].szCheckMsg = promo_current.pszMessage;
                                      promo.Checks[IX].lAmount = promo_current.lAmount;

                                      promo.iHowManyChecks++;
                                      IX++;
                                         }
                                      }
                                      // Hesap Cekleri Pars
                                      else if (promo_type == "PT_ACCOUNT" && Struc.tr_tra_catalog == 0) {
                                              int IX=AccountTender.iHowManyTender;
                                              if (IX <  16) {
                                              AccountTender.CCAmount[IX].iTenderType = new Long(promo_current.lPromoCode).intValue();
                                              AccountTender.CCAmount[IX].iSubTenderType = promo_current.iItemCount;
                                              AccountTender.CCAmount[IX].lAmount = promo_current.lAmount;
                                              AccountTender.iEnterMenu =1;
					      AccountTender.iHowManyTender++;
                                              IX++;
                                              }
                                      }
                                      /* Hizmet Teli Parsing - Actually it is a Service. :) */
                                      else if (promo_type == "PT_SERVICECARD") {
                                              DiscountCheque tmp = new DiscountCheque(1L,0L,0,promo_current.lAmount,0);
                                              tmp.SetBarcode(new Long(promo_current.lPromoCode).toString());
                                  tmp.SetSecondBarcode(promo_current.pszBarcode);
                                              String tempMessage = promo_current.pszMessage;
                                              int count;
                                              if (tempMessage.trim().length() == 0) count = 0;
                                              else count = (int) Math.ceil(tempMessage.length()/40.0);
                                              String[] lines = new String[count];
                                              for (int i=0;i<count;i++){
                                                      if (i == (count-1)){
                                                              lines[i] = tempMessage.substring(i*40, tempMessage.length());
                                                      }
                                                      else {
                                                              lines[i] = tempMessage.substring(i*40,(i+1)*40);
                                                      }
                                              }
                                              serviceCardCekColl.SetChequeLines(lines);
                                              serviceCardCekColl.Add(tmp);
                                      }
                                      continue;
                                      }
                                      token_type = "TT_HEADER";
                                }
                            } //while

                            newInstallmentLimit(szData);
                            
                    } catch (Exception e) {
                            ErrorLog(e);
                    }
                    paymentControl.parsePaymentControls(szData);
    }


	public static void newInstallmentLimit(String message) {
		int index = 0;
		String tempMessage = message;
		try {
			do {
				index = tempMessage.indexOf("~GDT~");
				
				if(index > 0){
					tempMessage = tempMessage.substring(index + 1);

					String[] st = MigEFT.Split(tempMessage,'~');
					InstallmentLimit insLimit = new InstallmentLimit();
					insLimit.limit = Long.parseLong(st[1]);
					insLimit.Count = Integer.parseInt(st[2]);
					if(insLimit.limit > 0 && insLimit.Count > 0){
						boolean equal = false;
						int i;
						for(i = 0; i < installmentCounts.size(); i++){
							
							InstallmentLimit ist = (InstallmentLimit) installmentCounts.elementAt(i);
							if(insLimit.Count < ist.Count)
								break;
							if(insLimit.Count == ist.Count){
								equal = true;
								ist.limit = ist.limit + insLimit.limit;
								break;
							}
						}
						if(!equal){
		// installmentCounts vektoru icine kucukten buyuge sirali olarak ekleriz.
							installmentCounts.add(i,insLimit);
						}
						tempMessage = tempMessage.substring(4);
					}
					else tempMessage = tempMessage.substring(4);
				}
// Index 0 ya da bulunamadiysa cik
			} while(index > 0);
			
			for(int i = 0; i < installmentCounts.size(); i++){	
				InstallmentLimit ist = (InstallmentLimit)installmentCounts.elementAt(i);
				
				if(i == 0){
					ErrorLog(" + Taksit Kisitlamasi Bilgileri");
				}
				ErrorLog("\tTaksit Sayisi : " + ist.Count + ", Taksit Tutari : " + ist.limit);
				
				if(i == installmentCounts.size() - 1){
					ErrorLog(" - Taksit Kisitlamasi Bilgileri");
				}
			}
			
		} catch(Exception e) {
			ErrorLog("MIOO Parse GDT tag: " + e);
		}
	}

	// This class is a subclass of Action.
	// The functions beginning with action triggers the buttons on the gui.

	// Starts the customer entry; some specs run document copy, card change
	// and bonus display instead.
	int action0 ( int spec )
	{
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

			if(Pws.equals("5")){
			dspLine.init("");

			panel.innerVoice(11);
				panel.innerVoice(11);

				return 0;
			}

			CusNo = GetCustomerNo(Pws);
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
	if (spec == 46 || spec == 47 || spec == 56 || spec == 57)
	return 7;

	int mode; int sts;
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
		tr_lcs_data = "";
		deleteMIF0File();
		
		flag_hdk = false;
		}
		catch(Exception e)
		{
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
			data += editNum(Integer.parseInt(GdRegis.input.pb.substring(0, 8) ),8);
			data += editNum(Integer.parseInt(GdRegis.input.pb.substring( 8 ) ),8);
			data += prefix;
			data += editNum(ctl.sto_nbr,4);
			data += prefix;
			data += editKey(ctl.reg_nbr, 3);
			data += prefix;
			data += editNum(ctl.ckr_nbr,3);
			data += prefix;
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
	else if ( spec == 92 ) return MigEFT.EndOfDayStart();	// EFT end of day (all banks)
	else if ( spec == 91 ) return MigEFT.VoidStart();	// EFT void of a card payment
	else if ( spec == 93 || spec == 77 )	// last EFT slip / end-of-day slip again
	{
		if( !d10Pos.configuration.isD10enabled() ) return posSlips.PrintLastSlips();
		D10PosOperations.d10PosOperations.getLastSlip(spec);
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
	

	// This file is one excerpt of a larger class. It holds the final part of the class, which runs the
	// money club card enrollment: it prompts for the card number and a phone number, sends the
	// registration request, and maps the reply to a result code.
	
	public int applyMoneyVisaCard(){
		String mClubCardNo = "";
		String telNo = "";
		
		boolean controlKeyboard = false;
		
		while(true) {
					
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
