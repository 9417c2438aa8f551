/*
 * Toggle button whose painting, hit area, size, icon and scale go through an IconButtonPainter.
 * paintComponent and contains stay overridable for subclasses such as RibbonMenuButton.
 */
package com.cyrenia.ui.paint;

import java.awt.Graphics;

import javax.swing.JToggleButton;

import com.cyrenia.imaging.IconImage;

public class RibbonToggle extends JToggleButton {
	private IconButtonPainter painter;

	public RibbonToggle() {
		painter = new IconButtonPainter(this);
	}

	public final void setFixedSize(int w, int h) {
		painter.setSize(w, h);
	}

	public final void setIcon(IconImage icon) {
		painter.setIcon(icon);
	}

	protected void paintComponent(Graphics g) {
		painter.paint(g);
	}

	public boolean contains(int x, int y) {
		return painter.contains(x, y);
	}

	public final void setScale(double scale) {
		painter.setScale(scale);
	}
}
