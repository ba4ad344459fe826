/*
 * Checks names, 11-character TCKN numbers and other-length VKN numbers by check digits. GetTCKN
 * picks the check by length and falls back to GdCusto.controlTcKimlik. The static fields
 * NUMBER_CONTROL and VALID_CONTROL remember the last failed number, so typing that same number
 * again is accepted. A success clears the stored number.
 */
package com.talmeno.asr;

public class TckvnValidation {


	/**
	 * Set to 1 at the start of a check when the input equals NUMBER_CONTROL, ignoring case.
	 */
	static int VALID_CONTROL = 0;
	static int ErrorCount = 0;
	static String NUMBER_CONTROL = null;
	static boolean isInUse   = true;

	/**
	 * Rejects names under five characters or with any character three times in a row: count
	 * reaches 2 on AAA, while AABAA resets it.
	 */
	public static boolean nameValidation(String name) {
		String methodName = "nameValidation";
		Struc.LogMethodNameOnStart(methodName);	
		Struc.ErrorLog("ISIM : " + name );	
		try {
			
			int count = 0;
			char[] nameDigit = name.toCharArray();
			if(name.length()<5){
				Struc.ErrorLog("EKSIK/HATALI BILGI GIRISI VAR");	
				Struc.LogMethodNameOnFinish(methodName);
				return false;
			}
			for(int digit = 1 ;digit<nameDigit.length && count!=2;digit++){	
				if (nameDigit[digit-1]==nameDigit[digit]){
					count++;
				}else count=0;
				
			}
			if(count>=2){
				Struc.ErrorLog("EKSIK/HATALI BILGI GIRISI VAR");	
				Struc.LogMethodNameOnFinish(methodName);
				return false;
			}				
				
			
		} catch (Exception e) {
			Struc.LogMethodNameOnException(methodName);
			Struc.ErrorLog(e);
		}
		
		Struc.ErrorLog("BILGI GIRISI DOGRU");	
		Struc.LogMethodNameOnFinish(methodName);
		return true;
	}

	public static boolean tcknValidation(String TC){
		
		return tcknValidation(TC,true);
		
	}
	
public static boolean vknValidation(String VKN){
		return vknValidation(VKN,true);
	}
	
    /**
     * Digits 0, 2, 4, 6 and 8 form one sum and digits 1, 3, 5 and 7 another. For 123456789 the
     * sums are 25 and 20. The tenth digit must be 25*7-20=155 mod 10, which is 5. The eleventh
     * must be (25+20+5) mod 10, which is 0, so 12345678950 passes.
     */
    public static boolean tcknValidation(String TC,boolean showError) {
		
		String methodName = "tcknValidation";
		Struc.LogMethodNameOnStart(methodName);	
		Struc.ErrorLog("TCKN / VERGI NO : " + TC );	
		Struc.ErrorLog(TC.length() + " HANE TCKN ALGORITMASI CALISTIRILDI");
		try {
			
			if(NUMBER_CONTROL != null && NUMBER_CONTROL.equalsIgnoreCase(TC)){
				VALID_CONTROL=1;
			}
			else 				
				VALID_CONTROL=0;
			
			int tempDigit10 = 0,tempDigit11 = 0,digit10=0,digit11=0;
			int digitTotalBegin1 = 0, digitTotalBegin2 = 0,digitTotalBegin1multiply=0,digitA=0,digitB=0;
			char[] tcDigit = TC.toCharArray();
			for(int digit = 0 ;digit<tcDigit.length;digit++){			
				switch (digit) {
				case 0:	digitTotalBegin1+=Character.getNumericValue(tcDigit[digit]);break;
				case 1:	digitTotalBegin2+=Character.getNumericValue(tcDigit[digit]);break;
				case 2: digitTotalBegin1+=Character.getNumericValue(tcDigit[digit]);break;
				case 3:	digitTotalBegin2+=Character.getNumericValue(tcDigit[digit]);break;
				case 4: digitTotalBegin1+=Character.getNumericValue(tcDigit[digit]);break;
				case 5:	digitTotalBegin2+=Character.getNumericValue(tcDigit[digit]);break;
				case 6: digitTotalBegin1+=Character.getNumericValue(tcDigit[digit]);break;
				case 7:	digitTotalBegin2+=Character.getNumericValue(tcDigit[digit]);break;
				case 8: digitTotalBegin1+=Character.getNumericValue(tcDigit[digit]);break;
				case 9: tempDigit10+=Character.getNumericValue(tcDigit[digit]);break;
				case 10:tempDigit11+=Character.getNumericValue(tcDigit[digit]);break;				
				}
			}
			digitA=digitTotalBegin1multiply = digitTotalBegin1 * 7;
			digitB=digitTotalBegin2;
			
			// Java's % keeps the sign, so -3 becomes (-3+10)%10 = 7.
			if((digitA - digitB)<0)
				digit10 =( ((digitA-digitB) % 10 + 10 )%10 );
			else 
				digit10 =( ((digitA-digitB) )%10 );
			
			digit11 = ( digitTotalBegin1 + digitTotalBegin2 + digit10 ) % 10;
	
			if(tempDigit10!=digit10 || tempDigit11!=digit11){
				return ValidationControl(TC,showError);
			}
			
		} catch (Exception e) {
			Struc.LogMethodNameOnException(methodName);
			Struc.ErrorLog(e);
		}
		
		Struc.ErrorLog("TCKN ALGORITMASI SONUCU DOGRU");	
		NUMBER_CONTROL=null;
		Struc.LogMethodNameOnFinish(methodName);
		return true;
	}
	
