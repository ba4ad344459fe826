package com.talmeno.asr;

class POcard {

	/* Constants */

	/**
	 * LOG text for PO card info
	 */
	private static final String LOG_TEXT = "[PO CARD INFO] ";
	
	/**
	 * Data length for 12 digits 
	 */
	private static final int OLD_TRACK_DATA_LENGTH = 12;
	
	/**
	 * Data length for 18 digits 
	 */
	private static final int NEW_TRACK_DATA_LENGTH = 18;
	
	/**
	 * Data length for track2 
	 */
	private static final int TRACK2_DATA_LENGTH = 20;
	
	/* Variables */

	/**
	 * if true, track data has 12 digit data
	 */
	private static boolean oldPOcard = false;
		
	/**
	 * if true, track data has 18 digit data
	 */
	private static boolean newPOcard = false;
			
	/**
	 * RETURN CODE OF PO
	 */
	protected static final int RETURN_CODE_1 = -1;
	protected static final int RETURN_CODE_0 = 0;

	/**
	 * for disable/enable newPOcard handler procedure
	 */
	private static boolean isActive = true;
	
	/**
	 * Logs the PO card number and clears the detection flags.
	 * 
	 * @param pb
	 *  
	 */
	protected static void info(String pb){
				
		Struc.ErrorLog(LOG_TEXT + "Processed...");

		Struc.ErrorLog(LOG_TEXT + "Card Number : " + pb.toString());
		
		// Clearing here means the next accept() needs a fresh check().
		clear();
		
	}
	
	/**
	 * Checks whether the card number can be accepted for processing. 
	 * 
	 * @param cmd
	 * @return True if a PO card was detected and the data has the track2 length
	 */
	protected static boolean accept(String cmd) {
					
		try {
			int dataLength = cmd.length();
			// && binds tighter than ||. The new-card flag therefore counts only while isActive is
			// set, whereas the old-card flag always counts.
			if((oldPOcard || isActive && newPOcard) && dataLength == TRACK2_DATA_LENGTH){
				return true;
			}
		} catch (Exception e) {
			Struc.ErrorLog(LOG_TEXT + "processPOcard Exception!");
			Struc.ErrorLog(e);
		}
		return false;
		
	}
	
	/**
	 * Detects a PO card by the length of the track data.
	 * 
	 * @param cmd
	 * @return True if the track data has the old or the new PO card length
	 */
	protected static boolean check(String cmd) {

		try {
			// Any length other than 12, or 18 while active, clears both flags. Null input also
			// ends up clearing them after the logged exception.
			int dataLength = cmd.length();
			if(dataLength == OLD_TRACK_DATA_LENGTH) {
				oldPOcard = true;
				Struc.ErrorLog(LOG_TEXT + "Detected(OLD)...");
				return oldPOcard;
			} else if(isActive && dataLength == NEW_TRACK_DATA_LENGTH){
				newPOcard = true;
				Struc.ErrorLog(LOG_TEXT + "Detected(NEW)...");
				return newPOcard;
			}
		} catch (Exception e) {
			Struc.ErrorLog(LOG_TEXT + "controlPOcard Exception!");
			Struc.ErrorLog(e);
		}

		POcard.clear();
		
		return false;
	}
	
	/**
	 * Clears the detected PO card flags.
	 */
	protected static void clear() {
		 newPOcard = false;
		 oldPOcard = false;
	}
	
}
