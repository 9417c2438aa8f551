/*
 * Modal dialog for choosing an exposure amount and a target from the adjustment list, previewing
 * the result on the owner's canvas, and then applying or discarding it. Scrollbar and choice
 * events only update the fields exposure and selectedIndex. The buttons read those fields and call
 * into the canvas. Preview records the values it used in savedExposure and savedIndex, so OK can
 * commit the existing preview instead of computing the change again. Cancel and the window close
 * box both go through cancel().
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
import java.text.NumberFormat;
import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging3.ViewerFrame;

public final class ExposureDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {
    private int selectedIndex = 0;
    /**
     * Target index used by the last preview; starting at 0 like selectedIndex does no harm,
     * because savedExposure alone makes the first comparison differ.
     */
    private int savedIndex = 0;
    private Label targetLabel = new Label("変換対象");
    private Choice targetChoice = new Choice();
    private ViewerFrame owner;
    private GridBagLayout layout = new GridBagLayout();
    /**
     * Exposure factor, the scrollbar value divided by 100; 1.0 matches the scrollbar's starting
     * value of 100.
     */
    private double exposure = 1.0D;
    /**
     * Exposure used by the last preview; this sentinel can never equal a reachable exposure (0.01
     * to 5.00), so the first Preview or OK always counts as a change.
     */
    private double savedExposure = -99999999.0D;
    private Label exposureLabel = new Label("露光量");
    private Label valueLabel = new Label();
    private Scrollbar exposureScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    private Button okButton = new Button("OK");
    private Button cancelButton = new Button("キャンセル");
    private Button previewButton = new Button("プレビュー");

    /**
     * Discards any preview and the scaled image cache, repaints the owner and closes;
     * package-private so the window listener can send the close box here.
     */
    final void cancel() {
        this.owner.getCanvas().clearPreview();
        this.owner.getCanvas().clearScaledCache();
        this.owner.refreshCanvas();
        this.dispose();
    }

    /**
     * Builds, lays out and shows the dialog; since it is modal, setVisible(true) at the end blocks
     * until the dialog is disposed, so the constructor returns only after OK, Cancel or close.
     */
    public ExposureDialog(ViewerFrame owner, String title) {
        super(owner, title);
        this.owner = owner;
        this.addWindowListener(new ExposureWindowListener(this));
        Point location = owner.getLocation();
        Dimension size = owner.getSize();
        this.setSize(260, 200);
        // Centres the 260x200 dialog on the owner, e.g. an owner at (100, 50) sized 800x600 gives
        // (100 + 540/2, 50 + 400/2) = (370, 250).
        this.setLocation(location.x + (size.width - 260) / 2, location.y + (size.height - 200) / 2);
        this.setResizable(false);
        this.setModal(true);
        this.setLayout(this.layout);
        // Choice entries follow the order of getAdjustmentNames(), so the selected index is also
        // the position in that list that is passed to the canvas.
        String[] names = BmpDecoder.getAdjustmentNames();
        for (int i = 0; i < names.length; i++) {
            this.targetChoice.add(names[i]);
        }
        this.targetChoice.select(this.selectedIndex);
        this.valueLabel.setSize(30, 10);
        this.valueLabel.setAlignment(Label.RIGHT);
        // With a visible amount of 1 the highest reachable value is 500, so exposure runs from
        // 0.01 to 5.00 and starts at 1.00.
        this.exposureScrollbar.setMaximum(501);
        this.exposureScrollbar.setMinimum(1);
        this.exposureScrollbar.setValue(100);
        this.exposureScrollbar.setVisibleAmount(1);
        this.exposureScrollbar.setUnitIncrement(1);
        // Row 0 holds the caption, row 1 the target choice, row 2 the exposure caption with the
        // value label right-aligned beside it, row 3 the scrollbar and row 4 the buttons; anchors
        // 17, 10 and 13 are the GridBagConstraints WEST, CENTER and EAST, and fills 1 and 2 are
        // BOTH and HORIZONTAL.
        this.addComponent(this.targetLabel, 0, 0, 1, 1, 17, 1, 2, 0);
        this.addComponent(this.targetChoice, 0, 1, 6, 1, 10, 2, 0, 20);
        this.addComponent(this.exposureLabel, 0, 2, 1, 1, 17, 1, 2, 0);
        this.addComponent(this.exposureScrollbar, 0, 3, 6, 1, 10, 2, 0, 20);
        this.addComponent(this.valueLabel, 1, 2, 5, 1, 13, 1, 2, 0);
        this.addComponent(this.previewButton, 0, 4, 1, 1, 10, 1, 2, 2);
        this.addComponent(this.cancelButton, 1, 4, 1, 1, 10, 1, 2, 2);
        this.addComponent(this.okButton, 4, 4, 2, 1, 13, 1, 2, 2);
        // Listeners are attached before setVisible because that call does not return while the
        // modal dialog is open.
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.previewButton.addActionListener(this);
        this.exposureScrollbar.addAdjustmentListener(this);
        this.targetChoice.addItemListener(this);
        // Fills the value label for the starting exposure before display; nothing else sets it
        // until the scrollbar moves.
        this.updateValueLabel();
        this.setVisible(true);
    }

    /**
     * Shows exposure relative to 1.0 with up to two decimals in the default locale: 1.5 shows as
     * 0.5, 1.0 as 0, 0.01 as -0.99.
     */
    private void updateValueLabel() {
        NumberFormat format;
        (format = NumberFormat.getNumberInstance()).setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(0);
        this.valueLabel.setText(format.format(this.exposure - 1.0D));
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source;
        if ((source = event.getSource()) == this.previewButton) {
            // Recomputes the preview only when exposure or target differs from the last preview;
            // the saved copy is updated first, so a repeated click with the same settings does
            // nothing.
            if (this.savedExposure != this.exposure | this.savedIndex != this.selectedIndex) {
                this.savedExposure = this.exposure;
                this.savedIndex = this.selectedIndex;
                this.owner.getCanvas().previewExposure(this.exposure, this.selectedIndex);
                this.owner.refreshCanvas();
            }
        }

        if (source == this.cancelButton) {
            this.cancel();
        }

        if (source == this.okButton) {
            // reuse the preview when the settings have not changed since it was made
            if (this.savedExposure != this.exposure | this.savedIndex != this.selectedIndex) {
                // Settings changed after the last preview, or no preview was made: the stale
                // preview is dropped and the current values are applied directly.
                this.owner.getCanvas().clearPreview();
                this.owner.getCanvas().applyExposure(this.exposure, this.selectedIndex);
            } else {
                // Settings still match the preview, so the preview is committed as is and then
                // released.
                this.owner.getCanvas().applyPreview();
                this.owner.getCanvas().clearPreview();
            }

            // Refreshes the owner's undo state after the canvas has changed, before the dialog
            // closes.
            this.owner.updateUndoState();
            this.dispose();
        }

    }

    @Override
    public final void adjustmentValueChanged(AdjustmentEvent event) {
        Object source;
        if ((source = event.getSource()) == this.exposureScrollbar) {
            // Maps the scrollbar value to a factor, e.g. 250 becomes 2.5, which the label shows as
            // 1.5.
            this.exposure = (double)this.exposureScrollbar.getValue() / 100.0D;
            this.updateValueLabel();
        }

    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        Object source;
        if ((source = event.getSource()) == this.targetChoice) {
            // Records only the index; the canvas is not touched until Preview or OK.
            this.selectedIndex = this.targetChoice.getSelectedIndex();
        }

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
