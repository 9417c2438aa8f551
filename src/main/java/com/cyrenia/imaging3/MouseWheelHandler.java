/*
 * Maps each wheel event to one zoom or navigation command on the viewer, but only while a file
 * path is set. With the Ctrl flag that KeyHandler keeps in modified, rolling up zooms in and
 * rolling down zooms out. Without it, up goes to the previous image and down to the next.
 */
package com.cyrenia.imaging3;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class MouseWheelHandler implements MouseWheelListener {
    private ViewerFrame viewer;

    MouseWheelHandler(ViewerFrame viewer) {
        this.viewer = viewer;
    }

    public final void mouseWheelMoved(MouseWheelEvent e) {
        int rotation = e.getWheelRotation();
        // Only the sign counts, so a three-notch roll still sends one command; a zero rotation
        // counts as up.
        final int increment = (rotation > 0) ? 1 : -1;
        if (!viewer.canvas.getFilePath().equals("")) {
            if (viewer.modified) {
                switch (increment) {
                    case -1:
                        viewer.handleCommand("拡大");
                        break;
                    case 1:
                    default:
                        viewer.handleCommand("縮小");
                }
            } else {
                switch (increment) {
                    case -1:
                        viewer.handleCommand("前のイメージ");
                        break;
                    case 1:
                    default:
                        viewer.handleCommand("次のイメージ");
                }
            }
        }
    }
}
