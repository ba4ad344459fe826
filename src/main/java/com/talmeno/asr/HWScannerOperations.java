/*
 * Entry point that records GMP3 mode, optionally logs to the path in the first argument, and
 * creates the fiscal printer object. It then resets the log path and exits with status 27; on
 * error it logs and resets the path without calling exit.
 */
package com.talmeno.asr;

public class HWScannerOperations
{

  public HWScannerOperations()
  {
  }

  public static void main(String[] args)
  {
    try
    {
      GMP3Controller gmp3 = new GMP3Controller();
      Util.isGMP3 = gmp3.isGMP3;
      if(args.length >0)
        LogManager.setLogFilePath(args[0]);
      Util.createFiscalPrinterObject();
      LogManager.setLogFilePath("LogFile.txt");
      System.exit(27);
    }catch(Exception e)
    {
       LogManager.logMethodName('*');
      LogManager.ErrorLog(e);
      LogManager.setLogFilePath("LogFile.txt");
    }
  }
}
