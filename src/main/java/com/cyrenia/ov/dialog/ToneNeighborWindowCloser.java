/*
 * Forwards the window's close request to closeDialog, so the title-bar close acts exactly like
 * Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * window adapter
 */
final class ToneNeighborWindowCloser extends WindowAdapter {
    private ToneNeighborDialog owner;

    /**
     * construct for ToneNeighborWindowCloser
     */
    ToneNeighborWindowCloser(ToneNeighborDialog frame) {
        super();
        owner = frame;
    }

    /**
     * close dialog
     */
    @Override
    public final void windowClosing(WindowEvent we) {
        // Drops any preview, then disposes.
        owner.closeDialog();
    }
}
