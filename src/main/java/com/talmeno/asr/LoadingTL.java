package com.talmeno.asr;

import java.util.ArrayList;
import java.util.List;

public class LoadingTL extends Basis {
	
	boolean PROJECT_ACTIVE = false;
	
	final int SEQUENCE = 1;
	
	//mesajlarin baslangic tagleri
	                    
	class QueryInfo {
		QueryInfo(String header) { this.header = header; }
		String header = ""; // sorgu mesajı basligi
		int tryAgainCount = 1; // tekrar deneme sayisi
		int timeout = 15; // tekrar denemeden once beklenecek sure, saniye cinsinden
	}

	QueryInfo queryForOperators = new QueryInfo("MTL0"); // Operatorleri getiren sorgu
	QueryInfo queryForProducts = new QueryInfo("MTL1"); // Operatora ait TL yukleme urunlerini getiren sorgu
	QueryInfo queryForSellingAuth = new QueryInfo("MTL2"); // Satis yapilmasi için gonderilecek sorgu
	QueryInfo queryForFinal = new QueryInfo("MTLF"); // islem sonucunu merkeze bildirmek icin yollanacak sorgu
	
	// mesajlar...
	final String LOG_HEADER = "(Loading TL New Flow)";
	final String INTERRUPTED = "\n iSLEM SONLANDIRILDI !"; // iptal edildiginde gosterilecek mesaj
	final String GIVE_UP_MESSAGE = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
	final String NO_CONNECTION_WITH_HQ = "MERKEZLE BAGLANTI SAGLANAMADI !"; 
	final String NO_AUTH_IN_TIME = "TANIMLI SURE iCERiSiNDE\nCEVAP ALINAMADI !";
	final String NO_AUTH_FROM_HQ = "MERKEZDEN ONAY ALINAMADI !";
	final String EMPTY_ENTRY_ERROR = "ZORUNLU BiLGi OLDUGU iCiN\nGiRiS YAPILMALIDIR !";
	
	int errorCode = 0; 
	// 0 Default, karsiya Sorgu yollanmamis veya sorgudan sonra hicbir usulsuzluk gozlenmemis demektir.
	// 1 Timeout veya Merkezle Baglanti, Satis Yapilamaz
	// 2 Merkez ret mesaji, Satis Yapilamaz
	// 3 Operator/Urun bilgileri merkezden hatali gelmis, satis yapilamaz
	// 4 Iptal...
	// 5 Onay alinmis fakat POS uzerinde satis gerceklesmemis
	// 6 Onay alinmis ve POS uzerinde satis yapilmis
	// 7 Yanlis&Eksik mesaj Merkezden alindi, Satis Yapilamaz

	String processSituation = ""; // MERKEZDEN GELEN D parametresinin degeri...
	String cashierMessage = ""; // MERKEZDEN GELEN C parametresinin degeri..
	List<OperatorInfo> operators = new ArrayList<OperatorInfo>(); // MERKEZDEN GELEN K tagleri, listemiz
	List<ProductInfo> products = new ArrayList<ProductInfo>(); // MERKEZDEN GELEN A tagleri, listemiz
	List<String> slipInfo = new ArrayList<String>(); // MERKEZDEN GELEN P tagleri, listemiz

	class OperatorInfo {
		String id = ""; // operator kimligi
		String text = ""; // text bilgisi, diyalogda gozukecek veri
	}
	
	class ProductInfo {
		String barcode = ""; // barkod bilgisi
		String text = ""; // text bilgisi, diyalogda gozukecek veri
		int amount = 0; // urunun satis fiyati
		String id = ""; // urun kimligi
	}

	boolean sellProductTriggered = false; // Satis yapilmasi gerektiginde true set edilir, process tetiklenmesi icin
	boolean sellDone = false; // Satis yapildi, artik Consent ve ya Reject alma asamasina geciliyor...
	String gsmNumber = ""; // Telefon bilgisini burada tutuyoruz
	OperatorInfo chosenOperatorInfo = null; // Islem akisi icinde secilen Operatoru tutacak obje...
	ProductInfo chosenProductInfo = null; // Islem akisi icinde secilen urunu tutacak obje...
	
	// Final mesaji yollandiktan sonra degiskenleri burada sifirliyoruz...
	private void clearFields() {
		clearLCSVariables();
		sellProductTriggered = false;
		sellDone = false;
		gsmNumber = "";
		chosenOperatorInfo = null;
		chosenProductInfo = null;
	}
	
