/*
 * Bridges the key lock, magnetic stripe reader and beeper to the application by posting tagged
 * strings such as LCK, MSR and RDR through Device.postInput. The constructor picks a mode once.
 * With oldKeyboardDriverIsActive true, JavaPOS Keylock, ToneIndicator and MSR devices feed the
 * listener methods. Otherwise filter decodes keyboard sequences that begin with key code 122 and
 * end with Enter, and external commands report the lock and sound the beep. init must follow the
 * constructor, and stop releases what the chosen mode opened.
 */
package com.talmeno.asr;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import jpos.JposException;
import jpos.Keylock;
import jpos.MSR;
import jpos.ToneIndicator;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

class Wedge extends PosIo implements DataListener,StatusUpdateListener {
	Keylock lock;
	MSR imsr;
	ToneIndicator tone;
	/**
	 * Holds the sequence being typed; null until key code 122 starts one and again after Enter
	 * ends it.
	 */
	StringBuffer data = null;
	 boolean keyLock = false;
	 /**
	  * Standard input of the SPEAKER process; null if it never started, after stop, or after a
	  * failed write.
	  */
	 OutputStream kbdTone = null;
	char keychar;
	public boolean oldKeyboardDriverIsActive= true;  
	
	
	/**
	 * Returns true when the event belongs to a sequence and is consumed. In JavaPOS mode nothing
	 * is consumed, and before key code 122 every key passes through.
	 */
	boolean filter (KeyEvent e) {   
		if(oldKeyboardDriverIsActive)return false;
		keychar = e.getKeyChar(); 
		if (data == null) {
			if (e.getKeyCode()!=122) return false;
			data = new StringBuffer(105);
			return true;
		}
		if (e.getKeyCode()==16 ) return true;
		
		int cc = e.getKeyChar();
		int ind = data.length() - 1;
		
		if (e.getKeyCode()==10) {
			// An empty buffer gives 0, which passes none of the checks below, so Enter alone only
			// ends the sequence.
			cc = ind < 0 ? 0 : data.charAt(0);
			// A leading '0' posts reader data; a leading character below '4' with at least four
			// characters in total posts card data.
			if (cc == '0') {
				Device.postInput("RDR" + data,null);
			} else if (cc < 0x34 && ind > 2) {
				Struc.MSRDataPushed=true;
				Device.postInput("MSR" + data,null);
			}
			// A two-character sequence starting with '4' carries a lock position. 'L', 'R', 'S' or
			// 'X' adds 0 to 3 to ind, so 'S' gives 1+2 = 3. Any other character leaves ind at 0,
			// and its low three bits then index the lookup string.
			if (cc == '4' && ind == 1) {
				cc = data.charAt(ind);
				ind += "LRSX".indexOf(cc); 
				if (ind < 1) 
					ind = "12234000".charAt(cc & 7)&7;
				Device.postInput("LCK" + ind,null);
			}
			data = null;
			return true;
		}
		if (e.isAltDown()) {
			if (e.getKeyCode()!=KeyEvent.VK_ALT) {
				// Alt+digit entry: accumulate the decimal code into the last character
				data.setCharAt(ind, (char)(data.charAt(ind)*10+(cc&0x0f)));
				return true;
			}
			// The Alt key itself appends a 0 character for the digits to build on: Alt, 6, 5 gives
			// 6, then 65, the character 'A'.
			cc= 0;
		}
		data.append( Character.toUpperCase ( (char)cc ) );
		return true;
	}

	/**
	 * Lock and tone are closed only without a touch screen because the constructor opens them only
	 * then.
	 */
	void stop() {
		if(oldKeyboardDriverIsActive){
			jposClose(imsr);
			if(!Struc.isTouchScreenEnabled){
				jposClose(lock);
				jposClose(tone);
			}
		}else if(kbdTone != null){
			try {
				kbdTone.close();
			} catch (IOException ioe) {
			}
			kbdTone = null;
		}
	}

