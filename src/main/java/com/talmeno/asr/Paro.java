/*
 * Drives a PARO device (the name the code gives it) over a serial line, either on its own port or
 * through a port multiplexer taken from Struc. SendMessage and SendMessageMux frame each request
 * and wait for an "ACK" reply read by read(). A frame is a three-digit sequence number, a
 * four-letter command, the payload, a check letter from CalculateAPCD and a CR, with an "@"-based
 * prefix and a four-digit length added in multiplexer mode. Commands that expect data back then
 * call ReceiveMessage, which checks the trailing check letter and answers with SendACK or
 * SendNACK. A sale runs StartTx, then Item calls that feed the static counters, then EndTx
 * (directly or through FillPromo), which sends those totals and parses the promotion reply. The
 * constructor and GetParoPars take serial settings, retry counts and timeouts from fixed positions
 * of ParoParameters.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

import purejavacomm.SerialPort;

// --------------------------------------------------------------------------
// PARO Implementasyonu
// --------------------------------------------------------------------------

class Paro extends Struc {

    /**
     * Shared multiplexer object; set only when the constructor takes the multiplexer branch.
     */
    MultiPort multi_port;
    /**
     * Fixed by the constructor from Struc.multi_port_exists; selects multiplexer framing in every
     * send and receive path.
     */
    private boolean mmulti_port;
    Device dev;
    /**
     * Stays null if the constructor returns before dev.open, and again after stop(); the send
     * methods then return -1 without writing.
     */
    SerialPort port = null;
    InputStream in;
    OutputStreamWriter out;
    /**
     * Set from the first four characters of ParoParameters, or from the shared device's name in
     * multiplexer mode.
     */
    String m_PortName = new String("");
    /**
     * Holds the last EndTx result stored by FillPromo; any nonzero value makes IsAllowed return
     * false, so FillPromo stops calling EndTx.
     */
    int Status = 0;
    /**
     * Counter sent in each ODTI tender message; StartTx resets it after an acknowledged start, and
     * Tender raises it for every code except 2.
     */
    int intVerdeTenderSequence = 0;
    /**
     * Static, so one value for every instance: "@" followed by Struc.m_paro_port in multiplexer
     * mode, otherwise empty. The two bytes the multiplexer sends back are compared with it, so the
     * comparison can match only when the prefix is two characters long.
     */
    static private String prefix = new String("");
    /**
     * Extra timeout units added to header and reply reads; the constructor sets it to 1 in
     * multiplexer mode, and being static and never reset here it stays 1 for every later instance.
     */
    static private int muxtimo=0;
    /**
     * Upper bound on the barcode/discount pairs EndTx stores in PromoInfo.ItemDiscount.
     */
    static final int MAX_ITEM_DISCOUNTS = 32;
    // pkt ozellikleri
    static int m_item_package_count = 0;
    /**
     * Static sale counters shared by all instances: Item adds or subtracts on each sale or cancel
     * line, StartTx clears the item count and total, and EndTx reports them in its ENTX message;
     * the package counter is cleared by StartTx only after the device acknowledges.
     */
    static int item_count = 0;
    static int intSalesTotal = 0;
    /**
     * Outgoing sequence number. SendMessage and SendMessageMux wrap 999 to 0 before incrementing,
     * so numbers run 1 to 999 and then restart at 1; SendACK and SendNACK reuse the current value
     * without advancing it.
     */
    int m_PackageNo = 0;
    /**
     * Serial settings and limits filled by GetParoPars; intVerdeRetry is the number of send
     * attempts each retry loop makes.
     */
    int m_parity = 0, m_dataBits = 0, m_stopBits = 0, intVerdeRetry = 0, m_comPort = 0, intAckTimeout = 0, intPromoTimeout = 0;

    /**
     * Filled by GetParoPars; intAuthTimeout is passed to ReceiveMessage, whose read() treats it as
     * seconds, and intLiveTimeout is held in seconds.
     */
    int intAuthTimeout = 0, intLiveTimeout = 0, intVerdeComPort = 0, m_baudRate = 0, item_package_count = 0;

    /*
     * PAROBIN.EFT dosyasında kart numarasının ilk 6 hanesiyle başlayan satırı
     * döndürür; bulunamazsa null döner.
     */
    public static String Verde__GetBankLine(String szCardNo, String szParam) {
        FileReader fr = null;
        BufferedReader br;
        String szLine = "";
        try {
            fr = new FileReader("PAROBIN.EFT");
            br = new BufferedReader(fr);
            // The first line of PAROBIN.EFT is read and skipped, so it is never matched; an empty
            // file returns null.
            if ((szLine = br.readLine()) == null) {
                return null;
            }
            while (true) {
                szLine = br.readLine();
                if (szLine == null) {
                    break;
                }
                // Only the first six characters of the card number are compared. A card number
                // shorter than six characters throws here; the catch logs it and the method
                // returns null.
                if (szLine.startsWith(szCardNo.substring(0, 6))) {
                    // Assigning to the parameter changes only the local copy; the caller gets the
                    // line through the return value.
                    szParam = szLine;
                    br.close();
                    fr.close();
                    return szParam;
                }
            }
            br.close();
            fr.close();
        } catch (Exception e) {
            ErrorLog(e.toString());
        } finally {
            // Runs on every path, including the early returns, so the reader is closed even when
            // an exception was logged; closing an already closed reader has no effect.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /*
     * Duyurum isteği gönderilir. Announcement : Duyurum mesajı : -1 :
     * başarısız 0 : işlem başarılı
     */
    public int Announcement(String Announcement) {
        // The send repeats while SendMessage returns 0 (no ACK) and attempts remain; a -1 from a
        // missing port also ends the loop and counts as failure. With intVerdeRetry 3 and results
        // 0, 0, 1 the third attempt succeeds and the method returns 0.
        int n=0;
        int Verde__Retry = intVerdeRetry;

        ErrorLog("[TANI] +Announcement() : " + Announcement);

        while ((n == 0) && (Verde__Retry-- > 0)) {

            n = SendMessage("DYRU" + Announcement);
        }
        if (n == 1) {
            ErrorLog("[TANI] -Announcement()," + "OK");
            return 0;
        }
        ErrorLog("[TANI] -Announcement()," + "FAILED");
        return -1;
    }

    /**
     * Builds the check letter appended to every frame: the message is encoded with the oem
     * charset, each byte is summed as a signed value, and the sum modulo 26 is added to 'A'. For
     * "ABC" the sum is 65+66+67=198, 198 % 26 = 16 and the letter is 'Q'. A negative sum gives a
     * negative remainder and a character below 'A'. If encoding throws, 'a' is returned.
     */
    public char CalculateAPCD(String Message) {
        int val, toplam, mod26, x;
        char ch = 'a';

        try {
            val = 0;
            toplam = 0;
            byte[] Array = Message.getBytes(oem);

            for (x = 0; x < Array.length; x++) {
                val = (int) Array[x];
                if (val > 127) {
                    val -= 256;
                }
                toplam += val;
            }
            mod26 = toplam % 26;
            ch = (char) (mod26 + 'A');
            return ch;
        } catch (Exception e) {
        }
        return ch;
    }

    /*
     * Tanımlı objeleri default verdeki değerlerine atar
     */
    public void Clear_Verde_Obj() {
        // Resets the shared promotion object field by field, giving it fresh zero-filled buffers
        // of 30, 25 and 18 characters for lpszMsg, lpszVerdeDiscountNo and lpszVerdeNo.
        VERDE__objPromoInfo.iHowManyItemDiscounts = 0;
        VERDE__objPromoInfo.iTenderCheque = 0;
        VERDE__objPromoInfo.iTenderChequeNumber = 0;
        VERDE__objPromoInfo.lAccumulatedDiscount = 0;
        VERDE__objPromoInfo.lpszMsg = new char[30];
        VERDE__objPromoInfo.lpszVerdeDiscountNo = new char[25];
        VERDE__objPromoInfo.lpszVerdeNo = new char[18];
        VERDE__objPromoInfo.lTotalDiscount = 0;
        ItemDiscounts[] ItemDiscount = new ItemDiscounts[32];
    }

    /*
     * intTxNo : Cancel edilecek işlemin numarası : -1 : başarısız 0 : başarılı
     */
    public int Cancel(int intTxNo) {
        // Sends ISIP with the transaction number through editNum at width 12, in a single attempt
        // with no retry loop; 0 means acknowledged, -1 anything else.
        int n=0;
        int Verde__Retry = intVerdeRetry;

        ErrorLog("[TANI] +Cancel() : ISIP" + editNum(intTxNo, 12));

        n = SendMessage("ISIP" + editNum(intTxNo, 12));
        if (n == 1) {
            ErrorLog("[TANI] -Cancel()," + "OK");
            return 0;
        }
        ErrorLog("[TANI] -Cancel()," + "FAILED");
        return -1;
    }

    /*
     * Cihaz hattını kontrol eder. int intRegno : Cihaz Sicil numarası int
     * intCusId : Müşteri numarası
     */
    public boolean ConnectionCheck(int intRegno, int intCusId) {
        int n = 0;
        int Verde__Retry = intVerdeRetry;

        // BEAT carries the register number, tra.date and the customer id through editNum at widths
        // 3, 8 and 4. Only one attempt is made; true means the device acknowledged.
        String Message = "BEAT" + editNum(intRegno, 3) + "|" + editNum(tra.date, 8) + "|" + editNum(intCusId, 4);
        ErrorLog("[TANI] + ConnectionCheck() : " + Message);

        n = SendMessage(Message);
        if (n == 1) {
            ErrorLog("[TANI] - ConnectionCheck()," + "OK");
            return true;
        }
        ErrorLog("[TANI] - ConnectionCheck()," + "FAILED");
        return false;
    }

    /*
     * intTxNo : İşlem numarası Verde paketini kapatmak için gönderilir. : -1 :
     * İşlem başarısız 0 : işlem başarılı
     */
    public int EndOfTx(int intTxNo) {
        int n = 0;
        int Verde__Retry = intVerdeRetry;

        ErrorLog("[TANI] +EndofTx() : ISPT" + editNum(intTxNo, 12));

        // ISPT is retried like Announcement and the method returns 0 only on ACK.
        while ((n == 0) && (Verde__Retry-- > 0)) {
            n = SendMessage("ISPT" + editNum(intTxNo, 12));
        }
        
        if (n == 1) {
            ErrorLog("[TANI] -EndofTx()," + "OK");
            return 0;
        }
        ErrorLog("[TANI] -EndofTx()," + "FAILED");
        return -1;
    }

    /**
     * Runs the end-of-transaction exchange only when IsAllowed passes, into a fresh
     * VERDE__objPromoInfo, and stores the EndTx result in Status. EndTx takes its counts and total
     * from the static counters kept by Item rather than from objTxEndInfo. Afterwards two flags in
     * ParoParameters adjust the promotion result; the returned value is Status, 0 on success.
     */
    public int FillPromo() {
        TxEndInfo objTxEndInfo = new TxEndInfo();
        if (!IsAllowed()) {
            return Status;
        }
        objTxEndInfo.PacketCount = 0;
        objTxEndInfo.ItemCount = 0;
        objTxEndInfo.intTotal = (int) tra.amt;
        VERDE__objPromoInfo = new PromoInfo();
        Status = EndTx(objTxEndInfo, VERDE__objPromoInfo);
        if (Status != 0) {
            return Status;
        }
        // Position 38 set to '0' drops the item discounts by zeroing their count. Position 39 set
        // to '0' clears lTotalDiscount, first moving it into iTenderCheque unless positions 33-34
        // read "00"; with "05" there and a total discount of 150, iTenderCheque becomes 150 and
        // lTotalDiscount 0. A string exactly 39 characters long throws on position 39, which the
        // catch only logs.
        if (ParoParameters.length() > 38) {
            if (ParoParameters.charAt(38) == '0') {
                VERDE__objPromoInfo.iHowManyItemDiscounts = 0;
            }
            try {
                if (ParoParameters.charAt(39) == '0') {
                    if (!ParoParameters.substring(33, 35).equals("00")) {
                        VERDE__objPromoInfo.iTenderCheque = (int) VERDE__objPromoInfo.lTotalDiscount;
                    }
                    VERDE__objPromoInfo.lTotalDiscount = 0;
                }
            } catch (Exception e) {
                ErrorLog(e);
            }
        }
        return Status;
    }

    /*
     * Authorizasyon işlemleri için kullanılır. Cihazdan gelen değerleri parse
     * eder ve AuthInfo1 objesine atar.
     */

    public int GetAuthorization(AuthTenderInfo AuthTenderInfo,
            AuthInfo AuthInfo1) {
        // The KSTX request is retried while the send returns 0. Returns -1 if it is never
        // acknowledged, -2 if the reply is missing or cannot be parsed, and 0 after filling
        // AuthInfo1. In multiplexer mode SendMessageMux returns more than 1 when the reply already
        // follows the ACK in the same multiplexer frame.
        int n = 0;
        int Verde__Retry = intVerdeRetry;

        try {
            String Message = "KSTX" + AuthTenderInfo.lpszTenderType + "|" + AuthTenderInfo.lpszCCardNo + "|"
                    + editNum(AuthTenderInfo.Amount, 13) + "|" + AuthTenderInfo.lpszBarCode + "|"
                    + editNum(AuthTenderInfo.Points, 13);

            ErrorLog("[TANI] + AuthorizationRequest() : " + Message);
            while ((n == 0) && (Verde__Retry-- > 0)) {
                if (mmulti_port) {
                    n = SendMessageMux(Message);
                } else {
                    n = SendMessage(Message);
                }
            }
            // Covers both exhausted retries (0) and a missing port (-1), since any nonzero result
            // ends the loop.
            if (n <= 0) {
                ErrorLog("[TANI] - AuthorizationRequest()," + "FAILED");
                return -1;
            }
            ErrorLog("[TANI] - AuthorizationRequest()," + "OK");
            ErrorLog("[TANI] + GetAuthorizationResponse()");

            String ans;
            // After a plain ACK the reply arrives as a new frame, so ReceiveMessage reads its
            // multiplexer header too and waits intAuthTimeout plus muxtimo. Otherwise
            // SendMessageMux has already consumed the header, so the two-argument overload reads
            // the message directly with a short timeout, and n is set to 1 so the parse below
            // runs.
            if (n == 1) {   
              ErrorLog("[GetAuthorization]PARO mux update not used");
              ans = ReceiveMessage(intAuthTimeout + muxtimo);
            } else {
              ErrorLog("[GetAuthorization]PARO mux update used");
              ans = ReceiveMessage(4 + muxtimo,true);
              n = 1;
            }
            // Five extra cells stay '\0', so each field scan stops at the end of the reply instead
            // of running past it; an empty reply leaves only '\0', parseInt of an empty string
            // throws, and the method returns -2.
            char[] provizyon = new char[ans.length() + 5];
            ans.getChars(0, ans.length(), provizyon, 0);  

            if (n == 1)
            {
                // Parsing starts at index 7, after the three-digit sequence number and the
                // four-letter command. The fields in order are result, amount, discount amount and
                // points, each ending at '|'; for "001KSTX00|1500|100|20" the values are 0, 1500,
                // 100 and 20. trim() strips the '\0' terminator and padding before parseInt.
                int pos = 7, idx = 0;
                char[] amount = new char[20];
                char[] result = new char[5];

                /*
                 * lpszAuthResult
                 */
                while ((provizyon[pos] != '|') && (provizyon[pos] != '\0')) {
                    // result holds at most four characters plus the terminator; a longer field
                    // overflows the array and ends in the catch with -2.
                    result[idx++] = provizyon[pos++];
                }
                result[idx] = '\0';
                AuthInfo1.intAuthResult = Integer.parseInt(new String(result).trim());
                // Skips the '|' that ended the previous field.
                pos++;
                idx = 0;
                /*
                 * Amount
                 */
                while ((provizyon[pos] != '|') && (provizyon[pos] != '\0')) {
                    amount[idx++] = provizyon[pos++];
                }
                amount[idx] = '\0';
                AuthInfo1.Amount = Integer.parseInt(new String(amount).trim());
                /*
                 * Discount Amount
                 */
                pos++;
                idx = 0;
                while ((provizyon[pos] != '|') && (provizyon[pos] != '\0')) {
                    amount[idx++] = provizyon[pos++];
                }
                amount[idx] = '\0';
                AuthInfo1.DscAmount = Integer.parseInt(new String(amount).trim());
                /*
                 * Point
                 */
                pos++;
                idx = 0;
                while ((provizyon[pos] != '|') && (provizyon[pos] != '\0')) {
                    amount[idx++] = provizyon[pos++];
                }
                amount[idx] = '\0';
                AuthInfo1.Point = Integer.parseInt(new String(amount).trim());

                ErrorLog("[TANI] - GetAuthorizationResponse()," + "OK " + provizyon);
                return 0;
            }
            ErrorLog("[TANI] - GetAuthorizationResponse()," + "FAILED");
            return -2;
        } catch (Exception ex) {
        }
        return -2;
    }

    /**
     * True only when tra.mode is nonzero, tra.BravaCardCode is below 2, tra.code is 0, 3 or 4, and
     * no earlier EndTx failure is held in Status.
     */
    public boolean IsAllowed() {

        if ((tra.mode != 0) && (tra.BravaCardCode < 2) && ((tra.code == 0)
                || (tra.code == 3) || (tra.code == 4)) && (Status == 0)) {
            return true;
        }
        return false;
    }

    public int Item(ItemInfo pobjItemInfo) {
        int n=0;
        int Verde__Retry = intVerdeRetry;

        // The amount is cast to int and passed through editNum at width 13; item count, unit and
        // VAT go out unpadded.
        String paket = "" + "ITEM" + editNum(pobjItemInfo.intSellOrCancel, 2) + "|" + pobjItemInfo.Barcode + "|"
                + pobjItemInfo.ItemName + "|" + pobjItemInfo.intItemCount + "|" + pobjItemInfo.ItemUOM + "|"
                + editNum((int) pobjItemInfo.lAmount, 13) + "|" + pobjItemInfo.intVAT;

        ErrorLog("[TANI] +Item() : " + paket);

        // Code 1 adds the line to the static totals, code 2 subtracts it, and any other code
        // changes nothing; both 1 and 2 count one package. Selling 2 items for 500 and then
        // cancelling 1 for 250 leaves item_count 1, intSalesTotal 250 and a package count of 2.
        // The counters change before sending, so they move even when the device never
        // acknowledges.
        switch (pobjItemInfo.intSellOrCancel) {
            case 1:
                item_count += pobjItemInfo.intItemCount;
                intSalesTotal += pobjItemInfo.lAmount;
                m_item_package_count++;
                break;
            case 2:
                item_count -= pobjItemInfo.intItemCount;
                intSalesTotal -= pobjItemInfo.lAmount;
                m_item_package_count++;
                break;
            case 3:
            default:
                break;
        }// end of switch
        while ((n == 0) && (Verde__Retry-- > 0)) {
            n = SendMessage(paket);
        }
        if (n == 1) {
            ErrorLog("[TANI] -Item()," + "OK");
            return 0;
        }
        ErrorLog("[TANI] -Item()," + "FAILED");
        return -1;
    }
    /**
     * Sends one fixed item line in a single attempt without touching the counters. Adding 1 to the
     * SendMessage result gives 2 on ACK, 1 without ACK and 0 when no port is open.
     */
    public int Item() {
        String paket = "" + "ITEM" + "01" + "|"
                + "            1" + "|" + "Efes Pilsen Kutu" + "|" + "1" + "|" + "AD" + "|"
                + "0000000000200" + "|" + "1";

        return SendMessage(paket)+1;
    }
    /*
     * CouponNo : Kullanıcıdan alınan kupon numarası :-1 : Başarısız :0 İşlem
     * başarılı
     */
    public int ItemCoupon(String CouponNo) {
        // TKKP sends the coupon number as given, retried while unacknowledged.
        int n=0;
        int Verde__Retry = intVerdeRetry;

        String Message = "TKKP" + CouponNo;
        ErrorLog("[TANI] +ItemCoupon() : " + Message);

        while ((n == 0) && (Verde__Retry-- > 0)) {
            n = SendMessage(Message);
        }
        if (n == 1) {
            ErrorLog("[TANI] -ItemCoupon()," + "OK");
            return 0;
        }
        ErrorLog("[TANI] -ItemCoupon()," + "FAILED");
        return -1;
    }

    /*
     * Üye bilgilerini verdeye gönderir. :-1 : Başarısız :0 İşlem başarılı
     */
    public int MemberInfo(MemberInfo Member) {
        // UTTP carries CardNo, VerdeNo, TelNo and MemberMessage separated by '|', retried while
        // unacknowledged.
        int n=0;
        int Verde__Retry = intVerdeRetry;

        String Message = "UTTP" + Member.CardNo + "|" + Member.VerdeNo + "|" + Member.TelNo + "|"
                + Member.MemberMessage;
        ErrorLog("[TANI] +MemberInfo() : " + Message);

        while ((n == 0) && (Verde__Retry-- > 0)) {
            n = SendMessage(Message);
        }
        if (n == 1) {
            ErrorLog("[TANI] -MemberInfo()," + "OK");
            return 0;
        }
        ErrorLog("[TANI] -MemberInfo()," + "FAILED");
        return -1;
    }

    /*
     * İşlemleri Paro'ya seri port (ya da port çoklayıcı) üzerinden iletiyoruz
     */
    Paro() {
        // The assignment inside the test records the multiplexer flag before choosing a branch. In
        // direct mode a nonzero digit at position 3 of ParoParameters picks /dev/ttyS with one
        // less, so '2' opens /dev/ttyS1, and the port is opened with the settings GetParoPars
        // parses. A return before dev.open leaves port null, and every send then returns -1.
        if (!(mmulti_port=Struc.multi_port_exists)) {
          dev = new Device("PARO");
          if (ParoParameters.length() > 0) {
            try {
                int i = Integer.parseInt(ParoParameters.substring(3, 4));
                if (i != 0) {
                    dev.name = "/dev/ttyS" + (i - 1);
                }
            } catch (Exception e) {
                ErrorLog(e);
            }
          }
          try {
            if (GetParoPars() < 0) {
              return;
            }
            port = dev.open(m_baudRate, m_dataBits, m_stopBits, m_parity);
            try {
              in = port.getInputStream();
            } catch (Exception ex) {
              ErrorLog("input stream of paro port could not be obtained");
              return;
            }
          } catch (Exception e) {
            dev.error(e);
            return;
          } 
        } else { 
          // Multiplexer mode reuses the device, multiplexer and port already held by Struc instead
          // of opening one; GetParoPars is still needed for retries and timeouts, and frames carry
          // the "@" prefix built from Struc.m_paro_port.
          muxtimo=1;
          // Unlike the direct branch, this call sits outside any try, so an exception from
          // GetParoPars leaves the constructor.
          if (GetParoPars() < 0) {
            return;
          }
          multi_port=Struc.multi_port;
          dev=Struc.m_dev;
          port=multi_port.m_port;     
          prefix=new String("@")+Struc.m_paro_port;
          m_PortName = Struc.m_dev.name; 
          try {
            in = port.getInputStream();
          } catch (Exception ex) {
            ErrorLog("input stream of paro port could not be obtained");
          }
        }
    }

    public int PromoConfirm(ItemInfo Item) {
        int n=0;
        int Verde__Retry = intVerdeRetry;

        // Same field layout as an ITEM line under the PRON command, except that the amount is sent
        // without editNum.
        String Message = "PRON" + editNum(Item.intSellOrCancel, 2) + "|" + Item.Barcode + "|" + Item.ItemName + "|"
                + Item.intItemCount + "|" + Item.ItemUOM + "|" + Item.lAmount + "|" + Item.intVAT;

        ErrorLog("[TANI] +ConfirmPromo() : " + Message);

        while ((n == 0) && (Verde__Retry-- > 0)) {
            n = SendMessage(Message);
        }
        if (n == 1) {
            ErrorLog("[TANI] -ConfirmPromo()," + "OK");
            return 0;
        }
        ErrorLog("[TANI] -ConfirmPromo()," + "FAILED");
        return -1;
    }

    /**
     * Returns the reply without its check letter, or "" on timeout, header mismatch, bad check
     * letter or any exception. In multiplexer mode the two prefix bytes are read first, waiting
     * timeOut plus muxtimo, then the four-byte length, which is only logged.
     */
    public String ReceiveMessage(int timeOut) {
        char CR = 0x0D;
        String answer = new String();

        int i = 0, ix = 0, len = 0;
        ix = 0;
        byte data = 0;
        try {
        	if(mmulti_port) {
        	  byte[] arr = new byte[2];      
              int retval = dev.read(port, arr, 2, timeOut+muxtimo);
              Struc.ErrorLog("Serial Port Read return value " + retval);
              if (!(new String(arr)).equals(prefix)) {
                ErrorLog("[PARO::ReceiveMessage] port coklayici prefix yerine "+new String(arr)+" geldi");
                return "";
              }   
              // reading mux length not used
              byte[] arrlen = new byte[4]; 
              dev.read(port, arrlen, 4, 2); 
              Struc.ErrorLog("Gelen paketin uzunlugu " + new String(arrlen));
        	}
        	
            answer=read(timeOut,1);
        	
            if ((len = answer.length()) < 1) {
                return "";
            }

            ErrorLog("[TANI] - Alinan Paket:" + answer);
            // The last character is the sender's check letter, computed over everything before it.
            // The first three characters, the sender's sequence number, go back in a NACK on
            // mismatch and in an ACK on match. A reply of one or two characters makes substring(0,
            // 3) throw and returns "".
            char APCD = CalculateAPCD(answer.substring(0, len - 1));
            /* check here APCD comparision */
            if (APCD != answer.charAt(len - 1)) {
                ErrorLog("[TANI] - APCD %c hatali:" + APCD + " " + answer);
                SendNACK(answer.substring(0, 3));
                return "";
            } else {
                SendACK(answer.substring(0, 3));
                return (answer.substring(0, (len - 1)));
            }
        } catch (Exception e) {
            ErrorLog(e);
            e.printStackTrace();
            return "";
        }

    }
    /**
     * Same as the one-argument version but without reading a multiplexer header, for replies whose
     * header SendMessageMux has already consumed. The ACK or NACK it sends is still framed for the
     * multiplexer when mmulti_port is set.
     */
    public String ReceiveMessage(int timeOut, boolean ismux) {
      char CR = 0x0D;
      String answer = new String();

      int i = 0, ix = 0, len = 0;
      ix = 0;
      byte data = 0;
      try {        	
          answer=read(timeOut,1);
      	
          if ((len = answer.length()) < 1) {
              return "";
          }

          ErrorLog("[TANI] - Alinan Paket:" + answer);
          char APCD = CalculateAPCD(answer.substring(0, len - 1));
          /* check here APCD comparision */
          if (APCD != answer.charAt(len - 1)) {
              ErrorLog("[TANI] - APCD %c hatali:" + APCD + " " + answer);
              SendNACK(answer.substring(0, 3));
              return "";
          } else {
              SendACK(answer.substring(0, 3));
              return (answer.substring(0, (len - 1)));
          }
      } catch (Exception e) {
          ErrorLog(e);
          e.printStackTrace();
          return "";
      }

  }
    public int SendACK(String PacketNo) {
        char CR = 0x0D;
        // The text is m_PackageNo at width 3, the peer's three-character number and "ACK", then
        // the check letter and CR, eleven characters in all; in multiplexer mode the prefix and
        // that length at width 4 go in front. SendMessage looks for "ACK" at positions 6 to 8,
        // matching this layout.
        String ack_paket = editNum(m_PackageNo, 3) + PacketNo + "ACK";

        char APCD = CalculateAPCD(ack_paket);
        ack_paket += APCD;
        ack_paket += CR;
        if (mmulti_port) {
          ack_paket=prefix+FmtIo.editNum(ack_paket.length(),4)+ack_paket;
       	}

        // Returns 1 when dev.write reports 0, -1 without a port, -2 if writing throws and 0 for
        // any other write result.
        if (port == null) {
            return -1;
        }
        try {
        	
            byte[] msg = ack_paket.getBytes();
            if(dev.write(port, msg, msg.length) == 0) {
                ErrorLog("[TANI] - ACK gitti...");
                return 1;
            }
        } catch (Exception v) {
            return -2;
        }
        return 0;
    }

    public int SendNACK(String PacketNo) {
        char CR = 0x0D;
        // Same layout as SendACK with "NACK", twelve characters with check letter and CR.
        String ack_paket = editNum(m_PackageNo, 3) + PacketNo + "NACK";

        char APCD = CalculateAPCD(ack_paket);
        ack_paket += APCD;
        ack_paket += CR;
        if (mmulti_port) {
        	ack_paket=prefix+FmtIo.editNum(ack_paket.length(),4)+ack_paket;
        }
        if (port == null) {
            return -1;
        }
        try {
            byte[] msg = ack_paket.getBytes();
            if(dev.write(port, msg, msg.length) == 0) {
                ErrorLog("[TANI] -NACK gitti...");
                return 1;
            }
        } catch (Exception v) {
            return -2;
        }
        return 0;
    }

    /**
     * Returns 1 only when the reply has "ACK" at positions 6 to 8; 0 means no or wrong reply and
     * is retried by the callers, -1 means no port. The sequence number is advanced even when the
     * port is missing.
     */
    public int SendMessage(String Msg) {
        if (m_PackageNo == 999) {
            m_PackageNo = 0;
        }
        char CR = 0x0D;
        String answer = new String();
        // With m_PackageNo at 41 the frame starts with 42 at width 3, then Msg, the check letter
        // over both and CR; for a 16-character Msg that is 21 characters, and in multiplexer mode
        // the prefix and 21 at width 4 precede it.
        String Message = editNum(++m_PackageNo, 3) + Msg;
        char APCD = CalculateAPCD(Message);
        Message += APCD;
        Message += CR;
        if (port == null) {
            return -1;
        }
        try {
            byte[] msg = null;
            if(mmulti_port) {
            	msg=(prefix+FmtIo.editNum(Message.length(),4)+Message).getBytes(oem);
            }
            else { 
            	msg = Message.getBytes(oem);
            }
            ByteArrayOutputStream baos;
            // The DataOutputStream copy produces the same bytes as msg.
            DataOutputStream dos =new DataOutputStream(baos =new ByteArrayOutputStream());
            dos.write(msg);
            byte[] returnData=baos.toByteArray();            
            // If the write does not report 0 the answer stays empty, substring(6, 9) below throws
            // and the catch returns 0.
            if( dev.write(port, returnData, returnData.length) == 0) {
                if (mmulti_port) {  
                  byte[] arr = new byte[2];
                  int retval = dev.read(port, arr, 2, 1+muxtimo);
                  Struc.ErrorLog("Serial Port Read return value " + retval);
                  if (!(new String(arr)).equals(prefix)) {
                    ErrorLog("[PARO::SendMessage] port coklayici prefix yerine "+new String(arr)+" geldi");
                    return 0;
                  }
                  // reading mux length not used 
                  byte[] arrlen = new byte[4]; 
                  dev.read(port, arrlen, 4, 2); 
                  Struc.ErrorLog("Gelen paketin uzunlugu " + new String(arrlen));
                }
                // read() waits up to one second for bytes up to CR. A reply below six characters
                // returns 0 here; from six to eight characters the substring throws and the catch
                // returns 0.
                answer=read();
                Struc.ErrorLog("Gelen Paket " + answer);
                if((answer==null) || (answer.length()<6)) {
                    return 0;
                }
            }
            if(!answer.substring(6, 9).equals("ACK")) {
                return 0;
            }
        } catch (Exception v) {
            System.out.println(v.toString());
            return 0;
        }
        return 1;
    }

    /**
     * Like SendMessage, but the write result is ignored and the multiplexer header is always read,
     * its four-digit length parsed. Returns 0 on a wrong prefix, missing ACK or any exception
     * (including a non-numeric length), -1 without a port, 1 when the length is 10 or less, and
     * otherwise the length minus 10, which callers take as a reply waiting behind the ACK; a
     * length of 45 returns 35.
     */
    public int SendMessageMux(String Msg) {
        int mux_len;
        byte[] arr;
        if (m_PackageNo == 999) {
            m_PackageNo = 0;
        }
        char CR = 0x0D;
        String answer = new String();
        String Message = editNum(++m_PackageNo, 3) + Msg;
        char APCD = CalculateAPCD(Message);
        Message += APCD;
        Message += CR;
        if (port == null) {
            return -1;
        }
        try {
            byte[] msg = null;
            if(mmulti_port) {
            	msg=(prefix+FmtIo.editNum(Message.length(),4)+Message).getBytes(oem);
            }
            else { 
            	msg = Message.getBytes(oem);
            }
            ByteArrayOutputStream baos;
            DataOutputStream dos =new DataOutputStream(baos =new ByteArrayOutputStream());
            dos.write(msg);
            byte[] returnData=baos.toByteArray();            
            dev.write(port, returnData, returnData.length);

            arr = new byte[2];
            int retval = dev.read(port, arr, 2, 1+muxtimo);
            Struc.ErrorLog("Serial Port Read return value " + retval);
            if (!(new String(arr)).equals(prefix)) {
                ErrorLog("[PARO::SendMessage] port coklayici prefix yerine "+new String(arr)+" geldi");
                return 0;
            }
            // mux paket uzunlugu: 10 karakterden fazlasi ACK'in ardindan gelen cevaptir
            arr = new byte[4]; 
            dev.read(port, arr, 4, 1+muxtimo); 
            mux_len=Integer.parseInt(new String(arr));
            Struc.ErrorLog("Gelen paketin uzunlugu " + mux_len);
            answer=read();
            Struc.ErrorLog("Gelen Paket " + answer);
            if((answer!=null) && (answer.length()>=6)) {
            if(!answer.substring(6, 9).equals("ACK")) {
                return 0;
            }
            if(mux_len <=10) {
                return 1;
            }
            else return (mux_len-10);
        }
        else {
            return 0;            
       	}     
        } catch (Exception v) {
            System.out.println(v.toString());
            return 0;
        }
    }

    /**
     * Clears item_count and intSalesTotal before sending, but clears the package count and tender
     * sequence only after an ACK. The register number goes out in lowercase hexadecimal, so 26 is
     * sent as "1a", followed by the transaction number and "||1".
     */
    public int StartTx(int intRegNo, int intTxNo) {
        int Verde__Retry = intVerdeRetry;
        int n=0;

        intSalesTotal = 0;
        item_count = 0;

        String Message = (String) ("STTX" + String.valueOf(Integer.toHexString(intRegNo)) + "|" + intTxNo + "||1");

        ErrorLog("[TANI] +TxStart() : " + Message);

        while ((n == 0) && (Verde__Retry-- > 0)) {
            n = SendMessage(Message);
        }
        if (n == 1) {
            m_item_package_count = 0;
            intVerdeTenderSequence = 0;
            ErrorLog("[TANI] -TxStart()," + "OK");
            return 0;
        }
        ErrorLog("[TANI] -TxStart()," + "FAILED");
        return -1;
    }

    public void End() {
        PromoInfo PromoInfo = new PromoInfo();
        TxEndInfo EndInfo = new TxEndInfo();
    }

    /**
     * Sends ENTX with the package count, item count and the sales total at width 13, retried like
     * GetAuthorization, then reads and parses the promotion reply into PromoInfo1. Returns 0 on
     * success, -1 on send failure or any exception, and 1 when the reply is shorter than two
     * characters.
     */
    public int EndTx(TxEndInfo EndInfo,PromoInfo PromoInfo1) {
        try {
            int n=0;
            int Verde__Retry = intVerdeRetry;

            String Message = "ENTX" + m_item_package_count + "|" + item_count + "|" + editNum(intSalesTotal, 13) + "|";

            ErrorLog("[TANI] +TxEnd() : " + Message);
              
            int counter = 0;        	
            while ((n == 0) && (Verde__Retry-- > 0)) { 
                if (mmulti_port) {
                  n = SendMessageMux(Message);
                  counter++;
        	    } else {
        	      n = SendMessage(Message);
        	      counter++;
        	    }
            }
            if (n <= 0) { 
                ErrorLog("[TANI] -TxEnd()," + "FAILED");
                return -1;
            }
                ErrorLog("[TANI] -TxEnd()," + "OK");
                ErrorLog("[TANI] +GetPromo() : " + Message);

                String answer;
                // After a plain ACK the reply is read as a full frame, then any bytes still
                // waiting on the input stream are read off and logged, so they no longer wait for
                // the next read. A result above 1 means SendMessageMux already consumed the
                // header, so the two-argument overload reads the reply directly.
                if (n==1) { 
                  ErrorLog("[EndTx]PARO mux update NOT used: counter = "+counter);
                  int k=in.available();
                  ErrorLog("before [EndTx]PARO available bytes "+k);
                  answer=ReceiveMessage(5 + muxtimo);
                  k=in.available();
                  ErrorLog("after [EndTx]PARO available bytes length"+k);
                  if (k>0) {
                	  byte[] arr = new byte[k];
                	  in.read(arr);
                	  ErrorLog("after [EndTx]PARO available bytes "+new String(arr));
                  }
                } else {
                  ErrorLog("[EndTx]PARO mux update used");
    	          answer = ReceiveMessage(5 + muxtimo,true);
    	          n = 1;
    	        }
                // Index of the last '|'; the discount-pair loop stops before it, so the final
                // field is read as the bonus text rather than as a barcode.
                int OffsetPuan = answer.lastIndexOf("|");

                if (n == 1) {
                	{ 
                		int k=0, //flag to identify end of segment
                		pos = 7, //position on the received string
                			len=answer.length(), j=0 ;
                				
                		char[] discount=new char[16];
                		char[] discounttot=new char[16];

                		if (len<2) {
                			ErrorLog("Invalid Answer length:"+len+", Answer:"+answer);
                			ErrorLog("[TANI] -GetPromo()," + "FAILED");
                			return 1;          			
                		}
                		 
                		// Fields start at index 7 and end at '|': lpszVerdeNo, lpszMsg and
                		// lpszVerdeDiscountNo are copied into PromoInfo1 with a '\0' after each,
                		// then accumulated and total discount are parsed as numbers. The pos < len
                		// - 1 checks before each pos++ keep pos inside the string.
                		if (pos<(len-1)) while ((pos < len) && (k != 1)) 
                			if (answer.charAt(pos)!= '|') { 
                				PromoInfo1.lpszVerdeNo[j++]=answer.charAt(pos++);
                			}
                			else k=1;
                    
                		k=0;
                		PromoInfo1.lpszVerdeNo[j]='\0' ;
                		if (pos<(len - 1))pos++;
                    
                		j=0;
                		while ((pos < len) && (k != 1)) 
                			if (answer.charAt(pos)!= '|') { 
                				PromoInfo1.lpszMsg[j++]=answer.charAt(pos++);
                			}
                			else k=1;
                		k=0;
                		PromoInfo1.lpszMsg[j]='\0' ;

                		if (pos<(len - 1)) pos++;
                		j=0;
                		while ((pos < len) && (k != 1)) 
                			if (answer.charAt(pos)!= '|') { 
                				PromoInfo1.lpszVerdeDiscountNo[j++]=answer.charAt(pos++);
                			}
                			else k=1;
                		k=0;               
                		PromoInfo1.lpszVerdeDiscountNo[j]='\0';

                		if (pos<(len - 1))pos++;
                		j=0;
                		while ((pos < len) && (k != 1))             
                			if (answer.charAt(pos)!= '|') { 
                				discount[j++]=answer.charAt(pos++);
                			}
                			else k=1;
                		k=0;
                		PromoInfo1.lAccumulatedDiscount=Integer.parseInt((new String(discount)).trim());

                		if (pos<(len - 1)) pos++;
                		j=0;
                		while ((pos < len) && (k != 1)) 
                			if (answer.charAt(pos)!= '|') { 
                				discounttot[j++]=answer.charAt(pos++);
                			}
                			else k=1;
                		k=0;
                		discounttot[j]='\0';
                		PromoInfo1.lTotalDiscount=Integer.parseInt((new String(discounttot)).trim());
                		// urun bazli indirimler: barkod|indirim ciftleri
                		while (PromoInfo1.iHowManyItemDiscounts<MAX_ITEM_DISCOUNTS && (pos<(OffsetPuan - 1))) { 
                			char[] barcode= new char[17];
                			discount=new char[16];
                			if (pos==(len-1))break;
                			if (pos<(len - 1))pos++;
                			j=0;
                			while ((pos < len) && (k != 1)) 
                				if (answer.charAt(pos)!= '|') { 
                					barcode[j++]=answer.charAt(pos++);
                				}
                				else k=1;
                			k=0;               
                			if (barcode[0]=='\0')break;
                			String barkod=new String(barcode);
                			if (barkod.trim().equals("0"))break;
                			PromoInfo1.ItemDiscount[PromoInfo1.iHowManyItemDiscounts].Barcode=barkod;     
                			if (pos==(len-1))break;
                			if (pos<(len - 1))pos++;
                			j=0;
                			while ((pos < len) && (k != 1)) 
                				if (answer.charAt(pos)!= '|') { 
                					discount[j++]=answer.charAt(pos++);
                				}
                				else k=1;
                			k=0;
                			if (discount[0]=='\0')break;
                			long _discount=Long.parseLong((new String(discount)).trim());
                			if (_discount<1) break;
                			PromoInfo1.ItemDiscount[PromoInfo1.iHowManyItemDiscounts++].Discount=_discount;
                		}
                		k=0;            
                		//obtain bonus message
                		StringBuffer sb = new StringBuffer();
                		PromoInfo1.szTotalBonus="";
                		if (pos<(len - 1)) pos++;
                		j=0;
                		while ((pos < len) && (k != 1)) {
                			if (answer.charAt(pos)!= '|') { 
                				sb.append(answer.charAt(pos++)); 
                			}
                			else k=1;
                		}
                		if (!sb.toString().equals("0")) {
                			PromoInfo1.szTotalBonus=sb.toString();
                			Struc.szVerdeBonusMessage = sb.toString();
            			}
                		ErrorLog  ("[TANI] -GetPromo()," + "OK -> ");
                		return 0;
                	}

                }
                ErrorLog("[TANI] -GetPromo()," + "FAILED");
                return -1;
        }
        catch(Exception e) {
        	ErrorLog(e);
        	return -1; 
        }
    }

    /*
     * Ödeme bilgisini cihaza iletir. intTenderOrCancel 3 ise promosyon onayı
     * gönderilir, 100 ise 3 olarak iletilir.
     */
    public int Tender(TenderInfo TenderInfo1,AuthInfo AuthInfo) {
        // Code 3 sends a PRON05 promotion confirmation with the card number and the amount at
        // width 13, returning 0 on ACK and 1 otherwise. Other codes go out as an ODTI tender in
        // one attempt, returning 0 on ACK and -1 otherwise.
        int n=0;
        int Verde__Retry = intVerdeRetry;

        if (TenderInfo1.intTenderOrCancel == 3) {
            char[] provizyon = new char[50];

            char[] amount = new char[20];
            char[] auth_type = new char[3];
            
            String Message = "PRON05" + "|" + TenderInfo1.lpszCCardNo + "||||" + editNum(TenderInfo1.intAmount,13) + "|" + "0";
            ErrorLog("[TANI] +ConfirmPromo() : " + Message);
            
            while ((n==0) && (Verde__Retry-- > 0)) {
                n = SendMessage(Message);
            }
            if (n == 1) {
                ErrorLog("[TANI] -ConfirmPromo()," + "OK");
                return 0;
            }
            ErrorLog("[TANI] -ConfirmPromo()," + "FAILED");
            return 1;
        }

        // 100 is checked after the test for 3, so it is sent as ODTI code 3 rather than as a
        // promotion confirmation. Each code except 2 raises the sequence: a first tender sends 1,
        // and a following code 2 sends 1 again.
        if (TenderInfo1.intTenderOrCancel == 100)
            TenderInfo1.intTenderOrCancel = 3;
        if (TenderInfo1.intTenderOrCancel != 2)
            intVerdeTenderSequence++;
        n = 0;
        // Code, sequence, tender type and subtype joined without a separator, amount at width 13,
        // trimmed card number, an empty field, points at width 13, coupon and message, separated
        // by '|'.
        String Message = "ODTI" + editNum(TenderInfo1.intTenderOrCancel, 2) + "|" + editNum(intVerdeTenderSequence, 2)
                + "|" + editNum(TenderInfo1.intTenderType, 2) + editNum(TenderInfo1.intSubTenderType, 2) + "|"
                + editNum(TenderInfo1.intAmount, 13) + "|" + (TenderInfo1.lpszCCardNo).trim() + "|" +

                "|" + editNum(TenderInfo1.Points, 13) + "|" + TenderInfo1.lpszCoupon + "|" + TenderInfo1.TenderMessage;

        ErrorLog("[TANI] + Tender() : " + Message);

        n = SendMessage(Message);
        if (n == 1) {
            ErrorLog("[TANI] - Tender()," + "OK");
            return 0;
        }
        ErrorLog("[TANI] - Tender()," + "FAILED");
        return -1;

    }

    /**
     * Writes a marker to paro.txt, replacing its contents, sends data as given with no sequence
     * number, check letter or CR (only the prefix and length in multiplexer mode), then reads one
     * byte into the first cell of the same buffer. The returned string is that buffer, so apart
     * from its first byte it is the bytes just sent; "" comes back without a port or on an I/O
     * error.
     */
    String pulse(String data) {
      byte [] cvp=new byte[10];
      if (port == null) {
          return "";
      }
      FileWriter fw = null;
      try
      {
        fw = new FileWriter("paro.txt");
        fw.write("Geldim");
        byte [] msg;
        if(mmulti_port) 
        	msg=(prefix+FmtIo.editNum(data.length(),4)+data).getBytes();
        else{ 
        	msg = data.getBytes();
        }
       	if(dev.write(port, msg, msg.length) == 0) {
       	    fw.write("Yazd\u0131\u0131m:" + msg);
    		int a=	dev.read(port, msg, 1, 2);
    		if (a<0) fw.write("  Okudum");
    	}
       	fw.close();                
        return (new String(msg));
      }
      catch (IOException IOE) {
    	  return "";
    	  }
      finally {
        if (fw != null) {
          try {
            fw.close();
          } catch (IOException e) {
          }
        }
      }
    }
    /**
     * One-second read of a line ending in CR.
     */
    String read() throws Exception {
      return read(1,10);
    }
    /**
     * Reads one byte at a time until CR, a negative dev.read result or more than timeOut seconds
     * since the start; the CR is not included and each byte is cast straight to char. Exceptions
     * are logged and give "".
     */
    String read(int timeOut, int len) throws Exception {
    	char CR = 0x0D;
    	byte []n = new byte[2];
    	String answer = new String("");
		Date StartDate = new Date();
		long StartTime = StartDate.getTime();
		try {
			while(true) {
        		if((new Date()).getTime()-StartTime>timeOut*1000) {
        			System.out.println("TIMEOUT");
        			break;
        		}
        		if(dev.read(port, n, 1, timeOut)<0) break;
				if (n[0]==CR) {
        			break;
        		}
				char c = (char)n[0];
				answer+=c;
				Thread.sleep(1);
			}
            Thread.sleep(3);
            return answer;
		} 
		catch (Exception e) {
			ErrorLog(e);
			return "";
		}
    }

    /**
     * In multiplexer mode this closes the port shared through Struc. Afterwards port is null and
     * every send returns -1.
     */
    void stop() {
        if (port == null) {
            return;
        }
        port.close();
         port = null;
    }

    /**
     * Reads fixed positions of ParoParameters: 0-3 port name with the COM digit at 3, 4-8 a
     * five-digit baud rate, 9 data bits, 10 stop bits, 11 parity, 16 retries, 17 ACK timeout,
     * 18-19 promotion timeout, 20-21 authorization timeout and 26-27 a live timeout in minutes.
     * Returns -1 only for an empty string, otherwise 1.
     */
    int GetParoPars() {
        if (ParoParameters.length() < 1) {
            return -1;
        }

        // A failed parse stops this block, leaving later fields at their earlier values; the
        // switches below still set parity, data bits and stop bits from their characters.
        try {
            m_PortName = ParoParameters.substring(0, 4);
            m_comPort = Integer.parseInt(ParoParameters.substring(3, 4));
            m_baudRate = Integer.parseInt(ParoParameters.substring(4, 9));
            m_dataBits = Integer.parseInt(ParoParameters.substring(9, 10));
            m_stopBits = Integer.parseInt(ParoParameters.substring(10, 11));
            m_parity = Integer.parseInt(ParoParameters.substring(11, 12));
        } catch (Exception e) {
            ErrorLog(e);
        }

        // Out-of-range settings are only logged; the caller still receives 1 and opens the port
        // with them.
        if ((m_baudRate < 9600) || (m_baudRate > 56000) || (m_dataBits < 5) || (m_dataBits > 8) || (m_stopBits < 1)
                || (m_stopBits > 3) || (m_parity < 0) || (m_parity > 2)) {

            ErrorLog("[TANI] COMMS INIT FAILED:\n PORT:COM" + m_comPort + "\n SPEED: " + m_baudRate + "\n BITS: "
                    + m_dataBits + "\n STOPBIT: " + m_stopBits + "\n PARITY: " + m_parity + "\n");

        }

        intVerdeComPort = m_comPort - 1;
        // Zero values get defaults: one retry, ACK timeout 1, promotion timeout 8, authorization
        // timeout 30 and a live timeout of 3600 seconds. If the string ends before position 22,
        // this block stops at the first failed parse and intVerdeRetry can stay 0, in which case
        // the retry loops make no attempt.
        try {
            intVerdeRetry = Integer.parseInt(ParoParameters.substring(16, 17));
            intAckTimeout = Integer.parseInt(ParoParameters.substring(17, 18));
            intPromoTimeout = Integer.parseInt(ParoParameters.substring(18, 20));
            intAuthTimeout = Integer.parseInt(ParoParameters.substring(20, 22));
            if (intVerdeRetry == 0) {
                intVerdeRetry = 1;
            }
            if (intAckTimeout == 0) {
                intAckTimeout = 1;
            }
            if (intPromoTimeout == 0) {
                intPromoTimeout = 8;
            }
            if (intAuthTimeout == 0) {
                intAuthTimeout = 30;
            }
            try {
                // A missing or bad minutes field falls back to 0 and then to the 3600-second
                // default; "05" gives 300.
                intLiveTimeout = 60 * Integer.parseInt(ParoParameters.substring(26, 28)); // dakika -> saniye
            } catch (Exception e) {
                intLiveTimeout = 0;
            }
            if (intLiveTimeout == 0) {
                intLiveTimeout = 60 * 60;

            }
        } catch (Exception e) {
            ErrorLog(e);
        }

        // Characters outside the listed digits leave the value from the parse above. A string
        // shorter than twelve characters throws here, outside any try.
        switch (ParoParameters.charAt(11)) {
            case '0':
                m_parity = 0;
                break;
            case '1':
                m_parity = 1;
                break;
            case '2':
                m_parity = 2;
                break;
        }

        switch (ParoParameters.charAt(9)) {
            case '5':
                m_dataBits = 5;
                break;
            case '6':
                m_dataBits = 6;
                break;
            case '7':
                m_dataBits = 7;
                break;
            case '8':
                m_dataBits = 8;
                break;
        }

        switch (ParoParameters.charAt(10)) {
            case '1':
                m_stopBits = 1;
                break;
            case '2':
                m_stopBits = 2;
                break;
            case '3':
                m_stopBits = 3;
                break;
        }

        return 1;

    }
}
