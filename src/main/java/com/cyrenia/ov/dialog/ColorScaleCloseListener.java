/*
 * Routes a ColorScaleDialog's window-close event to its closeDialog, so the frame's close box has
 * the same effect as Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ColorScaleCloseListener extends WindowAdapter {

	private ColorScaleDialog dialog;

	ColorScaleCloseListener(final ColorScaleDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void windowClosing(final WindowEvent windowEvent) {
		dialog.closeDialog();
	}
}
