/*
 * Adapts the JavaPOS MICR service interface onto the bridge object inherited from the base
 * service. Every property getter and setter, and every method, becomes a named call on oposBridge
 * with a byte array and an argument array of matching length, each argument wrapped in a
 * one-element int array. Numeric and boolean properties go through
 * GetPropertyNumber/SetPropertyNumber, and text properties through GetPropertyString, each chosen
 * by an integer index. Methods check the code the call returns, while setters, whose call returns
 * nothing, read the result-code property afterwards; nonzero codes go to generateJposException and
 * any other exception becomes JPOS_E_FAILURE with the localized MICRFailed text.
 */
package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MICRService12;

public class NCRMICRService extends NCRBaseService implements MICRService12, JposConst,
        OposPropertyConst {
    /**
     * Passes the device category to the base class, then fills the description from the resource
     * bundle and reports version 1002000, which in JavaPOS's major*1000000 + minor*1000 numbering
     * reads as 1.2.0, the level of the MICRService12 interface implemented.
     */
    public NCRMICRService() {
        super("MICR");
        deviceServiceDescription = strResources.getString("MICRDesc");
        deviceServiceVersion = 1002000;
    }

    /**
     * Runs the no-argument constructor first so the description and version are set, then stores
     * the four given values in the inherited fields; none of them is checked for null here.
     */
    public NCRMICRService(Entry businessCard, String logicalName, Object parent, Object cookie) {
        this();
        this.businessCard = businessCard;
        this.logicalName = logicalName;
        this.parent = parent;
        this.cookie = cookie;
    }

    /**
     * Reads numeric property 6501 and maps it to a boolean: 0 gives false and any other value, say
     * 1 or -1, gives true.
     */
    public boolean getCapValidationDevice() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {6501}});

            if (i == 0)
                return false;
            else
                return true;
        } catch (Exception ole) {
            // Every failure from the bridge call, checked or runtime, is rewrapped as
            // JPOS_E_FAILURE with the original kept as the cause, so callers only ever see a
            // JposException.
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * Reads index 10, the same index setAutoDisable writes.
     */
    public boolean getAutoDisable() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {10}});

            if (i == 0)
                return false;
            else
                return true;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * Sends the flag as 1 or 0 through SetPropertyNumber; that call gives back no value, so
     * success is judged only by the result-code property read right after it.
     */
    public void setAutoDisable(boolean bool) throws JposException {
        try {
            int j = bool ? 1 : 0;

            // The two entries of the byte array line up with the two arguments, the property index
            // and the new value, each boxed in a one-element int array.
            oposBridge.callMethod("SetPropertyNumber",
                new byte[] {1, 1},
                new Object[] {new int[] {10}, new int[] {j}});

            // result code of the preceding set
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {PIDX_ResultCode}});

            // Zero ends the call normally; any other result code is handed to
            // generateJposException.
            if (i == 0) {
                return;
            } else {
                generateJposException(i);
            }
        } catch (JposException jpe) {
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * String properties use GetPropertyString with indices from 1006001 upward; the text is
     * returned exactly as the bridge gives it, null included.
     */
    public String getAccountNumber() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1006001}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    public String getAmount() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1006002}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    public String getBankNumber() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1006003}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * Returns the raw number at index 6001 with no mapping; unlike the setters, no result code is
     * read.
     */
    public int getCheckType() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {6001}});

            return i;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    public int getCountryCode() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {6002}});

            return i;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * Uses the same index 12 as the MSR service's getDataCount.
     */
    public int getDataCount() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {12}});

            return i;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * Reads index 2, the property setDataEventEnabled writes; any nonzero value means enabled.
     */
    public boolean getDataEventEnabled() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                              new byte[] {1},
                              new Object[] {new int[] {2}});

            if (i == 0)
                return false;
            else
                return true;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * Same write-then-check sequence as setAutoDisable, on index 2: true is sent as 1, false as 0,
     * and the result-code read that follows decides success.
     */
    public void setDataEventEnabled(boolean bool) throws JposException {
        try {
            int j = bool ? 1 : 0;

            oposBridge.callMethod("SetPropertyNumber",
                new byte[] {1, 1},
                new Object[] {new int[] {2}, new int[] {j}});

            // result code of the preceding set
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {PIDX_ResultCode}});

            if (i == 0) {
                return;
            } else {
                generateJposException(i);
            }
        } catch (JposException jpe) {
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    public String getEPC() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1006004}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    public String getRawData() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1006005}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    public String getSerialNumber() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1006006}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    public String getTransitNumber() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1006007}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * The caller's value is sent as the only argument, after which i is reused to hold the code
     * the call returns; 0 returns normally and any other value goes to generateJposException.
     */
    public void beginInsertion(int i) throws JposException {
        try {
            i = oposBridge.callIntMethod("BeginInsertion",
                                         new byte[] {1},
                                         new Object[] {new int[] {i}});

            if (i == 0) {
                return;
            } else {
                generateJposException(i);
            }
        } catch (JposException jpe) {
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * Mirrors beginInsertion with the BeginRemoval call; the returned code, not a result-code
     * property read, decides success.
     */
    public void beginRemoval(int i) throws JposException {
        try {
            i = oposBridge.callIntMethod("BeginRemoval",
                                         new byte[] {1},
                                         new Object[] {new int[] {i}});

            if (i == 0) {
                return;
            } else {
                generateJposException(i);
            }
        } catch (JposException jpe) {
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * Takes no arguments, so both the byte array and the argument array are empty; the call's own
     * return value is the status that is checked.
     */
    public void clearInput() throws JposException {
        try {
            int i = oposBridge.callIntMethod("ClearInput", new byte[] { }, new Object[] { });

            if (i == 0) {
                return;
            } else {
                generateJposException(i);
            }
        } catch (JposException jpe) {
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    /**
     * Same no-argument call and returned-code check as clearInput.
     */
    public void endInsertion() throws JposException {
        try {
            int i = oposBridge.callIntMethod("EndInsertion", new byte[] { }, new Object[] { });

            if (i == 0) {
                return;
            } else {
                generateJposException(i);
            }
        } catch (JposException jpe) {
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }

    public void endRemoval() throws JposException {
        try {
            int i = oposBridge.callIntMethod("EndRemoval", new byte[] { }, new Object[] { });

            if (i == 0) {
                return;
            } else {
                generateJposException(i);
            }
        } catch (JposException jpe) {
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MICRFailed"), ole);
        }
    }
}
