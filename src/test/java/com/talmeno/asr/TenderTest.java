/*
 * Runs tender, register-report, item-maintenance and tax-back code directly, with no POS window.
 * setUp writes a register file with three zeroed totals into a temporary folder and points the REG
 * file's open there. It replaces the GUI with a proxy that records each printed line, and installs
 * the tender (7) and supervisor (9) groups with a fresh transaction and item. tearDown puts back
 * the GUI and the tender decimals and closes the files, since all of this is static state shared
 * between tests.
 */
package com.talmeno.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Paths;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TenderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Used by the open overrides of the REG and PLU files, so whatever path they are given, they
	 * open in this folder.
	 */
	static String dir;
	final List<String> printed = new ArrayList<>();
	Graphical gui;
	int dec;

	@Before
	public void setUp() throws Exception
	{
		dir = tmp.getRoot().getPath();
		StringBuilder sb = new StringBuilder();
		for (String r : new String[] {"0801:TOPLAM 08/1 :00:0000", "1101:NAKIT       :00:0000", "1201:KREDI KARTI :00:0000"})
			sb.append(r).append("      0       0          0\r\n");
		Files.write(new File(dir, "S_REG" + Confg.REG + ".DAT").toPath(), sb.toString().getBytes());
		Table.lREG = new LocalREG("REG", 1) {
			@Override
			int open(String path, String name, int mode) {return super.open(dir, name, mode);}
		};
		Table.reg = new TableReg(Table.lREG);
		Table.lTRA = new DatIo("TRA", 0, 80);
		Table.lTRA.open(dir, "S_TRA.DAT", 2);
		gui = FmtIo.gui;
		FmtIo.gui = (Graphical) Proxy.newProxyInstance(Graphical.class.getClassLoader(), new Class<?>[] {Graphical.class},
			(p, m, a) -> {
				if (m.getName().equals("print")) printed.add((String) a[1]);
				return m.getReturnType() == int.class ? 0 : null;
			});
		// Saved here and restored in tearDown, so later tests see the shipped value.
		dec = Struc.tnd[0].dec;
		Struc.tnd[0].dec = 2;
		Action.group[7] = new GdTndrs();
		Action.group[9] = new GdSuper();
		Struc.tra = new Transact();
		Struc.itm = new Itemdata();
	}

	@After
	public void tearDown()
	{
		FmtIo.gui = gui;
		Struc.tnd[0].dec = dec;
		Table.lREG.close();
		Table.lTRA.close();
	}

	/** runs act with spc on the typed input as the event table does */
	int run(int act, int spc, String typed)
	{
		// Key 0 leaves the typed input as the only entry; act/10 picks the group and the
		// remainder, together with spc, picks the action. For example, 73 runs group 7 (GdTndrs).
		Basis.input.reset(typed);
		Basis.event.key = 0;
		Basis.event.act = act;
		Basis.event.spc = spc;
		return Action.group[act / 10].exec();
	}

	@Test
	public void cardAboveTheBalanceIsRefused()
	{
		Struc.tra.tim = Basis.sec_time();
		Struc.tra.amt = Struc.tra.bal = 1000;
		// With a balance of 10,00, a 15,00 card payment returns 46, and the balance, the card
		// total and the print output all stay untouched.
		assertEquals(46, run(73, 2, "1500"));
		assertEquals(1000, Struc.tra.bal);
		assertTrue(Table.reg.sales[2][0].isZero());
		assertTrue(printed.isEmpty());
		assertEquals(8, run(73, 5, "500"));
	}

	@Test
	public void registerReportSumsTheBookedSales()
	{
		// Two passes, reset in between: a count of 2 for 12,50, then 1 for 7,50. The report's
		// TOPLAM 08/1 row should therefore read 3 and 20,00.
		Basis.accumReg(8, 1, 2, 1250);
		Table.reg.write();
		Table.reg.reset();
		Basis.accumReg(8, 1, 1, 750);
		Table.reg.write();
		Struc.tra.mode = 9;
		Struc.tra.comm = -1;
		assertEquals(0, run(90, 20, ""));
		assertEquals(2, printed.size());
		assertEquals("TOPLAM 08/1              3         20,00", printed.get(1).substring(0, 40));
	}

	/** the shipped item file, copied into the test's folder and set as Table.lPLU */
	void items() throws Exception
	{
		// A copy, so that rewrites never touch the shipped item file.
		Files.copy(Paths.get(System.getProperty("basedir", "."), "register/inq/S_HSHPLU.DAT"), new File(dir, "S_HSHPLU.DAT").toPath());
		Table.lPLU = new HshIo("PLU", 16, 80) {
			@Override
			int open(String path, String name, int mode) {return super.open(dir, name, mode);}
		};
	}

	@Test
	public void hotMaintenanceChangesAddsAndDeletesItems() throws Exception
	{
		items();
		String makarna = "   86900000000120002000100  00010000MAKARNA 500 GR      0    0000000000000";
		String kalem = "               90001000000  00010000KALEM               0    0000000000000";
		// Three maintenance records: item 8690000000012 gets the price 1990, item 9 is added at
		// 0350, and item 4 is deleted. The add, change and delete counters each rise by one.
		Files.write(new File(dir, "S_MNT.DAT").toPath(), (makarna + "1990\r\n" + kalem + "0350\r\n"
			+ "               4-----------------------------------------------------------------\r\n").getBytes());
		Table.rMNT.open(dir, "S_MNT.DAT", 0);
		Table.rMNT.recno = 0;
		Monitors mon = Struc.mon;
		int add = mon.mnt_add, chg = mon.mnt_chg, del = mon.mnt_del;
		assertEquals(3, GdMaint.hot_maint());
		// Once all three records have been applied, a second call finds none and returns 0.
		assertEquals(0, GdMaint.hot_maint());
		assertTrue(Table.lPLU.find("   8690000000012", -1) > 0);
		assertEquals("00001990", Table.lPLU.pb.substring(70, 78));
		assertTrue(Table.lPLU.find("               9", -1) > 0);
		assertEquals(0, Table.lPLU.find("               4", -1));
		assertEquals(add + 1, mon.mnt_add);
		assertEquals(chg + 1, mon.mnt_chg);
		assertEquals(del + 1, mon.mnt_del);
		Table.rMNT.close();
		Table.lPLU.close();
	}

	@Test
	public void taxBackOfASmallLetterItemCountsInTheFirstTotalOnly() throws Exception
	{
		items();
		// The letter b stands where the other records hold 0. The item is absent until it is
		// rewritten here.
		String kalem = "               90001000000  00010000KALEM               b    00000000000000350";
		assertEquals(0, Table.lPLU.find(kalem.substring(0, 16), -1));
		Table.lPLU.init(kalem);
		Table.lPLU.rewrite(Table.lPLU.recno, 0);
		// A single 3,50 sale of this item, which the tax back reads from the transaction records:
		// it lands in the first total only, with 350 in [0] and 0 in [1].
		Itmdc.IDC_write('S', 0, 0, kalem.substring(0, 16), 1, 350);
		Struc.tra.amt = 350;
		GdRegis.TaxBack_Compute();
		assertEquals(350, Struc.tra.dblTaxbackEx[0][1], 0);
		assertEquals(350, Struc.tra.dblTaxback[0], 0);
		assertEquals(0, Struc.tra.dblTaxback[1], 0);
		Table.lPLU.close();
	}
}
