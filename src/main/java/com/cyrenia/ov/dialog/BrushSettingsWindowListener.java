/*
 * Forwards the window's close box to BrushSettingsDialog2.close(), so closing the window drops any
 * preview just as Cancel does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BrushSettingsWindowListener extends WindowAdapter {
	private BrushSettingsDialog2	dialog;

	BrushSettingsWindowListener(BrushSettingsDialog2 dialog) {
		super();
		this.dialog = dialog;
	}
	@Override
	public final void windowClosing(WindowEvent event) {
		dialog.close();
	}
}
