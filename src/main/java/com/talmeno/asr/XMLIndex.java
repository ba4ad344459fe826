/*
 * Holds four offsets into an XML string: where an element's opening tag starts and ends, and where
 * its closing tag starts and ends.
 */
package com.talmeno.asr;

public class XMLIndex {
	public int StartOpen = 0;
	public int StartClose = 0;
	public int FinishOpen = 0;
	public int FinishClose = 0;
	  
	public XMLIndex(int startOpen,int startClose,int finishOpen,int finishClose){
		StartOpen = 	startOpen;
		StartClose = 	startClose;
		FinishOpen = 	finishOpen;
		FinishClose = 	finishClose;
	}  
}
