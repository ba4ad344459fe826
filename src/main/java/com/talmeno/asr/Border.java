/*
 * AWT panel that holds one child and draws a bevel of size pixels around it. A positive size draws
 * it raised and a negative size draws it sunken. A Ground in bim replaces that drawing. Static
 * helpers switch cards, toggle visibility and raise layered panes.
 */
package com.talmeno.asr;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class Border extends Panel {
	Ground bim = null;
	Color color = Color.getColor("COLOR_CONTROLSHADOW", SystemColor.controlShadow);
	/**
	 * Mouse presses on the bevel are forwarded to the wrapped child, but only when the child is
	 * enabled.
	 */
	static Border around(Component c, int size) {
		Border border = new Border(size);
		border.add(c);
		border.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Component c = ((Border)e.getComponent()).getComponent(0);
				if (c.isEnabled()) c.dispatchEvent(e);
			}
		});
		return border;
	}

	static void swapCard(JPanel pnl, int ind) {
		// Advances only one card, so this reaches index ind only when it is the next card.
		if (!pnl.getComponent(ind).isVisible())	((CardLayout)pnl.getLayout()).next(pnl);
	}

	static void swapCard(Panel pnl, int ind) {
		if (!pnl.getComponent(ind).isVisible())	((CardLayout)pnl.getLayout()).next((pnl));
	}

	/**
	 * Toggles the component's visibility, and re-enables it when showing it.
	 */
	static void showHidePanels(JPanel pnl, int ind) {
		if (!pnl.getComponent(ind).isVisible()) {
			pnl.getComponent(ind).setVisible(true);
			pnl.getComponent(ind).setEnabled(true);
		}
		else pnl.getComponent(ind).setVisible(false);
	}

	static void JLayeredPaneToFront(JLayeredPane jLayeredPane,  Container pnl) {
		if (Struc.isTouchScreenEnabled) jLayeredPane.moveToFront(pnl);
	}

	int size;
	boolean raised;

	Border(int size)	{
		super(new GridLayout(0, 1));
		raised = size > 0;
		this.size = raised ? size : 0 - size;
	}

	/**
	 * Insets equal to size keep the child inside the bevel.
	 */
	public Insets getInsets() {return new Insets(size, size, size, size);}

	public void paint(Graphics g) {
		if (bim != null) {
			bim.paintOn(this, g);
			return;
		}
    		int ind = -1;
		Dimension d = getSize();
		g.setColor(color);
		// Each pass draws one rectangle a pixel further in, shrinking width and height. With size
		// 3, rectangles start at offsets 0, 1 and 2.
		while (++ind < size)
			g.draw3DRect(ind, ind, --d.width - ind, --d.height - ind, raised);
		// Draws diagonal lines joining the outer and inner corners at top-left and bottom-right.
		if (ind-- > 0) {
			g.drawLine(0, 0, ind, ind);
			g.drawLine(d.width, d.height, d.width + ind, d.height + ind);
		}
    }
}
