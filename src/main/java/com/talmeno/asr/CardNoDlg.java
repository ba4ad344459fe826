package com.talmeno.asr;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

class CardNoDlg extends Modal {

	GdLabel shortInformationLabel = new GdLabel(null, 0, 0);
	String mainInfo = "KART NO G\u0130R\u0130N\u0130Z";
	GdPos posPanel = Action.panel;

	CardNoDlg() {
		this("Kart No!");
	}

	CardNoDlg(String message) {
		super(message);
		JPanel info = new JPanel(new GridLayout(0, 1));
		info.setFont(GdPos.font40);
		info.setBackground(new Color(255, 255, 220));
		setInformation(mainInfo);
		info.add(Border.around(shortInformationLabel, -3));

		add(info, "Center");
		init();
	}

	public void setInformation(String message) {
		shortInformationLabel.setText(message);
	}

	public void init() {
		posPanel.display(2, LinIo.rightFill(" ", 20, ' '));
		this.input.prompt = "";
	}

	public static boolean isCharacter(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == ' '|| c=='.' || c==',')
			return true;
		return false;
	}

	public static boolean isNumber(char c) {
		if ((c >= '0' && c <= '9'))
			return true;
		return false;
	}

	public static boolean isAlphaNumeric(char c) {
		if (isCharacter(c) || isNumber(c))
			return true;
		return false;
	}

	@Override
	public void modalMain(int code) {
		getCustomerInformation(code);
	}

	public void getCustomerInformation(int code) {
		String temp = this.input.pb;
		// Key 13 and the codes 19789 and 20303 close with 0, and ESC (0x1B) closes with 27; 0x0B
		// closes with 27 only when the buffer is empty, and otherwise clears it.
		if(this.input.key == 13) {
			super.modalMain(0);
		}
		else if (this.input.key == 19789) {
			super.modalMain(0);
		} else if (this.input.key == 20303) {
			super.modalMain(0);
		} else if (this.input.key == 0x0B) {
			if (this.input.num == 0) {
				this.input.key = 27;
				super.modalMain(27);
			} else {
				this.input.reset("");
			}
		} else if (this.input.key == 0x1B) {
			super.modalMain(27);
		} 
		else if(this.input.num >= this.input.max) {
			GdCusto.resetInput();
			this.input.pb = temp;
			this.input.num = this.input.dataLen();
			posPanel.display(2, this.input.pb.toUpperCase());
		}
		
		// Runs after every branch above, so closing keys still redraw. Only letters, space, '.'
		// and ',' are appended, so "AB" plus key 'c' becomes "ABc", shown as "ABC".
		if (this.input.num < this.input.max && isCharacter((char) this.input.key)) {
			this.input.pb += (char) this.input.key;
			this.input.num++;
			posPanel.display(2, LinIo.leftFill(this.input.pb.toUpperCase(),20, ' '));
		} else {
			posPanel.display(2, LinIo.leftFill(this.input.pb.toUpperCase(),20, ' '));
		}
	}

	public void resetVariables() {

	}

	public void showError(String message) {
		// panel.modal is saved before clearLink and put back after it, so any modal that clearLink
		// assigns is replaced.
		Modal tempPointer = panel.modal;
		panel.clearLink(message, 1);
		try {
			panel.modal = tempPointer;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
