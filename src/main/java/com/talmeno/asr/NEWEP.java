/*
 * Command-line entry that creates a new EPROM on the fiscal unit. With fewer than four arguments,
 * it starts device I/O, runs CFiscal.NewEp(0), prints the message for any positive code and exits
 * with that code. Otherwise it checks args[4] as a date and passes nine arguments to NewEpromYTL.
 * On a bad date or an exception, it sends "." through Basis.fisio and exits.
 */
package com.talmeno.asr;

public class NEWEP extends Str {

  /**
   * Accepts DDMMYY, where the year becomes 2000+YY, or DDMMYYYY. "150304" passes, while "010405"
   * fails because its year is after 2004 and its month is after 3. Non-numeric text is logged and
   * rejected.
   */
  private static boolean CheckLastTLDate(String strDate) {
    short day = 0;
    short month = 0;
    short year = 0;

    if (strDate == null)
      return false;
    int len = strDate.length();
    if (len != 6 && len != 8)
      return false;

    try {

      if (len == 6) {
        day = Short.parseShort(strDate.substring(0, 2));
        month = Short.parseShort(strDate.substring(2, 4));
        year = (short) (2000 + Short.parseShort(strDate.substring(4, 6)));
      }
      else {
        day = Short.parseShort(strDate.substring(0, 2));
        month = Short.parseShort(strDate.substring(2, 4));
        year = Short.parseShort(strDate.substring(4, 8));
      }
      //validation
      if (day < 0 || day > 31)
        return false;
      if (month < 0 || month > 12)
        return false;
      if (year > 2004)
        if(month>3)
          return false;

      return true;
    }
    catch (Exception e) {
      Str.ErrorLog("Wrong Date in NEWEP:" + strDate);
      System.out.println("HATALI TARIH GIRISI!!!");
      return false;
    }

  }

  public static void main(String[] args) {
    if (args.length < 4) {
      //ACQUIRING AND RELEASING THE FISCAL UNIT FOR CREATING A NEW EPROM!
      FFiscal dummy1 = new FFiscal();
      CFiscal dummy2 = new CFiscal();
      int ret = 0;
      objFiscal = new FiscalLib();
      try {
        ret = DevIo.startx();
        // NewEp runs only when startx returned 0.
        if (ret == 0)
          ret = CFiscal.NewEp(0);
        if (ret > 0)
          System.out.println(Mnemo.getInfo(ret));
        objFiscal.CloseFiscal();
        // The process exit status carries the NewEp or startx result.
        System.exit(ret);
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }

    int ret = 0;

    try {
      objFiscal = new FiscalLib();
      int _ID_NO = 0;
      CFiscal fis = new CFiscal();
      DevIo.startx();

      byte[] answer = new byte[40];
      System.out.println("");
      System.out.println("    **************  NEW EPROM ****************");

      // args[0] through args[8] are all read, so fewer than nine arguments throws, and the catch
      // below handles it.
      if(CheckLastTLDate(args[4])){

        ret = fis.NewEpromYTL(Long.parseLong(args[0]), Long.parseLong(args[1]),
            Long.parseLong(args[2]),
            Long.parseLong(args[3]), args[4], args[5],
                              Short.parseShort(args[6]), Short.parseShort(args[7]),
          args[8]);

      }else{
        System.out.println("HATALI SON Z TL TARIH GIRISI");
        try{
          // This waits for a key press so the error stays visible before exit.
          System.in.read();
        }catch(Exception re){
        }
          Basis.fisio.Send(".");
          System.exit(0);
      }



    }
    catch (Exception e) {
      System.out.println("Error! Eprom can not be created!");
      System.out.println(e.toString());
      Str.ErrorLog(e);
      Basis.fisio.Send(".");
      System.exit( -1);
    }

    if(ret==0)
    System.out.println("YENI EPROM YARATILDI");

    //***** EXITING GRACEFULLY *****
    Basis.fisio.Send(".");
    System.exit(0);
  }

}
