/*
 * Parses and re-formats one colon-separated control record: read scans fixed-width fields in a set
 * order and then the total blocks, and rewrite emits them in that same order. The three find
 * methods walk records from 1 upward, calling read with selector -1. When that key is above 999
 * they read again with selector 0, and if the key is then below 1000 the record is rewritten. Each
 * returns the first matching record number, or 0 once read reports no data.
 */
package com.talmeno.asr;

class LocalCTL extends SlsIo {

  // ints
  int pers; // personnel number
  int blk;

  int reg;

  int sec; // security
  int sts;
  int date;
  int tim1, tim2;

  String text;

  LocalCTL(String id) {
    super(id, 62, 0);
  }

  /** with the totals blocks after the fixed part (the sales persons, data/S_SLM) */
  LocalCTL(String id, int blocks) {
    super(id, 62, blocks);
  }

  @Override
  int read(int rec, int sel) {
    int len = super.read(rec, sel);
    // Fields are parsed only when the base read returned data; a malformed number goes to error(e,
    // true) and the length is still returned.
    if (len > 0) try {
      // record
      key = scanNum(4); scan(':'); text = scan(20); scan(':');
      pers = scanNum(8); scan(':');  // operator
      blk = scanHex(1);  reg = scanKey(3); scan(':');
      sec = scanNum(2); scan(':');
      sts = scanNum(2); scan(':');
      date = scanNum(6); scan(':');
      tim1 = scanNum(4); scan(':');
      tim2 = scanNum(4);
      scanBlocks();
    } catch (NumberFormatException e) {
      error(e, true);
    }
    return len;
  }

  void rewrite(int rec) {
    index = 0;
    push(editNum(key, 4));
    push(':'); push(text); push(':');

    push(editNum(pers, 8)); push(':'); // operator
    push(editHex(blk, 1)); push(editKey(reg, 3)); push(':');
    push(editNum(sec, 2)); push(':');
    push(editNum(sts, 2)); push(':');
    push(editNum(date, 6)); push(':');
    push(editNum(tim1, 4)); push(':');
    push(editNum(tim2, 4));
    // Each total block appends its own fields after the fixed part in array order, matching
    // scanBlocks on read.
    for (int ind = 0; ind < block.length; ind++) block[ind].edit(this);
    super.rewrite(rec, 0);
  }

  int findSicil(int sicil) {
    int rec = 0;
    for (;;) {

      rec++;
      if (read(rec, -1) <= 0) return 0;
      if (key>999) {
        if (read(rec, 0) < 1) return 0;
        if (key<1000) {
          // Date, times, status, reg and blk are zeroed only for a positive status, but the record
          // is rewritten either way.
          if (sts>0) tim1 = tim2 = date = sts = reg = blk = 0;
          rewrite(rec);
        }
      }

      // A record with a key below 800 never matches, whatever its personnel number.
      if (pers == sicil && key>=800) return rec;
    }
  }

  int findPassword(int sicil, int password) {
    int rec = 0;
    for (;;) {

      rec++;
      if (read(rec, -1) <= 0) return 0;
      if (key>999) {
        if (read(rec, 0) < 1) return 0;
        if (key<1000) {
          if (sts>0) tim1 = tim2 = date = sts = reg = blk = 0;
          rewrite(rec);
        }
      }
      if (sec == password && sicil == pers && key>=800) return rec;
    }
  }
  
  
  int find(int ckr) {
    int rec = 0;
    for (;;) {

      rec++;
      if (read(rec, -1) <= 0) return 0;
      if (key>999) {
        if (read(rec, 0) < 1) return 0;
        if (key<1000) {
          if (sts>0) tim1 = tim2 = date = sts = reg = blk = 0;
          rewrite(rec);
        }
      }
      if (key == ckr ) return rec;
    }
  }
}
