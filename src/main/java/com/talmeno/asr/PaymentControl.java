package com.talmeno.asr;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Odeme tipleri kontrol amaci ile kullanilacaktir. 
 * Girilen odemelerden uygun olanlarin kullanilmasi ve digerlerinin engellenmesi kontrol edilir.
 *
 */
public class PaymentControl
{
	List<PaymentData> allowedPayments 			= new ArrayList<PaymentData>();				//Izin Verilen Odemeler 
	List<PaymentData> restrictedPayments 		= new ArrayList<PaymentData>();				//Yasaklanan Odemeler
	List<PaymentData> paymentControlList 		= new ArrayList<PaymentData>();				//Kontrol Edilen Odemeler
	List<PaymentData> minimumPaymentControlList	= new ArrayList<PaymentData>();				//En Az Kullanilacak Odemeler
    List<PaymentData> usedPayments 				= new ArrayList<PaymentData>();				//Kullanilmis Odemeler
    
	//En az odeme kontrolu kullanilsin mi
	final static boolean isMinimumPaymentActive = true;	

	public PaymentControl()
	{
		
	}
	
	/**
	 * butun degerler sifirlanacak
	 */
	public void clearLists()
	{
		
		  // Fresh lists are assigned, so references taken earlier keep their old contents.
		  allowedPayments 			= new ArrayList<PaymentData>();				
		  restrictedPayments 		= new ArrayList<PaymentData>();				
		  paymentControlList 		= new ArrayList<PaymentData>();				
		  minimumPaymentControlList = new ArrayList<PaymentData>();				
		  usedPayments				= new ArrayList<PaymentData>();	
	}
	
	
	/**
	 * Yapilan odeme ilgili liste icn gore guncellenecek
	 * @param payType
	 * @param subpayType
	 * @param amount
	 * @param data
	 */
	public void addPayment(int payType, int subpayType, long amount, List<PaymentData> data)
	{
		PaymentData p 		= new PaymentData();
		p.type 				= payType;
		SubPaymentData sp 	= new SubPaymentData();
		
		if(subpayType >= 0)
		{
			sp.type 		= subpayType;
			sp.total 		= amount;
		}
		
		// Entries are merged by type, so duplicates accumulate into one entry. A negative
		// subpayType means the amount belongs to the main total.
		int indx = isPaymentExist(payType, data); 
		
		if(indx >= 0)
		{
			p = data.get(indx);
			
			if(subpayType >= 0)
			{
				//Alt Odemenin var olup olmadigi kontrol ediliyor
				indx = isSubPaymentExist(subpayType, p);
				if(indx >= 0)
				{
					sp = p.subPaymets.get(indx);
					sp.total += amount;
				}
				else
					p.subPaymets.add(sp);
			}
			else
			{
				p.total += amount;
			}
		}
		else
		{
			if(subpayType >= 0)
				p.subPaymets.add(sp);
			else
				p.total = amount;
				
			data.add(p);
		}
		
		// checkMain marks that the type was given without a sub type, and stays set once set.
		if(subpayType < 0)
			p.checkMain = true;
	}
	
	/**
	 * odeme veya alt odeme listede varsa true donecek
	 * @param p
	 * @param s
	 * @param data
	 * @return
	 */
	public boolean isPaymentExist(int p, int s, List<PaymentData> data)
	{
	
		try
		{
			int indx = isPaymentExist(p, data);
			// Type 0 never matches. Exceptions are logged and return false.
			if(p > 0 && indx >= 0)
			{
				PaymentData pData = data.get(indx);
				if(pData.checkMain || (s > -1 && isSubPaymentExist(s, pData) >= 0))
					return true;
			}
		}
		catch(Exception e)
		{
			Struc.ErrorLog(e);
		}
		
		return false;
	}
	
	/**
	 * Odeme tipi varsa indexi yoksa -1 doncek
	 * @param p
	 * @param data
	 * @return
	 */
	public int isPaymentExist(int p,  List<PaymentData> data)
	{
		for(PaymentData pData : data)
		{
			if(pData.type == p)
				return data.indexOf(pData);
		}
		
		return -1;
	}
	
