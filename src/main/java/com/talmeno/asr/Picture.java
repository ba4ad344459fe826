/*
 * Canvas that holds a caption string and an image loaded from a file. setText paints at once
 * through the component's own graphics when it has any, and setImage releases the previous image,
 * then starts loading the new one through the toolkit so later paints can draw it.
 */
package com.talmeno.asr;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;

public class Picture extends Canvas {
	String text;
	private File file;
	Image gif = null;
	Ground bim = null;
	Image image = null;
	int align = Label.CENTER;
	public boolean boldText = false;
	public boolean alignTextToBottom = false;
	public boolean secondLine = false;
	
	Picture(String text,boolean boldText,boolean alignTextToBottom,boolean secondLine){
		this.alignTextToBottom = alignTextToBottom;
		this.boldText = boldText;
		this.secondLine = secondLine;
		setText(text);
	}
	Picture(String text, boolean bold) {
		this.boldText = bold;
		setText(text);
	}

	Picture(String text) {
		setText(text);
	}

	public int getAlignment() {
		return align;
	}

	public void setAlignment(int align) {
		this.align = align;
	}

	@Override
	public void setEnabled(boolean state) {
		super.setEnabled(state);
		repaint();
	}

	public String getText() {
		return text;
	}

	/**
	 * Unchanged text returns early, so repeated calls cost no repaint; null is always stored and
	 * painted again. getGraphics gives null until the canvas is displayable, and then only the
	 * field changes. The bold 25-point font applies only to this temporary context.
	 */
	public synchronized void setText(String text) {
		if (text != null && text.equals(this.text))
			return;
		this.text = text;
		Graphics g = getGraphics();
		
		if (g != null) {
			if(boldText){
				g.setFont(new Font("default", Font.BOLD, 25));
			}
			paint(g);
			g.dispose();
		}
	}

	public void setImage(File f) {
		// jpg files are always reloaded, even when the same file is set again
		if (f!=null&&f.equals(this.file) && !f.getName().contains("jpg"))
			return;
		// The old image is released and a repaint queued before the field changes, so a missing or
		// null file leaves gif null.
		if (gif != null) {
			gif.flush();
			gif = null;
			repaint();
		}
		this.file = f;
		if(f == null)
			return;
		if(f.exists()){
			gif = getToolkit().getImage(f.getAbsolutePath());
			prepareImage(gif, this);
		}
	}
	/**
	 * Scales the file's image to exactly wt by ht pixels with bilinear interpolation, ignoring
	 * aspect ratio; ImageIcon loads the image fully before it is drawn.
	 */
	Image resizedImg(File f,int wt,int ht){
		Image Img = new ImageIcon(f.getAbsolutePath()).getImage();
		BufferedImage resizedImg = new BufferedImage(wt, ht, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = resizedImg.createGraphics();;

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(Img, 0, 0, wt, ht, null);
        g2.dispose();
        return resizedImg;
	}
	/**
	 * Skips the default background clear, so painting draws over what is already shown.
	 */
	public void update(Graphics g) {
		paint(g);
	}

}
