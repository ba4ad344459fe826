/*
 * Plain data holder for mode, code, line, last, logo and flag, with no behavior.
 */
package com.talmeno.asr;

class MsgLines {

    int mode;
    int code, line, last;
    char logo, flag;
}
