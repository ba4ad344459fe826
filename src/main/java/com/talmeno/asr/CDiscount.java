/*
 * Applies item and total discounts to the sale in progress through shared state (itm, plu, tra,
 * reg and the Struc fields), and queues long-barcode promotions into the promo discount tables.
 * ItemDiscount builds a negative-amount item from the discounted PLU and checks it against the VAT
 * group's sales. It then books and accumulates it through ItemDiscountLine and recomputes the
 * balance. It closes the transaction when the balance reaches zero. The TotalDiscount overloads
 * check the amount against the transaction total, then fill itm and hand it to dsc_line.
 */
package com.talmeno.asr;

public class CDiscount extends GdCusto
{
	/**
	 * Defaults the item count to 1.
	 */
	static void ItemDiscount(String strPLU, long lngDiscount, String DiscountText) {
		ItemDiscount(strPLU, lngDiscount, 1, DiscountText);
	}
	
	static void ItemDiscount(String strPLU, long lngDiscount, int ItemCount, String DiscountText) {
		// An empty discount name prints no name line.
		ItemDiscount(strPLU, lngDiscount, ItemCount, DiscountText, "");
	}

	static void ItemDiscount(String strPLU, long lngDiscount, int ItemCount, String DiscountText, String DiscountName)
	{
		// The current item is kept in dlu and put back on each later exit that changes itm.
		dlu = itm;
		
		searchedItem.barcode = strPLU;
		if(!GdTndrs.DoIDCSearchForMM(strPLU, lngDiscount))
		{	ErrorLog("[ITMDSC]ÜRÜN SEPETTE BULUNMUYOR VEYA INDIRIM TUTARI FAZLA");
			return;
		}
		
		// A positive result from src_plu is treated as "PLU not found".
		if (GdPrice.src_plu(strPLU) > 0)
		{
			ErrorLog("[ITEMDSC]: INDIRIM URUNU BULUNAMADI" + "  :" + strPLU);
			return;
		} // if			
		GdPrice.tr_GetMassRecord();
		
		// With bit 0 of the PLU flag set, prm becomes 1 and dec 1000; otherwise prm is 0.
		if ((plu.flag & 1) > 0)
		{
			plu.prm = 1;
			plu.dec = 1000;
		}
		else plu.prm = 0;
		
		plu.qty = 1;
		plu.cnt = 1;				
		// The discount is booked as a negative amount, e.g. 250 becomes -250.
		plu.amt = -lngDiscount;        
		itm = plu.copy();
		
		LinIo itm_edit;
		
		String tempItemText = itm.text;
		if(musIndTxtFlg)
			itm.text = musIndTxt;
		
		itm.cnt = ItemCount;
		// Finds the register record for the item's VAT group (key vat + 11, so VAT 2 uses 13); the
		// discount is refused outside void mode if it would drive that group's sales total below
		// zero.
		int rec = reg.find (7, itm.vat + 11);
		Sales sls_ = reg.sales [rec - 1][0];       

		if ((sls_.total - lngDiscount < 0) && (Struc.tr_tra_void == 0))
		{
			panel.clearLink(Mnemo.getInfo(35), 1);
			itm = dlu;
			return;
		} // if
		if(!DiscountName.equals(""))
			Struc.prtLine.init(' ').push("*").push(DiscountName ).book(3);
		ItemDiscountLine(DiscountText);
		// DiscountTotal is recorded only when slip and mode are both 0.
		if(Struc.tra.slip == 0 && Struc.ctl.mode == 0) CMOSRecord.DiscountTotal = lngDiscount;
		
		// Station 3 is used by default and station 1 when a fiscal printer manager exists, which
		// also receives the adjustment with the VAT index as a digit character.
		int station= 3;
		if(Struc.fpManager != null) 
		{
			station= 1;
			Struc.fpManager.PrintRecItemAdjustment(lngDiscount, itm.text, (byte) ('0' + GdSales.vat[itm.vat].nIndex) );	
			Struc.ykbpos.itemDiscount(itm.text, "INDIRIMLER", -lngDiscount);	
		}	
		
		if(musIndTxtFlg)
			itm_edit = GdSales.itm_edit_ind().book(station);
		else
			itm_edit = GdSales.itm_edit().book(station);
		
		// The balance is reset to the transaction amount before tra_balance recomputes it.
		tra.bal = tra.amt;
		GdTrans.tra_balance();
		hdrLine.init(Mnemo.getText(26)).upto(20, editMoney(0, tra.bal)).show(0);
		gui.display (1, hdrLine.toString());
		showTotal(26);
		
		itm.text = tempItemText;
		itm = dlu; 

		Struc.tr_accum_dsc += lngDiscount;
		// A zero balance sets next event 70 and finishes the transaction.
		if(tra.bal == 0){
			event.nxt=70;
			GdTrans.tra_finish();
		}	
		//====>> Müşteri ekranına gönderme
		GdTrans.ShowTotalInfoOnCus("KALAN");
	}
	
