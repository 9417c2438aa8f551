/*
 * Joins a toggle button on the ribbon's tab bar with a GroupPanel used as its content card.
 * Clicking the button asks the ribbon to select this tab. attach must run before addToRibbon or a
 * click, because both use ribbon.
 */
package com.cyrenia.ui.paint;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class RibbonTab implements ActionListener {
	private RibbonPanel ribbon;
	private RibbonToggleButton button;
	/**
	 * -1 means no fixed width, so the button keeps its natural preferred size.
	 */
	private int width = -1;
	GroupPanel group;

	public RibbonTab() {
		button = new RibbonToggleButton(this);
		button.addActionListener(this);
		group = new GroupPanel();
	}

	private void updateSize() {
		// Width is applied only once a width is set and the tab is attached; height always follows
		// the tab bar.
		if (width == -1 || ribbon == null || ribbon.tabBar == null)
			return;
		int h = ribbon.tabBar.getHeight();
		button.setPreferredSize(new Dimension(width, h));
	}

	public final void setWidth(int w) {
		this.width = w;
		updateSize();
	}

	public final GroupPanel getGroup() {
		return group;
	}

	protected final void attach(RibbonPanel other, int h) {
		ribbon = other;
		group.setItemSize(h);
	}

	public final void setLabel(String s) {
		button.setText(s);
	}

	public final void setMnemonic(int mne) {
		button.setMnemonic(mne);
	}

	public final void addToRibbon() {
		ribbon.tabBar.add(button);
		updateSize();
	}

	public final boolean isSelected() {
		return button.isSelected();
	}

	public final void setSelected(boolean sel) {
		button.setSelected(sel);
	}

	/**
	 * JToggleButton flips its selection before firing the action, so selectTab sees the new state.
	 */
	public final void actionPerformed(ActionEvent ae) {
		ribbon.selectTab(this);
		return;
	}
}
