/*
 * Shows a modal grid of on-screen keys read from P_REGKEY.DAT and reports the pressed key's code
 * to the POS panel. The constructor reads each "code:text" line into a map and an ordered list,
 * then fills a 3-row by 5-column GridLayout with labels in file order. Each label's name holds its
 * hex code. Pressing a label with the left button swaps its picture, and releasing it parses the
 * code into posPanel.input.key and calls modalMain(0). Closing the window clears every label's
 * picture.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("serial")
class ButtonListDlg extends Modal 
{
	int cols = 3, rows = 5;
	Border area = new Border(-3);
	/**
	 * Captured when the field initializers run; touch writes the chosen key code into this panel's
	 * input.
	 */
	GdPos posPanel = panel;
	
	void touch (MouseEvent e, int act)
	{
		// Only left-button presses and releases are handled.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;
		GdLabel gdlabel = (GdLabel) e.getComponent ();
		// the label name holds the key code in hex
		String acc = gdlabel.getName ();
		
		if (act == MouseEvent.MOUSE_PRESSED) {
			gdlabel.setPictureJpg("ALPHA2");
			gdlabel.repaint();
		}
		if (act == MouseEvent.MOUSE_RELEASED)  {
			gdlabel.setPictureJpg("ALPHA");
			gdlabel.repaint();
			// The name is read as hex, so a label named "1A" yields key 26.
			int action = Integer.parseInt(acc.trim(),16);
			posPanel.input.key = action;
			modalMain (0);
		}
	}

	Hashtable <String, String> keys = new Hashtable <String, String> ();
	List <String> keyList= new ArrayList <String> ();
	
	ButtonListDlg(String title)
	{
		super(title);
		add(area);
		int indis=0;
				
		// This local shadows the posPanel field and is used here only for the font.
		GdPos panel= Action.panel; 
		
		setFont(panel.font40);

		getParent().getSize();
		
		area.setLayout (new GridLayout (this.cols, this.rows, 2, 2));
		area.setBackground(Color.black);
		String fileName="P_REGKEY.DAT";
		
		try {
			InputStreamReader fr= new InputStreamReader(new FileInputStream(fileName));
			BufferedReader br= new BufferedReader(fr);
			String line;
			try {
				while ((line = br.readLine()) != null) {
					// A line without a colon throws out of this loop; the finally block still
					// closes the reader, and the outer catch logs it, so keys read before that
					// line stay. A repeated code overwrites its map text but is listed twice.
					String []newKey= line.split(":");
					newKey[1]= DevIo.reverse_tr_cusdisplay(newKey[1])	;					
					keys.put(newKey[0], newKey[1]);
					keyList.add(newKey[0]);
				}
			} catch (IOException e1) {
				Struc.ErrorLog("P_REGKEY.DAT dosya okuma hatas\u0131");
				Struc.ErrorLog(e1);
			} finally {
				br.close();
			}				
		} catch (Exception e) {			
			Struc.ErrorLog(e);
		}
		
		for (int y = 0; y < this.cols; y++)
		{
			for (int x = 0; x < this.rows; x++)
			{
				// Row-major index into keyList, e.g. y=1, x=2 gives 7, the eighth entry read.
				indis= (y * this.rows) + x;
				String keyValue = "";
				String keyName = "";
				try
				{
					keyName = (String)keyList.get(indis);
					keyValue = ((String)this.keys.get((String)this.keyList.get(indis))).replace(' ', '\n').replace(' ', '\n');
				}
				catch(Exception exc) {
					Struc.ErrorLog("index : " + indis);
					Struc.ErrorLog("Tanimsiz tus bos birakilacak");
				}	
				final GdLabel key = new GdLabel(keyValue, 2, false, false, true);
				area.add(key);												
				File file = FmtIo.localFile("gif","ALPHA2.GIF");				
				if (!file.exists()) file = FmtIo.localFile("gif","ALPHA2.gif");
				
				key.setName(keyName);
				key.setAlignment(0);
				key.setFont(new java.awt.Font("default", Font.BOLD, 18));
				if (file.exists()) key.setPicture("ALPHA2");
				else key.setPicture("ALPHA");												
				// A key code of "00" is shown as a blank key.
				if(keyValue ==null || keyName == null || keyName.equals("00")) key.setText(""); else key.setText(keyValue);	
				key.addMouseListener (new MouseAdapter ()
				{
					public void mousePressed (MouseEvent e) { touch(e, MouseEvent.MOUSE_PRESSED); }
					public void mouseReleased(MouseEvent e) { touch(e, MouseEvent.MOUSE_RELEASED); }
				});
			}			
		}
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent arg0) {
				int ind= area.getComponentCount();
				// Walks from the last component back to the first.
				while(ind-- >0)
					((GdLabel)area.getComponent(ind)).setPicture(null);				
			}	
		});		
	}		
}
