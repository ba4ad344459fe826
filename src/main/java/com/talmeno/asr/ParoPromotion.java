/*
 * Prints promotion blocks from a '~'-separated string through a 24-slot line buffer.
 * PrintPromotion opens a non-fiscal document, then takes fields in pairs. SetHeader restarts the
 * buffer at slot 0 with '>'-prefixed 20-character chunks, SetMessage appends 40-character chunks
 * after them, and PrintLines prints and clears every non-empty slot. CloseDocument prints the
 * trailer, serial number and header once all blocks are done.
 */
package com.talmeno.asr;

public class ParoPromotion {
	private String[] sPrnLines = new String[24];
	/**
	 * Counts the slots used by the current block; SetMessage writes from here and SetHeader resets
	 * it.
	 */
	private int iFilledLen = 0;
	
	public ParoPromotion(){
		for(int i=0; i < sPrnLines.length; i++)	
			sPrnLines[i] = "";
	}
	
	public int SetHeader(String sTotalHeader, int iHeaderLen){
		int i= 0; iFilledLen = 0;
		 
		try{
			if(iHeaderLen == 1)
				return 0;
			// A 45-character header gives (45+19)/20 = 3 lines of 20, 20 and 5 characters, each
			// after '>'. A one-character header returns above with iFilledLen at 0, so it prints
			// nothing.
			if(iHeaderLen >= 20){
				for( i= 0; i< ((iHeaderLen + 19)/20); i++){ // her satırı önüne ">" karakteri ile beraber bas.
					if((iHeaderLen - i*20) >= 20){
						sPrnLines[i] = ">";
						sPrnLines[i] = sPrnLines[i] + sTotalHeader.substring(i*20, i*20 + 20);
					}else{
						sPrnLines[i] = ">";
						sPrnLines[i] = sPrnLines[i] + sTotalHeader.substring(i*20, i*20 + (iHeaderLen - i*20));
					}
				}
			}
			else{
				// Headers shorter than 20 characters, empty ones included, take a single slot.
				sPrnLines[i]= ">";
				sPrnLines[i]= sPrnLines[i] + sTotalHeader;
				i++;
			}
		}catch(Exception ex){
			System.out.println("Paro Promotion Set header error!");
		}
		
		iFilledLen = i;
		return 0;
	}
	
	public int SetMessage(String sTotalLines, int iMessageLen){
		int i=0;
		try{
			if( iMessageLen >= 40){
				// Runs len/40 + 1 times. 90 characters give chunks of 40, 40 and 10, while exactly
				// 80 gives a third, empty slot that PrintLines skips but iFilledLen still counts.
				for(i = 0; i<= (iMessageLen/40); i++){
					if((iMessageLen - i*40) >= 40){
						sPrnLines[i+iFilledLen] = sTotalLines.substring(i*40, i*40 + 40);
					}else
						sPrnLines[i+iFilledLen] = sTotalLines.substring(i*40, i*40 + (iMessageLen - i*40));
				}
			}else{
				sPrnLines[i+iFilledLen]= sTotalLines;
				i++;
			}
		}catch(Exception ex){
			System.out.println("Paro Promotion Set message error!");
		}
		
		iFilledLen += i;
		return 0;
	}
	
	public void PrintPromotion(String sBufferedData){
		
		int iCurrentIndex = 0, iNextIndex = 0;
		
		OpenNonFiscalDoc();     // Belge açılıyor
		// With "H1~M1~H2~M2~", the first pass prints ">H1", "M1" and the asterisk line. The second
		// prints ">H2" and "M2" with no separator, because its message ends at the last '~', which
		// also ends the loop.
		while( iCurrentIndex < sBufferedData.lastIndexOf("~")){
		
			if(iCurrentIndex == 0)
				iNextIndex = sBufferedData.indexOf("~", iCurrentIndex);
			else 
				iNextIndex = sBufferedData.indexOf("~", iCurrentIndex+1);
			
			if(iNextIndex == -1) // list ended
				break;
			
			if(iCurrentIndex == 0)
				this.SetHeader(sBufferedData.substring(iCurrentIndex, iNextIndex), iNextIndex-iCurrentIndex);
			else 
				this.SetHeader(sBufferedData.substring(iCurrentIndex+1, iNextIndex), iNextIndex-(iCurrentIndex+1));
			
			
			
			iCurrentIndex = iNextIndex;
			iNextIndex = sBufferedData.indexOf("~", (iCurrentIndex+1)); // bir sonraki "~" karakterinin konumu
			// A header with no following '~' breaks out before PrintLines, so its buffered lines
			// are not printed here.
			if(iNextIndex == -1) // list ended
				break;
			
			SetMessage(sBufferedData.substring(iCurrentIndex+1, iNextIndex), iNextIndex-(iCurrentIndex+1));
			
			iCurrentIndex = iNextIndex; // bir sonraki'ne geç
			if(iCurrentIndex != sBufferedData.lastIndexOf("~")) // eğer bitmemiş ise
				this.SetMessage(">********************", 21);
			this.PrintLines(); // direkt olarak yaz
		}
		this.CloseDocument();
	}
	
	private int PrintLines(){
		for(int i=0; i< sPrnLines.length; i++){
			// A barcode line needs at least 16 characters; characters 3 to 15, 13 in all, go to
			// tpmLabel.
			if(sPrnLines[i].startsWith("[B:")){ //"[B:" ile başlıyorsa barkod bas
				PrintBarcode(sPrnLines[i].substring(3,16));
				sPrnLines[i] = "";				
			}else if(sPrnLines[i].length()!=0){
				PrintMessage(3, sPrnLines[i]);
				sPrnLines[i] = ""; // yazıldıktan sonra sıfırla
			}
		}
		return 0;
	}
	
	private void PrintBarcode(String sBarcode){
		DevIo.tpmLabel(2, sBarcode);
	}
	
	private void PrintMessage(int station, String sPrnLine){
		try{
			Struc.prtLine.init(' ').push(sPrnLine).type(station);
		}catch(Exception ex){
			System.out.println(ex.toString());
		}
	}
	
	private void OpenNonFiscalDoc(){
		CFiscal.PrintFiscalHeader(false); //Non-fiscal
		// The record is read first so the increment applies to the stored count before it is
		// written back.
		Struc.CMOSRecord.ReadCmos();
		Struc.CMOSRecord.NoneFiscalDocCount++;
		Struc.CMOSRecord.WriteCmos();
	}
	
	private void CloseDocument(){
		
		Struc.prtLine.init(' ').type(3);
		GdRegis.set_trailer();
		Struc.prtLine.type(3);
		
		// The journal line appears only when Struc.EJRN is set, carrying the sequence and Z
		// numbers from CEJournal.
		if (Struc.EJRN) {
			Struc.prtLine.init(' ').type(3);
			Struc.prtLine.init(' ').push("EKÜ NO:").push("" + CEJournal.getEJSequenceNumber())
				.onto(30,"Z NO:" + CEJournal.getZNumber()).type(3);
		}
		
		String no_fiscal = Struc.fiscal_tbl[60];
		Struc.prtLine.init(' ').push(no_fiscal).type(3);
		
		FHeader fh = new FHeader();
		fh.read();
		
		Struc.prtLine.init(' ').push(GdRegis.center(new String(fh.SerialNumber).trim(), 38, ' ')).type(3);
		
		Struc.fiscal_head = 1;
		
		GdRegis.hdr_print();
	}
}
