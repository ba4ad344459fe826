/*
 * Package-private contract of five command-driven operations that exchange data through LinIo or
 * SlsIo objects.
 */
package com.talmeno.asr;

interface A2aServer {
    int updNews(int command, LinIo linIo);

    int readHsh(char command, String mac, LinIo linIo);

    int readSls(int command, int linCnt, LinIo linIo);

    void writeSls(int command, int slip, SlsIo slsIo);

    int readSeq(int command, int seqNbr, LinIo linIo);
}
