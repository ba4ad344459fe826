package com.talmeno.asr;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

class GdRegis extends Action {


    static int FindZNumber()
    {
        // -1 is returned when no transaction info exists or any step fails.
        int retval = -1;

        try
        {

            OKCFiscalPrinter.TransactionInfo transactionInfo = fpManager.GetLastTransactionInfo();
            if (transactionInfo == null)
            {
                return retval;
            }


            // If the last transaction's flag is exactly "End of day", the number is advanced by
            // one, e.g. 57 becomes 58. A null flag throws, and the method then returns -1.
            int ZNumber = transactionInfo.ZNumber;
            if (transactionInfo.Flag.equals("End of day"))
            {
                ZNumber = ZNumber + 1;
            }

            retval = ZNumber;


        }
        catch (Exception err)
        {
            LogManager.logMethodName('*');
            ErrorLog(err);
        }

        return retval;
    }

    static String SplitFiscalSerialNumber(String fiscalSerialNo)
    {
        String retval = "";
        try
        {
            // Inputs of two characters or fewer give "". Longer ones get a space after the second
            // character, e.g. "AB123456" becomes "AB 123456". A null input is logged and also
            // gives "".
            if (fiscalSerialNo.length() <= 2)
            {

                return retval;
            }


            String startString = fiscalSerialNo.substring(0, 2);
            String endString = fiscalSerialNo.substring(2, fiscalSerialNo.length());

            retval = startString + " " + endString;

        }
        catch (Exception err)
        {
            LogManager.logMethodName('*');

            LogManager.ErrorLog(err);
        }

        return retval;
    }



    private static void DigitalGameLoadingStatusInforming() {

        String methodName = "DigitalGameLoadingStatusInforming";
        try
        {
            LogMethodNameOnStart(methodName);


            String transactionType = "";
            if (DigitalGameLoadingProcess.Active)
            {
                transactionType = "MONYF";
            }
            else
            {
                transactionType = "MITNF";
            }

            String fs = "~";

            String requestMessage = transactionType +fs;

            if (DigitalGameLoadingProcess.Active)
            {
                requestMessage += (FmtIo.editNum(ctl.sto_nbr, 4) +fs);
                requestMessage += (FmtIo.editKey(ctl.reg_nbr, 3) +fs);
                // Fields are positional and each one ends with "~", so their order must not
                // change. The transaction field sends the counter minus one.
                requestMessage += (editNum(ctl.tran-1, 4) +fs);
                requestMessage += (editNum(ctl.ckr_nbr, 3) +fs);
                // This turns a six-digit date into eight digits, e.g. 250101 becomes 20250101.
                requestMessage += (editNum(20000000 + ctl.date , 8) +fs);
                requestMessage += (editNum(ctl.time, 6) +fs) ;
                // Only the first sold product is reported. An empty SoldProductInfo throws here,
                // and the exception is caught, so nothing is sent.
                requestMessage += (((DigitalGameLoadingCategoryInfo) DigitalGameLoadingProcess.SoldProductInfo.elementAt(0)).ProductBarcode.trim() + fs) ;
                requestMessage += (lSEQ.getSeqNo(3)+fs) ;
                requestMessage += (((DigitalGameLoadingCategoryInfo) DigitalGameLoadingProcess.SoldProductInfo.elementAt(0)).MenuNumber + fs);
                requestMessage += (tra.mode == 2 ? "1" : "0") + fs;

                // The "E" field is appended last and only for an active load when encrypted is
                // set.
                if (encrypted)
                    requestMessage += "E" + fs;
            }
            else
            {
                requestMessage += (tra.mode == 2 ? "1" : "0") + fs;
                requestMessage += (((DigitalGameLoadingCategoryInfo) DigitalGameLoadingProcess.SoldProductInfo.elementAt(0)).ProductBarcode.trim() + fs) ;
                requestMessage += (lSEQ.getSeqNo(3)+fs) ;

            }


            ErrorLog("[REQ] [" + transactionType + "] : " + requestMessage);

            if (DigitalGameLoadingProcess.EPS)
            {
                eftio.init(' ').push(requestMessage);
                eftio.SendReceive();
                // The response overwrites the request variable and is only logged; nothing else
                // reads it.
                requestMessage = eftio.pb;
            }
            else
            {
                tcpio.init(' ').push(requestMessage);
                tcpio.SendReceive();
                requestMessage = tcpio.pb;
            }

            ErrorLog("[RES] [" + transactionType + "] : " + requestMessage);



            LogMethodNameOnFinish(methodName);
        }
        catch (Exception RunErr)
        {
            LogMethodNameOnException(methodName);
            ErrorLog(RunErr);

        }

    }




