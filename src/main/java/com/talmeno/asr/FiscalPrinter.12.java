package com.talmeno.asr;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import purejavacomm.SerialPort;

abstract class FiscalPrinter extends Util {
	static class OKCException extends Exception {
		public boolean AbortTransactionNeeded = false;
		public OKCException() {
			super();
		}

		public OKCException(String message) {
			super(message);
		}
	}

	static boolean dataLossException = false;
	public static Device dev;
	static SerialPort serialPort;

	public DataPacket receivedPacket = null;
	protected static InputStream in;
	public static int documentType = -1;
	private String sPortName;
	private RandomAccessFile tranFile;
	private static boolean isFirstCall = true;
	private static long tempCur;
	private static byte[] tempCmd;
	private static int  tempLen, tempCount;
	private static long TransactionAmount = 0;
	private static long TransactionBalance = 0;

	protected static boolean isAckReceived = false;
	
	private static int CMD_EJREPORT = 100;
	private static int CMD_VOID_PICKUP_LOAN = 68;
	private static int CMD_END_PICKUP_LOAN = 69;
	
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
		// The length is given in characters. Cp858 encodes one byte per character, so it matches
		// the byte array length.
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
	
	/**
	 * Unlike AbortTransactionWithoutTraModeIfExist, this sets tra.mode to 2 before closing.
	 */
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
		// An unknown slip type maps to 0 and skips the wait. Otherwise error() is called
		// repeatedly until bit value 8 of status data byte 4 is clear.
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
	 * For status byte 2 this returns -1 when there is no slip error text. Otherwise it returns the
	 * status of the last received packet.
	 */
	public int GetStatusFCU(int statusByte){
		try {
			if(statusByte == 2){
				String est=null;
				if(GetPrinterStatus() != null)
				 est = GetPrinterStatus().errorSlipText;
				if(est==null) return -1;
				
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

	/**
	 * Waits 400 ms for late bytes, then keeps draining with 100 ms pauses until nothing is left.
	 * Any exception, including from reset(), is ignored.
	 */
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

	/**
	 * Sends one command and waits for the one-byte reply before reading the response packet. The
	 * input buffer is drained before each attempt so stale bytes are not taken as the reply.
	 */
	private void writeCommandToPort(byte[] command, int length) throws Exception, IOException {
		LogManager.ErrorLog("[FCUSEND]:", command, length);
		int iResponse = -1;
		isAckReceived = false;
		// Up to three attempts. Only a NAK (21) causes a resend; any other reply, or none, ends
		// the loop.
		for (int j = 0; j < 3; j++) {
			// drop bytes still pending from an earlier response before sending
			clearBuffer();
			iResponse = dev.write(serialPort, command, length);
			Timer t = new Timer();
			t.reset();
			byte[] arr = new byte[1];
			// Zero bytes are skipped. If no other byte arrives within 8000 ms, the last byte read
			// is used as the reply.
			do {
				waitRead(arr, in, 0, 1);
				if(t.elapsed() > 8000) {
					LogManager.ErrorLog("Break Edilecek");
					break;
				}
			} 
			while(arr[0]==0);


			// Once set, the flag stays true for the later attempts of this call.
			isAckReceived = arr[0] == 6 ? true : isAckReceived;

			if (arr[0] == 21) {
				LogManager.ErrorLogWithConsole("Received NAK!");
				// After the third NAK nothing more is sent; the code falls through and still reads
				// a response.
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
		// The response is read even without an ACK, so receivedPacket always reflects this
		// exchange.
		receivedPacket = (DataPacket) readPort(-1, -1);
	}




	/**
	 * Replays the commands stored in ~FP.TRA. Each record is a 4-byte length followed by that many
	 * command bytes. On a first call, the first record is only re-sent when callFirstCommand is
	 * true.
	 */
	public int RecallAllCommands(boolean callFirstCommand) throws  Exception {
		LogManager.logMethodName('+');
		long max = 0, cur = 0;
		int len = 0, count = 0;
		byte[] command = new byte[1024];
		isPrintMessage();
		tranFile = new RandomAccessFile("~FP.TRA", "rw");
		max = tranFile.length();
		if (documentType > 0) controlLastException();
		// When resuming, the tempCount records already sent are skipped, so the next read picks up
		// the record that failed.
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
			// Stops on a negative length or one longer than the bytes left. This keeps a truncated
			// trailing record from being sent.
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
				// The position is saved before error() so that a later call can resume from this
				// record instead of the start of the file.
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
			// A successful record clears the resume state.
			isFirstCall = true;
		}
		LogManager.logMethodName('-');
		return 0;
	}

	class Timer {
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



	public String getSPortName() {
		return sPortName;
	}

	public void setSPortName(String portName) {
		sPortName = portName;
	}

	/**
	 * Compares the absolute register total or balance with the absolute BalanceDue. Equal gives 1
	 * for totals and 0 for balance. A gap equal to |amount - discount| gives the reverse; for
	 * example, 1500 vs 1000 with amount 700 and discount 200 gives a gap of 500. Any other gap
	 * throws with AbortTransactionNeeded set.
	 */
	public int CheckTransactionDiscrepancy(boolean getTraAmt, long amount, long discount) throws OKCException{
		try{
			LogManager.ErrorLog(" !!! Mali Uygulama ve Kasa Uygulamasi Degerleri Karsilastirilacak !!!");
			OKCFiscalPrinter.TransactionInfo ti = null;
			int count = 0;
			String message = "";
			// This loop has no retry limit. The prompt escalates after 3, 6 and 9 failed reads.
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

	/**
	 * Stored as an absolute value in a static field shared by all instances.
	 */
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