	/**
	 * Alt odemenin var olup olmadigi kontrol edilir, varsa indexi yoksa -1 donecek
	 * @param s
	 * @param pData
	 * @return
	 */
	public int isSubPaymentExist(int s,  PaymentData pData)
	{
		for(SubPaymentData sData : pData.subPaymets)
		{
			if(sData.type == s)
				return pData.subPaymets.indexOf(sData);
		}
		
		return -1;
	}
	
	/**
	 * Kontrol etiketinden sonra gelen odeme tiplerini okuyup
	 * listeye ekler
	 * @param data
	 * @param control
	 * @param list
	 */
	public void parsePaymentControls(String data,  String control, List<PaymentData> list)
	{
		int indx;
		
		// A tag at index 0 is not matched. Each match cuts data past the tag, and the recursive
		// call picks up later occurrences of the same tag.
		if((indx = data.indexOf(control)) > 0)
		{
			data = data.substring(indx + control.length());
			String[] tend = data.split("~");
			for(String temp : tend)
			{
				int T1 = -1;
				int T2 = -1;
				
				try
				{
					
					// The first two characters are the main type and the rest is the sub type.
					// "0512" gives main 5, sub 12. "05" gives main 5 with checkMain. The first
					// non-numeric token, such as the next tag, ends the list.
					T1 = Integer.parseInt(temp.substring(0, 2));
					if(temp.length() > 2)
					{
						T2 = Integer.parseInt(temp.substring(2));
					}
					
					addPayment(T1, T2, 0, list);
				}
				catch(NumberFormatException nfe)
				{
					break;
				}
				catch(Exception e)
				{
					Struc.ErrorLog(e);
					break;
				}
			}
			
			parsePaymentControls(data, control, list);
		}  
	}
	
	/**
	 * Kontrol etiketinden sonra gelen odeme tiplerini tutarlari ile
	 * okuyup listeye ekler
	 * @param data
	 * @param control
	 * @param list
	 */
	public void parsePaymentControlsWithAmount(String data,  String control, List<PaymentData> list)
	{
		int indx;
		
		if((indx = data.indexOf(control)) > 0)
		{
			data = data.substring(indx + control.length());
			String[] tend = data.split("~");
			// Tokens come in type~amount pairs. "~ZT~0512~1500~" adds main 5, sub 12, amount 1500.
			// A missing amount throws, is logged and ends the loop.
			for(int i = 0; i < tend.length; i+=2)
			{
				int T1 	= -1;
				int T2 	= -1;
				long amt = 0;
				boolean isRedeemed = false;

				try
				{
					// Stops at the next KT or ZT tag so those entries are not read as amounts.
					if(tend[i].equals("KT") || tend[i + 1].equals("KT") || tend[i].equals("ZT") || tend[i + 1].equals("ZT"))
						break;
					
					T1 		= Integer.parseInt(tend[i].substring(0, 2));
					if(tend[i].length() > 2)
						T2	= Integer.parseInt(tend[i].substring(2));
					amt 	= Long.parseLong(tend[i + 1].trim());
					
					//Zorunlu odemelerde yasaklanan odemeler listeye eklenmez
					if(control.equals("~ZT~"))
					{
				        // Relies on restrictedPayments already being parsed, so YT must be handled
				        // before ZT.
				        isRedeemed = isPaymentExist(T1, T2, restrictedPayments);
					}
					
					if(!isRedeemed)
						addPayment(T1, T2 , amt, list);
					
				}
				catch(NumberFormatException nfe)
				{
					break;
				}
				catch(Exception e)
				{
					Struc.ErrorLog(e);
					break;
				}
			}
			
			parsePaymentControlsWithAmount(data, control, list);
		}
	}

