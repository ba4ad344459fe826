package com.talmeno.asr;

/**
 * <p>
 * A class for operating on the CMOS record.
 * </p>
 */
public class FCmos extends Str {
	/** Record type. */
	short RecordType;

	/** Calendar date. */
	int Date;

	/** Total sales amounts for each VAT code (payment slips + receipts). */
	double ReceiptSalesTotal[] = new double[8];

	/** Total VAT amounts for each VAT code (payment slips + receipts). */
	double ReceiptVATTotal[] = new double[8];

	/** Total cash sales amounts. */
	double CashSalesTotal;

	/** Total discount amounts. */
	double DiscountTotal;

	/** Total cancellation amounts. */
	double VoidTotal;

	/** Total return amounts. */
	double ReturnTotal;

	/** Total aborted amounts. */
	double AbortTotal;

	/** Aborted receipts count. */
	short AbortCount;

	/** Count of fiscal documents aborted. */
	short AbortFiscalDocumentCount;

	/** Issued receipts count. */
	short ReceiptCount;

	/** Subtotal sales amounts of each VAT code on payment slips. */
	double SlipSalesTotal[] = new double[8];

	/** Subtotal VAT amounts of each VAT code on payment slips. */
	double SlipVATTotal[] = new double[8];

	/** Payment slips count. */
	short SlipCount;

	/** Count of non-fiscal documents. */
	short NoneFiscalDocCount;

	/** Count of return documents. */
	short ReturnCount;

	/** Days left before monthly reset. */
	short DaysRemaining;

	/** Reset count. */
	short ResetCount;

	/** Total lines printed. */
	short LineCount;

	/** Pointer to black box FIFO. */
	short FiscalPtr;

	/** Type of last fiscal document. */
	short fRecordType;

	/** Date of last fiscal document. */
	int fDate;

	/** Total sales amount of last fiscal document closure. */
	double fSalesTotal;

	/** Total VAT amount of last fiscal document closure. */
	double fVATTotal;

	/** Last fiscal document number. */
	short fReceiptCount;

	/** Last EJNumber (if EJRN) */
	short fEJNumber = 0;

	/** Counter of last closed Z number. */
	short fZNumber;

	/** Checksum of last fiscal document. */
	short fChecksum;

	/** Cumulative sales amount since initial memory creation. */
	double SalesTotalCum;

	/** Cumulative VAT amount since initial memory creation. */
	double VATTotalCum;

	/** Last monthly reset Z number. */
	short LastZNoTL;

	/** Date of last monthly reset. */
	int LastZDateTL;

	/** Total sales amount of last monthly reset. */
	double LastZSalesTotalCumTL;

	/** Total VAT amount of last monthly reset. */
	double LastZVATTotalCumTL;

	/** Total sales amount of credit cards. */
	double CCSalesTotal;

	/** Total slip amount of credit cards. */
	double CCSlipTotal;

	/** Other fiscal document count (GIDA KARTI, YOL PUSULASI ...) */
	short OtherFiscalDocCount;

	/** Total amount of subtotal aborted slips */
	double SlipAbortTotal;

	/** Number of subtotal aborted slips */
	short SlipAbortCount;

	/** Total amount of subtotal aborted returns */
	double ReturnAbortTotal;

	/** Number of subtotal aborted returns */
	short ReturnAbortCount;

	/** Total amount of diplomatic receipts */
	double DiplomaticTotal;

	/** Number of diplomatic receipts */
	short DiplomaticCount;

	/** Total amount of subtotal aborted diplomatic receipts */
	double DiplomaticAbortTotal;

	/** Number of subtotal aborted diplomatic receipts */
	short DiplomaticAbortCount;

	/** Total amount of subtotal aborted collections */
	double CollectionAbortTotal;

	/** Number of subtotal aborted collections */
	short CollectionAbortCount;

	/** VAT Rates */
	short VATRates[] = new short[8];

	/** Total amount of collections */
	double CollectionTotal;

	/** Number of collections */
	short CollectionCount;

	/* Reserved */
	double TempTotal01;
	/**
	 * Each reserved pair is a double followed by a short, and both branches serialize it. Changing
	 * a type here changes the record size.
	 */
	short  TempCount01;
	double TempTotal02;
	short  TempCount02;
	double TempTotal03;
	short  TempCount03;
	double TempTotal04;
	short  TempCount04;

