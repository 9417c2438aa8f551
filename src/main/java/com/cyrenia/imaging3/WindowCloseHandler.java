/*
 * Hands the window-closing event to the frame's closeViewer, leaving all close behaviour to that
 * method.
 */
package com.cyrenia.imaging3;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
    private ViewerFrame frame;

    WindowCloseHandler (ViewerFrame in) {
        frame = in;
    }

    public final void windowClosing(WindowEvent e) {
        frame.closeViewer ();
    }
}