	/**
	 * Reports whether a beep was issued. In keyboard mode it writes BEL and a newline to SPEAKER
	 * and drops the stream on the first failure, so later calls return false without retrying.
	 */
	boolean kbdTone() {
		if(oldKeyboardDriverIsActive){
			if(!Struc.isTouchScreenEnabled){
				try{
					tone.soundImmediate();
					return true;
				}catch(JposException je){
					return false;  
				}
			}else return false;
		}else{
			if(kbdTone != null) { 
				try {
					kbdTone.write(("\007\n").getBytes());
					kbdTone.flush();
					return true;
				} catch (IOException ioe) {
					kbdTone = null;
				}
			}
			return false;
		}
	}

	Wedge() {
		if(_DEBUG_)oldKeyboardDriverIsActive = false;
	    File f = new File("/etc/redhat-release");
		Struc.ErrorLog("Wedge driver init started");
		if(!Struc.isTouchScreenEnabled){
			// Any failure to open or enable the JavaPOS lock, or a host without that file,
			// switches to keyboard mode.
			if(!_DEBUG_ && f.exists() ){			
			try{
				lock = new Keylock();
				lock.addStatusUpdateListener(this);
				lock.open("KeyLock.1");
				jposEnable(lock);
				Device.postInput("LCK" + lock.getKeyPosition(),null);
			}catch(JposException je){
				oldKeyboardDriverIsActive = false;
				jposError(je,lock);
			}catch(Exception je){
				oldKeyboardDriverIsActive = false;
			}
			}else{
				Struc.ErrorLog("New Wedge driver is active for non-redhat systems");
				oldKeyboardDriverIsActive = false;
			}
		}else{
			if(_DEBUG_)oldKeyboardDriverIsActive = false;
		}
		// Success returns at once, skipping the keyboard setup; failure closes the lock and falls
		// through to it.
		if(!(Struc.isTouchScreenEnabled) && oldKeyboardDriverIsActive){  
			Struc.ErrorLog("Old Wedge driver is active");
			try{
				tone = new ToneIndicator();
				tone.open("ToneIndicator.1");
				jposEnable(tone);
				return;
			}catch(JposException je){
				oldKeyboardDriverIsActive = false;
				jposError(je,tone);
				jposClose(lock);
			}catch(Exception je){
				oldKeyboardDriverIsActive = false;
				jposClose(lock);
			}
		}
		// On a touch screen outside debug the flag is still true, so no command runs and init
		// later opens only the MSR.
		if(!oldKeyboardDriverIsActive){
			Struc.ErrorLog("New Wedge driver is active");
			try { 
				keyLock = Runtime.getRuntime().exec("KEYLOCK").waitFor()==0;  
			} catch (Exception e) { 
			}   
			try { 
				kbdTone = Runtime.getRuntime().exec("SPEAKER").getOutputStream(); 
			} catch (Exception e) { 
			}
		}
			Struc.ErrorLog("oldKeyboardDriverIsActive : " + oldKeyboardDriverIsActive);
	}
	public void initWedge(){
	}

	public void statusUpdateOccurred(StatusUpdateEvent sue){
		if(!Struc.isTouchScreenEnabled)Device.postInput("LCK" + sue.getStatus(),null);
	}

	boolean keyLock() {
		if(!Struc.isTouchScreenEnabled){
			if(oldKeyboardDriverIsActive)return jposActive(lock);
			else return keyLock;
		}else{
			return false;
		}
	}