    public static String[] SplitInformationMessage(String[] infoMsg,int size)
    {
        String methodName = "SplitInformationMessage";
        try
        {
            LogMethodNameOnStart(methodName);


            Vector<String> temp = new Vector<String>();
            String str = "";
            int end = 0;
            int ii = 0;
            for (int i=0; i<infoMsg.length; i++)
            {
                ii = 1;
                // Null and empty entries produce no output line, so the result can be shorter than
                // the input.
                if (infoMsg[i] == null || infoMsg[i].equals(""))
                {
                    continue;
                }




                // Only the first carriage return (char 13) in each line is removed. Later ones
                // stay in the text.
                end = (int)infoMsg[i].indexOf(13);
                if (end >= 0)
                {
                    infoMsg[i] = infoMsg[i].substring(0, end) + infoMsg[i].substring(end + 1);
                }

                // Each line is cut into chunks of size characters, with a shorter last chunk. With
                // size 40, a 95-character line gives 40, 40 and 15; an 80-character line gives
                // exactly two chunks, never an empty third one.
                while(infoMsg[i].length() > size*ii)
                {
                    str = infoMsg[i].substring((ii-1)*size,ii*size);
                    str = ReplaceNonPrintingCharacters(str);
                    temp.addElement( str);
                    ++ii;
                }
                str = infoMsg[i].substring((ii-1)*size,infoMsg[i].length());
                str = ReplaceNonPrintingCharacters(str);
                temp.addElement(str);



            }
            infoMsg = new String[temp.size()];
            for(int i=0; i<temp.size(); i++)
            {
                infoMsg[i] = (String)temp.elementAt(i);
            }


            LogMethodNameOnFinish(methodName);
        }
        catch (Exception err)
        {LogMethodNameOnException(methodName);ErrorLog(err);}



        // If an exception occurs before the rebuild, the caller gets back its own array, possibly
        // with carriage returns already stripped in place.
        return infoMsg;
    }




    public static String ReplaceNonPrintingCharacters(String str)
    {
        String methodName = "ReplaceNonPrintingCharacters";
        try
        {
            String newChar = "";
            for(int i=0; i<str.length(); i++)
            {
                newChar = "";
                if (str.charAt(i) == 'Ş')
                {
                    newChar = "S";
                }
                else if (str.charAt(i) == 'ş')
                {
                    newChar = "s";
                }
                else if (str.charAt(i) == 'Ğ')
                {
                    newChar = "G";
                }
                else if (str.charAt(i) == 'ğ')
                {
                    newChar = "g";
                }
                else if ((str.charAt(i) == 'İ')||(str.charAt(i) == 'ı'))
                {
                    newChar = "i";
                }
                else
                {
                    continue;
                }
                // Each replacement is one character for one, so index i stays aligned with the
                // rest of the string. Only these six letters are changed; both İ and ı become
                // lowercase i.
                str = str.substring(0, i)+ newChar+str.substring(i+1);
            }
        }
        catch (Exception err)
        {LogMethodNameOnException(methodName);ErrorLog(err);}

        return str;
    }



    private static void printEArchiveFooterFirstPart() {
        try{
            ErrorLog(" + printEArchiveFooterFirstPart()");
            String[] message = createEArchiveFooterFirstPart();
            for (int i=0; i<message.length; i++){
                // A leading ">" is kept, and the rest is centered in 20 columns instead of the 40
                // used for other lines.
                if (message[i].startsWith(">")){
                    message[i]=message[i].substring(0,1)+
                            center(message[i].substring(1), 20,' ');
                }else{
                    message[i] = center(message[i],40,' ');
                }
                fpManager.PrintRecMessage(message[i],true);
            }

            ErrorLog(" - printEArchiveFooterFirstPart()");
        }catch(Exception err){
            ErrorLog(" * printEArchiveFooterFirstPart()");
            ErrorLog(err);
        }
    }

