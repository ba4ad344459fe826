/*
 * A standalone program that builds the fiscal library object, reads CMOS and header data and asks
 * for the last transaction info. It then writes one line, a day count and the trimmed serial
 * number joined by ':', to the file "DR" plus register number, '.', store code, and exits.
 */
package com.talmeno.asr;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;

public class CheckMemory {

	public static void main(String[] args) {

		readMemory();		

	}
	
	public static void readMemory()
	{
		String data = null;
		String remainingDays = null;
		String filename = null;
		File file = null;
		try {

			
			String registerNumber = "";
			FCmos fc = new FCmos();
			FHeader fh = new FHeader();
			Struc.objFiscal = new FiscalLib();
			fc.ReadCmos();
			fh.read();
			Struc.fpManager.GetLastTransactionInfo();
			int days = 0;
			// The "0000" pattern pads to four digits; days is 0 here, so the line always starts
			// "0000:" followed by the serial number.
			DecimalFormat dm = new DecimalFormat("0000");
			remainingDays = dm.format(days);
			byte[] sr = fh.SerialNumber;
			String serialNumber = new String(sr);
			serialNumber = serialNumber.trim();
			registerNumber = Confg.REG;
			filename = "DR" + registerNumber + "." + Confg.STO;
			File temp = new File("DR" + registerNumber + "." + Confg.STO);
			if (temp.exists())
				temp.delete();
			file = new File(filename);
			data = remainingDays + ":" + serialNumber;
			FileWriter fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(data + "\r\n");
			out.flush();
			out.close();
						
			// Exit status 0 reports success.
			System.exit(0);

		} catch (Exception e) {
			e.printStackTrace();
			
			// Exit status is 1 on failure, so callers can tell success from error by exit
			// code.
			System.exit(1);
		}		
		
	}
}
