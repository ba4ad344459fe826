/*
 * Builds a touch panel of nine buttons in a three-by-three grid, each showing a scaled picture
 * with an amount from Struc.csh_tbl drawn over it. Pressing a button with the left mouse button
 * hands the button's current text to Action.input.reset and then calls
 * Action.panel.innerVoice(13).
 */
package com.talmeno.asr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class MoneyList extends JPanel {
	int cols = 3, rows = 3;
	JPanel area = new JPanel();
	static int selectedItem = -1;
	
		void touch(MouseEvent e, int type) {
			// Only presses that include the left button go on, and presses of other buttons are
			// ignored.
			if( (e.getModifiers()&InputEvent.BUTTON1_MASK) == 0) return;
			String money = ((JButton)e.getComponent()).getText();
			Action.input.reset(money);
			Action.panel.innerVoice(13);
		}

	MoneyList(String title, Dimension d) {
		add(area);
		setFont(GdPos.font40);
		area.setLayout( new GridLayout( 3, 3, 0, 0 ) );
		area.setBackground(Color.white);
		setSize(d);
		area.setSize(d);
		selectedItem = -1;
		int indis = 0;
		for(int y = 0; y < cols; y++) {
			for(int x = 0; x < rows; x++) {
				// The index runs row by row, so y=1, x=2 gives 5 and picks the picture P12.
				indis = y*rows + x;
				String itemText = "";
				if(indis < Struc.csh_tbl.length) itemText = Struc.csh_tbl[indis]+"";
				String fileName = "P"+y+x;
				// The uppercase extension is tried first, then the lowercase one.
				File file = FmtIo.localFile("gif", fileName+".GIF");
				if(file.exists()==false) 
					file = FmtIo.localFile("gif", fileName+".gif");
				Image image	= getToolkit().getImage(file.getAbsolutePath());
				JButton jButton = new JButton("Sanal Klavye");
				// Each button gets one third of the panel per side, less one pixel, so three fit
				// across.
				Dimension newDimension = new Dimension(d.width/3 - 1, d.height/3 - 1);
				jButton.setPreferredSize(newDimension);
				jButton.setHorizontalTextPosition(SwingConstants.CENTER);
				jButton.setVerticalTextPosition(SwingConstants.CENTER);
				jButton.setBackground(new Color(255,255,220));
				jButton.setFont(GdPos.font60);
				ImageIcon icon = new ImageIcon(image.getScaledInstance(newDimension.width - 1, newDimension.height - 1, Image.SCALE_SMOOTH));
				jButton.setIcon(icon);
				jButton.setSize(d.width/3, d.height/3);
				jButton.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						touch(e, 401);
					}
					public void mouseReleased(MouseEvent e) {}
				});
				// Where the table has no entry, the button keeps its initial label, and a press
				// passes that label on.
				if(itemText != null && itemText.trim().equals("") == false)
					jButton.setText(itemText);
				area.add(jButton);
			}
		}
	}
	

}
