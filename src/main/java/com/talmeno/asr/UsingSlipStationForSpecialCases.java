package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

// UsingSlipStationForSpecialCases
class UsingSlipStationForSpecialCases extends Basis {
	// Class Fields...
	final boolean ACTIVE_FOR_ANKARA = false;
	final boolean ACTIVE_FOR_MIGROS = true;
	final String PARAMETER_FILE_PATH = "P_REGGPF.DAT";
	final String GIVE_UP_MESSAGE = " \n ** EKRANI GECMEK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
	final String FIXED_VOID_BARCODE = "00001111111120101";
	final String MIN_VER_REQUIRED_FOR_SIGNATURE = "1.8.38";
	String TaxNumber = "";				//  16
	String NameAndSurname = "";			//  40
	String BusinessName = "";			//  40
	String Address = "";
	String TaxOffice = "";				//  20
	String MersisNumber = "";			//  20
	String PhoneNumber = "";         	//  20 
	String SignType = "2";
	String WithHoldingRate = "00";
	String ExtraCopyCount = "0";
	boolean PrintInvoiceDocAsReceipt = false;
	int FoodCardPaymentNumber = 0;
	boolean PaymentReceivedExceptFoodCard = false;
	boolean FixedVoidBarcodeUsed = false;
	boolean AnyReturnReceiptPrinted = false;
	boolean AnyInvoiceReceiptPrinted = false;
	// Reference Class Fields...
	String DocSerialNumber = "";
	String DocDate = "";

	// Class Methods...
	// Initialization Method...
	protected void ClearFields() {
		// Only the four status flags are reset. Merchant fields and FoodCardPaymentNumber carry
		// over.
		AnyReturnReceiptPrinted = false;
		AnyInvoiceReceiptPrinted = false;
		PaymentReceivedExceptFoodCard = false;
		FixedVoidBarcodeUsed = false;
	}
	// Custom Methods...
	protected boolean IsThisFoodCardPayment() {
		boolean ret = false;
		// Return...
		return(ret);
	}
	
	/**
	 * True when either a return or an invoice receipt was printed.
	 */
	protected boolean AnyReceiptPrinted() {
		// Return...
		if(!AnyReturnReceiptPrinted && !AnyInvoiceReceiptPrinted)
			return(false);
		else
			return(true);
	}
	
	/**
	 * Depends only on the two constant flags, so the result is fixed at compile time.
	 */
	protected boolean IsActive() {
		// Return...
		if(ACTIVE_FOR_ANKARA || ACTIVE_FOR_MIGROS)
			return(true);
		else
			return(false);
	}
	
	protected void UpdateParameters() {
		// ACTIVE_FOR_MIGROS...
		if(ACTIVE_FOR_MIGROS) {
			// Merchant Info...
			TaxNumber = "0000000000";
			NameAndSurname = "ORNEK PERAKENDE LTD";
			BusinessName = "";
			Address = "ORNEK MAH. DENEME CAD. NO:1   MERKEZ/ANKARA                         FAX : 0000 000 00 01";
			TaxOffice = "B\u00dcY\u00dcK M\u00dcKELLEFLER VD";
			MersisNumber = "0000000000000000";
			PhoneNumber = "TEL : 0000 000 00 00";
			SignType = "1";
			ExtraCopyCount = "1";
			// Set Merchnt Info...
			if(IsActive())
				SetMerchantInvoiceInfo();			
		}
	}
	
	private void SetMerchantInvoiceInfo() {
		// Variables...
		String methodName = "SetMerchantInvoiceInfo";
		int ret = 0;

		try {
			// EncoreJposLogger Operation...
			LogMethodNameOnStart(methodName);
			// Set Merchnt Info...
			ret = fpManager.SetMerchantInvoiceInfo(TaxNumber, NameAndSurname, BusinessName, Address, TaxOffice, MersisNumber, PhoneNumber, SignType);
			// A nonzero result means failure, but it is only logged and not passed to the caller.
			ErrorLog("Musteri Fatura Bilgileri Set Edildi mi : " + (ret != 0 ? "HAYIR !" : "EVET."));
			// EncoreJposLogger Operation...
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception e) {
			// Error Handling...
			LogMethodNameOnException(methodName, e);
		}
	}

