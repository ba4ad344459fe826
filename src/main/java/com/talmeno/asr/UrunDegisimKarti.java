/*
 * Runs the gift exchange card flow at the register, exchanging '~'-separated messages with a
 * central server through tcpio. An MHKB request carries the scanned document barcode, and parsing
 * its reply fills BelgedekiUrunler with the document's items and amounts. Urunler checks each
 * scanned item against those entries and lowers what remains; the chosen items go out in an MHK0
 * request. Parsing that reply fills OnayliUrunler, the footer text and the barcode to print, which
 * UrunleriYazdir reads to print one non-fiscal card per approved item. All of this state lives in
 * instance fields, so each step reads what an earlier parse stored.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.util.Vector;

public class UrunDegisimKarti extends Action{
	/**
	 * Static, so it is shared by all instances: UrunYazdir sets it while a card is printed and
	 * UrunleriYazdir clears it after the last card.
	 */
	public static boolean status=false;
	/**
	 * Holds the number after the MHK0 or MHKB tag of the last parsed reply, or -1 if none has been
	 * parsed.
	 */
	public int OnayDurumu = -1;
	public String EkranMesaji = "";
	public String FisAltiMesaji = "";
	public String OkutulanBarkod = "";
	public String BasilacakBarkod = "";
	public Vector OnayliUrunler = new Vector();
	/**
	 * Urunler lowers each entry's qty or dec as cards are chosen, so these hold the amount still
	 * allowed.
	 */
	public Vector BelgedekiUrunler = new Vector();
	/**
	 * Returns a header plus one 40-column row per item (barcode, count, name), or "" if any item
	 * fails to format.
	 */
	public String bilgiEkranMesaji(Vector urunler){
		String urunBilgi= "< ÜRÜN BARKODU    ÜRÜN ADEDİ    ÜRÜN ADI\n";
		Itemdata urun;
		try{
			// Walks backwards so the most recently added item is listed first.
			for (int i=urunler.size()-1; i >= 0; i--){
				urun = (Itemdata)urunler.elementAt(i);
				urunBilgi +=(editTxt(" "+rightFill(urun.number.trim(), 16, ' ')+leftFill(""+urun.qty, 10, ' ')+"    "+rightFill(urun.text, 9, ' '),40)+"\n");
			}
			return urunBilgi;
		}catch(Exception e){		
		}
		return "";
	}

	public static String lcsMessage = "";
	/**
	 * Builds and sends the MHK0 request; OkutulanBarkod goes after R, and the parameter goes after
	 * the BR tag, followed by one U~number~qty~text group per item.
	 */
	public String LcsMessage(Vector urunler, String okutulanBarkod){
		try{		
			
			String lcsMessage = "MHK0~" +
			             editNum(ctl.sto_nbr, 4) + "~" +
			             editKey(ctl.reg_nbr, 3) + "~" +
			             editNum(ctl.ckr_nbr, 3) + "~" +
			             editNum(ctl.tran,4) + "~" ;
    		lcsMessage += "20"+ctl.date +
				          editNum(ctl.time,6) + "~" +
    		              "R"+ "~" +
    		              OkutulanBarkod+"~"+
    		              "BR~"+
				          okutulanBarkod+"~";
			
			
			Itemdata urun ;
			String lcsReceive = null;			
			for (int i=0;i<urunler.size();i++){
				urun = (Itemdata)urunler.elementAt(i);				
				// Trims in place, so the caller's items keep the trimmed values.
				urun.number= urun.number.trim();
				urun.text= urun.text.trim();
				lcsMessage+=  "U~"+
							  urun.number+"~"+
							  urun.qty+"~"+
							  urun.text+ "~";
				
			}
			tcpio.init("").push(lcsMessage);
			ErrorLog("[REQ]  [MHK0] : "+lcsMessage);
			if (tcpio.SendReceive() < 0){
				// Starts at 3 so the first pass reaches the prompt; an answer below 2 returns "",
				// otherwise the send is repeated until it succeeds.
				int cont = 3;
				do {
					if (cont <= 1) return "";
					cont= panel.clearLink("MERKEZ İLE BAĞLANTI SAĞLANAMADI,\n TEKRAR DENE?",3,false,true,Color.YELLOW);
					if (cont < 2) return "";
				} while (tcpio.SendReceive()<0);
				// A reply obtained after a retry is returned without being logged or having its C
				// text shown.
				return tcpio.pb;
			}
			
			lcsReceive = tcpio.pb;						
			if (lcsReceive!=null){
				try{
					ErrorLog("[RES] [MHK0] : "+lcsReceive);
					// The operator message is the field between "~C~" and the next '~'.
					String ekranMesaji = lcsReceive.substring(lcsReceive.indexOf("~C~")+3);
					ekranMesaji=ekranMesaji.substring(0,ekranMesaji.indexOf("~"));
					if (!ekranMesaji.trim().equals(""))
					   panel.clearLink(ekranMesaji,3,false,true,Color.YELLOW);						
				}catch(Exception e){
					ErrorLog("[RES] [MHK0] : "+e);
					panel.clearLink("MERKEZ İLE BAĞLANTI SAĞLANAMADI",3,false,true,Color.YELLOW);
				}
			}					
			
		    return lcsReceive;
			
		}catch(Exception e){
			ErrorLog("[LCS] [MHK0] exception : "+e);
			panel.clearLink("MERKEZ İLE BAĞLANTI SAĞLANAMADI",3,false,true,Color.YELLOW);
		}
		return "";
	}
	
	/**
	 * Sends the MHKB request for the scanned document; a send failure shows an alert and returns
	 * "".
	 */
	public String LcsMessage(){
		try{		
			
			String lcsMessage = "MHKB~" +
			             editNum(ctl.sto_nbr, 4) + "~" +
			             editKey(ctl.reg_nbr, 3) + "~" +
			             editNum(ctl.ckr_nbr, 3) + "~" +
			             editNum(ctl.tran,4) + "~" ;
    		lcsMessage += "20"+ctl.date +
				          editNum(ctl.time,6) + "~" +
    		              "R"+ "~" +
    		              OkutulanBarkod+"~";
			
			String lcsReceive = null;
			tcpio.init("").push(lcsMessage);
			ErrorLog("[REQ]  [MHKB] : "+lcsMessage);
			if (tcpio.SendReceive() < 0){
				panel.clearLink("MERKEZ İLE BAĞLANTI SAĞLANAMADI",3,false,true,Color.YELLOW);
				return "";
			}
			
			lcsReceive = tcpio.pb;						
			if (lcsReceive!=null){
				try{
					ErrorLog("[RES] [MHKB] : "+lcsReceive);
					String ekranMesaji = lcsReceive.substring(lcsReceive.indexOf("~C~")+3);
					ekranMesaji=ekranMesaji.substring(0,ekranMesaji.indexOf("~"));
					// The C text is not shown when the reply starts with "MHKB~0".
					if (!ekranMesaji.trim().equals("") && !lcsReceive.startsWith("MHKB~0"))
					   panel.clearLink(ekranMesaji,3,false,true,Color.YELLOW);						
				}catch(Exception e){
					ErrorLog("[RES] [MHKB] : "+e);
					panel.clearLink("MERKEZ İLE BAĞLANTI SAĞLANAMADI",3,false,true,Color.YELLOW);
				}
			}					
			
		    return lcsReceive;
			
		}catch(Exception e){
			ErrorLog("[LCS] [MHKB] exception : "+e);
			panel.clearLink("MERKEZ İLE BAĞLANTI SAĞLANAMADI",3,false,true,Color.YELLOW);
		}
		return "";
	}
	
	/**
	 * Wraps the given text as MHKF~flag~text~W~E~ and sends it; the reply and any error are only
	 * logged or ignored.
	 */
	public void LcsMessageMHKF(String lcsMessage,int flag_report){
		try{		
			lcsMessage = "MHKF~"+flag_report+"~"+lcsMessage+"~W~E~";		    
			tcpio.init("").push(lcsMessage);
			ErrorLog("[REQ]  [MHKF] : "+lcsMessage);
			tcpio.SendReceive();
		}catch (Exception e) {
			ErrorLog(e);
		}
	}
	
	
	/**
	 * Reads tag/value pairs; the MHK0 or MHKB tag sets where later U records go (0 means
	 * BelgedekiUrunler, 1 means OnayliUrunler), so a U record seen before either tag is dropped.
	 */
	public int parseLcsMessage(String lcsMessage){
		int kipTipi = -1; //0=MHKB (belgedeki ürünler), 1=MHK0 (onaylı ürünler)
		try{
			String[] lcsMsg = MigEFT.Split(lcsMessage, '~');
			// Steps by two over tag/value pairs and stops at the first null entry.
			for (int i=0;i<lcsMsg.length && lcsMsg[i]!=null;i+=2){
				if (lcsMsg[i].equals("MHK0") || lcsMsg[i].equals("MHKB")){
					if (lcsMsg[i].equals("MHKB")) kipTipi=0;
					else kipTipi=1;
					OnayDurumu=Integer.parseInt(lcsMsg[i+1]);
				}
				if (lcsMsg[i].equals("C"))
					EkranMesaji = lcsMsg[i+1];
				if (lcsMsg[i].equals("F"))
					FisAltiMesaji = lcsMsg[i+1];
				if (lcsMsg[i].equals("BR"))
					BasilacakBarkod = lcsMsg[i+1]; 
				if (lcsMsg[i].equals("U")){					
					Itemdata urun = new Itemdata();
					urun.number = lcsMsg[i+1] ;
					// An amount with '.' or ',' is a weight: "1,250" gives qty 0, dec 1250 and
					// flag 0x21; "3" gives qty 3.
					if (lcsMsg[i+2].indexOf('.')<0 && lcsMsg[i+2].indexOf(',')<0){
						urun.qty = Integer.parseInt(lcsMsg[i+2]) ;
					}
					else{						
						urun.qty = 0 ;						
						urun.dec = Integer.parseInt(LinIo.removeChar(',',LinIo.removeChar('.',lcsMsg[i+2])));
						urun.flag = 0x21 ;						
					}
					urun.text = lcsMsg[i+3];
					                    
					if (kipTipi ==0){
						BelgedekiUrunler.add(urun) ;
						BelgedekiUrunler.trimToSize();
                    }
                    else if (kipTipi == 1)  {									
					    OnayliUrunler.add(urun) ;
					    OnayliUrunler.trimToSize();                    
                    }
					// U kaydı etiketle birlikte dört alandan oluşur
					i+=2;
				}
			}					
			// Returns 0 on success and on failure; errors are only logged.
			return 0;
		}catch(Exception e){
			ErrorLog("UrunDegisimKarti:parseLcsMessage : "+e);
		}
		return 0;
			
	}
	
	/**
	 * Prints one card as a non-fiscal receipt through the shared itm, whose text begins "<dec> GR
	 * " for weighed items or "<qty> ADET " otherwise, then resets itm.
	 */
	public void  UrunYazdir(Itemdata urun){
		ErrorLog("Hediye degisim karti");
		UrunDegisimKarti.itm = urun.copy();
		UrunDegisimKarti.itm.qty=UrunDegisimKarti.itm.cnt = urun.qty;
		if ((urun.flag & 0x21) == 0x21) 
			UrunDegisimKarti.itm.text = urun.dec +" GR ";
		else
			UrunDegisimKarti.itm.text = urun.qty +" ADET ";
		UrunDegisimKarti.itm.text += urun.text;
		status = true;
		fpManager.BeginNonFiscalReceipt();
		prtLine.init("").book(3);
		prtLine.init(PrnIo.reverse_tr_printer(">MALi DEGERi YOKTUR")).book(3);
		prtLine.init("").book(3);
		prtLine.init(">HEDiYE DEGiSiM KARTI").book(3);
		prtLine.init("").book(3);
		// Centers within 40 columns: a 10-character text gives 10 + 15 = 25, then padding to 40
		// adds the rest.
		int fillLenght = UrunDegisimKarti.itm.text.length() +((40 - UrunDegisimKarti.itm.text.length() )/2);
		String urunTxt =
			Str.leftFill(Str.rightFill(UrunDegisimKarti.itm.text , fillLenght, ' '), 40, ' ');
		ErrorLog("Urun :"+ urunTxt +" barkod : "+urun.number);
		prtLine.init(urunTxt).book(3);
		int fillLenghtbarcode = urun.number.length() +((40 - urun.number.length() )/2);
		urunTxt =
			Str.leftFill(Str.rightFill(urun.number , fillLenghtbarcode, ' '), 40, ' ');
		prtLine.init(urunTxt).book(1);
		DevIo.tpmLabel(2,urun.number) ;
		FisAltiMesajiYazdir();		
		DevIo.tpmLabel(2,BasilacakBarkod);
		// Records the item with code 1; UrunleriYazdir writes code 0 before the first card and
		// code 2 after the last.
		Itmdc.IDC_write('v',0,1,urun.number,urun.qty,(long)0);
		UrunDegisimKarti.itm=new Itemdata();
	}
	
	/**
	 * Does nothing when no approved items were parsed.
	 */
	public void UrunleriYazdir(){
		if (OnayliUrunler.size() >0){
			Itmdc.IDC_write('v',0,0,OkutulanBarkod,0,(long)0);
			for (int i=0;i<OnayliUrunler.size();i++){
				UrunYazdir((Itemdata) OnayliUrunler.elementAt(i));				
				// Every card except the last gets the cashier line and trailer and closes its own
				// transaction; the last is closed by prt_trailer(2) below.
				if (i!=OnayliUrunler.size()-1 ){
					prtLine.init(Mnemo.getText(1)).upto(17, editNum(ctl.ckr_nbr, 3)).onto(20, lCTL.text).book(3);
					GdRegis.set_trailer();
					prtLine.book(3);
					fpManager.closeTransaction();
				}				
			}
			Itmdc.IDC_write('v',0,2,BasilacakBarkod,0,(long)0);
			GdRegis.prt_trailer (2);
			status=false;
		}
	}
	
	public void FisAltiMesajiYazdir(){
		// Lines are split on the two characters "/n"; null pieces are skipped.
		String[] mesaj=MigEFT.Split(GdPos.reverse_tr_display(FisAltiMesaji), "/n");
		prtLine.init("").book(3);
		for (int i = 0;i<mesaj.length;i++){
			if (mesaj[i] != null)				   
				prtLine.init(mesaj[i]).book(3);
		}
		prtLine.init("").book(3);		
		
	}
	
	/**
	 * Lets the cashier scan items for cards; returns null on key 27, and otherwise returns once
	 * key 25 is pressed with at least one item collected.
	 */
	public Vector Urunler(){		
		Vector urunler = new Vector();
		String miktar="";
		String miktarData = "1";
		String data;
		MenuDlg dlg;
		do{			
			data = "";
			input.reset("");
			input.init(0, 20, 0,0);
			if (miktar.length() >0)
				panel.display(1, "URUN X"+miktar);
			else
				panel.display(1, "----URUN OKUTUNUZ----");			
			String mesaj="DEĞİŞİM KARTI BASILMASINI İSTEDİĞİNİZ"+
						 "\nBAŞKA ÜRÜN  YOK ISE İŞLEMİ TAMAMLAMAK"+
						 "\nİÇİN \"TOPLAM\" TUŞUNA BASINIZ";
			String urunBilgi = bilgiEkranMesaji(urunler);
			dlg= new MenuDlg(mesaj + "\n" +urunBilgi,40);
			dlg.show("");	
			// Key 11 clears an entered quantity, and key 16 stores the typed value as the quantity
			// for the next scan.
			if (input.key==11){
				miktar="";
				miktarData = "1";
				continue;
			}			
			if (input.key == 16){
				miktar = input.toString().trim();
				miktarData = input.pb.toString().trim();				
				continue;
			}
			// Only keys 13 and 20303 submit a barcode; any other key just repeats the loop.
			if (input.key != 13 && input.key != 20303) {
				if (input.key == 27) {
					return null;
				}
				continue;
			}
			data = input.pb.toString().trim();
			if (data.length() == 0) continue;
			
			plu = new Itemdata();
			
			// A result of 0 means the barcode was found and plu was filled.
			if (GdPrice.src_plu(editTxt( data,16)) == 0) {
				Itemdata itm = plu.copy();				
				try{					
					if ((plu.flag & 0x21) == 0x21){
						// A weighed item needs a typed quantity; the default "1", or "" after a
						// previous item, is refused.
						if (miktarData.equals("") || miktarData.equals("1") ){
							panel.clearLink("MiKTAR GEREKLi",1);continue;
						}						
						itm.qty=0;
						itm.dec= Integer.parseInt(miktarData);
					}						
					else
						itm.qty = Integer.parseInt(miktarData);
				}catch(Exception e){
					// After an item is added miktarData is "", so parseInt fails and the next
					// counted item defaults to qty 1.
					itm.qty = 1;
				}
				// Only items listed in the MHKB reply can get a card.
				int urunIndis = urunBul(data,BelgedekiUrunler);
				if (urunIndis <0){
					panel.clearLink("BU URUN iCiN "+'\n'+"DEGiSiM KARTI BASILAMAZ",3,false,true,Color.YELLOW);
					continue;
				}
				
				Itemdata bUrun = (Itemdata)BelgedekiUrunler.elementAt(urunIndis);
				if ((plu.flag & 0x21) == 0x21){
					if (itm.dec== 0){
						panel.clearLink("BU URUN iCiN "+
									    '\n'+" HEDiYE DEGiSiM KARTI BASILABiLECEK "+
									    '\n'+" MAKSiMUM SAYIYA ULASILMISTIR",3,false,true,Color.YELLOW);
						continue;
					}
					if (itm.dec > bUrun.dec){
						panel.clearLink(bUrun.dec+" GR KADAR iCiN "+           						
								        '\n'+"DEGiSiM KARTI BASILABiLiR" ,3,false,true,Color.YELLOW);
						continue;
					}					
					// Deducts from the document entry, so a weight of 500 with 300 taken leaves
					// 200, and a later request of 300 is refused.
					bUrun.dec=bUrun.dec-itm.dec;
				}
				else{
					if (bUrun.qty == 0){
						panel.clearLink("BU URUN iCiN "+
								        '\n'+" HEDiYE DEGiSiM KARTI BASILABiLECEK "+
								        '\n'+" MAKSiMUM SAYIYA ULASILMISTIR",3,false,true,Color.YELLOW);
						continue;
					}
					if (itm.qty > bUrun.qty){
						panel.clearLink(bUrun.qty+"  ADETİ iCiN "+
									    '\n'+"DEGiSiM KARTI BASILABiLiR" ,3,false,true,Color.YELLOW);
						continue;
					}					
					// Count allowance works the same way: 3 allowed and 2 taken leaves 1.
					bUrun.qty=bUrun.qty-itm.qty;
				}
				urunler.add(itm);
			
				miktar = miktarData="";
				
			}else{
				panel.clearLink("ÜRÜN BULUNAMADI",1);
			}
			
		}while (input.key != 25 || urunler.size() == 0);
		
		urunler.trimToSize();
		return urunler;
	}


	/**
	 * Returns the index of the first item whose trimmed number equals the trimmed barcode, or -1.
	 */
	public int urunBul(String barkod,Vector urunler){
		for (int i=0;i<urunler.size(); i++){
			Itemdata urun = (Itemdata)urunler.elementAt(i);
			if (urun.number.trim().equals(barkod.trim())) return i;
		}
		return -1;
	}
	
	
}
