/*
 * Serves a JavaPOS scale over the inherited oposBridge. The 1.2 members call GetPropertyNumber or
 * ReadWeight directly and wrap any failure as JPOS_E_FAILURE with the ScaleFailed message. The 1.3
 * members route through the inherited number, setNumber and call helpers instead. readWeight
 * passes a nonzero result code to generateJposException.
 */
package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScaleService13;

/**
 * Implementation of jpos.services.ScaleService13 service.
 *
 */
public class NCRScaleService extends NCRBaseService implements ScaleService13, JposConst, OposPropertyConst{

	/**
	 * Default constructor.
	 *
	 */
 	public NCRScaleService() {
		super("Scale");
		deviceServiceDescription =  strResources.getString("ScaleDesc");
		// 1.3.0, matching ScaleService13: the jpos.Scale control takes AsyncMode, DataEventEnabled
		// and ClearInput only from a 1.3 service.
		deviceServiceVersion = 1003000; 
 	}

	/**
	 * Initializing ctor.
	 *
	 */
	public NCRScaleService(Entry businessCard, String logicalName, Object parent, Object cookie){
		// Runs the default constructor first so name, description and version are set before the
		// four arguments are stored in the inherited fields.
		this();
		this.businessCard = businessCard;
		this.logicalName  = logicalName;
		this.parent       = parent;
	 	this.cookie       = cookie;
	}

	public boolean getCapDisplay() throws JposException{
		try{
			// Any nonzero value of property 9501 counts as true.
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{9501}} );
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
			// The caller's array itself goes into args, not a copy, so whatever the bridge writes
			// into it is what the caller sees; timeout is wrapped in a new one-element array.
			Object[] args = new Object[] {weight,new int[]{timeout}};
			// Unlike the property setters, the return of ReadWeight is the result code itself, so
			// 0 returns at once.
			int rc = oposBridge.callIntMethod("ReadWeight", types, args);
			if(rc == 0)
				return;
			this.generateJposException(rc);
		}
		catch (JposException je){
			// Rethrowing keeps the code chosen by generateJposException rather than wrapping it
			// again as JPOS_E_FAILURE.
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("ScaleFailed"),e);
		}
	}

	// Release 1.3 properties and methods, by their OPOS numbers. With AsyncMode set, readWeight
	// returns at once and the weight comes as the Status of a DataEvent.
	public boolean getCapDisplayText() throws JposException{ return number(9502) != 0; }
	public boolean getCapPriceCalculating() throws JposException{ return number(9503) != 0; }
	public boolean getCapTareWeight() throws JposException{ return number(9504) != 0; }
	public boolean getCapZeroScale() throws JposException{ return number(9505) != 0; }
	public boolean getAsyncMode() throws JposException{ return number(9003) != 0; }
	public void setAsyncMode(boolean asyncMode) throws JposException{ setNumber(9003, asyncMode ? 1 : 0); }
	/**
	 * These use the same property numbers as the other services: 10 for AutoDisable, 2 for
	 * DataEventEnabled and 12 for DataCount.
	 */
	public boolean getAutoDisable() throws JposException{ return number(10) != 0; }
	public void setAutoDisable(boolean autoDisable) throws JposException{ setNumber(10, autoDisable ? 1 : 0); }
	public int getDataCount() throws JposException{ return number(12); }
	public boolean getDataEventEnabled() throws JposException{ return number(2) != 0; }
	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException{ setNumber(2, dataEventEnabled ? 1 : 0); }
	public int getMaxDisplayTextChars() throws JposException{ return number(9004); }
	public int getTareWeight() throws JposException{ return number(9005); }
	public void setTareWeight(int tareWeight) throws JposException{ setNumber(9005, tareWeight); }
	/**
	 * The int from number widens to long without loss.
	 */
	public long getUnitPrice() throws JposException{ return number(9006); }
	/**
	 * unitPrice is narrowed to int before it is sent, so only its low 32 bits reach the control.
	 */
	public void setUnitPrice(long unitPrice) throws JposException{ setNumber(9006, (int) unitPrice); }
	public long getSalesPrice() throws JposException{ return number(9007); }
	/**
	 * An empty type array means ClearInput takes no arguments; ZeroScale below is called the same
	 * way.
	 */
	public void clearInput() throws JposException{ call("ClearInput", new byte[0]); }
	/**
	 * The single type code 6 pairs with the one String argument, data.
	 */
	public void displayText(String data) throws JposException{ call("DisplayText", new byte[]{6}, data); }
	public void zeroScale() throws JposException{ call("ZeroScale", new byte[0]); }
}
