/*
 * A modal dialog that collects four line-filter settings (angle, length, width and an
 * interpolation flag) from three scrollbars and a checkbox. Adjustment and item events copy widget
 * values into the fields and refresh the value labels. Preview records those fields and renders a
 * preview on the frame's canvas. OK keeps that preview when nothing changed since, or otherwise
 * applies the filter afresh; Cancel and the window's close button both go through close. The
 * constructor does not return until the dialog is disposed.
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

public final class LineParamDialog
    extends Dialog
    implements ActionListener, AdjustmentListener, ItemListener {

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

    // Records the settings this preview is drawn with, so OK can tell whether the preview still
    // matches the current settings.
    if (source == previewButton) {
      lastAngle = angle;
      lastLength = length;
      lastWidth = width;
      lastInterpolate = interpolate;

      frame.getCanvas().previewLineFilter( (double) angle, (double) length,
                                      (double) width, interpolate);
    frame.refreshCanvas();
  }

  if (source == cancelButton) {
    this.close();
  }

  // OK keeps the previewed image only if all four settings still equal the last previewed ones;
  // otherwise it drops the preview and filters again with the current values. lastLength starts at
  // -1 and length never goes below 1, so OK without any earlier Preview always takes the second
  // path.
  if (source == okButton) {
    /* settings unchanged since the last preview: keep the previewed result */
    if (
        (angle == lastAngle)
        && (length == lastLength)
        && (width == lastWidth)
        && (lastInterpolate == interpolate)
        ){
      frame.getCanvas().applyPreview();
      frame.getCanvas().clearPreview();
    } else {
      frame.getCanvas().clearPreview();
      frame.getCanvas().applyLineFilter( (double) angle, (double) length,
                                      (double) width, interpolate);
    }
    // Both paths record an undo state before the dialog closes.
    frame.updateUndoState();
    dispose();
  }

}

public final void adjustmentValueChanged(AdjustmentEvent e) {
  Object source = e.getSource();

  // Each scrollbar copies its value into the matching field and label; for example, angle 30 shows
  // as "30度" (degrees).
  if (source == angleScrollbar) {
    angle = angleScrollbar.getValue();
    angleLabel.setText(angle + "度");
  }

  if (source == lengthScrollbar) {
    length = lengthScrollbar.getValue();
    lengthLabel.setText(length + "px");
  }

  if (source == widthScrollbar) {
    width = widthScrollbar.getValue();
    // Width is shown as a bare number, without the unit the other two labels carry.
    widthLabel.setText(width + "");
  }

}

public final void itemStateChanged(ItemEvent e) {
  Object source = e.getSource();

  if (source == interpolateCheckbox) {
    interpolate = interpolateCheckbox.getState();
  }
}

private ViewerFrame frame;

private GridBagLayout layout;
/**
 * Current settings, kept in step with the widgets by adjustmentValueChanged and itemStateChanged
 * and read by Preview and OK.
 */
private int angle;
private int length;
private int width;
private boolean interpolate;

/**
 * Settings of the last preview; they start at -1 and false before any preview has been made.
 */
private int lastAngle;
private int lastLength;
private int lastWidth;
private boolean lastInterpolate;

private Label angleTitleLabel;
private Label angleLabel;
private Scrollbar angleScrollbar;
private Label lengthTitleLabel;
private Label lengthLabel;
private Scrollbar lengthScrollbar;
private Label widthTitleLabel;
private Label widthLabel;
private Scrollbar widthScrollbar;
private Checkbox interpolateCheckbox;

private Button okButton;
private Button cancelButton;
private Button previewButton;

