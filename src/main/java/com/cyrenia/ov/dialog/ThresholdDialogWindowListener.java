/*
 * Forwards the threshold dialog's window-closing event to ThresholdDialog2.close(), so the close
 * box discards any preview exactly as Cancel does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 2値化処理用ダイアログ用ウィンドウイベントリスナ (ウィンドウの破棄)
 */
final class ThresholdDialogWindowListener extends WindowAdapter {
    private ThresholdDialog2 dialog;

    ThresholdDialogWindowListener(ThresholdDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        dialog.close();
    }
}
