package com.talmeno.asr;

/**
 * Customer lookup, discount line and loyalty server actions.
 */
class GdCusto extends Action {
	private static int LCSStatus = 0;
	private static final int LCS_ERROR = -2;
	private static final int LCS_SUCCESS = 1;
	private static final int INSUFFICIENT_DATA = 2; 
	public static int actionSpec = 0;
 
   /**
    * Loads the referenced CLU record, copying the requested data into "cus" fields.
    * @param custString customer number to look up.
    * @param dataShare record type (1 = base data, 2 = address, 3 = name2 / table).
    * @return 0 or error code.
    */
    static int src_clu (String custString, int dataShare) {
      // The key is "C", the record type, then the customer number edited to 14 characters, so each
      // type is stored under its own key.
      String keyStr =  "C" + dataShare + editTxt (custString, 14);
      // lCLU info of customer is returned into cus vars.
      if (lCLU.find (keyStr, -1) < 1) {
          if (ctl.lan > 2) return 7; // Limited client can't pull info !
          int type = lCLU.find (keyStr, 0);
          // On the second lookup a negative result maps to 16 and zero to 7.
          if (type < 1) return (type < 0) ? 16 : 7;
      } // trap because of the possibility of having corrupted data

      try {
        // Fields start after the fixed part of the record.
        lCLU.skip (lCLU.fixSize);
        if (dataShare == 1) {
            cus.spec = lCLU.scanNum(2);
            cus.branch = lCLU.scanNum(2) ;
            cus.rate = lCLU.scanNum(4);
            cus.dscnt = lCLU.scanNum(4);
            cus.extra = lCLU.scanNum(4);
            cus.limchk = lCLU.scanNum(8);
            cus.limcha = lCLU.scanNum(8);
            cus.name = lCLU.scan(30);
        } else {
            // Types 2 and 3 skip two characters where a type 1 record has its fields.
            lCLU.skip(2);
		}
        if (dataShare == 2) {
            cus.adrs = lCLU.scan(30);
            cus.city = lCLU.scan(30);
        }
        if (dataShare == 3) {
            cus.nam2 = lCLU.scan(30);
            cus.dtbl = lCLU.scan(30);
        }
      } catch (NumberFormatException e) {
          // A NumberFormatException from scanNum ends the copy, so fields read before it keep
          // their new values and later ones keep their old values.
          lCLU.error(e,false); return 8; // 8 means bad record error
      }
      return 0;
    }

    /**
     * Checks the keyed number against the special 20-digit rules and
     * reduces it to a customer number.
     * @return 0 or error code.
     */
    static int chk_cusspc(int max) {
      // The 32 rules are tried from index 31 down to 0, and null entries are passed over.
      int nbr = 32;
      if (input.key == 19789) {
          while (nbr > 0) {
              String msr = editTxt (input.pb, 20);
              String rule = msr_20spec[--nbr];
              if (rule == null) continue;
              int ind;
              for (ind = 0; ind < 20; ind++) {
                  char c = rule.charAt (ind);
                  // A blank or a digit in the rule must match exactly, while any other rule
                  // character matches any non-blank keyed character.
                  if (msr.charAt (ind) != c && (c == ' ' || msr.charAt (ind) == ' ' || Character.isDigit (c))) break;
              }
              if (ind < 20) break;
              // ind is 20 here, so 12 keyed digits start the scan at position 8.
              ind -= input.num;
              // keep the positions marked by letters, 'Z' drops leading zeros
              for (; ind < 20; ind++) {
                  char c = rule.charAt (ind);
                  // Only rule characters from ':' upward keep their digit, and a 'Z' position
                  // drops a '0' while nothing has been kept yet.
                  if (c >= ':' && (c != 'Z' || input.index != 0 || msr.charAt (ind) != '0'))
                      input.push (msr.charAt (ind));
              }
              // If the rule keeps no digit, the result is status 3.
              if (input.index < 1) return 3;
              input.reset (input.toString (0, input.index));
              break;
          }
      }
      // More than 16 digits is status 2, checked whether or not a rule was applied.
      if (input.num > 16) return 2;
      int sts;
      if ((sts = ean_reduce ('C', max)) > 0) return sts;
      return 0;
    }

	static SlipInformation[] slipInformations = createSlipInfoObject();
	
