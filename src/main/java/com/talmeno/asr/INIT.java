/*
 * Creates the fiscal EPROM from three arguments, the first upper-cased and the others parsed as
 * shorts. Errors from opening or closing the fiscal card are ignored. Any exception, such as a
 * missing or non-numeric argument, exits with 1, and success exits with 0; both paths send "."
 * first.
 */
package com.talmeno.asr;

public class INIT extends Str {
	public static void main(String[] args) {
		try {
			objFiscal = new FiscalLib();
			int a = 0;
			CFiscal cFiscal = new CFiscal();

			System.out.println("");
			try {
				objFiscal.OpenFCard();
			} catch (java.lang.Error ex) {
			}

			args[0] = args[0].toString().toUpperCase();
			CFiscal.InitEprom(args[0], Short.parseShort(args[1]), Short.parseShort(args[2]));

			
			try {
				objFiscal.CloseFCard();

			} catch (java.lang.Error ex) {
			}
		} catch (Exception e) {
			System.out.println("Error! Eprom can not be created!");
			ErrorLog(e);
			Struc.fisio.Send(".");
			System.exit(1);
		}
		ErrorLog("Eprom Yarat\u0131ld\u0131");
		System.out.println("Eprom Yarat\u0131ld\u0131");
		Struc.fisio.Send(".");
		System.exit(0);

	}

}
