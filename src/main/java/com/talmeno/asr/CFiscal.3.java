package com.talmeno.asr;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;

public class CFiscal extends Str {
	


	static int NetPrintFMReport0 (int begin, int end, FHeader fhead) {

		String prt_line = new String();

		NetPrintReceiptHeader();
		NetPrintDateTime();

		int recno = GetReceipt();

		prt_line = new String( "F\u0130\u015e NO: " + recno);
		NetPrint(1, 1, prt_line);
		NetPrint(1, 1, "");
		if (end==0) {
			if (begin > 2100) end = -1718021583; else end = 2100;
		}
		
		prt_line = new String ("****************************************");
		NetPrint(1, 1, prt_line);
		prt_line = new String ("          MAL\u0130 HAFIZA OKUMASI");
		NetPrint(1, 1, prt_line);
		if (begin == 0) {
			FFiscal tmpfh3 = new FFiscal ();
			FCmos tmpfcmos = new FCmos();

			tmpfh3.ReadFiscal(44);
			tmpfcmos.ReadCmos();

			prt_line = FmtIo.center ((new String("Z NO:" + tmpfh3.ZNumber + " - " + tmpfcmos.fZNumber + " ARASI")), 38,' ');
		}
		else {		
			if( begin > 2100 ) {
				String temp = new String();
				temp = new String("TARiH: " + PackedDateToString(begin));
				temp = new String(temp + "- " + PackedDateToString(end) + " ARASI");
				int l = temp.length();
				prt_line = new String(editTxt(temp, l + (40 - l)/2));
			}
			else {
				String temp = new String();
				temp = new String("Z NO: " + begin);
				temp = new String(temp + "- " + end + " ARASI");
				int l = temp.length();
				prt_line = new String(editTxt(temp, l + (40 - l)/2));
			}

		}
		NetPrint(1, 1, prt_line);

		fhead.read();
		
		prt_line = new String("    KASA : " + righteditTxt(REG, 5) + "       MA\u011eAZA : " + righteditTxt(STO, 5));
		NetPrint(1, 1, prt_line);
		prt_line = new String ("****************************************");
		NetPrint(1, 1, prt_line);

		NetPrint(1, 0, "");
		
		return 0;

	}



static void PrintFiscalHeader() {
	PrintFiscalHeader(true);
}

static void PrintFiscalHeader(boolean bFiscal) {

	String str = new String();
	int recno = -1;
	char Flag = 'N';
	if (fiscal_head != 0 && tra.slip == 0) {
		char tem;
		if ((tra.code != 0 && tra.code != 3 && tra.code != 4) || ctl.mode != 0 || 
		Struc.tr_nosale != 0 || !bFiscal) {

			Flag = 'N';
	
			recno = GetNonFiscalReceiptNo();
			str = new String( fiscal_tbl[76] + " " + recno);

			tem = 'B';

			if(fpManager != null) {
				int status = fpManager.GetStatusFCU(1);
				int[] intArray = new int[8];
				intArray[1] = 10;
				intArray[2] = 80;
				intArray[3] = 180;

				String sArray = new String();

			    byte[] buf = new byte[32];
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();

			    try {
				DataOutputStream dos = new DataOutputStream
				    (baos = new ByteArrayOutputStream());
				for (int i = 0; i < intArray.length; i++){
				    dos.writeInt(intArray[i]);
				}
			    }
			    catch(Exception e){
			    }

			    buf = baos.toByteArray();

				status = fpManager.BeginNonFiscalReceipt();
			}

		}
		else {
			Flag = 'C';
			recno = GetReceipt();
			str = new String( fiscal_tbl[3] + ": " + recno);
			tem = 'F';
			if(fpManager != null && !limitAsimiFlag ) {
				// kurban satisi
				if( OblationSales.selected ) {
					try {
						fpManager.BeginFiscalReceiptSecondCopy();					
					} catch (Exception e) {
						LogManager.ErrorLog("Kurban satis fis basimi hata");
						e.printStackTrace();
					}
				}
				else {
					fpManager.BeginFiscalReceipt();
				}
			}
		}

		if(fiscal) {
			while( ( DevIo.prin.paperState() & 0xc) > 0 ) {
				try {
					gui.clearLink( Mnemo.getInfo( 12 ), 1);
				} catch (Exception e) {
					System.out.println(Mnemo.getInfo( 12 ));
					return;
				}
			}
		} 

		if (fpManager == null) {
			String FreeText;
			if( EJRN )
			{
				FreeText = new String( FmtIo.editNum( ctl.tran, 4 ) + " " +
							   editTime( objEJournal.getTime() ) + " " +
							   FmtIo.editNum( ctl.sto_nbr, 4 ) + " " +
							   FmtIo.editKey( ctl.reg_nbr, 3 ) + " " +
							   FmtIo.editNum( ctl.ckr_nbr, 3 ) );
				objEJournal.IndexWrite( FreeText , (byte)tem, (short)recno );
			}

			if( Flag == 'C' ) NextReceipt(); else if( Flag == 'N' ) NextNonFiscalReceiptNo();
			PutFlag(Flag);

			if(DevIo.mfptr.version == 7167)
			{
				/* reset printer, center, code page */
				DevIo.printToReceipt(0, 0, "\u001b@\u001bc1\u0007\u001b2");
			}
			print_handler(1, 1, "");
			PrintDateTime();
			print_handler(1, 1, str);
			print_handler(1, 1, "");
		}
		else if (fiscal_head != 0) {
			PutFlag('N');
		}

  	}
  	else if (fpManager != null && tra.slip>0 &&
			(SanalCashierControl || isBulkOrderButtonActive || canContinueBulkOrderProcess) &&
			(eFaturaFlag != 1) && //E-fatura sub menu aktif degil
			!EArchive.available() && //E-arsiv aktif degil
			fiscal_head!=0    &&
			tr_tra_catalog==0 &&  //katalog alisverisi degil
			tr_tra_void==0) { //iptal alisveris degil
				
		if (!EArchive.isInUse) {
			
			String slipInfo = "";
			
    		int len = 0;
    		if (GdCusto.slipInformations != null) len = GdCusto.slipInformations.length;
	    	for(int i = 0; i < len; i++) {
		    	slipInfo = slipInfo + editTxt(GdCusto.slipInformations[i].fieldValue.trim(),40);
		    }
	    	
	    	try {
				slipInfo = new String(slipInfo.getBytes(), oem);
	    	} catch (UnsupportedEncodingException ex) {
				ErrorLog(("slipinfo") + ex.getMessage());
				ex.printStackTrace();
			}
	    	
	    	fpManager.BeginFiscalDocument('S', slipInfo, false, slp[0].top, slp[0].end);
	    		    	
		}
		else {
			EArchive.selected = false;
			slpStatus(1, 1);
			EArchive.selected = true;
			slpStatus(1, 1);
			fpManager.printEArchiveHeader(true);
		}
	}
	fiscal_head = 0;
}





public static boolean startOfFile() {
	if(( startOfSales && !isStartedCustomerSale && hopiCardUsed && GdCusto.actionSpec == 102 //Hopi satis yaparken customer karti okutuldugunda 
			|| startOfSales && !isStartedCustomerSale && !hopiCardUsed))//Hopi tusuna basmadan customer karti okutuldugunda
		return true;
	return false;
}






public void abortAndRecallDocument(int spec, String cus) {
	if(Action.isCustomerSaleAbortActive && 
			(musteri_kayit.equals("4") || ParseLCSData("K", tcpio.pb).equals("4"))) {
		return;
	}
	
	String methodName = "abortAndRecallDocument";
	LogMethodNameOnStart(methodName);

	/*
	 * eger mass customer modu ise firmalar standart satis yapiyorsa
	 */
	if((tra.tr_spec & 2) > 0 && 
			 !startOfFile() && !isMassSalesInprogress && 
			 tr_tra_void == 0 && tr_tra_catalog ==0) {	

		isMassSalesStarted = true; 
		char tr_promo = tr_promo_type;
		boolean fis = tra.slip ==0;
		
		/*
		 * eger islem fisli satis ise FATURA SURECI BASLATILACAK uyarisini goster
		 */
		if(fis) {
			if(!AutoVFSales.SaleActive)
				panel.clearLink("MUSTERiMiZ iCiN FATURA SURECi BASLATILACAK\nSATISI YAPILAN MEVCUT URUNLERi AKTARIMI\n SiSTEM TARAFINDAN SAGLANACAKTIR.", 1, true);
			GdPrice.abortWithoutClearFlag();
		}
		
		tr_promo_type = tr_promo;
		
		checkCusInfoAndStartInvoice();
		
		
		dspLine.init(LinIo.rightFill(cus, 20, ' ')).show(10);
		
		/*
		 * fisli satistan e-fatura / e-arsive gecildiyse urunler yeniden islenir
		 */
		if(fis && (eFaturaFlag == 1 || EArchive.isInUse)) {
			CFiscal_2.RecallAllCommands(itm);
		}

		isMassSalesStarted = false;
		return;
	}
}

public void startInvoiceForMassSales() {
	if(Action.isCustomerSaleAbortActive && 
			(musteri_kayit.equals("4") || ParseLCSData("K", tcpio.pb).equals("4"))) {
		return;
	}

	if ((tra.tr_spec & 2)>0 &&
			   startOfSales && startOfFile() && 
			   !isMassSalesInprogress && 
			   tr_tra_void == 0 && tr_tra_catalog==0 ) {
		
		if(tra.slip ==0 && !AutoVFSales.SaleActive)
			panel.clearLink("MUSTERiMiZ iCiN \n FATURA SURECi BASLATILACAKTIR.", 1, true);
		
		checkCusInfoAndStartInvoice();
		
		return;
	}	
}





public void setCustomerInfo() {
	customerInformation.name_1      			 = GdCusto.slipInformations[2].fieldValue.toUpperCase();
	customerInformation.name_2      			 = GdCusto.slipInformations[3].fieldValue.toUpperCase();
	customerInformation.name_3      			 = GdCusto.slipInformations[4].fieldValue.toUpperCase();
	customerInformation.name_4      			 = GdCusto.slipInformations[5].fieldValue.toUpperCase();
	customerInformation.address_1   			 = GdCusto.slipInformations[6].fieldValue.toUpperCase().trim();
	customerInformation.address_2   			 = GdCusto.slipInformations[7].fieldValue.toUpperCase().trim();
	customerInformation.address_3   			 = GdCusto.slipInformations[8].fieldValue.toUpperCase().trim();
	customerInformation.address_4   			 = GdCusto.slipInformations[9].fieldValue.toUpperCase().trim();
	customerInformation.address_5   			 = GdCusto.slipInformations[10].fieldValue.toUpperCase().trim();
	customerInformation.tax         			 = GdCusto.slipInformations[1].fieldValue.toUpperCase().trim();
	customerInformation.taxNumber                = GdCusto.slipInformations[0].fieldValue.toUpperCase().trim();
}

public void checkCusInfoAndStartInvoice() {
	
	SlipInformation []slipInformationsNew = GdCusto.createSlipInfoObject();
	slipInformationsNew = GdCusto.getLcsDataMMINFO(customer_num);
	
	if(tra.slip > 0 && !GdCusto.compareSlipInfo(slipInformationsNew)) {
		/*
		 * eski MMINFO (al misveris basinda okunan urun devam ederken musteri karti okutulduginda 
		 * musterinin default grup kartini yazmasi) ile yeni MMINFO mesajindan gelen (mass uye karti ile) farkli ise
		 */
		
		isMassSalesAbort = true; //faturayi iptal etmek icin global bir degisken
		return;
		
	} else if(tra.slip == 0) { //faturali satisa gecmeden faturaya ait slip bilgileri olusturulacak
		
		GdCusto.slipInformations = slipInformationsNew;
		
		if(slipInformationsNew[0].fieldValue.equals("") && 
		  (slipInformationsNew[1].fieldValue.equals("") || !"NIHAI TUKETICI".equalsIgnoreCase(DevIo.reverse_tr_cusdisplay(slipInformationsNew[1].fieldValue)))) {
			
			ErrorLog("startInvoiceForMassSales");
			askAndStartInvoice();
			
		} else {
			askEmptyFieldsAndStartDoc();
			setCustomerInfo();
			ErrorLog("startInvoiceForMassSales");
			askAndStartInvoiceAfterMMINFO();
		}
	}
	
	isMassSalesInprogress = true;
}




public void askAndStartInvoiceAfterMMINFO() {
	
	if(eFaturaFlag != 1 && !EArchive.screenShowed) 
		GdCusto.processEArchiveScreenMessages();

	slpStatus(1, 1);
	
	if(eFaturaFlag == 1 || EArchive.isInUse) {
		if(eFaturaFlag == 1)
			fpManager.printEFaturaHeader(false);
		else
			fpManager.printEArchiveHeader(false);
	}
}



public void askAndStartInvoice() {
	
		input.reset("");
		int result = 0;
		
		do {
			boolean isSetbox = customerInformation.taxNumber.length() > 0;
			result = GdCusto.handleSlipInformation(isSetbox);
		} while (result == -10);
		
		slpStatus(1, 1);
		
		if(eFaturaFlag == 1 || EArchive.isInUse) {
			if(eFaturaFlag == 1)
				fpManager.printEFaturaHeader(false);
			else
				fpManager.printEArchiveHeader(false);
		}
			
}

/**
 * Ekran girisi gerektirecek bos alanlar bulunmaktadir. 
 * Guncel bilgiler ekranda gosterilerek slip form baslatilmalidir
 * 
 */
public void askEmptyFieldsAndStartDoc() {
	
	int countEmptyFields = GdCusto.countEmptyCustomerFields();
	
	if (countEmptyFields>0) {
		input.init(0, 16, 0, 0);
		final SlipDlg slipDialog = new SlipDlg();
		int temp = slipDialog.slipInfoRealStep(0);
		
		if(temp < GdCusto.slipInformations.length) {
			GdCusto.askEmptyCustomerFields();	
		}
	}
}



public static void abortInvoice() {
	
	if(isMassSalesAbort && tra.slip > 0) {//mevcut faturali bir fatura mevcut ise fatura iptal edilecek
		isMassSalesAbort = false;
		event.nxt = 70;
		tra.mode = 2;
		dontAskPermission = true;
		panel.clearLink("iNDiRiMLi KDV ORANI iLE YAPILACAK\n ALISVERiSLERDE FATURA, KARTTA TANIMLI\nSAHIS / SiRKET ADINA DUZENLENMELiDiR", 1,true);
		if(fpManager.isOpenedDocumentExist()) { //Daha once acilmis bir document var mi diye
			Action.group [3].action5 (2);//belgeyi iptal et
		} else {
			slpStatus(1, 1);
		}
		dontAskPermission = false;
		ErrorLog("Mevcut Fatura ve MMINFO fatura bilgileri uyusmazligi");
		ErrorLog("FATURA IPTAL EDİLECEK");
		Struc.dspLine.init(" ").show(1);
		Struc.dspLine.init(" ").show(2);
	}
}


