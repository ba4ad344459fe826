/*
 * Modal list dialog whose rows are built from a number field and a text. Rows are inserted in
 * order when sorted is set, otherwise appended. The list shows 10 rows unless the separator is '/'
 * and there is no touchscreen, in which case it shows 8. Keys 30 and 31 move the selection up and
 * down, and every other key goes to Modal.
 */
package com.talmeno.asr;

import java.awt.Font;
import java.awt.List;
import java.io.File;

class SelDlg extends Modal {
	boolean       sorted = false;

	SelDlg(String text) {
		super(text);
		add(new GdLabel(null, 2), "North");
		// True unless the path separator is '/' and touch input is off.
		boolean virtual = (File.separatorChar == '/' && !Struc.isTouchScreenEnabled) ? false : true;
		list = new List(virtual ? 10 : 8);
		if (Struc.isTouchScreenEnabled)
			list.setFont(new Font("myfont", Font.BOLD, 24));
		else
			list.setFont(new Font("myfont", Font.BOLD, (File.separatorChar == '/' ? 24 : 18)));
		add(list);
		list.addItemListener(this);
		list.addActionListener(this);
	}

	// Binary search for the insert position of str, comparing item texts from pos on
	private int getIndex(int pos, String str) {
		int top = 0, rec,
			end = list.getItemCount();
		// Needs the list already ordered on that suffix; the result is the first index whose
		// suffix is not less than str.
		while ((rec = top + end >> 1) < end)
			if (list.getItem(rec).substring(pos).compareTo(str) < 0)
				top = rec + 1;
			else
				end = rec;
		// At loop end rec equals top and end; an empty list gives 0.
		return rec;
	}

	void modalMain( int sts) {
		int ind = list.getSelectedIndex();
		if (input.key == 30) {
			// With nothing selected, key 30 goes to the last row and key 31 to the first row (-1 +
			// 1).
			if (ind < 0) ind = list.getItemCount();
			itemEcho(--ind);
		} else if (input.key == 31) {
			ind++;
			itemEcho(ind);
		} else super.modalMain(sts);
	}

	void add(int pos, String num, String text) {
		text = GdPos.reverse_tr_display(text);
		// pos + 1 skips the number field and the dot after it; -1 makes List.add append.
		int	ind = sorted ? getIndex(pos + 1, text) : - 1;
		String str = "";
		if(text == null) return;
		if (text.trim().length() == 0)
		   str = FmtIo.editTxt(num,pos);
		else
		   str = FmtIo.editTxt(num,pos)+".";
		if(Struc.isTouchScreenEnabled) str = str.trim(); // Trimming left string for correct spacing.
		list.add(text == null ? str : (str + text), ind);
	}
}
