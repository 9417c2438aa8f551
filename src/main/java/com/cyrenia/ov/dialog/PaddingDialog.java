/*
 * Shows a modal dialog with four bars, 0 to 512 pixels each, for margins to add around the canvas
 * image. A checkbox moves all four bars together, and another sets the stretchFromOriginal flag
 * passed to the canvas. Each bar move updates the margin fields and, through updateSizeLabels, the
 * padded image size and the per-side labels. Preview sends the margins to the canvas only when
 * they or the flag changed since the last preview. Cancel or the close box discards the preview
 * through closeDialog, and OK always clears the preview and applies the padding anew before
 * updating undo state.
 */
package com.cyrenia.ov.dialog;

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
import com.cyrenia.imaging3.ViewerFrame;

public final class PaddingDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener
{
  private ViewerFrame editor;

  private GridBagLayout layout = new GridBagLayout();
  /**
   * Margins in pixels, one per side, all starting at 0.
   */
  private int top = 0, right = 0, left = 0, bottom = 0;
  /**
   * Both checkboxes take their initial checked state from these two values.
   */
  private boolean linked = true, stretchFromOriginal = true;
  /**
   * The previous* fields hold the last previewed settings; -1 lies below every bar's range, so the
   * first Preview always runs.
   */
  private int previousTop = -1, previousRight = -1, previousLeft = -1, previousBottom = -1;
  private boolean previousStretch = false;
  private Label
   sizeLabel = new Label("挿入後の大きさ"),
   topLabel = new Label("上の余白の幅"),
   rightLabel = new Label("右の余白の幅"),
   leftLabel = new Label("左の余白の幅"),
   bottomLabel = new Label("下の余白の幅"),
   sizeValue = new Label(""),
   topValue = new Label(""),
   rightValue = new Label(""),
   leftValue = new Label(""),
   bottomValue = new Label("");
  private Scrollbar
   topBar = new Scrollbar(Scrollbar.HORIZONTAL),
   rightBar = new Scrollbar(Scrollbar.HORIZONTAL),
   leftBar = new Scrollbar(Scrollbar.HORIZONTAL),
   bottomBar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Checkbox
   linkCheckbox = new Checkbox("連動させる", linked),
   stretchCheckbox = new Checkbox("原画から引き伸ばす", stretchFromOriginal);
  private Button
   okButton = new Button("OK"),
   cancelButton = new Button("キャンセル"),
   previewButton = new Button("プレビュー");

  /**
   * Places the component in cell (x, y), spanning gridwidth columns and one row, with 2-pixel side
   * insets and the given top and bottom insets, then adds it.
   */
  private void addToLayout(Component component, int x, int y, int gridwidth, int gridheight, int anchor, int fill, int top, int bottom)
  {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = anchor;
    constraints.fill = fill;
    constraints.gridx = x;
    constraints.gridy = y;
    constraints.gridwidth = gridwidth;
    constraints.gridheight = 1;
    constraints.insets = new Insets(top, 2, bottom, 2);
    layout.setConstraints(component, constraints);
    add(component);
  }

  /**
   * Adds left and right to the image width and top and bottom to the image height; a 640 by 480
   * image with 10-pixel margins on every side shows 660 by 500.
   */
  private void updateSizeLabels()
  {
    int width = editor.getCanvas().getImageWidth() + right + left,
        height = editor.getCanvas().getImageHeight() + top + bottom;

    sizeValue.setText("横幅" + width + "px 縦幅" + height + "px");
    topValue.setText(String.valueOf(top) + "px");
    rightValue.setText(String.valueOf(right) + "px");
    leftValue.setText(String.valueOf(left) + "px");
    bottomValue.setText(String.valueOf(bottom) + "px");

    // When linking is on, adjustmentValueChanged has made all four fields equal, and writing them
    // into the bars makes the other three bars follow the one the user dragged; with linking off,
    // only the dragged bar moves.
    if (linked)
    {
      topBar.setValue(top);
      rightBar.setValue(right);
      leftBar.setValue(left);
      bottomBar.setValue(bottom);
    }
  }

