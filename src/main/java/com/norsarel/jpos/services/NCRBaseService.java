/*
 * Maps the JavaPOS base service onto one OPOS control, reached through a per-instance OposBridge
 * for the device class passed to the constructor. Control methods are invoked by name with one
 * type byte per argument, and any nonzero result code becomes a JposException whose message comes
 * from the bundle key deviceClass + "Failed". Common properties are read and written by OPOS
 * property number through GetPropertyNumber, SetPropertyNumber and GetPropertyString. Control
 * events are rewrapped as JavaPOS events and fired on the callbacks saved by open, so event
 * delivery depends on open having run.
 */
package com.norsarel.jpos.services;

import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;
import opos.OposBridge;

/**
 * Base of the JavaPOS services: each one drives the OPOS control of its device class through
 * oposBridge. The common properties and methods go to the control here, and the control's Data,
 * StatusUpdate, Error and OutputComplete events go on to the EventCallbacks given at open.
 */
public abstract class NCRBaseService implements BaseService, JposServiceInstance, JposConst, OposPropertyConst {
	/**
	 * Loaded once for all services; getString throws MissingResourceException when a device class
	 * has no Failed key.
	 */
	protected static final ResourceBundle strResources = ResourceBundle.getBundle("com.norsarel.jpos.services.NCRServiceResources");
	protected Entry businessCard;
	protected String logicalName;
	protected Object parent;
	protected Object cookie;
	protected String deviceServiceDescription;
	protected int deviceServiceVersion;
	/** Charset that text is converted to before it crosses the bridge; null sends it as is. */
	protected String encoding;
	protected OposBridge oposBridge;
	/**
	 * Set by open and nulled by deleteInstance; the handlers below read it on every event.
	 */
	protected EventCallbacks callbacks;
	private final String deviceClass;