	private void ReadParameterFile() {
		// Variables...
		String methodName = "ReadParameterFile";
		String line = "";
		String key = "";
		String info = "";
		String seperator = ":";
		boolean sign = true;
		String[] response = null;
		Vector parameters = null;
		File file = null;
		BufferedReader br = null;
		String temp = "";
		Vector finalParameters = null;

		try {
			// EncoreJposLogger Operation...
			LogMethodNameOnStart(methodName);
			// Create Parameters List...
			parameters = new Vector();
			// Check File is Exist...
			file = new File(PARAMETER_FILE_PATH);
			// A missing file is only logged, and every field keeps its current value.
			if(file.exists()) {
				// Read File...
				br = new BufferedReader(new FileReader(file));
				// Each line is decoded, then split on the colon. Lines with fewer than two parts
				// or a key not exactly four characters long are dropped.
				while((line = br.readLine()) != null) {
					try {
						// Decode Line Data...
						line = DevIo.reverse_tr_cusdisplay(line);
						// Split Key & Value...
						response = MigEFT.Split(line, seperator, false);
						if(response.length < 2)
							continue;
						// Get Key Data...
						key = response[0].trim();
						// Check Key...
						if(key.length() == 4) {
							// Check Key is Unique...
							for(int i = 0; i < parameters.size(); i++) {
								// Get Temp...
								temp = (String)parameters.elementAt(i);
								// Check Temp...
								if(temp.startsWith(key)) {
									// Remove Existing Element...
									parameters.removeElementAt(i);
									// Break From Loop...
									break;
								}
							}
							// Add Parameter Line To Pool...
							parameters.add(line);
						}
					}
					catch(Exception ee2) {
						// Error Log Operation...
						ErrorLog("Hata Alindi : " + line);
						ErrorLog(ee2);
					}
				}
				br.close();
				// Trim Parameters Arr...
				parameters.trimToSize();		
				// Create & Fill Final Array...
				finalParameters = parameters;
				// Get Merchant Information First...
				for(int i = 0; i < finalParameters.size(); i++) {
					// Errors are caught per line, so one bad entry leaves its field unchanged
					// without stopping the others.
					try {
						// Get Line...
						line = (String)finalParameters.elementAt(i);
						// Check Existing Parameter...
						response = MigEFT.Split(line, seperator, false);
						key = response[0].trim();
						info = response[1].trim();
						// Set Name & BusinessName...
						if(key.equals("NAME")) {
							// Check Spec Length...
							int firstLength = 40;
							int secondLength = 80;
							// NAME is cut to 80 characters. The first 40 go to NameAndSurname and
							// the rest to BusinessName. Example: 55 characters give 40 plus 15. At
							// 40 or fewer, BusinessName keeps its previous value.
							if(info.length() > secondLength)
								info = info.substring(0, secondLength);
							// Check Field Exceeds...
							if(info.length() > firstLength) {
								NameAndSurname = info.substring(0, firstLength).trim();
								BusinessName = info.substring(firstLength, info.length()).trim();
							}
							else {
								NameAndSurname = info.trim();
							}
						}
						else if(key.equals("ADRS")) {
							Address = info;
						}
						else if(key.equals("VGDR")) {
							// Check Spec Length...
							int length = 20;
							if(info.length() > length)
								info = info.substring(0, length);
							TaxOffice = info.trim();
						}
						else if(key.equals("VGNO")) {
							// Check Spec Length...
							int length = 16;
							if(info.length() > length)
								info = info.substring(0, length);
							TaxNumber = info.trim();							
						}
						else if(key.equals("MRSS")) {
							// Check Spec Length...
							int length = 20;
							if(info.length() > length)
								info = info.substring(0, length);
							MersisNumber = info.trim();				
						}
						else if(key.equals("TLFN")) {
							// Check Spec Length...
							int length = 20;
							if(info.length() > length)
								info = info.substring(0, length);
							PhoneNumber = info.trim();				
						}
						else if(key.equals("IMZA")) {
							// Only the first character counts: 1 selects SignType "1" (logo in the
							// log), any other digit selects "2" (signature). An empty value or
							// non-digit throws and keeps the previous type.
							sign = Integer.parseInt(info.substring(0,1).trim()) != 1;
							SignType = (sign ? "2" : "1");
						}
						else if(key.equals("COPY"))
							ExtraCopyCount = (Integer.parseInt(info.substring(0,1).trim())) + "";					
					}
					catch(Exception ee2) {
						// Error Log Operation...
						ErrorLog("Hata Alindi : " + line);
						ErrorLog(ee2);
					}
				}
				// Error Log Operation...
				ErrorLog("----------------------");
				ErrorLog("	Isim-Soyisim     : " + NameAndSurname);
				ErrorLog("	Ticaret Unvanı   : " + BusinessName);
				ErrorLog("	Adres            : " + Address);
				ErrorLog("	Vergi Dairesi    : " + TaxOffice);
				ErrorLog("	Vergi Numarasi   : " + TaxNumber);
				ErrorLog("	Mersis Numarasi  : " + MersisNumber);
				ErrorLog("	Telefon Numarasi : " + PhoneNumber);
				ErrorLog("	Imza/Logo        : " + (sign ? "Imza" : "Logo") + " Basilacak.");
				ErrorLog("	Kopya Adedi      : " + ExtraCopyCount);
				ErrorLog("----------------------");
			}
			else {
				// Log File Not Found...
				ErrorLog("P_REGGPF.DAT Dosyasi Bulunamadi !");
			}
			// EncoreJposLogger Operation...
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			// Error Handling...
			LogMethodNameOnException(methodName, e);
		}
	}
	
