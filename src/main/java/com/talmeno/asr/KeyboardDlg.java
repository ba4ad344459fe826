/*
 * Builds a modal on-screen keyboard over the main GdPos panel. Each key's mouse events go to
 * touch, which edits the shared Action.input buffer (pb text and num count) and shows it again
 * through posPanel. Keys come from alpha on a rows by cols grid, and the last row also holds the
 * space, GİRİŞ, SİL and KAPAT keys. A press shows ALPHA2 and starts a KeyboardTimer that brings
 * ALPHA back, while the static lastKey lets a previous highlight be cleared. GİRİŞ and a full
 * buffer both submit through modalMain(13).
 */
package com.talmeno.asr;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

class KeyboardDlg extends JDialog
{
	int cols = 8;
	int rows = 5;
	JPanel area = new JPanel();
	GdPos posPanel = Action.panel;
	/**
	 * Captions are taken in grid order, row by row. The 36 characters fill four rows of 8 and only
	 * the first 4 slots of the fifth row, which leaves room there for the wide keys.
	 */
	String alpha = "ABCDEFGHIJKLMNOPQRSTUVWYZX1234567890";

	// Handles a press or release on an on-screen key; only the left button counts
	void touch(MouseEvent e, int type) {

		// Only the left button counts; for mouse events, getModifiers carries the button mask.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
			return;

		GdLabel lbl = (GdLabel) e.getComponent();
		String cap = lbl.getText();
		// Only the first caption character is typed. The space key's caption starts with a blank,
		// so it appends a space.
		char c = cap.charAt(0);

		if (type == KeyEvent.KEY_PRESSED) {
			// Keys are compared by caption text. If another key is still highlighted, its ALPHA
			// picture is put back before the new key lights up.
			if(lastKey != null && !lbl.getText().equals(lastKey.getText()))
			{
				lastKey.setPictureJpg("ALPHA");
				lastKey.repaint();
				lastKey = lbl;
			}

			lastKey = lbl;
			lbl.setPictureJpg("ALPHA2");
			lbl.repaint();
			// One timer thread starts per press, and it resets this label after 200 ms even while
			// the button is held.
			Thread keyboardEffect = new Thread(new KeyboardTimer(200, lbl));
			keyboardEffect.start();

		}

		if (type == KeyEvent.KEY_RELEASED) {
			if(lastKey != null && !lbl.getText().equals(lastKey.getText()))
			{
				lastKey.setPictureJpg("ALPHA");
				lastKey.repaint();
				lastKey = lbl;
			}
			// A highlight ends on release or when the 200 ms timer fires, whichever comes first.
			lbl.setPictureJpg("ALPHA");
			lbl.repaint();
		}

		if (type == KeyEvent.KEY_RELEASED) {
			// SİL is found by its component name, not its caption. It drops the last character: pb
			// AB with num 2 becomes A with num 1. It does nothing on an empty buffer or while pb
			// holds the literal NIHAI TUKETICI.
			if (lbl.getName().equals("sil")) {
				if (Action.input.pb.equals("NIHAI TUKETICI"))
					return;
				if (Action.input.num <= 0)
					return;
				Action.input.pb = Action.input.pb.substring(0,
						Action.input.pb.length() - 1);
				Action.input.num--;
				posPanel.display(2,FmtIo.leftFill(posPanel.input.pb.toUpperCase(),20,' '));
			} else {
				// input is full: submit it as if ENTER was pressed
				if(Action.input.num >= (Action.input.max)) {
					posPanel.input.key = 13;
					posPanel.modal.modalMain(13);
					return;
				}
				// This check comes after the full-buffer test, so a full buffer still submits.
				if (Action.input.pb.equals("NIHAI TUKETICI"))
					return;
				Action.input.pb = Action.input.pb + c;
				Action.input.num++;
				posPanel.display(2,FmtIo.leftFill(posPanel.input.pb.toUpperCase(),20,' '));
			}
		}
	}

