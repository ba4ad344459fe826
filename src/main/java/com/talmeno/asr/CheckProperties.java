/*
 * Holds a prefix and an IDC type string, both empty at construction.
 */
package com.talmeno.asr;

class CheckProperties {
	String prefix;
	String setIDCType;
	
	CheckProperties(){
		setIDCType = "";
		prefix = "";
	}
}
