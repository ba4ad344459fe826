package com.talmeno.asr;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the address, date and state flags of an archive target; it counts as available only when
 * it is both in use and selected.
 */
class EArchive{
	public String   address;
	public Date     date;
	public boolean  isInUse;
	public boolean selected = false;
	public boolean isOpened=false;
	public boolean screenShowed=false;
	public boolean available(){
		if(this.isInUse && this.selected)
			return true;
		return false;
	}	
	EArchive(){
		address = "";
		isInUse = true;
	}
	/**
	 * isInUse is kept; only the selection, opened and screen flags are reset.
	 */
	public void clearFields(){
		this.selected= false;
		this.isOpened=false;
		screenShowed=false;
	}
	
	/**
	 * Formats the current date as day/month/four-digit year.
	 */
	public String getSystemTime(){
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());	
	}
}
