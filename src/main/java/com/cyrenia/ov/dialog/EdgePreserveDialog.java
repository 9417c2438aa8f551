/*
 * Modal dialog for picking an edge-preserving filter strength from 0 to 100 percent with a slider,
 * previewing it on the owner's canvas, and then committing or discarding it. The slider keeps
 * strength current. Preview renders only when strength differs from the last previewed value. OK
 * either commits that preview or applies the filter directly. Cancel and the window-close handler
 * share closeDialog, which drops the preview and refreshes the canvas, and the constructor blocks
 * in setVisible until the dialog is disposed.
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
/// Diaog for effect : edge preserving filter.
/// </summary>
//-----------------------------------------------------------------------------
public final class EdgePreserveDialog extends Dialog
	implements  ActionListener, AdjustmentListener {
	// -------------------------------------------------------------------------
	//
	// Variables
	//
	// -------------------------------------------------------------------------
	// private variables
	private ViewerFrame owner;
	private GridBagLayout layout = new GridBagLayout();
	private int strength = 50;
	/**
	 * Starts outside the slider's reachable 0 to 100, so the first Preview always renders; after
	 * that it holds the strength last passed to previewEdgePreserve.
	 */
	private int appliedStrength = 0xFF_FF_FF;

	private Label strengthLabel = new Label("強度");
	private Label strengthValueLabel = new Label(String.valueOf(strength) + "%");
	private Scrollbar strengthScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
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
		// gridheight is fixed at 1, so every component occupies one row; left and right insets are
		// always 2 pixels and only the top and bottom gaps come from the caller.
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
	public EdgePreserveDialog(ViewerFrame owner, String label) {
		super(owner, label);

		this.owner = owner;

		this.addWindowListener(new EdgePreserveWindowCloser(this));

		Point p = owner.getLocation();
		Dimension d = owner.getSize();

		setSize(260, 140);
		// Centres the dialog over the owner, e.g. an owner at (100, 50) sized 800 by 600 puts it
		// at (370, 280).
		setLocation(p.x + (d.width - 260) / 2, p.y + (d.height - 140) / 2);
		setResizable(false);
		setModal(true);
		setLayout(layout);

		// layout
		strengthValueLabel.setSize(30, 10);
		strengthValueLabel.setAlignment(Label.RIGHT);
		// An AWT scrollbar's highest value is maximum minus visible amount, so 101 with a visible
		// amount of 1 gives 0 to 100, and the start value 50 matches the field.
		strengthScrollbar.setMaximum(101);
		strengthScrollbar.setMinimum(0);
		strengthScrollbar.setValue(50);
		strengthScrollbar.setVisibleAmount(1);
		strengthScrollbar.setUnitIncrement(1);

		addToLayout(strengthLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				2, 0);
		addToLayout(strengthScrollbar, 0, 1, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(strengthValueLabel, 1, 0, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
		addToLayout(previewButton, 0, 3, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, 2, 2);
		addToLayout(cancelButton, 1, 3, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
		addToLayout(okButton, 4, 3, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

		// Listeners are registered before setVisible because on this modal dialog that call does
		// not return until dispose.
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		strengthScrollbar.addAdjustmentListener(this);

		setVisible(true);
	}

	// -------------------------------------------------------------------------
	// Close dialog
	// -------------------------------------------------------------------------
	final void closeDialog() {
		// Drops the preview and the scaled cache before refreshing, so the redraw no longer shows
		// the preview; Cancel and the window closer both end here.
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
			// Skips the filter when the slider has not moved since the last preview, e.g. pressing
			// Preview twice at 50 renders once.
			if (appliedStrength != strength) {
				appliedStrength = strength;

				owner.getCanvas().previewEdgePreserve(strength);
				owner.refreshCanvas();
			}
		}

		if (o == cancelButton) {
			closeDialog();
		}

		if (o == okButton) {
			// A strength that was never previewed means any preview on the canvas is stale, so it
			// is cleared and the filter runs directly; otherwise the matching preview is committed
			// with applyPreview and then cleared.
			if (appliedStrength != strength) {
				owner.getCanvas().clearPreview();
				owner.getCanvas().edgePreserve(strength);
			}
			else {
				owner.getCanvas().applyPreview();

				owner.getCanvas().clearPreview();
			}

			// The undo state is updated on both paths; this path disposes without the
			// clearScaledCache and refreshCanvas calls that closeDialog makes.
			owner.updateUndoState();
			dispose();
		}
	}

	// AdjustmentListener
	@Override
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		Object o = e.getSource();

		if (o == strengthScrollbar) {
			// Slider positions map one to one onto strength percent.
			strength = strengthScrollbar.getValue();
			strengthValueLabel.setText(String.valueOf(strength) + "%");
		}
	}
}
