/*
 * Keeps, for each catalog type, which payment and sub-payment numbers may settle a transaction.
 * CheckLine parses one configuration line at a time into DefinedParameters or the Active flag, and
 * LogAllowedPayments writes that state to the error log. CheckUsablePayments tests the current
 * tender against the entry for tr_tra_catalog and shows a message when it refuses. ProcessFailed
 * then resets the tender and shows the balance again.
 */
package com.talmeno.asr;

import java.util.Vector;

class PaymentBlocker extends Basis {

	class Parameters
	{
		int CatalogType = -1;
		Vector AllowedPayments = new Vector();
		
		Parameters()
		{
			
		}
	}
	
	/**
	 * One allowed tender: a main payment number plus either one sub-payment number or the all-sub
	 * flag, with -1 marking an unset number.
	 */
	class AllowedPayments
	{
		int mainPaymentNo = -1;
		int subPaymentNo = -1;
		boolean allSubPaymentsAllowed = false;
		
		AllowedPayments()
		{
			
		}
	}
	
	boolean Active = false;
	Vector DefinedParameters = new Vector();
	final String LINE_PREFIX = "TAH";
	final String PARAMETER_ENABLE_PREFIX = "9H";
	final String ALLOW_ALL_SUB_PAYMENT_PREFIX = "H";
	
	/**
	 * Columns 3-4 hold the key, and the text after column 5 is trimmed. "TAH9H 1" sets Active;
	 * "TAH05 011 2H" defines catalog 5 with main 1 sub 1, and main 2 with all subs. Lines that
	 * throw, such as ones shorter than five characters, are ignored.
	 */
	protected void CheckLine(String Line) {
		int value = 0;
		try {
			String tempStr1 = Line.substring(3,5).trim();
			String tempStr2 = Line.substring(6).trim();
			if (tempStr1.equals(PARAMETER_ENABLE_PREFIX))
				Active = tempStr2.substring(0,1).trim().equals("1") ?true:false;
			else if ((value = Integer.parseInt(tempStr1)) > 0){
				Vector allowedPayments = new Vector();
				// Reads groups of three characters; a trailing group shorter than three is
				// ignored. A group is dropped when its main number is not positive or its sub
				// character is neither 'H' nor a digit.
				for(int i = 0; i + 3 <= tempStr2.length(); i+= 3) {
					try {
						AllowedPayments pt = new AllowedPayments();
						int _value = Integer.parseInt(tempStr2.substring(i,i+2).trim());
						if (_value > 0) {
							tempStr1 = tempStr2.substring(i+2,i+3).trim();
							if (tempStr1.equals(ALLOW_ALL_SUB_PAYMENT_PREFIX))
								pt.allSubPaymentsAllowed = true;
							else
								pt.subPaymentNo = Integer.parseInt(tempStr1);
							pt.mainPaymentNo = _value;
							allowedPayments.add(pt);
						}
					}catch (Exception e) { }
				}
				
				boolean found = false;
				// A repeated catalog type replaces the earlier list rather than adding a second
				// entry.
				for(int i = 0;i < DefinedParameters.size(); i++) {
					Parameters param = (Parameters) DefinedParameters.elementAt(i);
					if (value == param.CatalogType) {
						param.AllowedPayments = allowedPayments;
						found = true;
						break;
					}
				}
				
				if (!found) {
					Parameters param = new Parameters();
					param.CatalogType = value;
					param.AllowedPayments = allowedPayments;
					DefinedParameters.add(param);
				}	
			}
		} catch (Exception e) { }
	}

	protected void LogAllowedPayments() {
		final String METHOD_NAME = "LogAllowedPayments";
		try {
			LogMethodNameOnStart(METHOD_NAME);
			if (Active) {
				ErrorLog("Tahsilat Tiplerinde Odeme Numarasi Kontrolu Projesi Aktiftir...");
				ErrorLog("Dogru Tanimli Odemelere Sahip Tahsilat Tipi Sayisi : " + DefinedParameters.size());
				for(int i = 0;i < DefinedParameters.size(); i++) {
					Parameters param = (Parameters) DefinedParameters.elementAt(i);
					String s = "";
					for (int j = 0; j < param.AllowedPayments.size(); j++) {
						AllowedPayments pt = (AllowedPayments) param.AllowedPayments.elementAt(j);
						s += "PN : " + leftFill(pt.mainPaymentNo+"",2,' ')
							+ ", ALL SP ALLOWED : "
							+ (pt.allSubPaymentsAllowed ? "YES/" : "NO")
							+ (pt.allSubPaymentsAllowed ? "" : ", SPN : " + leftFill (pt.subPaymentNo+"",2,' ')+"/");
					}
					ErrorLog("Type : " + param.CatalogType + ", Allowed Payments --> " + s);
				}
			} else
				ErrorLog("Tahsilat Tiplerinde Odeme Numarasi Kontrolu Projesi Pasiftir !");
			LogMethodNameOnFinish(METHOD_NAME);
		} catch (Exception e) {
			LogMethodNameOnException(METHOD_NAME,e);
		}
	}

	protected boolean CheckUsablePayments()
	{
		// Catalog 0, or a positive service charge that the balance does not exceed, passes without
		// checking; Active is not read here.
		if (tr_tra_catalog == 0 || (InvoiceServiceChargeAmount > 0 && tra.bal <=InvoiceServiceChargeAmount))
			return true;
		final String METHOD_NAME = "CheckUsablePayments";
		boolean result = false;
		try
		{
			LogMethodNameOnStart(METHOD_NAME);
			ErrorLog("Secilen Odeme : " + itm.tnd + ", Alt Odemesi : " + (itm.tr_iTenderOption > 0 ? itm.tr_iTenderOption % 100 + "" : "YOK"));
			for(int i = 0;i < DefinedParameters.size(); i++)
			{
				Parameters param = (Parameters) DefinedParameters.elementAt(i);
				if (tr_tra_catalog == param.CatalogType) {
					for (int j = 0; j < param.AllowedPayments.size(); j++) {
						AllowedPayments pt = (AllowedPayments) param.AllowedPayments.elementAt(j);
						// Only the last two digits of the tender option count, so option 305
						// matches sub number 5. With no positive option, only all-sub entries
						// match.
						if (pt.mainPaymentNo == itm.tnd && (pt.allSubPaymentsAllowed || (itm.tr_iTenderOption > 0 && pt.subPaymentNo == itm.tr_iTenderOption % 100))) {
							ErrorLog("Bu Odemeye Izin Verilmis...");
							result = true;
							break;
						}
					}
				}
				if (result)
					break;
			}
			LogMethodNameOnFinish(METHOD_NAME);
		}catch(Exception e)
		{
			LogMethodNameOnException(METHOD_NAME,e);
		}
		// An undefined catalog type also ends here, with result false.
		if (!result)
			panel.clearLink("TAHSiLAT iSLEMi iCiN\nBU ODEME TiPi\nUYGUN DEGiLDiR",1);
		return (result);
	}

	protected int ProcessFailed()
	{
		// Tender 1 with option 0 replaces the refused choice; key 11 is the code the dialogs in
		// this document treat as discarding input.
		itm.tnd = 1;
		itm.tr_iTenderOption = 0;
		itmClear = true;
		dspLine.init(Mnemo.getText(26)).upto(20,editPrice(tra.bal)).show(1);
		input.key=11;
		return (5);
	}
}
