/*
 * Feeds mouse drags on the histogram canvas to its dragHandle as successive segments, each from
 * the last recorded point to the current one. It uses the drag state that ConvertPressListener
 * sets on ConvertDialog.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class ConvertDragListener implements MouseMotionListener {

    ConvertDragListener(ConvertDialog d) {
        dialog = d;
    }

public final void mouseMoved(MouseEvent e) {
    }

public final void mouseDragged(MouseEvent e) {
        if (dialog.dragging)
                {
                dialog.preview.dragHandle(
                        dialog.lastX,
                        dialog.lastY,
                        e.getX(),
                        e.getY()
                        );
                // Advances the start point so the next event passes only the new movement.
                dialog.lastX = e.getX();
                dialog.lastY = e.getY();
                }
    }

private ConvertDialog dialog;
}
