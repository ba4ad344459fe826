/*
 * Loads /lib/libfiscal.so when the class loads, builds fiscal objects and prints "Val:8"; Test
 * only reassigns its own copy of the argument.
 */
package com.talmeno.asr;

public class Class1 extends Param
{
	static {
		System.load("/lib/libfiscal.so");
	}	
	
	static int value = 8;
	
	static int Test(int parameterName)
	{
		int returnValue = 0;
		
		parameterName = 5;
		
		return returnValue;
	}
	
	public static void main(String[] args)
	{
		FFiscal fiscalObj = new FFiscal();
		CFiscal cfiscal = new CFiscal();
		objFiscal = new FiscalLib();
		int iRet;
		iRet = Test(value);
		System.out.println("Val:"+value);
	}
	
}
