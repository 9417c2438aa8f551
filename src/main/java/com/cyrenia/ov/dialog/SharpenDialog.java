/*
 * Modal dialog for choosing a sharpen coefficient between 0.01 and 2.00 with a slider, previewing
 * it on the owner's canvas, and committing or discarding it. The slider's integer position divided
 * by 100 becomes the coefficient. Preview renders only when the coefficient differs from the last
 * previewed one, and OK commits that preview or sharpens directly. Cancel and the window closer
 * share closeDialog, which drops the preview and refreshes the canvas, and the constructor blocks
 * in setVisible until dispose.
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

//-----------------------------------------------------------------------------
/// <summary>
/// Dialog for effect : Sharpen
/// </summary>
//-----------------------------------------------------------------------------
public final class SharpenDialog extends Dialog
	implements  ActionListener, AdjustmentListener {
	// -------------------------------------------------------------------------
	//
	// Variables
	//
	// -------------------------------------------------------------------------
	// private variables
	private ViewerFrame owner;
	private GridBagLayout layout = new GridBagLayout();
	private double coefficient = 0.1;
	/**
	 * Far below the smallest reachable coefficient of 0.01, so the first Preview always renders;
	 * afterwards it holds the coefficient last passed to previewSharpen.
	 */
	private double appliedCoefficient = -9.9999999E7;

	private Label coefficientLabel = new Label("係数");
	private Label coefficientValueLabel = new Label(String.valueOf(coefficient));
	private Scrollbar coefficientScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("キャンセル");
	private Button previewButton = new Button("プレビュー");

	// -------------------------------------------------------------------------
	//
	// Functions
	//
	// -------------------------------------------------------------------------
	// private functions

	// -------------------------------------------------------------------------
	/// <summary>
	/// Add an editing object to layout
	/// </summary>
	// -------------------------------------------------------------------------
	private void addToLayout(Component component, int x, int y, int width, int height, int anchor,
			int fill, int top, int bottom) {
		// Each component spans one row; horizontal insets are always 2 pixels and only the top and
		// bottom gaps vary per call.
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = anchor;
		gbc.fill = fill;
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = 1;
		gbc.insets = new Insets(top, 2, bottom, 2);

		layout.setConstraints(component, gbc);
		add(component);
	}

	// -------------------------------------------------------------------------
	//
	// Public methods
	//
	// -------------------------------------------------------------------------
	// constructor
	public SharpenDialog(ViewerFrame owner, String label) {
		super(owner, label);

		this.owner = owner;

		this.addWindowListener(new SharpenWindowCloser(this));

		Point p = owner.getLocation();
		Dimension d = owner.getSize();

		setSize(260, 140);
		// Centred over the owner: an owner at (40, 20) sized 300 by 300 puts the dialog at (60,
		// 100).
		setLocation(p.x + (d.width - 260) / 2, p.y + (d.height - 140) / 2);
		setResizable(false);
		setModal(true);
		setLayout(layout);

		// layout
		coefficientValueLabel.setSize(30, 10);
		coefficientValueLabel.setAlignment(Label.RIGHT);
		// Positions run 1 to 200 with a visible amount of 1; the start position 10 matches the
		// field's 0.1.
		coefficientScrollbar.setMaximum(201);
		coefficientScrollbar.setMinimum(1);
		coefficientScrollbar.setValue(10);
		coefficientScrollbar.setVisibleAmount(1);
		coefficientScrollbar.setUnitIncrement(1);

		addToLayout(coefficientLabel, 0, 0, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(coefficientScrollbar, 0, 1, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(coefficientValueLabel, 1, 0, 5, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 2, 0);

		addToLayout(previewButton, 0, 3, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2,
				2);
		addToLayout(cancelButton, 1, 3, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
		addToLayout(okButton, 4, 3, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		coefficientScrollbar.addAdjustmentListener(this);

		// Blocks here until the dialog is disposed, because it is modal.
		setVisible(true);
	}

	// -------------------------------------------------------------------------
	// Close dialog
	// -------------------------------------------------------------------------
	final void closeDialog() {
		// Clears the preview and scaled cache before refreshing, so the canvas stops showing the
		// sharpened preview.
		owner.getCanvas().clearPreview();
		owner.getCanvas().clearScaledCache();

		owner.refreshCanvas();

		dispose();
	}

	// ActionListener
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		if (o == previewButton) {
			// Exact double comparison works because a given position always divides to the same
			// value, e.g. 25 / 100.0 gives 0.25 each time.
			if (appliedCoefficient != coefficient) {
				appliedCoefficient = coefficient;

				owner.getCanvas().previewSharpen(coefficient);
				owner.refreshCanvas();
			}
		}

		if (o == cancelButton) {
			closeDialog();
		}

		if (o == okButton) {
			// A coefficient never previewed makes the preview stale, so it is cleared and sharpen
			// runs directly; otherwise the matching preview is committed.
			if (appliedCoefficient != coefficient) {
				owner.getCanvas().clearPreview();
				owner.getCanvas().sharpen(coefficient);
			}
			else {
				owner.getCanvas().applyPreview();

				owner.getCanvas().clearPreview();
			}

			// Undo state is updated on both paths; this path disposes without the cache clear and
			// refresh that closeDialog makes.
			owner.updateUndoState();
			dispose();
		}
	}

	// AdjustmentListener
	@Override
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		Object o = e.getSource();

		if (o == coefficientScrollbar) {
			// Example: position 150 gives 1.5 and the label shows "1.5"; position 1 gives 0.01.
			coefficient = coefficientScrollbar.getValue() / 100.0;
			coefficientValueLabel.setText(String.valueOf(coefficient));
		}
	}
}
