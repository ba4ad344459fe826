/*
 * Drives the journal file lJRN: it scrolls the journal window on the panel, appends records and
 * redraws the tail, and reprints stored transactions as slip or receipt copies. In the journal,
 * records whose scanned first character is blank are body lines. Non-blank records carry a
 * transaction number and bound each block of body lines. write stores an lINV record next to each
 * journal record, pairing the record number with an amount, and second_cpy later looks those pairs
 * up by record number to print page totals. Shared state such as lJRN.recno, tra and ctl is read
 * and changed in place, so call order matters.
 */
package com.talmeno.asr;

abstract class ElJrn extends Basis {
	/**
	 * Scrolls the journal window by one record: up (down false) shows the record just above the
	 * window, down shows recno+1. Returns 0 when it moved or was already at the edge, and 1 when
	 * the number read from the record above differs from ctl.ckr_nbr.
	 */
	static int roll(boolean down) {
		int ckr = ctl.ckr_nbr;
		int block = panel.journal.rows;
		if (!down) {
			// Nothing earlier fits above the first full window; e.g. with 8 rows and recno 8 it
			// returns 0 without moving.
			if (lJRN.recno <= block)
				return 0;
			// recno is the last visible record, so recno minus the row count is the one just above
			// the window.
			lJRN.read(lJRN.recno - block);
			if (lJRN.scan() > ' ') {
				if ((input.lck & 4) == 0) {
					// Three digits after skipping 14 positions; ckr stays ctl.ckr_nbr for
					// blank-prefixed records or when bit 4 of input.lck is set, so the check then
					// passes.
					ckr = lJRN.skip(14).scanNum(3);
				}
			}
			if (ckr != ctl.ckr_nbr)
				return 1;
			// Two decrements plus the shared increment below leave recno one below its value after
			// the read, moving the window up one record.
			--lJRN.recno;
			--lJRN.recno;
		}
		else if (lJRN.read(lJRN.recno + 1) < 1)
			return 0;
		++lJRN.recno;
		panel.dspJournal(lJRN.pb, down);
		return 0;
	}
	/**
	 * Appends data as a journal record, syncs it, and redraws at most the last screenful: recno is
	 * raised to size minus rows when behind, each following record is shown until a read fails,
	 * and the final decrement undoes that failed step. Example: size 50, 8 rows, recno 10 start
	 * redrawing at record 43.
	 */
	static void write(String data) {
		lJRN.init(data).skip(lJRN.dataLen());
			lJRN.write();
		lJRN.sync();
		int top = lJRN.getSize() - panel.journal.rows;
		if (lJRN.recno < top)
		    lJRN.recno = top;
        while (lJRN.read(++lJRN.recno) > 0)
           	panel.dspJournal(lJRN.pb, true);
        --lJRN.recno;
		// Pairs the journal record number (field ending at 4) with an amount (field ending at 14),
		// which second_cpy parses back with substring(0,4) and substring(4). The amount is tra.amt
		// less itm.amt only when tra.bal already equals that difference: amt 1000, item 200, bal
		// 800 stores 800, but bal 1000 stores 1000.
		lINV.init((char)' ').upto(4, String.valueOf(lJRN.recno)).upto(14, (itm == null || tra.bal != tra.amt - itm.amt) ? String.valueOf(tra.amt) : String.valueOf(tra.amt - itm.amt));
		lINV.write();
	}
	/**
	 * Returns null for null input; otherwise replaces each of six specific code points with a
	 * one-character substitute. Every substitute has length one, so indexes stay aligned during
	 * the scan. No substitute is itself one of the six values, so a character is replaced at most
	 * once. Example: code point 304 at index 2 becomes 'i' at index 2, length unchanged.
	 */
	public static String  reverse_tr_jrn(String data)
	{
			if(data!=null)
			{
				String s = "";
				int i = 0;
				for (i = 0; i < data.length(); i++) {
					s = "";
					if ((char) data.charAt(i) == (char) 350)
					{
						s = "\u00cc";
						data = new String(data.substring(0, i) + s
								+ data.substring(i + 1));
					}

					if ((char) data.charAt(i) == (char) 286)
					{
						s = "\u00aa";
						data = new String(data.substring(0, i) + s
								+ data.substring(i + 1));
					}

					if ((char) data.charAt(i) == (char) 304)
					{
						s = "i";
						data = new String(data.substring(0, i) + s
								+ data.substring(i + 1));
					}

					if ((char) data.charAt(i) == (char) 287)
					{
						s = "\u00ad";
						data = new String(data.substring(0, i) + s
								+ data.substring(i + 1));
					}
					if ((char) data.charAt(i) == (char) 351)
					{
						s = "\u25a0";
						data = new String(data.substring(0, i) + s
								+ data.substring(i + 1));
					}
					if ((char) data.charAt(i) == (char) 305)
					{
						s = "\u00b2";
						data = new String(data.substring(0, i) + s
								+ data.substring(i + 1));
					}
				}
		}
		return data;
	}
	/**
	 * Reprints transaction nbr on station sel (above 2 means slip), returning 0 once handled and 7
	 * when the transaction or its slip definition is not found. It scans backward for the last
	 * non-blank record with that number (the trailer), steps back to the previous non-blank
	 * record, and prints the body lines in between with the customer block, logo, page breaks and
	 * totals. With fpManager present it only prompts until the fiscal status reads 0.
	 */
	static int second_cpy(int sel, int nbr, int cpy) {
		int line = 0, page = 1, iPrintedLine = 0;
		int ind = 0 ;
		int rec;
		int tmp_catalog = 0;
		int tmp_void = 0;
		String trailer;
		String yaz;
		
		String nar = new String(trrl.nar);
		int nac;
		
		// tblWrite runs only for slip transactions; the catalog and void flags are saved around it
		// so their values survive the call.
		if(tra.slip != 0)
		{
			tmp_catalog = tr_tra_catalog;
			tmp_void = tr_tra_void;
			tblWrite();
			tr_tra_catalog = tmp_catalog;
			tr_tra_void = tmp_void;
		}
		rec = lJRN.getSize();
		int tran;
		while (rec >= 1) {
			lJRN.read(rec--);
			{
				// Only non-blank records carry the 4-digit transaction number and, after skipping
				// 34 positions, a 2-digit slip code.
				if (lJRN.scan() == ' ') 	continue;
				tran = lJRN.scanNum(4);
				int code = lJRN.skip(34).scanNum(2);
				if (tran == nbr) {
					if ((code = slpFind(code)) < 0)
						return 7;
					trailer = lJRN.pb;
					// Walk back to the previous non-blank record (or 0), so the print loop below,
					// reading rec+1 onward, starts at this transaction's first body line.
					for (; rec > 0; rec--) {
						lJRN.read(rec);
						if (lJRN.scan() > ' ')
							break;
					}
					if (fpManager != null)
					{
						// Re-shows the prompt chosen by the catalog, receipt-printed and void
						// flags until GetStatusFCU(2) returns 0; no copy is printed in this mode.
						do
						{
							if(tr_tra_catalog != 0)
							{
								gui.clearLink(Mnemo.getInfo(79), 1);
							}
							else if(SlipStationDefines.AnyReceiptPrinted() == false)
							{
								if(tr_tra_void != 0)
								{
									gui.clearLink(Mnemo.getInfo(78), 5);
								}
								else
								{
									gui.clearLink(Mnemo.getInfo(19), 1);
								}
							}
						}while (fpManager.GetStatusFCU(2) != 0);
						return 0;
					}
					if (sel > 2) {
						oplLine.init(Mnemo.getText(45))
								.onto(12, editInt(page)).show(2);
						DevIo.slpInsert(line = Integer.parseInt(nar) - 1);
						if (slp[code].logo == 'L')
							for (ind = 0; ind < 16; ind++)
								if (head_txt[ind] != null) {
									++line;
									prtLine.init(head_txt[ind]).type(sel);
									++iPrintedLine;
								}
					}
					// At most one cashier line prints, since options[18] can equal only one index
					// in 10..15.
					if (slp[code].code < 8) {
						for (ind = 10; ind < 16; ind++)
							if (options[18] == ind) {
								lCTL.read(ctl.ckr, -1);
								++line;
								prtLine.init(lCTL.text).type(sel);
								++iPrintedLine;
							}
					}
					// A '*' in the trailer's first column means this block was printed before, so
					// copies (cpy > 0) get the copy caption and the optional cpy_line.
					if (cpy > 0 && trailer.charAt(0) == '*') {
						++line;	++iPrintedLine;
						prtLine.init(Mnemo.getInfo(22)).type(sel);
						if (cpy_line != null) {
							++line;
							++iPrintedLine;
							prtLine.init(cpy_line).type(sel);
						}
						prtLine.init(' ').type(sel);
					}
					// Customer lines start at column nac, capped at 20; non-numeric text logs the
					// error and falls back to 20. Example: "35" gives 20, "12" gives 12.
					yaz = new String(trrl.nac);
					try {
						nac = Integer.parseInt(yaz);
						if (nac > 20) {
							nac = 20;
						}
					} catch (Exception e) {
						ErrorLog(e);
						nac = 20;
					}
					prtLine.init(' ')
							.onto(nac, customerInformation.taxNumber)
							.type(sel);
					++iPrintedLine;
					prtLine.init(' ').onto(nac, customerInformation.tax)
							.type(sel);
					++iPrintedLine;
					if(tr_tra_catalog != 0){
						prtLine.init(' ').onto(nac, "SAYIN: "+customerInformation.name_1)
								.type(sel);}
					else{
						prtLine.init(' ').onto(nac, customerInformation.name_1)
								.type(sel);
						++iPrintedLine;
					}
					prtLine.init(' ').onto(nac, customerInformation.name_2)
									    .type(sel);
					++iPrintedLine;
					prtLine.init(' ').onto(nac, customerInformation.name_3)
								        .type(sel);
					++iPrintedLine;
					prtLine.init(' ').onto(nac, customerInformation.name_4)
									    .type(sel);
					++iPrintedLine;
						
					prtLine.init(' ').onto(nac, customerInformation.address_1).type(sel);
					++iPrintedLine;
					// Extra address lines print only when non-empty, while the name lines and
					// first address line always print, even blank.
					if (!customerInformation.address_2.equals("")) {
						prtLine.init(' ').onto(nac,	customerInformation.address_2).type(sel);
						++iPrintedLine;
					}
					if (!customerInformation.address_3.equals("")) {
						prtLine.init(' ').onto(nac,	customerInformation.address_3).type(sel);
						++iPrintedLine;
					}
					if (!customerInformation.address_4.equals("")) {
						prtLine.init(' ').onto(nac,	customerInformation.address_4).type(sel);
						++iPrintedLine;
					}
					if (!customerInformation.address_5.equals("")) {
						prtLine.init(' ').onto(nac,	customerInformation.address_5).type(sel);
						++iPrintedLine;
					}
					prtLine.init(' ').type(sel);
					++iPrintedLine;
					
					// For catalog documents a non-empty category text overrides the slip logo flag
					// with its character at index 22, so that text needs at least 23 characters.
					char slp_logo = slp[code].logo;
					if(tr_tra_catalog != 0 && !tr_ct[16].szTRCTG.equals(""))
					{
						slp_logo = tr_ct[16].szTRCTG.charAt(22);
					}				    
					if (slp_logo == 'L') {
						for (ind = 0; ind < 16; ind++) {
							if (head_txt[ind] != null) {
								++line;
								prtLine.init(head_txt[ind]).type(sel);
							}
						}
					}
					long lAmount = 0;
					// The first non-blank record ends the loop, but its own text still prints at
					// the loop's end and stays in lJRN.pb for the marking step.
					while (trailer != null) {
						int state = DevIo.mfptr.state;
						int slip = tra.slip;
						lJRN.read(++rec);
						if (lJRN.scan() != ' ') {
							trailer = null;
						} else if (sel > 2 && line > slp[code].end-2) {
							
							// Page break once line passes the slip's end minus 2; the subtotal is
							// the lINV amount stored for this record number, with the last match
							// winning and 0 when none match.
							long		lnAktarilanTutar = 0;
							for (int k = 1; k <= (lINV.getSize()); k++) {
								lINV.read(k);
								if(Integer.parseInt(lINV.pb.substring(0, 4).trim()) == rec)
								{
									lnAktarilanTutar = Long.parseLong(lINV.pb.substring(4).trim());
								}
							}
							prtLine.init(' ').type(sel);
							prtLine.init(oplLine.toString().trim()+"  ARA TOP. :")
							.upto(40, editMoney(0, lnAktarilanTutar)).type(sel);
							
							// The page number is bumped before the old page closes with the
							// trailer text, so the caption shown after reinsertion already carries
							// the new number.
							oplLine.onto(12, editInt(++page));
							prtLine.init(trailer.substring(1)).type(sel);
							DevIo.slpRemove();
							oplLine.show(2);
							DevIo.slpInsert(line = Integer.parseInt(nar) - 1);
							prtLine.init(' ').type(4);
							prtLine.init(' ').type(4);
							prtLine.init(' ').type(4);
							
							prtLine.init(' ')
							.onto(nac, customerInformation.taxNumber)
							.type(sel);
							++iPrintedLine;
							prtLine.init(' ').onto(nac, customerInformation.tax)
							.type(sel);
							++iPrintedLine;
							if(tr_tra_catalog != 0){
								prtLine.init(' ').onto(nac, "SAYIN: "+customerInformation.name_1)
								.type(sel);}
							else{
								prtLine.init(' ').onto(nac, customerInformation.name_1)
								.type(sel);
							}
							prtLine.init(' ').onto(nac, customerInformation.name_2)
							.type(sel);
							++iPrintedLine;
							prtLine.init(' ').onto(nac, customerInformation.name_3)
							.type(sel);
							++iPrintedLine;
							prtLine.init(' ').onto(nac, customerInformation.name_4)
							.type(sel);
							++iPrintedLine;
								
							prtLine.init(' ').onto(nac, customerInformation.address_1).type(sel);
							++iPrintedLine;
							if (!customerInformation.address_2.equals("")) {
								prtLine.init(' ').onto(nac,	customerInformation.address_2).type(sel);
								++iPrintedLine;
							}
							if (!customerInformation.address_3.equals("")) {
								prtLine.init(' ').onto(nac,	customerInformation.address_3).type(sel);
								++iPrintedLine;
							}
							if (!customerInformation.address_4.equals("")) {
								prtLine.init(' ').onto(nac,	customerInformation.address_4).type(sel);
								++iPrintedLine;
							}
							if (!customerInformation.address_5.equals("")) {
								prtLine.init(' ').onto(nac,	customerInformation.address_5).type(sel);
								++iPrintedLine;
							}
							
							prtLine.init(' ').onto(nac, customerInformation.tax).type(sel);
							++iPrintedLine;
							prtLine.init(' ').onto(nac, customerInformation.taxNumber).type(sel);
							++iPrintedLine;
							prtLine.init(' ').type(sel);
							++iPrintedLine;
							char slp_logo_backup = slp[code].logo;
							if(tr_tra_catalog != 0 && !tr_ct[16].szTRCTG.equals(""))
							{
								slp_logo_backup = tr_ct[16].szTRCTG.charAt(22);
							}				    
							if (slp_logo_backup == 'L') {
								for (ind = 0; ind < 16; ind++) {
									if (head_txt[ind] != null) {
										++line;
										prtLine.init(head_txt[ind]).type(sel);
									}
								}
							}
							
							// The carried-forward total repeats the same lookup; line += 2 counts
							// the blank and total lines.
							lnAktarilanTutar = 0;
							for (int k = 1; k <= (lINV.getSize()); k++) {
								lINV.read(k);
								if(Integer.parseInt(lINV.pb.substring(0, 4).trim()) == rec)
								{
									lnAktarilanTutar = Long.parseLong(lINV.pb.substring(4).trim());
								}
							}
							prtLine.init(' ').type(sel);
							prtLine.init(oplLine.toString().trim()+"  AKT. TOP. :")
							.upto(40, editMoney(0, lnAktarilanTutar)).type(sel);
							line += 2;
							
							prtLine.init(' ').type(sel);
						}
						++line;								++iPrintedLine;
						prtLine.init(lJRN.pb.substring(1)).type(sel);
					}
					// Marks the trailer with '*' so later reprints come out as copies; when the
					// printer state is negative the block stays unmarked.
					if (lJRN.pb.charAt(0) != '*'
							&& DevIo.mfptr.state >= 0 ) {
						lJRN.onto(0, '*');
						lJRN.rewrite(rec, 0);
						lJRN.sync();
					}
					String  barkod;
					 // Store (4), register (3), ctl.tran-1 (4) and date (6); the reference line
					 // prints only when neither the catalog nor the void flag is set.
					 barkod = editNum(ctl.sto_nbr,4) + editKey(ctl.reg_nbr, 3) + editNum(ctl.tran-1, 4) + editNum(ctl.date,6);
					if(tr_tra_catalog != 0 || tr_tra_void !=0)
					{
					}
					else
					{
						prtLine.init(' ').type(sel);
						prtLine.init(' ').push("IADE REFERANS NO: " + barkod).type(sel);
					}
						FHeader fh = new FHeader();
						fh.read();
						String printer_line = FmtIo.center(new String(FHeader.SerialNumber).trim(),38,' ');
						prtLine.init(' ').type(sel);
						prtLine.init(printer_line).type(sel);
						// lINV is closed and reopened under the register's file name after each
						// copy.
						lINV.close();
						lINV.open("data", ("S_INV" + REG + ".DAT"), 2);
						if (sel > 2) {
							DevIo.slpRemove();
						} else if (cpy >0) {
							GdRegis.hdr_print();
						}
					return 0;
				}
			}
		}
		return 7;
	}
	
