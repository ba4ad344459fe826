package com.talmeno.asr;

import java.io.IOException;

/**
 * Customer and slip-field helpers. getLcsDataMMINFO fills the slip fields by index, so it depends
 * on the order set up in createSlipInfoObject.
 */
class GdCusto extends Action {

	/**
	 * Result of the last getLcsDataMMINFO call: 0 before a reply is handled, 1 when fields were
	 * filled, 2 for a Migros customer without fields, -2 on any failure.
	 */
	private static int LCSStatus = 0;
	static SlipInformation[] slipInformations = createSlipInfoObject();

	public static int processEArchiveScreenMessages() {
        	if (EArchive.isInUse) {
            		// Falls back to the tax field when taxNumber is empty.
            		String taxNumber = customerInformation.taxNumber.length() > 0 ? customerInformation.taxNumber : customerInformation.tax;
            		String name = customerInformation.name_1;
            
            		int ret;
            		// An automatic sale skips the dialog and counts as confirmed (2 is the GİRİŞ
            		// key).
            		if (AutoVFSales.SaleActive) {
                		ErrorLog("Otomatik Sanal Dosya Satisi Yapildigi Icin, E-Arsiv Belgesi Duzenlenecektir Ekran Mesaji Verilmedi...");
                		ret = 2;
            		} else {
                		ErrorLog("E-Arsiv Belgesi Duzenlenecektir Ekran Mesaji Veriliyor...");
                		ret = panel.clearLink("** E-ARŞİV MÜKELLEFİ **\n" + 
                   		taxNumber + " - " + name + "\nADINA E-ARŞİV BELGESİ DÜZENLENECEKTİR.", 3, true);
                		ErrorLog("Ekran Mesaji Verildi. Kasiyer, " + (ret == 2 ? "GiRiS" : "SiL") + " TUSUNA BASTI (" + ret + ")");
            		}
            		// Both flags are set even when the cashier cancels, so the message is not
            		// shown again.
            		EArchive.screenShowed = true;
            		EArchive.selected = true;
            		if (ret != 2) return -1;
        	}
        	return 0;
    	}
    
