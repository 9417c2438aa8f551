/*
 * Closes the progress window through ProgressDialog.closeProgress when a close is requested. The
 * showing flag and instance are reset only by hideProgress.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ProgressWindowListener extends WindowAdapter {
  private ProgressDialog dialog;

  ProgressWindowListener(ProgressDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public final void windowClosing(WindowEvent event) {
    ProgressDialog.closeProgress();
  }
}
