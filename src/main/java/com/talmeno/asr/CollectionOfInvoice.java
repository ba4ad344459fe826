/*
 * Runs a cash bill-payment flow at the register. It takes an optional swiped card, then asks the
 * host for categories (MFT0), corporations (MFT1) and unpaid invoices (MFT2) as '~'-delimited
 * requests over tcpio, lets the cashier pick one, sends the payment request (MFT3) and posts
 * invoice plus commission into the transaction totals. Each step's request string extends the
 * previous one (CategoryRequest, then CorporationRequest, then InvoiceRequest), so a later step
 * always carries every earlier choice. Each request arms SendFinalMessage, and an MFTF message
 * carrying State is sent once when the flow fails or ends. ContinueInvoiceProcesses lets the next
 * StartProcesses skip the first steps and pay another invoice from ContinueInvoiceInfo.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class CollectionOfInvoice extends Basis{
	
	final int SPEC = 193;
	/**
	 * Active reports true only when tr_tra_catalog equals this value and ACTIVE is set.
	 */
	final int CATALOG_NO = 93;
	/**
	 * Slot index passed to lSEQ for every sequence number read or write in this class.
	 */
	final int SEQUENCE = 14;
	final String START_WARNING = "FATURA ODEME iSLEMiNiN iPTAL\nVE iADESi YOKTUR, DEVAM\nETMEK iSTiYOR MUSUNUZ ?";
	final String INTERRUPTED = "iSLEM SONLANDIRILDI !";
	final String GIVE_UP_MESSAGE = " \n ** iSLEMi SONLANDIRMAK iCiN\nSiSTEM CIKIS TUSUNA BASINIZ. **";
	final String TRY_AGAIN_MESSAGE = "BiR HATA ALINDI !\nLUTFEN TEKRAR DENEYiNiZ !";
	final String NOT_AUTHORIZED = "FATURA TAHSiLATI iSLEMi iCiN\nMERKEZDEN ONAY ALINAMADI !";
	final String NO_RESPONSE = "MERKEZLE BAGLANTI SAGLANAMADI !";
	final String NO_RESPONSE_TRY_AGAIN = "MERKEZDEN KURUM BiLGiLERi\nALINAMADI...\nLUTFEN TEKRAR DENEYiNiZ !";
	final String NO_CATEGORY = "KURUM KATEGORi BiLGiLERi\nALINAMADI...\nLUTFEN TEKRAR DENEYiNiZ !";
	final String NO_CORPORATION = "SECiLEN KATEGORiDE\nODENEBiLECEK KURUM BULUNAMADI !";
	final String NO_INVOICE = "BU ABONE NO\u2019YA AiT\nODENEMEMiS FATURA YOK...";
	final String COMMISSION_PRODUCT_SALE_ERROR = "KOMiSYON URUN BiLGiLERi\nEKSiK veya HATALIDIR...\nKOMiSYON FiSi DUZENLENMEYECEKTiR !";
	final String CONTINUE = "KALAN FATURALARDAN\nODEME YAPILACAK MI ?";	
	
	final String TAG = "THD93";
	
    /**
     * One category parsed from a K record; ParseLCSMessages keeps it only when Name is non-empty
     * and ID is at least 0.
     */
    class CategoryInfo {
        String Name="";
        int ID=0;
    } 
    /**
     * One unpaid invoice from a T record: Date is empty or six digits in ddMMyy order, Amount is
     * in hundredths (divided by 100.0 for display), ID is non-empty.
     */
    class InvoiceInfo {
        String Date="";
        int Amount=0;
        String ID="";
    }
    /**
     * One corporation from an F record; FirstQuery and SecondQuery are prompt texts shown by
     * TakeCommonInfos within their Min/Max length bounds, and value1/value2 hold what the cashier
     * typed. An empty SecondQuery means only one input is asked for.
     */
    class CorporationInfo {
        String Name="";
        int ID=0;
        String FirstQuery="";
        int FirstQueryMax=0;
        int FirstQueryMin=0;
        String SecondQuery="";
        int SecondQueryMax=0;
        int SecondQueryMin=0;
        String value1="";
        String value2="";
    }
    
	/**
	 * Stay null until chosen; SendFinalInfoMessage leaves out the section of any selection that is
	 * still null.
	 */
	CategoryInfo SelectedCatInfo;
	CorporationInfo SelectedCorpInfo;
	InvoiceInfo SelectedInvInfo;

	/**
	 * Empty when the card screen was skipped with an empty entry; when set it goes out as the M
	 * field of every request, passed through v2v if encrypted is true.
	 */
	String MoneyCardNumber = "";	
	String CategoryRequest = "";
	String CorporationRequest = "";
	String InvoiceRequest = "";
	/**
	 * Filled from the D field of the latest reply; CheckProcessSituation treats only "0" as
	 * approval.
	 */
	String ProcessSituation = "";
	String CashierMessage = "";
	String NameOnInvoice = "";
	String NameOnInvoiceRequest = "";
	/**
	 * AuthCode comes from the O field of each reply; AuthCodeRequest keeps the value from the
	 * first paid invoice and is sent back in the E section of continued payments.
	 */
	String AuthCode = "";
	String AuthCodeRequest = "";
	/**
	 * Amounts are in hundredths; FinishProcesses adds InvoiceAmount and CommissionAmount into
	 * tra.amt.
	 */
	int InvoiceAmount = 0;
	int CommissionAmount = 0;
	int BSMVAmount = 0;
	String SlipInfo = "";
    /**
     * "0" until a step fails; each failure path stores its own code here, and the code is reported
     * in the D field of MFTF.
     */
    String State = "0";
    
    /**
     * These Vector fields share their names with the inner classes; in an expression such as
     * CategoryInfo.size() Java resolves the name to the field, while in a declaration such as
     * CategoryInfo ci it resolves to the type.
     */
    Vector CategoryInfo = new Vector();
    Vector CorporationInfo = new Vector();
    Vector InvoiceInfo = new Vector();
    /**
     * Invoices still payable in this session, filled from InvoiceInfo on the first ChooseInvoice
     * pass; the paid entry is removed after each confirmation.
     */
    Vector ContinueInvoiceInfo = new Vector();
    
    /**
     * Filled by SetCusInfo and written back by SetCusInfoReverse, so continued payments can reuse
     * the same customer data.
     */
    CustomerInformation UseSameCusInfo = new CustomerInformation();
    	    
    boolean ContinueInvoiceProcesses = false;
    boolean MenuForwardActive = false;
    String CommissionBarcode ="";
    
    boolean ACTIVE = false;
    /**
     * Set by every CreateLCSMessages call and cleared after SendFinalInfoMessage, so the closing
     * MFTF goes out at most once per series of host exchanges.
     */
    boolean SendFinalMessage = false;
    boolean IDCUpdatedOneTime = false;
 
	/**
	 * Per-invoice fields are always reset. Session fields (card, category, corporation, auth code,
	 * remaining invoices, customer copy) are reset only when not continuing, so a continued run
	 * reuses the earlier choices.
	 */
	protected void ClearFields(){
		SelectedInvInfo=null;
		InvoiceRequest="";
		State="0";
		InvoiceAmount=0;
		SlipInfo="";
		IDCUpdatedOneTime=false;
	
		if(!ContinueInvoiceProcesses){
			MoneyCardNumber="";
			AuthCodeRequest = "";
			NameOnInvoiceRequest = "";
			SelectedCatInfo=null;
			SelectedCorpInfo=null;
			CategoryRequest="";
			CorporationRequest="";
		    ContinueInvoiceInfo.clear();
			UseSameCusInfo = new CustomerInformation();
		}
	}
    
    /**
     * Resets everything ParseLCSMessages can fill, so no value from an earlier reply carries into
     * the next one. H and B only overwrite when positive, so this reset is what leaves them at 0
     * when a reply lacks them.
     */
    private void ClearLCSVariables(){
        ProcessSituation = "";
    	CashierMessage = "";
    	NameOnInvoice = "";
    	AuthCode = "";
    	CommissionAmount = 0;
    	BSMVAmount = 0;
		SlipInfo = "";
		CategoryInfo.clear();
		InvoiceInfo.clear();
		CorporationInfo.clear();
    }
    
	protected boolean Active(){
		if (ACTIVE && tr_tra_catalog == CATALOG_NO) return true;
		else return false;
	}

	/**
	 * Reads slot SEQUENCE. If the slot is blank, it seeds it with ctl.date followed by "0" and
	 * reads it again; for example ctl.date 123 gives "1230". Any exception is swallowed and yields
	 * "" or the value read so far.
	 */
	protected String GetSeqNumber(){
		String value = "";
		try {
			value = lSEQ.getSeqNo(SEQUENCE).trim();
			if(value.length()==0) {
				String defaultSeqNo = ctl.date + "" + 0;
				lSEQ.setSeqNo(defaultSeqNo, SEQUENCE);
				value = lSEQ.getSeqNo(SEQUENCE).trim();
			}	
		} catch(Exception e){ }
		return value;
	}

	/**
	 * A null number is stored as an empty string.
	 */
	private void SetSeqNumber(String seqNo){
		lSEQ.setSeqNo(seqNo==null?"":seqNo.trim(), SEQUENCE);
	}

	/**
	 * Returns true once the payment is posted. On any failure it returns whether the abort
	 * succeeded instead.
	 */
	protected boolean StartProcesses(){
		String methodName = "StartProcesses";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			
			ACTIVE = true;
			// ACTIVE is set before clearing so Active() holds for the rest of the flow;
			// ClearFields keeps the session data when continuing.
			ClearFields();

			// Short-circuit order matters: a continued run skips FirstStep; otherwise card,
			// category, corporation and invoice queries must all succeed before the invoice menu.
			// The MFT3 request sends the full InvoiceRequest.
			if((ContinueInvoiceProcesses || FirstStep()) 
				&& ChooseInvoice()
				&& CreateLCSMessages(3, InvoiceRequest)) {
				// Passing true requires D to be "0" in the MFT3 reply before anything is posted.
				if(ParseLCSMessages(true)) {
					ret = true;
					FinishProcesses();
				} else {
					State = "7";
				}
			}
			
			LogMethodNameOnFinish(methodName);
		} catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		
		// Runs in its own try so the cleanup happens even when the first block threw.
		try {
			if(ret==false) {
				// Cleared before ClearFields so the session fields are wiped too. CommissionAmount
				// is zeroed before the final message because CreateStoreInfoMessage's
				// transaction-number adjustment depends on it.
				ContinueInvoiceProcesses = false;				
				CommissionAmount = 0;
				// Sent before ClearFields because it reads the selections and
				// NameOnInvoiceRequest, which ClearFields then wipes.
				SendFinalInfoMessage();
				ClearFields();
				GdTndrs temp = new GdTndrs();
				// An abortProcess result of 0 counts as success and routes the event to its
				// alternate next step.
				ret=(temp.abortProcess()==0);
				if(ret){
					event.nxt = event.alt;
				}	
			}
		} catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
	
	/**
	 * The warning dialog must return 2 (the accept choice, as in every three-option clearLink call
	 * here); any other answer shows INTERRUPTED and returns false.
	 */
	private boolean FirstStep(){
		String methodName = "FirstStep";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);	
			if(panel.clearLink(START_WARNING, 3, true, true, Color.green)==2) {
				if(	TakeMoneyCardNumber() 
					&& CategoryProcesses() 
					&& CorporationProcesses() 
					&& InvoiceProcesses()
				){
					ret = true;	
				}
			} else panel.clearLink(INTERRUPTED, 1);
			LogMethodNameOnFinish(methodName);			
		} catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

	/**
	 * Sends MFT0 with an empty body and checks D for approval. An empty category list sets State 4
	 * and an unapproved reply sets State 11; a failed exchange has already set State 9 inside
	 * CreateLCSMessages.
	 */
	private boolean CategoryProcesses(){
		String methodName = "CategoryProcesses";	
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			// The only call that passes increaseSeqNo as true.
			if(CreateLCSMessages(0, "", true)) {
				if(ParseLCSMessages(true)){
					if(CategoryInfo.size()>0){
						if(ChooseCategory()) ret = true;
					} else {
						panel.clearLink(NO_CATEGORY, 1);
						State = "4";
					}	
				} else {
					State = "11";
				}
			}		
			LogMethodNameOnFinish(methodName);
		} catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

    /**
     * Loops until a valid 1-based menu choice or key 27; an out-of-range choice just redisplays
     * the menu. Key 27 sets State 1 and returns false.
     */
    private boolean ChooseCategory(){
		String methodName = "ChooseCategory";
        boolean value = false;
        try {
        	LogMethodNameOnStart(methodName);
	        CategoryInfo ci;
	        Vector ChooseList = new Vector();
	        for(int i=0;i<CategoryInfo.size();i++){
	            ci=(CategoryInfo)CategoryInfo.elementAt(i);
	            ChooseList.add(ci.Name);
	        }
	        
	        while(true){
	            int ret = -1;
	            dspLine.init("").show(1);
	            dspLine.init("").show(2);
	            ret = MigEFT.DisplayAndChooseMenuScreen("Kategori : ", "SECiMiNiZ", ChooseList);
	            if(input.key==27) {
	            		panel.clearLink(INTERRUPTED, 1);
	                	State = "1";
	                	break;
	            }
	            ErrorLog("Secim : " + ret);
	            if(ret>=1 && ret<=ChooseList.size()){
	                // The menu index is 1-based and the list was built in the same order as the
	                // vector, so ret-1 picks the matching entry.
	                SelectedCatInfo=(CategoryInfo)(CategoryInfo.elementAt(ret-1));
	                SetCategoryRequest();
	                value = true;
	                break;
	            }
	        }
			LogMethodNameOnFinish(methodName);
			return value;
        } catch(Exception e){
            LogMethodNameOnException(methodName, e);
        }
		return value;
   }	
   
    /**
     * For example, Name "SU" and ID 7 give "K~SU~7~".
     */
    private void SetCategoryRequest(){
        String prefix = "~";
    	CategoryRequest = "K"+prefix+SelectedCatInfo.Name+prefix+SelectedCatInfo.ID+prefix;
    }
   
   	/**
   	 * Sends MFT1 and parses without the D check, so only the exchange and a non-empty corporation
   	 * list decide the result. An empty list sets State 5.
   	 */
   	private boolean CorporationProcesses(){
		String methodName = "CorporationProcesses";	
   		boolean ret = false;
   		try {
   			LogMethodNameOnStart(methodName);
			if(CreateLCSMessages(1, CategoryRequest) && ParseLCSMessages()){
				if(CorporationInfo.size()>0){
					if(ChooseCorporation()) ret = true;
				} else {
					panel.clearLink(NO_CORPORATION, 1);
					State = "5";
				}	
			}
			LogMethodNameOnFinish(methodName);
   		} catch(Exception e){
   			LogMethodNameOnException(methodName, e);
   		}
   		return ret;
	}

    /**
     * After a valid choice, asks for the first value and, only if SecondQuery is non-empty, the
     * second. A blank answer from TakeCommonInfos (key 27 there, State 2) leaves value false.
     */
    private boolean ChooseCorporation(){
		String methodName = "ChooseCorporation";
        boolean value = false;
        try {
        	LogMethodNameOnStart(methodName);
	        CorporationInfo ci;
	        Vector ChooseList = new Vector();
	        for(int i=0;i<CorporationInfo.size();i++){
	            ci=(CorporationInfo)CorporationInfo.elementAt(i);
	            ChooseList.add(ci.Name);
	        }
	        
	        while(true){
	            int ret = -1;
	            dspLine.init("").show(1);
	            dspLine.init("").show(2);
	            ret = MigEFT.DisplayAndChooseMenuScreen("Firma : ", "SECiMiNiZ", ChooseList);
	            if(input.key==27) {
	            		panel.clearLink(INTERRUPTED, 1);
	            		State = "2";
	                	break;
	            }
	            ErrorLog("Secim : " + ret);
	            if(ret>=1 && ret<=ChooseList.size()){
	                ci=(CorporationInfo)(CorporationInfo.elementAt(ret-1));
	                ci.value1 = TakeCommonInfos(ci.FirstQuery, ci.FirstQueryMin, ci.FirstQueryMax);
	                if (ci.value1.length()>0) {
	                    	if (ci.SecondQuery.length()>0 ) {
	                    			ci.value2 = TakeCommonInfos(ci.SecondQuery, ci.SecondQueryMin, ci.SecondQueryMax);
	                		    	if (ci.value2.length()>0) value = true;
	                    	} else value = true;
	                } 
	                if(value) {
	                    SelectedCorpInfo=ci;
	                    SetCorporationRequest();
	                }
	                // The loop ends after any valid choice, whether or not the inputs were given,
	                // so a cancelled input returns false rather than reopening the menu.
	                break;
	            }
	        }
			LogMethodNameOnFinish(methodName);
			return value;
        } catch(Exception e){
            LogMethodNameOnException(methodName, e);
        }
		return value;
   }	
   
    /**
     * Appends to CategoryRequest. For example, "K~SU~7~" with corporation "X", ID 12, value1 "123"
     * and empty value2 gives "K~SU~7~F~X~12~123~~"; the empty value still emits its delimiter,
     * keeping the field positions fixed.
     */
    private void SetCorporationRequest(){
        String prefix = "~";
    	CorporationRequest = CategoryRequest + "F"+prefix+SelectedCorpInfo.Name+prefix+SelectedCorpInfo.ID+prefix
    										+SelectedCorpInfo.value1+prefix+SelectedCorpInfo.value2+prefix;
    }
   	/**
   	 * Sends MFT2 and needs at least one invoice, otherwise State 6.
   	 */
   	private boolean InvoiceProcesses(){
		String methodName = "InvoiceProcesses";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			if(CreateLCSMessages(2, CorporationRequest) && ParseLCSMessages()){
				if(InvoiceInfo.size()>0){
					// Copied now because the next CreateLCSMessages clears NameOnInvoice, while
					// the invoice menu title and later requests still need the name.
					NameOnInvoiceRequest = NameOnInvoice;
					ret = true;
				} else {
					panel.clearLink(NO_INVOICE, 1);
					State = "6";
				}	
			}
			LogMethodNameOnFinish(methodName);
		} catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}
	
    /**
     * The first pass copies the parsed invoices into ContinueInvoiceInfo by reference. A continued
     * pass uses what is left from the earlier run, since the intervening requests have cleared
     * InvoiceInfo.
     */
    private boolean ChooseInvoice(){
		String methodName = "ChooseInvoice";
		boolean value = false;
		try {
			LogMethodNameOnStart(methodName);
            if(!ContinueInvoiceProcesses){
                InvoiceInfo ii;
                for(int i=0;i<InvoiceInfo.size();i++){
                		ii=(InvoiceInfo)InvoiceInfo.elementAt(i);
                    ContinueInvoiceInfo.add(ii);
                }
            }
            InvoiceInfo ii;
            Vector ChooseList = new Vector();
            for(int i=0;i<ContinueInvoiceInfo.size();i++){
                ii=(InvoiceInfo)ContinueInvoiceInfo.elementAt(i);
                // A ddMMyy date is shown as dd/MM/20yy; an empty date becomes 12 spaces so the
                // amount column stays aligned.
                String Date = (ii.Date.length()==0)?leftFill("",12,' '):
                					ii.Date.substring(0,2)+
					        		"/"+
					        		ii.Date.substring(2,4)+
					        		"/20"+
					        		ii.Date.substring(4,6);
            		// Amount 12345 becomes the string "123.45" before formatting, and the dot in
            		// the result is then replaced with a comma.
            		String Amount 	= GdRegis.checkValueAndFormat(ii.Amount/100.0 +"",'.').replace('.',',');
                ChooseList.add(Date + "   -   " + Amount + " TL");
            }
            
            while(true){
                int ret = -1;
                dspLine.init("").show(1);
                dspLine.init("").show(2);
                // The name taken from the MFT2 reply is centred in 19 characters as the menu
                // title.
                ret = MigEFT.DisplayAndChooseMenuScreen(center(NameOnInvoiceRequest, 19, ' '), "FATURA SECiMi", ChooseList);
                if(input.key==27) {
                		panel.clearLink(INTERRUPTED, 1);
						State = "3";
                		break;
                }	
                ErrorLog("Secim : " + ret);
                if(ret>=1 && ret<=ChooseList.size()){
                    ii = (InvoiceInfo)(ContinueInvoiceInfo.elementAt(ret-1));
              		String Amount 	= GdRegis.checkValueAndFormat(ii.Amount/100.0 +"",'.').replace('.',',');
                    // Declining this confirmation returns to the invoice menu rather than leaving.
                    int ret2 = panel.clearLink("BU iSLEM iCiN "	+ Amount + " TL\n"
                    										+ "FATURA TUTARI NAKiT TAHSiL EDiLECEKTiR.\n"
                    										+ "ONAYLIYOR MUSUNUZ ?",
                    										3, true, true, Color.green);
                    if(ret2==2) {
                        InvoiceAmount = ii.Amount;
                        SelectedInvInfo = ii;
                        SetInvoiceRequest();
                        // The paid invoice is removed so a continued run offers only the rest;
                        // ret-1 is still valid because the list was built from this vector.
                        ContinueInvoiceInfo.remove(ret-1);
                        value = true;
                        break;
                    }
                }
            }
            LogMethodNameOnFinish(methodName);
            return value;
		} catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}
		return value;
   }	

    /**
     * Appends the A, T and E sections to CorporationRequest. E is "1" followed by AuthCodeRequest
     * when continuing; otherwise it is "0" with an empty value, which keeps the trailing
     * delimiter.
     */
    private void SetInvoiceRequest(){
        String prefix = "~";
    	InvoiceRequest = CorporationRequest + "A"+prefix+NameOnInvoiceRequest+prefix
    									 	 + "T"+prefix+SelectedInvInfo.Date+prefix+SelectedInvInfo.Amount+prefix+SelectedInvInfo.ID+prefix
									     	 + "E"+prefix+(ContinueInvoiceProcesses?"1":"0")+prefix
									     	 + (ContinueInvoiceProcesses?AuthCodeRequest:"")+prefix;
    }
    
    /**
     * Repeats until an accepted entry or key 27 (returns false). Key 13 accepts only an empty
     * entry, so a typed number is rejected and a swipe is asked for. The other two key codes need
     * exactly 16 characters.
     */
    private boolean TakeMoneyCardNumber(){
        String methodName = "TakeMoneyCardNumber";
        boolean ret = false;
        try {
        		LogMethodNameOnStart(methodName);
            while (true) {
                int maxInputLength = 16;
                MsgDlg msgDlg = new MsgDlg(
                        		"MONEY CLUB KARTINIZ MEVCUT İSE\n KARTINIZI OKUTUNUZ : \n \n ** MÜŞTERİ KARTI YOK İSE\nGİRİŞ TUŞU İLE BOŞ GEÇİNİZ **  "
                                + GIVE_UP_MESSAGE, "Kart No :");
                input.init(0, maxInputLength, maxInputLength, 0);
                dspLine.init("MONEY CARD NO :").show(1);
                msgDlg.block = false;
                msgDlg.show("");
                dspLine.init("").show(1);
                if(input.key==27){
		        		panel.clearLink(INTERRUPTED, 1);					
					break;
                } else if(input.key==13||input.key==19789||input.key==20303){
					// When this check fails, the loop shows the prompt again without a message.
					if(GdTndrs.checkNumberIncludeDot()){
						String CardNumber = input.pb.trim();
						if(input.key==13) {
							if(CardNumber.length()!=0){
								panel.clearLink("GiRiS HATALI !" + 
									"\nKARTINIZI MANYETiK OKUYUCUDAN OKUTUNUZ !", 1);
								continue;
							} else {
								ErrorLog("Kart No Ekrani Bos Gecildi...");
							}
						}	
						else {
							if(CardNumber.length()!=maxInputLength){
								panel.clearLink ("KART NUMARASI " + maxInputLength + " HANE OLMALIDIR !", 1);
								continue;	
							} else {
                    				MoneyCardNumber = (encrypted) ? v2v(CardNumber) : CardNumber;
                    				// Keeps the first six and last four digits for the log and
                    				// stars out the middle six.
                    				CardNumber = CardNumber.substring(0,6)+"******"+CardNumber.substring(12,16);
								ErrorLog("Girilen Kart Numarasi : " + CardNumber);
								// Pauses 1.5 seconds before returning true.
								Thread.sleep(1500);
							}
						}
						ret = true;
						break;		
					}
				}    
			} /* end of while */	
			LogMethodNameOnFinish(methodName);
		} catch(Exception e) {
			LogMethodNameOnException(methodName, e);
			panel.clearLink (TRY_AGAIN_MESSAGE, 1);
		}
        return ret;
    }
	
	private boolean CreateLCSMessages(int index, String message){
		return CreateLCSMessages(index, message, false);	
	}
	
	/**
	 * Arms SendFinalMessage and clears parse state before building the request. The tag is "MFT"
	 * plus the index in upper-case hex, so index 2 gives MFT2. Format: tag~store
	 * fields~Q~seq~S~pers~[M~card~]message.
	 */
	private boolean CreateLCSMessages(int index, String message, boolean increaseSeqNo){
		String methodName = "CreateLCSMessages";
		boolean ret = false;
		SendFinalMessage = true;
		ClearLCSVariables();
		try {
			LogMethodNameOnStart(methodName);
	        String prefix = "~";
			String tag = "MFT"+Integer.toHexString(index).toUpperCase();
			String data = tag + prefix +
					CreateStoreInfoMessage() + 
					"Q" + prefix +
					GetSeqNumber() + prefix;
			// Reads the cashier record first so lCTL.pers is current when the request is built.
			lCTL.read(ctl.ckr, -1);					
			data += "S" + prefix +
					lCTL.pers + prefix +
					CreateCardNumberInfoMessage() +
					message;
			ErrorLog("[REQ] [" + tag + "] : " + MaskCardNumber(data, prefix));

	        tcpio.init(' ').push(data);
	        // Success needs a reply whose text starts with the same tag; it is passed through
	        // reverse_tr_cusdisplay before parsing. Otherwise State 9 is set, and index 2 gets its
	        // own retry message.
	        if(tcpio.SendReceive() >= 1 && tcpio.pb.startsWith(tag)) {
				tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb);
				ErrorLog("[RES] [" + tag + "] : " + tcpio.pb);
				ret = true;
			} else {
				panel.clearLink( index==2 ? NO_RESPONSE_TRY_AGAIN
										  : NO_RESPONSE, 1);
				State = "9";							  						
			} 
			LogMethodNameOnFinish(methodName);
		} catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}
		return ret;
	}

    /**
     * Splits on the prefix and rebuilds the text with null tokens dropped. After an "M" token, a
     * 16-character next token is replaced by its masked form and skipped. On any exception the
     * text built so far is returned.
     */
    private String MaskCardNumber(String data, String prefix){
        String log = "";
        try {
        		String[] request = MigEFT.Split(data, prefix);
        		for(int i=0;i<request.length;i++){
        			if (request[i]!=null){
	        			log+=request[i]+prefix;
	        			if(request[i].equals("M")){
	        				String cardNumber = request[i+1].trim();
	        				if(cardNumber.length()==16){
	        					log += (cardNumber.substring(0,6)+"******"+cardNumber.substring(12,16))+prefix;
	        					i++;	
	        				}
	        			}
        			}
        		}	
        } catch(Exception e){ }
        return log;
    }

	private String CreateStoreInfoMessage(){
		// Subtracts one from ctl.tran when the transaction has an amount, zero balance and a
		// commission; a result of 0 is sent as 9999. For example, ctl.tran 1 under that condition
		// yields 9999.
		int value = ctl.tran - ((tra.amt > 0 && tra.bal == 0 && CommissionAmount > 0) ? 1 : 0);
		value = (value==0) ? 9999 : value;
        String prefix = "~";
		return editNum(ctl.sto_nbr, 4) + prefix + 
				editKey(ctl.reg_nbr, 3) + prefix + 
				editNum(ctl.ckr_nbr, 4) + prefix +
				editNum(value, 4) + prefix +	
				editNum(20000000 + ctl.date, 8) + 
				editNum(ctl.time, 6) + prefix;
	}
	
    private String CreateCardNumberInfoMessage(){
        String prefix = "~";
        // The M section is left out entirely when no card was read.
        return MoneyCardNumber.length()>0 ? "M" + prefix + MoneyCardNumber + prefix : "";
    }

	/**
	 * Any D value other than "0", including an empty one when the reply had no D field, fails. It
	 * shows the host's C text, or NOT_AUTHORIZED when C was empty.
	 */
	private boolean CheckProcessSituation(){
		String methodName = "CheckProcessSituation";
		boolean ret = true;
		LogMethodNameOnStart(methodName);
		if(!ProcessSituation.equals("0")){
			if(CashierMessage.length()==0) CashierMessage = NOT_AUTHORIZED;
			panel.clearLink(CashierMessage, 1);
			ret = false;
		}
		LogMethodNameOnFinish(methodName);
		return ret;
	}

	private boolean ParseLCSMessages(){
		return ParseLCSMessages(false);
	}
   
	/**
	 * Without the situation check the result starts as true and stays true even if parsing throws;
	 * with it, the result is true only if CheckProcessSituation passes. Each letter tag is
	 * followed by its values, which are consumed by ++i.
	 */
	private boolean ParseLCSMessages(boolean controlSituation){
        String methodName = "ParseLCSMessages";
        boolean ret = !controlSituation;
        try {
            LogMethodNameOnStart(methodName);
            String prefix = "~";
            String response[] = MigEFT.Split(tcpio.pb, prefix);
            for (int i=0; i<response.length; i++){
                // A per-token try logs a bad token and moves on; the inner tries around K, T, F, H
                // and B drop a malformed record silently, leaving i wherever it had advanced.
                try {
                    String tag = "";
                    if (response[i] != null) {
                                tag = response[i].trim();	
                        if(tag.length()==0) { continue ; } 
                        // A Q value replaces the stored sequence number, so the next request
                        // carries the host's sequence.
                        if(tag.equals("D")) { ProcessSituation = response[++i].trim(); }
                   else if(tag.equals("Q")) { SetSeqNumber(response[++i].trim()); }
                   else if(tag.equals("C")) { CashierMessage = response[++i].trim(); }
                   else if(tag.equals("A")) { NameOnInvoice = response[++i].trim(); }
                   else if(tag.equals("O")) { AuthCode = response[++i].trim(); }
                   else if(tag.equals("H")) { try { int value = Integer.parseInt(response[++i].trim()); if(value>0)CommissionAmount = value; } catch(Exception e){ } }
                   else if(tag.equals("B")) { try { int value = Integer.parseInt(response[++i].trim()); if(value>0)BSMVAmount = value; } catch(Exception e){ } }
                   else if(tag.equals("P")) { SlipInfo = response[++i].trim(); }
                   else if(tag.equals("K")) { 
                   		try { 
                            	CategoryInfo ci =  new CategoryInfo();
                           	ci.Name = response[++i].trim(); 
                           	ci.ID = Integer.parseInt(response[++i].trim());
                           	if(ci.Name.length()>0 && ci.ID>=0) CategoryInfo.add(ci);
                   		} catch(Exception e){ }
                   }   
                   else if(tag.equals("T")){
                   		try {
                            	InvoiceInfo ii =  new InvoiceInfo();
                           	ii.Date = response[++i].trim();
                           	// The break makes the body run at most once, so this works as an if:
                           	// only an empty date or a valid six-digit ddMMyy date reads amount and
                           	// ID. Otherwise those tokens are read as tags in later iterations.
                           	while(ii.Date.length()==0||(ii.Date.length()==6&&IsDateValid(ii.Date))) {
                               		ii.Amount = Integer.parseInt(response[++i].trim());
                            	ii.ID = response[++i].trim();
                               	// Needs an amount above 0 and a non-empty ID.
                               	if(ii.Amount>0&&ii.ID.length()>0) InvoiceInfo.add(ii);
                               	break;
                        		}
                   		} catch(Exception e){ }
                   }
                   else if(tag.equals("F")){
                   		try{ 
	                    		CorporationInfo ci =  new CorporationInfo();
	                    		ci.Name = response[++i].trim();
	                    		ci.ID = Integer.parseInt(response[++i].trim());
	                    		ci.FirstQuery = response[++i].trim();
	                    		ci.FirstQueryMin = Integer.parseInt(response[++i].trim());
	                    		ci.FirstQueryMax = Integer.parseInt(response[++i].trim());
	                    		ci.SecondQuery = response[++i].trim();
	                    		// Second min and max are present only when SecondQuery is
	                    		// non-empty, so an F record carries six or eight values.
	                    		if(ci.SecondQuery.length()>0) {
	                    			ci.SecondQueryMin = Integer.parseInt(response[++i].trim());
	                    			ci.SecondQueryMax = Integer.parseInt(response[++i].trim());
	                    		}
	                    		// Requires name, ID of 0 or more, a first prompt with 0 < min <=
	                    		// max, and either no second prompt or a second with the same
	                    		// bounds rule.
	                    		if(	ci.Name.length()>0 &&
	                    			ci.ID>=0 && 
	                    			ci.FirstQuery.length()>0 &&
	                    			ci.FirstQueryMin>0 && 
	                    			ci.FirstQueryMax>0 && 
	                    			ci.FirstQueryMin<=ci.FirstQueryMax && 
	                    			((ci.SecondQuery.length()==0)||
	                    			(ci.SecondQueryMin>0 && ci.SecondQueryMax>0 && ci.SecondQueryMin<=ci.SecondQueryMax))
	                    			) {
	                    				CorporationInfo.add(ci);
	                    		}
	                   } catch(Exception e){}
                   }
                }
                } catch(Exception e){
                    LogMethodNameOnException(methodName, e);
                }
            }
            if(controlSituation&&CheckProcessSituation()) ret = true;
            LogMethodNameOnFinish(methodName);
        } catch(Exception e){
            LogMethodNameOnException(methodName, e);
        }	
        return ret;
    }
	
	/**
	 * parseLong rejects letters; non-lenient ddMMyy parsing rejects impossible dates such as day
	 * 32 or month 13 instead of rolling them over.
	 */
	private static boolean IsDateValid(String date) {
		String dateFormat = "ddMMyy";
		try {
			Long.parseLong(date);
			DateFormat df = new SimpleDateFormat(dateFormat);
			df.setLenient(false);
			df.parse(date);
			return true;
		} catch(Exception e){
			return false;
		}
	}

    /**
     * Repeats until a valid entry. Key 27 returns "" with State 2; key 13 with an empty entry or
     * any other key re-prompts. Input is capped at inputMaxLength, and a length outside min..max
     * shows both bounds before re-prompting.
     */
    private String TakeCommonInfos(String screenMsg, int inputMinLength, int inputMaxLength){
		String methodName = "TakeCommonInfos";
		String ret = "";
		try {
			LogMethodNameOnStart(methodName);
	        while (true) {
	            dspLine.init("").show(1);
	            dspLine.init("").show(2);
	            AlphaNumericDlg msgDlg = new AlphaNumericDlg("\n" + screenMsg + "\n\n" + GIVE_UP_MESSAGE, "Bilgi Girisi : ");
	            input.init(0, inputMaxLength, inputMaxLength, 0);
	            msgDlg.show("");
	            if(input.key==27){
					panel.clearLink(INTERRUPTED, 1);
					State = "2";
					break;
				} else if(input.key==13) {
					String value = input.pb.trim();
					ErrorLog("Girilen Deger : " + value);
					if(value.length()==0) {
						continue;
					} else if(inputMinLength<=value.length() && value.length()<=inputMaxLength){
						ret = value;
						break;
					} else {
						panel.clearLink(
							"HATALI GiRiS YAPTINIZ !" + "\n" +
							"MiN : " + inputMinLength + " / MAX : " + inputMaxLength + " HANE" + "\n" + 
							"OLACAK SEKiLDE GiRiS YAPINIZ !", 1);
					}
				} 
			} /* end of while */			
			LogMethodNameOnFinish(methodName);
			return ret;
		} catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}	
		return ret;
	}
	
	/**
	 * Posts the approved invoice. The card goes to customer and transaction, and tra.mode 1 is
	 * what DoFinalProcesses checks to print the slip. flag_aratop_kont is set here, and
	 * DoFinalProcesses returns early unless it is set.
	 */
	private void FinishProcesses(){
		String methodName = "FinishProcesses";
		try {
			LogMethodNameOnStart(methodName);
	        if(MoneyCardNumber.length()>0){ cus.number = tra.number = MoneyCardNumber; }
	        // Only the first invoice's auth code is kept; continued payments send it back via the
	        // E section.
	        if(!ContinueInvoiceProcesses) AuthCodeRequest = AuthCode;
	   		tra.mode = 1;
	   		flag_kasi = true;
	   		flag_aratop_kont = true;
	        plu = new Itemdata();
        		// The commission is charged only if the commission product checks out; otherwise
        		// plu is reset and CommissionAmount zeroed, so the totals exclude it.
        		if(CommissionAmount > 0) {
        			if(CheckCommissionProduct()) {
					plu.price = CommissionAmount; 
	    			String Commission = GdRegis.checkValueAndFormat(CommissionAmount/100.0 + "",'.').replace('.',',');
	    			panel.clearLink("BU iSLEM SONUNDA " + Commission + " TL\n" + "HiZMET BEDELi ALINACAKTIR !", 1);
				} else {
					plu = new Itemdata(); 
					CommissionAmount = 0;
				}
			}
			GdTndrs.showInvoiceServiceChargeMessage(InvoiceAmount, CommissionAmount);
   			// For example, invoice 5000 plus commission 150 gives tra.amt and tra.bal of 5150.
   			tra.amt = tra.bal = InvoiceAmount + CommissionAmount;
	   		dspLine.init(Mnemo.getText(24)).upto(20, editMoney(0, tra.amt)).show(2);
	   		cusLine.init(tnd[0].symbol).upto(20, editMoney(0, tra.amt)).show(0);
			LogMethodNameOnFinish(methodName);
		} catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}	
	}
	
	/**
	 * Empty CommissionBarcode returns false without a message. Otherwise the barcode is
	 * left-filled to 16 characters and passes only when ean_special returns null, src_plu returns
	 * 0 and plu.ptyp is "AD".
	 */
	private boolean CheckCommissionProduct(){
		String methodName = "CheckCommissionProduct";
		boolean ret = false;
		try {
			LogMethodNameOnStart(methodName);
			if(CommissionBarcode.length()>0) {
				String barcode = leftFill(CommissionBarcode,16,' ');
				if (GdPrice.ean_special('P', barcode) == null) {
					if (GdPrice.src_plu(barcode) == 0) {
						if (plu.ptyp.equals("AD")) ret = true;
					}
				}	
				if(!ret) panel.clearLink(COMMISSION_PRODUCT_SALE_ERROR, 1);
			}	
			LogMethodNameOnFinish(methodName);
		} catch(Exception e){
			LogMethodNameOnException(methodName, e);
		}	
		return ret;
    }	
	
	/**
	 * Sends MFTF without waiting for a reply. Category, corporation and invoice sections are built
	 * from the current selections and left out when null, and D carries State.
	 */
	private void SendFinalInfoMessage(){
		if(!SendFinalMessage) return;
		String methodName = "SendFinalInfoMessage";
		
		try {
			LogMethodNameOnStart(methodName);
	        String prefix = "~";

	        String name = "A"+prefix+NameOnInvoiceRequest+prefix;
	        String cat =  (SelectedCatInfo==null) ? "" : "K"+prefix+SelectedCatInfo.Name+prefix+SelectedCatInfo.ID+prefix;
	        String corp = (SelectedCorpInfo==null) ? "" : "F"+prefix+SelectedCorpInfo.Name+prefix+SelectedCorpInfo.ID+prefix
	        															+SelectedCorpInfo.value1+prefix+SelectedCorpInfo.value2+prefix;
	    		String inv = (SelectedInvInfo==null) ? "" : "T"+prefix+SelectedInvInfo.Date+prefix
	    							 								 +SelectedInvInfo.Amount+prefix
	    							 								 +SelectedInvInfo.ID+prefix;
	    		String situation = "D"+prefix+State+prefix;
	    		
			String tag = "MFTF";
			lCTL.read(ctl.ckr, -1);					
			String data = tag + prefix +
							CreateStoreInfoMessage() +
							"Q" + prefix +
							GetSeqNumber() + prefix +
							"S" + prefix +
							lCTL.pers + prefix +
							CreateCardNumberInfoMessage();
			data+=name+cat+corp+inv+situation;
			ErrorLog("[REQ] [" + tag + "] : " + MaskCardNumber(data, prefix));
	        tcpio.init(' ').push(data);
	        tcpio.Send(); /* No need to receive response here */
			ErrorLog("[RES] [" + tag + "] : Cevap Beklenmedi.");
			LogMethodNameOnFinish(methodName);
		} catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}	
		// Cleared even after an exception, so the message is never attempted twice for the same
		// series.
		SendFinalMessage = false;
	}
	
    /**
     * Clears the continue flag first, so it stays set only if the cashier accepts CONTINUE below.
     * Returns early unless FinishProcesses ran.
     */
    protected void DoFinalProcesses(){
		String methodName = "DoFinalProcesses";
		try {
			ContinueInvoiceProcesses = false;
			if(!flag_aratop_kont) return;
			LogMethodNameOnStart(methodName);
			// Mode 1 means the payment was posted, so the slip is printed and, if invoices remain,
			// the cashier is asked to continue. Any other mode sets State 10.
			if(tra.mode == 1) {
				PrintSlipDocuments();
    				if(ContinueInvoiceInfo.size()>0 && 
        					panel.clearLink(CONTINUE, 3, true, true, Color.green)==2) {
            			ContinueInvoiceProcesses = true;
        			}
			} else {
				panel.clearLink(INTERRUPTED, 1);
				State = "10";
			}
			SendFinalInfoMessage();
			LogMethodNameOnFinish(methodName);
		} catch(Exception e) {
			LogMethodNameOnException(methodName, e);
		}	
    }
    
    /**
     * Fills input as if "09" were typed and confirmed with key 13.
     */
    protected void SetNewInputValues() {
        String methodName = "SetNewInputValues";
        try {
        		LogMethodNameOnStart(methodName);
            input.pb = "09";
            input.num = input.pb.length();
            input.key = 13;
            LogMethodNameOnFinish(methodName);
        } catch(Exception e) {
            LogMethodNameOnException(methodName, e);
        }
    }

    /**
     * Copies each field from customerInformation into the saved copy; SetCusInfoReverse copies
     * them back.
     */
    protected void SetCusInfo(){
        String methodName = "SetCusInfo";
        try {
        		LogMethodNameOnStart(methodName);
			UseSameCusInfo.name_1 = customerInformation.name_1;
			UseSameCusInfo.name_2 = customerInformation.name_2;
			UseSameCusInfo.name_3 = customerInformation.name_3;
			UseSameCusInfo.name_4 = customerInformation.name_4;
			UseSameCusInfo.address_1 = customerInformation.address_1;
			UseSameCusInfo.address_2 = customerInformation.address_2;
			UseSameCusInfo.address_3 = customerInformation.address_3;
			UseSameCusInfo.address_4 = customerInformation.address_4;
			UseSameCusInfo.address_5 = customerInformation.address_5;
			UseSameCusInfo.tax = customerInformation.tax;
			UseSameCusInfo.taxNumber = customerInformation.taxNumber;	
			LogMethodNameOnFinish(methodName);
        } catch(Exception e) {
            LogMethodNameOnException(methodName, e);
        }
    }

	protected void SetCusInfoReverse(){
	        String methodName = "SetCusInfoReverse";
	        try {
	        		LogMethodNameOnStart(methodName);
		        	customerInformation.name_1 = UseSameCusInfo.name_1;
				customerInformation.name_2 = UseSameCusInfo.name_2;
				customerInformation.name_3 = UseSameCusInfo.name_3;
				customerInformation.name_4 = UseSameCusInfo.name_4;
				customerInformation.address_1 = UseSameCusInfo.address_1;
				customerInformation.address_2 = UseSameCusInfo.address_2;
				customerInformation.address_3 = UseSameCusInfo.address_3;
				customerInformation.address_4 = UseSameCusInfo.address_4;
				customerInformation.address_5 = UseSameCusInfo.address_5;
				customerInformation.tax = UseSameCusInfo.tax;
				customerInformation.taxNumber = UseSameCusInfo.taxNumber;
				LogMethodNameOnFinish(methodName);
	        } catch(Exception e) {
	            LogMethodNameOnException(methodName, e);
	        }
	}	
	
    /**
     * Runs once per invoice, since ClearFields resets the flag. It writes three 'y' records,
     * setting itm.text before each and restoring it afterwards. The flag is set even after an
     * exception, so a failed write is not retried.
     */
    protected void UpdateIDC()  {
        if(IDCUpdatedOneTime) return;
        String methodName = "UpdateIDC";
        String temp = itm.text;
        try {
        		LogMethodNameOnStart(methodName);

            // Corporation ID left-filled to 8 and category ID to 9, joined by a colon.
            itm.text =  leftFill(SelectedCorpInfo.ID + "",8,' ')+":"+
            				leftFill(SelectedCatInfo.ID + "",9,' ');
            Itmdc.IDC_write('y', 9, 1, SelectedCorpInfo.value1, 0, 0L);
            itm.text = leftFill(AuthCode,18,' ');
            Itmdc.IDC_write('y', 9, 2, SelectedCorpInfo.value2, 0, 0L);
            itm.text = leftFill(SelectedInvInfo.ID,18,' ');
            String date = SelectedInvInfo.Date;
            // ddMMyy becomes dd/MM/yy, or 8 spaces when the date is empty.
            date = (date.length()==0)?leftFill("", 8, ' '):
				date.substring(0,2)+"/"+
				date.substring(2,4)+"/"+
				date.substring(4,6);
            Itmdc.IDC_write('y', 9, 3, date, 0, 0L);
            
            LogMethodNameOnFinish(methodName);
        } catch(Exception e) {
            LogMethodNameOnException(methodName, e);
        }	
        itm.text = temp;
        IDCUpdatedOneTime = true;
    }
    
    /**
     * The blank line and reference line are always booked; the rest returns early when SlipInfo is
     * empty.
     */
    private void PrintSlipDocuments(){
    		String methodName = "PrintSlipDocuments";
    		try{
    	        prtLine.init("").book(3);
    	        prtLine.init("Referans Id : " + AuthCode).book(3);
    			if(SlipInfo.length()==0) return;
    	    		LogMethodNameOnStart(methodName);
    		    	// Splits into 40-character lines; for example, 95 characters gives ceil(2.375)
    		    	// = 3 lines of 40, 40 and 15.
    		    	int count = (int)Math.ceil(SlipInfo.length()/40d);
    			String lines[] = new String[count];
    			for (int i=0; i < count ; i++ ) {
    				if(i==count-1) {
    					lines[i] = SlipInfo.substring(i*40, SlipInfo.length());
    				} else {
    					lines[i] = SlipInfo.substring(i*40, (i+1)*40);
    				}	
    			}
    			for(int i=0;i<lines.length;i++) {
	    			prtLine.init(lines[i]).book(3);
    			}	
    			prtLine.init("").book(3);
    			LogMethodNameOnFinish(methodName);
    		} catch(Exception e) {
            LogMethodNameOnException(methodName, e);
        }
        SlipInfo = "";
	}
    
    /**
     * Makes two passes over the lTRA records using one shared counter. The second H record ends
     * the first pass, and rec is stepped back so the second pass starts at that H record and reads
     * to the end.
     */
    protected void SendMIF0Messages() {
        String methodName = "SendMIF0Messages";
        try {
            int rec = 0;
            int HLineFound = 0;
            for(int i=0;i<2;i++){
                tr_lcs_data = "";
                
                while(lTRA.read(++rec)>0) {
                    // Records marked 'g', and 'C' records with '9' at position 35, are skipped in
                    // both passes.
                    if(lTRA.pb.charAt(32) == 'g')
                        continue;
                    if(lTRA.pb.charAt(32) == 'C' && lTRA.pb.charAt(35) == '9')
                        continue;
                    if(lTRA.pb.charAt(32) == 'H' && ++HLineFound == 2) {
                        rec--;
                        break;    
                    }    
        
                    // Position 34 of each kept record is overwritten with tra.mode before it is
                    // appended.
                    lTRA.pb = lTRA.pb.substring(0,34) + tra.mode + lTRA.pb.substring(35);
                    
                    	int sz = lTRA.record.length - 34;
                    String temp = lTRA.pb.substring(32);
                    	// Other records contribute from position 32 onward, record length minus 34
                    	// characters; H records contribute from the start, record length minus 2.
                    	if(lTRA.pb.charAt(32) == 'H') {
                        sz = lTRA.record.length - 2;
                        temp = lTRA.pb;
                    }
                    tr_lcs_data += temp.substring(0,sz);
                    
                    if (isThisStopliftStore) {
                        if (Character.isUpperCase(lTRA.pb.charAt(32))) {
                            IDC_UpperCase_Lines += lTRA.pb;
                        }
                    }
                }
                
                // Each pass ends with the sequence number and postfix, is written to the MIF0 file
                // and sent, then tr_lcs_data is cleared for the next pass.
                tr_lcs_data += "~W~" + lSEQ.getSeqNo();
                
                tr_lcs_data += Struc.lcs_postfix;
                GdRegis.createMIF0File();                                   
                GdRegis.LCS__SendFullIDC_HTTP();
                tr_lcs_data = "";
            }
        } catch(Exception e) {
            LogMethodNameOnException(methodName, e);
        }
        tr_lcs_data = "";
    }
}
