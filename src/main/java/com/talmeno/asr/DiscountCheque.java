/*
 * Builds a discount cheque and prints it from a template of lines. The cheque's barcode encodes
 * two prefix numbers, zero padding, the cheque amount and an EAN-13 style check digit. The
 * constructor or SetBarcodeFromAmount fixes the barcode and amount, and SetSecondBarcode supplies
 * the second barcode. PrintDiscountCheque then walks the template, replacing marker lines with the
 * barcodes, the amount or tomorrow's date. It finishes the document either through Struc.fpManager
 * or by printing a journal line, fixed text and the serial number. cdgCheck and cdgSetup compute
 * the check digit.
 */
package com.talmeno.asr;

import java.util.Calendar;
import java.util.Date;

public  class DiscountCheque {
	private int CHECKPREFIX=1;
	private int CHECKPREFIX2=3;
	private long m_CurrentTransactionAmount=0;
	private long m_TransactionLimit=0;

	private String m_strBarcode="";
	private String m_strBarcode2Scrambled="";
	private String m_strBarcode2Unscrambled="";
	private long m_Amount=0;
	
	public DiscountCheque(long TransactionAmount, long TransactionLimit, int Prefix,long ChequeAmount, int Prefix2)
	{
	    m_CurrentTransactionAmount=TransactionAmount;
	    CHECKPREFIX=Prefix;
	    CHECKPREFIX2=Prefix2;
	    m_TransactionLimit=TransactionLimit;
	    // The prefixes must be assigned before this call, because the barcode is built from
	    // CHECKPREFIX and CHECKPREFIX2.
	    SetBarcodeFromAmount(ChequeAmount);
	}

	public DiscountCheque()
	{
	}
	public void SetSecondBarcode(String Number)
	{
	    m_strBarcode2Scrambled=Number;
	}
	    
