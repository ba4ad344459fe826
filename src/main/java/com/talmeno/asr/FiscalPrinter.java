package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import purejavacomm.SerialPort;

/**
 * The serial streams, port, device and last error are static, so every instance shares one printer
 * connection and one error state.
 */
abstract class FiscalPrinter extends Util {


	/**
	 * Per-command record of the last command sent. command stays -1 until a command is stored, and
	 * triedCount counts attempts until resetCount clears it.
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
	
	static int countTranFileProcess = 0;
	static int commandSendHowManyTimes = 0;
	
	static boolean dataLossException = false;
	/**
	 * Returns true only after a printer timeout, once the operator has pressed Enter. It blocks on
	 * standard input until then. During startup it returns false at once. Any exception, including
	 * a null lastException, is logged and gives false.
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
                // Whatever was typed is discarded, and end of input also counts as confirmation.
                br.readLine();

                isCommandContinue = true;

            }
        } catch (Exception e) {
            LogManager.ErrorLog(e);
        }
        return isCommandContinue;
	}


	static boolean startApp = false;


	static byte[] bmpData = new byte[2048];


	public static final byte PRT_EMPHASIZED = (byte) 0xA5;             /* Emphasized */
	public static final byte PRT_DOUBLEWIDE = (byte) 0x3E;             /* Double Wide */
	public static final byte PRT_CONDENSED = (byte) 0x3C;             /* Condensed */
	public static final byte PRT_NORMAL = (byte) 0x2D;             /* Normal */
	public static final byte BOLD = (byte) 0x3F;             /* bold */

	public static final int packetConstants = 7;
	public static final byte PRT_NORMAL_OPTION = 0;

	public static Device dev;
	static SerialPort serialPort;

    boolean deleteFilesOnlyOneTime = true;

	public static boolean isSecondCopyActive = false;

	public byte[] buffer = new byte[1024];
	public DataPacket receivedPacket = null;
    public DataPacket tempReceivedPacket = null;
	private static OutputStream out;
	protected static InputStream in;
	public static int documentType = -1;
	public static int commandMode = -1;
	private String sPortName;

	private RandomAccessFile tranFile;

	private static boolean isFirstCall = true;
	private static long tempCur;
	private static byte[] tempCmd;
	private static int tempLen;
	private static int tempCount;
	private static final byte[] NULL_ARRAY = new byte[2048];

	private int LastCommandLength = 0;

	public static int readTimeout = 12000;
	public static final int SHORT_TIMEOUT = 20000;
	public static final int LONG_TIMEOUT = 60000;


	private static long TransactionAmount = 0;
	private static long TransactionBalance = 0;

	public static ErrorInfo lastException = null;

	protected static boolean isAckReceived = false;

	/**
	 * CMD_RECOVER and CMD_ENDFISCALRECEIPT share the code 0x50, so the command byte alone does not
	 * tell them apart.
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
	 * BSMV is static, so these instance accessors read and write one value shared by every
	 * instance. BeginFiscalReceipt sends it with each new document.
	 */
	public long getBSMV() {
		return BSMV;
	}
	public void setBSMV(long bSMV) {
		BSMV = bSMV;
	}
	/*	Z report format versions		*/
	public class ZVersion {
		static final int VERSION_OLD = 1;
		static final int VERSION_NEW = 2;
	}

	public static long BSMV=0;



	public OKCRequest okcRequest = OKCRequest.getSingletonObject();
	
	/*	Pos exit codes		*/
	static class POSExitState {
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
		static final int SEND_STATE_ERROR = -1;
		static final int WRONG_STATE_ERROR = -2;
		static final int NEED_SOD_ERROR = -3;
	}
	
	protected static String TechErrMesg = "";
	
	public CommandInfo lastCommand = new CommandInfo();
	
	/**
	 * These are the ASCII acknowledge and negative-acknowledge control bytes.
	 */
	protected final static byte ACK = 0x06;
	protected final static byte NAK = 0x15;
	
	static class Status {
		static final int MISSING_DATA = 5;
	}
	
	static class OKCException extends Exception {
		public boolean AbortTransactionNeeded = false;
		public OKCException() {
			super();
		}

		public OKCException(String message) {
			super(message);
		}
	}
	
	/**
	 * Loads error definitions from Errors.Xml into FiscalErrorCode.ErrorList. Lines are joined
	 * with no separator before parsing. A later entry with the same Id replaces the earlier one.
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
				nodeObjects = XMLParser.parse(_currentXML, ErrorInfo.class, "ErrorInfo", "Error");

				for(int i = 0; i < nodeObjects.length; i++) {
					ErrorInfo ei = (ErrorInfo) nodeObjects[i];
					// Entries already added stay in the list when a later one fails to parse; the
					// slip errors are then not added.
					if(!ei.isParsedCorrectly())
					{
						return false;
					}
					FiscalErrorCode.ErrorList.put(ei.Id, ei);
				}
				FiscalErrorCode.setSlipErrorToList();
				return true;
			}
			else
			{
				LogManager.logBlock("Errors.Xml dosyas\u0131 bulunamad\u0131!\nGd90 alt\u0131nda Errors.Xml dosyas\u0131n\u0131n varl\u0131g\u0131ndan emin olup tekrar deneyin!");
				// A missing file ends the process with ERRORS_XML (31), so the following return is
				// never reached in a running program.
				System.exit(POSExitState.ERRORS_XML);
				return true;
			}

		}
		catch (Exception e) {
			LogManager.ErrorLog(e);
			return false;
		}
	}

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
	 * E type; like A, it skips transaction file setup.
	 */
	public int BeginFiscalEInvoice(String taxNumber, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInfo) throws Exception{        
		return BeginFiscalReceipt('E', taxNumber, refNo, invoiceDate, invoiceAmount, initTranFile, transportDocument, commission, commissionDepIndex, secondCopy, invoiceInfo);
	}

