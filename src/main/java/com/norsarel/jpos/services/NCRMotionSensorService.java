package com.norsarel.jpos.services;

import com.norsarel.opos.OposPropertyConst;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;

/**
 * JavaPOS motion sensor service. Its one device method, waitForMotion, is forwarded to the OPOS
 * control through oposBridge.
 */
public class NCRMotionSensorService extends NCRBaseService implements MotionSensorService12,
    JposConst, OposPropertyConst {

    public NCRMotionSensorService() {
        super("MotionSensor");
        deviceServiceDescription = strResources.getString("MotionSensorDesc");
        deviceServiceVersion = 1002000;
    }

    public NCRMotionSensorService(Entry businessCard, String logicalName, Object parent, Object cookie) {
        this();
        this.businessCard = businessCard;
        this.logicalName = logicalName;
        this.parent = parent;
        this.cookie = cookie;
    }

    /**
     * The argument is passed on unchanged, and i is then overwritten by the result code. A result
     * of 0 returns normally, and any other code goes to generateJposException.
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
