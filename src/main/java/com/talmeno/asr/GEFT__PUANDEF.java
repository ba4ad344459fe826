/*
 * Holds a point code, its text and a menu choice number.
 */
package com.talmeno.asr;

class GEFT__PUANDEF {
	
	int intPuanCode = 0;
	String szPuanText = "";
	int intMenuChoice = 0;
	
}
