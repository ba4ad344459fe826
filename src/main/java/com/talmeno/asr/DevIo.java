/*
 * Drives the register's peripherals through shared static handles: receipt, journal and slip
 * printing, barcodes, cheques, paper cutting, the cash drawer, coin changer, customer and operator
 * displays, and readers with an attached scale. start() must run first, because every other method
 * uses the handles it builds and the printer's version decides which station bits stay in prin_id.
 * The slip routines share mfptr.state: slpInsert sets it to -1 while waiting and 4 once a slip is
 * in, and slpRemove sets it to 0. Print calls check station() against prin_id before touching the
 * printer.
 */
package com.talmeno.asr;

abstract class DevIo extends Struc {
	static PrnIo prin = null;
	/**
	 * Station bit mask checked by station(); start() sets it from the printer version and the NOP
	 * property.
	 */
	static int
		prin_id = 0x00,		// printer-station(s)
		till_id = 0x10,
		drw_state = 0,
		drw_timer = -1;
	static CdpIo coin;		// coin changer
	static CusIo cdsp, odsp;
	static RdrIo rdr1, rdr2, HoneywellScale;// readers and Honeywell scale
	static Wedge wdge;		// keyboard wedge
	static Device
		mfptr = new Device(""),
		scale = new Device("SCALE");// printer and scale ports
	
// **** ON/OFF
	static void InitPrinter(){
		prin.init();
	}
// **** PRINTER
	static void printToReceipt(int dev,int lfs,String data){
		// Feeds first, then formats the data into sb and writes it with a trailing newline; no
		// station or EOD check is made here.
		prin.lfeed(dev,lfs);
		StringBuffer sb=new StringBuffer(66);
		if(data.length()>0) prin.ldata(dev,data,sb);
		prin.write(sb.append('\n').toString());
	}
	static void tpmPrint(int dev,int lfs,String data){
		if (Struc.tr_eodinprogress){
			System.out.println("EOD in Progress Do not Print");
			return;
		}
		// With a slip active, the bits 1 and 2 are cleared, so dev 6 becomes 4 and only the slip
		// station can print.
		if(tra.slip>0) dev&=~3;
		// Station 2 output goes to the fiscal manager when present and skips the local printer.
		if(dev==2 && fpManager!=null) {fpManager.PrintRecMessage(data,NoJournal); return;}
		if(!station(dev)) return;
		// mfptr.state below 0 means slpInsert returned without a slip, so slip output is dropped.
		if(dev==4 && mfptr.state<0) return;
		prin.lfeed(dev,lfs);
		StringBuffer sb=new StringBuffer(66);
		if(data.length()>0) prin.ldata(dev,data,sb);
		// With the logo flag set, no newline is appended to the formatted line.
		if (Struc.mflogo) prin.write(sb.toString());
		else prin.write(sb.append('\n').toString());
	}
// **** BARCODE LABEL
	static int tpmLabel(int dev,String nbr){
		char type='E';
		int len=nbr.length();
		// The fiscal manager gets the barcode before the station check, so it prints even when
		// this station is not configured.
		if (fpManager != null) {
			fpManager.PrintBarcode(nbr);
		}
		// Returns 7 when the station is not configured, otherwise 0.
		if(!station(dev)) return 7;
		// The type follows the length: 13 gives 'C', 12 gives 'A', 8 gives 'B' when it starts with
		// '0' (expanded by upcSpreadE) or 'D' otherwise, and any other length keeps 'E'.
		if(len==13) type='C';
		if(len==12) type='A';
		if(len==8){
			if(nbr.charAt(0)=='0'){
				type='B';
				nbr=upcSpreadE(nbr);
			}else type='D';
		}
		prin.label(dev,type,nbr);
		return 0;
	}

