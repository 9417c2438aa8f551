/*
 * Window listener that AboutDialog installs alongside DO_NOTHING_ON_CLOSE, so the title-bar close
 * button disposes the dialog instead of leaving it open.
 */
package com.cyrenia.viewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * バージョン情報を閉じる
 */
final class WindowCloseAdapter extends WindowAdapter 
{
	/** 対象のダイアログ */
	private AboutDialog dialog;
	
	/** コンストラクタ */
	WindowCloseAdapter(AboutDialog dialog) {
		this.dialog = dialog;
	}
	
	/** ウィンドウを閉じる */
	@Override
	public final void windowClosing(WindowEvent event) {
		dialog.dispose();
	}
	
}
