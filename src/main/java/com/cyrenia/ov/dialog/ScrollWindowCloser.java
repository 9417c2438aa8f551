/*
 * Routes the window's close box to ScrollDialog.closeDialog, so closing the window behaves like
 * pressing Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// internal class for window listener
final class ScrollWindowCloser extends WindowAdapter {
	private ScrollDialog dialog;

	ScrollWindowCloser(ScrollDialog d) {
		super();
		dialog = d;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		dialog.closeDialog();
	}
}
