/*
 * Handles mouse input for TransparentColorDialog through the dialog's shared drag fields. A
 * left-button press records the point, calls the dialog's updateColor and shows the move cursor.
 * On release, the scroll pane is panned by the whole distance moved.
 */
package com.cyrenia.ov.dialog;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class TransparentColorMouseListener implements MouseListener {
  TransparentColorMouseListener(TransparentColorDialog transparentcolordialog) {
    view = transparentcolordialog;
  }

  public final void mouseClicked(MouseEvent mouseevent) {
    mouseevent.isPopupTrigger();
  }

  /**
   * Only a non-popup left-button press starts a drag. It records the start point, updates the
   * colour and switches to the move cursor.
   */
  public final void mousePressed(MouseEvent mouseevent) {
	  if (!mouseevent.isPopupTrigger())
	      if (mouseevent.getButton() == MouseEvent.BUTTON1) {
	      view.dragging = true;
	      view.lastX = mouseevent.getX();
	      view.lastY = mouseevent.getY();
	      view.updateColor();
	      view.setCursor(new Cursor(Cursor.MOVE_CURSOR));
	      }
  }

  public final void mouseReleased(MouseEvent mouseevent) {
	      if (view.dragging) {
	      // Scrolls opposite to the pointer's movement; for example, pressing at x=50 and
	      // releasing at x=30 adds 20 to the horizontal scroll position.
	      Point point = view.scrollPane.getScrollPosition();
	      view.scrollPane.setScrollPosition(point.x + view.lastX - mouseevent.getX(), point.y + 
	          view.lastY - mouseevent.getY());
	      view.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	      }
	      // The flag is cleared on every release, whether or not a drag was active.
	      view.dragging = false;
  }

  public final void mouseEntered(MouseEvent mouseevent) {
  }

  public final void mouseExited(MouseEvent mouseevent) {
  }

  private TransparentColorDialog view;
}
