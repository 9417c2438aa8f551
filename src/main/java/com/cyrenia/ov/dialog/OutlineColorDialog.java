/*
 * Runs a modal dialog over the viewer frame's canvas. Item events record the two selected indices,
 * Preview hands them to the canvas's outline-color preview, OK either commits that preview or
 * applies afresh, and Cancel or closing the window drops the preview. The applied indices record
 * what the canvas currently previews. The constructor shows the modal dialog, so it returns only
 * after disposal.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Modal dialog choosing whether non-outline pixels become white or black and the neighborhood, with preview.
 */
public final class OutlineColorDialog extends Dialog implements ActionListener, ItemListener {
    private ViewerFrame owner;

    // Elements
    private GridBagLayout layout = new GridBagLayout();
    /**
     * Selected indices, 0 or 1; 0 matches the first item, which a Choice selects by default.
     */
    private int targetIndex = 0;
    private int neighborIndex = 0;
    /**
     * Indices last previewed; -1 matches no choice, so the first Preview always renders and OK
     * without a preview applies directly.
     */
    private int appliedTargetIndex = -1;
    private int appliedNeighborIndex = -1;

    private Label targetLabel = new Label("下地と対象");
    private Choice targetChoice = new Choice();

    private Label neighborLabel = new Label("近傍");
    private Choice neighborChoice = new Choice();

    private Button okButton = new Button("OK");
    private Button cancelButton = new Button("キャンセル");
    private Button previewButton = new Button("プレビュー");

    /**
     * add to layout
     */
    private void addToLayout(Component c, int x, int y, int w, int h, int anchor, int fill, int t, int b) {
        GridBagConstraints con = new GridBagConstraints();

        con.anchor = anchor;
        con.fill = fill;
        con.gridx = x;
        con.gridy = y;
        con.gridwidth = w;
        con.gridheight = h;
        con.insets = new Insets(t, 2, b, 2);
        layout.setConstraints(c, con);
        add(c);
    }

    /**
     * Builds the dialog centered on the frame and shows it.
     */
    public OutlineColorDialog(ViewerFrame frame, String title) {
        super(frame, title);
        owner = frame;
        addWindowListener(new OutlineColorWindowCloser(this));
        Point pnt = frame.getLocation();
        Dimension dim = frame.getSize();
        setSize(260, 210);
        // Centers on the frame: a frame at (100, 50) sized 800 by 600 gives x = 100 + 270 = 370
        // and y = 50 + 195 = 245; a smaller frame yields negative offsets.
        setLocation(pnt.x + (dim.width - 260) / 2, pnt.y + (dim.height - 210) / 2);
        setResizable(false);
        setModal(true);
        setLayout(layout);
        targetChoice.add("輪郭以外を白へ");
        targetChoice.add("輪郭以外を黒へ");
        neighborChoice.add("4近傍");
        neighborChoice.add("8近傍");
        // Rows 0 to 3 hold the labels and the six-column choices; row 4 is unused and the buttons
        // sit in row 5.
        addToLayout(targetLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(targetChoice, 0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        addToLayout(neighborLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(neighborChoice, 0, 3, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        addToLayout(previewButton, 0, 5, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
        addToLayout(cancelButton, 1, 5, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
        addToLayout(okButton, 4, 5, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);
        // Added before setVisible, since showing this modal dialog blocks until it is disposed.
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        previewButton.addActionListener(this);
        targetChoice.addItemListener(this);
        neighborChoice.addItemListener(this);
        setVisible(true);
    }

    /**
     * Close Dialog, discarding any preview
     */
    final void closeDialog() {
        // Clears the preview and scaled cache and repaints to restore the unchanged view; reached
        // from Cancel and from the window closer.
        owner.getCanvas().clearPreview();
        owner.getCanvas().clearScaledCache();
        owner.refreshCanvas();
        dispose();
    }

    /**
     * Handles the buttons
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        // preview
        if (src == previewButton) {
            // Calls the canvas only when a choice changed since the last preview, then remembers
            // the pair sent.
            if ((targetIndex != appliedTargetIndex) | (neighborIndex != appliedNeighborIndex)) {
                appliedTargetIndex = targetIndex;
                appliedNeighborIndex = neighborIndex;
                owner.getCanvas().previewOutlineColor(targetIndex, neighborIndex);
                owner.refreshCanvas();
            }
        }
        // cancel
        if (src == cancelButton) {
            closeDialog();
        }
        // ok
        if (src == okButton) {
            // With no preview, or one made for other choices, the preview is dropped and the
            // operation applied fresh; otherwise the preview itself is committed.
            if ((targetIndex != appliedTargetIndex) | (neighborIndex != appliedNeighborIndex)) {
                owner.getCanvas().clearPreview();
                owner.getCanvas().applyOutlineColor(targetIndex, neighborIndex);
            } else {
                owner.getCanvas().applyPreview();
                owner.getCanvas().clearPreview();
            }
            // Shared by both branches so the frame refreshes its undo state before disposal.
            owner.updateUndoState();
            dispose();
        }
    }

    /**
     * Tracks the selected choices
     */
    @Override
    public final void itemStateChanged(ItemEvent e) {
        Object src = e.getSource();
        // target
        if (src == targetChoice) {
            // Stores the index only; the canvas is untouched until Preview or OK.
            targetIndex = targetChoice.getSelectedIndex();
        }
        // neighbor
        if (src == neighborChoice) {
            neighborIndex = neighborChoice.getSelectedIndex();
        }
    }
}
