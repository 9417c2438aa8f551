package com.cyrenia.ov.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
* This class closes a modal dialog upon its "close" event.
* Java API events are described under the package java.awt.event.<br>
*
* @see ConfirmDialog
*/

final class ConfirmDialogCloser extends WindowAdapter {

  private ConfirmDialog dialog = null;

  /**
  * Creates a new listener for dialog window close events.
  */
  ConfirmDialogCloser ( ConfirmDialog dialog ) {
    super();
    this.dialog = dialog;
  }

  /**
  * Actual window event destroys the dialog
  */
  public final void windowClosing( WindowEvent e) {
    // This disposes without touching confirmed, so closing the window counts as no.
    dialog.dispose();
  }

}
