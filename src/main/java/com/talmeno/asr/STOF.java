/*
 * Command-line tool that writes a flag to the fiscal device from the first character of args[0],
 * then prints and logs the flag read back. An optional args[1] sets the electronic journal
 * sequence number. That number is either parsed directly or, for a value starting with X when
 * Struc.EJRN is on, taken from the journal header's second field. Whatever happens, it sends "."
 * through Basis.fisio and exits with status 0.
 */
package com.talmeno.asr;

public class STOF extends Param {
	public static void main(String args[]) {
		try {
			objFiscal = new FiscalLib();
			new CFiscal();
			
			System.out.println("----------------------------------------");
			System.out.println("Setting CMOS to ==> " + args[0].toUpperCase().charAt(0));
			Struc.ErrorLog("[STOF] : Setting CMOS FLAG to ==> " + args[0].toUpperCase().charAt(0));
			// The switch reads the raw character, so '0' writes character code 0, not the digit,
			// and other characters are written uppercased; a missing args[0] falls to the outer
			// catch.
			switch (args[0].charAt(0)) {
				case '0':
					CFiscal.PutFlag((char)0x0000);
					break;
				default:
					CFiscal.PutFlag(args[0].toUpperCase().charAt(0));
					break;
			}
			System.out.println("FLAG:"+CFiscal.GetFlag());
			Struc.ErrorLog("[STOF] : FLAG:"+CFiscal.GetFlag());
			System.out.println("");
			if (args.length > 1 && (args[1].length() > 0)) {
				try {
					// -1 means no number was found, so a failed header read skips setting the
					// number.
					int EJNO = -1;
					if (args[1].toUpperCase().startsWith("X") && Struc.EJRN) {
						try {
							String hdrInfo[] = objEJournal.ReadHeaderLine();
							EJNO = Integer.parseInt(hdrInfo[1]);
						} catch (Exception ex) {
						}
					} else
						EJNO = Integer.parseInt(args[1]);
					if (EJNO > -1) {
						System.out.println("Setting EJNO to ==> " + EJNO);
						objEJournal.setEJSequenceNumber(EJNO);
					}
					System.out.println("EJ NO:"+CEJournal.getEJSequenceNumber());
					System.out.println("");
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					ErrorLog(nfe);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLog(ex);
		}
		// Runs after success and after any caught failure alike.
		Basis.fisio.Send(".");
		System.exit(0);	
	}
}
