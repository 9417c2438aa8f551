/*
 * Swing action, bound to the Escape key by AboutDialog, that closes the dialog by disposing the
 * instance given at construction.
 */
package com.cyrenia.viewer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * バージョン情報を閉じる
 */
final class CloseAction extends AbstractAction 
{
	/** 対象のダイアログ */
	private AboutDialog dialog;
	
	/** コンストラクタ */
	CloseAction(AboutDialog dialog) {
		this.dialog = dialog;
	}
	
	/** ウィンドウを閉じる */
	@Override
	public final void actionPerformed(ActionEvent event) {
		dialog.dispose();
	}
}
