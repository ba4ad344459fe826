/*
 * Rebuilds a CMOS record from scratch and writes it. After the fiscal layers are set up, it copies
 * receipt and slip totals and counts from CFiscal.getParams into an FCmos and sets fixed header
 * values. It then loads VAT rates from the S_REG file for REG, sorts them and removes duplicates.
 * Last, it walks fiscal records from offset 44, adding up totals until a record type other than 1
 * or 4 appears. Only a full run reaches WriteCmos and exit code 0; an exception that reaches the
 * outer catch prints its trace and skips the write.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;

public class PUTCMOS extends Str 
{
static public void main (String args[]) {
	short i;
	String[] longArray;

   try
   {
	// Intialize
	Struc.objFiscal = new FiscalLib (); // lower layer of pos
   // The references are discarded; only what the constructors themselves do remains.
   new Fiscal();
   new CFiscal();
	// serFiscal may be null, and then the Init(0) call is skipped.
	if (Struc.serFiscal != null)
	{
		Struc.serFiscal.Init(0);
	}
	FCmos  cmos;
	cmos = new FCmos();
	
	
	/* - - - - - - - - - - - - - - - - - - - - - - - -
	 * CMOS' daki bilgileri güncelle
	 * - - - - - - - - - - - - - - - - - - - - - - - -
	 */
	System.out.println("-------- FISLI SATISLAR -------------");
	// Entry i of the returned array fills slot i of ReceiptSalesTotal. A null or empty entry
	// leaves that slot as FCmos set it. A non-numeric entry throws NumberFormatException, which
	// reaches the outer catch and prevents the CMOS write.
	longArray =	CFiscal.getParams( new String[]{ 
		"TOP0",
		"TOP1",
		"TOP8",
		"TOP18",
		"TOP26"
		});
	for(i=0; i< longArray.length; i++){
		if(longArray[i]!=null && longArray[i].length() >= 1)
			cmos.ReceiptSalesTotal[i] = Long.parseLong(longArray[i]);
	}
	longArray =	CFiscal.getParams( new String[]{ 
		"KDV0",
		"KDV1",
		"KDV8",
		"KDV18",
		"KDV26"
		});
	for(i=0; i< longArray.length; i++){
		if(longArray[i]!=null && longArray[i].length() >= 1)
			cmos.ReceiptVATTotal[i] = Long.parseLong(longArray[i]);
	}
	System.out.println("------ DİĞER BİLGİLER  -------------");
	longArray =	CFiscal.getParams( new String[]{ 
		"FIS AD.", //0
		"IPTAL AD.",//1
		"INDIRIM TOP",//2
		"IPTAL TOP",//3
		"NAKIT TOP.",//4
		"KREDI KARTI TOP.",//5
		"IPTAL TOP.",//6
		});
	// The index picks the field, matching the numbered names above. Counts are cast to short and
	// keep only the low 16 bits, so a count of 40000 would be stored as -25536.
	for(i=0; i< longArray.length; i++){
		if(longArray[i]!=null && longArray[i].length() >= 1){
			switch (i) {
				case 0: cmos.ReceiptCount = (short)Long.parseLong(longArray[i]); break;
				case 1: cmos.AbortCount = (short)Long.parseLong(longArray[i]); break;
				case 2: cmos.DiscountTotal = Long.parseLong(longArray[i]);break;
				case 3: cmos.VoidTotal = Long.parseLong(longArray[i]);break;
				case 4: cmos.CashSalesTotal = Long.parseLong(longArray[i]);break;
				case 5: cmos.CCSalesTotal = Long.parseLong(longArray[i]);break;
				case 6: cmos.AbortTotal = Long.parseLong(longArray[i]);break;
			}
		}
	}
	System.out.println("------ FATURALI SATISLAR -------------");
		// The same TOP names as the receipt group are requested again, this time to fill the slip
		// arrays.
		longArray =	CFiscal.getParams( new String[]{ 
		"TOP0",
		"TOP1",
		"TOP8",
		"TOP18",
		"TOP26"
		});
		for(i=0; i< longArray.length; i++){
		if(longArray[i]!=null && longArray[i].length() >= 1)
			cmos.SlipSalesTotal[i] = Long.parseLong(longArray[i]);
	}
	longArray =	CFiscal.getParams( new String[]{ 
		"KDV0",
			"KDV1",
				"KDV8",
					"KDV18",
						"KDV26"
		});
	for(i=0; i< longArray.length; i++){
		if(longArray[i]!=null && longArray[i].length() >= 1)
			cmos.SlipVATTotal[i] = Long.parseLong(longArray[i]);
	}
	System.out.println("------ DİĞER BİLGİLER  -------------");
	longArray =	CFiscal.getParams( new String[]{ 
		"FATURA AD.", //0
		"IPTAL AD.",//1
		"IPTAL TOP",//2
		"KREDI KARTI TOP.",//3
		"GIDER PUSULASI AD",//4
		"GIDER PUSULASI TOP.",//5
		"TAHSILAT MAK AD.",//6
		"TAHSILAT MAK TOP.",//7
		});
	// Index-to-field mapping works as in the receipt group; SlipCount, SlipAbortCount, ReturnCount
	// and CollectionCount are also truncated to short.
	for(i=0; i< longArray.length; i++){
		if(longArray[i]!=null && longArray[i].length() >= 1){
			switch (i) {
				case 0: cmos.SlipCount = (short)Long.parseLong(longArray[i]); break;
				case 1: cmos.SlipAbortCount = (short)Long.parseLong(longArray[i]); break;
				case 2: cmos.SlipAbortTotal = Long.parseLong(longArray[i]); break;
				case 3: cmos.CCSlipTotal = Long.parseLong(longArray[i]); break;
				case 4: cmos.ReturnCount = (short)Long.parseLong(longArray[i]); break;
				case 5: cmos.ReturnTotal = Long.parseLong(longArray[i]); break;
				case 6: cmos.CollectionCount = (short)Long.parseLong(longArray[i]); break;
				case 7: cmos.CollectionTotal = Long.parseLong(longArray[i]); break;
			}
		}
	}
	
	// These are fixed starting values: the record and reset counters, today's packed date, a day
	// counter that the record loop decrements, and the fiscal pointer used as the scan start.
	cmos.RecordType = 8;
	cmos.ResetCount = 1;
	cmos.Date = CFiscal.LongToPackedDate();
	cmos.DaysRemaining = 2100;
	cmos.FiscalPtr = 44;
	
	FFiscal fr = new FFiscal ();
	int x, y, z, fis_ptr;
	
	fr.ReadFiscal (44);
	fis_ptr = 44;
	
	// FiscalPtr already holds 44, so this check leaves it unchanged whatever the record type.
	if (fr.RecordType == UnsignedToSigned((short)0xFFFF)) 
		cmos.FiscalPtr = 44;
	
	int r = 0;
	// All eight slots start at zero; a slot with no matching 070 line stays zero and sorts to the
	// front.
	short[] VatRates = new short[8];
			String sBuffer="";
				try 
				{
					File mFile;
					String filename = "";
					// The file name depends on REG. A missing file, or one that cannot be read,
					// exits with -1 before the CMOS is written.
					filename = "./data/S_REG"+REG +".DAT";
					mFile = new File(filename);

			 		if (!mFile.exists()) {
			 			Basis.fisio.Send (".");
						System.out.println("S_REGXXX dosyası yok veya bozuk " );
						ErrorLog("S_REGXXX dosyası yok veya bozuk " );
			 			System.exit(-1);
			 		}
			 		
			 		
					FileReader fl = new FileReader(filename);
					BufferedReader f = new BufferedReader(fl);
					try {

					while ((sBuffer = f.readLine()) != null) {
						r = 0;
						// The fourth character '1'..'8' picks slot 0..7, and columns 21-24 hold
						// the rate, so "0703..." fills VatRates[2]. A line shorter than 25
						// characters throws and ends the run like a missing file.
						if (sBuffer.startsWith("070")) {
							char c1 = sBuffer.charAt(3);
							if(c1 < '9' && c1 > '0'){ // c1 rakamlar arasinda ise
								r = (((int)c1) & 0x0F) - 1;
								VatRates[r] = Short.parseShort(sBuffer.substring(21,25)); // s-reg formatından
							}
						}
					}
					} finally {
					// Both readers are closed before either catch below runs, including when
					// parseShort or substring throws.
					f.close();
					fl.close();
					}
				}
				catch (EOFException ef) { } 
				catch (Exception e) {
					ErrorLog("" + e.toString() );					
					Basis.fisio.Send (".");
					System.exit(-1);
				}
				   
		// sort the rates in ascending order
		for(x =0; x <8; x++)
			for (y = x; y < 8; y++){
				// For each x, every later slot that holds a smaller value is swapped in, so after
				// pass x slot x holds the minimum of slots x..7; {18, 0, 8} becomes {0, 8, 18}.
				if (VatRates[x] > VatRates[y]) {
					z = VatRates[x];
					VatRates[x] = VatRates[y];
					VatRates[y] = (short)z;
				}
			}
	// y becomes the write index into cmos.VATRates and ends as the count of rates copied.
	z = 0; y = 0;x = 0;
	// copy the distinct rates, skipping 9999 and any zero after the first entry
	for (x =0; x < 8; x++) {
		// Sorted {0,0,0,1,8,18,18,9999} yields VATRates {0,1,8,18}. The first zero is kept while y
		// is 0, later zeros fail both tests, the second 18 equals its predecessor, and 9999 is
		// skipped.
		if ( VatRates[x] != 9999 &&
		 ((VatRates[x] != 0) || (y <=0))) {
			if ((x == 0) || (VatRates[x] != VatRates[x-1]))
				cmos.VATRates[y++] = VatRates[x];
		}
	}
	
	loop :
	while (true) {  // exit from the loop only when the fiscal-record RecordType is out-of range
		fr.ReadFiscal(fis_ptr);
		/* - - - - - - - - - - *
		 * Check RecordType
		 * - - - - - - - - - - *
		 */
		if (fr.RecordType == -1 || (fr.RecordType != 1 && fr.RecordType != 4)) {
			break loop;
		}
		
		switch (fr.RecordType) {
			/*******************        Gun Sonu          **********************/
			case 4:
				// Type 4 records add to the cumulative sales and VAT totals.
				cmos.SalesTotalCum += fr.SalesTotal;
				cmos.VATTotalCum += fr.VATTotal;

				break; /* case 4 */
				/*******************        X / ZRapor        **********************/
			case 1:
				// Type 1 records add to the LastZ totals, and their number and date are
				// overwritten each time, so the last type 1 record read wins.
				cmos.LastZSalesTotalCumTL += fr.SalesTotal;
				cmos.LastZVATTotalCumTL += fr.VATTotal;
				cmos.LastZNoTL = fr.ZNumber;
				cmos.LastZDateTL = fr.Date;
				break; /* case 1 */
		} /* Switch */
		
			// One day is taken off per accepted record of either type, so three records leave
			// 2097.
			cmos.DaysRemaining--;
			
			// These copies are overwritten on each pass and end up holding the last accepted
			// record.
			cmos.fRecordType = fr.RecordType;
			cmos.fDate = fr.Date;
			cmos.fSalesTotal = fr.SalesTotal;
			cmos.fVATTotal = fr.VATTotal;
			cmos.fReceiptCount = fr.ReceiptCount;
			cmos.fZNumber = fr.ZNumber;
			cmos.fChecksum = fr.Checksum;
			// Both pointers start at 44 and advance by the same step, so FiscalPtr ends at the
			// offset of the record that stopped the loop.
			cmos.FiscalPtr += EPROM_CRC_SIZE + 2;
			fis_ptr +=EPROM_CRC_SIZE + 2;

		} /* LOOP */
		
		
		// Reached only after the loop breaks; the write comes before the final Send and exit(0).
		cmos.WriteCmos();
		Basis.fisio.Send (".");
		System.exit(0);
		
	} catch (Exception e) {
		e.printStackTrace();
	} 
}

}
