/*
 * Forwards the window's close box to PaletteSettingsDialog.close(), so closing the window discards
 * any preview like Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PaletteSettingsWindowListener extends WindowAdapter {
	private PaletteSettingsDialog	dialog;

	PaletteSettingsWindowListener(PaletteSettingsDialog dialog) {
		super();
		this.dialog = dialog;
	}
	@Override
	public final void windowClosing(WindowEvent event) {
		dialog.close();
	}
}
