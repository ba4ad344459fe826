package com.talmeno.asr;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

@SuppressWarnings("serial")
class BarcodeDlg extends Modal {
	GdLabel shortInformationLabel = new GdLabel(null, 0);
	String mainInfo = "BARKOD G\u0130R\u0130N\u0130Z";
	GdPos posPanel = Action.panel;
	
	/**
	 * Uses "Barkod!" as the dialog title.
	 */
	BarcodeDlg() {
		this("Barkod!");
	}
	
	BarcodeDlg(String s) {
		super(s);
		JPanel aPanel = new JPanel(new GridLayout(0, 1));
		aPanel.setFont(GdPos.font40);
		aPanel.setBackground(new Color(255,255,220));
		setInformation(mainInfo);
		aPanel.add(Border.around(shortInformationLabel, -3));
		add(aPanel, "Center");

		init();
	}
	
	public void setInformation(String information) {
		this.shortInformationLabel.setText(information);
	}
	
	public void setMaxNumber(int maxNumber) {
		this.input.max=maxNumber;
	}

	public void init() {
		this.posPanel.display(2, LinIo.rightFill(" ", 20, ' '));
		this.input.prompt = "";
	}

	public boolean isCharacter (char character) {
		if (((character >= 'a') && (character <= 'z') ) || ((character >= 'A') && (character <= 'Z') ) || (character == ' ') || (character == '.') || (character == ',') ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isNumber (char number) {
		if ((number >= '0') && (number <= '9') ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isAlphaNumeric (char number) {
		if (!isCharacter (number) && !isNumber (number)) {
			return false;
		} else {
			return true;
		}
	}
	
	public void modalMain(int kys) {
		getCustomerInformation(kys);
	}
	
	/**
	 * Reads the key from input.key and ignores kys. Enter (13) and 20303 both finish with code 0,
	 * and Escape (27) finishes with 27. If the entry is already full, the input is reset, but the
	 * saved text is restored and num is recomputed from dataLen().
	 */
	public void getCustomerInformation(int kys) {
		String temp = this.input.pb;
		if (this.input.key == 13) {
			super.modalMain(0);
		} else if (this.input.key == 20303) {
			super.modalMain(0);
		} else if (this.input.key == 11) {
			this.input.reset("");
		} else if (this.input.key == 27) {
			super.modalMain(27);
		} else if (this.input.num >= this.input.max) {
			GdCusto.resetInput();
			this.input.pb = temp;
			this.input.num = this.input.dataLen();
			this.posPanel.display(2, this.input.pb.toUpperCase());
		}
		
		// Digits are not appended because only isCharacter is checked. With max 5, buffer "AB" and
		// key 'c', the buffer becomes "ABc", num becomes 3, and "ABC" is shown padded to 22.
		if (this.input.num < this.input.max && this.isCharacter(((char)this.input.key))) {
			this.input.pb = this.input.pb + ((char)this.input.key);
			this.input.num++;
			this.posPanel.display(2, LinIo.leftFill(this.input.pb.toUpperCase(), 22, ' '));
		} else {
			this.posPanel.display(2, LinIo.leftFill(this.input.pb.toUpperCase(), 22, ' '));
		}
	}
	
	public void resetVariables() {
	
	}
	
	public void showError(String with) {
		// clearLink may replace panel.modal, so the saved dialog is put back afterwards to keep it
		// active.
		Modal tempPointer=panel.modal;
		
		String syo=with;
  		panel.clearLink(syo,1);		
		try {
  			panel.modal=tempPointer;
  		} catch (Exception exx) {
  			exx.printStackTrace();	
  		}	
	
	}
	
}
