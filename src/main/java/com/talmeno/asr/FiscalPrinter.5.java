package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

abstract class FiscalPrinter extends Util {

	boolean deleteFilesOnlyOneTime = true;

	static class OKCException extends Exception {
		public boolean AbortTransactionNeeded = false;

		public OKCException() {
		}

		public OKCException(String message) {
			super(message);
		}
	}

	public DataPacket receivedPacket = null;
	public static int readTimeout = 12000;
	private static int CMD_GETINFO = 165;
	private static int CMD_ZREPORT = 96;
	private static int CMD_XREPORT = 97;
	private static int CMD_MONTHLYREPORT = 105;
	private static int CMD_MHREPORT = 98;
	private static int CMD_MHRECEIPTREPORT = 99;
	private static int CMD_DIAGNOSTIC_REPORT = 102;
	private static int CMD_GETDEPARTMENTINFO = 187;
	private static int CMD_SETHEADER = 162;
	private static int CMD_SETFOOTER = 189;
	private static int CMD_GETHEADER = 166;
	private static int CMD_SERVICE_MODE_RESET_PARAMS = 135;
	private static int CMD_LIST_USERS = 194;
	private static int CMD_READ_ZasXML = 190;
	private static int CMD_RESET_USER = 214;

	public OKCFiscalPrinter.GetDepartmentInfo GetDepartmentInfo() throws Exception {
		OKCFiscalPrinter.GetDepartmentInfo gdi = null;
		try {
			// Returns null on a failed send or a nonzero packet status.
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
	 * Does nothing unless isGMP3 is set. It always returns 0, and device errors are reported only
	 * through error().
	 */
	public int SetFooter(String[] lines)
	{
		if (!isGMP3){ return 0; }
		
		int iResponse = 0;
		int status = 0;
		LogManager.logMethodName('+');
		
		for (int i = 0; i < lines.length; i++)
		{
			// Each line is resent until the device reports status 0. status changes only when a
			// reply is read. A failed send, an exception or a null line keeps the previous value,
			// which is 0 on entry to each line, so these do not retry.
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
						
						if (tempLine.length() > 0 && tempLine.charAt(0) != 0x0)
							sfi.PrintOptions.setValue(prtOptions);
						
						sfi.Text.setValue(line);
												
						LogManager.ErrorLog("Footer(" + i + ") : "+sfi.getText());

						iResponse = sendPacketBothServiceModeSecureMode(CMD_SETFOOTER, sfi.getBytes(), sfi.getText().length());
						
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
	 * Always returns 0. Send and status errors go only to error() and the log.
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
			
			// The check is made on the text after the option character is removed, not on the
			// original line as in SetFooter.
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
			// The retry rule is the same as in SetFooter. If sData is shorter than 640 characters,
			// substring throws, and the exception is only logged for that line.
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
					// A line starting with NUL is sent without print options. Unlike SetFooter, an
					// empty slice is not length-checked here.
					if (tempLine.charAt(0) != 0x0)
						shi.PrintOptions.setValue(prtOptions);
					shi.Text.setValue(line);
					
					LogManager.ErrorLog("Header(" + i + ") : "+shi.getText());
					// The length passed is the byte count of the encoded text, not the character
					// count.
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
	
	/**
	 * A nonzero packet status is passed to error(), and the reply data is still decoded and
	 * returned. null comes back only on a failed send or an IOException.
	 */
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
		return baseSendReceive(CMD_ZREPORT,60000);
	}

	public int PrintReportX() throws Exception {
		return baseSendReceive(CMD_XREPORT,60000);
	}

	/**
	 * Returns -1 when the send fails or an exception is caught. Otherwise it returns the packet
	 * status.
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
			
			// The longer timeout covers only the read. It is restored here and again after the
			// catch, so an exception cannot leave it raised.
			readTimeout = 60000;
			
			// Type '2' reads a normal reply. Type '1' reads through readPortGMP3, which is given
			// fileName.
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
	
	public Z_RptInfo getZreportToShow(int ZNo) throws Exception{
		int ret = 0;
		try {
			// An exception here is ignored and leaves ret at 0, so parsing is still attempted.
			// parseZ_XML then throws if the file is missing.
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
	
	public Z_RptInfo getZreport(int ZNo) throws Exception{
		// The return code is ignored. A failed read shows up as an OKCException from parseZ_XML.
		SaveZasXML(ZNo);
		
		return parseZ_XML(getZ_fileName(ZNo));
	}
	
	/**
	 * Returns -1 on a failed send, or the device error code on a nonzero status. It throws when
	 * isGMP3 is false.
	 */
	public int SaveZasXML(int ZNo) throws Exception {

		if (!isGMP3)
			throw new OKCException("OKC Versiyonu Yanlış!");

		// Old report files are cleared before the new one is read into getZ_fileName(ZNo).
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
		if (!deleteFilesOnlyOneTime)
			return;

		try {
			LogManager.ErrorLog("Eski Z raporu dosyalari siliniyor...");
			
			File dir = new File("/home/reg/gd90");
			
			File[] listOfFiles = dir.listFiles();
			    for (int i = 0; listOfFiles!=null && i < listOfFiles.length; i++) {
			      if (listOfFiles[i].isFile()) {
			        String fileName = listOfFiles[i].getName();
			        // Only names with exactly one dot match. For example, "Z_rpt12.xml" is
			        // deleted, while "Z_rpt12.xml.bak" is kept.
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
				
				// readLine strips line breaks, so the XML is parsed as one joined string.
				while( (_cLine=br.readLine()) != null )
				 {
				  _currentXML += _cLine;
				 }
				br.close();
				
				Znode = XMLParser.parse(_currentXML, ZInfo.class, "Report", "Z");
				
				// An empty parse result makes this index throw, which is reported as a parse
				// failure.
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
							// Only the first group gets the previous cumulative values: cumulative
							// minus this report's total. For example, 150000 - 20000 gives 130000.
							zi.PRE_CUMULATIVE_SALES = (Long.parseLong(zi.CUMULATIVE_SALES)-Long.parseLong(zi.TOTAL_SALES)) + "";
							zi.PRE_CUMULATIVE_VAT = ( Long.parseLong(zi.CUMULATIVE_VAT) - Long.parseLong(zi.TOTAL_VAT)) + "";
						}
						
						// This is sales plus collections (0 when the field is absent), minus cash
						// and credit. For example, 20000 + 5000 - (15000 + 8000) gives 2000. The
						// numbers are parsed before isParsedCorrectly is checked, so a missing or
						// non-numeric field fails here first.
						zi.OTHERTOTAL = ( (Long.parseLong(zi.TOTAL_SALES) + (zi.COLLECTIONTOTAL != null? Long.parseLong(zi.COLLECTIONTOTAL) : 0L) ) - (Long.parseLong(zi.CASHTOTAL) + Long.parseLong(zi.CREDITTOTAL))  ) +"";
						
						if (!zi.isParsedCorrectly()){
							LogManager.ErrorLog(fileName
									+ " dosyası parse edilemedi!");
							
							throw new OKCException("Z XML Parse Edilemedi");
						}
						
						// Groups are keyed by Group, so a repeated Group replaces the earlier
						// entry. Department totals below behave the same way by INDEX.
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
			// Every failure in this method ends as this one exception, so the not-found exception
			// thrown above is replaced here and its message is lost. A NumberFormatException from
			// the totals arithmetic also ends up here.
			throw new OKCException("Z XML Parse Edilemedi");
		}
			
	}
	
	public double[] getSalesValues(){
		return null;
	}

	public OKCFiscalPrinter.ActiveUserInfo ListAllUsers() throws Exception {
		return ListAllUsers(true);
	}
	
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
			// With isLogging false, a nonzero status returns null without calling error().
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
	 * withReceipt selects the receipt variant of the report command. Returns -1 on a failed send,
	 * otherwise 0 even when the status is nonzero.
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
	 * Returns null on a failed send or a nonzero packet status, which is also passed to error().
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
}