	/**
	 * Opens a special data file, copying it from the server when it is missing locally.
	 * @param io file i/o to open.
	 * @param id base name of the file.
	 */
    void spc_open(BinIo io, String id) {
      String data = "LAST_CIN.TMP";
      String path = System.getProperty("SPC","spc");
      // From here on id carries the ".DAT" suffix, which the server path below also uses.
      io.open("spc", id += ".DAT", 0);
      if (io.file != null) return;
      // No server copy is made when ctl.lan is above 2 or for lCGR, so the file stays unopened.
      if (ctl.lan > 2 || io == lCGR) return;
      // The server file under the SPC property (default "spc") is copied to LAST_CIN.TMP, and that
      // copy is opened instead.
      int st = netio.copyF2f(path += '\\'+id, data, false);
      // A positive status is shown as an error; a negative one leaves the file unopened with no
      // message.
      if (st > 0) panel.clearLink(Mnemo.getInfo(st),2);
      else if (st == 0) io.open(null, data, 0);
    }
	


    static boolean tempCheckFlag = false;
    static String tempCheckValue = "";
    
    static void idcTagProcessForCheck(int option){
    	idcTagProcessForCheck(option, 0, 0, 0);
    }
    
    static void idcTagProcessForCheck(int option,int items, long total, int codeVal){
    	try{
    		int code = 0;
        	// The character at index 36 selects code 7 for "0" or 8 for "1", and any other value
        	// gives code 0. A barcode shorter than 37 characters throws and clears the virtual
        	// sale state below.
        	String type = checkBarcodeForVirtualSale.substring(36, 37);
        	if (type.equals("0")) code = 7;
  			else if (type.equals("1"))	code = 8;

    	if (option == 1)
    	{
			Itmdc.IDC_write ('D',             // applies discount
		    	  code,
		    	  0,
		    	  "",
		    	  itm.cnt,	
		    	  itm.dsc);
    	}
	    else if (option == 2) {
			prtLine.init ("TUTAR iND.")
			.upto (40, editMoney (0, itm.dsc));
	        Itmdc.IDC_write ('c',
	                code,
	                0,
		        	checkBarcodeForVirtualSale,
		    	  itm.cnt,	
		    	  itm.dsc);

	    	// This builds 2 + 8 + 9 = 19 characters, which dsc_line prints after the discount line
	    	// is booked.
	    	tempCheckValue = checkBarcodeForVirtualSale.substring(1, 3) + checkBarcodeForVirtualSale.substring(17,25) + checkBarcodeForVirtualSale.substring(8,17);
	    	checkBarcodeForVirtualSale = "";
	    	tr_dsc_auto = 0;
	    	usableCheckForVirtualSale = false;
	    	tempCheckFlag = true;
    	}else
    	{
    		Itmdc.IDC_write ('T', codeVal, 0, "", items, itm.amt);
        	Itmdc.IDC_write ('c',
                               code,
    		               0,
    		               itm.number,
    			           items,	
    			           total);
		 	tr_dsc_auto = 0;
    	}
    	}
    	catch (Exception e) {
    		tr_dsc_auto = 0;
    		checkBarcodeForVirtualSale = "";
    		usableCheckForVirtualSale = false;
    	}
    }
    
