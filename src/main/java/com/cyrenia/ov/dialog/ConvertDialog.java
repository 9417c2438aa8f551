/*
 * A modal levels dialog. The user picks a channel from a choice list filled from
 * BmpDecoder.getAdjustmentNames and shapes the curve by dragging on a HistogramCanvas. Mouse
 * events reach the canvas through ConvertPressListener and ConvertDragListener, which share the
 * drag flag and last point held here. Preview builds a lookup table from the canvas's level fields
 * and shows it on the frame's canvas without committing it. OK applies the same kind of table and
 * records an undo state, while Cancel and the window's close button both go through close. The
 * constructor does not return until the dialog is disposed.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging3.ImageProcessor;
import com.cyrenia.imaging3.ViewerFrame;
import com.cyrenia.ov.dialogs.RepaintingBorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class ConvertDialog
    extends Dialog
    implements ActionListener, AdjustmentListener, ItemListener {

  /**
   * Places c in grid cell (xi, yi), spanning wi columns and hi rows, with anchor a and fill f.
   * Insets are it pixels above, ib below and 2 on each side. The layout field must already be
   * assigned, which the constructor does before its first call.
   */
  private void addToLayout(Component c, int xi, int yi, int wi, int hi,
                           int a, int f, int it, int ib) {
    GridBagConstraints g = new GridBagConstraints();
    g.anchor = a;
    g.fill = f;
    g.gridx = xi;
    g.gridy = yi;
    g.gridwidth = wi;
    g.gridheight = hi;
    g.insets = new Insets(it, 2, ib, 2);
    layout.setConstraints(c, g);
    add(c);
  }

  /**
   * Shared exit for Cancel and the window's close button: clears the canvas preview and scaled
   * cache, repaints the frame, then disposes the dialog.
   */
  final void close() {
    frame.getCanvas().clearPreview();
    frame.getCanvas().clearScaledCache();
    frame.refreshCanvas();
    dispose();
  }

  public final void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    // Passes the histogram canvas's minimum, median, maximum and two output values to
    // buildCurveLut, then shows the resulting table through previewLevels for the selected channel
    // only. Nothing is committed until OK.
    if (source == previewButton) {
      /* draw processed canvas */
      int[] curveLut = ImageProcessor.buildCurveLut(preview.minNum, preview.
          medianNum, preview.maxNum,
          preview.minOutput,
          preview.maxOutput);
      frame.getCanvas().previewLevels(curveLut, selectedIndex);
      frame.refreshCanvas();
    }

    if (source == cancelButton) {
      this.close();
    }

    // OK rebuilds the table from the current canvas values instead of reusing a previewed one, so
    // it works even if Preview was never pressed. It then applies the table, drops the preview,
    // records an undo state and disposes.
    if (source == okButton) {
      /* draw processed canvas */
      int[] curveLut = ImageProcessor.buildCurveLut(preview.minNum, preview.
          medianNum, preview.maxNum,
          preview.minOutput,
          preview.maxOutput);
      frame.getCanvas().applyLevels(curveLut, selectedIndex);
      frame.getCanvas().clearPreview();
      frame.updateUndoState();
      dispose();
    }
  }

  public final void adjustmentValueChanged(AdjustmentEvent e) {

  }

  public final void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();

    // Stores the new index for later previewLevels and applyLevels calls, then hands it to the
    // histogram canvas, resets the canvas and repaints it.
    if (source == conversionChoice) {
      selectedIndex = conversionChoice.getSelectedIndex();
      preview.setChannel(selectedIndex);
      preview.reset();
      preview.repaint();
    }
  }

  private ViewerFrame frame;

  private GridBagLayout layout;
  private Label levelLabel;
  /**
   * Index into conversionChoice, passed as the channel to previewLevels and applyLevels; it starts
   * at 0, the first entry.
   */
  private int selectedIndex;
  private Label targetLabel;
  private Choice conversionChoice;
  /**
   * Package-visible so the mouse listeners can forward drags to it.
   */
  HistogramCanvas preview;

  private Button okButton;
  private Button cancelButton;
  private Button previewButton;

  /**
   * Drag state shared with ConvertPressListener and ConvertDragListener. The flag is set on a
   * left-button press and cleared on release, and lastX/lastY hold the previous pointer position
   * on the histogram canvas.
   */
  boolean dragging = false;
  int lastX = 0;
  int lastY = 0;

  public ConvertDialog(ViewerFrame managerFrame, String title) {

    super(managerFrame, title);
    levelLabel = new Label("入出力レベル");
    selectedIndex = 0;
    targetLabel = new Label("変換対象");
    conversionChoice = new Choice();

    okButton = new Button("OK");
    cancelButton = new Button("キャンセル");
    previewButton = new Button("プレビュー");

    layout = new GridBagLayout();

    frame = managerFrame;
    this.addWindowListener(new ConvertDialogCloseListener(this));
    Point origin = frame.getLocation();
    Dimension size = frame.getSize();
    this.setSize(300, 340);
    // Centres the 300x340 dialog over the frame. For example, a frame at x=100 that is 800 wide
    // gives x = 100 + (800 - 300) / 2 = 350.
    this.setLocation(origin.x + (size.width - 300) / 2,
                     origin.y + (size.height - 340) / 2);
    this.setResizable(false);
    this.setModal(true);

    this.setLayout(layout);
    preview = new HistogramCanvas(managerFrame);
    Panel canvasPanel = new Panel(new RepaintingBorderLayout());
    canvasPanel.add(preview);
    preview.reset();

    String[] adjustmentNames = BmpDecoder.getAdjustmentNames();

    // Adds one choice entry per name, in order, so entry i corresponds to the index later passed
    // as the channel.
    for (int index = 0; index < adjustmentNames.length; index++) {
      conversionChoice.add(adjustmentNames[index]);
    }

    conversionChoice.select(selectedIndex);

    addToLayout(targetLabel, 0, 0, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, 2, 0);
    addToLayout(conversionChoice, 0, 1, 6, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 0, 20);
    addToLayout(levelLabel, 0, 2, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, 2, 0);
    addToLayout(preview, 0, 3, 6, 6, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 0, 20);
    addToLayout(previewButton, 0, 14, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
    addToLayout(cancelButton, 1, 14, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 2, 2);
    addToLayout(okButton, 4, 14, 2, 1, GridBagConstraints.EAST,
                GridBagConstraints.BOTH, 2, 2);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    previewButton.addActionListener(this);

    conversionChoice.addItemListener(this);
    preview.addMouseListener(new ConvertPressListener(this));
    preview.addMouseMotionListener(new ConvertDragListener(this));

    // Because the dialog is modal, setVisible blocks until dispose, so this call must come after
    // every listener is registered.
    this.setVisible(true);
  }
}
