/*
 * Modal dialog where the user picks a number of levels from 2 to 128 for each of red, green and
 * blue, and hands them to the owner frame's canvas. Scrollbar drags update the three level fields.
 * While the link checkbox is set, all three follow the bar that moved. Preview calls
 * previewColorLevels and records the settings it used. OK either applies fresh settings or
 * promotes the stored preview, then updates undo state. Cancel and window closing both go through
 * closeDialog, which clears the preview and repaints before disposing.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging3.ViewerFrame;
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

public final class ColorLevelDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {
    private ViewerFrame owner;
    private GridBagLayout layout = new GridBagLayout();

    /**
     * Current level counts. The initial 2 matches the scrollbar minimum, and updateControls copies
     * these values onto the bars before any listener is attached.
     */
    private int redLevels = 2;

    private int greenLevels = 2;

    private int blueLevels = 2;

    private boolean linked = true;

    /**
     * Settings used by the last preview. -1 lies below the scrollbar range, so the first Preview
     * press always differs and runs, and OK pressed before any preview takes the direct-apply
     * path.
     */
    private int previewedRed = -1;

    private int previewedGreen = -1;

    private int previewedBlue = -1;

    private Label redLabel = new Label("赤色成分の階調数");

    private Label redValueLabel = new Label();

    private Scrollbar redScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Label greenLabel = new Label("緑色成分の階調数");

    private Label greenValueLabel = new Label();

    private Scrollbar greenScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Label blueLabel = new Label("青色成分の階調数");

    private Label blueValueLabel = new Label();

    private Scrollbar blueScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Checkbox linkCheckbox = new Checkbox("連動させる", this.linked);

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
        // Left and right insets are fixed at 2 pixels; only the top and bottom gaps vary per call.
        gridBagConstraints.insets = new Insets(top, 2, bottom, 2);
        this.layout.setConstraints(component, gridBagConstraints);
        add(component);
    }

    public ColorLevelDialog(ViewerFrame viewerFrame, String title) {
        super(viewerFrame, title);
        this.owner = viewerFrame;
        addWindowListener(new ColorLevelDialogWindowListener(this));
        Point location = viewerFrame.getLocation();
        Dimension size = viewerFrame.getSize();
        setSize(260, 290);
        // Centres the dialog over the owner frame. For example, a frame at (100, 50) sized 800x600
        // gives (100 + 270, 50 + 155) = (370, 205). A frame smaller than the dialog gives a
        // negative offset.
        setLocation(location.x + ((size.width - 260) / 2), location.y + ((size.height - 290) / 2));
        setResizable(false);
        // Because the dialog is modal, the setVisible(true) at the end of this constructor blocks
        // until the dialog is disposed, so all setup must come before it.
        setModal(true);
        setLayout(this.layout);
        this.redValueLabel.setSize(30, 10);
        this.redValueLabel.setAlignment(Label.RIGHT);
        // With a visible amount of 1, the highest reachable value is the maximum minus 1, which
        // gives a range of 2 to 128.
        this.redScrollbar.setMaximum(129);
        this.redScrollbar.setMinimum(2);
        this.redScrollbar.setVisibleAmount(1);
        this.redScrollbar.setUnitIncrement(1);
        this.greenValueLabel.setSize(30, 10);
        this.greenValueLabel.setAlignment(Label.RIGHT);
        this.greenScrollbar.setMaximum(129);
        this.greenScrollbar.setMinimum(2);
        this.greenScrollbar.setVisibleAmount(1);
        this.greenScrollbar.setUnitIncrement(1);
        this.blueValueLabel.setSize(30, 10);
        this.blueValueLabel.setAlignment(Label.RIGHT);
        this.blueScrollbar.setMaximum(129);
        this.blueScrollbar.setMinimum(2);
        this.blueScrollbar.setVisibleAmount(1);
        this.blueScrollbar.setUnitIncrement(1);
        // Anchors 17, 10 and 13 are GridBagConstraints WEST, CENTER and EAST, and fills 1 and 2
        // are BOTH and HORIZONTAL. Each caption sits west on an even row with its value label east
        // on the same row, and its scrollbar spans six columns on the row below with a 20-pixel
        // gap under it.
        addComponent(this.redLabel, 0, 0, 1, 1, 17, 1, 2, 0);
        addComponent(this.redScrollbar, 0, 1, 6, 1, 10, 2, 0, 20);
        addComponent(this.redValueLabel, 1, 0, 5, 1, 13, 1, 2, 0);
        addComponent(this.greenLabel, 0, 2, 1, 1, 17, 1, 2, 0);
        addComponent(this.greenScrollbar, 0, 3, 6, 1, 10, 2, 0, 20);
        addComponent(this.greenValueLabel, 1, 2, 5, 1, 13, 1, 2, 0);
        addComponent(this.blueLabel, 0, 4, 1, 1, 17, 1, 2, 0);
        addComponent(this.blueScrollbar, 0, 5, 6, 1, 10, 2, 0, 20);
        addComponent(this.blueValueLabel, 1, 4, 5, 1, 13, 1, 2, 0);
        addComponent(this.linkCheckbox, 0, 6, 3, 1, 13, 1, 0, 10);
        addComponent(this.previewButton, 0, 7, 1, 1, 10, 1, 2, 2);
        addComponent(this.cancelButton, 1, 7, 1, 1, 10, 1, 2, 2);
        addComponent(this.okButton, 4, 7, 2, 1, 13, 1, 2, 2);
        // Sets the labels to 2 and positions all three bars, which start linked, before the
        // listeners are registered.
        updateControls();
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.previewButton.addActionListener(this);
        this.redScrollbar.addAdjustmentListener(this);
        this.greenScrollbar.addAdjustmentListener(this);
        this.blueScrollbar.addAdjustmentListener(this);
        this.linkCheckbox.addItemListener(this);
        setVisible(true);
    }

    final void closeDialog() {
        this.owner.getCanvas().clearPreview();
        this.owner.getCanvas().clearScaledCache();
        this.owner.refreshCanvas();
        dispose();
    }

    /**
     * Rewrites all three value labels, and moves the scrollbars only when linked, so the two bars
     * that were not dragged jump to the shared value. When unlinked, the dragged bar already shows
     * its own value and the others keep theirs.
     */
    private void updateControls() {
        this.redValueLabel.setText(String.valueOf(this.redLevels));
        this.greenValueLabel.setText(String.valueOf(this.greenLevels));
        this.blueValueLabel.setText(String.valueOf(this.blueLevels));
        if (this.linked) {
            this.redScrollbar.setValue(this.redLevels);
            this.greenScrollbar.setValue(this.greenLevels);
            this.blueScrollbar.setValue(this.blueLevels);
        }
    }

    @Override // java.awt.event.ActionListener
    public final void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        // The preview is recomputed only if some level differs from the last previewed set, so a
        // second Preview press without moving a bar does nothing. The non-short-circuit |
        // evaluates all three comparisons but gives the same result as ||.
        if (source == this.previewButton && (this.redLevels != this.previewedRed | this.greenLevels != this.previewedGreen | this.blueLevels != this.previewedBlue)) {
            this.previewedRed = this.redLevels;
            this.previewedGreen = this.greenLevels;
            this.previewedBlue = this.blueLevels;
            this.owner.getCanvas().previewColorLevels(this.redLevels, this.greenLevels, this.blueLevels);
            this.owner.refreshCanvas();
        }
        if (source == this.cancelButton) {
            closeDialog();
        }
        if (source == this.okButton) {
            // If the levels changed since the last preview, or no preview was made, the stale
            // preview is cleared and the levels are applied directly. Otherwise the computed
            // preview is kept through applyPreview. Unlike closeDialog, this path calls neither
            // clearScaledCache nor refreshCanvas.
            if (this.redLevels != this.previewedRed | this.greenLevels != this.previewedGreen | this.blueLevels != this.previewedBlue) {
                this.owner.getCanvas().clearPreview();
                this.owner.getCanvas().applyColorLevels(this.redLevels, this.greenLevels, this.blueLevels);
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
        if (itemEvent.getSource() == this.linkCheckbox) {
            // Only the flag changes, and the levels are not equalized until the next scrollbar
            // move. For example, red 10 and green 20 stay apart when linking is turned on, and
            // dragging blue to 30 then sets all three to 30.
            this.linked = this.linkCheckbox.getState();
        }
    }

    @Override // java.awt.event.AdjustmentListener
    public final void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
        Object source = adjustmentEvent.getSource();
        // Each branch reads the bar that moved and, when linked, copies its value into the other
        // two fields. An event has one source, so at most one branch runs.
        if (source == this.redScrollbar) {
            this.redLevels = this.redScrollbar.getValue();
            if (this.linked) {
                this.greenLevels = this.redLevels;
                this.blueLevels = this.redLevels;
            }
        }
        if (source == this.greenScrollbar) {
            this.greenLevels = this.greenScrollbar.getValue();
            if (this.linked) {
                this.redLevels = this.greenLevels;
                this.blueLevels = this.greenLevels;
            }
        }
        if (source == this.blueScrollbar) {
            this.blueLevels = this.blueScrollbar.getValue();
            if (this.linked) {
                this.redLevels = this.blueLevels;
                this.greenLevels = this.blueLevels;
            }
        }
        updateControls();
    }
}
