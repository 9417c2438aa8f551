/*
 * Modal dialog that picks a brush diameter and strength with two scrollbars and lets the user
 * preview the result on the viewer's canvas before committing it. The scrollbar listener only
 * copies values into diameter and strength and their labels. actionPerformed compares those values
 * with the last previewed pair to decide whether Preview must redraw, and whether OK can commit
 * the existing preview or must apply the brush afresh. Cancel, and closing the window through
 * BrushDialogWindowListener, both route through cancel, which drops the preview and closes.
 */
package com.cyrenia.ov.dialog;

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

import com.cyrenia.imaging3.ViewerFrame;

/**
 * <b>筆のダイアログ</b>
 */

public final class BrushDialog extends Dialog implements ActionListener,
AdjustmentListener {
	private ViewerFrame viewer;
	private GridBagLayout layout;
	private int diameter;
	private int strength;
	/**
	 * Values last sent to previewBrush; they start at 0x00FFFFFF, outside the bars' ranges, so the
	 * first Preview or OK always sees a change.
	 */
	private int appliedDiameter;
	private int appliedStrength;
	private Label diameterLabel;
	private Label diameterValue;
	private Scrollbar diameterBar;
	private Label strengthLabel;
	private Label strengthValue;
	private Scrollbar strengthBar;
	private Button okButton;
	private Button cancelButton;
	private Button previewButton;

	// addToLayout 配置
	private void addToLayout(Component target, int x, int y, int width,
			int height, int anchor, int fill, int topMargin, int bottomMargin) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = anchor;
		constraints.fill = fill;
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = width;
		constraints.gridheight = 1;
		constraints.insets = new Insets(topMargin, 2, bottomMargin, 2);
		layout.setConstraints(target, constraints);
		add(target);
	}

	/**
	 * BrushDialogを生成する。
	 */
	public BrushDialog(ViewerFrame parent, String title) {
		super(parent, title);
		this.layout = new GridBagLayout();
		this.diameter = 2;
		this.strength = 50;
		this.appliedDiameter = 0x00FFFFFF;
		this.appliedStrength = 0x00FFFFFF;
		//生成
		this.diameterLabel = new java.awt.Label("口径");
		this.diameterValue = new java.awt.Label(String.valueOf(this.diameter));
		this.diameterBar = new java.awt.Scrollbar(Scrollbar.HORIZONTAL);
		this.strengthLabel = new java.awt.Label("強度");
		this.strengthValue = new java.awt.Label(String.valueOf(this.strength)
				+ "%");
		this.strengthBar = new java.awt.Scrollbar(Scrollbar.HORIZONTAL);
		this.okButton = new java.awt.Button("OK");
		this.cancelButton = new java.awt.Button("キャンセル");
		this.previewButton = new java.awt.Button("プレビュー");
		// parentを設定する。
		this.viewer = parent;
		// WindowListenerを設定する。
		addWindowListener(new BrushDialogWindowListener(this));
		// dialogの位置と大きさを決定する。
		Point point = parent.getLocation();
		Dimension dimension = parent.getSize();
		setSize(260, 200);
		// Centres the fixed 260 by 200 dialog on the parent, e.g. a parent at x 100 that is 800
		// wide puts it at x 370.
		setLocation(point.x + (dimension.width - 260) / 2, point.y
				+ (dimension.height - 200) / 2);
		setResizable(false);
		setModal(true);
		// layoutを設定する。
		setLayout(this.layout);
		// 初期設定
		this.diameterValue.setSize(30, 10);
		this.diameterValue.setAlignment(Label.RIGHT);
		// With a visible amount of 1, the usable values run from the minimum to the maximum minus
		// 1, so diameter spans 2 to 7 and strength 0 to 100.
		this.diameterBar.setMaximum(8);
		this.diameterBar.setMinimum(2);
		this.diameterBar.setValue(2);
		this.diameterBar.setVisibleAmount(1);
		this.diameterBar.setUnitIncrement(1);
		this.strengthValue.setSize(30, 10);
		this.strengthValue.setAlignment(Label.RIGHT);
		this.strengthBar.setMaximum(101);
		this.strengthBar.setMinimum(0);
		this.strengthBar.setValue(50);
		this.strengthBar.setVisibleAmount(1);
		this.strengthBar.setUnitIncrement(1);
		// 配置
		addToLayout(diameterLabel, 0, 0, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(diameterBar, 0, 1, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(diameterValue, 1, 0, 5, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(strengthLabel, 0, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(strengthBar, 0, 3, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(strengthValue, 1, 2, 5, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(previewButton, 0, 5, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, 2, 2);
		addToLayout(cancelButton, 1, 5, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, 2, 2);
		addToLayout(okButton, 4, 5, 2, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 2, 2);
		// リスナーを登録する。
		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		this.previewButton.addActionListener(this);
		this.diameterBar.addAdjustmentListener(this);
		this.strengthBar.addAdjustmentListener(this);
		// 表示
		setVisible(true);
	}

	/**
	 * ダイアログをキャンセルする。
	 */
	final void cancel() {
		// Discards the canvas's scaled cache and preview and redraws before disposing, so no
		// previewed brush effect stays on screen.
		this.viewer.getCanvas().clearScaledCache();
		this.viewer.getCanvas().clearPreview();
		this.viewer.refreshCanvas();
		dispose();
	}

	/**
	 * ActionListener を実装する。
	 */
	public final void actionPerformed(ActionEvent event) {
		final Object source = event.getSource();
		// previewButton
		if (source == this.previewButton) {
			// 必要だったらpreview を行う。
			if (this.diameter != this.appliedDiameter
					| this.strength != this.appliedStrength) {
				// Recording the pair before previewing lets a repeated Preview with unchanged
				// values skip the redraw.
				this.appliedDiameter = this.diameter;
				this.appliedStrength = this.strength;
				this.viewer.getCanvas().previewBrush(this.diameter,
						this.strength);
				this.viewer.refreshCanvas();
			}
		}
		// cancelButton
		if (source == this.cancelButton) {
			// cancel を行う。
			cancel();
		}
		// okButton
		if (source == this.okButton) {
			if (this.diameter != this.appliedDiameter
					| this.strength != this.appliedStrength) {
				// The values changed since the last preview, or no preview was made, so the stale
				// preview is dropped and the brush is applied directly with the current values.
				this.viewer.getCanvas().clearPreview();
				this.viewer.getCanvas().applyBrush(this.diameter,
						this.strength);
			} else {
				// The preview already matches the current values, so it is committed instead of
				// recomputed.
				this.viewer.getCanvas().applyPreview();
				this.viewer.getCanvas().clearPreview();
			}
			// Called after either path so the viewer's undo state reflects the change before the
			// dialog closes.
			this.viewer.updateUndoState();
			dispose();
		}
	}

	/**
	 * AdjustmentListener を実装する。
	 */
	public final void adjustmentValueChanged(AdjustmentEvent event) {
		final Object source = event.getSource();
		// diameterBar
		if (source == this.diameterBar) {
			// Only records the value and updates its label; nothing is drawn until Preview or OK.
			this.diameter = this.diameterBar.getValue();
			this.diameterValue.setText(String.valueOf(this.diameter));
		}
		// strengthBar
		if (source == this.strengthBar) {
			this.strength = this.strengthBar.getValue();
			this.strengthValue.setText(String.valueOf(this.strength) + "%");
		}
	}
}
