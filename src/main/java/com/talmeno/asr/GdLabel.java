package com.talmeno.asr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.SystemColor;
import java.io.File;

/**
 * Text or picture cell of the screen. The face picks the colours: 0 keeps the parent's, 1 window,
 * 2 control and 3 info colours. Each colour can be overridden by the system property of the same
 * name (COLOR_WINDOW ...), as GdPos does for the desktop. An alerted label is drawn in the alert
 * colour, a disabled one with grey text. The alignment is that of java.awt.Label.
 */
@SuppressWarnings("serial")
class GdLabel extends Picture {
	static Color colorWindow = Color.getColor("COLOR_WINDOW", SystemColor.window);
	static Color colorWindowText = Color.getColor("COLOR_WINDOWTEXT", SystemColor.windowText);
	static Color colorControl = Color.getColor("COLOR_CONTROL", SystemColor.control);
	static Color colorControlText = Color.getColor("COLOR_CONTROLTEXT", SystemColor.controlText);
	static Color colorInfo = Color.getColor("COLOR_INFO", SystemColor.info);
	static Color colorInfoText = Color.getColor("COLOR_INFOTEXT", SystemColor.infoText);
	static Color colorMenu = Color.getColor("COLOR_MENU", SystemColor.menu);
	static Color colorMenuText = Color.getColor("COLOR_MENUTEXT", SystemColor.menuText);
	static Color colorInactiveCaptionText = Color.getColor("COLOR_INACTIVECAPTIONTEXT", SystemColor.inactiveCaptionText);
	static Color colorAlert = Color.getColor("COLOR_ALERT", Color.red);
	static Color colorAlertText = Color.getColor("COLOR_ALERTTEXT", Color.white);

	boolean alerted = false;

	GdLabel(String text, int face) {
		this(text, face, Label.CENTER);
	}

	GdLabel(String text, int face, int align) {
		super(text);
		this.align = align;
		setFace(face);
	}

	/**
	 * bold draws the text in bold, bottom puts it at the foot of the picture, and secondLine lets
	 * the text run over several lines split at '\n'; otherwise only its first line shows.
	 */
	GdLabel(String text, int face, boolean bold, boolean bottom, boolean secondLine) {
		super(text, bold, bottom, secondLine);
		setFace(face);
	}

	private void setFace(int face) {
		Color[][] faces = { { colorWindow, colorWindowText }, { colorControl, colorControlText }, { colorInfo, colorInfoText } };
		if (face < 1 || face > faces.length)
			return;
		setBackground(faces[face - 1][0]);
		setForeground(faces[face - 1][1]);
	}

	void setAlerted(boolean alerted) {
		if (this.alerted == alerted)
			return;
		this.alerted = alerted;
		repaint();
	}

	/** The picture gif/name.GIF (or .gif) behind the text; null removes it. */
	void setPicture(String name) {
		File f = null;
		if (name != null && !(f = FmtIo.localFile("gif", name + ".GIF")).exists())
			f = FmtIo.localFile("gif", name + ".gif");
		setImage(f);
		repaint();
	}

	void setPictureJpg(String name) {
		setImage(name == null ? null : FmtIo.localFile("gif", name + ".jpg"));
		repaint();
	}

	/** Loads dir/name; gif stays null when the file is missing, so callers can show text instead. */
	void setImage(String dir, String name) {
		setImage(name == null ? null : FmtIo.localFile(dir, name));
		repaint();
	}

	String[] lines() {
		if (text == null)
			return new String[0];
		String[] all = text.split("\n");
		return secondLine || all.length < 2 ? all : new String[] { all[0] };
	}

	Font textFont() {
		Font f = getFont();
		if (f == null)
			f = new Font(Font.MONOSPACED, Font.PLAIN, 12);
		return boldText ? f.deriveFont(Font.BOLD) : f;
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(textFont());
		String[] ls = lines();
		int wide = 0;
		for (String s : ls)
			wide = Math.max(wide, fm.stringWidth(s));
		return new Dimension(wide + 4, fm.getHeight() * Math.max(1, ls.length) + 2);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		paintGround(g, d);
		g.setFont(textFont());
		drawLines(g, lines(), d);
	}

	/** Background (or bim), picture, and the text colour for the state. */
	void paintGround(Graphics g, Dimension d) {
		if (bim != null)
			bim.paintOn(this, g);
		else {
			g.setColor(alerted ? colorAlert : getBackground());
			g.fillRect(0, 0, d.width, d.height);
		}
		if (gif != null)
			g.drawImage(gif, 0, 0, d.width, d.height, this);
		g.setColor(!isEnabled() ? Color.gray : alerted ? colorAlertText : getForeground());
	}

	void drawLines(Graphics g, String[] ls, Dimension d) {
		FontMetrics fm = g.getFontMetrics();
		int high = fm.getHeight();
		int y = alignTextToBottom ? d.height - ls.length * high : (d.height - ls.length * high) / 2;
		for (String s : ls) {
			int wide = fm.stringWidth(s);
			int x = align == Label.LEFT ? 2 : align == Label.RIGHT ? d.width - wide - 2 : (d.width - wide) / 2;
			g.drawString(s, x, y + fm.getAscent());
			y += high;
		}
	}
}
