/*
 * Modal AWT dialog for the palette filter's settings: a diameter from a slider, a colour-count
 * mask from a drop-down list, and a strength percentage from a slider. The dialog previews the
 * filter on the main window's canvas and then commits or discards it. The listener callbacks only
 * update fields. Preview and OK compare the three values with the last previewed set to decide
 * whether to render afresh or reuse the existing preview. Cancel and the window's close box both
 * go through close().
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

public final class PaletteSettingsDialog extends Dialog
	implements ActionListener, AdjustmentListener, ItemListener
{
	private ViewerFrame	mainWindow;
	
	private GridBagLayout	layout = new GridBagLayout();
	
	private	int diameter = 3;
	/**
	 * -1 is below every value the controls produce (diameters 3 to 7, depths 0 to 6, strengths 0
	 * to 100), so the first Preview always renders.
	 */
	private	int lastDiameter = -1;
	
	private Label	diameterTitle = new Label("直径"), strengthTitle = new Label("強度");
	private Label	diameterValue = new Label(String.valueOf(diameter)), strengthValue;
	private Scrollbar	diameterSlider = new Scrollbar(Scrollbar.HORIZONTAL), strengthSlider;
	
	private int	colorDepth = 6;
	private int lastColorDepth = -1;
	
	private Label	maskTitle = new Label("マスク");
	private Choice	colorChoice = new Choice();
	
	private	int			strength = 50;
	private int			lastStrength = -1;

	private Button	okButton = new Button("OK"), cancelButton = new Button("キャンセル"), previewButton = new Button("プレビュー");
	
	/**
	 * Fill 1 is GridBagConstraints.BOTH and 2 is HORIZONTAL, so sliders and the choice stretch
	 * across six columns.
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
	
	public PaletteSettingsDialog(ViewerFrame mainWindow, String title) {
		super(mainWindow, title);
		
		this.mainWindow = mainWindow;
		
		// strengthValue needs strength, which is declared after it, so a field initializer would
		// be an illegal forward reference. By the time the constructor body runs, strength is
		// already 50.
		strengthValue = new Label(String.valueOf(strength) + "%");
		strengthSlider = new Scrollbar(Scrollbar.HORIZONTAL);
		
		addWindowListener(new PaletteSettingsWindowListener(this));
		
		Point myLocation = mainWindow.getLocation();
		Dimension mySize = mainWindow.getSize();
		
		setSize(260, 260);
		setLocation(myLocation.x + (mySize.width - 260) / 2, myLocation.y + (mySize.height - 260) / 2);
		setResizable(false);
		
		setModal(true);
		
		setLayout(layout);
		
		diameterValue.setSize(30, 10);
		diameterValue.setAlignment(Label.RIGHT);
		// With visible amount 1, AWT limits the value to 1 through 3, which gives diameters 3, 5
		// and 7.
		diameterSlider.setMaximum(4);
		diameterSlider.setMinimum(1);
		diameterSlider.setValue(1);
		diameterSlider.setVisibleAmount(1);
		diameterSlider.setUnitIncrement(1);
		
		colorChoice.add("4色");
		colorChoice.add("8色");
		colorChoice.add("16色");
		colorChoice.add("32色");
		colorChoice.add("64色");
		colorChoice.add("128色");
		colorChoice.add("256色");
		// Index 6 - 6 = 0 selects "4色" first. Picking "16色" at index 2 later sets colorDepth to 4.
		colorChoice.select(6 - colorDepth);
		
		strengthValue.setSize(30, 10);
		strengthValue.setAlignment(Label.RIGHT);
		// Maximum 101 with visible amount 1 lets strength reach exactly 100.
		strengthSlider.setMaximum(101);
		strengthSlider.setMinimum(0);
		strengthSlider.setValue(50);
		strengthSlider.setVisibleAmount(1);
		strengthSlider.setUnitIncrement(1);
		
		addToLayout(diameterTitle, 0, 0, 1, 1, GridBagConstraints.WEST, 1, 2, 0);
		addToLayout(diameterSlider, 0, 1, 6, 1, GridBagConstraints.CENTER, 2, 0, 20);
		addToLayout(diameterValue, 1, 0, 5, 1, GridBagConstraints.EAST, 1, 2, 0);
		addToLayout(maskTitle, 0, 2, 1, 1, GridBagConstraints.WEST, 1, 2, 0);
		addToLayout(colorChoice, 0, 3, 6, 1, GridBagConstraints.CENTER, 2, 0, 20);
		addToLayout(strengthTitle, 0, 4, 1, 1, GridBagConstraints.WEST, 1, 2, 0);
		addToLayout(strengthSlider, 0, 5, 6, 1, GridBagConstraints.CENTER, 2, 0, 20);
		addToLayout(strengthValue, 1, 4, 5, 1, GridBagConstraints.EAST, 1, 2, 0);
		addToLayout(previewButton, 0, 7, 1, 1, GridBagConstraints.CENTER, 1, 2, 2);
		addToLayout(cancelButton, 1, 7, 1, 1, GridBagConstraints.CENTER, 1, 2, 2);
		addToLayout(okButton, 4, 7, 2, 1, GridBagConstraints.EAST, 1, 2, 2);
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		colorChoice.addItemListener(this);
		
		strengthSlider.addAdjustmentListener(this);
		diameterSlider.addAdjustmentListener(this);
		
		// Because the dialog is modal, this blocks until dispose, so all listeners are attached
		// beforehand.
		setVisible(true);
	}
	
	/**
	 * Shared by Cancel and the window listener, so both drop any preview without applying it.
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
			// Renders only when at least one of the three settings changed since the last preview.
			if (strength != lastStrength | diameter != lastDiameter | colorDepth != lastColorDepth) {
				lastStrength = strength;
				lastDiameter = diameter;
				lastColorDepth = colorDepth;
				
				mainWindow.getCanvas().previewPaletteFilter(diameter, colorDepth, strength);
				mainWindow.refreshCanvas();
			}
		}
		
		if (source == cancelButton) {
			close();
		}
		
		// A stale or missing preview is cleared and the filter is applied directly. An undo state
		// is then recorded, and the dialog is disposed without calling close().
		if (source == okButton) {
			if (strength != lastStrength | diameter != lastDiameter | colorDepth != lastColorDepth) {
				mainWindow.getCanvas().clearPreview();
				mainWindow.getCanvas().applyPaletteFilter(diameter, colorDepth, strength);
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
	public final void itemStateChanged(ItemEvent event) {
		final Object	source = event.getSource();
		
		if (source == colorChoice) {
			// the choice lists colour counts in the reverse order of colorDepth
			colorDepth = 6 - colorChoice.getSelectedIndex();
		}
		
		return;
	}
	
	@Override
	public final void adjustmentValueChanged(AdjustmentEvent event) {
		final Object	source = event.getSource();
		
		if (source == strengthSlider) {
			strength = strengthSlider.getValue();
			strengthValue.setText(String.valueOf(strength) + "%");
		}
		
		if (source == diameterSlider) {
			// slider positions map to odd diameters
			diameter = (diameterSlider.getValue() << 1) + 1;
			diameterValue.setText(String.valueOf(diameter));
		}
		
		return;
	}
}
