/*
 * Selection flag, code value (8 by default) and scanned customer number; clearFields keeps the
 * code.
 */
package com.talmeno.asr;

class OblationSales{
	boolean selected;
	int skodValue;
	String scannedCustomerNumber;
	
	OblationSales() {
		selected = false;
		skodValue = 8;
		scannedCustomerNumber = "";
	}
	
	public void clearFields(){
		selected = false;
		scannedCustomerNumber = "";
	}
}
