package com.talmeno.asr;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class SpecialStaffFlows {

	private final int DESCRIPTION_NUMBER = 114;
	
	
	final int SPEC = DESCRIPTION_NUMBER;
	private final String GIVE_UP_MESSAGE = "\n \niSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ";	
	
	private int allowedPayments = -1; // 1 : Personel Bono, 2 : Personel Taksit, 3 : Her Ikisi
	private boolean stepSelected = false;
	
	/**
	 * Separate from the method perTakSatPaymentTaken(), which reads payment totals.
	 * checkPaymentType reads this field when addition payments are off, and clearFields resets it.
	 */
	boolean perTakSatPaymentTaken = false;
	long perTakSatPaymentAmount   = 0L;
	
	
	// Ek Odeme Uygulamasi
	boolean ADDITION_PAYMENTS_ACTIVE = false;  // updateList() Metodunda Guncelleniyor
	List<PaymentTypes> allowedAdditionPayments = new ArrayList<PaymentTypes>(); // Izin Verilen Ek Odemeler (Personel Bono Ve Personel Taksit Disindakiler)
	String[] allowedAdditionPaymentsLines = new String[16]; // 3 Haneli Gruplar Halinde Ek Odeme Parametre Satirlari
	String removedAdditionPayments = ""; // Log Tarafina Duser, Listeye Alinmamis Olan Ek Odemeleri Tutar
	
	class PaymentTypes // Odeme Tipleri - Alt Odeme Tipiyle Birlikte Veya Alt Odeme Tipi Kullanilmadan Da Olabilir
	{
		int mainPaymentNo = -1; // Odeme No - Struc.tnd[No] - (Personel Bono / Personel Taksitli Satis Haric Tutulacaktir)
		int subPaymentNo  = -1; // Parametrelerde Tek Haneli Kaydediliyor
		boolean allSubPaymentsAllowed = false; // Alt Odemelerin Tamami
	}

	
	// Alanlari Temizle
	protected void clearFields()
	{
		// allowedPayments and the addition payment list are not reset here.
		stepSelected         = false;
		perTakSatPaymentTaken = false;
		perTakSatPaymentAmount   = 0L;
	}
	
	// Islem Secili Mi ?
	protected boolean selected()
	{
		return this.stepSelected;
	}
	
	// Parametrelerden Hangi Tip Odeme Ile Odeme Kabul Edileceginin Bilgisi Aliniyor (1 = Personel Bono, 2 = Personel Taksit, 3 = Her Iksi)
	protected void setAllowedPayments(int type)
	{
		this.allowedPayments = type;
	}
	
	// Otomatik Fatura Akisina Yonlendir
	protected boolean forwardToInvoiceFlow()
	{
		final String METHOD_NAME = "forwardToInvoiceFlow";
		boolean ret = false;
		
		try
		{
			Struc.LogMethodNameOnStart(METHOD_NAME);
			
			if (didAnyProcessStart() == false)
			{			
				// Sadece Tanimli Odeme Tiplerinde Izin Ver
				if (allowedPayments > 0 && allowedPayments < 4)
				{					
					Struc.ErrorLog("Otomatik Fatura Baslatiliyor...");
					this.stepSelected = true;
					ret = true;
					
					Action.panel.innerVoice(15);
				}
				else 
					Action.panel.clearLink("KULLANILABiLiR ODEME TiPLERi\nTANIMLI DEGiL !", 1);					
			}
			
			Struc.LogMethodNameOnFinish(METHOD_NAME);
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);
		}
		
		return ret;
	}
	
	// Hicbir Fis Baslamis Mi ?
	private boolean didAnyProcessStart()
	{
		boolean ret = false;
		
		// A voided or catalog transaction, a positive slip counter, or open transaction file
		// records blocks entry. The message is shown here, so callers only test the result.
		if (Struc.tr_tra_void      != 0 ||
			Struc.tr_tra_catalog   != 0 ||
			Struc.tra.slip         > 0 ||
			Struc.fpManager.CountTranFileProcessIsZero() == false)
		{
			Action.panel.clearLink(
				"iSLEM ORTASINDA GiRiS YAPILAMAZ !", 1);
			
			ret = true;
		}
		
		return ret;
	}
	
	// Islemleri Baslat (Kart Okut)
	protected boolean startProcesses()
	{
		// Set before the try and cleared at the end, so the flag is reset on every path:
		// exceptions are caught inside.
		Struc.modalOperationstarted = true; // Modal Dialog Acik
		
		final String METHOD_NAME = "startProcesses";
		boolean ret = false;
		
		try
		{
			Struc.LogMethodNameOnStart(METHOD_NAME);
			
			// Repeats until a card is accepted. When takeMoneyCardNumber returns false, the user
			// left with the exit key or an error occurred, and the open document is aborted.
			while (ret == false && takeMoneyCardNumber())
			{				
				if (Action.group[2].action1(0) == 0)
				{
					// Only transaction codes 4 and 5 count as a registered card. Any other code
					// ends the loop and aborts.
					if (Struc.tra.code != 4 && Struc.tra.code != 5)
					{
						Action.panel.clearLink("KAYITSIZ KART !\niSLEM iPTAL EDiLECEK...", 1);
						break;
					}
					
					ret = true;
				}
				
				if (ret == false) Action.panel.clearLink(Mnemo.getInfo(7), 1); 
			}
			
			Struc.LogMethodNameOnFinish(METHOD_NAME);
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);
		}
		
		// Otomatik Iptal Yap
		if (ret == false)
		{
			this.abortProcess();
			// Key 11 is set after aborting, so the caller sees the same key that processFailed
			// sets.
			Action.input.key = 11;
		}
		else
		{
			Action.panel.clearLink(
					"iSLEM BASARILI...\nURUN SATISIYLA DEVAM EDiNiZ !", 3, true, true, Color.green);
		}		
		
		Struc.modalOperationstarted = false; // Modal Dialog Kapali
		
		return ret;
	}
	
	// Moneyclub Card Okutmak Uzere Klavyeden Bekle
	private boolean takeMoneyCardNumber()
	{
		final String METHOD_NAME = "takeMoneyCardNumber";
		boolean ret = false;
		
		try
		{
			Struc.LogMethodNameOnStart(METHOD_NAME);
			
			while (true)
			{
				final int maxInputLength = 16;
				MsgDlg msgDlg = new MsgDlg(
						" \n \nMONEY CLUB KARTINIZI OKUTUNUZ." +
						GIVE_UP_MESSAGE, "Money Club Kart :");
				Action.input.init(0, maxInputLength, maxInputLength, 0);
				Struc.dspLine.init("MONEY CLUB KART : ").show(1);
				Struc.ykbpos.StartListening();				
				msgDlg.show("");
				Struc.dspLine.init("").show(1);
				
				// Sistem Cikis Tusuna Basilmis Mi ?
				if (Action.input.key == 27)
				{
					Struc.ErrorLog("Islem Sonlandirildi, Acik Belge Iptal Ediliyor...");
					break;
				}
				
				// Only key 19789 with a number check that passes is treated as a card read. Any
				// other key reopens the dialog.
				if (Action.input.key == 19789)
				{
					if (GdTndrs.checkNumberIncludeDot())
					{
						String CardNumber = Action.input.pb;
						
						// Kart Numarasi
						if (CardNumber.length() != maxInputLength )
						{
							Action.panel.clearLink(
									"KART NUMARASI " + maxInputLength  + " HANE OLMALIDIR !", 1);
						}
						else
						{
							ret = true;
							
							// Kartin Ilk 6 ve Son 4 Hanesi Disini Maskele
							CardNumber = CardNumber.substring(0,6) + "******" + CardNumber.substring(12,16);
							Struc.ErrorLog("Girilen Kart Numarasi : " + CardNumber);
							// Waits 1.5 seconds before returning.
							Thread.sleep(1500);
							break;
						}						
					}
				}
			}
			
			Struc.LogMethodNameOnFinish(METHOD_NAME);
		}
		catch (Exception exc)
		{			
			Struc.LogMethodNameOnException(METHOD_NAME, exc);
			Action.panel.clearLink("BiR HATA OLUSTU !", 1);
		}
		
		return ret;
	}
	
	// Acik Belgeyi Otomatik Iptal Et
	private boolean abortProcess()
	{
		final String METHOD_NAME = "abortProcess";
		boolean ret = false;
		
		try
		{
			Struc.LogMethodNameOnStart(METHOD_NAME);
			
			GdTndrs temp = new GdTndrs();			
			ret = (temp.abortProcess() == 0) ? true : false;			
			Struc.ErrorLog("Otomatik Iptal Basarili mi : " + ((ret == true) ? "Evet" : "Hayir"));
			
			Struc.LogMethodNameOnFinish(METHOD_NAME);
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);
		}
		
		return ret;
	}
	
	// Bolumler Icin Ozel Muamele
	protected boolean checkDepartmentIsAvailable()
	{
		final String METHOD_NAME = "checkDepartmentIsAvailable";
		boolean ret = false;
		
		try
		{
			// Bolum Kontrolu Aktif Mi?
			if (Struc.epsTenders.departmentCheck != 0)
			{
				for (int i=0; i < Struc.epsTenders.persPermittedDepartmants.size(); i++)
				{
					if (Struc.plu.dpt_nbr == Integer.parseInt(
							(String)Struc.epsTenders.persPermittedDepartmants.elementAt(i)))
					{
						ret = true;
						break;
					}
				}
			}
			else
				ret = true;
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}
		
		return ret;
	}
	
	// Fis Toplamini Kontrol Et
	protected boolean checkBasketTotal()
	{
		final String METHOD_NAME = "checkBasketTotal";
		boolean ret = false;
		
		try
		{
			Struc.LogMethodNameOnStart(METHOD_NAME);
			
			// A total equal to the minimum passes.
			if (Struc.tra.amt < Struc.epsTenders.minimumAmount)
			{
				String temp = "ALISVERiS TUTARI " + 
					Basis.editPrice(Struc.epsTenders.minimumAmount) + "\n'DEN AZ OLAMAZ !";
				Action.panel.clearLink(temp, 1);
			}
			else
				ret = true;
			
			Struc.LogMethodNameOnFinish(METHOD_NAME);
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}
		
		return ret;
	}
	
	// Odemenin PerTakSat Olup Olmadigi Bilgini Geri Dondur
	protected boolean isPaymentPerTakSat()
	{
		final String METHOD_NAME = "isPaymentPerTakSat";
		boolean ret = false;
		
		try
		{
			if (Struc.itm.tnd == Struc.EpsTender &&
				Struc.EpsTender_AltOdemeTipi == Struc.EpsTender_PerTakSat)
					ret = true;
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}
		
		return ret;
	}
	
	// Odemenin PerBono Olup Olmadigi Bilgini Geri Dondur
	protected boolean isPaymentPerBono()
	{
		if (Struc.itm.tnd == 13) // Personel Bono
			return true;
		else
			return false;
	}
	
	// Odemenin Olmasi Gereken Bir Personel Odemesi Olup Olmadigini Kontrol Et (Bono / Taksit)
	protected boolean checkPaymentType()
	{
		final String METHOD_NAME = "checkPaymentType";
		boolean ret = false;
		
		try
		{
			Struc.LogMethodNameOnStart(METHOD_NAME);
			
			final boolean perBono = isPaymentPerBono();
			final boolean perTakSat = isPaymentPerTakSat();
			Struc.ErrorLog("Personel Bono Odemesi : " + ((perBono == true) ? "Evet" : "Hayir") + ", " +
				"Personel Taksitli Satis Odemesi : " + ((perTakSat == true) ? "Evet" : "Hayir") + 
				", Odeme No : " + Struc.itm.tnd);			
			
			// Amount equal to balance means no payment has been taken yet. The first payment must
			// then be staff bono or staff installment, and of the type allowed by allowedPayments.
			if (Struc.tra.amt == Struc.tra.bal)
			{
				if (perBono == true || perTakSat == true)
				{
					if (allowedPayments == 1 && perBono       == true) ret = true; // Personel Bono
					else if (allowedPayments == 2 && perTakSat == true) ret = true; // Personel Taksitli Satis
					else if (allowedPayments == 3) ret = true; // Ikisi Birlikte
					
					if (ret == false)
						Action.panel.clearLink("ODEME TiPiNiN KULLANIMI KAPALI !", 1);
				}
				else
				{
					if (ADDITION_PAYMENTS_ACTIVE == true && isThisAdditionPayment())
						Action.panel.clearLink("PERSONEL BONO veya PERSONEL TAKSiT\nODEMESi KULLANILMADAN,\nBU ODEME TiPi KULLANILAMAZ !", 1);
					else
						Action.panel.clearLink("BU ODEME TiPi\nKULLANILAMAZ !", 1);
				}
			}
			else // Halihazirda Bir Odeme Alinmis
			{
				if (ADDITION_PAYMENTS_ACTIVE == true)
				{
					// With addition payments on, each staff type may be taken once and only if
					// allowedPayments permits it. Listed addition payments are accepted at any
					// later step.
					if (perBono)
						ret = ((perBonoPaymentTaken() == false) && (allowedPayments != 2)) ? true : false; // Personel Bono
					else if (perTakSat)
						ret = ((perTakSatPaymentTaken() == false) && (allowedPayments != 1)) ? true : false; // Personel Taksitli Satis
					else if (isThisAdditionPayment() == true) // Ek Odeme Tipi
						ret = true;
					
					if (ret == false)
					{
						List<String> specificPaymentList = new ArrayList<String>(); // Liste Olusturuluyor
						if (perBonoPaymentTaken() == false && allowedPayments != 2) specificPaymentList.add("PERSONEL BONO"); // Bono Bekliyor
						if (perTakSatPaymentTaken() == false && allowedPayments != 1) specificPaymentList.add("PERSONEL TAKSiT"); // Personel Taksit Bekliyor
						
						showPaymentSummary("KALAN ", specificPaymentList, Basis.editPrice(Struc.tra.bal));
					}					
				}
				else
				{					
					// This reads the field perTakSatPaymentTaken, not the method of the same name.
					// With the field true only bono is accepted, with it false only installment.
					ret = ((perBono == true || perTakSat == true) && (
						    (perTakSatPaymentTaken == true && perBono == true) || // Bono Geliyor
						    (perTakSatPaymentTaken == false && perTakSat == true)))? // Taksit Geliyor
						true : false;
				
					if (ret == false)
					{
						String temp = 
	    					"KALAN " + Basis.editPrice(Struc.tra.bal) + 
	    					" ODEMEYi\n" + 
	    					"PERSONEL " + ((perTakSatPaymentTaken == true) ? "BONO" : "TAKSiT") + " iLE TAMAMLAMALISINIZ !"; 
	    				
						Action.panel.clearLink(temp, 1); 
					}
				}
			}
			
			Struc.LogMethodNameOnFinish(METHOD_NAME);
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}
		
		return ret;
	}
	
	// Personel Taksitli Satis Icin Tutar Islemleri
	protected boolean perTakSatAmountProcesses()
	{
		final String METHOD_NAME = "perTakSatAmountProcesses";
		boolean ret = false;
		
		try
		{
			Struc.LogMethodNameOnStart(METHOD_NAME);
			
			while (true)
			{
				MsgDlg msgDlg = new MsgDlg(
						" \n \n" +
						"iSLEM TUTAR BiLGiSiNi GiRiNiZ." +
						GIVE_UP_MESSAGE, "Tutar :");
				Action.input.init(0, 8, 8, 2); // 2 Ondalik Hane
				Struc.dspLine.init("TUTAR :").show(1);				
				msgDlg.show("");
				Struc.dspLine.init("").show(1);
			
				// Sistem Cikis Tusuna Basilmis Mi ?
				if (Action.input.key == 27)
					break;
								
				// Invalid or rejected input reopens the prompt. Only the exit key (27) leaves the
				// loop without an amount.
				if (Action.input.key == 13 && GdTndrs.checkAmountIncludeDot()) // Islem Gecerli
				{
					// Tutari Kontrol Et
					long amount = checkEnteredAmount();					
					if (amount != -1)
					{
						// The amount is stored before controlPaymentAmount runs, so it stays set
						// even if confirmation is refused.
						perTakSatPaymentAmount = amount;
						ret = controlPaymentAmount(amount);
						break;
					}						
				}
			}
			
			Struc.LogMethodNameOnFinish(METHOD_NAME);
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}
		
		return ret;
	}
	
	// Mevcut Dogru Bir Tutar Varsa, Tutari Kontrollerden Gecir
	protected boolean controlPaymentAmount()
	{
		final String METHOD_NAME = "controlPaymentAmount";
		boolean ret = false;
		
		try
		{
			long amount = checkEnteredAmount();
			if (amount != -1) ret = controlPaymentAmount(amount);
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);
		}
		
		return ret;
	}
	
	// Girilen Tutari Kontrol Et
	private long checkEnteredAmount()
	{
		final String METHOD_NAME = "checkEnteredAmount";
		long amount = -1L;
		boolean ret = false;		
		
		try
		{
			String value = Action.input.pb.trim();
    		
    		// Bos Giriste Kalan Tutar Alinir
    		if (value.length() == 0 && Action.input.key == 13)
    		{
    			amount =  Struc.tra.bal;
    		}
    		else
    		{
    			amount = Long.parseLong(value);
    		}

			Struc.ErrorLog("Girilen Tutar : " + amount);
			
			// Accepted range is 1..balance. Anything else shows a message and returns -1.
			if (amount <= 0L) // Bir Deger Secilmemis
				Action.panel.clearLink(Mnemo.getInfo(5), 1);
			else if (amount > Struc.tra.bal) // Kalandan Fazla Tutar
				Action.panel.clearLink(Mnemo.getInfo(46), 1);
			else
				ret = true;			
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}
		
		return (ret == true) ? amount : -1L;
	}
	
	// Girilen Tutari Kontrol Et ve Onayla
	protected boolean controlPaymentAmount(long amount) 
	{
		final String METHOD_NAME = "controlPaymentAmount";
		boolean ret = false;
		
		try
		{
			Struc.LogMethodNameOnStart(METHOD_NAME);

			// A partial amount is accepted only after confirmation. With addition payments on,
			// that is the summary dialog. Otherwise it is only for a first payment when both staff
			// types are allowed, and later payments must cover the whole balance.
			if (amount != Struc.tra.bal) // Kalan Odeme Tutarinin Tamami Gelmemis
			{
				if (ADDITION_PAYMENTS_ACTIVE == true)
				{
					List<String> specificPaymentList = new ArrayList<String>(); // Liste Olusturuluyor
					// Pending staff types are listed only when both are allowed and the current
					// payment is not that type, e.g. paying by installment lists only bono.
					if (allowedPayments == 3)
					{
						if (isPaymentPerBono() == false && perBonoPaymentTaken() == false)
							specificPaymentList.add("PERSONEL BONO"); // Bono Bekliyor
						if (isPaymentPerTakSat() == false && perTakSatPaymentTaken() == false)
							specificPaymentList.add("PERSONEL TAKSiT"); // Personel Taksit Bekliyor
					}
					
					if (showPaymentSummary("ODEME SONRASINDA KALACAK OLAN\n", specificPaymentList,
						Basis.editPrice((Struc.tra.bal - amount))) == true)
					{
						// The confirmed amount is written back into the input buffer.
						Action.input.reset(Long.toString(amount));
						ret = true;		
					}
				}
				else if (Struc.tra.amt == Struc.tra.bal) // Halihazirda Bir Odeme Alinmamis
				{
					if (allowedPayments == 1 || allowedPayments == 2) // Personel Bono Veya Personel Taksit
					{
	    				Action.panel.clearLink(
	    					"ODEME TUTARINIZ :\n" + 
	    					Basis.editPrice(Struc.tra.bal) + 
	    					" OLMALIDIR !", 1);
					}
					else if (allowedPayments == 3) // Ikisi Birlikte
					{
						String warning = "ODEME SONRASI KALACAK OLAN\n" + 
							Basis.editPrice((Struc.tra.bal - amount)) + " TUTARINDAKi ODEME SADECE PERSONEL\n" +
							((isPaymentPerTakSat() == true) ? "BONO" : "TAKSiT") + " ODEMESi iLE TAMAMLANABiLiR";
						
						int choose = Action.panel.clearLink(warning, 3, true, true, Color.green);
						// Only choice 2 of the dialog accepts the partial amount; any other answer
						// rejects it.
						if (choose == 2) // Sec
						{
							Action.input.reset(Long.toString(amount));
							ret = true;
						}
					}	    				
				}
				else // Halihazirda Bekleyen Bir Personel Odemesi Var
				{
    				Action.panel.clearLink(
    					"ODEME TUTARINIZ, KALAN ODEME\n" + 
    					"TUTARININ TAMAMI OLMALIDIR :\n" + 
    					Basis.editPrice(Struc.tra.bal), 1);
				}
			}
			else // Kalan Tutarin Tamami Girilmis
			{
				ret = true;			
			}
			
			Struc.LogMethodNameOnFinish(METHOD_NAME);
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}		
		
		return ret;
	}
	
	
	// Islem Basarisiz
	protected int processFailed()
	{		
		// Resets the item to tender 1 with no option and shows the remaining balance. Callers
		// receive 7.
		Struc.itm.tnd           = 1;
		Struc.itm.tr_iTenderOption = 0;
		Struc.itmClear   		= true;			
		Struc.dspLine.init( Mnemo.getText( 26)).upto( 20, Basis.editPrice(Struc.tra.bal)).show( 1);
		Action.input.key = 11;
		return 7;		
	}
	
	
	// ********************************************* E K   O D E M E   U Y G U L A M A S I

	// Personel Bono Ve/Veya Personel Taksitli Satis Ile Birlikte Kullanilabilecek Ek Odemeleri Parametre Satirlarindan Oku
	protected void checkAdditionPayments()
	{
		final String METHOD_NAME = "checkAdditionPayments (Staff Processes)";
		
		try
		{
			Struc.LogMethodNameOnStart(METHOD_NAME);
			
			if (this.ADDITION_PAYMENTS_ACTIVE == true)
			{
				// Dolu Satirlari Ayristir
				for (String line : this.allowedAdditionPaymentsLines)
				{
					// Null or blank parameter lines are skipped. The array holds up to 16 lines.
					if (line != null && line.trim().length() != 0) // Eger Satir Mevcutsa
					{
						parseParameterLine(line);
					}
				}
				
				// List cleanup runs only when the parameter enabled addition payments.
				updateList();
			}
			
			logSummary();
					
			Struc.LogMethodNameOnFinish(METHOD_NAME);
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}		
	}
	
	// Izin Verilen Ek Odemelerin Ozeti - Log
	private void logSummary()
	{
		try		
		{
			Struc.ErrorLog("Personel Bono + Personel Taksit - Listeye Eklenmeyen Ek Odemeler :\n" + removedAdditionPayments);
			
			if (this.ADDITION_PAYMENTS_ACTIVE)
			{
				String text = "";
				for (PaymentTypes pt: this.allowedAdditionPayments)
					text += pt.mainPaymentNo + "-" +
						((pt.allSubPaymentsAllowed) ? "Hepsi" : pt.subPaymentNo) + "//";

				Struc.ErrorLog("Personel Bono + Personel Taksit - Listede Yer Alan Ek Odemeler :\n" + text);
			}
			else
			{
				Struc.ErrorLog("Personel Bono + Personel Taksit : Ek Odemelere Izin Verilmemistir !!!");
			}
		}
		catch (Exception exc) { }		
	}
	
	// Olusturulan Listeyi Tarar, Magazada Tanimli Olmayan Odeme Tiplerini Siler
	private void updateList()
	{
		final String METHOD_NAME = "updateList";
		
		try
		{
			// Tum Alt Odemeleri Izinli Olan Bir Ana Odemenin Tekil Alt Odeme Kayitlarini Sil
			for (int i=0; i < this.allowedAdditionPayments.size(); i++)
			{
				PaymentTypes pt = this.allowedAdditionPayments.get(i);
				
				if (pt.allSubPaymentsAllowed)
				{
					for (int j=0; j < this.allowedAdditionPayments.size(); j++)
					{
						PaymentTypes tempPT = this.allowedAdditionPayments.get(j);
						
						if (pt.mainPaymentNo == tempPT.mainPaymentNo && !tempPT.allSubPaymentsAllowed)
						{
							removedAdditionPayments += tempPT.mainPaymentNo + "-" + tempPT.subPaymentNo + "//";
							// Removing at j shifts later entries left, so j-- keeps the next one
							// from being skipped; i = -1 restarts the outer scan from index 0,
							// because the removal also shifted the entry held at i.
							this.allowedAdditionPayments.remove(j--);	
							i = -1; // En Basa Don
						}
					}
				}
			}
			
			
			// REG Parametresinde Odeme Kaydi Olup Olmadigina Bak
			for (int i=0; i < this.allowedAdditionPayments.size(); i++)
			{
				PaymentTypes pt = this.allowedAdditionPayments.get(i);
				boolean defined = false;
				
				// An entry survives only if Table.reg has a record for mainPaymentNo + 10. A
				// single sub payment also needs a menu text at mainPaymentNo * 10 + subPaymentNo,
				// e.g. main 21, sub 3 gives slot 213.
				if (Table.reg.find(pt.mainPaymentNo + 10, 1) > 0)
				{
					if (pt.allSubPaymentsAllowed)
						defined = true;
					else if (Struc.mt_menu_txt[(pt.mainPaymentNo * 10) + pt.subPaymentNo] != null)
						defined = true;
				}					
				
				if (!defined)
				{
					removedAdditionPayments += pt.mainPaymentNo + "-" + 
						((pt.allSubPaymentsAllowed) ? "H" : pt.subPaymentNo) + "//";
					this.allowedAdditionPayments.remove(i--);
				}
			}
			
			// Personel Bono Ve Personel Taksit Ek Odeme Olarak Listeye Alinmaz
			for (int i=0; i < this.allowedAdditionPayments.size(); i++)
			{
				PaymentTypes pt = this.allowedAdditionPayments.get(i);			
				// Main 13 is the number isPaymentPerBono checks, and EpsTender with sub 0 is the
				// form this filter excludes, so neither can become an addition payment. Single
				// subs of 13 and other EpsTender subs stay.
				if ((pt.mainPaymentNo == 13 && pt.allSubPaymentsAllowed) ||
					(pt.mainPaymentNo == Struc.EpsTender && pt.allSubPaymentsAllowed == false && pt.subPaymentNo == 0))
				{
					removedAdditionPayments += pt.mainPaymentNo + "-" + 
						((pt.allSubPaymentsAllowed) ? "H" : pt.subPaymentNo) + "//";
					this.allowedAdditionPayments.remove(i--);
				}
			}
			
			// The flag is recomputed here, so a list that ends up empty switches addition payments
			// off even when the parameter turned them on.
			this.ADDITION_PAYMENTS_ACTIVE = (this.allowedAdditionPayments.size() > 0) ? true : false;
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}
	}
	
	
	// Ek Odeme Satirini 3 Haneli Gruplara Bol, Listeye Ekle
	private void parseParameterLine(String line)
	{	
		// Groups are three characters back to back: two digits for the main payment, then one
		// digit or "H". "215" gives main 21, sub 5; "07H" gives main 7 with all subs. A short
		// trailing group or non-numeric text throws, and the catch skips only that group.
		for (int i=0; i < line.length(); i += 3)
		{
			try 
			{ 				
				// Ek Odemelerin Ana Odeme No'su
				int mainPaymentNo = Integer.parseInt(line.substring(i, i + 2)); // Iki Digiti Handle Et
				// Main payment numbers outside 1..39 are ignored without notice.
				if (mainPaymentNo > 0 && mainPaymentNo < 40) // Ana Odeme No Tamam
				{
					PaymentTypes pt = new PaymentTypes();
					pt.mainPaymentNo = mainPaymentNo;
					
					// Ek Odemelerin Alt Odeme No'su
					String paymentNumberText = line.substring(i + 2, i + 3); // Bir Digiti Handle Et
					if (paymentNumberText.equals("H")) // Ana Odeme No'ya Ait Tum Alt Odemeler
						pt.allSubPaymentsAllowed = true;
					else
						pt.subPaymentNo  = Integer.parseInt(paymentNumberText);
					
					this.addPaymentToList(pt); // Listeye Ek Odeme Bilgisini Ekle
				}
			}
			catch (Exception exc) {	}	
		}
	}
	
	
	// Listede Yoksa Elemani Ekle
	private void addPaymentToList(PaymentTypes pt)
	{		
		boolean found = false;
		for (PaymentTypes tempPT : allowedAdditionPayments)
		{
			// A new entry counts as a duplicate if the same main is already listed with all subs
			// or with the same sub. An "H" entry arriving after single subs is still added, and
			// updateList later drops those singles.
			if (pt.mainPaymentNo == tempPT.mainPaymentNo && 
				(tempPT.allSubPaymentsAllowed || pt.subPaymentNo == tempPT.subPaymentNo))
			{
				found = true;
				break;
			}
		}

		if (found == false)
			allowedAdditionPayments.add(pt);
	}
	
	
	// Secili Odeme Izin Verilen Ek Odemelerden Biri Mi ?
	private boolean isThisAdditionPayment()
	{		
		final String METHOD_NAME = "isThisAdditionPayment  (Staff Processes)";
		boolean ret = false;
		
		try
		{
			for (PaymentTypes pt: allowedAdditionPayments)
			{			
				// Only the last two digits of a positive tender option are compared, e.g. option
				// 1203 matches sub 3. An option of 0 or less matches only "H" entries.
				if (Struc.itm.tnd == pt.mainPaymentNo && 
					(pt.allSubPaymentsAllowed ||
					(Struc.itm.tr_iTenderOption  > 0 && Struc.itm.tr_iTenderOption % 100  == pt.subPaymentNo)))
				{
					ret = true;
					break;
				}
			}
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}
		
		return ret;
	}
	
	// Odeme Listesi Ozetini Gosterir - (screenMsg = Cagiran Metoda Gore Mesajin Basi)
	private boolean showPaymentSummary(String screenMsg, List<String> specificPaymentList, String amount)
	{
		final String METHOD_NAME = "showPaymentSummary (Staff Processes)";
		boolean ret = false;
		
		try
		{
			Struc.LogMethodNameOnStart(METHOD_NAME);
			
			int index = 1;
			String payments = "";
			
			// Neyin Gelmesi Bekleniyorsa (Bono, TakSat)
			for (String spl : specificPaymentList)
				payments = payments + 
					Util.rightFill(" " + FmtIo.leftFill(index++ + "", 2, ' ') + ". " + spl, 38, ' ') + "\n";
			
			// Izin Verilen Ek Odemeler
			for (PaymentTypes pt : allowedAdditionPayments)
			{				
				try 
				{
					if (pt.allSubPaymentsAllowed) // Tum Alt Odemeler
					{
						payments = payments + 
							Util.rightFill(" " + FmtIo.leftFill(index++ + "", 2, ' ') + ". " + 
							Struc.tnd[pt.mainPaymentNo].text.trim(), 38, ' ') + "\n";
					}						
					else
					{
						payments = payments + 
							Util.rightFill(" " + FmtIo.leftFill(index++ + "", 2, ' ') + ". " + 
							Struc.mt_menu_txt[(pt.mainPaymentNo * 10) + pt.subPaymentNo].substring(0, 20).trim(), 38, ' ') + "\n";
					}					
				}
				catch (Exception iExc)
				{
					Struc.ErrorLog("Hata ! (Odeme No : " + pt.mainPaymentNo + " - Alt Odeme No : " + 
						((pt.allSubPaymentsAllowed) ? "Hepsi" : pt.subPaymentNo + ""));
					Struc.ErrorLog(iExc);
				}
			}
			
			String temp = Action.dspLine.toString();			
			MsgDlg msgDlg = new MsgDlg(
					screenMsg + amount + " ODEME TUTARI iCiN\n" +
					"SADECE ASAGIDAKi ODEMELER KULLANILABiLiR :\n" +  
					" \n" +
					payments, "Lutfen Onaylayiniz !");			
			
			// Only key 11 (false) or 13 (true) closes the dialog; any other key shows it again.
			while (true)
			{
				// Secim Yap
				Action.dspLine.init("    SiL - GiRiS  ").show(1);
				Action.dspLine.init("").show(2);
				msgDlg.show("");
				
				Struc.ErrorLog("Basilan Tus : " + Action.input.key);
				
				if (Action.input.key == 11)
				{
					ret = false;
					break;
				}
				else if (Action.input.key == 13)
				{
					ret = true;
					break;
				}
			}
			
			// Restores the display line saved before the dialog.
			Action.dspLine.init(temp).show(1);
			
			Struc.LogMethodNameOnFinish(METHOD_NAME);
		}
		catch (Exception exc)
		{
			Struc.LogMethodNameOnException(METHOD_NAME, exc);			
		}
		
		return ret;
	}
	
	
	// Personel Bono Var Mi Diye Bakar, Tekrar Etmesini Engeller
	private boolean perBonoPaymentTaken()
	{
		if (TotalPaymentInfo.getMainPaymentTotalAmount(13) > 0L)
			return true;
		else
			return false;
	}
	
	// Taksit Varmi diye Bakar, Tekrar Etmesini Engeller
	private boolean perTakSatPaymentTaken()
	{
		if (TotalPaymentInfo.getSubPaymentTotalAmount(Struc.EpsTender, Struc.EpsTender_PerTakSat) > 0L)
			return true;
		else
			return false;
	}
}
