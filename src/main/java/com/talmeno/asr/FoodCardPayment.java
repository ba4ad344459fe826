/*
 * Restricts a sale to a food-card payment mode driven by the settings in P_REGYMK.DAT.
 * readParameterFile fills the payment numbers, the extra accepted payments, the VAT rates and the
 * departments, and sets parametersOK only when the MYKGH line is valid and yields at least one VAT
 * rate. startProcesses turns the mode on by printing the fiscal header and setting selected, but
 * only when no transaction is under way. While the mode is on, checkProduct rejects items whose
 * VAT or department is not configured, and checkPayment accepts only a configured tender for the
 * full amount; outside the mode those tenders are refused. clearFields resets the per-transaction
 * flags between sales.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Vector;

public class FoodCardPayment extends Basis {

	final boolean ACTIVE = true;
	
	final boolean FORWARD_TO_PAYMENT_ACTIVE = true;
	final int FORWARD_PAYMENT_NUMBER = 9;
	/**
	 * Read first by forwardToPaymentProcesses, which does nothing while this is false; clearFields
	 * resets it.
	 */
	boolean forwardToPayment = false;
	
	final String PARAMETER_FILE_PATH = "P_REGYMK.DAT";
	final String PARAMETER_KEY = "MYK";
	private final int DESCRIPTION_NUMBER = 115;
	
	final int SPEC = DESCRIPTION_NUMBER;
	
	/**
	 * Set true only in readParameterFile; startProcesses and checkPayment use it as the gate for
	 * the whole mode.
	 */
	boolean parametersOK = false;
	
	/**
	 * A value of -1 means not configured; when the sub-payment character is "H",
	 * allSubPaymentAllowed is used and subPaymentNumber stays -1.
	 */
	int paymentNumber = -1;
	int subPaymentNumber = -1;
	boolean allSubPaymentAllowed = false;
	
	/**
	 * One extra accepted tender parsed from a MYKGT group; subPayNo stays -1 when allSubPayAllowed
	 * is set.
	 */
	class PaymentInfo{
		int mainPayNo = -1;
		int subPayNo = -1;
		boolean allSubPayAllowed = false;
	}
	
	ArrayList<PaymentInfo> addedNewPaymentInfo = new ArrayList<PaymentInfo>();
	
	int ksyRecord = 0;
	/**
	 * Whole-number rates without duplicates; they are compared against vat[].rate / 10.
	 */
	ArrayList<Integer> definedVATInfo = new ArrayList<Integer>();
	
	/**
	 * When this list is empty, checkDepartment accepts every department.
	 */
	ArrayList<Integer> allowedDepartments = new ArrayList<Integer>();
	
	/**
	 * Set by startProcesses; it decides whether checkPayment demands a food-card tender or forbids
	 * one.
	 */
	boolean selected = false;
	
	boolean paymentDone = false;
	
	/**
	 * Only the flags are reset; the parameters loaded from the file are kept.
	 */
	protected void clearFields() {
		selected = false;
		paymentDone = false;
		forwardToPayment = false;
	}
	
	/**
	 * Works in two passes: the first keeps only lines whose five-character key starts with MYK,
	 * one line per key, and the second parses those lines into fields and lists; a line that fails
	 * in either pass is skipped without stopping the others.
	 */
	protected void readParameterFile() {
		
		String methodName = PARAMETER_FILE_PATH + " readParameterFile";
		
		try {
			
			LogMethodNameOnStart(methodName);
			
			String seperator = ":";
			
			Vector parameters = new Vector();
			
			File file = new File(PARAMETER_FILE_PATH);
			
			if (file.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = "";
				
				while ((line = br.readLine()) != null) {
					try {
						// Field 0 is the key, for example MYKGH, and field 1 is the value; lines
						// with fewer than two fields are ignored.
						String[] response = MigEFT.Split(line, seperator, false);
						
						if (response.length < 2)
							continue ;
						
						String key = response[0]; // MYK~
						
						if (key.length() != 5)
							continue ;
						
						if (key.startsWith(PARAMETER_KEY)) {
							
							// a later line with the same key replaces the earlier one
							for (int i = 0 ; i < parameters.size() ; i++) {
								String temp = (String) parameters.elementAt(i);
								if (temp.startsWith(key)) {
									parameters.removeElementAt(i);
									break;
								}
							}
							
							parameters.add(line);
						}
					} catch (Exception e) {
						ErrorLog("Hata Alindi : " + line);
						ErrorLog(e);
					}
				}
				
				br.close();
				
				parameters.trimToSize();
				
				for (int i = 0 ; i < parameters.size() ; i++) {
					try {
						line = (String) parameters.elementAt(i);
						String[] response = MigEFT.Split(line, seperator, false);
						String key = response[0];
						String value = response[1];
						
						// Only the MYKD branch uses these; for MYKD3 the header is MYKD and the
						// index is 3, while a non-digit index throws and the outer catch skips the
						// line.
						String header = key.substring(0, 4);
						String index = key.substring(4, 5);
						
						if (key.equals(PARAMETER_KEY + "GH")) {
							// GH layout: chars 0-1 are the payment number, char 2 is the
							// sub-payment digit or H, chars 3-4 are ksyRecord, and from char 5
							// come up to four two-character VAT rates; for example "053120818"
							// gives payment 5, sub 3, record 12 and rates 8 and 18. A value too
							// short for these substrings throws, and parametersOK stays false.
							paymentNumber = Integer.parseInt(value.substring(0, 2));
							
							if (value.substring(2, 3).equals("H"))
								allSubPaymentAllowed = true;
							else
								subPaymentNumber = Integer.parseInt(value.substring(2, 3));
								
							ksyRecord = Integer.parseInt(value.substring(3, 5));
							
							if (paymentNumber > 0 && (allSubPaymentAllowed || subPaymentNumber >= 0) && ksyRecord > 0) {
								
								for (int j = 0 ; j < 4 ; j++) {
									try {
										// A missing or non-numeric slot is skipped by the empty
										// catch; in the example above, slots 2 and 3 run past the
										// end and are ignored.
										int vat = Integer.parseInt(value.substring(5 + (j * 2), 5 + (j * 2) + 2).trim());
								
										if (vat >= 0 && !definedVATInfo.contains(vat))
											definedVATInfo.add(vat);
										} catch (Exception e) {}
								}
								
								if (definedVATInfo.size() > 0) {
									short vatIndex = 0;
									short vatValue = 0;
									
									// bit mask of the VAT table positions matching the defined rates
									for (Integer definedVat : definedVATInfo) {
										int vatRate = definedVat;
										
										for (int j = 0 ; j < vat.length ; j++) {
											if (vatRate == vat[j].rate / 10) {
												// Each rate sets bit j of the first vat entry whose
												// rate / 10 equals it; if entries 1 and 2 give 8 and
												// 18, the mask is 2 + 4 = 6. A rate with no match
												// adds no bit, and the compound assignment casts the
												// double from Math.pow back to short.
												vatIndex += Math.pow(2, j);
												
												break;
											}
										}
									}
									
									fpManager.SetFoodPaymentVatRates(vatIndex, vatValue);
									
									// Reached only when at least one VAT rate parsed, even if none
									// of the rates matched a vat entry.
									parametersOK = true;
								}
								
							}
							
						} else if (key.equals(PARAMETER_KEY + "GT")) {
							
							// GT value: consecutive three-character groups of a two-digit payment
							// plus a sub digit or H; "07H031" gives payment 7 with all subs and
							// payment 3 with sub 1. An incomplete trailing group throws and is
							// skipped.
							for (int j = 0 ; j < value.length() ; j += 3) {
								try {
									int payNo = -1;
									int	subPayNo = -1;
									boolean allowed = false;
									
									payNo = Integer.parseInt(value.substring(j, j + 2));
									
									if (value.substring(j + 2, j + 3).equals("H"))
										allowed = true;
									else
										subPayNo = Integer.parseInt(value.substring(j + 2, j + 3));
									
									
									if (payNo > 0 && (allowed || subPayNo >= 0)) {
										PaymentInfo pi = new PaymentInfo();
										pi.mainPayNo = payNo;
										
										if (allowed)
											pi.allSubPayAllowed = true;
										else
											pi.subPayNo = subPayNo;
										
										addedNewPaymentInfo.add(pi);
									}
									
									
								} catch (Exception e) {}
								
							} 
							
							
						} else if (header.equals("MYKD") && Integer.parseInt(index) >= 0) {
							// Up to ten four-character department numbers, trimmed, so "  12  45"
							// gives 12 and 45; values that are not positive or fail to parse are
							// skipped, and every MYKD line adds to the same list.
							for (int j = 0 ; j < value.length() && j < 40 ; j += 4) {
								try {
									int department = Integer.parseInt(value.substring(j, j + 4).trim());
									
									if (department <= 0)
										continue;
									
									if (!allowedDepartments.contains(department))
										allowedDepartments.add(department);
									
								} catch (Exception e) {
									
								}
							}
						}
						
					} catch (Exception e) {
						
					}
				}
				
				ErrorLog("----------------------");
				
				if (parametersOK) {
					ErrorLog("\tIDC-KSY Numarasi  : " + ksyRecord);
					ErrorLog("\tOdeme Numarasi    : " + paymentNumber);
					
					ErrorLog("\tBu Ana Odeme mi veya Tum Alt Odemelere Izin Var mi : " + (allSubPaymentAllowed ? "EVET" : "HAYIR"));
					
					if (!allSubPaymentAllowed)
					ErrorLog("\tAlt Odeme Numarasi    : " + subPaymentNumber);
					
					String temp = "";
					
					for (PaymentInfo pi : addedNewPaymentInfo) {
						temp += pi.mainPayNo + "-" + (pi.allSubPayAllowed ? "H" : pi.subPayNo) + "//";
					}
					
					if (temp.length() > 0)
					ErrorLog("\tIzin Verilen Yeni Odeme(ler) : " + temp);
					else
					ErrorLog("\tIzin Verilen Yeni Odeme Yok...");
					
					temp = "";
					
					for (int k = 0 ; k < definedVATInfo.size() ; k++) {
						temp += definedVATInfo.get(k)
								+ (k == definedVATInfo.size() - 1 ? "." : "//");
					}
					
					if (temp.length() > 0)
					ErrorLog("\tTanimlanan KDV'ler : " + temp);
					
					temp = "";
					
					for (int k = 0 ; k < allowedDepartments.size() ; k++) {
						temp += allowedDepartments.get(k)
								+ (k == allowedDepartments.size() - 1 ? "." : "//");
					}
					
					if (temp.length() > 0)
					ErrorLog("\tIzin Verilen Departmanlar : " + temp);
					else
					ErrorLog("\tTum Urunlerin Satisina Izin Verildi...");
					
				} else {
					ErrorLog("Parametre Tanimlari Hatalidir ! Proje Calismayacaktir !");
				}
					
				ErrorLog("----------------------");
				
			} else {
				ErrorLog(PARAMETER_FILE_PATH + " Dosyasi Bulunamadi !");
			}
			
			LogMethodNameOnFinish(methodName);
			
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
	}
	
	/**
	 * Returns true, after showing the refusal message, when tr_tra_void or tr_tra_catalog is
	 * nonzero, tra.slip is positive, or fpManager reports a nonzero transaction-file count.
	 */
	private boolean didAnyProcessStart() {
		boolean ret = false;
		if (        tr_tra_void != 0
				|| tr_tra_catalog != 0
				|| tra.slip > 0
				|| !fpManager.CountTranFileProcessIsZero()) {
			
			panel.clearLink("iSLEM ORTASINDA GiRiS YAPILAMAZ !", 1);
			
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Returns 0 when the mode was started and 5 otherwise, including after an exception.
	 */
	protected int startProcesses() {
		
		String methodName = "startProcesses";
		
		boolean ret = false;
		
		try {
			
			LogMethodNameOnStart(methodName);
			
			if (parametersOK) {
				if (!didAnyProcessStart()) {
					// Fis Basli
					CFiscal.PrintFiscalHeader();
					selected = true;
					ret = true;
				}
			} else {
				panel.clearLink("PARAMETRE TANIMLARINDAN DOLAYI\nYEMEK KARTI iSLEMLERi\nBASLATILAMAMAKTADIR !", 1);
			}
				
			LogMethodNameOnFinish(methodName);
			
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret ? 0 : 5;
	}
	
	protected boolean checkProduct() {
		return checkProduct(false);
	}
	
	/**
	 * VAT is checked before department, so a product failing both shows only the VAT message;
	 * linkProduct only appends a marker to the message.
	 */
	protected boolean checkProduct(boolean linkProduct) {
		boolean ret = false;
		
		String message = linkProduct ? "\n(LiNK URUNU)" : "";
		
		if (!checkVAT()) {
			panel.clearLink("URUN KDV DEGERi, YEMEK KARTI\niSLEMLERi iCiN UYGUN DEGiLDiR !" + message, 1);
		} else if (!checkDepartment()) {
			panel.clearLink("URUN DEPARTMAN TANIMI, YEMEK KARTI\niSLEMLERi iCiN UYGUN DEGiLDiR !" + message, 1);
		} else {
			ret = true;
		}
		
		return ret;
	}
	
	private boolean checkDepartment() {
		
		String methodName = "checkDepartment";
		
		boolean ret = false;
		
		try {
			// sdpt_nbr is parsed as an integer; a non-numeric value throws, is logged and rejects
			// the product.
			if (allowedDepartments.size() == 0 || allowedDepartments.contains(Integer.parseInt(plu.sdpt_nbr)))
				ret = true;
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	private boolean checkVAT() {
		
		String methodName = "checkVAT";
		
		boolean ret = false;
		
		try {
			// An out-of-range plu.vat index throws and rejects the product, the same as an
			// unlisted rate.
			if (definedVATInfo.contains(vat[plu.vat].rate / 10))
				ret = true;
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	protected boolean checkPayment() {
		boolean ret = false;
		
		// A tender matches when itm.tnd equals the payment number and either all subs are allowed
		// or the last two digits of tr_iTenderOption match; option 203 gives sub 3. The MYKGT list
		// is tried only if the main pair fails.
		boolean isThisFoodCardPayment = paymentNumber == itm.tnd && (allSubPaymentAllowed || subPaymentNumber == (itm.tr_iTenderOption % 100));
		
		if (!isThisFoodCardPayment) {
			for (PaymentInfo pi : addedNewPaymentInfo) {
				if (
						pi.mainPayNo == itm.tnd
						&&
						(pi.allSubPayAllowed || pi.subPayNo == (itm.tr_iTenderOption % 100))
						) {
					isThisFoodCardPayment = true;
					
					break;
				}
			}
		}
		
		// In the mode, the entered amount must equal tra.amt exactly; outside it, a matching
		// tender is refused only when the parameters loaded, so with bad parameters every tender
		// passes.
		if (selected) {
			if (!isThisFoodCardPayment) {
				panel.clearLink("ODEME TiPi, YEMEK KARTI iSLEMLERi iCiN\nUYGUN DEGiLDiR !", 1);
			} else if (tra.amt != checkEnteredAmount()) {
				panel.clearLink("YEMEK KARTI iSLEMLERiNDE\nODEME TUTARI,\nBELGENiN TAMAMI OLMALIDIR !", 1);
			} else {
				ret = true;
			}
		} else {
			if (parametersOK && isThisFoodCardPayment) {
				panel.clearLink("ODEME TiPi HATALI !\nYEMEK KARTI ADIMINDAN iSLEM\nBASLATILDIGINDA KULLANILABiLiR.", 1);
			} else {
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * An empty entry confirmed with key 13 means the whole balance tra.bal; otherwise input.pb is
	 * parsed, and a parse failure returns -1.
	 */
	private long checkEnteredAmount() {
		
		String methodName = "checkEnteredAmount";
		
		long amount = -1;
		
		boolean ret = false;
		
		try {
			
			String value = input.pb.trim();
			
			if (value.length() == 0 && input.key == 13) {
				amount = tra.bal;
			} else {
				amount = Long.parseLong(value);
			}
			
			ret = true;
			
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
		return ret ? amount : -1;
	}
	
	/**
	 * Resets the tender to 1 with option 0, shows the balance with mnemonic 26, sets the key to 11
	 * and returns 7.
	 */
	protected int processFailed() {
		
		itm.tnd = 1;
		itm.tr_iTenderOption = 0;
		itmClear = true;
		
		dspLine.init(Mnemo.getText(26)).upto(20, editPrice(tra.bal)).show(1);
		input.key = 11;
		
		return 7;
	}
	
	/**
	 * Acts only when forwardToPayment is set, the balance is nonzero, event.alt is 25 and the
	 * prompt starts with mnemonic text 25.
	 */
	protected void forwardToPaymentProcesses() {
		
		String methodName = "forwardToPaymentProcesses";
		
		try {
			
			if (!forwardToPayment || Math.abs(tra.bal) <= 0)
				return ;
			
			if (event.alt != 25)
				return ;
			else if (!input.prompt.startsWith(Mnemo.getText(25)))
				return ;
			
			do {
				
				Thread.sleep(200);
				
				MsgDlg msgDlg = new MsgDlg(
						"        YEMEK KARTI ODEME SURECiNE       \n" +
						"           YONLENDiRiLiYORSUNUZ.         \n" +
						"   ODEME TiPi SECiMi iCiN GiRiS TUSUNA,  \n" +
						"  ODEME ALMADAN BELGEYi iPTAL ETMEK iCiN \n" +
						"        SiSTEM CIKIS TUSUNA BASINIZ.     \n" +
						"        ODEME ALINDIKTAN SONRA BELGE     \n" +
						"              iPTAL EDiLEMEZ !           \n",
						"Devam / iptal !"
						);
				
				// Input is cleared before each dialog, and the loop ends only on key 27 or 13.
				input.init(0, 0, 0, 0);
				
				dspLine.init("DEVAM / iPTAL").show(1);
				dspLine.init("").show(2);
				
				msgDlg.show("");
				
				dspLine.init("").show(1);
				
				ErrorLog("Girilen Tus : " + input.key);
				
			} while (input.key != 27 && input.key != 13);
			
			Thread.sleep(200);
			
			// Key 27 passes 27 to innerVoice; key 13 first puts "9" into the input and then passes
			// 248.
			if (input.key == 27) {
				panel.innerVoice(27);
			} else {
				input.reset("9");
				
				panel.innerVoice(248);
			}
			
		} catch (Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		
	}
	
}
