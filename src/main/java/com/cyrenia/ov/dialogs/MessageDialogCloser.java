package com.cyrenia.ov.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
* This class closes a modal dialog upon its "close" event.
* Java API events are described under the package java.awt.event.<br>
*
* @see MessageDialog
*/

final class MessageDialogCloser extends WindowAdapter {

  private MessageDialog dialog = null;

  /**
  * Creates a new listener for dialog window close events.
  */
  MessageDialogCloser ( MessageDialog dialog ) {
    super();
    this.dialog = dialog;
  }

  /**
  * Actual window event destroys the dialog
  */
  public final void windowClosing( WindowEvent e) {
    // Closing the window disposes the dialog, which ends the blocked call in the MessageDialog
    // constructor.
    dialog.dispose();
  }

}
