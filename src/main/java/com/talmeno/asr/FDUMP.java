package com.talmeno.asr;

/**
 * Fiscal Card Dump file
 * 
 */
public class FDUMP extends Str
{
	// Start the process...
	public static void main(String[] args)
	{
		objFiscal = new FiscalLib();
		// Open content
		new CFiscal();

		FFiscal cr = new FFiscal();

		try
		{
			// args[0] and args[1] are the start and end addresses; missing or non-numeric values
			// end in the logged exception.
			int start = Integer.parseInt(args[0]);
			int end = Integer.parseInt(args[1]);
			new FHeader();
			System.out.println("Start: " + start);
			System.out.println("End  : " + end);

			try
			{
				// An Error from opening or closing the card is ignored.
				objFiscal.OpenFCard();
			}
			catch (Error ex)
			{
			}

			int i = start;
			while (i < end)
			{
				int k = i + 20;
				if (k > end)
				{
					k = end;
				}
				// k is the byte count from i, at most 20, so the last read and printed line stops
				// at end.
				k = k - i;

				byte[] arr = cr.Read(i, k);
				System.out.print(FmtIo.leftFill("" + i, 5, ' ') + ":");
				for (int j = 0; j < k; j++)
				{
					System.out.print(" " + FmtIo.editHex(arr[j], 2));
				}
				i += k;
				System.out.println("");
			}

			try
			{
				objFiscal.CloseFCard();
			}
			catch (Error ex)
			{
			}

			System.out.println("Finished");
			Basis.fisio.Send(".");
		}
		catch (Exception ex)
		{
			ErrorLog(ex);
		}

		System.exit(0);
	}
}
