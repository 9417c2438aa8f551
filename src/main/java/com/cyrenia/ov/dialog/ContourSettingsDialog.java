/*
 * Modal dialog that sets strength, length and range for a warp-sharp operation on the owner's
 * canvas. Slider events convert bar positions into these values and rewrite the labels. Preview
 * sends them to the canvas, OK commits either the shown preview or fresh values, and Cancel or the
 * close button discards the preview. The last previewed triple decides between the two commit
 * paths. The constructor shows the dialog and, being modal, returns once it closes.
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

public final class ContourSettingsDialog extends Dialog
	implements ActionListener, AdjustmentListener {

	private ViewerFrame owner;
	
	private GridBagLayout layout = new GridBagLayout();
	
	private double strength = 0.2;
	private int length = 5;
	private int range = 5;

	/**
	 * Start at -1, which the sliders never produce, so the first Preview or OK always sees a
	 * change and calls the canvas with real values.
	 */
	private double savedStrength = -1.0;
	private int savedLength = -1;
	private int savedRange = -1;

	private Label strengthTitle = new Label("強度");
	private Label strengthLabel = new Label();
	private Scrollbar strengthBar = new Scrollbar(Scrollbar.HORIZONTAL);

	private Label lengthTitle = new Label("輪郭抽出の長さ");
	private Label lengthLabel = new Label();
	private Scrollbar lengthBar = new Scrollbar(Scrollbar.HORIZONTAL);

	private Label rangeTitle = new Label("輪郭検出の範囲");
	private Label rangeLabel = new Label();
	private Scrollbar rangeBar = new Scrollbar(Scrollbar.HORIZONTAL);
	
	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("キャンセル");
	private Button previewButton = new Button("プレビュー");
	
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

	public ContourSettingsDialog(ViewerFrame owner, String title) {
		super(owner, title);
		this.owner = owner;
		
		addWindowListener(new ContourDialogCloseListener(this));
		Point frameLocation = owner.getLocation();
		Dimension frameSize = owner.getSize();
		
		setSize(260, 260);
		setLocation(frameLocation.x + (frameSize.width - 260) / 2,
			frameLocation.y + (frameSize.height - 260) / 2);
		setResizable(false);
		setModal(true);
		setLayout(layout);
		
		// The bar reaches 0 to 100 (maximum 101 minus visible amount 1), which
		// adjustmentValueChanged divides by 100 to give strength 0.0 to 1.0.
		strengthLabel.setSize(30, 10);
		strengthLabel.setAlignment(Label.RIGHT);
		strengthBar.setMaximum(101);
		strengthBar.setMinimum(0);
		strengthBar.setVisibleAmount(1);
		strengthBar.setUnitIncrement(1);

		lengthLabel.setSize(30, 10);
		lengthLabel.setAlignment(Label.RIGHT);
		// Length and range bars reach 0 to 6; position p maps to the odd size 2p+1, giving 1, 3,
		// up to 13.
		lengthBar.setMaximum(7);
		lengthBar.setMinimum(0);
		lengthBar.setVisibleAmount(1);
		lengthBar.setUnitIncrement(1);

		rangeLabel.setSize(30, 10);
		rangeLabel.setAlignment(Label.RIGHT);
		rangeBar.setMaximum(7);
		rangeBar.setMinimum(0);
		rangeBar.setVisibleAmount(1);
		rangeBar.setUnitIncrement(1);
		
		addToLayout(strengthTitle, 0, 0,
			1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
			2, 0);
		addToLayout(strengthBar, 0, 1,
			6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			0, 20);
		addToLayout(strengthLabel, 1, 0,
			5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
			2, 0);
		addToLayout(lengthTitle, 0, 2,
			1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
			2, 0);
		addToLayout(lengthBar, 0, 3,
			6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			0, 20);
		addToLayout(lengthLabel, 1, 2,
			5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
			2, 0);
		addToLayout(rangeTitle, 0, 4,
			1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
			2, 0);
		addToLayout(rangeBar, 0, 5,
			6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			0, 20);
		addToLayout(rangeLabel, 1, 4,
			5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
			2, 0);
		
		addToLayout(previewButton, 0, 7,
			1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			2, 2);
		addToLayout(cancelButton, 1, 7,
			1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			2, 2);
		addToLayout(okButton, 4, 7,
			2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
			2, 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		strengthBar.addAdjustmentListener(this);
		lengthBar.addAdjustmentListener(this);
		rangeBar.addAdjustmentListener(this);

		// Turns the defaults back into bar positions with the inverse mappings: strength 0.2 gives
		// 20, and length 5 gives (5-1)/2 = 2, which maps back to 2*2+1 = 5.
		strengthBar.setValue((int)(strength * 100.0));
		lengthBar.setValue((length - 1) / 2);
		rangeBar.setValue((range - 1) / 2);
		
		// The value labels are created empty, so they get their first text from the defaults here.
		updateLabels();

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
	
	private void updateLabels() {
		strengthLabel.setText(String.valueOf(strength));
		lengthLabel.setText(String.valueOf(length));
		rangeLabel.setText(String.valueOf(range));
	}

	public final void actionPerformed(ActionEvent evt) {
		Object target = evt.getSource();
		if(target == previewButton) {
			// The canvas is only called when any of the three values differs from the last
			// previewed triple.
			if(strength != savedStrength || savedLength != length
				|| savedRange != range) {
				savedStrength = strength;
				savedLength = length;
				savedRange = range;
				owner.getCanvas().previewWarpSharp(
					strength, length, range);
				owner.refreshCanvas();
			}
		}
		if(target == cancelButton) {
			cancel();
		}
		if(target == okButton) {
			// Changed since the last preview: clear the stale preview and apply the current
			// values. Unchanged: commit the preview already computed. Undo state is refreshed
			// either way before disposing.
			if(strength != savedStrength || savedLength != length
				|| savedRange != range) {
				owner.getCanvas().clearPreview();
				owner.getCanvas().applyWarpSharp(strength, length, range);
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
		if(target == strengthBar) {
			// A bar position of 35 gives strength 0.35.
			strength = strengthBar.getValue() / 100.0;
		}
		if(target == lengthBar) {
			// Shifting left by one doubles the position, so position 3 gives length 7; only odd
			// lengths occur.
			length = (lengthBar.getValue() << 1) + 1;
		}
		if(target == rangeBar) {
			range = (rangeBar.getValue() << 1) + 1;
		}
		// Runs for every adjustment, rewriting all three labels even when one bar moved.
		updateLabels();
	}
}
