/*
 * Holds FFiscal's record fields except Checksum, plus SalesTotalCum and VATTotalCum.
 */
package com.talmeno.asr;

class FFiscalFM {
  short RecordType;
  int Date;
  double SalesTotal;
  double VATTotal;
  short ReceiptCount;
  short EJNumber ;
  short ZNumber;
  double SalesTotalCum;
  double VATTotalCum;
}