	public long getChequeAmount()
	{
	    return m_Amount;
	}
	public long GetTransactionLimit()
	{
	    return m_TransactionLimit;
	}
	private void PrintBarcode(String Barcode,boolean PrintNumber)
	{
	    if(PrintNumber) DevIo.tpmLabel(2,Barcode);
	    else DevIo.tpmLabelWithoutNumber(2,Barcode);
	}
	public void PrintDiscountCheque(LinIo prtLine, int station , String prtLines[])
	{
	    boolean isDocumentOpened=false;
	    // No cheque is printed when the transaction amount is below the limit or is zero or
	    // negative; with a limit of 0, any positive amount qualifies.
	    if((this.m_CurrentTransactionAmount<this.m_TransactionLimit)||(this.m_CurrentTransactionAmount<=0))
	    {
	    	return;
	    }
	    if(m_strBarcode==null||prtLines==null||prtLine==null)
	    {
	    	Struc.ErrorLog("[CHEQUE]: NULL ?? ");
	    	return;
	    }
	    
	    int pos=-1;
	    for(int i=0;i<prtLines.length;i++)
	    {
	    	if(prtLines[i]==null)
	    	{
	    		continue;
	    	}
	    	// The document is opened on the first non-null line, which also increments the
	    	// non-fiscal document count in CMOS; if every line is null, nothing is opened.
	    	if(isDocumentOpened==false)
	    	{
	    		CFiscal.PrintFiscalHeader(false);
	    		Struc.CMOSRecord.ReadCmos();
	    		Struc.CMOSRecord.NoneFiscalDocCount++;
	    		Struc.CMOSRecord.WriteCmos();
	    		isDocumentOpened=true;	    		
	    	}	    	
	    	// Markers are tested in this order, so a line holding several of them is handled only
	    	// by the first match; barcode captions go to station 1 whatever station is passed.
	    	if(prtLines[i].indexOf("&&&&&&&&&&&&&&&&&&&&")>=0)
	    	{
	    	  PrintBarcode(this.m_strBarcode,true);
	  	      prtLine.init( ' ').push( LinIo.center("BARKOD:"+this.m_strBarcode, 38, ' ')).type(1);//Barcode data

	    	}
	    	else
	    	if(prtLines[i].indexOf("%%%%%%%%%%%%%%%%%%%%")>=0)
	    	{
	  	  		PrintBarcode(this.m_strBarcode2Scrambled,false);
	  	  		prtLine.init( ' ').push( LinIo.center("BARKOD:"+this.m_strBarcode2Scrambled, 38, ' ')).type(1);//Barcode data
		    	}
	    	else
	    	if(prtLines[i].indexOf("$$$$$$$$$$$$$")>=0)
		    {
		    	prtLine.init(' ').push(">").push(LinIo.center(Basis.editPrice(m_Amount).substring(1),19,' ')).type(station);	 
		    }
		    else
		    if(prtLines[i].indexOf("tttttttttt")>=0)
		    {
		    	// The ten-character marker is replaced inside the caller's array, so a later call
		    	// with the same array no longer finds it.
		    	pos=prtLines[i].indexOf("tttttttttt");
		    	prtLines[i]=prtLines[i].substring(0,pos)+
		    	Basis.editPrice(m_Amount).substring(1)+
		    	prtLines[i].substring(pos+10);
		    	prtLine.init( ' ').push(prtLines[i]).type(station);
		    }
		    else
		    if(prtLines[i].indexOf("vvvvvvvv")>=0)
		    {
		    	pos=prtLines[i].indexOf("vvvvvvvv");
		    	
		    	Calendar c =  LinIo.sdf.getCalendar();
		    	
		    	c.setTime(new Date());
		        // add moves to the next day and carries into the month and year when needed.
		        c.add(Calendar.DATE,1);

		        // Packs the date as the integer YYMMDD; Calendar.MONTH counts from zero, hence the
		        // +1.
		        int strDate=(c.get(c.YEAR)%100*100+c.get(c.MONTH)+1 )*100+c.get(c.DATE);
		    	
		    	prtLines[i]=prtLines[i].substring(0,pos)+
		    			FmtIo.editDate(strDate)+
		    	prtLines[i].substring(pos+8);
		    	prtLine.init( ' ').push(prtLines[i]).type(station);
		    }
		    else
		    {
		  	  prtLine.init( ' ').push(prtLines[i]).type(station);
		    }

	    }//for
	    // With a fiscal printer manager present, the transaction is closed only if a document was
	    // opened; otherwise the footer below is printed even when no template line was.
	    if(Struc.fpManager!=null)
	    {
	    	if(isDocumentOpened)
	    	{
	    		Struc.fpManager.closeTransaction();
	    		Struc.fiscal_head=1;
	    	}
	    	return;
	    }
		    if( Struc.EJRN )   {
		  	  prtLine.init( ' ').push("EKÜ NO:").push(CEJournal.getEJSequenceNumber()+"").onto(30,"Z NO:"+CEJournal.getZNumber()).type( 3);
		    }
		    String no_fiscal = Struc.fiscal_tbl[60];//non fiscal receipt
		    prtLine.init( ' ').push (no_fiscal).type( 3);

		    FHeader fh=new FHeader();
		    fh.read();
		    prtLine.init( ' ').push( GdRegis.center(new String(FHeader.SerialNumber).trim(), 38, ' ')).type( 3);//SerialNumber data
		    Struc.fiscal_head=1;
		    GdRegis.hdr_print();
		return;
	}
      public void SetBarcode(String Barcode)
      {
          m_strBarcode=Barcode;
      }
      public void SetBarcodeFromAmount(long lAmount)
      {
          // prefixes, zero padding, amount and a placeholder digit that cdgSetup replaces with the check digit
          m_strBarcode=CHECKPREFIX+""+CHECKPREFIX2+"000000"+LinIo.editNum(lAmount,4)+"0";     
          m_strBarcode=cdgSetup(m_strBarcode);
          Struc.ErrorLog("[CHEQUEBARCODE]:"+m_strBarcode);
          // This is the amount that the $ and t marker lines print.
          m_Amount=lAmount;
      }
      
      public void SetTransactionLimit(long newTransactionLimit)
      {
          // A zero or negative limit is ignored and the previous limit is kept.
          if(newTransactionLimit>0) m_TransactionLimit=newTransactionLimit;
      }
      /**
	 * ean13 comparison check
	 * 
	 * @param data numeric-string to check
	 * @param weight weight(number list) for multiply with data
	 * @param mod comprasion module
	 * @return result (0 or not)
	 */
	 static int cdgCheck(String data, String weight, int mod) {
		// Weights are aligned to the right end of weight, so the last data digit gets the last
		// weight; data longer than weight would index before its start and throw.
		int i, cdg, ind;

		cdg = 0;
		i = ind = data.length();
		i = weight.length() - ind;
		while (ind-- > 0) {
			// & 0xf turns a digit character into its numeric value.
			cdg += (data.charAt(ind) & 0xf) * (weight.charAt(i + ind) & 0xf);
		}
		return cdg % mod;
	}

	/**
	 * ean13-type add-cdg include last-cdg!!!!!
	 * 
	 * @param data numeric-string to cdgsetup
	 * @return data+cdg
	 */
	static String cdgSetup(String data) {
		// The last character is a placeholder: it is dropped, and a 0 is appended for the weighted
		// sum, so the last real digit takes weight 3. For 1300000012340, the digits 130000001234
		// are weighted 1,3,1,3 and so on and sum to 32; 32 % 10 = 2 and (10 - 2) % 10 = 8, giving
		// 1300000012348.
		data = data.substring(0, data.length() - 1);
		return data
				+ ((10 - cdgCheck(data + 0, "31313131313131313131", 10)) % 10);
	}
}
