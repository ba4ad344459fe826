/*
 * Serves a JavaPOS line display by turning each property access and method into a call on the
 * inherited oposBridge, with a byte array of type codes and a parallel Object array of values.
 * Getters issue one GetPropertyNumber or GetPropertyString read and return the result, mapping
 * ints to booleans where the interface wants one. Setters need two calls: SetPropertyNumber, then
 * a GetPropertyNumber read of PIDX_ResultCode to learn the outcome. Device methods take their
 * status straight from callIntMethod's return. A status other than JPOS_SUCCESS goes to
 * generateJposException. Any other exception becomes a JposException with JPOS_E_FAILURE and the
 * "LineDisplayFailed" text from strResources.
 */
package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.LineDisplayService12;

/**
 * Line display service that forwards JavaPOS calls to the OPOS control
 * through the bridge. Parameter type 1 is an int, type 6 a string.
 */
public class NCRLineDisplayService extends NCRBaseService
        implements LineDisplayService12, JposConst, OposPropertyConst {
    /**
     * Fills the base fields that every call relies on: "LineDisplay" goes to the NCRBaseService
     * constructor, the description comes from strResources under "LineDisplayDesc", and the
     * version is 1002000. Under the JavaPOS major*1000000 + minor*1000 + build scheme, that number
     * reads as 1.2.0, which matches LineDisplayService12.
     */
    public NCRLineDisplayService() {
        super("LineDisplay");
        deviceServiceDescription = strResources.getString("LineDisplayDesc");
        deviceServiceVersion = 1002000;
    }

    /**
     * Runs the no-argument constructor first, so the name, description and version are already
     * set. It then stores the four arguments on the inherited fields exactly as given; none of
     * them is checked for null here.
     */
    public NCRLineDisplayService(Entry businessCard, String logicalName, Object parent, Object cookie) {
        this();
        this.businessCard = businessCard;
        this.logicalName = logicalName;
        this.parent = parent;
        this.cookie = cookie;
    }

    /**
     * Returns the int from a single GetPropertyNumber call unchanged, with no range check and no
     * caching. The lone catch takes every Exception, JposException included. So in getters, unlike
     * setters and device methods, even a JposException from the bridge reaches the caller
     * re-wrapped as JPOS_E_FAILURE, with the original as its cause.
     */
    public int getCapBlink() throws JposException {
        try {
            byte[] parmTypes = {1};
            // The selector is sent as a one-element int array, paired with the single type code in
            // parmTypes; the two arrays are built in parallel, one type code per value.
            Object[] parmVals = {new int[]{5501}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Reads like the int capabilities, then turns the int into a boolean: only an exact 0 gives
     * false. Any other value, negative ones included, gives true; a result of 2, for example,
     * returns true.
     */
    public boolean getCapBrightness() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5502}};

            if (oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals) == 0)
                return false;
            else
                return true;
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Returns the character-set capability as a raw int, without mapping it onto any JposConst
     * value. Failures are wrapped the same way as in getCapBlink.
     */
    public int getCapCharacterSet() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5503}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Follows the boolean rule of getCapBrightness, where 0 is false and everything else is true.
     */
    public boolean getCapDescriptors() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5504}};

            if (oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals) == 0)
                return false;
            else
                return true;
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * One of five boolean capability getters here; the others are getCapBrightness,
     * getCapDescriptors, getCapICharWait and getCapVMarquee. They differ only in the selector
     * passed, and each read is a fresh bridge call.
     */
    public boolean getCapHMarquee() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5505}};

            if (oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals) == 0)
                return false;
            else
                return true;
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Same zero-is-false mapping; a bridge failure yields JPOS_E_FAILURE rather than a default of
     * false.
     */
    public boolean getCapICharWait() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5506}};

            if (oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals) == 0)
                return false;
            else
                return true;
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Same shape as getCapHMarquee, with its own selector.
     */
    public boolean getCapVMarquee() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5507}};

            if (oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals) == 0)
                return false;
            else
                return true;
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Pairs with setCharacterSet through the shared selector 5001; this object keeps no copy of
     * the value between calls.
     */
    public int getCharacterSet() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5001}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Writes in two steps. The value goes out through SetPropertyNumber, and the outcome comes
     * from a separate read of PIDX_ResultCode rather than from the write call itself. Every
     * numeric setter in this class follows this sequence.
     */
    public void setCharacterSet(int characterSet) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            // The first slot carries the same selector as getCharacterSet, and the second slot
            // carries the new value passed through without validation.
            Object[] parmVals = {new int[]{5001}, new int[]{characterSet}};

            // Any result of callMethod is discarded; success is decided only by the status read
            // that follows.
            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            // The status is fetched in its own call after the write has returned. If this read
            // throws, the generic catch reports JPOS_E_FAILURE even though the write call already
            // ran.
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            // JPOS_SUCCESS is 0 in JposConst, so any other code, positive or negative, goes on to
            // generateJposException.
            if (status == JPOS_SUCCESS) return;

            // The raw status is handed over unchanged; if generateJposException throws a
            // JposException, the clause below passes it on.
            generateJposException(status);
        }
        catch (JposException e) {
            // Without this clause, the generic catch below would also take JposException, since it
            // extends Exception, and would replace its error code with JPOS_E_FAILURE.
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            // Any other failure, such as a runtime exception inside the bridge, is wrapped as
            // JPOS_E_FAILURE with the original kept as cause.
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * The only getter here that uses GetPropertyString. The string is returned exactly as the
     * bridge gives it, without splitting its contents, and a null result would be returned as
     * null.
     */
    public String getCharacterSetList() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{1005001}};

            return oposBridge.callStringMethod("GetPropertyString", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Uses selector 5002, while getDeviceColumns uses 5008; they are separate reads, and nothing
     * here relates one value to the other.
     */
    public int getColumns() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5002}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Pairs with setCurrentWindow through selector 5003; each call asks the bridge again.
     */
    public int getCurrentWindow() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5003}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * The window number is passed through unvalidated, so an out-of-range value is rejected only
     * if the result code read afterwards reports it.
     */
    public void setCurrentWindow(int currentWindow) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{5003}, new int[]{currentWindow}};

            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Reads selector 5004, the same one setCursorColumn writes.
     */
    public int getCursorColumn() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5004}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * No bounds check against getColumns is made here. For example, setCursorColumn(-1) sends -1
     * to the bridge, and success depends only on the result code read afterwards.
     */
    public void setCursorColumn(int cursorColumn) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{5004}, new int[]{cursorColumn}};

            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Reads selector 5005, the same one setCursorRow writes.
     */
    public int getCursorRow() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5005}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Same write-then-check sequence as setCursorColumn, with row bounds likewise left to the
     * device's result code.
     */
    public void setCursorRow(int cursorRow) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{5005}, new int[]{cursorRow}};

            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Maps the stored int with the zero-is-false rule used by the boolean capabilities.
     */
    public boolean getCursorUpdate() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5006}};

            if (oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals) == 0)
                return false;
            else
                return true;
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * The boolean is sent as 1 for true and 0 for false. Reading it back through getCursorUpdate
     * turns any nonzero value into true, so the round trip keeps the boolean.
     */
    public void setCursorUpdate(boolean cursorUpdate) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{5006}, new int[]{(cursorUpdate ? 1 : 0)}};

            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Returns the brightness value as the bridge reports it, with no scaling here.
     */
    public int getDeviceBrightness() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5007}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * The level passes through without a range check; whether a value is accepted is known only
     * from the result code.
     */
    public void setDeviceBrightness(int deviceBrightness) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{5007}, new int[]{deviceBrightness}};

            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * This class has no setter for this property; it is read-only on this side.
     */
    public int getDeviceColumns() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5008}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Read-only here too; the count is returned as an int, while getCapDescriptors reports only a
     * boolean.
     */
    public int getDeviceDescriptors() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5009}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Read-only; uses selector 5010, which differs from the 5016 that getRows reads.
     */
    public int getDeviceRows() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5010}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Read-only; returns the window count the bridge reports, without comparing it with
     * getCurrentWindow.
     */
    public int getDeviceWindows() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5011}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Pairs with setInterCharacterWait through selector 5012.
     */
    public int getInterCharacterWait() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5012}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * The wait value is sent as given, so a negative number reaches the bridge and only the result
     * code decides its fate.
     */
    public void setInterCharacterWait(int interCharacterWait) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{5012}, new int[]{interCharacterWait}};

            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Reads selector 5017, the same one setMarqueeFormat writes.
     */
    public int getMarqueeFormat() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5017}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Same two-call write-then-check sequence as the other setters.
     */
    public void setMarqueeFormat(int marqueeFormat) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{5017}, new int[]{marqueeFormat}};

            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Pairs with setMarqueeRepeatWait through selector 5013.
     */
    public int getMarqueeRepeatWait() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5013}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Writes 5013; failures come back either as the status-derived exception or as JPOS_E_FAILURE.
     */
    public void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{5013}, new int[]{marqueeRepeatWait}};

            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Pairs with setMarqueeType through selector 5014.
     */
    public int getMarqueeType() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5014}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * The type value is forwarded as a raw int, without checking it against any constant set.
     */
    public void setMarqueeType(int marqueeType) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{5014}, new int[]{marqueeType}};

            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Pairs with setMarqueeUnitWait through selector 5015.
     */
    public int getMarqueeUnitWait() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5015}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Same write, then a read of PIDX_ResultCode, as in every numeric setter here.
     */
    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{5015}, new int[]{marqueeUnitWait}};

            oposBridge.callMethod("SetPropertyNumber", parmTypes, parmVals);

            // Get jposException status.
            byte[] statusTypes = {1};
            Object[] statusValues = {new int[]{PIDX_ResultCode}};
            int status = oposBridge.callIntMethod("GetPropertyNumber", statusTypes, statusValues);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Read-only; returns the bridge's value for selector 5016.
     */
    public int getRows() throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{5016}};

            return oposBridge.callIntMethod("GetPropertyNumber", parmTypes, parmVals);
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Device methods use callIntMethod's return directly as the status, so one bridge call is
     * enough, unlike the setters. The empty type and value arrays send no arguments.
     */
    public void clearDescriptors() throws JposException {
        try {
            byte[] parmTypes = {};
            Object[] parmVals = {};

            int status = oposBridge.callIntMethod("ClearDescriptors", parmTypes, parmVals);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Same single-call pattern as clearDescriptors; a nonzero return goes to
     * generateJposException.
     */
    public void clearText() throws JposException {
        try {
            byte[] parmTypes = {};
            Object[] parmVals = {};

            int status = oposBridge.callIntMethod("ClearText", parmTypes, parmVals);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Forwards all six ints without checking that the viewport fits inside the window or the
     * device.
     */
    public void createWindow(int viewportRow, int viewportColumn,
                             int viewportHeight, int viewportWidth,
                             int windowHeight, int windowWidth) throws JposException {
        try {
            byte[] parmTypes = {1, 1, 1, 1, 1, 1};
            // The array order is this method's parameter order. Swapping entries would send, for
            // example, the window height where the viewport height is expected.
            Object[] parmVals = {new int[]{viewportRow},
                new int[]{viewportColumn},
                new int[]{viewportHeight},
                new int[]{viewportWidth},
                new int[]{windowHeight},
                new int[]{windowWidth}};

            int status = oposBridge.callIntMethod("CreateWindow", parmTypes, parmVals);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Takes no arguments, so it acts on whatever window the bridge currently has selected, which
     * setCurrentWindow can change.
     */
    public void destroyWindow() throws JposException {
        try {
            byte[] parmTypes = {};
            Object[] parmVals = {};

            int status = oposBridge.callIntMethod("DestroyWindow", parmTypes, parmVals);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Sends text and an attribute in one call, with the text's form depending on the inherited
     * encoding field.
     */
    public void displayText(String data, int attribute) throws JposException {
        try {
            byte[] parmTypes = {6, 1};
            // With a null encoding, the Java String is sent as is, and a null data is then passed
            // to the bridge. Otherwise data is turned into bytes with that encoding and
            // makeString's result is sent instead. In that case a null data fails in getBytes and
            // surfaces as JPOS_E_FAILURE. The (Object) cast gives the conditional a type that fits
            // the Object array.
            Object[] parmVals = {(encoding == null) ? (Object) data : makeString(data.getBytes(encoding)), new int[]{attribute}};

            int status = oposBridge.callIntMethod("DisplayText", parmTypes, parmVals);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Same as displayText but with row and column first; type code 6 in the third slot marks the
     * text.
     */
    public void displayTextAt(int row, int column, String data, int attribute) throws JposException {
        try {
            byte[] parmTypes = {1, 1, 6, 1};
            // Uses the same encoding branch as displayText, so the two methods must be changed
            // together to keep text handling consistent.
            Object[] parmVals = {new int[]{row}, new int[]{column}, (encoding == null) ? (Object) data : makeString(data.getBytes(encoding)), new int[]{attribute}};

            int status = oposBridge.callIntMethod("DisplayTextAt", parmTypes, parmVals);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Passes the window number through unchecked; any device rejection arrives only as the
     * returned status.
     */
    public void refreshWindow(int window) throws JposException {
        try {
            byte[] parmTypes = {1};
            Object[] parmVals = {new int[]{window}};

            int status = oposBridge.callIntMethod("RefreshWindow", parmTypes, parmVals);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }

    /**
     * Both direction and units are forwarded as raw ints; a zero or negative unit count is not
     * filtered here.
     */
    public void scrollText(int direction, int units) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{direction}, new int[]{units}};

            int status = oposBridge.callIntMethod("ScrollText", parmTypes, parmVals);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }
    }

    /**
     * Forwards the descriptor index and attribute in that order, with rejection left to the
     * returned status, like the other device methods.
     */
    public void setDescriptor(int descriptor, int attribute) throws JposException {
        try {
            byte[] parmTypes = {1, 1};
            Object[] parmVals = {new int[]{descriptor}, new int[]{attribute}};

            int status = oposBridge.callIntMethod("SetDescriptor", parmTypes, parmVals);
            if (status == JPOS_SUCCESS) return;

            generateJposException(status);
        }
        catch (JposException e) {
            throw e;        // Pass original jposException on.
        }
        catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("LineDisplayFailed"), e);
        }

    }
}