    private static String[] createEArchiveFooterFirstPart() {
        // The single empty line is what gets printed when building the footer fails.
        String[] message = {""};
        try{
            ErrorLog(" + createEArchiveFooterFirstPart()");
            message = new String[]{
                    "",
                    leftFill("",40,'-'),
                    "BU BELGE İÇİN OLUŞTURULAN",
                    "E-ARŞİV FATURASINA,",
                    EArchive.address,
                    "ADRESİ ÜZERİNDEN,",
                    "BU BELGE ÜZERİNDEKİ",
                    "REFERANS NO VE VKN/TCKN NUMARASI",
                    "GİRİLEREK ALIŞVERİŞ TARİHİNİ",
                    "TAKİP EDEN GÜNDEN İTİBAREN ULAŞILABİLİR.",
                    "",
                    "BU BİLDİRİM TTK NEZDİNDE",
                    "TEBLİĞ HÜKMÜNDEDİR.",

                    leftFill("",40,'-'),
                    ""
            };
            ErrorLog(" - createEArchiveFooterFirstPart()");
        }catch (Exception err){
            ErrorLog(" * createEArchiveFooterFirstPart()");
            ErrorLog(err);
        }
        return message;
    }





    private static void printEArchiveFooterSecondPart() {
        try{
            ErrorLog(" + printEArchiveFooterSecondPart()");
            String[] message = createEArchiveFooterSecondPart();
            for (int i=0; i<message.length; i++){
                if (message[i].startsWith(">")){
                    message[i]=message[i].substring(0,1)+
                            center(message[i].substring(1),20,' ');
                }else{
                    message[i] = center(message[i],40,' ');
                }
                fpManager.PrintRecMessage(message[i],true);
            }
            ErrorLog(" - printEArchiveFooterSecondPart()");
        }catch(Exception err){
            ErrorLog(" * printEArchiveFooterSecondPart()");
            ErrorLog(err);
        }
    }

    private static String[] createEArchiveFooterSecondPart() {
        String[] message = {""};
        try{
            ErrorLog(" + createEArchiveFooterSecondPart()");
            message = new String[]{
                    leftFill("",40,'-'),
                    "BU SATIS iNTERNET UZERiNDEN YAPILMISTIR",
                    leftFill("",40,'-'),
                    leftFill("",40,'-'),
                    "E-ARSiV iZNi KAPSAMINDA",
                    "ELEKTRONiK ORTAMDA iLETiLMiSTiR",
                    ""
            };
            ErrorLog(" - createEArchiveFooterSecondPart()");
        }catch (Exception err){
            ErrorLog(" * createEArchiveFooterSecondPart()");
            ErrorLog(err);
        }
        return message;
    }



    private static void printEArchiveFooterThirdPart() {
        try{
            ErrorLog(" + printEArchiveFooterThirdPart()");
            String[] message = createEArchiveFooterThirdPart();
            for (int i=0; i<message.length; i++){
                // These lines are sent without centering, so lines starting with ">" go to the
                // printer unchanged.
                fpManager.PrintRecMessage(message[i],true);
            }
            ErrorLog(" - printEArchiveFooterThirdPart()");
        }catch(Exception err){
            ErrorLog(" * printEArchiveFooterThirdPart()");
            ErrorLog(err);
        }
    }

