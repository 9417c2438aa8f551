/*
 * Modal AWT dialog for choosing a brush diameter and strength, previewing the brush filter on the
 * main window's canvas, and then committing or discarding it. Moving a slider only updates the
 * fields and value labels. The canvas changes only on Preview or OK. lastDiameter and lastStrength
 * record what the preview currently shows, so Preview skips repeated work and OK can commit the
 * preview instead of filtering again. Cancel and the window's close box both go through close().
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

public final class BrushSettingsDialog2 extends Dialog implements ActionListener, AdjustmentListener
{
	private ViewerFrame	mainWindow;
	
	private GridBagLayout	layout = new GridBagLayout();
	
	/**
	 * Starts at 3 to match the slider's initial position 1, because adjustmentValueChanged turns
	 * position p into 2p+1.
	 */
	private	int diameter = 3;
	private	int strength = 50;
	// out-of-range values so the first preview always runs
	private int lastDiameter = 0xFFFFFF, lastStrength = 0xFFFFFF;
	
	private Label	diameterTitle = new Label("口径"), strengthTitle = new Label("強度");
	private Label	diameterValue = new Label(String.valueOf(diameter));
	private Label	strengthValue = new Label(String.valueOf(strength) + "%");
	private Scrollbar	diameterSlider = new Scrollbar(Scrollbar.HORIZONTAL), strengthSlider = new Scrollbar(Scrollbar.HORIZONTAL);
	private Button	okButton = new Button("OK"), cancelButton = new Button("キャンセル"), previewButton = new Button("プレビュー");
	
	/**
	 * Fill 1 is GridBagConstraints.BOTH and 2 is HORIZONTAL, so callers pass 2 to stretch sliders
	 * across their six columns. Left and right insets are fixed at 2 pixels.
	 */
	private void addToLayout(Component c, int x, int y, int width, int height, int anchor, int fill, int insetsTop, int insetsBottom) {
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.anchor = anchor;
		constraints.fill = fill;
		
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = width;
		constraints.gridheight = 1;
		
		constraints.insets = new Insets(insetsTop, 2, insetsBottom, 2);
		
		layout.setConstraints(c, constraints);
		add(c);
	}
	
	public BrushSettingsDialog2(ViewerFrame mainWindow, String title) {
		super(mainWindow, title);
		
		this.mainWindow = mainWindow;
		
		addWindowListener(new BrushSettingsWindowListener(this));
		
		Point myLocation = mainWindow.getLocation();
		Dimension mySize = mainWindow.getSize();
		
		setSize(260, 200);
		// Centres the dialog over the main window. For example, a frame at (100, 50) sized 800x600
		// puts the dialog at (370, 250).
		setLocation(myLocation.x + (mySize.width - 260) / 2, myLocation.y + (mySize.height - 200) / 2);
		setResizable(false);
		
		setModal(true);
		
		setLayout(layout);
		
		diameterValue.setSize(30, 10);
		diameterValue.setAlignment(Label.RIGHT);
		// AWT caps a scrollbar's value at maximum minus visible amount, so positions run 1 to 3,
		// which gives diameters 3, 5 and 7.
		diameterSlider.setMaximum(4);
		diameterSlider.setMinimum(1);
		diameterSlider.setValue(1);
		diameterSlider.setVisibleAmount(1);
		diameterSlider.setUnitIncrement(1);
		
		strengthValue.setSize(30, 10);
		strengthValue.setAlignment(Label.RIGHT);
		// Maximum 101 with visible amount 1 lets the value reach exactly 100, so strength runs
		// from 0 to 100 percent.
		strengthSlider.setMaximum(101);
		strengthSlider.setMinimum(0);
		strengthSlider.setValue(50);
		strengthSlider.setVisibleAmount(1);
		strengthSlider.setUnitIncrement(1);
		
		addToLayout(diameterTitle, 0, 0, 1, 1, GridBagConstraints.WEST, 1, 2, 0);
		addToLayout(diameterSlider, 0, 1, 6, 1, GridBagConstraints.CENTER, 2, 0, 20);
		addToLayout(diameterValue, 1, 0, 5, 1, GridBagConstraints.EAST, 1, 2, 0);
		addToLayout(strengthTitle, 0, 2, 1, 1, GridBagConstraints.WEST, 1, 2, 0);
		addToLayout(strengthSlider, 0, 3, 6, 1, GridBagConstraints.CENTER, 2, 0, 20);
		addToLayout(strengthValue, 1, 2, 5, 1, GridBagConstraints.EAST, 1, 2, 0);
		addToLayout(previewButton, 0, 5, 1, 1, GridBagConstraints.CENTER, 1, 2, 2);
		addToLayout(cancelButton, 1, 5, 1, 1, GridBagConstraints.CENTER, 1, 2, 2);
		addToLayout(okButton, 4, 5, 2, 1, GridBagConstraints.EAST, 1, 2, 2);
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		
		diameterSlider.addAdjustmentListener(this);
		strengthSlider.addAdjustmentListener(this);

		// A modal dialog blocks in this call until it is disposed, so every listener must be
		// registered before it, and the constructor returns only after the user has finished.
		setVisible(true);
	}
	
	/**
	 * Used by Cancel and by the window listener, so both ways of leaving drop any preview without
	 * applying it.
	 */
	final void close() {
		mainWindow.getCanvas().clearPreview();
		mainWindow.getCanvas().clearScaledCache();
		mainWindow.refreshCanvas();
		dispose();
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		final Object	source = event.getSource();
		
		if (source == previewButton) {
			// Re-renders only when either value differs from the last previewed pair, so a second
			// press without moving a slider does nothing.
			if (diameter != lastDiameter | strength != lastStrength) {
				lastDiameter = diameter;
				lastStrength = strength;
				
				mainWindow.getCanvas().previewBrushFilter(diameter, strength);
				mainWindow.refreshCanvas();
			}
		}
		
		if (source == cancelButton) {
			close();
		}
		
		// When the preview is stale or was never made, the old preview is cleared and the filter
		// is applied directly. In either case an undo state is recorded, and the dialog is
		// disposed without going through close().
		if (source == okButton) {
			if (diameter != lastDiameter | strength != lastStrength) {
				mainWindow.getCanvas().clearPreview();
				mainWindow.getCanvas().applyBrushFilter(diameter, strength);
			}
			else {
				// the preview already shows the current values
				mainWindow.getCanvas().applyPreview();
				mainWindow.getCanvas().clearPreview();
			}
			
			mainWindow.updateUndoState();
			dispose();
		}
		
		return;
	}
	
	/**
	 * Only fields and labels change here, so dragging a slider never triggers filtering.
	 */
	@Override
	public final void adjustmentValueChanged(AdjustmentEvent event) {
		final Object	source = event.getSource();
		
		if (source == diameterSlider) {
			// slider positions map to odd diameters
			diameter = (diameterSlider.getValue() << 1) + 1;
			diameterValue.setText(String.valueOf(diameter));
		}
		
		if (source == strengthSlider) {
			strength = strengthSlider.getValue();
			strengthValue.setText(String.valueOf(strength) + "%");
		}
		
		return;
	}
}
