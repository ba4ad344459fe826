/*
 * Holds the outcome of one D10 operation. The Result code, payment and receipt lists, completion
 * flag, response type and terminal serial number are exposed to JSON under capitalized names. The
 * @JsonIgnore public fields hold working state of the exchange with the device. D10ApiResource
 * builds a blank one for the EOT, rejection and error paths; otherwise it returns the one built by
 * D10Integration.
 */
package apiresources;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class D10Response implements Serializable {

    private Result result;
    /**
     * Both lists start null and stay null unless a setter assigns them, which the EOT, rejection
     * and error paths in D10ApiResource never do.
     */
    private List<PaymentDataList> paymentDataList = null;
    private List<SlipInfo> receiptInfo = null;
    /**
     * This is a primitive, so a response whose flag is never set, such as a rejected request,
     * reports false.
     */
    private boolean paymentCompleted;
    private String responseType;
    private String terminalSerialNumber;

    /* D10 Internal Fields */
    @JsonIgnore
    public List<ApplicationInfo> bankList = null;
    @JsonIgnore
    public String cevapKodu = "";
    @JsonIgnore
    public boolean kaydetIstekYollandi = false;
    @JsonIgnore
    public boolean kaydetCevapAlindi = false;
    @JsonIgnore
    public boolean isContactless = false;
    @JsonIgnore
    public boolean bilgiSorguGeldi = false;
    /**
     * The two DahiliHataKodu fields start at -1 rather than the int default of 0, while cevapKodu
     * starts empty and lastReceivedResonseTag starts at 0.
     */
    @JsonIgnore
    public int kaydetCevapDahiliHataKodu = -1;
    @JsonIgnore
    public int lastDahiliHataKodu = -1;
    @JsonIgnore
    public boolean yazdirIstekYollandi = false;
    @JsonIgnore
    public int lastReceivedResonseTag = 0;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("Result")
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @JsonProperty("PaymentDataList")
    public List<PaymentDataList> getPaymentDataList() {
        return paymentDataList;
    }

    public void setPaymentDataList(List<PaymentDataList> paymentDataList) {
        this.paymentDataList = paymentDataList;
    }

    @JsonProperty("ReceiptInfo")
    public List<SlipInfo> getReceiptInfo() {
        return receiptInfo;
    }

    public void setReceiptInfo(List<SlipInfo> receiptInfo) {
        this.receiptInfo = receiptInfo;
    }

    @JsonProperty("PaymentCompleted")
    public boolean getPaymentCompleted() {
        return paymentCompleted;
    }

    public void setPaymentCompleted(boolean paymentCompleted) {
        this.paymentCompleted = paymentCompleted;
    }

    @JsonProperty("ResponseType")
    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    @JsonProperty("TerminalSerialNumber")
    public String getTerminalSerialNumber() {
        return terminalSerialNumber;
    }

    public void setTerminalSerialNumber(String terminalSerialNumber) {
        this.terminalSerialNumber = terminalSerialNumber;
    }


    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes made by callers show up in this response.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // A repeated name replaces the earlier value, as HashMap.put does.
        this.additionalProperties.put(name, value);
    }

}
