/*
 * Keeps a shared list of tender entries and answers totals and existence queries over it.
 * updatePaymentList copies the amount and tender data from Struc.itm into a new PaymentInformation
 * and appends it. If reading fails, the entry is still appended but flagged as an error. The query
 * methods skip flagged entries and treat main payments and sub-payments separately, matching only
 * the main number or both the main and sub numbers.
 */
package com.talmeno.asr;

import java.util.Vector;

public class TotalPaymentInfo 
{
	/**
	 * No method in this class clears the list, so each total covers every entry appended since the
	 * list was created.
	 */
	static Vector<PaymentInformation> PaymentList = new Vector<PaymentInformation>();
	
	static void updatePaymentList()
	{
		final String methodName = "updatePaymentList";
		
		PaymentInformation pi = new PaymentInformation();
		try
		{
			 pi.paymentAmount = Struc.itm.amt;
			 pi.mainPaymentName = Struc.tnd[Struc.itm.tnd].text;
			 pi.mainPaymentNumber = Struc.itm.tnd;
			
			// A positive tender option marks a sub-payment, and its number is the option's last
			// two digits, so option 305 gives sub-payment 5.
			if(Struc.itm.tr_iTenderOption > 0)
			{
				pi.isThisSubPayment = true;
				pi.subPaymentName = Struc.tnd[Struc.itm.tnd].szTndName;
				pi.subPaymentNumber = Struc.itm.tr_iTenderOption % 100;
			}
		}
		catch (Exception e)
		{
			Struc.LogMethodNameOnException(methodName, e);
			
			pi.error = true;
		}
		
		// Appended even after an exception; the error flag makes every query method ignore it.
		PaymentList.addElement(pi);
	}
	
	static long getMainPaymentTotalAmount(int mainPaymentNo)
	{
		final String methodName = "getMainPaymentTotalAmount";
		
		long total = 0;
		try
		{
			for(int i = 0; i < PaymentList.size(); i++)
			{
				PaymentInformation pi = PaymentList.elementAt(i);
				
				if(! pi.error)
				{
					// Sub-payments are excluded, so an amount booked as a sub-payment never adds
					// to its main tender's total.
					if(! pi.isThisSubPayment)
					{
						if(pi.mainPaymentNumber == mainPaymentNo)
						{
							total += pi.paymentAmount;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Struc.LogMethodNameOnException(methodName, e);
		}
		
		return total;
	}
	
	static long getSubPaymentTotalAmount(int mainPaymentNo, int subPaymentNo)
	{
		final String methodName = "getSubPaymentTotalAmount";
		
		long total = 0;

		try
		{
			for(int i = 0; i < PaymentList.size(); i++)
			{
				PaymentInformation pi = PaymentList.elementAt(i);
				
				if(! pi.error)
				{
					if(pi.isThisSubPayment)
					{
						if(pi.mainPaymentNumber == mainPaymentNo)
						{
							if(pi.subPaymentNumber == subPaymentNo)
							{
								total += pi.paymentAmount;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Struc.LogMethodNameOnException(methodName, e);
		}
		
		return total;
	}
	
	static boolean mainPaymentExists(int mainPaymentNo)
	{
		final String methodName = "mainPaymentExists";
		
		boolean ret = false;
		
		try
		{
			for(int i = 0; i < PaymentList.size(); i++)
			{
				PaymentInformation pi = PaymentList.elementAt(i);
				//Error olan datayý dahil etmiyoruz.
				if(! pi.error)
				{
					if(! pi.isThisSubPayment)
					{
						if(pi.mainPaymentNumber == mainPaymentNo)
						{
							ret = true;
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Struc.LogMethodNameOnException(methodName, e);
		}

		return ret;
	}
	
	static boolean subPaymentExists(int mainPaymentNo, int subPaymentNo)
	{
		final String methodName = "subPaymentExists";
		boolean ret = false;

		try
		{
			for(int i = 0; i < PaymentList.size(); i++)
			{
				PaymentInformation pi = PaymentList.elementAt(i);
				//Error olan dataya bakmýyoruz.
				if(! pi.error)
				{
					if(pi.isThisSubPayment)
					{
						if(pi.mainPaymentNumber == mainPaymentNo)
						{
							if(pi.subPaymentNumber == subPaymentNo)
							{
								ret = true;
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Struc.LogMethodNameOnException(methodName, e);
		}

		return ret;
	}
}
