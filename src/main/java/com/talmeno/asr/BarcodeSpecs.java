/*
 * Holds the blocking rules for one barcode type prefix, as lists of BEGIN, END and INDEXOF match
 * strings.
 */
package com.talmeno.asr;

import java.util.ArrayList;
import java.util.List;

class BarcodeSpecs {
	String barcodePattern = "";

	List<String> startingPatternList = new ArrayList<String>();
	List<String> endingPatternList = new ArrayList<String>();
	List<String> indexOfPatternList = new ArrayList<String>();
}
