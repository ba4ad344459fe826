package com.talmeno.asr;

import java.util.Hashtable;

/**
 * A Z report read from the fiscal unit's XML: the Z element and the field groups by Group name.
 */
public class Z_RptInfo
{
	static final String RECEIPT_SALES = "RECEIPT_SALES";

	public ZInfo Z;
	public Hashtable Fields = new Hashtable();

	/** The receipt sales group; the first group when none carries that name. */
	public ZFieldGroup getReceiptSales()
	{
		ZFieldGroup g = (ZFieldGroup) Fields.get(RECEIPT_SALES);
		if (g == null)
			for (Object o : Fields.values())
				if (((ZFieldGroup) o).GroupId == 0)
					g = (ZFieldGroup) o;
		return g;
	}
}
