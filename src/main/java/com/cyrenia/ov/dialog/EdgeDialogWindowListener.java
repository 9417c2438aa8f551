/*
 * Forwards the window's close request to EdgeDialog.closeDialog, so closing the window acts like
 * Cancel and clears any preview.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class EdgeDialogWindowListener extends WindowAdapter {

    private EdgeDialog dialog;

    EdgeDialogWindowListener(EdgeDialog edgeDialog) {
        this.dialog = edgeDialog;
    }

    @Override // java.awt.event.WindowAdapter, java.awt.event.WindowListener
    public final void windowClosing(WindowEvent windowEvent) {
        this.dialog.closeDialog();
    }
}