	/**
	 * Keyboard mode sets Struc.checkKeyPosition, then waits for wdglock and stores whether it
	 * exited with status 0.
	 */
	public void getKeyPosition(){
		if(oldKeyboardDriverIsActive){
			if(!Struc.isTouchScreenEnabled){
				try{
					Struc.ErrorLog("Old wedge key position check");
					jposEnable(lock);
					int keypos = lock.getKeyPosition();
					Struc.ErrorLog("Keypositon :" + keypos);
					Device.postInput("LCK" + keypos,null);
				}catch(JposException jpe){  
					Struc.ErrorLog("keyposerror");   
					Struc.ErrorLog(jpe); 
					jpe.printStackTrace();
				}
			}else return ;
		}else{
			try{ 
				Struc.ErrorLog("New wedge key position check"); 
				Struc.checkKeyPosition = true;
				keyLock = Runtime.getRuntime().exec("wdglock").waitFor()==0;
				Struc.ErrorLog("Keypositon triggered");
			}catch(Exception e){
				Struc.ErrorLog("Keypositon error" + e);
				e.printStackTrace();  
			}

		}
	}
	
	protected void LogAndClearTrackDatas(int status){
		String methodName = "LogAndClearTrackDatas";
		try{
			Struc.ErrorLog("STATUS : " + status);
			Struc.ErrorLog("TRACK1 : " + imsr.getTrack1Data().length + " bytes");
			Struc.ErrorLog("TRACK2 : " + imsr.getTrack2Data().length + " bytes");
			Struc.ErrorLog("TRACK3 : " + imsr.getTrack3Data().length + " bytes");
			imsr.clearInput();
		}catch(Exception e){
			Struc.LogMethodNameOnException(methodName, e);
		}
	}

	/**
	 * Each nonzero low status byte posts that track, e.g. status 0x002800 posts only MSR2. Events
	 * are re-enabled afterwards because JavaPOS disables them after each delivery.
	 */
	public void dataOccurred(DataEvent e) {
		int i;
		try {
			if (!imsr.equals(e.getSource())) return;
			if(Struc.isTouchScreenEnabled)Struc.ErrorLog("MSR DataEvent Enabled : " + (imsr.getDataEventEnabled()?"YES":"NO") );
			i = e.getStatus();
			Struc.SetPreviousCardNumber=true;
			if ((i&0xff) > 0) Device.postInput("MSR1", imsr.getTrack1Data());
			if ((i&0xff00) > 0) Device.postInput("MSR2", imsr.getTrack2Data());
			if ((i&0xff0000) > 0) Device.postInput("MSR3", imsr.getTrack3Data());
			imsr.setDataEventEnabled(true);
			if(Struc.isTouchScreenEnabled)LogAndClearTrackDatas(i);
		} catch(JposException je){
			Struc.ErrorLog(je);  
			jposError(je,e.getSource() );  
		} catch(Exception je){  
			Struc.ErrorLog(je);
		}
	}

	void init() {
		if(oldKeyboardDriverIsActive){
			try{
				imsr = new MSR();
				imsr.addDataListener(this);
				jposOpen("MSR.1",imsr,true);
				imsr.setTracksToRead(3);
				imsr.setDataEventEnabled(true);
				if(Struc.isTouchScreenEnabled)Struc.ErrorLog("MSR Service Version : " + imsr.getDeviceServiceVersion() + ", Service Description : " + imsr.getDeviceServiceDescription() );
				if(Struc.isTouchScreenEnabled)Struc.ErrorLog("MSR Control Version : " + imsr.getDeviceControlVersion() + ", Control Description : " + imsr.getDeviceControlDescription() );
			}catch(JposException je){
				Struc.MSRDeviceActive = false;
				jposError(je, imsr);
				LogMSRException(je);
			}
		}
	}

	private void LogMSRException(JposException jppException) {
		int intErrorCode = -99;
		String strErroMsg = "";
		Struc.ErrorLog("MSR Cihazi Acilamadi !!! ");
		try{
			intErrorCode = jppException.getErrorCode();
			strErroMsg = jppException.getMessage();
			Struc.ErrorLog(jppException);
		}catch(Exception e){
			Struc.ErrorLog(e);
		}
		
		Struc.ErrorLog("Hata Kodu : " + intErrorCode + ", Hata Mesaji : " + strErroMsg);
	}
	void setEnabled(boolean f) {
	}
}
