/*
 * Implements the JavaPOS POS printer service by forwarding each property read, property write and
 * device method to the inherited oposBridge, naming properties by numeric index. Number getters
 * call GetPropertyNumber and return the int. Boolean getters do the same and treat any nonzero
 * value as true. String getters call GetPropertyString. Setters call SetPropertyNumber, then read
 * the PIDX_ResultCode property, and device methods check the int their bridge call returns; zero
 * means success and any other code goes to generateJposException. Other exceptions become a
 * JposException with JPOS_E_FAILURE, and text arguments are re-encoded through makeString when the
 * inherited encoding field is non-null.
 */
package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService12;

/**
 * Declares no fields of its own: oposBridge, strResources, encoding, businessCard, logicalName,
 * parent, cookie, deviceServiceDescription, deviceServiceVersion and PIDX_ResultCode are all
 * declared outside this class. Each method pairs a type-code array with a parameter array of the
 * same length and passes both, with an operation name, to the bridge.
 */
public class NCRPOSPrinterService extends NCRBaseService implements POSPrinterService12, JposConst, OposPropertyConst {

/**
 * Public constructor.
 */

public NCRPOSPrinterService(){
	// Java requires the superclass constructor to run first, so the category name reaches
	// NCRBaseService before the description and version below are assigned.
	super("POSPrinter");
	// The description comes from strResources under the key POSPrinterDesc, so the text changes
	// with the resources rather than with this class.
	deviceServiceDescription = strResources.getString("POSPrinterDesc");
	// A fixed integer assigned at construction; it is not read from the device.
	deviceServiceVersion = 1002000;

}

/**	Constructor taking the registry entry, logical name, parent and cookie.
 */

public NCRPOSPrinterService(Entry entry, String clin, Object cpar, Object cook)
{
		// Delegating to the no-argument constructor first sets the category, description and
		// version before the four arguments are stored. The arguments are stored as given, with no
		// null checks.
		this();
		businessCard = entry;
		logicalName = clin;
		parent = cpar;
		cookie = cook;
}

/**	POSPrinter device service methods
 */
public int getCapCharacterSet() throws JposException {
	// Unlike the boolean capability getters, this returns the bridge's int unchanged. Every getter
	// catches all Exceptions, so even a JposException thrown by the bridge is rewrapped as
	// JPOS_E_FAILURE.
	try{
		// One type code per element of parms, in the same order; keep both arrays aligned when
		// arguments change.
		byte[] t={1};
		// The single integer argument, index 8548, travels in a one-element int array, as every
		// integer argument in this class does.
		Object[] parms={new int[]{8548}};
		int intRet;
		// No range check is made, so zero or a negative value reaches the caller as is.
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		// The message text is taken from strResources under POSPrinterFailed, and the original
		// exception is kept as the cause.
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8501; a returned 0 gives false and any other value, for example 1 or -1, gives true.
 */
public boolean getCapConcurrentJrnRec() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8501}};
		// The same read-and-test-zero pattern is used by every boolean getter below, differing
		// only in the index placed in parms.
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8502; zero maps to false, nonzero to true.
 */
public boolean getCapConcurrentJrnSlp() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8502}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8503; a result of 0 gives false, 1 gives true.
 */
public boolean getCapConcurrentRecSlp() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8503}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8504; any nonzero result, such as 2, still gives true.
 */
public boolean getCapCoverSensor() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8504}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8505 and tests the int against zero.
 */
public boolean getCapJrn2Color() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8505}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8506; 0 gives false, nonzero gives true.
 */
public boolean getCapJrnBold() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8506}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8507 and maps the int to a boolean.
 */
public boolean getCapJrnDhigh() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8507}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8508; zero means false.
 */
public boolean getCapJrnDwide() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8508}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8509; zero means false, anything else true.
 */
public boolean getCapJrnDwideDhigh() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8509}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8510 and maps the int to a boolean.
 */
public boolean getCapJrnEmptySensor() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8510}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8511; 0 gives false.
 */
