package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the dialog when its window is closed
 */
final class OutlineColorWindowCloser extends WindowAdapter {
    private OutlineColorDialog owner;

    /**
     * construct for OutlineColorWindowCloser
     */
    OutlineColorWindowCloser(OutlineColorDialog frame) {
        super();
        owner = frame;
    }

    /**
     * close dialog
     */
    @Override
    public final void windowClosing(WindowEvent we) {
        // The close box takes the same path as Cancel, so any preview is discarded.
        owner.closeDialog();
    }
}
