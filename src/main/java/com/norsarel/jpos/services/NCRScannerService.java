/*
 * Serves a JavaPOS scanner by forwarding each property and method to an OPOS control through the
 * inherited oposBridge. Number properties are read with GetPropertyNumber, and the scan data
 * properties with GetPropertyString, whose strings are turned into byte arrays. Setters call
 * SetPropertyNumber and then read ResultCode; a nonzero code goes to generateJposException. Any
 * other exception becomes JPOS_E_FAILURE with the ScannerFailed message.
 */
package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScannerService12;

/**
 * Implementation of jpos.services.ScannerService12 service.
 *
 */
public class NCRScannerService extends NCRBaseService implements ScannerService12, JposConst, OposPropertyConst{

	/**
	 * Default constructor.
	 *
	 */
 	public NCRScannerService() {
		super("Scanner");
		deviceServiceDescription = strResources.getString("ScannerDesc");
		// 1002000 encodes version 1.2.0, in line with ScannerService12.
		deviceServiceVersion = 1002000; 
 	}

 		/**
	 * Initializing ctor.
	 *
	 */
	public NCRScannerService(Entry businessCard, String logicalName, Object parent, Object cookie){
		// Calling this() first fixes the name, description and version; the four arguments then
		// fill the inherited fields.
		this();
		this.businessCard = businessCard;
		this.logicalName  = logicalName;
		this.parent       = parent;
	 	this.cookie       = cookie;
	}

	public boolean getAutoDisable() throws JposException{
		try{
			// Any nonzero value of property 10 reads as true.
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{10}} );
			if(rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}
	}

	public void setAutoDisable(boolean autoDisable) throws JposException{
		try{
			byte[] types = {1,1};
			Object[] args = new Object[] {new int[]{10},new int[]{autoDisable?1:0}};
			oposBridge.callMethod("SetPropertyNumber", types, args);
			// read back the result of the set operation
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{PIDX_ResultCode}} );
			// A ResultCode of 0 means the set took effect; any other code is handed to
			// generateJposException.
			if(rc == 0)
				return;
			this.generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}
	}

	public int getDataCount() throws JposException{
	    try{
			// The count is returned exactly as the control reports it, with no check.
			int count = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{12}} );
			return count;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}
	}

	public boolean getDataEventEnabled() throws JposException{
		try{
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{2}} );
			if(rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}
	}

	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException{
		try{
			byte[] types = {1,1};
			Object[] args = new Object[] {new int[]{2},new int[]{dataEventEnabled?1:0}};
			oposBridge.callMethod("SetPropertyNumber", types, args);
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{PIDX_ResultCode}} );
			if(rc == 0)
				return;
			this.generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}
	}
	
	public boolean getDecodeData() throws JposException{
	  	try{
			// Nonzero property 10001 reads as true.
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{10001}} );
			if(rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}
	}

	public void setDecodeData(boolean decodeData) throws JposException{
 		try{
			byte[] types = {1,1};
			// decodeData is sent as 1 or 0 under property number 10001 and then checked through
			// ResultCode, as the other setters are.
			Object[] args = new Object[] {new int[]{10001},new int[]{decodeData?1:0}};
			oposBridge.callMethod("SetPropertyNumber", types, args);
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{PIDX_ResultCode}} );
			if(rc == 0)
				return;
			this.generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}
	}

	public byte[] getScanData() throws JposException{
		try{
			// String properties go through GetPropertyString with the same single int argument;
			// 1010001 is the number read here.
			String scanData = oposBridge.callStringMethod("GetPropertyString", new byte[]{1}, new Object[]{new int[]{1010001}} );
			// String.getBytes() encodes with the platform default charset, so the returned bytes
			// follow that encoding rather than the raw char values; a null from the bridge raises
			// NullPointerException, which the catch turns into JPOS_E_FAILURE.
			return scanData.getBytes();
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}
	}

	public byte[] getScanDataLabel() throws JposException{
		try{
			// Same conversion as getScanData, applied to string property 1010002.
			String scanDatalabel = oposBridge.callStringMethod("GetPropertyString", new byte[]{1}, new Object[]{new int[]{1010002}} );
			return scanDatalabel.getBytes();
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}

	}

	public int getScanDataType() throws JposException{
		try{
			// Returned as the raw int of property 10002 without any mapping.
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{10002}} );
			return rc;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}
	}


	public void clearInput() throws JposException{
		try{
 			// Empty type and argument arrays; the return of the call is treated as the result
 			// code, with 0 meaning success.
 			int rc = oposBridge.callIntMethod("ClearInput", new byte[0], new Object[0]);
			if(rc == 0)
				return;
			this.generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScannerFailed"),e);
		}
	}
}
