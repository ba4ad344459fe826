/*
 * Creates the KZR report file on GMP3 devices only; other devices exit with 0. ret starts at 0, so
 * CreateKZRReportFile always runs and its result becomes the exit status, with "." sent first when
 * fiscal is set.
 */
package com.talmeno.asr;

public class KZR extends Struc
 {
	public KZR()
	{
	}
  public static void main(String[] args)
   {
	  
	  new GMP3Controller();
	  LogManager.ErrorLog("KZR Main()");
	  LogManager.ErrorLog("GMP3 : "+GMP3Controller.isGMP3);
	  if(!GMP3Controller.isGMP3)System.exit(0);
   
  CFiscal fis = new CFiscal();
  
   objFiscal = new FiscalLib();
   
	try {
			int ret=0;
	
			if (ret == 0 ) ret = fis.CreateKZRReportFile();
			else System.out.println(Mnemo.getInfo(ret));
		   
			if (fiscal) Struc.fisio.Send(".");
			System.exit(ret);
		
		} catch (Exception err) {
			err.printStackTrace();
			System.exit(1);
		}
	}
 }
