package com.talmeno.asr;
import java.util.Vector;

class GdCusto extends Action {

	private static int LCSStatus = 0;

	static SlipInformation[] slipInformations = createSlipInfoObject();
	public static void fillCustomerInfosOnlineRefund()
	{
		try {
			LogManager.logMethodName('+');
			onlineRefund.itemList.clear();
			onlineRefund.itemListInitialValue.clear();
			String[] response = MigEFT.Split(onlineRefund.lcsMessage,'~');

			// Element 0 is skipped. Elements 1 to 4 are fixed header fields in this order, and the
			// "U" and "M" tags are searched from index 0 onward.
			int j = 1;
			onlineRefund.onayDurumu = response[j++];
			onlineRefund.screenMessage = response[j++];
			// j has already moved past this field, so j-1 reads the same element that was just
			// checked for null, and a null card number becomes "".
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
						// Only the first "M" counts. Its slip fields start at the next element.
						slipInfoMIndis = i + 1;
						MTagFound = true;
					}
					else if( response[i].equals("U"))
					{
						String itemNumber = response[i + 1].trim();
						String secondInfo = response[i + 2].trim();
						String thirdInfo = response[i + 3].trim();
						
						// A quantity containing a separator drops the whole entry. i is not
						// advanced by 3 here, so that entry's next fields are scanned again as
						// possible tags.
						if( secondInfo.indexOf('.')!=-1 || secondInfo.indexOf(',')!=-1)
							continue;
						
						int itemAmt = Integer.parseInt(secondInfo);
							
						// Separators are removed before parsing, so "1,500" parses as 1500.
						// adetlimi is true only when the original text had neither '.' nor ','.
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
				// Each slip field is cut to 16 characters. Running past the end of response throws
				// into the outer catch and leaves the remaining fields as they were.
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

		// This runs even after an exception, so a failed parse with no items still sets the flag.
		if( onlineRefund.itemList.size() == 0 )
			onlineRefund.urunBilgisiGelmedi = true;
	}
	
	/**
	 * itemList and itemListInitialValue stay parallel, and index i in one matches index i in the
	 * other. Only adetlimi entries with the same number and amount are merged. Every other entry
	 * is added as a new pair.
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
				// itemAmt * itemMaxNumber is int arithmetic and is multiplied before roundBy sees
				// it.
				temp.totalAmount = roundBy(itemAmt * itemMaxNumber, 1000);
			}
			onlineRefund.itemList.add(temp);
			onlineRefund.itemListInitialValue.add(temp2);
		}
	}
	
	public static void setCustomerInfosOnlineRefund()
	{
		try {
			if (onlineRefund.slipInformations[1].equals("NIHAI TUKETICI")) {
				onlineRefund.slipInformations[0] = ".";
			}
			// Fields 3 to 5 depend on field 2, and fields 7 to 10 depend on field 6. The array
			// must hold at least 11 entries.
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
			
			// When any key field is empty, the flag ends up true if any field at all is non-empty,
			// and false otherwise.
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
	
	public static void efaturaIslemleriOnlineRefund()
	{
		String message = "\u0130ADE ALINACAK \u0130\u015eLEM \u0130\u00c7\u0130N \n E-FATURA D\u00dcZENLENM\u0130\u015eT\u0130 G\u0130R\u0130\u015e\u0130 \n YAPILMASI GEREKEN B\u0130LG\u0130LER MEVCUTTUR.";
		try {
			// The message is shown again until Enter (key 13) is pressed.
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
			// Whatever input.pb holds when the loop ends is stored, whichever key ended it.
			Struc.eFaturaBarcode = input.pb;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean canStartCustomerSales()
	{
		if( onlineRefund.moneyClubCardNo.length() > 0 )
			return false;
		
		if( onlineRefund.offlineMode )
			return false;
		
		return true;
	}
	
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

			// Examples: an original barcode that is online and checked gives ":10", and offline
			// gives ":31". The later assignments override it, and ispriceOver wins over all.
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
					int l = lTRA.pb.trim().length();
					lTRA.onto(l, editTxt(temp, 3)).skip();
					// read(i) was followed by i++, so --i writes the record back at the index it
					// was read from.
					lTRA.rewrite(--i, 0);
					break;
				}
			}
		} catch (Exception e) {
			ErrorLog("Online Iade - onlineIadeIDCEkleme hatasi");
			ErrorLog(e);
		}
	}

	@Override
	int action2(int spec) {
		if (input.num > 0) {
			int rate = input.scanNum(input.num);
			// Rates above 499 are rejected with 8. With no input, only the current rate is
			// displayed.
			if (rate > 499)
				return 8;
			tra.rate = rate;
		}
		dspLine.init(Mnemo.getText(20)).upto(20, editRate(tra.rate));
		return 0;
	}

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

		// With no rate entered, the limit is used: the customer discount once tra.stat exceeds 1,
		// otherwise the register rate. Going over the limit needs bit 0x0040 of lREG.tflg.
		int limit = tra.stat > 1 ? cus.dscnt : lREG.rate;
		if (rate == 0)
			rate = limit;
		else if (rate > limit && (lREG.tflg & 0x0040) == 0)
			return 46;

		if (rate > 990)
			return 7;

		long credit = roundBy(tra.amt * rate, 1000);
		// A discount that rounds to nothing, or that equals the whole amount, is rejected.
		if (credit == 0 || credit == tra.amt)
			return 8;

		itm.rate = rate;
		itm.dsc = -credit;
		Struc.flag_yuzde_ind = true;
		
		int tndNumber = 0;
		try {
			// trrl.rr must parse as a positive number to replace tender 1. Text that does not
			// parse leaves the tender unchanged.
			tndNumber = Integer.parseInt(new String(trrl.rr));
		} catch (Exception e) {
			tndNumber = 0;
		}
		if(tndNumber > 0 && itm.tnd == 1)
			itm.tnd = tndNumber;
		
		return dsc_line(spec);
	}

	@Override
	int action4(int spec) {
		if (tr_tra_void > 0)
			return 7;
		if (Struc.flag_tra_bal)
			return 7;

		long credit = input.scanNum(input.num);
		long limit = tra.amt > 0 ? tra.amt : -tra.amt;

		// The amount must be greater than 0 and below the absolute transaction amount. A rejection
		// also clears tr_dsc_auto.
		if (credit == 0 || credit > limit || credit == limit) {
			if (tr_dsc_auto != 0)
				tr_dsc_auto = 0;
			return 8;
		}
		
		int sts;
		if ((sts = sc_checks(4, spec)) > 0)
			return sts;

		itm.rate = 0;
		// The discount always takes the sign opposite to the transaction amount.
		itm.dsc = tra.amt < 0 ? credit : -credit;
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
		// Fields 6 to 10 are joined with spaces and cleared, then split again with MigEFT.Split
		// into pieces of 16. At most 5 pieces are written back, and any further text is dropped.
		for (int i = 6; i < 11; i++) {
			adressInfo = adressInfo + slipInformations[i].fieldValue.trim() + " ";
			slipInformations[i].fieldValue = "";
		}

		Vector parsedAdressInfo = MigEFT.Split(adressInfo, 16);
		for (int i = 0; i < (parsedAdressInfo.size() <= 5 ? parsedAdressInfo.size() : 5); i++) {
			slipInformations[i + 6].fieldValue = (String) parsedAdressInfo.elementAt(i);
		}
	}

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
			// Only an empty entry confirmed with Enter, or an entry of 10 or 11 characters, ends
			// the loop.
			if (temp.length() == 0 && input.key == 13) {
				flow = false;
			} else if (temp.length() < 10 || temp.length() > 11) {
				text = "\n \n \n \n Ba\u015f\u0131na 0 Ekleyerek 10-11 Hane Giriniz.";
				flow = true;
				input.pb = "";
			}
		} while (flow);
	}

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
				// "0" is a placeholder during the field prompts. It is cleared again after
				// askEmptyCustomerFields.
				slipInformations[0].fieldValue = "0";
			} else {
				slipInformations[0].fieldValue = input.pb;
				SlipInformation[] tempSlipInfo = getLcsData(slipInformations[0].fieldValue);

				if (tempSlipInfo[0].returnValue == -10) {
					versionCustomerInfo = 1;
					return -10;
				}
				
				// The lookup is retried once after the error message. If it fails again, the slip
				// data is left for manual entry.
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

	static boolean allowBlankInput() {
		// Cashier numbers 333 to 383 taking telephone orders outside catalog and void mode always
		// get false. Everyone else gets SanalCashierControl.
		return ctl.ckr_nbr >= 333 && ctl.ckr_nbr <= 383 && orderSlsViaTel && tr_tra_catalog == 0 && tr_tra_void == 0 ? false : SanalCashierControl;
	}
}
