package com.cyrenia.lang.input;

import java.awt.event.MouseEvent;

/**
 * Tracks the press, drag and release state of the mouse buttons selected
 * by a modifier mask. The deltas gathered while dragging are handed over
 * and reset by copyFrom().
 */

public final class DragState {
	/**
	 * Modifier bits from MouseEvent.getModifiers() that this state responds to; events with none
	 * of these bits set are ignored.
	 */
	private int buttonMask;
	private DragStateHolder tracker;

	// Current state (absolute X/Y)
	private int lastX, lastY;
	/**
	 * Motion gathered since the last copyFrom(); handed over to x/y and zeroed there.
	 */
	private int deltaX, deltaY;

	// The distance moved in the last tick
	public int x, y;

	// The distance moved while dragging (since dragging started)
	private int offsetX, offsetY;

	public boolean justPressed, dragging, justReleased;
	public int clickCount;

	/**
	 * A mask of -1 has every bit set, so any button's press or release is tracked.
	 */
	public DragState() {
		buttonMask = -1;
		reset();
	}

	public DragState(int maskedButtons) {
		reset();
		buttonMask = maskedButtons;
	}

	private void reset() {
		// The holder points back at this object, so tracker.state fields are this object's own
		// flags, and creating it clears them.
		tracker = new DragStateHolder(this);

		x = y = 0;
		offsetX = offsetY = 0;
		deltaX = deltaY = 0;
	}

	/**
	 * Hands over the other state's accumulated motion, then clears its one-shot flags and deltas,
	 * so each call sees only motion since the previous call.
	 */
	public final void copyFrom(DragState state) {
		// Copy only the in state
		offsetX = state.offsetX;
		offsetY = state.offsetY;

		// Save out state
		tracker.state.dragging = state.dragging;
		tracker.state.justPressed = state.justPressed;
		tracker.state.justReleased = state.justReleased;
		tracker.state.clickCount = state.clickCount;

		// Reset in state
		state.justReleased = false;
		state.justPressed = false;

		// Inherit out deltas
		x = state.deltaX;
		y = state.deltaY;

		// Reset in deltas
		state.deltaX = state.deltaY = 0;
	}

	public final void press(MouseEvent me) {
		if ((me.getModifiers() & buttonMask) == 0)
			return;
		// A new drag starts from zero offset; a press during a drag keeps it.
		if (!dragging) {
			offsetX = offsetY = 0;
		}

		if (!tracker.state.dragging)
			tracker.state.justPressed = true;
		tracker.state.dragging = true;
		// Counts presses since the last release; release() sets it back to 0.
		tracker.state.clickCount++;

		lastX = me.getX();
		lastY = me.getY();
	}

	public final void release(MouseEvent me) {
		if ((me.getModifiers() & buttonMask) == 0)
			return;
		tracker.state.justReleased = true;
		tracker.state.dragging = false;
		tracker.state.clickCount = 0;
	}

	/**
	 * lastX is reused as scratch, so it must be reset to the event position at the end. Example:
	 * last 10, event at 14 gives lastX -4, deltaX +4.
	 */
	public final void drag(MouseEvent me) {
		if (!dragging)
			return;
		lastX -= me.getX();
		lastY -= me.getY();

		// Accumulate the differencial into it
		deltaX -= lastX;
		deltaY -= lastY;

		// Now perform offset tracking
		offsetX -= lastX;
		offsetY -= lastY;

		lastX = me.getX();
		lastY = me.getY();
	}

}
