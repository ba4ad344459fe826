/*
 * Record file accessor whose file name is built from id, REG and the extension, or given directly.
 * Reads use the superclass when sel is -1 and go through net.readSeq otherwise.
 */
package com.talmeno.asr;

class NcrIo extends DatIo {
  NcrIo(String path, String id, int fixSize, int recSize, String Extension) {
    super(id, fixSize,recSize);
    open(path,"S_"+id+REG+"."+Extension,1);
  }

  NcrIo(String path, String id,String FileName, int fixSize, int recSize){
    super(id,fixSize,recSize);
    open(path,FileName,1);
  }

  int read(int rec, int sel) {
    return sel==-1?super.read(rec):net.readSeq(rec, sel, this);
  }
}
