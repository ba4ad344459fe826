/*
 * Handles a point-of-sale flow for selling a digital load product, driven by a colon-separated
 * parameter file of categories, subcategories and a commission barcode. readParameterFile fills
 * the category lists and advances parametersOK, which checkParameterSituation later turns into a
 * go or no-go. loadingProcesses then runs the steps in a fixed order: menu choice, input screens,
 * request to the central host, response parsing, product re-check, sale, commission and data
 * writes. If any step fails, it can send a final notice to the host and aborts. The per-sale
 * fields (quantity, numbers, slips, chosen subcategory) are shared by these steps and are reset by
 * clearFields only on the failure path.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class LoadingOfDigitalProducts extends Basis 
{
	final boolean ACTIVE = true; 
	
	final int LOADING_NUMBER = 92;
	final int SEQUENCE_NUMBER = 21;
	
    final String INTERRUPTED 			= "\n iSLEM SONLANDIRILDI !";
	final String GIVE_UP_MESSAGE 		= " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
    final String EMPTY_ENTRY			= "\nBOS GECiLEMEZ !";
	final String KEYBOARD_ENTRY_ERROR	= "HATALI GiRiS !!!\nKLAVYEDEN GiRiS SAGLANAMAZ !";
    final String KEYBOARD_ENTRY_ALLOWED	= "HATALI GiRiS !!!\nKLAVYEDEN GiRiS SAGLAYINIZ...";
	final String PARAMETER_ERROR		= "PARAMETRE HATASI\niSLEM BASLATILAMIYOR !";
    
    /* 0 : Tum Parametre Kodlari Dogru | -2 : Parametre Dosyas? Yok | 
     * -1 : Parametrelerde Hata Var | 1 : Diger Hatalar */
    int parametersOK = -2; 
	
	/**
	 * A relative path, so the file is resolved against the process working directory.
	 */
	final String PARAMETER_FILE_NAME 	= "P_REGUYT.DAT";
	final String PARAMETER_HEADER		= "TALT";
	/**
	 * Allowed values for the fifth character of a parameter key; M lines define categories, U
	 * lines subcategories, and H lines the commission barcode.
	 */
	final List<String> PARAMETER_TAGS = Arrays.asList(
			new String[] {
				"M", //KATEGORILER
				"U", //ALT KATEGORILER
				"H"  //HIZMET BEDELLERI
	});
	
	/**
	 * Filled by readParameterFile; a later M line with the same number replaces the earlier entry,
	 * and subcategories are only kept when their mainNumber matches an entry here.
	 */
	List<CategoryInfo> definedCategories = new ArrayList<CategoryInfo>();
	List<SubCategoryInfo> definedSubCategories = new ArrayList<SubCategoryInfo>();
	
	/**
	 * One category menu entry; number is positive and text is non-empty for every entry that
	 * readParameterFile adds.
	 */
	class CategoryInfo
	{
		int number = 0;
		String text = "";
	}
	
	/**
	 * One sellable item under a category; the ask flags pick which screens showInfoScreens opens,
	 * and maxQuantity caps takeQuantity (it stays 1 when askQuantity is false).
	 */
	class SubCategoryInfo
	{
		int mainNumber = 0;
		String text = "";
		int amount = 0;
		String barcode = "";
		boolean askQuantity = false;
		int maxQuantity = 0;
		boolean askMoneyCard = false;
		boolean askPhoneNumber = false;
		boolean askCardNumber = false;
	}
	
	/**
	 * commissionBarcode comes from the parameter file, while commissionAmount comes from the host
	 * reply; info only charges a commission when both are usable.
	 */
	String commissionBarcode = "";
	int commissionAmount = 0;
	
	/**
	 * Reads the file in two stages: first it keeps only lines whose key is a valid TALT tag, then
	 * it makes one pass for categories and a second for subcategories and commission, so U lines
	 * can refer to M lines anywhere in the file. It adds to the existing lists rather than
	 * replacing them, and it logs a summary table either way.
	 */
	protected void readParameterFile()
	{
		try 
		{
			String text = "\n ------ "+PARAMETER_FILE_NAME+" Dosya Bilgileri ------\n";
			String seperator = ":";
			
			List<String> parameters = new ArrayList<String>();
			File file = new File(PARAMETER_FILE_NAME);
			
			if(file.exists())
			{
				text += "\tDosya Okunuyor...\n";
				
				// parametersOK starts at -2 (no file); this step makes it -1, and a successful
				// parse makes it 0, so one call ends at -2, -1 or 0.
				parametersOK++;
				
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = "";
				
				while((line = br.readLine()) != null)
				{
					try 
					{
						// Lines with fewer than two colon-separated fields are skipped; a parse
						// error on a line is swallowed, so that line is simply dropped.
						String[] response = MigEFT.Split(line, seperator, false);
						
						if(response.length < 2)
							continue;
						
						String key = response[0];
						
						// The key must be exactly five characters with no padding, for example
						// "TALTM" or "TALTU"; a key like "TALT " or "TALTX" is ignored.
						if(key.length() == 5 && key.trim().length() == 5)
							if(key.startsWith(PARAMETER_HEADER))
								if(PARAMETER_TAGS.contains(key.substring(4, 5)))
									parameters.add(line);
					}
					catch(Exception ex) {/* do nothing */}
				}
				
				br.close();
				
				//KATEGORI BILGILERI OKUNUYOR
				for(int i = 0; i < parameters.size(); i++)
				{
					try
					{
						line = parameters.get(i);
						String[] response = MigEFT.Split(line, seperator, false);
						
						for(int j = 0; j < response.length; j++) {
							response[j] = response[j].trim();
						}
						
						// Tags were checked in the first pass, so substring(4, 5) is safe here; a
						// bad number or a missing field makes the catch skip only this line.
						String tag = response[0].substring(4, 5);
						
						if(tag.equals("M")) {
							
							int categoryNumber = Integer.parseInt(response[1]);
							String categoryText = response[2];
							
							if(categoryNumber > 0 && 
							   categoryText.length() > 0) 
							{
								// Removing any earlier category with the same number before adding
								// means the last M line wins, and the replaced entry moves to the
								// end of the menu.
								for(int j = 0; j < definedCategories.size(); j++)
								{
									CategoryInfo ci = definedCategories.get(j);
									
									if(categoryNumber == ci.number) {
										definedCategories.remove(j);
										break;
									}
								}
								
								CategoryInfo ci = new CategoryInfo();
								ci.number = categoryNumber;
								ci.text = categoryText;
								definedCategories.add(ci);
							}
						}
					}
					catch(Exception ex) {/* do nothing */}
				}
				
				//ALTKATEGORI BILGILERI OKUNUYOR
				if(definedCategories.size() > 0) 
				{
					// This pass only runs when at least one category exists, so H lines are also
					// ignored when there are no categories.
					for(int i = 0; i < parameters.size(); i++)
					{
						try 
						{
							line = parameters.get(i);
							String[] response = MigEFT.Split(line, seperator, false);
							
							for(int j = 0; j < response.length; j++) {
								response[j] = response[j].trim();
							}
							
							String tag = response[0].substring(4, 5);
							
							if(tag.equals("U")) //ALT KATEGORI
							{
								int categoryNumber = Integer.parseInt(response[1]);
								String subCategoryText = response[2];
								int amount = Integer.parseInt(response[3]);
								String barcode = response[4];
								// Field 5 set to "0" means the quantity is asked; field 6 is then
								// the maximum. For example, "0" and "25" give askQuantity true and
								// maxQuantity 25, while 0 or more than 9999 falls back to 1.
								boolean askQty = response[5].equals("0");
								int qty = 1;
								if(askQty) 
								{
									try {
										qty = Integer.parseInt(response[6]);
										if(qty <= 0 || qty > 9999) // bir hata var, varsayilan 1'dir
											qty = 1;
									}
									catch(Exception ex) {/* do nothing */}
								}
								// Fields 7 to 9 also use "0" to mean ask; a line with fewer than
								// ten fields throws here and the subcategory is dropped.
								boolean askCusCard = response[7].equals("0");
								boolean askTel = response[8].equals("0");
								boolean askCard = response[9].equals("0");
								
								// Besides the value checks, the barcode must currently resolve to
								// an item of type AD through checkLoadingProduct, or the
								// subcategory is not loaded.
								if(categoryNumber > 0 && 
								   subCategoryText.length() > 0 && 
								   amount > 0 &&
								   barcode.length() > 0 && barcode.length() <= 16 && // check barcode length
								   checkLoadingProduct(barcode)) // check barcode in hot keys or PLU 
								{
									// A subcategory whose category number matches no defined
									// category is dropped without a log entry.
									for(int j = 0; j < definedCategories.size(); j++)
									{
										CategoryInfo ci = definedCategories.get(j);
										
										if(categoryNumber == ci.number) 
										{
											SubCategoryInfo sci = new SubCategoryInfo();
											sci.mainNumber = categoryNumber;
											sci.text = subCategoryText;
											sci.amount = amount;
											sci.barcode = barcode;
											sci.askQuantity = askQty;
											sci.maxQuantity = qty;
											sci.askMoneyCard = askCusCard;
											sci.askPhoneNumber = askTel;
											sci.askCardNumber = askCard;
											definedSubCategories.add(sci);
											break;
										}
									}
								}
							}
							else if(tag.equals("H")) //HIZMET BEDELI
							{
								// Each valid H line overwrites commissionBarcode, so the last one
								// in the file is used.
								String barcode = response[1];
								
								if(barcode.length() > 0 && barcode.length() <= 16 && // check barcode length
								   checkLoadingProduct(barcode)) // check barcode in hot keys or PLU
								{
									commissionBarcode = barcode;
								}
							}
						}
						catch(Exception ex) {/* do nothing */}
					}
				}
			
				// Both lists must be non-empty for the parameters to count as correct; otherwise
				// parametersOK stays at -1.
				if(definedCategories.size() > 0 && definedSubCategories.size() > 0)
				{
					parametersOK++;
					
					//KATEGORILER
					text += "\t---KATEGORI TANIMLARI---\n"+"\t\t"+center("Kategori Ismi",21,' ')+"|"+center("Kategori No",13,' ')+"\n";
					for(int i = 0; i < definedCategories.size(); i++)
					{
						CategoryInfo ci = definedCategories.get(i);
						// center pads each cell to a fixed width so the log lines up as a table.
						text += "\t\t"+center(ci.text,21,' ')+"|"+center(""+ci.number,13,' ')+"\n";
					}
					text += "\t---KATEGORI TANIMLARI---\n";
					
					//ALT KATEGORILER
					text += "\t---ALT KATEGORI TANIMLARI---\n"+
							"\t\t"+center("Alt Kategori Ismi",21,' ')+"|"+
							center("Kategori No",13,' ')+"|"+
							center("Barkod",18,' ')+"|"+
							center("Tutar",9,' ')+"|"+
							center("Adet Bilgisi Sor ?",20,' ')+"|"+
							center("Mus.Kart Sor ?",16,' ')+"|"+
							center("Telefon Sor ?",15,' ')+"|"+
							center("Kart Sor ?",12,' ')+"\n";
					for(int i = 0; i < definedSubCategories.size(); i++)
					{
						SubCategoryInfo sci = definedSubCategories.get(i);
						text += "\t\t"+center(sci.text,21,' ')+"|"+
								center(""+sci.mainNumber,13,' ')+"|"+
								center(sci.barcode,18,' ')+"|"+
								center(""+sci.amount,9,' ')+"|"+
								center((sci.askQuantity ? ""+sci.maxQuantity : "SORMA"),20,' ')+"|"+
								center((sci.askMoneyCard ? "SOR" : "SORMA"),16,' ')+"|"+
								center((sci.askPhoneNumber ? "SOR" : "SORMA"),15,' ')+"|"+
								center((sci.askCardNumber ? "SOR" : "SORMA"),12,' ')+"\n";
					}
					text += "\t---ALT KATEGORI TANIMLARI---\n";
					
					//HIZMET BEDELI
					text += "\tSatilacak Komisyon Barkodu : "+
							(commissionBarcode.length() > 0 ? commissionBarcode : "TANIMLI DEGiL !")+"\n";
				}
				else 
				{
					text += "\tHatali Tanimlamalar - Proje Calismayacak !!!\n";
				}
			}
			else 
			{
				text += "\tDosya Bulunamadi !\n";
			}
			
			text += " ------ "+PARAMETER_FILE_NAME+" Dosya Bilgileri ------";
			
			// The whole summary is written as one log entry; an exception anywhere before this
			// logs the exception instead and leaves parametersOK at whatever stage it reached.
			ErrorLog(text);
		}
		catch(Exception ex) 
		{
			ErrorLog(ex);
		}
	}
	
	/**
	 * Resets only the per-sale inputs; commissionBarcode and the category lists belong to the
	 * configuration and are kept.
	 */
	protected void clearFields()
	{
		commissionAmount = 0;
		quantity = 1;
		moneyCardNumber = "";
		phoneNumbers = new ArrayList<String>();
		cardNumbers = new ArrayList<String>();
		slipInfos = new ArrayList<String>();
		sendFinalMessage = false;
		chosenSubCatInfo = null;
	}
	
	/**
	 * True only when ACTIVE is set and the transaction catalog value equals LOADING_NUMBER.
	 */
	protected boolean selected()
	{
		boolean ret = false;

		if(ACTIVE)
			if(tr_tra_catalog == LOADING_NUMBER)
				ret = true;

		return ret;
	}
	
	final boolean PHONE_ENTRY_VIA_PINPAD_ACTIVE = true;
	
	final String PINPAD_TRY_AGAIN_MESSAGE = "\n ** POS UZERiNDE TELEFON NO GiRiS EKRANI\nACILMADIYSA TEKRAR DENEMEK iCiN\nSiL TUSUNA BASINIZ. **";
	final String PINPAD_WARNING_MESSAGE = "POS CiHAZINI KONTROL EDiNiZ !\nACiK EKRAN VARSA\nCARPIYA BASINIZ...";
	
	/* ALTKATEGORI */
	int quantity = 1;
	
	/* MUSTERI KARTI */
	String moneyCardNumber = "";
	
	/* TELEFON NUMARALARI */
	List<String> phoneNumbers = new ArrayList<String>();
	
	/* KART NUMARALARI */
	List<String> cardNumbers = new ArrayList<String>();
	
	/* FISLER */
	List<String> slipInfos = new ArrayList<String>();
	
	/* BASARISIZ ISLEMDE MERKEZE SON MESAJ GONDERILECEK MI */
	boolean sendFinalMessage = false;
	
	/**
	 * Set by makeChoose; loadingProcesses tests it for null instead of using makeChoose's return
	 * value.
	 */
	SubCategoryInfo chosenSubCatInfo = null;
	
	/**
	 * Returns true when the sale completed, and also when a failed attempt was aborted cleanly
	 * with event.nxt redirected; modalOperationstarted is held true for the whole run and cleared
	 * even after an exception.
	 */
	protected boolean loadingProcesses() 
	{
		modalOperationstarted = true;
		String methodName = "loadingProcesses";
		boolean ret = false;
		
		try
		{
			//LOG FILES
			LogMethodNameOnStart(methodName);
			
			//CHECK PARAMETERS
			if(checkParameterSituation())
			{
				makeChoose();
				
				// The && chain stops at the first failing step, so no request is sent if a screen
				// is abandoned, and nothing is sold unless the host approved and the product still
				// resolves locally after approval.
				if(chosenSubCatInfo != null && 
				   showInfoScreens(chosenSubCatInfo) &&
				   sendAndReceive(chosenSubCatInfo) &&
				   parseResponse() &&
				   checkLoadingProduct(chosenSubCatInfo.barcode) && 
				   sellLoadingProduct(chosenSubCatInfo))
				{
					info();
					
					updateIDCAndReceipt(chosenSubCatInfo);
					
					panel.clearLink("iSLEM BASARILI...\nODEMEYLE DEVAM EDiNiZ !", 3, true, true, Color.green);
					
					ret = true;
				}
			}
			
			// The acknowledgement is sent on every path, whether the steps succeeded or failed.
			ykbpos.SendAck(4);
			
			if(!ret)
			{
				// sendFinalMessage is only true once a request was pushed to the host, so a final
				// message with state "1" is sent only for attempts the host already knows about.
				if(sendFinalMessage)
					sendAndReceive(chosenSubCatInfo, true, "1");
				
				clearFields();
				
				// abortProcess returning 0 counts as a handled abort, which makes the method
				// return true and moves the event to its alternative step.
				GdTndrs temp = new GdTndrs();
				ret = temp.abortProcess() == 0;
				
				if(ret)
					event.nxt = event.alt;
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		modalOperationstarted = false;
		return ret;
	}
	
	/**
	 * Adds the host-reported commission to the transaction total and refreshes both displays; it
	 * must run after parseResponse, which sets commissionAmount.
	 */
	private void info()
	{
		try
		{
			if(commissionAmount > 0)
			{
				// With clear set to false, a successful lookup leaves plu holding the commission
				// item, so its price can be set to the reported amount.
				if(checkLoadingProduct(commissionBarcode, false)) {
					plu.price = commissionAmount;
					// The amount is in hundredths; for example, 150 becomes 1.5 before formatting,
					// and the dot is then swapped for a comma on screen.
					String amount = GdRegis.checkValueAndFormat("" + ((double)(commissionAmount / 100.0)), '.').replace('.', ',');
					panel.clearLink("BU iSLEM SONUNDA "+amount+" TL\nHiZMET BEDELi ALINACAKTIR !", 1);
				}
				else {
					plu = new Itemdata();
					commissionAmount = 0;
				}
			}
			
			GdTndrs.showInvoiceServiceChargeMessage(tra.amt, commissionAmount);
			// The amount and balance both gain the commission; when the lookup failed,
			// commissionAmount was reset to 0 and the totals are unchanged.
			tra.amt = tra.bal = tra.amt + commissionAmount;
	    	
	    	dspLine.init(Mnemo.getText(24)).upto(20, editMoney(0, tra.amt)).show(2);
			cusLine.init(tnd[0].symbol).upto(20, editMoney(0, tra.amt)).show(0);
		}
		catch(Exception ex) {
			//do nothing
		}
	}
	
	/**
	 * Looks up the padded barcode, then sells a copy of the found item with the subcategory text,
	 * fixed amount and entered quantity.
	 */
	private boolean sellLoadingProduct(SubCategoryInfo sci)
	{
		String methodName = "sellLoadingProduct";
		boolean ret = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			// The barcode is padded to the 16-character width the lookup expects, which is why the
			// parameter check limits it to 16 characters.
			String barcode = leftFill(sci.barcode, 16, ' ');	
			
        	plu = new Itemdata();
        	itm = new Itemdata();
        	
        	if(GdPrice.src_plu(barcode) == 0)
        	{
        		itm = plu.copy();
        		itm.text = sci.text;
        		itm.price = sci.amount;
        		itm.qty = quantity;
        		
        		tra.mode = 1;
				itm.link = 0;
				
				int sold = GdSales.itm_line();
				
				// A sale counts only when itm_line returns 0 and the transaction amount is
				// non-zero afterwards.
				if(sold == 0 && tra.amt != 0L) {
					ErrorLog("Urun Satisi Yapildi...");
					
					tra.mode = 1;
					flag_kasi = flag_aratop_kont = true;
					ret = true;
				}
				else {
					ErrorLog("Urun Satisi Yapilamadi...");
				}
        	}
        	
        	// plu and itm are shared with other code, so they are cleared whether or not the sale
        	// went through.
        	plu = new Itemdata();
        	itm = new Itemdata();
			
	    	LogMethodNameOnFinish(methodName);	
		}
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		return ret;
	}
	
	/**
	 * The one-argument form always clears plu afterwards; only info uses the form that keeps it.
	 */
	private boolean checkLoadingProduct(String product) { return checkLoadingProduct(product, true); }
    private boolean checkLoadingProduct(String product, boolean clear) 
    {
		String methodName = "checkLoadingProduct";
    	boolean ret = false;
    	
    	try 
    	{
    		product = product.trim();
    		
			if(product.length() > 0)
			{
				String barcode = leftFill(product, 16, ' ');
				
				plu = new Itemdata();
				
				// Accepted only when the barcode is not a special 'P' code, is found by src_plu,
				// and has type "AD"; blank input returns false without a lookup.
				if(GdPrice.ean_special('P', barcode) == null)
	            	if(GdPrice.src_plu(barcode) == 0)
	            		if(plu.ptyp.equals("AD"))
	            			ret = true;
	            
				// plu is cleared on failure even when clear is false, so callers never see a
				// half-found item.
				if(clear || !ret)
	            	plu = new Itemdata();
			}
		} 
    	catch(Exception ex) 
    	{	
    		LogMethodNameOnException(methodName, ex);
		}
    	
    	return ret;
	}
	
	/**
	 * Writes each collected phone number with record code 2 and each card number with code 3, in
	 * the order they were entered.
	 */
	private void updateIDCAndReceipt(SubCategoryInfo sci)
	{
		String methodName = "updateIDCAndReceipt";

		try 
		{
			LogMethodNameOnStart(methodName);
			
			//TELEFON BILGILERI
			for(int i = 0; i < phoneNumbers.size(); i++)
			{
				String phoneNo = phoneNumbers.get(i);
				Itmdc.IDC_write('k', 0, 2, phoneNo, 10, 0L);
			}
			
			//KART NUMARALARI
			for(int i = 0; i < cardNumbers.size(); i++)
			{
				String cardNo = cardNumbers.get(i);
				Itmdc.IDC_write('k', 0, 3, cardNo, 10, 0L);
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
	}
	
	/**
	 * Reads the host reply in tcpio.pb as alternating tag and value tokens separated by "~"; only
	 * a D value of "0" counts as approval.
	 */
	private boolean parseResponse()
	{
		String methodName = "parseResponse";
		boolean ret = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			String processSituation = "";
			String cashierMessage = "";
			String prefix = "~";
			
			// For example, "MUYT0~D~0~H~150~S~text~" yields approval, a commission of 150 and one
			// slip; the leading MUYT0 token matches no tag and is skipped.
			String[] response = MigEFT.Split(tcpio.pb, prefix);
			
			for(int i = 0; i < response.length; i++)
			{
				try
				{
					String tag = "";
					
					// Empty tokens are skipped one at a time, so consecutive separators do not
					// shift the tag and value pairing.
					if(response[i] == null || (tag = response[i].trim()).length() == 0)
						continue;
					
					if(tag.equals("D")) //ISLEM DURUMU
					{
						// ++i consumes the value token; a tag at the very end throws, and the
						// inner catch logs it and moves on.
						processSituation = response[++i].trim();
					}
					else if(tag.equals("C")) //KASIYER MESAJI
					{
						cashierMessage = response[++i].trim();
					}
					else if(tag.equals("H")) //HIZMET BEDELI
					{
						int value = Integer.parseInt(response[++i].trim());
						
						if(value > 0)
							commissionAmount = value;
					}
					else if(tag.equals("S")) //FIS BILGISI
					{
						slipInfos.add(response[++i].trim());
					}
					else if(tag.equals("Q")) //KASA SEQUENCE NUMARASI
					{
						lSEQ.setSeqNo(response[++i].trim(), SEQUENCE_NUMBER);
					}
				}
				catch(Exception ex)
				{
					LogMethodNameOnException(methodName, ex);
				}
			}
			
			// When there is no approval, the host's cashier message is shown if one came back, and
			// otherwise a generic rejection is shown.
			if(processSituation.equals("0"))
			{
				ret = true;
			}
			else
			{
				String text = cashierMessage.length() > 0 ? cashierMessage : "ONAY ALINAMADI !";
				panel.clearLink(text, 1);
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		return ret;
	}
    
	private String storeInfoMessage()
	{
		String prefix = "~";
		
		// Builds the store, register, cashier and transaction fields joined by "~"; adding
		// 20000000 turns a six-digit ctl.date into eight digits, and the time follows directly
		// with no separator.
		return  editNum(ctl.sto_nbr, 4) +
				prefix +
				editKey(ctl.reg_nbr, 3) +
				prefix +
				editNum(ctl.ckr_nbr, 3) +
				prefix + 
				editNum(ctl.tran, 4) +
				prefix +
				editNum(20000000 + ctl.date, 8) +
				editNum(ctl.time, 6) +
				prefix;
	}
	
	private boolean sendAndReceive(SubCategoryInfo sci) { return sendAndReceive(sci, false, ""); }
	/**
	 * With finalMessage true, the method sends an MUYTF notice carrying state under tag D and does
	 * not wait for a reply; otherwise it sends MUYT0 and requires the reply to echo that tag.
	 */
	protected boolean sendAndReceive(SubCategoryInfo sci, boolean finalMessage, String state)
	{
		String methodName = "sendAndReceive";
		boolean ret = false;
		
		try
		{
			LogMethodNameOnStart(methodName);
			
			String prefix = "~";
			String tag = finalMessage ? "MUYTF" : "MUYT0";
			
			// The message begins with the tag, the store block, and Q with the stored sequence
			// number, then A with the category number and U with the barcode, amount and quantity.
			String data = tag +
						  prefix +
						  storeInfoMessage() +
						  "Q" +
						  prefix +				//KASA SEQUENCE NUMARASI
						  lSEQ.getSeqNo(SEQUENCE_NUMBER) +
						  prefix;
			
			if(finalMessage)
			{
				data += "D" +
						prefix +
						state +
						prefix;
			}
			
			data += "A" +
					prefix +
					sci.mainNumber + //KATEGORI NUMARASI
					prefix;
			
			data += "U" +
					prefix +
					sci.barcode +
					prefix +
					sci.amount +
					prefix +
					quantity +
					prefix;
			
			// The log copy is taken before the money card, card and phone fields are added, so the
			// log shows the money card as "****" and only counts the K and G entries.
			String logData = data;
			
			data += "M" +
					prefix +
					moneyCardNumber +
					prefix;
			
			for(int i = 0; i < cardNumbers.size(); i++) 
			{
				String cardNo = cardNumbers.get(i);
				data += "K" +
						prefix + 
						cardNo + 
						prefix; 
			}
			
			for(int i = 0; i < phoneNumbers.size(); i++) 
			{
				String phoneNo = phoneNumbers.get(i);
				data += "G" + 
						prefix + 
						phoneNo + 
						prefix;
			}
			
			ErrorLog("[REQ] ["+tag+"] : "+logData+"M"+prefix+"****"+prefix+" K:"+cardNumbers.size()+" G:"+phoneNumbers.size());
			
			tcpio.init(' ').push(data);
			
			// Set before sending, so a failed connection still counts as a request the host may
			// have seen, and loadingProcesses will send the final message.
			sendFinalMessage = true;
			
			if(finalMessage)
			{
				tcpio.Send();
				ErrorLog("[RES] ["+tag+"] : Cevap Beklenmedi.");
			}
			else
			{
				// A SendReceive result below 1 is treated as no connection.
				if(tcpio.SendReceive() < 1)
    	    	{
	        	    panel.clearLink("MERKEZLE BAGLANTI SAGLANAMADI !", 1);
    	    	}
        	    else 
                {
        	    	// The reply is reversed with reverse_tr_cusdisplay and trimmed before the tag
        	    	// check and before parseResponse reads it.
        	    	tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
        	    	
        	    	ErrorLog("[RES] ["+tag+"] : "+tcpio.pb);
        	    	
        	    	if(!tcpio.pb.startsWith(tag))
   	        	    	panel.clearLink("MERKEZDEN ONAY ALINAMADI !", 1);
        	    	else
        	    		ret = true;
                }
			}
			
			LogMethodNameOnFinish(methodName);	
		}
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		return ret;
	}

	/** ALT KATEGORI | SUB-CATEGORY 
	 * secilen alt kategoride istenen bilgilerin giris ekranlarini gosterir */
	private boolean showInfoScreens(SubCategoryInfo sci)
	{
		String methodName = "showInfoScreens";
		boolean ret = false;
		
		try 
		{
			LogMethodNameOnStart(methodName);
			
			// Screens run in a fixed order and stop at the first one abandoned; quantity comes
			// first because the phone and card screens use it as their count.
			if((!sci.askQuantity 	  || takeQuantity(sci.text, sci.maxQuantity)) && 
			   (!sci.askMoneyCard 	  || takeMoneyCard()) &&
			   (!sci.askPhoneNumber	  || takePhoneNumbers(sci.text, quantity)) &&
			   (!sci.askCardNumber	  || takeCardNumbers(sci.text, quantity)))
			{
				ret = true;
			}
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);
		}
		
		return ret;
	}
	
	/** Giris ekranindan donen tusu kontrol eder
	 * (-2 : islem sonlandirildi | -1 : tekrar sor | 0 : gecerli giris) */
	private int controlScreenInput()
	{
		String methodName = "controlScreenInput";
		int ret = -1;
		
		try
		{
			// Key 11 returns -1 without a message so the caller asks again, 27 returns -2, and 13,
			// 20303 and 19789 return 0 only if checkNumberIncludeDot accepts the input; any other
			// key shows an error and returns -1.
			if(input.key != 11) 
			{
				if(input.key == 27) {
					panel.clearLink(INTERRUPTED, 1);
					ret = -2;
				}
				else if(input.key == 13 || // ENTER
					    input.key == 20303 ||
					    input.key == 19789)
				{
					if(GdTndrs.checkNumberIncludeDot()) 
					{
						ret = 0;
					}
				} 
				else 
				{
					panel.clearLink("HATALI GiRiS !\nTEKRAR DENEYiNiZ...", 1);
				}
			}
		} 
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		return ret;
	}
	
	/**
	 * Loops until a valid quantity is given or the flow is ended; an empty entry is accepted and
	 * keeps the current quantity.
	 */
	private boolean takeQuantity(String text, int maxQty)
	{
		String methodName = "takeQuantity";
		boolean ret = false;
		
		try 
		{
			//özelleştirilebilir
			String screenMsg = text + "\nMAKSiMUM "+maxQty+" ADET OLACAK SEKiLDE\n" +
												  "ALINACAK ADET BiLGiSiNiN\nGiRiSiNi YAPABiLiRSiNiZ.\n \n" +
												  "ADET GiRiSi YAPILMAYACAK iSE\nGiRiS TUSU iLE BOS GECEBiLiRSiNiZ.\n";
			String headMsg = "Adet :";
			int inputMaxLength = 4;
			
			LogMethodNameOnStart(methodName);
			
			while(true) 
			{
				// The pause before each dialog, and again after a valid entry, spaces out the
				// screens.
				Thread.sleep(600);
				
				AlphaNumericDlg msgDlg = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg, true);					
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				
				msgDlg.onlyNumericEntry = true;
				
				msgDlg.show("");
				
				dspLine.init("").show(1);
				
				int retScreen = controlScreenInput();
				
				if(retScreen == -2)
					break;
				
				if(retScreen == -1)
					continue;
				
				// Keys 20303 and 19789 are refused here with KEYBOARD_ENTRY_ALLOWED, so quantity
				// must come from the keyboard.
				if(input.key == 20303 || 
				   input.key == 19789) 
				{
					panel.clearLink(KEYBOARD_ENTRY_ALLOWED, 1);
					continue;
				}
				else 
				{
					String value = input.pb.trim();
					ErrorLog(headMsg+" - Girilen Deger : "+value);
					
					if(value.length() == 0) {
						ErrorLog("Deger Bos Gecildi");
					}
					else 
					{
						int temp = 0;
						
						// A non-numeric entry leaves temp at 0 and fails the range check; with a
						// maximum of 5, "7" is refused and "3" sets quantity to 3.
						try { temp = Integer.parseInt(value); }
						catch(Exception ex) {}
						
						if(temp <= 0 || temp > maxQty)
						{
							panel.clearLink("MAKSiMUM "+maxQty+" ADET GiRiS\nYAPABiLiRSiNiZ !", 1);
							continue;
						}
						
						quantity = temp;
					}
				}
				
				Thread.sleep(600);
				
				ret = true;
				break;
			}
			
			LogMethodNameOnFinish(methodName);	
		} 
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		return ret;
	}
	
	/**
	 * Takes an optional 16-character customer card; ENTER on an empty field skips it and still
	 * returns true.
	 */
	private boolean takeMoneyCard() 
	{
		String methodName = "takeMoneyCard";
		boolean ret = false;
		
		try 
		{
			//özelleştirilebilir
			String screenMsg = "MEVCUT iSE MONEY CLUB KARTINIZI\n" +
							   "VEYA MONEY BONUS KARTINIZI OKUTUNUZ.\n" +
							   "MUSTERi KARTINIZ MEVCUT DEGiL\n" +
							   "iSE BOS GECEBiLiRSiNiZ.\n \n";
			String headMsg = "Money Kart No :";
			int inputMaxLength = 16;
			

			LogMethodNameOnStart(methodName);
			
			while(true) 
			{
				Thread.sleep(600);
				
				AlphaNumericDlg msgDlg = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg, true);					
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				
				// Device listening is started only for the lifetime of the dialog and stopped as
				// soon as it closes.
				ykbpos.StartListening();
				
				msgDlg.onlyNumericEntry = true;
				
				msgDlg.show("");
				
				ykbpos.StopListening(true);
				
				dspLine.init("").show(1);
				
				int retScreen = controlScreenInput();
				
				if(retScreen == -2)
					break;
				
				if(retScreen == -1)
					continue;
				
				if(input.key == 13 && //ENTER
				   input.pb.trim().length() == 0) //BOS GEC
				{
					ErrorLog("Musteri Karti Ekrani Bos Gecildi...");
					ret = true;
					break;
				}
				
				// Unless customerCardManuelInput is set, only entries that end with key 19789 or
				// 20303 are accepted, and plain keyboard entries are refused.
				if(!customerCardManuelInput && 
				   input.key != 19789 &&
				   input.key != 20303)
				{
					panel.clearLink(KEYBOARD_ENTRY_ERROR, 1);
					continue;
				}
				
				String customerCardID = input.pb.trim();
				
				// The number must fill all 16 positions; shorter entries show a message and the
				// dialog opens again.
				if(customerCardID.length() != inputMaxLength) 
				{
					panel.clearLink("KART NUMARASI "+inputMaxLength+" HANE OLMALIDIR !", 1);
					continue;
				}
				
				// The stored value goes through v2v when encrypted is set and is written to the
				// sale, the transaction and the customer records alike.
				String s = encrypted ? v2v(customerCardID) : customerCardID;
				moneyCardNumber = s;
				tra.number = s;
				cus.number = s;
				
				//LOG PURPOSE
				customerCardID = customerCardID.substring(0, 6) + 
				"******" + customerCardID.substring(12, 16);
				
				// The log keeps the first six and last four digits, with six asterisks in between.
				ErrorLog(headMsg+" - Girilen Deger : "+customerCardID);
				
				Thread.sleep(600);
				
				ret = true;
				break;
			}
			
			LogMethodNameOnFinish(methodName);
		} 
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		return ret;
	}
	
	/**
	 * Collects exactly count ten-digit phone numbers; ret becomes true only when the last one is
	 * accepted, and ending early leaves ret false with any numbers already added still in
	 * phoneNumbers.
	 */
	private boolean takePhoneNumbers(String text, int count)
	{
		String methodName = "takePhoneNumbers";
		boolean ret = false;
		
		try 
		{
			//özelleştirilebilir
			String headMsg = "Cep Numarasi :";
			int inputMaxLength = 10;
			// tryCount only advances on an accepted number, so with count 3, one rejected entry
			// means four dialogs in total.
			int tryCount = 1;
			
			LogMethodNameOnStart(methodName);
			
			do 
			{
				Thread.sleep(600);
				
				// A pinpad phone-entry thread runs during each dialog; PhoneProcessDone is set and
				// listening is stopped once the dialog closes.
				ykbpos.PhoneProcessDone = false;
				ykbpos.StartPhoneNumberThread(false);
				
				String screenMsg = text+"\n"+tryCount+". CEP NUMARASININ GiRiSiNi\n"+
									"KLAVYEDEN VEYA POS CiHAZINDAN YAPINIZ\n"+
									"      (ÖRNEK : 5001112233)      \n"+
									"KALAN CEP NO GiRiSi : "+(count-tryCount)+" \n ** iSLEMi SONLANDIRMAK iCiN\n"+
									"SiSTEM CIKIS TUSUNA BASINIZ. **"+
									PINPAD_TRY_AGAIN_MESSAGE;
				
				MsgDlg msgDlg = new MsgDlg(screenMsg, headMsg);
				
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				
				msgDlg.show("");
				
				ykbpos.PhoneProcessDone = true;
				ykbpos.StopListening(true);
				
				// On key 11, the device status screen is shown with the warning;
				// controlScreenInput then returns -1 and the same number is asked again.
				if(input.key == 11) 
				{
					D10PosOperations
						.d10PosOperations
						.StatusProcesses(PINPAD_WARNING_MESSAGE, false);
				}
				
				dspLine.init("").show(1);
				
				int retScreen = controlScreenInput();
				

				if(retScreen == -2)
					break;
				
				if(retScreen == -1)
					continue;
				
				// Keys 20303 and 19789 are refused for phone numbers.
				if(input.key == 20303 || 
				   input.key == 19789) 
				{
					panel.clearLink(KEYBOARD_ENTRY_ALLOWED, 1);
				}
				else 
				{
					String value = input.pb.trim();
					ErrorLog(headMsg+" - "+tryCount+". Girilen Deger : "+value);
					
					if(value.length() == 0)
					{
						panel.clearLink(EMPTY_ENTRY, 1);
					}
					else if(value.length() != inputMaxLength)
					{
						panel.clearLink("HATALI GiRiS !\n"+inputMaxLength+" HANE OLACAK SEKiLDE\nGiRiS YAPINIZ !", 1);
					}
					else 
					{
						phoneNumbers.add(value);
						
						Thread.sleep(600);
						
						// When the last required number is accepted, ret is set and tryCount moves
						// past count, which ends the do-while.
						if(count == tryCount)
							ret = true;
						tryCount++;
					}
				}
			}
			while(count >= tryCount);
			
			// Runs after the loop whether it finished or was ended, shown with the pinpad warning
			// message.
			D10PosOperations
				.d10PosOperations
				.StatusProcesses(PINPAD_WARNING_MESSAGE, false);
			
			LogMethodNameOnFinish(methodName);
		} 
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		return ret;
	}
	
	/**
	 * Collects count card numbers up to 20 characters, with no fixed length; ret becomes true only
	 * after the last one is accepted.
	 */
	private boolean takeCardNumbers(String text, int count)
	{
		String methodName = "takeCardNumbers";
		boolean ret = false;
		
		try 
		{
			//özelleştirilebilir
			String headMsg = "Yuklenecek Kart :";
			int inputMaxLength = 20;
			int tryCount = 1;
			
			LogMethodNameOnStart(methodName);

			do 
			{
				Thread.sleep(600);
				
				String screenMsg = text+"\nYUKLEME YAPILACAK "+tryCount+". KARTINIZI OKUTUNUZ\n"+
									"KALAN KART NO GiRiSi : "+(count-tryCount)+"\n \n";
				
				AlphaNumericDlg msgDlg = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg, true);
				
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				
				ykbpos.StartListening();
				
				msgDlg.onlyNumericEntry = true;
				
				msgDlg.show("");
				
				ykbpos.StopListening(true);
				
				dspLine.init("").show(1);
				
				int retScreen = controlScreenInput();
				
				if(retScreen == -2)
					break;
				
				if(retScreen == -1)
					continue;
				
				// An empty entry is refused with EMPTY_ENTRY and does not use up an attempt.
				if(input.pb.trim().length() == 0)
				{
					panel.clearLink(EMPTY_ENTRY, 1);
				}
				else
				{
					// The acceptance rule is the one used for the money card: either manual entry
					// is allowed or the entry ended with key 19789 or 20303.
					if(customerCardManuelInput || 
					   input.key == 19789 ||
					   input.key == 20303) 
					{
						String value = input.pb.trim();
						ErrorLog(headMsg+" - "+tryCount+". Girilen Deger : "+value);
						
						cardNumbers.add(value);
						
						Thread.sleep(600);
						
						if(count == tryCount)
							ret = true;
						tryCount++;
					}
					else 
					{
						panel.clearLink(KEYBOARD_ENTRY_ERROR, 1);
					}
				}
			}
			while(count >= tryCount);
			
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		return ret;
	}	
	
	/**
	 * Shows a category menu, then a menu of that category's subcategories, and stores the pick in
	 * chosenSubCatInfo; key 27 on either menu ends the method with false.
	 */
	private boolean makeChoose() 
	{
		String methodName = "makeChoose";
		boolean ret = false;
		
		try 
		{
			LogMethodNameOnStart(methodName);
			
			/* Menu 1 : Kategoriler */
			String menu_list = "";
			int choose = 0;
			int count = 1;
			
			Vector menu = new Vector();
			
			for(int i = 0; i < definedCategories.size(); i++)
			{
				CategoryInfo ci = definedCategories.get(i);
				// Each entry is a two-digit number followed by the text padded to 20 characters,
				// and the menu Vector keeps the same order, so choice n maps to element n-1.
				menu_list += FmtIo.editNum(count++, 2) + rightFill(ci.text, 20, ' ');
				menu.add(ci);
			}
			
			while(true)
			{
				choose = MigEFT.TR__DisplaySlg("DiJiTAL URUN YUKLEMESi", "SEÇiMiNiZ", menu_list);
				
				if(input.key == 27) 
				{
	        		panel.clearLink(INTERRUPTED, 1);
	        		return false;
				}
	        	
	        	ErrorLog("Yapilan Secim : "+choose);
	        	
	        	// Out-of-range choices just show the menu again; for example, with three
	        	// categories a choice of 0 or 4 repeats, and 2 selects elementAt(1).
	        	if(!(choose < 1 || choose > menu.size())) 
	        		break;
			}
			
			int menuNumber = 0; //KATEGORI MENU NUMARASI
			CategoryInfo subMenuSelection = (CategoryInfo) menu.elementAt(choose - 1);
			menuNumber = subMenuSelection.number;
			
			/* Menu 2 : Altkategoriler (kategoriye baglimi)*/
			menu_list = "";
			count = 1;
			
			menu = new Vector();
			
			// Only subcategories of the chosen category whose barcode still passes
			// checkLoadingProduct are listed, so products removed since the file was read are
			// hidden.
			for(int i = 0; i < definedSubCategories.size(); i++)
			{
				SubCategoryInfo sci = definedSubCategories.get(i);
				if(menuNumber == sci.mainNumber) 
					if(checkLoadingProduct(sci.barcode))
					{
						menu_list += FmtIo.editNum(count++, 2) + rightFill(sci.text, 20, ' ');
						menu.add(sci);
					}
			}
			
			// A category with no sellable subcategory ends the flow with PARAMETER_ERROR instead
			// of showing an empty menu.
			if(menu.size() == 0)
			{
				panel.clearLink(PARAMETER_ERROR, 1);
				return false;
			}
			
			while(true)
			{
				choose = MigEFT.TR__DisplaySlg("DiJiTAL URUN YUKLEMESi", "SEÇiMiNiZ", menu_list);
				
				if(input.key == 27) 
				{
	        		panel.clearLink(INTERRUPTED, 1);
	        		return false;
				}
	        	
	        	ErrorLog("Yapilan Secim : "+choose);
	        	
	        	if(!(choose < 1 || choose > menu.size())) 
	        		break;
			}
			
			chosenSubCatInfo = (SubCategoryInfo) menu.elementAt(choose - 1);
			
			ret = true;
			
			LogMethodNameOnFinish(methodName);
		} 
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		return ret;
	}
	
	/**
	 * Maps parametersOK to a go or no-go; only 0 lets the flow continue, and every other value
	 * shows a matching message.
	 */
	private boolean checkParameterSituation()
	{
		String methodName = "checkParameterSituation";
		boolean ret = false;
		
		try 
		{
			switch(parametersOK)
			{
				// 0 : Tum Parametre Kodlar? Dogru
				case 0: 
				{
					ret = true;
					break;
				}
				
				// -2 : Parametre Dosyas? Yok
				case -2:  
				{
					panel.clearLink("PARAMETRE DOSYASI MEVCUT DEGiL\niSLEM BASLATILAMIYOR !", 1);
					break;
				}
				
				// -1 : Parametrelerde Hata Var
				case -1:  
				{
					panel.clearLink(PARAMETER_ERROR, 1);
					break;
				}
				
				// 1 : Diger Hatalar
				default:
				{
					panel.clearLink("BiR HATA ALINDI\niSLEM BASLATILAMIYOR !", 1);
					break;
				}
			}
		} 
		catch(Exception ex) 
		{
			LogMethodNameOnException(methodName, ex);	
		}
		
		return ret;
	}
	
	/**
	 * Prints each non-empty slip text from the host reply as 40-character lines between blank
	 * lines; with newDocument set, each slip is its own non-fiscal receipt.
	 */
	protected void printSlips(boolean newDocument)
	{
		String methodName = "printSlips";

		try
		{
			if(slipInfos.size() == 0)
				return;
			
			LogMethodNameOnStart(methodName);

			String tempMessage = "";
			for(int j = 0; j < slipInfos.size(); j++)
			{
				tempMessage = slipInfos.get(j);

				if(tempMessage.trim().length() == 0) continue;

				if(newDocument)
					fpManager.BeginNonFiscalReceipt();

				prtLine.init("").type(3);

				// The line count is rounded up, so a 95-character slip gives three lines: 0 to 40,
				// 40 to 80 and 80 to 95.
				int count = (int)Math.ceil(((double)tempMessage.length() / 40.0));
				String[] lines = new String[count];

				for(int i = 0; i < count; i++)
				{
					if(i == count - 1)
						lines[i] = tempMessage.substring(i * 40, tempMessage.length());
					else
						lines[i] = tempMessage.substring(i * 40, (i + 1) * 40);
				}

				for(int i = 0; i < lines.length; i++)
				{
					prtLine.init(lines[i]).type(3);
				}

				prtLine.init("").type(3);

				if(newDocument)
					fpManager.closeTransaction();
			}
			
			LogMethodNameOnFinish(methodName);						
		}
		catch(Exception ex)
		{
			LogMethodNameOnException(methodName, ex);
		}

		// The slips are cleared after printing, even after an exception, so the same slips are not
		// printed twice.
		slipInfos = new ArrayList<String>();
	}
	
}
