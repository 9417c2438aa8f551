/*
 * Turns wheel motion over the ribbon into a tab change while a tab is exclusive. Otherwise the
 * event goes to the ribbon's single listener.
 */
package com.cyrenia.ui.paint;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/** Switches the selected ribbon tab in response to the mouse wheel */
final class WheelForwarder implements MouseWheelListener {
	private RibbonPanel pHost;

	WheelForwarder(RibbonPanel source) {
		pHost = source;
	}

	public final void mouseWheelMoved(MouseWheelEvent mwe) {
		// && binds tighter than ||, so the MENUBAR test only passes events on when the mouse is
		// also outside the tab bar.
		if (!pHost.exclusive || !pHost.wheelEnabled
				|| (pHost.displayMode == DisplayMode.MENUBAR)
				&& pHost.tabBar.getMousePosition() == null) {
			pHost.dispatchWheel(mwe);
			return;
		}

		int tgt = mwe.getWheelRotation();
		if (pHost.exclusive) {
			int cRibbon = 0;
			for (int i = 0; i < pHost.tabs.length; i++) {
				if (pHost.tabs[i].isSelected()) {
					cRibbon = i;
					break;
				}
			}

			// The target is clamped to the ends: with 4 tabs, tab 2 selected and a rotation of -3,
			// the index becomes -1 and then 0.
			cRibbon += tgt;
			if (cRibbon < 0)
				cRibbon = 0;
			else if (cRibbon >= pHost.tabs.length) {
				cRibbon = pHost.tabs.length - 1;
			}

			// Select the target tab unless it is already selected
			if (!pHost.tabs[cRibbon].isSelected()) {
				// The button is selected first because selectTab reads isSelected to set
				// exclusive.
				pHost.tabs[cRibbon].setSelected(true);
				pHost.selectTab(pHost.tabs[cRibbon]);
			}
		}
	}
}
