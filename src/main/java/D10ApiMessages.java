/*
 * Builds JSON requests for a payment terminal service, posts them over HTTP and turns the JSON
 * replies into D10Response objects. Each operation method fills a D10Request with an IslemTipi and
 * its own fields, most of them draw a fresh 32-character reference number, and all hand the
 * request to sendReceiveMessage, which serialises, logs, posts through sendPostRequest and parses
 * the reply. State shared between calls lives in the fields object: last request, last response,
 * last reference number, last error message and card details. Advanced-payment follow-up steps,
 * QueryProcess() and getAdditionalCopy() read that state, so they must come after the call whose
 * reference they reuse. Failures are logged and come back as null or empty results rather than as
 * thrown exceptions.
 */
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
     * Holds the state that outlives one call: last request and response, last reference number,
     * last HTTP error message, application list and card details. sendReceiveMessage and
     * setCardInfo write it; the single-argument getters and follow-up steps read it.
     */
    Fields fields = new Fields();
    /**
     * Does the lookups of values inside a response's payment data list and receipt info.
     */
    ParseMessages parseMessages = new ParseMessages();
    /**
     * Stays null until EndOfDayProcess gets a non-null response; getAdditionalCopyEOD loops over
     * it, so that call depends on an earlier end-of-day run.
     */
    List<GunSonuBilgi> gunSonuBilgileri;

    /**
     * Reads from the response kept by the last sendReceiveMessage call that had setInfos on, so
     * the value changes whenever another such call runs.
     */
    protected String getD10Value(String Tag){
        return getD10Value(Tag,fields.getLastD10Response());
    }

    /**
     * Returns "" instead of failing when the response is null, has no payment data or the lookup
     * throws, so callers can test for "" alone.
     */
    protected String getD10Value(String Tag, D10Response d10Response) {
        String paymentDataListValue = "";

        try {
            List<PaymentDataList> responseList = d10Response.getPaymentDataList();
            paymentDataListValue = parseMessages.getValuePaymentDataList(Tag, responseList);
        } catch (Exception e) {
        }

        return paymentDataListValue;
    }

    /**
     * Same lookup as getD10ByTagValue(String, D10Response), applied to the stored last response.
     */
    protected String getD10ByTagValue(String Tag){
        return getD10ByTagValue(Tag,fields.getLastD10Response());
    }

    /**
     * Differs from getD10Value only in using the by-tag lookup of ParseMessages; it also yields ""
     * on a null response or any exception.
     */
    protected String getD10ByTagValue(String Tag, D10Response d10Response) {
        String paymentDataListValue = "";

        try {
            List<PaymentDataList> responseList = d10Response.getPaymentDataList();
            paymentDataListValue = parseMessages.getValueByTagPaymentDataList(Tag, responseList);
        } catch (Exception e) {
        }

        return paymentDataListValue;
    }

    /**
     * Decides debit from the lowest bit of a hex card-type value in the last response. For example
     * "03" parses to 3, and 3 & 1 is 1, so true; "02" gives 0 and false. An empty value gives
     * false, and text that is not hex throws NumberFormatException, which is logged and also gives
     * false.
     */
    public boolean isDebit() {

        try {
            // The tag key is the uppercase hex form of the int, built by getTagString.
            String kartTipi = getD10ByTagValue(getTagString(14675471));

            if(kartTipi.equals("")) {
                return false;
            }

            int iKartTipi = Integer.parseInt(kartTipi, 16);
            if ((iKartTipi & 0x01) != 0x01) {
                return false;
            }
            return true;

        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return false;
    }

    /**
     * Uses a 120-second timeout and records request, response and card info.
     */
    private D10Response sendReceiveMessage(D10Request d10Request) {
        return sendReceiveMessage(d10Request, 120);
    }

    private D10Response sendReceiveMessage(D10Request d10Request, int timeout) {
        return sendReceiveMessage(d10Request, timeout, true);
    }

    /**
     * With setInfos false the call leaves the stored request, response and card info untouched, so
     * short side calls (EOT, status, QR close) don't disturb a payment flow in progress.
     * sendPostRequest throws RuntimeException, which this method does not catch. In that case the
     * request has already been stored but the last response keeps its old value, and the exception
     * reaches the caller's own catch.
     */
    private D10Response sendReceiveMessage(D10Request d10Request, int timeout, boolean setInfos) {

        // Stored before sending, so it is recorded even when the post fails.
        if (setInfos) {
            this.fields.setLastD10Request(d10Request);
        }

        D10Response d10Response = null;

        try {
            String jsonRequest = toString(d10Request);

            D10Pos.Logger.ErrorLog("[D10_REQ] [" + d10Request.getIslemTipi() + "] : " + jsonRequest);

            String jsonResponse = sendPostRequest(this.fields.getD10_API_URL(), jsonRequest, timeout);

            D10Pos.Logger.ErrorLog("[D10_RES] [" + d10Request.getIslemTipi() + "] : " + jsonResponse);

            // fromString returns null on malformed JSON. That null is then stored as the last
            // response, so later single-argument getD10Value calls yield "".
            d10Response = fromString(jsonResponse);

            // Card details are refreshed from every recorded response. setCardInfo logs any
            // failure, including one from a null response.
            if (setInfos) {
                setCardInfo(d10Response);
            }

        } catch (IOException e) {
            D10Pos.Logger.LogException(e);
        }

        // Reached only when no exception escaped, and it stores null too when parsing failed.
        if (setInfos) {
            this.fields.setLastD10Response(d10Response);
        }

        return d10Response;
    }

    /**
     * Gives the request a new 32-character reference and records it as the last reference number.
     * Advanced-payment "odemebitir" steps, QueryProcess() and getAdditionalCopy() reuse that
     * value. Any later call through here replaces it, including queries such as getCardPointInfo.
     */
    private void referenceNumberProcesses(D10Request d10Request) {

        try {
            d10Request.setIstekReferansNumarasi(getRandomHexString(32));
            this.fields.setLastReferenceNumber(d10Request.getIstekReferansNumarasi());
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }
    }

    /**
     * Integer.toHexString does not pad, so each random int adds between 1 and 8 lowercase hex
     * characters. The loop appends until at least numchars are present, then the excess is cut.
     * For example four 8-character chunks reach 32 exactly; shorter chunks just need more rounds.
     */
    private String getRandomHexString(int numchars) {
        Random r = new Random();
        StringBuffer sb = new StringBuffer();

        while (sb.length() < numchars) {
            sb.append(Integer.toHexString(r.nextInt()));
        }

        return sb.toString().substring(0, numchars);
    }

    /**
     * Posts payload as UTF-8 JSON and returns the reply body. Lines are joined with no separator,
     * which does not change JSON meaning. Any failure, including a status other than 200, stores
     * the message in fields and is rethrown as a RuntimeException that carries only that message.
     */
    public String sendPostRequest(String requestUrl, String payload, int timeout) {

        StringBuffer jsonString = new StringBuffer();
        HttpURLConnection connection = null;
        BufferedReader br = null;

        try {
            URL url = new URL(requestUrl);

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            // The timeout is in seconds; 120 becomes 120000 ms for both connect and read. Zero or
            // a negative value leaves the connection's default timeouts in place.
            if (timeout > 0) {

                connection.setConnectTimeout(timeout * 1000);
                connection.setReadTimeout(timeout * 1000);

            }

            // Closing the writer finishes the request body before the reply is read.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(payload);
            writer.close();

            // HttpURLConnection throws IOException here for error statuses, so those also end in
            // the catch below rather than at the status check.
            br = new BufferedReader(new InputStreamReader((connection.getInputStream()), "UTF-8"));

            if (connection.getResponseCode() != 200) {
                throw new RuntimeException("Failed : HTTP Error code : " + connection.getResponseCode());
            }

            String output;
            while ((output = br.readLine()) != null) {
                jsonString.append(output);
            }

            br.close();
            connection.disconnect();
        } catch (Exception e) {
            this.fields.setLastD10Exception(e.getMessage());
            throw new RuntimeException(e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return jsonString.toString();
    }

    /**
     * Maps an already parsed generic value, such as a list of maps taken from the payment data,
     * onto ApplicationInfo objects through Jackson's convertValue. Returns null if the shape does
     * not match, after logging.
     */
    public static ArrayList<ApplicationInfo> parserApplicationInfo(Object DataToParse) {
        ArrayList<ApplicationInfo> info = null;
        try {

            ObjectMapper objp = new ObjectMapper();
            info = objp.convertValue(DataToParse, new TypeReference<ArrayList<ApplicationInfo>>() {
            });

        } catch (Exception e) {
            D10Pos.Logger.LogException(e);
        }
        return info;
    }

    /**
     * Jackson serialiser for requests. Serialisation errors surface as IOException to
     * sendReceiveMessage.
     */
    public String toString(Serializable m) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // NON_DEFAULT leaves out properties that still hold their default values, so request
        // fields whose setters were never called are not sent at all.
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_DEFAULT);
        String jsonInString = mapper.writeValueAsString(m);
        return jsonInString;
    }

    /**
     * Parses a reply into D10Response. It returns null rather than throwing on any parse or
     * mapping error, after logging it.
     */
    public D10Response fromString(String jsonInString) {
        ObjectMapper mapper = new ObjectMapper();
        D10Response d = null;
        try {
            d = mapper.readValue(jsonInString, D10Response.class);

        } catch (JsonParseException e) {
            D10Pos.Logger.LogException(e);
        } catch (JsonMappingException e) {
            D10Pos.Logger.LogException(e);
        } catch (IOException e) {
            D10Pos.Logger.LogException(e);
        }
        return d;
    }

    /**
     * Asks for the application list, stores it in fields and returns the stored list. If the
     * exchange throws before the store, the previously stored list is returned unchanged. If only
     * the conversion fails, null is stored and returned.
     */
    protected ArrayList<ApplicationInfo> TakeBankList() {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            d10Request.setIslemTipi("bankalistesi");
            referenceNumberProcesses(d10Request);

            d10Response = sendReceiveMessage(d10Request);

            // The list arrives as a parsed value under this label in the payment data, and
            // parserApplicationInfo converts it.
            Object uyg_list = parseMessages.getParsedValuePaymentDataList("Uygulama Listesi", d10Response.getPaymentDataList());

            fields.setApplicationInfo(parserApplicationInfo(uyg_list));
        } catch (Exception e) {
            D10Pos.Logger.LogException(e);
        }

        return fields.getApplicationInfo();
    }

    /**
     * Information query type 6 with a caller-chosen timeout in seconds. The response also
     * refreshes card info.
     */
    protected D10Response TakePhoneNumber(int timeout) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;

        try {
            d10Request.setIslemTipi("bilgisorgu");
            d10Request.BilgiSorguTipi = 6;
            referenceNumberProcesses(d10Request);

            d10Response = sendReceiveMessage(d10Request, timeout);
            setCardInfo(d10Response);
        } catch (Exception e) {
            D10Pos.Logger.LogException(e);
        }

        return d10Response;
    }

    /**
     * Information query type 1 with the QR text in EsnekVeri. It gets a new stored reference
     * number, unlike closeQRBarcode.
     */
    protected D10Response sendQRBarcode(String QRBarcodeInfo) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            referenceNumberProcesses(d10Request);

            d10Request.setIslemTipi("bilgisorgu");
            d10Request.BilgiSorguTipi = 1;
            d10Request.EsnekVeri = QRBarcodeInfo;

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception e) {
            D10Pos.Logger.LogException(e);
        }
        return d10Response;
    }

    /**
     * Information query type 1 with no EsnekVeri, sent with a 3-second timeout and setInfos off.
     * Its random reference is not stored, so the last reference number stays as it was.
     */
    protected D10Response closeQRBarcode(String MerchantID) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            d10Request.setIstekReferansNumarasi(getRandomHexString(32));

            d10Request.setIslemTipi("bilgisorgu");
            d10Request.BilgiSorguTipi = 1;

            d10Response = sendReceiveMessage(d10Request, 3, false);
        } catch (Exception e) {
            D10Pos.Logger.LogException(e);
        }
        return d10Response;
    }

    /**
     * Turns packed BCD into a number, two digits per byte with the high nibble first. For example
     * {00,00,00,01,23,45} builds "000000012345", which parses to 12345.
     */
    long BCDToDecimal(byte[] BCDArray) {
        String strNumber = "";
        int arrLen = BCDArray.length;
        int nipple = 0;
        for (int i = 0; i < arrLen; i++) {
            // The byte is sign-extended to int; masking after the shift still isolates the high
            // nibble. For example 0x93 is -109, -109 >> 4 is -7, and -7 & 0x0F is 9.
            nipple = BCDArray[i];
            strNumber += (nipple >> 4) & 0x0F;
            strNumber += BCDArray[i] & 0x0F;
        }
        // Six bytes give at most 12 digits, well inside long range.
        return Long.parseLong(strNumber);
    }

    /**
     * Decodes a hex string and scans it byte by byte for id 0x01. The six bytes after that id are
     * read as the BCD discounted total and returned. For example "01000000012345" returns 12345.
     * Other ids consume only their own byte before the scan moves on. Returns 0 when no 0x01 byte
     * exists or decoding fails.
     */
    public int getDiscountAmount(String discountText) {

        try {

            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(hexStringToByteArray(discountText)));

            byte[] tmp = new byte[6];
            byte MessageId;
            int discount = 0;

            while (dis.available() > 0) {
                MessageId = dis.readByte();

                switch (MessageId) {
                    case 0x01:// DiscountedTotal

                        // If fewer than six bytes remain, the unread positions of tmp keep zeros
                        // from the array's creation.
                        dis.read(tmp);
                        discount = (int) BCDToDecimal(tmp);

                        return discount;
                }
            }

        } catch (Exception ex) {
            D10Pos.Logger.ErrorLog(ex);
        }

        return 0;
    }

    /**
     * Two hex characters per byte, high digit first, in either case. For example "1A2b" gives
     * {0x1A, 0x2B}. An odd-length string makes charAt(i + 1) throw StringIndexOutOfBoundsException
     * on the last pair.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Used when a payment has no slip. It first asks for an extra copy under the last reference
     * number and moves its receipts into the given response. If none comes back, it cancels the
     * payment with that response's acquirer id and stan. Then it replaces the given response's
     * result with code 99 and a message that depends on whether the cancel worked. Both calls
     * overwrite the stored last request and response, and CancelPayment also draws a new reference
     * number.
     */
    protected void SlipRecoverProcesses(D10Response d10Response, String _amount) {

        try {

            // Must run before CancelPayment, which would replace the last reference number this
            // lookup reads.
            D10Response addSlipResponse = getAdditionalCopy();

            if ((addSlipResponse != null) && (parseMessages.SlipInfoExist(addSlipResponse.getReceiptInfo()))) {

                d10Response.setReceiptInfo(addSlipResponse.getReceiptInfo());

            } else {

                addSlipResponse = null;
                String acquirerID = parseMessages.getValueByTagPaymentDataList(getTagString(14675462), d10Response.getPaymentDataList());
                String stanNo = parseMessages.getValueByTagPaymentDataList(getTagString(14675467), d10Response.getPaymentDataList());

                addSlipResponse = CancelPayment(_amount, acquirerID, stanNo);
                boolean cancelRes = (addSlipResponse != null)
                        && (addSlipResponse.getPaymentCompleted())
                        && (addSlipResponse.getResult().getResultCode() == 0);
                D10Pos.Logger.ErrorLog("Iptal Sonucu : " + (cancelRes ? "BASARILI" : "BASARISIZ !"));

                Result res = new Result();

                // The code is 99 whether or not the cancel worked; only the description tells the
                // two cases apart.
                res.setResultCode(99);
                res.setResultDesc(cancelRes
                        ? "iSLEM iPTAL EDiLDi !\n(Slip Bilgisi Yok)"
                        : "iSLEM iPTAL EDiLEMEDi !\n(Slip Bilgisi Yok - Bankanizi Arayiniz)");

                d10Response.setResult(res);
            }

        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

    }

    /**
     * Single-step sale: a new reference number, amount as given and card info recorded.
     */
    protected D10Response StartBasicPayment(String _amount) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;

        try {
            d10Request.setIslemTipi("odeme");
            d10Request.setSatisTipi("satis");
            d10Request.setTutar(_amount);

            referenceNumberProcesses(d10Request);

            d10Response = sendReceiveMessage(d10Request);
            setCardInfo(d10Response);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * First step of the advanced flow ("odemebaslat"). It sends an empty SatisTipi and asks for
     * points info according to configuration. The reference number it records is reused by every
     * "odemebitir" call below, so one of those must follow this call or LoyaltyInfo, with no other
     * reference-drawing call in between.
     */
    protected D10Response StartAdvancedPayment(String _amount) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            d10Request.setIslemTipi("gelismisodeme");
            d10Request.setSatisTipi("");

            d10Request.setTutar(_amount);

            referenceNumberProcesses(d10Request);

            d10Request.setGelismisOdemeAdimi("odemebaslat");
            // Later steps always send false here, so points info is requested only at this
            // starting step.
            d10Request.setGelismisOdemedePuanBilgileriAlinsin(D10Pos.configuration.isReceivePointsInfo());

            d10Response = sendReceiveMessage(d10Request);
            setCardInfo(d10Response);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Finishes the advanced flow as a plain sale. The points array is attached only when it is not
     * null.
     */
    protected D10Response UpdateAdvancedPayment(String _amount, KullanilacakPuanBilgi[] _usingPointInfos) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            d10Request.setIslemTipi("gelismisodeme");
            d10Request.setSatisTipi("satis");

            d10Request.setTutar(_amount);

            if(_usingPointInfos != null){
                d10Request.setKullanilacakPuanBilgi(_usingPointInfos);
            }

            // Reuses the starting step's reference so the service links this step to that payment
            // rather than starting a new one.
            d10Request.setIstekReferansNumarasi(this.fields.getLastReferenceNumber());
            d10Request.setGelismisOdemeAdimi("odemebitir");
            d10Request.setGelismisOdemedePuanBilgileriAlinsin(false);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Same finishing step with SatisTipi "puanlisatis"; the points array is attached only when it
     * is not null.
     */
    protected D10Response UsePointsOnAdvancedPayment(String _amount, KullanilacakPuanBilgi[] _usingPointInfos) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            d10Request.setIslemTipi("gelismisodeme");
            d10Request.setSatisTipi("puanlisatis");

            d10Request.setTutar(_amount);

            if(_usingPointInfos != null){
                d10Request.setKullanilacakPuanBilgi(_usingPointInfos);
            }

            d10Request.setIstekReferansNumarasi(this.fields.getLastReferenceNumber());
            d10Request.setGelismisOdemeAdimi("odemebitir");
            d10Request.setGelismisOdemedePuanBilgileriAlinsin(false);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Finishing step with SatisTipi "taksitlisatis" and no points.
     */
    protected D10Response UseInstallmentOnAdvancedPayment(String _amount, int _installmentCount) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            d10Request.setIslemTipi("gelismisodeme");
            d10Request.setSatisTipi("taksitlisatis");

            d10Request.setTutar(_amount);
            // The count is sent as text; 3 becomes "3".
            d10Request.setTaksitSayisi(String.valueOf(_installmentCount));

            d10Request.setIstekReferansNumarasi(this.fields.getLastReferenceNumber());
            d10Request.setGelismisOdemeAdimi("odemebitir");
            d10Request.setGelismisOdemedePuanBilgileriAlinsin(false);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Finishing step that only resends the amount as a plain sale, without points or installments.
     */
    protected D10Response ChangeAmountOnAdvancedPayment(String _amount) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            d10Request.setIslemTipi("gelismisodeme");
            d10Request.setSatisTipi("satis");

            d10Request.setTutar(_amount);

            d10Request.setIstekReferansNumarasi(this.fields.getLastReferenceNumber());
            d10Request.setGelismisOdemeAdimi("odemebitir");
            d10Request.setGelismisOdemedePuanBilgileriAlinsin(false);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Finishing step that combines installments with optional points under SatisTipi
     * "taksitlisatis".
     */
    protected D10Response UsePointsAndInstallmentOnAdvancedPayment(String _amount, KullanilacakPuanBilgi[] _usingPointInfos ,int _installmentCount) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;

        try {
            d10Request.setIslemTipi("gelismisodeme");
            d10Request.setSatisTipi("taksitlisatis");

            d10Request.setTutar(_amount);

            if(_usingPointInfos != null){
                d10Request.setKullanilacakPuanBilgi(_usingPointInfos);
            }

            d10Request.setTaksitSayisi(String.valueOf(_installmentCount));
            d10Request.setIstekReferansNumarasi(this.fields.getLastReferenceNumber());
            d10Request.setGelismisOdemeAdimi("odemebitir");
            d10Request.setGelismisOdemedePuanBilgileriAlinsin(false);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Sends terminal configuration. Blank acquirer id or option strings are left out, and the
     * contactless bank list goes in only when a default contactless bank code above zero is set. A
     * null argument throws before sending; the exception is logged and the method returns null.
     */
    protected D10Response SetECROptions(String acquirerBankID, String ecrOptions) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            referenceNumberProcesses(d10Request);

            d10Request.setIslemTipi("konfigurasyon");

            if(acquirerBankID.trim().length() > 0){
                d10Request.setAcquirerBankaId(acquirerBankID);
            }

            if(ecrOptions.trim().length() > 0){
                d10Request.EcrSecenekleriHex = ecrOptions;
            }

            if(D10DefaultBank.contactlessBankEftCode > 0){
                d10Request.TemassizOncelikliBankaListesi = D10DefaultBank.takeContactlessDefaultBank();
            }

            // Fixes the slip line width at 40 characters.
            d10Request.SlipSatiriKarakterSayisi = 40;

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }
        return d10Response;
    }

    /**
     * 3-second timeout with setInfos off, so the stored payment state is kept. No reference number
     * is set.
     */
    protected D10Response SendEOT() {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            d10Request.setIslemTipi("EOT");
            d10Response = sendReceiveMessage(d10Request, 3, false);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Cancels by acquirer id, batch number and stan, under a new reference number.
     */
    protected D10Response TechnicalCancellation(String acquirerBankID, String batchNo, String stanNo) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;

        try {
            d10Request.setIslemTipi("teknikiptal");

            referenceNumberProcesses(d10Request);

            d10Request.setAcquirerBankaId(acquirerBankID);
            d10Request.setBatchNo(batchNo);
            d10Request.setStanNo(stanNo);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }
        return d10Response;
    }

    /**
     * Cancels by acquirer id, stan and amount, under a new reference number.
     */
    protected D10Response CancelPayment(String amount, String acquirerBankID, String stanNo) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;

        try {
            d10Request.setIslemTipi("odeme");
            d10Request.setSatisTipi("iptal");
            d10Request.setAcquirerBankaId(acquirerBankID);

            referenceNumberProcesses(d10Request);

            d10Request.setTutar(amount);
            d10Request.setStanNo(stanNo);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }
        return d10Response;
    }

    /**
     * Refund that identifies the original sale by acquirer, reference, date, merchant, original
     * amount and authorisation code.
     */
    protected D10Response ReturnPayment(String amount, String acquirerID, String referenceNo, String islemTarihi, String MerchantID, String OrjinalIslemTutari, String AuthorizationNo, String installmentCount) {

        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            d10Request.setIslemTipi("odeme");
            d10Request.setSatisTipi("iade");

            referenceNumberProcesses(d10Request);

            d10Request.setTutar(amount);
            d10Request.setAcquirerBankaId(acquirerID);
            d10Request.setReferansNo(referenceNo);
            d10Request.setIslemTarihi(islemTarihi);
            d10Request.setMerchantId(MerchantID);
            d10Request.OrjinalIslemTutari = OrjinalIslemTutari;
            d10Request.setOtorizasyonKodu(AuthorizationNo);
            // Installment count is sent only when present and not blank, otherwise the field stays
            // at its default and NON_DEFAULT serialisation leaves it out.
            if (installmentCount != null && installmentCount.trim().length() > 0) {
                d10Request.setTaksitSayisi(installmentCount);
            }

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * True only for a non-null response that is not completed and has result code 0, that is, the
     * service wants another step. A response with no result throws inside, is logged and gives
     * false.
     */
    protected boolean ContinuePaymentLoop(D10Response d10Response) {
        boolean ret = false;

        try {
            ret = (d10Response != null)
                    && (!d10Response.getPaymentCompleted())
                    && (d10Response.getResult().getResultCode() == 0);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return ret;
    }

    /**
     * Pulls acquirer id, batch number and stan from the given response and sends a technical
     * cancel. It then overwrites that response's result with code 99 and a message chosen by
     * whether the cancel completed with code 0.
     */
    protected void TechnicalCancellationProcesses(D10Response d10Response) {

        try {

            // Empty strings come back for missing tags and are sent as such.
            String acquirerID = parseMessages.getValueByTagPaymentDataList(getTagString(14675462), d10Response.getPaymentDataList());
            String batchNo = parseMessages.getValueByTagPaymentDataList(getTagString(14675466), d10Response.getPaymentDataList());
            String stanNo = parseMessages.getValueByTagPaymentDataList(getTagString(14675467), d10Response.getPaymentDataList());
            D10Response resTechCanc = TechnicalCancellation(acquirerID, batchNo, stanNo);

            boolean cancelRes = (resTechCanc != null)
                    && (resTechCanc.getPaymentCompleted())
                    && (resTechCanc.getResult().getResultCode() == 0);
            D10Pos.Logger.ErrorLog("Teknik Iptal Sonucu : " + (cancelRes ? "BASARILI" : "BASARISIZ !"));

            Result res = new Result();

            res.setResultCode(99);
            res.setResultDesc(cancelRes ? "iSLEM iPTAL EDiLDi !\n(Teknik Iptal Yapildi)" : "iSLEM iPTAL EDiLEMEDi !\n(Bankanizi Arayiniz)");

            d10Response.setResult(res);

        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

    }

    /**
     * Card read with SatisTipi "belbimkartokuma" under a new reference number, default timeout and
     * no fixed acquirer.
     */
    protected D10Response GetSocialCardUID() {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;

        try {
            d10Request.setIslemTipi("odeme");
            d10Request.setSatisTipi("belbimkartokuma");

            referenceNumberProcesses(d10Request);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }
        return d10Response;
    }

    /**
     * Same card read as GetSocialCardUID, but with a fixed acquirer id and a caller-chosen timeout
     * in seconds.
     */
    protected D10Response GetAsisCardUID(int timeout) {

        D10Request d10Request = new D10Request();
        D10Response d10Response = null;

        try {
            d10Request.setAcquirerBankaId("0199");
            d10Request.setIslemTipi("odeme");
            d10Request.setSatisTipi("belbimkartokuma");

            referenceNumberProcesses(d10Request);

            d10Response = sendReceiveMessage(d10Request, timeout);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }
        return d10Response;
    }

    /**
     * Passes a hex command for the card in BelbimCommandData through an information query.
     */
    protected D10Response SendSocialCardCommand(String hexCommand) {

        D10Request d10Request = new D10Request();
        D10Response d10Response = null;
        try {
            d10Request.setIslemTipi("bilgisorgu");
            d10Request.setSatisTipi("belbimkartokuma");

            d10Request.BelbimCommandData = hexCommand;

            referenceNumberProcesses(d10Request);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Same as SendSocialCardCommand with the fixed acquirer id used by GetAsisCardUID.
     */
    protected D10Response SendAsisCardCommand(String hexCommand) {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;

        try {

            d10Request.setAcquirerBankaId("0199");
            d10Request.setIslemTipi("bilgisorgu");
            d10Request.setSatisTipi("belbimkartokuma");

            d10Request.BelbimCommandData = hexCommand;

            referenceNumberProcesses(d10Request);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Information query type 4. Drawing a new reference here replaces the one an open advanced
     * payment is using.
     */
    protected D10Response getCardPointInfo() {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;

        try {
            d10Request.setIslemTipi("bilgisorgu");
            d10Request.BilgiSorguTipi = 4;

            referenceNumberProcesses(d10Request);

            d10Response = sendReceiveMessage(d10Request);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }
        return d10Response;
    }

    /**
     * Starts an advanced flow with SatisTipi "loyaltycardmoney". Its reference becomes the one
     * later "odemebitir" steps reuse.
     */
    public D10Response LoyaltyInfo() {
        D10Request d10Request = new D10Request();
        D10Response d10Response = null;

        try {

            d10Request.setIslemTipi("gelismisodeme");
            d10Request.setSatisTipi("loyaltycardmoney");

            referenceNumberProcesses(d10Request);

            d10Request.setGelismisOdemeAdimi("odemebaslat");

            d10Response = sendReceiveMessage(d10Request);
            setCardInfo(d10Response);

        } catch (Exception e) {
            D10Pos.Logger.LogException(e);
        }
        return d10Response;
    }

    /**
     * Uppercase hex without padding, used as the tag key in payment data lookups.
     */
    public String getTagString(int tagidint) {
        return Integer.toHexString(tagidint).toUpperCase();
    }

    /**
     * Copies card details parsed from the response into fields. A failure in any getter stops the
     * remaining ones, leaving a mix of new and old values, and is only logged.
     */
    public void setCardInfo(D10Response d10Response) {
        try {

            fields.setBravaFlag(parseMessages.getBravaFlag(d10Response));

            fields.setCardNumber(parseMessages.getCardNumber(d10Response));
            fields.setCardPrefix(parseMessages.getCardPrefix(d10Response));

            fields.setMinID(parseMessages.getMinID(d10Response));
            fields.setAcquirerID(parseMessages.getAcquirerID(d10Response));
            fields.setIssuerID(parseMessages.getIssuerID(d10Response));

            fields.setPosem(parseMessages.getPosem(d10Response));

        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }
    }

    /**
     * Generic operation for any IslemTipi and SatisTipi pair, under a new reference number.
     */
    public D10Response PaymentProcess(String processType, String salesType, String amount) {
        D10Response d10Response = null;
        D10Request d10Request = new D10Request();

        try {
            referenceNumberProcesses(d10Request);

            d10Request.setIslemTipi(processType);
            d10Request.setSatisTipi(salesType);
            d10Request.setTutar(amount);

            d10Response = sendReceiveMessage(d10Request);

        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * An empty acquirer id is what EndOfDayProcessForAllBank passes. A non-null reply fills
     * gunSonuBilgileri from one tag value, which getAdditionalCopyEOD needs later.
     */
    public D10Response EndOfDayProcess(String acquirerBankId, int timeout) {
        D10Response d10Response = null;
        D10Request d10Request = new D10Request();

        try {

            referenceNumberProcesses(d10Request);

            d10Request.setIslemTipi("gunsonu");
            d10Request.setAcquirerBankaId(acquirerBankId);

            d10Response = sendReceiveMessage(d10Request, timeout);

            if(d10Response != null){
                gunSonuBilgileri = GunSonuBilgi.GetGunsonuList(getD10ByTagValue(getTagString(14675213) , d10Response));
            }
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Same as EndOfDayProcess with an empty acquirer id.
     */
    public D10Response EndOfDayProcessForAllBank(int timeout) {
        return EndOfDayProcess("", timeout);
    }

    /**
     * Looks up the last recorded reference number, so it reports on the most recent operation that
     * drew one.
     */
    public D10Response QueryProcess() {
        return QueryProcess(fields.getLastReferenceNumber());
    }

    /**
     * Queries by the given reference without drawing a new one, so the stored reference is kept.
     */
    public D10Response QueryProcess(String referenceNumber) {

        D10Response d10Response = null;
        D10Request d10Request = new D10Request();

        try {

            d10Request.setIslemTipi("islemsorgu");
            d10Request.setIstekReferansNumarasi(referenceNumber);

            d10Response = sendReceiveMessage(d10Request);

        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Extra slip copy for the last recorded reference number.
     */
    public D10Response getAdditionalCopy() {
        return getAdditionalCopy(this.fields.getLastReferenceNumber());
    }

    /**
     * Asks each acquirer from the last end-of-day result for its slips and gathers them all into
     * one list. A failure for one acquirer is logged and skipped. If gunSonuBilgileri is still
     * null, or no acquirer answers, d10Response stays null, the setReceiptInfo call throws, and
     * null is returned after logging.
     */
    public D10Response getAdditionalCopyEOD() {
        D10Response d10Response = null;
        D10Request d10Request = new D10Request();
        List<SlipInfo> receiptInfo = new ArrayList<SlipInfo>();

        try {
            for (GunSonuBilgi gunSonu : gunSonuBilgileri) {

                // The same request object is refilled on every round, so only the fields set here
                // change between acquirers.
                d10Request.setIslemTipi("eknusha");
                d10Request.setSlipType("4");
                d10Request.setAcquirerBankaId(gunSonu.AcquirerId);
                d10Request.setBatchNo(gunSonu.BatchNo);
                // A new random reference per acquirer, not stored, so the last reference number is
                // kept.
                d10Request.setIstekReferansNumarasi(getRandomHexString(32));

                D10Response acquirerResponse = null;
                try {
                    acquirerResponse = sendReceiveMessage(d10Request);
                } catch (RuntimeException ex) {
                    D10Pos.Logger.LogException(ex);
                }

                if (acquirerResponse == null) {
                    continue;
                }
                d10Response = acquirerResponse;

                List<SlipInfo> responseSlips = d10Response.getReceiptInfo();

                if(responseSlips != null && responseSlips.size() > 0){
                    receiptInfo.addAll(responseSlips);
                }
            }

            // The returned response is the one for the last acquirer that answered, carrying the
            // slips of all of them.
            d10Response.setReceiptInfo(receiptInfo);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Asks for a copy of the slip under the given reference without drawing a new one.
     */
    public D10Response getAdditionalCopy(String referenceNumber) {
        D10Response d10Response = null;
        D10Request d10Request = new D10Request();

        try {

            d10Request.setIslemTipi("eknusha");
            d10Request.setIstekReferansNumarasi(referenceNumber);

            d10Response = sendReceiveMessage(d10Request);

        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

    /**
     * Status query with a 3-second timeout. setInfos is off and the random reference is not
     * stored, so it can run during a payment without changing the stored state.
     */
    public D10Response StatusInformationProcess() {
        D10Response d10Response = null;
        D10Request d10Request = new D10Request();

        try {
            d10Request.setIslemTipi("durumbilgilendirme");
            d10Request.setIstekReferansNumarasi(getRandomHexString(32));

            d10Response = sendReceiveMessage(d10Request, 3, false);
        } catch (Exception ex) {
            D10Pos.Logger.LogException(ex);
        }

        return d10Response;
    }

}
