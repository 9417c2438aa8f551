/*
 * Modal AWT dialog that lets the user pick a brush diameter and intensity with two scrollbars,
 * then preview, apply or discard the brush on the frame's canvas. The scrollbar listener keeps
 * size and intensity in step with the controls. The button handler compares them with the values
 * last sent to previewBrush to decide whether OK commits the existing preview or applies the brush
 * afresh. Cancel and the window's close box both go through close(), which drops any preview and
 * repaints. Because the dialog is modal and shown at the end of the constructor, the constructor
 * returns only after the dialog is closed.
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
 * ブラシ設定ダイアログ
 */
public final class BrushDialog2 extends Dialog implements ActionListener, AdjustmentListener {
    private ViewerFrame frame;
    private GridBagLayout layout = new GridBagLayout();

    /**
     * Current diameter in pixels, always odd: 3, 5 or 7, from scrollbar positions 1 to 3.
     */
    private int size = 3;
    /**
     * Current intensity as a fraction from 0.0 to 1.0, shown as a whole percentage in
     * intensityValue.
     */
    private double intensity = 1.0;
    /**
     * Settings last handed to previewBrush. The starting values lie outside anything the
     * scrollbars can produce, so the first Preview always runs and an OK without any preview
     * applies the brush directly.
     */
    private int appliedSize = 0xffffff;
    private double appliedIntensity = -5.0;

    private Label sizeLabel = new Label("口径");
    private Label sizeValue = new Label(String.valueOf(size));

    private Scrollbar sizeScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Label intensityLabel = new Label("強度");
    private Label intensityValue = new Label(String.valueOf((int) (100 * intensity)) + "%");

    private Scrollbar intensityScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Button okButton = new Button("OK");
    private Button cancelButton = new Button("キャンセル");
    private Button previewButton = new Button("プレビュー");

    /**
     * Places one component on the shared GridBagLayout at column x, row y, spanning cx columns and
     * one row. It uses 2-pixel side gaps and the given top and bottom gaps, then adds the
     * component to the dialog.
     */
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

    public BrushDialog2(ViewerFrame frame, String title) {
        super(frame, title);

        this.frame = frame;

        addWindowListener(new BrushDialogWindowListener2(this));

        Point p = frame.getLocation();
        Dimension size = frame.getSize();
        // Centres the 260 by 200 dialog over the frame. For a frame at x=100 that is 800 wide, the
        // dialog's left edge lands at 100 + (800 - 260) / 2 = 370.
        setSize(260, 200);
        setLocation(p.x + (size.width - 260) / 2, p.y + (size.height - 200) / 2);

        setResizable(false);
        setModal(true);

        setLayout(layout);

        sizeValue.setSize(30, 10);
        sizeValue.setAlignment(Label.RIGHT);
        // An AWT scrollbar's highest reachable value is its maximum minus the visible amount, so
        // this one yields 1 to 3. Position 1 matches the initial size of 3.
        sizeScrollbar.setMaximum(4);
        sizeScrollbar.setMinimum(1);
        sizeScrollbar.setValue(1);
        sizeScrollbar.setVisibleAmount(1);
        sizeScrollbar.setUnitIncrement(1);

        intensityValue.setSize(30, 10);
        intensityValue.setAlignment(Label.RIGHT);
        // By the same rule this bar runs from 0 to 100, one step per percent.
        intensityScrollbar.setMaximum(101);
        intensityScrollbar.setMinimum(0);
        intensityScrollbar.setVisibleAmount(1);
        intensityScrollbar.setUnitIncrement(1);

        // Each caption sits in the row above its scrollbar, with its value label to the right
        // spanning the remaining five columns; the buttons share the bottom row.
        addToLayout(sizeLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(sizeScrollbar, 0, 1, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
        addToLayout(sizeValue, 1, 0, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(intensityLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2,
                0);
        addToLayout(intensityScrollbar, 0, 3, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
        addToLayout(intensityValue, 1, 2, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);

        addToLayout(previewButton, 0, 5, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
        addToLayout(cancelButton, 1, 5, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
        addToLayout(okButton, 4, 5, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        previewButton.addActionListener(this);

        sizeScrollbar.addAdjustmentListener(this);
        intensityScrollbar.addAdjustmentListener(this);

        // Starts the intensity bar at 100, matching the initial intensity of 1.0 and the "100%"
        // label.
        intensityScrollbar.setValue(100);

        // Blocks here until the modal dialog is closed.
        setVisible(true);
    }

    /** プレビューを破棄して画像を戻し、ダイアログを閉じる */
    final void close() {
        // The preview is dropped before the canvas is refreshed, so the repaint shows the image
        // without it.
        frame.getCanvas().clearPreview();
        frame.getCanvas().clearScaledCache();
        frame.refreshCanvas();
        dispose();
    }

    /** イベント処理 */
    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == cancelButton) {
            close();
        }
        if (source == previewButton) {
            // Calls previewBrush only when either setting changed since the last preview, so
            // pressing Preview twice without moving a scrollbar does no work.
            if ((size != appliedSize) | (intensity != appliedIntensity)) {
                appliedSize = size;
                appliedIntensity = intensity;
                frame.getCanvas().previewBrush(size, intensity);
                frame.refreshCanvas();
            }
        }
        if (source == okButton) {
            // If the settings changed after the last preview, or no preview was made, the stale
            // preview is thrown away and the brush is applied with the current settings. Otherwise
            // the preview already on the canvas is committed as it is.
            if ((size != appliedSize) | (intensity != appliedIntensity)) {
                frame.getCanvas().clearPreview();
                frame.getCanvas().applyBrush(size, intensity);
            } else {
                frame.getCanvas().applyPreview();
                frame.getCanvas().clearPreview();
            }
            // Runs after either branch. The dialog is then disposed without going through close(),
            // so the applied image is kept.
            frame.updateUndoState();
            dispose();
        }
    }

    @Override
    public final void adjustmentValueChanged(AdjustmentEvent e) {
        Object source = e.getSource();
        if (source == sizeScrollbar) {
            // スクロールバーの値 1..3 を口径 3, 5, 7 に変換する
            size = (sizeScrollbar.getValue() << 1) + 1;
            sizeValue.setText(String.valueOf(size));
        }
        if (source == intensityScrollbar) {
            // Position 75 gives intensity 0.75 and the label "75%".
            intensity = intensityScrollbar.getValue() / 100.0;
            intensityValue.setText(String.valueOf(intensityScrollbar.getValue()) + "%");
        }
    }
}
