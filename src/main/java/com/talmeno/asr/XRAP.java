/*
 * Prints an X report through CFiscal, then sends "." to Basis.fisio after the report and again
 * before exiting, logging any exception first.
 */
package com.talmeno.asr;

public class XRAP{
	public static void main(String[] args) {
		try{
			Struc.objFiscal = new FiscalLib();
			DevIo.startx();
			new CFiscal();
			CFiscal.PrintXReport();
			Basis.fisio.Send(".");
		}catch(Exception e){
			Struc.ErrorLog(e);
		}
		Basis.fisio.Send(".");
		System.exit(0);
	}
}
