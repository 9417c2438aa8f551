/*
 * Modal dialog for an overall scale and red, green and blue ratios, each set by a slider, that
 * previews them on the parent viewer's canvas and then applies or discards them. Moving a slider
 * only updates a settings field and its label. Preview sends the settings to the canvas and
 * records them as the applied values. OK checks the settings against that record to either commit
 * the existing preview or apply them afresh, then enables undo. Cancel and the window close box
 * both end in closeDialog.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging3.ViewerFrame;
import java.awt.Button;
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

public final class ColorScaleDialog extends Dialog implements ActionListener, AdjustmentListener {

	private ViewerFrame parent;

	private GridBagLayout layout = new GridBagLayout();

	// 設定値
	private double scale = 0.5, redRatio = 1.0, greenRatio = 1.0, blueRatio = 1.0;
	// 適用値
	private double appliedScale = -1.0, appliedRedRatio = -1.0, appliedGreenRatio = -1.0, appliedBlueRatio = -1.0;

	private Label scaleLabel = new Label("全体の倍率");
	private Label redRatioLabel = new Label("赤成分の比率");
	private Label greenRatioLabel = new Label("緑成分の比率");
	private Label blueRatioLabel = new Label("青成分の比率");
	private Label scaleValueLabel = new Label(String.valueOf(scale));
	private Label redRatioValueLabel = new Label(String.valueOf(redRatio));
	private Label greenRatioValueLabel = new Label(String.valueOf(greenRatio));
	private Label blueRatioValueLabel = new Label(String.valueOf(blueRatio));
	private Scrollbar scaleBar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Scrollbar redRatioBar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Scrollbar greenRatioBar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Scrollbar blueRatioBar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("キャンセル");
	private Button previewButton = new Button("プレビュー");

	/**
	 * Adds a component at the given cell with the given column span, anchor and fill; the side
	 * insets are fixed at 2 pixels, and the top and bottom insets come from the caller.
	 */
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
	 * Because the dialog is modal, the final setVisible(true) blocks until the dialog is disposed,
	 * so listeners and layout must be in place before that call.
	 */
	public ColorScaleDialog(final ViewerFrame parent, final String title) {
		super(parent, title);

		this.parent = parent;

		// Closing from the window frame runs the same canvas restore as Cancel.
		addWindowListener(new ColorScaleCloseListener(this));

		// ダイアログの位置指定
		final Point parentPoint = parent.getLocation();
		final Dimension parentSize = parent.getSize();
		final int dialogWidth = 260;
		final int dialogHeight = 320;
		setSize(dialogWidth, dialogHeight);
		// Centers the dialog on the parent: a parent at (100, 50) sized 800 by 600 gives x = 100 +
		// (800 - 260) / 2 = 370 and y = 50 + (600 - 320) / 2 = 190.
		setLocation(parentPoint.x + (parentSize.width - dialogWidth) / 2, parentPoint.y + (parentSize.height - dialogHeight) / 2);

		setResizable(false);
		setModal(true);

		setLayout(layout);

		scaleValueLabel.setSize(30, 10);
		redRatioValueLabel.setSize(30, 10);
		greenRatioValueLabel.setSize(30, 10);
		blueRatioValueLabel.setSize(30, 10);
		scaleValueLabel.setAlignment(Label.RIGHT);
		redRatioValueLabel.setAlignment(Label.RIGHT);
		greenRatioValueLabel.setAlignment(Label.RIGHT);
		blueRatioValueLabel.setAlignment(Label.RIGHT);

		// The maximums are set first because, under the default range, a ratio position of 100
		// would be clamped. With a visible amount of 1 the top position is the maximum minus 1, so
		// scale runs 0 to 100 (0.00 to 1.00) and each ratio 0 to 200 (0.00 to 2.00).
		scaleBar.setMaximum(101);
		redRatioBar.setMaximum(201);
		greenRatioBar.setMaximum(201);
		blueRatioBar.setMaximum(201);
		scaleBar.setValue((int) (scale * 100));
		redRatioBar.setValue((int) (redRatio * 100));
		greenRatioBar.setValue((int) (greenRatio * 100));
		blueRatioBar.setValue((int) (blueRatio * 100));
		scaleBar.setMinimum(0);
		redRatioBar.setMinimum(0);
		greenRatioBar.setMinimum(0);
		blueRatioBar.setMinimum(0);
		scaleBar.setVisibleAmount(1);
		redRatioBar.setVisibleAmount(1);
		greenRatioBar.setVisibleAmount(1);
		blueRatioBar.setVisibleAmount(1);
		scaleBar.setUnitIncrement(1);
		redRatioBar.setUnitIncrement(1);
		greenRatioBar.setUnitIncrement(1);
		blueRatioBar.setUnitIncrement(1);

		// コンポーネントの追加
		final int left = GridBagConstraints.WEST;
		final int right = GridBagConstraints.EAST;
		final int leftright = GridBagConstraints.EAST;
		final int center = GridBagConstraints.CENTER;
		final int horizontal = GridBagConstraints.HORIZONTAL;
		final int both = GridBagConstraints.BOTH;
		// Each setting takes two rows: the caption and value label share the first, and the slider
		// spans all six columns of the next with 20 pixels below it. The buttons share row 9.
		addComponent(scaleLabel, 0, 0, 1, 1, left, both, 2, 0);
		addComponent(scaleBar, 0, 1, 6, 1, center, horizontal, 0, 20);
		addComponent(scaleValueLabel, 1, 0, 5, 1, right, both, 2, 0);
		addComponent(redRatioLabel, 0, 2, 1, 1, left, both, 2, 0);
		addComponent(redRatioBar, 0, 3, 6, 1, center, horizontal, 0, 20);
		addComponent(redRatioValueLabel, 1, 2, 5, 1, right, both, 2, 0);
		addComponent(greenRatioLabel, 0, 4, 1, 1, left, both, 2, 0);
		addComponent(greenRatioBar, 0, 5, 6, 1, center, horizontal, 0, 20);
		addComponent(greenRatioValueLabel, 1, 4, 5, 1, right, both, 2, 0);
		addComponent(blueRatioLabel, 0, 6, 1, 1, left, both, 2, 0);
		addComponent(blueRatioBar, 0, 7, 6, 1, center, horizontal, 0, 20);
		addComponent(blueRatioValueLabel, 1, 6, 5, 1, right, both, 2, 0);
		addComponent(previewButton, 0, 9, 1, 1, center, both, 2, 2);
		addComponent(cancelButton, 1, 9, 1, 1, center, both, 2, 2);
		addComponent(okButton, 5 - 1, 9, 2, 1, leftright, both, 2, 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		scaleBar.addAdjustmentListener(this);
		redRatioBar.addAdjustmentListener(this);
		greenRatioBar.addAdjustmentListener(this);
		blueRatioBar.addAdjustmentListener(this);

		setVisible(true);
	}

	/**
	 * Discard path for Cancel and the close listener: it calls the canvas's clearPreview and
	 * clearScaledCache, refreshes the viewer, and only then disposes the dialog.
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
			// True when any setting differs from the last preview. The applied fields start at
			// -1.0, below every slider value, so the first Preview always counts as a change.
			final boolean modified = this.scale != appliedScale | this.redRatio != appliedRedRatio | this.greenRatio != appliedGreenRatio
					| this.blueRatio != appliedBlueRatio;
			if (modified) {
				// The values are recorded before the canvas call, so pressing Preview again
				// without moving a slider does nothing.
				appliedScale = this.scale;
				appliedRedRatio = this.redRatio;
				appliedGreenRatio = this.greenRatio;
				appliedBlueRatio = this.blueRatio;
				parent.getCanvas().previewColorScale(this.scale, this.redRatio, this.greenRatio, this.blueRatio);
				parent.refreshCanvas();
			}
		}
		if (actionSource == cancelButton) {
			closeDialog();
		}
		if (actionSource == okButton) {
			// If nothing was previewed, or the sliders moved since, the preview is cleared and the
			// current settings are applied directly; otherwise the existing preview is committed,
			// then cleared.
			final boolean modified = this.scale != appliedScale | this.redRatio != appliedRedRatio | this.greenRatio != appliedGreenRatio
					| this.blueRatio != appliedBlueRatio;
			if (modified) {
				parent.getCanvas().clearPreview();
				parent.getCanvas().applyColorScale(this.scale, this.redRatio, this.greenRatio, this.blueRatio);
			} else {
				parent.getCanvas().applyPreview();
				parent.getCanvas().clearPreview();
			}
			// アンドゥ操作受付状態にする
			parent.updateUndoState();
			dispose();
		}
	}

	/**
	 * Divides the slider position by 100.0 to get the setting, so position 57 gives 0.57 and 150
	 * gives 1.5, and shows it in the value label; the canvas waits for Preview or OK.
	 */
	@Override
	public final void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
		final Object source = adjustmentEvent.getSource();
		if (source == scaleBar) {
			final int value = scaleBar.getValue();
			final double newScale = value / 100.0;
			this.scale = newScale;
			scaleValueLabel.setText(String.valueOf(scale));
		}
		if (source == redRatioBar) {
			final int value = redRatioBar.getValue();
			final double newRatio = value / 100.0;
			redRatio = newRatio;
			redRatioValueLabel.setText(String.valueOf(redRatio));
		}
		if (source == greenRatioBar) {
			final int value = greenRatioBar.getValue();
			final double newRatio = value / 100.0;
			greenRatio = newRatio;
			greenRatioValueLabel.setText(String.valueOf(greenRatio));
		}
		if (source == blueRatioBar) {
			final int value = blueRatioBar.getValue();
			final double newRatio = value / 100.0;
			blueRatio = newRatio;
			blueRatioValueLabel.setText(String.valueOf(blueRatio));
		}
	}
}