public boolean getCapJrnItalic() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8511}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8512; nonzero gives true.
 */
public boolean getCapJrnNearEndSensor() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8512}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8513 and tests against zero.
 */
public boolean getCapJrnPresent() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8513}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8514; 0 gives false, any other value true.
 */
public boolean getCapJrnUnderline() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8514}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8515 and maps the int to a boolean.
 */
public boolean getCapRec2Color() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8515}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8516; zero means false.
 */
public boolean getCapRecBarCode() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8516}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8517; nonzero means true.
 */
public boolean getCapRecBitmap() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8517}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8518 and tests against zero.
 */
public boolean getCapRecBold() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8518}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8519; 0 gives false.
 */
public boolean getCapRecDhigh() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8519}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8520 and maps the int to a boolean.
 */
public boolean getCapRecDwide() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8520}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8521; zero means false, anything else true.
 */
public boolean getCapRecDwideDhigh() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8521}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8522; nonzero gives true.
 */
public boolean getCapRecEmptySensor() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8522}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8523 and tests against zero.
 */
public boolean getCapRecItalic() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8523}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8524; 0 gives false.
 */
public boolean getCapRecLeft90() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8524}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8525 and maps the int to a boolean.
 */
public boolean getCapRecNearEndSensor() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8525}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8526; zero means false.
 */
public boolean getCapRecPapercut() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8526}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8527; nonzero means true.
 */
public boolean getCapRecPresent() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8527}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8528 and tests against zero.
 */
public boolean getCapRecRight90() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8528}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8529; 0 gives false, any other value true.
 */
public boolean getCapRecRotate180() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8529}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8530 and maps the int to a boolean.
 */
public boolean getCapRecStamp() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8530}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8531; zero means false.
 */
public boolean getCapRecUnderline() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8531}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8532; nonzero gives true.
 */
public boolean getCapSlp2Color() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8532}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8533 and tests against zero.
 */
public boolean getCapSlpBarCode() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8533}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8534; 0 gives false.
 */
public boolean getCapSlpBitmap() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8534}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8535 and maps the int to a boolean.
 */
public boolean getCapSlpBold() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8535}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8536; zero means false, anything else true.
 */
public boolean getCapSlpDhigh() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8536}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8537; nonzero means true.
 */
public boolean getCapSlpDwide() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8537}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8538 and tests against zero.
 */
public boolean getCapSlpDwideDhigh() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8538}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8539; 0 gives false.
 */
public boolean getCapSlpEmptySensor() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8539}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8540 and maps the int to a boolean.
 */
public boolean getCapSlpFullslip() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8540}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8541; zero means false.
 */
public boolean getCapSlpItalic() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8541}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8542; nonzero gives true.
 */
public boolean getCapSlpLeft90() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8542}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8543 and tests against zero.
 */
public boolean getCapSlpNearEndSensor() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8543}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8544; 0 gives false, any other value true.
 */
public boolean getCapSlpPresent() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8544}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8545 and maps the int to a boolean.
 */
public boolean getCapSlpRight90() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8545}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8546; zero means false.
 */
public boolean getCapSlpRotate180() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8546}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8547; nonzero means true.
 */
public boolean getCapSlpUnderline() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8547}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8549 and tests the int against zero like the other capability getters.
 */
public boolean getCapTransaction() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8549}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8001, the same index that setAsyncMode writes, so after a successful set this
 * returns the value just written as long as the bridge reports it back.
 */
public boolean getAsyncMode() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8001}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes index 8001 with true sent as 1 and false as 0, then learns whether the write worked from
 * a second read. The return of callMethod, if any, is not used.
 */
