/*
 * Modal AWT dialog that scales the opacity, red, green and blue of the main window's canvas by
 * ratios from 0.0 to 2.0. The user can preview the result and then commit or discard it. Each
 * slider move stores its position divided by 100 and updates its percentage label. Preview and OK
 * compare all four ratios with the last previewed set, so Preview skips repeated renders and OK
 * commits an existing preview instead of recomputing. Cancel and the window's close box both go
 * through close().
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

public final class ColorRatioDialog extends Dialog
	implements	ActionListener, AdjustmentListener
{
	private ViewerFrame	mainWindow;
	
	private GridBagLayout	layout = new GridBagLayout();
	
	/**
	 * All ratios start at 1.0, which matches the sliders' initial value 100 and the labels'
	 * initial "100%".
	 */
	private double	opacityRatio = 1F, redRatio = 1F, greenRatio = 1F, blueRatio = 1F;
	// -1 means no preview has been shown yet
	private double	lastOpacityRatio = -1F, lastRedRatio = -1F, lastGreenRatio = -1F, lastBlueRatio = -1F;
	
	private Label	opacityTitle = new Label("透明度の倍率"), redTitle = new Label("赤成分の倍率"), greenTitle = new Label("緑成分の倍率"), blueTitle = new Label("青成分の倍率");
	private Label	opacityValue = new Label(((int)(opacityRatio * 100)) + "%"), redValue = new Label(((int)(redRatio * 100)) + "%"), greenValue = new Label(((int)(greenRatio * 100)) + "%"), blueValue = new Label(((int)(blueRatio * 100)) + "%");
	private Scrollbar	opacitySlider = new Scrollbar(Scrollbar.HORIZONTAL), redSlider = new Scrollbar(Scrollbar.HORIZONTAL), greenSlider = new Scrollbar(Scrollbar.HORIZONTAL), blueSlider = new Scrollbar(Scrollbar.HORIZONTAL);
	private Button	okButton = new Button("OK"), cancelButton = new Button("キャンセル"), previewButton = new Button("プレビュー");
	
	/**
	 * Fill 1 is GridBagConstraints.BOTH and 2 is HORIZONTAL, so sliders stretch across their six
	 * columns. Left and right insets are a fixed 2 pixels.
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
	
	public ColorRatioDialog(ViewerFrame mainWindow, String title) {
		super(mainWindow, title);
		
		this.mainWindow = mainWindow;
		
		addWindowListener(new ColorRatioWindowListener(this));
		
		Point myLocation = mainWindow.getLocation();
		Dimension mySize = mainWindow.getSize();
		
		setSize(260, 320);
		// Centres the 260x320 dialog over the main window. For example, a frame at (0, 0) sized
		// 900x700 places it at (320, 190).
		setLocation(myLocation.x + (mySize.width - 260) / 2, myLocation.y + (mySize.height - 320) / 2);
		setResizable(false);
		
		setModal(true);
		
		setLayout(layout);
		
		opacityValue.setSize(30, 10);
		redValue.setSize(30, 10);
		greenValue.setSize(30, 10);
		blueValue.setSize(30, 10);
		
		opacityValue.setAlignment(Label.RIGHT);
		redValue.setAlignment(Label.RIGHT);
		greenValue.setAlignment(Label.RIGHT);
		blueValue.setAlignment(Label.RIGHT);
		
		// With visible amount 1, AWT caps each value at 200, so ratios span 0.0 to 2.0.
		opacitySlider.setMaximum(201);
		redSlider.setMaximum(201);
		greenSlider.setMaximum(201);
		blueSlider.setMaximum(201);
		
		// (int)(1.0 * 100) is 100, so each slider opens at the same position its label and ratio
		// describe.
		opacitySlider.setValue((int)(opacityRatio * 100));
		redSlider.setValue((int)(redRatio * 100));
		greenSlider.setValue((int)(greenRatio * 100));
		blueSlider.setValue((int)(blueRatio * 100));
		
		opacitySlider.setMinimum(0);
		redSlider.setMinimum(0);
		greenSlider.setMinimum(0);
		blueSlider.setMinimum(0);
		
		opacitySlider.setVisibleAmount(1);
		redSlider.setVisibleAmount(1);
		greenSlider.setVisibleAmount(1);
		blueSlider.setVisibleAmount(1);
		
		opacitySlider.setUnitIncrement(1);
		redSlider.setUnitIncrement(1);
		greenSlider.setUnitIncrement(1);
		blueSlider.setUnitIncrement(1);
		
		// Each channel uses two rows. The title and the right-aligned value label share the upper
		// row, and the slider spans all six columns below it with a 20-pixel gap beneath. The
		// buttons follow after the last channel.
		addToLayout(opacityTitle, 0, 0, 1, 1, GridBagConstraints.WEST, 1, 2, 0);
		addToLayout(opacitySlider, 0, 1, 6, 1, GridBagConstraints.CENTER, 2, 0, 20);
		addToLayout(opacityValue, 1, 0, 5, 1, GridBagConstraints.EAST, 1, 2, 0);
		addToLayout(redTitle, 0, 2, 1, 1, GridBagConstraints.WEST, 1, 2, 0);
		addToLayout(redSlider, 0, 3, 6, 1, GridBagConstraints.CENTER, 2, 0, 20);
		addToLayout(redValue, 1, 2, 5, 1, GridBagConstraints.EAST, 1, 2, 0);
		addToLayout(greenTitle, 0, 4, 1, 1, GridBagConstraints.WEST, 1, 2, 0);
		addToLayout(greenSlider, 0, 5, 6, 1, GridBagConstraints.CENTER, 2, 0, 20);
		addToLayout(greenValue, 1, 4, 5, 1, GridBagConstraints.EAST, 1, 2, 0);
		addToLayout(blueTitle, 0, 6, 1, 1, GridBagConstraints.WEST, 1, 2, 0);
		addToLayout(blueSlider, 0, 7, 6, 1, GridBagConstraints.CENTER, 2, 0, 20);
		addToLayout(blueValue, 1, 6, 5, 1, GridBagConstraints.EAST, 1, 2, 0);

		addToLayout(previewButton, 0, 9, 1, 1, GridBagConstraints.CENTER, 1, 2, 2);
		addToLayout(cancelButton, 1, 9, 1, 1, GridBagConstraints.CENTER, 1, 2, 2);
		addToLayout(okButton, 4, 9, 2, 1, GridBagConstraints.EAST, 1, 2, 2);
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		
		opacitySlider.addAdjustmentListener(this);
		redSlider.addAdjustmentListener(this);
		greenSlider.addAdjustmentListener(this);
		blueSlider.addAdjustmentListener(this);

		// Because the dialog is modal, this call blocks until dispose, so every listener is
		// registered first.
		setVisible(true);
	}
	
	/**
	 * Shared by Cancel and the window listener, so either way out drops the preview without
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
			// Exact != on doubles works here because every ratio comes from the same integer /
			// 100.0 division. Returning a slider to a previewed position therefore rebuilds an
			// identical double. The -1 starting values can never match, since slider ratios are
			// never below 0.
			if (opacityRatio != lastOpacityRatio | redRatio != lastRedRatio | greenRatio != lastGreenRatio | blueRatio != lastBlueRatio) {
				lastOpacityRatio = opacityRatio;
				lastRedRatio = redRatio;
				lastGreenRatio = greenRatio;
				lastBlueRatio = blueRatio;
				
				mainWindow.getCanvas().previewColorRatio(opacityRatio, redRatio, greenRatio, blueRatio);
				mainWindow.refreshCanvas();
			}
		}
		
		if (source == cancelButton) {
			close();
		}
		
		// A stale or missing preview is cleared and the ratios are applied directly. Either way,
		// an undo state is recorded and the dialog is disposed without calling close().
		if (source == okButton) {
			if (opacityRatio != lastOpacityRatio | redRatio != lastRedRatio | greenRatio != lastGreenRatio | blueRatio != lastBlueRatio) {
				mainWindow.getCanvas().clearPreview();
				mainWindow.getCanvas().applyColorRatio(opacityRatio, redRatio, greenRatio, blueRatio);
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
	
	@Override
	public final void adjustmentValueChanged(AdjustmentEvent event) {
		final Object	source = event.getSource();
		
		if (source == opacitySlider) {
			// The label shows the slider's integer rather than the ratio, so position 150 gives
			// ratio 1.5 and the label "150%" with no floating-point digits.
			opacityRatio = (double)opacitySlider.getValue() / 100.0;
			opacityValue.setText(opacitySlider.getValue() + "%");
		}
		
		if (source == redSlider) {
			redRatio = (double)redSlider.getValue() / 100.0;
			redValue.setText(redSlider.getValue() + "%");
		}
		
		if (source == greenSlider) {
			greenRatio = (double)greenSlider.getValue() / 100.0;
			greenValue.setText(greenSlider.getValue() + "%");
		}
		
		if (source == blueSlider) {
			blueRatio = (double)blueSlider.getValue() / 100.0;
			blueValue.setText(blueSlider.getValue() + "%");
		}
		
		return;
	}
}
