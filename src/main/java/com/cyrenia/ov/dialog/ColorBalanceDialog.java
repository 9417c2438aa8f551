/*
 * Modal dialog that sets white-balance temperature and deviation for the owner's canvas with two
 * sliders. Moving a slider only updates a field and its label. Preview sends the current pair to
 * the canvas, OK commits, and Cancel or the close button discards any preview. The last previewed
 * pair decides whether OK commits the shown preview or applies fresh values. The constructor shows
 * the dialog itself and, being modal, returns only once it closes.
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

public final class ColorBalanceDialog extends Dialog
	implements ActionListener, AdjustmentListener {

	private ViewerFrame owner;
	
	private GridBagLayout layout = new GridBagLayout();
	
	private int temperature = 0;
	private int deviation = 0;
	
	/**
	 * Values last sent to previewWhiteBalance; they start at 0 like the current values, so OK with
	 * no slider change takes the applyPreview branch.
	 */
	private int savedTemperature = 0;
	private int savedDeviation = 0;
	
	private Label temperatureTitle = new Label("色温度調整値");
	private Label temperatureLabel = new Label(String.valueOf(temperature));
	private Scrollbar temperatureBar = new Scrollbar(Scrollbar.HORIZONTAL);

	private Label deviationTitle = new Label("色偏差調整値");
	private Label deviationLabel = new Label(String.valueOf(deviation));
	private Scrollbar deviationBar = new Scrollbar(Scrollbar.HORIZONTAL);
	
	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("キャンセル");
	private Button previewButton = new Button("プレビュー");
	
	/**
	 * Builds fresh constraints per component with 2-pixel side insets and the given top and bottom
	 * padding; gridHeight is not read, so every component is one row tall.
	 */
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

	public ColorBalanceDialog(ViewerFrame owner, String title) {
		super(owner, title);
		this.owner = owner;
		
		addWindowListener(new ColorBalanceCloseListener(this));
		// Centers the 260x200 dialog over the owner: an owner at (100, 100) sized 800x600 places
		// it at (370, 300).
		Point frameLocation = owner.getLocation();
		Dimension frameSize = owner.getSize();
		
		setSize(260, 200);
		setLocation(frameLocation.x + (frameSize.width - 260) / 2,
			frameLocation.y + (frameSize.height - 200) / 2);
		setResizable(false);
		setModal(true);
		setLayout(layout);
		
		temperatureLabel.setSize(30, 10);
		temperatureLabel.setAlignment(Label.RIGHT);
		// A scrollbar reaches at most its maximum minus the visible amount, so 51 and 1 give a
		// range of -50 to 50.
		temperatureBar.setMaximum(51);
		temperatureBar.setMinimum(-50);
		temperatureBar.setValue(0);
		temperatureBar.setVisibleAmount(1);
		temperatureBar.setUnitIncrement(1);
		
		deviationLabel.setSize(30, 10);
		deviationLabel.setAlignment(Label.RIGHT);
		deviationBar.setMaximum(51);
		deviationBar.setMinimum(-50);
		deviationBar.setValue(0);
		deviationBar.setVisibleAmount(1);
		deviationBar.setUnitIncrement(1);
		
		// Each title sits in column 0 with its value label across columns 1-5 of the same row, and
		// its slider spans all six columns on the row below.
		addToLayout(temperatureTitle, 0, 0,
			1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
			2, 0);
		addToLayout(temperatureBar, 0, 1,
			6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			0, 20);
		addToLayout(temperatureLabel, 1, 0,
			5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
			2, 0);
		addToLayout(deviationTitle, 0, 2,
			1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
			2, 0);
		addToLayout(deviationBar, 0, 3,
			6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			0, 20);
		addToLayout(deviationLabel, 1, 2,
			5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
			2, 0);
		
		addToLayout(previewButton, 0, 5,
			1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			2, 2);
		addToLayout(cancelButton, 1, 5,
			1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			2, 2);
		addToLayout(okButton, 4, 5,
			2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
			2, 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		temperatureBar.addAdjustmentListener(this);
		deviationBar.addAdjustmentListener(this);
		
		setVisible(true);
	}
	
	/**
	 * Shared by the Cancel button and the close listener: drops the preview and scaled cache,
	 * redraws the owner, then disposes.
	 */
	final void cancel() {
		owner.getCanvas().clearPreview();
		owner.getCanvas().clearScaledCache();
		owner.refreshCanvas();
		dispose();
	}
	
	public final void actionPerformed(ActionEvent evt) {
		Object target = evt.getSource();
		// The canvas is only called when the sliders differ from the last previewed pair, so
		// repeated clicks do no work.
		if(target == previewButton) {
			if(temperature != savedTemperature
				| deviation != savedDeviation) {
				savedTemperature = temperature;
				savedDeviation = deviation;
				owner.getCanvas().previewWhiteBalance(
					temperature, deviation);
				owner.refreshCanvas();
			}
		}
		if(target == cancelButton) {
			cancel();
		}
		// Moved since the last preview: clear the stale preview and apply the current values;
		// unchanged: commit the preview already shown. The undo state is refreshed either way.
		if(target == okButton) {
			if(temperature != savedTemperature
				| deviation != savedDeviation) {
				owner.getCanvas().clearPreview();
				owner.getCanvas().applyWhiteBalance(temperature, deviation);
			}else {
				owner.getCanvas().applyPreview();
				owner.getCanvas().clearPreview();
			}
			owner.updateUndoState();
			dispose();
		}
	}
	
	public final void adjustmentValueChanged(AdjustmentEvent evt) {
		Object target = evt.getSource();
		if(target == temperatureBar) {
			temperature = temperatureBar.getValue();
			temperatureLabel.setText(String.valueOf(temperature));
		}
		if(target == deviationBar) {
			deviation = deviationBar.getValue();
			deviationLabel.setText(String.valueOf(deviation));
		}
	}
}