	// LCS'ten gelen mesaj verilerini iceren degiskenleri burada sifirliyoruz...
	private void clearLCSVariables() {
		errorCode = 0;
		processSituation = "";
		cashierMessage = ""; 
		operators = new ArrayList<OperatorInfo>();
		products = new ArrayList<ProductInfo>();
		slipInfo = new ArrayList<String>();
	}
	
	/**
	 * Runs operators, products, GSM entry and sale approval in order. It stops at the first
	 * failure and reports the outcome unless a sale was triggered. It always sets key 11 and
	 * returns 5, even after an exception.
	 */
	protected int startProcesses() { // template metodu ezdik ve icini doldurduk...
    	String methodName = LOG_HEADER + "startProcesses";
    	boolean hqErrors = false;
    	try {
    		LogMethodNameOnStart(methodName);
    		// Refuses to start in the middle of a transaction.
    		if (!didAnyProcessStart()) {
	    		// Display line 1 is saved here and restored on line 140.
	    		String temp = dspLine.toString();
	    		dspLine.init("TL YÜKLEME SORGULAMA").show(1);
				dspLine.init("İŞLEMİ BAŞLATILDI...").show(2);
    			if (sendRequest(queryForOperators)) {
					// An approved reply with no usable operator counts as an HQ error and becomes
					// code 3.
					if (operators.size() > 0) {
						if (showOperators()) {
							if (sendRequest(queryForProducts, operatorInfo())) {
								if (products.size() > 0) {
									if (showProducts()) {
										// GSM numarasi iki kez aldirilip karsilastiriliyor
										boolean gsmIsDone = false;
										String gsmNumber1 = "";
										String gsmNumber2 = "";
										// The second prompt appears only if the first returned
										// something. An empty return means escape or an exception
										// and ends the loop. Mismatched numbers ask for both
										// again.
										while ((gsmNumber1 = takeCommonInfos("GSM NUMARANIZI GİRİNİZ :\n( ÖRNEK: 5325551122 ) \n ", "Cep No :", 10)).length() > 0 && (gsmNumber2 = takeCommonInfos("GSM NUMARANIZI\n**TEKRAR** GiRiNiZ :\n( ÖRNEK: 5325551122 ) \n ", "Cep No :", 10)).length() > 0) {
											if (gsmNumber1.equals(gsmNumber2)) {
												gsmIsDone = true;
												break;
											} else {
												panel.clearLink("GİRİLEN GSM NUMARALARI\nBİRBİRİNDEN FARKLIDIR.\nTEKRAR GİRİŞ SAĞLAYINIZ !", 1);
											}
										}
										if (gsmIsDone) {
											gsmNumber = gsmNumber1;
											if (sendRequest(queryForSellingAuth, operatorInfo() + productInfo() + gsmInfo())) {
												// The sale itself runs later through checkAutoFlows,
												// so the final message is skipped below.
												sellProductTriggered = true; // Burada POS uzerinde urun satisi yaptirmak adina bir flag set ettik.
											}
										}
									}
								} else {
									hqErrors = true; // yani sorgudan ok geliyor, fakat gecerli urun gelmemis... Buna izin verilmemesi lazimgelir...
								}
							}
						}
					} else {
						hqErrors = true; // yani sorgudan ok geliyor, fakat gecerli operator gelmemis... Buna izin verilmemesi lazimgelir...
					}
				}
    			if (hqErrors) {
    				panel.clearLink("OPERATÖR / ÜRÜN BİLGİLERİ\nMERKEZDEN HATALI İLETİLDİ !", 1);
    				errorCode = 3;
    			}
    			if (!sellProductTriggered) {
    				sendRequest(queryForFinal); // final islemini yapacagiz...
    			}
				dspLine.init(temp).show(1);
				dspLine.init("").show(2);
    		}
    		LogMethodNameOnFinish(methodName);
    	} catch (Exception e) { LogMethodNameOnException(methodName, e); } 
		input.key = 11;
		return 5;
	}
	
