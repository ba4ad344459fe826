/*
 * Carries one bank entry as five string values. Each getter's @JsonProperty exposes it to JSON
 * under a capitalized name such as BankAccId, and the setters are plain assignments. D10Response
 * keeps a list of these in its bankList field, which is marked @JsonIgnore.
 */
package apiresources;

import org.codehaus.jackson.annotate.JsonProperty;

public class ApplicationInfo {
    private String BankAccId;
    private String BankStatus;
    private String BankStatusCode;
    private String BankVersion;
    private String BankName;

    @JsonProperty("BankAccId")
    public String getBankAccId() {
        return BankAccId;
    }

    public void setBankAccId(String BankAccId) {
        this.BankAccId = BankAccId;
    }

    @JsonProperty("BankStatus")
    public String getBankStatus() {
        return BankStatus;
    }

    public void setBankStatusCode(String BankStatusCode) {
        this.BankStatusCode = BankStatusCode;
    }

    @JsonProperty("BankStatusCode")
    public String getBankStatusCode() {
        return BankStatusCode;
    }

    public void setBankStatus(String BankStatus) {
        this.BankStatus = BankStatus;
    }

    @JsonProperty("BankVersion")
    public String getBankVersion() {
        return BankVersion;
    }

    public void setBankVersion(String BankVersion) {
        this.BankVersion = BankVersion;
    }

    @JsonProperty("BankName")
    public String getBankName() {
        return BankName;
    }

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    @Override
    public String toString() {
        // Builds a one-line text from BankAccId, BankStatus, BankVersion and BankName, and a null
        // field prints as the word null.
        return "ClassPojo [BankAccId = " + BankAccId + ", BankStatus = " + BankStatus + ", BankVersion = " + BankVersion + ", BankName = " + BankName + "]";
    }
}
