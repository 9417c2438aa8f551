/*
 * Window listener that makes closing the resize dialog from its title bar act like its Cancel
 * button, calling cancel so any size preview is dropped.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * <b>画像自由変倍ダイアログに作用するウィンドウリスナー</b>
 */

final class ImageResizeDialogWindowListener extends WindowAdapter {
	private ImageResizeDialog dialog;

	/**
	 * ImageResizeDialogWindowListenerを生成する。
	 */
	ImageResizeDialogWindowListener(ImageResizeDialog imageResizeDialog) {
		super();
		this.dialog = imageResizeDialog;
	}

	/**
	 * ウィンドウのクローズボタンを押下げた場合はダイアログを消去する。
	 */
	public final void windowClosing(WindowEvent event) {
		this.dialog.cancel();
	}
}
