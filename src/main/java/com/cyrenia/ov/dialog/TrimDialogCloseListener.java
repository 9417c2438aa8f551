/*
 * Routes the dialog window's close button to TrimDialog.close, so closing acts like Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class TrimDialogCloseListener
    extends WindowAdapter {
  TrimDialogCloseListener(TrimDialog t) {
    dialog = t;
  }

  public final void windowClosing(WindowEvent e) {
    dialog.close();
  }

  private TrimDialog dialog;
}
