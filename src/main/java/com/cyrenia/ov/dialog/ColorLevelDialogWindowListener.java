/*
 * Forwards the window's close request to ColorLevelDialog.closeDialog, so closing the window
 * behaves like Cancel and clears any preview first.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ColorLevelDialogWindowListener extends WindowAdapter {

    private ColorLevelDialog dialog;

    ColorLevelDialogWindowListener(ColorLevelDialog colorLevelDialog) {
        this.dialog = colorLevelDialog;
    }

    @Override // java.awt.event.WindowAdapter, java.awt.event.WindowListener
    public final void windowClosing(WindowEvent windowEvent) {
        this.dialog.closeDialog();
    }
}
