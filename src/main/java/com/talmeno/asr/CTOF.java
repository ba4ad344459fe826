/*
 * Command-line entry that builds FiscalLib and CFiscal, prints and logs the fiscal flag, and
 * prints the EJ sequence when EJRN or fpManager is set. It then sends "." through fisio and exits,
 * even after an exception.
 */
package com.talmeno.asr;

public class CTOF extends Param
{
  public static void main(String arg[])
  {
    char flag = 0;
    try
    {
      objFiscal = new FiscalLib();
      new CFiscal();
      flag = CFiscal.GetFlag();
      System.out.println("----------------------------");
      System.out.println("Flag  :[" + flag + "]");
      Struc.ErrorLog("CTOF :[" + flag + "]");
      if(Struc.EJRN||(fpManager!=null))
      	System.out.println("EJ NO :[" + CEJournal.getEJSequenceNumber() + "]");
      System.out.println("----------------------------");
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
      ErrorLog(e);
    }
    Basis.fisio.Send(".");
    System.exit(0);
	}
}
