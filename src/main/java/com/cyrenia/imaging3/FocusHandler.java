/*
 * Refreshes the viewer's paste state each time the watched component gains focus; losing focus
 * does nothing.
 */
package com.cyrenia.imaging3;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusHandler implements FocusListener {
    private ViewerFrame viewer;

    FocusHandler(ViewerFrame viewer) {
        this.viewer = viewer;
    }

    public final void focusGained(FocusEvent e) {
        viewer.updatePasteState();
    }

    public final void focusLost(FocusEvent e) {
    }
}
