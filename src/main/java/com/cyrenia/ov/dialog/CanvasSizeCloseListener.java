/*
 * Closes the canvas size dialog when its window close box is used, by routing the event to the
 * dialog's closeDialog so the preview is dropped just as with cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * キャンバスリサイズダイアログ閉じるイベントリスナーです。
 *
 */
final class CanvasSizeCloseListener extends WindowAdapter {
    // キャンバスサイズダイアログ
    private CanvasSizeDialog dialog;

    /**
     * コンストラクタ
     *
     */
    CanvasSizeCloseListener(CanvasSizeDialog dialog) {
        // The dialog must be non-null, because windowClosing calls it without a check.
        super();

        // キャンバスサイズダイアログを保持
        this.dialog = dialog;
    } // CanvasSizeCloseListener

    /**
     * キャンバスリサイズダイアログを閉じる。
     *
     */
    @Override
    public final void windowClosing(WindowEvent event) {
        dialog.closeDialog();
    } // windowClosing()
} // class
