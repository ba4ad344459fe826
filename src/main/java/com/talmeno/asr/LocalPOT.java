/*
 * Writes a record made of the key as 4 digits, then the fields of each block, every block being
 * the one Total passed in.
 */
package com.talmeno.asr;

class LocalPOT extends SlsIo {
  int blk;

  LocalPOT(String id, int blocks, Total tb) {
    super(id, 4, blocks);
    while (blocks > 0) block[--blocks] = tb;
  }

  @Override
  void write() {
    onto(0, editNum(key, 4));
    for (int ind=0;ind<block.length; ind++) block[ind].edit(this);
    super.write();
  }
}