	/**
	 * Prints an informational e-invoice document. It opens the document on fpManager with the
	 * customer tax number and a reference built like second_cpy's but from ctl.tran itself, then
	 * prints fixed captions. It then copies the body lines of transaction nbr-1. It returns 0
	 * whether or not that transaction is found.
	 */
	static int eFat_cpy(int sel, int nbr, int cpy) {
		tra.slip = 0;
		fiscal_head = 1;
		
		String barkod = editNum(ctl.sto_nbr,4) + editKey(ctl.reg_nbr, 3) + editNum(ctl.tran, 4) + editNum(ctl.date,6);

		fpManager.BeginFiscalEInvoice(customerInformation.taxNumber, barkod, "", "", false, true, 0, 0, false, "");
		prtLine.init("").type(2);
		prtLine.init(Str.editTRPrinterTxt(">*MALİ DEĞERİ YOKTUR*")).type(2);		
		prtLine.init("").type(2);
		prtLine.init(">      E-FATURA").type(2);
		prtLine.init(">   BİLGİ BELGESİ").type(2);
		prtLine.init("").book(3);
		prtLine.init(Str.editTRPrinterTxt("     MüKELLEF VERGİ NO: ") +customerInformation.taxNumber).type(2);
		prtLine.init("").book(3);
		prtLine.init("        BU SATIŞ " + barkod).type(2);
		prtLine.init("    REFERANS NUMARASI İLE YAPILMIŞTIR.").type(2);
		prtLine.init("").type(2);
		
		int line = 0, page = 1, iPrintedLine = 0;
		int rec;
		int tran;
		int tmp_catalog = 0;
		int tmp_void = 0;
			
		String nar = new String(trrl.nar);
		
		rec = lJRN.getSize();
		
		while (rec >= 1) {
			lJRN.read(rec--);
			{
				if (lJRN.scan() == ' ') 	continue;
				tran = lJRN.scanNum(4);
				// read(++rec) first re-reads this header, which is not printed because it is not
				// blank-prefixed; later non-blank records are skipped too, and the loop ends at an
				// all-blank record or end of file.
				if (tran == nbr-1)
				{
					while (lJRN.read(++rec)>0)
					{
						if(lJRN.pb.trim().equals("")) break;
						if (lJRN.scan() == ' ') {
							++line;
							++iPrintedLine;
							// Lines containing "#####" are left off the printout, though still
							// counted.
							if(lJRN.pb.trim().indexOf("#####")<0)
								prtLine.init(lJRN.pb.substring(1)).type(sel);
						}
					}
					
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * Prints iht_line, then every journal record after tra.jrn to end of file, with the first
	 * column dropped. On the slip it inserts at lfs-1 and ejects afterwards; otherwise it calls
	 * tpmPrint with lfs-1 and empty text first.
	 */
	static void print_tnd(int sel, int lfs) {
		if (sel > 2) {
			lfs--;
			DevIo.slpInsert(lfs);
		}
		else
			DevIo.tpmPrint(sel, --lfs, "");
		prtLine.init(iht_line).type(sel);
		int rec = tra.jrn;
		while (lJRN.read(++rec) > 0)
			prtLine.init(lJRN.pb.substring(1)).type(sel);
		if (sel > 2)
			DevIo.slpRemove();
	}
	/**
	 * Only runs for a positive tra.tslp, printing on station 4 and then reporting slip status with
	 * the same value.
	 */
	static void tender_cpy() {
		if (tra.tslp > 0) {
			print_tnd(4, tra.tslp);
			slpStatus(2, tra.tslp);
		}
	}
	/**
	 * Prints a form file for each tender with sales, on station 4 when bit 4 of options[2] is set
	 * and otherwise on station 2. Nothing prints if that station is unavailable, and index 0 is
	 * skipped by the pre-increment.
	 */
	static void tender_bof() {
		int dev = (options[2] & 4) > 0 ? 4 : 2, ind = 0, rec;
		if (!DevIo.station(dev))
			return;
		while (++ind < tnd.length) {
			// A tender is skipped for flag bit 16, no register record, or a zero first sales
			// total; lBOF is closed on every path so each tender starts from a closed file.
			if ((tnd[ind].flag & 16) > 0 || (rec = reg.findTnd(ind, 1)) < 1
					|| reg.sales[rec - 1][0].total == 0) {
				lBOF.close();
				continue;
			}
			lBOF.open(null, ("FORM_T" + editNum(ind, 2) + ".TMP"), 0);
			// When the open leaves lBOF.file null, this tender prints nothing.
			if (lBOF.file != null) {
				lREG.read(rec, -1);
				// Bit 32 of the register flags asks for two passes; the loop update forces dev to
				// 2, so a second copy always goes to station 2.
				int nbr = (lREG.tflg & 32) > 0 ? 2 : 1;
				for (; nbr -- > 0; dev = 2) {
					panel.display(2, center(tnd[ind].text, 20, '*'));
					if (dev > 2)
						DevIo.slpInsert(0);
					prtLine.init(' ').type(dev);
					for (rec = 0; lBOF.read(++rec) > 0;)
						prtLine.init(lBOF.pb).type(dev);
					if (dev > 2)
						DevIo.slpRemove();
					else
						GdRegis.hdr_print();
				}
			}
			lBOF.close();
		}
	}
}
