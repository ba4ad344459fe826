package com.talmeno.asr;

import java.awt.FontMetrics;
import java.util.ArrayList;

/**
 * Label whose text runs over several lines split at '\n'. With wrap set, a line wider than the
 * label is also broken at its last blank that fits (or inside a word that alone is too wide).
 */
@SuppressWarnings("serial")
class MultiLineLabel extends GdLabel {
	boolean wrap;

	MultiLineLabel(String text, int align, boolean wrap) {
		super(text, 0, false, false, true);
		this.align = align;
		this.wrap = wrap;
	}

	String[] lines() {
		String[] all = super.lines();
		int wide = getWidth() - 4;
		if (!wrap || wide <= 0)
			return all;
		return wrap(all, getFontMetrics(textFont()), wide);
	}

	static String[] wrap(String[] all, FontMetrics fm, int wide) {
		ArrayList<String> out = new ArrayList<String>();
		for (String s : all) {
			while (fm.stringWidth(s) > wide && s.length() > 1) {
				int end = s.length();
				while (end > 1 && fm.stringWidth(s.substring(0, end)) > wide)
					end--;
				int cut = s.lastIndexOf(' ', end);
				if (cut <= 0)
					cut = end;
				out.add(s.substring(0, cut));
				s = s.substring(cut).trim();
			}
			out.add(s);
		}
		return out.toArray(new String[0]);
	}
}