	/**
	 * Returns true, after a message, when the discount would make the VAT group's sales total
	 * negative outside void mode; false means the discount fits.
	 */
	static boolean ItemDiscountMixMatchControl(double dblDiscount, String szBarcode)
	{
		int rec;
		
		
		GdPrice.src_plu(szBarcode);		
		GdPrice.tr_GetMassRecord();
		rec = Action.reg.find (7, Action.plu.vat + 11);
		
		Sales sls_ = Action.reg.sales [rec - 1][0];       
		
		if ((sls_.total - dblDiscount < 0) && (Struc.tr_tra_void == 0))
		{
			ErrorLog("Urun kalan tutari: " + editMoney(0, sls_.total) + "indirim tutari: " + editMoney(0, (long)dblDiscount));
			panel.clearLink(Mnemo.getInfo(35), 1);
			return true;
		}
		
		return false;
	}
	

	static LinIo itm_edit()
	{
		int option = GdSales.options[12];
		if (Struc.tra.spf2 > 0) option &= ~1;
		Struc.prtLine.init(Struc.itm.text);   
		if (Struc.itm.amt == 0) return Struc.prtLine;
		// A zero amount prints only the item text; otherwise the money is aligned up to column 40.
		return Struc.prtLine.upto(40, editMoney(0, Struc.itm.amt));
	}
	
	
	static void ItemDiscountLine(String DiscountText)
	{
		int sc = 2;
		// Register, department and salesman totals all take the discount's count and amount.
		accumReg (3, sc, Struc.itm.cnt, Struc.itm.amt);
		accumDpt (2, Struc.itm.cnt, Struc.itm.amt);
		accumSlm (2, Struc.itm.cnt, Struc.itm.amt);
   
		int tmp = Struc.tra.code, mult = 1;
		// During a subtotal, the first IDC record is written with transaction code 1 and the count
		// multiplied by 10; the code is restored afterwards.
		if (Struc.tr_sub_total > 0) { Struc.tra.code = 1; mult = 10; }
		
		Itmdc.IDC_write ('C', sc, Struc.tr_sub_total, Struc.itm.number, Struc.itm.cnt * mult, Struc.itm.amt);
		Itmdc.IDC_write ('d', sc, Struc.tr_sub_total, DiscountText,	0, Struc.itm.amt);
		Struc.itm.dsc = 0;
		rbt [Struc.itm.sit].sls [Struc.itm.vat] += Struc.itm.amt;
		
		int rate = rbt [Struc.itm.sit].rate;
		// A rebate applies only when spf2 is set and the item's group has a rate, capped at the
		// transaction rate; it is derived from amt times rate through roundBy with 1000.
		if (Struc.tra.spf2 > 0 && rate > 0)
		{
			sc = sc_value(Struc.tra.spf2);
			if (rate > Struc.tra.rate) rate = Struc.tra.rate;
			Struc.itm.dsc = -roundBy (Struc.itm.amt * rate, 1000);
			rbt[Struc.itm.sit].amt += Struc.itm.dsc;
			Struc.tra.dsc_amt += Struc.itm.dsc;
			accumReg (3, sc, 0, Struc.itm.dsc);
			accumDpt (1, 0, Struc.itm.dsc);
			accumSlm (1, 0, Struc.itm.dsc);
			Itmdc.IDC_write ('C', sc, Struc.itm.sit, Struc.itm.number, 0, Struc.itm.dsc);
		}
		Struc.tra.code = tmp;
		// Tallies the amount plus any rebate, while the transaction amount takes only the discount
		// amount.
		GdSales.itm_tally(0, Struc.itm.amt + Struc.itm.dsc);
		Struc.tra.amt += Struc.itm.amt;
		Promo.updateItems(Struc.itm.amt);
	}
	
