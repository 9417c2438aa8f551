/*
 * Keeps one DragState per mouse button (masks for buttons 1, 2 and 3) plus two indexes that start
 * at -1. copyFrom copies the indexes and lets each button state take over the other history's
 * gathered deltas and flags, which are cleared on the source.
 */
package com.cyrenia.lang.input;

import java.awt.event.MouseEvent;

public final class DragHistory {
	public DragState coarse, fine, medium;
	public int activeIndex, pendingIndex;
	private int count;

	public DragHistory() {
		coarse = new DragState(MouseEvent.BUTTON1_MASK);
		fine = new DragState(MouseEvent.BUTTON2_MASK);
		medium = new DragState(MouseEvent.BUTTON3_MASK);
		activeIndex = pendingIndex = -1;
		count = 0;
	}

	public final void copyFrom(DragHistory histCopy) {
		activeIndex = histCopy.activeIndex;
		pendingIndex = histCopy.pendingIndex;
		count = histCopy.count;

		count = 0;
		coarse.copyFrom(histCopy.coarse);
		fine.copyFrom(histCopy.fine);
		medium.copyFrom(histCopy.medium);
	}
}
