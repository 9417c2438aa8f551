/*
 * Modal dialog that collects five settings and hands them to the owner canvas to preview or apply:
 * a threshold, an exposure, an aperture size, a strength percentage and a brighten flag. Scrollbar
 * and checkbox events only update the fields and relabel the values. Preview copies all five into
 * the saved fields, and OK compares against that copy to choose between committing the existing
 * preview and applying fresh. Cancel and the close box discard the preview through cancel(), and
 * the constructor blocks in setVisible until the dialog closes.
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
import java.text.NumberFormat;
import com.cyrenia.imaging3.ViewerFrame;

public final class ThresholdDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {
    private ViewerFrame owner;
    private GridBagLayout layout = new GridBagLayout();
    /**
     * Starts at 128, the middle of the 0 to 255 that the scrollbar allows.
     */
    private int threshold = 128;
    private double exposure = 1.0D;
    /**
     * Odd size derived from the aperture scrollbar; 7 matches the scrollbar's starting value of 3.
     */
    private int aperture = 7;
    /**
     * Percentage from 0 to 100, starting at 50.
     */
    private int strength = 50;
    private boolean brighten = true;
    /**
     * Last previewed settings; each starts outside its field's reachable range or, for the flag,
     * opposite to the starting value, so the first Preview or OK always counts as changed.
     */
    private int savedThreshold = -1;
    private double savedExposure = -99999999.0D;
    private int savedAperture = -1;
    private int savedStrength = -1;
    private boolean savedBrighten = false;
    private Label thresholdLabel = new Label("閾値");
    private Label thresholdValueLabel = new Label();
    private Scrollbar thresholdScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    private Label exposureLabel = new Label("露光量");
    private Label exposureValueLabel = new Label();
    private Scrollbar exposureScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    private Label apertureLabel = new Label("口径");
    private Label apertureValueLabel = new Label();
    private Scrollbar apertureScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    private Label strengthLabel = new Label("強度");
    private Label strengthValueLabel = new Label();
    private Scrollbar strengthScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    /**
     * Starts checked, matching brighten.
     */
    private Checkbox brightenCheckbox = new Checkbox("白く輝かせる", this.brighten);
    private Button okButton = new Button("OK");
    private Button cancelButton = new Button("キャンセル");
    private Button previewButton = new Button("プレビュー");

    /**
     * Builds and shows the modal dialog; the final setVisible(true) does not return until OK,
     * Cancel or the close box disposes it.
     */
    public ThresholdDialog(ViewerFrame owner, String title) {
        super(owner, title);
        this.owner = owner;
        this.addWindowListener(new ThresholdWindowListener(this));
        Point location = owner.getLocation();
        Dimension size = owner.getSize();
        this.setSize(260, 340);
        // Centres the 260x340 dialog over the owner frame.
        this.setLocation(location.x + (size.width - 260) / 2, location.y + (size.height - 340) / 2);
        this.setResizable(false);
        this.setModal(true);
        this.setLayout(this.layout);
        this.thresholdValueLabel.setSize(30, 10);
        this.thresholdValueLabel.setAlignment(Label.RIGHT);
        // A maximum of 256 with a visible amount of 1 caps the value at 255, so threshold covers 0
        // to 255.
        this.thresholdScrollbar.setMaximum(256);
        this.thresholdScrollbar.setMinimum(0);
        this.thresholdScrollbar.setVisibleAmount(1);
        this.thresholdScrollbar.setUnitIncrement(1);
        this.thresholdScrollbar.setValue(this.threshold);
        this.exposureValueLabel.setSize(30, 10);
        this.exposureValueLabel.setAlignment(Label.RIGHT);
        // Highest reachable value is 500, so exposure runs from 0.01 to 5.00, starting at 1.00.
        this.exposureScrollbar.setMaximum(501);
        this.exposureScrollbar.setMinimum(1);
        this.exposureScrollbar.setValue(100);
        this.exposureScrollbar.setVisibleAmount(1);
        this.exposureScrollbar.setUnitIncrement(1);
        this.apertureValueLabel.setSize(30, 10);
        this.apertureValueLabel.setAlignment(Label.RIGHT);
        // Values 0 to 9 map to apertures 1 to 19; the starting value of 3 yields the field's 7.
        this.apertureScrollbar.setMaximum(10);
        this.apertureScrollbar.setMinimum(0);
        this.apertureScrollbar.setVisibleAmount(1);
        this.apertureScrollbar.setUnitIncrement(1);
        this.apertureScrollbar.setValue(3);
        this.strengthValueLabel.setSize(30, 10);
        this.strengthValueLabel.setAlignment(Label.RIGHT);
        // A maximum of 101 leaves 0 to 100 reachable, matching a percentage.
        this.strengthScrollbar.setMaximum(101);
        this.strengthScrollbar.setMinimum(0);
        this.strengthScrollbar.setVisibleAmount(1);
        this.strengthScrollbar.setUnitIncrement(1);
        this.strengthScrollbar.setValue(this.strength);
        // Each setting gets a caption row with its value label right-aligned beside it and a
        // scrollbar row below; the checkbox is on row 8 and the buttons on row 9.
        this.addComponent(this.thresholdLabel, 0, 0, 1, 1, 17, 1, 2, 0);
        this.addComponent(this.thresholdScrollbar, 0, 1, 6, 1, 10, 2, 0, 20);
        this.addComponent(this.thresholdValueLabel, 1, 0, 5, 1, 13, 1, 2, 0);
        this.addComponent(this.exposureLabel, 0, 2, 1, 1, 17, 1, 2, 0);
        this.addComponent(this.exposureScrollbar, 0, 3, 6, 1, 10, 2, 0, 20);
        this.addComponent(this.exposureValueLabel, 1, 2, 5, 1, 13, 1, 2, 0);
        this.addComponent(this.apertureLabel, 0, 4, 1, 1, 17, 1, 2, 0);
        this.addComponent(this.apertureScrollbar, 0, 5, 6, 1, 10, 2, 0, 20);
        this.addComponent(this.apertureValueLabel, 1, 4, 5, 1, 13, 1, 2, 0);
        this.addComponent(this.strengthLabel, 0, 6, 1, 1, 17, 1, 2, 0);
        this.addComponent(this.strengthScrollbar, 0, 7, 6, 1, 10, 2, 0, 20);
        this.addComponent(this.strengthValueLabel, 1, 6, 5, 1, 13, 1, 2, 0);
        this.addComponent(this.brightenCheckbox, 0, 8, 5, 1, 13, 1, 0, 2);
        this.addComponent(this.previewButton, 0, 9, 1, 1, 10, 1, 2, 2);
        this.addComponent(this.cancelButton, 1, 9, 1, 1, 10, 1, 2, 2);
        this.addComponent(this.okButton, 4, 9, 2, 1, 13, 1, 2, 2);
        // Fills the value labels from the starting fields before the dialog is shown.
        this.updateValueLabels();
        // Listeners must be in place before setVisible, which blocks while the dialog is open.
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.previewButton.addActionListener(this);
        this.thresholdScrollbar.addAdjustmentListener(this);
        this.exposureScrollbar.addAdjustmentListener(this);
        this.apertureScrollbar.addAdjustmentListener(this);
        this.strengthScrollbar.addAdjustmentListener(this);
        this.brightenCheckbox.addItemListener(this);
        this.setVisible(true);
    }

    /**
     * Drops any preview and the scaled cache, repaints the owner and closes; package-private so
     * the window listener can call it.
     */
    final void cancel() {
        this.owner.getCanvas().clearPreview();
        this.owner.getCanvas().clearScaledCache();
        this.owner.refreshCanvas();
        this.dispose();
    }

    /**
     * Rewrites all four value labels: threshold and aperture as integers, exposure relative to 1.0
     * with up to two decimals (1.5 shows as 0.5), and strength with a percent sign, e.g. 50%.
     */
    private void updateValueLabels() {
        NumberFormat format;
        (format = NumberFormat.getNumberInstance()).setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(0);
        this.thresholdValueLabel.setText(String.valueOf(this.threshold));
        this.exposureValueLabel.setText(format.format(this.exposure - 1.0D));
        this.apertureValueLabel.setText(String.valueOf(this.aperture));
        this.strengthValueLabel.setText(new StringBuilder(String.valueOf(String.valueOf(this.strength))).append("%").toString());
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source;
        if ((source = event.getSource()) == this.previewButton) {
            // A new preview is made when any of the five settings differs from the last one; ^ on
            // the two flags is true exactly when they differ.
            if (this.threshold != this.savedThreshold | this.savedExposure != this.exposure | this.aperture != this.savedAperture | this.strength != this.savedStrength | this.savedBrighten ^ this.brighten) {
                this.savedThreshold = this.threshold;
                this.savedExposure = this.exposure;
                this.savedAperture = this.aperture;
                this.savedStrength = this.strength;
                this.savedBrighten = this.brighten;
                // The saved copy is taken before previewing so the OK handler can tell whether
                // this preview still matches the current settings.
                this.owner.getCanvas().previewThreshold(this.threshold, this.exposure, this.aperture, this.strength, this.brighten);
                this.owner.refreshCanvas();
            }
        }

        if (source == this.cancelButton) {
            this.cancel();
        }

        if (source == this.okButton) {
            // reuse the preview when the settings have not changed since it was made
            if (this.threshold != this.savedThreshold | this.savedExposure != this.exposure | this.aperture != this.savedAperture | this.strength != this.savedStrength | this.savedBrighten ^ this.brighten) {
                // Something changed since the last preview, or none was made: the stale preview is
                // cleared and the current settings are applied directly.
                this.owner.getCanvas().clearPreview();
                this.owner.getCanvas().applyThreshold(this.threshold, this.exposure, this.aperture, this.strength, this.brighten);
            } else {
                // All five settings still match the preview, so it is committed without
                // recomputing and then released.
                this.owner.getCanvas().applyPreview();
                this.owner.getCanvas().clearPreview();
            }

            // Refreshes the owner's undo state after the canvas change, before closing.
            this.owner.updateUndoState();
            this.dispose();
        }

    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        Object source;
        if ((source = event.getSource()) == this.brightenCheckbox) {
            // Only records the flag; the canvas is untouched until Preview or OK.
            this.brighten = this.brightenCheckbox.getState();
        }

    }

    @Override
    public final void adjustmentValueChanged(AdjustmentEvent event) {
        Object source;
        if ((source = event.getSource()) == this.thresholdScrollbar) {
            // Only the field for the scrollbar that fired changes; the others keep their values.
            this.threshold = this.thresholdScrollbar.getValue();
        }

        if (source == this.exposureScrollbar) {
            // E.g. 250 gives 2.5, which the label shows as 1.5.
            this.exposure = (double)this.exposureScrollbar.getValue() / 100.0D;
        }

        // Doubles the scrollbar value and adds one: value 3 gives 7, value 9 gives 19.
        if (source == this.apertureScrollbar) {
            // always an odd size: 1, 3, 5, ...
            this.aperture = (this.apertureScrollbar.getValue() << 1) + 1;
        }

        if (source == this.strengthScrollbar) {
            this.strength = this.strengthScrollbar.getValue();
        }

        // All four labels are refreshed on every event, not only the one whose scrollbar moved.
        this.updateValueLabels();
    }

    /**
     * Registers the component at the given cell with the given anchor and fill, 2-pixel side
     * insets and the given top and bottom insets, then adds it.
     */
    private void addComponent(Component component, int gridx, int gridy, int gridwidth, int gridheight, int anchor, int fill, int top, int bottom) {
        GridBagConstraints constraints;
        (constraints = new GridBagConstraints()).anchor = anchor;
        constraints.fill = fill;
        constraints.gridx = gridx;
        constraints.gridy = gridy;
        constraints.gridwidth = gridwidth;
        constraints.gridheight = 1;
        constraints.insets = new Insets(top, 2, bottom, 2);
        this.layout.setConstraints(component, constraints);
        this.add(component);
    }
}
