/*
 * Forwards the sharpen dialog's window close request to SharpenDialog2.close(), so the preview is
 * discarded just as with Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// ウィンドウを閉じるときの処理
final class SharpenDialogWindowListener extends WindowAdapter {
    private SharpenDialog2 owner;
    
    SharpenDialogWindowListener(SharpenDialog2 owner) {
        super();
        this.owner = owner;
    }
    
    public final void windowClosing(WindowEvent event) {
        this.owner.close();
    }
}
