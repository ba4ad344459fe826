package com.talmeno.asr;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class VoidItems extends Str{
	/**
	 * Category lists in file order, each an ItemList; init refills it and keeps at most 10
	 * entries.
	 */
	Vector itemLists = new Vector();
	ItemListMenu itemListMenu;
	ItemListMenu itemsMenu;	
	/**
	 * Amount from the last getCount call: -1 after ESC, otherwise the parsed entry; setQuantity
	 * applies it only when above zero.
	 */
	int quantity = 0;
	/**
	 * Set once an item has been picked; isInUse() reports it only while the rollout flag is also
	 * on.
	 */
	public boolean isInUse=false;
	/**
	 * One category parsed from a DEPFF line: its id, display name and up to 10 barcode strings.
	 */
	public class ItemList{
		String id="";
		String name="";
		Vector items = new Vector();					
	}
	/**
	 * Returns 99 only when the file is missing; read errors are logged and still return 0, leaving
	 * whatever was parsed so far.
	 */
	public int init(){
		try{			
			itemLists = new Vector();
			if(!new File("P_REGDEP.DAT").exists())
			{
				Mnemo.setInfo(99,"PARAMETRE DOSYASI MEVCUT DEGiLDiR");
				dspLine.init(" ").show(1);
				dspLine.init(" ").show(2);
				return 99;						
			}
			
			// ISO-8859-9 decoding keeps the Turkish characters in list names intact.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("P_REGDEP.DAT"),"ISO-8859-9"));
			String line = "";
			while( (line=br.readLine()) != null )
			{				
				try{
					// The line is split on ':' into field 1 = id and field 2 = name; a bad line
					// throws into the per-line catch and is skipped.
					if( line.indexOf("DEPFF")>=0)
					{						
						String[] st=MigEFT.Split(line,':');
						ItemList itemList = new ItemList();						
						itemList.id = st[1];
						itemList.name = st[2];
						// Lists after the tenth, or with a blank name, are dropped silently.
						if(itemLists.size()!=10 && itemList.name.trim().length()>0)
							itemLists.add(itemList);
						continue;
					}
					// For BARKO lines, field 1 is the barcode and field 2 the owning list id; the
					// list must already be defined by an earlier DEPFF line or the barcode is
					// logged and lost.
					if( line.indexOf("BARKO")>=0 )
					{
						String[] st=MigEFT.Split(line,':');
						String id=st[2];
						int index=-1;
						if( (index=ItemListExist(id,itemLists))>=0)
						{
							ItemList itemlist = (ItemList)itemLists.elementAt(index);		
							plu = new Itemdata();
							// A non-positive src_plu result counts as found, and only then is the
							// barcode kept; a positive result is logged as missing from the PLU
							// file.
							if(GdPrice.src_plu(editTxt(st[1],16))<=0)
							{
								// Each list holds at most 10 barcodes; extras are dropped without
								// a log entry.
								if(itemlist.items.size()!=10 )
									itemlist.items.add(st[1]);
							}
							else
								VoidItemLog("Bu urun PLU'da bulunamadi : "+st[1]);
							continue;
						}	
						ErrorLog("iade listesi "+id+" numarali satir tanimi bulunamadi"); 							
					}
				}catch(Exception e){
					ErrorLog("iade Listesi Hatali satir :"+line);
					ErrorLog(e);
				}
			}
			br.close();
		}catch(Exception e){ErrorLog(e);}
		return 0;
	}
	
	/**
	 * Linear search on exact id; returns the first match or -1.
	 */
	public int ItemListExist(String id,Vector itemLists){
		for(int i=0;i<itemLists.size();i++)
		{
			ItemList itemList=(ItemList)itemLists.elementAt(i);
			if(itemList.id.equals(id))
				return i;
		}
		return -1;
	}

	public int getInput(){
		try{
			// The flow runs only in return mode (tr_tra_void non-zero); otherwise returnPanelFlag
			// is set before leaving.
			if(tr_tra_void==0)
			{
				voidItems.VoidItemLog("BU iSLEM SADECE iADE ASAMASINDA KULLANILABiLiR");
				Mnemo.setInfo(99,"BU iSLEM SADECE \niADE ASAMASINDA KULLANILABiLiR");
				dspLine.init(" ").show(1);
				dspLine.init(" ").show(2);			
				returnPanelFlag = 1;
				return 99;
			}				
			int resultInit=0;
			if((resultInit=init())>0) return resultInit;
			ItemList itemList=null;
// Because this is a do-while, every continue re-tests input.key != 13. ENTER as the last key ends
// the loop and returns 0, while backspace (11) restarts at the category menu.
gtVI:		do{
				int resultC=getCategory();
				if( resultC > 0) return resultC;
				if(input.key==11)
					continue gtVI;
				String id="";
				// A non-numeric entry leaves id empty, so the lookup below normally fails into the
				// error branch.
				try{id  =editNum(Integer.parseInt(input.pb),2);}catch(Exception e){VoidItemLog("HATALI DEGER GiRiLDi :"+input.pb);};
				int index=ItemListExist(id,itemLists);
				if(index>=0)
				{
					int resultU=urunler(index);
					if( resultU > 0) 
						return resultU;
					if(input.key==11)
						continue gtVI;
											
					int itemIndex=-1;
					String item="";
					// Menu keys are 1-based (urunler labels index i as i+1), so typing 3 selects
					// items element 2.
					try{ itemIndex=Integer.parseInt(input.pb)-1;}catch(Exception e){VoidItemLog("HATALI DEGER GiRiLDi :"+input.pb);};
					itemList=(ItemList)itemLists.elementAt(index);
					
					if( itemIndex >= 0 && itemIndex<itemList.items.size())
					{
						item=(String)itemList.items.elementAt(itemIndex);
						GdPrice.src_plu(editTxt(item,16));						
						// src_plu on the previous line loads plu, which getCount uses to choose
						// count or weight mode.
						quantity=getCount();
						// The barcode replaces the typed menu number so the caller reads the
						// chosen item from input.pb.
						input.pb=item;
						isInUse=true;

						if(exitOnAbort()>0)
							return 99;						
						continue gtVI;
					}
					if(exitOnAbort()>0)
						return 99;							
					VoidItemLog("HATALI MENU SECiMi : girilen deger mevcut degil");
					panel.clearLink("GiRiS HATALI",1);
					continue gtVI;
				}
				if(exitOnAbort()>0)
					return 99;										
				VoidItemLog("HATALI MENU SECiMi : girilen deger mevcut degil");
				panel.clearLink("GiRiS HATALI",1);
				continue gtVI;				
			}while(input.key!=13);// ENTER
		}catch(Exception e){ErrorLog("getInput");ErrorLog(e);VoidItemLog(e.getMessage());}
		dspLine.init(" ").show(1);
		dspLine.init(" ").show(2);
		return 0;
	}
	
	/**
	 * Returns 99 with a cancel message when the last key was ESC (27), otherwise 0.
	 */
	public int exitOnAbort(){
		if(input.key==27)																							//-->ESC
		{
			VoidItemLog("iSLEM iPTAL EDiLDi");
			Mnemo.setInfo(99,"iSLEM iPTAL EDiLDi");
			dspLine.init(" ").show(1);
			dspLine.init(" ").show(2);
			return 99;
		}	
		return 0;
	}
	
	/**
	 * Rebuilds the category menu on each pass; returns 99 when no lists exist, nothing was added,
	 * or the operator pressed ESC.
	 */
	private int getCategory(){
		dspLine.init("SECIMINIZ ").show(2);
		dspLine.init(" ").show(1);
	    itemListMenu = new ItemListMenu("iADE LiSTESi",0);
		if(itemLists.size()==0)
		{
			VoidItemLog("PARAMETRE TANIM HATASI");
			Mnemo.setInfo(99,"PARAMETRE TANIM HATASI");
			dspLine.init(" ").show(1);
			dspLine.init(" ").show(2);				
			return 99;
		}
		for( int i=0;i<itemLists.size();i++)
		{
			ItemList itemList=(ItemList)itemLists.elementAt(i);
		    itemListMenu.add(i,itemList.id,GdPos.clearTurkishChars(itemList.name));
		}
		if(itemListMenu.list.getItemCount()==0)
		{
			VoidItemLog("LiSTEDE iADE EDiLEBiLiR URUN MEVCUT DEGiLDiR");
			Mnemo.setInfo(99,"LiSTEDE iADE EDiLEBiLiR\nURUN MEVCUT DEGiLDiR");
			dspLine.init(" ").show(1);
			dspLine.init(" ").show(2);				
			return 99;
		}
	    itemListMenu.show("MNU");		
		if(input.key==27)																							//-->ESC
		{
			VoidItemLog("iSLEM iPTAL EDiLDi");
			Mnemo.setInfo(99,"iSLEM iPTAL EDiLDi");
			dspLine.init(" ").show(1);
			dspLine.init(" ").show(2);
			return 99;
		}	
		return 0;
	}

	/**
	 * Lists only barcodes whose PLU lookup succeeds, each shown as its 1-based number with barcode
	 * and PLU text. Skipped barcodes keep their number gaps, so typed numbers still map back to
	 * items by position.
	 */
	public int urunler(int index){
		dspLine.init("SECIMINIZ ").show(2);
		dspLine.init(" ").show(1);
		ItemList itemList;
		itemList=(ItemList)itemLists.elementAt(index);
	    itemsMenu = new ItemListMenu("iADE URUN LiSTESi - "+itemList.name,0,"URUN BARKODU       :URUN ADI           ");
		for( int i=0;i<itemList.items.size();i++)
		{
			String item=(String)itemList.items.elementAt(i); 
			plu = new Itemdata();
			if(GdPrice.src_plu(editTxt(item,16))<=0)
			{
				itemsMenu.add(i,editNum(i+1,2),editTxt_right(item,21)+":"+plu.text);
			}
			else
				VoidItemLog("Bu urun PLU'da bulunamadi : "+item);
		}
		if(itemsMenu.list.getItemCount()==0)
		{
			VoidItemLog("LiSTEDE iADE EDiLEBiLiR URUN MEVCUT DEGiLDiR");
			Mnemo.setInfo(99,"LiSTEDE iADE EDiLEBiLiR\nURUN MEVCUT DEGiLDiR");
			dspLine.init(" ").show(1);
			dspLine.init(" ").show(2);				
			return 99;
		}		
 	    dspLine.init("SECIMINIZ ").show(2);
	    itemsMenu.show("MNU");

		return 0;
    }
		
	/**
	 * Repeats the dialog until ESC or ENTER with a non-blank entry. ENTER returns the entry parsed
	 * as an int; ESC returns -1.
	 */
	public int getCount()
	{												
		QuantityDlg quantityDlg;
		do{																								
			input.reset("");					
			dspLine.init(plu.text).show(1);
			// Bit 0x20 of plu.flag selects weight entry; otherwise a count is asked for.
			if((plu.flag&0x20) > 0 ){																	//6->Agirlik
				quantityDlg=new QuantityDlg("AGIRLIK!");	
				quantityDlg.quantity=false;					
				input.init(0,5,5,3);					
				quantityDlg.input.init(0,5,5,3);					
				dspLine.init("AGIRLIK").upto(20,"*******").show(2);
				quantityDlg.setInformation("AGIRLIK GiRiNiZ : ");						
			}
			else{																					
				quantityDlg=new QuantityDlg("ADET!");	
				input.init(0,3,3,0);					
				quantityDlg.input.init(0,3,3,0);										
				dspLine.init("ADET").upto(20,"***").show(2);
				quantityDlg.setInformation("ADET GiRiNiZ : ");												
			}					
			quantityDlg.show("");
			if(input.key==11){																//-->BS
											
			}
		}while(input.key!=27 && (input.key!=13 || input.pb.trim().length()==0));

		if(input.key==13) return( Integer.parseInt(input.pb) );						//-->ENTER
		return -1;
	}
	
	public boolean isInUse(){
		if(ManageRolloutSituation.InUse_DepositItemsButton && isInUse)
			return true;
		return false;		
	}
	
	/**
	 * A weight goes into plu.dec with plu.prm set to 1, while a count goes into plu.qty; zero or
	 * -1 leaves plu unchanged.
	 */
	public void setQuantity(){
		if(quantity>0)
		{
			if((plu.flag&0x20)>0)
			{
				plu.dec=quantity;
				plu.prm=1;													//6->Agirlik
			}else
				plu.qty=quantity;
		}
	}
	
	/**
	 * Modal list menu showing "key.text" rows; arrow keys move the selection and ESC or backspace
	 * closes it.
	 */
	class ItemListMenu extends Modal{

		ItemListMenu(String title,int IndexNumber,String title2){
			super(title);																	// Title
			input.init(131,16,0,0);
			IndexNo = IndexNumber;
			GdLabel lbl = new GdLabel(title2,2);			
			lbl.setFont(new Font("",Font.BOLD,20));
			lbl.setAlignment(0);
 			add(lbl,"North");
			setFont(panel.font60);
			setSize(600, 460);
			setBackground(Color.white);
			list = new List(File.separatorChar == '/' ? 4 : 5);		// 4 visible rows on Unix, 5 otherwise
 			list.setFont(new Font("",Font.BOLD,20));
			add(list,"Center");
			list.addItemListener(this);
			list.addActionListener(this);
		}
		
		ItemListMenu(String title,int IndexNumber){
				super(title);																	// Title
				input.init(131,16,0,0);
				IndexNo = IndexNumber;
				add(new GdLabel(null,2),"Center");
				setFont(panel.font60);
				setSize(600, 460);
				setBackground(Color.white);		
				list = new List(File.separatorChar == '/' ? 4 : 5);		// 4 visible rows on Unix, 5 otherwise
				list.setFont(new Font("",Font.BOLD,20));
				add(list,"Center");
				list.addItemListener(this);
				list.addActionListener(this);
		}
		
		boolean sorted = true;
		int LastSelectedIndex = -1;
		int ind = -2;
		int IndexNo = 0;		
		int CurrentIndex = 0;

		/**
		 * Binary search for the first row whose text from pos onward is greater than or equal to
		 * text, assuming rows are sorted on that suffix. For rows "01.A","01.C" with pos 3 and
		 * text "B" it returns 1; it returns the item count when every row is smaller.
		 */
		private int getIndex(int pos,String text){
			int top = 0;
			int end = list.getItemCount();
			int rec;
			
			while((rec = (top+end)>>1) < end) {
				String s = list.getItem(rec).substring(pos);
				if(s.compareTo(text) >= 0) end = rec;
				else top = rec + 1;
			}
			return(rec);
		}
	
		/**
		 * Keys handled here return early; other keys, and any case that throws, go on to the
		 * standard Modal handler.
		 */
		void modalMain(int sts) {					// Event processing
			try{
			int ind = list.getSelectedIndex();		// Index of currently selected item
			int cnt = list.getItemCount();			// Number of items in the list
			// At either end the arrow is ignored and only CurrentIndex records the position.
			if( (input.key == 31 && ind == cnt-1) || (input.key == 30 && ind == 0)) {		// Not to go upper than the first and not bypass the last
				CurrentIndex=ind;
				return;
			}
			if(input.key == 30) {				// Arrow up
				// With nothing selected (-1), up jumps to the item count and the decrement lands
				// on the last row; down from -1 lands on row 0.
				if(ind == -1 && ind < 0) ind = list.getItemCount();		// if not selected
				ind--;
				itemEcho(ind);						// Evokes ItemEcho()
				return;
			}																						//-->UP
			if(input.key == 31){			// Arrow down
				ind++;
				itemEcho(ind);						// Evokes ItemEcho()
				return;
			}																						//-->DOWN
			if(input.key == 27 || input.key == 11){	// Esc or backspace pressed
				dispose();
				return;
			}																						//-->ESC
			}catch(Exception ex){Struc.ErrorLog(ex);}
			super.modalMain(sts);												// All other cases executes standard event handler
		}
		
		/**
		 * Hands control to the base handler with key code 0.
		 */
		public void disclose(){
			super.modalMain(0);}
			
			
		/**
		 * Clears every row; its arguments are not used.
		 */
		void clearAll(int pos, String key, String text) {
			list.removeAll();
		}

		/**
		 * Null text adds nothing.
		 */
		void add(int pos, String key,String text) {
			if(text == null)
				return;

			list.add(key+"."+text, pos);
		}													//-->void add(int pos, String key, String text)

	}																								//-->class ItemListMenu
	

	/**
	 * Numeric entry dialog whose quantity flag picks the count (true) or weight (false) layout
	 * when the entry is reset.
	 */
	class QuantityDlg extends Modal															// Quantity input modal dialog class
	{
	  	public boolean quantity=true;			
		// Panel fields
		GdLabel shortInformationLabel = new GdLabel(null,0);      // information label
		String mainInfo = "KART NO G\u0130R\u0130N\u0130Z";							 // information message
		GdPos posPanel = Action.panel;
	
		QuantityDlg(){this("Adet!");}

		QuantityDlg(String mess){															// Class constructor
			super(mess);															// Title of class
			Panel info = new Panel(new GridLayout(0, 1));							// Frame for holding information
			info.setFont(panel.font40);											// Font family
			info.setBackground(new Color(255,255,220));								// Set color
			setInformation(mainInfo);											// Assign information message to it
			info.add(Border.around(shortInformationLabel, -3));					// Add to screen with a border
			add(info,"Center");													// Locate it at center
			init();																// Initialize
		}
	
		/*
		  ========== setInformation ==========
		  Loads each time information on the area of screen.
		*/
		public void setInformation(String mess) {
			shortInformationLabel.setText(mess);
		}																			//-->void setInformation()
	
		/*
		  ========== init ==========
		  Initializes class
		*/
		public void init() {

			posPanel.display(2, LinIo.rightFill(" ", 20, ' '));
			input.prompt = "";
		}
		public boolean isNumber(char num){if(num>='0' && num<='9')return true;return false;}

	
		/*
		  ========== modalMain ==========
		  Modal dialog's event handler
		*/
		public void modalMain(int key)														// Event watcher
		{
            getCount(key);
        }																		//-->void modalMain()
		
		public void getCount(int key)
		{
			String temp = input.pb;
			if(input.key == 13) {										// Enter completes the input
				super.modalMain(0);												// Calls common modal handler
			}																		//-->ENTER
			else if(input.key == 11) {										// Back space pressed
				input.reset("");
				if(quantity)
				{
					input.init(0,3,3,0);					
					VoidItems.dspLine.init("ADET").upto(20,"***").show(2);					
					setInformation("ADET GiRiNiZ : ");						
				}
				else{
					input.init(0,5,5,3);					
					VoidItems.dspLine.init("AGIRLIK").upto(20,"*******").show(2);					
					setInformation("AGIRLIK GiRiNiZ : ");					
				}


			}
			else if(input.key == 27) {									// Esc pressed

				super.modalMain(27);
			 }																		//-->ESC
			else if(input.num >= input.max)	{								// Input full: start over
				if(quantity)
				{
					input.init(0,3,3,0);					
					VoidItems.dspLine.init("ADET").upto(20,"***").show(2);					
					setInformation("ADET GiRiNiZ : ");						
				}
				else{
					input.init(0,5,5,3);					
					VoidItems.dspLine.init("AGIRLIK").upto(20,"*******").show(2);					
					setInformation("AGIRLIK GiRiNiZ : ");					
				}
				input.num=0;
	    	    input.pb="";
				return;
			}
			// Non-digit keys, including ENTER after closing, skip the echo.
			if( ! isNumber((char)input.key)) return;
			posPanel.display(2, LinIo.leftFill(input.pb.toUpperCase(),20,' '));
		}																	//-->void getCount()		
	}																		//-->class QuantityDlg

	/**
	 * Frames each message between marker lines so return-flow entries stand out in the error log.
	 */
	public void VoidItemLog(String error)
	{
		ErrorLog(" ");
		ErrorLog("------------LiSTEDEN iADE-------------");			
		ErrorLog("HATA :"+error);
		ErrorLog("------------LiSTEDEN iADE-------------");			
	}															//-->void VoidItemLog()

	public void VoidItemLog(String error,Itemdata plu)
	{
		ErrorLog(" ");
		ErrorLog("------------LiSTEDEN iADE-------------");			
		ErrorLog("ÜRÜN BARKODU:"+plu.number);
		ErrorLog("ÜRÜN ADI.:"+plu.text);
		// An empty message logs only the item lines; error must not be null.
		if(!error.equals(""))
			ErrorLog("HATA :"+error);			
		ErrorLog("------------LiSTEDEN iADE-------------");			
	}																	//-->void VoidItemLog()

	
}