	/**
	 * Each digit except the last is added to count (9 falling) mod 10, then multiplied by temp
	 * (512 halving). A nonzero multiple of 9 then counts as 9, and any other value is taken mod 9.
	 * A leading 0 gives 9*512=4608, which adds 9. A total of 37 requires the control digit 3.
	 */
	public static boolean vknValidation(String VKN,boolean showError){
     String methodName = "vknValidation";
		
		Struc.LogMethodNameOnStart(methodName);	
		Struc.ErrorLog("TCKN / VERGI NO : " + VKN );	
		Struc.ErrorLog(VKN.length() + " HANE VKN ALGORITMASI CALISTIRILDI");
		
		try {
			
			if(NUMBER_CONTROL != null && NUMBER_CONTROL.equalsIgnoreCase(VKN)){
				VALID_CONTROL=1;
			}
			else 				
				VALID_CONTROL=0;
			
			int total = 0, controlDigit = 0, lastDigit = 0, temp = 512 ,calc =0;
			char[] vnDigit = VKN.toCharArray();
			for(int digit = 0,count=9;digit<vnDigit.length-1;digit++,count--){			
				 calc = (Character.getNumericValue(vnDigit[digit]) + count)%10;
				 calc *= temp;
				 if(calc != 0 && ( (calc % 9) == 0)) calc=9;
				 else calc = calc % 9;
				 total += calc;
				 temp /= 2;
			}
			// Index 9 is compared whatever the input length; a shorter number throws and fails below.
			lastDigit = Character.getNumericValue(vnDigit[9]);
			controlDigit = (10 - (total % 10)) % 10 ;	
			if (lastDigit!=controlDigit){
				return ValidationControl(VKN,showError);
			}			
		} catch (Exception e) {
			Struc.LogMethodNameOnException(methodName);
			Struc.ErrorLog(e);
			return ValidationControl(VKN,showError);
		}	
		
		NUMBER_CONTROL=null;
		Struc.ErrorLog("VKN ALGORITMASI SONUCU DOGRU");
		Struc.LogMethodNameOnFinish(methodName);
		return true;
	}
	
	/**
	 * Exactly 11 characters use the TCKN check and any other length uses the VKN check.
	 */
	public static String GetTCKN(String TCKN){
		 Action.input.reset("");
		
 	   if((TCKN.length() == 11 && tcknValidation(TCKN)) || (TCKN.length() != 11 && vknValidation(TCKN)) )   	  
 	   		 return TCKN;
 	   
 	   
 	   // A failed repeat of the last rejected number left VALID_CONTROL at 1, so the number is
 	   // accepted.
 	   if(VALID_CONTROL == 1){
 		   NUMBER_CONTROL=null;
 		   VALID_CONTROL=0;
 		   return TCKN;
 	   }
 	   
		
		return GdCusto.controlTcKimlik();
	}
	
	/**
	 * Always returns false: a first failure stores the number, and a repeat clears it but leaves
	 * VALID_CONTROL for GetTCKN.
	 */
	public static boolean ValidationControl(String TCKN,boolean showError){
		String methodName = "ValidationControl";
		Struc.LogMethodNameOnStart(methodName);	
	  if(VALID_CONTROL==0){		   
		   NUMBER_CONTROL = TCKN;
		   Struc.ErrorLog("ALGORITMA SONUCU YANLIS");
		   if(showError){
			   String message = "HATALI VKN/TCKN GIRDINIZ \nLUTFEN TEKRAR DENEYINIZ";
			   Basis.panel.clearLink( message, 1);
		   }

	  }
	  else {
		  NUMBER_CONTROL = null;
		  Struc.ErrorLog("AYNI NUMARA YAZILDIGI ICIN TCKN/VKN OLARAK KABUL EDILDI");
	  }
	  
	  Struc.LogMethodNameOnFinish(methodName);
		return false;
	}
	
	
	
	
}
