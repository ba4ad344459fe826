/*
 * Passes args[0] to CFiscal.PutTraMode after logging its first character upper-cased, then sends
 * "." and exits.
 */
package com.talmeno.asr;

public class TRASET extends Param {

	public static void main(String[] args) {

		try {
			objFiscal = new FiscalLib();
			new CFiscal();
			
			System.out.println("----------------------------------------");
			System.out.println("Setting CMOS to ==> "+args[0].toUpperCase().charAt(0));
			Struc.ErrorLog("[STOF] : Setting CMOS FLAG to ==> "+args[0].toUpperCase().charAt(0));
			// The byte cast keeps the low eight bits, so 300 becomes 44; a missing or non-numeric
			// argument throws and is logged.
			CFiscal.PutTraMode((byte) (Integer.parseInt(args[0])));

		} catch (Exception e) {
			e.printStackTrace();
			ErrorLog(e);
		}
		Basis.fisio.Send(".");
		System.exit(0);
	}

}
