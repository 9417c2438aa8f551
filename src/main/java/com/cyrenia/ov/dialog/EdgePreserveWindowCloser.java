/*
 * Routes the window's close box to EdgePreserveDialog.closeDialog, so closing the window behaves
 * like pressing Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// internal class for window listener
final class EdgePreserveWindowCloser extends WindowAdapter {
	private EdgePreserveDialog dialog;

	EdgePreserveWindowCloser(EdgePreserveDialog d) {
		super();
		dialog = d;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		dialog.closeDialog();
	}
}
