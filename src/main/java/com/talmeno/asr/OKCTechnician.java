/*
 * Command-line entry point. It adjusts the first argument's prefix, detects GMP3, loads GdPos.env
 * into system properties, then runs the test or live menu flow depending on the FPTR property and
 * the fast-lane flag. It always exits with status 20.
 */
package com.talmeno.asr;

import java.io.FileInputStream;
import java.io.IOException;

public class OKCTechnician {

	public static void main(String[] args) {
		try {
			if(args.length>0 && args[0] != null)
				LogManager.ErrorLog("OKCTechnician Parametre : " + args[0]);
			
			if (args.length > 0 && args[0].startsWith(Util.fastLaneNewGenParameter)) {
				Util.isFastLane=true;
				// The fast-lane prefix becomes the old-to-new prefix here, so the check below also
				// strips it and sets OldToNewGenProcess.
				args[0] = args[0].replace(Util.fastLaneNewGenParameter,Util.OldToNewGenParameter);//fastlane icin
			}
			
			new GMP3Controller();
			Util.isGMP3 = GMP3Controller.isGMP3;
			
			if (args.length > 0 && args[0].startsWith(Util.OldToNewGenParameter)) {
				//dizi null or empty degildir...
				args[0] = args[0].substring(Util.OldToNewGenParameter.length());
				Util.OldToNewGenProcess = true;
			}
			
			try {
				try (FileInputStream envStream = new FileInputStream("GdPos.env")) {
					System.getProperties().load(envStream);
				}
			}
			catch(IOException ex) { LogManager.printoutException("GdPos load error:"+ex.toString()); }

			String FPTR = System.getProperty("FPTR");
			
			// If FPTR is absent this throws NullPointerException, which the generic catch logs.
			if(FPTR.startsWith("COM")&& !Util.isFastLane)
				OKCMenuOperation.TestMethod(args,FPTR);
			else
				OKCMenuOperation.Live(args,FPTR);
		}catch (FiscalPrinter.OKCException oe) {
			LogManager.printoutException(oe.getMessage());
		}catch (Exception e) {
			String errorMessage = "";
			if(e.getCause() != null)
				errorMessage = e.getCause().getMessage();			
			// A failure whose cause is OKCException prints only that cause's message.
			if ((e.getCause() instanceof FiscalPrinter.OKCException)) {
				LogManager.printoutException(errorMessage);
			}else{
				LogManager.ErrorLog("mainMethod() Error : ");
				LogManager.ErrorLog(e);
				System.out.println(e);
			}				
		}
		System.exit(20);
	}

}
