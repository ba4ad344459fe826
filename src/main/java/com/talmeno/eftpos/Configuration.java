/*
 * Loads a properties file into this object's boolean flags and its one option string.
 * loadConfiguration opens the file, loads it into a Properties object, and passes each key's value
 * through getProperty or getValue into the matching setter. Every failure is logged, not thrown,
 * so callers always get an object holding whatever values were set before the failure. The getters
 * and setters share these fields with no locking, so loading should finish before other threads
 * read them.
 */
package com.talmeno.eftpos;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from EncoreD10Lib.config in the working directory. Every flag defaults to false
 * and ECROptions to "" until a load succeeds.
 */
public class Configuration {
	
	private String fileName = "EncoreD10Lib.config";
	private boolean guiHandledByLib = false;
	private boolean advancedPaymentEnabled = false;
	private boolean receiveInfoMessages = false;
	private boolean receiveAllBankList = false;
	private boolean receivePointsInfo = false;
	private String ECROptions = "";
	/**
	 * loadConfiguration never reads a key for this flag, so only setD10enabled changes it.
	 */
	private boolean d10enabled = false;
	private boolean specialInstallment = false;
	private boolean TechnicalCancellation=false;
	private boolean AutomaticCancellation=false;
	
	public void loadConfiguration(){
	
		Properties prop = new Properties();
		InputStream is = null;

		//Loading properties from config file
		try {
			is = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			// After this log, is stays null, so prop.load(null) below throws NullPointerException,
			// the general catch logs it, and every field keeps its previous value.
			D10Pos.Logger.ErrorLog(e);
		}
		
		try{
		// Keys are applied in the order below, and a missing key throws at its own line. For
		// example, if "BilgiSorgu" is absent, the first two flags are updated and all later ones
		// keep their old values.
		prop.load(is);
		
		//Setting properties to match loaded ones
		setGuiHandledByLib(getProperty(prop, "EkranKontrolleri"));
		setAdvancedPaymentEnabled(getProperty(prop, "GelismisOdeme"));
		setReceiveInfoMessages(getProperty(prop, "BilgiSorgu"));
		setReceiveAllBankList(getProperty(prop, "TumBankaListesi"));
		setReceivePointsInfo(getProperty(prop, "PuanBilgileri"));
		// This key goes through getValue, so it is stored trimmed as text instead of being
		// compared with "true".
		setECROptions(getValue(prop, "Konfigurasyon"));
		setSpecialInstallment(getProperty(prop, "OzelTaksitAkisi"));
		setTechnicalCancellation(getProperty(prop, "TeknikIptal"));
		setAutomaticCancellation(getProperty(prop, "OtomatikIptal"));
		
		}catch(IOException ex){
			D10Pos.Logger.ErrorLog(ex);
		}catch(Exception ex){
			// This catch handles the NullPointerException from a null stream or a missing key, and
			// any other runtime failure during the load.
			D10Pos.Logger.ErrorLog(ex);
		}finally{
			// The stream is null when the file could not be opened, so there is nothing to close
			// in that case.
			if(is != null){
				try{
					is.close();
				}catch(IOException ex){
					D10Pos.Logger.ErrorLog(ex);
				}
			}
		}
	}
	
	/**
	 * Only a value equal to "true", ignoring case, gives true. "TRUE" is true; "yes" or "true"
	 * with trailing spaces is false. A missing key throws NullPointerException.
	 */
	public boolean getProperty(Properties prop, String property){
		boolean isTrue = prop.getProperty(property).equalsIgnoreCase("true");
		return isTrue;
	}
	
	/**
	 * Trimmed, so " abc " becomes "abc". A missing key throws NullPointerException.
	 */
	public String getValue(Properties prop, String property){
		return prop.getProperty(property).trim();
	}

	public boolean isGuiHandledByLib(){
		return guiHandledByLib;
	}
	
	public void setGuiHandledByLib(boolean guiHandledByLib) {
		this.guiHandledByLib = guiHandledByLib;
	}

	public boolean isAdvancedPaymentEnabled(){
		return advancedPaymentEnabled;
	}
	
	public void setAdvancedPaymentEnabled(boolean advancedPaymentEnabled) {
		this.advancedPaymentEnabled = advancedPaymentEnabled;
	}

	public boolean isReceiveInfoMessages() {
		return receiveInfoMessages;
	}

	public void setReceiveInfoMessages(boolean receiveInfoMessages) {
		this.receiveInfoMessages = receiveInfoMessages;
	}

	public boolean isReceiveAllBankList() {
		return receiveAllBankList;
	}
	
	public void setReceiveAllBankList(boolean receiveAllBankList) {
		this.receiveAllBankList = receiveAllBankList;
	}

	public boolean isReceivePointsInfo() {
		return receivePointsInfo;
	}

	public void setReceivePointsInfo(boolean receivePointsOnfo) {
		this.receivePointsInfo = receivePointsOnfo;
	}

	public String getECROptions() {
		return ECROptions;
	}

	public void setECROptions(String eCROptions) {
		ECROptions = eCROptions;
	}

	public boolean isD10enabled() {
		return d10enabled;
	}

	public void setD10enabled(boolean d10enabled) {
		this.d10enabled = d10enabled;
	}

	public boolean isSpecialInstallment() {
		return specialInstallment;
	}

	public void setSpecialInstallment(boolean specialInstallment) {
		this.specialInstallment = specialInstallment;
	}

	public boolean isTechnicalCancellation() {
		return TechnicalCancellation;
	}

	public void setTechnicalCancellation(boolean technicalCancellation) {
		TechnicalCancellation = technicalCancellation;
	}

	public boolean isAutomaticCancellation() {
		return AutomaticCancellation;
	}

	public void setAutomaticCancellation(boolean automaticCancellation) {
		AutomaticCancellation = automaticCancellation;
	}
}
