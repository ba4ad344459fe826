/*
 * Holds one digital game loading menu entry: text, amount, barcode, PLU flag.
 */
package com.talmeno.asr;

class DigitalGameLoadingCategoryInfo {
	int MenuNumber = -1;
	String ScreenText = "";
	long ProductAmount = 0;
	String ProductBarcode = "";
	boolean PlacedInPLU = false;

}