    private static String[] createEArchiveFooterThirdPart() {
        String[] message = {""};
        try{
            ErrorLog(" + createEArchiveFooterThirdPart()");
            String sysDate = EArchive.getSystemTime();
            // The web address and the carrier name each take one or two 40-column lines.
            String[] webAdress = createCustoInfoToReceipt(
                    customerInformation.webAdress_1, customerInformation.webAdress_2);
            String[] postName = createCustoInfoToReceipt(
                    customerInformation.postmanName_1,customerInformation.postmanName_2);

            Vector<String> ref = new Vector<String>();
            ref.add("SATIS iSLEMiNiN YAPILDIGI WEB ADRESi : ");
            for (int i=0; i<webAdress.length;i++ ){
                ref.add(webAdress[i]);
            }
            ref.add("ODEME TARiHi : ");
            // An empty payment date or sending date falls back to the system time from EArchive.
            ref.add(customerInformation.paymentDate.length()>0?
                    customerInformation.paymentDate:sysDate);

            ref.add("SATISA KONU MALIN GONDERiLDiGi TARiH : ");
            ref.add(customerInformation.sendingDate.length()>0?
                    customerInformation.sendingDate:sysDate);

            ref.add("GONDERiYi TASIYANIN ADI/UNVANI : ");
            for (int i=0; i<postName.length;i++ ){
                ref.add(postName[i]);
            }
            ref.add("GONDERiYi TASIYANIN VKN/TCKN : ");
            ref.add(customerInformation.postmanID);
            ref.add(leftFill("",40,'-'));
            ref.add("");

            ref.trimToSize();
            message = new String[ref.size()];
            for (int i=0; i<message.length; i++){
                message[i]=ref.elementAt(i);
            }
            ErrorLog(" - createEArchiveFooterThirdPart()");
        }catch (Exception err){
            ErrorLog(" * createEArchiveFooterThirdPart()");
            ErrorLog(err);
        }
        return message;
    }


    private static void printEArchiveFooterFourthPart() {
        try{
            ErrorLog(" + printEArchiveFooterFourthPart()");
            String[] message = createEArchiveFooterFourthPart();
            for (int i=0; i<message.length; i++){
                fpManager.PrintRecMessage(message[i],true);
            }

            ErrorLog(" - printEArchiveFooterFourthPart()");
        }catch(Exception err){
            ErrorLog(" * printEArchiveFooterFourthPart()");
            ErrorLog(err);
        }
    }


    private static String[] createEArchiveFooterFourthPart() {
        String[] message = {""};
        try{
            ErrorLog(" + createEArchiveFooterFourthPart()");
            message = new String[]{
                    "",
                    leftFill("",40,'-'),
                    ">iADE BOLUMU",
                    ">-----------",
                    "MALI iADE EDENiN;",
                    "Adi - Soyadi : ",
                    "Adresi : ",
                    "Imzasi : ",
                    "Malin Cinsi/Miktari/Birim Fiyat/Tutari",
                    "-----------/-------/-----------/------",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    leftFill("",40,'-'),
                    "",
            };
            ErrorLog(" - createEArchiveFooterFourthPart()");
        }catch (Exception err){
            ErrorLog(" * createEArchiveFooterFourthPart()");
            ErrorLog(err);
        }
        return message;
    }

    private static String[] createCustoInfoToReceipt(String str1, String str2){
        String[] result = {""};
        try{
            ErrorLog(" + createCustoInfoToReceipt()");

            // When both parts are present, they are joined, padded to 80 and cut into two
            // 40-column lines. When both are empty, the result is a single empty line. A null part
            // is logged and also yields the single empty line.
            if (str1.length()>0 && str2.length()>0){
                result = new String[2];
                String t= rightFill(str1+str2, 80, ' ');
                for (int i=0; i<result.length; i++){
                    result[i]=t.substring((i*40),((i+1)*40));
                }
            }else if (str1.length()>0){
                result = new String[]{rightFill(str1, 40,' ')};
            }else if (str2.length()>0){
                result = new String[]{rightFill(str2, 40,' ')};
            }

            ErrorLog(" - createCustoInfoToReceipt()");
        }catch (Exception err){
            ErrorLog(" * createCustoInfoToReceipt()");
            ErrorLog(err);
        }
        return result;
    }



