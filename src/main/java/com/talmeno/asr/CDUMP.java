/*
 * Prints CMOS contents in hex for a byte range given as two integer arguments, with the start
 * inclusive and the end exclusive. It reads FCmos in chunks of 20 bytes, prints one chunk per
 * line, sends "." through Basis.fisio, and exits. Missing or non-numeric arguments skip straight
 * to exit.
 */
package com.talmeno.asr;

// Compile with:  
//   javac -d . *.java
// run with
//   java com.talmeno.asr.CDUMP {start} {end}



public class CDUMP
{
	public static void main(String[] args)
	{
		Struc.objFiscal = new FiscalLib();
		CFiscal prnDeviceSelected = new CFiscal();
		FCmos cr = new FCmos();
		try 
		{
			int start = Integer.parseInt(args[0]);
		   int end = Integer.parseInt(args[1]);
		   System.out.println("Start: " + start);
		   System.out.println("End  : " + end);		   
		   
		   for (int i = start; i < end; i += 20)
		   {
		   	int k = 0;
			   if ((k = i + 20) > end)
			   	k = end;
			   // k becomes the chunk length, e.g. start 0, end 45 gives chunks of 20, 20 and 5.
			   k -= i;
			   byte []arr = new byte[20];
			   arr = cr.Read(i, k);
			   for (int j = 0; j < k; j++)	System.out.print(" " + FmtIo.editHex (arr[j], 2));
			   System.out.println("");
			}
			Basis.fisio.Send(".");
			System.out.println("Finished");
		}
		catch (Exception e)
      {
      }
		System.exit(0);		
	}
   

}
