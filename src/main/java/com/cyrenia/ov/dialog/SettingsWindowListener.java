/*
 * Treats closing the settings dialog's window as Cancel, so any preview is dropped before the
 * dialog is disposed.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SettingsWindowListener extends WindowAdapter {
  private SettingsDialog dialog;

  SettingsWindowListener(SettingsDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public final void windowClosing(WindowEvent event) {
    this.dialog.cancel();
  }
}
