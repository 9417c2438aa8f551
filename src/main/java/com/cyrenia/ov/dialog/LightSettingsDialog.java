/*
 * A modal dialog collects four integers (x offset, y offset, aperture and intensity) and hands
 * them to the editor canvas's light operations. Scrollbar events copy values into the fields and
 * refresh the value labels. Preview sends the values to previewLight only when they differ from
 * the last previewed set, and records them. OK commits the existing preview when nothing has
 * changed since that preview; otherwise it computes the light afresh with applyLight. Cancel and
 * closing the window both go through cancel(), which discards the preview and disposes the dialog.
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

public final class LightSettingsDialog extends Dialog implements ActionListener, AdjustmentListener
{
  private ViewerFrame editor;
  private GridBagLayout layout = new GridBagLayout();

  /**
   * Starting values. The x and y scrollbars get 4 in the constructor. Aperture starts at 7, which
   * the aperture scrollbar's value 3 maps to through (3 << 1) + 1.
   */
  private int xOffset = 4;
  private int yOffset = 4;
  private int aperture = 7;
  private int intensity = 50;

  // Values of the last preview; OK skips reapplying when nothing changed since then
  private int savedXOffset = 0;
  /**
   * Aperture is derived as an odd number of at least 1, so it never equals savedAperture's initial
   * 0. A first Preview or OK therefore always counts as a change.
   */
  private int savedYOffset = 0;
  private int savedAperture = 0;
  private int savedIntensity = 0;

  private Label xLabel = new Label("X\u5ea7\u6a19");
  private Label yLabel = new Label("Y\u5ea7\u6a19");
  private Label apertureLabel = new Label("\u53e3\u5f84");
  private Label intensityLabel = new Label("\u5f37\u5ea6");

  private Label xValueLabel = new Label();
  private Label yValueLabel = new Label();
  private Label apertureValueLabel = new Label();
  private Label intensityValueLabel = new Label();

  private Scrollbar xScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Scrollbar yScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Scrollbar apertureScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Scrollbar intensityScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

  private Button okButton = new Button("OK");
  private Button cancelButton = new Button("\u30ad\u30e3\u30f3\u30bb\u30eb");
  private Button previewButton = new Button("\u30d7\u30ec\u30d3\u30e5\u30fc");

  /**
   * Builds a fresh GridBagConstraints for each component, so no settings carry over between calls.
   * Left and right insets are fixed at 2 pixels, and the top and bottom insets come from the
   * arguments.
   */
  private void addToGrid(Component component, int gridx, int gridy, int gridwidth, int gridheight, int anchor, int fill, int top, int bottom)
  {
    GridBagConstraints constraints;
    (constraints = new GridBagConstraints()).anchor = anchor;
    constraints.fill = fill;
    constraints.gridx = gridx;
    constraints.gridy = gridy;
    constraints.gridwidth = gridwidth;
    constraints.gridheight = 1;
    constraints.insets = new Insets(top, 2, bottom, 2);
    this.layout.setConstraints(component, constraints);
    add(component);
  }

  public LightSettingsDialog(ViewerFrame editor, String title)
  {
    super(editor, title);

    this.editor = editor;

    addWindowListener(new LightWindowListener(this));

    Point location = editor.getLocation();
    Dimension size = editor.getSize();
    setSize(260, 330);
    // Centres the 260x330 dialog over the editor. For example, an editor at x=100 that is 800 wide
    // gives 100 + (800 - 260) / 2 = 370. An editor smaller than the dialog produces a position up
    // and to the left of the editor.
    setLocation(location.x + (size.width - 260) / 2, location.y + (size.height - 330) / 2);
    setResizable(false);
    setModal(true);
    setLayout(this.layout);

    this.xValueLabel.setSize(30, 10);
    this.yValueLabel.setSize(30, 10);
    this.apertureValueLabel.setSize(30, 10);
    this.intensityValueLabel.setSize(30, 10);
    this.xValueLabel.setAlignment(Label.RIGHT);
    this.yValueLabel.setAlignment(Label.RIGHT);
    this.apertureValueLabel.setAlignment(Label.RIGHT);
    this.intensityValueLabel.setAlignment(Label.RIGHT);
    // With a visible amount of 1, a maximum of 101 lets the thumb reach 100. The x and y
    // scrollbars therefore span -100..100, aperture spans 0..9 and intensity spans 0..100.
    this.xScrollbar.setMaximum(101);
    this.yScrollbar.setMaximum(101);
    this.apertureScrollbar.setMaximum(10);
    this.intensityScrollbar.setMaximum(101);

    // The value 4 already lies inside the range before the minimum is lowered to -100, so the
    // order of these calls does not clamp it.
    this.xScrollbar.setValue(this.xOffset);
    this.yScrollbar.setValue(this.yOffset);
    this.intensityScrollbar.setValue(this.intensity);

    this.xScrollbar.setMinimum(-100);
    this.yScrollbar.setMinimum(-100);
    this.apertureScrollbar.setMinimum(0);
    this.intensityScrollbar.setMinimum(0);

    // The AWT default visible amount of 10 would keep the top ten values out of reach. Setting it
    // to 1 makes every integer in each range selectable.
    this.xScrollbar.setVisibleAmount(1);
    this.yScrollbar.setVisibleAmount(1);
    this.apertureScrollbar.setVisibleAmount(1);
    this.intensityScrollbar.setVisibleAmount(1);

    this.xScrollbar.setUnitIncrement(1);
    this.yScrollbar.setUnitIncrement(1);
    this.apertureScrollbar.setUnitIncrement(1);
    this.intensityScrollbar.setUnitIncrement(1);

    // Each setting takes two grid rows. The first row holds the name label (anchor 17, WEST) and
    // the value label across columns 1-5 (anchor 13, EAST). The second row holds the scrollbar
    // spanning six columns with a 20-pixel gap beneath it.
    addToGrid(this.xLabel, 0, 0, 1, 1, 17, 1, 2, 0);
    addToGrid(this.xScrollbar, 0, 1, 6, 1, 10, 2, 0, 20);
    addToGrid(this.xValueLabel, 1, 0, 5, 1, 13, 1, 2, 0);

    addToGrid(this.yLabel, 0, 2, 1, 1, 17, 1, 2, 0);
    addToGrid(this.yScrollbar, 0, 3, 6, 1, 10, 2, 0, 20);
    addToGrid(this.yValueLabel, 1, 2, 5, 1, 13, 1, 2, 0);

    addToGrid(this.apertureLabel, 0, 4, 1, 1, 17, 1, 2, 0);
    addToGrid(this.apertureScrollbar, 0, 5, 6, 1, 10, 2, 0, 20);
    addToGrid(this.apertureValueLabel, 1, 4, 5, 1, 13, 1, 2, 0);

    addToGrid(this.intensityLabel, 0, 6, 1, 1, 17, 1, 2, 0);
    addToGrid(this.intensityScrollbar, 0, 7, 6, 1, 10, 2, 0, 20);
    addToGrid(this.intensityValueLabel, 1, 6, 5, 1, 13, 1, 2, 0);

    // The buttons sit on row 9. Preview and Cancel take one column each, and OK spans columns 4-5
    // anchored east.
    addToGrid(this.previewButton, 0, 9, 1, 1, 10, 1, 2, 2);
    addToGrid(this.cancelButton, 1, 9, 1, 1, 10, 1, 2, 2);
    addToGrid(this.okButton, 4, 9, 2, 1, 13, 1, 2, 2);

    this.okButton.addActionListener(this);
    this.cancelButton.addActionListener(this);
    this.previewButton.addActionListener(this);
    this.xScrollbar.addAdjustmentListener(this);
    this.yScrollbar.addAdjustmentListener(this);
    this.apertureScrollbar.addAdjustmentListener(this);
    this.intensityScrollbar.addAdjustmentListener(this);

    // The labels are filled from the fields, so aperture shows 7. Scrollbar.setValue does not post
    // an AdjustmentEvent, so the next line only moves the thumb to 3 and leaves the field alone.
    updateLabels();
    this.apertureScrollbar.setValue(3);

    // The dialog is modal, so this call blocks the caller until the dialog is disposed.
    setVisible(true);
  }

  /**
   * Package-private so that LightWindowListener can reach it. It drops any preview and the
   * canvas's scaled cache, then repaints before disposing, so the canvas returns to its
   * unpreviewed image.
   */
  final void cancel()
  {
    this.editor.getCanvas().clearPreview();
    this.editor.getCanvas().clearScaledCache();
    this.editor.refreshCanvas();
    dispose();
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    boolean previewChanged = false;
    boolean okChanged = false;

    Object source = event.getSource();
    LightSettingsDialog dialog;
    if (source == this.previewButton)
    {
      // Compares each current value with the last previewed one. If all four match, Preview does
      // nothing and the canvas keeps the preview it already shows.
      previewChanged |= this.xOffset != (dialog = this).savedXOffset;
      previewChanged |= dialog.yOffset != dialog.savedYOffset;
      previewChanged |= dialog.aperture != dialog.savedAperture;
      previewChanged |= dialog.intensity != dialog.savedIntensity;
      if (previewChanged)
      {
        dialog.savedXOffset = dialog.xOffset;
        dialog.savedYOffset = dialog.yOffset;
        dialog.savedAperture = dialog.aperture;
        dialog.savedIntensity = dialog.intensity;
        // The saved values are updated before the canvas call. After this, OK with unchanged
        // settings reuses this preview.
        dialog.editor.getCanvas().previewLight(dialog.xOffset, dialog.yOffset, dialog.aperture, dialog.intensity);
        dialog.editor.refreshCanvas();
      }
    }
    if (source == this.cancelButton) {
      cancel();
    }
    if (source == this.okButton)
    {
      // An unchanged set means the preview on the canvas was computed from exactly these values,
      // so applyPreview can commit it without recomputing. Any difference clears the preview first
      // and then runs applyLight on the current values.
      okChanged |= this.xOffset != (dialog = this).savedXOffset;
      okChanged |= dialog.yOffset != dialog.savedYOffset;
      okChanged |= dialog.aperture != dialog.savedAperture;
      okChanged |= dialog.intensity != dialog.savedIntensity;
      if (okChanged)
      {
        dialog.editor.getCanvas().clearPreview();
        dialog.editor.getCanvas().applyLight(dialog.xOffset, dialog.yOffset, dialog.aperture, dialog.intensity);
      }
      else
      {
        dialog.editor.getCanvas().applyPreview();
        dialog.editor.getCanvas().clearPreview();
      }
      // The undo state is updated in both branches, before the repaint and dispose.
      dialog.editor.updateUndoState();
      dialog.editor.refreshCanvas();
      dialog.dispose();
    }
  }

  /**
   * The offsets are shown with a "px" suffix, intensity with "%", and aperture as a bare number.
   */
  private void updateLabels()
  {
    this.xValueLabel.setText(this.xOffset + "px");
    this.yValueLabel.setText(this.yOffset + "px");
    this.apertureValueLabel.setText(String.valueOf(this.aperture));
    this.intensityValueLabel.setText(this.intensity + "%");
  }

  @Override
  public final void adjustmentValueChanged(AdjustmentEvent event)
  {
    Object source = event.getSource();

    if (source == this.xScrollbar) {
      this.xOffset = this.xScrollbar.getValue();
    }
    if (source == this.yScrollbar) {
      this.yOffset = this.yScrollbar.getValue();
    }
    if (source == this.apertureScrollbar) {
      // aperture is always odd: 1, 3, 5, ...
      this.aperture = (this.apertureScrollbar.getValue() << 1) + 1;
    }
    if (source == this.intensityScrollbar) {
      this.intensity = this.intensityScrollbar.getValue();
    }
    // Only the labels refresh on a slider move. The canvas changes only through Preview or OK.
    updateLabels();
  }
}
