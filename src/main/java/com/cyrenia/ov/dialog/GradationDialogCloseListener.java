/*
 * Routes a GradationDialog's window-close event to its closeDialog, so closing the window acts the
 * same as pressing Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class GradationDialogCloseListener extends WindowAdapter {

	private GradationDialog dialog;

	GradationDialogCloseListener(final GradationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void windowClosing(final WindowEvent windowEvent) {
		dialog.closeDialog();
	}
}
