/*
 * Sends the exposure dialog's close box to cancel(), so closing the window discards any preview
 * exactly as the Cancel button does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExposureWindowListener extends WindowAdapter {
    private ExposureDialog dialog;

    ExposureWindowListener(ExposureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        this.dialog.cancel();
    }
}
