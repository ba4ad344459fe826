/*
 * Maps the JavaPOS magnetic stripe reader service onto the inherited bridge object: each property
 * or method becomes a named bridge call whose byte array and argument array have one entry per
 * argument, every argument in a one-element int array. Numeric and boolean properties go through
 * GetPropertyNumber/SetPropertyNumber and text through GetPropertyString, and the track getters
 * turn that text into bytes. Setters learn their outcome by reading the result-code property after
 * writing, while clearInput uses its own return code; nonzero codes are passed to
 * generateJposException. Any other exception becomes JPOS_E_FAILURE with the localized MSRFailed
 * message.
 */
package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MSRService12;

public class NCRMSRService extends NCRBaseService implements MSRService12, JposConst,
        OposPropertyConst {
    /**
     * Registers the MSR category with the base class; 1002000 is version 1.2.0 in JavaPOS's
     * major*1000000 + minor*1000 numbering, matching MSRService12.
     */
    public NCRMSRService() {
        super("MSR");
        deviceServiceDescription = strResources.getString("MSRDesc");
        deviceServiceVersion = 1002000;
    }

    /**
     * Calls this() before storing the four values so the description and version set by the
     * no-argument constructor are always in place.
     */
    public NCRMSRService(Entry businessCard, String logicalName, Object parent, Object cookie) {
        this();
        this.businessCard = businessCard;
        this.logicalName = logicalName;
        this.parent = parent;
        this.cookie = cookie;
    }

    /**
     * Capability flags sit at indices 7501 to 7503; each of their getters turns 0 into false and
     * any other number into true.
     */
    public boolean getCapISO() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {7501}});

            if (i == 0)
                return false;
            else
                return true;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public boolean getCapJISOne() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {7502}});

            if (i == 0)
                return false;
            else
                return true;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public boolean getCapJISTwo() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {7503}});

            if (i == 0)
                return false;
            else
                return true;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * The MSR string range starts here at 1007001 and runs to 1007013 for the track-3 data; the
     * string comes back as the bridge returns it.
     */
    public String getAccountNumber() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007001}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Index 10 matches the one setAutoDisable writes below and the one the MICR service uses.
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
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * The set returns no value, so its success is checked through the result-code property read
     * next; true is sent as 1, false as 0.
     */
    public void setAutoDisable(boolean bool) throws JposException {
        try {
            int j = bool ? 1 : 0;

            oposBridge.callMethod("SetPropertyNumber",
                new byte[] {1, 1},
                new Object[] {new int[] {10}, new int[] {j}});

            // result code of the preceding set
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {PIDX_ResultCode}});

            if (i == 0) {
                return;
            } else {
                // generateJposException receives the nonzero code; a JposException raised there
                // leaves through the next catch without being rewrapped.
                generateJposException(i);
            }
        } catch (JposException jpe) {
            // Must stay ahead of the generic catch, or a JposException carrying a specific code
            // would be caught as Exception and replaced by JPOS_E_FAILURE.
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Returns the number at index 12 as is, without consulting the result code.
     */
    public int getDataCount() throws JposException {
        try {    
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {12}});

            return i;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Reads index 2, the property setDataEventEnabled writes; nonzero means enabled.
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
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Same write-then-check steps as setAutoDisable, on index 2.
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
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Index 7001 is read here and written by setDecodeData; the parse flag uses the neighbouring
     * 7002.
     */
    public boolean getDecodeData() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {7001}});

            if (i == 0)
                return false;
            else
                return true;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Same write-then-check steps as setAutoDisable, on index 7001, with true sent as 1 and false
     * as 0.
     */
    public void setDecodeData(boolean bool) throws JposException {
        try {
            int j = bool ? 1 : 0;

            oposBridge.callMethod("SetPropertyNumber",
                new byte[] {1, 1},
                new Object[] {new int[] {7001}, new int[] {j}});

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
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * The reporting type comes back as a plain number, not mapped to a boolean, so whatever
     * integer the bridge holds at 7004 reaches the caller.
     */
    public int getErrorReportingType() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {7004}});

            return i;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * The int is forwarded unchanged with no range check here; because i already holds the
     * caller's value, the result code goes into j.
     */
    public void setErrorReportingType(int i) throws JposException {
        try {
            oposBridge.callMethod("SetPropertyNumber",
                new byte[] {1, 1},
                new Object[] {new int[] {7004}, new int[] {i}});

            // result code of the preceding set
            int j = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {PIDX_ResultCode}});

            // Only j, the result code, is tested; the value just written is not read back.
            if (j == 0) {
                return;
            } else {
                generateJposException(j);
            }
        } catch (JposException jpe) {
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Expiration date, first name, middle initial, service code, suffix, surname and title follow
     * the pattern of getAccountNumber on consecutive indices 1007002 to 1007008.
     */
    public String getExpirationDate() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007002}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public String getFirstName() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007003}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public String getMiddleInitial() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007004}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public boolean getParseDecodeData() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {7002}});

            if (i == 0)
                return false;
            else
                return true;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Same write-then-check steps as setDecodeData, on index 7002.
     */
    public void setParseDecodeData(boolean bool) throws JposException {
        try {
            int j = bool ? 1 : 0;

            oposBridge.callMethod("SetPropertyNumber",
                new byte[] {1, 1},
                new Object[] {new int[] {7002}, new int[] {j}});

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
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public String getServiceCode() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007005}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public String getSuffix() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007006}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public String getSurname() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007007}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public String getTitle() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007008}});

            return str;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Track data arrives as a String and is converted with getBytes(), which uses the platform
     * default charset; if the bridge returns null, getBytes throws NullPointerException, which the
     * catch below turns into JPOS_E_FAILURE.
     */
    public byte[] getTrack1Data() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007009}});

            return str.getBytes();
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Same String-to-bytes step as getTrack1Data, on index 1007010; the five track getters use
     * 1007009 to 1007013 in order.
     */
    public byte[] getTrack1DiscretionaryData() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007010}});

            return str.getBytes();
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public byte[] getTrack2Data() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007011}});

            return str.getBytes();
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    public byte[] getTrack2DiscretionaryData() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007012}});

            return str.getBytes();
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Last of the track getters, on index 1007013, with the same conversion and null handling as
     * getTrack1Data.
     */
    public byte[] getTrack3Data() throws JposException {
        try {
            String str = oposBridge.callStringMethod("GetPropertyString",
                              new byte[] {1},
                              new Object[] {new int[] {1007013}});

            return str.getBytes();
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Index 7003 is numeric, not boolean, so the track selection is returned as the bridge's
     * integer.
     */
    public int getTracksToRead() throws JposException {
        try {
            int i = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {7003}});

            return i;
        }
        catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Forwards the given track selection to index 7003; as in setErrorReportingType, j holds the
     * result code because i is the caller's value.
     */
    public void setTracksToRead(int i) throws JposException {
        try {
            oposBridge.callMethod("SetPropertyNumber",
                                  new byte[] {1,
                                              1},
                                  new Object[] {new int[] {
                                    7003}, new int[] {i}});

            // result code of the preceding set
            int j = oposBridge.callIntMethod("GetPropertyNumber",
                            new byte[] {1},
                            new Object[] {new int[] {PIDX_ResultCode}});

            if (j == 0) {
                return;
            } else {
                generateJposException(j);
            }
        } catch (JposException jpe) {
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

    /**
     * Takes no arguments, so both arrays are empty; unlike the setters, this call returns its
     * status directly and no result-code property is read.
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
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MSRFailed"), ole);
        }
    }

}
