package com.talmeno.asr;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;

import javax.swing.JPanel;

/**
 * Text dialog, one row per line of text and width characters wide. A line starting with '>' is a
 * centred heading, one starting with '+' is shown in the larger font; the marker is not shown.
 */
@SuppressWarnings("serial")
class MenuDlg extends Modal {
	GdPos posPanel = Action.panel;

	MenuDlg(String text, int width) {
		super("");
		JPanel info = new JPanel(new GridLayout(0, 1));
		info.setBackground(GdLabel.colorWindow);
		info.setFont(GdPos.font60);
		for (String line : GdPos.reverse_tr_display(text).split("\n")) {
			GdLabel lbl;
			if (line.startsWith(">"))
				lbl = new GdLabel(line.substring(1).trim(), 3, Label.CENTER);
			else {
				lbl = new GdLabel(line.startsWith("+") ? line.substring(1) : line, 0, Label.LEFT);
				if (line.startsWith("+"))
					lbl.setFont(GdPos.font40);
			}
			info.add(lbl);
		}
		if (GdPos.font60 != null) {
			Dimension d = info.getPreferredSize();
			d.width = Math.max(d.width, info.getFontMetrics(GdPos.font60).charWidth('W') * width);
			info.setPreferredSize(d);
		}
		add(Border.around(info, 3), "Center");
	}
}