	/**
	 * Gecersiz (-1) isaretlenen ve adi olmayan odemeleri
	 * kontrol listelerinden siler
	 */
	public void removeUnusedPayments()
	{
		for(int i = 0; i <  paymentControlList.size(); i++)
		{
			PaymentData pD = paymentControlList.get(i);
			for(int j = 0; j <  pD.subPaymets.size(); j++)		
			{
				SubPaymentData sPD = pD.subPaymets.get(j);
				
				if(sPD.type == -1)
					pD.subPaymets.remove(j--);
			}
			
			if(pD.type == -1)
				paymentControlList.remove(i--);
		}
		
		for(int i = 0; i <  minimumPaymentControlList.size(); i++)
		{
			PaymentData pD = minimumPaymentControlList.get(i);

			for(int j = 0; j <  pD.subPaymets.size(); j++)		
			{
				SubPaymentData sPD = pD.subPaymets.get(j);
				
				String str="";
				
				try
				{
					if(sPD.type != -1)
					{
						// Menu text index is main*10+sub, so main 5, sub 3 reads entry 53. An
						// index out of range leaves str empty, and the sub is removed.
						int s_=((pD.type)*10)+(sPD.type);
						str=Struc.mt_menu_txt[s_];
					}
				}
				catch(Exception e){}
				
				if(sPD.type == -1 || str==null || str.length()<=0)
					pD.subPaymets.remove(j--);
				else
				{
					// Once a sub covers the whole main total, only sub amounts are enforced.
					if(sPD.total >= pD.total)
						pD.checkMain=false;	
				}
			}

			String str="";
			try
			{
				if(pD.type != -1)
				{
					str=Struc.tnd[pD.type].text;
				}
			}
			catch(Exception e){}

			//Tipi veya adi olmayan ana odemeler listeden silinir
			if(pD.type == -1 || str==null || str.length()<=0)
				minimumPaymentControlList.remove(i--);
		}
	}


	/** Kontrol listesi ile zorunlu odeme listesindeki ayni odeme tipleri karsilastirilir,
	 * tutari yetmeyenler gecersiz isaretlenir.
     */
	public void peymantTypesValidation()
	{

		//kontrol listesindeki butun odemeler alinacak zorunlu odenecekler listesinde ayni farkli kontrol yapilacak
		for(int i = 0;i < paymentControlList.size(); i++)
		{
			PaymentData  pd= paymentControlList.get(i);
			
			for(int j=0;j<minimumPaymentControlList.size();j++)
			{
				PaymentData  pd2= minimumPaymentControlList.get(j);
				//ayni odeme tipi var aralarindaki tutar ve alt odemelere bakilacak
				
				if(pd.type != -1 && pd.type == pd2.type)
				{
					if(pd.checkMain)
					{
						if(pd.total >= pd2.total)
						{
							//Alt odemeleri kontrol et
							checkSubPayments(pd.subPaymets, pd2.subPaymets);
						}
						else
						{
							pd.type = -1; 
							pd2.type= -1;
						}
					}
					else
					{
						//Alt odemeleri kontrol et
						checkSubPayments(pd.subPaymets, pd2.subPaymets);
					}
				}
			}
		
		
		}
		
		removeUnusedPayments();
		
	}
	
	/**
	 * Ayni alt odeme tiplerinden tutari yetmeyenler gecersiz isaretlenir
	 * @param sub1
	 * @param sub2
	 */
	public void checkSubPayments(List<SubPaymentData> sub1, List<SubPaymentData> sub2)
	{
		for(int i  = 0; i < sub1.size(); i++)
		{	
			SubPaymentData sd1= sub1.get(i);
			
			for(int j=0; j< sub2.size(); j++)
			{
				SubPaymentData sd2 = sub2.get(j);
			
				if(sd1.type != -1 && sd1.type == sd2.type)
				{
					// Same rule per sub type: a control amount below the minimum marks both -1.
					if(sd1.total < sd2.total)
					{
						sd1.type = -1;
						sd2.type = -1;
					}
				}
			}
		}
	}
	/**
	 * Odeme kontrollerini yapacak Return de donecek (0 veya 99)
	 * @param p
	 * @param s
	 * @param amt
	 * @return
	 */
	public int paymentControl(int p, int s, long amt)
	{   
		boolean dontControl=false;

		// Checks are skipped for EpsTender when none of the listed flags hold and its sub type is
		// one of the three listed. Otherwise they are skipped only for an e-gift card or the
		// TR_MIGCEK_TND tender.
		if(p!=Struc.EpsTender || (Moneybox.MBcontrols.payment() || Moneybox.MBcontrols.subPayment() || (Struc.PFinancing.isThisPayment() || (Struc.EpsTender_AltOdemeTipi!=Struc.EpsTender_PerTakSat  
				&& Struc.EpsTender_AltOdemeTipi!=Struc.EpsTender_EHediyeKart 
				&& Struc.EpsTender_AltOdemeTipi!=Struc.EpsTender_Hediyemo))))
		{
			dontControl= GdTndrs.checkEGiftCard() || Struc.itm.tnd ==  Struc.TR_MIGCEK_TND;
		}
		else
		{
			dontControl=true;
		}

		return paymentControl(p, s, amt, dontControl);
	}
	/**
	 * Odeme kontrollerini yapacak Return de donecek (0 veya 99)
	 * @param p
	 * @param s
	 * @param amt
	 * @param dontControl
	 * @return
	 */
	public int paymentControl(int p, int s, long amt, boolean dontControl)
	{   
		// Returns 0 to accept and 99 to block. An exception is logged and returns whatever i held.
		int i = 0;
		
		try
		{
			if(dontControl)
				return 0;
			
			Struc.ErrorLog("Odeme Tipi : " + p  + " Alt Odeme Tipi : " + s + " Tutar : " + amt);
			//Iptal islemlerinde kontrol yapilmaz
			if(Struc.tr_tra_void > 0)
				return 0;
			
			// Only the first non-empty list family decides. Restricted wins over allowed, and
			// allowed over control. The restricted and allowed checks still run the amount checks
			// themselves.
			if(restrictedPayments.size() > 0)
				i = restrictedPaymentControl(p, s, amt);
			else if(allowedPayments.size() > 0)
				i = allowedPaymentControl(p, s, amt);
			else if(paymentControlList.size() > 0)
			{
				i = paymentAmountControl(p, s, amt); 
				if(i > 0)
					return i;
				// Here -1 (tender in neither the control nor the minimum list) is accepted as 0.
				i = 0;
			}
			else if(minimumPaymentControlList.size() > 0)
			{
				i = minimumPaymentAmountControl(p, s, amt); 
				if(i > 0)
					return i;
			}
			else
			  i = 0;
		}
		catch(Exception e) 
		{
			Struc.ErrorLog(e);
		}

		return i;
	}
	
