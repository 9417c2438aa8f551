/*
 * Toggle button that opens its popup menu directly below itself when clicked. Its selected state
 * follows the popup: selected while the popup shows, and cleared when it hides or is cancelled.
 * Callers fill the menu through getMenu.
 */
package com.cyrenia.ui.paint;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class RibbonMenuButton extends RibbonToggle implements
		ActionListener, PopupMenuListener {
	private JPopupMenu popupMenu;

	public RibbonMenuButton() {
		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(this);
		addActionListener(this);
	}

	public final JPopupMenu getMenu() {
		return popupMenu;
	}

	public final void actionPerformed(ActionEvent ae) {
		// The y offset of the component's own height places the popup's top edge at the button's
		// bottom left corner.
		popupMenu.show(this, 0, this.getHeight());
	}

	public final void popupMenuCanceled(PopupMenuEvent pme) {
		setSelected(false);
	}

	public final void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
		setSelected(false);
	}

	public final void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
		setSelected(true);
	}

}