	public NCRBaseService(String deviceClass) {
		this.deviceClass = deviceClass;
		oposBridge = new OposBridge(deviceClass, new OposBridge.Events() {
			public void dataEvent(int status) {
				callbacks.fireDataEvent(new DataEvent(callbacks.getEventSource(), status));
			}

			public void statusUpdateEvent(int data) {
				callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(callbacks.getEventSource(), data));
			}

			// errorResponse is a one-element in-out array: the control's proposed response goes
			// into the ErrorEvent, and whatever the listener chooses with setErrorResponse is
			// written back for the control to act on.
			public void errorEvent(int resultCode, int resultCodeExtended, int errorLocus, int[] errorResponse) {
				ErrorEvent e = new ErrorEvent(callbacks.getEventSource(), resultCode, resultCodeExtended, errorLocus, errorResponse[0]);
				callbacks.fireErrorEvent(e);
				errorResponse[0] = e.getErrorResponse();
			}

			public void outputCompleteEvent(int outputID) {
				callbacks.fireOutputCompleteEvent(new OutputCompleteEvent(callbacks.getEventSource(), outputID));
			}
		});
	}

	/** Throws the JposException for a nonzero OPOS result code (the codes are the same numbers). */
	protected void generateJposException(int rc) throws JposException {
		if (rc == JPOS_SUCCESS)
			return;
		// Only JPOS_E_EXTENDED (114) fetches ResultCodeExtended from the control. For example, rc
		// 114 with that property at 201 throws JposException(114, 201, ...), while rc 106 throws
		// with extended 0.
		int extended = rc == JPOS_E_EXTENDED ? number(PIDX_ResultCodeExtended) : 0;
		throw new JposException(rc, extended, strResources.getString(deviceClass + "Failed"));
	}

	/** One char per byte (0-255), the form in which the bridge hands text to the control. */
	protected String makeString(byte[] bytes) {
		// ISO-8859-1 maps byte n to char n, so {0x41, (byte) 0xE9} becomes "Aé" and no byte value
		// is lost.
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Used for failures of the bridge itself rather than result codes; the original exception is
	 * kept as the cause.
	 */
	private JposException failure(Exception e) {
		return new JposException(JPOS_E_FAILURE, strResources.getString(deviceClass + "Failed"), e);
	}

	protected void call(String method, byte[] types, Object... args) throws JposException {
		int rc;
		try {
			rc = oposBridge.callIntMethod(method, types, args);
		} catch (Exception e) {
			throw failure(e);
		}
		generateJposException(rc);
	}

	protected int number(int pid) throws JposException {
		try {
			// The value returned is the property itself, not a result code, so nothing is checked
			// here.
			return oposBridge.callIntMethod("GetPropertyNumber", new byte[] {1}, new Object[] {new int[] {pid}});
		} catch (Exception e) {
			throw failure(e);
		}
	}

	protected void setNumber(int pid, int value) throws JposException {
		try {
			oposBridge.callMethod("SetPropertyNumber", new byte[] {1, 1}, new Object[] {new int[] {pid}, new int[] {value}});
		} catch (Exception e) {
			throw failure(e);
		}
		// SetPropertyNumber returns nothing, so success is read afterwards from the ResultCode
		// property; this read must follow the set before any other call changes ResultCode.
		generateJposException(number(PIDX_ResultCode));
	}

	protected String string(int pid) throws JposException {
		try {
			return oposBridge.callStringMethod("GetPropertyString", new byte[] {1}, new Object[] {new int[] {pid}});
		} catch (Exception e) {
			throw failure(e);
		}
	}

	public void open(String logicalName, EventCallbacks cb) throws JposException {
		// Stored before Open is sent, so events raised while opening find their callbacks.
		callbacks = cb;
		call("Open", new byte[] {6}, logicalName);
	}

	public void close() throws JposException {
		call("Close", new byte[0]);
	}

	public void claim(int timeout) throws JposException {
		call("ClaimDevice", new byte[] {1}, new int[] {timeout});
	}

	public void release() throws JposException {
		call("ReleaseDevice", new byte[0]);
	}

	public void checkHealth(int level) throws JposException {
		call("CheckHealth", new byte[] {1}, new int[] {level});
	}

	public void directIO(int command, int[] data, Object object) throws JposException {
		// A null data becomes a fresh one-element array and a null object becomes an empty string,
		// so each of the three arguments has a value; a non-null data array is passed as is.
		call("DirectIO", new byte[] {1, (byte) 0x81, 6}, new int[] {command}, data == null ? new int[1] : data, object == null ? "" : object.toString());
	}

	public String getCheckHealthText() throws JposException {
		return string(PIDX_CheckHealthText);
	}

	public boolean getClaimed() throws JposException {
		return number(PIDX_Claimed) != 0;
	}

	public boolean getDeviceEnabled() throws JposException {
		return number(PIDX_DeviceEnabled) != 0;
	}

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		setNumber(PIDX_DeviceEnabled, deviceEnabled ? 1 : 0);
	}

	public boolean getFreezeEvents() throws JposException {
		return number(PIDX_FreezeEvents) != 0;
	}

	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		setNumber(PIDX_FreezeEvents, freezeEvents ? 1 : 0);
	}

	public String getPhysicalDeviceDescription() throws JposException {
		return string(PIDX_DeviceDescription);
	}

	public String getPhysicalDeviceName() throws JposException {
		return string(PIDX_DeviceName);
	}

	public int getState() throws JposException {
		return number(PIDX_State);
	}

	public String getDeviceServiceDescription() throws JposException {
		// Set by the subclass constructor and returned without asking the control.
		return deviceServiceDescription;
	}

	public int getDeviceServiceVersion() throws JposException {
		return deviceServiceVersion;
	}

	public int getCapPowerReporting() throws JposException {
		return number(PIDX_CapPowerReporting);
	}

	public int getPowerNotify() throws JposException {
		return number(PIDX_PowerNotify);
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		setNumber(PIDX_PowerNotify, powerNotify);
	}

	public int getPowerState() throws JposException {
		return number(PIDX_PowerState);
	}

	/** Called by the loader after close: closes the control if still open and drops the callbacks. */
	public void deleteInstance() throws JposException {
		// Closes only when the control still reports an open state, so calling this after close
		// sends no second Close; getState itself can throw.
		if (getState() != JPOS_S_CLOSED)
			close();
		callbacks = null;
	}
}