    private static void checkEGiftCardPaymentList() {
        String tempCardInfos = "";
        int amount = 0;
        try {
            if (eGiftCardPaymentList.size() == 0)
                return;

            ErrorLog("E-Hediyem Kart Odemesi --> Tamamlanmis Islem Sayisi : " + eGiftCardPaymentList.size());
            for (int i=0; i < eGiftCardPaymentList.size(); i++){
                tempCardInfos = eGiftCardPaymentList.elementAt(i).toString();
                // Each entry is split into a 15-character card number followed by an integer
                // amount. eGiftCardNumber is set to the current entry before each message call.
                eGiftCardNumber = tempCardInfos.substring(0,15);
                amount = Integer.parseInt(tempCardInfos.substring(15));



                // Mode 1 sends "0"; every other mode sends "1".
                GdTndrs.createEGiftLCSMessage("MT07", tra.mode ==1 ? "0": "1",amount);
            }
        }catch (Exception err){
            // One malformed entry ends the loop, so the remaining entries are not sent.
            ErrorLog("E-Hediyem Kart Hatasi : "+tempCardInfos+", "+amount+"...");
            ErrorLog(err);
        }
    }




    private static void printBebeMoneyPoints(){
        if(tra.mode == 2) return;
        String bmPointMsg = "";
        String prnClpPointText = "";
        for (int k=0;k<clubPointsMessage.length;k++){
            if (clubPointsMessage[k]!=null){
                bmPointMsg =clubPointsMessage[k];
                if (bmPointMsg.indexOf("%B1%")>-1){
                    // bebeMoneyPoint is divided by 100 and printed only from 100 up, e.g. 1250
                    // gives 12.5 before formatting, and the dot then becomes a comma. Only the
                    // first "%B1%" in a line is replaced.
                    if (bebeMoneyPoint >= 100){
                        prnClpPointText = bmPointMsg.substring(0,bmPointMsg.indexOf("%B1%"))+
                                checkValueAndFormat((bebeMoneyPoint/100.0)+"",'.').replace('.',',') +
                                bmPointMsg.substring(bmPointMsg.indexOf("%B1%")+4) ;
                    }
                }
            }
        }
        // If several lines hold "%B1%", the text built from the last one is printed in place of
        // each of them.
        if (prnClpPointText.equals("")) return;
        for (int k=0;k<clubPointsMessage.length;k++){
            if (clubPointsMessage[k]!=null){
                bmPointMsg =clubPointsMessage[k];
                // Lines holding any "%M1%" to "%M5%" placeholder are never printed here.
                if (bmPointMsg.indexOf("%M1%")>-1
                        ||  bmPointMsg.indexOf("%M2%")>-1
                        ||  bmPointMsg.indexOf("%M3%")>-1
                        ||  bmPointMsg.indexOf("%M4%")>-1
                        ||  bmPointMsg.indexOf("%M5%")>-1
                ) continue;
                if (bmPointMsg.indexOf("%B1%")>-1){
                    bmPointMsg=prnClpPointText;
                }
                prtLine.init(bmPointMsg).type(3);
            } // if
        } // for

    }



