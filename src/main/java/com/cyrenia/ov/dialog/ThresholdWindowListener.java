/*
 * Makes the threshold dialog's close box behave like Cancel, discarding any preview and repainting
 * the canvas before the dialog is disposed.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ThresholdWindowListener extends WindowAdapter {
    private ThresholdDialog dialog;

    ThresholdWindowListener(ThresholdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        this.dialog.cancel();
    }
}
