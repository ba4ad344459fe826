package com.talmeno.asr;

public class FirmwareUpdate {

	public static void main(String[] args) {
		
		// When the HEX control check returns true, the update runs without needing an argument (FiscalPrinter.hex when none is given).
		if(FCU.HEXControlFileProcess(true,false)==true){
			FCU.HEXUpdateProcess(args.length > 0 ? args[0] : "FiscalPrinter.hex");
			System.exit(0);
		}
		
		System.out.println("FIRMWARE UPDATE BA\u015eLIYOR");
		// Without an argument, prints usage and returns without updating.
		if(args.length == 0){
			System.out.println("L\u00dcTFEN Firmware Dosyasinin \u0130smini Belirtiniz");
			System.out.println("\u00d6RNEK: FirmwareUpdate FiscalPrinter.hex");
			return;
		}

		FCU.HEXUpdateProcess(args[0]);
		System.exit(0);
		
	}

}
