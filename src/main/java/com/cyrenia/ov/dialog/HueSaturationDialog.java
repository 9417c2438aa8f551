/*
 * Shows a modal dialog with a hue bar (-180 to 180) and saturation and lightness bars (-128 to 128
 * each), then previews or applies that adjustment on the canvas of the owning ViewerFrame. Moving
 * a bar only updates the fields and the number labels. Preview sends the three values to the
 * canvas. Cancel or the window close box discards any preview through closeDialog, and OK commits
 * the change and updates the editor's undo state. The original* fields remember the last previewed
 * values, so a repeated Preview is skipped and OK can keep an up-to-date preview instead of
 * recomputing it.
 */
package com.cyrenia.ov.dialog;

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
import com.cyrenia.imaging3.ViewerFrame;

public final class HueSaturationDialog extends Dialog implements ActionListener, AdjustmentListener
{
  private ViewerFrame editor;

  private GridBagLayout layout = new GridBagLayout();
  /**
   * The original* fields hold the last previewed values; 0xffffff lies outside every bar's range,
   * so before the first Preview they never match and both Preview and OK take their compute path.
   */
  private int hue = 0, originalHue = 0xffffff, saturation = 0, originalSaturation = 0xffffff, lightness = 0, originalLightness = 0xffffff;
  private Label
   hueLabel = new Label("色相"),
   saturationLabel = new Label("彩度"),
   lightnessLabel = new Label("明度"),
   hueValue = new Label(),
   saturationValue = new Label(),
   lightnessValue = new Label();
  private Scrollbar
   hueBar = new Scrollbar(Scrollbar.HORIZONTAL),
   saturationBar = new Scrollbar(Scrollbar.HORIZONTAL),
   lightnessBar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Button
   okButton = new Button("OK"),
   cancelButton = new Button("キャンセル"),
   previewButton = new Button("プレビュー");

  /**
   * Places the component in cell (x, y), spanning gridwidth columns and one row, with 2-pixel left
   * and right insets and the given top and bottom insets, then adds it to the dialog.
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

  public HueSaturationDialog(ViewerFrame editor, String title)
  {
    super(editor, title);
    this.editor = editor;
    
    addWindowListener(new HueSaturationWindowListener(this));
    Point windowPoint = editor.getLocation();
    Dimension windowSize = editor.getSize();
    int DialogWidth = 260, DialogHeight = 260;

    setSize(DialogWidth, DialogHeight);
    // Centers the dialog over the editor window; an editor at (100, 100) sized 800 by 600 puts the
    // dialog at (100 + 270, 100 + 170) = (370, 270).
    setLocation(windowPoint.x + (windowSize.width - DialogWidth) / 2, windowPoint.y + (windowSize.height - DialogHeight) / 2);
    setResizable(false);
    setModal(true);
    setLayout(layout);

    hueValue.setSize(30, 10);
    hueValue.setAlignment(Label.RIGHT);
    // A bar's largest reachable value is its maximum minus its visible amount, so 181 with a
    // visible amount of 1 lets the hue reach 180; the same rule gives 128 for the other two bars.
    hueBar.setMaximum(181);
    hueBar.setMinimum(-180);
    hueBar.setValue(0);
    hueBar.setVisibleAmount(1);
    hueBar.setUnitIncrement(1);

    saturationValue.setSize(30, 10);
    saturationValue.setAlignment(Label.RIGHT);
    saturationBar.setMaximum(129);
    saturationBar.setMinimum(-128);
    saturationBar.setValue(0);
    saturationBar.setVisibleAmount(1);
    saturationBar.setUnitIncrement(1);

    lightnessValue.setSize(30, 10);
    lightnessValue.setAlignment(Label.RIGHT);
    lightnessBar.setMaximum(129);
    lightnessBar.setMinimum(-128);
    lightnessBar.setValue(0);
    lightnessBar.setVisibleAmount(1);
    lightnessBar.setUnitIncrement(1);

    // Each setting takes two rows: its name in column 0 and its number from column 1 across the
    // remaining five columns, with its bar underneath across all six columns and a 20-pixel gap
    // below.
    addToLayout(hueLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(hueBar, 0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(hueValue, 1, 0, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(saturationLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(saturationBar, 0, 3, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(saturationValue, 1, 2, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(lightnessLabel, 0, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(lightnessBar, 0, 5, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(lightnessValue, 1, 4, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(previewButton, 0, 7, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
    addToLayout(cancelButton, 1, 7, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
    addToLayout(okButton, 4, 7, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    previewButton.addActionListener(this);
    hueBar.addAdjustmentListener(this);
    saturationBar.addAdjustmentListener(this);
    lightnessBar.addAdjustmentListener(this);

    // The number labels are created empty, so this fills them with the initial 0 values.
    updateValueLabels();
    // Because the dialog is modal, this call blocks until the dialog is disposed, which is why
    // every listener is registered above it.
    setVisible(true);
  }

  final void closeDialog()
  {
    // Drops any preview and the scaled cache, then redraws, so the canvas shows the image as it
    // was before the dialog; Cancel and the window close box both end here.
    editor.getCanvas().clearPreview();
    editor.getCanvas().clearScaledCache();
    editor.refreshCanvas();
    dispose();
  }

  private void updateValueLabels()
  {
    hueValue.setText(String.valueOf(hue));
    saturationValue.setText(String.valueOf(saturation));
    lightnessValue.setText(String.valueOf(lightness));
  }

  public final void actionPerformed(ActionEvent actionEvent)
  {
    Object actionObject = actionEvent.getSource();  
  
    // Preview recomputes only when at least one value differs from the last previewed values, so
    // pressing it twice without moving a bar does nothing the second time.
    if (actionObject == previewButton)
      if (originalHue != hue | originalSaturation != saturation | originalLightness != lightness)
      {
        originalHue = hue;
        originalSaturation = saturation;
        originalLightness = lightness;
        editor.getCanvas().previewHueSaturation(hue, saturation, lightness);
        editor.refreshCanvas();
      }
  
    if (actionObject == cancelButton)
      closeDialog();
  
    if (actionObject == okButton)
    {
      // Values not yet previewed are applied anew; otherwise the preview is kept
      if (originalHue != hue | originalSaturation != saturation | originalLightness != lightness)
      {
        editor.getCanvas().clearPreview();
        // For example, after a preview at hue 30, moving hue to 40 and pressing OK drops the hue
        // 30 preview and applies 40 directly.
        editor.getCanvas().applyHueSaturation(hue, saturation, lightness);
      }
      else
      {
        // The bars still match the last preview, so its result is committed as is and the preview
        // is then cleared.
        editor.getCanvas().applyPreview();
        editor.getCanvas().clearPreview();
      }

      // Both paths end with the undo state refreshed, and the dialog is disposed directly rather
      // than through closeDialog.
      editor.updateUndoState();
      dispose();
    }
  }

  public final void adjustmentValueChanged(AdjustmentEvent adjustmentEvent)
  {
    Object actionObject = adjustmentEvent.getSource();

    // Only the bar that fired is read, but the labels of all three are rewritten afterwards.
    if (actionObject == hueBar)
      hue = hueBar.getValue();

    if (actionObject == saturationBar)
      saturation = saturationBar.getValue();

    if (actionObject == lightnessBar)
      lightness = lightnessBar.getValue();

    updateValueLabels();
  }
}
