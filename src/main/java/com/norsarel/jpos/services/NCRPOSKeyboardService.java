/*
 * Serves a JavaPOS POS keyboard by forwarding each property and method to an OPOS control through
 * the inherited oposBridge, with properties addressed by their OPOS property numbers. Getters call
 * GetPropertyNumber with one int argument and turn the int into a boolean where the interface
 * needs one. Setters call SetPropertyNumber and then read the ResultCode property to learn whether
 * the set worked, while ClearInput returns its result code directly. A nonzero result code goes to
 * generateJposException, and any other exception is wrapped as JPOS_E_FAILURE with a localized
 * message.
 */
package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSKeyboardService12;

/**
 * Implementation of jpos.services.POSKeyboardService12 service.
 *
 */
public class NCRPOSKeyboardService extends NCRBaseService implements POSKeyboardService12, JposConst, OposPropertyConst{

	/**
	 * Default constructor.
	 *
	 */
 	public NCRPOSKeyboardService() {
		super("POSKeyboard");
		deviceServiceDescription = strResources.getString("POSKeyboardDesc");
		// Encodes version 1.2.0 as major*1000000 + minor*1000 + build, matching
		// POSKeyboardService12.
		deviceServiceVersion = 1002000; 
 	}

	/**
	 * Initializing ctor.
	 *
	 */
	public NCRPOSKeyboardService(Entry businessCard, String logicalName, Object parent, Object cookie){
		// Delegating to the default constructor first sets the service name, description and
		// version; the four arguments are then stored in the inherited fields.
		this();
		this.businessCard = businessCard;
		this.logicalName  = logicalName;
		this.parent       = parent;
	 	this.cookie       = cookie;
	}

	public boolean getCapKeyUp() throws JposException{
		try{
			// The types array has one entry per argument, and the int is boxed in a one-element
			// array; any nonzero value of property 12501 reads as true, so 2 gives true just as 1
			// does.
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{12501}} );
			if (rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			// Every failure, a bridge error included, surfaces as JPOS_E_FAILURE with the original
			// exception kept as the cause.
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}

	public boolean getAutoDisable() throws JposException{
		try{
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{10}} );
			if (rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}

	public void setAutoDisable(boolean autoDisable) throws JposException{
		try{
			byte[] types = {1,1};
			// Two arguments, property number 10 and the value, each with its own type code; the
			// boolean goes over as 1 or 0.
			Object[] args = new Object[] {new int[]{10},new int[]{autoDisable?1:0}};
			oposBridge.callMethod("SetPropertyNumber", types, args);
			// read back the result of the set operation
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{PIDX_ResultCode}} );
			// The return of SetPropertyNumber is ignored; success is judged only by ResultCode,
			// where 0 means the set took effect.
			if (rc == 0)
				return;
			this.generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}

	public int getDataCount() throws JposException{
		try{
			// Returned as is, with no check, so the count is whatever the OPOS control reports for
			// property 12.
			int count = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{12}} );
			return count;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}

	public boolean getDataEventEnabled() throws JposException{
		try{
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{2}} );
			if (rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}

	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException{
		try{
			byte[] types = {1,1};
			Object[] args = new Object[] {new int[]{2},new int[]{dataEventEnabled?1:0}};
			oposBridge.callMethod("SetPropertyNumber", types, args);
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{PIDX_ResultCode}} );
			if (rc == 0)
				return;
			generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}

	public int getEventTypes() throws JposException{
		try{
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{12002}} );
			return rc;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}

	public void setEventTypes(int types) throws JposException{
		try{
			byte[] jnitypes = {1,1};
			// The int types value is passed through unchanged rather than mapped to 1 or 0 as the
			// boolean setters do.
			Object[] args = new Object[] {new int[]{12002},new int[]{types}};
			oposBridge.callMethod("SetPropertyNumber", jnitypes, args);
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{PIDX_ResultCode}} );
			if (rc == 0)
				return;
			generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}

	public int getPOSKeyData() throws JposException{
		try{
			// Returns the raw int of property 12001 with no translation or range check.
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{12001}} );
			return rc;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}

	public int getPOSKeyEventType() throws JposException{
		try{
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{12003}} );
			return rc;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}

	public void clearInput() throws JposException{
		try{
 			// ClearInput takes no arguments, so both arrays are empty, and its return value is the
 			// result code itself, with no ResultCode readback.
 			int rc = oposBridge.callIntMethod("ClearInput", new byte[0], new Object[0]);
			if (rc == 0)
				return;
			generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("POSKeyboardFailed"),e);
		}
	}
}
