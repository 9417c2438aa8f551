/*
 * Modal dialog for choosing a gamma value and a target from the adjustment list, previewing it on
 * the owner's canvas and then applying or discarding it. The scrollbar and choice handlers only
 * update the fields gamma and selectedIndex. Preview stores the values it used in savedGamma and
 * savedIndex, and OK compares against them to decide whether to commit that preview or apply
 * fresh. Cancel and the close box both discard the preview through cancel().
 */
package com.cyrenia.ov.dialog;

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
import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging3.ViewerFrame;

public final class GammaDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {
    private int selectedIndex = 0;
    private int savedIndex = 0;
    private Label targetLabel = new Label("変換対象");
    private Choice targetChoice = new Choice();
    private ViewerFrame owner;
    private GridBagLayout layout = new GridBagLayout();
    /**
     * Gamma factor, the scrollbar value divided by 100, starting at 1.0 to match the scrollbar's
     * value of 100.
     */
    private double gamma = 1.0D;
    /**
     * Gamma used by the last preview; the sentinel lies outside the reachable 0.01 to 2.00, so the
     * first Preview or OK always sees a change.
     */
    private double savedGamma = -99999999.0D;
    private Label gammaLabel = new Label("ガンマ");
    /**
     * Starts as "1.0", the same String.valueOf form that every later update writes.
     */
    private Label valueLabel = new Label(String.valueOf(this.gamma));
    private Scrollbar gammaScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    private Button okButton = new Button("OK");
    private Button cancelButton = new Button("キャンセル");
    private Button previewButton = new Button("プレビュー");

    /**
     * Builds and shows the modal dialog; the final setVisible(true) blocks, so the constructor
     * returns only once the dialog has been disposed.
     */
    public GammaDialog(ViewerFrame owner, String title) {
        super(owner, title);
        this.owner = owner;
        this.addWindowListener(new GammaWindowListener(this));
        Point location = owner.getLocation();
        Dimension size = owner.getSize();
        this.setSize(260, 200);
        // Centres the 260x200 dialog over the owner frame using the owner's location and size.
        this.setLocation(location.x + (size.width - 260) / 2, location.y + (size.height - 200) / 2);
        this.setResizable(false);
        this.setModal(true);
        this.setLayout(this.layout);
        // Choice order follows getAdjustmentNames(), so the selected index doubles as the target
        // index passed to the canvas.
        String[] names = BmpDecoder.getAdjustmentNames();
        for (int i = 0; i < names.length; i++) {
            this.targetChoice.add(names[i]);
        }
        this.targetChoice.select(this.selectedIndex);
        this.valueLabel.setSize(30, 10);
        this.valueLabel.setAlignment(Label.RIGHT);
        // With a visible amount of 1 the highest reachable value is 200, so gamma spans 0.01 to
        // 2.00.
        this.gammaScrollbar.setMaximum(201);
        this.gammaScrollbar.setMinimum(1);
        this.gammaScrollbar.setValue(100);
        this.gammaScrollbar.setVisibleAmount(1);
        this.gammaScrollbar.setUnitIncrement(1);
        // Caption row, choice row, gamma caption with the right-aligned value label beside it,
        // scrollbar row, then the Preview, Cancel and OK buttons on row 4.
        this.addComponent(this.targetLabel, 0, 0, 1, 1, 17, 1, 2, 0);
        this.addComponent(this.targetChoice, 0, 1, 6, 1, 10, 2, 0, 20);
        this.addComponent(this.gammaLabel, 0, 2, 1, 1, 17, 1, 2, 0);
        this.addComponent(this.gammaScrollbar, 0, 3, 6, 1, 10, 2, 0, 20);
        this.addComponent(this.valueLabel, 1, 2, 5, 1, 13, 1, 2, 0);
        this.addComponent(this.previewButton, 0, 4, 1, 1, 10, 1, 2, 2);
        this.addComponent(this.cancelButton, 1, 4, 1, 1, 10, 1, 2, 2);
        this.addComponent(this.okButton, 4, 4, 2, 1, 13, 1, 2, 2);
        // Registered before setVisible, which blocks while the modal dialog is showing.
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.previewButton.addActionListener(this);
        this.gammaScrollbar.addAdjustmentListener(this);
        this.targetChoice.addItemListener(this);
        this.setVisible(true);
    }

    /**
     * Drops any preview and the scaled cache, repaints the owner and closes; package-private so
     * the window listener can reach it.
     */
    final void cancel() {
        this.owner.getCanvas().clearPreview();
        this.owner.getCanvas().clearScaledCache();
        this.owner.refreshCanvas();
        this.dispose();
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source;
        if ((source = event.getSource()) == this.previewButton) {
            // A new preview is made only when gamma or target differs from the last one; a second
            // click with the same settings does nothing.
            if (this.savedGamma != this.gamma | this.savedIndex != this.selectedIndex) {
                this.savedGamma = this.gamma;
                this.savedIndex = this.selectedIndex;
                this.owner.getCanvas().previewGamma(this.gamma, this.selectedIndex);
                this.owner.refreshCanvas();
            }
        }

        if (source == this.cancelButton) {
            this.cancel();
        }

        if (source == this.okButton) {
            // reuse the preview when the settings have not changed since it was made
            if (this.savedGamma != this.gamma | this.savedIndex != this.selectedIndex) {
                // Settings differ from the last preview, or none exists: the preview is cleared
                // and the current gamma is applied directly.
                this.owner.getCanvas().clearPreview();
                this.owner.getCanvas().applyGamma(this.gamma, this.selectedIndex);
            } else {
                // Unchanged since the preview, so it is committed rather than recomputed, then
                // released.
                this.owner.getCanvas().applyPreview();
                this.owner.getCanvas().clearPreview();
            }

            // Undo state is refreshed after the canvas change and before closing.
            this.owner.updateUndoState();
            this.dispose();
        }

    }

    @Override
    public final void adjustmentValueChanged(AdjustmentEvent event) {
        Object source;
        if ((source = event.getSource()) == this.gammaScrollbar) {
            // E.g. value 37 gives 0.37 and value 200 gives 2.0, shown without formatting.
            this.gamma = (double)this.gammaScrollbar.getValue() / 100.0D;
            this.valueLabel.setText(String.valueOf(this.gamma));
        }

    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        Object source;
        if ((source = event.getSource()) == this.targetChoice) {
            // Only the index is stored; the canvas waits for Preview or OK.
            this.selectedIndex = this.targetChoice.getSelectedIndex();
        }

    }

    /**
     * Registers the component in the grid bag at the given cell, anchor and fill, with 2-pixel
     * side insets and the given top and bottom insets.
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
