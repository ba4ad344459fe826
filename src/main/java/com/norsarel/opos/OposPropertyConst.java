package com.norsarel.opos;

/**
 * OPOS property numbers (PIDX_*) of the common properties that NCRBaseService reads and writes
 * through GetPropertyNumber, SetPropertyNumber and GetPropertyString.
 */
public interface OposPropertyConst {
	int PIDX_Claimed = 1;
	int PIDX_DeviceEnabled = 3;
	int PIDX_FreezeEvents = 4;
	int PIDX_ResultCode = 6;
	int PIDX_ResultCodeExtended = 7;
	int PIDX_State = 9;
	int PIDX_PowerNotify = 13;
	int PIDX_PowerState = 14;
	int PIDX_CapPowerReporting = 501;
	int PIDX_CheckHealthText = 1000001;
	int PIDX_DeviceDescription = 1000002;
	int PIDX_DeviceName = 1000003;
}