	int dsc_line (int sc) {
      // ind is reused as the tax rate index in the spreading loop.
      int ind = itm.spf3 - 1;
      // The discount is kept here because the tax spreading below uses up itm.dsc.
      long credit = itm.dsc;
      if (!ecn.cheque.equals("") && Struc.flag_ind_cek) {
      String szTemp = "";
      String printer_line = "";
	      printer_line = "IND: " + FmtIo.editTxt (ecn.cheque, 16) + "# " + FmtIo.editTxt(itm.number, 16) + "#";
		if(VERDE__type == 98)
			printer_line = "PARO INDIRIMI        # " + FmtIo.editTxt(itm.number, 16)+"#";
    	
    	Itmdc.IDC_write ('C',  sc,  0,  itm.number,  itm.cnt,  itm.crd);
		if (!ecn.cheque.equals("") && Struc.flag_ind_cek){
			if(GdTndrs.MCK__IsUncontrolled(itm.number)==0 && tr_dsc_auto ==1)
				GdTndrs.MCK__InformCheckUsed(itm.number);
			Itmdc.IDC_write ('d',  sc,  0,  ecn.cheque,  itm.cnt,  itm.crd);
		}
      }
	    else if (sc > 6) {                 // post the discount on printer or screen
            int station = 3;
			if (fpManager != null)
				station = 1;
	        prtLine
              .init (' ').onto (20, Mnemo.getText(23))
              .upto (40, editMoney (0, tra.amt))
              .book(station);
      }
      else {
	      dspLine
              .init (itm.text)
              .upto (20, editMoney (0, itm.dsc));
	      cusLine
              .init (itm.text)
              .show (10);
	      cusLine
              .init (' ')
              .upto (20, editMoney (0, itm.dsc))
              .show (11);
      }
      itm.cnt = -signOf (itm.dsc); // store neg.units
      if (tra.slip == 0 && ctl.mode == 0) {
  		// The CMOS totals change only when tra.slip and ctl.mode are both 0.
  		CMOSRecord.DiscountTotal = CMOSRecord.DiscountTotal - itm.dsc;
  		CMOSRecord.TempTotal03 = CMOSRecord.TempTotal03 - itm.dsc;}
      accumReg(4,sc,itm.cnt,itm.dsc);
      if (itm.rate > 0)  itm.promo_no = editRate(itm.rate);

      //code for virtual sale 
      if(inUseVirtualSaleCode128 && usableCheckForVirtualSale && (itm.number.length() == 39 || itm.text.length() == 39))
    	  idcTagProcessForCheck(1);
	   else
		   if(tr_dsc_auto == 128)
			{
				int currentCode = 0;
				if(code128Barcodes.currentCode128Check.discountUseType.equals("1"))  
					currentCode = 8;
				else
					currentCode = 7;
			
				Itmdc.IDC_write ('D', currentCode, 0, "", itm.cnt, itm.dsc);  
			}else
		   Itmdc.IDC_write ('D',  // applies discount
                      sc,
                      0,
                      itm.promo_no, // associated with promo number
                     itm.cnt,	itm.dsc);

      if (!ecn.cheque.equals("") && Struc.flag_ind_cek){
      prtLine
              .init (itm.text) // Show line description on printer
              .upto (24, "%" + vat[itm.vat].rate/10)
              .upto (40, editMoney (0, itm.dsc))
              .book (3);
      Struc.flag_ind_cek = false;
      ecn.cheque = "";
      }
      else
      if(inUseVirtualSaleCode128 && usableCheckForVirtualSale && (itm.number.length() == 39 || itm.text.length() == 39))
     	  idcTagProcessForCheck(2);
      else
	  if(tr_dsc_auto == 7){
        prtLine
              .init ("#" + FmtIo.editTxt(itm.text,13))
              .onto (20, lREG.text) // sales line description
              .upto (40, editMoney (0, itm.dsc));
      tr_dsc_auto = 0;}
      else
    	   if(tr_dsc_auto == 4){
          prtLine
                .init ("#" + itm.promo_no)
                .onto (20, lREG.text) // sales line description
                .upto (40, editMoney (0, itm.dsc));
        tr_dsc_auto = 0;}
      else
    	  if(tr_dsc_auto == 128){
    		prtLine
              .init (itm.text) // Show line description on printer
              .upto (40, editMoney (0, itm.dsc));
    	  }
      else
       if( tr_dsc_auto == 3 || tr_dsc_auto == 28){
    	  prtLine
          .init (lREG.text)
          .upto (40, editMoney (0, itm.dsc));
      }else{
          if( tr_dsc_auto == 2){
        	  prtLine
              .init (lREG.text)
              .upto (40, editMoney (0, itm.dsc));
          }
          else if( tr_dsc_auto == 1){ 
        	  if(tnd[itm.tnd].szTndName != null && tnd[itm.tnd].szTndName.length()>0 ){
        		  if(itm.promo_no.length()>0)
        			  prtLine.init("#");
        		  else 
        			  prtLine.init(' ');
                  prtLine
                      .push(itm.promo_no)
        		      .onto (20,tnd[itm.tnd].szTndName) // tender name
        		      .upto (40, editMoney (0, itm.dsc));
        	  }else{
        		  prtLine
                      .init ("#" + itm.promo_no)
                      .onto (20, lREG.text)
                      .upto (40, editMoney (0, itm.dsc));
        	  }
          }else
          {
        	if(sc == 6 || sc == 8){
            	prtLine
                  .init (' ')
                  .push(itm.promo_no.trim() + " ")
                  .push (lREG.text).upto(40, editMoney(0, itm.dsc));
        	}else{
        		prtLine
	                .init (lREG.text)
	                .upto (25, itm.promo_no)
	                .upto (40, editMoney (0, itm.dsc));
        	}
          }
      }
      int station = 3;
		if (fpManager != null)
		{
			String strDiscountText = prtLine.toString ();
			// The text runs from the second character to the last '*', or to index 33 if there is
			// none.
			strDiscountText = strDiscountText.substring(1, strDiscountText.lastIndexOf("*")>-1?
					strDiscountText.lastIndexOf("*"):33);
			fpManager.PrintRecSubTotalAdjustment (-itm.dsc, strDiscountText, (byte) 36);
			ykbpos.itemDiscount (itm.text, strDiscountText, itm.dsc);
			station = 1;
		}
      prtLine
              .book(station);

	try {
		//code for virtual sale
		if (tempCheckFlag) {
			prtLine.init ("#" + tempCheckValue).book (3);
			tempCheckValue = "";
			tempCheckFlag = false;
		}
	}catch(Exception e) {
		checkBarcodeForVirtualSale = "";
	}
    if (tr_dsc_auto == 128)  
    {
			prtLine 
		      .init ("#" + itm.promo_no)
		      .book (3);
			int currentCode = 0;
			if(code128Barcodes.currentCode128Check.discountUseType.equals("1"))  
				currentCode = 8;
			else
				currentCode = 7;
         	Itmdc.IDC_write ('c', currentCode, 0, code128Barcodes.currentCode128Check.barcode, itm.cnt, itm.dsc);
        // Reset only here, because the branches above still test the value 128.
        tr_dsc_auto = 0;
	}	
     try {
         if(tr_dsc_auto == 28 || tr_dsc_auto == 3){
             prtLine 
             .init ("(" + itm.text + ")")
             .onto(20,"")
            .book (3);   	 
           }
	 }catch(Exception ex)
     {
       	System.out.println("Hata");
     }
      // This must come before tra.amt is changed, as it uses the amount without the discount.
      itm.dec = (int)roundBy (itm.dsc*10000/tra.amt, 10);
      long totalDsc = itm.dsc;
      tra.amt += itm.dsc;

      for (ind = 0; ind < vat.length; ++ind) {   // spread the discount over all tax rates
          int rec = 0;
          if ((rec = reg.find(7, (11 + ind))) < 1)	  continue;	// no entry for code
          Sales sls = reg.sales[rec-1][0];
          if (sls.total != 0) {
              // tra.amt - totalDsc is the amount before the discount. For example, a discount of
              // -100 and a rate total of 4000 out of 10000 gives -4,000,000 before rounding, which
              // is 40% of the discount.
              long dsc = (long)(100000d * totalDsc * sls.total / (tra.amt - totalDsc));
              dsc = roundBy (-dsc, 10);
              itm.amt = -roundBy(dsc, 10000);
              accumTax(10,ind,0,itm.amt);
              // What is left after each share goes into the remainder posted below.
              itm.dsc = itm.dsc -itm.amt;
              // itm.tnd now holds the last tax index with sales, replacing the tender index used
              // above.
              itm.tnd = ind;
          }
          }
      // If no rate had sales, the whole discount goes to whatever itm.tnd held before.
      accumTax (10, itm.tnd, 0, itm.dsc); // remaining cents

      Promo.updateTotals (credit); // update totals
      GdTrans.tra_balance();
      if (tra.bal == 0L) {
          // A zero balance finishes the transaction instead of clearing the item.
          event.nxt = 70;	// Total reached 0, consider it as paid
          return GdTrans.tra_finish();
      }

      if (sc > 6)
    	 showTotal(24);
      GdTrans.ShowTotalInfoOnCus("KALAN");
      return GdTrans.itm_clear();
    }
	
