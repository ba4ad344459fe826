/*
 * Keeps a shared list of numbered sub-menu definitions in Struc.endlessAisleSubMenuList and lets
 * the operator pick one. parseLine fills the list from fixed-column text lines, and showSubMenus
 * offers numbers 1 to 9 whose barcode passes checkProduct. The chosen entry is copied into
 * selectedSubMenu, and isNewFlowActive reports on that field. parseLine must run before
 * showSubMenus for anything to be offered.
 */
package com.talmeno.asr;

import java.util.Vector;

class EndlessAisleBarcode 
{
	String longBarcode = "";
	String orderId = "";
	int itemPrice = 0;
	final int LENGTH = 15;
	final int NEW_BARCODES_LENGTH = 16;
	boolean isThisEndlessAisle = false;
	boolean barcodeRead = false;
	boolean authReceived = false;
	String receiptMessage = "";
	final boolean NEW_SUB_MENU_FLOW_ACTIVE = true;
	final String TAG = "MTEM";
	
	SubMenuDefinition selectedSubMenu = null;
	
	/**
	 * One menu entry; entries stay unique by number when added only through parseLine.
	 */
	class SubMenuDefinition
	{
		int number = -1;
		boolean offline = false;
		String barcode = "";
		String text = "";
	}
	
	boolean isNewFlowActive()
	{
		boolean value = false;
		
		if(selectedSubMenu != null)
			value = true;
		
		return value;
	}
	
	/**
	 * Index 4 holds a one-digit number, index 6 the offline flag ('1' is true), 7 to 19 the
	 * barcode and 20 onward the text. Lines shorter than 20 characters throw and are only logged;
	 * empty barcode or text leaves the list unchanged; a repeated number replaces the earlier
	 * entry, which moves to the end.
	 */
	void parseLine(String line)
	{
		String methodName = "parseLine " + "(" + TAG + ")";
		
		try
		{
			int number = Integer.parseInt(line.substring(4, 5));
			boolean offline = line.substring(6, 7).equals("1");
			String barcode = line.substring(7, 20).trim();
			String text = line.substring(20).trim();

			SubMenuDefinition smd;
			
			if((barcode.length() == 0) || (text.length() == 0))
			{
				return;
			}
			
			for(int i = 0; i < Struc.endlessAisleSubMenuList.size(); i++)
			{
				smd = Struc.endlessAisleSubMenuList.get(i);
				
				if(smd.number == number)
				{
					Struc.endlessAisleSubMenuList.remove(i);
					break;
				}
			}
			
			SubMenuDefinition tempdefinition = new SubMenuDefinition();
			
			tempdefinition.number = number;
			tempdefinition.offline = offline;
			tempdefinition.barcode = barcode;
			tempdefinition.text = text;
			
			Struc.endlessAisleSubMenuList.add(tempdefinition);
		}
		catch(Exception e)
		{
			Struc.LogMethodNameOnException(methodName, e);
		}
	}
	
	boolean showSubMenus()
	{
		String methodName = "showSubMenus";
		
		boolean value = false;
		
		try
		{
			Struc.LogMethodNameOnStart(methodName);
			
			Vector<String> chooseList = new Vector<String>();
			
			boolean found = false;
			
			// Slot i-1 holds the text of the first entry numbered i whose product checks out, or
			// an empty string, so the menu position equals the entry number.
			for(int i = 1; i < 10; i++)
			{
				String text = "";
				
				for(SubMenuDefinition smd:Struc.endlessAisleSubMenuList)
				{
					if(smd.number == i && checkProduct(smd.barcode))
					{
						Struc.ErrorLog("Eklenen Numara : " + smd.number + ", Text : " + smd.text);
						
						text = smd.text;
						found = true;
						break;
					}
				}
				
				chooseList.add(text);
			}
			
			if(found)
			{
				int ret = -1;
				
				// Repeats until the choice lies in 1..9 and names a non-empty slot; escape returns
				// false with selectedSubMenu unchanged.
				do
				{
					ret = -1;
					
					Struc.dspLine.init("").show(1);
					Struc.dspLine.init("").show(2);
					
					ret = MigEFT.DisplayAndChooseMenuScreen("Kategori : ", "SECiMiNiZ", chooseList);
					
					// 27 = escape key
					if(Action.input.key == 27)
					{									
						Struc.LogMethodNameOnFinish(methodName);				
						return value;
					}
					
					Struc.ErrorLog("Secim : " + ret);
				}
				while((ret < 1 || ret > chooseList.size()) || chooseList.get(ret - 1).trim().length() == 0);
				
				
				// The chosen entry is copied, so later changes to the shared list leave
				// selectedSubMenu as it was.
				for(SubMenuDefinition smd:Struc.endlessAisleSubMenuList)
				{
					if(smd.number != ret)
						continue;
					
					SubMenuDefinition smdTemp = new SubMenuDefinition();
					
					smdTemp.number = smd.number;
					smdTemp.offline = smd.offline;
					smdTemp.barcode = smd.barcode;
					smdTemp.text = smd.text;
					
					selectedSubMenu = smdTemp;
					
					break;
				}
				
				value = true;
			}
			else
			{
				Struc.ErrorLog("Listelenecek Alt Menu Urunu Yok !!!");
			}
			
			Struc.LogMethodNameOnFinish(methodName);
		}
		catch(Exception e)
		{
			Struc.LogMethodNameOnException(methodName, e);
		}
		
		return value;
	}
	
	/**
	 * True only when the trimmed barcode, passed through leftFill to 16, gets no special 'P' price
	 * match, src_plu returns 0 and Struc.plu's ptyp is then "AD". A fresh Itemdata is set before
	 * and after the lookup; empty input or an exception gives false.
	 */
	boolean checkProduct(String product)
	{
		String methodName = "checkProduct";
		
		boolean ret = false;
		
		try
		{
			product = product.trim();
			
			if(product.length() > 0)
			{
				String barcode = Struc.leftFill(product, 16, ' ');
				
				Struc.plu = new Itemdata();
				
				if((GdPrice.ean_special ('P', barcode) == null) && (GdPrice.src_plu(barcode) == 0) && Struc.plu.ptyp.equals("AD"))
				{
					ret = true;
				}
				
				Struc.plu = new Itemdata();
			}
		}
		catch(Exception e)
		{
			Struc.LogMethodNameOnException(methodName, e);
		}
		
		return ret;
	}
}
