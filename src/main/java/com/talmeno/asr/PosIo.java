package com.talmeno.asr;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;

/**
 * Common handling of the JavaPOS devices (keylock, tone, MSR, scale, scanners): open, claim,
 * enable, close and error logging through the jpos controls. Wedge and WghIo extend it.
 */
class PosIo extends FmtIo {

	/** Opens the logical device name, claims it and, with enable, enables it. */
	void jposOpen(String name, BaseControl co, boolean enable) throws JposException {
		co.open(name);
		Struc.ErrorLog(name + " opened: " + co.getDeviceServiceDescription());
		if (enable) jposEnable(co);
	}

	/** Claims the device unless it is claimed already (sharable ones need no claim) and enables it. */
	void jposEnable(BaseControl co) throws JposException {
		if (!co.getClaimed()) {
			try {
				co.claim(1000);
			} catch (JposException je) {
				if (je.getErrorCode() != JposConst.JPOS_E_ILLEGAL) throw je;
			}
		}
		co.setDeviceEnabled(true);
	}

	/** Disables, releases and closes a device; errors only get logged. */
	void jposClose(BaseControl co) {
		if (co == null || co.getState() == JposConst.JPOS_S_CLOSED) return;
		try {
			if (co.getClaimed()) {
				co.setDeviceEnabled(false);
				co.release();
			}
		} catch (JposException je) {
			jposError(je, co);
		}
		try {
			co.close();
		} catch (JposException je) {
			jposError(je, co);
		}
	}

	/** Logs the error with its codes and the device it came from. */
	void jposError(JposException je, Object src) {
		String dev = src == null ? "?" : src.getClass().getSimpleName();
		if (src instanceof BaseControl) {
			try {
				dev += " " + ((BaseControl) src).getPhysicalDeviceName();
			} catch (Exception e) {}
		}
		Struc.ErrorLog("JPOS " + dev + " error " + je.getErrorCode() + "/" + je.getErrorCodeExtended() + ": "
				+ je.getMessage());
	}

	/** True while the device is open and enabled. */
	boolean jposActive(BaseControl co) {
		try {
			return co != null && co.getState() != JposConst.JPOS_S_CLOSED && co.getDeviceEnabled();
		} catch (JposException je) {
			return false;
		}
	}
}
