/*
 * Modal dialog that picks an odd brush diameter and a scale factor with two scrollbars and
 * previews the result on the viewer's canvas before committing it. Scrollbar events convert raw
 * bar positions into diameter and scale and show them. actionPerformed compares them with the last
 * previewed pair to decide whether Preview must redraw, and whether OK can commit the existing
 * preview or must call applyBrushScale afresh. Cancel, and closing the window through
 * BrushScaleDialogWindowListener, both end in cancel, which drops the preview.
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
 * <b>筆 等倍のダイアログ</b>
 */

public final class BrushScaleDialog extends Dialog implements ActionListener,
AdjustmentListener {
	private ViewerFrame viewer;
	private GridBagLayout layout;
	private int diameter;
	private double scale;
	/**
	 * Last values sent to previewBrushScale; 0 and 0.0 lie below anything the bars can produce, so
	 * the first Preview or OK always sees a change.
	 */
	private int appliedDiameter;
	private double appliedScale;
	private Label diameterLabel;
	private Label diameterValue;
	private Scrollbar diameterBar;
	private Label scaleLabel;
	private Label scaleValue;
	private Scrollbar scaleBar;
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
	 * BrushScaleDialogを生成する。
	 */
	public BrushScaleDialog(ViewerFrame parent, String title) {
		super(parent, title);
		this.layout = new GridBagLayout();
		this.diameter = 3;
		this.scale = 1.;
		this.appliedDiameter = 0;
		this.appliedScale = 0.;
		//生成
		this.diameterLabel = new java.awt.Label("口径");
		this.diameterValue = new java.awt.Label(String.valueOf(this.diameter));
		this.diameterBar = new java.awt.Scrollbar(Scrollbar.HORIZONTAL);
		this.scaleLabel = new java.awt.Label("強度");
		this.scaleValue = new java.awt.Label(String.valueOf(this.scale));
		this.scaleBar = new java.awt.Scrollbar(Scrollbar.HORIZONTAL);
		this.okButton = new java.awt.Button("OK");
		this.cancelButton = new java.awt.Button("キャンセル");
		this.previewButton = new java.awt.Button("プレビュー");
		// parentを設定する。
		this.viewer = parent;
		// WindowListenerを設定する。
		addWindowListener(new BrushScaleDialogWindowListener(this));
		// dialogの位置と大きさを決定する。
		Point point = parent.getLocation();
		Dimension dimension = parent.getSize();
		// Centres the fixed 260 by 200 dialog over the parent window.
		setSize(260, 200);
		setLocation(point.x + (dimension.width - 260) / 2, point.y
				+ (dimension.height - 200) / 2);
		setResizable(false);
		setModal(true);
		// layoutを設定する。
		setLayout(this.layout);
		// 初期設定
		this.diameterValue.setSize(30, 10);
		this.diameterValue.setAlignment(Label.RIGHT);
		// Bar positions run from 1 to 9 (maximum 10 less the visible amount of 1); position 1 maps
		// to the initial diameter 3.
		this.diameterBar.setMaximum(10);
		this.diameterBar.setMinimum(1);
		this.diameterBar.setValue(1);
		this.diameterBar.setVisibleAmount(1);
		this.diameterBar.setUnitIncrement(1);
		this.scaleValue.setSize(30, 10);
		this.scaleValue.setAlignment(Label.RIGHT);
		// Positions 100 to 120 are read back as a scale of 1.00 to 1.20.
		this.scaleBar.setMaximum(121);
		this.scaleBar.setMinimum(100);
		this.scaleBar.setValue(100);
		this.scaleBar.setVisibleAmount(1);
		this.scaleBar.setUnitIncrement(1);
		// 配置
		addToLayout(diameterLabel, 0, 0, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(diameterBar, 0, 1, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(diameterValue, 1, 0, 5, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(scaleLabel, 0, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(scaleBar, 0, 3, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(scaleValue, 1, 2, 5, 1, GridBagConstraints.EAST,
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
		this.scaleBar.addAdjustmentListener(this);
		// 表示
		setVisible(true);
	}

	/**
	 * ダイアログをキャンセルする。
	 */
	final void cancel() {
		// Clears the scaled cache and preview and redraws, so no previewed effect stays on the
		// canvas after closing.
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
					| this.scale != this.appliedScale) {
				// Storing the pair before previewing lets repeated Preview clicks with unchanged
				// values skip the redraw.
				this.appliedDiameter = this.diameter;
				this.appliedScale = this.scale;
				this.viewer.getCanvas().previewBrushScale(this.diameter,
						this.scale);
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
					| this.scale != this.appliedScale) {
				// The values changed since the last preview, or no preview was made, so the stale
				// preview is dropped and the effect is applied directly with the current values.
				this.viewer.getCanvas().clearPreview();
				this.viewer.getCanvas().applyBrushScale(this.diameter,
						this.scale);
			} else {
				// commit と revert を行う。
				this.viewer.getCanvas().applyPreview();
				this.viewer.getCanvas().clearPreview();
			}
			// Runs after either path so the undo state covers the change before the dialog closes.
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
			// Maps position p to 2p + 1, giving odd diameters from 3 to 19, e.g. position 4 gives
			// 9.
			this.diameter = (this.diameterBar.getValue() << 1) + 1;
			this.diameterValue.setText(String.valueOf(this.diameter));
		}
		// scaleBar
		if (source == this.scaleBar) {
			// Position 105 gives 1.05, which String.valueOf shows as 1.05.
			this.scale = this.scaleBar.getValue() / 100.d;
			this.scaleValue.setText(String.valueOf(this.scale));
		}
	}
}
