/*
 * Routes the window close box of a TargetSelectDialog to its closeDialog, so closing discards any
 * preview just as Cancel does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class TargetSelectWindowListener extends WindowAdapter
{
  private TargetSelectDialog owner;
  
  TargetSelectWindowListener(TargetSelectDialog owner)
  {
    this.owner = owner;
  }
  
  public final void windowClosing(WindowEvent windowEvent)
  {
    owner.closeDialog();
  }
}
