/*
 * Identifies customers and runs customer-specific register actions: a card number is checked,
 * resolved from the local CLU file or by tilde-separated exchanges with the LCS server over the
 * shared tcpio buffer, then printed and written to IDC and transaction records. Percent and amount
 * discounts (action3, action4) end in dsc_line, which books the line and spreads it over the tax
 * rates. Invoice slips gather eleven customer fields into the static slipInformations array
 * through handleSlipInformation, getLcsData and dialogs. Online refunds build and parse their own
 * messages into onlineRefund. State is static and shared, so later steps read what earlier ones
 * left, above all tcpio.pb.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.util.Vector;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Customer lookup, discount line and loyalty server actions.
 */
class GdCusto extends Action
{
	/**
	 * Outcome of the last getLcsData or getLcsDataMMINFO call: each resets it to 0 and ends at 1
	 * when slip fields were filled or -2 when the lookup failed. handleSlipInformation also sets
	 * it directly. It and autoInfoProcess branch on it right after a lookup, so it must be read
	 * before the next one overwrites it.
	 */
	private static int LCSStatus = 0;
	private static final int LCS_ERROR = -2;
	/**
	 * SendReceive results below this value count as no reply in both LCS__AskCustomerInfo
	 * overloads, which then return an empty string.
	 */
	private static final int LCS_SUCCESS = 1;
	private static final int INSUFFICIENT_DATA = 2; 
	/**
	 * Spec of the latest action1 call. It is stored before any guard can reject the call, so it
	 * holds even for refused attempts.
	 */
	public static int actionSpec = 0;
 