	/** Checksum. */
	short Checksum;

	/**
	 * Serializes the record field by field into a byte array; in fiscal file mode
	 * the bytes of each field are reversed.
	 */
	public byte[] RecordtoByteArray(){
		// ptr is the running byte offset. Each copy length is the Java size of the field: 2 for
		// short, 4 for int, 8 for double. ptr must advance by exactly that much, or later fields
		// overlap or leave gaps.
		int ptr = 0;
		// The fields below add up to 524 bytes, or 526 when fEJNumber is also written.
		// CMOS_CRC_SIZE + 2 has to be at least that, or System.arraycopy throws
		// IndexOutOfBoundsException partway through. Bytes past the last field stay zero.
		byte[] data = new byte[CMOS_CRC_SIZE + 2];
		// The reversed layout is used only when fiscal, Fiscal_2 and file are all set. This branch
		// never writes fEJNumber, even when EJRN is set, so it always places fZNumber at offset
		// 346.
		if (fiscal && Fiscal_2 && file){
			// The order of these copies is the byte layout of the record: RecordType at offset 0,
			// Date at 2, ReceiptSalesTotal[0] at 6. Moving, adding or resizing a field shifts
			// every offset after it, so both branches must change together.
			System.arraycopy(Inverse(toByteArray(this.RecordType)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.Date)),0,data,ptr,4);
			ptr += 4;
			// All 8 VAT-code slots are written by fixed index. ReceiptSalesTotal, ReceiptVATTotal,
			// SlipSalesTotal and SlipVATTotal each need at least 8 entries; any beyond index 7 are
			// never stored. Each array takes 64 bytes, so ReceiptVATTotal starts at offset 70.
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[0])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[1])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[2])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[3])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[4])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[5])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[6])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptSalesTotal[7])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[0])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[1])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[2])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[3])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[4])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[5])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[6])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReceiptVATTotal[7])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.CashSalesTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.DiscountTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.VoidTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReturnTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.AbortTotal)),0,data,ptr,8);
			ptr += 8;
			// The counts are shorts and take 2 bytes each. A short holds at most 32767, so larger
			// counts have already wrapped to negative values before they get here.
			System.arraycopy(Inverse(toByteArray(this.AbortCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.AbortFiscalDocumentCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.ReceiptCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[0])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[1])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[2])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[3])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[4])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[5])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[6])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipSalesTotal[7])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[0])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[1])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[2])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[3])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[4])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[5])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[6])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipVATTotal[7])),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.NoneFiscalDocCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.ReturnCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.DaysRemaining)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.ResetCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.LineCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.FiscalPtr)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.fRecordType)),0,data,ptr,2);
			ptr += 2;
			// fDate is an int, so it takes 4 bytes at offset 324, between 2-byte shorts. A copy
			// length of 2 here would shift everything after it.
			System.arraycopy(Inverse(toByteArray(this.fDate)),0,data,ptr,4);
			ptr+=4;
			System.arraycopy(Inverse(toByteArray(this.fSalesTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.fVATTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.fReceiptCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.fZNumber)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.fChecksum)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.SalesTotalCum)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.VATTotalCum)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.LastZNoTL)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.LastZDateTL)),0,data,ptr,4);
			ptr += 4;
			System.arraycopy(Inverse(toByteArray(this.LastZSalesTotalCumTL)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.LastZVATTotalCumTL)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.CCSalesTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.CCSlipTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.OtherFiscalDocCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.SlipAbortTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.SlipAbortCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.ReturnAbortTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.ReturnAbortCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.DiplomaticTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.DiplomaticCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.DiplomaticAbortTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.DiplomaticAbortCount)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.CollectionAbortTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.CollectionAbortCount)),0,data,ptr,2);
			ptr += 2;
			// VATRates is written as 8 shorts, 16 bytes in all. The bound is fixed at 8 rather
			// than taken from the array length, so the layout size never depends on the array.
			for (int i = 0 ; i < 8 ; i++){
				System.arraycopy(Inverse(toByteArray(this.VATRates[i])),0,data,ptr,2);
				ptr += 2;
			}
			System.arraycopy(Inverse(toByteArray(this.CollectionTotal)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.CollectionCount)),0,data,ptr,2);
			ptr += 2;
			// The reserved Temp pairs are still written, 40 bytes in all (4 × (8 + 2)). This keeps
			// Checksum at its offset after CollectionCount. Dropping them would move Checksum.
			System.arraycopy(Inverse(toByteArray(this.TempTotal01)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.TempCount01)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.TempTotal02)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.TempCount02)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.TempTotal03)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.TempCount03)),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(Inverse(toByteArray(this.TempTotal04)),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(Inverse(toByteArray(this.TempCount04)),0,data,ptr,2);
			ptr += 2;
			// Checksum is written last, at offset 522. This method only copies the stored value
			// and never computes it, so the field must be set before the call if it is to match
			// the bytes ahead of it.
			System.arraycopy(Inverse(toByteArray(this.Checksum)),0,data,ptr,2);
			ptr += 2;
		}
		else{
			// This branch copies each field's bytes as toByteArray returns them, with no Inverse
			// step. Apart from fEJNumber, the fields, order and widths match the reversed branch
			// above.
			System.arraycopy(toByteArray(this.RecordType),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.Date),0,data,ptr,4);
			ptr += 4;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[0]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[1]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[2]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[3]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[4]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[5]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[6]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptSalesTotal[7]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[0]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[1]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[2]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[3]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[4]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[5]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[6]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReceiptVATTotal[7]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.CashSalesTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.DiscountTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.VoidTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReturnTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.AbortTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.AbortCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.AbortFiscalDocumentCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.ReceiptCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.SlipSalesTotal[0]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[1]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[2]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[3]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[4]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[5]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[6]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipSalesTotal[7]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[0]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[1]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[2]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[3]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[4]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[5]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[6]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipVATTotal[7]),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.NoneFiscalDocCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.ReturnCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.DaysRemaining),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.ResetCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.LineCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.FiscalPtr),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.fRecordType),0,data,ptr,2);
			ptr += 2;
			// fDate again takes 4 bytes here. fSalesTotal follows at offset 328 and fReceiptCount
			// at 344.
			System.arraycopy(toByteArray(this.fDate),0,data,ptr,4);
			ptr += 4;
			System.arraycopy(toByteArray(this.fSalesTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.fVATTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.fReceiptCount),0,data,ptr,2);
			ptr += 2;
			// Only this branch writes fEJNumber, and only when EJRN is set. In that case every
			// field from fZNumber on sits 2 bytes later than in the reversed branch, and Checksum
			// lands at offset 524 instead of 522.
			if (EJRN){
				System.arraycopy(toByteArray(this.fEJNumber),0,data,ptr,2);
				ptr += 2;
			}
			// fZNumber starts at offset 346, or 348 when fEJNumber was written just above.
			System.arraycopy(toByteArray(this.fZNumber),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.fChecksum),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.SalesTotalCum),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.VATTotalCum),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.LastZNoTL),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.LastZDateTL),0,data,ptr,4);
			ptr += 4;
			System.arraycopy(toByteArray(this.LastZSalesTotalCumTL),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.LastZVATTotalCumTL),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.CCSalesTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.CCSlipTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.OtherFiscalDocCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.SlipAbortTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.SlipAbortCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.ReturnAbortTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.ReturnAbortCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.DiplomaticTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.DiplomaticCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.DiplomaticAbortTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.DiplomaticAbortCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.CollectionAbortTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.CollectionAbortCount),0,data,ptr,2);
			ptr += 2;
			for (int i = 0 ; i < 8 ; i++){
				System.arraycopy(toByteArray(this.VATRates[i]),0,data,ptr,2);
				ptr += 2;
			}
			System.arraycopy(toByteArray(this.CollectionTotal),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.CollectionCount),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.TempTotal01),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.TempCount01),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.TempTotal02),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.TempCount02),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.TempTotal03),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.TempCount03),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.TempTotal04),0,data,ptr,8);
			ptr += 8;
			System.arraycopy(toByteArray(this.TempCount04),0,data,ptr,2);
			ptr += 2;
			System.arraycopy(toByteArray(this.Checksum),0,data,ptr,2);
			ptr += 2;
		}
		// A new array is built on every call, so the caller may keep or change it without touching
		// this record.
		return(data);
	}

}
