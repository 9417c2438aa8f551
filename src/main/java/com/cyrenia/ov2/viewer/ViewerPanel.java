package com.cyrenia.ov2.viewer;

/**
 * The panel draws nothing itself while a controller is set; the controller paints the canvas
 * layers into it.
 */
public final class ViewerPanel extends javax.swing.JPanel
{
	private ViewerController controller;
	
	public final void setController(ViewerController ctrl)
	{
		controller = ctrl;
	}
	
	public final void clearController()
	{
		controller = null;
	}
	
	/*
	 * Delegates painting to the controller when one is set.
	 */
	@Override
	public final void paintComponent(java.awt.Graphics g)
	{
		// Without a controller the panel falls back to ordinary JPanel painting.
		if (controller == null) {
			super.paintComponent(g);
			return;
		}
		controller.paint(g);
	}
	
	/**
	 * A layout pass resizes the canvas layers instead of arranging child components; without a
	 * controller it does nothing.
	 */
	@Override
	public final void doLayout()
	{
		if (controller != null) {
			controller.layoutView(false);
		}
	}
	
} // end of class ViewerPanel
