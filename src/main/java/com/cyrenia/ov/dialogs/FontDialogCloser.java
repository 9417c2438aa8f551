/*
 * Window listener that disposes its FontDialog when the close box is used, leaving confirmed false
 * so that closing acts like Cancel.
 */
package com.cyrenia.ov.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * フォントダイアログのクローズ
 */
final class FontDialogCloser extends WindowAdapter
{
    /**
     * 持っているダイアログ
     */
    private FontDialog dialog;
    
    /**
     * 構築
     * @param dlg ダイアログ（FontDialog）
     */
    FontDialogCloser(FontDialog dlg)
    {
        super();
        dialog = dlg;
    }
    
    /**
     * ウィンドウが閉じられる
     * @param e イベント（WindowEvent）
     */
    public final void windowClosing(WindowEvent e)
    {
        dialog.dispose();
    }
}
