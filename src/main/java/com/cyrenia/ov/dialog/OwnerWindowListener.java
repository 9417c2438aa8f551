/*
 * Forwards a close request on the window to the closeDialog method of the GridColorDialog it was
 * created with.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class OwnerWindowListener extends WindowAdapter {
  private GridColorDialog owner;

  OwnerWindowListener(GridColorDialog owner) {
    super();
    this.owner = owner;
  }

  public final void windowClosing(WindowEvent event) {
    this.owner.closeDialog();
  }
}