	/**
	 * Runs in two steps. The first call after a triggered sale puts the barcode into input. The
	 * next call judges the sale by returnCode and the receipt amount.
	 */
	protected void checkAutoFlows(int returnCode) { // template metodu ezdik ve icini doldurduk...
		String methodName = LOG_HEADER + "checkAutoFlows";
		try {
			// burada satis gerekiyorsa flag kaldirilip, bizdeki input'un guncellenmesi...
			if (sellProductTriggered) {
				LogMethodNameOnStart(methodName + " Step1");
				sellProductTriggered = false;
				sellDone = true;
				input.reset(chosenProductInfo.barcode); // bu satis yapilmasi gerektigi anlamina geliyor...
				panel.innerVoice(13);
				LogMethodNameOnFinish(methodName + " Step1");
			} else if (sellDone) {
				LogMethodNameOnStart(methodName + " Step2");
				sellDone = false;
				ErrorLog("Yeni Yapi TL Yukleme Urun Satisi Yapildi mi : " + returnCode + ", Fis Tutari : " + tra.amt);
				// Counts as sold only when returnCode is 0 and the receipt amount is positive.
				// Otherwise code 5 is reported at once.
				if (returnCode == 0 && tra.amt > 0) {
					// urun satilmis...
					errorCode = 6;
					panel.innerVoice(25);
					panel.innerVoice(24);
				} else {
					// satis gerceklesmemis...
					errorCode = 5;
					// On success the final message waits for doFinalProcesses instead, so the
					// slips print first.
					sendRequest(queryForFinal); // final islemini yapacagiz...
				}
				LogMethodNameOnFinish(methodName + " Step2");
			}
		}
		catch (Exception e) { LogMethodNameOnException(methodName, e); }
	}

	protected void sellProduct() { // template metodu ezdik ve icini doldurduk...
		String methodName = LOG_HEADER + "sellProduct";
		try {
			LogMethodNameOnStart(methodName);
    		tra.mode = 1;
    		// Price comes from HQ and quantity is fixed at 1. An existing non-blank PLU text is
    		// kept.
    		plu.price = chosenProductInfo.amount;
    		plu.text = (plu.text.trim().length() > 0) ? plu.text : chosenProductInfo.text;
    		plu.qty = 1;
    		plu.link = 0;  
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception e) { LogMethodNameOnException(methodName, e); }			
	}
	
	/**
	 * Acts only on code 6. In mode 1 the code reported to HQ becomes 0 and the slips print. In any
	 * other mode 6 is reported.
	 */
	protected void doFinalProcesses() { // template metodu ezdik ve icini doldurduk...
		String methodName = LOG_HEADER + "doFinalProcesses";
		try {
			// satis yapilmissa fisler basilir ve sonuc merkeze bildirilir...
			if (errorCode == 6) {
				LogMethodNameOnStart(methodName);
				errorCode = (tra.mode == 1) ? 0 : errorCode;
				if (tra.mode == 1 && slipInfo.size() > 0) {
					printSlips(); // fisleri bas...
				}
				sendRequest(queryForFinal);
				LogMethodNameOnFinish(methodName);
			}
		}
		catch (Exception e) { LogMethodNameOnException(methodName, e); }			
	}
	
	/**
	 * Returns exactly inputLength characters, or "" on escape (code 4) or an exception. Keys other
	 * than 13 and 27, and rejected numeric input, re-show the dialog.
	 */
	private String takeCommonInfos(String screenMsg, String headMsg, int inputLength) {
		String methodName = "takeCommonInfos";
		String ret = "";
		try {
			LogMethodNameOnStart(methodName);
			// request icin input alirken kullanacagimiz diyaloglari gosteren template...
			while(true) {
				dspLine.init(headMsg).show(1);
				dspLine.init("").show(2);
				MsgDlg msgDlg = new MsgDlg(screenMsg + GIVE_UP_MESSAGE, headMsg);
				input.init(0, inputLength, inputLength, 0);
				msgDlg.show("");
				dspLine.init("").show(1);
				if (input.key == 27) {
					panel.clearLink(INTERRUPTED, 1);
					errorCode = 4;
					break;
				}
				if (input.key == 13) {
					if (GdTndrs.checkNumberIncludeDot()) {
						String value = input.pb.trim();
						ErrorLog(headMsg + " - Girilen Deger : " + value);
						if (value.length() == 0) {
							panel.clearLink(EMPTY_ENTRY_ERROR, 1);
							continue;
						} else if (value.length() == inputLength) {
							ret = value;
							break;
						} else {
							panel.clearLink("HATALI GiRiS YAPTINIZ !\n" + inputLength + " HANE OLACAK SEKiLDE GiRiS YAPINIZ !", 1);
						}
					}
				}
			}
			LogMethodNameOnFinish(methodName);
		}
		catch (Exception e) { LogMethodNameOnException(methodName, e); }
		return ret;
	}
	
