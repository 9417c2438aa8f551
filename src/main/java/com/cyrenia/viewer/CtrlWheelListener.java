/*
 * Passes mouse wheel events to MainFrame.handleWheel only while the mouse is over the view;
 * PlainWheelListener handles the opposite case.
 */
package com.cyrenia.viewer;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class CtrlWheelListener implements MouseWheelListener {

    private MainFrame viewer;

    CtrlWheelListener(MainFrame viewer) {
        this.viewer = viewer;
    }

    public final void mouseWheelMoved(MouseWheelEvent e) {
        if (viewer.isMouseOverView()) {
            viewer.handleWheel(e);
        }
    }
}
