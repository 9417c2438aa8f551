/*
 * Modal dialog that picks an algorithm from a drop-down and a level count from 2 to 256 with a
 * slider, previews the gradation on the parent viewer's canvas, and applies or discards it. The
 * drop-down and slider only update the settings fields. Preview passes the settings to the canvas
 * and remembers them as applied, and OK compares against that memory to either commit the preview
 * or apply the settings afresh, then enables undo. Cancel and the window close box both end in
 * closeDialog.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging3.ViewerFrame;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class GradationDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {

	private ViewerFrame parent;

	private GridBagLayout layout = new GridBagLayout();

	// 設定値
	private int selectedIndex = 0;
	/**
	 * Starts at the slider's minimum, so the slider and the label match before any move.
	 */
	private int levelCount = 2;
	// 適用値
	private int appliedSelectedIndex = -1;
	/**
	 * The applied fields start at -1, a value neither control can produce, so the first Preview
	 * always counts as a change.
	 */
	private int appliedLevelCount = -1;

	private Label levelLabel = new Label("ディザリング");
	private Choice levelChoice = new Choice();
	private Label levelCountLabel = new Label("階調数");
	private Label levelCountValueLabel = new Label(String.valueOf(levelCount) + "色");
	private Scrollbar levelCountBar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("キャンセル");
	private Button previewButton = new Button("プレビュー");

	private void addComponent(final Component targetComponent, final int gridx, final int gridy, final int gridwidth, final int gridheight,
			final int anchor, final int fill, final int insertTop, final int insertBottom) {
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = anchor;
		constraints.fill = fill;
		constraints.gridx = gridx;
		constraints.gridy = gridy;
		constraints.gridwidth = gridwidth;
		constraints.gridheight = 1;
		constraints.insets = new Insets(insertTop, 2, insertBottom, 2);
		layout.setConstraints(targetComponent, constraints);
		add(targetComponent);
	}

	/**
	 * Modal dialog: the closing setVisible(true) does not return until dispose, so every listener
	 * must be registered before it.
	 */
	public GradationDialog(final ViewerFrame parent, final String title) {
		super(parent, title);

		this.parent = parent;

		addWindowListener(new GradationDialogCloseListener(this));

		// ダイアログの位置指定
		final Point parentPoint = parent.getLocation();
		final Dimension parentSize = parent.getSize();
		final int dialogWidth = 260;
		final int dialogHeight = 200;
		setSize(dialogWidth, dialogHeight);
		// For example, a parent at (100, 50) sized 800 by 600 puts the dialog at (370, 250).
		setLocation(parentPoint.x + (parentSize.width - dialogWidth) / 2, parentPoint.y + (parentSize.height - dialogHeight) / 2);

		setResizable(false);
		setModal(true);

		setLayout(layout);

		// The index of the chosen entry, not its text, goes to the canvas, so reordering these
		// entries changes the meaning of each index; index 0 is selected initially.
		levelChoice.add("無し");
		levelChoice.add("Bayer (Manhattan)");
		levelChoice.add("Bayer (Euclidean)");
		levelChoice.add("Floyd Steinberg");
		levelChoice.add("Jarvis Judice Ninke");
		levelCountValueLabel.setSize(30, 10);
		levelCountValueLabel.setAlignment(Label.RIGHT);

		// With a visible amount of 1 the highest reachable value is 257 - 1 = 256, giving 2 to 256
		// levels.
		levelCountBar.setMaximum(257);
		levelCountBar.setMinimum(2);
		levelCountBar.setValue(levelCount);
		levelCountBar.setVisibleAmount(1);
		levelCountBar.setUnitIncrement(1);

		// コンポーネントの追加
		final int left = GridBagConstraints.WEST;
		final int right = GridBagConstraints.EAST;
		final int leftright = GridBagConstraints.EAST;
		final int center = GridBagConstraints.CENTER;
		final int horizontal = GridBagConstraints.HORIZONTAL;
		final int both = GridBagConstraints.BOTH;
		addComponent(levelLabel, 0, 0, 1, 1, left, both, 2, 0);
		addComponent(levelChoice, 0, 1, 6, 1, center, horizontal, 0, 20);
		addComponent(levelCountLabel, 0, 2, 1, 1, left, both, 2, 0);
		addComponent(levelCountBar, 0, 3, 6, 1, center, horizontal, 0, 20);
		addComponent(levelCountValueLabel, 1, 2, 5, 1, right, both, 2, 0);
		addComponent(previewButton, 0, 5, 1, 1, center, both, 2, 2);
		addComponent(cancelButton, 1, 5, 1, 1, center, both, 2, 2);
		addComponent(okButton, 5 - 1, 5, 2, 1, leftright, both, 2, 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		levelChoice.addItemListener(this);
		levelCountBar.addAdjustmentListener(this);

		setVisible(true);
	}

	/**
	 * Used by Cancel and the close listener: it calls the canvas's clearPreview and
	 * clearScaledCache, then refreshes the viewer before disposing.
	 */
	final void closeDialog() {
		// キャンバスの状態を復元
		parent.getCanvas().clearPreview();
		parent.getCanvas().clearScaledCache();
		parent.refreshCanvas();

		dispose();
	}

	@Override
	public final void actionPerformed(final ActionEvent actionEvent) {
		final Object actionSource = actionEvent.getSource();
		if (actionSource == previewButton) {
			final boolean modified = this.selectedIndex != appliedSelectedIndex | this.levelCount != appliedLevelCount;
			if (modified) {
				appliedSelectedIndex = this.selectedIndex;
				appliedLevelCount = this.levelCount;
				parent.getCanvas().previewGradation(this.levelCount, this.selectedIndex);
				parent.refreshCanvas();
			}
		}
		if (actionSource == cancelButton) {
			closeDialog();
		}
		if (actionSource == okButton) {
			final boolean modified = this.selectedIndex != appliedSelectedIndex | this.levelCount != appliedLevelCount;
			// If nothing was previewed, or the settings changed since, the preview is cleared and
			// the current settings are applied; otherwise the existing preview is committed, then
			// cleared.
			if (modified) {
				parent.getCanvas().clearPreview();
				parent.getCanvas().applyGradation(this.levelCount, this.selectedIndex);
			} else {
				parent.getCanvas().applyPreview();
				parent.getCanvas().clearPreview();
			}
			// アンドゥ操作受付状態にする
			parent.updateUndoState();
			dispose();
		}
	}

	@Override
	public final void itemStateChanged(final ItemEvent itemEvent) {
		final Object source = itemEvent.getSource();
		if (source == levelChoice) {
			// Only the setting is stored; the canvas waits for Preview or OK.
			this.selectedIndex = levelChoice.getSelectedIndex();
		}
	}

	@Override
	public final void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
		final Object source = adjustmentEvent.getSource();
		if (source == levelCountBar) {
			// The position is used directly as the level count: position 8 means 8 levels.
			final int value = levelCountBar.getValue();
			levelCount = value;
			levelCountValueLabel.setText(String.valueOf(levelCount) + "色");
		}
	}
}
