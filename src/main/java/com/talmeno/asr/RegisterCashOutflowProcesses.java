/*
 * Cash-outflow menu for the register. CheckDefinedLines parses the raw lines in DefinedLines into
 * up to ten sub-menu slots, so it has to run before Start can show any entry. Start refuses to run
 * while a transaction is in progress, then shows the slots with non-blank screen text, lets the
 * cashier pick one and runs LotteryPayment for type P or CoinCashing for type N. Start returns 0
 * only when the chosen process succeeds, otherwise 99, and calls clearFields on every path.
 */
package com.talmeno.asr;

import java.util.Vector;

class RegisterCashOutflowProcesses extends Basis {

	/**
	 * Copied into Usable of every type N slot by CheckDefinedLines, so it must be set before that
	 * call; CCashingOfflineAllowed is only logged here.
	 */
	boolean CCashingUsable = false;
	boolean CCashingOfflineAllowed = false;
	
	final int DESCRIPTION_NUMBER = 108;
	final int SPEC = 13;
	final String KEY = "MKPC";
	
	String MenuName = "";
	
	/**
	 * Raw definition lines; the toString of each element is parsed by fixed columns in
	 * CheckDefinedLines.
	 */
	Vector DefinedLines = new Vector();
	final int SUB_MENU_SIZE = 10;
	/**
	 * Indexed by the hex digit in column 4 of a definition line; slots whose ScreenText stays
	 * blank are left out of the menu.
	 */
	SubMenuInformation[] SubMenuSteps = new SubMenuInformation[SUB_MENU_SIZE];
	SubMenuInformation ChosenSubMenuStep = new SubMenuInformation();
	
	class SubMenuInformation {
		String ScreenText = "";
		int IDCRecord = 0;
		String Type = "";
		String Reserve = "";
		boolean Usable = false;
		boolean Online = false;
	}
	
	public RegisterCashOutflowProcesses () {

		for (int i = 0 ; i < SubMenuSteps.length ; i++) {
			SubMenuSteps[i] = new SubMenuInformation();
		}
		
		MenuName = Mnemo.getMenu(DESCRIPTION_NUMBER);
	}
	
	private void clearFields () {
		ChosenSubMenuStep = new SubMenuInformation();
		ChosenCashOutflowStep = null;
		dspLine.init("").show(1);
		input.key = 13;
	}
	
	protected int Start () {
		
		LogManager.logMethodName('+');
		
		int ret = 99;
		
		// Short-circuit order matters: no menu is shown while a process is running, and nothing
		// runs unless a usable step was chosen.
		if (	!didAnyProcessStart() && 
				takeSubMenuStep() &&
				doSubMenuStepProcess()) {

			ret = 0;
		}
		
		clearFields();
		
		LogManager.logMethodName('-');
		return ret;
	}

	private boolean didAnyProcessStart () {

		LogManager.logMethodName('+');

		// Any voided or catalog state, an open slip or a non-empty transaction file blocks the
		// menu.
		if(tr_tra_void != 0 ||
		   tr_tra_catalog != 0 ||
		   tra.slip > 0 || 
		   !fpManager.CountTranFileProcessIsZero()) {
			
			ErrorLog(MenuName + " Isleminden Once Baska Bir Islem Baslatilmistir !");
			Mnemo.setInfo(99, "\u0130\u015eLEM ORTASINDA G\u0130R\u0130\u015e YAPILAMAZ !");
			return true;
		}
				
		LogManager.logMethodName('-');
		
		return false;
	}

	private boolean takeSubMenuStep() {

		try {
		
			LogManager.logMethodName('+');

			String menu_list = "";
			// Displayed numbers run 1, 2, ... over filled slots only, so choice n maps to
			// menu.elementAt(n-1). Example: with slots 0 and 3 filled, the entries are 1 and 2,
			// and choosing 2 selects slot 3.
			int count = 1 ;
			Vector menu = new Vector();
			
			for (int i = 0 ; i < SubMenuSteps.length ; i++) {
				SubMenuInformation smi = SubMenuSteps[i];
				if( smi.ScreenText.trim().length() > 0 ) {
					menu_list += FmtIo.editNum(count++, 2) + smi.ScreenText;
					menu.add(smi);
				}
			}
			
			if( menu.size() == 0 ) {
				ErrorLog(MenuName + " Adimina Ait Dogru Tanim Yapilmis Herhangi Bir Alt Menu Adimi Bulunmamaktadir !");
				Mnemo.setInfo(99, "BU MEN\u00dcN\u00dcN KULLANIMI\nPARAMETR\u0130K OLARAK KAPATILMI\u015eTIR !");
				return false;
			}
			
			int choose = 0;
			
			String title = MenuName ;
			
			// Repeats only after an out-of-range choice; key 11 or 27 and every in-range choice
			// leave the loop.
			while (true) {
				
				choose = MigEFT.TR__DisplaySlg(title,
			                                    "SE\u00c7iMiNiZ", 
			                                    menu_list);
			    
			    input.prompt = "";

			    if (input.key == 11 || input.key == 27) {
					ErrorLog ("Islem Kasiyer Tarafindan Iptal Edildi !");
					Mnemo.setInfo(99,"\n\u0130\u015eLEM SONLANDIRILDI");
					return false;
				}

				ErrorLog("Yapilan Secim : " + choose);

				if (choose < 1 || choose > menu.size()) {
					ErrorLog("Hatali Secim Yapildi !");
					panel.clearLink("HATALI SE\u00c7\u0130M YAPILDI.\nTEKRAR DENEY\u0130N\u0130Z !", 1);
					continue;
				}

				ChosenSubMenuStep = (SubMenuInformation) menu.elementAt(choose-1);
				
				// A disabled step ends the whole menu with false instead of asking again.
				if (	!ChosenSubMenuStep.Usable ) {
					ErrorLog ("Bu Adimdaki Proje Kullanilabilir Degildir !");
					Mnemo.setInfo(99, "BU ADIMIN KULLANIMI\nPARAMETR\u0130K OLARAK KAPATILMI\u015eTIR !");
					return false;
				} 
				
				LogManager.logMethodName('-');
				return true;
			}
		} catch (Exception e) {
			LogManager.logMethodName('*');
			ErrorLog(e);
			Mnemo.setInfo(99, "BiR HATA ALINDI !\nISLEME DEVAM EDiLEMEYECEK !");
			return false;
		}
	}
	
