/*
 * Holds one digital game loading session's state; clearFields resets only the sale flags and sold
 * list, keeping categories and defined products.
 */
package com.talmeno.asr;

import java.util.Vector;

class DigitalGameLoadingProcess {
	Vector CategoryInfo = new Vector();
	Vector DefinedProducts = new Vector();
	Vector SoldProductInfo = new Vector();
	boolean Active = false;
	boolean EPS = false;
	boolean AnyProductSold = false;

	public void clearFields() {
		AnyProductSold = false;
		ProductProcess = false;
		SoldProductInfo = new Vector();
	}

	boolean ProductProcess = false;
	String PanelMessage = "";
}
