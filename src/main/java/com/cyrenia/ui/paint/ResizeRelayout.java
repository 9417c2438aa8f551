/*
 * Frame listener that redoes the ribbon wrapper's layout on each resize; the other component
 * events are ignored.
 */
package com.cyrenia.ui.paint;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ResizeRelayout implements ComponentListener {
	private RibbonPanel pHost;

	public final void componentHidden(ComponentEvent ce) {
	}

	public final void componentMoved(ComponentEvent ce) {
	}

	ResizeRelayout(RibbonPanel host) {
		pHost = host;
	}

	public final void componentResized(ComponentEvent ce) {
		// wrapper is set by RibbonPanel.install before this listener is registered, so it is not
		// null here.
		pHost.wrapper.revalidate();
	}

	public final void componentShown(ComponentEvent ce) {

	}
}
