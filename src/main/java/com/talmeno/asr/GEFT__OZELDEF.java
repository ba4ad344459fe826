/*
 * Holds one menu entry: two menu integers, a type character and text.
 */
package com.talmeno.asr;

class GEFT__OZELDEF {
	int intMenuSira = 0;
	int intMenuBak = 0;
	char ctype;
	String szmenuText = "";
	
}
