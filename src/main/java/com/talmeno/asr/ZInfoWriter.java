package com.talmeno.asr;

import java.io.FileWriter;
import java.util.Vector;

/**
 * Puts the totals of the fiscal unit's last Z report into the data collect (IDC) file as a 'z'
 * record, and keeps a copy of the IDC lines written while that happens.
 */
public class ZInfoWriter
{
	/**
	 * eodInProgress: called at the start of the end of day, whose IDC build (IDCOperations) then
	 * backs its lines up through backUpZReportIDCInformations.
	 */
	static void WriteZToDC(boolean eodInProgress)
	{
		Struc.writeZToIDCProcess = eodInProgress;
		if (Struc.fpManager == null)
			return;
		try
		{
			OKCFiscalPrinter.TransactionInfo ti = Struc.fpManager.GetLastTransactionInfo();
			Z_RptInfo zi = Struc.fpManager.getZreport(ti.ZNumber);
			if (zi == null || zi.getReceiptSales() == null)
				return;
			ZFieldGroup rg = zi.getReceiptSales();
			String line = FmtIo.editNum(Struc.ctl.sto_nbr, 4) + ":" + FmtIo.editKey(Struc.ctl.reg_nbr, 3) + ":"
					+ FmtIo.editNum(Struc.ctl.date, 6) + ":" + FmtIo.editNum(Struc.ctl.time, 6) + ":"
					+ FmtIo.editNum(Struc.ctl.tran, 4) + ":001:z:" + FmtIo.editNum(ti.ZNumber, 4) + ":"
					+ FmtIo.leftFill(rg.TOTAL_SALES, 14, '0') + ":" + FmtIo.leftFill(rg.TOTAL_VAT, 14, '0') + ":"
					+ FmtIo.leftFill(rg.CUMULATIVE_SALES, 14, '0') + ":" + FmtIo.leftFill(rg.CUMULATIVE_VAT, 14, '0');
			Table.lIDC.onto(0, line);
			Table.lIDC.write();
		}
		catch (Exception e)
		{
			LogManager.ErrorLog(e);
		}
	}

	/** Keeps the IDC lines of the end of day in ZIDC<reg>.BAK and ends the process. */
	static void backUpZReportIDCInformations(Vector lineVector)
	{
		try
		{
			FileWriter fw = new FileWriter("ZIDC" + Struc.REG + ".BAK");
			for (int i = 0; i < lineVector.size(); i++)
				fw.write(lineVector.get(i) + "\r\n");
			fw.close();
		}
		catch (Exception e)
		{
			LogManager.ErrorLog(e);
		}
		Struc.writeZToIDCProcess = false;
	}
}
