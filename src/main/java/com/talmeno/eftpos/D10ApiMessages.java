/*
 * Drives a payment terminal through a JSON-over-HTTP service. Each operation method builds a
 * D10Request, sets its operation type and related fields, and usually gives it a fresh reference.
 * It then calls sendReceiveMessage, which serializes the request with Jackson, posts it to the URL
 * held in fields, parses the reply into a D10Response and records the request, response and card
 * details in the shared Fields object. Follow-up calls rely on that shared state: the
 * advanced-payment finishers, QueryProcess and getAdditionalCopy reuse the last stored reference,
 * and getAdditionalCopyEOD reads the list that EndOfDayProcess fills. Most methods log failures
 * through D10Pos.Logger and return null, an empty string, false or zero instead of throwing.
 */
package com.talmeno.eftpos;

import apiresources.ApplicationInfo;
import apiresources.D10Request;
import apiresources.D10Response;
import apiresources.GunSonuBilgi;
import apiresources.KullanilacakPuanBilgi;
import apiresources.PaymentDataList;
import apiresources.Result;
import apiresources.SlipInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

public class D10ApiMessages {
	
	/**
	 * Shared state read and written by every call here: the last request, response and reference
	 * number, the last transport error message, the parsed application list and the card fields
	 * filled by setCardInfo.
	 */
	public Fields fields= new Fields();
	/**
	 * Reads values out of a response's payment data list by tag, and extracts card fields for
	 * setCardInfo.
	 */
	public ParseMessages parseMessages= new ParseMessages();
	/**
	 * Stays null until EndOfDayProcess gets a non-null response, and is replaced on each such run;
	 * getAdditionalCopyEOD iterates it.
	 */
	List<GunSonuBilgi> gunSonuBilgileri; 
	
	//D10 Messaging İşlemleri
	
	public String getD10Value(String tag){
		// Looks the tag up in whatever response the last info-recording sendReceiveMessage stored,
		// which is null if that exchange failed.
		return getD10Value(tag,fields.getLastD10Response());
	}
	
	public String getD10Value(String tag,D10Response response){
		String value="";
    	// A null response or list throws inside the try; the empty catch turns that into the
    	// empty-string result, so callers cannot tell "tag absent" from "no response".
    	try{
	    	List<PaymentDataList> paymentDataList=response.getPaymentDataList();
	    	value=parseMessages.getValuePaymentDataList(tag, paymentDataList);
    	}catch(Exception ex){}
    	return value;
    }
	
	public String getD10ByTagValue(String tag){
		return getD10ByTagValue(tag,fields.getLastD10Response());
	}
    public String getD10ByTagValue(String tag,D10Response response){ 
    	String value="";
    	// Same empty-string fallback as getD10Value; only the ParseMessages lookup differs.
    	try{
	    	List<PaymentDataList> paymentDataList=response.getPaymentDataList();
	    	value=parseMessages.getValueByTagPaymentDataList(tag, paymentDataList);
    	}catch(Exception ex){}
    	return value;
    }
    
    
    public boolean isDebit(){
    	try{
			// getTagString(0xdfee0f) yields "DFEE0F", the key form the tag lookups expect.
			String kartTipiDegeri = this.getD10ByTagValue(getTagString(0xdfee0f)); 
			if (kartTipiDegeri.equals(""))
				return false;      
			// The tag value is read as hex and only its lowest bit decides: "03" gives 3 and 3 & 1
			// = 1, so true; "02" gives 2 & 1 = 0, so false.
			int kartTipi=Integer.parseInt(kartTipiDegeri, 16);
			if ((kartTipi & 0x01) == 0x01)
				return true;
			else
				return false;
    	}catch(Exception e){
    		// A non-hex value such as "0G" makes parseInt throw NumberFormatException, which lands
    		// here and yields false.
    		D10Pos.Logger.LogException(e);
    		return false;
    	}
    }
    
    
    public D10Response sendReceiveMessage(D10Request request){
    	// The default timeout is 120, which sendPostRequest treats as seconds, giving 120000 ms
    	// connect and read limits.
    	return sendReceiveMessage(request,120);
    }
    
    public D10Response sendReceiveMessage(D10Request request,int timeout){
    	return sendReceiveMessage(request,timeout,true);
    }
    
