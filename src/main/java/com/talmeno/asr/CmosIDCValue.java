/*
 * Holds one entry: field name, type code, id byte, and value text that is filled in later.
 */
package com.talmeno.asr;

class CmosIDCValue {
   
    byte   id     = 0;   
    short  length = 0;
    int    FieldType;
    String Name   = "";
    String value  = "";

   // constructor
   CmosIDCValue(byte pId,short pLength,int pFieldType,String pValue) {
	   id     = pId;
       length = pLength;
       Name   = pValue;
       FieldType = pFieldType;
   }
	
}
