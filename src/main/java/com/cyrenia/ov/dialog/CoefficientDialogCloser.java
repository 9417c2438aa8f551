/*
 * Window listener that routes the title-bar close of a CoefficientDialog to its cancel method, so
 * the preview is discarded as with Cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CoefficientDialogCloser extends WindowAdapter
{
	private CoefficientDialog dialog;
	
	// ----------

	CoefficientDialogCloser(CoefficientDialog dialog)
	{
		this.dialog = dialog;
	}
	
	// ----------

	public final void windowClosing(WindowEvent event)
	{
		dialog.cancel();
	}	
}
