/*
 * Reads a record through the superclass, then parses colon-separated key, group and hex flag
 * fields before each block scans the rest of the record.
 */
package com.talmeno.asr;

class LocalACT extends SlsIo {
	int
		 flag
	;

	LocalACT(String id, int blocks) {
		super(id, 12, blocks);
	}

	@Override
	int read(int rec, int sel) {
		int len = super.read(rec, sel);

		// A zero or negative length skips all parsing and is returned to the caller unchanged.
		if (len > 0) {
			try {
				this
					.key = scanKey(4);
				scan(':');
				this
					.grp = scanKey(4);
				scan(':');
				this
					.flag = scanHex(2);

				for (int ind = 0; ind < block.length; ind++)
					block[ind].scan(this);
			}

			catch (NumberFormatException e) { error(e, true); }
		}

		return len;
	}
}