	public int BeginFiscalEArchieve(String taxNumber, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInfo) throws Exception{
		return BeginFiscalReceipt('A', taxNumber, refNo, invoiceDate, invoiceAmount, initTranFile, transportDocument, commission, commissionDepIndex, secondCopy, invoiceInfo);

	}

	/**
	 * C type; it does not change the transaction mode.
	 */
	public int BeginFiscalLoan(String taxNumber, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInfo)throws Exception
	{
		return BeginFiscalReceipt('C',taxNumber,  refNo,  invoiceDate,  invoiceAmount,  initTranFile,  transportDocument,  commission,  commissionDepIndex,  secondCopy,  invoiceInfo);
	}

	public int BeginFiscalInvoice(String taxNumber, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInfo)throws Exception
	{
		return BeginFiscalReceipt('I',taxNumber,  refNo,  invoiceDate,  invoiceAmount,  initTranFile,  transportDocument,  commission,  commissionDepIndex,  secondCopy,  invoiceInfo); 
	}

	/**
	 * Plain receipt (F): it initialises the transaction file and sends no invoice fields and no
	 * second copy.
	 */
	public int BeginFiscalReceipt() throws Exception{
		return BeginFiscalReceipt('F',"","","","",true,false,0,0,false,"");
	}
	
	/**
	 * Same as the plain receipt, but the printer is asked for a second copy and isSecondCopyActive
	 * is set.
	 */
	public int BeginFiscalReceiptSecondCopy() throws Exception{
		return BeginFiscalReceipt('F',"","","","",true,false,0,0,true,"");
	}

	/**
	 * Starts a fiscal document of the given type letter and returns 0 on success, -1 if the packet
	 * could not be sent, WRONG_STATE_ERROR if the printer rejects the state, or otherwise the
	 * printer's nonzero status. Any open transaction is aborted first, so a new document never
	 * starts on top of an unfinished one.
	 */
	public int BeginFiscalReceipt(char type, String taxNo, String refNo, String invoiceDate, String invoiceAmount, boolean initTranFile, boolean transportDocument, int commission, int commissionDepIndex, boolean secondCopy, String invoiceInformation) throws Exception {

		AbortTransactionIfExist();

		if(type == 'E' || type == 'A' || type == 'F')
		{
			Struc.tra.mode = 1;
		}

	    // This is set before anything is sent, so it keeps the requested value even if the command
	    // then fails.
	    isSecondCopyActive = secondCopy;
		
		// E and A documents never initialise the transaction file, even when initTranFile is true.
		if(type != 'E' && type != 'A'){
			if(initTranFile)
				InitTranFile();
		}

	    byte[] data=new byte[0];

	    int iResponse = 0;
		int status = 0;

		// commandMode stays 0 while the command is in flight. It is set back to -1 only when the
		// method reaches the end, so the wrong-state return leaves it at 0.
		commandMode = 0;
		
		OKCFiscalPrinter.BeginFiscalReceiptInfo bfri
				= (OKCFiscalPrinter.BeginFiscalReceiptInfo) Util.okc.getFiscalSingletonObject(OKCFiscalPrinter.BeginFiscalReceiptInfo.class);

		bfri.DocumentType.setValue(type);
		// taxNo and refNo are trimmed, so they must not be null. The overloads without arguments
		// pass empty strings. invoiceDate and invoiceAmount are sent untrimmed.
		bfri.TaxNumber.setValue(taxNo.trim()); 
		bfri.RefNo.setValue(refNo.trim());
		bfri.InvoiceDate.setValue(invoiceDate);
		bfri.InvoiceAmount.setValue(invoiceAmount);
		// Boolean flags go to the printer as 1 or 0.
		bfri.TransportDocument.setValue(transportDocument ? 1 : 0);
		bfri.Commission.setValue(commission);
		bfri.CommissionDepIndex.setValue(commissionDepIndex);
		bfri.SecondCopy.setValue(secondCopy ? 1 : 0);
		bfri.InvoiceInformation.setValue(invoiceInformation);
		bfri.BSMV.setValue(getBSMV());
		
		data = bfri.getText().getBytes();

		iResponse = sendPacketOnSecureMode(CMD_BEGINFISCALRECEIPT, data, data.length);

		if(iResponse != 0){
			error(POSExitState.PORT_IN_USE);
			return -1;
		}

		// The expected response length is packetConstants plus 2, i.e. 7 + 2 = 9.
		receivedPacket=(DataPacket) readPort(CMD_BEGINFISCALRECEIPT, packetConstants+2);

		status = receivedPacket.getPacketStatus();

		if (status != 0) {
			if(isWrongState(receivedPacket.getErrorCode())){
				ErrorWrongState();
				return CommandState.WRONG_STATE_ERROR;
			}
			error(receivedPacket.getErrorCode());
		}

		if(status != 0)
		{
			setReceiptType(type);
		}

		commandMode = -1;
		
		// The document is logged only after the printer accepts it, so rejected attempts leave no
		// document entry in the log.
		if(status == 0)
		{
			LogDocumentInfo();
			LogBeginFiscalReceipt(type, taxNo,  refNo,  invoiceDate,  invoiceAmount,
					  initTranFile,  transportDocument,  commission,  commissionDepIndex,
					  secondCopy,  invoiceInformation);		
		}
		
	    return status;
	}
}
