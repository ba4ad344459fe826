/*
 * Exposes the JavaPOS motion sensor service: properties go through the base class's number and
 * setNumber helpers on indices 21001 and 21002, while waitForMotion calls the bridge directly and
 * checks the code it returns.
 */
package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MotionSensorService17;

public class NCRMotionSensorService extends NCRBaseService implements MotionSensorService17,
    JposConst, OposPropertyConst {

    /**
     * 1007000 is 1.7.0 in JavaPOS numbering, matching MotionSensorService17.
     */
    public NCRMotionSensorService() {
        super("MotionSensor");
        deviceServiceDescription = strResources.getString("MotionSensorDesc");
        deviceServiceVersion = 1007000;
    }

    public NCRMotionSensorService(Entry businessCard, String logicalName, Object parent, Object cookie) {
        this();
        this.businessCard = businessCard;
        this.logicalName = logicalName;
        this.parent = parent;
        this.cookie = cookie;
    }

    public boolean getMotion() throws JposException {
        // Any nonzero value at index 21001 counts as motion.
        return number(21001) != 0;
    }

    public int getTimeout() throws JposException {
        return number(21002);
    }

    public void setTimeout(int timeout) throws JposException {
        setNumber(21002, timeout);
    }

    /**
     * The caller's value is the only argument, then i is reused for the returned code; nonzero
     * codes go to generateJposException, and the first catch keeps any resulting JposException
     * from being rewrapped.
     */
    public void waitForMotion(int i) throws JposException {
        try {
            i = oposBridge.callIntMethod("WaitForMotion",
                                          new byte[] { 1 } ,
                                          new Object[] {new int[] {i}} );

            if (i == 0) {
                return;
            } else {
                generateJposException(i);
            }
        } catch (JposException jpe) {
            throw jpe;
        } catch (Exception ole) {
            throw new JposException(JPOS_E_FAILURE, strResources.getString("MotionSensorFailed"), ole);
        }
    }
}
