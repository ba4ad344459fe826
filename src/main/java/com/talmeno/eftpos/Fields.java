/*
 * Holds state shared across the payment flow: the last D10 request, response and payment response,
 * card and routing values taken from a response, a frame reference, application info, and a list
 * of account IDs. The request, response and payment-response fields are static, so every Fields
 * instance reads and writes the same three values. All other fields belong to a single instance.
 * Setters store what they are given with no checks, except the exception-text setter and the list
 * adder.
 */
package com.talmeno.eftpos;

import apiresources.ApplicationInfo;
import apiresources.D10Request;
import apiresources.D10Response;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Fields {
	/**
	 * Fixed per instance and returned unchanged by getD10_API_URL; it points at a local HTTP
	 * endpoint on port 12345.
	 */
	final String D10_API_URL = "http://localhost:12345/api/D10/D10Operation";
	
	private static D10Request LastD10Request;
	private static D10Response LastD10Response;
	private static D10Response LastD10PaymentResponse;
	private String lastD10Exception = "";
	private String LastReferenceNumber = "";
	private String CardPrefix = "";
	private String CardNumber =  "";
	private String BravaFlag = "";
	private String MinID = "";
	private String Posem = "";
	private String AcquirerID = "";
	private String IssuerID= "";
	
	private boolean PrintLogo=false;
		
	
	private JFrame ASRJFrame = null;
	private ArrayList<ApplicationInfo> applicationInfo=null;
	private ArrayList<String> bankListUnusablePointsWithSale  = new ArrayList<String>();
	
	
	public String getD10_API_URL() {
		return D10_API_URL;
	}

	public D10Response getLastD10Response() {
		return LastD10Response;
	}

	public void setLastD10Response(D10Response lastD10Response) {
		// Writes the class-wide field, so the value replaces the last response seen by every other
		// Fields instance too.
		Fields.LastD10Response = lastD10Response;
	}

	public D10Request getLastD10Request() {
		return LastD10Request;
	}

	public void setLastD10Request(D10Request lastD10Request) {
		// Also class-wide: a request stored through one instance is the one every other instance
		// returns.
		Fields.LastD10Request = lastD10Request;
	}

	public String getLastD10Exception() {
		return lastD10Exception;
	}

	public void setLastD10Exception(String lastD10Exception) {
		// Null, empty or whitespace-only text is ignored and the previous message stays; for
		// example, passing "  " leaves an earlier message unchanged.
		if(lastD10Exception != null && lastD10Exception.trim().length() > 0)
		this.lastD10Exception = lastD10Exception;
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

	public ArrayList<String> getBankListUnusablePointsWithSale() {
		// Returns the live list itself, so additions made through this getter or the adder below
		// show up for every caller.
		return bankListUnusablePointsWithSale;
	}

	/**
	 * Despite the setter name, this appends rather than replaces, so repeated calls with the same
	 * ID keep every copy.
	 */
	public void setBankListUnusablePointsWithSale(String accID) {
		this.bankListUnusablePointsWithSale.add(accID);
	}

	public static D10Response getLastD10PaymentResponse() {
		return LastD10PaymentResponse;
	}

	public static void setLastD10PaymentResponse(D10Response lastD10PaymentResponse) {
		LastD10PaymentResponse = lastD10PaymentResponse;
	}
	
	public boolean printLogo() {
		return PrintLogo;
	}

	public void setPrintLogo(boolean startPrintJob) {
		this.PrintLogo = startPrintJob;
	}
}
