package com.talmeno.asr;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

class SlipDlg extends Modal {
	MultiLineLabel shortInformationLabel = new MultiLineLabel("", 1, false);
	String mainInfo = "Müşteri Bilgilerini Doldurunuz";

	/**
	 * Indexes into GdCusto.slipInformations: steps 2 to 5 are the name lines tested by
	 * IsThisNameStep, and 6 to 10 are address lines.
	 */
	final int NAME_STEP_1 = 2;
	final int NAME_STEP_2 = 3;
	final int NAME_STEP_3 = 4;
	final int NAME_STEP_4 = 5;
	final int ADDRESS_STEP_1 = 6;
	final int ADDRESS_STEP_2 = 7;
	final int ADDRESS_STEP_3 = 8;
	final int ADDRESS_STEP_4 = 9;
	final int ADDRESS_STEP_5 = 10;
	final int TAX_STEP = 1;
	final int TAXOFFICE_STEP = 1;
	final int DOCUMENT_STEP = 11;

	/**
	 * Index of the field being filled; step 0 is the identity number checked by
	 * checkIdentityNumber.
	 */
	private int step = 0;
	private boolean isSlipInformationEntered = false;
	private boolean isError = false;

	static GdPos posPanel = Action.panel;
	static Color DefaultColor = new Color (255, 255, 220);

	SlipDlg() {
		super("Musteri Bilgileri!");

		JPanel info = new JPanel();
		info.setFont(posPanel.font60);
		info.setBackground(DefaultColor);
		setInformation(mainInfo);
		
		if(Struc.isTouchScreenEnabled) { // Touchpad input support for the slip dialog.
			showKeyboardOnTouchScreen(info ,shortInformationLabel);
		} else {
			info.setLayout(new GridLayout(0, 1));

			info.add(Border.around(shortInformationLabel, -3));

			add(info, "Center");
		}
		init();
	}

	public void setInformation(String message) {
		// Any message other than the default prompt turns the label yellow.
		shortInformationLabel.setBackground(message.indexOf("Bilgilerini Doldurunuz") < 0 ? Color.yellow : DefaultColor);

		shortInformationLabel.setText((" \n \n" + message));
	}

	public void init() {
		if (Struc.nhyTktFlag) {
			// With nhyTktFlag, a start at 0 becomes TAX_STEP (1), so the identity number is not
			// asked for.
			int localStep = slipInfoRealStep(step);
			step = (localStep == 0) ? TAX_STEP : localStep;
		}
		else
			step = slipInfoRealStep(step);

		if (step >= GdCusto.slipInformations.length)
			posPanel.display(1, FmtIo.rightFill("", 20, ' '));
		else
			posPanel.display(1, FmtIo.rightFill(GdCusto.slipInformations[step].fieldText, 20, ' '));

		input.prompt = "";
	}