	private boolean sendRequest(QueryInfo qi) {
		return sendRequest(qi, "");
	}
	
	// sorgularimizi yollayacagimiz metot
	private boolean sendRequest(QueryInfo qi, String message) {
		String methodName = "sendRequest";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			String prefix = "~";
			int count = 0;
			String header = qi.header;
			int tryAgainCount = qi.tryAgainCount;
			int timeout = qi.timeout;
			// A final message ignores the message argument and always sends K, A and G with D set
			// to errorCode.
			boolean finalMsg = header.endsWith("F"); 
			// F ile bitenler final mesaj olacak, sadece sonucu merkeze yollamak icin kullanilir...
			// bunlara cevap beklenmeyecektir...
			message = (finalMsg) ? operatorInfo() + productInfo() + gsmInfo() + situationInfo() : message;
			boolean aboutTimeout = false;
			while (true) {
				count++;
				// With tryAgainCount 1 the third pass gives up here, after one retry. The screen then says
				// no connection if the last send got no reply, and no answer in time if HQ kept
				// answering "2".
				if (count > tryAgainCount + 1) 
				{
					ErrorLog("Islem Tekrar Deneme Limiti Dolmustur, Hata Verilecek !");
					panel.clearLink(aboutTimeout ? NO_CONNECTION_WITH_HQ : NO_AUTH_IN_TIME, 1);
					errorCode = 1;
					break;
				}
				if (count > 1) {
					// ilk deneme degilse, timeout suresince bekliyoruz...
					try {
						// timeout is in seconds; 15 becomes 15000 ms.
						Thread.sleep(timeout * 1000); // milisaniyeye cevirdik...
					} catch(Exception e) { 
						ErrorLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
						ErrorLog(e);
					}
				}
				String data = header + prefix + storeInfo() + message + sequenceInfo();
				// sequenceInfo always ends with "~", so this never adds one here.
				data = (data.endsWith(prefix)) ? data : data + prefix; // sonunda prefix yoksa ekledik
				ErrorLog("[REQ] [" + header + "] : " + data);
         		tcpio.init(' ').push(data);
				// Reset on each send so the give-up message reflects only the last attempt.
				aboutTimeout = false;
				if (finalMsg) {
					// final ise yolladiktan sonra cevap beklemeden donuyoruz...
					ret = true;
					tcpio.Send();
					ErrorLog("[RES] [" + header + "] : Cevap Beklenmedi.");
					// Clearing here also resets errorCode and the choices, so the final message
					// must be built before this point, as it is on line 269.
					clearFields();
					break;
				} else {
					// A result below 1 is taken as no connection and retried.
					if (tcpio.SendReceive() < 1) 
					{
						ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
						aboutTimeout = true;
						continue;
					}
					tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
					ErrorLog("[RES] [" + header + "] : " + tcpio.pb);
					// A reply must echo the request header, otherwise it becomes code 7.
					if (!tcpio.pb.startsWith(header)) {
						ErrorLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !");
						panel.clearLink(NO_AUTH_FROM_HQ, 1);
						errorCode = 7;
						break;
					}
					parseResponse(header);
					if (processSituation.equals("0")) { // ONAY ALINMISSA..
						ret = true;
						break;
					} else
					{
						// "2" means approval is still pending and is retried after the timeout
						// sleep.
						if (processSituation.equals("2")) { // HENUZ MERKEZ ONAYI GELMEMISSE
							continue; // tekrar denenecek...
						} else 
						{
							// Any other value is a rejection. HQ's C text is shown if HQ sent one.
							String screenMsg = (cashierMessage.length() > 0) ? cashierMessage : "ONAY ALINAMADI !"; 
							panel.clearLink(screenMsg, 1); // kasiyere aciklayici bir ekran gosteriyoruz...
							errorCode = 2;
							break;
						}
					}
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch(Exception e) { LogMethodNameOnException(methodName, e); }
		return ret;
	}
	
	// merkezden gelen tcpio.pb verisini taglere gore parse ediyoruz...
	private void parseResponse(String header) {
		String methodName = "parseResponse";
		try {
			LogMethodNameOnStart(methodName);
			// Every parsed response starts from empty lists and errorCode 0, so the lists hold
			// only the latest reply.
			clearLCSVariables();
			String prefix = "~";
			String response[] = MigEFT.Split(tcpio.pb, prefix);
			for (int i = 0; i < response.length; i++) {
				String tag = "";
				try {
					// Empty tokens in tag position are skipped. Value tokens are taken as they
					// stand, even when empty.
					if (response[i] == null || (tag = response[i].trim()).length() == 0) {
						continue;
					}
					if (tag.equals("D")) {
						i++;
						processSituation = response[i].trim();
					} else if (tag.equals("C")) {
						i++;
						cashierMessage = response[i].trim();
					} else if (tag.equals("Q")) {
						i++;
						// A Q in any reply overwrites the stored sequence number used by the next
						// request.
						setSeqNumber(response[i].trim());
					} else if (header.equals(queryForOperators.header) && tag.equals("K")) {
						try {
							OperatorInfo oi = new OperatorInfo();
							i++;
							oi.id = response[i].trim();
							i++;
							oi.text = response[i].trim();
							if (oi.id.length() > 0 && oi.text.length() > 0) {
								operators.add(oi);
							}
						} catch(Exception e) { /* yanlis tag, probleme girilmeyecek... */ }
					} else if (header.equals(queryForProducts.header) && tag.equals("A")) {
						try {
							ProductInfo pi = new ProductInfo();
							i++;
							pi.barcode = response[i].trim();
							i++;
							pi.text = response[i].trim();
							i++;
							// A non-numeric amount drops this product. Tokens already consumed
							// stay consumed, so any that follow are read as tags.
							pi.amount = Integer.parseInt(response[i].trim());
							i++;
							pi.id = response[i].trim();
							if (pi.barcode.length() > 0 && pi.text.length() > 0 && pi.amount > 0 && pi.id.length() > 0) {
								if (checkProduct(pi)) {
									products.add(pi);
								}
							}
						} catch(Exception e) { /* yanlis tag, probleme girilmeyecek... */ }
					} else if (header.equals(queryForSellingAuth.header) && tag.equals("P")) {
						slipInfo.add(response[++i].trim());
					}
				} catch(Exception e) {
					/* yanlis parametreler, dikkate alinmayacak */
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch(Exception e) { LogMethodNameOnException(methodName, e); }
	}
	
	// magaza, kasa, kasiyer, islem numarasi ve tarih-saat bilgileri
	private String storeInfo() {
		String prefix = "~";
		// Date and time are joined with no "~" between them: 8 digits of 20000000 + ctl.date, then
		// 6 digits of ctl.time.
		return (editNum(ctl.sto_nbr, 4) + prefix + editKey(ctl.reg_nbr, 3) + prefix + editNum(ctl.ckr_nbr, 3) + prefix + editNum(ctl.tran, 4) + prefix + editNum(20000000 + ctl.date, 8) + editNum(ctl.time, 6) + prefix);
	}
	
	private String operatorInfo() {
		String prefix = "~";
		String message = "";
		if (chosenOperatorInfo != null) {
			message = "K" + prefix + chosenOperatorInfo.id + prefix + chosenOperatorInfo.text + prefix; 
		}
		return message;
	}
	
	private String productInfo() {
		String prefix = "~";
		String message = "";
		if (chosenProductInfo != null) {
			message = "A" + prefix + chosenProductInfo.barcode + prefix + 
							chosenProductInfo.text + prefix + 
							chosenProductInfo.amount + prefix + 
							chosenProductInfo.id + prefix; 
		}
		return message;
	}

	private String gsmInfo() {
		String prefix = "~";
		String message = "";
		if (gsmNumber.length() > 0) {
			message = "G" + prefix + gsmNumber + prefix; 
		}
		return message;
	}
	
	private String situationInfo() {
		String prefix = "~";
		return "D" + prefix + errorCode + prefix;
	}
	
	private String sequenceInfo() {
		String prefix = "~";
		return "Q" + prefix + getSeqNumber() + prefix;
	}
	
	// sira numarasi yoksa tarih + "0" ile baslatilir
	private String getSeqNumber() {
		String value = "";
		try {
			value = lSEQ.getSeqNo(SEQUENCE).trim();
			if (value.length() == 0) {
				String defaultSeqNo = ctl.date + "" + 0;
				lSEQ.setSeqNo(defaultSeqNo, SEQUENCE);
				value = lSEQ.getSeqNo(SEQUENCE).trim();
			}
		} catch(Exception e) { /* yanlis tag, probleme girilmeyecek... */ }
		return value;
	}
	
	private void setSeqNumber(String seqNo) {
		lSEQ.setSeqNo((seqNo == null) ? "" : seqNo.trim(), SEQUENCE);
	}
	
	/**
	 * Each entry is a 2-digit index plus text padded to 20. Out-of-range choices re-prompt. Escape
	 * returns false with code 4.
	 */
	private boolean showOperators() {
		String methodName = "showOperators";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			String menu_list = "";
			int count = 1;
			for (OperatorInfo oi : operators) {
				menu_list += FmtIo.editNum(count++, 2) + rightFill(oi.text, 20, ' ');
			}
			while (true) {
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				int choose = MigEFT.TR__DisplaySlg("OPERATÖR SEÇİMİ", "SEÇiMiNiZ", menu_list);
				if (input.key == 27) {
					panel.clearLink(INTERRUPTED, 1);
					errorCode = 4;
					break;
				}
				ErrorLog("Yapilan Secim : " + choose);
				if (choose >= 1 && choose <= operators.size()) {
					chosenOperatorInfo = operators.get(choose - 1);
					ret = true;
					break;
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch(Exception e) { LogMethodNameOnException(methodName, e); }
		return ret;
	}
	
	private boolean showProducts() {
		String methodName = "showProducts";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			String menu_list = "";
			int count = 1;
			for (ProductInfo pi : products) {
				menu_list += FmtIo.editNum(count++, 2) + rightFill(pi.text, 20, ' ');
			}
			while (true) {
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				int choose = MigEFT.TR__DisplaySlg("ÜRÜN SEÇİMİ", "SEÇiMiNiZ", menu_list);
				if (input.key == 27) {
					panel.clearLink(INTERRUPTED, 1);
					errorCode = 4;
					break;
				}
				ErrorLog("Yapilan Secim : " + choose);
				if (choose >= 1 && choose <= products.size()) {
					chosenProductInfo = products.get(choose - 1);
					ret = true;
					break;
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch(Exception e) { LogMethodNameOnException(methodName, e); }
		return ret;
	}

	// urun POS'ta "AD" tipinde tanimli bir PLU olarak bulunmali
	private boolean checkProduct(ProductInfo pi) {
		String methodName = "checkProduct";
		boolean ret = false;
		try {
			// src_plu fills the shared plu, so plu is emptied before and after the lookup.
			plu = new Itemdata();
			String barcode = leftFill(pi.barcode, 16, ' ');
			if (GdPrice.ean_special('P', barcode) == null) {
				if (GdPrice.src_plu(barcode) == 0) {
					if (plu.ptyp.equals("AD")) {
						ret = true;
					}
				}
			}
			plu = new Itemdata();
		} catch(Exception e) { LogMethodNameOnException(methodName, e); }
		return ret;
	}
	
	private void printSlips() {
		String methodName = "printSlips";
		try {
			LogMethodNameOnStart(methodName);
			for (String tempMessage : slipInfo) {
				if (tempMessage != null && tempMessage.trim().length() != 0) {
					prtLine.init("").type(3);
					// Splits each entry into 40-character lines; 95 characters gives 40, 40 and
					// 15. Each entry gets a blank line before and after.
					int count = (int) Math.ceil(tempMessage.length() / 40d);
					String lines[] = new String[count];
					for (int i = 0; i < count; i++) {
						if (i == count - 1) { 
							lines[i] = tempMessage.substring(i * 40, tempMessage.length());
						} else { 
							lines[i] = tempMessage.substring(i * 40, ((i + 1) * 40));
						}
					}
					for (int i = 0; i < lines.length; i++) {
						prtLine.init(lines[i]).type(3);
					}
					prtLine.init("").type(3);
				}
			}
			LogMethodNameOnFinish(methodName);
		} catch(Exception e) { LogMethodNameOnException(methodName, e); }
	}
	
	/**
	 * Returns true, and shows a message, when a void, catalog, open slip or pending tran file
	 * process exists.
	 */
	private boolean didAnyProcessStart() 
	{
		if (this.tr_tra_void != 0 || this.tr_tra_catalog != 0 || 
			tra.slip > 0 || 
			fpManager.CountTranFileProcessIsZero() == false) 
		{
			panel.clearLink("iSLEM ORTASINDA GiRiS YAPILAMAZ !", 1);
			return true;
		}
		return false;
	}
}