    int TotalDiscount(long lngDiscount, int tenderNumber, String strDscMessage, int PromoNumber)
    {
       // Refused during a transaction void.
       if (Struc.tr_tra_void > 0)
       	return -1;
		 int iStat;		 
		 long editDsc = lngDiscount, editBal = Struc.tra.amt;
		 if (Struc.tra.amt > 0)
		 	editBal = Struc.tra.amt;
		 else
		 	editBal = -Struc.tra.amt;

		 // The discount must be nonzero and strictly below the absolute transaction amount, e.g.
		 // with an amount of 1000, 1000 is refused and 999 accepted; a refusal also clears
		 // tr_dsc_auto.
		 if ((editDsc == 0) || (editDsc > editBal) || (editDsc == editBal)) {
			 if (Struc.tr_dsc_auto != 0)
		       Struc.tr_dsc_auto = 0;
		    return -1;
		 }
       itm.text = strDscMessage;
       // The auto-discount mode is set before sc_checks, and it stays set if sc_checks refuses.
       Struc.tr_dsc_auto = 7;
		 if ((iStat = sc_checks (4, 0)) > 0)
		 	return -1;
		 Struc.tr_accum_dsc += lngDiscount;
       itm.rate = 0;
       // The sign is opposite to the transaction amount, so a refund gets a positive discount.
       itm.dsc = (Struc.tra.amt < 0) ? lngDiscount : -lngDiscount;
       itm.spf3 = event.spc;
       itm.tnd = tenderNumber;
       itm.dpt_nbr = 1;
       itm.dpt = 1;
       // Gives a two-digit promo number, a space and 13 text characters, or 16 text characters
       // when no promo number is given.
       if(PromoNumber != 0)
       		itm.promo_no = FmtIo.editNum (PromoNumber, 2) + " " + FmtIo.editTxt(strDscMessage,13);
       else
       		itm.promo_no = FmtIo.editTxt (strDscMessage, 16);			
       itm.text = strDscMessage;
       	lREG.read(reg.find(4, 7), -1);
       // Reads the register record keyed (4, 7) before dsc_line(7) books the line.
       return dsc_line (7);
    }

    static void PrintDiscountHeader()
    {
    		// Prints the header only while the flag is false, then sets it.
    		if(!indirimlerPrinted){
				Struc.prtLine.init(' ').push("iNDiRiMLER:").book(3);
		        indirimlerPrinted = true;
			}			
    }
    
    /**
     * Same as the other overload, but the caller supplies the auto-discount mode and the promo
     * string, and the department is left unchanged.
     */
    int TotalDiscount(long lngDiscount, int TenderNumber, String strDscMessage, String PromoNumber, int dsc_auto)
    {
       if (Struc.tr_tra_void > 0)
       	return -1;
		 int iStat;
		 long editDsc = lngDiscount, editBal = Struc.tra.amt;
		 if (Struc.tra.amt > 0)
		 	editBal = Struc.tra.amt;
		 else
		 	editBal = -Struc.tra.amt;

		 if ((editDsc == 0) || (editDsc > editBal) || (editDsc == editBal)) {
			 if (Struc.tr_dsc_auto != 0)
		       Struc.tr_dsc_auto = 0;
		    return -1;
		 }
       itm.text = strDscMessage;
       Struc.tr_dsc_auto = dsc_auto;
		 if ((iStat = sc_checks (4, 0)) > 0)
		 	return -1;
		 Struc.tr_accum_dsc += lngDiscount;
       itm.rate = 0;
       itm.dsc = (Struc.tra.amt < 0) ? lngDiscount : -lngDiscount;
       itm.spf3 = event.spc;
       itm.tnd = TenderNumber;
       itm.promo_no = PromoNumber;			
       itm.text = strDscMessage;
       	lREG.read(reg.find(4, 7), -1);
       return dsc_line (7);
    }
    
