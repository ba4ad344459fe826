/*
 * Runs a register-side sale of one product chosen from lists that a central host sends. start
 * first checks that no transaction is in progress. It then requests categories, lets the cashier
 * pick one, requests that category's products, lets the cashier pick one, and asks the host to
 * authorize the sale. Every request goes through sendRequest, and each reply is parsed by
 * parseResponse into shared fields: status, cashier message, categories, products and slip lines.
 * After authorization, checkAutoFlows and doFinalProcesses finish the sale across later calls. The
 * closing "MHUF" message reports errorCode and resets all flow state.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class PNRSales extends Basis{
	
	final boolean PROJECT_ACTIVE = false;
	final int SPEC = 120;
	
	/**
	 * Each header opens its request, and the host's reply must start with the same header. Only
	 * the header ending in "F" is treated by sendRequest as the final, send-only message.
	 */
	QueryInfo queryForCategories = new QueryInfo("MHU0");
	QueryInfo queryForProducts = new QueryInfo("MHU1");
	QueryInfo queryForSellingAuth = new QueryInfo("MHU2");
	QueryInfo queryForFinal = new QueryInfo("MHUF");
	
	final String LOG_HEADER = "(PNR Sale Flow)";
	final String INTERRUPTED = "\n iSLEM SONLANDIRILDI !";
	final String NO_CONNECTION_WITH_HQ = "MERKEZLE BAGLANTI SAGLANAMADI !";
	final String NO_AUTH_IN_TIME= "TANIMLI SURE iCERiSiNDE\nCEVAP ALINAMADI !"; 
	final String NO_AUTH_FROM_HQ = "MERKEZDEN ONAY ALINAMADI !";
	
	/**
	 * Outcome codes set in this class: 1 retry limit reached, 2 host refused, 3 empty list from
	 * host, 4 cashier pressed escape, 5 sale not completed, 6 sale completed with the final
	 * message pending, 7 reply header mismatch. situationInfo sends this value to the host in the
	 * final message.
	 */
	int errorCode = 0;
	String processSituation = "";
	String cashierMessage = "";
	List<CategoryInfo> categories = new ArrayList<CategoryInfo>();
	List<ProductInfo> products = new ArrayList<ProductInfo>();
	List<String> slipInfo = new ArrayList<String>();
	
	boolean sellProductTriggered = false;
	boolean sellDone = false;
	CategoryInfo chosenCategoryInfo = null;
	ProductInfo chosenProductInfo = null;
	
	/**
	 * Called only after the final message is sent, so the next start begins with no chosen items
	 * and no pending sale steps.
	 */
	private void clearFields(){
		clearLCSVariables();
		sellProductTriggered = false;
		sellDone = false;
		chosenCategoryInfo = null;
		chosenProductInfo = null;
	}
	
	/**
	 * Runs at the start of every parse, so one reply's lists never mix with an earlier one. The
	 * chosen category and product survive because they are held in their own fields.
	 */
	private void clearLCSVariables(){
		errorCode = 0;
		processSituation = "";
		cashierMessage = "";
		categories = new ArrayList<CategoryInfo>();
		products = new ArrayList<ProductInfo>();
		slipInfo = new ArrayList<String>();
	}
	
	/**
	 * Defaults give a single attempt. timeout is the wait in seconds before each retry, not a
	 * receive timeout.
	 */
	class QueryInfo{
		QueryInfo(String header){
			this.header = header;
		}
		String header = "";
		int tryAgainCount = 1;
		int timeout = 15;
	}
	
	class CategoryInfo{
		String id = "";
		String text = "";
	}
	
	class ProductInfo{
		String barcode = "";
		String text = "";
	}
	
	/**
	 * Reads P_REGPNR.DAT lines of the form LMHU<digit>:<tries>:<timeout> for digits 0 to 2. For
	 * example, "LMHU1:3:20" sets the product query to 3 attempts with 20 seconds between them. A
	 * zero, negative or unparsable value keeps the default of 1 or 15. Lines that are too short
	 * throw and are skipped by the inner catch. The final query always keeps its defaults.
	 */
	protected void readParameterFile() {

		final String METHOD_NAME =  LOG_HEADER + "readParameterFile";
		
		try {

			LogMethodNameOnStart(METHOD_NAME);

			BufferedReader br = new BufferedReader(new FileReader(new File("P_REGPNR.DAT")));
			String line = "";
			
			while ((line = br.readLine()) != null) {
				try {
					if(line.substring(0, 4).equals("LMHU") && line.substring(5, 6).equals(":")) {
						// The single character between "LMHU" and ":" selects which query gets the
						// settings.
						int index = Integer.parseInt(line.substring(4, 5));
						String txt = line.substring(6);
						if(index == 0 || index == 1 || index == 2) {
							String[] params = MigEFT.Split(txt, ':');
							int tryAgain = 1;
							int timeout = 15;
							try {
								tryAgain = Integer.parseInt(params[0].trim());
								if(tryAgain <= 0) {
									tryAgain = 1;
								}
							}catch(Exception e){}
							try {
								timeout = Integer.parseInt(params[1].trim());
								if(timeout <= 0) {
									timeout = 15;
								}
							}catch(Exception e){}
							if(index == 0) {
								queryForCategories.tryAgainCount = tryAgain;
								queryForCategories.timeout = timeout;
							}else if(index == 1) {
								queryForProducts.tryAgainCount = tryAgain;
								queryForProducts.timeout = timeout;
							}else if(index == 2) {
								queryForSellingAuth.tryAgainCount = tryAgain;
								queryForSellingAuth.timeout = timeout;
							}
						}
					}
				}catch(Exception e) {}
			}
			
			br.close();

			LogMethodNameOnFinish(METHOD_NAME);

		} catch (Exception e) {

			LogMethodNameOnException(METHOD_NAME, e);

		}

	}

	
	/**
	 * Each step runs only if the one before succeeded. hqErrors is set when the host answered but
	 * a list was empty; the product list counts only entries that passed checkProduct. input.key
	 * and the return value are set however the flow ends, including when it is blocked or throws.
	 */
	protected int start() {

		final String METHOD_NAME =  LOG_HEADER + "start";

		boolean hqErrors = false;
		try {

			LogMethodNameOnStart(METHOD_NAME);

			if(!didAnyProcessStart()){
				
				String temp = dspLine.toString();
				dspLine.init("HIZLI \u00dcR\u00dcN - PNR").show(1);
				dspLine.init("SATI\u015eI BA\u015eLATILDI...").show(2);
				
				if(sendRequest(queryForCategories)){
					
					if(categories.size() > 0){
						
						if(showCategories()){
							
							if(sendRequest(queryForProducts, categoryInfo())){
								
								if(products.size() > 0){
									
									if(showProducts()){
										
										if(sendRequest(queryForSellingAuth, categoryInfo() + productInfo())){
											
											sellProductTriggered = true;
											
										}
										
									}
									
								}else{
									
									hqErrors = true;
									
								}
								
							}
							
						}
						
					}else{
						
						hqErrors = true;
						
					}
					
				}
				
				if(hqErrors){
					
					panel.clearLink("KATEGOR\u0130 / \u00dcR\u00dcN B\u0130LG\u0130LER\u0130\nMERKEZDEN HATALI \u0130LET\u0130LD\u0130 !", 1);
					errorCode = 3;
					
				}
				
				// If the flow stopped before authorization, the final message goes out now and
				// carries the errorCode that explains why. Otherwise it is deferred until the sale
				// finishes.
				if(!sellProductTriggered){
					
					sendRequest(queryForFinal);
					
				}
				
				dspLine.init(temp).show(1);
				dspLine.init("").show(2);
				
			}

			LogMethodNameOnFinish(METHOD_NAME);

		} catch (Exception e) {

			LogMethodNameOnException(METHOD_NAME, e);

		}

		input.key = 11;
		return 5;
	}

	/**
	 * A two-call state machine. The first call after authorization feeds the chosen barcode into
	 * input, which starts the sale. The next call judges that sale: return code 0 with a positive
	 * amount sets errorCode 6 and leaves the final message to doFinalProcesses. Any other result
	 * sets errorCode 5 and sends the final message at once.
	 */
	protected void checkAutoFlows(int returnCode) {

		final String METHOD_NAME =  LOG_HEADER + "checkAutoFlows";

		try {
			
			if(sellProductTriggered){
				
				LogMethodNameOnStart(METHOD_NAME + " Step1");
				sellProductTriggered = false;
				sellDone = true;
				input.reset(chosenProductInfo.barcode);
				panel.innerVoice(13);
				LogMethodNameOnFinish(METHOD_NAME + " Step1");
				
			}else if(sellDone){
				
				LogMethodNameOnStart(METHOD_NAME + " Step2");
				sellDone = false;
				
				ErrorLog("PNR Urun Satisi Yapildi mi : " + returnCode + ", Fis Tutari : " + tra.amt);
				
				if(returnCode == 0 && tra.amt > 0){
					
					errorCode = 6;
					panel.innerVoice(25);
					panel.innerVoice(24);
					
				}else{
					
					errorCode = 5;
					sendRequest(queryForFinal);
					
				}
				
				LogMethodNameOnFinish(METHOD_NAME + " Step2");
				
			}
			
		} catch (Exception e) {

			LogMethodNameOnException(METHOD_NAME, e);

		}
		
	}
	
	protected void sellProduct(){
		
		final String METHOD_NAME =  LOG_HEADER + "sellProduct";
		
		try {

			LogMethodNameOnStart(METHOD_NAME);
			
			tra.mode = 1;
			// Keeps the item's own text when it is non-blank; otherwise uses the product name the
			// host sent.
			plu.text = plu.text.trim().length() > 0 ? plu.text : chosenProductInfo.text;

			LogMethodNameOnFinish(METHOD_NAME);

		} catch (Exception e) {

			LogMethodNameOnException(METHOD_NAME, e);

		}
		
	}
	
	/**
	 * Acts only after a completed sale (errorCode 6). If tra.mode is still 1, it reports success
	 * as 0 and prints the host's slip lines before sending the final message.
	 */
	protected void doFinalProcesses(){
		
		final String METHOD_NAME =  LOG_HEADER + "doFinalProcesses";
		
		try {
			
			if(errorCode == 6){
				
				LogMethodNameOnStart(METHOD_NAME);
				
				errorCode = tra.mode == 1 ? 0 : errorCode;
				
				if(tra.mode == 1 && slipInfo.size() > 0){
					
					printSlips();
					
				}
				
				sendRequest(queryForFinal);
				
				LogMethodNameOnFinish(METHOD_NAME);
				
			}
			
		} catch (Exception e) {

			LogMethodNameOnException(METHOD_NAME, e);

		}
		
	}
			
	private boolean sendRequest(QueryInfo qi){
		
		return sendRequest(qi, "");
		
	}
	
	/**
	 * Attempts run until the host returns status "0" (true), a hard error occurs (false with
	 * errorCode 2 or 7), or the QueryInfo attempt limit is exceeded (false with errorCode 1). For
	 * the final header, message is rebuilt from the chosen items and errorCode, and the method
	 * returns true without reading a reply.
	 */
	private boolean sendRequest(QueryInfo qi, String message){
		
		final String METHOD_NAME = "sendRequest";
		
		boolean ret = false;
		
		try {

			LogMethodNameOnStart(METHOD_NAME);
			
			final String PREFIX = "~";
			
			int count = 0;
			String header = qi.header;
			int tryAgainCount = qi.tryAgainCount;
			int timeout = qi.timeout;
			boolean finalMsg = header.endsWith("F");
			message = finalMsg ? categoryInfo() + productInfo() + situationInfo() : message;
			boolean aboutTimeout = false;
			
			while(true){
				
				// With tryAgainCount 2, the first attempt goes immediately and the second after
				// sleeping timeout seconds. On the third pass count is 3, which exceeds 2, so the
				// loop stops.
				if(++count > tryAgainCount){
					
					ErrorLog("Islem Tekrar Deneme Limiti Dolmustur, Hata Verilecek !");
					// The connection message is shown only when the last attempt could not reach
					// the host. Status "2" retries that run out show the no-reply-in-time message
					// instead.
					panel.clearLink(aboutTimeout ? NO_CONNECTION_WITH_HQ : NO_AUTH_IN_TIME, 1);
					errorCode = 1;
					break;
					
				}
				
				if(count > 1){
					
					try{Thread.sleep(timeout * 1000);}catch(Exception e){
						
						ErrorLog("Timeout Suresince Sleep Uygulanirken Hata Alindi !");
						ErrorLog(e);
						
					}
					
				}
				
				// The request has the form header~store fields~message and always ends with "~".
				// For example, a product request is "MHU1~" + storeInfo() + "K~id~text~".
				String data = header + PREFIX + storeInfo() + message;
				
				if(!data.endsWith(PREFIX)){
					
					data += PREFIX;
					
				}
				
				ErrorLog("[REQ] [" + header + "] : " + data);
				
				tcpio.init(' ').push(data);
				aboutTimeout = false;
				
				if(finalMsg){
					
					ret = true;
					tcpio.Send();
					ErrorLog("[RES] [" + header + "] : Cevap Beklenmedi.");
					clearFields();
					break;
					
				}
				
				if(tcpio.SendReceive() < 1){
					
					ErrorLog("LCS'le Baglanti Kurulamadi ! Islem Yeniden Denenecek...");
					aboutTimeout = true;
					
				}else{
					
					// The reply is passed through DevIo.reverse_tr_cusdisplay and trimmed before
					// it is logged, compared with the header and parsed.
					tcpio.pb = DevIo.reverse_tr_cusdisplay(tcpio.pb).trim();
					ErrorLog("[RES] [" + header + "] : " + tcpio.pb);
					
					if(!tcpio.pb.startsWith(header)){
						
						ErrorLog("Merkezden Gelen Mesaj Tagleri Uyusmamaktadir !");
						panel.clearLink(NO_AUTH_FROM_HQ, 1);
						errorCode = 7;
						break;
						
					}
					
					parseResponse(header);
					
					if(processSituation.equals("0")){
						
						ret = true;
						break;
						
					}else{
						
						// Status "2" sends the same request again after the retry wait, as long as
						// attempts remain.
						if(processSituation.equals("2")){
							
							/* Yeniden denenecek... */
							
						}else{
							
							String screenMsg = cashierMessage.length() > 0 ? cashierMessage : "ONAY ALINAMADI !";
							panel.clearLink(screenMsg, 1);
							errorCode = 2;
							break;
							
						}
						
					}
					
				}
				
			}

			LogMethodNameOnFinish(METHOD_NAME);

		} catch (Exception e) {
			
			LogMethodNameOnException(METHOD_NAME, e);
			
		}
		
		return ret;
		
	}

	/**
	 * Splits the reply on "~" and reads it as tag/value tokens. D gives the status and C the
	 * cashier message. K is followed by id and text (category reply only), U by barcode and text
	 * (product reply only, kept only if checkProduct passes), and P by one slip line
	 * (authorization reply only). Other tokens, including the leading header, are skipped one at a
	 * time. A tag without values at the end throws, and only that token is lost. For example,
	 * "MHU0~D~0~K~01~FOOD~" gives status "0" and one category.
	 */
	private void parseResponse(String header){

		final String METHOD_NAME =  "parseResponse";
		
		try{
			
			LogMethodNameOnStart(METHOD_NAME);
			
			clearLCSVariables();
			
			final String PREFIX = "~";
			final String[] RESPONSE = MigEFT.Split(tcpio.pb, PREFIX);
			String tag = "";
			
			for(int i = 0 ; i < RESPONSE.length ; i++){
				
				try{
					
					if(RESPONSE[i] == null || (tag = RESPONSE[i].trim()).length() == 0){
						
						continue;
						
					}
					
					if(tag.equals("D")){
						
						processSituation = RESPONSE[++i].trim();
						
					}else if(tag.equals("C")){
						
						cashierMessage = RESPONSE[++i].trim();
						
					}else if(header.equals(queryForCategories.header) && tag.equals("K")){
						
						try{
							
							CategoryInfo ci = new CategoryInfo();
							ci.id = RESPONSE[++i].trim();
							ci.text = RESPONSE[++i].trim();
							
							if(ci.id.length() > 0 && ci.text.length() > 0){
								
								categories.add(ci);
								
							}
							
						}catch(Exception e){}
						
					}else if(header.equals(queryForProducts.header) && tag.equals("U")){
						
						try{
							
							ProductInfo pi = new ProductInfo();
							pi.barcode = RESPONSE[++i].trim();
							pi.text = RESPONSE[++i].trim();
							
							if(pi.barcode.length() > 0 && pi.text.length() > 0 && checkProduct(pi)){
								
								products.add(pi);
								
							}
							
						}catch(Exception e){}
						
					}else if(header.equals(queryForSellingAuth.header) && tag.equals("P")){
						
						slipInfo.add(RESPONSE[++i].trim());
						
					}
					
				}catch(Exception e){}
				
			}
		
			LogMethodNameOnFinish(METHOD_NAME);
			
		}catch(Exception e){
			
			LogMethodNameOnException(METHOD_NAME, e);
			
		}
		
	}
	
	/**
	 * Fields are store (4), register (3), cashier (3) and transaction (4), each ended by "~". Then
	 * come the date, offset by 20000000 and formatted to 8 digits, and the 6-digit time joined to
	 * it with no separator.
	 */
	private String storeInfo(){
		
		final String PREFIX = "~";
		return editNum(ctl.sto_nbr, 4) + 
			   PREFIX + 
			   editKey(ctl.reg_nbr, 3) +
			   PREFIX +
			   editNum(ctl.ckr_nbr, 3) +
			   PREFIX +
			   editNum(ctl.tran, 4) + 
			   PREFIX + 
			   editNum((20000000 + ctl.date), 8) +
			   editNum(ctl.time, 6) +
			   PREFIX;
		
	}
	
	/**
	 * Returns an empty string when no category is chosen, so the final message then omits this
	 * field group.
	 */
	private String categoryInfo(){
		
		final String PREFIX = "~";
		String message = "";
		
		if(chosenCategoryInfo != null){
			
			message = "K" + PREFIX + chosenCategoryInfo.id + PREFIX + chosenCategoryInfo.text + PREFIX;
			
		}
		
		return message;
		
	}
	
	private String productInfo(){
		
		final String PREFIX = "~";
		String message = "";
		
		if(chosenProductInfo != null){
			
			message = "U" + PREFIX + chosenProductInfo.barcode + PREFIX + chosenProductInfo.text + PREFIX;
			
		}
		
		return message;
		
	}
	
	private String situationInfo(){
		
		final String PREFIX = "~";
		return "D" + PREFIX + errorCode + PREFIX;
		
	}
	
	/**
	 * Menu entries are numbered from 01, each with its text padded to 20 characters. An
	 * out-of-range choice shows the menu again. Escape (key 27) sets errorCode 4 and returns
	 * false. A valid choice stores the category and returns true.
	 */
	private boolean showCategories(){

		final String METHOD_NAME =  "showCategories";
		
		boolean ret = false;
		
		try {

			LogMethodNameOnStart(METHOD_NAME);
			
			String menu_list = "";
			int count = 1;
			
			for(CategoryInfo ci : categories){
				
				menu_list += FmtIo.editNum(count++, 2) + rightFill(ci.text, 20, ' ');
				
			}
			
			while(true){
				
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				
				int choose = MigEFT.TR__DisplaySlg("KATEGOR\u0130 SE\u00c7\u0130M\u0130", "SE\u00c7iMiNiZ", menu_list);
				
				if(input.key == 27){
					
					panel.clearLink(INTERRUPTED, 1);
					errorCode = 4;
					break;
					
				}
				
				ErrorLog("Yapilan Secim : " + choose);
				
				if(choose >= 1 && choose <= categories.size()){
					
					chosenCategoryInfo = categories.get(choose-1);
					ret = true;
					break;
					
				}
				
			}

			LogMethodNameOnFinish(METHOD_NAME);

			return ret;

		} catch (Exception e) {
			
			LogMethodNameOnException(METHOD_NAME, e);
			
		}
		
		return ret;
		
	}
	
	/**
	 * Same menu loop as showCategories, but over the products, storing chosenProductInfo.
	 */
	private boolean showProducts(){

		final String METHOD_NAME =  "showProducts";
		
		boolean ret = false;
		
		try {

			LogMethodNameOnStart(METHOD_NAME);

			String menu_list = "";
			int count = 1;
			
			for(ProductInfo pi : products){
				
				menu_list += FmtIo.editNum(count++, 2) + rightFill(pi.text, 20, ' ');
				
			}
			
			while(true){
				
				dspLine.init("").show(1);
				dspLine.init("").show(2);
				
				int choose = MigEFT.TR__DisplaySlg("\u00dcR\u00dcN SE\u00c7\u0130M\u0130", "SE\u00c7iMiNiZ", menu_list);
				
				if(input.key == 27){
					
					panel.clearLink(INTERRUPTED, 1);
					errorCode = 4;
					break;
					
				}
				
				ErrorLog("Yapilan Secim : " + choose);
				
				if(choose >= 1 && choose <= products.size()){
					
					chosenProductInfo = products.get(choose-1);
					ret = true;
					break;
					
				}
				
			}

			LogMethodNameOnFinish(METHOD_NAME);

			return ret;

		} catch (Exception e) {
			
			LogMethodNameOnException(METHOD_NAME, e);
			
		}
		
		return ret;
		
	}
	
	/**
	 * Uses the shared plu as scratch space for the lookup. The barcode, left-padded to 16, is
	 * accepted only if ean_special('P') returns null, src_plu returns 0 and the looked-up price is
	 * positive. plu is reset afterwards so the lookup does not carry into the sale.
	 */
	private boolean checkProduct(ProductInfo pi){
		
		final String METHOD_NAME =  "checkProduct";
		
		boolean ret = false;
		
		try {
			
			plu = new Itemdata();
			
			String barcode = leftFill(pi.barcode, 16, ' ');
		    
		    if(GdPrice.ean_special('P', barcode) == null && GdPrice.src_plu(barcode) == 0 && plu.price > 0){
		    	
		    	ret = true;
		    	
		    }
		    
			plu = new Itemdata();
			
		} catch (Exception e) {
			
			LogMethodNameOnException(METHOD_NAME, e);
			
		}
		
		return ret;
		
	}
	
	private void printSlips(){
		
		final String METHOD_NAME =  "printSlips";
		
		try {

			LogMethodNameOnStart(METHOD_NAME);
			
			String tempMessage = "";
			
			for(String data : slipInfo){
				
				tempMessage = data;
				
				if(tempMessage != null && tempMessage.trim().length() != 0){
					
					prtLine.init("").type(3);
					
					// Each non-blank slip entry is printed in 40-character chunks between blank
					// lines. For example, 95 characters gives ceil(2.375) = 3 lines covering 0-40,
					// 40-80 and 80-95.
					int count = (int) Math.ceil(tempMessage.length() / 40.0);
					String[] lines = new String[count];
			        
			        for(int i = 0 ; i < count ; i++){
			        	
			        	if(i == count - 1){
			        		
			        		lines[i] = tempMessage.substring(i * 40, tempMessage.length());
			        		
			        	}else{
			        		
			        		lines[i] = tempMessage.substring(i * 40, (i + 1) * 40);
			        		
			        	}
			        	
			        }
			        
			        for(int i = 0 ; i < lines.length ; i++){
			        	
			        	prtLine.init(lines[i]).type(3);
			        	
			        }
			        
					prtLine.init("").type(3);
					
				}
				
			}

			LogMethodNameOnFinish(METHOD_NAME);

		} catch (Exception e) {

			LogMethodNameOnException(METHOD_NAME, e);

		}

	}
	
	/**
	 * Returns false only when the transaction has no void, no catalog entry, no slip and no
	 * counted file process. Otherwise it tells the cashier and blocks the flow.
	 */
	private boolean didAnyProcessStart(){
		
		if(tr_tra_void == 0 && tr_tra_catalog == 0 && tra.slip <= 0 && fpManager.CountTranFileProcessIsZero()){
			
			return false;
			
		}
		
		panel.clearLink("iSLEM ORTASINDA GiRiS YAPILAMAZ !", 1);
		
		return true;
		
	}
	
}