public void setAsyncMode(boolean mode) throws JposException{
	try{
		// Two type codes for the two parameters, the index and the new value, in that order.
		byte[] t={1,1};
		Object[] parms={new int[]{8001},new int[]{(mode)?1:0}};
		int intRet;
		// The write itself gives no status here, so the result-code read below must come after it
		// to report on this write.
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		// read back the result code of the property set
		byte[] t1={1};
		// PIDX_ResultCode takes the place of a property index, and only one type code is needed
		// for the read.
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		// Zero means the write succeeded. Any other code, such as 1, goes to
		// generateJposException; if that call returns without throwing, the method still ends
		// normally.
		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		// Rethrown unchanged so a JposException from generateJposException or the bridge keeps its
		// own error code instead of being rewrapped by the next catch.
		throw e;
	}
	catch(Exception e)
	{
		// Any other exception, for example a runtime failure inside the bridge, becomes
		// JPOS_E_FAILURE with the original as cause.
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8002 and returns the int without interpretation.
 */
public int getCharacterSet() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8002}};
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);

		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes set to index 8002 with no local range check, so an unsupported value such as -1 is sent
 * as is and only the result code decides success.
 */
public void setCharacterSet(int set) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8002},new int[]{set}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);

	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads string index 1008001 through GetPropertyString; the returned string, null included, goes
 * to the caller untouched.
 */
public String getCharacterSetList() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{1008001}};
		return oposBridge.callStringMethod("GetPropertyString",t,parms);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8003; 0 gives false, any nonzero value true.
 */
public boolean getCoverOpen() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8003}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8035 and returns the raw int.
 */
public int getErrorLevel() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8035}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);

		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8004 and returns the raw int.
 */
public int getErrorStation() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8004}};
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);

		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads string index 1008005 via GetPropertyString and returns it unchanged.
 */
public String getErrorString() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{1008005}};
		return oposBridge.callStringMethod("GetPropertyString",t,parms);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8005, the index setFlagWhenIdle writes; zero maps to false.
 */
public boolean getFlagWhenIdle() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8005}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes index 8005 as 1 or 0, then reads the result code; zero returns, anything else goes to
 * generateJposException.
 */
public void setFlagWhenIdle(boolean idleFlag) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8005},new int[]{(idleFlag)?1:0}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads string index 1008006 and returns the bridge string as is.
 */
public String getFontTypefaceList() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{1008006}};
		return oposBridge.callStringMethod("GetPropertyString",t,parms);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8006; nonzero gives true.
 */
public boolean getJrnEmpty() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8006}};
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8007, written by setJrnLetterQuality; 0 gives false.
 */
public boolean getJrnLetterQuality() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8007}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);

	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Sends true as 1 and false as 0 to index 8007, then checks the result code the same way as
 * setAsyncMode.
 */
public void setJrnLetterQuality(boolean letterQuality) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8007},new int[]{(letterQuality)?1:0}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8008 and returns the int unchanged.
 */
public int getJrnLineChars() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8008}};
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes numChars to index 8008 without validation; for example 0 or a negative count is forwarded
 * and judged only by the result code.
 */
public void setJrnLineChars(int numChars) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8008},new int[]{numChars}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads string index 1008002 and returns it unchanged.
 */
public String getJrnLineCharsList() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{1008002}};
		return oposBridge.callStringMethod("GetPropertyString",t,parms);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8009 and returns the raw int.
 */
public int getJrnLineHeight() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8009}};
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes height to index 8009, then reads the result code; a nonzero code goes to
 * generateJposException.
 */
public void setJrnLineHeight(int height) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8009},new int[]{height}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8010 and returns the raw int.
 */
public int getJrnLineSpacing() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8010}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes spacing to index 8010 and reports failure only through the result code read after it.
 */
public void setJrnLineSpacing(int spacing) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8010},new int[]{spacing}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8011; there is no matching setter in this class.
 */
public int getJrnLineWidth() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8011}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8012; zero means false.
 */
public boolean getJrnNearEnd() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8012}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8013, the index setMapMode writes.
 */
public int getMapMode() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8013}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes mode to index 8013 with no local check of its range, then reads the result code.
 */
public void setMapMode(int mode) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8013},new int[]{mode}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 5, an index outside the numbering used by the other getters here, and returns the
 * int as is.
 */
