/*
 * Routes the window close box of a PaddingDialog to its closeDialog, so closing the window
 * discards any preview just as Cancel does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PaddingWindowListener extends WindowAdapter
{
  private PaddingDialog owner;

  PaddingWindowListener(PaddingDialog owner)
  {
    this.owner = owner;
  }

  public final void windowClosing(WindowEvent windowEvent)
  {
    owner.closeDialog();
  }
}