    public static void onlineIadePrintCheckReceipt(){

        for (int i = 0; i<onlineRefund.migroscekBarcodes.size(); i++){

            String code128BarcodeFirtPart = "";
            String code128BarcodesecondPart = "";


            String barcode = ((OnlineIadeBarkodListesi) onlineRefund.migroscekBarcodes.elementAt(i)).barcode;
            // Every barcode needs at least 12 characters with digits at positions 8 to 11, because
            // this parse runs before the length check. For Code128 barcodes the value is replaced
            // by the parsed amount below.
            long barkodTutar = Long.parseLong(barcode.substring(8,12));
            if (barcode.length()==code128Barcodes.Code128BarcodeLenght) {
                Code128Check cekBarcode = Code128Barcodes.parseCode128Checks(barcode);
                String sb = String.valueOf(cekBarcode.checkPrefix) + cekBarcode.promo_no
                        + cekBarcode.check_number;
                barkodTutar = cekBarcode.amount;
                // The lookup key is prefix, promo number and check number joined, then passed
                // through Long and back, which drops leading zeros ("0012" becomes "12"). Only
                // barcodes found in printedCheques get a receipt; the rest are skipped.
                if (!(onlineRefund.printedCheques.contains(Long.parseLong(sb)+""))) {
                    continue;
                }
                code128BarcodeFirtPart = barcode.substring(0,code128Barcodes.Code128BarcodeFisrtPartLenght);
                code128BarcodesecondPart = barcode.substring(code128Barcodes.Code128BarcodeFisrtPartLenght,barcode.length());
            } else {
                if (!(onlineRefund.printedCheques.contains(barcode))) {
                    continue;
                }
            }
            String expireDateTemp = ((OnlineIadeBarkodListesi) onlineRefund.migroscekBarcodes.elementAt(i)).expireDate;
            // The issue date is today's date, formatted as dd.MM.yyyy.
            SimpleDateFormat bicim2= new SimpleDateFormat("dd.MM.yyyy");
            Date tarih=new Date();

            String currentTime2=bicim2.format(tarih);
            String currentDate = currentTime2; //Tarih


            fpManager.BeginNonFiscalReceipt();
            try {




                fpManager.PrintRecMessage("> MALİ DEĞERİ YOKTUR"  , false);
                fpManager.PrintRecMessage("        "  , false);
                fpManager.PrintRecMessage("        "  , false);
                fpManager.PrintRecMessage(">     ÜRÜN İADE "  , false);
                fpManager.PrintRecMessage(">   ALIŞVERiŞ ÇEKİ"  , false);
                fpManager.PrintRecMessage("        "  , false);
                fpManager.PrintRecMessage("iadeye Esas Satis Referans No: "  , false);
                fpManager.PrintRecMessage(onlineRefund.refundBarcode.trim()  , false);
                fpManager.PrintRecMessage("iade / Çek Düzenlenme Tarihi :"+currentDate  , false);
                fpManager.PrintRecMessage("Son Kullanma Tarihi          :"+editAsDate(expireDateTemp)  , false);
                fpManager.PrintRecMessage("        "  , false);
                fpManager.PrintRecMessage(">ÇEK TUTARI:  "+GdTndrs.convertValueWithDot(barkodTutar+"",'.')+"TL"  , false);
                fpManager.PrintRecMessage("        "  , false);



                String yazi_ile = "YALNIZ #"+Itmdc.Write_Price(barkodTutar)+"#";  //Tutarı yazı ile yazdır.....

                fpManager.PrintRecMessage(yazi_ile+"\n", false);
                fpManager.PrintRecMessage("*işbu alişveriş çeki Acme Market Co.", false);
                fpManager.PrintRecMessage("nin tüm satiş magazalarinda, üzerinde ", false);
                fpManager.PrintRecMessage("yazili tutar kadar,düzenlenme tarihinden ", false);
                fpManager.PrintRecMessage("itibaren 2 YIL İÇERİSİNDE ve TEK SEFERDE ", false);
                fpManager.PrintRecMessage("kullanılabilir.", false);
                fpManager.PrintRecMessage("   ", false);
                fpManager.PrintRecMessage("*işbu alişveriş çeki hamiline", false);
                fpManager.PrintRecMessage("düzenlenmiş olup kayip olmasi veya ", false);
                fpManager.PrintRecMessage("usulsüz kullanimi nedeniyle Acme ", false);
                fpManager.PrintRecMessage("Market Co. sorumluluk kabul etmez.", false);
                fpManager.PrintRecMessage("   ", false);
                if (barcode.length()==code128Barcodes.Code128BarcodeLenght) {
                    fpManager.PrintRecMessage("                  ÇEK 1                 "  , false);
                    fpManager.PrintBarcodeWide(code128BarcodeFirtPart);

                    // The two halves of a Code128 check are printed as separate wide barcodes,
                    // with eight blank lines between them.
                    for (int k = 0; k < 8; k++) {
                        fpManager.PrintRecMessage("   "  , false);
                    }
                    fpManager.PrintRecMessage("                  ÇEK 2                 "  , false);
                    fpManager.PrintBarcodeWide(code128BarcodesecondPart);
                } else {
                    fpManager.PrintBarcode(barcode);
                }
                fpManager.PrintRecMessage("        "  , false);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // The transaction counter is lowered only while the trailer is built, so the trailer
            // carries the number one below the current one. It is restored before the receipt is
            // closed.
            --ctl.tran;
            set_trailer();
            prtLine.type(2);
            ++ctl.tran;

            fpManager.closeTransaction();

        }


        // This is set after the loop even when no barcode matched and nothing was printed.
        onlineRefund.isCheckReceiptPrinted = true;


    }




}
