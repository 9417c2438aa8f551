/*
 * Shows the viewer's popup menu in mode 0, and scrolls the image when it is dragged with the left
 * button. The popup check runs on click, press and release, because platforms differ on which
 * event is the popup trigger. A press records the start point in viewX/viewY and sets busy. The
 * release then scrolls by the distance moved and clears busy.
 */
package com.cyrenia.imaging3;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class MouseHandler implements MouseListener {
    private ViewerFrame viewer;

    MouseHandler(ViewerFrame viewer) {
        this.viewer = viewer;
    }

    public final void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger() && viewer.settings.mode == 0) {
            viewer.popupMenu.show(viewer.canvas, mouseEvent.getX(),
                                          mouseEvent.getY());
        }
    }

    public final void mouseEntered(MouseEvent mouseEvent) {
    }

    public final void mouseExited(MouseEvent mouseEvent) {
    }

    public final void mousePressed(MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) {
            if (viewer.settings.mode == 0) viewer.popupMenu.show(viewer.canvas,
                    mouseEvent.getX(), mouseEvent.getY());
        } else if ((mouseEvent.getButton() == MouseEvent.BUTTON1)
                   & !viewer.fitWindowItem.getState() & !viewer.canvas.getFilePath().equals("")) {
            // A drag starts only when the window-fit item is off and a file path is set. A
            // popup-trigger press never starts one.
            viewer
                    .setCursor(new Cursor(Cursor.MOVE_CURSOR));
            viewer.busy = true;
            viewer.viewX = mouseEvent.getX();
            viewer.viewY = mouseEvent.getY();
        }
    }

    public final void mouseReleased(MouseEvent mouseEvent) {
        if (viewer.busy & !viewer.fitWindowItem.getState()) {
            viewer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            Point pos = viewer
                    .scrollPane.getScrollPosition();
            // Scrolls opposite to the drag: pressed at (100,50) and released at (60,80) from
            // scroll position (200,200), the result is (240,170).
            viewer.scrollPane.setScrollPosition(pos.x
                    + viewer.viewX - mouseEvent.getX(), pos.y
                    + viewer.viewY - mouseEvent.getY());
            viewer.viewX = mouseEvent.getX();
            viewer.viewY = mouseEvent.getY();
        }
        viewer.busy = false;
        if (mouseEvent.isPopupTrigger() && viewer.settings.mode == 0) {
            viewer.popupMenu.show(viewer.canvas, mouseEvent.getX(),
                                          mouseEvent.getY());
        }
    }
}
