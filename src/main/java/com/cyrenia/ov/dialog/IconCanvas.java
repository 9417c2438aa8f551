/*
 * Canvas that loads an icon image once, when constructed, and paints it scaled to 48x48, its
 * preferred size; a load failure prints the message and leaves the image null.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.ov.dialogs.ImageLoader;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public final class IconCanvas extends Canvas {

	private Image iconImage = null;

	public IconCanvas() {
		try {
			iconImage = new ImageLoader().loadImage(
				"com/cyrenia/ov/icon.png");
		}catch(Exception e) {
			System.err.println(e.getMessage());
		}
	}
	
	public final Dimension getPreferredSize() {
		return new Dimension(48, 48);
	}
	
	public final void paint(Graphics g) {
		g.drawImage(iconImage, 0, 0, 48, 48, this);
	}

	/**
	 * Skips the default background clear and paints the icon directly.
	 */
	public final void update(Graphics g) {
		paint(g);
	}
}
