/*
 * Keeps the state shared around D10 requests: the last request, the last response and the last
 * payment response, the last error text, card and reference details, a frame and an application
 * list. The three last-request and response fields are static, so every Fields instance reads and
 * overwrites the same values. Everything else belongs to one instance and is reached through plain
 * getters and setters, and no call order is required.
 */
import apiresources.ApplicationInfo;
import apiresources.D10Request;
import apiresources.D10Response;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Fields {

	/**
	 * Fixed endpoint address returned by getD10_API_URL; it is final, so it has no setter.
	 */
	final String D10_API_URL = "http://localhost:12345/api/D10/D10Operation";

	/**
	 * Static, so a request stored through one Fields object is the one every other Fields object
	 * returns.
	 */
	private static D10Request LastD10Request = null;
	private static D10Response LastD10Response = null;
	private static D10Response LastD10PaymentResponse = null;
	
	/**
	 * Starts as "" and keeps its last non-blank value, because the setter rejects blank input.
	 */
	private String lastD10Exception = "";
	private String LastReferenceNumber = "";
	private String CardPrefix = "";
	private String CardNumber = "";
	private String BravaFlag = "";
	private String MinID = "";
	private String Posem = "";
	private String AcquirerID = "";
	private String IssuerID = "";
	private boolean PrintLogo = false;

	/**
	 * Null until setASRJFrame is called, so callers must check it before use.
	 */
	private JFrame ASRJFrame = null;
	private ArrayList<ApplicationInfo> applicationInfo = null;
	/**
	 * Starts empty and only grows through setBankListUnusablePointsWithSale.
	 */
	private ArrayList<String> bankListUnusablePointsWithSale = new ArrayList<String>();

	public String getD10_API_URL() {
		return D10_API_URL;
	}

	public D10Response getLastD10Response() {
		return LastD10Response;
	}

	public void setLastD10Response(D10Response lastD10Response) {
		Fields.LastD10Response = lastD10Response;
	}

	public D10Request getLastD10Request() {
		return LastD10Request;
	}

	public void setLastD10Request(D10Request lastD10Request) {
		Fields.LastD10Request = lastD10Request;
	}

	public String getLastD10Exception() {
		return lastD10Exception;
	}

	public void setLastD10Exception(String lastD10Exception) {
		
		// A null or whitespace-only argument is ignored, so setLastD10Exception("  ") leaves the
		// earlier message in place instead of clearing it.
		if(lastD10Exception != null && lastD10Exception.trim().length() > 0){
		
			this.lastD10Exception = lastD10Exception;
		}
	}

	public String getLastReferenceNumber() {
		return LastReferenceNumber;
	}

	public void setLastReferenceNumber(String lastReferenceNumber) {
		LastReferenceNumber = lastReferenceNumber;
	}

	public String getCardNumber() {
		return CardNumber;
	}

	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}

	public String getBravaFlag() {
		return BravaFlag;
	}

	public void setBravaFlag(String bravaFlag) {
		BravaFlag = bravaFlag;
	}

	public String getMinID() {
		return MinID;
	}

	public void setMinID(String minID) {
		MinID = minID;
	}

	public String getPosem() {
		return Posem;
	}

	public void setPosem(String posem) {
		Posem = posem;
	}

	public String getAcquirerID() {
		return AcquirerID;
	}

	public void setAcquirerID(String acquirerID) {
		AcquirerID = acquirerID;
	}

	public String getIssuerID() {
		return IssuerID;
	}

	public void setIssuerID(String issuerID) {
		IssuerID = issuerID;
	}

	public JFrame getASRJFrame() {
		return ASRJFrame;
	}

	public void setASRJFrame(JFrame aSRJFrame) {
		ASRJFrame = aSRJFrame;
	}

	public ArrayList<ApplicationInfo> getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(ArrayList<ApplicationInfo> applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public String getCardPrefix() {
		return CardPrefix;
	}

	public void setCardPrefix(String cardPrefix) {
		CardPrefix = cardPrefix;
	}

	/**
	 * Returns the live list, so a caller that changes it changes this object's state.
	 */
	public ArrayList<String> getBankListUnusablePointsWithSale() {
		return bankListUnusablePointsWithSale;
	}

	/**
	 * Appends one id instead of replacing the list; duplicates are kept, and nothing here removes
	 * entries.
	 */
	public void setBankListUnusablePointsWithSale(
			String accID) {
		this.bankListUnusablePointsWithSale.add(accID);
	}

	/**
	 * Static like its field, so it can be called without a Fields instance, unlike the other two
	 * response accessors.
	 */
	public static D10Response getLastD10PaymentResponse() {
		return LastD10PaymentResponse;
	}

	public static void setLastD10PaymentResponse(
			D10Response lastD10PaymentResponse) {
		LastD10PaymentResponse = lastD10PaymentResponse;
	}
	
	public boolean printLogo() {
		return PrintLogo;
	}

	public void setPrintLogo(boolean printLogo) {
		PrintLogo = printLogo;
	}
	
}
