package com.talmeno.asr;

/**
 * The register's data files and the totals tables of the running transaction.
 * Files (REG is Confg.REG; data/ is below the register folder):
 *   lCTL data/S_CTL<REG>.DAT cashiers (LocalCTL), lSLM data/S_SLM<REG>.DAT sales persons (LocalCTL),
 *   lREG data/S_REG<REG>.DAT register totals (LocalREG), lLAN data/S_LAN<REG>.DAT (LocalLAN),
 *   lACT data/S_ACT<REG>.DAT, lDPT data/S_DPT<REG>.DAT (LocalACT), lPOT data/S_POT<REG>.DAT,
 *   lPOS GdCmos.POS, lIDC data/S_IDC<REG>.DAT, lDDQ data/S_DDQ<REG>.DAT (80),
 *   lTRA data/S_TRA<REG>.DAT (80), lINV data/S_INV<REG>.DAT (16), lJRN data/S_JRN<REG>.DAT (44),
 *   lPLU inq/S_HSHPLU.DAT items (key 16, 80), lCLU inq/S_HSHCLU.DAT customers (key 16, 80),
 *   lSLU S_PLUSLU.DAT (key 4, 40), lPWD S_PLUPWD.DAT (key 2, 4), lRCD S_PLURCD.DAT (key 8, 50),
 *   lRLU/lCIN/lCGR S_PLURLU.DAT, S_PLUCIN.DAT, S_PLUCGR.DAT (key 16, 40; lCIN, lCGR are reopened
 *   from spc/), lSIN P_REGSIN.DAT (key 7, 90), lBOX P_REGBOX.DAT (82), lBOF (forms, opened by
 *   ElJrn), lFile data/S_FIL<REG>.DAT (82).
 */
abstract class Table extends Struc
{
	static LocalCTL lCTL, lSLM;
	static LocalREG lREG;
	static LocalLAN lLAN;
	static LocalACT lACT, lDPT;
	static LocalPOT lPOT;
	static LocalPOS lPOS = new LocalPOS("POS");
	static LocalSIN lSIN;
	static HshIo lPLU, lCLU;
	static BinIo lSLU, lPWD, lRCD, lRLU, lCIN, lCGR;
	static SeqIo lIDC, lDDQ;
	static NcrIo lJRN;
	static DatIo lTRA, lINV, lBOX, lBOF, lFile;
	static ClsIo rCLS = new ClsIo("CLS");
	static DatIo rMNT = new DatIo("MNT", 0, 80);

	static TableReg reg;
	static TableSls act, dpt, slm;
	static TableMmt[] mmt = new TableMmt[S_MMT];
	static TableRbt[] rbt = new TableRbt[S_RBT];


	/** (re)opens every local file and loads the totals tables from them (GdCmos.POS is open from the start) */
	static void tblInit()
	{
		// made here, not when Table loads: Struc's initializers load Table before Struc.vat exists
		if (rbt[0] == null) {
			for (int ind = 0; ind < rbt.length; ind++) rbt[ind] = new TableRbt();
			for (int ind = 0; ind < mmt.length; ind++) mmt[ind] = new TableMmt();
		}
		DatIo[] old = {lCTL, lSLM, lREG, lLAN, lACT, lDPT, lPOT, lPOS, lSIN, lPLU, lCLU, lSLU, lPWD,
				lRCD, lRLU, lCIN, lCGR, lIDC, lDDQ, lJRN, lTRA, lINV, lBOX, lBOF, lFile};
		for (DatIo io : old) if (io != null) io.close();
		lCTL = new LocalCTL("CTL");
		lSLM = new LocalCTL("SLM", 1);
		lREG = new LocalREG("REG", 1);
		lLAN = new LocalLAN("LAN", 8);
		lACT = new LocalACT("ACT", 1);
		lDPT = new LocalACT("DPT", 1);
		lPOT = new LocalPOT("POT", 8, new Total());
		lPOS = new LocalPOS("POS");
		lSIN = new LocalSIN("SIN", 7, 90);
		lPLU = new HshIo("PLU", 16, 80);
		lCLU = new HshIo("CLU", 16, 80);
		lSLU = new BinIo("SLU", 4, 40);
		lPWD = new BinIo("PWD", 2, 4);
		lRCD = new BinIo("RCD", 8, 50);
		lRLU = new BinIo("RLU", 16, 40);
		lCIN = new BinIo("CIN", 16, 40);
		lCGR = new BinIo("CGR", 16, 40);
		lIDC = new SeqIo("IDC", 0, 80);
		lDDQ = new SeqIo("DDQ", 0, 80);
		lJRN = new NcrIo("data", "JRN", 0, 44, "DAT");
		lTRA = new DatIo("TRA", 0, 80);
		lTRA.open("data", "S_TRA" + REG + ".DAT", 1);
		lINV = new DatIo("INV", 0, 16);
		lINV.open("data", "S_INV" + REG + ".DAT", 1);
		lBOX = new DatIo("BOX", 4, 82);
		lBOX.open(null, "P_REGBOX.DAT", 0);
		lBOF = new DatIo("BOF", 0, 44);
		lFile = new DatIo("FIL", 0, 82);
		lFile.open("data", "S_FIL" + REG + ".DAT", 1);
		reg = new TableReg(lREG);
		act = new TableSls(lACT);
		dpt = new TableSls(lDPT);
		slm = new TableSls(lSLM);
		// VAT rate ind and tender ind take text and rate from their register lines 070(ind+1) and
		// (10+ind)01; a tender without a line stays out of use (unit 0), amounts have 2 decimals
		for (int ind = 0; ind < vat.length; ind++)
			if (lREG.read(reg.find(7, ind + 1), -1) > 0) {vat[ind].text = lREG.text; vat[ind].rate = lREG.rate;}
		for (int ind = 0; ind < tnd.length; ind++)
			if (lREG.read(reg.findTnd(ind, 1), -1) > 0) {
				TndMedia t = tnd[ind];
				t.text = lREG.text; t.rate = lREG.rate; t.unit = 1; t.dec = 2;
				t.symbol = t.rate == 0 && ind > 0 ? tnd[0].symbol : t.text.trim();
			}
	}

	/**
	 * books the transaction's sales into the totals files, then clears them for the next one; its
	 * records written, the transaction number advances (9999 wraps to 1, as at start)
	 */
	static void tblWrite()
	{
		act.write();
		dpt.write();
		reg.write();
		slm.write();
		potWrite();
		IDCOperations.tblClear();
		ctl.tran = ctl.tran == 9999 ? 1 : ctl.tran + 1;
	}

	/** books the transaction's register totals into the signed-on cashier's block lPOT.blk of data/S_POT (record rec: register record rec) */
	static void potWrite()
	{
		Total tb = lPOT.block[0];
		for (int rec = 0; rec < reg.sales.length; rec++) {
			Sales sls = reg.sales[rec][0];
			if (sls.isZero() || lPOT.read(rec + 1, -1) < 1) continue;
			lPOT.index = 4 + lPOT.blk * Total.length;
			tb.scan(lPOT);
			tb.update(sls.items, sls.total);
			lPOT.init(lPOT.pb).index = 4 + lPOT.blk * Total.length;
			tb.edit(lPOT);
			lPOT.rewrite(rec + 1, 0);
		}
		lPOT.sync();
	}

	/** the sub-code of a flag byte: the number of its highest bit (1 for 0x01 ... 8 for 0x80), 0 for none */
	static int sc_value(int flags)
	{
		return 32 - Integer.numberOfLeadingZeros(flags & 0xff);
	}
}