  public PaddingDialog(ViewerFrame editor, String title)
  {
    super(editor, title);
    this.editor = editor;
    
    addWindowListener(new PaddingWindowListener(this));
    Point windowPoint = editor.getLocation();
    Dimension windowSize = editor.getSize();
    // Taller than the other dialogs, to fit four bars and two checkboxes.
    int DialogWidth = 260, DialogHeight = 450;

    setSize(DialogWidth, DialogHeight);
    // Centers the dialog over the editor; an editor at (0, 0) sized 800 by 600 puts it at (270,
    // 75).
    setLocation(windowPoint.x + (windowSize.width - DialogWidth) / 2, windowPoint.y + (windowSize.height - DialogHeight) / 2);
    setResizable(false);
    setModal(true);
    setLayout(layout);

    topValue.setSize(30, 10);
    rightValue.setSize(30, 10);
    leftValue.setSize(30, 10);
    bottomValue.setSize(30, 10);
    topValue.setAlignment(Label.RIGHT);
    rightValue.setAlignment(Label.RIGHT);
    leftValue.setAlignment(Label.RIGHT);
    bottomValue.setAlignment(Label.RIGHT);

    top = 0;
    right = 0;
    left = 0;
    bottom = 0;
    // With a visible amount of 1, each bar's value runs from 0 to 512.
    topBar.setMaximum(513);
    rightBar.setMaximum(513);
    leftBar.setMaximum(513);
    bottomBar.setMaximum(513);
    topBar.setValue(top);
    rightBar.setValue(right);
    leftBar.setValue(left);
    bottomBar.setValue(bottom);
    topBar.setMinimum(0);
    rightBar.setMinimum(0);
    leftBar.setMinimum(0);
    bottomBar.setMinimum(0);
    topBar.setVisibleAmount(1);
    rightBar.setVisibleAmount(1);
    leftBar.setVisibleAmount(1);
    bottomBar.setVisibleAmount(1);
    topBar.setUnitIncrement(1);
    rightBar.setUnitIncrement(1);
    leftBar.setUnitIncrement(1);
    bottomBar.setUnitIncrement(1);

    // Fills the size label with the unpadded image size and the side labels with 0px; this reads
    // the editor's canvas, so the canvas must already exist.
    updateSizeLabels();
    addToLayout(sizeLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(sizeValue, 0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(topLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(topBar, 0, 3, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(topValue, 1, 2, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(rightLabel, 0, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(rightBar, 0, 5, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(rightValue, 1, 4, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(leftLabel, 0, 6, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(leftBar, 0, 7, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(leftValue, 1, 6, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(bottomLabel, 0, 8, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(bottomBar, 0, 9, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(bottomValue, 1, 8, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(linkCheckbox, 0, 10, 3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 0, 10);
    addToLayout(stretchCheckbox, 0, 11, 3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 0, 10);
    addToLayout(previewButton, 0, 12, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
    addToLayout(cancelButton, 1, 12, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
    addToLayout(okButton, 4, 12, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    previewButton.addActionListener(this);
    topBar.addAdjustmentListener(this);
    rightBar.addAdjustmentListener(this);
    leftBar.addAdjustmentListener(this);
    bottomBar.addAdjustmentListener(this);
    linkCheckbox.addItemListener(this);
    stretchCheckbox.addItemListener(this);

    // Blocks here until the modal dialog is disposed, so all listeners are attached first.
    setVisible(true);
  }

  final void closeDialog()
  {
    // Drops any preview and the scaled cache and redraws; Cancel and the window close box both end
    // here.
    editor.getCanvas().clearPreview();
    editor.getCanvas().clearScaledCache();
    editor.refreshCanvas();
    dispose();
  }

  public final void actionPerformed(ActionEvent actionEvent)
  {
    Object actionObject = actionEvent.getSource();
  
    // A change to any margin or to the stretch flag triggers a new preview; ^ on two booleans is
    // true exactly when they differ.
    if (actionObject == previewButton)
      if (bottom != previousBottom | top != previousTop | right != previousRight | left != previousLeft | stretchFromOriginal ^ previousStretch)
      {
        previousTop = top;
        previousRight = right;
        previousLeft = left;
        previousBottom = bottom;
        previousStretch = stretchFromOriginal;
        // The canvas methods take the margins in top, right, bottom, left order, which is not the
        // order the fields are declared in.
        editor.getCanvas().previewPadding(top, right, bottom, left, stretchFromOriginal);
        editor.refreshCanvas();
      } 

    if (actionObject == cancelButton)
      closeDialog();

    if (actionObject == okButton)
    {
      // OK never reuses an existing preview: it clears it and recomputes the padding from the
      // current fields, then refreshes the undo state and redraws before closing.
      editor.getCanvas().clearPreview();
      editor.getCanvas().applyPadding(top, right, bottom, left, stretchFromOriginal);
      editor.updateUndoState();
      editor.refreshCanvas();
      dispose();      
    }
  }

  /**
   * Only records the checkbox states. Turning linking on does not equalize the margins right away:
   * with top 5 and right 20, checking the box leaves them as they are until the next bar move sets
   * all four to that bar's value.
   */
  public final void itemStateChanged(ItemEvent itemEvent)
  {
    Object actionObject = itemEvent.getSource();

    if (actionObject == linkCheckbox)
      linked = linkCheckbox.getState();
    
    if (actionObject == stretchCheckbox)
      stretchFromOriginal = stretchCheckbox.getState();
  }

  public final void adjustmentValueChanged(AdjustmentEvent adjustmentEvent)
  {
    Object actionObject = adjustmentEvent.getSource();

    // When linked, the dragged bar's value is copied to the other three margins; for example,
    // dragging right to 30 sets all four to 30, and a 640 by 480 image becomes 700 by 540.
    if (actionObject == topBar)
    {
      top = topBar.getValue();
      if (linked)
      {
        right = top;
        left = top;
        bottom = top;
      }
    }

    if (actionObject == rightBar)
    {
      right = rightBar.getValue();
      if (linked)
      {
        top = right;
        left = right;
        bottom = right;
      }
    }

    if (actionObject == leftBar)
    {
      left = leftBar.getValue();
      if (linked)
      {
        top = left;
        right = left;
        bottom = left;
      }
    }

    if (actionObject == bottomBar)
    {
      bottom = bottomBar.getValue();
      if (linked)
      {
        top = bottom;
        right = bottom;
        left = bottom;
      }
    }
    // Runs after whichever branch fired, so the labels, and when linked the other bars, always
    // reflect the fields.
    updateSizeLabels();
  }
}
