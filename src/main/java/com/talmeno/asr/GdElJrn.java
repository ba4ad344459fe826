package com.talmeno.asr;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.util.LinkedList;

/**
 * The journal window: the last rows lines, cols characters wide, in the single-width font sgle.
 * While a picture is set (jrnPicture) it shows the picture instead.
 */
@SuppressWarnings("serial")
class GdElJrn extends GdLabel {
	int cols, rows;
	Font sgle;
	LinkedList<String> lines = new LinkedList<String>();

	GdElJrn(int cols, int rows) {
		super(null, 0, Label.LEFT);
		this.cols = cols;
		this.rows = rows;
	}

	/**
	 * down adds the line at the bottom and drops the top one when full; otherwise the line comes in
	 * at the top (scrolling back) and the bottom one drops.
	 */
	synchronized void add(String data, boolean down) {
		if (data.length() > cols)
			data = data.substring(0, cols);
		if (down)
			lines.addLast(data);
		else
			lines.addFirst(data);
		while (lines.size() > rows) {
			if (down)
				lines.removeFirst();
			else
				lines.removeLast();
		}
		repaint();
	}

	Font textFont() {
		return sgle != null ? sgle : super.textFont();
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(textFont());
		return new Dimension(fm.charWidth('W') * cols + 4, fm.getHeight() * rows + 4);
	}

	public synchronized void paint(Graphics g) {
		if (gif != null) {
			super.paint(g);
			return;
		}
		Dimension d = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		g.setColor(getForeground());
		g.setFont(textFont());
		int y = 2 + g.getFontMetrics().getAscent();
		for (String s : lines) {
			g.drawString(s, 2, y);
			y += g.getFontMetrics().getHeight();
		}
	}
}
