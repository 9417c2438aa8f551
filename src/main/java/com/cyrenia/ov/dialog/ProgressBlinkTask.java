/*
 * Timer task that, on each run, switches the progress dialog's message label between its base text
 * and the base text with one extra full stop.
 */
package com.cyrenia.ov.dialog;

import java.util.TimerTask;

final class ProgressBlinkTask extends TimerTask {
  private boolean visibleToggle = false;
  private ProgressDialog dialog;

  ProgressBlinkTask(ProgressDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public final void run() {
    // Once ProgressDialog.showing has been cleared, the shared window is closed through
    // closeProgress.
    if(!ProgressDialog.showing) {
      ProgressDialog.closeProgress();
    }

    // The first run sets the toggle to true and shows the base text, and the next run adds the
    // extra stop.
    this.visibleToggle = !this.visibleToggle;
    StringBuilder text = new StringBuilder().append("処理中です。");
    String suffix = this.visibleToggle ? "" : "。";
    this.dialog.messageLabel.setText(text.append(suffix).toString());
  }
}
