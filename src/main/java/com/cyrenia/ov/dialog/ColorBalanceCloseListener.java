/*
 * Routes the window's close button to ColorBalanceDialog.cancel, so closing the dialog behaves
 * exactly like pressing Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ColorBalanceCloseListener extends WindowAdapter {

	private ColorBalanceDialog dialog;

	ColorBalanceCloseListener(ColorBalanceDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	public final void windowClosing(WindowEvent evt) {
		dialog.cancel();
	}
}
