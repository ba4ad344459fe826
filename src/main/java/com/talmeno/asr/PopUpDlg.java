/*
 * Modal popup that shows one message in a bordered multi-line label, whose first character picks
 * font, colours and wrap width. The message goes through GdPos.reverse_tr_display before the
 * marker is read, then InsertLineFeeds wraps it. With a touch screen, pressing the label reports a
 * key and runs modalMain, which passes straight to Modal.
 */
package com.talmeno.asr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

class PopUpDlg extends Modal {

	MultiLineLabel InformationLabel = new MultiLineLabel("", 0,false);
	String Message = new String();
	GdPos posPanel=Action.panel;
	PopUpDlg(String input,int action){
		super("");
		this.setName("PopUpDlg");

		// An empty string here makes charAt(0) in the switch throw
		// StringIndexOutOfBoundsException.
		input=GdPos.reverse_tr_display(input);
		JPanel info=new JPanel(new GridLayout(0,1));
		info.setFont(panel.font60);
		info.setBackground(Color.white);
		info.setSize(posPanel.getSize());
		// the first character selects the style of the message
		switch(input.charAt(0)){
		// For '+' and '>' the marker is stripped after wrapping, so it counts toward the first
		// line's length; '*' strips it before.
		case '+':
			info.setFont(panel.font40);
		info.add(Border.around(InformationLabel, 3));
			
			
			this.add(info,BorderLayout.CENTER);
			InformationLabel.setText(InsertLineFeeds(input,36).substring(1));
			
			break;
		case '*':
			info.setBackground(Color.red);
			info.setForeground(Color.white);
			info.setFont(panel.font60);
			InformationLabel.setText(InsertLineFeeds(input.substring(1),45));
			info.add(Border.around(InformationLabel,-3));
			this.add(info,BorderLayout.CENTER);
			break;
		case '>':
			info.setFont(panel.font60);
			InformationLabel.setText(InsertLineFeeds(input,52).substring(1));
			info.add(Border.around(InformationLabel, -3));
			this.add(info,BorderLayout.CENTER);
			break;
		default:
			
			info.setFont(panel.font80);
			InformationLabel.setText(InsertLineFeeds(input,60));
			info.add(Border.around(InformationLabel,-3));
			this.add(info,BorderLayout.CENTER);
			break;
		}
		

		// Register touch listener
		if( Struc.isTouchScreenEnabled){
		InformationLabel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
			    GdPos.testMouseMove();
				// The press is reported as key 11 through the shared Action.input before modalMain
				// runs with key 0.
				Action.input.key = 11;
				modalMain(0);
			}
		});
		}

	} // constructor


	// Breaks lines longer than len characters, keeping existing line feeds
	public String InsertLineFeeds(String input,int len){
		// i marks the start of the current output line and cnt the offset in it; the break fires
		// only when cnt exceeds len, so lines hold len+1 characters, e.g. len 2 turns "abcde" into
		// "abc\nde". Existing line feeds are copied and restart the count.
		int cnt = 0; int i=0;
		StringBuffer buf=new StringBuffer();
		while(i+cnt<input.length()){
			if(input.charAt(i+cnt)=='\n'){
				buf.append('\n');
				cnt++;
				i+=cnt;
				cnt=0;
			}else if(cnt>len){
				buf.append('\n');
				i+=cnt;
				cnt=0;
			}else{
				buf.append(input.charAt(i+cnt));
				cnt++;
			}
			}
		return buf.toString();
	}

	public void modalMain(int key) {


		
		
			super.modalMain(key);

		
	} // modalMain
} // PopUpDlg
