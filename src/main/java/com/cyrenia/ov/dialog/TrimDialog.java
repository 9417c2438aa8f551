/*
 * A modal trimming dialog. Four scrollbars set how many pixels to cut from the top, right, left
 * and bottom of the frame's image, and labels show each margin and the resulting size. Each
 * scrollbar change stores its margin, refreshes the labels and recomputes every scrollbar's
 * maximum so the kept area stays at least one pixel each way. Preview renders the trim only when a
 * margin changed since the last preview, while OK trims with the current margins, records undo and
 * repaints. Cancel and the window's close button go through close, and the constructor does not
 * return until the dialog is disposed.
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

public final class TrimDialog
    extends Dialog
    implements ActionListener, AdjustmentListener {

  /**
   * Places c at (xi, yi) spanning wi columns, with it and ib as top and bottom insets and 2 pixels
   * on each side. gridheight is fixed at 1, so hi has no effect.
   */
  private void addToLayout(Component c, int xi, int yi, int wi, int hi,
                           int a, int f, int it, int ib) {
    GridBagConstraints g = new GridBagConstraints();
    g.anchor = a;
    g.fill = f;
    g.gridx = xi;
    g.gridy = yi;
    g.gridwidth = wi;
    g.gridheight = 1;
    g.insets = new Insets(it, 2, ib, 2);
    layout.setConstraints(c, g);
    add(c);
  }

  /**
   * Computes the kept size as image size minus both opposite margins. For example, a 640-wide
   * image with left 40 and right 100 shows 500 px; the text reads width then height in Japanese.
   */
  private void updateLabels() {
    int w = frame.getCanvas().getImageWidth() - right - left;
    int h = frame.getCanvas().getImageHeight() - top - bottom;
    sizeLabel.setText("横幅" + w + "px 縦幅" + h + "px");
    topValueLabel.setText(top + "px");
    rightValueLabel.setText(right + "px");
    leftValueLabel.setText(left + "px");
    bottomValueLabel.setText(bottom + "px");
  }

  /**
   * Caps each margin by what the opposite margin leaves. The top maximum works out to imageHeight
   * - bottom, and with a visible amount of 1 the scrollbar stops one below that, so at least one
   * row remains. For example, a 100-pixel-high image with bottom 20 lets top reach 79; bottom,
   * left and right follow the same rule.
   */
  private void updateScrollMaxima() {
    int width = frame.getCanvas().getImageWidth() - right - left - 1;
    int height = frame.getCanvas().getImageHeight() - top - bottom - 1;
    topScrollbar.setMaximum(top + height + 1);
    bottomScrollbar.setMaximum(bottom + height + 1);
    leftScrollbar.setMaximum(left + width + 1);
    rightScrollbar.setMaximum(right + width + 1);
  }

  /**
   * Shared exit for Cancel and the window's close button: discards the preview and scaled cache,
   * repaints the frame and disposes the dialog.
   */
  final void close() {
    frame.getCanvas().clearPreview();
    frame.getCanvas().clearScaledCache();
    frame.refreshCanvas();
    dispose();
  }

  public final void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == previewButton) {
      // Skips re-rendering when no margin has moved since the last preview. The last* fields start
      // at -1 and the scrollbar minimum is 0, so the first Preview always renders.
      if ( (top != lastTop) | (right != lastRight) | (left != lastLeft) |
          (bottom != lastBottom)) {
        lastTop = top;
        lastRight = right;
        lastLeft = left;
        lastBottom = bottom;
        // The trim rectangle starts at (left, top), and its size is the image size minus both
        // opposite margins.
        int w = frame.getCanvas().getImageWidth() - right - left;
        int h = frame.getCanvas().getImageHeight() - top - bottom;
        frame.getCanvas().previewTrim(left, top, w, h);
        frame.refreshCanvas();
      }
    }

    if (source == cancelButton) {
      this.close();
    }

    // OK trims from the current margins, whether or not they were previewed, after discarding any
    // preview.
    if (source == okButton) {
      frame.getCanvas().clearPreview();
      int w = frame.getCanvas().getImageWidth() - right - left;
      int h = frame.getCanvas().getImageHeight() - top - bottom;
      frame.getCanvas().trim(left, top, w, h);
      frame.updateUndoState();
      frame.refreshCanvas();
      dispose();
    }
  }

  public final void adjustmentValueChanged(AdjustmentEvent e) {
    Object source = e.getSource();

    if (source == topScrollbar) {
      top = topScrollbar.getValue();
    }
    if (source == rightScrollbar) {
      right = rightScrollbar.getValue();
    }
    if (source == leftScrollbar) {
      left = leftScrollbar.getValue();
    }
    if (source == bottomScrollbar) {
      bottom = bottomScrollbar.getValue();
    }

    // Refreshes labels and maxima after every change, whichever scrollbar moved, because any
    // margin alters both the kept size and the room left for the opposite margin.
    updateLabels();
    updateScrollMaxima();
  }

  private ViewerFrame frame;

  private GridBagLayout layout;
  /**
   * Pixels to remove from each edge, copied from the scrollbars.
   */
  private int top;
  private int right;
  private int left;
  private int bottom;
  /**
   * Margins of the last preview, starting at -1 so the first preview always renders.
   */
  private int lastTop;
  private int lastRight;
  private int lastLeft;
  private int lastBottom;

  private Label trimLabel;
  private Label topLabel;
  private Label rightLabel;
  private Label leftLabel;
  private Label bottomLabel;
  private Label sizeLabel;
  private Label topValueLabel;
  private Label rightValueLabel;
  private Label leftValueLabel;
  private Label bottomValueLabel;

  private Scrollbar topScrollbar;
  private Scrollbar rightScrollbar;
  private Scrollbar leftScrollbar;
  private Scrollbar bottomScrollbar;

  private Button okButton;
  private Button cancelButton;
  private Button previewButton;

  public TrimDialog(ViewerFrame managerFrame, String title) {

    super(managerFrame, title);

    layout = new GridBagLayout();
    top = 0;
    right = 0;
    left = 0;
    bottom = 0;
    lastTop = - 1;
    lastRight = - 1;
    lastLeft = - 1;
    lastBottom = - 1;

    trimLabel = new Label("トリミング後");
    topLabel = new Label("上を削除する幅");
    rightLabel = new Label("右を削除する幅");
    leftLabel = new Label("左を削除する幅");
    bottomLabel = new Label("下を削除する幅");
    sizeLabel = new Label();
    topValueLabel = new Label();
    rightValueLabel = new Label();
    leftValueLabel = new Label();
    bottomValueLabel = new Label();

    topScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    rightScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    leftScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    bottomScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    okButton = new Button("OK");
    cancelButton = new Button("キャンセル");
    previewButton = new Button("プレビュー");

    frame = managerFrame;
    this.addWindowListener(new TrimDialogCloseListener(this));
    Point origin = frame.getLocation();
    Dimension size = frame.getSize();
    this.setSize(260, 390);
    this.setLocation(origin.x + (size.width - 260) / 2,
                     origin.y + (size.height - 390) / 2);
    this.setResizable(false);
    this.setModal(true);
    this.setLayout(layout);

    topValueLabel.setSize(30, 10);
    rightValueLabel.setSize(30, 10);
    leftValueLabel.setSize(30, 10);
    bottomValueLabel.setSize(30, 10);

    topValueLabel.setAlignment(Label.RIGHT);
    rightValueLabel.setAlignment(Label.RIGHT);
    leftValueLabel.setAlignment(Label.RIGHT);
    bottomValueLabel.setAlignment(Label.RIGHT);

    top = 0;
    right = 0;
    left = 0;
    bottom = 0;
    topScrollbar.setValue(0);
    rightScrollbar.setValue(0);
    leftScrollbar.setValue(0);
    bottomScrollbar.setValue(0);

    topScrollbar.setMinimum(0);
    rightScrollbar.setMinimum(0);
    leftScrollbar.setMinimum(0);
    bottomScrollbar.setMinimum(0);

    topScrollbar.setVisibleAmount(1);
    rightScrollbar.setVisibleAmount(1);
    leftScrollbar.setVisibleAmount(1);
    bottomScrollbar.setVisibleAmount(1);

    topScrollbar.setUnitIncrement(1);
    rightScrollbar.setUnitIncrement(1);
    leftScrollbar.setUnitIncrement(1);
    bottomScrollbar.setUnitIncrement(1);

    // Fills in the labels and sets the scrollbar ranges from the full image size before the
    // widgets are laid out.
    updateLabels();
    updateScrollMaxima();

    addToLayout(trimLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                2, 0);
    addToLayout(sizeLabel, 0, 1, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(topLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                2, 0);
    addToLayout(topScrollbar, 0, 3, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
    // Each value label sits to the right of its title in the same row.
    addToLayout(topValueLabel, 1, 2, 5, 1, GridBagConstraints.EAST,
                GridBagConstraints.BOTH, 2, 0);
    addToLayout(rightLabel, 0, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                2, 0);
    addToLayout(rightScrollbar, 0, 5, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(rightValueLabel, 1, 4, 5, 1, GridBagConstraints.EAST,
                GridBagConstraints.BOTH, 2, 0);
    addToLayout(leftLabel, 0, 6, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                2, 0);
    addToLayout(leftScrollbar, 0, 7, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(leftValueLabel, 1, 6, 5, 1, GridBagConstraints.EAST,
                GridBagConstraints.BOTH, 2, 0);
    addToLayout(bottomLabel, 0, 8, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                2, 0);
    addToLayout(bottomScrollbar, 0, 9, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(bottomValueLabel, 1, 8, 5, 1, GridBagConstraints.EAST,
                GridBagConstraints.BOTH, 2, 0);
    addToLayout(previewButton, 0, 11, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
    addToLayout(cancelButton, 1, 11, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
    addToLayout(okButton, 4, 11, 2, 1, GridBagConstraints.EAST,
                GridBagConstraints.BOTH, 2, 2);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    previewButton.addActionListener(this);

    topScrollbar.addAdjustmentListener(this);
    rightScrollbar.addAdjustmentListener(this);
    leftScrollbar.addAdjustmentListener(this);
    bottomScrollbar.addAdjustmentListener(this);

    // Because the dialog is modal, this blocks until dispose, so it must follow all listener
    // registration.
    this.setVisible(true);
  }
}
