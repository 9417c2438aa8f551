/*
 * Tab toggle button: the round painter draws its background first, then normal toggle painting
 * draws over it. Hit testing uses the painter's shape.
 */
package com.cyrenia.ui.paint;

import java.awt.Graphics;

import javax.swing.JToggleButton;

final class RibbonToggleButton extends JToggleButton {

	private RoundButtonPainter painter;

	public RibbonToggleButton(RibbonTab other) {
		painter = new RoundButtonPainter(this);
	}

	/** Customized painting */
	protected final void paintComponent(Graphics g) {
		painter.paint(g);
		super.paintComponent(g);
	}

	public final boolean contains(int x, int y) {
		return painter.contains(x, y);
	}
}
