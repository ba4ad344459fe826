/*
 * Drives a fiscal printer over a serial port. Each public command fills a request object or byte
 * array and sends it through one of the sendPacket mode wrappers. It then reads the reply into the
 * shared receivedPacket with readPort and passes a non-zero status to error(), which mostly throws
 * OKCException. Sending frames the payload as STX, length, command, data, CRC and ETX inside a GMP
 * message, and on the GMP3 path the reply is read only after an ACK. All calls share static state
 * such as readTimeout, documentType and the queued lines in blockMessage. While a receipt is open,
 * acknowledged packets are journaled to ~FP.TRA for replay.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import purejavacomm.SerialPort;
import java.io.IOException;
import java.net.InetAddress;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.nio.ByteBuffer;
import java.util.Vector;
import javax.swing.JFrame;
import java.util.Calendar;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.io.EOFException;

abstract class FiscalPrinter extends Util
{
	/**
	 * Snapshot of the last command written by sendPacketGMP3: its code, its payload, and the
	 * message and field types it went out with. dataLossAction reads command to decide whether a
	 * lost reply is fatal. readPortGMP3 and readEFTMessageGMP3 reset triedCount at the start of
	 * each read.
	 */
	class CommandInfo 
	{
		int command = -1;        
		byte[] data=null;
		OKCUtils.GMPCommands.MessageTypeCommand mtc = null;
		OKCUtils.GMPCommands.FieldTypeCommand ftc = null;

		int triedCount = 0;
		
		void resetCount(){
			triedCount = 0;
		}
	}
	
	/**
	 * Number of packets journaled to tranFile. Both send paths add one per journaled packet,
	 * error() takes one off when it rewinds over the last record, and InitTranFile sets it back to
	 * zero.
	 */
	static int countTranFileProcess = 0;
	/**
	 * Failed reply attempts within one readPortGMP3 call. It is zeroed at the start of each read
	 * and is not reset between loop passes, so once an unreadable message has been counted, the
	 * rest of that read goes straight to status 5.
	 */
	static int commandSendHowManyTimes = 0;
	
	/**
	 * Set by waitRead when the wanted bytes never arrive. readPacket returns null while it is set,
	 * readPortGMP3 then calls dataLossAction, and both send routines clear it after writing.
	 */
	static boolean dataLossException = false;
	/**
	 * Returns false at once while startApp is set. Otherwise it acts only when lastException
	 * carries the ERR_ASR_TIMEOUT id: it prints a console banner, blocks until a line is read from
	 * standard input and returns true. Any exception, including one from dereferencing a null
	 * lastException, is logged and gives false.
	 */
	static boolean commandContinue() {
	    boolean isCommandContinue = false;
	    
	    if (startApp) {
	        return false;
	    }
	    
        try {
            // On a printer timeout, wait for the operator to confirm before continuing
            if (lastException.Id.equals("ERR_ASR_TIMEOUT")) {


                LogManager.logHeader();
                Struc.ErrorLogWithColoredConsole("             PRINTER iLE BAGLANTI SAGLANAMADI              ");
                Struc.ErrorLogWithColoredConsole("          PRINTER BAGLANTILARINI KONTROL EDINIZ.           ");
                Struc.ErrorLogWithColoredConsole("BAGLANTIDA PROBLEM OLMADIGINDA VEYA PROBLEM GIDERILDIGINDE,");
                Struc.ErrorLogWithColoredConsole("  PRINTER MUSTERI GOSTERGESINDE \"KASA HAZIR\" YAZIYOR ISE,  ");
                Struc.ErrorLogWithColoredConsole("          DEVAM ETMEK ICIN GIRIS TUSUNA BASINIZ            ");
                LogManager.logFooter();

                BufferedReader br;
                br = new BufferedReader(new InputStreamReader(System.in));
                // Blocks here until the operator presses Enter; the text typed is discarded.
                br.readLine();

                isCommandContinue = true;

            }
        } catch (Exception e) {
            LogManager.ErrorLog(e);
        }
        return isCommandContinue;
	}


	/**
	 * While true, commandContinue never prompts and returns false.
	 */
	static boolean startApp = false;


	static byte[] bmpData = new byte[2048];


	/**
	 * Print option codes for receipt lines. The message methods use the same values in decimal: 45
	 * (0x2D) for normal, 62 (0x3E) after a '>' prefix and 165 (0xA5) after an 'Ñ' prefix.
	 */
	public static final byte PRT_EMPHASIZED = (byte) 0xA5;             /* Emphasized */
	public static final byte PRT_DOUBLEWIDE = (byte) 0x3E;             /* Double Wide */
	public static final byte PRT_CONDENSED = (byte) 0x3C;             /* Condensed */
	public static final byte PRT_NORMAL = (byte) 0x2D;             /* Normal */
	public static final byte BOLD = (byte) 0x3F;             /* bold */

	/**
	 * BeginFiscalReceipt passes packetConstants + 2, which is 9, as the reply size. A framed
	 * packet is 7 bytes plus its data: STX, two length bytes, the command byte, two CRC bytes and
	 * ETX.
	 */
	public static final int packetConstants = 7;
	public static final byte PRT_NORMAL_OPTION = 0;

	/**
	 * Shared device handle opened by connect or by the String constructor; every write goes
	 * through dev.write with serialPort.
	 */
	public static Device dev;
	static SerialPort serialPort;

    /**
     * Lets deleteOldZFiles sweep the report directory only once per instance.
     */
    boolean deleteFilesOnlyOneTime = true;

	/**
	 * Mirrors the secondCopy argument of the last BeginFiscalReceipt call.
	 */
	public static boolean isSecondCopyActive = false;

	/**
	 * Receive scratch buffer. The read paths replace it with fresh 1024-byte arrays and then with
	 * the value returned by each response field check, so its length afterwards follows the reply.
	 */
	public byte[] buffer = new byte[1024];
	/**
	 * Reply of the most recent readPort call. Every command overwrites it and error() logs its
	 * status, so a method must take what it needs from it before issuing another command.
	 */
	public DataPacket receivedPacket = null;
    /**
     * Second reference to a sale, void, discount or tender reply. CheckTransactionDiscrepancy
     * performs its own read, which replaces receivedPacket, so those methods copy this back before
     * reporting the original error code.
     */
    public DataPacket tempReceivedPacket = null;
	/**
	 * Serial streams taken from serialPort by connect or by the String constructor; the read paths
	 * refresh in before each read.
	 */
	private static OutputStream out;
	protected static InputStream in;
	/**
	 * Kind of the open document. setReceiptType stores -1 to -7 for receipts,
	 * BeginNonFiscalReceipt stores -1, and setSlipType stores 1 to 3 for slips. A negative value
	 * enables journaling to tranFile and the rewind in error(). A positive value makes the
	 * queued-line code ask the printer how many lines remain.
	 */
	public static int documentType = -1;
	/**
	 * BeginFiscalReceipt sets this to 0 while its begin command is sent. sendPacketGMP3 journals
	 * only when it is -1, so that packet stays out of the replay file; the value is -1 again
	 * afterwards.
	 */
	public static int commandMode = -1;
	private String sPortName;

	/**
	 * Replay journal ~FP.TRA. Each record is a 4-byte length written by writeInt, followed by the
	 * encrypted packet exactly as it was sent.
	 */
	private RandomAccessFile tranFile;

	/**
	 * Resume state for RecallAllCommands. After a replayed command fails, isFirstCall is false and
	 * tempCount holds how many records had already gone through. The next call skips that many
	 * records and starts again at the failed one.
	 */
	private static boolean isFirstCall = true;
	private static long tempCur;
	private static byte[] tempCmd;
	private static int tempLen;
	private static int tempCount;
	/**
	 * Zero-filled reference array. A response field check that returns an array equal to it marks
	 * the reply as an internal error (packet status 8).
	 */
	private static final byte[] NULL_ARRAY = new byte[2048];

	/**
	 * Length of the last journaled packet. error() seeks back this many bytes plus 4 for the
	 * length prefix to drop that record.
	 */
	private int LastCommandLength = 0;

	/**
	 * Milliseconds a read waits for a reply. It is static and shared, so methods that need longer
	 * save it, set their own value and put it back after the read.
	 */
	public static int readTimeout = 12000;
	public static final int SHORT_TIMEOUT = 20000;
	public static final int LONG_TIMEOUT = 60000;


	/**
	 * Register-side totals, stored by the setters as absolute values. CheckTransactionDiscrepancy
	 * compares one of them with the balance the printer reports.
	 */
	private static long TransactionAmount = 0;
	private static long TransactionBalance = 0;

	/**
	 * Error that controlLastException checks before most sends. When it maps to a slip error, the
	 * slip sensor decides whether it is thrown again or cleared.
	 */
	public static ErrorInfo lastException = null;

	/**
	 * True once the byte read after a write is 0x06. Without it, readPortGMP3 refuses to read and
	 * returns packet status 2.
	 */
	protected static boolean isAckReceived = false;

	/**
	 * Command codes. Only the low byte of each value is placed in the frame, as byte 3 after STX
	 * and the two length bytes.
	 */
	private static int CMD_BEGINFISCALRECEIPT = 0x10,
	CMD_BEGINFISCALDOCUMENT = 0x11,
	CMD_SELLITEM = 0x20,
	CMD_VOIDITEM = 0x21,
	CMD_ITEMDISCOUNT = 0x22,
	CMD_TOTALDISCOUNT = 0x23,
	CMD_VOIDITEMDISCOUNT = 0x24,
	CMD_VOIDTOTALDISCOUNT = 0x25,
	CMD_SUBTOTAL = 0x26,
	CMD_VOIDTRANSACTION = 0x27,
	CMD_PRINTMESSAGE = 0x30,
	CMD_PRINTBLOCKMESSAGE = 0x31,
	CMD_TENDER = 0x40,  
	CMD_ENDFISCALRECEIPT = 0x50,
	CMD_ENDFISCALDOCUMENT = 0x51,
	CMD_GETINFO = 0xA5,
	CMD_ZREPORT = 0x60,
	CMD_XREPORT = 0x61,
	CMD_MONTHLYREPORT = 0x69,
	CMD_MHREPORT = 0x62,
	CMD_MHRECEIPTREPORT = 0x63,
	CMD_EJREPORT = 0x64,
	CMD_DIAGNOSTIC_REPORT = 0x66,
	CMD_BEGINNONFISCAL = 0x70,
	CMD_ENDNONFISCAL = 0x72,
	CMD_PRINTNORMAL = 0x71,
	CMD_GETVATDISTRIBUTIONBYDEPARTMENT = 0x28,
	CMD_DISPLAYCUSTOMERMESSAGE = 0xC4,
	CMD_SETRECEIPTLIMIT = 0xC5,
	CMD_READUSERCERTIFICATE = 0xBF,
	CMD_SETVAT  = 0xA0,
	CMD_SETFOODVAT  = 0xC8,
	CMD_GETVAT         = 0xA1,
	CMD_SETVATTABLE         = 0xB8,
	CMD_GETVATTABLE         = 0xB9,
	CMD_SETDEPARTMENTINFO = 0xBA,
	CMD_GETDEPARTMENTINFO = 0xBB,
	CMD_SETHEADER  = 0xA2,
	CMD_SETFOOTER         = 0xBD,
	CMD_GETHEADER = 0xA6,
	CMD_OPENCASHDRAWER    = 0xA3,
	CMD_CHECKDRAWER       = 0xA4,
	CMD_RECOVER = 0x50,
	
	CMD_RECOVER_SABOTAGE = 0x93,
	CMD_WAIT_MATCHING_REQUEST_FOR_REGISTER = 0x94,
	CMD_WAIT_MATCHING_REQUEST_FOR_EFTPOS = 0x95,
	
	CMD_GET_PRINTER_STATUS = 0xA7,
	CMD_GET_TIME = 0xA9,
	CMD_APP_VERSION = 0xA8,
	
	CMD_GET_RECEIPT_DOCUMENT_REPORT = 0x6A,
	
	CMD_SET_MERCHANT_INVOICE_INFO = 0x1E,
	CMD_BEGIN_RECEIPT_INVOICE = 0x1F,
	
	CMD_GET_PAYMENT_REMAINING = 0xE2,
	

	CMD_TSM_DIAGNOSTIC = 0xCA,

	CMD_EJ_COPY = 0x65,
	CMD_EKU_DUMP = 0xDB,
	CMD_SERVICE_MODE_REQUEST = 0x90,
	CMD_SERVICE_MODE_VERIFICATION = 0x91,
	CMD_SERVICE_MODE_FISCAL_INIT = 0x80,
	CMD_SERVICE_MODE_SET_OKC_INFO = 0x81,
	CMD_SERVICE_MODE_RESET_PARAMS = 0x87,
	CMD_SERVICE_MODE_GET_OKC_INFO = 0x97,
	CMD_SERVICE_MODE_NEW_FISCAL_MEMORY = 0x82,
	CMD_SERVICE_MODE_NEW_FISCAL_BOARD = 0x84,
	CMD_SERVICE_MODE_CHANGE_PIN = 0x85,
	CMD_SERVICE_MODE_REGISTER_OKC_OVER_GMP = 0x88,
	CMD_SERVICE_MODE_LOAD_SECURE_IC_CERTIFICATES = 0x8C,
	CMD_SERVICE_MODE_SET_TIME = 0x76,
	CMD_SECURE_MODE_SET_TIME = 0x78,
	CMD_SERVICE_MODE_CHECK_RESTORE_HEALTH = 0x86,
    CMD_SERVICE_MODE_EXIT = 0x92,
	CMD_SERVICE_MODE_SECURITY_INFO = 0x8A,
	CMD_SERVICE_MODE_SET_FISCAL_UNIT_IP = 0x8B,
	CMD_SERVICE_MODE_SWITCH_TO_FISCAL_MODE = 0x9B,
    CMD_SERVICE_MODE_SET_CONN_PARAM = 0x98,
    CMD_SERVICE_MODE_GET_CONN_PARAM = 0x99,
	CMD_SERVICE_MODE_PRINT_LOG_REPORT = 0x9A,
	CMD_SERVICE_MODE_GET_LOGS = 0xAD,
    CMD_SERVICE_MODE_EKU_START = 0x9E,
    CMD_SERVICE_MODE_EKU_FINISH = 0x9F,
    CMD_SERVICE_MODE_RECOVER_INTEGRITY = 0x55,
    CMD_SERVICE_MODE_CHECK_INTEGRITY = 0x56,
    
    CMD_LOGIN = 0xB0,
    CMD_LOGOUT = 0xB1,
    CMD_ADD_USER = 0xB3,
    CMD_DELETE_USER = 0xB4,
    CMD_CHANGE_USER_PASS = 0xB2,
    CMD_SAVE_LOGO = 0xC1,
    CMD_LIST_USERS = 0xC2,
    CMD_CASHIER_PASS_CHANGED  = 0xC3,
    CMD_OKC_APP_UPDATE = 0x9D,
    CMD_FISCAL_PARAM_UPDATE = 0x75,
    CMD_READ_ZasXML = 0xBE,
    CMD_RESET_USER = 0xD6,
    CMD_SMART_SOFTWARE_UPDATE = 0xAE,

    CMD_EFTEOD = 0x46,
    CMD_EFTTOTAL = 0x47,
    CMD_EFTVOIDTENDER = 0x48,
    CMD_EFTSECONDCOPY = 0x49,
    
    CMD_EFTBANKLIST = 0xE0,
    CMD_EFTINFO = 0xE1,
    CMD_EFTLOYALITYINFO = 0x96,
    
    CMD_BEGIN_PICKUP_LOAN = 0x41,
    CMD_ADD_PICKUP_LOAN_AMOUNT = 0x43,
    CMD_VOID_PICKUP_LOAN = 0x44,
    CMD_END_PICKUP_LOAN = 0x45,
    
    CMD_EFT_PERMISSION = 0x4F,
    
	CMD_PRINT_LAST_COPY = 0x77,
	
	CMD_REBOOT = 0xC6;
	
	static final int filePartLenght = 1720;
	
	/**
	 * Instance accessors for the static BSMV value, which BeginFiscalReceipt copies into the BSMV
	 * field of every receipt start request.
	 */
	public long getBSMV() {
		return BSMV;
	}
	public void setBSMV(long bSMV) {
		BSMV = bSMV;
	}
	/*	Z report format versions		*/
	public class ZVersion {
		/**
		 * parseZ_XML sets Z.VERSION to these same numbers: 2 when the report has Field nodes and 1
		 * otherwise.
		 */
		static final int VERSION_OLD = 1;
		static final int VERSION_NEW = 2;
	}

	public static long BSMV=0;



	/**
	 * Wraps each framed packet into a GMP message before it is written (getGmpMessage), and builds
	 * the TLV data for softwareUpdate.
	 */
	public OKCRequest okcRequest = OKCRequest.getSingletonObject();
	
	/*	Pos exit codes		*/
	static class POSExitState {
		/**
		 * Process exit codes passed to System.exit by this class. BeginFiscalReceipt also passes
		 * PORT_IN_USE (1) to error() after a failed send, where other methods pass the literal 1.
		 */
		static final int NO_ERROR = 0;
		static final int PORT_IN_USE = 1;
		static final int MENU_OPERATIONS = 20;
		static final int MENU_OPERATIONS_SUCCESS = 27;
		static final int MENU_OPERATIONS_FAIL = 28;
		static final int COMPARE_METHODS = 30;
		static final int ERRORS_XML = 31;
		
		static final int ASR_DEFAULT = 10;
		static final int VAT_MISSMATCH_ERROR = 11;
		static final int ASR_OPERATIONS_ERROR = 13;
		
		static final int S_REG_ERROR = 15;
		
		static final int MODE_ERROR = 16;

		static final int TECH_REQUIRED_ERROR = 17;
	}
	
	/*	Command send state		*/
	static class CommandState {
		/**
		 * Negative results of the begin commands. BeginFiscalReceipt returns WRONG_STATE_ERROR
		 * after ErrorWrongState, and BeginFiscalDocument and BeginNonFiscalReceipt return the same
		 * numbers as literals.
		 */
		static final int SEND_STATE_ERROR = -1;
		static final int WRONG_STATE_ERROR = -2;
		static final int NEED_SOD_ERROR = -3;
	}
	
	/**
	 * Message of the last type-3 error, set by error(). The readPort paths throw it as a new
	 * OKCException before using the next reply, then clear it. Any other error code passed to
	 * error() also clears it.
	 */
	protected static String TechErrMesg = "";
	
	/**
	 * sendPacketGMP3 also hands this object to Util.fiscalPrinter, so the registered printer sees
	 * the same last-command record.
	 */
	public CommandInfo lastCommand = new CommandInfo();
	
	/**
	 * Single-byte ACK and NAK values. sendACK and sendNAK write the same bytes as literals, and
	 * the send loops compare against 6 and 21.
	 */
	protected final static byte ACK = 0x06;
	protected final static byte NAK = 0x15;
	
	static class Status {
		/**
		 * Packet status 5 is what the read paths return when no reply arrives in time or the reply
		 * could not be read. The sale, void, discount and tender methods test for 5 directly
		 * before checking totals.
		 */
		static final int MISSING_DATA = 5;
	}
	
	static class OKCException extends Exception {
		/**
		 * Set only by CheckTransactionDiscrepancy, when register and printer totals cannot be
		 * reconciled, to ask the caller to cancel the receipt.
		 */
		public boolean AbortTransactionNeeded = false;
		public OKCException() {
			super();
		}

		public OKCException(String message) {
			super(message);
		}
	}
	
	/**
	 * Loads Errors.Xml into FiscalErrorCode.ErrorList, keyed by each entry's Id. The whole file is
	 * joined into one string before parsing, so line breaks are dropped. The first entry that
	 * fails to parse makes it return false; earlier entries stay registered and setSlipErrorToList
	 * is skipped.
	 */
	protected  boolean SetErrorsFromXML() {
		String _currentXML = "";
		XMLNODE[] nodeObjects = null;
		String FILENAME = "Errors.Xml";
		try {
			if(new File("Errors.Xml").exists())
			{
				String _cLine = "";
				BufferedReader br = new BufferedReader(new FileReader("Errors.Xml"));
				while ((_cLine = br.readLine()) != null){
					_currentXML += _cLine;
				}
				br.close();
				nodeObjects = XMLParser.parse(_currentXML, ErrorInfo.class, "ErrorInfo", "Error");

				for(int i = 0; i < nodeObjects.length; i++) {
					ErrorInfo ei = (ErrorInfo) nodeObjects[i];
					if(!ei.isParsedCorrectly())
					{
						return false;
					}
					FiscalErrorCode.ErrorList.put(ei.Id, ei);
				}
				// Runs only after every entry has been registered.
				FiscalErrorCode.setSlipErrorToList();
				return true;
			}
			else
			{
				LogManager.logBlock("Errors.Xml dosyas\u0131 bulunamad\u0131!\nGd90 alt\u0131nda Errors.Xml dosyas\u0131n\u0131n varl\u0131g\u0131ndan emin olup tekrar deneyin!");
				// A missing file ends the process with ERRORS_XML (31); the return below is not
				// reached.
				System.exit(POSExitState.ERRORS_XML);
				return true;
			}

		}
		catch (Exception e) {
			LogManager.ErrorLog(e);
			return false;
		}
	}

	/**
	 * Logs the store, register and transaction numbers from Struc.ctl. Both begin methods call it
	 * only after the printer accepted the document.
	 */
	public void LogDocumentInfo()
	{
		LogManager.ErrorLog("Belge Baslatiliyor...");
		LogManager.ErrorLog("Magaza No : " + Struc.ctl.sto_nbr +" - Kasa No : " + Struc.ctl.reg_nbr + " - Transaction No : " + Struc.ctl.tran);

	}

	public void LogBeginFiscalDocument(char Type, String sData, boolean printReceiptHeader, int FeedLines, int EjectLines, String slipSerialNumber, String slipCustomerNumber)
	{
		LogManager.ErrorLog("   - Diger Bilgiler -   ");
		LogManager.ErrorLog("Type    : " + Type);
		LogManager.ErrorLog("sData   : " + sData);
		LogManager.ErrorLog("printReceiptHeader    : " + printReceiptHeader);
		LogManager.ErrorLog("FeedLines    : " + FeedLines);
		LogManager.ErrorLog("EjectLines   : " + EjectLines);
		LogManager.ErrorLog("slipSerialNumber    : " + slipSerialNumber);
		LogManager.ErrorLog("slipCustomerNumber  : " + slipCustomerNumber);
	}
	public void LogBeginFiscalReceipt(char type, String taxNo, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInformation)
	{
		LogManager.ErrorLog("   - Diger Bilgiler -   ");


		LogManager.ErrorLog("type     : " + type);
		LogManager.ErrorLog("taxNo    : " + taxNo);
		LogManager.ErrorLog("refNo    : " + refNo);
		LogManager.ErrorLog("invoiceDate    : " + invoiceDate);
		LogManager.ErrorLog("invoiceAmount  : " + invoiceAmount);
		LogManager.ErrorLog("initTranFile   : " + initTranFile);
		LogManager.ErrorLog("transportDocument    : " + transportDocument);
		LogManager.ErrorLog("commission    : " + commission);
		LogManager.ErrorLog("commissionDepIndex    : " + commissionDepIndex);
		LogManager.ErrorLog("secondCopy    : " + secondCopy);
		LogManager.ErrorLog("invoiceInformation    : " + invoiceInformation);
	}


	/**
	 * Thin wrappers that fix the document type letter for BeginFiscalReceipt: 'E' here, then 'A',
	 * 'C' and 'I' below. BeginFiscalReceipt sets Struc.tra.mode to 1 for 'E', 'A' and 'F', and
	 * never reinitializes the journal for 'E' or 'A'.
	 */
	public int BeginFiscalEInvoice(String taxNumber, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInfo) throws Exception{        
		return BeginFiscalReceipt('E', taxNumber, refNo, invoiceDate, invoiceAmount, initTranFile, transportDocument, commission, commissionDepIndex, secondCopy, invoiceInfo);
	}

	public int BeginFiscalEArchieve(String taxNumber, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInfo) throws Exception{
		return BeginFiscalReceipt('A', taxNumber, refNo, invoiceDate, invoiceAmount, initTranFile, transportDocument, commission, commissionDepIndex, secondCopy, invoiceInfo);

	}

	public int BeginFiscalLoan(String taxNumber, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInfo)throws Exception
	{
		return BeginFiscalReceipt('C',taxNumber,  refNo,  invoiceDate,  invoiceAmount,  initTranFile,  transportDocument,  commission,  commissionDepIndex,  secondCopy,  invoiceInfo);
	}

	public int BeginFiscalInvoice(String taxNumber, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInfo)throws Exception
	{
		return BeginFiscalReceipt('I',taxNumber,  refNo,  invoiceDate,  invoiceAmount,  initTranFile,  transportDocument,  commission,  commissionDepIndex,  secondCopy,  invoiceInfo); 
	}

	/**
	 * Plain receipt of type 'F': empty tax, reference, date and amount text, a reinitialized
	 * journal, no commission and no second copy.
	 */
	public int BeginFiscalReceipt() throws Exception{
		return BeginFiscalReceipt('F',"","","","",true,false,0,0,false,"");
	}
	
	/**
	 * Same as BeginFiscalReceipt() but with the second-copy flag on, which is also stored in
	 * isSecondCopyActive.
	 */
	public int BeginFiscalReceiptSecondCopy() throws Exception{
		return BeginFiscalReceipt('F',"","","","",true,false,0,0,true,"");
	}

	/**
	 * Opens a receipt. It closes any document left open, prepares the journal, sends the request
	 * text and, if the printer accepts, maps the type letter to documentType. Returns the packet
	 * status, -1 after a send failure if error() returns, or CommandState.WRONG_STATE_ERROR after
	 * a wrong-state recovery.
	 */
	public int BeginFiscalReceipt(char type, String taxNo, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInformation) throws Exception {

		// Any document still open on the printer is voided and closed first. AbortTransaction sets
		// Struc.tra.mode to 2, which the next step may change to 1.
		AbortTransactionIfExist();

		if(type == 'E' || type == 'A' || type == 'F')
		{
			Struc.tra.mode = 1;
		}

	    isSecondCopyActive = secondCopy;
		
		// Only types other than 'E' and 'A' may start a fresh ~FP.TRA, and only when initTranFile
		// is set.
		if(type != 'E' && type != 'A'){
			if(initTranFile)
				InitTranFile();
		}

	    byte[] data=new byte[0];

	    int iResponse = 0;
		int status = 0;

		// With commandMode 0 the begin command is sent but not journaled, so a replay does not
		// reopen the receipt.
		commandMode = 0;
		
		OKCFiscalPrinter.BeginFiscalReceiptInfo bfri
				= (OKCFiscalPrinter.BeginFiscalReceiptInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.BeginFiscalReceiptInfo.class);

		bfri.DocumentType.setValue(type);
		bfri.TaxNumber.setValue(taxNo.trim()); 
		bfri.RefNo.setValue(refNo.trim());
		bfri.InvoiceDate.setValue(invoiceDate);
		bfri.InvoiceAmount.setValue(invoiceAmount);
		bfri.TransportDocument.setValue(transportDocument ? 1 : 0);
		bfri.Commission.setValue(commission);
		bfri.CommissionDepIndex.setValue(commissionDepIndex);
		bfri.SecondCopy.setValue(secondCopy ? 1 : 0);
		bfri.InvoiceInformation.setValue(invoiceInformation);
		bfri.BSMV.setValue(getBSMV());
		
		// The request is encoded with the platform default charset, unlike most other commands
		// here, which use Cp858 or Struc.oem.
		data = bfri.getText().getBytes();

		iResponse = sendPacketOnSecureMode(CMD_BEGINFISCALRECEIPT, data, data.length);

		if(iResponse != 0){
			error(POSExitState.PORT_IN_USE);
			return -1;
		}

		// The size argument does not bound the read: readPortGMP3 ignores it, and readPortNonGMP3
		// replaces it with the length found in the reply.
		receivedPacket=(DataPacket) readPort(CMD_BEGINFISCALRECEIPT, packetConstants+2);

		status = receivedPacket.getPacketStatus();

		if (status != 0) {
			// A wrong-state error is first repaired by ErrorWrongState and reported to the caller
			// as -2 instead of an exception.
			if(isWrongState(receivedPacket.getErrorCode())){
				ErrorWrongState();
				return CommandState.WRONG_STATE_ERROR;
			}
			error(receivedPacket.getErrorCode());
		}

		// documentType changes only when the status is 0.
		if(status == 0)
		{
			setReceiptType(type);
		}

		commandMode = -1;
		
		if(status == 0)
		{
			LogDocumentInfo();
			LogBeginFiscalReceipt(type, taxNo,  refNo,  invoiceDate,  invoiceAmount,
					  initTranFile,  transportDocument,  commission,  commissionDepIndex,
					  secondCopy,  invoiceInformation);		
		}
		
	    return status;
	}


	/**
	 * Opens a slip document. The header text, feed and total line counts and slip numbers go into
	 * the request; slip mode and options are fixed at "00" and "01". A missing-slip error is
	 * replaced by the code looked up under the name setSlipType returns for Type, for example
	 * MAKBUZ_TAK for 'C'.
	 */
	public int BeginFiscalDocument(char Type, String sData, boolean printReceiptHeader, int FeedLines, int EjectLines, String slipSerialNumber, String slipCustomerNumber) throws Exception {

		AbortTransactionIfExist();

		int iResponse = 0;
		int status = 0;
		OKCFiscalPrinter.BeginFiscalDocumentInfo bfdi = (OKCFiscalPrinter.BeginFiscalDocumentInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.BeginFiscalDocumentInfo.class);
		bfdi.DocumentType.setValue(Type);
		bfdi.SlipMode.setValue("00");
		bfdi.TotalLineCount.setValue(EjectLines);
		bfdi.FeedLineCount.setValue(FeedLines);
		bfdi.SlipOptions.setValue("01");
		bfdi.SlipSerialNumber.setValue(slipSerialNumber);
		bfdi.SlipCustomerNumber.setValue(slipCustomerNumber);
		bfdi.SlipHeader.setValue(sData);
		byte[] sourceBytes = bfdi.getText().getBytes();
		iResponse = (int) sendPacketOnSecureMode(CMD_BEGINFISCALDOCUMENT, sourceBytes, sourceBytes.length);
		if (iResponse != 0) {
			error(1);
			return -1;
		}

		try {
			receivedPacket = (DataPacket) readPort(CMD_BEGINFISCALDOCUMENT, 9);
		}
		catch (IOException e) {
			// An IOException is only printed. The status check below then uses whatever
			// receivedPacket held before.
			e.printStackTrace();
		}
		status = receivedPacket.getPacketStatus();
		if (status != 0) {
			int errCode = (int) receivedPacket.getErrorCode();
			if (isWrongState(errCode)) {
				ErrorWrongState();
				return -2;
			} else if (errCode == FiscalErrorCode.getErrorCode("ERROR_PRINTER_NOSLIP")) {
				errCode = FiscalErrorCode.getErrorCode(setSlipType(Type));
			}

			error(errCode);
		}
		// Runs even after a non-zero status if error() returned, so documentType follows the
		// requested slip type.
		setSlipType(Type);
		if (status == 0) {
			LogDocumentInfo();
			LogBeginFiscalDocument(Type, sData, printReceiptHeader, FeedLines, EjectLines,slipSerialNumber,slipCustomerNumber);
		}

		return status;

	}

	/**
	 * Asks the printer for a copy of the last document, with 1024 zero bytes as payload. It
	 * returns 0 whenever error() does not throw. If the read throws, status stays -1 and error()
	 * is called with the earlier receivedPacket.
	 */
	public int printLastDocumentCopy() throws Exception{

		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		iResponse = (int) sendPacketOnSecureMode(CMD_PRINT_LAST_COPY, myArr, myArr.length);
		if (iResponse != 0) {
			error(1);
			return -1;
		}
		try {
			tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_PRINT_LAST_COPY, 23);
			status = receivedPacket.getPacketStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}
		return 0;
	}

	/**
	 * Maps a slip type letter to documentType and returns the error-table name used for a missing
	 * slip. 'C' gives 2 and MAKBUZ_TAK, 'R' gives 1 and PUSULA_TAK, and 'S' gives 3 and
	 * FATURA_TAK. Any other letter leaves documentType as it was and returns an empty string.
	 */
	private String setSlipType(char type) {
		String rtype = "";
		switch (type) {
		case 'C':
			documentType = 2;
			rtype = "MAKBUZ_TAK";
			break;
		case 'R':
			documentType = 1;
			rtype = "PUSULA_TAK";
			break;
		case 'S':
			documentType = 3;
			rtype = "FATURA_TAK";
			break;
		}
		return rtype;
	}
	/**
	 * Maps a receipt type letter to a negative documentType: 'F' -1, 'I' -2, 'E' -3, 'A' -4, 'C'
	 * -5, 'H' -6, 'T' -7. Other letters leave it unchanged. AnyErrorTenderStage treats -2, which
	 * BeginFiscalInvoice leads to, as a document whose tender errors always count.
	 */
	private void setReceiptType(char type) {
		switch (type) {
		case 'A':
			documentType = -4;
			break;
		case 'C':
			documentType = -5;
			break;
		case 'E':
			documentType = -3;
			break;
		case 'F':
			documentType = -1;
			break;
		case 'H':
			documentType = -6;
			break;
		case 'I':
			documentType = -2;
			break;
		case 'T':
			documentType = -7;
			break;
		}
	}

	/**
	 * Opens a non-fiscal receipt with an empty payload. On a non-zero status, a wrong-state error
	 * returns -2 after ErrorWrongState. Otherwise error() is called, and only if it returns does
	 * code 65527 (0xFFF7) yield -3. On success documentType becomes -1, so later packets are
	 * journaled.
	 */
	public int BeginNonFiscalReceipt() throws Exception {
		int iResponse = 0;
		int status = 0;
		byte[] data = new byte[]{};
		LogManager.ErrorLog("[FPTR]:+OPEN NON FISCAL DOCUMENT");
		iResponse = (int) sendPacketOnSecureMode(CMD_BEGINNONFISCAL, data, data.length);
		if (iResponse != 0) {
			error(1);
			return -1;
		}
		receivedPacket = (DataPacket) readPort(CMD_BEGINNONFISCAL, 9);
		status = receivedPacket.getPacketStatus();
		LogManager.ErrorLog("[FPTR] : OPEN NON FISCAL DOCUMENT : " + status);
		if (status != 0) {
			int errCode = (int) receivedPacket.getErrorCode();
			LogManager.ErrorLog("[ERROR CODE]:" + errCode);
			if (isWrongState(errCode)) {
				ErrorWrongState();
				return -2;
			} else {

				error(errCode);
				if (errCode == 65527) {
					return -3;
				}
				error(receivedPacket.getErrorCode());

			}
		}
		documentType = -1;
		LogDocumentInfo();
		return 0;
	}

	/**
	 * Sells one item. unitNo is quantity text, read either as a decimal with a dot or as an
	 * integer in ten-thousandths; the discount type is fixed at '$'. On a timeout (status 5) the
	 * totals are checked before anything is reported, so an item the printer did register is not
	 * rejected.
	 */
	public int PrintRecItem(String barcodeNo, byte vatIndex, String unitNo, double priceItem, String UnitType1, double discountItem, String discountName, byte discountType, String itemName, String reserved, int departmentNo ) throws Exception {
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		OKCFiscalPrinter.PrintRecItemInfo prii = (OKCFiscalPrinter.PrintRecItemInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.PrintRecItemInfo.class);
		prii.ItemNumber.setValue(barcodeNo);
		prii.PrintOptions.setValue((byte) 0);
		prii.ItemText.setValue(itemName);
		prii.NumberOfUnits.setValue(unitNo);
		prii.UnitPrice.setValue(priceItem);
		prii.VatGroup.setValue(vatIndex);
		prii.UnitType.setValue(UnitType1);
		prii.ItemDiscount.setValue(discountItem);
		prii.DiscountText.setValue(discountName);
		prii.PrintOptions2.setValue((byte) '-');
		prii.DiscountType.setValue("$");
		prii.DepartmentNo.setValue(departmentNo);
		myArr = prii.getBytes();
		// A blank barcode makes the first byte of the encoded request zero.
		if (barcodeNo.trim().length() == 0) {
			myArr[0] = 0;
		}
		iResponse = (int) sendPacketOnSecureMode(CMD_SELLITEM, myArr, myArr.length);
		if (iResponse != 0) {
			error(1);
			return -1;
		}
		try {
			// Kept in tempReceivedPacket because the discrepancy check below performs its own
			// read.
			tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_SELLITEM, 23);
			status = receivedPacket.getPacketStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (status != 0) {
			if (status == 5) {
				// Worked example: unitNo "15000" has no dot, so quantity is 15000 / 10000.0 = 1.5,
				// and with priceItem 200 the amount is Math.round(300.0) = 300. The text "1.5"
				// parses directly to the same 1.5.
				double quantity = unitNo.indexOf('.') >= 0 ? Double.parseDouble(unitNo) : Integer.parseInt(unitNo) / 10000.0;
				// With getTraAmt true, 1 means the register amount equals the printer balance, and
				// the item is taken as registered. 0 means they differ by exactly amount minus
				// discount, and the original error is reported. For example, register 5300 and
				// printer 5300 give 1; printer 5000 with amount 300 and discount 0 gives 0.
				int res = CheckTransactionDiscrepancy(true, Math.round(quantity * priceItem), (long) discountItem);
				if (res == 1) {
					return 0;
				} else {
					receivedPacket = tempReceivedPacket;
				}
			}
			error(receivedPacket.getErrorCode());
		}
		return 0;
	}

	/**
	 * Starts a receipt-invoice document and returns the reply parsed into BeginReceiptInvoiceInfo.
	 * brii is set to null right after sending, so the result is either the parsed reply or null.
	 * Null comes after a send failure, a read exception, or a non-zero status when error()
	 * returns.
	 */
	public OKCFiscalPrinter.BeginReceiptInvoiceInfo BeginReceiptInvoice(char DocType, String TaxNumber, String NameAndSurname, String BusinessName1, String Address1, String TaxOffice1, String RelatedDocNo, String RelatedDocDate, String WithHoldingRate1, String ExtraCopyCount1) throws Exception {
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		OKCFiscalPrinter.BeginReceiptInvoiceInfo brii = (OKCFiscalPrinter.BeginReceiptInvoiceInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.BeginReceiptInvoiceInfo.class);
		brii.DocumentType.setValue(DocType);
		brii.TaxNumber.setValue(TaxNumber);
		brii.NameSurname.setValue(NameAndSurname);
		brii.BusinessName.setValue(BusinessName1);
		brii.Address.setValue(Address1);
		brii.TaxOffice.setValue(TaxOffice1);
		brii.RelatedDocumentNumber.setValue(RelatedDocNo);
		brii.RelatedDocumentDate.setValue(RelatedDocDate);
		brii.WithHoldingRate.setValue(WithHoldingRate1);
		brii.ExtraCopyCount.setValue(ExtraCopyCount1);
		myArr = brii.getBytes();
		iResponse = (int) sendPacketOnSecureMode(CMD_BEGIN_RECEIPT_INVOICE, myArr, myArr.length);
		brii = null;
		if (iResponse != 0) {
			error(1);
			return null;
		}
		try {
			receivedPacket = (DataPacket) readPort(CMD_BEGIN_RECEIPT_INVOICE, 9);
			brii = (OKCFiscalPrinter.BeginReceiptInvoiceInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.BeginReceiptInvoiceInfo.class, receivedPacket.data);
		} catch (IOException e) {
			LogManager.ErrorLog(e);
		}

		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			return null;
		}
		return brii;
	}

	/**
	 * Sends the merchant's invoice identity fields and returns the packet status, which is -1 if
	 * the read threw before a status was taken.
	 */
	public int SetMerchantInvoiceInfo(String TaxNumber, String NameAndSurname, String BusinessName1, String Address1, String TaxOffice1, String MersisNumber1, String PhoneNumber1, String SignType1) throws Exception {
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		OKCFiscalPrinter.SetMerchantInvoiceInfo smii = (OKCFiscalPrinter.SetMerchantInvoiceInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.SetMerchantInvoiceInfo.class);
		smii.TaxNumber.setValue(TaxNumber);
		smii.NameSurname.setValue(NameAndSurname);
		smii.BusinessName.setValue(BusinessName1);
		smii.Address.setValue(Address1);
		smii.TaxOffice.setValue(TaxOffice1);
		smii.MersisNumber.setValue(MersisNumber1);
		smii.PhoneNumber.setValue(PhoneNumber1);
		smii.SignType.setValue(SignType1);
		myArr = smii.getBytes();
		iResponse = (int) sendPacketOnSecureMode(CMD_SET_MERCHANT_INVOICE_INFO, myArr, myArr.length);
		if (iResponse != 0) {
			error(1);
			return -1;
		}
		try {
			receivedPacket = (DataPacket) readPort(CMD_SET_MERCHANT_INVOICE_INFO, 23);
			status = receivedPacket.getPacketStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}
		return status;
	}

	/**
	 * Requests a receipt and document report for a date range. When ReportType1 is '1', the reply
	 * goes through readPortGMP3 with FileName, which appends any file-transfer messages to that
	 * file. Any other report type is read as a normal reply.
	 */
	public int GetReceiptDocumentReport(String StartDate, String EndDate, char DocumentType1, char ReportType1, String FileName) throws Exception {
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		int command = CMD_GET_RECEIPT_DOCUMENT_REPORT;
		OKCFiscalPrinter.GetReceiptDocumentReportInfo grdri = (OKCFiscalPrinter.GetReceiptDocumentReportInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.GetReceiptDocumentReportInfo.class);
		grdri.StartDate.setValue(StartDate);
		grdri.EndDate.setValue(EndDate);
		grdri.DocumentType.setValue(DocumentType1);
		grdri.ReportType.setValue(ReportType1);
		myArr = grdri.getBytes();
		iResponse = (int) sendPacketBothServiceModeSecureMode(command, myArr, myArr.length);
		if (iResponse != 0) {
			error(1);
			return -1;
		}
		try {
			if (ReportType1 == '1')
				receivedPacket = (DataPacket) readPortGMP3(command, 9, FileName);
			else
				receivedPacket = (DataPacket) readPort(command, 9);
			status = receivedPacket.getPacketStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}
		return status;
	}

	/**
	 * Asks how much remains to be paid for a tender type and returns the parsed reply, or null on
	 * failure.
	 */
	public OKCFiscalPrinter.GetPaymentRemainingInfo GetPaymentRemaining(int TenderType1) throws Exception {
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		OKCFiscalPrinter.GetPaymentRemainingInfo gpri = (OKCFiscalPrinter.GetPaymentRemainingInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.GetPaymentRemainingInfo.class);
		gpri.TenderType.setValue(TenderType1);
		myArr = gpri.getBytes();
		iResponse = (int) sendPacketOnSecureMode(CMD_GET_PAYMENT_REMAINING, myArr, myArr.length);
		gpri = null;
		if (iResponse != 0) {
			error(1);
			return null;
		}
		try {
			receivedPacket = (DataPacket) readPort(CMD_GET_PAYMENT_REMAINING, 9);
			gpri = (OKCFiscalPrinter.GetPaymentRemainingInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.GetPaymentRemainingInfo.class, receivedPacket.data);
		} catch (IOException e) {
			LogManager.ErrorLog(e);
		}
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			return null;
		}
		return gpri;
	}

	/**
	 * Queries the printer's network and connection state, sending printReport as "1" or "0".
	 * Returns the parsed reply, or null after a send failure or a non-zero status.
	 */
	public OKCFiscalPrinter.TSMDiagnosticInfo TSMDiagnostic(boolean printReport) throws Exception {

		byte[] myArr = new byte[1024];
		int iResponse = 0;
		OKCFiscalPrinter.TSMDiagnosticInfo tsmdi = (OKCFiscalPrinter.TSMDiagnosticInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.TSMDiagnosticInfo.class);
		tsmdi.PrintReport.setValue(printReport ? "1" : "0");
		myArr = tsmdi.getBytes();
		iResponse = (int) sendPacketBothServiceModeSecureMode(CMD_TSM_DIAGNOSTIC, myArr, myArr.length);
		tsmdi = null;
		if (iResponse != 0) {
			error(1);
			return null;
		}

		// The diagnostic can take long; use a longer read timeout for this command only
		int tempTimeout = readTimeout;
		readTimeout = 60000;
		try {

			receivedPacket = (DataPacket) readPort(CMD_TSM_DIAGNOSTIC, 9);
			tsmdi = (OKCFiscalPrinter.TSMDiagnosticInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.TSMDiagnosticInfo.class, receivedPacket.data);
		} catch (IOException e) {
			LogManager.ErrorLog(e);
		}

		// Restored before the status check, so a later error() runs with the normal timeout.
		readTimeout = tempTimeout;
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			return null;
		}
		return tsmdi;
	}

	/**
	 * First checks the printer's IP settings and sets them if needed, then exports the diagnostic
	 * report. Both steps log and swallow their own errors.
	 */
	public void TSMProcesses() {
		CalculateAndSetOKCIPInfos();
		SendTSMDiagnosticToSRV();
	}

	/**
	 * Reads the printer's IPv4 text from the last transaction info. If it is missing or not in the
	 * expected form, the method derives an address, netmask and network from this host's address,
	 * adds the default gateway and sends them with DHCP 0. Failures of the lookup or the set are
	 * only logged; the outer catch keeps the method from throwing.
	 */
	private void CalculateAndSetOKCIPInfos() {
		try {
			LogManager.logMethodName('+');
			boolean IPInfoExists = false;
			OKCFiscalPrinter.TransactionInfo ti = null;
			// A failed query leaves ti null, which counts as no address.
			try {
				ti = GetLastTransactionInfo();
			} catch (Exception e) {
			}

			if (ti != null && ti.IpV4.trim().length() > 0) {
				String value = ti.IpV4.trim();

				LogManager.ErrorLog("IP Bilgisi : " + value + " Kontrol Ediliyor.");

				// A valid address has four numeric blocks and starts with 10
				String[] params = value.split("\\.");
				int startBlockIP = 10;
				if (params.length == 4) {
					for (int i1 = 0; i1 < params.length; i1++) {
						try {
							int temp = Integer.parseInt(params[i1]);

							if (i1 == 0 && temp != startBlockIP) {
								IPInfoExists = false;
								break;
							}

							if (temp >= 0) {
								IPInfoExists = true;
							} else {
								IPInfoExists = false;
								break;
							}
						} catch (Exception e1) {
							IPInfoExists = false;
							break;
						}
					}
				}
			}

			LogManager.ErrorLog((IPInfoExists) ? "IP Bilgisi Bulunmaktadir." : "IP Bilgisi Hatalidir ya da Bulunmamaktadir, Otomatik IP Set Islemi Yapilacaktir !");

			if (!IPInfoExists) {
				String Gateway = getDefaultGateWayAddress();
				String RegIP = InetAddress.getLocalHost().getHostAddress().trim();
				String OKCIP = CalculateIP(RegIP, 1);
				String OKCSubnetMask = CalculateIP(RegIP, 2);
				String Network =  CalculateIP(RegIP, 3);

				LogManager.ErrorLog(" Gateway         : " + Gateway);
				LogManager.ErrorLog(" KASA IP         : " + RegIP);
				LogManager.ErrorLog(" OKC IP          : " + OKCIP);
				LogManager.ErrorLog(" OKC Subnet Mask : " + OKCSubnetMask);
				LogManager.ErrorLog(" Network         : " + Network);
				LogManager.ErrorLog("Bu Bilgilerle Set IP Islemi Yapilacaktir.");

				int ret = -1;

				try {
					ret = setFiscalUnitIP(0, OKCIP, OKCSubnetMask, Network, Gateway);
				} catch (Exception e2) {
				}
				LogManager.ErrorLog("Set IP Islem Sonucu : " + ((ret == 0) ? "BASARILI" : "BASARISIZ"));
			}
			LogManager.logMethodName('-');
		} catch (Exception ex) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(ex);
		}
	}


	
	
	
 

	/**
	 * Builds a text report with the store and register numbers and the printer's serial number and
	 * app version. When TSMDiagnostic succeeds, it adds the network state. The report is written
	 * to a local file, which is handed to the external pos_xfer command. A failed query just
	 * leaves its value empty or its lines out.
	 */
	private void SendTSMDiagnosticToSRV() 
	{
		try 
		{
			LogManager.logMethodName('+');
			
			ArrayList<String> valueList = new ArrayList<String>();
			
			// The store number comes from the first line of P_REGSTN.DAT. It is used only when it
			// lies between 1 and 9999 and is passed through editNum with width 4; otherwise "0000"
			// stays.
			String storeNumber = "0000";
			try
			{
				String fileName = "P_REGSTN.DAT";
				File file = new File(fileName);			
				if (file.exists()) 
				{
					BufferedReader br = new BufferedReader(new FileReader(file));
					
					String value = br.readLine().trim();
					br.close();
					
					int storeNo = Integer.parseInt(value);
					if (storeNo > 0 && storeNo < 10000)
						storeNumber = editNum(storeNo, 4);
				}
			}
			catch (Exception e) 
			{
				LogManager.ErrorLog(e);
			}
			
			LogManager.ErrorLog("Magaza No : " + storeNumber);
			valueList.add(("Magaza No   : " + storeNumber));
			LogManager.ErrorLog("Kasa No : " + Struc.REG);
			valueList.add(("Kasa No     : " + Struc.REG));
			
		    String serialNumber = "";
			OKCFiscalPrinter.TransactionInfo ti = null;
			try 
			{
				ti = GetLastTransactionInfo();
			} 
			catch (Exception e) 
			{}
			if (ti != null)
				serialNumber = ti.SerialNumber.trim();
			
			LogManager.ErrorLog("OKC Seri No : " + serialNumber);
			valueList.add(("OKC Seri No : " + serialNumber));
			
			String appVersion = "";
			OKCFiscalPrinter.AppVersionInfo avi = null;
			try 
			{
				avi = GetAppVersions();
			} 
			catch (Exception e) 
			{}
			if (avi != null)
				appVersion = avi.FiscalApp.getValue().trim();
			
			LogManager.ErrorLog("MU Versiyonu : " + appVersion);
			valueList.add(("Mali Uygulama Versiyonu : " + appVersion));
			
			valueList.add(("           "));
			
			OKCFiscalPrinter.TSMDiagnosticInfo tsmdi = null;
			try 
			{
				tsmdi = TSMDiagnostic(false);
			} 
			catch (Exception e) 
			{}
			if (tsmdi != null) 
			{
				LogManager.ErrorLog("TSM Diagnostic Sorgusu Basarili...");
				valueList.add(("ETHERNET KABLOSU    : " + (tsmdi.EthernetConnected.getValue().trim().equals("1") ? "TAKILI" : "TAKILI DEGiL")));
				valueList.add(("IP AYARI            : " + (tsmdi.ConfigurationType.getValue().trim().equals("1") ? "DHCP" : "STATiK")));
				valueList.add(("IP                  : " + tsmdi.LocalIP.getValue().trim()));
				valueList.add(("NETMASK             : " + tsmdi.LocalNetMask.getValue().trim()));
				valueList.add(("GATEWAY             : " + tsmdi.LocalGateway.getValue().trim()));
				valueList.add(("BiRiNCiL IP         : " + tsmdi.TSMPrimaryIP.getValue().trim()));
				valueList.add(("BiRiNCiL PORT       : " + tsmdi.TSMPrimaryPort.getValue().trim()));
				valueList.add(("BiRiNCiL IP ERiSiMi : " +  (tsmdi.TSMPrimaryIPReachable.getValue().trim().equals("1") ? "VAR" : "YOK")));
				valueList.add(("iKiNCiL IP          : " + tsmdi.TSMSecondaryIP.getValue().trim()));
				valueList.add(("iKiNCiL PORT        : " + tsmdi.TSMSecondaryPort.getValue().trim()));
				valueList.add(("iKiNCiL IP ERiSiMi  : " + (tsmdi.TSMSecondaryIPReachable.getValue().trim().equals("1") ? "VAR" : "YOK")));
				valueList.add(("MAC ADRESi          : " + tsmdi.MACAddress.getValue().trim()));
				valueList.add(("GONDERiM SAATi      : " + tsmdi.FiscalReportingTime.getValue().trim()));
			}
			else
				LogManager.ErrorLog("TSM Diagnostic Sorgusu Basarisiz !");
			
			// File name pattern: TSM_, the day as ddMMyy, an underscore and the store number, with
			// Struc.REG as the extension.
			String fileName = "TSM_" + new SimpleDateFormat("ddMMyy").format(new Date()) + "_" + storeNumber + "." + Struc.REG;
			LogManager.ErrorLog("Olusturulacak Dosya Ismi : " + fileName + ", Yazilacak Satir Sayisi : " + valueList.size());
			FileWriter fw = new FileWriter(new File(fileName));
			for (int i = 0; i < valueList.size(); i++)
			{
				String line = valueList.get(i);
				fw.write(line.trim() + "\n");
			}
			fw.close();
			
			String srvPath = "log//tsmlog";
			// replaceAll turns each double slash into one, so the target given is log/tsmlog. The
			// process is started but not waited for.
			Runtime.getRuntime().exec("pos_xfer " + fileName.replaceAll("//", "/") + " " + srvPath.replaceAll("//", "/"));
			
			LogManager.logMethodName('-');
		}
		catch (Exception e) 
		{
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
	}
	

	/**
	 * Returns the gateway of the default route. It runs netstat -rn and takes the second
	 * whitespace-separated token of the first line starting with 0.0.0.0. The result is an empty
	 * string when no such line exists or the command fails.
	 */
	protected String getDefaultGateWayAddress() {
		String defaultAddress = "";
		try 
		{
			LogManager.logMethodName('+');
			
			Process result = Runtime.getRuntime().exec( "netstat -rn" );
			BufferedReader output = new BufferedReader( new InputStreamReader( result.getInputStream() ));

			for ( String line = output.readLine(); line != null; line = output.readLine() ) 
			{
			  if ( line.startsWith( "0.0.0.0" ))
			  {
				  StringTokenizer stringTokenizer = new StringTokenizer( line );
				  stringTokenizer.nextElement();
				  defaultAddress = ((String)stringTokenizer.nextElement()).trim();
				  break;
			  }
			}
			output.close();
			result.destroy();
			
			LogManager.logMethodName('-');
			return defaultAddress;			
		} 
		catch (Exception e) 
		{
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		return defaultAddress;
	}
	
	// process: 1 = derived host address, 2 = netmask, 3 = network address
	private String CalculateIP(String regIP, int process)
	{
		// Returns "" when regIP does not have four dot-separated parts, when its last part is not
		// a number, or when process is not 1 to 3.
		String value = "";
		String prefix = ".";
		try {
			String[] params = regIP.split("\\.");
			if (params.length == 4) 
			{
				{
					int lastBlock = Integer.parseInt(params[3]);
					
					boolean type24 = (lastBlock >= 141 && lastBlock <= 150) ? true : false;
					switch (process)
					{
						case 1:
							lastBlock = type24 ? lastBlock + 10 : lastBlock + 4;
							value = params[0] + prefix + params[1] + prefix + params[2] + prefix + lastBlock;
							break;
						case 2:
							value = type24 ? "255.255.255.000" : "255.255.255.224";
							break;
						case 3:
							value = params[0] + prefix + params[1] + prefix + params[2] + prefix + "0";
							break;
					}
				}
			}
		} catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		return value;
	}
	
	/**
	 * Voids a sold item, using the fields of PrintRecItem plus the text type for the void line; a
	 * negative discount is sent as its absolute value. On a timeout it runs the same totals check,
	 * so a void the printer applied is not reported as an error.
	 */
	public int PrintRecItemVoid(String barcodeNo, byte vatIndex, String unitNo, 
			double priceItem,String UnitType, double discountItem,
			String discountName,byte discountType, String itemName, String reserved,
			int departmentNo, char textDetailChoice) throws Exception 
	{
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		
		if (discountItem < 0)
			discountItem = -discountItem;
		
		OKCFiscalPrinter.PrintRecItemVoidInfo privi = (OKCFiscalPrinter.PrintRecItemVoidInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.PrintRecItemVoidInfo.class);
		privi.ItemNumber.setValue(barcodeNo);
		privi.PrintOptions.setValue((byte) '-');
		privi.ItemText.setValue(itemName);
		privi.NumberOfUnits.setValue(unitNo);
		privi.UnitPrice.setValue(priceItem);
		privi.VatGroup.setValue(vatIndex);
		privi.UnitType.setValue(UnitType);
		privi.ItemDiscount.setValue(discountItem);
		privi.DiscountText.setValue(discountName);
		privi.PrintOptions2.setValue((byte) '-');
		privi.DiscountType.setValue("$");
		privi.DepartmentNo.setValue(departmentNo);
		privi.ItemVoidTextType.setValue(textDetailChoice);
		
		myArr = privi.getBytes();
		
		// As in PrintRecItem, a blank barcode zeroes the first byte of the request.
		if (barcodeNo.trim().length() == 0)
			myArr[0] = 0;
		
		iResponse = sendPacketOnSecureMode(CMD_VOIDITEM, myArr, myArr.length);

		if (iResponse != 0) {
			error(1);
			return -1;
		}

		try 
		{
			tempReceivedPacket = receivedPacket = (DataPacket)readPort(CMD_VOIDITEM, 16 + 7);
			status = receivedPacket.getPacketStatus();
		}
		catch (IOException err) {
			err.printStackTrace();
		}
		if (status != 0)
		{
			if(status==5)
			{
				double quantity = 0;
				if (unitNo.indexOf('.') >= 0)
					quantity = Double.parseDouble(unitNo);
				else
					quantity = Integer.parseInt(unitNo) / 10000.0;
				// Same rule as PrintRecItem: 1 means register amount and printer balance match and
				// the void is taken as applied; otherwise the saved reply is restored for error().
				int checkResult = CheckTransactionDiscrepancy(true, Math.round(quantity*priceItem), (long)discountItem);
				if(checkResult==1)
					return 0;
				receivedPacket = tempReceivedPacket;
			}
			error(receivedPacket.getErrorCode());
		}

		return 0;
	}

	/**
	 * Sends an item-level discount with option '-' and type '$'. On a timeout the totals check
	 * runs first; if that does not settle the case, AnyErrorTenderStage decides whether the
	 * mismatch is real before error() is called.
	 */
	public int PrintRecItemAdjustment(double discountCost,String discountName, byte VatIndex) throws Exception {
		
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		
		OKCFiscalPrinter.PrintRecItemAdjustmentInfo priai = (OKCFiscalPrinter.PrintRecItemAdjustmentInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.PrintRecItemAdjustmentInfo.class);
		priai.ItemDiscount.setValue(discountCost);
		priai.PrintOptions.setValue((byte) '-');
		priai.DiscountText.setValue(discountName);
		priai.DiscountType.setValue("$");
		priai.VatGroup.setValue(VatIndex);
		
		myArr = priai.getBytes();

		iResponse = sendPacketOnSecureMode(CMD_ITEMDISCOUNT, myArr, myArr.length);
		if (iResponse != 0) 
		{
			error(1);
			return -1;
		}
		try 
		{
			tempReceivedPacket = receivedPacket = (DataPacket)readPort(CMD_ITEMDISCOUNT, 16 + 7);
			status = receivedPacket.getPacketStatus();
		} 
		catch (IOException err) {
			err.printStackTrace();
		}
		if (status != 0)
		{
			if(status==5)
			{
				// Compares register amount against printer balance with the discount as the only
				// difference. Equal totals return 1, and the discount is taken as applied.
				int checkResult = CheckTransactionDiscrepancy(true, (long)discountCost);
				if(checkResult==1)
					return 0;
				receivedPacket = tempReceivedPacket;
			}
			// The error code is captured before AnyErrorTenderStage, which reads again and
			// replaces receivedPacket.
			int tempErrorCode = receivedPacket.getErrorCode();
			// AnyErrorTenderStage returns false only for a status-5 reply whose printer balance
			// plus this amount equals Struc.tra.bal. That case is logged and treated as success.
			if(!AnyErrorTenderStage(discountCost, status))
			{
				LogManager.ErrorLog("Urun indirimi asamasinda printer ve kasa uyusmazligi engellendi...");
				return 0;
			}
			else
				error(tempErrorCode);
		}
		
		return 0;
	}

	/**
	 * Applies a discount to the subtotal. On a timeout, CheckTransactionDiscrepancy(long) compares
	 * the register balance instead of the amount. It returns 1 when the two balances differ by
	 * exactly the discount, for example register 1000, printer 900 and discount 100, and the
	 * discount is then taken as applied.
	 */
	public int PrintRecSubTotalAdjustment(double discountCost, String discountName, byte discountType) throws Exception 
	{
		byte[] myArr = new byte[1024];
		
		OKCFiscalPrinter.PrintRecSubTotalAdjustment prsta = (OKCFiscalPrinter.PrintRecSubTotalAdjustment) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.PrintRecSubTotalAdjustment.class);
		prsta.ItemDiscount.setValue(discountCost);
		prsta.DiscountText.setValue(discountName);
		prsta.DiscountType.setValue("$");
		prsta.PrintOptions.setValue((byte) '-');
		myArr = prsta.getBytes();
		
		int iResponse = 0;
		int status = -1;
		
		iResponse = sendPacketOnSecureMode(CMD_TOTALDISCOUNT, myArr, myArr.length);
		if (iResponse != 0) 
		{
			error(1);
			return -1;
		}

		tempReceivedPacket = receivedPacket = (DataPacket)readPort(CMD_TOTALDISCOUNT, 16 + 7);
		status = receivedPacket.getPacketStatus();

		if (status != 0)
		{
			if(status==5)
			{
				int checkResult = CheckTransactionDiscrepancy((long)discountCost);
				if(checkResult==1)
					return 0;
				receivedPacket = tempReceivedPacket;
			}
			int tempErrorCode = receivedPacket.getErrorCode();
			if(!AnyErrorTenderStage(discountCost, status))
			{
				LogManager.ErrorLog("Toplam indirimi asamasinda printer ve kasa uyusmazligi engellendi...");
				return 0;
			}
			else
				error(tempErrorCode);
		}
		return 0;
	}

	/**
	 * The send result is not checked. On the GMP3 path a failed send leaves isAckReceived false,
	 * so the read returns status 2 and error() reports it.
	 */
	public int PrintRecSubTotal() throws Exception {
		byte[] data = new byte[0];
		int status = -1;

		sendPacketOnSecureMode(CMD_SUBTOTAL, data, data.length);
		
		receivedPacket = (DataPacket)readPort(CMD_SUBTOTAL, 16 + 7);
		status = receivedPacket.getPacketStatus();

		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}
		return 0;
	}
	
	/**
	 * Cancels the open receipt. It returns -1 without calling error() when the send fails, and 0
	 * otherwise unless error() throws on a non-zero status. AbortTransaction and
	 * AbortTransactionWithoutTraModeIfExist close the transaction only after a 0 from here.
	 */
	public int PrintRecVoid(boolean bFiscal) throws Exception {
		int iResponse = 0;		
		byte[] data = new byte[0];

		iResponse = sendPacketBothServiceModeSecureMode(CMD_VOIDTRANSACTION, data, data.length);
		if (iResponse != 0) return -1;

		// 561 is 16 + 545; like every size argument, it does not bound the read.
		receivedPacket = (DataPacket)readPort(CMD_VOIDTRANSACTION, 16 + 545);

		if (receivedPacket.getPacketStatus() != 0) 
		{
			error(receivedPacket.getErrorCode());
		}

		return 0;
	}
	
	/**
	 * Encodes a barcode as a tagged receipt line. A 13-character code becomes
	 * "[BARCODE][TYPE]C132-" followed by the code; any other length uses I132. On the GMP3 path,
	 * saveToList flushes queued lines and prints this one at once.
	 */
	public int PrintBarcode(String barcode) throws Exception {
		String type = "[BARCODE]";
		
		if (barcode.length() == 13)
			type += "[TYPE]C132-";
		else
			type += "[TYPE]I132-";
		
		return PrintRecMessage(type + barcode, false, false);	         
	}
	
	/**
	 * Logo lines go out immediately through PrintRecMessageNonGMP3 as "[LOGO]" plus the id,
	 * whatever the protocol version.
	 */
	public int PrintLogo(int logoID) throws Exception {
		return PrintRecMessageNonGMP3("[LOGO]" + logoID, false, false);		
	}
	
	/**
	 * Prints pre-packed lines with one command; printBlockMessage builds the block at 42 bytes per
	 * line.
	 */
	public int PrintRecBlockMessage(byte[] blockMsg) throws Exception {
		int iResponse;

		iResponse = sendPacketOnSecureMode(CMD_PRINTBLOCKMESSAGE, blockMsg, blockMsg.length);
		if (iResponse != 0) 
		{
			error(1);
			return -1;
		}

		receivedPacket = (DataPacket)readPort(CMD_PRINTBLOCKMESSAGE, 16 + 7);
		int status = receivedPacket.getPacketStatus();
		if (status != 0) 
		{
			error(receivedPacket.getErrorCode());
		}
		return 0;
	}
	
	public int PrintRecMessage(String lineString, boolean noEJ) throws Exception 
	{
		return PrintRecMessage(lineString, noEJ, false);
	}

	/**
	 * On GMP3 printers the line is queued by saveToList and may print later as part of a block;
	 * otherwise it is sent at once. A return of 0 does not mean the line has printed yet.
	 */
	public int PrintRecMessage(String lineString, boolean noEJ, boolean execNormal) throws Exception 
	{
		if (!isGMP3)
			return PrintRecMessageNonGMP3(lineString, noEJ, execNormal);
		else
		{
			saveToList(lineString, noEJ, execNormal);			
		}
		return 0;
	}
	
	/**
	 * Prints one line immediately. A leading '>' selects option 62 and a leading 'Ñ' selects 165;
	 * the prefix is dropped and the rest passed through rightTrim. Any other line uses 45. The
	 * text is encoded with Struc.oem, and execNormal picks CMD_PRINTNORMAL over CMD_PRINTMESSAGE
	 * for both the send and the expected reply.
	 */
	public int PrintRecMessageGMP3(String lineString, boolean noEJ, boolean execNormal) throws Exception 
	{
		byte prtOptions = 45;
		if (lineString == null)
			return 0;

		if (lineString.startsWith(">")) 
		{
			prtOptions = 62;
			lineString = rightTrim(lineString.substring(1));
		}
		else if (lineString.startsWith("Ñ")) 
		{
			prtOptions = (byte) 165;
			lineString = rightTrim(lineString.substring(1));
		}
		
		OKCFiscalPrinter.PrintRecMessageInfo prmi = (OKCFiscalPrinter.PrintRecMessageInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.PrintRecMessageInfo.class);
		prmi.PrintOptions.setValue(prtOptions);
		prmi.FreeText.setValue(lineString);

		int iResponse = 0;
		int status = -1;
		
		prmi.getBytes().toString();		
		byte[] myarr = prmi.getText().getBytes(Struc.oem);

		iResponse = sendPacketOnSecureMode(execNormal ? CMD_PRINTNORMAL : CMD_PRINTMESSAGE, myarr, myarr.length);

		if (iResponse != 0) 
		{
			error(1);
			return -1;
		}

		receivedPacket = (DataPacket)readPort(execNormal ? CMD_PRINTNORMAL : CMD_PRINTMESSAGE, 16 + 7);
		status = receivedPacket.getPacketStatus();

		if (status != 0) 
		{
			error(receivedPacket.getErrorCode());
		}

		return 0;
	}

	/**
	 * Same as PrintRecMessageGMP3, except that the text is encoded with the platform default
	 * charset.
	 */
	public int PrintRecMessageNonGMP3(String lineString, boolean noEJ, boolean execNormal) throws Exception {
		
		byte prtOptions = 45;

		if (lineString == null)
			return 0;
		

		if (lineString.startsWith(">")) {
			prtOptions = 62;
			lineString = rightTrim(lineString.substring(1));
		} else if (lineString.startsWith("Ñ")) {
			prtOptions = (byte)165;
			lineString = rightTrim(lineString.substring(1));
		}
		
		OKCFiscalPrinter.PrintRecMessageInfo prmi = (OKCFiscalPrinter.PrintRecMessageInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.PrintRecMessageInfo.class);
		prmi.PrintOptions.setValue(prtOptions);
		prmi.FreeText.setValue(lineString);

		int iResponse = 0;
		int status = -1;

		prmi.getBytes().toString();
		byte[] myarr = prmi.getText().getBytes();

		iResponse = sendPacketOnSecureMode(execNormal ? CMD_PRINTNORMAL : CMD_PRINTMESSAGE, myarr, myarr.length);

		if (iResponse != 0) {
			error(1);
			return -1;
		}

		receivedPacket = (DataPacket)readPort(execNormal ? CMD_PRINTNORMAL : CMD_PRINTMESSAGE, 16 + 7);

		status = receivedPacket.getPacketStatus();

		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}

		return 0;
	}
	
	/**
	 * Prints a line at once, bypassing the queue. saveToList uses it for logo and barcode lines
	 * after flushing the queued text.
	 */
	private int DirectPrintRecMessage(String lineString, boolean execNormal) throws Exception {
		if (lineString==null)
			return 0;
		
		OKCFiscalPrinter.PrintRecMessageInfo prmi = getMsgInfoOfLine(lineString);
		byte[] myarr = prmi.getText().getBytes();
		
		int iResponse = sendPacketOnSecureMode(execNormal ? CMD_PRINTNORMAL : CMD_PRINTMESSAGE, myarr, myarr.length);

		if (iResponse != 0) {
			error(1);
			return -1;
		}

		receivedPacket = (DataPacket)readPort(execNormal ? CMD_PRINTNORMAL : CMD_PRINTMESSAGE, 16 + 7);
		int status = receivedPacket.getPacketStatus();

		if (status != 0) 
		{
			error(receivedPacket.getErrorCode());
		}

		return 0;
	}
	
	/**
	 * Builds the request for one line with the same prefix rules as PrintRecMessageGMP3: '>' gives
	 * 62, 'Ñ' gives 165, anything else 45.
	 */
	private OKCFiscalPrinter.PrintRecMessageInfo getMsgInfoOfLine(String lineString) throws Exception
	{
		byte prtOptions = 45;
		
		if (lineString.startsWith(">")) {
			prtOptions = 62;
			lineString = rightTrim(lineString.substring(1));
		} else if (lineString.startsWith("Ñ")) 
		{
			prtOptions = (byte) 165;
			lineString = rightTrim(lineString.substring(1));
		}
		
		OKCFiscalPrinter.PrintRecMessageInfo prmi = (OKCFiscalPrinter.PrintRecMessageInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.PrintRecMessageInfo.class);
		prmi.PrintOptions.setValue(prtOptions);
		prmi.FreeText.setValue(lineString);
		return prmi;
	}
	
	
	/**
	 * Lines waiting to be printed as a block. saveToList adds to it, printBlockMessage empties it
	 * after a successful print, and isPrintMessage flushes it before most other commands are sent,
	 * so queued text prints ahead of them.
	 */
	static ArrayList<OKCFiscalPrinter.PrintRecMessageInfo> blockMessage = new ArrayList<OKCFiscalPrinter.PrintRecMessageInfo>();
	/**
	 * Queues one line for block printing. For a slip (documentType above 0) it first asks the
	 * printer how many lines remain; receipts assume 20. With no lines left, the line is printed
	 * directly. Logo and barcode lines flush the queue and then print alone. Other lines trigger a
	 * flush once 20 are queued.
	 */
	private void saveToList(String lineString, boolean noEJ, boolean execNormal) throws Exception
	{
		if (lineString==null)
			return;
		
		int reaminingLines = 20;
		if (documentType > 0)
		{
			OKCFiscalPrinter.PrinterStatusInfo psi = GetPrinterStatus();
			reaminingLines = psi.reaminingLines;
		}
		if (reaminingLines > 0)
		{
			if (lineString.startsWith("[LOGO]") || lineString.startsWith("[BARCODE]"))
			{
				printBlockMessage(blockMessage, reaminingLines);
				
				DirectPrintRecMessage(lineString, execNormal);				
			}
			else
			{
				OKCFiscalPrinter.PrintRecMessageInfo prmi = getMsgInfoOfLine(lineString);
				blockMessage.add(prmi);
				if (blockMessage.size() >= 20)
				{
					try {
						printBlockMessage(blockMessage, reaminingLines);
					} catch (Exception ex) {
						// If the flush throws, the line just added is removed again before the
						// exception is rethrown, so a retry does not queue it twice.
						blockMessage.remove(blockMessage.size() - 1);
						throw ex;
					}
				}
			}
		}
		else
		{
			// Reached when the slip has no lines left; the send path flushes any queued lines
			// before this one.
			PrintRecMessageGMP3(lineString, noEJ, execNormal);	
		}
	}

    /* @summary Exception for OKC error operation
     */


    // COMMANDS


    class Timer {
        /**
         * Stopwatch on System.currentTimeMillis; elapsed() gives milliseconds since construction
         * or the last reset().
         */
        long t = 0;
        public Timer() {
            reset();
        }
        public long elapsed() {
            return System.currentTimeMillis() - t;
        }
        public void reset() {
            t = System.currentTimeMillis();
        }
    }


    /**
     * Packs queued lines into 42-byte slots and prints them with PrintRecBlockMessage, removing
     * lines from the queue only after a 0 return. On a slip with more lines queued than remain, it
     * prints the first reaminingLines lines and then the rest as a second block. For example, 25
     * queued with 20 remaining give blocks of 840 and 210 bytes.
     */
    private void printBlockMessage(ArrayList<OKCFiscalPrinter.PrintRecMessageInfo> blockMessage, int reaminingLines) throws Exception {
        int ret = -1;
        // count is taken from the static queue. Both callers pass that same queue as the
        // parameter, so the two refer to one list.
        int count = FiscalPrinter.blockMessage.size();

        if (count == 0) {
            return;
        }

        if (FiscalPrinter.documentType > 0 && reaminingLines > 0
                && count > reaminingLines) {
            byte[] blockArr = new byte[reaminingLines * 42];
            for (int i = 0; i < reaminingLines; i++) {
                try {
                    byte[] arr = blockMessage.get(i).getBytes();
                    copyByteArray(0, i * 42, arr.length, arr, blockArr);
                } catch (Exception e) {
                }//TODO exception ?
            }
            ret = PrintRecBlockMessage(blockArr);
            if (ret == 0) {
                for(int i=0; i < reaminingLines; i++) {
                    try {
                        blockMessage.remove(0);
                    } catch (Exception e) {
                    }
                }
            }
            blockArr = new byte[(count - reaminingLines) * 42];
            for (int i = 0; i < (count - reaminingLines); i++) {
                try {
                    byte[] arr = blockMessage.get(i).getBytes();
                    copyByteArray(0, i * 42, arr.length, arr, blockArr);
                } catch (Exception e) {
                } //TODO exception ?
            }
            ret = PrintRecBlockMessage(blockArr);
            if (ret == 0) {
                for(int i = 0; i < (count - reaminingLines); i++) {
                    try {
                        blockMessage.remove(0);
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // A receipt, or a slip with enough room, gets one block of count × 42 bytes; 20 lines
            // give 840 bytes. An exception while copying a line is ignored and leaves its slot
            // zero or partly filled.
            byte[] blockArr = new byte[count * 42];
            for (int i = 0; i < count; i++) {
                try {
                    byte[] arr = blockMessage.get(i).getBytes();
                    copyByteArray(0, i * 42, arr.length, arr, blockArr);
                } catch (Exception e) {
                }
            }
            ret = PrintRecBlockMessage(blockArr);
            if (ret == 0) {
                for(int i = 0; i < count; i++) {
                    try {
                        blockMessage.remove(0);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /*
     * Registers a Total Event Eg : Payments, discounts
     */
    public int PrintRecTotal(double paymentCost, String paymentName, int paymentType, String CurType,
                             double CurAmt, boolean dontFinish, byte paymentNameType, int foreignCurrencyCode) throws Exception {

        // Records a payment. A negative amount larger than the register balance is cut to that
        // balance, then the amount is made positive, so -800 with balance 500 becomes 500. The
        // tender type is remapped and only the whole part of paymentCost is sent. On a timeout,
        // the balance check and AnyErrorTenderStage decide whether the reply counts as an error.
        byte[] myArr = new byte[1024];
        if(paymentCost < 0 && -paymentCost > getTransactionBalance()){
            paymentCost = getTransactionBalance();
        }
        paymentCost = (paymentCost < 0) ? -paymentCost : paymentCost;
        CurAmt = (CurAmt < 0) ? -CurAmt : CurAmt;
        // Tender type mapping: 9999 becomes 3, 2 becomes 9 and 3 becomes 2. Only for any other
        // type does dontFinish turn it into 7, so type 2 with dontFinish still sends 9.
        if (paymentType == 9999) {
            paymentType = 3;
        } else if (paymentType == 2) {
            paymentType = 9;
        } else if (paymentType == 3) {
            paymentType = 2;
        }else if(dontFinish)
        {
            paymentType = 7;
        }
        OKCFiscalPrinter.PrintRecTotalInfo prti = (OKCFiscalPrinter.PrintRecTotalInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.PrintRecTotalInfo.class);
        prti.Tender.setValue((long) paymentCost);
        prti.PrintOptions.setValue(paymentNameType);
        prti.Text.setValue(paymentName);
        prti.TenderType.setValue(paymentType);
        prti.CashBackType.setValue(0);
        LogManager.ErrorLog("Tender Type : "+ prti.TenderType.value);

        myArr = prti.getBytes();
        int iResponse = 0;
        int status = -1;
        iResponse = sendPacketOnSecureMode(CMD_TENDER, myArr, myArr.length);

        if (iResponse != 0) { error(1); return -1; }

        tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_TENDER, 23);
        status = receivedPacket.getPacketStatus();
        if (status != 0) {
            if(status == 5)
            {
                // Balance check: 1 when register and printer balances differ by exactly this
                // payment, for example register 500, printer 300 and payment 200. The payment is
                // then treated as recorded.
                if(CheckTransactionDiscrepancy((long) paymentCost) == 1)
                    return 0;
                else{
                    receivedPacket = tempReceivedPacket;
                }

            }
            int tempErrorCode = receivedPacket.getErrorCode();
            if(!AnyErrorTenderStage(paymentCost, status)){
                LogManager.ErrorLog("Odeme asamasinda printer ve kasa uyusmazligi engellendi...");
                return 0;
            }
            error(tempErrorCode);

        }
        return 0;
    }

    /**
     * Decides whether a failed step counts as an error. It returns true unless status is 5, and
     * also true for documentType -2 or 2. Otherwise it polls GetLastTransactionInfo for up to 60
     * seconds and returns false only when the printer's BalanceDue plus the amount equals
     * Struc.tra.bal, for example 400 + 100 against 500.
     */
    private boolean AnyErrorTenderStage(double paymentCost, int status) {
        if(status != 5) return true;

        if(documentType == -2 || documentType == 2){
            return true;
        }

        OKCFiscalPrinter.TransactionInfo ti = null;
        double paymentsTotal = 0;
        int timeout = 60 * 1000;
        Timer t = new Timer();
        try {
            t.reset();
            do { ti = GetLastTransactionInfo(); }
            while (ti == null && t.elapsed() < timeout);

            if(ti == null){
                return true;
            }
            // BalanceDue is parsed as a double and the sum is compared for exact equality. A query
            // that throws leaves the printer total at 0.
            paymentsTotal = Double.parseDouble(ti.BalanceDue);
        } catch (Exception e) {
            LogManager.ErrorLog("Tender Stage - Get Last Transaction Error.." + e);
        }

        if(paymentsTotal + paymentCost != Struc.tra.bal){
            return true;
        }
        else
            return false;

    }

    /*
     * Ends a Fiscal Receipt
     *
     * boolean sendEndReceipt : if false, get last transaction and send propper end command
     * returns: ErrorCode
     */
    public int EndFiscalReceiptOrDocument(boolean sendEndReceipt) throws Exception {// Fiscal=80, FiscalDocument=81, Nonfiscal=114
        // Closes the open document. With sendEndReceipt true it sends CMD_ENDFISCALRECEIPT without
        // asking. With false it reads the last transaction first: CATALOG, DIPLOMATIC, RETURN or
        // INVOICE types get CMD_ENDFISCALDOCUMENT, a STATE_NONFISCAL state gets CMD_ENDNONFISCAL,
        // and anything else the receipt end. It returns -1 without error() when the query gives
        // null or the send fails.
        int iResponse = 0;
        int status = 0;
        byte[] data = {};
        int CMD = CMD_ENDFISCALRECEIPT;
        String transactionType = "";

        if(!sendEndReceipt) {
            OKCFiscalPrinter.TransactionInfo ti = GetLastTransactionInfo();

            if(ti == null) {
                return -1;
            }

            transactionType = ti.TransactionType;
            if("CATALOG".equalsIgnoreCase(transactionType) || "DIPLOMATIC".equalsIgnoreCase(transactionType) || "RETURN".equalsIgnoreCase(transactionType) || "INVOICE".equalsIgnoreCase(transactionType)) {
                CMD = CMD_ENDFISCALDOCUMENT;
            } else if("STATE_NONFISCAL".equalsIgnoreCase(ti.TransactionState)) {
                CMD = CMD_ENDNONFISCAL;
            }
        }

        iResponse = sendPacketBothServiceModeSecureMode(CMD, data, data.length);
        if ( iResponse != 0) { return -1; }
        receivedPacket = (DataPacket) readPort(CMD, 561);
        status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
        if (status != 0) { error(receivedPacket.getErrorCode()); }
        return 0;
    }

    /**
     * Opens a CashDrawer
     * parameters: CashDrawer id
     */
    public int OpenCashDrawer(int drawer) throws Exception {
        // Starts with an attempt count of 0, allowing up to three further attempts.
        return OpenCashDrawer(drawer,0);
    }


    /*
     * Opens a CashDrawer, retrying while the printer reports the drawers as closed
     *
     * parameters: CashDrawer id, number of attempts already made
     */
    public int OpenCashDrawer(int drawer,int tryCount) throws Exception {
        // The request byte is 0x32 plus the drawer number. The results 0x31 and 0x32, from drawer
        // -1 or 0, are replaced by 0x33, so drawers 0 and 1 send the same byte and drawer 2 sends
        // 0x34. If the reply reports all drawers closed (0x30), the method calls itself with
        // tryCount + 1 while tryCount is at most 2. At most four requests go out, and the results
        // of those calls are ignored.
        int iResponse = 0;
        int status = -1;
        byte[] data = { (byte) (0x32 + drawer) };
        if (data[0] == 0x31 || data[0] == 0x32) {
            data[0] = 0x33;
        }

        LogManager.ErrorLog("OPEN CASH DRAWER:DATA:",data);

        iResponse = sendPacketBothServiceModeSecureMode(CMD_OPENCASHDRAWER, data,
                data.length);
        if ( iResponse != 0) { error(1); return -1; }
        receivedPacket = (DataPacket) readPort(CMD_OPENCASHDRAWER, 9);
        status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
        if (status != 0) { error(receivedPacket.getErrorCode()); }

        byte[] myArr = receivedPacket.getData();

        if(myArr[0] == 0x31){
            LogManager.ErrorLog("OPEN CASH DRAWER : All Drawers Opened !");
        }
        else if (myArr[0] == 0x30){
            LogManager.ErrorLog("OPEN CASH DRAWER : All Drawers Closed !");
            if(tryCount <= 2){
                tryCount++;
                this.OpenCashDrawer(drawer,tryCount);
            }
        }

        return 0;
    }


    /*
     * Opens CashDrawer 2
     *
     * parameters: none
     */
    public int OpenCashDrawer() throws Exception {
        // Drawer 2, request byte 0x34.
        return OpenCashDrawer(2);
        
    }
    /**
     * Returns the send error or the packet status without calling error(). A result of 0 means the
     * reply arrived with status 0, and its data carries the drawer bits that getDrawerOpened
     * reads.
     */
    public int checkDrawer() throws OKCException {
        try
        {
            int iResponse = 0;
            // A null payload is accepted with length 0 because copyByteArray copies nothing in
            // that case.
            iResponse = sendPacketBothServiceModeSecureMode(CMD_CHECKDRAWER, null, 0);
            if (iResponse != 0) { return iResponse; }
            receivedPacket = (DataPacket) readPort(CMD_CHECKDRAWER,8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (receivedPacket.getPacketStatus() != 0) { return receivedPacket.getPacketStatus(); }
        return 0;
    }
    /**
     * True when the drawer reports open. If checkDrawer fails, it falls back to GetStatusFCU(2),
     * which fetches the printer status into receivedPacket; it then returns true only when that
     * reply's first byte is zero, and false on any exception. Otherwise bit 0 of the drawer
     * reply's first byte decides.
     */
    public boolean getDrawerOpened() throws OKCException {
        int status=1;
        int ret= checkDrawer() ;
        if(ret!=0)
        {
            byte []prtStatus;
            try
            {
                status=GetStatusFCU(2);
                prtStatus=receivedPacket.getData();

                if(prtStatus[0]!=0)
                    return false;
                else
                    return true;
            }
            catch (Exception e) {
                return false;
            }
        }

        byte []prtStatus=receivedPacket.getData();
        if ((prtStatus[0] & 1) > 0)
            return true;
        else
            return false;
    }


    /*
     * Executes a Start of Day command
     *
     * parameters: none
     * results: ErrorCode
     */
    public int StartOfDay() {
        return ASROperations.StartOfDay();
    }
    
    public int StartOfDay(int executionType) {
    	return ASROperations.StartOfDay(executionType);
    }

    
    /*
     * Sets up the VAT rates available
     *
     * parameters: Array of VAT Rates.
     * results: ErrorCode
     */
    public int SetVATRates(short[] vatRates) {
        // Sends the VAT rate table in Cp858 and repeats the whole request until a reply has status
        // 0. The length passed is the character count, which equals the byte count in single-byte
        // Cp858. Errors thrown by error() are only logged, so a printer that keeps rejecting the
        // table keeps the loop going. A send failure on the first pass leaves status 0 and ends
        // the loop. The result is 0.
        int iResponse = 0;
        int status = 0;
        int cmd = CMD_SETVATTABLE;
        do {
            try {
                OKCFiscalPrinter.SetVatRatesInfo svti = (OKCFiscalPrinter.SetVatRatesInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SetVatRatesInfo.class);
                svti.vatRates.setValue(vatRates);
                iResponse = sendPacketBothServiceModeSecureMode(cmd, svti.getText().getBytes("Cp858"), svti.getText().length());
                if (iResponse != 0) { error(1); }
                else {
                    try { receivedPacket = (DataPacket) readPort(cmd, 9); }
                    catch (IOException e) { e.printStackTrace(); }
                    status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
                    if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
                }
            } catch ( Exception e) {
                LogManager.ErrorLog(e);
            }
        } while (status != 0);
        return 0;
    }


    /*
     * Gets the defined VAT indexes
     *
     * parameters: none returns : VATInfo object
     */
    public OKCFiscalPrinter.VATInfo GetVATIndexes() throws Exception {
        // Reads the VAT table with CMD_GETVATTABLE and parses it; null after a send failure or a
        // non-zero status.
        OKCFiscalPrinter.VATInfo vi = null;
        try {
            if (sendPacketBothServiceModeSecureMode(CMD_GETVATTABLE, null, 0) != 0) { return null; }
            receivedPacket = (DataPacket) readPort(CMD_GETVATTABLE, 9);
            vi = (OKCFiscalPrinter.VATInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.VATInfo.class, receivedPacket.data);
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.ErrorLog(e);
        }
        if (receivedPacket.getPacketStatus() != 0) { error(receivedPacket.getErrorCode()); return null; }
        return vi;
    }

    /*
     * Sets up the VAT rates available
     *
     * parameters: Array of VAT Rates. Array of VAT Names.
     * results: ErrorCode
     */
    public int SetVATRates(short[] vatRates, String[] vatNames) {
        // Same retry loop as SetVATRates(short[]), sending rates and names with CMD_SETVAT.
        int iResponse = 0;
        int status = 0;
        int cmd = CMD_SETVAT;
        do {
            try {
                OKCFiscalPrinter.SetVatRatesAndNamesInfo svi = (OKCFiscalPrinter.SetVatRatesAndNamesInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SetVatRatesAndNamesInfo.class);
                svi.vatRates.setValue(vatRates);
                svi.vatNames.setValue(vatNames);
                iResponse = sendPacketBothServiceModeSecureMode(cmd,svi.getText().getBytes("Cp858"), svi.getText().length());
                if (iResponse != 0) { error(1); }
                else {
                    try { receivedPacket = (DataPacket) readPort(cmd, 9); }
                    catch (IOException e) { e.printStackTrace(); }
                    status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
                    if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
                }
            } catch ( Exception e) {
                LogManager.ErrorLog(e);
            }
        } while (status != 0);
        return 0;
    }


    /*
     * Sets up the VAT used for food card payments
     *
     * parameters: calculated VAT index, VAT value
     * results: ErrorCode
     */
    public int SetFoodPaymentVatRates(short vatCalculated, short vatValue) {
        // Same retry loop, sending the calculated VAT index and VAT value for food card payments
        // with configuration type "0".
        int iResponse = 0;
        int status = 0;
        int cmd = CMD_SETFOODVAT;
        do {
            try {

                OKCFiscalPrinter.FoodCardPaymentVatInfo foodCardPaymentVatInfo = (OKCFiscalPrinter.FoodCardPaymentVatInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.FoodCardPaymentVatInfo.class);
                foodCardPaymentVatInfo.ConfigurationType.setValue("0");
                foodCardPaymentVatInfo.CalculatedVatIndex.setValue(vatCalculated);
                foodCardPaymentVatInfo.VatValue.setValue(vatValue);

                iResponse = sendPacketBothServiceModeSecureMode(cmd, foodCardPaymentVatInfo.getText().getBytes("Cp858"), foodCardPaymentVatInfo.getText().length());
                if (iResponse != 0) { error(1); }
                else {
                    try { receivedPacket = (DataPacket) readPort(cmd, 9); }
                    catch (IOException e) { e.printStackTrace(); }

                    status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
                    if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
                }
            } catch ( Exception e) {
                LogManager.ErrorLog(e);
            }
        } while (status != 0);
        return 0;
    }

    /*
     * Gets the defined VAT indexes with Departments
     *
     * parameters: none returns : VATInfo object
     */
    public OKCFiscalPrinter.VATInfo GetVATIndexesWithDepartments() throws Exception {
        // Like GetVATIndexes, but reads with CMD_GETVAT (0xA1) instead of CMD_GETVATTABLE (0xB9).
        OKCFiscalPrinter.VATInfo vi = null;
        try {
            if (sendPacketBothServiceModeSecureMode(CMD_GETVAT, null, 0) != 0) { return null; }
            receivedPacket = (DataPacket) readPort(CMD_GETVAT, 9);
            vi = (OKCFiscalPrinter.VATInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.VATInfo.class, receivedPacket.data);
        } catch ( IOException e) {
            e.printStackTrace();
            LogManager.ErrorLog(e);
        }

        if (receivedPacket.getPacketStatus() != 0) { error(receivedPacket.getErrorCode()); return null; }
        return vi;
    }

    /**
     * Reads the VAT distribution by department in secure mode only, unlike the other VAT queries,
     * which choose the mode from the service key state.
     */
    public OKCFiscalPrinter.GetVATDistributionByDepartment GetVATDistributionByDepartment() throws Exception {
        OKCFiscalPrinter.GetVATDistributionByDepartment gvdbd = null;
        try {
            if (sendPacketOnSecureMode(CMD_GETVATDISTRIBUTIONBYDEPARTMENT, null, 0) != 0) { return null; }
            receivedPacket = (DataPacket) readPort(CMD_GETVATDISTRIBUTIONBYDEPARTMENT, 9);
            gvdbd = (OKCFiscalPrinter.GetVATDistributionByDepartment) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.GetVATDistributionByDepartment.class, receivedPacket.data );
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.ErrorLog(e);
        }

        if (receivedPacket.getPacketStatus() != 0) { error(receivedPacket.getErrorCode()); return null; }
        return gvdbd;
    }

    /**
     * Shows two texts on the customer display. The send result is not checked, so the reply is
     * read even after a failed send; the method returns the packet status.
     */
    public int DisplayCustomerMessage(String CustomerLine1, String CustomerMessage1) throws Exception {
        int status = 0;
        OKCFiscalPrinter.DisplayCustomerMessage dcm = null;
        try {
            dcm = (OKCFiscalPrinter.DisplayCustomerMessage) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.DisplayCustomerMessage.class);
            dcm.CustomerLine.setValue(CustomerLine1);
            dcm.CustomerMessage.setValue(CustomerMessage1);
            sendPacketBothServiceModeSecureMode(CMD_DISPLAYCUSTOMERMESSAGE, dcm.getBytes(), dcm.getBytes().length);
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.ErrorLog(e);
        }
        try {
            receivedPacket = (DataPacket) readPort(CMD_DISPLAYCUSTOMERMESSAGE, 9);
            status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
        } catch (IOException ex) {
            ex.printStackTrace();
            LogManager.ErrorLog(ex);
        }
        if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
        return status;
    }

    /**
     * Sends the receipt limit and the date it takes effect, encoded in Cp858, and returns the
     * packet status. The reply is read even if the send failed.
     */
    public int SetReceiptLimit(String receiptLimit, String effectiveDate) throws Exception {
        int status = 0;
        OKCFiscalPrinter.SetReceiptLimit srl = null;
        try {
            srl = (OKCFiscalPrinter.SetReceiptLimit) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SetReceiptLimit.class);
            srl.ReceiptLimit.setValue(receiptLimit);
            srl.EffectiveDate.setValue(effectiveDate);
            sendPacketBothServiceModeSecureMode(CMD_SETRECEIPTLIMIT, srl.getText().getBytes("Cp858"), srl.getText().length());
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.ErrorLog(e);
        }
        try {
            receivedPacket = (DataPacket) readPort(CMD_SETRECEIPTLIMIT, 9);
            status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
        } catch (IOException ex) {
            ex.printStackTrace();
            LogManager.ErrorLog(ex);
        }
        if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
        return status;
    }

    /**
     * Reads the user certificate with a 20-second timeout; readPortGMP3 writes any file-transfer
     * messages in the reply to Cert.cer. The timeout is restored on the send-failure return and at
     * the end.
     */
    public int ReadUsrCertificate() throws Exception {
        int iResponse = 0;
        int status = 0;
        byte[] data = {};
        int tempTimeout = readTimeout;
        readTimeout = 20000;
        iResponse = sendPacketBothServiceModeSecureMode(CMD_READUSERCERTIFICATE, data, data.length);
        if ( iResponse != 0) { readTimeout = tempTimeout; return iResponse; }

        try { receivedPacket = (DataPacket) readPortGMP3(CMD_READUSERCERTIFICATE, 9, "Cert.cer"); }
        catch (IOException e) { e.printStackTrace(); }
        status = receivedPacket.getPacketStatus();
        if (status != 0) { error(receivedPacket.getErrorCode()); }
        readTimeout = tempTimeout;
        return status;
    }

    /**
     * Same retry-until-status-0 loop as SetVATRates, sending department VAT indexes and names.
     */
    public int SetDepartmentInfo(short[] deptVATRates, String[] deptNames) {
        int iResponse = 0;
        int status = 0;
        int cmd = CMD_SETDEPARTMENTINFO;
        do {
            try {
                OKCFiscalPrinter.SetDepartmentInfo sdi = (OKCFiscalPrinter.SetDepartmentInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SetDepartmentInfo.class);
                sdi.DeptVATRates.setValue(deptVATRates);
                sdi.DeptNames.setValue(deptNames);
                iResponse = sendPacketBothServiceModeSecureMode(cmd, sdi.getText().getBytes("Cp858"), sdi.getText().length());
                if (iResponse != 0) { error(1); }
                else {
                    try { receivedPacket = (DataPacket) readPort(cmd, 9); }
                    catch (IOException e) { e.printStackTrace(); }
                    status = receivedPacket.getPacketStatus();//TODO: hard coded value ??
                    if (status != 0) { int errCode = receivedPacket.getErrorCode(); error(errCode); }
                }
            } catch ( Exception e) {
                LogManager.ErrorLog(e);
            }
        } while (status != 0);
        return 0;
    }




	/**
	 * Reads the department definitions; null after a send failure or a non-zero status.
	 */
	public OKCFiscalPrinter.GetDepartmentInfo GetDepartmentInfo() throws Exception {
		OKCFiscalPrinter.GetDepartmentInfo gdi = null;
		try {
			if(sendPacketBothServiceModeSecureMode(CMD_GETDEPARTMENTINFO, null, 0) != 0) return null;
			receivedPacket = (DataPacket) readPort(CMD_GETDEPARTMENTINFO, 9);

			gdi = (OKCFiscalPrinter.GetDepartmentInfo)okc.getFiscalSingletonObject(OKCFiscalPrinter.GetDepartmentInfo.class, receivedPacket.data);
		} catch (IOException e) {
			e.printStackTrace();
			LogManager.ErrorLog(e);
		}
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			return null;
		}
		return gdi;

	}

	/**
	 * Writes footer lines by index, only on GMP3 printers; elsewhere it returns 0 without sending.
	 * Null entries are skipped. A leading option character accepted by checkPrintOptions is
	 * stripped and sent as the print option. Each line is resent until its reply has status 0.
	 */
	public int SetFooter(String[] lines)
	{
		if (!isGMP3){ return 0; }
		
		int iResponse = 0;
		int status = 0;
		LogManager.logMethodName('+');
		
		for (int i = 0; i < lines.length; i++)
		{
			do{
				try {
					if (lines[i]!=null){
						byte prtOptions = '-';
						
						String tempLine, line;
						line = lines[i];
						tempLine = line;
						
						if (ASROperations.checkPrintOptions(line)){
							prtOptions = (byte) line.charAt(0);
							line = line.substring(1);
						}
						
						OKCFiscalPrinter.SetFooterInfo sfi = (OKCFiscalPrinter.SetFooterInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.SetFooterInfo.class);
						sfi.LineNo.setValue((i));
						
						// tempLine holds the text from before the option character was removed. An
						// empty line, or one starting with NUL, gets no print option.
						if (tempLine.length() > 0 && tempLine.charAt(0) != 0x0)
							sfi.PrintOptions.setValue(prtOptions);
						
						sfi.Text.setValue(line);
												
						LogManager.ErrorLog("Footer(" + i + ") : "+sfi.getText());

						iResponse = sendPacketBothServiceModeSecureMode(CMD_SETFOOTER, sfi.getText().getBytes(Struc.oem), sfi.getText().getBytes(Struc.oem).length);
						
						if (iResponse != 0) {
							error(1);
						} else {
							receivedPacket = (DataPacket) readPort(CMD_SETFOOTER, 9);
							status = receivedPacket.getPacketStatus();
							LogManager.ErrorLog("Indis : " + i + " -> Status : " + status);
							if (status != 0)
								error(receivedPacket.getErrorCode());
						}
					}
				} catch (Exception e) {
					LogManager.logMethodName('*');
					LogManager.ErrorLog(e);
				}
			}while (status!=0);
		}
		return 0;
	}
	
	/**
	 * Writes a single header line with the same option handling as SetFooter, but without
	 * retrying. Errors are logged, and it returns 0 either way.
	 */
	public int setSpecialLinesHeader(int lineNo,String text){
		int iResponse = 0;
		int status = 0;
		try {
			byte prtOptions = '-';
			
			String line;
			line = text;
			if (ASROperations.checkPrintOptions(line)){				
				prtOptions = (byte) line.charAt(0);
				line = line.substring(1);
			}
			
			OKCFiscalPrinter.SetHeaderInfo shi = (OKCFiscalPrinter.SetHeaderInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.SetHeaderInfo.class);
			
			shi.LineNo.setValue(lineNo);
			
			if (line.length() > 0 && line.charAt(0) != 0x0)
				shi.PrintOptions.setValue(prtOptions);
			
			shi.Text.setValue(line);
			
			LogManager.ErrorLog("Header(" + lineNo + ") : "+shi.getText());
			iResponse = sendPacketBothServiceModeSecureMode(CMD_SETHEADER, shi.getText().getBytes(Struc.oem), shi.getText().getBytes(Struc.oem).length);
			if (iResponse != 0) {
				error(1);
			}
			receivedPacket = (DataPacket) readPort(CMD_SETHEADER, 9);
			status = receivedPacket.getPacketStatus();
			LogManager.ErrorLog("Indis : " + lineNo + " -> Status : " + status);

			if (status != 0){
				error(receivedPacket.getErrorCode());
			}
		} catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		return 0;
		
	}
	
	public int SetHeader(String sData)
	{
		int iResponse = 0;
		int status = 0;
		LogManager.logMethodName('+');
		
		// sData holds 16 header lines of 40 characters each
		for (int i = 0; i < 16; i++) {
			do{
				try {
					byte prtOptions = '-';
					
					String tempLine, line;
					line = sData.substring(i * 40, (i + 1) * 40);
					tempLine = line;
					if (ASROperations.checkPrintOptions(line)){				
						prtOptions = (byte) line.charAt(0);
						line = line.substring(1);
					}
					
					OKCFiscalPrinter.SetHeaderInfo shi = (OKCFiscalPrinter.SetHeaderInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.SetHeaderInfo.class);
					
					shi.LineNo.setValue(i);
					// A line whose first character is NUL gets no print option.
					if (tempLine.charAt(0) != 0x0)
						shi.PrintOptions.setValue(prtOptions);
					shi.Text.setValue(line);
					
					LogManager.ErrorLog("Header(" + i + ") : "+shi.getText());
					iResponse = sendPacketBothServiceModeSecureMode(CMD_SETHEADER, shi.getText().getBytes(Struc.oem), shi.getText().getBytes(Struc.oem).length);
					if (iResponse != 0) {
						error(1);
					}else{
					receivedPacket = (DataPacket) readPort(CMD_SETHEADER, 9);
					status = receivedPacket.getPacketStatus();
					LogManager.ErrorLog("Indis : " + i + " -> Status : " + status);
					
					if (status != 0)
						error(receivedPacket.getErrorCode());
					}
				} catch (Exception e) {
					LogManager.logMethodName('*');
					LogManager.ErrorLog(e);
				}
			}while (status!=0);
		}
		return 0;
	}
	
	public String GetHeader(int line) throws Exception {

		try {
			int iResponse = 0;
			int status = -1;
			// lines 0-9 are sent as '0'..'9', later lines as 'A' onwards
			byte[] data = {(byte) (line < 10 ? ('0' + line): ('@' + (line - 9)))};
			iResponse = sendPacketBothServiceModeSecureMode(CMD_GETHEADER, data, data.length);
			if (iResponse != 0) {
				error(1);
				return null;
			}
			receivedPacket = (DataPacket) readPort(CMD_GETHEADER, 9);
			status = receivedPacket.getPacketStatus();
			if (status != 0)
				error(receivedPacket.getErrorCode());

			// The reply data is decoded with Struc.oem. After a non-zero status this line runs
			// only if error() returned.
			return new String(receivedPacket.getData(), Struc.oem);
		} catch (IOException e) {
			e.printStackTrace();
			LogManager.ErrorLog(e);
		}
		return null;
	}
	
	private int baseSendReceive(int cmd) throws Exception {
		return baseSendReceive(cmd,readTimeout);
	}

	// sends a command without data, using the given read timeout for this call only
	private int baseSendReceive(int cmd,int timeout) throws Exception {
		// The try/finally puts readTimeout back even when error() throws. Returns the packet
		// status, or -1 after a send failure if error(1) returns.
		int iResponse = 0;
		int status = -1;
		int tempTimeout = readTimeout;
		readTimeout = timeout;
		try {
			iResponse = sendPacketBothServiceModeSecureMode(cmd,null,0);
			if (iResponse != 0){
				error(1);
				return -1;
			}
			receivedPacket = (DataPacket) readPort(cmd,23);
			status = receivedPacket.getPacketStatus();
			if (status != 0)
				error(receivedPacket.getErrorCode());
		} finally {
			readTimeout = tempTimeout;
		}
		return status;
	}

	public int PrintReportZ() throws Exception {
		// The Z and X reports run with a 60-second read timeout.
		return baseSendReceive(CMD_ZREPORT,60000);
	}

	public int PrintReportX() throws Exception {
		return baseSendReceive(CMD_XREPORT,60000);
	}

	/**
	 * Requests the monthly report. Type '2' reads a normal reply; type '1' reads through
	 * readPortGMP3, so the report data is written to fileName. Other types skip the read and use
	 * the previous receivedPacket. The read runs with 60 seconds, and the old timeout is restored
	 * at the end. Exceptions are logged and leave -1.
	 */
	public int ReportProcess(char type, String date,String fileName){
		int status = -1;
		int iResponse = -1;
		int tempTimeout = readTimeout;
		try{
			int cmd = CMD_MONTHLYREPORT;
			LogManager.ErrorLog("reportProcess // Type:" + type + " Date:" + date);
			OKCFiscalPrinter.MonthlyReport pptri = (OKCFiscalPrinter.MonthlyReport) okc.getFiscalSingletonObject(OKCFiscalPrinter.MonthlyReport.class);
			pptri.Type.setValue(type);
			pptri.Start.setValue(date);
			
			LogManager.ErrorLog("reportProcess:"+pptri.getText());
			
			iResponse = sendPacketBothServiceModeSecureMode(cmd, pptri.getText().getBytes("Cp858") , pptri.getText().length());
			
			if (iResponse != 0)
				return -1;
			
			readTimeout = 60000;
			
			if (type == '2')
				
				receivedPacket = (DataPacket) readPort(cmd, 9);
			
			else if (type == '1')
				
				receivedPacket = (DataPacket) readPortGMP3(cmd, 9,fileName);
			
			readTimeout = tempTimeout;
			
			status = receivedPacket.getPacketStatus();
			
			if (status != 0){
				error(receivedPacket.getErrorCode());
			}
		}catch (Exception e) {
			LogManager.ErrorLog("reportProcess Error :");
			LogManager.ErrorLog(e);
		}
		readTimeout = tempTimeout;
		return status;
	}
	
	public int PrintDiagnosticReport() throws Exception {
		return baseSendReceive(CMD_DIAGNOSTIC_REPORT);
	}
	
	public int ResetUser() throws Exception {
		return baseSendReceive(CMD_RESET_USER);
	}
	
	/**
	 * Saves the Z report as XML and parses it. A non-zero result prints a console notice and
	 * returns null. If SaveZasXML throws, ret stays 0 and parsing is still tried, so a file from
	 * an earlier save may be read, or parseZ_XML throws.
	 */
	public Z_RptInfo getZreportToShow(int ZNo) throws Exception{
		int ret = 0;
		try {
			ret = SaveZasXML(ZNo);
		} catch (Exception e) {
		}
		
		if (ret!=0){
			
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			LogManager.ErrorLogWithConsole("*****************************SON Z RAPORU BILGILERI*****************************");
			LogManager.ErrorLogWithConsole("**                      !!!BILGILERE ERISIM SAGLANAMADI !!!                   **");
			LogManager.ErrorLogWithConsole("BILGILERIN GORUNTULENMESI ICIN MALI UYGULAMA VERSIYONU 1.8.29 ve UZERI OLMALIDIR");
			LogManager.ErrorLogWithConsole("      MALI UYGULAMA VERSIYONU DOGRU ISE OKC BAGLANTILARINI KONTROL EDINIZ       ");
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");		
			LogManager.ErrorLogWithConsole("--------------------------------------------------------------------------------");
			
			return null;
		}
		
		return parseZ_XML(getZ_fileName(ZNo));
	}
	
	/**
	 * Like getZreportToShow without the notice; any failure surfaces as an exception from
	 * SaveZasXML or parseZ_XML.
	 */
	public Z_RptInfo getZreport(int ZNo) throws Exception{
		SaveZasXML(ZNo);
		
		return parseZ_XML(getZ_fileName(ZNo));
	}
	
	/**
	 * Asks the printer for Z report ZNo as XML; the reply's file-transfer messages are written to
	 * getZ_fileName(ZNo). Throws OKCException on non-GMP3 printers. Returns -1 after a send
	 * failure, and the error code after a non-zero status if error() returns.
	 */
	public int SaveZasXML(int ZNo) throws Exception {

		if (!isGMP3)
			throw new OKCException("OKC Versiyonu Yanlış!");

		deleteOldZFiles();
		
		OKCFiscalPrinter.ReadZasXMLInfo info = (OKCFiscalPrinter.ReadZasXMLInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.ReadZasXMLInfo.class);
		info.Zno.setValue(ZNo);
		
		LogManager.ErrorLog("SaveZasXML:ZNo:" + info.getText());
		
		int iResponse = 0;

		iResponse = sendPacketBothServiceModeSecureMode(CMD_READ_ZasXML, info.getText().getBytes("Cp858") , info.getText().length());
		
		if (iResponse != 0)
			return -1;
		
		String fileName = getZ_fileName(ZNo);
		receivedPacket = (DataPacket) readPortGMP3(CMD_READ_ZasXML, 8,fileName);
		
		if (receivedPacket.getPacketStatus() != 0) {
			int res = receivedPacket.getErrorCode();
			error(res);
			return res;
		}
		
		return 0;

	}
	
	// removes old Z report XML files, only on the first call
	private void deleteOldZFiles() {
		// Deletes regular files in /home/reg/gd90 whose names split at dots into exactly two
		// parts, the first starting with Z_rpt and the second being xml. So Z_rpt12.xml is deleted
		// and Z_rpt12.old.xml stays. The flag is cleared even when listing fails.
		if (!deleteFilesOnlyOneTime)
			return;

		try {
			LogManager.ErrorLog("Eski Z raporu dosyalari siliniyor...");
			
			File dir = new File("/home/reg/gd90");
			
			File[] listOfFiles = dir.listFiles();
			    for (int i = 0; listOfFiles!=null && i < listOfFiles.length; i++) {
			      if (listOfFiles[i].isFile()) {
			        String fileName = listOfFiles[i].getName();
			        String[] temp = fileName.split("\\.");
			        if (temp!=null && temp.length==2){
			        	if (temp[0].startsWith("Z_rpt") && temp[1].equals("xml"))
			        		listOfFiles[i].delete();	
			        }			        
			       }
			    }
			    
			    LogManager.ErrorLog("Eski Z raporu dosyalari silindi...");
			
			
		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		
		deleteFilesOnlyOneTime = false;
		
	}
	
	/**
	 * Parses a saved Z report file into Z_RptInfo. Report nodes named Field mark VERSION 2 and are
	 * used as groups; otherwise the Fields nodes are read and VERSION is 1. Each group is stored
	 * under its Group name, with department totals keyed by INDEX. Every failure, including a
	 * missing file, ends as an OKCException carrying the parse message.
	 */
	private Z_RptInfo parseZ_XML(String fileName) throws OKCException {

		String _currentXML = "";
		XMLNODE[] nodeObjects = null;
		XMLNODE[] Znode = null;
		XMLNODE[] nodeDept = null;
		XMLNODE[] controlfield = null;
		Z_RptInfo Z = new Z_RptInfo();
		
		try{
			if (new File(fileName).exists()){
				String _cLine ="";
				BufferedReader br = new BufferedReader(new FileReader(fileName));
				
				while( (_cLine=br.readLine()) != null )
				 {
				  _currentXML += _cLine;
				 }
				br.close();
				
				Znode = XMLParser.parse(_currentXML, ZInfo.class, "Report", "Z");
				
				ZInfo z =  (ZInfo) Znode[0];
				
				if (z.isParsedCorrectly()){
					Z.Z = z;
					
					String nodeName = "Fields";
					
					//CHECK Z VERSION
					controlfield = XMLParser.parse(_currentXML, ZFieldGroup.class, "Report", "Field");
					
					if (controlfield.length>0){
						nodeName =  "Field";
						Z.Z.VERSION = 2;
					}else{
						Z.Z.VERSION = 1;
					}
					
					ZFieldGroup zi = null;
					nodeObjects  = XMLParser.parse(_currentXML, ZFieldGroup.class, "Report", nodeName);
					
					for (int i = 0; i < nodeObjects.length; i++) {
						zi =  (ZFieldGroup)nodeObjects[i];
						zi.GroupId = i;
						
						ZFieldDept d = null;
						if (i==0){
							// Only the first group gets previous cumulative values; for example,
							// CUMULATIVE_SALES 50000 and TOTAL_SALES 2000 give 48000.
							zi.PRE_CUMULATIVE_SALES = (Long.parseLong(zi.CUMULATIVE_SALES)-Long.parseLong(zi.TOTAL_SALES)) + "";
							zi.PRE_CUMULATIVE_VAT = ( Long.parseLong(zi.CUMULATIVE_VAT) - Long.parseLong(zi.TOTAL_VAT)) + "";
						}
						
						// OTHERTOTAL is sales plus collections (0 when absent) minus cash and
						// credit: 2000 + 0 - (1500 + 300) = 200. It is computed before the group's
						// parse check, so a missing number throws here first.
						zi.OTHERTOTAL = ( (Long.parseLong(zi.TOTAL_SALES) + (zi.COLLECTIONTOTAL != null? Long.parseLong(zi.COLLECTIONTOTAL) : 0L) ) - (Long.parseLong(zi.CASHTOTAL) + Long.parseLong(zi.CREDITTOTAL))  ) +"";
						
						if (!zi.isParsedCorrectly()){
							LogManager.ErrorLog(fileName
									+ " dosyası parse edilemedi!");
							
							throw new OKCException("Z XML Parse Edilemedi");
						}
						
						Z.Fields.put(zi.Group, zi); //ADD FIELDS
						
						if (zi.DEPT_TOTALS != null){
							nodeDept  = XMLParser.parse(zi.DEPT_TOTALS,  ZFieldDept.class, "DEPT_TOTAL", "DEPT_TOTAL");
						
							for (int j = 0; j < nodeDept.length; j++) {
								
								d = (ZFieldDept)nodeDept[j];
													
								if (!d.isParsedCorrectly()){
									LogManager.ErrorLog(fileName + " dosyası parse edilemedi!");
									
									throw new OKCException("Z XML Parse Edilemedi");
								}
								
								zi.DEPT_TOT.put( d.INDEX, d); //ADD Dept Totals
								
							}
						}
					}
					return Z;
				}
				else{
					LogManager.ErrorLog(fileName
							+ " dosyası parse edilemedi!");
					
					throw new OKCException("Z XML Parse Edilemedi");
				}
				
			}else{
				LogManager.ErrorLog(fileName
						+ " dosyası bulunamadı!");
				
				throw new OKCException("Z XML Dosyası Bulunamadı");
			}
		}catch(Exception se){
			LogManager.ErrorLog(se);
			throw new OKCException("Z XML Parse Edilemedi");
		}
			
	}
	
	public double[] getSalesValues(){
		return null;
	}

	public OKCFiscalPrinter.ActiveUserInfo ListAllUsers() throws Exception {
		return ListAllUsers(true);
	}
	
	/**
	 * Lists users. With isLogging false, a non-zero status returns null quietly; with true,
	 * error() is called first.
	 */
	public OKCFiscalPrinter.ActiveUserInfo ListAllUsers(boolean isLogging) throws Exception {
		OKCFiscalPrinter.ActiveUserInfo auInfo = null;
		byte[] data = new byte[0];
		try {
			if(sendPacketBothServiceModeSecureMode(CMD_LIST_USERS, data, 0) != 0) return null;
			receivedPacket = (DataPacket) readPort(CMD_LIST_USERS, 8);
			auInfo = (OKCFiscalPrinter.ActiveUserInfo)okc.getFiscalSingletonObject(OKCFiscalPrinter.ActiveUserInfo.class, receivedPacket.getData());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(receivedPacket.getPacketStatus() != 0){
			if (!isLogging)
				return null;
			LogManager.logMethodName('.');
			LogManager.ErrorLog("isLogging:"+isLogging);
			error(receivedPacket.getErrorCode());
			return null;
		}
		
		return auInfo;
	}
	
	public int ResetParams()throws Exception {
		return baseSendReceive(CMD_SERVICE_MODE_RESET_PARAMS);
	}
	
	public int PrintReportFM(char param, String start, String end) throws Exception {
		return PrintReportFM(param,start,end,false);
	}
	
	/**
	 * withReceipt selects CMD_MHRECEIPTREPORT (0x63) instead of CMD_MHREPORT (0x62). The request
	 * text carries the type and the start and end values as given.
	 */
	public int PrintReportFM(char param, String start, String end,boolean withReceipt) throws Exception {
		int cmd = (withReceipt ? CMD_MHRECEIPTREPORT : CMD_MHREPORT);
		LogManager.ErrorLog("PrintReportFM:type:"+param+", start:"+start+", end:"+end);
		OKCFiscalPrinter.PeriodicTotalsReportInfo pptri = (OKCFiscalPrinter.PeriodicTotalsReportInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.PeriodicTotalsReportInfo.class);
		pptri.Type.setValue(param);
		pptri.Start.setValue(start);
		pptri.End.setValue(end);
		LogManager.ErrorLog("PrintReportFM:Text:"+pptri.getText());
		
		int iResponse = 0;
		iResponse = sendPacketBothServiceModeSecureMode(cmd, pptri.getText().getBytes("Cp858"),
				pptri.getText().length());
		if (iResponse != 0)
			return -1;
		receivedPacket = (DataPacket) readPort(cmd, 9);
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
		}

		return 0;
	}
	
	/**
	 * Reads the printer's current transaction info. Returns null after a send failure, or after a
	 * non-zero status if error() returns. Many recovery paths call it repeatedly, and each call
	 * replaces receivedPacket.
	 */
	public OKCFiscalPrinter.TransactionInfo GetLastTransactionInfo() throws Exception {
		OKCFiscalPrinter.TransactionInfo tInfo = null;
		try {
			byte data[] = new byte[0];
			if(sendPacketBothServiceModeSecureMode(CMD_GETINFO, data, 0) != 0) return null;
			receivedPacket = (DataPacket) readPort(CMD_GETINFO, 8);
			
			tInfo = (OKCFiscalPrinter.TransactionInfo)okc.getFiscalSingletonObject(OKCFiscalPrinter.TransactionInfo.class, receivedPacket.data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(receivedPacket.getPacketStatus() != 0){
			error(receivedPacket.getErrorCode());
			return null;
		}
		
		return tInfo;
	}


    /**
     * cihazın okuması gereken veriyi tutmak için kullanılır.
     */

    /**
     * cihazın okuması gereken veriyi tutmak için kullanılır.
     */






















    /**
     * <p>
     * <b>Cihaza yeniden başlatma komutu gönderir.</b>
     * </p>
     */
    public void rebootOKC() throws Exception {
        // Sends the reboot command without reading any reply.
        OKCFiscalPrinter.TransactionInfo tInfo = null;
        byte[] data = new byte[]{};

        LogManager.ErrorLog("OKC reboot ediliyor");
        sendPacketBothServiceModeSecureMode(CMD_REBOOT, data, 0);
    }

    /**
     * <p>
     * <b>Cihazda açık belge veya fişin olup olmadığını kontrol eder.</b>
     * </p>
     */
    public boolean isOpenedDocumentExist() throws Exception {
        // Polls the transaction info until it is non-null, with no limit on attempts, and reports
        // a document as open for any state other than STATE_MONITOR.
        OKCFiscalPrinter.TransactionInfo info = null;
        do {
            info = GetLastTransactionInfo();
        } while (info == null);
        return !"STATE_MONITOR".equalsIgnoreCase(info.TransactionState);
    }

    /**
     * <p>
     * <b>Cihaza durum alma komutu gönderir.</b>
     * </p>
     */
    public OKCFiscalPrinter.PrinterStatusInfo GetPrinterStatus() throws Exception {
        return GetPrinterStatus(true);
    }

    /**
     * <p>
     * <b>Cihaza durum alma komutu gönderir.</b>
     * </p>
     *
     * @param toError
     */
    public OKCFiscalPrinter.PrinterStatusInfo GetPrinterStatus(boolean toError) throws Exception {

        // Reads the printer status. toError false suppresses error() on a non-zero status; error()
        // itself uses that form for ERROR_PRINTER_STATUS. In the send path, status queries skip
        // both the queue flush and controlLastException, so they can run from inside those checks.
        OKCFiscalPrinter.PrinterStatusInfo psInfo = null;
        try {
            byte[] data = new byte[]{};
            if (sendPacketBothServiceModeSecureMode(CMD_GET_PRINTER_STATUS,
                    data, 0) != 0) {
                return null;
            }

            receivedPacket = (DataPacket) readPort(CMD_GET_PRINTER_STATUS, 8);
            psInfo = (OKCFiscalPrinter.PrinterStatusInfo) Util.okc.getFiscalSingletonObject(
                    OKCFiscalPrinter.PrinterStatusInfo.class, receivedPacket.data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (receivedPacket.getPacketStatus() != 0) {

            if (toError) {
                error(receivedPacket.getErrorCode());
            }
            return null;
        }
        return psInfo;
    }

    public int PrintCopyEJAndEKUDump(String startPoint, String start, String endPoint,
            String end, char type, boolean commandType)
            throws Exception {

        // commandType true sends CMD_EJ_COPY and false sends CMD_EKU_DUMP. Either way the reply is
        // read with a 60-second timeout, and any file-transfer data goes to EkuDump.txt.
        int cmd = commandType ? CMD_EJ_COPY : CMD_EKU_DUMP;
        LogManager.ErrorLog(
                "PrintCopyEJAndEKUDump : " + type + ", start : " + start + ", end : " + end
                + ", commandType : " + cmd);
        OKCFiscalPrinter.EJCopyEKUDumpInfo ejci = (OKCFiscalPrinter.EJCopyEKUDumpInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EJCopyEKUDumpInfo.class);
        ejci.Type.setValue(type);
        ejci.StartPoint.setValue(startPoint);
        ejci.Start.setValue(start);
        ejci.EndPoint.setValue(endPoint);
        ejci.End.setValue(end);
        LogManager.ErrorLog("PrintCopyEJAndEKUDump:Text:" + ejci.getText());

        int iResponse = 0;

        iResponse = sendPacketBothServiceModeSecureMode(cmd, ejci.getText().getBytes("Cp858"), ejci.getText().length());

        if (iResponse != 0) {
            return -1;
        }

        int timeout = readTimeout;
        readTimeout = 60000;
        receivedPacket = (DataPacket) readPortGMP3(cmd, 9, "EkuDump.txt");

        readTimeout = timeout;
        if (receivedPacket.getPacketStatus() != 0) {
            error(receivedPacket.getErrorCode());
        }
        return 0;
    }

    /**
     * <p>
     * <b>Kullanıcı sistme giriş işlemlerini yapar.</b>
     * </p>
     *
     * @param userType
     * @param userID
     * @param userName
     * @see com.talmeno.asr.FiscalPrinter#Login(String,String,String, String)
     */
    public int Login(String userType, String userID, String userName)
            throws Exception {

        // A null password leaves the password field of the request unset.
        return Login(userType, userID, userName, null);

    }

    /**
     * <p>
     * <b>Cihaza kullancı giriş işlemleri yapar.</b>
     * </p>
     *
     * @param userType
     * @param userID
     * @param userName
     * @param password
     */
    public int Login(String userType, String userID, String userName,
            String password) throws Exception {
        // Logs a user in with type, id, name and optional password, sent as Cp858 text, and
        // returns the packet status.
        byte[] myArr = new byte[12];
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.UserInfo ui = (OKCFiscalPrinter.UserInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.UserInfo.class);
        ui.type.setValue(userType);
        ui.userID.setValue(userID);
        ui.userName.setValue(userName);
        if (password != null) {
            ui.password.setValue(password);
        }
        iResponse = sendPacketBothServiceModeSecureMode(CMD_LOGIN, ui.getText().getBytes("Cp858"), ui.getText().length());

        if (iResponse != 0) {
            error(1);
            return -1;
        }

        receivedPacket = (DataPacket) readPort(CMD_LOGIN, 23);
        status = receivedPacket.getPacketStatus();
        if (status != 0) {
            error(receivedPacket.getErrorCode());
        }

        return status;
    }

    /**
     * <p>
     * <b>Cihaz üzerinden VH kullanıcısı olarak giriş yapar.</b>
     * </p>
     */
    public boolean loginAsSupervisor() {
        return ASROperations.loginAsSupervisor();
    }

    /**
     * <p>
     * <b>Kullanıcı VH yetkili kullanıcı mı kontrol eder.</b>
     * </p>
     */
    public boolean isSupervisor() {
        return ASROperations.isSupervisor();
    }

    /**
     * Tells the printer the cashier password changed. error() is called inside the try, so the
     * OKCException it throws is only logged and the non-zero status is returned. AddUser,
     * DeleteUser, ChangeUserPassword and ChangePIN follow the same pattern.
     */
    public int CashierPassChanged() {
        int iResponse = 0;
        int status = -1;

        try {
            iResponse = sendPacketBothServiceModeSecureMode(CMD_CASHIER_PASS_CHANGED, null, 0);

            if (iResponse != 0) {
                error(1);
                return iResponse;
            }

            try {
                receivedPacket = (DataPacket) readPort(CMD_CASHIER_PASS_CHANGED, 9);
                status = receivedPacket.getPacketStatus();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (status != 0) {
                error(receivedPacket.getErrorCode());
            }

        } catch (Exception ex) {
            LogManager.ErrorLog(ex);
        }
        return status;
    }

    /**
     * <p>
     * <b>Cihaza kullanıcı ekleme komutu gönderir.</b>
     * </p>
     *
     * @param userName
     * @param password
     * @param userType
     */
    public int AddUser(String userName, String password, String userType) {
        // Adds a user with name, password and type; status 0 means the printer accepted it.
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.UserInfo ui = (OKCFiscalPrinter.UserInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.UserInfo.class);
        ui.type.setValue(userType);
        ui.password.setValue(password);
        ui.userName.setValue(userName);

        try {
            iResponse = sendPacketBothServiceModeSecureMode(CMD_ADD_USER, ui.getText().getBytes("Cp858"), ui.getText().length());

            if (iResponse != 0) {
                error(1);
                return iResponse;
            }

            try {
                receivedPacket = (DataPacket) readPort(CMD_ADD_USER, 23);
                status = receivedPacket.getPacketStatus();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (status != 0) {
                error(receivedPacket.getErrorCode());
            }

        } catch (Exception ex) {
            LogManager.ErrorLog(ex);
        }
        return status;
    }

    /**
     * <p>
     * <b>Cihaza kullanıcı silme komutu gönderir.</b>
     * </p>
     *
     * @param userName
     */
    public int DeleteUser(String userName) {
        // Deletes a user identified by name alone.
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.UserInfo ui = (OKCFiscalPrinter.UserInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.UserInfo.class);
        ui.userName.setValue(userName);
        try {
            ui.getText();
            iResponse = sendPacketBothServiceModeSecureMode(CMD_DELETE_USER, ui.getText().getBytes("Cp858"), ui.getText().length());
            if (iResponse != 0) {
                error(1);
                return iResponse;
            }

            try {
                receivedPacket = (DataPacket) readPort(CMD_DELETE_USER, 23);
                status = receivedPacket.getPacketStatus();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (status != 0) {
                error(receivedPacket.getErrorCode());
            }

        } catch (Exception ex) {
            LogManager.ErrorLog(ex);
        }
        return status;
    }

    /**
     * <p>
     * <b>Cihaza kullanıcı şifre değiştirme komutu gönderir.</b>
     * </p>
     *
     * @param userName
     * @param password
     */
    public int ChangeUserPassword(String userName, String password) {
        // Sets a new password for the named user and returns the packet status.
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.UserInfo ui = (OKCFiscalPrinter.UserInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.UserInfo.class);
        ui.userName.setValue(userName);
        ui.password.setValue(password);

        try {
            iResponse = sendPacketBothServiceModeSecureMode(CMD_CHANGE_USER_PASS, ui.getText().getBytes("Cp858"), ui.getText().length());
            if (iResponse != 0) {
                error(1);
                return iResponse;
            }

            try {
                receivedPacket = (DataPacket) readPort(CMD_CHANGE_USER_PASS, 23);
                status = receivedPacket.getPacketStatus();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (status != 0) {
                error(receivedPacket.getErrorCode());
            }
        } catch (Exception ex) {
            LogManager.ErrorLog(ex);
        }
        return status;
    }

    /**
     * <p>
     * <b>Cihaza kart şifresi değiştirme komutu gönderir.</b>
     * </p>
     *
     * @param smartCardPin
     */
    public int ChangePIN(String smartCardPin) {
        // Sends a new smart card PIN in service mode and returns the packet status.
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.ChangePINInfo cpi = (OKCFiscalPrinter.ChangePINInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.ChangePINInfo.class);
        cpi.SmartCardPin.setValue(smartCardPin);

        try {
            iResponse = sendPacketBothServiceModeSecureMode(CMD_SERVICE_MODE_CHANGE_PIN, cpi.getText().getBytes("Cp858"), cpi.getText().length());
            if (iResponse != 0) {
                error(1);
                return iResponse;
            }

            try {
                receivedPacket = (DataPacket) readPort(
                        CMD_SERVICE_MODE_CHANGE_PIN, 23);
                status = receivedPacket.getPacketStatus();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (status != 0) {
                error(receivedPacket.getErrorCode());
            }
        } catch (Exception ex) {
            LogManager.ErrorLog(ex);
        }
        return status;
    }

    /**
     * <p>
     * <b>Kullanıcı çıkış işlemi</b>
     * </p>
     */
    public int logout() throws Exception {

        return baseSendReceive(CMD_LOGOUT);
    }

    /**
     * <p>
     * <b>Cihazdaki son işlemin durumuna göre yarım kalan işlemi toparlar
     * veya kapatır.</b>
     * </p>
     */
    public int ErrorWrongState() throws Exception {
        // Recovers from a wrong-state error according to the printer's transaction state.
        // STATE_REPORT runs fRecovery (-1 on failure), STATE_MONITOR returns -3, and
        // STATE_NONFISCAL runs closeTransaction (-2 on failure). Any other state first checks for
        // a slip error. It then ends the receipt when the type-2 key file exists (-5 on failure),
        // or otherwise aborts the transaction (-4). It returns 0 when the chosen action succeeded.
        OKCFiscalPrinter.TransactionInfo ti = GetLastTransactionInfo();


        LogManager.ErrorLog(
                "ErrorWrongState - Tra.State : "
                + ti.TransactionState + ", Tra.Type : "
                + ti.TransactionType);

        if ("STATE_REPORT".equalsIgnoreCase(ti.TransactionState)) {
            if (this.fRecovery() != 0) {
                return -1;
            }
        } else if ("STATE_MONITOR".equalsIgnoreCase(ti.TransactionState)) {
            return -3;
        } else if ("STATE_NONFISCAL".equalsIgnoreCase(ti.TransactionState)) {
            if (closeTransaction() != 0) {
                return -2;
            }
        } else {

            OKCFiscalPrinter.PrinterStatusInfo est = GetPrinterStatus();

            LogManager.ErrorLog(
                    "ErrorWrongState - SlipText : "
                    + est.errorSlipText);
            // A slip error text makes it throw whatever message FiscalErrorCode.insertSlip maps
            // the transaction type to, if any.
            if (est.errorSlipText != null) {
                ErrorInfo ei = FiscalErrorCode.insertSlip(
                        ti.TransactionType);
                if (ei != null) {
                    throw new OKCException(ei.Message.trim());
                }
            }

            if (getFileFromType(2).exists()) {
                if (this.EndFiscalReceiptOrDocument(true) != 0) {
                    return -5;
                }
            } else if (this.AbortTransaction() != 0) {
                return -4;
            }
        }
        return 0;
    }

    /**
     * <p>
     * <b>Fiskal cihaza varolan açık belge, fiş, fatura veya geri ödeme
     * dokümanlarını kapama komutlarını gönderir.</b>
     * </p>
     */
    public int CloseOpenDocument() throws Exception {
        // documentType goes back to -1 only when the recovery returned 0; -3 from a printer with
        // nothing open leaves it unchanged.
        int ret = ErrorWrongState();
        documentType = ret == 0 ? -1 : documentType;
        return ret;
    }

    /**
     * <p>
     * <b>Cihazda PAX Cihazı gibi usb ağına dahil olunmasını bekleyen bir
     * cihazın olup olmadığına bakmak için komut gönderir.</b>
     * </p>
     *
     * @param deviceType
     */
    public int WaitMatchingRequestForRegister(String deviceType) {
        // Polls the printer in service mode until it reports a device waiting to be matched. The
        // loop ends on status 0 or 5, the latter being a read timeout. Any other status, or a send
        // failure, makes error() throw; the exception is logged and the request is sent again.
        // Once the loop ends, it returns 0.
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;

        do {
            try {
                // deviceType.length() is used as the payload length; with single-byte Cp858 it
                // equals the byte count.
                myArr = deviceType.getBytes("Cp858");
                iResponse = sendPacketOnServiceMode(CMD_WAIT_MATCHING_REQUEST_FOR_REGISTER,
                        myArr, deviceType.length());
                if (iResponse != 0) {
                    error(1);
                } else {
                    try {
                        receivedPacket = (DataPacket) readPort(CMD_WAIT_MATCHING_REQUEST_FOR_REGISTER, 23);
                        status = receivedPacket.getPacketStatus();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (status != 0 && status != 5) {
                        error(receivedPacket.getErrorCode());
                    }
                }
            } catch (Exception ex) {
                LogManager.ErrorLog(ex);
            }

        } while (status != 0 && status != 5);
        return 0;

    }

    /**
     * <p>
     * <b>EFT CARD cihazından usb ağına dahil olunmasını bekleyen bir cihazın
     * olup olmadığını bakmak için komut gönderir.</b>
     * </p>
     *
     * @param deviceType
     * @param serialNumber
     */
    public int WaitMatchingRequestForEftPos(String deviceType,
            String serialNumber) {
        // Same polling as WaitMatchingRequestForRegister, for an EFT device. The payload length is
        // the combined character count of deviceType and serialNumber, so only that many leading
        // bytes of the encoded request text are framed.
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;
        OKCFiscalPrinter.EftPosInfo info = (OKCFiscalPrinter.EftPosInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EftPosInfo.class);

        // PAX Cihazı tipini belirtir
        info.DeviceType.setValue(deviceType);
        // Seri Numarası
        info.SerialNumber.setValue(serialNumber);
        String posData = deviceType + serialNumber;

        do {
            try {
                myArr = info.getText().getBytes("Cp858");
                iResponse = sendPacketOnServiceMode(CMD_WAIT_MATCHING_REQUEST_FOR_EFTPOS,
                        myArr, posData.length());
                if (iResponse != 0) {
                    error(1);
                } else {
                    try {
                        receivedPacket = (DataPacket) readPort(CMD_WAIT_MATCHING_REQUEST_FOR_EFTPOS, 23);
                        status = receivedPacket.getPacketStatus();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (status != 0 && status != 5) {
                        error(receivedPacket.getErrorCode());
                    }
                }
            } catch (Exception ex) {
                LogManager.ErrorLog(ex);
            }
        } while (status != 0 && status != 5);
        return 0;
    }

    /**
     * <p>
     * <b>Banka EOD geçişi için komut gönderir.</b>
     * </p>
     */
    public int EftEOD() throws Exception {
        // Starts the bank end-of-day run with a payload of 1024 zero bytes and waits 60 seconds
        // for the reply. Returns 0 unless the send fails or error() throws.
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;

        iResponse = sendPacketOnSecureMode(CMD_EFTEOD, myArr, myArr.length);
        if (iResponse != 0) {
            error(1);
            return -1;
        }

        int tempTimeout = readTimeout;
        readTimeout = 60000;
        try {
            this.tempReceivedPacket = this.receivedPacket = (DataPacket) readPort(CMD_EFTEOD, 23);
            status = receivedPacket.getPacketStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }
        readTimeout = tempTimeout;

        if (status != 0) {
            error(receivedPacket.getErrorCode());
        }

        return 0;
    }

    /**
     * <p>
     * <b>Cihaza EFT SATIS tutarı gönderilir. Bankadan yapılan onay sonucu fiş
     * kesimi yapılır.</b>
     * </p>
     *
     * @param transactionType
     * @param tenderType
     * @param cashback
     * @param tenderName
     * @param amount
     * @param acquirerID
     * @param installmentCount
     * @param commentType
     * @param data
     */
    public OKCFiscalPrinter.EftTenderReceivedInfo printRecEFTTotal(
            int transactionType, int tenderType, int cashback,
            String tenderName, double amount, int acquirerID,
            int installmentCount, int commentType, byte[] data)
            throws Exception {
        // Sends an EFT payment request and returns the reply parsed as EftTenderReceivedInfo.
        // Parsing happens after the status check, so it is reached on a non-zero status only when
        // error() returned.
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;

        OKCFiscalPrinter.EftTenderInfo eftTI = (OKCFiscalPrinter.EftTenderInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EftTenderInfo.class);
        eftTI.Tender.setValue(amount);
        eftTI.PrintOptions.setValue((byte) 0x2D);
        eftTI.TenderType.setValue(tenderType);
        eftTI.CashBack.setValue(cashback);
        eftTI.Text.setValue(tenderName);
        eftTI.TransactionType.setValue(transactionType);
        OKCUtils.DecimalToBCD(acquirerID, 2);
        eftTI.AcquirerID.setValue(acquirerID);
        eftTI.InstallmentCount.setValue(installmentCount);
        eftTI.CommentType.setValue(commentType);
        eftTI.Info.setValue(data);
        myArr = eftTI.getBytes();
        OKCFiscalPrinter.EftTenderReceivedInfo eftTRI = null;
        iResponse = sendPacketBothServiceModeSecureMode(CMD_EFTTOTAL, myArr, myArr.length);
        if (iResponse != 0) {
            error(1);
            return null;
        }
        try {
            tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTTOTAL, 23);
            status = receivedPacket.getPacketStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (status != 0) {
            error(receivedPacket.getErrorCode());
        }
        eftTRI =
                (OKCFiscalPrinter.EftTenderReceivedInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EftTenderReceivedInfo.class,
                receivedPacket.data);

        return eftTRI;
    }

    /**
     * <p>
     * <b>Fiskal cihaza son satışın iptali için EFT iptal komutu gönderilir.
     * EFT iptal için bankadan onay geldiğinde iptal dokümanı oluşturulur.</b>
     * </p>
     *
     * @param transactionType
     * @param amount
     * @param acquirerID
     * @param stan
     * @param batchNo
     */
    public int EftVoidTender(int transactionType, double amount,
            int acquirerID, int stan, int batchNo)
            throws Exception {
        // Cancels an EFT transaction identified by acquirer, STAN and batch number. Returns 0
        // unless the send fails or error() throws.
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;
        OKCFiscalPrinter.EftVoidTenderInfo eftVTI = (OKCFiscalPrinter.EftVoidTenderInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EftVoidTenderInfo.class);

        eftVTI.TransactionType.setValue(transactionType);
        eftVTI.Amount.setValue(amount);
        OKCUtils.DecimalToBCD(acquirerID, 2);
        eftVTI.AcquirerID.setValue(acquirerID);
        eftVTI.STAN.setValue(stan);
        eftVTI.BatchNo.setValue(batchNo);
        myArr = eftVTI.getBytes();
        iResponse = sendPacketOnSecureMode(CMD_EFTVOIDTENDER, myArr, myArr.length);

        if (iResponse != 0) {
            error(1);
            return -1;
        }

        try {
            tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTVOIDTENDER, 23);
            status = receivedPacket.getPacketStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (status != 0) {
            error(receivedPacket.getErrorCode());

        }

        return 0;
    }

    /**
     * <p>
     * <b>Verilen tutar için cihazdan EFT izni ister.</b>
     * </p>
     *
     * @param amount
     * @throws Exception
     */
    public int eftPermission(double amount) throws Exception {
        // Asks whether an EFT payment of amount may proceed, without calling error(). -1 means the
        // send failed or the reply status was non-zero; 0 means status 0.
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;
        OKCFiscalPrinter.EftPermissionInfo eftPerm = (OKCFiscalPrinter.EftPermissionInfo) Util.okc.getFiscalSingletonObject(
                OKCFiscalPrinter.EftPermissionInfo.class);
        eftPerm.Amount.setValue(amount);

        myArr = eftPerm.getBytes();
        iResponse = sendPacketOnSecureMode(CMD_EFT_PERMISSION, myArr, myArr.length);
        if (iResponse != 0) {
            return -1;
        }

        try {
            receivedPacket = (DataPacket) readPort(CMD_EFT_PERMISSION, 23);
            status = receivedPacket.getPacketStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (status != 0) {
            return -1;
        }
        return 0;
    }

    /**
     * <p>
     * <b>Fiskal cihazdan eft cihazına son gönderilen işlemin (satış,iptal,OTC
     * işlemleri) ikinci bir kopyası alınır.</b>
     * </p>
     */
    public int EftSecondCopy() throws Exception {

        // Reprints the last EFT slip; the payload is 1024 zero bytes.
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        int status = -1;

        iResponse = sendPacketOnSecureMode(CMD_EFTSECONDCOPY, myArr, myArr.length);
        if (iResponse != 0) {
            error(1);
            return -1;
        }

        try {
            tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTSECONDCOPY, 23);
            status = receivedPacket.getPacketStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (status != 0) {
            error(receivedPacket.getErrorCode());
        }

        return 0;
    }

    /**
     * <p>
     * <b>EFT cihazından sadakat kartı bilgisini okur.</b>
     * </p>
     */
    public OKCFiscalPrinter.LoyalityCardInfo LoyalityCardInfo() throws Exception {

        // The payload is 1024 bytes whose first four hold the big-endian int 64 (00 00 00 40),
        // ByteBuffer's default order; the rest are zero. Returns the parsed loyalty card reply.
        byte[] myArr = new byte[1024];
        int iResponse = 0;
        byte[] data = ByteBuffer.allocate(4).putInt(64).array();

        int status = -1;
        OKCFiscalPrinter.LoyalityCardInfo loyalityCardInfo = null;

        System.arraycopy(data, 0, myArr, 0, 4);

        iResponse = sendPacketOnSecureMode(CMD_EFTLOYALITYINFO, myArr, myArr.length);

        if (iResponse != 0) {
            error(1);
            return null;
        }

        try {
            tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTLOYALITYINFO, 23);
            status = receivedPacket.getPacketStatus();
            loyalityCardInfo = (OKCFiscalPrinter.LoyalityCardInfo) Util.okc.getFiscalSingletonObject(
                    OKCFiscalPrinter.LoyalityCardInfo.class, receivedPacket.data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (status != 0) {
            error(receivedPacket.getErrorCode());
        }
        return loyalityCardInfo;
    }







	/**
	 * Sends caller-built EFT info bytes unchanged and returns the parsed reply.
	 */
	public OKCFiscalPrinter.EftInfo EftInfo(byte[] info) throws Exception {
		int iResponse = 0;
		int status = -1;
		OKCFiscalPrinter.EftInfo eftInfo = null;

		iResponse = sendPacketOnSecureMode(CMD_EFTINFO, info, info.length);

		if (iResponse != 0) {
			error(1);
			return null;
		}

		try {
			tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTINFO, 23);
			status = receivedPacket.getPacketStatus();
			eftInfo = (OKCFiscalPrinter.EftInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.EftInfo.class,
					receivedPacket.data);

		} catch (IOException e) {
			e.printStackTrace();
		}
		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}

		return eftInfo;
	}

	/**
	 * Parses an EFT bank list message that was already received: no command is sent, and
	 * readEFTMessageGMP3 only decodes and checks the given bytes. Only IOException is caught, so
	 * other failures reach the caller.
	 */
	public OKCFiscalPrinter.EftBankList EftBankListFromByteArray(byte[] arr) throws Exception {
		OKCFiscalPrinter.EftBankList eftBli = null;
		try {
			tempReceivedPacket = receivedPacket = (DataPacket) readEFTMessageGMP3(
					OKCUtils.GMPCommands.EFT_BANKLIST_MESSAGE, arr.length, null, arr);

			eftBli = (OKCFiscalPrinter.EftBankList) okc.getFiscalSingletonObject(OKCFiscalPrinter.EftBankList.class,
					receivedPacket.data);

		} catch (IOException e) {
			LogManager.ErrorLog("EftBankList error");
			LogManager.ErrorLog(e);
			e.printStackTrace();
		}
		return eftBli;
	}

	/**
	 * Same as EftBankListFromByteArray for the incoming EFT info message; here every exception is
	 * caught and null returned.
	 */
	public OKCFiscalPrinter.EftPointInfo EftPointInfoFromByteArray(byte[] arr) throws Exception {
		OKCFiscalPrinter.EftPointInfo eftPI = null;
		try {
			tempReceivedPacket = receivedPacket = (DataPacket) readEFTMessageGMP3(
					OKCUtils.GMPCommands.EFT_INCOMING_INFO_MESSAGE, arr.length, null, arr);

			eftPI = (OKCFiscalPrinter.EftPointInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.EftPointInfo.class,
					receivedPacket.data);

		} catch (Exception e) {

			LogManager.ErrorLog("EftBankList error");
			LogManager.ErrorLog(e);
			e.printStackTrace();
		}
		return eftPI;
	}

	/**
	 * Requests the EFT bank list with a 1024-byte zero payload and parses the reply.
	 */
	public OKCFiscalPrinter.EftBankListInfo EftBankList() throws Exception {

		LogManager.logMethodName('+');

		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		OKCFiscalPrinter.EftBankListInfo eftBli = null;

		iResponse = sendPacketBothServiceModeSecureMode(CMD_EFTBANKLIST, myArr, myArr.length);

		if (iResponse != 0) {
			error(1);
			return null;
		}

		try {
			tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_EFTBANKLIST, 23);
			status = receivedPacket.getPacketStatus();
			eftBli = (OKCFiscalPrinter.EftBankListInfo) okc.getFiscalSingletonObject(
					OKCFiscalPrinter.EftBankListInfo.class, receivedPacket.data);

		} catch (IOException e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog("EftBankList error");
			LogManager.ErrorLog(e);
			e.printStackTrace();
		}
		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}

		LogManager.logMethodName('-');

		return eftBli;
	}

	/**
	 * Sends an encryption key message built directly from GMP fields, bypassing the STX/CRC
	 * framing. It then reads a reply of the matching response type with a 60-second timeout. The
	 * order number, date and time fields carry fixed text. Each value is assigned on the shared
	 * FieldTypeCommand object, so it stays set there for later users. The response is not
	 * inspected, and the result is 0.
	 */
	public int EncryptionKeyMessage(byte[] dataEncryptionKey, byte[] keyCheckValue) {
		int tempTimeout = readTimeout;
		OKCResponse okcResponse = null;

		try {
			readTimeout = 60 * 1000;

			Vector currentFields = new Vector();
			OKCUtils.GMPCommands.FieldTypeCommand field;

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_ORDER_NUMBER;
			field.value = "001".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_DATE;
			field.value = "123".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_TIME;
			field.value = "456".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DATA_ENCRYPTION_KEY;
			field.value = dataEncryptionKey;
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DATA_ENCRYPTION_KEY_CHECK_VALUE;
			field.value = keyCheckValue;
			currentFields.add(field);

			MatchingRequestMessageSend(currentFields, OKCUtils.GMPCommands.ENCRYPTION_KEY_GENERATION_MESSAGE);
			try {
				okcResponse = (OKCResponse) readPort(
						OKCUtils.GMPCommands.ENCRYPTION_KEY_GENERATION_MESSAGE.respondMessageType, 23);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		readTimeout = tempTimeout;
		return 0;
	}

	/**
	 * Sends a device definition and key change message the same way, with fixed text in every
	 * field, and returns the response, or null if anything failed.
	 */
	public OKCResponse MatchingRequestMessage() {
		int tempTimeout = readTimeout;
		OKCResponse okcResponse = null;

		try {
			readTimeout = 60 * 1000;

			Vector currentFields = new Vector();
			OKCUtils.GMPCommands.FieldTypeCommand field;

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_ORDER_NUMBER;
			field.value = "001".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_DATE;
			field.value = "123".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.TRANSACTION_TIME;
			field.value = "456".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_LOCAL_IP;
			field.value = "1234567".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_MANUFACTURER_BRAND;
			field.value = "987".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_MANUFACTURER_MODEL;
			field.value = "654".getBytes("Cp858");
			currentFields.add(field);

			field = OKCUtils.GMPCommands.FieldTypeCommand.DEVICE_SERIAL_NUMBER;
			field.value = "321".getBytes("Cp858");
			currentFields.add(field);

			MatchingRequestMessageSend(currentFields, OKCUtils.GMPCommands.DEVICE_DEFINITION_AND_KEY_CHANGE_MESSAGE);
			try {
				okcResponse = (OKCResponse) readPort(
						OKCUtils.GMPCommands.DEVICE_DEFINITION_AND_KEY_CHANGE_MESSAGE.respondMessageType, 23);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		readTimeout = tempTimeout;
		return okcResponse;
	}

	/**
	 * Wraps the fields with getGmpMessage for the given message type and writes them straight to
	 * the port. No ACK is awaited and nothing is journaled. Returns the write result.
	 */
	int MatchingRequestMessageSend(Vector currentFields, OKCUtils.GMPCommands.MessageTypeCommand mtc) {
		byte[] bPacketEncrypted = new byte[2048];

		bPacketEncrypted = okcRequest.getGmpMessage(mtc, currentFields);

		LogManager.ErrorLog("[FCU_SEND]:", bPacketEncrypted);
		OKCUtils.Converter.byteArrayToHexString(bPacketEncrypted);

		int iResponse = dev.write(serialPort, bPacketEncrypted, bPacketEncrypted.length);

		return (iResponse == 0) ? 0 : iResponse;

	}

	public int deviceMatching() {
		DeviceMatcher dm = new DeviceMatcher();
		return dm.deviceMatching();

	}

	/**
	 * Service-mode command with no payload. A send failure makes error(1) throw, which the outer
	 * catch logs, so the method returns -1 without reading. LoadSecureIcCertificates and
	 * SabotageRecover work the same way.
	 */
	public int RegisterOkcOverGMP() {
		int iResponse = 0;
		int status = -1;

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_REGISTER_OKC_OVER_GMP, null, 0);

			if (iResponse != 0) {
				error(1);
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_REGISTER_OKC_OVER_GMP, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		return status;
	}

	public int LoadSecureIcCertificates() {
		int iResponse = 0;
		int status = -1;

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_LOAD_SECURE_IC_CERTIFICATES, null, 0);

			if (iResponse != 0) {
				error(1);
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_LOAD_SECURE_IC_CERTIFICATES, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		return status;
	}

	/**
	 * Sabotaj geri alma komutu
	 * 
	 * @return Başarılı icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 */
	public int SabotageRecover() {

		byte[] myArr = new byte[0];
		int iResponse = 0;
		int status = -1;
		try {
			iResponse = sendPacketOnServiceMode(CMD_RECOVER_SABOTAGE, myArr, myArr.length);

			if (iResponse != 0) {
				error(1);
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_RECOVER_SABOTAGE, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}
		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		return status;
	}

	static boolean evet = false;
	static JFrame frame = null;

	/**
	 * Outside DEBUG_MODE and OldToNewGenProcess, it prints the warning and reads a line: "0"
	 * continues, and anything else ends the process with exit code 20.
	 */
	public void continueOrExit(String warningMessage) throws Exception {
		if (!DEBUG_MODE && !OldToNewGenProcess) {

			System.out.println("UYARI:" + warningMessage);
			System.out.println("DEVAM ETMEK ICIN '0', CIKMAK ICIN ISE GIRIS TUSUNA BASINIZ!");

			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

			String getValue = br.readLine();

			if (!getValue.equals("0")) {

				System.exit(20);
			}

		}
	}

	/**
	 * Servisciye giriş kodu. Bu komut başarılı icra edildiğinde
	 * {@link OKCFiscalPrinter.ServiceModeRequestInfo} objesi dönmektedir. Bu
	 * object içinden verification kodunu alarak
	 * {@link #ServiceModeVerification} komutuna bu kodu parametre olarak
	 * verilmeli.
	 * 
	 * @param technicianID
	 *            Teknisyen numarası
	 * @return Başarılı ise cihazdan dönen bilgi, aksi halde null
	 */
	public OKCFiscalPrinter.ServiceModeRequestInfo ServiceModeRequest(String technicianID)  {


		// Starts the technician service login. The id is copied into a 12-byte zero-filled buffer,
		// and 12 bytes are always sent; an id longer than 12 bytes makes the copy throw, which is
		// logged and gives null. The request goes straight to sendPacket with the service request
		// message, not through a mode wrapper. Returns the parsed reply only when the status is 0.
		byte[] myArr = new byte[12];
		int iResponse = 0;
		int status = -1;
		int technicianIDMustBeLen = 12;
		OKCFiscalPrinter.ServiceModeRequestInfo smri = null;

		try {
			copyByteArray(0, 0, technicianID.getBytes("Cp858").length, technicianID.getBytes("Cp858"), myArr);
			iResponse = sendPacket(CMD_SERVICE_MODE_REQUEST, myArr, 12, OKCUtils.GMPCommands.SERVICE_REQUEST_MESSAGE,
					OKCUtils.GMPCommands.FieldTypeCommand.FP_COMMAND);
			if (iResponse != 0) {
				error(1);
				return null;
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_REQUEST, 23);

				smri = (OKCFiscalPrinter.ServiceModeRequestInfo) okc.getFiscalSingletonObject(
						OKCFiscalPrinter.ServiceModeRequestInfo.class, receivedPacket.data);

				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		return (status == 0) ? smri : null;
	}

	/**
	 * Servisciye giriş kodu doğrulama. Bir önceki aşamadan dönen verification
	 * kodu bu komuta gönderilir.
	 * 
	 * @param verificationCode
	 *            Servis request komutundan dönen verification kodu.
	 * @return Bişrili icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 */
	public int ServiceModeVerification(String verificationCode) {
		// Completes the service login with the code from ServiceModeRequest. The reply data
		// becomes the service-mode AES key, installed on SERVICE_MODE_MESSAGE under index 2, and
		// from then on sendPacketBothServiceModeSecureMode uses service mode. The key is set
		// before the status is checked.
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		try {
			myArr = verificationCode.getBytes("Cp858");
			iResponse = sendPacket(CMD_SERVICE_MODE_VERIFICATION, myArr, verificationCode.length(),
					OKCUtils.GMPCommands.SERVICE_REQUEST_MESSAGE, OKCUtils.GMPCommands.FieldTypeCommand.FP_COMMAND);
			if (iResponse != 0) {
				error(1);
			}
			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_VERIFICATION, 23);
				OKCFiscalPrinter.ServiceModeVerificationInfo smvi = null;
				smvi = (OKCFiscalPrinter.ServiceModeVerificationInfo) okc.getFiscalSingletonObject(
						OKCFiscalPrinter.ServiceModeVerificationInfo.class, receivedPacket.data);

				// ================serviceMode key set ediliyor
				OKCUtils.Security.serviceModeAesInfo.key = receivedPacket.data;
				OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.setAesInfo(OKCUtils.Security.serviceModeAesInfo, 2);

				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}
		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		return status;
	}

	/**
	 * Ends the open document, letting the printer's state pick the end command, and sets
	 * documentType to -1 on success. The journal is restarted unless Struc.tra.mode is 2, which
	 * AbortTransaction sets, so after an abort ~FP.TRA is not reinitialized here.
	 */
	public int closeTransaction() throws Exception {
		int ret = 0;

		ret = EndFiscalReceiptOrDocument(false);

		documentType = (ret == 0) ? -1 : documentType;

		if (Struc.tra.mode != 2) {
			InitTranFile();
		}

		return ret;

	}

	/**
	 * Fiscal init komutu.
	 * 
	 * @param smartCardPin
	 *            Yazar kasanın akıllı kart pin kodu
	 * @return Bişrili icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 */
	public int FiscalInit(String smartCardPin) {
		// Fiscalizes the device with the smart card PIN and init type 1 under a 20-second timeout,
		// which is restored on both exits.
		int iResponse = 0;
		int status = -1;

		int tempTimeOut = readTimeout;
		readTimeout = 20 * 1000;

		try {

			OKCFiscalPrinter.FiscalInitInfo fii = (OKCFiscalPrinter.FiscalInitInfo) okc
					.getFiscalSingletonObject(OKCFiscalPrinter.FiscalInitInfo.class);

			fii.SmartCardPin.setValue(smartCardPin);
			fii.InitType.setValue(1);

			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_FISCAL_INIT, fii.getText().getBytes("Cp858"),
					fii.getText().length());

			if (iResponse != 0) {
				error(1);

				readTimeout = tempTimeOut;

				return iResponse;
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_FISCAL_INIT, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}
		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		readTimeout = tempTimeOut;
		return status;
	}

	/**
	 * OKC bilgilerini girer
	 * 
	 * @param storeID
	 *            Mağaza numarası ya da belge numarası
	 * @param TerminalID1
	 *            Terminal numarası ya da yazarkasa numarası
	 * @param taxID
	 *            Vergi numarası
	 * @param Altitude1
	 *            Enlem bilgisi
	 * @param Longitude1
	 *            Boylam bilgisi
	 * @return Bişrili icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 * @throws Exception
	 *             .
	 */
	public int setOKCInfo(String storeID, String TerminalID1, String taxID, String Altitude1, String Longitude1)
			throws Exception {
		// Sends store, terminal, tax id and location in service mode. Exceptions while building or
		// sending are swallowed and the reply is read anyway. A non-zero status is returned after
		// error() if error() returns.
		try {
			OKCFiscalPrinter.OKCInfo oi = (OKCFiscalPrinter.OKCInfo) okc
					.getFiscalSingletonObject(OKCFiscalPrinter.OKCInfo.class);
			oi.StoreID.setValue(storeID); // Ornek => "22"
			oi.TerminalID.setValue(TerminalID1); // Ornek => "11"
			oi.TaxID.setValue(taxID);
			oi.Altitude.setValue(Altitude1);
			oi.Longtitude.setValue(Longitude1);

			LogManager.ErrorLog("setOKCInfo:Text:" + oi.getText());

			int iResponse = 0;

			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_SET_OKC_INFO, oi.getText().getBytes("Cp858"),
					oi.getText().length());
			if (iResponse != 0) {

				return iResponse;
			}
		} catch (Exception e) {

		}
		try {
			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SET_OKC_INFO, 9);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			return receivedPacket.getPacketStatus();
		}
		return 0;
	}

	/**
	 * OKC parametrelerini çekmek için
	 * 
	 * @return OKC Paramterelerini içeren object
	 * @throws Exception
	 *             .
	 */
	public OKCFiscalPrinter.OKCInfo getOKCParameters() throws Exception {
		// Reads the printer's store and terminal settings in service mode; null on failure.
		OKCFiscalPrinter.OKCInfo oInfo = null;

		try {
			byte[] data = new byte[0];
			if (sendPacketOnServiceMode(CMD_SERVICE_MODE_GET_OKC_INFO, data, 0) != 0) {
				return null;
			}

			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_GET_OKC_INFO, 8);
			oInfo = (OKCFiscalPrinter.OKCInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.OKCInfo.class,
					receivedPacket.data);

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());

			return null;
		}
		return oInfo;
	}

	/**
	 * Yeni mali hafıza komutu. Mevcut Z raporu, toplam satış ve toplam KDV
	 * tutarları bu komutla gönderilir.
	 * 
	 * @param ZNo1
	 *            Mevcut Z raporu
	 * @param TotalSales1
	 *            Toplam Satış değeri
	 * @param TotalVAT1
	 *            Toplam KDV Değeri
	 * @return Bişrili icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 * @throws Exception
	 *             .
	 */
	public int NewFiscalMemory(String ZNo1, String TotalSales1, String TotalVAT1) throws Exception {

		// Sends the current Z number and the sales and VAT totals for a new fiscal memory, with a
		// 20-second timeout restored on every return. Exceptions while building or sending are
		// swallowed before the read.
		int tempTimeOut = readTimeout;
		readTimeout = 20 * 1000;
		try {
			OKCFiscalPrinter.NewFiscalMemoryInfo nfmi = (OKCFiscalPrinter.NewFiscalMemoryInfo) okc
					.getFiscalSingletonObject(OKCFiscalPrinter.NewFiscalMemoryInfo.class);
			nfmi.Zno.setValue(ZNo1); // Ornek => "300"
			nfmi.TotalSales.setValue(TotalSales1); // Ornek => "1.000,00"
			nfmi.TotalVAT.setValue(TotalVAT1); // Ornek => "320,00"

			LogManager.ErrorLog("newFiscalMemory:Text:" + nfmi.getText());

			int iResponse = 0;

			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_NEW_FISCAL_MEMORY, nfmi.getText().getBytes("Cp858"),
					nfmi.getText().length());
			if (iResponse != 0) {
				readTimeout = tempTimeOut;
				return iResponse;
			}
		} catch (Exception e) {

		}
		try {
			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_NEW_FISCAL_MEMORY, 9);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			readTimeout = tempTimeOut;
			return receivedPacket.getPacketStatus();
		}
		readTimeout = tempTimeOut;
		return 0;
	}

	/**
	 * Yeni mali kart komutu.
	 * 
	 * @param smartCardPin
	 *            Yazar kasa kartının pin kodu
	 * @return Bişrili icra edilip edilmediği; <i>0-></i>Başarılı <i>any
	 *         number-></i>Başarısız
	 * @throws Exception
	 *             .
	 */
	public int NewFiscalBoard(String smartCardPin) throws Exception {

		// Same shape as NewFiscalMemory for a new fiscal board, sending the PIN and init type 1.
		int tempTimeOut = readTimeout;
		readTimeout = 20 * 1000;
		try {
			OKCFiscalPrinter.NewFiscalBoardInfo nfbi = (OKCFiscalPrinter.NewFiscalBoardInfo) okc
					.getFiscalSingletonObject(OKCFiscalPrinter.NewFiscalBoardInfo.class);
			nfbi.SmartCardPin.setValue(smartCardPin);
			nfbi.InitType.setValue(1);

			LogManager.ErrorLog("newFiscalBoard:Text:" + nfbi.getText());

			int iResponse = 0;

			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_NEW_FISCAL_BOARD, nfbi.getText().getBytes("Cp858"),
					nfbi.getText().length());
			if (iResponse != 0) {
				readTimeout = tempTimeOut;
				return iResponse;
			}
		} catch (Exception e) {

		}
		try {
			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_NEW_FISCAL_BOARD, 9);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			readTimeout = tempTimeOut;
			return receivedPacket.getPacketStatus();
		}
		readTimeout = tempTimeOut;
		return 0;
	}

	/**
	 * Implements all commands to access real fiscal printer
	 */
	/**
	 * Active process opened transaction file
	 */


	/**
	 * Sets the printer clock to the current time in secure mode
	 */
	public int SetTimesSecureMode() throws Exception {

		// Sets the printer clock in secure mode to this machine's time as yyyyMMddHHmmss (14
		// characters). error() gets dontExit true, so a type-3 error throws without ending the
		// process. Returns -1 on any failure that does not throw.
		LogManager.ErrorLogWithConsole("TIME SET YAPILIYOR");
		String dateAndTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());

		LogManager.ErrorLog("Printera Set Edilmek Istenen Zaman Dilimi : " + dateAndTime);

		OKCFiscalPrinter.TimeInfo ti = (OKCFiscalPrinter.TimeInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.TimeInfo.class);

		ti.dateAndTime.setValue(dateAndTime);

		LogManager.ErrorLog("SetTime:Text:" + ti.getText());

		int iResponse = 0;

		iResponse = sendPacketOnSecureMode(CMD_SECURE_MODE_SET_TIME, ti.getText().getBytes("Cp858"), ti.getText().length());

		if (iResponse != 0) {
			return -1;
		}

		receivedPacket = (DataPacket) readPort(CMD_SECURE_MODE_SET_TIME, 9);
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode(), true);
			return -1;
		}
		return 0;
	}

	/**
	 * Sets the clock in service mode from caller-supplied text. Returns 0 unless the send fails
	 * (-1) or error() throws.
	 */
	public int SetTime(String dateAndTime) throws Exception {

		OKCFiscalPrinter.TimeInfo ti = (OKCFiscalPrinter.TimeInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.TimeInfo.class);
		ti.dateAndTime.setValue(dateAndTime);

		LogManager.ErrorLog("SetTime:Text:" + ti.getText());

		int iResponse = 0;

		iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_SET_TIME, ti.getText().getBytes("Cp858"), ti.getText().length());

		if (iResponse != 0) {
			return -1;
		}

		receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SET_TIME, 9);
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
		}

		return 0;
	}

	/**
	 * Leaves service mode. A failed send or a non-zero status makes error() throw, and the catch
	 * only logs it. The method still ends by calling removeSign with index 2, the same index
	 * ServiceModeVerification passes to setAesInfo, and returns 0.
	 */
	public int exitServiceMode() {
		int iResponse = 0;
		int status = -1;

		byte myArr[] = new byte[1024];

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_EXIT, myArr, 0);

			if (iResponse != 0) {
				error(1);
			}
			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_EXIT, 23);
				status = receivedPacket.getPacketStatus();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
				return -1;
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		OKCUtils.GMPCommands.Key.removeSign(2);

		return 0;
	}

	/**
	 * Returns the printer's date and time text, or a fixed message when the reply could not be
	 * parsed. The reply is parsed before the status check.
	 */
	public String GetTime() throws Exception {
		OKCFiscalPrinter.TimeInfo tInfo = null;
		byte[] data = new byte[0];

		if (sendPacketBothServiceModeSecureMode(CMD_GET_TIME, data, 0) != 0) {
			return null;
		}

		receivedPacket = (DataPacket) readPort(CMD_GET_TIME, 8);

		tInfo = (OKCFiscalPrinter.TimeInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.TimeInfo.class, receivedPacket.data);


		if (receivedPacket.getPacketStatus() != 0) {
			 error(receivedPacket.getErrorCode());
		}


		if (tInfo.isParsedCorrectly) {
			return  new String(tInfo.dateAndTime.value);

		}
		else {

			return "Tarih Saat Bilgisi Alinamadi!";
		}


	}

	/**
	 * Runs the restore health check in service mode, waiting up to 60 seconds. Returns 0 on
	 * success, -1 on a non-zero status if error() returns, and -2 on any exception, including the
	 * one error() throws.
	 */
	public int CheckRestoreHealth() {
		int iResponse = 0;
		int status = -1;

		byte myArr[] = new byte[1024];

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_CHECK_RESTORE_HEALTH, myArr, 0);

			if (iResponse != 0) {
				error(1);

			}

			int tempTimeout = FiscalPrinter.readTimeout;
			FiscalPrinter.readTimeout = 60000;

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_CHECK_RESTORE_HEALTH, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}

			FiscalPrinter.readTimeout = tempTimeout;


			if (status != 0) {
				error(receivedPacket.getErrorCode());
				return -1;
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
			return -2;
		}

		return 0;
	}

	/**
	 * checkType true sends CMD_SERVICE_MODE_CHECK_INTEGRITY (0x56) and false the recover command
	 * (0x55). The payload is type as decimal text, so 3 becomes "3". It runs with a 20-second
	 * timeout. error() usually throws, the catch logs it and 0 is returned; -1 comes only when
	 * error() returns.
	 */
	public int CheckAndRecoverIntegrity(int type, boolean checkType) {
		int iResponse = 0;
		int status = -1;

		int tempTimeout = FiscalPrinter.readTimeout;
		int commandType;
		byte data[];

		if (checkType)
			commandType = CMD_SERVICE_MODE_CHECK_INTEGRITY;
		else
			commandType = CMD_SERVICE_MODE_RECOVER_INTEGRITY;

		try {
			data = Integer.toString(type).getBytes("Cp858");

			FiscalPrinter.readTimeout = 20000;

			iResponse = sendPacketOnServiceMode(commandType, data, data.length);

			if (iResponse != 0) {
				error(1);
			}
			try {
				receivedPacket = (DataPacket) readPort(commandType, 23);
				status = receivedPacket.getPacketStatus();

			} catch (IOException e) {
				e.printStackTrace();
			}
			if (status != 0) {
				FiscalPrinter.readTimeout = tempTimeout;
				error(receivedPacket.getErrorCode());
				return -1;
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}
		FiscalPrinter.readTimeout = tempTimeout;

		return 0;
	}

	/**
	 * Sends CMD_SERVICE_MODE_EKU_START in service mode. error() throws on failure and the catch
	 * returns 0, so the result is 0 unless error() returns after a non-zero status.
	 */
	public int EKUStart() {

		int iResponse = 0;
		int status = -1;

		byte myArr[] = new byte[1024];

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_EKU_START, myArr, 0);

			if (iResponse != 0) {
				error(1);
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_EKU_START, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (status != 0) {
				error(receivedPacket.getErrorCode());
				return -1;
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
			return 0;
		}

		return 0;
	}

	/**
	 * Same as EKUStart, with CMD_SERVICE_MODE_EKU_FINISH.
	 */
	public int EKUFinish() {

		int iResponse = 0;
		int status = -1;

		byte myArr[] = new byte[1024];

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_EKU_FINISH, myArr, 0);

			if (iResponse != 0) {
				error(1);
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_EKU_FINISH, 23);
				status = receivedPacket.getPacketStatus();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (status != 0) {
				error(receivedPacket.getErrorCode());
				return -1;
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
			return 0;
		}

		return 0;
	}

	/**
	 * Reads the application versions; null on failure. SendTSMDiagnosticToSRV takes the FiscalApp
	 * field from it.
	 */
	public OKCFiscalPrinter.AppVersionInfo GetAppVersions() throws Exception {
		OKCFiscalPrinter.AppVersionInfo avInfo = null;

		try {
			byte[] data = new byte[0];
			if (sendPacketBothServiceModeSecureMode(CMD_APP_VERSION, data, 0) != 0) {
				return null;
			}

			receivedPacket = (DataPacket) readPort(CMD_APP_VERSION, 8);

			avInfo = (OKCFiscalPrinter.AppVersionInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.AppVersionInfo.class, receivedPacket.data);

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (receivedPacket.getPacketStatus() != 0) {
			 error(receivedPacket.getErrorCode());
			return null;
		}

		return avInfo;
	}

	/**
	 * Reads security info in service mode only; null on failure.
	 */
	public OKCFiscalPrinter.SecurityInfo getSecurityInfo() throws Exception {
		OKCFiscalPrinter.SecurityInfo sInfo = null;


		try {

			byte[] data = new byte[0];
			if (sendPacketOnServiceMode(CMD_SERVICE_MODE_SECURITY_INFO, data, 0) != 0) {
				return null;
			}

			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SECURITY_INFO, 8);

			sInfo = (OKCFiscalPrinter.SecurityInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SecurityInfo.class, receivedPacket.data);

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (receivedPacket.getPacketStatus() != 0) {
			 error(receivedPacket.getErrorCode());
			return null;
		}

		return sInfo;
	}

	/**
	 * Switches the device from service to fiscal mode and returns the packet status.
	 */
	public int startFiscalMode() {

		int iResponse = 0;
		int status = -1;

		byte myArr[] = new byte[0];

		try {
			iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_SWITCH_TO_FISCAL_MODE, myArr, myArr.length);

			if (iResponse != 0) {
				error(1);

				return iResponse;
			}

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SWITCH_TO_FISCAL_MODE, 23);
				status = receivedPacket.getPacketStatus();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (status != 0) {
				error(receivedPacket.getErrorCode());
			}

		} catch (Exception e) {
			LogManager.ErrorLog(e);
		}

		return status;
	}

	/**
	 * Sends IP, mask, network and gateway with the DHCP flag, choosing service or secure mode from
	 * the key state, then waits up to 60 seconds. Exceptions while building or sending are printed
	 * and the reply is still read. Returns the non-zero status if error() returns, otherwise 0.
	 */
	public int setFiscalUnitIP(int DHCP, String ip, String subnetMask, String network, String gateway) throws Exception {

		int iResponse = 0;

		try {
			OKCFiscalPrinter.ConnectionSettingInfo scsi = (OKCFiscalPrinter.ConnectionSettingInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.ConnectionSettingInfo.class);
			scsi.DHCP.setValue(DHCP);
			scsi.IpAddress.setValue(ip);
			scsi.SubnetMask.setValue(subnetMask);
			scsi.Network.setValue(network);
			scsi.Gateway.setValue(gateway);

				LogManager.ErrorLog("SetFiscalUnitIP:Text:" + scsi.getText());
				iResponse = sendPacketBothServiceModeSecureMode(CMD_SERVICE_MODE_SET_FISCAL_UNIT_IP, scsi.getText().getBytes("Cp858"), scsi.getText().length());
				if (iResponse != 0) {
					return iResponse;
				}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

			int tempTimeout = FiscalPrinter.readTimeout;
			FiscalPrinter.readTimeout = 60000;

			try {

				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SET_FISCAL_UNIT_IP, 9);
			} catch (IOException e) {
				e.printStackTrace();
			}
			FiscalPrinter.readTimeout = tempTimeout;
			if (receivedPacket.getPacketStatus() != 0) {
				error(receivedPacket.getErrorCode());
				return receivedPacket.getPacketStatus();
			}

		return 0;
	}

	/**
	 * Sends the primary and secondary server addresses and ports in service mode, with a 60-second
	 * read. Errors while building the request are swallowed silently.
	 */
	public int SetConnectionParameters(String primaryIP, String primaryPort, String secondaryIP, String secondaryPort) throws Exception {

		int iResponse = 0;

		try {
			OKCFiscalPrinter.ConnectionParamInfo scpi = (OKCFiscalPrinter.ConnectionParamInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.ConnectionParamInfo.class);

				scpi.PrimaryIP.setValue(primaryIP);
				scpi.PrimaryPort.setValue(primaryPort);
				scpi.SecondaryIP.setValue(secondaryIP);
				scpi.SecondaryPort.setValue(secondaryPort);
				LogManager.ErrorLog("SetConnectionParameters:Text:" + scpi.getText());
				iResponse = sendPacketOnServiceMode(CMD_SERVICE_MODE_SET_CONN_PARAM, scpi.getText().getBytes("Cp858"), scpi.getText().length());
				if (iResponse != 0) {
					return iResponse;
				}

		} catch (Exception ex) {
		}

			int timeout = FiscalPrinter.readTimeout;
			FiscalPrinter.readTimeout = 60000;

			try {
				receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_SET_CONN_PARAM, 9);
			} catch (IOException e) {
				e.printStackTrace();
			}
			FiscalPrinter.readTimeout = timeout;
			if (receivedPacket.getPacketStatus() != 0) {
				error(receivedPacket.getErrorCode());
				return receivedPacket.getPacketStatus();
			}

		return 0;
	}

	/**
	 * Reads the server connection settings; null on failure or when the reply did not parse.
	 */
	public OKCFiscalPrinter.ConnectionParamInfo getConnectionParameters() throws Exception
	{
		OKCFiscalPrinter.ConnectionParamInfo gcpi = null;
		try {
			byte[] data = new byte[0];
			if (sendPacketOnServiceMode(CMD_SERVICE_MODE_GET_CONN_PARAM, data, 0) != 0) {
				return null;
			}

			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_GET_CONN_PARAM, 8);

			gcpi = (OKCFiscalPrinter.ConnectionParamInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.ConnectionParamInfo.class, receivedPacket.data);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (receivedPacket.getPacketStatus() != 0) {
			 error(receivedPacket.getErrorCode());
			return null;
		}

		return gcpi.isParsedCorrectly ? gcpi : null;
	}

	/**
	 * Asks for up to 32 log entries of dayIndex, starting at startIndex, with a 20-second timeout.
	 * The reply is parsed only when it carries more than 10 data bytes; otherwise null is
	 * returned. A non-zero status with error code 2816 (0x0B00) is not passed to error().
	 */
	public OKCFiscalPrinter.GetLogInfo getLog(String dayIndex, int startIndex) throws Exception {
		int status = 0;
		String logCount = "32";
		int tempTimeout = FiscalPrinter.readTimeout;
		OKCFiscalPrinter.GetLogInfo glio = null;
		LogManager.logMethodName('+');
		try {
			FiscalPrinter.readTimeout = 20000;
			OKCFiscalPrinter.GetLogInfo glii = (OKCFiscalPrinter.GetLogInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.GetLogInfo.class);
			glii.DayIndex.setValue(dayIndex);
			glii.StartIndex.setValue(Integer.toString(startIndex));
			glii.LogCount.setValue(logCount);
			byte[] arr = glii.getBytes();

			sendPacketOnServiceMode(CMD_SERVICE_MODE_GET_LOGS, arr, arr.length);

		} catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLogWithConsole("Exception : " + e);
		}

		try {
			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_GET_LOGS, 32);
			status = receivedPacket.getPacketStatus();
			if (receivedPacket.dataLen > 10) {
				glio = (OKCFiscalPrinter.GetLogInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.GetLogInfo.class, receivedPacket.data);
			}
		} catch (IOException e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLogWithConsole("IOException : " + e);

		}
		if (status != 0 && receivedPacket.getErrorCode() != 2816)
		{
			error(receivedPacket.getErrorCode());
			LogManager.ErrorLogWithConsole("Status : " + status);
		}

		FiscalPrinter.readTimeout = tempTimeout;
		LogManager.logMethodName('-');
		return glio;
	}

	/**
	 * Prints the event log report. inputType "1" sends a start day of 0 instead of startDay.
	 * inputType and printOption must be numeric text; otherwise parseInt throws, the exception is
	 * swallowed and the request is never sent, while the reply is still awaited.
	 */
	public int EventLogReport(String startDay, String endDay, String inputType, String printOption) throws Exception {
		int rc = 0;
		int status = 0;
		int tempTimeout = FiscalPrinter.readTimeout;

		try {

			FiscalPrinter.readTimeout = 20000;
			OKCFiscalPrinter.EventLogInfo eli = (OKCFiscalPrinter.EventLogInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.EventLogInfo.class);

			eli.LogReportInputType.setValue(Integer.parseInt(inputType));
			if (inputType.equalsIgnoreCase("1")) {
				eli.StartDay.setValue(0);
			} else {
				eli.StartDay.setValue(startDay);
			}
			eli.EndDay.setValue(endDay);
			eli.LogReportPrintOption.setValue(Integer.parseInt(printOption));

			LogManager.ErrorLog("EventLogReport:Text:" + eli.getText());
			rc = sendPacketOnServiceMode(CMD_SERVICE_MODE_PRINT_LOG_REPORT, eli.getText().getBytes("Cp858"), eli.getText().length());
			if (rc != 0) {
				FiscalPrinter.readTimeout = tempTimeout;
				return rc;
			}

		} catch (Exception e) {
		}

		try {
			receivedPacket = (DataPacket) readPort(CMD_SERVICE_MODE_PRINT_LOG_REPORT, 9);
			status = receivedPacket.getPacketStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (status != 0) {
			FiscalPrinter.readTimeout = tempTimeout;
			 error(receivedPacket.getErrorCode());
			return status;
		}

		FiscalPrinter.readTimeout = tempTimeout;
		return 0;
	}

	/**
	 * Uploads a logo file, once LogoValidation accepts it, in chunks of at most 512 bytes.
	 * dataFlag is 0 for the first chunk and 1 for the rest, so a 1300-byte file goes as 512, 512
	 * and 276 bytes with flags 0, 1, 1. The upload stops at the first failed chunk. A missing file
	 * or a rejected logo is only logged and gives 0.
	 */
	public int SaveLogo(String logoName, int index) throws Exception {
		if (LogoValidation.logoControl(logoName, index)) {

			int iResponse = 0;
			OKCFiscalPrinter.SaveLogoInfo sli;
			int i1 = 0;
			int status = 0;
			byte[] part = null;
			int size;
			int maxDataSize = 512;
			File f1 = new File(logoName);

			if (f1.exists()) {
				LogManager.ErrorLog(logoName + " Logosu Yukleniyor...");
				RandomAccessFile f = new RandomAccessFile(logoName, "r");
				byte data[] = new byte[(int) f.length()];
				f.read(data);
				f.close();

				sli = (OKCFiscalPrinter.SaveLogoInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.SaveLogoInfo.class);

				// the logo is sent in chunks of at most maxDataSize bytes
				while (i1 < data.length) {
					sli.logoID.setValue(index);
					sli.dataFlag.setValue(i1 / maxDataSize > 0 ? 1 : 0);

					size = data.length - i1 < maxDataSize ? data.length - i1 : maxDataSize;
					part = new byte[size];
					copyByteArray(i1, 0, size, data, part);
					sli.logoData.setValue(part);

					byte[] sendingArray = sli.getBytes();
					iResponse = sendPacketBothServiceModeSecureMode(CMD_SAVE_LOGO, sendingArray, sendingArray.length);

					if (iResponse != 0) {
						return iResponse;
					}

					try {
						receivedPacket = (DataPacket) readPort(CMD_SAVE_LOGO, 9);
						status = receivedPacket.getPacketStatus();
					} catch (IOException e) {
						e.printStackTrace();
						LogManager.ErrorLog(e);
					}

					if (receivedPacket.getPacketStatus() != 0) {
						error(receivedPacket.getErrorCode());
						return status;
					}

					i1 = i1 + maxDataSize;

				}

				LogManager.ErrorLog(logoName + " Logosu Yuklendi.");
			} else {

				LogManager.ErrorLog(logoName + " Logosu bulunamadi.");
			}

		} else {
			Struc.ErrorLog("[BMP error!]");
		}

		return 0;
	}

	/**
	 * Starts an empty journal: closes the open file, deletes ~FP.TRA, reopens it for writing and
	 * zeroes the packet counter.
	 */
	public void InitTranFile() {
		try {
			if (tranFile != null) {
				tranFile.close();
			}
			if (new File("~FP.TRA").exists())
				new File("~FP.TRA").delete();

			tranFile = new RandomAccessFile("~FP.TRA", "rw");
		} catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
		}
		countTranFileProcess = 0;
	}

	public byte[] ReadCmos(int offset, int len) {
		return null;
	}

	public char GetFlag() throws Exception {
		char rc = 'S';
			return rc;
	}

	/**
	 * Flushes queued lines, then closes and drops the journal, so later packets are no longer
	 * recorded.
	 */
	public void SwitchToReceipt() throws Exception {

		isPrintMessage();

		tranFile.close();
		tranFile = null;
		LogManager.ErrorLog("Tran File Closed : " + tranFile);

	}

	/**
	 * Reports an error code with dontExit false, so type-3 errors may end the process.
	 */
	public String error(int errCode) throws Exception {
		String result = error(errCode, false);

		return result;
	}


	


	/**
	 * Turns an error code into an OKCException. It returns normally only for INTERNAL_ERROR
	 * (returning "") and for wrong-state codes (returning null after ErrorWrongState ran); every
	 * other path throws. Code after an error() call therefore runs only in those two cases.
	 * Printer-status errors throw the printer's own text. Type-3 errors store their text in
	 * TechErrMesg. Other errors first drop the last journal record.
	 */
	public String error(int errCode, boolean dontExit) throws Exception {

	  LogManager.ErrorLog("Packet Status : " + receivedPacket.getPacketStatus() );

      LogManager.logBlock(errCode);

      // Code 0x0122 while Basis.panel is set also logs the supervisor out first.
      if (errCode == 0x0122 && Basis.panel != null) {
		   LogManager.ErrorLog("ASR icinde supervisor logout yapilacak");
           logout();
	  }

	  if (errCode == FiscalErrorCode.getErrorCode("INTERNAL_ERROR")) {
	    return "";
	  }

	  if (errCode == FiscalErrorCode.getErrorCode("ERROR_PRINTER_STATUS")) {
	    // toError false keeps this nested status query from calling error() again.
	    OKCFiscalPrinter.PrinterStatusInfo psinfo = GetPrinterStatus(false);
	    String errorStatus = null;
		if (psinfo == null) {
		    errorStatus = FiscalErrorCode.getErrorText(errCode);
		} else {
		    errorStatus = psinfo.errorText;
		}
		if (errorStatus != null) {
		  LogManager.println(errorStatus);
		  throw new OKCException(errorStatus);
		}
	  } else if (isWrongState(errCode)) {
	      ErrorWrongState();
		  return null;
	  }
	  else if (FiscalErrorCode.getErrorType(errCode) == 3) {
	      String errMsg = FiscalErrorCode.getErrorText(errCode);
	      TechErrMesg = errMsg;

	      // The process exits unless it was started from OKCTechnician
	      StackTraceElement[] st = Thread.currentThread().getStackTrace();
	      if (!st[st.length - 1].getClassName().equals(OKCTechnician.class.getName())) {
	          LogManager.logBlock(errCode);
	          if (! dontExit)
	              System.exit(17);
	      }

		  throw new OKCException(errMsg);
	  } else {
	    TechErrMesg = "";
	  }

	  try {
        // Rewind example: a file pointer of 1200 with LastCommandLength 196 moves back to 1000,
        // the start of the last record, so the next journaled packet overwrites it.
        if (tranFile != null && documentType < 0) {
          long pos = tranFile.getFilePointer();
          long bck = pos - (LastCommandLength + 4);
          LogManager.ErrorLog("FL:" + pos + " Move:" + bck + " : " + documentType + " errcode:" + errCode);
          tranFile.seek(bck); 
          countTranFileProcess--;
        }  
      } catch (Exception e) {}

      throw new OKCException(FiscalErrorCode.getErrorText(errCode));
    }
	
	public SerialPort getPort(){
		return serialPort;
	}

    // double to byte
	public static byte[] toByteArray(double num) {
		int size = 20;
		byte buf[] = new byte[size];
        try {
		  ByteArrayOutputStream baos;
		  DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
		  dos.writeDouble(num);
		  for (int i = 0; i < baos.size(); i++) {
			buf[i] = baos.toByteArray()[baos.size() - 1 - i];
		  }
		  return buf;
		} catch (Exception e) {
		  ByteArrayInputStream bais;
    	  DataInputStream dis = new DataInputStream(bais = new ByteArrayInputStream(buf));
		  return null;
		}
	}

	/**
	 * Ends the process with code 30 when any public method of the subclass has no match here.
	 */
	protected FiscalPrinter(Method[] FPManagerMethods) {
		if (!compareMethods(FPManagerMethods))
			System.exit(30);
	}
	
	protected FiscalPrinter(String sPortNo, Method[] FPManagerMethods) {
		// modeControl 2 runs only the service mode check, not the supervisor check.
		this(sPortNo, FPManagerMethods, 2);
	}

	/**
	 * Startup order: method check, protocol detection into isGMP3, registration as
	 * Util.fiscalPrinter, loading Errors.Xml, then opening the port, where a failure ends the
	 * process with code 1. Bit 0 of modeControl runs SupervisorControl and bit 1 runs
	 * ServiceModeControl; either may exit with 16, and their other exceptions are logged. The
	 * system property DEBUG equal to "1" turns on DEBUG_MODE.
	 */
	protected FiscalPrinter(String sPortNo, Method[] FPManagerMethods, int modeControl) {
		this(FPManagerMethods);
		
		new GMP3Controller();
		isGMP3 = GMP3Controller.isGMP3;
		
		Util.fiscalPrinter = this;
		
		// XML den okunan degerleri hata koduna esitle
		SetErrorsFromXML();

		LogManager.ErrorLog("modeControl:"+modeControl);
		
		try {
			connect(sPortNo);
		} catch (Exception e) {
			LogManager.logBlock("PORT KULLANILIYOR!");
			System.exit(1);
		}
		

		try {
			LogManager.ErrorLog("modeControl1:"+modeControl);
			if ((modeControl & 1) > 0)
			  SupervisorControl();
		} catch (Exception e) {
			// Supervisorde baglanti alinamadi...
			LogManager.ErrorLog("SupervisorControl:" + e);
		}
		
        	try {
	          if ((modeControl & 2) > 0)
	            ServiceModeControl();
		} catch (Exception e) {
			// Servis isleminde basarili olmadi...
			LogManager.ErrorLog("ServiceModeControl:" + e);
		}
		try {
            if (System.getProperty("DEBUG", "0").equals("1")) {
                DEBUG_MODE = true;
            }
		}catch(Exception e) {
			LogManager.ErrorLog("DEBUG Parametresi Hatali !");
			LogManager.ErrorLog(e);
		}
	}

	// We will start to ASR processes depends on our class  
	public void isASRReadyToStart() {
	  // We have to make sure that ASR parameters are suitable with Financial Device. 
	  if (AssignVATRatesAndIndexes()){
    	// A VAT mismatch, or any failure while comparing, ends the process with code 11.
    	LogManager.logBlock("MALI SISTEM ILE PARAMETRE KDV UYUSMAZLIGI! ");
		System.exit(11);
	  }
	}

  	// We have to initialize the parameter VATs.
  	public boolean AssignVATRatesAndIndexes() {
 	  // Loads VAT data through ASROperations and returns true when it differs from the printer, or
 	  // on any exception. Each Struc.vat entry gets its array position as nIndex.
 	  try {
         LogManager.logMethodName('+');
 
		 ASROperations.initializeVATInfo();
		 ASROperations.getNeededParameters();

		 boolean changed = ASROperations.compareVATInfo(ASROperations.getCurrentVATRates(), ASROperations.getVATNames());
         for(int i = 0; i < Struc.vat.length; i++) {
           Struc.vat[i].nIndex = i;              
         }
         LogManager.logMethodName('-');
         return changed;
      } catch (Exception e) {
         LogManager.logMethodName('*');
         LogManager.ErrorLog(e);
         return true;
      }
  	}

	/**
	 * Checks VAT rates and indexes is they are in correct values in the file already generated
	 * by mali sistem
	 */
	static boolean CheckVATRatesAndIndexes() {
	   // Reads this register's S_REG file and returns true when two configured VAT rates are
	   // equal, or when reading fails. Lines starting with "070" whose fourth character is '1' to
	   // '8' fill slot (ch & 0x0F) - 1, so '3' fills slot 2. The rate is taken from columns 21 to
	   // 24.
	   try {
		  LogManager.logMethodName('+');
		 
	      short nVatRates[] = new short[8];
	      String line = "";

	      // We initialize 9999 indexes because of the possibility that device do not use 
	      // some of those vat indexes. And also on the other hand some financial device can use them.
	      // Therefore this situation can cause any difficulties of comparing vs conversations
	      // We will need 9999 vat rates to initialize min. value campare mechanism     
	      int xind = 0, yind = 0, zind = 0;
	      for (xind = 0; xind < 8; xind++) 
	    	  nVatRates[xind] = 9999;
	     
	      File file = new File("./data/S_REG" + Struc.REG + ".DAT");
	      
	      if (file.exists()) {
	         BufferedReader br = new BufferedReader(new FileReader(file));
	    
	         while ((line = br.readLine()) != null) {
	           int lineNum = 0;
	           if (! line.startsWith("070"))
	              continue;
	       
	           char ch = line.charAt(3); 
	           if (ch < '9' && ch > '0') { 
	             lineNum = (ch & 0x0F) - 0x01;
	             nVatRates[lineNum] = Short.parseShort(line.substring(21,25));
	           }
	         }

	      	 br.close();
		  }

	      // We have to sort distint VATs from min to max
	      for (xind = 0; xind < 8; xind++) {     
	          for (yind = xind; yind < 8; yind++) {
	            if (nVatRates[xind] > nVatRates[yind]) { 
	          	  zind =  nVatRates[xind];                      
	          	  nVatRates[xind] = nVatRates[yind];
	              nVatRates[yind] = (short)zind;
	            }
	          }                       
	      }

              zind=0;
              yind=0;
	      xind=0;
	      // We have to make sure whether there is a duplication situation in our VATs or not?
	      for (xind = 0; xind < 8; xind++) {     
	    	  // After sorting, equal rates sit next to each other: 8, 18, 18, 9999, ... reports a
	    	  // duplicate at index 2. Entries equal to 0 or 9999 are never reported.
	    	  if (nVatRates[xind] != 0x00 && nVatRates[xind] != 9999 && xind > 0) {
	    		 if (nVatRates[xind] == nVatRates[xind - 1]) {
	    			 LogManager.ErrorLog("Birden Fazla Ayni KDV Grubu !!!");
	    			 return true;
	    		 }	  
	    	  }                       
	      }
	      
		  LogManager.logMethodName('-');
	      return false;
	   } catch (Exception e) {
		  LogManager.logMethodName('*');		   
		  LogManager.ErrorLog(e);
		  return true;
	   }	
	}
  
	/**
	 * Opens the port directly unless a printer instance is already registered, in which case it
	 * does nothing. Errors are printed and logged, not thrown, so the object can exist without an
	 * open port. Util.fiscalPrinter is set only after both streams were obtained.
	 */
	public FiscalPrinter(String portName) {
		if (Util.fiscalPrinter != null)
	        return;

		LogManager.logMethodName('+');
	  
	    try {
	      dev = new Device("FPTR");

	      if (portName == null)
	        dev.name = "/dev/ttyS0";
	      else
	    	dev.name = portName;
	    	
	    	LogManager.ErrorLog("[FPTR] Aygit Aciliyor : " + dev.name);
	      
	    	// We look forward to 115200 set as baud parameter 
	    	serialPort = dev.open(115200, 8, 1, 0);
	      
	      in = serialPort.getInputStream();
	      out = serialPort.getOutputStream();
	      if (serialPort == null || out == null)    
	    	throw new Exception("[FPTR] : NULL PORT");            
	         
	      Util.fiscalPrinter = this;
	         
		  LogManager.ErrorLog("[FPTR] Aygit Acildi...");
	    } catch (Exception e) {
          e.printStackTrace();
          LogManager.ErrorLog("FiscalPrinter() Hatasi : \n" + e);
		} 
		LogManager.logMethodName('-');
	} 

	/**
	 * 
	 * Checks ASRManager class inheriting FiscalPrinter class is a compitible  
	 *  
	 * @param FPManagerMethods
	 *            methodlarin listesi
	 */

	private boolean compareMethods(Method[] FPManagerMethods) {

		// Every public method in the given array needs a method declared in FiscalPrinter with the
		// same name and parameter types. The first one without a match is logged, and the result
		// is false.
		Method[] FiscalPrinterMethods = FiscalPrinter.class.getDeclaredMethods();
		boolean found = false;
		for (int i = 0; i < FPManagerMethods.length; i++) {
		  
		  if (Modifier.isPublic(FPManagerMethods[i].getModifiers())) {
			  found = false;
			  for (int j = 0; j < FiscalPrinterMethods.length; j++) {
				  String firstMethodName = FPManagerMethods[i].getName();
				  String secondMethodName = FiscalPrinterMethods[j].getName();
				  if (firstMethodName.equals(secondMethodName)) {
					  Class[] firstMethodParameters = FPManagerMethods[i].getParameterTypes();
					  Class[] secondMethodParameters = FiscalPrinterMethods[j].getParameterTypes();

                                          if(Arrays.equals(firstMethodParameters, secondMethodParameters)){
					  // eger metotun tipleri de birbirini tutuyorsa
					  found = true;
					  break;
                                          }
				  }
			  }
			  if (!found) {
				  LogManager.ErrorLogWithConsole("Class Altindaki Metotlarda Uyumsuzluk : ");
				  LogManager.ErrorLogWithConsole(
						  FPManagerMethods[i].toString() + " metodu kutuphanede bulunamadi!");
	
				  return false;
			  }
		  }
		}

		return true;
	}	
	
	public DataPacket getReceivedPacket() {
		return receivedPacket;
	}
	
	/**
	 * Same port setup as the String constructor, but failures propagate. The constructor that
	 * calls it exits with code 1 on any exception.
	 */
	int connect(String portName) throws Exception {
		dev = new Device("FPTR");    
        if (portName == null)
	      dev.name = "/dev/ttyS0";   
	    else
		  dev.name = portName;       
	                       
        LogManager.ErrorLog("[FPTR] OPEN:" + dev.name);

        serialPort = dev.open(115200, 8, 1, 0);

        in = serialPort.getInputStream();
        out = serialPort.getOutputStream();
        
        if (serialPort == null || out == null)    
    	  throw new Exception("[FPTR]:NULL PORT");
        else                                   
          LogManager.ErrorLog("[FPTR] : OPEN SUCCESS");

        return 0; 
	}

	int closeConnection() {
		serialPort.close();
		return 0;
	}

	/**
	 * Names for the low-level results 0 to 8; writePort returns 8, the index of
	 * ErrorWriteSerialPort.
	 */
	String errorTable(int index) {
		String err_Table[] = { "ACK", "ErrorPacketLength", "ErrorDataLength", "ErrorCRCValue", "NAK", "TimeOut",
				"ErrorUnknownCommand", "ErrorOpenSerialPort", "ErrorWriteSerialPort" };
		return err_Table[index];
	}

    // Writes a String to The Printer    
	int writePort(String data) {
		// Writes the text as Cp858 and flushes; 0 on success, 8 on IOException.
		try {
			out.write(data.getBytes("Cp858"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return 8;
		}
		
		return 0;
	}

    // Writes a byte array to The Printer
	int writePort(byte[] data, int lengthData) {
		// Copies the first lengthData bytes to a new array before writing, so lengthData must not
		// exceed data.length.
		byte[] sendData = new byte[lengthData];
		for (int i = 0; i < lengthData; i++)
			sendData[i] = data[i];
		try {
			out.write(sendData);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return 8;
		}
		return 0;
	}

	/**
	 * CRC-16 with initial value 0xFFFF and the reflected polynomial 0xA001, processing each byte
	 * low bit first with no final XOR. It signs outgoing frames, and FpCommand uses it to check
	 * incoming ones.
	 */
	static short CRC(byte[] chrBuffer, int Length) {
	       
		int CRCVAL = 0xFFFF;
	    int polynomial16 = 0xA001;

	    for (int i = 0; i < Length; i++) {
	          CRCVAL = CRCVAL^(int)Util.SignedToUnsigned(chrBuffer[i]);
	          for (int k = 0; k < 8; k++) {
	             if ((CRCVAL & 0x0001) > 0)
	               CRCVAL = (CRCVAL >> 1) ^ polynomial16;   
	             else       
	               CRCVAL = CRCVAL >> 1;
	          }
	    }           
	    
	    return (short)CRCVAL;
	}
     
	/**
	 * Table-driven CRC-16 with the same polynomial but starting from 0, so for the same input it
	 * gives a different value from CRC.
	 */
	static short calcCRC(byte[] bytes) {
		int polynomial = 0xA001;
		int[] table = new int[256]; 
		
	    // generating CRC table
	    for (int i = 0; i < table.length; i++) {
	        int value = 0;
	        int temp = i;

	        for (byte j = 0; j < Byte.SIZE; j++) {            
	        	if (((value ^ temp) & 0x0001) != 0)
	        	   value = (value >> 1) ^ polynomial;        
	           else               
        		  value >>= 1;              
	           temp >>= 1;
	        }            
	        table[i] = value;
	    }

	    int crc = 0;        
	    for (int i = 0; i < bytes.length; i++) {
	       byte index = (byte) (crc ^ bytes[i]);
	       int ind = (index);
	       ind = (ind < 0) ? (256 + ind) : ind;
	       crc = (crc >> 8) ^ table[ind];
	    }

	    return (short)crc;
	}
	
	/**
	 * Lets sendPacketBothServiceModeSecureMode call RetryToSetKey until a smart software update
	 * command (0xAE) has gone through it once.
	 */
	boolean retry = true;
	
	/**
	 * Reinitializes the GMP command set when the service-mode AES info is missing or not
	 * initialized.
	 */
	void RetryToSetKey() {
		
		LogManager.ErrorLog("-----------");
		if (OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.aesInfo == null || ! OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.aesInfo.isInitialized()) {
			OKCUtils.GMPCommands.Initialize();
		}
	}

	/**
	 * Secure-mode send; the key check runs before every call.
	 */
	int sendPacketOnSecureMode(int command, byte[] data, int lengthData) throws OKCException {
		RetryToSetKey();
	    return sendPacket(command, data, lengthData, OKCUtils.GMPCommands.SECURE_MODE_MESSAGE, OKCUtils.GMPCommands.FieldTypeCommand.FP_COMMAND);
	}

	/**
	 * Service-mode send, with the same key check first.
	 */
	int sendPacketOnServiceMode(int command, byte[] data, int lengthData) throws OKCException {
		RetryToSetKey();
	    return sendPacket(command, data, lengthData, OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE, OKCUtils.GMPCommands.FieldTypeCommand.FP_COMMAND);
	}

	int sendPacketBothServiceModeSecureMode(int command, byte[] data, int lengthData) throws OKCException {
		
		// Sends in service mode once a service key is initialized and in secure mode otherwise, so
		// the same command works in both situations.
		OKCUtils.GMPCommands.MessageTypeCommand currentMode = OKCUtils.GMPCommands.SECURE_MODE_MESSAGE;

	    if (retry)
	      RetryToSetKey();

	    if (retry && command == 0xAE) {
			retry = false;
	    }

	    if (OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.aesInfo != null && OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE.aesInfo.isInitialized()) {
			LogManager.ErrorLog("Now state is service mode!");
			currentMode = OKCUtils.GMPCommands.SERVICE_MODE_MESSAGE;
		}
	    else {
			LogManager.ErrorLog("Now state is secure mode!");
	    }

	    return sendPacket(command, data, lengthData, currentMode, OKCUtils.GMPCommands.FieldTypeCommand.FP_COMMAND);
	} 

	/**
	 * Rethrows a pending slip error while the slip leading-edge sensor reads "0". Any other
	 * reading, including an empty one after a failed status query, clears lastException. Errors
	 * that are not slip errors are left in place.
	 */
	private void controlLastException() throws OKCException {
	  if (lastException != null) {
		  ErrorInfo ei = FiscalErrorCode.getSlipError(lastException);
		  String slipState = "";
		  if (ei != null) {
		    try {
		      OKCFiscalPrinter.PrinterStatusInfo psi = GetPrinterStatus();
		      slipState = new String(psi.SlipLeadingEdgeSensor.value);
		    }
		    catch(Exception e) {			  
			}
            
		    if ("0".equalsIgnoreCase(slipState)) {
		    	throw new OKCException(ei.Message.trim());
		    } else {
		      lastException = null;
		    }
		  }   
	  }	
	}

	/**
	 * Writes a single ACK or NAK byte and logs it only when the write succeeded.
	 */
	private void sendACK() {
		if (sendBytes((byte) 0x06) == 0)
			LogManager.ErrorLog("ACK was sent.");
	}
	
	private void sendNAK() {
		if (sendBytes((byte) 0x15) == 0)
			LogManager.ErrorLog("NAK was sent.");
	}

	private int sendBytes(byte data) {
		return dev.write(serialPort, new byte[] { data }, 1);		
	}

	/**
	 * Older protocol send. It builds the same frame as sendPacketGMP3, clears pending input and
	 * writes the GMP message without waiting for an ACK. Each written packet is journaled while a
	 * receipt is open, regardless of commandMode. Returns 0 or the write result.
	 */
	int sendPacketNonGmp3(int command, byte[] data, int lengthData, OKCUtils.GMPCommands.MessageTypeCommand mtc, OKCUtils.GMPCommands.FieldTypeCommand currentField) throws OKCException {
        if (command != CMD_GET_PRINTER_STATUS)
		  controlLastException();

        byte[] bPacketEncrypted = new byte[2048], bLengthData = new byte[4]; 
        byte[] bCRC = new byte[2], bCRCData = new byte[lengthData + 3]; 
        byte[] bPacket = new byte[2048], bCommand = new byte[4];

        short iCalculatedCRC = 0;
		
		bCommand = Util.toByteArray(command); 
		
		bPacket = copyByteArray(0x00, 4, lengthData, data, bPacket);
          
        // The length field counts the command byte too. A 2-byte payload gives length 3, the CRC
        // covers the two length bytes, the command and the data (5 bytes), and the frame is 2 + 7
        // = 9 bytes.
        lengthData = lengthData + 1;
        
        bLengthData = Util.toByteArray(lengthData);
                    
        bPacket[0x00] = 0x02;
        bPacket[0x01] = bLengthData[2];
        bPacket[0x02] = bLengthData[3];
        bPacket[0x03] = bCommand[3];  
       
        bCRCData = copyByteArray(0x01, 0x00, bCRCData.length, bPacket, bCRCData);
        iCalculatedCRC = CRC(bCRCData, bCRCData.length);
        
        bCRC = Util.toByteArray(iCalculatedCRC);
          
        // The CRC bytes follow the data, and ETX 0x03 closes the frame.
        bPacket[bCRCData.length + 1] = bCRC[0];
        bPacket[bCRCData.length + 2] = bCRC[1];
        bPacket[bCRCData.length + 3] = 0x03;       
        
		try {
		  int avBytes = 0;
		  avBytes = in.available();
		  if (avBytes > 0) {
			byte[] dummy = new byte[avBytes];
			in.read(dummy);
            LogManager.ErrorLog("[FPTR]:CLEAR BUFFER(" + avBytes + ")", dummy);
		  }
		  in.reset();
		} catch (Exception e) {}

        // The whole framed packet is wrapped into a GMP message
          byte[] bPacketNeedEncryption = new byte[bCRCData.length + 4];

		  copyByteArray(0x00, 0x00, bCRCData.length + 4, bPacket, bPacketNeedEncryption);
		 
		  currentField.value = bPacketNeedEncryption;  
          Vector fields = new Vector();
          fields.add(currentField);

          bPacketEncrypted = okcRequest.getGmpMessage(mtc, fields);
		  
          LogManager.ErrorLog("CMD:0x" + Integer.toHexString(command).toUpperCase());          
          LogManager.ErrorLog("[FCU_SEND_AFTER_ENCRYPT]:",bPacketEncrypted);
          
		  OKCUtils.Converter.byteArrayToHexString(bPacketEncrypted);

          int iResponse = dev.write(serialPort, bPacketEncrypted, bPacketEncrypted.length);
 
	      if (iResponse == 0) {
            try {
			  if (tranFile != null && documentType < 0) {
                tranFile.writeInt(bPacketEncrypted.length);
			    tranFile.write(bPacketEncrypted,0, bPacketEncrypted.length);				
			    LastCommandLength = bPacketEncrypted.length;
                countTranFileProcess++;
              }
            } catch(Exception e) { 
			}
			 
            return 0; 
          }
          else {
        	LogManager.ErrorLogWithConsole("Printer Baglantisini Kontrol edin!");
            LogManager.ErrorLog("sendPacket:iresponse:" + iResponse);
            return iResponse; 
          }
	}
	
	/**
	 * Dispatches on isGMP3, which the constructor sets from GMP3Controller.
	 */
	int sendPacket(int command, byte[] data, int lengthData, OKCUtils.GMPCommands.MessageTypeCommand mtc, OKCUtils.GMPCommands.FieldTypeCommand currentField) throws OKCException {
	     if (isGMP3)
	    	 return sendPacketGMP3(command, data, lengthData, mtc, currentField);
	     else
	    	 return sendPacketNonGmp3(command, data, lengthData, mtc, currentField);	    	
	}


	/**
	 * Messages queued for block printing
	 */
	
	void isPrintMessage() throws OKCException {
		// Prints queued lines before another command is sent. For slips it asks for the remaining
		// line count. For receipts it passes 0, which makes printBlockMessage put everything into
		// one block. OKCException is rethrown; other exceptions are only logged, and the lines
		// stay queued.
		if (blockMessage.size() != 0) {
			try {
				int remainingLines = 0;
				if (documentType > 0) {
					OKCFiscalPrinter.PrinterStatusInfo psi = GetPrinterStatus();
					if (psi != null)
						remainingLines = psi.reaminingLines;
				}
				printBlockMessage(blockMessage,remainingLines);
			} catch (OKCException e1) {
				LogManager.ErrorLog("An error(OKCException) has occured at printBlockMessage: ", e1);
				throw e1;
			} catch (Exception e) {
				LogManager.ErrorLog("An error(Exception) has occured at printBlockMessage: ", e);
			}
		}
	}


    /**
     * Builds the plain frame (STX, length, command byte, data, CRC, ETX) without encrypting or
     * sending it. The command array is never filled, so byte 3 is 0.
     */
    byte[] createEftByteArrayGMP3(byte[] data, int lengthData, OKCUtils.GMPCommands.MessageTypeCommand mtc) throws OKCException {
        byte[] BPacketNeedEncryption;
        byte[] bPacketEncrypted = new byte[2048];
        byte[] bLengthData = new byte[4];
        byte[] bCRC = new byte[2];
        byte[] bCRCData = new byte[lengthData + 3];
        byte[] bPacket = new byte[2048];
        byte[] bCommand = new byte[4];
        short iCalculatedCRC = 0;
        bPacket = this.copyByteArray(0, 4, lengthData, data, bPacket);
        bLengthData = Util.toByteArray(lengthData += 1);
        bPacket[0] = 2;
        bPacket[1] = bLengthData[2];
        bPacket[2] = bLengthData[3];
        bPacket[3] = bCommand[3];
        bCRCData = this.copyByteArray(1, 0, bCRCData.length, bPacket, bCRCData);
        iCalculatedCRC = CRC(bCRCData, bCRCData.length);
        bCRC = Util.toByteArray(iCalculatedCRC);
        bPacket[bCRCData.length + 1] = bCRC[0];
        bPacket[bCRCData.length + 2] = bCRC[1];
        bPacket[bCRCData.length + 3] = 3;
        BPacketNeedEncryption = new byte[bCRCData.length + 4];
        this.copyByteArray(0, 0, bCRCData.length + 4, bPacket, BPacketNeedEncryption);
        OKCUtils.Converter.byteArrayToHexString(bPacketEncrypted);
        return BPacketNeedEncryption;
    }

    /**
     * Main send path. Except for the commands these steps use themselves, it first prints queued
     * lines and checks pending slip errors. It then builds and encrypts the frame, writes it and
     * waits up to 5 seconds for the first reply byte, and records lastCommand. After an ACK it
     * journals the packet if a receipt is open and commandMode is -1, and returns 0. Without an
     * ACK it returns the write result, which may be 0; readPortGMP3 then reports status 2.
     */
    int sendPacketGMP3(int command, byte[] data, int lengthData, OKCUtils.GMPCommands.MessageTypeCommand mtc, OKCUtils.GMPCommands.FieldTypeCommand currentField) throws OKCException {
        if (command != CMD_PRINTBLOCKMESSAGE && command != CMD_GET_PRINTER_STATUS && command != CMD_GETINFO) {
            this.isPrintMessage();
        }
        if (command != CMD_GET_PRINTER_STATUS) {
            this.controlLastException();
        }
        byte[] bPacketEncrypted = new byte[2048];
        byte[] bLengthData = new byte[4];
        byte[] bCRC = new byte[2];
        byte[] bCRCData = new byte[lengthData + 3];
        byte[] bPacket = new byte[2048];
        byte[] bCommand = new byte[4];
        short iCalculatedCRC = 0;
        bCommand = Util.toByteArray(command);
        bPacket = this.copyByteArray(0, 4, lengthData, data, bPacket);
        bLengthData = Util.toByteArray(lengthData += 1);
        bPacket[0] = 2;
        bPacket[1] = bLengthData[2];
        bPacket[2] = bLengthData[3];
        bPacket[3] = bCommand[3];
        bCRCData = this.copyByteArray(1, 0, bCRCData.length, bPacket, bCRCData);
        iCalculatedCRC = CRC(bCRCData, bCRCData.length);
        bCRC = Util.toByteArray(iCalculatedCRC);
        bPacket[bCRCData.length + 1] = bCRC[0];
        bPacket[bCRCData.length + 2] = bCRC[1];
        bPacket[bCRCData.length + 3] = 3;
        byte[] bPacketNeedEncryption = new byte[bCRCData.length + 4];
        this.copyByteArray(0, 0, bCRCData.length + 4, bPacket, bPacketNeedEncryption);
        currentField.value = bPacketNeedEncryption;
        Vector<OKCUtils.GMPCommands.FieldTypeCommand> fields = new Vector<OKCUtils.GMPCommands.FieldTypeCommand>();
        fields.add(currentField);
        bPacketEncrypted = this.okcRequest.getGmpMessage(mtc, fields);
        LogManager.ErrorLog(new StringBuilder().append("CMD:0x").append(Integer.toHexString(command).toUpperCase()).toString());
        LogManager.ErrorLog("[FCU_SEND_AFTER_ENCRYPT]:", bPacketEncrypted);
        OKCUtils.Converter.byteArrayToHexString(bPacketEncrypted);
        int iResponse = -1;
        isAckReceived = false;
        // Up to three attempts; only a NAK (0x15) triggers a resend
        for (int attempt = 0; attempt < 3; ++attempt) {
            try {
                byte[] dummy;
                int avBytes = 0;
                avBytes = in.available();
                if (avBytes > 0) {
                    dummy = new byte[avBytes];
                    in.read(dummy);
                    LogManager.ErrorLog(new StringBuilder().append("[FPTR]:CLEAR BUFFER(").append(avBytes).append(")").toString(), dummy);
                }
                in.reset();
            }
            catch (Exception e) {
            }
            iResponse = dev.write(serialPort, bPacketEncrypted, bPacketEncrypted.length);
            byte[] arr = new byte[1];
            Timer rtimer = new Timer();
            rtimer.reset();
            LogManager.ErrorLog("Ack try to receive.");
            do {
                waitRead(arr, in, 0, 1);
                LogManager.ErrorLog("Ack try to receive..");
                // continue jumps to the loop condition, so waiting goes on while no byte has
                // arrived and no more than 5 seconds have passed.
                if (!(rtimer.elapsed() > 5000L)) continue;
                LogManager.ErrorLog("Ack try to receive...");
                break;
            } while (arr[0] == 0);
            isAckReceived = arr[0] == 6 ? true : isAckReceived;
            LogManager.ErrorLog("Ack state:", arr);
            // Only a NAK (21) leads to another write; an ACK, a zero or any other byte ends the
            // attempts.
            if (arr[0] != 21) break;
            LogManager.ErrorLogWithConsole("Received NAK!");
            if (attempt != 2) continue;
            LogManager.ErrorLogWithConsole("Received NAK three times!");
            LogManager.ErrorLogWithConsole("ASR Timeout was threw!");
        }
        Util.fiscalPrinter.lastCommand = this.lastCommand;
        this.lastCommand.command = command;
        this.lastCommand.data = data;
        this.lastCommand.ftc = currentField;
        this.lastCommand.mtc = mtc;
        // A fresh send starts with no pending data loss.
        dataLossException = false;
        if (isAckReceived) {
            try {
                if (this.tranFile != null && documentType < 0 && commandMode == -1) {
                    this.tranFile.writeInt(bPacketEncrypted.length);
                    this.tranFile.write(bPacketEncrypted, 0, bPacketEncrypted.length);
                    this.LastCommandLength = bPacketEncrypted.length;
                    ++countTranFileProcess;
                }
            }
            catch (Exception e) {
            }
            return 0;
        }
        LogManager.ErrorLogWithConsole("Printer Baglantisini Kontrol edin!");
        LogManager.ErrorLog(new StringBuilder().append("sendPacket:iresponse:").append(iResponse).toString());
        return iResponse;
    }

    /**
     * Copies length bytes from data, starting at startIndexSrc, into destArr at startIndexDst and
     * returns destArr itself. With length 0 nothing is touched, so data may be null.
     */
    byte[] copyByteArray(int startIndexSrc, int startIndexDst, int length, byte[] data, byte[] destArr) {
        byte[] bByteArr = destArr;
        for (int i = 0; i < length; ++i) {
            if (length == 0) continue;
            bByteArr[i + startIndexDst] = data[i + startIndexSrc];
        }
        return bByteArr;
    }


    class FpCommand {
        /**
         * Parses an inner reply frame into stx, len, cmd, data and crc. errorStatus holds the
         * first check that failed, using the codes below; only a CRC mismatch is also stored as
         * packet status 3 in the DataPacket.
         */
        static final int STX_ERROR = 1;
        static final int LEN_ERROR = 2;
        static final int CRC_ERROR = 3;
        static final int ETX_ERROR = 4;
        static final int UNKNOWN_ERROR = 5;
        int stx;
        int len;
        int cmd;
        byte[] data;
        short crc;
        int etx;
        boolean isParsedSuccessfully = false;
        int errorStatus = 0;
        byte[] crcVal;

        // Packet layout: STX, 2-byte length, command, data, 2-byte CRC, ETX
        FpCommand(byte[] responseArray, DataPacket dp) {
            // len counts the command byte plus data, so data is len - 1 bytes, and a len above
            // 2040 is rejected. The CRC is recomputed over the two length bytes, the command and
            // the data, the same span the send side signs. It is compared with the two bytes after
            // the data, high byte first. On success the packet's data length becomes len - 1.
            try {
                this.stx = Integer.parseInt(OKCUtils.Converter.byteArrayToHexString(Util.copyOfRange(responseArray, 0, 1)));
                if (this.stx != 2) {
                    this.errorStatus = 1;
                    LogManager.ErrorLog(new StringBuilder().append("FCU Receive wrong STX!. Stx:").append(this.stx).toString());
                    return;
                }
                byte[] array = Util.copyOfRange(responseArray, 1, 3);
                this.len = OKCUtils.Converter.hexToDec(array);
                this.crcVal = new byte[this.len + 2];
                FiscalPrinter.this.copyByteArray(0, 0, array.length, array, this.crcVal);
                if (this.len > 2040) {
                    this.errorStatus = 2;
                    LogManager.ErrorLog(new StringBuilder().append("FCU Receive is too long.Len is:").append(this.len).toString());
                    return;
                }
                array = Util.copyOfRange(responseArray, 3, 4);
                FiscalPrinter.this.copyByteArray(0, 2, array.length, array, this.crcVal);
                this.cmd = OKCUtils.Converter.hexToDec(array);
                array = Util.copyOfRange(responseArray, 4, this.len + 3);
                FiscalPrinter.this.copyByteArray(0, 3, array.length, array, this.crcVal);
                this.data = array;
                array = Util.copyOfRange(responseArray, this.len + 3, this.len + 5);
                this.crc += Util.SignedToUnsigned(array[0]) << 8;
                this.crc += Util.SignedToUnsigned(array[1]);
                int calCRC = FiscalPrinter.CRC(this.crcVal, this.crcVal.length);
                byte[] ret = new byte[2];
                ret[0] = (byte)(calCRC & 0xFF);
                ret[1] = (byte)(calCRC >> 8 & 0xFF);
                if (calCRC != this.crc) {
                    this.errorStatus = 3;
                    dp.setPacketStatus(3);
                    LogManager.ErrorLog(new StringBuilder().append("FCU Receive invalid CRC. CRC is:").append(this.crc).toString());
                    return;
                }
                array = Util.copyOfRange(responseArray, this.len + 5, this.len + 6);
                this.etx = Integer.parseInt(OKCUtils.Converter.byteArrayToHexString(array));
                if (this.etx != 3) {
                    this.errorStatus = 4;
                    LogManager.ErrorLog(new StringBuilder().append("FCU Receive wrong ETX!. Etx:").append(this.etx).toString());
                    return;
                }
                dp.setDataLen(this.len - 1);
                this.isParsedSuccessfully = true;
            }
            catch (Exception e) {
                LogManager.ErrorLog(new StringBuilder().append("FpCommand:Error-->").append(e.toString()).toString());
                this.errorStatus = 5;
            }
        }
    }


    // Polls the stream until len bytes are available; gives up after about 50 tries
    static void waitRead(byte[] arr, InputStream is, int start, int len) {
        try {
            int count = 0;
            while (true) {
                count += 1;
                int availableBytes = 0;
                availableBytes = is.available();
                if (availableBytes >= len) {
                    is.read(arr, start, len);
                    break;
                }
                if (count > 50) {
                    dataLossException = true;
                    LogManager.ErrorLog("CANT READ NEEDED DATA FROM PRINTER");
                    break;
                }
                Thread.sleep(50L);
            }
            if (arr[0] != 0) return;
            LogManager.ErrorLog("waitRead Printer henuz mesaj donemedi!");
            return;
        }
        catch (Exception e) {
            LogManager.ErrorLog("waitRead Error:");
            LogManager.ErrorLog(e);
        }
    }

    byte[] readPacket() {
        int stxLen = 1;
        int packetSizeLen = 2;
        int crcLen = 2;
        int etxLen = 1;
        int index = 0;
        int packetSize = 0;
        this.buffer = new byte[1024];
        FiscalPrinter.waitRead(this.buffer, in, 0, stxLen + packetSizeLen);
        if (dataLossException) {
            return null;
        }
        int stx = this.buffer[0];
        if (stx == 0) {
            LogManager.ErrorLog("stx 0!");
        }
        packetSize = OKCUtils.Converter.hexToDec(new byte[]{this.buffer[1], this.buffer[2]});
        byte[] okcResponseArray = new byte[stxLen + packetSizeLen + packetSize + crcLen + etxLen];
        this.copyByteArray(0, 0, stxLen + packetSizeLen, this.buffer, okcResponseArray);
        FiscalPrinter.waitRead(okcResponseArray, in, stxLen + packetSizeLen, packetSize + crcLen + etxLen);
        LogManager.ErrorLog("Paketin tamami okundu!");
        return okcResponseArray;
    }

    Object readPort(int command, int sizePacket) throws IOException, OKCException {
        if (isGMP3) {
            return this.readPortGMP3(command, sizePacket);
        }
        return this.readPortNonGMP3(command, sizePacket);
    }

    Object readPortNonGMP3(int command, int sizePacket) throws IOException, OKCException {
        boolean isCommandReceived = false;
        boolean isAnyError = false;
        DataPacket dp = new DataPacket();
        dp.setPacketStatus(-1);
        Timer t = new Timer();
        t.reset();
        in = serialPort.getInputStream();
        do {
            int n;
            byte[] okcResponseArray;
            this.buffer = this.buffer == null ? new byte[1024] : this.buffer;
            int OKCResponselength = 2;
            int LRCLength = 1;
            if (in.available() < 2 || t.elapsed() >= (long)readTimeout || isCommandReceived) continue;
            okcResponseArray = null;
            FiscalPrinter.waitRead(this.buffer, in, 0, OKCResponselength);
            sizePacket = OKCUtils.Converter.hexToDec(new byte[]{this.buffer[0], this.buffer[1]});
            okcResponseArray = new byte[sizePacket + OKCResponselength + LRCLength];
            this.copyByteArray(0, 0, 2, this.buffer, okcResponseArray);
            FiscalPrinter.waitRead(okcResponseArray, in, OKCResponselength, sizePacket + LRCLength);
            LogManager.ErrorLog("[FCU_RECEIVE_BEFORE_DECRYPT]:", okcResponseArray);
            OKCResponse okcResponse = OKCResponse.getSingletonObject(okcResponseArray);
            OKCUtils.GMPCommands.MessageTypeCommand msgTypeCommand = OKCUtils.GMPCommands.getMessageTypeCommand(okcResponse.messageTypeString);
            if (msgTypeCommand == null) {
                String errMessage = "Unknown OKC Command!";
                LogManager.ErrorLogWithConsole(errMessage);
                return errMessage;
            }
            if (okcResponse.messageType == OKCRequest.currentMessageTypeCommand.respondMessageType) {
                n = 0;
                while (n < OKCRequest.currentMessageTypeCommand.responseFields.size()) {
                    OKCUtils.GMPCommands.FieldTypeCommand fieldType = (OKCUtils.GMPCommands.FieldTypeCommand) OKCRequest.currentMessageTypeCommand.responseFields.get(n);
                    this.buffer = fieldType.check(null);
                    if (Arrays.equals(this.buffer, NULL_ARRAY)) {
                        isAnyError = true;
                    }
                    ++n;
                }
                if (this.buffer == null) {
                    return okcResponse;
                }
                if (okcResponse.isMatchingMode) {
                    LogManager.ErrorLog("Matching Mode!");
                    return okcResponse;
                }
                if (TechErrMesg != "") {
                    OKCException oe = new OKCException(TechErrMesg);
                    TechErrMesg = "";
                    throw oe;
                }
                if (isAnyError) {
                    dp.setPacketStatus(8);
                    dp.setErrorCode(FiscalErrorCode.getErrorCode("INTERNAL_ERROR"));
                    return dp;
                }
                FpCommand fpCommand = new FpCommand(this.buffer, dp);
                if (fpCommand.isParsedSuccessfully) {
                    if (fpCommand.cmd != command && command != -1 && fpCommand.cmd != 21) {
                        dp.setPacketStatus(6);
                        dp.setErrorCode(FiscalErrorCode.getErrorCode("ERR_WRONG_CMD"));
                        return dp;
                    }
                    if (fpCommand.cmd == 6) {
                        dp.setPacketStatus(7);
                    } else if (fpCommand.cmd == 21) {
                        dp.setPacketStatus(4);
                    } else {
                        dp.setPacketStatus(0);
                    }
                    dp.setData(fpCommand.data);
                }
                return dp;
            }
            return "Beklenmeyen Cevap Al\u0131nd\u0131!";
        } while (t.elapsed() <= (long)readTimeout);
        LogManager.ErrorLogWithConsole(new StringBuilder("Printer ").append(readTimeout).append(" ms de cevap donemedi!").toString());
        dp.setPacketStatus(5);
        return dp;
    }

    Object readPortGMP3(int command, int sizePacket) throws IOException, OKCException {
        return this.readPortGMP3(command, sizePacket, null);
    }

    Object readPortGMP3(int command, int sizePacket, String fileName) throws IOException, OKCException {
        FiscalErrorCode.LastFiscalCommand = command;
        FileMessage fm = new FileMessage(fileName);
        boolean isCommandReceived = false;
        boolean isAnyError = false;
        DataPacket dp = new DataPacket();
        dp.setPacketStatus(-1);
        Timer t = new Timer();
        t.reset();
        in = serialPort.getInputStream();
        this.lastCommand.resetCount();
        this.buffer = new byte[1024];
        commandSendHowManyTimes = 0;
        if (isAckReceived) {
            do {
                boolean nakNeedToSend;
                this.buffer = this.buffer == null ? new byte[1024] : this.buffer;
                int OKCResponselength = 2;
                int LRCLength = 1;
                if (in.available() < 3 || t.elapsed() >= (long)readTimeout || isCommandReceived) continue;
                OKCUtils.GMPCommands.MessageTypeCommand msgTypeCommand = null;
                byte[] okcResponseArray = null;
                OKCResponse okcResponse = null;
                String errMessage = "";
                boolean dataReceivedCorrectly = false;
                nakNeedToSend = false;
                while (commandSendHowManyTimes < (nakNeedToSend ? 3 : 1)) {
                    okcResponseArray = this.readPacket();
                    if (dataLossException) {
                        this.dataLossAction();
                    } else {
                        LogManager.ErrorLog("[FCU_RECEIVE_BEFORE_DECRYPT] :", okcResponseArray);
                        okcResponse = OKCResponse.getSingletonObject(okcResponseArray);
                        msgTypeCommand = OKCUtils.GMPCommands.getMessageTypeCommand(okcResponse.messageTypeString);
                    }
                    if (msgTypeCommand != null) {
                        dataReceivedCorrectly = true;
                        break;
                    }
                    errMessage = "Unknown OKC Command!";
                    LogManager.ErrorLogWithConsole(errMessage);
                    try {
                        byte[] dummy;
                        int avBytes = 0;
                        avBytes = in.available();
                        if (avBytes > 0) {
                            dummy = new byte[avBytes];
                            in.read(dummy);
                            LogManager.ErrorLog(new StringBuilder().append("[FPTR]:CLEAR BUFFER(").append(avBytes).append(")").toString(), dummy);
                        }
                        in.reset();
                    }
                    catch (Exception e) {
                    }
                    ++commandSendHowManyTimes;
                    if (!nakNeedToSend) continue;
                    this.sendNAK();
                }
                if (!dataReceivedCorrectly) {
                    dp.setPacketStatus(5);
                    return dp;
                }
                this.sendACK();
                if (okcResponse.messageType == OKCRequest.currentMessageTypeCommand.respondMessageType) {
                    int i = 0;
                    while (i < OKCRequest.currentMessageTypeCommand.responseFields.size()) {
                        OKCUtils.GMPCommands.FieldTypeCommand fieldType = (OKCUtils.GMPCommands.FieldTypeCommand) OKCRequest.currentMessageTypeCommand.responseFields.get(i);
                        this.buffer = fieldType.check(null);
                        if (Arrays.equals(this.buffer, NULL_ARRAY)) {
                            isAnyError = true;
                        }
                        ++i;
                    }
                    if (this.buffer == null) {
                        return okcResponse;
                    }
                    if (okcResponse.isMatchingMode) {
                        LogManager.ErrorLog("Matching Mode!");
                        return okcResponse;
                    }
                    if (TechErrMesg != "") {
                        OKCException oe = new OKCException(TechErrMesg);
                        TechErrMesg = "";
                        throw oe;
                    }
                    if (isAnyError) {
                        dp.setPacketStatus(8);
                        dp.setErrorCode(FiscalErrorCode.getErrorCode("INTERNAL_ERROR"));
                        return dp;
                    }
                    FpCommand fpCommand = new FpCommand(this.buffer, dp);
                    if (fpCommand.isParsedSuccessfully) {
                        if (fpCommand.cmd != command && command != -1 && fpCommand.cmd != 21) {
                            dp.setPacketStatus(6);
                            dp.setErrorCode(FiscalErrorCode.getErrorCode("ERR_WRONG_CMD"));
                            return dp;
                        }
                        if (fpCommand.cmd == 6) {
                            dp.setPacketStatus(7);
                        } else if (fpCommand.cmd == 21) {
                            dp.setPacketStatus(4);
                        } else {
                            dp.setPacketStatus(0);
                        }
                        dp.setData(fpCommand.data);
                    }
                    return dp;
                }
                // File transfer messages keep the read going and restart the timeout
                if (fm.matches(okcResponse.messageType)) {
                    t.reset();
                    fm.appendData(okcResponse);
                    continue;
                }
                return "Beklenmeyen Cevap Al\u0131nd\u0131!";
            } while (t.elapsed() <= (long)readTimeout);
            System.out.println(new StringBuilder().append("Printer ").append(readTimeout).append(" ms de cevap donemedi!").toString());
            LogManager.ErrorLog(new StringBuilder().append("Printer ").append(readTimeout).append(" ms de cevap donemedi!").toString());
            dp.setPacketStatus(5);
            return dp;
        }
        LogManager.ErrorLog("ACK not received!");
        dp.setPacketStatus(2);
        return dp;
    }


	
	

	/**data loss halini tutmak icin */

	/** Satış, iptal, indirim ve ödeme komutları dışındaki komutlarda data loss exception fırlatılır */
	void dataLossAction() throws OKCException
	{
		dataLossException=false;
		int cmd=lastCommand.command;

		LogManager.ErrorLog("Data loss exception handled! (CMD:0x"+Integer.toHexString(cmd).toUpperCase()+")");
		if(	cmd==CMD_SELLITEM||
			cmd==CMD_VOIDITEM||
			cmd==CMD_ITEMDISCOUNT||
			cmd==CMD_TOTALDISCOUNT||
			cmd==CMD_TENDER)
		{
			return;
		}
		LogManager.ErrorLog("Throw data loss exception!");
		throw new OKCException("ERR_ASR_PRINTER_DATALOSS");

	}
	

	//ms

	//commands


	//osk program indirme
	//program indirme


	public int StartOfDay(String sDate,byte bCharSet,byte bCommaPos) 
	{
		return 0;

	}

	public int StartIAP() 
	{
		return 0;
	}

	public int StartApplicationFCU()
	{
		return 0;
	}

	public int fRecovery () throws Exception
	{
	    int iResponse = 0;
	    int status=0;
	    byte[] data = new byte[0];


	    iResponse = sendPacketBothServiceModeSecureMode (CMD_RECOVER, data, data.length);

	    if(iResponse != 0)
	    {
	        return -1;//Hata Mesajı
	    }

	    receivedPacket = (DataPacket) readPort (CMD_RECOVER, 561);

	    status=receivedPacket.getPacketStatus();
	    if (status!=0)
	    	error (receivedPacket.getErrorCode());
		return status;
	}


	public int okcAppUpdate() throws Exception
	{
		int iResponse = 0;
		int status=0;
		byte[] data = new byte[0];


		iResponse = sendPacketOnServiceMode (CMD_OKC_APP_UPDATE, data, data.length);

		if(iResponse != 0)
		{
			return iResponse;//Hata Mesajı
		}

		try {
			receivedPacket = (DataPacket) readPort (CMD_OKC_APP_UPDATE, 561);
		} catch (IOException e) {
			e.printStackTrace();
		}

		status=receivedPacket.getPacketStatus();
		if (status!=0)
			error (receivedPacket.getErrorCode());
		return status;
	}

	public int softwareUpdate(String path) 
	{
		if(!new File(path).exists())
		{
			System.out.println("DOSYA BULUNAMADI :"+path);
			return -1;
		}
	    int iResponse = 0;
	    int status=-1;
	    int percentage=0;

		byte[] fileToSend=null;
		try {
			fileToSend = OKCUtils.readFileAsByteArray(path);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;//Hata Mesajı
		}

		int FILE_PART_SIZE= 1720;
		int filePartCount=(int) Math.ceil(((float)fileToSend.length/(float)FILE_PART_SIZE));

		LogManager.ErrorLogWithConsole("sending software update message ");
		for(int partIndex=0;partIndex<filePartCount;partIndex++)
		{
			try
			{
				int size=FILE_PART_SIZE;//data boyutu

				if(((partIndex+1)*FILE_PART_SIZE)>fileToSend.length)
				{
					size=fileToSend.length%FILE_PART_SIZE;
				}
				int startindex=partIndex*FILE_PART_SIZE;

				byte[] dataToSend=new byte[size+4];

				byte[] part=OKCUtils.Converter.hexStringToByteArray( leftFill(Integer.toHexString(partIndex+1),4,'0') );
				byte[] partCount=OKCUtils.Converter.hexStringToByteArray( leftFill(Integer.toHexString(filePartCount),4,'0') );


				copyByteArray(0, 0, 2, partCount, dataToSend);
				copyByteArray(0, 2, 2, part, dataToSend);

				copyByteArray(startindex, 4, size, fileToSend, dataToSend);

				byte[] myarr=okcRequest.toTLVFormat(0xFF8A0A,okcRequest.toTLVFormat(0xDFD00A,dataToSend));

				byte[] command=new byte[myarr.length+4];
				byte[] myarrSize=OKCUtils.Converter.hexStringToByteArray( leftFill(Integer.toHexString(myarr.length),4,'0') );
				byte[] fixedSize=OKCUtils.Converter.hexStringToByteArray( leftFill(Integer.toHexString(0xAAAA),4,'0') );

				copyByteArray(0, 0, 2, fixedSize, command);
				copyByteArray(0, 2, 2, myarrSize, command);
				copyByteArray(0, 4, myarr.length, myarr, command);

				System.out.print("\rCompleted : "+(partIndex+1)+" / "+filePartCount);
				if(Util.isGMP3)
				{
					iResponse = dev.write(serialPort, command, command.length);
					byte[] arr=new byte[1];
					Timer ackTimer = new Timer();
					do
					{
						waitRead(arr, in, 0, 1);
					}while(arr[0]==0 && ackTimer.elapsed() <= readTimeout);
					isAckReceived = arr[0]==6?true:isAckReceived;
					if(arr[0]!=6)
					{
						if(arr[0]==21)
						{
							LogManager.ErrorLogWithConsole("Received NAK!");
						}
						LogManager.ErrorLogWithConsole("SOFTWARE UPDATE : ACK ALINAMADI");
						return -1;
					}
				}
				else
				{
					iResponse = dev.write(serialPort, command, command.length);
				}


			    if(iResponse==0)
			    {
			    	continue;
			    }
			    LogManager.ErrorLogWithConsole("Received NAK three times!");
			    return iResponse;
			}
			catch(Exception e)
			{
				LogManager.ErrorLog(e);
			}
		}
		return 0;
	}


	public int fiscalParametersUpdate() throws Exception
	{
	    int iResponse = 0;
	    int status=0;
	    byte[] data = new byte[0];


	    iResponse = sendPacketBothServiceModeSecureMode (CMD_FISCAL_PARAM_UPDATE, data, data.length);

	    if(iResponse != 0)
	    {
	        return iResponse;//Hata Mesajı
	    }

		int tempTimeout=readTimeout;
		readTimeout=60000;
	    try {
			receivedPacket = (DataPacket) readPort (CMD_FISCAL_PARAM_UPDATE, 561);
		} catch (IOException e) {
			e.printStackTrace();
		}
		readTimeout=tempTimeout;

	    status=receivedPacket.getPacketStatus();
	    if (status!=0)
	    	error (receivedPacket.getErrorCode());
		return status;
	}

	public int SmartSoftwareUpdate(String path) throws Exception 
	{
		int status=0;
		byte[] fileToSend=null;
		String hashInfo = "";//dosya bozukluğu kontrolü için
		String hashInfoDivined = "";//dosya bozukluğu kontrolü için
		String lastPacketInfo = "";
		int lastSuccessfulPacketPart = 0;
		String line = "";
		File smartupdatecontrolfile = new File("smartupdatecontrolfile.txt");
		LogManager.logMethodName('+');
		int MAX_RETRY_COUNT = 20;//number of failed packages that we will neglect


		if(!new File(path).exists())
		{
			LogManager.ErrorLogWithConsole("Dosya bulunamadi : " + path);
			return -1;
		}

		byte[] dataToSend = hashCalculator(path);
		hashInfo = OKCUtils.Converter.byteArrayToHexString(dataToSend);
		LogManager.ErrorLogWithConsole("Paket Hash Degeri : " + hashInfo);

		if (smartupdatecontrolfile.exists()) 
		{
			BufferedReader br = new BufferedReader(new FileReader(smartupdatecontrolfile));
			while ((line = br.readLine()) != null) 
			{
				lastSuccessfulPacketPart = Integer.parseInt(line.substring(0, 6)) + 1;
				hashInfoDivined = line.substring(line.indexOf("##")+2);
				LogManager.ErrorLog("Satir : " + line);
				LogManager.ErrorLog("LSP : " + lastSuccessfulPacketPart);
				LogManager.ErrorLog("HashInfoD : " + hashInfoDivined);
				LogManager.ErrorLog("HashInfo : " + hashInfo);
				if(!hashInfoDivined.equals(hashInfo))
				{
					lastSuccessfulPacketPart = 0;
				}
				else
				{
					LogManager.ErrorLogWithConsole("Yukleme kaldigi yerden devam ediyor...");
				}
				LogManager.ErrorLog("LSP2 : " + lastSuccessfulPacketPart);
			}
			br.close();

		} 
		else 
		{
			LogManager.ErrorLogWithConsole("Yukleme basladi...");
		}
		
		try {
			fileToSend = OKCUtils.readFileAsByteArray(path);
		} catch (IOException e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLogWithConsole("readFileAsByteArray hata");
			return -1;//Hata Mesajı
		}

		int FILE_PART_SIZE= 1720;
		int filePartCount=(int) Math.ceil(((float)fileToSend.length/(float)FILE_PART_SIZE));

		LogManager.ErrorLog("FileToSendLength : " + fileToSend.length);
		LogManager.ErrorLog("FilePartLength : " + FILE_PART_SIZE);
		LogManager.ErrorLog("FilePartCount : " + filePartCount);
		int partIndex = lastSuccessfulPacketPart;
		while( partIndex <= filePartCount)
		{
			try
			{
				
				int size=FILE_PART_SIZE;//data boyutu

				if( partIndex > 0)
				{
					path = null;
					if(((partIndex)* FILE_PART_SIZE) > fileToSend.length)
					{
						size = fileToSend.length % FILE_PART_SIZE;
					}
	
					int startindex=(partIndex - 1) * FILE_PART_SIZE;
	
					dataToSend = new byte[size];
	
					copyByteArray(startindex, 0, size, fileToSend, dataToSend);
				}
				
				// ------- dataya eklenecek kisimlar burada ekleniyor ------ 

				OKCFiscalPrinter.smartSoftwareUpdate ssu = (OKCFiscalPrinter.smartSoftwareUpdate) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.smartSoftwareUpdate.class);
				
				ssu.blockCount.setValue(filePartCount);
				ssu.currentBlock.setValue(partIndex);
				ssu.data.setValue(dataToSend);
				ssu.fileName.setValue(path);
		        byte[] myArr=ssu.getBytes();
				
			    sendPacketBothServiceModeSecureMode (CMD_SMART_SOFTWARE_UPDATE, myArr, myArr.length);


			    try 
			    {
			    	receivedPacket = (DataPacket) readPort (CMD_SMART_SOFTWARE_UPDATE, 9);
				} 
			    catch (IOException e) 
			    {
					LogManager.setLock(false);
					LogManager.logMethodName('*');
					LogManager.ErrorLogWithConsole("readPort hata");
					if(MAX_RETRY_COUNT-- < 0)
					{
						LogManager.ErrorLogWithConsole("Too Many failed packages!!");
						return -1;
					}
					else
					{
						LogManager.ErrorLogWithConsole("Read Package Exception at package no:" + partIndex + " exception: ");
						LogManager.ErrorLog(e);
						continue;
					}
				}

			    status=receivedPacket.getPacketStatus();
			    byte[] data = receivedPacket.getData();
			    if(MAX_RETRY_COUNT > 0 && data == null)
			    {
			    	LogManager.setLock(false);
			    	LogManager.ErrorLogWithConsole("Cant receive data from printer");
			    	MAX_RETRY_COUNT--;
			    	continue;
			    }
			    else
			    {
					lastPacketInfo = new String(receivedPacket.getData(), "UTF-8");
					if (status!=0)
					{
						LogManager.setLock(false);
						if(MAX_RETRY_COUNT-- >= 0)
						{
							LogManager.ErrorLogWithConsole("Read Package error at package no:" + partIndex + " error status: " + status + " error code:" + receivedPacket.getErrorCode());
					    	error (receivedPacket.getErrorCode());
							LogManager.ErrorLogWithConsole("Son paket bilgisi : " + status);
							continue;
						}
						else
						{
							LogManager.ErrorLogWithConsole("Too Many failed packages!!");
							return -1;
						}
					}
				}
			}
			catch(Exception e) 
			{
				LogManager.setLock(false);
				LogManager.ErrorLog(e);
				LogManager.ErrorLogWithConsole("Yukleme Basarisiz...");
				return -1;
			}
			FileWriter fw = new FileWriter(smartupdatecontrolfile, false);
			fw.write(lastPacketInfo + "##" + hashInfo);
			fw.close();
			System.out.print("\rTamamlandi : "+(partIndex)+" / "+filePartCount);
			LogManager.ErrorLog("LastPacketInfo : " + lastPacketInfo + ", i : " + partIndex + ",FPC : " + filePartCount);
			partIndex++;
			
		}
		
		try
		{
			smartupdatecontrolfile.delete();
		}
		catch(Exception e)
		{
			LogManager.setLock(false);
			LogManager.logMethodName('*');
			LogManager.ErrorLogWithConsole("smartupdatecontrolfile dosya silerken hata...");
			return -1;
		}
		LogManager.setLock(false);
		LogManager.logMethodName('-');
		return 0;

	}

	public byte[] hashCalculator(String filename) //dosya bozukluğu kontrolü için
	{
		String _methodName = "generateHash:";
		try
		{
		    File file = new File(filename);
			MessageDigest md = MessageDigest.getInstance("SHA-256");
		    if (file.exists()) 
		    {
		        FileInputStream fis = new FileInputStream(file);
		        byte[] dataBytes = new byte[1024];
		        
		        int nread = 0;
		        
		        while ((nread = fis.read(dataBytes)) != -1) 
		        {
		          md.update(dataBytes, 0, nread);
		        }

		        fis.close();
		    }
			byte[] mdbytes = md.digest();
			return mdbytes;
		}
		catch(Exception e)
		{
			LogManager.ErrorLogWithConsole(_methodName + e.toString());
		}
		return null;
	}

	private boolean LastReceiptCompleted(long amt)
	{
		return true;
	}

	public int NewEJ() 
	{
	    return 0;
	}
	
	private static void SupervisorControl()
	{
		boolean spFlag=ASROperations.isSupervisor();

		if(spFlag)
		{
			LogManager.ErrorLogWithConsole("Supervisor Cikis Yapip Tekrar Deneyiniz.");
			System.exit(16);
		}
	}
	
	private static void ServiceModeControl()
	{
		LogManager.ErrorLog("ServiceModeControl:.");
		if(getFileFromType(2).exists()==true)
		{
			LogManager.ErrorLogWithConsole("Servis Modu Aktif, Servis Modundan Cikip Tekrar Deneyin!!");
			System.exit(16);
		}
		if(getFileFromType(1).exists()==true)
		{
			LogManager.ErrorLog("ServiceModeControl:Secure mode var.");
			try
			{
				BufferedReader br = new BufferedReader(new FileReader(getFileFromType(1)));
				try
				{
					String firstLine = br.readLine();
					if(firstLine!=null && firstLine.trim().length()>0)
					{
						 br.close();
					}
					else
					{
						br.close();
						getFileFromType(1).delete();
						LogManager.ErrorLogWithConsole("Secure Mode Dosyasi Bulunamadi,Cihaz Eslestirme Yapilmali !!");
						System.exit(16);
					}
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			
		}
		else
		{
			LogManager.ErrorLogWithConsole("Secure Mode Dosyasi Bulunamadi,Cihaz Eslestirme Yapilmali !!");
			System.exit(16);
		}
	}

	public int PrintVersionFCU()
	{
	    return 0;
	}
	
	public int BeginPickUpLoan(String type) throws Exception
	{
	    int iResponse = 0;
		OKCFiscalPrinter.BeginPickUpLoan bpul = (OKCFiscalPrinter.BeginPickUpLoan) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.BeginPickUpLoan.class);
		bpul.type.setValue(type);

	    iResponse = sendPacketBothServiceModeSecureMode (CMD_BEGIN_PICKUP_LOAN, bpul.getText().getBytes(), bpul.getText().length());

	    if(iResponse != 0)
	    {
	        return -1;//Hata Mesajı
	    }

		receivedPacket=(DataPacket)readPort(CMD_BEGIN_PICKUP_LOAN, 9);//Response 9 byte

		if(receivedPacket.getPacketStatus()!=0)
	    {
			error (receivedPacket.getErrorCode());
		}
		return 0;	    
		
	}
	public int AddPickUpLoanAmount(int currency, int count, String billAmount, String desc) throws Exception
	{
	    int iResponse = 0;
		OKCFiscalPrinter.AddPickUpLoanAmount apula = (OKCFiscalPrinter.AddPickUpLoanAmount) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.AddPickUpLoanAmount.class);
		apula.currency.setValue(currency);
		apula.count.setValue(count);
		apula.billAmount.setValue(billAmount);
		apula.description.setValue(desc);

	    iResponse = sendPacketBothServiceModeSecureMode (CMD_ADD_PICKUP_LOAN_AMOUNT, apula.getText().getBytes(), apula.getText().length());

	    if(iResponse != 0)
	    {
	        return -1;//Hata Mesajı
	    }

		receivedPacket=(DataPacket)readPort(CMD_ADD_PICKUP_LOAN_AMOUNT, 9);//Response 9 byte

		if(receivedPacket.getPacketStatus()!=0)
	    {
			return receivedPacket.getPacketStatus();
		}
		return 0;
	}


	Object readEFTMessageGMP3(OKCUtils.GMPCommands.MessageTypeCommand commend, int sizePacket, String fileName, byte[] arr) throws IOException, OKCException {
		OKCRequest.currentMessageTypeCommand = commend;
		new FileMessage(fileName);

		boolean isCommandReceived = false;
		boolean isAnyError = false;

		DataPacket dp = new DataPacket();
		dp.setPacketStatus(-1);

		lastCommand.resetCount();

		buffer=new byte[1024];

		commandSendHowManyTimes=0;
		buffer=buffer==null?new byte[1024]:buffer;


		int OKCResponselength = 2;
		int LRCLength=1;
		byte[] okcResponseArray = null;
		OKCResponse okcResponse = null;
        String errMessage = "";
        boolean dataReceivedCorrectly = false;

		okcResponseArray=arr;
		LogManager.ErrorLog("[FCU_RECEIVE_BEFORE_DECRYPT] :", okcResponseArray);
		okcResponse = OKCResponse.getSingletonEftObjectGMP3(okcResponseArray);
		OKCUtils.GMPCommands.getMessageTypeCommand(okcResponse.messageTypeString);
		if (okcResponse.messageType == OKCRequest.currentMessageTypeCommand.respondMessageType) 
		{
			for (int i=0; i<OKCRequest.currentMessageTypeCommand.responseFields.size(); i++)
			{
				OKCUtils.GMPCommands.FieldTypeCommand fieldType = (OKCUtils.GMPCommands.FieldTypeCommand) OKCRequest.currentMessageTypeCommand.responseFields.get(i);
				buffer = fieldType.check(null);
				if(Arrays.equals(buffer, NULL_ARRAY))
				{
					isAnyError = true;
				}
			}
			if(buffer == null)
			{
				return null;
			}
			if(isAnyError == true)
			{
				dp.setPacketStatus(8);
				dp.setErrorCode(FiscalErrorCode.getErrorCode("INTERNAL_ERROR"));
				return dp;
			}
			dp.setData(buffer);
			dp.setDataLen(buffer.length);
			dp.setPacketStatus(0);
			return dp;
		}
		else
		{
			return "Beklenmeyen Cevap Alındı!";
		}
	}
	
	
	public static class DataPacket
	{
		private int dataLen;
		private int PacketStatus;
		private byte[] data=new byte[1024];

		public DataPacket()
		{
			dataLen=0;
			data=null;
		}

		public int getDataLen()
		{
			return dataLen;
		}
		
		public void setDataLen(int dataLen) {
			this.dataLen = dataLen;
		}

		public byte[] getData()
		{
			return data;
		}
		
		public int getErrorCode()
		{
			if(this.data==null)return FiscalErrorCode.getErrorCode("ERR_ASR_TIMEOUT");
			try
			{
				this.data=this.getData();
				
				int ret=0;
				ret|=data[0];
				ret<<=8;
				ret|=data[1]&0xFF;
				return  ret&0x0000ffff;
			}
			catch (Exception e)
			{
				LogManager.ErrorLog(e);
				return -1;
			}
			
		}

		public void setErrorCode(int errorCode)
		{
			LogManager.ErrorLog(" + setErrorCode()");
			try
			{
				this.data=this.getData();
				if(this.data==null)
					this.data=new byte[1024];
				byte[] conv=new byte[4];
				conv[3]=(byte) (errorCode&0xFF);
				errorCode>>=8;
				conv[2]=(byte) (errorCode&0xFF);
				errorCode>>=8;
				conv[1]=(byte) (errorCode&0xFF);
				errorCode>>=8;
				conv[0]=(byte) (errorCode&0xFF);
				this.data[0]=conv[2];
				this.data[1]=conv[3];
			}
			catch (Exception e)
			{
				LogManager.ErrorLog(e);
			}
			LogManager.ErrorLog(" - setErrorCode()");
		}

		public void setData(byte[] data)
		{
			this.data = data;
		}

		public int getPacketStatus()
		{
			return PacketStatus;
		}

		public void setPacketStatus(int packetStatus)
		{
			PacketStatus = packetStatus;
		}
	}
	
	




	
	
	public int VoidPickUpLoan() throws  Exception {
		return baseSendReceive(CMD_VOID_PICKUP_LOAN);
	}

	public int EndPickUpLoan() throws  Exception {
		return baseSendReceive(CMD_END_PICKUP_LOAN);
	
	}

	public int PrintRecordEJ (String start, String end, char type,char ejType) throws  Exception {
		LogManager.ErrorLog("PrintRecordEJ:type:" + type + ", start:" + start +
				", end:" + end);
		OKCFiscalPrinter.EJReportInfo ejri = (OKCFiscalPrinter.EJReportInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.EJReportInfo.class);
		ejri.EJType.setValue(ejType);
		ejri.Type.setValue(type);
		ejri.Start.setValue(start);
		ejri.End.setValue(end);
		LogManager.ErrorLog("PrintRecordEJ:Text:" + ejri.getText());

		int iResponse = 0;	
		iResponse = sendPacketBothServiceModeSecureMode(CMD_EJREPORT, ejri.getText().getBytes("Cp858"), ejri.getText().length());
		if(iResponse != 0){
			return -1;
		}
		receivedPacket = (DataPacket) readPort( CMD_EJREPORT, 9);
		if (receivedPacket.getPacketStatus() != 0) error(receivedPacket.getErrorCode());
		return 0;
	}
	public int PrintDetailEKUZReport (String start, String end, char type) throws  Exception {
		return  PrintRecordEJ (start, end, type, 'Z');
	}
	public int PrintDetailEKUReport (String start, String end, char type) throws  Exception {
		return  PrintRecordEJ (start, end, type, ' ');
	}	
	public int PrintDetailReportEJ() {
		return 0;
	}

	public int WriteInitEprom(String sSerialNo, byte bDecimalNo, byte bPrinterType, byte bPrintingLine, byte bPrintingFreeLines) {
		return 0;
	}

	public int WriteNewEprom(String sSerialNo, byte bDecimalNo, byte bPrinterType, double dSalesTotal, double dVatTotal, int iZNo) {
		return 0;
	}

	public int AbortTransactionWithoutTraModeIfExist() throws  Exception {
		if(isOpenedDocumentExist()){
			if(PrintRecVoid(false) == 0 ) return closeTransaction();
			return -1;
		}
		return 0;
	}
	
	public int AbortTransactionIfExist() throws  Exception {
		if(isOpenedDocumentExist()){
			return AbortTransaction();
		}
		return 0;
	}    
	
	public int AbortTransaction() throws  Exception {
		if(PrintRecVoid(false) == 0 ){
			Struc.tra.mode = 2;
			return closeTransaction();		
		}
		return -1;
	}

	void PutSlip(char type) throws  Exception {
		int errcode = 0;
		switch (type) {
		case 'D': errcode = 70; break;
		case 'S': errcode = 70; break;
		case 'R': errcode = 72; break;
		case 'C': errcode = 80; break;
		default: errcode = 0;
		}
		int status = 1;
		while (errcode != 0) {
			GetStatusFCU(2);
			byte prtStatus[] = receivedPacket.getData();
			if ((prtStatus[4] & 8) == 0) break;
			error(errcode);
		}
	}

	public int PrintEJDataCopy(int index)
	{
		return 0;
	}

	public int PutEjSequenceNo(int EjNo)
	{
		return 0;
	}

	static String reverse_tr_printer(String data) {
		if (data == null) return data;
		for (int i = 0; i < data.length(); i++) {
			String s = "";
		}
		return data;
	}

	public int GetReportX(){
		return 0;
	}

	public int GetReportFM(int start, int end){
		return 0;
	}

	public String GetReportFM(int start, int end, int a)
	{
		return "DATA NOT FND";
	}
	
	public int GetTotal(){
		return 0;
	}

	/**
	 * For status byte 2 this returns -1 while the printer reports a slip error text. Otherwise it
	 * returns the status of the last received packet.
	 */
	public int GetStatusFCU(int statusByte){
		try {
			if(statusByte == 2){
				String est=null;
				if(GetPrinterStatus() != null)
				 est = GetPrinterStatus().errorSlipText;
				if(est!=null) return -1;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(receivedPacket.getPacketStatus() != 0 ) return receivedPacket.getPacketStatus();
		return 0;

	}

	public int GetDumpCMOS(int iOffSet,int iLenData)
	{
		return 0;
	}

	public int GetDumpEPROM(int iOffSet,int iLenData)
	{
		return 0;
	}

	public int SetTender(double paymentCost, String paymentName, byte paymentType, String CurType, double CurAmt,
			boolean dontFinish, int foreignCurrencyCode) throws  Exception
	{
		return PrintRecTotal (paymentCost, paymentName, paymentType, CurType, CurAmt, dontFinish, (byte)32, foreignCurrencyCode);
	}

	public int SetPrinterConfiguration(byte bPrinterType,byte bPrintingLines,byte bPrintingFreeLines)
	{
		return 0;
	}

	private void clearBuffer() {
		try {
			Thread.sleep(400);
			while (in.available() > 0) {
					int avBytes = in.available();
					byte[] dummy = new byte[avBytes];
					in.read(dummy);
					LogManager.ErrorLog("[FPTR]:CLEAR BUFFER(" + avBytes + ")", dummy);
					Thread.sleep(100);
			}
			in.reset();
		}catch (Exception e) {}
	}

	private void writeCommandToPort(byte[] command, int length) throws Exception, IOException {
		LogManager.ErrorLog("[FCUSEND]:", command, length);
		int iResponse = -1;
		isAckReceived = false;
		for (int j = 0; j < 3; j++) {
			// drop bytes still pending from an earlier response before sending
			clearBuffer();
			iResponse = dev.write(serialPort, command, length);
			Timer t = new Timer();
			t.reset();
			byte[] arr = new byte[1];
			do {
				waitRead(arr, in, 0, 1);
				if(t.elapsed() > 8000) {
					LogManager.ErrorLog("Break Edilecek");
					break;
				}
			} 
			while(arr[0]==0);


			isAckReceived = arr[0] == 6 ? true : isAckReceived;

			if (arr[0] == 21) {
				LogManager.ErrorLogWithConsole("Received NAK!");
				if (j == 2) {
					LogManager.ErrorLogWithConsole("Received NAK three times!");
					LogManager.ErrorLogWithConsole("ASR Timeout was threw!");
				}
				continue;
			}
			break;
		}
		dataLossException = false;
		
		if (isAckReceived) {
			LogManager.ErrorLog("Ack Received...");
			iResponse = 0;
		}
		LogManager.ErrorLog("sendPacket:iresponse:" + iResponse);
		receivedPacket = (DataPacket) readPort(-1, -1);
	}




	public int RecallAllCommands(boolean callFirstCommand) throws  Exception {
		LogManager.logMethodName('+');
		long max = 0, cur = 0;
		int len = 0, count = 0;
		byte[] command = new byte[1024];
		isPrintMessage();
		if (tranFile != null)
			tranFile.close();
		tranFile = new RandomAccessFile("~FP.TRA", "rw");
		max = tranFile.length();
		if (documentType > 0) controlLastException();
		if (!isFirstCall) {
			count = tempCount;
			LogManager.ErrorLog("Count : " + count);
			for (int i1 = 0; i1 < count; i1++) {
				len = tranFile.readInt();
				cur += 4;
				cur += len;
				tranFile.read(command, 0, len);
			}
		} else {
			len = tranFile.readInt();
			tranFile.read(command, 0, len);
			count++;
		}
		if (callFirstCommand && isFirstCall)
			writeCommandToPort(command, len);
		while (true) {
			try {
				LogManager.ErrorLog("While Len : " + len + ", Maks : " + max + ", Cur : "
						+ cur + ", Count : " + count);
				len = tranFile.readInt();
			} catch (EOFException e) {
				LogManager.logMethodName('*');
				LogManager.ErrorLog(e);
				break;
			}
			if (len < 0 || len > (max - cur))
				break;
			cur += 4;
			cur += len;
			tranFile.read(command, 0, len);
			int status = -1;
			do {
				try {
					writeCommandToPort(command, len);
					status = receivedPacket.getPacketStatus();
				} catch (IOException e) {
					LogManager.logMethodName('*');
					LogManager.ErrorLog(e);
					e.printStackTrace();
				}
				if (status != 0) {
					tempCur = cur;
					tempCmd = command;
					tempLen = len;
					tempCount = count;
					isFirstCall = false;
					error(receivedPacket.getErrorCode());
				}
			} while (status != 0);
			count++;
			isFirstCall = true;
		}
		LogManager.logMethodName('-');
		return 0;
	}




	public String getSPortName() {
		return sPortName;
	}

	public void setSPortName(String portName) {
		sPortName = portName;
	}

	public int CheckTransactionDiscrepancy(boolean getTraAmt, long amount, long discount) throws OKCException{
		try{
			LogManager.ErrorLog(" !!! Mali Uygulama ve Kasa Uygulamasi Degerleri Karsilastirilacak !!!");
			OKCFiscalPrinter.TransactionInfo ti = null;
			int count = 0;
			String message = "";
			while(ti == null){
				count++;
				try {
					ti = GetLastTransactionInfo();
				} catch (Exception e) {
					LogManager.logMethodName('*');
					LogManager.ErrorLog(e);
				}
				if(ti == null){
					if(count < 4)
						message = "MALi UYGULAMA CEVAP DONEMEDi !\nSiL TUSU iLE TEKRAR DENEYiNiZ!";
					else if(4<=count && count<7)
						message = "YAZICI KABLO BAGLANTILARINI KONTROL \n EDiNiZ! ARDINDAN SiL TUSUNA BASINIZ!";
					else if(7<=count && count<10)
						message = "YAZICI G\u00fcC KABLOSUNU CIKARIP TAKINIZ!\nARDINDAN 3DK BEKLEYiP\nSiL TUSUNA BASINIZ!";
					else
						message = "KASAYI YENiDEN BASLATINIZ!!!";
					Action.panel.clearLink(message,1);
				}
			}
			if("STATE_MONITOR".equals(ti.TransactionState)){
				LogManager.ErrorLog("Belge baslamadigi icin tutar kontrolune girmesine gerek yoktur.");
				return 0;
			}
			
			//Get Register Total Amount
			long RegisterTotalAmount = Math.abs(getTraAmt ? getTransactionAmount() : getTransactionBalance());
			//Get OKC Total Amount
			long OKCTotalAmount = Math.abs(Long.parseLong(ti.BalanceDue));
			
			amount = Math.abs(amount);
			discount = Math.abs(discount);
			
			LogManager.ErrorLog("-----------------");
			LogManager.ErrorLog("islem Tipi : " + (getTraAmt ? "Toplam Tutar" : "Kalan Tutar"));
			LogManager.ErrorLog("Kasa Tutari : " + RegisterTotalAmount);
			LogManager.ErrorLog("OKC  Tutari : " + OKCTotalAmount);
			LogManager.ErrorLog("Urun/Bindirim Tutari : " + amount);
			LogManager.ErrorLog("Indirim/Odeme Tu. : " + discount);
			LogManager.ErrorLog("-----------------");
			
			if(OKCTotalAmount == RegisterTotalAmount)
				return getTraAmt ? 1 : 0;
			
			else if(Math.abs(OKCTotalAmount - RegisterTotalAmount) == Math.abs(amount - discount))
				return getTraAmt ? 0 : 1;
			
			
		}catch (Exception e) {
			LogManager.logMethodName('*');
			LogManager.ErrorLog(e);
			return 0;
		}
		OKCException oe = new OKCException("ASR - MALi UYGULAMA\nTUTAR FARKLILIGI !\nFiS iPTAL EDiLECEK !");
		oe.AbortTransactionNeeded = true;
		throw oe;
		
	}

	public int CheckTransactionDiscrepancy() throws OKCException{
		return CheckTransactionDiscrepancy(false, 0, 0);
	}
	
	public int CheckTransactionDiscrepancy(long discount) throws OKCException{
		return CheckTransactionDiscrepancy(false, 0, discount);
	}
	
	public int CheckTransactionDiscrepancy(boolean getTraAmt, long discount) throws OKCException{
		return CheckTransactionDiscrepancy(getTraAmt, 0, discount);
	}

	public long getTransactionAmount() {
    	return TransactionAmount;
	}

	public void setTransactionAmount(long transactionAmount) {
		this.TransactionAmount = Math.abs(transactionAmount);
	}

	public long getTransactionBalance() {
		return TransactionBalance;
	}

	public void setTransactionBalance(long transactionBalance) {
		this.TransactionBalance = Math.abs(transactionBalance);
	}
	
	public static File getFileFromType(int type){
		return OKCUtils.GMPCommands.Key.getFileFromType(type);
	}
	
	
	public int UpdateApplicationFCU(String updateFileName)
	{		
		return 0;
	}

	public boolean isWrongState(int errorcode) {
		if(errorcode == FiscalErrorCode.getErrorCode("ERR_WRONG_STATE") || errorcode 
				== FiscalErrorCode.getErrorCode("ERR_INCOMPLETE_REPORT")){
			return true;
		}
		return false;
	}
}
