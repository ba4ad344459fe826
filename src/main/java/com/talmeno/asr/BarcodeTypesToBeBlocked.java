/*
 * Loads barcode blocking rules from P_REGBRD.DAT and checks scanned barcodes against them. Each
 * file line has the form KEY:TYPE:value:value…, and the rules are grouped into one BarcodeSpecs
 * per mapped type prefix. blockBarcode drops a four-character type header and finds specs whose
 * prefix starts the rest. It then tests the remainder against that spec's rules, sets an info
 * message and returns true on the first match.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarcodeTypesToBeBlocked {
	
	final static boolean BLOCKING_ACTIVE = true;
	
	/**
	 * Shared by every static method and filled only by checkBarcodeDefines. Calling that method
	 * again appends the file's values a second time.
	 */
	private static List<BarcodeSpecs> blockedBarcodes = new ArrayList<BarcodeSpecs>();
	
	static void checkBarcodeDefines(){
		final String methodName = "checkBarcodeDefines";
		try{
			Struc.LogMethodNameOnStart(methodName);

			List<String> PARAMETER_KEY_LIST = Arrays.asList(new String[]{"BEGIN","END", "INDEXOF"});
			BufferedReader br = new BufferedReader(new FileReader(new File("P_REGBRD.DAT")));
			String line = "";
			while((line = br.readLine()) != null ){
				try{
					// A line with fewer than two fields makes params[1] throw, and the empty catch
					// skips that line.
					String[] params = MigEFT.Split(line, ":",false );
					for(int i = 0; i < params.length; i++){
						if(params[i] != null){
							params[i] = params[i].trim();
						}
					}
					String key = params[0];
					// Only type "1" maps to a prefix, so lines with other types yield "" and are
					// ignored. For example, "BEGIN:1:ABC:XYZ" adds "ABC" and "XYZ" to the starting
					// list of the "]Q" spec.
					String pattern = getTypeEquivalent(params[1]);
					
					if(PARAMETER_KEY_LIST.contains(key) && pattern.length() > 0){
						
						BarcodeSpecs barSpec = null;
						// Reuses an existing spec with the same prefix, so BEGIN, END and INDEXOF
						// lines for one type merge into one object.
						for(BarcodeSpecs bs : blockedBarcodes){
							if(bs.barcodePattern.equals(pattern)){
								barSpec = bs;
								break;
							}
						}
						if(barSpec == null){
							barSpec = new BarcodeSpecs();
							barSpec.barcodePattern = pattern;
							blockedBarcodes.add(barSpec);
						}
						
						List<String> patternList = key.equals("BEGIN")? barSpec.startingPatternList :
							key.equals("END")? barSpec.endingPatternList :
								key.equals("INDEXOF")? barSpec.indexOfPatternList : null;
						
						if(patternList != null){
							// Match values start at the third field, and empty fields are skipped.
							for(int i = 2; i < params.length; i++ ){
								if(params[i] != null && params[i].length() > 0){
									patternList.add(params[i]);
								}
							}
						}
					}
					
				}catch(Exception e){}
			}
			br.close();
			
			Struc.LogMethodNameOnFinish(methodName);
		}catch(Exception e){
			Struc.LogMethodNameOnException(methodName, e);
		}
	}

	private static String getTypeEquivalent(String type) {
		final String methodName = "getTypeEquivalent";
		try{
			if(type.equals("1")){
				return "]Q";//QR kodu OPOS tipi
			}
		}catch(Exception e){
			Struc.LogMethodNameOnException(methodName, e);
		}
		return "";
	}
	
	static boolean blockBarcode(String barcode){
		try{
			// A barcode shorter than four characters throws here, and the catch returns false.
			barcode = barcode.substring(4);//İlk 4 karakter OPOS tipi
			
			for(BarcodeSpecs bs : blockedBarcodes){
				if(barcode.startsWith(bs.barcodePattern)){//QR kodu başlangıcı
					// For "xxxx]QABC123", the text after the four-character header is "]QABC123".
					// That matches prefix "]Q", so "ABC123" is tested, and a BEGIN value "ABC"
					// blocks it.
					if(isExists(barcode.substring(bs.barcodePattern.length()), bs)){
						Mnemo.setInfo(99, " \nQR BARKOD OKUMA HATASI !!!\n\u00dcR\u00dcN\u00dc SEPETE EKLEMEY\u0130N\u0130Z !!!"
								+"\n\u00dcR\u00dcN\u00dcN SATI\u015eINI YAPMAK \u0130ST\u0130YORSANIZ\n\u00dcR\u00dcN \u00dcZER\u0130NDE YER ALAN QR BARKODU\nKAPATARAK TEKRAR OKUTUNUZ...");
						return true;
					}
				}
			}
			
		}catch(Exception e){}
		return false;
	}
	

	/**
	 * Tests BEGIN values, then END, then INDEXOF. The first hit logs its rule and value and
	 * returns true.
	 */
	private static boolean isExists(String barcode, BarcodeSpecs search){
		final String methodName = "isExists";
		try{
			for(String value : search.startingPatternList){
				if(barcode.startsWith(value)){
					Struc.ErrorLog("Barkod Engellendi !! Kural : BEGIN // Sebep : "+value);
					return true;
				}
			}
			
			for(String value : search.endingPatternList){
				if(barcode.endsWith(value)){
					Struc.ErrorLog("Barkod Engellendi !! Kural : END // Sebep : "+value);
					return true;
				}
			}
				
			for(String value : search.indexOfPatternList){
				if(barcode.indexOf(value) >= 0){
					Struc.ErrorLog("Barkod Engellendi !! Kural : INDEXOF // Sebep : "+value);
					return true;
				}
			}
		}catch(Exception e){
			Struc.LogMethodNameOnException(methodName, e);
		}
		return false;
	}
	

}
