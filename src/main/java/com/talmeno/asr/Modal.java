package com.talmeno.asr;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of the POS dialogs. show() makes the dialog panel.modal and blocks the caller until
 * modalMain (or quit) ends it; the keys reach modalMain through kesPressedEvent, and the caller then
 * reads input and code. code is the result passed to modalMain; until then it holds the key code
 * of the dialog's second key, Enter.
 */
@SuppressWarnings("serial")
class Modal extends javax.swing.JDialog implements ActionListener, ItemListener {
	static GdPos panel = GdPos.panel;
	/** In touch mode the dialog window can be closed (acting as the clear key) only while set. */
	static boolean allowExit = false;

	ConIo input = Action.input;
	int code = ConIo.ENTER;
	/** While set, quit() (innerVoice, scale) leaves the dialog open. */
	boolean block = false;
	List list;
	KeyboardDlg keyboardDlg;
	boolean keyboard = false;
	/** Holds the key focus of the dialog. */
	JComponent kbrd = new JLabel();

	Modal(String title) {
		super(GdPos.panel == null ? (Frame) null : GdPos.panel.frame, title, true);
		panel = GdPos.panel;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		if (Struc.isTouchScreenEnabled && !allowExit)
			setUndecorated(true);
		kbrd.setFocusable(true);
		kbrd.setBounds(0, 0, 1, 1);
		getLayeredPane().add(kbrd);
		kbrd.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				kesPressedEvent(e);
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				kbrd.requestFocusInWindow();
				if (keyboard)
					openKeyboard();
			}

			public void windowActivated(WindowEvent e) {
				kbrd.requestFocusInWindow();
			}

			public void windowClosing(WindowEvent e) {
				if (allowExit || !Struc.isTouchScreenEnabled) {
					input.reset("");
					input.key = ConIo.CLEAR;
					modalMain(0);
				}
			}
		});
	}

	/**
	 * A plain letter is handed on as the key itself, for the dialogs that take text; any other key
	 * goes through the key table of input, and modalMain runs when that yields a code.
	 */
	void kesPressedEvent(KeyEvent e) {
		char c = e.getKeyChar();
		if (c < 0x80 && Character.isLetter(c) && !e.isAltDown() && !e.isControlDown()) {
			e.consume();
			input.key = c;
			modalMain(0);
			return;
		}
		int sts = input.keyBoard(e);
		if (sts >= 0)
			modalMain(sts);
	}

	/** Ends the dialog with sts as its code. */
	void modalMain(int sts) {
		code = sts;
		dispose();
	}

	void quit() {
		if (!block)
			modalMain(0);
	}

	/**
	 * name selects the prompt help shown while the dialog is up. Returns when the dialog has ended;
	 * panel.modal is then the dialog that was current before.
	 */
	void show(String name) {
		Modal prev = panel == null ? null : panel.modal;
		String prevName = Struc.ModalName;
		Struc.ModalName = getClass().getSimpleName();
		if (panel != null) {
			panel.lastModal = prev;
			panel.modal = this;
			panel.modalCount++;
		}
		try {
			if (name.length() > 0)
				Action.showShort(name, 0);
			if (list != null)
				list.setFocusable(false);
			if (getWidth() == 0)
				fit();
			setLocationRelativeTo(panel);
			setVisible(true);
		} finally {
			if (keyboardDlg != null)
				keyboardDlg.dispose();
			Struc.ModalName = prevName;
			if (panel != null) {
				panel.modal = prev;
				panel.modalCount--;
			}
		}
	}

	/** A dialog never set to a size covers at least the journal area: 3/4 of the width, 4/7 of the height. */
	void fit() {
		pack();
		if (panel != null && panel.getWidth() > 0)
			setSize(Math.max(getWidth(), panel.getWidth() * 3 / 4), Math.max(getHeight(), panel.getHeight() * 4 / 7));
	}

	/** Selects list row ind and takes its number (the text before the first '.') as input. */
	void itemEcho(int ind) {
		if (list == null || ind < 0 || ind >= list.getItemCount())
			return;
		list.select(ind);
		list.makeVisible(ind);
		String s = list.getItem(ind);
		int dot = s.indexOf('.');
		input.reset((dot < 0 ? s : s.substring(0, dot)).trim());
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED)
			itemEcho(list.getSelectedIndex());
	}

	/** A double click on a row confirms it like Enter. */
	public void actionPerformed(ActionEvent e) {
		input.key = ConIo.ENTER;
		modalMain(0);
	}

	/**
	 * Touch screen layout: the label fills info, and the on-screen keyboard opens with the dialog and
	 * again whenever the label is touched.
	 */
	void showKeyboardOnTouchScreen(JPanel info, Component label) {
		info.setLayout(new GridLayout(0, 1));
		info.add(Border.around(label, -3));
		add(info, "Center");
		keyboard = true;
		label.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				openKeyboard();
			}
		});
	}

	void openKeyboard() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (!isVisible() || (keyboardDlg != null && keyboardDlg.isVisible()))
					return;
				keyboardDlg = new KeyboardDlg(getTitle());
				keyboardDlg.setVisible(true);
			}
		});
	}
}
