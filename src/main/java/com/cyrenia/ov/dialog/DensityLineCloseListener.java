/*
 * Closes the density line color dialog when its window close box is used, by forwarding to the
 * dialog's closeDialog so any preview is dropped as it is with cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** 等濃度線カラーダイアログの閉じるイベントリスナーです。
 *
 */
final class DensityLineCloseListener extends WindowAdapter  {
    // 等濃度線カラーダイアログ
    private DensityLineColorDialog dialog;

    /**
     * コンストラクタ
     *
     */
    DensityLineCloseListener(DensityLineColorDialog dialog) {
        // The dialog must be non-null, because windowClosing calls it without a check.
        super();

        // 等濃度線カラーダイアログを保持
        this.dialog = dialog;
    } // DensityLineCloseListener()

    /**
     * 等濃度線カラーダイアログを閉じる。
     *
     */
    @Override
    public final void windowClosing(WindowEvent event) {
        // 等濃度線カラーダイアログを閉じる
        dialog.closeDialog();    
    } // WindowClosing()
} // class
