/*
 * Modal dialog for anti-aliasing settings: two checkboxes set the ignoreDiagonal and ignoreAxis
 * flags, and two scrollbars set a threshold and a strength. Listener callbacks copy control values
 * into working fields. Preview sends those values to the main canvas as a preview; OK either
 * commits that preview or applies the settings afresh; Cancel or closing the window drops the
 * preview. The constructor blocks in setVisible(true) until the dialog is disposed.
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

public final class SettingsDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {
  private ViewerFrame mainFrame;
  private GridBagLayout layout = new GridBagLayout();
  /**
   * These working values follow the controls live and are read only when Preview or OK is pressed.
   */
  private boolean ignoreDiagonal = true;
  private boolean ignoreAxis = true;
  private int threshold = 100;
  private int strength = 1;
  /**
   * Values sent with the last preview. They start different from the working defaults, and -1 can
   * never be a scrollbar value, so the first Preview always runs and OK without a preview applies
   * the settings anew.
   */
  private boolean appliedIgnoreDiagonal = false;
  private boolean appliedIgnoreAxis = false;
  private int appliedThreshold = -1;
  private int appliedStrength = 0;
  private Label thresholdLabel = new Label("近傍とのコントラスト閾値");
  private Label strengthLabel = new Label("強度");
  private Checkbox diagonalCheckbox = new Checkbox("45度の線は無視する", ignoreDiagonal);
  private Checkbox axisCheckbox = new Checkbox("水平垂直は無視する", ignoreAxis);
  private Label thresholdValueLabel = new Label(String.valueOf(threshold));
  private Label strengthValueLabel = new Label(String.valueOf(strength));
  /**
   * AWT caps a scrollbar's value at maximum minus visible amount. With a visible amount of 1, the
   * threshold ranges over 0..255 and the strength over 0..5.
   */
  private Scrollbar thresholdScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Scrollbar strengthScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Button okButton = new Button("OK");
  private Button cancelButton = new Button("キャンセル");
  private Button previewButton = new Button("プレビュー");

  /**
   * Grid height is always 1, and both the top and bottom insets come from the arguments.
   */
  private void addToLayout(Component component, int gridx, int gridy, int gridwidth, int gridheight, int anchor, int fill, int top, int bottom) {
    var constraints = new GridBagConstraints();
    constraints.anchor = anchor;
    constraints.fill = fill;
    constraints.gridx = gridx;
    constraints.gridy = gridy;
    constraints.gridwidth = gridwidth;
    constraints.gridheight = 1;
    constraints.insets = new Insets(top, 2, bottom, 2);
    this.layout.setConstraints(component, constraints);
    this.add(component);
  }

  public SettingsDialog(ViewerFrame frame, String title) {
    super(frame, title);
    this.mainFrame = frame;
    this.addWindowListener(new SettingsWindowListener(this));
    var location = frame.getLocation();
    var size = frame.getSize();
    this.setSize(300, 240);
    // Centres the 300 by 240 dialog on the frame; for example, an 800 by 600 frame at (0, 0) gives
    // (250, 180).
    this.setLocation(location.x + (size.width - 300) / 2, location.y + (size.height - 240) / 2);
    this.setResizable(false);
    this.setModal(true);
    this.setLayout(this.layout);
    this.thresholdValueLabel.setSize(30, 10);
    this.strengthValueLabel.setSize(30, 10);
    this.thresholdValueLabel.setAlignment(Label.RIGHT);
    this.strengthValueLabel.setAlignment(Label.RIGHT);
    this.thresholdScrollbar.setMaximum(256);
    this.strengthScrollbar.setMaximum(6);
    this.thresholdScrollbar.setMinimum(0);
    this.strengthScrollbar.setMinimum(0);
    this.thresholdScrollbar.setValue(this.threshold);
    this.thresholdScrollbar.setVisibleAmount(1);
    this.strengthScrollbar.setVisibleAmount(1);
    this.thresholdScrollbar.setUnitIncrement(1);
    this.strengthScrollbar.setUnitIncrement(1);
    // Row 0 stays empty. The threshold and the strength each get a label row, with the value label
    // on the right, then a full-width scrollbar row with a bottom inset of 20; the buttons share
    // row 7.
    this.addToLayout(this.diagonalCheckbox, 0, 1, 5, 1, 13, 1, 0, 0);
    this.addToLayout(this.axisCheckbox, 0, 2, 5, 1, 13, 1, 0, 0);
    this.addToLayout(this.thresholdLabel, 0, 3, 1, 1, 17, 1, 2, 0);
    this.addToLayout(this.thresholdScrollbar, 0, 4, 6, 1, 10, 2, 0, 20);
    this.addToLayout(this.thresholdValueLabel, 1, 3, 5, 1, 13, 1, 2, 0);
    this.addToLayout(this.strengthLabel, 0, 5, 1, 1, 17, 1, 2, 0);
    this.addToLayout(this.strengthScrollbar, 0, 6, 6, 1, 10, 2, 0, 20);
    this.addToLayout(this.strengthValueLabel, 1, 5, 5, 1, 13, 1, 2, 2);
    this.addToLayout(this.previewButton, 0, 7, 1, 1, 10, 1, 2, 2);
    this.addToLayout(this.cancelButton, 1, 7, 1, 1, 10, 1, 2, 2);
    this.addToLayout(this.okButton, 4, 7, 1, 1, 13, 1, 2, 2);
    this.okButton.addActionListener(this);
    this.cancelButton.addActionListener(this);
    this.previewButton.addActionListener(this);
    this.diagonalCheckbox.addItemListener(this);
    this.axisCheckbox.addItemListener(this);
    this.thresholdScrollbar.addAdjustmentListener(this);
    this.strengthScrollbar.addAdjustmentListener(this);
    // Syncs the strength scrollbar to the default here; the threshold scrollbar was set earlier.
    this.strengthScrollbar.setValue(this.strength);
    this.setVisible(true);
  }

  /**
   * Drops any preview and the canvas's scaled cache, redraws the frame, then closes. The Cancel
   * button and SettingsWindowListener both use this.
   */
  final void cancel() {
    this.mainFrame.getCanvas().clearPreview();
    this.mainFrame.getCanvas().clearScaledCache();
    this.mainFrame.refreshCanvas();
    this.dispose();
  }

  public final void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    // Stays 1 unless OK finds a setting that differs from the last preview.
    var unchanged = 1;
    if(source == this.previewButton) {
      var dialog = this;
      // True when any setting differs from the last preview; the | operators evaluate every part.
      // Clicking again with the same settings skips the recompute.
      if(dialog.ignoreDiagonal ^ dialog.appliedIgnoreDiagonal | dialog.ignoreAxis ^ dialog.appliedIgnoreAxis | dialog.threshold != dialog.appliedThreshold | dialog.strength != dialog.appliedStrength) {
        // Recorded before the canvas call, so the next Preview or OK compares against what is now
        // previewed.
        dialog.appliedIgnoreDiagonal = dialog.ignoreDiagonal;
        dialog.appliedIgnoreAxis = dialog.ignoreAxis;
        dialog.appliedThreshold = dialog.threshold;
        dialog.appliedStrength = dialog.strength;
        dialog.mainFrame.getCanvas().previewAntiAlias(dialog.ignoreDiagonal, dialog.ignoreAxis, dialog.threshold, dialog.strength);
        dialog.mainFrame.refreshCanvas();
      }
    }

    if(source == this.cancelButton) {
      this.cancel();
    }

    if(source == this.okButton) {
      var dialog = this;
      if(dialog.ignoreDiagonal ^ dialog.appliedIgnoreDiagonal | dialog.ignoreAxis ^ dialog.appliedIgnoreAxis | dialog.threshold != dialog.appliedThreshold | dialog.strength != dialog.appliedStrength) {
        unchanged = 0;
      }

      // settings differ from the last preview: apply them anew, otherwise keep the preview
      if(unchanged == 0) {
        dialog.mainFrame.getCanvas().clearPreview();
        dialog.mainFrame.getCanvas().applyAntiAlias(dialog.ignoreDiagonal, dialog.ignoreAxis, dialog.threshold, dialog.strength);
      } else {
        dialog.mainFrame.getCanvas().applyPreview();
        dialog.mainFrame.getCanvas().clearPreview();
      }

      // Runs on both paths, just before the dialog closes.
      dialog.mainFrame.updateUndoState();
      dialog.dispose();
    }
  }

  /**
   * Keeps the flags in step with the checkboxes. Nothing is previewed until Preview is pressed.
   */
  public final void itemStateChanged(ItemEvent event) {
    Object source = event.getSource();
    if(source == this.diagonalCheckbox) {
      this.ignoreDiagonal = this.diagonalCheckbox.getState();
    }

    if(source == this.axisCheckbox) {
      this.ignoreAxis = this.axisCheckbox.getState();
    }
  }

  /**
   * Copies the new scrollbar value into its working field and shows it in the matching value
   * label.
   */
  public final void adjustmentValueChanged(AdjustmentEvent event) {
    Object source = event.getSource();
    if(source == this.thresholdScrollbar) {
      this.threshold = this.thresholdScrollbar.getValue();
      this.thresholdValueLabel.setText(String.valueOf(this.threshold));
    }

    if(source == this.strengthScrollbar) {
      this.strength = this.strengthScrollbar.getValue();
      this.strengthValueLabel.setText(String.valueOf(this.strength));
    }
  }
}
