/*
 * Ribbon with a strip of tab buttons (TabBar) above a CardLayout content panel. The content panel
 * shows the GroupPanel of the chosen tab, and a SpringLayout pins the strip to the top and
 * stretches the content below it. Selecting a tab through a RibbonTab button or the wheel
 * (WheelForwarder) sets exclusive, and getHeight uses exclusive to decide whether the content row
 * takes space. install places the ribbon above a picture region in a frame, and relayout pushes
 * each change to that wrapper and frame.
 */
package com.cyrenia.ui.paint;

import com.cyrenia.util.SortMathUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public final class RibbonPanel extends JPanel {
	// Scale of the ribbon
	private double scale = 1;

	// Unscaled height of the tab content area
	private int rowHeight = 48;

	/**
	 * exclusive is true while the last selected tab's button is down; wheelEnabled lets
	 * WheelForwarder switch tabs.
	 */
	boolean exclusive = false, wheelEnabled = true;
	/**
	 * Whether the ribbon is expanded or not (visible)
	 */
	private boolean expanded = false;
	/**
	 * Only one listener is kept; it receives the wheel events that WheelForwarder does not use for
	 * switching tabs.
	 */
	private MouseWheelListener wheelListener = null;

	TabBar tabBar;
	/**
	 * Array position doubles as the CardLayout card name, so the order must match between
	 * rebuildTabs and selectTab.
	 */
	RibbonTab[] tabs;
	private RibbonTab activeTab;

	// The display style of this ribbon
	DisplayMode displayMode = DisplayMode.RIBBON;

	private JPanel contentPanel;
	private CardLayout cardLayout;

	// Alignment of tabs: LEFT, RIGHT, CENTER
	private int alignment = FlowLayout.LEFT;
	private JFrame frame;

	public RibbonPanel() {
		this(48);
	}

	public RibbonPanel(int iHeight) {
		rowHeight = iHeight;
		tabs = new RibbonTab[0];
		SpringLayout sl = new SpringLayout();
		setLayout(sl);

		tabBar = new TabBar();
		sl.putConstraint(SpringLayout.NORTH, tabBar, 0, SpringLayout.NORTH,
				this);
		// TabBar.getHeight returns a fixed button height, so the strip is a constant-height band
		// at the top.
		sl.putConstraint(SpringLayout.SOUTH, tabBar, tabBar.getHeight(),
				SpringLayout.NORTH, this);
		sl.putConstraint(SpringLayout.WEST, tabBar, 0, SpringLayout.WEST, this);
		sl.putConstraint(SpringLayout.EAST, tabBar, 0, SpringLayout.EAST, this);

		contentPanel = new JPanel();
		contentPanel.setBackground(Color.WHITE);
		sl.putConstraint(SpringLayout.NORTH, contentPanel, 0,
				SpringLayout.SOUTH, tabBar);
		sl.putConstraint(SpringLayout.SOUTH, contentPanel, 0,
				SpringLayout.SOUTH, this);
		sl.putConstraint(SpringLayout.WEST, contentPanel, 0, SpringLayout.WEST,
				this);
		sl.putConstraint(SpringLayout.EAST, contentPanel, 0, SpringLayout.EAST,
				this);

		cardLayout = new CardLayout();
		contentPanel.setLayout(cardLayout);

		add(tabBar);
		add(contentPanel);
		// super is needed here because this class's addMouseWheelListener only stores the listener
		// and never registers it.
		super.addMouseWheelListener(new WheelForwarder(this));
	}

	/**
	 * Replaces any earlier listener instead of adding to a list.
	 */
	public synchronized final void addMouseWheelListener(MouseWheelListener mwl) {
		wheelListener = mwl;
	}

	synchronized void dispatchWheel(MouseWheelEvent mwe) {
		if (wheelListener != null) {
			wheelListener.mouseWheelMoved(mwe);
		}
	}

	public final void removeNotify() {
		super.removeNotify();
	}

	/**
	 * Reports 0 while collapsed, and only the strip height when no tab is exclusive. With
	 * rowHeight 48 and scale 1.3, the content adds roundToInt(62.4) = 62 pixels.
	 */
	public final int getHeight() {
		if (expanded) {
			return tabBar.getHeight()
					+ (exclusive ? SortMathUtil
							.roundToInt((rowHeight * scale)) : 0);
		}
		return 0;
	}

	public final Dimension getPreferredSize() {
		return new Dimension(Math.max(1, getWidth()), getHeight());
	}

	/**
	 * The argument is stored unchanged as wheelEnabled, so passing true lets the wheel switch
	 * tabs.
	 */
	public final void disableWheelScroll(boolean enable) {
		wheelEnabled = enable;
	}

	/**
	 * The rebuild removes every card, so the active tab is shown again afterwards. Each group also
	 * gets the new alignment as its glue mode.
	 */
	public final void setAlignment(int mode) {
		if (alignment != mode) {
			alignment = mode;
			rebuildTabs();
			for (int ptr = 0; ptr < tabs.length; ptr++) {
				tabs[ptr].getGroup().setGlueMode(mode);
			}
			this.selectTab(activeTab);
		}
	}

	public final int getAlignment() {
		return alignment;
	}

	private void rebuildTabs() {
		contentPanel.removeAll();
		tabBar.removeAll();
		tabBar.setLayout(new FlowLayout(alignment, 0, 0));
		for (int ptr = 0; ptr < tabs.length; ptr++) {
			// attach must come before addToRibbon, which adds the button to ribbon.tabBar.
			tabs[ptr].attach(this, rowHeight);
			tabs[ptr].addToRibbon();
			contentPanel.add(tabs[ptr].group, String.valueOf(ptr));
		}
		tabBar.validate();
	}

	public final RibbonTab addTab(RibbonTab otherTab) {
		// The new group takes the current alignment so it matches the groups added before it.
		otherTab.getGroup().setGlueMode(alignment);
		RibbonTab[] tempRibbon = new RibbonTab[tabs.length + 1];
		System.arraycopy(tabs, 0, tempRibbon, 0, tabs.length);
		tabs = tempRibbon;
		tabs[tabs.length - 1] = otherTab;

		rebuildTabs();
		return otherTab;
	}

	public final double getScale() {
		return scale;
	}

	/** Sets the scale of the ribbon (and all its components) */
	public final void setScale(double newScale) {
		// Skips the walk over every tab's components when the scale is unchanged.
		if (newScale == scale)
			return;
		scale = newScale;

		// Iterate through tabs, subscale them
		for (int ptr = 0; ptr < tabs.length; ptr++) {
			GroupPanel curGroup = tabs[ptr].getGroup();
			int comps = curGroup.getComponentCount();
			for (int i = 0; i < comps; i++) {
				Component comp = curGroup.getComponent(i);
				// Only RibbonButton and RibbonToggle items are rescaled, and RibbonMenuButton
				// counts as a RibbonToggle; other components keep their size.
				if (comp instanceof RibbonButton) {
					((RibbonButton) comp).setScale(newScale);
				}
				if (comp instanceof RibbonToggle) {
					((RibbonToggle) comp).setScale(newScale);
				}
			}
			curGroup.validate();
		}

		tabBar.validate();
		relayout();
	}

	public final void selectTab(RibbonTab uiTab) {
		if (uiTab == null)
			return;
		activeTab = uiTab;
		// The tab button has already toggled when this runs, so a second click on the same tab
		// clears exclusive. That collapses the content row to zero height.
		exclusive = uiTab.isSelected();
		int index = 0;
		for (int ptr = 0; ptr < tabs.length; ptr++) {
			if (tabs[ptr] == uiTab) {
				// A tab missing from tabs falls back to index 0, which shows the first card.
				index = ptr;
				break;
			}
		}
		if (exclusive) {
			for (int ptr = 0; ptr < tabs.length; ptr++) {
				if (ptr != index) {
					tabs[ptr].setSelected(false);
				}
			}
		}
		// The card changes even when not exclusive, but getHeight then leaves it no room.
		cardLayout.show(contentPanel, String.valueOf(index));
		tabBar.painter.setBottomLine(exclusive);
		relayout();
	}

	/** Shows or hides the ribbon */
	public final void setExpanded(boolean on) {
		// Only an actual change triggers a relayout.
		if (expanded == on)
			return;
		expanded = on;
		relayout();
	}

	public final boolean isExpanded() {
		return expanded;
	}

	/**
	 * Package-visible so ResizeRelayout can revalidate it; it stays null until install.
	 */
	JPanel wrapper;

	/**
	 * Replaces everything in the frame's content pane. Row 0 holds the ribbon at full width with
	 * no vertical weight, so it keeps its reported height. Row 1 holds pictureRegion and fills all
	 * remaining space.
	 */
	public final void install(JFrame mainFrame, Component pictureRegion) {
		frame = mainFrame;
		wrapper = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		wrapper.setLayout(layout);
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = cons.gridy = 0;
		cons.weightx = 1;
		cons.weighty = 0;
		cons.anchor = GridBagConstraints.NORTH;

		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(this, cons);
		wrapper.add(this);

		cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 1;
		cons.weightx = 1;
		cons.weighty = 1;
		cons.anchor = GridBagConstraints.SOUTH;
		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.gridheight = GridBagConstraints.REMAINDER;
		cons.fill = GridBagConstraints.BOTH;
		frame.getContentPane().removeAll();
		layout.setConstraints(pictureRegion, cons);
		wrapper.add(pictureRegion);
		frame.getContentPane().add(wrapper, BorderLayout.CENTER);

		relayout();

		ResizeRelayout r = new ResizeRelayout(this);
		frame.addComponentListener(r);
	}

	/**
	 * Before install both targets are null, so changes are only stored until install lays
	 * everything out.
	 */
	private void relayout() {
		if (wrapper != null) {
			wrapper.doLayout();
		}
		if (frame != null)
			frame.validate();
	}
}
