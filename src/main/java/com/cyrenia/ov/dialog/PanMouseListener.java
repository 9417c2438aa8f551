/*
 * Mouse listener that lets the user drag a ColorAdjustDialog's preview pane to scroll it, sharing
 * the drag state through the dialog's modified, pickX and pickY fields. A left-button press
 * records the press point, calls refreshColor and shows a move cursor. The matching release
 * scrolls the pane by the drag distance, restores the cursor and clears the flag.
 */
package com.cyrenia.ov.dialog;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * <b>パン マウス リスナー</b>
 */
final class PanMouseListener implements MouseListener {
	private ColorAdjustDialog view;

	PanMouseListener(ColorAdjustDialog view) {
		super();
		this.view = view;
	}

	// マウスボタンが離され、すぐにクリックされた場合
	public final void mouseClicked(MouseEvent event) {
		if (event.isPopupTrigger()) {
			// まだ何も起きない。
		}
	}

	// マウスポインターが（リスナーが取り付けられている）コンポーネントに入った場合
	public final void mouseEntered(MouseEvent event) {
	}

	// マウスポインターが（リスナーが取り付けられている）コンポーネントから出た場合
	public final void mouseExited(MouseEvent event) {
	}

	// マウスボタンが押された場合
	public final void mousePressed(MouseEvent event) {
		if (!event.isPopupTrigger() && event.getButton() == MouseEvent.BUTTON1) {
			this.view.modified = true;
			this.view.pickX = event.getX();
			this.view.pickY = event.getY();
			this.view.refreshColor();
			this.view.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		}
	}

	// マウスボタンが離された場合
	public final void mouseReleased(MouseEvent event) {
		if (this.view.modified) {
			Point point = this.view.previewPane.getScrollPosition();
			// Scrolls opposite to the drag, e.g. scroll position (100, 50), press (200, 200) and
			// release (230, 180) give (70, 70).
			int newX = point.x + this.view.pickX - event.getX();
			int newY = point.y + this.view.pickY - event.getY();
			this.view.previewPane.setScrollPosition(newX, newY);
			this.view.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		this.view.modified = false;
	}
}