public int getOutputID() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{5}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads string index 1008007 and returns it unchanged.
 */
public String getRecBarCodeRotationList() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{1008007}};
		return oposBridge.callStringMethod("GetPropertyString",t,parms);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8014; nonzero gives true.
 */
public boolean getRecEmpty() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8014}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8015, written by setRecLetterQuality; 0 gives false.
 */
public boolean getRecLetterQuality() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8015}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Sends true as 1 and false as 0 to index 8015, then checks the result code.
 */
public void setRecLetterQuality(boolean letterQuality) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8015},new int[]{(letterQuality)?1:0}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8016 and returns the int.
 */
public int getRecLineChars() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8016}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes numChars to index 8016; the value is not checked here, so the result code alone reports a
 * rejected count.
 */
public void setRecLineChars(int numChars) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8016},new int[]{numChars}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads string index 1008003 and returns it unchanged.
 */
public String getRecLineCharsList() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{1008003}};
		return oposBridge.callStringMethod("GetPropertyString",t,parms);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8017 and returns the raw int.
 */
public int getRecLineHeight() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8017}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes height to index 8017, then reads the result code.
 */
public void setRecLineHeight(int height) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8017},new int[]{height}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8018 and returns the raw int.
 */
public int getRecLineSpacing() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8018}};
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);

		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes spacing to index 8018; zero result code returns, nonzero goes to generateJposException.
 */
public void setRecLineSpacing(int spacing) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8018},new int[]{spacing}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8019 and returns the int; read-only here.
 */
public int getRecLinesToPaperCut() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8019}};
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8020 and returns the int; read-only here.
 */
public int getRecLineWidth() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8020}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8021; zero means false, anything else true.
 */
public boolean getRecNearEnd() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8021}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8022 and returns the raw int.
 */
public int getRecSidewaysMaxChars() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8022}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8023 and returns the raw int.
 */
public int getRecSidewaysMaxLines() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8023}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8036, the index setRotateSpecial writes.
 */
public int getRotateSpecial() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8036}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes rotation to index 8036 unchecked, then reads the result code to find out whether it was
 * accepted.
 */
public void setRotateSpecial(int rotation) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8036},new int[]{rotation}};
		int intRet;

		oposBridge.callMethod("SetPropertyNumber",t,parms);
		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads string index 1008008 and returns it unchanged.
 */
public String getSlpBarCodeRotationList() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{1008008}};
		return oposBridge.callStringMethod("GetPropertyString",t,parms);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8024; nonzero gives true.
 */
public boolean getSlpEmpty() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8024}};
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8025, written by setSlpLetterQuality; 0 gives false.
 */
public boolean getSlpLetterQuality() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8025}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Sends true as 1 and false as 0 to index 8025, then checks the result code.
 */
public void setSlpLetterQuality(boolean letterQuality) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8025},new int[]{(letterQuality)?1:0}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8026 and returns the int.
 */
public int getSlpLineChars() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8026}};
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes numChars to index 8026 without validation, then reads the result code.
 */
public void setSlpLineChars(int numChars) throws JposException{
	try{
		byte[] t={1,1};
		Object[] parms={new int[]{8026},new int[]{numChars}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads string index 1008004 and returns it unchanged.
 */
public String getSlpLineCharsList() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{1008004}};
		return oposBridge.callStringMethod("GetPropertyString",t,parms);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8027 and returns the raw int.
 */
public int getSlpLineHeight() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8027}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Writes height to index 8027; a nonzero result code is passed to generateJposException.
 */
public void setSlpLineHeight(int height) throws JposException{
	try{

		byte[] t={1,1};
		Object[] parms={new int[]{8027},new int[]{height}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Reads index 8028 and returns the int; read-only here.
 */
public int getSlpLinesNearEndToEnd() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8028}};
		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);

		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Reads index 8029 and returns the raw int.
 */
public int getSlpLineSpacing() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8029}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}



/**
 * Writes spacing to index 8029, then reads the result code.
 */