	static void tpmLabel128(int dev,String nbr){
		char type='E';
		int len=nbr.length();

		if(!station(dev)) return;

		prin.label128(dev,nbr);
	}
	
// **** BARCODE LABEL without number
		static void tpmLabelWithoutNumber(int dev,String nbr){
			// Same length rules as tpmLabel, but unmatched lengths keep 'I' instead of 'E'.
			char type='I';
			int len=nbr.length();
			if (fpManager != null) {
				fpManager.PrintBarcode(nbr);
			}
			if(!station(dev)) return;
			if(len==13) type='C';
			if(len==12) type='A';
			if(len==8){
				if(nbr.charAt(0)=='0'){
					type='B';
					nbr=upcSpreadE(nbr);
				}else type='D';
			}
			if (type=='I')
			{
				nbr = nbr + "";
			}
			prin.labelWithoutNumber(dev,type,nbr);
		}

// **** CHECK LABEL
	static void tpmCheque(int ind,String nbr,long value){
		int dec=tnd[ind].dec;
		if(!station(4)) return;
		// Only the magnitude is printed.
		if(value<0) value=-value;
		String[] dig=new String[6];
		// The amount keeps its decimals and is padded to 10 characters, with spaces turned into
		// '*'.
		String amt=editTxt(editDec(value,dec),10).replace(' ','*');
		while(dec-->0) value/=10;
		long val=value;
		// Fills dig[0..5] with chk_nbr words, lowest digit first; for example 123.45 with dec 2
		// becomes 123, giving the words for 3, 2 and 1 at dig[0..2] and the word for 0 at
		// dig[3..5].
		while(++dec<dig.length){
			dig[dec]=chk_nbr[(int)(val%10)];
			val/=10;
		}
		slpInsert(options[3]);
		if(mfptr.state>0) prin.bold(1);
		// Wide slips print six digit words, narrow ones four; larger amounts only show the info
		// prompt first.
		if(prin.slpColumns>60){
			LinIo slpLine=new LinIo("",1,prin.recColumns==44? 57:54);
			if(value>999999) gui.clearLink(Mnemo.getInfo(2),1);
			slpLine.init(new StringBuilder(" *").append(dig[5]).append(dig[4]).append(dig[3]).append(dig[2]).append(dig[1]).append(dig[0]).toString()).onto(35,tnd[ind].symbol).upto(51,amt).type(4);
			slpLine.init(' ').onto(12,tra.number).type(4);
			slpLine.init(' ').onto(12,chk_line).type(4);
			slpLine.init(' ').onto(12,editNum(ctl.tran,4)).skip().push(editNum(ctl.sto_nbr,4)).push('/').push(editKey(ctl.reg_nbr,3)).push('/').push(editNum(ctl.ckr_nbr,3)).type(4);
			slpLine.init(' ').upto(32,nbr).onto(35,editDate(ctl.date)).upto(40,editTime(ctl.time/100)).type(4);
		}else{
			LinIo slpLine=new LinIo("",1,44);
			if(value>9999) gui.clearLink(Mnemo.getInfo(2),1);
			slpLine.init(new StringBuilder().append(dig[3]).append(dig[2]).append(dig[1]).append(dig[0]).toString()).onto(23,tnd[ind].symbol).upto(40,amt).type(4);
			slpLine.init(tra.number).type(4);
			slpLine.init(chk_line).type(4);
			slpLine.init(' ').push(editNum(ctl.tran,4)).skip().push(editNum(ctl.sto_nbr,4)).push('/').push(editKey(ctl.reg_nbr,3)).push('/').push(editNum(ctl.ckr_nbr,3)).type(4);
			slpLine.init(' ').upto(20,nbr).onto(23,editDate(ctl.date)).upto(40,editTime(ctl.time/100)).type(4);
		}
		if(mfptr.state>0) prin.bold(0);
		slpRemove();
	}

	// **** FORM FEED PAPER CUTTER
	static void cutPaper() {
		// The knife is used only when station bit 2 is set.
		if ((prin_id & 2) == 0)
			return;
		prin.knife(prin_id);
		// Keeps prompting while paperState reports bit 8.
		while ((prin.paperState() & 8) > 0) {
			try {
				gui.clearLink(Mnemo.getInfo(12),1);
			}catch(Exception e) {
				System.out.println(Mnemo.getInfo(12));
				return;
			}
		}
		if (System.getProperty("LOGO", "").length() > 0) prin.center("");
	}
	// **** IN/OUT FEED
	static void slpInsert(int lfs) {
		prin.paperState();
		prin.write("");
		// Stays -1 if the loop returns early, which makes later slip printing skip and makes
		// slpRemove show a message instead of feeding.
		mfptr.state = -1;
		try {
			do {
				if (tr_tra_catalog != 0) {
					// A prompt result above 1 with a key other than 27 abandons the insert.
					if (gui.clearLink(Mnemo.getInfo(80), 5) > 1 && Action.input.key != 27)
						return;
				}else if (tr_tra_void != 0) {
					if (gui.clearLink(Mnemo.getInfo(77),5)>1 && Action.input.key != 27)
						return;
				} else {
					if (EArchive.available())
						return;
					if (gui.clearLink(Mnemo.getInfo(18),5) > 1 && Action.input.key != 27)
						return;
				}
			} while ((prin.slipState() & 1) < 1);
		} catch (Exception e) {
			ErrorLog(e);
		}
		// Only reached with a slip in: state becomes 4, the top-zone byte is sent, then lfs lines
		// are fed.
		prin.select(mfptr.state = 4);
		prin.write("" + (char) prin.slpTopzone);
		prin.lfeed(4, lfs);
	}

