/*
 * Lays out a tab's items in one horizontal BoxLayout row, over a gradient background painter. Each
 * add or alignment change rebuilds the whole row.
 */
package com.cyrenia.ui.paint;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public final class GroupPanel extends JPanel {

	private GradientBackgroundPainter painter;
	private Component[] items;
	/**
	 * FlowLayout.LEFT adds no glue, so items pack to the left. CENTER puts glue on both sides. Any
	 * other value puts glue only before the items, which pushes them right.
	 */
	private int glueMode = FlowLayout.LEFT;
	private BoxLayout boxLayout = null;

	public GroupPanel() {
		painter = new GradientBackgroundPainter(this);
		items = new Component[0];
	}

	public final void setItemSize(int size) {
		painter.setHeight(size);
	}

	public final void paintComponent(Graphics g) {
		painter.paint(g);
	}

	private void rebuildLayout() {
		// The row is rebuilt from items on every call. super.add is used because this class's add
		// would append to items again and recurse.
		removeAll();
		boxLayout = new BoxLayout(this, BoxLayout.X_AXIS);
		setLayout(boxLayout);
		if (glueMode != FlowLayout.LEFT) {
			super.add(Box.createGlue());
		}
		for (int p = 0; p < items.length; p++) {
			super.add(items[p]);
		}
		if (glueMode == FlowLayout.CENTER) {
			super.add(Box.createGlue());
		}
		validate();
	}

	/**
	 * Grows the array by one per call, so every added component stays in the row after later
	 * rebuilds.
	 */
	public final Component add(Component b) {
		Component[] tmp = new Component[items.length + 1];
		System.arraycopy(items, 0, tmp, 0, items.length);
		items = tmp;
		items[items.length - 1] = b;
		rebuildLayout();
		return b;
	}

	public final void setGlueMode(int alignment) {
		if (glueMode != alignment) {
			glueMode = alignment;
			rebuildLayout();
		}
	}
}
