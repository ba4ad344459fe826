package com.talmeno.asr;

class GdRegis extends Action {

	static int TaxBack_Print()
	{
		char ind = ' ';
		String szTRVILine = new String();
		String szDefaultPrintOrder = new String("0abcdefghi1ABCDEFGHI23456789");
		String szPrintOrder = new String();
		// The method makes two passes over the print order. This first pass prints nothing and
		// only checks whether some amount line would print, so header lines never appear on their
		// own.
		if(tra.dblTaxback[0] <= 0 && tra.dblTaxback[1] <= 0)
		{
			return 0;
		}
		// An empty 'X' parameter falls back to the default order. In either order, a space ends
		// the list.
		szPrintOrder = TaxBack_GetParam('X');
		if(szPrintOrder.length() < 1)
			szPrintOrder = szDefaultPrintOrder;
		
		boolean TaxbackExsists = false;		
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
			
			if (ind == '1' || ind == '2' || (toupper(ind) >= 'A' && toupper(ind) <= 'I'))
			{
				double dblNumber = 0;
				// Mapping: '1' and '2' are the two totals, 'a'..'i' index dblTaxbackEx[0] and
				// 'A'..'I' index dblTaxbackEx[1]. For example, 'c' reads dblTaxbackEx[0][2].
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
		
		if(TaxbackExsists == false)
			return 0;		
		
		
		for(int i = 0;i < szPrintOrder.length();i++)
		{
			ind = szPrintOrder.charAt(i);
			if (ind == ' ')
				break;

			szTRVILine = TaxBack_GetParam(ind);
			if (szTRVILine.length() < 1)
				continue;

			// Header lines ('0' and '3'..'9') are printed as they are, without an amount.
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
					// The amount is cut to an int before formatting.
					str = IntToYTLFormat((int)dblNumber, 20);

					// The parameter text needs at least 20 characters for the insert at column 20.
					// The joined line is then cut to 40 characters.
					StringBuffer StrBuf = new StringBuffer(szTRVILine);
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
	
	static boolean Taxback_IsAllowed()
	{
		// Taxback is only allowed for codes 0, 3 and 4. The transaction must not be a void or
		// catalog, spf1 bits 4 and 8 must be clear, and mode must not be 2.
		if ((tra.code == 0 || tra.code == 3 || tra.code == 4) && tr_tra_void == 0 && tr_tra_catalog == 0	&&
				(tra.spf1 & 8) == 0 && (tra.spf1 & 4) == 0 && tra.mode != 2)
				return true;
		return false;
	}		
	
	static int TaxBack_AccumSales(String idc_line)
	{
		// Columns 43..58 of the IDC line hold the 16-character barcode.
		String szBarcode = new String(idc_line.substring(43, 59));		
		int intAmount = 0;
		int intCategory = 0;
		intAmount = TaxBack_IDCAmount(idc_line);
		intCategory = TaxBack_GetCategory(szBarcode);
		// Negative error codes from TaxBack_GetCategory reach the accumulator too, but match none
		// of its ranges.
		Taxback_AccumByCategory(intCategory, intAmount);		
		if(!((intCategory >= 1 && intCategory <= 3) || (toupper(intCategory) >= 'A' && toupper(intCategory) <= 'I')))
		{
			// Any category other than 1..3 or a taxback letter is reported as 0.
			intCategory = 0;
		}

		return intCategory;
	}
	
	static int TaxBack_GetCategory(String key)
	{				
		int intRec = 0;
		Itemdata hplu = new Itemdata();		
		hplu.chaino = key;
	    while (true) {
	      int sts;
	      if ((sts = GdRegis.lPLU.find(key, -1)) < 1) {
	        if (ctl.lan > 2)
	          return -1;
	        if ((sts = GdRegis.lPLU.find(key, 0)) < 1)
	          return (sts < 0) ? -2 : -3;
	      } 
	      if (GdRegis.lPLU.pb.charAt(36) == '@') {
	        // Only one '@' redirection is followed. Once key has been replaced it is no longer the
	        // same object as hplu.chaino, so a second redirection returns -4.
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
	   
	    // A digit keeps its low nibble, so '3' (0x33) gives 3. Any other character is returned as
	    // its char code, so 'c' gives 99.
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
	
	static int TaxBack_IDCAmount(String idc_line)
	{
		try
		{
			int intQty = 1;
			
			// "-" muadili miktarin yeri, gonderilen fisinin irsaliye mi iade mi oldugu gozoluyo.
			if((((idc_line.charAt(68) == '-' || idc_line.charAt(59) == '-' || idc_line.charAt(68) == '<') && 
				  idc_line.charAt(32) != 'D')
				  ||
				  (idc_line.charAt(68) == '-' && idc_line.charAt(32) == 'D')
				  ))
			intQty = -1;
			

			// Columns 69..77 hold the price, with blanks read as zeros.
			String str = new String(idc_line.substring(69, 78).replace(' ', '0'));
			int intItemCount = 0;
			try
			{
				// With a '.' in column 64, the quantity has three decimals. For example,
				// "0001.500" gives 1500, so a price of 200 gives 300000 before roundBy with 1000.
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
				// This runs when the whole-number quantity in columns 60..63 does not parse.
				// Columns 63..67 are tried instead.
				return intQty * Integer.parseInt(str) * Integer.parseInt(new String(idc_line.substring(63, 68)));
			}
		}
		catch(Exception ex)
		{
			ErrorLog(ex);
		}
		return 0;
	}
	
	static void Taxback_AccumByCategory(int intCategory, int intAmount)
	{
		StringBuffer idc = new StringBuffer();
		
		// Category 3 adds to both totals.
		if(intCategory == 1 || intCategory == 3)
			tra.dblTaxback[0] += intAmount;

		if(intCategory == 2 || intCategory == 3)
			tra.dblTaxback[1] += intAmount;
			
		if ((intCategory >= 'a' && intCategory <= 'i'))
		{
			int inx = intCategory - 'a';
			tra.dblTaxbackEx[0][inx] += intAmount;
			// A letter category adds to its own slot and also to the matching overall total.
			tra.dblTaxback[0] += intAmount;
		}
			
		if ((toupper(intCategory) >= 'A' && toupper(intCategory) <= 'I'))
		{
			int inx = toupper(intCategory) - 'A';
			tra.dblTaxbackEx[1][inx] += intAmount;
			tra.dblTaxback[1] += intAmount;
		}
	}

	static void set_ac_ctl(int code)
	{
		tra.code = code;

		int ind = slpFind(code);
		// If the code has no slip entry, an active slip is reset and the option bit below is not
		// applied.
		if (ind < 0)
		{
			if (tra.slip > 0)
				slpStatus(0, tra.slip);
			return;
		}

		if (ctl.mode != 4)
		{
			if (DevIo.station(4) && slp[ind].flag > ' ')
				slpStatus(1, 1);

			if (slp[ind].flag == '-')
				tra.slip = 32;
		}

		if (tra.slip == 0)
			tra.slip |= options[2] & 0x10;
	}

	// /////////////////////////A_TOP ZONE////////////////

	static void set_tra_top()
	{
		tra.tim = sec_time();
		GdRegis.lCTL.read(ctl.ckr, -1);
		tra.slm_nbr = GdRegis.lCTL.key;
		tra.slm_prs = GdRegis.lCTL.pers;

		if (tra.code < 8)
		{
			if (tra.code == 0)
				set_ac_ctl(tra.code);

			if (fpManager == null)
			{
				// The header text is printed once, and only if options[18] is in 10..15.
				for (int ind = 10; ind < 16; ind++)
					if (options[18] == ind)
						prtLine.init(GdRegis.lCTL.text).type(2);
			}

			// A date already set on the transaction is kept.
			if (tra.date == 0)
			{
				tra.date = ctl.date;
				tra.time = ctl.time;
			}

			if ((options[2] & 0x20) > 0)
			{				
				set_trailer();				
				if (trl_line.charAt(34) != 'p') 
					prtLine.onto(34, "  ");

				prtLine.onto(-1, ' ').onto(36, "    ").book(2);
			}

			EftIo.eftTrans(true);

			if (tra.code > 0 && tra.code != 4 && tra.code != 6 && tra.code != 3)
				prtDwide(19, Mnemo.getMenu(tra.head));
		}

		if (ctl.mode > 0)
			prtDwide(18, Mnemo.getInfo(ctl.mode + 17));

		if (tra.code < 5)
			Promo.startTransaction();
	}

	static void set_trailer()
	{
		// The final character is '.' for slip bits 0x21 or a catalog transaction, and '*'
		// otherwise.
		prtLine.init(trl_line).poke(-1, ((tra.slip & 0x21) > 0 || tr_tra_catalog > 0) ? '.': '*');
		int value = (CreateManuelInvoiceIDC == 2) ? ctl.tran - 1 : ctl.tran;
		// Transaction number 0 prints as 9999.
		value = (value == 0) ? 9999 : value;
		prtLine.push(editNum(value, 4))
				.skip().push(editNum(ctl.sto_nbr, 4))
				.skip().push(editKey(ctl.reg_nbr, 3))
				.skip().push(editNum(ctl.ckr_nbr,3));
		prtLine.onto(18, (lcsSuccess) ? '+' : '-').onto( 20, editDate(ctl.date))
				.onto(29, editTime(ctl.time / 100))
				.onto(38, editNum(tra.code, 2));

		// A 'p' in column 34 selects 12-hour time. Hour 0 prints as 12 with 'a', hour 15 prints as
		// 03 with 'p', and hour 12 stays 12 with 'p'.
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

	public static void CheckKeyOnReturn()
	{
		final String methodName = "CheckKeyOnReturn";
		try
		{
			if (tr_tra_void == 1)
			{
				// The loop repeats until key lock bit 4 is set. The input fields and the touch
				// event are saved around clearLink and put back after it, so the keystroke that
				// was waiting survives.
				while ((input.lck & 4) <= 0)
				{
					ErrorLog("Gider pusulasina anahtar R konumunda baslandi... ");
					pressClearKey = true;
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
		// Version 7167 feeds and cuts before the header. Other printers cut before it, or after it
		// when station 64 is present.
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
		final int station = (fpManager != null) ? 1 : 3;

		try
		{
			GdRegis.ykbpos.CurrentPos = 1;
			GdRegis.ykbpos.SendAck(4);
		}
		catch(Exception ex)
		{}

		if (fpManager != null)
			fpManager.PrintRecMessage(" ", false);

		final long limit = limitBy(options[4]) - labsOf(tra.amt);
		final long[] lVATRates = new long[8];
		final long[] lVATRatesdsc = new long[8];
		// A catalog transaction only adds to CollectionTotal and prints nothing.
		if(tr_tra_catalog != 0)
		{
			CMOSRecord.CollectionTotal += tra.amt;
			return;
		}			
			
		prtLine.init(' ').book(station);

		OKCFiscalPrinter.GetVATDistributionByDepartment gvdbd = fpManager.GetVATDistributionByDepartment();

		for (int ind = 0; ind < gvdbd.DeptIndex.length; ind++)
		{
			int rec;
			if ((rec = reg.find(7, 11 + ind)) >= 1)
			{
				Sales sls = reg.sales[rec - 1][0];
				if (sls.isZero())
					continue;

				long VATTotal = 0;
				long SalesTotal = 0;

				try
				{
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
				String sb = "" + dfs.getPercent() + (rate / 10);
				sb = rightFill(sb, 6, ' ');

				itm.dsc = VATTotal;
				itm.cnt = sls.items;
				// itm.amt is the net amount and itm.dsc is the VAT.
				itm.amt = SalesTotal - VATTotal;

				if(tr_tra_catalog == 0)
					accumReg(7, 1 + ind, itm.cnt, itm.dsc);
				
				Itmdc.IDC_write('V', ind, 1, sb, itm.cnt, itm.amt);
				// A zero rate writes no VAT IDC record.
				if (rate > 0)
					Itmdc.IDC_write('V', ind, 0, sb, itm.cnt, itm.dsc);

				// A positive remaining limit skips both printing and the per-rate totals.
				if (limit <= 0)
				{
					if (tr_tra_catalog == 0 && (SalesTotal != 0 || VATTotal != 0))
					{
						prtLine.init(' ').push(vat[ind].text.substring(0, 3) + "  %" + (vat[ind].rate / 10))
								.onto(20, editMoneyPlus(0, itm.dsc))
								.upto(40, editMoneyPlus(0, itm.amt + itm.dsc))
								.book(station);
					}

					lVATRates[vat[ind].nIndex] += itm.amt;
					lVATRatesdsc[vat[ind].nIndex] += itm.dsc;
				}
			}
		}

		for (int ind = 0; ind < vat.length; ind++)
		{
			if ((itm.amt = lVATRates[ind]) == 0)
				continue;

			itm.dsc = lVATRatesdsc[ind];
			// Receipt totals need mode 0 with no slip. Slips split into return, catalog and sale
			// totals.
			if (ctl.mode == 0 && tra.slip == 0)
			{				
				CMOSRecord.ReceiptSalesTotal[ind] += (itm.amt + itm.dsc);
				CMOSRecord.ReceiptVATTotal[ind] += itm.dsc;
			}
			else if (ctl.mode == 0)
			{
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
	
	public static void LogSODVatInfos()
	{
		final String methodName = "LogSODVatInfos";
		try
		{
			LogMethodNameOnStart(methodName);

			for (int i = 0; i < vat.length; i++)
			{
				// vat_print indexes its 8-slot arrays by nIndex, so vat may hold at most 8 rates.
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
		// Return codes: 7 means the barcode was not found or does not start with 1..9. 0 means
		// uncontrolled, a return, or approved. 99 means no reply or a reply starting with '?'. 69
		// means any other reply.
		String data = "";
		// Barkod var mi yok mu kontrol ediliyor veya get edilmeli
		searchedItem.barcode = szCheck;
		if (GdTndrs.MCK__DoIDCSearch() <= 0)
		{
			ErrorLog("MCK__DoIDCSearch:" + GdTndrs.MCK__DoIDCSearch());
			return 7;
		}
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
			if (GdTndrs.MCK__IsUncontrolled(szCheck) != 0)
				return 0;
			
		// iade islemlerinde sorgu yapilmiyor
		if((tra.spf1 & 8) != 0 || (tra.spf1 & 4) != 0)
			return 0;

		// The request fields are joined with '~', and the date is sent with a "20" prefix followed
		// by the six-digit time.
		tr_lcs_data = ( Struc.lcs_http ? "MC00" : "S:MC00" ) + "~" + cus.number + "~" + szCheck
				+ "~" + editNum(tra.amt, 12) + "~" + editNum(ctl.sto_nbr, 4) + "~" + editKey(ctl.reg_nbr, 3) + "~"
				+ editNum(ctl.tran, 4) + "~" + editNum(ctl.ckr_nbr, 3) + "~" + "20" + ctl.date + editNum(ctl.time, 6);
			
				String tr_lcs_data = GdRegis.tr_lcs_data;
				tr_lcs_data += Struc.lcs_postfix;
				GdRegis.tr_lcs_data = tr_lcs_data;
			ErrorLog(tr_lcs_data);
			tcpio.init(' ').push(tr_lcs_data);
			
			if (tcpio.SendReceive() > 0)
			{
				ErrorLog("Reply:" + tcpio.pb.toString());
				String Response = tcpio.pb.toString();
				// A reply longer than 10 characters is shown from character 9 onward.
				if(Response != null && Response.length() > 10){
					GdPos panel = GdRegis.panel;
					panel.Popup_Display(Response.substring(9));
				}
				String[] tmp = MigEFT.Split(tcpio.pb.toString(), '~');
				MigEFT.ParseLCSExtras(tmp, 3);
				// MC00~V~0
				if(tcpio.pb.toString().trim().startsWith("MC00~V~0"))
					return 0;
				else{
					ErrorLog("MC00~V~0'dan sonra return olmad\u00c3\u0192\u00c2\u00bd");
					if (tcpio.pb.charAt(0) == '?')
						return 99;
					return 69;
				}
			}
			return 99;
	}
	
	
	
	
	
}
