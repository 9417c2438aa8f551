/*
 * Mouse listener on the curve view. A left-button press starts a drag and records its origin for
 * CurveDialogDragListener, a release draws the final segment and ends the drag, and other buttons
 * remove the curve point near the click.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class CurveDialogMouseListener implements MouseListener
{
	private CurveDialog dialog;

	// ----------

	CurveDialogMouseListener(CurveDialog treeDialog)
	{
		dialog = treeDialog;
	}

	// ----------

	public final void mouseClicked(MouseEvent e)
	{
	}

	// ----------

	public final void mouseEntered(MouseEvent e)
	{
	}

	// ----------

	public final void mouseExited(MouseEvent e)
	{
	}

	// ----------

	public final void mousePressed(MouseEvent e)
	{
		// Handles platforms that report the popup trigger on press by removing the nearest point,
		// with y flipped as 255 - y.
		if (e.isPopupTrigger())
		{
			dialog.curveView.removePointNear(e.getX(), 255 - e.getY());
		}
		// A left press begins a drag at this point. If the same press is also a popup trigger, a
		// point was already removed above.
		if (e.getButton() == MouseEvent.BUTTON1)
		{
			dialog.dragging = true;
			dialog.lastX = e.getX();
			dialog.lastY = e.getY();
		}
		else if (!e.isPopupTrigger())
		{
			// This removes the point for other buttons that are not popup triggers, so such a
			// press removes a point exactly once.
			dialog.curveView.removePointNear(e.getX(), 255 - e.getY());
		}
	}

	// ----------

	public final void mouseReleased(MouseEvent e)
	{
		// Draws the last segment up to the release point and clears dragging, so later motion
		// events stop editing the curve.
		if (dialog.dragging)
		{
			dialog.curveView.setPoint(dialog.lastX, 255 - dialog.lastY, e.getX(), 255 - e.getY());
			dialog.dragging = false;
		}
	}
}
