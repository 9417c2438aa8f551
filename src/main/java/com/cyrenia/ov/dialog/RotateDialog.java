/*
 * Modal dialog for choosing a rotation angle from -180.0 to 180.0 degrees in tenths, plus an
 * interpolation checkbox, previewing the rotation on the owner's canvas and then committing or
 * discarding it. Slider and checkbox listeners keep angle and interpolate current. Preview renders
 * only when either differs from what was last previewed, and OK commits that preview or rotates
 * directly. Cancel and the window closer share closeDialog, which removes the preview and
 * refreshes the canvas, and the constructor blocks in setVisible until dispose.
 */
package com.cyrenia.ov.dialog;

import java.awt.Button;
import java.awt.Checkbox;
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
import com.cyrenia.imaging3.ViewerFrame;

//-----------------------------------------------------------------------------
/// <summary>
/// Dialog for geometry : Rotate
/// </summary>
//-----------------------------------------------------------------------------
public final class RotateDialog extends Dialog
	implements ActionListener, AdjustmentListener, ItemListener {
	// -------------------------------------------------------------------------
	//
	// Variables
	//
	// -------------------------------------------------------------------------
	// private variables
	private ViewerFrame owner;
	private GridBagLayout layout = new GridBagLayout();
	private double angle = 0.0;
	/**
	 * NaN compares unequal to every double, itself included, so the first Preview always renders
	 * whatever the angle.
	 */
	private double appliedAngle = Double.NaN;
	private boolean interpolate = true;
	/**
	 * Starts opposite to interpolate's initial true, which also makes the first Preview render.
	 */
	private boolean appliedInterpolate = false;

	private Label angleLabel = new Label("角度");
	private Label angleValueLabel = new Label(String.valueOf(angle) + "度");
	private Scrollbar angleScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Checkbox interpolateCheckbox = new Checkbox("線形補完をする", interpolate);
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
	public RotateDialog(ViewerFrame owner, String label) {
		super(owner, label);

		this.owner = owner;

		this.addWindowListener(new RotateWindowCloser(this));

		Point p = owner.getLocation();
		Dimension d = owner.getSize();

		setSize(260, 170);
		// Centred over the owner; this dialog is 170 pixels tall to make room for the checkbox
		// row.
		setLocation(p.x + (d.width - 260) / 2, p.y + (d.height - 170) / 2);
		setResizable(false);
		setModal(true);
		setLayout(layout);

		angleValueLabel.setSize(30, 10);
		angleValueLabel.setAlignment(Label.RIGHT);
		// The scrollbar counts tenths of a degree; with a visible amount of 1 it reaches -1800 to
		// 1800.
		angleScrollbar.setMaximum(1801);
		angleScrollbar.setMinimum(-1800);
		angleScrollbar.setValue(0);
		angleScrollbar.setVisibleAmount(1);
		angleScrollbar.setUnitIncrement(1);

		addToLayout(angleLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				2, 0);
		addToLayout(angleScrollbar, 0, 1, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(angleValueLabel, 1, 0, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
		// The checkbox sits in row 2, between the slider and the button row.
		addToLayout(interpolateCheckbox, 0, 2, 3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 0, 10);
		addToLayout(previewButton, 0, 3, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, 2, 2);
		addToLayout(cancelButton, 1, 3, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
		addToLayout(okButton, 4, 3, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		angleScrollbar.addAdjustmentListener(this);
		interpolateCheckbox.addItemListener(this);

		// Modal, so this call returns only once the dialog is disposed.
		setVisible(true);
	}

	// -------------------------------------------------------------------------
	// Close dialog
	// -------------------------------------------------------------------------
	final void closeDialog() {
		// Drops the preview and scaled cache, then refreshes so the canvas stops showing the
		// rotated preview.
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
			// Precedence makes this (appliedAngle != angle) | (appliedInterpolate ^ interpolate),
			// which is true if the angle changed or the checkbox state differs from the previewed
			// one; both sides are always evaluated.
			if (appliedAngle != angle | appliedInterpolate ^ interpolate) {
				appliedAngle = angle;
				appliedInterpolate = interpolate;

				owner.getCanvas().previewRotate(angle, interpolate);
				owner.refreshCanvas();
			}
		}

		if (o == cancelButton) {
			closeDialog();
		}

		if (o == okButton) {
			// Same test as Preview: a missing or stale preview is cleared and rotate runs with the
			// current settings; otherwise the matching preview is committed.
			if (appliedAngle != angle | appliedInterpolate ^ interpolate) {
				owner.getCanvas().clearPreview();
				owner.getCanvas().rotate(angle, interpolate);
			}
			else {
				owner.getCanvas().applyPreview();

				owner.getCanvas().clearPreview();
			}

			// The undo state is updated on both paths before disposing; unlike closeDialog, no
			// refresh is issued here.
			owner.updateUndoState();

			dispose();
		}
	}

	// ItemListener
	@Override
	public final void itemStateChanged(ItemEvent e) {
		Object o = e.getSource();

		if (o == interpolateCheckbox) {
			// Only records the state; nothing is rendered until Preview or OK.
			interpolate = interpolateCheckbox.getState();
		}
	}

	// AdjustmentListener
	@Override
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		Object o = e.getSource();

		if (o == angleScrollbar) {
			// Example: scrollbar value -455 becomes -45.5 degrees, and 1800 becomes 180.0.
			angle = angleScrollbar.getValue() / 10.0;
			angleValueLabel.setText(String.valueOf(angle) + "度");
		}
	}
}
