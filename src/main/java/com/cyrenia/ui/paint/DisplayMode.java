/*
 * Ribbon display styles; in MENUBAR mode the wheel switches tabs only over the tab bar.
 */
package com.cyrenia.ui.paint;

public enum DisplayMode {
	RIBBON, MENUBAR
}
