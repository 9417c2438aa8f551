/*
 * Modal dialog that collects contour extraction settings and passes them to the owner frame's
 * canvas: an algorithm index and a post-processing index from two choice lists, plus an aperture,
 * a strength and a threshold from scrollbars. Choice and scrollbar events only update fields and
 * value labels, and nothing reaches the canvas until a button is pressed. Preview sends all five
 * values to previewContour and remembers them. OK compares the current values with that record to
 * choose between applyContour and applyPreview, then updates undo state. Cancel and window closing
 * both go through closeDialog.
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

public final class ContourDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {
    private ViewerFrame owner;
    private GridBagLayout layout = new GridBagLayout();

    /**
     * Indexes into algorithmChoice and postProcessChoice, in the order the constructor adds the
     * items. Both start at the first item, which a Choice selects by default.
     */
    private int algorithm = 0;

    private int postProcess = 0;

    /**
     * The initial aperture 1, strength 0.5 and threshold 0 match the scrollbar positions 1, 50 and
     * 0 set in the constructor.
     */
    private int aperture = 1;

    private double strength = 0.5d;

    private int threshold = 0;

    /**
     * Settings of the last preview. Each sentinel lies outside the range its control can produce,
     * so the first Preview press always runs and OK before any preview applies directly.
     */
    private int previewedAlgorithm = -1;

    private int previewedPostProcess = -1;

    private int previewedAperture = -1;

    private double previewedStrength = -1.0d;

    private int previewedThreshold = -1;

    private Label algorithmLabel = new Label("アルゴリズム");

    private Label postProcessLabel = new Label("抽出後の処理");

    private Label apertureLabel = new Label("ガウスフィルタの口径");

    private Label strengthLabel = new Label("強度");

    private Label thresholdLabel = new Label("２値化の閾値");

    private Label thresholdValueLabel = new Label("");

    private Label strengthValueLabel = new Label("");

    private Label apertureValueLabel = new Label("");

    private Choice algorithmChoice = new Choice();

    private Choice postProcessChoice = new Choice();

    private Scrollbar strengthScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Scrollbar apertureScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Scrollbar thresholdScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Button okButton = new Button("OK");

    private Button cancelButton = new Button("キャンセル");

    private Button previewButton = new Button("プレビュー");

    // gridheight is ignored; every component spans a single row
    private void addComponent(Component component, int gridx, int gridy, int gridwidth, int gridheight, int anchor, int fill, int top, int bottom) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = anchor;
        gridBagConstraints.fill = fill;
        gridBagConstraints.gridx = gridx;
        gridBagConstraints.gridy = gridy;
        gridBagConstraints.gridwidth = gridwidth;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.insets = new Insets(top, 2, bottom, 2);
        this.layout.setConstraints(component, gridBagConstraints);
        add(component);
    }

    /**
     * Aperture 1 and threshold 0, the lowest positions of their bars, are shown as a dash.
     * Strength is printed through String.valueOf, so 0.5 shows as 0.5 and 1.0 as 1.0.
     */
    private void updateValueLabels() {
        if (this.aperture == 1) {
            this.apertureValueLabel.setText("-");
        } else {
            this.apertureValueLabel.setText(String.valueOf(this.aperture));
        }
        this.strengthValueLabel.setText(String.valueOf(this.strength));
        if (this.threshold == 0) {
            this.thresholdValueLabel.setText("-");
        } else {
            this.thresholdValueLabel.setText(String.valueOf(this.threshold));
        }
    }

    public ContourDialog(ViewerFrame viewerFrame, String title) {
        super(viewerFrame, title);
        this.owner = viewerFrame;
        addWindowListener(new ContourDialogWindowListener(this));
        Point location = viewerFrame.getLocation();
        Dimension size = viewerFrame.getSize();
        setSize(280, 390);
        // Centres the dialog on the owner. For example, a frame at (0, 0) sized 600x500 gives
        // (160, 55).
        setLocation(location.x + ((size.width - 280) / 2), location.y + ((size.height - 390) / 2));
        setResizable(false);
        setModal(true);
        setLayout(this.layout);
        this.algorithmChoice.add("1次微分");
        this.algorithmChoice.add("2次微分");
        this.algorithmChoice.add("Prewitt");
        this.algorithmChoice.add("Sobel");
        this.algorithmChoice.add("Kirsch");
        this.algorithmChoice.add("Roberts");
        this.postProcessChoice.add("白背景に黒で輪郭線");
        this.postProcessChoice.add("黒背景に白で輪郭線");
        this.postProcessChoice.add("輪郭線を加算");
        this.postProcessChoice.add("輪郭線を減算");
        this.apertureValueLabel.setSize(30, 10);
        this.strengthValueLabel.setSize(30, 10);
        this.thresholdValueLabel.setSize(30, 10);
        this.apertureValueLabel.setAlignment(Label.RIGHT);
        this.strengthValueLabel.setAlignment(Label.RIGHT);
        this.thresholdValueLabel.setAlignment(Label.RIGHT);
        // Reachable values are the maximum minus the visible amount of 1: aperture 1 to 3,
        // strength positions 0 to 100, and threshold 0 to 254.
        this.apertureScrollbar.setMaximum(4);
        this.strengthScrollbar.setMaximum(101);
        this.thresholdScrollbar.setMaximum(255);
        this.apertureScrollbar.setMinimum(1);
        this.strengthScrollbar.setMinimum(0);
        this.thresholdScrollbar.setMinimum(0);
        this.apertureScrollbar.setValue(this.aperture);
        // Bar position 50 corresponds to strength 50 / 100.0 = 0.5, matching the field.
        this.strengthScrollbar.setValue(50);
        this.thresholdScrollbar.setValue(this.threshold);
        this.apertureScrollbar.setVisibleAmount(1);
        this.strengthScrollbar.setVisibleAmount(1);
        this.thresholdScrollbar.setVisibleAmount(1);
        this.apertureScrollbar.setUnitIncrement(1);
        this.strengthScrollbar.setUnitIncrement(1);
        this.thresholdScrollbar.setUnitIncrement(1);
        updateValueLabels();
        // Each caption goes west on an even row, its control spans six columns on the next row
        // with a 20-pixel gap below, and its value label sits east on the caption's row. The
        // buttons share row 11.
        addComponent(this.algorithmLabel, 0, 0, 1, 1, 17, 1, 2, 0);
        addComponent(this.algorithmChoice, 0, 1, 6, 1, 10, 2, 0, 20);
        addComponent(this.postProcessLabel, 0, 2, 1, 1, 17, 1, 2, 0);
        addComponent(this.postProcessChoice, 0, 3, 6, 1, 10, 2, 0, 20);
        addComponent(this.apertureLabel, 0, 4, 1, 1, 17, 1, 2, 0);
        addComponent(this.apertureScrollbar, 0, 5, 6, 1, 10, 2, 0, 20);
        addComponent(this.apertureValueLabel, 1, 4, 5, 1, 13, 1, 2, 0);
        addComponent(this.strengthLabel, 0, 6, 1, 1, 17, 1, 2, 0);
        addComponent(this.strengthScrollbar, 0, 7, 6, 1, 10, 2, 0, 20);
        addComponent(this.strengthValueLabel, 1, 6, 5, 1, 13, 1, 2, 0);
        addComponent(this.thresholdLabel, 0, 8, 1, 1, 17, 1, 2, 0);
        addComponent(this.thresholdScrollbar, 0, 9, 6, 1, 10, 2, 0, 20);
        addComponent(this.thresholdValueLabel, 1, 8, 5, 1, 13, 1, 2, 0);
        addComponent(this.previewButton, 0, 11, 1, 1, 10, 1, 2, 2);
        addComponent(this.cancelButton, 1, 11, 1, 1, 10, 1, 2, 2);
        addComponent(this.okButton, 4, 11, 2, 1, 13, 1, 2, 2);
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.previewButton.addActionListener(this);
        this.algorithmChoice.addItemListener(this);
        this.postProcessChoice.addItemListener(this);
        this.apertureScrollbar.addAdjustmentListener(this);
        this.strengthScrollbar.addAdjustmentListener(this);
        this.thresholdScrollbar.addAdjustmentListener(this);
        // The dialog is modal, so this call blocks until the dialog is disposed, and everything
        // above must already be configured.
        setVisible(true);
    }

    final void closeDialog() {
        this.owner.getCanvas().clearPreview();
        this.owner.getCanvas().clearScaledCache();
        this.owner.refreshCanvas();
        dispose();
    }

    @Override // java.awt.event.ActionListener
    public final void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        // The preview is recomputed only when at least one of the five settings differs from the
        // last one previewed. Strength is always derived the same way from the bar position, so an
        // unmoved bar compares equal.
        if (source == this.previewButton && (this.algorithm != this.previewedAlgorithm | this.postProcess != this.previewedPostProcess | this.aperture != this.previewedAperture | this.strength != this.previewedStrength | this.threshold != this.previewedThreshold)) {
            this.previewedAlgorithm = this.algorithm;
            this.previewedPostProcess = this.postProcess;
            this.previewedAperture = this.aperture;
            this.previewedStrength = this.strength;
            this.previewedThreshold = this.threshold;
            this.owner.getCanvas().previewContour(this.algorithm, this.postProcess, this.aperture, this.strength, this.threshold);
            this.owner.refreshCanvas();
        }
        if (source == this.cancelButton) {
            closeDialog();
        }
        if (source == this.okButton) {
            // Settings changed since the last preview, or no preview was made: the preview is
            // cleared and the contour is applied from scratch. Otherwise the existing preview is
            // committed. Either way undo state is updated before disposal, without the cache
            // clearing that closeDialog does.
            if (this.algorithm != this.previewedAlgorithm | this.postProcess != this.previewedPostProcess | this.aperture != this.previewedAperture | this.strength != this.previewedStrength | this.threshold != this.previewedThreshold) {
                this.owner.getCanvas().clearPreview();
                this.owner.getCanvas().applyContour(this.algorithm, this.postProcess, this.aperture, this.strength, this.threshold);
            } else {
                this.owner.getCanvas().applyPreview();
                this.owner.getCanvas().clearPreview();
            }
            this.owner.updateUndoState();
            dispose();
        }
    }

    @Override // java.awt.event.ItemListener
    public final void itemStateChanged(ItemEvent itemEvent) {
        Object source = itemEvent.getSource();
        if (source == this.algorithmChoice) {
            // getSelectedIndex follows insertion order, so 0 is the first algorithm added and 5
            // the last.
            this.algorithm = this.algorithmChoice.getSelectedIndex();
        }
        if (source == this.postProcessChoice) {
            this.postProcess = this.postProcessChoice.getSelectedIndex();
        }
    }

    @Override // java.awt.event.AdjustmentListener
    public final void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
        Object source = adjustmentEvent.getSource();
        if (source == this.apertureScrollbar) {
            this.aperture = this.apertureScrollbar.getValue();
        }
        if (source == this.strengthScrollbar) {
            // Positions 0 to 100 map to 0.0 to 1.0 in steps of 0.01. For example, position 37
            // gives 0.37.
            this.strength = this.strengthScrollbar.getValue() / 100.0d;
        }
        if (source == this.thresholdScrollbar) {
            this.threshold = this.thresholdScrollbar.getValue();
        }
        // Labels are refreshed after every bar move, whichever bar it was.
        updateValueLabels();
    }
}
