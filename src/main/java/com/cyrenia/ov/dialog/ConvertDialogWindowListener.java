/*
 * Forwards the conversion dialog's window-closing event to ConvertDialog2.close(), so the close
 * box discards any preview exactly as Cancel does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 濃度変換用ダイアログ用ウィンドウイベントリスナ (ウィンドウの破棄)
 */
final class ConvertDialogWindowListener extends WindowAdapter {
    private ConvertDialog2 dialog;

    ConvertDialogWindowListener(ConvertDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        dialog.close();
    }
}
