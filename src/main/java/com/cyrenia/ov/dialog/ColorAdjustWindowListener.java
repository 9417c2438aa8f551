/*
 * Forwards the dialog's window close request to ColorAdjustDialog.close(), so closing the window
 * discards the preview as Cancel does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// ウィンドウを閉じるときの処理
final class ColorAdjustWindowListener extends WindowAdapter {
    private ColorAdjustDialog owner;
    
    ColorAdjustWindowListener(ColorAdjustDialog owner) {
        super();
        this.owner = owner;
    }
    
    public final void windowClosing(WindowEvent event) {
        this.owner.close();
    }
}
