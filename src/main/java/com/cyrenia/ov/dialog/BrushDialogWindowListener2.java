/*
 * Forwards the brush dialog's window-closing event to BrushDialog2.close(), so the close box
 * discards any preview exactly as Cancel does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ブラシ設定ダイアログ用ウィンドウイベントリスナ (ウィンドウの破棄)
 */
final class BrushDialogWindowListener2 extends WindowAdapter {
    private BrushDialog2 dialog;

    BrushDialogWindowListener2(BrushDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        dialog.close();
    }
}
