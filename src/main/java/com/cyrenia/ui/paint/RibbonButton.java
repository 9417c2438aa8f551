/*
 * Button whose painting, hit area, fixed size, icon and scale are all handled by an
 * IconButtonPainter. The painter replaces the standard JButton look entirely.
 */
package com.cyrenia.ui.paint;

import java.awt.Graphics;

import javax.swing.JButton;

import com.cyrenia.imaging.IconImage;

public final class RibbonButton extends JButton {
	private IconButtonPainter painter;

	public RibbonButton() {
		painter = new IconButtonPainter(this);
	}

	public final void setFixedSize(int w, int h) {
		painter.setSize(w, h);
	}

	public final void setIcon(IconImage icon) {
		painter.setIcon(icon);
	}

	protected final void paintComponent(Graphics g) {
		painter.paint(g);
	}

	/**
	 * Clicks count only where the painter reports a hit, not across the whole rectangular bounds.
	 */
	public final boolean contains(int x, int y) {
		return painter.contains(x, y);
	}

	public final void setScale(double scale) {
		painter.setScale(scale);
	}
}
