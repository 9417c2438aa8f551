package com.cyrenia.lang.input;

/** Holds a drag state and clears its flags on creation */
public final class DragStateHolder {
	final DragState state;

	/**
	 * state is the parent itself, so its flags are cleared here.
	 */
	public DragStateHolder(DragState parent) {
		state = parent;
		state.justPressed = false;
		state.dragging = false;
		state.justReleased = false;
		state.clickCount = 0;
	}
}