	/**
	 * Yasakli Odemeler
	 * @param p
	 * @param s
	 * @param amt
	 * @return
	 */
	public int restrictedPaymentControl(int p, int s, long amt)
	{
		int i 			= 0;
		int indx 		= isPaymentExist(p, restrictedPayments);
	
		if(indx >= 0)
		{
			PaymentData pD = restrictedPayments.get(indx);
			//Ana Tip
			if(pD.checkMain) 
			{
				 i		= 99;
			}
			else if(s >= 100) //Alt Tip
			{
				// Sub types arrive offset by 100, so 112 is sub type 12. Values below 100 skip the
				// sub check.
				indx = isSubPaymentExist((s % 100), pD);
				if(indx >= 0)
					i = 99;
			}
		}
		
		if(i > 0)
			Basis.panel.clearLink("BU ODEMENiN KULLANIMI \n ENGELLENMiSTiR", 1);
		else
		{
			int contrl = paymentAmountControl(p, s, amt);
			if(contrl > 0)
				i = contrl;
		}
		return i;
	}
	
	/**
	 * Izin verilen Odemeler
	 * @param p
	 * @param s
	 * @param amt
	 * @return
	 */
	public int allowedPaymentControl(int p, int s, long amt)
	{
		// Deny by default: only a listed main type, or a listed sub type, clears it.
		int i 			= 99;
		int indx 		= isPaymentExist(p, allowedPayments);
	
		if(indx >= 0)
		{
			PaymentData pD = allowedPayments.get(indx);
			//Ana Tip
			if(pD.checkMain) 
			{
				 i = 0;
			}
			else if(s >= 100) //Alt Tip
			{
				indx = isSubPaymentExist((s % 100), pD);
				if(indx >= 0)
					i = 0;
			}
		}
		
		int contrl = paymentAmountControl(p, s, amt);
		// Not listed and not in the control or minimum lists gives 99 with a message. Not listed
		// but known to those lists is accepted. An amount block (99) always wins.
		if(contrl < 0 && i > 0)
			Basis.panel.clearLink("BU ODEME KULLANILAMAZ.\n iZiN VERiLEN ODEMELER ARASINDA\n YER ALMAMAKTADIR.", 1);
		else if(i > 0 && contrl == 0)
			return 0;
		else if(contrl > 0)
			i = contrl;
		
		return i;
	}
	
