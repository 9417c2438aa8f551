/*
 * Window listener that makes closing the brush dialog from its title bar behave like its Cancel
 * button, by calling the dialog's cancel.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * <b>筆のダイアログに作用するウィンドウリスナー</b>
 */

final class BrushDialogWindowListener extends WindowAdapter {
	private BrushDialog dialog;

	/**
	 * BrushDialogWindowListenerを生成する。
	 */
	BrushDialogWindowListener(BrushDialog brushDialog) {
		super();
		this.dialog = brushDialog;
	}

	/**
	 * ウィンドウのクローズボタンを押下げた場合はダイアログを消去する。
	 */
	public final void windowClosing(WindowEvent event) {
		this.dialog.cancel();
	}
}
