/*
 * Opens the fiscal card, calls FFiscal.TimeSet and prints an error or the system's current time.
 * It then closes the card, sends "." and exits.
 */
package com.talmeno.asr;

import java.util.Date;

public class TIMESET {


	
	public static void main(String args[]) {

		try {
			Struc.objFiscal = new FiscalLib();
			new FFiscal();
			try {
				Struc.objFiscal.OpenFCard();
			} catch (Error e) {
			}

			int iRet = FFiscal.TimeSet();
			if (iRet < 0) {
				System.out.println("Time Set Error");
			} else {
				System.out.println("New Time:" + new Date().toString());
			}
			try {
				Struc.objFiscal.CloseFCard();
			} catch (Error e) {
			}
			
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		Basis.fisio.Send(".");
		System.exit(0);

	}

}
