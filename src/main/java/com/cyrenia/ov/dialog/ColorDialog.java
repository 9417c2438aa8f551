/*
 * Modal dialog for setting the canvas background colour from three 0–255 scrollbars, with an
 * optional link that moves all channels together. Scrollbar events update red, green and blue.
 * updateLabels then pushes those values into the value labels and, when linked, back into every
 * scrollbar. Preview calls previewBackgroundColor only when the colour differs from the last
 * preview. OK either commits that preview or applies the current colour fresh, and Cancel or the
 * close box discard the preview through close(). The constructor returns only once the modal
 * dialog is closed.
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

/**
 * 背景色調整ダイアログ
 */
public final class ColorDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {
    private ViewerFrame frame;
    private GridBagLayout layout = new GridBagLayout();

    private int red = 0;
    private int green = 0;
    private int blue = 0;
    /**
     * Last colour sent to previewBackgroundColor. The value -1 can never come from a scrollbar, so
     * the first Preview always runs and OK without a preview applies the colour directly.
     */
    private int appliedRed = -1;
    private int appliedGreen = -1;
    private int appliedBlue = -1;
    /**
     * When true, moving any channel copies its value to the other two, giving a grey; mirrored by
     * linkCheckbox.
     */
    private boolean linked = true;

    private Label redLabel = new Label("背景色の赤成分");
    /**
     * The value labels start empty and are filled by updateLabels at the end of the constructor.
     */
    private Label redValue = new Label();

    private Scrollbar redScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Label greenLabel = new Label("背景色の緑成分");
    private Label greenValue = new Label();

    private Scrollbar greenScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Label blueLabel = new Label("背景色の青成分");
    private Label blueValue = new Label();

    private Scrollbar blueScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Checkbox linkCheckbox = new Checkbox("連動させる", linked);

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

    public ColorDialog(ViewerFrame frame, String title) {
        super(frame, title);

        this.frame = frame;

        addWindowListener(new ColorDialogWindowListener(this));

        Point p = frame.getLocation();
        Dimension size = frame.getSize();
        setSize(260, 290);
        // Centres the 260 by 290 dialog over the owner frame; for example, a frame at y=50 that is
        // 690 high puts the top edge at 50 + (690 - 290) / 2 = 250.
        setLocation(p.x + (size.width - 260) / 2, p.y + (size.height - 290) / 2);

        setResizable(false);
        setModal(true);

        setLayout(layout);

        redValue.setSize(30, 10);
        redValue.setAlignment(Label.RIGHT);
        // A maximum of 256 with a visible amount of 1 makes 255 the highest reachable value, so
        // each channel spans 0 to 255.
        redScrollbar.setMaximum(256);
        redScrollbar.setMinimum(0);
        redScrollbar.setVisibleAmount(1);
        redScrollbar.setUnitIncrement(1);

        greenValue.setSize(30, 10);
        greenValue.setAlignment(Label.RIGHT);
        greenScrollbar.setMaximum(256);
        greenScrollbar.setMinimum(0);
        greenScrollbar.setVisibleAmount(1);
        greenScrollbar.setUnitIncrement(1);

        blueValue.setSize(30, 10);
        blueValue.setAlignment(Label.RIGHT);
        blueScrollbar.setMaximum(256);
        blueScrollbar.setMinimum(0);
        blueScrollbar.setVisibleAmount(1);
        blueScrollbar.setUnitIncrement(1);

        addToLayout(redLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(redScrollbar, 0, 1, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
        addToLayout(redValue, 1, 0, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(greenLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2,
                0);
        addToLayout(greenScrollbar, 0, 3, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
        addToLayout(greenValue, 1, 2, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(blueLabel, 0, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(blueScrollbar, 0, 5, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
        addToLayout(blueValue, 1, 4, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);

        // The link checkbox spans three columns on its own row, between the blue scrollbar and the
        // buttons.
        addToLayout(linkCheckbox, 0, 6, 3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 0,
                10);
        addToLayout(previewButton, 0, 7, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
        addToLayout(cancelButton, 1, 7, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
        addToLayout(okButton, 4, 7, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        previewButton.addActionListener(this);

        redScrollbar.addAdjustmentListener(this);
        greenScrollbar.addAdjustmentListener(this);
        blueScrollbar.addAdjustmentListener(this);
        linkCheckbox.addItemListener(this);

        // Fills the empty value labels with 0. Since linked starts true, it also sets all three
        // scrollbars to 0 before the dialog appears.
        updateLabels();
        setVisible(true);
    }

    /** プレビューを破棄して画像を戻し、ダイアログを閉じる */
    final void close() {
        frame.getCanvas().clearPreview();
        frame.getCanvas().clearScaledCache();
        frame.refreshCanvas();
        dispose();
    }

    /**
     * Refreshes the three value labels from the fields. Only in linked mode are the scrollbars
     * rewritten, so the two that were not dragged jump to the shared value; unlinked, each
     * scrollbar already shows its own value.
     */
    private void updateLabels() {
        redValue.setText(String.valueOf(red));
        greenValue.setText(String.valueOf(green));
        blueValue.setText(String.valueOf(blue));

        if (linked) {
            redScrollbar.setValue(red);
            greenScrollbar.setValue(green);
            blueScrollbar.setValue(blue);
        }
    }

    /** イベント処理 */
    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == previewButton) {
            // A change in any single channel is enough to make a new preview.
            if ((red != appliedRed) || (green != appliedGreen)
                    || (blue != appliedBlue)) {
                appliedRed = red;
                appliedGreen = green;
                appliedBlue = blue;
                frame.getCanvas().previewBackgroundColor(red, green, blue);
                frame.refreshCanvas();
            }
        }
        if (source == cancelButton) {
            close();
        }
        if (source == okButton) {
            // Committing the preview is only right when it was made with the current colour.
            // Otherwise the preview is discarded and the colour is applied directly.
            if ((red != appliedRed) || (green != appliedGreen)
                    || (blue != appliedBlue)) {
                frame.getCanvas().clearPreview();
                frame.getCanvas().applyBackgroundColor(red, green, blue);
            } else {
                frame.getCanvas().applyPreview();
                frame.getCanvas().clearPreview();
            }
            // Undo state is updated after either path, and dispose() skips close() so the applied
            // colour stays.
            frame.updateUndoState();
            dispose();
        }
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (source == linkCheckbox) {
            // Turning the link on does not make the channels equal at once; they become equal on
            // the next scrollbar move.
            linked = linkCheckbox.getState();
        }
    }

    @Override
    public final void adjustmentValueChanged(AdjustmentEvent e) {
        Object source = e.getSource();
        // Example with the link on: dragging red to 200 sets red, green and blue to 200.
        // updateLabels then moves the green and blue scrollbars to 200 too.
        if (source == redScrollbar) {
            red = redScrollbar.getValue();
            if (linked) {
                green = red;
                blue = red;
            }
        }
        if (source == greenScrollbar) {
            green = greenScrollbar.getValue();
            if (linked) {
                red = green;
                blue = green;
            }
        }
        if (source == blueScrollbar) {
            blue = blueScrollbar.getValue();
            if (linked) {
                red = blue;
                green = blue;
            }
        }
        // Runs for every adjustment, so the labels, and in linked mode the scrollbars, always
        // match the fields.
        updateLabels();
    }
}
