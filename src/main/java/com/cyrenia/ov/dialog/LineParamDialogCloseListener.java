/*
 * Sends the dialog window's close button to LineParamDialog.close, so closing the window behaves
 * like Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class LineParamDialogCloseListener
    extends WindowAdapter {
  LineParamDialogCloseListener(LineParamDialog l) {
    dialog = l;
  }

  public final void windowClosing(WindowEvent e) {
    dialog.close();
  }

  private LineParamDialog dialog;
}
