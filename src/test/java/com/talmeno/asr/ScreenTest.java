/*
 * Tests the display pieces on their own, without starting the POS: a label shows only its first
 * line while a multi-line label shows all of them, wrapping breaks at the last blank that fits the
 * width, an alerted label paints the alert colour, the journal element keeps the newest rows cut
 * to its width, and the customer display text turns national letters into plain ones.
 */
package com.talmeno.asr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ScreenTest {

	@Test
	public void labelShowsFirstLineUnlessMultiLine() {
		assertArrayEquals(new String[] { "ONE" }, new GdLabel("ONE\nTWO", 1).lines());
		assertArrayEquals(new String[] { "ONE", "TWO" }, new MultiLineLabel("ONE\nTWO", 1, false).lines());
	}

	@Test
	public void wrapBreaksAtLastBlankThatFits() {
		FontMetrics fm = new GdLabel(null, 0).getFontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// The width is exactly that of "AAAA BBBB", so "CC" wraps onto the next line, and
		// "DDDDDDDDDDDD", which has no blank, is cut after nine characters, leaving "DDD".
		int wide = fm.stringWidth("AAAA BBBB");
		assertArrayEquals(new String[] { "AAAA BBBB", "CC", "DDDDDDDDD", "DDD" },
				MultiLineLabel.wrap(new String[] { "AAAA BBBB CC", "DDDDDDDDDDDD" }, fm, wide));
	}

	@Test
	public void alertedLabelPaintsAlertColour() {
		GdLabel lbl = new GdLabel(null, 1);
		lbl.setSize(10, 10);
		BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		lbl.paint(img.getGraphics());
		assertEquals(GdLabel.colorWindow.getRGB(), img.getRGB(5, 5));
		lbl.setAlerted(true);
		lbl.paint(img.getGraphics());
		assertEquals(GdLabel.colorAlert.getRGB(), img.getRGB(5, 5));
	}

	@Test
	public void journalKeepsLastRowsAndScrollsBack() {
		// As the assertions show, 4 is the row width, so "L3-LONG" becomes "L3-L", and 2 rows are
		// kept.
		GdElJrn jrn = new GdElJrn(4, 2);
		jrn.add("L1", true);
		jrn.add("L2", true);
		jrn.add("L3-LONG", true);
		assertEquals("[L2, L3-L]", jrn.lines.toString());
		// Adding with false makes the rows shown L1 and L2, the start of the journal, instead of
		// the newest ones.
		jrn.add("L1", false);
		assertEquals("[L1, L2]", jrn.lines.toString());
	}

	@Test
	public void customerDisplayKeepsNationalLettersAsPlainOnes() {
		assertEquals("NIHAI TUKETICI", DevIo.reverse_tr_cusdisplay("N\u0130HA\u0130 T\u00dcKET\u0130C\u0130"));
		assertEquals("CAGS", DevIo.reverse_tr_cusdisplay("\u00c7A\u011e\u015e"));
	}
}
