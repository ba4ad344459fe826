package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

 
abstract class FiscalPrinter extends Util 
{
	public DataPacket receivedPacket = null;
	public DataPacket tempReceivedPacket = null;

	public static int documentType = -1;
	
	private static int CMD_VOIDITEM = 0x21;
	private static int CMD_ITEMDISCOUNT = 0x22;
	private static int CMD_TOTALDISCOUNT = 0x23;
	private static int CMD_SUBTOTAL = 0x26;
	private static int CMD_VOIDTRANSACTION = 0x27;
	
	private static int CMD_PRINTMESSAGE = 0x30;
	private static int CMD_PRINTBLOCKMESSAGE = 0x31;
	private static int CMD_PRINTNORMAL = 0x71;
	
 

	/**
	 * Builds a text report of store, register, fiscal device and TSM network settings, writes it
	 * to a local file and hands it to pos_xfer.
	 */
	private void SendTSMDiagnosticToSRV() 
	{
		try 
		{
			LogManager.logMethodName('+');
			
			ArrayList<String> valueList = new ArrayList<String>();
			
			String storeNumber = "0000";
			try
			{
				String fileName = "P_REGSTN.DAT";
				File file = new File(fileName);			
				if (file.exists()) 
				{
					BufferedReader br = new BufferedReader(new FileReader(file));
					
					// A missing or empty first line throws here, and the store number stays
					// "0000".
					String value = br.readLine().trim();
					br.close();
					
					int storeNo = Integer.parseInt(value);
					// Only 1 to 9999 is accepted, formatted to four places; anything else keeps
					// "0000".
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
			// Each device query is optional: a failure leaves its field empty or skips the TSM
			// block, and the report is still written.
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
				// A network flag counts as set only when its value is exactly "1".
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
			
			// The name is "TSM_" plus the ddMMyy date, the store number, and Struc.REG as the
			// extension, e.g. "TSM_<ddMMyy>_0012.<REG>".
			String fileName = "TSM_" + new SimpleDateFormat("ddMMyy").format(new Date()) + "_" + storeNumber + "." + Struc.REG;
			LogManager.ErrorLog("Olusturulacak Dosya Ismi : " + fileName + ", Yazilacak Satir Sayisi : " + valueList.size());
			FileWriter fw = new FileWriter(new File(fileName));
			for (int i = 0; i < valueList.size(); i++)
			{
				String line = valueList.get(i);
				// Lines are trimmed, so the blank spacer line is written as an empty line.
				fw.write(line.trim() + "\n");
			}
			fw.close();
			
			String srvPath = "log//tsmlog";
			// Any "//" is reduced to "/", so the target becomes "log/tsmlog". The transfer process
			// is started and not waited for.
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
	 * Returns the gateway of the default route from "netstat -rn", or "" if there is none or the
	 * command fails.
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
		String value = "";
		String prefix = ".";
		try {
			// Anything other than four dot-separated parts, a non-numeric last octet, or an
			// unknown process code yields "".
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
							// The network address always ends in ".0", whichever mask type
							// applies.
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
	
	public int PrintRecItemVoid(String barcodeNo, byte vatIndex, String unitNo, 
			double priceItem,String UnitType, double discountItem,
			String discountName,byte discountType, String itemName, String reserved,
			int departmentNo, char textDetailChoice) throws Exception 
	{
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		int status = -1;
		
		// The discount is always sent as a positive amount.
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
		
		// A blank barcode is marked by a zero first byte in the packet.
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
			// On IOException status stays -1, so the error branch below runs.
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
					quantity = Integer.parseInt(unitNo) / 10000;
				// Status 5 is checked against the register's totals; a result of 1 means the void
				// is accepted and no error is raised.
				int checkResult = CheckTransactionDiscrepancy(true, Math.round(quantity*priceItem), (long)discountItem);
				if(checkResult==1)
					return 0;
				// The check may replace receivedPacket. Restoring it makes the error code below
				// come from this command's own response.
				receivedPacket = tempReceivedPacket;
			}
			error(receivedPacket.getErrorCode());
		}

		return 0;
	}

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
				int checkResult = CheckTransactionDiscrepancy(true, (long)discountCost);
				if(checkResult==1)
					return 0;
				receivedPacket = tempReceivedPacket;
			}
			// The error code is read before AnyErrorTenderStage runs. If that call returns false,
			// the mismatch is only logged and 0 is returned.
			int tempErrorCode = receivedPacket.getErrorCode();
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

	public int PrintRecSubTotal() throws Exception {
		byte[] data = new byte[0];
		int status = -1;

		// The send result is not checked here; only the response status is.
		sendPacketOnSecureMode(CMD_SUBTOTAL, data, data.length);
		
		receivedPacket = (DataPacket)readPort(CMD_SUBTOTAL, 16 + 7);
		status = receivedPacket.getPacketStatus();

		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}
		return 0;
	}
	
	public int PrintRecVoid(boolean bFiscal) throws Exception {
		int iResponse = 0;		
		byte[] data = new byte[0];

		// Void is sent in either service or secure mode. A send failure returns -1 without calling
		// error(1), and the response read is larger than the other commands' 16 + 7.
		iResponse = sendPacketBothServiceModeSecureMode(CMD_VOIDTRANSACTION, data, data.length);
		if (iResponse != 0) return -1;

		receivedPacket = (DataPacket)readPort(CMD_VOIDTRANSACTION, 16 + 545);

		if (receivedPacket.getPacketStatus() != 0) 
		{
			error(receivedPacket.getErrorCode());
		}

		return 0;
	}
	
	public int PrintBarcode(String barcode) throws Exception {
		String type = "[BARCODE]";
		
		// Only a 13-character barcode gets the C132 type; every other length gets I132.
		if (barcode.length() == 13)
			type += "[TYPE]C132-";
		else
			type += "[TYPE]I132-";
		
		return PrintRecMessage(type + barcode, false, false);	         
	}
	
	public int PrintLogo(int logoID) throws Exception {
		// Logos always take the non-GMP3 path, so they are never buffered.
		return PrintRecMessageNonGMP3("[LOGO]" + logoID, false, false);		
	}
	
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

	public int PrintRecMessage(String lineString, boolean noEJ, boolean execNormal) throws Exception 
	{
		// In GMP3 mode the line is only queued and 0 is returned before anything reaches the
		// printer.
		if (!isGMP3)
			return PrintRecMessageNonGMP3(lineString, noEJ, execNormal);
		else
		{
			saveToList(lineString, noEJ, execNormal);			
		}
		return 0;
	}
	
	public int PrintRecMessageGMP3(String lineString, boolean noEJ, boolean execNormal) throws Exception 
	{
		// Option 45 is '-' and 62 is '>'. A leading '>' or 'Ñ' selects the option and is stripped,
		// and trailing spaces are trimmed.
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
		// GMP3 text is encoded with Struc.oem. The non-GMP3 and direct paths use the platform
		// default charset.
		byte[] myarr = prmi.getText().getBytes(Struc.oem);

		iResponse = sendPacketOnSecureMode(execNormal ? CMD_PRINTNORMAL : CMD_PRINTBLOCKMESSAGE, myarr, myarr.length);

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
	
	
	static ArrayList<OKCFiscalPrinter.PrintRecMessageInfo> blockMessage = new ArrayList<OKCFiscalPrinter.PrintRecMessageInfo>();
	/**
	 * In GMP3 mode, text lines collect in the static blockMessage list, which every instance
	 * shares, and are sent in blocks instead of one line per command.
	 */
	private void saveToList(String lineString, boolean noEJ, boolean execNormal) throws Exception
	{
		if (lineString==null)
			return;
		
		int reaminingLines = 20;
		// The remaining-line count is asked of the printer only while a document is open
		// (documentType > 0); otherwise 20 is assumed.
		if (documentType > 0)
		{
			OKCFiscalPrinter.PrinterStatusInfo psi = GetPrinterStatus();
			reaminingLines = psi.reaminingLines;
		}
		if (reaminingLines > 0)
		{
			// Logo and barcode lines cannot go in a block, so buffered lines are flushed first to
			// keep print order, then this line is sent on its own.
			if (lineString.startsWith("[LOGO]") || lineString.startsWith("[BARCODE]"))
			{
				printBlockMessage(blockMessage, reaminingLines);
				
				DirectPrintRecMessage(lineString, execNormal);				
			}
			else
			{
				OKCFiscalPrinter.PrintRecMessageInfo prmi = getMsgInfoOfLine(lineString);
				blockMessage.add(prmi);
				// The block is flushed once it reaches 20 lines.
				if (blockMessage.size() >= 20)
				{
					try {
						printBlockMessage(blockMessage, reaminingLines);
					} catch (Exception ex) {
						// On a failed flush the line just added is removed, so the caller can
						// retry without the line being queued twice.
						blockMessage.remove(blockMessage.size() - 1);
						throw ex;
					}
				}
			}
		}
		else
		{
			// With no lines left, the line is sent at once and is not buffered.
			PrintRecMessageGMP3(lineString, noEJ, execNormal);	
		}
	}
}