	/**
	 * True for anything other than ASCII letters and digits, including space and non-ASCII letters
	 * such as 'Ç'.
	 */
	public static boolean isExceptionCharacter(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) return false;
		else return true;
	}

	/**
	 * Letters, space, '.' and ','; digits are excluded.
	 */
	public static boolean isCharacter(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == ' ' || c == '.' || c == ',') return true;
		else return false;
	}
	
	public static boolean isNumber(char c) {
		if (c >= '0' && c <= '9') return true;
		else return false;
	}

	public static boolean isAlphaNumeric(char c) {
		if (!isCharacter(c) && !(isNumber(c))) return false;
		else return true;
	}

	public void modalMain(int code) {
		getSlipInformation(code);
	}

	public int slipInfoRealStep(int step) {
		// An end user starts at the name lines, past steps 0 and 1.
		if(Struc.AutoVFSales.IsThisEndUser) step = step < 2 ? 2 : step; // End user input starts at the name step.

		// Stops at the first blank field unless forceInfo is on and the field is optional, e.g.
		// with 2 filled, 3 blank and optional, and 4 blank and mandatory, a start at 2 returns 4;
		// the array length is returned if none stops it.
		while (step < GdCusto.slipInformations.length) {
			if ("".equals(GdCusto.slipInformations[step].fieldValue.trim()))
				if (Struc.forceInfo && !GdCusto.slipInformations[step].isMandatoryField) step++;
				else break;
			else step++;
		}
		return step;
	}

	/**
	 * Unlike slipInfoRealStep, values are not trimmed, so whitespace counts as filled, and there
	 * is no end-user jump.
	 */
	public int OnlineIadeslipInfoRealStep(int step) {
		while (step < GdCusto.slipInformations.length) {
			if ("".equals(GdCusto.slipInformations[step].fieldValue))
				if (Struc.forceInfo && !GdCusto.slipInformations[step].isMandatoryField) step++;
				else break;
			else step++;
		}
		return step;
	}

	public boolean IsThisNameStep() {
		return !(step == 2 || step == 3 || step == 4 || step == 5) ? false : true;

	}

	public void getSlipInformation(int code) {
		// Any other key resets the count, so the name warning below is shown again on the next
		// Enter.
		if (this.input.key != 13)
			TckvnValidation.ErrorCount = 0;

		// A buffer beginning with NIHAI TUKETICI is cut to that text and handled as Enter.
		if (this.input.pb.startsWith("NIHAI TUKETICI")) {
			this.input.pb = "NIHAI TUKETICI";
			this.input.num = this.input.pb.length();
			this.input.key = 13;
		}
		String temp = this.input.pb;

		if (this.input.key == 13) {

			if(keyboardDlg != null && keyboardDlg.isVisible()) {
				keyboardDlg.dispose();
			}

			if (step == 0) {
				String control = "";

				if (temp.trim().length() > 0)
					control = temp.trim();

				if (this.input.toString().trim().indexOf(".") >= 0)
					control = this.input.toString().trim();

				if (control.length() > 0) {
					if (!checkIdentityNumber(control))
						return;

					// For 10 characters vknValidation runs and for 11 tcknValidation runs; a
					// failure counts only when VALID_CONTROL is 0, and it clears the buffer, sets
					// isError and keeps step 0.
					if (TckvnValidation.isInUse && Struc.SanalCashierControl) {
						boolean showError = false;
						if ((temp.length() == 10 && !TckvnValidation.vknValidation(temp, showError)
								|| temp.length() == 11 && !TckvnValidation.tcknValidation(temp, showError))
								&& TckvnValidation.VALID_CONTROL == 0) {
							if (!showError)
								showError("HATALI VKN/TCKN GIRDINIZ \nLUTFEN TEKRAR DENEYINIZ");
							this.input.reset("");
							isError = true;
							posPanel.display(2, FmtIo.leftFill("", 20, ' '));
							return;
						}
					}
				}
			}

			if (Struc.versionCustomerInfo == 0 && !Struc.tahsilatInput && step == 0 && !Struc.SanalCashierControl && !Struc.isBulkOrderButtonActive && !Struc.canContinueBulkOrderProcess)
			if(!checkIdentityNumber(temp)) return;
			// At step 1 any digit rejects the entry, unless blank input is allowed.
			if (step == 1 && Struc.versionCustomerInfo == 0 && !GdCusto.allowBlankInput()) {
				char[] c = temp.toCharArray();
				for (int i = 0; i < c.length; i++) {
					if (isNumber(c[i])) {
						showError("Lütfen Rakam Girmeyiniz.");
						this.input.reset("");
						return;
					}					
				}

				showError(mainInfo);
			}

			if (this.input.num >= 1 && temp.trim().length() != 0)
			{
				if(isExceptionCharacter(temp.trim().charAt(0)))
				{
					showError("Girilen İlk Karakter Hatalı...");
					this.input.reset("");
					posPanel.display(2, "");
					return;
				}

				// The name warning fires only while ErrorCount is 0, so a second Enter stores the
				// value anyway.
				if(IsThisNameStep() && !Struc.tahsilatInput && TckvnValidation.isInUse && TckvnValidation.ErrorCount == 0 && !TckvnValidation.nameValidation(this.input.pb)) {
					TckvnValidation.ErrorCount++;
					String message = "EKSIK/HATALI BILGI GIRISI VAR\nISLEME DEVAM ETMEK ISTIYOR MUSUNUZ?\n( SiL - GiRiS )";
					showError(message);
					isError = true;
					return;
				}
				TckvnValidation.ErrorCount = 0;
				GdCusto.slipInformations[step].fieldValue = this.input.pb.trim();
				// With versionCustomerInfo non-zero, a blank field 1 defaults to NIHAI TUKETICI.
				if(Struc.versionCustomerInfo != 0) {
					if("".equalsIgnoreCase(GdCusto.slipInformations[1].fieldValue.trim())) {
						GdCusto.slipInformations[1].fieldValue = "NIHAI TUKETICI";
					}					
				}

				this.input.reset("");
				step++;
				if (step != 0) setInformation(mainInfo);
			}
			else
			{
				if(Struc.versionCustomerInfo != 0) {
					if("".equalsIgnoreCase(GdCusto.slipInformations[1].fieldValue.trim())) {
						GdCusto.slipInformations[1].fieldValue = "NIHAI TUKETICI";
					}					
				}

				// Some fields of the slip info don't require user input.
				if (Struc.tahsilatInput || GdCusto.allowBlankInput() && !Struc.onlineRefundflag || Struc.isBulkOrderButtonActive || Struc.canContinueBulkOrderProcess)
					if (!Struc.forceInfo || !GdCusto.slipInformations[step].isMandatoryField)
					{
						GdCusto.slipInformations[step].fieldValue = this.input.pb.trim();
						this.input.reset("");
						step++;
					}

				// A blank Enter in steps 3 to 10 jumps ahead: steps 3 to 5 go to ADDRESS_STEP_1
				// (6), step 6 stays, and steps 7 to 10 run to 11, which finishes.
				if (2 < step && step < 11)
				{
					if (GdCusto.slipInformations[step].fieldValue == "")
						GdCusto.slipInformations[step].fieldValue = this.input.pb.trim();
					while (step != ADDRESS_STEP_1 && step < 11)
					{
						step++;
					}
					this.input.reset("");
				}
				else
				{
					if(Struc.versionCustomerInfo != 0 && step == 1) {
						if("".equalsIgnoreCase(GdCusto.slipInformations[1].fieldValue.trim())) {
							GdCusto.slipInformations[1].fieldValue = "NIHAI TUKETICI";
						}					
						step++;
					}				
				}
			}
			// A step past 10 after skipping filled fields ends entry and closes the dialog with
			// code 0.
			if (step <= 10)
			{
				step = slipInfoRealStep(step);
				if (step <= 10)
				{
					posPanel.display(1, FmtIo.rightFill(GdCusto.slipInformations[step].fieldText, 20, ' '));
					posPanel.display(2, FmtIo.rightFill(" ", 20, ' '));
				}
				else
				{
					isSlipInformationEntered = true;
					super.modalMain(0);
				}
			}
			else
			{
				isSlipInformationEntered = true;
				super.modalMain(0);
			}
		}
		else if (this.input.key == 11)
			this.input.reset("");
		else if (this.input.key == 0) {
			// Under forceInfo cancel only clears the buffer; otherwise the state is reset and the
			// dialog closes with code 23.
			if(Struc.forceInfo) this.input.reset("");
			else {
				resetVariables();
				super.modalMain(23);
			}
		}
		else
			if (this.input.num >= this.input.max)
				handleAutoSkipBeetweenInputs();

		// Runs whenever the buffer is not full, or when it is full and step is not TAX_STEP;
		// letters extend the buffer and raise max to 16.
		if ((this.input.num >= this.input.max && step != TAX_STEP) || this.input.num < (this.input.max)) {
			if (isCharacter((char)(this.input.key))) {
				this.input.max = 16;
				this.input.pb = this.input.pb + (char)(this.input.key);
				this.input.num++;
				posPanel.display(2, FmtIo.leftFill(this.input.pb.toUpperCase(), 20, ' '));
			}
			else if (step == TAX_STEP && Struc.versionCustomerInfo != 0)
				posPanel.display(2, FmtIo.leftFill("NIHAI TUKETICI", 20, ' '));
			else {
				if (step == 0 && Struc.SanalCashierControl && this.input.key != 13 && this.input.key != 11 && this.input.key != 27 &&
				(isCharacter((char)(this.input.key)) || isNumber((char)(this.input.key))))
				{
					this.input.pb = this.input.pb + (char)(this.input.key);
					this.input.num++;
				}

				if (IsThisNameStep() && isNumber((char)(this.input.key)))
				{
					this.input.pb = this.input.pb + (char)(this.input.key);
					this.input.num++;
				}

				if(step != 0) setInformation(mainInfo);
				posPanel.display(2, FmtIo.leftFill(this.input.pb.toUpperCase(), 20, ' '));
			}
		}
	}
	
	/**
	 * Acts only after step 1 and with no pending error, simulating Enter by calling modalMain
	 * again.
	 */
	public void handleAutoSkipBeetweenInputs() {
		if (!isError && step > 1) {
			input.key = 13;
			modalMain(13);
		}
	}
	
	public void resetVariables() {
		step = 0;
		isSlipInformationEntered = false;
		isError = false;
	}
	
	/**
	 * Passes 10 or 11 characters that are all digits, e.g. 12345678901; 9 characters, 12
	 * characters, or a letter inside shows a message, clears the buffer and returns false.
	 */
	public boolean checkIdentityNumber(String temp) {
		char[] c = temp.toCharArray();

		if (c.length == 11 || c.length == 10) {
			for (int i = 0; i < c.length; i++) {
				if (isNumber(c[i]) == false) {
					showError("TC Kimlik Numarasını Sadece Rakam Giriniz");
					input.reset("");
					return false;
				}
			}		
		} else if (c.length < 10 ) {
				showError("Başına 0 Ekleyerek 10-11 Hane Giriniz.");
				input.reset("");
				return false;
			} else if (c.length > 11 ) {
				showError("TC No'yu 10-11 Hane Giriniz.");
				input.reset("");
				return false;
			}
		
		// On success the default prompt replaces any earlier error text.
		showError(mainInfo);
		return true;	
	}
	
	public void showError(String message) {
		setInformation(message);
	}
}