public void setSlpLineSpacing(int spacing) throws JposException{
	try{

		byte[] t={1,1};
		Object[] parms={new int[]{8029},new int[]{spacing}};
		int intRet;
		oposBridge.callMethod("SetPropertyNumber",t,parms);

		byte[] t1={1};
		Object[] parms1={new int[]{PIDX_ResultCode}};
		intRet=oposBridge.callIntMethod("GetPropertyNumber",t1,parms1);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Reads index 8030 and returns the int; read-only here.
 */
public int getSlpLineWidth() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8030}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Reads index 8031 and returns the raw int.
 */
public int getSlpMaxLines() throws JposException{
	try{

		byte[] t={1};
		Object[] parms={new int[]{8031}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Reads index 8032; zero means false.
 */
public boolean getSlpNearEnd() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8032}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		if (intRet == 0)
			return (false);
		else
			return (true);
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Reads index 8033 and returns the raw int.
 */
public int getSlpSidewaysMaxChars() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8033}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Reads index 8034 and returns the raw int.
 */
public int getSlpSidewaysMaxLines() throws JposException{
	try{
		byte[] t={1};
		Object[] parms={new int[]{8034}};

		int intRet=oposBridge.callIntMethod("GetPropertyNumber",t,parms);
		return intRet;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Sends timeout unchanged to BeginInsertion. Unlike the setters, the int returned by callIntMethod
 * is itself checked, so no separate result-code read is made.
 */
public void beginInsertion(int timeout) throws JposException{
	try{

		byte[] t={1};
		Object[] parms={new int[]{timeout}};
		int intRet=oposBridge.callIntMethod("BeginInsertion",t,parms);

		// Zero returns; any other code, for example a nonzero timeout status, goes to
		// generateJposException.
		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}

/**
 * Sends timeout unchanged to BeginRemoval and checks the returned int as beginInsertion does.
 */
public void beginRemoval(int timeout) throws JposException{
	try{

		byte[] t={1};
		Object[] parms={new int[]{timeout}};
		int intRet=oposBridge.callIntMethod("BeginRemoval",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Calls ClearOutput with empty type and parameter arrays, since the operation takes no arguments;
 * the returned int is checked against zero.
 */
public void clearOutput() throws JposException{
	try{
		byte[] t={};
		Object[] parms={};
		int intRet=oposBridge.callIntMethod("ClearOutput",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}

}


/**
 * Sends percentage unchanged to CutPaper, with no local range check; for example 150 is forwarded
 * and only the returned code decides success.
 */
public void cutPaper(int percentage) throws JposException{
	try{

		byte[] t={1};
		Object[] parms={new int[]{percentage}};
		int intRet=oposBridge.callIntMethod("CutPaper",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Calls EndInsertion with no arguments and checks the returned int.
 */
public void endInsertion() throws JposException{
	try{

		byte[] t={};
		Object[] parms={};
		int intRet=oposBridge.callIntMethod("EndInsertion",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Calls EndRemoval with no arguments and checks the returned int.
 */
public void endRemoval() throws JposException{
	try{

		byte[] t={};
		Object[] parms={};
		int intRet=oposBridge.callIntMethod("EndRemoval",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Sends seven arguments to PrintBarCode. Only data is re-encoded; the six integers go unchanged,
 * each in its own one-element array.
 */
public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPosition) throws JposException{
	try{

		// Type code 6 sits at the position of data and 1 at each integer position, matching parms
		// element by element.
		byte[] t={1,6,1,1,1,1,1};
		// When encoding is null, data is passed as given, null included. Otherwise its bytes go
		// through makeString, and a null data throws before the bridge is called, surfacing as
		// JPOS_E_FAILURE.
		Object[] parms={new int[]{station},(encoding==null)? data: makeString(data.getBytes(encoding)), new int[]{symbology}, new int[]{height}, new int[]{width}, new int[]{alignment}, new int[]{textPosition}    };
		int intRet=oposBridge.callIntMethod("PrintBarCode",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * fileName is passed as given, with type code 3 and no re-encoding, unlike the text arguments of
 * the print methods.
 */
public void printBitmap(int station, String fileName, int width, int alignment) throws JposException{
	try{

		byte[] t={1,3,1,1};
		Object[] parms={new int[]{station},fileName,new int[]{width},new int[]{alignment}};
		int intRet=oposBridge.callIntMethod("PrintBitmap",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Re-encodes data when encoding is set and calls PrintImmediate. The parameter array is fully
 * built first, so an encoding failure means the bridge is never called.
 */
public void printImmediate(int station, String data) throws JposException{

	try{
		byte[] t={1, 6};
		Object[] parms={new int[]{station},(encoding==null)? data: makeString(data.getBytes(encoding))};
		int intRet=oposBridge.callIntMethod("PrintImmediate",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}



/**
 * Same argument handling as printImmediate, sent to PrintNormal; a zero return means success.
 */
public void printNormal(int station, String data) throws JposException{
	try{

		byte[] t={1, 6};
		Object[] parms={new int[]{station},(encoding==null)? data: makeString(data.getBytes(encoding))};
		int intRet=oposBridge.callIntMethod("PrintNormal",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}



/**
 * Re-encodes data1 and data2 independently. If either fails, for instance a null data2 with
 * encoding set, nothing is sent and the caller gets JPOS_E_FAILURE.
 */
public void printTwoNormal(int station, String data1, String data2) throws JposException{

	try{
		byte[] t={1, 6, 6};
		Object[] parms={new int[]{station},(encoding==null)? data1: makeString(data1.getBytes(encoding)),(encoding==null)? data2: makeString(data2.getBytes(encoding))};
		int intRet=oposBridge.callIntMethod("PrintTwoNormal",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Sends station and rotation unchanged to RotatePrint and checks the returned int.
 */
public void rotatePrint(int station, int rotation) throws JposException{

	try{
		byte[] t={1,1};
		Object[] parms={new int[]{station},new int[]{rotation}};
		int intRet=oposBridge.callIntMethod("RotatePrint",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Five arguments to SetBitmap. fileName keeps type code 3 and is not re-encoded, while
 * bitmapNumber, station, width and alignment are sent as given.
 */
public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException{

	try{

		byte[] t={1,1,3,1,1};
		Object[] parms={new int[]{bitmapNumber},new int[]{station},fileName,new int[]{width},new int[]{alignment}};
		int intRet=oposBridge.callIntMethod("SetBitmap",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * data is re-encoded when encoding is set, like the print methods, before SetLogo is called with
 * location.
 */
public void setLogo(int location, String data) throws JposException{
	try{
		byte[] t={1, 6};
		Object[] parms={new int[]{location},(encoding==null)? data: makeString(data.getBytes(encoding))};
		int intRet=oposBridge.callIntMethod("SetLogo",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Sends station and control unchanged to TransactionPrint and checks the returned int against
 * zero.
 */
public void transactionPrint(int station, int control) throws JposException{

	try{

		byte[] t={1,1};
		Object[] parms={new int[]{station},new int[]{control}};
		int intRet=oposBridge.callIntMethod("TransactionPrint",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


/**
 * Re-encodes data when encoding is set and calls ValidateData. The catches keep a JposException
 * from the result check and wrap any other exception as JPOS_E_FAILURE.
 */
public void validateData(int station, String data) throws JposException{

	try{

		byte[] t={1, 6};
		Object[] parms={new int[]{station},(encoding==null)? data: makeString(data.getBytes(encoding))};
		int intRet=oposBridge.callIntMethod("ValidateData",t,parms);

		if (intRet == 0)
		return;
		else
		generateJposException(intRet);
	}
	catch(JposException e)
	{
		throw e;
	}
	catch(Exception e)
	{
		throw new JposException(JPOS_E_FAILURE,strResources.getString("POSPrinterFailed"),e);
	}
}


}
