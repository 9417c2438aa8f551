/*
 * Forwards the colour dialog's window-closing event to ColorDialog.close(), so the close box
 * discards any preview exactly as Cancel does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 背景色調整ダイアログ用ウィンドウイベントリスナ (ウィンドウの破棄)
 */
final class ColorDialogWindowListener extends WindowAdapter {
    private ColorDialog dialog;

    ColorDialogWindowListener(ColorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        dialog.close();
    }
}