	/**
	 * With setInfo false the exchange leaves the last request, last response and card fields
	 * untouched; the three-second status, EOT and QR-close calls use this so they do not overwrite
	 * a payment in progress.
	 */
	public D10Response sendReceiveMessage(D10Request request,int timeout,boolean setInfo){
		if(setInfo)
    		fields.setLastD10Request(request);
    	D10Response response=null;
    	try {
    		// Only the serialization step and anything else declared as IOException reach the
    		// catch below.
    		String requestString=toString(request);
    		D10Pos.Logger.ErrorLog("[D10_REQ] [" + request.getIslemTipi() + "] : " + requestString);
    		// sendPostRequest reports every failure as a RuntimeException, which is not caught
    		// here, so it propagates to the caller and the last response is not updated.
    		String responseString=sendPostRequest(fields.getD10_API_URL(),requestString,timeout);
    		D10Pos.Logger.ErrorLog("[D10_RES] [" + request.getIslemTipi() + "] : "  + responseString);
    		// fromString returns null on unparseable JSON, and that null still flows into
    		// setCardInfo and the stored last response.
    		response=fromString(responseString);
    		if(setInfo)
    			setCardInfo(response);
		} catch (IOException e) {
			D10Pos.Logger.LogException(e);
		}
		// After a caught IOException the response is null, and with setInfo true that null
		// replaces the previously stored response.
		if(setInfo)
		fields.setLastD10Response(response);
		return response;
	}
	
	public void referenceNumberProcesses(D10Request request){
		 try {
			 // A 32-character random hex reference; storing it in fields is what lets later calls
			 // (the advanced-payment finishers, QueryProcess, getAdditionalCopy) refer back to
			 // this request.
			 request.setIstekReferansNumarasi(getRandomHexString(32));
			 fields.setLastReferenceNumber(request.getIstekReferansNumarasi());
		 } catch (Exception e) {
			 D10Pos.Logger.LogException(e);
		 }
	}
    
    /**
     * Appends Integer.toHexString of random ints, 1 to 8 hex digits each, until at least numchars
     * are collected, then trims the excess. For 32, four negative ints give exactly 8 digits each;
     * smaller ints give fewer digits and need more rounds. A numchars of 0 or less returns an
     * empty string.
     */
    public String getRandomHexString(int numchars){
        Random r = new Random();
        StringBuffer sb = new StringBuffer();
        while(sb.length() < numchars){
            sb.append(Integer.toHexString(r.nextInt()));
        }

        return sb.toString().substring(0, numchars);
    }
    