	static void slpRemove() {
		try {
			// A form feed is sent only if a slip was really inserted.
			if (mfptr.state > 0) {
				prin.paperState();
				prin.write("\f");
			} else
				gui.display(2, Mnemo.getInfo(23));
			mfptr.state = 0;
			do {
				if (tr_tra_catalog != 0) {
					gui.clearLink(Mnemo.getInfo(79), 1);
				}else if (tr_tra_void != 0) {
					// This return skips the reselection of station 2 below.
					if (gui.clearLink(Mnemo.getInfo(78),5)>1)
						return;
				} else
					gui.clearLink(Mnemo.getInfo(19),1);
			} while ((prin.slipState() & 3) > 0);
		} catch (NullPointerException ee) {
			ErrorLog(ee);
		}
		prin.select(2);
	}

// ****  CASHDRAWER
	static boolean station(int dev){
		// True when dev shares any bit with prin_id, so station(3) holds if either bit 1 or 2 is
		// set.
		if( (prin_id & dev)>0 ) return true;
		return false;
	}
	static void alert(){
		if(!wdge.kbdTone()) System.out.print('\007');
	}
	static boolean drwOpened(){
		if(fpManager!=null){
			return fpManager.getDrawerOpened();
		}
		// Bit 0x10 of till_id, the default value, makes the drawer always count as open.
		if((till_id & 0x10)>0) return true;
		if(prin.tillState()<1) return true;
		return false;
	}

	static void drwPulse(int nbr){
		// In mode 4 the drawer never opens; in other nonzero modes it needs till bit 2.
		if(ctl.mode>0){
			if(ctl.mode==4) return;
			if((till_id & 2) == 0) return;
		}
		if(fpManager!=null){
			if(!VM.isThisVMProcess())       fpManager.OpenCashDrawer(nbr-1);
			// A count of 0 or less is recorded as 3.
			drw_state= nbr>0 ? nbr : 3;
			return;
		}
		drw_state= nbr>0 ? nbr : 3;
		if((till_id & 0x10)>0) return;
		prin.paperState();
		// With nbr below 1 both pulse 1 and pulse 0 are sent; nbr 2 sends only pulse 1.
		if(nbr<1) prin.pulse(nbr=1);
		prin.pulse(--nbr);
	}
	static void drwCheck(int ticks) {
		// Once a pulsed drawer is seen open, the prompt is shown and both state and timer reset.
		if (drw_state > 0) {
			if (drwOpened()) {
				drw_timer = ticks;
				if (fpManager != null) {
					gui.clearLink(Mnemo.getInfo(10),16);
				} else
					gui.clearLink(Mnemo.getInfo(10),(till_id&0x11) > 0 ? 17 : 16);
				drw_state = 0;
				drw_timer = -1;
			}
		}
		// A negative adv_rec clears both customer displays once.
		if(mon.adv_rec<0){
			cdsp.clear();
			fpManager.DisplayCustomerMessage("1", "");
			fpManager.DisplayCustomerMessage("2", "");
			mon.adv_rec=0;
		}
		if(!station(1)) return;
		while((prin.paperState() & 4) >0){
			gui.clearLink(Mnemo.getInfo(11),1);
		}
	}
	static boolean drwWatch(int ticks){
		// Returns true only when a watched drawer has closed; with ticks 5, every fifth call on an
		// open drawer sounds the alert.
		if(drw_timer<0) return false;
		if(!drwOpened()) return true;
		if(drw_timer==0) return false;
		if(--drw_timer<1) {
			drw_timer=ticks;
			alert();
		}
		return false;

	}

// ****  COIN CHANGER
	static void cdpPulse(long val){
		// Only the remainder below 1000 is dispensed, so 2000 sends nothing and negative values
		// are ignored.
		val %=1000;
		if(val<1) return;
		String dat=leftFill(editDec(val,2),4,'0');
		if(coin.pulse(dat)<0)
			gui.clearLink(Mnemo.getInfo(41),1);
	}

// ****  CUSTOMER DISPLAY
	static void cusDisplay(int line,String txt){
		// Replaces a fixed set of characters with the ASCII letters below before writing, one
		// position at a time.
		txt=reverse_tr_cusdisplay(txt);
		cdsp.write(line,txt);

	}

