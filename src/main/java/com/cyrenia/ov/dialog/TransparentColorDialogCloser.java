/*
 * Window listener that sends a TransparentColorDialog's title-bar close to cancel, discarding the
 * preview as the Cancel button does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class TransparentColorDialogCloser extends WindowAdapter
{
	private TransparentColorDialog dialog;

	// ----------

	TransparentColorDialogCloser(TransparentColorDialog dialog)
	{
		this.dialog = dialog;
	}
	
	// ----------

	public final void windowClosing(WindowEvent event)
	{
		dialog.cancel();
	}	
}
