/*
 * Modal dialog that collects export settings: a quality value and whether to include the alpha
 * channel. The constructor does not show it. The caller shows it, which blocks until Save or
 * Cancel hides it, then reads getQuality and isAlphaIncluded. Cancel, by button or window close,
 * sets quality to -1.0 for the caller to test. The dialog is only hidden, not disposed.
 */
package com.cyrenia.ov.dialog;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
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

public final class ExportDialog extends Dialog
	implements ActionListener, AdjustmentListener, ItemListener {

	private GridBagLayout layout = new GridBagLayout();
	
	/**
	 * Value handed to the caller: 1.0 until the bar moves, or -1.0 after cancel.
	 */
	private double quality = 1.0;

	private Label qualityTitle = new Label("品質");
	private Label qualityLabel = new Label(String.valueOf(quality));
	private Scrollbar qualityBar = new Scrollbar(Scrollbar.HORIZONTAL);
	
	private boolean alphaIncluded = false;
	private Checkbox alphaCheckbox = new Checkbox(
		"α-chを含める(Javaアプリ用)", alphaIncluded);
	
	private Button saveButton = new Button("保存");
	private Button cancelButton = new Button("キャンセル");
	
	private void addToLayout(Component component, int gridX, int gridY,
		int gridWidth, int gridHeight, int anchor, int fill,
		int padTop, int padBottom) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = anchor;
		gbc.fill = fill;
		gbc.gridx = gridX;
		gbc.gridy = gridY;
		gbc.gridwidth = gridWidth;
		gbc.gridheight = 1;
		gbc.insets = new Insets(padTop, 2, padBottom, 2);
		layout.setConstraints(component, gbc);
		add(component);
	}

	public ExportDialog(Frame frame, String title) {
		super(frame, title);
		
		addWindowListener(new ExportCloseListener(this));
		Point frameLocation = frame.getLocation();
		Dimension frameSize = frame.getSize();
		
		setSize(260, 180);
		setLocation(frameLocation.x + (frameSize.width - 260) / 2,
			frameLocation.y + (frameSize.height - 180) / 2);
		setResizable(false);
		setModal(true);
		setLayout(layout);
		
		qualityLabel.setSize(30, 10);
		qualityLabel.setAlignment(Label.RIGHT);
		// The bar reaches 1 to 100 (maximum 101 minus visible amount 1), so quality spans 0.01 to
		// 1.0; it starts at 100 to match the 1.0 default.
		qualityBar.setMaximum(101);
		qualityBar.setMinimum(1);
		qualityBar.setVisibleAmount(1);
		qualityBar.setUnitIncrement(1);
		qualityBar.setValue(100);
		
		addToLayout(qualityTitle, 0, 0,
			1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
			2, 0);
		addToLayout(qualityBar, 0, 1,
			6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			0, 20);
		addToLayout(qualityLabel, 1, 0,
			5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
			2, 0);
		addToLayout(alphaCheckbox, 0, 2,
			3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
			0, 10);
		addToLayout(cancelButton, 0, 3,
			3, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			2, 2);
		addToLayout(saveButton, 3, 3,
			3, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			2, 2);

		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		qualityBar.addAdjustmentListener(this);
		alphaCheckbox.addItemListener(this);
	}
	
	final void cancel() {
		// -1.0 lies outside the 0.01-1.0 range the bar produces, so it marks a cancelled export.
		quality = -1.0;
		setVisible(false);
	}

	public final double getQuality() { return quality; }
	public final boolean isAlphaIncluded() { return alphaIncluded; }

	public final void actionPerformed(ActionEvent evt) {
		Object target = evt.getSource();
		if(target == cancelButton) {
			cancel();
		}
		if(target == saveButton) {
			// Hiding the modal dialog returns control to the code that showed it, which then reads
			// the getters.
			setVisible(false);
		}
	}

	public final void itemStateChanged(ItemEvent evt) {
		Object target = evt.getSource();
		if(target == alphaCheckbox) {
			alphaIncluded = alphaCheckbox.getState();
		}
	}

	public final void adjustmentValueChanged(AdjustmentEvent evt) {
		Object target = evt.getSource();
		if(target == qualityBar) {
			// A bar value of 75 gives quality 0.75, also shown in the label.
			quality = qualityBar.getValue() / 100.0;
			qualityLabel.setText(String.valueOf(quality));
		}
	}
}
