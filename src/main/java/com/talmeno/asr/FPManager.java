/*
 * Extends the printer bridge with the receipt headers for e-invoice and e-archive documents, the
 * start of slip documents, and barcode command strings. It also decides the second-copy and
 * transaction-count cases, reading and setting shared state in Struc. Both invoice headers share
 * the barcode reference and customer text printed by printSpecialHeader.
 */
package com.talmeno.asr;

public class FPManager extends FPManagerBridge {
	public FPManager(String sPortNo) {
		super(sPortNo);
	}

	public FPManager(String sPortNo, boolean hexUpdate) {
		super(sPortNo, hexUpdate);
	}

	/**
	 * Moves the counter from 0 to 1 when a customer sale has started or a hopi card was used, so
	 * the method returns false then and on every later call until the counter is reset.
	 */
	public boolean CountTranFileProcessIsZero() {
		if (countTranFileProcess == 0 && (Struc.isStartedCustomerSale || Struc.hopiCardUsed)) {
			countTranFileProcess++;
		}

		if (countTranFileProcess == 0) {
			return true;
		}

		return false;
	}

	private void printSpecialHeader() {
		// The reference joins store, register, transaction and date numbers formatted to widths 4,
		// 3, 4 and 6.
		String barkod = editNum(Struc.ctl.sto_nbr, 4) + Struc.editKey(Struc.ctl.reg_nbr, 3)
				+ editNum(Struc.ctl.tran, 4) + editNum(Struc.ctl.date, 6);
		String mukellef = "";
		// A tax number gives "number - name"; otherwise the tax field is used, and an empty result
		// prints as " - ".
		if (Struc.customerInformation.taxNumber.length() > 0) {
			mukellef = Struc.customerInformation.taxNumber + " - " + Struc.customerInformation.name_1;
		} else {
			mukellef = Struc.customerInformation.tax;
		}
		if (mukellef.equals("")) {
			mukellef = " - ";
		}
		String message = "";
		// eFaturaFlag 1 selects the invoice wording; any other value selects the archive invoice
		// wording.
		if (Struc.eFaturaFlag == 1) {
			message = "FATURA";
		} else {
			message = "AR\u015e\u0130V FATURASI";
		}
		super.PrintRecMessage(LinIo.center("BU BELGEYE iSTiNADEN " + barkod, 40, ' '), true);
		super.PrintRecMessage(LinIo.center("iSLEM REFERANS NUMARASI \u0130LE", 40, ' '), true);
		super.PrintRecMessage(LinIo.center(mukellef, 40, ' '), true);
		super.PrintRecMessage(LinIo.center("ADINA E-" + message + " D\u00dcZENLENECEKT\u0130R.", 40, ' '), true);

		super.PrintRecMessage("", true);
	}

	public void printEFaturaHeader(boolean initTranFile) {
		String barkod = editNum(Struc.ctl.sto_nbr, 4) + Struc.editKey(Struc.ctl.reg_nbr, 3)
				+ editNum(Struc.ctl.tran, 4) + editNum(Struc.ctl.date, 6);
		String mukellef = Struc.customerInformation.taxNumber;

		// Each pass adds a space on both sides while the bound shrinks. For example, a
		// 10-character number stops after 10 passes at 30 characters, and a number of 40 or more
		// characters is left as is.
		for (int i = 0; i < 40 - mukellef.length(); i++) {
			mukellef = " " + mukellef + " ";
		}

		// The e-invoice is opened before the special header prints, and eFaturaIsOpened is set
		// only after both.
		BeginFiscalEInvoice(mukellef, barkod, "", "", initTranFile, true, 0, 0, Struc.OblationSales.selected, "");
		printSpecialHeader();
		Struc.eFaturaIsOpened = true;

		String[] line = { "      iSBU BELGE UZERiNDEKi iMZA iLE ", "       433 SERi NO.LU VUK GT GEREGi",
				"        iRSALiYE YERiNE GECER.", "", "", "", "", "" };

		// These lines are not centered; their leading spaces set the layout.
		super.PrintRecMessage(Str.editTRPrinterTxt(line[0]), true);
		super.PrintRecMessage(Str.editTRPrinterTxt(line[1]), true);
		super.PrintRecMessage(Str.editTRPrinterTxt(line[2]), true);
		super.PrintRecMessage("", true);
	}

	/**
	 * Shows pending screen messages first, then opens the e-archive document, prints the shared
	 * header and centers all eight lines, including five blank ones.
	 */
	public void printEArchiveHeader(boolean initTranFile) {
		// Ekran mesajları gösterilmediyse göster
		if (!Struc.EArchive.screenShowed)
			GdCusto.processEArchiveScreenMessages();

		String barkod = editNum(Struc.ctl.sto_nbr, 4) + Struc.editKey(Struc.ctl.reg_nbr, 3)
				+ editNum(Struc.ctl.tran, 4) + editNum(Struc.ctl.date, 6);
		String mukellef = "";
		if (Struc.customerInformation.taxNumber.length() > 0) {
			mukellef = Struc.customerInformation.taxNumber;
		} else {
			mukellef = Struc.customerInformation.tax;
		}

		// The boolean argument is true for an oblation sale, or for a virtual cashier whose set
		// box file type is "snl".
		BeginFiscalEArchieve(mukellef, barkod, "", "", initTranFile, true, 0, 0,
				(Struc.SanalCashierControl && Struc.setBoxFileType.equals("snl")) || Struc.OblationSales.selected, "");

		printSpecialHeader();

		Struc.EArchive.selected = true;
		Struc.EArchive.isOpened = true;

		String[] line = { "İŞBU BELGE ÜZERİNDEKİ İMZA İLE ", "433 SERİ NO.LU VUK GT GEREĞİ", "İRSALİYE YERİNE GEÇER.",
				"", "", "", "", "" };

		for (int i = 0; i < line.length; i++) {
			line[i] = LinIo.center(line[i], 40, ' ');
			super.PrintRecMessage(line[i], true);
		}

	}

