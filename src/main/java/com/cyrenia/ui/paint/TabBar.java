/*
 * Tab strip panel drawn by a gradient painter, whose height is fixed at a plain button's preferred
 * height. RibbonPanel's spring constraints and RibbonTab's button sizes use that height.
 */
package com.cyrenia.ui.paint;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class TabBar extends JPanel {
	GradientPanelPainter painter;
	private static JButton measureButton;

	public TabBar() {
		painter = new GradientPanelPainter(this);
	}

	/** The preferred height of a plain button */
	public final int getHeight() {
		// The measuring button is static and created lazily, so every TabBar reports the same
		// height whatever its real bounds.
		if (measureButton == null)
			measureButton = new JButton("X");
		return measureButton.getPreferredSize().height;
	}

	public final Dimension getPreferredSize() {
		return new Dimension(Math.max(1, getWidth()), getHeight());
	}

	public final void paintComponent(Graphics g) {
		painter.paint(g);
	}

}