	public static String reverse_tr_cusdisplay(String str) {
		String c1="";
		if (str==null)
			return str;
		for(int i=0;i<str.length();i++){
			c1="";
			if ((str.charAt(i)=='\u015e')||(str.charAt(i)=='\u00cc') ){
				c1="S";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}
			if ((str.charAt(i)=='\u011e')||(str.charAt(i)=='\u00f0')||(str.charAt(i)=='\u00aa')||(str.charAt(i)=='\u00d0')){
				c1="G";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}
			if ((str.charAt(i)=='\u0130')||(str.charAt(i)=='\u00ff')||(str.charAt(i)=='\u00a6')||(str.charAt(i)=='\u0178')){
				c1="I";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}
			if ((str.charAt(i)=='\u00dc')||(str.charAt(i)=='\u2584')||(str.charAt(i)=='\u00dc') ) {
				c1="U";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}
			if ((str.charAt(i)=='\u00d6')||(str.charAt(i)=='\u00cd')||(str.charAt(i)=='\u00d6')){
				c1="O";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}

			if ((str.charAt(i)=='\u00c7')||(str.charAt(i)=='\u00c3')||(str.charAt(i)=='\u00c7')){
				c1="C";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}

			if ((str.charAt(i)=='\u00fc')||(str.charAt(i)=='\u00b3')){
				c1="u";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}
			if ((str.charAt(i)=='\u00e7')||(str.charAt(i)=='\u00fe')){
				c1="c";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}
			if ((str.charAt(i)=='\u00f6')||(str.charAt(i)=='\u00f7')){
				c1="o";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}
			if ((str.charAt(i)=='\u011f')||(str.charAt(i)=='\u00ad')){
				c1="g";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}
			if ((str.charAt(i)=='\u015f')||(str.charAt(i)=='\u25a0')){
				c1="s";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}

			if ((str.charAt(i)=='\u0131')||(str.charAt(i)=='\u00b2')){
				c1="i";
				str=str.substring(0,i)+c1+str.substring(i+1);
			}
		}
		return str;
	}
// ****  OPERATOR DISPLAY
	static void oplDisplay(int line,String txt){
		// Text is brought to the 20-column width through rightFill.
		if(txt.length()!=20) txt=rightFill(txt,20,' ');
		if(odsp!=null) odsp.write(line,txt);
	}
	static void oplSignal(int lamp,int mode){
		if(odsp!=null) odsp.blink(lamp,mode);
	}

	// ****  CONFIG
	static boolean hasKeylock() {
		return wdge.keyLock();
	}

	// **** Honeywell Scale Port
		public static int checkHoneywellScale(){
			String method="checkHoneywellScale";
			try{
				LogMethodNameOnStart(method);
				Device controlDev=new Device("SCALE");
				// A configured SCALE port wins and leaves the reader unused (-2); -1 means not
				// connected, -3 an exception, 0 success.
				if (controlDev.name != null){
					return -2;
				}
				HoneywellScale= new RdrIo(HoneywellScaleName);
				if (!HoneywellScaleConnected) return -1;
				scale=HoneywellScale.dev2;
				scale.version=7874;
				ErrorLog("Honeywell Terazi Cihazi Icin Degiskenler Guncellendi...");
				return 0;
			}catch(Exception e){
				LogMethodNameOnException(method);ErrorLog(e);
				return -3;
			}
		}
		
	// ****  PROGRAM
	static void start(){
			// Runs before the readers are built so RdrIo.scale already holds the chosen scale
			// port.
			checkHoneywellScale();
			RdrIo.scale = scale;
			wdge= new Wedge();
			odsp= new CusIo(0);
			cdsp= new CusIo(1);
			rdr1= new RdrIo(1);
			rdr2= new RdrIo(2);
			wdge.init();
			paro= new Paro();
			coin= new CdpIo(1);
			prin= new PrnIo(mfptr);
			if(prin.port!=null){
				// Bits 4 and 1 are then removed by printer version, and bits named in the hex NOP
				// property are always removed, so NOP=2 disables station 2.
				prin_id = 207;
				if(mfptr.version>=7190) prin_id&=~4;
				if(mfptr.version!=7162) prin_id&=~1;
				till_id = options[17];
			}
			prin_id &= ~Integer.parseInt(System.getProperty("NOP", "0"), 16);
		}
	
	static int startx(){
		// Rebuilds only the parallel port, coin changer and printer, with the same station rules
		// as start().
		paro= new Paro();
		coin= new CdpIo(1);
		prin= new PrnIo(mfptr);
		if(prin.port!=null){
			prin_id = 207;
			if(mfptr.version>=7190) prin_id&=~4;
			if(mfptr.version!=7162) prin_id&=~1;
			till_id = options[17];
		}
		prin_id &= ~Integer.parseInt(System.getProperty("NOP", "0"), 16);
		return 0;
	}
	
	static void stop() {
		if (prin != null)prin.stop();
		coin.stop();
		rdr1.stop();
		rdr2.stop();
		// The connected flag is cleared before the reader is stopped.
		if (HoneywellScaleConnected){
			ErrorLog("Honeywell Cihazi Durduruldu...");
			HoneywellScaleConnected=false;
			HoneywellScale.stop();
		}
		cdsp.stop();
		odsp.stop();
		wdge.stop();
	}
	static void setEnabled(boolean state){
		// Enabling is refused while RdrIo.setEnabled is false; disabling always proceeds.
		if(state && !RdrIo.setEnabled) return;
		if(rdr1!=null) rdr1.setEnabled(state);
		if(rdr2!=null) rdr2.setEnabled(state);
		wdge.setEnabled(state);
	}
}
