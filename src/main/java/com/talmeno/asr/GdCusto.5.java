package com.talmeno.asr;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class GdCusto extends Action
{
	static SlipInformation[] slipInformations = createSlipInfoObject();

	
	static boolean writeCusCardNoToIDC()
	{
		String methodName = "writeCusCardNoToIDC";
		boolean err = false;  
		LogMethodNameOnStart(methodName);
		
		int i;
		String temp = "+0";
		int nVartemp;
		
		// Any code other than 3 or 4 becomes 4; the unregistered-customer check below can still
		// override it to 0.
		if (( tra.code != 3) && (tra.code != 4))
		{
			tra.code = 4; 
		}

		// A customer record starting with "0" counts as unregistered. The returned err reports
		// only this.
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
			// Records are read from 1 upward until one contains ":H:". An empty record throws,
			// which means no H record exists; the method then returns without writing anything.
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

		// The first true flag wins, so this order sets the code's priority. With no flag set,
		// tra.code is used, which is 0, 3 or 4 at this point.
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

		if(orderSlsViaTel) {
			temp = "+3";
		}

		
		// Both cases give four characters after the sign: "22" filled to four places with '0', or
		// zero formatted to four digits.
		if((!isStartedCustomerSale && (hopiCardPoint >= 0)) || (isStartedCustomerSale && (hopiPointonMoneyClubCard >= 0)))
			temp += rightFill("22", 4, '0');
		else
		{
			temp += editNum(0,4);
		}

		// Writes from position 43: the card number padded to 16, a skipped field, the two-digit
		// code chosen above, then the sign plus four digits built in temp.
		lTRA.onto(43, editTxt(tra.number, 16)).skip().push(editNum(nVartemp,2)).push(temp);

		// The loop increments i after the read that found ":H:", so the H record sits at i - 1 and
		// is rewritten in place.
		i--;
		
		lTRA.rewrite(i, 0);         
			   
		LogMethodNameOnFinish(methodName);
		return err;
	}	

	public static String InsertLineFeeds(String sMsg, int nLen)
	{
		int     i = 0;
		int     j = 0;
		StringBuffer    sbData = new StringBuffer();
		
		// The added newline makes the last segment flush like any other, so the returned remainder
		// is always empty.
		sMsg += "\n";
		i = 0;
		
		while( j+i < sMsg.length() )
		{
			// The newline check comes before the width check, so a newline falling right at the
			// width ends the line without printing an extra blank one.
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
	
	public static void onlineRefundTotalControlLcsMessage(String fsOnlineBarcode, String fsTag)
	{
		
		try
		{
			// Earlier OR values are cleared first, so a failed send does not leave totals from a
			// previous refund behind.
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

			if(RDPayment.isActive())
			{
				if(onlineRefund.itemList.size() > 0)
				{
					ErrorLog("Parcali Iadelerden Dolayi Yuvarlama Farki Var mi, Kontrol Ediliyor...");
					
					// Reset before summing so the total covers only the items in this refund.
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
				
				// Each returned product adds four fields: "U", item number, amount and weight.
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
				
				// The reply must echo the request tag. Otherwise the refund is marked uncontrolled
				// and online refund is turned off.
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
					// -1 sets checkMG0XLCSMessage and leaves before the closing log line.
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

	static void updateChequeLists(OnlineIadeBarkodListesi ObjOnlineIadeBarkodListesi, String chequeDefine)
	{
		try
		{
			// Keys other than C, KC and YC are ignored.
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

		    // Field 1 is the approval status. 1 returns 1, any other non-zero value returns -1,
		    // and only 0 goes on to parse payments.
		    onlineRefund.odemeOnayDurumu = Integer.parseInt(strArr[1]);
		    onlineRefund.odemeRetMesaji  = strArr[2];
		    
		    if(onlineRefund.odemeOnayDurumu == 1)
		    	return 1;
		    else if(onlineRefund.odemeOnayDurumu != 0)
		    	return -1;
		    
		    // A C, KC or YC key uses the next two fields as barcode and expiry date. "B" also uses
		    // two fields. A failure on one token is logged and the loop continues.
		    for(int i = 3; i < strArr.length; i++)
		    {
		    	try
		    	{
		    		if(strArr[i] == null)
		    			break;
		    		
					String key = strArr[i].trim();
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
		    			// Takes every following integer field into temp1. i = j - 1 lets the outer
		    			// loop resume at the first non-integer field.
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
							
	    	// The fields come as number/amount pairs. "O~01~1500~10~2500~X" gives temp1
	    	// "01~1500~10~2500~", a count of 4, and so 2 payments.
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

	    	for(int j = 0; j < strArr.length; j++)
			{
				if(strArr[j] == null)
					break;
				
				// One undefined payment number rejects the whole response with -2.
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
          
					if(odn.equals("01"))//Nakit
					{
						onlineRefund.gelenOdemeToplami += tt;
						onlineRefund.nakitTutari += tt;
					}
					else if(odn.equals("10"))//Kredi karti
					{
						onlineRefund.gelenOdemeToplami += tt;
					onlineRefund.krediKartiTutari += tt;
						ccPaymentCount+=1;
					// The nth "10" payment sets the amount of the nth KC entry, matched by order;
					// surplus payments are skipped. MoneyPay does the same with ORChequeList.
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
						// This branch alone does not add to gelenOdemeToplami.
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
						// Payment numbers not handled above are collected here and summed per
						// number below.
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
				        	// Repeated numbers are summed: "20~100~20~50~" stores 20 as 150.
				        	int aux = Integer.parseInt(tmp) + Integer.parseInt(strArr[i + 1]);
				        	PaymentInfos.put(strArr[i], aux+"");
				        }   
						
						i++;				
					}
										
					// Array order follows the map's entries, not the order the payments were
					// received.
					onlineRefund.digerTutar = new int[PaymentInfos.size()];
					onlineRefund.digerTutarNo = new String[PaymentInfos.size()];

					
					Enumeration keys = PaymentInfos.keys();
					Collection values = PaymentInfos.values();
					
			        for(int i = 0; i < PaymentInfos.size(); i++)
			        {
			        	onlineRefund.digerTutar[i] = Integer.parseInt(values.toArray()[i].toString());
			   	    	onlineRefund.digerTutarNo[i] = keys.nextElement().toString();
			  	    }
			       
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
   	 		// A failure here still returns 0, the same value as success.
   	 		return 0;
		}
		
	}

	public static void onlineIadeDigerOdemeIlkDegerleriAl()
	{
		try
		{			
			// Keeps a separate copy of the amounts as first received.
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

    		// Only MG00 requests carry the transaction number and fields 0 and 2 of lRCD.pb split
    		// on ':'.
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
    			// A failed send or a mismatched tag switches the refund to offline mode.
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

}
