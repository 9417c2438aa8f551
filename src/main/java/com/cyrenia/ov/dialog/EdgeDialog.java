/*
 * Modal dialog that chooses a blur target, an edge-detection algorithm, an edge strength and an
 * odd aperture, and sends them to the owner frame's canvas as an edge blur. Control events only
 * update fields and the two value labels; only the buttons touch the canvas. Preview calls
 * previewEdgeBlur and records the four settings. OK applies either fresh settings or the stored
 * preview and updates undo state. Cancel or window closing runs closeDialog.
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

public final class EdgeDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {
    private ViewerFrame owner;
    private GridBagLayout layout = new GridBagLayout();

    /**
     * Index into targetChoice, where 0 is the first item added.
     */
    private int blurTarget = 0;

    private int algorithm = 0;

    private double strength = 0.5d;

    /**
     * Starts at 3, which is what bar position 1 maps to through the odd-size formula in
     * adjustmentValueChanged.
     */
    private int aperture = 3;

    /**
     * Settings of the last preview. Each sentinel is a value its control never produces, so the
     * first Preview press always runs.
     */
    private int previewedTarget = -1;

    private int previewedAlgorithm = -1;

    private double previewedStrength = -1.0d;

    private int previewedAperture = -1;

    private Label targetLabel = new Label("ブラーの対象");

    private Label algorithmLabel = new Label("アルゴリズム");

    private Label strengthLabel = new Label("輪郭強度");

    private Label apertureLabel = new Label("ガウスフィルタの口径");

    private Label apertureValueLabel = new Label("");

    private Label strengthValueLabel = new Label("");

    private Choice targetChoice = new Choice();

    private Choice algorithmChoice = new Choice();

    private Scrollbar strengthScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Scrollbar apertureScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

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

    private void updateValueLabels() {
        this.strengthValueLabel.setText(String.valueOf(this.strength));
        this.apertureValueLabel.setText(String.valueOf(this.aperture));
    }

    public EdgeDialog(ViewerFrame viewerFrame, String title) {
        super(viewerFrame, title);
        this.owner = viewerFrame;
        addWindowListener(new EdgeDialogWindowListener(this));
        Point location = viewerFrame.getLocation();
        Dimension size = viewerFrame.getSize();
        setSize(280, 330);
        setLocation(location.x + ((size.width - 280) / 2), location.y + ((size.height - 330) / 2));
        setResizable(false);
        setModal(true);
        setLayout(this.layout);
        this.targetChoice.add("輪郭以外(despeckle)");
        this.targetChoice.add("輪郭");
        this.algorithmChoice.add("1次微分");
        this.algorithmChoice.add("2次微分");
        this.algorithmChoice.add("Prewitt");
        this.algorithmChoice.add("Sobel");
        this.algorithmChoice.add("Kirsch");
        this.algorithmChoice.add("Roberts");
        // Explicitly selects index 0, matching the algorithm field.
        this.algorithmChoice.select(this.algorithm);
        this.strengthValueLabel.setSize(30, 10);
        this.apertureValueLabel.setSize(30, 10);
        this.apertureValueLabel.setAlignment(Label.RIGHT);
        this.strengthValueLabel.setAlignment(Label.RIGHT);
        // Aperture positions run from 0 to 9 (maximum 10 less visible amount 1), which gives
        // apertures 1 to 19. Strength positions 0 to 100 give 0.0 to 1.0.
        this.apertureScrollbar.setMaximum(10);
        this.strengthScrollbar.setMaximum(101);
        this.apertureScrollbar.setMinimum(0);
        this.strengthScrollbar.setMinimum(0);
        // Position 50 matches the initial strength 0.5.
        this.strengthScrollbar.setValue(50);
        this.apertureScrollbar.setVisibleAmount(1);
        this.strengthScrollbar.setVisibleAmount(1);
        this.apertureScrollbar.setUnitIncrement(1);
        this.strengthScrollbar.setUnitIncrement(1);
        addComponent(this.targetLabel, 0, 0, 1, 1, 17, 1, 2, 0);
        addComponent(this.targetChoice, 0, 1, 6, 1, 10, 2, 0, 20);
        addComponent(this.algorithmLabel, 0, 2, 1, 1, 17, 1, 2, 0);
        addComponent(this.algorithmChoice, 0, 3, 6, 1, 10, 2, 0, 20);
        addComponent(this.strengthLabel, 0, 4, 1, 1, 17, 1, 2, 0);
        addComponent(this.strengthScrollbar, 0, 5, 6, 1, 10, 2, 0, 20);
        addComponent(this.strengthValueLabel, 1, 4, 5, 1, 13, 1, 2, 0);
        addComponent(this.apertureLabel, 0, 6, 1, 1, 17, 1, 2, 0);
        addComponent(this.apertureScrollbar, 0, 7, 6, 1, 10, 2, 0, 20);
        addComponent(this.apertureValueLabel, 1, 6, 5, 1, 13, 1, 2, 0);
        // The buttons share row 8, below the four caption and control pairs.
        addComponent(this.previewButton, 0, 8, 1, 1, 10, 1, 2, 2);
        addComponent(this.cancelButton, 1, 8, 1, 1, 10, 1, 2, 2);
        addComponent(this.okButton, 4, 8, 2, 1, 13, 1, 2, 2);
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.previewButton.addActionListener(this);
        this.targetChoice.addItemListener(this);
        this.algorithmChoice.addItemListener(this);
        this.strengthScrollbar.addAdjustmentListener(this);
        this.apertureScrollbar.addAdjustmentListener(this);
        // This comes after the listeners are attached, but a programmatic setValue does not fire
        // an AdjustmentEvent in AWT. The aperture therefore keeps its initial 3, which position 1
        // already represents.
        this.apertureScrollbar.setValue(1);
        // Fills the labels with 0.5 and 3 before the dialog is shown. The modal setVisible below
        // then blocks until disposal.
        updateValueLabels();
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
        // Recomputes only when one of the four settings differs from the last preview; a repeated
        // press with nothing changed is ignored.
        if (source == this.previewButton && (this.blurTarget != this.previewedTarget | this.algorithm != this.previewedAlgorithm | this.strength != this.previewedStrength | this.aperture != this.previewedAperture)) {
            this.previewedTarget = this.blurTarget;
            this.previewedAlgorithm = this.algorithm;
            this.previewedStrength = this.strength;
            this.previewedAperture = this.aperture;
            this.owner.getCanvas().previewEdgeBlur(this.blurTarget, this.algorithm, this.strength, this.aperture);
            this.owner.refreshCanvas();
        }
        if (source == this.cancelButton) {
            closeDialog();
        }
        if (source == this.okButton) {
            // Settings changed or never previewed: the preview is cleared and the blur is applied
            // from scratch. Otherwise the preview already on the canvas is committed. Undo state
            // is updated in both cases.
            if (this.blurTarget != this.previewedTarget | this.algorithm != this.previewedAlgorithm | this.strength != this.previewedStrength | this.aperture != this.previewedAperture) {
                this.owner.getCanvas().clearPreview();
                this.owner.getCanvas().applyEdgeBlur(this.blurTarget, this.algorithm, this.strength, this.aperture);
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
        if (source == this.targetChoice) {
            this.blurTarget = this.targetChoice.getSelectedIndex();
        }
        if (source == this.algorithmChoice) {
            this.algorithm = this.algorithmChoice.getSelectedIndex();
        }
    }

    @Override // java.awt.event.AdjustmentListener
    public final void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
        Object source = adjustmentEvent.getSource();
        if (source == this.strengthScrollbar) {
            this.strength = this.strengthScrollbar.getValue() / 100.0d;
        }
        // Position p becomes 2p + 1 through the shift. For example, 4 gives (4 << 1) + 1 = 9, and
        // the top position 9 gives 19.
        if (source == this.apertureScrollbar) {
            // odd aperture sizes: 1, 3, 5, ...
            this.aperture = (this.apertureScrollbar.getValue() << 1) + 1;
        }
        updateValueLabels();
    }
}
