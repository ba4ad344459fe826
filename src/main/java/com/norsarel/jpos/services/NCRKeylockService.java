package com.norsarel.jpos.services;

import javaos.javax.system.database.Entry;

import jpos.JposException;
import jpos.services.KeylockService12;

/**
 * JavaPOS Keylock service (logical name KeyLock.1 of the POS's Wedge), forwarded to the OPOS
 * keylock control through oposBridge like the other services. Key changes arrive as
 * StatusUpdate events carrying the new key position.
 */
public class NCRKeylockService extends NCRBaseService implements KeylockService12 {

	public NCRKeylockService() {
		super("Keylock");
		deviceServiceDescription = strResources.getString("KeylockDesc");
		deviceServiceVersion = 1002000;
	}

	public NCRKeylockService(Entry businessCard, String logicalName, Object parent, Object cookie) {
		this();
		this.businessCard = businessCard;
		this.logicalName = logicalName;
		this.parent = parent;
		this.cookie = cookie;
	}

	public int getKeyPosition() throws JposException {
		return number(4001);
	}

	public int getPositionCount() throws JposException {
		return number(4002);
	}

	public void waitForKeylockChange(int keyPosition, int timeout) throws JposException {
		try {
			generateJposException(oposBridge.callIntMethod("WaitForKeylockChange", new byte[] {1, 1},
					new Object[] {new int[] {keyPosition}, new int[] {timeout}}));
		} catch (JposException je) {
			throw je;
		} catch (Exception e) {
			throw new JposException(JPOS_E_FAILURE, strResources.getString("KeylockFailed"), e);
		}
	}
}
