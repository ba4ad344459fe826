/*
 * Holds mutable per-transaction flags; ProcessOK returns true only when both menuStepSelected and
 * anyFileSold are set, and clearFields resets them.
 */
package com.talmeno.asr;

class NewShoppingOption {
		
	public boolean mKolayBrava = false ;
	public boolean mKolayEnabled = true;
	public boolean menuStepSelected = false;
	public boolean anyFileSold = false;
	public int fileNameMaxLength = 16;
	public String fileExtension = "MGS";
	public String MI00Message = "";
	public boolean MI00LineCame = false;
	public boolean MI00MessageParsed = false;
	public int IDCRecordWritten = 0;
						
	public boolean ProcessOK(){
		
		if (!menuStepSelected || !anyFileSold){
			return false;
		}
			return true;
	}
	
		
	/**
	 * Leaves mKolayEnabled, fileNameMaxLength and fileExtension untouched, so those settings carry
	 * over across resets.
	 */
	public void clearFields(){
	    mKolayBrava = false ;
		menuStepSelected = false;
		anyFileSold = false;
		MI00Message = "";
		MI00LineCame = false;
		MI00MessageParsed = false;
		IDCRecordWritten = 0;
		
		
	}
	
}
