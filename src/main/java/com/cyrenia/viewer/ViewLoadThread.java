/*
 * Applies the saved cache setting (isUseMipMap) to the viewer on a separate thread.
 * MainFrame.setViewer starts it as its final step.
 */
package com.cyrenia.viewer;

import com.cyrenia.ov2.viewer.ViewerController;

final class ViewLoadThread extends Thread {
	
	ViewLoadThread(MainFrame mainFrame, ViewerController viewer) {
		this.mainFrame = mainFrame;
		this.viewer = viewer;
	}
	
	@Override
	public final void run() {

		/* キャッシングの状態をセットする。 */
		viewer.setCacheEnabled(
				mainFrame.settings.isUseMipMap());
	
	}
	
	private MainFrame mainFrame;
	private final ViewerController viewer;

}