	/**
	 * Tutar Kontrolleri Yapilacak
	 * @param p
	 * @param s
	 * @param amt
	 * @return
	 */
	public int paymentAmountControl(int p, int s, long amt)
	{
		// Returns 99 when blocked, -1 when the tender is in neither the control nor the minimum
		// list, and 0 otherwise.
		int i 			 	= 0;
		
		//En az kullanilacak tutar kontrolu
		int minimumAmountControl = minimumPaymentAmountControl(p, s, amt);
		// Minimum obligations are checked before the per-tender caps.
		if(minimumAmountControl > 0)
			return minimumAmountControl;
		
		int indx 		 	= isPaymentExist(p, paymentControlList);
		boolean isExist 	= isPaymentExistInList(p, s, minimumPaymentControlList);
		
		if(indx >= 0)
		{
			PaymentData pD	 = paymentControlList.get(indx);
		
			if(pD.checkMain)
			{
				if(pD.total <= 0)
				{
					Basis.panel.clearLink("BU ODEME TiPi iLE\nODENEBiLiR TUTAR KALMAMISTIR", 1);
					i = 99;
				}
				else if(amt > pD.total)
				{
					Basis.panel.clearLink("TUTAR GiRiSi FAZLA !\n BU ÖDEME TİPİ İLE MAKSİMUM\n" + LinIo.editDec(pD.total,2) + " TL ODEME ALINABiLiR", 1);
					i = 99;
				}
			}
			
			if(i > 0)
				return i;
					
			if(s >= 100) //Alt Tip
			{
				indx = isSubPaymentExist((s % 100), pD);
				if(indx >= 0)
				{
					SubPaymentData spD = pD.subPaymets.get(indx);
					if(spD.total <= 0)
					{
						Basis.panel.clearLink("BU ODEME TiPi iLE\nODENEBiLiR TUTAR KALMAMISTIR", 1);
						i = 99;
					}
					else if(amt > spD.total)
					{
						Basis.panel.clearLink("TUTAR GiRiSi FAZLA !\n BU ÖDEME TİPİ İLE MAKSİMUM\n" + LinIo.editDec(spD.total,2) + " TL ODEME ALINABiLiR", 1);
						i = 99;
					}
				}
				else //Zorunlu odeme listesinde de yoksa
				{
					// A sub not in the control list counts as unknown only when the main total
					// does not cover it.
					if(!pD.checkMain && !isExist)
						i = -1;
				}
				
			}
		}
		else if(!isExist) //Zorunlu odeme listesinde de yoksa
			i = -1;
		
		return i;
	}
	
	/**
	 * En az kullanilacak odeme tutari kontrolu
	 * @param p
	 * @param s
	 * @param amt
	 * @return
	 */
	public int minimumPaymentAmountControl(int p, int s, long amt)
	{
		int i = 0;
		
		if(minimumPaymentControlList.size() <= 0)
			return i;
		
		boolean isExist 	= isPaymentExistInList(p, s, minimumPaymentControlList);
		long minimumTotal 	= getPaymentListTotal(minimumPaymentControlList);
		// A tender outside the minimum list is blocked if the balance left after it would not
		// cover the remaining minimums. For example, balance 10000, minimums 6000, paying 5000
		// leaves 5000, which is below 6000, so it is blocked.
		if(!isExist && minimumTotal != 0 && (Struc.tra.bal - amt) < minimumTotal)
		{	
			i = 99;
		}
		else if(isExist)
		{
			 // A listed tender is first deducted from a copy. For example, a 6000 minimum on the
			 // same main type and a payment of 5000 leave 1000 owed, which the remaining 5000
			 // covers.
			 List<PaymentData> redeemedList = redeemPaymentAmountFromCopy(p, s, amt, minimumPaymentControlList);
			 minimumTotal 	= getPaymentListTotal(redeemedList);
			 if(minimumTotal != 0 && (Struc.tra.bal - amt) < minimumTotal)
				 i = 99;
		}
		
		if(i > 0)
			minimumPaymentScreenMessage( "ZORUNLU ÖDEMELER EN AZ iLETiLDiGi \nTUTAR KADAR KULLANILMALIDIR. \n", true);
		return i;
	}
	