    //send to Json Server, take json string response
    public String sendPostRequest(String requestUrl,String request,int timeout) {
    	// Collects the reply body; returned only when the whole exchange succeeds.
    	StringBuffer jsonString=new StringBuffer();
		HttpURLConnection connection = null;
		BufferedReader br = null;
		try {
			URL url = new URL(requestUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			/*  Request Header seklinde
			 	Accept : application/json
			 	Content-Type : application/json; charset=UTF-8
			 	 */
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type","application/json; charset=UTF-8");
			// The timeout is in seconds and becomes milliseconds: 120 gives 120000. Zero or a
			// negative value skips both setters and leaves the connection's default timeouts.
			if(timeout>0){
				connection.setConnectTimeout(timeout*1000);
				connection.setReadTimeout(timeout*1000);
			}
			
			// The body is written and the writer closed before any response stream is requested,
			// so the request is complete before reading starts.
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");
			writer.write(request);
			writer.close();
			// HttpURLConnection.getInputStream throws an IOException for error statuses such as
			// 4xx and 5xx, so the status check below only sees the other non-200 codes, for
			// example 204.
			br = new BufferedReader(new InputStreamReader((connection.getInputStream()),"UTF-8"));
			if (connection.getResponseCode() != 200) {
                throw new RuntimeException("Failed : HTTP Error code : "+ connection.getResponseCode());
				
			}
			
			String line;
			// readLine drops line terminators, so a multi-line JSON body is joined without
			// newlines; this does not change how the JSON parses.
			while ((line = br.readLine()) != null) {
				jsonString.append(line);
			}
			br.close();
			connection.disconnect();

		} catch (Exception e) {
			// Records only the message text in fields, then rethrows it as a RuntimeException with
			// the same message and no cause.
			fields.setLastD10Exception(e.getMessage());
			throw new RuntimeException(e.getMessage());
		} finally {
			// Runs on success and failure alike. Closing the reader a second time after the
			// success path is harmless, because BufferedReader.close does nothing once the reader
			// is closed.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					D10Pos.Logger.LogException(e);
				}
			}
			if (connection != null)
				connection.disconnect();
		}
		return jsonString.toString();
    }
    
    public static ArrayList<ApplicationInfo> parserApplicationInfo(Object DataToParse)
    {
        ArrayList<ApplicationInfo> list=null;
        try{
            ObjectMapper mapper = new ObjectMapper();
            // convertValue maps an already-parsed structure, such as a list of maps, onto
            // ApplicationInfo objects without going through a JSON string. Any mismatch is logged
            // and null is returned.
            list = mapper.convertValue(DataToParse,new TypeReference<ArrayList<ApplicationInfo>>(){});
        }catch (Exception e)
        {
            D10Pos.Logger.LogException(e);
        }
        return list;
       
    }
    
    public String toString(Serializable o) throws IOException {
		ObjectMapper mapper=new ObjectMapper();
		// NON_DEFAULT leaves out properties whose values equal their defaults, so fields a builder
		// method never set are not sent in the JSON.
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_DEFAULT);
		String jsonInString=mapper.writeValueAsString(o);
		return jsonInString;
	}
	
	public D10Response fromString(String jsonInString){
		ObjectMapper mapper=new ObjectMapper();
		D10Response response = null;
		try {
			// Parse and mapping errors are logged and the method returns null rather than
			// throwing, so every caller must be ready for a null response.
			response=mapper.readValue(jsonInString, D10Response.class);
		} catch (JsonParseException e) {
			D10Pos.Logger.LogException(e);
		} catch (JsonMappingException e) {
			D10Pos.Logger.LogException(e);
		} catch (IOException e) {
			D10Pos.Logger.LogException(e);
		}
		return response;
	}
	
	//BANK LIST
	
	public ArrayList<ApplicationInfo> TakeBankList(){
        D10Request request=new D10Request();
        D10Response response=null;
        try{
            request.setIslemTipi("bankalistesi");
            referenceNumberProcesses(request);
            response=sendReceiveMessage(request);
            Object dataToParse=parseMessages.getParsedValuePaymentDataList("Uygulama Listesi",response.getPaymentDataList());
            // If conversion fails, parserApplicationInfo returns null and that null is stored and
            // returned.
            fields.setApplicationInfo(parserApplicationInfo(dataToParse));
        }catch(Exception ex){
        	D10Pos.Logger.LogException(ex);
        }
        return fields.getApplicationInfo();
    }
    
    
    public D10Response TakePhoneNumber(int timeout){
        D10Request request=new D10Request();
        D10Response response=null;
        try {
        	request.setIslemTipi( "bilgisorgu");
            request.BilgiSorguTipi = 6;
            referenceNumberProcesses(request);
            response = sendReceiveMessage(request, timeout);
            setCardInfo(response);
        } catch (Exception ex) {
        	D10Pos.Logger.LogException(ex);
        }
        return response;
    }
    
    
    public D10Response sendQRBarcode(String QRBarcodeInfo){
        D10Request request=new D10Request();
        D10Response response=null;
        try { 
            referenceNumberProcesses(request);
            request.setIslemTipi( "bilgisorgu");
            request.BilgiSorguTipi = 1;
            request.EsnekVeri = QRBarcodeInfo;
            response = sendReceiveMessage(request);
        } catch (Exception ex) {
        	D10Pos.Logger.LogException(ex);
        }
        return response;
    }
    
    
    public D10Response closeQRBarcode(String merchantID){
        D10Request request=new D10Request();
        D10Response response=null;
        try {
            // Sets the reference directly rather than through referenceNumberProcesses, so the
            // stored last reference is not replaced. With setInfo false and a three-second
            // timeout, the stored last request and response are not changed either.
            request.setIstekReferansNumarasi(getRandomHexString(32));
            request.setIslemTipi( "bilgisorgu");
            request.BilgiSorguTipi = 1;
            response = sendReceiveMessage(request, 3, false);
        } catch (Exception ex) {
        	D10Pos.Logger.LogException(ex);
        }
        return response;
    }
	
    /**
     * Turns packed BCD into a number by writing each nibble as a decimal digit. For example {0x12,
     * 0x34} gives "1234", which is 1234, and {0x00, 0x15} gives "0015", which is 15. An empty
     * array gives "" and parseLong throws NumberFormatException.
     */
    long BCDToDecimal(final byte[] bcdArray) {
        String strNumber = "";
        final int arrLen = bcdArray.length;

        int nipple = 0;

        for (int i = 0; i < arrLen; i++) {
            nipple = bcdArray[i];
            // The & 0x0F strips sign extension: byte 0x93 is -109, shifting it gives -7, and
            // masking gives 9.
            strNumber += (nipple >> 4) & 0x0F;
            strNumber += bcdArray[i] & 0x0F;
        }

         return Long.parseLong(strNumber);
    }
    
    public int getDiscountAmount(String discountText){
    	try{
    		// Scans the bytes for the marker 0x01 and reads the next six bytes as BCD. For example
    		// "01000000001500" gives the digits "000000001500", so the result is 1500. Any other
    		// byte is skipped one at a time, and the first 0x01 found ends the scan.
    		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(hexStringToByteArray(discountText)));
    		int disocuntAmt = 0;
    		byte[] tmp = new byte[6];
    		while (dis.available() > 0){
	            final byte MessageId = dis.readByte();
	            switch (MessageId){
	            case 0x01:
	            	dis.read(tmp);
	                disocuntAmt = (int)BCDToDecimal(tmp);
	                return disocuntAmt;
	            default:
	            	break;
	            }
    		}
    		// Reached when no 0x01 byte appears before the data runs out.
    		return 0;
    	}catch(Exception e){
    		// Malformed hex or a BCD digit string that will not parse ends up here, and the method
    		// returns 0.
    		D10Pos.Logger.ErrorLog(e);
    	}
    	return 0;
    }
    
    //Hex String to Byte Array
    public static byte[] hexStringToByteArray(String s) {
        // Each pair of characters becomes one byte. For an odd length, the last loop step reads
        // charAt(len) and throws StringIndexOutOfBoundsException. A non-hex character gives -1
        // from Character.digit, which corrupts that byte.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
    
    public void SlipRecoverProcesses(D10Response response,String paymentAmount){
        try {
			// This must run before CancelPayment, because that call generates a new reference and
			// the additional-copy request uses the stored last reference. Both calls also replace
			// the stored last request and response.
			D10Response resp=getAdditionalCopy();
			if (resp != null && parseMessages.SlipInfoExist(resp.getReceiptInfo()))
			    response.setReceiptInfo(resp.getReceiptInfo());
			else {
				resp=null;
			    // The acquirer and STAN come from the original payment's data, not from the failed
			    // copy response, so the cancel targets that payment.
			    String acquirerBankID = parseMessages.getValueByTagPaymentDataList(getTagString(0xdfee06), response.getPaymentDataList());
				String stanNumber = parseMessages.getValueByTagPaymentDataList(getTagString(0xdfee0b), response.getPaymentDataList());
			    resp = CancelPayment(paymentAmount, acquirerBankID, stanNumber);
				// The cancel counts as successful only if a response came back, the payment is
				// marked completed and the result code is 0. A null Result throws, and the outer
				// catch then leaves the caller's response unchanged.
				boolean cancelOK = (resp != null && resp.getPaymentCompleted() && resp.getResult().getResultCode()==0);
				D10Pos.Logger.ErrorLog("Iptal Sonucu : " + (cancelOK ? "BASARILI" : "BASARISIZ !"));
			    Result result = new Result();
			    // Result code 99 replaces the original result in both branches, so the caller sees
			    // a non-zero code whether or not the cancel worked.
			    result.setResultCode(99);
			    result.setResultDesc((cancelOK ? "iSLEM iPTAL EDiLDi !\n(Slip Bilgisi Yok)" : "iSLEM iPTAL EDiLEMEDi !\n(Slip Bilgisi Yok - Bankanizi Arayiniz)"));
			    response.setResult(result);
			}
		} catch (Exception e) {
			D10Pos.Logger.LogException(e);
		}
	}
    
    //Bank Payment and Other Payment functions
    
	//BankPayment and InstallmentPayment
	public D10Response StartBasicPayment(String paymentAmount){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
        	request.setIslemTipi("odeme");
        	request.setSatisTipi("satis");
        	request.setTutar(paymentAmount);
        	referenceNumberProcesses(request);
        	response = sendReceiveMessage(request);
            // sendReceiveMessage has already run setCardInfo because setInfo defaults to true;
            // this call repeats the same extraction on the same response.
            setCardInfo(response);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }

	
	//Advanced Payment
    public D10Response StartAdvancedPayment(String paymentAmount)
    {
        D10Request request = new D10Request();
        D10Response response = null;
        try {
        	request.setIslemTipi("gelismisodeme");            
        	request.setSatisTipi("");
        	request.setTutar(paymentAmount);
            // The reference stored here is the one every later "odemebitir" call reuses, so
            // StartAdvancedPayment must come first.
            referenceNumberProcesses(request);
            request.setGelismisOdemeAdimi("odemebaslat");
            // Only this starting step takes the points-info choice from configuration; every
            // finishing step sends false.
            request.setGelismisOdemedePuanBilgileriAlinsin(D10Pos.configuration.isReceivePointsInfo());
            response = sendReceiveMessage(request);
            setCardInfo(response);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
   
    public D10Response UpdateAdvancedPayment(String paymentAmount, KullanilacakPuanBilgi[] usingPointInfos){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("gelismisodeme");
            request.setSatisTipi("satis");
            request.setTutar(paymentAmount);
            // With null, no point list is set on the request, and toString's NON_DEFAULT inclusion
            // leaves it out of the JSON.
            if (usingPointInfos != null)
            	request.setKullanilacakPuanBilgi(usingPointInfos);
            // This reuses the reference from StartAdvancedPayment instead of creating one, so the
            // step continues that payment rather than starting a new one.
            request.setIstekReferansNumarasi(fields.getLastReferenceNumber());
            request.setGelismisOdemeAdimi("odemebitir");
            request.setGelismisOdemedePuanBilgileriAlinsin(false);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }

    public D10Response UsePointsOnAdvancedPayment(String paymentAmount, KullanilacakPuanBilgi[] usingPointInfos){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("gelismisodeme");
            request.setSatisTipi("puanlisatis");
            request.setTutar(paymentAmount);
            if (usingPointInfos != null)
            	request.setKullanilacakPuanBilgi(usingPointInfos);
            request.setIstekReferansNumarasi(fields.getLastReferenceNumber());
            request.setGelismisOdemeAdimi("odemebitir");
            request.setGelismisOdemedePuanBilgileriAlinsin(false);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    public D10Response UseInstallmentOnAdvancedPayment(String paymentAmount, int installmentCount){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("gelismisodeme");
            request.setSatisTipi("taksitlisatis");
            request.setTutar(paymentAmount);
            // The installment count is sent as a decimal string: 3 becomes "3".
            request.setTaksitSayisi( "" + installmentCount );
            request.setIstekReferansNumarasi(fields.getLastReferenceNumber());
            request.setGelismisOdemeAdimi("odemebitir");
            request.setGelismisOdemedePuanBilgileriAlinsin(false);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
 
    
    public D10Response ChangeAmountOnAdvancedPayment(String paymentAmount){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("gelismisodeme");
            request.setSatisTipi("satis");
            request.setTutar(paymentAmount);
            // Same reuse of the last reference as the other "odemebitir" steps.
            request.setIstekReferansNumarasi(fields.getLastReferenceNumber());
            request.setGelismisOdemeAdimi("odemebitir");
            request.setGelismisOdemedePuanBilgileriAlinsin(false);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    public D10Response UsePointsAndInstallmentOnAdvancedPayment(String paymentAmount, KullanilacakPuanBilgi[] usingPointInfos, int installmentCount){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("gelismisodeme");
            request.setSatisTipi("taksitlisatis");
            request.setTutar(paymentAmount);
            if (usingPointInfos != null)
            	request.setKullanilacakPuanBilgi(usingPointInfos);
            // Points and installments go in the same finishing request; a null point array is
            // simply left unset.
            request.setTaksitSayisi( "" + installmentCount );
            request.setIstekReferansNumarasi(fields.getLastReferenceNumber());
            request.setGelismisOdemeAdimi("odemebitir");
            request.setGelismisOdemedePuanBilgileriAlinsin(false);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    public D10Response SetECROptions(String acquirerBankID,String ecrOptions){
    	D10Request request=new D10Request();
    	D10Response response = null;
    	try{
            referenceNumberProcesses(request);
    		request.setIslemTipi("konfigurasyon");
    		// A null acquirerBankID or ecrOptions makes trim throw. The catch logs it, and null is
    		// returned without any request being sent.
    		if(acquirerBankID.trim().length()>0){
    			request.setAcquirerBankaId(acquirerBankID);
    		}
            if(ecrOptions.trim().length()>0)
            {
            	request.EcrSecenekleriHex = ecrOptions;
            }
    		// The contactless list is attached only when the static code on D10DefaultBank is
    		// above zero.
    		if (D10DefaultBank.contactlessBankEftCode > 0)
    		{
    			request.TemassizOncelikliBankaListesi = D10DefaultBank.takeContactlessDefaultBank();
    		}
    		request.SlipSatiriKarakterSayisi = 40;
            response = sendReceiveMessage(request);
    	}catch(Exception e){ 
    		D10Pos.Logger.LogException(e);
    	}
    	return response;
    }
    
    
    public D10Response SendEOT(){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("EOT");
            // Sent with no reference, a three-second timeout and setInfo false, so the stored
            // request, response and card fields stay as they were.
            response = sendReceiveMessage(request, 3, false);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    
    public D10Response TechnicalCancellation(String acquirerBankID, String batchNumber, String stanNumber){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("teknikiptal");
            // A fresh reference is generated and stored. The transaction is identified by
            // acquirer, batch and STAN, not by reference.
            referenceNumberProcesses(request);
            request.setAcquirerBankaId(acquirerBankID);
            request.setBatchNo(batchNumber);
            request.setStanNo( stanNumber);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    
    public D10Response CancelPayment(String amount, String acquirerBankID, String stanNumber){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("odeme");
            request.setSatisTipi("iptal");
            request.setAcquirerBankaId(acquirerBankID);
            // Generates a new reference and stores it as the last one, replacing the reference of
            // the payment being cancelled.
            referenceNumberProcesses(request);
            request.setTutar(amount);
            request.setStanNo(stanNumber);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    
    public D10Response ReturnPayment(String amount, String acquirerBankID, String paymentRefNo, String paymentDate, String merchantID,String orgAmount, String authNo, String installmentCount){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("odeme");
            request.setSatisTipi("iade");
            referenceNumberProcesses(request);
            request.setTutar(amount);
            request.setAcquirerBankaId(acquirerBankID);
            request.setReferansNo(paymentRefNo);
            request.setIslemTarihi(paymentDate);
            request.setMerchantId(merchantID);
            request.OrjinalIslemTutari = orgAmount;
            request.setOtorizasyonKodu(authNo);
            // Installments are sent only when a non-blank value is given; null or spaces leave the
            // field unset.
            if (installmentCount != null && installmentCount.trim().length() > 0)
            {
            	request.setTaksitSayisi(installmentCount);
            }
            response = sendReceiveMessage(request);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    
    public boolean ContinuePaymentLoop(D10Response response){
        boolean ret = false;
        try {
            // True only while a response exists, is not yet completed and has result code 0. A
            // null response gives false, and a missing Result throws into the catch, which also
            // gives false.
            ret = response != null && !response.getPaymentCompleted() && response.getResult().getResultCode()==0;
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return ret;
    }
    
    
    public void TechnicalCancellationProcesses(D10Response response)
    {
        try {
            // All three identifiers are read from the failed payment's own data before the cancel
            // request replaces the stored last response.
            String acquirerBankID = parseMessages.getValueByTagPaymentDataList(getTagString(0xdfee06), response.getPaymentDataList());
            String batchNumber = parseMessages.getValueByTagPaymentDataList(getTagString(0xdfee0a), response.getPaymentDataList());
            String stanNumber = parseMessages.getValueByTagPaymentDataList(getTagString(0xdfee0b), response.getPaymentDataList());
            D10Response resTechCanc = TechnicalCancellation(acquirerBankID, batchNumber, stanNumber);
            boolean cancellationOK = (resTechCanc != null && resTechCanc.getPaymentCompleted() && resTechCanc.getResult().getResultCode()==0);
            D10Pos.Logger.ErrorLog("Teknik Iptal Sonucu : " + (cancellationOK ? "BASARILI" : "BASARISIZ !"));
            Result result = new Result();
            // As in SlipRecoverProcesses, code 99 overwrites the caller's result in both outcomes;
            // only the description changes.
            result.setResultCode(99);
            result.setResultDesc((cancellationOK ? "iSLEM iPTAL EDiLDi !\n(Teknik Iptal Yapildi)" : "iSLEM iPTAL EDiLEMEDi !\n(Bankanizi Arayiniz)"));
            response.setResult(result);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
    }
    
    
    public D10Response GetSocialCardUID(){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("odeme");
            request.setSatisTipi("belbimkartokuma");
            referenceNumberProcesses(request);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    /**
     * Same request as GetSocialCardUID plus the fixed acquirer id "0199"; the timeout goes
     * straight to sendPostRequest in seconds.
     */
    public D10Response GetAsisCardUID(int timeout){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setAcquirerBankaId("0199");
            request.setIslemTipi("odeme");
            request.setSatisTipi("belbimkartokuma");
            referenceNumberProcesses(request);
            response = sendReceiveMessage(request, timeout);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    public D10Response SendSocialCardCommand(String command){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("bilgisorgu");
            request.setSatisTipi("belbimkartokuma");
            // The command string goes unchanged in BelbimCommandData; no reference or timeout
            // differs from the defaults.
            request.BelbimCommandData = command;
            referenceNumberProcesses(request);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
            D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    public D10Response SendAsisCardCommand(String command){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            // Identical to SendSocialCardCommand except for the fixed acquirer id "0199".
            request.setAcquirerBankaId("0199");
            request.setIslemTipi("bilgisorgu");
            request.setSatisTipi("belbimkartokuma");
            request.BelbimCommandData = command;
            referenceNumberProcesses(request);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
            D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    public D10Response getCardPointInfo(){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("bilgisorgu");
            request.BilgiSorguTipi = 4;
            referenceNumberProcesses(request);
            response = sendReceiveMessage(request);
        } catch (Exception e) {
        	D10Pos.Logger.LogException(e);
        }
        return response;
    }
    
    public D10Response LoyaltyInfo(){
        D10Request request = new D10Request();
        D10Response response = null;
        try {
            request.setIslemTipi("gelismisodeme");
            request.setSatisTipi("loyaltycardmoney");
            referenceNumberProcesses(request);
            request.setGelismisOdemeAdimi("odemebaslat");
            response = sendReceiveMessage(request);
            // As in StartBasicPayment, this repeats the card extraction sendReceiveMessage already
            // ran.
            setCardInfo(response); 
        } catch (Exception e) {
            D10Pos.Logger.LogException(e); 
        }
        return response;
    }
    
    /**
     * Renders a tag as uppercase hex with no padding: 0xdfee06 gives "DFEE06" and 0x0a gives "A".
     */
    public String getTagString(int tag)
    {
    	return Integer.toHexString(tag).toUpperCase();
    }
    
    public void setCardInfo(D10Response response) {
		// The setters run in order and an exception stops the sequence, so fields set before the
		// failing call keep their new values and later ones keep their old values.
		try {
			fields.setBravaFlag(parseMessages.getBravaFlag(response));
			fields.setCardNumber(parseMessages.getCardNumber(response));
			fields.setCardPrefix(parseMessages.getCardPrefix(response));
			fields.setMinID(parseMessages.getMinID(response));
			fields.setAcquirerID(parseMessages.getAcquirerID(response));
			fields.setIssuerID(parseMessages.getIssuerID(response));
			fields.setPosem(parseMessages.getPosem(response));
		} catch (Exception e) {
			D10Pos.Logger.LogException(e); 
		}
	}
    
    
    public D10Response PaymentProcess(String islemTipi, String salesType, String amount) {
		D10Response response=null;
		D10Request request=new D10Request();
		try {
			// Unlike the named operations, the caller chooses the operation and sales type; a
			// fresh reference is always stored.
			referenceNumberProcesses(request);
			request.setIslemTipi(islemTipi);
			request.setSatisTipi(salesType);
			request.setTutar(amount);
			response=sendReceiveMessage(request);
		} catch (Exception e) {
			D10Pos.Logger.LogException(e);
		}
		return response;
	}
    
	public D10Response EndOfDayProcess(String acquirerBankId,int timeout){
		D10Response response=null;
		D10Request request=new D10Request();
		try{
			referenceNumberProcesses(request);
			request.setIslemTipi("gunsonu");
			request.setAcquirerBankaId(acquirerBankId);
			response=sendReceiveMessage(request,timeout);
			// Only a non-null response replaces the list. The tag value is read with the same
			// empty-string fallback as getD10ByTagValue, and GunSonuBilgi parses that string.
			if (response != null)
            	this.gunSonuBilgileri = GunSonuBilgi.GetGunsonuList(getD10ByTagValue(getTagString(0xdfed0d), response));
		}catch(Exception e){
			D10Pos.Logger.LogException(e);
		}
		return response;
	}
	
	public D10Response EndOfDayProcessForAllBank(int timeout){
		// Passes an empty acquirer id; setAcquirerBankaId receives "" and EndOfDayProcess
		// otherwise behaves the same.
		return this.EndOfDayProcess("",timeout);
	}
	
	public D10Response QueryProcess(){
		// Queries the transaction of the most recently stored reference, so it must run before any
		// call that generates a new one.
		return QueryProcess(fields.getLastReferenceNumber());
	}
	
	public D10Response QueryProcess(String referenceNumber){
		D10Response response=null;
		D10Request request=new D10Request();
		try {
			request.setIslemTipi("islemsorgu");
			// The given reference is sent as is and not stored, so querying leaves the last
			// reference unchanged.
			request.setIstekReferansNumarasi(referenceNumber);
			response=sendReceiveMessage(request);
		} catch (Exception e) {
			D10Pos.Logger.LogException(e);
		}
		return response;
	}
	
	public D10Response getAdditionalCopy(){
		// Uses the stored last reference, so it is valid only until the next
		// referenceNumberProcesses call.
		return getAdditionalCopy(fields.getLastReferenceNumber());
	}
	
	/**
	 * Needs gunSonuBilgileri from an earlier EndOfDayProcess. It sends one slip request per entry,
	 * each with its own reference that is not stored as the last reference. An entry that fails
	 * is logged and skipped. The last response that arrived is returned carrying the slips of all
	 * entries. With no entries, or before any end of day has run, the result is null.
	 */
	public D10Response getAdditionalCopyEOD(){
		D10Response response=null;
		// One request object is reused for every entry, and each pass overwrites all the fields it
		// sends. Each send records it as the last request.
		D10Request request=new D10Request();
		List<SlipInfo> slips=new ArrayList<SlipInfo>();
		try {
			for(GunSonuBilgi gunSonuBilgi: this.gunSonuBilgileri) {
				try {
	            	request.setIslemTipi("eknusha");
	            	request.setSlipType("4");
	            	request.setAcquirerBankaId(gunSonuBilgi.AcquirerId);
	            	request.setBatchNo(gunSonuBilgi.BatchNo);
	            	request.setIstekReferansNumarasi(getRandomHexString(32));
	    			D10Response entryResponse=sendReceiveMessage(request);
	    			if (entryResponse != null)
	    				response=entryResponse;
	    			List<SlipInfo> slipInfos = entryResponse.getReceiptInfo();
	    			if (slipInfos.size() > 0)
	    			{
	    				slips.addAll(slipInfos);
	    			}
				} catch (Exception e) {
					D10Pos.Logger.LogException(e);
				}
            }
			if (response != null)
				response.setReceiptInfo(slips);
		} catch (Exception e) {
			D10Pos.Logger.LogException(e);
		}
		return response;
	}
	
	public D10Response getAdditionalCopy(String referenceNumber){
		D10Response response=null;
		D10Request request=new D10Request();
		try {
        	request.setIslemTipi("eknusha");
            // The reference names the earlier transaction whose slip is wanted; it is neither
            // generated nor stored here.
            request.setIstekReferansNumarasi(referenceNumber);
			response=sendReceiveMessage(request);
		} catch (Exception e) {
			D10Pos.Logger.LogException(e);
		}
		return response;
	}
	
	public D10Response StatusInformationProcess(){
		D10Response response=null;
		D10Request request=new D10Request();
		try {
            request.setIslemTipi("durumbilgilendirme");
            request.setIstekReferansNumarasi(getRandomHexString(32));
            // A fresh, unstored reference, a three-second timeout and setInfo false keep this
            // status check from disturbing the stored payment state.
            response = sendReceiveMessage(request, 3, false);
		} catch (Exception e) {
			D10Pos.Logger.LogException(e);
		}
		return response;
	}
}
