/*
 * Modal dialog for a tone conversion. The user picks a target from the names given by
 * BmpDecoder.getAdjustmentNames and sets a cost between -128 and 128, then previews, applies or
 * discards the result on the canvas. The item and scrollbar listeners copy the selection index and
 * cost into fields. The button handler compares them with the pair last passed to
 * previewConversion to decide whether OK commits the preview or applies the conversion afresh.
 * Cancel and the close box both discard the preview through close(), and the constructor returns
 * only after the modal dialog is closed.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging2.BmpDecoder;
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

/**
 * 濃度変換用ダイアログ
 */
public final class ConvertDialog2 extends Dialog implements ActionListener, AdjustmentListener, ItemListener {
    private ViewerFrame frame;
    private GridBagLayout layout = new GridBagLayout();

    /**
     * Index into the target list. The canvas receives only this index together with cost, never
     * the name.
     */
    private int selectedIndex = 0;
    /**
     * Starts equal to selectedIndex; only appliedCost's out-of-range start makes the first Preview
     * run.
     */
    private int appliedIndex = 0;

    private Label targetLabel = new Label("変換対象");
    private Choice targetChoice = new Choice();

    private int cost = 0;
    /**
     * 0xffffff lies outside the scrollbar's range, so it never equals cost until a preview has
     * been made.
     */
    private int appliedCost = 0xffffff;

    private Label costLabel = new Label("コントラスト");
    private Label costValue = new Label(String.valueOf(cost));

    private Scrollbar costScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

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

    public ConvertDialog2(ViewerFrame frame, String title) {
        super(frame, title);

        this.frame = frame;
        addWindowListener(new ConvertDialogWindowListener(this));

        Point p = frame.getLocation();
        Dimension dim = frame.getSize();
        setSize(260, 200);
        setLocation(p.x + (dim.width - 260) / 2, p.y + (dim.height - 200) / 2);

        setResizable(false);
        setModal(true);

        setLayout(layout);

        // Each name becomes one entry in array order, so entry positions match the indexes passed
        // to the canvas. The first entry is selected to agree with selectedIndex 0.
        String[] targetArray = BmpDecoder.getAdjustmentNames();
        for (int i = 0; i < targetArray.length; i++) {
            targetChoice.add(targetArray[i]);
        }
        targetChoice.select(selectedIndex);

        costValue.setSize(30, 10);
        costValue.setAlignment(Label.RIGHT);
        // The reachable maximum is 129 minus the visible amount of 1, so cost runs from -128 to
        // 128, starting at 0 in the middle.
        costScrollbar.setMaximum(128 + 1);
        costScrollbar.setMinimum(-128);
        costScrollbar.setValue(0);
        costScrollbar.setVisibleAmount(1);
        costScrollbar.setUnitIncrement(1);

        addToLayout(targetLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(targetChoice, 0, 1, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
        addToLayout(costLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        addToLayout(costScrollbar, 0, 3, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
        addToLayout(costValue, 1, 2, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);

        addToLayout(previewButton, 0, 4, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
        addToLayout(cancelButton, 1, 4, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
        addToLayout(okButton, 4, 4, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        previewButton.addActionListener(this);

        costScrollbar.addAdjustmentListener(this);
        targetChoice.addItemListener(this);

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
            // Either a changed cost or a changed target triggers a new preview; pressing Preview
            // again with the same pair does nothing.
            if ((appliedCost != cost) | (appliedIndex != selectedIndex)) {
                appliedCost = cost;
                appliedIndex = selectedIndex;
                frame.getCanvas().previewConversion(cost, selectedIndex);
                frame.refreshCanvas();
            }
        }
        if (source == cancelButton) {
            close();
        }
        if (source == okButton) {
            // Without a preview for exactly this pair, the old preview is dropped and the
            // conversion is applied directly. Otherwise the preview is committed.
            if ((appliedCost != cost) | (appliedIndex != selectedIndex)) {
                frame.getCanvas().clearPreview();
                frame.getCanvas().applyConversion(cost, selectedIndex);
            } else {
                frame.getCanvas().applyPreview();
                frame.getCanvas().clearPreview();
            }
            // Undo state is updated after either path, and dispose() skips close(), so the
            // converted image stays.
            frame.updateUndoState();
            dispose();
        }
    }

    @Override
    public final void adjustmentValueChanged(AdjustmentEvent e) {
        Object source = e.getSource();
        if (source == costScrollbar) {
            // Example: dragging to -40 sets cost to -40 and the label to "-40". The canvas is
            // untouched until Preview or OK.
            cost = costScrollbar.getValue();
            costValue.setText(String.valueOf(cost));
        }
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (source == targetChoice) {
            // Only the index is recorded; the canvas changes only on Preview or OK.
            selectedIndex = targetChoice.getSelectedIndex();
        }
    }
}
