/*
 * Turns the window's close button into ExportDialog.cancel, so closing marks the export as
 * cancelled.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExportCloseListener extends WindowAdapter {

	private ExportDialog dialog;

	ExportCloseListener(ExportDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	public final void windowClosing(WindowEvent evt) {
		dialog.cancel();
	}
}