	/**
	 * Slip types handled by the slip station print through it; others first ask for a slip serial
	 * and pass Struc.slipSerialNumber and the tax number on. The special-process block runs in
	 * both cases.
	 */
	public int BeginFiscalDocument(char Type, String sData, boolean printReceiptHeader, int FeedLines,
			int EjectLines) {

		int ret = 0;

		if (Struc.SlipStationDefines.PrintReceiptDoc(Type)) {
			ret = Struc.SlipStationDefines.PrintReceiptDocProcesses(Type);
		} else {
			// The dialog's return code is not used here.
			askSlipSerialNumber(Type);
			ret = super.BeginFiscalDocument(Type, sData, printReceiptHeader, FeedLines, EjectLines,
					Struc.slipSerialNumber, Struc.customerInformation.taxNumber);
		}

		CheckSpecialProcesses();

		return ret;
	}

	public void CheckSpecialProcesses() {
		// Prints the old and new company title block only when the setting is on and tr_tra_void
		// is 1.
		if (Struc.WriteNewKipaTitleToReturnDocuments && Struc.tr_tra_void == 1) {
			super.PrintRecMessage(FmtIo.rightFill("", 40, '='), false);
			super.PrintRecMessage(FmtIo.rightFill("Eski Ünvanımız :", 40, ' '), false);
			super.PrintRecMessage(FmtIo.rightFill("   ORNEK BIRINCI PERAKENDE MARKET", 40, ' '), false);
			super.PrintRecMessage(FmtIo.rightFill("       DEPO HIZMETLERI LTD.", 40, ' '), false);
			super.PrintRecMessage(FmtIo.rightFill("", 40, ' '), false);
			super.PrintRecMessage(FmtIo.rightFill("Yeni Ünvanımız :", 40, ' '), false);
			super.PrintRecMessage(FmtIo.rightFill("            ORNEK MARKET LTD.", 40, ' '), false);
			super.PrintRecMessage(FmtIo.rightFill("", 40, '='), false);
		}
	}

	@Override
	public int PrintBarcode(String barcode) {
		if (Struc.tr_eodinprogress)
			return 0;
		String width = "3", barcodeType = "I";

		if (barcode.length() > 13)
			width = "2";
		barcodeType = (barcode.length() == 13) ? "C" : "I";
		barcode = "[BARCODE][TYPE]" + barcodeType + "1" + width + "2-" + barcode;
		return PrintRecMessage(barcode, false);
	}

	/**
	 * Same rules as PrintBarcode, with 9 in place of 1 after the type letter.
	 */
	public int PrintBarcodeWide(String barcode) {
		if (Struc.tr_eodinprogress)
			return 0;
		String width = "3", barcodeType = "I";

		if (barcode.length() > 13)
			width = "2";
		barcodeType = (barcode.length() == 13) ? "C" : "I";
		barcode = "[BARCODE][TYPE]" + barcodeType + "9" + width + "2-" + barcode;
		return PrintRecMessage(barcode, false);
	}

	public int PrintHiddenBarcodeWide(String barcode) {
		if (Struc.tr_eodinprogress)
			return 0;
		String width = "3", barcodeType = "I";

		if (barcode.length() > 13)
			width = "2";
		barcode = "[BARCODE][TYPE]" + barcodeType + "9" + width + "0-" + barcode;
		return PrintRecMessage(barcode, false);
	}

	/**
	 * Clears the pending input, shows the serial prompt on two 20-column display lines, then shows
	 * the dialog and returns its code.
	 */
	public static int askSlipSerialNumber(char Type) {
		Basis.input.pb = "";
		SlipDlg.posPanel.display(1, rightFill("FATURA SERi NO : ", 20, ' '));
		SlipDlg.posPanel.display(2, rightFill(" ", 20, ' '));
		SlipSerialNoDlg slipDialog = new SlipSerialNoDlg(Type);
		slipDialog.show("SLIP INFO!");
		return slipDialog.code;
	}

	/**
	 * Returns 0 without printing while a second copy is already active.
	 */
	public int printSecondCopy() {
		if (isSecondCopyActive)
			return 0;
		else
			return printLastDocumentCopy();
	}
	
	@Override
	public int CheckTransactionDiscrepancy() {
		return CheckTransactionDiscrepancy(false, 0L, 0L);
	}

	@Override
	public int CheckTransactionDiscrepancy(long discount) {
		return CheckTransactionDiscrepancy(false, 0L, discount);
	}

	@Override
	public int CheckTransactionDiscrepancy(boolean getTraAmt, long discount) {
		return CheckTransactionDiscrepancy(getTraAmt, 0L, discount);
	}
}
