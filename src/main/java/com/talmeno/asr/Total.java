/*
 * Accumulates a transaction count, item count and amount total. update adds one transaction per
 * call, and edit and scan pass the three fields through LinIo in the same order and widths (7, 8,
 * 11).
 */
package com.talmeno.asr;

class Total {
	private static final int s1 = 7;
	private static final int s2 = 8;
	private static final int s3 = 11;
	/**
	 * 26, the combined digit width of one edited record.
	 */
	static final int length = s1+s2+s3;

	int trans, items; 
	long total;
	
	void reset(){
		trans = items = 0; total = 0L;
	}
	
	void update(int items, long total){
		trans++;
		this.items += items;
		this.total += total;
	}
	
	void edit(LinIo io){
		io.pushDec(trans, s1).pushDec(items, s2).pushDec(total, s3);
	}
	
	void scan(LinIo io){
		trans = (int)io.scanDec(s1);
		items = (int)io.scanDec(s2);
		total = io.scanDec(s3);
	}
}
