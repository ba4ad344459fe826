/*
 * Brings up the fiscal device layer when constructed: it reads settings, chooses file mode or
 * device modes, opens the selected devices, and in device modes runs start of day on flag 'E' and
 * exits unless the flag ends as 'S'.
 */
package com.talmeno.asr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FiscalLib extends Struc
{
	/**
	 * These bind to /lib/libfiscal.so, which the constructor loads only when fiscal is set.
	 */
	public native int OpenFiscal();

	public native void CloseFiscal();

	public native int OpenFCard();

	public native void CloseFCard();

	public native int EpromRead(long address);

	public native int EpromWrite(long address, char data);

	public native int CmosRead(long address);

	public native int CmosWrite(long address, char data);

	public native String TimeRead();

	public native int TimeSet();

	public native String GetSerialNumber();

	public native int IsEpromEmpty();

	public native int RecoverCmos();

	public native int CmosBlockRead(long address, byte[] buffer, int length);

	public native int CmosBlockWrite(long address, byte[] buffer, int length);

	FiscalLib(){
		FileInputStream env = null;
		try
		{
			// A missing or unreadable file is only printed, and startup continues with the
			// existing properties.
			env = new FileInputStream("GdPos.env");
			System.getProperties().load(env);
		}
		catch (IOException e)
		{
			System.out.println("GdPos load error:" + e.toString());
		}
		finally
		{
			if (env != null)
			{
				try
				{
					env.close();
				}
				catch (IOException e)
				{	}
			}
		}

		String name = System.getProperty("FPTR");
		if (name != null)
		{
			int ind = name.indexOf(':');
			// Only text before the first colon names the manager, so "ABC:COM1" gives "ABC"; a
			// colon at position 0 keeps the whole value.
			if (ind > 0) name = name.substring(0, ind);
			fpManager = new FPManager(name);
		}
		// File mode clears Fiscal_2, fiscal and EJRN, so the device start-up and flag checks below
		// are skipped.
		if ((new File("EMULATION.SER")).exists() || fpManager != null)
		{
			Fiscal_2 = false;
			fiscal = false;
			EJRN = false;
			file = true;
		}
		Fiscal_open = true;
		if (Fiscal_2)
		{
			serFiscal = new Fiscal();
			serFiscal.Init(0);
		}
		if (EJRN)
		{
			objEJournal = new CEJournal();
			objEJournal.Init(0);
		}
		if (fiscal)
		{
			System.load("/lib/libfiscal.so");
			System.out.println("Loading Fiscal Library...");
			OpenFiscal();
		}

		// Also covers FPManager mode, where EJRN was cleared above.
		if (EJRN || fpManager != null)
		{
			objEJournal = new CEJournal();
			objEJournal.Init(0);
		}

		char flag = CFiscal.GetFlag();
		int result;
		ErrorLog("FlaG:" + flag);

		if ((fiscal) || (Fiscal_2))
		{
			if (flag == 'E')
			{
				System.out.println("Performing S-O-D...");

				if ((new File("DMP" + REG + ".FIS")).exists())
					(new File("DMP" + REG + ".FIS")).delete();

				result = CFiscal_2.StartOfDay();

				// A positive result is shown in hex and waits for two console reads before the
				// flag is set to 'S'.
				if (result > 0)
				{
					System.out.println("GUN BASI HATASI, HATA KODU: 0x" + FmtIo.editHex(result, 4));
					System.out.println("EXAMPLECO TEKNIK SERVISINE BU KODU BILDIRINIZ!!");
					try
					{
						System.in.read();
						System.in.read();
					}
					catch (Exception ex)
					{	}

					CFiscal.PutFlag('S');
					System.out.println("Done");
				}
			}

			// Anything but 'S' stops the POS with exit status 5120, after two console reads and a
			// "." sent to Basis.fisio.
			if ((flag = CFiscal.GetFlag()) != 'S')
			{
				System.out.println("CMOS FLAG=" + CFiscal.GetFlag() + ", so can not run POS");
				ErrorLog("CMOS FLAG=" + CFiscal.GetFlag() + ", so can not run POS");
				try
				{
					System.in.read();
					System.in.read();
				}
				catch (Exception e)
				{	}

				(Basis.fisio).Send(".");
				System.exit(5120);
			}
		}
	}
}
