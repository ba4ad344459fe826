package com.talmeno.asr;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * One dynamic key nbr of the DynakeyGroup: text in the group's double font, with txt2 under it
 * in the plain one when set. Touching an enabled key presses function key nbr + 1.
 */
@SuppressWarnings("serial")
class Dynakey extends GdLabel {
	int nbr;
	String txt2 = "";
	DynakeyGroup group;

	Dynakey(DynakeyGroup group, int nbr) {
		super("", 2);
		this.group = group;
		this.nbr = nbr;
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (isEnabled())
					Dynakey.this.group.press(Dynakey.this);
			}
		});
	}

	/** Blank texts and alignment align; the key is redrawn after the new texts are set. */
	void reset(int align) {
		text = "";
		txt2 = "";
		this.align = align;
		repaint();
	}

	Font textFont() {
		return group.dble != null ? group.dble : super.textFont();
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		paintGround(g, d);
		g.setFont(textFont());
		boolean two = txt2 != null && txt2.length() > 0;
		Dimension half = new Dimension(d.width, two ? d.height / 2 : d.height);
		drawLines(g, lines(), half);
		if (!two)
			return;
		g.setFont(getFont());
		g.translate(0, half.height);
		drawLines(g, new String[] { txt2 }, half);
		g.translate(0, -half.height);
	}
}
