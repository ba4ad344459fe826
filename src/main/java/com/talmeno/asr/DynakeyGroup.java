package com.talmeno.asr;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;

/**
 * The column of dynamic keys, a window 160 pixels wide at the right edge of the screen d. The keys
 * show the texts of level state; a touched key is sent to kbrd as its function key.
 */
@SuppressWarnings("serial")
class DynakeyGroup extends Window {
	Font dble;
	Component kbrd;
	int state;

	DynakeyGroup(Dimension d) {
		super(GdPos.panel == null ? (Frame) null : GdPos.panel.frame);
		setLayout(new GridLayout(0, 1, 0, 2));
		setBounds(d.width - 160, 0, 160, d.height);
		setFocusableWindowState(false);
		for (int ind = 0; ind < ConIo.dynas[0].length; ind++)
			add(new Dynakey(this, ind));
	}

	Dynakey key(int ind) {
		return (Dynakey) getComponent(ind);
	}

	void setState(Component kbrd, int state) {
		this.kbrd = kbrd;
		this.state = state;
		repaint();
	}

	void press(Dynakey key) {
		if (kbrd != null)
			kbrd.dispatchEvent(new KeyEvent(kbrd, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
					KeyEvent.VK_F1 + key.nbr, KeyEvent.CHAR_UNDEFINED));
	}
}
