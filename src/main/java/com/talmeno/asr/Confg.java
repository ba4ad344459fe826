package com.talmeno.asr;

/**
 * Root of the class chain: the settings of this register that every class reads.
 * REG (register, 3 characters) and SRV (the store server's host suffix) come from the system
 * properties REG and SRV (-DREG=001), STO (store, 4 digits) from P_REGSTN.DAT once Param.init
 * has read it. The printer modes start as Struc.initialize() leaves them when neither marker
 * file FISCAL.SER nor EMULATION.SER exists; Struc.initialize() then applies the markers.
 */
class Confg
{
	static String
		REG = System.getProperty("REG", "001"),
		STO = "0000",
		SRV = System.getProperty("SRV", "");
	/** charset of the data files, the printers and the LAN records (DOS Turkish) */
	static String oem = "Cp857";
	static boolean
		fiscal = true,
		Fiscal_2 = false,
		EJRN = true,
		file = false,
		BackupToFile = false,
		_DEBUG_ = "1".equals(System.getProperty("DEBUG"));
}
