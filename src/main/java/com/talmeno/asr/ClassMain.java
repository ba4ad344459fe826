/*
 * Smoke test for the native fiscal library, loaded through System.loadLibrary("fiscal") when the
 * class initialises. It opens the device, reports success if OpenFiscal returns 0, prints the time
 * and the EPROM value at offset 1500, then closes it, with log lines around the close.
 */
package com.talmeno.asr;

public class ClassMain {
	static {	
		System.out.println("Fiscal Open : 0 ");
		System.loadLibrary("fiscal");	
	}	

	public ClassMain()
	{
	}	
	
	public static void main(String[] args)
	{
		int nRet = 1;
		
		System.out.println("Fiscal Open : 1 ");
		FiscalLib objFiscal = new FiscalLib();
		System.out.println("Fiscal Open : 2 ");
		Struc.ErrorLog("Fiscal Open : 2 ");
		nRet = objFiscal.OpenFiscal();
		
		if (nRet == 0)
		{
			System.out.println("Fiscal Open : Success ");
		}
		else
		{
			System.out.println("Fiscal Open : FAILED ");
		}
		
		System.out.println("Fiscal Time="+objFiscal.TimeRead());
		System.out.println("Eprom Read offset=1500,data="+objFiscal.EpromRead(1500L));
		
		Struc.ErrorLog("CloseFiscal:ClassMain(main)");
		objFiscal.CloseFiscal();		
		Struc.ErrorLog("CloseFiscal:ClassMain(main)(2)");
	}

}
