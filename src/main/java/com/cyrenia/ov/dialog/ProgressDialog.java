/*
 * Keeps at most one small, borderless, always-on-top progress window, held in static state.
 * setOwner must be called first: until then, showProgress and hideProgress return at once, and the
 * owner also decides where the window is centred. showProgress builds and shows the window unless
 * one is already flagged as showing, and hideProgress clears the flag and closes it. While the
 * window is open, a Timer runs ProgressBlinkTask every second.
 */
package com.cyrenia.ov.dialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.util.Timer;

public final class ProgressDialog extends Dialog {
  private static Frame owner = null;
  /**
   * Set by showProgress and cleared by hideProgress; ProgressBlinkTask also reads it.
   */
  static boolean showing = false;
  private static ProgressDialog instance = null;
  Label messageLabel = new Label("処理中です。");
  private Label hintLabel = new Label("ちょっとまってね＞＜");
  private GridBagLayout layout = new GridBagLayout();
  private Timer timer;

  /**
   * Takes only gridy from the arguments. Each component spans six columns from column 0, anchored
   * EAST, filling BOTH, with side insets of 2.
   */
  private void addToLayout(Component component, int gridx, int gridy, int gridwidth, int gridheight, int anchor, int fill, int top, int bottom) {
    var constraints = new GridBagConstraints();
    constraints.anchor = 13;
    constraints.fill = 1;
    constraints.gridx = 0;
    constraints.gridy = gridy;
    constraints.gridwidth = 6;
    constraints.gridheight = 1;
    constraints.insets = new Insets(0, 2, 0, 2);
    this.layout.setConstraints(component, constraints);
    this.add(component);
  }

  private ProgressDialog() {
    super(ProgressDialog.owner, "処理中です。");
    this.addWindowListener(new ProgressWindowListener(this));
    this.messageLabel.setAlignment(Label.LEFT);
    this.hintLabel.setAlignment(Label.LEFT);
    var location = ProgressDialog.owner.getLocation();
    var size = ProgressDialog.owner.getSize();
    this.setSize(200, 60);
    this.setLocation(location.x + (size.width - 200) / 2, location.y + (size.height - 60) / 2);
    this.setResizable(false);
    // Non-modal, so setVisible(true) returns and the caller keeps working while the window shows.
    this.setModal(false);
    this.setAlwaysOnTop(true);
    this.setUndecorated(true);
    this.setLayout(this.layout);
    this.addToLayout(this.messageLabel, 0, 0, 6, 1, 13, 1, 0, 0);
    this.addToLayout(this.hintLabel, 0, 1, 6, 1, 13, 1, 0, 0);
    this.timer = new Timer();
    // Runs the first blink at once and then every 1000 ms on the timer's own thread.
    this.timer.schedule(new ProgressBlinkTask(this), 0, 1000);
    this.setVisible(true);
  }

  public static void showProgress() {
    if((ProgressDialog.owner == null) | ProgressDialog.showing) {
      return;
    }

    ProgressDialog.showing = true;
    ProgressDialog.instance = new ProgressDialog();
  }

  public static void hideProgress() {
    // Returns unless an owner is set and a window is flagged as showing.
    if(((ProgressDialog.owner == null ? 1 : 0) | (ProgressDialog.showing ? 0 : 1)) != 0) {
      return;
    }

    ProgressDialog.showing = false;
    var current = ProgressDialog.instance;
    ProgressDialog.closeProgress();
    ProgressDialog.instance = null;
  }

  public static void setOwner(Frame owner) {
    ProgressDialog.owner = owner;
  }

  /**
   * Cancels the current instance's timer and disposes its window, so instance must not be null
   * here.
   */
  static void closeProgress() {
    ProgressDialog.instance.timer.cancel();
    ProgressDialog.instance.dispose();
  }
}