	/**
	 * odeme listessinde payment varm1 
	 * @param p
	 * @param s
	 * @param list
	 * @return
	 */
	public boolean isPaymentExistInList(int p, int s, List<PaymentData> list)
	{
		int indx 		 	= isPaymentExist(p, list);
		if(indx >= 0)
		{
			PaymentData pD	 = list.get(indx);
			
			// s == 0 asks for the main tender itself. Sub types from 1 to 99 never match.
			if(pD.checkMain && s == 0)
				return true;
			
			if(s >= 100) //Alt Tip
			{
				indx = isSubPaymentExist((s % 100), pD);
				// A main entry with checkMain covers every sub type under it.
				if(indx >= 0 || pD.checkMain)
					return true;
			}
		}
		
		return false;
	}
	
	 /**
	  * odeme listi icindeki paymentlarin kopya listi
	  * @param pDatas
	  * @return
	  */
	public List<PaymentData> getCopyList(List<PaymentData> pDatas)
	{
		// Deep copy, so simulated deductions leave the real list untouched.
		List<PaymentData> pDatasNew = new ArrayList<PaymentData>();
		
		for(int i = 0; i < pDatas.size(); i++)
		{
			PaymentData pData    = pDatas.get(i);
			PaymentData n_pData  = new PaymentData();
			
			n_pData.checkMain 	 = pData.checkMain;
			n_pData.total 		 = pData.total;
			n_pData.type 		 = pData.type;
			
			List<SubPaymentData> sDatasNew = new ArrayList<SubPaymentData>();
			for(int j = 0; j < pData.subPaymets.size(); j++)
			{
				SubPaymentData sData  = pData.subPaymets.get(j);
				SubPaymentData n_sData = new SubPaymentData();
				
				n_sData.type  = sData.type;
				n_sData.total = sData.total;
				
				sDatasNew.add(n_sData);
			}
			
			n_pData.subPaymets = sDatasNew;
			pDatasNew.add(n_pData);
		}
		
		return pDatasNew;
	}
	
	/**
	 * odeme listesi toplami donecek
	 * @param pList
	 * @return
	 */
	public long getPaymentListTotal(List<PaymentData> pList)
	{
		long total 		= 0;
		long tempTotal	= 0;
		for(int i = 0; i < pList.size(); i++)
		{
			PaymentData pData = pList.get(i); 
			
			tempTotal		= 0;
			for(int j = 0; j <pData.subPaymets.size(); j++)
			{
				SubPaymentData sData = pData.subPaymets.get(j);
				tempTotal += sData.total;
			}
			
			// Each entry counts the larger of its main total (only when checkMain is set) and the
			// sum of its subs. Main 5000 with subs 2000+1000 gives 5000. Subs 4000+3000 give 7000.
			if(pData.checkMain && pData.total > tempTotal)
				total += pData.total;
			else
				total += tempTotal;
		}
		
		return total;
	}
	
	/**
	 * Odeme sonrasi redeem edilen tutar yazdirilacak
	 */
	public void showRedeemedTotal()
	{
		try
		{
			// Only shown while a balance remains.
			if(Action.tra.bal > 0)
			{
				Action.hdrLine.init(Mnemo.getText(26)).upto(20, Action.editMoney(0, Action.tra.bal)).show(0);
				Action.showTotal(26);
				Action.dspLine.show(1);
				 
				minimumPaymentScreenMessage("ZORUNLU ÖDEMELER EN AZ iLETiLDiGi \nTUTAR KADAR KULLANILMALIDIR. \n", false);
			}
		}
		catch(Exception e)
		{
			Struc.ErrorLog(e);
		}
	}
	
	/**
	 * Kalan zorunlu odemeleri listeleyen mesaj gosterilir
	 * 
	 */
	public void minimumPaymentScreenMessage(String warning, boolean isWarning)
	{
		String text    = "";
		
		// Zorunlu odemeler toplami islem tutarindan fazla ise liste bosaltilir
		if(getPaymentListTotal(minimumPaymentControlList) > Struc.tra.amt)
		{
			minimumPaymentControlList = new ArrayList<PaymentData>();
		}
		
		for(int i = 0; i< minimumPaymentControlList.size(); i++)
		{
			PaymentData pData = minimumPaymentControlList.get(i);
			String name 	  = "";

			if(pData.checkMain && pData.total > 0)
			{
				text += Struc.editTxt_right(Struc.tnd[pData.type].text, 15) + ": " + Basis.editMoney(0, pData.total) +  " TL \n";
			}

			//alt hesaplari olan odeme turleri
			for(int j = 0; j < pData.subPaymets.size(); j++)
			{
				SubPaymentData sData = pData.subPaymets.get(j);

				if(sData.total > 0)
				{
					int s_=((pData.type)*10)+(sData.type);
					name=Struc.mt_menu_txt[s_];
					
					text += Struc.editTxt_right(name, 15) + ": "+ Basis.editMoney(0, sData.total) +  " TL \n";
				}
			}
		}

		if(!text.equals(""))
		{
			text = warning + text;
			MsgDlg msgDlg =  new MsgDlg(text, "Zorunlu Odemeler!");
			if(isWarning)
				msgDlg.minfo.setBackground(Color.yellow);
			msgDlg.minfo.setAlignment(0);
			
			Basis.input.reset("");
			Basis.input.init(0, 0, 0, 0);
			msgDlg.show("");
			Basis.input.key = 11;
		}
	}
	
