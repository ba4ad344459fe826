/*
 * Reprints a copy of an earlier fiscal document. After checking that no sale or slip is in
 * progress, it asks the cashier for a Z number and a receipt number through getNumber. It then has
 * fpManager, logged in as supervisor, print the copy and shows the result on the panel. printCopy
 * returns 5 when refused, 99 when either entry is cancelled, 0 when disabled or on an exception,
 * and otherwise the print call's result.
 */
package com.talmeno.asr;

public class PrintDocumentCopy extends Struc
{
  public boolean isActive=true;
  public int printCopy(){

    // Refused unless startOfSales holds and no customer sale, void, catalog or slip is pending;
    // event.nxt is reset to event.base before returning 5.
    if (!startOfSales || iscustomerSalesStarted || tr_tra_void > 0 || tr_tra_catalog > 0 || tra.slip > 0)
    {
      Basis.panel.clearLink("MÜMKÜN DEĞİL", 1);
      Basis.event.nxt = Basis.event.base;
      return 5;
    }
    //Kullanimi kapatildi.
    if (!isActive)
    {
      Basis.panel.clearLink("KULLANIMI KAPATILMIŞ", 1);
      return 0;
    }

    int entryRet =0;

    try
    {

      String znumber = getZnumber();//dialoğdan cağrılacak
      // getNumber returns an empty string only on cancel, so either empty answer ends with 99.
      if (znumber.equals(""))
        return 99;
      String receiptNumber = getReceiptNumber();//dialoğdan cağrılacak
      if (receiptNumber.equals(""))
        return 99;

      ErrorLog("Yazilacak fis z numarası: " + znumber);
      ErrorLog("Yazilacak fis numarası: " + receiptNumber);

      fpManager.loginAsSupervisor();
      try
      {
        entryRet = fpManager.PrintCopyEJAndEKUDump(
            znumber, receiptNumber, "", "", 'Z', true);
      }
      finally
      {
        // Logout sits in finally so the supervisor session ends even if the print call throws.
        fpManager.logout();
      }

      if (entryRet == 0)
      {
        Basis.panel.clearLink("İŞLEM BAŞARILI",1);
      }
      else
      {
        // A non-zero result is only logged here and is passed back to the caller.
        ErrorLog("Belge kopyasi basilamadi");
      }
    }
    catch (Exception ex)
    {
      ErrorLog (ex);
      Basis.panel.clearLink("BELGE BASILAMADI",1);
      return 0;
    }
    return entryRet;
  }

  public String getZnumber(){

    String info =
        "KOPYA BASTIRMAK İSTEDİĞİNİZ BELGEYE AİT " + "\n" +
        "Z NO BİLGİSİ GİRİNİZ " + "\n" +
        " " + "\n" +
        "EKRANDA YER ALAN Z NO BİLGİSİ " + "\n" +
        "DOĞRU İSE GİRİŞ TUŞUNA, " + "\n" +
        "FARKLI BİR DEĞER GİRMEK İÇİN SİL TUŞUNA, " + "\n" +
        "İŞLEMİ SONLANDIRMAK İÇİN " + "\n" +
        "SİSTEM ÇIKIŞ TUŞUNA BASINIZ";
    // The prompt is prefilled with the Z number GdRegis finds, so the cashier can accept it as is.
    int zNo = GdRegis.FindZNumber();
    String znumber =  "" + zNo;

    znumber = getNumber(info,(znumber),"Z NO GİRİNİZ");
    return znumber;
  }


  public String getReceiptNumber()
  {

    String info =
        "KOPYA BASTIRMAK İSTEDİĞİNİZ BELGEYE AİT " + "\n" +
        "Z FİŞ NO BİLGİSİ GİRİNİZ " + "\n" +
        " " + "\n" +
        "FİŞ NO BİLGİSİ " + "\n" +
        "BELGENİN ÜST KISMINDA MEVCUTTUR. " + "\n" +
        "FİŞ NO BİLGİSİNİ GİRİNİZ " + "\n" +
        "VE ARDINDAN GİRİŞ TUŞUNA BASINIZ " + "\n" +
        "İŞLEMİ SONLANDIRMAK İÇİN " + "\n" +
        "SİSTEM ÇIKIŞ TUŞUNA BASINIZ";

    return getNumber(info,"","FİŞ NO GİRİNİZ");

  }



  public String getNumber(String info,String znumber,String header)
  {


    // Loops with a 100 ms pause per pass until the cashier confirms a non-empty value without a
    // dot, or cancels.
    while (true)
    {
      try
      {
        Thread.sleep(100L);
      }
      catch (Exception e)
      {
      }


      Basis.input.init(0, 10, 0, 0);
      Basis.panel.display(2,leftFill(znumber,20,' '));
      MsgDlg dlg = new MsgDlg(
          " \n" +info, header);
      // Presetting the buffer and its length makes the dialog open with znumber already entered.
      Basis.input.pb = znumber;
      Basis.input.num = znumber.length();
      Basis.panel.display(1,rightFill(header, 20, ' '));
      dlg.show("");
      int inpKey = Basis.input.key;

      // Other key codes redraw the prompt silently; code 11 clears the preset, and the three
      // larger codes show an error and repeat.
      if (!(inpKey == 11 ||
          inpKey ==  13 ||
          inpKey == 27 ||
          inpKey == 19532 ||
          inpKey == 19789 ||
          inpKey == 20303 )   )
        continue;

      if (inpKey == 13)
      {
        // Code 13 returns the buffer unless it contains a dot or is empty, in which case a message
        // is shown and the prompt repeats.
        if(Basis.input.toString().indexOf(".") >= 0)
        {
          ErrorLog("Deger Noktali Girilemez... Girilen Deger : " + Basis.input.toString());
          Basis.panel.clearLink("BU DEGER NOKTALI GİRİLEMEZ !",1,true);
        }
        else
        {
          if (Basis.input.pb.length()==0)
            Basis.panel.clearLink("BOS GECiLEMEZ",1);
          else
          {
            return Basis.input.pb;
          }
        }
      }
      else if (inpKey == 11)
        znumber = "";
      else if (inpKey == 27)
      {
        // Code 27 logs the cancel and returns an empty string, which printCopy treats as an abort.
        ErrorLog("Islem Kasiyer Tarafindan Iptal Edildi...");
        panel.clearLink("İŞLEM SONLANDIRILDI",1);

        return "";
      }
      else
        Basis.panel.clearLink("GİRİŞ HATALI. BİLGİ GİRİŞİ \n" +
                "SADECE KLAVYEDEN YAPILABİLİR",1);



    }
  }
}
