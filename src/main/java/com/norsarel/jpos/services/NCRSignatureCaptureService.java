/*
 * Serves a JavaPOS signature capture device by forwarding properties and methods to an OPOS
 * control through the inherited oposBridge. Number properties use GetPropertyNumber; the point
 * list and raw data use GetPropertyString, and getPointArray unpacks four chars into each Point.
 * Setters follow SetPropertyNumber with a ResultCode read, while BeginCapture, EndCapture and
 * ClearInput return their result code directly. Nonzero codes go to generateJposException, and any
 * other exception becomes JPOS_E_FAILURE with the SignatureCaptureFailed message.
 */
package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import java.awt.Point;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.SignatureCaptureService12;

/**
 * Implementation of jpos.services.SignatureCaptureService12 service.
 *
 */
public class NCRSignatureCaptureService extends NCRBaseService implements SignatureCaptureService12, JposConst, OposPropertyConst{

	/**
	 * Default constructor.
	 *
	 */
 	public NCRSignatureCaptureService() {
		super("SignatureCapture");
		deviceServiceDescription = strResources.getString("SignatureCaptureDesc");
		// 1002000 is version 1.2.0, matching SignatureCaptureService12.
		deviceServiceVersion = 1002000; 
 	}

	/**
	 * Initializing ctor.
	 *
	 */
	public NCRSignatureCaptureService(Entry businessCard, String logicalName, Object parent, Object cookie){
		// this() runs first to set the name, description and version, after which the four
		// arguments are stored in the inherited fields.
		this();
		this.businessCard = businessCard;
		this.logicalName  = logicalName;
		this.parent       = parent;
	 	this.cookie       = cookie;
	}

	public boolean getCapDisplay() throws JposException{
		try{
			// Nonzero property 11501 reads as true; the two capability getters below use 11502 and
			// 11503 the same way.
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{11501}} );
			if(rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public boolean getCapRealTimeData() throws JposException{
		try{
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{11502}} );
			if(rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public boolean getCapUserTerminated() throws JposException{
		try{
			int rc;
			rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{11503}} );
			if(rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public boolean getAutoDisable() throws JposException{
		try{
			// Property 10 is the same AutoDisable number the other services use; any nonzero value
			// gives true.
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{10}} );
			if(rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public void setAutoDisable(boolean autoDisable) throws JposException{
		try{
			byte[] types = {1,1};
			Object[] args = new Object[] {new int[]{10},new int[]{autoDisable?1:0}};
			oposBridge.callMethod("SetPropertyNumber", types, args);
			// read back the result of the set operation
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{PIDX_ResultCode}} );
			// The set counts as done only when ResultCode reads 0; the return of SetPropertyNumber
			// is not looked at.
			if(rc == 0)
				return;
			this.generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public int getDataCount() throws JposException{
		try{
			// The count comes back exactly as the control reports it.
			int count = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{12}} );
			return count;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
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
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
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
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public int getMaximumX() throws JposException{
		try{
			// The raw int of property 11001 is returned with no range check; getMaximumY reads
			// 11002 the same way.
			int x = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{11001}} );
			return x;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public int getMaximumY() throws JposException{
		try{
			int y = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{11002}} );
			return y;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public Point[] getPointArray() throws JposException{
		try {
			// The points are read as one string from property 1011002 and unpacked below.
			String ptString = oposBridge.callStringMethod("GetPropertyString", new byte[]{1}, new Object[]{new int[]{1011002}} );
			// each point is four chars: x low, x high, y low, y high byte
			Point points[] = new Point[ptString.length()/4];
			int i = 0;
			int index = 0;
			// Integer division drops a trailing partial group: a 10-char string gives 2 points and
			// its last 2 chars are ignored, while an empty string gives a zero-length array and
			// the loop never runs.
			while (i < points.length)
			{
				// index advances by four for each point, in step with i, so it never goes past
				// points.length*4 - 1.
				int xlow = (int)((char)ptString.charAt(index++));
				// The mask keeps only the low 8 bits of each char, so a char above 0xFF
				// contributes just its low byte.
				xlow = xlow & 0xff;
				int xhigh = (int)((char)ptString.charAt(index++));
				xhigh = xhigh & 0xff;
				int ylow = (int)((char)ptString.charAt(index++));
				ylow = ylow & 0xff;
				int yhigh = (int)((char)ptString.charAt(index++));
				yhigh = yhigh & 0xff;
				// The bytes join low byte first: chars 0x34, 0x12, 0x78, 0x00 give x = 0x34 |
				// 0x12<<8 = 4660 and y = 0x78 = 120, so each coordinate lies between 0 and 65535.
				points[i++] = new Point(xlow | (xhigh<<8),ylow | (yhigh<<8));
			}
		   return points;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public byte[] getRawData() throws JposException{
		try{
			String sRaw = oposBridge.callStringMethod("GetPropertyString", new byte[]{1}, new Object[]{new int[]{1011001}} );
			// getBytes() encodes with the platform default charset, so the bytes follow that
			// encoding; a null string raises NullPointerException, which the catch below reports
			// as JPOS_E_FAILURE.
			return sRaw.getBytes();
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}

	}

	public boolean getRealTimeDataEnabled() throws JposException{
		try{
			// Nonzero property 11003 reads as true.
			int rc = oposBridge.callIntMethod("GetPropertyNumber", new byte[]{1}, new Object[]{new int[]{11003}} );
			if(rc == 0)
				return false;
			return true;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public void setRealTimeDataEnabled(boolean realTimeDataEnabled) throws JposException{
		try{
			byte[] types = {1,1};
			// The flag goes over as 1 or 0 under property 11003, then success is checked through
			// ResultCode.
			Object[] args = new Object[] {new int[]{11003},new int[]{realTimeDataEnabled?1:0}};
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
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public void beginCapture(String formName) throws JposException{
		try{
			// One type code for the one String argument, formName.
			byte[] types = {3};
			Object[] args = new Object[]{formName};
			// BeginCapture returns its result code directly, with no ResultCode readback; 0 means
			// success.
			int rc = oposBridge.callIntMethod("BeginCapture",types,args);
			if(rc == 0)
				return;
			this.generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public void clearInput() throws JposException{
		try{
 			// No arguments, so both arrays are empty; a nonzero return goes to
 			// generateJposException.
 			int rc = oposBridge.callIntMethod("ClearInput", new byte[0], new Object[0]);
			if(rc == 0)
				return;
			this.generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}

	public void endCapture() throws JposException{
		try{
 			// EndCapture follows the ClearInput pattern: no arguments, and its return is treated
 			// as the result code.
 			int rc = oposBridge.callIntMethod("EndCapture", new byte[0], new Object[0]);
			if(rc == 0)
				return;
			this.generateJposException(rc);
		}
		catch (JposException je){
			throw je;
		}
		catch (Exception e){
			throw new JposException(JPOS_E_FAILURE,strResources.getString("SignatureCaptureFailed"),e);
		}
	}
}