	/**
	 * Odenen tutar listedeki ilgili odemeden dusulur
	 * @param p
	 * @param s
	 * @param amt
	 */
	public void redeemPaymentAmount(int p, int s, long amt, List<PaymentData> pDatas)
	{
		int indx 		 	= isPaymentExist(p, pDatas);
		if(indx >= 0)
		{
			PaymentData pD	 = pDatas.get(indx);
			
			if(s >= 100) //Alt Tip
			{
				indx = isSubPaymentExist((s % 100), pD);
				if(indx >= 0)
				{
					SubPaymentData spD = pD.subPaymets.get(indx);
					spD.total -= amt;
					// Totals are clamped at 0 and never go negative.
					spD.total  = spD.total < 0 ? 0 : spD.total;
				}
			}
			
			if(pD.checkMain)
				pD.total -= amt;
			pD.total  =  pD.total < 0 ? 0 : pD.total;
		}
	}

	/**
	 * Odenen tutar listenin kopyasindaki ilgili odemeden dusulur, orjinal liste etkilenmeyecek
	 * kontrol ta kullanilacak
	 * @param p
	 * @param s
	 * @param amt
	 */
	public List<PaymentData> redeemPaymentAmountFromCopy(int p, int s, long amt, List<PaymentData> pDatas)
	{	
		List<PaymentData> pDatasNew = getCopyList(pDatas);
		int indx 		 	= isPaymentExist(p, pDatasNew);
		if(indx >= 0)
		{
			PaymentData pD	 = pDatasNew.get(indx);
			
			if(s >= 100) //Alt Tip
			{
				indx = isSubPaymentExist((s % 100), pD);
				if(indx >= 0)
				{
					SubPaymentData spD = pD.subPaymets.get(indx);
					spD.total -= amt;
					spD.total  = spD.total < 0 ? 0 : spD.total;
				}
			}
			
			if(pD.checkMain)
			{
				pD.total -= amt;
				pD.total  =  pD.total < 0 ? 0 : pD.total;	
			}
		}
		
		return pDatasNew;
	}
	
	
	public void parsePaymentControls(String data)
	{
		// Nothing is parsed unless the data carries the MI00 marker.
		if(data.indexOf("MI00") < 0)
			return;
		
		try
		{
			//Izin Verilen Odemeler 
			parsePaymentControls(data, "~OT~", allowedPayments); 
			//Kisitlanan Odemeler
			parsePaymentControls(data, "~YT~", restrictedPayments); 
			//Control Edilen Odemeler
			parsePaymentControlsWithAmount(data, "~KT~", paymentControlList);
			//Zorunlu Odemeler
			parsePaymentControlsWithAmount(data, "~ZT~", minimumPaymentControlList);


			//Kontrol ve zorunlu odeme listeleri karsilastirilir
			peymantTypesValidation();

			if(data.indexOf("~ZT~")>=0)
			{
				minimumPaymentScreenMessage("ZORUNLU ÖDEMELER EN AZ iLETiLDiGi \nTUTAR KADAR KULLANILMALIDIR. \n", false);
			}

		}
		catch(Exception e)
		{
			Struc.ErrorLog(e);
		}
	}
	
	
	/**
	 * Herhangi bir odeme kontrolu tanimli mi
	 * @return
	 */
	public boolean isActive()
	{		
		if(allowedPayments.size() + restrictedPayments.size() + paymentControlList.size() + minimumPaymentControlList.size() > 0)
			return true;
		
		return false;
	}
}
