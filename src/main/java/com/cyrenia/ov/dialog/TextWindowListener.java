/*
 * Routes the window's close request to TextSettingsDialog.cancel(), so closing from the title bar
 * discards the preview exactly as the Cancel button does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class TextWindowListener extends WindowAdapter
{
  private TextSettingsDialog dialog;

  TextWindowListener(TextSettingsDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void windowClosing(WindowEvent event)
  {
    this.dialog.cancel();
  }
}
