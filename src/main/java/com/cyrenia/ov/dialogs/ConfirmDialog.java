package com.cyrenia.ov.dialogs;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* A modal dialog that contains a message and a yes and no button to trigger an action. In this instance, the action is intended to accept or cancel the dialog.
*/
public final class ConfirmDialog extends Dialog implements ActionListener {

  private Button yesButton, noButton;  //the yes button confirms, the no button cancels
  private Label messageLabel;  //The embedded message text
  private Panel buttonPanel = new Panel();  //to hold a set of buttons


  /**
   * Read this after the constructor returns. It stays false when noButton is pressed or the window
   * is closed.
   */
  public boolean confirmed = false;


  /**
  * Constructs the modal dialog.
  * The dialog is centered on the frame provided.
  * @param parent The parent frame to center the dialog on
  * @param title The window title for the dialog
  * @param message The message to be displayed
  */
  public ConfirmDialog(Frame parent, String title, String message){
    super(parent, title, false);
    // Closing the window disposes without setting confirmed.
    addWindowListener(new ConfirmDialogCloser(this));

    //Create the components
    yesButton = new Button("はい");
    noButton = new Button("いいえ");
    messageLabel = new Label(message);

    //setup
    setLayout(new GridLayout(2,1));
    add(messageLabel);
    add(buttonPanel);
    buttonPanel.setLayout(new FlowLayout());
    buttonPanel.add(yesButton);
    buttonPanel.add(noButton);

    //activate the buttons
    yesButton.addActionListener(this);
    noButton.addActionListener(this);

    //Center the dialog onto the parent
    Point p = parent.getLocation();
    Dimension s = parent.getSize();

    //Get ready for real estate
    pack();
    setResizable(false);
    setModal(true);
    // Example: a parent at (0, 0) sized 600 x 400 with a 240 x 80 dialog gives (180, 160).
    setLocation(p.x + (s.width - getWidth()) / 2, p.y + (s.height - getHeight()) / 2);
    setVisible(true);

  }

  /**
  * Internal trigger.
  * If the accept button was pressed, the dialog is marked as confirmed.
  * Irrespective of the pressed button, it then dismisses the dialog when finished.
  */
  public final void actionPerformed ( ActionEvent e ) {
    Object b = e.getSource();
    // The event source is compared by identity; only yesButton sets confirmed.
    if ( b == yesButton ) {
      confirmed = true;
    }
    dispose();
  }

}