    /**
     * Records the keyed number as the item number and posts it.
     * @return 0 or error code.
     */
    @Override
    int action0 (int sc) {
      // Code 0 only prepares the display prompt.
      if (sc == 0) {
          dspLine.init (' '); dspBmap = "NBR_0000";
          return 0;
      }
      // check numbers entered into this field
      int stat0 = chk_cusspc(16); if (stat0 > 0) return stat0;
      itm.number = input.pb;
      if (!tra.isActive()) GdRegis.set_tra_top();
      prtLine
          .init (Mnemo.getText(sc))
          .onto (20, itm.number) ;
      prtLine.book (3);
      dspLine
          .init (Mnemo.getText(sc))
          .upto (20, " "+itm.number);

      Itmdc.IDC_write ('P',
                         sc_value(tra.spf1),
                          2,
                        itm.number,
                         0,
                         0L);

      return GdTrans.itm_clear();
    }
    
    public static String LCS__AskCustomerInfo(String transCode, String holder){
    	String returnVal = "";
    	int tempSwitch = tr_lcs_customer;
    	szVerdeBonusMessage = "";
		try{
			// The "S:" prefix is sent only when lcs_http is off.
			tcpio.init(' ').push(Struc.lcs_http?holder + "~" : "S:"+holder + "~");
	      if (Struc.lcs_http) tr_lcs_length = 5; else tr_lcs_length = 7;
	      tcpio.push (transCode);
	      tcpio.push ('~').push (editNum (ctl.sto_nbr, 4))
	            .push ('~').push (editKey (ctl.reg_nbr, 3))
	            .push ('~').push (editNum (ctl.ckr_nbr, 3))
	            .push ('~').push (editNum(20000000 + ctl.date, 8))
	            .push(editNum(ctl.time, 6));

			// The real request length replaces the value set above.
			tcpio.push (Struc.lcs_postfix).push ("~"); tr_lcs_length = tcpio.dataLen();
		}catch (Exception e){
			ErrorLog(e);
		}
		ErrorLog("[REQ] [" + holder + "] : " + tcpio.phptoString());
		if (tcpio.SendReceive () < LCS_SUCCESS)
			return returnVal;
		// Any lcr other than '0' switches the customer flag off.
		if (trrl.lcr != '0')
			tr_lcs_customer = 0;
		String response = tcpio.pb.toString ();
		if(response.startsWith("S:"))
			response = response.substring(2);
		// The customer number is field 1, so a reply without a '~' throws here.
		String[] x = MigEFT.Split(response,'~');
		setCustomerNumber(x[1]);
		String temp = x[1];
		// mask the card number before logging
		if( x[1] != null && x[1].length()==16){
			response = "";
			x[1] = x[1].substring(0,6) +"******"+ x[1].substring(12,16);
			for(int i =0;i < x.length;i++) 
				if(x[i]!= null)
					response += x[i]+'~'; 
		}
		ErrorLog ("[RES] [" + holder + "] : " + response);
		// The unmasked number is restored before it is returned.
		x[1] = temp;
		String msg = GdCusto.fillInfoOfMNXXResponse(tcpio.pb, true);
		if(!msg.equals("")){
			input.num=0;
			panel.Popup_Display(msg);
		}
		
		// Only a 16-character number is returned; anything else gives "".
		if( x[1] != null && x[1].length()==16){
			returnVal = x[1];			
		}
		return returnVal;
    }
    