public LineParamDialog(ViewerFrame managerFrame, String title) {
  super(managerFrame, title);

layout = new GridBagLayout();
// Default settings: angle -45, length 5 px, width 2, interpolation on. The labels, scrollbars and
// checkbox are initialised from these values.
angle = -45;
length = 5;
width = 2;
interpolate = true;

lastAngle = -1;
lastLength = -1;
lastWidth = -1;
lastInterpolate = false;

angleTitleLabel = new Label("角度");
angleLabel = new Label(angle + "度");
angleScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
lengthTitleLabel = new Label("長さ");
lengthLabel = new Label(length + "px");
lengthScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
widthTitleLabel = new Label("幅");
widthLabel = new Label(width + "");
widthScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
interpolateCheckbox = new Checkbox("線形補完をする", interpolate);

okButton = new Button("OK");
cancelButton = new Button("キャンセル");
previewButton = new Button("プレビュー");

frame = managerFrame;
this.addWindowListener(new LineParamDialogCloseListener(this));
Point origin = frame.getLocation();
Dimension size = frame.getSize();
this.setSize(260, 290);
this.setLocation(origin.x + (size.width - 260) / 2,
                 origin.y + (size.height - 290) / 2);
this.setResizable(false);
this.setModal(true);

this.setLayout(layout);

angleLabel.setSize(30, 10);
angleLabel.setAlignment(Label.RIGHT);
// An AWT scrollbar stops at its maximum minus its visible amount. With a visible amount of 1, the
// angle runs from -90 to 90, and length and width each run from 1 to 100.
angleScrollbar.setMaximum(91);
angleScrollbar.setMinimum( -90);
angleScrollbar.setValue(angle);
angleScrollbar.setVisibleAmount(1);
angleScrollbar.setUnitIncrement(1);
lengthLabel.setSize(30, 10);
lengthLabel.setAlignment(Label.RIGHT);
lengthScrollbar.setMaximum(101);
lengthScrollbar.setMinimum(1);
lengthScrollbar.setValue(length);
lengthScrollbar.setVisibleAmount(1);
lengthScrollbar.setUnitIncrement(1);
widthLabel.setSize(30, 10);
widthLabel.setAlignment(Label.RIGHT);
widthScrollbar.setMaximum(101);
widthScrollbar.setMinimum(1);
widthScrollbar.setValue(width);
widthScrollbar.setVisibleAmount(1);
widthScrollbar.setUnitIncrement(1);

addToLayout(angleTitleLabel, 0, 0, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, 2, 0);
addToLayout(angleScrollbar, 0, 1, 6, 1, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, 0, 20);
// Each value label shares its title's row, spanning columns 1 to 5 to the right of the one-column
// title.
addToLayout(angleLabel, 1, 0, 5, 1, GridBagConstraints.EAST,
            GridBagConstraints.BOTH, 2, 0);
addToLayout(lengthTitleLabel, 0, 2, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, 2, 0);
addToLayout(lengthScrollbar, 0, 3, 6, 1, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, 0, 20);
addToLayout(lengthLabel, 1, 2, 5, 1, GridBagConstraints.EAST,
            GridBagConstraints.BOTH, 2, 0);
addToLayout(widthTitleLabel, 0, 4, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, 2, 0);
addToLayout(widthScrollbar, 0, 5, 6, 1, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, 0, 20);
addToLayout(widthLabel, 1, 4, 5, 1, GridBagConstraints.EAST,
            GridBagConstraints.BOTH, 2, 0);
addToLayout(interpolateCheckbox, 0, 6, 3, 1, GridBagConstraints.EAST,
            GridBagConstraints.BOTH, 0, 10);
addToLayout(previewButton, 0, 7, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, 2, 2);
addToLayout(cancelButton, 1, 7, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, 2, 2);
addToLayout(okButton, 4, 7, 2, 1, GridBagConstraints.EAST,
            GridBagConstraints.BOTH, 2, 2);

okButton.addActionListener(this);
cancelButton.addActionListener(this);
previewButton.addActionListener(this);

angleScrollbar.addAdjustmentListener(this);
lengthScrollbar.addAdjustmentListener(this);
widthScrollbar.addAdjustmentListener(this);

interpolateCheckbox.addItemListener(this);

// Because the dialog is modal, this blocks until dispose, so it must follow all listener
// registration.
this.setVisible(true);

  }
}
