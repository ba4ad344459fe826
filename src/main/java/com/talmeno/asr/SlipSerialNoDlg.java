/*
 * A modal dialog asks the operator for an invoice serial number and shows its prompt text in a
 * label on a pale yellow panel. Each key code goes through modalMain to getSlipSerialNo, which
 * appends accepted characters to the input buffer and redraws display row 2. Key 13 or key code
 * 20303 stores the buffer in Struc.slipSerialNumber and passes 0 to the parent modalMain. When
 * type is 'S', key 13 with a blank buffer shows an error instead.
 */
package com.talmeno.asr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

class SlipSerialNoDlg extends Modal {

	GdLabel shortInformationLabel;
	String mainInfo;
	GdPos posPanel;
	char type;

    SlipSerialNoDlg() {
    	this("Fatura Seri No!");
    }
    
    SlipSerialNoDlg(char _type) {
    	this("Fatura Seri No!");
    	// Set after delegation, so it replaces the ' ' written by the string constructor.
    	type = _type;
    }
    
    SlipSerialNoDlg(String message) {
    	
        super(message);
        shortInformationLabel = new GdLabel(null, 0, 0);
        mainInfo = "FATURA SERİ NO GİRİNİZ";
        posPanel = Action.panel;
       	type = ' ';
    	// Create the Short Information panel
        JPanel info = new JPanel(new GridLayout(0,1));
        info.setFont(GdPos.font40);
        info.setBackground(new Color(255,255,220));
        setInformation(mainInfo);
        info.add(Border.around(shortInformationLabel, -3));

        // Now display the panel
        add(info, BorderLayout.CENTER);    	
    	// Clears display row 2 with 20 spaces and empties the prompt.
    	init();    	
    }
    
    SlipSerialNoDlg(String message, char _type) {
    	
        super(message);
        // Assigned directly, so type keeps _type and is never reset to ' '.
        type = _type;
        shortInformationLabel = new GdLabel(null, 0, 0);
        mainInfo = "FATURA SERİ NO GİRİNİZ";
        posPanel = Action.panel;
       	     	
    	// Create the Short Information panel
        JPanel info = new JPanel(new GridLayout(0,1));
        info.setFont(GdPos.font40);
        info.setBackground(new Color(255,255,220));
        setInformation(mainInfo);
        info.add(Border.around(shortInformationLabel, -3));

        // Now display the panel
        add(info, BorderLayout.CENTER);    	
    	init();    	
    }
    
    public void setInformation(String message) {    	
        shortInformationLabel.setText(message);    
    }	 

    public void init() {    	
        posPanel.display(2, LinIo.rightFill(" ", 20, ' '));
        input.prompt = "";
    }
	/*
	 * Check for character
	 */   
   	public static boolean isCharacter(char c) {   	
   		// Only ASCII letters, space, period and comma pass, so 'ş' or '5' returns false.
   		if((c>='a' && c<='z') || (c>='A' && c<='Z') || c == ' ' || c == '.' || c == ',') {
   			return true;
   		}
   		return false;
   	}	

	/*
	 * Check for number
	 */   
   	public static boolean isNumber(char c) {
   		if(c>='0' && c<='9') {   		
   			return true;
   		}
   		return false;
   	}	
   
	/*
	 * Check for alpha numerical value
	 */   
   	public static boolean isAlphaNumeric(char c) {   	
   		if(isCharacter(c) || isNumber(c)) {   		
   			return true;
   		}
   		return false;
   	}       
	/*
	 * Modal main
	 */      
	@Override
	public void modalMain(int code) {    		
		getSlipSerialNo(code);    	
	}   
	/*
	 * Handle key input for the slip serial number
	 */ 	    
	public void getSlipSerialNo(int code) {    	
    	String temp = input.pb;

    	if(input.key == 13) {
    		// Trimming means all-space text such as "   " is also rejected.
    		if(type == 'S' && temp.trim().equals("")) {
    			showError("Fatura Seri Numarasını Giriniz!");
    		}
    		else {
        		Struc.slipSerialNumber = temp;
        		super.modalMain(0);
    		}
    	}
    	else if(input.key == 20303) {
    		Struc.slipSerialNumber = temp;
    		super.modalMain(0);
    	}
    	else if(input.num >= input.max) {
    		input.pb = temp;
	   		input.num = input.dataLen();
	   		posPanel.display(2, input.pb.toUpperCase());    		
    	}
    	else if(isCharacter((char)input.key)) {
    		// Set to 16 on each accepted key, while the display pads the text to 20 columns.
    		input.max=16;
    		input.pb = input.pb + (char)input.key;
    		input.num++;

    		posPanel.display(2, FmtIo.leftFill(input.pb.toUpperCase(), 20, ' '));

    	}
	}		

	public void resetVariables() {
		
	}
	
   	public void showError(String message) {    	

   		// Restored after clearLink, so panel.modal again holds the modal that was active before
   		// the message.
   		Modal tempPointer = panel.modal;
		   		
   		panel.clearLink( message, 1);
   		
   		try {
   			panel.modal = tempPointer;    			
   		} catch (Exception e) {
   			e.printStackTrace();
   		}    	

   	}

}