    public static String LCS__AskCustomerInfo(String[] proxyMessageInfos){
    	String returnVal = "";
    	int tempSwitch = tr_lcs_customer;
    	szVerdeBonusMessage = "";
		try{
			tcpio.init(' ').push(Struc.lcs_http?"MN01~" : "S:MN01~");
	      if (Struc.lcs_http) tr_lcs_length = 5; else tr_lcs_length = 7;
	      // The number is zero-filled on the left to 11 characters.
	      tcpio.push (leftFill(proxyMessageInfos[0], 11, '0'));
	      tcpio.push ('~').push (proxyMessageInfos[1])
	            .push ('~').push (editNum (ctl.sto_nbr, 4))
	            .push ('~').push (editKey (ctl.reg_nbr, 3))
	            .push ('~').push (editNum (ctl.ckr_nbr, 3))
	            .push ('~').push (editNum(20000000 + ctl.date, 8))
	            .push(editNum(ctl.time, 6));
	      // push the constant "W" and the sequence number
	      tcpio.push ("~W~" + lSEQ.getSeqNo());
			tcpio.push (Struc.lcs_postfix); tr_lcs_length = tcpio.dataLen();
		}catch (Exception e){
			ErrorLog(e);
		}
		ErrorLog(tcpio.phptoString());
		if (tcpio.SendReceive () < LCS_SUCCESS)
			return returnVal;
		if (trrl.lcr != '0')
			tr_lcs_customer = 0;
		String response = tcpio.pb.toString ();
		if(response.startsWith("S:"))
			response = response.substring(2);
		ErrorLog (response);
		String[] x = MigEFT.Split(response,'~');
		setCustomerNumber(x[3]);
		String msg = GdCusto.fillInfoOfMNXXResponse(tcpio.pb, true);
		if(!msg.equals("")){
			input.num=0;
			panel.Popup_Display(msg);
		}
		return x[3];
    }
    
    public static void setCustomerNumber(String num){
    	// A null or empty number leaves the current customer_num unchanged.
    	if(num == null || num.equals("")){
    		ErrorLog("setCustomerNumber not setted");
    		return;
    	}
    	if(encrypted)
    		customer_num = v2v(num);
    	else
    		customer_num = num;
    }
    
    public void clearCustomerInfo(){
		input.init (0, 20, 0, 0);
		tra.number = customer_num = "";  tra.BravaCardCode = 0;
		shoppingCodeCusSaleStarted = false; 
    }
}
