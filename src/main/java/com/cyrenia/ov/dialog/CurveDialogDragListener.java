/*
 * Motion listener that draws a curve stroke while CurveDialogMouseListener reports that a
 * left-button drag is active. Each drag event adds a segment from the previous position to the
 * current one.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class CurveDialogDragListener implements MouseMotionListener
{
	private CurveDialog dialog;

	// ----------

	CurveDialogDragListener(CurveDialog treeDialog)
	{
		dialog = treeDialog;
	}

	// ----------

	public final void mouseDragged(MouseEvent e)
	{
		if (dialog.dragging)
		{
			// Flips y with 255 - y so that screen rows that grow downward become values that grow
			// upward; for example, y = 55 gives 200. It then stores the current point for the next
			// segment.
			dialog.curveView.setPoint(dialog.lastX, 255 - dialog.lastY, e.getX(), 255 - e.getY());
			dialog.lastX = e.getX();
			dialog.lastY = e.getY();
		}
	}

	public final void mouseMoved(MouseEvent e)
	{
	}
}
