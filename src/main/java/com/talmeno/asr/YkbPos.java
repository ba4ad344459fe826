/*
 * Drives serial payment terminals through a framed TLV protocol. Request bodies are built from TLV
 * fields: trigger, authorization, points, slip recovery, and loyalty shop and item records.
 * SendMessage wraps each body in a frame of STX, "TR", a BCD length, the message id, ETX and an
 * XOR LRC, then waits for ACK. ReceiveMessage reads a reply frame into the shared ReturnData
 * buffer, which the Parse methods decode tag by tag. Init loads the .EFT parameter files, opens
 * one port per PosList entry and starts the tick thread; SwitchPos picks the port that every later
 * send and receive uses. run() polls that port while block is false and posts card or phone
 * numbers to the GUI; when the D10 configuration is enabled, many entry points hand over to
 * D10PosOperations instead.
 */
package com.talmeno.asr;

import com.talmeno.eftpos.D10DefaultBank;
import com.talmeno.eftpos.D10Pos;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

import purejavacomm.SerialPort;

/**
 * Extends Str, through which it reads and writes state it does not declare (tra, itm, input, gui,
 * posSlips, posarray, the track-data fields and the ykbpos instance). Runnable lets the tick
 * thread run the listening loop in run().
 */
public class YkbPos extends Str implements Runnable {

    /**
     * If this is true once GetPhoneNumber returns, StartPhoneNumberThread drops the number instead
     * of posting it to the GUI.
     */
    boolean PhoneProcessDone = false;
    /**
     * Counts loyalty messages the terminal did not acknowledge; once it passes 1, itemSubTotal,
     * itemDiscount and sellItem return -5 without sending. openShop resets it to 0 and adds one
     * per failed attempt, so two failed attempts there are enough to stop the item messages.
     */
    int posFailedMessageCount = 0;
    /**
     * Set by ParseProtokolMessage when the model string in the protocol reply equals the one it
     * checks; while false, openShop, closeShopIfOpened and the item methods return 0 without
     * sending anything.
     */
    boolean isMX925 = false;
    /**
     * Second gate for the same shop and item messages, and for model parsing, since
     * ParseProtokolMessage returns at once while it is false. closeShop clears isOpenShop before
     * it tests this flag.
     */
    boolean isMX925Active = true;
    /**
     * Set by a successful openShop and cleared by closeShop; while set, run() decodes incoming
     * card messages with ParseCardNoMessage instead of ParseCardMessage.
     */
    boolean isOpenShop = false;
    /**
     * Keeps the listening loop in run() alive. getProtokolVersion clears it when the reported
     * version is 0 or below, including the 0 returned when no port is open; run() then returns and
     * the tick thread ends.
     */
    boolean isD8Enabled = true;
    /**
     * Filled from tag 0x97 of the protocol reply; it stays empty when that tag is absent.
     */
    String posModel="";
    /**
     * Written from tag 0x83 by ParseProtokolMessage; getProtokolVersion keeps its result in a
     * local variable of the same name and does not write here.
     */
    int protocolVersion=0;
    /**
     * Sent as ASCII text, not BCD, as the main transaction type of the shopping and BIN table
     * messages.
     */
    static final String COMMAND_GROUP = "MGR";

    /**
     * When true, SendMessage, SendAck, ReceiveAck and ReceiveMessage return without touching the
     * port, and several parsers replace their input with a built-in sample message.
     */
    static boolean emulation = false;
    /**
     * Body of the last frame read by ReceiveMessage: the message id byte, the TLV fields and the
     * trailing ETX, without STX, "TR", the length bytes and the LRC. It is set to null at the
     * start of each receive and stays null if the receive fails before the LRC check.
     */
    byte[] ReturnData;
    /**
     * While true, run() leaves card messages unread. StartListening and customerCardFromPos clear
     * it; StopListening and every SendAck(0x04) set it again.
     */
    boolean block = true;
    /**
     * While block is true and this is set, run() reads phone-number replies from the port;
     * GetTelNo sets it and StopTelNo clears it.
     */
    boolean getTelno = false;
    /**
     * Opens the ports in Init and performs every byte write; its name field is overwritten with
     * each port's property value while ports are opened or closed.
     */
    Device m_dev;
    /**
     * Two characters expected at the start of every frame arriving through the port multiplexer,
     * and written before every outgoing frame; only used while mmulti_port is set.
     */
    private static String prefix;
    /**
     * Written before single ACK/EOT bytes and before the fixed sequence of SendVerifoneTwentyOne
     * while mmulti_port is set.
     */
    private static String ack_prefix;
    /**
     * When true, frames pass through a multiplexer: SendMessage adds prefix and a four-digit
     * length, ReceiveMessage reads and checks them, ReceiveAck waits for seven bytes, and both
     * receive methods add one second to their timeout.
     */
    private boolean mmulti_port;
    /**
     * Set when the terminal reports protocol version 0x43 or higher; cleared when reading the
     * version throws.
     */
    public boolean ECRProtocolVersion = false;
    /**
     * When set, a sticker card's reordered eight-byte field becomes the card number directly, and
     * the MN04 exchange over tcpio is skipped.
     */
    public boolean stickerNumberRequest = false;
    MultiPort multi_port;
    /**
     * Port of the terminal chosen by SwitchPos; every send and receive goes here, and while it is
     * null they return 0 without any I/O.
     */
    SerialPort m_port;
    /**
     * Number of terminal slots; it sizes the port list and every per-terminal array below.
     */
    private final static int POS_COUNT = 2;
     /**
      * Entry i names the system property holding slot i's port name, except entry 0, which reads
      * the property ORTAK_POS instead. Entries from 1 on also name the "<entry>.EFT" and
      * "<entry>EX.EFT" parameter files read by SetParameters.
      */
     static String[] PosList = {"YKBPOS", "GARANTIPOS"};
    /**
     * One open port per PosList slot, filled by Init; a slot stays null when its property is
     * missing or emulation is on.
     */
    static SerialPort[] m_portList = new SerialPort[POS_COUNT];
    /**
     * Set to POS_COUNT by SetParameters; setDefaults walks this many slots.
     */
    private static int m_iPosCount = 0;
    
    /**
     * Static slot index last chosen by SwitchPos; getTimeOut and getDefaultBank read their
     * per-slot arrays with it.
     */
    public static int CurrentPos = 0;
    /**
     * Slot that SwitchPos selects when given a negative index; a MONEYPOS line in a terminal file
     * sets it to that file's slot.
     */
    private int moneyPos = 0;
    /**
     * Bank chosen by the last ApplicationRequest; Trigger, LoyaltyMessage, InvoiceTrigger and
     * getBins reset it to 0, and FillVoidInfo only uses VOIDINFO.EFT lines for this bank.
     */
    public int SelectedBankID = 0;
    /**
     * Seconds to wait for phone-number replies; a positive TIMEOUTMN01 value in a terminal file
     * replaces the default of 45.
     */
    public int TimeoutMN01 = 45;

    
    InputStreamReader m_in;
    public byte messageLRC;
    OutputStreamWriter m_out;
    /**
     * Runs run(); Init starts it, and a second Init would make start() throw, which is only
     * logged.
     */
    Thread tick = new Thread(this);
    private String m_PortName;
    private int m_Status[] = new int[POS_COUNT];
    /**
     * DEFAULTBANK value of each slot, returned by getDefaultBank for CurrentPos.
     */
    private int m_defaultBank[] = new int[POS_COUNT];
    /**
     * Timeouts in seconds per slot, read by getTimeOut with CurrentPos; SetParameters fills them
     * from the TIMEOUTxxx keys of each terminal file.
     */
    private int m_TimeOutACK[] = new int[POS_COUNT];
    private int m_TimeOutONY[] = new int[POS_COUNT];
    private int m_TimeOutIAD[] = new int[POS_COUNT];
    private int m_TimeOutBIL[] = new int[POS_COUNT]; 
    private int m_TimeOutUYG[] = new int[POS_COUNT]; 
    private int m_TimeOutEOD[] = new int[POS_COUNT];
    private int m_TimeOutPNT[] = new int[POS_COUNT];
    private int m_TimeOutIST[] = new int[POS_COUNT];
    private int m_TimeOutASK[] = new int[POS_COUNT];
    /**
     * Serial settings passed to Device.open for each port; SetParameters sets them to 8 data bits,
     * 1 stop bit, parity 0 and 19200 baud before it reads any file.
     */
    private int	m_parity = 0;
    private int	m_dataBits = 0;
    private int	m_stopBits = 0;
    private int	m_comPort = 0;
    private int m_baudRate = 0;
    /**
     * Entries from BANKERROR lines, each mapping an original bank id to a backup id;
     * getBankBackUpList hands the vector out.
     */
    Vector m_vecBankBackUp = new Vector();
    /**
     * Entries from BANKID lines of the terminal files and their EX files; getBankId,
     * getBankIdFromAccID, getBankNameFromAccID and bkmToMigros scan it in insertion order and use
     * the first match.
     */
    Vector m_vecBankId = new Vector();

    
    /**
     * Message id bytes, written after the length in SendMessage frames and compared with the first
     * byte of ReturnData by the parsers.
     */
    class YkbPosMessageID {

        final int DEFAULTBANKINFO = 0x51;
        final int TRIGGER = 0x61;
        final int APPLICATIONINFO = 0x68;
        final int APPLOCATIONREQ = 0x69;
        final int CARDINFO = 0x62;
        final int AUTHORIZATIONREQ = 0x63;
        final int AUTHORIZATIONREP = 0x64;
        final int EODREQ = 0x54;
        final int EODREP = 0x55;
        final int CALCPOINTREQ = 0x65;
        final int CALCPOINTREP = 0x66;
        final int CONNCHKREQ = 0x70;
        final int CONNCHKACK = 0x71;
    }
    /**
     * Single instance through which the instance-level message ids are read.
     */
    YkbPosMessageID id = new YkbPosMessageID();
    /**
     * Never assigned here; the static tag constants read through it resolve at compile time, so a
     * null value does not matter.
     */
    YkbMessageTags tag;
    /**
     * Authorization data that FillVoidTag fills and the Brava total getters sum;
     * getTotalBravaBonusTender returns 0 while it is null, the single getters throw.
     */
    YkbAuthInfo info;
    YkbMessage AuthResponse;

    /**
     * 12-bit TLV tag numbers. Parsers switch on these values, and several names share a number, so
     * a number's meaning depends on the message it arrives in.
     */
    static class YkbMessageTags {

        static final int CURRENTDEFAULTBANK_BCD = 0x01;
        static final int TRIGGERINFO_AN = 0x02;
        static final int ACQUIRERID_BCD = 0x03;
        static final int ISSUERID_BCD = 0x04;
        static final int CARDNUMBER_ANS = 0x05;
        static final int CARDNAME_ANS = 0x06;
        static final int CURRENCY_BCD = 0x07;
        static final int CURRENCYDECIMAL_BCD = 0x08;
        /**
         * These five numbers are sub-types passed to shoppingMessage, not TLV tags, so their
         * overlap with the card-info tags above is harmless.
         */
        static final int TELNOCUSTOMER_BCD = 0x04;
        static final int CUSTOMERCARD_BCD = 0x05;
        static final int OPENSHOP_BCD = 0x06;
        static final int CLOSESHOP_BCD = 0x07;
        static final int ADDITEM_BCD = 0x08;
        /**
         * Used as the one-byte tag of the item data inside a shopping message; it has the same
         * number as STAN_BCD, which is a two-byte tag in other messages.
         */
        static final int ADDDATA_BCD = 0x11;
        static final int POSEM_BCD = 0x09;
        /**
         * Values with 0x4000 carry the same bit that toTLV sets for advanced length; parsers that
         * do not mask the tag word (ParseApplicationMessage, ParseCardMessage) match them against
         * the raw 16-bit tag.
         */
        static final int BONUSTYPE1_BCD = 0x400a;
        static final int INFOREQ1_BCD_ANS = 0x400b;
        static final int MAINTRANSACTIONTYPE_BCD = 0x0c;
        static final int SUBTRANSACTIONTYPE_BCD = 0x0d;
        static final int AMOUNT1_BCD = 0x0e;
        static final int AMOUNT2_BCD = 0x0f;
        static final int AUTHORIZATIONNUMBER_AN = 0x10;
        static final int STAN_BCD = 0x11;
        static final int UTN_BCD = 0x12;
        static final int INFOREP1_KARMA = 0x4013;
        static final int BONUSTYPE2_BCD = 0x4014;
        static final int INSTALLMENTTYPE1_BCD = 0x4015;
        static final int CARDTYPE_B = 0x16;
        static final int REPCODE_AN = 0x17;
        static final int REPMESSAGE_ANS = 0x18;
        static final int AUTHORIZATIONAMOUNT_BCD = 0x19;
        static final int BATCHNO_BCD = 0x1a;
        static final int STOREID_ANS = 0x1b;
        static final int TERMINALID_ANS = 0x1c;
        static final int DATETIME_N = 0x1d;
        static final int CUSTOMERCOPY_ANS = 0x1e;
        static final int STORECOPY_ANS = 0x1f;
        static final int CARDID_ANS = 0x20;
        static final int CASHBACKAMOUNT_BCD = 0x21;
        static final int NUMBEROFINSTALLMENTS_BCD = 0x22;
        static final int PINABILTY_BCD = 0x23;
        static final int CAMPAIGN1_BCD_ANS = 0x4024;
        static final int RFU1_BCD_ANS = 0x4025;
        static final int SLIP_N = 0x26;
        static final int SPECIALAPPLICATION_N = 0x27;
        static final int POINTSVAILABLE = 0x28;
        static final int POINTSINCURRENCY = 0x29;
        static final int PCB_POINTSINCURRENCY = 0x34;
        static final int XCB_POINTSINCURRENCY = 0x36;
        static final int POOLHEADERS = 0x400a;
        static final int SPEND_MIN_MAX_AMNT = 0x400b;
        static final int CCB_BALANCE = 0x37;
        static final int PCB_BALANCE = 0x38;
        static final int XCB_BALANCE = 0x39;
        static final int TRANSACTIONAMT_BCD = 0x55;
        static final int BRAVAAMT_BCD = 0x56;
        static final int MCCDISCOUNT_BCD = 0x57;
        static final int BRAVAEXTRA_BCD = 0x43;
        static final int BRAVAEXTRAURUN_BCD = 0x44;
        static final int BRAVAEXTRAFIRMAURUN_BCD = 0x45;
        static final int BRAVAEXTRAFIRMACEK_BCD = 0x46;
        static final int BRAVAFIRMACEKTOT_BCD = 0x47;
        static final int BRAVAFIRMABONTOT_BCD = 0x48;
        static final int BRAVABONUSTOT_BCD = 0x49;
      	static final int BRAVAMILESANDSMILESTOT_BCD = 0x77;
        static final int BRAVAMILESANDSMILESUSED_BCD = 0x78;
        static final int BRAVAFIRMACEKUSED_BCD = 0x4a;
        static final int BRAVAFIRMABONUSED_BCD = 0x4b;
        static final int BRAVABONUSUSED_BCD = 0x4c;
        static final int BRAVAFLAG_BCD = 0x50;
        static final int APPLICATIONLIST_BCD = 0x4028;
        static final int WPPOINTBLOCK_BCD = 0x4029;
        static final int JOKERVADAALIST_BCD = 0x402a;
        static final int ORJSTOREID_ANS = 0x1b;
        static final int JOKERVADAATYPE_ASC = 0x2c;
        static final int EXTRABONUS_BCD = 0x2d;
        static final int ORJTRADATE_BCD = 0x2e;
        static final int GSMNO_ASC = 0x2f;
        static final int KONTORAMOUNT_BCD = 0x30;
        static final int SERIALNUMBER_N = 0x31;
        static final int ERRORTXT_ANS = 0x32;
        static final int GKSUMMARY_BCD = 0x4033;
        
        //garanti pos products
        static final int GBPRODUCTS_BCD = 0x4075;
         
        /**
         * Tags of the card-reader pass-through exchange: sendCommand2IstCard sends 0x5a,
         * parseCommand2IstCard returns 0x5b, and ParseIstCardUID returns 0x5c.
         */
        static final int ISTCARDDATASEND_BCD=0x5a;
        static final int ISTCARDDATARECEIVE_BCD=0x5b;
        static final int ISTCARDUID_BCD=0x5c;

    }

    /**
     * Static; ParseCardMessage replaces it with a new object for every card message, and
     * Get_Min_Max and Get_Points_In_Currency read the latest one.
     */
    static YkbCardInfo cardinfo = new YkbCardInfo();
    /**
     * Point codes given to each pool header when ParseCardMessage rewrites the points file;
     * headers without points keep 0.
     */
    static int[] akbank_puancodes = null;
    /**
     * Bank codes read from BANKCODE.EFT as the two characters in front of each name searched
     * there; they stay 0 when the file or the name is missing.
     */
    static int AKBANK_CODE = 0, ISBANKASI_CODE = 0, YKB_CODE = 0;
    static long ispuan = 0;
    /**
     * Set by a DONTSENTTRIGGER line; StartListening and customerCardFromPos then only clear block
     * and send no trigger.
     */
    static boolean dontSendTrigger = false;

