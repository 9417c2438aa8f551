/*
 * Routes the window's close button to ContourSettingsDialog.cancel, so closing the dialog behaves
 * exactly like pressing Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ContourDialogCloseListener extends WindowAdapter {

	private ContourSettingsDialog dialog;

	ContourDialogCloseListener(ContourSettingsDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	public final void windowClosing(WindowEvent evt) {
		dialog.cancel();
	}
}