	private boolean doSubMenuStepProcess () {
		
		LogManager.logMethodName('+');
		
		boolean retValue = false;
		
		// Type is the single character taken from column 28; any other value leaves
		// ChosenCashOutflowStep null, so nothing runs and false is returned.
		if( ChosenSubMenuStep.Type.equals("P") ) {
			ChosenCashOutflowStep = new LotteryPayment();
		}else if( ChosenSubMenuStep.Type.equals("N") ) {
			ChosenCashOutflowStep = new CoinCashing();
		}else {
			ErrorLog("Bir Hata Alindi !");
			Mnemo.setInfo(99, "B\u0130R HATA ALINDI.\nL\u00dcTFEN TEKRAR DENEY\u0130N\u0130Z !");
		}

		if(ChosenCashOutflowStep != null) {
			retValue = ChosenCashOutflowStep.mainProcess();
			// Fields of the step are cleared whatever mainProcess returned.
			ChosenCashOutflowStep.clearFields();
		}
		
		LogManager.logMethodName('-');
		
		return retValue;
	}
	
	protected void CheckDefinedLines () {

		try {
			
			LogManager.logMethodName('+');
			
			int i;
			String line;
			
			int index;
			String usable;

			if (DefinedLines.size() > 0) {
				
				ErrorLog("   ---   " + MenuName + " ADIMI - ALT MENU TANIMLARI   ---");
				
				for (i = 0 ; i < DefinedLines.size() ; i++) {
					
					line = DefinedLines.get(i).toString();
					ErrorLog("Tanimlanan Satir : " + line);
					
					// A single hex digit gives 0 to 15, but only 0 to 9 fit the slots. A non-hex
					// character or a line shorter than five characters throws here, outside the
					// inner try, so the outer catch skips every remaining line.
					index = Integer.parseInt(line.substring(4, 5), 16);
					
					if( index >= 0 && index < SUB_MENU_SIZE ) {

						try {

							// Read first, so a line shorter than 46 characters throws before any
							// field of the slot changes; the inner catch logs it and moves to the
							// next line. A later line with the same index overwrites the earlier
							// one.
							usable = line.substring(45, 46);
							
							// columns: 4 index (hex), 6-25 screen text, 26-27 IDC record,
							// 28 type, 29-44 reserve, 45 usable flag
							SubMenuSteps[index].IDCRecord = Integer.parseInt(line.substring(26, 28));
							SubMenuSteps[index].ScreenText = line.substring(6, 26);
							SubMenuSteps[index].Type = line.substring(28, 29);
							SubMenuSteps[index].Reserve = line.substring(29, 45);
							
							// Eğer Tipi N ise usability parametreden alinacak 
							if( SubMenuSteps[index].Type.equals("N") ) {
								SubMenuSteps[index].Usable = CCashingUsable ;
								SubMenuSteps[index].Online  = true		;
							}else {
								// Flag 0 makes the step usable offline and 1 usable online; any
								// other flag disables it. Type N ignores the flag and is always
								// online.
								SubMenuSteps[index].Usable =	usable.equals("0") ||
																usable.equals("1") ;
								SubMenuSteps[index].Online = usable.equals("1") ;
							}
							
							ErrorLog("Menu Ismi : " + SubMenuSteps[index].ScreenText) ;
							ErrorLog("IDC Kaydi : " + SubMenuSteps[index].IDCRecord) ;
							ErrorLog("Tipi      : " + SubMenuSteps[index].Type) ;
							ErrorLog("Aktif mi  : " + ( SubMenuSteps[index].Usable ? "EVET" : "HAYIR")) ;
							if( SubMenuSteps[index].Usable ) {
								ErrorLog("Online mi : " + ( SubMenuSteps[index].Online ? "EVET" : "HAYIR")) ;
								if( SubMenuSteps[index].Type.equals("N") ) {
									ErrorLog("Offline Islem de Yapilacak mi : " + ( CCashingOfflineAllowed ? "EVET" : "HAYIR")) ;
								}
							}
						} catch (Exception e) {
							ErrorLog("Hatali IDC Kaydi Tanimi !");
							ErrorLog(e);
						}
					} else {
						ErrorLog("Hatali Index Tanimi !");
					}
					
					ErrorLog("-----------------------------------------------");
				}

			} else {
				ErrorLog("Tanimlanmis Herhangi Bir MKPC Satiri Bulunmamaktadir !");
				ErrorLog(MenuName + " Adimi Calismayacaktir !");
			}
			
			LogManager.logMethodName('-');
			
		} catch (Exception e) {
			
			LogManager.logMethodName('*');
			ErrorLog(e);
		}
	}
}
