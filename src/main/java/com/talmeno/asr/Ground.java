package com.talmeno.asr;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Background image of a component (Border.bim, Picture.bim), stretched over its whole area.
 */
class Ground {
	Image image;

	Ground(Image image) {
		this.image = image;
	}

	void paintOn(Component c, Graphics g) {
		Dimension d = c.getSize();
		g.drawImage(image, 0, 0, d.width, d.height, c);
	}
}
