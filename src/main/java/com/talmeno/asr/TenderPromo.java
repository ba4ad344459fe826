/*
 * Holds Checks tenders in a Vector in insertion order and hands them back reversed, newest first.
 */
package com.talmeno.asr;

import java.util.Vector;

public class TenderPromo {

	Vector tenders = new Vector();

	public void Add(Checks Tender)
	{
		tenders.addElement(Tender);
	}
	public void Clear()
	{
		tenders.removeAllElements();
	}

	public void Remove(int i)
	{
		tenders.removeElementAt(i);
	}

	public void RemoveTender(Checks Tender)
	{
		tenders.removeElement(Tender);
	}
	public Checks[] getTenders()
	{
		int size = tenders.size();
		Checks[] ret = new Checks[size];
		 for(int i=0;i<size;i++)
		 {
			ret[i] = new Checks();
			// The new Checks is replaced at once: tenders A, B, C come back as C, B, A.
			ret[i] =  (Checks)tenders.elementAt(size-1-i);
		 }

		return ret;
	}
}
