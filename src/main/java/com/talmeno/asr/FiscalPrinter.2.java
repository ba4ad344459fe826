package com.talmeno.asr;
import java.io.IOException;
import java.net.InetAddress;


abstract class FiscalPrinter extends Util {

	public DataPacket receivedPacket = null;
	public DataPacket tempReceivedPacket = null;
	public static int documentType = -1;
	public static int readTimeout = 12000;
	private static int CMD_BEGINFISCALDOCUMENT = 17;
	private static int CMD_SELLITEM = 32;
	private static int CMD_BEGINNONFISCAL = 112;
	private static int CMD_GET_RECEIPT_DOCUMENT_REPORT = 106;
	private static int CMD_SET_MERCHANT_INVOICE_INFO = 30;
	private static int CMD_BEGIN_RECEIPT_INVOICE = 31;
	private static int CMD_GET_PAYMENT_REMAINING = 226;
	private static int CMD_TSM_DIAGNOSTIC = 202;
	private static int CMD_PRINT_LAST_COPY = 119;

	public int BeginFiscalDocument(char Type, String sData, boolean printReceiptHeader, int FeedLines, int EjectLines, String slipSerialNumber, String slipCustomerNumber) throws Exception {

		// Runs before the request is built, so the begin command is sent only after any existing
		// transaction has been dealt with.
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
		// -1 means the request could not be sent, and -2 means the printer was in the wrong state.
		// Otherwise the printer's packet status is returned.
		if (iResponse != 0) {
			error(1);
			return -1;
		}

		try {
			receivedPacket = (DataPacket) readPort(CMD_BEGINFISCALDOCUMENT, 9);
		}
		catch (IOException e) {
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
		// This runs whatever the status was, so documentType follows the requested slip type even
		// when the printer refused the document.
		setSlipType(Type);
		// Document details are logged only when the printer accepted the document.
		if (status == 0) {
			LogDocumentInfo();
			LogBeginFiscalDocument(Type, sData, printReceiptHeader, FeedLines, EjectLines,slipSerialNumber,slipCustomerNumber);
		}

		return status;

	}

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
			// tempReceivedPacket keeps this reply even if receivedPacket is later replaced.
			tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_PRINT_LAST_COPY, 23);
			status = receivedPacket.getPacketStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (status != 0) {
			error(receivedPacket.getErrorCode());
		}
		// Returns 0 even when the printer reported an error. That failure is surfaced only through
		// error().
		return 0;
	}

	/**
	 * 'C', 'R' and 'S' map to documentType 2, 1 and 3 and return that type's error name. Any other
	 * character leaves documentType unchanged.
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
	 * Receipt kinds use negative documentType values, while slip kinds use positive ones. Unlisted
	 * characters leave documentType unchanged.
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
				// This code returns -3 so callers can tell it apart from other printer errors. It
				// is reported through error() before returning.
				if (errCode == 65527) {
					return -3;
				}
				error(receivedPacket.getErrorCode());

			}
		}
		// -1 is the same value setReceiptType assigns for 'F'.
		documentType = -1;
		LogDocumentInfo();
		return 0;
	}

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
		// With a blank or all-space barcode, the first byte of the encoded item is forced to 0.
		if (barcodeNo.trim().length() == 0) {
			myArr[0] = 0;
		}
		iResponse = (int) sendPacketOnSecureMode(CMD_SELLITEM, myArr, myArr.length);
		if (iResponse != 0) {
			error(1);
			return -1;
		}
		try {
			tempReceivedPacket = receivedPacket = (DataPacket) readPort(CMD_SELLITEM, 23);
			status = receivedPacket.getPacketStatus();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (status != 0) {
			// Status 5 triggers a discrepancy check against the expected line total and discount.
			// A result of 1 treats the sale as recorded and returns 0 without reporting an error.
			if (status == 5) {
				// With a dot, unitNo is read as a decimal quantity. Without one it is an integer
				// in ten-thousandths. So "25000" and "2.5" both give 2.5, and at priceItem 400 the
				// expected total is Math.round(2.5 * 400) = 1000.
				double quantity = unitNo.indexOf('.') >= 0 ? Double.parseDouble(unitNo) : Integer.parseInt(unitNo) / 10000.0;
				int res = CheckTransactionDiscrepancy(true, Math.round(quantity * priceItem), (long) discountItem);
				if (res == 1) {
					return 0;
				} else {
					// Restores the sell-item reply saved in tempReceivedPacket, so the reported
					// error code comes from this command's response.
					receivedPacket = tempReceivedPacket;
				}
			}
			error(receivedPacket.getErrorCode());
		}
		// As with printing a copy, a printer-side error is reported through error() while the
		// method still returns 0.
		return 0;
	}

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
		// Cleared so the method returns either null or an object built from the printer's reply,
		// never the request object.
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

		// Null is returned on a send failure or a non-zero reply status. Otherwise the return
		// value is the reply decoded into the info object.
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			return null;
		}
		return brii;
	}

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
			// Report type '1' is read through readPortGMP3 into FileName. All other types use the
			// plain read.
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

	public OKCFiscalPrinter.GetPaymentRemainingInfo GetPaymentRemaining(int TenderType1) throws Exception {
		byte[] myArr = new byte[1024];
		int iResponse = 0;
		OKCFiscalPrinter.GetPaymentRemainingInfo gpri = (OKCFiscalPrinter.GetPaymentRemainingInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.GetPaymentRemainingInfo.class);
		gpri.TenderType.setValue(TenderType1);
		myArr = gpri.getBytes();
		iResponse = (int) sendPacketOnSecureMode(CMD_GET_PAYMENT_REMAINING, myArr, myArr.length);
		// Same pattern as BeginReceiptInvoice: the result comes only from the decoded reply.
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
		// The previous value is kept in tempTimeout and put back after the read.
		readTimeout = 60000;
		try {

			receivedPacket = (DataPacket) readPort(CMD_TSM_DIAGNOSTIC, 9);
			tsmdi = (OKCFiscalPrinter.TSMDiagnosticInfo) okc.getFiscalSingletonObject(OKCFiscalPrinter.TSMDiagnosticInfo.class, receivedPacket.data);
		} catch (IOException e) {
			LogManager.ErrorLog(e);
		}

		// Restored after the read whether or not readPort threw IOException, so later commands use
		// the normal timeout.
		readTimeout = tempTimeout;
		if (receivedPacket.getPacketStatus() != 0) {
			error(receivedPacket.getErrorCode());
			return null;
		}
		return tsmdi;
	}

	public void TSMProcesses() {
		// The IP check and setup run before the diagnostic is sent.
		CalculateAndSetOKCIPInfos();
		SendTSMDiagnosticToSRV();
	}

	private void CalculateAndSetOKCIPInfos() {
		try {
			LogManager.logMethodName('+');
			boolean IPInfoExists = false;
			OKCFiscalPrinter.TransactionInfo ti = null;
			try {
				// Any failure while reading the last transaction leaves ti null, which is handled
				// the same as missing IP info.
				ti = GetLastTransactionInfo();
			} catch (Exception e) {
			}

			// Any IP that fails these checks, or no transaction info at all, leads to the
			// automatic IP setup below.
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

			// The fiscal unit's IP, mask and network are all derived from this host's own address
			// and the default gateway.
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
					// On an exception ret stays -1 and is logged as a failed set.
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


}
