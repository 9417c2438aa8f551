/*
 * Passes mouse wheel events to MainFrame.handleWheel only when the mouse is not over the view, the
 * complement of CtrlWheelListener's test.
 */
package com.cyrenia.viewer;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class PlainWheelListener implements MouseWheelListener {

    private MainFrame viewer;

    PlainWheelListener(MainFrame viewer) {
        this.viewer = viewer;
    }

    public final void mouseWheelMoved(MouseWheelEvent e) {
        if (!viewer.isMouseOverView()) {
            viewer.handleWheel(e);
        }
    }
}
