/*
 * Modal dialog that picks a dithering algorithm from a drop-down and a color count from 2 to 256
 * with a slider, previews them on the parent viewer's canvas, and applies or discards them. The
 * controls only update the settings. Preview sends the settings to the canvas and records them as
 * applied, and OK uses that record to either commit the preview or apply the settings afresh
 * before enabling undo. Cancel and the window close box both end in closeDialog.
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

public final class DitherDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {

	private ViewerFrame parent;

	private GridBagLayout layout = new GridBagLayout();

	// 設定値
	private int selectedIndex = 0;
	/**
	 * Starts at the slider's minimum, so the slider and the label agree from the start.
	 */
	private int colorCount = 2;
	// 適用値
	private int appliedSelectedIndex = -1;
	/**
	 * Both applied fields start at -1, which neither the choice index nor the slider can produce,
	 * so the first Preview always counts as a change.
	 */
	private int appliedColorCount = -1;

	private Label algorithmLabel = new Label("ディザリング");
	private Choice algorithmChoice = new Choice();
	private Label colorCountLabel = new Label("色数");
	private Label colorCountValueLabel = new Label(String.valueOf(colorCount) + "色");
	private Scrollbar colorCountBar = new Scrollbar(Scrollbar.HORIZONTAL);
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
	 * The dialog is modal, so the closing setVisible(true) blocks until dispose; all setup must
	 * come before it.
	 */
	public DitherDialog(final ViewerFrame parent, final String title) {
		super(parent, title);

		this.parent = parent;

		addWindowListener(new DitherDialogCloseListener(this));

		// ダイアログの位置指定
		final Point parentPoint = parent.getLocation();
		final Dimension parentSize = parent.getSize();
		final int dialogWidth = 260;
		final int dialogHeight = 200;
		setSize(dialogWidth, dialogHeight);
		// A parent at (100, 50) sized 800 by 600 places the dialog at (370, 250).
		setLocation(parentPoint.x + (parentSize.width - dialogWidth) / 2, parentPoint.y + (parentSize.height - dialogHeight) / 2);

		setResizable(false);
		setModal(true);

		setLayout(layout);

		// The canvas receives the selected index, not the text, so the order of these entries
		// decides which index means which algorithm; the first entry, index 0, starts selected.
		algorithmChoice.add("無し");
		algorithmChoice.add("Bayer (Manhattan)");
		algorithmChoice.add("Bayer (Euclidean)");
		algorithmChoice.add("Floyd Steinberg");
		algorithmChoice.add("Jarvis Judice Ninke");
		colorCountValueLabel.setSize(30, 10);
		colorCountValueLabel.setAlignment(Label.RIGHT);

		// With a visible amount of 1 the top reachable value is 257 - 1 = 256, so counts run from
		// 2 to 256.
		colorCountBar.setMaximum(257);
		colorCountBar.setMinimum(2);
		colorCountBar.setValue(colorCount);
		colorCountBar.setVisibleAmount(1);
		colorCountBar.setUnitIncrement(1);

		// コンポーネントの追加
		final int left = GridBagConstraints.WEST;
		final int right = GridBagConstraints.EAST;
		final int leftright = GridBagConstraints.EAST;
		final int center = GridBagConstraints.CENTER;
		final int horizontal = GridBagConstraints.HORIZONTAL;
		final int both = GridBagConstraints.BOTH;
		addComponent(algorithmLabel, 0, 0, 1, 1, left, both, 2, 0);
		addComponent(algorithmChoice, 0, 1, 6, 1, center, horizontal, 0, 20);
		addComponent(colorCountLabel, 0, 2, 1, 1, left, both, 2, 0);
		addComponent(colorCountBar, 0, 3, 6, 1, center, horizontal, 0, 20);
		addComponent(colorCountValueLabel, 1, 2, 5, 1, right, both, 2, 0);
		addComponent(previewButton, 0, 5, 1, 1, center, both, 2, 2);
		addComponent(cancelButton, 1, 5, 1, 1, center, both, 2, 2);
		addComponent(okButton, 5 - 1, 5, 2, 1, leftright, both, 2, 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		algorithmChoice.addItemListener(this);
		colorCountBar.addAdjustmentListener(this);

		setVisible(true);
	}

	/**
	 * Discard path for Cancel and the close listener: it calls the canvas's clearPreview and
	 * clearScaledCache and refreshes the viewer before disposing.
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
			final boolean modified = this.selectedIndex != appliedSelectedIndex | this.colorCount != appliedColorCount;
			if (modified) {
				appliedSelectedIndex = this.selectedIndex;
				appliedColorCount = this.colorCount;
				parent.getCanvas().previewDither(this.colorCount, this.selectedIndex);
				parent.refreshCanvas();
			}
		}
		if (actionSource == cancelButton) {
			closeDialog();
		}
		if (actionSource == okButton) {
			final boolean modified = this.selectedIndex != appliedSelectedIndex | this.colorCount != appliedColorCount;
			// If nothing was previewed, or the settings changed since, the preview is cleared and
			// the current settings are applied; otherwise the existing preview is committed, then
			// cleared.
			if (modified) {
				parent.getCanvas().clearPreview();
				parent.getCanvas().applyDither(this.colorCount, this.selectedIndex);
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
		if (source == algorithmChoice) {
			// Only the setting changes; the canvas waits for Preview or OK.
			this.selectedIndex = algorithmChoice.getSelectedIndex();
		}
	}

	@Override
	public final void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
		final Object source = adjustmentEvent.getSource();
		if (source == colorCountBar) {
			// The position is the count itself, with no scaling: position 16 means a count of 16.
			final int value = colorCountBar.getValue();
			colorCount = value;
			colorCountValueLabel.setText(String.valueOf(colorCount) + "色");
		}
	}
}
