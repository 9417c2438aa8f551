/*
 * Routes the dialog window's close button to ConvertDialog.close, so closing the window behaves
 * like Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ConvertDialogCloseListener extends WindowAdapter {
  ConvertDialogCloseListener(ConvertDialog d) {
    dialog = d;
  }

  public final void windowClosing(WindowEvent e) {
    dialog.close();
  }
  private ConvertDialog dialog;
}
