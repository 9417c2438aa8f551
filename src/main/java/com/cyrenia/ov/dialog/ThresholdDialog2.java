/*
 * Modal dialog for binarising the image. A single scrollbar chooses a threshold from 0 to 255,
 * starting at the canvas's current threshold, and the buttons preview, apply or discard the
 * result. The scrollbar listener keeps threshold and its label in step. The button handler
 * compares threshold with the value last passed to previewThreshold to decide whether OK commits
 * the preview or calls applyThreshold directly. Cancel and the close box both discard the preview
 * through close(), and the constructor returns only after the modal dialog is closed.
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

/**
 * 2値化処理用ダイアログ
 */
public final class ThresholdDialog2 extends Dialog implements ActionListener, AdjustmentListener {
    private ViewerFrame frame;
    private GridBagLayout layout = new GridBagLayout();

    /**
     * The 0x80 start is replaced in the constructor by the canvas's own threshold.
     */
    private int threshold = 0x80;
    /**
     * Outside 0 to 255, so the first Preview always runs and OK with no preview applies the
     * threshold directly.
     */
    private int appliedThreshold = 0xffffff;

    private Label thresholdLabel = new Label("閾値");
    private Label thresholdValue = new Label();

    private Scrollbar thresholdScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Button okButton = new Button("OK");
    private Button cancelButton = new Button("キャンセル");
    private Button previewButton = new Button("プレビュー");

    private void addToLayout(Component c, int x, int y, int cx, int cy, int anchor,
            int fill, int topInset, int bottomInset) {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = anchor;
        gbc.fill = fill;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = cx;
        gbc.gridheight = 1;
        gbc.insets = new Insets(topInset, 2, bottomInset, 2);

        layout.setConstraints(c, gbc);
        add(c);
    }

    public ThresholdDialog2(ViewerFrame frame, String title) {
        super(frame, title);

        this.frame = frame;

        addWindowListener(new ThresholdDialogWindowListener(this));

        Point p = frame.getLocation();
        Dimension size = frame.getSize();
        // Centres the 260 by 140 dialog over the frame.
        setSize(260, 140);
        setLocation(p.x + (size.width - 260) / 2, p.y + (size.height - 140) / 2);

        setResizable(false);
        setModal(true);

        setLayout(layout);

        thresholdValue.setSize(30, 10);
        thresholdValue.setAlignment(Label.RIGHT);
        // Reachable values are 0 to 255, since AWT subtracts the visible amount of 1 from the
        // maximum.
        thresholdScrollbar.setMaximum(256);
        thresholdScrollbar.setMinimum(0);
        thresholdScrollbar.setVisibleAmount(1);
        thresholdScrollbar.setUnitIncrement(1);

        // The label and scrollbar start from the canvas's current threshold. This is set before
        // the listener is attached, so no handler runs for it.
        threshold = frame.getCanvas().getThreshold();
        thresholdValue.setText(String.valueOf(threshold));
        thresholdScrollbar.setValue(threshold);

        addToLayout(thresholdLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(thresholdScrollbar, 0, 1, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
        addToLayout(thresholdValue, 1, 0, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);

        // The buttons go on row 3, leaving row 2 empty.
        addToLayout(previewButton, 0, 3, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
        addToLayout(cancelButton, 1, 3, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
        addToLayout(okButton, 4, 3, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        previewButton.addActionListener(this);

        thresholdScrollbar.addAdjustmentListener(this);

        setVisible(true);
    }

    /** プレビューを破棄して画像を戻し、ダイアログを閉じる */
    final void close() {
        frame.getCanvas().clearPreview();
        frame.getCanvas().clearScaledCache();
        frame.refreshCanvas();
        dispose();
    }

    /** イベント処理 */
    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == previewButton) {
            // Skips previewThreshold when the value is unchanged since the last preview.
            if (appliedThreshold != threshold) {
                appliedThreshold = threshold;
                frame.getCanvas().previewThreshold(threshold);
                frame.refreshCanvas();
            }
        }
        if (source == cancelButton) {
            close();
        }
        if (source == okButton) {
            // If the threshold moved after the last preview, or none was made, the stale preview
            // is dropped and the threshold is applied directly. Otherwise the existing preview is
            // committed.
            if (appliedThreshold != threshold) {
                frame.getCanvas().clearPreview();
                frame.getCanvas().applyThreshold(threshold);
            } else {
                frame.getCanvas().applyPreview();
                frame.getCanvas().clearPreview();
            }
            // Runs after either branch; dispose() bypasses close(), so the binarised image is
            // kept.
            frame.updateUndoState();
            dispose();
        }
    }

    @Override
    public final void adjustmentValueChanged(AdjustmentEvent e) {
        Object source = e.getSource();
        if (source == thresholdScrollbar) {
            // Example: dragging to 200 sets threshold to 200 and the label to "200". The canvas
            // changes only on Preview or OK.
            threshold = thresholdScrollbar.getValue();
            thresholdValue.setText(String.valueOf(threshold));
        }
    }
}
