/*
 * Builds the frame's ViewerPanel on its own thread. It creates the panel, forwards its mouse
 * clicks and wheel turns to the frame, adds it to the center of the content pane, and only then
 * sets panelReady. Because the volatile flag is written last, a thread that sees it true also sees
 * viewPanel assigned, which Illumine relies on before it calls setViewer.
 */
package com.cyrenia.viewer;

import com.cyrenia.ov2.viewer.ViewerPanel;
import com.cyrenia.utility.DebugTrace;

import java.awt.BorderLayout;
import java.awt.Color;

final class PanelInitThread extends Thread {

	PanelInitThread(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
	
	@Override
	public final void run() {

		MainFrame mainFrame = this.mainFrame;
		
		DebugTrace.print("表示パネルの作成を開始します。");
		long marker = DebugTrace.markTime();
		mainFrame.viewPanel = new ViewerPanel();
		mainFrame.viewPanel.addMouseListener(mainFrame);
		mainFrame.viewPanel.setBackground(Color.BLACK);
		mainFrame.addWheelForwarding(mainFrame.viewPanel);
		mainFrame.getContentPane().add(mainFrame.viewPanel, BorderLayout.CENTER);
		DebugTrace.printElapsed(marker);
		DebugTrace.print("表示パネルの作成が完了しました。");

		mainFrame.panelReady = true;
		
	}
	
	private MainFrame mainFrame;

}
