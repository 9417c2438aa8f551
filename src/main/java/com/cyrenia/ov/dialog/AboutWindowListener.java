/*
 * Disposes the about dialog it was given when that dialog's window is asked to close, so closing
 * the window acts like the OK button.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class AboutWindowListener extends WindowAdapter {
  private AboutDialog dialog;

  AboutWindowListener(AboutDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public final void windowClosing(WindowEvent event) {
    this.dialog.dispose();
  }
}
