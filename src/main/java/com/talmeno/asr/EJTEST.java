/*
 * Console check of the electronic journal: it initializes the fiscal and journal objects, then
 * prints the first index line, the decoded header, a hex dump of the serial number, the last three
 * index lines and the usage figures. Output goes to the console rather than the printer, and the
 * program then exits.
 */
package com.talmeno.asr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/*******************************************************************************
 * 
 * Electronic Journal Print
 * 
 *******************************************************************************
 */
public class EJTEST extends Basis {

	static CEJournal objJournal = new CEJournal();
	static LinIo prtLine = new LinIo("PRN", 1, 41);
	private static char SearchType = 'Z';

	/**
	 * Main entry point
	 * 
	 */
	public static void main(String args[]) {

		/* ############ Interface Devices Definition Part ########## */
		Integer.parseInt(args[0]);
		// Runs after args[0] is parsed, so a missing or non-numeric first argument throws before
		// any initialization.
		objJournal.Init(0);

		Struc.objFiscal = new FiscalLib();
		Struc.objEJournal = new CEJournal();
		new CFiscal();
		new FFiscal();
		new FCmos();

		objEJournal.Init(0);

		System.out.println("|--------------------------|");
		System.out.println("|   EJ TEST EDILIYOR..     |");
		System.out.println("|--------------------------|");

		ErrorLog(" [ TEST BASLADI.... ]");

		// Read the first index line and the header.
		String firstIndex = objEJournal.ReadIndexLine(0, true);
		objEJournal.ReadHeaderLine();
		String[] retStr = new String[3];
		// After ReadHeaderLine, ReturnData is decoded as a 20-byte serial, a big-endian short and
		// an int passed to PackedDateToString; a failure leaves the later retStr entries null.
		DataInputStream dataIn = new DataInputStream(
				new ByteArrayInputStream(CEJournal.ReturnData));
		byte[] serialNo = new byte[20];
		try {
			dataIn.read(serialNo);
			retStr[0] = new String(serialNo).trim();
			retStr[1] = dataIn.readShort() + "";
			retStr[2] = CFiscal.PackedDateToString(dataIn.readInt());
			dataIn.close();
		} catch (Exception ex) {
		}

		System.out.println("firstIndex" + firstIndex);

		objEJournal.IndexRead(0);
		System.out.println("1. Index Text:" + new String(CEJournal.ReturnData));
		System.out.println("header" + retStr[0] + " " + retStr[1] + " " + retStr[2]);

		System.out.print("SERIAL NO:");
		String srl = "";
		// Integer.toHexString sign-extends negative bytes, e.g. (byte) 0xA5 gives "ffffffa5", not
		// "a5".
		for (int i = 0; i < serialNo.length; i++) {
			srl = srl
					+ FmtIo.leftFill(Integer.toHexString(serialNo[i]), 2, '0')
					+ " ";
		}

		System.out.println(srl);

		System.out.println("--------- SON 3 INDEX ------");
		int LastIndex = objEJournal.getLastIndexNo();

		// Post-decrement labels each line with the index it reads, from the last index down
		// through the two before it.
		System.out.println("IndexNo:" + LastIndex + " --  "
				+ objEJournal.ReadIndexLine(LastIndex--, true));
		System.out.println("IndexNo:" + LastIndex + " --  "
				+ objEJournal.ReadIndexLine(LastIndex--, true));
		System.out.println("IndexNo:" + LastIndex + " --  "
				+ objEJournal.ReadIndexLine(LastIndex--, true));

		String[] statusArray = objJournal.ReadStatusLine();
		System.out.println("KULLANILAN:"
				+ CFiscal.editTxt0(Integer.parseInt(statusArray[3]), 15)
				+ " SATIR");
		// As in the printed reports, the free figure is status field 4 divided by 40 with integer
		// division.
		System.out.println("BOŞ       :"
				+ CFiscal.editTxt0(
						Integer.parseInt(statusArray[4]) / 40, 15)
				+ " SATIR");

		System.exit(0);

	}

}