    /**
     * Fills the void-related fields of info from VOIDINFO.EFT, using lines shaped
     * "bank:MMSS:tag:tag:...:". Example: with SelectedBankID 62, MainOpType 1 and SubOpTime 4, the
     * line "62:0104:0f:10:" feeds tags 0f and 10 to FillVoidTag, so Amount2 and
     * AuthorizationNumber are asked for. A missing file leaves info unchanged.
     */
    public void FillVoidInfo() {
        String ParamFile = "VOIDINFO.EFT";
        File aFile = new File(ParamFile);
        if (!aFile.exists()) {
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new FileReader(ParamFile));
            String Line = "";
            int i = 0, off = 0, offstart = 0, count = 0;
            String str = "";
            while ((Line = br.readLine()) != null) {
                off = Line.indexOf(":");
                if (off < 0) {
                    continue;
                }
                // A first field that is not a number throws, and the shared catch ends reading of
                // the whole file, not just this line.
                if (Integer.parseInt(Line.substring(0, off)) != ykbpos.SelectedBankID) {
                    continue;
                }
                offstart = off + 1;
                off = Line.indexOf(":", offstart);
                if (off < 0) {
                    continue;
                }
                // The second field must equal the two-digit main type followed by the two-digit
                // sub type of the pending operation.
                if (!Line.substring(offstart, off).equals("" + editNum(ykbpos.info.MainOpType, 2) + editNum(ykbpos.info.SubOpTime, 2))) {
                    continue;
                }
                // Each tag needs a colon after it; text after the last colon is ignored because
                // the loop stops when indexOf finds no further colon.
                while (off < Line.length()) {
                    offstart = off + 1;
                    off = Line.indexOf(":", offstart);
                    if (off < 0) {
                        break;
                    }
                    FillVoidTag(Line.substring(offstart, off));
                }
            }
        } catch (Exception e) {
            ErrorLog(e);
        }
        return;
    }

    /**
     * Each known hex tag code prompts the cashier through CFiscal.getParams for one value and
     * stores it in info; unknown codes do nothing. Any parse failure returns quietly, keeping
     * fields already filled by earlier tags.
     */
    private void FillVoidTag(String param) {
        try {
            int code = Integer.parseInt(param, 16);
            switch (code) {
                case 0x0f:
                    String val[] = CFiscal.getParams(new String[]{">ORJINAL ISLEM TUTARI"});
                    info.Amount2 = Integer.parseInt(val[0]);
                    break;
                case 0x10:
                    val = CFiscal.getParams(new String[]{">ONAY KODU"});
                    info.AuthorizationNumber = val[0];
                    break;
                case 0x11:
                    val = CFiscal.getParams(new String[]{">SIRA NO"});
                    info.STAN = Integer.parseInt(val[0]);
                    break;
                case 0x12:
                    val = CFiscal.getParams(new String[]{">REFERANS NO"});
                    info.UTN = val[0];
                    break;
                case 0x1b:
                    val = CFiscal.getParams(new String[]{">ORJINAL ISYERI NO"});
                    info.OrjStoreId = val[0];
                    break;
                case 0x2b:
                    val = CFiscal.getParams(new String[]{">ORJINAL ISYERI NO"});
                    info.OrjStoreId = val[0];
                    break;
                case 0x22:
                    val = CFiscal.getParams(new String[]{">TAKSIT SAYISI"});
                    info.NumberOfInstallments = Integer.parseInt(val[0]);
                    break;
                case 0x2e:
                    val = CFiscal.getParams(new String[]{">ORJINAL ISLEM TARIHI"});
                    // For acquirers 67 and 64 the first six characters are reversed pairwise:
                    // "250318" becomes "180325", stored as 180325. Shorter input, or any other
                    // acquirer, is parsed unchanged.
                    if (cardinfo.AcquirerID == 67 || cardinfo.AcquirerID == 64) {
                        if (val[0].length() >= 6) {
                            info.OrjTransactionDate = Integer.parseInt("" + val[0].substring(4, 6)
                                    + val[0].substring(2, 4)
                                    + val[0].substring(0, 2));
                            break;
                        }
                    }
                    info.OrjTransactionDate = Integer.parseInt(val[0]);
                    break;
            }
        } catch (Exception e) {
            return;
        }
    }
    /**
     * Builds the product block sent under GBPRODUCTS_BCD: a one-byte BCD count, then per found
     * product a quantity (2 BCD bytes), the net unit price (4), a zero field (4), the barcode
     * length (1) and the barcode bytes. Returns null when the list is empty, no product is found,
     * or writing fails.
     */
    public byte[] garantiProductsData(){
        int foundProductQty = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        if(garantiBonusProducts.size()==0)
            return null;
        try {
            ErrorLog("Search garanti bonus products");
            // Looks at most at the first two entries of garantiBonusProducts; entries that
            // findProduct cannot resolve are skipped and not counted.
            for (int i1=0;i1<(garantiBonusProducts.size()>=2?2:1);i1++) {
                ProductsInfoTable productsInfoTable = findProduct((String) garantiBonusProducts.elementAt(i1));
                if (productsInfoTable != null){
                    foundProductQty++;
                    
                    long discountTotal = 0;
                    long unitDiscount = 0;
                    // A zero itemQty marks a weighed item: the total comes from dec times the
                    // price through roundBy, and the quantity field carries dec, capped at 9999
                    // because two BCD bytes hold four digits.
                    if(productsInfoTable.itemQty==0){
                        discountTotal = roundBy(productsInfoTable.dec*productsInfoTable.itemPrice,1000)
                                -productsInfoTable.totalValue;
                        unitDiscount = roundBy(discountTotal*1000000L/productsInfoTable.dec, 1000);
                        dos.write(DecimalToBCD(productsInfoTable.dec>9999?9999:productsInfoTable.dec, 2));
                    }
                    else{
                        // Counted item: discount is the list price times quantity minus the
                        // charged total, e.g. price 1000, quantity 3 and total 2700 give 300,
                        // which is then spread per unit through roundBy.
                        discountTotal = productsInfoTable.itemPrice*productsInfoTable.itemQty
                                -productsInfoTable.totalValue;
                        unitDiscount = roundBy(discountTotal*1000L/productsInfoTable.itemQty ,1000);
                        dos.write(DecimalToBCD(productsInfoTable.itemQty, 2));
                    }
                    dos.write(DecimalToBCD(productsInfoTable.itemPrice-unitDiscount, 4));
                    dos.write(DecimalToBCD(0, 4));
                    // Barcode length as two BCD digits, so a 13-character barcode gives 0x13.
                    dos.write(DecimalToBCD(productsInfoTable.barcode.trim().length(), 1));
                    // asciiToHex turns each character into its hex code ("869" becomes "383639"),
                    // and StringToBCD packs those digit pairs back into bytes, so a digit-only
                    // barcode goes out as its own ASCII bytes 0x38 0x36 0x39.
                    String barcode = asciiToHex(productsInfoTable.barcode.trim());
                    dos.write(StringToBCD(barcode.trim(),productsInfoTable.barcode.trim().length()));
                }
            }
            if (foundProductQty==0) 
                return null;
            byte returnData[] = baos.toByteArray();
            // Rebuilds the stream so the product count can precede the product records written so
            // far.
            dos = new DataOutputStream(baos = new ByteArrayOutputStream());
            dos.write(DecimalToBCD(foundProductQty, 1));
            dos.write(returnData);
        } catch (java.io.IOException e) {
            ErrorLog("garantiProductsData :" + e);
            e.printStackTrace();
            return null;
        }
        byte returnData[] = baos.toByteArray();
        
        return returnData;
    }

    /**
     * Reads a phone number from the terminal on a new thread so the caller does not wait. With
     * ADD_ZERO_TO_START, a 10-digit answer gains a leading zero ("1234567890" becomes
     * "01234567890"). The result is posted as a "SPEC" action only if it is non-empty and
     * PhoneProcessDone is still false.
     */
    public void StartPhoneNumberThread(final boolean ADD_ZERO_TO_START) {
        Thread TakePhoneNumber = new Thread(new Runnable() {
            public void run() {
                String cusInput = "";
                try {
                    ErrorLog("POS Uzerinden Telefon Numarasi Aliniyor...");
                    cusInput = ykbpos.GetPhoneNumber().trim();
                    if (cusInput.length() > 0) {
                        if (ADD_ZERO_TO_START == true) {
                            if (cusInput.length() == 10) {
                                cusInput = "0" + cusInput;
                            }
                        }
                        ErrorLog("POS Uzerinden Telefon Numarasi Alindi : " + cusInput);
                    } else {
                        ErrorLog("POS Uzerinden Telefon Numarasi Alinamadi !");
                    }
                } catch (Exception e) {
                    ErrorLog("POS Uzerinden Telefon Numarasi Alinirken Hata Alindi !");
                    ErrorLog(e);
                }
                if (PhoneProcessDone == false && cusInput.length() > 0) {
                    gui.postAction("SPEC" + cusInput);
                }
            }
        });
        TakePhoneNumber.start();
    }

    /**
     * On the D10 path the number comes from D10PosOperations; otherwise message 0x75 goes to the
     * money terminal with an empty body and the reply is awaited for TimeoutMN01 seconds. A failed
     * receive, a null parse result, "-1" and "NAK" all become "".
     */
    public String GetPhoneNumber() {
        String returnValue = "";
        if(D10Pos.configuration.isD10enabled())
            returnValue = D10PosOperations.d10PosOperations.PhoneNumberProcess();
        else{
            try {
                SwitchPos(-1);
                SendMessage(0x75, null);
                int ret = ReceiveMessage(TimeoutMN01);		
                if (ret == 0) {
                    returnValue = ParseTelNoMessage(ReturnData);
                    if (returnValue == null) {
                        returnValue = "";
                    } else if (returnValue.equals("-1") || returnValue.equals("NAK")) {
                        returnValue = "";
                    }
                }
            } catch (Exception e) {
                ErrorLog(e);
            }
        }
        return returnValue;
    }
     /**
      * Sends 0x71 and returns the phone number in element 0 and the hex PIN text in element 1. On
      * the D10 path only element 0 is filled; on a failed receive or an exception both stay null.
      */
     public String[] GetPhoneAndPin() {
        String[] returnValue = new String[2];
        if (D10Pos.configuration.isD10enabled())
            returnValue[0] = D10PosOperations.d10PosOperations.PhoneNumberProcess();
        else {
            try {
                SwitchPos(-1);
                SendMessage(0x71, null);
                int ret = ReceiveMessage(TimeoutMN01);
                if (ret == 0) {
                    returnValue = ParseTelNoAndPinMessage(ReturnData);
                }
            } catch (Exception e) {
                ErrorLog(e);
            }
        }
        return returnValue;
    }

    /**
     * Switches to slot 1, waits up to 15 s for a connection-check message, and answers with ACK
     * plus a 0x71 message carrying "ACK" under tag 0x59. Returns true only when a message arrived
     * and its 0x58 text starts with "RE"; a missing tag yields "NAK" and so false. Exceptions
     * return false.
     */
    public boolean PosConnectionAlive() {
        int ret = -1;
        try {
            SwitchPos(1);
            ret = ReceiveMessage(15);
            if (ret == 0) {
                String response = ParseConnectionCheckMessage(ReturnData);
                if (!response.startsWith("RE")) {
                    ret = -1;
                }
                if (ret == 0) {
                    SendAck(0x06);
                    SendMessage(0x71, ConnectionCheckReply());
                    ReceiveAck(2);
                }
            }
        } catch (Exception e) {
            ErrorLog(e);
            return false;
        }
        return (ret == 0);
    }

        public int ReceiveSlip(int BankId,int SlipId,int STAN) {
            return ReceiveSlip(BankId, SlipId, STAN , false);
        }
    /**
     * Asks the terminal to reprint a slip with message 0x52, then acknowledges and collects every
     * 0x70 print message that follows. The first other message, timeout or failed frame ends the
     * loop, after which the last slip is saved and EOT ends the session. Returns the number of
     * slips collected, 0 on an exception.
     */
    public int ReceiveSlip(int BankId,int SlipId,int STAN , boolean forceMerchandCopy) {
        try {
            ErrorLog("+YKBPOS::SlipRecover()");
            POSLog("+YKBPOS::SlipRecover()");
            int returnValue = 0;
            SendMessage(0x52, RecoverSlip(BankId, SlipId,STAN));
            while (ReceiveMessage(POSTimeout) == 0) {
                if (ReturnData[0] == 0x70) {
                    SendAck(0x06);
                    PosSlip slip = ParsePrintMessage(ReturnData);
                    slip.forcePrintMerchandCopy = true;
                    posSlips.add(slip);
                    returnValue++;
                } else {
                    break;
                }
            }
            posSlips.SaveLastSlip();
            SendAck(0x04);
            ErrorLog("-YKBPOS::SlipRecover()");
            POSLog("-YKBPOS::SlipRecover()");
            return returnValue;
        } catch (Exception e) {
            ErrorLog(e);
            POSLog(e);
        }
        return 0;
    }

    /**
     * Discards whatever bytes are waiting on the current port, so stale bytes cannot be taken for
     * the next reply.
     */
    public void ReleaseBufffer() {
        try {
            InputStream in = m_port.getInputStream();
            if (in.available() > 0) {
                in.skip(in.available());
            }
        } catch (Exception e) {
            ErrorLog(e);
        }
    }

    /**
     * Starts a card-read session: the D10 path hands over entirely; otherwise the money terminal
     * gets a "CC" trigger for the current amount, unless dontSendTrigger is set, and block is
     * cleared so run() reads the card message. A failure calls StopListening(true), which sends
     * EOT.
     */
    public void StartListening() {
        try {
            if (D10Pos.configuration.isD10enabled()) {
                D10PosOperations.startListening();
                return;
            }
            SwitchPos(-1);
            if (dontSendTrigger == false) {
                SendMessage(id.TRIGGER, Trigger("CC", 1));
                CardPlugged = true;
            }
            block = false;
        } catch (Exception e) {
            LogManager.logMethodName('*');
            ErrorLog(e);

            StopListening(true);
        }
    }

    /**
     * Requests a phone number with 0x75 and leaves the reply to run(), which reads it while
     * getTelno is set.
     */
    public void GetTelNo() {
        try {
            SwitchPos(-1);
            SendMessage(0x75, null);
            getTelno = true;
        } catch (Exception e) {
            ErrorLog(e);
        }
    }

    /**
     * True when the slot selected last is the money terminal.
     */
    public boolean isMoneyPos() {
        if (moneyPos == CurrentPos) {
            return true;
        } else {
            return false;
        }
    }

    public void StopListening() {
        StopListening(false);
    }

    /**
     * EOT is sent when a session is open (block false) and no Brava card code is pending, or
     * whenever isManuel is true; then the Brava code is reset. block is set in every non-D10 case.
     */
    public void StopListening(boolean isManuel) {
        if (D10Pos.configuration.isD10enabled()) {
            D10PosOperations.stopListening(isManuel);
            return;
        }
        if ((block == false && tra.BravaCardCode == 0) || isManuel) {
            try {
                ykbpos.SendAck(0x04);
            } catch (Exception e) {
                ErrorLog(" * StopListening() Hata!");
                ErrorLog(e);
            }
            tra.BravaCardCode = 0;
        }
        block = true;
    }

    public void StopTelNo() {
        getTelno = false;
    }

    public static int[][] Get_Min_Max() {
        if (cardinfo.Spend_Min_Max != null) {
            return (cardinfo.Spend_Min_Max);
        } else {
            return (null);
        }
    }

    public static int[] Get_Points_In_Currency() {
        if (cardinfo.Points_In_Currency != null) {
            return (cardinfo.Points_In_Currency);
        } else {
            return (null);
        }
    }

    // commands
    public byte[] ApplicationRequest(int AcquirerId) throws Exception {
        // Remembers the bank and encodes it as two BCD bytes: 62 gives the TLV 00 03 02 00 62,
        // i.e. tag word, BCD length, data.
        SelectedBankID = AcquirerId;
        return (toTLV(YkbMessageTags.ACQUIRERID_BCD, DecimalToBCD(AcquirerId, 2)));
    }

    /**
     * Reply body for the connection check: tag 0x59 with the text "ACK", giving 00 59 03 41 43 4B.
     */
    public byte[] ConnectionCheckReply() throws Exception {
        String answer = "ACK";
        return toTLV(0x59, answer.getBytes());
    }

    /**
     * Overwrites LASTSLIPINFO.EFT with "bank:stan:tran"; write errors are ignored.
     */
    void WriteSlipInfo(int BankId,int STAN) {
        String ParamFile = "LASTSLIPINFO.EFT";
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(ParamFile, false));
            bw.write(BankId + ":" + STAN + ":" + ctl.tran);
            bw.close();
        } catch (Exception e) {
        }
    }

    /**
     * Decides how much of each Brava balance the authorization uses. With an automatic tender the
     * item amount goes entirely to the firm bonus and nothing is asked. Otherwise each balance
     * that is still unused and available is offered: the cheque as all or nothing, the three
     * others as an editable amount.
     */
    void FillBravaBonus(YkbAuthInfo info) {
        if (KONL__AutomaticTender != 0) {
            info.BravaUsedFirmBonusAmount = itm.amt;
            return;
        }
        if (info.BravaUsedChequeAmount == 0 &&  Struc.ykbPointsAvailable.BravaFirmaCek> 0) {
            info.BravaUsedChequeAmount = GetBravaAmountToUse("FİRMA ÇEK", Struc.ykbPointsAvailable.BravaFirmaCek, false);
        }
        if (info.BravaUsedFirmBonusAmount == 0 && Struc.ykbPointsAvailable.BravaFirmaBonus> 0) {
            info.BravaUsedFirmBonusAmount = GetBravaAmountToUse("MONEY BONUS", Struc.ykbPointsAvailable.BravaFirmaBonus, true);
        }
        if (info.BravaUsedBonusAmount == 0 && Struc.ykbPointsAvailable.BravaBonus > 0) {
            info.BravaUsedBonusAmount = GetBravaAmountToUse("BONUS", Struc.ykbPointsAvailable.BravaBonus, true);
        }
        if (info.BravaUsedMilesAndSmilesAmount == 0 && Struc.ykbPointsAvailable.BravaMilesAndSmiles > 0) {
            info.BravaUsedMilesAndSmilesAmount = GetBravaAmountToUse("MILES AND SMILES", Struc.ykbPointsAvailable.BravaMilesAndSmiles, true);
        }
    }
    /**
     * Saves input.key and puts it back after the dialog, since the dialogs overwrite it. Without
     * allowModify the full amount is used unless clearLink returns a value below 2, which counts
     * as refusal and gives 0.
     */
    long GetBravaAmountToUse(String Definition, long Amount, boolean allowModify) {
        long ret = 0;
        int keyTmp = input.key;
        if (!allowModify) {
            ret = gui.clearLink(Definition + IntToYTLFormat(Amount, 10) + " KULLAN?", 3) < 2 ? 0 : Amount;
        } else {
            ret = getPointToUse(Definition, Amount);
        }
        input.key = keyTmp;
        return ret;
    }
    /**
     * Loops until the cashier enters a valid amount or leaves. The proposal is the smaller of
     * Amount and the balance left after the Brava tenders already chosen; e.g. Amount 5000,
     * tra.bal 3000 and 1000 already chosen propose 2000. Leaving with zero returns 0, Enter with
     * zero asks again, and an entry above Amount or above the remaining balance asks again.
     */
    public long getPointToUse(String Definition, long Amount) { 
        input.reset("");
        long ret = 0; 
        while (true) { 
            input.init(0, 9, 9, 2);
            long max = Amount < (tra.bal - getTotalBravaBonusTender()) ? Amount : (tra.bal - getTotalBravaBonusTender());
            input.reset("" + max);
            input.init(0, 9, 9, 2);
            MenuDlg dlg = new MenuDlg(" \n>" + Definition + " KULLAN ? \n \n ( KULLANILABILIR :" + editPrice(Amount) + " )\n \n" + "+KALAN:" + editPrice(tra.bal - getTotalBravaBonusTender()), 40);
            dlg.show("");
            dlg.dispose();
            if (input.key != 13 && input.num == 0) {
                return 0; 
            } 
            if (input.key == 13 && input.num == 0) {
                continue; 
            } 
            ret = Long.parseLong(input.pb.toString()); 
            if (ret <= Amount && (ret + getTotalBravaBonusTender() <= tra.bal)) { 
                return ret; 
            } 
        } 
    } 
    /**
     * Builds the authorization body. Type and amount tags are always written; every other tag only
     * when its value is positive or its text is non-empty. A zero Amount1 is still sent, as six
     * zero bytes.
     */
    public byte[] AuthorizationRequest(YkbAuthInfo info) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(toTLV(YkbMessageTags.MAINTRANSACTIONTYPE_BCD, DecimalToBCD(info.MainOpType, 1)));
        dos.write(toTLV(YkbMessageTags.SUBTRANSACTIONTYPE_BCD, DecimalToBCD(info.SubOpTime, 1)));
        if (info.Amount1 > 0) {
            dos.write(toTLV(YkbMessageTags.AMOUNT1_BCD, DecimalToBCD(info.Amount1, 6)));
        } 
        else if (info.Amount1 < 0) {
            // The sign goes as a 1 in the top BCD digit: -19,95 is sent as 0x10 0x00 0x00 0x00 0x19 0x95.
            dos.write(toTLV(YkbMessageTags.AMOUNT1_BCD, DecimalToBCD(((info.Amount1 * -1) + 100000000000L), 6)));
        } 
        else {
            dos.write(toTLV(YkbMessageTags.AMOUNT1_BCD, DecimalToBCD(info.Amount1, 6)));
        }
        if (info.NumberOfInstallments > 0) {
            dos.write(toTLV(YkbMessageTags.NUMBEROFINSTALLMENTS_BCD, DecimalToBCD(info.NumberOfInstallments, 1)));
        }
        if (info.JokerVadaaType > 0) {
            dos.write(toTLV(YkbMessageTags.JOKERVADAATYPE_ASC, DecimalToBCD(info.JokerVadaaType, 1)));
        }
        if (info.Amount2 > 0) {
            dos.write(toTLV(YkbMessageTags.AMOUNT2_BCD, DecimalToBCD(info.Amount2, 6)));
        } 
        else if (info.Amount2 < 0) {
            // A negative Amount2 is sent as seven BCD bytes with a leading 1: -19,95 becomes
            // 10000000001995, i.e. 0x10 0x00 0x00 0x00 0x00 0x19 0x95.
            dos.write(toTLV(YkbMessageTags.AMOUNT2_BCD, DecimalToBCD(((info.Amount2 * -1) + 10000000000000L), 7)));
        }
        if (info.OrjStoreId != null && info.OrjStoreId.length() > 0) {
            dos.write(toTLV(YkbMessageTags.ORJSTOREID_ANS, info.OrjStoreId.getBytes()));
        }
        if (info.OrjTransactionDate > 0) {
            // Date as three BCD bytes: 180325 becomes 0x18 0x03 0x25.
            dos.write(toTLV(YkbMessageTags.ORJTRADATE_BCD, DecimalToBCD(info.OrjTransactionDate, 3)));
        }
        if (info.AuthorizationNumber != null && info.AuthorizationNumber.length() > 0) {
            dos.write(toTLV(YkbMessageTags.AUTHORIZATIONNUMBER_AN, info.AuthorizationNumber.getBytes()));
        }
        if (info.STAN > 0) {
            dos.write(toTLV(YkbMessageTags.STAN_BCD, DecimalToBCD(info.STAN, 3)));
        }
        if (info.UTN != null && info.UTN.length() > 0) {
            dos.write(toTLV(YkbMessageTags.UTN_BCD, info.UTN.getBytes()));
        }
        
        // Only a null GSMNo is left out; an empty string still produces a zero-length tag.
        if (info.GSMNo != null) {
            dos.write(toTLV(YkbMessageTags.GSMNO_ASC, info.GSMNo.getBytes()));
        }
        if (info.KontorAmount > 0) {
            dos.write(toTLV(YkbMessageTags.KONTORAMOUNT_BCD, DecimalToBCD(info.KontorAmount, 3)));
        }
        
        if (info.CCB_balance > 0) {
            dos.write(toTLV(YkbMessageTags.CCB_BALANCE, DecimalToBCD(info.CCB_balance, 6)));
        }
        if (info.PCB_balance > 0) {
            dos.write(toTLV(YkbMessageTags.PCB_BALANCE, DecimalToBCD(info.PCB_balance, 6)));
        }
        if (info.XCB_balance > 0) {
            dos.write(toTLV(YkbMessageTags.XCB_BALANCE, DecimalToBCD(info.XCB_balance, 6)));
        }
        
        if(info.TransactionAmount > 0)
            dos.write(toTLV(YkbMessageTags.TRANSACTIONAMT_BCD, DecimalToBCD(info.TransactionAmount, 6)));
        if(info.BravaTenderAmount > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAAMT_BCD, DecimalToBCD(info.BravaTenderAmount, 6)));

        if(info.BravaUsedChequeAmount > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAFIRMACEKUSED_BCD, DecimalToBCD(info.BravaUsedChequeAmount, 6)));
        if(info.BravaUsedFirmBonusAmount > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAFIRMABONUSED_BCD, DecimalToBCD(info.BravaUsedFirmBonusAmount, 6)));
        
        if(info.BravaUsedBonusAmount > 0)
            dos.write(toTLV(YkbMessageTags.BRAVABONUSUSED_BCD, DecimalToBCD(info.BravaUsedBonusAmount, 6)));
      	
        if(info.BravaUsedMilesAndSmilesAmount > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAMILESANDSMILESUSED_BCD, DecimalToBCD(info.BravaUsedMilesAndSmilesAmount, 6)));

        
        // The product block is added only while firsGarantiPosSaleAccepted is 0 and the card's
        // acquirer is 62; it uses the advanced-length flag, so the tag word goes out as 0x4075.
        if(firsGarantiPosSaleAccepted == 0 && cardinfo.AcquirerID == 62){
            byte []garantiData = garantiProductsData();
            if(garantiData != null)
                dos.write(toTLV(YkbMessageTags.GBPRODUCTS_BCD, garantiData.length, garantiData , true , false ,false));
        }

        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }

    public boolean DontSendTrigger() {
        return dontSendTrigger;
    }

    /**
     * Builds the points-calculation body from the non-zero fields only; with every field zero the
     * body is empty.
     */
    public byte[] PointsCalculateRequest(YkbPointInfo info) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        if(info.TransactionAmount > 0)
            dos.write(toTLV(YkbMessageTags.TRANSACTIONAMT_BCD, DecimalToBCD(info.TransactionAmount, 6)));
        if(info.BravaTenderAmount > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAAMT_BCD, DecimalToBCD(info.BravaTenderAmount, 6)));
        if(info.MCCDiscount > 0)
            dos.write(toTLV(YkbMessageTags.MCCDISCOUNT_BCD, DecimalToBCD(info.MCCDiscount, 6)));
		
		if(info.BravaExtra > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAEXTRA_BCD, DecimalToBCD(info.BravaExtra, 6)));
		if(info.BravaUrunExtra > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAEXTRAURUN_BCD, DecimalToBCD(info.BravaUrunExtra, 6)));
		if(info.BravaUrunFirmaBonus > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAEXTRAFIRMAURUN_BCD, DecimalToBCD(info.BravaUrunFirmaBonus, 6)));
		if(info.BravaUrunFirmaCek > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAEXTRAFIRMACEK_BCD, DecimalToBCD(info.BravaUrunFirmaCek, 6)));
		
        if(info.UsedFirmaCheque > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAFIRMACEKUSED_BCD, DecimalToBCD(info.UsedFirmaCheque, 6)));
        if(info.UsedFirmaBonus > 0)
            dos.write(toTLV(YkbMessageTags.BRAVAFIRMABONUSED_BCD, DecimalToBCD(info.UsedFirmaBonus, 6)));
        if(info.UsedBonus > 0)
            dos.write(toTLV(YkbMessageTags.BRAVABONUSUSED_BCD, DecimalToBCD(info.UsedBonus, 6)));
        if(info.UsesMilesAndSmiles > 0)
        	dos.write(toTLV(YkbMessageTags.BRAVAMILESANDSMILESUSED_BCD, DecimalToBCD(info.UsesMilesAndSmiles, 6)));
        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }

    /**
     * XOR of every byte except the first, so the STX is left out and ETX is included, as the
     * terminal expects; bytes 02 54 52 give 0x54 ^ 0x52 = 0x06.
     */
    byte CalculateLRC(byte[] data) {
        int returnValue = 0;
        int i = 1;
        while (i < data.length) {
            returnValue = returnValue ^ data[i++];
        }
        return (byte) returnValue;
    }

    /**
     * Continues a running XOR from LRC over unsigned bytes, so ReceiveMessage can fold in the
     * frame piece by piece and compare the result with the received byte turned unsigned.
     */
    int CalculateLRC(byte[] data, int LRC) {
        int returnValue = LRC;
        int i = 0;
        while (i < data.length) {
            returnValue = returnValue ^ (data[i++] & 0xFF);
        }
        return returnValue;
    }

    /**
     * Two BCD bytes of the bank id under tag 0x01; setDefaults sends it as message 0x51.
     */
    byte[] DefaultBankInfo(int DefaultBank) throws Exception {
        return (toTLV(YkbMessageTags.CURRENTDEFAULTBANK_BCD, DecimalToBCD(DefaultBank, 2)));
    }

    /**
     * Runs end of day: sends EODREQ, collects every 0x70 print message with the EOD timeout (75 s
     * unless configured), then saves the last slip, sends EOT and prints. The slip list is cleared
     * first so only this run's slips print. Returns SendMessage's 0, since a send failure throws
     * instead.
     */
    int EodRequest() throws Exception {
        Struc.ErrorLog("+YKBPOS::EodRequest()");
        int returnValue = 0;
        returnValue = SendMessage(id.EODREQ, null);
        posSlips.Clear();
        while (ReceiveMessage(getTimeOut("EOD")) == 0) {
            if (ReturnData[0] == 0x70) {
                SendAck(0x06);
                PosSlip slip = ParsePrintMessage(ReturnData);
                slip.forcePrintMerchandCopy = true;
                posSlips.add(slip);
            } else {
                break;
            }
        }
        posSlips.SaveLastSlip();
        SendAck(0x04);
        posSlips.PrintCurrentSlips();
        posSlips.Clear();
        Struc.ErrorLog("-YKBPOS::EodRequest()");
        return returnValue;
    }

    // parsers
    YkbMessage ParseAuthMessage(byte[] message) throws Exception {
        YkbMessage returnMessage = new YkbMessage();
        int pos = 0;
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        boolean condition = true;
        // In emulation a fixed sample reply replaces the input.
        if (emulation) {
            message = new byte[]{(byte) 0x64, (byte) 0x00, (byte) 0x0c, (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x0d, (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x05, (byte) 0x16, (byte) 0x34, (byte) 0x35, (byte) 0x30, (byte) 0x36, (byte) 0x33, (byte) 0x34, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x38, (byte) 0x32, (byte) 0x30, (byte) 0x39, (byte) 0x00, (byte) 0x17, (byte) 0x02, (byte) 0x30, (byte) 0x30, (byte) 0x00, (byte) 0x19, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x13, (byte) 0x55, (byte) 0x00, (byte) 0x10, (byte) 0x06, (byte) 0x31, (byte) 0x39, (byte) 0x31, (byte) 0x37, (byte) 0x36, (byte) 0x35, (byte) 0x00, (byte) 0x1b, (byte) 0x10, (byte) 0x32, (byte) 0x36, (byte) 0x33, (byte) 0x34, (byte) 0x36, (byte) 0x32, (byte) 0x37, (byte) 0x31, (byte) 0x38, (byte) 0x32, (byte) 0x00, (byte) 0x1c, (byte) 0x08, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x36, (byte) 0x35, (byte) 0x30, (byte) 0x36, (byte) 0x00, (byte) 0x1a, (byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x18, (byte) 0x00, (byte) 0x11, (byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x08, (byte) 0x00, (byte) 0x12, (byte) 0x10, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x38, (byte) 0x38, (byte) 0x00, (byte) 0x1d, (byte) 0x06, (byte) 0x07, (byte) 0x11, (byte) 0x16, (byte) 0x17, (byte) 0x05, (byte) 0x08, (byte) 0x00, (byte) 0x32, (byte) 0x16, (byte) 0x53, (byte) 0x49, (byte) 0x53, (byte) 0x54, (byte) 0x45, (byte) 0x4d, (byte) 0x20, (byte) 0x48, (byte) 0x41, (byte) 0x54, (byte) 0x41, (byte) 0x53, (byte) 0x49, (byte) 0x20, (byte) 0x20, (byte) 0x20, (byte) 0x03};
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        byte MessageId = dis.readByte();
        if (MessageId != id.AUTHORIZATIONREP) {
            ErrorLog("Wrong message ID in Auth Response:" + MessageId);
            throw new IOException("Message ID Exception");
        }
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                return returnMessage;
            }
            tagAttribute = FieldTag >> 12;
            // Masking drops the attribute bits, so only the 12-bit tag number reaches the switch.
            FieldTag &= 0xFFF;
            DataLength = dis.readByte();
            // A zero length means no data bytes follow, so the next tag word is read straight
            // away.
            if (DataLength == 0) {
                continue;
            }
            // readByte sign-extends, so a byte such as 0xF1 turns negative, but its low bits still
            // include 0xF0, so the test holds.
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } 
            else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
            dis.read(FieldData);
            switch (FieldTag) {
                case YkbMessageTags.TRIGGERINFO_AN:
                    returnMessage.TriggerInfo = new String(FieldData);
                    break;
                case YkbMessageTags.ACQUIRERID_BCD:
                    returnMessage.AcquirerID = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.ISSUERID_BCD:
                    returnMessage.IssuerID = (int) BCDToDecimal(FieldData);
                    break;
                // Copies up to the first 0x00 byte; the unfilled zeros and any space padding are
                // then removed by trim, which strips every character up to U+0020.
                case YkbMessageTags.CARDNUMBER_ANS:   // CAN BE SPACE FILLED
                    byte[] tmp = new byte[FieldData.length];
                    for (int k = 0; k < FieldData.length; k++) {
                        if (FieldData[k] == 0x00) {
                            break;
                        }
                        tmp[k] = FieldData[k];
                    }
                    returnMessage.CardNumber = returnMessage.DefaultCardNumber = new String(tmp).trim();
                    break;
                case YkbMessageTags.CARDNAME_ANS:
                    returnMessage.CardName = new String(FieldData);
                    break;
                case YkbMessageTags.CURRENCY_BCD:
                    returnMessage.Currency = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.CURRENCYDECIMAL_BCD:
                    returnMessage.CurrencyDecimal = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.POSEM_BCD:
                    returnMessage.POSEM = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.MAINTRANSACTIONTYPE_BCD:
                    returnMessage.MainTransactionType = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.SUBTRANSACTIONTYPE_BCD:
                    returnMessage.SubTransactionType = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.AMOUNT1_BCD:
                    returnMessage.Amount1 = BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.AMOUNT2_BCD:
                    returnMessage.Amount2 = BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.AUTHORIZATIONNUMBER_AN:
                    tmp = new byte[FieldData.length];
                    for (int k = 0; k < FieldData.length; k++) {
                        if (FieldData[k] == 0x00) {
                            break;
                        }
                        tmp[k] = FieldData[k];
                    }
                    returnMessage.AuthorizationNumber = new String(tmp).trim();		// CAN BE SPACE FILLED
                    break;
                case YkbMessageTags.STAN_BCD:
                    returnMessage.STAN = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.UTN_BCD:
                    // The UTN is kept as text when it parses as a long; otherwise it is replaced
                    // by the decimal value of its BCD digits.
                    try {
                        returnMessage.UTN = new String(FieldData);
                        String UTN = new String(FieldData);
                        Long temp = Long.parseLong(UTN);
                        returnMessage.UTN = UTN;
                    } catch (Exception ke) {
                        ErrorLog(ke);
                        returnMessage.UTN = "" + BCDToDecimal(FieldData);
                    }
                    break;
                case YkbMessageTags.CARDTYPE_B:
                    returnMessage.CardType = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.REPCODE_AN:
                    returnMessage.ReturnCode = new String(FieldData);
                    break;
                case YkbMessageTags.REPMESSAGE_ANS:
                    returnMessage.ReturnInfo = new String(FieldData);
                    break;
                case YkbMessageTags.AUTHORIZATIONAMOUNT_BCD:
                    returnMessage.AuthorizationAmount = BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.BATCHNO_BCD:
                    returnMessage.BatchNo = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.STOREID_ANS:
                    tmp = new byte[FieldData.length];
                    for (int k = 0; k < FieldData.length; k++) {
                        if (FieldData[k] == 0x00) {
                            break;
                        }
                        tmp[k] = FieldData[k];
                    }
                    returnMessage.StoreId = new String(tmp).trim(); // CAN BE SPACE FILLED
                    break;
                case YkbMessageTags.TERMINALID_ANS:
                    returnMessage.TerminalID = new String(FieldData);
                    break;
                case YkbMessageTags.DATETIME_N:
                    returnMessage.DateTime = new String(FieldData);
                    break;
                case YkbMessageTags.CUSTOMERCOPY_ANS:
                    returnMessage.CustomerCopy = new String(FieldData);
                    break;
                case YkbMessageTags.STORECOPY_ANS:
                    returnMessage.StoreCopy = new String(FieldData);
                    break;
                case YkbMessageTags.CARDID_ANS:
                    returnMessage.CardID = new String(FieldData);
                    break;
                case YkbMessageTags.CASHBACKAMOUNT_BCD:
                    returnMessage.CashBackAmount = BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.PINABILTY_BCD:
                    returnMessage.PinAbility = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.SLIP_N:
                    returnMessage.Slip = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.SPECIALAPPLICATION_N:
                    returnMessage.SpecialApplication = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.JOKERVADAATYPE_ASC:
                    returnMessage.JokerVadaaType = (char) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.EXTRABONUS_BCD:
                    returnMessage.ExtraBonus = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.ORJTRADATE_BCD:
                    returnMessage.OriginalTransactionDate = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.GSMNO_ASC:
                    returnMessage.GSMNo = new String(FieldData);
                    break;

                case YkbMessageTags.KONTORAMOUNT_BCD:
                    returnMessage.KontorAmount = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.SERIALNUMBER_N:
                    returnMessage.SerialNumber = new String(FieldData);
                    break;
                case YkbMessageTags.ERRORTXT_ANS:
                    returnMessage.ErrorText = new String(FieldData);
                    break;
                // This tag carries the card number as text, passed through rightFill with width 16
                // and '0'; it overrides a number set by tag 0x05.
                case 0x51:
                    returnMessage.CardNumber = rightFill((new String(FieldData)).trim(), 16, '0');
                    break;
                case 0x59:
                    returnMessage.forceMerchantSlip= (int)BCDToDecimal(FieldData);
                    break;
                case 0x60:
                    returnMessage.ContactlesAID = new String(FieldData);
                    break;
            }
        }
        return returnMessage;
    }

    /**
     * Decodes the application list reply. Unlike ParseAuthMessage the tag word is not masked,
     * which is why APPLICATIONLIST_BCD includes the 0x4000 bit. Invalid ids throw.
     */
    YkbApplicationInfo ParseApplicationMessage(byte[] message) throws Exception {
        if (emulation) {
            message = new byte[]{(byte) 0x68, (byte) 0x00, (byte) 0x05, (byte) 0x16, (byte) 0x35, (byte) 0x34, (byte) 0x30, (byte) 0x30, (byte) 0x36, (byte) 0x31, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x35, (byte) 0x33, (byte) 0x36, (byte) 0x39, (byte) 0x40, (byte) 0x28, (byte) 0x06, (byte) 0x02, (byte) 0x02, (byte) 0x00, (byte) 0x67, (byte) 0x00, (byte) 0x64};
        }
        YkbApplicationInfo returnMessage = new YkbApplicationInfo();
        int pos = 0;
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        if (dis.readByte() != id.APPLICATIONINFO) {
            throw new IOException("[YKBPOS]:Invalid Message ID ( APP )");
        }
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                return returnMessage;
            }
            tagAttribute = FieldTag >> 12;
            DataLength = dis.readByte();
            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
            dis.read(FieldData);
            switch (FieldTag) {
                case YkbMessageTags.CARDNUMBER_ANS:
                    returnMessage.CardNumber = new String(FieldData);
                    break;
                // First byte is the BCD size of each entry, second the BCD number of entries, then
                // the entries: 02 03 00 62 01 11 00 46 gives ids 62, 111 and 46.
                case YkbMessageTags.APPLICATIONLIST_BCD:
                    ByteArrayInputStream bas = new ByteArrayInputStream(FieldData);
                    DataInputStream ds = new DataInputStream(bas);
                    int BlockSize = (int) BCDToDecimal(new byte[]{ds.readByte()});
                    int Length = (int) BCDToDecimal(new byte[]{ds.readByte()});
                    returnMessage.AvailableBankId = new int[Length];
                    for (int i = 0; i < Length; i++) {
                        byte[] val = new byte[BlockSize];
                        ds.read(val);
                        returnMessage.AvailableBankId[i] = (int) BCDToDecimal(val);
                    }
                    break;

            }
        }
        return returnMessage;
    }

    /**
     * Reads the four Brava point totals from a CALCPOINTREP reply into a new object; totals that
     * are not present stay at their default, and any other first byte throws.
     */
    YkbPointsAvailable ParsePointsAvailableMessage(byte[] message) throws Exception {
        YkbPointsAvailable returnMessage = new YkbPointsAvailable();
        int pos = 0;
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        if (dis.readByte() != id.CALCPOINTREP) {
            throw new IOException("[YKBPOS]:Invalid Message ID ( APP )");
        }
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                return returnMessage;
            }
            tagAttribute = FieldTag >> 12;
            DataLength = dis.readByte();
            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
            dis.read(FieldData);
            switch (FieldTag) {
                case YkbMessageTags.BRAVAFIRMACEKTOT_BCD:
                    returnMessage.BravaFirmaCek = BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.BRAVAFIRMABONTOT_BCD:
                    returnMessage.BravaFirmaBonus = BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.BRAVABONUSTOT_BCD:
                    returnMessage.BravaBonus = BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.BRAVAMILESANDSMILESTOT_BCD:
                	returnMessage.BravaMilesAndSmiles = BCDToDecimal(FieldData);
                	break;
            }
        }
        return returnMessage;
    }

    /**
     * Decodes one 0x70 print message into a PosSlip. A wrong id is only logged, and parsing goes
     * on.
     */
    PosSlip ParsePrintMessage(byte[] message) throws Exception {
        int pos = 0;
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        PosSlip slip = new PosSlip();
        byte MessageId = dis.readByte();
        if (MessageId != 0x70) {
            ErrorLog("[YKBPOS]:Wrong message ID in Print Message ?:" + MessageId);
        }
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                return slip;
            }
            tagAttribute = FieldTag >> 12;
            DataLength = dis.readByte();
            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
            dis.read(FieldData);
            switch (FieldTag) {
                case 0x40:
                    slip.SlipId = (int) BCDToDecimal(FieldData);
                    slip.ActualSlipId = (int) BCDToDecimal(FieldData);
                    break;
                case 0x41:
                    slip.SlipBlock = (int) BCDToDecimal(FieldData);
                    break;
                case 0x42:
                    // Three byte values are swapped for others in place before the text is decoded
                    // with the charset named by oem; after decoding, U+009E is replaced by U+C59E.
                    byte[] tmp = new byte[FieldData.length];
                    for (int k = 0; k < FieldData.length; k++) {
                        if ((byte) FieldData[k] == (byte) 0x80) {
                            FieldData[k] = (byte) 0xc7;
                        } else if ((byte) FieldData[k] == (byte) 0x9a) {
                            FieldData[k] = (byte) 0xdc;
                        } else if ((byte) FieldData[k] == (byte) 0x99) {
                            FieldData[k] = (byte) 0xd6;
                        }
                        tmp[k] = FieldData[k];
                    }
                    slip.SlipText = (new String(tmp, oem)).replace('\u009e', '\uC59e');
                    break;
                case 0x82:
                    // The flag takes the field's length; its data bytes are read and not used.
                    slip.verifyPrintingLineFlag = DataLength;
                    break;					
				
            }
        }
        return slip;
    }

    /**
     * Decodes a card message into a fresh static cardinfo and updates the shared card state: track
     * data, Brava code, credit menu flag and cash-back flag. Whether it sends ACK is decided on
     * entry: only when no Brava card code was active before parsing. Afterwards it may rewrite the
     * points file for the pool headers it received.
     */
    YkbCardInfo ParseCardMessage(byte[] message) throws Exception {
    	boolean bSendAck = false;
        cashBackFlag=0;
        if (tra.BravaCardCode < 1) 
        	bSendAck = true;
        cardinfo = new YkbCardInfo();
        cardinfo.Points_In_Currency = new int[3];
        if (emulation) {
            message = new byte[]{98, 0, 3, 2, 0, 103, 0, 4, 2, 0, 103, 0, 5, 22, 52, 53, 52, 51, 54, 48, 42, 42, 42, 42, 42, 42, 51, 48, 57, 48, 0, 7, 2, 9, 73, 0, 9, 1, 1, 0, 40, 6, 0, 0, 0, 0, 0, 0, 0, 41, 6, 0, 0, 0, 0, 0, 0, 3};
        }

        int pos = 0;
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        byte MessageId = dis.readByte();
        if (MessageId != id.CARDINFO) {
            ErrorLog("[YKBPOS] Wrong message ID in Card Info Message : " + MessageId);
            throw new IOException("Message ID Exception");
        }
		// Track data from any earlier card is cleared so only this message's fields fill it.
		MigEFT.ClearTrackData();
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                // Running out of bytes ends the loop but not the method, so the points file
                // handling and the ACK below still run.
                break;
            }
            tagAttribute = FieldTag >> 12;
            DataLength = dis.readByte();

            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
            dis.read(FieldData);
            switch (FieldTag) {
                case YkbMessageTags.ACQUIRERID_BCD:
                    cardinfo.AcquirerID = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.ISSUERID_BCD:
                    cardinfo.IssuerID = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.CARDNUMBER_ANS:   // CAN BE SPACE FILLED
                    byte[] tmp = new byte[FieldData.length];
                    for (int k = 0; k < FieldData.length; k++) {
                        if (FieldData[k] == 0x00) {
                            break;
                        }
                        tmp[k] = FieldData[k];
                    }
                    cardinfo.CardNumber = cardinfo.DefaultCardNumber = new String(tmp).trim();
                    // Tag 0x05 supplies track data only when nothing has filled track 2 yet; tags
                    // 0x51 and 0x58 always overwrite it.
                    if (intMEFT__Track2Size == 0) {
						cardinfo.Tarck2Data = szMEFT__Track2Data = new String(tmp);
						intMEFT__Track2Size = szMEFT__Track2Data.length();
						szMEFT__Track1Data = "B" + szMEFT__Track2Data;
						intMEFT__Track1Size = intMEFT__Track2Size + 1;
						Track2DataReceived = Track1DataReceived = true;
                    }
                    break;
                // The value list is pairs of min and max: with 4 values, two rows of two. A
                // malformed block is dropped silently, leaving whatever rows were filled.
                case YkbMessageTags.SPEND_MIN_MAX_AMNT:
                    try {
                        ByteArrayInputStream bas = new ByteArrayInputStream(FieldData);
                        DataInputStream ds = new DataInputStream(bas);
                        int BlockSize = (int) BCDToDecimal(new byte[]{ds.readByte()});
                        int Length = (int) BCDToDecimal(new byte[]{ds.readByte()});
                        byte[] min_max = new byte[BlockSize];
                        cardinfo.Spend_Min_Max = new int[Length / 2][2];
                        for (int i = 0; i < Length / 2; i++) {
                            for (int j = 0; j < 2; j++) {
                                ds.read(min_max);
                                cardinfo.Spend_Min_Max[i][j] = (int) BCDToDecimal(min_max);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case YkbMessageTags.CURRENCY_BCD:
                    cardinfo.Currency = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.POSEM_BCD:
                    cardinfo.POSEM = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.AMOUNT1_BCD:
                    cardinfo.Amount = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.CARDTYPE_B:
                    cardinfo.CardType = (int) BCDToDecimal(FieldData);
                    cardTypeInfoFlag = true;
                    break;
                case YkbMessageTags.POINTSVAILABLE:
                    cardinfo.PointsAvailable = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.POINTSINCURRENCY:
                    cardinfo.Points_In_Currency[0] = cardinfo.PointsInCurrency = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.PCB_POINTSINCURRENCY:
                    cardinfo.Points_In_Currency[1] = (int) BCDToDecimal(FieldData);
                    break;
                case YkbMessageTags.XCB_POINTSINCURRENCY:
                    cardinfo.Points_In_Currency[2] = (int) BCDToDecimal(FieldData);
                    break;
                // Brava code is forced to 0 unless the card's BIN passes isBravaBin. Codes 1 and 2
                // set tra.BravaCardCode to code plus 1 (2 or 3) and choose MilesAndSmilesCode 0 or
                // 1. Code 1 during transaction code 0x04 with no customer number also sets
                // moneyVisaStart.
                case 0x50:
                    int code = (int) BCDToDecimal(FieldData);
                    if (!isBravaBin(cardinfo.CardNumber))
                    	code = 0;
                    if (code == 1) {
                        tra.BravaCardCode = cardinfo.BravaCode = (int) BCDToDecimal(FieldData);
                        tra.BravaCardCode++;
                        tra.MilesAndSmilesCode = 0;
                        if (tra.code == 0x04 && customer_num.equals("")) {
                        	moneyVisaStart = true;
                        }
                     } else if (code == 2) {
                        tra.BravaCardCode = cardinfo.BravaCode = (int) BCDToDecimal(FieldData);						
						tra.BravaCardCode ++;
						tra.MilesAndSmilesCode = 1;
                    }
                    break;
                // Reads exactly three headers of the given block size; the count byte is read and
                // not used.
                case YkbMessageTags.POOLHEADERS:
                    try {
                        ByteArrayInputStream bas = new ByteArrayInputStream(FieldData);
                        DataInputStream ds = new DataInputStream(bas);
                        int BlockSize = (int) BCDToDecimal(new byte[]{ds.readByte()});
                        int Length = (int) BCDToDecimal(new byte[]{ds.readByte()});
                        cardinfo.Headers = new String[3];
                        for (int i = 0; i < 3; i++) {
                            byte[] val = new byte[BlockSize];
                            ds.read(val);
                            cardinfo.Headers[i] = new String(val);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 0x51:
                    tmp = new byte[FieldData.length];
                    for (int k = 0; k < FieldData.length; k++) {
                        if (FieldData[k] == 0x00) {
                            break;
                        }
                        tmp[k] = FieldData[k];
                    }
                    cardinfo.CardNumber = rightFill((new String(tmp)).trim(), 16, '0');
					cardinfo.Tarck2Data = szMEFT__Track2Data = cardinfo.CardNumber;
					intMEFT__Track2Size = szMEFT__Track2Data.length();
					szMEFT__Track1Data = "B" + szMEFT__Track2Data;
					intMEFT__Track1Size = intMEFT__Track2Size + 1;
					Track2DataReceived = Track1DataReceived = true;
                    break;
                // Raw track 2 data. The sticker-card check is skipped during a sticker-card sale
                // or money loading. When no card number has been set yet, it is cut from the track
                // at '=' or else 'D': "1234567890123456=2512" gives "1234567890123456".
                case 0x58:
                    tmp = new byte[FieldData.length];
                    for (int k = 0; k < FieldData.length; k++) {
                        tmp[k] = FieldData[k];
                    }
                    if (!CustomerSaleWithStickerCard && !loadingMoneyProcess)
                    	CheckMiFareCard(tmp);					
                    String temp = new String(tmp);
                    ErrorLog("[Temp 0x58] : " + righteditTxt(temp, 6) + "**********");
                    if (cardinfo.CardNumber.length() <= 0 && temp.length() > 0 && !CustomerSaleWithStickerCard) {
                        int ind = temp.indexOf("=");
                        if (ind < 0) {
                            ind = temp.indexOf("D");
                        }
                        if (ind < 0) {
                            ind = temp.length();
                        }
                        cardinfo.CardNumber = temp.substring(0, ind);
                    }
                     
                    cardinfo.Tarck2Data = szMEFT__Track2Data = new String(tmp);
					intMEFT__Track2Size = szMEFT__Track2Data.length();
					szMEFT__Track1Data = "B" + szMEFT__Track2Data;
					intMEFT__Track1Size = intMEFT__Track2Size + 1;
					Track2DataReceived = Track1DataReceived = true;
                    break;
                case 0x76:
                    cashBackFlag = (int) BCDToDecimal(FieldData);
                    break;
            }
        }
        // Any card type other than 11 or 9 turns on the credit menu.
        if (cardinfo.CardType != 11 && cardinfo.CardType != 9) {
            showCreditMenu = true;
        }
        // Rebuilds the points list in BANKPUANtmp.EFT only when BANKPUAN.EFT mentions either of
        // the two searched names. Lines naming them are dropped, and the number in their
        // characters 2-4 becomes the next free code. A missing file, or a line shorter than the
        // checked range, throws and skips the rewrite.
        try {
            RandomAccessFile rf = new RandomAccessFile("BANKPUAN.EFT", "r");
            String whole_file = null;
            byte[] whole_file_arr = new byte[(int) rf.length()];
            rf.read(whole_file_arr);
            String temp = new String(whole_file_arr);
            rf.close();
            if (temp.indexOf("AKBANK") != -1 || temp.indexOf("CHIPPARA") != -1) {
                BufferedReader br = new BufferedReader(new FileReader("BANKPUAN.EFT"));
                whole_file = "";
                String line = "";
                int num = 0;
                while ((line = br.readLine()) != null) {
                    if (line.substring(4, 10).startsWith("AKBANK") || line.substring(4, 12).startsWith("CHIPPARA")) {
                        num = Integer.parseInt(line.substring(2, 4));
                    } else {
                        whole_file += line + "\r\n";
                    }
                }
                br.close();
                int index = 0;
                if ((index = whole_file.lastIndexOf("\r\n")) != -1) {
                    // Makes sure the kept text ends with CRLF before new lines are appended.
                    if (!whole_file.endsWith("\r\n")) {
                        whole_file += "\r\n";
                    } else {
                        index = whole_file.lastIndexOf("\r\n", index - 1);
                    }
                }
                if (cardinfo.Headers != null) {
                    akbank_puancodes = new int[cardinfo.Headers.length];
                    if (cardinfo.Points_In_Currency != null) {
                        // Each header with points gets one line: two-digit bank code, two-digit
                        // code, header text. Starting code 5 with points at indexes 0 and 2 gives
                        // codes 5 and 6 and akbank_puancodes {5, 0, 6}.
                        for (int i = 0; i < cardinfo.Headers.length; i++) {
                            if (cardinfo.Points_In_Currency[i] > 0) {
                                whole_file += FmtIo.leftFill("" + AKBANK_CODE, 2, '0') + FmtIo.leftFill("" + num, 2, '0') + cardinfo.Headers[i].trim() + "\r\n";
                                akbank_puancodes[i] = num++;
                            }
                        }
                    }
                }
                BufferedWriter bw = new BufferedWriter(new FileWriter("BANKPUANtmp.EFT"));
                bw.write(whole_file);
                bw.flush();
                bw.close();
            }
        } catch (Exception e) {
            Struc.ErrorLog("[YKBPOS] Parse Card Message : " + e.toString());
        }
        // Without the ACK here, run() sends EOT after posting the number, while a Brava card keeps
        // the session open.
        if (bSendAck)
        	SendAck(6);
        ErrorLog("Card:" + righteditTxt(cardinfo.CardNumber, 6) + "**********");
        return cardinfo;
    }
        /**
         * Maps the outcome of ParseStickerCardTrack2 onto cardinfo: the raw answer when
         * stickerNumberRequest is set; sixteen zeros with a popup on "-1"; sixteen zeros with a
         * popup and EOT on "-2" or a set PR_ERR; the padded sticker number and
         * CustomerSaleWithStickerCard on any other value but "0"; a plain card on "0".
         */
        private void CheckMiFareCard(byte[] tmp)
                {
            String answer2 = ParseStickerCardTrack2(tmp);
                    if (stickerNumberRequest) {
                        cardinfo.CardNumber = answer2;
                    } else if (answer2.equals("-1")) {
                        ErrorLog("LCS BAGLANTI HATASI KART NO OKUNAMADI");
                        GdPos.Popup_Display("LCS BAGLANTI HATASI KART NO OKUNAMADI");
                        cardinfo.CardNumber = rightFill("0", 16, '0');
                    } else if (answer2.equals("-2")) {
                        ErrorLog("KASADA KART NO ALINAMADI");
                        GdPos.Popup_Display("KASADA KART NO ALINAMADI");
                        try {
                            ykbpos.SendAck(0x04);
                        } catch (Exception e) {
                        }
                        cardinfo.CardNumber = rightFill("0", 16, '0');
                    } else if (PR_ERR) {
                        ErrorLog(GdCusto.getCusSlsErrMsg());
                        GdPos.Popup_Display(GdCusto.getCusSlsErrMsg());
                        try {
                            ykbpos.SendAck(0x04);
                        } catch (Exception e) {
                        }
                        cardinfo.CardNumber = rightFill("0", 16, '0');
                    } else if (!answer2.equals("0")) {
                        cardinfo.CardNumber = rightFill(answer2.trim(),16,'0');
                        ErrorLog("This card is a Sticker Card : " + righteditTxt(answer2, 6) + "**********");
                        CustomerSaleWithStickerCard = true;
                    } else {
                        ErrorLog("This card is not a Sticker Card : " + righteditTxt(answer2, 6) + "**********");
                        CustomerSaleWithStickerCard = false;
                    }
        }
    /**
     * Returns the trimmed text of tag 0x58, or "NAK" when it is absent; the first byte is read and
     * has no effect on the result.
     */
    String ParseConnectionCheckMessage(byte[] message) throws Exception {
        String retVal = "NAK";
        int pos = 0;
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        if (dis.readByte() != 0x70) {
        }
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                return retVal;
            }
            tagAttribute = FieldTag >> 12;
            DataLength = dis.readByte();
            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
            dis.read(FieldData);
            switch (FieldTag) {
            	case 0x58:
                    retVal = new String(FieldData).trim();
                    break;
            }
        }
        return retVal;
    }

    /**
     * Requires message 0x72. Tag 0x2f gives the phone number; tag 0x63 gives the PIN bytes as hex
     * text, two digits per byte, so 0x12 0x34 become "1234".
     */
    String[] ParseTelNoAndPinMessage(byte[] message) throws Exception {
        String[] returnValue  = new String[2];
        int FieldTag = 0;
        int DataLength = 0;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        byte MessageId = dis.readByte();
        if (MessageId != 0x72) {
            ErrorLog("[YKBPOS]:Wrong message ID in Pin Request Message ?:" + MessageId);
            throw new IOException("Message ID Exception");
        }
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                return returnValue;
            }
            DataLength = dis.readByte();
            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
            dis.read(FieldData);

        	switch (FieldTag) {
        		case 0x2f:
        			// String Telno
        			returnValue[0] = new String(FieldData);
        			break;
        		case 0x63 :
        			returnValue[1] = "";
        			String s = "";
        			for (int i = 0; i < FieldData.length; i++) {
        				s = returnValue[1];
        				returnValue[1] = s + FmtIo.leftFill(Integer.toHexString(FieldData[i]), 2, '0');
        			}
        			break;
			}
        }
        return returnValue;
    }

    /**
     * Returns the phone number from tag 0x61, or "NAK" if none came. Tag 0x62 is a status: 0 lets
     * parsing continue, 1 returns "-1", anything else returns null, and a status before the number
     * ends parsing before the number is read.
     */
    String ParseTelNoMessage(byte[] message) throws Exception {
        String retVal = "NAK";
        int FieldTag = 0;
        int DataLength = 0;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        byte MessageId = dis.readByte();        
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                return retVal;
            }
            DataLength = dis.readByte();
            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
            dis.read(FieldData);
            switch (FieldTag) {
                case 0x61:
                    retVal = new String(FieldData).trim();
                    break;
                case 0x62:
                    int rep = (int) BCDToDecimal(FieldData);
                    if (rep == 1) {
                        return ("-1");
                    } else if (rep != 0) {
                        return null;
                    }
                    break;
            }
        }
        return retVal;
    }
    /**
     * Same layout as ParseTelNoMessage, but the number comes from tag 0x51; run() accepts it only
     * at 20 characters and keeps the first 16.
     */
    String ParseCardNoMessage(byte[] message) throws Exception {
        String retVal = "NAK";
        int pos = 0;
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        if (dis.readByte() != 0x76) {
        }
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                return retVal;
            }
            tagAttribute = FieldTag >> 12;
            DataLength = dis.readByte();
            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
            dis.read(FieldData);
            switch (FieldTag) {
                case 0x51:
                    retVal = new String(FieldData).trim();
                    break;
                case 0x62:
                    int rep = (int) BCDToDecimal(FieldData);
                    if (rep == 1) {
                        return ("-1");
                    } else if (rep != 0) {
                        return null;
                    }
                    break;
            }
        }
        return retVal;
    }

    int SendMessage(int MessageId, byte[] data) throws Exception {
        return SendMessage(MessageId, data, true);
    }

    int SendMessage(int MessageId, byte[] data, boolean waitAck) throws Exception {
        return SendMessage(MessageId, data, waitAck, false);
    }
    
    /**
     * Frames and sends one message and waits for ACK. Returns 0 on success, and also when no port
     * is open or emulation is on, where nothing is sent. A frame not acknowledged with ACK throws.
     * Example for id 0x54 with no body: 02 54 52 00 08 54 03 59.
     */
    int SendMessage(int MessageId, byte[] data, boolean waitAck, boolean tryOnes) throws Exception {
        if (m_port == null) {

            return 0;
        }
        int datalen = 0;
        if (data != null) {
            datalen = data.length;
        }
        // Length counts the whole frame: body plus eight bytes for STX, the two "TR" bytes, the
        // two length bytes, id, ETX and LRC; a 20-byte body gives 28, sent as 0x00 0x28.
        datalen += 8;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeByte(0x02);
        dos.write("TR".getBytes());
        dos.write(DecimalToBCD(datalen, 2));
        dos.writeByte(MessageId);
        if (data != null) {
            dos.write(data);
        }
        dos.writeByte(0x03);
        byte[] lrcData = baos.toByteArray();
        // LRC of 02 54 52 00 08 54 03 is 0x54^0x52^0x00^0x08^0x54^0x03 = 0x59.
        byte lrc = CalculateLRC(lrcData);
        dos.write(lrc);
        byte returnData[] = baos.toByteArray();
        if (emulation) {
            return 0;
        }
        // Behind the multiplexer the finished frame is wrapped in prefix and its length as four
        // digits.
        dos = new DataOutputStream(baos = new ByteArrayOutputStream());
        if (mmulti_port) {
            dos.write(prefix.getBytes());
            dos.write(FmtIo.editNum(returnData.length, 4).getBytes());
        }
        dos.write(returnData);
        returnData = baos.toByteArray();
        int ret = 0x06;
        try {
            // Pending input is flushed first so a stale byte cannot be read as this frame's ACK.
            InputStream in = m_port.getInputStream();
            if (in.available() > 0) {
                in.skip(in.available());
            }
        } catch (Exception ex) {
            ErrorLog ("m_port Error : ");
            POSLog ("m_port Error : ");		
			ErrorLog (ex);	
            POSLog (ex);				
		}
        String message = "";
        for (int i = 0; i < returnData.length; i++) {
            message += FmtIo.leftFill(Integer.toHexString(returnData[i]), 2, '0') + " ";
        }
        
        
        ErrorLog("[YKBPOS] [REQ] [0x" + Integer.toHexString(MessageId)+ "] : " + message );
        POSLog("[YKBPOS] [REQ] [0x" + Integer.toHexString(MessageId)+ "] : " + message);
        // send at most twice while no ACK arrives
        for (int i = 0; i < 2; i++) {
    		ErrorLog("POS'a Veri " + (i == 0 ? "Ilk" : (i+1) + ".") + " Kez Gonderiliyor...");
			POSLog("POS'a Veri " + (i == 0 ? "Ilk" : (i+1) + ".") + " Kez Gonderiliyor...");
            m_dev.write(m_port, returnData, returnData.length);
            if (waitAck) {
                ret = ReceiveAck(0);
                // An EOT reply aborts with an exception on any attempt; no resend follows.
                if (ret == 0x04) {
                    throw new IOException("EOT  RECEIVED");
                }
                // With tryOnes any reply ends the loop after one send, and a non-ACK then fails
                // below.
                if (ret == 0x06 || tryOnes) {
                    break;
                }
            } else {
                break;
            }
        }
        // Without waitAck, ret keeps its initial 0x06, so the frame counts as delivered.
        if (ret != 0x06) {
            throw new IOException("ACK NOT RECEIVED");
        }
        dos.close();
        baos.close();
        return 0;
    }

    /**
     * Writes a single control byte, usually ACK 0x06 or EOT 0x04. EOT also ends the session
     * locally (CardPlugged false, block true), and that happens before the port, D10 and emulation
     * checks that follow. On the D10 path only EOT is forwarded.
     */
    int SendAck(int Ack) throws IOException {
        if (m_port == null) {
            return 0;
        }
        if (Ack == 0x04) {
            CardPlugged = false;
            block = true;
        }
        
	if(D10Pos.configuration.isD10enabled()){
            if(Ack == 0x04)
                d10Pos.messagges.SendEOT();
            return 0;
        }
        
        if (emulation) {
            return 0;
        }
        ErrorLog("[YKBPOS]Sending:" + leftFill(Integer.toHexString(Ack), 2, '0'));
        POSLog("[YKBPOS]Sending:" + leftFill(Integer.toHexString(Ack), 2, '0'));
        if (mmulti_port) 
            return m_dev.write(m_port, (ack_prefix + new String(new byte[]{(byte) Ack})).getBytes(), 7);
        // The 50 ms pause after a direct write comes before the next frame can go out.
        int ret = m_dev.write(m_port, new byte[]{(byte) Ack}, 1);
        try {
	    Thread.sleep(50);
        } catch (Exception e) {}
        return ret;
    }
    /**
     * Two uppercase hex digits per byte, zero-padded: {0x0A, 0xFF} gives "0AFF".
     */
    public static String byteArrayToHexString(byte b[]) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xff;
            if (v < 16) {
                sb.append('0');
            }

            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase();
    }
    /**
     * Writes a fixed byte sequence to the terminal. Behind the multiplexer it sends ack_prefix
     * followed by the sequence as hex text, writing 48 bytes; direct writes pause 50 ms
     * afterwards.
     */
    int SendVerifoneTwentyOne(String VerifoneTwentyAck) throws IOException {
        ErrorLog("SendVerifoneTwentyOne : ");
        byte[] myArr = {(byte) 0xFF,(byte) 0x5F,(byte) 0x56,(byte) 0x45,(byte) 0x52,(byte) 0x49,(byte) 0x46,(byte) 0x4F,(byte) 0x4E,(byte) 0x45,(byte) 0x5F,(byte) 0x54,(byte) 0x57,(byte) 0x45,(byte) 0x4E,(byte) 0x54,(byte) 0x59,(byte) 0x5F,(byte) 0x4F,(byte) 0x4E,(byte) 0x45};
        
        if (emulation) {
	  return 0;
        }
        ErrorLog("[YKBPOS]Sending:" + byteArrayToHexString(myArr));
        
        if (mmulti_port) {
            return m_dev.write(m_port, (ack_prefix + byteArrayToHexString(myArr)).getBytes(), 48);
        }
        int ret = m_dev.write(m_port, myArr, myArr.length);
        try {
            Thread.sleep(50);
        } catch (Exception e) {
        }
        return ret; 
      }
    
    /**
     * Selects the terminal slot for all later I/O; a negative index means the money terminal. The
     * multiplexer is told slot plus one, and the 100 ms pause gives it time to switch. An index
     * outside 0..1 throws.
     */
    public void SwitchPos(int iPos) throws Exception {
	if (iPos < 0) {
		iPos = moneyPos;
	}

        CurrentPos = iPos;
        m_port = m_portList[iPos];

        muxSwitch.SwitchMuxPort(m_port, iPos + 1, 2, 8, 0);
        
        try {
			Thread.sleep(100);
		} catch (Exception x) { }
    }
    
    /**
     * Builds the card-read trigger: trigger text, slip flag 1, main type 3 for a negative
     * transaction amount and 1 otherwise, and the current item amount, or zero unless the
     * transaction amount is positive.
     */
    public byte[] Trigger(String TriggerInfo, int Slip) throws Exception {
        SelectedBankID = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(toTLV(YkbMessageTags.TRIGGERINFO_AN, TriggerInfo.getBytes()));
        dos.write(toTLV(YkbMessageTags.SLIP_N, DecimalToBCD(1, 1)));
        dos.write(toTLV(YkbMessageTags.MAINTRANSACTIONTYPE_BCD, DecimalToBCD(tra.amt < 0 ? 3 : 1, 1)));
        
        dos.write(toTLV(YkbMessageTags.AMOUNT1_BCD, DecimalToBCD(tra.amt > 0 ? itm.amt : 0, 6)));
        
        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }

    /**
     * Uses one-byte tags with binary lengths; "MGR" goes out as 0C 03 4D 47 52, where the length
     * is the byte count and not BCD.
     */
    public byte[] BinTable() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(toTLV(YkbMessageTags.MAINTRANSACTIONTYPE_BCD, COMMAND_GROUP.getBytes(), true));
        dos.write(toTLV(YkbMessageTags.SUBTRANSACTIONTYPE_BCD, DecimalToBCD(3, 1), true));
        dos.write(toTLV(0x0a, "123456;123457;123458".getBytes(), true));
        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }

    /**
     * Packs a survey request into one-byte tags that reuse the CURRENCYDECIMAL, CURRENCY and POSEM
     * numbers for header, id and items.
     */
    public byte[] SurveyInfoRequest(int id, String header, String items) throws Exception {
        String questions = "";

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.write(toTLV(YkbMessageTags.MAINTRANSACTIONTYPE_BCD, "MGR".getBytes(), true));
        dos.write(toTLV(YkbMessageTags.SUBTRANSACTIONTYPE_BCD, DecimalToBCD(1, 1), true));

        dos.write(toTLV(YkbMessageTags.CURRENCYDECIMAL_BCD, header.getBytes(), true));
        dos.write(toTLV(YkbMessageTags.CURRENCY_BCD, DecimalToBCD(id, 2), true));
        dos.write(toTLV(YkbMessageTags.POSEM_BCD, items.getBytes(), true));

        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }

    /**
     * Returns the seventh data byte of tag 0x79 from an AUTHORIZATIONREP reply, sign-extended to
     * int; 0 when the tag is absent. Data shorter than seven bytes throws.
     */
    public int SurveyInfoResponse(byte[] data) throws Exception {
        int returnData = 0;
        int pos = 0;
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        if (dis.readByte() != id.AUTHORIZATIONREP) {
            throw new IOException("[YKBPOS]:Invalid Message ID for pos anket ");
        }
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                return returnData;
            }
            tagAttribute = FieldTag >> 12;
            DataLength = dis.readByte();

            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];

            dis.read(FieldData);
            switch (FieldTag) {

                case 0x79:
                    returnData =	 FieldData[6];
                    break;

            }
        }
        return returnData;
    }
        
    /**
     * Sends the loyalty trigger with shopping sub-type 0x04 through the shared ykbpos instance;
     * returns 0 on ACK and -1 on any failure.
     */
    public int telNoCustomerSales (){
        int ret = -1;
        try {
            ret = ykbpos.SendMessage(ykbpos.id.TRIGGER,ykbpos.LoyaltyMessage(ykbpos.shoppingMessage(
                    ykbpos.tag.TELNOCUSTOMER_BCD, null)));
        }catch (Exception se) {
            ErrorLog(se);
            se.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Acknowledges, requests the phone number and parses the reply into element 0; element 1 is
     * left null. A failed receive leaves ReturnData null, so parsing throws and the catch still
     * sends ACK.
     */
    public String[] getTelNoAfterOpenShop(){
        String cus[] = new String[2];
        try { 
            SendAck(0x06); 
        } catch (IOException e2) {e2.printStackTrace();}
        
        try {
            if (debugStatus > 0) ErrorLog("Posa telNo komutu gonderiliyor");
            telNoCustomerSales();
            ReceiveMessage(TimeoutMN01);
            cus[0] = ParseTelNoMessage(ReturnData);
            SendAck(0x06);
        } catch (Exception e) {
            try {
                SendAck(0x06);
            } catch (IOException e2) {}
            ErrorLog(e);
            e.printStackTrace();
        }
        return cus;
        
    }
    
    /**
     * Loyalty version of StartListening: unless dontSendTrigger is set it asks for a customer
     * card, then clears block so run() reads the reply.
     */
    public int customerCardFromPos (){
        int ret = -1;
        if(dontSendTrigger == false){
            try {
                ret = ykbpos.SendMessage(ykbpos.id.TRIGGER,ykbpos.LoyaltyMessage(ykbpos.shoppingMessage(
                        ykbpos.tag.CUSTOMERCARD_BCD, null)));
            }catch (Exception se) {
                ErrorLog(se);
                se.printStackTrace();
            }
            CardPlugged = true;
        }
        block = false;
        return ret;
    }
    
    /**
     * Sends the open-shop record, trying twice with one send each. Returns 0 when skipped or
     * acknowledged, -5 during a catalog or void transaction, and -1 after two failures. Success
     * sets isOpenShop and waits 500 ms; two failures leave posFailedMessageCount at 2, which stops
     * the item messages.
     */
    public int openShop(){
        if(!isMX925)
            return 0;
        if(!isMX925Active)
            return 0;
        if(tr_tra_catalog != 0 || tr_tra_void != 0)
            return -5;
        if(debugStatus > 0) 
           ErrorLog("Posa openShop komutu gonderiliyor");
        int ret = -1;
        posFailedMessageCount = 0;
        try {
            SendAck(0x06); 
        } catch (Exception  ex) {}
        for (int i=0;i<2;i++){
            try {
                ret = ykbpos.SendMessage(ykbpos.id.TRIGGER,ykbpos.LoyaltyMessage(ykbpos.shoppingMessage(
                    ykbpos.tag.OPENSHOP_BCD, null)),true,true);
            }catch (Exception se) {
                ErrorLog(se);
                se.printStackTrace();
            }
            if(ret != 0){
                posFailedMessageCount++;
                continue;
            }
            else{
                isOpenShop = true;
                try { Thread.sleep(500); } catch (InterruptedException e1) {ErrorLog(e1);}
                break;
            }
        }
        return ret;
    }
        
    /**
     * Closes the shop only when the model flag is on, a shop is open and sales have started.
     */
    public int closeShopIfOpened (){
        if(!isMX925)
            return 0;
        if(isOpenShop == false)
            return 0;
        if(!startOfSales)
            return 0;
        return closeShop();
    }
    /**
     * Clears isOpenShop first, so the flag is off even when the send is skipped or fails.
     */
    public int closeShop (){
        isOpenShop = false;
        if(!isMX925Active)
            return 0;
        if(tr_tra_catalog != 0 || tr_tra_void != 0)
            return -5;
        if(debugStatus > 0) 
           ErrorLog("Posa closeShop komutu gonderiliyor");
        int ret = -1;
        try {
            ret = ykbpos.SendMessage(ykbpos.id.TRIGGER,ykbpos.LoyaltyMessage(ykbpos.shoppingMessage(
                    ykbpos.tag.CLOSESHOP_BCD, null)),true,true);
        }catch (Exception se) {
            ErrorLog(se);
            se.printStackTrace();
        }
        return ret;
    }
    /**
     * Sends a subtotal record carrying only the VAT total and the balance.
     */
    public int itemSubTotal(){
        if(!isMX925)
            return 0;
        if(!isMX925Active)
            return 0;
        if(posFailedMessageCount > 1 || tr_tra_catalog != 0 || tr_tra_void != 0)
            return -5;
        int ret = -1;
        try { 
              long topkdv = 0;
              int rec = 0;
              for (int i = 0; i < vat.length; i++) {
                // Register record 7 / 11+i holds the sales at VAT rate i; rates without a record
                // or with zero sales add nothing.
                if ((rec = reg.find(7, 11 + i)) < 1) {
                    continue;
                }
                Sales sls = reg.sales[rec - 1][0]; 
                if (sls.isZero()) {
                    continue;
                }
                // Takes the share rate/(1000+rate) of each tax-inclusive total, times 10, and
                // rounds it through roundBy before adding.
                topkdv += roundBy(sls.total * vat[i].rate * 10 / (1000 + vat[i].rate),10);
            }
              String vat = editDecNew(topkdv,2,',');
              String total = editDecNew(tra.bal,2,',');
              String itemData = itemProps("","",0,"","",vat,total);
              ret = ykbpos.SendMessage(ykbpos.id.TRIGGER,ykbpos.LoyaltyMessage(ykbpos.shoppingMessage(
                      ykbpos.tag.ADDITEM_BCD, itemData)),true,true);
              // Only an acknowledged send keeps the failure count unchanged; a throw leaves ret at
              // -1 and adds one in the catch.
              posFailedMessageCount = ret == 0 ? posFailedMessageCount:posFailedMessageCount+1;
          } 
          catch (Exception se) { 
              ErrorLog(se); 
              posFailedMessageCount = ret == 0 ? posFailedMessageCount:posFailedMessageCount+1;
              se.printStackTrace(); 
          }
        return ret;
    }
    
    /**
     * Sends a discount record: sign digit 1 for a negative amount, price as the absolute value,
     * total as the transaction amount.
     */
    public int itemDiscount(String discountName,String discountType,long amount){
        if(!isMX925)
            return 0;
        if(!isMX925Active)
            return 0;
        if(posFailedMessageCount > 1 || tr_tra_catalog != 0 || tr_tra_void != 0)
            return -5;
        int ret = -1;
        try {
            int sign = amount < 0 ? 1:0;
            String price = editDecNew(Math.abs(amount),2,',');
            String total = editDecNew(tra.amt,2,',');
            String itemData = itemProps(discountName,discountType,sign,price,"","",total);
            ret = ykbpos.SendMessage(ykbpos.id.TRIGGER,ykbpos.LoyaltyMessage(ykbpos.shoppingMessage(
                    ykbpos.tag.ADDITEM_BCD, itemData)),true,true);
            posFailedMessageCount = ret == 0 ? posFailedMessageCount:posFailedMessageCount+1;
        }
        catch (Exception se) {
            ErrorLog(se);            
            posFailedMessageCount = ret == 0 ? posFailedMessageCount:posFailedMessageCount+1;
            se.printStackTrace(); 
        }
        return ret;
    }
    
    /**
     * Sends one sold item as a loyalty item record, then a separate discount record when discount
     * is not zero. Returns 0 when skipped or acknowledged, -5 when blocked, and -1 on failure.
     */
    public int sellItem(Itemdata item,double discount){
        if(!isMX925)
            return 0;
        if(!isMX925Active)
            return 0;
        if(posFailedMessageCount > 1 || tr_tra_catalog != 0 || tr_tra_void != 0)
            return -5;
        if(debugStatus > 0) 
           ErrorLog("Posa addItem komutu gonderiliyor");
        int ret = -1;
        try {
            int sign = item.amt < 0 ? 1:0;
            String price = editDecNew(Math.abs(item.amt),2,',');
            String total = editDecNew(tra.amt,2,',');
            String statusText = "";
            String text = item.text.trim();
            String qty = "";
            // When both bits are set the second test wins, so "HATA DUZELT" replaces "URUN IPTAL".
            if((item.spf1 & 0x02) > 0)
                statusText = "URUN IPTAL"; 
            if((item.spf1 & 0x01) > 0)
                statusText = "HATA DUZELT"; 
            // Weighed items show the quantity with three decimals plus "KG"; counted items show
            // "<qty>AD" only above one, so "APPLE" times 3 becomes "APPLE X3AD".
            if((item.flag & 0x020) > 0 || item.ptyp.equals("KG"))
                qty = editDecNew(item.dec,3,'.') + "KG";
            else{
                if(item.qty > 1)
                    qty = item.qty +"AD";
            }
            if(qty.length() > 1)
                text = text + " X"+qty;
            String itemData = itemProps(text,statusText,sign,price,"","",total);
            ret = SendMessage(id.TRIGGER,LoyaltyMessage(shoppingMessage(
                    tag.ADDITEM_BCD, itemData)),true,true);
            posFailedMessageCount = ret == 0 ? posFailedMessageCount:posFailedMessageCount+1;
            if(discount != 0)
                itemDiscount("iNDiRiM","",-(long)discount);
        }catch (Exception se) {
            ErrorLog(se);
            posFailedMessageCount = ret == 0 ? posFailedMessageCount:posFailedMessageCount+1;
            se.printStackTrace(); 
        } 
        return ret;
    }
    /**
     * Concatenates the record fields in fixed order: name (32), status text (20), sign digit,
     * price (8), discount price (8), VAT (8) and total (8); each width goes to rightFill with NUL
     * as filler, after names pass through toTurkishForPos.
     */
    public String itemProps(String itemName,String discountName,int priceTag,String price,String discountPrice,String vatPrice,String totalPrice){
        String data = "";
        itemName = toTurkishForPos(itemName);
        discountName = toTurkishForPos(discountName);
        data = rightFill(itemName,32,(char)0)+
               rightFill(discountName,20,(char)0)+
               priceTag+
               rightFill(price,8,(char)0)+
               rightFill(discountPrice,8,(char)0)+
               rightFill(vatPrice,8,(char)0)+
               rightFill(totalPrice,8,(char)0);
        if (debugStatus > 0) ErrorLog("Posa gonderilen urun bilgileri :"+data);
        return data;
    }
    
    /**
     * After PrnIo.reverse_tr_printer, each listed Turkish letter is replaced by the character
     * whose code is that letter's ISO-8859-9 position; other characters are copied unchanged, so
     * the length stays the same.
     */
    public String toTurkishForPos(String text){
        text = PrnIo.reverse_tr_printer(text);
        String newText = text;
        char trChar = 0x20;
        for(int i=0;i<text.length();i++){
            trChar = text.charAt(i);
            if(text.charAt(i) == 'ç')
                trChar = 0xe7;
            else if(text.charAt(i) == 'ü')
                trChar = 0xfc;
            else if(text.charAt(i) == 'ö')
                trChar = 0xf6;
            else if(text.charAt(i) == 'ş')
                trChar = 0xfe;
            else if(text.charAt(i) == 'ğ')
                trChar = 0xf0;
            else if(text.charAt(i) == 'ı')
                trChar = 0xfd;
            else if(text.charAt(i) == 'Ü')
                trChar = 0xdc;
            else if(text.charAt(i) == 'Ç')
                trChar = 0xc7;
            else if(text.charAt(i) == 'İ')
                trChar = 0xdd;
            else if(text.charAt(i) == 'Ö')
                trChar = 0xd6;
            else if(text.charAt(i) == 'Ş')
                trChar = 0xde;
            else if(text.charAt(i) == 'Ğ')
                trChar = 0xd0;
            newText = newText.substring(0, i) + trChar + newText.substring(i + 1);
        }
        return newText;
    }

    /**
     * One-byte TLVs: main type "MGR" as text, the sub-type as one BCD byte, and the optional
     * record text under tag 0x11. Close-shop (0x07) gives 0C 03 4D 47 52 0D 01 07.
     */
    public byte[] shoppingMessage(int MessageID, String data) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(toTLV(tag.MAINTRANSACTIONTYPE_BCD, COMMAND_GROUP.getBytes(), true));
        dos.write(toTLV(tag.SUBTRANSACTIONTYPE_BCD, DecimalToBCD(MessageID, 1), true));
        if(data != null)
            dos.write(toTLV(tag.ADDDATA_BCD, data.getBytes(), true));
        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }
    /**
     * Wraps a shopping message under the two-byte tag 0x79, after trigger text "CC", slip flag 1,
     * main type 8 and a zero amount, so the terminal reads it as a loyalty trigger.
     */
    public byte[] LoyaltyMessage(byte[] data) throws Exception {
        SelectedBankID = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(toTLV(tag.TRIGGERINFO_AN, "CC".getBytes()));
        dos.write(toTLV(tag.SLIP_N, DecimalToBCD(1, 1)));
        dos.write(toTLV(tag.MAINTRANSACTIONTYPE_BCD, DecimalToBCD(0x08, 1)));
        dos.write(toTLV(tag.AMOUNT1_BCD, DecimalToBCD(0, 6)));
        dos.write(toTLV(0x79, data));
        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }
    /**
     * Collects six-digit prefixes, each followed by ';': from the 16 trbc entries whose flag
     * character at index 18 is '1', and from P_REGBIN.DAT lines whose character 38 is '1';
     * all-zero prefixes are skipped. An error stops collecting but keeps what was gathered.
     */
    private byte [] getBins() throws Exception {
        SelectedBankID = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        String szLine = "";
        try {
            for (int i = 0; i < 16; i++) {
                if (trbc[i].tcode != null) {
                    String prf = trbc[i].prf;
                    if (!prf.equals("000000") && trbc[i].msg[18] == '1') {
                        dos.write((prf + ";").getBytes());
                    }
                }
            }
            FileReader fr = new FileReader("P_REGBIN.DAT");
            BufferedReader br = new BufferedReader(fr);
            while ((szLine = br.readLine()) != null) {
                if (!szLine.startsWith("000000") && szLine.charAt(38) == '1') {
                    dos.write((szLine.substring(0, 6) + ";").getBytes());
                }
            }
            br.close();
            fr.close();
        } catch (Exception e) {
            ErrorLog(e);
        }
        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }
    /**
     * Trigger with main and sub type both 5 and no amount tag.
     */
    public byte[] InvoiceTrigger() throws Exception {
        SelectedBankID = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(toTLV(tag.TRIGGERINFO_AN, "CC".getBytes()));
        dos.write(toTLV(tag.SLIP_N, DecimalToBCD(1, 1)));
        dos.write(toTLV(tag.MAINTRANSACTIONTYPE_BCD, DecimalToBCD(0x05, 1)));
        dos.write(toTLV(tag.SUBTRANSACTIONTYPE_BCD, DecimalToBCD(0x05, 1)));
        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }

    /**
     * Bank as two BCD bytes, slip id as one under tag 0x40, and STAN as three: 123 becomes 00 01
     * 23.
     */
    public byte[] RecoverSlip(int BankId, int SlipId, int STAN) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(toTLV(YkbMessageTags.ACQUIRERID_BCD, DecimalToBCD(BankId, 2)));
        dos.write(toTLV(0x40, DecimalToBCD(SlipId, 1)));
        dos.write(toTLV(YkbMessageTags.STAN_BCD, DecimalToBCD(STAN, 3)));
        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }
    
    Vector getBankBackUpList() {
        return m_vecBankBackUp;
    }

    /**
     * Maps an original bank id to the backup id of its first BANKID entry; -1 when none matches.
     */
    public int getBankId(int BankCode) {
        try {
            for (int i = 0; i < m_vecBankId.size(); i++) {
                YkbBankBackUp bank = (YkbBankBackUp) m_vecBankId.elementAt(i);
                if(bank.OriginalBankId == BankCode)
                    return bank.BackUpBankId;
            }
            return -1;
        } catch (Exception e) {
            ErrorLog(e.toString());
        }
        return -1;
    }

    /**
     * Reverse lookup: backup id text, trimmed, to the original id; -1 for no match or non-numeric
     * text.
     */
    public int getBankIdFromAccID(String BankAccID) {
        try {
            for (int i = 0; i < m_vecBankId.size(); i++) {
                YkbBankBackUp bank = (YkbBankBackUp) m_vecBankId.elementAt(i);
                if(bank.BackUpBankId  == Integer.parseInt(BankAccID.trim()))
                       return bank.OriginalBankId;
            }
            return -1;
        } catch (Exception e) {
            ErrorLog(e);
        }
        return -1;
    }
    /**
     * Same lookup as getBankIdFromAccID, returning the bank name; "" when nothing matches.
     */
    public String getBankNameFromAccID(String bankAccID) {
        try {
            for (int i = 0; i < m_vecBankId.size(); i++) {
                YkbBankBackUp bank = (YkbBankBackUp) m_vecBankId.elementAt(i);
                if(bank.BackUpBankId  == Integer.parseInt(bankAccID.trim()))
                       return bank.BankName;
            }
            return "";
        } catch (Exception e) {
            ErrorLog(e);
        }
        return "";
    }
    /**
     * Converts the account id with bkmToMigros, then returns the text after the first four
     * characters of the first BANKPUAN.EFT line whose two-digit bank code and two-digit point code
     * match. Any error returns what was found so far, usually "".
     */
    public String getUsedPointName(String accID,int code){
        String pointName = "";
        try{
            String szLine = "";
            int bankCode = ykbpos.bkmToMigros(Integer.parseInt(accID));
            BufferedReader br = new BufferedReader(new FileReader("BANKPUAN.EFT"));
            while ((szLine = br.readLine()) != null) {
                if(bankCode == Integer.parseInt(szLine.substring(0,2)) && code==Integer.parseInt(szLine.substring(2,4))) {
                    pointName=szLine.substring(4).trim();
                    break;
                }
            }
            br.close();            
        }catch(Exception e){}        
        return pointName;
    }
    int getDefaultBank() {
        return m_defaultBank[CurrentPos];
    }

    /**
     * Backup id to the third id of a BANKID entry; 0 when no entry matches.
     */
    int bkmToMigros(int BkmCode){
        try {
            for (int i = 0; i < m_vecBankId.size(); i++) {
                YkbBankBackUp bank = (YkbBankBackUp) m_vecBankId.elementAt(i);
                if(bank.BackUpBankId == BkmCode){
                    return bank.MigrosBankId;
                }
            }
            return 0;
        } catch (Exception e) {
            ErrorLog(e.toString());
        }
        return 0;
    }
    
    
    /**
     * Seconds for the named timeout of the current slot; -1 for an unknown name. Only PNT, EOD,
     * IST and ASK have defaults (20, 75, 30, 30), and only when the slot's file exists; the rest
     * are 0 unless configured.
     */
    public int getTimeOut(String type){
        if(type.equals("ONY"))
            return m_TimeOutONY[CurrentPos];
        else if(type.equals("IAD"))
            return m_TimeOutIAD[CurrentPos];
        else if(type.equals("ACK"))
            return m_TimeOutACK[CurrentPos];
        else if(type.equals("BIL"))
            return m_TimeOutBIL[CurrentPos];
        else if(type.equals("UYG"))
            return m_TimeOutUYG[CurrentPos];
        else if(type.equals("EOD"))
            return m_TimeOutEOD[CurrentPos];
        else if(type.equals("IST"))
            return m_TimeOutIST[CurrentPos];
        else if(type.equals("ASK"))
            return m_TimeOutASK[CurrentPos];
        else if(type.equals("PNT"))
            return m_TimeOutPNT[CurrentPos];
        
        return -1;
    }
    

    
    /**
     * Sum of the four Brava amounts chosen so far; getPointToUse subtracts it from the balance,
     * and it returns 0 while info is null.
     */
    public long getTotalBravaBonusTender() {
    	try {
    		return info.BravaUsedBonusAmount + info.BravaUsedChequeAmount + info.BravaUsedFirmBonusAmount + info.BravaUsedMilesAndSmilesAmount;
    	} catch (Exception e) {
    		return 0;
    	}
	}

    public long getTotalBravaTenderPoints() {
		return info.BravaUsedFirmBonusAmount;
	}

    public long getTotalBonusTenderPoints() {
            return info.BravaUsedBonusAmount ;
    }
    public long getTotalBravaChequeTender() {
		return info.BravaUsedChequeAmount;
	}
    public long getTotalBravaMilesAndSmiles() {
    	return info.BravaUsedMilesAndSmilesAmount;
    }
    boolean isAvailable() { 
        return isAvailable(false);
    }
    
    /**
     * False on the D10 path; true while end of day is active. Otherwise true when the current
     * tender appears in any slot's POS list; with needSwitch the first slot that lists it is
     * selected.
     */
    boolean isAvailable(boolean needSwitch) { 
            if(D10Pos.configuration.isD10enabled()){
                    return false;
            }
        if (intMEFT__EODActive != 0)
            return true;
        try {
            if (posarray == null) {
                return false;
            }
            for (int i = 0; i < posarray.length; i++) {
                if (posarray[i] == null) {
                    continue;
                }
                for (int j = 0; j < posarray[i].length; j++) {
                    if (posarray[i][j] == itm.tnd) {
                        if (needSwitch) {
                            SwitchPos(i);
                        }
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLog(ex);
            return false;
        }
        return false;
    }

	
 
    // CONVERTERS
    long BCDToDecimal(byte[] bcdArray) {
        String strNumber = "";
        int arrLen = bcdArray.length;
        int nipple = 0;
        for (int i = 0; i < arrLen; i++) {
            nipple = bcdArray[i];
            strNumber += ((nipple >> 4) & 0x0F);
            strNumber += (bcdArray[i] & 0x0F);
        }
        return Long.parseLong(strNumber);
    }

    /**
     * Two lowercase hex digits: 0xAB gives "ab"; ParsePosBankMessage uses the array version to
     * render the version bytes.
     */
    static String byteToHexString(byte b) {
        char[] hexDigit = {
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
        return new String(array);
    }

    static String byteToHexString(byte[] b) {
        String s = "";
        for (int i = 0; i < b.length; i++) {
            s += byteToHexString(b[i]);
        }
        return s;
    }

    static String charToHexString(char c) {
        // Returns hex String representation of char c
        byte hi = (byte) (c >>> 8);
        byte lo = (byte) (c & 0xff);
        return byteToHexString(hi) + byteToHexString(lo);
    }
    /**
     * Appends each character's hex code without padding: "A1" gives "4131", and characters below
     * 0x10 give a single digit.
     */
    public static String asciiToHex(String asciiValue)
        {
          char[] chars = asciiValue.toCharArray();
          StringBuffer hex = new StringBuffer();
          for (int i = 0; i < chars.length; i++) {
            hex.append(Integer.toHexString((int) chars[i]));
          }
          return hex.toString();
        }
    /**
     * Left-fills with zeros to 2*lenBytes digits and packs two digits per byte: (1234, 3) gives
     * 0x00 0x12 0x34; a wider number keeps its low digits, (123456, 2) gives 0x34 0x56. Returns
     * null when the conversion fails.
     */
    static byte[] DecimalToBCD(long Number, int lenBytes) {
        try {
            String strNumber = String.valueOf(Number);
            int strLen = strNumber.length();
            lenBytes *= 2;
            if (strLen < lenBytes) {
                strNumber = leftFill(strNumber, lenBytes, '0');
                strLen = strNumber.length();
            } else if (strLen > lenBytes) {
                return DecimalToBCD(Long.parseLong(strNumber.substring(strLen - lenBytes)), lenBytes / 2);
            }
            int arraylength = strLen / 2;
            byte strBytes[] = strNumber.getBytes();
            byte returnarray[] = new byte[ arraylength];
            for (int i = 0; i < arraylength; i++) {
                returnarray[i] = (byte) (
                        ((strBytes[i * 2] & 0x0f) << 4) |
                                (strBytes[i * 2 + 1] & 0x0f)
                        );
            }
            return returnarray;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same packing as DecimalToBCD, but it takes digit text, so leading zeros survive: ("0012", 3)
     * gives 0x00 0x00 0x12. Longer text keeps its last digits through a numeric conversion.
     */
    static byte[] StringToBCD(String text, int lenBytes) {
        try {
            int strLen = text.length();
            lenBytes *= 2;
            if (strLen < lenBytes) {
                text = leftFill(text, lenBytes, '0');
                strLen = text.length();
            } else if (strLen > lenBytes) {
                return DecimalToBCD(Long.parseLong(text.substring(strLen - lenBytes)), lenBytes / 2);
            }
            int arraylength = strLen / 2;
            byte strBytes[] = text.getBytes();
            byte returnarray[] = new byte[ arraylength];
            for (int i = 0; i < arraylength; i++) {
                returnarray[i] = (byte) (
                        ((strBytes[i * 2] & 0x0f) << 4) |
                                (strBytes[i * 2 + 1] & 0x0f)
                        );
            }
            return returnarray;
        } catch (Exception e) {
            return null;
        }
    }




    /**
     * Opens the ports through Init, then waits for messages with 1, 20, 1 and 40 second limits and
     * decodes the last one as an authorization reply; exceptions are printed.
     */
    public void main(String[] args) {
        Init(0);
        try {
            ReceiveMessage();
            ReceiveMessage(20);
            YkbAuthInfo info = new YkbAuthInfo();
            info.AcquirerID = 103;
            info.Amount1 = 5000;
            info.Amount2 = 0;
            info.Currency = 2377;
            info.CurrencyDecimal = 2;
            info.MainOpType = 1;
            info.NumberOfInstallments = 2;
            info.SubOpTime = 4;

            ReceiveMessage();
            ReceiveMessage(40);
            ParseAuthMessage(ReturnData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // tlv helpers
    public byte[] toTLV(int messageTag, int dataLength, byte[] data, boolean advancedLength, boolean complex, boolean singlebyteId) throws Exception {
    	// Passes data.length onward, so the dataLength argument has no effect in this overload.
    	return toTLV(messageTag,data.length, data,advancedLength,complex,singlebyteId,false);
    }
    
    /**
     * Builds one TLV. The tag word keeps the low 12 bits, with bit 15 for complex and bit 14 for
     * advancedLength. With singlebyteId, tag and length are one byte each and the length is
     * binary: 20 becomes 0x14, not 0x20. Otherwise the length is BCD, one byte up to 99 and two in
     * the extended forms below.
     */
    public byte[] toTLV(int messageTag, int dataLength, byte[] data, boolean advancedLength, boolean complex, boolean singlebyteId,boolean longLenght) throws Exception {
        int messageLen = dataLength + 3;
        messageTag &= 0x0fff;
        if (complex == true) {
            messageTag = messageTag | (int) 0x8000;
        }
        if (advancedLength == true) {
            messageTag = messageTag | (int) 0x4000;
        }
        dataLength = dataLength & 0x0FFF;
        if (!longLenght) {
        	// Without longLenght, lengths up to 239 take one BCD byte and larger ones two bytes.
        	if (dataLength > 239) {
                dataLength = dataLength | (int) 0xffff;
                messageLen++;
            } else {
                dataLength = dataLength & 0x00ff;
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        if (singlebyteId) {
            dos.writeByte((byte) messageTag);
        } else {
            dos.writeShort((short) messageTag);
        }
        if (singlebyteId) {
            dos.writeByte((byte) dataLength);
        } else {
			// With longLenght, lengths from 100 up use the two-byte form with an F high nibble
			// that the parsers read: 150 becomes 0x01 0x50, then 0xF1 0x50, and a parser keeps the
			// low nibble and the next byte and gets 150 back.
			if (dataLength > 239 || ((longLenght && (dataLength > 99 ? true : false)))) {
                byte[] b = null;
            	b = DecimalToBCD(dataLength, 2);
                
                if(longLenght)
                	b[0] = (byte)(b[0] | (byte)0xF0);
                
                dos.write(b);
            } else {
                dos.write(DecimalToBCD(dataLength, 1));
            }  
        }
        dos.write(data);
        byte returnData[] = baos.toByteArray();
        dos.close();
        baos.close();
        return returnData;
    }

    public byte[] toTLV(int messageTag, byte[] data) throws Exception {
        return toTLV(messageTag, data.length, data, false, false, false);
    }

    public byte[] toTLV(int messageTag, byte[] data, boolean singlebyteId) throws Exception {
        return toTLV(messageTag, data.length, data, false, false, singlebyteId);
    }

    // Constructor DeConstructor
    int Close() {
		// Closes the port of every slot whose property is set; slot 0 reads ORTAK_POS, and
		// m_dev.name is overwritten along the way.
		for (int i = 0; i < POS_COUNT; i++) {
            m_dev.name = PosList[i] == "YKBPOS" ? System.getProperty("ORTAK_POS") : System.getProperty(PosList[i]);
            if (m_dev.name != null) {
                m_portList[i].close();
            }
        }

        return 0;
    }

    /**
     * Reads the terminal's bank applications into posBankInfo (on the D10 path, through
     * D10PosOperations) and logs each application's version; errors are logged only.
     */
    void getPosBankInfo() {
        try {
            if(D10Pos.configuration.isD10enabled()){
                D10PosOperations.d10PosOperations.getApplicationInfo();
            }
            else{
                byte[] arr = ykbpos.GetPosBankInfo();
                posBankInfo = ykbpos.ParsePosBankMessage(arr);
            }
            for (int i = 0; i < posBankInfo.ApplicationVersion.length; i++) {
                String log = "" + (i + 1) + ". Bankaya Ait Pos Versiyon Bilgileri : " + posBankInfo.ApplicationVersion[i];
                ErrorLog(log);
                POSLog(log);
            }
        } catch (Exception ex) {
            ErrorLog("Get YkbPosBankInfo : " + ex.toString());
        }
    }
    /**
     * Version 0 or below stops the listening loop; 0x43 or higher enables ECRProtocolVersion; an
     * exception disables it.
     */
    void getProtokolVersion() {
        try {
            int protocolVersion = GetProtocolVersionRequest();
            if(protocolVersion<=0) 
                isD8Enabled = false;
            if(protocolVersion>=0x43) 
                ECRProtocolVersion = true;
        } catch (Exception ex) {
            System.out.println("Hata : "+ex.toString());
            ECRProtocolVersion = false;
        }
        POSLog("protokol end");}

    /**
     * For each slot that has a port: sends its default bank mapped through getBankId; if the bank
     * list contains acquirer 9998 and crypticMigrosBinInfo is set, sends that text as a trigger
     * without waiting for ACK; waits up to 5 s; then always sends EOT.
     */
    void setDefaults() {
        for (int i = 0; i < m_iPosCount; i++) {
            try {
                SwitchPos(i);
                if (m_port == null)
                    continue;
                try {
                    SendMessage(id.DEFAULTBANKINFO, DefaultBankInfo(getBankId(getDefaultBank())));
                    for (int k = 0; k < posBankInfo.ApplicationCount; k++) {
                        if (posBankInfo.AcquirerID[k] == 9998 && crypticMigrosBinInfo != "") {
                            ErrorLog("Trigger Mesaji Gonderiliyor :  id.TRIGGER,Struc.crypticMigrosBinInfo.getBytes(),false)");
                            SendMessage(id.TRIGGER, crypticMigrosBinInfo.getBytes(), false);
                            break;
                        }
                    }
                    ReceiveMessage(5);
                } catch (Exception me) {
                    ErrorLog(me);
                }
                SendAck(0x04);
            } catch (Exception e) {
                ErrorLog(e);
            }
        }
	}

    /**
     * Loads parameters, opens one port per slot whose property is set (none in emulation), starts
     * the listening thread and selects the money terminal. An open error is logged and leaves the
     * remaining slots unopened. Returns 0 in every case.
     */
    int Init(int spec) {
    	posarray = new int[POS_COUNT][];
        int ret = SetParameters(0);
        if (ret != 0) { 
            Struc.ErrorLog("YKB PARAMETERS MISSING");
            return 0;
        }
        try {
            m_dev = new Device("ORTAK_POS");
            if (!emulation) {
                for (int i = 0; i < POS_COUNT; i++) {
                    m_dev.name = PosList[i] == "YKBPOS" ? System.getProperty("ORTAK_POS") : System.getProperty(PosList[i]);
                    if (m_dev.name != null) {
                        m_portList[i] = m_dev.open(m_baudRate, m_dataBits, m_stopBits, m_parity);
                    }
                }
            }
        } catch (Exception oe) {
            ErrorLog("[YKBPOS]:Open Error:" + oe.toString());
            ErrorLog(oe);
        }
        try {
            tick.start();
            SwitchPos(-1);
        } catch (Exception pe) {
            ErrorLog(pe);
        }
        ErrorLog("[YKBPOS]:INIT COMPLETED");
        return 0;
	}
    
    /**
     * Closes only the current port; -1 when that fails, for example while no port is selected.
     */
    int Close(int spec) {
        try {
            m_port.close();
            return 0;
        } catch (Exception oe) {
            return -1;
        }
    }

    private void SerialError(boolean abort) {
    }

	protected String read(int TimeOut,int len) throws Exception {
		return read(TimeOut, len, false);
	}
    /**
     * Waits until at least len bytes are available, polling every 20 ms, and reads them as
     * ISO-8859-1 so each byte maps to one character and back unchanged. It throws "Interrupted"
     * once MTEngine reports PhoneProcessDone, and "Read TimeOut" after TimeOut seconds; with
     * getLRC the last byte is stored in messageLRC.
     */
    protected String read(int TimeOut,int len,boolean getLRC) throws Exception {
        byte[] n = new byte[2];
    	int BufferLength = 256;
    	byte [] buffer = new byte[BufferLength];
        String answer = new String("");
        InputStream in = m_port.getInputStream();
        byte buf = 0;
        int readBytes=0;
        Timer t = new Timer();
        t.reset();
		
        while (t.elapsed() < TimeOut * 1000) {
            if (in.available() >= len) {
               buffer = new byte[len];
               readBytes = in.read(buffer,0,len);
               byte [] ansbuf = new byte[readBytes];
               System.arraycopy(buffer,0,ansbuf,0,readBytes);
               if (getLRC) {
            	   messageLRC = ansbuf[ansbuf.length-1];
               }
               answer += new String(ansbuf, "ISO-8859-1");
               return answer;
            }
            if (MTEngine != null && MTEngine.PhoneProcessDone) {
            	throw new IOException("Interrupted");
            }
            Thread.sleep(20);
        }
        throw new IOException("Read TimeOut");

    }

    /**
     * Returns the first byte that arrives, or -1 when none comes within two seconds after an
     * initial 250 ms pause. Behind the multiplexer it waits for seven bytes instead and returns
     * the one after the prefix and the four length characters. With no port it returns 0, and in
     * emulation it returns 0x06. The wait is a busy loop without sleeps.
     */
    int ReceiveAck(int TimeOut) throws Exception {
        if (m_port == null) {
            return 0;
        }
	if (mmulti_port) {
            TimeOut++;
        }
        if (emulation) {
            return 0x06;
        }
        InputStream in = m_port.getInputStream();
        int readByte = 0;
        if(TimeOut == 0){
            TimeOut = getTimeOut("ACK");
        }
        Thread.sleep(250);
        Timer t = new Timer();
        t.reset();
        byte [] n=null;
        if (mmulti_port) {
            n = new byte[7];
        } else {
            n = new byte[1];
        }
        while (true) {
            if(t.elapsed() >= 2000){
                Struc.ErrorLog("POS'tan ACK GELMEDI");
            	return -1;
            }
             
            if (in.available() >= n.length) {
                    break;
            }
        }
        in.read(n);
        ErrorLog("[YKBPOS]Received:" + leftFill(Integer.toHexString(n[n.length - 1]), 2, '0'));		
        return n[n.length - 1];
    }
    
    public int ReceiveMessage() {
        return ReceiveMessage(1);
    }

    /**
     * Reads one frame into ReturnData and returns 0, or -1 for a prefix mismatch, an interrupted
     * read or another error, -2 for EOT before STX, -5 for an LRC mismatch (ReturnData already
     * set) and -10 for a timeout. Each read restarts its own timer, so the whole receive can last
     * longer than TimeOut.
     */
    public int ReceiveMessage(int TimeOut) {
    	String POSData = "";
        if (m_port == null) {
            return 0;
        }
        if (mmulti_port) {
            TimeOut++;
        }
        if (emulation) {
            return 0;
        }
        int length = 0;
        String answer = "";
        ReturnData = null;
        byte[] ansBytes = new byte[1];
        try {
        	ErrorLog("Timeout : " + TimeOut);
            Thread.sleep(100);
            
            // Multiplexer frames start with the two prefix characters and a four-character length,
            // which is read and dropped.
            if (mmulti_port) {
                String temp = read(TimeOut, 2);
                if (!temp.equals(prefix)) {
                    ErrorLog("[YKBPOS-RM] Port coklayici prefix gelmedi, yerine " + temp + " geldi");
                    POSLog("[YKBPOS-RM] Port coklayici prefix gelmedi, yerine " + temp + " geldi");
                    return -1;
                }
                read(TimeOut, 4); //gelen mesajin uzunlugunu cekiyoruz
            }
            // Bytes before STX are skipped; an EOT among them ends the receive with -2.
            while (ansBytes[0] != 0x02) {
                answer = read(TimeOut, 1);
                ansBytes = answer.getBytes("ISO-8859-1");
                for (int k = 0; k < ansBytes.length; k++) {
                	POSData += leftFill(Integer.toHexString(ansBytes[k]), 2, '0') + " ";
                }
                if (ansBytes[0] == 0x04) {
                    ErrorLog("EOT REceived");
                    POSLog("EOT REceived");
                    return -2;
                }
            }
            // The "TR" bytes and the length bytes are folded into the LRC but are not kept.
            answer = read(TimeOut, 2);
            ansBytes = answer.getBytes("ISO-8859-1");
            for (int k = 0; k < ansBytes.length; k++) {
            	POSData += leftFill(Integer.toHexString(ansBytes[k]), 2, '0') + " ";
            }
            int LRC = CalculateLRC(ansBytes,0);

            answer = read(TimeOut, 2);
            ansBytes = answer.getBytes("ISO-8859-1");

            for (int k = 0; k < ansBytes.length; k++) {
            	POSData += leftFill(Integer.toHexString(ansBytes[k]), 2, '0') + " ";
            }            
            LRC = CalculateLRC(ansBytes,LRC);
            
            length = (int) BCDToDecimal(ansBytes);
            // The length counts the whole frame; minus STX, "TR" and the two length bytes, what
            // remains is id, data, ETX and LRC. For 02 54 52 00 08 54 03 59 that is 8 - 5 = 3
            // bytes, 54 03 59.
            length -= 5;
            answer = read(TimeOut, length,true);
            
            byte[] receive = answer.getBytes("ISO-8859-1"); 
           
            for (int k = 0; k < receive.length; k++) {
            	POSData += leftFill(Integer.toHexString(receive[k]), 2, '0') + " ";
            }
            
            String log = "[YKBPOS] [RES] [0x" + Integer.toHexString( (int)receive[0] & 0xFF).toUpperCase() + "] : " + POSData.toUpperCase();
            POSLog(log);
            ErrorLog(log);
            
			int MessageLRC = SignedToUnsigned(messageLRC);
            
            // The LRC byte is removed, so ReturnData ends with the ETX; in the example above
            // ReturnData is 54 03, and the computed LRC 0x59 matches the received one.
            answer = answer.substring(0,answer.length() - 1); // remove lrc
            
            LRC = CalculateLRC(answer.getBytes("ISO-8859-1"),LRC);
            
            ErrorLog("Hesaplanan LRC : " + String.valueOf(LRC) + " , POS'tan gelen LRC : " + String.valueOf(MessageLRC));
            POSLog("Hesaplanan LRC : " + String.valueOf(LRC) + " , POS'tan gelen LRC : " + String.valueOf(MessageLRC));
            ReturnData = answer.getBytes("ISO-8859-1"); 
            if (LRC != MessageLRC) {
            	ErrorLog("<- LRC ERROR ->");
            	POSLog("<- LRC ERROR ->");
                throw new IOException("LRC ERROR");
            }
        } catch (Exception e) {
        	// Read errors are told apart by their message text, which read and this method set
        	// themselves.
        	if (e.getMessage().equals("Interrupted")) {
        		ErrorLog("Pos Dinleme Islemi Kesildi...");
        		return -1;
        	} else {
        		ErrorLog(e);
        		POSLog(e);
        		if (e.getMessage().equals("LRC ERROR")) 
	            	return -5;
	            else if (e.getMessage().equals("Read TimeOut")) 
	            	return -10;
	            else
        			return -1;
        	}
        }
        return 0;
    }

    /**
     * Loads serial defaults, bank codes from BANKCODE.EFT and the per-terminal settings from
     * "<entry>.EFT" for slots 1 and up; slot 0 never has a file. Lines are "KEY:value", and keys
     * are tested with startsWith in the order listed, so the first matching prefix wins. Returns 0
     * in every case.
     */
    protected int SetParameters(int spec) {
    	Struc.ErrorLog("[YKBPOS] +Set Parameters");
        m_parity = 0;
        m_dataBits = 8;
        m_stopBits = 1;
        m_comPort = 2;
        m_baudRate = 19200;

        String BankCodeFile = "BANKCODE.EFT";
        int off = 0;
        File aFile = new File(BankCodeFile);
        if (!aFile.exists()) {
            Struc.ErrorLog("BANKCODE.EFT yok");
        } else {
            try {
                RandomAccessFile rf = new RandomAccessFile("BANKCODE.EFT", "r");
                byte[] whole_file = new byte[(int) rf.length()];
                rf.read(whole_file);
                rf.close();
                String wholefile = new String(whole_file);
                int index = 0, i1 = 0;
                // Each code is the two characters in front of the first occurrence of the name; a
                // name at the very start of the file makes substring throw and stops reading the
                // later codes.
                if ((index = wholefile.indexOf("AKBANK")) != -1) {
                    AKBANK_CODE = Integer.parseInt(wholefile.substring(index - 2, index));
                }
                if ((index = wholefile.indexOf("ISBANKASI")) != -1) {
                    ISBANKASI_CODE = Integer.parseInt(wholefile.substring(index - 2, index));
                }
                if ((index = wholefile.indexOf("YKB")) != -1) {
                    YKB_CODE = Integer.parseInt(wholefile.substring(index - 2, index));
                }
            } catch (Exception ex) {
                Struc.ErrorLog("[YkbPos.SetParameters] " + ex.toString());
            }
        }
        String ParamFile = "YKBPOS.EFT";
        m_iPosCount = POS_COUNT;
        // Starts at 1, so slot 0 keeps zero timeouts and default bank except for the four defaults
        // set while slot 1's file is read.
        for (int iCount = 1; iCount < POS_COUNT; iCount++) {
        	int off1 = 0;
            ParamFile = PosList[iCount] + ".EFT";
            File bFile = new File(ParamFile);
            if (!bFile.exists())
            	continue;
            Vector bankListUnusablePointsWithSale = new Vector();
            try {
	            BufferedReader br = new BufferedReader(new FileReader(ParamFile));
	            String Line = "",key;
	            int i1 = 0;
                String str = "";
                // Defaults are written for slots 0 and 1 whenever a terminal file exists, before
                // the file's own TIMEOUT lines can override them for this slot.
                m_TimeOutPNT[1] = m_TimeOutPNT[0] = 20;
                m_TimeOutEOD[1] = m_TimeOutEOD[0] = 75;
                m_TimeOutIST[1] = m_TimeOutIST[0] = 30;
                m_TimeOutASK[1] = m_TimeOutASK[0] = 30;
	            while ((Line = br.readLine()) != null) {
	                off1 = Line.indexOf(":");
	                if (off1 < 0) {
	                    continue;
	                }
	                key = Line.substring(0,off1);
	
	                // POS lines collect tender codes, joined by '~' and turned into posarray for
	                // this slot after the file is read; isAvailable matches tenders against them.
	                if (key.startsWith("POS")) {
	                	Struc.ErrorLog("[YKBPOS]::Set Parameters came up with EFT line");
	                    str += Line.substring(off1+1) + "~";
	                    continue;
	                }
	                else if(key.startsWith("DONTSENTTRIGGER"))
	                    dontSendTrigger = true;
	                else if(key.startsWith("DEFAULTBANK"))
	                	m_defaultBank[iCount] = Integer.parseInt(Line.substring(off1+1));
	                else if (key.startsWith("TIMEOUTUYG"))
	                    m_TimeOutUYG[iCount] = Integer.parseInt(Line.substring(off1+1));
	                else if (key.startsWith("TIMEOUTBIL"))
	                    m_TimeOutBIL[iCount] = Integer.parseInt(Line.substring(off1+1));
	                else if (key.startsWith("TIMEOUTEOD"))
	                    m_TimeOutEOD[iCount] = Integer.parseInt(Line.substring(off1+1));
	                else if (key.startsWith("TIMEOUTONY"))
	                    m_TimeOutONY[iCount] = Integer.parseInt(Line.substring(off1+1));
	                else if (key.startsWith("TIMEOUTIAD"))
	                    m_TimeOutIAD[iCount] = Integer.parseInt(Line.substring(off1+1));
	                else if (key.startsWith("TIMEOUTACK"))
	                    m_TimeOutACK[iCount] = Integer.parseInt(Line.substring(off1+1));
	                else if (key.startsWith("TIMEOUTPNT"))
	                    m_TimeOutPNT[iCount] = Integer.parseInt(Line.substring(off1+1));
	                else if (key.startsWith("TIMEOUTIST"))
	                    m_TimeOutIST[iCount] = Integer.parseInt(Line.substring(off1+1));
	                else if (key.startsWith("TIMEOUTASK"))
	                    m_TimeOutASK[iCount] = Integer.parseInt(Line.substring(off1+1));
	                else if (key.startsWith("BANKERROR")) {
	                    // Expects two digits of original id, then the backup id as the rest of the
	                    // line; a malformed line is logged and skipped.
	                    int Backup[] = new int[2];
	                    try {
	                        Backup[0] = Integer.parseInt(Line.substring(off1+1,off1+3));
	                        Backup[1] = Integer.parseInt(Line.substring(off1+3));
	                    } catch (Exception ne) {
	                        ErrorLog("[YKBPOS]" + ParamFile + " DOSYASINDA YANLIS TANIMLAMA:" + Line);
	                        continue;
	                    }
	                    YkbBankBackUp back = new YkbBankBackUp();
	                    back.OriginalBankId = Backup[0];
	                    back.BackUpBankId = Backup[1];
	                    m_vecBankBackUp.addElement(back);
	                }
					else if (key.startsWith("MONEYPOS")) {
						moneyPos = iCount;
					}
	                else if (key.startsWith("BANKID")) {
	                    // Expects three two-digit ids followed by the bank name, e.g.
	                    // "BANKID:124603BANK NAME" gives 12, 46 and 3 with name "BANK NAME".
	                    int Backup[] = new int[3];
	                    String BankName = "";
	                    try {
	                        Backup[0] = Integer.parseInt(Line.substring(off1+1,off1+3));
	                        Backup[1] = Integer.parseInt(Line.substring(off1+3,off1+5));
	                        Backup[2] = Integer.parseInt(Line.substring(off1+5,off1+7));
	                        BankName = Line.substring(off1+7);
	                    } catch (Exception ne) {
	                        ErrorLog("[YKBPOS]" + ParamFile + " DOSYASINDA YANLIS TANIMLAMA:" + Line);
	                        continue;
	                    }
	                    YkbBankBackUp back = new YkbBankBackUp();
	                    back.OriginalBankId = Backup[0];
	                    back.BackUpBankId = Backup[1];
	                    back.MigrosBankId = Backup[2];
	                    back.BankName = BankName;
	                    m_vecBankId.addElement(back);
	                }else if(key.equals("TIMEOUTMN01")){
                            try{
                                int value = Integer.parseInt(Line.substring(off1+1).trim());
                                if(value > 0)
                                    TimeoutMN01 = value;
                            }catch (Exception e) {
                                ErrorLog("TIMEOUTMN01 Parametresindeki Deger Hatali ! "+Line);
                                ErrorLog(e);
                            }
                        }else if(key.startsWith("TDEFAULTBANK")) {
						if (D10Pos.configuration.isD10enabled()) {
							try {
								D10DefaultBank.contactlessBankEftCode = getBankId(Integer.parseInt(Line.substring(off1 + 1)));
							} catch (Exception e) {
								ErrorLog("TDEFAULTBANK Parametresindeki Deger Hatali ! " + Line);
								ErrorLog(e);
							}
						}
                    }else if(key.startsWith("TIMEOUTAPI")) {
						if (D10Pos.configuration.isD10enabled()) {
							try {
								d10Pos.apiRunWaitTime = Integer.parseInt(Line.substring(off1 + 1));
							} catch (Exception e) {
								ErrorLog("TIMEOUTAPI Parametresindeki Deger Hatali ! " + Line);
								ErrorLog(e);
							}
						}
	                }else if (D10Pos.configuration.isD10enabled() && key.startsWith("BANKPOINTUSAGE")) {
                            ErrorLog("Tanim : BANKPOINTUSAGE, Satir : "+Line);
	                	String response[] = MigEFT.Split(Line,":",false);
	                	for (int j=1; j<response.length; j++) {
	                            // eger ayni borcta kredili odeme ve puan desteklenmiyor ise
	                            try {
	                                    int temp = Integer.parseInt(response[j].trim());
	                                    if (temp > 0)
	                                            bankListUnusablePointsWithSale.add(""+temp);
	                            } catch (Exception e) {}
	                    }
	                }                    
	            }                
	            br.close();
	            // The EX file adds further BANKID entries with a wider backup id.
	            GetBankList(PosList[iCount] + "EX.EFT");
	            Struc.ErrorLog("[YKBPOS]:: Set Parameters begin tokenizing eft lines");
	            System.out.println(str);
	            if (str.length()>0) {
	                StringTokenizer stoken = new StringTokenizer(str,"~");
	                posarray[iCount] = new int[stoken.countTokens()];
	                i1 = 0;
	                while (stoken.hasMoreElements()) {
	                    posarray[iCount][i1++] = Integer.parseInt(stoken.nextToken());
	                }
	            }
            }catch (Exception e) {Struc.ErrorLog(e);}
            //-------------------------------------------------------------------------------------------------- MN01
            ErrorLog("Telefon No Musteri Satisi Isleminde POS'tan Gelecek Veri "+TimeoutMN01+" Saniye Boyunca Dinlenecektir...");
            for (int j = 0;j<bankListUnusablePointsWithSale.size();j++){
                try {
                    int bankID = Integer.parseInt( (String)bankListUnusablePointsWithSale.elementAt(j));
                    String accID = leftFill(getBankId(bankID)+"",4,'0');
                    d10Pos.messagges.fields.setBankListUnusablePointsWithSale(accID);
                } catch (Exception e) {}
            }
            ErrorLog("Ayni Islemde Puan ve Kredili Odemeyi Desteklemeyen Banka Listesi : "+d10Pos.messagges.fields.getBankListUnusablePointsWithSale());
            //--------------------------------------------------------------------------------------------------
            if(D10Pos.configuration.isD10enabled()){
                    D10PosOperations.d10PosOperations.ReadReturnParameterFile();
                    d10Pos.pointParametersForIDC.getPointTags();
            }

            Struc.ErrorLog("[YKBPOS] -Set Parameters");
		}
	
        return 0;
    }

    /**
     * Adds BANKID entries from an EX file, whose layout differs from the main file: two-digit
     * original id, four-digit backup id, two-digit third id, then the name, e.g. "12004603BANK
     * NAME". Returns -1 when the file is missing or reading fails, 0 otherwise.
     */
    protected int GetBankList(String ParamFile) {
        File aFile = new File(ParamFile);
        if (!aFile.exists()) {
            return -1;
        }
        try {
            BufferedReader br = new BufferedReader(new FileReader(ParamFile));
            String Line = "";
            int off = 0;
            while ((Line = br.readLine()) != null) {
                off = Line.indexOf(":");
                if (off < 0) {
                    continue;
                }
                if (Line.substring(0,off).startsWith("BANKID")) {
                    int Backup[] = new int[3];
                    String BankName = "";
                    try {
                        Backup[0] = Integer.parseInt(Line.substring(off+1,off+3));
                        Backup[1] = Integer.parseInt(Line.substring(off+3,off+7));
                        Backup[2] = Integer.parseInt(Line.substring(off+7,off+9));
                        BankName = Line.substring(off+9);
                    } catch (Exception ne) {
                        ErrorLog("[YKBPOS]" + ParamFile + " DOSYASINDA YANLIS TANIMLAMA:" + Line);
                        continue;
                    }
                    YkbBankBackUp back = new YkbBankBackUp();
                    back.OriginalBankId = Backup[0];
                    back.BackUpBankId = Backup[1];
                    back.MigrosBankId = Backup[2];
                    back.BankName = BankName;
                    m_vecBankId.addElement(back);
                }
            }
            br.close();
        } catch (Exception e) {
            ErrorLog(e);
            return -1;
        }
        return 0; 
    }
    /**
     * Asks the card reader for its UID with 0x94 and requires a 0x95 reply within the IST timeout;
     * returns ReturnData without its last byte, the ETX, so ParseIstCardUID can check the id byte.
     */
    public byte[] GETIstCardUID() throws Exception {
		SendMessage(0x94,null);	

		if(ReceiveMessage(getTimeOut("IST")) < 0) {
			throw new Exception( "BAGLANTI HATASI");
		}
		SendAck(6);	

		if ((ReturnData[0] & 0xFF)  != (0x95 )) {
			throw new Exception( "MESAJ HATASI");
		}
		
		int len = ReturnData.length-1;

		byte[] myData = new byte[len];
		System.arraycopy(ReturnData,0,myData,0,ReturnData.length-1 );
		return myData;
	}
    /**
     * Returns the data of tag 0x5c, or null when the tag does not appear.
     */
    byte[] ParseIstCardUID(byte[] message) throws Exception {

    	if (emulation) {
            message = new byte[]{(byte) 0x68, (byte) 0x00, (byte) 0x05, (byte) 0x16, (byte) 0x35, (byte) 0x34, (byte) 0x30, (byte) 0x30, (byte) 0x36, (byte) 0x31, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x35, (byte) 0x33, (byte) 0x36, (byte) 0x39, (byte) 0x40, (byte) 0x28, (byte) 0x06, (byte) 0x02, (byte) 0x02, (byte) 0x00, (byte) 0x67, (byte) 0x00, (byte) 0x64};
        }
    	
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        byte[] FieldData = null;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        if ((dis.readByte() & 0xFF) != (0x95 )) {
            throw new IOException("[YKBPOS]:Invalid Message ID ( APP )");
        }
        while (condition) {
            FieldTag = 0;
             FieldData= null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
               return FieldData;
            }
            tagAttribute = FieldTag >> 12;
            DataLength = dis.readByte();
            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
               
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
          
            dis.read(FieldData);
            switch (FieldTag) {
            	case YkbMessageTags.ISTCARDUID_BCD: //Slot2 IST uid 
            		return FieldData;
            }
        }
        return FieldData;
    }
    
    /**
     * Passes a command to the card reader under tag 0x5a with long lengths, so data above 99 bytes
     * uses the two-byte F-nibble form; requires a 0x97 reply and returns it without the ETX.
     */
    public byte[] sendCommand2IstCard(byte[] message) throws Exception {

		SendMessage(0x96,toTLV( 0x5a , message.length, message, false, false, false,true));	

		if(ReceiveMessage(getTimeOut("IST")) < 0) {
			throw new Exception( "BAGLANTI HATASI");
		}
		SendAck(6);	

		if ((ReturnData[0] & 0xFF)  != (0x97 )) {
			throw new Exception( "MESAJ HATASI");
		}
		
		int len = ReturnData.length-1;

		byte[] myData = new byte[len];
		System.arraycopy(ReturnData,0,myData,0,ReturnData.length-1 );
		return myData;
	}
    /**
     * Returns the data of tag 0x5b from a 0x97 reply, or null when it is absent.
     */
    byte[] parseCommand2IstCard(byte[] message) throws Exception {

    	if (emulation) {
            message = new byte[]{(byte) 0x68, (byte) 0x00, (byte) 0x05, (byte) 0x16, (byte) 0x35, (byte) 0x34, (byte) 0x30, (byte) 0x30, (byte) 0x36, (byte) 0x31, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x2a, (byte) 0x35, (byte) 0x33, (byte) 0x36, (byte) 0x39, (byte) 0x40, (byte) 0x28, (byte) 0x06, (byte) 0x02, (byte) 0x02, (byte) 0x00, (byte) 0x67, (byte) 0x00, (byte) 0x64};
        }
    	
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        byte[] FieldData = null;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        if ((dis.readByte() &0xFF) != 0x97) {
            throw new IOException("[YKBPOS]:Invalid Message ID ( APP )");
        }
        while (condition) {
            FieldTag = 0;
             FieldData= null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
               return null;
            }
            tagAttribute = FieldTag >> 12;
            DataLength = dis.readByte();
            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
               
                DataLength = (int) BCDToDecimal(new byte[]{(byte) (DataLength & 0x0F), dis.readByte()});
            } else {
                DataLength = (int) BCDToDecimal(new byte[]{(byte) DataLength});
            }
            FieldData = new byte[DataLength];
          
            dis.read(FieldData);
            switch (FieldTag) {
            	case YkbMessageTags.ISTCARDDATARECEIVE_BCD:  // Slot 2 command execute , result byte array
            		return FieldData;
            }
        }
        return null;
    }
    
    /**
     * Sends 0x87 with tag 0x83 holding the single byte 0x41 and waits 15 s for a 0x88 reply, then
     * sends ACK and EOT. The version is ReturnData[4], the first data byte after id, tag word and
     * length. Any failure returns -1.
     */
    public int GetProtocolVersionRequest() throws Exception {
    	int returnVal=-1;
    	try {
    		byte[] myData = new byte[1];
    		myData[0] = (byte) 0x41;

    		SwitchPos(-1);		
			if (m_port == null)
				return 0; // no terminal: no version read, as Send/Receive answer 0 without a port
			SendMessage(0x87,toTLV( 0x83 , myData));	

			if(ReceiveMessage(15) < 0) {
				throw new Exception( "BAGLANTI HATASI");
			}
            if (isMX925Active) {
                ParseProtokolMessage(ReturnData);
                if(posModel.equals(""))
				ErrorLog("Pos Model bilgisi alinamadi ");
                else
				ErrorLog("Pos Model : " + posModel);
            }
				
			SendAck(6);	
			int receiveVal =ReturnData[0] & 0xFF;
			if (receiveVal  != (0x88)) {
				throw new Exception( "MESAJ HATASI");
			}
			
			
			SendAck(4);
            returnVal =	ReturnData[4] & 0xFF;
			ErrorLog("POS Protokol Versiyon : " + Integer.toHexString(returnVal));		
    		return returnVal;
    	}catch (Exception ex) {
				ErrorLog("Error POS Protokol Versiyon : " + ex.toString());		
            	return -1;
        }
    }
    
    /**
     * Reads tag 0x83 as the digits of each byte's unpadded hex text concatenated and parsed in
     * base 16, and tag 0x97 as the model name decoded with oem; an exact model match turns isMX925
     * on.
     */
    void ParseProtokolMessage(byte[] message) throws Exception {
        if (!isMX925Active)
            return;
        int FieldTag = 0;
        int tagAttribute = 0;
        int DataLength = 0;
        boolean condition = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream dis = new DataInputStream(bais);
        dis.readByte();
        while (condition) {
            FieldTag = 0;
            byte[] FieldData = null;
            try {
                FieldTag = dis.readShort();
            } catch (Exception e2) {
                return;
            }
            tagAttribute = FieldTag >> 12;
            DataLength = dis.readByte();
            if (DataLength == 0) {
                continue;
            }
            if ((DataLength & 0xf0) == 0xf0) {
                DataLength = (int) BCDToDecimal(new byte[]
                            { (byte)
                ( DataLength & 0x0F), dis.readByte()});
            } else { DataLength = (int) BCDToDecimal(new byte[]
                { (byte) DataLength});
            }FieldData = new byte[DataLength];
            dis.read(FieldData);
            switch (FieldTag) {
                case 0x83:
                    try {
                        String hex = "";
                        for (int k = 0; k<FieldData.length; k++)
                            hex += Integer.toHexString(0xFF & (FieldData[k]));
                        protocolVersion=Integer.parseInt(hex, 16);

                    } catch (Exception e) {
                        ErrorLog(e);
                    }
                    break;
                case 0x97:
                    byte[] tmp = new byte[FieldData.length];
                    for (int k = 0; k<FieldData.length; k++) {
                        
                        tmp[k] = FieldData[k];
                    }
                    posModel=new String(tmp,oem);
                    if(posModel.equals("MX925"))
                        isMX925=true;
                    break;
            }
        }
    }
    
    /**
     * Sends 0x58 with the compile date as four BCD bytes under tag 0x63 and requires a 0x59 reply
     * within 15 s, then sends ACK and EOT. Returns ReturnData minus its last two bytes.
     */
    public byte[] GetPosBankInfo() throws Exception {
    	SwitchPos(-1);
		SendMessage(0x58,toTLV( 0x63 , DecimalToBCD(lg_compile_date,4)));	

		if(ReceiveMessage(15) < 0) {
			throw new Exception( "BAGLANTI HATASI");
		}
		SendAck(6);	

		if (ReturnData[0] != 0x59) {
			throw new Exception( "MESAJ HATASI");
		}
		
		SendAck(4);

		int len = ReturnData.length-2;

		byte[] myData = new byte[len];
		System.arraycopy(ReturnData,0,myData,0,ReturnData.length-2 );
		return myData;
	}

	/**
	 * Reads the fixed-layout bank reply: function code, header, block length (low 12 bits),
	 * connection type, five 15-byte address texts and a BCD application count, then per
	 * application acquirer (2 BCD), merchant (15), terminal (8), company code (1 BCD), host (15),
	 * port (5), batch (3 BCD) and version (4 bytes as hex). A failing application is logged and
	 * the loop goes on; a failing header returns an object with count 0.
	 */
	YkbPosBankInfo ParsePosBankMessage(byte[] message) throws Exception {

        try
        {
	            	
            ByteArrayInputStream bais = new ByteArrayInputStream(message);
            DataInputStream	 dis = new DataInputStream(bais);

            byte FunctionCode = dis.readByte();
            int Header = dis.readShort();
            int BlockLenght = dis.readShort();
            BlockLenght &= 0xFFF;
		   
            int ConnectionType = dis.readByte();
		   
            // The buffer is reused for all five texts; each new String copies the bytes, so
            // earlier values are not overwritten.
            byte[] FieldData = new byte[15];
            dis.read(FieldData);
            String SelfIP = new String(FieldData); 
            dis.read(FieldData);
            String SubnetMask = new String(FieldData); 
            dis.read(FieldData);
            String Gateway = new String(FieldData); 
            dis.read(FieldData);
            String Dns1 = new String(FieldData); 
            dis.read(FieldData);
            String Dns2 = new String(FieldData); 
		   
            FieldData = new byte[1];
            dis.read(FieldData);
            int ApplicationCount = (int)BCDToDecimal(FieldData);
            System.out.println("Application Count : " +Integer.toString(ApplicationCount));

            YkbPosBankInfo PosBankInfo = new YkbPosBankInfo(ApplicationCount);
            PosBankInfo.BlokLenght =BlockLenght; 
            PosBankInfo.ConnectionType =ConnectionType; 
            PosBankInfo.SelfIP =SelfIP; 
            PosBankInfo.SubnetMask =SubnetMask; 
            PosBankInfo.Gateway =Gateway; 
            PosBankInfo.Dns1 =Dns1; 
            PosBankInfo.Dns2 =Dns2; 
            PosBankInfo.ApplicationCount =ApplicationCount; 
	      			
	      			
            int count=0;
            for(int i=0;i< ApplicationCount;i++){
                try{

                FieldData = new byte[2];
                dis.read(FieldData);
                PosBankInfo.AcquirerID[i]= (int)BCDToDecimal(FieldData);    
	      
                FieldData = new byte[15];
                dis.read(FieldData);
                PosBankInfo.MerchantID[i]= new String(FieldData);    
	   			  
                FieldData = new byte[8];
                dis.read(FieldData);
                PosBankInfo.TerminalID[i]= new String(FieldData);
	   			  
                FieldData = new byte[1];
                dis.read(FieldData);
                PosBankInfo.CompanyCodeField[i]= (int)BCDToDecimal(FieldData); 
									
                FieldData = new byte[15];
                dis.read(FieldData);
                PosBankInfo.Host1IPInfo[i]= new String(FieldData);
	   			  
                FieldData = new byte[5];
                dis.read(FieldData);
                PosBankInfo.Port1Info[i]= new String(FieldData);
	  
                FieldData = new byte[3];
                dis.read(FieldData);                                 
                int BNo = (int)BCDToDecimal(FieldData);                                			  
                PosBankInfo.BatchNo[i]=(int) BCDToDecimal(FieldData);
               
               
                FieldData = new byte[4];
                dis.read(FieldData);

                PosBankInfo.ApplicationVersion[i]=byteToHexString(FieldData); 

        		}catch (Exception ex) {
        			ErrorLog("ParsePosBankMessage : " + ex.toString());	
        		}
            }
					
	      			
            return PosBankInfo;
        }catch (Exception ex)
        {
            ErrorLog("ParsePosBankMessage : " + ex.toString());		
            YkbPosBankInfo PosBankInfo = new YkbPosBankInfo(0);
            return PosBankInfo;
        }
    }
    /**
     * Returns "0" for data under 32 bytes, for tracks without one of the two fixed prefixes, or on
     * error. Otherwise it returns the reordered field when stickerNumberRequest is set, or the
     * card number from the MN04 reply. "-1" means the exchange failed and "-2" that the number was
     * shorter than 16.
     */
    public String ParseStickerCardTrack2(byte[] Data) {

        String cardNo = "0";
        try{
        String data = new String(Data);
        ErrorLog("ParseStickerCardTrack2 Data : " + righteditTxt(data, 6) + "**********");
		String sifre = "";		
		byte[] paswordField = new byte[24];
                ErrorLog("Data.length : " + Data.length);
        if (Data.length < 32)
        	return cardNo;

        	// Bytes 24 to 31 form the eight-character field used below.
        	System.arraycopy(Data,24,paswordField,0,8);			//sifre konumuna gidiyoruz
        	String St2 = new String(Data);
        	ErrorLog("Kard St  : " + righteditTxt(St2, 6) + "**********");
		
        	if(St2.startsWith("6002080101010101=2312201") || St2.startsWith("6002080101010101D2312201"))//bankadan gelen kart mi kontrol 
			{
            	String password = new String(paswordField);		
        		// Reverses the order of the four two-character pairs: "ABCDEFGH" becomes
        		// "GHEFCDAB".
        		String pwd = password.substring(6,8) + password.substring(4,6) 	+ password.substring(2,4) + password.substring(0,2);
        		String tag = "MN04";
        		String lcsData = tag + "~" + pwd + "~";
        		ErrorLog("[REQ] ["+tag+"] : " + tag + "~********~");
                        
                    if (stickerNumberRequest) {
                        CustomerSaleWithStickerCard = true;
                        ErrorLog("[YKBPOS] stickerNumberRequest: ********");
                        return pwd;
                    } else {
                        tcpio.init(' ').push(lcsData);

        		if (tcpio.SendReceive() >= 0) {
            		String temp = "";	
            		cardNo=tcpio.pb;
            		ErrorLog("[RES] ["+tag+"] : " + tcpio.pb);

            		// The card number is the second '~'-separated field of the reply; with 16 or
            		// more characters it is accepted, and a non-empty info message is shown unless
            		// a card change is in progress.
            		String[] array = MigEFT.Split(cardNo,'~');
            		cardNo = array[1];
            		    if(cardNo.length()>=16)
                        {
                            String msg  = GdCusto.fillInfoOfMNXXResponse(tcpio.pb, true);
                           if(!processCardChangeFlag&&!msg.equals(""))
                               GdPos.Popup_Display(msg);
                        }
            		else
            		{
            		ErrorLog("MN04 mesajinda kartno alani 16'dan küçük geldi");
            		return "-2";
            		}
        		}
                        else {
                            ErrorLog("can not connect");
                            return "-1";
                        }
                    }
        	}
        }catch(Exception ex) {
        	ErrorLog("Error ParseStickerCardTrack2 : " + ex.toString());
        }
        	
        return cardNo;
    }
    /**
     * Same exchange as GetPosBankInfo, but the reply bytes from index 1 up to the second-to-last,
     * which drops the id and the ETX, go to POSINFO.TXT. setLength cuts off any leftover from a
     * longer earlier file.
     */
    public void SavePosInfo() throws Exception {
    	SwitchPos(-1);
		SendMessage(0x58,toTLV( 0x63 , DecimalToBCD(lg_compile_date,4)));	

		if(ReceiveMessage(15) < 0) {
			throw new Exception( "BAGLANTI HATASI");
		}
		SendAck(6);	

		if (ReturnData[0] != 0x59) {
			throw new Exception( "MESAJ HATASI");
		}
		
		SendAck(4);
		
		RandomAccessFile sw = new RandomAccessFile("POSINFO.TXT", "rw");					
        sw.write(ReturnData,1,ReturnData.length-2);
        sw.setLength(ReturnData.length-2);
        sw.close();
	}
    /**
     * Sends up to 512 bytes of POSINFO.TXT back as the body of 0x56 and requires a 0x57 reply
     * within 75 s, then ACK and EOT. An empty file makes read return -1, and the array allocation
     * then throws.
     */
    public void LoadPosInfo() throws Exception {
    	SwitchPos(-1);
    	 
			
			RandomAccessFile sw = new RandomAccessFile("POSINFO.TXT", "r");					
			int size = 0;
			
	        byte[] Data = new byte[512];	
			
	        size = sw.read(Data);
	        byte[] tmp = new byte[size];
	        System.arraycopy(Data,0,tmp,0,size);
	        
	        SendMessage(0x56,tmp);
			
	
			if(ReceiveMessage(75) < 0) {
				throw new Exception( "BAGLANTI HATASI");
			}
			if (ReturnData[0] != 0x57) {
				throw new Exception( "MESAJ HATASI");
			}
			
			SendAck(6);
			SendAck(4);
			sw.close();
			
			return;		
	}
    
    
    /**
     * Checks the first six digits: anything from 482489 to 482491, or 479661, is accepted, so
     * 482490 passes while 482488 does not. Shorter or non-numeric input logs and returns false.
     */
    public boolean isBravaBin(String number) {
    	try {
    		int BinNumber = Integer.parseInt(number.substring(0,6));
    		if (BinNumber > 482488 && BinNumber < 482492) {
    			return true;
    		} else if (BinNumber == 479661){
    			return true;
    		} else return false;
    	} catch(Exception ex) {
    		ErrorLog(ex);
    		return false;
    	}
    }

    /**
     * Listening loop of the tick thread. It polls every 200 ms while isD8Enabled is true and
     * returns once it is cleared. An exception sets block and restarts the loop.
     */
    public void run() {
        ErrorLog("[YKBPOS] THREAD RUNNING");
        while (true) {
            try {
                while (isD8Enabled) {
                    // With listening on and bytes waiting, reads a card message within 30 s; a
                    // failed read turns listening off.
                    if (!block) {
                        if (m_port == null) {
                            ErrorLog("[YKBPOS] PORT NULL , NOT LISTENINING");
                            block = true;
                            continue;
                        }
                        InputStream in = m_port.getInputStream();
                        if (in.available() > 0) {
                            int ret = ReceiveMessage(30);
                            if (ret < 0) {
                                ErrorLog("[YKBPOS] NOT RECEIVED");
                                block = true;
                                continue;
                            }
                            // A StopListening that arrives during the read sets block, and the
                            // message is then dropped.
                            if (!block) {
                                String num = "";
                                YkbCardInfo info = new YkbCardInfo();
                                // In open-shop mode the card number must be exactly 20 characters,
                                // of which the first 16 are used; info stays an empty object, so
                                // BravaCode is 0 and EOT follows.
                                if(isOpenShop){
                                    ErrorLog("Card number after recieved open shop command");
                                    String cardNumber = ParseCardNoMessage(ReturnData);
                                    if (cardNumber.length() != 20){
                                        ErrorLog("[YKBPOS] Card No from POS : " + righteditTxt(cardNumber, 6) + "**********");
                                        ErrorLog("Wrong card number recieved");
                                        block = true;
                                        continue;
                                    }else {
                                        num = cardNumber.substring(0, 16);
                                    }
                                }else{
                                    info = ParseCardMessage(ReturnData);
                                    num = info.CardNumber.trim();
                                }
                                if (info.CardNumber != null)
                                    ErrorLog("[YKBPOS] Card No from POS : " + righteditTxt(info.CardNumber, 6) + "**********");
                                // Sixteen zeros come from a failed sticker-card lookup; listening
                                // stops without posting anything.
                                if (num.equals("0000000000000000")) {
                                    ErrorLog("[YKBPOS] Card No from POS : " + righteditTxt(cardinfo.CardNumber, 6) + "**********");
                                    block = true;
                                    continue;
                                }
                                ErrorLog("[YKBPOS] Card No from TRACK : " + righteditTxt(num, 6) + "**********");
                                SetPreviousCardNumber = false;
                                gui.postAction("MSR1" + num);
                                // Non-Brava cards end the session with EOT after posting; a Brava
                                // card keeps it open for the point exchange that follows.
                                if (info.BravaCode == 0) {
                                	tra.BravaCardCode = 0;
                                	ykbpos.SendAck(4);
                                }
                            }
                        }
                    } else {
                        // Phone mode works while block is set: a null parse result ends it, "-1"
                        // posts an empty number, and getTelno stays set after a post, so later
                        // replies are handled too.
                        if (getTelno) {

                            if (m_port == null) {
                                getTelno = false;
                                continue;
                            }
                            InputStream in = m_port.getInputStream();
                            if (in.available() > 0) {
                                int ret = ReceiveMessage(15);
                                if (ret < 0) {
                                    continue;
                                }
                                String telno = ParseTelNoMessage(ReturnData);
                                if (telno == null) {
                                    getTelno = false;
                                    continue;
                                }
                                if (telno.equals("-1")) {
                                    telno = "";
                                }
                                SetPreviousCardNumber = false;
                                gui.postAction("MSR1" + telno);
                            }
                        }
                    }
                    Thread.sleep(200);
                }
                return;
            } catch (Exception e) {
                ErrorLog(e);
                block = true;
            }
        }
    }
}
