package com.talmeno.asr;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CFiscal extends Str {
	
	
	static int m_iFMMode;
	

	
	/* Print Date and Time */
	static void PrintDateTime()
	{
		   
		   // Prints one line with the system date as dd/MM/yyyy and the time as HH:mm.
		   String prt_line = new String();
           
           DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
           DateFormat formattime = new SimpleDateFormat("HH:mm");
            
           prt_line = "TARiH:"+format.format(new Date())+"       SAAT:"+formattime.format(new Date());
           
           print_handler(1,1,prt_line);
         		
	}
	
	
    /* prints fiscal memory report with summary */
	static int PrintFMReport2(int start, int end, int mode)
	{
		// Reads Z records from fiscal memory, starting at offset 44, in two passes. It prints
		// every Z in range, or only the first and last, then period, range and memory-wide totals.
		// Returns 0 when printed, 2 when the flag is not 'S', or PrintMFLogo's nonzero code.
		int ulStart = 0;
		int ret = 0;
		int startprn = 0;
		int endprn = 0;
		FFiscal fr = new FFiscal();
		FFiscal frend = new FFiscal();
		FHeader       fh = new FHeader();
		char       flag = 0; ;
		double speriod;
		double vperiod;
		double sgrand;
		double vgrand;
		double sgrandend;
	 	double vgrandend;
		double slife;
		double vlife;
		int    offset = 44;
		String prt_line = new String();
       
		short usLastZNoTL = 0;
		int   ulLastZDateTL = 0;
		double dblLastZSalesTotalCumTL = 0.00;
		double dblLastZVATTotalCumTL = 0.00;
		long nPrintTL = 0;
		
		speriod = vperiod = sgrand = vgrand = sgrandend = vgrandend = slife = vlife = 0.0;

		flag=GetFlag();
		// Printing runs only when the stored flag is 'S'. Any other value logs and returns 2 with
		// nothing printed and the flag untouched.
		if(flag != 'S' ){
			 ErrorLog("PrintFMReport(,,,):Cannot print report. CMOS flag is not correct! CMOS Flag = "+flag);
			 return 2 ;	
		 }
		// The entry flag is saved and 'G' is held for the whole printout. It is put back only on
		// the success path, so a nonzero PrintMFLogo result returns with 'G' still set.
		PutData(flag);PutFlag('G');
		
		fh.read();
		
		// Any nonzero mode is replaced by m_iFMMode, so a caller chooses only between the full
		// listing (0) and the stored setting.
		if (mode != 0)
			mode = m_iFMMode;
		
		PrintFMReport0(start,end,fh);
		
		
		
		for (;;) {
	       
			fr.ReadFiscal(offset);
			if ((fr.RecordType != 1 && fr.RecordType != 4))
				break;
			if (fr.RecordType == 1) {
				// With no type 1 record in this pass, the first summary block is skipped.
				nPrintTL++;
			}
			
			if (fr.RecordType == 4) {
				// A type 4 record ends the pass without advancing offset, so the next pass begins
				// by reading that same record.
				endprn = 0;
				break;
			}
			if (fr.ZNumber == 1)
				ulStart = fr.Date;
			// The offset must advance before either continue below, or a record skipped as out of
			// range would be read again forever.
			offset += EPROM_CRC_SIZE + 2;
			// Cumulative totals take every record read, in range or not, so each printed Z shows
			// the running total up to itself.
			sgrand += fr.SalesTotal;
			vgrand += fr.VATTotal;
			// A start above 2100 is taken as a packed date and compared with record dates;
			// otherwise start and end are Z numbers. An end of 0 leaves the range open.
			if (start > 2100) {
				/* start/end dates are specified */
				if ((fr.Date <= end) || (end == 0)) {
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					// startprn 1 means a record up to end was seen, and 2 means the first Z of the
					// range was printed. A later such record sets endprn, so the last one in frend
					// is printed after the loop.
					if (startprn == 2)	/* Start Report & Z number reached again */
						endprn = 1;
					startprn = 1;
					
					frend = fr.copy();
					
					sgrandend =  sgrand;
					vgrandend = vgrand;
				}
				if ((fr.Date < start) || ((end != 0) && (fr.Date > end)))
					continue;
			} else {
				/* start/end Z numbers are specified */
				if ((fr.ZNumber <= end) || (end == 0)) {
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)	/* Start Report & Z number reached again */
						endprn = 1;
					startprn = 1;
					
					frend = fr.copy();
					
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if ((fr.ZNumber < start) || ((end != 0) && (fr.ZNumber > end)))
					continue;
			}
			speriod += fr.SalesTotal;
			vperiod += fr.VATTotal;
			if ((mode != 0)) {
				/* print only first and last Z reports */
				if (startprn != 0) {
					if (endprn == 0) {
					   prt_line = "Z"+righteditTxt(fr.ZNumber,4)+editTxt(PackedDateToString(fr.Date),20);
					   print_handler(1,1,prt_line);
					   print_handler(1,0,"");
						prt_line = "F\u0130\u015e SAYISI  " +editTxt(fr.ReceiptCount,28);
						
						print_handler(1,1,prt_line);
						prt_line = "TOPLAM SATI\u015e" +editTxt(fr.SalesTotal,28);
						
						print_handler(1,1,prt_line);
						prt_line = "TOPLAM KDV  " +editTxt(fr.VATTotal,28);
						
						print_handler(1,1,prt_line);
						prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
					
						print_handler(1,1,prt_line);
						prt_line = "TOP.K\u00dcM.KDV "+editTxt(vgrand,28);
						
						print_handler(1,1,prt_line);
						print_handler(1,0,"");
						
						startprn = 2;
					}
				}
			} else {
				prt_line = "Z"+righteditTxt(fr.ZNumber,4)+editTxt(PackedDateToString(fr.Date),20);
			   print_handler(1,1,prt_line);
			   print_handler(1,0,"");
			   prt_line = "F\u0130\u015e SAYISI  " +editTxt(fr.ReceiptCount,28);
			   
			   print_handler(1,1,prt_line);
			   prt_line = "TOPLAM SATI\u015e" +editTxt(fr.SalesTotal,28);
				
				print_handler(1,1,prt_line);
				prt_line = "TOPLAM KDV  " +editTxt(fr.VATTotal,28);
	
				print_handler(1,1,prt_line);
				prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
			
				print_handler(1,1,prt_line);
				prt_line = "TOP.K\u00dcM.KDV "+editTxt(vgrand,28);
				
				print_handler(1,1,prt_line);  
			    
				print_handler(1,0,"");
			}
			
			// Z number 2100 ends the scan even if more records follow.
			if (fr.ZNumber == 2100) {
				break;
			}
		}
		if (mode != 0) {
			if (endprn != 0) {
				prt_line = "Z"+righteditTxt(frend.ZNumber,4)+editTxt(PackedDateToString(frend.Date),20);
				   print_handler(1,1,prt_line);
				   print_handler(1,0,"");
				   prt_line = "F\u0130\u015e SAYISI  " +editTxt(frend.ReceiptCount,28);
				
				   print_handler(1,1,prt_line);
				   
				   prt_line = "TOPLAM SATI\u015e" +editTxt(frend.SalesTotal,28);
					
					print_handler(1,1,prt_line);
					prt_line = "TOPLAM KDV  " +editTxt(frend.VATTotal,28);
		
					print_handler(1,1,prt_line);
					prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
				
				    print_handler(1,1,prt_line);
				    
					prt_line = "TOP.K\u00dcM.KDV "+editTxt(vgrand,28);
					
					print_handler(1,1,prt_line);
				    
				    print_handler(1,0,"");
			}
		}

        	if (nPrintTL != 0) {
				prt_line = "******  D\u00d6NEM TOPLAMLARI  ******";
				print_handler(1,1,prt_line);
			
				prt_line = "TOPLAM SATI\u015e" +editTxt0(speriod,28);
				
			    print_handler(1,1,prt_line);
			    
				prt_line = "TOPLAM KDV  " +editTxt0(vperiod,28);
	
				print_handler(1,1,prt_line);
			    print_handler(1,0,"");
			    
			    if (start > 2100) {
			    	// The heading runs from the date of Z 1 to the last record kept in frend.
			    	// ulStart stays 0 if Z 1 was never read.
			    	prt_line = "* "+PackedDateToString(ulStart)+" - "+PackedDateToString(frend.Date)+"ARASI TOPLAMLAR*";
			    } else {
			    	prt_line ="* Z 1 - Z "+frend.ZNumber+ " ARASI TOPLAMLAR *";
			    }
			    
				print_handler(1,1,prt_line);
				
				prt_line = "TOPLAM SATI\u015e" +editTxt(slife,28);
				
                print_handler(1,1,prt_line);
                
				prt_line = "TOPLAM KDV  " +editTxt(vlife,28);
	
				print_handler(1,1,prt_line);
			    print_handler(1,0,"");
			    prt_line = "* MAL\u0130 HAFIZADAK\u0130 TOPLAMLAR *";
			    
				print_handler(1,1,prt_line);
				
				prt_line = "TOPLAM SATI\u015e" +editTxt(sgrand,28);
				
                print_handler(1,1,prt_line);
                
				prt_line = "TOPLAM KDV  " +editTxt(vgrand,28);
	
				print_handler(1,1,prt_line);
			    print_handler(1,0,"");

				prt_line = "***************** YTL ******************";
			 		    
				print_handler(1,1,prt_line);
				
				print_handler(1,0,"");
			  }

		// Totals restart at zero, so the second summary covers only records read by the second
		// pass. startprn, endprn and frend carry over.
		speriod = vperiod = sgrand = vgrand = sgrandend = vgrandend = slife = vlife = 0.0;
		
		/* second pass goes on from the offset where the first pass stopped */
		for (;;) {
		
			fr.ReadFiscal(offset);
			
			if ((fr.RecordType != 1 && fr.RecordType != 4))
				break;
			if (fr.ZNumber == 1)
				ulStart = fr.Date;
			offset += EPROM_CRC_SIZE + 2;
			sgrand += fr.SalesTotal;
			vgrand += fr.VATTotal;
			if (start > 2100) {
				/* start/end dates are specified */
				if ((fr.Date <= end) || (end == 0)) {
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)	/* Start Report & Z number reached again */
						endprn = 1;
					startprn = 1;
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
			} else {
				/* start/end Z numbers are specified */
				if ((fr.ZNumber <= end) || (end == 0)) {
					slife += fr.SalesTotal;
					vlife += fr.VATTotal;
					if (startprn == 2)	/* Start Report & Z number reached again */
						endprn = 1;
					startprn = 1;
					
					frend = fr.copy();
					
					sgrandend = sgrand;
					vgrandend = vgrand;
				}
				if ((fr.ZNumber < start) || ((end != 0) && (fr.ZNumber > end)))
					continue;
			}
			speriod += fr.SalesTotal;
			vperiod += fr.VATTotal;
			if ((mode != 0)) {
				/* print only first and last Z reports */
				if (startprn != 0) {
					if (endprn == 0) {
						prt_line = "Z"+righteditTxt(frend.ZNumber,4)+editTxt(PackedDateToString(frend.Date),20);
						print_handler(1,1,prt_line);
						print_handler(1,0,"");
						prt_line = "F\u0130\u015E SAYISI  "+ editTxt(frend.ReceiptCount,28);
						print_handler(1,1,prt_line);
						prt_line = "TOPLAM SATI\u015e" +editTxt(frend.SalesTotal,28);
						
						print_handler(1,1,prt_line);
						prt_line = "TOPLAM KDV  " +editTxt(frend.VATTotal,28);
			
						print_handler(1,1,prt_line);
						prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
					
					    print_handler(1,1,prt_line);
					    
						prt_line = "TOP.K\u00dcM.KDV "+editTxt(vgrand,28);
						
						print_handler(1,1,prt_line);
					    print_handler(1,0,"");
						
						startprn = 2;
					}
				}
			} else {
				
				prt_line = "Z"+righteditTxt(frend.ZNumber,4)+editTxt(PackedDateToString(frend.Date),20);
			   print_handler(1,1,prt_line);
			   
			   print_handler(1,0,"");
			   prt_line = "F\u0130\u015e SAYISI  " +editTxt(frend.ReceiptCount,28);
				
			   print_handler(1,1,prt_line);
			   
			   prt_line = "TOPLAM SATI\u015e" +editTxt(frend.SalesTotal,28);
				
				print_handler(1,1,prt_line);
				prt_line = "TOPLAM KDV  " +editTxt(frend.VATTotal,28);
	
				print_handler(1,1,prt_line);
				prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
			
			    print_handler(1,1,prt_line);
			    
				prt_line = "TOP.K\u00dcM.KDV "+editTxt(vgrand,28);
				
				print_handler(1,1,prt_line);
			    print_handler(1,0,"");
			}
			if (fr.ZNumber == 2100) {
				break;
			}
		}

		if (mode != 0) {
		 if (endprn != 0) {
			 prt_line = "Z"+righteditTxt(frend.ZNumber,4)+editTxt(PackedDateToString(frend.Date),20);
			 print_handler(1,1,prt_line);
			 
			 print_handler(1,0,"");
			 prt_line = "F\u0130\u015e SAYISI  " +editTxt(frend.ReceiptCount,28);
				
			 print_handler(1,1,prt_line);
			 prt_line = "TOPLAM SATI\u015e" +editTxt(frend.SalesTotal,28);
				
				print_handler(1,1,prt_line);
				prt_line = "TOPLAM KDV  " +editTxt(frend.VATTotal,28);
	
				print_handler(1,1,prt_line);
				prt_line = "TOP.K\u00dcM.SAT." +editTxt(sgrand,28);
			
			    print_handler(1,1,prt_line);
			    
				prt_line = "TOP.K\u00dcM.KDV."+editTxt(vgrand,28);
				
				print_handler(1,1,prt_line);
			    
			    print_handler(1,0,"");
			}
		}
		
		prt_line = "******  D\u00d6NEM TOPLAMLARI  ******";
		print_handler(1,1,prt_line);
	
		prt_line = "TOPLAM SATI\u015e" +editTxt(speriod,28);
		
        print_handler(1,1,prt_line);
        
		prt_line = "TOPLAM KDV  " +editTxt(vperiod,28);

		print_handler(1,1,prt_line);
	    print_handler(1,0,"");
	    
	    if (start > 2100) {
	    	prt_line = "* "+PackedDateToString(ulStart)+" - "+PackedDateToString(frend.Date)+"ARASI TOPLAMLAR*";
	    } else {
	    	prt_line ="* Z 1 - Z "+frend.ZNumber+ " ARASI TOPLAMLAR *";
	    }
	    
		print_handler(1,1,prt_line);
		
		prt_line = "TOPLAM SATI\u015e" +editTxt(slife,28);
		
        print_handler(1,1,prt_line);
        
		prt_line = "TOPLAM KDV  " +editTxt(vlife,28);

		print_handler(1,1,prt_line);
	    print_handler(1,0,"");
	    prt_line = "* MAL\u0130 HAFIZADAK\u0130 TOPLAMLAR *";
	    
		print_handler(1,1,prt_line);
		
		prt_line = "TOPLAM SATI\u015e" +editTxt(sgrand,28);
		
        print_handler(1,1,prt_line);
        
		prt_line = "TOPLAM KDV  " +editTxt(vgrand,28);

		print_handler(1,1,prt_line);
	    print_handler(1,0,"");

		// A nonzero code is returned as is, before the document count, header and flag restore.
		if ((ret = PrintMFLogo()) != 0) {
			return (ret);
		}
		
		/* increment non fiscal doc count */
		FCmos cr = new FCmos();
		
		// Read-modify-write of the CMOS record: the report counts as one more other fiscal
		// document.
		cr.ReadCmos();
		cr.OtherFiscalDocCount ++; 
		cr.WriteCmos();
		
		PrintReceiptHeader(2);

		PutFlag(flag);

		
		return (0);

	}
    
}
