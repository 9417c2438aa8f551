/*
 * Window listener that routes a CurveDialog's title-bar close to cancel, discarding the preview as
 * Cancel does.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CurveDialogCloser extends WindowAdapter
{
	private CurveDialog dialog;

	// ----------

	CurveDialogCloser(CurveDialog dialog)
	{
		this.dialog = dialog;
	}

	// ----------

	public final void windowClosing(WindowEvent event)
	{
		dialog.cancel();
	}
}