 void RecallAllCommands(Itemdata itmData) {

		/**
    	 * Customerdan cagrildiginda buraya mass satista girdiginde
    	 * musteri karti bilgisi yaziliyor
    	 */
		if(isStartedCustomerSale || isMassSalesStarted && !hopiCardUsed) {
				try {
						String maskedCardNumber = GdCusto.maskCusNum(cus.rawnumber);			
					    prtLine.init(' ').book(2);
						prtLine.init('#'+ maskedCardNumber).book(3);
						prtLine.init(' ').book(2);
					} catch (Exception e) {
						ErrorLog("Musteri Karti Yazilamadi (1) : "+ cus.rawnumber);
						ErrorLog(e);
					}
				isStartedCustomerSale = !(GdCusto.actionSpec == 102);
		}
		// hopi indirim karti okuttuktan sonra faturali satisa gecildiginde
		if (hopiCardUsed) {
			try {

				String maskedCardNumber = GdCusto.maskCusNum(hopiCardNumberReceived);
			    prtLine.init(' ').book(2);
				prtLine.init('#'+maskedCardNumber).book(3);
				prtLine.init(' ').book(2);
				Itmdc.IDC_write('h', 0, encrypted?1:tra.spf3, encrypted?v2v(hopiCardNumberReceived):hopiCardNumberReceived, 0, 0L);
			} catch (Exception e) {
				ErrorLog("Musteri Karti Yazilamadi (2) : "+ hopiCardNumberReceived);
				ErrorLog(e);
			}
		}
		
		// kayitlar yeniden islenirken isaretlenir
		recallAllCommends = true;
		
		Itemdata itemdata = itmData.copy();
		
		int tran;
		int recordCount = 0;
		int ret = 0;
		int sts;
		String pluNumber="";
		char chtype;
		int answer;
		int sel = 0;
		int tra_res;
		
		lTRA.getSize();
		tran = ctl.tran-1;
		
		if(sel==0 || sel==ctl.reg_nbr) sel = -1;
		
		int rec = Magic.src_hrec(tran, sel);
		
		ErrorLog("Fisten Faturaya Gecis Islemi Basliyor.");
		startOfSales = true;
		tra_res=tra.res;
		tra.res=0;
		
		while( ((sts=lIDC.read(rec++,sel)) >0) ) {
		
			if(plu==null) plu = new Itemdata();
			plu.tr_bonus=0; plu.tr_bonus_amt=0; tr_price_bonus=0L;
			
			itm = new Itemdata();
			
			chtype=lIDC.pb.charAt(32);
			
			if(chtype=='o'){ 
				Itmdc.IDC_write('o', sc_value(tra.spf1), 2, "", 0, 0L);
				lTRA.init(lTRA.toString());
				lTRA.onto(41, lIDC.pb.substring(41, 59)).skip(19);
				lTRA.rewrite(2, 0);
  			}
			
			if(chtype!='S') continue;
			 
			pluNumber = lIDC.pb.substring(43,59);
			
			//URUN SATIS, HATA DUZELT
			answer=0;
			
			try {		
				char sign = lIDC.pb.charAt(59);
				char value = lIDC.pb.charAt(35);
					
				if( sign == '+' ) { //urun satis islemi tip +
					if(value =='0' )
						answer=0; //urun satis
					else if( value == '7' )
						answer=2; //iptal
					else if( value == '8' )
						answer=1; //hata duzelt
				} else
					if( sign == '-' ) { //urun iptal islemi tip -
						if( value == '7' )
							answer=2; //iptal
						else if( value == '8' )
							answer=1; //hata duzelt
					}
	
				if(answer==1) {
					itm = pit;
					itm.rpt = 0;
					itm.qual="";
					itm.spf1|=1;
				}
				
				itm.spf1|=answer;
				
				if((itm.spf1&1)>0) {
					itm.mark = Mnemo.getText(60).charAt(6);
				}
				
				if(lIDC.pb.charAt(64) == '.') {
					if(itm.spf1>0) itm.prm=1;
					itm.dec=Integer.parseInt(lIDC.pb.substring(60,64)) * 1000 + Integer.parseInt(lIDC.pb.substring(65,68)); 
				}
				else
					itm.qty=Integer.parseInt(lIDC.pb.substring(60,64));
				
			} catch (Exception e) {
				ErrorLog(e);
			}

			input.reset(pluNumber);
			
			ret = Action.group [5].action2 (0);
  		
	  		if(ret>0) {
				panel.clearLink(Mnemo.getInfo(ret), 1);
			}
	
	  		String processType = "";
	  		
	  		if(answer == 0)
	  			processType = "URUN SATIS";//urun satis islemi
	  		else {
	  			if(answer == 1)
	  				processType = "HATA DUZELT";//hata duzeltme islemi
	  			else {
	  				processType = (answer == 2) 
	  							  ? "URUN iPTAL" 
	  							  : "URUN iPTALiN HATA DUZELTi";
	  			}
	  		}
	  		
	  		ErrorLog("Urun : " + pluNumber +
	  				", Islem Tipi : " + processType + "(" + answer +")"+ 
	  				", Cevap : " + ((ret == 0) ? "Islem Tamam." : ("Hata Alindi - " + ret)));
		}
		
		tra.res=tra_res;
		recallAllCommends = false;
		itm = itemdata.copy();
}

	static int StringToPackedDate(String strIn) {
	
		if(strIn.length() < 0) return -1;
		byte[] buf = new byte[8];
		byte[] ret = new byte[4];
		byte[] tmp = new byte[2];
	
		buf = strIn.getBytes();
	
		ret[3] = (byte) ((buf[0] << 4)+(buf[1] & 0xF));
		ret[2] = (byte) ((buf[2] << 4)+(buf[3] & 0xF));
		ret[0] = (byte) ((buf[4] << 4)+(buf[5] & 0xF));
		ret[1] = (byte) ((buf[6] << 4)+(buf[7] & 0xF));
		try {
		DataInputStream dis = new DataInputStream
			(new ByteArrayInputStream(ret));
		return dis.readInt();
		}
		catch( Exception e ) {}
	
		return 0;
	}




}