    public static void applyLongBarcodeDiscounts() 
    {
    	for (int i = 0; i < longBarcodeList.size(); i++) 
    	{
    		LongBarcode tempLongbarcode = (LongBarcode)longBarcodeList.elementAt(i);
    		// A zero or negative amount is logged and skipped; barcode types other than 1 and 2
    		// are ignored.
    		if (tempLongbarcode.discountAmount <= 0) 
     			ErrorLog("Code 128 Promosyonu Indirim Hatasi, Urun : " + tempLongbarcode.barcode + 
    				" Indirim : " + tempLongbarcode.discountAmount);
    		else if (tempLongbarcode.barcodeType == 1)
    		{    			
    			int IX = Action.promo.iHowManyTotalDiscounts;
    			// Each promo table takes at most 60 entries; extra discounts are logged and
    			// dropped.
    			if (IX < 60) 
    			{
    				TotalDiscounts pTotalDsc = Action.promo.TotalDiscounts[IX];
    				pTotalDsc.otherDiscountIDCTag = 'r';
    				pTotalDsc.otherDiscountIDCMessage = tempLongbarcode.strBarcode;    				
    				pTotalDsc.lDiscount = tempLongbarcode.discountAmount;
    				pTotalDsc.szPromoCode = tempLongbarcode.promoNo;
    				pTotalDsc.szTotalDiscountMsg = "INDIRIM";
    				Action.promo.iHowManyTotalDiscounts++;    				
    				otherItemDiscounts = true;
    				
    				ErrorLog("Code 128 Promosyonu Toplam Indirimi Dolduruldu : " + tempLongbarcode.barcode);
    			}
    			else 
    			{
    				ErrorLog("Code 128 Promosyonu Toplam Indirimi Doldurulmayacak !!!");    				
    				ErrorLog("Toplam Indirim Sayisi : " + IX);    				
    			}
    		}    		
    		else if (tempLongbarcode.barcodeType == 2) 
    		{    			
    			String indirimText = "";
    			// Usage 0 gives plain text and usage 1 appends the percentage; any other usage
    			// leaves the text empty.
    			if (tempLongbarcode.usageType == 0)
    			{
    				indirimText = "INDIRIM";
    			}
    			else if (tempLongbarcode.usageType == 1)
    			{
    				indirimText = "INDIRIM %" + tempLongbarcode.percentage;
    			}
    			
    			int IX = Action.promo.iHowManyItemDiscounts;
    			if (IX < 60) 
    			{
    				ItemDiscounts pItemDsc = Action.promo.ItemDiscounts[IX];
    				pItemDsc.otherDiscountIDCTag = 'r';
    				pItemDsc.otherDiscountIDCMessage = tempLongbarcode.strBarcode;
    				pItemDsc.Discount = tempLongbarcode.discountAmount;    			    				
    				pItemDsc.szItemDiscountMsg = indirimText;
    			    pItemDsc.szBarcode = tempLongbarcode.barcode;
    			    pItemDsc.szPromoCode = indirimText;
    			    Action.promo.iHowManyItemDiscounts++;    				
    			    otherItemDiscounts = true;
    			    
    			    ErrorLog("Code 128 Promosyonu Urun Indirimi Dolduruldu : " + tempLongbarcode.barcode);
    			}
    			else 
    			{
    				ErrorLog("Code 128 Promosyonu Urun Indirimi Doldurulmayacak !!!");    				
    				ErrorLog("Urun Indirim Sayisi : " + IX);
    			}		
    		}
    	}    	
    }
    
    public static void applyMParkDiscounts(){
  	   int temp;
  	  // Applies only when the parking options are on and this is not the first sale; result -1 or
  	  // -2 shows a message, clears input and logs, and any other result does nothing here.
  	  if (Action.mParkControlParameters && !Action.mParkBarcode.isItFirstSale)
		   {
  		   temp  = GdPrice.mParkCalculateParkCost();
			if(temp < 0)
			{				
				if(temp == -1)
				{
					panel.clearLink("OTOPARK BARKODU F\u0130\u015e \u0130\u00c7\u0130NDE\n " + "TEK BA\u015eINA BULUNAMAZ !!! \n INDIRIM UYGULANMAYACAK...",3);
					input.reset("");
					ErrorLog("Otopark - Otopark Barkodu Fis Icinde Tek Basina Bulunamaz...");
				}
				else if(temp == -2)
				{
					panel.clearLink("OTOPARK BARKODUNDA HATA OLUSTU"+"\nTEKRAR DENEYINIZ VEYA FISI IPTAL EDINIZ !!!",3);
					input.reset("");
					ErrorLog("Otopark - Otopark Barkodunda Hata Olustu...");
				}
			}		   		   		     
		   }
   }
    
}
