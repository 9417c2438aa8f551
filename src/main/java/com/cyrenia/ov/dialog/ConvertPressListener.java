/*
 * Starts and ends drags on the histogram canvas. A left-button press records the start point in
 * ConvertDialog's shared drag state, and the release sends the final segment to dragHandle;
 * ConvertDragListener covers the moves in between.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class ConvertPressListener implements MouseListener {

    ConvertPressListener(ConvertDialog d) {
        dialog = d;
    }

public final void mouseClicked(MouseEvent e){
    }

public final void mousePressed(MouseEvent e){
        // Only the left button starts a drag; other buttons leave the flag unset, so
        // ConvertDragListener ignores their moves.
        if (e.getButton()==MouseEvent.BUTTON1)
                {
                dialog.dragging = true;
                dialog.lastX = e.getX();
                dialog.lastY = e.getY();
                }
    }

public final void mouseReleased(MouseEvent e){
        // Completes the drag up to the release point before clearing the flag.
        if (dialog.dragging)
                {
                dialog.preview.dragHandle(
                        dialog.lastX,
                        dialog.lastY,
                        e.getX(),
                        e.getY()
                        );
                dialog.dragging = false;
                }
    }

public final void mouseEntered(MouseEvent e){
    }

public final void mouseExited(MouseEvent e){
    }

private ConvertDialog dialog;
}
