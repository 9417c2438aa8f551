/*
 * Shows a modal dialog with a saturation bar from -256 to 256 and a brightness bar from -64 to
 * 256, then previews or applies that adjustment on the owning ViewerFrame's canvas. Moving a bar
 * only updates its field and its number label. Preview sends the pair to the canvas when it
 * differs from the last previewed pair. Cancel or the window close box discards any preview
 * through closeDialog. OK either commits the current preview or, if a bar moved since, clears it
 * and applies the values directly, then updates undo state.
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

public final class SaturationBrightnessDialog extends Dialog implements ActionListener, AdjustmentListener
{
  private ViewerFrame editor;

  private GridBagLayout layout = new GridBagLayout();
  /**
   * The original* fields hold the last previewed values. Integer.MIN_VALUE lies outside both bar
   * ranges, so the first Preview runs.
   */
  private int
   saturation = 0,
   brightness = 0,
   originalSaturation = Integer.MIN_VALUE,
   originalBrightness = Integer.MIN_VALUE;
  /**
   * The number labels start at "0" to match the initial field values, because the constructor
   * writes no label text.
   */
  private Label
   saturationLabel = new Label("彩度"),
   saturationValue = new Label("0"),
   brightnessLabel = new Label("輝度"),
   brightnessValue = new Label("0");
  private Scrollbar
   saturationBar = new Scrollbar(Scrollbar.HORIZONTAL),
   brightnessBar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Button
   okButton = new Button("OK"),
   cancelButton = new Button("キャンセル"),
   previewButton = new Button("プレビュー");
     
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

  public SaturationBrightnessDialog(ViewerFrame editor, String title)
  {
    super(editor, title);
    this.editor = editor;

    addWindowListener(new SaturationBrightnessWindowListener(this));

    Point windowPoint = editor.getLocation();
    Dimension windowSize = editor.getSize();
    int dialogWidth = 260, dialogHeight = 200;

    setSize(dialogWidth, dialogHeight);
    // Centers the dialog over the editor; an editor at (0, 0) sized 800 by 600 puts it at (270,
    // 200).
    setLocation(windowPoint.x + (windowSize.width - dialogWidth) / 2, windowPoint.y + (windowSize.height - dialogHeight) / 2);
    setResizable(false);
    setModal(true);
    setLayout(layout);

    saturationValue.setSize(30, 10);
    saturationValue.setAlignment(Label.RIGHT);
    // With a visible amount of 1, the highest value is 257 - 1 = 256 for both bars, while the
    // minimums differ, so brightness spans -64 to 256 rather than a symmetric range.
    saturationBar.setMaximum(257);
    saturationBar.setMinimum(-256);
    saturationBar.setValue(saturation);
    saturationBar.setVisibleAmount(1);
    saturationBar.setUnitIncrement(1);

    brightnessValue.setSize(30, 10);
    brightnessValue.setAlignment(Label.RIGHT);
    brightnessBar.setMaximum(257);
    brightnessBar.setMinimum(-64);
    brightnessBar.setValue(brightness);
    brightnessBar.setVisibleAmount(1);
    brightnessBar.setUnitIncrement(1);

    addToLayout(saturationLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(saturationBar, 0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(saturationValue, 1, 0, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(brightnessLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(brightnessBar, 0, 3, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(brightnessValue, 1, 2, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(previewButton, 0, 5, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
    addToLayout(cancelButton, 1, 5, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
    addToLayout(okButton, 4, 5, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    previewButton.addActionListener(this);
    saturationBar.addAdjustmentListener(this);
    brightnessBar.addAdjustmentListener(this);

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

    // Recomputes only when the pair differs from the last preview, so a repeated press with
    // unchanged bars does nothing.
    if (actionObject == previewButton)
      if (saturation != originalSaturation | brightness != originalBrightness)
      {
        originalSaturation = saturation;
        originalBrightness = brightness;
        editor.getCanvas().previewSaturationBrightness(saturation, brightness);
        editor.refreshCanvas();
      }

    if (actionObject == cancelButton)
      closeDialog();

    if (actionObject == okButton)
    {
      // Values not yet previewed are applied anew; otherwise the preview is kept
      if (saturation != originalSaturation | brightness != originalBrightness)
      {
        editor.getCanvas().clearPreview();
        // For example, after a preview at saturation 50, moving the bar to 60 and pressing OK
        // drops that preview and applies 60 directly.
        editor.getCanvas().applySaturationBrightness(saturation, brightness);
      }
      else
      {
        // The bars still match the last preview, so its result is committed and the preview is
        // then cleared.
        editor.getCanvas().applyPreview();
        editor.getCanvas().clearPreview();
      }

      // Both paths refresh the undo state before the dialog is disposed.
      editor.updateUndoState();
      dispose();
    }
  }

  public final void adjustmentValueChanged(AdjustmentEvent adjustmentEvent)
  {
    Object actionObject = adjustmentEvent.getSource();

    // Each branch reads and relabels only the bar that fired.
    if (actionObject == saturationBar)
    {
      saturation = saturationBar.getValue();
      saturationValue.setText(String.valueOf(saturation));
    }

    if (actionObject == brightnessBar)
    {
      brightness = brightnessBar.getValue();
      brightnessValue.setText(String.valueOf(brightness));
    }
  }
}
