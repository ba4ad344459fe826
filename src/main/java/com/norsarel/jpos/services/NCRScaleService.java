package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScaleService12;

/**
 * Implementation of jpos.services.ScaleService12 service.
 *
 */
public class NCRScaleService extends NCRBaseService implements ScaleService12, JposConst, OposPropertyConst{

	/**
	 * Default constructor.
	 *
	 */
 	public NCRScaleService() {
		super("Scale");
		deviceServiceDescription =  strResources.getString("ScaleDesc");
		// Same version scheme as the other services: 1.2.0, matching ScaleService12.
		deviceServiceVersion = 1002000; 
 	}

	/**
	 * Initializing ctor.
	 *
	 */
	public NCRScaleService(Entry businessCard, String logicalName, Object parent, Object cookie){
		this();
		this.businessCard = businessCard;
		this.logicalName  = logicalName;
		this.parent       = parent;
	 	this.cookie       = cookie;
	}

	public boolean getCapDisplay() throws JposException{
		try{
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{9501}} );
			// Any nonzero value reads as true.
			if(rc == 0)
				return false;
			return true;
		}
		catch (Exception e)
		{
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScaleFailed"),e);
		}
	}

	public int getMaximumWeight() throws JposException{
		try{
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{9001}} );
			return rc;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScaleFailed"),e);
		}
	}

	public int getWeightUnit() throws JposException{
	    try{
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{9002}} );
			return rc;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScaleFailed"),e);
		}
	}
	
	public void readWeight(int weight[] , int timeout) throws JposException{
		try{
			// weight is passed as an array the bridge fills in
			byte[] types = {(byte)0x81,1};
			// The caller's own array is handed to the bridge, not a copy, so the result lands in
			// weight. The timeout is wrapped in a fresh one-element array and nothing is written
			// back to the caller through it.
			Object[] args = new Object[] {weight,new int[]{timeout}};
			int rc = oposBridge.callIntMethod("ReadWeight", types, args);
			if(rc == 0)
				return;
			// A nonzero rc becomes an exception. If none is thrown, the method returns and weight
			// holds whatever the bridge left in it.
			this.generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScaleFailed"),e);
		}
	}
}