	private String TakeSerialNumber(char DocType) {
		// Variables...
		String methodName = "TakeSerialNumber";
		String ret = "";
		AlphaNumericDlg and = null;
		String screenMsg = "";
		String headMsg = "";
		String value = "";
		int inputMaxLength = 20;

		try {
			// EncoreJposLogger Operation...
			LogMethodNameOnStart(methodName);
			// Get Aimed Screen Msg...
			if(DocType == 'S')
				screenMsg = " \nMEVCUT iSE SEVK iRSALiYESiNiN";
			else
				screenMsg = " \niLiSKiLi OLDUGU BELGENiN";
			// Completed Screen Msg...
			screenMsg = screenMsg + " \nSERi/SIRA NUMARASINI GiRiNiZ : \n ";
			// Set Msg & Head Msg...
			headMsg = "Seri/Sira No :";
			// Start Usage...
			do {
				// Show Dlg...
				and = new AlphaNumericDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, inputMaxLength, 0, 0);
				dspLine.init(headMsg).show(1);
				and.show("");
				dspLine.init("").show(1);
	
				// Escape ends the prompt and returns an empty string.
				if(input.key == (char)27)
					break;
				// Check Input Length...
				value = input.pb.trim();
				ErrorLog(headMsg + " - Girilen Deger : " + value);
				// An empty entry prompts again. Only Enter with 1 to 20 characters is accepted,
				// and any other key repeats the dialog.
				if(value.length() == 0)
					continue;
				else if(value.length() > inputMaxLength) {
					panel.clearLink("HATALI GiRiS YAPTINIZ !" + "\n" + 
									"MAKSiMUM " + inputMaxLength + " HANE OLACAK" + "\n" + 
									"SEKiLDE GiRiS YAPINIZ !", 
									1);
				}	
				else if(input.key == (char)13) {
					ret = value;
					break;
				}	
			} while(true);
			// EncoreJposLogger Operation...
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			// Error Handling...
			LogMethodNameOnException(methodName, e);
		}
		// Return...
		return(ret);
	}

	private String TakeDate(char DocType) {
		// Variables...
		String methodName = "TakeDate";
		String ret = "";
		MsgDlg msgDlg = null;
		String screenMsg = "";
		String headMsg = "";
		String value = "";
		int inputMaxLength = 8;

		try {
			// EncoreJposLogger Operation...
			LogMethodNameOnStart(methodName);
			// Get Aimed Screen Msg...
			if(DocType == 'S')
				screenMsg = " \n \nSEVK iRSALiYESiNiN";
			else
				screenMsg = " \n \niLiSKiLi OLDUGU BELGENiN";
			// Completed Screen Msg...
			screenMsg = screenMsg + " \nTARiH BiLGiSiNi GiRiNiZ : \n \n (ORNEK : 28112018) \n ";
			// Set Msg & Head Msg...
			headMsg = "Tarih :";
			// Start Usage...
			do {
				// Show Dlg...
				msgDlg = new MsgDlg(screenMsg, headMsg);
				input.init(0, inputMaxLength, inputMaxLength, 0);
				dspLine.init(headMsg).show(1);
				msgDlg.show("");
				dspLine.init("").show(1);
	
				// Check Input Length...
				if(input.key == (char)13) {
					if(GdTndrs.checkNumberIncludeDot()) {
						value = input.pb.trim();
						ErrorLog(headMsg + " - Girilen Deger : " + value);
						if(value.length() == 0)
							continue;
						else if(value.length() != inputMaxLength) {
							panel.clearLink("HATALI GiRiS YAPTINIZ !" + "\n" + 
											"SADECE " + inputMaxLength + " HANE OLACAK" + "\n" + 
											"SEKiLDE GiRiS YAPINIZ !", 
											1);
						}	
						else {
							// Change Date...
							if(GdCusto.isDateValid(value, false)) {
								// Eight digits in day, month, year order become 28/11/2018 for
								// 28112018.
								value = value.substring(0, 2) + "/" + 
									   value.substring(2, 4) + "/" + 
									   value.substring(4, inputMaxLength);
								ret = value;
								break;
							}	
							else {
								panel.clearLink("HATALI TARiH GiRiSi !" + "\n" + 
									            "TEKRAR DENEYiNiZ...", 
									            1);
							}									
						}
					}
				}	
			} while(true);
			// EncoreJposLogger Operation...
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			// Error Handling...
			LogMethodNameOnException(methodName, e);
		}
		// Return...
		return(ret);
	}

	protected boolean PrintReceiptDoc(char DocType) {
		// Variables...
		boolean ret = false;
		
		// Receipt Document...
		ret = (DocType == 'R');

		// Return...
		return(ret);
	}
	
	protected int PrintReceiptDocProcesses(char DocType) {
		// Variables...
		String methodName = "PrintReceiptDocProcesses";
		int ret = 0;

		try {
			// EncoreJposLogger Operation...
			LogMethodNameOnStart(methodName);
			// Create Doc Infos...
			CreateReceiptDocInfos(DocType);
			// Send Data to FDM layer...
			OKCFiscalPrinter.BeginReceiptInvoiceInfo brii = fpManager.BeginReceiptInvoice(DocType, TaxNumber, NameAndSurname, BusinessName, Address, TaxOffice, DocSerialNumber, DocDate, WithHoldingRate, ExtraCopyCount);
			// A null reply from the printer maps to -5, anything else to 0.
			ret = (brii == null) ? -5 : 0;
			ErrorLog("Islem Durumu : " + ret);
			// Update Any Receipt Printed Status...
			if(ret == 0) {
				if(DocType == 'R')
					AnyReturnReceiptPrinted = true;
				else if(DocType == 'S')
					AnyInvoiceReceiptPrinted = true;
			}
			// EncoreJposLogger Operation...
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			// Error Handling...
			LogMethodNameOnException(methodName, e);
			ret = -5;
		}
		// Return...
		return(ret);
	}

	private void CreateReceiptDocInfos(char DocType) {
		// Variables...
		String methodName = "CreateReceiptDocInfos";
		int length = 0;
		String voidNo = "";
		String docNo = "";
		String docDate = "";

		try {
			// EncoreJposLogger Operation...
			LogMethodNameOnStart(methodName);
			// Initializations...
			DocDate = "";
			DocSerialNumber = "";
			// Switch Doc Type...
			if(DocType == 'R') {
				// Variables...
				voidNo = "";
				// Get Void No...
				voidNo = OriginalVoidReceiptNo.trim();
				// Check Void Barcode...
				docNo = "";
				docDate = "";
				// The fixed barcode leaves serial and date empty and sets the flag that later
				// prints the note that no sales receipt was presented.
				if(!voidNo.equals(FIXED_VOID_BARCODE)) {
					// Get Length of Void No...
					length = voidNo.length();
					// Parse Void Barcode...
					docNo = voidNo;
					// The last six characters are read as year, month, day and printed as
					// day/month/20year. Example: a number ending in 181128 gives 28/11/2018. With
					// fewer than six characters the date is left empty.
					if(length >= 6)
						docDate = voidNo.substring((length - 2), length) + "/" + 
								  voidNo.substring((length - 4), (length - 2)) + "/" + 
								  "20" + voidNo.substring((length - 6), (length - 4));
				}
				else {
					// Update Status...
					FixedVoidBarcodeUsed = true;
				}
				// Set Fields...
				DocSerialNumber = docNo;
				slipSerialNumber = docNo;
				DocDate = docDate;
			}
			else if(DocType == 'S') { }
			else
				ErrorLog("Bilinmeyen Dokuman Tipi : " + DocType);
			// Get Merchant Info...
			TaxNumber = GdCusto.slipInformations[0].fieldValue.trim();
			TaxOffice = GdCusto.slipInformations[1].fieldValue.trim();
			NameAndSurname = (GdCusto.slipInformations[2].fieldValue + " " + GdCusto.slipInformations[3].fieldValue).trim();
			BusinessName = (GdCusto.slipInformations[4].fieldValue + " " + GdCusto.slipInformations[5].fieldValue).trim();
			Address = (GdCusto.slipInformations[6].fieldValue + " " + GdCusto.slipInformations[7].fieldValue + " " + 
					   GdCusto.slipInformations[8].fieldValue + " " + GdCusto.slipInformations[9].fieldValue + " " + 
					   GdCusto.slipInformations[10].fieldValue).trim();
			// EncoreJposLogger Operation...
			LogMethodNameOnFinish(methodName);
		}
		catch(Exception e) {
			// Error Handling...
			LogMethodNameOnException(methodName, e);
		}
	}

	protected boolean ControlFoodCardPayment() {
		// Variables...
		String methodName = "ControlFoodCardPayment";
		boolean ret = false;
		long remValue = 0;
		String amount = "";
		OKCFiscalPrinter.GetPaymentRemainingInfo gpri = null;

		try {
			// EncoreJposLogger Operation...
			LogMethodNameOnStart(methodName);
			// Check Void & Catalog Sale...
			if(tr_tra_void != 0 || tr_tra_catalog != 0) {
				// Update Slip Receipt Displayer...
				panel.clearLink("BU BELGEDE YEMEK KARTIYLA" + "\n" + 
					            "ODEME YAPILAMAZ !",
					            1);				
			}
			else {
				// Get Remaining Value From EFT Payment List...
				gpri = fpManager.GetPaymentRemaining(3);
				// The printer's remaining value is parsed as an int and made positive, then capped
				// at the absolute balance. A non-numeric reply throws, and the method returns
				// false.
				remValue = Math.abs(Integer.parseInt((gpri.RemainingBalance.getValue())));
				// Limit Remaining Value To Balance...
				if(remValue > Math.abs(tra.bal))
					remValue = Math.abs(tra.bal);
				// Takes one unit off the cap when this item alone would settle the whole balance,
				// no other payment was taken, and an e-invoice, e-archive or invoice slip applies.
				// Example: remaining 5000, balance 5000, item 5000 gives a cap of 4999, so the
				// item is refused.
				if(!PaymentReceivedExceptFoodCard && 
						Math.abs(itm.pos) <= remValue && 
						Math.abs(tra.bal) == Math.abs(itm.pos) && 
						(eFaturaFlag == 1 || EArchive.available() || AnyInvoiceReceiptPrinted))
					remValue = remValue - 1;
				// Check Max Amount...
				remValue = (remValue <= 0 ? 0 : remValue);
				if(Math.abs(itm.pos) > remValue) {
					// Format Max Amount...
					amount = GdRegis.checkValueAndFormat(((remValue/100.0) + ""), '.');
					amount = amount.replace('.', ',');
					// Update Slip Receipt Displayer...
					panel.clearLink("YEMEK KARTIYLA MAKSiMUM" + "\n" + 
						            "ODENEBiLiR TUTAR : " + amount + " TL'DiR !",
						            1);
				}
				else {
					// Set Return...
					ret = true;
				}
			}
			// EncoreJposLogger Operation...
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception e) {
			// Error Handling...
			LogMethodNameOnException(methodName, e);
		}
		// Return...
		return(ret);
	}
	
	protected void PrintUnderReceiptTexts() {
		// Variables...
		String methodName = "PrintUnderReceiptTexts";

		try {
			// Check Status...
			if(AnyReturnReceiptPrinted && tra.mode == 1) {
				// Check Fixed Void Barcode is Used...
				if(FixedVoidBarcodeUsed) {
					// Add Visual Receipt Text...
					prtLine.init(' ').type(3);
					prtLine.init(' ').push("isbu iade isleminde,").type(3);
					prtLine.init(' ').push("satis fisi/faturasi ibraz edilmemistir.").type(3);
				}
				// Trusted Version of Jpos...
				if(!ApplicationInfo.compareVersion(MIN_VER_REQUIRED_FOR_SIGNATURE)) {
					// Print Signature...
					prtLine.init(' ').push(" ______________________________________ ").type(3);
					prtLine.init(' ').push("|MUSTERiNiN  iMZASI :                  |").type(3);
					prtLine.init(' ').push("|______________________________________|").type(3);
					prtLine.init(' ').push("|                                      |").type(3);
					prtLine.init(' ').push("|                                      |").type(3);
					prtLine.init(' ').push("|                                      |").type(3);
					prtLine.init(' ').push("|                                      |").type(3);
					prtLine.init(' ').push("|______________________________________|").type(3);
				}
			}
		}
		catch(Exception e) {
			// Error Handling...
			LogMethodNameOnException(methodName, e);
		}
	}		
}
