package com.talmeno.asr;

/**
 * Builds the customer lines of a slip. The flow and its results are kept in static fields shared
 * with the rest of the sale.
 */
class GdCusto extends Action {

	/**
	 * The method sets -2 before any lookup. Only 1 and 2 pick a branch below, and any other value
	 * goes to the not-found branch.
	 */
	private static int LCSStatus = 0;  //-2 yeni giris, 1 musteri bilgileri varmis, 2 fatura bilgileri yok
	static SlipInformation[] slipInformations = createSlipInfoObject();

	// Collects the customer information for the slip from LCS, Money Club or manual input.
	public static int handleSlipInformation(boolean isSetBoxSales) 
	{
		// These flags are cleared on every call so that state from an earlier slip cannot steer
		// this one.
		isBulkOrderButtonActive = false;
		isMoneyClubLcsInfoAccepted = false;
		moneyClubCardNumber = "";
		moneyClubCardNumberMasked = "";
		isLCSOnlineForMMINFO = false;
		mustBeStartedCustSale = false;
		ErrorLog(" + handleSlipInformation()");
		boolean setAdressInfo = false;
		boolean setBoxSalesManuelInput = false;
		// Manual entry applies to collection input, or when blank input is allowed and this is not
		// an online refund. Choosing bulk order forces it on later.
		boolean doManuelInput = tahsilatInput || (allowBlankInput() && onlineRefundflag == false);
		
		panel.display(1,LinIo.rightFill("",20,' '));
		// The entry value is restored at the end only on a normal return. Every -10 exit leaves
		// versionCustomerInfo at 1 instead.
		int versionState = Struc.versionCustomerInfo;
		int code = 0 ;
		String TCKNValue="";
		boolean PassTCKNSecondQuery = false;
		if(isSetBoxSales == false && doManuelInput)
			versionCustomerInfo = 0;
        // A fresh array on each call, so the field values of the previous slip never carry over.
        slipInformations = createSlipInfoObject();
		ErrorLog( "Musteri Bilgisi : " + versionCustomerInfo );
		
		if("NIHAI TUKETICI".equalsIgnoreCase(DevIo.reverse_tr_cusdisplay(customerInformation.tax)) && isSetBoxSales == true){
			setBoxSalesManuelInput = true;
		}
		if( (Struc.versionCustomerInfo != 0 || isSetBoxSales) && !onlineRefund.musteriKartiLcsBilgisi)
		{	
			// Each entry is a two-digit code plus a label padded to the same width. The menu
			// number returned equals the code.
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
				// This must match the entries built above: 2 base, 3 with Money Club, 4 when bulk
				// order is also offered (no void).
				int maxSourceSelection = 2;
				if(isCashAndCaryStore){
					if(tr_tra_void == 0)
						maxSourceSelection = 4;
					else
						maxSourceSelection = 3;
				}
				do {
					if( StaffProcesses.selected() ) sourceSelection = 1;
					else sourceSelection = MigEFT.TR__DisplayMenuEx_hesap("      ","SEÇİM   ",sourceChoices);
					// In a do-while, continue jumps to the loop test. The menu repeats unless exit
					// is allowed on a touch screen and 0 was chosen.
					if(sourceSelection > maxSourceSelection || sourceSelection < 1) continue;
					
					ErrorLog("Yapilan Secim : " + sourceSelection);
					
					if(isCashAndCaryStore && sourceSelection == 3){
						isLCSOnlineForMMINFO = true;
						moneyClubCardNumber = GetMoneyClubCardNumber();
						// No card number means the Money Club path is abandoned with -10.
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
				// Reached with 0 or any out-of-range choice after an allowed exit.
				if(sourceSelection > maxSourceSelection || sourceSelection < 1) return -1;
			}
			
			input.init(0,20,0,0);
			if(sourceSelection == 1 || isSetBoxSales || isLCSOnlineForMMINFO){
				if( "".equals(customerInformation.taxNumber) && isSetBoxSales
						&& !setBoxSalesManuelInput && "".equals(lcsSlipInfoWithManuelInput[0].fieldValue)) {
					customerInformation.taxNumber = controlTcKimlik();
				}
				// Reset so a stale status from an earlier call cannot select a branch below.
				LCSStatus = -2;
				
				if(!setBoxSalesManuelInput){
					// Prefilled manual data wins when no tax number is set. Both arrays must have
					// at least as many entries as lcsSlipInfoWithManuelInput.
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
			            	// The number already entered is kept so the fallback at line 389 does
			            	// not ask for it a second time.
			            	if(TckvnValidation.isInUse && LCSStatus != 1 && slipInformations[0].returnValue != -10)
			            		PassTCKNSecondQuery = true;
						}
					}
					 // -10 in the first entry means the lookup was cancelled, and the whole method
					 // aborts.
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
					// Status still -2 means no lookup ran, so all 11 lines come from
					// customerInformation.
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
						// Address lines 7-10 are copied only as a set: all must be empty, the
						// lookup must have succeeded, and the first address line must exist. This
						// avoids mixing lines from two sources.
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
							// -10 means the cashier rejected the looked-up data. The slip is
							// cleared and the ID number is asked instead. That lookup result is
							// merged at line 213.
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
						int countEmptyFields = countEmptyCustomerFields();
						if(countEmptyFields > 0){
							Struc.versionCustomerInfo = 0;
							input.init(0,16,0,0);
							SlipDlg slipDialog = new SlipDlg();
							int temp = slipDialog.slipInfoRealStep(0);
							// For set-box sales, a first dialog step past the last field means
							// nothing is left to ask.
							if(isSetBoxSales && temp >= slipInformations.length)
							{
								
							}else
							code = askEmptyCustomerFields();
							Struc.versionCustomerInfo = 1;
						}

						//Gelen bilgiler kasiyer tarafindan onaylanmadi.
						if(isLCSOnlineForMMINFO && !isMoneyClubLcsInfoAccepted){
							// Lookup values win. Its blank entries are filled from what is on the
							// slip.
							for( int idx = 0; idx < lcsSlipInfoMoneyClubManuel.length; idx++ ) {
								if("".equals(lcsSlipInfoMoneyClubManuel[idx].fieldValue))
									lcsSlipInfoMoneyClubManuel[idx].fieldValue = slipInformations[idx].fieldValue;
								slipInformations[idx].fieldValue = lcsSlipInfoMoneyClubManuel[idx].fieldValue;
							}
						}
						
						// The info screen is shown again when the data was edited or came without
						// prefilled input. Cancelling there aborts with -10.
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
					// Any other key drops the e-invoice flag and resets input, but keeps the
					// collected lines.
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
					String errMsj = isLCSOnlineForMMINFO ?"MÜŞTERİ BİLGİLERİ ALINAMADI" : "LCS BİLGİLERİ ALINAMADI";
					if(!setBoxSalesManuelInput){
						if(isLCSOnlineForMMINFO)
						dspLine.init("").show(1);
						ErrorLog("LCS Bilgileri Alinamadi Mesaji Verildi...");
						if( isBulkOrderButtonActive == false && canContinueBulkOrderProcess==false)showError(errMsj);
					}
					
					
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
							// A set-box sale entered manually that is not marked as an end user
							// gets the fixed tax text before the empty fields are asked.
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
					// A failed Money Club lookup always ends the call with -10 and clears the card
					// state.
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
			resetCutomerInformation(customerInformation);
		} 
		if(onlineRefund.musteriKartiLcsBilgisi == true){
			try{
				// '.' placeholders fill empty name lines after a non-empty line 2, and empty
				// address lines after a non-empty line 6, so those lines are not asked for. They
				// are stripped again after the dialog.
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
				// Exactly 11 refund lines are read. Any exception here, including a shorter array,
				// aborts with -10.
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
				
				
				// A '.' in the tax number line is cleared too, although it was never padded.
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
		
		if( isSetBoxSales == false && versionCustomerInfo == 0 ) 
		{
			// No tax number and no manual entry: ask for the ID number. The lookup result replaces
			// the slip only when the status is 1.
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
				// autoInfoProcess may abort with -10. Otherwise its result becomes the return
				// code.
				int tempCode = autoInfoProcess(code , inUseAutoInfoProcess);
				if(tempCode == -10) {
					return -10;
				}else code = tempCode;
				if( onlineRefundflag == false && (SanalCashierControl || isBulkOrderButtonActive || canContinueBulkOrderProcess) && "".equals(slipInformations[0].fieldValue)==false) {
					if(tahsilatInput) ; else
					{
						// This is the same array as slipInformations, not a copy. Line 436
						// overwrites index idx only after reading it in the same step.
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

		
		for(int idx = 0; idx < 11; idx++){
			if(slipInformations[idx].fieldValue.equals("")== false)
				slipInformations[idx].fieldValue = clearInvalidChars(DevIo.reverse_tr_cusdisplay(slipInformations[idx].fieldValue));
		}
		
		// The final values are stored back as prefilled data, which line 95 uses on a later call
		// when the tax number is empty.
		if(isLCSOnlineForMMINFO){
			for(int idx = 0; idx<slipInformations.length; idx++){				
				lcsSlipInfoWithManuelInput[idx].fieldValue = slipInformations[idx].fieldValue;
			}
		}
		
		// Name lines keep their spaces, while address and tax lines are trimmed.
		customerInformation.name_1   = slipInformations[ 2].fieldValue.toUpperCase();
		customerInformation.name_2   = slipInformations[ 3].fieldValue.toUpperCase();
		customerInformation.name_3   = slipInformations[ 4].fieldValue.toUpperCase();
		customerInformation.name_4   = slipInformations[ 5].fieldValue.toUpperCase();
		// Runs before the address fields are overwritten from the slip below.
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
	 boolean AvailableFlow =false;
		// The e-archive screen appears only for a plain sale: no void, catalog, collection or bulk
		// order, with e-archive in use.
		if(tr_tra_void == 0 && tr_tra_catalog == 0 && !tahsilatInput  && EArchive.isInUse && (!SanalCashierControl || OblationSales.selected) && isBulkOrderButtonActive == false && canContinueBulkOrderProcess == false)
			AvailableFlow=true;
		if(eFaturaFlag == 1); else
		if( (AvailableFlow || AutoVFSales.SaleActive ) && !EArchive.screenShowed)
		{
			// A negative result clears the e-archive selection and aborts the slip.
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
		// Returns the result of the last field dialog (0 if none ran), -1 for an invalid menu
		// choice, or -10 on cancel.
		return code;
	}
}
