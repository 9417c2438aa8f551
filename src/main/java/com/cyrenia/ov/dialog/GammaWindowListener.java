/*
 * Makes the gamma dialog's close box act like Cancel, discarding any preview before the dialog is
 * disposed.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class GammaWindowListener extends WindowAdapter {
    private GammaDialog dialog;

    GammaWindowListener(GammaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        this.dialog.cancel();
    }
}