    	public static String GetMoneyClubCardNumber() {
		String moneyClubCardNo = "";
		// Repeats until a card number is accepted; SİL (11) and cancel (27) leave early with an
		// empty string.
		while (true) {
			boolean isCorrectFormat = true;
			try {
				// Listening restarts on every pass, because failed passes stop it.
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
					// Accepts exactly 16 digits, for example "1234567890123456"; 15 digits or any
					// non-digit is rejected.
					if (input.pb.length() != 16 || input.toString().indexOf('.') != -1) {
						isCorrectFormat = false;
					}
					if (isCorrectFormat) {
						dspLine.init("");
						moneyClubCardNo = input.pb.toString();
						// On success the listener keeps running while tra.BravaCardCode is not 0.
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

    	public static int showCustomerInfoScreen() throws Exception {
        	if (AutoVFSales.SaleActive) return 0;
        	MenuDlg dlg;
        	// Keeps showing the summary until the cashier confirms (13), deletes (11) or presses
        	// 27, 19789 or 20303.
        	do {
           		input.reset("");
           		input.init(0, 20, 0, 0);
           		dlg = new MenuDlg(readyMessage(slipInformations), 40);
           		panel.display(1, LinIo.rightFill("ONAYLIYOR MUSUNUZ?", 20, ' '));
           		panel.display(2, LinIo.rightFill("EVET-GİRİS/HAYIR-SİL", 20, ' '));
	
           		dlg.show("");
			if (input.key == 13) break;
			if (input.key == 11) break;
        	}
        	while ((input.key != 27) && (input.key != 19789) && (input.key != 20303));
		dlg.dispose();
		// SİL and cancel return -10; keys 13, 19789 and 20303 return 0.
		if (input.key == 11 || input.key == 27) {
		    eFaturaFlag = 0;
		    ErrorLog("Fatura Islemi Sil veya Iptal Ile Gecilmeye Calisildi !!! " + input.key);
		    return -10;
		} else {
		    return 0;
		}
    	}
    
    	public static int askEmptyCustomerFields() {
        	// The dialog opens only if some field, mandatory or not, is blank.
        	if (countEmptyCustomerFields() > 0) {
            		SlipDlg slipDialog = new SlipDlg();
            		slipDialog.show("SLIP INFO!");
            		return slipDialog.code;
        	}
        	return 0;
    	}
    
    	public static int countEmptyCustomerFields() {
        	int emptyFieldsCount = 0;
        	for (int i = 0; i < slipInformations.length; i++) {
            		// A field holding only spaces counts as empty.
            		String currentField = slipInformations[i].fieldValue.trim();
            		if ("".equalsIgnoreCase(currentField)) {
                		emptyFieldsCount++;
            		}
        	}
        	return emptyFieldsCount;
    	}    
    
    	/**
    	 * Clears only the name, address and tax fields.
    	 */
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
    
    	public static SlipInformation[] createSlipInfoObject() {
        	// Layout: 0 tax number, 1 tax office, 2-5 names, 6-10 addresses. Indices 0, 1, 2 and 6
        	// are mandatory.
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
       
    	public static String controlTcKimlik() {
		String[] question = new String[1];
		question[0] = ">Tc Kimlik / Vergi No";
		String[] tcKimlik = new String[1];
		tcKimlik[0] = " ";
		boolean pass = true;
		try {
			// Prompts until 10 or 11 digits are entered. Shorter input asks for leading zeros.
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
				
				// Waits 100 ms between attempts.
				try { 
					Thread.sleep(100); 
				} catch (InterruptedException e) {
				} 
			} while (!pass);
			if (pass) {
				// When validation is in use, its result is returned in place of the raw input, and
				// input is not reset.
				if (TckvnValidation.isInUse) {
					return TckvnValidation.GetTCKN(tcKimlik[0]);
	            		}
			}

        	} catch (IOException iox) {
			// On an I/O error the last value is returned as typed.
			return tcKimlik[0];
		}
		input.reset("");    
        	return tcKimlik[0];
    	}
    
    	public static boolean isNumber(char c) {
		if (c >= '0' && c <= '9'){
			return true;
		}
		else {
			return false;
		}
    	}

	public static void showError(String message) {
   		 // Restores the modal that was open before the message; the cast throws if it is not a
   		 // SlipDlg.
   		 SlipDlg tempPointer = (SlipDlg) panel.modal;
    		 panel.clearLink(message, 1);
    		try {
       		 	 panel.modal = tempPointer;
    		} catch (Exception e) {
      			e.printStackTrace();
    		}
    	}

    	/**
    	 * Cuts to at most lenght characters; for example, "ABCDEFGHIJKLMNOPQR" with 16 gives its
    	 * first 16.
    	 */
    	private static String controlLenght(String ControlString, int lenght) {
		if (ControlString.length() > lenght) {
			return ControlString.substring(0, lenght);
		}
		return ControlString;
    	}

    	/**
    	 * Every '~' ends a field, and text after the last '~' is dropped. "A~B~C~" gives
    	 * {"A","B","C"}, "A~B" gives {"A"}, and no '~' gives an empty array.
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
    
    	public static boolean compareSlipInfo(SlipInformation[] slp) {
	     	// Empty incoming fields never cause a mismatch. The tax office is compared only when
	     	// the current one reads NIHAI TUKETICI.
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
		// Read before the reply can change eFaturaFlag, so a flag already set at entry is neither
		// re-read nor re-announced.
		boolean dontcheckEfaturaInfo = (eFaturaFlag == 1);

		// Reset so that a stale result from an earlier call is never reported.
		LCSStatus = 0;

 		SlipInformation[] returnInfo = createSlipInfoObject();
        	String[] retInfo = new String[15];
        	
 		String response = "";
 		int fieldCount = 0;
 	        String _LcsKey = "MMINFO";	
        
 		if (!"".equals(CustomerId)) {
 	        	String LcsKey = _LcsKey;
 	        	String data = "";
		
 			// The request ends with '~' so that splitString keeps the id as a field.
 			data += LcsKey + "~" + CustomerId + "~";
        		ErrorLog("[REQ] [" + LcsKey + "] : " + data);
        		
			tcpio.init(' ').push(data);
        		
			if (tcpio.SendReceive() < 0)
		           	LCSStatus = -2;
			else {
				ErrorLog("[RES] [" + LcsKey + "] : " + tcpio.pb + "  <-- Gelen Cevap");
 	        		response = tcpio.pb.toString();
                		// Converted before splitting, so the field count and the values come from
                		// the same text.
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
                
                		// At least retInfo[0..2] are needed; retInfo[1] is read below.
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
                    	    					// retInfo[13] needs 14 fields; a shorter reply
                    	    					// throws here and the catch sets the flag to 0.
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
	                    	    		// Counts '~' again because the split array is not kept
	                    	    		// when splitting fails.
	                    	    		for (int start = 0; start < resLenght; start++) {
	                    	        		if (response.charAt(start) == '~')
		                            			fieldCount++;
		                    		}
                		
		                    		ErrorLog("Gelen Parametre Sayisi : " + fieldCount);
		                    		// Full layout: [2] tax number (11 chars), [3] tax office, [4]
		                    		// title, [5-7] names, [8-12] addresses 1-5.
		                    		if (fieldCount >= 13) {
		                            		try {
								// An empty title falls back to the current customer's first name.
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
											// With no tax number, no message is shown and the
											// e-invoice flag is dropped.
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

}
