/*
 * A modal dialog collects a horizontal and a vertical amplitude, a width, and two flags
 * (complement and split diffusion), and hands them to the canvas's wave operations. A third flag,
 * linked, makes a move on either amplitude scrollbar copy its value into the other. Preview always
 * records the current values as the saved set and calls previewWave. OK compares the current
 * values with the saved set: a match commits the existing preview, and any difference clears it
 * and calls applyWave. Cancel and closing the window both discard the preview through cancel().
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

public final class WaveSettingsDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener
{
  private ViewerFrame editor;
  private GridBagLayout layout = new GridBagLayout();

  /**
   * The starting amplitudes reach the scrollbars only through updateLabels(), which sets both
   * thumbs because linked starts true. Width 1 matches the width scrollbar, whose default value of
   * 0 is raised to its new minimum of 1.
   */
  private int horizontalAmplitude = 10;
  private int verticalAmplitude = 10;
  private int width = 1;
  private boolean complement = false;
  private boolean splitDiffusion = true;
  private boolean linked = true;

  // Values of the last preview; OK skips reapplying when nothing changed since then
  private int savedHorizontalAmplitude = -1;
  /**
   * A saved amplitude or width of -1 lies outside every scrollbar range, and the saved flags start
   * opposite to the defaults. OK before any Preview therefore always takes the applyWave path.
   */
  private int savedVerticalAmplitude = -1;
  private int savedWidth = -1;
  private boolean savedComplement = true;
  private boolean savedSplitDiffusion = false;

  private Label horizontalLabel = new Label("\u6c34\u5e73\u65b9\u5411\u306e\u632f\u5e45");
  private Label horizontalValueLabel = new Label();
  private Scrollbar horizontalScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

  private Label verticalLabel = new Label("\u5782\u76f4\u65b9\u5411\u306e\u632f\u5e45");
  private Label verticalValueLabel = new Label();
  private Scrollbar verticalScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

  private Label widthLabel = new Label("\u5e45");
  private Label widthValueLabel = new Label();
  private Scrollbar widthScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

  /**
   * Field initialisers run in textual order, so linked, complement and splitDiffusion are already
   * assigned when these checkboxes take their initial states from them.
   */
  private Checkbox linkedCheckbox = new Checkbox("\u9023\u52d5\u3055\u305b\u308b", linked);
  private Checkbox complementCheckbox = new Checkbox("\u88dc\u5b8c\u3092\u3059\u308b", complement);
  private Checkbox splitDiffusionCheckbox = new Checkbox("\u5206\u88c2\u62e1\u6563", splitDiffusion);

  private Button okButton = new Button("OK");
  private Button cancelButton = new Button("\u30ad\u30e3\u30f3\u30bb\u30eb");
  private Button previewButton = new Button("\u30d7\u30ec\u30d3\u30e5\u30fc");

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

  public WaveSettingsDialog(ViewerFrame editor, String title)
  {
    super(editor, title);

    this.editor = editor;

    addWindowListener(new WaveWindowListener(this));

    Point location = editor.getLocation();
    Dimension size = editor.getSize();
    setSize(260, 360);
    setLocation(location.x + (size.width - 260) / 2, location.y + (size.height - 360) / 2);
    setResizable(false);
    setModal(true);
    setLayout(this.layout);

    this.horizontalValueLabel.setSize(30, 10);
    this.horizontalValueLabel.setAlignment(Label.RIGHT);
    // With a visible amount of 1, both amplitudes span 0..100, and the width scrollbar below spans
    // 1..10.
    this.horizontalScrollbar.setMaximum(101);
    this.horizontalScrollbar.setMinimum(0);
    this.horizontalScrollbar.setVisibleAmount(1);
    this.horizontalScrollbar.setUnitIncrement(1);

    this.verticalValueLabel.setSize(30, 10);
    this.verticalValueLabel.setAlignment(Label.RIGHT);
    this.verticalScrollbar.setMaximum(101);
    this.verticalScrollbar.setMinimum(0);
    this.verticalScrollbar.setVisibleAmount(1);
    this.verticalScrollbar.setUnitIncrement(1);

    this.widthValueLabel.setSize(30, 10);
    this.widthValueLabel.setAlignment(Label.RIGHT);
    this.widthScrollbar.setMaximum(11);
    this.widthScrollbar.setMinimum(1);
    this.widthScrollbar.setVisibleAmount(1);
    this.widthScrollbar.setUnitIncrement(1);

    addToGrid(this.horizontalLabel, 0, 0, 1, 1, 17, 1, 2, 0);
    addToGrid(this.horizontalScrollbar, 0, 1, 6, 1, 10, 2, 0, 20);
    addToGrid(this.horizontalValueLabel, 1, 0, 5, 1, 13, 1, 2, 0);

    addToGrid(this.verticalLabel, 0, 2, 1, 1, 17, 1, 2, 0);
    addToGrid(this.verticalScrollbar, 0, 3, 6, 1, 10, 2, 0, 20);
    addToGrid(this.verticalValueLabel, 1, 2, 5, 1, 13, 1, 2, 0);

    addToGrid(this.widthLabel, 0, 4, 1, 1, 17, 1, 2, 0);
    addToGrid(this.widthScrollbar, 0, 5, 6, 1, 10, 2, 0, 20);
    addToGrid(this.widthValueLabel, 1, 4, 5, 1, 13, 1, 2, 0);

    // The three checkboxes each span columns 0-2 and are anchored east, stacked on rows 6-8 above
    // the button row.
    addToGrid(this.complementCheckbox, 0, 6, 3, 1, 13, 1, 0, 10);
    addToGrid(this.splitDiffusionCheckbox, 0, 7, 3, 1, 13, 1, 0, 10);
    addToGrid(this.linkedCheckbox, 0, 8, 3, 1, 13, 1, 0, 10);

    addToGrid(this.previewButton, 0, 9, 1, 1, 10, 1, 2, 2);
    addToGrid(this.cancelButton, 1, 9, 1, 1, 10, 1, 2, 2);
    addToGrid(this.okButton, 4, 9, 2, 1, 13, 1, 2, 2);

    this.okButton.addActionListener(this);
    this.cancelButton.addActionListener(this);
    this.previewButton.addActionListener(this);
    this.horizontalScrollbar.addAdjustmentListener(this);
    this.verticalScrollbar.addAdjustmentListener(this);
    this.widthScrollbar.addAdjustmentListener(this);
    this.complementCheckbox.addItemListener(this);
    this.splitDiffusionCheckbox.addItemListener(this);
    this.linkedCheckbox.addItemListener(this);

    updateLabels();

    setVisible(true);
  }

  final void cancel()
  {
    this.editor.getCanvas().clearPreview();
    this.editor.getCanvas().clearScaledCache();
    this.editor.refreshCanvas();
    dispose();
  }

  private void updateLabels()
  {
    this.horizontalValueLabel.setText(this.horizontalAmplitude + "px");
    this.verticalValueLabel.setText(this.verticalAmplitude + "px");
    this.widthValueLabel.setText(String.valueOf(this.width));
    // When linked, both thumbs are pushed to the field values, so the scrollbar that was not
    // dragged follows the other one. Scrollbar.setValue posts no AdjustmentEvent, so this does not
    // feed back into adjustmentValueChanged.
    if (this.linked) {
      this.horizontalScrollbar.setValue(this.horizontalAmplitude);
      this.verticalScrollbar.setValue(this.verticalAmplitude);
    }
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();
    WaveSettingsDialog dialog;
    if (source == this.previewButton)
    {
      // Unlike the light dialog, Preview here always recomputes and overwrites the saved set, even
      // when nothing has changed.
      this.savedHorizontalAmplitude = (dialog = this).horizontalAmplitude;
      dialog.savedVerticalAmplitude = dialog.verticalAmplitude;
      dialog.savedWidth = dialog.width;
      dialog.savedComplement = dialog.complement;
      dialog.savedSplitDiffusion = dialog.splitDiffusion;
      dialog.editor.getCanvas().previewWave(dialog.horizontalAmplitude, dialog.verticalAmplitude, dialog.width, dialog.complement, dialog.splitDiffusion);
      dialog.editor.refreshCanvas();
    }
    if (source == this.cancelButton) {
      cancel();
    }
    if (source == this.okButton) {
      // For example, after a preview with 10, 10, 1, false, true, pressing OK unchanged commits
      // that preview. Moving the width to 2 first makes the condition false, so the preview is
      // cleared and applyWave recomputes the effect.
      if ((this.horizontalAmplitude == (dialog = this).savedHorizontalAmplitude) && (this.verticalAmplitude == dialog.savedVerticalAmplitude) && (this.width == dialog.savedWidth) && (this.complement == dialog.savedComplement) && (this.splitDiffusion == dialog.savedSplitDiffusion))
      {
        dialog.editor.getCanvas().applyPreview();
        dialog.editor.getCanvas().clearPreview();
      }
      else
      {
        dialog.editor.getCanvas().clearPreview();
        dialog.editor.getCanvas().applyWave(dialog.horizontalAmplitude, dialog.verticalAmplitude, dialog.width, dialog.complement, dialog.splitDiffusion);
      }
      // The undo state is updated on both branches before the dialog is disposed.
      dialog.editor.updateUndoState();
      dialog.dispose();
    }
  }

  @Override
  public final void itemStateChanged(ItemEvent event)
  {
    Object source = event.getSource();
    if (source == this.complementCheckbox) {
      this.complement = this.complementCheckbox.getState();
    }
    if (source == this.splitDiffusionCheckbox) {
      this.splitDiffusion = this.splitDiffusionCheckbox.getState();
    }
    if (source == this.linkedCheckbox) {
      // Turning linked on does not equalise the amplitudes right away. They become mirrored from
      // the next amplitude scrollbar movement.
      this.linked = this.linkedCheckbox.getState();
    }
  }

  @Override
  public final void adjustmentValueChanged(AdjustmentEvent event)
  {
    Object source = event.getSource();
    if (source == this.horizontalScrollbar)
    {
      this.horizontalAmplitude = this.horizontalScrollbar.getValue();

      // For example, with linked on, dragging horizontal to 30 sets verticalAmplitude to 30, and
      // updateLabels() then moves the vertical thumb to 30.
      if (this.linked) {
        this.verticalAmplitude = this.horizontalAmplitude;
      }
    }
    if (source == this.verticalScrollbar)
    {
      this.verticalAmplitude = this.verticalScrollbar.getValue();

      if (this.linked) {
        this.horizontalAmplitude = this.verticalAmplitude;
      }
    }
    if (source == this.widthScrollbar) {
      // Width is never linked to the amplitudes.
      this.width = this.widthScrollbar.getValue();
    }
    updateLabels();
  }
}