	/**
	 * The field is static, so the highlighted key is shared by every dialog instance and outlives
	 * any one of them.
	 */
	static GdLabel lastKey = null;
	KeyboardDlg(String title)
	{
		// The dialog is owned by the panel's modal dialog and is modal itself, so showing it
		// blocks the caller until it is closed.
		super(Action.panel.modal, title, true);
		add(area);

		// Key presses made while the dialog has focus are forwarded to the modal's handler.
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				Action.panel.modal.kesPressedEvent(e);
			}
		});
		
		this.setFont(GdPos.font40);

		this.setModal(true);
		// On touch screens the title bar is removed and a thin gray border takes its place.
		if (Struc.isTouchScreenEnabled) {
			setUndecorated(true);
			getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			getRootPane().setBorder(BorderFactory.createLineBorder(Color.GRAY));
		}


		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		area.setBackground(Color.white);

		this.setAlwaysOnTop(true);

		// Button
		Dimension screenSize = posPanel.getSize();
		// Example: an 800 by 600 panel gives keys of 100 by 120 and a dialog of 800 by 300 at the
		// top left.
		Dimension btnDim = new Dimension(screenSize.width / cols, screenSize.height/rows);
		this.setBounds(0,0,screenSize.width,screenSize.height/2);
		// Init Gui
		area.setLayout(new GridLayout(rows, 1,2,2));

		// Each row is a horizontal BoxLayout panel, and the rows sit in a one-column GridLayout
		// with 2 pixel gaps.
		for (int i = 0; i < rows; i++) {

			JPanel row_pan = new JPanel();
			row_pan.setLayout(new BoxLayout(row_pan,BoxLayout.X_AXIS));

			for (int j = 0; j < cols; j++) {
				// Slots past the end of alpha are skipped, so the last row gets only 7, 8, 9 and
				// 0.
				if ((i * cols + j) > (alpha.length() - 1))
					continue;
				char c = alpha.charAt(i * cols + j);

				GdLabel key = new GdLabel(String.valueOf(c), 2);
				
				key.setAlignment(1);
				key.setForeground(Color.black);
				key.setBackground(Color.white);
				key.setFont(new java.awt.Font("default", 1, 25));
				
				row_pan.add(key);
				
				// Characters at or below code 32 would be added but hidden; every character in
				// alpha is above that.
				if (c > 32)
					key.setPictureJpg("ALPHA");
				else {
					key.setVisible(false);
				}
				key.setMaximumSize(btnDim);
				key.setMinimumSize(btnDim);
				key.addMouseListener(new java.awt.event.MouseAdapter() {
					public void mousePressed(java.awt.event.MouseEvent e) {
						touch(e, KeyEvent.KEY_PRESSED);
					}
					public void mouseReleased(java.awt.event.MouseEvent e) {
						touch(e, KeyEvent.KEY_RELEASED);
					}
				});
			}
			// Only the last row gets the command keys, with maximum widths of 4, 2, 2 and 2 key
			// units.
			if (i == rows - 1) {
				GdLabel space = new GdLabel("        BOŞLUK", 0, false, false,
						true);
				space.setAlignment(0);
				space.setForeground(Color.decode("0xA052C80"));
				space.setBackground(Color.white);
				space.setFont(new java.awt.Font("default", 1, 22));
	
				row_pan.add(space);
				space.setPicture("ALPHA");
				// touch does not test for the name space, so this key goes down the append path
				// like a letter.
				space.setName("space");
				Dimension spcBtnDim = new Dimension(screenSize.width * 4 / cols, screenSize.height/rows);
				space.setMaximumSize(spcBtnDim);
				space.addMouseListener(new java.awt.event.MouseAdapter() {
					public void mousePressed(java.awt.event.MouseEvent e) {
						touch(e, KeyEvent.KEY_PRESSED);
					}
					public void mouseReleased(java.awt.event.MouseEvent e) {
						touch(e, KeyEvent.KEY_RELEASED);
					}
				});

				GdLabel giris = new GdLabel("GİRİŞ", 0, false, false,
						true);
				giris.setAlignment(1);
				giris.setForeground(Color.decode("0xA052C80"));
				giris.setBackground(Color.white);
				giris.setFont(new java.awt.Font("default", 1, 22));

				row_pan.add(giris);
				giris.setPicture("ALPHA");
				Dimension girisBtnDim = new Dimension(screenSize.width * 2 / cols, screenSize.height/rows);
				giris.setMaximumSize(girisBtnDim);
				// GİRİŞ skips touch entirely: it submits on press, with no highlight and no buffer
				// checks.
				giris.addMouseListener(new java.awt.event.MouseAdapter() {
					public void mousePressed(java.awt.event.MouseEvent e) {
						posPanel.input.key = 13;
						posPanel.modal.modalMain(13);
					}
				});
				
				GdLabel sil = new GdLabel("SİL", 0);
				sil.setAlignment(1);
				sil.setForeground(Color.decode("0xA052C80"));
				sil.setBackground(Color.white);
				sil.setFont(new java.awt.Font("default", 1, 25));
				// touch tests this name to choose deleting over appending.
				sil.setName("sil");
				row_pan.add(sil);
				sil.setPicture("ALPHA");

				Dimension silBtnDim = new Dimension(screenSize.width * 2 / cols, screenSize.height/rows);
				sil.setMaximumSize(silBtnDim);
				sil.addMouseListener(new java.awt.event.MouseAdapter() {
					public void mousePressed(java.awt.event.MouseEvent e) {
						touch(e, KeyEvent.KEY_PRESSED);
					}
					public void mouseReleased(java.awt.event.MouseEvent e) {
						touch(e, KeyEvent.KEY_RELEASED);
					}
				});

				GdLabel close = new GdLabel("   KAPAT", 0, false, false,
						true);
				close.setAlignment(0);
				close.setForeground(Color.decode("0xA052C80"));
				close.setBackground(Color.white);
				close.setFont(new java.awt.Font("default", 1, 22));

				row_pan.add(close);
				close.setPicture("ALPHA");
				Dimension closeBtnDim = new Dimension(screenSize.width * 2 / cols, screenSize.height/rows);
				close.setMaximumSize(closeBtnDim);
				close.addMouseListener(new java.awt.event.MouseAdapter() {
					public void mousePressed(java.awt.event.MouseEvent e) {
						// KAPAT closes the dialog on press and leaves the buffer as it is.
						dispose();
					}
				});
			}
			area.add(row_pan);
		}

		// A new ARGB image holds only transparent pixels, which makes the cursor built from it
		// invisible.
		BufferedImage cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		
		// Create a new blank cursor.
		Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(
				cursorImg, new Point(0, 0), "blank cursor");

		// Set the blank cursor to the dialog and the main panel.
		this.setCursor(blankCursor);
		// Nothing here restores the main panel's cursor after the dialog is disposed.
		Basis.panel.setCursor(blankCursor);
	}
}
