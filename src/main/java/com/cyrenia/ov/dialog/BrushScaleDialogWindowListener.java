/*
 * Window listener that makes closing the BrushScaleDialog from its title bar act like its Cancel
 * button, by calling the dialog's cancel, which drops any preview.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * <b>筆等倍のダイアログに作用するウィンドウリスナー</b>
 */

final class BrushScaleDialogWindowListener extends WindowAdapter {
	private BrushScaleDialog dialog;

	/**
	 * BrushScaleDialogWindowListenerを生成する。
	 */
	BrushScaleDialogWindowListener(BrushScaleDialog brushScaleDialog) {
		super();
		this.dialog = brushScaleDialog;
	}

	/**
	 * ウィンドウのクローズボタンを押下げた場合はダイアログを消去する。
	 */
	public final void windowClosing(WindowEvent event) {
		this.dialog.cancel();
	}
}
