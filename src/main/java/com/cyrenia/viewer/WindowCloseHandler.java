/*
 * Sends each window-closing event to MainFrame.close, the same call the Escape key makes.
 */
package com.cyrenia.viewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {

    private MainFrame viewer;

    WindowCloseHandler(MainFrame viewer) {
        this.viewer = viewer;
    }

    public final void windowClosing(WindowEvent e) {
        viewer.close();
    }
}
