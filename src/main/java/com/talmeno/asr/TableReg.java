/*
 * Finds register and tender entries in TableSls through one packed key.
 */
package com.talmeno.asr;

//#########################################
// Registers and tender totals
//#########################################
class TableReg extends TableSls 
{
	TableReg(SlsIo fn) {
		super(fn);
	}
	/**
	 * Key is ic*100+sc, so sc must stay below 100 or keys collide.
	 */
	int find(int ic, int sc) {return find(ic*100+sc);}
	/**
	 * findTnd(2, 5) becomes find(12, 5), which is key 1205.
	 */
	int findTnd(int ind, int sc) {return find(10+ind, sc);}
}
