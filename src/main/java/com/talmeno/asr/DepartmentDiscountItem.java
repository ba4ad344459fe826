/*
 * Holds one barcode's discount amount, count and unit price, all set by the constructor.
 */
package com.talmeno.asr;

class DepartmentDiscountItem
{
	String Barcode = "";
	long Amount = 0;
	int Count = 0;
	long UnitPrice = 0;

					DepartmentDiscountItem	(String strBarcode, long lAmount, int iCount, long lUnitPrice)
	{
		this.Barcode	= strBarcode;
		this. Amount	= lAmount;
		this. Count		= iCount;
		this. UnitPrice = lUnitPrice;
	}
}