   /**
    * Loads the referenced CLU record, copying the requested data into "cus" fields.
    * @param custString customer number to look up.
    * @param dataShare record type (1 = base data, 2 = address, 3 = name2 / table).
    * @return 0 or error code.
    */
    static int src_clu (String custString, int dataShare) {
      // Record key: the letter C, the record type digit and the customer number fitted to 14
      // characters by editTxt. Types 1, 2 and 3 of one customer are therefore separate records.
      String keyStr =  "C" + dataShare + editTxt (custString, 14);
      // lCLU info of customer is returned into cus vars.
      if (lCLU.find (keyStr, -1) < 1) {
          if (ctl.lan > 2) return 7; // Limited client can't pull info !
          int type = lCLU.find (keyStr, 0);
          // Second search result: negative gives 16, zero gives 7, and a positive result falls
          // through to reading the record.
          if (type < 1) return (type < 0) ? 16 : 7;
      } // trap because of the possibility of having corrupted data

      try {
        // Skips the fixed-size key part so the scans below start at the record payload.
        lCLU.skip (lCLU.fixSize);
        if (dataShare == 1) {
            // Base record layout after the key: seven numeric fields of widths 2, 2, 4, 4, 4, 8
            // and 8 (32 digits in all), then a 30-character name.
            cus.spec = lCLU.scanNum(2);
            cus.branch = lCLU.scanNum(2) ;
            cus.rate = lCLU.scanNum(4);
            cus.dscnt = lCLU.scanNum(4);
            cus.extra = lCLU.scanNum(4);
            cus.limchk = lCLU.scanNum(8);
            cus.limcha = lCLU.scanNum(8);
            cus.name = lCLU.scan(30);
        } else {
            // Types 2 and 3 skip a 2-character prefix and then read two 30-character text fields
            // each. Any other type reads nothing and still returns 0.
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
      // nbr walks the 32 slots of msr_20spec from the last down to the first. The first non-null
      // rule that matches wins and ends the loop.
      int nbr = 32;
      // Rules are applied only for input.key 19789; other keys go straight to the length check.
      if (input.key == 19789) {
          while (nbr > 0) {
              String msr = editTxt (input.pb, 20);
              String rule = msr_20spec[--nbr];
              if (rule == null) continue;
              int ind;
              for (ind = 0; ind < 20; ind++) {
                  char c = rule.charAt (ind);
                  // A position fails when the characters differ and either the rule has a space or
                  // a digit there, or the input has a space. A rule letter therefore matches any
                  // non-space input character: a rule starting "12AB" accepts input starting
                  // "12x9" but not "13x9" or "12 9".
                  if (msr.charAt (ind) != c && (c == ' ' || msr.charAt (ind) == ' ' || Character.isDigit (c))) break;
              }
              // A break before position 20 means the rule did not match, so the next slot is
              // tried.
              if (ind < 20) continue;
              // After a full match ind is 20, so copying starts input.num positions before the end
              // and only the last input.num characters of the 20 are considered.
              ind -= input.num;
              // keep the positions marked by letters, 'Z' drops leading zeros
              for (; ind < 20; ind++) {
                  char c = rule.charAt (ind);
                  // Positions under a rule character at or above ':' (the letters) are kept. Under
                  // 'Z' a '0' is dropped while input.index is still 0, so a rule tail "ZZZAA" over
                  // "00712" keeps "712".
                  if (c >= ':' && (c != 'Z' || input.index != 0 || msr.charAt (ind) != '0'))
                      input.push (msr.charAt (ind));
              }
              // No kept characters at all is reported as 3.
              if (input.index < 1) return 3;
              // The kept characters replace the whole input buffer before the length check.
              input.reset (input.toString (0, input.index));
              break;
          }
      }
      // More than 16 digits is rejected with 2 before ean_reduce runs.
      if (input.num > 16) return 2;
      int sts;
      // ean_reduce with type 'C' and the caller's maximum (16 from action0, 12 on the local
      // customer path of action1) makes the final reduction. Its positive status is passed back.
      if ((sts = ean_reduce ('C', max)) > 0) return sts;
      return 0;
    }

	/**
	 * Eleven slip fields: tax number, tax office, four name lines and five address lines.
	 * handleSlipInformation and autoInfoProcess replace the whole array, so a reference kept to an
	 * older array does not see later values.
	 */
	static SlipInformation[] slipInformations = createSlipInfoObject();
	
	/**
	 * Opens a special data file, copying it from the server when it is missing locally.
	 * @param io file i/o to open.
	 * @param id base name of the file.
	 */
    void spc_open(BinIo io, String id) {
      // Local name the server copy is written to, so a fetched shopper file is opened under this
      // name rather than its own id.
      String data = "LAST_CIN.TMP";
      // The server folder comes from the SPC system property and defaults to "spc".
      String path = System.getProperty("SPC","spc");
      // id gains the .DAT suffix here and is reused in the copy path. For example, "12345" first
      // tries to open "12345.DAT" under "spc".
      io.open("spc", id += ".DAT", 0);
      if (io.file != null) return;
      // No copy is made on a limited client or for the group file lCGR; the file simply stays
      // closed.
      if (ctl.lan > 2 || io == lCGR) return;
      // path + '\\' + id builds the server path with a backslash separator, for example
      // "spc\12345.DAT".
      int st = netio.copyF2f(path += '\\'+id, data, false);
      // A positive copy status is shown as an error, and zero opens the local temporary copy. A
      // negative status leaves the file closed.
      if (st > 0) panel.clearLink(Mnemo.getInfo(st),2);
      else if (st == 0) io.open(null, data, 0);
    }
	


    /**
     * Set after a virtual-sale barcode discount so that dsc_line prints tempCheckValue as an extra
     * '#' line once the discount line is booked. Both are cleared there.
     */
    static boolean tempCheckFlag = false;
    static String tempCheckValue = "";
    
    /**
     * Shorthand for options 1 and 2, which take their counts and amounts from itm instead.
     */
    static void idcTagProcessForCheck(int option){
    	idcTagProcessForCheck(option, 0, 0, 0);
    }
    
    /**
     * Writes IDC records for a discount tied to the barcode in checkBarcodeForVirtualSale or, for
     * other options, to the current item. Option 1 writes the 'D' record, and option 2 writes the
     * 'c' record and fills the print line. Any other option writes 'T' and 'c' records with the
     * given counts.
     */
    static void idcTagProcessForCheck(int option,int items, long total, int codeVal){
    	try{
    		int code = 0;
        	// Character 36 of the barcode selects the record code: "0" gives 7, "1" gives 8,
        	// anything else 0. A barcode shorter than 37 characters throws here and lands in the
        	// catch below.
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
			// Option 2 only fills prtLine; dsc_line books it afterwards to the chosen station.
			prtLine.init ("TUTAR iND.")
			.upto (40, editMoney (0, itm.dsc));
	        Itmdc.IDC_write ('c',
	                code,
	                0,
		        	checkBarcodeForVirtualSale,
		    	  itm.cnt,	
		    	  itm.dsc);

	    	// Builds a 19-character reference from barcode characters 1-2, 17-24 and 8-16, in that
	    	// order. It then clears the barcode and the flags so the same barcode cannot discount
	    	// twice.
	    	tempCheckValue = checkBarcodeForVirtualSale.substring(1, 3) + checkBarcodeForVirtualSale.substring(17,25) + checkBarcodeForVirtualSale.substring(8,17);
	    	checkBarcodeForVirtualSale = "";
	    	tr_dsc_auto = 0;
	    	usableCheckForVirtualSale = false;
	    	tempCheckFlag = true;
    	}else
    	{
    		// Other options record the item total ('T' with codeVal and itm.amt) and the barcode
    		// reference ('c' with itm.number), then clear tr_dsc_auto. Nothing is printed.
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
    		// Any failure, such as a short barcode, drops the pending automatic discount and the
    		// barcode so they are not retried.
    		tr_dsc_auto = 0;
    		checkBarcodeForVirtualSale = "";
    		usableCheckForVirtualSale = false;
    	}
    }
    
	/**
	 * Books a discount already placed in itm.dsc (negative for a sale) under key code sc. It shows
	 * or prints the discount, updates CMOS and register totals, and writes the IDC records chosen
	 * by tr_dsc_auto and the virtual-sale flags. It then spreads the amount over the tax rates and
	 * rebalances the transaction, finishing it when the balance reaches 0.
	 */
	int dsc_line (int sc) {
      // ind is reassigned as the tax-rate loop counter further down.
      int ind = itm.spf3 - 1;
      // credit keeps the full discount because itm.dsc is consumed by the tax-spreading loop, and
      // Promo.updateTotals needs the original.
      long credit = itm.dsc;
      // Cheque discount: writes the 'C' record and, for an automatic cheque discount on an
      // uncontrolled cheque, reports it as used. It then writes the 'd' record with the cheque
      // number.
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
      // The unit count takes the opposite sign of the discount, so the records written below
      // follow the negative-unit convention.
      itm.cnt = -signOf (itm.dsc); // store neg.units
      // CMOS totals change only outside slip mode and in mode 0. itm.dsc is negative for a sale,
      // so subtracting it raises both totals.
      if (tra.slip == 0 && ctl.mode == 0) {
  		CMOSRecord.DiscountTotal = CMOSRecord.DiscountTotal - itm.dsc;
  		CMOSRecord.TempTotal03 = CMOSRecord.TempTotal03 - itm.dsc;}
      accumReg(4,sc,itm.cnt,itm.dsc);
      // Percent discounts (itm.rate set by action3) carry the formatted rate as their promo number
      // into the 'D' record and the print line.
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

      // Print line choice: cheque discounts book their own line at once and clear the cheque
      // state. The other branches only build prtLine, by discount type (virtual sale, tr_dsc_auto
      // 7, 4, 128, 3 or 28, 2, 1) or by key code, and prtLine is booked after the chain.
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
        // Types 7 and 4 reset tr_dsc_auto as soon as their line is built. Type 128 keeps it for
        // the extra lines printed after booking.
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
        	  // Type 1 names the tender when it has a name, prefixing '#' only when a promo number
        	  // exists. Otherwise it falls back to the register text.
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
        	// Key codes 6 and 8 put the promo number before the register text. Other codes print
        	// the text with the promo number ending at column 25.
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
      // Without a fiscal printer manager the line goes to station 3. With one, it goes to station
      // 1 after the adjustment is sent.
      int station = 3;
		if (fpManager != null)
		{
			// Strips the first character and cuts at the last '*', or at 33 when there is none, so
			// a line " ABC*" becomes "ABC".
			String strDiscountText = prtLine.toString ();
			strDiscountText = strDiscountText.substring(1, strDiscountText.lastIndexOf("*")>-1?
					strDiscountText.lastIndexOf("*"):33);
			// The fiscal printer receives the negated discount, so a sale discount of -500 is sent
			// as 500.
			fpManager.PrintRecSubTotalAdjustment (-itm.dsc, strDiscountText, (byte) 36);
			ykbpos.itemDiscount (itm.text, strDiscountText, itm.dsc);
			station = 1;
		}
      prtLine
              .book(station);

	try {
		//code for virtual sale
		if (tempCheckFlag) {
			// Prints the reference saved by idcTagProcessForCheck option 2 after the discount
			// line, then clears it. A failure only clears the barcode.
			prtLine.init ("#" + tempCheckValue).book (3);
			tempCheckValue = "";
			tempCheckFlag = false;
		}
	}catch(Exception e) {
		checkBarcodeForVirtualSale = "";
	}
    // Type 128 also prints the promo number and writes the 'c' record with the current code128
    // barcode, then clears tr_dsc_auto.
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
        tr_dsc_auto = 0;
	}	
     try {
         // Types 28 and 3 print the item text in parentheses as a second line.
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
      // The discount is scaled by 10000, divided by the pre-discount amount and reduced by roundBy
      // with 10, giving tenths of a percent: -500 on 10000 gives -50.
      itm.dec = (int)roundBy (itm.dsc*10000/tra.amt, 10);
      long totalDsc = itm.dsc;
      // tra.amt takes the discount before the loop, so tra.amt - totalDsc inside the loop is the
      // pre-discount amount again.
      tra.amt += itm.dsc;

      // Each tax rate with a register entry (group 7, code 11 plus the rate index) and a non-zero
      // total gets a share proportional to that total. itm.dsc keeps what is left and itm.tnd the
      // last rate served. For example, -1000 over totals of 6000 and 4000 in a 10000 sale books
      // -600, then -400, leaving 0.
      for (ind = 0; ind < vat.length; ++ind) {   // spread the discount over all tax rates
          int rec = 0;
          if ((rec = reg.find(7, (11 + ind))) < 1)	  continue;	// no entry for code
          Sales sls = reg.sales[rec-1][0];
          if (sls.total != 0) {
              // The share is scaled by 100000 before the division and reduced by 10 and then by
              // 10000 below, which rounds it to whole units.
              long dsc = (long)(100000d * totalDsc * sls.total / (tra.amt - totalDsc));
              dsc = roundBy (-dsc, 10);
              itm.amt = -roundBy(dsc, 10000);
              accumTax(10,ind,0,itm.amt);
              itm.dsc = itm.dsc -itm.amt;
              itm.tnd = ind;
          }
          }
      // The rounding remainder goes to the last rate that received a share. When no rate had a
      // total, it goes to itm.tnd unchanged.
      accumTax (10, itm.tnd, 0, itm.dsc); // remaining cents

      Promo.updateTotals (credit); // update totals
      GdTrans.tra_balance();
      // A balance of exactly 0 finishes the transaction as paid, with event 70 next.
      if (tra.bal == 0L) {
          event.nxt = 70;	// Total reached 0, consider it as paid
          return GdTrans.tra_finish();
      }

      // Key codes above 6 show the total. The customer display always shows the remaining amount.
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
      // Spec 0 only prepares the display and the bitmap name for number entry.
      if (sc == 0) {
          dspLine.init (' '); dspBmap = "NBR_0000";
          return 0;
      }
      // check numbers entered into this field
      int stat0 = chk_cusspc(16); if (stat0 > 0) return stat0;
      itm.number = input.pb;
      // Starts the transaction header if this is its first entry.
      if (!tra.isActive()) GdRegis.set_tra_top();
      prtLine
          .init (Mnemo.getText(sc))
          .onto (20, itm.number) ;
      prtLine.book (3);
      dspLine
          .init (Mnemo.getText(sc))
          .upto (20, " "+itm.number);

      // Writes a 'P' record with the key code taken from tra.spf1, after which the item is
      // cleared.
      Itmdc.IDC_write ('P',
                         sc_value(tra.spf1),
                          2,
                        itm.number,
                         0,
                         0L);

      return GdTrans.itm_clear();
    }
    
    /**
     * Sends a phone-based query, where holder names the message and transCode carries the number.
     * It returns the 16-character card number from reply field 1, or "" on no reply or any other
     * length. The reply also sets the customer number and the fillInfoOfMNXXResponse fields, and
     * its message is shown.
     */
    public static String LCS__AskCustomerInfo(String transCode, String holder){
    	String returnVal = "";
    	int tempSwitch = tr_lcs_customer;
    	szVerdeBonusMessage = "";
		try{
			// Non-HTTP mode prefixes the message with "S:". tr_lcs_length is set to the header
			// length and later replaced with the full data length.
			tcpio.init(' ').push(Struc.lcs_http?holder + "~" : "S:"+holder + "~");
	      if (Struc.lcs_http) tr_lcs_length = 5; else tr_lcs_length = 7;
	      tcpio.push (transCode);
	      // The request carries store (4 digits), register (3) and cashier (3), then 20000000 +
	      // ctl.date as 8 digits followed directly by the time as 6 digits.
	      tcpio.push ('~').push (editNum (ctl.sto_nbr, 4))
	            .push ('~').push (editKey (ctl.reg_nbr, 3))
	            .push ('~').push (editNum (ctl.ckr_nbr, 3))
	            .push ('~').push (editNum(20000000 + ctl.date, 8))
	            .push(editNum(ctl.time, 6));

			tcpio.push (Struc.lcs_postfix).push ("~"); tr_lcs_length = tcpio.dataLen();
		}catch (Exception e){
			ErrorLog(e);
		}
		ErrorLog("[REQ] [" + holder + "] : " + tcpio.phptoString());
		if (tcpio.SendReceive () < LCS_SUCCESS)
			return returnVal;
		// Any trrl.lcr other than '0' clears tr_lcs_customer after a reply.
		if (trrl.lcr != '0')
			tr_lcs_customer = 0;
		String response = tcpio.pb.toString ();
		// The reply may carry the same "S:" prefix, which is stripped before splitting.
		if(response.startsWith("S:"))
			response = response.substring(2);
		String[] x = MigEFT.Split(response,'~');
		// Field 1 is stored as the customer number even when it is not 16 characters long;
		// setCustomerNumber ignores null or empty values.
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
		x[1] = temp;
		// fillInfoOfMNXXResponse reads the unstripped tcpio.pb, filling customer fields and
		// returning the screen message.
		String msg = GdCusto.fillInfoOfMNXXResponse(tcpio.pb, true);
		if(!msg.equals("")){
			input.num=0;
			panel.Popup_Display(msg);
		}
		
		if( x[1] != null && x[1].length()==16){
			returnVal = x[1];			
		}
		return returnVal;
    }
    
    /**
     * Sends an MN01 request for the two values from the device. The first is left-filled with '0'
     * to 11 characters, so "12345" becomes "00000012345". Reply field 3 is returned unchecked, and
     * action1 spec 5 rejects results shorter than 15.
     */
    public static String LCS__AskCustomerInfo(String[] proxyMessageInfos){
    	String returnVal = "";
    	int tempSwitch = tr_lcs_customer;
    	szVerdeBonusMessage = "";
		try{
			tcpio.init(' ').push(Struc.lcs_http?"MN01~" : "S:MN01~");
	      if (Struc.lcs_http) tr_lcs_length = 5; else tr_lcs_length = 7;
	      tcpio.push (leftFill(proxyMessageInfos[0], 11, '0'));
	      tcpio.push ('~').push (proxyMessageInfos[1])
	            .push ('~').push (editNum (ctl.sto_nbr, 4))
	            .push ('~').push (editKey (ctl.reg_nbr, 3))
	            .push ('~').push (editNum (ctl.ckr_nbr, 3))
	            .push ('~').push (editNum(20000000 + ctl.date, 8))
	            .push(editNum(ctl.time, 6));
	      // push the constant "W" and the sequence number
	      tcpio.push ("~W~" + lSEQ.getSeqNo());
			// tr_lcs_length ends as the full data length; in this format no '~' follows the
			// postfix.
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
		// In this reply field 3 holds the card number, unlike field 1 in the other overload.
		setCustomerNumber(x[3]);
		String msg = GdCusto.fillInfoOfMNXXResponse(tcpio.pb, true);
		if(!msg.equals("")){
			input.num=0;
			panel.Popup_Display(msg);
		}
		return x[3];
    }
    
    /**
     * Null or empty numbers only log and leave customer_num unchanged. With encryption on, the
     * stored value is v2v of the number.
     */
    public static void setCustomerNumber(String num){
    	if(num == null || num.equals("")){
    		ErrorLog("setCustomerNumber not setted");
    		return;
    	}
    	if(encrypted)
    		customer_num = v2v(num);
    	else
    		customer_num = num;
    }
    
    /**
     * Clears the current customer from the transaction: input goes back to a 20-character field,
     * the transaction and customer numbers are emptied and the card code becomes 0.
     */
    public void clearCustomerInfo(){
		input.init (0, 20, 0, 0);
		tra.number = customer_num = "";  tra.BravaCardCode = 0;
		shoppingCodeCusSaleStarted = false; 
    }


	/**
	 * Starts a customer sale from a card or an alternative identifier. Specs 100, 112, 113 and
	 * 118, under their activity conditions, run side card actions and return at once. The rest
	 * pass guards and obtain a card number through dialogs, LCS queries, face detection, hopi or
	 * phone flows. Then either the local CLU path (trrl.lcr '0') or numeric, BIN and LCS checks,
	 * printing and IDC writing follow. Returns 0 on success or an error code; 99 carries a message
	 * set through Mnemo.setInfo.
	 */
	@Override
	int action1(final int spec)
	{
		// Reader input is disabled for the whole action.
		RdrIo.setEnabled = false;
		ErrorLog("Customer Card Action1 Started !");

		final int exTraCode;
		String cusInfo = null;
		String customerCardNumber = "";

		// Spec 100 only takes this branch while isCustomerSaleActive. Otherwise it falls through
		// to face-detection matching further down.
		if (AsisCardLoading.isCustomerSaleActive && spec == 100)
		{
			asisCardLoading.combineMoneyClubAndAsisCard();
			asisCardLoading.ClearFieldsPermanent();
			dspLine.init("").show(1);
			try
			{
				// Each side branch acknowledges the terminal with SendAck(4) and clears the track
				// data before returning 0. A failed acknowledgement is only logged.
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			MigEFT.ClearTrackData();
			return 0;
		}
		else if (spec == 112)
		{
			SocialCard.combineMoneyClubAndSocialCard();
			SocialCard.ClearFieldsPermanent();
			dspLine.init("").show(1);
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			MigEFT.ClearTrackData();
			return 0;
		}
		else if (spec == 113)
		{

			SocialCard.cardBalanceProcess();

			dspLine.init("").show(1);
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			MigEFT.ClearTrackData();
			return 0;
		}
		else if (spec == 118)
		{
			// Spec 118 with the feature off shows the disabled notice instead.
			if (!asisCardLoading.isActive)
			{
				asisCardLoading.disabledInfo();
				MigEFT.ClearTrackData();
				return 0;
			}

			asisCardLoading.cardBalanceProcess();
			dspLine.init("").show(1);
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			MigEFT.ClearTrackData();
			return 0;
		}

		// True when the number came from key 19789 or 19948. checkCardScannedType uses it to tell
		// scanned cards from sticker or other input.
		final boolean CardScannedType = (input.key == 19789) || (input.key == 19948);

		// Both values are set before the guards, so they stay set when the call is rejected below.
		iscustomerSalesStarted = true;
		actionSpec = spec;
		boolean isPhoneNumberSelected = false;

		isPhoneNumberEntered = false;

		// Each guard returns before the customer data below is touched.
		if (NewShoppingOption.ProcessOK())
		{
			ErrorLog("Bu Adimda Manuel Musteri Satisi Baslatilamaz !!!");
			return 5;
		}
		if (onlineRefundflag && onlineRefund.cusStartControl)
		{
			ErrorLog("Online Iade - Lcs Mesajinda Kart Bilgisi Geldigi Icin Musteri Karti Girisi Engellendi");
			return 5;
		}

		// Original transaction code. It is restored when a different card is refused after a
		// paired hopiCardNumberReceived, under SpecState 6 or 9 with spec 0.
		exTraCode = tra.code;

		if (hopiCardUsed && spec == 102)
		{
			ErrorLog("Hopi Musteri Karti Bir Kez Daha Gecirilmeye Calisildi !!!");
			return 5;
		}

		// Once a customer sale is running, only spec 102 may add its card. hopiAfterCustSls prints
		// that card, and the fiscal document is then aborted and recalled with the masked number.
		if (isStartedCustomerSale)
		{
			if (spec != 102)
			{
				ErrorLog("Musteri Karti Bir Kez Daha Gecirilmeye Calisildi !!!");
				return 5;
			}

			final int returnHopi = hopiAfterCustSls();

			if (returnHopi == 0)
				CFiscal_2.abortAndRecallDocument(spec, maskCusNum(hopiCardNumberReceived));

			return returnHopi;
		}

		if (isBulkOrderButtonActive || canContinueBulkOrderProcess)
		{
			ErrorLog("Toptan Satis Secenegi Aktif Durumdayken Musteri Satisi Baslatilmaya Calisildi !!!");
			return 7;
		}
		// onlySlip requires slip mode, otherwise 72 is returned. Cards mid-sale need
		// customerCardDuringTra or startOfSales; otherwise the call fails with message 99 and card
		// code 0.
		if (onlySlip && tra.slip == 0)
			return 72;
		else if (!customerCardDuringTra && !startOfSales)
		{
			Mnemo.setInfo(99, "SATIŞ ESNASINDA\n MÜŞTERİ KARTI\n GEÇİREMEZSİNİZ !!!");
			tra.BravaCardCode = 0;
			return 99;
		}

		// Clears message buffers and flags from earlier attempts before the spec-specific flows
		// below fill them.
		resetNewCustomerSalesValues();

		// Spec 111: the card service decides. On failure the previous display text is restored and
		// 99 returned; on success its card number replaces input.pb.
		if (spec == 111)
		{
			final String msg = dspLine.toString();
			final boolean ret = SocialCard.isCustomer();
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			if (!ret)
			{
				dspLine.init(msg).show(1);
				return 99;
			}

			dspLine.init("").show(1);

			input.pb = SocialCardProcesses.cardNo;
			isIbbCardUsed = true;
		}

		// The first scanned-type check only validates. The second call, after the manual-entry
		// guard, also sets the card code.
		int controlOK = checkCardScannedType(false, CardScannedType);

		if (controlOK != 0)
			return controlOK;

		// Spec 116 starts the MoneyPay sale steps. If they fail, its values are cleared and its
		// result returned.
		if (MoneyPay.isCusSaleActive() && spec == 116)
			if (!MoneyPay.startCusSaleProcesses())
				return MoneyPay.clearCusSaleValues();

		// Spec 102 asks for the card number and queries the server. On success input.pb holds the
		// received number.
		if (spec == 102)
		{
			final int result = hopiOperations();
			if (result != 0)
				return result;
		}

		// Spec 104 is refused during catalog-with-void. Otherwise the phone and password flow
		// fills input.pb, and -1 returns 99 with the message already set.
		if (spec == 104)
		{
			if ((tr_tra_catalog != 0) && (tr_tra_void != 0))
				return 7;

			final int answer = processWithTelNoAndPass();

			dspLine.init("").show(1);

			if (answer == -1)
				return 99;
			else
				isPhoneNumberSelected = true;
		}

		// Spec 100 matches a card to the face detection system and returns without starting a
		// sale.
		if (spec == 100)
		{
			dspLine.init("MÜŞTERİ EŞLEŞTİRME").show(1);
			final int answer = matchCustomerOnFaceDetection();
			dspLine.init("").show(1);
			CustomerSaleWithStickerCard = false;
			return answer;
		}

		// Spec 101 takes the card number either from the card service, when that sale type is
		// active, or from the MN07 face detection query, which must yield 16 characters.
		if (AsisCardLoading.isCustomerSaleActive && spec == 101)
		{
			final String msg = dspLine.toString();
			final boolean ret = asisCardLoading.isCustomer();
			try
			{
				ykbpos.SendAck(4);
			}
			catch (final Exception e)
			{
				ErrorLog(e);
			}

			if (!ret)
			{
				dspLine.init(msg).show(1);
				return 99;
			}

			dspLine.init("").show(1);
			input.pb = AsisCardLoading.cardNo;
			isAsisCardUsed = true;
		}
		else if (spec == 101)
		{
			ErrorLog("Yuz Tanima Sistemi ile Musteri Satisi Baslatildi...");
			input.pb = checkCustomerLCSMessage();
			if (input.pb.equals("") || input.pb.length() != 16)
			{
				// A reply without a card may still carry a screen message, which is shown before 5
				// is returned.
				if (messageCustomerOnFaceDet.length() > 0)
				{
					String MsgCustomer = "";
					MsgCustomer = fillInfoOfMNXXResponse(messageCustomerOnFaceDet, false);

					if (MsgCustomer.length() > 0)
						panel.Popup_Display(MsgCustomer);
				}

				ErrorLog("Yuz Tanima - Musteri Satisi Sonlandirilacak... Musteri Bilgileri Gelmedi...");
				return 5;
			}
			else
				ErrorLog("Yuz Tanima Sistemi ile Musteri Satisi Devam Ediyor...");
		}

		// 16-character numbers are logged as the first 6 characters, six asterisks and the last 4.
		String maskedCardNumber = input.pb;
		int lMaskedCardNumber = maskedCardNumber.length();

		if (lMaskedCardNumber == 16)
		{
			maskedCardNumber = maskedCardNumber.substring(0, 6) + "******" + maskedCardNumber.substring(12, 16);
			ErrorLog("Okutulan Kart No : " + maskedCardNumber);
		}

		String CUSmsg = new String();
		// Kept so input.pb can be restored after the password dialog, which overwrites it.
		final String tempInputPb = input.pb;

		String CusPassword = "";

		// A space (char 32) anywhere in the number rejects it with 5.
		if (input.pb.indexOf(32) >= 0)
		{
			MigEFT.ClearTrackData();
			ErrorLog("KARTNO BOŞLUK İÇERİYOR");
			return 5;
		}

		ykbpos.StopListening();

		// Spec 41, phone number entry: each round waits about a second (10 x 100 ms), reopens the
		// dialog and reads a key.
		if (spec == 41)
		{
			String telNo = "";

			input.reset("");
			input.init(0, 16, 0, 0);
			CardNoDlg cusdlg = new CardNoDlg("Tel no");
			while (true)
			{
				for (int k = 0; k < 10; k++)
				{
					try
					{
						Thread.sleep(100);
					}
					catch (final Exception e)
					{}
				}
				cusdlg = new CardNoDlg();

				cusdlg.panel.display(1, LinIo.rightFill("TEL NO GiRiNiZ", 20, ' '));
				cusdlg.setInformation("örnek : 05551234567");
				input.reset("");
				input.init(0, 16, 0, 0);
				cusdlg.block = true;
				cusdlg.show("");
				// other keys just show the dialog again
				if ((input.key == 11) || (input.key == 13) || (input.key == 27)
						|| (input.key == 19532)
						|| (input.key == 19789)
						|| (input.key == 20303))
				{
					// A number is accepted only with key 13, exactly 11 characters and a leading
					// "05". The MN05 query is retried while the operator answers 2 to the LCS
					// error prompt.
					if ((input.key == 13) && (input.pb.length() == 11) && input.pb.startsWith("05"))
					{
						ErrorLog("Kartsiz Alisveris - Telefon Numarasi : " + input.pb);
						telNo = input.pb;
						while (true)
						{
							int linkResult;

							input.pb = "";
							input.pb = LCS__AskCustomerInfo(telNo, "MN05");

							// PR_ERR, set by the reply's point parsing, aborts the sale with the
							// pairing message.
							if (PR_ERR)
							{
								resetNewCustomerSalesValues();
								Mnemo.setInfo(99, getCusSlsErrMsg());
								return 99;
							}

							if (!input.pb.equals(""))
								break;

							linkResult = panel.clearLink("LCS HATASI,TEKRAR DENE", 3);

							if (linkResult != 2)
								break;
						}

						// An empty result returns 23, and any length other than 16 returns 76. The
						// outer loop ends only on success or cancel.
						cus.telNo = telNo;

						if (input.pb.equals(""))
							return 23;
						else if (input.pb.length() != 16)
							return 76;
						break;
					}
					else if (input.key == 27)
					{
						Mnemo.setInfo(99, "iSLEM iPTAL EDiLDi");
						return 99;
					}
					else
						panel.clearLink("HATALI TEL NO", 1);
				}
			}
			telephoneNumberUsed = true;
			isPhoneNumberSelected = true;
		}
		// Fresh BIN holder for this card, read by maskCusNum and the BIN check.
		trbc_bin = new tr_bc();
		cusInfo = input.pb;

		// SpecState 6 requires a password of 8 to 16 characters after a scanned card, or after
		// manual input when customerCardManuelInput is set. Key 11 and failed checks ask again.
		// Key 27, or an empty entry with key 13, returns 5.
		if (SpecState == 6)
			if (!customerCardManuelInput && (input.key != 19789) && (input.key != 19948) && (input.key != 20303))
				return 7;
			else
			{
				do
				{
					gui.display(1, "ŞİFRE               ");
					try
					{
						PasswordDlg dlg;

						do
						{
							input.reset("");
							CusPassword = "";
							Thread.sleep(700);
							input.init(0, 20, 0, 0);
							dlg = new PasswordDlg(">SiFREYi GiRiNiZ", 40);
							dlg.show("");
							// Keys 11 and 13 leave the dialog loop at once, and keys 27, 19532,
							// 19789 and 20303 leave it through the loop condition. Other keys
							// reopen it.
							if ((input.key == 11) || (input.key == 13))
								break;
						}
						while ((input.key != 27) && (input.key != 19532) && (input.key != 19789) && (input.key != 20303));
						dlg.dispose();

						String temp = input.pb.toString();
						if ((input.key == 13) && (temp.length() == 0))
							return 5;
						else if (input.key == 11)
						{
							input.prompt = " ";
							// continue in this do-while re-tests the constant true condition, so
							// the password is asked again.
							continue;
						}
						else if (input.key == 27)
							return 5;
						else
						{
							CusPassword = input.pb.toString();

							if (CusPassword.length() == 0)
							{
								panel.clearLink("LUTFEN ŞİFRE ALANINI DOLDURUNUZ", 1);
								continue;
							}

							if (CusPassword.length() < 8)
							{
								panel.clearLink("ŞİFRE 8 HANEDEN AZ OLAMAZ", 1);
								continue;
							}

							if (CusPassword.length() > 16)
							{
								panel.clearLink("ŞİFRE 16 HANEDEN ÇOK OLMAMALIDIR", 1);
								continue;
							}

							if (input.key == 11)
								return 5;
							else
								break;
						}
					}
					catch (final Exception IOEx)
					{
						ErrorLog(IOEx);
						return 5;
					}

				}
				while (true);
			}

		DevIo.setEnabled(false);

		// input.pb is restored for every spec except 41, where it already holds the card number
		// from the MN05 reply.
		if (spec != 41)
			input.pb = tempInputPb;

		// SpecState 6 and 9 mark the transaction as a customer sale with code 4.
		if (SpecState == 6 || SpecState == 9)
			tra.code = 4;

		// trrl.lcr '0' selects the local CLU path, and every path inside this block returns.
		if (trrl.lcr == '0')
		{
			int sts;

			if ((sts = chk_cusspc(12)) > 0)
				return sts;

			String s = input.pb;

			// For code 3, the last 8 digits (or fewer) are compared with the cashier's personnel
			// number, and equal numbers are refused with 39.
			if (tra.code == 3)
			{
				if (input.num > 8)
					s = s.substring(input.num - 8, input.num);
				lCTL.read(ctl.ckr, -1);
				if (lCTL.pers == Integer.parseInt(s))
					return 39;
			}

			// Loads the register record for the tra.spf2 key so its flags (tflg) and rate apply
			// below.
			final int rec = reg.find(3, sc_value(tra.spf2));
			lREG.read(rec, -1);
			cus.number = input.pb;

			if (lCLU.getSize() > 0)
			{
				// A base record that is not found fails the call, unless register flag 32 is set
				// and the operator confirms message 40 (clearLink returns 2 or more).
				if ((sts = src_clu(cus.number, 1)) > 0)
				{
					if ((lREG.tflg & 32) == 0)
						return sts;

					if (panel.clearLink(Mnemo.getInfo(40), 3) < 2)
						return sts;
				}
				else
				{
					// Branch values 3 to 9 are shown with the number on the operator line and
					// refused with 25.
					if ((cus.branch > 2) && (cus.branch < 10))
					{
						oplLine.init('*').onto(2, editNum(cus.branch, 2)).upto(20, cus.number).show(2);
						return 25;
					}

					// Address records that are not found leave 30 dots, and a name2 record that is
					// not found leaves an empty string; only the base record is required.
					if (src_clu(cus.number, 2) > 0)
						cus.city = cus.adrs = leftFill("", 30, '.');

					if (src_clu(cus.number, 3) > 0)
						cus.nam2 = "";

					// tra.stat 2 marks the customer as found in the CLU file. Later steps then use
					// the customer's rate and print the address block.
					tra.stat = 2;
				}
			}
			tra.number = cus.number;
			if (!tra.isActive())
				GdRegis.set_tra_top();

			s = Mnemo.getText((tra.code == 3) ? 7 : 8);
			dspLine.init(s).upto(20, tra.number);

			prtLine.init(' ').book(2);
			prtLine.init(s).onto(20, tra.number).book(3);

			if (cus.branch > 0)
				prtLine.init(Mnemo.getText(54)).onto(20, editNum(cus.spec, 2) + '/' + editNum(cus.branch, 2)).book(2);

			if (tra.spf2 > 0) // get promotion rate, if any ...
			{
				// The customer's rate wins when the customer was found, otherwise the register's
				// rate applies. A zero rate cancels the promotion key. For a non-zero rate,
				// register flag 64 jumps to the alternate event and shows the rate.
				tra.rate = (tra.stat > 1) ? cus.rate : lREG.rate;

				if (tra.rate != 0)
				{
					if ((lREG.tflg & 64) > 0)
					{
						event.nxt = event.alt;
						oplLine.init(Mnemo.getText(20)).upto(20, editDec(tra.rate, 1));
					}
				}
				else
					tra.spf2 = 0;
			}

			if (tra.stat > 1) // customer ?
			{

				prtLine.init(cus.nam2).book(2);
				prtLine.init(cus.name).book(2);
				prtLine.init(cus.adrs).book(2);
				prtLine.init(cus.city).book(2);

				// Points are summed from the customer's CP1 to CP4 records, except in mode 4.
				if (ctl.mode != 4)
					for (int ind = 1; ind < 5; ind++)
					{
						if (rCLS.find("CP" + ind, tra.number) > 0)
							tra.pnt += rCLS.block.items;
					}

				Promo.identifyCustomer();

				if (ctl.lan == 1)
					prtBlock(18, offl_txt, 0, offl_txt.length);

				if (tra.pnt != 0)
				{
					showPoints(tra.pnt);
					CFiscal_2.PrintFiscalHeader();
					prtLine.init(Mnemo.getText(39)).onto(20, editPoints(tra.pnt, true)).book(2);
				}
			}

			prtLine.init(' ').book(2);
			tr_promo_type = 'M';

			if (tra.stat > 1)
				showShopper();

			// check shopper file and open if nesessary
			if (sc_checks(3, sc_value(16)) > 0)
				return 0;
			// Shopper files open only for numbers shorter than 9 characters, and the group file is
			// chosen by branch. A failing sc_checks for key 16 just above ends the action with 0
			// before either opens.
			if (tra.number.length() < 9)
				spc_open(lCIN, tra.number);
			if (cus.branch > 0)
				spc_open(lCGR, "GROUP_" + editNum(cus.branch, 2));
			return 0;
		}

		// Manual-entry guard: the number must come from key 19789, 19948 or 20303 (or spec 116),
		// else 7 is returned. This does not apply when the cashier number lies in 333-383, 444-446
		// or 500-550, or when one of the listed exemptions holds.
		if (((ctl.ckr_nbr < 333) || (ctl.ckr_nbr > 383)) && ((ctl.ckr_nbr < 444) || (ctl.ckr_nbr > 446)) && ((ctl.ckr_nbr < 500) || (ctl.ckr_nbr > 550)) && (tr_tra_void == 0) && (spec != 5) && (spec != 41) && (SpecState != 6) && (SpecState != 9) && !customerCardManuelInput && !onlySlip && controlNewCustomerSalesValues() && spec != 111 && ((spec != 101) || !AsisCardLoading.isCustomerSaleActive))
		{
			if ((spec != 116) && (input.key != 19789) && (input.key != 19948) && (input.key != 20303))
				return 7;
		}

		controlOK = checkCardScannedType(true, CardScannedType);

		if (controlOK != 0)
			return controlOK;

		// Catalog mode 91 stops the card process before continuing.
		if (tr_tra_catalog == 91)
			StopBravaCardProcess();

		// Without trbc_txt the whole card step is skipped, and the action ends with 0 after the
		// trailing updates.
		if (trbc_txt != null)
		{
			String[] cusInput = new String[2];

			// Spec 5 reads phone and PIN from the payment terminal, through the open shop when
			// possible, and asks MN01 for the card. Each failure closes the shop again.
			if (spec == 5)
				try
				{
					if (!ykbpos.isOpenShop)
						ykbpos.openShop();

					if (ykbpos.isOpenShop)
						cusInput = ykbpos.getTelNoAfterOpenShop();
					else
						cusInput = ykbpos.GetPhoneAndPin();

					if (cusInput[0] == null || cusInput[0].length() < 1)
					{
						ykbpos.closeShopIfOpened();
						return 23;
					}

					final String lcsCusNumber = LCS__AskCustomerInfo(cusInput);

					if (PR_ERR)
					{
						resetNewCustomerSalesValues();
						Mnemo.setInfo(99, getCusSlsErrMsg());
						ykbpos.closeShopIfOpened();
						return 99;
					}

					if (lcsCusNumber == null || lcsCusNumber.length() < 15)
					{
						ykbpos.closeShopIfOpened();
						return 8;
					}

					input.reset(lcsCusNumber);
					isPhoneNumberSelected = true;
				}
				catch (final Exception tne)
				{
					ErrorLog(tne);
					ykbpos.closeShopIfOpened();
					return 8;
				}

			MigEFT.ClearTrackData();
			cusInfo = null;

			String cus = null;

			// Encrypted mode stores v2v of the number as tra.number, customer_num and cus.number,
			// keeping the raw number in cus.rawnumber. Plain mode stores the raw number
			// everywhere.
			if ((Struc.encrypted))
			{
				customer_num = v2v(input.pb);
				tra.number = customer_num;
				cusInfo = customer_num;
				Struc.cus.number = customer_num;
				Struc.cus.rawnumber = input.pb;
				cus = input.pb;
				if (lMaskedCardNumber == 16)
					ErrorLog(" * Customer Number : " + maskedCardNumber);
				else
				{
					maskedCardNumber = cus;
					lMaskedCardNumber = maskedCardNumber.length();

					if (lMaskedCardNumber == 16)
					{
						maskedCardNumber = maskedCardNumber.substring(0, 6) + "******" + maskedCardNumber.substring(12, 16);
						ErrorLog(" * Customer Number : " + maskedCardNumber);
					}
				}
			}
			else
			{
				Struc.cus.number = input.pb;
				Struc.cus.rawnumber = input.pb;
				customerCardNumber = input.pb;
				cus = customerCardNumber;
				cusInfo = customerCardNumber;
				customer_num = input.pb;
				tra.number = cus;

				if (lMaskedCardNumber == 16)
					ErrorLog("Customer Number : " + maskedCardNumber);
				else
				{
					maskedCardNumber = customerCardNumber;
					lMaskedCardNumber = maskedCardNumber.length();

					if (lMaskedCardNumber == 16)
					{
						maskedCardNumber = maskedCardNumber.substring(0, 6) + "******" + maskedCardNumber.substring(12, 16);
						ErrorLog("Customer Number : " + maskedCardNumber);
					}
				}
			}
			intCustomer__InputKey = input.key;

			MigEFT.ClearTrackData();

			// Without a transaction rate the promotion key is cleared.
			if (tra.rate == 0)
				tra.spf2 = 0;

			int ret = 0;

			ErrorLog("Kart Numarasi Kontrol Ediliyor...");

			// Two checks run in order, numeric then BIN. Either failure clears the customer, and
			// for spec 5 also closes the shop.
			ret = isNumericNumber(cus);

			ErrorLog("1. Kontrol Sonucu : " + ret);

			if (ret != 0)
			{
				clearCustomerInfo();
				if (spec == 5)
					ykbpos.closeShopIfOpened();
				return ret;
			}

			ret = tr_check.tr_bin_check(cus);

			ErrorLog("2. Kontrol Sonucu : " + ret);

			if (ret != 0)
			{
				clearCustomerInfo();
				if (spec == 5)
					ykbpos.closeShopIfOpened();
				return ret;
			}

			if (!tra.isActive())
				GdRegis.set_tra_top();

			// Slot 17 of the BIN table is copied into slot 16, and its lcs value decides whether
			// the LCS branch below runs.
			trbc[16] = trbc[17];
			final String tr_lsc = new StringBuilder().append(trbc[16].lcs).toString();

			tr_lcs_customer = Integer.parseInt(tr_lsc);

			// A card paired through hopiCardWithMoneyClub blocks a different customer card. Under
			// SpecState 6 or 9 with spec 0, the original code is restored.
			if (hopiCardUsed && (spec != 102) && hopiCardWithMoneyClub)
			{
				if (!hopiCardNumberReceived.equals(cus))
				{
					resetNewCustomerSalesValues();

					if ((SpecState == 6) || (SpecState == 9))
						if (spec == 0)
						{
							tra.code = exTraCode;
							SpecState = 0;
						}

					ErrorLog("Hopi Ozellikli Musteri Satisindan Sonra Hopi Karti Gecirilmeye Calisildi !!!");

					Mnemo.setInfo(99, "HOPİ KARTINIZIN MÜŞTERİ KARTI ÖZELLİĞİ\nMEVCUT OLDUĞUNDAN YENİ BİR MÜŞTERİ SATIŞI\nBAŞLATILAMAZ");
					return 99;
				}
			}

			String tempCardNumber = cus;

			try
			{
				// The masked form is used for printing and display from here on, while
				// tempCardNumber keeps the clear one. A mask failure returns 31.
				cus = maskCusNum(cus);
			}
			catch (final Exception e)
			{
				ErrorLog("Musteri Karti Tanimlamasi - Parametre Hatasi !");
				ErrorLog(e);
				clearCustomerInfo();
				if (spec == 5)
					ykbpos.closeShopIfOpened();
				return 31;
			}
			DevIo.setEnabled(false);

			// LCS branch for specs other than 5, 111 and active-service 101. SpecState 6 sends the
			// stored number followed by the password. Other states take the first available reply
			// in this order: MoneyPay (tcpio.pb), face detection, hopiCardLCSMessage, phone and
			// password, the phone flag, or else a fresh default query unless an online refund is
			// running. SpecState 9 queries nothing.
			if ((tr_lcs_customer != 0) && (spec != 5) && (spec != 111) && ((spec != 101) || !AsisCardLoading.isCustomerSaleActive))
			{
				if (Struc.SpecState == 6)
				{
					ErrorLog("MiFare LCS Parsing Loading");
					CusPassword = cusInfo + CusPassword;
					CUSmsg = GdSigns.LCS__AskCustomerInfoWithPass(CusPassword);
					ErrorLog("MiFare LCS Parsing Done");
				}
				else if (Struc.SpecState != 9)
				{
					ErrorLog("CUS INFO : " + cusInfo);
					tra.code = 4;

					if (!CustomerSaleWithStickerCard)
					{
						if (MoneyPay.cusSaleStarted)
						{
							ErrorLog("MoneyPay LCS Parsing Loading");
							CUSmsg = fillInfoOfMNXXResponse(tcpio.pb, true);
							ErrorLog("MoneyPay LCS Parsing Done");
						}
						else if (messageCustomerOnFaceDet.length() > 0)
						{
							ErrorLog("Face Detection LCS Parsing Loading");
							CUSmsg = fillInfoOfMNXXResponse(messageCustomerOnFaceDet, true);
							isCustomerOnFaceDet = true;
							ErrorLog("Face Detection LCS Parsing Done");
						}
						else if (hopiCardLCSMessage.length() > 0)
						{
							ErrorLog("Boyner Hopi LCS Parsing Loading");
							CUSmsg = fillInfoOfMNXXResponse(hopiCardLCSMessage, true);
							hopiCardUsed = true;
							ErrorLog("Boyner Hopi LCS Parsing Done");
						}
						else if (telNoPassLCSMessage.length() > 0)
						{
							ErrorLog("Phone + Pass LCS Parsing Loading");
							CUSmsg = fillInfoOfMNXXResponse(telNoPassLCSMessage, true);
							ErrorLog("Phone + Pass LCS Parsing Done");
						}
						else if (telephoneNumberUsed)
						{
							ErrorLog("Phone LCS Parsing Done");
							Struc.cus.telnoFlag = true;
						}
						else if (!onlineRefundflag)
						{
							ErrorLog("Default LCS Parsing Loading");
							CUSmsg = GdSigns.LCS__AskCustomerInfo(cusInfo);
							ErrorLog("Default LCS Parsing Done");
						}
					}
				}

				// A non-empty screen message is shown after input.num is zeroed.
				if (CUSmsg.length() > 0)
				{
					ErrorLog("Customer Message Loading");
					input.num = 0;
					panel.Popup_Display(CUSmsg);
					ErrorLog("Customer Message Done");
					DevIo.setEnabled(false);
					ErrorLog("SetEnabled Done");
				}

				if (inactiveCustomer())
					return 99;

				if (PR_ERR)
				{
					resetNewCustomerSalesValues();
					Mnemo.setInfo(99, getCusSlsErrMsg());
					return 99;
				}

				OblationSales.scannedCustomerNumber = tempCardNumber.trim();
				campaignSurveys.startProcesses();

				// Prints the customer header unless tr_spec bit 2 is set outside sale start and
				// outside slip mode.
				if ((tra.tr_spec & 2) <= 0 || startOfSales || tra.slip != 0)
				{
					beginCusSls(spec, cus);
					String formattedMsg = new String();

					// InsertLineFeeds books musteri_print onto station 3 while splitting it; its
					// return value is the empty remainder.
					formattedMsg = InsertLineFeeds(musteri_print, 40);
				}

				// musteri_kayit starting with "0" marks an unregistered customer, which turns
				// codes 3 and 4 back into 0.
				if (Struc.musteri_kayit.startsWith("0") && ((tra.code == 4) || (tra.code == 3)))
					tra.code = 0;

				panel.display(1, LinIo.rightFill(cus, 20, ' '));
				if (isPhoneNumberSelected)
					isPhoneNumberEntered = true;

				// XOR clears bit 2, which the condition has just shown to be set.
				if ((tra.slip == 0) && ((tra.tr_spec & 2) > 0) && !ManageRolloutSituation.InUse_DifferentVatPriceSales)
					tra.tr_spec ^= 2;

				// SwitchToCusSales runs the discount pass for cards taken after sale start without
				// hopiCardUsed, or for a spec 102 card. At sale start, with hopiCardUsed, or in a
				// voided slip, only the card record is written, after an abort and recall when bit
				// 2 is set.
				if ((!startOfSales && !hopiCardUsed) || (hopiCardUsed && (spec == 102)))
					SwitchToCusSales(spec, cus);
				else if (startOfSales || hopiCardUsed || ((tra.slip == 1 && tr_tra_void == 1)))
				{
					if ((tra.tr_spec & 2) > 0)
						if (!startOfSales || !fpManager.CountTranFileProcessIsZero())
							CFiscal_2.abortAndRecallDocument(spec, cus);

					writeCusCardNoToIDC();
				}
			}
			else
			{
				// Non-LCS branch: the same bookkeeping without a query or screen message. Specs 5
				// and 6 add a blank printed line and force code 4.
				if (isPhoneNumberSelected)
					isPhoneNumberEntered = true;

				OblationSales.scannedCustomerNumber = tempCardNumber.trim();
				if (inactiveCustomer())
					return 99;

				campaignSurveys.startProcesses();

				if ((tra.tr_spec & 2) <= 0 || !startOfSales || tra.slip != 0)
				{
					beginCusSls(spec, cus);

					if ((spec == 5) || (spec == 6))
						prtLine.init(' ').book(3);
				}

				if ((spec == 5) || (spec == 6))
					tra.code = 4;

				if ((!startOfSales && !hopiCardUsed) || (hopiCardUsed && (spec == 102)))
					SwitchToCusSales(spec, cus);
				else if (startOfSales || hopiCardUsed || ((tra.slip == 1 && tr_tra_void == 1)))
					writeCusCardNoToIDC();
			}
		}

		// Common tail for all successful paths, including the skipped card step.
		if (GamesOfChance.isProjectActive() && GamesOfChance.autoFlowsActive)
			GamesOfChance.sendRequestToSellProduct();

		if (MoneyPay.cusSaleStarted)
			MoneyPay.usedCusSaleType = MoneyPay.tempUsedCusSaleType;

		if (!ykbpos.isOpenShop)
			ykbpos.openShop();

		if (isPhoneNumberSelected)
			isPhoneNumberEntered = true;

		// Remembers the final code and the menu entry that started this customer sale.
		lastTransactionCode = tra.code;
		takeCustomerSaleType();

		ErrorLog("Customer Card Action1 Completed !");

		return 0;
	}

    /**
     * Copies the menu number that started this customer sale into CustomerSaleType and logs it.
     */
    private void takeCustomerSaleType() {
        CustomerSaleType = this.ChosenMenuNumber;
        this.ErrorLog("Baslatilan Musteri Satisi Adimi : " + CustomerSaleType);
    }

    /**
     * Card-number flow for spec 102: refused with 7 in catalog mode; otherwise the prompt is shown
     * around hopiProcess and cleared afterwards.
     */
    public int hopiOperations() {
        if (tr_tra_catalog != 0) {
            return 7;
        }
        GdCusto.dspLine.init("HOPİ MÜŞTERİ KART NO").show(1);
        int answer = this.hopiProcess();
        GdCusto.dspLine.init("").show(1);
        return answer;
    }

    /**
     * Decides whether a magnetic-stripe read is accepted. The checks run only while
     * SetPreviousCardNumber is set: a non-numeric read fails, and on the first comparison
     * (CompareCardNumberCount 0) a read equal to the previous one, or with no previous one, fails.
     * Accepted reads become the new previous number, and failures show the reread message.
     * SetPreviousCardNumber is set to true on every exit.
     */
    static boolean CheckMSRCardNumber() {
        boolean ret = true;
        String methodName = "CheckMSRCardNumber";
        try {
            LogMethodNameOnStart(methodName);
            String scannedCardNo = GdCusto.input.pb;
            ErrorLog("Secilen Musteri Adimi                       : " + ChosenMenuNumber);
            ErrorLog("Su An Okutulan Karta Ait Track              : " + scannedCardNo);
            ErrorLog("Bir Onceki Islemde Okutulan Karta Ait Track : " + PreviousCardNumber);
            try {
                if (SetPreviousCardNumber) {
                    if (scannedCardNo.length() > 0) {
                        Long.parseLong(scannedCardNo);
                        // Post-increment means the comparison runs only when the counter was 0.
                        // The first read after a reset therefore fails, because PreviousCardNumber
                        // is still empty.
                        if (CompareCardNumberCount++ == 0) {
                            if (scannedCardNo.equals(PreviousCardNumber) || PreviousCardNumber.length() == 0)
                                ret = false;
                        }
                        if (ret)
                            PreviousCardNumber = scannedCardNo;
                    }
                }
            } catch (Exception e) {
                LogMethodNameOnException(methodName, e);
                ret = false;
            }
            if (!ret)
                ShowMSRErrorMessage();
            LogMethodNameOnFinish(methodName);
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
        SetPreviousCardNumber = true;
        return ret;
    }

    /**
     * Clears the track data and both display lines, then asks for a reread with a blocking message
     * and sound 11.
     */
    private static void ShowMSRErrorMessage() {
        String methodName = "ShowMSRErrorMessage";
        try {
            MigEFT.ClearTrackData();
            dspLine.init("").show(1);
            dspLine.init("").show(2);
            panel.clearLink("KART OKUNAMADI ! SiL'E BASIP\nMUSTERi KARTINI TEKRAR OKUTUNUZ !", 1);
            panel.innerVoice(11);
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
    }

    /**
     * Clears CheckScannerOnCUS when key 242 reports a failure or event action 21 reports success;
     * otherwise the flag keeps its value.
     */
    public static void CheckingEnableScanner(boolean success, int key) {
        String methodName = "CheckingEnableScanner";
        try {
            if (CheckScannerOnCUS) {
                if (key == 242 && !success)
                    CheckScannerOnCUS = false;
                else if (event.act == 21 && success)
                    CheckScannerOnCUS = false;
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
    }

    // Switches the customer card scanner flag according to the pressed key
    public static void CheckingEnableScanner(int key) {
        String methodName = "CheckingEnableScanner";
        try {
            // While the flag is set, only key 11 clears it. While it is clear, key 242 sets it and
            // any other key keeps it clear.
            if (CheckScannerOnCUS) {
                if (key == 11)
                    CheckScannerOnCUS = false;
            } else {
                CheckScannerOnCUS = key == 242;
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName, e);
        }
    }

    /**
     * Returns 0 to continue or 98 to refuse. Cards pass untouched when isIbbCardUsed or
     * isAsisCardUsed is set, during online refunds or offline mode, with a card code already set,
     * when ykbpos.isBravaBin is false, or with a pending hopiCardLCSMessage. A matching BIN from a
     * sticker card or non-scanner input passes, and with setBrava it sets the card code to 2. A
     * matching BIN read by key 19789 or 19948 is refused with message 98.
     */
    private int checkCardScannedType(boolean setBrava, boolean CardScannedType) {
        if (isIbbCardUsed || isAsisCardUsed)
            return 0;
        String methodName = "checkCardScannedType";
        try {
            boolean BravaBin = ykbpos.isBravaBin(GdCusto.input.pb);

            if (onlineRefundflag || onlineRefund.offlineMode || tra.BravaCardCode != 0 || !BravaBin || !hopiCardLCSMessage.equals(""))
                return 0;

            if (CustomerSaleWithStickerCard || !CardScannedType) {
                if (setBrava) {
                    ErrorLog("Musteri Karti Icin Brava Ozelligi Aktif Edildi.");
                    tra.BravaCardCode = 2;
                }
                return 0;
            } else {
                Mnemo.setInfo(98, "İŞLEMİ POSTAN BAŞLATINIZ");
                return 98;
            }
        } catch (Exception e) {
            // Errors let the card through with 0.
            LogMethodNameOnException(methodName, e);
            return 0;
        }
    }

    /**
     * Acts only with the inactive-customer feature on and musteri_kayit "2". It resets the
     * customer sale, clears the transaction's customer data and sets the panel and item-clear
     * flags. It also ends a pending campaign survey found in tcpio.pb, then returns true so that
     * action1 returns 99.
     */
    public boolean inactiveCustomer() {
        if (Struc.inUseInactiveCustomer && Struc.musteri_kayit.equals("2")) {
            resetNewCustomerSalesValues();
            tra.code = 0;
            tra.number = "";
            tra.BravaCardCode = 0;
            if (cus != null)
                cus.telnoFlag = false;
            isPhoneNumberEntered = false;
            returnPanelFlag = 2;
            dspLine.init("").show(1);
            itmClear = true;
            if(campaignSurveys.controlHeaderExists(tcpio.pb)){
                campaignSurveys.situation = 1;
                campaignSurveys.sendFinalMessage();
            }
            shoppingCodeCusSaleStarted = false;
            return true;
        }
        return false;
    }

    /**
     * Resets the card code and acknowledges the terminal; failures are ignored.
     */
    static void StopBravaCardProcess() {
        try {
            tra.BravaCardCode = 0;
            ykbpos.SendAck(4);
        } catch (Exception e) {
        }
    }

    /**
     * Prints the fiscal header and stores the masked number. The number is printed and shown with
     * '#' unless a must-start sale runs on a voided transaction. Input is reset to 20 characters,
     * and the customer sale is marked as started for every spec except 102.
     */
    public static void beginCusSls(int spec, String cus) {
        String methodName = "beginCusSls";
        LogMethodNameOnStart(methodName);
        CFiscal_2.PrintFiscalHeader();
        moneyClubCardNumberMasked = cus;
        if (!mustBeStartedCustSale || tr_tra_void != 1) {
            prtLine.init("#" + cus).book(3);
            dspLine.init("#" + cus).show(11);
            if (fpManager != null) {
                fpManager.DisplayCustomerMessage("1", "#" + cus);
                fpManager.DisplayCustomerMessage("2", "");
            }
        }
        input.init(0, 20, 0, 0);
        isStartedCustomerSale = (spec != 102);
        LogMethodNameOnFinish(methodName);
    }
    
    /**
     * Masks a card number using the BIN table. Entries are scanned until the first null. On each
     * entry the current trbc_bin prefix is tested first, then the entry's own prefix, against the
     * first six characters. The first match decides and ends the loop, and no match leaves the
     * number as it is. Numbers shorter than 6 characters throw.
     */
    public static String maskCusNum(String cus) {
        int change = 0;
        
        // the table ends at its first empty entry
        for (int i = 0; i < trbc.length && trbc[i] != null; i++) {
            if (trbc_bin.prf != null && trbc_bin.prf.equals(cus.substring(0, 6)))
                change = Integer.parseInt(trbc_bin.change + "");
            
            else if (trbc[i].prf != null && trbc[i].prf.equals(cus.substring(0, 6)))
                change = Integer.parseInt(trbc[i].change + "");
            else
                continue;
            
            // Mode 1 keeps 6 characters and masks 6 when encrypted, otherwise keeps 4 and masks 8.
            // Both resume at index 12, so "1234567890123456" becomes "1234********3456" in plain
            // mode.
            if (change == 1) {
                int intMaskStart = encrypted ? 7 : 5;
                int intMaskLen = encrypted ? 6 : 8;
                cus = cus.substring(0, encrypted ? 6 : 4) + rightFill("", intMaskLen, '*') + cus.substring((intMaskLen + intMaskStart) - 1);
            }
            
            // Mode 2 masks trbc_bin.lengthMask characters starting at trbc_bin.indexStartMask.
            if (change == 2)
                cus = cus.substring(0, trbc_bin.indexStartMask) + rightFill("", trbc_bin.lengthMask, '*') + cus.substring(trbc_bin.indexStartMask + trbc_bin.lengthMask);
            
            break;
        }
        
        return cus;
    }
    
    /**
     * Adds a card during a running customer sale: runs the card flow and, on success, prints and
     * shows the masked number followed by a blank line.
     */
    private int hopiAfterCustSls() {
        int result = hopiOperations();
        if (result != 0)
            return result;
        
        String maskedNum = maskCusNum(hopiCardNumberReceived);
        
        prtLine.init("#" + maskedNum).book(3);
        dspLine.init("#" + maskedNum).show(11);
        prtLine.init(' ').book(3);
        return 0;
    }

    /**
     * Phone and password flow: each dialog repeats while it returns -1 and aborts on -3 with a
     * message, then MN13 is sent. A 16-digit numeric card from the reply goes into input.pb and 0
     * is returned. Otherwise the reply's screen message, if any, is shown and -1 is returned with
     * message 99 prepared.
     */
    private int processWithTelNoAndPass() {
        this.ErrorLog("Cep No + Sifre ile Musteri Satisi Islemleri Basladi...");
        int answer = 0;
        String errorMsg1 = "MUSTERİ SATIŞI BAŞLATILAMADI !!!";
        String errorMsg2 = "MUSTERİ SATIŞI BAŞLATILAMADI !!!\n( LCS BİLGİLERİ ALINAMADI )";
        GdCusto.dspLine.init("TEL NO GİRİNİZ").show(1);
        do {
            answer = this.takeTelNo();
            if (answer == -3) {
                Mnemo.setInfo(99, "\n" + errorMsg1);
                return -1;
            }
        } while (answer == -1);
        GdCusto.dspLine.init("ŞİFRE").show(1);
        do {
            answer = this.takePassword();
            if (answer == -3) {
                Mnemo.setInfo(99, "\n" + errorMsg1);
                return -1;
            }
        } while (answer == -1);
        this.createTelNoPassLCSMessage();
        if (!telNoPassReceived.equals("") && telNoPassReceived.length() == 16) {
            try {
                Long.parseLong(telNoPassReceived);
            } catch (Exception e) {
                this.ErrorLog("Musteri Bilgileri Hatali !!! Islem Sonlandirilacak... : " + telNoPassReceived);
                this.ErrorLog(e);
                Mnemo.setInfo(99, errorMsg2);
                return -1;
            }
            GdCusto.input.pb = telNoPassReceived;
            this.ErrorLog("Cep No +  Şifre ile Musteri Satisi Icin Kart Numarasi Alindi...");
            this.ErrorLog("Cep No +  Şifre ile Musteri Satisi Devam Ediyor...");
            return 0;
        } else {
            String MsgCustomer = "";
            if (telNoPassLCSMessage.length() > 0) {
                MsgCustomer = fillInfoOfMNXXResponse(telNoPassLCSMessage, false);
                if (MsgCustomer.length() > 0)
                    GdCusto.panel.Popup_Display(MsgCustomer);
            }
            this.ErrorLog("Musteri Bilgileri Gelmedi. Islem Sonlandirilacak...");
            Mnemo.setInfo(99, errorMsg2);
            return -1;
        }
    }
    /**
     * Sends MN13 with the entered phone and password, store, register, cashier and timestamp. Only
     * a reply starting with MN13 is kept, in telNoPassLCSMessage with a trailing '~' ensured, and
     * its field 1 becomes telNoPassReceived. Connection or tag failures leave both unchanged.
     */
    private void createTelNoPassLCSMessage() {
        this.ErrorLog(" + createTelNoPassLCSMessage()");
        String tag = "MN13";
        String data = tag + "~" + enteredTelNo + "~" + enteredPass + "~";
        data += editNum(ctl.sto_nbr, 4) + "~" + editKey(ctl.reg_nbr, 3) + "~" + editNum(ctl.ckr_nbr, 3) + "~";
        data += editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + "~E";
        String[] response;
        // the password is kept out of the log
        this.ErrorLog("[REQ] [" + tag + "] : " + data.replace("~" + enteredPass + "~", "~********~"));
        try {
            tcpio.init(' ').push(data);
            if (tcpio.SendReceive() < 1) {
                this.ErrorLog("LCS'le Baglanti Kurulamadi...");
                return;
            }
            if (!tcpio.pb.startsWith(tag)) {
                this.ErrorLog("Gelen Mesaj ID'leri Uyusmamaktadir...");
                return;
            }
            data = telNoPassLCSMessage = tcpio.pb;
            if (!telNoPassLCSMessage.endsWith("~"))
                telNoPassLCSMessage += "~";
            response = MigEFT.Split(telNoPassLCSMessage, '~');
            telNoPassReceived = response[1];
            if (response[1] != null && response[1].length() == 16) {
                // the card number is masked before the response is logged
                data = "";
                response[1] = response[1].substring(0, 6) + "******" + response[1].substring(12, 16);
                for (int i = 0; i < response.length; i++) {
                    if (response[i] != null)
                        data += response[i] + '~';
                }
            }
            this.ErrorLog("[RES] [" + tag + "] : " + data);
            this.ErrorLog(" - createTelNoPassLCSMessage()");
        } catch (Exception e) {
            this.ErrorLog("createTelNoPassLCSMessage() Hatasi : ");
            this.ErrorLog(e);
        }
    }

    /**
     * Password dialog: keys 11 or 27 cancel with -3. Otherwise the entry must be 8 to 16
     * characters and confirmed with key 13 or 20303; if not, a message is shown and -1 asks again.
     * Success stores the entry in enteredPass.
     */
    private int takePassword() {
        this.ErrorLog(" + takePassword()");
        int passMinLength = 8;
        int passMaxLength = 16;
        String errMsg = "";
        String pass = "";
        GdCusto.input.reset("");
        GdCusto.input.init(0, 16, 0, 0);
        PasswordDlg msgDlg = new PasswordDlg("\n \n>ŞİFREYİ GİRİNİZ", 40);
        msgDlg.block = false;
        msgDlg.show("");
        if (GdCusto.input.key == 11 || GdCusto.input.key == 27) {
            this.ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
            this.panel.clearLink("\nİŞLEM İPTAL EDİLDİ", 1);
            GdCusto.input.reset("");
            return -3;
        } else {
            pass = GdCusto.input.pb;
            this.ErrorLog("Girilen Şifre : ********");
            if (pass.length() < passMinLength) {
                errMsg = "ŞİFRE 8 HANEDEN AZ OLAMAZ";
            }
            if ((GdCusto.input.key != 13 && GdCusto.input.key != 20303)
                    || pass.length() > passMaxLength) {
                errMsg = "ŞİFRE 16 HANEDEN ÇOK OLMAMALIDIR";
            }
            if (errMsg.compareTo("") != 0) {
                this.ErrorLog("Şifre Hatalı Girildi...");
                this.panel.clearLink(errMsg, 1);
                GdCusto.input.reset("");
                return -1;
            } else {
                enteredPass = pass;
                this.ErrorLog(" - takePassword()");
                return 0;
            }
        }
    }

    /**
     * Phone dialog with an 11-character field: keys 11 or 27 cancel with -3. Exactly 11 characters
     * that also pass GdTndrs.checkNumberIncludeDot are stored in enteredTelNo and return 0;
     * anything else shows an error and returns -1.
     */
    private int takeTelNo() {
        this.ErrorLog(" + takeTelNo()");
        int telNoLength = 11;
        String telNo = "";
        MsgDlg msgDlg = new MsgDlg("\n \nÖRNEK: 05551234567");
        GdCusto.input.reset("");
        GdCusto.input.init(0, telNoLength, telNoLength, 0);
        msgDlg.show("");
        if (GdCusto.input.key == 11 || GdCusto.input.key == 27) {
            this.ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
            this.panel.clearLink("\nİŞLEM İPTAL EDİLDİ", 1);
            GdCusto.input.reset("");
            return -3;
        } else {
            telNo = GdCusto.input.pb;
            this.ErrorLog("Girilen Cep Numarasi : " + telNo);
            if (telNo.length() == telNoLength && GdTndrs.checkNumberIncludeDot()) {
                enteredTelNo = telNo;
                this.ErrorLog(" - takeTelNo()");
                return 0;
            } else {
                this.ErrorLog("Cep Telefonu Numarasi Hatalı Girildi...");
                this.panel.clearLink("CEP TELEFON NO BİLGİSİ HATALI GİRİLDİ", 1, true);
                GdCusto.input.reset("");
                return -1;
            }
        }

    }

    /**
     * Asks for the 10-digit card number until it is valid, sends MN12 and interprets the reply.
     * Returns 0 after setHopiParams. Otherwise it returns 99 with a message: K "2" in the reply,
     * no 16-character card, a space, a failed BIN check, a pairing conflict with the running sale,
     * or a non-numeric number.
     */
    private int hopiProcess() {
        this.ErrorLog("Nordmart Hopi Kart Numarasi ile Musteri Satisi Icin Kart Numarasi Alinacak...");
        int answer = 0;
        String errorMsg1 = "MUSTERİ SATIŞI BAŞLATILAMADI !!!";
        String errorMsg2 = "MUSTERİ SATIŞI BAŞLATILAMADI !!!\n( LCS BİLGİLERİ ALINAMADI )";
        String errorMsg3 = "HOPİ NUMARASINA AİT MONEY CLUB EŞLEMESİ\nOLDUĞUNDAN MÜŞTERİ SATIŞI SONRASINDA  HOPİ\nMÜŞTERİ SATIŞI BAŞLATILAMAZ";
        String errorMsg4 = "MÜŞTERİ KARTINIZIN HOPİ ÖZELLİĞİ MEVCUT\nOLDUĞUNDAN YENİ BİR HOPİ MÜŞTERİ SATIŞI\nBAŞLATILAMAZ";
        do {
            answer = this.takeHopiCardNumber();
            if (answer == -3) {
                Mnemo.setInfo(99, "\n" + errorMsg1);
                return 99;
            }
        } while (answer == -1);
        this.createHopiCardNumberLCSMessage();

        // K "2" in the reply refuses the card, showing the C message when there is one.
        if (ParseLCSData("K", hopiCardLCSMessage).equals("2")) {
            String msg = ParseLCSData("C", hopiCardLCSMessage);
            if (msg.length() > 0)
                GdCusto.panel.Popup_Display(msg);
            returnPanelFlag = 2;
            return 99;
        }
        if (!hopiCardNumberReceived.equals("") && hopiCardNumberReceived.length() == 16) {
            if (hopiCardNumberReceived.indexOf(32) >= 0) {
                this.ErrorLog("KARTNO BOŞLUK İÇERİYOR");
                Mnemo.setInfo(99, "KARTNO BOŞLUK İÇERİYOR");
                return 99;
            }
            int ret = GdCusto.tr_check.tr_bin_check(hopiCardNumberReceived);
            this.ErrorLog("Bin Kontrol Sonucu : " + ret);
            if (ret != 0) {
                Mnemo.setInfo(99, Mnemo.getInfo(31));
                return 99;
            }
            // During a running sale the received number must equal cus.rawnumber when
            // hopiPointonMoneyClubCard is 0 or more, or when hopiCardWithMoneyClub is set.
            // Otherwise the card is refused with errorMsg4 or errorMsg3 respectively.
            if (isStartedCustomerSale) {
                boolean error = false;
                if (hopiPointonMoneyClubCard >= 0) {
                    if (!hopiCardNumberReceived.equals(cus.rawnumber)) {
                        this.ErrorLog("Hopi Ozellikli Musteri Satisindan Sonra Hopi Karti Gecirilmeye Calisildi !!!");
                        Mnemo.setInfo(99, errorMsg4);
                        error = true;
                    }
                } else if (hopiCardWithMoneyClub) {
                    if (!hopiCardNumberReceived.equals(cus.rawnumber)) {
                        this.ErrorLog("Hopi numarasına ait money club eslesmesi olduğundan, müşteri satışı içinde kullanılmasına izin verilmedi.");
                        Mnemo.setInfo(99, errorMsg3);
                        error = true;
                    }
                }
                if (!error) {
                    setHopiParams();
                    return 0;
                }
                
                return 99;
            } else
                try {
                    Long.parseLong(hopiCardNumberReceived);
                } catch (Exception e) {
                    this.ErrorLog("Musteri Bilgileri Hatali !!! Islem Sonlandirilacak... : " + hopiCardNumberReceived);
                    this.ErrorLog(e);
                    Mnemo.setInfo(99, errorMsg2);
                    return 99;
                }
            this.ErrorLog("Nordmart Hopi Kart Numarasi ile Musteri Satisi Icin Kart Numarasi Alindi...");
            this.ErrorLog("Nordmart Hopi Kart Numarasi ile Musteri Satisi Devam Ediyor...");

            setHopiParams();
            return 0;
        } else {
            String MsgCustomer = "";
            if (hopiCardLCSMessage.length() > 0) {
                MsgCustomer = fillInfoOfMNXXResponse(hopiCardLCSMessage, false);
                if (MsgCustomer.length() > 0)
                    GdCusto.panel.Popup_Display(MsgCustomer);
            }
            this.ErrorLog("Musteri Bilgileri Gelmedi. Islem Sonlandirilacak...");
            Mnemo.setInfo(99, errorMsg2);
            return 99;
        }
    }

    /**
     * Applies a received card: reads its points, puts the number in input.pb and sets
     * hopiCardUsed. It then writes an 'h' IDC record with either v2v of the number and 1
     * (encrypted) or the plain number and tra.spf3.
     */
    public static void setHopiParams() {
        setOnlyPR(hopiCardLCSMessage);
        input.pb = hopiCardNumberReceived;
        hopiCardUsed = true;
        Itmdc.IDC_write('h', 0, encrypted ? 1 : tra.spf3, encrypted ? v2v(hopiCardNumberReceived) : hopiCardNumberReceived, 0, 0L);
    }

    /**
     * Reads the PR point field. MN12 replies set hopiCardPoint. Other replies set
     * hopiPointonMoneyClubCard, and also hopiCardPoint when hopiCardUsed, except that an unpaired
     * hopiCardUsed sets PR_ERR and returns false. Without a PR field nothing changes and true is
     * returned.
     */
    static boolean setOnlyPR(String LCSMessage) {
        String data = "";
        data = ParseLCSData("PR", LCSMessage);
        if (!data.equals("")) {
			if (LCSMessage.startsWith("MN12"))
				hopiCardPoint = ParseIntegerValues(data);
			else {				
				if (hopiCardUsed && !hopiCardWithMoneyClub) {
					PR_ERR = true;
					return false;
				} 
				hopiPointonMoneyClubCard = ParseIntegerValues(data);
				if (hopiCardUsed)			
					hopiCardPoint = hopiPointonMoneyClubCard;
			} 
		}
        return true;
    }

    /**
     * Clears every source a new customer sale may take its card from, plus PR_ERR and the MoneyPay
     * start flag.
     */
    private void resetNewCustomerSalesValues() {
        messageCustomerOnFaceDet = "";
        isCustomerOnFaceDet = false;
        hopiCardLCSMessage = "";
		telephoneNumberUsed = false;
        telNoPassLCSMessage = "";
        PR_ERR = false;
        isIbbCardUsed = false;
        MoneyPay.cusSaleStarted = false;
        isAsisCardUsed = false;
    }

    /**
     * True when no alternative source is pending: face detection, hopi, online refund card, phone
     * and password, or MMINFO. action1 applies its manual-entry guard only in that case. Errors
     * count as true.
     */
    private boolean controlNewCustomerSalesValues() {
        String methodName = "controlNewCustomerSalesValues";
        try {

            if (!messageCustomerOnFaceDet.equals("") || !hopiCardLCSMessage.equals("") || !onlineRefund.moneyClubCardNo.equals("") || !telNoPassLCSMessage.equals("") || isLCSOnlineForMMINFO) {
                return false;
            }

            return true;

        } catch (Exception e) {
            LogMethodNameOnException(methodName);
            ErrorLog(e);
            return true;
        }
    }

    /**
     * Dialog for a 10-digit card number. Keys 11 or 27 cancel with -3, and any exception also
     * gives -3. A failed GdTndrs.checkAmountIncludeDot or a wrong length returns -1 to ask again.
     * Success stores hopiCardNumberEntered.
     */
    private int takeHopiCardNumber() {
        try {
            ErrorLog(" + takeHopiCardNumber()");

            int hopiCardNumberLength = 10;
            String sMsg = "";
            String hopiCardNumber = "";

            MsgDlg md = new MsgDlg("\n \n" + hopiCardNumberLength + " HANELi \n \n HOPi KART NUMARANIZI GiRiNiZ :", "Kart No !");
            input.reset("");                                    // init input class
            input.init(0, 16, hopiCardNumberLength, 0);
            md.block = false;                                   // reset flag
            sMsg = "";
            md.show(sMsg);                                      // click to go on
            if (input.key == 11 || input.key == 27) {
                ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
                panel.clearLink("\n\u0130\u015eLEM \u0130PTAL ED\u0130LD\u0130", 1);
                input.reset("");
                return -3;
            }

            hopiCardNumber = input.pb;

            ErrorLog("Girilen Kart Numarasi : " + hopiCardNumber + ".");
            if (!GdTndrs.checkAmountIncludeDot()) {
                return -1;
            }

            if (hopiCardNumber.length() != hopiCardNumberLength) {
                ErrorLog(hopiCardNumberLength + " Haneden Farkli Bir Deger Girildi...");
                panel.clearLink("KART NUMARASINI " + hopiCardNumberLength + " HANE\nG\u0130R\u0130N\u0130Z !!!", 1, true);
                input.reset("");
                return -1;
            } else {
                hopiCardNumberEntered = hopiCardNumber;
            }
            ErrorLog(" - takeHopiCardNumber()");
            return 0;
        } catch (Exception e) {
            ErrorLog("takeHopiCardNumber() Hatasi : ");
            ErrorLog(e);
            return -3;
        }
    }

    /**
     * Sends MN12 with the entered number and stores a reply starting with MN12 in
     * hopiCardLCSMessage. Field 1 becomes hopiCardNumberReceived, and hopiCardWithMoneyClub is set
     * unless that number starts with "100000". Failures leave the previous values.
     */
    private void createHopiCardNumberLCSMessage() {
        ErrorLog(" + createHopiCardNumberLCSMessage()");

        String reqId = "MN12";
        String message = reqId + "~";

        //REQUEST
        message = message + hopiCardNumberEntered + "~";
        message += editNum(ctl.sto_nbr, 4) + "~";
        message += editKey(ctl.reg_nbr, 3) + "~";
        message += editNum(ctl.ckr_nbr, 3) + "~";
        message += editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + "~E";
        ErrorLog("[REQ] [" + reqId + "] : " + message);

        //RESPONSE
        try {
            tcpio.init(' ').push(message);
            if (tcpio.SendReceive() < 1) {
                ErrorLog("LCS'le Baglanti Kurulamadi...");
                return;
            }
            if (!tcpio.pb.startsWith(reqId)) {
                ErrorLog("Gelen Mesaj ID'leri Uyusmamaktadir...");
                return;
            }
            message = hopiCardLCSMessage = tcpio.pb;

            String[] msgs = MigEFT.Split(hopiCardLCSMessage, '~');
            hopiCardNumberReceived = msgs[1];
            hopiCardWithMoneyClub = !hopiCardNumberReceived.startsWith("100000");

            if (msgs[1] != null && msgs[1].length() == 16) {
                message = "";
                msgs[1] = msgs[1].substring(0, 6) + "******" + msgs[1].substring(12, 16);
                for (int i = 0; i < msgs.length; i++) {
                    if (msgs[i] != null) {
                        message += msgs[i] + '~';
                    }
                }
            }

            ErrorLog("[RES] [" + reqId + "] : " + message);

            ErrorLog(" - createHopiCardNumberLCSMessage()");
            return;
        } catch (Exception e) {
            ErrorLog("createHopiCardNumberLCSMessage() Hatasi : ");
            ErrorLog(e);
            return;
        }
    }

    //LCS sisteminden gelen response mesajindan C (acilacak ekran mesajini) alir, istenirse musteri bilgilerini de doldurur
    public static String fillInfoOfMNXXResponse(String cusInfoStr, boolean fillICC) {
        String methodName = "fillInfoOfMNXXResponse";
        String MCData = "";
        try {
            //MONEYCLUB: ekrana geri donusluk bilgi
            MCData = ParseLCSData("C", cusInfoStr);
            if (!fillICC) {
                //sadece ekran bilgisi isteniyorsa ilerlemeye gerek yok
                return MCData;
            }

            musteri_kayit = "";
            musteri_ekran = "";
            if (!MCData.equals("")) {
                musteri_ekran = MCData;
            }

            MCData = ParseLCSData("K", cusInfoStr);
            if (!MCData.equals("")) {
                musteri_kayit = MCData;
            }
            if (musteri_kayit.equals("2")) {
                return musteri_ekran;
            }

            //Musteri Kartinin Kullanilabilir Tutar Bilgisi
            MCData = ParseLCSData("KT", cusInfoStr);
            if (!MCData.equals("")) {
                Moneybox.MBinfos.setUsableAmount(MCData);
            }

            if (!setOnlyPR(cusInfoStr)) {
                return "";
            }

            MCData = ParseLCSData("P", cusInfoStr);
            if (!MCData.equals("")) {
                ekran_mesaji = ekran_mesaji + MCData;
                flag_ekran_mesaji = true;
            }

            MCData = ParseLCSData("S", cusInfoStr);
            if (!MCData.equals("")) {
                musteri_kasiyer = MCData;
            }

            MCData = ParseLCSData("V", cusInfoStr);
            if (!MCData.equals("")) {
                musteri_paro = MCData;
            }
            if (ParseLCSData("t", cusInfoStr).equals("1") && allowMassSales) {
                tra.tr_spec |= 2;
            }
            // Runs for every filled reply outside set-box entry, whether or not the t tag was
            // present.
            if (!isEnterSetBox) {
                CFiscal_2.startInvoiceForMassSales();
            }

            // B and b both set club points; b also asks for the points to be shown.
            MCData = ParseLCSData("B", cusInfoStr);
            if (!MCData.equals("")) {
                setClubPoint(MCData);
            }
            MCData = ParseLCSData("b", cusInfoStr);
            if (!MCData.equals("")) {
                setClubPoint(MCData);
                showPointsOnRequest = true;
            }

            MCData = ParseLCSData("G", cusInfoStr);
            if (!MCData.equals("")) {
                lngClubPoint = ParseLongValues(MCData);
            }
            // Bebe Parasi
            MCData = ParseLCSData("BM", cusInfoStr);
            if (!MCData.equals("")) {
                bebeMoneyPoint = ParseIntegerValues(MCData);
            }
            if (isCashAndCaryStore) {
                MCData = ParseLCSData("TP", cusInfoStr);
                if (!MCData.equals("")) {
                    cashAndCarryFlag = ParseIntegerValues(MCData);
                }
            }
        } catch (Exception e) {
            LogMethodNameOnException(methodName);
            ErrorLog(e);
        }

        return musteri_ekran;
    }

    /**
     * Returns -1 after logging when the text is not an int.
     */
    public static int ParseIntegerValues(String MCData) {
        String methodName = "ParseIntegerValues";
        try {
            return Integer.parseInt(MCData);
        } catch (Exception e) {
            LogMethodNameOnException(methodName);
            ErrorLog(e);
            return -1;

        }
    }

    /**
     * Long counterpart of ParseIntegerValues: -1 marks a parse failure, so a failure cannot be
     * told apart from a real -1.
     */
    public static long ParseLongValues(String MCData) {
        String methodName = "ParseLongValues";
        try {
            return Long.parseLong(MCData);
        } catch (Exception e) {
            LogMethodNameOnException(methodName);
            ErrorLog(e);
            return -1;
        }
    }

    /**
     * "123|text" stores 123 as the accumulated points and "text" as the message. Without a '|'
     * after position 0 the whole string is parsed, so "|x" gives -1.
     */
    public static void setClubPoint(String strClubPoint) {
        int ind = strClubPoint.indexOf('|');
        if (ind > 0) {
            ShellClubMessage = strClubPoint.substring(ind + 1);
            lngClubPointAccum = ParseLongValues(strClubPoint.substring(0, ind));
        } else {
            lngClubPointAccum = ParseLongValues(strClubPoint);
        }
    }

    /**
     * Sends MN07 with store, register, cashier, date and time as separate fields. Returns reply
     * field 1, the card number, or "" on no reply, a different tag or an error. The whole reply
     * stays in messageCustomerOnFaceDet for action1 to parse later.
     */
    private String checkCustomerLCSMessage() {
        String reqId = "MN07";
        String message = reqId + "~";
        String msg = "";
        String retMsg = "";

        //REQUEST
        message += editNum(ctl.sto_nbr, 4) + "~";
        message += editKey(ctl.reg_nbr, 3) + "~";
        message += editNum(ctl.ckr_nbr, 3) + "~";
        message += editNum(20000000 + ctl.date, 8) + "~";
        message += editNum(ctl.time, 6) + "~E";
        ErrorLog("[REQ] [" + reqId + "] : " + message);

        //RESPONSE
        try {
            tcpio.init(' ').push(message);
            if (tcpio.SendReceive() < 1) {
                ErrorLog("LCS'le Baglanti Kurulamadi...");
                return "";
            }
            if (!tcpio.pb.startsWith(reqId)) {
                return "";
            }
            message = msg = messageCustomerOnFaceDet = tcpio.pb;

            String[] msgs = MigEFT.Split(msg, '~');
            retMsg = msgs[1];

            if (msgs[1] != null && msgs[1].length() == 16) {
                message = "";
                msgs[1] = msgs[1].substring(0, 6) + "******" + msgs[1].substring(12, 16);
                for (int i = 0; i < msgs.length; i++) {
                    if (msgs[i] != null) {
                        message += msgs[i] + '~';
                    }
                }
            }

            ErrorLog("[RES] [" + reqId + "] : " + message);

        } catch (Exception e) {
            ErrorLog("Yuz Tanima LCS Mesaji Olustururken Hata Alindi : " + e);
            retMsg = "";
        }

        return retMsg;
    }

    /**
     * Face-match flow: reads a 16-character card with the terminal listening. Cancellation returns
     * 5, and manual entry outside the listed cashier ranges returns 7. Otherwise MX07 is sent and
     * its answer shown, and the method returns 0 whatever the answer.
     */
    private int matchCustomerOnFaceDetection() {
        ErrorLog(" + matchCustomerOnFaceDetection()");
        ErrorLog("Yuz Tanima Sistemi ile Musteri Karti Eslestirme Islemi Baslatildi...");
        String plu = "", returnCode = "";
        MsgDlg dialog = new MsgDlg(" \n \n \n E\u015eLE\u015eT\u0130RME YAPILACAK\n M\u00dc\u015eTER\u0130 KARTINI GE\u00c7\u0130R\u0130N\u0130Z :");
        dialog.setBackground(Color.yellow);
        input.reset("");
        input.init(0, 16, 16, 0);
        ykbpos.StartListening();
        dialog.show("");
        ykbpos.StopListening(true);

        plu = input.pb;
        if (input.key == 11 || input.key == 27) {
            ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
            panel.clearLink("\n\u0130\u015eLEM \u0130PTAL ED\u0130LD\u0130", 1);
            input.reset("");
            return 5;
        }
        if (!(ctl.ckr_nbr >= 333 && (ctl.ckr_nbr <= 383) || ctl.ckr_nbr >= 444 && (ctl.ckr_nbr <= 446) || ctl.ckr_nbr >= 500 && (ctl.ckr_nbr <= 550)) && (tr_tra_void == 0) && !customerCardManuelInput && !onlySlip && (input.key != 19789) && (input.key != 19948) && (input.key != 20303)) {
            ErrorLog("Musteri Karti Elle Girilmeye Calisildi...");
            return 7;
        }

        String maskedCardNumber = "";
        if (plu.length() == 16) {
            maskedCardNumber = plu.substring(0, 6) + "******" + plu.substring(12, 16);
            ErrorLog("Kart Numarasi Alindi : " + maskedCardNumber);
        } else {
            maskedCardNumber = plu;
            ErrorLog("Kart Numarasi : " + maskedCardNumber + " ve Uzunlugu : " + maskedCardNumber.length() + " Hanedir...");
        }

        returnCode = matchCustomerLCSMessage(plu, maskedCardNumber);
        if (returnCode.length() > 0) {
            panel.clearLink(returnCode, 3);
            input.reset("");
        }
        ErrorLog("Yuz Tanima Sistemi ile Musteri Karti Eslestirme Islemi Sona Erdi...");
        ErrorLog(" - matchCustomerOnFaceDetection()");
        return 0;
    }

    /**
     * Sends MX07 with the clear number and the transaction number; the request log shows the
     * masked number. Reply field 1 is 0 for approved or 1 for refused, and either returns the
     * matching text plus field 2. No reply or another tag gives the connection error text. A short
     * reply, any other code or an exception gives the general error text.
     */
    private String matchCustomerLCSMessage(String plu, String maskedPLUText) {
        int auth = -1;
        String errorMsg = "B\u0130R HATA OLU\u015eTU ! \n \n TEKRAR DENEY\u0130N\u0130Z...",
                lcsErrorMsg = "LCS BA\u011eLANTI HATASI!\nTEKRAR DENEY\u0130N\u0130Z...",
                msg = "";
        String[] authMsg = {"ONAY ALINDI\n", "ONAY ALINAMADI\n"};
        String reqId = "MX07";
        String message = reqId + "~";
        String message2 = "~";

        message2 += editNum(ctl.sto_nbr, 4) + "~";
        message2 += editKey(ctl.reg_nbr, 3) + "~";
        message2 += editNum(ctl.ckr_nbr, 3) + "~";
        message2 += ctl.tran + "~";
        message2 += editNum(20000000 + ctl.date, 8) + "~";
        message2 += editNum(ctl.time, 6) + "~E";
        ErrorLog("[REQ] [" + reqId + "] : " + message + maskedPLUText + message2);

        try {
            tcpio.init(' ').push(message + plu + message2);
            if (tcpio.SendReceive() < 1) {
                ErrorLog("LCS'le Baglanti Kurulamadi...");
                return lcsErrorMsg;
            }
            ErrorLog("[RES] [" + reqId + "] :" + tcpio.pb);
            if (!tcpio.pb.startsWith(reqId)) {
                return lcsErrorMsg;
            }

            msg = tcpio.pb;
            String[] msgs = MigEFT.Split(msg, '~');
            if (msgs.length <= 2) {
                ErrorLog("LCS'ten Eksik Bilgi Dondu. Islem Sonlandirilacak...");
                return errorMsg;
            }

            auth = Integer.parseInt(msgs[1]);
            msg = msgs[2];
            if (auth == 0) {
                ErrorLog("Islem Onaylandi...");
                return authMsg[auth] + "\n" + msg;
            } else if (auth == 1) {
                ErrorLog("Islem Onaylanmadi...");
                return authMsg[auth] + "\n" + msg;
            }
        } catch (Exception e) {
            ErrorLog("Yuz Tanima LCS Mesaji Olustururken Hata Alindi : " + e);
            return errorMsg;
        }
        return errorMsg;
    }

    /**
     * Applies card discounts to items already sold. With tr_spec bit 2 set, and either not at sale
     * start or with a non-zero fiscal transaction count, the document is first aborted and
     * recalled; in non-slip mode nothing more happens. An unregistered customer, promo type 'Z',
     * or a sold virtual file without offline discounts also stops the pass. Otherwise each lTRA
     * sales record is priced again, discounts are summed per PLU and each PLU total is applied
     * once.
     */
    private void SwitchToCusSales(int tpls_cnt, String subTotalOrTotal3) {
        String methodName = "SwitchToCusSales";

        LogMethodNameOnStart(methodName);

        boolean afterVoid = false;
        if ((tra.tr_spec & 2) > 0 && (!startOfSales || !fpManager.CountTranFileProcessIsZero())) {
            afterVoid = (tra.slip == 0);
            CFiscal_2.abortAndRecallDocument(tpls_cnt, subTotalOrTotal3);
            if (afterVoid) {
                // Void islemi yapildiktan sonra SwitchToCusSales komutunu calistirmaya gerek yok
                return;
            }
        }

        if (writeCusCardNoToIDC()) {
            return;
        }

        plu = new Itemdata();

        if (tr_promo_type == 'Z') {
            return;
        }

        // Fise ait bir islem okutulduktan sonra musteri indirimi uygulanmaz
        if (Struc.anyVirtualFileSaled && !Struc.applyOfflineDiscounts) {
            return;
        }

        int i_trra_cnt = 1;
        String CustomerDiscountText = "";
        long Discount = 0, totalDiscount = 0;
        String customerID = "";

        int count = lTRA.getSize();
        Vector tempDscVector = new Vector();
        boolean foundDsc = false;

        ErrorLog("Indirim Hesaplama Dongusu Basladi.");

        i_trra_cnt = 1;
        // Reads records 1 to count; a read returning 0 or less ends the loop early.
        while (i_trra_cnt <= count && lTRA.read(i_trra_cnt++) > 0) {
            //reset
            plu.tr_bonus = 0;
            plu.tr_bonus_amt = 0;
            tr_price_bonus = 0;

            itm = new Itemdata();
            // Character 32 is the record type. Only 'S' sales records count, and their PLU at
            // positions 43-58 must be found.
            char chtype = lTRA.pb.charAt(32);
            if (chtype != 'S') {
                continue;
            }
            customerID = lTRA.pb.substring(43, 59);
            if (GdPrice.src_plu(customerID) > 0) {
                continue;
            }

            // Bonus items write a 'p' IDC record of tr_bonus_amt scaled by dec / 1000 and by the
            // count, and print the bonus line to the journal.
            if (tr_promo_bonus != 0 && tr_tra_void == 0) {

                // Bonus satis islemi
                itm = plu;
                if (itm.qty == 0) {
                    itm.qty = 1;
                }
                itm.cnt = itm.qty;
                GdPrice gdPrice = new GdPrice();
                gdPrice.tr_Get2Record();

                // dec keeps its own value only when flag bits 1 and 32 are both set; otherwise
                // 1000 stands for a factor of 1.
                if (((plu.flag & 33) == 33)) {
                    itm.dec = itm.dec;
                } else {
                    itm.dec = 1000;
                }

                if (itm.tr_bonus != 0) {
                    long temp = 0;
                    if (((plu.flag & 33) == 33)) {
                        itm.dec = itm.dec;
                    } else {
                        itm.dec = 1000;
                    }
                    temp = itm.tr_bonus_amt * itm.dec / 1000;
                    temp = temp * itm.cnt;
                    if (temp > 0) {
                        Itmdc.IDC_write('p', 0, itm.stat, "????", 0, temp);
                    }

                    if (itm.number.length() > 0) {
                        prtLine.init(editIdent(itm.number, (((itm.flag & 8) > 0)))).onto(20, GdSales.tr_PrintBonus());
                        ElJrn.write(prtLine.toString());
                        prtLine.init(' ');
                    }
                } // end of itm.tr_bonus != 0
            } // if (tr_promo_bonus != 0 && tr_tra_void == 0) {

            // Items whose text starts with '*' and that have an alternate price are discounted by
            // price minus alternate price. With setting 18 at '1', a DiscountRate percent of the
            // remaining price is added; with '0', that percent of the difference is taken off. For
            // price 5000, alternate 4000, rate 10 and dec 1000, '1' gives 1000 + 400 = 1400 and
            // '0' gives 900.
            if (plu.text.startsWith("*") && plu.alt_price != 0) {
                Discount = (plu.price - plu.alt_price);
                CustomerDiscountText = "iNDiRiM";
                if (plu.DiscountRate != 0 && trrl_txt.charAt(18) == '1') {
                    Discount = Discount + roundBy(((long) plu.DiscountRate) * ((long) 10) * (plu.price - Discount) * itm.dec, 1000000);
                    CustomerDiscountText = "iNDiRiM, % " + plu.DiscountRate + " iNDiRiM";

                } else if (plu.DiscountRate != 0 && trrl_txt.charAt(18) == '0') {
                    Discount = Discount - roundBy(((long) plu.DiscountRate) * ((long) 10) * Discount * itm.dec, 1000000);
                }
            } else if (plu.DiscountRate != 0 && trrl_txt.charAt(18) == '1') {
                Discount = roundBy(((long) plu.DiscountRate) * ((long) 10) * plu.price * itm.qty * itm.dec, 1000000);
                CustomerDiscountText = "% " + plu.DiscountRate + " iNDiRiM";
            } else {
                continue;
            }

            // The quantity comes from characters 60-63 with the sign at 59. A '.' at 64 adds the
            // three decimals at 65-67 in thousandths, so discount 500 with "+0002.500" gives 1000
            // + 250 = 1250.
            totalDiscount = Discount * Integer.parseInt(lTRA.pb.substring(60, 64)) * ((lTRA.pb.charAt(59) == '+') ? 1 : -1);
            if (lTRA.pb.charAt(64) == '.') {
                totalDiscount += roundBy(Discount * (((lTRA.pb.charAt(59) == '+')) ? 1 : -1) * Integer.parseInt(lTRA.pb.substring(65, 68)), 1000); // 3 tane karakter
            }

            try {
                // Adds to an existing entry for the same PLU or creates a new one; foundDsc is
                // reset for the next record.
                for (int arrCount = 0; arrCount < tempDscVector.size(); arrCount++) {
                    CIDCAnalyzer.CTransactionData dat = (CIDCAnalyzer.CTransactionData) tempDscVector.elementAt(arrCount);
                    if (customerID.equals(dat.m_strPLU)) {
                        dat.m_lngAmount += totalDiscount;
                        foundDsc = true;
                        break;
                    }
                }
                if (!foundDsc) {
                    CIDCAnalyzer.CTransactionData dat = CIDCAnalyzer.m_IDCAnalyzer.new CTransactionData();
                    dat.m_strPLU = customerID;
                    dat.m_lngAmount = totalDiscount;
                    dat.m_CustomerDiscountText = CustomerDiscountText;
                    tempDscVector.addElement(dat);
                }
                foundDsc = false;
            } catch (Exception e) {
                ErrorLog(" * SwitchToCusSales() -> Indirim Hesaplanirken Hata Alindi!");
                ErrorLog(e);
            }
        }

        ErrorLog("Indirim Hesaplama Dongusu Tamamlandi.");
        ErrorLog("Indirim Uygulama Dongusu Basladi.");
        for (int arrCount = 0; arrCount < tempDscVector.size(); arrCount++) {
            CIDCAnalyzer.CTransactionData dat = (CIDCAnalyzer.CTransactionData) tempDscVector.elementAt(arrCount);
            // Each PLU total is applied only when DoIDCSearchForMM accepts its absolute amount.
            // musIndTxtFlg is set around the call so the discount text is used.
            if (GdTndrs.DoIDCSearchForMM(dat.m_strPLU, Math.abs(dat.m_lngAmount))) {
                musIndTxtFlg = true; // musteri indirimi uygulanirken set ediliyor
                if (dat.m_lngAmount != 0) {
                    try {
                        // Musteri indirim metni isleme ekleniyor
                        musIndTxt = dat.m_CustomerDiscountText;
                        CDiscount.ItemDiscount(dat.m_strPLU, dat.m_lngAmount, "KART IND");
                    } catch (Exception e) {
                        ErrorLog(" * SwitchToCusSales() -> Indirim Uygulanirken Hata Alindi!");
                        ErrorLog(e);
                    }
                }
                musIndTxtFlg = false;
            }
        }
        ErrorLog("Indirim Uygulama Dongusu Tamamlandi.");

        GdPrice.updateLongBarcodeDiscounts();

        itm = new Itemdata();
        plu = new Itemdata();

        LogMethodNameOnFinish(methodName);
    }


	
	/**
	 * Marks the transaction's H record with the customer. Codes other than 3 and 4 become 4, and a
	 * musteri_kayit starting with "0" forces code 0 and makes the method return true. The record
	 * is rewritten with the card number at position 43, a 2-digit source type and a 6-character
	 * flag. Without an H record nothing is written.
	 */
	static boolean writeCusCardNoToIDC()
	{
		String methodName = "writeCusCardNoToIDC";
		boolean err = false;  
		LogMethodNameOnStart(methodName);
		
		int i;
		String temp = "+0";
		int nVartemp;
		
		if (( tra.code != 3) && (tra.code != 4))
		{
			tra.code = 4; 
		}

		if(Struc.musteri_kayit.startsWith("0"))
		{
			err = true;
			tra.code = 0;
		}
		
		i = 1;

		if (err)
			ErrorLog("Musteri Durumu : "+ "KAYITSIZ");
		else 
			ErrorLog("Musteri Durumu : "+ "KAYITLI");

		ErrorLog("H Kaydi Arama Dongusu Basladi.");

		//H kaydi var ise okunuyor...
		try
		{
			// Reads records from 1 until one contains ":H:". An empty record throws and ends the
			// method early, returning err.
			do
			{
				lTRA.pb = "";		// input field buffer 
				lTRA.read(i);
			   
				if (lTRA.pb.length() == 0 )
					throw new Exception();
			   
				i++;           
			}
			while ((lTRA.pb.indexOf( ":H:" ) < 0) && (lTRA.pb.length() > 0));	
		}
		catch(Exception e)
		{
			ErrorLog("H Kaydi Bulunamadi... Islem Devam Edecek...");
			return err;
		}
		
		lTRA.init(lTRA.pb);
			
		ErrorLog("H Kaydi Arama Dongusu Tamamlandi.");

		nVartemp = 0 ;

		// Source type by priority: 24 for face detection, 12 for hopiCardUsed outside a started
		// sale, 14 for a phone, 34 and 22 for the two card services, otherwise the transaction
		// code.
		if (isCustomerOnFaceDet)
		{
			nVartemp = 24;
		}
		else if (hopiCardUsed && !isStartedCustomerSale)
		{
			nVartemp = 12;
		}
		else if(cus != null && cus.telnoFlag || isPhoneNumberEntered)//Telefon numarasi kayitli ise
		{
			nVartemp = 14;
		}
		else if (isIbbCardUsed)
		{
		  	nVartemp = 34;
		}
		else if (isAsisCardUsed)
		{
			nVartemp = 22;
		}
		else
			nVartemp = tra.code;

		// The flag starts with "+0", or with "+3" for orders by phone. Then follows "22"
		// right-filled with '0' to four characters when hopiCardPoint (outside a started sale) or
		// hopiPointonMoneyClubCard (inside one) is 0 or more, otherwise "0000".
		if(orderSlsViaTel) {
			temp = "+3";
		}

		
		if((!isStartedCustomerSale && (hopiCardPoint >= 0)) || (isStartedCustomerSale && (hopiPointonMoneyClubCard >= 0)))
			temp += rightFill("22", 4, '0');
		else
		{
			temp += editNum(0,4);
		}

		lTRA.onto(43, editTxt(tra.number, 16)).skip().push(editNum(nVartemp,2)).push(temp);

		// i was advanced past the matching record, so it steps back before the rewrite.
		i--;
		
		lTRA.rewrite(i, 0);         
			   
		LogMethodNameOnFinish(methodName);
		return err;
	}	

	/**
	 * Books sMsg to station 3 line by line, breaking at each newline and after every nLen
	 * characters. The appended newline flushes the last piece, so the returned remainder is always
	 * empty. For example, "abcd" with nLen 2 books "ab" and "cd". A null message becomes the text
	 * "null".
	 */
	public static String InsertLineFeeds(String sMsg, int nLen)
	{
		int     i = 0;
		int     j = 0;
		StringBuffer    sbData = new StringBuffer();
		
		sMsg += "\n";
		i = 0;
		
		while( j+i < sMsg.length() )
		{
			if( sMsg.charAt( j+i ) == '\n' )
			{
				prtLine.init( sbData.toString() ).book(3);

				sbData = new StringBuffer();
				i++;
				j += i;
				i = 0;
			}
			else if( i > nLen-1 )
			{
				// A full line is booked without consuming the current character, which then starts
				// the next line.
				prtLine.init( sbData.toString() ).book(3);

				sbData = new StringBuffer();
				j += i;
				i = 0;
			}
			else
			{
				sbData.append( sMsg.charAt( j+i ) );
				i++;
			}
		}
		
		return sbData.toString();
	}
	
	/**
	 * Sends the refund totals request: tag, barcode, store, register, cashier, transaction,
	 * timestamp, card number, "M", each slip value, and a "U" group (number, amount, weight) per
	 * returned product. A reply starting with the tag is stored in subtotalLcsMessage. No reply or
	 * another tag marks the refund uncontrolled and clears onlineRefundflag. A -1 from the special
	 * payment check sets checkMG0XLCSMessage.
	 */
	public static void onlineRefundTotalControlLcsMessage(String fsOnlineBarcode, String fsTag)
	{
		
		try
		{
			MoneyPay.clearORValues();
			PFinancing.clearORValues();

			onlineRefund.subtotalLcsMessage  = "";
			onlineRefund.fisAltiMesaji       = "";
			ErrorLog(" + Online Iade Lcs Baglantisi Tag : "+fsTag);

			String sData = "";
			String sUrunListesi = "";
			
			sData  = fsTag+"~";
			sData += fsOnlineBarcode+"~";
			sData += editNum(ctl.sto_nbr, 4)+"~";
			sData += editKey(ctl.reg_nbr, 3)+"~";
			sData += editNum(ctl.ckr_nbr, 3)+"~";
			sData += editNum(ctl.tran, 4)+"~";
			sData += editNum(20000000+ctl.date,8) + editNum(ctl.time,6)+"~";
			sData += onlineRefund.moneyClubCardNo+"~";
			sData += "M~";
			
			for(int i = 0; i < slipInformations.length; i++)
			{
				sData += slipInformations[i].fieldValue+"~";
			}

			// The rounding difference over partial returns is computed and logged here;
			// roundingDiffTotal stays set afterwards.
			if(RDPayment.isActive())
			{
				if(onlineRefund.itemList.size() > 0)
				{
					ErrorLog("Parcali Iadelerden Dolayi Yuvarlama Farki Var mi, Kontrol Ediliyor...");
					
					RDPayment.roundingDiffTotal = 0;
					
					for(int i = 0; i < onlineRefund.itemList.size(); i++)
					{
						OnlineIadeUrunListesi onlineUrunBilgisi = (OnlineIadeUrunListesi)onlineRefund.itemList.elementAt(i); 
						RDPayment.CalculateRoundingDiffTotal(onlineUrunBilgisi);			
					}
					String temp = GdRegis.checkValueAndFormat(RDPayment.roundingDiffTotal / 100.0 + "", '.').replace('.', ',');
					ErrorLog("Iadesi Alinan Urunlerde Olusan Yuvarlama Farki Toplami : "+ temp + " TL'dir...");
				}
			}

			for(int i = 0; i < onlineRefund.allReturnedProductList.size(); i++)
			{
				OnlineIadeUrunListesi urun = (OnlineIadeUrunListesi) onlineRefund.allReturnedProductList.elementAt(i);
				
				sUrunListesi += "U~";
				sUrunListesi += urun.itemNumber+"~";
				sUrunListesi += urun.itemAmt+"~";					
				sUrunListesi += RDPayment.calculateWeight(urun.adetlimi,urun.itemMaxNumber)+"~";
            }

			sData += sUrunListesi;			
				
			ErrorLog("Gonderilecek Urun Listesi : "+sUrunListesi);

			ErrorLog("[REQ] ["+fsTag+"] : "+sData);

			try
			{
				tcpio.init(' ').push(sData);
			
				if(tcpio.SendReceive() < 1)
				{
					onlineRefund.kontrolsuzDurum = true;
					onlineRefundflag   = false;
					ErrorLog("LCS'le Baglanti Kurulamadi...");
					return;
				}

				ErrorLog("[RES] ["+fsTag+"] : "+tcpio.pb);	
				
				if(!tcpio.pb.startsWith(fsTag))
				{
					onlineRefund.kontrolsuzDurum = true;
					onlineRefundflag   = false;
					ErrorLog("Gelen Mesaj ID'leri Uyusmamaktadir...");
					return;
				}
					    	
				sData               = tcpio.pb;//LCS'den gelen mesaji onlineRefund.subtotalLcsMessage'a verdik...
				onlineRefund.subtotalLcsMessage = sData;

						    	
				if(ManageRolloutSituation.InUse_ControlPTagOnOnlineRefund) {
					onlineRefund.fisAltiMesaji      = ParseLCSData("P",tcpio.pb);
				}

				if(InUse_bkmController)
				{
					int specialPaymentResult = BkmExpressOperation.CheckSpecialPaymentsOnOnlineRefund();
					if(specialPaymentResult == -1)
					{
						checkMG0XLCSMessage = true;
						return;
					}	 
				}

	
				ErrorLog(" - Online Iade Lcs Baglantisi");
			}
			catch(Exception e)
			{
				ErrorLog(" - Online Iade Lcs Baglanti Hatasi : ");
				ErrorLog(e);
			}
			
	
		}
		catch(Exception e)
		{
			ErrorLog("Online Iade - onlineRefundTotalControlLcsMessage hatasi : ");
			ErrorLog(e);
		}
	}

	/**
	 * Adds the barcode entry to the list for its define, C, KC or YC. Any other define is dropped,
	 * and exceptions are ignored.
	 */
	static void updateChequeLists(OnlineIadeBarkodListesi ObjOnlineIadeBarkodListesi, String chequeDefine)
	{
		try
		{
			if(chequeDefine.equals("C"))
			{
				onlineRefund.migroscekBarcodes.add(ObjOnlineIadeBarkodListesi);
			}
			else if(chequeDefine.equals("KC"))
			{
				onlineRefund.ChequeListForCCPayments.add(ObjOnlineIadeBarkodListesi);
			}
			else if (chequeDefine.equals("YC"))
			{
				MoneyPay.ORChequeList.add(ObjOnlineIadeBarkodListesi);
			}
		}
		catch(Exception ex)
		{

		}
	}

	/**
	 * Parses subtotalLcsMessage. Field 1 is the approval: 1 returns 1, any other non-zero value
	 * returns -1, and 0 continues. Tags from field 3 on fill the cheque lists (C, KC, YC, each
	 * with barcode and expiry), collect O payment pairs and read the B date and provision. The
	 * pairs are then totalled by payment type; an undefined type returns -2. Returns 0 on success.
	 */
	public static int onlineRefundParseTotalLcsData()
	{	
		ErrorLog(" + onlineRefundParseTotalLcsData");

		String    temp1 = "";
		String[] strArr;

		int itemNumberTemp = 0;
		int itemNumberProper = 0;
		onlineRefund.ChequeListForCCPayments.clear();

		List<String> CHEQUE_DEFINES = Arrays.asList("C", "KC", "YC");

		try
		{
			strArr = MigEFT.Split(onlineRefund.subtotalLcsMessage,'~');

		    onlineRefund.odemeOnayDurumu = Integer.parseInt(strArr[1]);
		    onlineRefund.odemeRetMesaji  = strArr[2];
		    
		    if(onlineRefund.odemeOnayDurumu == 1)
		    	return 1;
		    else if(onlineRefund.odemeOnayDurumu != 0)
		    	return -1;
		    
		    for(int i = 3; i < strArr.length; i++)
		    {
		    	try
		    	{
		    		if(strArr[i] == null)
		    			break;
		    		
					String key = strArr[i].trim();
					// Cheque defines take the next two fields, so i skips them.
					if((CHEQUE_DEFINES).contains(key))	{
						OnlineIadeBarkodListesi ObjOnlineIadeBarkodListesi = new OnlineIadeBarkodListesi();
						ObjOnlineIadeBarkodListesi.barcode = strArr[i+1];
						ObjOnlineIadeBarkodListesi.expireDate = strArr[i+2];

						updateChequeLists(ObjOnlineIadeBarkodListesi, key);

						i+=2;
					}
		    		//OTagi varsa degeri temp1'e aliniyor.
		    		else if(strArr[i].equals("O"))
		    		{
		    			int j;
		    			// O collects the following numeric fields as payment number and amount
		    			// pairs until the first non-numeric one; i resumes at that field.
		    			for(j = i + 1; j < strArr.length; j++)
		    			{
		    				try
		    				{
		    					Integer.parseInt(strArr[j]);
		    				}
		    				catch(Exception e)
		    				{
		    					break;
		    				}
		    				temp1 += strArr[j] + "~";
		    				itemNumberTemp++;
		    			}
		    			i = j - 1;
		    		}
		    		else if(InUse_bkmController && strArr[i].equals("B"))
					{
						String temp = "";
						if(strArr[i + 1] != null)
						{
							temp = strArr[i + 1].trim();
							// B's date is kept only when it has 8 digits, and the provision number
							// only when non-empty. Both fields are skipped.
							if(temp.length() == 8)
							{
								try
								{
									Long.parseLong(temp);
									BkmExpressOperation.date = temp;
								}
								catch(Exception ex){}
							}
						}

						if(strArr[i + 2] != null)
						{
							temp = strArr[i + 2].trim();
							if(temp.length() > 0)
								BkmExpressOperation.provisionNumber = temp;
						}
						
						i+=2;
					}

		    	}
		    	catch (Exception ex)
		    	{
		    		ErrorLog(" * onlineRefundParseTotalLcsData");
		    		ErrorLog(ex);
		    	}
		    }

		    strArr = MigEFT.Split(temp1,'~');
							
	    	// Pairs are counted from the O fields. For example, O~01~500~10~300~01~200 gives 3
	    	// pairs: cash 700 and card 300, 1000 received in all.
	    	itemNumberProper = itemNumberTemp / 2;
	    	onlineRefund.odemeNo = new String[itemNumberProper];
	    	onlineRefund.odemeTutar = new String[itemNumberProper];
	    	onlineRefund.nakitTutari = 0;
       		onlineRefund.krediKartiTutari = 0;
            onlineRefund.hopiTutari = 0;
         	onlineRefund.migrosCekTutari = 0;	
          	onlineRefund.gelenOdemeToplami = 0;
			onlineRefund.sanalKrediKartiTutari = 0;
			onlineRefund.bkmExpressTutari = 0;
			onlineRefund.moneyBoxAmount =0;
			onlineRefund.EWalletSubPaymentAmounts = new int[10];

			int idx = 0;

	    	// Walks the pairs two fields at a time; a null ends them.
	    	for(int j = 0; j < strArr.length; j++)
			{
				if(strArr[j] == null)
					break;
				
				if(!BKMPayment.PaymentTypeDefined(strArr[j]))
					return -2;
				
				onlineRefund.odemeTutar[idx] = strArr[j+1];
				onlineRefund.odemeNo[idx] = strArr[j];
			
				idx++;
				j++;
			}
			
	    	String temp = "";		    	
	    	int ccPaymentCount = 0;
			int moneyPayCount = 0;
	    	for(int i = 0; i < onlineRefund.odemeTutar.length; i++)
          	{
           		try {
				String odn = onlineRefund.odemeNo[i];	    	
          
					int tt = Integer.parseInt(onlineRefund.odemeTutar[i]);
          
					// Totals by payment number. Every type except the special payments of
					// BkmExpressOperation adds to gelenOdemeToplami.
					if(odn.equals("01"))//Nakit
					{
						onlineRefund.gelenOdemeToplami += tt;
						onlineRefund.nakitTutari += tt;
					}
					else if(odn.equals("10"))//Kredi karti
					{
						onlineRefund.gelenOdemeToplami += tt;
					onlineRefund.krediKartiTutari += tt;
						// The n-th card payment sets the amount of the n-th entry in
						// ChequeListForCCPayments when that entry exists. MoneyPay payments do the
						// same with ORChequeList.
						ccPaymentCount+=1;
					if(onlineRefund.ChequeListForCCPayments.size()>=ccPaymentCount){
						OnlineIadeBarkodListesi creditCardPaymentTotalInformation = (OnlineIadeBarkodListesi) onlineRefund.ChequeListForCCPayments.elementAt(ccPaymentCount-1);
						creditCardPaymentTotalInformation.amount = tt;
					}
				}
					else if(odn.equals("143"))//HOPI Kart Bonus iade eden Odeme...
					{
						onlineRefund.gelenOdemeToplami += tt;
						onlineRefund.hopiTutari += tt;
					}
					else if(odn.equals("16"))//Migros cek ile odeme
				{
						onlineRefund.gelenOdemeToplami += tt;
						onlineRefund.migrosCekTutari += tt;
				}
				else if(BKMPayment.EWalletActive && BKMPayment.CheckEWalletReturnPayment(odn,tt))
				{
					onlineRefund.gelenOdemeToplami += tt;
					onlineRefund.bkmExpressTutari +=tt;
				}
					else if(MoneyPay.isPaymentActive() && MoneyPay.isThisPayment(Integer.parseInt(odn)))
					{
											onlineRefund.gelenOdemeToplami += tt;
					moneyPayCount+=1;
						if(MoneyPay.ORChequeList.size() >= moneyPayCount)
						{
							OnlineIadeBarkodListesi creditCardPaymentTotalInformation = (OnlineIadeBarkodListesi) MoneyPay.ORChequeList.elementAt(moneyPayCount-1);
							creditCardPaymentTotalInformation.amount = tt;

    					}
						}
					else if (InUse_bkmController &&
							((Integer.parseInt(odn) == BkmExpressOperation.paymentNo_SKK) ||
									(!BKMPayment.EWalletActive && (Integer.parseInt(odn) == BkmExpressOperation.paymentNo_BKM)) ||
									(Integer.parseInt(odn) == BkmExpressOperation.paymentNo_CHB)))
				{	
						BkmExpressOperation.UpdateReceivedSpecialPaymentTotals(Integer.parseInt(odn), tt);
						}
					else if (Integer.parseInt(odn) == Moneybox.MBinfos.paymentNo || Integer.parseInt(odn) == Moneybox.MBinfos.onlineRefundsubPaymentNo) {// Moneybox
						onlineRefund.gelenOdemeToplami += tt;
						onlineRefund.moneyBoxAmount += tt;
					}
					else if (PFinancing.isOnlineRefundActive() && PFinancing.isThisPayment(Integer.parseInt(odn)))
					{
						//PFinancing handles its itself
						onlineRefund.gelenOdemeToplami += tt;
					}
					else
					{
						// Unrecognised types are kept as number and amount pairs for the table
						// below.
						temp += odn + "~";
						temp += tt + "~";
						onlineRefund.gelenOdemeToplami += tt;
					}
                   
				}
				catch (Exception ex) {
					ErrorLog("Online Iade - "+ ex);
				}
			}
			
			//Nakit dışı odemeler varsa...
			onlineRefund.digerTutar = null; 
			onlineRefund.digerTutarNo = null;
						
			if(temp.length() > 0)
			{
				try
				{
					strArr = MigEFT.Split(temp,"~",false);
					
					// Amounts of the same payment number are summed, so 20~100 and 20~50 become 20
					// with 150.
					Hashtable PaymentInfos = new Hashtable();
					String tmp;
					for(int i = 0; i < strArr.length; i++)
					{
						if(strArr[i] == null)
							break;
						
				 	   tmp = (String) PaymentInfos.get(strArr[i]); 
				 	   if(tmp == null)   //odeme yoksa eklenecek...
				        {
				        	PaymentInfos.put(strArr[i], strArr[i + 1]);
				        }
				        else  //var ise toplam tutar hesaplaniyor...
				        {
				        	int aux = Integer.parseInt(tmp) + Integer.parseInt(strArr[i + 1]);
				        	PaymentInfos.put(strArr[i], aux+"");
				        }   
						
						i++;				
					}
										
					onlineRefund.digerTutar = new int[PaymentInfos.size()];
					onlineRefund.digerTutarNo = new String[PaymentInfos.size()];

					
					Enumeration keys = PaymentInfos.keys();
					Collection values = PaymentInfos.values();
					
			        for(int i = 0; i < PaymentInfos.size(); i++)
			        {
			        	onlineRefund.digerTutar[i] = Integer.parseInt(values.toArray()[i].toString());
			   	    	onlineRefund.digerTutarNo[i] = keys.nextElement().toString();
			  	    }
			       
			        // Keeps a copy of the starting amounts.
			        onlineIadeDigerOdemeIlkDegerleriAl();//Online iade ile ilgili diger odemelerin orjinal degerleri aliniyor...
				}
				catch(Exception e)
				{
					ErrorLog("Online Iade Diger Odeme- "+ e);	
				}
			}
			
			ErrorLog(" - onlineRefundParseTotalLcsData");
			
			return 0;
		}
		catch(Exception e)
		{
			ErrorLog("onlineRefundParseTotalLcsData Hatasi : ");
   	 		ErrorLog(e);
   	 		// A failure here, such as a missing or non-numeric approval field, returns -1 as a refused reply.
   	 		return -1;
		}
		
	}

	/**
	 * Copies digerTutar into a new ilkDigerTutar array; a null digerTutar is logged as an error.
	 */
	public static void onlineIadeDigerOdemeIlkDegerleriAl()
	{
		try
		{			
			onlineRefund.ilkDigerTutar = new int[onlineRefund.digerTutar.length];
			
			for(int i = 0; i < onlineRefund.digerTutar.length; i++)
			{				
				onlineRefund.ilkDigerTutar[i] = onlineRefund.digerTutar[i];
			}
		}
		catch(Exception e)
		{	
			ErrorLog("Online Iade - Diger Tutar Odeme Degerleri Set Edilirken Hata");
			ErrorLog(e);
		}
	}
	
	/**
	 * Sends the refund product query: tag, barcode, store, register, cashier, timestamp, and for
	 * MG00 also the transaction plus fields 0 and 2 of lRCD.pb split on ':'. A reply starting with
	 * the tag goes to onlineRefund.lcsMessage. Otherwise offline mode is set, the product data
	 * counts as absent and onlineRefundflag is cleared.
	 */
	public static void onlineRefundGetLcsMessage(String fsOnlineBarcode, String fsTag)
	{
		
		try
		{
			LogManager.logMethodName('+');
			
			String sData = "";
   	 		String[] pb;
			
   	 		sData  = fsTag+"~";
   	 		sData += fsOnlineBarcode+"~";
    		sData += editNum(ctl.sto_nbr, 4)+"~";
    		sData += editKey(ctl.reg_nbr, 3)+"~";
    		sData += editNum(ctl.ckr_nbr, 3)+"~";

    		if(fsTag.compareTo("MG00") == 0)
       		sData += editNum(ctl.tran, 4)+"~";
      	
    		sData += editNum(20000000+ctl.date, 8) + editNum(ctl.time, 6);
   	  		
   	 		pb = MigEFT.Split( (lRCD.pb==null ? "" : lRCD.pb) ,":");
   	 		
   	 		if(fsTag.compareTo("MG00") == 0)
   	 			sData += "~"+(pb[0]==null ? "" : pb[0])+"~"+(pb[2]==null ? "" : pb[2]);
   	 			
   	 		sData += "~E";
   	 		
   	 		ErrorLog("[REQ] ["+fsTag+"] : "+sData);
   	 
    		tcpio.init(' ').push(sData);
    			
    		if(tcpio.SendReceive() < 1)
    		{
    			ErrorLog("LCS'le Baglanti Kurulamadi...");
    			onlineRefund.urunBilgisiGelmedi = true;
    			onlineRefund.offlineMode = true;
    			onlineRefundflag   = false;
    			return;
    		}
    			
    		if(!tcpio.pb.startsWith(fsTag))
    		{
    			onlineRefund.urunBilgisiGelmedi = true;
    			onlineRefundflag   = false;
    			onlineRefund.offlineMode = true;
    			ErrorLog("Gelen Mesaj ID'leri Uyusmamaktadir...");
    			return;
    		}
	    	
    		sData                 = tcpio.pb;
    		onlineRefund.lcsMessage   = sData;	    

    		ErrorLog("[RES] ["+fsTag+"] : "+sData);
    		
    		LogManager.logMethodName('-');
    	}
		catch(Exception e)
		{
			LogManager.logMethodName('*');
			ErrorLog(e);
		}
	}


	/**
	 * Parses onlineRefund.lcsMessage. Fields 1 to 4 are the approval, the screen message, the card
	 * number ("" when null) and the process type. U groups become items, and the first M marks
	 * where the slip fields start. Slip fields are cut to 16 characters, and an empty item list
	 * marks the product data as absent.
	 */
	public static void fillCustomerInfosOnlineRefund()
	{
		try {
			LogManager.logMethodName('+');
			onlineRefund.itemList.clear();
			onlineRefund.itemListInitialValue.clear();
			String[] response = MigEFT.Split(onlineRefund.lcsMessage,'~');

			int j = 1;
			onlineRefund.onayDurumu = response[j++];
			onlineRefund.screenMessage = response[j++];
			// j is already past the field, so j - 1 reads it again.
			onlineRefund.moneyClubCardNo = response[j++] == null ? "" : response[j-1];
			onlineRefund.processType = response[j++];

			int slipInfoMIndis = 0;
			/*
			 * Parse the item entries ("U") and locate the slip information block ("M").
			 */
			try
			{
				boolean MTagFound = false;
				for (int i = 0; i < response.length; i++)
				{
					if(response[i] == null)
						continue;

					if(response[i].equals("M") && !MTagFound)
					{
						slipInfoMIndis = i + 1;
						MTagFound = true;
					}
					else if( response[i].equals("U"))
					{
						String itemNumber = response[i + 1].trim();
						String secondInfo = response[i + 2].trim();
						String thirdInfo = response[i + 3].trim();
						
						// Amounts containing '.' or ',' are skipped.
						if( secondInfo.indexOf('.')!=-1 || secondInfo.indexOf(',')!=-1)
							continue;
						
						int itemAmt = Integer.parseInt(secondInfo);
							
						// Separators are removed before the quantity is parsed. A quantity without
						// them counts pieces, and one with them is a weight: "1,500" gives 1500
						// with adetlimi false.
						int itemMaxNumber = Integer.parseInt(LinIo.removeChar(',', LinIo.removeChar('.', thirdInfo)));
						
						boolean adetlimi = thirdInfo.indexOf('.')<0 && thirdInfo.indexOf(',')<0;
						UpdateItemList(itemNumber, itemAmt, itemMaxNumber, adetlimi);
						i += 3;
					}
				}
			}
			catch(Exception e)
			{
				LogManager.logMethodName('*');
				ErrorLog(e);
			}

			if( slipInfoMIndis > 0 )
			{
				for (int i = 0; i < onlineRefund.slipInformations.length; i++)
				{
					if (response[i + slipInfoMIndis] == null) {
						onlineRefund.slipInformations[i] = "";
					} else if (response[i + slipInfoMIndis].length() > 16) {
						onlineRefund.slipInformations[i] = response[i + slipInfoMIndis].substring(0, 16);
					} else {
						onlineRefund.slipInformations[i] = response[i + slipInfoMIndis];
					}
			   }
			}
			else
			{
				for(int i=0; i<onlineRefund.slipInformations.length; i++)
					onlineRefund.slipInformations[i] = "";
			}
			
		} 
		catch(Exception e)
		{
			LogManager.logMethodName('*');
			ErrorLog(e);
		}

		if( onlineRefund.itemList.size() == 0 )
			onlineRefund.urunBilgisiGelmedi = true;
	}
	
	/**
	 * Keeps itemList and itemListInitialValue index-aligned. Counted items with the same number
	 * and amount add their quantity to both copies. Weighed items always get new entries whose
	 * totalAmount is amount times quantity over 1000, so 2000 and 1500 give 3000.
	 */
	private static void UpdateItemList(String itemNumber, int itemAmt, int itemMaxNumber, boolean adetlimi)
	{
		OnlineIadeUrunListesi temp, temp2;
		boolean barcodeFound = false;
		if( adetlimi)
		{
			for(int i=0; i<onlineRefund.itemList.size(); i++)
			{
				temp = (OnlineIadeUrunListesi)onlineRefund.itemList.elementAt(i);
				temp2 = (OnlineIadeUrunListesi)onlineRefund.itemListInitialValue.elementAt(i);
				
				if( itemNumber.equals(temp.itemNumber) && itemAmt == temp.itemAmt )
				{
					temp.itemMaxNumber += itemMaxNumber;
					temp2.itemMaxNumber += itemMaxNumber;
					barcodeFound = true;
					break;
				}
			}
		}
		
		if( !barcodeFound )
		{
			temp = new OnlineIadeUrunListesi();
			temp2 = new OnlineIadeUrunListesi();
			temp2.itemNumber = temp.itemNumber = itemNumber;
			temp2.itemAmt = temp.itemAmt = itemAmt;
			temp2.itemMaxNumber = temp.itemMaxNumber = itemMaxNumber;
			temp2.adetlimi = temp.adetlimi = adetlimi;
			if( !adetlimi )
			{
				// itemAmt * itemMaxNumber is multiplied as long before roundBy sees it.
				temp.totalAmount = roundBy((long) itemAmt * itemMaxNumber, 1000);
			}
			onlineRefund.itemList.add(temp);
			onlineRefund.itemListInitialValue.add(temp2);
		}
	}
	
	/**
	 * Normalises slip fields: 0 tax number, 1 tax office, 2-5 names, 6-10 address. "NIHAI
	 * TUKETICI" as the office sets the tax number to ".", and an empty first name or address line
	 * clears the lines after it. musteriKartiLcsBilgisi ends true when any field is non-empty and
	 * false when all are empty.
	 */
	public static void setCustomerInfosOnlineRefund()
	{
		try {
			if (onlineRefund.slipInformations[1].equals("NIHAI TUKETICI")) {
				onlineRefund.slipInformations[0] = ".";
			}
			if (onlineRefund.slipInformations[2].length() == 0) {
				onlineRefund.slipInformations[3] = "";
				onlineRefund.slipInformations[4] = "";
				onlineRefund.slipInformations[5] = "";
			}
			if (onlineRefund.slipInformations[6].length() == 0) {
				onlineRefund.slipInformations[7] = "";
				onlineRefund.slipInformations[8] = "";
				onlineRefund.slipInformations[9] = "";
				onlineRefund.slipInformations[10] = "";
			} 
			if (onlineRefund.slipInformations[0].length() > 0 && onlineRefund.slipInformations[1].length() > 0
					&& onlineRefund.slipInformations[2].length() > 0 && onlineRefund.slipInformations[6].length() > 0) {
				onlineRefund.musteriKartiLcsBilgisi = true;
			}
			
			if (onlineRefund.slipInformations[0].length() == 0 || onlineRefund.slipInformations[1].length() == 0 ||
					onlineRefund.slipInformations[2].length() == 0 || onlineRefund.slipInformations[6].length() == 0) 
			{
				try {
					boolean controlCusInfo = false;
					for (int i = 0; i < onlineRefund.slipInformations.length; i++) {
						if (onlineRefund.slipInformations[i].length() > 0) {
							controlCusInfo = true;
						}
					}
					if (controlCusInfo) {
						onlineRefund.musteriKartiLcsBilgisi = true;
					} else {
						onlineRefund.musteriKartiLcsBilgisi = false;
						return;
					}
				} catch (Exception e) {
					ErrorLog("Online Iade - " + e);
				}
			}
		} catch (Exception e) {
			ErrorLog("Online Iade - setCustomerInfosOnlineRefund hatasi");
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the notice until key 13, then asks for a 16-character code. The loop ends on key 13 or
	 * 11, or through its condition on 27, 19789 or 20303. Whatever input.pb then holds is stored
	 * in Struc.eFaturaBarcode, and failed checks reset the input first.
	 */
	public static void efaturaIslemleriOnlineRefund()
	{
		String message = "\u0130ADE ALINACAK \u0130\u015eLEM \u0130\u00c7\u0130N \n E-FATURA D\u00dcZENLENM\u0130\u015eT\u0130 G\u0130R\u0130\u015e\u0130 \n YAPILMASI GEREKEN B\u0130LG\u0130LER MEVCUTTUR.";
		try {
			do {
				panel.clearLink(message, 2);
			  }while(input.key != 13);
			
			do {
				try
				{
					ParamDlg paramdlg = new ParamDlg("> \n\n\n\n\n       E-FATURA BiLGi GiRiSi !", 40);
					panel.display(1, "E-FATURA");
										
					//Barkod Okutma İşlemi
					input.reset("");
					input.init(0, 16, 16, 0);
					paramdlg.show("");
					
					String inputTrim = (input.toString()).trim();
					boolean flag = false;
					// Only letters and digits are accepted.
					for(int i=0; i< inputTrim.length(); i++)
					{
						char ch = inputTrim.charAt(i);
						if((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >='0' && ch <= '9') )
						{
							continue;
						}
						else
						{
							panel.clearLink("Yanlis Bilgi Girisi ", 1);
							input.reset("");
							input.init(0,20,0,0);
							flag = true;
							break;
						}
					}
					
					if( flag == true)
						ErrorLog("E-Fatura Bilgi Girisi Numara ve Harf Harici Karakterler Iceriyor");
					else
					{						
						String shortBarcode = input.pb;
						String tempInputPb = input.pb;
						ErrorLog("Online Iade - E-fatura Bilgi Girisi - Girilen Barkod : " + input.pb);
						
						//e-fatura hatali barkod girisi kontrolu
						if( input.num != 16)
						{							
							panel.clearLink("Yanl\u0131\u015f Bilgi Giri\u015fi ", 1);
							input.reset("");
							input.init(0,20,0,0);
						}
						else
						{
							// Codes starting with a digit must be all digits and must not contain
							// the fixed digit string. Other codes need non-digits at positions 1
							// and 2 and digits from 3 to 15, and positions 3-14 must not contain
							// the string.
							if(isNumber(input.pb.charAt(0)))
							{
								//ilk karakteri sayı 2. karakterden itibaren kontrol et.
								for(int i=1;i<16; i++)
								{
									if(!isNumber(input.pb.charAt(i)))
									{
										panel.clearLink("Yanl\u0131\u015f Bilgi Giri\u015fi ", 1);
										input.reset("");
										input.init(0,20,0,0);
										break;
									}
								}	
	
								if(input.pb.indexOf("6220529513") != -1)
								{
									panel.clearLink("Yanl\u0131\u015f Bilgi Giri\u015fi ", 1);
									input.reset("");
									input.init(0,20,0,0);
								}
							}
							else
							{
								//ilk 2 karakteri sayı olmayanlar için 3.karakterden itibaren kontrol et
								for(int i=3; i<16; i++)
								{
									if(!isNumber(input.pb.charAt(i)))
									{
										panel.clearLink("Yanl\u0131\u015f Bilgi Giri\u015fi ", 1);
										input.reset("");
										input.init(0,20,0,0);
										break;
									}
								}
								
								// 6220529513 sonrası tax id olan barkod için kontrol
								input.pb = tempInputPb;
								if(isNumber(input.pb.charAt(1)) || isNumber(input.pb.charAt(2)))
								{								
									panel.clearLink("Yanl\u0131\u015f Bilgi Giri\u015fi ", 1);
									input.reset("");
									input.init(0,20,0,0);
								}
								else
								{
									String tempInoutPb = input.pb.substring(3,15); //3. ile 15. karakterler arası bilgiler alınıyor.
									if(tempInoutPb.indexOf("6220529513") != -1)
									{
										panel.clearLink("Yanl\u0131\u015f Bilgi Giri\u015fi ", 1);
										input.reset("");
										input.init(0,20,0,0);
									}
								}
							}
						}							
					}
				}
				catch(Exception e)
				{
					ErrorLog("Online Iade - " + e);
				}
				if(input.key==13)
					break;
				if(input.key==11)
					break;
			}while(input.key!=27 && input.key!=19789 && input.key!=20303);
			Struc.eFaturaBarcode = input.pb;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refused while an online refund supplies the customer card or runs offline.
	 */
	public static boolean canStartCustomerSales()
	{
		if( onlineRefund.moneyClubCardNo.length() > 0 )
			return false;
		
		if( onlineRefund.offlineMode )
			return false;
		
		return true;
	}
	
	/**
	 * True, so the field may be entered, outside online refunds or when the refund left this slip
	 * field empty.
	 */
	public static boolean onlineIadeCustomerInfoControl(int state) {
		if (onlineRefundflag == false) {
			return true;
		}
		if (onlineRefund.slipInformations[state].length() == 0) {
			return true;
		}
		return false;
	}

	public static void onlineRefundClearFlag() {
	}

	/**
	 * Appends a 3-character status to the first ":f:" record: ':' plus the type (1 original
	 * barcode, 2 other, 3 offline) and the state (1 uncontrolled or offline, else 0), so a
	 * controlled original gives ":10". onlineIadeKontrolsuzIdc false forces ":01", and ispriceOver
	 * forces ":40".
	 */
	public static void onlineIadeIDCEkleme() {
		try {
			int i = 1;
			String tip = "";
			String durum = "0";
			String temp = "";
			if (onlineRefund.isOriginalBarcode)
				tip = "1";
			else
				tip = "2";
			if (onlineRefund.offlineMode)
				tip = "3";
			if (onlineRefund.kontrolsuzDurum || onlineRefund.offlineMode) {
				durum = "1";
			}

			temp = ":" + tip + durum;
			if (onlineIadeKontrolsuzIdc == false) {
				temp = ":01";
			}
			if (ispriceOver == true) {
				temp = ":40";
			}
			// Find the ":f:" record and append the refund status to it.
			while (true) {
				lTRA.pb = "";
				lTRA.read(i);
				i++;

				if (lTRA.pb.length() == 0)
					break;

				if (lTRA.pb.indexOf(":f:") >= 0) {
					lTRA.init(lTRA.pb);
					// Writes just after the record's trimmed text, then steps i back to the record
					// just read.
					int l = lTRA.pb.trim().length();
					lTRA.onto(l, editTxt(temp, 3)).skip();
					lTRA.rewrite(--i, 0);
					break;
				}
			}
		} catch (Exception e) {
			ErrorLog("Online Iade - onlineIadeIDCEkleme hatasi");
			ErrorLog(e);
		}
	}

	/**
	 * Sets the transaction rate from input, refusing values above 499 with 8, and shows it. With
	 * no input it only shows the current rate.
	 */
	@Override
	int action2(int spec) {
		if (input.num > 0) {
			int rate = input.scanNum(input.num);
			if (rate > 499)
				return 8;
			tra.rate = rate;
		}
		dspLine.init(Mnemo.getText(20)).upto(20, editRate(tra.rate));
		return 0;
	}

	/**
	 * Percent discount: the credit is amount times rate over 1000, so rate counts tenths of a
	 * percent. An empty input uses the limit (the customer's dscnt or the register rate). Larger
	 * rates need register flag 0x40, and rates above 990 are refused. The credit must be neither 0
	 * nor the whole amount.
	 */
	@Override
	int action3(int spec) {
		if (tr_tra_void > 0)
			return 7;

		
		int rate = 0;
		if (input.num > 0) {

			input.dec++;
			int sts;
			if ((sts = input.adjust(1)) > 0)
				return sts;
			if ((rate = input.scanNum(input.num)) == 0)
				return 8;
		}
		int sts;
		if ((sts = sc_checks(4, spec)) > 0)
			return sts;

		int limit = tra.stat > 1 ? cus.dscnt : lREG.rate;
		if (rate == 0)
			rate = limit;
		else if (rate > limit && (lREG.tflg & 0x0040) == 0)
			return 46;

		if (rate > 990)
			return 7;

		// For example, amount 20000 at rate 150 gives roundBy(3000000, 1000) = 3000.
		long credit = roundBy(tra.amt * rate, 1000);
		if (credit == 0 || credit == tra.amt)
			return 8;

		itm.rate = rate;
		itm.dsc = -credit;
		Struc.flag_yuzde_ind = true;
		
		int tndNumber = 0;
		// trrl.rr parsed as a tender number replaces tender 1 only; non-numeric text leaves
		// itm.tnd unchanged.
		try {
			tndNumber = Integer.parseInt(new String(trrl.rr));
		} catch (Exception e) {
			tndNumber = 0;
		}
		if(tndNumber > 0 && itm.tnd == 1)
			itm.tnd = tndNumber;
		
		return dsc_line(spec);
	}

	/**
	 * Amount discount, refused during void or with flag_tra_bal set. The entered amount must be
	 * positive and below the absolute transaction amount; otherwise 8 is returned and the
	 * automatic discount type is cleared. The discount's sign is opposite to the amount's, so a
	 * negative amount gets a positive discount.
	 */
	@Override
	int action4(int spec) {
		if (tr_tra_void > 0)
			return 7;
		if (Struc.flag_tra_bal)
			return 7;

		long credit = input.scanNum(input.num);
		long limit = tra.amt > 0 ? tra.amt : -tra.amt;

		if (credit == 0 || credit > limit || credit == limit) {
			if (tr_dsc_auto != 0)
				tr_dsc_auto = 0;
			return 8;
		}
		
		int sts;
		if ((sts = sc_checks(4, spec)) > 0)
			return sts;

		itm.rate = 0;
		itm.dsc = tra.amt < 0 ? credit : -credit;
		// The triggering event's spc is kept in itm.spf3.
		itm.spf3 = event.spc;
		
		Struc.flag_tl_ind = true;
		int tndNumber = 0;
		try {
			tndNumber = Integer.parseInt(new String(trrl.rr));
		} catch (Exception e) {
			tndNumber = 0;
		}
		if(tndNumber > 0 && itm.tnd == 1)
			itm.tnd = tndNumber;
		
		return dsc_line(spec);
	}

	public static int handleSlipInformation() {
		return handleSlipInformation(false);
	}

	public static void setAdressInfo() {
		String adressInfo = "";
		for (int i = 6; i < 11; i++) {
			adressInfo = adressInfo + slipInformations[i].fieldValue.trim() + " ";
			slipInformations[i].fieldValue = "";
		}

		Vector parsedAdressInfo = MigEFT.Split(adressInfo, 16);
		for (int i = 0; i < (parsedAdressInfo.size() <= 5 ? parsedAdressInfo.size() : 5); i++) {
			slipInformations[i + 6].fieldValue = (String) parsedAdressInfo.elementAt(i);
		}
	}

	/**
	 * Asks for a 10- or 11-character number. Only an empty entry confirmed with key 13 leaves
	 * early; every other length shows the hint and asks again.
	 */
	public static void askCustomerInfoScreen(String text) {

		boolean flow = false;
		do {
			flow = false;
			MsgDlg msgDlg = new MsgDlg(text, "Musteri Bilgileri!");
			GdPos.panel.display(1,
					FmtIo.rightFill(slipInformations[0].fieldText, 20, ' '));
			input.prompt = "";
			input.reset("");
			msgDlg.show("");

			String temp = input.pb;
			if (temp.length() == 0 && input.key == 13) {
				flow = false;
			} else if (temp.length() < 10 || temp.length() > 11) {
				text = "\n \n \n \n Ba\u015f\u0131na 0 Ekleyerek 10-11 Hane Giriniz.";
				flow = true;
				input.pb = "";
			}
		} while (flow);
	}

	/**
	 * With state false, only empty fields are asked. Otherwise a number is asked and looked up. A
	 * first failed lookup gets one more try, a second failure leaves manual entry, and success
	 * replaces slipInformations. Returns -10 when the cashier refuses a screen, otherwise the
	 * dialog code.
	 */
	public static int autoInfoProcess(int code, boolean state) {
		String text = "\n \n \n \n M\u00fc\u015fteri Bilgilerini Doldurunuz";
		final int LCS_BILGI_ALINAMADI = -2;
		if (!state) {
			code = askEmptyCustomerFields();
		} else {
			boolean control = false;

			askCustomerInfoScreen(text);
			if (input.pb == "") {
				control = true;
				slipInformations[0].fieldValue = "0";
			} else {
				slipInformations[0].fieldValue = input.pb;
				SlipInformation[] tempSlipInfo = getLcsData(slipInformations[0].fieldValue);

				if (tempSlipInfo[0].returnValue == -10) {
					versionCustomerInfo = 1;
					return -10;
				}
				
				if (LCSStatus == LCS_BILGI_ALINAMADI) {
					String errMsj = "LCS B\u0130LG\u0130LER\u0130 ALINAMADI";
					dspLine.init("").show(1);
					ErrorLog("LCS Bilgileri Alinamadi Mesaji Verildi...");
					showError(errMsj);
					input.reset("");
					input.init(0, 16, 0, 0);
					askCustomerInfoScreen(text);
					slipInformations[0].fieldValue = input.pb;
					tempSlipInfo = getLcsData(slipInformations[0].fieldValue);
				}
				if (LCSStatus == LCS_BILGI_ALINAMADI) {
					// dialog iptal ya da ESC basilip manuel giris yapilacak
					input.reset("");
					input.init(0, 16, 0, 0);
					Struc.ErrorLog("Manuel giris yapilacak...");
				} else {
					slipInformations = tempSlipInfo;
					Struc.ErrorLog("Bilgiler otomatik alindi...");
					input.reset("");
					input.init(0, 16, 0, 0);
				}
			}

			code = askEmptyCustomerFields();

			if (control)
				slipInformations[0].fieldValue = "";
			if (GdCusto.tahsilatInput && !control) {
				try {
					if (showCustomerInfoScreen() == -10) {
						versionCustomerInfo = 1;
						return -10;
					}
				} catch (Exception e) {
					versionCustomerInfo = 1;
					return -10;
				}
			}
			control = false;
		}
		return code;
	}

	/**
	 * False for cashiers 333-383 taking phone orders outside catalog and void; otherwise
	 * SanalCashierControl decides.
	 */
	static boolean allowBlankInput() {
		return ctl.ckr_nbr >= 333 && ctl.ckr_nbr <= 383 && orderSlsViaTel && tr_tra_catalog == 0 && tr_tra_void == 0 ? false : SanalCashierControl;
	}

	/**
	 * The method sets -2 before any lookup. Only 1 and 2 pick a branch below, and any other value
	 * goes to the not-found branch.
	 */
	  //-2 yeni giris, 1 musteri bilgileri varmis, 2 fatura bilgileri yok

	// Collects the customer information for the slip from LCS, Money Club or manual input.
	public static int handleSlipInformation(boolean isSetBoxSales) 
	{
		// Clears per-call state so a previous invoice's card, bulk order and must-start flags do
		// not carry into this one.
		isBulkOrderButtonActive = false;
		isMoneyClubLcsInfoAccepted = false;
		moneyClubCardNumber = "";
		moneyClubCardNumberMasked = "";
		isLCSOnlineForMMINFO = false;
		mustBeStartedCustSale = false;
		ErrorLog(" + handleSlipInformation()");
		boolean setAdressInfo = false;
		boolean setBoxSalesManuelInput = false;
		// Manual entry applies to collections and, outside online refunds, to blank-input
		// cashiers.
		boolean doManuelInput = tahsilatInput || (allowBlankInput() && onlineRefundflag == false);
		
		panel.display(1,LinIo.rightFill("",20,' '));
		// versionCustomerInfo is restored from this value on the normal exit. Early returns skip
		// the restore, and most -10 returns set it to 1 instead.
		int versionState = Struc.versionCustomerInfo;
		int code = 0 ;
		String TCKNValue="";
		boolean PassTCKNSecondQuery = false;
		if(isSetBoxSales == false && doManuelInput)
			versionCustomerInfo = 0;
        // Each call starts from a fresh empty array.
        slipInformations = createSlipInfoObject();
		ErrorLog( "Musteri Bilgisi : " + versionCustomerInfo );
		
		if("NIHAI TUKETICI".equalsIgnoreCase(DevIo.reverse_tr_cusdisplay(customerInformation.tax)) && isSetBoxSales == true){
			setBoxSalesManuelInput = true;
		}
		// The source menu is shown when versionCustomerInfo is non-zero or for set-box sales,
		// unless online refund data already supplies the customer.
		if( (Struc.versionCustomerInfo != 0 || isSetBoxSales) && !onlineRefund.musteriKartiLcsBilgisi)
		{	
			// Menu entries are a two-digit number plus a 36-character label. Options 3 and 4 are
			// added for cash-and-carry stores outside a customer sale or refund, and 4 only
			// without void.
			String sourceChoices ="01TC KIMLIK/VERGI NO ILE              02NIHAI TUKETICI                      ";
			if( isCashAndCaryStore && !isStartedCustomerSale && !onlineRefundflag){
				sourceChoices += "03MONEY CLUB ILE MUSTERI BILGILERI    ";
				if(tr_tra_void == 0)
					sourceChoices += "04TOPTAN SiPARiS                      ";
				dspLine.init("").show(1);
				ykbpos.StopListening(true);
			}
			
			int sourceSelection = -1;
			if(isSetBoxSales == false) {
				int maxSourceSelection = 2;
				if(isCashAndCaryStore){
					if(tr_tra_void == 0)
						maxSourceSelection = 4;
					else
						maxSourceSelection = 3;
				}
				// An invalid choice re-tests the loop condition, which lets the loop end only when
				// exit is allowed, the screen is a touch screen and the choice is 0. That 0 then
				// returns -1.
				do {
					if( StaffProcesses.selected() ) sourceSelection = 1;
					else sourceSelection = MigEFT.TR__DisplayMenuEx_hesap("      ","SEÇİM   ",sourceChoices);
					if(sourceSelection > maxSourceSelection || sourceSelection < 1) continue;
					
					ErrorLog("Yapilan Secim : " + sourceSelection);
					
					// Choice 3 asks for the card number, and an empty number returns -10.
					if(isCashAndCaryStore && sourceSelection == 3){
						isLCSOnlineForMMINFO = true;
						moneyClubCardNumber = GetMoneyClubCardNumber();
						if(moneyClubCardNumber == ""){
							ykbpos.StopListening(true);
							CustomerSaleWithStickerCard = false;
							versionCustomerInfo = 1;
							return -10;
						}
					} else
						isLCSOnlineForMMINFO = false;
					
					if(isCashAndCaryStore && sourceSelection == 4){
						isBulkOrderButtonActive = true;
						versionCustomerInfo = 0;
						doManuelInput = true;
						input.prompt="";
					}
					break;
				} while( !Modal.allowExit || !isTouchScreenEnabled || sourceSelection != 0 );
				if(sourceSelection > maxSourceSelection || sourceSelection < 1) return -1;
			}
			
			input.init(0,20,0,0);
			// Lookup branch for choice 1, set-box sales and card lookups.
			if(sourceSelection == 1 || isSetBoxSales || isLCSOnlineForMMINFO){
				if( "".equals(customerInformation.taxNumber) && isSetBoxSales
						&& !setBoxSalesManuelInput && "".equals(lcsSlipInfoWithManuelInput[0].fieldValue)) {
					customerInformation.taxNumber = controlTcKimlik();
				}
				// -2 means there is no lookup result yet; the set-box fill below relies on it.
				LCSStatus = -2;
				
				if(!setBoxSalesManuelInput){
					// Stored manual data is reused when present and no tax number is known. Any
					// stored field with returnValue 0 counts as a success.
					if("".equals(lcsSlipInfoWithManuelInput[0].fieldValue) == false && "".equals(customerInformation.taxNumber)) {
						for( int idx = 0; idx < lcsSlipInfoWithManuelInput.length; idx++ ) {
							slipInformations[idx].fieldValue = lcsSlipInfoWithManuelInput[idx].fieldValue;
							if(lcsSlipInfoWithManuelInput[idx].returnValue == 0)LCSStatus = 1;
						}
			        }
			        else
					{			            
						if( isSetBoxSales ){
							slipInformations = getLcsData( customerInformation.taxNumber );
			            }
						else if(isLCSOnlineForMMINFO){
							slipInformations = getLcsData( moneyClubCardNumber,"MMINFO" );
						}else{
			            	TCKNValue = controlTcKimlik();
			            	slipInformations = getLcsData( TCKNValue );
			            	// PassTCKNSecondQuery records that the entered number was already
			            	// looked up without success, so the manual path reuses it instead of
			            	// asking again.
			            	if(TckvnValidation.isInUse && LCSStatus != 1 && slipInformations[0].returnValue != -10)
			            		PassTCKNSecondQuery = true;
						}
					}
					 // -10 in the first field means the cashier refused the e-invoice notice,
					 // which ends the whole call.
					 if(slipInformations[0].returnValue == -10)
			            {
			            	if( isLCSOnlineForMMINFO){
		            			CustomerSaleWithStickerCard = false;
			            		tra.BravaCardCode = 0;
			            	}
			            	versionCustomerInfo = 1;
			            	return -10;
			            }
				}
				if( isSetBoxSales == true ) 
				{
					// Set-box sales with no result take all fields from customerInformation;
					// otherwise only empty fields are filled from it.
					if (LCSStatus == -2){
						slipInformations[ 0].fieldValue = customerInformation.taxNumber;
						slipInformations[ 1].fieldValue = customerInformation.tax;
						slipInformations[ 2].fieldValue = customerInformation.name_1;
						slipInformations[ 3].fieldValue = customerInformation.name_2;
						slipInformations[ 4].fieldValue = customerInformation.name_3;
						slipInformations[ 5].fieldValue = customerInformation.name_4;
						
						slipInformations[ 6].fieldValue = customerInformation.address_1;
						slipInformations[ 7].fieldValue = customerInformation.address_2;
						slipInformations[ 8].fieldValue = customerInformation.address_3;
						slipInformations[ 9].fieldValue = customerInformation.address_4;
						slipInformations[10].fieldValue = customerInformation.address_5;
						setAdressInfo=true;
					}
					if("".equals(slipInformations[ 0].fieldValue)) slipInformations[ 0].fieldValue = customerInformation.taxNumber;
					if("".equals(slipInformations[ 1].fieldValue)) slipInformations[ 1].fieldValue = customerInformation.tax;
					if("".equals(slipInformations[ 2].fieldValue)) slipInformations[ 2].fieldValue = customerInformation.name_1;
					if("".equals(slipInformations[ 3].fieldValue)) slipInformations[ 3].fieldValue = customerInformation.name_2;
					if("".equals(slipInformations[ 4].fieldValue)) slipInformations[ 4].fieldValue = customerInformation.name_3;
					if("".equals(slipInformations[ 5].fieldValue)) slipInformations[ 5].fieldValue = customerInformation.name_4;
					if("".equals(slipInformations[ 6].fieldValue)) {
						if(LCSStatus == 1 && "".equals(slipInformations[ 7].fieldValue) && "".equals(slipInformations[ 8].fieldValue) && "".equals(slipInformations[ 9].fieldValue) && "".equals(slipInformations[10].fieldValue) && "".equals(customerInformation.address_1)==false){
							slipInformations[ 7].fieldValue = customerInformation.address_2;
							slipInformations[ 8].fieldValue = customerInformation.address_3;
							slipInformations[ 9].fieldValue = customerInformation.address_4;
							slipInformations[10].fieldValue = customerInformation.address_5;
							setAdressInfo=true;
						}
						slipInformations[ 6].fieldValue = customerInformation.address_1;
					}
					
				}
				// Status 2 tells the cashier there is no invoice data and switches to manual
				// entry.
				if( LCSStatus == 2 )
				{
					showError("FATURA BİLGİLERİ YOK");
					ErrorLog("Fatura Bilgileri Yok Mesaji Verildi...");
					input.init(0,20,0,0);
					Struc.versionCustomerInfo = 0;
				}
				else if( LCSStatus == 1 )
				{	
					try {
						//Money Club Kart ile yapilan sorgu sonucunda gelen bilgiler kaydedilmesinin onaylanmasi icin kasiyere gosterilir.
						if(isLCSOnlineForMMINFO){
							// Card lookups must be confirmed. A refusal clears the fields, asks
							// for the number and looks it up into lcsSlipInfoMoneyClubManuel.
							// Acceptance sets mustBeStartedCustSale so that action6 starts the
							// customer sale with the card.
							int nretValue = showCustomerInfoScreen();
							if(nretValue == -10){
								Struc.ErrorLog("Money Club Card ile yapilan sorguya gelen bilgiler kasiyer tarafindan onaylanmadi!");
								isMoneyClubLcsInfoAccepted = false;
								ykbpos.StopListening(true);
								CustomerSaleWithStickerCard = false;
								
								for(int idx = 0; idx < slipInformations.length; idx++){
									slipInformations[idx].fieldValue = "";
								}
								dspLine.init("").show(1);
								String TCNoYdk = controlTcKimlik();
								lcsSlipInfoMoneyClubManuel = getLcsData(TCNoYdk);
								slipInformations[0].fieldValue = TCNoYdk;
								mustBeStartedCustSale = false;
								if(lcsSlipInfoMoneyClubManuel[0].returnValue == -10){
									versionCustomerInfo = 1;
									return -10;
								}
							}else if(nretValue == 0) {
						
								mustBeStartedCustSale = true;
								isMoneyClubLcsInfoAccepted = true;
							}
						}
						// Remaining empty fields go to the slip dialog. For set-box sales, a first
						// step at or past the end of the array skips it.
						int countEmptyFields = countEmptyCustomerFields();
						if(countEmptyFields > 0){
							Struc.versionCustomerInfo = 0;
							input.init(0,16,0,0);
							SlipDlg slipDialog = new SlipDlg();
							int temp = slipDialog.slipInfoRealStep(0);
							if(isSetBoxSales && temp >= slipInformations.length)
							{
								
							}else
							code = askEmptyCustomerFields();
							Struc.versionCustomerInfo = 1;
						}

						//Gelen bilgiler kasiyer tarafindan onaylanmadi.
						if(isLCSOnlineForMMINFO && !isMoneyClubLcsInfoAccepted){
							// After a refusal, lookup values win over manual ones wherever they
							// are non-empty.
							for( int idx = 0; idx < lcsSlipInfoMoneyClubManuel.length; idx++ ) {
								if("".equals(lcsSlipInfoMoneyClubManuel[idx].fieldValue))
									lcsSlipInfoMoneyClubManuel[idx].fieldValue = slipInformations[idx].fieldValue;
								slipInformations[idx].fieldValue = lcsSlipInfoMoneyClubManuel[idx].fieldValue;
							}
						}
						
						if((!isLCSOnlineForMMINFO &&("".equals(lcsSlipInfoWithManuelInput[0].fieldValue)|| countEmptyFields != 0) || (countEmptyFields > 0 && isLCSOnlineForMMINFO))){
							if(showCustomerInfoScreen() == -10){
								versionCustomerInfo = 1;
								if(isLCSOnlineForMMINFO){
									CustomerSaleWithStickerCard = false;
									tra.BravaCardCode = 0;
								}
								return -10;
								
							}
						}
					}catch (Exception ex) {
						versionCustomerInfo = 1;
						if(isLCSOnlineForMMINFO){
							CustomerSaleWithStickerCard = false;
							tra.BravaCardCode = 0;
						}
						return -10;
					} 
					// Any key other than 13, outside automatic virtual-file sales, cancels the
					// invoice state and resets the input.
					if( input.key != 13 && !AutoVFSales.SaleActive )
					{
						ErrorLog("Fatura Islemi Yanlis Tusa Basildi : " + input.key);
						if(isSetBoxSales == false) sourceSelection = -1;
						eFaturaFlag = 0;
						input.reset("");
						input.init(0,20,0,0);
					}
				}
				else
				{
					// Failed lookup: the message is shown except in bulk order and in preset
					// end-consumer set-box sales.
					String errMsj = isLCSOnlineForMMINFO ?"MÜŞTERİ BİLGİLERİ ALINAMADI" : "LCS BİLGİLERİ ALINAMADI";
					if(!setBoxSalesManuelInput){
						if(isLCSOnlineForMMINFO)
						dspLine.init("").show(1);
						ErrorLog("LCS Bilgileri Alinamadi Mesaji Verildi...");
						if( isBulkOrderButtonActive == false && canContinueBulkOrderProcess==false)showError(errMsj);
					}
					
					
					// Set-box sales without void ask for the empty fields, prefilling input with
					// NIHAI TUKETICI in the end-consumer case.
					if(isSetBoxSales && tr_tra_void == 0 &&  countEmptyCustomerFields() > 0)
					{
						Struc.versionCustomerInfo = 0;
						input.init(0,16,0,0);
						SlipDlg slipDialog = new SlipDlg();
						if(AutoVFSales.SaleActive && setBoxSalesManuelInput)
							AutoVFSales.IsThisEndUser = true;
						int temp = slipDialog.slipInfoRealStep(0);
						if(temp < slipInformations.length)
						{
							if(!AutoVFSales.IsThisEndUser && setBoxSalesManuelInput)
							{
								nhyTktFlag = true;
								versionCustomerInfo = 1;
								input.init(0,16,0,0);
								panel.display( 2,FmtIo.leftFill("NIHAI TUKETICI",20,' '));
								input.pb="NIHAI TUKETICI";
								input.num=input.pb.length();
							}
							code = askEmptyCustomerFields();
						}
						Struc.versionCustomerInfo = 1;
					}
					
					if(isSetBoxSales == false) sourceSelection = -1;
		
					eFaturaFlag = 0;
					input.init(0,16,0,0);
					// A failed card lookup ends the call with -10 and resets the card state.
					if(isLCSOnlineForMMINFO){
						versionCustomerInfo = 1;
						tra.BravaCardCode = 0;
						CustomerSaleWithStickerCard = false;
						return -10;
					}
				}
			}
			if(isSetBoxSales == false)
			{
				// Choice 2 prefills input with NIHAI TUKETICI before the empty-field dialog; -1
				// falls back to manual entry.
				if( sourceSelection == 2 )
				{
					nhyTktFlag = true;
					versionCustomerInfo = 1;
					input.init(0,16,0,0);
					panel.display( 2,FmtIo.leftFill("NIHAI TUKETICI",20,' '));
					input.pb="NIHAI TUKETICI";
					input.num=input.pb.length();
					code = askEmptyCustomerFields();
					
				}
				if( sourceSelection == -1 ) { versionCustomerInfo = 0; input.init(0,16,0,0); panel.display( 2,FmtIo.leftFill("",16,' ')); }
			}
			// Clears the stored customer so the final copy below refills it from slipInformations.
			resetCutomerInformation(customerInformation);
		} 
		// Online refund data: '.' placeholders fill blank name and address lines when the first
		// line is present, so the dialog does not count them as empty. The placeholders are
		// cleared after the dialog.
		if(onlineRefund.musteriKartiLcsBilgisi == true){
			try{
				if(onlineRefund.slipInformations[2].length() != 0){
					for(int idx = 3; idx < 6; idx++){
						if(onlineRefund.slipInformations[idx].length() == 0)
							onlineRefund.slipInformations[idx] = ".";
					}
				}
				if(onlineRefund.slipInformations[6].length() != 0){
					for(int idx = 7; idx < 11; idx++){
						if(onlineRefund.slipInformations[idx].length() == 0)
							onlineRefund.slipInformations[idx] = ".";
					}
				}
				for(int idx = 0; idx < 11; idx++){
					slipInformations[idx].fieldValue = onlineRefund.slipInformations[idx];
				}

				if(countEmptyCustomerFields() > 0){
					Struc.versionCustomerInfo = 0;
					input.init(0,16,0,0);
					SlipDlg slipDialog = new SlipDlg();
					int temp = slipDialog.OnlineIadeslipInfoRealStep(0);
					if(isSetBoxSales && temp >= slipInformations.length)
					{
						
					}else
					code = askEmptyCustomerFields();
					Struc.versionCustomerInfo = 1;
				}
				
				
				if(onlineRefund.slipInformations[0].equals(".")) {
					onlineRefund.slipInformations[0] = "";
					slipInformations[0].fieldValue = "";
				}
				if(onlineRefund.slipInformations[2].length() != 0){
					for(int idx = 3; idx < 7; idx++){
						if(onlineRefund.slipInformations[idx].equals(".")){
							onlineRefund.slipInformations[idx] = "";
							slipInformations[idx].fieldValue = "";
						}
					}
				}
				if(onlineRefund.slipInformations[6].length() != 0){
					for(int idx = 7; idx < 11; idx++){
						if(onlineRefund.slipInformations[idx].equals(".")){
							onlineRefund.slipInformations[idx] = "";
							slipInformations[idx].fieldValue = "";
						}
					}
				}
				
			}catch (Exception ex) {
				versionCustomerInfo = 1;
				if(isLCSOnlineForMMINFO){
					CustomerSaleWithStickerCard = false;
					tra.BravaCardCode = 0;
				}
				return -10;
			}

			if( input.key != 13)
			{
				ErrorLog("Fatura Islemi Yanlis Tusa Basildi : " + input.key);
				eFaturaFlag = 0;
				input.reset("");
				input.init(0,20,0,0);
			}

		}
		
		// Manual path, outside set-box with version 0. Without a tax number and manual input, the
		// number is asked for (or reused), looked up, the empty fields are asked and the screen
		// confirmed. Otherwise autoInfoProcess runs. For blank-input or bulk-order cashiers with a
		// tax number, the lookup result then overrides manual values where it is non-empty.
		if( isSetBoxSales == false && versionCustomerInfo == 0 ) 
		{
			if("".equals(slipInformations[0].fieldValue) && doManuelInput == false) 
			{
				if(PassTCKNSecondQuery)
					slipInformations[0].fieldValue = TCKNValue; // TcKvnValidation aktif ise zaten sorgu yapilmis oluyor.
				else{
					slipInformations[0].fieldValue = controlTcKimlik();
					SlipInformation[] tempSlipInfo = getLcsData( slipInformations[0].fieldValue );
					if(tempSlipInfo[0].returnValue == -10) {
		            	versionCustomerInfo = 1;
		            	return -10;
					}
					if(LCSStatus == 1) slipInformations = tempSlipInfo;
				}
				if( countEmptyCustomerFields() > 0 ) {
					input.init(0,16,0,0);
					code = askEmptyCustomerFields();
				}
				try
				{
					if(showCustomerInfoScreen() == -10)
					{
						versionCustomerInfo = 1;
						return -10;
					}
				}catch (Exception ex) {
					versionCustomerInfo = 1;
					return -10;
				} 
			} else {
				
				input.init(0,16,0,0);
				int tempCode = autoInfoProcess(code , inUseAutoInfoProcess);
				if(tempCode == -10) {
					return -10;
				}else code = tempCode;
				if( onlineRefundflag == false && (SanalCashierControl || isBulkOrderButtonActive || canContinueBulkOrderProcess) && "".equals(slipInformations[0].fieldValue)==false) {
					if(tahsilatInput) ; else
					{
						SlipInformation[] manuelSlipInfo = slipInformations;
						lcsSlipInfoWithManuelInput = createSlipInfoObject();
						lcsSlipInfoWithManuelInput = getLcsData( manuelSlipInfo[0].fieldValue );
						if(lcsSlipInfoWithManuelInput[0].returnValue == -10)
						{
							versionCustomerInfo = 1;
							return -10;
						}
						
						for( int  idx = 0; idx < lcsSlipInfoWithManuelInput.length; idx++ ) {
							if("".equals(lcsSlipInfoWithManuelInput[idx].fieldValue))
								lcsSlipInfoWithManuelInput[idx].fieldValue = manuelSlipInfo[idx].fieldValue;
							slipInformations[idx].fieldValue = lcsSlipInfoWithManuelInput[idx].fieldValue;
						}//for idx
						try
						{
							if(showCustomerInfoScreen() == -10)
							{
								
								versionCustomerInfo = 1;
								return -10;
							}
						}catch (Exception ex) {
							
							versionCustomerInfo = 1;
							return -10;
						} 
					}
				}	
			}
		
			input.init(0,16,0,0);
		}

		
		// Characters are cleaned before and after the copy into customerInformation. Names keep
		// surrounding spaces, while address and tax fields are trimmed.
		for(int idx = 0; idx < 11; idx++){
			if(slipInformations[idx].fieldValue.equals("")== false)
				slipInformations[idx].fieldValue = clearInvalidChars(DevIo.reverse_tr_cusdisplay(slipInformations[idx].fieldValue));
		}
		
		if(isLCSOnlineForMMINFO){
			for(int idx = 0; idx<slipInformations.length; idx++){				
				lcsSlipInfoWithManuelInput[idx].fieldValue = slipInformations[idx].fieldValue;
			}
		}
		
		customerInformation.name_1   = slipInformations[ 2].fieldValue.toUpperCase();
		customerInformation.name_2   = slipInformations[ 3].fieldValue.toUpperCase();
		customerInformation.name_3   = slipInformations[ 4].fieldValue.toUpperCase();
		customerInformation.name_4   = slipInformations[ 5].fieldValue.toUpperCase();
		// For set-box sales, addresses taken from customerInformation are first re-split into
		// 16-character lines.
		if(isSetBoxSales && setAdressInfo) setAdressInfo();
		
		customerInformation.address_1= slipInformations[ 6].fieldValue.toUpperCase().trim();
		customerInformation.address_2= slipInformations[ 7].fieldValue.toUpperCase().trim();
		customerInformation.address_3= slipInformations[ 8].fieldValue.toUpperCase().trim();
		customerInformation.address_4= slipInformations[ 9].fieldValue.toUpperCase().trim();
		customerInformation.address_5= slipInformations[10].fieldValue.toUpperCase().trim();
		customerInformation.tax      = slipInformations[ 1].fieldValue.toUpperCase().trim();
		customerInformation.taxNumber= slipInformations[ 0].fieldValue.toUpperCase().trim();
		
		for(int idx = 0; idx < 11; idx++){
			if(slipInformations[idx].fieldValue != "")
				slipInformations[idx].fieldValue = clearInvalidChars(DevIo.reverse_tr_cusdisplay(slipInformations[idx].fieldValue));
		}
		
		ErrorLog( "Fatura - Musteri Bilgileri : ");
		for( int idx = 0; idx < slipInformations.length; idx++ )
		{
			if( slipInformations[idx].fieldValue != "" )
			{
				ErrorLog( idx + ". Satir : " + slipInformations[idx].fieldValue );	
			}
		}
	 // The e-archive notice runs only while EArchive.screenShowed is false, and eFaturaFlag 1
	 // skips it. A refusal resets the flags and returns -10.
	 boolean AvailableFlow =false;
		if(tr_tra_void == 0 && tr_tra_catalog == 0 && !tahsilatInput  && EArchive.isInUse && (!SanalCashierControl || OblationSales.selected) && isBulkOrderButtonActive == false && canContinueBulkOrderProcess == false)
			AvailableFlow=true;
		if(eFaturaFlag == 1); else
		if( (AvailableFlow || AutoVFSales.SaleActive ) && !EArchive.screenShowed)
		{
			if( processEArchiveScreenMessages() < 0 ) 
			{
				EArchive.screenShowed = false;
				EArchive.selected = false;
				versionCustomerInfo = 1;
				return -10;
			}
		}
		
		DevIo.setEnabled(true);
		Struc.versionCustomerInfo = versionState;
		ErrorLog( " - handleSlipInformation:" + isSetBoxSales );
		return code;
	}


	/**
	 * Shows the e-archive notice with the tax number (or the tax office when the number is empty)
	 * and the first name. Automatic virtual-file sales count as confirmed. The notice is marked
	 * shown and selected either way, and any prompt result other than 2 returns -1.
	 */
	public static int processEArchiveScreenMessages() {
        	if (EArchive.isInUse) {
            		String taxNumber = customerInformation.taxNumber.length() > 0 ? customerInformation.taxNumber : customerInformation.tax;
            		String name = customerInformation.name_1;
            
            		int ret;
            		if (AutoVFSales.SaleActive) {
                		ErrorLog("Otomatik Sanal Dosya Satisi Yapildigi Icin, E-Arsiv Belgesi Duzenlenecektir Ekran Mesaji Verilmedi...");
                		ret = 2;
            		} else {
                		ErrorLog("E-Arsiv Belgesi Duzenlenecektir Ekran Mesaji Veriliyor...");
                		ret = panel.clearLink("** E-ARŞİV MÜKELLEFİ **\n" + 
                   		taxNumber + " - " + name + "\nADINA E-ARŞİV BELGESİ DÜZENLENECEKTİR.", 3, true);
                		ErrorLog("Ekran Mesaji Verildi. Kasiyer, " + (ret == 2 ? "GiRiS" : "SiL") + " TUSUNA BASTI (" + ret + ")");
            		}
            		EArchive.screenShowed = true;
            		EArchive.selected = true;
            		if (ret != 2) return -1;
        	}
        	return 0;
    	}
    
    	/**
    	 * Asks for a 16-digit card with the terminal listening until a valid number comes with key
    	 * 13 or 19789; keys 11 and 27 return "". Invalid entries show info 5 and stop listening,
    	 * then the dialog repeats.
    	 */
    	public static String GetMoneyClubCardNumber() {
		String moneyClubCardNo = "";
		while (true) {
			boolean isCorrectFormat = true;
			try {
				ykbpos.StartListening();
				MsgDlg cardNoDlg = new MsgDlg(" \n" +
					" \n" + 
					" \n" + 
					"   MONEY CLUB ILE MUSTERI BILGILERI!", "Money Club Kart No");
				input.prompt = "" ;
	             		input.reset("");
	                	input.init(0, 16, 16, 0);
	                	dspLine.init(" Money Club Kart No:").show(1);
	                	cardNoDlg.show("");
	
				if (input.key != 11 && input.key != 27) {
					char chars[] = input.pb.toCharArray();
					for (int i = 0; i < chars.length; i++) {
						if (!isNumber(chars[i])) {
					  		isCorrectFormat = false;
							break;
						}
					}
					if (input.pb.length() != 16 || input.toString().indexOf('.') != -1) {
						isCorrectFormat = false;
					}
					if (isCorrectFormat) {
						dspLine.init("");
						moneyClubCardNo = input.pb.toString();
						if (tra.BravaCardCode == 0) {
							ykbpos.StopListening(true);
						}
					} else {
						panel.clearLink(Mnemo.getInfo(5),1);
				    		ykbpos.StopListening(true);
						CustomerSaleWithStickerCard = false;
					}
				} else {
					Struc.ErrorLog("Money Kart ile fatura baslatma islemi iptal edildi!");
					ykbpos.StopListening(true);
					eFaturaFlag = 0;
					if (input.key == 11) {
						ErrorLog("Money Club Kart No Sil Ile Gecmeye Calisildi !!!");
						return "";
					}
					if (input.key == 27) ErrorLog("Money Club Kart No Islemi Iptal Edildi !!!");
					return "";
				} 
			} catch (Exception e) {
			    	ErrorLog(e);
				ykbpos.StopListening(true);
				isCorrectFormat = false;
			}
			// Ask again until a confirming key is pressed with a valid card number
			if (input.key == 13 || input.key == 19789 || input.key == 27 || input.key == 11) {
				if (isCorrectFormat) return moneyClubCardNo;
			}
		}
	}    

    	/**
    	 * Confirmation screen listing the slip fields. Keys 13 and 11 end it at once, keys 27,
    	 * 19789 and 20303 end it through the loop condition, and other keys reopen it. 11 and 27
    	 * clear eFaturaFlag and return -10; the others return 0. Automatic virtual-file sales skip
    	 * the screen with 0.
    	 */
    	public static int showCustomerInfoScreen() throws Exception {
        	if (AutoVFSales.SaleActive) return 0;
        	MenuDlg dlg;
        	do {
           		input.reset("");
           		input.init(0, 20, 0, 0);
           		dlg = new MenuDlg(readyMessage(slipInformations), 40);
           		panel.display(1, LinIo.rightFill("ONAYLIYOR MUSUNUZ?", 20, ' '));
           		panel.display(2, LinIo.rightFill("EVET-GİRİS/HAYIR-SİL", 20, ' '));
	
           		dlg.show("");
			if (input.key == 13) break;
			if (input.key == 11) break;
			if ((input.key != 27) && (input.key != 19789) && (input.key != 20303)) dlg.dispose();
        	}
        	while ((input.key != 27) && (input.key != 19789) && (input.key != 20303));
		dlg.dispose();
		if (input.key == 11 || input.key == 27) {
		    eFaturaFlag = 0;
		    ErrorLog("Fatura Islemi Sil veya Iptal Ile Gecilmeye Calisildi !!! " + input.key);
		    return -10;
		} else {
		    return 0;
		}
    	}
    
    	public static int askEmptyCustomerFields() {
        	if (countEmptyCustomerFields() > 0) {
            		SlipDlg slipDialog = new SlipDlg();
            		slipDialog.show("SLIP INFO!");
            		return slipDialog.code;
        	}
        	return 0;
    	}
    
    	/**
    	 * Fields holding only spaces count as empty.
    	 */
    	public static int countEmptyCustomerFields() {
        	int emptyFieldsCount = 0;
        	for (int i = 0; i < slipInformations.length; i++) {
            		String currentField = slipInformations[i].fieldValue.trim();
            		if ("".equalsIgnoreCase(currentField)) {
                		emptyFieldsCount++;
            		}
        	}
        	return emptyFieldsCount;
    	}    
    
    	public static void resetCutomerInformation(CustomerInformation cusinfo) {
        	cusinfo.name_1 = "";
        	cusinfo.name_2 = "";
        	cusinfo.name_3 = "";
        	cusinfo.name_4 = "";
        	cusinfo.address_1 = "";
        	cusinfo.address_2 = "";
        	cusinfo.address_3 = "";
        	cusinfo.address_4 = "";
        	cusinfo.address_5 = "";
        	cusinfo.tax = "";
        	cusinfo.taxNumber = "";
    	}
    
    	/**
    	 * Fields 0, 1, 2 and 6 are mandatory. The labels travel with the fields into the dialogs
    	 * and the confirmation text.
    	 */
    	public static SlipInformation[] createSlipInfoObject() {
        	SlipInformation[] tempSlipInformations = new SlipInformation[11];
        	for (int i = 0; i < 11; i++) {
			tempSlipInformations[i] = new SlipInformation();
		}
	
		tempSlipInformations[0].fieldText = "VERGi NUMARASI:";
		tempSlipInformations[0].isMandatoryField = true;
		tempSlipInformations[1].fieldText = "VERGi DAiRESi:";
		tempSlipInformations[1].isMandatoryField = true;
		tempSlipInformations[2].fieldText = "iSiM(1):";
		tempSlipInformations[2].isMandatoryField = true;
		tempSlipInformations[3].fieldText = "iSiM(2):";
		tempSlipInformations[4].fieldText = "iSiM(3):";
		tempSlipInformations[5].fieldText = "iSiM(4):";
		tempSlipInformations[6].fieldText = "ADRES(1):";
		tempSlipInformations[6].isMandatoryField = true;
		tempSlipInformations[7].fieldText = "ADRES(2):";
		tempSlipInformations[8].fieldText = "ADRES(3):";
		tempSlipInformations[9].fieldText = "ADRES(4):";
		tempSlipInformations[10].fieldText = "ADRES(5):";
		return tempSlipInformations;
    	}
    
    	public static void resetSlipInformations() {
        	for (int i = 0; i < slipInformations.length; i++) {
            		slipInformations[i].fieldValue = "";
        	}
    	}
       
    	/**
    	 * Asks until the entry has 10 or 11 digits, showing the reason otherwise. With
    	 * TckvnValidation on, the value goes through GetTCKN. An IOException returns the last
    	 * entry as it is.
    	 */
    	public static String controlTcKimlik() {
		String[] question = new String[1];
		question[0] = ">Tc Kimlik / Vergi No";
		String[] tcKimlik = new String[1];
		tcKimlik[0] = " ";
		boolean pass = true;
		try {
			do {
				tcKimlik = CFiscal.getParams(question);
				char characters[] = tcKimlik[0].toCharArray();
				if (characters.length == 11 || characters.length == 10) {
					for (int i = 0; i < characters.length; i++) {
						if (isNumber(characters[i])) {
							pass = true;
                       					}
						else {
							showError("TC Kimlik Numarasını Sadece Rakam Giriniz");
							pass = false;
							break;
						}			
					}
                		}
				else if (characters.length < 10) {
					showError("Başına 0 Ekleyerek 10-11 Hane Giriniz.");
					input.reset("");
					pass = false;
				}
				else if (characters.length > 11) {
					showError("TC No'yu 10-11 Hane Giriniz.");
					input.reset("");
					pass = false;
				}	
				else{
					pass = true;
				} 
				
				try { 
					Thread.sleep(100); 
				} catch (InterruptedException e) {
				} 
			} while (!pass);
			if (pass) {
				if (TckvnValidation.isInUse) {
					return TckvnValidation.GetTCKN(tcKimlik[0]);
	            		}
			}

        	} catch (IOException iox) {
			return tcKimlik[0];
		}
		input.reset("");    
        	return tcKimlik[0];
    	}
    
    	/**
    	 * ASCII digits only.
    	 */
    	public static boolean isNumber(char c) {
		if (c >= '0' && c <= '9'){
			return true;
		}
		else {
			return false;
		}
    	}

	public static void showError(String message) {
   		 // Restores the modal that was open before the message.
   		 Modal tempPointer = panel.modal;
    		 panel.clearLink(message, 1);
    		try {
       		 	 panel.modal = tempPointer;
    		} catch (Exception e) {
      			e.printStackTrace();
    		}
    	}

    	/**
    	 * Cuts the string to at most lenght characters.
    	 */
    	private static String controlLenght(String ControlString, int lenght) {
		if (ControlString.length() > lenght) {
			return ControlString.substring(0, lenght);
		}
		return ControlString;
    	}

    	/**
    	 * Splits on '~' into as many fields as there are separators, so text after the last '~' is
    	 * dropped. "A~B~C" gives A and B, and "A~~" gives A and an empty field.
    	 */
    	private static String[] splitString(String data) {
		String retVal[] = null;
		int fieldCount = 0;
		for (int start = 0; start < data.length(); start++) {
		    if (data.charAt(start) == '~') fieldCount++;
		}
		retVal = new String[fieldCount];
		for (int dol = 0; dol < retVal.length; dol++) retVal[dol] = "";
		if (fieldCount > 0) {
			fieldCount = 0;
			for (int start = 0; start < data.length(); start++) {
			    	if (data.charAt(start) != '~')  
					retVal[fieldCount] += data.charAt(start);
		    		else
		        		fieldCount++;
			}
		}
		return retVal;
    	}
    
    	/**
    	 * False when the given tax number is set and differs from the current one, or when the
    	 * current tax office is NIHAI TUKETICI and the given non-empty office differs. Otherwise
    	 * true.
    	 */
    	public static boolean compareSlipInfo(SlipInformation[] slp) {
	     	if (!slp[0].fieldValue.equals("") && !slp[0].fieldValue.equals(slipInformations[0].fieldValue)) {
	         	return false;
	     	} else if (!slp[1].fieldValue.equals("") && 
			"NIHAI TUKETICI".equalsIgnoreCase(DevIo.reverse_tr_cusdisplay(slipInformations[1].fieldValue)) && 
			!slipInformations[1].fieldValue.equalsIgnoreCase(DevIo.reverse_tr_cusdisplay(slp[1].fieldValue))) {
			return false;
	     	}	
	     	Struc.ErrorLog("Mevcut Fatura ve MMINFO fatura bilgileri uyumlu");
	     	return true;
    	}

	public static SlipInformation[] getLcsDataMMINFO(String CustomerId) {
		boolean dontcheckEfaturaInfo = (eFaturaFlag == 1);

		LCSStatus = 0;

 		SlipInformation[] returnInfo = createSlipInfoObject();
        	String[] retInfo = new String[15];
        	
 		String response = "";
 		int fieldCount = 0;
 	        String _LcsKey = "MMINFO";	
        
 		if (!"".equals(CustomerId)) {
 	        	String LcsKey = _LcsKey;
 	        	String data = "";
		
 			data += LcsKey + "~" + CustomerId + "~";
        		ErrorLog("[REQ] [" + LcsKey + "] : " + data);
        		
			tcpio.init(' ').push(data);
        		
			if (tcpio.SendReceive() < 0)
		           	LCSStatus = -2;
			else {
				ErrorLog("[RES] [" + LcsKey + "] : " + tcpio.pb + "  <-- Gelen Cevap");
 	        		response = tcpio.pb.toString();
                		response = toTurkish(response);
                		response = PrnIo.reverse_tr_printer(response);
 	        		ErrorLog("[RES] [" + LcsKey + "] : " + DevIo.reverse_tr_cusdisplay(response));
 	        		try {
 	        			retInfo = splitString(response);
	 	        	} catch (Exception ex) {
        	                	ErrorLog("Split String Hatasi");
                    			ErrorLog(ex);
                    			retInfo = new String[1];
                		}
                
                		if (retInfo.length < 3) {
                	    		ErrorLog("Fatura Bilgileri Uzunluk Kisa: " + retInfo.length);
                	    		input.reset("");
                	    		LCSStatus = -2;
                	    		return returnInfo;
                		} 
				else {
                    	    		try {
                    	    			if (!dontcheckEfaturaInfo) {
                    	    				if (tra.slip == 0 && tr_tra_void == 0 && !tahsilatInput) {
                    	    					eFaturaFlag = Integer.parseInt(retInfo[13]);
                    	    				}
                    	    			}
                    	    		} catch (Exception ex) {
                    	    			ErrorLog("E-Fatura Flagi Hatali");
                    	    			ErrorLog(ex);
                    	    			eFaturaFlag = 0;
                    	    		}
                    
	                    		isMigrosCustomer = retInfo[1].equals("1");
	                    		ErrorLog("E-Fatura Musterisi mi : " + eFaturaFlag + " --- Migros Musterisi mi : " + isMigrosCustomer);
	                    
	                    		if ( (eFaturaFlag == 1) || (isMigrosCustomer) || (Struc.forceInfo) || (isLCSOnlineForMMINFO) ) {
	                    	    		int resLenght = response.length();
	                    	    		for (int start = 0; start < resLenght; start++) {
	                    	        		if (response.charAt(start) == '~')
		                            			fieldCount++;
		                    		}
                		
		                    		ErrorLog("Gelen Parametre Sayisi : " + fieldCount);
		                    		if (fieldCount >= 13) {
		                            		try {
								if ("".equals(retInfo[4].trim())) 
									retInfo[4] = customerInformation.name_1;
								returnInfo[2].fieldValue = controlLenght(retInfo[4], 16); // Unvan
								returnInfo[3].fieldValue = controlLenght(retInfo[5], 16); // Isim_1
								returnInfo[4].fieldValue = controlLenght(retInfo[6], 16); // Isim_2
								returnInfo[5].fieldValue = controlLenght(retInfo[7], 16); // Isim_3
								for (int adr = 6; adr < 11; adr++)
									returnInfo[adr].fieldValue = controlLenght(retInfo[adr + 2], 16); // Adres_1-5
                        				        
								returnInfo[0].fieldValue = controlLenght(retInfo[2], 11); // Vergi No
								returnInfo[1].fieldValue = controlLenght(retInfo[3], 16); // Vergi Dairesi
		                                		
								if ( eFaturaFlag == 1 ) {
									if (isLCSOnlineForMMINFO)
	                		    		    			dspLine.init("").show(1);
                    			    
									if (!dontcheckEfaturaInfo) {
										int ret;
										if (AutoVFSales.SaleActive) {
											ErrorLog("Otomatik Sanal Dosya Satisi Yapildigi Icin, E-Fatura Musterisi Mesaji Verilmedi...");
											ret = 2;
										} else { 
											if (returnInfo[0].fieldValue.equals("")) {	
												eFaturaFlag = 0;
											} else {
												ErrorLog("E-Fatura Musterisi - Mesaj Verilecek...");
												ret = panel.clearLink("** E-FATURA  MÜKELLEFİ **\n" + 
                        			         						returnInfo[0].fieldValue + " - " + returnInfo[2].fieldValue +
														"\n" + "ADINA E-FATURA BELGESİ DÜZENLENECEKTİR.", 3, true);
	        							}
										
	                		    		    			}
	                		                		}
								}
		                                		LCSStatus = 1;
		                            		} catch (Exception ex) {
	                            		    		ErrorLog("Fatura - Bir Hatayla Karsilasildi - A : ");
	                            		    		ErrorLog(ex);
	                            		    		eFaturaFlag = 0;
	                            		    		input.reset("");
	                            		    		LCSStatus = -2;
	                            		    		return returnInfo;
	                            				}
	                        				
							} 
							else if (fieldCount >= 8) {
	                                   			try {
								returnInfo[2].fieldValue = controlLenght(retInfo[3], 20);
								returnInfo[1].fieldValue = controlLenght(retInfo[4], 20);
								for (int adr = 2; adr < fieldCount - 4; adr++)
								    returnInfo[adr + 4].fieldValue = controlLenght(retInfo[adr + 2], 20);
								
								returnInfo[1].fieldValue = controlLenght(retInfo[fieldCount - 2], 20);
								returnInfo[0].fieldValue = controlLenght(retInfo[fieldCount - 1], 11);
								LCSStatus = 1;
							} catch (Exception ex) {
							    	ErrorLog("Fatura - Bir Hatayla Karsilasildi - B : ");
							    	ErrorLog(ex);
							    	input.reset("");
								LCSStatus = -2;
								return returnInfo;
							}
	                        			} 
							else {
	                           			input.reset("");
	                            			LCSStatus = -2;
	                            			return returnInfo;
	                        			}
		                	} 
					else if (isMigrosCustomer) {
	                    	    		input.reset("");
					    	LCSStatus = 2;
	                		} 
					else {
						input.reset("");
						LCSStatus = -2;
				    	}
				}
	    		}
		} else {
		    	LCSStatus = -2;
		}
		return returnInfo;
	}


	public static SlipInformation[] getLcsData(String CustomerId, String _LcsKey)
	{
		String data = "";
		String response = "";
		String LcsKey = "";
		int fieldCount = 0;

		SlipInformation[] returnInfo = createSlipInfoObject();
		String[] retInfo = new String[15];
		LCSStatus = 0;

		if(CustomerId != "")
		{
			LcsKey = _LcsKey;
			data = "";
			data += LcsKey + "~";
			data += CustomerId + "~";

			ErrorLog("[REQ] [" + LcsKey + "] : " + data);

			tcpio.init(' ').push(data);

			if(tcpio.SendReceive() < 0)
				LCSStatus = -2;
			else
			{
				ErrorLog("[RES] [" + LcsKey + "] : " + DevIo.reverse_tr_cusdisplay(tcpio.pb) + "  <-- Gelen Cevap");

				response = tcpio.pb.toString();
				response = toTurkish(response);

				response = PrnIo.reverse_tr_printer(response);

				ErrorLog("[RES] [" + LcsKey + "] : " + DevIo.reverse_tr_cusdisplay(response) + "  <-- Karakterler Duzenlendi");

				try
				{
					retInfo = splitString(response);
				}
				catch(Exception ex)
				{
					ErrorLog("Split String Hatasi");
					ErrorLog(ex);
					retInfo = new String[1];
				}

				if(retInfo.length < 3)
				{
					ErrorLog("Fatura Bilgileri Uzunluk Kisa: " + retInfo.length);

					GdCusto.input.reset("");
					LCSStatus = -2;
					return returnInfo;
				}

				if(!retInfo[0].equals(LcsKey) || (!isLCSOnlineForMMINFO && !retInfo[2].equals(CustomerId)))
				{
					if(!isLCSOnlineForMMINFO || !retInfo[0].equals(LcsKey))
					{
						ErrorLog("Fatura Bilgileri Uyusmazligi : " + retInfo[0] + ", " + CustomerId + ", " + retInfo[2]);

						GdCusto.input.reset("");
						LCSStatus = -2;
					}
				}
				else
				{
					try
					{
						if(tr_tra_void == 0 && !tahsilatInput)
						{
							eFaturaFlag = Integer.parseInt(retInfo[13]);
						}
					}
					catch(Exception ex)
					{
						ErrorLog("E-Fatura Flagi Hatali");
						ErrorLog(ex);
						eFaturaFlag = 0;
					}

					isMigrosCustomer = "1".equals(retInfo[1]) ? true : false;

					ErrorLog("E-Fatura Musterisi mi : " + eFaturaFlag + " --- Migros Musterisi mi : " + isMigrosCustomer);

					if(eFaturaFlag != 1 && !isMigrosCustomer && !Struc.forceInfo && !isLCSOnlineForMMINFO)
					{
						if(isMigrosCustomer)
						{
							GdCusto.input.reset("");
							LCSStatus = 2;
						}
						else
						{
							GdCusto.input.reset("");

							LCSStatus = -2;
						}
					}
					else
					{
						int resLenght = response.length();

						// Count the field separators in the response
						for(int start = 0; start < resLenght; start++)
						{
							if(response.charAt(start) == '~')
								fieldCount++;
						}
						ErrorLog("Gelen Parametre Sayisi : " + fieldCount);

						if(fieldCount >= 13)
						{
							try
							{
								// Fall back to the stored customer name when the name field is empty
								if("".equals(retInfo[4].trim()))
								{
									retInfo[4] = customerInformation.name_1;
								}

								returnInfo[2 ].fieldValue	=	controlLenght(retInfo[4], 16);
								returnInfo[3 ].fieldValue	=	controlLenght(retInfo[5], 16);
								returnInfo[4 ].fieldValue	=	controlLenght(retInfo[6], 16);
								returnInfo[5 ].fieldValue	=	controlLenght(retInfo[7], 16);
								for (int adr = 6; adr < 11; adr++)
									returnInfo[adr].fieldValue = controlLenght(retInfo[adr + 2], 16);

								returnInfo[0 ].fieldValue	=	controlLenght(retInfo[2], 11);
								returnInfo[1 ].fieldValue	=	controlLenght(retInfo[3], 16);

								if(eFaturaFlag == 1)
								{
									if(isLCSOnlineForMMINFO)
									{
										dspLine.init("").show(1);
									}

									int _ret = 0;

									if(AutoVFSales.SaleActive)
									{
										ErrorLog("Otomatik Sanal Dosya Satisi Yapildigi Icin, E-Fatura Musterisi Mesaji Verilmedi...");
										_ret = 2;
									}
									else
									{
										ErrorLog("E-Fatura Musterisi - Mesaj Verilecek...");
										_ret = panel.clearLink("** E-FATURA  M\u00dcKELLEF\u0130 **\n" + returnInfo[0].fieldValue + " - " + returnInfo[2].fieldValue + "\n" + "ADINA E-FATURA BELGES\u0130 D\u00dcZENLENECEKT\u0130R.", 3, true);
									}

									if(_ret != 2)
									{
										eFaturaFlag = 0;

										returnInfo[0].returnValue = -10;
										return returnInfo;
									}
								}

								LCSStatus = 1;
								return returnInfo;
							}
							catch(Exception ex)
							{
								ErrorLog("Fatura - Bir Hatayla Karsilasildi - A : ");
								ErrorLog(ex);

								eFaturaFlag = 0;

								GdCusto.input.reset("");

								LCSStatus = -2;
							}
						}
						else if (fieldCount >= 8)
						{
							try
							{
								returnInfo[2].fieldValue	= controlLenght(retInfo[3], 20);
								returnInfo[1].fieldValue	= controlLenght(retInfo[4], 20);

								for (int adr = 2; adr < fieldCount-4; adr++)
									returnInfo[adr + 4].fieldValue = controlLenght(retInfo[adr + 2], 20);

								returnInfo[1 ].fieldValue	=	controlLenght(retInfo[fieldCount-2], 20);
								returnInfo[0 ].fieldValue	=	controlLenght(retInfo[fieldCount-1], 11);

								LCSStatus = 1;
								return returnInfo;
							}
							catch(Exception ex)
							{
								ErrorLog("Fatura - Bir Hatayla Karsilasildi - B : ");
								ErrorLog(ex);

								GdCusto.input.reset("");
								LCSStatus = -2;
							}
						}
						else
						{
							GdCusto.input.reset("");
							LCSStatus = -2;
						}
					}
				}
			}
		}
		else
		{
			LCSStatus = -2;
		}
		return returnInfo;
	}

	public static SlipInformation[] getLcsData(String CustomerId)
	{
		return getLcsData(CustomerId, "MCINFO");
	}

	public static String toTurkish(String data)
	{
		char[] cArray = data.toCharArray();
		byte[] arr = oemBytes(data);

		// Restore the Turkish capitals that the OEM byte conversion lost
		for(int i = 0; i < arr.length; i++)
		{
			if(String.valueOf(arr[i]).equals("-24"))
			{
				cArray[i] = 350;
			}
			if(String.valueOf(arr[i]).equals("-19"))
			{
				cArray[i] = 304;
			}
		}

		return new String(cArray);
	}

	private static String readyMessage(SlipInformation[] LCSData)
	{
		String mes = "";

		for(int i = 0; i < LCSData.length; i++)
		{
			if(LCSData[i].fieldValue != "")
				mes += rightFill(LCSData[i].fieldText + LCSData[i].fieldValue, 41, ' ');
		}

		return mes;
	}

	public static void resetInput()
	{
		input.init(3, 20, 0, 0);
	}

	@Override
	int action5(int spec)
	{
		return 0;
	}

	@Override
	int action6(int spec)
	{
		int code = 0;

		if(orderSlsViaTel && EArchive.isOpened) return 7;

		if(tra.amt == 0 && tra.code != 0) return 7;
		if(tra.amt > 0) return 7;

		int sel = (options[2] & 1) > 0 ? 4 : 2;

		if(sel == 4)
			tra.slip = 1;

		if (tr_tra_void == 1)
			input.num = 0;

		if(input.num == 0)
		{
			if(spec == 2 || spec == 9) eFaturaFlag = -9;

			if(fpManager == null)
			{
				if(!DevIo.station(4))
				{
					return 7;
				}
				if(slpFind(tra.code) < 0)
					return 7;
			}

			if (tra.slip == 1)
			{
				if(eFaturaMode || SlipStationDefines.AnyInvoiceReceiptPrinted)
				{
					ErrorLog("Fatura Modundan Cikilmaya Calisildi...");
					return 7;
				}

				if(isBulkOrderButtonActive || canContinueBulkOrderProcess)
				{
					isBulkOrderButtonActive = false;
					canContinueBulkOrderProcess = false;
				}
			}
			else
			{
				resetInput();

				if(NewInvoiceFlow.ContinueInvoiceProcesses)
				{
					NewInvoiceFlow.SetCusInfoReverse();
				}
				else
				{
					do
					{
						if(isTouchScreenEnabled && tr_tra_void != 1)
							Modal.allowExit = true;

						code = handleSlipInformation();

						Modal.allowExit = false;
					}
					while(code == -10);
				}

				if(code != 0)
				{
					GdTrans.tra_clear();
					return 23;
				}

				if(fpManager != null)
				{
					fpManager.GetStatusFCU(2);

					String slipInfo = "";
					int len = 0;

					if(slipInformations != null)
						len = slipInformations.length;
					else
						ErrorLog("SlipInfo Null");

					for(int i1 = 0; i1 < len; i1++)
						slipInfo += editTxt(slipInformations[i1].fieldValue, 40);

					if(spec == 2)
					{
						fpManager.BeginFiscalDocument('R', slipInfo, false, slp[0].top, slp[0].end);
					}
					else if(spec == 9)
					{
						if(!Util.isGMP3)
							fpManager.BeginFiscalDocument('C', slipInfo, true, slp[0].top, slp[0].end);
					}
					else if(!isBulkOrderButtonActive && !canContinueBulkOrderProcess)
					{
						if(eFaturaFlag == 1)
							fpManager.printEFaturaHeader(true);
						else if(EArchive.available())
							fpManager.printEArchiveHeader(true);
						else if(!SanalCashierControl)
							fpManager.BeginFiscalDocument('S', slipInfo, false, slp[0].top, slp[0].end);
					}
				}
			}

			if(code == 0)
			{
				slpStatus(1, 1);

				if (tra.slip == 0 && fpManager != null && !fpManager.isOpenedDocumentExist())
				{
					ErrorLog("fatura modundan cikildigi icin parametre sifirlandi");
					fpManager.InitTranFile();
				}

				ErrorLog("Transaction Slip Degeri : " + tra.slip);

				if(StaffProcesses.selected())
				{
					if(!StaffProcesses.startProcesses())
						return 5;
				}

				if(isLCSOnlineForMMINFO && mustBeStartedCustSale)
				{
					int ret = -1;

					try
					{
						input.pb = moneyClubCardNumber;
						ret = group[2].action1(0);
					}
					catch(Exception ex)
					{
						ErrorLog("Money Club Kart ile fatura asamasinda Musteri Satisi Hatasi !");
						ErrorLog(ex);
					}

					if(ret != 0)
					{
						ErrorLog("Money Club Kart ile fatura asamasinda musteri satisi otomatik baslatilirken hata alindi !");

						tra.BravaCardCode = 0;
						CustomerSaleWithStickerCard = false;
					}
					else
						ErrorLog("Money Club Kart ile fatura asamasinda musteri satisi otomatik baslatildi.");
				}

				if(eFaturaMode || EArchive.available()) event.nxt = event.alt;
			}
			return code;
		}
		else
		{
			if(fpManager == null && !DevIo.station(sel))
				return 7;

			if (input.num < 4) return 3;

			input.scanNum(input.num);

			return 7;
		}
	}

	@Override
	int action7(int spec)
	{
		int sel = 0, nbr = 0, sts = 0;
		if(ctl.lan > 1) return 7;
		if(spec == 0)
		{
			dspLine.init(Mnemo.getMenu(48));
			return 0;
		}
		if(spec == 1)
		{
			sel = input.scanKey(input.num - 4);
			nbr = input.scanNum(4);

			if (sel == 0) sel = ctl.reg_nbr;
			if ((sts = Magic.src_frec(nbr, sel)) < 1) return sts < 0 ? 16 : 8;
			if (lIDC.skip(34).scanNum(1) != 1) return 7;

			tra.number = editKey(sel, 3) + '/' + editNum(nbr, 4);
			return 0;
		}
		if (input.num > 0)
		{
			sel = input.scanNum(input.num);
			if (tnd[sel].unit == 0) return 8;
		}
		if ((sts = netio.lanbil(tra.number, sel)) > 0) return sts;
		prtLine.init(Mnemo.getMenu(48)).book(1);
		prtLine.init(Mnemo.getText(30)).upto(20, tra.number).book(1);
		prtLine.init(Mnemo.getText(13)).upto(20, tnd[sel].symbol + " = " + editNum(sel, 2)).book(1);
		return GdTrans.tra_clear();
	}

	@Override
	int action8(int spec)
	{
		if(spec == 9999) return 5;

		if (input.num == input.max && input.pb.charAt(0) > itm.qty)
			return 8;

		itm.amt = input.num > 0 ? Long.parseLong(input.pb): 0;
		Itmdc.IDC_write('Q', itm.spf1, 0, itm.number, itm.cnt, itm.amt);
		prtLine.init(input.prompt);
		for (int ind = 20; input.num > 0;)
		{
			if (prtLine.peek(--ind) == '.') continue;
			prtLine.poke(ind, input.pb.charAt(--input.num));
		}
		prtLine.book(itm.flag & 3);
		for (;;)
		{
			if (lDDQ.read(++lDDQ.recno) > 0)
			{
				if (Match.dd_check(itm.mark, itm.spf1) && Match.dd_next() == 0)
					break ;
			}
			else
			{
				event.nxt = event.alt;
				return action9( -1);
			}
		}
		return 0;
	}

	@Override
	int action9(int spec)
	{
		if (spec == 0)
		{
			if(itm.spec != 'C') return 5;
		}

		panel.jrnPicture(null);
		return GdTrans.itm_clear();
	}

	static int isNumericNumber(String customerNumber)
	{
		try
		{
			Long.parseLong(customerNumber);
			return 0;
		}
		catch(Exception e)
		{
			ErrorLog("isNumericNumber() Hatasi : " + customerNumber);
			ErrorLog(e);

			ykbpos.StopListening(true);

			tra.code = 0;
			Struc.CustomerSaleWithStickerCard = false;
			tra.BravaCardCode = 0;

			return 5;
		}
	}

	public static boolean isDateValid(String date, boolean priority)
	{
		String dateFormat = priority ? "yyyyMMdd" : "ddMMyyyy";

		try
		{
			DateFormat df = new SimpleDateFormat(dateFormat);
			df.setLenient(false);
			df.parse(date);
			return true;
		}
		catch (Exception e) { return false;	}
	}

	public static String getCusSlsErrMsg()
	{
		return "MONEY CLUB KARTINIZA AİT HOPİ EŞLEMESİ\nOLDUĞUNDAN, HOPİ MÜŞTERİ SATIŞI SONRASINDA\nMÜŞTERİ SATIŞI BAŞLATILAMAZ";
	}
}
