/*
 * Routes the window's close box to SharpenDialog.closeDialog, so closing the window behaves like
 * pressing Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// internal class for window listener
final class SharpenWindowCloser extends WindowAdapter {
	private SharpenDialog dialog;

	SharpenWindowCloser(SharpenDialog d) {
		super();
		dialog = d;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		dialog.closeDialog();
	}
}
